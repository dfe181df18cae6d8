// Stand-in for the CAD system's Java API (not the real one): a named value of a model or model item.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;

public class Parameter {

	private final Model model;
	private final String name;
	private ParamValue value;
	private boolean designated;

	/** Stand-in only: a parameter of (an item of) the model. */
	public Parameter(Model model, String name, ParamValue value) {
		this.model = model;
		this.name = name;
		this.value = value;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	/** A copy: a change takes effect through SetValue. */
	public ParamValue GetValue() throws jxthrowable {
		return value.copy();
	}

	/** The stand-in has no units to scale by, so this is the value. */
	public ParamValue GetScaledValue() throws jxthrowable {
		return GetValue();
	}

	public void SetValue(ParamValue value) throws jxthrowable {
		this.value = value.copy();
		model.touch();
	}

	public boolean GetIsDesignated() throws jxthrowable {
		return designated;
	}

	public void SetIsDesignated(boolean designated) throws jxthrowable {
		this.designated = designated;
		model.touch();
	}
}
