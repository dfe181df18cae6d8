// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.EnumValue;

public final class SimpRepType extends EnumValue {

	public static final SimpRepType SIMPREP_MASTER_REP = new SimpRepType(0);
	public static final SimpRepType SIMPREP_USER_DEFINED = new SimpRepType(1);
	public static final SimpRepType SIMPREP_GRAPHICS_REP = new SimpRepType(2);
	public static final SimpRepType SIMPREP_GEOM_REP = new SimpRepType(3);
	public static final SimpRepType SIMPREP_SYMBOLIC_REP = new SimpRepType(4);
	public static final SimpRepType SIMPREP_DEFAULT_ENVELOPE_REP = new SimpRepType(5);
	public static final SimpRepType SIMPREP_LIGHT_GRAPHICS_REP = new SimpRepType(6);

	private SimpRepType(int value) {
		super(value);
	}
}
