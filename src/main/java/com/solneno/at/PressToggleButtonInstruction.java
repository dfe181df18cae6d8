/*
 * Sets a named toggle button to the requested state and then calls its action listeners by hand.
 * The button must be a JToggleButton that is both enabled and showing. A hidden button is reported
 * as not found, and a disabled one gets its own failure.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public class PressToggleButtonInstruction extends DialogInstruction {
	private String _toggleButtonKey = null;
	private boolean _toggle = true;

	public PressToggleButtonInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String toggleButtonKey, boolean toggle) {
		super(line, lineNumber, progressMgr, dialogClass);
		_toggleButtonKey = toggleButtonKey;
		_toggle = toggle;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			boolean toggleButtonFound = false;
			Object component = dialog.getDialogComponent(_toggleButtonKey);
			if ((component != null) && (component instanceof JToggleButton)) {
				toggleButtonFound = true;
				JToggleButton toggleButton = (JToggleButton)component;
				if (toggleButton.isEnabled()) {
					if (toggleButton.isShowing()) {
						// setSelected does not fire action events, so the listeners are called
						// directly below, after the new state is set and success has been sent.
						toggleButton.setSelected(_toggle);
						sendPostExecuteSuccess(this);
						ActionListener[] listeners = toggleButton.getActionListeners();
						for (int j=0; j<listeners.length; j++) {
							ActionListener listener = listeners[j];
							ActionEvent e = new ActionEvent(toggleButton, 0, "");
							listener.actionPerformed(e);
						}
					} else {
						sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("\"" + _toggleButtonKey + "\"", dialog));
					}
				} else {
					sendPostExecuteFailure(this, "ToggleButton is not enabled", "ToggleButton " + _toggleButtonKey + " is not enabled in the dialog");
				}
			}
			// Also reached when the key maps to a component that is not a JToggleButton.
			if (!toggleButtonFound) {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("\"" + _toggleButtonKey + "\"", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
