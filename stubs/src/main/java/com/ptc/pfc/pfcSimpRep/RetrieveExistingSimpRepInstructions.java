// Stand-in for the CAD system's Java API (not the real one): names an existing simplified rep.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class RetrieveExistingSimpRepInstructions extends SimpRepInstructions {

	private final String name;

	RetrieveExistingSimpRepInstructions(String name) {
		this.name = name;
	}

	public String GetExistSimpName() throws jxthrowable {
		return name;
	}
}
