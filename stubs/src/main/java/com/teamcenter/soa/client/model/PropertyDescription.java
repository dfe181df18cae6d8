// Stand-in for the PLM server's SOA client API (not the real one): the definition of a property of a type.
package com.teamcenter.soa.client.model;

/**
 * Made from a declaration "name:kind" in plm-types.txt; kind is char, date, double, int, bool, string or
 * ref (ref>Type for a compound property), followed by [] for an array and ! for a required property.
 */
public class PropertyDescription {
	private static final String[] KINDS = { null, "char", "date", "double", "float", "int", "bool", "short", "string",
			"ref" };

	private String name;
	private int type;
	private boolean array;
	private boolean required;
	private String compoundType;

	static PropertyDescription parse(String decl) {
		PropertyDescription d = new PropertyDescription();
		String[] nk = decl.split(":", 2);
		d.name = nk[0];
		String kind = nk.length > 1 ? nk[1] : "string";
		d.required = kind.endsWith("!");
		kind = kind.replace("!", "");
		d.array = kind.endsWith("[]");
		kind = kind.replace("[]", "");
		if (kind.startsWith("ref>")) {
			d.compoundType = kind.substring(4);
			kind = "ref";
		}
		for (int i = 1; i < KINDS.length; i++) {
			if (KINDS[i].equals(kind)) {
				d.type = i;
			}
		}
		return d;
	}

	public String getName() {
		return name;
	}

	public String getUiName() {
		StringBuilder b = new StringBuilder();
		for (String w : name.split("_")) {
			if (!w.isEmpty()) {
				b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
			}
		}
		return b.toString();
	}

	/** 1 char, 2 date, 3 double, 4 float, 5 int, 6 logical, 7 short, 8 string, 9 typed reference. */
	public int getType() {
		return type;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isRequired() {
		return required;
	}

	public String getCompoundObjectType() {
		return compoundType;
	}
}
