// Stand-in for the CAD system's Java API (not the real one): factory of regeneration instructions.
package com.ptc.pfc.pfcSolid;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFeature.Feature;

public class pfcSolid {

	public static RegenInstructions RegenInstructions_Create(Boolean allowFixUI, Boolean forceRegen, Feature fromFeature)
			throws jxthrowable {
		RegenInstructions r = new RegenInstructions();
		r.set("AllowFixUI", allowFixUI);
		r.set("ForceRegen", forceRegen);
		r.set("FromFeat", fromFeature);
		return r;
	}
}
