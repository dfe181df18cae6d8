/*
 * Gives TRUE only when a relation is suppressed and its relation code allows the child's CAD type.
 * It gives FALSE for any other relation and UNKNOWN when there is no relation. A static helper
 * checks a filter option map for the suppression marker key.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FilterOptionMap;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

/**
 * This class defines the condition for a suppression filter check.
**/

public class SuppressedFilterCondition
extends AbstractOperationElementFilterCondition
{
   /**
    * A marker key that is looked up in a FilterOptionMap; only this exact instance matches.
    */
   public static final Object
   HAS_SUPPRESS_CONDITION =
   new Object();


   public SuppressedFilterCondition()
   {
   }
   

   public ThreeState evaluate(OperationElement parent,
                              CADRelation rel,
                              OperationElement elem)
   {
      ThreeState result = ThreeState.UNKNOWN;
      if (rel != null) {
         // Unsuppressed relations give FALSE, and with a null relation the result stays UNKNOWN.
         result = ThreeState.FALSE;
         if (rel.isSuppressed()) {
            int relCode = rel.getRelationCode();
            // Needs a non-null element whenever the relation is non-null; the CAD type's string
            // form is what RelationType checks.
            String cadType = elem.getCADIdentifier().getCADType().toString();
            result =
               (RelationType.isChildCADTypeAllowedforRelation(relCode, cadType) ?
                ThreeState.TRUE : ThreeState.FALSE);
         }
      }
      LogHolder.log(4,
                    "SuppressedFilterCondition: ",
                    result);
      return result;
   }


   public static boolean isSuppressedConditionPresent(FilterOptionMap f)
   {
      boolean result = false;
      if (f != null) {
         // Presence depends only on a non-null option stored under the marker.
         result = (f.getFilterOption(HAS_SUPPRESS_CONDITION) != null);
      }
      return result;
   }
}
