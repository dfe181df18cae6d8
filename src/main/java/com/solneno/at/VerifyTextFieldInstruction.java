/*
 * Checks that a dialog's text field or label, found by key, holds the expected text, ignoring
 * case. A LongMessageDialog asked for key TEXT_FIELD_DETAILS is a special case: its whole message
 * string is read instead of a component. A missing component is reported at once. The
 * missingComponent flag then skips the comparison, so each run sends only one report.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LongMessageDialog;
import com.solneno.util.ObjectUtil;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class VerifyTextFieldInstruction extends DialogInstruction
{
	private String _text = null;
	private String _textFieldKey = null;


	public VerifyTextFieldInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
			Class dialogClass, String textFieldKey, String text)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_textFieldKey = textFieldKey;
		_text = text;
	}


	@Override
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		String actualText = null;
		boolean missingComponent = false;
		try
		{
			if (dialog instanceof LongMessageDialog && _textFieldKey.equals("TEXT_FIELD_DETAILS"))
			{
				actualText = ((LongMessageDialog) dialog).getMessageString();
				// Each newline becomes the two characters backslash and n, so a message with "A"
				// and "B" on separate lines becomes the four-character text A\nB, and the expected
				// text must write line breaks that way.
				actualText = actualText.replace("\n","\\n");
			}
			else
			{
				Object component = dialog.getDialogComponent(_textFieldKey);
				if (component != null)
				{
					// Only JTextField and JLabel supply text; a component of any other type leaves
					// actualText null and still goes on to the comparison.
					if (component instanceof JTextField)
					{
						JTextField textBox = (JTextField) component;
						actualText = textBox.getText();
					}
					else if (component instanceof JLabel)
					{
						JLabel textLabel = (JLabel) component;
						actualText = textLabel.getText();
					}
				}
				else
				{
					sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(_textFieldKey, dialog));
					// Set after the failure is sent so that the comparison below is skipped.
					missingComponent = true;
				}
			}
			if (!missingComponent)
			{
				// Both branches end in equalsIgnoreCase against _text, so a case-insensitive match
				// is what decides success.
				if (ObjectUtil.isEmpty(actualText) && actualText.equalsIgnoreCase(_text) ||
						!ObjectUtil.isEmpty(actualText) && actualText.equalsIgnoreCase(_text))
				{
					sendPostExecuteSuccess(this);
				}
				else
				{
					// actual != expected. Send errors
					StringBuilder errDtls = new StringBuilder();
					// The details list the expected and the actual text together so the report
					// shows both values.
					errDtls.append("Text field does not contain the expected text:\n");
					errDtls.append("\tExpected Text:  " + _text + "\n");
					errDtls.append("\tActual Text:    " + actualText + "\n");
					sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
				}
			}
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}

}
