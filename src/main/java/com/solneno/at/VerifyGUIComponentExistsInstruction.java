/*
 * Checks whether a dialog component found by its key is showing or not, and reports the outcome as
 * success or failure.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import javax.swing.JComponent;

public class VerifyGUIComponentExistsInstruction extends DialogInstruction
	{
	private String _guiComponentKey = null;
	private boolean _verifyExists = true;
	
	public VerifyGUIComponentExistsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String guiComponentKey, boolean verifyExists)
		{
		super(line, lineNumber, progressMgr, dialogClass);
		_guiComponentKey = guiComponentKey;
		_verifyExists = verifyExists;
		}

	@Override
	public void run(DialogComponentModel dialog)
		{
		String errMsg = null;
		try
			{
			Object component = dialog.getDialogComponent(_guiComponentKey);
			if (component != null)
				{
				JComponent guiComponent = (JComponent)component;
				
				// isShowing is true only when the component is visible and its container hierarchy
				// is showing, so a registered but hidden component counts as not existing.
				if ((_verifyExists && guiComponent.isShowing() ||
				    (!_verifyExists && !guiComponent.isShowing())))
					{
					// Verification succeeded
					sendPostExecuteSuccess(this);
					}
				else
					{
					// Verification failed
					String checkValue = guiComponent.isShowing() ? "exists" : "does not exist";
					sendPostExecuteFailure(this, "GUI component " + checkValue, 
					    "GUI component " + checkValue);
					}				
				}
			else
				{
				// A key with no component counts as absent: it fails when existence is expected
				// and succeeds when absence is expected.
				if (_verifyExists)
					sendPostExecuteFailure(this, "GUI component not found", 
					    getErrorDetailsMissingComponent("\"" + _guiComponentKey + "\"", dialog));
				else
					sendPostExecuteSuccess(this);
				}
			}
		catch (Exception e)
			{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
			}
		}
	}
