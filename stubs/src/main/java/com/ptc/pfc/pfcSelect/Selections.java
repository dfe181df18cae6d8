// Stand-in for the CAD system's Java API (not the real one): a sequence of Selection.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.Seq;

public class Selections extends Seq<Selection> {

	public static Selections create() {
		return new Selections();
	}
}
