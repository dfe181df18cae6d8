// Stand-in for the CAD system's Java API (not the real one): options of a message dialog.
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class MessageDialogOptions extends Settings {

	public void SetDialogLabel(String label) throws jxthrowable {
		set("DialogLabel", label);
	}

	public void SetButtons(MessageButtons buttons) throws jxthrowable {
		set("Buttons", buttons);
	}

	public void SetDefaultButton(MessageButton button) throws jxthrowable {
		set("DefaultButton", button);
	}

	public void SetMessageDialogType(MessageDialogType type) throws jxthrowable {
		set("MessageDialogType", type);
	}

	/** Stand-in only: the answer of a user taking the default: the default button, else the first, else OK. */
	public MessageButton answer() throws jxthrowable {
		MessageButtons buttons = (MessageButtons) get("Buttons");
		if (get("DefaultButton") != null) {
			return (MessageButton) get("DefaultButton");
		}
		return buttons != null && buttons.getarraysize() > 0 ? buttons.get(0) : MessageButton.MESSAGE_BUTTON_OK;
	}
}
