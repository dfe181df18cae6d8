// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.EnumValue;

public final class DotsPerInch extends EnumValue {

	public static final DotsPerInch RASTERDPI_100 = new DotsPerInch(0);

	private DotsPerInch(int value) {
		super(value);
	}
}
