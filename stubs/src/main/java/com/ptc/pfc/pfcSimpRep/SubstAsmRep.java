// Stand-in for the CAD system's Java API (not the real one): substitution by a simplified rep of an assembly.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SubstAsmRep extends Substitution {

	private final SimpRep rep;

	public SubstAsmRep(SimpRep rep) {
		this.rep = rep;
	}

	public SimpRep GetAsmRep() throws jxthrowable {
		return rep;
	}
}
