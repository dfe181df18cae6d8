// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.EnumValue;

public final class FamilyColumnType extends EnumValue {

	public static final FamilyColumnType FAM_USER_PARAM = new FamilyColumnType(0);
	public static final FamilyColumnType FAM_COMP_MODEL = new FamilyColumnType(6);
	public static final FamilyColumnType FAM_FEATURE_PARAM = new FamilyColumnType(18);

	private FamilyColumnType(int value) {
		super(value);
	}
}
