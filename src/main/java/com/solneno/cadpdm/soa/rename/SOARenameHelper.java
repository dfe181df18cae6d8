/*
 * Renames CAD models stored in Teamcenter through its SOA services and keeps the related server
 * objects in step. findModelsToRename fills a folder collection, either from a direct item UID
 * lookup or from a search on item ID, type and old name. addParents, findMasterParents and
 * findDependenciesForModelsToRename fill caller-owned maps with parent and dependency collections,
 * and mark in a Record which parents need updating. updateNamedRefsAndPDMObjects renames the files
 * behind dataset named references, and under auto-rename also renames forms, datasets, BOM views,
 * revisions, item names and item IDs. checkInToTC then runs save, upload, metadata, cleanup and
 * un-reserve as separate steps. Every new name comes from StringUtil.newObjectName, applied to the
 * old and new names carried by RenameInfo; the validator field is the only state kept between
 * calls.
 */
package com.solneno.cadpdm.soa.rename;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.internal.strong.integration._2008_06.IntegrationManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Form;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.rename.AbstractRename;
import com.solneno.cadpdm.rename.PDMRenameHelper;
import com.solneno.cadpdm.rename.Record;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOACheckInHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAOperationCollection;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAPropertyPolicyManager;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOASimpleItemCollector;
import com.solneno.cadpdm.soa.gui.SOARenameDialog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SOA implementation of the PDMRenameHelper SPI.
 */
public class SOARenameHelper implements PDMRenameHelper {
    /**
     * Created once in the constructor and shared by every call on this helper; findModelsToRename,
     * validateRenameModels and validateDependencies hand their checks to it.
     */
    private SOARenameValidator renameValidator = null;
    /**
     * Resource bundle keys, not display text: they go to the operation monitor, the alert handler
     * or StringUtil.replace, which look up the message.
     */
    private static final String EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgExceptionNamedReferencesNotAvailable";
    private static final String MSG_RENAME_PROGRESS = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgRenamingModelsProgress";
    private static final String MSG_RENAME_NAMED_REFS_PROGRESS = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgRenameNamedRefsProgress";
    private static final String MSG_RENAME_OTHER_OBJECTS_PROGRESS = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgRenameOtherObjsProgress";
    private static final String MSG_DEFERRED_RENAME_ERROR = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgErrorForDeferredRename";
    private static final String MSG_FIND_PARENT_DEPENDENCIES_PROGRESS = "com.solneno.cadpdm.soa.rename.SOARenameHelper.msgFindingParentDependenciesProgress";

    public SOARenameHelper() {
        super();
        this.renameValidator = new SOARenameValidator();
    }

    /**
     * Returns false when the user cancels the dialog. In that case the monitor disabled here is
     * not re-enabled, so the caller stops without progress output; on confirmation the monitor is
     * re-enabled and started before returning true.
     */
    public boolean showRenameDialog(Map childVsParentMap, RenameInfo renameInfo) throws Exception {
        boolean result = true;

        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        // The monitor is turned off before the modal dialog opens, so no progress output runs
        // while the dialog is up.
        om.disable();

        if (SOARenameDialog.display(childVsParentMap, renameInfo)) {
            om.enable(null);
            // -1 is passed as the count argument, the same value every rename run uses at this
            // point.
            om.start(MSG_RENAME_PROGRESS,
            -1);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Builds the collection of models to rename, validates it and returns it. An empty search
     * result is only logged as a warning, but the validator still sees the collection and may
     * reject it with a ReportedException.
     */
    public OperationCollection findModelsToRename(RenameInfo renInfo) throws Exception {
        InterruptibleOperation op;
        OperationCollection modelsToRename;

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        modelsToRename = ism.newSOAFolderCollection();

        SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();

        op = null;
        // When RenameInfo carries an item UID, no search runs: a single-entry map with the keys
        // item_uid, model_type and model_name is handed to SOASimpleItemCollector. Otherwise the
        // handler searches by item ID, type and old name, with both null arguments left unset.
        if (!ObjectUtil.isEmpty(renInfo.getItemUID())) {
            Map map = new HashMap();
            map.put("item_uid", renInfo.getItemUID());
            map.put("model_type", renInfo.getType().toString());
            map.put("model_name", renInfo.getOldName());
            Collection maps = new ArrayList();
            maps.add(map);
            op = new SOASimpleItemCollector(maps, modelsToRename, null);
        } else {
            op = iman.search(
                        renInfo.getItemID(),
                        null,
                        renInfo.getType(),
                        renInfo.getOldName(),
                        modelsToRename,
                        null);
        }
        // A false result is not fatal here; control still reaches the validator below, which
        // decides whether an empty or partial result can be renamed.
        if (!InterruptibleOperationHelper.executeOperation(
                op,
                modelsToRename)) {
            LogHolder.log(Log.WARNING,
                    "No models found that need renaming");
        }

        if (!renameValidator.validateMultipleItems(modelsToRename, renInfo)) {
            // Thrown without a message, so the caller's rename stops at this point.
            throw new ReportedException();
        }

        Iterator modelIter = modelsToRename.getIterator();
        while (modelIter.hasNext()) {
            OperationElement elem = (OperationElement)modelIter.next();
            LogHolder.log(Log.INFO,
                    elem,
                    " needs to be renamed");
        }

        return modelsToRename;
    }

    /**
     * Delegates to the shared validator; partialRenamed is passed through unchanged.
     */
    public boolean validateRenameModels(
            OperationCollection c,
            RenameInfo renameInfo,
            boolean partialRenamed) throws Exception {
        return renameValidator.validateRenameModels(c, renameInfo, partialRenamed);
    }

    /**
     * Delegates to the shared validator, which checks each dependency collection in the map and,
     * when checkReserved is set, also checks reservation state.
     */
    public boolean validateDependencies(
            Map dependencyMap,
            boolean checkReserved) throws ReportedException, Exception {
        return renameValidator.validateDependencies(dependencyMap, checkReserved);
    }

    /**
     * Copies item ID, revision, PDM type and multi-field key from the old identifier and swaps
     * only the name. For example, (1001, A, type T, bracket) with newName plate gives (1001, A,
     * type T, plate). The argument must be an IManIdentifier, or the cast throws
     * ClassCastException.
     */
    public PDMIdentifier getNewPDMIdentifier(
            PDMIdentifier oldID,
            String newName) {
        IManIdentifier id = (IManIdentifier)oldID;
        IManIdentifier newID = new IManIdentifier(
                id.getItemID(),
                id.getItemRevision(),
                id.getPDMType(),
                newName,
                id.getMultiFieldKeyID());
        return newID;
    }

    public void renameDataset(CheckOutElement root, String newName)
            throws Exception {
        // The dataset is looked up from the element's existing server state, then its name is set
        // to newName as given, with no lowercasing.
        Dataset ds = SOADatasetHelper.getExistingDataset(root);
        SOADatasetHelper.setName(ds, newName);
    }

    /**
     * Marks every element of the collection as an operand, so later steps act on the whole
     * dependency set and not just the root.
     */
    public void setAll(OperationCollection c) {
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            ((OperationElement)iter.next()).setOperand(true);
        }
    }

    /**
     * Returns null when the item ID or revision is empty. Otherwise it returns the file that
     * FileSanitizerImpl builds for parentDir plus a folder named itemID_revID. For parentDir
     * C:\work, item 1001 and revision A, the path is C:\work\1001_A. The result can also be null
     * when the sanitizer rejects the path, since newFileLogError logs the problem.
     */
    public File getParentDirectory(File parentDir, PDMIdentifier pdmID) 
            throws ReportedException {
        File dir = null;
        IManIdentifier imanID = (IManIdentifier)pdmID;
        String itemID = imanID.getItemID();
        String revID = imanID.getItemRevision();
        String mfkValue = imanID.getMultiFieldKeyID() != null ? imanID.getMultiFieldKeyID().toString() : ""; 

        if (!ObjectUtil.isEmpty(itemID) &&
                !ObjectUtil.isEmpty(revID)) {
            // Folder name is the item ID and revision joined with an underscore, for example 1001
            // and B give 1001_B.
            String parentFolder = itemID.concat("_").concat(revID);
            dir = parentDir;
            // When the check returns false, the log states that Windows-invalid characters were
            // found, and they are stripped from itemID.
            if (!StringUtil.checkForWindowsInvalidCharsInName(itemID)) {
                LogHolder.log(Log.INFO,
                        "The Item ID has the Windows invalid characters for file name. So replace those invalid characters with empty string");
                itemID = StringUtil.replaceWindowsInvalidChars(itemID, "");
            }

            String path = dir.getAbsolutePath().concat(File.separator).concat(parentFolder);
            
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            dir = fileSanitizer.newFileLogError(path);
            
            // An existing directory is only logged and still returned; callers receive it as the
            // target either way.
            if(dir != null && dir.exists()){
                LogHolder.log(Log.INFO,
                        "The directory exists because Item ID might contain the Windows invalid characters and those being replaced with empty String. So new file name will already exist at given location.");
            } 
            
        }
        return dir;
    }

    /**
     * Named reference files are always renamed first; the item, revision, form, dataset and BOM
     * view objects are renamed only when auto-rename is on. Both steps walk the new identifiers
     * held in the record.
     */
    public void updateNamedRefsAndPDMObjects(
            RenameInfo renameInfo,
            Record record) throws ReportedException, Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        om.update(MSG_RENAME_NAMED_REFS_PROGRESS);

        //rename named references in any dataset
        renameNamedRefs(renameInfo, record);

        if (renameInfo.isAutoRename()) {
            LogHolder.log(Log.INFO,
                    "Update other Teamcenter objects");
            om.update(MSG_RENAME_OTHER_OBJECTS_PROGRESS);
            //rename PDM object type & its children with old name
            //i.e. form, folder, item, item revision and Bom view etc...
            updatePDMObjects(renameInfo, record);
            LogHolder.log(Log.INFO,
                    "Other Teamcenter objects updated");
        }
    }

    /**
     * Runs the check-in as a fixed sequence: create and save objects, start the upload, write
     * metadata, complete the upload, remove old named references, then un-reserve datasets. Most
     * steps sit in their own try block and only log failures at debug level, so a failed step does
     * not stop the ones after it.
     */
    public void checkInToTC(CheckOutCollection c, List elemList)
            throws CADPDMException {
        ServiceManager sm = ServiceManagerHolder.get();
        String renameOperation = AbstractRename.renameOperation;
        SOAMetadataMediator m = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
        // One helper instance carries state across all the steps below; getCreated and
        // getCompleted read what the earlier calls produced.
        SOACheckInHelper sch = new SOACheckInHelper(c, elemList);

        boolean fmsIssue;
        CADPDMException pendingException = null;

        // create and save objects
        try {
            sch.createAndSaveAs();
        } catch (Exception e) {
            LogHolder.debug(
                    "Create and/or update Items, Revisions, and Datasets in" +
                            renameOperation +
                            "failed: ",
                    e);
            // A CADPDMException failure is remembered rather than rethrown so the upload, metadata,
            // cleanup and un-reserve steps still run; it is only read later to decide whether old
            // named references may be deleted, and it is never rethrown from this method.
            if (e instanceof CADPDMException) {
                pendingException = (CADPDMException)e;
            }
        }

        // start file uploads
        sch.startFileUpload();

        // Commit record values for created objects
        Collection created = sch.getCreated();
        try {
            // The array is sized from the created objects but filled from elemList; if elemList is
            // longer, toArray returns a new array, which is the one passed on.
            OperationElement[] elems = new OperationElement[created.size()];
            elems = (OperationElement[])elemList.toArray(elems);
            // Record values for the elements are written to the server before the upload is
            // completed.
            m.updateMetadata(elems); //save record values to teamcenter
        } catch (Exception e) {
            LogHolder.debug(
                    "Initiate the file upload in " + renameOperation + " failed: ",
                    e);
        }

        // Complete file uploads
        try {
            sch.completeFileUpload();
        } catch (Exception e) {
            LogHolder.debug(
                    "Complete the file upload process in " +
                            renameOperation +
                            " failed: ",
                    e);
        }

        // remove old named references
        try {
            // Old named references are kept when the saved failure is an SOAException whose error
            // stack carries code 14112 or 41178 on any entry. The inner break and the outer loop
            // condition stop the scan at the first match. Any other failure, or no failure at all,
            // lets removeNamedReferences run.
            fmsIssue = false;
            if (pendingException != null &&
                    pendingException instanceof SOAException) {
                ErrorStack[] er = ((SOAException)pendingException).getErrorStack();
                for (int index = 0; index < er.length && !fmsIssue; index++) {
                    int[] codes = er[index].getCodes();
                    for (int codeIdx = 0; codeIdx < codes.length; codeIdx++) {
                        if ((codes[codeIdx] == 14112) || (codes[codeIdx] == 41178)) {
                            fmsIssue = true;
                            break;
                        }
                    }
                }
            }
            if (!fmsIssue) {
                sch.removeNamedReferences();
            }
        } catch (Exception e) {
            LogHolder.debug(
                    "Deletion of the old named references in " +
                            renameOperation +
                            " failed: ",
                    e);
        }

        // un-reserve datasets
        try {
            // Only the elements the check-in helper reports as completed are un-reserved; checkIn
            // is called with a null argument.
            SOAReserver reserver = new SOAReserver(c, sch.getCompleted());
            reserver.checkIn(null);
        } catch (Exception e) {
            LogHolder.debug(" Un-reserve datasets failed: ", e);
        }
    }

    /**
     * Collects the parents of pdmID and its master parents, and records each parent that must be
     * updated. If no existing dataset is found for pdmID, it returns false at once and leaves both
     * maps untouched. Otherwise the collection holding the element and its master parents is
     * stored in childVsParentMap under pdmID, unless an entry already exists there. Master-parent
     * dependencies are then resolved into childVsMasterParentMap. The returned flag is the
     * SOARelationHelper result for the last element processed.
     */
    public boolean addParents(
            PDMIdentifier pdmID,
            Map childVsParentMap,
            Record record,
            Map childVsMasterParentMap) throws ReportedException,
            Exception {
        boolean isAdded = true;
        OperationCollection c = SOAServiceManagerHolder.get().newSOAFolderCollection();

        LogHolder.debug("Find parents in need of update for ",
                pdmID);
        OperationElement elem = c.newOperationElement(pdmID);
        // Datasets must be looked up before getExistingDataset can report whether the model exists
        // on the server.
        SOADatasetHelper.findExistingDatasets(new OperationElement[]{elem});

        ServiceManager sm = ServiceManagerHolder.get();
        if (SOADatasetHelper.getExistingDataset(elem) == null) {
            LogHolder.debug(pdmID,
                    " not found, ignoring its parents.");
            return false;
        }
        c.add(elem);

        SOAElementCollector ec = new SOAElementCollector(c);
        // Master parents are added, recursively, before the snapshot below is taken, so the parent
        // search also covers them.
        addMasterParents(ec, elem);

        LogHolder.debug("Find parents of all elements in collection.");
        // The array is a snapshot taken after the master parents were added; parents collected
        // later in the loop are not iterated themselves.
        OperationElement[] elements = c.toArray();
        for (int i=0; i<elements.length; i++) {
            // A fresh key and list for each element, so the parents gathered for one element are
            // read from their own list and not mixed with the previous element's.
            Object parentsKey = new Object();
            ArrayList parents = new ArrayList();
            ec.setNewElementCollection(parentsKey, parents);
            LogHolder.debug("... Finding parents of ", elements[i]);
            /*
             * Pass the mandatoryOnly flag here as False to include the non mandatory dependencies also.
             */
            isAdded = SOARelationHelper.addParents(ec, null, elements[i], false);
            if (isAdded) {
                Iterator iter = parents.iterator();
                OperationCollection co = ec.getOperationCollection();

                while (iter.hasNext()) {
                    OperationElement parent = (OperationElement)iter.next();
                    PDMIdentifier parentID = parent.getPDMInfo().getPDMIdentifier();

                    // The model itself can come back among the parents gathered for its master
                    // parents; it is skipped so it never marks itself as a parent to update.
                    if (!parentID.equals(pdmID)) {
                        // A parent whose PDM type may not hold this child type is taken out of the
                        // collection rather than recorded.
                        if (!RelationType.isRelationAllowedForChild(parentID.getPDMType(), pdmID.getPDMType())) {
                            co.remove(parent.getCADIdentifier());
                        } else {
                            // When the record already maps pdmID back to an older identifier, the
                            // parent is recorded against that old ID. For example, a child renamed
                            // from bracket to plate is recorded with the bracket identifier, the
                            // one the parent still refers to.
                            PDMIdentifier oldChildID = record.getOldID(pdmID);
                            if (oldChildID == null) {
                                record.setUpdateNeeded(parentID, pdmID); //add parent to UpdateParentTable
                            } else {
                                record.setUpdateNeeded(parentID, oldChildID); //add parent to UpdateParentTable
                            }

                            LogHolder.log(Log.INFO,
                                "Parent ",
                                parentID,
                                " needs updating");
                        }
                    }
                }
            }

            OperationCollection parentColl = ec.getOperationCollection();
            // Only the first element's iteration stores an entry; later iterations and later calls
            // for the same pdmID leave the stored collection in place.
            if (!childVsParentMap.containsKey(pdmID)) {
                childVsParentMap.put(pdmID, parentColl);
            }

            // The per-element list is detached before the next iteration registers its own.
            ec.setNewElementCollection(parentsKey, null);
        }

        OperationMonitor om = sm.getOperationMonitor();
        om.update(MSG_FIND_PARENT_DEPENDENCIES_PROGRESS);
        //find dependencies for all master parents
        findMasterParentDependencies(
                pdmID, 
                record, 
                (OperationCollection)childVsParentMap.get(pdmID), 
                childVsMasterParentMap);

        return isAdded;
    }

    /**
     * Walks up the chain of master parents from elem and adds each one to the collector.
     * SOARelationHelper fills items with PDMInfo arrays, one array per entry. Every identifier
     * found is offered to the collector, then replaced by an element that carries its PDMInfo and
     * existing item. The method recurses over the elements the collector gathered at this level.
     * It returns true only when ec.add accepted at least one identifier at this level; results
     * from the recursive calls are discarded.
     */
    public boolean addMasterParents(SOAElementCollector ec, OperationElement elem)
            throws Exception {
        boolean result = false;

        LogHolder.debug("Add master parents of ", elem);
        ArrayList items = new ArrayList();
        SOARelationHelper.findMasterParentInfo(elem, items);

        int nItems = items.size();
        // With no master-parent info the method adds nothing and returns false, which also ends
        // the recursion on this branch.
        if (nItems > 0) {
            // Add master parents
            Object newElementsKey = new Object();
            ArrayList newElements = new ArrayList();
            ec.setNewElementCollection(newElementsKey, newElements);

            for (int i=0; i<nItems; i++) {
                PDMInfo[] infoArray = (PDMInfo[])items.get(i);
                int nInfo = infoArray.length;
                for (int j=0; j<nInfo; j++) {
                    PDMIdentifier pdmID = infoArray[j].getPDMIdentifier();
                    LogHolder.debug(pdmID,
                            " is a master parent of ",
                            elem);

                    // Add the master parent to the collector
                    if (ec.add(pdmID)) {
                        LogHolder.debug("... added master parent ",
                                pdmID);
                        result = true;
                    }

                    // This is to cache pdm info as new OperationElement which can be added to FileFilter later.
                    // In other words, we cache the pdminfo of a pdmIdentifier for later.
                    OperationElement e = ec.getOperationCollection().newOperationElement(pdmID);
                    e.setPDMInfo(infoArray[j]);
                    ec.getOperationCollection().remove(e.getCADIdentifier());
                    ec.add(e, SOAItemHelper.getExistingItem(e));
                }
            }

            // Detached before recursing, so newElements is fixed while it is walked and each
            // recursive call registers its own list.
            ec.setNewElementCollection(newElementsKey, null);
            int nNew = newElements.size();
            // Recursively process new elements
            for (int i=0; i<nNew; i++) {
                addMasterParents(ec, (OperationElement)newElements.get(i));
            }
        }

        return result;
    }
    
    /*
     * If the exclude is set then we excluded the name equals to exclude when modifying the list
     */
    private void renameNamedRefsOthers(
            Dataset[] datasets,
            String[] oldName,
            String[] newName,
            boolean exactLength,
            String exclude) throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        IntegrationManagementService ims = ism.getIntegrationManagementService();
        IntegrationManagement.RenameIMFInfo[] renInfo;
        int count = datasets.length;
        String[] excludeNames;
        ImanFile files = null;
        ModelObject[] refObjs;
        
        //List of ImanFiles and Newfilenames
        ArrayList filesArray =new ArrayList();
        ArrayList newFileNamesArray = new ArrayList();
        ArrayList oldFileNamesArray = new ArrayList();

        for (int i=0; i<count; i++) {
            files = null;
            // Lowercasing is skipped when isSwim is true, and a null new name is left as it is.
            if (!sm.isSwim() && newName[i] != null) {
                newName[i] = newName[i].toLowerCase();
            }
            
            //Only the first named reference in the ref list is used
            refObjs = SOADatasetHelper.getRefList(datasets[i]);
            // Check for ImanFIles in ref list of Dataset, if found then rename it
            if (!ObjectUtil.isEmpty(refObjs) && (refObjs[0] instanceof ImanFile)) {
                // Further named references are only logged; they are not renamed by this method.
                if (refObjs.length > 1) {
                    LogHolder.log(Log.INFO,
                            "More than 1 Named references ");
                }
                files = (ImanFile)refObjs[0];
            }

            if (!ObjectUtil.isEmpty(files)) {
                excludeNames = null;
                // With exclude null, excludeNames stays null and no file is skipped by name.
                if (exclude != null) {
                    excludeNames = datasets[i].get_ref_names();
                    if (ObjectUtil.isEmpty(excludeNames)) {
                        excludeNames = null;
                    }
                }
                String oldFileName = SOADatasetHelper.getImanFileName(files);

                // Check for name should not be in exclude list.
                // When this happens the imanfile is of a parent and has been mapped to the name of
                // the parent object.  We don't want to perform the rename on this parent object,
                // because it is outside the scope of our rename.
                if(excludeNames != null) {
                    for(int j=0;j<excludeNames.length;j++) {
                        if(excludeNames[j].equals(oldFileName)) {
                            oldFileName = null;
                            break;
                        }
                    }
                }

                // if null then the imanfile name is excluded so skip it.
                if(oldFileName != null) {
                    String newFileName = null;

                    // In exact-length mode, the name part of the file, without its extension, is
                    // tested first with exact matching. Only if that test yields a name is the
                    // full file name renamed, this time with exact matching off. Without
                    // exactLength, the full file name is renamed directly. A null result in either
                    // path means the file is left as it is.
                    if (exactLength) {
                        String[] nameParts = FileUtil.nameAndExtension(oldFileName);
                        if (StringUtil.newObjectName(
                                nameParts[0],
                                oldName[i],
                                newName[i],
                                true,
                                -1) != null) {
                            newFileName = StringUtil.newObjectName(
                                    oldFileName,
                                    oldName[i],
                                    newName[i],
                                    false,
                                    -1);
                        }
                    } else {
                        newFileName = StringUtil.newObjectName(
                                oldFileName,
                                oldName[i],
                                newName[i],
                                false,
                                -1);
                    }

                    if (newFileName != null) {
                        filesArray.add(files);
                        newFileNamesArray.add(newFileName);
                        oldFileNamesArray.add(oldFileName);
                    }
                }
            }
        }

        // The three lists stay aligned by index, so entry index pairs each file with the new name
        // computed for it.
        renInfo = new IntegrationManagement.RenameIMFInfo[filesArray.size()];
        for (int index = 0; index < filesArray.size(); index++) {
            renInfo[index] = new IntegrationManagement.RenameIMFInfo();
            renInfo[index].file = (ImanFile)filesArray.get(index);
            renInfo[index].name = (String)newFileNamesArray.get(index);
        }

        ServiceData sd = ims.renameIMF(renInfo);
        // Service errors go to SOAExceptionHelper before anything is logged, so the log lines
        // below appear only when that call returns normally.
        SOAExceptionHelper.handleServiceError(sd);

        for (int index = 0; index < filesArray.size(); index++) {
            LogHolder.log(Log.INFO,
                    "Renamed Named Reference ",
                    (String)oldFileNamesArray.get(index),
                    " to ",
                    renInfo[index].name); 
        }
    }

    /**
     * For each new identifier in the record, renames the files of the matching existing dataset.
     * The dataset's own named reference, from getNamedRef, is the one entry left out, and matching
     * is not exact-length.
     */
    private void renameNamedRefs(RenameInfo renameInfo, Record record)
            throws Exception {
        Iterator newIterator = record.getNewIterator();
        while (newIterator.hasNext()) {
            IManIdentifier iman = (IManIdentifier)newIterator.next();
            Dataset dataset = SOADatasetHelper.getExistingDataset(iman);
            String excludeNamedRef = SOADatasetHelper.getNamedRef(dataset);
            if (dataset != null) {
                renameNamedRefs(dataset, renameInfo, false, excludeNamedRef);
            }
        }
    }

    /**
     * Renames each ImanFile named reference of one dataset whose reference name does not equal
     * exclude, ignoring case. Each file gets its own renameIMF call, unlike the batched variant
     * above. A null exclude leaves every reference eligible, because String.equalsIgnoreCase
     * returns false for null. Unless isSwim is true, the new name is lowercased before matching.
     */
    private void renameNamedRefs(
            Dataset dataset,
            RenameInfo renameInfo,
            boolean exactLength,
            String exclude) throws Exception {
        String newName = renameInfo.getNewName();
        if (!ServiceManagerHolder.get().isSwim()) {
            newName = newName.toLowerCase();
        }

        String[] refNames = SOADatasetHelper.getRefNames(dataset);
        ModelObject[] refObjs = SOADatasetHelper.getRefList(dataset);

        // Names and objects are paired by index below, so a length mismatch stops the rename with
        // a CADPDMException that names the dataset.
        if (refObjs.length != refNames.length) {
            String msg = StringUtil.replace(
                    ServiceManagerHolder.get().getResourceBundle(),
                    EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE,
                    new String[] {SOADatasetHelper.getActualName(dataset)});
            throw new CADPDMException(msg);
        }

        // For all named references
        for (int i=0; i<refObjs.length; i++) {
            ImanFile files = null;

            // Check for ImanFIles in ref list of Dataset, if found then we get its
            // ImanFile and rename it
            if (!ObjectUtil.isEmpty(refObjs) && (refObjs[i] instanceof ImanFile) && !refNames[i].equalsIgnoreCase(exclude)) {
                // The file is fetched by its reference name and not taken from refObjs[i]
                // directly.
                files = SOADatasetHelper.getImanFile(dataset, refNames[i]);
            }

            if (!ObjectUtil.isEmpty(files)) {
                String oldFileName = SOADatasetHelper.getImanFileName(files);

                // Get new filename
                String newFileName = null;
                // Same two-stage rule as in renameNamedRefsOthers: an exact-length test on the
                // name part, then a non-exact rename of the full file name.
                if(exactLength) {
                    String[] nameParts = FileUtil.nameAndExtension(oldFileName);
                    if(StringUtil.newObjectName(nameParts[0], renameInfo.getOldName(), newName, true, -1) != null) {
                        newFileName = StringUtil.newObjectName(oldFileName, renameInfo.getOldName(), newName, false, -1);
                    }
                }
                else {
                    newFileName = StringUtil.newObjectName(oldFileName, renameInfo.getOldName(), newName, false, -1);
                }

                // Each file is renamed on its own, so a service error on one file stops the loop
                // and leaves the files after it unchanged.
                if (newFileName != null) {
                    // Only perform the rename if we computed a new name
                    ArrayList filesArray =new ArrayList();
                    filesArray.add(files);
                    IntegrationManagement.RenameIMFInfo[] renInfo = new IntegrationManagement.RenameIMFInfo[filesArray.size()];
                    for (int index = 0; index < filesArray.size(); index++) {
                        renInfo[index] = new IntegrationManagement.RenameIMFInfo();
                        renInfo[index].file = (ImanFile)filesArray.get(index);
                        renInfo[index].name = newFileName;
                    }
                    SOAServiceManager ism = SOAServiceManagerHolder.get();
                    IntegrationManagementService ims = ism.getIntegrationManagementService();

                    ServiceData sd = ims.renameIMF(renInfo);
                    SOAExceptionHelper.handleServiceError(sd);

                    LogHolder.log(Log.INFO,
                            "Rename named reference in ",
                            dataset,
                            " from ",
                            oldFileName,
                            " to ",
                            newFileName);
                }
            }
        }
    }

    /**
     * Renames the object_name of one server object by substituting the old name with the new one,
     * within SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH. When newObjectName returns null the object
     * is left unchanged and nothing is logged. The caller must have loaded object_name already,
     * since getName reads it.
     */
    private void renameComponent(
            ModelObject comp,
            RenameInfo renameInfo,
            boolean exactLength) throws Exception {
        String newObjName;
        String oldObjName = SOAItemHelper.getName(comp);
        newObjName = StringUtil.newObjectName(
                oldObjName,
                renameInfo.getOldName(),
                renameInfo.getNewName(),
                exactLength,
                SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
        if (newObjName != null) {
            SOAItemHelper.setName(comp, newObjName);

            LogHolder.log(Log.INFO,
                    "Renamed ",
                    SOAModelManagerHelper.reflectGetType(comp).getName(),
                    " ",
                    oldObjName,
                    " to ",
                    newObjName);
        }
    }

    /**
     * Builds one check-out collection per model to rename, rooted at the model and filled with all
     * its dependencies under the auto-rename revision rule. The collection goes into
     * childVsDependencyMap under the model's old identifier; an entry already present for that
     * identifier is kept. Every element is marked as an operand and the root is reserved.
     */
    public void findDependenciesForModelsToRename(
            OperationCollection modelsToRename,
            File directory,
            Map childVsDependencyMap) throws ReportedException, Exception {
        ServiceManager sm = ServiceManagerHolder.get();

        Iterator childIter = modelsToRename.getIterator();
        while (childIter.hasNext()) {
            OperationElement elem = (OperationElement)childIter.next();
            // Fill a collection with dependencies
            IManIdentifier oldID = (IManIdentifier)elem.getPDMInfo().getPDMIdentifier();
            CheckOutCollection c = sm.newCheckOutCollection();

            // Add all dependencies
            CheckOutElement root = addDependencies(oldID, directory, c);

            // Mark all elements as operands
            setAll(c);

            // Set mandatoryOnly = false because nothing is optional
            root.setReserved(true);
            // Mandatory-only is switched off, so optional dependencies stay in the collection as
            // well.
            sm.getSynchronizationHandler().setMandatory (c, false, null);

            if (!childVsDependencyMap.containsKey(oldID)) {
                childVsDependencyMap.put(oldID, c);
            }
        }
    }

    /**
     * For each new identifier in the record, finds the item by its multi-field key and the
     * revision by revision ID. Identifiers whose item or revision is missing are logged and
     * skipped. Revision children and revision names are handled inside the loop. Item-level
     * renaming runs once afterwards, on the item from the last loop iteration's lookup. If that
     * final lookup returned null, the item step is skipped, even when earlier identifiers found
     * their items.
     */
    private void updatePDMObjects(RenameInfo renameInfo, Record record)
            throws Exception {
        Item[] item = null;
        DataManagementService dmService;
        String oldItemName = null;
        String newItemName = null;
        String oldItemID = null;
        String newItemID = null;
        String oldName = renameInfo.getOldName();
        String newName = renameInfo.getNewName();
        MultiFieldKeyID mfkID = null;
        IManIdentifier pdmID = null;
        String itemID = null;
        String revID = null;
        ItemRevision rev = null;

        Iterator newIterator = record.getNewIterator();

        while (newIterator.hasNext()) {
            pdmID = (IManIdentifier)newIterator.next();
            itemID = pdmID.getItemID();
            mfkID = (MultiFieldKeyID)pdmID.getMultiFieldKeyID();
            revID = pdmID.getItemRevision();
            rev = null;

            // The lookup result is assigned to item even when it is null, so a miss on the last
            // identifier also clears the item used after the loop.
            if ((item = SOAItemHelper.findExistingItems(new MultiFieldKeyID[]{mfkID})) == null) {
                LogHolder.log(Log.WARNING,
                    "Item ",
                    itemID,
                    " having MultiFieldKeyID ",
                    mfkID,
                    " not found, skipped by autorename.");
                continue;
            }

            if ((rev = SOAItemHelper.getExistingItemRev(item[0], revID)) == null) {
                LogHolder.log(Log.WARNING,
                    "Revision ",
                    revID,
                    " not found, skipped by autorename.");
                continue;
            }

            // update Item Revisions and BVR
            if (renameInfo.isAutoRenameOther()) {
                renameChildObjects(rev, renameInfo);
            }
            // rename item revision anyway, and won't be applied to item attached to multi rev later
            if (renameInfo.isAutoRenameItemName()) {
                // Revision names always use exact-length matching, whatever isExactLength returns.
                renameComponent(rev, renameInfo, true);
            }
        }

        // update Item
        if (item != null) {
            if (renameInfo.isAutoRenameOther()) {
                renameChildObjects(item[0], renameInfo);
            }

            // Name and ID changes are gathered into one property map, so a single setProperties
            // call updates both on the item.
            Map atts = null;
            // rename item element
            if (renameInfo.isAutoRenameItemName()) {
                oldItemName = SOAItemHelper.getName(item[0]);
                // Item names use exact-length matching, capped at MAX_ACTUAL_NAME_LENGTH; a null
                // result leaves object_name out of the map.
                newItemName = StringUtil.newObjectName(
                    oldItemName, 
                    renameInfo.getOldName(), 
                    renameInfo.getNewName(), 
                    true, 
                    SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);

                if (newItemName != null) {
                    DataManagement.VecStruct vs = new DataManagement.VecStruct();
                    vs.stringVec = new String[]{newItemName};

                    if (atts == null) {
                        atts = new HashMap();
                    }
                    atts.put("object_name", vs);
                    LogHolder.log(Log.INFO,
                        "Renaming itemname from ",
                        oldItemName, 
                        " to ", 
                        newItemName);
                }
            }

            if (renameInfo.isAutoRenameItemID()) {
                oldItemID = SOAItemHelper.getExistingItemID(item[0]);
                // The item ID is derived with exact-length matching from the same old and new
                // names as the item name; a null result leaves item_id out of the map.
                newItemID = StringUtil.newObjectName(
                    oldItemID,
                    oldName,
                    newName,
                    true, 
                    SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);

                if (newItemID != null) {
                    DataManagement.VecStruct vs = new DataManagement.VecStruct();
                    vs.stringVec = new String[]{newItemID};

                    if (atts == null) {
                        atts = new HashMap();
                    }
                    atts.put("item_id", vs);

                    LogHolder.log(Log.INFO,
                        "Renamed itemID from ", 
                        oldItemID, 
                        " to ", 
                        newItemID);
                }
            }

            // No server call is made when neither the name nor the ID produced a new value.
            if (!ObjectUtil.isEmpty(atts)) {
                dmService = SOAServiceManagerHolder.get().getDataManagementService();
                ServiceData sd = dmService.setProperties(new ModelObject[]{item[0]}, atts);
                SOAExceptionHelper.handleServiceError(sd);

                LogHolder.log(Log.INFO,
                    "Renamed itemID and itemName ");
            }
        }
    }

    /**
     * Renames the objects attached to an Item or an ItemRevision. For an item, related datasets
     * and forms come first, then its BOM views. For a revision, its BOM view revisions come first,
     * then the related objects. Any other object type falls through and nothing is renamed.
     */
    private void renameChildObjects(ModelObject comp, RenameInfo renameInfo)
            throws Exception {
        PSBOMViewRevision[] bvrsInIr = null; 
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        DataManagementService dm = ism.getDataManagementService();

        // rename related objects and bom views of an item
        if (comp instanceof Item) {
            getRelatedObjectsAndRename(comp, renameInfo);

            // The strong-model getter reads the client-side model, so bom_view_tags is fetched and
            // checked to be loaded before get_bom_view_tags is called.
            dm.getProperties(new ModelObject[]{comp}, new String[]{"bom_view_tags"});
            SOAModelManagerHelper.assertPropertyLoaded(comp, "bom_view_tags");

            ModelObject[] bv = ((Item)comp).get_bom_view_tags();
            if(!ObjectUtil.isEmpty(bv)) {
                // object_name is loaded for all views in one call, before renameComponent reads
                // each name.
                dm.getProperties(bv, new String[]{"object_name"});
                for (int i=0; i<bv.length; i++) {
                    renameComponent(
                            bv[i], 
                            renameInfo, 
                            renameInfo.isExactLength());
                }
            }
        }

        // from item revision, update only BV's renamed 
        if (comp instanceof ItemRevision) {
            bvrsInIr = ((ItemRevision)comp).get_structure_revisions();
            if (!ObjectUtil.isEmpty(bvrsInIr)) {
                // Same batching as for BOM views: one property fetch before the per-object
                // renames.
                dm.getProperties(bvrsInIr, new String[]{"object_name"});
                for (int i=0; i<bvrsInIr.length; i++) {
                    renameComponent(
                            bvrsInIr[i], 
                            renameInfo, 
                            renameInfo.isExactLength());
                }
            }

            getRelatedObjectsAndRename(comp, renameInfo);
        }
    }

    /**
     * Expands GRM relations from comp, with item revisions expanded and one empty filter entry,
     * and gathers datasets and forms from the other side of each relation. Each gathered object's
     * name is renamed. The selected datasets also have their first named-reference file renamed
     * through renameNamedRefsOthers, with the same old and new names for every entry. The property
     * policy is switched for the expand call and restored straight after it.
     */
    private void getRelatedObjectsAndRename(
            ModelObject comp,
            RenameInfo renameInfo) throws Exception {
        LogHolder.entering("getRelatedObjectsAndRename");
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();
        DataManagementService dm = ism.getDataManagementService();
        ArrayList objects = new ArrayList();
        ArrayList datasetList = new ArrayList();
        ArrayList oldNameList = new ArrayList();
        ArrayList newNameList = new ArrayList();
        ModelObject[] mobjects;

        int size;
        Dataset[] datasets;
        String[] oldNames;
        String[] newNames;

        com.teamcenter.services.strong.core._2007_09.DataManagement.
            ExpandGRMRelationsPref2 pref =
                new com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsPref2();
        pref.expItemRev = true;
        pref.info =  new com.teamcenter.services.strong.core._2007_06.DataManagement.
                RelationAndTypesFilter[1];
        pref.info[0] = new com.teamcenter.services.strong.core._2007_06.DataManagement.
                RelationAndTypesFilter();
        pref.returnRelations = true;

        SOAPropertyPolicyManager ppm = ism.getSOAPropertyPolicyManager();
        // The expand-specific property policy applies only to the expandGRMRelationsForPrimary
        // call; the default is restored before service errors are checked, so an error raised
        // there does not leave the special policy active.
        ppm.setExpandGRMPropertyPolicy();
        com.teamcenter.services.strong.core._2007_09.DataManagement.
            ExpandGRMRelationsResponse2 resp =
                dm.expandGRMRelationsForPrimary(
                    new ModelObject[]{comp},
                    pref);
        // Returned objects are flagged as possibly partial before the policy changes back.
        rm.markPotentialPartialObjects(resp.serviceData);
        ppm.setDefaultPropertyPolicy();

        SOAExceptionHelper.handleServiceError(resp.serviceData);

        for (int outputIdx=0; outputIdx<resp.output.length; outputIdx++) {

            int nData = resp.output[outputIdx].relationshipData.length;
             LogHolder.debug("Number of relationshipData from expandGRMRelationsForPrimary: " + nData);

            for (int ndIdx=0; ndIdx<nData; ndIdx++) {
                int nSecObj =
                    resp.output[outputIdx].relationshipData[ndIdx].relationshipObjects.length;
                 LogHolder.debug("Number of Secondary Objects: " + nSecObj);

                for (int secObjIndx=0; secObjIndx<nSecObj; secObjIndx++) {
                    ModelObject obj = resp.output[outputIdx].relationshipData[ndIdx].relationshipObjects[secObjIndx].otherSideObject;

                    // Taken as datasets: objects whose class is Dataset and that are either not a
                    // PDM type, or whose type name is DirectModel. A PDM dataset of any other type
                    // is left out entirely.
                    if((SOAModelManagerHelper.reflectGetType(obj).getClassName().equals("Dataset")) && // add any non-PDM datasets or any DManager datasets
                       ((!SOADatasetHelper.isPDMType(obj)) || SOAModelManagerHelper.reflectGetType(obj).getName().equals("DirectModel"))) {
                        datasetList.add(obj);
                        // Each collected dataset gets the same old and new names, keeping the
                        // three lists aligned by index for renameNamedRefsOthers.
                        oldNameList.add(renameInfo.getOldName());
                        newNameList.add(renameInfo.getNewName());
                        objects.add(obj);
                    }
                    
                	else if((SOAModelManagerHelper.reflectGetType(obj).getClassName().equals("Form"))) {
                        Form form = (Form) rm.refresh(obj);

                        objects.add(obj);
                    }
                }
            }
        }

        mobjects = new ModelObject[objects.size()];
        mobjects = (ModelObject[])objects.toArray(mobjects);

        // Names for all gathered objects are loaded in one call before the per-object renames read
        // them.
        dm.getProperties(mobjects, new String[]{"object_name"});
        for (int i=0; i<mobjects.length; i++) {
            renameComponent(
                    mobjects[i], 
                    renameInfo, 
                    renameInfo.isExactLength());
        }

        size = datasetList.size();
        datasets = new Dataset[size];
        oldNames = new String[size];
        newNames = new String[size];

        datasets = (Dataset[])datasetList.toArray(
                new Dataset[datasetList.size()]);
        oldNames = (String[])oldNameList.toArray(
                new String[oldNameList.size()]);
        newNames = (String[])newNameList.toArray(
                new String[newNameList.size()]);

        // No exclude value is passed, so no file is skipped by name, and matching is not
        // exact-length.
        renameNamedRefsOthers(
                datasets,
                oldNames,
                newNames,
                false,
                null);

        LogHolder.exiting("getRelatedObjectsAndRename");
    }

    /**
     * Returns the identifiers, among pdmID and its master parents, that the record already marks
     * as needing an update. When canFindMasterParents rejects the element, no master parents are
     * searched and an empty collection comes back. The element for pdmID itself is in the
     * collection too, so it is returned when the record marks it.
     */
    @Override
    public Collection findMasterParents(PDMIdentifier pdmID, Record record)
            throws ReportedException, Exception {
        OperationCollection c = SOAServiceManagerHolder.get().newSOAFolderCollection();
        Collection updateParents = new ArrayList();

        IManIdentifier parentID = (IManIdentifier)pdmID;
        LogHolder.debug("Find Master parents for parent:", parentID);
        OperationElement elem = c.newOperationElement(parentID);

        if (canFindMasterParents(elem)) {
            c.add(elem);

            SOAElementCollector ec = new SOAElementCollector(c);
            addMasterParents(ec, elem);
            OperationElement[] elements = c.toArray();

            for (int i = 0; i < elements.length; i++) {
                IManIdentifier elementID = (IManIdentifier)elements[i].getPDMInfo().getPDMIdentifier();
                if (record.isUpdateNeeded(elementID)) {
                    LogHolder.debug("The instance/generic " + elementID +
                            " present in the list of parents.");

                    updateParents.add(elementID);
                }
            }
        }

        return updateParents;
    }

    /**
     * Adds each master parent not yet in c as a reserved element and then resolves dependencies
     * for the whole collection. Resolution means finding PDM identifiers, adding dependencies,
     * pruning relations whose types are not allowed and updating file names for the target
     * directory. Returns false, and leaves c untouched, when the input is null or empty or every
     * master parent is already present.
     */
    @Override
    public boolean findMasterDependencies(Collection masterParentsToUpdate, CheckOutCollection c)
            throws Exception {
        boolean addDependencies = false;

        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soaOH = (SOAOperationHandler)sm.getPDMOperationHandler();

        if (!ObjectUtil.isEmpty(masterParentsToUpdate)) {
            Iterator iter = masterParentsToUpdate.iterator();

            // Add master parent elements to the Checkout collection
            while (iter.hasNext()) {
                IManIdentifier masterParentID = (IManIdentifier)iter.next();
                CheckOutElement masterParent = (CheckOutElement)c.newOperationElement(masterParentID);

                // A master parent already in the collection, found by CAD identifier, is not added
                // again and does not trigger dependency resolution on its own.
                if (c.get(masterParent.getCADIdentifier()) == null) {
                    masterParent.setReserved(true);
                    c.add(masterParent);

                    addDependencies = true;
                }
            }

            // Get Dependencies for master parent elems
            if (addDependencies) {
                soaOH.findPDMIdentifiers(c);
                soaOH.addDependencies(c).execute();

                 //remove relations not allowed
                 removeNotAllowedRelations(c);

                // File names are recalculated for the collection's own target directory, so that
                // directory must be set before this method is called.
                soaOH.updateFileNames(
                        c,
                        soaOH.newObjectFilterForDirectory(c.getTargetDirectory()));
            }
        }
        return addDependencies;
    }

    /**
     * Checks out the collection and, when the connection has deferred rename on open enabled,
     * loads relation metadata for every element. A metadata failure is logged. When isReturn is
     * true the method then returns quietly; otherwise the user is alerted and a ReportedException
     * is thrown. Failures inside checkOut itself propagate unchanged.
     */
    @Override
    public void checkoutModelsFromPDM(CheckOutCollection c, boolean isReturn)
            throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();

        AlertHandler ah = sm.getAlertHandler();

        SOAOperationHandler soaOH = (SOAOperationHandler)sm.getPDMOperationHandler();
        soaOH.checkOut(c, null);

        SOAConnection connection = (SOAConnection)sm.getPDMConnection();
        if (connection.isDeferredRenameEnabledOnOpen()) {
           try {
               SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(
                       SOAMetadataMediator.class);

               metadataMediator.getRelMetaData(c.toArray());

           } catch (Exception ex) {
               LogHolder.log(Log.ERROR, ex);
               LogHolder.log(Log.ERROR,
                       "Error while getting existing Deferred Rename conditions to open" +
                               "the parent");

               //Report the exception
               if (isReturn) {
                   return;
               }

               ah.alert(
                       AlertHandler.ERROR,
                       MSG_DEFERRED_RENAME_ERROR);
               throw new ReportedException();
           }
       }
    }

    /**
     * Prepares c to check out parentID and all its dependencies into parentDir, and returns the
     * root element. The revision configuration is switched from as-saved to the auto-rename BOM
     * revision rule named in the SOA config before dependency resolution runs. After resolution,
     * relations whose types are not allowed are pruned and file names are set for parentDir. c
     * must be an SOACheckOutCollection, or the cast throws ClassCastException.
     */
    public CheckOutElement addDependencies(
            PDMIdentifier parentID,
            File parentDir,
            CheckOutCollection c) throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();

        c.setTargetDirectory(parentDir);
        CheckOutElement root = (CheckOutElement)c.newOperationElement(
                parentID);
        c.addRoot(root);

        String ruleName = ((SOAConfig)sm.getConfig()).getIManAutoRenameBOMRevisionRule();
        SOARevConfiguration rc = ((SOACheckOutCollection)c).getSOARevConfiguration();
        // Both as-saved flags are turned off so that the named revision rule, not the saved
        // configuration, applies when dependencies are resolved.
        rc.setAsSaved(false);
        rc.setAsSavedMaster(false);
        rc.setRevisionRuleName(ruleName);

        // Add all dependencies
        iman.findPDMIdentifiers(c);
        iman.addDependencies(c).execute();

        //remove relations not allowed
        removeNotAllowedRelations(c);

        iman.updateFileNames(c, iman.newObjectFilterForDirectory(parentDir));

        return root;
    }

    /**
     * Builds one check-out collection from the parents held in the record, resolves their
     * dependencies with optional ones included, and stores it in the map under pdmID. A parent
     * that appears as a non-master element of c is replaced by its master. Parents rejected by
     * canFindMasterParents, and duplicates, are left out. Nothing is stored when the map already
     * has pdmID or the collection is empty.
     */
    private void findMasterParentDependencies(PDMIdentifier pdmID, Record record, OperationCollection c, Map childVsMasterParentDependencies)
            throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler soaOH = sm.getPDMOperationHandler();
        boolean addDependencies = false;

        OperationCollection coll = sm.newCheckOutCollection();
        Iterator parentIter = record.getParentIterator();
        CheckOutElement topgen;
        List models = new ArrayList();

        while(parentIter.hasNext()) {
            IManIdentifier imanID = (IManIdentifier)parentIter.next();
            topgen = (CheckOutElement)coll.newOperationElement(imanID);

            //For SWIM verison retrieve master itemrevision
            Iterator colIter = c.getIterator();
            while (colIter.hasNext()) {
                OperationElement elem = (OperationElement)colIter.next();
                if (imanID.equals(elem.getPDMInfo().getPDMIdentifier())) {
                    //For SWIM current selected parent needs to be marked as master
                    if (!elem.isMaster()) {
                        OperationElement masterElem = c.getMaster(elem);
                        // The replacement element is built from the master's CAD identifier. The
                        // break sits only in this branch; a matching master element leaves the
                        // search running over the rest of c.
                        topgen = (CheckOutElement)coll.newOperationElement(masterElem.getCADIdentifier());
                        break;
                    }
                }
            }

            // The CAD identifier check keeps two parents that resolve to the same master from
            // being added twice.
            if (canFindMasterParents(topgen) && coll.get(topgen.getCADIdentifier()) == null) {
                topgen.setReserved(true);
                coll.add(topgen);

                models.add(topgen);
                addDependencies = true;
            }
        }


        if (addDependencies) {
            soaOH.findPDMIdentifiers(coll);
            soaOH.addDependencies(coll).execute();
            // As for the model dependencies, mandatory-only is turned off, so optional
            // dependencies of the master parents are kept.
            sm.getSynchronizationHandler().setMandatory(coll, false, null);
        }

        if (!childVsMasterParentDependencies.containsKey(pdmID)) {
            if(coll.getSize() != 0) {
                //Re-iterate and attach all models/models revisions to list
                Iterator iter = models.iterator();
                while (iter.hasNext()) {
                    CheckOutElement elem = (CheckOutElement)iter.next();
                    CheckOutElement collElem = (CheckOutElement)coll.get(
                            elem.getCADIdentifier());
                    // The top elements were reserved while dependencies were resolved; the flag is
                    // cleared on each of them before the collection is stored in the map.
                    if (collElem.isReserved())
                        collElem.setReserved(false);
                }

                childVsMasterParentDependencies.put(pdmID, coll);
            }
        }
    }

    /**
     * When isSwim is true, every element qualifies. Otherwise the element needs an existing
     * dataset and must be marked as a family table generic or instance. Datasets and that marking
     * are loaded here first, so the element must be an SOAOperationElement.
     */
    private boolean canFindMasterParents(OperationElement elem) throws Exception {
        boolean result = true;

        ServiceManager sm = ServiceManagerHolder.get();
        if (!sm.isSwim()) {
            SOADatasetHelper.findExistingDatasets(new OperationElement[]{elem});
            SOADatasetHelper.setInstanceOrGeneric(new OperationElement[]{elem});
            if (SOADatasetHelper.getExistingDataset(elem) == null ||
                    (!((SOAOperationElement)elem).isFamilyTableGeneric() &&
                    !((SOAOperationElement)elem).isFamilyTableInstance())) {
                        LogHolder.debug(
                                elem.getPDMInfo().getPDMIdentifier(),
                                " not found, ignoring its parents.");
                result = false;
            }
        }

        return result;
    }   

    /**
     * Stores the identifier's multi-field key in renameInfo. When item-name auto-rename is on, it
     * also looks up the item and stores its current name. A CADPDMException from the lookup is
     * only logged, leaving the item name unset.
     */
    public void setMFKID(RenameInfo renameInfo, PDMIdentifier pdmID) {
        //set undecorated mfkID in renameInfo
        renameInfo.setMFKID(((IManIdentifier)pdmID).getMultiFieldKeyID());

        //get item name for a model if required
        try {
            if (renameInfo.isAutoRenameItemName()) {
                MultiFieldKeyID mfkID = (MultiFieldKeyID)((IManIdentifier)pdmID).getMultiFieldKeyID();
                MultiFieldKeyID[] mfkIDs = {mfkID};
                Item[] items = SOAItemHelper.findExistingItems(mfkIDs);
                if (items[0] != null) {
                    renameInfo.setItemName(SOAItemHelper.getName(items[0]));
                }
            }
        } catch (CADPDMException e) {
            LogHolder.debug(e);
        }
    }

    /**
     * Returns null unless item ID auto-rename is on, or when newObjectName finds nothing to
     * replace. The replacement always uses exact-length matching, capped at
     * MAX_ACTUAL_NAME_LENGTH.
     */
    public String getNewItemID(RenameInfo renameInfo) {
        String newItemID = null;

        //Item id will replace old portion with new portion regardless of whether
        //the layout is an exact length match or not.

        if (renameInfo.isAutoRenameItemID()) {
            newItemID = StringUtil.newObjectName(
                renameInfo.getItemID(), 
                renameInfo.getOldName(), 
                renameInfo.getNewName(), 
                true,
                SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
        }

        return newItemID;
    }

    /**
     * Returns null when item-name auto-rename is off, when no new name can be derived, or when
     * reading the current name throws. The current name is read before the flag is checked, so
     * that read runs even when the flag is off.
     */
    public String getNewItemName(OperationElement elem, RenameInfo renameInfo) {
        String newItemName = null;
        
        try {
            String oldItemName = SOAItemHelper.getName(elem);
            if (renameInfo.isAutoRenameItemName()) {
                newItemName = StringUtil.newObjectName(oldItemName, renameInfo.getOldName(), renameInfo.getNewName(), true, SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
            }
        } catch (CADPDMException e) {
            e.printStackTrace();
        }

        return newItemName;
    }
    
    /**
     * For each element, drops relations whose child CAD type may not sit under the element's CAD
     * type according to RelationType. The relations to drop are gathered first and removed after
     * the scan, so removeRelation never runs while cadRels is being walked.
     */
    private void removeNotAllowedRelations(OperationCollection co) throws CADPDMException {
        Iterator iter = co.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            CADType parentCADType = elem.getCADIdentifier().getCADType();
            CADRelation[] cadRels = elem.getRelations();

            if (!ObjectUtil.isEmpty(cadRels)) {
                List relToRemove = new ArrayList();

                for (int i = 0; i < cadRels.length; i++) {
                    CADIdentifier child = cadRels[i].getChild();
                    CADType childCADType = child.getCADType();

                    if (!RelationType.isRelationAllowedForChild(parentCADType, childCADType)) {
                        //Prepare a list of relations to be removed
                        relToRemove.add(cadRels[i]);
                    }
                }

                if (! ObjectUtil.isEmpty(relToRemove)) {
                    Iterator relToIter = relToRemove.iterator();
                    while (relToIter.hasNext()) {
                        CADRelation rel = (CADRelation)relToIter.next();
                        elem.removeRelation(rel);
                    }
                }
            }
        }
    }

    /**
     * Finds revisions of a renamed model's master item that the rename does not cover, and returns
     * them as root elements. For each entry in the map, a renamed element that is not a master
     * adds its master's identifier to a list. Only the master seen last in that loop is then
     * expanded. Each of its revisions gets an element when its identifier is not in the list and
     * it holds a dataset with the master's name and type. A CADPDMException is logged at debug
     * level and whatever was built so far is returned.
     */
    public OperationCollection getUnRelatedMastersRevisionElems(Map childVsMasterParentMap) {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        OperationCollection result = ssm.newSOAFolderCollection();
        
        try {
            OperationElement masterElem = null;
            CheckOutCollection coc;            
            List<PDMIdentifier> masterPdmIdList = new ArrayList<PDMIdentifier>();
            PDMIdentifier pdmId;
            CADIdentifier cadId;

            Iterator keySetIter = childVsMasterParentMap.keySet().iterator();
            while (keySetIter.hasNext()) {
                pdmId = (PDMIdentifier)keySetIter.next();
                cadId = sm.getCADIdentifier(pdmId);
                coc = (CheckOutCollection)childVsMasterParentMap.get(pdmId);
                // The renamed element is found in its own dependency collection through the CAD
                // identifier that matches the map key.
                OperationElement renamedElem = coc.get(cadId);

                if (!renamedElem.isMaster()) {
                    masterElem = coc.getMaster(renamedElem);
                    masterPdmIdList.add(masterElem.getPDMInfo().getPDMIdentifier());
                }               
            }

            // masterElem stays null when every renamed element is a master; the result is then
            // empty.
            if (masterElem != null) {
                Item masterItem = SOAItemHelper.getExistingItem(masterElem);
                MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(masterItem);
                String masterName = SOADatasetHelper.getName(masterElem);
                String dsType = SOADatasetHelper.getDatasetTypeString(masterElem);

                // All revisions of the master item are loaded, then their datasets, so getDatasets
                // below can read them for each revision.
                ItemRevision[] masterRevs = SOAItemHelper.loadItemRevisions(new Item[]{masterItem})[0];
                SOADatasetHelper.loadDatasets(masterRevs);
                ItemRevision masterRevision;
                
                for (int i=0; i<masterRevs.length; i++) {
                    masterRevision = masterRevs[i];
                    if (masterRevision != null) {
                        // The identifier is rebuilt from the master's item, revision, dataset type
                        // and name, so that contains can compare it with the identifiers of
                        // masters already covered by the rename.
                        PDMIdentifier id = new IManIdentifier(
                            SOAItemHelper.getExistingItemID(masterItem),
                            SOAItemHelper.getExistingRevID(masterRevision),
                            dsType,
                            masterName,
                            mfkID);

                        Dataset masterDataset = SOADatasetHelper.getExistingDataset(
                                SOADatasetHelper.getDatasets(masterRevision), masterName, dsType);

                        //If no datasets exist of master item rev then no need to add then in result
                        if (!masterPdmIdList.contains(id)) {

                            if (masterDataset != null) {
                                OperationElement unRelatedMasterRevision = ((SOAOperationCollection)result).newOperationElement(
                                    id,
                                    masterItem,
                                    masterRevision,
                                    masterDataset);
                                // Added as a root, so each unrelated master revision stands as its
                                // own top-level entry in the result.
                                result.addRoot(unRelatedMasterRevision);
                            }
                        }
                    }
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, "Error while obtaining the unrelated master model revisions for renamed configuration", e);
        }

        return result;
    }
}
