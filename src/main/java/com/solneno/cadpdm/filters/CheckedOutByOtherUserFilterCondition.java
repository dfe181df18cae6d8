package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;

/**
 * This condition checks if an element is checked out by another user. In the case where the element is checked out
 * by the current user, this filter will return FALSE.
 */
public class CheckedOutByOtherUserFilterCondition
   extends AbstractOperationElementFilterCondition
{
   /**
    * Own reservations give FALSE, so the second query runs only when the current user holds no
    * reservation.
    */
   @Override
   public ThreeState evaluate(OperationElement parent,
      CADRelation rel,
      OperationElement elem) throws CADPDMException
   {
      ThreeState result = ThreeState.FALSE;
      // 1.  Is it checked out by current user?
      boolean isCheckedOutByUser = ServiceManagerHolder.get()
         .getPDMOperationHandler()
         .isReservedByUser(elem);

      // 2.  If not, is it checked out by any one
      if (!isCheckedOutByUser) {
         boolean isCheckedOutByOtherUser = ServiceManagerHolder.get()
            .getPDMOperationHandler()
            .isReservedByAnyone(elem);
         // Reserved by anyone while not by this user means another user holds it.
         if (isCheckedOutByOtherUser) {
            result = ThreeState.TRUE;
         }
      }

      return result;
   }
}
