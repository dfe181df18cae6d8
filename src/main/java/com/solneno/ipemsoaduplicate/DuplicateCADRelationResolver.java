package com.solneno.ipemsoaduplicate;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.duplicate.DuplicateModelInstruction;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.ipemsoaimport.BulkLoader;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.FilteredIterator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to resolve CAD relations of duplicated parts.
 */
public class DuplicateCADRelationResolver {
    // array list of duplicate model instructions obtained from instruction file
    private ArrayList<DuplicateModelInstruction> _duplicateModelInstructions = new ArrayList<DuplicateModelInstruction>();
    // instance of CheckoutCollection class
    private CheckOutCollection _exportedModelsCollection = null;
    // working directory
    private String _duplicateWorkingDir = null;
    // export directory
    private String _duplicateExportDir = null;
    // hashmap containing details of all duplicate models
    private HashMap _duplicateModelsDetails = new HashMap();
    // Input arguments for bulkloader
    private String[] _importArguments = null;

    /**
     * Constructor class for DuplicateCADRelationResolver.
     * @param duplicateModelInstructions
     * @param duplicateModelsDetails
     * @param duplicateDirectories
     * @param checkOutCollection
     * @param importArguments
     */
    public DuplicateCADRelationResolver(ArrayList<DuplicateModelInstruction> duplicateModelInstructions,
            HashMap duplicateModelsDetails, String[] duplicateDirectories, CheckOutCollection checkOutCollection,
            String[] importArguments) {
        // Index 0 of duplicateDirectories is taken as the export directory and index 1 as the
        // working directory, so the array needs at least two elements or the constructor throws
        // ArrayIndexOutOfBoundsException.
        this._duplicateExportDir = duplicateDirectories[0];
        this._duplicateWorkingDir = duplicateDirectories[1];
        // The list, map and collection are stored as the same references the caller passed, so
        // flags set on instructions here are seen through the caller's objects too.
        this._duplicateModelInstructions = duplicateModelInstructions;
        this._exportedModelsCollection = checkOutCollection;
        this._importArguments = importArguments;
        // Keys are DuplicateModelInstruction objects and values are OperationElements; an
        // instruction with no entry is skipped by almost every loop in this class.
        this._duplicateModelsDetails = duplicateModelsDetails;
    }

    /**
     * Resolves 3d CAD models to be resolved.
     * @throws IOException
     * @throws CADPDMException
     * @throws Exception
     */
    public void resolve3DModelsInInstructionFile() throws IOException, CADPDMException, Exception {

        // Holds the annotation instructions whose duplicated model ended up open in session during
        // the 3D pass; they are checked out, imported and flagged together with the 3D models.
        ArrayList resolvedAnnotationModelInstructions;
        LogHolder.log(Log.INFO, "Started resolving 3d models present in duplicate instruction file");
        System.out.println("\n Started resolving 3d models present in duplicate instruction file \n");
        // The order matters: the files must exist under their old names on disk before they can be
        // opened by old name, must be open before they can be renamed in session, and must carry
        // duplicated names before the generic lookup and the verification, both of which search by
        // duplicated name.
        copyAllModelsAndRenameOnlyModelsInInstructionFile();
        open3dModelsInInstructionFile();
        renameInCAD3DModelsInInstructionFile();
        // Annotation models that were pulled into the session while the 3D models were opened are
        // renamed here as well, so that their references follow the renamed 3D models.
        renameInCADOpenedAnnotationModelsInInstructionFile();
        // This runs after renaming because it finds each generic by its duplicated name; before
        // that step the lookup would return null and the generic would be skipped.
        removeNonDuplicatedInstanceFromGenerics(get3DModelsInInstructionFileIterator());
        saveAll3DModelsInInstructionFileToDisk();
        // Throws ReportedException when any listed 3D duplicated name is missing from the session,
        // so nothing is checked out or imported in that case.
        verifyAll3DModelsResolved();
        // This is computed after the 3D models are saved; only annotation instructions whose
        // duplicated name differs from the old name and is now open in session are returned.
        resolvedAnnotationModelInstructions = getResolvedAnnotationModelsInInstructionFile();
        // Saving these annotation models now gives the checkout and import below files on disk for
        // them.
        saveModelsInInstructionFileToDisk(resolvedAnnotationModelInstructions.iterator());
        try {
            // Steps which resolves duplicated 3d models present in instruction file
            checkOutDuplicatedModelsToBeImported(get3DModelsInInstructionFileIterator());
            if (!ObjectUtil.isEmpty(resolvedAnnotationModelInstructions)) {
                LogHolder.log(Log.INFO, "Some of the 2d models mentioned in instruction file are got resolved while resolving 3d models, checking out those resolved 2d models.");
                checkOutDuplicatedModelsToBeImported(resolvedAnnotationModelInstructions.iterator());
            }
            // A single bulk load imports everything checked out above, 3D and annotation alike.
            importCheckedOutResolvedModels();
        } catch (Exception e) {
            LogHolder.log(e);
            LogHolder.log(Log.INFO, "Teamcenter Import or checkout operation is failed for resolved models");
            // Stop the flow if import of 3d duplicated models is failed.
            try {
                // cancel the checked out models.
                Set completedCancel = null;
                // Passing null makes the scan cover every instruction, not only the 3D ones, and
                // collect each element that can no longer be checked out, meaning it is already
                // reserved.
                ArrayList checkOutDuplicatedModels = getCheckOutDuplicatedModels(null);
                // A checkout that fails to cancel is only logged, so the original failure is what
                // reaches the caller.
                cancelCheckoutDuplicatedModels(completedCancel, checkOutDuplicatedModels);
            } catch (CADPDMException ex) {
                LogHolder.log(ex);
                LogHolder.log(Log.INFO, "Failed to cancel the checkout of resolved models");
            }
            // The original exception is rethrown; the resolved flags are not set and the working
            // directory is not cleared on this path.
            throw e;
        }
        // Marking the 3D models and the annotation models resolved alongside them makes
        // resolveAnnotationModelsInInstructionFile skip those instructions later.
        setDuplicatedModelResolvedInTCFlag(get3DModelsInInstructionFileIterator());
        if (!ObjectUtil.isEmpty(resolvedAnnotationModelInstructions)) {
            setDuplicatedModelResolvedInTCFlag(resolvedAnnotationModelInstructions.iterator());
        }
        // Undisplayed models are erased from the session, then every working-directory file except
        // .txr files is deleted, so the next pass copies fresh files from the export directory.
        PEModelHelper.eraseAllUndisplayedModels();
        clearWorkingDirectoryModels();
        LogHolder.log(Log.INFO, "Resolved all 3d models present in duplicate instruction file");
        System.out.println("\n Resolved all 3d models present in duplicate instruction file \n");
    }

    /**
     * Set flag which denotes model is already resolved and imported in Teamcenter.
     * 
     * @param modelsInInstructionFileIterator
     */
    private void setDuplicatedModelResolvedInTCFlag(Iterator modelsInInstructionFileIterator) {
        // Every instruction the iterator yields is flagged; the check before the setter only
        // avoids setting a flag that is already true.
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            if (!modelInstruction.isDuplicatedModelResolvedInTC()) {
                modelInstruction.setDuplicatedModelResolvedInTC(true);
            }
        }
    }

    /**
     * Return 2D models present in instruction file which got resolved while resolving 3D models flow
     * 
     * @return
     * @throws CADPDMException
     */
    private ArrayList<DuplicateModelInstruction> getResolvedAnnotationModelsInInstructionFile() throws CADPDMException {
        // Scans only annotation instructions and keeps those whose duplicated model is already
        // open in the session.
        LogHolder.entering("DuplicateCADRelationResolver.getResolvedAnnotationModelsInInstructionFile");
        ArrayList<DuplicateModelInstruction> resolvedAnnotationModelInstructions = new ArrayList<>();
        Iterator iter = getAnnotationModelsInInstructionFileIterator();
        while (iter.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) iter.next();
            // Instructions whose duplicated name equals the old name are never returned, even when
            // the model is open, because no rename happened for them.
            if (!modelInstruction.getDuplicatedModelName().equals(modelInstruction.getOldModelName())) {
                CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(modelInstruction.getModelType());
                PEIdentifier annotationModelID = new PEIdentifier(modelInstruction.getDuplicatedModelName(),
                        cadType.toString());
                // A non-null result means the model was found in session under its duplicated
                // name, which shows it was renamed during the 3D pass.
                Model annotationModel = PEModelHelper.getModel(annotationModelID);
                if (annotationModel != null) {
                    resolvedAnnotationModelInstructions.add(modelInstruction);
                }
            }
        }
        LogHolder.exiting("DuplicateCADRelationResolver.getResolvedAnnotationModelsInInstructionFile");
        return resolvedAnnotationModelInstructions;

    }

    /**
     * Renaming in CAD session (if required) for 2d models indirectly opened in session which is mentioned in instruction
     * file.
     * 
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void renameInCADOpenedAnnotationModelsInInstructionFile() throws CADPDMException, ReportedException {
        LogHolder.log(Log.DEVELOPER_DEBUG, "Start renaming in session indirectly opened 2d models (if any) to duplicated name present in instruction file.");
        renameInCADAnnotationModelInInstructionFile(getAnnotationModelsInInstructionFileIterator());
        LogHolder.log(Log.DEVELOPER_DEBUG, "Successfully renamed in session indirectly opened 2d models(if any) to its duplicated name.");
    }

    /**
     * Verify that all 3D models are resolved.
     * @throws ReportedException
     * @throws CADPDMException
     */
    private void verifyAll3DModelsResolved() throws ReportedException, CADPDMException {
        // Fails the whole 3D pass on the first listed 3D model missing from the session under its
        // duplicated name.
        if (!verifyDuplicatedModelsResolved(get3DModelsInInstructionFileIterator())) {
            LogHolder.log(Log.INFO, "All 3d models are not resolved hence stopping the further duplicate utility operations");
            throw new ReportedException();
        }
    }

    /**
     * Returns true if models from instruction file are resolved in the session.
     * 
     * @param modelsInInstructionFileIterator
     * @return
     * @throws CADPDMException
     */
    private boolean verifyDuplicatedModelsResolved(Iterator modelsInInstructionFileIterator) throws CADPDMException {
        // The loop stops at the first model not found in session; an empty iterator leaves the
        // result true.
        boolean modelsResolved = true;
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            // The instruction's type text is resolved to a CAD type case-insensitively, and its
            // toString with the duplicated name forms the session identifier that is looked up.
            CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(modelInstruction.getModelType());
            PEIdentifier instMdlId = new PEIdentifier(modelInstruction.getDuplicatedModelName(), cadType.toString());
            Model duplicatedMdl = PEModelHelper.getModel(instMdlId);
            if (duplicatedMdl == null) {
                modelsResolved = false;
                break;
            }
        }
        return modelsResolved;
    }

    /**
     * Imports fixed cad model into TC.
     * 
     * @throws ReportedException
     * @throws Exception
     */
    private void importCheckedOutResolvedModels() throws ReportedException, Exception {

        LogHolder.log(Log.INFO, "Importing resolved duplicated models in TC");
        System.out.println("\n Importing resolved duplicated models in TC \n");
        BulkLoader bl = new BulkLoader();
        // The loader is set up from the arguments given to the constructor, with attribute and BOM
        // updates switched off, GRM relation updates switched on, and duplicate-import mode set.
        bl.setUp(_importArguments);
        bl.setUpdateAttributes(false);
        bl.setUpdateBOM(false);
        bl.setUpdateGRMRelations(true);
        bl.setDuplicateImport(true);
        // Any failure here propagates to the caller, which cancels the checkouts in the 3D pass or
        // records the model as failed in the annotation pass.
        bl.load();
        System.out.println("\n Resolved duplicated models imported sucessfully in TC \n");
        LogHolder.log(Log.INFO, "Resolved Duplicated models imported sucessfully in TC");
    }

    /**
     * Remove all non duplicated model from generics which are not mentioned in duplicate instruction file
     * 
     * @param modelsInInstructionFileIterator
     * @throws CADPDMException
     * @throws jxthrowable
     */
    private void removeNonDuplicatedInstanceFromGenerics(Iterator modelsInInstructionFileIterator) throws CADPDMException, jxthrowable {
        LogHolder.log(Log.DEVELOPER_DEBUG, "Removing all non duplicated instances from generics (if any) which are not mentioned in duplicate instruction file");
        // Holds generics already pruned, so a generic reached through several instructions has its
        // family table processed only once; membership is tested with the Model's equals.
        ArrayList processedGenerics = new ArrayList();
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            // The element mapped to this instruction is later passed to
            // removeNonDuplicatedInstance as the generic's element, and its permanent identifier
            // is compared with each instance's master.
            OperationElement elem = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
            if (elem != null) {
                CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(modelInstruction.getModelType());
                // The model is looked up by the instruction's duplicated name; when nothing by
                // that name is open, null is returned and the instruction contributes nothing.
                PEIdentifier genMdlId = new PEIdentifier(modelInstruction.getDuplicatedModelName(), cadType.toString());
                Model genericMdl = PEModelHelper.getModel(genMdlId);
                if (!processedGenerics.contains(genericMdl)) {
                    if (genericMdl != null) {
                        // The model is cast to FamilyMember and its family table rows are walked
                        // by index; each row is checked, and removed when no listed instance
                        // matches it.
                        FamilyTableRows rows = ((FamilyMember) genericMdl).ListRows();
                        int nRows = rows.getarraysize();
                        for (int inx = 0; inx < nRows; inx++) {
                            FamilyTableRow row = rows.get(inx);
                            removeNonDuplicatedInstance(elem, genericMdl, row);
                        }
                        processedGenerics.add(genericMdl);
                    }
                }
            }
        }
        LogHolder.log(Log.DEVELOPER_DEBUG, "Removed all non duplicated instances from generics (if any) which are not mentioned in duplicate instruction file");
    }

    /**
     * Removes the instance row from the generic if the instance is not present in the duplicate instrcution file.
     * 
     * @param elem
     * @param genericMdl
     * @param row
     * @throws CADPDMException
     * @throws jxthrowable
     * @throws CADException
     */
    public void removeNonDuplicatedInstance(OperationElement elem, Model genericMdl, FamilyTableRow row)
            throws CADPDMException, jxthrowable, CADException {
        // The generic element's CAD type is mapped to a PDM type so that it can be compared with
        // the type strings stored in the instructions.
        PDMType pdmType = ServiceManagerHolder.get().getTypeMap().pdmType(elem.getCADIdentifier().getCADType());
        // A row survives only when some listed, non-master instruction has the same instance name
        // and type and its master is this same generic.
        if (!isInstancePresentInDuplicateInstructionFile(row.GetInstanceName(), pdmType, elem)) {
            ModelType mType = PEModelHelper.getModelType(elem.getCADIdentifier().getCADType());
            Session s = PEServiceManagerHolder.get().getSession();
            // The instance is fetched from the session by row name and the generic's model type
            // and may be null if it was never opened; it then goes through getSolidForMfgModels.
            Model inst = s.GetModel(row.GetInstanceName(), mType);
            inst = PEModelHelper.getSolidForMfgModels(inst);
            // Builds the instance name, a dot and the CAD type text, uppercased, for the log
            // message only.
            String instName = row.GetInstanceName() + "." + elem.getCADIdentifier().getCADType();
            instName = instName.toUpperCase();
            LogHolder.log(Log.INFO, "Deleting Instance ", instName);
            ((FamilyMember) genericMdl).RemoveRow(row);
            if (inst != null) {
                inst.Erase();
            }
        }

    }

    /**
     * Returns whether instance is present in duplicate instructon file
     * 
     * @param instanceName
     * @param pdmType
     * @param genElem
     * @return
     */
    private boolean isInstancePresentInDuplicateInstructionFile(String instanceName, PDMType pdmType,
            OperationElement genElem) {
        // Stays false when the instruction list is empty or null, so every row of the generic
        // counts as not listed in that case.
        boolean isInstancePresentInInstructionFile = false;
        if (!ObjectUtil.isEmpty(_duplicateModelInstructions)) {
            Iterator iter = _duplicateModelInstructions.iterator();
            while (iter.hasNext()) {
                DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) iter.next();
                // The instance name is compared ignoring case, while the PDM type is compared with
                // exact text equality against the instruction's model type.
                if (modelInstruction.getDuplicatedModelName().equalsIgnoreCase(instanceName)
                        && pdmType.toString().equals(modelInstruction.getModelType())) {
                    OperationElement dupElement = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
                    // Only instance instructions can match; a master instruction with the same
                    // name and type does not keep the row.
                    if (!dupElement.isMaster()) {
                        // get Master of duplicate element
                        CADIdentifier masterID = dupElement.getMasterDependency();
                        // The master is resolved through the exported collection and compared by
                        // permanent identifier, so an instance of the same name under a different
                        // generic does not count.
                        OperationElement masterElem = this._exportedModelsCollection.getAny(masterID);
                        // compare the two masters
                        if (masterElem.getPDMInfo().getPermanentIdentifier()
                                .equals(genElem.getPDMInfo().getPermanentIdentifier())) {
                            isInstancePresentInInstructionFile = true;
                        }
                    }
                }
            }
        }
        return isInstancePresentInInstructionFile;
    }

    /**
     * Cancel the checkout of resolved duplicated models.
     * 
     * @param completedCancel
     * @param checkedOutDuplicatedModels
     * @throws CADPDMException
     */
    private void cancelCheckoutDuplicatedModels(Set completedCancel, ArrayList checkedOutDuplicatedModels)
            throws CADPDMException {
        // Cancellation goes through SOAReserver and is skipped entirely when the list is null or
        // empty.
        CheckOutCollection exportedCollection = _exportedModelsCollection;
        if (!ObjectUtil.isEmpty(checkedOutDuplicatedModels)) {
            SOAReserver reserver = new SOAReserver(exportedCollection, checkedOutDuplicatedModels);
            reserver.cancel(completedCancel);
        }

    }

    /**
     * Returns checked out duplicated models.
     * 
     * @param importFailedDuplicatedModels
     * @return
     * @throws CADPDMException
     */
    private ArrayList getCheckOutDuplicatedModels(ArrayList importFailedDuplicatedModels) throws CADPDMException {
        // Collects OperationElements, not instructions, because SOAReserver works on elements.
        ArrayList checkedOutDuplicatedModels = new ArrayList();
        Iterator iter = null;
        // A non-null list, even an empty one, restricts the scan to its instructions; null falls
        // back to the whole instruction list.
        if (importFailedDuplicatedModels != null) {
            iter = importFailedDuplicatedModels.iterator();
        } else if (!ObjectUtil.isEmpty(_duplicateModelInstructions)) {
            iter = _duplicateModelInstructions.iterator();
        }
        if (iter != null) {
            while (iter.hasNext()) {
                DuplicateModelInstruction duplicateInstruction = (DuplicateModelInstruction) iter.next();
                OperationElement elem = (OperationElement) _duplicateModelsDetails.get(duplicateInstruction);
                if (elem != null) {
                    // An element that can no longer be checked out is taken to be checked out
                    // already, so it is the one whose checkout is cancelled.
                    if (!elem.canCheckout()) {
                        checkedOutDuplicatedModels.add(elem);
                    }
                }
            }
        }
        return checkedOutDuplicatedModels;
    }

    /**
     * Checkout resolved cad fixes duplicate models present session
     * 
     * @param modelsInInstructionFileIterator
     * @throws CADPDMException
     */
    private void checkOutDuplicatedModelsToBeImported(Iterator modelsInInstructionFileIterator) throws CADPDMException {

        // With no collection, nothing is checked out and only an error is logged; no exception is
        // thrown, so the caller carries on to the import.
        if (_exportedModelsCollection != null) {
            ServiceManager sm = ServiceManagerHolder.get();
            SynchronizationHandler sh = sm.getSynchronizationHandler();
            // This is called on the whole collection before any elements are gathered; nothing it
            // returns is read here.
            sh.doesModelFileExistsInDirectory(_exportedModelsCollection);
            List elementsToBeCheckout = new ArrayList();
            while (modelsInInstructionFileIterator.hasNext()) {
                DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                        .next();
                OperationElement elem = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
                if (elem != null) {
                    PECADFile elementFile = (PECADFile) elem.getCADFile();
                    // An instance's file check uses its master's CAD file, found through the
                    // collection.
                    if (!elem.isMaster()) {
                        OperationElement master = _exportedModelsCollection.getMaster(elem);
                        elementFile = (PECADFile) master.getCADFile();
                    }
                    if (elementFile != null) {
                        // Only elements whose file passes exists(true) are reserved; the others
                        // are left out without any message.
                        if (elementFile.exists(true)) {
                            elementsToBeCheckout.add(elem);
                        }
                    }
                }
            }
            LogHolder.log(Log.INFO, "Checkout resolved duplicated models present in session ");
            SOAReserver reserver = new SOAReserver(_exportedModelsCollection, elementsToBeCheckout);
            // Reserves the gathered elements, which may be an empty list; a failure here
            // propagates to the caller's catch block.
            reserver.reserve(null);
        } else {
            LogHolder.log(Log.ERROR, "Exported duplicated models collection is null");
        }
    }

    /**
     * Resolves 2D models mentioned in instruction file.
     */
    public void resolveAnnotationModelsInInstructionFile() {
        // Collects the annotation instructions whose checkout or import failed, so that only their
        // checkouts are cancelled after the loop.
        ArrayList importFailedDuplicatedModels = new ArrayList();
        Iterator duplicatedModels = getAnnotationModelsInInstructionFileIterator();
        while (duplicatedModels.hasNext()) {
            DuplicateModelInstruction annotationModelInstruction = (DuplicateModelInstruction) duplicatedModels.next();
            try {
                // Instructions already flagged resolved, whether by the 3D pass or earlier, are
                // skipped entirely, including the copy and cleanup.
                if (!annotationModelInstruction.isDuplicatedModelResolvedInTC()) {
                    // The working directory was cleared at the end of the previous model, so the
                    // export files are copied and renamed again for each annotation model.
                    copyAllModelsAndRenameOnlyModelsInInstructionFile();
                    ArrayList<DuplicateModelInstruction> annotationModelInInstructionFile = new ArrayList<>();
                    // Wrapping this one instruction in a list lets the per-model helpers below
                    // open, rename, save, verify and check out only this annotation model.
                    annotationModelInInstructionFile.add(annotationModelInstruction);
                    LogHolder.log(Log.INFO, "Started resolving annotation model "
                            + annotationModelInstruction.getDuplicatedModelName() + " present in instruction file");
                    System.out.println("\n Started resolving annotation model "
                            + annotationModelInstruction.getDuplicatedModelName() + " present in instruction file \n");
                    openAnnotationModelInInstructionFile(annotationModelInInstructionFile.iterator());
                    renameInCADAnnotationModelInInstructionFile(annotationModelInInstructionFile.iterator());
                    // Any 3D model that was opened under its old name while this annotation model
                    // was retrieved is renamed to its duplicated name in session.
                    renameInCAD3DModelsInInstructionFile();
                    renameInCADOpenedAnnotationModelsInInstructionFile();
                    // Generics are pruned again because retrieving this annotation model may have
                    // opened instances that are not listed.
                    removeNonDuplicatedInstanceFromGenerics(get3DModelsInInstructionFileIterator());
                    // Only this annotation model is saved here; the 3D models changed in session
                    // are not saved in this pass.
                    saveAnnotationModelInInstructionFileToDisk(annotationModelInInstructionFile.iterator());
                    if (verifyDuplicatedModelsResolved(annotationModelInInstructionFile.iterator())) {
                        try {
                            // Steps which resolves duplicated models present in instruction file
                            checkOutDuplicatedModelsToBeImported(annotationModelInInstructionFile.iterator());
                            importCheckedOutResolvedModels();
                        } catch (Exception e) {
                            LogHolder.log(e);
                            LogHolder.log(Log.INFO, "Import or checkout is failed for resolved 2d model");
                            importFailedDuplicatedModels.add(annotationModelInstruction);
                            // The rethrow is caught by the outer catch of this loop, which logs
                            // and cleans up, and processing then moves on to the next annotation
                            // model.
                            throw e;
                        }
                        // The flag is set only after a successful import, so a later call retries
                        // every model that failed.
                        annotationModelInstruction.setDuplicatedModelResolvedInTC(true);
                        PEModelHelper.eraseAllUndisplayedModels();
                        clearWorkingDirectoryModels();
                        LogHolder.log(Log.INFO, "Resolved annotation model "
                                + annotationModelInstruction.getDuplicatedModelName() + " present in instruction file");
                        System.out.println("\n Resolved annotation model "
                                + annotationModelInstruction.getDuplicatedModelName()
                                + " present in instruction file \n");
                    } else {
                        LogHolder.log(Log.INFO, "2D model " + annotationModelInstruction.getDuplicatedModelName()
                                + "is not resolved hence stopping the further operations.");
                        // This is also caught by the outer catch, so an annotation model that
                        // stays unresolved does not stop the remaining ones.
                        throw new ReportedException();
                    }
                }
            } catch (Exception e) {
                LogHolder.log(e);
                LogHolder.log(Log.INFO, "Annotation model " + annotationModelInstruction.getDuplicatedModelName()
                        + " present in instruction file is not resolved");
                try {
                    // The erase is guarded on its own so that the working directory is still
                    // cleared when erasing fails.
                    PEModelHelper.eraseAllUndisplayedModels();
                } catch (CADPDMException cadException) {
                    LogHolder.log(cadException);
                }
                clearWorkingDirectoryModels();

            }
        }
        // The checkout cancel runs once, after all models, and covers only the instructions
        // recorded as failed.
        if (!ObjectUtil.isEmpty(importFailedDuplicatedModels)) {
            Set completedCancel = null;
            try {
                // cancel the checked out models.
                ArrayList checkedOutDuplicatedModels = getCheckOutDuplicatedModels(importFailedDuplicatedModels);
                cancelCheckoutDuplicatedModels(completedCancel, checkedOutDuplicatedModels);
            } catch (CADPDMException e) {
                LogHolder.log(e);
                LogHolder.log(Log.INFO, "Failed to cancel the checkout of resolved models");
            }
        }
    }

    /**
     * Returns duplicate model instruction from model instruction file.
     */
    private DuplicateModelInstruction getDuplicateModelInstruction(PermanentIdentifier pid) {
        // A linear scan returns the first instruction whose identifier equals pid, or null when
        // none matches or the list is empty.
        DuplicateModelInstruction duplicateModelInstruction = null;
        if (!ObjectUtil.isEmpty(_duplicateModelInstructions)) {
            Iterator iter = _duplicateModelInstructions.iterator();
            while (iter.hasNext()) {
                DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) iter.next();
                if (modelInstruction.getIdentifier().equals(pid)) {
                    return modelInstruction;
                }
            }
        }
        return duplicateModelInstruction;
    }

    /**
     * copies all the models present in export directory to working directory and rename only models present in
     * instruction file.
     */
    private void copyAllModelsAndRenameOnlyModelsInInstructionFile() throws IOException {
        // Without both directories nothing is copied or renamed, and the method returns quietly.
        if (_duplicateExportDir != null && _duplicateWorkingDir != null) {
            LogHolder.log(Log.INFO, "Copying all models from directory " + _duplicateExportDir + " to "
                    + _duplicateWorkingDir);
            File sourceDir = new File(_duplicateExportDir);
            File destDir = new File(_duplicateWorkingDir);
            // Only files not already in the working directory are copied, so existing working
            // files are never overwritten.
            copyDuplicateFolderContents(sourceDir, destDir);
            LogHolder.log(Log.INFO, "Successfully copied all models from directory " + _duplicateExportDir + " to "
                    + _duplicateWorkingDir);
            // The collection's CAD files are pointed at the working copies first, so the renames
            // below act on working files and not on the exported ones.
            updateExportedModelsCollection(_duplicateWorkingDir);

            if (!ObjectUtil.isEmpty(_duplicateModelInstructions)) {
                Iterator iter = _duplicateModelInstructions.iterator();
                while (iter.hasNext()) {
                    DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) iter.next();
                    OperationElement dupElement = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
                    if (dupElement != null) {
                        // For an instance, the rename targets its generic's file, found as its
                        // master in the collection, using the old name from the generic's own
                        // instruction.
                        if (!dupElement.isMaster()) {
                            OperationElement genericElement = _exportedModelsCollection.getMaster(dupElement);
                            DuplicateModelInstruction genericModelInstruction = getDuplicateModelInstruction(genericElement
                                    .getPDMInfo().getPermanentIdentifier());
                            if (genericModelInstruction != null) {
                                if (!genericModelInstruction.getDuplicatedModelName().equals(
                                        genericModelInstruction.getOldModelName())) {
                                    // When several listed instances share one generic, this runs
                                    // once per instance; after the first rename the
                                    // duplicated-name file is gone, so renameOnDisk copies it
                                    // again from the export directory and renames it over the
                                    // old-name file.
                                    if (renameOnDisk(genericElement, genericModelInstruction.getOldModelName())) {
                                        LogHolder.log(
                                                Log.DEVELOPER_DEBUG,
                                                "Renamed duplicated model " + genericModelInstruction.getDuplicatedModelName()
                                                + " to its old name " + genericModelInstruction.getOldModelName()
                                                + " on disk.");
                                    } else {
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "Failed to rename duplicated model "
                                                + genericModelInstruction.getDuplicatedModelName()
                                                + " to its old name " + genericModelInstruction.getOldModelName()
                                                + " on disk.");
                                    }
                                }
                            } else {
                                // An instance whose generic has no instruction is only logged; its
                                // generic's file keeps the duplicated name on disk.
                                LogHolder.log(Log.DEVELOPER_DEBUG, "Genreic " + genericElement.getCADIdentifier()
                                        + "is not present in instruction file");
                            }
                        } else {
                            // A master is renamed on disk only when its duplicated and old names
                            // differ.
                            if (!modelInstruction.getDuplicatedModelName().equals(modelInstruction.getOldModelName())) {
                                if (renameOnDisk(dupElement, modelInstruction.getOldModelName())) {
                                    LogHolder.log(
                                            Log.DEVELOPER_DEBUG,
                                            "Renamed duplicated model " + modelInstruction.getDuplicatedModelName()
                                            + " to its old name " + modelInstruction.getOldModelName() + " on disk.");
                                } else {
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "Failed to rename duplicated model "
                                            + modelInstruction.getDuplicatedModelName() + " to its old name "
                                            + modelInstruction.getOldModelName() + " on disk.");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 3d duplicate models iterator
     */
    public Iterator get3DModelsInInstructionFileIterator() {

        // The filter returns the instruction itself when it is a 3D model and null otherwise.
        ObjectFilter f = new ObjectFilter() {
            @Override
            public Object filter(Object obj) {
                CADType cadType = null;
                boolean is3DModel = false;
                try {
                    String modelTypeStr = ((DuplicateModelInstruction) obj).getModelType();
                    TypeFactory typeFactory = TypeFactory.getFactory();
                    // The instruction's type text is mapped to a PDM type through the factory and
                    // then to a CAD type through the session type map.
                    PDMType dsType = typeFactory.getPDMType(modelTypeStr);
                    TypeMap tm = ServiceManagerHolder.get().getTypeMap();
                    cadType = tm.cadType(dsType);
                } catch (ProgrammerException | CADPDMException e) {
                    e.printStackTrace();
                }
                if (cadType == null) {
                    LogHolder.debug("Mentioned CADType ", cadType, " is not found");
                } else {
                    // Only the assembly, part and manufacturing CAD types count as 3D.
                    is3DModel = (cadType == PEModelHelper.ASM_TYPE || cadType == PEModelHelper.PRT_TYPE || cadType == PEModelHelper.MFG_TYPE) ? true
                            : false;
                }
                return is3DModel == true ? obj : null;
            }
        };
        // Each call returns a fresh iterator over the live instruction list, so callers call again
        // to walk the models a second time.
        return new FilteredIterator(_duplicateModelInstructions.iterator(), f);
    }

    /**
     * Returns 2D duplicate models iterator
     */
    public Iterator getAnnotationModelsInInstructionFileIterator() {

        ObjectFilter f = new ObjectFilter() {
            @Override
            public Object filter(Object obj) {
                CADType cadType = null;
                boolean is2DModel = false;
                try {
                    String modelTypeStr = ((DuplicateModelInstruction) obj).getModelType();
                    TypeFactory typeFactory = TypeFactory.getFactory();
                    PDMType pdmType = typeFactory.getPDMType(modelTypeStr);
                    TypeMap tm = ServiceManagerHolder.get().getTypeMap();
                    // PDM types with no CAD mapping are dropped here instead of being passed to
                    // cadType.
                    if (tm.hasCADType(pdmType)) {
                        cadType = tm.cadType(pdmType);
                    }
                } catch (ProgrammerException | CADPDMException e) {
                    e.printStackTrace();
                }
                if (cadType == null) {
                    LogHolder.debug("Mentioned CADType ", cadType, " is not found");
                } else {
                    // Every mapped CAD type other than assembly, part and manufacturing is treated
                    // as an annotation model; this is the complement of the 3D filter for mapped
                    // types.
                    is2DModel = (cadType != PEModelHelper.ASM_TYPE && cadType != PEModelHelper.PRT_TYPE && cadType != PEModelHelper.MFG_TYPE) ? true
                            : false;
                }
                return is2DModel == true ? obj : null;
            }
        };
        // Like the 3D iterator, this is a new filtered view on each call over the shared
        // instruction list.
        return new FilteredIterator(_duplicateModelInstructions.iterator(), f);
    }

    /**
     * updates exported model collection's cad file with working directory file versions.
     */
    private void updateExportedModelsCollection(String workDirectory) {
        // Every element in the collection is repointed, not only those named in the instruction
        // file.
        if (_exportedModelsCollection != null) {
            Iterator iter = _exportedModelsCollection.getIterator();
            while (iter.hasNext()) {
                OperationElement opElem = (OperationElement) iter.next();
                updateModelDirectory(workDirectory, opElem);
            }
        }
    }

    /**
     * Updates cad file associated with operation element to be updated to working folder model.
     * 
     * @param dirName
     * @param opElem
     */
    private void updateModelDirectory(String dirName, OperationElement opElem) {

        if (opElem.getCADFile() != null) {
            // The directory string is joined directly to the file name, so it must end with a
            // separator; for example "/work/" and "bracket.prt.2" give "/work/bracket.prt.2".
            String elementFileName = dirName + opElem.getCADFile().getName();
            PECADFile elementFile = (PECADFile) ServiceManagerHolder.get().newCADFile(elementFileName);
            // The exact-name file is preferred; when only exists(true) holds, the matching file is
            // taken from the working directory's unversioned listing, and otherwise the element
            // keeps its old file.
            if (elementFile.exists()) {
                opElem.setCADFile(elementFile);
            } else if (elementFile.exists(true)) {
                PECADFile directoryFile = getWorkingDirectoryFileVersion(elementFile);
                opElem.setCADFile(directoryFile);
            }
        }

    }

    /**
     * Returns working directory file version for given cad file.
     */
    private PECADFile getWorkingDirectoryFileVersion(PECADFile elementFile) {
        PECADFile dirFile = null;
        // Element 0 of nameAndExtension is used as the key into the unversioned directory map.
        String[] fileWithoutVersion = FileUtil.nameAndExtension(elementFile.getFile());
        CADFile dir = new PECADFile(_duplicateWorkingDir, null);
        // Each map value is read as an Object array whose first element is the File to use.
        Map dirContents = dir.listNoVersion();
        Object[] directoryFile = (Object[]) dirContents.get(fileWithoutVersion[0]);
        dirFile = (PECADFile) ServiceManagerHolder.get().newCADFile((File) directoryFile[0]);
        return dirFile;
    }

    /**
     * Returns true if model on disk is Renamed to its old name.
     * 
     * @param opElem
     * @param oldName
     * @return
     * @throws IOException
     */
    private boolean renameOnDisk(OperationElement opElem, String oldName) throws IOException {

        // Returns false when the rename fails or when an existing old-name file could not be
        // deleted.
        boolean isDone = false;
        File existingFile = opElem.getCADFile().getFile();
        // For example, old name "BRACKET", a CAD type whose text is PRT, and version 2 give
        // "bracket.prt.2"; with an empty version the name ends at "bracket.prt".
        Integer version = ((PECADFile) opElem.getCADFile()).getVersion();
        String oldFileName = oldName.toLowerCase() + "."
                + opElem.getCADIdentifier().getCADType().toString().toLowerCase();
        if (!ObjectUtil.isEmpty(version)) {
            oldFileName = oldFileName + "." + version.toString();
        }
        // The old-name file is placed next to the current file, in the same directory.
        File oldFile = new File(existingFile.getParent(), oldFileName);
        // When the current file is gone, for instance because it was already renamed, a same-named
        // copy is taken from the export directory first.
        if (!(existingFile.exists()) && this._duplicateWorkingDir != null) {
            File srcFile = new File(_duplicateExportDir, existingFile.getName());
            FileUtil.copy(srcFile, existingFile);
        }
        // An existing old-name file is deleted before the rename, because File.renameTo may fail
        // when the target exists; if the delete fails, no rename is tried.
        if (!oldFile.exists()) {
            isDone = existingFile.renameTo(oldFile);
        } else {
            boolean oldFileDeleted = oldFile.delete();
            if (oldFileDeleted) {
                isDone = existingFile.renameTo(oldFile);
            }
        }
        return isDone;
    }

    /**
     * Returns the file version for given file.
     */
    private String getFileVersion(File existingFile) {
        // Element 1 of the returned array is read as the version.
        Object[] pv = PEModelHelper.pathAndVersion(existingFile);
        String ver = null;
        if (pv != null && pv.length > 1) {
            if (pv[1] != null) {
                ver = "." + pv[1];
            }
        }
        // A version of 3 gives ".3", and a missing version gives the empty string, so the result
        // can always be appended to a file name.
        if (ver == null) {
            ver = "";
        }
        return ver;
    }

    /**
     * Renaming in CAD session for all 3D models mentioned in instruction file and not got renamed properly.
     * 
     * @throws IOException
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void renameInCAD3DModelsInInstructionFile() throws IOException, CADPDMException, ReportedException {
        LogHolder.log(Log.INFO, "Renaming all the duplicated 3d models to its duplicated name in CAD session.");
        // Only models whose old-name version is found in session are renamed; the others are
        // passed over without error.
        renameInCAD(get3DModelsInInstructionFileIterator());
        LogHolder.log(Log.INFO, "Successfully renamed all the duplicated 3d models to its duplicated name in CAD session.");
    }

    /**
     * Renames models to their duplicated name in CAD session.
     * 
     * @param modelsInInstructionFileIterator
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void renameInCAD(Iterator modelsInInstructionFileIterator) throws CADPDMException, ReportedException {
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            // Instructions that keep their old name need no rename.
            if (!modelInstruction.getDuplicatedModelName().equals(modelInstruction.getOldModelName())) {
                OperationElement elem = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
                if (elem != null) {
                    // An instance is found in session by its old name and type and renamed
                    // directly; a master is found through its old file and renamed through the
                    // element-based overload with the flag set to true.
                    if (!elem.isMaster()) {
                        CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(modelInstruction.getModelType());
                        PEIdentifier instMdlId = new PEIdentifier(modelInstruction.getOldModelName(),
                                cadType.toString());
                        Model oldInstMdl = PEModelHelper.getModel(instMdlId);
                        if (oldInstMdl != null) {
                            PEModelHelper.renameModel(oldInstMdl, elem.getCADIdentifier().getCADName());
                        }
                    } else {
                        File oldFile = getOldFile(elem, modelInstruction);
                        PEIdentifier oldMdlId = new PEIdentifier(oldFile);
                        Model oldMdl = PEModelHelper.getModel(oldMdlId);
                        if (oldMdl != null) {
                            PEModelHelper.renameModel(elem, elem.getCADIdentifier().getCADName(), true, oldMdl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the file from dirctory corresponding to opeartion element in instruction file
     * 
     * @param elem
     * @param modelInstruction
     * @return
     * @throws ReportedException
     */
    private File getOldFile(OperationElement elem, DuplicateModelInstruction modelInstruction)
            throws ReportedException {
        // Builds the path of the file that carries the model's old name, with the current file's
        // version suffix.
        File oldFile = null;
        File existingFile = null;
        // For an instance, the old file is its generic's file under the generic's old name, so a
        // generic without an instruction raises ReportedException.
        if (!elem.isMaster()) {
            OperationElement generic = _exportedModelsCollection.getMaster(elem);
            existingFile = generic.getCADFile().getFile();
            DuplicateModelInstruction genericDuplicateInstruction = getDuplicateModelInstruction(generic.getPDMInfo()
                    .getPermanentIdentifier());
            if (genericDuplicateInstruction != null) {
                // The version suffix comes from the generic's current file, so the old-name path
                // keeps the same version.
                String ver = getFileVersion(existingFile);
                oldFile = new File(existingFile.getParent(), genericDuplicateInstruction.getOldModelName().toLowerCase()
                        + "." + generic.getCADIdentifier().getCADType().toString().toLowerCase() + ver);
            } else {
                LogHolder.log(Log.INFO, "Generic is not present in duplicate instrcution file for instance "
                        + modelInstruction.getDuplicatedModelName()
                        + ". As generic is not present in duplicate instruction file, its old generic file is not found.");
                throw new ReportedException();
            }
        } else {
            existingFile = elem.getCADFile().getFile();
            String ver = getFileVersion(existingFile);
            oldFile = new File(existingFile.getParent(), modelInstruction.getOldModelName().toLowerCase() + "."
                    + elem.getCADIdentifier().getCADType().toString().toLowerCase() + ver);
        }
        return oldFile;
    }

    /**
     * Open all 3d models present in instruction file to ensure that model and instance opened for further operations.
     * 
     * @throws IOException
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void open3dModelsInInstructionFile() throws IOException, CADPDMException, ReportedException {
        // Models are opened under their old names because the files were renamed back to old names
        // on disk.
        LogHolder.log(Log.INFO, "Opening all the duplicated 3d models with its old names in CAD session.");
        openInCAD(get3DModelsInInstructionFileIterator());
        LogHolder.log(Log.INFO, "Successfully opened all the duplicated 3d models with its old names in CAD session.");
    }

    /**
     * Open annotation models present in instruction file to ensure that model and instance opened for further
     * operations.
     * 
     * @param annotationModelIterator
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void openAnnotationModelInInstructionFile(Iterator<DuplicateModelInstruction> annotationModelIterator)
            throws CADPDMException, ReportedException {
        openInCAD(annotationModelIterator);
    }

    /**
     * Saves Models present in instruction file to disk when annotation model present in instruction file is getting
     * resolved.
     * 
     * @param annotationModelIterator
     * @throws CADPDMException
     */
    private void saveAnnotationModelInInstructionFileToDisk(Iterator<DuplicateModelInstruction> annotationModelIterator)
            throws CADPDMException {
        saveModelsInInstructionFileToDisk(annotationModelIterator);
    }

    /**
     * Renaming in CAD session (if required) for 2d model mentioned in instruction file and not get renamed properly.
     * 
     * @param annotationModelIterator
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void renameInCADAnnotationModelInInstructionFile(Iterator<DuplicateModelInstruction> annotationModelIterator)
            throws CADPDMException, ReportedException {
        renameInCAD(annotationModelIterator);
    }

    /**
     * Open model in cad
     * 
     * @param modelsInInstructionFileIterator
     * @throws CADPDMException
     * @throws ReportedException
     */
    private void openInCAD(Iterator modelsInInstructionFileIterator) throws CADPDMException, ReportedException {
        // A ReportedException from getOldFile, raised for an instance whose generic is not listed,
        // ends the loop and reaches the caller.
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            OperationElement elem = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
            if (elem != null) {
                File oldFile = getOldFile(elem, modelInstruction);
                if (oldFile != null) {
                    if (elem.isMaster()) {
                        // A master is retrieved from its old-name file only when no model by that
                        // file is already in session.
                        if (!isModelOpenInCAD(oldFile, null)) {
                            PEModelHelper.retrieveModel(oldFile, false);
                        }
                    } else {
                        // An instance is checked by old name and type; when it is missing, its
                        // generic is taken from the session or retrieved from the old file, and
                        // the instance is then retrieved from that generic.
                        if (!isModelOpenInCAD(oldFile, modelInstruction)) {
                            PEIdentifier oldMdlId = null;
                            oldMdlId = new PEIdentifier(oldFile);
                            Model genModel = PEModelHelper.getModel(oldMdlId);
                            if (genModel == null) {
                                genModel = PEModelHelper.retrieveModel(oldFile, false);
                            }
                            PEModelHelper.retrieveInstFromGen(genModel, modelInstruction.getOldModelName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if model is open in CAD session.
     * 
     * @param oldFile
     * @param duplicateInstanceInstruction
     * @return
     * @throws CADPDMException
     */
    private boolean isModelOpenInCAD(File oldFile, DuplicateModelInstruction duplicateInstanceInstruction)
            throws CADPDMException {
        boolean modelOpenInCAD = false;
        PEIdentifier oldMdlId = null;
        // A null instruction means the lookup is by file path; otherwise it is by the
        // instruction's old name and CAD type.
        if (duplicateInstanceInstruction == null) {
            oldMdlId = new PEIdentifier(oldFile);
        } else {
            CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(duplicateInstanceInstruction.getModelType());
            oldMdlId = new PEIdentifier(duplicateInstanceInstruction.getOldModelName(), cadType.toString());
        }
        Model oldMdl = PEModelHelper.getModel(oldMdlId);
        if (oldMdl != null) {
            modelOpenInCAD = true;

        }
        return modelOpenInCAD;
    }

    /**
     * Removes all files from working directory except .txr files
     */
    private void clearWorkingDirectoryModels() {
        // Nothing is deleted when the working directory is unset or is not a directory.
        LogHolder.log(Log.DEVELOPER_DEBUG, "Clearing all models present in working directory");
        if (_duplicateWorkingDir != null) {
            File workDir = new File(_duplicateWorkingDir);
            if (workDir.isDirectory()) {
                File[] files = workDir.listFiles();
                for (File f : files) {
                    // Files ending in .txr are kept, and the result of each delete is not checked.
                    if (!f.getName().endsWith(".txr")) {
                        f.delete();
                    }
                }
            }
        }
        LogHolder.log(Log.DEVELOPER_DEBUG, "Working directory cleared successfuly");
    }

    /**
     * saves all duplicated 3D models on to disk.
     * 
     * @throws CADPDMException
     */
    private void saveAll3DModelsInInstructionFileToDisk() throws CADPDMException {
        // Only 3D instructions are saved here; annotation models are saved separately.
        LogHolder.log(Log.INFO, "Saving all duplicated 3d models to disk.");
        saveModelsInInstructionFileToDisk(get3DModelsInInstructionFileIterator());
        LogHolder.log(Log.INFO, "Successfully saved all duplicated 3d models to disk.");
    }

    /**
     * save models in instruction file to disk
     * 
     * @param modelsInInstructionFileIterator
     * @throws CADPDMException
     */
    private void saveModelsInInstructionFileToDisk(Iterator modelsInInstructionFileIterator) throws CADPDMException {
        while (modelsInInstructionFileIterator.hasNext()) {
            DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction) modelsInInstructionFileIterator
                    .next();
            OperationElement elem = (OperationElement) _duplicateModelsDetails.get(modelInstruction);
            if (elem != null) {
                // Each element is saved by its CAD identifier; only master elements then go
                // through PEModelHelper.updateCADFile, and instances are saved without it.
                PEModelHelper.save(elem.getCADIdentifier());
                if (elem.isMaster()) {
                    PEModelHelper.updateCADFile(elem);
                }
            }
        }
    }

    /**
     * Copies content of folder from source to destination directory.
     * 
     * @param sourceFolder
     * @param destinationFolder
     * @throws IOException
     */
    private void copyDuplicateFolderContents(File sourceFolder, File destinationFolder) throws IOException {
        // A source that is not an existing directory leads to no copy and no error.
        if (sourceFolder.isDirectory()) {
            if (sourceFolder.exists()) {
                // A missing destination is only logged at debug level; it is not created and
                // nothing is copied.
                if (!destinationFolder.exists()) {
                    LogHolder.debug("Destination directory is not present : ", destinationFolder);
                } else {
                    String[] files = sourceFolder.list();
                    FileSanitizer fileSanitizer = new FileSanitizerImpl();
                    try {
                        // Both paths are passed to the sanitizer first; an IOException from it is
                        // logged and the copy still goes ahead.
                        fileSanitizer.newFileAllowedAnyPath(sourceFolder.getAbsolutePath(), "Duplicate Folder Contents");
                        fileSanitizer.newFileAllowedAnyPath(destinationFolder.getAbsolutePath(),
                                "Duplicate Folder Contents");
                    } catch (IOException e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                    for (String file : files) {
                        File srcFile = new File(sourceFolder, file);
                        if (srcFile.isFile()) {
                            File destFile = new File(destinationFolder, file);
                            // Files already present in the destination are left in place, so
                            // earlier working copies are not overwritten.
                            if (!destFile.exists()) {
                                FileUtil.copy(srcFile, destFile);
                            }
                        }
                    }
                }
            }
        }
    }

}
