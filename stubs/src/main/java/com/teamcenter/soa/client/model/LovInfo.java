// Stand-in for the PLM server's SOA client API (not the real one): name, usage and values of a ListOfValues
// (properties lov_name, lov_usage, lov_values, lov_value_descriptions).
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

public class LovInfo {
	/** lov_usage 0, 1, 2. */
	public enum Usage {
		Exhaustive, Suggestive, Range
	}

	private final ModelObject lov;

	LovInfo(ModelObject lov) {
		this.lov = lov;
	}

	/** The type of the ListOfValues object. */
	public Type getTypeObject() {
		return lov.getTypeObject();
	}

	public String getName() {
		return (String) lov.get("lov_name");
	}

	public Usage getUsage() {
		Object u = lov.get("lov_usage");
		return Usage.values()[u == null ? 0 : (Integer) u];
	}

	/** The PropertyDescription type code of the values. */
	public int getValueType() {
		List<Object> values = list("lov_values");
		return values.isEmpty() ? 8 : lov.getTypeObject().getPropDesc("lov_values", values).getType();
	}

	public List<LovValue> getValues() {
		List<Object> values = list("lov_values");
		List<Object> descriptions = list("lov_value_descriptions");
		List<LovValue> l = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			l.add(new LovValue(values.get(i), i < descriptions.size() ? (String) descriptions.get(i) : null));
		}
		return l;
	}

	private List<Object> list(String name) {
		Object v = lov.get(name);
		return v == null ? new ArrayList<>() : new ArrayList<>((List<?>) v);
	}
}
