/*
 * Adds the XML for a check-in collection under the given root element.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CheckInCollectionXMLBuilder extends OperationCollectionXMLBuilder
{
    void generateXMLElement(Document document, OperationCollection checkInCollection, Element rootElement);
}
