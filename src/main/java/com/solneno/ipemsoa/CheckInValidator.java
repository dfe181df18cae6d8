/*
 * Runs a fixed sequence of checks over one CheckInCollection and answers whether its check-in may
 * go ahead. validate() calls the private checks in order, and the first one that returns false
 * stops every later check. All checks read the collection handed to the constructor and fetch
 * their services from ServiceManagerHolder.get(). Many of them post a progress key to the
 * OperationMonitor. Many also ask the user through the AlertHandler, and an OK, Yes or No answer
 * decides their result. validateConsistentIdentities also rewrites relation children inside the
 * collection, so every check after it sees the renamed identifiers.
 */
package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADVersionConflictValidator;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInOperandValidator;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMVersionConflictValidator;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.pe.PEModelCheckValidator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.AbstractCheckInValidator;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.cadpdm.soa.ipro.IProConversionNeededValidator;
import com.solneno.cadpdm.soa.ipro.IProConversionValidator;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class validates model items before they are checked in to PDM.
 * <p>
 * The following validations are performed:
 * <UL>
 * <LI> All model items selected for check-in must be operands.
 * <LI> Access restriction on dependencies
 * <LI> Any active validators
 * <LI> Consistent identities
 * <LI> Missing dependencies
 * <LI> Version conflicts with CAD and PDM
 * <LI> IPro conversion
 * <LI> Drawing dependencies and drawing/model item IDs
 * <LI> Check that same ID isn't used for parts and assemblies
 * </UL>
 * 
 */

public class CheckInValidator extends AbstractCheckInValidator
{
    /**
     * Resource keys for messages and labels. Most are passed as keys to the AlertHandler or
     * OperationMonitor. A few are resolved here with ResourceBundle.getString, which can throw
     * MissingResourceException.
     */
    private static final String MSG_ACCESS_RESTRICTION = "com.solneno.ipemsoa.gui.CheckInDialog.accessRestriction"; //$NON-NLS-1$
    private static final String MSG_ACCESS_RESTRICTION_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.accessRestrictionDetail"; //$NON-NLS-1$
    private static final String MSG_VALIDATE_VERSION_CONFLICTS = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateVersionConflicts"; //$NON-NLS-1$
    private static final String MSG_VALIDATION_ERROR = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidationError";
    private static final String MSG_VALIDATION_WARNING = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidationWarning";
    private static final String MSG_VALIDATE_DEPENDENCIES = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateDependencies"; //$NON-NLS-1$
    private static final String MSG_MISSINGCHILD_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgMissingChildDtl"; //$NON-NLS-1$
    private static final String MSG_MISSINGCHILD_ERROR = "com.solneno.ipemsoa.gui.CheckInDialog.msgMissingChildErr"; //$NON-NLS-1$
    private static final String MSG_MISSINGCHILD_WARNING = "com.solneno.ipemsoa.gui.CheckInDialog.msgMissingChildWrn"; //$NON-NLS-1$

    private static final String MSG_IPRO_CONVERSION_NEEDED = "com.solneno.ipemsoa.gui.CheckInDialog.msgIProConversionNeeded"; //$NON-NLS-1$
    private static final String MSG_IPRO_CONVERSION_NEEDED_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgIProConversionNeededDtl"; //$NON-NLS-1$
    private static final String MSG_IPRO_CONVERSION_FAILED = "com.solneno.ipemsoa.gui.CheckInDialog.msgIProConversionFailed";

    private static final String MSG_VALIDATE_SAFE_TO_CHECKIN = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateSafeToCheckIn"; //$NON-NLS-1$
    private static final String MSG_DRAWING_VALIDATION = "com.solneno.ipemsoa.gui.CheckInDialog.msgDrawingValidation"; //$NON-NLS-1$
    private static final String MSG_DRAWING_VALIDATION_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgDrawingValidationDtl"; //$NON-NLS-1$
    private static final String MSG_VALIDATE_DRAWING_MODEL_ITEM_IDS = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateDrawingModelItemIDs"; //$NON-NLS-1$

    private static final String MSG_VALIDATE_ITEM_ID_FOR_ASM_AND_PRT = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateItemIdForAsmAndPrt"; //$NON-NLS-1$
    private static final String MSG_VALIDATION_SAMEID_PRT_ASM  = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidationSameIDPrtAsm"; //$NON-NLS-1$
    private static final String MSG_VALIDATION_SAMEID_PRT_ASM_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidationSameIDPrtAsmDtl"; //$NON-NLS-1$
    private static final String MSG_STOP_SAMEID_PRT_ASM     = "com.solneno.ipemsoa.gui.CheckInDialog.msgStopSameIDPrtAsm"; //$NON-NLS-1$
    private static final String MSG_STOP_SAMEID_PRT_ASM_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgStopSameIDPrtAsmDtl"; //$NON-NLS-1$
    
    private static final String MSG_VALIDATE_VALIDATOR = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateValidator"; //$NON-NLS-1$
    private static final String MSG_MODELCHECK_FAILED = "com.solneno.ipemsoa.gui.CheckInDialog.msgModelCheckFailed"; //$NON-NLS-1$

    /**
     * Button and column-header keys reused from other dialogs' bundles. The Yes/No order matters:
     * validateAccessRestricted treats answer index 1 as No.
     */
    private static final String LABEL_OK             = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblOK"; //$NON-NLS-1$
    private static final String LABEL_YES            = "com.solneno.cadpdm.soa.SOADependencyCollector.lblYes"; //$NON-NLS-1$
    private static final String LABEL_NO             = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNo"; //$NON-NLS-1$
    private static final String LBL_COLUMN_MODEL    = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"; //$NON-NLS-1$

    /**
     * Set by the constructor and read by every check. The checks walk it, and
     * validateConsistentIdentities mutates its relations in place.
     */
    private CheckInCollection _collection = null;
    

    /**
     * Constructor 
     */
    public CheckInValidator(CheckInCollection coll)
    {
        super();
        // Keeps the reference it is given. Later changes to the collection are seen by validate().
        _collection = coll;
    }

    
    /**
     * Performs a sequence of validations on the check-in selection.
     * @return true if successful in all aspects, or false if facing a hindrance of some
     * sort. The sequence of validations will be interrupted if any validations
     * fails (return false). All details from the validations have been
     * reported to the user through applicable channels, e.g. alerts,
     * recordfiles, or similar.
     */

    public boolean validate()
    {
        // Fetched once for the generic validator and its alert handler. The other checks fetch the
        // service manager themselves.
        ServiceManager sm = ServiceManagerHolder.get();

        // All model objects must be operands
        boolean result = validateCheckInOperands();

        // The access-restriction prompt is only reached when every selected model passed the
        // operand check.
        if (result)
            result = validateAccessRestricted();
        
        if (result)
        {
            // Generic validator supplied by the service manager. A failure with no error or
            // warning details means the validator already told the user, so the run stops
            // silently. A failure with details becomes an OK/Cancel prompt, and OK lets the run
            // continue.
            Validator v = sm.newValidator(_collection);
            if (result && !v.validate())
            {
                if (! v.hasAnyErrorOrWarningDetails())
                {
                    result = false;
                    LogHolder.log(Log.DEBUG,"Save validation failed. Error already reported to user"); //$NON-NLS-1$
                }
                else if (!sm.getAlertHandler().confirmValidatorOKCancel(MSG_VALIDATION_ERROR,MSG_VALIDATION_WARNING,null,null,v))
                {
                    result = false;
                }
                LogHolder.debug("result && !v.validate(): "+result);
            }
        }

        // The PE model check runs only after the generic validator allowed the run. It can only
        // veto when CAD check-in is enabled.
        if (result && !validateValidator())
        {
            result = false;
            LogHolder.debug("result && !validateValidator(): "+result);
        }

        if (result)
        {
            LogHolder.debug("inside if (result): "+result);
            // The else-if chain runs each remaining check only while all earlier ones passed. The
            // identity check comes first so that its renaming of relation children is in place
            // before dependencies, version conflicts and drawing relations are examined.
            if (!validateConsistentIdentities())
                result = false;
            else if (!validateDependencies())
                result = false;
            else if (!validateVersionConflicts())
                result = false;
            else if (!validateIPro())
                result = false;
            else if (!validateBOM())
                result = false;
            else if (!validateDrawingDependencies(_collection))
                result = false;
            else if (!validateDrawingModelItemIDs())
                result = false;
            else if (!validateItemIdForAsmAndPrt())
                result = false;
        }

        // False means some step failed or the user cancelled. Each step has already shown its own
        // message.
        return result;
    }

    /**
     * Warns about access restrictions only when a BOM parent among the operands has no existing
     * item revision but does have an old revision. In that case the operation handler checks the
     * dependencies. The user may go on (any answer but No) or stop. Errors are logged only and
     * leave the result true.
     */
    private boolean validateAccessRestricted()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soh = (SOAOperationHandler)sm.getPDMOperationHandler();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
        
        // Only operands of the collection are considered here, not every element it holds.
        Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
        ArrayList<String> blockSave = new ArrayList<String>();
        ArrayList<OperationElement> revisedParentList = new ArrayList<OperationElement>();

        try
        {
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();

                // Collects BOM parents for which getExistingItemRev finds nothing. These are the
                // candidates for an old-revision lookup.
                if (SOABOMHelper.isBOMParent(elem))
                {
                    ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                    if (rev == null)
                        revisedParentList.add(elem);
                }
            }

            OperationElement[] revisedParents = new OperationElement[revisedParentList.size()];
            revisedParents = revisedParentList.toArray(revisedParents);
            // The old revisions are read by the same index as revisedParents. Entry i belongs to
            // revisedParents[i], and a null entry means that parent has no old revision.
            ItemRevision[] oldRevs = SOAItemHelper.getOldItemRev(revisedParents);
            for (int i = 0; i<oldRevs.length; i++)
            {
                ItemRevision oldRev = oldRevs[i];
                // Each parent with an old revision adds its CAD name. Only whether blockSave is
                // empty is used later; the names themselves are not shown.
                if (oldRev != null)
                    blockSave.add(revisedParents[i].getCADIdentifier().getCADName());
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.debug(e.getLocalizedMessage());
        }

        ArrayList<String> itemIDList = new ArrayList<String>();
        
        try
        {
            // itemIDList starts empty. Whatever the handler adds to it becomes the rows of the
            // detail table. The dependency check is skipped entirely when no parent qualified.
            if (blockSave.size() > 0 && !soh.validateAccessRestrictionsOnDependencies(itemIDList, _collection))
            {
                String msg = rb.getString(MSG_ACCESS_RESTRICTION);
                String msgDetail = rb.getString(MSG_ACCESS_RESTRICTION_DETAIL);
                DetailMessageData detailMessageData
                    = new DetailMessageData(msgDetail, new String[] {LBL_COLUMN_MODEL});
                Iterator failedModelIter = itemIDList.iterator();
                while (failedModelIter.hasNext())
                {
                    String value = (String) failedModelIter.next();
                    detailMessageData.addRowDataInDetailTable(new String[] { value });
                }
                
                int confirmation = ah.confirm(
                    AlertHandler.WARNING,
                    msg,
                    detailMessageData,
                    new String[] {LABEL_YES, LABEL_NO}
                );
                
                // Buttons are {Yes, No}, so index 1 is No and returns false. For example, 0 (Yes)
                // or any other value, such as a closed dialog, keeps the result true.
                if (confirmation != 1)
                    result = true;
                else
                    result = false;
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.debug(e.getLocalizedMessage());
        }
        catch (MissingResourceException e)
        {
            LogHolder.debug(e.getLocalizedMessage());
        }
        
        return result;
    }
    
    /**
     * Shows the model-check progress key and runs the PE model check. Its failure blocks check-in,
     * with an error alert, only when the collection has CAD check-in enabled. Otherwise the
     * outcome is ignored.
     */
    private boolean validateValidator()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        com.solneno.cadpdm.AlertHandler ah = sm.getAlertHandler();

        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.update(MSG_VALIDATE_VALIDATOR);

        Validator vVal = new PEModelCheckValidator(_collection);
        if (! vVal.validate() && _collection.isCADCheckInEnabled())
        {
            ah.alert(AlertHandler.ERROR, MSG_MODELCHECK_FAILED);
            result = false;
        }
        return result;

    }

    /**
     * Asks the rename helper whether identities are consistent. Relation children are renamed from
     * the helper's identifier map whatever the answer, and the map is read after
     * validateConsistentIdentity has run.
     */
    private boolean validateConsistentIdentities()
    {
        RenameHelper h = ServiceManagerHolder.get().newRenameHelper();
        boolean result =  h.validateConsistentIdentity(_collection);
        renameOperationElements(h.getCADIdentifierMap());
        return result;
    }
    
    /**
     * Walks every element in the collection, not only operands. Each relation whose child is a key
     * in the map gets the mapped identifier. An empty map changes nothing, and relations whose
     * child is not a key are left as they are.
     */
    private void renameOperationElements(Map cadIdentifierMap)
    {
        if (!cadIdentifierMap.isEmpty())
        {
            Iterator iter = _collection.getIterator();
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();
                CADRelation[] rels = elem.getRelations();
                for (int i=0;i<rels.length;i++)
                {
                    CADRelation r = rels[i];
                    CADIdentifier newID = (CADIdentifier)cadIdentifierMap.get(r.getChild());
                    if (newID != null)
                        ((MutableCADIdentifier)r).setCADIdentifier(newID);
                }
            }
        }
    }
    
    /**
     * Looks for missing dependencies unless the ignore-missing approval is "always". A missing
     * child is an error when the approval is NEVER and an OK/Cancel warning for any other value.
     * Any exception is shown to the user and fails the check.
     */
    private boolean validateDependencies()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();

        try
        {
            Approval ignore = sm.getConfig().getCheckInIgnoreMissing();
            if (!ignore.isAlways())
            {
                OperationMonitor om = sm.getOperationMonitor();
                om.update(MSG_VALIDATE_DEPENDENCIES);
                // Filled by identifyMissingDependencies from the superclass. It is listed in the
                // message only when that call reports something missing.
                Set missing = new HashSet();

                if (identifyMissingDependencies(_collection,missing))
                {
                    MessagePrinter mp
                        = new ListPrinter(MSG_MISSINGCHILD_DETAIL,missing,
                                          new String[] {LBL_COLUMN_MODEL});
                    // Example: with approval NEVER and one missing child, an error lists it and
                    // returns false. With any other non-always value, the user's OK returns true.
                    switch (ignore.getInt())
                    {
                        case Approval.NEVER_INT :
                            ah.alert(AlertHandler.ERROR,MSG_MISSINGCHILD_ERROR,mp);
                            result = false;
                            break;
                        default:
                            result = ah.confirmOKCancel(AlertHandler.WARNING,MSG_MISSINGCHILD_WARNING,mp);
                            break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            ah.alert(e, null);
            result = false;
        }        
        return result;
    }

    /**
     * Resolves CAD-side version conflicts first and PDM-side ones only if the CAD side resolved.
     * Any exception from either is alerted and fails the check.
     */
    private boolean validateVersionConflicts()
    {
        boolean result = true;        
        ServiceManager sm = ServiceManagerHolder.get();
        try
        {
            OperationMonitor om = sm.getOperationMonitor();
            om.update(MSG_VALIDATE_VERSION_CONFLICTS);

            // result is still true here, so the CAD validator always runs.
            if (result) {
                CADVersionConflictValidator vCAD = new CADVersionConflictValidator(_collection);
                result = vCAD.resolve();
            }

            if (result) {
                PDMVersionConflictValidator vPDM = new PDMVersionConflictValidator(_collection);
                result = vPDM.resolve();
            }
        }
        catch(Exception e)
        {
            sm.getAlertHandler().alert(e, null);
            result = false;
        }        
        return result;
    }

    
    /**
     * Does nothing unless IPro compatibility is on in the configuration. A needed conversion and a
     * failed conversion each become an OK/Cancel prompt, and Cancel stops check-in.
     */
    private boolean validateIPro()
    {
        LogHolder.debug("Entering CheckInDialog.validateIPro");

        // But first, check if we're supposed to do this at all...
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();

        if (!sm.getConfig().getIProCompatibility())
            return true;

        Validator vWarn = new IProConversionNeededValidator(_collection);
        if (!vWarn.validate())
        {
            // The same keys serve as both the error and the warning text, and as both detail
            // texts, whichever kind of message the validator raises.
            if (!ah.confirmValidatorOKCancel(
                MSG_IPRO_CONVERSION_NEEDED,MSG_IPRO_CONVERSION_NEEDED,
                MSG_IPRO_CONVERSION_NEEDED_DETAIL,MSG_IPRO_CONVERSION_NEEDED_DETAIL,
                vWarn))
            {
                LogHolder.debug("Determined that IPro conversion is needed, but user selected Cancel");
                return false;                
            }
        }

        // Runs after the conversion-needed prompt was accepted or not needed. Its failure gets its
        // own prompt with no detail text.
        Validator vCvt = new IProConversionValidator(_collection);
        if (!vCvt.validate())
        {
            if (!ah.confirmValidatorOKCancel(MSG_IPRO_CONVERSION_FAILED,MSG_IPRO_CONVERSION_FAILED,null,null,vCvt))
            {
                LogHolder.debug("IPro conversion validation attempted, but failed, and user" +
                    "selected cancel button");
                return false;
            }
        }
        LogHolder.debug("IPro checkin must have validated ok, returning true");
        return true;
    }

    /**
     * First check of the run. It reports progress and requires every selected model to be a
     * check-in operand. The CheckInOperandValidator decides the result and reports to the user.
     */
    private boolean validateCheckInOperands()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        om.update(MSG_VALIDATE_SAFE_TO_CHECKIN);
        Validator v = new CheckInOperandValidator(_collection);
        return v.validate();
    }

    private boolean validateBOM()
    {
        boolean result = true;
        LogHolder.debug("*** NOT IMPLEMENTED CheckInDialog.validateBOM ***");

        return result;
    }    


    /**
     * Checks that each drawing operand and each child operand of its relations share an item-ID
     * prefix whose length comes from configuration. A value of 0 or less turns the check off. All
     * mismatching children are gathered into one error dialog with a single OK button.
     */
    private boolean validateDrawingModelItemIDs()
    {
      boolean result = true;
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      AlertHandler ah = sm.getAlertHandler();
      
      Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
        
        SOAConfig icfg = (SOAConfig)sm.getConfig();
        
        // The configured length is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException out of this method.
        String lenStr = icfg.getIManDrawingValidateItemIDLen();
        
        Integer lenStrInt = Integer.valueOf(lenStr);
        
        int matchLen = lenStrInt.intValue();

        DetailMessageData detailMessageData = 
            new DetailMessageData(
                MSG_DRAWING_VALIDATION_DETAIL, 
                new String[] { LBL_COLUMN_MODEL }
            );
    
        if (matchLen > 0)
        {
          while (iter.hasNext())
            {
            OperationElement elem = (OperationElement)iter.next();
          
            // Only drawings are compared. Non-drawing operands are skipped, and progress is
            // updated once per drawing.
            if (PEModelHelper.isDrawing(elem))
            {
            OperationMonitor om = sm.getOperationMonitor();
            om.update(MSG_VALIDATE_DRAWING_MODEL_ITEM_IDS);
            
            // find child relations to drawing and compare ID's to see is part of
            // same family
            
            CADRelation[] cadRels = elem.getRelations();
            
            for (int relIdx = 0; relIdx < cadRels.length; relIdx++)
              {
              // Children not found in the collection, or found but not operands, are not compared.
              OperationElement childElem = _collection.getAny(cadRels[relIdx].getChild());
              
              if (childElem != null && childElem.isOperand())
                {
                try
                  {
                  String itemID = SOAItemHelper.getExistingItemID(elem);
                  String childItemID = SOAItemHelper.getExistingItemID(childElem);
                  
                  int childIDLen = childItemID.length();
                  int itemIDLen = itemID.length();
                  
                  // Shrinks matchLen to at most the shorter of the two IDs so that substring
                  // cannot run past itemID. Example: matchLen 6, drawing "AB12", child "AB12X9"
                  // gives child length 6, not below 6, so the drawing length 4 is used and
                  // "AB12X9" passes because it starts with "AB12". matchLen is never reset, so
                  // later pairs use the reduced length.
                  if (childIDLen < matchLen && childIDLen <= itemIDLen)
                    matchLen = childIDLen;
                  else if (itemIDLen < matchLen)
                    matchLen = itemIDLen;
                  
                  // A child whose ID does not start with the drawing's prefix is listed by its CAD
                  // identifier and fails the check. Checking continues so that all mismatches are
                  // collected.
                  if (!childItemID.startsWith(itemID.substring(0, matchLen)))
                  {
                      detailMessageData.addRowDataInDetailTable(
                              new Object[] { cadRels[relIdx].getChild() }
                      );
                      result = false;
                  }
                  }
                catch(CADPDMException e)
                  {
                  LogHolder.log(Log.DEBUG,e);
                  }
                }
              }
              
            }
          }
        }
        
        if (!result)
        {
        // Unlike the other prompts, the OK label and title here are resolved through the bundle
        // before being passed on.
        String[] buttons = new String[] {rb.getString(LABEL_OK)};
        
        ah.confirm(AlertHandler.ERROR, rb.getString(MSG_DRAWING_VALIDATION), detailMessageData, buttons);
        }
        
        return result;
    }

    /**
     * Flags operands whose item revision holds part and assembly datasets in a way that could
     * confuse them. It also flags asm/prt operands that share a multi-field key ID and revision
     * ID. Depending on configuration, the flagged models are shown as an OK/Cancel warning or as a
     * blocking error.
     */
    private boolean validateItemIdForAsmAndPrt()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        
        OperationMonitor om = sm.getOperationMonitor();
        om.update(MSG_VALIDATE_ITEM_ID_FOR_ASM_AND_PRT);
        
        Collection saveBackAsm = new ArrayList();
        Collection saveBackPrt = new ArrayList();
        Collection ambiguousModels = new ArrayList();
        AlertHandler ah = sm.getAlertHandler();
        Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
        
        // Maps each multi-field key ID to the first operand seen with it. Later operands with that
        // ID are compared against that first one only.
        HashMap mfkIdtoTypeMap = new HashMap();
        String[] prtType = { "ProPrt" }; //$NON-NLS-1$
        String[] asmType = { "ProAsm" }; //$NON-NLS-1$
        String pType = "prt"; //$NON-NLS-1$
        String aType = "asm"; //$NON-NLS-1$
        
        Config cfg = sm.getConfig();
        // Dataset names are split for IPro only when the configuration is an IProConfig with
        // compatibility on and the revision is IPro.
        boolean isIProMode = false;
        
        if (cfg instanceof IProConfig) {
            isIProMode = ((IProConfig)cfg).getIProCompatibility();
        }
        
        while (iter.hasNext())
        {
            // Reset for each element. After the element is processed it decides whether result
            // turns false.
            boolean ambiguous = false;
            OperationElement elem = (OperationElement)iter.next();
            String type = elem.getCADIdentifier().getCADType().getString();
            
            // Only CAD types "asm" and "prt" are checked, compared case-insensitively. All other
            // operands pass untouched.
            if (type.equalsIgnoreCase(aType) || type.equalsIgnoreCase(pType))
            {
                try
                {
                    // Skeleton models are skipped before any lookup, so they never enter the key
                    // map.
                    if(PESubType.isSkeleton(elem))
                    {
                        // Skip processing this operand as it is a skeleton.
                        continue;
                    }
                    MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);

                    Item item = SOAItemHelper.getExistingItem(elem);
                    String revID = SOAItemHelper.getExistingRevID(elem);
                    if(item != null)
                    {
                        ItemRevision revision = SOAItemHelper.getExistingItemRev(item, revID);
                        if(revision != null)
                        {
                            // For an assembly, any ProPrt dataset or any ProAsm dataset marks it
                            // ambiguous. A ProAsm dataset whose name equals the CAD name, ignoring
                            // case, clears the mark and records the model as saved back. Example:
                            // revision with datasets ProPrt "x" and ProAsm "top", model "TOP.asm"
                            // named "top" is not ambiguous.
                            if(type.equalsIgnoreCase(aType))
                            {
                                Dataset[] prtDatasets = SOADatasetHelper.getExistingDatasets(revision, prtType);
                                if(!ObjectUtil.isEmpty(prtDatasets))
                                {
                                    ambiguous = true;
                                }
                                Dataset[] asmDatasets = SOADatasetHelper.getExistingDatasets(revision, asmType);
                                if(!ObjectUtil.isEmpty(asmDatasets))
                                {
                                    ambiguous = true;
                                    for (int dsIdx = 0; dsIdx < asmDatasets.length; dsIdx++)
                                    {    
                                        String dsName = null;
                                        // For IPro revisions the stored dataset name also carries
                                        // the revision ID. Only the model-name part, element 0 of
                                        // the split, is compared.
                                        if(isIProMode && IProHelper.isIPro(revision))
                                        {
                                            String[] splitIProDSName = IProHelper.getModelNameAndRevID(asmDatasets[dsIdx].get_object_name());
                                            dsName = splitIProDSName[0];          
                                        }
                                        else
                                            dsName = asmDatasets[dsIdx].get_object_name();
                                        if(dsName != null && dsName.equalsIgnoreCase(elem.getCADIdentifier().getCADName()))
                                        {
                                            ambiguous = false;
                                            saveBackAsm.add(elem.getCADIdentifier());
                                            break;
                                        }
                                    }
                                }
                                // The identifier is listed once here. It may be listed again by
                                // the key-ID comparison further down.
                                if(ambiguous)
                                {
                                    ambiguousModels.add(elem.getCADIdentifier());
                                }
                            }
                            else
                            {
                                // For a part, only ProAsm datasets mark it ambiguous. A ProPrt
                                // dataset matching its CAD name clears the mark. Unlike the
                                // assembly loop this one does not break, so several matches add
                                // the identifier more than once.
                                Dataset[] asmDatasets = SOADatasetHelper.getExistingDatasets(revision, asmType);
                                if(!ObjectUtil.isEmpty(asmDatasets))
                                {
                                    ambiguous = true;
                                }
                                Dataset[] prtDatasets = SOADatasetHelper.getExistingDatasets(revision, prtType);
                                if(!ObjectUtil.isEmpty(prtDatasets))
                                {
                                    for (int dsIdx = 0; dsIdx < prtDatasets.length; dsIdx++)
                                    {    
                                        String dsName = null;
                                        if(isIProMode && IProHelper.isIPro(revision))
                                        {
                                            String[] splitIProDSName = IProHelper.getModelNameAndRevID(prtDatasets[dsIdx].get_object_name());
                                            dsName = splitIProDSName[0];          
                                        }
                                        else
                                            dsName = prtDatasets[dsIdx].get_object_name();
                                        if(dsName != null && dsName.equalsIgnoreCase(elem.getCADIdentifier().getCADName()))
                                        {
                                            ambiguous = false;
                                            saveBackPrt.add(elem.getCADIdentifier());
                                        }
                                    }
                                }
                                if(ambiguous)
                                {
                                    ambiguousModels.add(elem.getCADIdentifier());        
                                }
                            }

                        }
                    }
                    // An operand with no existing multi-field key ID is not compared with others.
                    if (mfkID != null)
                    {
                        if (!mfkIdtoTypeMap.containsKey(mfkID))
                        {
                            mfkIdtoTypeMap.put(mfkID, elem);
                        }
                        else
                        {
                            OperationElement conflictingElem = (OperationElement)mfkIdtoTypeMap.get(mfkID);
                            boolean isRevise = false;
                            if(!ObjectUtil.isEmpty(item))
                            {
                                isRevise = SOAItemHelper.isRevisingAmbiguousItems(item, elem, conflictingElem);
                            }
                            
                            // When the helper says the items are being revised, the shared ID is
                            // accepted. continue also skips the check at the bottom of the loop
                            // for this element.
                            if(isRevise)
                            {
                                // Shared item IDs are accepted when revising.
                                continue;
                            }
                            
                            // Conflicts count only when both revision IDs are equal, ignoring
                            // case. Asm/prt, asm/asm and prt/asm pairs are flagged unless one side
                            // was saved back by matching dataset names. Two parts are never
                            // flagged here.
                            if(revID.equalsIgnoreCase(SOAItemHelper.getExistingRevID(conflictingElem)))
                            {
                                String conflictingType = conflictingElem.getCADIdentifier().getCADType().getString();
                                if (type.equalsIgnoreCase(aType) && (conflictingType.equalsIgnoreCase(pType)))
                                {
                                    if(!saveBackAsm.contains(elem.getCADIdentifier()) && !saveBackPrt.contains(conflictingElem.getCADIdentifier()))
                                    {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                }
                                else if (type.equalsIgnoreCase(aType) && (conflictingType.equalsIgnoreCase(aType)))
                                {
                                    if(!saveBackAsm.contains(elem.getCADIdentifier()) && !saveBackAsm.contains(conflictingElem.getCADIdentifier()))
                                    {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                }
                                else if (type.equalsIgnoreCase(pType) && (conflictingType.equalsIgnoreCase(aType)))
                                {
                                    if(!saveBackPrt.contains(elem.getCADIdentifier()) && !saveBackAsm.contains(conflictingElem.getCADIdentifier()))
                                    {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                }    
                            }                        
                        }
                    }
                }
                catch (CADPDMException e)
                {
                    ah.alert(e, null);
                }
                catch (NotLoadedException e)
                {
                    // do nothing
                }
            }
            
            if(ambiguous)
            {
                result = false;
            }
            
        }

        if(!result)
        {
            // When configuration allows one item ID for a part and an assembly, the user's
            // OK/Cancel answer becomes the result. Otherwise an error lists the models and the
            // result stays false.
            if(cfg.getCheckinPartAndAssemblySameItemIDAllowed())
            {
                MessagePrinter mp
                    = new ListPrinter(MSG_VALIDATION_SAMEID_PRT_ASM_DETAIL,ambiguousModels,
                                      new String[] {LBL_COLUMN_MODEL});
                result = ah.confirmOKCancel(AlertHandler.WARNING,MSG_VALIDATION_SAMEID_PRT_ASM, mp);
                
            }
            else
            {
                MessagePrinter mp
                = new ListPrinter(MSG_STOP_SAMEID_PRT_ASM_DETAIL,ambiguousModels,
                                  new String[] {LBL_COLUMN_MODEL});
                ah.alert(AlertHandler.ERROR,MSG_STOP_SAMEID_PRT_ASM,mp);
                
            }
            
        }
         
        return result;
    }
}
