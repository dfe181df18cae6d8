/*
 * Writes an IManIdentifier as one DOM element whose tag the caller names, storing the concrete
 * class name and the item, revision and dataset name as plain attributes. The type object and
 * multi-field key go through the inherited setStringAttribute helper. The dataset type string goes
 * through setInaccessibleAttribute under "type", since IManIdentifier has no getter for it.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The IManIdentifierXMLBuilder stores an identifier instance
 * as an XML element.
 */
public class IManIdentifierXMLBuilder extends BaseXMLBuilder implements PDMIdentifierXMLBuilder
{

  private static final String ITEM = "item";
  private static final String REV = "rev";
  private static final String TYPE_OBJECT = "typeObject";
  private static final String MFKID = "mfkID";
  private static final String DATASET_NAME = "datasetName";
  private static final String TYPE = "type";

  @Override
  public Element generateXMLElement(Document doc, String tagName, PDMIdentifier pdm)
  {
    Element childNode = doc.createElement(tagName);
    childNode.setAttribute("className", pdm.getClass().getName());
    // The cast throws ClassCastException when pdm is any other PDMIdentifier implementation.
    IManIdentifier iman = (IManIdentifier)pdm;
    childNode.setAttribute(ITEM, iman.getItemID());
    childNode.setAttribute(REV, iman.getItemRevision());
    childNode.setAttribute(DATASET_NAME, iman.getDatasetName());
    this.setStringAttribute(childNode, TYPE_OBJECT, pdm.getPDMType());
    this.setStringAttribute(childNode, MFKID, iman.getMultiFieldKeyID());
    this.setInaccessibleAttribute(childNode, TYPE, pdm);
    return childNode;
  }//end generateXMLElement

}//end IManIdentifierXMLBuilder
