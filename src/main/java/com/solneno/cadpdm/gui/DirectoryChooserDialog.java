package com.solneno.cadpdm.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class DirectoryChooserDialog extends JFileChooser {
    public DirectoryChooserDialog() {
        super();
    }

    public interface DirectoryChooserDialogListener {
        public void directoryChooserDialogActivated(DirectoryChooserDialog dialog);
    }
    /**
     * Static, so listeners are shared by every dialog instance and stay registered until removed.
     */
    static private List<DirectoryChooserDialogListener> _listeners =
        new ArrayList<DirectoryChooserDialogListener>();
    /**
     * Add a <code>listener</code> to be called when a DirectoryChooserDialog is going to be
     * activated. This is only useful to intercept the initial call to showDialog()
     * and modifiy values before the call to <code>super.showDialog()</code>.
     * @param listener Listener to be called.
     */
    static public void addDirectoryChooserDialogActivatedListener(DirectoryChooserDialogListener listener) {
        _listeners.add(listener);
    }

    static public void removeDirectoryChooserDialogActivatedListener(DirectoryChooserDialogListener listener) {
        _listeners.remove(listener);
    }

    static public void fireDirectoryChooserDialogActivatedEvent(DirectoryChooserDialog dialog) {
        // Listeners run in registration order; one that throws stops the rest and the dialog.
        for (int i = 0; i < _listeners.size(); i++) {
            DirectoryChooserDialogListener listener = _listeners.get(i);
            listener.directoryChooserDialogActivated(dialog);
        }
    }

    /**
     * Set a return value to override calling super.showDialog()
     * in calls to showDialog().
     * @param approveOption The return value for showDialog() calls.
     * A value of -1 means not to override the call.
     */
    public void setApproveOption(int approveOption) {
        _approveOption = approveOption;
    }

    /**
     * Any value other than -1 is returned as is without showing the dialog.
     */
    private int _approveOption = -1;

    public int showDialog(Component parent, String approveButtonText) {
        // Listeners run before the override check, so they may call setApproveOption on this
        // dialog.
        fireDirectoryChooserDialogActivatedEvent(this);
        int result = _approveOption;
        if (_approveOption == -1){
            result = super.showDialog(parent, approveButtonText);
        }
        return result;
    }
}
