// Stand-in for the CAD system's Java API (not the real one): a sequence of SimpRep.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.Seq;

public class SimpReps extends Seq<SimpRep> {

	public static SimpReps create() {
		return new SimpReps();
	}
}
