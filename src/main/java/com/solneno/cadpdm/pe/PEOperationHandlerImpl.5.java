package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampMediator;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PEOperationHandlerImpl implements PEOperationHandler {
    private CADHelper _peCADHelper = null;


    private class FileMapData {
        public CADIdentifier id = null;
        public Object[] pv = null;
    }

    /**
     * Update the stamp of the Master element in an
     * operand collection.
     *
     * @param elem operation element to collect the stamp for.
     * @param purgeMemo map of purges performed.
     * @throws CADPDMException if the stamp cannot be changed.
     */
    @Override
    public void updateStamp(OperationElement elem, Registry.PurgeMemo purgeMemo)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.updateStamp");
        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = null;
        // The registry is fetched only when purges are being recorded. Otherwise null is passed to
        // the worker.
        if (purgeMemo != null) {
            r = sm.getRegistry();
        }
        StampMediator m = (StampMediator) sm.getMediator(StampMediator.class);

        updateStampWorker(elem, m, r, purgeMemo);
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.updateStamp");
    }



    /**
     * Get the {@link CADHelper}, looking it up on first use.
     *
     * @return the CAD helper mediator
     */
    @Override
    public CADHelper getCADHelper() {
        // The helper is looked up once and cached. The check is not synchronized.
        if (_peCADHelper == null) {
            _peCADHelper = (CADHelper) ServiceManagerHolder.get().getMediator(CADHelper.class);
        }
        return _peCADHelper;
    }

    /**
     * Copy a seed file.
     *
     * @param seedFile CAD seed file to copy from.
     * @param newFile CAD file to create.
     * @return true if the copy was created.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public boolean copySeed(File seedFile, CADFile newFile) throws CADPDMException {
        boolean result = false;

        // A missing seed file or an unset target file is only logged and gives false. Only a copy
        // failure throws.
        if (!seedFile.exists()) {
            LogHolder.log(1, "Seed file ", seedFile, " does not exist, cannot create ",
                    newFile);
        } else if (!newFile.hasFile()) {
            LogHolder.log(1, "No new file specified when copying seed file ", seedFile);
        } else {
            try {
                FileUtil.copy(seedFile, newFile.getFile());
                result = true;
            } catch (IOException e) {
                throw new CADException("Error copying CAD file: " + seedFile, e);
            }
        }
        return result;
    }

    /**
     * Get the generic CAD Identifier associated with a CADIdentifier.
     *
     * @param cadId CADIdentifier of the instance.
     * @return generic CADIdentifier of the instance.
     * @throws CADPDMException
     */
    @Override
    public CADIdentifier getGenericCadId(CADIdentifier cadId) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getGenericCadId");
        CADIdentifier cid = null;
        Model mdl = PEModelHelper.getModel(cadId);

        // A model that cannot be resolved gives null rather than an exception.
        if (mdl != null) {
            Model genericMdl = PEModelHelper.getGenericModel(mdl);
            cid = PEModelHelper.getCADIdentifier(genericMdl);
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getGenericCadId");
        return cid;
    }

    /**
     * Does an assembly feature exist in the operation
     * collection, used for parts?
     *
     * @param c collection to search.
     * @return true if an assembly feature exists
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public boolean hasAssemblyFeature(OperationCollection c) throws CADPDMException {
        return ((PECheckInCollection) c).hasAssemblyFeature();
    }

    /**
     * Is the operation element a multirep model?
     *
     * @param c collection containing the element
     * @param oe operation element.
     * @return boolean true if the operation element is a multirep structure
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public boolean isMultiRepModel(OperationCollection c, OperationElement oe)
            throws CADPDMException {
        return ((PECheckInCollection) c).isMultiRepModel(oe);
    }

    /**
     * Get the current workspace path as a default target directory, or the
     * working directory if there is no workspace path.
     * 
     * @return the default target directory.
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public File getDefaultTargetDirectory() throws CADPDMException {
        File result = null;
        String path = 
            ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath();
        // With no workspace path, the working directory is used. If the path cannot be turned into
        // a File, the result is null.
        if (ObjectUtil.isEmpty(path)) {
            result = getWorkingDirectory();
        } else {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File file = fileSanitizer.newFileLogError(path);

            if (file != null) {
                result = file.getAbsoluteFile();
            }
        }
        return result;
    }

    /**
     * Is the featureIDPath or feature in the collection variable?
     *
     * @param c collection to search.
     * @param featureIDPath path to the feature.
     * @return true if the feature is variable.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public boolean isVariable(OperationCollection c, String featureIDPath)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isVariable");
        boolean returnVal = ((PECheckInCollection) c).isVariable(featureIDPath);
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isVariable");
        return returnVal;
    }

    /**
     * Get the PTC CAD subtype of the operation element.
     *
     * @param oe operation element to get the sub type for.
     * @return a CAD subtype.
     */
    @Override
    public int getCADSubType(OperationElement oe) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADSubType");
        int returnVal = ((PEOperationElement) oe).getPESubType();
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADSubType");
        return returnVal;
    }

    /**
    * Get the name of the CAD Simplified Representation.
    *
    * @param c Operation collection to get simplified rep rep for
    * @return name of the CAD Simplified Representation.
    * @throws CADPDMException if anything goes wrong.
    */
    @Override
    public String getCADArrangementName(OperationCollection c)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementName");
        String result = null;

        // Only checkout collections carry a simplified rep name. Any other collection gives null.
        if (c instanceof PECheckOutCollection) {
            PECheckOutCollection co = (PECheckOutCollection) c;
            result = co.getSimpRepName();
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementName");
        return result;
    }

    /**
    * Does the CADArrangement exist for the collection?
    *
    * @param c Operation collection to get simplified rep rep for
    * @return true if there is an simplified rep for the collection
    * @throws CADPDMException if anything goes wrong.
    */
    @Override
    public boolean hasCADArrangement(OperationCollection c) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasCADArrangement");
        boolean result = false;

        if (c instanceof PECheckOutCollection) {
            PECheckOutCollection pc = (PECheckOutCollection) c;
            int type = pc.getSimpRepType();
            // 6 is the simplified rep type that counts as an arrangement
            if (type == 6) {
                result = true;
            }
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.hasCADArrangement");
        return result;
    }

    /**
    * Does the CADArrangement exist for the element?
    *
    * @param elem OperationElement to get simplified rep rep for
    * @return true if there is an simplified rep for the element
    */
    @Override
    public boolean hasCADArrangement(OperationElement elem) {
        return PESimplifiedRepHelper.hasUserDefinedRepsWithValues(elem);
    }

    /**
     * Get the names of the CAD Simplified Representation.
     *
     * @param oe operation element containing a simplified rep models.
     * @param getAllArrangementNames If true, return all the simplified reps
     *                               associated with the operation element.
     * @return names of the simplified rep associated.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public String[] getCADArrangementNames(OperationElement oe, boolean getAllArrangementNames)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementNames");
        String[] result = null;

        Model mdl = PEModelHelper.getModel(oe);
        // Only a user defined rep with getAllArrangementNames false returns just the active rep,
        // as a one-element array.
        if (PEModelHelper.isUserDefinedRep(mdl) && (!getAllArrangementNames)) {
            String activeRep = PEModelHelper.getActiveSimpRep(mdl);
            result = new String[1];
            result[0] = activeRep;
        } else {
            result = ((PEOperationElement) oe).getSimpRepNames();
        }
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementNames");

        return result;
    }

    /**
     * Get the array of the paths to exclude in order for a simplified
     * representation to work. The paths are feature paths from the owning
     * model to the exclusion element.
     *
     * @param oe Operation element to return the exclusion for.
     * @return array of paths for which match the exclusions for the
     * operation element.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public Collection getCADArrangementExclusions(OperationElement oe)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementExclusions");

        // Step 1. Get the exclusions of the simplified reps from the model and store them on the element
        oe.getOperationCollection();

        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        Model mdl = PEModelHelper.getModel(oe);
        if (mdl != null) {
            // Unless the model is a user defined rep, all simplified rep names of the element are
            // returned.
            String[] repNames = getCADArrangementNames(oe, false);
            if (repNames != null && repNames.length > 0) {
                try {
                    ((PEOperationElement) oe).setSimpRepExclusions(
                            PESimplifiedRepHelper.getSimplifiedRepExclusions(oe, repNames));
                } catch (jxthrowable e) {
                    throw new CADPDMException("Unable to get the Simplified Reps from Creo", e);
                } catch (ProgrammerException e) {
                    // A ProgrammerException is only logged. Processing goes on with whatever
                    // exclusions are already stored on the element.
                    LogHolder.log(99,e);
                }
            }
        }

        // Step 2. Remove the exclusions for each SREP
        String[] repNames = getCADArrangementNames(oe, false);
        // do a display of the exclusions that we obtained from Creo
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Exclusions from Creo");
        if (repNames != null) {
            Collection simpRepExclusions = ((PEOperationElement) oe).getSimpRepExclusions();
            Collection changedSimpRepExclusions = null;
            if (simpRepExclusions != null) {
                Iterator iterSimpRepExclusions = simpRepExclusions.iterator();
                int ii = 0;
                // Exclusion lists are matched to rep names by position, so simpRepExclusions must
                // hold no more entries than repNames or this indexing fails.
                while (iterSimpRepExclusions.hasNext() ) {
                    String simpRepName = repNames[ii];
                    ArrayList exclusionALForSREP = (ArrayList) iterSimpRepExclusions.next();
                    if (exclusionALForSREP != null) {
                        int numExclusionsForSREP = exclusionALForSREP.size();
                        // Step 2 reads exclusionALForSREP and removes only from this copy, so
                        // later parent checks in this loop still see the exclusions as they came
                        // from Creo.
                        ArrayList changingExclusionALSREP = new ArrayList(numExclusionsForSREP); // a copy of the exclusions for this SREP going to be the changing list
                        changingExclusionALSREP.addAll(exclusionALForSREP);
                        for (int jj = 0; jj < numExclusionsForSREP; jj++) {
                            String[] path = (String[]) exclusionALForSREP.get(jj);
                            boolean childrenExclusion = false;
                            // Check whether a path exactly one level deeper than this path is also excluded
                            for (int kk = 0; kk < numExclusionsForSREP; kk++) {
                                String[] testPath = (String[]) exclusionALForSREP.get(kk);
                                // Only paths exactly one level deeper can be direct children. For
                                // example, with path {"A","B"}, the path {"A","B","C"} matches but
                                // {"A","B","C","D"} does not.
                                if (testPath.length == path.length + 1) {
                                    boolean match = true;
               
                                    // Only the first path.length entries of testPath are compared,
                                    // because the last entry of testPath is the child's own
                                    // feature id.
                                    for (int mm = 0; mm < testPath.length - 1; mm++) {
                                        if (!path[mm].equals(testPath[mm])) {
                                            match = false;
                                            break;
                                        }
                                    }
                                    if (match) {
                                        childrenExclusion = true;
                                        break;
                                    }
                                }
                            }

                            // Step 2b. If the element at this path has an assembly component that is
                            // not excluded, remove the parent exclusions of the path
                            OperationElement testElem = PESimplifiedRepHelper.getTargetChildElem(oe, path);
                            // get the child elem using the path
                            if (testElem != null) {
                                boolean foundOne = false;
                                CADRelation[] rels = testElem.getNonMasterRelations();
                                for (int kk = 0; kk < rels.length; kk++) {
                                    CADRelation rel = rels[kk];
                                    if (rel.isAssemblyComponent()) {
                                        CADOccIdentifier featureID = rels[kk].getCADOccIdentifier();
                                        if (featureID != null) {
                                            // With no exclusion one level deeper, any assembly
                                            // component with a feature id counts as included. Then
                                            // the parent exclusions of this path are removed.
                                            if (childrenExclusion) {
                                                // if there is a path exclusion that is exactly one
                                                // deeper than the Parent then check to see if the exclusion
                                                // path of this component is in the list
                                                String[] testPath = PESimplifiedRepHelper.makeCompletePath(path, featureID.toString());
                                                LogHolder.log(99, "Test PATH to see if exclusion exist: ", testPath);
                                                if (!PESimplifiedRepHelper.doesPathExist(exclusionALForSREP, testPath)) {
                                                    foundOne = true;
                                                    break;
                                                }
                                            } else {
                                                // no child exclusions, so any component is not excluded
                                                foundOne = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (foundOne) {
                                    LogHolder.log(99, "Remove all parent paths: ", path);
                                    // Removal is made from the changing copy, while the original
                                    // list is still passed in for lookups.
                                    PESimplifiedRepHelper.removeAllParentExclusions(exclusionALForSREP, changingExclusionALSREP, path);
                                }
                            }

                            // Step 3. If not all BOM children of a parent are excluded, do not exclude the parent
                            if (path.length > 1) {
                                // we dont have to do anything if the path is just the top level
                                // Store the parent paths of the path, of length 1 up to one less than the path
                                int nParents = path.length - 1;
                                // This holds every proper prefix of the path, shortest first. For
                                // example, {"A","B","C"} gives {"A"} and {"A","B"}.
                                ArrayList parentAl = new ArrayList(path.length);
                                for (int kk = 1; kk < path.length; kk++) {
                                    String[] parentPaths = new String[kk];
                                    for (int ll = 0; ll < kk; ll++) {
                                        parentPaths[ll] = path[ll];
                                    }
                                    parentAl.add(parentPaths);
                                }
                                // Find the length of the longest parent path
                                Iterator iterParentAl = parentAl.iterator();
                                // maxParent always ends as path.length - 1, the length of the
                                // longest prefix.
                                int maxParent = 0;
                                while (iterParentAl.hasNext()) {
                                    String[] parentPath = (String[]) iterParentAl.next();
                                    if (parentPath.length > maxParent) {
                                        maxParent = parentPath.length;
                                    }
                                }
                                // step 3a. Work from the longest parent path down to the shortest
                                boolean keepProcessing = true;
                                // The longest parent is checked first so that a deep parent whose
                                // exclusion is removed can change whether its own parent still has
                                // every child excluded.
                                do {
                                    iterParentAl = parentAl.iterator();
                                    while (iterParentAl.hasNext()) {
                                        String[] parentPath = (String[]) iterParentAl.next();
                                        // Each pass handles only the prefix of the current length.
                                        // The do-while then counts down to length 1.
                                        if (parentPath.length != maxParent) {
                                            continue;
                                        };
                                        //
                                        // Step 3b. find all the children of the parentPath in the exclusion list
                                        //
                                        ArrayList childExclusionAL = null;
                                        // Children are looked up in the changing copy, so
                                        // exclusions already removed earlier in Step 2 no longer
                                        // count as excluded children.
                                        for (int kk = 0; kk < changingExclusionALSREP.size(); kk++) {
                                            String[] testPath = (String[]) changingExclusionALSREP.get(kk);
                                            if (parentPath.length == testPath.length - 1) {
                                                boolean match = true;
                                                for (int mm = 0; mm < parentPath.length; mm++) {
                                                    if (!parentPath[mm].equals(testPath[mm])) {
                                                        match = false;
                                                        break;
                                                    }
                                                }
                                                if (match) {
                                                    // the testPath is a child of the parentPath, so keep its final element
                                                    if (childExclusionAL == null) {
                                                        childExclusionAL = new ArrayList();
                                                    }
                                                    // Only the last entry of the child path, its feature
                                                    // id, is kept. It is compared with the relation
                                                    // feature ids below.
                                                    childExclusionAL.add(testPath[parentPath.length]);
                                                }
                                            }
                                        }
                                        // If no child of this parent is excluded, the parent is
                                        // left as it is here.
                                        if (childExclusionAL == null) {
                                            continue;       // no need to go any further because there are no children in the exclusion list
                                        }
                                        //
                                        // Step 3c. Check whether any BOM child of the parentPath is not in the exclusion list
                                        //
                                        OperationElement parentElem = PESimplifiedRepHelper.getTargetChildElem(oe, parentPath);
                                        boolean foundOneWithoutExclusion = false;
                                        boolean foundChild = false;
                                        if (parentElem != null) {
                                            // Get all the children of the parent so that we can check that all the children are to be excluded
                                            CADRelation[] rels = parentElem.getRelations();
                                            for (int kk = 0; kk < rels.length; kk++) {
                                                CADOccIdentifier featureID = rels[kk].getCADOccIdentifier();
                                                // Only relations that are BOM components and have a
                                                // feature id count as children. Other relations
                                                // cannot keep a parent from being excluded.
                                                if (featureID != null && pdm.isBOMComponent(parentElem, rels[kk], true)) {
                                                    foundChild = true;
                                                    // check to see if the featureID is in the childExclusionAL
                                                    String featureIDStr = featureID.toString();
                                                    boolean foundIt = false;
                                                    for (int ll = 0; ll < childExclusionAL.size(); ll++) {
                                                        String excludedChildFeatureId = (String) childExclusionAL.get(ll);
                                                        if (featureIDStr.equals(excludedChildFeatureId)) {
                                                            foundIt = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!foundIt) {
                                                        foundOneWithoutExclusion = true;    // we have found one
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The parent exclusion is removed only when the parent has
                                        // at least one BOM child and one of them is not excluded.
                                        // A parent with no BOM children keeps its exclusion.
                                        if (foundChild && foundOneWithoutExclusion) {
                                            // a child of the parent is not excluded, so remove the parent path
                                            StringUtil.removePath(changingExclusionALSREP, parentPath);
                                        }
                                    } // end while loop iterParentAl.hasNext()
                                } while (--maxParent != 0);
                            }
                        }
    
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        // One list is added per SREP in iteration order, so the positions still
                        // match repNames.
                        changedSimpRepExclusions.add(changingExclusionALSREP);
    
                    } else {
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        // A null list is stored again as null, so positions line up with repNames.
                        changedSimpRepExclusions.add(exclusionALForSREP);
                    }
                    ii = ii + 1;
                }
                // end of the loop through all the exclusions for the SREPs
                ((PEOperationElement) oe).setSimpRepExclusions(changedSimpRepExclusions);
            }
        }
        // do a display of the changed exclusions
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Remove exclusions if any of the corresponding subcomponents are to be included");

        // Step 4. Reduce the exclusions so we do not have multiple exclusions
        // Step 4a. for all the repNames, remove all exclusions already contained under another exclusion
        if (repNames != null) {
            Collection simpRepExclusions = ((PEOperationElement) oe).getSimpRepExclusions();
            Collection changedSimpRepExclusions = null;
            if (simpRepExclusions != null) {
                Iterator iterSimpRepExclusions = simpRepExclusions.iterator();
                int ii = 0;
                while (iterSimpRepExclusions.hasNext()) {
                    // The position rule is the same as in Step 2: exclusion lists are matched to
                    // repNames by index.
                    String simpRepName = repNames[ii];
                    ArrayList exclusionALForSREP = (ArrayList) iterSimpRepExclusions.next();
                    if (exclusionALForSREP != null) {
                        int numExclusionsForSREP = exclusionALForSREP.size();
                        ArrayList changingExclusionALSREP = new ArrayList(numExclusionsForSREP); // a copy of the exclusions for this SREP going to be the changing list
                        changingExclusionALSREP.addAll(exclusionALForSREP);
                        // Exclusions already covered by another exclusion are dropped from the
                        // copy. The original is passed in for lookups.
                        PESimplifiedRepHelper.removeRedundantExclusions(exclusionALForSREP,changingExclusionALSREP);
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(changingExclusionALSREP);
                    } else {
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(exclusionALForSREP);
                    }
                    ii = ii + 1;
                }
                ((PEOperationElement) oe).setSimpRepExclusions(changedSimpRepExclusions);
            }
        }
        // do a display of the reduced exclusions
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Remove all but top level exclusions");

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementExclusions");
        return ((PEOperationElement) oe).getSimpRepExclusions();
    }

    /**
    * Is the CADArrangement active?
    *
    * @param oe element to get status for
    * @return true if it is active
    */
    @Override
    public boolean isCADArrangementActive(OperationElement oe) {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isCADArrangementActive");
        boolean returnVal = ((PEOperationElement) oe).isSimpRepActive();
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isCADArrangementActive");
        return returnVal;
    }

    /**
     * Find the files in the collection that are also in the directory.
     * If ignoreVersions is false, then a file with the same name matches
     * unless the element's version is greater than the file's version. If ignoreVersions
     * is true then any CAD file with the same name (ignoring version)
     * is considered a concurrent file.
     * Add the files that were found to filesInDirectory.
     * Add the identifiers of the matching elements to inDirectory.
     * Check the OperationMonitor for a user cancel.
     *
     * @param c collection to search.
     * @param elements the elements from the collection being checked out - null if all
     * @param inDirectory collection being checked out that are already on your disk (only one of the versions, if not ignoring versions)
     * @param filesInDirectory file instances that would be overwritten.
     * @param ignoreVersions true to return any file with a matching name.
     * @return true if any concurrent files were found in the directory.
     * @throws CADPDMException if anything goes wrong.
     * @throws UserCancelException if the user cancels.
     */
    @Override
    public boolean findInDirectory(OperationCollection c, Collection elements,  Collection inDirectory, Collection filesInDirectory, boolean ignoreVersions)
            throws CADPDMException, UserCancelException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findInDirectory");
        boolean result = false;

        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");

        Iterator opIter = null;
        // A null elements collection means every operand in the collection is checked.
        if (elements == null) {
            opIter = IteratorHelper.newOperandIterator(c.getIterator());
         } else {
            opIter = elements.iterator();
        }
        // all of the files are stored by directory so as not to recheck directories
        Map directories = new HashMap();

        while (opIter.hasNext()) {
            om.handleCancel();
            OperationElement elem = (OperationElement) opIter.next();
            // Only master elements with a file on disk are compared with directory contents.
            if (elem.isMaster()) {
                CADFile cadFile = elem.getCADFile();
                if (cadFile != null && cadFile.hasFile()) {
                    File d = cadFile.getParentFile();
                    Map names = (Map) directories.get(d);
                    if (names == null) {
                        // Names are keyed by the unversioned name returned in pathAndVersion()[0].
                        // A second element with the same name in the same directory replaces the
                        // first, so it is reported only once.
                        names = new HashMap(c.getSize());
                        directories.put(d, names);
                    }
                    FileMapData fmd = new FileMapData();
                    fmd.id = elem.getCADIdentifier();
                    fmd.pv= PEModelHelper.pathAndVersion(cadFile.getName());
                    names.put(fmd.pv[0],fmd);
                }
            }
        }

        for (Iterator iter = directories.keySet().iterator(); iter.hasNext(); ) {
            File d = (File) iter.next();
            // Each directory is listed once, no matter how many elements share it. listFiles may
            // return null for an unreadable directory, and that case is skipped.
            File[] contents = d.listFiles();
            if (!ObjectUtil.isEmpty(contents)) {
                Map names = (Map) directories.get(d);
                int n = contents.length;
                om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");
                for (int i=0;i<n;i++) {
                    om.handleCancel();
                    File file = contents[i];
                    String name = file.getName();
                    Object[] pv = PEModelHelper.pathAndVersion(name);
                    FileMapData fmd = (FileMapData) names.get(pv[0]);
                    if (fmd != null) {
                        // With ignoreVersions, every file whose name matches is reported, whatever
                        // its version. This means several versions of the same name may all be
                        // added.
                        if (ignoreVersions) {
                            result = true;
                            filesInDirectory.add(file);    // it is concurrent for sure since it matches the name
                           	if (inDirectory != null) {
                        	    inDirectory.add(fmd.id);
                            }
                        } else {
                            Integer versionInElement = (Integer) fmd.pv[1];
                            Integer versionInDirectory = (Integer) pv[1];
                            // A directory file is reported unless the element's version is greater
                            // than the file's version.
                            if ( !PEModelHelper.isVersionGreater(versionInElement, versionInDirectory)) {
                                result = true;
                                filesInDirectory.add(file);    // it matches the name and the element's version is not greater
                               	if (inDirectory != null) {
                            	    inDirectory.add(fmd.id);
                                }
                            }
                        }
                    }
                }
            }

        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findInDirectory");
        return result;
    }

    /**
     * Find the file names in the collection that are also in the directory.
     * Add the files that were found to inDir.
     * Check the OperationMonitor for a user cancel.
     *
     * @param c collection to search.
     * @param names the names of the file being checked out
     * @param inDir collection being checked out that are already on disk (only one of the versions) 
     * @return true if any concurrent files were found in the directory.
     * @throws CADPDMException if anything goes wrong.
     * @throws UserCancelException if the user cancels.
     */
    @Override
    public boolean findNamesInDirectory(OperationCollection c, Collection names,  Collection inDir)
            throws CADPDMException, UserCancelException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findNamesInDirectory");
        boolean result = false;
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        Collection fileMapDataCol = new HashSet();
        File workDir = ((CheckOutCollection)c).getTargetDirectory();

        om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");
        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            om.handleCancel();
            String name = (String) iter.next();
            // Requested names are lowercased and then compared with pathAndVersion()[0] of each
            // directory file. Matching therefore depends on how pathAndVersion returns the case of
            // the name.
            name = name.toLowerCase();
            fileMapDataCol.add(name);
        }
        File[] contents = workDir.listFiles();
        if (!ObjectUtil.isEmpty(contents)) {
	        int n = contents.length;
	        for (int i=0;i<n;i++) {
	            om.handleCancel();
	            File file = contents[i];
	            String name = file.getName();
	            Object[] pv = PEModelHelper.pathAndVersion(name);
	            if (fileMapDataCol.contains(pv[0])) {
	        		// The full file name on disk, including any version suffix, is added, not the
	        		// requested name.
	        		inDir.add(name);
	        		result = true;
	            }
	        }
        }
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findNamesInDirectory");
        return result;
    }
    
}
