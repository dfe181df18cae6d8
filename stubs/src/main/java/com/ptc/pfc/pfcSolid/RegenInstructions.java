// Stand-in for the CAD system's Java API (not the real one): options of a regeneration.
package com.ptc.pfc.pfcSolid;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class RegenInstructions extends Settings {

	public void SetRefreshModelTree(boolean value) throws jxthrowable {
		set("RefreshModelTree", value);
	}

	public void SetUpdateInstances(boolean value) throws jxthrowable {
		set("UpdateInstances", value);
	}
}
