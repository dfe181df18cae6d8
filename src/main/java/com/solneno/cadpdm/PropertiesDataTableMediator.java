package com.solneno.cadpdm;

import java.util.List;

public interface PropertiesDataTableMediator {
	/**
	 * Gets the startup preferences.
	 *
	 * @return the startup preference
	 */
	public List getStartupPreference();
	/**
	 * Gets the preference default value.
	 *
	 * @param preferenceName the preference name
	 * @return the preference default value
	 */
	public Object getPreferenceDefaultValue(String preferenceName);
	/**
	 * Checks if is startup preference.
	 *
	 * @param preferenceName the preference name
	 * @return true, if is startup preference
	 */
	public boolean isStartupPreference(String preferenceName);
	/**
	 * Unlike the other lookups this one has no Javadoc; it reports whether the named preference is
	 * documented.
	 */
	public boolean isDocumented(String preferenceName);
}
