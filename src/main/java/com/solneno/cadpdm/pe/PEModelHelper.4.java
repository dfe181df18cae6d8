package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Helper class for dealing with models.
 */
public class PEModelHelper {

    /**
     * Retrieves the model for an element, resolving pending deferred rename
     * conditions and pending instance operations where needed. If the model is
     * already in session and no display is wanted, it is simply taken from
     * the session. GPH generics are skipped.
     *
     * @param elem
     *            The CAD Element for which the model is required.
     * @param allowDisplay
     *            flag to indicate that the model may be displayed in a window
     *            or not.
     * @param failedElems
     *            collects the elements that could not be processed; may be null.
     * @return the model, if it could be found; or <b>null</b>, if not found.
     * @exception CADPDMException
     *                if an error occurs
     */
    public static Model retrieveModel(OperationElement elem, boolean allowDisplay, Collection failedElems)
            throws CADPDMException {
        Model result = null;

        // Exclude GPH generics from processing.
        if (!isGPH(elem)) {
            // If the Model exists in session memory and is not to be viewed, get it and
            // do not do anything else
            if (elem.isInCAD().isTrue() && !allowDisplay) {
                // A model already in session that need not be displayed is returned as is, and no
                // deferred rename or instance operations are checked.
                result = getModel(elem);
                return result;
            }

            ServiceManager sm = ServiceManagerHolder.get();
            PDMConnection conn = sm.getPDMConnection();

            // Open simply when deferred rename is off on open. Also open simply when the toolkit
            // resolves it, unless the element is a drawing, which is resolved here.
            if (!conn.isDeferredRenameEnabledOnOpen() ||
                // in case DR is supported on open and DR will be resolved by Pro/TOOLKIT,
                // a simple open is done for all models except drawings - whose resolution will be done by us.
                (conn.isDeferredRenameEnabledByToolkit() && !isDrawing(elem))) {
                LogHolder.log(2, "Open Mode for ", elem, ": Simple Open as either DR is not enabled on open, or DR resolution will be done by Pro/TOOLKIT");
                result = retrieveModel(elem, allowDisplay);
                return result;
            }

            OperationMonitor om = sm.getOperationMonitor();

            CADRelationAnalyzer crAnalyzer = new CADRelationAnalyzer(elem);
            if (LogHolder.getSuppressionLevel() >= 3) {
                crAnalyzer.printAllLevelStructure();
            }
            List AllLevelList = crAnalyzer.getAllLevelList();
            Hashtable childrenElem = crAnalyzer.getElemsAndRequiredNames();
            // LinkedHashMap keeps the insertion order.
            LinkedHashMap defRenDetails = crAnalyzer.getDeferredRenameDetails();

            Collection alreadyProcessedElems = new HashSet();

            childrenElem.keys();
            OperationCollection c = elem.getOperationCollection();

            Collection mdlsToBeSaved = new HashSet();
            Collection failedToSave = new HashSet();

            // Gets all top generics with family table conditions
            Collection topGensWithFTConditions = new HashSet();
            boolean foundRename = crAnalyzer.isRenameConditionPresent();
            boolean foundFtConditions = IsFamilyTableRenamePresent(elem, topGensWithFTConditions);

            if (!foundRename && !foundFtConditions) { // Simple Open only
                LogHolder.log(2, "Open Mode for ", elem, " Simple Open");
                result = retrieveModel(elem, allowDisplay);
                LogHolder.log(2, "Looking for Pending Instance operations in ", elem);
                FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                    LogHolder.log(2, "Found Pending Instance operations in ", elem);
                    performDeferredInstanceOp(result, elem);
                    mdlsToBeSaved.add(elem);
                    // During a checkout, resolved models are not saved.
                    if (!sm.getOperationType().isCheckOut()) {
                        saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                    }
                }
            } else { // Need to perform resolve processing - it might have renames or family table conditions
                // Family table operations are resolved before any renames, because a renamed child
                // may depend on an instance these operations create.
                if (foundFtConditions) { // first resolve ft. Someone could have a dependency on an instance
                    LogHolder.log(2, "Open Mode for ", elem, " is Retrieval as there are some pending Instance Operations in some of the children");
                    om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
                    // the models are collected here and saved later.
                    Iterator topGenIter = topGensWithFTConditions.iterator();
                    while (topGenIter.hasNext()) {
                        OperationElement topGen = (OperationElement) topGenIter.next();
                        // The requested element itself goes through the two-argument overload, so
                        // it does not re-enter this method. Other top generics go through this
                        // method again, with their own resolution and no failure collection.
                        if (topGen.equals(elem)) {
                            result = retrieveModel(topGen, allowDisplay);
                        }
                        else {
                            result = retrieveModel(topGen, allowDisplay, null);
                        }
                        if (result != null) {
                            LogHolder.log(3, "Start -  Pending Instance Operations (If any) for ", topGen);
                            performDeferredInstanceOp(result, topGen);
                            LogHolder.log(3, "End -  Pending Instance Operations (If any) for ", topGen);
                        }
                        // A top generic that cannot be opened stops the whole open. Null is
                        // returned, and nothing is saved or stamped.
                        if (result == null) {
                            LogHolder.log(0, "Error while opening ", topGen, " to resolve pending instance operations");
                            return result;
                        }
                        mdlsToBeSaved.add(topGen);
                    }
                } // if(foundFtConditions)
                if (!foundRename) { // there might have been FT renames only
                    result = retrieveModel(elem, allowDisplay);
                    LogHolder.log(2, "Looking for Pending Instance operations in ", elem);
                    FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                    if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                        LogHolder.log(2, "Found Pending Instance operations in ", elem);
                        performDeferredInstanceOp(result, elem);
                        mdlsToBeSaved.add(elem);
                    }
                    if (result != null) { // Save all models
                        if (!sm.getOperationType().isCheckOut()) {
                            saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                        }
                    }
                }
                else { // rename conditions are there
                    try {
                        boolean saveResult = true;

                        // For multiple children renames, the children are renamed first, then assembled and saved if required
                        boolean foundMultipleRenames = crAnalyzer.isMultipleNamesConditionPresent();
                        if (foundMultipleRenames) {
                            LogHolder.log(2, "Open Mode for ", elem, " Multiple Renames - Bottom Up");
                            // Several renamed names need the children renamed first, then
                            // assembled into their parents.
                            result = openAndResolveBottomUp(c, elem, AllLevelList, alreadyProcessedElems, allowDisplay, mdlsToBeSaved);
                            if (!sm.getOperationType().isCheckOut()) {
                                saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                            }
                        }
                        else {
                            boolean isBothGenAndInstRenamed = crAnalyzer.isBothInstanceAndGenericRenamedConditionPresent();
                            if (isBothGenAndInstRenamed) {
                                LogHolder.log(2, "Open Mode for ", elem, " Instance and Generic rename - Bottom Up");
                                // Bottom Up here also as instance rename will happen in level-0.
                                // When level-0 is opened, all the instance names are updated and assembled to the generics
                                result = openAndResolveBottomUp(c, elem, AllLevelList, alreadyProcessedElems, allowDisplay, mdlsToBeSaved);
                            }
                            else {
                                // Default resolution for the renames case.
                                LogHolder.log(2, "Open Mode for ", elem, " Simple Rename - Top Down - OS Level Rename, Open and Resolve");
                                // The default path renames files at operating-system level before
                                // opening, from the top down, using the collected old names.
                                result = openAndResolveByOSRename(c, elem, defRenDetails, alreadyProcessedElems, allowDisplay,
                                        mdlsToBeSaved);
                            }
                            // From here on, only the parents that have deferred rename conditions
                            // are saved. Any models the resolver added to the set are dropped.
                            mdlsToBeSaved = crAnalyzer.getParentsWithDrConditions();

                        }

                        // At the end, perform the ft rename over the top.
                        LogHolder.log(2, "Looking for Pending Instance operations in ", elem);
                        // Pending instance operations on the top element are performed last, after
                        // all children are resolved.
                        FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                        if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                            LogHolder.log(2, "Found Pending Instance operations in ", elem);
                            performDeferredInstanceOp(result, elem);
                            mdlsToBeSaved.add(elem);
                        }

                        if (!sm.getOperationType().isCheckOut()) {
                            saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                        }
                    } // try
                    catch (CADPDMException ex) {
                        // The failed element is recorded only when the caller passed a collection.
                        // The error is then rethrown wrapped.
                        if (failedElems != null) {
                            failedElems.add(elem);
                        }
                        LogHolder.log(ex);
                        throw new CADPDMException("Error while Opening and Resolving Deferred Rename Conditions ", ex);
                    }
                }
            }
            // Stamping - so that these models will be excluded from further processing while saving
            Iterator modIter = mdlsToBeSaved.iterator();
            while (modIter.hasNext()) {
                OperationElement modElem = (OperationElement) modIter.next();
                StampHelper.setIntegrationModOther(modElem);
            }
        } // if(!isGPH(elem))
        else { // GPH Generic file
            // GPH generics are never opened. They are reported as failed and null is returned.
            if (failedElems != null) {
                failedElems.add(elem);
            }
            LogHolder.debug("Skipped loading GPH file ", elem);
        }
        return result;
    }

    /**
     * Walks every relation of the element and collects the top generics that need pending instance
     * operations.
     */
    private static boolean IsFamilyTableRenamePresent(OperationElement elem, Collection topGen)
            {
        boolean result = false;

        OperationCollection c = elem.getOperationCollection();

        CADRelation[] rels = elem.getRelations();
        Collection processedElems = new HashSet();
        for (int r = 0; r < rels.length; r++) {
            result = IsFamilyTableRenamePresentInRelation(rels[r], c, topGen, processedElems);
        }

        // Finding any top generic with pending instance operations makes the result true, whatever
        // the last relation check returned.
        if (topGen.size() > 0) {
            result = true;
        }

        return result;
    }

    public static boolean IsFamilyTableRenamePresentInRelation(CADRelation rel, OperationCollection c, Collection topGen,
            Collection processedElems)
    {
        boolean result = false;
        OperationElement cElem = c.getAny(rel.getChild());

        // Check if the child exists in the collection. Any illegal reference could return a null value
        if (cElem == null) {
            return result;
        }

        // The child has to be an operand
        if (!cElem.isOperand()) {
            return result;
        }

        // Avoid processing an element twice (prevents looping)
        if (processedElems.contains(cElem)) {
            return result;
        }
        // The visited set is shared by the whole walk, so a child reached through several parents
        // is examined once and cycles end.
        processedElems.add(cElem);

        // The child could have instances that need pending operations
        FamilyTableContainer ftc = ((PEOperationElement) cElem).getFamilyTableContainer();
        if ((ftc != null) && ftc.getSpecialOpNeeded()) {
            result = true;
            // The collection may be shared with other walks, so a generic is added only once.
            if (!topGen.contains(cElem)) {
                topGen.add(cElem);
            }
        }

        CADRelation[] cRels = cElem.getRelations();

        // Now check each relation from the child being examined.
        for (int r = 0; r < cRels.length; r++) {
            boolean tmpResult = false;
            tmpResult = IsFamilyTableRenamePresentInRelation(cRels[r], c, topGen, processedElems);
            // Once true, the result stays true. Recursion still continues so that every generic
            // below is collected.
            if (!result) {
                result = tmpResult;
            }
        }

        return result;
    }

    /**
     * Gets the instances for a generic.
     */
    private static ArrayList getTopGenericAndListOfInstances(OperationElement topGen) {
        ArrayList result = new ArrayList();
        OperationCollection c = topGen.getOperationCollection();
        Iterator iter = c.getIterator();

        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();

            // Collects the non-master elements whose master is the given generic.
            if (!elem.isMaster() && c.getMaster(elem).equals(topGen)) {
                result.add(elem);
            }
        }

        return result;
    }

    public static boolean saveAfterResolve(OperationCollection c, Collection mdsToBeSaved, Collection failedToSave)
            throws CADPDMException {
        // Rename interchange parts
        renameInterchangeParts(c);

        ServiceManager sm = ServiceManagerHolder.get();
        boolean result = true;

        Iterator iter = mdsToBeSaved.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            CADIdentifier cadID = elem.getCADIdentifier();

            // Only master elements are saved. Non-master elements in the set are skipped.
            if (elem.isMaster()) {
                // Layouts are force-saved during a utility rename
                if (sm.getOperationType().isUtilRename() && isLayout(cadID)) {
                    result = save(cadID, true);
                }
                else {
                    result = save(cadID);
                }
                if (!result) {
                    failedToSave.add(elem);
                    LogHolder.log(1, "Models were not saved after resolving deferred rename conditions ");
                }
            }
        }

        if (failedToSave.size() > 0) {
            LogHolder
                    .log(1, "Following models are not saved after resolving Deferred Rename conditions.");
            iter = failedToSave.iterator();
            while (iter.hasNext()) {
                OperationElement fail = (OperationElement) iter.next();
                LogHolder.log(1, "\t", fail);
            }
        }

        // The return value reflects only the last master that was saved. Every failure is listed
        // in failedToSave.
        return result;
    }

    public static boolean save(CADIdentifier id) {
        return save(id, false);
    }

    public static boolean save(CADIdentifier id, boolean forceSave) {
        boolean result = false;

        try {
            Model mdl = getModel(id);

            // An unmodified model is saved only when forced. A model missing from session counts
            // as not saved.
            if (mdl != null && (forceSave || mdl.GetIsModified())) {
                Window currentWindow = setUpDrawingForSave(mdl);

                // Save
                mdl.Save();
                // When preparing the drawing returned a window, that window is made current again
                // after the save.
                if (currentWindow != null) {
                    Session s = PEServiceManagerHolder.get().getSession();
                    s.SetCurrentWindow(currentWindow);
                }
                result = true;
            }
        }
        catch (CADPDMException ex) {
            result = false;
            LogHolder.log(0, "Error while saving model ", id, " ", ex);
        }
        catch (jxthrowable jex) {
            result = false;
            LogHolder.log(0, "Error while saving model ", id, " ", jex);
        }

        return result;
    }

    /**
     * Helper method implementing the Bottom Up algorithm ...
     */
    private static Model openAndResolveBottomUp(OperationCollection c, OperationElement topParent, List AllLevelList,
            Collection alreadyProcessedElems,
            boolean displayInWindow,
            Collection mdlsToBeSaved)
            throws CADPDMException {
        Model result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        LogHolder.log(3, "Opening ", topParent, " Bottom Up");
        LogHolder.setIndent(0);
        int aSize = AllLevelList.size();
        // Levels are walked from the deepest up to the top, so children are opened and resolved
        // before the parents that assemble them. With three levels, the indexes visited are 2, 1
        // and then 0, and index 0 (aIdx == 1) is the top level.
        for (int aIdx = aSize; aIdx > 0; aIdx--) {
            List mList = (ArrayList) AllLevelList.get(aIdx - 1);
            int mSize = mList.size();
            om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
            for (int mIdx = 0; mIdx < mSize; mIdx++) {
                Object[] cData = (Object[]) mList.get(mIdx);
                OperationElement oel = (OperationElement) cData[0];
                // Each level entry is an Object array: slot 0 holds the element and slot 1 holds
                // its parent's index as an Integer, which is unboxed here. A missing or null slot
                // 1 fails at this cast.
                int parentIndex = (Integer) cData[1];
                LogHolder.setIndent(aIdx);
                LogHolder.log(3, "Opening : " + aIdx + " ParentIndex: " + parentIndex + " :", oel);

                // Models below the top level are only opened in memory, never displayed.
                try {
                    // Open model on the last iteration of the for loop, i.e. aIdx==1. ie. top level element.
                    if (aIdx == 1) {
                        // Only the top-level element may be shown in a window, and its model is
                        // the one returned. Models on deeper levels are opened with display turned
                        // off.
                        result = openAndResolveLevel(c, oel, alreadyProcessedElems, displayInWindow, mdlsToBeSaved);
                    }
                    else {
                        openAndResolveLevel(c, oel, alreadyProcessedElems, false, mdlsToBeSaved);
                    }
                }
                catch (CADPDMException ex1) {
                    // On any failure the top parent is marked as not in CAD, so later checks of
                    // isInCAD do not take it from the session.
                    topParent.setInCAD(ThreeState.FALSE);
                    result = null;
                    throw new CADException("Error while Opening model using Bottom Up strategy " + topParent, ex1);
                }
            }
        }
        return result;
    }

    /**
     * Helper method to open a parent and resolve its deferred rename conditions.
     */
    private static Model openAndResolveLevel(OperationCollection c, OperationElement parent,
            Collection alreadyProcessedElems,
            boolean displayWindow,
            Collection mdlsToBeSaved)
            throws CADPDMException {
        Model result = null;

        try {
            LinkedHashMap defRenDetails = PEModelHelper.getDeferredRenameDetails(c, parent);
            result = openAndResolve(c, parent, defRenDetails, alreadyProcessedElems, displayWindow, mdlsToBeSaved);
        }
        catch (CADPDMException ex) {
            result = null;
            throw new CADException("Error while Opening model " + parent, ex);
        }

        return result;
    }

    private static LinkedHashMap getDeferredRenameDetails(OperationCollection c, OperationElement oe) {
        LinkedHashMap defRenDetails = new LinkedHashMap();

        CADRelation[] crs = oe.getNonMasterRelations();
        if (crs == null) {
            return defRenDetails;
        }

        // Maps each renamed child to its old name
        for (int ir = 0; ir < crs.length; ir++) {
            CADRelation dcr = crs[ir];
            // Only relations with an old name count as deferred renames. Insertion order follows
            // the relation order, and that order drives the renaming sequence.
            if (dcr.getOldName() != null) {
                OperationElement childElem = c.get(dcr.getChild());
                defRenDetails.put(childElem, dcr.getOldName());
            }
        }
        return defRenDetails;
    }

    /**
     * Helper method to check if the instance is a copied instance or not.
     *
     * @param elem the instance element
     * @return true if the instance is a copied instance
     */
    private static boolean isCopiedInstance(OperationElement elem) {
        boolean result = false;

        OperationCollection c = elem.getOperationCollection();
        OperationElement topGen = c.getMaster(elem);
        FamilyTableContainer ftc = ((PEOperationElement) topGen).getFamilyTableContainer();
        if (ftc != null) {
            // Keys have the form name.type, for example "bolt.prt", and are built the same way for
            // the instance and for its generic.
            String instName = elem.getCADIdentifier().getCADName() + "." + elem.getCADIdentifier().getCADType(); // name.format
            String gen = elem.getMasterDependency().getCADName() + "." + elem.getMasterDependency().getCADType();
            if (ftc.isCopiedInstance(gen, instName)) {
                result = true;
            }
        }

        return result;
    }

    private static boolean renameInstanceForResolveAfterOpen(LinkedHashMap mdlToExpectedName) throws CADPDMException {
        LogHolder.entering("renameInstanceForResolveAfterOpen");
        boolean result = false;
        try {
            result = false;
            Iterator iter = mdlToExpectedName.keySet().iterator();
            while (iter.hasNext()) {
                Model mdl = (Model) iter.next();
                // Each model is renamed to the name recorded before open, which undoes the
                // temporary swaps.
                PEIdentifier expectedName = (PEIdentifier) mdlToExpectedName.get(mdl);
                LogHolder.log(2, "Renaming ", mdl.GetInstanceName(), " to ", expectedName);
                renameModel(mdl, expectedName.getCADName());

            }
        }
        catch (jxthrowable e) {
            new CADPDMException("Error setting the Instance names after Open", e);
            result = false;
        }

        result = true;
        LogHolder.exiting("renameInstanceForResolveAfterOpen");
        return result;
    }

    private static boolean renameInstanceForResolveBeforeOpen(OperationElement childElem, PEIdentifier instId,
            PEIdentifier genId, LinkedHashMap mdlToExpectedName)
            throws CADPDMException {
        LogHolder.entering("renameInstanceForResolveBeforeOpen");
        try {
            boolean result = false;
            OperationCollection c = childElem.getOperationCollection();
            // The child model must be in session before its instances can be looked up or renamed.
            retrieveModel(childElem,false);
            PEIdentifier pid=(PEIdentifier)childElem.getCADIdentifier();
            // Nothing is renamed when the instance already carries the identifier the parent
            // expects.
            if (!instId.equals((PEIdentifier) childElem.getCADIdentifier())) {
                // This condition handles the rename instances from FT; but exclude the copied instances.
                if (!isCopiedInstance(childElem)) {
                    Model mdl = getModel(childElem);
                    OperationElement topGen = c.getMaster(childElem);
                    Model topGenMdl = getModel(topGen);
                    // Checks whether the generic already has an instance with the required name,
                    // which would clash with the rename.
                    Model existingInstMdl = retrieveInstFromGen(topGenMdl, instId.getCADName());
                    // need to set to a temp name if required ...
                    if (existingInstMdl != null) {
                        LogHolder.log(2, "Old Instance name is one of the instances in the Generic. So renaming to a temp name:", existingInstMdl.GetInstanceName());
                        // There is an instance with this name. set it to a temp value built from the current time
                        String tempName = null;
                        boolean isExists = true;

                        // The temporary name is the current millisecond count written as a decimal
                        // string. The loop tries again until no session model of the same type has
                        // that name, which may mean spinning until the clock moves on.
                        while (isExists) {
                            tempName = Long.toString(System.currentTimeMillis());

                            // check if this name already exists ...
                            PEIdentifier tempId = new PEIdentifier(tempName, instId.getCADType().getString());
                            Model tmpModel = getModel(tempId);
                            if (tmpModel == null) {
                                isExists = false;
                            }
                        }

                        LogHolder.log(2, "Renaming ", existingInstMdl.GetInstanceName(), " to ", tempName);
                        renameModel(existingInstMdl, tempName);
                        LogHolder.log(2, "Renaming ", mdl.GetInstanceName(), " to ", instId.getCADName());
                        renameModel(mdl, instId.getCADName());
                        // The swap is recorded so the renames can be undone after open. This model
                        // should end up with the element's own identifier again, and the displaced
                        // instance should end up with the required name.
                        mdlToExpectedName.put(mdl, childElem.getCADIdentifier());
                        mdlToExpectedName.put(existingInstMdl, instId);
                    }
                    else {
                        // No instance exists with the required name.
                        renameModel(mdl, instId.getCADName());
                        // After the rename, the model is looked up again under its new name, and
                        // that handle is recorded.
                        Model newMdl = getModel(instId);
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                    }
                }
                else { // copied instance
                    // A model already holding the required name is moved aside to a temporary name
                    // first, so the new instance can take that name.
                    Model oMdl = getModel(instId);
                    if (oMdl != null) {// a model with the required name already exists
                        // Rename it to a temp name and then rename the new instance
                        String tempName = null;
                        boolean isExists = true;

                        while (isExists) {
                            tempName = Long.toString(System.currentTimeMillis());

                            // check if this name already exists ...
                            PEIdentifier tempId = new PEIdentifier(tempName, instId.getCADType().getString());
                            Model tmpModel = getModel(tempId);
                            if (tmpModel == null) {
                                isExists = false;
                            }
                        }

                        LogHolder.log(2, "Renaming ", oMdl.GetInstanceName(), " to ", tempName);
                        renameModel(oMdl, tempName);
                        Model newMdl = getModel(childElem.getCADIdentifier());
                        LogHolder.log(2, "Renaming ", newMdl.GetInstanceName(), " to ", instId.getCADName());
                        renameModel(newMdl, instId.getCADName());
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                        mdlToExpectedName.put(oMdl, instId);
                    }
                    else {// no model with the required name exists
                        Model newMdl = getModel(childElem.getCADIdentifier());
                        renameModel(newMdl, instId.getCADName());
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                    }
                }
            }
        }
        catch (Exception e) {
            LogHolder.log(e);
            // Any failure, including a toolkit error, is reported as one wrapped error naming the
            // element.
            throw new CADPDMException("Error while Opening the Instance for Resolving clone/rename conditions for "+childElem);
        }
        boolean result = true;
        LogHolder.exiting("renameInstanceForResolveBeforeOpen");
        return result;
    }
}
