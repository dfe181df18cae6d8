package com.solneno.at;

import com.solneno.cadpdm.gui.AuxFileEnablerPanel;
import com.solneno.gui.DialogComponentModel;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * This class makes it possible to check (or uncheck) an auxiliary file checkbox of a dialog
 *
 */
public class CheckAuxFileCheckboxInstruction extends DialogInstruction
{
	private String _checkBoxLabel = null;
	private boolean _check = true;
	
	/**
	 * Constructs a CheckAuxFileCheckboxInstruction
	 * @param line the string version of the instruction line
	 * @param lineNumber the line number
	 * @param progressMgr the progress manager for responding back to the parsing application (like the automated tester)
	 * @param dialogClass the dialog class to attach instructions to
	 * @param checkBoxLabel the string label of the aux checkbox that corresponds with the given aux file type
	 * @param check the value to set the check box to. true = the check box is checked, false = the check box is unchecked.
	 */
	public CheckAuxFileCheckboxInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
		Class dialogClass, String checkBoxLabel, boolean check)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_checkBoxLabel = checkBoxLabel;
		_check = check;
	}

	/**
	 * Check (or uncheck) the labelled aux file checkbox in the specified dialog
	 * @param dialog the dialog to find the checkbox by label and set its value
	 */
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		try
		{
			boolean auxCheckBoxFound = false;
			Object component = dialog.getDialogComponent("AUX_FILE_ENABLER_PANEL");
			if (component != null && component instanceof AuxFileEnablerPanel)
			{
				AuxFileEnablerPanel auxPanel = (AuxFileEnablerPanel)component;
				JCheckBox[] enablers = auxPanel.getAuxFileEnablers();
				// Labels are matched exactly and only the first match is used.
				for (int i = 0; i < auxPanel.getAuxFileCount(); i++)
				{
					String label = auxPanel.getAuxFileLabel(i);
					if (label.equals(_checkBoxLabel))
					{
						auxCheckBoxFound = true;
						JCheckBox checkBox = enablers[i];
						checkBox.setSelected(_check);
						// Success is reported before listeners run, so an error thrown by a
						// listener sends a failure after the success.
						sendPostExecuteSuccess(this);
						
						// execute the listeners.
						ActionListener[] listeners = checkBox.getActionListeners();
						for (int j = 0; j < listeners.length; j++)
						{
							ActionListener listener = listeners[j];
							// Listeners are called by hand because setSelected alone does not fire
							// action events; they receive a null event.
							listener.actionPerformed(null);
						}
						
						break;
					}
				}
			}
			
			if (!auxCheckBoxFound)
				sendPostExecuteFailure(this, "GUI component not found",
					getErrorDetailsMissingComponent("\"" + _checkBoxLabel + "\"", dialog));
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
