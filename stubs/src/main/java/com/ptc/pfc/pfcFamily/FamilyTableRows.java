// Stand-in for the CAD system's Java API (not the real one): a sequence of FamilyTableRow.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.Seq;

public class FamilyTableRows extends Seq<FamilyTableRow> {

	public static FamilyTableRows create() {
		return new FamilyTableRows();
	}
}
