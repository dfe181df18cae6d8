package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckOutElement;

/**
 * The column model for changing the reserve  flag for Open.  Clears the
 * operand, select and display flags when an element is not reserved.
 */
public class OpenReserveColumnModel extends ReserveColumnModel
{
   /** Construct a <code>OpenReserveColumnModel</code>. */
   public OpenReserveColumnModel()
   {
      // Restricting the other flags on unreserve keeps a non-reserved element from being opened.
      super(true);
   }

   /**
    * @see ReserveColumnModel#updateOtherFlags
    */
   protected void updateOtherFlags(CheckOutElement elem, boolean reserved)
   {
      super.updateOtherFlags(elem, reserved);
      if (!reserved)
      {
         // Applied after the parent update so these clears are not overwritten.
         elem.setOperand(false);
         elem.setSelect(false);
         elem.setDisplay(false);
      }
   }

}
