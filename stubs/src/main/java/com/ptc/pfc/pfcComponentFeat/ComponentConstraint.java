// Stand-in for the CAD system's Java API (not the real one): a constraint placing a component.
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSelect.Selection;

public class ComponentConstraint {

	private final ComponentConstraintType type;
	private final Selection assemblyReference;
	private final Selection componentReference;

	public ComponentConstraint(ComponentConstraintType type, Selection assemblyReference, Selection componentReference) {
		this.type = type;
		this.assemblyReference = assemblyReference;
		this.componentReference = componentReference;
	}

	public ComponentConstraintType GetType() throws jxthrowable {
		return type;
	}

	public Selection GetAssemblyReference() throws jxthrowable {
		return assemblyReference;
	}

	public Selection GetComponentReference() throws jxthrowable {
		return componentReference;
	}
}
