/*
 * Writes the check-out flags of an operation element onto its XML node, each as a "true" or
 * "false" string attribute, and then hands the same document, node and element to the parent
 * builder, so the check-out attributes are set before the shared operation handling runs.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Used to build an xml for CheckOutElement.
 */
public abstract class AbstractCheckOutElementXMLBuilder extends AbstractOperationElementXMLBuilder {
	private static final String DISPLAY = "display";
	private static final String RESERVED = "reserved";
	private static final String OBSOLETE_RELATIONS = "obsoleteRelations";
	private static final String SELECT = "select";
	private static final String IS_NEW_DEPENDENCY = "isNewDependency";

    public void generateElementForXML(
            Document doc,
            Element node,
            OperationElement oe) {
        // The cast throws ClassCastException if oe is not a CheckOutElement, so callers must pass
        // only check-out elements.
        CheckOutElement checkOutElement = (CheckOutElement)oe;
        node.setAttribute(DISPLAY, String.valueOf(checkOutElement.isDisplay()));
        node.setAttribute(RESERVED, String.valueOf(checkOutElement.isReserved()));
        node.setAttribute(OBSOLETE_RELATIONS, String.valueOf(checkOutElement.isObsoleteRelations()));
        node.setAttribute(SELECT, String.valueOf(checkOutElement.isSelect()));
        node.setAttribute(IS_NEW_DEPENDENCY, String.valueOf(checkOutElement.isNewDependency()));
        // Runs last, so the parent sees the node with all five check-out attributes already set.
        super.generateElementForXML(doc, node, oe);
    }
}
