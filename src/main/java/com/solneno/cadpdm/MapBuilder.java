/*
 * Builds map content from XML elements named by getNodeName, optionally through a new member
 * object.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Element;

public interface MapBuilder {

  public String getNodeName();

  public Object newMapMember();

  public void walkNode(Element node, Object map)
  throws CADPDMException;

  public void addToMap(Element node, Object map, Object newMapMember);
}
