package com.solneno.cadpdm;

/**
 * Represents a CADElement which can have its CADIdentifier set (as opposed
 * to it being specified at construction).
 */
public interface MutableCADIdentifier {

	/**
	 * Sets the identifier to reference a CAD entity.
	 * @param cadId An identifier specific to the CAD system.
	 * @see CADIdentifier
	 */
	public void setCADIdentifier(CADIdentifier cadId);
	
}
