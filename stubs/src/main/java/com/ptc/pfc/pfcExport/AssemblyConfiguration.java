// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.EnumValue;

public final class AssemblyConfiguration extends EnumValue {

	public static final AssemblyConfiguration EXPORT_ASM_FLAT_FILE = new AssemblyConfiguration(0);
	public static final AssemblyConfiguration EXPORT_ASM_SINGLE_FILE = new AssemblyConfiguration(1);

	private AssemblyConfiguration(int value) {
		super(value);
	}
}
