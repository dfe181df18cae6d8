package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.GUIUtil;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * <p>This instruction allows you to select a single element in a dialog
 * list.  The list is looked up by its key, and the element is matched
 * against the labels of the list entries, ignoring case.</p>
 */
public class SelectInListInstruction extends DialogInstruction {
	private String _listKey = null;      // Name of the list
	private String _listElement = null;  // Name of the element in the list to be selected
	
	/**
	 * Creates a new select in list instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 * @param listKey key for the list object
	 * @param listElement name of the element in the list to be selected
	 */
	public SelectInListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, 
								   String listKey, String listElement) {
		super(line, lineNumber, progressMgr, dialogClass);
		_listKey = listKey;
		_listElement = listElement;
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the list
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		
		 try{
		 	// A component of another type under this key throws ClassCastException, reported as an
		 	// unexpected error.
		 	JList list = (JList) dialog.getDialogComponent(_listKey);
		 	
		 	if(list != null){
		 		ListModel listModel = list.getModel();

		 		// Clear the selection of the list
		 		list.clearSelection();
		 		
		 		boolean found = false;
		 		for(int i=0; i<listModel.getSize(); i++){
		 			// Every list entry must be a GUIUtil.LabelHolder; other entry types fail the
		 			// cast.
		 			GUIUtil.LabelHolder label = (GUIUtil.LabelHolder) listModel.getElementAt(i);

		 			// If the label of the object in the list matches the list element given 
		 			// as the parameter, select it
		 			if(label.label.equalsIgnoreCase(_listElement)){
		 				found = true;
		 				// Only the first entry with a matching label is selected.
		 				list.addSelectionInterval(i, i);
		 				break;
		 			}
		 		}
		 		
		 		if(found)
		 			sendPostExecuteSuccess(this);
		 		else
		 			sendPostExecuteFailure(this, "List element not found", _listElement + " could not be found in the dialog list"); 	
		 	}
		 	else{
		 		sendPostExecuteFailure(this, "GUI component not found", 
									   getErrorDetailsMissingComponent(_listKey, dialog));	
		 	}
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
