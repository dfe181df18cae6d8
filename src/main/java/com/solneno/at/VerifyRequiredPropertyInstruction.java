/*
 * Checks that a required property's field, located by attribute label alone with no tab, shows the
 * expected text. AutomatedTesterHelper does the lookup and the comparison. run turns a match, a
 * mismatch with the helper's details, a missing component or an exception into one success or
 * failure report.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;

public class VerifyRequiredPropertyInstruction extends DialogInstruction
{
	private String _attrLabel = null;
	private String _text = null;

	
	public VerifyRequiredPropertyInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
			Class dialogClass, String attrLabel, String text) 
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_attrLabel = attrLabel;
		_text = text;
	} 

	
	@Override
	public void run(DialogComponentModel dialog)
	{
		try 
		{
			Object propComp = AutomatedTesterHelper.getRequiredPropertyComponent(dialog, _attrLabel);
			if (propComp != null && propComp instanceof Component)
			{
				StringBuilder errDtls = new StringBuilder();
				if (AutomatedTesterHelper.verifyPropertyComponentStringValue((Component) propComp, _text, errDtls) == true)
				{
					sendPostExecuteSuccess(this);
				}
				else
				{
					sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
				}
			}
			else
			{
				// The message names only the label because required properties are looked up
				// without a tab.
				String msg = "for required property text field \"" + _attrLabel + "\"";
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(msg, dialog));
			}
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}


}
