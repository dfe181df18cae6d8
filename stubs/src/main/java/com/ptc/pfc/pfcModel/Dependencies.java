// Stand-in for the CAD system's Java API (not the real one): a sequence of Dependency.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.Seq;

public class Dependencies extends Seq<Dependency> {

	public static Dependencies create() {
		return new Dependencies();
	}
}
