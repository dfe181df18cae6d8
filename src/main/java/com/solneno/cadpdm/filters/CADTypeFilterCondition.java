/*
 * Returns TRUE when the element's CAD type is in a configurable list of allowed types, and FALSE
 * otherwise, never UNKNOWN. The addType overloads fill the list, clearTypes empties it, and
 * toArray copies it out.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;

public class CADTypeFilterCondition
   extends AbstractOperationElementFilterCondition
{

   /**
    * Untyped list that keeps duplicates; while it is empty, every element evaluates to FALSE.
    */
   private Collection _allowedTypes = new ArrayList(4);


   @Override
   public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem)
   {
      ThreeState result;

      // Parent and relation are ignored; only the element's own type is looked up with contains.
      result = _allowedTypes.contains(elem.getCADIdentifier().getCADType()) ? ThreeState.TRUE : ThreeState.FALSE;

      LogHolder.log(4, "CADTypeFilterCondition: ", result);

      return result;
   }


   public CADType[] toArray()
   {
      return (CADType[]) _allowedTypes.toArray(new CADType[_allowedTypes.size()]);
   }


   public void clearTypes()
   {
      _allowedTypes.clear();
   }


   public void addType(CADType type)
   {
      _allowedTypes.add(type);
   }


   public void addType(CADType[] types)
   {
      int n = types.length;
      for (int i = 0; i < n; i++) {
         _allowedTypes.add(types[i]);
      }
   }


   public void addType(Collection types)
   {
      _allowedTypes.addAll(types);
   }
}
