package com.solneno.cadpdm.iman;

/**
 * The IManMultiFieldKeyID represents a unique id for an iMAN object using a specific iMAN multi field key.
 */
public interface IManMultiFieldKeyID extends Comparable
{
	/**
	 * Get the value of the property with the specied name. If property with the name has not been set by the
	 * MultiFieldKeyID listing, null will be returned.
	 * @param propertyName name of the property
	 * @return String value of the property or null if value not set
	 */
	String getPropertyValue(String propertyName);

}//end IManMultiFieldKeyID
