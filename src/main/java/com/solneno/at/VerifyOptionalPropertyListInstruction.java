/*
 * Checks an optional property's component, found by tab and label, against the expected list of
 * strings that getList() supplies from the DialogListInstruction base. A mismatch is sent as a
 * list of error rows, not as a single message. The helper may fill errorData, and run adds a
 * summary row for this script line before sending them all together.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class VerifyOptionalPropertyListInstruction extends DialogListInstruction
{
	private String _tabName = null;
	private String _attrLabel = null;

	
	public VerifyOptionalPropertyListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
			Class dialogClass, String tabName, String attrLabel) 
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_tabName = tabName;
		_attrLabel = attrLabel;
	} 

	
	@Override
	public void run(DialogComponentModel dialog)
	{
		try 
		{
			Object propComp = AutomatedTesterHelper.getOptionalPropertyComponent(dialog, _tabName, _attrLabel);
			if (propComp != null && propComp instanceof Component)
			{
				StringBuilder details = new StringBuilder();
				List<String[]> errorData = new ArrayList<String[]>();
				// The helper returns true on a match; on false, details holds the summary text and
				// errorData may already hold rows about individual values.
				if (AutomatedTesterHelper.verifyPropertyComponentStringListValues((Component) propComp, getList(), details, errorData) == true)
				{
					sendPostExecuteSuccess(this);
				}
				else
				{
					// Each row is {script line number, title, details}, and this summary row comes
					// after any rows the helper added.
					errorData.add(new String[] {Integer.toString(getLineNumber()), "Verification failed", details.toString()});
					sendPostExecuteFailure(this, errorData);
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
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}


}
