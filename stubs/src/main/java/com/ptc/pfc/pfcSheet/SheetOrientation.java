// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcSheet;

import com.ptc.cipjava.EnumValue;

public final class SheetOrientation extends EnumValue {

	public static final SheetOrientation ORIENT_PORTRAIT = new SheetOrientation(0);
	public static final SheetOrientation ORIENT_LANDSCAPE = new SheetOrientation(1);

	private SheetOrientation(int value) {
		super(value);
	}
}
