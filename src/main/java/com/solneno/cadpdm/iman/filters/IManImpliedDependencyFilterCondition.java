/*
 * Defines filter options, matched by object identity, that decide whether implied dependencies and
 * implied roots are allowed. evaluate itself always answers UNKNOWN, so the two static checks
 * carry the decision.
 */
package com.solneno.cadpdm.iman.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FilterOptionMap;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.filters.AbstractOperationElementFilterCondition;
import com.solneno.util.ThreeState;

/**
 * Filter options controlling whether implied dependencies are included.
 */
public class IManImpliedDependencyFilterCondition
   extends AbstractOperationElementFilterCondition
{
   /**
    * Marker objects used only by identity as keys into a FilterOptionMap.
    */
   public static final Object EXCLUDE_IMPLIED_DEPENDENCY =
      new Object();

   public static final Object INCLUDE_IMPLIED_DEPENDENCY =
      new Object();

   public static final Object INCLUDE_IMPLIED_ROOT =
         new Object();

   public ThreeState evaluate( OperationElement parent,
                               CADRelation rel,
                               OperationElement elem )
   {
      return ThreeState.UNKNOWN;
   }

   public static boolean isImpliedAllowed( FilterOptionMap f )
   {
      // A null map allows implied dependencies. Otherwise INCLUDE wins, and without it they are
      // allowed unless EXCLUDE is set. So both options set gives true, and only EXCLUDE set gives
      // false.
      boolean result = true;

      if( f != null ){

         result = f.getFilterOption(INCLUDE_IMPLIED_DEPENDENCY) != null;
         if( !result ){
            result = f.getFilterOption(EXCLUDE_IMPLIED_DEPENDENCY) == null;
         }
      }

      return result;
   }

   public static boolean isImpliedRootAllowed( FilterOptionMap f )
   {
      // Implied roots are off by default, including for a null map, and need INCLUDE_IMPLIED_ROOT
      // to be present.
      boolean result = false;

      if( f != null ){

         result = f.getFilterOption(INCLUDE_IMPLIED_ROOT) != null;
      }

      return result;
   }
}
