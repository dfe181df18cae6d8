/*
 * Checks a required property's component, found by attribute label, against the expected strings
 * from getList(). A mismatch is sent as a list of rows. The list holds whatever rows the helper
 * added to errorData, followed by one summary row for this script line.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class VerifyRequiredPropertyListInstruction extends DialogListInstruction
{
	private String _attrLabel = null;

	
	public VerifyRequiredPropertyListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
			Class dialogClass, String attrLabel) 
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_attrLabel = attrLabel;
	} 

	
	@Override
	public void run(DialogComponentModel dialog)
	{
		try 
		{
			Object propComp = AutomatedTesterHelper.getRequiredPropertyComponent(dialog, _attrLabel);
			if (propComp != null && propComp instanceof Component)
			{
				StringBuilder details = new StringBuilder();
				List<String[]> errorData = new ArrayList<String[]>();
				// On false, details carries the summary the helper built, and errorData may
				// already hold rows describing individual values.
				if (AutomatedTesterHelper.verifyPropertyComponentStringListValues((Component) propComp, getList(), details, errorData) == true)
				{
					sendPostExecuteSuccess(this);
				}
				else
				{
					// The summary uses the same {line number, title, details} layout as the
					// helper's rows, so all of them go out in one list.
					errorData.add(new String[] {Integer.toString(getLineNumber()), "Verification failed", details.toString()});
					sendPostExecuteFailure(this, errorData);
				}
			}
			else
			{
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
