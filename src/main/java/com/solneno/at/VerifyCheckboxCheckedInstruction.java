/*
 * Checks that a checkbox found by key in a dialog is showing and that its selected state matches
 * the expected value, reporting through the inherited callbacks. A key that finds nothing, or
 * finds a component that is not a JCheckBox, is reported as not found.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import javax.swing.JCheckBox;

/**
 * Instruction to verify that a checkbox is set to a specified state (checked/unchecked)
 * <ul>
 * <li><i>checkBoxKey</i> is the key of the checkbox</li>
 * <li><i>check</i> is whether the checkbox is expected to be checked or not</li>
 * </ul>
 */
public class VerifyCheckboxCheckedInstruction extends DialogInstruction {
	
    private String _checkBoxKey = null;
    private boolean _check = true;
    
	public VerifyCheckboxCheckedInstruction(String command, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String checkBoxKey, boolean check) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_checkBoxKey = checkBoxKey;
		_check = check;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
			// Set once a JCheckBox is found, so the not-found report below is sent only when no
			// checkbox exists; a found but hidden checkbox is reported once, in its own branch.
			boolean checkBoxFound = false;
			Object component = dialog.getDialogComponent(_checkBoxKey);
			if (component != null) {
				if (component instanceof JCheckBox) {
					checkBoxFound = true;
					JCheckBox checkBox = (JCheckBox)component;
					// A checkbox that exists but is not showing is treated as missing.
					if (checkBox.isShowing()) {
						if (checkBox.isSelected() == _check) {
							sendPostExecuteSuccess(this);
						} else {
							String checkboxValue = _check ? "checked" : "unchecked";
							sendPostExecuteFailure(this, "CheckBox is not " + checkboxValue, 
									"CheckBox is not " + checkboxValue);
						}
					} else {
						sendPostExecuteFailure(this, "GUI component not found", 
								getErrorDetailsMissingComponent("\"" + _checkBoxKey + "\"", dialog));
					}
				}
			} 
			if (!checkBoxFound) {
				sendPostExecuteFailure(this, "GUI component not found", 
					getErrorDetailsMissingComponent("\"" + _checkBoxKey + "\"", dialog));
			}
	
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", 
					   	 getErrorDetailsException(e));
		}
	}


}
