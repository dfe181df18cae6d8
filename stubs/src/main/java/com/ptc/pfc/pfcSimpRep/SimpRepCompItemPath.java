// Stand-in for the CAD system's Java API (not the real one): a component, by its path of feature ids.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;

public class SimpRepCompItemPath extends SimpRepItemPath {

	private final intseq path;

	public SimpRepCompItemPath(intseq path) {
		this.path = path;
	}

	public intseq GetItemPath() throws jxthrowable {
		return path;
	}
}
