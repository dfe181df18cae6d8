package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface used for generating XML elements for PDMIdentifier objects.
 *
 */
public interface PDMIdentifierXMLBuilder
{
	/**
	 * Key string tied to this builder interface.
	 */
	public static final String PDM_IDENTIFIER_CLASS =
		"com.solneno.cadpdm.PDMIdentifierXMLBuilder.pdmIdentifierXMLBuilder";

	/**
	 * Takes id before pdmID, unlike PDMInfoXMLBuilder.
	 */
	public Element generateXMLElement(Document doc,
									  String id,
									  PDMIdentifier pdmID);
}
