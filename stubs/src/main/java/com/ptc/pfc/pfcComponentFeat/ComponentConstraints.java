// Stand-in for the CAD system's Java API (not the real one): a sequence of ComponentConstraint.
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.cipjava.Seq;

public class ComponentConstraints extends Seq<ComponentConstraint> {

	public static ComponentConstraints create() {
		return new ComponentConstraints();
	}
}
