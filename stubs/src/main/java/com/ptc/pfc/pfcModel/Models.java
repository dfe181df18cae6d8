// Stand-in for the CAD system's Java API (not the real one): a sequence of Model.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.Seq;

public class Models extends Seq<Model> {

	public static Models create() {
		return new Models();
	}
}
