// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.EnumValue;

public final class MessageButton extends EnumValue {

	public static final MessageButton MESSAGE_BUTTON_OK = new MessageButton(0);
	public static final MessageButton MESSAGE_BUTTON_CANCEL = new MessageButton(1);
	public static final MessageButton MESSAGE_BUTTON_YES = new MessageButton(2);
	public static final MessageButton MESSAGE_BUTTON_NO = new MessageButton(3);
	public static final MessageButton MESSAGE_BUTTON_IGNORE = new MessageButton(6);

	private MessageButton(int value) {
		super(value);
	}
}
