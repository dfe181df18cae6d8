/*
 * Editable string column for an element's item revision description. Reading loads the description
 * through the item helper, then shows the localized copy from the element's SOA info. Writing
 * stores the trimmed text into that info.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;

public class ItemRevDescColumnModel extends SOAItemValueColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemRevDescColumnModel.lblTitle";

   public ItemRevDescColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            String.class, true);
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object result = null;
      if (!shouldValueBeEmpty(elem))
      {
         try {
            // The helper's return value is ignored, and the localized revision description is read
            // from the info after this call. A CADPDMException leaves the cell null.
            SOAItemHelper.getItemRevDescription(elem);
            result = ((SOAInfo)elem.getPDMInfo()).getLocalizedItemRevisionDsc();

         } catch(CADPDMException e) { }
      }
      return result;
   }

   /**
    * Always reports success. A null value is stored as null without trimming.
    */
   protected boolean setItemValueByElement(Object aValue, OperationElement elem)
   {
      String val = (String)aValue;
      if(val != null) {
         val = val.trim();
      }
      // Assume that the item rev description is valid
      ((SOAInfo)elem.getPDMInfo()).setItemRevisionDsc(val, null, false);
      return true;
   }
}
