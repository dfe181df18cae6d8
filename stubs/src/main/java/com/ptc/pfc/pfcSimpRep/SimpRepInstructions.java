// Stand-in for the CAD system's Java API (not the real one): how a simplified rep is made: its default action
// and its items.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SimpRepInstructions {

	private final SimpRepItems items = SimpRepItems.create();

	public SimpRepActionType GetDefaultAction() throws jxthrowable {
		return SimpRepActionType.SIMPREP_INCLUDE;
	}

	public SimpRepItems GetItems() throws jxthrowable {
		return items;
	}
}
