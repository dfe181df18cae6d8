package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Interface for building xml sub-tree for checkout/checkin operation.
 *
 */
public interface OperationCollectionXMLBuilder {

    /**
     * The mediator key for the checkout builder implementation.
     */
    public static final String CHECK_OUT_OPERATION_CLASS = (
      "com.solneno.cadpdm.OperationCollectionXMLBuilder.checkOutOperationXMLBuilder");
    
    /**
     * The mediator key for the checkin builder implementation.
     */
    public static final String CHECK_IN_OPERATION_CLASS = (
      "com.solneno.cadpdm.OperationCollectionXMLBuilder.checkInOperationXMLBuilder");

    /**
    * Method determines what xml entries need to be made based
    * on the type of operation and creates a sub-tree for the particular
    * operation and attaches it with the input xml document.
    * 
    * @param doc The Xml document representation.
    * @param opCollection The operation collection representing the current collection.
    * @param element The Dom element where the subtree needs to be attached to the doc element.
    */
    public void generateXMLElement(Document doc, OperationCollection opCollection, Element element);
    
}
