package com.solneno.cadpdm;

/**
 * Mutable interface for {@link TypeMap} containing a translation of CAD type/attributes
 * and PDM type/attributes. Setter methods should be called by implementation initialization
 * only.
 * 
 * <p>
 */
public interface MutableTypeMap {

	/**
	 * Maps a CAD entity type to its PDM type.
	 */
	public void setEntityMap(CADType cadType, PDMType pdmType);

	/**
	 * Sets the PDM type for a CAD child type under a CAD entity type.
	 * @param cadTypeEntity CAD type STO
	 * @param cadTypeChild CAD type subchild
	 * @param pdmTypeChild PDM type subchild
	 */
	public void setRelationMap(CADType cadTypeEntity, CADType cadTypeChild, PDMType pdmTypeChild);
}
