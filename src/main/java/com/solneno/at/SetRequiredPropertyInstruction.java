/*
 * Writes a string into a required property field found by attribute label alone, with no tab, and
 * reports the outcome through the inherited callbacks. Failures are sent for a null or
 * non-Component result, a disabled field, a false return from the helper setter, or any exception.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;

/**
 * Instruction to set values in required property fields.
*/
public class SetRequiredPropertyInstruction extends DialogInstruction {
	
    private String _attrLabel = null;
    private String _text = null;
    
	public SetRequiredPropertyInstruction(String baseCmd, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String attrLabel, String text) {
		
		super(baseCmd, instructionLineNumber, instructionMgr, dialogClass);
		_attrLabel = attrLabel;
		_text = text;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
    		Object propComp = AutomatedTesterHelper.getRequiredPropertyComponent(dialog, _attrLabel);
    		
    		// instanceof is false for null, so this one test covers both a missing field and a
    		// result that is not an AWT Component.
    		if (propComp != null && (propComp instanceof Component)) {
				if (!((Component)propComp).isEnabled()) { 
					 sendPostExecuteFailure(this, "Required property field not enabled", 
								   "Required property field \"" + _attrLabel + "\" " +
								   			"is not enabled so it cannot be modified");
				} else {
					// Success depends only on the helper's boolean return for the given text.
					if (AutomatedTesterHelper.setPropertyComponentStringValue(
											(Component)propComp,_text)) {
						sendPostExecuteSuccess(this);
					} else {
						sendPostExecuteFailure(this, "Failed to set required property field", 
								   "Failed to set required property field \"" + _attrLabel + "\"");
					}
				}
			} else {
				String msg = "for required property text field \"" + _attrLabel + "\"";
				sendPostExecuteFailure(this, "GUI component not found", 
						getErrorDetailsMissingComponent(msg, dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", 
					   	 getErrorDetailsException(e));
		}
	}


}
