// Stand-in for the CAD system's Java API (not the real one): a selected model (a component, by its path).
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcModel.Model;

public class Selection {

	private final Model model;
	private final ComponentPath path;

	public Selection(Model model, ComponentPath path) {
		this.model = model;
		this.path = path;
	}

	public Model GetSelModel() throws jxthrowable {
		return model;
	}

	public ComponentPath GetPath() throws jxthrowable {
		return path;
	}
}
