/*
 * Holds one PDM search hit (an element or a CAD identifier) with its parent and cached PDM
 * identifiers, and flattens collections of hits into arrays of their elements or parents.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks an element or a CAD identifier found by a PDM search, together with
 * its parent element.
 */
public class SOAPDMFindInfo
{
  public OperationElement parent = null;
  public OperationElement elem = null;
  public CADIdentifier cadID = null;

  public IManIdentifier pdmIDCached = null;
  public IManPermanentIdentifier permIdCached = null;
  public IManIdentifier pdmIDOrig = null;
  public boolean reconcile = false;

  public SOAPDMFindInfo(OperationElement parent, OperationElement elem)
  {
    this.parent = parent;
    this.elem = elem;
  }

  /**
   * This constructor leaves elem null, so getElementArray skips hits built this way.
   */
  public SOAPDMFindInfo(OperationElement parent, CADIdentifier cadID)
  {
    this.parent = parent;
    this.cadID = cadID;
  }
  
  public static final OperationElement[] EMPTY_ELEMENT_ARRAY = new OperationElement[]{};

  /**
   * Every member of c must be a SOAPDMFindInfo, or the cast throws ClassCastException; hits with a
   * null elem are dropped, so three hits with one null elem yield a two-entry array.
   */
  public static OperationElement[] getElementArray( Collection c )
  {
    OperationElement[] result = null;
    List elems = new ArrayList( c.size() );
    Iterator iter = c.iterator();
    while( iter.hasNext() )
    {
      SOAPDMFindInfo fi = (SOAPDMFindInfo) iter.next();
      if( fi.elem != null )
        elems.add( fi.elem );
    }
    if( elems.size() > 0 )
    {
      result = new OperationElement[ elems.size() ];
      result = (OperationElement[]) elems.toArray( result );
    }
    else
    {
      // With no elements, the shared zero-length constant is returned rather than null or a new
      // array.
      result = EMPTY_ELEMENT_ARRAY;
    }
    return result;
  }
  
  /**
   * Parents are not de-duplicated, so two hits sharing a parent put it in the array twice.
   */
  public static OperationElement[] getParentElementArray( Collection c )
  {
    OperationElement[] result = null;
    List parents = new ArrayList( c.size() );
    Iterator iter = c.iterator();
    while( iter.hasNext() )
    {
      SOAPDMFindInfo fi = (SOAPDMFindInfo) iter.next();
      if( fi.parent != null )
        parents.add( fi.parent );
    }
    if( parents.size() > 0 )
    {
      result = new OperationElement[ parents.size() ];
      result = (OperationElement[]) parents.toArray( result );
    }
    else
    {
      result = EMPTY_ELEMENT_ARRAY;
    }
    return result;
  }
  
}
