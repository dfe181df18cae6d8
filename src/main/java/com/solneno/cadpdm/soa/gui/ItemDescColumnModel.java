/*
 * Editable string column for an element's item description. Reading loads the description through
 * the item helper, then shows the localized copy held in the element's SOA info. Writing stores
 * the trimmed text into that info.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;

public class ItemDescColumnModel extends SOAItemValueColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemDescColumnModel.lblTitle";

   public ItemDescColumnModel()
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
            // The helper's return value is ignored, and the localized description is read from the
            // info after this call. A CADPDMException leaves the cell null.
            SOAItemHelper.getItemDescription(elem);
            result = ((SOAInfo)elem.getPDMInfo()).getLocalizedItemDsc();
         } catch(CADPDMException e) { }
      }
      return result;
   }

   /**
    * Always reports success. A null value skips trimming and is stored as null.
    */
   protected boolean setItemValueByElement(Object aValue, OperationElement elem)
   {      
      String val = (String)aValue;
      if(val != null) {
         val = val.trim();
      }
      // Assume that the item description is valid
      ((SOAInfo)elem.getPDMInfo()).setItemDsc(val, null, false);
      return true;
   }
}
