/*
 * Reserves a CheckOutElement when the PDM handler allows it, marks the element as an operand, and,
 * if it belongs to an operation collection, clears its mandatory event through the synchronization
 * handler. The counter action only clears the reserved flag. Elements that are not
 * CheckOutElements are ignored by both paths.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

public class CheckOutFilterAction
   extends AbstractOperationElementFilterAction
{
   @Override
   public void action(OperationElement parent,
      CADRelation cadRelation,
      OperationElement elem) throws CADPDMException
   {
      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdm = sm.getPDMOperationHandler();

      if (elem instanceof CheckOutElement) {
         // If canReserve returns false, the element is left completely untouched.
         if (pdm.canReserve(elem)){
            ((CheckOutElement) elem).setReserved(true);

            // Mark the element as an operand.
            elem.setOperand(true);

            // Remove mandatory event for element being checked out
            OperationCollection c = elem.getOperationCollection();
            // setMandatory with null is called only for elements that belong to an operation
            // collection.
            if (c != null) {
               sm.getSynchronizationHandler().setMandatory(elem, null);
            }

         }
      }


   }


   @Override
   public void counterAction(OperationElement parent,
      CADRelation cadRelation,
      OperationElement elem)
   {
      // The relation is dropped here; the two-argument overload does the work, so it can also be
      // called where no relation is at hand.
      counterAction(parent, elem);
   }


   /**
    * Takes no relation argument; the overriding counterAction above delegates here.
    */
   public void counterAction( OperationElement parent, 
      OperationElement elem)
   {
      if (elem instanceof CheckOutElement) {
         ((CheckOutElement) elem).setReserved(false);
      }

   }

}
