package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.util.ProgrammerException;

public class CADAttributeDef {

	/**
	 * Name of CAD Attribute
	 */
	private Object _cadTitle = null;

	/**
	 * Mapping of CAD Attribute
	 */
	private Object _pdmMapping = null;

	/**
	 * CAD Attribute Def constructor
	 * 
	 * @param cadTitle
	 * @param pdmMapping
	 * @throws ProgrammerException if cadTitle or pdmMapping is null
	 */
	public CADAttributeDef(Object cadTitle, Object pdmMapping)
		throws ProgrammerException {

		// Both values are required, so getters never return null.
		if (cadTitle == null) {
			throw new ProgrammerException("No CAD Title given");
		}
		if (pdmMapping == null) {
			throw new ProgrammerException("No PDM Mapping given");
		}

		_cadTitle = cadTitle;
		_pdmMapping = pdmMapping;

	}

	/** returns the cad title */
	public Object getCADTitle() {
		return _cadTitle;
	}

	/** returns the mapping for the PDM system */
	public Object getPDMMapping() {
		return _pdmMapping;
	}
}
