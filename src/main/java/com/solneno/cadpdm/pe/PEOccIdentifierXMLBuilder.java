package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOccIdentifierXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the XML element for a Creo occurrence identifier.
 */
public class PEOccIdentifierXMLBuilder extends BaseXMLBuilder implements CADOccIdentifierXMLBuilder {

    /**
     * The attribute name written here must match whatever reads the element back.
     */
    private final String MODEL_ITEM_ID = "modelItemID";
    
    /**
     * Generate the XML element holding the class name and model item id.
     */
    @Override
    public Element generateXMLElement(Document doc, String tagName, CADOccIdentifier occIdentifier) {
        
        Element node = doc.createElement(tagName);
        node.setAttribute("className", occIdentifier.getClass().getName());
        
        // Only PEOccIdentifier instances are accepted; any other identifier type throws
        // ClassCastException.
        PEOccIdentifier peOCCId =(PEOccIdentifier)occIdentifier;
        
        // The id is written as decimal text, so the default -1 appears as "-1".
        node.setAttribute(MODEL_ITEM_ID, String.valueOf(peOCCId.getModelItemID()));
        
        return node;
    }

}
