/*
 * Searches a DOM tree for elements named like the builder's node and hands each one to the
 * builder, which fills the map passed in.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic implementation of AbstractMapReader driven by MapBuilders
 */
public class MapReaderWithBuilder extends AbstractMapReader {

  private MapBuilder _builder = null;

  public MapReaderWithBuilder(MapBuilder builder) {
    _builder = builder;
  }

  protected void walkNode(Node node, Object map) throws CADPDMException {
    try {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // A matching element is not searched further here, so nested elements with the same name
        // are left to the builder. Non-matching elements are searched depth-first.
        if (node.getNodeName().equals(_builder.getNodeName())) {
          Object obj = _builder.newMapMember();
          if (obj == null) {
             _builder.walkNode((Element) node, map);
          } else {
             _builder.walkNode((Element) node, obj);
             _builder.addToMap((Element) node, map, obj);
          }
        } else {
          NodeList children = node.getChildNodes();
          int n = children.getLength();
          for (int i = 0; i < n; i++) {
             walkNode(children.item(i), map);
          }
        }
      }
    } catch (CADPDMException e) {
       throw e;
    } catch (Exception e) {
      throw new ConfigurationException("Error parsing map", e);
    }
  }
}
