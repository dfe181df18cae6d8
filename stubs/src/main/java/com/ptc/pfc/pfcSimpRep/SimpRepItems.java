// Stand-in for the CAD system's Java API (not the real one): a sequence of SimpRepItem.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.Seq;

public class SimpRepItems extends Seq<SimpRepItem> {

	public static SimpRepItems create() {
		return new SimpRepItems();
	}
}
