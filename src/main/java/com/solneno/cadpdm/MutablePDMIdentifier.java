package com.solneno.cadpdm;

/**
 * Represents a CADElement which can have its PDMIdentifier set (as opposed
 * to it being specified at construction).
 */
public interface MutablePDMIdentifier {

	/**
	 * @param pdmId An identifier specific to the PDM system.
	 * @see PDMIdentifier
	 */
	public void setPDMIdentifier(PDMIdentifier pdmId);
	
}
