// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.EnumValue;

public final class PrintSaveMethod extends EnumValue {

	public static final PrintSaveMethod PRINT_SAVE_SINGLE_FILE = new PrintSaveMethod(0);

	private PrintSaveMethod(int value) {
		super(value);
	}
}
