// Stand-in for the CAD system's Java API (not the real one): a sequence of Feature.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.Seq;

public class Features extends Seq<Feature> {

	public static Features create() {
		return new Features();
	}
}
