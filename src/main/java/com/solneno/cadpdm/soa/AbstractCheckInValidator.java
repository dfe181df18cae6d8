/*
 * Runs checks before check-in. identifyMissingDependencies walks each operand's relations and
 * collects child identifiers that cannot be checked in with the operation. validateAndAlert runs a
 * Validator and asks the user to confirm when it fails. validateDrawingDependencies resolves
 * drawing dependencies and, depending on the configured Approval, continues, prompts the user, or
 * reports skipped drawings and cancels. All three methods get configuration, alerts and progress
 * display from the ServiceManager returned by ServiceManagerHolder.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

abstract public class AbstractCheckInValidator {

    private static final String LBL_COLUMN_MODEL =
    "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    private static final String MSG_VALIDATE_DRAWING_DEPENDENCIES =
    "com.solneno.cadpdm.gui.CheckInDialog.msgValidateDrawingDependencies";
    private static final String MSG_CHECKIN_SKIPPED_DETAIL =
    "com.solneno.cadpdm.gui.CheckInDialog.msgCheckInSkippedDtl";
    private static final String MSG_CHECKIN_SKIPPED =
    "com.solneno.cadpdm.gui.CheckInDialog.msgCheckInSkipped";
    private static final String MSG_CHECKIN_SKIPPED_DISPLAY =
    "com.solneno.cadpdm.gui.CheckInDialog.msgCheckInSkippedDisp";
    

    /**
     * Adds to the caller-supplied missing collection and returns true if at least one identifier
     * was added by this call. It never removes entries, so the caller decides whether duplicates
     * are kept.
     */
    public boolean identifyMissingDependencies(OperationCollection c, Collection missing) throws CADPDMException {
        
        boolean result = false;

        for (Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            iter.hasNext();
        ) {
            CADRelation[] relations = ((OperationElement) iter.next()).getRelations();
            for ( int i = 0, n = relations.length; i < n; i++ ) {
                CADIdentifier id = relations[i].getChild();
                // A null result means the related child is not in the operation collection at all,
                // so its identifier is reported as missing.
                OperationElement child = c.getAny(id);
                if ( child == null ) {
                    missing.add(id);
                    result = true;
                }
                //-- a non-operand model not in TC is missing, unless DIC checkout
                //-- is enabled and the model comes from JT
                else if ( isNonOperandModelNotInTC(child) ) {
                    // The configuration is fetched again for each qualifying child rather than
                    // once per call.
                    SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
                    // Worked cases: with DIC checkout disabled, the child is always missing. With
                    // it enabled, the child is missing only when it did not come from JT.
                    if ( (!icfg.getCheckoutEnableDIC()) ||
                         (!child.isModelFromJT()) ) {
                        // The identifier is taken from the element through an overridable hook, so
                        // subclasses can report a different identifier than the relation's child.
                        id = getModelCADIdentifier(child);
                        missing.add(id);
                        result = true;
                    }
                }
            }
        }
       
        return result;
    }
    
    protected CADIdentifier getModelCADIdentifier(OperationElement opElem) {
        return opElem.getCADIdentifier();
    }
    
    /**
     * Check if a child model is out of TC, if so then it is need for the missing list
     * @param child
     * @return true if the child is a non-operand without an existing dataset
     */
    protected boolean isNonOperandModelNotInTC(OperationElement child) throws CADPDMException {
        // Operands always give false. A non-operand gives true only when no existing dataset is
        // found for it.
        boolean result = false;

        //-- only test non-operands
        if ( !child.isOperand() ) {
            //-- if the dataset does not exist then the model is not in TC and needs to be added
            result = (SOADatasetHelper.getExistingDataset(child) == null);
        }
        
        return result;
    }
    
    protected boolean validateAndAlert(Validator v,
                                       String errorKey,
                                       String warningKey,
                                       String errorDetailKey,
                                       String warningDetailKey
    ) {

        // The method returns the validator's result whatever the user answers in the confirmation
        // dialog, because the dialog's return value is not used.
        boolean result = v.validate();
        if ( !result ) {
            ServiceManagerHolder.get().getAlertHandler().confirmValidatorOKCancel(
                                                             errorKey,
                                                             warningKey,
                                                             errorDetailKey,
                                                             warningDetailKey,
                                                             v
            );
        }
        
        return result;
    }
    
    protected boolean validateDrawingDependencies(OperationCollection collection) {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        try {
            OperationMonitor om = sm.getOperationMonitor();
            om.update(MSG_VALIDATE_DRAWING_DEPENDENCIES);

            //-- Resolve the drawing dependencies: assign an operation for each model
            Collection notSelected = new HashSet();
            Collection notSelectedRevisedDrwDependencies = new HashSet();
            // The helper fills both sets. The branch below runs only when it returns true.
            if (SOARelationHelper.resolveDrawingDependencies(collection, notSelected, notSelectedRevisedDrwDependencies)) {
                Approval required = sm.getConfig().getCheckInDrawingDependencies();
                // Worked cases: with a prompt setting and no revised dependencies, the user sees
                // the skipped list and may cancel. With an always setting, or with any revised
                // dependency left unselected, control goes to the else branch and the operation is
                // cancelled.
                if ( (!required.isAlways() || required.isNever())
                     && ObjectUtil.isEmpty(notSelectedRevisedDrwDependencies) ) {
                    if ( required.isPrompt() ) {
                        MessagePrinter mp = new ListPrinter(
                            MSG_CHECKIN_SKIPPED_DETAIL, notSelected, new String[] {LBL_COLUMN_MODEL} );
                        if (!ah.confirmOKCancel(AlertHandler.WARNING, MSG_CHECKIN_SKIPPED_DISPLAY, mp)) 
                            throw new UserCancelException();
                    }
                } else {
                    // Under an always setting every unselected drawing is listed. Otherwise only
                    // the revised ones are listed, since those caused the cancellation.
                    Collection notSelectedDrwDependencies = (required.isAlways()) 
                        ?notSelected :notSelectedRevisedDrwDependencies;
                    MessagePrinter mp = new ListPrinter(
                         MSG_CHECKIN_SKIPPED_DETAIL, notSelectedDrwDependencies, new String[] {LBL_COLUMN_MODEL} );

                    ah.alert(AlertHandler.INFO, MSG_CHECKIN_SKIPPED, mp);
                    // Thrown on purpose so that the catch below turns the cancellation into a
                    // false result without showing an error alert.
                    throw new UserCancelException();
                }
            }
        } catch (UserCancelException e) {
            result = false;
        } catch (Exception e) {
            // Any other failure is shown to the user and also yields false.
            ah.alert(e, null);
            result = false;
        }
        return result;
    }
}
