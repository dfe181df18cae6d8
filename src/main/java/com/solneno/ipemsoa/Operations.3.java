package com.solneno.ipemsoa;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEMasterParentsCollector;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEToolkitListModelsCmd;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class Operations {

    private static boolean _isRegisterNewDialogDisplayed;

    private static CADIdentifier _newCADId;

    private static HashSet<String> _waitForProcessToProCmdToCompleteForCreateNew =
            new HashSet<>();

    private static boolean _ignoreProCmdRegisterNew;

    /**
     * This operation corresponds with Pro/E Save As.
     */
    public static void checkInAs(boolean fromSelection, boolean isRMBSaveAs, boolean isRMBSaveAsBelow) {
        LogHolder.log(2, "PERF: Teamcenter -> Save As Begins");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.checkInAs");

        // + local var declarations
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;

            //+Tell the service manager the API is starting a session
            sm.setOperationType(OperationType.CHECKIN);
            sm.setOperationSubType(OperationSubType.CHECKIN_AS);

            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String operationName = rb.getString(
                    "com.solneno.cadpdm.CheckInCollectionBuilder.saveAsOperationTag");

            sm.setUserExitOperationName(operationName);

            //+ RMB Save As Operation Sub Type Impl.
            if (isRMBSaveAs) {
                sm.setOperationSubType(OperationSubType.RMB_SAVE_AS);
                operationName = rb.getString(
                        "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsOperationTag");

                sm.setUserExitOperationName(operationName);
            }

            if (isRMBSaveAsBelow) {
                operationName = rb.getString(
                        "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsBelowOperationTag");

                sm.setUserExitOperationName(operationName);
            }

            //+ Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);

            //+ Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(
                        0,
                        "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+ Connect to server
            connect();

            //+ Check that current model is of native cad type
            if (isCurrentModelForeign(
                    "com.solneno.ipemsoa.Operations.msgSavForeignModelNotAllowed")) {
                throw new ReportedException();
            }

            //+ Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+ Refresh registry
            sm.getRegistry().refresh();

            //+ Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+ Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+ Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+ Fill collection
            String dialogTitle = GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAs");

            int roots = 1;
            if (fromSelection) {

                if (isRMBSaveAs) {
                    roots = 23;
                } else {

                    roots = 29;
                    dialogTitle = GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInBelow");
                }
            }
            InterruptibleOperation op =
                    sh.addFromCAD(roots,
                            f, c);
            boolean paused = false;
            // A pause is not an error: the partly filled collection is kept and the dialog is
            // still shown below, even if it is empty.
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAs paused");
                paused = true;
            }

            //+Remove all non-window models from collection
            if (!isRMBSaveAs)
                PEWindowHelper.makeWindowedModelsRootOfOperation(c);

            //+ Update model instances names.
            updateInstanceNames(c);

            // +Update any names that changed
            sh.syncNamesForRenamedModels(c, true);

            //+ Get SOAConfig - item name policy
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            if (icfg.getCheckinAssignItemName()) {
                handleCADParms(c);
            }

            //+ Close first bracket to avoid objects being deleted
            SOABracketHelper.closeBracket();

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {

                LogHolder.debug("Using GUI");
                om.disable();
                // The dialog title is always the plain Save As title, even when dialogTitle was
                // set to the Save Below title above. The last argument is false only for
                // right-click Save As.
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAs"), c, !isRMBSaveAs)) {

                    // Cancelling the dialog throws, which skips the registry updates below and
                    // lands in the interrupt handler, provided UserCancelException is a
                    // UserInterruptException.
                    throw new UserCancelException();
                }
                //+ Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
                checkInWorker(c);
                om.disable();
            } else {

                om.disable();
                ah.status("msg.checkinas.nocurrent");
                ah.alert(2,
                        "msg.checkinas.nocurrent");
            }

            //+ Mark all operands of the collection as in session
            Iterator iter1 = IteratorHelper.newOperandIterator(c.getIterator());
            while (iter1.hasNext()) {
                OperationElement elem = (OperationElement) iter1.next();
                sm.getRegistry().setInSession(elem, true);
            }

            //+ Update In Session attribute of components in the registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);

            //+ Save the registry
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkin.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkin.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkin.fail");
            ah.status("msg.checkin.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }

        LogHolder.printPerfSum("Save As complete");
        LogHolder.exiting("Operations.checkInAs");
    }

    /**
     * Returns true only when Pro/E reports a current foreign model whose CAD type is not native.
     * The alert is shown only when a message key is given, and a CADPDMException is logged and
     * treated as not foreign.
     */
    private static boolean isCurrentModelForeign(String msgResourceKey) {
        boolean result = false;
        try {
            CADIdentifier currForeignID = PEToolkitListModelsCmd.currentForeignModel();
            if (!ObjectUtil.isEmpty(currForeignID)
                    && !currForeignID.getCADType().isNativeCAD()) {

                result = true;
                if (!ObjectUtil.isEmpty(msgResourceKey)) {
                    ServiceManagerHolder.get().getAlertHandler().alert(0, msgResourceKey);
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(e);
        }
        return result;
    }

    /**
     * Returns true only when at least one foreign model is windowed and no native one is, so a mix
     * of native and foreign windows may still be saved. Errors are logged and give false.
     */
    private static boolean areAllRootModelForeign(String msgResourceKey) {
        boolean result = false;
        try {
            Collection<CADIdentifier> foreignRoots = PEToolkitListModelsCmd.listForeignWindowedModels();
            Collection<CADIdentifier> nativeRoots = PEToolkitListModelsCmd.listNativeWindowedModels();

            if (!ObjectUtil.isEmpty(foreignRoots)
                    && ObjectUtil.isEmpty(nativeRoots)) {

                result = true;
                if (!ObjectUtil.isEmpty(msgResourceKey)) {
                    ServiceManagerHolder.get().getAlertHandler().alert(0, msgResourceKey);
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(e);
        }
        return result;
    }

    /**
     * This operation corresponds with Pro/E Save. This operation will check in
     * all checked out objects.
     */
    public static void checkInAllCheckOuts() {

        LogHolder.entering("Operations.checkInAllCheckOuts");
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;
            sm.setOperationType(OperationType.CHECKIN);

            //+Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckInAllCO", -1);

            //+Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(
                        0,
                        "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+Connect to server
            connect();

            //+Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+Refresh registry
            sm.getRegistry().refresh();

            //+Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+Fill collection
            InterruptibleOperation op =
                    sh.addFromCAD(2,
                            f, c);
            boolean paused = false;
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAllCheckOuts paused");
                paused = true;
            }

            //+ Close first bracket to avoid objects being deleted
            SOABracketHelper.closeBracket();

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {
                LogHolder.debug("Using GUI");
                om.disable();
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAllCO"), c, true)) {
                    throw new UserCancelException();
                }
                //+ Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckInAllCO", -1);
                checkInWorker(c);
                om.disable();
            } else {
                //+ Operation had nothing to do.
                om.disable();
                ah.status("msg.checkinallco.nocosession");
                ah.alert(2,
                        "msg.checkinallco.nocosession");
            }

            //+ Update registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkinallco.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkinallco.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkinallco.fail");
            ah.status("msg.checkinallco.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }
        LogHolder.printPerfSum("Save complete");
        LogHolder.exiting("Operations.checkInAllCheckOuts");
    }

    /**
     * This operation corresponds with Save All in Pro/E.
     */
    public static void checkInAll() {
        LogHolder.log(2, "PERF: Teamcenter -> Save All Begins");
        LogHolder.entering("Operations.checkInAll");
        LogHolder.beginPerfSum();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;

            //+Tell the service manager the API is starting a session
            sm.setOperationType(OperationType.CHECKIN);
            sm.setOperationSubType(OperationSubType.CHECKIN_ALL);

            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String operationName = rb.getString(
                    "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllAsOperationTag");

            sm.setUserExitOperationName(operationName);

            //+Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);

            //+Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(0, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+Connect to server
            connect();

            //+ Check that not all root models are foreign
            if (areAllRootModelForeign(
                    "com.solneno.ipemsoa.Operations.msgSavForeignModelNotAllowed")) {
                throw new ReportedException();
            }

            //+Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+Refresh registry
            sm.getRegistry().refresh();

            //+ Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+Fill collection
            InterruptibleOperation op =
                    sh.addFromCAD(3,
                            f, c);
            boolean paused = false;
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAll paused");
                paused = true;
            }

            // Update model and instances names.
            updateInstanceNames(c);

            //+ Update any names that changed
            sh.syncNamesForRenamedModels(c, true);

            //+Close first bracket
            SOABracketHelper.closeBracket();

            //+Get SOAConfig - item name policy
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            if (icfg.getCheckinAssignItemName()) {

                handleCADParms(c);
            }

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {

                LogHolder.debug("Using GUI");
                om.disable();
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAll"), c, true)) {

                    throw new UserCancelException();
                }

                //+Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
                checkInWorker(c);
                om.disable();
            } else {

                om.disable();
                ah.status("msg.checkinall.emptysession");
                ah.alert(2,
                        "msg.checkinall.emptysession");
            }

            //+Update registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkin.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkin.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkin.fail");
            ah.status("msg.checkin.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }

        LogHolder.printPerfSum("Save All complete");
        LogHolder.exiting("Operations.checkInAll");
    }

    /**
     * Runs from every check-in's finally block: it disables the monitor, saves the registry,
     * clears the shared collector maps, closes every bracket and ends the operation. The registry
     * may therefore be saved twice on success.
     */
    private static void postCheckInProcess() {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        om.disable();

        // Save Registry
        sm.getRegistry().saveRegistry();

        LogHolder.debug("Setting Operation In Progress false");

        // Empty commonGeneration Map whenever operation complete
        if ((PEMasterParentsCollector._instGenMap != null) &&
                (PEMasterParentsCollector._instGenMap.size() > 0)) {
            // Clean up the statics in PEMasterParentsCollector
            PEMasterParentsCollector.setModelCheckComplete(new ArrayList<>());
            PEMasterParentsCollector._instGenMap.clear();
            if (PEMasterParentsCollector._instRowMap != null)
                PEMasterParentsCollector._instRowMap.clear();
            if (PEMasterParentsCollector._instAttributeMap != null)
                PEMasterParentsCollector._instAttributeMap.clear();
        }

        // closeAllBrackets closes both the outer bracket and any bracket left open when an
        // exception was thrown before closeBracket was reached.
        SOABracketHelper.closeAllBrackets();

        operationPostProcess();

    }

    /**
     * Stores the model that the next newModel call handles. The value is static and shared, and
     * newModel replaces it with whatever registerNew returns.
     */
    public static void setNewModel(CADIdentifier newCadID) {
        _newCADId = newCadID;
    }

    /**
     * Method for handling the manage new function.
     *
     * @param fromBackground whether the request comes from the background command
     */
    public static void newModel(boolean fromBackground) {
        LogHolder.log(2, "PERF: Teamcenter -> Manage New Begins");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.newModel");

        // Checked before anything else, so nothing is registered while this flag is set.
        if (_ignoreProCmdRegisterNew) {
            LogHolder.log(2, "Ignoring register new because current ProCmd is listed as command to ignore");
            return;
        }

        try {
            // While any ProCmd is listed as pending, the work is deferred: the background
            // new-model command is queued through the async client and this call returns. A
            // ProgrammerException from that path is logged and handling continues right away.
            if (isWaitingForProCmdToCompleteForCreateNew()) {
                PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
                asyncClientManager.invokeMenuPick("~ Command `txd_backgroundNewModel`;");
                return;
            }
        } catch (ProgrammerException e) {
            LogHolder.log(99, e);
        }
        SOAConnection connection =
                (SOAConnection) ServiceManagerHolder.get().getPDMConnection();

        // This is reset on every call. alertRegisterNewModel is expected to set it when it shows
        // the dialog.
        _isRegisterNewDialogDisplayed = false;
        boolean registerModel = true;

        // The model is registered right away only when it is a drawing and the connection is up.
        // In every other case the model must be found among the open native models and the user
        // must confirm it.
        if (!PEModelHelper.isDrawing(_newCADId) || !connection.isConnected()) {

            Session session;
            Models mdls;
            boolean foundIt = false;
            try {
                session = PEServiceManagerHolder.get().getSession();
                mdls = session.ListModels();
                int numOfModels = mdls.getarraysize();
                Model mdl;
                CADIdentifier testCadID;
                // Only native models are compared. Any error while listing leaves foundIt false,
                // and the model is then silently not registered.
                for (int ii = 0; ii < numOfModels; ii++) {
                    mdl = mdls.get(ii);
                    if (PEModelHelper.isNativeModel(mdl)) {

                        testCadID = PEModelHelper.getCADIdentifier(mdl);
                        if (testCadID.equals(_newCADId)) {
                            foundIt = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(1, e);
            }

            if (!foundIt) {
                registerModel = false;
            } else {

                int result = alertRegisterNewModel(_newCADId);
                // Only a result of 0 from the alert means the user agreed to register.
                registerModel = result == 0;
            }
        }
        if (registerModel) {
            _newCADId = registerNew(_newCADId, fromBackground);
        }
        LogHolder.printPerfSum("Manage New Complete");
        LogHolder.exiting("Operations.newModel");
    }

    /**
     * Adds a ProCmd that has to complete before a new model is handled. While any
     * such command is pending, newModel resubmits the background new-model command
     * instead of handling the model right away.
     */
    public static void addProCmdToCompleteFirstBeforeAskingCreateNew(String proCmd) {
        _waitForProcessToProCmdToCompleteForCreateNew.add(proCmd);
    }

    public static void removeProCmdToCompleteFirstBeforeAskingCreateNew(String proCmd) {
        _waitForProcessToProCmdToCompleteForCreateNew.remove(proCmd);
    }

    /**
     * True while at least one ProCmd added through addProCmdToCompleteFirstBeforeAskingCreateNew
     * has not been removed. The entries are held in a HashSet, so adding the same command twice
     * and then removing it once leaves none pending.
     */
    public static boolean isWaitingForProCmdToCompleteForCreateNew() {
        boolean result = false;
        if (!_waitForProcessToProCmdToCompleteForCreateNew.isEmpty()) {
            result = true;
        }
        return result;
    }
}
