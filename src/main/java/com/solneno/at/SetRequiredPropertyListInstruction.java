/*
 * Sets a required multi-choice property field, found by attribute label, to the first string value
 * of each of this instruction's list elements. The values are collected in list order and passed
 * to the helper in one call, whose boolean return picks success or failure. A missing or disabled
 * field, or any exception, also reports a failure.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instruction to set values in required multi-choice property fields.
 * <p>The first string value of each list element is used.</p>
*/
public class SetRequiredPropertyListInstruction extends DialogListInstruction {
	
    private String _attrLabel = null;
	
    public SetRequiredPropertyListInstruction(String command, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String attrLabel) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_attrLabel = attrLabel;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
    		Object propComp = AutomatedTesterHelper.getRequiredPropertyComponent(
    				dialog, _attrLabel);
    		if (propComp != null && (propComp instanceof Component)) {
				// A disabled field is reported without reading the list elements.
				if (!((Component)propComp).isEnabled()) { 
					 sendPostExecuteFailure(this, "Required property field not enabled", 
								   "Required property field \"" + _attrLabel + "\" " +
								   			"is not enabled so it cannot be modified");
				} else {
					// Empty elements are skipped and later values within an element are ignored,
					// so elements [X], [] and [Y, Z] give [X, Y].
					ArrayList expectedTextList = new ArrayList();
					Iterator iterator = getList().iterator();
					ListElementInstruction listElem = null;
					while (iterator.hasNext()) {
						listElem = (ListElementInstruction)iterator.next();
						if (!ObjectUtil.isEmpty(listElem.getStringValues())) {
							expectedTextList.add(listElem.getStringValues().get(0));
						}
					}
					// An empty collected list is still passed to the helper; its effect on the
					// field rests on the helper.
					if (AutomatedTesterHelper.setPropertyComponentStringValueList(
										(Component)propComp, expectedTextList)) {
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
