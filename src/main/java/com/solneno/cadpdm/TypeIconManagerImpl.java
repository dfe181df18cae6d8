package com.solneno.cadpdm;

/**
 * The base implementation of <code>TypeIconManager</code> interface.
 */
public abstract class TypeIconManagerImpl implements TypeIconManager
{
   /**
    * Saves out the type icon info to client side.  The base class does
    * nothing.
    */
   public void saveIconInfo()
   {
      // This is a save operation.  It is not a required implementation
   }
}
