/*
 * Contract for turning a PermanentIdentifier into a DOM Element of a given Document, with a string
 * key constant.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PermanentIdentifierXMLBuilder
{
    public static String PERMANENT_IDENTIFIER_CLASS =
	"com.solneno.cadpdm.PermanentIdentifierXMLBuilder.permanentIdentifierXMLBuilder";
    
    public Element generateXMLElement(Document doc, PermanentIdentifier pid, String className);
}
