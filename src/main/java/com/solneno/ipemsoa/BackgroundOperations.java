package com.solneno.ipemsoa;

import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.ipemsoatwm.gui.TCMDialog;

/**
 * Operations that can be executed in the background.
 */
public class BackgroundOperations {
	/**
	 * Private constructor because the class only offers static entry points.
	 */
	private BackgroundOperations() {}
	
	/**
	 * Replicates the "New Model" command as a background operation.
	 */
	public static void newModel() {
		// Runs the same path as the interactive command, with the flag set to true for the
		// background case.
		Operations.newModel(true);
	}
	
    /**
     * Runs a cache manager update through the dialog's action handler without showing the dialog.
     * TCMDialog.getDialog() must return a dialog here, because its result is used directly.
     */
    public static void cacheManagerUpdate() {
    	TCMDialog dlg = TCMDialog.getDialog();
    	TCMActionHandler handler = dlg.getTCMActionHandler();
    	handler.performUpdateWithTCMDialogClosed();
    }
}
