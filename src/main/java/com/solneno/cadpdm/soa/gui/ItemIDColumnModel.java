/*
 * Shows and edits an element's item ID. Reading returns the new or existing ID, or the localized
 * auto-assign label when that label is enabled and the element's SOA info asks for an
 * auto-assigned ID. Writing trims the text and hands it to an item ID helper. In SWIM mode, when
 * the helper reports a renamed model, the collection's operation elements are renamed from the
 * helper's identifier map.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;

public class ItemIDColumnModel extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemIDColumnModel.lblTitle";
   private static final String LABEL_AUTO_ASSIGN = "label.assignAutomatically";

   /**
    * Off by default; it is changed only through setUseAutoAssignLabel and is read on each value
    * lookup.
    */
   private boolean  _useAutoAssignLabel = false;

   public ItemIDColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            null, String.class, true);
   }

   /**
    * Only the check-in code makes the column editable; every other code turns editing off.
    */
   public void setOperation(int code)
   {
      super.setOperation(code);
      setEditable(code == OP_CHECK_IN);
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object result = null;
      if (!shouldValueBeEmpty(elem))
      {
         // A CADPDMException from any branch leaves the cell null.
         try {
            // This check comes first, so a clone-not-clonable check-in element shows a real ID
            // even when auto-assign would otherwise apply.
            if(elem instanceof CheckInElement &&
               ((CheckInElement)elem).getSaveAsInfo().getActionState().isCloneNotClonable())
            {
               result = SOAItemHelper.getNewOrExistingItemID(elem);
            }
            else if ((_useAutoAssignLabel) && (((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID()))
               {
                  result = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_AUTO_ASSIGN);
                }
            else {
                result = SOAItemHelper.getNewOrExistingItemID(elem);
            }
         } catch(CADPDMException e) { }
      }
      return result;
   }

   protected void setValueByElement(Object aValue, OperationElement elem)
   {
      // A null value is passed to the helper untrimmed.
      String val = (String)aValue;
      if(val != null) {
         val = val.trim();
      }
      SOAItemIDHelper helper = new SOAItemIDHelper();
      helper.changeItemID(elem, val, null);
      // Renaming happens only under SWIM and only when the helper renamed the model; the helper's
      // flag is reset once the rename is applied.
      if( ServiceManagerHolder.get().isSwim() && helper.getModelRenamed())
      {
         getOperationCollectionModel().renameOperationElements(helper.getCADIdentifierMap());
         helper.resetModelRenamed();
      }
   }

   public void setUseAutoAssignLabel(boolean useAutoAssignLabel) {
      _useAutoAssignLabel = useAutoAssignLabel;
   }

}
