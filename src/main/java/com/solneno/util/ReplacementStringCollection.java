package com.solneno.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ReplacementString made of others. A key added with add(key, ...) is answered first; a value
 * that is itself a ReplacementString is asked for the key. When that gives null, the
 * ReplacementStrings added without a key are asked in the order added, and the first non-null
 * value wins.
 */
public class ReplacementStringCollection implements ReplacementString {

	private Map _keyed = new HashMap();
	private List _unkeyed = new ArrayList();

	public ReplacementStringCollection() {
	}

	/** Adds a ReplacementString asked for any key. */
	public void add(ReplacementString rs) {
		_unkeyed.add(rs);
	}

	/** Sets the ReplacementString that answers the key, in place of any earlier one. */
	public void add(String key, ReplacementString rs) {
		_keyed.put(key, rs);
	}

	/** Sets the value of the key, in place of any earlier one. */
	public void add(String key, Object obj) {
		_keyed.put(key, obj);
	}

	/** A key ending in ",lower" (as the macros' {cad_name,lower}) gives the value of the key before it in lower case. */
	@Override
	public Object getReplacement(String key) {
		if (key.endsWith(",lower")) {
			// Cuts the 6 characters of ",lower": "cad_name,lower" asks for "cad_name". The call is
			// recursive, so ",lower" may repeat.
			Object value = getReplacement(key.substring(0, key.length() - 6));
			return value == null ? null : value.toString().toLowerCase();
		}
		Object result = _keyed.get(key);
		if (result instanceof ReplacementString) {
			// A keyed ReplacementString is asked with the same key; if it gives null, the unkeyed
			// ones below still get a turn.
			result = ((ReplacementString) result).getReplacement(key);
		}
		// Runs only while result is null, so a missing key or a null answer falls through here.
		for (int i = 0, n = _unkeyed.size(); result == null && i < n; i++) {
			result = ((ReplacementString) _unkeyed.get(i)).getReplacement(key);
		}
		return result;
	}
}
