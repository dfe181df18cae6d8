/*
 * Supplies the Check In Save dialog's version column with a tooltip and an icon for each element.
 * It runs a near-identical series of PDM and CAD checks in two parallel methods, so that the text
 * and the icon describe the same failure. Both methods fetch the service manager, resource bundle
 * and handlers on each call, let later checks overwrite earlier results, and return null when
 * every check passes. The tooltip texts and icon paths are fields this class does not declare, so
 * they come from the parent column model. Separate overrides give the save action state of
 * check-in elements, a library-feature message for models not in session, and a message for models
 * of non-native CAD types.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * The extension of version columns for the Check In Save Dialog,
 * which provides additional tooltip messages.
 */
public class NewVersionInCADColumnModelSave extends NewVersionInCADColumnModel
{
   /**
    * Resource bundle keys for this dialog's tooltip texts; all but the last reuse the parent
    * column model's key prefix.
    */
   private static final String MSG_DR_CONDITION =
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgdrcondition";
   private static final String MSG_YIELD =
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgyield";
   private static final String MSG_INVALID_SAVE_ACTION =
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidSaveAction";
   private static final String MSG_INVALID_MASTER =
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidMaster";
   private static final String MSG_INVALID_LENGTH_UNITS =
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidLengthUnits";
   private static final String TOOLTIP_SW_LIBRARY_FEATURE_MODEL_IN_SAVE_DIALOG = 
      "com.solneno.cadpdm.gui.NewVersionInCADColumnModelSave.tooltipSWLibraryFeatureModelInSaveDialog";
   
   /**
    * Later checks overwrite earlier ones, so precedence runs from the bottom up: a non-unique
    * multi-field key beats a DR condition, which beats an invalid save action, which beats the
    * master, ownership and length-unit messages. The workspace and required-property checks only
    * fill an empty result. For example, an element with length units code 0 that is also outside
    * the checkout workspace gets the length-units text, because result is already set when the
    * workspace check runs.
    */
   protected String getToolTipTextByElementForCurrentOperation(OperationElement elem)
   {
      String result = null;
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
      CADOperationHandler cad = sm.getCADOperationHandler();

      try
      {
         //Check if invalid length units are set
         if(elem.getCADUnits() != null && elem.getCADUnits().getCode() == 0 && !cad.isDrawing(elem))
         {
            result = rb.getString(MSG_INVALID_LENGTH_UNITS);
         }
         // Overwrites the length-units message, so an element that cannot be checked in shows the
         // not-modifiable text instead.
         if(!pdm.canCheckInDisOwned(elem))
         {
            result = _notModifiableToolTip;
         }
         // A false answer here wins over both checks above.
         if(!elem.getPDMInfo().isConfAssociatedToDifferentDocInTC())
         {
            result = rb.getString(MSG_INVALID_MASTER);
         }
         // Guarded by result == null, so this check and the required-property check below never
         // hide a message that was already chosen.
         if(result == null && !pdm.isInCheckOutExportWorkspace(elem))
         {
            result = _notInCheckoutWorkspaceToolTip;
         }
         // A fresh empty list is passed on each call; its contents are not read here afterwards.
         if(result == null && pdm.isRequiredPropEmpty(elem, new ArrayList()))
         {
            result = _requiredEmpty;
         }
         // Unguarded, so an invalid save action state replaces any message chosen above.
         if (!pdm.isValidSaveActionState(elem))
         {
            result = sm.getResourceBundle().getString(MSG_INVALID_SAVE_ACTION);
         }
         // drCondition holds one value, so at most one of the two DR messages below applies, and
         // either one replaces everything set so far.
         PDMOperationHandler.DRCheck drCondition =
            pdm.hasParentMissingDRChildren(elem, new ArrayList());
         //Precedence of messages
         if(drCondition == PDMOperationHandler.DRCheck.DRConditionCloned)
         {
            result = rb.getString(MSG_YIELD);
         }
         if(drCondition == PDMOperationHandler.DRCheck.DRConditionTXR)
         {
            result = rb.getString(MSG_DR_CONDITION);
         }
         PDMOperationHandler.ItemValidationStatus multiFieldKeyValidationStatus =
       	    pdm.validateIsMultiFieldKeyIDUnique(elem);
         // Any status other than UNIQUEITEM overrides every earlier message; INVALIDITEM gets its
         // own fixed text.
         if (multiFieldKeyValidationStatus != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM)
         {
        	 if (multiFieldKeyValidationStatus == PDMOperationHandler.ItemValidationStatus.INVALIDITEM)
			{
        		 result = _notUniqueInvalidMFKTooltip;
			}
			else
			{
				// The item's PDM display string is filled into the not-unique template through
				// StringUtil.replace.
				String itemName = elem.toPDMDisplayString(false);
	            result = StringUtil.replace(_notUniqueMFKTooltip,
	                                        new String[] { itemName });
			}
         }            
      }
      catch(CADPDMException e)
      {
         // A failing check stops the series early; whatever message was chosen before the failure,
         // or null, is still returned, and the error is only logged at debug level.
         LogHolder.debug(e.getLocalizedMessage());
      }
      return result;
   }
   
   
   /**
    * Mirrors the tooltip checks but maps nearly every failure to the not-modifiable icon, so
    * precedence only matters for the yield icon. A cloned DR condition replaces an earlier
    * not-modifiable path, while a non-unique multi-field key checked afterwards turns it back.
    * Null means no check failed.
    */
   protected String getIconPathFromStampComparisonForCurOperation(OperationElement elem)
   {
      String result = null;
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
      CADOperationHandler cad = sm.getCADOperationHandler();

      try
      {
         //Check if invalid length units are set
         if(elem.getCADUnits() != null && elem.getCADUnits().getCode() == 0 && !cad.isDrawing(elem))
         {
            // Unlike the tooltip, invalid length units give the same icon as any other blocking
            // condition.
            result = _notModifiableIconPath;
         }

         if(!elem.getPDMInfo().isConfAssociatedToDifferentDocInTC())
         {
            result = _notModifiableIconPath;
         }
         // Short-circuit order: the required-property and workspace checks run only when the
         // element can be checked in, and any true operand yields the not-modifiable icon.
         if(!pdm.canCheckInDisOwned(elem) ||
            pdm.isRequiredPropEmpty(elem, new ArrayList()) ||
            !pdm.isInCheckOutExportWorkspace(elem))
         {
            result = _notModifiableIconPath;
         }
         if(!pdm.isValidSaveActionState(elem))
         {
            result = _notModifiableIconPath;
         }
         PDMOperationHandler.DRCheck drCondition =
            pdm.hasParentMissingDRChildren(elem, new ArrayList());

         // The only path to the yield icon; it replaces any not-modifiable path set above.
         if(drCondition == PDMOperationHandler.DRCheck.DRConditionCloned)
         {
            result = _yieldIconPath;
         }
         if(drCondition == PDMOperationHandler.DRCheck.DRConditionTXR)
         {
            result = _notModifiableIconPath;
         }
         PDMOperationHandler.ItemValidationStatus itemValidationStatus =
       	    pdm.validateIsMultiFieldKeyIDUnique(elem);
         if(itemValidationStatus != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM  )
         {
        	result = _notModifiableIconPath;
         }
      }
      catch(CADPDMException e)
      {
         // As in the tooltip method, the path chosen before the failure, or null, is returned
         // after a debug log.
         LogHolder.debug(e.getLocalizedMessage());
      }
      return result;
   }
   
   /**
    * Only check-in elements carry save-as info; any other element yields null, which callers must
    * handle.
    */
   protected SaveActionState getStateForOperationElement(OperationElement elem)
   {
      SaveActionState state = null;
      if (elem instanceof CheckInElement)
      {
         state = ((CheckInElement)elem).getSaveAsInfo().getActionState();
      }
      return state;
   }

   /**
    * Library feature parts get a message specific to the save dialog; every other model falls back
    * to the parent's text.
    */
   protected String getNotInSessionTooltip(CADIdentifier id)
   {
      String tooltipText = null;
      ServiceManager sm = ServiceManagerHolder.get();
      CADOperationHandler cad = sm.getCADOperationHandler();
      ResourceBundle rb = sm.getResourceBundle();
      if (cad.isLibraryFeaturePart(id))
      {
         tooltipText = 
            rb.getString(TOOLTIP_SW_LIBRARY_FEATURE_MODEL_IN_SAVE_DIALOG);
      }                  
      else
      {
         tooltipText = super.getNotInSessionTooltip(id);
      }      
      return tooltipText;
   }
   
   /**
    * Returns null for native CAD types, so only foreign models get this tooltip.
    */
   protected String getForeignModelTooltip(CADIdentifier cadID)
   {
      String result = null;
      if (!cadID.getCADType().isNativeCAD())
      {
         result = _foreignModelToolTip;
      }
      return result;
   }   
}
