package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

/**
 * This class defines the filter condition for relationships that are required.
**/

public class RequiredRelationFilterCondition
extends AbstractOperationElementFilterCondition
{
   public RequiredRelationFilterCondition()
   {
   }
   

   /**
    * UNKNOWN when there is no relation, as for unreferenced elements evaluated with a null
    * relation.
    */
   public ThreeState evaluate(OperationElement parent,
                              CADRelation rel,
                              OperationElement elem)
   {
      // evaluate
      ThreeState result = ThreeState.UNKNOWN;
      if (rel != null) {
         // Relation code 10 counts as required except when the child is a drawing.
         int relCode = rel.getRelationCode(); 
         // a relation with code 10 is not treated as required for drawings
         if (RelationType.isRequired(relCode)
               && (relCode != RelationType.MEMBERSHIP_INT || !isDrawing(elem))
         ) {
            result = ThreeState.TRUE;
         }
         else {
            result = ThreeState.FALSE;
         }
      }
      // return result
      LogHolder.log(4,
                    "RequiredRelationFilterCondition: ",
                    result);
      return result;
   }
}
