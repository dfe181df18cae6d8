/*
 * Produces the XML element for a checkout operation's root model.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CheckOutElementXMLBuilder extends OperationElementXMLBuilder
{
    Element generateXMLElement(Document document, OperationElement rootModel);
}
