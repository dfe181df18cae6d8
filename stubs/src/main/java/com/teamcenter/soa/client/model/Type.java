// Stand-in for the PLM server's SOA client API (not the real one): a business object type of the store (see plm-types.txt).
package com.teamcenter.soa.client.model;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.teamcenter.soa.internal.store.Store;

public class Type {
	private static final Map<String, Type> TYPES = new ConcurrentHashMap<>();

	private final String name;
	private final Hashtable<String, PropertyDescription> props = new Hashtable<>();
	private final Map<String, String> constants = new Hashtable<>();

	private Type(String name) {
		this.name = name;
		String parent = Store.parentOf(name);
		if (parent != null) {
			for (PropertyDescription d : of(parent).props.values()) {
				props.put(d.getName(), d.of(constants));
			}
			constants.putAll(of(parent).constants);
			constants.remove("displayName");
		}
		String[] cols = Store.typeColumns(name);
		if (cols != null && cols.length > 2) {
			for (String p : cols[2].split("\\s*,\\s*")) {
				if (!p.isEmpty()) {
					PropertyDescription d = PropertyDescription.parse(p).of(constants);
					props.put(d.getName(), d);
				}
			}
		}
		if (cols != null && cols.length > 3) {
			for (String c : cols[3].split("\\s*,\\s*")) {
				String[] kv = c.split("=", 2);
				constants.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
	}

	static Type of(String name) {
		Type t = TYPES.get(name);
		if (t == null) {
			t = new Type(name); // builds its parents first, so not inside computeIfAbsent
			TYPES.putIfAbsent(name, t);
		}
		return TYPES.get(name);
	}

	/** Null for a name neither declared nor used by a stored object. */
	static Type find(String name) {
		boolean known = Store.typeColumns(name) != null || TYPES.containsKey(name) || !Store.get().all(name).isEmpty();
		return known ? of(name) : null;
	}

	public String getName() {
		return name;
	}

	/** The display name: constant displayName, else the name. */
	public String getUIFValue() {
		String d = constants.get("displayName");
		return d != null ? d : name;
	}

	public Type getParent() {
		String parent = Store.parentOf(name);
		return parent == null ? null : of(parent);
	}

	/** The nearest type, this one or a parent, that has a strong class. */
	public String getClassName() {
		for (String t = name; t != null; t = Store.parentOf(t)) {
			try {
				Class.forName("com.teamcenter.soa.client.model.strong." + t.replace(' ', '_'));
				return t;
			} catch (ClassNotFoundException e) {
				// try the parent
			}
		}
		return name;
	}

	public boolean isInstanceOf(String typeName) {
		return Store.isA(name, typeName);
	}

	/** The business object type an operation input type belongs to (constant owningType). */
	public String getOwningType() {
		return constants.get("owningType");
	}

	public String getConstant(String constantName) {
		return constants.get(constantName);
	}

	public PropertyDescription getPropDesc(String propName) {
		return props.get(propName);
	}

	public Hashtable<String, PropertyDescription> getPropDescs() {
		return props;
	}

	/** The declared description, else one made from the value. */
	PropertyDescription getPropDesc(String propName, Object value) {
		PropertyDescription d = props.get(propName);
		if (d == null) {
			Object v = value instanceof List && !((List<?>) value).isEmpty() ? ((List<?>) value).get(0) : value;
			String kind = v instanceof ModelObject ? "ref" : v instanceof Calendar ? "date"
					: v instanceof Integer ? "int" : v instanceof Double ? "double" : v instanceof Boolean ? "bool" : "string";
			d = PropertyDescription.parse(propName + ":" + kind + (value instanceof List ? "[]" : ""));
		}
		return d;
	}

	@Override
	public String toString() {
		return name;
	}
}
