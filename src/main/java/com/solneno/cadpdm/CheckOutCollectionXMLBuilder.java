/*
 * Adds the XML for a checkout collection under the given root model node.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CheckOutCollectionXMLBuilder extends OperationCollectionXMLBuilder
{
    void  generateXMLElement(Document document, OperationCollection checkOutCollection, Element rootModelNode);
}
