package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PEModelHelper {

    public static final CADType ASM_TYPE;

    public static final CADType PRT_TYPE;

    public static final CADType DRW_TYPE;

    /**
     * Opens the parent while resolving deferred renames: children are renamed
     * to their old names (in session or at OS level), the parent is retrieved,
     * and the children are then renamed back to their new names.
     * 
     * @return the retrieved parent model
     * @throws CADPDMException in case of problems
     */
    private static Model openAndResolveByOSRename(OperationCollection c, OperationElement parent,
            LinkedHashMap defRenDetails, Collection alreadyProcessedElems, boolean displayWindow,
            Collection mdlsToBeSaved) throws CADPDMException {
        Model result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        LinkedHashMap elemTomdlToExpectedName = new LinkedHashMap();

        try {
            boolean foundRename = false;
            PEIdentifier parentId = (PEIdentifier) parent.getCADIdentifier();
            Hashtable opeEleTofamTabCon = new Hashtable();
            Iterator kIter = defRenDetails.keySet().iterator();
            /*
             * Rename the children to their old names before opening the parent.
             */
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();

                FamilyTableContainer ftc = ((PEOperationElement) childElem).getFamilyTableContainer();
                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                /**
                 * Drawing children of an Assembly, Part or Drawing parent are
                 * not renamed here.
                 */
                if (((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE) && (childElem
                        .getCADIdentifier().getCADType() == DRW_TYPE))) {
                    continue;
                }

                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                // Instances cannot be renamed on their own; renameInstanceForResolveBeforeOpen
                // records each renamed model and its expected name so the rename can be undone
                // after the parent opens.
                if (!childElem.isMaster()) {

                    LogHolder.log(2,
                            "Found an Instance Rename while resolving by OS rename, So Opening the instance to resolve ",
                            childElem);
                    LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                    renameInstanceForResolveBeforeOpen(childElem, oldMdlId, oldGenId, mdlToExpectedName);
                    elemTomdlToExpectedName.put(childElem, mdlToExpectedName);

                    // The generic is only renamed when the old generic name differs from the
                    // master's current identifier.
                    if (!ObjectUtil.isEmpty(oldGenId)
                            && (!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        renameModel(c.getMaster(childElem), oldGenId.getCADName(), true);
                    }
                    foundRename = true;
                } else {
                    /**
                     * If a special Family Table operation is required, retrieve
                     * the model and rename it to the old name in session.
                     */
                    if (ftc != null && ftc.getSpecialOpNeeded() == true) {
                        LogHolder.log(2, "Found a FT Operation request. ",
                                "So Retrieving to Old Name ", childElem);
                        retrieveModel(childElem, false);
                        renameModel(childElem, oldMdlId.getCADName(), true);
                        foundRename = true;
                        continue;
                    }


                    LogHolder.log(2, "Found a resolveName in CADRelation. ",
                            "So Renaming to Old Name ", childElem);
                    Model mdl = getModel(childElem);
                    if (mdl != null) {
                        LogHolder.log(2, "Current name already in session. ", childElem,
                                "  So renaming to old namein session", oldMdlId);
                        renameModel(childElem, oldMdlId.getCADName(), true);
                    } else {

                        /*
                         * The model is not in session, so just rename the file
                         * at OS level.
                         */
                        File existingFile = childElem.getCADFile().getFile();
                        Object[] pv = PEModelHelper.pathAndVersion(existingFile);
                        String ver = null;
                        if (pv != null && pv.length > 1 && pv[1] != null) {
                            ver = "." + pv[1];
                        }
                        if (ver == null) {
                            ver = "";
                        }
                        // The old file keeps the existing file's directory and version suffix but
                        // uses the lower-cased old name and type, e.g. "Bolt.prt.3" renamed to old
                        // name "SCREW" becomes "screw.prt.3".
                        File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName().toLowerCase() + "."
                                + oldMdlId.getCADType().getString().toLowerCase() + ver);
                        if (oldFile.exists()) {
                        }
                        // The result of renameTo is only logged; a failed OS rename does not stop
                        // the parent retrieval, so the parent may then resolve against the new
                        // file name.
                        boolean isDone = existingFile.renameTo(oldFile);
                        LogHolder.log(2, "Renamed to OldName at OS level", existingFile, "::", oldFile,
                                "::Result ", isDone);
                    }
                    foundRename = true;
                }
            }
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                FamilyTableContainer ftc = ((PEOperationElement) childElem).getFamilyTableContainer();
                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                // A child renamed to its old name in the first loop is renamed again to the same
                // old name here; a master whose model is in session under the new name is also
                // renamed back to its old generic name, so that an instance and its generic agree
                // before the parent is opened.
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl != null) {
                    renameModel(childElem, oldMdlId.getCADName(), true);
                }
                if (oldGenId == null) {
                    continue;
                }

                OperationElement master = c.getMaster(childElem);
                Model newMasterMdl = getModel(master.getCADIdentifier());

                if (newMasterMdl != null) {
                    renameModel(master, oldGenId.getCADName(), true);
                }
            }
            /** This is to reopen the parent from the old name */
            if (defRenDetails.containsKey(parent)
                    && parent.getCADIdentifier().getCADType() != DRW_TYPE) {

                CADIdentifier oldId = new PEIdentifier(CADRelationAnalyzer
                        .getInstAndGenNameFromOldName((String) defRenDetails.get(parent))[0]);
                File existingFile = parent.getCADFile().getFile();
                Object[] pv = PEModelHelper.pathAndVersion(existingFile);
                String ver = null;
                if (pv != null && pv.length > 1 && pv[1] != null) {
                    ver = "." + pv[1];
                }
                if (ver == null) {
                    ver = "";
                }
                File oldFile = new File(existingFile.getParent(), oldId.getCADName().toLowerCase() + "."
                        + oldId.getCADType().getString().toLowerCase() + ver);

                // The parent itself was renamed, so it is retrieved from its old file name in the
                // same directory and with the same version suffix, so that its stored references
                // still match the children now under old names.
                result = retrieveModel(oldFile, displayWindow);
            } else {
                result = retrieveModel(parent, displayWindow);
            }
            // With no rename found, the children were never moved to old names, so nothing needs
            // renaming back and the parent is not added to the save list.
            if (!foundRename) {
                return result;
            }
            // The parent is saved later so that its stored references pick up the children's new
            // names.
            if (!mdlsToBeSaved.contains(parent)) {
                mdlsToBeSaved.add(parent);
            }

            // This pass only retrieves masters that are missing from session under both names, and
            // its retrieved model is initialised without renaming; the following pass repeats the
            // same checks and also renames, so the order of the two passes must be kept.
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(2, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (oldMdl == null) {
                        if (childElem.isMaster()) {
                            LogHolder.log(2,
                                    "Old Model is also not in session, though Parent's Meta Data has a relation");
                            LogHolder.setIndent(4);
                            LogHolder.log(2, "Parent:", parent);
                            LogHolder.log(2, "Child:", childElem);
                            File existingFile = childElem.getCADFile().getFile();
                            // Unlike the OS-level rename above, this path uses the old name and
                            // type as given, with no lower-casing and no version suffix.
                            File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName() + "."
                                    + oldMdlId.getCADType());
                            oldMdl = retrieveModel(oldFile, false);
                            LogHolder.setIndent(0);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    }
                }
            }
            om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
            kIter = defRenDetails.keySet().iterator();
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(2, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (oldMdl == null) {
                        if (childElem.isMaster()) {
                            LogHolder.log(2,
                                    "Old Model is also not in session, though Parent's Meta Data has a relation");
                            LogHolder.setIndent(4);
                            LogHolder.log(2, "Parent:", parent);
                            LogHolder.log(2, "Child:", childElem);
                            File existingFile = childElem.getCADFile().getFile();
                            File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName() + "."
                                    + oldMdlId.getCADType());
                            oldMdl = retrieveModel(oldFile, false);
                            LogHolder.setIndent(0);
                            renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    } else {
                        if (!childElem.isMaster()) {
                            LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                            // The map was filled in the first loop only for non-master children;
                            // for one skipped there by the family-table branch this lookup would
                            // be null.
                            mdlToExpectedName = (LinkedHashMap) elemTomdlToExpectedName.get(childElem);
                            if (mdlToExpectedName.size() > 0) {
                                renameInstanceForResolveAfterOpen(mdlToExpectedName);
                            }

                        } else {
                            renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    }
                }
                if (oldGenId != null) {
                    // A generic renamed back to its old name is restored to its current name only
                    // while no model with that current name is in session, so a generic is renamed
                    // once even when several instances share it.
                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        OperationElement master = c.getMaster(childElem);
                        CADIdentifier newGenId = master.getCADIdentifier();
                        Model newGenMdl = getModel(newGenId);
                        if (newGenMdl == null) {
                            renameModel(c.getMaster(childElem), c.getMaster(childElem).getCADIdentifier().getCADName(),
                                    true);
                        }
                    }
                }

                LogHolder.log(2, "Renamed to NewName ", childElem, "::", childElem.getCADIdentifier());
                // alreadyProcessedElems is shared with the caller, so each child is added once,
                // which tells later steps that its rename was already resolved.
                if (!alreadyProcessedElems.contains(childElem)) {
                    alreadyProcessedElems.add(childElem);
                }
            }
        } catch (Exception ex) {
            LogHolder.log(0, "Error Opening and resolving in Os Rename Mode", parent, ex);

            LogHolder.log(ex);
            // Clearing result has no effect because the exception is always rethrown, wrapped in a
            // CADException that names the parent.
            result = null;
            throw new CADException(
                    "Error while Opening and resolving model for Deferred Rename/Clone Conditions: " + parent, ex);
        }
        return result;
    }

    /**
     * Renames the operand elements that have a new interchange name and are in
     * session, then saves the renamed models.
     * 
     * @return true when done
     * @throws CADPDMException
     */
    private static boolean renameInterchangeParts(OperationCollection c) throws CADPDMException {
        LogHolder.entering("renameInterchangeParts");
        boolean result = false;
        Iterator iter = c.getIterator();
        ArrayList mdlToBeSaved = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            PEOperationElement pElem = (PEOperationElement) elem;
            if (elem.isOperand() && pElem.getNewNameForInterChangeComp() != null) {
                // The in-CAD state is reset to unknown because the rename below changes the
                // identifier the element is found under.
                elem.setInCAD(ThreeState.UNKNOWN);
                Model mdl = getModel(elem.getCADIdentifier());
                if (mdl != null) {
                    LogHolder.log(2, "Renaming an Interchange member from " + elem.getCADIdentifier()
                            + " to " + pElem.getNewNameForInterChangeComp());
                    PEIdentifier newId = new PEIdentifier(pElem.getNewNameForInterChangeComp(), elem.getCADIdentifier()
                            .getCADType().toString());
                    renameModel(elem, pElem.getNewNameForInterChangeComp());
                    // Saving waits until every rename is done, so a model is saved under its new
                    // interchange name; the saved identifier keeps the element's original CAD
                    // type.
                    mdlToBeSaved.add(newId);
                }
            }
        }
        Iterator sIter = mdlToBeSaved.iterator();
        while (sIter.hasNext()) {
            PEModelHelper.save((PEIdentifier) sIter.next());
        }
        result = true;
        LogHolder.exiting("renameInterchangeParts");
        return result;
    }

    /**
     * Opens the parent while resolving deferred renames: children are
     * retrieved and renamed to their old names in session, the parent is
     * retrieved, and the children are then renamed back to their new names.
     * 
     * @return the retrieved parent model
     * @throws CADPDMException in case of problems
     */
    private static Model openAndResolve(OperationCollection c, OperationElement parent, LinkedHashMap defRenDetails,
            Collection alreadyProcessedElems, boolean displayWindow, Collection mdlsToBeSaved) throws CADPDMException {
        Model result = null;
        LinkedHashMap elemTomdlToExpectedName = new LinkedHashMap();

        PEIdentifier parentId = (PEIdentifier) parent.getCADIdentifier();
        try {
            boolean foundRename = false;
            Iterator kIter = defRenDetails.keySet().iterator();
            /*
             * Rename the children to their old names before opening the parent.
             */
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                LogHolder.log(2, "Found a resolveName in CADRelation. ",
                        "So Opening and Renaming to Old Name ", childElem);
                foundRename = true;
                if (!childElem.isMaster()) {

                    LogHolder.log(2, "Found an Instance Rename ", childElem);
                    LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                    renameInstanceForResolveBeforeOpen(childElem, oldMdlId, oldGenId, mdlToExpectedName);
                    elemTomdlToExpectedName.put(childElem, mdlToExpectedName);

                    // Here oldGenId is used without a null check, so every non-master child is
                    // expected to have an old name carrying a generic part.
                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        renameModel(c.getMaster(childElem), oldGenId.getCADName(), true);
                    }
                } else {
                    // Unlike openAndResolveByOSRename, every master child is retrieved and renamed
                    // in session; no file is renamed at OS level.
                    retrieveModel(childElem, false);
                    renameModel(childElem, oldMdlId.getCADName(), true);

                }
                LogHolder.log(2, "Renamed to OldName ", childElem, "::", oldMdlId);
            }

            // The parent is always retrieved by its current name, even when it is itself in the
            // deferred rename details.
            result = retrieveModel(parent, displayWindow);

            if (!foundRename) {
                return result;
            }
            if (!mdlsToBeSaved.contains(parent)) {
                mdlsToBeSaved.add(parent);
            }

            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(2, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (!childElem.isMaster()) {
                        LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                        mdlToExpectedName = (LinkedHashMap) elemTomdlToExpectedName.get(childElem);
                        if (mdlToExpectedName.size() > 0) {
                            renameInstanceForResolveAfterOpen(mdlToExpectedName);
                        }
                    } else {
                        // The old-name model is renamed back to the element's current name only
                        // when no model with the current name is already in session.
                        renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                    }
                }
                if (oldGenId != null) {
                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        OperationElement master = c.getMaster(childElem);
                        CADIdentifier newGenId = master.getCADIdentifier();
                        Model newGenMdl = getModel(newGenId);
                        if (newGenMdl == null) {
                            renameModel(c.getMaster(childElem), c.getMaster(childElem).getCADIdentifier().getCADName(),
                                    true);
                        }
                    }
                }

                LogHolder.log(2, "Renamed to NewName ", childElem, "::", childElem.getCADIdentifier());
                if (!alreadyProcessedElems.contains(childElem)) {
                    alreadyProcessedElems.add(childElem);
                }
            }
        } catch (Exception ex) {
            LogHolder.log(0, "Error Opening and resolving ", parent, ex);
            result = null;
            throw new CADException("Error while Opening and Resolving the Deferred Rename/Clone conditions for "
                    + parent, ex);
        }
        return result;
    }

    /**
     * Retrieves a CAD model from the directory of the given file, restoring the
     * session's current directory afterwards.
     * 
     * @param f The File to retrieve.
     * 
     * @return ProE Model, or null if the file's type has no model type
     * 
     * @throws CADPDMException
     */
    public static Model retrieveModel(File f) throws CADPDMException {
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        try {
            ModelType type = PEModelHelper.getModelType(id.getCADType());
            String name = id.getCADName();
            if (type != null) {
                // The model is located by name through the session's current directory, so the
                // directory is switched to the file's folder and restored in the finally block
                // even when retrieval fails.
                ModelDescriptor data = pfcModel.ModelDescriptor_Create(type, name, null);
                Session s = PEServiceManagerHolder.get().getSession();
                String curDir = s.GetCurrentDirectory();
                try {
                    String newDir = f.getAbsoluteFile().getParent();
                    LogHolder.debug("Retrieve ", id, " from directory ", newDir);
                    s.ChangeDirectory(newDir);
                    try {
                        result = s.RetrieveModel(data);
                        // Manufacturing models are replaced by their solid model before retrieval
                        // errors are checked.
                        result = PEModelHelper.getSolidForMfgModels(result);
                        if ((result != null)) {
                            handleRetrievalErrors(result);

                        }
                    } catch (jxthrowable e) {
                        LogHolder.log(3, e);
                        // The failure message names the current workspace because retrieval reads
                        // from the directory as set in the session.
                        String currentWorkspaceName = ServiceManagerHolder.get().getCacheWorkspaceManager()
                                .getCurrentWorkspaceName();
                        throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                                new Object[] {id, currentWorkspaceName},
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                } finally {
                    s.ChangeDirectory(curDir);
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error opening " + id, e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
        return result;
    }

}
