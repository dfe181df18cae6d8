package com.solneno.cadpdm;

/**
 * Mutable interface for {@link ColumnMap} containing a mapping of CAD attributes
 * and PDM attributes. Setter methods should be called by implementation initialization
 * only.
 * 
 * <p>
 */
public interface MutableColumnMap extends ColumnMap {

	/**
	 * Set the PDM attributes that correlate to the CAD attribute name
	 * @param cadAttrName CAD attribute name, should be one of the ColumnMap.KEY_... values
	 * @param attrInfoCollection Collection of PDM attribute infos
	 */
	public void setPDMAttribute(String cadAttrName, AttributeInfoCollection attrInfoCollection);
	
	/**
	 * Set the CAD attributes that correlate to the PDM attribute name
	 * @param pdmAttrName PDM attribute name, should be one of the ColumnMap.KEY_... values
	 * @param attrInfoCollection Collection of CAD attribute infos
	 */
	public void setCADAttribute(String pdmAttrName, AttributeInfoCollection attrInfoCollection);

}
