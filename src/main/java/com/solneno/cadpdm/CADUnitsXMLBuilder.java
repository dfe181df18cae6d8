package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes CADUnits as an XML element.
 */
public class CADUnitsXMLBuilder extends BaseXMLBuilder {

    private static final String CODE = "code";
    private static final String VALUE = "value";

    /**
     * The element carries the class name, the units code and the text CADUnits.parse()
     * reads back.
     */
    public Element generateXMLElement(Document doc, String tagName, CADUnits cadUnits) {
        Element node = doc.createElement(tagName);
        node.setAttribute(CLASS_NAME, cadUnits.getClass().getName());
        // Both the code and the parse text are written, since a code alone cannot carry the units
        // per reference unit of USER units.
        node.setAttribute(CODE, String.valueOf(cadUnits.getCode()));
        setStringAttribute(node, VALUE, CADUnits.toParse(cadUnits));
        return node;
    }
}
