package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutablePermanentIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPermanentIdentifierBuilder implements MapBuilder, DocumentBuilder
{
  /**
   * This element name supports the round trip of only one ID. To support more than
   * one, a new node would have to be created as a collection. 
   */
  private static final String NODE_NAME = "uid";
  private static final String ATTR_ITEM = "item";
  private static final String ATTR_REV = "rev";
  private static final String ATTR_DATASET = "dataset";
  

  @Override
  public String getNodeName()
  {
    return NODE_NAME;
  }

  @Override
  public Object newMapMember()
  {  
    // No map member object is needed; walkNode writes straight into the map.
    return null;
  }

  @Override
  public void walkNode( Element element, Object map ) throws ConfigurationException
  {
    String item = 
      element.getAttribute( ATTR_ITEM );
    // Each UID is cleaned before the identifier is built, whether or not the attribute is present.
    item = SOAModelManagerHelper.cleanUid( item );
    String rev = element.getAttribute( ATTR_REV );
    rev = SOAModelManagerHelper.cleanUid( rev );
    String dataset = element.getAttribute( ATTR_DATASET );
    dataset = SOAModelManagerHelper.cleanUid( dataset );
    IManPermanentIdentifier id = new IManPermanentIdentifier( item, rev, dataset );
    // only one id is kept at a time
    ((MutablePermanentIdentifier)map).setPermanentIdentifier( id );
  }

  /**
   * No store options for permanent UID Builder.
   */
  @Override
  public void addToMap( Element element, Object map, Object mapMember )
  {
    // do nothing
  }

  /**
   * Build a Document Node for the specified Object using the specified Document
   * as a factory.
   * @param doc The Document to be used as a factory for the
   * Nodes.
   * @param obj The permanent identifier to be written.
   * @return The newly created Node.
   */
  @Override
  public Element buildElement( Document doc, Object obj )
  {
    Element result = doc.createElement( getNodeName() );
    return buildElement( doc, result, obj );
  }

  /**
   * Add the non-empty item, revision and dataset UIDs of the permanent
   * identifier as attributes of an existing element.
   * 
   * @param doc Document that should be used as a factory for the Elements.
   * @param elem Element to be augmented.
   * @param obj The permanent identifier to be written.
   * @return the input element, after adding the attributes.
   */
  @Override
  public Element buildElement( Document doc, Element elem, Object obj )
  {
    // obj must be an IManPermanentIdentifier. Empty UIDs are not written, so reading the node back
    // returns whatever cleanUid makes of a missing attribute.
    IManPermanentIdentifier id = (IManPermanentIdentifier) obj;
    String item = id.getItemUID(); 
    if( !ObjectUtil.isEmpty( item ))
      elem.setAttribute( ATTR_ITEM, item );
    String rev = id.getItemRevisionUID();
    if( !ObjectUtil.isEmpty( rev ) )
      elem.setAttribute( ATTR_REV, rev );
    String dataset = id.getDatasetUID(); 
    if( !ObjectUtil.isEmpty( dataset ))
      elem.setAttribute( ATTR_DATASET, dataset );
    return elem;
  }

}
