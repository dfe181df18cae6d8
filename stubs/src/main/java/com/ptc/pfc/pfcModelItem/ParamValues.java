// Stand-in for the CAD system's Java API (not the real one): a sequence of ParamValue.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.Seq;

public class ParamValues extends Seq<ParamValue> {

	public static ParamValues create() {
		return new ParamValues();
	}
}
