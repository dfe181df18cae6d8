// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.EnumValue;

public final class CGMScaleType extends EnumValue {

	public static final CGMScaleType EXPORT_CGM_ABSTRACT = new CGMScaleType(0);
	public static final CGMScaleType EXPORT_CGM_METRIC = new CGMScaleType(1);

	private CGMScaleType(int value) {
		super(value);
	}
}
