/*
 * Checks whether a dialog component found by its key is enabled or disabled, as the instruction
 * requests, and reports the result. When the key lookup returns null on an AbstractDialog, the
 * keys BUTTON_OK and BUTTON_CANCEL fall back to the dialog's own OK and Cancel buttons.
 */
package com.solneno.at;

import com.solneno.gui.AbstractDialog;
import com.solneno.gui.DialogComponentModel;

import javax.swing.JComponent;

public class VerifyGUIComponentEnabledInstruction extends DialogInstruction
	{
	private String _guiComponentKey = null;
	private boolean _verifyEnabled = true;
	
	public VerifyGUIComponentEnabledInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String guiComponentKey, boolean verifyEnabled)
		{
		super(line, lineNumber, progressMgr, dialogClass);
		_guiComponentKey = guiComponentKey;
		_verifyEnabled = verifyEnabled;
		}

	@Override
	public void run(DialogComponentModel dialog)
		{
		String errMsg = null;
		try
			{
			boolean componentFound = false;
			Object component = dialog.getDialogComponent(_guiComponentKey);
			
			if (component == null && dialog instanceof AbstractDialog)
				{
				AbstractDialog abstractDialog = (AbstractDialog)dialog;
				if (_guiComponentKey.equals("BUTTON_OK"))
					{
					component = abstractDialog.getOKButton();
					}
				else if (_guiComponentKey.equals("BUTTON_CANCEL"))
					{
					component = abstractDialog.getCancelButton();
					}
				}
			if (component != null)
				{
				componentFound = true;
				// A component that is not a JComponent throws ClassCastException here, which the
				// catch reports as an unexpected error.
				JComponent guiComponent = (JComponent)component;
				
				// Succeeds when the enabled state matches the flag, so verifyEnabled false passes
				// only for a disabled component; the failure message names the state actually
				// found.
				if ((_verifyEnabled && guiComponent.isEnabled() ||
				    (!_verifyEnabled && !guiComponent.isEnabled())))
					{
					// Verification succeeded
					sendPostExecuteSuccess(this);
					}
				else
					{
					// Verification failed
					String checkValue = guiComponent.isEnabled() ? "enabled" : "disabled";
					sendPostExecuteFailure(this, "GUI component is " + checkValue, 
					    "GUI component is " + checkValue);
					}
				}
			else
				{
				sendPostExecuteFailure(this, "GUI component not found", 
				    getErrorDetailsMissingComponent("\"" + _guiComponentKey + "\"", dialog));
				}
			}
		catch (Exception e)
			{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
			}
		}
	}
