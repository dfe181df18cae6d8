package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LOVValue;

import javax.swing.JComboBox;

/**
 * <p>This instruction can be used to select a value in a combo box.  The
 * combo box can be on any dialog that can be retrieved with the
 * getDialogComponent method defined in DialogComponentModel.</p>
 * 
 * <p>The combo box is looked up by its key name, and the option is matched
 * against the display values of the combo box items, ignoring case.</p>
 */
public class SelectComboBoxOptionInstruction extends DialogInstruction {
	private String _comboBoxKey = null;      // Key name of the combo box that will be selected
	private String _comboBoxOption = null;  // Name of the option to select in the combo box
	
	/**
	 * Creates a new select combo box option instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 * @param comboBoxKey key name of the combo box that will be selected
	 * @param comboBoxOption name of the option to select in the combo box
	 */
	public SelectComboBoxOptionInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, 
										   String comboBoxKey, String comboBoxOption) {
		super(line, lineNumber, progressMgr, dialogClass);
		_comboBoxKey = comboBoxKey;
		_comboBoxOption = comboBoxOption;
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the combo box
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		
		 try{
			 // Initialize the combo box to be null, and only set it if we find it in the dialog
			 JComboBox comboBox = null;
			
			// Get the combo box that will have its value changed
			Object component = dialog.getDialogComponent(_comboBoxKey);
			if(component != null && component instanceof JComboBox)
				comboBox = (JComboBox) component;
		
			// If the combo box was not found in the dialog, send out a post execute failure
			if(comboBox != null){
				// A disabled combo box is never changed, even if the option exists.
				if(comboBox.isEnabled()){
					boolean optionFound = false; 
					for(int i=0; i<comboBox.getItemCount(); i++){
						Object item = comboBox.getItemAt(i);
						String option = null;
						
						if(item instanceof LOVValue){
							LOVValue value = (LOVValue) item;
							// LOVValue items are compared by display value, other items by
							// toString.
							option = value.getDisplayValue(false);
						}
						else
							option = comboBox.getItemAt(i).toString();
				
						// If the option value is the same as the name, then set it
						if(option.equalsIgnoreCase(_comboBoxOption)){
							optionFound = true;
							// Selecting by index rather than by item keeps the exact item object
							// held by the combo box.
							comboBox.setSelectedIndex(i);
							break;
						}
					}
				
					// Could not find the option, so send a post execute failure
					if(!optionFound){
						sendPostExecuteFailure(this, "Combo box option not found", 
										 	 "Combo box option \"" + _comboBoxOption + "\"" +
								 	 		 " was not found in " + _comboBoxKey); 	
					}
					else{
						sendPostExecuteSuccess(this);
					}
				}
				else{
					sendPostExecuteFailure(this, "Combo box not enabled", 
										   "Combo box " + _comboBoxKey + " is not enabled so it cannot be changed"); 
				}	
			}
			else{
				sendPostExecuteFailure(this, "GUI component not found", 
									   getErrorDetailsMissingComponent(_comboBoxKey, dialog));	
			}
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
