// Stand-in for the CAD system's Java API (not the real one): a unit (inch, foot, mm, cm, m).
package com.ptc.pfc.pfcUnits;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.UnitType;

public class Unit {

	private static final String[] NAMES = { "inch", "foot", "mm", "cm", "m" };
	private static final double[] INCHES = { 1, 12, 1 / 25.4, 1 / 2.54, 1 / 0.0254 };

	private final String name;
	private final UnitType type;

	Unit(String name, UnitType type) {
		this.name = name;
		this.type = type;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	public UnitType GetType() throws jxthrowable {
		return type;
	}

	/** Its size in inches. */
	public UnitConversionFactor GetConversionFactor() throws jxthrowable {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return new UnitConversionFactor(INCHES[i]);
			}
		}
		return new UnitConversionFactor(1);
	}
}
