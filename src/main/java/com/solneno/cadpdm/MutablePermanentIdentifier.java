package com.solneno.cadpdm;

/**
 * Represents a CADElement which can have its PermanentIdentifier
 * set (as opposed to it being specified as a parameter of the
 * constructor).
 */
public interface MutablePermanentIdentifier {

	/**
	 * Sets the identifier to reference a permanent entity,
	 * such as a PDM Object that persists information about
	 * the CAD IPEM in the context of PDM.
	 * @param permId An identifier specific to the PDM system.
	 * @see PermanentIdentifier
	 */
	public void setPermanentIdentifier(PermanentIdentifier permId);
	
}
