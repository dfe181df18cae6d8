/*
 * Clicks a menu item, found by key, in a dialog under test and reports the outcome through the
 * inherited success and failure callbacks. If the dialog lacks the item, operation collection
 * dialogs and frames fall back to the popup menu of their table's selected row.
 */
package com.solneno.at;

import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.soa.gui.SOATreeTableMenu;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

import javax.swing.JMenuItem;

/**
 * Instruction to select a menu item in a dialog.
 * <p>If the dialog has no such menu item, the popup menu of the selected
 * table row is searched instead.</p>
 */
public class SelectMenuInstruction extends DialogInstruction {
	
    /**
     * Key looked up first on the dialog, then on the popup menu of the selected row.
     */
    private String _menuKey = null;
	
	public SelectMenuInstruction(String command, int instructionLineNumber,
            InstructionProgressMgr instructionMgr, Class dialogClass,
            String key) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_menuKey = key;
	}

	public void run(DialogComponentModel dialog) {
		try {
			JMenuItem menuItem = (JMenuItem)dialog.getDialogComponent(_menuKey);
			
			// Only the two operation collection types supply a table; for any other dialog the
			// item stays missing.
			if (menuItem == null) {
				JTreeTable table = null;
				if (dialog instanceof OperationCollectionDialog) {
					table = ((OperationCollectionDialog)dialog).getTable();
				} else if (dialog instanceof OperationCollectionFrame) {
					table = ((OperationCollectionFrame)dialog).getTable();
				}
				if (table != null) {
					int index = table.getSelectedRow();
					// Index -1 means no row is selected, so no popup menu is built.
					if (index != -1) {
						SOATreeTableMenu menu = 
								(SOATreeTableMenu)table.getTreeTableModel().
										getPopupMenu(table, index, 0);
						menuItem = (JMenuItem)menu.getDialogComponent(_menuKey);
					}
				}
			}
			if (menuItem != null) {
				if (menuItem.isEnabled()) {
					// Success is reported before doClick runs the item's action.
					sendPostExecuteSuccess(this);
					menuItem.doClick();
				} else {
					sendPostExecuteFailure(this, "Menu item not enabled",
							"Menu item " + _menuKey + " is not enabled so it cannot be selected");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found",
						getErrorDetailsMissingComponent(_menuKey, dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error",
					getErrorDetailsException(e));
		}
	}

}
