/*
 * Writes a PermanentIdentifier as an element whose tag name the caller supplies. The element
 * records the concrete class name and the three UIDs as attributes.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.PermanentIdentifierXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IManPermanentIdentifierXMLBuilder extends BaseXMLBuilder implements PermanentIdentifierXMLBuilder {

    private static final String ITEM_UID = "itemUID";
    private static final String REV_UID = "revUID";
    private static final String DATASET_UID = "datasetUID";


    public IManPermanentIdentifierXMLBuilder() {
    }

    public Element generateXMLElement(Document doc, PermanentIdentifier pdm, String tagName) {
        Element node = doc.createElement(tagName);

        // The argument must be an IManPermanentIdentifier. Unlike IManPermanentIdentifierBuilder,
        // this writes all three attributes even when they are empty, and it uses the names
        // itemUID, revUID and datasetUID.
        IManPermanentIdentifier iman = (IManPermanentIdentifier) pdm;
        node.setAttribute("className", iman.getClass().getName());
        node.setAttribute(ITEM_UID, iman.getItemUID());
        node.setAttribute(REV_UID, iman.getItemRevisionUID());
        node.setAttribute(DATASET_UID, iman.getDatasetUID());

        return node;
    }

}
