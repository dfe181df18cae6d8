/*
 * Blocks user input to a window while it is busy by installing itself as the root pane's glass
 * pane with a wait cursor. setBusy swaps it in and saves the pane it replaced. While it is
 * visible, a global toolkit listener consumes key and mouse events from any component of the same
 * window. Focus moves onto the pane when busy starts and away when it ends, unless focus change is
 * switched off.
 */
package com.solneno.gui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class BusyGlassPane extends JComponent implements AWTEventListener {
    private JRootPane rootPane = null;

    /**
     * Glass pane that was replaced; it is non-null exactly while this pane is installed, which
     * makes repeated setBusy calls with the same value do nothing.
     */
    private Component originalGlasspane = null;

    private Window parentWindow = null;

    private boolean _focusChangeEnabled = true;

    /**
     * Creates a new instance of BusyGlassPane
     */
    public BusyGlassPane(JRootPane pane, Window parent) {
        rootPane = pane;
        parentWindow = parent;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        super.setOpaque(false);
        // Even empty listeners enable mouse and key events on this component, so the visible pane
        // takes clicks instead of the components beneath it.
        addKeyListener(new KeyAdapter() {
        });

        addMouseListener(new MouseAdapter() {
        });

        addMouseMotionListener(new MouseMotionAdapter() {
        });
    }

    public boolean isManagingFocus() {
        return true;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            if (parentWindow == null) {
                parentWindow = SwingUtilities.windowForComponent(this);
            }
            // The listener is registered only while the pane is visible, so events are not
            // swallowed when the window is idle.
            Toolkit.getDefaultToolkit().addAWTEventListener(this,
                    AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }
        else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
        super.setVisible(visible);
    }

    public void eventDispatched(AWTEvent e) {
        if (e.getSource() instanceof Component
                && SwingUtilities.windowForComponent((Component) (e.getSource())) == parentWindow) {
            if (e instanceof KeyEvent)
                ((KeyEvent) e).consume();
            if (e instanceof MouseEvent)
                ((MouseEvent) e).consume();
        }
    }

    public void setBusy(boolean busy) {
        if (busy) {
            if (originalGlasspane == null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                originalGlasspane = rootPane.getGlassPane();
                rootPane.setGlassPane(this);
                setVisible(true);
                if (_focusChangeEnabled) {
                    requestFocus();
                }
            }
        }
        else {
            if (originalGlasspane != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                setVisible(false);
                if (_focusChangeEnabled) {
                    transferFocus();
                }
                rootPane.setGlassPane(originalGlasspane);
                originalGlasspane = null;
            }
        }
    }
    
    /**
     * Applies a single setBusy call with the given focus setting, then restores the previous
     * setting.
     */
    public void setBusy(boolean busy, boolean enableFocusTransfer) {
        boolean oldFocusChangeEnabled = _focusChangeEnabled;
        _focusChangeEnabled = enableFocusTransfer;
        setBusy(busy);
        _focusChangeEnabled = oldFocusChangeEnabled;
    }

    public void disableFocussChange() {
        _focusChangeEnabled = false;
    }
    
}
