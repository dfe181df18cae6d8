// Stand-in for the CAD system's Java API (not the real one): factory of selections.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.ComponentPath;

public class pfcSelect {

	public static Selection CreateComponentSelection(ComponentPath path) throws jxthrowable {
		return new Selection(path.GetLeaf(), path);
	}
}
