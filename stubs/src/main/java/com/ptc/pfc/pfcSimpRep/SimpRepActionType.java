// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.EnumValue;

public final class SimpRepActionType extends EnumValue {

	public static final SimpRepActionType SIMPREP_INCLUDE = new SimpRepActionType(1);

	private SimpRepActionType(int value) {
		super(value);
	}
}
