// Stand-in for the CAD system's Java API (not the real one): a sequence of Argument.
package com.ptc.pfc.pfcArgument;

import com.ptc.cipjava.Seq;

public class Arguments extends Seq<Argument> {

	public static Arguments create() {
		return new Arguments();
	}
}
