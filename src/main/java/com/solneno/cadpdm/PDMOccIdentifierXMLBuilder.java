package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface used for generating XML elements for PDMOccIdentifier objects.
 */
public interface PDMOccIdentifierXMLBuilder
{
	public static final String PDM_OCC_IDENTIFIER_CLASS =
		"com.solneno.cadpdm.PDMOccIdentifierXMLBuilder.pdmOccIdentifierXMLBuilder";

	/**
	 * Takes id before pdmOccID, like PDMIdentifierXMLBuilder and unlike PDMInfoXMLBuilder.
	 */
	public Element generateXMLElement(Document doc,
									  String id,
									  PDMOccIdentifier pdmOccID);
}
