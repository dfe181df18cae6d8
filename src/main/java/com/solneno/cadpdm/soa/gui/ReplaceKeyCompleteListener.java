/*
 * Callback interface notified once a key replacement has completed.
 */
package com.solneno.cadpdm.soa.gui;

import java.util.EventListener;

public interface ReplaceKeyCompleteListener 
extends EventListener
{
  public void replaceKeyComplete(ReplaceKeyCompleteEvent evt);
}
