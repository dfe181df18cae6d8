/*
 * Shows one shared, always-on-top frame that wraps an SSODatabasePanel with OK and Cancel buttons
 * and reports whether the user confirmed a database. display creates the frame on first use and
 * resets the result flag. It then registers and raises the frame as a related window, passes the
 * connected state and message to the panel, and calls setVisibleAndWait. OK sets the flag to true;
 * Cancel and closing the window set it to false, and both hide the frame. display unregisters the
 * window and returns the flag.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ThreeState;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SSODatabaseWindow extends AbstractFrame 
{
    private SSODatabasePanel _panel = null;
    /**
     * Result of the latest showing; display resets it to false before showing, so an earlier OK is
     * not reported again.
     */
    private boolean _databaseSelected = false;
    /**
     * Single shared instance, built lazily by createWindow and reused by getSSODatabaseWindow and
     * display.
     */
    private static SSODatabaseWindow _dialog = null;
    
    private static final String ICON_MINIMIZED =
        "com.solneno.soa.gui.LoginWindow.iconMin";
    private static final String LABEL_TITLE =
        "com.solneno.soa.gui.LoginWindow.lblTitle";
    private static final String LABEL_OK =
        "com.solneno.soa.gui.LoginWindow.lblOK";
    private static final String LABEL_CANCEL =
        "com.solneno.soa.gui.LoginWindow.lblCancel";
    
    public SSODatabaseWindow(ResourceBundle rb)
    {
        super(rb.getString(LABEL_TITLE));
        setIconImageFromResource(rb.getString(ICON_MINIMIZED));
        _panel = new SSODatabasePanel(rb);
        
        JButton okBtn = new JButton(rb.getString(LABEL_OK));
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent e) {
                login();
            }
        });
        JButton cancelBtn = new JButton(rb.getString(LABEL_CANCEL));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent e) {
                cancel();
            }
        });
        JPanel btns = new JPanel(new GridLayout(1,0));
        btns.add(okBtn);
        btns.add(cancelBtn);
        
        // Pressing Enter in the window activates OK, which marks a database as selected.
        getRootPane().setDefaultButton(okBtn);
        
        // Hiding instead of disposing lets the shared instance be shown again, and the close is
        // sent through cancel so the result flag ends false.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // The panel in row 0 takes all extra space in both directions; the button row below keeps
        // its preferred size.
        cp.add(_panel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(btns, gbc);
        
        pack();
    }
    
    public SSODatabasePanel getSSODatabasePanel()
    {
        return _panel;
    }
    
    public static SSODatabaseWindow getSSODatabaseWindow()
    {
        if (_dialog == null)
            createWindow();
        return _dialog;
    }

    public static boolean display(boolean connected, String msg)
    {
        if (_dialog == null)
            createWindow();
        _dialog._databaseSelected = false;
        GUIUtil.addRelatedWindowAndRaise(_dialog);
        _dialog.getSSODatabasePanel().setConnected(connected);
        _dialog.getSSODatabasePanel().setMessage(msg);
        // The flag is read only after this call returns, so the value returned is whatever login
        // or cancel last set.
        _dialog.setVisibleAndWait();
        GUIUtil.removeRelatedWindow(_dialog);
        return _dialog._databaseSelected;
    }

    @Override
    protected ThreeState setAlwaysOnTopValueOverride() {
        // Forces the always-on-top setting to TRUE for this frame.
        return ThreeState.TRUE;
    }
    
    private static synchronized void createWindow()
    {
        // Checking again inside the synchronized method means two callers that both saw null still
        // get a single window.
        if (_dialog == null)
        {
            _dialog = new SSODatabaseWindow(ServiceManagerHolder.get().getResourceBundle());
            GUIUtil.center(_dialog);
        }
    }
    
    private void login() 
    {
        _databaseSelected = true;
        setVisible(false);
    }
    
    private void cancel() 
    {
        _databaseSelected = false;
        setVisible(false);
    }
}
