// Stand-in for the CAD system's Java API (not the real one): an item of a model (feature, layer, simplified rep),
// known by its type and id.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcObject.Parent;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelItem implements ParameterOwner {

	protected final Model model;
	protected final ModelItemType type;
	protected final int id;
	protected final String name;
	private final Map<String, Parameter> params = new LinkedHashMap<String, Parameter>();

	public ModelItem(Model model, ModelItemType type, int id, String name) {
		this.model = model;
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public int GetId() throws jxthrowable {
		return id;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	public ModelItemType GetType() throws jxthrowable {
		return type;
	}

	public Parent GetDBParent() throws jxthrowable {
		return model;
	}

	public Parameter GetParam(String name) throws jxthrowable {
		return params.get(name.toUpperCase());
	}

	public Parameter CreateParam(String name, ParamValue value) throws jxthrowable {
		Parameter p = new Parameter(model, name, value.copy());
		params.put(name.toUpperCase(), p);
		model.touch();
		return p;
	}
}
