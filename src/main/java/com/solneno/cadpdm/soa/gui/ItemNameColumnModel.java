/*
 * Editable string column for an element's item name. Whether a cell is editable is decided per
 * element by the item helper. Reading loads the name and then shows the localized copy from the
 * element's SOA info. Writing stores the trimmed text into that info.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;

public class ItemNameColumnModel extends SOAItemValueColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemNameColumnModel.lblTitle";

   public ItemNameColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            String.class, true);
   }

   /**
    * A CADPDMException from the helper makes the cell read-only instead of propagating.
    */
   protected boolean isCellEditableByElement(OperationElement elem)
   {
      boolean result = false;
      try {
         result = SOAItemHelper.canChangeItemName(elem);
      }
      catch (CADPDMException e) {
         result = false;
      }
      return result;
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object result = null;
      if (!shouldValueBeEmpty(elem))
      {
         try {
            // The helper's return value is ignored, and the localized name is read from the info
            // after this call. A CADPDMException leaves the cell null.
            SOAItemHelper.getName(elem);
            result = ((SOAInfo)elem.getPDMInfo()).getLocalizedItemName();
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
            // Assume that the item name is valid
      ((SOAInfo)elem.getPDMInfo()).setItemName(val, null, false);
      return true;
   }
}
