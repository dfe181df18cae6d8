// Stand-in for the CAD system's Java API (not the real one): what a simplified rep does with an item.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SimpRepAction {

	private final SimpRepActionType type;

	public SimpRepAction(SimpRepActionType type) {
		this.type = type;
	}

	public SimpRepActionType GetType() throws jxthrowable {
		return type;
	}
}
