// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.EnumValue;

public final class LengthUnitType extends EnumValue {

	public static final LengthUnitType LENGTHUNIT_MM = new LengthUnitType(2);

	private LengthUnitType(int value) {
		super(value);
	}
}
