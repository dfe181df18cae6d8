// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcLayer;

import com.ptc.cipjava.EnumValue;

public final class DisplayStatus extends EnumValue {

	public static final DisplayStatus LAYER_NORMAL = new DisplayStatus(0);
	public static final DisplayStatus LAYER_DISPLAY = new DisplayStatus(1);
	public static final DisplayStatus LAYER_BLANK = new DisplayStatus(2);
	public static final DisplayStatus LAYER_HIDDEN = new DisplayStatus(3);

	private DisplayStatus(int value) {
		super(value);
	}
}
