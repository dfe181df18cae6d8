// Stand-in for the CAD system's Java API (not the real one): a view on a drawing of one model.
package com.ptc.pfc.pfcView2D;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;

public class View2D {

	private final Model model;

	public View2D(Model drawing, Model model) {
		this.model = model;
	}

	public Model GetModel() throws jxthrowable {
		return model;
	}
}
