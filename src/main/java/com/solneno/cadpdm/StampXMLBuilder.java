package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>StampXMLBuilder</code> interface defines methods for 
 * generating XML from a <code>Stamp</code> object.
 * @see com.solneno.cadpdm.BaseXMLBuilder
 */
public interface StampXMLBuilder {
    /**
     * Lookup key for the builder class, not a class name; its spelling must match whatever
     * configuration uses it, so it must not be corrected on its own.
     */
    public static final String STAMP_CLASS = "com.solneno.cadpdm.StampXMlBuilder.stampXMLBuilder";

    /**
     * Create a new <code>Element</code> containing the information contained in the argument
     * (<code>stamp</code>).
     * @param doc The associated <code>Document</code> used to create the new <code>Element</code>.
     * @param name  The tag name assigned to the <code>Element</code> being created.
     * @param stamp  The originating <code>Stamp</code>.
     * @return A new <code>Element</code> containing the information belonging to the
     * argument (<code>stamp</code>).
     */
    Element generateXMLElement (Document doc, String name, Stamp stamp);
}
