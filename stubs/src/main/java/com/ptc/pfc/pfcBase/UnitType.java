// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.EnumValue;

public final class UnitType extends EnumValue {

	public static final UnitType UNIT_LENGTH = new UnitType(0);

	private UnitType(int value) {
		super(value);
	}
}
