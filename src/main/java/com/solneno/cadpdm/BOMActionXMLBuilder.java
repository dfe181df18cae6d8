/*
 * Turns a BOMAction into a DOM element named by the caller. The element carries the action's class
 * name and its BOMLineAction as attributes. The CAD relation becomes a "cRel" child and the BOM
 * relation a "bRel" child, each built by DefaultCADRelationXMLBuilder.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BOMActionXMLBuilder extends BaseXMLBuilder {

  private static final String BL_ACTION = "blAction";
  private static final String C_REL = "cRel";
  private static final String B_REL = "bRel";

  public Element generateXMLElement(Document doc,
                                    String tagName,
                                    BOMAction bomAction)
  {
    Element node = doc.createElement(tagName);
    node.setAttribute("className", bomAction.getClass().getName());
    setStringAttribute(node, BL_ACTION, bomAction.getBOMLineAction());
    // Both relations are cast to DefaultCADRelation, so any other CADRelation implementation
    // throws ClassCastException here.
    generateCADRelationElement(doc, node, C_REL, (DefaultCADRelation)bomAction.getCADRelation());
    generateCADRelationElement(doc, node, B_REL, (DefaultCADRelation)bomAction.getBOMRelation());
    return node;

  }

  private void generateCADRelationElement(Document doc,
                                          Element node,
                                          String tagName,
                                          DefaultCADRelation cadRelation)
  {
    // A null relation produces no child, so a reader must treat a missing cRel or bRel as null.
    if(cadRelation != null)
    {
      DefaultCADRelationXMLBuilder d = new DefaultCADRelationXMLBuilder();
      node.appendChild(d.generateXMLElement(doc, tagName, cadRelation));
    }
  }

}
