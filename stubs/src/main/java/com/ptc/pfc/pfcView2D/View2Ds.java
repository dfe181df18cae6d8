// Stand-in for the CAD system's Java API (not the real one): a sequence of View2D.
package com.ptc.pfc.pfcView2D;

import com.ptc.cipjava.Seq;

public class View2Ds extends Seq<View2D> {

	public static View2Ds create() {
		return new View2Ds();
	}
}
