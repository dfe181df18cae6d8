package com.solneno.cadpdm;

/**
 * Specifies an interface for defining a PDM object property string.
 */
public interface PDMFormatter {

	public AttributeInfoCollection getPropertyAttrCollection();
	
	public String[] getFormat();
	
	/**
	 * The modified flag is passed through to the implementation together with the attribute
	 * values.
	 */
	public String format(AttributeValueCollection attValues, boolean modified);
	
	public void setItemRevisionID(String id);
}
