/*
 * Checks that an optional property's field, located by tab name and attribute label, shows the
 * expected text, and sends one outcome per run to the progress manager. run gets the component
 * through AutomatedTesterHelper and lets the helper do the comparison. It then reports a match as
 * success, and a mismatch, a missing component or any exception as a titled failure.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;

public class VerifyOptionalPropertyInstruction extends DialogInstruction
{
	private String _tabName = null;
	private String _attrLabel = null;
	private String _text = null;

	
	public VerifyOptionalPropertyInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
			Class dialogClass, String tabName, String attrLabel, String text) 
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_tabName = tabName;
		_attrLabel = attrLabel;
		_text = text;
	} 

	
	@Override
	public void run(DialogComponentModel dialog)
	{
		try 
		{
			// A null result and a result that is not a Component both take the not-found branch
			// below.
			Object propComp = AutomatedTesterHelper.getOptionalPropertyComponent(dialog, _tabName, _attrLabel);
			if (propComp != null && propComp instanceof Component)
			{
				StringBuilder errDtls = new StringBuilder();
				// On a mismatch the helper writes the reason into errDtls, which becomes the
				// failure details.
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
				String msg = "for optional property text field \"" + _attrLabel + "\" on tab \"" + _tabName + "\"";
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(msg, dialog));
			}
		}
		catch(Exception e)
		{
			// Any exception from the lookup or the comparison becomes one "Unexpected error"
			// failure instead of leaving run.
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}


}
