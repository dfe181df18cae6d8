// Stand-in for the CAD system's Java API (not the real one): the scale from a unit to the reference unit.
package com.ptc.pfc.pfcUnits;

import com.ptc.cipjava.jxthrowable;

public class UnitConversionFactor {

	private final double scale;

	UnitConversionFactor(double scale) {
		this.scale = scale;
	}

	public double GetScale() throws jxthrowable {
		return scale;
	}
}
