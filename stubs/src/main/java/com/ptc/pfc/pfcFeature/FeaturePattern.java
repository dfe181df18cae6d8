// Stand-in for the CAD system's Java API (not the real one): a pattern of features.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.jxthrowable;

public class FeaturePattern {

	private final Features members = Features.create();

	public Features ListMembers() throws jxthrowable {
		return members;
	}
}
