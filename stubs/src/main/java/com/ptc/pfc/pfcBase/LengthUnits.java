// Stand-in for the CAD system's Java API (not the real one): the length unit of a drawing sheet.
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

public class LengthUnits {

	private final LengthUnitType type;

	public LengthUnits(LengthUnitType type) {
		this.type = type;
	}

	public LengthUnitType GetType() throws jxthrowable {
		return type;
	}
}
