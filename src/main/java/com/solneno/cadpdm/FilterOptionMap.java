package com.solneno.cadpdm;

/**
 * This interface declares methods to set and retrieve filter options.
 * It is used for classes that can hold filter options, such as factories
 * and indentifiers.
 */
public interface FilterOptionMap {

	/**
	 * Returns the value for a filter option.
	 * @param key The name of the filter option
	 * @return The filter option value
	 */
	public Object getFilterOption(Object key);


	/**
	 * Sets the value for a filter option.
	 * @param key The filter option key
	 * @param data The new filter option value
	 */
	public void setFilterOption(Object key, Object data);

}
