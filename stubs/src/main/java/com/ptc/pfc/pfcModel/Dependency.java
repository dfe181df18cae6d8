// Stand-in for the CAD system's Java API (not the real one): a model another model depends on.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;

public class Dependency {

	private final ModelDescriptor model;

	Dependency(ModelDescriptor model) {
		this.model = model;
	}

	public ModelDescriptor GetDepModel() throws jxthrowable {
		return model;
	}
}
