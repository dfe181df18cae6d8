/*
 * Base filter condition holding an optional name and a drawing-type test for subclasses; evaluate
 * is left to each subclass.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterCondition;
import com.solneno.util.ObjectUtil;

public abstract class AbstractOperationElementFilterCondition
   implements OperationElementFilterCondition
{
   private String _name = null;

   protected boolean isDrawing(OperationElement elem)
   {
      boolean result = false;

      String elementType = elem.getCADIdentifier().getCADType().toString();
      // The CAD type's text is matched exactly against "DRW" and case-insensitively against
      // "slddrw".
      if (elementType.equals("DRW")||elementType.equalsIgnoreCase("slddrw"))
      {
         result = true;
      }
      return result;
   }
   
   @Override
   public String getName()
   {
      return _name == null ? "" : _name;
   }


   @Override
   public void setName(String name)
   {
      // An empty name is stored as null, so getName returns "" rather than null.
      _name = ObjectUtil.isEmpty(name) ? null : name;
   }

}
