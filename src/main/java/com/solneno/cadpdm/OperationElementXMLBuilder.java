/*
 * Declares a builder that turns one operation element into a DOM element created within a given
 * document, plus two constant keys naming the check-out and check-in builder variants.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates XML elements from OperationElements.
 */
public interface OperationElementXMLBuilder {

  /**
   * Each key is this interface's fully qualified name with a builder-specific suffix appended.
   */
  public static final String CHECK_OUT_ELEMENT_CLASS = "com.solneno.cadpdm.OperationElementXMLBuilder.checkOutElementXMLBuilder";
  public static final String CHECK_IN_ELEMENT_CLASS = "com.solneno.cadpdm.OperationElementXMLBuilder.checkInElementXMLBuilder";

  //********************************************************************************************************
  //********************************************    Methods    *********************************************
  //********************************************************************************************************

  public Element generateXMLElement( Document doc, OperationElement element );

}
