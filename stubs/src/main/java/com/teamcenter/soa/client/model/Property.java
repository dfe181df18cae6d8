// Stand-in for the PLM server's SOA client API (not the real one): one loaded property of a ModelObject.
package com.teamcenter.soa.client.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** A property value as read from its object. Lists hold the values of array properties. */
public class Property {
	private final ModelObject owner;
	private final String name;
	private final Object value;

	public Property(ModelObject owner, String name, Object value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public PropertyDescription getPropertyDescription() {
		return owner.getTypeObject().getPropDesc(name, value);
	}

	private List<?> list() {
		if (value == null) {
			return Collections.emptyList();
		}
		return value instanceof List ? (List<?>) value : Collections.singletonList(value);
	}

	private Object single() {
		return value instanceof List ? (((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0)) : value;
	}

	public String getStringValue() {
		Object v = single();
		return v == null ? "" : text(v);
	}

	public String[] getStringArrayValue() {
		List<String> l = new ArrayList<>();
		for (Object v : list()) {
			l.add(text(v));
		}
		return l.toArray(new String[0]);
	}

	public int getIntValue() {
		Object v = single();
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	public int[] getIntArrayValue() {
		List<?> l = list();
		int[] a = new int[l.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = ((Number) l.get(i)).intValue();
		}
		return a;
	}

	public double getDoubleValue() {
		Object v = single();
		return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString().trim());
	}

	public boolean getBoolValue() {
		Object v = single();
		return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString().trim());
	}

	public short getShortValue() {
		return (short) getIntValue();
	}

	public short[] getShortArrayValue() {
		int[] i = getIntArrayValue();
		short[] a = new short[i.length];
		for (int k = 0; k < a.length; k++) {
			a[k] = (short) i[k];
		}
		return a;
	}

	public double[] getDoubleArrayValue() {
		List<?> l = list();
		double[] a = new double[l.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = ((Number) l.get(i)).doubleValue();
		}
		return a;
	}

	public double getFloatValueAsDouble() {
		return getDoubleValue();
	}

	public float[] getFloatArrayValue() {
		double[] d = getDoubleArrayValue();
		float[] a = new float[d.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = (float) d[i];
		}
		return a;
	}

	public boolean[] getBoolArrayValue() {
		List<?> l = list();
		boolean[] a = new boolean[l.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = Boolean.TRUE.equals(l.get(i)) || "true".equalsIgnoreCase(String.valueOf(l.get(i)));
		}
		return a;
	}

	public char[] getCharArrayValue() {
		String[] s = getStringArrayValue();
		char[] a = new char[s.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = parseChar(s[i]);
		}
		return a;
	}

	public char getCharValue() {
		return parseChar(getStringValue());
	}

	public Calendar getCalendarValue() {
		Object v = single();
		return v instanceof Calendar ? (Calendar) v : null;
	}

	public Calendar[] getCalendarArrayValue() {
		return list().toArray(new Calendar[0]);
	}

	public ModelObject getModelObjectValue() {
		Object v = single();
		return v instanceof ModelObject ? (ModelObject) v : null;
	}

	public ModelObject[] getModelObjectArrayValue() {
		return list().toArray(new ModelObject[0]);
	}

	public String getDisplayableValue() {
		return String.join(",", getDisplayableValues());
	}

	public List<String> getDisplayableValues() {
		List<String> l = new ArrayList<>();
		for (Object v : list()) {
			l.add(display(v));
		}
		return l;
	}

	/** The date as the server writes it, e.g. 2024-05-01T13:45:00+0200. */
	public static String toDateString(Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		f.setTimeZone(c.getTimeZone());
		return f.format(c.getTime());
	}

	/** The first character, '\0' for an empty or null text. */
	public static char parseChar(String s) {
		return s == null || s.isEmpty() ? '\0' : s.charAt(0);
	}

	/** The text the server takes for a reference: the uid. */
	public static String toModelObjectString(ModelObject o) {
		return o == null ? "" : o.getUid();
	}

	static String text(Object v) {
		if (v instanceof ModelObject) {
			return ((ModelObject) v).getUid();
		}
		return v instanceof Calendar ? display(v) : String.valueOf(v);
	}

	static String display(Object v) {
		if (v instanceof Calendar) {
			SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			f.setTimeZone(((Calendar) v).getTimeZone());
			return f.format(((Calendar) v).getTime());
		}
		return v == null ? "" : v.toString();
	}
}
