/*
 * Writes an SOA occurrence identifier as an XML element with a caller-chosen tag, recording the
 * identifier's class name and, when present, its BOM line occurrence UID.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.PDMOccIdentifierXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAOccIdentifierXMLBuilder extends BaseXMLBuilder implements
        PDMOccIdentifierXMLBuilder
{
    private final String BL_OCCURRENCE_ID = "bl_occurrence_uid";

    @Override
    public Element generateXMLElement(Document doc, String tagName, PDMOccIdentifier pdmOccId)
    {
        Element node = doc.createElement(tagName);

        node.setAttribute("className", pdmOccId.getClass().getName());
        // Any identifier that is not an SOAOccIdentifier throws ClassCastException here.
        SOAOccIdentifier soaOccId = (SOAOccIdentifier)pdmOccId;
        // A null UID leaves the attribute off.
        if (soaOccId.getBlOccurrenceUID() != null)
            node.setAttribute(BL_OCCURRENCE_ID, soaOccId.getBlOccurrenceUID());

        return node;
    }
}
