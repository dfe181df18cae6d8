/*
 * Marks elements for an update operation. A checkout element goes through two independent checks,
 * and either one can mark it as an operand and select it. The first applies when its stamp is not
 * FETCHED and PDM can export it. The second applies when the CAD side cannot display it, and
 * display is also switched on for native CAD types outside MANAGER operations. Any other element
 * is always marked as an operand.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;

/**
 * This class defines the filter action that marks elements for update.
**/

public class UpdateFilterAction
extends AbstractOperationElementFilterAction
{

   public UpdateFilterAction()
   {
   }


   public void action(OperationElement parent,
                      CADRelation rel,
                      OperationElement elem)
   throws CADPDMException
   {
         ServiceManager sm = ServiceManagerHolder.get();
         CADOperationHandler cad = sm.getCADOperationHandler();
         PDMOperationHandler pdm = sm.getPDMOperationHandler();


         if (elem instanceof CheckOutElement)
         {
                // Both conditions must hold; an element already fetched, or one PDM cannot export,
                // is left unchanged here.
                if(elem.getPDMInfo().getStampInfo().isFetched(elem) != StampComparison.FETCHED  && pdm.canExport(elem))
                {
                    elem.setOperand(true);
                    // select elements whose PDM state has not been fetched
                    ((CheckOutElement)elem).setSelect(true);
                }

                // Runs whether or not the stamp check above marked the element.
                if (!cad.canDisplay(elem))
                {
                   // In MANAGER operations, or for non-native CAD types, the element is still made
                   // an operand and selected, but display is left as it was.
                   if(ServiceManagerHolder.get().getOperationType() !=  OperationType.MANAGER && elem.getCADIdentifier().getCADType().isNativeCAD()){
                      ((CheckOutElement)elem).setDisplay(true);
                   }
                   ((CheckOutElement)elem).setOperand(true);
                   ((CheckOutElement)elem).setSelect(true);
                }
          }
          else
          {
              // Elements that are not checkout elements have no select or display state and are
              // always made operands.
              elem.setOperand(true);
          }
      }
}
