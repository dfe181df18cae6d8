package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;

/**
 * This condition checks if an element is checked out by the current user.
 */
public class CheckedOutByUserFilterCondition extends AbstractOperationElementFilterCondition
{
   @Override
   public ThreeState evaluate(OperationElement parent,
      CADRelation rel,
      OperationElement elem) throws CADPDMException
   {
      // Never UNKNOWN: anything not reserved by the current user gives FALSE.
      ThreeState result = ThreeState.FALSE;
      // 1. Is it checked out by current user?
      boolean isCheckedOut = ServiceManagerHolder.get()
         .getPDMOperationHandler()
         .isReservedByUser(elem);

      if (isCheckedOut) {
         result = ThreeState.TRUE;
      }

      return result;
   }
}
