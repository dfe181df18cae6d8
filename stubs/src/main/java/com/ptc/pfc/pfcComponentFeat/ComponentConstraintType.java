// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.cipjava.EnumValue;

public final class ComponentConstraintType extends EnumValue {


	private ComponentConstraintType(int value) {
		super(value);
	}
}
