// Stand-in for the CAD system's Java API (not the real one): the units of a solid (only its length unit here).
package com.ptc.pfc.pfcUnits;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.UnitType;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;

public class UnitSystem {

	private final String lengthUnit;

	public UnitSystem(String lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public Unit GetUnit(UnitType type) throws jxthrowable {
		// Other unit types throw here, unlike the CAD system, which returns the system's unit of
		// that type.
		if (type != UnitType.UNIT_LENGTH) {
			throw new XToolkitBadInputs("GetUnit", "Only the length unit is known");
		}
		return new Unit(lengthUnit, type);
	}
}
