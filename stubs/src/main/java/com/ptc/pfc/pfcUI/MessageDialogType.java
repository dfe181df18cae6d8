// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.EnumValue;

public final class MessageDialogType extends EnumValue {

	public static final MessageDialogType MESSAGE_INFO = new MessageDialogType(0);

	private MessageDialogType(int value) {
		super(value);
	}
}
