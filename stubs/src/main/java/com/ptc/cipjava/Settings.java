// Stand-in for the CAD system's Java API (not the real one): base of its option and instruction objects,
// which keep each value the program sets under the setter's name.
package com.ptc.cipjava;

import java.util.LinkedHashMap;
import java.util.Map;

public class Settings {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public String toString() {
		return getClass().getSimpleName() + values;
	}
}
