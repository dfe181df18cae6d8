// Stand-in for the CAD system's Java API (not the real one): a sequence of FamilyTableColumn.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.Seq;

public class FamilyTableColumns extends Seq<FamilyTableColumn> {

	public static FamilyTableColumns create() {
		return new FamilyTableColumns();
	}
}
