// Stand-in for the CAD system's Java API (not the real one): a family table column naming the model of a
// component (its symbol holds the component's feature id).
package com.ptc.pfc.pfcFamily;

public class FamColCompModel extends FamilyTableColumn {

	public FamColCompModel(String symbol) {
		super(FamilyColumnType.FAM_COMP_MODEL, symbol);
	}
}
