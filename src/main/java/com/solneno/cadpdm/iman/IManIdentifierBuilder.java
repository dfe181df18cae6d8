package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutablePDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The IManIdentifierBuilder enforces the defined syntax from the doctype,
 * for the purposes of building an IManIdentifier from an XML element,
 * and building the corresponding XML element from the same.  This class
 * holds no state.
 */
public class IManIdentifierBuilder implements MapBuilder, DocumentBuilder
{

  //tag
  private static final String NODE_NAME = "pdm_id";

  //attrs
  private static final String ATTR_ITEM = "item";
  private static final String ATTR_REV = "rev";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_DATASET = "dataset";

  public IManIdentifierBuilder()
  {
    // no ops
  }//end constructor

  /**
   * @see MapBuilder#getNodeName
   */
  @Override
  public String getNodeName()
  {
    return NODE_NAME;
  }//end getNodeName

  /**
   * @see MapBuilder#newMapMember
   */
  @Override
  public Object newMapMember()
  {
    // No map member is created; walkNode sets the identifier directly on the map object.
    return null;
  }//end newMapMember

  /**
   * Walk the node and set the appropriate data on the map.
   * @see DocumentBuilder#walkNode
   */
  @Override
  public void walkNode(Element element, Object map)
      throws ConfigurationException
  {
    // An absent attribute comes back as an empty string from DOM, so the identifier holds ""
    // rather than null for it.
    String item = element.getAttribute(ATTR_ITEM);
    String rev = element.getAttribute(ATTR_REV);
    String type = element.getAttribute(ATTR_TYPE);
    String dataset = element.getAttribute(ATTR_DATASET);
    // XML carries no multi-field key, so identifiers built here always have a null key.
    IManIdentifier id = new IManIdentifier(item, rev, type, dataset, null);
    ((MutablePDMIdentifier)map).setPDMIdentifier(id);
  }//end walkNode

  /**
   * @see MapBuilder#addToMap
   */
  @Override
  public void addToMap(Element element, Object map, Object mapMember)
  {
  }//end addToMap

  /**
   * Build an element from the object.
   * @see DocumentBuilder#buildElement
   */
  @Override
  public Element buildElement(Document doc, Object obj)
  {
    Element result = doc.createElement(getNodeName());
    return buildElement(doc, result, obj);
  }//end buildElement

  /*
   * (non-Javadoc)
   * @see com.solneno.cadpdm.DocumentBuilder#buildElement(
   *        org.w3c.dom.Document, org.w3c.dom.Element, java.lang.Object)
   */
  @Override
  public Element buildElement(Document doc, Element elem, Object obj)
  {
    // The object must be an IManIdentifier; any other type throws ClassCastException.
    IManIdentifier id = (IManIdentifier)obj;
    String item = id.getItemID();
    // Empty values are skipped, so reading the element back yields "" for those fields.
    if (!ObjectUtil.isEmpty(item)) {
      elem.setAttribute(ATTR_ITEM, item);
    }//end if
    String rev = id.getItemRevision();
    if (!ObjectUtil.isEmpty(rev)) {
      elem.setAttribute(ATTR_REV, rev);
    }//end if
    String type = null;
    PDMType typeObj = id.getPDMType();
    // The type is taken from the type object, so a type string that had no type object is not
    // written.
    if(typeObj != null) {
      type = typeObj.getString();
    }
    if (!ObjectUtil.isEmpty(type)) {
      elem.setAttribute(ATTR_TYPE, type);
    }//end if
    String dataset = id.getDatasetName();
    if (!ObjectUtil.isEmpty(dataset)) {
      elem.setAttribute(ATTR_DATASET, dataset);
    }//end if
    return elem;
  }//end buildElement

}//end class IManIdentifierBuilder
