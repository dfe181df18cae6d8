package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * The CheckCheckboxInstruction for the automated tester.
 *
 */
public class CheckCheckboxInstruction extends DialogInstruction
{
	private String _checkBoxKey = null;
	private boolean _check = true;
	
	/**
	 * the CheckCheckboxInstruction constructor
	 * @param line the line of this instruction
	 * @param lineNumber the line number of this instruction
	 * @param progressMgr the InstructionProgressMgr that manages reporting the progress of this instruction
	 * @param dialogClass The dialog the instruction is attached to
	 * @param checkBoxKey unique identifier of the Check box. 
	 * @param check The value to set the Checkbox. true is checked, false is unchecked.
	 */	
	public CheckCheckboxInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String checkBoxKey,
		boolean check)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_checkBoxKey = checkBoxKey;
		_check = check;
	}
	
	/**
	 * Check/uncheck the checkbox in the dialog
	 * @param dialog the dialog that is being opened
	 */
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		try
		{
			boolean checkBoxFound = false;
			Object component = dialog.getDialogComponent(_checkBoxKey);
			if (component != null && component instanceof JCheckBox)
			{
				checkBoxFound = true;
				JCheckBox checkBox = (JCheckBox)component;
				// A disabled checkbox is reported as a distinct failure, not as missing.
				if(checkBox.isEnabled()){
					// A box that exists but is not showing is reported as not found.
					if (checkBox.isShowing()){
						checkBox.setSelected(_check);
						sendPostExecuteSuccess(this);
						
						// execute listeners on the checkbox to notify main dialogs.
						ActionListener[] listeners = checkBox.getActionListeners();
						for (int j = 0; j < listeners.length; j++)
						{
							ActionListener listener = listeners[j];		
		                    // Unlike the aux file version, listeners get a real event with this
		                    // checkbox as source.
		                    ActionEvent e = new ActionEvent(checkBox, 0, "");
		                    listener.actionPerformed(e);
						}
		 
						
					}else{
						 sendPostExecuteFailure(this, "GUI component not found",
									getErrorDetailsMissingComponent("\"" + _checkBoxKey + "\"", dialog));
					}
				}else{
					sendPostExecuteFailure(this, "CheckBox is not enabled",
							"CheckBox " + _checkBoxKey + " is not enabled in the dialog");
				}
			}
			
			if (!checkBoxFound)
				sendPostExecuteFailure(this, "GUI component not found",
					getErrorDetailsMissingComponent("\"" + _checkBoxKey + "\"", dialog));
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
