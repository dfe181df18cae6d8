/*
 * Refreshes CAD models from PDM check-outs and puts the fetched versions in place of those in the
 * CAD session. updateWorker runs first: if any root is an operand, or an operand model is showing
 * in a window, it only raises info alerts. Otherwise processUpdateModels builds a check-out
 * collection and prompts for comments. It then either hands the collection to a background
 * exporter or runs updateModels, which downloads into a temporary directory, and
 * processForUpdateModelInfo, which moves the files into the working directory under fresh version
 * numbers, replaces, re-stamps and reopens the models. canUpdateDirectory and updateDirectory are
 * a second public path, for models already loaded in session. _retrievalErrorCollection carries
 * regeneration failures from the replace step to the warning in processUpdateModels.
 */
package com.solneno.ipemsoa;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationHelper;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEModelActionListener;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEStamp;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.cadpdm.printers.IncompleteDisplayPrinter;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.ipemsoa.pe.PEReplaceManager;
import com.solneno.util.FileUtil;
import com.solneno.util.FilteredIterator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class UpdateModelsWorker {
    //Model Update Exceptions
	Collection _retrievalErrorCollection = null;
    /**
     * Read once from configuration in the constructor. When true, processUpdateModels skips
     * merging fetched items back into the sync collection, skips the stamp update and skips
     * clearing operation flags.
     */
    private boolean _isAutoClose = false;
    //boolean for storing if the models should be moved from the temp directory to the working directory
    private boolean _moveModelsToWorkingDir = true;

    /**
     * Resource-bundle keys. The alert handler, ListPrinter and DetailMessageData resolve them into
     * user text, so renaming one requires the matching bundle entry to change too.
     */
    private static final String UPDATE_MODELS =
        "com.solneno.ipemsoa.UpdateModelsWorker.lblUpdate";

    private static final String MSG_SKIP_REPLACE =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgSkipReplace";
    private static final String MSG_SKIP_REPLACE_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgSkipReplaceDtl";
    private static final String MSG_SKIP_REPLACE_DETAIL_INFO =
             "com.solneno.ipemsoa.UpdateModelsWorker.msgSkipReplaceDtlInfo";
    
    private static final String MSG_CLOSE_WINDOW =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCloseWindow";
    private static final String MSG_CLOSE_WINDOW_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCloseWindowDtl";
    private static final String MSG_CLOSE_WINDOW_DETAIL_INFO = "com.solneno.ipemsoa.UpdateModelsWorker.msgCloseWindowDtlInfo";
    private static final String MSG_CHECKOUT_INCOMPLETE_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutIncompleteDetail";
    private static final String MSG_OPEN_INCOMPLETE =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgOpenIncomplete";
    private static final String MSG_OPEN_INCOMPLETE_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgOpenIncompleteDetail";

    private static final String MSG_UPDATE_FAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateFail";
    private static final String MSG_UPDATE_MODEL_NOTHING =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelNothing";
    
    private static final String MSG_CHECKOUT_SKIPPED =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutSkipped";
    private static final String MSG_CHECKOUT_SKIPPED_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutSkippedDtl";
    private static final String MSG_CHECKOUT_SKIPPED_DISPLAY =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutSkippedDisp";
    private static final String MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutSkippedDispDtl";
    
    private static final String MSG_CHECKOUT_INCOMPLETE = 
        "com.solneno.ipemsoa.UpdateModelsWorker.msgCheckOutIncomplete";    

    private static final String MSG_UPDATE_MODEL_TOO_MANY_DIRECTORIES = 
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelTooManyDirectories";
    private static final String MSG_UPDATE_MODEL_TOO_MANY_DIRECTORIES_DETAILS =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelTooManyDirectoriesDtl";
    private static final String MSG_VALIDATING_MODELS_FOR_UPDATE =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgValidatingModelsForUpdate";
    protected static final String LABEL_UPDATEINSESSION_YES = 
        "com.solneno.ipemsoa.UpdateModelsWorker.lblUpdateInSessionYes";
    protected static final String LABEL_UPDATEINSESSION_NO = 
        "com.solneno.ipemsoa.UpdateModelsWorker.lblUpdateInSessionNo";
    protected static final String LABEL_UPDATEINSESSION_OK = 
        "com.solneno.ipemsoa.UpdateModelsWorker.lblUpdateInSessionOK";
    private static final String MSG_UPDATE_MODEL_IN_SESSION =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelInSession";
    private static final String MSG_UPDATE_MODEL_IN_SESSION_DETAILS =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelInSessionDetails";
    private static final String MSG_UNABLETOUPDATE_MODEL_IN_SESSION =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUnableToUpdateModelInSession";
    private static final String MSG_UNABLETOUPDATE_MODEL_IN_SESSION_DETAILS =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUnableToUpdateModelInSessionDetails";
    private static final String MSG_UPDATE_NONDISPLAYED_MODELS =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateNondisplayedModels";
    private static final String MSG_UPDATE_NONDISPLAYED_MODELS_DETAILS =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateNondisplayedModelsDetails";
    
    private static final String MSG_RETRIEVE_ERROR =
    	"com.solneno.ipemsoa.UpdateModelsWorker.msgRetrieveError";
	private static final String MSG_RETRIEVE_ERROR_DETAIL =
		"com.solneno.ipemsoa.UpdateModelsWorker.msgRetrieveErrorUpdate";
	private static final String MSG_SAVING_MODELS =
		"com.solneno.ipemsoa.UpdateModelsWorker.msgSaveProgress";
	private static final String MSG_REPLACING_MODELS =
		"com.solneno.ipemsoa.UpdateModelsWorker.msgReplaceProgress";
	private static final String MSG_REPLACE_MODEL_INCOMPLETE_DTL =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgReplaceModelIncompleteDtl";
    private static final String MSG_REPLACE_MODEL_INCOMPLETE =
        "com.solneno.ipemsoa.UpdateModelsWorker.msgReplaceModelIncomplete";

	private static final String MSG_UPDATE_MODEL_SUCCESS =
		"com.solneno.ipemsoa.UpdateModelsWorker.msgUpdateModelSuccess";

	/**
	 * Borrowed from the ListPrinter bundle namespace and used as the one-column header for every
	 * model table built here.
	 */
	private static final String LBL_COLUMN_MODEL =
    	"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    private static final String LBL_COLUMN_DIRECTORY =
    	"com.solneno.ipemsoa.UpdateModelsWorker.lblColumnDirectory";

    //Constructor to initialize this object
    public UpdateModelsWorker() {
        // The configured auto-close setting is fixed for this worker's lifetime, so a
        // configuration change takes effect only for workers created afterwards.
        _isAutoClose = ServiceManagerHolder.get().getConfig().getSyncAutoClose();
    }

    /**
     * Entry point for a sync collection. It either runs the full update or only explains, through
     * alerts, why it cannot. The bracket opened at the start is closed in finally, so every exit
     * path closes it, including the early returns after logged exceptions.
     */
    public void updateWorker(SyncCollection c) {
        LogHolder.entering("UpdateModelsWorker.updateWorker");
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        OperationMonitor om = sm.getOperationMonitor();
        sm.getResourceBundle();
        Collection skipReplace = new HashSet();
        boolean foundRootElem = false;
        try {
            // Paired with closeBracket in the finally block below. Everything between them,
            // including the whole processUpdateModels run, executes inside this one bracket.
            SOABracketHelper.openBracket();
            // Only root elements are examined. Each root marked as an operand blocks the update
            // and is listed in the skip-replace alert; for example, two selected root operands
            // give two rows and no update.
            Iterator iter = c.getIteratorRootOnly();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                if (elem.isOperand()) {
                    foundRootElem = true;
                    skipReplace.add(elem.getCADIdentifier());
                }
            }
            boolean foundWindowItemToBeReplaced = false;
            Collection closeWindow = new HashSet();
            // The window check collects operand models that have an open window and are not
            // already in skipReplace. If it throws, the run ends after logging, and finally still
            // closes the bracket.
            try {
                foundWindowItemToBeReplaced = checkWindowItemToBeReplaced(c, skipReplace, closeWindow);
            }
            catch (Exception e) {
                LogHolder.debug(e);
                return;
            }
            // The update proceeds only when both checks come back empty. Any root operand or
            // windowed operand switches to the alert branch, and nothing is checked out in that
            // branch.
            if (!foundRootElem && ! foundWindowItemToBeReplaced) {
                processUpdateModels(c);
            }
            else {
                // The operation monitor is turned off before the informational dialogs, so no
                // progress display stays up behind them.
                om.disable();
                if (!skipReplace.isEmpty()) {
                	// Builds a one-column table with one row per skipped identifier. A second
                	// DetailMessageData with no columns follows it and carries the explanatory
                	// text under the table.
                	DetailMessageData detailMessage = new DetailMessageData(MSG_SKIP_REPLACE_DETAIL,new String[]{LBL_COLUMN_MODEL});
                    Iterator skipList = skipReplace.iterator();
                    while (skipList.hasNext()) {
                    	detailMessage.addRowDataInDetailTable(new Object[]{skipList.next()});
                    }
                    ArrayList<DetailMessageData> detailMsgDialogData =  new ArrayList<DetailMessageData>();
                	detailMsgDialogData.add(detailMessage);
                	detailMsgDialogData.add(new DetailMessageData(MSG_SKIP_REPLACE_DETAIL_INFO, (String[])null));
                    ah.alert(AlertHandler.INFO, MSG_SKIP_REPLACE, detailMsgDialogData);                    
                }
                // Same two-part dialog layout as above, listing the models whose windows must be
                // closed before the update can run. Both alerts can appear in one run.
                if (!closeWindow.isEmpty()) {
                	DetailMessageData detailMessage = new DetailMessageData(MSG_CLOSE_WINDOW_DETAIL,new String[]{LBL_COLUMN_MODEL});
                    Iterator closeWindowIter = closeWindow.iterator();
                    while (closeWindowIter.hasNext()) {
                    	detailMessage.addRowDataInDetailTable(new Object[]{closeWindowIter.next()});
                    }
                    ArrayList<DetailMessageData> detailMsgDialogData =  new ArrayList<DetailMessageData>();
                	detailMsgDialogData.add(detailMessage);
                	detailMsgDialogData.add(new DetailMessageData(MSG_CLOSE_WINDOW_DETAIL_INFO, (String[])null));
                    ah.alert(AlertHandler.INFO, MSG_CLOSE_WINDOW, detailMsgDialogData);
                }
            }
        }
        catch (Exception e) {
            // Any other failure is logged at debug level and swallowed, so the caller sees a
            // normal return whether or not anything was updated.
            LogHolder.debug("Error occured while Update Models operations...", e.getMessage(), e.getStackTrace());
            return;
        }
        finally {
        	SOABracketHelper.closeBracket();
	        LogHolder.exiting("UpdateModelsWorker.updateWorker");
        }
    }
    
    /**
     * Foreground driver of the update. It builds a check-out collection from the operands,
     * prompts, runs the download (inline or in the background), merges the results back, reports
     * skipped or incomplete work, and clears flags. Failures are turned into alerts instead of
     * being thrown.
     */
    private void processUpdateModels(SyncCollection c) {
        LogHolder.entering("UpdateModelsWorker.processUpdateModels");
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        CheckOutCollection co = null;
        Iterator iter = null;
        // All four result sets start empty, so the reporting code below can test isEmpty and
        // contains without null checks. cor.c is assigned while co is still null.
        CheckOutResult cor = new CheckOutResult();
        cor.c = co;
        cor.completedCheckOut = new HashSet();
        cor.completedOpen = new HashSet();
        cor.skippedCheckOut = new HashSet();
        cor.skippedOpen= new HashSet();
        
        try {
            om.enable(null);
            co = sm.newCheckOutCollection();
            // Collections built from models not in session download to their own target directory.
            // Otherwise the CAD operation handler's default target directory is used, which
            // requires the handler to be a PEOperationHandler.
            if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION) {
                co.setTargetDirectory(c.getTargetDirectory());
            }
            else {
            	PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
                co.setTargetDirectory(pe.getDefaultTargetDirectory());
            }
            ((PECheckOutCollection)co).setOpenAll(((PECheckOutCollection)c).isOpenAll());
            co.setShowDependencies(c.isShowDependencies());
            co.setFilter(sm.getFilterManager().getCheckOutFilter());
            iter = c.getIterator();
            // A filter that returns null drops the element, so only operand elements reach the
            // copy into the check-out collection.
            iter = new FilteredIterator(iter, new ObjectFilter() {
                public Object filter(Object obj) {
                    CheckOutElement elem = (CheckOutElement) obj;
                    if (!elem.isOperand()) {
                        obj = null;
                    }
                    return obj;
                }
            });
            
            //add item to the CheckOutCollection
            sh.copy(iter, co, null, false, false, true);

            // The comment prompts run only when something was copied. With dependencies hidden,
            // the comment prompt runs both before and after the roots are reset; with dependencies
            // shown, only after. A false answer from either is treated as a user cancel.
            if (co.getSize() > 0) {
                SOAOperationHandler iman = (SOAOperationHandler)pdmOH;
                iman.updateFileNames(co, iman.newObjectFilterForSameDirectory());
                if (!co.isShowDependencies()) {
                    if (!SOACheckOutDialog.promptComments(co)) {
                        throw new UserCancelException();
                    }
                }
                co.setRoots((ObjectFilter) null);
                if (!SOACheckOutDialog.promptComments(co)) {
                    throw new UserCancelException();
                }
            }
            //get the BGExport mode in which the collection is downloaded
            BackgroundExportHelper bh = co.getBackgroundExportHelper();
            // Runs after the prompts, so family-table resolution applies only to a collection the
            // user confirmed.
            sh.resolveCompleteFamilyTable(co, false);
            om.enable(null);
            try {
                // With no background helper, the download and model replacement run here through
                // updateModels. With a helper, the export is delegated, and the merge in finally
                // and the success reporting further down are skipped, since both test bh == null.
                if (bh == null) {
                    updateModels(c, co, cor);
                }
                else {
                    bh.execute(co);
                }
            }
            finally {
                // Kept in finally so a partial download is still reflected in the sync collection
                // when updateModels throws, as long as auto-close is off and the run was in the
                // foreground.
                if (!_isAutoClose && bh == null) {
                    //Merging the two collection (Sync collection and the Checked/Downloaded collection.)
                    //To reflect the fact that items has been fetched.
                    iter = c.getIterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        // Every sync element that was part of the check-out gets its reservation
                        // state reset to unknown, whether or not its own fetch completed.
                        if (co.contains(elem.getCADIdentifier())) {
                            SOAInfo info = (SOAInfo)elem.getPDMInfo();
                            info.setReserved(ThreeState.UNKNOWN);
                        }
                    }
                    if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION) {
                    	//Take the diff and add the new items to the syncCollection
                        c.add(co, new ObjectFilter() {
                            public Object filter(Object obj) {
                                OperationElement elem = (OperationElement) obj;
                                CADIdentifier id = elem.getCADIdentifier();
                                if (!cor.completedCheckOut.contains(id)) {
                                    obj = null;
                                }
                                if (!elem.isMaster()) {
                                    obj = null;
                                }
                                return obj;
                            }
                        });
                        //Set the Roots
                        Iterator idIter = cor.completedCheckOut.iterator();
                        while (idIter.hasNext()) {
                            CADIdentifier cadID = (CADIdentifier) idIter.next();
                            LogHolder.debug(" * CADIdentifier = ", cadID);
                            if (c.contains(cadID)) {
                                c.addRoot(cadID);
                            }
                        }
                    }
                    // The in-CAD state is cleared before the stamps are recomputed, so
                    // updateStamps works from the refreshed files rather than the old session
                    // state.
                    c.clearInCAD();
                    sh.updateStamps(c);
                }
            }

            // At most one skipped-items alert is shown per run. Skipped check-outs take precedence
            // over skipped opens, and the alerted flags stop the same list from being shown again.
            if (!cor.skippedCheckOut.isEmpty() && !cor.skippedCheckOutAlerted) {
                MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_SKIPPED_DETAIL,
                        cor.skippedCheckOut, new String[] {
                        LBL_COLUMN_MODEL
                });
                ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED, mp);
                cor.skippedCheckOutAlerted = true;
            }
            else if (! cor.skippedOpen.isEmpty() && !cor.skippedOpenAlerted) {
                MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL,
                        cor.skippedOpen, new String[] {
                        LBL_COLUMN_MODEL
                });
                ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED_DISPLAY, mp);
                cor.skippedOpenAlerted = true;
            }
            // With nothing exported, the status line reports nothing updated. With exports but no
            // opens, the same status is shown, and the debug log tells the two cases apart.
            if (cor.completedCheckOut.isEmpty()) {
                ah.status(MSG_UPDATE_MODEL_NOTHING);
                LogHolder.debug("No models exported while updating ", c);
            }
            else if (cor.completedOpen.isEmpty()) {
                ah.status(MSG_UPDATE_MODEL_NOTHING);
                LogHolder.debug("No models opened while updating ", c);
            }
            om.enable(null);
            // Restarts the monitor with an unknown total (-1) while the access-restriction and
            // retrieval-error alerts are prepared.
            om.start(UPDATE_MODELS, -1);
            Approval required = sm.getConfig().getCheckOutDependenciesContinueAfterError();
            SOADependencyCollector.alertForAccessRestrictionOnCheckOut(required);
            // Warns about models whose regeneration failed during the replace step. The list comes
            // from the field set by processForUpdateModelInfo during this run.
            if (!ObjectUtil.isEmpty(_retrievalErrorCollection)) {
                ResourceBundle rb = sm.getResourceBundle();
                String details = rb.getString(MSG_RETRIEVE_ERROR_DETAIL);
                ListPrinter p = new ListPrinter(details, _retrievalErrorCollection, new String[] {
                        LBL_COLUMN_MODEL
                });
                ah.alert(AlertHandler.WARNING, MSG_RETRIEVE_ERROR, p);
            }
            om.disable(); 
            // Success is announced only for the foreground path, where cor reflects the finished
            // work. Background exports report through their own helper.
            if (bh == null) {
                ah.status(MSG_UPDATE_MODEL_SUCCESS);
                new CheckOutPrinter(cor, null).showAlertMessage();
            }
        }
        catch (UserInterruptException e) {
            om.disable();
        }
        catch (Exception e) {
            // Other failures raise the generic failure alert, then one detail report. If fewer
            // identifiers completed than there are operands (say 3 of 5), the check-out-incomplete
            // list is shown; otherwise, when loading was requested, the open-incomplete list is
            // shown.
            om.disable();
            ah.alert(e, MSG_UPDATE_FAIL);
            if (co != null) {
                if (cor.completedCheckOut.size() != co.getSizeOperands()) {
                    MessagePrinter mp = new IncompleteOperationPrinter(MSG_CHECKOUT_INCOMPLETE_DETAIL,
                            co, cor.completedCheckOut, new CheckOutPrinter(cor, null));
                    ah.alert(AlertHandler.INFO, MSG_CHECKOUT_INCOMPLETE, mp);
                }
                else if (c.isLoadRequested()) {
                    MessagePrinter mp = new IncompleteDisplayPrinter(MSG_OPEN_INCOMPLETE_DETAIL,
                            co, cor.completedOpen, new CheckOutPrinter(cor, null));
                    ah.alert(AlertHandler.INFO, MSG_OPEN_INCOMPLETE, mp);
                }
            }
        }
        // Operation flags are cleared only for items that actually completed, in both collections,
        // so incomplete items keep their flags.
        if (!_isAutoClose) {
        	co.clearOperationFlags(cor.completedCheckOut);
        	co.clearOperationFlags(cor.completedOpen);
        	c.clearOperationFlags(cor.completedCheckOut);
        	c.clearOperationFlags(cor.completedOpen);
        }
        // The registry is refreshed on every exit from the method that gets this far, whether the
        // update succeeded or failed.
        sm.getRegistry().refresh();
        LogHolder.exiting("UpdateModelsWorker.processUpdateModels");
    }

    /**
     * Foreground download step. It requires all operands to come from one directory, downloads
     * into a temporary directory, disables operands whose check-out was skipped, copies
     * integration-modification state, and then, when loading was requested and something was
     * fetched, swaps the new files into the session.
     */
    private void updateModels(SyncCollection c, CheckOutCollection co, CheckOutResult cor)
            throws UserCancelException, CADPDMException, UserPauseException {
        LogHolder.entering("UpdateModelsWorker.updateModels");
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
    	Iterator iter = null;
    	
    	// One pass over the operands collects the distinct parent directories in first-seen order,
    	// fills the rows of the error table, and marks each element as in session in the registry.
    	iter = IteratorHelper.newOperandIterator(co.getIterator());
    	ArrayList<String> mapOfDirectories = new ArrayList<String>();
    	DetailMessageData detailMessageData = new DetailMessageData(MSG_UPDATE_MODEL_TOO_MANY_DIRECTORIES_DETAILS,new String[]{LBL_COLUMN_MODEL, LBL_COLUMN_DIRECTORY});
    	while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            String dirPath = elem.getCADFile().getParent().toString();
            if(!mapOfDirectories.contains(dirPath))
            	mapOfDirectories.add(dirPath);           

            CADIdentifier cadId =elem.getCADIdentifier();
            Object[] modelNameAndDir = {cadId, elem.getCADFile().getParent()};
            detailMessageData.addRowDataInDetailTable(modelNameAndDir);
            sm.getRegistry().setInSession(elem, true);
        }
    	//If models is from more than one directory then prompt the user on more than one directory.
        if(mapOfDirectories != null) {
        	// Operands from two or more directories are rejected with an error table of model and
        	// directory, followed by a user cancel. For example, parents /a and /b give a size of
        	// 2. With exactly one directory, that directory becomes the check-out target.
        	if(mapOfDirectories.size() > 1) {
        		ah.alert(AlertHandler.ERROR, MSG_UPDATE_MODEL_TOO_MANY_DIRECTORIES, detailMessageData);
        		throw new UserCancelException();
        	} 
        	else if (mapOfDirectories.size() == 1)
        		co.setTargetDirectory(new File(mapOfDirectories.get(0)));
        }
        // Captured before the file names are redirected to the temporary directory. It is the
        // destination the downloaded files are later moved to.
        File startingTargetDirectory = co.getTargetDirectory();        
        File tempDir = FileUtil.getTemporaryDirectory();
        // Redirects every file name into the temporary directory, so the download does not
        // overwrite the working-directory files that are still open in the session.
        pdmOH.updateFileNames(co, pdmOH.newObjectFilterForDirectory(tempDir));
        // Performs the download and records completed, skipped and opened identifiers in cor.
        sh.update(co, cor);
        // Each skipped identifier is turned into a non-operand in the check-out collection, and in
        // the sync collection when present there, so later replace, attribute and stamp steps
        // leave it alone.
        Iterator skippedIter = cor.skippedCheckOut.iterator();
        while (skippedIter.hasNext()) {
            CADIdentifier skippedId = (CADIdentifier) skippedIter.next();
            OperationElement changeElem = co.get(skippedId);
            changeElem.setOperand(false);
            changeElem = c.get(skippedId);
            if (changeElem != null) {
                changeElem.setOperand(false);
            }
        }
        
        setInteModValuesToSyncColl(co, c);
        // The swap runs only when loading was requested and at least one model was fetched. It
        // uses the first collected directory as the place whose existing file versions are
        // scanned.
        if(c.isLoadRequested()) { 
            if(!cor.completedCheckOut.isEmpty()) {
            	processForUpdateModelInfo(c, co, mapOfDirectories.get(0), cor.completedOpen, startingTargetDirectory);
        	}
        }
        LogHolder.exiting("UpdateModelsWorker.updateModels");
    }

	/**
	 * Puts the downloaded files in place of the models in session. It saves pending edits, moves
	 * the files from the temporary directory into the working directory with non-clashing
	 * versions, replaces and reloads models, updates attributes and stamps, reopens models, and
	 * reports failed replacements. The steps depend on one another's order.
	 */
	private void processForUpdateModelInfo(SyncCollection c, CheckOutCollection co, String dir, Collection completedOpen, File startingTargetDirectory) throws CADPDMException, UserCancelException, UserPauseException  {
		LogHolder.entering("UpdateModelsWorker.processForUpdateModelInfo");
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
		CADOperationHandler cadOH = sm.getCADOperationHandler();
		OperationMonitor om = sm.getOperationMonitor();
		Iterator iter = null;
		//Collection of items which need processing.
		//The following sub-processes are as follows
		// - CADFiles need renaming to their checked out versions
		// - Models need saving
		// - Models require replacement on one another
		// - Models require attribute updates
    	Collection needProcessing = new HashSet();
    	Collection failedReplaceModels = new HashSet();
		
		// The master identifier of every operand, from both collections, goes into one set, so a
		// master shared by several family-table elements is processed once.
		iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
            if (elem.isOperand()) {
                needProcessing.add((c.getMaster(elem)).getCADIdentifier());
            }
		}

		iter = co.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			if (elem.isOperand()) {
                needProcessing.add((co.getMaster(elem)).getCADIdentifier());
			}
		}

        Collection windModelToReopen = new ArrayList();
        Collection windModelToChildren = new ArrayList();
        // No check-out result is passed here, unlike the in-session path, which hands its cor to
        // the replace manager.
        PEReplaceManager replaceMgr = new PEReplaceManager(c, null, needProcessing, windModelToReopen, windModelToChildren);
		replaceMgr.populateFeatures();
        Collection updateModified = replaceMgr.getUpdateModified();
        // Computed before any save, move or replace, so the comparison against registry reference
        // stamps sees the session state as it was before this update touched it.
        HashSet modifiedAndParentOfUpdated = getModifiedAndParentOfUpdatedModels(c, updateModified);
		om.update(MSG_SAVING_MODELS);
        // Pending edits are saved before files are moved and replaced, so user changes are written
        // out first.
        replaceMgr.saveUnsavedModels();
		om.update(MSG_REPLACING_MODELS);
		
        //Hashmap to hold each model as key and its highest version in the directory
        HashMap fileMap = getFileNameVsVersionInfoMap(dir);
		//Now move the checked out models from the temp dir to the working directory.
        moveModelsToWorkingDirForUpdateModel(c, co, fileMap, startingTargetDirectory);
        pdmOH.updateFileNames(co, pdmOH.newObjectFilterForDirectory(startingTargetDirectory));
        // Replacement fills failedReplaceModels with the operation elements that could not be
        // swapped in.
        replaceMgr.replace(failedReplaceModels);
        //Reset the CAD state of the Sync Collection elements and reload their models
        iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
            elem.setInCAD(ThreeState.FALSE);
		}
		iter = c.getIterator();
		while(iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
            ((PEOperationElement) elem).setModel(PEModelHelper.retrieveModel(elem));
		}
		// Failed replacements are dropped from needProcessing, comparing by identifier because the
		// failed set holds elements and needProcessing holds identifiers. Attribute and BOM
		// updates then touch only models that were actually replaced.
		if (needProcessing.size() > 0) {
            if (failedReplaceModels.size() > 0) {
                Iterator refModelIter = failedReplaceModels.iterator();
                while (refModelIter.hasNext()) {
                    OperationElement elem = (OperationElement) refModelIter.next();
                    if (elem != null && needProcessing.contains(elem.getCADIdentifier()))
                        needProcessing.remove(elem.getCADIdentifier());
                }
            }
            
            sh.updateAttributes(c, needProcessing, null);
            SOABOMHelper.syncBOMAttributes(c, null, needProcessing);

            //Stamp models with no modification hints
			om.update(MSG_SAVING_MODELS);
            LogHolder.debug("Saving update modified models in order to hide save hints...");
			// Saves the update-modified models, then stamps and registers them, so that models
			// changed only by this update do not later show save hints.
			replaceMgr.saveUpdateModified(modifiedAndParentOfUpdated);
            processModifiedAndParentsOfUpdatedModels(c, updateModified, modifiedAndParentOfUpdated);
        }

		//Printing replace performance
		replaceMgr.printReplacePerformance();
		_retrievalErrorCollection = replaceMgr.getFailedRegenCadIDs();

        // Operation flags are cleared on every sync element that was part of the check-out,
        // whether or not it completed.
        Iterator iter1 = c.getIterator();
        while (iter1.hasNext()) {
            OperationElement elem = (OperationElement) iter1.next();
            if (co.contains(elem.getCADIdentifier())) {
                elem.clearOperationFlags();
            }

        }
		// Only models that completed opening are opened again, and their load flag is set in the
		// registry afterwards.
		cadOH.open(c, completedOpen);
        PEModelActionListener.setLoadFlagInRegistry(completedOpen, true);
		
        //Handling of failed parts and assemblies which could not be replaced
        if (failedReplaceModels != null && failedReplaceModels.size() > 0) {
            Collection newFilenames = new ArrayList(failedReplaceModels.size());
            Iterator failedIter = failedReplaceModels.iterator();
            while (failedIter.hasNext()) {
                OperationElement elem = (OperationElement) failedIter.next();
                OperationElement coElem = co.get(elem.getCADIdentifier());
                newFilenames.add(coElem.getCADFile().getName());
            }
            
            MessagePrinter mp = new ListPrinter(MSG_REPLACE_MODEL_INCOMPLETE_DTL,
                    newFilenames, new String[] { LBL_COLUMN_MODEL });
            sm.getAlertHandler().alert(AlertHandler.INFO,
                MSG_REPLACE_MODEL_INCOMPLETE, mp); 
            
            failedReplaceModels.clear();
        }
		LogHolder.exiting("UpdateModelsWorker.processForUpdateModelInfo");
	}
	
	//This method returns a map with key as the ModelName & value as the highest version available in the work dir
	//parameter is the path where all the models are saved after fetching from TC
	private HashMap getFileNameVsVersionInfoMap(String dir) {
		LogHolder.entering("UpdateModelsWorker.getFileNameVsVersionInfoMap");
		HashMap fileMap = new HashMap();
		File workDir = new File(dir);
		File[] contents = workDir.listFiles();
		
	    //For each pathname in the pathnames array
		int n = contents.length;
	    for (int ii = 0; ii < n; ii++) {
	        
	    	File file = contents[ii];
	    	// Directories and other non-file entries are skipped, so only real model files affect
	    	// the highest-version numbers.
	    	if (file.isFile()) {
		    	String fullname = file.getName();
		    	Object[] pv = PEModelHelper.pathAndVersion(fullname);
		        String filename = (String) pv[0];
		        Integer version = (Integer) pv[1];
		        if (!ObjectUtil.isEmpty(filename) && version != null) {
		        	if(fileMap.containsKey(filename)) {
		        		Integer currentVersion = (Integer)fileMap.get(filename);
		        		if(version.intValue() > currentVersion.intValue())
		        			fileMap.put(filename, version);
		        	} else {
		        		fileMap.put(filename, version);
		        	}
		        }
	    	}
	    }
	    
		LogHolder.exiting("UpdateModelsWorker.getFileNameVsVersionInfoMap");
		return fileMap;
	}

    /**
     * Finishes the stamping after replacement. Operand models are saved, stamped and registered in
     * root-first order. Then each loaded update-modified model outside the modified-or-parent set
     * gets a fresh reference stamp marked as an attribute-only integration change.
     */
    private void processModifiedAndParentsOfUpdatedModels(OperationCollection c, Collection updateModified, HashSet modifiedAndParentOfUpdated) throws CADPDMException {
        LogHolder.entering("UpdateModelsWorker.processModifiedAndParentsOfUpdatedModels");
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cadOH = sm.getCADOperationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        Registry r = sm.getRegistry();
        StampMediator stampMediator = (StampMediator) sm.getMediator(StampMediator.class);
        Iterator iter = null;
        
        //Save models prior to registration...   
        iter = c.getIteratorRootFirst();
        LogHolder.debug("Saving and registering operand models...");
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (elem.isOperand()) {
                PEModelHelper.save(elem.getCADIdentifier());
                cadOH.updateStamp(elem, null);
                r.register(elem);
            }
        }
        om.update(MSG_REPLACING_MODELS);

        LogHolder.debug("Registering operand models in order to hide save hints...");
        iter = updateModified.iterator();
        while (iter.hasNext()) {
            CADIdentifier cadID = (CADIdentifier) iter.next();
            Model m = PEModelHelper.getModel(cadID);
            // Models that were not loaded, and models already in the modified-or-parent set, are
            // skipped; the latter keep their existing stamps.
            if (m != null && !modifiedAndParentOfUpdated.contains(cadID)) {
                CADFile f = null;

                try {
                    // An instance is swapped for its top generic model before its file name is
                    // read from the model descriptor.
                    if (PEModelHelper.isInstance(m)){
                        m = PEModelHelper.getTopGenericModel(m);
                    }
                    f = sm.newCADFile(PEModelHelper.getFileName(m.GetDescr()));
                    
                } catch (jxthrowable e) {
                    LogHolder.debug(e);               
                }
                Stamp cadStamp = stampMediator.newCADStamp(c.get(cadID), f.getFile());
                // The attribute-only integration marking is stored with the reference stamp, so
                // the registered reference records that this update changed only attributes.
                cadStamp.setIntegrationModAttr();
                r.registerCADStamp(f, cadID, cadStamp);
            }
        }
        LogHolder.exiting("UpdateModelsWorker.processModifiedAndParentsOfUpdatedModels");
    }

	//Move models from Temp directory to the working directory
    private ArrayList moveModelsToWorkingDirForUpdateModel(OperationCollection c, OperationCollection co, HashMap fileMap, File startingTargetDirectory) {        
        LogHolder.entering("UpdateModelsWorker.moveModelsToWorkingDirForUpdateModel");
        ArrayList completedMove = new ArrayList();
        ServiceManager sm = ServiceManagerHolder.get();
        Iterator iter = IteratorHelper.newOperandIterator(co.getIterator());
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            // Elements that share a top generic file, such as family-table instances, trigger only
            // one move. completedMove blocks the repeat once the first rename succeeds.
            CADFile topGenericCADFile = PEModelHelper.getTopGenericElement(elem).getCADFile();
            boolean fileVersionNoChangedFromTeamcenterDownedOne = false;
            
            if (topGenericCADFile != null && !completedMove.contains(topGenericCADFile)) {
                LogHolder.debug("Move model from Temp dir: ", topGenericCADFile);
                //Actual target file name
                CADFile targetCADFile = sm.newCADFile(startingTargetDirectory.getPath(), topGenericCADFile.getName());
                // The target name is the temporary file's name placed in the working directory, so
                // its version is the version as downloaded. A missing version counts as 0.
                Integer downloadedVersion = ((PECADFile)targetCADFile).getVersion();
                
                if (ObjectUtil.isEmpty(downloadedVersion)) {
                   downloadedVersion = Integer.valueOf(0);
                }

                File targetF = null;
                
                String targetFileStringNoVersion = targetCADFile.getNameNoVersion();
                Integer nextVersion = downloadedVersion;
                
                //gets the maximun version based on files in working directory ...
                if(fileMap.containsKey(targetFileStringNoVersion)) {
                	nextVersion = (Integer)fileMap.get(targetFileStringNoVersion);
                	nextVersion = Integer.valueOf(nextVersion.intValue()+1);
                }
                // The downloaded name is kept when its version is at least the next free one.
                // Otherwise the file is renamed to base plus "." plus nextVersion and flagged for
                // a stamp update; for example, version 0 with local maximum 0 becomes version 1.
                if(downloadedVersion.intValue() >= nextVersion.intValue())
                	targetF = targetCADFile.getFile();
                else {
                	targetF = new File(startingTargetDirectory.getPath(), targetFileStringNoVersion+"."+nextVersion.toString());
                	fileVersionNoChangedFromTeamcenterDownedOne = true;
                }
                
                // A failed rename is logged and the file is skipped; its stamps are not renumbered
                // and it is not recorded as moved.
                boolean success = topGenericCADFile.getFile().renameTo(targetF);
                if (!success) {
                    LogHolder.log(Log.WARNING, "Unable to rename file: ", elem);
                    continue;
                }
                
                // Both the sync-collection element and the check-out element carry CAD and PDM
                // stamps with the file version. Each stamp present is updated and set back, so the
                // stamps name the file that is actually on disk.
                if(fileVersionNoChangedFromTeamcenterDownedOne) {
                	//Also set the new Version in the CAD and PDM stamps
                	OperationElement cElem = c.get(elem.getCADIdentifier());
                	if (cElem != null) {
                		PEStamp cadStamp = (PEStamp) cElem.getCADStamp();
                		if (cadStamp != null) {
                            cadStamp.setPEFileVersion(nextVersion);
                            cElem.setCADStamp(cadStamp);
                        }
                		PDMInfo info = cElem.getPDMInfo();
                        PEStamp pdmStamp = (PEStamp)info.getPDMStamp();
                        if (pdmStamp != null) {
                            pdmStamp.setPEFileVersion(nextVersion);
                            info.setPDMStamp(pdmStamp);
                            cElem.setPDMInfo(info);
                        }
                	}
                	PEStamp cadStamp = (PEStamp) elem.getCADStamp();
                    if (cadStamp != null) {
                        cadStamp.setPEFileVersion(nextVersion);
                        elem.setCADStamp(cadStamp);
                    }
                	PDMInfo info = elem.getPDMInfo();
                    PEStamp pdmStamp = (PEStamp)info.getPDMStamp();
                    if (pdmStamp != null) {
                        pdmStamp.setPEFileVersion(nextVersion);
                        info.setPDMStamp(pdmStamp);
                        elem.setPDMInfo(info);
                    }
                }
                completedMove.add(topGenericCADFile);
            }
        }
        LogHolder.exiting("UpdateModelsWorker.moveModelsToWorkingDirForUpdateModel");
        return completedMove;
    }

	//Collect the update modified models which are newer than their registered reference, modified in session or modified by other integration
    private HashSet getModifiedAndParentOfUpdatedModels(OperationCollection c, Collection updateModified) throws CADPDMException {
    	LogHolder.entering("UpdateModelsWorker.getModifiedAndParentOfUpdatedModels");
    	HashSet modifiedAndParentOfUpdated = new HashSet();
        ServiceManager sm = ServiceManagerHolder.get();
    	Registry r = sm.getRegistry();
        StampMediator stampMediator = (StampMediator)sm.getMediator(StampMediator.class);
    	Iterator iter = updateModified.iterator();

    	try {
    		while (iter.hasNext()) {
    			CADIdentifier cadID = (CADIdentifier) iter.next();
                Model m = PEModelHelper.getModel(cadID);
                CADFile f = sm.newCADFile(PEModelHelper.getFileName(m.GetDescr()));
                Stamp cadRefStamp = r.getCADReferenceStamp(f, cadID, null);
                if (cadRefStamp != null) {
                    Stamp cadStamp = stampMediator.newCADStamp(c.get(cadID), f.getFile());
                    // Skipped only when all three conditions fail. For example, an unmodified
                    // model whose stamp matches its reference and has no other-integration mark
                    // does not count as modified.
                    if (!(stampMediator.compareCADToRef(cadStamp, cadRefStamp, null)).isNewer() && !m.GetIsModified() && !cadRefStamp.isIntegrationModOther()) {
                        continue;
                    }
                    modifiedAndParentOfUpdated.add(cadID);
                }
    		}
    	} catch (jxthrowable e) {
			throw new CADException("Cannot get model descriptor", e);
        }
    	LogHolder.exiting("UpdateModelsWorker.getModifiedAndParentOfUpdatedModels");
    	return modifiedAndParentOfUpdated;
    }
    
    /**
     * Copies the integration-modification state from each check-out element's CAD stamp to the
     * matching sync element's stamp. The states are checked in the order none, attribute, other;
     * if none matches, the target stamp is unchanged. Elements missing from the sync collection
     * are skipped.
     */
    private static void setInteModValuesToSyncColl(CheckOutCollection co,
			 									   SyncCollection c) {
		LogHolder.entering("UpdateModelsWorker.setInteModValuesToSyncColl");
		Iterator coIter = co.getIterator();
		
		while (coIter.hasNext()) {
			try {
				OperationElement coElem = (OperationElement)coIter.next();
				Stamp coStamp = coElem.getCADStamp();
				OperationElement cElem = c.get(coElem.getCADIdentifier());
				if (cElem != null) {
					Stamp cStamp = cElem.getCADStamp();
					if (coStamp.isIntegrationModNone()) {
						cStamp.setIntegrationModNone();
					} else if (coStamp.isIntegrationModAttr()) {
						cStamp.setIntegrationModAttr();
					} else if (coStamp.isIntegrationModOther()) {
						cStamp.setIntegrationModOther();
					}
				}
			} catch (Exception e) {
				LogHolder.debug("Error transferring integration mod stamp from Checkout element to Sync element", e.getMessage(), e.getStackTrace());
			}
		} 
		LogHolder.exiting("UpdateModelsWorker.setInteModValuesToSyncColl");
	} 
    
     
    /**
     * Walks operands root first and reports whether any loaded operand model has a session window
     * while not already listed in skipReplace. Those identifiers are added to closeWindow. Any
     * exception raises the failure alert and returns true, so the caller stops without updating.
     */
    private static boolean checkWindowItemToBeReplaced(SyncCollection c, Collection skipReplace, Collection closeWindow) {
    	LogHolder.entering("UpdateModelsWorker.checkWindowItemToBeReplaced");
    	boolean result = false;
    	
    	ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
		
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			Iterator iter = c.getIteratorRootFirst();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				if (elem.isOperand()) {
					Model mdl = PEModelHelper.getModel(elem);
					if (mdl != null ) {
						Window w = s.GetModelWindow(mdl);
						if (w != null && !skipReplace.contains(elem.getCADIdentifier())) {
							result = true;
							closeWindow.add(elem.getCADIdentifier());
						}						
					}
				}
			}
		}
		catch (Exception e) {
			ah.alert(e, MSG_UPDATE_FAIL);			
			result = true;
		}
		LogHolder.exiting("UpdateModelsWorker.checkWindowItemToBeReplaced");
		return result;
	}

    /**
     * This method is used to do check out the edited items and replace 
     * them with model displayed in the Pro e session.
     */
    public CheckOutResult updateDirectory(SyncCollection c, CheckOutCollection co, Collection modelsInSession, Collection windModelsToReopen, Collection windModelToChildren) throws UserCancelException, CADPDMException, UserPauseException {
        // Returns the check-out result instead of throwing for ordinary failures; only a user
        // cancel propagates, and only after the finally block has cleared flags and saved the
        // registry.
        LogHolder.entering("UpdateModelsWorker.updateDirectory()");
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getPDMOperationHandler();
        AlertHandler ah = sm.getAlertHandler();
        CheckOutResult cor = new CheckOutResult();
        cor.c = co;
        cor.completedCheckOut = new HashSet();
        cor.completedOpen = new HashSet();
        cor.skippedCheckOut = new HashSet();
        cor.skippedOpen= new HashSet();
        try {
            // With models loaded in session, the in-session replace path runs and copies
            // integration state itself. Otherwise the selection is just fetched next to its
            // current files and the integration state is copied here.
            if (!modelsInSession.isEmpty()) {
            	updateInSessionModels(c,co,cor,windModelsToReopen, windModelToChildren);
            } else {
            	fetchSelectedModels(co,cor);
            	setInteModValuesToSyncColl(co, c);
            }
        	
            //update the cadfile
            Iterator iter = co.getIterator();
            while (iter.hasNext()) {
                CheckOutElement cElem = (CheckOutElement) iter.next();
                OperationElement elem = c.get(cElem.getCADIdentifier());
                if(cElem.getCADFile()!=null && elem != null) {
                	elem.setCADFile(cElem.getCADFile());
                }
            }
        	// The order matters: new dependencies join the sync collection first, then the
        	// check-out operands are registered, then missing family-table members found through
        	// the sync collection are registered.
        	addNewDependenciesToSyncColl(c, cor);
        	updateRegistryForFetchedModels(co); 
        	updateRegistryForInstances(c);
		   
        	Approval required = sm.getConfig().getCheckOutDependenciesContinueAfterError();
			SOADependencyCollector.alertForAccessRestrictionOnCheckOut(required);
		}
        catch (UserCancelException e) {
        	LogHolder.log(e);
        	throw e;
        }
        catch(Exception e) {
            ah.alert(e, MSG_UPDATE_FAIL);
            if (cor.completedCheckOut.size() != co.getSizeOperands()) {
                MessagePrinter mp = new IncompleteOperationPrinter(MSG_CHECKOUT_INCOMPLETE_DETAIL,
                        co, cor.completedCheckOut, new CheckOutPrinter(cor, null));
                ah.alert(AlertHandler.INFO, MSG_CHECKOUT_INCOMPLETE, mp);
            }
            else if (c.isLoadRequested()) {
                MessagePrinter mp = new IncompleteDisplayPrinter(MSG_OPEN_INCOMPLETE_DETAIL,
                        co, cor.completedOpen, new CheckOutPrinter(cor, null));
                ah.alert(AlertHandler.INFO, MSG_OPEN_INCOMPLETE, mp);
            }
        }
        finally {
        	// Flags are cleared only for completed identifiers, and the registry is saved on every
        	// exit, including a rethrown cancel.
        	co.clearOperationFlags(cor.completedCheckOut);
        	co.clearOperationFlags(cor.completedOpen);
        	c.clearOperationFlags(cor.completedCheckOut);
        	c.clearOperationFlags(cor.completedOpen);        	
        	sm.getRegistry().saveRegistry();
        }
        
        // As in processUpdateModels, at most one skipped-items alert is shown, and skipped
        // check-outs take precedence over skipped opens.
        if (!cor.skippedCheckOut.isEmpty() && !cor.skippedCheckOutAlerted) {
            MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_SKIPPED_DETAIL,
                    cor.skippedCheckOut, new String[] {
                    LBL_COLUMN_MODEL
            });
            ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED, mp);
            cor.skippedCheckOutAlerted = true;
        }
        else if (! cor.skippedOpen.isEmpty() && !cor.skippedOpenAlerted) {
            MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL,
                    cor.skippedOpen, new String[] {
                    LBL_COLUMN_MODEL
            });
            ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED_DISPLAY, mp);
            cor.skippedOpenAlerted = true;
        }        
        
        if (cor.completedCheckOut.isEmpty()) {
            LogHolder.debug("No models exported while updating ", c);
        }
        else if (cor.completedOpen.isEmpty()) {
            LogHolder.debug("No models opened while updating ", c);
        }
        
        LogHolder.exiting("UpdateModelsWorker.updateDirectory()");
        return cor;
    }

    /**
     * Merges a check-out result into the sync collection. Existing sync elements whose identifier
     * completed take the fetched element's data; completed masters not yet present are added;
     * every completed identifier now present becomes a root.
     */
    private void addNewDependenciesToSyncColl(SyncCollection c,
            CheckOutResult cor) {
        Iterator<OperationElement> iter = c.getIterator();

        while (iter.hasNext()) {
            OperationElement elem = iter.next();
            if (cor.completedCheckOut.contains(elem.getCADIdentifier())
                    && cor.c.contains(elem.getCADIdentifier())) {
                OperationElement tempElem = cor.c.get(elem.getCADIdentifier());
                elem.copyFrom(tempElem);
            }
        }

        // The filter returns null for anything that did not complete or is not a master, and c.add
        // leaves those out.
        c.add(cor.c, new ObjectFilter() {
            public Object filter(Object obj) {
                OperationElement elem = (OperationElement) obj;
                CADIdentifier id = elem.getCADIdentifier();
                if (!cor.completedCheckOut.contains(id)) {
                    obj = null;
                }
                if (!elem.isMaster()) {
                    obj = null;
                }
                return obj;
            }
        });
        //Set the Roots
        Iterator idIter = cor.completedCheckOut.iterator();
        while (idIter.hasNext()) {
            CADIdentifier cadID = (CADIdentifier) idIter.next();
            LogHolder.debug(" * CADIdentifier = ", cadID);
            if (c.contains(cadID)) {
                c.addRoot(cadID);
            }
        }
    }

	/**
	 * Downloads the collection into its current directories (same-directory file-name filter, with
	 * the extra true argument) and records the outcome in cor.
	 */
	private void fetchSelectedModels(CheckOutCollection co, CheckOutResult cor) throws CADPDMException, UserCancelException {
		ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();

		pdmOH.updateFileNames(co, ((SOAOperationHandler)pdmOH).newObjectFilterForSameDirectory(), true);
		sh.update(co, cor);
	}

	/**
	 * Gathers the operands in root-first order and hands them to registerFetchedModels in one
	 * batch; an empty selection registers nothing.
	 */
	private void updateRegistryForFetchedModels(OperationCollection c) throws CADPDMException {
		Iterator iter = null;            
		iter = c.getIteratorRootFirst();
		LogHolder.debug("Saving and registering operand models...");
		List<OperationElement> opElemsList = new ArrayList<OperationElement>();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			if (elem.isOperand()) {
				opElemsList.add(elem);
			}
		}
		OperationElement[] elems = opElemsList.toArray(new OperationElement[opElemsList.size()]);
		
		if(!ObjectUtil.isEmpty(elems))
			registerFetchedModels(elems);
		
	}

	/**
	 * Validates an in-session update and fills the caller's collections. Each windowed operand
	 * adds a top-generic/target pair to windModelWithOperand, and each other session model related
	 * to it adds a target/child pair to windModelToChildren. Returns false after an error if a
	 * drawing shown in a window depends on a model being updated, or when the user declines
	 * updating models not displayed.
	 */
	private boolean canUpdateInSession(CheckOutCollection co,
                                       Collection modelsInSession, Collection windModelWithOperand,
                                       Collection windModelToChildren,
                                       OperationCollection inSessionCollection) throws CADPDMException {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        OperationMonitor om = sm.getOperationMonitor();

        om.update(MSG_VALIDATING_MODELS_FOR_UPDATE);
        // With nothing in session there is nothing to validate, and the method returns true before
        // gathering window models.
        if (modelsInSession.size() == 0)
            return result;
        Collection<CADIdentifier> windowModels = PEModelHelper.getAllModelsDisplayedInItsOwnWindow();
        Iterator iter = co.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (elem.isOperand()) {
                CADIdentifier targetCADId = elem.getCADIdentifier();
                if (modelsInSession.contains(targetCADId)) {
                    OperationElement topElem = PEModelHelper.getTopGenericElement(elem);
                    CADIdentifier topGenCadID = topElem.getCADIdentifier();
                    if (windowModels.contains(targetCADId)) {
                        windModelWithOperand.add(new Object[] { topGenCadID,
                                        targetCADId });
                        // if targetCADId related to any models which are
                        // displayed
                        Iterator childIter = modelsInSession.iterator();
                        while (childIter.hasNext()) {
                            CADIdentifier childId = (CADIdentifier)childIter.next();
                            if (!targetCADId.equals(childId)) {
                                // The relation test is run against inSessionCollection for every
                                // other session model. For example, an assembly window whose part
                                // is also being updated yields the pair assembly/part.
                                if (CADRelationHelper.isCADIdentifierRelatedToRoot(targetCADId,childId,inSessionCollection)) {
                                    windModelToChildren.add(new Object[] {targetCADId,childId});
                                }
                            }
                        }
                    }
                }
            }
        } //test the validation of displayed models and alert the user with the
        // list.

        //Adding roots externally in order to view dependencies
        HashSet roots = new HashSet();
        roots.addAll(windowModels);
        iter = inSessionCollection.getIteratorRootOnly();
        while (iter.hasNext()) {
            roots.add(((OperationElement)iter.next()).getCADIdentifier());
        }
        inSessionCollection.setRoots(roots);

        Collection unableToUpdateIds = new HashSet();
        List drwDependentModel = listDrawingDependentModelTobeUpdated(
                inSessionCollection, modelsInSession, windowModels);
        unableToUpdateIds.addAll(drwDependentModel);
        // Models that a displayed drawing depends on block the update outright. The dialog offers
        // only OK and the result becomes false.
        if (!unableToUpdateIds.isEmpty()) {
            String[] btnKeys = { LABEL_UPDATEINSESSION_OK };
            MessagePrinter mp = new ListPrinter(
                    MSG_UNABLETOUPDATE_MODEL_IN_SESSION_DETAILS,
                    unableToUpdateIds, new String[] { LBL_COLUMN_MODEL });
            ah.confirm(AlertHandler.ERROR, MSG_UNABLETOUPDATE_MODEL_IN_SESSION, mp,btnKeys);
            result = false;
        }
        
        // Only reached when no drawing blocks the update. Any model not reachable from a displayed
        // root prompts Yes/No; Yes is button index 0, and any other index cancels.
        if(result) {
	        List nonDispModel = findNonDisplayingModels(inSessionCollection, windowModels);
	        if(!ObjectUtil.isEmpty(nonDispModel)) {
	            String[] btnKeys = { LABEL_UPDATEINSESSION_YES,LABEL_UPDATEINSESSION_NO };
	            MessagePrinter mp = new ListPrinter(
	                    MSG_UPDATE_NONDISPLAYED_MODELS_DETAILS,
	                    nonDispModel, new String[] { LBL_COLUMN_MODEL });
	            if (ah.confirm(AlertHandler.WARNING, MSG_UPDATE_NONDISPLAYED_MODELS, mp,btnKeys) != 0) {
	                result = false;
	            }
	        }
        }
        return result;
    }

    /**
     * Returns the window models whose file name without version equals the target's, looked up
     * through c. An empty target name, or a window model absent from c, contributes nothing.
     */
    private Collection<CADIdentifier> windowedModelHavingSameCADFile(
            Collection<CADIdentifier> windowModels, OperationElement targetElem, OperationCollection c) {
        HashSet<CADIdentifier> result = new HashSet<CADIdentifier>();
        String pathNoVersion = targetElem.getCADFile().getNameNoVersion();
        if (!ObjectUtil.isEmpty(pathNoVersion)) {
            Iterator iter = windowModels.iterator();
            while (iter.hasNext()) {
                CADIdentifier id = (CADIdentifier)iter.next();
                OperationElement testElem = c.get(id);
                if (testElem != null) {
                    String testPathNoVersion = testElem.getCADFile().getNameNoVersion();
                    if (!ObjectUtil.isEmpty(testPathNoVersion)
                            && testPathNoVersion.equals(pathNoVersion)) {
                        result.add(id);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps the window models present in c whose file lies directly in workDir, compared
     * case-insensitively by isModelFromWorkingDir.
     */
    private Collection findWindowModelsFromWorkDir(OperationCollection c,
            Collection windowModels, String workDir) {
        Collection result = new ArrayList();
        Iterator iter = windowModels.iterator();
        while (iter.hasNext()) {
            CADIdentifier id = (CADIdentifier)iter.next();
            OperationElement elem = c.get(id);
            if (elem != null && isModelFromWorkingDir(elem, workDir)) {
                result.add(elem.getCADIdentifier());
            }
        }
        return result;

    }

    /**
     * Lists every element of c whose file's parent directory matches workDir.
     */
    private ArrayList modelFromWorkDirSelforUpdate(OperationCollection c,
            String workDir) {
        ArrayList result = new ArrayList();
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (isModelFromWorkingDir(elem, workDir))
                result.add(elem.getCADIdentifier());
        }
        return result;
    }

    /**
     * Compares the file's parent path to workDir ignoring case. An element with no file, or a null
     * parent, gives false.
     */
    private boolean isModelFromWorkingDir(OperationElement elem, String workDir) {
        boolean result = false;
        CADFile file = elem.getCADFile();
        if (!ObjectUtil.isEmpty(file)) {
            String filePath = file.getParent();
            if (workDir.equalsIgnoreCase(filePath))
                result = true;
        }
        return result;
    }

    /**
     * Walks breadth-first from the root elements shown in windows through their relations,
     * skipping suppressed relations, and returns the elements of c that the walk never reaches.
     * Example: root A in a window with A to B normal and A to C suppressed gives [C].
     */
    private List findNonDisplayingModels(OperationCollection c,
            Collection windowModels) {
        List result = new ArrayList();
        ArrayList dispModel = new ArrayList();
        ArrayList childRels = new ArrayList();
        Iterator iter = c.getIteratorRootOnly();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (windowModels.contains(elem.getCADIdentifier())) {
                dispModel.add(elem.getCADIdentifier());
                CADRelation[] rels = elem.getRelations();
                childRels.addAll(ObjectUtil.asList(rels));
            }
        }
        // A child is expanded only the first time it enters dispModel, so shared children and
        // relation cycles do not loop forever. A child whose element is missing from c is marked
        // reached but not expanded.
        while (childRels.size() > 0) {
            CADRelation rel = (CADRelation)childRels.remove(0);
            if(rel.getRelationCode() == RelationType.SUPPRESSED_INT) {
                continue;
            }
            CADIdentifier childID = rel.getChild();
            if (!dispModel.contains(childID)) {
                dispModel.add(childID);
                OperationElement childElem = c.get(childID);
                if (childElem != null) {
                    CADRelation[] rels = childElem.getRelations();
                    childRels.addAll(ObjectUtil.asList(rels));
                }
            }
        }

        iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (!dispModel.contains(elem.getCADIdentifier())) {
                result.add(elem.getCADIdentifier());

            }
        }
        return result;

    }



    /**
     * Starting from every drawing among the window models, the method follows relations
     * transitively and collects reached children that are in the to-be-updated set. The caller
     * puts the result in a HashSet, which collapses a child reached through two relations.
     */
    private List listDrawingDependentModelTobeUpdated(OperationCollection c,
                              Collection inSessionModelTobeUpdated, Collection windowModels) {
        List result = new ArrayList();
        ArrayList relations = new ArrayList();
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        Iterator iter = windowModels.iterator();
        while (iter.hasNext()) {
            CADIdentifier id = (CADIdentifier)iter.next();
            OperationElement elem = c.get(id);
            if(elem != null && cad.isDrawing(elem)) {
                CADRelation[] rels = elem.getRelations();
                relations.addAll(ObjectUtil.asList(rels));
            }
        }
        
        ArrayList doneProcessing = new ArrayList();
        while (relations.size() > 0) {
            CADRelation rel = (CADRelation)relations.remove(0);
            // The visited check is on relations, not children, so each relation is followed once
            // and the walk ends even when the structure has cycles.
            if(doneProcessing.contains(rel)) {
                continue;
            }
            doneProcessing.add(rel);            
            CADIdentifier childID = rel.getChild();
            OperationElement childElem = c.get(childID);
            if(childElem != null) {
                if(inSessionModelTobeUpdated.contains(childID)) {
                    result.add(childID);
                }
                CADRelation[] rels = childElem.getRelations();
                relations.addAll(ObjectUtil.asList(rels));
            }
        }
        return result;
    }
    
    /**
     * Replaces models already loaded in session with their fetched versions. The order is fixed:
     * work out what was modified, save pending edits, fetch, copy integration state, replace,
     * reopen windows, reload models, update attributes and BOM, then save and restamp. The CAD
     * working directory is switched to the target directory for the duration and restored in
     * finally.
     */
    private void updateInSessionModels(SyncCollection c,
							CheckOutCollection co, CheckOutResult cor, 
							Collection windModelToReopen, Collection windModelToChildren) throws CADPDMException, UserCancelException, UserPauseException, ProgrammerException, jxthrowable {
		ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        CADOperationHandler cadOH = sm.getCADOperationHandler();
        sm.getPDMOperationHandler();
        sm.getAlertHandler();
        OperationMonitor om = sm.getOperationMonitor();
        Iterator iter = null;

        Collection needProcessing = new HashSet();
        Collection failedReplaceModels = new HashSet();
        
        iter = co.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (elem.isOperand()) {
                needProcessing.add(elem.getCADIdentifier());
            }
        }
        PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
        File proEWorkingDir = pe.getWorkingDirectory();
        boolean needRestoreWorkDir = false; 
        // Paths are compared ignoring case. Only a real difference switches the working directory
        // and sets the restore flag, so an unchanged directory is never reset.
        if(!proEWorkingDir.getAbsolutePath().equalsIgnoreCase(c.getTargetDirectory().getAbsolutePath())) {
        	pe.setWorkingDirectory(c.getTargetDirectory());
        	needRestoreWorkDir = true;
        }
        try {
        	PEReplaceManager replaceMgr = new PEReplaceManager(c, cor, needProcessing, windModelToReopen, windModelToChildren);
    		replaceMgr.populateFeatures();
            Collection updateModified = replaceMgr.getUpdateModified();
            // Taken before saveUnsavedModels and before the fetch, so the comparison sees the
            // session as the user left it.
            HashSet modifiedAndParentOfUpdated = getModifiedAndParentOfUpdatedModels(c, updateModified);
    		om.update(MSG_SAVING_MODELS);
            replaceMgr.saveUnsavedModels();
            fetchSelectedModels(co,cor);
        	setInteModValuesToSyncColl(co, c);
        	om.update(MSG_REPLACING_MODELS);
            replaceMgr.replace(failedReplaceModels);
            // Windows are reopened on the check-out collection, then every check-out element drops
            // its cached model, gets an unknown CAD state, and is looked up again, so later steps
            // act on the replaced models.
            PEWindowHelper.openWindows(windModelToReopen,co);
            //Reset the CAD state of the CheckOut Collection elements and reload their models
            iter = co.getIterator();
    		while (iter.hasNext()) {
    			OperationElement elem = (OperationElement) iter.next();
                ((PEOperationElement)elem).setModel(null);
    			elem.setInCAD(ThreeState.UNKNOWN);
    			PEModelHelper.getModel(elem);	
    		}   
    		if (needProcessing.size() > 0) {
                // As in processForUpdateModelInfo, failed replacements are removed by identifier,
                // so attribute and structure updates skip models that were not swapped.
                if (failedReplaceModels.size() > 0) {
                    Iterator refModelIter = failedReplaceModels.iterator();
                    while (refModelIter.hasNext()) {
                        OperationElement elem = (OperationElement) refModelIter.next();
                        if (elem != null && needProcessing.contains(elem.getCADIdentifier()))
                            needProcessing.remove(elem.getCADIdentifier());
                    }
                }
                
                sh.updateAttributes(co, needProcessing, null);
                Collection assembliesforBOMAttr = new HashSet();
                iter = needProcessing.iterator();
                while(iter.hasNext())
                {
                	CADIdentifier cadID = (CADIdentifier)iter.next();
                	// Occurrence attributes are synchronised only when at least one processed
                	// identifier is of assembly type; part-only updates skip the structure sync.
                	if (cadID.getCADType()==PEModelHelper.ASM_TYPE)
                	 assembliesforBOMAttr.add(cadID);
                }
                if (assembliesforBOMAttr.size() >0 )
                {
                	Operations.doStructureSync(co,CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY,true, true);
               }
                //Stamp models with no modification hints
    			om.update(MSG_SAVING_MODELS);
                LogHolder.debug("Saving update modified models in order to hide save hints...");
    			replaceMgr.saveUpdateModified(modifiedAndParentOfUpdated);
                processModifiedAndParentsOfUpdatedModels(co, updateModified, modifiedAndParentOfUpdated);
                // A repaint is requested only when there were no windows to reopen.
                if(ObjectUtil.isEmpty(windModelToReopen))
                	cadOH.getCADHelper().repaint();
            }

            //Printing replace performance
            replaceMgr.printReplacePerformance();
            _retrievalErrorCollection = replaceMgr.getFailedRegenCadIDs();

            //Handling of failed parts and assemblies which could not be replaced
            if (failedReplaceModels != null && failedReplaceModels.size() > 0) {
				Collection<String> newFilenames = new ArrayList<String>();
                Iterator failedIter = failedReplaceModels.iterator();
                while (failedIter.hasNext()) {
                    OperationElement elem = (OperationElement) failedIter.next();
                    OperationElement coElem = co.get(elem.getCADIdentifier());
                    newFilenames.add(coElem.getCADFile().getName());
                }
                if(!newFilenames.isEmpty()) {
	                MessagePrinter mp = new ListPrinter(MSG_REPLACE_MODEL_INCOMPLETE_DTL,
	                        newFilenames, new String[] { LBL_COLUMN_MODEL });
	                sm.getAlertHandler().alert(AlertHandler.INFO, MSG_REPLACE_MODEL_INCOMPLETE, mp); 
                }
                failedReplaceModels.clear();
            }
        }
        finally {
	        if(needRestoreWorkDir)
	        	pe.setWorkingDirectory(proEWorkingDir);
        }
	}

    /**
     * Asks the CAD handler to recompute its unable-to-update set, then moves each of those
     * identifiers that is in needProcessing out of it and into unableToUpdateIds. A null set
     * changes nothing.
     */
    private void checkModelsUnableToUpdate(Collection needProcessing, Collection unableToUpdateIds) {
    	ServiceManager sm = ServiceManagerHolder.get();
    	CADOperationHandler cadOH = sm.getCADOperationHandler();
    	sm.getAlertHandler();
    	
    	cadOH.setCADIDsUnableToUpdate();
    	HashSet cadIds = cadOH.getCADIDsUnableToUpdate();   
		if(cadIds != null) {
	    	Iterator itr = cadIds.iterator();
	    	while(itr.hasNext()) {
	    		CADIdentifier elemCadId = (CADIdentifier)itr.next();
	    		if(needProcessing.contains(elemCadId)) {
	    			needProcessing.remove(elemCadId);
	    			unableToUpdateIds.add(elemCadId);
	    		}
	    	}
		}
	}
    
    /**
     * Permanent identifiers are updated for the whole array in one call before any element is
     * stamped and registered, one at a time in array order.
     */
    private void registerFetchedModels(OperationElement[] elems)
            throws CADPDMException {
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cadOH = sm.getCADOperationHandler();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        Registry r = sm.getRegistry();

        LogHolder.log(Log.DEVELOPER_DEBUG, "Updating Permanent Identifiers");
        pdm.updatePermanentIdentifier(elems);
        for (int ii = 0; ii < elems.length; ii++) {
            OperationElement elem = elems[ii];
            cadOH.updateStamp(elem, null);
            r.register(elem);
        }
    }
    
    /**
     * For each operand master whose registry family-table map has two or more entries, and at
     * least one key not in c, every key becomes a root of one shared, lazily created sync
     * collection. A key with a null value copies c's element as a master; any other key gets a
     * master relation to its value and is not a master. After the revision rule is applied,
     * elements not already in c are registered.
     */
    private void updateRegistryForInstances(SyncCollection c) throws CADPDMException, UserCancelException {
        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = sm.getRegistry();
        Iterator iter = c.getIterator();
        SyncCollection sc = null;
        while (iter.hasNext()) {
        	OperationElement elem = (OperationElement) iter.next();
        	if (elem.isOperand() && elem.isMaster()) {
        		Map models = r.getFTInformation(elem);
        		// A missing map or one with a single entry has no other members to register, so
        		// the element is skipped.
        		if(ObjectUtil.isEmpty(models) || models.size() <= 1) {
        			continue;
        		}
        		else {
        			boolean allUptoDate = true;
        			Iterator modelIter = models.keySet().iterator();
        			while(modelIter.hasNext()) {
        				// Every key of the map is checked against c. One key absent from c is
        				// enough to rebuild entries for the whole map.
        				if(!c.contains((CADIdentifier)modelIter.next())) {
        					allUptoDate = false;
        				}
        			}
        			if(allUptoDate) {
        				continue;
        			}
        			else {
        				modelIter = models.keySet().iterator();
        				while(modelIter.hasNext()) {
        					CADIdentifier cadID = (CADIdentifier) modelIter.next();
                            CADIdentifier childID = (CADIdentifier) models.get(cadID);
                            // The shared collection is created once and takes its target
                            // directory, filter and revision configuration from c, which must be
                            // an SOACheckOutCollection for the cast to work.
                            if (sc == null) {
                                sc = sm.newSyncCollection();
                                sc.setTargetDirectory(c.getTargetDirectory());
                                sc.setFilter(c.getFilter());
                                ((SOACheckOutCollection)sc).setSOARevConfiguration(((SOACheckOutCollection)c).getSOARevConfiguration());
                            }

                            OperationElement newElem = sm.newCheckOutElement(cadID);
                            if (childID == null) {
                                newElem.copyFrom(c.get(cadID));
                                newElem.setMaster(true);
                            }
                            else {
                                CADRelation rel = sm.newCADRelation(childID);
                                rel.setMaster(true);
                                newElem.addRelation(rel);
                                newElem.setMaster(false);
                            }
                            sc.addRoot(newElem);
        				}
        			}
        		}
        	}
        }
        if(sc != null) {
        	if (sc.getSize() > 0) {
                // Revision rules are applied to the new roots before filtering, and only elements
                // not already in the sync collection are registered, which avoids registering
                // fetched models twice.
                SOARevIDHelper.applyRuleToRoots(sc,false, true);
                iter = sc.getIterator();
                List<OperationElement> opElemsList = new ArrayList<OperationElement>();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (!c.contains(elem.getCADIdentifier())) {
                        opElemsList.add(elem);
                    }
                }
                OperationElement[] elems = opElemsList.toArray(new OperationElement[opElemsList.size()]);
                
                if(!ObjectUtil.isEmpty(elems))
        			registerFetchedModels(elems);
            }
        }
    }
     
    /**
     * Wraps canUpdateInSession, turning any exception into a logged warning and a false result. On
     * false, the finally block clears the operation flags for the freshly created result sets and
     * saves the registry. It fills windModelWithOperand and windModelToChildren as a side effect.
     */
    public boolean canUpdateDirectory(SyncCollection c, CheckOutCollection co, Collection modelsInSession, Collection windModelWithOperand, Collection windModelToChildren,OperationCollection inSessionCollection)
    		throws UserCancelException, CADPDMException, UserPauseException {
       	boolean result=true;
    	LogHolder.entering("UpdateModelsWorker.updateDirectoryPhaseOne()");
    	ServiceManager sm = ServiceManagerHolder.get();
        sm.getPDMOperationHandler();
        sm.getAlertHandler();
        CheckOutResult cor = new CheckOutResult();
        cor.c = co;
        cor.completedCheckOut = new HashSet();
        cor.completedOpen = new HashSet();
        cor.skippedCheckOut = new HashSet();
        cor.skippedOpen= new HashSet();
        try {
            if (!canUpdateInSession(co,modelsInSession,windModelWithOperand,windModelToChildren, inSessionCollection)) {
         	   LogHolder.exiting("UpdateModelsWorker.updateDirectory()");
               result= false;
            }    
        }
        catch(Exception e) {
        	LogHolder.log(Log.WARNING, "UpdateModel.canUpdateDirectory exception: ", e);
        	result = false;
        }
        finally {
        	if(!result) {
	        	co.clearOperationFlags(cor.completedCheckOut);
	        	co.clearOperationFlags(cor.completedOpen);
	        	c.clearOperationFlags(cor.completedCheckOut);
	        	c.clearOperationFlags(cor.completedOpen);        	
	        	sm.getRegistry().saveRegistry();
        	}
        }

    	LogHolder.exiting("UpdateModelsWorker.updateDirectoryPhaseOne()");
        return result;
    }
}
