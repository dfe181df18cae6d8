/*
 * Checks that a toggle button stored in the dialog under a key is on screen and in the expected
 * selected state. An absent key, a component that is not a JToggleButton, or a button that is not
 * showing are each reported as a missing component. A button in the wrong state gets its own
 * failure message.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import javax.swing.JToggleButton;

public class VerifyToggleButtonInstruction extends DialogInstruction
{
	private String _toggleButtonKey = null;
	/**
	 * true expects the button to be selected; false expects it to be unselected.
	 */
	private boolean _toggle = true;
	
	public VerifyToggleButtonInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
			Class dialogClass, String toggleButtonKey, boolean toggle)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_toggleButtonKey = toggleButtonKey;
		_toggle = toggle;
	}

	
	@Override
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		try
		{
			boolean toggleButtonFound = false;
			Object component = dialog.getDialogComponent(_toggleButtonKey);
			if (component != null)
			{
			    if (component instanceof JToggleButton)
                {
                    // Set before the isShowing test, so a hidden button gets only its own failure
                    // report and not a second one from the check at the end.
                    toggleButtonFound = true;

                    JToggleButton toggleButton = (JToggleButton) component;
             // A button that exists but is not showing counts as not found.
             if ( toggleButton.isShowing() ) {
						if (toggleButton.isSelected() == _toggle )
							sendPostExecuteSuccess(this);
						else {
							// Picks the word for the message; for example, _toggle true with an
							// unselected button reports "Toggle button is not toggled".
							String toggleButtonValue = _toggle ? "toggled": "untoggled";
							sendPostExecuteFailure(this, "Toggle button is not " + toggleButtonValue, "Toggle button is not "+toggleButtonValue);
						}
					 }
                    else
					 	sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("\"" + _toggleButtonKey + "\"", dialog));
                }
			}
			// Still false only when the key gave null or a component that is not a JToggleButton.
			if (!toggleButtonFound)
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("\"" + _toggleButtonKey + "\"", dialog));

		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}

}
