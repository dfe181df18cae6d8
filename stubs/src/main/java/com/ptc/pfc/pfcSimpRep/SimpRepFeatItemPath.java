// Stand-in for the CAD system's Java API (not the real one): a feature, by its id.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;

public class SimpRepFeatItemPath extends SimpRepItemPath {

	private final int featId;

	public SimpRepFeatItemPath(int featId) {
		this.featId = featId;
	}

	public int GetFeatId() throws jxthrowable {
		return featId;
	}
}
