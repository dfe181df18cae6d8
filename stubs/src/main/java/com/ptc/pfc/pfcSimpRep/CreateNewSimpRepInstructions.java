// Stand-in for the CAD system's Java API (not the real one): makes a new simplified rep.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class CreateNewSimpRepInstructions extends SimpRepInstructions {

	private final String name;

	CreateNewSimpRepInstructions(String name) {
		this.name = name;
	}

	public String GetNewSimpName() throws jxthrowable {
		return name;
	}
}
