/*
 * Read-only string column that shows the context part of an element's existing item, cut out of
 * the item's object string. When there is no existing item, the cell is null rather than empty.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

public class IdContextColumnModel extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.IdContextColumnModel.lblTitle";

   public IdContextColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object initialValue = null;
      Object value = null;

      try {
         // Each exception in this block lands in the catch below.
         Item item = SOAItemHelper.getExistingItem(elem);
         if ( item != null)
         {
            initialValue = item.get_object_string();

            String str = new String();
            str = initialValue.toString();
            // the context is the text between '@' and '-'
            if ( ( str.indexOf('@') != -1) && (str.indexOf('-', str.indexOf('@')) != -1) )
            {
               // The '-' is searched only from the '@' onward. For "000123@CTX-A", '@' is at 6 and
               // the next '-' is at 10, so substring(7, 10) gives "CTX". For "AB-1@CTX" no '-'
               // follows the '@', so the next branch yields "CTX".
               value = str.substring(str.indexOf('@') + 1, str.indexOf('-', str.indexOf('@')));
            }
            else if ( ( str.indexOf('@') != -1) )
            {
              value = str.substring(str.indexOf('@') + 1);
            }
            else
            {
              // With no '@' at all, the cell shows an empty string rather than null.
              value = "";
            }
         }
      }
      catch(Exception e)
      {
         // value is assigned only after parsing succeeds, so any exception leaves it null; the
         // exception is logged at debug level.
         LogHolder.log(Log.DEBUG, e);
      }

      return value;
   }
}
