// Stand-in for the CAD system's Java API (not the real one): factory of component paths.
package com.ptc.pfc.pfcAssembly;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;

public class pfcAssembly {

	public static ComponentPath CreateComponentPath(Assembly root, intseq ids) throws jxthrowable {
		return new ComponentPath(root, ids);
	}
}
