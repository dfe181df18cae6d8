// Stand-in for the CAD system's Java API (not the real one): a component of an assembly (the model of its
// dependency).
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;

public class ComponentFeat extends Feature {

	/** The component of the assembly's dependency number id (from 1). */
	public ComponentFeat(Model assembly, int id) {
		super(assembly, id, null, FeatureType.FEATTYPE_COMPONENT);
	}

	public ModelDescriptor GetModelDescr() throws jxthrowable {
		return model.dependency(model.deps().get(id - 1));
	}

	public boolean GetIsBulkitem() throws jxthrowable {
		return false;
	}

	public boolean GetIsSubstitute() throws jxthrowable {
		return false;
	}

	/** None: the stand-in does not place components by constraints. */
	public ComponentConstraints GetConstraints() throws jxthrowable {
		return ComponentConstraints.create();
	}

	public Features ListParents() throws jxthrowable {
		return Features.create();
	}
}
