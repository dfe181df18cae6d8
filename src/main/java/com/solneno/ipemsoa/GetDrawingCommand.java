/*
 * Drives a drawing retrieval operation built on the check-out command. The constructor installs a
 * GetDrawingCommandHelper. invokeCommand then fills the shared collection _c from the selection,
 * lets the helper prune and expand it and find drawings, and shows the drawings dialog. After that
 * it gathers drawing dependencies and hands off to the inherited comment and fetch steps. Where
 * the command was started decides how _c is filled, and a selection of more than one element
 * changes the root and display flags on every element around the dependency step.
 */
package com.solneno.ipemsoa;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncCommand;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutDependenciesDialogType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.GetDrawingCommandHelper;
import com.solneno.cadpdm.soa.SOABOMSyncDataHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.CheckOutDialog;
import com.solneno.ipemsoa.gui.GetDrawingsDialog;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GetDrawingCommand extends CheckOutCommand
{
    /**
     * Where the command was started. Only FROMCACHEMANAGER and FROMFEATURETREE fill the collection
     * from the selection; FROMRIBBONBAR falls to the default branch and adds nothing.
     */
    public enum GetDrawing {
        FROMCACHEMANAGER,
        FROMFEATURETREE,
        FROMRIBBONBAR
    }
    /**
     * The raw selection. For the cache manager it is added to _c as given; for the feature tree
     * each entry is cast to a CAD Model. A size above one switches on the multi-select handling.
     */
    private Collection _selectedElems = null;
    private GetDrawing _getDrawingInitiatedFrom = GetDrawing.FROMCACHEMANAGER;

    /**
     * Constructor.  Create the checkout helper.
     */
    public GetDrawingCommand(String title, Collection selectedElems, GetDrawing getDrawingInitiatedFrom, boolean allowATNotifications)
    {
        super(title, null, true);
        _selectedElems = selectedElems;
        _getDrawingInitiatedFrom = getDrawingInitiatedFrom;
        // The helper is kept in the inherited field and cast back to GetDrawingCommandHelper in
        // invokeCommand, so any other helper type would make those casts fail.
        _checkOutHelper = new GetDrawingCommandHelper();
        // This name is also the label for performance logging in startPerformanceLogging.
        _checkOutOperationName = "Get Drawings";
        _allowATNotifications = allowATNotifications;
    }

    /**
     * Adds the selected models to the check out collection, depending on where the command was started from.
     * @throws CADPDMException 
     */
    private void getSelectedModelsFromCAD() throws CADPDMException
    {
        // A null or empty selection leaves the collection untouched.
        if (!ObjectUtil.isEmpty(_selectedElems))
        { 
            switch(_getDrawingInitiatedFrom){
            case FROMCACHEMANAGER:
                _c.add(_selectedElems);
                break;
            case FROMFEATURETREE:
                // Feature tree entries are first wrapped as operation elements. Their PDM
                // identities are then looked up across every element now in _c.
                addFromCAD(_selectedElems);
                findPDMIdentityOfSelectedModels();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Invokes the Get Drawing Command.
     */
    protected void invokeCommand()
    {
        try
        {
            // The cached relations map is cleared before the collection is built, so relations
            // cached by an earlier run are not reused here.
            SOADependencyCollector.clearCachedGRMRelationsMap();//Clear the Cached
            getSelectedModelsFromCAD();
            //Removes the selected models which are not in Teamcenter from the checkout collection
            ((GetDrawingCommandHelper) _checkOutHelper).removeNotInTCModels(_c);
            ((GetDrawingCommandHelper) _checkOutHelper).alertIfModelsNotInCurrentWorkspace(_c);
            ((GetDrawingCommandHelper) _checkOutHelper).populateModelsNonMasters(_c, true); //Populate submodels as well
            ((GetDrawingCommandHelper) _checkOutHelper).getDrawingsForSelectedModels(_c);
            // Order matters: the dialog shows the drawings found above. A cancel throws
            // UserCancelException, which lands in the catch below, so no dependency, comment or
            // fetch step runs.
            displayGetDrawingsDialog();
            // Root flags are set before dependencies are gathered and display flags are cleared
            // only afterwards, so the multi-select handling brackets getDependenciesForDrawings.
            setRootOfOperationFlagForMultiSelect();
            boolean hasDependencies = ((GetDrawingCommandHelper) _checkOutHelper).getDependenciesForDrawings(_c);
            unsetDisplayFlagForMultiSelect();
            // Whether dependencies were found is passed on to decide the dependencies dialog step.
            // The export helper it returns then feeds both the comments prompt and the fetch.
            BackgroundExportHelper bh = skipOrDisplayDependenciesDialog(hasDependencies);
            _checkOutHelper.propmtUserForComments(_c, bh);
            performFetchAndOpenModels(bh);
        }
        catch(Exception e)
        {
            // Any failure or cancellation in the steps above ends here. The exception is not
            // rethrown; only the operation monitor is disabled.
            _operationMonitor.disable();
        }
    }

    /*
     * To open the drawings from featuretree for
     * Multi select models, do not to create spins from dependencies. So Unset
     * the Display flag from Multiselect. 
     */
    private void unsetDisplayFlagForMultiSelect() {
        // Runs only for a multi-selection. It clears the display flag on every element in _c and
        // sets open-all, which requires _c to be a PECheckOutCollection.
        if(!ObjectUtil.isEmpty(_selectedElems) && _selectedElems.size() > 1 ){
            Iterator iter = _c.getIterator();
            while(iter.hasNext()){
                CheckOutElement opElem = (CheckOutElement) iter.next();
                opElem.setDisplay(false); 
            }
            ((PECheckOutCollection)_c).setOpenAll(true);    
        }
    }

    /*
     * To open the drawings from featuretree, if multi-selected models were selected
     */
    private void setRootOfOperationFlagForMultiSelect() {
        // With more than one selected element, every element in _c, including drawings added so
        // far, is marked as a root. A single selection leaves the flags unchanged.
        Iterator iter = _c.getIterator();
        if(!ObjectUtil.isEmpty(_selectedElems) && _selectedElems.size() > 1 ){
            while(iter.hasNext()){
                CheckOutElement opElem = (CheckOutElement) iter.next();
                opElem.setRootOfOperation(true);
            }
        }
    }

    /**
     * @return the SOA BOM Sync Data Helper object
     */
    protected SOABOMSyncDataHelper getBOMSyncDataHelper(CheckOutCollection c, CADStructureSyncParentData.CADSyncAction cadSyncAction)
    {
        SOABOMSyncDataHelper helper = new SOABOMSyncDataHelper(c, cadSyncAction);
        
        // The two-argument helper is kept unless no element has its display flag set, for example
        // after unsetDisplayFlagForMultiSelect cleared them all. In that case it is replaced by
        // the variant built with an extra true argument.
        boolean isAnyModelIsSelectedForDisplay = false;
        Iterator iter = c.getIterator();
        while(iter.hasNext()){
            CheckOutElement opElem = (CheckOutElement) iter.next();
            if(opElem.isDisplay()){
                isAnyModelIsSelectedForDisplay = true;
                break;
            }
        }
        
        if(!isAnyModelIsSelectedForDisplay){
            helper = new SOABOMSyncDataHelper(c, true, cadSyncAction);
        }        
        return helper;
    }

    
    /**
     * Displays the Get Drawings dialog.
     * @throws UserCancelException if the user cancels the dialog
     * @throws CADPDMException 
     * @throws InterruptedException 
     * @throws InvocationTargetException 
     */
    private void displayGetDrawingsDialog() throws UserCancelException, CADPDMException, InvocationTargetException, InterruptedException
    {
        // A false return from the dialog counts as a cancel.
        if (!GetDrawingsDialog.display(GUIUtil.title(_title), _c, false))
            throw new UserCancelException();
    }
    
    /**
     * Creates and initializes a new operation collection and sets its target directory
     * to the default target directory.
     * @throws CADPDMException 
     */
    protected void createOperationCollection() throws CADPDMException
    {
        super.createOperationCollection();
        // Set after the inherited setup, because _c must exist before its target directory can be
        // assigned.
        _c.setTargetDirectory(ServiceManagerHolder.get().getCADOperationHandler().getDefaultTargetDirectory());
    }

    /**
     * Left empty, so this command does no workspace tracking at the end.
     */
    @Override
    protected void activeWorkspaceEndTracking() {
    }

    @Override
    protected void displayDependenciesDialog() throws InterruptedException,
            InvocationTargetException, UserCancelException {
        
        // The title reuses the check-out dependencies label with this command's title filled in.
        // The monitor is disabled before the dialog opens, and a false return counts as a cancel.
        String titleDep = StringUtil.replace(_resourceBundle.getString("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOutDependencies"), new String[] { _title });

        _operationMonitor.disable();

        if (!CheckOutDialog.display(GUIUtil.title(titleDep), _c, CheckOutDependenciesDialogType.DRAWINGDEPENDENCIES))
            throw new UserCancelException();
    }

    protected void startPerformanceLogging()
    {
        LogHolder.beginPerfSum(_checkOutOperationName);
    }

    /**
     * Left empty, so no root model is set on the structure sync command for this operation.
     */
    @Override
    protected void setRootModelInStructSyncCmd(CheckOutCollection c,
            CADStructureSyncCommand structSyncCmd) {
        //Do Nothing
    }
    
    private void addFromCAD(Collection selectedModels) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getFilterManager().getCheckInOperandFilter();
        ArrayList addedOpElements = new ArrayList();
        Iterator iter = selectedModels.iterator();
        while (iter.hasNext())
        {
            Model mdl = (Model) iter.next();

            // NOTE: Create the model id before calling getSolidForMfgModels.             
            CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
            // The identifier is taken from the model as selected, before it may be swapped for its
            // solid. The element therefore keeps the selected model's identity but is initialised
            // from the solid.
            OperationElement elem = _c.newOperationElement(id);
            
            // Returns the solid for mfg models.
            mdl = PEModelHelper.getSolidForMfgModels(mdl);
    
            PEModelHelper.initOperationElement(mdl, elem);
            //If it is an independent drawing, add it as a new root. Otherwise add as dependent child.
            if(!elem.isMaster()){
                _c.add(elem);
            }else{
                _c.addRoot(elem);
            }
            addedOpElements.add(elem);
        }

        // Generic marking runs in a second pass, after every selected element is in _c, so each
        // check is made against the complete collection.
        if (addedOpElements.size() > 0) {
  
            //need to mark generics.
            iter = addedOpElements.iterator();
            while (iter.hasNext()) {
      
                OperationElement elem = (OperationElement) iter.next();
                // This cast requires every element created by _c to be a PEOperationElement.
                Model mdl = ((PEOperationElement)elem).getModel();
                
                Operations.isGenericFromTC( _c, elem, mdl, true );
            }
        }
    }
    
    /*
     * Finds the PDM Identity of the models 
     * Initialises the operation elements
     */
    private void findPDMIdentityOfSelectedModels() throws CADPDMException{
        ServiceManager sm = ServiceManagerHolder.get();
        OperationElement[] elems = null;
        ArrayList selectedElems = new ArrayList();
        Iterator iter = _c.getIterator();
        while(iter.hasNext()){
            OperationElement opElem = (OperationElement) iter.next();
            selectedElems.add(opElem);
        }
        // The array holds every element in _c, not only the selected ones. Lookup errors are
        // logged and do not stop the command.
        if (!ObjectUtil.isEmpty(_selectedElems)) {           
            elems = new OperationElement[selectedElems.size()];
            elems = (OperationElement[]) selectedElems.toArray(elems);
            SOADependencyMediator m = (SOADependencyMediator) sm.getMediator(SOADependencyMediator.class);
            try
            {
                m.findPDMIdentifiers(null, elems);
            }
            catch (CADPDMException e)
            {
                LogHolder.log(Log.ERROR, e.getStackTrace());
            }
        }
    }
    
}
