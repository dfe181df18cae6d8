/*
 * Evaluates a parent-child pair by testing the parent's CAD type against one list and the child's
 * against another, with an allow-any flag that can bypass each list. Both sides must pass for
 * TRUE. The add overloads fill the lists or set the flags, and clearTypes resets all four.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class checks the CAD type of the parent and the CAD type of the child using two separate collections. This allows
 * for the use of parent and child relationships using different CAD types.
 */

public class CADTypePairFilterCondition
   extends AbstractOperationElementFilterCondition
{
   private Collection _allowedParentTypes = new ArrayList(4);
   private Collection _allowedChildTypes = new ArrayList(4);

   /**
    * When a flag is true, its list is not consulted at all. The flags are set through the boolean
    * addParentType/addChildType overloads.
    */
   private boolean _allowAnyParent = false;
   private boolean _allowAnyChild = false;


   @Override
   public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem)
   {
      ThreeState result = ThreeState.UNKNOWN;

      // If either the parent or the element is null, the result stays UNKNOWN. Example: the parent
      // type is in the list, the child type is not, and allow-any-child is false, so the result is
      // FALSE.
      if (parent != null && elem != null) {
         result = ThreeState.FALSE;
         if ((_allowAnyParent || _allowedParentTypes.contains(parent.getCADIdentifier().getCADType())) && (_allowAnyChild || _allowedChildTypes.contains(elem.getCADIdentifier().getCADType()))) {
            result = ThreeState.TRUE;
         }
      }

      LogHolder.log(4, "CADTypePairFilterCondition: ", result);

      return result;
   }


   public CADType[] toChildArray()
   {
      int n = _allowedChildTypes.size();
      return (CADType[]) _allowedChildTypes.toArray(new CADType[n]);
   }


   public CADType[] toParentArray()
   {
      int n = _allowedParentTypes.size();
      return (CADType[]) _allowedParentTypes.toArray(new CADType[n]);
   }


   /**
    * Also resets both flags, so right after this every non-null pair evaluates to FALSE until
    * types are added again.
    */
   public void clearTypes()
   {
      _allowedChildTypes.clear();
      _allowedParentTypes.clear();
      _allowAnyChild = false;
      _allowAnyParent = false;
   }


   public void addChildType(CADType type)
   {
      _allowedChildTypes.add(type);
   }


   public void addChildType(CADType[] types)
   {
      int n = types.length;
      for (int i = 0; i < n; i++) {
         _allowedChildTypes.add(types[i]);
      }
   }


   public void addChildType(Collection types)
   {
      _allowedChildTypes.addAll(types);
   }


   /**
    * Replaces the flag rather than adding to the list; passing false turns allow-any off again.
    */
   public void addChildType(boolean allowed)
   {
      _allowAnyChild = allowed;
   }


   public void addParentType(CADType type)
   {
      _allowedParentTypes.add(type);
   }


   public void addParentType(CADType[] types)
   {
      int n = types.length;
      for (int i = 0; i < n; i++) {
         _allowedParentTypes.add(types[i]);
      }
   }


   public void addParentType(Collection types)
   {
      _allowedParentTypes.addAll(types);
   }


   public void addParentType(boolean allowed)
   {
      _allowAnyParent = allowed;
   }
}
