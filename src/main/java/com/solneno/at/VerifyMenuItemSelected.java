package com.solneno.at;

import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.soa.gui.SOATreeTableMenu;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Class to verify an item in a particular drop-down menu is selected.
 */
public class VerifyMenuItemSelected extends DialogInstruction 
{
    /**
     * Key of the menu item.
     */
    private String _menuKey = null;
    /**
     * Flag indicating if the menu item should be checked (true) vs.
     * not checked (false).
     */
    private boolean _check = true;
    
    /**
     * Constructor.
     * @param line Instruction script line.
     * @param lineNumber Line number this instruction corresponds to in
     * the script.
     * @param progressMgr Instruction progress manager.
     * @param dialogClass Dialog class this instruction is designated for.
     * @param menuKey Key of the menu item.
     * @param check Flag indicating if the menu item should be checked (true)
     * vs. not checked (false).
     */
    public VerifyMenuItemSelected(String line, int lineNumber,
        InstructionProgressMgr progressMgr, Class dialogClass, String menuKey,
        boolean check)
    {
        super(line, lineNumber, progressMgr, dialogClass);
        _menuKey = menuKey;
        _check = check;
    }
    
    @Override
    public void run(DialogComponentModel dialog)
    {
        try {
            // The cast assumes the key names a menu item; any other component type throws and is
            // reported as an unexpected error.
            JMenuItem menuItem = (JMenuItem)dialog.getDialogComponent(_menuKey);
            // Try looking for the menu item in the output table's pop-up menu
            if (menuItem == null) {
                JTreeTable table = null;
                if (dialog instanceof OperationCollectionDialog) {
                    table = ((OperationCollectionDialog)dialog).getTable();
                }
                else if (dialog instanceof OperationCollectionFrame) {
                    table = ((OperationCollectionFrame)dialog).getTable();
                }
                if (table != null) {
                    int index = table.getSelectedRow();
                    if (index != -1) {
                        // The pop-up is requested for column 0 of the first selected row, and the
                        // cast requires it to be an SOATreeTableMenu.
                        SOATreeTableMenu menu =
                            (SOATreeTableMenu)table.getTreeTableModel()
                            .getPopupMenu(table, index, 0);
                        menuItem = (JMenuItem)menu.getDialogComponent(_menuKey);
                    }
                }
            }
            if (menuItem != null) {
                // Only check-box items carry a selected state, so a plain menu item fails even
                // when the expected state is unchecked.
                if (menuItem instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem checkboxMenuItem = 
                        (JCheckBoxMenuItem)menuItem;
                    boolean isChecked = checkboxMenuItem.getState();
                    if (isChecked == _check) {
                        sendPostExecuteSuccess(this);
                    }
                    else {
                        String checkboxValue = isChecked ? "selected" :
                            "unselected";
                        sendPostExecuteFailure(this,
                            "Menu item is " + checkboxValue,
                            "Menu item is " + checkboxValue);
                    }
                }
                else {
                    sendPostExecuteFailure(this,
                        "Menu item cannot be selected",
                        "Menu item " + _menuKey + " cannot be selected");
                }
            }
            else {
                sendPostExecuteFailure(this, "GUI component not found",
                    getErrorDetailsMissingComponent(_menuKey, dialog));
            }
        }
        catch (Exception e) {
            sendPostExecuteFailure(this, "Unexpected error",
                getErrorDetailsException(e));
        }
    }
}
