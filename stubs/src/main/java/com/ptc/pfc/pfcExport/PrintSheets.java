// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.EnumValue;

public final class PrintSheets extends EnumValue {

	public static final PrintSheets PRINT_CURRENT_SHEET = new PrintSheets(0);
	public static final PrintSheets PRINT_ALL_SHEETS = new PrintSheets(1);
	public static final PrintSheets PRINT_SELECTED_SHEETS = new PrintSheets(2);

	private PrintSheets(int value) {
		super(value);
	}
}
