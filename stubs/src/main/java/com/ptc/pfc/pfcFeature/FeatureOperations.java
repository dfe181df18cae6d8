// Stand-in for the CAD system's Java API (not the real one): a sequence of FeatureOperation.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.Seq;

public class FeatureOperations extends Seq<FeatureOperation> {

	public static FeatureOperations create() {
		return new FeatureOperations();
	}
}
