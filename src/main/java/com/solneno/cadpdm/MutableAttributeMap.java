package com.solneno.cadpdm;

/**
 * Mutable interface for {@link AttributeMap} containing a mapping of CAD types/attributes
 * and PDM types/attributes. Setter methods should be called by implementation initialization
 * only.
 * 
 * <p>
 */
public interface MutableAttributeMap extends AttributeMap {

	/**
	 * Sets CAD-to-PDM Attribute mapping for the entire collection under the specified CAD type.
	 * <p>
	 * Changes nothing if a KeyError exists in the CADTypeToPDMTypeMap for the parent CAD type's PDM counterpart.
	 * 
	 * @param cadType CADType for which this attribute mapping applies
	 * @param collection Collection of AttributeInfo objects
	 */
	void setCADToPDMAttribute(CADType cadType, AttributeInfoCollection collection);
	
	/**
	 * Sets PDM-to-CAD Attribute mapping for the entire collection under the specified PDM type.
	 * <p>
	 * Changes nothing if a KeyError exists in the CADTypeToPDMTypeMap for the parent CAD type's PDM counterpart.
	 * 
	 * @param pdmType PDMType for which this attribute mapping applies
	 * @param collection Collection of AttributeInfo objects
	 */
	void setPDMToCADAttribute(CADType pdmType, AttributeInfoCollection collection);
	
	/**
	 * Sets the CAD to PDM Attributes map for the <code>cadType</code>
	 * @param cadType CAD type for the AttibuteInfo collection
	 * @param collection Collection of AttributeInfo objects
	 */
	void setCADToPDMInfoAttribute(CADType cadType, AttributeInfoCollection collection);
	
	/**
	 * Sets the PDM to CAD Attributes map for the <code>cadType</code>
	 * @param cadType CAD type for the AttibuteInfo collection
	 * @param collection Collection of AttributeInfo objects
	 */
	void setPDMInfoToCADAttribute(CADType cadType, AttributeInfoCollection collection);
	
}
