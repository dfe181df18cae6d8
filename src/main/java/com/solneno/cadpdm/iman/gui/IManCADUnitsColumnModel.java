/*
 * Narrows the base CAD units column. A cell the base rules make editable stays editable only if
 * the PDM operation handler reports that the element can be checked in.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.CADUnitsColumnModel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * CAD units column that is editable only for elements that can be checked in.
 */
public class IManCADUnitsColumnModel
   extends CADUnitsColumnModel
{

   protected boolean isCellEditableByElement( OperationElement elem )
   {
      boolean result = super.isCellEditableByElement(elem);

      // The handler is asked only when the base allows editing, so this can turn true into false
      // but never false into true.
      if( result == true ) {
         try {
            PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
            if( !pdm.canCheckIn(elem) ){
               result = false;
            }
         }catch( Exception e ) {
            LogHolder.debug("Error determining whether CADUnits can be edited");
            LogHolder.log(Log.DEBUG, e);
         }
      }
      return result;
   }
}
