// Stand-in for the CAD system's Java API (not the real one): a family table column of a component.
package com.ptc.pfc.pfcFamily;

public class FamColComp extends FamilyTableColumn {

	FamColComp(FamilyColumnType type, String symbol) {
		super(type, symbol);
	}
}
