package com.solneno.ipemsoatwm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.FileCheckOutValidator;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ReferenceCollectionCollection;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SimpleReferenceCollection;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.ReferenceCollectionOperandFilter;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.pe.PEToolkitListModelsCmd;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.UpdateDependenciesDialog;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TCMDialog extends OperationCollectionDialog
{
    private  FilterPanel            _filters = null;
    private  SOAConfigurationPanel  _rulePanel = null;
    private static TCMDialog        _dialog = null;
    public boolean                  _closeDialogAfterUpdate = false;
    private CheckOutCollection      _co = null;
    private Map                     _renamedModelsMap = null;
    private Map                     _parentMapOfRenamedModels = null;
    
    TCMActionHandler                _actionHandler = null;
    
    private boolean                 _performUpdateForForeignMdl = true;
    
    /**
     * Updates the models of the check out collection, resolving renamed
     * models and new dependencies first.
     */    
    public void update(SyncCollection c) throws UserCancelException
    {
        LogHolder.log(2, "PERF: Update Button Clicked");
        LogHolder.entering("SyncDialog.update");
        LogHolder.beginPerfSum();
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        sm.getResourceBundle();
        OperationMonitor om = sm.getOperationMonitor();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        
        // The operation type is forced to MANAGER for the whole update.
        if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
        {
            ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
        }
        
        setOperationInProgress(true);
        CheckOutResult cor = new CheckOutResult();
        // The result sets start empty so later steps can add to them without null checks.
        cor.c = _co;
        cor.completedCheckOut = new HashSet();
        cor.completedOpen = new HashSet();
        cor.skippedCheckOut = new HashSet();
        cor.skippedOpen = new HashSet();
        try
        {
            if (_co == null)
            {
                completeTCMOperation();
                return;
            }
            if (_co.getSize() > 0)
            {
                Iterator iter = null;
                ObjectFilter filter = null;
                iter = _co.getIterator();
                ArrayList instanceElems = new ArrayList();
                while (iter.hasNext())
                {
                    OperationElement elem = (OperationElement) iter.next();
                    if (!elem.isMaster())
                    {
                        instanceElems.add(elem);
                    }
                }
                // Only non-master elements are resolved through their non-master relation, before
                // permanent ids are refreshed from that information.
                int nFind = instanceElems.size();
                OperationElement[] instanceElemsToFind = new OperationElement[nFind];
                instanceElems.toArray(instanceElemsToFind);
                SOADependencyMediator m = (SOADependencyMediator)sm.getMediator(SOADependencyMediator.class);
                m.findPDMInfoForNonMastersUsingNonMasterRel(instanceElemsToFind);
                
                // Update the PermanentIdentifier of all INST Elements
                updatePermanentIdOfNonMasters(instanceElems);
                
                //Validates consistent model identity
                
                RenameHelper h = sm.newRenameHelper();
                ConsistentIdentityValidator v = new ConsistentIdentityValidator(_co);
                v.setPerformValidationForForeignModel(true);
                v.setRequireAll();
                v.setCustomMsgKey("com.solneno.ipemsoatwm.gui.TCMDialog.msgConflictReqd");
                v.setRequireParentOfRenamnedModel(true);
                HashSet inSessionFiles = sm.getCADOperationHandler().getInSessionFiles(null);
                // With models open in the session, a rename conflict stops the update with an
                // alert; renames are only resolved when nothing is in session.
                if(inSessionFiles.size()>0)
                {
                    boolean result = h.validateConsistentIdentity(_co, false, false, v);
                    // Only a failed validation that also reported errors cancels; a false result
                    // with no errors continues.
                    if(!result && (v.getErrorCount()>0))
                    {
                        MessagePrinter mp = new ValidatorPrinter("com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl",
                                                        null, v);
                        ah.alert(0,"com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename", mp);
                        throw new UserCancelException();
                    }
                }
                else
                {
                    // Here the rename maps are captured and kept for the warning and for
                    // hasNewDependency; they are cleared in the finally block.
                    h.validateConsistentIdentity(_co, false, true, v);
                    
                    if(!h.getCADIdentifierMap().isEmpty())
                    {    
                        _renamedModelsMap = h.getCADIdentifierMap();
                        
                        _parentMapOfRenamedModels = v.getParentMapOfRenamedModels();
                        
                        displayWarningIfParentNotUpdated();
                        
                    }
                }

                CacheWorkspaceManager cacheWorkspaceManager = sm.getCacheWorkspaceManager();
                String currentCachePath = cacheWorkspaceManager.getCurrentWorkspacePath();

                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                File Dir = fileSanitizer.newFileLogError(currentCachePath);
                
                SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();
                filter = iman.newObjectFilterForDirectory(Dir);
                
                iman.updateFileNames(_co, filter);
                
                // Operands are marked as roots before the root restriction is lifted below, so the
                // root flag stays on the original operands.
                setRootsOfOperation(_co);
                
                // When dependencies are not shown, comments are asked for here as well as after
                // the dependency search.
                if (!_co.isShowDependencies() &&
                         !SOACheckOutDialog.promptComments(this, _co))
                {
                    throw new UserCancelException();
                }
                boolean useDialog = false;
                Collection dependencies = new ArrayList();

                // Dependency search must see every element, not only roots, so the root filter is
                // removed.
                _co.setRoots((ObjectFilter) null); // No root-only restriction
                // Mark every element as preferred
                iter = _co.getIterator();
                while (iter.hasNext())
                {                    
                    OperationElement elem = (OperationElement)iter.next();
                    elem.getPDMInfo().setPreferred(true);                    
                }
                
                ThreeState newDependencies = ThreeState.UNKNOWN;
                try
                {
                    LogHolder.debug("Looking for dependencies of update " +
                        "operands");
                    sm.setOperationSubType(OperationSubType.UPDATE_DEPENDENCIES);
                    _co.setNewElementCollection(this, dependencies);
                    // The reference set combines the sync collection's own reference collection
                    // with the sync collection itself, so models in either count as existing.
                    ReferenceOperationCollection ref = new ReferenceCollectionCollection(
                        c.getReferenceOperationCollection(),
                        new SimpleReferenceCollection(c));
                    _co.setReferenceOperationCollection(ref);
                    OperationElementSimpleFilter f =
                        sm.getFilterManager()
                            .getCheckOutOperandFilter();
                    f = new ReferenceCollectionOperandFilter(f, ref);
                    _co.setOperationFlagFilter(f);
                    InterruptibleOperation op =
                        sh.addFromPDMForCacheManager(true, f, _co);
                    // A limit of one keeps each pass small, so hasNewDependency can be
                    // re-evaluated as soon as more relations arrive.
                    op.setLimit(1);
                    do
                    {
                        InterruptibleOperationHelper.executeOperation(op, _co,
                            true, false);
                        newDependencies =
                            hasNewDependency(_co, c,
                                h.getCADIdentifierMapReversed());
                        // verifyPartFamily is only consulted when no new dependency was found, so
                        // a TRUE result is never overridden by it.
                        if (newDependencies.isFalse() && verifyPartFamily(_co))
                        {
                            newDependencies = ThreeState.UNKNOWN; // Part
                            // Family found: iterate
                        }
                    }
                    while (newDependencies.isUnknown());
                    // The loop stops on TRUE or FALSE; UNKNOWN means relations are still
                    // incomplete, so the operation runs again with a limit of one step per pass. A
                    // FALSE is turned back into UNKNOWN when a master dependency is found, so part
                    // family members are fetched before deciding.
                    if (newDependencies.isTrue())
                    {
                        // Once new dependencies are confirmed, the rest of the operation runs
                        // under the monitor; if work still remains afterwards, the dependency
                        // dialog is shown.
                        InterruptibleOperationHelper.executeOperationWithMonitor(op,
                            _co);
                        if (op.hasMore())
                        {
                            useDialog = true;
                        }
                    }
                }
                catch (UserPauseException e)
                {
                    useDialog = true;
                }
                finally
                {
                    // Cleared in finally so the collection never keeps collecting into this
                    // dialog's list after the search, even on cancel or error.
                    _co.setNewElementCollection(this, null);
                }
                _co.log();
                // Dependencies already present in the sync collection are dropped here, leaving
                // only models that must be fetched; only those are listed to the user.
                iter = dependencies.iterator();
                while (iter.hasNext())
                {
                    CheckOutElement elem = (CheckOutElement)iter.next();
                    if (c.contains(elem.getCADIdentifier()))
                    {
                        iter.remove();
                        LogHolder.debug("Update operand depends on local " +
                             "dependency ", elem);
                    }
                    else
                    {
                        LogHolder.debug("Update operand depends on new " +
                             "dependency ", elem);
                    }
                }
                if (newDependencies.isTrue())
                {
                    useDialog = true;
                }
                else
                {
                    LogHolder.debug("No new dependencies needed for update");
                }
                if (useDialog && _co.isShowDependencies())
                {
                    MessagePrinter mp = new ListPrinter(
                        "com.solneno.ipemsoa.gui.SyncDialog."
                            + "msgNewDependenciesDetail",
                        dependencies,
                        new String[] {
                            "com.solneno.cadpdm.printers.ListPrinter."
                                + "lblColumnHeaderModel" });
                    boolean ok =
                        ah.confirmOKCancel(2,
                            "com.solneno.ipemsoa.gui.SyncDialog."
                                + "msgNewDependencies", mp);
                    LogHolder.printPerfSum("Teamcenter Cache Manager "+
                        "Dependencies dialog");
                    if (!ok)
                    {
                        throw new UserCancelException();
                    }
                    LogHolder.debug("New dependencies; displaying GUI");
                    ok =
                        UpdateDependenciesDialog.display(GUIUtil
                            .title("com.solneno.ipemsoa.gui."
                                + "SyncDialog.lblDependenciesTitle"), _co);
                    
                    // Panels are refreshed because the dependency dialog may have changed the
                    // collection.
                    _filters.updatePanel();
                    _rulePanel.updatePanel();
                    
                    if (!ok)
                    {
                        throw new UserCancelException();
                    }
                }
                else
                {
                    LogHolder.debug("Dependencies GUI will not be used");
                }
                // Comments are asked for again after the dependency dialog, so models it added are
                // covered.
                if (!SOACheckOutDialog.promptComments(this, _co))
                {
                    throw new UserCancelException();
                }
            }  // end if size>0
            // These steps also run for an empty collection, so family tables are resolved and
            // stale attribute values cleared before loading and updating.
            sh.resolveCompleteFamilyTable(_co, false);
            sm.getPDMOperationHandler().clearOperationElementAttrValuesMap();
            
            // Before performing the update, load all the models that are not already loaded. 
            loadAllNotLoadedModels(_co);
            
            // Perform the update.
            
            if(_actionHandler == null)
            {
                // Created once and reused; later calls keep the foreign-model setting chosen at
                // first creation.
                _actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled());
            }

            // The flag is set by performPreUpdateValidations and reset to true there on each run.
            _actionHandler.disableForenModelUpdate(!_performUpdateForForeignMdl);
            
            // Its result decides whether the dialog closes after the update.
            _closeDialogAfterUpdate = _actionHandler.performUpdateModels();
            
        }
        catch (UserCancelException e)
        {
            // Cancellation is rethrown untouched so it is not reported as a failure.
            throw e;
        }
        catch (Exception e)
        {
            // Any non-UserCancelException means the update failed.
            sm.setOperationSubType(OperationSubType.UNKNOWN);
            // Other failures are reported as an alert and not rethrown, so the caller sees a
            // normal return.
            ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog."
                +"msgUpdateFail");
            if (_co == null)
            {
            }
        }
        finally
        {
            // Runs on every exit path, including the early return for a null collection.
            completeTCMOperation();
            
            resetRenamedModelMaps(); //The renamed model map must be cleared.
            
            LogHolder.printPerfSum("PERF: TCM Dialog update complete");
            om.disable();
        }
        LogHolder.exiting("TCMDialog.update");
    }
    
    /**
     * Warns the user when parents of renamed models are not selected for
     * update; throws UserCancelException if the user cancels.
     */
    private void displayWarningIfParentNotUpdated() throws UserCancelException
    {
        // Keys are old ids of renamed models; values list parents that are in the collection but
        // not operands.
        Map parentsNotUpdatedMap = identifyUnselectedParentsOfRenamedModels(); 
        if(!parentsNotUpdatedMap.isEmpty())
        {
            String[] columnHeaders ={"com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderParentRenamedModel", 
                    "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderOldModel",
                    "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderRenamedModel"};                    
            
            ArrayList renamedModels = new ArrayList();
            Iterator iter = parentsNotUpdatedMap.keySet().iterator();
            while(iter.hasNext())
            {
                CADIdentifier renameModelOldId = (CADIdentifier)iter.next();
                renamedModels.add(renameModelOldId);
            }
            
            DetailMessageData detailMessage = 
                new DetailMessageData("com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdatedDtl",columnHeaders);
            
            if(!renamedModels.isEmpty())
            {
                iter = renamedModels.iterator();
                while(iter.hasNext())
                {
                    CADIdentifier oldRenameId = (CADIdentifier)iter.next();     
                    ArrayList parentsNotUpdated = (ArrayList)parentsNotUpdatedMap.get(oldRenameId);
                    if(parentsNotUpdated!=null && !parentsNotUpdated.isEmpty())
                    {
                        Iterator iter1 = parentsNotUpdated.iterator();
                        while(iter1.hasNext())
                        {
                            CADIdentifier parentId = (CADIdentifier)iter1.next();  
                                        
                            // A row is added only when the new id is known, so the warning may be
                            // skipped even if parents were found.
                            if(_renamedModelsMap!=null && !_renamedModelsMap.isEmpty())
                            {
                                CADIdentifier newId = (CADIdentifier)_renamedModelsMap.get(oldRenameId);
                                if(newId!=null)
                                {
                        	        detailMessage.addRowDataInDetailTable(new Object[] {parentId,oldRenameId, newId});
                                }
                            }
                        }
                    }
                }
                // Cancelling the confirmation aborts the whole update.
                if(!detailMessage.isEmpty())
                {
                    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                    boolean result = ah.confirmOKCancel(1, "com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdated", 
                                                        detailMessage);
                    
                    if(!result)
                    {
                        throw new UserCancelException();
                    }
                }
               
            }
        }
    }
    
    private Map identifyUnselectedParentsOfRenamedModels()
    {
        Map parentsNotUpdatedMap = new HashMap();
        if(_renamedModelsMap!=null && !_renamedModelsMap.isEmpty())
        {
            //Map key represents the Old Id. 
            Iterator iter = _renamedModelsMap.keySet().iterator();            
            while(iter.hasNext())
            {
                CADIdentifier renameModelOldId = (CADIdentifier)iter.next();
                if(_parentMapOfRenamedModels != null)
                {
                    ArrayList parents =  (ArrayList)_parentMapOfRenamedModels.get(renameModelOldId);
                    if(parents!=null)
                    {
                        Iterator iter1 = parents.iterator();
                        while(iter1.hasNext())
                        {
                            CADIdentifier parentId = (CADIdentifier)iter1.next();
                            // The parent must be in the dialog's sync collection yet not chosen as
                            // an operand to count as not updated.
                            SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
                            if(c!=null)
                            {
                                OperationElement parentElem = c.get(parentId);
                                if(parentElem!=null && !parentElem.isOperand())
                                {
                                    ArrayList parentsNotUpdated = (ArrayList)parentsNotUpdatedMap.get(renameModelOldId);
                                    if(parentsNotUpdated == null)
                                    {
                                        parentsNotUpdated = new ArrayList();
                                        parentsNotUpdated.add(parentId);
                                        parentsNotUpdatedMap.put(renameModelOldId, parentsNotUpdated);
                                    }
                                    else
                                    {
                                        parentsNotUpdated.add(parentId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return parentsNotUpdatedMap;
    }
    
    private void updatePermanentIdOfNonMasters(ArrayList instanceElems) throws CADPDMException
    {
        OperationElement elem = null;
        Iterator iter1 = instanceElems.iterator();
        while (iter1.hasNext())
        {
            elem = (OperationElement) iter1.next();
            // The caller passes only non-masters, so this check always holds here.
            if (!elem.isMaster())
            {
                SOADatasetHelper.updatePermanentIdentifier(elem);
            }
        }
    }      
    
    private void setRootsOfOperation(CheckOutCollection co)
    {
        OperationElement elem;
        for (Iterator iter =
            IteratorHelper.newOperandIterator(co.getIterator()); iter
            .hasNext();)
        {
            elem = (OperationElement) iter.next();
            elem.setRootOfOperation(true);
        }
    }
    
    /**
     * Checks whether any master element of the collection has a master
     * dependency in the PDM system.
     * 
     * @param c Collection of elements to be checked.
     * @return True if such a master element was found, false otherwise
     */
    public boolean verifyPartFamily(OperationCollection c)
        throws CADPDMException
    {
        boolean result = false;
        OperationElement elems[];
        boolean response[];
        PDMOperationHandler pdm =
            ServiceManagerHolder.get().getPDMOperationHandler();
        elems = c.toArray();
        // The response array is indexed in step with the elements array.
        response = pdm.hasMasterDependency(elems);
        for (int i = 0; i < elems.length; i++)
        {
            // Only masters count, so a non-master with a master dependency leaves the result
            // false.
            if (elems[i].isMaster() && response[i])
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * this method compares the CheckoutCollection to the reference collection, to see if any of those elements does not already exist in the reference collection.
     * next it compares all relations from every element in the check out collection to see if they exist in the reference collection 
     * the idea is to see if we missed any dependencies
     */
    private ThreeState hasNewDependency(CheckOutCollection co, 
                                        SyncCollection ref, 
                                        Map renamedCadIDMap)
    {
        OperationElement elem;
        CADRelation[] rels;
        Iterator iter;
        CADIdentifier id;
        CADIdentifier orgId;
        ThreeState isNew;
        for (iter = co.getIteratorRootOnly(); iter.hasNext();)
        {
            elem = (OperationElement) iter.next();           
            id = elem.getCADIdentifier();
            // Renamed elements are looked up by their original identifier, because the reference
            // collection still holds the old ids.
            orgId = (CADIdentifier)renamedCadIDMap.get(id);
            if(orgId!=null)id = orgId;
            if(!ref.contains(id))
            {
                isNew = isNewDependency(elem, co, ref);
                // Returns as soon as one element is new or undecided; FALSE requires every root
                // and every child to be checked.
                if(isNew.isTrueOrUnknown())return isNew;
            }            
            // Without the full relation list the children cannot be judged, so the answer stays
            // UNKNOWN and the caller iterates again.
            if(!elem.hasAllRelations())
            {
                return ThreeState.UNKNOWN;
            }
            rels = elem.getRelations();
            for (int i = 0; i < rels.length; i++)
            {
                CADIdentifier childID = rels[i].getChild();
                orgId = (CADIdentifier)renamedCadIDMap.get(childID);
                if(orgId!=null)childID = orgId;
                if(!ref.contains(childID))
                {
                    OperationElement childElem = co.get(childID);
                    // A child absent from both collections is skipped rather than counted as new.
                    if (childElem == null)
                    {
                        LogHolder.debug("Determining whether ", elem, 
                            " has new dependencies, but child ", childID,
                            " is missing, presumed filtered out");
                    }
                    else
                    {
                        isNew = isNewDependency(childElem, co, ref);
                        if(isNew.isTrueOrUnknown()) return isNew;
                    }
                }
            }                        
        }        
        LogHolder.debug("No new dependencies for models being updated");
        return ThreeState.FALSE;
    }

    private ThreeState isNewDependency(OperationElement elem, CheckOutCollection co, SyncCollection ref)
    {
        // Only a root source of 0 triggers the master-based check; any other value treats a
        // missing element as a new dependency outright.
        if(ref.getRootSource() == 0)
            {
                if(!elem.hasAllRelations())
                {
                    return ThreeState.UNKNOWN;
                }
                if(elem.isMaster())
                {
                    LogHolder.debug(elem, " is a master and is missing from directory, therefore new dependency");
                    return ThreeState.TRUE;
                }
                // A non-master missing from the reference is new only if its master chain ends in
                // a master that is itself missing.
                return hasNewDependencyMaster(elem, co, ref);
            }
            LogHolder.debug(elem, " is missing, therefore new dependency");
            return ThreeState.TRUE;    
        
    }

    
    /**
     * Decides whether the master of the given element is a new dependency.
     * @param elem The element to find the master of
     * @param co The collection of elements, to contain the master if the master
     *          is a new dependency
     * @param ref The reference collection
     * @return TRUE if the master is not in the reference collection, FALSE if
     *         it is or the master is missing from the collection, UNKNOWN if
     *         not all relations are known yet
     */
    private ThreeState hasNewDependencyMaster(OperationElement elem,
        CheckOutCollection co, SyncCollection ref)
    {
        if(!elem.hasAllRelations())
        {
            return ThreeState.UNKNOWN;
        }
        CADIdentifier masterID = elem.getMasterDependency();
        OperationElement masterElem = co.get(masterID);
        if (masterElem == null)
        {
            LogHolder.debug("Determining whether ", elem, 
                " has new dependencies, but master ", masterID,
                " is missing, presumed filtered out");
            // A master filtered out of the collection is not counted as a new dependency.
            return ThreeState.FALSE;
        }
        if(masterElem.isMaster())
        {
            ThreeState isNew = ref.contains(masterID) ? ThreeState.FALSE : ThreeState.TRUE;
            LogHolder.debug(elem, " has master ", masterElem, ", therefore new dependency decision is ", isNew);
            return isNew;
        }
        // Recurses along master dependencies until it reaches an element that is a master; the
        // chain ends at a master or a missing element.
        return hasNewDependencyMaster(masterElem, co, ref);
    }
    
    private boolean performPreUpdateValidations()
    {
        boolean continueUpdate = true;
        
        // Each check runs only if the earlier ones passed; the first failure stops the rest.
        continueUpdate = !anyOperationAlreadyInProgress();
        if(continueUpdate)
        {
            continueUpdate = validateForModelSelection(true, "com.solneno.ipemsoa.gui.SyncDialog.msgNothing");
        }
        if(continueUpdate)
        {
            continueUpdate = !maxNoOfFileExceeded();
        }
        if(continueUpdate)// Warn the user if unsaved models are present.      
        {
            // True means go on, either because nothing is unsaved or because the user confirmed.
            continueUpdate = modifiedModelsPresent();
        }
        
        // Reset before each run so a foreign-model block from an earlier run does not linger.
        _performUpdateForForeignMdl = true;
        
        if(isInSessionForeignMdlUpdtEnabled())
        {
            // This check does not affect the return value; it only disables foreign-model updates
            // and alerts the user.
            validateForeignRootModelInSession();
        }
                
        return continueUpdate;
    }
    
    private void validateForeignRootModelInSession()
    {           
        
        Collection<CADIdentifier> forengnRootMdls = null;
        try 
        {
            forengnRootMdls = PEToolkitListModelsCmd.listForeignWindowedModels();
        }
        catch (CADPDMException e) 
        {
            LogHolder.log(e); 
        }  
        
        // If listing fails the error is only logged and the check is skipped.
        if(ObjectUtil.isEmpty(forengnRootMdls))return;
        
        CheckOutCollection c = (CheckOutCollection)getOperationCollectionModel().getOperationCollection();        
       
        OperationElement elem;
        for (Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());iter.hasNext();) 
        { 
            elem = (OperationElement) iter.next();
            // The first foreign windowed operand turns the update off and shows one alert, then
            // the loop ends.
            if(forengnRootMdls.contains(elem.getCADIdentifier()))
            {
                _performUpdateForForeignMdl = false;
                AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                ah.alert(1, "com.solneno.ipemsoa.gui.TCMDialog.msgCannotUpdateFornRootModel");
                return;
            }
        }
        
    }
    
     private boolean modifiedModelsPresent() //Finds out if some models have unsaved changes.
     {
        
         boolean result = true;
         ServiceManager sm = ServiceManagerHolder.get();
         AlertHandler ah = sm.getAlertHandler();
         Validator v = new FileCheckOutValidator(getOperationCollectionModel().getOperationCollection());
  
         // Continuing with unsaved models is the user's choice; the method returns false only on
         // cancel.
         if (!v.validate())  //Asks the user whether to continue if unsaved models are present.
         {
            if (!ah.confirmValidatorOKCancel(
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges", 
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges",
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl",
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl",
                v))
            {
                result = false;
            }
       } 
       return result;
     }
   
}
