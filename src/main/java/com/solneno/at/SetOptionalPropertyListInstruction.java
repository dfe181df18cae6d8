/*
 * Sets a multi-choice optional property field, located by tab and attribute label, to the values
 * carried by this instruction's list elements. The first string value of each element is collected
 * in list order and handed to the helper in one call. That call's result, a disabled or missing
 * field, or any exception is reported through the inherited callbacks.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instruction that can be used to set choice values in multi-choice
 * optional property fields.
 * <p>The first string value of each list element is used.</p>
*/
public class SetOptionalPropertyListInstruction extends DialogListInstruction {
	
    private String _tabName = null;
    private String _attrLabel = null;
	
    public SetOptionalPropertyListInstruction(String command, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String tabName, String attrLabel) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_tabName = tabName;
		_attrLabel = attrLabel;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
    		Object propComp = AutomatedTesterHelper.getOptionalPropertyComponent(dialog, 
    				_tabName, _attrLabel);
    		// A null or non-Component lookup result is treated as a missing field.
    		if (propComp != null && (propComp instanceof Component)) {
				if (!((Component)propComp).isEnabled()) { 
					 sendPostExecuteFailure(this, "Optional property field not enabled", 
								   "Optional property field \"" + _attrLabel + "\" " + 
								   			"in tab \"" + _tabName + "\" " + 
								   			"is not enabled so it cannot be modified");
				} else {
					// Elements whose string values are empty are skipped, so elements holding [A,
					// B], [] and [C] yield [A, C].
					ArrayList expectedTextList = new ArrayList();
					Iterator iterator = getList().iterator();
					ListElementInstruction listElem = null;
					while (iterator.hasNext()) {
						listElem = (ListElementInstruction)iterator.next();
						if (!ObjectUtil.isEmpty(listElem.getStringValues())) {
							// Only index 0 is used; further values in an element are ignored.
							expectedTextList.add(listElem.getStringValues().get(0));
						}
					}
					// The helper's boolean return alone decides success or failure.
					if (AutomatedTesterHelper.setPropertyComponentStringValueList(
										(Component)propComp, expectedTextList)) {
						sendPostExecuteSuccess(this);
					} else {
						sendPostExecuteFailure(this, "Failed to set optional property field", 
								   "Failed to set optional property field \"" + _attrLabel + "\" " + 
								   			"in tab \"" + _tabName + "\"");
					}
				}
			} else {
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
