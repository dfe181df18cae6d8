// Stand-in for the PLM server's SOA client API (not the real one): the definition of a property of a type.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.teamcenter.soa.internal.store.Store;

/**
 * Made from a declaration in plm-types.txt: name:kind, kind one of char, date, double, int, bool, string (string(N):
 * at most N characters, else 128), ref (ref>Type: compound property of that type), then in any order [] (array),
 * ! (required), ~Name (the ListOfValues object with that lov_name), @pattern;pattern (naming rule), and last =value
 * (initial value). Its constants are the constants name.Constant of the type it belongs to (a subtype's own value
 * wins): Modifiable, Visible, Enabled (true or false, default true), AttachedSpecifier (default 0),
 * CopyFromOriginal (default none).
 */
public class PropertyDescription implements Cloneable {
	private static final String[] KINDS = { null, "char", "date", "double", "float", "int", "bool", "short", "string",
			"ref" };
	private static final Pattern DECL = Pattern.compile(
			"([^:]+)(?::(\\w+)(?:\\((\\d+)\\))?(?:>([\\w ]+))?)?((?:\\[\\]|!|~[\\w ]+|@[^=~!]+)*)(?:=(.*))?");

	private String name;
	private int type;
	private boolean array;
	private boolean required;
	private String compoundType;
	private String lovName;
	private NamingRule namingRule;
	private String initialValue;
	private int maxLength;
	private Map<String, String> constants = Collections.emptyMap();

	static PropertyDescription parse(String decl) {
		Matcher m = DECL.matcher(decl.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Bad property declaration: " + decl);
		}
		PropertyDescription d = new PropertyDescription();
		d.name = m.group(1);
		for (int i = 1; i < KINDS.length; i++) {
			if (KINDS[i].equals(m.group(2) == null ? "string" : m.group(2))) {
				d.type = i;
			}
		}
		d.maxLength = m.group(3) != null ? Integer.parseInt(m.group(3)) : d.type == 8 ? 128 : 0;
		d.compoundType = m.group(4);
		for (Matcher f = Pattern.compile("\\[\\]|!|~([\\w ]+)|@([^=~!]+)").matcher(m.group(5)); f.find();) {
			d.array |= f.group().equals("[]");
			d.required |= f.group().equals("!");
			d.lovName = f.group(1) != null ? f.group(1) : d.lovName;
			d.namingRule = f.group(2) != null ? new NamingRule(f.group(2).split(";")) : d.namingRule;
		}
		d.initialValue = m.group(6);
		return d;
	}

	/** This description as a property of the type with these constants. */
	PropertyDescription of(Map<String, String> typeConstants) {
		try {
			PropertyDescription d = (PropertyDescription) clone();
			d.constants = typeConstants;
			return d;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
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

	/** The same codes as getType. */
	public int getServerType() {
		return type;
	}

	public boolean isArray() {
		return array;
	}

	/** -1 (no limit) for an array, else 1. */
	public int getMaxArraySize() {
		return array ? -1 : 1;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isModifiable() {
		return !"0".equals(getConstant("Modifiable"));
	}

	public boolean isDisplayable() {
		return !"0".equals(getConstant("Visible"));
	}

	public boolean isEnabled() {
		return !"0".equals(getConstant("Enabled"));
	}

	public int getAttachedSpecifier() {
		String v = getConstant("AttachedSpecifier");
		return v == null ? 0 : Integer.parseInt(v);
	}

	public String getInitialValue() {
		return initialValue;
	}

	public String getCompoundObjectType() {
		return compoundType;
	}

	/**
	 * The type's constant name.constantName (the constant's name in any case), null when the type sets none; true and
	 * false come as 1 and 0, as the client's meta model carries a logical constant.
	 */
	public String getConstant(String constantName) {
		for (Map.Entry<String, String> c : constants.entrySet()) {
			if (c.getKey().equalsIgnoreCase(name + "." + constantName)) {
				return c.getValue().equalsIgnoreCase("true") ? "1" : c.getValue().equalsIgnoreCase("false") ? "0" : c.getValue();
			}
		}
		return null;
	}

	public NamingRule getNamingRule() {
		return namingRule;
	}

	/** 1 when the property has a list of values, else 0. */
	public int getLovCategory() {
		return getLovReference() == null ? 0 : 1;
	}

	public Lov getLovReference() {
		ModelObject o = listOfValues();
		return o == null ? null : new Lov(o);
	}

	public String getLovUid() {
		ModelObject o = listOfValues();
		return o == null ? null : o.getUid();
	}

	/** The type of the list of values. */
	public String getLovTypeUid() {
		ModelObject o = listOfValues();
		return o == null ? null : o.getTypeObject().getName();
	}

	private ModelObject listOfValues() {
		for (ModelObject o : lovName == null ? new ArrayList<ModelObject>() : Store.get().all("ListOfValues")) {
			if (lovName.equals(o.get("lov_name"))) {
				return o;
			}
		}
		return null;
	}

	/** Interdependent lists of values are not modelled: no dependants, no root. */
	public String[] getPropDependants() {
		return new String[0];
	}

	public String getRootLovPropertyName() {
		return null;
	}

	/** Naming rule patterns of a property. */
	public static class NamingRule {
		private final List<RulePattern> patterns = new ArrayList<>();

		NamingRule(String[] patterns) {
			for (String p : patterns) {
				this.patterns.add(new RulePattern(p));
			}
		}

		public List<RulePattern> getPatterns() {
			return patterns;
		}
	}
}
