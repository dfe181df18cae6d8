package com.solneno.ipemsoa;

import com.solneno.cadpdm.soa.FromPortalReader;

import org.w3c.dom.Element;

/**
 * Overrides only the occurrence ID lookup so that it reads the Creo feature ID.
 */
public class PEFromPortalReader extends FromPortalReader {
    
    /**
     * Return the CAD occurrence ID of an occurrence, taken from its
     * ProFeatureID attribute.
     * 
     * @param node (Element) the occurrence element in the from-Portal XML. 
     *
     * @return (String) the attribute value, or empty if not present. 
     */
    @Override
    public String getCADOccID(final Element node) {
        // Returns an empty string when the attribute is missing.
        return node.getAttribute("ProFeatureID");
    } // getCADOccID()
} // class PEFromPortalReader
