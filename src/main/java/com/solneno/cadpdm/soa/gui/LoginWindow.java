package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ThreeState;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shared single window for logging in to the PDM server; display() blocks until OK, Cancel or
 * close. Listeners (the automated tester) are told each time it is about to be shown.
 */
public class LoginWindow extends AbstractFrame
{
    /**
     * Told when the login window is about to be shown.
     */
    public interface LoginDialogListener
    {
        void loginDialogActivated();
    }

    /**
     * Static and shared by every display() call. It is read with an index loop, so a listener
     * added during notification is also told.
     */
    private static List<LoginDialogListener> _listeners = new ArrayList<LoginDialogListener>();
    private static LoginWindow _window = null;

    private LoginPanel _panel = null;
    private boolean _loggedIn = false;

    private static final String ICON_MINIMIZED = "com.solneno.soa.gui.LoginWindow.iconMin";
    private static final String LABEL_TITLE = "com.solneno.soa.gui.LoginWindow.lblTitle";
    private static final String LABEL_OK = "com.solneno.soa.gui.LoginWindow.lblOK";
    private static final String LABEL_CANCEL = "com.solneno.soa.gui.LoginWindow.lblCancel";

    public LoginWindow(ResourceBundle rb)
    {
        super(rb.getString(LABEL_TITLE));
        setIconImageFromResource(rb.getString(ICON_MINIMIZED));
        _panel = new LoginPanel(rb);

        JButton okBtn = new JButton(rb.getString(LABEL_OK));
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                login();
            }
        });
        JButton cancelBtn = new JButton(rb.getString(LABEL_CANCEL));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        JPanel btns = new JPanel();
        btns.add(okBtn);
        btns.add(cancelBtn);
        getRootPane().setDefaultButton(okBtn);

        // display() tells the login listeners itself; no generic dialog-activated event besides.
        setEnableActivationEvent(false);
        // Hidden rather than disposed, so the shared window can be shown again; closing cancels.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        getContentPane().add(_panel, BorderLayout.CENTER);
        getContentPane().add(btns, BorderLayout.SOUTH);
        pack();
    }

    public static void addLoginDialogListener(LoginDialogListener listener)
    {
        _listeners.add(listener);
    }

    public static void removeLoginDialogListener(LoginDialogListener listener)
    {
        _listeners.remove(listener);
    }

    public LoginPanel getLoginPanel()
    {
        return _panel;
    }

    public static LoginWindow getLoginWindow()
    {
        // Created lazily on first use. createWindow() checks again under its lock, so at most one
        // window is built there.
        if (_window == null)
            createWindow();
        return _window;
    }

    /**
     * Shows the login window and waits until it is closed.
     *
     * @param connected true when a session exists, which fixes the server
     * @param msg message to show, such as why the last login failed; may be null
     * @return true if OK was pressed
     */
    public static boolean display(boolean connected, String msg)
    {
        LoginWindow w = getLoginWindow();
        // Cleared before showing so the result of an earlier display() cannot carry over. Only
        // login() sets it again.
        w._loggedIn = false;
        // The server choice is disabled whenever a session exists.
        w.getLoginPanel().setConnected(connected);
        w.getLoginPanel().setMessage(msg);
        GUIUtil.addRelatedWindowAndRaise(w);
        // Listeners are told after the window is raised and before the wait begins, in the order
        // they were added.
        for (int i = 0; i < _listeners.size(); i++)
            _listeners.get(i).loginDialogActivated();
        w.setVisibleAndWait();
        GUIUtil.removeRelatedWindow(w);
        // Read only after the window has been hidden by login() or close().
        return w._loggedIn;
    }

    /**
     * Accepts the entered values and closes the window, as the OK button does.
     */
    public void login()
    {
        // The flag is set before the window is hidden, because hiding ends the wait in display(),
        // which then reads the flag.
        _loggedIn = true;
        setVisible(false);
    }

    @Override
    public void close()
    {
        // The Cancel button and the window-close event both end here, so closing the window counts
        // as a cancel.
        _loggedIn = false;
        setVisible(false);
    }

    @Override
    protected ThreeState setAlwaysOnTopValueOverride()
    {
        // Kept on top so the window is not lost behind other windows while display() waits.
        return ThreeState.TRUE;
    }

    private static synchronized void createWindow()
    {
        if (_window == null)
        {
            // The shared window takes its labels and icon from the service manager's resource
            // bundle.
            _window = new LoginWindow(ServiceManagerHolder.get().getResourceBundle());
            GUIUtil.center(_window);
        }
    }
}
