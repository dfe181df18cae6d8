/*
 * Simulates a click on a named button in the dialog under test. BUTTON_X hides the window.
 * BUTTON_OK and BUTTON_CANCEL resolve through AbstractDialog accessors, and any other key is
 * looked up with getDialogComponent. For an enabled button, success is sent and then each action
 * listener is called directly with a new ActionEvent. A disabled or missing button is reported as
 * a failure.
 */
package com.solneno.at;

import com.solneno.gui.AbstractDialog;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.RibbonBarButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class PressButtonInstruction extends DialogInstruction {
	private String _buttonKey = null;

	public PressButtonInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String buttonKey) {
		super(line, lineNumber, progressMgr, dialogClass);
		_buttonKey = buttonKey;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			JComponent button = null;

			// The window's own close button is handled by hiding the window
			// instead of looking it up in the component list.
			if (_buttonKey.equals("BUTTON_X")) {
				if (dialog instanceof AbstractDialog) {
					AbstractDialog abstractDialog = (AbstractDialog)dialog;
					abstractDialog.setVisible(false);
					sendPostExecuteSuccess(this);
				} else if (dialog instanceof AbstractFrame) {
					AbstractFrame abstractFrame = (AbstractFrame)dialog;
					abstractFrame.setVisible(false);
					sendPostExecuteSuccess(this);
				} else {
					sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(_buttonKey, dialog));
				}
			} else {

				if (dialog instanceof AbstractDialog) {
					AbstractDialog abstractDialog = (AbstractDialog)dialog;
					if (_buttonKey.equals("BUTTON_OK")) {
						button = abstractDialog.getOKButton();
					} else if (_buttonKey.equals("BUTTON_CANCEL")) {
						button = abstractDialog.getCancelButton();
					}
				}

				// Reached for any other key, and for OK or Cancel when the dialog is not an
				// AbstractDialog or the accessor returned null.
				if (button == null) {
					Object component = dialog.getDialogComponent(_buttonKey);
					if ((component != null) && (component instanceof JComponent)) {
						button = (JComponent)component;
					}
				}

				if (button != null) {
					if (button.isEnabled()) {
						// Success is sent before the listeners run, so whatever they trigger
						// happens after the instruction is reported complete; an exception thrown
						// by a listener is then also reported by the catch.
						sendPostExecuteSuccess(this);
						ActionListener[] listeners = null;
						// Only these two types yield listeners; any other enabled JComponent is
						// reported as pressed without any listener being called.
						if (button instanceof AbstractButton) {
							listeners = ((AbstractButton)button).getActionListeners();
						} else if (button instanceof RibbonBarButton) {
							listeners = ((RibbonBarButton)button).getActionListeners();
						}
						if (listeners != null) {
							for (int i=0; i<listeners.length; i++) {
								ActionListener listener = listeners[i];
								ActionEvent actionEvent = new ActionEvent(button, 0, "");
								listener.actionPerformed(actionEvent);
							}
						}
						// The radio button is selected only after its listeners have run, so they
						// see the selection state from before the press.
						if (button instanceof JRadioButton) {
							JRadioButton radioButton = (JRadioButton)button;
							radioButton.setSelected(true);
						}
					} else {
						sendPostExecuteFailure(this, "Button not enabled", "Button " + _buttonKey + " is not enabled so it cannot be pressed");
					}
				} else {
					sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(_buttonKey, dialog));
				}
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
