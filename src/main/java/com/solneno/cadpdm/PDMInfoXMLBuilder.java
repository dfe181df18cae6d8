/*
 * Declares how a PDMInfo and an id become a DOM Element created within the given Document.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PDMInfoXMLBuilder
{
	public static final String PDM_INFO_CLASS =
		"com.solneno.cadpdm.PDMInfoXMLBuilder.pdmInfoXMLBuilder";

	public Element generateXMLElement(Document doc,
									  PDMInfo info,
									  String id);
}
