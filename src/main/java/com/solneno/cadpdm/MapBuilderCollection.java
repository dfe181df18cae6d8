/*
 * Routes the element children of an XML element to builders keyed by element name, after letting
 * an optional primary builder handle the element itself. For each child, a null newMapMember means
 * the child builder walks straight into the given map. Otherwise the builder fills the fresh
 * member and then adds it to the map. Builders can nest, since a child builder may itself be a
 * MapBuilderCollection.
 */
package com.solneno.cadpdm;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of MapBuilder that executes a delegate MapBuilder
 * and also operates on a set of child MapBuilders.
 */
public class MapBuilderCollection implements MapBuilder {

  private String _nodeName = null;
  private MapBuilder _primary = null;
  /**
   * Keyed by each builder's getNodeName(); a later builder with the same name replaces the earlier
   * one.
   */
  private Map _children = new HashMap(5);
  private boolean _unknownNodeAllowed = true;

  public MapBuilderCollection(String nodeName) {
    this(nodeName, null);
  }

  public MapBuilderCollection(String nodeName, MapBuilder[] childBuilders) {
    _nodeName = nodeName;
    if (childBuilders != null) {
      for (int i = 0; i < childBuilders.length; i++) {
         _children.put(childBuilders[i].getNodeName(), childBuilders[i]);
      }
    }
  }

  public MapBuilderCollection(MapBuilder primaryBuilder) {
    this(primaryBuilder, null);
  }

  public MapBuilderCollection(MapBuilder primaryBuilder, MapBuilder[] childBuilders) {
    _primary = primaryBuilder;
    // The primary builder must not be null, and its node name becomes this collection's node name.
    _nodeName = primaryBuilder.getNodeName();
    if (childBuilders != null) {
      for (int i = 0; i < childBuilders.length; i++) {
         _children.put(childBuilders[i].getNodeName(), childBuilders[i]);
      }
    }
  }

  public String getNodeName() {
    return _nodeName;
  }

  public Object newMapMember() {
    return (_primary == null) ? null : _primary.newMapMember();
  }

  public void walkNode(Element element, Object map) throws CADPDMException {
    if (_primary != null) {
      _primary.walkNode(element, map);
    }

    // Only direct children are matched here; deeper elements are reached only if a child builder
    // walks them.
    NodeList children = element.getChildNodes();
    int n = children.getLength();
    for (int i = 0; i < n; i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String childName = child.getNodeName();
        MapBuilder childBuilder = (MapBuilder) _children.get(childName);
        
        // By default an element child with no builder is skipped; setUnknownNodeAllowed(false)
        // makes it a ConfigurationException. Text and other non-element nodes are always ignored.
        if (childBuilder == null) {
          if (!isUnknownNodeAllowed()) {
            throw new ConfigurationException("Unknown tag " + childName);
          }
        } else {
          Object obj = childBuilder.newMapMember();
          if (obj == null) {
            childBuilder.walkNode((Element) child, map);
          } else {
            childBuilder.walkNode((Element) child, obj);
            childBuilder.addToMap((Element) child, map, obj);
          }
        }
      }
    }       
  }

  public void addToMap(Element element, Object map, Object mapMember) {
    // Adding is left to the primary builder, so without one, or with a null member, nothing is
    // added.
    if (_primary != null && mapMember != null) {
      _primary.addToMap(element, map, mapMember);
    }
  }

  // extra public methods
  public void addChildMapBuilder(MapBuilder childBuilder) {
    _children.put(childBuilder.getNodeName(), childBuilder);
  }

  public boolean isUnknownNodeAllowed() {
    return _unknownNodeAllowed;
  }

  public void setUnknownNodeAllowed(boolean allowed) {
    _unknownNodeAllowed = allowed;
  }
}
