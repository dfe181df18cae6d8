// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.EnumValue;

public final class FaminstanceVerifyStatus extends EnumValue {

	public static final FaminstanceVerifyStatus FAMINST_VERIFIED = new FaminstanceVerifyStatus(0);
	public static final FaminstanceVerifyStatus FAMINST_NOT_VERIFIED = new FaminstanceVerifyStatus(1);

	private FaminstanceVerifyStatus(int value) {
		super(value);
	}
}
