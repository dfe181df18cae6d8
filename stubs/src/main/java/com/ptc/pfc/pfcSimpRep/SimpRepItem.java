// Stand-in for the CAD system's Java API (not the real one): one item of a simplified rep: what it acts on and how.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SimpRepItem {

	private final SimpRepItemPath path;
	private final SimpRepAction action;

	public SimpRepItem(SimpRepItemPath path, SimpRepAction action) {
		this.path = path;
		this.action = action;
	}

	public SimpRepItemPath GetItemPath() throws jxthrowable {
		return path;
	}

	public SimpRepAction GetAction() throws jxthrowable {
		return action;
	}
}
