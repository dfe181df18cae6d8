/*
 * Read-only string column that shows the item revision reason stored in an element's SOA info.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.LogHolder;

public class ItemRevReasonColumnModel
      extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemRevReasonColumnModel.lblTitle";

   public ItemRevReasonColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            null, String.class, false);
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object result = null;
      // Elements meant to be blank keep a null value.
      if (!shouldValueBeEmpty(elem))
      {
          try {
              // The cast requires the PDM info to be SOAInfo. Any exception, including a failed
              // cast, is logged at debug level and leaves the cell null.
              result = ((SOAInfo)elem.getPDMInfo()).getItemRevisionReason();
          } catch (Exception e) {
              LogHolder.debug("Failed to get item revision reason from ", elem, ": ", e);
          }
      }
      return result;
   }
}
