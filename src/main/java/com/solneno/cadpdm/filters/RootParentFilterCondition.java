/*
 * Tests whether a relation's parent is one of the roots of its own operation collection, giving
 * TRUE or FALSE, or UNKNOWN when there is no parent or no collection. A static helper reports
 * whether a filter option map holds the root-parent marker key.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FilterOptionMap;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

/**
 * This class defines the condition for the root parent filter check.
**/

public class RootParentFilterCondition
extends AbstractOperationElementFilterCondition
{
   /**
    * A marker key that is looked up in a FilterOptionMap; only this exact instance matches.
    */
   public static final Object
   ROOT_PARENT_CONDITION =
   new Object();


   public RootParentFilterCondition()
   {
   }


   public ThreeState evaluate(OperationElement parent,
                              CADRelation rel,
                              OperationElement elem)
   {
      // evaluate
      ThreeState result = ThreeState.UNKNOWN;
      // Elements evaluated without a parent, as applyFilter's final pass does for unreferenced
      // elements, give UNKNOWN.
      if (parent != null) {
         OperationCollection c = parent.getOperationCollection();
         if (c != null) {
            if (c.containsRoot(parent.getCADIdentifier())) {
               result = ThreeState.TRUE;
            }
            else {
               result = ThreeState.FALSE;
            }
         }
      }
      // return result
      LogHolder.log(4,
                    "RootParentFilterCondition: ",
                    result);
      return result;
   }


   public static boolean isRootParentConditionPresent(FilterOptionMap f)
   {
      boolean result = false;
      if (f != null) {
         // Presence depends only on a non-null option stored under the marker, not on its value.
         result = (f.getFilterOption(ROOT_PARENT_CONDITION) != null);
      }
      return result;
   }
}
