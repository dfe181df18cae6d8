// Stand-in for the CAD system's Java API (not the real one): a column of a family table, by its symbol.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;

public class FamilyTableColumn {

	private final FamilyColumnType type;
	private final String symbol;

	FamilyTableColumn(FamilyColumnType type, String symbol) {
		this.type = type;
		this.symbol = symbol;
	}

	public FamilyColumnType GetType() throws jxthrowable {
		return type;
	}

	public String GetSymbol() throws jxthrowable {
		return symbol;
	}
}
