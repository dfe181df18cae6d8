/*
 * Checks whether iPro compatibility mode is needed: when it is off, it adds a warning for each
 * element whose existing item revision is an iPro one. The result is false if at least one warning
 * was added.
 */
package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Iterator;

public class IProModeValidator extends AbstractValidator {

   public static final String MSG_IPRO_ITEM_REV = "com.solneno.cadpdm.soa.ipro.SOAIProModeValidator.msgIProItemRev";

   private OperationCollection _collection = null;

   public IProModeValidator(OperationCollection c) {
      _collection = c;
   }

   public boolean validate() {
      boolean result = true;
      try {
         IProConfig cfg =
            (IProConfig)ServiceManagerHolder.get().getConfig();
         // With compatibility on, nothing is checked and the result stays true.
         if (!cfg.getIProCompatibility()) {
            Iterator iter = _collection.getIterator();
            while (iter.hasNext()) {
               OperationElement elem = (OperationElement)iter.next();
               ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
               if (rev != null &&
                   IProHelper.isIPro(rev)) {
                  newWarning(MSG_IPRO_ITEM_REV,
                             new Object[]{rev});
                  // The loop goes on after a hit, so every iPro revision in the collection gets
                  // its own warning.
                  result = false;
               }
            }
         }
      } catch (CADPDMException e) {
         LogHolder.log(Log.WARNING, "Cannot verify iPRO compatibility mode is unnecessary");
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }
}
