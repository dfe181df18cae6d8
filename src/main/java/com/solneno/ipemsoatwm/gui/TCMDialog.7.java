package com.solneno.ipemsoatwm.gui;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.cadpdm.soa.RefreshWorkspaceCommand;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.RibbonBarButton;
import com.solneno.ipemsoa.ConsistentIdentityValidatorForCacheManager;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TCMDialog extends OperationCollectionDialog {
    
    private boolean _isActive = false;
    
    private OperationCollectionModel _model = null;
    // instance variable to check availibility of refreshed models in this session
    private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();
    // instance variable to close this dialog once the operation is completed
    public boolean _closeDialogAfterUpdate = false;
    
    // Flag indicated if any operation is in progress
    private static boolean operationInProgress = false;
    private boolean _requireGUIRefresh = true;
    
    /**
     * Checks whether max allowed no of files allowed exceeded or not
     */
    private boolean maxNoOfFileExceeded() {
        boolean result = false;
        CacheWorkspaceManager cacheWorkspaceManager = ServiceManagerHolder.get().getCacheWorkspaceManager();
        // get current workspace path
        String currentCachePath = cacheWorkspaceManager.getCurrentWorkspacePath();
        // get set of CAD files from the workspace
        HashSet<String> CacheFiles = cacheWorkspaceManager.getCADFilesFromWorkspace(currentCachePath);
        // if number of current files in the workspace exceeds the workspace limit
        if(cacheWorkspaceManager.isWorkspaceNumFilesLimitExceeded(CacheFiles.size())) {
            cacheWorkspaceManager.displayMaxNumOfFilesInWorkspaceAlert();
            result = true;
        }
        return result;
    }
    
    @Override
    protected void okAction() {
        
        // The flag is cleared before work starts. Only performOkAction or
        // restoreModelsFromRegistry set it back to true, so the table is redrawn only when one of
        // them asks for it.
        _requireGUIRefresh = false;
        if (performPreUpdateValidations()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    performOkAction();
                }
            };
            
            Runnable swingr = new Runnable() {
                @Override
                public void run() {
                    LogHolder.log(2, "TCM Thread: Starting Update model GUI update thread");
                    
                    // This runnable runs on the Swing thread after the worker, so the table is
                    // cleared, re-sorted and rebuilt only when the worker asked for it. The flag
                    // is then cleared so the next OK starts clean.
                    if (_requireGUIRefresh) {
                        getTable().clearSelection();
                        getTable().applySorter();
                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    _requireGUIRefresh = false;
                    LogHolder.log(2, "TCM Thread: Terminating Update model GUI update thread");
                }
            };
            
            // The update runs off the event thread so the dialog stays responsive; the table work
            // is handed back to Swing in swingr.
            invokeOnSeparateThread(r, swingr);
        }
    }
    
    /*
     * This function is used to Discard the PDM information of models selected
     * for update. This is done, only when operation is canceled or any
     * exception occurs and the potential PDM information updated because of
     * registry lookup for this models should be discarded.
     */
    private HashSet getModelsSelectedForUpdateAndDiscardPDMInfo() {
        // Each element's PDM info is replaced with a fresh empty object before it is added, so the
        // registry lookup that follows starts from blank data rather than partial results.
        HashSet modelsToBeRestored = new HashSet();
        
        CheckOutCollection cacheManageCollection = (CheckOutCollection) getOperationCollectionModel().getOperationCollection();
        // Iterate over CheckOutCollection and get the models selected for
        // update
        Iterator iter = IteratorHelper.newOperandIterator(cacheManageCollection.getIterator());
        while (iter.hasNext()) {
            CheckOutElement element = (CheckOutElement) iter.next();
            element.setPDMInfo(ServiceManagerHolder.get().newPDMInfo());
            modelsToBeRestored.add(element);
        }
        return modelsToBeRestored;
    }
    
    private void updatePDMInformationOfModelsFromRegistry(Collection elemsToFind) throws CADPDMException, UserCancelException {
        // An empty or null collection skips the registry lookup completely.
        if (!ObjectUtil.isEmpty(elemsToFind)) {
            OperationElement[] elems = (OperationElement[]) elemsToFind.toArray(new OperationElement[elemsToFind.size()]);
            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            RegistryUpdator regUpdator = pdm.getRegistryUpdator();
            regUpdator.findModelsFromRegistry(elems);
        }
    }
    
    public void restoreModelsFromRegistry() {
        
        // Get the models for which update operation was performed
        HashSet modelsToBeRestored = getModelsSelectedForUpdateAndDiscardPDMInfo();
        
        try {
            
            updatePDMInformationOfModelsFromRegistry(modelsToBeRestored);
            
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            cad.updateStamps(getOperationCollectionModel().getOperationCollection(), modelsToBeRestored);
        } catch (Exception e) {
            LogHolder.log(0, "Failure In Restoring Models from Registry during cancel of CacheManager Update Operation. Details :", e);
        } finally {
            // The operation is always completed and a GUI refresh requested, even when the restore
            // fails and the failure is only logged.
            completeTCMOperation();
            _requireGUIRefresh = true;
        }
    }
    
    /**
     * Function validates this dialog for ensuring that something is selected
     * for update
     *
     * This function returns false if no models are selected for update
     */
    private boolean validateForModelSelection(boolean displayAlert, String alertMsg) {
        ServiceManager sm;
        
        boolean modelsSelected = false;
        
        CheckOutCollection cacheManageCollection = (CheckOutCollection) getOperationCollectionModel().getOperationCollection();
        
        // Uses the same filter as selectedModelForUpdate, so a collection that holds only skipped
        // foreign in-session models counts as having nothing selected.
        if (selectedModelForUpdate(cacheManageCollection).size() > 0) {
            modelsSelected = true;
        }
        
        if (!modelsSelected && displayAlert) {
            sm = ServiceManagerHolder.get();
            sm.getAlertHandler().alert(2, alertMsg);
        }
        
        return modelsSelected;
    }
    
    /*
     * This function returns the Collection of models selected for Update.
     */
    private Collection selectedModelForUpdate(CheckOutCollection c) {
        Collection result = new ArrayList();
        boolean foreignMdlUpdateInSessionEnabled = ServiceManagerHolder.get().getConfig().isUpdateForeignModelInSessionEnable();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            // When in-session update of foreign models is off, non-native models that are open in
            // CAD are left out; all other operands are kept.
            if (foreignMdlUpdateInSessionEnabled == false && elem.isNativeCADModel() == false && elem.isInCAD().isTrue()) {
                
                continue;
            }
            result.add(elem);
        }
        return result;
    }
    
    protected void performOkAction() {
        ServiceManager sm = ServiceManagerHolder.get();
        LogHolder.entering("SyncDialog.okAction");
        
        OperationMonitor om = sm.getOperationMonitor();
        om.enable(this);
        om.start("com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh", -1);
        
        setStatus(false);
        startOperation(false, true);
        
        // Forces MANAGER before the refresh and load below, which run under this operation type;
        // it is set only when it differs, so the current value is left alone otherwise.
        if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER) {
            ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
        }
        // Before validation, refresh the Instances for models selected for Refresh.
        // Perform the validation only after getting the updated finder info for the
        // selected models
        refreshSelectedModels(OperationSubType.UNKNOWN);
        // before searching for dependencies, load all models
        // It is assumed that at this point, Model objects will be updated
        // appropriately for all models in collection
        sm.setOperationSubType(OperationSubType.UPDATE_DEPENDENCIES);
        // The subtype is set to UPDATE_DEPENDENCIES before loading, so the load step runs as a
        // dependency update and not as the UNKNOWN subtype used for the refresh.
        loadAllNotLoadedModels(getOperationCollection());
        
        // Clearing _co here means nothing kept from an earlier run is reused by this update.
        _co = null;
        
        SyncCollection c = (SyncCollection) getOperationCollectionModel().getOperationCollection();
        c.setShowDependencies(sm.getConfig().getCheckOutDependenciesShow());
        
        try {
            RenameHelper h = sm.newRenameHelper();
            boolean validRename = true;
            
            // Root source 0 takes the in-session path: identity is checked only when the CAD
            // session has files open, and a failed check raises an alert and cancels. Any other
            // root source only runs the consistent identity check, and its result does not stop
            // the update.
            if (c.getRootSource() == 0) {
                // Passing null asks for every in-session file; when the set is empty the rename
                // check is skipped and validRename stays true.
                HashSet<String> inSessionFiles = sm.getCADOperationHandler().getInSessionFiles(null);
                if (inSessionFiles.size() > 0) {
                    ConsistentIdentityValidator civ = new ConsistentIdentityValidatorForCacheManager(c);
                    civ.setCustomMsgKey("com.solneno.ipemsoatwm.gui.TCMDialog.msgConflictReqd");
                    civ.setRequireParentOfRenamnedModel(true);
                    civ.setRequireNone();
                    
                    validRename = h.validateIdentity(c, civ, false);
                    
                    if (!validRename) {
                        MessagePrinter mp = new ValidatorPrinter("com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl", null, civ);
                        sm.getAlertHandler().alert(0, "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename", mp);
                        // Throwing the cancel sends control to the catch below, which restores PDM
                        // info from the registry, so a failed rename check never reaches update().
                        throw new UserCancelException();
                    }
                }
            } else {
                ConsistentIdentityValidator civ = new ConsistentIdentityValidator(c);
                civ.setRequireNone();
                validRename = h.validateConsistentIdentity(c, civ);
            }
            OperationElement[] elems = c.toArrayOnlyOperandElements();
            try {
                // A failure to mark instance or generic is only logged at debug level, so the
                // update still goes ahead.
                SOADatasetHelper.setInstanceOrGeneric(elems);
            } catch (CADPDMException e) {
                LogHolder.debug(e);
            }
            
            // Update only when the in-session instances could be populated
            if (populateInSessionInstances(c)) {
                update(c);
            }
            
            if (_closeDialogAfterUpdate) {
                // When _closeDialogAfterUpdate is set, the dialog closes and the flag is reset so
                // the next run stays open unless it is set again; the background Cache Manager
                // command is then sent to the CAD client as well.
                cancelAction();
                // reseting the flag to false
                _closeDialogAfterUpdate = false;
                // closing the Backgroud Cache Manager too
                PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
                asyncClientManager.invokeMenuPick("~ Command `txd_backgroundCacheManager`;");
            } else {
                // Only the path that stays open asks for a table refresh; the Swing runnable
                // queued by okAction reads this flag.
                _requireGUIRefresh = true;
            }
            
        } catch (UserCancelException ex) {
            // A cancel discards the PDM info fetched for the selected models and reloads it from
            // the registry; any other exception is not caught here.
            restoreModelsFromRegistry();
        }
        LogHolder.exiting("SyncDialog.okAction");
    }
    
    /**
     * This method would refresh all the currently selected models in Cache Manager Dialog
     */
    private void refreshSelectedModels(OperationSubType subType) {
        LogHolder.entering("TCMDialog.refreshSelectedModels");
        
        // Instead of passing all the models in the session, we are going to pass only the models selected in cache manager
        HashSet modelsWithSelectedRevision = new HashSet();
        OperationCollection c = getOperationCollectionModel().getOperationCollection();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        while (iter.hasNext()) {
            elem = (OperationElement) iter.next();
            modelsWithSelectedRevision.add(elem.getCADIdentifier());
        }
        
        // This local copy of the singleton is never read.
        TCMDialog dialog = _dialog;
        
        /** Creates and executes a Refresh Command for refreshing the current workspace. */
        RefreshWorkspaceCommand cmd = new RefreshWorkspaceCommand(getOperationCollection(), modelsWithSelectedRevision,
                OperationType.MANAGER, subType, false);
        cmd.execute();
        
        LogHolder.exiting("TCMDialog.refreshSelectedModels");
    }
    
    /**
     * This method would create the map for Cache Manager Dialog to Determine which model is selected for which revision option
     */
    private HashMap getSelectedModelsRevisions() {
        HashMap modelsWithSelectedRevision = new HashMap();
        // get the current operation Model
        OperationCollection c = getOperationCollectionModel().getOperationCollection();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        
        while (iter.hasNext()) {
            
            elem = (OperationElement) iter.next();
            SOAInfo info = (SOAInfo) elem.getPDMInfo();
            String rev = info.getItemRevision();
            // Elements with an empty item revision are left out of the map, so the caller treats
            // them as having no selected revision.
            if (!ObjectUtil.isEmpty(rev)) {
                modelsWithSelectedRevision.put(elem.getCADIdentifier(), rev);
            }
        }
        return modelsWithSelectedRevision;
    }
    
    /**
     * When session is not saved in TC object cache, Dependencies were not
     * processed, causing failure in adding operands. To eliminate the problem,
     * before processing dependencies, check the TC cache, and load objects
     * which are not loaded
     */
    private void loadAllNotLoadedModels(OperationCollection c) {
        HashSet modelsWithoutTCObjects = new HashSet();
        
        // go over collection to check which of the models
        // do not have TC object information
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        while (iter.hasNext()) {
            elem = (OperationElement) iter.next();
            // Operand elements whose PDM objects are not loaded yet are gathered so dependency
            // processing can add them as operands.
            if (elem.getPDMInfo().isPDMObjectsLoaded() == false) {
                modelsWithoutTCObjects.add(elem);
            }
        }
        
        // Handle reference elements
        ReferenceOperationCollection ref = c.getReferenceOperationCollection();
        if (ref != null) {
            // for all opse, see if there is a ref and if
            // corresponding ref has not been loaded yet
            // load them in addtional collection
            iter = c.getIterator();
            while (iter.hasNext()) {
                elem = (OperationElement) iter.next();
                try {
                    OperationElement refElem = ref.getReferenceElement(null, elem);
                    if (refElem != null) {
                        modelsWithoutTCObjects.add(refElem);
                    }
                } catch (CADPDMException e) {
                    LogHolder.log(0, e.getStackTrace());
                }
            }
        }
        
        // if more than one models are selected for update operation,
        // it will result into gettting TEM object files for all the
        // models selected for update
        if (!ObjectUtil.isEmpty(modelsWithoutTCObjects)) {
            OperationElement[] elems = new OperationElement[modelsWithoutTCObjects.size()];
            elems = (OperationElement[]) modelsWithoutTCObjects.toArray(elems);
            SynchronizationHandler sch = ServiceManagerHolder.get().getSynchronizationHandler();
            
            try {
                sch.loadeAndCacheObjects(elems);
            } catch (CADPDMException e) {
                LogHolder.log(0, e.getStackTrace());
            }
        }
    }
    
    /**
     * This method would load the revisions selected in Cache Manager for models whose loaded revision differs
     */
    private void identifyAndloadSelectedRevisionOfModels(HashMap modelsWithSelectedRevision) {
        
        try {
            // Creating a Collection of OperationElement for which revision ID need to be reloaded
            Collection<OperationElement> modelsNeedRevsionUpdate = new ArrayList<OperationElement>();
            // Create an List to be passed for revision loading;the elements and revisions in both list should have same size
            Collection<String> revIdsForModels = new ArrayList<String>();
            // get the current operation Model
            OperationCollection c = getOperationCollectionModel().getOperationCollection();
            Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            OperationElement elem;
            String laodedRevisionID;
            String selectedRevID;
            while (iter.hasNext()) {
                elem = (OperationElement) iter.next();
                
                // get the Revision ID for the loaded Model
                laodedRevisionID = SOAItemHelper.getExistingItemRevID(elem);
                // get the ID of the Revision selected in Cache Manager
                selectedRevID = (String) modelsWithSelectedRevision.get(elem.getCADIdentifier());
                
                // A model is queued only when both revisions are non-empty and differ, and only
                // once. Element and revision are added together, so the two lists stay the same
                // length and index i in one matches index i in the other.
                if (!ObjectUtil.isEmpty(laodedRevisionID) && !ObjectUtil.isEmpty(selectedRevID) && !selectedRevID.equals(laodedRevisionID) && !modelsNeedRevsionUpdate.contains(elem)) {
                    // add an element to the list
                    modelsNeedRevsionUpdate.add(elem);
                    // add a revisionID to list
                    revIdsForModels.add(selectedRevID);
                }
                
            }
            //load revision
            if (!ObjectUtil.isEmpty(modelsNeedRevsionUpdate)) {
                loadRevisionOfModels(modelsNeedRevsionUpdate, revIdsForModels);
            }
        } catch (Exception e) {
            LogHolder.log(e);
        }
    }
    
    /**
     * This method would load newer revison for Models for which
     * newer revisions were selected
     */
    private void loadRevisionOfModels(Collection<OperationElement> modelsNeedRevsionUpdate,
            Collection<String> revIdsForModels) throws CADPDMException {
        
        // Convert the Collect to the array of Operation Element for change REVISION ID to be called
        OperationElement[] elemsForChangeRevID = new OperationElement[modelsNeedRevsionUpdate.size()];
        elemsForChangeRevID = (OperationElement[]) modelsNeedRevsionUpdate.toArray(elemsForChangeRevID);
        
        // Convert the Collection to the array of String for  revision needed for these models
        String[] revIds = new String[revIdsForModels.size()];
        revIds = (String[]) revIdsForModels.toArray(revIds);
        //setRevisionID for each model selected
        for (int i = 0; i < elemsForChangeRevID.length; i++) {
            SOAItemHelper.setExistingItemRev(elemsForChangeRevID[i], revIds[i]);
        }
        
        // use RevIDHelper to identify revision locally
        SOARevIDHelper revIDHelper = new SOARevIDHelper();
        // Invoke Identify Rivision for these models with the revision loaded
        revIDHelper.selectRevID(elemsForChangeRevID, revIds);
        
        //Now since the TC object is loaded to be in synch with Cache After updating the TC Objects making the element to update
        Iterator iter1 = modelsNeedRevsionUpdate.iterator();
        OperationElement elem;
        while (iter1.hasNext()) {
            elem = (OperationElement) iter1.next();
            elem.setOperand(true);
        }
    }
    
    public void reset() throws CADPDMException {
    }
    
    private static TCMDialog _dialog = null;
    
    /** Set when the refresh button was clicked */
    private boolean _isRefreshButtonClicked = false;
    private CheckOutCollection _co = null;
    private RibbonBarButton _delWorkspaceBtn = null;
    
    // Workspace panel for cache
    private TCMWorkSpacePanel _cachePanel = null;
    
    public static boolean display(SyncCollection c, HashSet<CADIdentifier> refreshedModels) throws CADPDMException, InterruptedException, InvocationTargetException {
        boolean result = false;
        // The dialog is a single shared instance. Later calls reuse it by clearing the selection,
        // resetting the workspace combo and swapping in the new collection, while the first call
        // builds it.
        if (_dialog != null) {
            _dialog.getTable().clearSelection();
            // reset cache workspace combo from cache workspace set
            _dialog._cachePanel.resetWorkspaceToCurrent();
            // disable delete workspace button if workspace is default
            CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
            boolean isNotDefaultWorkspace = true;
            // The delete-workspace button is disabled only when the current workspace name equals
            // the configured default name.
            if (cacheWorkspaceMgr.getCurrentWorkspaceName().equals(ServiceManagerHolder.get().getConfig().getImanDefaultWorkspaceName())) {
                isNotDefaultWorkspace = false;
            }
            
            _dialog._delWorkspaceBtn.setEnabled(isNotDefaultWorkspace);
            
            _dialog.getOperationCollectionModel().setOperationCollection(c, false);
        } else {
            createDialog(c);
        }
        
        // assign the values of refreshedModels to the instance variable of TCMDialog class
        _dialog._refreshedModels = refreshedModels;
        
        // Off the event thread, display runs again on Swing through invokeAndWait and blocks until
        // it returns. Exceptions inside are only logged, and the status is read after the call.
        if (SwingUtilities.isEventDispatchThread()) {
            _dialog.updateWindow();
            GUIUtil.addRelatedWindowAndRaise(_dialog);
            ServiceManagerHolder.get().getOperationMonitor().disable();
            LogHolder.log(2, "PERF: Cache Manager dialog ends");
            
            _dialog.activate();
            result = _dialog.getStatus();
        } else {
            final SyncCollection toProcess = c;
            final HashSet<CADIdentifier> refreshedModelsSet = refreshedModels;
            final Runnable doDisplay = new Runnable() {
                @Override
                public void run() {
                    try {
                        display(toProcess, refreshedModelsSet);
                    } catch (Exception e) {
                        LogHolder.log(e);
                    }
                }
            };
            SwingUtilities.invokeAndWait(doDisplay);
            if (_dialog != null) {
                result = _dialog.getStatus();
                GUIUtil.removeRelatedWindow(_dialog);
            }
        }
        return result;
    }
    
    /**
     * Synchronized with a null check so concurrent first calls create only one dialog.
     */
    private static synchronized void createDialog(SyncCollection c) throws CADPDMException {
        if (_dialog == null) {
            _dialog = new TCMDialog(c);
            GUIUtil.center(_dialog);
        }
    }
    
    // Listener for left double clicks on table rows
    private class FolderOpenListener extends MouseAdapter {
        FolderOpenListener() {
        }
        
        @Override
        public void mouseClicked(MouseEvent e) {
            // The modifier check needs exactly the left button with no other modifier held, so a
            // double click with a modifier is ignored.
            if (e.getClickCount() == 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                JTable table = getTable();
                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0) {
                    OperationElement elem = (OperationElement) _model.getOperationElementAt(row);
                }
            }
        }
    }
    
    private void renameOperationElements(Map identifiers) {
        OperationCollectionModel ocm = getOperationCollectionModel();
        ocm.renameOperationElements(identifiers);
        SyncCollection c0 = (SyncCollection) ocm.getOperationCollection();
        // When the root source is 0 this returns early; the rename itself has already been applied
        // above.
        if (c0.getRootSource() == 0) {
            return;
        }
    }
    
    @Override
    public void doRefresh() {
        // An automatic refresh is skipped while the dialog is active or an operation is running;
        // the two-argument overload does its own check.
        if (_isActive || operationInProgress) {
            return;
        }
        doRefresh(null, null);
    }
    
    public void doRefresh(String manualRefreshType, ArrayList displayedElements) {
        LogHolder.entering("TCMDialog.doRefresh");
        
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        // Check for PERF summary already in progress
        if (!LogHolder.isPerfSumInProgress()) {
            
            String refreshType = "refresh";
            if (manualRefreshType != null) {
                refreshType = manualRefreshType;
            }
            
            LogHolder.log(2, "PERF: TCM Dialog Workspace " + refreshType + " begins");
            LogHolder.beginPerfSum();
        }
        
        // Clear any alert that is present in the session for this model before refresh
        clearAlertForModelRefresh();
        
        // Reset the attribute used for recording the roots which have an error
        rm.reset();
        
        // The in-progress check applies only to automatic refreshes or those started from the
        // refresh button. Other manual refresh types skip it and keep the current operation type.
        if (manualRefreshType == null || _isRefreshButtonClicked) {
            // check if any other operation is in progress
            if (operationInProgress || rm.getRefreshInProgress()) {
                LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
                ah.alertMessage(2, sm.getResourceBundle().getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
                return;
            } else {
                if (sm.getOperationType() != OperationType.MANAGER) {
                    sm.setOperationType(OperationType.MANAGER);
                }
            }
        }
        
        // Start setup and do refresh
        startOperation(true, true);
        
        try {
            OperationCollectionModel ocm = getOperationCollectionModel();
            SyncCollection c = (SyncCollection) ocm.getOperationCollection();
            
            // use the current cache workspace as the target directory
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File dir = fileSanitizer.newFileLogError(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
            
            SyncCollection co = sm.newSyncCollection();
            co.setFilter(sm.getFilterManager().getUpdateFilter());
            co.setTargetDirectory(dir);
            
            getTable().clearSelection();
            
            OperationMonitor om = sm.getOperationMonitor();
            om.enable(this);
            om.start("com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh", -1);
            
            OperationCollection opColl = c;
            // Without a list of displayed elements, the scan goes into a new collection with the
            // update filter; with one, it goes into the dialog's current collection.
            if (displayedElements == null) {
                opColl = co;
            }
            executeAddDirectory(dir, opColl, true, displayedElements);
           
        } catch (Exception e) {
            LogHolder.debug("Error during refresh: ", e);
            LogHolder.log(0, e);
        }
        
        LogHolder.exiting("TCMDialog.doRefresh");
    }
}
