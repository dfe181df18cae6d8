// Stand-in for the CAD system's Java API (not the real one): factory of simplified rep instructions.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class pfcSimpRep {

	public static RetrieveExistingSimpRepInstructions RetrieveExistingSimpRepInstructions_Create(String name)
			throws jxthrowable {
		return new RetrieveExistingSimpRepInstructions(name);
	}
}
