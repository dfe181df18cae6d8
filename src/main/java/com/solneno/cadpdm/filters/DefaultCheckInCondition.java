package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;

public class DefaultCheckInCondition
   extends AbstractOperationElementFilterCondition
{

   /**
    * Maps the handler's yes or no to TRUE or FALSE; UNKNOWN is never returned.
    */
   @Override
   public ThreeState evaluate(OperationElement parent,
      CADRelation rel,
      OperationElement elem) throws CADPDMException
   {
      // Ask the PDM Handler if its ok to check in this element.
      // NOTE: This is the check in condition not the export condition.
      return ServiceManagerHolder.get()
         .getPDMOperationHandler()
         .canCheckIn(elem)
         ? ThreeState.TRUE : ThreeState.FALSE;
   }
}
