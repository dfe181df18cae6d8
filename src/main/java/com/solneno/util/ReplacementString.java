package com.solneno.util;

/**
 * Supplies the value for a key of a string template.
 *
 * @see StringUtil#replace(String, ReplacementString)
 */
public interface ReplacementString {

	/**
	 * @return the value for the key, or null if this object does not know the key
	 */
	Object getReplacement(String key);
}
