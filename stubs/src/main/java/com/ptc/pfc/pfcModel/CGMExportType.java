// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.EnumValue;

public final class CGMExportType extends EnumValue {

	public static final CGMExportType EXPORT_CGM_CLEAR_TEXT = new CGMExportType(0);
	public static final CGMExportType EXPORT_CGM_MIL_SPEC = new CGMExportType(1);

	private CGMExportType(int value) {
		super(value);
	}
}
