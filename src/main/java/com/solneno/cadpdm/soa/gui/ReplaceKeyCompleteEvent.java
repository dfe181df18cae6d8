/*
 * Event carrying a source and the collection of elements whose key replacement has completed,
 * returned exactly as given.
 */
package com.solneno.cadpdm.soa.gui;

import java.util.Collection;
import java.util.EventObject;

public class ReplaceKeyCompleteEvent
extends EventObject
{
  private Collection _elemsReplaced = null;
  /**
   * constructor
   * @param source
   * @param elemsReplaced
   */
  public ReplaceKeyCompleteEvent(Object source, Collection elemsReplaced)
  {
    super(source);
    _elemsReplaced = elemsReplaced;
  }

  
  public Collection getElementsReplaced()
  {
    return _elemsReplaced;
  }
}
