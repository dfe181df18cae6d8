/*
 * Read-only column that shows, as a ThreeState string, whether an element is in the PDM. The value
 * comes from a dataset lookup, with the element's stored state used as a fallback.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.util.ThreeState;

public class IsInPDMColumnModel
      extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.IsInPDMColumnModel.lblTitle";

   public IsInPDMColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
   }

   protected Object getValueByElement(OperationElement elem)
   {
      String result = null;
      // Elements meant to show nothing keep a null value.
      if (!shouldValueBeEmpty(elem))
      {
         try
         {
            // A found dataset gives the TRUE string; a null result leaves the cell null without
            // consulting the stored state.
            if( SOADatasetHelper.getExistingDataset(elem) != null) {
               result = ThreeState.TRUE.getString();
            }
         }
         catch (Exception e)
         {
            // The stored in-PDM state is used only when the dataset lookup throws. It is shown
            // when it is true or unknown, and a false state leaves the cell null.
            ThreeState inPDM = elem.getPDMInfo().isInPDM();
            if (inPDM.isTrueOrUnknown())
            {
               result = inPDM.getString();
            }
         }
      }
      return result;
   }
}
