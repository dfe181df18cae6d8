package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;

public class DefaultCheckOutCondition
   extends AbstractOperationElementFilterCondition
{

   /**
    * Despite the class name this asks canExport, not a checkout query; never returns UNKNOWN.
    */
   @Override
   public ThreeState evaluate(OperationElement parent,
      CADRelation rel,
      OperationElement elem) throws CADPDMException
   {
      // Ask the PDM Handler if its ok to export this element.
      // NOTE: This is the export condition not the check in condition.
      return ServiceManagerHolder.get()
         .getPDMOperationHandler()
         .canExport(elem)
         ? ThreeState.TRUE : ThreeState.FALSE;
   }
}
