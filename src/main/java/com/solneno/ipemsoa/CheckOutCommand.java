package com.solneno.ipemsoa;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ProcessResult;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.IncludeDrawingsFilterCondition;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.cadpdm.printers.IncompleteDisplayPrinter;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.printers.ProcessResultPrinter;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.PDMToCADAttributeMappingFilter;
import com.solneno.cadpdm.soa.SOACheckoutCommandHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAInstructionFileHelper;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.StructureInformationHelper;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.cadpdm.soa.ipro.IProModeValidator;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.CheckOutDialog;
import com.solneno.ipemsoa.gui.FolderTreeDialog;
import com.solneno.ipemsoa.gui.SendToCADOpenDialog;
import com.solneno.ipemsoa.gui.SendToCADOpenDialogModel;
import com.solneno.util.CryptoLibrary;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/********************************************************************
 * The command that checks out data from the PDM.
 *
 ********************************************************************
 */
public class CheckOutCommand extends AbstractIpemSOABaseCommand
{

    /**
     * The title to use for the check-out dialog or send to CAD dialog
     */
    protected String _title;

    /**
     * Contains the full path and file name to the structured file
     */
    private String _path;

    /**
     * Indicates whether to display each check-out element in a window
     */
    private boolean _displayInWindow = false;

    /**
     * Indicates a UDF check-out
     */
    private boolean _isUDF = false;

    /**
     * Indicates a assembly component check-out
     */
    private boolean _isASMCMP = false;

    /**
     * Indicates a famtab component is to be forced added to
     * collection during checkout operation.
     */
    private boolean _forceFamTabAddOnCheckout = false;

    /**
     * Check out result data
     */
    private CheckOutResult _result = null;

    /**
     * The check-out operation collection - note that this
     * is stored as a protected field so that subclasses
     * can access directly
     */
    protected CheckOutCollection _c = null;

    /** 
     * Check out command helper for use with all check out type commands
     */
    protected SOACheckoutCommandHelper _checkOutHelper = null;

    /**
     * The name of the CAD command used for checking out models
     */
    protected String _checkOutOperationName = "open";
    /**
     * Displayed when the current model has pending actions that
     * prevent the check-out.
     */
    private static final String MSG_CHECKOUT_PRO_MODE_INCOMPLETE = "com.solneno.ipemsoa.CheckOutCommand.msgProModeIncomplete";

    /**
     * If this image is opened from an active workspace then this string is 
     * displayed on the title of the dialog when the title of the Open command
     * would ordinarily have been displayed.
     */
    private static final String LABEL_OPEN_FROM_ACTIVE_WORKSPACE = "com.solneno.ipemsoa.CheckOutCommand.lblOpenFromActiveWorkspace";

    /**
     * If this image is opened from a PSE then this string is displayed 
     * on the title of the dialog when the title of the Open command 
     * would ordinarily have been displayed.
     */
    private static final String LABEL_OPEN_FROM_PSE = "com.solneno.ipemsoa.CheckOutCommand.lblOpenFromPSE";

    /**
     * Alert displayed when the structure sync process result reports
     * model issues.
     */
    private static final String MSG_MODEL_ISSUE = "com.solneno.ipemsoa.CheckOutCommand.msgModelIssue";

    /**
     * Log message warning family table will not be included
     */
    private static final String MSG_FAMTAB_NOT_INCLUDED = "com.solneno.ipemsoa.CheckOutCommand.msgFamTabNotIncluded";

    /**
     * Prompt shown when a family table generic is being checked out.
     */
    public static final String MSG_FAMTAB = "msg.checkout.famtable.exists";

    /**
     * Non master foreign/local models that the user selected for open
     * in the check-out or send to CAD dialog.
     */
    private HashSet<OperationElement> _nonMasterForeignModelsSelectedForOpen = null;

    public CheckOutCommand(String title, String path, boolean displayWindow)
    {
        _title = title;
        _path = path;
        _displayInWindow = displayWindow;
        _operationType = OperationType.CHECKOUT;
        _checkOutHelper = new SOACheckoutCommandHelper();
    }

    @Override
    protected void preExecute() throws ReportedException
    {
        LogHolder.log(Log.INFO,
            "PERF: Teamcenter -> " + _checkOutOperationName + " begins");

        // When another operation cannot start, an empty result is set and the base pre-execution
        // is skipped.
        if (!Operations.canOperationStart())
        {
            _commandResult = new CheckOutResult();
            return;
        }
        super.preExecute();
    }

    @Override
    protected void postExecute()
    {
        LogHolder.printPerfSum(_checkOutOperationName + " complete");

        cleanUp();
        _commandResult = _result;

        // This always runs after cleanUp, on success and on failure alike.
        Operations.operationPostProcess(true, _allowATNotifications);
    }

    @Override
    protected void handleException(Exception e)
    {
        // don't need to do anything here
        // that happens already in invokeCommand
    }

    @Override
    protected void createOperationCollection() throws CADPDMException
    {
        // _result.c points to the same collection as _c, so the printers and the registry update
        // see the same elements.
        _result = new CheckOutResult();
        _c = _serviceManager.newCheckOutCollection();
        _c.setFilter(_serviceManager.getFilterManager().getCheckOutFilter());

        // Initialize result object elements
        _result.c = _c;
    }

    /**
     * Runs the check-out: validates the insert path for UDF and assembly
     * component insertion, displays the check-out or send to CAD dialog,
     * validates the selection, collects the dependencies, prompts for
     * comments and then fetches and opens the models, either directly
     * or in the background.
     */
    @Override
    protected void invokeCommand()
    {
        LogHolder.entering("CheckOutCommand.invokeCommand");

        try
        {
            Model[] models = PEModelHelper.getCurrentModel();

            CacheWorkspaceManager cacheWorkspaceMgr;
            cacheWorkspaceMgr = ServiceManagerHolder.get()
                .getCacheWorkspaceManager();

            if (_isUDF)
            {
                cacheWorkspaceMgr.validatePathForInsertOrReplace(
                    PEModelHelper.getCADIdentifier(models[0]),
                    new File(PEModelHelper.getFileName(models[0]))
                        .getParentFile());
            }
            else if (_isASMCMP)
            {
                cacheWorkspaceMgr.validatePathForInsertOrReplace(
                    PEModelHelper.getCADIdentifier(models[0]),
                    PEModelHelper.getActiveModelPathForInsert());
            }

            // Flag that determines whether a Checkout operation has been
            // triggered from the PSE or not.
            boolean sendFromPSEOrActiveWorkspace = false;

            // setPath must run first. checkRequesterAndReassignTitle decides the requester only
            // from whether _path is null.
            setPath();

            // A non-null path, given to the constructor or taken from the async client, means the
            // request came from outside the CAD menu. This decides which dialog is shown and what
            // title it has.
            sendFromPSEOrActiveWorkspace = checkRequesterAndReassignTitle(sendFromPSEOrActiveWorkspace);

            openOuterBracket(); /* start outer bracket */
            openBracket(); /* start bracket */

            _serviceManager.getRegistry().updateRegistry(true);

            Operations.activeWorkspaceBeginTracking();

            PEOperationHandler pe = (PEOperationHandler)_serviceManager
                .getCADOperationHandler();

            setTargetDirectory(pe);

            ((PECheckOutCollection)_c).setDisplayInWindow(_displayInWindow);

            // clear out the cached NX JT datasets
            SOADependencyCollector.clearNXJTDatasets();

            SOADependencyCollector.clearCachedGRMRelationsMap();
            closeBracket(); /* end bracket */

            displayDialog(sendFromPSEOrActiveWorkspace);      

            _checkOutHelper.updateOperationElements(_c);

            LogHolder.debug("User selected a model to check-out");

            enableAndStartOperationMonitor();

            Validator v = new IProModeValidator(_c);
            failedValidationAlert(v);

            openBracket(); /* start bracket */
            _checkOutHelper.clearNonExportedElements();
            closeBracket(); /* end bracket */

            // A background export helper already chosen in the check-out dialog skips the whole
            // dependency collection step. Otherwise it can come from the dependencies dialog
            // inside addDependencies, or stay null, in which case models are fetched in the
            // foreground.
            BackgroundExportHelper bh = _c.getBackgroundExportHelper();
            if (bh == null)
            {
                bh = addDependencies(pe);
            }

            // This runs after dependency collection so that the masters of the selected foreign
            // models are in the collection and can be given the display flag.
            selectForeignModelMasterForOpen();
            // The monitor is turned off while the comment prompt is modal and is restarted right
            // after it.
            _operationMonitor.disable();
            
            _checkOutHelper.propmtUserForComments(_c, bh);      

            enableAndStartOperationMonitor();

            // With a background export the working directory is not changed in the CAD session.
            if (!_c.isBackgroundExportSelected())
            {
                // Set the working directory before exporting and
                // opening the collection
                pe.setWorkingDirectory(_c);
            }

            performFetchAndOpenModels(bh);
        }
        catch (UserInterruptException e)
        {
            PEModelHelper.resetAsmModelForInsert();
            _operationMonitor.disable();
            _alertHandler.status("msg.checkout.cancel");
        }
        catch (Throwable e)
        {
            _operationMonitor.disable();
            _alertHandler.alert(e, "msg.checkout.fail");
            unsuccessfulCheckOutAlert();
        }
        finally
        {
            // A "go back" request from a dialog marks the command for re-execution whether the run
            // succeeded, was cancelled or failed.
            if (AbstractDialog.goBack())
            {
                _reExecutionRequired = true;
            }
        }

        LogHolder.exiting("CheckOutCommand.invokeCommand");
    }

    /*
     * For each non master foreign model selected for open, opens its
     * master instead of the model itself.
     */
    private void selectForeignModelMasterForOpen()
    {
        if (ObjectUtil.isEmpty(_nonMasterForeignModelsSelectedForOpen))
        {
            return;
        }

        Iterator<OperationElement> iter = _nonMasterForeignModelsSelectedForOpen
        .iterator();

        while (iter.hasNext())
        {
            CheckOutElement nonmaster = (CheckOutElement)iter.next();
            // The element is looked up again in the collection by its identifier. The set holds
            // the elements the dialog returned, and those may not be the instances now held in _c.
            CheckOutElement elem = (CheckOutElement) _c
                .get(PDMIdentifierAdapter.unwrap(nonmaster
                    .getCADIdentifier()));

            // Only models still marked for display are switched over, so the master is displayed
            // instead of the non-master model.
            if (elem.isDisplay())
            {
                elem.setDisplay(false);

                CheckOutElement master = (CheckOutElement) _c.getMaster(elem);
                if (!ObjectUtil.isEmpty(master))
                {
                    master.setDisplay(true);
                }
            }

        }
    }

    /**
     * @param bh
     *            the background helper
     * @throws CADPDMException
     *             is thrown when a processing error occurs
     * @throws UserCancelException
     */
    protected void performFetchAndOpenModels(BackgroundExportHelper bh)
    throws CADPDMException, UserCancelException
    {
        CADStructureSyncParentData.CADSyncAction cadSyncAction = CADStructureSyncParentData.CADSyncAction.NO_SYNC;
        HashSet bomStructureModifiedparents = new HashSet();
        HashSet onlyBOMAttributeModifiedparents = new HashSet();
        List<CADStructureSyncOccResult> bomSyncResult = new ArrayList<CADStructureSyncOccResult>();

        // Foreground path: export and open, report skipped models, then sync the CAD structure
        // with the BOM if needed, and stamp the changed assemblies. The background path only hands
        // the collection to the helper.
        if (bh == null)
        {
            exportAndOpenModels();

            String[] columnHeadersName = selectAndDisplayAlert();
            ProcessResult processResult = null;

            enableAndStartOperationMonitor();
            // The sync action is read after the models are opened, because the structure sync
            // works on models in session.
            cadSyncAction = getCADSyncAction(_c);

            if (_checkOutHelper.isCADStructureSyncRequired(_c,
                cadSyncAction, _path))
            {
                openBracket(); /* start bracket */

                LogHolder.debug("Update BOM parents in session");
                enableAndStartOperationMonitor();

                enableAndStartOperationMonitor();

                bomSyncResult = performStructureSyncWithBOMAttribute(_c,
                    cadSyncAction);

                // This splits the sync results into two sets of parent identifiers: parents whose
                // structure changed and parents where only BOM attributes changed. These sets
                // drive both the stamps and the save.
                _checkOutHelper.processStructureSyncResult(
                    bomStructureModifiedparents,
                    onlyBOMAttributeModifiedparents, bomSyncResult);

                enableAndStartOperationMonitor();
                closeBracket(); /* end bracket */

                new ProcessResultPrinter(processResult, columnHeadersName);
                ProcessResultPrinter prp = new ProcessResultPrinter(
                    processResult, columnHeadersName);

                if (!prp.isEmpty())
                {
                    _operationMonitor.disable();
                    _serviceManager.getAlertHandler().alert(
                        AlertHandler.WARNING, MSG_MODEL_ISSUE, prp);
                    enableAndStartOperationMonitor();
                }
            }

            // The run counts as completed before the attribute copy and the stamping. cleanUp
            // reports success from this flag.
            _result.completed = true;

            updateAttributesForModelsInSession();
            // Here we remark the assemblies as appropriate. So if only
            // the occcurrence has been modified then the model is flag
            // as 'IntegrationModAttr'.
            setIntegrationModFlag(bomStructureModifiedparents,
                onlyBOMAttributeModifiedparents);
        }
        else
        {
            fetchModelsInBackground(bh);
        }
        enableAndStartOperationMonitor();

        enableAndStartOperationMonitor();

        // This also runs for background fetches. There the BOM parent set is empty, so a save
        // happens only when automatic attribute save is configured.
        saveModifiedModels(bomStructureModifiedparents);

        // The registry is updated only after saving, so that the stamps written by
        // updateStampsAndRegister are recorded.
        _checkOutHelper.updateRegistry(_c, _result);

        _checkOutHelper.displayBOMSyncSummary(bomSyncResult, _c,
            cadSyncAction);

    }

    /**
     * Determines whether a structure sync is required for the collection.
     * @param cadSyncAction the CAD sync action of the operation
     * @return true if structure sync is required; false otherwise
     * @throws CADPDMException 
     * @throws ProgrammerCancelledException 
     */
    protected boolean isCADStructureSyncRequired(CADStructureSyncParentData.CADSyncAction cadSyncAction) throws CADPDMException, ProgrammerCancelledException
    {
        return _checkOutHelper.isCADStructureSyncRequired(_c, cadSyncAction, _path);
    }

    /**
     * @param bomStructureModifiedparents
     *            the assemblies get IntegrationModOther stamp
     * @param onlyBOMAttributeModifiedparents
     *            the assemblies get IntegrationModAttr stamp
     */
    private void setIntegrationModFlag(HashSet bomStructureModifiedparents,
        HashSet onlyBOMAttributeModifiedparents)
    {

        // A parent is expected in at most one of the two sets. A parent in both would get both
        // stamps, "other" first.
        setIntegrationModOther(bomStructureModifiedparents);
        setIntegrationModAttr(onlyBOMAttributeModifiedparents);

    }

    /**
     * @param onlyBOMAttributeModifiedparents
     *            collection of bom parent element to be marked as
     *            IntegrationModAttr
     */
    private void setIntegrationModAttr(HashSet onlyBOMAttributeModifiedparents)
    {

        Iterator iter = onlyBOMAttributeModifiedparents.iterator();
        while (iter.hasNext())
        {
            CADIdentifier cadid = (CADIdentifier)iter.next();
            OperationElement onlyBOMAttributeModifiedParentElem = _c
                .get(cadid);
            // Identifiers from the sync result that are not in the collection are skipped.
            if (onlyBOMAttributeModifiedParentElem != null)
            {
                StampHelper
                    .setIntegrationModAttr(onlyBOMAttributeModifiedParentElem);
            }
        }

    }

    /**
     * @param bomStructureModifiedparents
     *            collection of bom parent element to be marked as
     *            IntegrationModOther
     */
    private void setIntegrationModOther(HashSet bomStructureModifiedparents)
    {
        Iterator iter = bomStructureModifiedparents.iterator();
        while (iter.hasNext())
        {
            CADIdentifier cadid = (CADIdentifier)iter.next();
            OperationElement bomModifiedParentElem = _c.get(cadid);
            if (bomModifiedParentElem != null)
            {
                StampHelper.setIntegrationModOther(bomModifiedParentElem);
            }
        }
    }

    /**
     * @throws CADPDMException
     *             is thrown when a processing error occurs
     * @throws UserCancelException
     */
    private void exportAndOpenModels() throws CADPDMException,
    UserCancelException
    {
        openBracket(); /* start bracket */

        // Stamps are updated before the in-session flags are cleared and before the update, so the
        // sync handler compares against current stamps.
        _syncHandler.updateStamps(_c);

        setCheckOutCollectionPDMToCADAttributeMappingFilter();

        initializeCheckOutResultCollections();

        Iterator iter1 = _c.getIterator();

        // Every element starts as not in session. The update then marks the ones it actually
        // opens.
        while (iter1.hasNext())
        {
            OperationElement elem = (OperationElement)iter1.next();
            _serviceManager.getRegistry().setInSession(elem, false);
        }

        Approval required = _serviceManager.getConfig()
            .getCheckOutDependenciesContinueAfterError();

        // Whether to continue after access errors on dependencies is a configuration value, and it
        // is passed to the access restriction alert.
        SOADependencyCollector.alertForAccessRestrictionOnCheckOut(required);

        _syncHandler.update(_c, _result, true);

        enableAndStartOperationMonitor();

        closeBracket(); /* end bracket */

        _operationMonitor.disable();
    }

    /**
     * initialize the completed result collections.
     * 
     */
    private void initializeCheckOutResultCollections()
    {
        // These sets must exist before _syncHandler.update fills them. selectAndDisplayAlert and
        // unsuccessfulCheckOutAlert read them, and the latter checks them for null because a
        // failure can happen before this point.
        _result.completedCheckOut = new HashSet<OperationElement>();
        _result.completedOpen = new HashSet<OperationElement>();
        _result.skippedCheckOut = new HashSet<OperationElement>();
        _result.skippedOpen = new HashSet<OperationElement>();
    }

    @Override
    protected void initializeForReexecute()
    {
        // On re-execution an insert command keeps its title, so it stays in UDF or assembly
        // component mode, but it drops the path. A plain check-out drops the title, so the default
        // title is used again, and it shows each element in a window.
        if (_isUDF || _isASMCMP)
        {
            _path = null;
            _displayInWindow = false;
        }
        else
        {
            _title = null;
            _displayInWindow = true;
        }
        super.initializeForReexecute();
    }

    private BackgroundExportHelper addDependencies(PEOperationHandler pe)
    throws CADPDMException, UserCancelException,
    UserPauseException, InterruptedException,
    InvocationTargetException
    {
        SOAConnection connection = (SOAConnection)ServiceManagerHolder
            .get().getPDMConnection();

        openBracket(); /* start bracket */

        // This holds the identifiers of cloned family table top generics that must be forced into
        // the collection when deferred rename on open is enabled.
        Collection<CADIdentifier> forceFamTabAddCollection = new ArrayList<CADIdentifier>();
        populateForceFamTabAddCollection(connection,
            forceFamTabAddCollection);

        closeBracket(); /* end bracket */

        enableAndStartOperationMonitor();

        // askShowParents may prompt the user and returns only the generics whose instance was
        // chosen. Those generics are hidden later in showParents.
        Collection generics = askShowParents(forceFamTabAddCollection);

        enableAndStartOperationMonitor();

        boolean hasDependencies = false;

        hasDependencies = setHasDependencies(generics);  

        // If no dependencies dialog will be shown, comments are asked for here instead. Cancelling
        // aborts the whole check-out.
        commentPromptForSkippingDependenciesDialog();

        DependencyAction dependencyAction = _c.getDependencyAction();

        // For the add GRM action the current elements are fixed as roots before the PDM is asked
        // for dependencies.
        if (dependencyAction.isAddGRM())
        {
            _c.setRoots();
        }

        enableAndStartOperationMonitor();

        openBracket(); /* start bracket */

        // This replaces the value from setHasDependencies. The PDM answer is what decides the
        // dialog and the display rules below.
        hasDependencies = _checkOutHelper.askTCForModelDependencies(_c);

        enableAndStartOperationMonitor();

        // Cloned generics found after the dependency fetch are added to the list, so that
        // forceLoadAllFT also covers generics reached only through dependencies.
        getAllClonedFTGeneric(forceFamTabAddCollection);

        forceLoadAllFT(connection, forceFamTabAddCollection);

        // showParents adds elements from the PDM, so the bracket is closed before it. The second
        // closeBracket below then pairs with an outer open, and brackets are nested.
        if (generics != null)
        {
            closeBracket();
            showParents(generics);
        }

        closeBracket(); /* end bracket */

        // Root display is not changed for UDF inserts or background exports.
        if (!_isUDF && !_c.isBackgroundExportSelected())
        {
            setDisplayBasedOnRootModel(pe, hasDependencies,
                dependencyAction);
        }

        setOperandForUDFDependencies(hasDependencies);
        setDisplayForFTInsertion(generics);
        // This is cleared before the dependencies dialog so that the filtered models list reflects
        // only this run. saveModified later reads it.
        SOAElementCollector.resetFilteredModelsCollection();

        return skipOrDisplayDependenciesDialog(hasDependencies);

    }

    /**
     * Prompts for comments when the dependencies dialog is not shown.
     * 
     * @throws UserCancelException if the user cancels the prompt
     */
    private void commentPromptForSkippingDependenciesDialog() throws UserCancelException
    {
        _operationMonitor.disable();
        if(!_c.isShowDependencies())
        {
            if(!SOACheckOutDialog.promptComments(_c))
            {
                throw(new UserCancelException());
            }
        }

    }

    /**
     * @param connection
     * @param forceFamTabAddCollection
     *            collection of master parent elements of FamTab
     * @throws CADPDMException
     * @throws UserCancelException 
     * @throws UserPauseException 
     */
    private void forceLoadAllFT(SOAConnection connection,
        Collection<CADIdentifier> forceFamTabAddCollection)
    throws CADPDMException,
    UserCancelException, UserPauseException
    {
        // Forced family table loading applies only with deferred rename on open. The flag is set
        // in populateForceFamTabAddCollection.
        if (connection.isDeferredRenameEnabledOnOpen())
        {
            if (_forceFamTabAddOnCheckout)
            {
                Iterator iter = forceFamTabAddCollection.iterator();
                Collection<OperationElement> forceFamTabAddElems = new ArrayList<OperationElement>();
                while (iter.hasNext())
                {
                    // Identifiers added by getAllClonedFTGeneric may not be in _c, and then a null
                    // is added to the list.
                    forceFamTabAddElems
                    .add(_c.get((CADIdentifier)iter.next()));
                }
                addCompleteFamilyTableForce(forceFamTabAddElems);
            }
        }
    }

    /**
     * @param sendFromPSEOrActiveWorkspace
     *            flag indicating whether check out operation triggered from
     *            the PSE
     * @throws CADPDMException
     * @throws InterruptedException
     * @throws InvocationTargetException
     * @throws UserCancelException
     * @throws FileNotFoundException
     * @throws UserPauseException 
     */
    private void displayDialog(boolean sendFromPSEOrActiveWorkspace)
    throws CADPDMException, InterruptedException,
    InvocationTargetException, UserCancelException,
    FileNotFoundException, UserPauseException
    {
        // Display the GUI and populate the _c object based on whether
        // the operation is triggered from the CAD menu or the PSE.
        if (!sendFromPSEOrActiveWorkspace)
        {
            displayCheckOutDialog();           
        }
        else
        {
            SOAInstructionFileHelper.addInstructionFileModelsToCollection(
                _c, _path);

            // If the Operand collection received after parsing the TC
            // Instruction File is empty then alert the user and abort
            // the operation.
            noModelAdditionAlert();

            // When the action is add GRM, switching to a BOM difference is turned off in the send
            // to CAD dialog.
            boolean disableChangeToBOMDiff = (_c.getDependencyAction() == DependencyAction.ADD_GRM);

            if (!SendToCADOpenDialog.display(GUIUtil.title(_title),
                _c, disableChangeToBOMDiff, _path,
                sendFromPSEOrActiveWorkspace))
            {
                throw new UserCancelException();
            }
            enableAndStartOperationMonitor();
            SendToCADOpenDialogModel model = (SendToCADOpenDialogModel) SendToCADOpenDialog
            .get().getOperationCollectionModel();
            // The non-master foreign selections are read from the dialog model after it closes.
            // selectForeignModelMasterForOpen uses them.
            _nonMasterForeignModelsSelectedForOpen = model.getNonMasterForeignModelsSelectedForOpen();
        }
    }

    /**
     * @throws CADPDMException
     */
    private void updateAttributesForModelsInSession() throws CADPDMException
    {
        AttributeCopier attrCopier = _serviceManager.getAttributeCopier();
        Iterator iter = _c.getIterator();
        Iterator pdmtocaditer = _c.getPDMToCADAttributeMappingIterator(
            iter);
        Collection<OperationElement> elementsToUpdate = new ArrayList<OperationElement>();

        while (pdmtocaditer.hasNext())
        {

            OperationElement elem = (OperationElement)pdmtocaditer.next();
            // Reset inCAD info before copying the attributes
            elem.setInCAD(ThreeState.UNKNOWN);
            // Only elements whose model is loaded in the CAD session get PDM attributes copied.
            if ((PEModelHelper.getModel(elem) != null))
            {
                elementsToUpdate.add(elem);
            }
        }

        if (!ObjectUtil.isEmpty(elementsToUpdate))
        {
            CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(
                elementsToUpdate);
            attrCopier.pdmToCAD(attributeSyncCollection);
        }
    }

    /**
     * @param bomModifiedParentsToSave
     *            collection of bom parent element to be saved
     */
    private void saveModifiedModels(Collection bomModifiedParentsToSave)
    {

        try
        {
            PEOperationHandler pro = (PEOperationHandler)_serviceManager
                .getCADOperationHandler();
            Collection filteredModels = SOAElementCollector
                .getFilteredModelsCollection();
            CheckOutCollection coc = _c;

            // When automatic attribute save is on, every modified model is saved. Otherwise only
            // the BOM parents changed by the structure sync are saved, and nothing is saved when
            // that set is empty.
            if (_serviceManager.getConfig().getCheckoutAutoSaveAttributes())
            {
                Collection saved = pro.saveModified(coc, null,
                    filteredModels, false, false, null);

                _syncHandler.updateStampsAndRegister(coc, saved);
            }
            else if (!ObjectUtil.isEmpty(bomModifiedParentsToSave))
            {
                Collection saved = pro.saveModified(coc, null,
                    filteredModels, false, true,
                    bomModifiedParentsToSave);

                _syncHandler.updateStampsAndRegister(coc, saved);
            }

        }
        catch (Exception e)
        {
            LogHolder
            .debug("An error has occured while saving models then registering stamps after checkout operation: "
                + e.getMessage());
        }

    }

    /**
     * Performs the following clean up tasks
     * <ol>
     * <li>Disables the operation monitor</li>
     * <li>Clears the NX JT datasets from the SOADependencyCollector</li>
     * <li>Clears the access restricted models info</li>
     * <li>Clears all top Family Table element info from SOASummaryPanel</li>
     * <li>Clears all root drawings from SOADependencyCollector</li>
     * <li>Saves the Registry</li>
     * <li>Ends the Active Workspace tracking</li>
     * <li>Closes all outstanding brackets</li>
     * <li>Report success messages to the user</li>
     * <li>Resets the limit of the hierarchical traversal operation</li>
     * <li>Clear the indirect dependent relation map</li>
     * </ol>
     */
    private void cleanUp()
    {
        _operationMonitor.disable();
        SOADependencyCollector.clearNXJTDatasets();
        StructureInformationHelper.getAccessRestrictedModelsInfo().clear();
        SOASummaryPanel.clearTopFTElemMap();
        SOADependencyCollector.clearRootDrawings();
        _serviceManager.getRegistry().saveRegistry();
        activeWorkspaceEndTracking();
        closeAllBracket();

        // Success is reported only when the foreground path reached completion. A background fetch
        // reports its own status.
        if (_result != null && _result.completed)
        {
            _alertHandler.status("msg.checkout.success");
            new CheckOutPrinter(_result, null).showAlertMessage();
            LogHolder.log(Log.INFO, "PERF: " + _checkOutOperationName
                + " from Teamcenter Complete");
        }

        // A limit of -1 resets the hierarchical traversal limit for later operations.
        InterruptibleOperationHelper
        .setLimit(InterruptibleOperationHelper.HierarchicalTraversalOperation.class,
            -1);

        // clear cached relations
        SOADependencyCollector.clearIndirectDependency();
    }

    /**
     * End active workspace tracking.
     */
    protected void activeWorkspaceEndTracking()
    {
        Operations.activeWorkspaceEndTracking();
    }

    /**
     * If an exception occurred during processing, this method reports the
     * incomplete check-out or open to the user and sets the failure status.
     */
    private void unsuccessfulCheckOutAlert()
    {
        // When fewer elements were checked out than operands, the missing ones are reported.
        // Otherwise, if a load was requested, the models that were not opened are reported.
        if (_result.completedCheckOut != null
            && _result.completedCheckOut.size() != _c.getSizeOperands())
        {
            MessagePrinter mp = new IncompleteOperationPrinter(
                "msg.checkout.incompletedetail", _c, _result.completedCheckOut, new CheckOutPrinter(
                    _result, null));
            _alertHandler.alert(AlertHandler.INFO,
                "msg.checkout.incomplete", mp);
        }
        else if (_result.completedOpen != null && _c.isLoadRequested())
        {
            MessagePrinter mp = new IncompleteDisplayPrinter(
                "msg.open.incompletedetail", _c, _result.completedOpen, new CheckOutPrinter(_result, null));
            _alertHandler.alert(AlertHandler.INFO,
                "msg.open.incomplete", mp);
        }

        _alertHandler.status("msg.checkout.fail");
    }

    /**
     * Fetches models in the background by invoking the {@link BackgroundExportHelper}.
     * 
     * @param bh
     *            background export helper
     * @throws CADPDMException
     */
    private void fetchModelsInBackground(BackgroundExportHelper bh)
    throws CADPDMException
    {

        LogHolder.debug("Fetch models in background");

        SOAConnection connection = (SOAConnection)ServiceManagerHolder
            .get().getPDMConnection();

        // The login info is read by index 0 to 5: user, password, group, role, server name and
        // project.
        String[] loginInfo = connection.getloginInfo();
        String login = prepareLoginArguments(loginInfo);

        DatabaseInfo dbInfo = connection.getKnownDatabaseInfo();

        if (dbInfo != null)
        {
            bh.setLoginArguments(login, dbInfo.name);
        }
        else
        {
            bh.setLoginArguments(login, null);
        }

        // The target directory's workspace is removed from the registry before the background
        // export writes to it.
        _serviceManager.getCacheWorkspaceManager()
            .removeWorkspaceFromRegistry(
                _c.getTargetDirectory().getAbsolutePath());

        bh.execute(_c);

        _alertHandler
            .status("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutBgSuccess");

    }

    /**
     * @return array of column header names for process result printer
     */
    private String[] selectAndDisplayAlert()
    {
        // The one header is both used by the list printers here and returned for the process
        // result printer.
        String[] columnHeadersName = new String[1];
        columnHeadersName[0] = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblColumnHeaderModel";

        // At most one skipped-models alert is shown per run, checked-out models taking precedence.
        // The alerted flags stop the same list from being shown again.
        if (!_result.skippedCheckOut.isEmpty() && !_result.skippedCheckOutAlerted)
        {
            _operationMonitor.disable();

            MessagePrinter mp = new ListPrinter("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDtl",
                _result.skippedCheckOut, columnHeadersName);

            _alertHandler
            .alert(
                AlertHandler.INFO,
                "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkipped",
                mp);
            _result.skippedCheckOutAlerted = true;
        }
        else if (!_result.skippedOpen.isEmpty() && !_result.skippedOpenAlerted)
        {
            _operationMonitor.disable();

            MessagePrinter mp = new ListPrinter(
                "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDispDtl",
                _result.skippedOpen, columnHeadersName);

            _alertHandler
            .alert(
                AlertHandler.INFO,
                "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDisp",
                mp);
            _result.skippedOpenAlerted = true;
        }

        // "Nothing checked out" is a status only, not an error. The processing continues.
        if (_result.completedCheckOut.isEmpty())
        {
            _operationMonitor.disable();

            _alertHandler.status("msg.checkout.nothing");
        }
        else if (_c.isLoadRequested() && _result.completedOpen.isEmpty())
        {
            _operationMonitor.disable();

            _alertHandler.status("msg.checkout.nothing");
        }
        return columnHeadersName;
    }

    /**
     * Either displays the dependencies dialog or, when it is skipped,
     * runs the pre-validation checks and validates the collection.
     * 
     * @param hasDependencies
     *            true if model has dependencies; false otherwise
     * @return the background export helper chosen in the dialog, or null
     * @throws InterruptedException 
     * @throws InvocationTargetException 
     * @throws UserCancelException 
     * @throws CADPDMException 
     * @throws UserPauseException 
     */
    protected BackgroundExportHelper skipOrDisplayDependenciesDialog(boolean hasDependencies) 
    throws InterruptedException, InvocationTargetException, UserCancelException, CADPDMException, UserPauseException
    {       
        // Drawings matter for assembly components only when the check-out filter includes them.
        // Otherwise the PDM is not asked where the drawings live.
        boolean includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(_c.getFilter());

        boolean isDrwUnderSameItemIdAsParent = false;
        if (_isASMCMP && includeDrawings)
        {
            isDrwUnderSameItemIdAsParent = _serviceManager.getPDMOperationHandler().
            isDrwUnderSameItem(_c);
        }

        BackgroundExportHelper bh = null;
        // The dependencies dialog is shown only when the collection asks for it, and then either
        // for a plain check-out (neither UDF nor assembly component, with or without
        // dependencies), or for a UDF with dependencies, or for an assembly component with
        // dependencies whose drawing is not under the same item as its parent. The && binds
        // tighter than ||, so hasDependencies applies only to the insert cases.
        if ((!_isUDF && !_isASMCMP
            || (_isASMCMP && !isDrwUnderSameItemIdAsParent || _isUDF) && hasDependencies)
            && _c.isShowDependencies())
        {
            LogHolder.debug("Model has dependencies; displaying GUI");
            displayDependenciesDialog();
            enableAndStartOperationMonitor();

            bh = _c.getBackgroundExportHelper();
        }
        else
        {
            LogHolder.debug("Skipping dependencies GUI");

            enableAndStartOperationMonitor();

            // When the dialog is skipped, the checks it would have triggered run here, followed by
            // the validator.
            openBracket(); /* start bracket */

            _syncHandler.doPreValidationChecksOnCollection(_c, true);

            closeBracket(); /* end bracket */

            Validator validator = _serviceManager.newValidator(_c);
            failedValidationAlert(validator);
        }
        return bh;
    }

    /**
     * Displays the check-out dependencies dialog
     *
     * @throws InterruptedException 
     * @throws InvocationTargetException 
     * @throws UserCancelException 
     */
    protected void displayDependenciesDialog() throws InterruptedException, InvocationTargetException, UserCancelException
    {
        // The title is filled in with the current command title.
        String titleDep = StringUtil
        .replace(
            _resourceBundle
            .getString("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOutDependencies"),
            new String[]
                        {
                _title
                        });

        _operationMonitor.disable();
        if (!CheckOutDialog.display(GUIUtil.title(titleDep),
            _c))
        {
            throw new UserCancelException();
        }
    }

    /**
     * @param generics
     *            Used to flag top container model for FT insertion
     */
    private void setDisplayForFTInsertion(Collection generics)
    {
        // For assembly component insertion, master generics are displayed so that the top
        // container can be inserted.
        if (_isASMCMP && !ObjectUtil.isEmpty(generics))
        {
            Iterator iter = generics.iterator(); 
            while (iter.hasNext())
            {
                CheckOutElement elem = (CheckOutElement)iter.next();
                if (elem.isMaster())
                {
                    elem.setDisplay(true);
                }
            }
        }
    }

    /**
     * @param hasDependencies
     *            Flag indicating based on dependencies whether this
     *            operation has master and nonmaster models in collection or not
     */
    private void setOperandForUDFDependencies(boolean hasDependencies)
    {
        if (hasDependencies && _isUDF)
        {
            Iterator iter = _c.getIterator();
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();
                if (elem != null)
                {
                    // For a UDF with dependencies, every element in the collection becomes an
                    // operand, not just the selected ones.
                    if (!elem.isOperand())
                    {
                        elem.setOperand(true);
                    }
                }
            }
        }
    }

    /**
     * @param pe            
     * @param hasDependencies
     *            Flag indicating whether this collection has master and nonmaster models in collection or not
     * @param dependencyAction
     *            the dependency action; root models are marked as display
     *            only when it is open BOM or send from PSE
     */
    private void setDisplayBasedOnRootModel(PEOperationHandler pe, boolean hasDependencies, DependencyAction dependencyAction)
    {

        // Only roots that have relations and are native CAD, not drawings and not already
        // displayed, are switched to display. This happens only for open BOM or send from PSE.
        if (hasDependencies && dependencyAction.isOpenBOMOrSendFromPSE())
        {
            Iterator rootIter = _c.getIteratorRootOnly();

            while (rootIter.hasNext())
            {
                OperationElement rootElem = (OperationElement)rootIter.next();
                if (rootElem != null)
                {
                    CADRelation[] rels = rootElem.getRelations();
                    int relationCount = rels.length;
                    if (relationCount > 0)
                    {
                        if (((CheckOutElement)rootElem).isDisplay())
                        {                    
                        }
                        else if (pe.isDrawing(rootElem))
                        {                              
                        }
                        else
                        {
                            if (rootElem.getCADIdentifier().getCADType()
                                .isNativeCAD())
                            {
                                ((CheckOutElement)rootElem).setDisplay(true);
                            }                     
                        }
                    }
                }
            }
        }
    }

    /**
     * @param generics
     *            List of generic elements
     * @return whether this collection has master and nonmaster models in collection or not
     */
    private boolean setHasDependencies(Collection generics)
    {
        boolean flag = false;
        if (!ObjectUtil.isEmpty(generics))
        {
            // Outside assembly component mode any generic counts as a dependency. In that mode
            // only a master assembly does.
            if (!_isASMCMP)
            {
                flag = true;
            }
            else
            {
                Iterator iter = generics.iterator();
                while (iter.hasNext())
                {
                    CheckOutElement elem = (CheckOutElement)iter.next();
                    if (elem.isMaster() && elem.getCADIdentifier().getCADType().getString().equals("ASM"))
                    {
                        flag = true;
                    }
                }
            }
            if (flag)
            {
                _c.setShowDependencies(true);
            }
        }
        return flag;
    }

    /**
     * @param connection
     * @param forceFamTabAddCollection
     *            collection of master parent elements of FamTab
     * @throws CADPDMException
     */
    private void populateForceFamTabAddCollection(SOAConnection connection,
        Collection<CADIdentifier> forceFamTabAddCollection)
    throws CADPDMException
    {
        if (connection.isDeferredRenameEnabledOnOpen())
        {
            Iterator citer = _c.getIterator();
            // The flag is recomputed on every run and is true only if at least one cloned top
            // generic was found.
            _forceFamTabAddOnCheckout = false;
            while (citer.hasNext())
            {
                OperationElement elem = (OperationElement)citer.next();
                if (((SOAOperationElement)elem).isFamilyTableGeneric())
                {
                    OperationElement generic = PEModelHelper
                        .getTopGenericElement(elem);
                    SOAMetadataMediator metadataMediator = (SOAMetadataMediator) _serviceManager
                        .getMediator(SOAMetadataMediator.class);

                    if (generic != null
                        && metadataMediator.getIsClonedFT(generic))
                    {
                        _forceFamTabAddOnCheckout = true;
                        forceFamTabAddCollection.add(generic
                            .getCADIdentifier());
                    }
                }
            }
        }
    }

    /**
     * @param v
     *            validation object
     * @throws UserCancelException
     */
    private void failedValidationAlert(Validator v) throws UserCancelException
    {
        // A validator that suppresses its general message cancels silently. Otherwise the user can
        // accept the warnings and continue.
        if (!v.validate())
        {
            if (v.suppressGeneralMessage())
            {
                throw new UserCancelException();
            }
            else if (!_alertHandler.confirmValidatorOKCancel(
                "msg.checkout.validationerror",
                "msg.checkout.validationwarning", null, null, v))
            {
                throw new UserCancelException();
            }
        }
    }

    /**
     * @throws CADException
     */
    private void setPath() throws CADException
    {
        if (_path == null)
        {
            PEAsyncClientManager asyncClientManager = PEServiceManagerHolder
                .get().getPEAsyncClientManager();
            _path = asyncClientManager.getTcxmlPathData();
        }
    }

    /**
     * Start the operation monitor
     */
    private void enableAndStartOperationMonitor()
    {
        _operationMonitor.enable(null);
        // The operation monitor is restarted after every modal prompt. -1 is passed as the step
        // count.
        _operationMonitor.start(
            "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOut",
            -1);
    }

    /**
     * @throws UserCancelException
     */
    private void noModelAdditionAlert() throws UserCancelException
    {
        // An empty collection is alerted with severity 0 and cancels the operation.
        if (_c.getSize() == 0)
        {
            _alertHandler
            .alert(
                AlertHandler.ERROR,
                _resourceBundle
                .getString("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgInvalidSelections"));
            throw new UserCancelException();
        }
    }

    /**
     * Display the check out dialog and wait for a user selection (or cancellation)
     * @throws CADPDMException
     * @throws InterruptedException
     * @throws InvocationTargetException
     * @throws UserCancelException
     */
    private void displayCheckOutDialog() throws CADPDMException,
    InterruptedException,
    InvocationTargetException,
    UserCancelException
    {

        LogHolder.debug("Displaying check-out GUI");

        _operationMonitor.disable();

        if (!FolderTreeDialog.display(GUIUtil.title(_title), _c, _path))
        {
            throw new UserCancelException();
        }
        // A copy is made of the dialog's set. It stays null when nothing was selected, and
        // selectForeignModelMasterForOpen then does nothing.
        HashSet nonMastFornSelModels = FolderTreeDialog.getDialog() 
            .getNonMasterForeignModelsSelectedForOpen();

        if (!ObjectUtil.isEmpty(nonMastFornSelModels))
        {
            _nonMasterForeignModelsSelectedForOpen = new HashSet<OperationElement>();
            _nonMasterForeignModelsSelectedForOpen.addAll(nonMastFornSelModels);
        }

    }

    /**
     * @param pe
     * @throws CADPDMException
     */
    private void setTargetDirectory(PEOperationHandler pe)
    throws CADPDMException
    {
        // Assembly components are fetched next to the active model, so they can be inserted.
        // Otherwise the handler's default directory is used.
        if (_isASMCMP)
        {
            _c.setTargetDirectory(PEModelHelper
                .getActiveModelPathForInsert());
        }
        else
        {
            _c.setTargetDirectory(pe.getDefaultTargetDirectory());
        }
    }

    /**
     * Check whether the operation was requested from PSE or from Active
     * Workspace. If yes then reassign the title as appropriate.
     * 
     * @param sendFromPSEOrActiveWorkspace
     * @return true if the operation was requested from PSE or Active Workspace
     */
    private boolean checkRequesterAndReassignTitle(
        boolean sendFromPSEOrActiveWorkspace)
    {
        boolean activeWorkspace = false;

        // Active Workspace is a special case of an external request. It gets its own title, while
        // every other non-null path is treated as coming from the PSE.
        if (_path != null)
        {
            activeWorkspace = SOAInstructionFileHelper
                .isActiveWorkspaceXMLFile(_path);
            sendFromPSEOrActiveWorkspace = true;
        }

        if (activeWorkspace)
        {
            _title = _resourceBundle
                .getString(LABEL_OPEN_FROM_ACTIVE_WORKSPACE);
        }
        else if (sendFromPSEOrActiveWorkspace)
        {
            _title = _resourceBundle.getString(LABEL_OPEN_FROM_PSE);
        }
        return sendFromPSEOrActiveWorkspace;
    }

    /**
     * Assigns a default title if title is not assigned already.
     */
    private void setDefaultTitle()
    {
        if (ObjectUtil.isEmpty(_title))
        {
            _title = _resourceBundle
                .getString("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOut");
        }
    }

    /***
     * You cannot check out models while there are pending actions, for example, when you add a feature. To allow
     * checking out, complete the action by saving it.
     * 
     * @throws CADPDMException
     * @throws UserCancelException
     */
    private void modelHasPendingActionsAlert() throws CADPDMException,
    UserCancelException
    {
        // Check-out is refused while the current model cannot be saved, for example with a feature
        // still pending.
        boolean _isSaveAllowed;
        _isSaveAllowed = PEModelHelper.isCurrentModelSaveAllowed();

        if (!_isSaveAllowed)
        {
            _alertHandler.alert(AlertHandler.ERROR,
                MSG_CHECKOUT_PRO_MODE_INCOMPLETE);
            throw new UserCancelException();
        }
    }

    /**
     * Builds the login command line arguments for the background
     * export helper.
     * 
     * @param loginInfo
     * @return String the login arguments, or null if no user is given
     */
    private String prepareLoginArguments(String[] loginInfo)
    {
        String login = null;

        String assign = "=";
        String optionPrefix = " -";

        // The result has the form -u=""user"" -p=""password"" -g=""group"" -role=""role""
        // -servername=""server"" -project=""project"". For example, with user1 and group g1 and
        // nothing else given, it is -u=""user1"" -g=""g1"". Each option after the first starts
        // with a space and a dash.
        if (!ObjectUtil.isEmpty(loginInfo[0]))
        {
            login = new String("-");
            login += "u";
            login += assign;

            // On Windows each value is escaped for the DOS shell before being wrapped in the
            // doubled quotes. Other platforms get the value as it is.
            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    loginInfo[0]) + "\"\"";
            }
            else
            {
                login += "\"\"" + loginInfo[0] + "\"\"";
            }
        }

        // No user means no login arguments at all. Null is returned even when a password, group or
        // other field is present, so the callee gets no login arguments.
        if (login == null)
        {
            return login;
        }

        if (!ObjectUtil.isEmpty(loginInfo[1]))
        {
            login += optionPrefix;
            login += "p";
            login += assign;

            // The password is stored encrypted in the login info and is decrypted only here, while
            // it is appended to the argument string.
            CryptoLibrary cryptoLibrary = new CryptoLibrary();

            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    cryptoLibrary.decrypt(loginInfo[1])) + "\"\"";
            }
            else
            {
                login += "\"\"" + cryptoLibrary.decrypt(loginInfo[1])
                + "\"\"";
            }
        }

        if (!ObjectUtil.isEmpty(loginInfo[2]))
        {
            login += optionPrefix;
            login += "g";
            login += assign;

            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    loginInfo[2]) + "\"\"";
            }
            else
            {
                login += "\"\"" + loginInfo[2] + "\"\"";
            }
        }

        if (!ObjectUtil.isEmpty(loginInfo[3]))
        {
            login += optionPrefix;
            login += "role";
            login += assign;

            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    loginInfo[3]) + "\"\"";
            }
            else
            {
                login += "\"\"" + loginInfo[3] + "\"\"";
            }
        }

        if (!ObjectUtil.isEmpty(loginInfo[4]))
        {
            login += optionPrefix;
            login += "servername";
            login += assign;

            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    loginInfo[4]) + "\"\"";
            }
            else
            {
                login += "\"\"" + loginInfo[4] + "\"\"";
            }
        }

        if (!ObjectUtil.isEmpty(loginInfo[5]))
        {
            login += optionPrefix;
            login += "project";
            login += assign;

            if (FileUtil.isWindows())
            {
                login += "\"\"" + StringUtil.escapeSpecialDOSCharacters(
                    loginInfo[5]) + "\"\"";
            }
            else
            {
                login += "\"\"" + loginInfo[5] + "\"\"";
            }
        }

        return login;
    }

    /**
     * Adds the master parents of the specified elements from the PDM,
     * forcing them into the collection.
     *
     * @param elements specifies the collection of the elements
     *
     * @throws CADPDMException is thrown if a processing error occurs
     * @throws UserCancelException 
     * @throws UserPauseException 
     */
    private void addCompleteFamilyTableForce(Collection elements)
    throws CADPDMException, UserCancelException, UserPauseException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationElementSimpleFilter filter = sm.getFilterManager().getCheckOutOperandFilter();
        // true forces the master parents into the collection. showParents passes false for the
        // same call.
        sh.addMasterParentsFromPDM(filter, _c, elements, true);
    }

    /**
     * Adds the top generics of cloned family table models in the
     * collection that are not yet in the given collection.
     * 
     * @param forceFamTabAddCollection
     */
    private void getAllClonedFTGeneric(Collection forceFamTabAddCollection)
    throws CADPDMException
    {
        SOAConnection connection = (SOAConnection)ServiceManagerHolder
            .get().getPDMConnection();
        ServiceManager sm = ServiceManagerHolder.get();
        if (connection.isDeferredRenameEnabledOnOpen())
        {

            Iterator citer = _c.getIterator();
            SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm
                .getMediator(SOAMetadataMediator.class);

            while (citer.hasNext())
            {
                OperationElement elem = (OperationElement)citer.next();

                if (elem != null)
                {
                    if (metadataMediator.getIsClonedFT(elem))
                    {
                        OperationElement generic = PEModelHelper
                            .getTopGenericElement(elem);
                        if (generic != null
                            && metadataMediator
                            .getIsClonedFT(generic)
                            && !forceFamTabAddCollection
                            .contains(generic
                                .getCADIdentifier()))
                        {
                            forceFamTabAddCollection.add(generic
                                .getCADIdentifier());
                        }
                    }
                }
            }
        }
    }

    /**
     * @param addMasterParentCol
     *            collection of cloned generic element found to be master parent
     *            of cloned FamTab model in this family table
     * @return FamTab generics
     * @throws CADPDMException
     */
    private Collection askShowParents(Collection addMasterParentCol)
    throws CADPDMException
    {
        Collection result = null;

        ServiceManager sm = ServiceManagerHolder.get();
        sm.getPDMOperationHandler();

        OperationElement[] elems = _c.toArray();

        for (int i = 0; i < elems.length; i++)
        {
            if (elems[i] != null)
            {
                if (((SOAOperationElement)elems[i]).isFamilyTableGeneric())
                {
                    // The list is created as soon as any generic is seen, even if all of them are
                    // already forced. An empty list is still non-null when there is no GUI.
                    if (result == null)
                    {
                        result = new ArrayList<Object>(1);
                    }

                    if (!addMasterParentCol.contains(elems[i]
                                                           .getCADIdentifier()))
                    {
                        result.add(elems[i]);
                    }
                }
            }
        }

        SOAConnection connection = (SOAConnection)ServiceManagerHolder
            .get().getPDMConnection();

        if (result != null)
        {
            if (!_c.isGUI())
            {
                // Without a GUI the user is not asked, and the generics are not shown as separate
                // parents.
                LogHolder.log(Log.INFO, MSG_FAMTAB_NOT_INCLUDED);
            }
            else
            {
                DependencyAction dependencyAction = _c.getDependencyAction();
                // The generic or instance question is asked only for GRM-only actions outside
                // assembly component insertion. Otherwise nothing is returned.
                if (dependencyAction.isGRMOnly() && !_isASMCMP)
                {

                    AlertHandler ah = sm.getAlertHandler();

                    String[] buttons = new String[2];
                    buttons[0] = "label.checkout.famtab.generic";
                    buttons[1] = "label.checkout.famtab.instance";

                    Collection generics = new ArrayList(result.size());
                    Iterator iter = result.iterator();
                    ResourceBundle rb = ServiceManagerHolder.get()
                        .getResourceBundle();

                    while (iter.hasNext())
                    {
                        OperationElement elem = (OperationElement)iter
                            .next();
                        String modelName = SOADatasetHelper
                            .getName(elem);

                        String displayName = elem.toPDMDisplayString();

                        String msg = StringUtil.replace(rb,
                            MSG_FAMTAB, new String[]
                                                   {
                                displayName, modelName
                                                   });

                        int selectedButton = ah.confirm(
                            AlertHandler.INFO, msg,
                            buttons);

                        // Button 0 keeps the generic and removes it from the result. The returned
                        // elements are those for which the instance was chosen.
                        if (selectedButton == 0)
                        {
                            generics.add(elem);
                        }
                    }

                    result.removeAll(generics);

                    // An empty result becomes null so that callers can test for null alone.
                    if (result.isEmpty())
                    {
                        result = null;
                    }
                }
                else
                {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * @param generics
     *            collection of cloned generic element found to be master parent
     *            of cloned FamTab model in this family table
     */
    private void showParents(Collection generics) 
    throws CADPDMException, UserCancelException, UserPauseException
    {
        
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh;
        sh = sm.getSynchronizationHandler();
        OperationElementSimpleFilter filter = sm.getFilterManager().getCheckOutOperandFilter();
        sh.addMasterParentsFromPDM(filter, _c, generics, false);

        Iterator iter = generics.iterator();
        while (iter.hasNext())
        {
            ((CheckOutElement)iter.next()).setDisplay(false);
        }
    }

    @Override
    protected void setOperationTypeAndSubType()
    {
        // The default title has to be set before the indexOf calls, so that _title is not null.
        setDefaultTitle();
        // The operation type is derived from the dialog title text, not from a flag. A title that
        // contains neither phrase runs as a plain check-out, and renaming these titles changes the
        // mode.
        _isUDF = _title.indexOf("Insert User Defined Feature") > -1;
        _isASMCMP = _title.indexOf("Insert Assembly Component") > -1;
        if (_isUDF)
        {
            _serviceManager.setOperationType(OperationType.UDF);
        }
        else if (_isASMCMP)
        {
            _serviceManager.setOperationType(OperationType.ASSEMBLE_COMP);
            // The assembly model is marked here for insertion. Every cancel path calls
            // resetAsmModelForInsert so that this mark does not outlive the command.
            PEModelHelper.setAsmModelForInsert();
        }
        else
        {
            _serviceManager.setOperationType(_operationType);
        }

        enableAndStartOperationMonitor();
    }

    @Override
    protected void isCADSessionFree() throws ReportedException
    {
        try
        {
            modelHasPendingActionsAlert();
        }
        catch (UserCancelException e)
        {
            // A cancel from the pending-action check undoes the assembly insert mark and reports
            // ReportedException so the command stops.
            PEModelHelper.resetAsmModelForInsert();
            _operationMonitor.disable();
            _alertHandler.status("msg.checkout.cancel");
            throw new ReportedException();
        }
        catch (CADPDMException e)
        {
            _operationMonitor.disable();
            _alertHandler.alert(e, "msg.checkout.fail");
            unsuccessfulCheckOutAlert();
            throw new ReportedException();
        }
    }

    /**
     * Sets the PDM to CAD attribute mapping filter on the check-out collection.
     */
    protected void setCheckOutCollectionPDMToCADAttributeMappingFilter()
    {
        _c.setPDMToCADAttrMappingFilter(new PDMToCADAttributeMappingFilter());
    }


}
