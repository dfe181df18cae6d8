/*
 * Writes a string into an optional property field, located by tab name and attribute label, and
 * reports the outcome through the inherited callbacks. A null or non-Component lookup result, a
 * disabled field, a false return from the helper setter, or any exception each produce a failure
 * with its own message.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;

/**
 * Instruction used to set values in optional property fields.
 */
public class SetOptionalPropertyInstruction extends DialogInstruction {
	
    private String _tabName = null;
    private String _attrLabel = null;
    private String _text = null;
    
	public SetOptionalPropertyInstruction(String baseCmd, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String tabName, String attrLabel, String text) {
		
		super(baseCmd, instructionLineNumber, instructionMgr, dialogClass);
		_tabName = tabName;
		_attrLabel = attrLabel;
		_text = text;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
    		Object propComp = AutomatedTesterHelper.getOptionalPropertyComponent(dialog, 
    				_tabName, _attrLabel);
    		
    		// The instanceof test is false for null, so a failed lookup and a result that is not
    		// an AWT Component both take the not-found branch.
    		if (propComp != null && (propComp instanceof Component)) {
				if (!((Component)propComp).isEnabled()) { 
					 sendPostExecuteFailure(this, "Optional property field not enabled", 
								   "Optional property field \"" + _attrLabel + "\" " + 
								   			"in tab \"" + _tabName + "\" " + 
								   			"is not enabled so it cannot be modified");
				} else {
					// The helper returns whether the value was set, and that result alone picks
					// success or failure.
					if (AutomatedTesterHelper.setPropertyComponentStringValue(
											(Component)propComp,_text)) {
						sendPostExecuteSuccess(this);
					} else {
						sendPostExecuteFailure(this, "Failed to set optional property field", 
								   "Failed to set optional property field \"" + _attrLabel + "\" " + 
								   			"in tab \"" + _tabName + "\"");
					}
				}
			} else {
				// Phrase describing the field, fed into the shared missing-component details.
				String msg = "for optional property text field \"" + _attrLabel + "\" " + 
						"on tab \"" + _tabName + "\"";
				sendPostExecuteFailure(this, "GUI component not found", 
						getErrorDetailsMissingComponent(msg, dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", 
					   	 getErrorDetailsException(e));
		}
	}


}
