package com.solneno.cadpdm;

/**
 * Thrown when a length units label or code is not one of the predefined units.
 */
public class CADUnitsException extends CADPDMException {

	/**
	 * The message is the one CADUnits takes from the PEATCADUnits failure.
	 */
	public CADUnitsException(String message) {
		super(message);
	}
}
