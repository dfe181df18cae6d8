package com.solneno.cadpdm;

import com.solneno.cadpdm.soa.SOARevConfiguration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Responsible for generating XML elements based on a SOARevConfiguration object.
 * 
 */
public class SOARevConfigurationXMLBuilder
{
    private static final String AS_SAVED = "asSaved";
    private static final String AS_SAVED_MASTER = "asSavedMaster";
    private static final String PRECISE_IS_IMPRECISE = "preciseIsImprecise";
    private static final String PRECISE_IS_IMPRECISE_MASTER = "preciseIsImpreciseMaster";
    private static final String REVISION_RULE = "revisionRule";
    private static final String CLASS_NAME = "className";

    /**
     * Generate and return the XML representation of the input SOARevConfiguration object.
     * 
     * @param doc the Document from which to create the new XML element.
     * @param soa the SOARevConfiguration on which generated XML will be based.
     * @param nodeName the name of the new node to be generated.
     * @return the XML form of the input SOARevConfiguration object.
     */
    public Element generateXMLElement(Document doc, SOARevConfiguration soa, String nodeName)
    {
        Element node = doc.createElement(nodeName);
        // The class name is written so a reader of the XML knows which SOARevConfiguration
        // subclass to rebuild.
        node.setAttribute(CLASS_NAME, soa.getClass().getName());
        // Booleans are written as the strings "true" or "false" through String.valueOf.
        node.setAttribute(AS_SAVED, String.valueOf(soa.isAsSaved()));
        node.setAttribute(AS_SAVED_MASTER, String.valueOf(soa.isAsSavedMaster()));
        node.setAttribute(PRECISE_IS_IMPRECISE, String.valueOf(soa.isPreciseTreatedAsImprecise()));
        node.setAttribute(PRECISE_IS_IMPRECISE_MASTER, String.valueOf(soa.isPreciseTreatedAsImpreciseMaster()));
        // setAttribute is given the rule name exactly as returned, so null handling depends on the
        // DOM implementation.
        node.setAttribute(REVISION_RULE, soa.getRevisionRuleName());
        return node;
    }
}
