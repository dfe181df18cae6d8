/*
 * Adapts the save dialog's version column to Save As Copy. Here the icon collapses to two
 * outcomes, not modifiable or fresh, and the tooltip is chosen from the element's save action
 * state. Both overrides ask getStateForOperationElement for that state. For states that need no
 * rename or new item, they fall back on the save-dialog checks of the parent class.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ResourceBundle;

/**
 * The extension of version columns for the Save As Copy Dialog.
 */
public class NewVersionInCADColumnModelSaveAsCopy extends NewVersionInCADColumnModelSave
{
   /**
    * Fetched once for each column instance, so the service manager must be registered before the
    * column is built.
    */
   private ServiceManager _sm = ServiceManagerHolder.get();
   private ResourceBundle _rb = _sm.getResourceBundle();
   private static final String MSG_NEW_ITEM_REQUIRED = 
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModelSaveAsCopy.tooltipNewItemRequired";
   private static final String MSG_DOC_NEW_MODEL_NAME_REQUIRED = 
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModelSaveAsCopy.tooltipDocNewModelNameRequired";
   
   /**
    * Rename-required states block the element without running the parent checks. Afterwards, any
    * result that is not the very same not-modifiable string object is replaced by the fresh icon
    * path; this includes null and the yield icon. The test compares references, not text.
    */
   protected String getIconPathFromStampComparisonForCurOperation(OperationElement elem)
   {
      String result = null;
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      SaveActionState state = getStateForOperationElement(elem);
      if (state != null && state.isAnyRenameRequiredState())
      {
         result = _notModifiableIconPath;
      }
      else
      {
         result = super.getIconPathFromStampComparisonForCurOperation(elem);
      }      
      if (result != _notModifiableIconPath)
      {
         result = rb.getString("com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconFresh");
      }
      return result;
   }
   
   protected String getToolTipTextByElementForCurrentOperation(OperationElement elem)
   {
      String tooltipText = null;
      SaveActionState state = getStateForOperationElement(elem);      
      // The switch reads the state's int form, so the element must resolve to a non-null state,
      // which getStateForOperationElement gives only for check-in elements.
      switch (state.getInt())
      {      
      case SaveActionState.SAVEASCOPY_RENAME_REQUIRED_INT:
         tooltipText = _rb.getString(MSG_NEW_ITEM_REQUIRED);
         try
         {
            // An item not yet in PDM needs a new model name rather than a new item; if the lookup
            // fails, the new-item text stays and the error is logged.
            if (!_sm.getPDMOperationHandler().isItemInPDM(elem))            
            {
               tooltipText = _rb.getString(MSG_DOC_NEW_MODEL_NAME_REQUIRED);
            }
         }
         catch (CADPDMException exc)
         {
            LogHolder.log(Log.ERROR, exc);
         }         
         break;               
      case SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED_INT:
      case SaveActionState.SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED_INT:
         tooltipText = _rb.getString(MSG_NEW_ITEM_REQUIRED);
         break;
      default:
         // Calls the save dialog's icon method, not this class's override, and compares its
         // reference with the not-modifiable path: a blocked element gets the save dialog's
         // reason, and any other element gets the fresh tooltip.
         if (super.getIconPathFromStampComparisonForCurOperation(elem) == _notModifiableIconPath)
         {
            tooltipText = super.getToolTipTextByElementForCurrentOperation(elem);
         }
         else
         {
            tooltipText = _freshToolTip;
         }
         break;
      }
      return tooltipText;
   }

}
