// Stand-in for the CAD system's Java API (not the real one): substitutes an item.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SimpRepSubstitute extends SimpRepAction {

	private final Substitution data;

	public SimpRepSubstitute(SimpRepActionType type, Substitution data) {
		super(type);
		this.data = data;
	}

	public Substitution GetSubstituteData() throws jxthrowable {
		return data;
	}
}
