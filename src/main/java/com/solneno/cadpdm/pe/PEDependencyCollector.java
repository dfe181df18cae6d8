/*
 * Walks Creo models breadth-first from a set of parent OperationElements, adding CADRelation
 * objects to each parent and OperationElements for newly referenced models to a weakly held
 * OperationCollection. execute first sets each drawing's solids to their master rep or a drawing
 * simplified rep, then drains one level of parents at a time; the list registered through
 * setNewElementCollection becomes the next level, up to an optional limit. addDependencies adds
 * generic relations, then routes by model type to addComponentFeatures, which reads assembly
 * component features, or to addDependenciesWithExclusion, which reads the model's dependency list.
 * Instances not in session are resolved through their generic's family table values.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExceptions.XInAMethod;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFamily.FaminstanceVerifyStatus;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcModel.Dependencies;
import com.ptc.pfc.pfcModel.Dependency;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcObject.Parent;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcSimpRep.SimpReps;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.filters.DependencyFilterAction;
import com.solneno.util.FlatFileLogHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Queries Pro/ENGINEER models for dependency relationships and adds them to the operation collection.
 * @see PEConfig
 * @see PEModelHelper
 */
public class PEDependencyCollector
    implements InterruptibleOperation, InterruptibleOperationHelper.HierarchicalTraversalOperation {
    /**
     * Model types passed as excludeTypes by addLayDependencies and addCEMDependencies, so that
     * assembly and part dependencies of those models are skipped rather than turned into
     * relations. The static block below fills it with exactly these two types, and nothing in this
     * class changes it afterwards.
     */
    private static final Collection SOLID_TYPES = new ArrayList(2);

    static {
        SOLID_TYPES.add(ModelType.MDL_ASSEMBLY);
        SOLID_TYPES.add(ModelType.MDL_PART);
    }

    /**
     * Weak reference to the OperationCollection being filled. getOperationCollection returns null
     * once the collection has been reclaimed; execute then returns false before doing any work,
     * and addOperationElement adds no element.
     */
    private WeakReference _c = null;
    /**
     * Iterator over the parents of the level being processed. execute replaces it with an iterator
     * over _newParents after each level, so after a limited run it points at the next, still
     * unprocessed level, which is what hasMore reports.
     */
    private java.util.Iterator _parentIterator = null;
    /**
     * Shared by every PEUDFDependencies created during this collector's life, so UDF lookups made
     * for one parent stay available for later parents and later levels.
     */
    private Map _udfNameToUdfFiles = null;
    /**
     * Stays null when the constructor receives no parents, in which case the level loop never
     * runs. Otherwise it is the list registered with the collection for the current level; its
     * contents become the next level's parents.
     */
    private Collection _newParents = null;
    /**
     * Caller-owned collection that receives identifiers whose CAD type has no PDM mapping, plus
     * GPH children that cannot be handled as UDFs. It may be null, so every add is guarded;
     * addComponentFeatures and addOperationElement add without the contains test the
     * dependency-list path uses.
     */
    private Collection _unmapped = null;
    /**
     * Optional progress message; executeWithMonitor starts the operation monitor with it only when
     * it is not empty.
     */
    private String _msg = null;
    /**
     * Maximum number of levels execute walks; -1 means no limit. With a limit of 2, levels 0 and 1
     * run, and after level 1 (the last allowed) the masters of any non-master elements gathered
     * for level 2 are added.
     */
    private int _limit = -1;
    /**
     * Set once a level has finished while a drawing in the collection is being registered as new.
     * From then on addDependencies returns after addGenerics, so deeper levels only gain generic
     * relations.
     */
    private boolean _hasFirstLevelMdlDependencies = false;

    /**
     * Resource key handed to the operation monitor at the start of each execute call.
     */
    private static final String MSG_DEPENDENCIES =
        "com.solneno.cadpdm.pe.PEDependencyCollector.msgDependencies";

    /**
     * Takes an iterator over the given parents at construction, so parents added to that
     * collection later are not seen. The UDF map starts empty for each collector.
     */
    public PEDependencyCollector(Collection parents, OperationCollection c,
                                 Collection unmapped, String msg) {
        _parentIterator = parents.iterator();
        _c = new WeakReference(c);
        _unmapped = unmapped;
        // A next-level list is only created when there is at least one parent; with none, execute
        // skips the level loop entirely.
        if (_parentIterator.hasNext()) {
            _newParents = new ArrayList();
        }
        _msg = msg;
        _udfNameToUdfFiles = new HashMap();
    }

    /**
     * True while the current level still has parents. After execute stops at the level limit this
     * reflects the unprocessed next level, letting the caller know deeper dependencies remain.
     */
    public boolean hasMore() {
        return _parentIterator.hasNext();
    }

    /**
     * This method utilize the Creo Parametric dependency list to discover dependencies and mapped them to {@link OperationElement} instances.
     * @return <code>true</code> if relationships are added
     */
    public boolean execute() throws CADPDMException, UserCancelException,
                                    UserPauseException {
        // A reclaimed collection ends the call with false before the performance report is started
        // or the monitor updated.
        OperationCollection c = getOperationCollection();
        if (c == null) {
            return false;
        }
        // The matching performanceReportEnd sits after the finally block, so it only runs when
        // execute completes without throwing.
        PEDependencyRelationshipTypeHelper.performanceReportStart(c,
            "TxdpeDllCalls");
        boolean result = false;
        OperationMonitor om =
                ServiceManagerHolder.get().getOperationMonitor();
        ServiceManager sm = ServiceManagerHolder.get();
        try {
            om.update(MSG_DEPENDENCIES);
            // From here on the collection is given _newParents as its new-element list; the
            // finally block unregisters it whatever happens.
            c.setNewElementCollection(this, _newParents);

            // State shared across all levels of this call. drawingRoot records that a level-0
            // element was a drawing; hasPartSREPS is only reassigned for assemblies at level 0, or
            // level 1 under a drawing root, and otherwise keeps its last value;
            // componentInMasterRep is set at level 0 and then used for every later element;
            // registerDrawingModel marks a drawing being registered as new.
            boolean drawingRoot = false;
            boolean hasPartSREPS = false;
            boolean componentInMasterRep = true;
            boolean registerDrawingModel = false;

            Collection<CADIdentifier> drawingMdls =
                new ArrayList<CADIdentifier>();
            // First pass over the collection: each drawing element whose model is in session is
            // queued for rep preparation, and if the operation registers new objects the
            // first-level-only mode is armed through registerDrawingModel.
            java.util.Iterator findDrawings = c.getIterator();
            while (findDrawings.hasNext()) {
                OperationElement elem = (OperationElement)findDrawings.next();
                if (PEModelHelper.isDrawing(elem)) {
                    Model drawingMdl =
                            PEModelHelper.getModel(elem.getCADIdentifier());
                    if (drawingMdl != null) {
                        drawingMdls.add(elem.getCADIdentifier());
                        if (sm.getOperationType().isRegisterNew()) {
                            registerDrawingModel = true;
                        }
                    }
                }
            }

            // Second pass adds drawings among the native models in session that the collection did
            // not already contain; the contains test relies on CADIdentifier equality, so each
            // drawing is queued once.
            Collection<CADIdentifier> nativeCadIds =
                PEToolkitListModelsCmd.listNativeModels();
            java.util.Iterator<CADIdentifier> nativeCadIdsIter =
                nativeCadIds.iterator();
            CADIdentifier testCadId = null;
            while (nativeCadIdsIter.hasNext()) {
                testCadId = nativeCadIdsIter.next();
                if (testCadId != null && PEModelHelper.isDrawing(testCadId) &&
                    !drawingMdls.contains(testCadId)) {
                    drawingMdls.add(testCadId);
                }
            }

            //Put the solids of each drawing into their master rep, then activate the first drawing rep of type 0
            java.util.Iterator<CADIdentifier> drawingIter =
                drawingMdls.iterator();
            // For each queued drawing, every solid it depends on is switched to its master rep if
            // a simplified rep is active, and then the first simplified rep the drawing lists for
            // that solid with a type value of 0 is activated. A jxthrowable is only logged, but it
            // abandons the rest of that drawing's dependencies; the next drawing is still
            // processed.
            while (drawingIter.hasNext()) {
                Model drawingMdl =
                    PEModelHelper.getModel(drawingIter.next());
                if (drawingMdl != null) {
                    try {
                        Dependencies dependencies =
                            drawingMdl.ListDependencies();
                        if (dependencies != null) {
                            int numOfDependencies =
                                dependencies.getarraysize();
                            for (int ii = 0; ii < numOfDependencies; ii++) {
                                Dependency dependency =
                                    dependencies.get(ii);
                                ModelDescriptor descriptor =
                                    dependency.GetDepModel();
                                Model dependencyMdl =
                                    PEModelHelper.getModel(descriptor);
                                // Non-solid dependencies such as formats have no simplified reps,
                                // so they are left alone.
                                if (dependencyMdl != null &&
                                    (dependencyMdl instanceof Solid)) {
                                    //activate the master rep if a simplified rep is active
                                    if (!PEModelHelper.isMasterRep(dependencyMdl)) {
                                        SimpRep masterRep = ((Solid)dependencyMdl).GetMasterRep();
                                        if (masterRep != null) {
                                            ((Solid)dependencyMdl).ActivateSimpRep(masterRep);
                                        }
                                    }
                                    SimpReps reps =
                                        ((Drawing)drawingMdl).ListSimplifiedReps(dependencyMdl);
                                    if (reps != null) {
                                        int n = reps.getarraysize();
                                        for (int jj = 0; jj < n; jj++) {
                                            SimpRep rep = reps.get(jj);
                                            SimpRepType srt =
                                                rep.GetSimpRepType();
                                            int value = srt.getValue();
                                            // The break makes only the first matching rep active;
                                            // later reps of type 0 in the list are ignored.
                                            if (value == 0) {
                                                ((Solid)dependencyMdl).ActivateSimpRep(rep);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (jxthrowable e) {
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                      "Error trying to set the master rep for drawing",
                                      e);
                    }
                }
            }

            // One pass per level. The loop ends when a level yields no new parents or, with a
            // limit, when relLevel reaches it; for example with _limit 3 it runs at most levels 0,
            // 1 and 2.
            for (int relLevel = 0;
                 _parentIterator.hasNext() && (_limit < 0 || relLevel < _limit);
                 relLevel++) {

                // Drains the current level. handleInterrupt runs before each element so a user
                // cancel or pause surfaces as UserCancelException or UserPauseException between
                // elements.
                while (_parentIterator.hasNext()) {
                    om.handleInterrupt();
                    OperationElement elem =
                        (OperationElement)_parentIterator.next();
                    // Elements already expanded, whether at an earlier level or through another
                    // parent, are skipped; setAllRelations(true) below marks each one, which also
                    // stops cycles between models from looping.
                    if (elem.hasAllRelations()) {
                        continue;
                    }
                    PEConfig cfg =
                            (PEConfig)ServiceManagerHolder.get().getConfig();
                    // Part simplified-rep handling only applies when the config option is on and
                    // the operation is a check-in.
                    if (cfg.getPEModelSubPartSREPCheck() &&
                        sm.getOperationType().isCheckIn()) {
                        Model mdl = null;
                        mdl = PEModelHelper.getModel(elem);
                        if (relLevel == 0 && PEModelHelper.isDrawing(elem)) {
                            drawingRoot = true;
                        }
                        if (mdl != null) {
                            // The structure scan for part simplified reps is limited to the top
                            // assembly, or the assemblies directly under a root drawing, because
                            // those are the models the user opened.
                            if (relLevel == 0 || (relLevel == 1 && drawingRoot)) {
                                if (PEModelHelper.isAssembly(elem)) {
                                    hasPartSREPS =
                                            PEModelHelper.hasPartSREPInStructure(mdl);
                                }
                            }
                        }
                        // When part simplified reps exist, each assembly is regenerated. Under a
                        // drawing root at level 0 or 1 the assembly's window is activated first
                        // and the previously active model's window restored afterwards; failure to
                        // switch windows aborts execute with a CADPDMException, while a failed
                        // regeneration is only logged.
                        if (hasPartSREPS) {
                            Model currentActiveModel = null;
                            if (drawingRoot && PEModelHelper.isAssembly(elem) &&
                                (relLevel == 0 || relLevel == 1)) {
                                Session s =
                                    PEServiceManagerHolder.get().getSession();
                                Window w =
                                        PEModelHelper.getModelWindow(elem);
                                if (w != null) {
                                    try {
                                        currentActiveModel =
                                                s.GetActiveModel();
                                        w.Activate();
                                    } catch (Exception e) {
                                        throw new CADPDMException("Could not activate top level model from drawing: ",
                                                                  e);
                                    }
                                }
                            }
                            if (mdl != null &&
                                PEModelHelper.isAssembly(elem)) {
                                try {
                                    String modelName =
                                            mdl.GetInstanceName();
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Regenerating: ",
                                                  modelName);
                                    ((Solid)mdl).Regenerate(null);
                                } catch (Exception e) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Regeneration error for: ",
                                                  elem);
                                }
                            }
                            // Puts the user back on the model that was active before the assembly
                            // window was brought forward.
                            if (currentActiveModel != null) {
                                Window w =
                                        PEModelHelper.getModelWindow(currentActiveModel);
                                if (w != null) {
                                    try {
                                        w.Activate();
                                    } catch (Exception e) {
                                        throw new CADPDMException("Could not activate starting mode: ",
                                                                  e);
                                    }
                                }
                            }
                        }
                    }

                    // Config switch for the family table performance path, where an instance that
                    // is not in session is described through its generic and table values instead
                    // of its own model.
                    boolean mdlChkPerf =
                        ServiceManagerHolder.get().getConfig().getCheckInFamilyTablePerformanceMdlCheck();
                    Model mdl = null;
                    mdl = PEModelHelper.getModel(elem);
                    // Only the root level decides componentInMasterRep; the value stays in force
                    // for all deeper elements of this call and is passed to addDependencies, where
                    // it affects how suppression is read.
                    if (relLevel == 0) {
                        if (mdl != null) {
                            componentInMasterRep =
                                    PEModelHelper.isMasterRep(mdl);
                            if (componentInMasterRep) {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "In master rep");
                                ((PEOperationElement)elem).setIsSimpRepActive(false);
                            } else {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "In simplified rep");
                                ((PEOperationElement)elem).setIsSimpRepActive(true);
                            }
                        } else if (mdl == null &&
                            ((PEOperationElement)elem).isFamilyTableInstance() &&
                            mdlChkPerf) {
                            componentInMasterRep =
                                    true;
                            CADIdentifier id = elem.getCADIdentifier();
                            String genMdlName = null;
                            String topGenMdlName = id.getCADName();
                            //walk up the instance-to-generic map to the top generic
                            if (PEMasterParentsCollector._instGenMap.containsKey(id.getCADName())) {
                                genMdlName = id.getCADName();
                                do {
                                    topGenMdlName = genMdlName;
                                    genMdlName =
                                            (String)PEMasterParentsCollector._instGenMap.get(genMdlName);
                                } while (genMdlName != null);
                                CADIdentifier genId =
                                    new PEIdentifier(topGenMdlName,
                                                     id.getCADType().toString());
                                Model genMdl =
                                        PEModelHelper.getModel(genId);
                                if (genMdl != null) {
                                    componentInMasterRep =
                                            PEModelHelper.isMasterRep(genMdl);
                                }
                            }
                        }
                    }
                    // On check-in of an assembly that is a family table instance, the generic's
                    // table row for this instance is found; if the row is not verified, the
                    // instance is retrieved and regenerated so its real structure is in session
                    // before dependencies are read. Any failure here is logged and processing
                    // continues with addDependencies.
                    if (sm.getOperationType() == OperationType.CHECKIN &&
                        PEModelHelper.isAssembly(elem) &&
                        ((PEOperationElement)elem).isFamilyTableInstance()) {
                        //we will check if instance in familytable is unverified to set regeneration for unverified instance
                        try {
                            //1. Get the generic
                            CADIdentifier masterId =
                                elem.getMasterDependency();
                            OperationElement masterElem =
                                c.get(masterId);
                            if (masterElem != null) {
                                Model genMdl = null;
                                genMdl =
                                        PEModelHelper.getModel(masterElem);
                                FamilyTableRow row;
                                if (genMdl != null) {
                                    //2. Get the generic row list
                                    //3. Look for the row whose instance is this element
                                    FamilyTableRows rowList =
                                        ((FamilyMember)genMdl).ListRows();
                                    // Rows are matched by building an identifier from the row's
                                    // instance name and this element's CAD type, then looking that
                                    // up in the collection and comparing with the element.
                                    for (int jj = 0;
                                         jj < rowList.getarraysize();
                                         jj++) {
                                        row = rowList.get(jj);
                                        CADType ctype =
                                            elem.getCADIdentifier().getCADType();
                                        String instanceName =
                                            row.GetInstanceName();
                                        CADIdentifier id =
                                            new PEIdentifier(instanceName,
                                                             ctype.getString());
                                        OperationElement instanceElem =
                                            c.get(id);
                                        if (instanceElem != null &&
                                            elem.equals(instanceElem)) {
                                            //4. Is the Instance in this row verified
                                            FaminstanceVerifyStatus status =
                                                row.GetIsVerified();
                                            if (status ==
                                                FaminstanceVerifyStatus.FAMINST_NOT_VERIFIED) {
                                                //5. If not verified, retrieve and regenerate it
                                                mdl =
                                                        PEModelHelper.retrieveModel(elem,
                                                                                    false);
                                                ((Solid)mdl).Regenerate(null);
                                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                                              "Model",
                                                              instanceElem,
                                                              " is brought into session because instance is not verified");
                                            }
                                            // The first matching row ends the search whether or
                                            // not it needed regeneration.
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                          "Model",
                                          elem,
                                          " cannot be processed for verification:",
                                          e);
                        }
                    }
                    // result becomes true if any element at any level gained a relation or a new
                    // child.
                    if (addDependencies(elem, componentInMasterRep)) {
                        result = true;
                    }
                    // Marked even when nothing was added, so the element is never expanded twice.
                    elem.setAllRelations(true);
                }
                // Arming happens after the whole first level, so that level still collects every
                // dependency of the drawing and only later levels are limited to generics.
                if (registerDrawingModel) {
                    _hasFirstLevelMdlDependencies = true;
                }
                //on the last level allowed by the limit, add the masters of non-master elements
                if (_limit != -1 && _limit - relLevel == 1) {
                    addMasterDependenciesIfAny();
                }
                // The iterator is taken over the finished list before a fresh list is registered,
                // so elements added while the next level runs go into the new list and never into
                // the one being iterated. When the finished list is empty the old registration
                // stays and the loop ends.
                _parentIterator = _newParents.iterator();
                if (_parentIterator.hasNext()) {
                    _newParents = new ArrayList();
                    c.setNewElementCollection(this, _newParents);
                }
            }
            // After all levels, manufacturing elements are removed, and foreign models are renamed
            // for check-in or ETS operations.
            PEModelHelper.removeMfgFromOperationCollection(c);
            if (sm.getOperationType().isCheckIn() ||
                sm.getOperationType().ETS()) {
                PEToolkitListModelsCmd.renameForeignModelsInOperationCollection(c);
            }
        } finally {
            // Unregisters the new-element list even when a level throws, so the collection stops
            // feeding this collector.
            c.setNewElementCollection(this, null);
        }
        PEDependencyRelationshipTypeHelper.performanceReportEnd(c,
            "TxdpeDllCalls");
        return result;
    }

    /**
     * Copies the non-master elements of _newParents into a separate list before calling
     * addGenerics, which can add elements to the collection, so the iteration is not affected by
     * those additions. addGenerics with true also walks up to each top generic.
     */
    private void addMasterDependenciesIfAny() throws CADPDMException {
        OperationElement elem;
        Collection nonMasterelems = new ArrayList();
        java.util.Iterator iter;
        if (!ObjectUtil.isEmpty(_newParents)) {
            //Go through the _newParents Collection, get all elements that are
            //non-master
            iter = _newParents.iterator();
            while (iter.hasNext()) {
                elem = (OperationElement)iter.next();
                if (!elem.isMaster()) {
                    nonMasterelems.add(elem);
                }
            }
            if (!ObjectUtil.isEmpty(nonMasterelems)) {
                //for the collection of nonMaster elements, loop through them and find their masters.
                //addGenerics will add the master if it's not already added
                iter = nonMasterelems.iterator();
                while (iter.hasNext()) {
                    elem = (OperationElement)iter.next();
                    addGenerics(elem, true);
                }
            }
        }
    }

    /**
     * Starts the monitor with _msg and -1 as its second argument only when a message was given,
     * then runs execute.
     */
    public boolean executeWithMonitor() throws CADPDMException,
                                               UserCancelException,
                                               UserPauseException {
        if (!ObjectUtil.isEmpty(_msg)) {
            ServiceManagerHolder.get().getOperationMonitor().start(_msg,
                -1);
        }
        return execute();
    }

    public int getLimit() {
        return _limit;
    }

    /**
     * Read by execute at every level, so it must be set before execute to bound the whole run.
     */
    public void setLimit(int limit) {
        _limit = limit;
        LogHolder.log(Log.DEVELOPER_DEBUG,
                      "PEDependencyCollector limit set to ",
                      LogHolder.wrap(limit));
    }

    private OperationCollection getOperationCollection() {
        return (OperationCollection)_c.get();
    }

    /**
     * Returns whether the element gained any generic or dependency relation. On check-in,
     * non-native models are left untouched. Work only starts when the model is in session, or when
     * it is a family table instance handled through the performance path; generics are always
     * added first.
     */
    private boolean addDependencies(OperationElement elem,
                                    boolean isComponentInMasterRep) throws CADPDMException {
        boolean result = false;
        Model mdl = PEModelHelper.getModel(elem);
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        PEOperationElement peElem = (PEOperationElement)elem;

        ServiceManager sm = ServiceManagerHolder.get();
        if (sm.getOperationType().isCheckIn() &&
            !PEModelHelper.isNativeModel(mdl)) {
            return result;
        }

        if (mdl != null ||
            (mdl == null && peElem.isFamilyTableInstance() && mdlChkPerf)) {
            // Passing false adds only the immediate generic; the top-generic walk is left to
            // addMasterDependenciesIfAny.
            boolean hasGeneric = addGenerics(elem, false);
            if (_hasFirstLevelMdlDependencies) {
                //once set after the first level of a drawing registration, only generics are collected
                return hasGeneric;
            }
            ModelType type =
                    PEModelHelper.getModelType(elem.getCADIdentifier().getCADType());
            // A CAD type without a ModelType falls back to MDL_2D_SECTION so the switch always has
            // a value to read.
            if (type == null) {
                type = ModelType.MDL_2D_SECTION;
            }
            boolean hasOthers = false;
            // Type values 0, 4, 11 and 6 select the assembly, layout, CEM and manufacturing
            // helpers; every other value uses addMdlDependencies, which excludes nothing.
            switch (type.getValue()) {
            case 0:
                hasOthers = addAsmDependencies(elem, isComponentInMasterRep);
                break;
            case 4:
                hasOthers = addLayDependencies(elem);
                break;
            case 11:
                hasOthers =
                        addCEMDependencies(elem);
                break;
            case 6:
                hasOthers = addMfgDependencies(elem);
                break;
            default:
                hasOthers = addMdlDependencies(elem);
                break;
            }
            // True when either the generic step or the type-specific step added something.
            result = (hasGeneric || hasOthers);
        }

        return result;
    }

    /**
     * Dependencies of this model on parts and assemblies are skipped; everything else it depends
     * on is collected.
     */
    private boolean addLayDependencies(OperationElement elem) throws CADPDMException {
        return addDependenciesWithExclusion(elem, SOLID_TYPES,
                                            Collections.EMPTY_LIST);
    }

    /**
     * Uses the same solid-type exclusion as addLayDependencies.
     */
    private boolean addCEMDependencies(OperationElement elem) throws CADPDMException {
        return addDependenciesWithExclusion(elem, SOLID_TYPES,
                                            Collections.EMPTY_LIST);
    }


    /**
     * Collects every dependency without excluding any type or identifier.
     */
    private boolean addMdlDependencies(OperationElement elem) throws CADPDMException {
        return addDependenciesWithExclusion(elem, Collections.EMPTY_LIST,
                                            Collections.EMPTY_LIST);
    }

    /**
     * Identical to addMdlDependencies: no type or identifier is excluded.
     */
    private boolean addMfgDependencies(OperationElement elem) throws CADPDMException {
        return addDependenciesWithExclusion(elem, Collections.EMPTY_LIST,
                                            Collections.EMPTY_LIST);
    }

    /**
     * Component features are read first, and every child they produced becomes an exclusion for
     * the dependency-list pass, so a component is not related twice. Children skipped by
     * addComponentFeatures because of their suppression type are excluded too, so they never come
     * back as plain references.
     */
    private boolean addAsmDependencies(OperationElement elem,
                                       boolean isComponentInMasterRep) throws CADPDMException {
        Collection suppressionExclusions = new HashSet();
        boolean result =
            addComponentFeatures(elem, isComponentInMasterRep,
                                 suppressionExclusions);
        // getRelations also returns relations made earlier for this element, such as the master
        // relation from addGenerics, so the generic is excluded from the second pass as well.
        CADRelation[] rels = elem.getRelations();
        Collection found = new HashSet(rels.length);
        for (int i = 0;i < rels.length;i++) {
            found.add(rels[i].getChild());
        }

        // Add suppressed in found list so we do not take action on it.
        if (suppressionExclusions.size() > 0) {
            found.addAll(suppressionExclusions);
        }

        if (addDependenciesWithExclusion(elem, Collections.EMPTY_LIST, found)) {
            result = true;
        }
        return result;
    }

    /**
     * Turns the model's dependency list into relations, skipping descriptor types in excludeTypes
     * and children in excludeIDs. GPH children become UDF dependencies when UDFs are enabled;
     * children with unmapped types go to _unmapped; mapped children get a relation with a relation
     * code and old name, and a new element through addOperationElement. Returns true when any
     * relation or UDF dependency was added.
     */
    private boolean addDependenciesWithExclusion(OperationElement parentElem,
                                                 Collection excludeTypes,
                                                 Collection excludeIDs) throws CADPDMException {
        boolean result = false;
        Model parentMdl = PEModelHelper.getModel(parentElem);
        CADIdentifier parentId = parentElem.getCADIdentifier();
        parentId.getCADType().getString();
        // Holds the parent's id plus each GPH child handled as a UDF; a part or assembly child
        // already listed, such as the parent itself, is skipped.
        ArrayList depModels = new ArrayList();
        depModels.add(parentId);


        Config cfg = ServiceManagerHolder.get().getConfig();
        PEUDFDependencies udfDependencies = null;
        // udfDependencies is only created under this flag, and is only used below under the same
        // flag.
        if (cfg.getPEUDFEnable()) {
            udfDependencies =
                    new PEUDFDependencies(parentElem, _udfNameToUdfFiles);
        }

        // When true, no relation code is computed and each relation keeps the code newCADRelation
        // gave it.
        Boolean retainLegacyRel = cfg.getRetainLegacyRelations();

        HashMap dependenciesMap = new HashMap();
        boolean isInstanceNull = false;
        boolean mdlChkPerf =
            cfg.getCheckInFamilyTablePerformanceMdlCheck();
        PEOperationElement peParentElem =
            (PEOperationElement)parentElem;

        // For a family table instance not in session, the generic's relations are mapped by
        // occurrence id to child, and each table column of type value 4, 6 or 3 is tied to the
        // child whose occurrence id equals its parsed symbol. For example, a generic relation with
        // occurrence 42 to child X and a column parsing to 42 with value Y gives dependenciesMap X
        // to Y. The generic's model is then read in place of the missing instance.
        if (parentMdl == null &&
            peParentElem.isFamilyTableInstance() && mdlChkPerf) {
            isInstanceNull = true;
            CADIdentifier parentGenericId =
                parentElem.getMasterDependency();
            OperationElement genElem =
                parentElem.getOperationCollection().get(parentGenericId);
            HashMap cadOccIdMap = new HashMap();
            CADRelation[] cadRel = genElem.getRelations();
            for (int ink = 0;ink < cadRel.length;ink++) {
                CADOccIdentifier cadOccId =
                    cadRel[ink].getCADOccIdentifier();
                cadOccIdMap.put(cadOccId, cadRel[ink].getChild());
            }
            HashMap instanceAttributeMap =
                PEModelHelper.getGenericsTableValuesMapping(parentElem);
            HashMap instanceAttributeNameMap = new HashMap();
            java.util.Iterator iter1 =
                instanceAttributeMap.keySet().iterator();
            while (iter1.hasNext()) {
                FamilyTableColumn col =
                    (FamilyTableColumn)iter1.next();
                try {
                    instanceAttributeNameMap.put(col.GetSymbol(),
                                                 col);
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  e.getLocalizedMessage());
                }
            }


            java.util.Iterator keyIter =
                instanceAttributeMap.keySet().iterator();
            while (keyIter.hasNext()) {
                FamilyTableColumn col =
                    (FamilyTableColumn)keyIter.next();
                try {
                    if (col.GetType().getValue() == 4 ||
                        col.GetType().getValue() == 6 ||
                        col.GetType().getValue() == 3) {
                        ParamValue value =
                            (ParamValue)instanceAttributeMap.get(col);
                        String strippedColName =
                            StringUtil.stripAlpha(col.GetSymbol());
                        String valueString = "";
                        if (value == null) {
                            LogHolder.log(Log.WARNING,
                                          "(addDependenciesWithExclusion) Null value found for Instance Parameter: " +
                                          col.GetSymbol() + " for model: " +
                                          parentElem.getCADIdentifier().getCADName());
                        } else {
                            valueString =
                                    PEModelHelper.getInstanceParameterValue(value);
                        }
                        // The column symbol after StringUtil.stripAlpha must parse as an integer;
                        // a NumberFormatException is not caught by the jxthrowable handler and
                        // leaves the method.
                        CADOccIdentifier colId =
                            new PEOccIdentifier(Integer.parseInt(strippedColName));
                        CADIdentifier modelID =
                            (CADIdentifier)cadOccIdMap.get(colId);
                        if (modelID != null) {
                            dependenciesMap.put(modelID, valueString);
                        }
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  e.getLocalizedMessage());
                }
            }
            // From here the generic's dependency list stands in for the instance's, with
            // dependenciesMap supplying the instance-specific substitutions.
            parentMdl = PEModelHelper.getModel(genElem);
        }
        if (parentMdl != null) {
            try {
                PEDependencyiesFromCreoReport creoMergeReport =
                    null;
                ModelDescriptor parentModelDescriptor = null;
                try {
                    // A missing descriptor is only logged; parentModelDescriptor stays null and is
                    // still passed to the UDF lookup.
                    parentModelDescriptor = parentMdl.GetDescr();
                } catch (jxthrowable e1) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  e1.getLocalizedMessage());
                }
                LogHolder.log(Log.DEVELOPER_DEBUG, "Get dependencies of ",
                              parentElem);
                // clean up the dependencies of solids before listing them
                if (parentMdl instanceof Solid) {
                    parentMdl.CleanupDependencies();
                }
                Dependencies childList =
                    parentMdl.ListDependencies();
                if (childList != null) {
                    ServiceManager sm = ServiceManagerHolder.get();
                    TypeMap tm = sm.getTypeMap();
                    int nc = childList.getarraysize();
                    for (int i = 0;i < nc;i++) {
                        ModelDescriptor childModelDescriptor =
                            childList.get(i).GetDepModel();
                        CADIdentifier childId =
                            PEModelHelper.getCADIdentifier(childModelDescriptor);
                        // A table value other than true or false names the instance that replaces
                        // the generic's child, keeping the child's CAD type; true and false leave
                        // the child as it is and only set suppression later.
                        if (isInstanceNull &&
                            dependenciesMap.get(childId) != null) {
                            String val =
                                (String)dependenciesMap.get(childId);
                            if (val.equalsIgnoreCase("true") ||
                                val.equalsIgnoreCase("false")) {
                                //Do Nothing
                            } else {
                                childId =
                                        new PEIdentifier((String)dependenciesMap.get(childId),
                                                         childId.getCADType().toString());
                            }
                        }
                        ModelType childModelType =
                            PEModelHelper.getModelType(childId.getCADType());
                        // GPH children are UDF placeholders: when UDFs are enabled and their type
                        // is mapped, UDF dependencies are collected and the child is recorded in
                        // depModels with no CADRelation here. Otherwise the child is recorded as
                        // unmapped and continues through the checks below.
                        if (PEModelHelper.isGPH(childId)) {
                            if (cfg.getPEUDFEnable() &&
                                tm.hasPDMType(childId.getCADType())) {
                                udfDependencies.getUDFDependencies(childId,
                                    parentModelDescriptor,
                                    childModelDescriptor, retainLegacyRel);
                                depModels.add(childId);
                                result = true;
                                continue;
                            } else {
                                if (_unmapped != null &&
                                    !_unmapped.contains(childId)) {
                                    _unmapped.add(childId);
                                }
                            }
                        } else if ((PEModelHelper.isPart(childId) ||
                                    PEModelHelper.isAssembly(childId)) &&
                                   depModels.contains(childId)) {
                            continue;
                        }
                        // A failure to read the descriptor type is logged and the child is not
                        // skipped for type.
                        boolean skipChild = false;
                        try {
                            if (childModelType != null) {
                                ModelType type =
                                    childModelDescriptor.GetType();
                                if (excludeTypes.contains(type)) {
                                    skipChild = true;
                                }
                            }
                        } catch (XInAMethod e) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                          "Error getting child type ",
                                          e);
                        } catch (jxthrowable e) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                          "Error getting type: ",
                                          e);
                        }
                        // Children excluded by id, such as components already related by
                        // addComponentFeatures, produce no log or relation.
                        if (!skipChild && !excludeIDs.contains(childId)) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, parentElem,
                                          " depends on ", childId);
                            if (!tm.hasPDMType(childId.getCADType())) {
                                //type is not mapped to a PDM type
                                if (_unmapped != null &&
                                    !_unmapped.contains(childId)) {
                                    _unmapped.add(childId);
                                }
                            } else if (childId.getCADName().indexOf('~') !=
                                       -1) {
                                LogHolder.log(Log.DEVELOPER_DEBUG, childId,
                                         " has an invalid name, assuming it is not a real model");
                            } else if (childModelType != null) {
                                CADRelation rel =
                                    sm.newCADRelation(childId);
                                // The merge report is built lazily, at most once per call, and
                                // only for part or assembly parents when merge detection is
                                // enabled; otherwise it stays null and
                                // getRelationshipTypeForDependenciesWithExclusions never returns
                                // MERGE.
                                if (!retainLegacyRel) {
                                    if (creoMergeReport == null &&
                                        ((PEConfig)cfg).getCreatePro2MergeEnable()) {
                                        //MERGE - if parent is part or assembly, look for merge features
                                        if (PEModelHelper.isPart(parentElem) ||
                                            PEModelHelper.isAssembly(parentElem)) {
                                            creoMergeReport =
                                                    new PEDependencyiesFromCreoReport(parentElem.getCADIdentifier());
                                        }
                                    }
                                    rel.setRelationCode(getRelationshipTypeForDependenciesWithExclusions(parentElem,
                                        childId, childModelDescriptor,
                                        creoMergeReport));
                                }
                                // The child's old name comes from its descriptor so later renames
                                // can be matched to the original file.
                                String oldName =
                                    PEModelHelper.getOldName(childModelDescriptor);
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "Setting Old Name for ",
                                              childId, " to ", oldName);
                                rel.setOldName(oldName);
                                // For a not-in-session instance the table value decides
                                // suppression: false marks the relation suppressed, true marks it
                                // not suppressed; other values were already used as a substitute
                                // name.
                                if (isInstanceNull &&
                                    dependenciesMap.get(childId) != null) {
                                    String val =
                                        (String)dependenciesMap.get(childId);
                                    if (val.equalsIgnoreCase("false")) {
                                        rel.setSuppressed(true);
                                    } else if (val.equalsIgnoreCase("true")) {
                                        rel.setSuppressed(false);
                                    }
                                }
                                // The relation is attached to the parent first;
                                // addOperationElement then only adds a child element when the type
                                // is mapped, the id is new, the model is in session and the filter
                                // allows it.
                                parentElem.addRelation(rel);
                                addOperationElement(parentElem, rel, childId,
                                                    childModelDescriptor);
                                result = true;
                            }
                        }
                    }
                }
            } catch (XInAMethod e) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "XInAMethod for Parent ", parentElem,
                              "Error: ", e);
            } catch (jxthrowable e) {
                throw new CADException("Error adding dependencies", e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * Builds one CADRelation per component feature of an assembly, each carrying the feature id as
     * its occurrence identifier, a transform matrix, suppression and assembly-component flags and
     * a relation code, and adds child elements for components with a descriptor. For instances not
     * in session the generic's features are read and the instance's family table values substitute
     * components and override suppression. Returns true when any relation was added.
     */
    private boolean addComponentFeatures(OperationElement elem,
                                         boolean isComponentInMasterRep,
                                         Collection suppressionExclusions) throws CADPDMException {
        boolean result = false;
        LogHolder.entering("PEDependencyCollector.addComponentFeatures");
        ServiceManager sm = ServiceManagerHolder.get();
        // Feature id to table value for the instance, filled only on the not-in-session path and
        // later extended for pattern members found through MM-prefixed columns.
        HashMap<Integer, String> familyTableFeatureIdToParamValueMap =
            new HashMap<Integer, String>();
        boolean isInstanceNull = false;
        boolean instance = false;
        Model mdl = PEModelHelper.getModel(elem);

        if (sm.getOperationType().isCheckIn() &&
            !PEModelHelper.isNativeModel(mdl)) {
            return result;
        }

        // Caches for components with no table column of their own.
        // topGenericToSpecifiedInstanceInFTMap maps a top generic to the instance last chosen for
        // it, so pattern members reuse it; possiblePatternFeatureIdMap maps a top generic, or the
        // child id when it has none, to the feature whose column supplied a value;
        // featuresWithMMPrefix maps a generic child's name to the feature id of its MM column.
        HashMap topGenericToSpecifiedInstanceInFTMap = new HashMap();
        HashMap possiblePatternFeatureIdMap = new HashMap();
        HashMap featuresWithMMPrefix = new HashMap();
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        PEOperationElement peElem =
            (PEOperationElement)elem;
        HashMap<String, ParamValue> instanceColumnToParamValueMap = null;
        HashMap<String, FamilyTableColumn> instanceColumnNameToColumnMap = null;
        // Same not-in-session path as in addDependenciesWithExclusion, but keyed by feature id;
        // instanceColumnNameToColumnMap is kept for the exclude-from-BOM lookup further down.
        if (mdl == null && peElem.isFamilyTableInstance() &&
            mdlChkPerf) {
            isInstanceNull = true;

            CADIdentifier genID = elem.getMasterDependency();
            OperationElement genElem =
                elem.getOperationCollection().get(genID);

            //Get HashMap from column to ParamValue
            instanceColumnToParamValueMap =
                    PEModelHelper.getGenericsTableValuesMapping(elem);

            //Get HashMap from Col Name to Col
            instanceColumnNameToColumnMap =
                    new HashMap<String, FamilyTableColumn>(); //for knowing if the Exclude column exists or not
            java.util.Iterator iter1 =
                instanceColumnToParamValueMap.keySet().iterator();
            FamilyTableColumn col = null;
            String colName = null;
            while (iter1.hasNext()) {
                col = (FamilyTableColumn)iter1.next();
                try {
                    colName = col.GetSymbol();
                    instanceColumnNameToColumnMap.put(colName, col);
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  e.getLocalizedMessage());
                }
            }

            //Get the mapping between Feature ID's and ParamValue
            java.util.Iterator keyIter =
                instanceColumnToParamValueMap.keySet().iterator();

            String strippedColName = null;
            String paramValueString = "";
            while (keyIter.hasNext()) {
                col = (FamilyTableColumn)keyIter.next();
                try {
                    if (col.GetType().getValue() == 4 ||
                        col.GetType().getValue() == 6 ||
                        col.GetType().getValue() == 3) {
                        ParamValue paramValue =
                            instanceColumnToParamValueMap.get(col);
                        strippedColName =
                                StringUtil.stripAlpha(col.GetSymbol());
                        paramValueString = "";
                        if (paramValue == null) {
                            LogHolder.log(Log.WARNING,
                                          "(addComponentFeatures) Null value found for Instance Parameter: " +
                                          col.GetSymbol() + " for model: " +
                                          elem.getCADIdentifier().getCADName());
                        } else {
                            paramValueString =
                                    PEModelHelper.getInstanceParameterValue(paramValue);
                        }
                        // new Integer throws NumberFormatException when the stripped symbol is not
                        // numeric, which the jxthrowable handler does not catch.
                        Integer featureID =
                            new Integer(strippedColName);
                        //for columns with the MM prefix, remember the feature id by the name of the model it refers to in the generic
                        if (col.GetSymbol().startsWith("MM")) {
                            Model testGenericMdl =
                                PEModelHelper.getModel(genElem);
                            CADIdentifier testId =
                                PEModelHelper.getCADIdentifierForFeatureId(testGenericMdl,
                                                                           featureID);
                            if (testId != null) {
                                featuresWithMMPrefix.put(testId.getCADName(),
                                                         featureID.intValue());
                            }
                        }
                        familyTableFeatureIdToParamValueMap.put(featureID.intValue(),
                                                                paramValueString);
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  e.getLocalizedMessage());
                }
            }
            // The generic stands in for the missing instance when listing features below.
            mdl = PEModelHelper.getModel(genElem);
        }
        if (mdl != null) {
            try {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "AFC_BOM: Get component features of ",
                              elem);
                ModelItems miList =
                    mdl.ListItems(ModelItemType.ITEM_FEATURE);
                if (miList != null) {
                    TypeMap tm = sm.getTypeMap();
                    boolean subTypes =
                        ((PEConfig)sm.getConfig()).getPESubTypeEnable();
                    // Every model item of feature type is visited; only ComponentFeat items create
                    // relations, while Feature items can also mark the element as a cable.
                    int n = miList.getarraysize();
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "AFC_BOM: Number of component features ",
                                  LogHolder.wrap(n));
                    for (int i = 0;i < n;i++) {
                        ModelItem mi = miList.get(i);
                        if (mi instanceof ComponentFeat) {
                            ComponentFeat feat = (ComponentFeat)mi;
                            ModelDescriptor data = null;
                            //try up to 10 times
                            int jj = 0;
                            // GetModelDescr is tried up to 10 times with a 500 ms pause after each
                            // failure, so a component can wait about five seconds; an interrupt
                            // during the pause is ignored. If all attempts fail, data stays null.
                            int maxRetries = 10;
                            while (jj < maxRetries) {
                                try {
                                    data =
                                            feat.GetModelDescr();
                                } catch (jxthrowable e1) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Error getting model descriptor");
                                    try {
                                        //wait half a second before retrying
                                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                                      "Waiting a bit to see if waiting resolves...");
                                        Thread.sleep(500);
                                    } catch (InterruptedException e2) {
                                        //do nothing...
                                    }
                                    jj++;
                                    continue;
                                }
                                break;
                            }
                            CADIdentifier id =
                                PEModelHelper.getCADIdentifier(data);
                            // Any failure to resolve the top generic is swallowed, leaving
                            // topGenericId null.
                            CADIdentifier topGenericId = null;
                            try {
                                topGenericId =
                                        PEModelHelper.getTopGenericCADIdentifier(data);
                            } catch (Exception e) {
                            }

                            String val = null;
                            // Resolution order for a not-in-session instance: a feature with its
                            // own column takes that value and remembers itself as a possible
                            // pattern base; otherwise, once a substitution has been made, an MM
                            // match copies the borrowed value under this feature id, or a pattern
                            // member of the same child reuses the instance chosen for its top
                            // generic. A feature outside the pattern clears both caches.
                            if (isInstanceNull &&
                                familyTableFeatureIdToParamValueMap.get(mi.GetId()) !=
                                null) {
                                val =
                                        familyTableFeatureIdToParamValueMap.get(mi.GetId());
                                if (topGenericId != null) {
                                    possiblePatternFeatureIdMap.put(topGenericId,
                                                                    mi.GetId());
                                } else {
                                    possiblePatternFeatureIdMap.put(id,
                                                                    mi.GetId());
                                }
                            } else if (isInstanceNull &&
                                       topGenericToSpecifiedInstanceInFTMap.size() >
                                       0) {
                                if (featuresWithMMPrefix.size() > 0 &&
                                    featuresWithMMPrefix.get(id.getCADName()) !=
                                    null) {
                                    Integer testInt =
                                        (Integer)featuresWithMMPrefix.get(id.getCADName());
                                    if (testInt != null) {
                                        val =
                                                familyTableFeatureIdToParamValueMap.get(testInt.intValue());
                                        familyTableFeatureIdToParamValueMap.put(mi.GetId(),
                                                                                val);
                                    }
                                    //check to see if there are any new components in a pattern we need to resolve from the topGenericToSpecifiedInstance
                                    //if it has already been added to the map
                                } else {
                                    Parent parent = mi.GetDBParent();
                                    if (parent instanceof Model) {
                                        boolean isFeatId =
                                            PEModelHelper.isFeatureInPattern(PEModelHelper.getSolidForMfgModels((Model)parent),
                                                                             id,
                                                                             mi.GetId());
                                        if (isFeatId) {
                                            CADIdentifier newId =
                                                (CADIdentifier)topGenericToSpecifiedInstanceInFTMap.get(topGenericId);
                                            if (newId != null) {
                                                val =
                                                        newId.getCADName();
                                                id =
                                                        new PEIdentifier(val,
                                                                         id.getCADType().toString());
                                            }
                                        } else {
                                            //clear the cached entries, because none of them are relevant anymore
                                            possiblePatternFeatureIdMap.clear();
                                            topGenericToSpecifiedInstanceInFTMap.clear();
                                        }
                                    }
                                }
                            }
                            // A value that is neither true nor false names the replacing instance:
                            // the id is swapped, the choice is cached for pattern members, and the
                            // descriptor is taken from the instance's model if it is in session,
                            // otherwise set to null.
                            if (val != null &&
                                !val.equalsIgnoreCase("true") &&
                                !val.equalsIgnoreCase("false")) {
                                id =
                                        new PEIdentifier(val, id.getCADType().toString());
                                topGenericToSpecifiedInstanceInFTMap.put(topGenericId,
                                                                         id);
                                instance = true;
                                Model newMdl =
                                    PEModelHelper.getModel(id);
                                if (newMdl != null) {
                                    data =
                                            newMdl.GetDescr();
                                    topGenericId =
                                            PEModelHelper.getTopGenericCADIdentifier(data);
                                } else {
                                    data = null;
                                }
                            }
                            LogHolder.debug(elem, " depends on ", id,
                                            " with ", mi.GetId());

                            // Unmapped children are added to _unmapped without a contains test and
                            // get no relation.
                            if (!tm.hasPDMType(id.getCADType())) {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "Not Pro type: ", id);
                                if (_unmapped != null) {
                                    _unmapped.add(id);
                                }
                            } else {
                                int featType =
                                    PEModelHelper.getSuppressionType(feat);
                                // A suppression type of 1 gives no relation; the id goes into
                                // suppressionExclusions so addAsmDependencies also keeps the
                                // dependency-list pass from adding it.
                                if (featType == 1) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Skipping processing of model: " +
                                                  id.getCADName() +
                                                  " because it is suppressed in: " +
                                                  elem.getCADIdentifier().getCADName() +
                                                  " suppression type: " +
                                                  featType + ".");
                                    suppressionExclusions.add(id); //add to suppressed found list, so we don't take action on it.
                                } else {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Create relation: ", id);
                                    String oldName = null;
                                    // A substituted instance whose model is not in session gets an
                                    // old name built from the instance-to-generic map: instance X
                                    // mapped to G, with G unmapped, gives X<G>. followed by the
                                    // CAD type. Without a map entry it is the name, a dot and the
                                    // type; in all other cases it comes from the descriptor.
                                    if (instance) {
                                        if (data == null) {
                                            String topGenMdlName =
                                                null;
                                            //walk up the instance-to-generic map to the top generic
                                            if (PEMasterParentsCollector._instGenMap.containsKey(id.getCADName())) {
                                                String genMdlName =
                                                    id.getCADName();
                                                do {
                                                    topGenMdlName =
                                                            genMdlName;
                                                    genMdlName =
                                                            (String)PEMasterParentsCollector._instGenMap.get(genMdlName);
                                                } while (genMdlName !=
                                                         null);
                                            }
                                            if (topGenMdlName != null) {
                                                oldName =
                                                        id.getCADName() + "<" +
                                                        topGenMdlName + ">." +
                                                        id.getCADType();
                                            } else {
                                                oldName =
                                                        id.getCADName() + "." +
                                                        id.getCADType();
                                            }
                                        } else {
                                            oldName =
                                                    PEModelHelper.getOldName(data);
                                        }
                                    } else {
                                        oldName =
                                                PEModelHelper.getOldName(data);
                                    }
                                    CADRelation rel =
                                        sm.newCADRelation(id);
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Setting Old Name for ",
                                                  id, " to ", oldName);
                                    rel.setOldName(oldName);

                                    // Defaults to a component of the assembly; CEM, skeleton,
                                    // substitute and some suppressed cases below clear it.
                                    rel.setAssemblyComponent(true);

                                    Boolean retainLegacyRel =
                                        cfg.getRetainLegacyRelations();
                                    //default relationship is member, suppressed, excluded, or representation (interchange)
                                    if (!retainLegacyRel) {
                                        if (!PEModelHelper.isInstance(mdl) &&
                                            PEModelHelper.isAssembly(elem) &&
                                            PESubType.isInterchangeAssembly(elem)) {
                                            //see if we are part of an interchange assembly
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "GRANULARITY: Relationship ",
                                                          elem,
                                                          " to ",
                                                          id,
                                                          " ",
                                                          RelationType.INTERCHANGE_MEMBERSHIP.getString());
                                            rel.setRelationCode(RelationType.INTERCHANGE_MEMBERSHIP_INT);
                                        } else if (PEModelHelper.isCEM(id)) {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "GRANULARITY: Relationship ",
                                                          elem,
                                                          " to ",
                                                          id,
                                                          " ",
                                                          RelationType.CEM.getString());
                                            rel.setRelationCode(RelationType.CEM_INT);
                                            rel.setAssemblyComponent(false);
                                        } else {
                                            boolean isExcluded = false;
                                            // With exclude-from-BOM enabled, a not-in-session
                                            // instance uses its family table's exclude column for
                                            // this feature when one exists and the feature's
                                            // exclusion parameter otherwise; an ordinary model
                                            // always uses the parameter.
                                            if (((PEConfig)cfg).getExcludeFromBOMEnable()) {
                                                //If this is an instance, use the family table exclusion column if there is one, otherwise check the mi for excluded status
                                                if (isInstanceNull) {
                                                    FamilyTableColumn familyTableColumn =
                                                        PEParameterHelper.getExcludeColumnInFamilyTable(mi.GetId(),
                                                                                                        instanceColumnNameToColumnMap);
                                                    if (familyTableColumn !=
                                                        null) {
                                                        if (PEParameterHelper.isExcludedInFamilyTable(familyTableColumn,
                                                                                                      instanceColumnToParamValueMap)) {
                                                            rel.setExcludeFromBOM(true);
                                                            isExcluded =
                                                                    true;
                                                        }
                                                    } else {
                                                        if (PEParameterHelper.doesBOMParamMatch(mi,
                                                                                                PEParameterHelper.getExclusionParameterName(),
                                                                                                PEParameterHelper.getExclusionParameterValueTrue())) {
                                                            rel.setExcludeFromBOM(true);
                                                            isExcluded =
                                                                    true;
                                                        }
                                                    }
                                                } else {
                                                    if (PEParameterHelper.doesBOMParamMatch(mi,
                                                                                            PEParameterHelper.getExclusionParameterName(),
                                                                                            PEParameterHelper.getExclusionParameterValueTrue())) {
                                                        rel.setExcludeFromBOM(true);
                                                        isExcluded =
                                                                true;
                                                    }
                                                }
                                            }
                                            if (isExcluded) {
                                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                                              "GRANULARITY: Relationship ",
                                                              elem,
                                                              " to ",
                                                              id,
                                                              " ",
                                                              RelationType.EXCLUDED.getString());
                                                rel.setRelationCode(RelationType.EXCLUDED_INT);
                                            } else {
                                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                                              "GRANULARITY: Relationship ",
                                                              elem,
                                                              " to ",
                                                              id,
                                                              " ",
                                                              RelationType.MEMBERSHIP.getString());
                                                rel.setRelationCode(RelationType.MEMBERSHIP_INT);
                                            }

                                        }
                                    }

                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Set feature id: ",
                                                  LogHolder.wrap(mi.GetId()),
                                                  " for ", id);
                                    ((PECADRelation)rel).setModelItemID(mi.GetId());
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Modelitem ID1: ",
                                                  LogHolder.wrap(mi.GetId()));
                                    rel.setCADOccIdentifier(new PEOccIdentifier(mi.GetId()));
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Modelitem ID2: ",
                                                  LogHolder.wrap(mi.GetId()));

                                    // Suppression starts from the feature itself, read with the
                                    // master-rep state of the root. A table value then overrides
                                    // it: the feature's own column, or for a pattern member the
                                    // column of its base feature found by top generic, with a base
                                    // id above 0; false means suppressed and true means not.
                                    boolean suppressed =
                                        PEModelHelper.isSuppressed(feat,
                                                                   isComponentInMasterRep);
                                    boolean useTheValueFromModelCheck =
                                        false; //for family table in sessions
                                    int featureIdToGetModelCheckData = 0;
                                    if (isInstanceNull &&
                                        familyTableFeatureIdToParamValueMap.get(mi.GetId()) !=
                                        null) {
                                        useTheValueFromModelCheck = true;
                                        featureIdToGetModelCheckData =
                                                mi.GetId();
                                    } else if (isInstanceNull &&
                                               possiblePatternFeatureIdMap.size() >
                                               0) {
                                        Integer testInt =
                                            (Integer)possiblePatternFeatureIdMap.get(topGenericId);
                                        if (testInt != null) {
                                            int basePatternFeatureId =
                                                testInt.intValue();
                                            if (basePatternFeatureId > 0) {
                                                useTheValueFromModelCheck =
                                                        true;
                                                featureIdToGetModelCheckData =
                                                        basePatternFeatureId;
                                            }
                                        }
                                    }
                                    if (useTheValueFromModelCheck) {
                                        val =
                                                familyTableFeatureIdToParamValueMap.get(featureIdToGetModelCheckData);
                                        if (val.equalsIgnoreCase("false")) {
                                            suppressed = true;
                                        } else if (val.equalsIgnoreCase("true")) {
                                            suppressed = false;
                                        }
                                    }
                                    rel.setSuppressed(suppressed);
                                    // This may toggle RelationType
                                    if (suppressed) {
                                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                                      "GRANULARITY: Relationship ",
                                                      elem,
                                                      " to ",
                                                      id,
                                                      " ",
                                                      RelationType.SUPPRESSED.getString());
                                        rel.setRelationCode(RelationType.SUPPRESSED_INT);
                                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                                      "Component is suppressed");
                                    }
                                    //Set CAD Relationship to be SUBSTITUTE if it is one...
                                    boolean substitute =
                                        feat.GetIsSubstitute();
                                    if (substitute && !retainLegacyRel) {
                                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                                      "GRANULARITY: Relationship ",
                                                      elem,
                                                      " to ",
                                                      id,
                                                      " ",
                                                      RelationType.SUBSTITUTE.getString());
                                        rel.setRelationCode(RelationType.SUBSTITUTE_INT);
                                    }

                                    //if it is assembly component.. i.e. should be included by default in manage dialog.
                                    if (suppressed) {
                                        if (!PEModelHelper.isSimplySuppressed(feat)) {
                                            rel.setAssemblyComponent(false);
                                        } else if (substitute) {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "AFC_BOM: NOT IN BUT SUPPRESSED AND SUBSTITUTE: ",
                                                          elem,
                                                          " depends on ",
                                                          id);
                                            rel.setAssemblyComponent(false);
                                        } else {
                                            //suppressed but not a substitute, stays included
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "GRANULARITY: Relationship ",
                                                          elem,
                                                          " to ",
                                                          id,
                                                          " ",
                                                          RelationType.SUPPRESSED.getString());
                                            rel.setRelationCode(RelationType.SUPPRESSED_INT);
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "AFC_BOM: IN BUT SUPPRESSED: ",
                                                          elem,
                                                          " depends on ",
                                                          id);
                                        }
                                    } else {
                                        //If we have a substitute that is not suppressed, we should exclude from BOM.
                                        if (substitute) {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "AFC_BOM: NOT IN NOT SUPPRESSED AND SUBSTITUTE: ",
                                                          elem,
                                                          " depends on ",
                                                          id);
                                            rel.setAssemblyComponent(false);
                                        } else {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "AFC_BOM: IN NOT SUPPRESSED: ",
                                                          elem,
                                                          " depends on ",
                                                          id);
                                        }
                                    }
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Get matrix");
                                    TransformationMatrix matrix = null;
                                    // Matrix errors are only logged and leave a null matrix on the
                                    // relation. With BOM logging on, the transform is scaled by
                                    // the element's units per reference unit, 1 when it has no
                                    // units, and written with parent name.type, child name.type
                                    // and feature id.
                                    try {
                                        matrix =
                                                PEModelHelper.getMatrix((Assembly)mdl,
                                                                        (ComponentFeat)mi);
                                        if (cfg.getBomLogEnable()) {
                                            CADUnits units =
                                                elem.getCADUnits();
                                            double scale = 1d;
                                            if (units != null) {
                                                scale =
                                                        units.getUnitsPerReferenceUnit();
                                            }
                                            Double[] transform =
                                                TransformationMatrix.wrapMatrix(matrix,
                                                    scale);
                                            FlatFileLogHolder.log(Log.WARNING,
                                                                  elem.getCADIdentifier().getCADName() +
                                                                  "." +
                                                                  elem.getCADIdentifier().getCADType().getString(),
                                                                  id.getCADName() +
                                                                  "." +
                                                                  id.getCADType().getString(),
                                                                  mi.GetId(),
                                                                  transform);
                                        }
                                    } catch (Exception e) {
                                        LogHolder.debug(e);//Lets not get caught up in Matrix exceptions
                                    }
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Set matrix");
                                    rel.setMatrix(matrix);

                                    // A child in session that is a bulk model is coded BULK; a
                                    // null descriptor skips this.
                                    if (!retainLegacyRel && data != null) {
                                        Model testMdl =
                                            PEModelHelper.getModel(data);
                                        if (testMdl != null &&
                                            PESubType.isBulk(testMdl)) {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          "GRANULARITY: Relationship ",
                                                          elem,
                                                          " to ",
                                                          id,
                                                          " ",
                                                          RelationType.BULK.getString());
                                            rel.setRelationCode(RelationType.BULK_INT);
                                        }
                                    }
                                    // Skeleton check runs last so it wins over every earlier code:
                                    // for an assembly parent and a part or assembly child, the
                                    // model in session is tested, or the file when it is not in
                                    // session, and a skeleton is coded SKELETON and taken out of
                                    // the assembly components.
                                    if (!retainLegacyRel && data != null) {
                                        //this is an assembly
                                        //SKELETONS
                                        if (PEModelHelper.isAssembly((OperationElement)peElem)) {
                                            if (PEModelHelper.isAssembly(id) ||
                                                PEModelHelper.isPart(id)) {
                                                Model testMdl =
                                                    PEModelHelper.getModel(data);
                                                boolean foundSkeleton =
                                                    false;
                                                if (testMdl == null) {
                                                    //the model is not in session, check its file instead
                                                    foundSkeleton =
                                                            PESubType.isSkeleton(PEModelHelper.getFileForModelNotInSession(data,
                                                                                                                           elem));
                                                } else {
                                                    foundSkeleton =
                                                            PESubType.isSkeleton(testMdl);
                                                }
                                                if (foundSkeleton) {
                                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                                  "GRANULARITY: Relationship ",
                                                                  peElem,
                                                                  " to ",
                                                                  id, " ",
                                                                  RelationType.SKELETON.getString());
                                                    rel.setAssemblyComponent(false);
                                                    rel.setRelationCode(RelationType.SKELETON_INT);
                                                }
                                            }
                                        }
                                    }
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Add relation to elem");
                                    // The relation is always attached; a child element is only
                                    // added when a descriptor exists, so a substituted instance
                                    // not in session gets a relation but no element here.
                                    elem.addRelation(rel);
                                    result = true;
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "Start addOperationElement");
                                    //add new component to operation elem list
                                    if (data != null) {
                                        addOperationElement(elem, rel, id,
                                                            data);
                                    }
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "End addOperationElement");
                                    // A bulk feature marks the child element with subtype 1, which
                                    // only works when the child is already in the collection, for
                                    // example added just above.
                                    if (subTypes &&
                                        PESubType.isBulkFeature(feat)) {
                                        //this is a bulk feature, mark the operation element of the new component, if it exists.
                                        OperationCollection c =
                                            elem.getOperationCollection();
                                        OperationElement childElem =
                                            c.get(id);
                                        if (childElem != null) {
                                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                                          childElem,
                                                          " is a bulk item");
                                            ((PEOperationElement)childElem).setPESubType(1);
                                        }
                                    }
                                }
                            }
                        }
                        // A cable feature marks the parent element itself with subtype 2 when
                        // subtypes are enabled; items that are not Features only reach the logging
                        // branch.
                        if (mi instanceof Feature) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "Is Feature");
                            if (subTypes &&
                                PESubType.isCableFeature((Feature)mi)) {
                                //this is a cable feature, mark the element as a cable

                                ((PEOperationElement)elem).setPESubType(2);
                            }
                        } else {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                          "Other Feature");
                            if (!(mi instanceof ComponentFeat)) {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "Has model item that is neither a feature or component for ",
                                              elem);
                            }
                        }
                    }

                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "Feature processed");
                }
                LogHolder.log(Log.DEVELOPER_DEBUG, "Modelid processed");
            } catch (jxthrowable e) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "Error adding dependencies");
                throw new CADException("Error adding dependencies", e);
            }
        }

        LogHolder.exiting("PEDependencyCollector.addComponentFeatures");
        return result;
    }


    /**
     * Returns true when valueFromFT equals the relation's assembly-component flag: true and true
     * give true, true and false give false.
     */
    private boolean checkIfValuePresent(CADRelation cadRelation,
                                        boolean valueFromFT) {
        boolean isAssemblyComponent = cadRelation.isAssemblyComponent();
        if (valueFromFT == isAssemblyComponent) {
            LogHolder.log(Log.DEVELOPER_DEBUG, cadRelation.getChild(),
                          "Model's assembly component value present on CAD relation is changed");
            return true;
        } else {
            LogHolder.log(Log.DEVELOPER_DEBUG, cadRelation.getChild(),
                          "Model's assembly component value present on CAD relation is changed");
            return false;
        }
    }

    /**
     * For an instance in session, marks the element as non-master and adds one master relation to
     * its generic, but only when it has none yet, so repeated calls add nothing. A generic not in
     * session throws. With addTopGeneric the walk recurses through each generic element that is
     * not master, stopping at a master, at a generic without an element in the collection, or at
     * one that already has a master relation.
     */
    private boolean addGenerics(OperationElement elem,
                                boolean addTopGeneric) throws CADPDMException {
        boolean result = false;
        Model mdl = PEModelHelper.getModel(elem);
        if (mdl != null) {
            if (PEModelHelper.isInstance(mdl)) {
                LogHolder.log(Log.DEVELOPER_DEBUG, "Get generics for ",
                              elem);
                elem.setMaster(false);
                Model generic = PEModelHelper.getGenericModel(mdl);
                if (generic == null) {
                    throw new CADException("Generic of " + elem +
                                           " not in session");
                }
                if (elem.getMasterRelations().length < 1) {
                    CADIdentifier id = PEModelHelper.getCADIdentifier(generic);
                    LogHolder.log(Log.DEVELOPER_DEBUG, elem, " depends on ",
                                  id);
                    CADRelation rel =
                            ServiceManagerHolder.get().newCADRelation(id);
                    // The old name recorded on the master relation is the instance's own name and
                    // type, not the generic's.
                    String oldName =
                        elem.getCADIdentifier().getCADName() + "." +
                        elem.getCADIdentifier().getCADType();
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "Setting Old Name for ", id, " to ",
                                  oldName);
                    rel.setOldName(oldName);
                    rel.setMaster(true);
                    elem.addRelation(rel);
                    ModelDescriptor data = null;
                    try {
                        data = generic.GetDescr();
                    } catch (jxthrowable e) {
                        throw new CADException("Error getting descriptor of " +
                                               id, e);
                    }
                    if (data == null) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "No data associated: ",
                                      id);
                    }
                    // addOperationElement may still decline the generic element, in which case the
                    // top-generic walk below finds nothing and stops.
                    addOperationElement(elem, rel, id, data);
                    result = true;

                    //walk up to the top generic
                    if (addTopGeneric) {
                        OperationCollection oc =
                            elem.getOperationCollection();
                        OperationElement genericElement =
                            oc.get(id);
                        if (genericElement != null) {
                            boolean isTopGeneric =
                                genericElement.isMaster();
                            if (!isTopGeneric) {
                                addGenerics(genericElement, true);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Variant for an instance not in session whose generic element is supplied: marks it
     * non-master and attaches a master relation to the generic, but adds no generic element to the
     * collection. Returns false when the instance is in session, and throws when the generic's
     * model is not.
     */
    public static boolean addGenerics(OperationElement elem,
                                      OperationElement genElem) throws CADPDMException {
        boolean result = false;
        Model mdl = PEModelHelper.getModel(elem);
        if (mdl == null) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Get generics for ",
                          elem);
            elem.setMaster(false);
            Model generic = PEModelHelper.getModel(genElem);
            if (generic == null) {
                throw new CADException("Generic of " + elem +
                                       " not in session");
            }

            CADIdentifier id = PEModelHelper.getCADIdentifier(generic);
            LogHolder.log(Log.DEVELOPER_DEBUG, elem, " depends on ", id);
            CADRelation rel = ServiceManagerHolder.get().newCADRelation(id);
            String oldName =
                elem.getCADIdentifier().getCADName() + "." +
                elem.getCADIdentifier().getCADType();
            LogHolder.log(Log.DEVELOPER_DEBUG, "Setting Old Name for ", id,
                          " to ", oldName);
            rel.setOldName(oldName);
            rel.setMaster(true);
            elem.addRelation(rel);
            ModelDescriptor data = null;
            try {
                // The descriptor is only fetched so a missing one can be logged; a fetch failure
                // still ends the call with a CADException after the relation has already been
                // attached.
                data = generic.GetDescr();
            } catch (jxthrowable e) {
                throw new CADException("Error getting descriptor of " + id, e);
            }
            if (data == null) {
                LogHolder.log(Log.DEVELOPER_DEBUG, "No data associated: ",
                              id);
            }
            result = true;
        }
        return result;
    }


    /**
     * Adds a child element for a relation the caller already attached. Unmapped types go to
     * _unmapped; ids already in the collection, or whose model is not in session, are skipped; a
     * new element is initialised from the model and added only when the collection's filter
     * accepts the parent, relation and child. Returns true only when an element was added.
     */
    private boolean addOperationElement(OperationElement parent,
                                        CADRelation rel, CADIdentifier id,
                                        ModelDescriptor data) throws CADPDMException {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        TypeMap tm = sm.getTypeMap();
        OperationCollection c = getOperationCollection();
        if (c != null) {
            if (!tm.hasPDMType(id.getCADType())) {
                if (_unmapped != null) {
                    _unmapped.add(id);
                }
            } else if (!c.contains(id)) {
                Model mdl = PEModelHelper.getModel(data);
                if (mdl != null) {
                    OperationElement elem = c.newOperationElement(id);
                    PEModelHelper.initOperationElement(mdl, elem);
                    if (DependencyFilterAction.isAllowedByFilter(c.getFilter(),
                                                                 parent, rel,
                                                                 elem)) {
                        c.add(elem);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Follows a path of feature ids down the structure: at each step the current element's
     * relation with that model item id is found and its child's element becomes the next step. For
     * path 12, 7 the relation with id 12 leads to child A, and A's relation with id 7 is returned.
     * A step with no match, or an empty path, gives null.
     */
    public static CADRelation getTargetCADRelationship(OperationCollection c,
                                                       OperationElement elem,
                                                       intseq path) throws CADPDMException {
        CADRelation targetRelation;
        CADRelation results = null;
        try {
            int n = path.getarraysize();
            boolean foundFeature = false;
            targetRelation = null;
            for (int ii = 0;ii < n;ii++) {
                int id = path.get(ii);
                LogHolder.log(Log.DEVELOPER_DEBUG, "Path: ",
                              LogHolder.wrap(id));

                CADRelation cr[] = elem.getRelations();
                foundFeature = false;
                CADIdentifier cadid = null;
                for (int jj = 0;jj < cr.length;jj++) {
                    targetRelation = cr[jj];
                    int feature_id =
                            ((PECADRelation)cr[jj]).getModelItemID();
                    if (feature_id == id) {
                        foundFeature = true;
                        cadid = cr[jj].getChild();
                        break;
                    }
                }

                if (!foundFeature) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "Could not find feature id in relationships");
                    break;
                }
                elem = c.get(cadid);
            }
            if (foundFeature) {
                results = targetRelation;
            }
            return results;

        } catch (jxthrowable e) {
            throw new CADException("Error while detemine getTargetChildElem",
                                   e);
        }
    }

    /**
     * Decides whether a relation from an assembly to an assembly or part child must be kept. Other
     * parent and child types keep it without checks. Checks run in order and the first match keeps
     * it: circular, skeleton, interchange, external simplified rep, a copy, cut or form feature in
     * the parent, shrinkwrap, bulk, or a merge, mold, sheet metal or cable feature in a part
     * child. A child not in session drops it.
     */
    private static boolean keepGhostRelationships(OperationElement parentElem,
                                                  CADIdentifier childId,
                                                  ModelDescriptor childData) throws CADPDMException {
        boolean result = true;
        try {
            //This method, keepGhostRelationships, only keeps relationships that would break Creo if they did not exist.
            if (PEModelHelper.isAssembly(parentElem) &&
                PEModelHelper.isAssembly(childId) ||
                PEModelHelper.isAssembly(parentElem) &&
                PEModelHelper.isPart(childId)) {
                OperationCollection c =
                    parentElem.getOperationCollection();
                //check if child element has been visited... if so, we have a circular rep
                if (PEModelHelper.isAssembly(childId) &&
                    c.get(childId) != null) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GHOST: Relationship ", parentElem,
                                  " to ", childId, " is Circular");
                    return true;
                }
                // Test for Skeletons
                OperationElement childElem = c.get(childId);
                if (childElem != null && PESubType.isSkeleton(childElem)) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GHOST: Relationship ", parentElem,
                                  " to ", childId, " is Skeleton");
                    return true;
                }
                // Test for Interchange
                if (PESubType.isInterchangeAssembly(parentElem)) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GHOST: Relationship ", parentElem,
                                  " to ", childId,
                                  " is Interchange Assembly");
                    return true;
                }
                // Is it an external simp rep?
                if (PESubType.isExternalSimpRep(parentElem)) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GHOST: Relationship ", parentElem,
                                  " to ", childId,
                                  " is ExternalSimpRep");
                    return true;
                }

                // A family table instance not in session is inspected through its top generic's
                // model.
                Model parentMdl =
                    ((PEOperationElement)parentElem).getModel();
                if (parentMdl == null &&
                    ((PEOperationElement)parentElem).isFamilyTableInstance()) {
                    OperationElement elemMaster =
                        PEModelHelper.getTopGenericElement(parentElem);
                    Model genericMdl =
                        PEModelHelper.getModel(elemMaster);
                    parentMdl = genericMdl;
                }
                if (parentMdl != null) {
                    // Any feature of the parent model with an external copy, copy geometry,
                    // cut-out or form feature keeps the relation.
                    ModelItems miList =
                        parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
                    if (miList != null) {
                        int n = miList.getarraysize();
                        for (int ii = 0;ii < n;ii++) {
                            ModelItem mi = miList.get(ii);
                            if (mi instanceof Feature) {
                                Feature feat =
                                    (Feature)mi;
                                if (PESubType.hasExternalCopyFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId,
                                                  " is External Copy");
                                    return true;
                                }
                                if (PESubType.hasCopyGeometryFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId,
                                                  " is Copy Geometry");
                                    return true;
                                }
                                if (PESubType.hasCutOutFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId,
                                                  " is Cut Geometry");
                                    return true;
                                }

                                if (PESubType.hasFormFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId, " is Form");
                                    return true;
                                }
                            }
                        }
                    }
                }

                // Past this point the child's model must be in session; without it the relation is
                // the only case that returns false.
                Model mdl = PEModelHelper.getModel(childData);
                if (mdl == null) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GHOST: Relationship ", parentElem, " to ", childId, " is model is not defined in session -- REMOVING");
                    return false;
                }
                if (PESubType.isShrinkwrap(mdl)) {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "GHOST: Relationship ",
                                  parentElem, " to ", childId, " is Shrinkwrap");
                    return true;
                }
                if (PEModelHelper.isPart(childId)) {
                    if (!result) {
                        result = PESubType.isBulk(mdl);
                        if (result) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "GHOST: Relationship ",
                                          parentElem, " to ", childId,
                                          " is Bulk");
                            return true;
                        }
                    }
                    // For a part child, any feature of merge, mold, sheet metal or cable kind
                    // keeps the relation.
                    ModelItems miList =
                        mdl.ListItems(ModelItemType.ITEM_FEATURE);
                    if (miList != null) {
                        int n = miList.getarraysize();
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                      "GHOST: Relationship ", parentElem, " child ",
                                      childId, " has ", n, " item features");
                        for (int ii = 0;ii < n;ii++) {
                            ModelItem mi = miList.get(ii);
                            if (mi instanceof Feature) {
                                Feature feat = (Feature)mi;
                                if (PESubType.hasMergeFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId, " is Merge");
                                    return true;
                                }
                                if (PESubType.hasMoldFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId, " is Mold");
                                    return true;
                                }
                                if (PESubType.hasSheetMetalFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId,
                                                  " is Sheet Metal");
                                    return true;
                                }
                                if (PESubType.isCableFeature(feat)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                                  "GHOST: Relationship ",
                                                  parentElem, " to ",
                                                  childId, " is Cable");
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Falling through every check still returns true, since result starts as true; a
                // jxthrowable is logged and also returns true.
                LogHolder.log(Log.DEVELOPER_DEBUG, "GHOST: Relationship ",
                              parentElem, " to ", childId, " is UNKNOWN");
            }
        } catch (jxthrowable e) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GHOST: Relationship ",
                          parentElem, " to ", childId, " caused exception: ",
                          e);
        }
        return result;
    }

    /**
     * Picks the relation code for a dependency-list child by testing rules in order and returning
     * the first match: markup, diagram and report parents, drawing to solid, drawing to
     * drawing-like or format, layout to format, manufacturing links, layouts, UDF, skeleton,
     * interchange or external simplified rep, child interchange assembly, CEM, merge, and finally
     * REFERENCE.
     */
    private int getRelationshipTypeForDependenciesWithExclusions(OperationElement parentElem,
                                                                 CADIdentifier childId,
                                                                 ModelDescriptor childData,
                                                                 PEDependencyiesFromCreoReport creoMergeReport) throws CADPDMException {
        //MARKUP
        if (PEModelHelper.isMarkup(parentElem)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.MARKUP.getString());
            return RelationType.MARKUP_INT;
            //DIAGRAMS
        }
        if (PEModelHelper.isDiagram(parentElem)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.DIAGRAM.getString());
            return RelationType.DIAGRAM_INT;
            //REPORTS
        }
        if (PEModelHelper.isReport(parentElem)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.REPORT.getString());
            return RelationType.REPORT_INT;
            //DRAWING
        }
        // A drawing's link to a part or assembly is coded DRAWING, while its links to drawings,
        // diagrams, reports, layouts or formats are coded FORMAT by the next rule.
        if (PEModelHelper.isDrawing(parentElem) &&
            (PEModelHelper.isAssembly(childId) || PEModelHelper.isPart(childId))) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.DRAWING.getString());
            return RelationType.DRAWING_INT;
            //FORMAT
        }
        if (PEModelHelper.isDrawing(parentElem) &&
            (PEModelHelper.isDrawing(childId) ||
             PEModelHelper.isDiagram(childId) ||
             PEModelHelper.isReport(childId) ||
             PEModelHelper.isLayout(childId) ||
             PEModelHelper.isFormat(childId))) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.FORMAT.getString());
            return RelationType.FORMAT_INT;
            //FORMAT
        }
        if (PEModelHelper.isLayout(parentElem) &&
            PEModelHelper.isFormat(childId)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.FORMAT.getString());
            return RelationType.FORMAT_INT;
        }
        // Manufacturing links are coded MFG_REFERENCE in both directions: solid to manufacturing
        // model and manufacturing model to solid.
        if ((PEModelHelper.isAssembly(parentElem) ||
             PEModelHelper.isPart(parentElem)) && PEModelHelper.isMfg(childId)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.MFG.getString());
            return RelationType.MFG_REFERENCE_INT;
        }
        if (PEModelHelper.isMfg(parentElem) &&
            (PEModelHelper.isAssembly(childId) || PEModelHelper.isPart(childId))) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.MFG.getString());
            return RelationType.MFG_REFERENCE_INT;
        }
        if ((PEModelHelper.isMfg(parentElem) ||
             PEModelHelper.isAssembly(parentElem) ||
             PEModelHelper.isPart(parentElem)) &&
            PEModelHelper.isLayout(childId)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.NOTEBOOK.getString());
            return RelationType.LAYOUT_INT;
        }
        if (PEModelHelper.isLayout(parentElem) &&
            PEModelHelper.isLayout(childId) || PEModelHelper.isDrawing(childId)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.NOTEBOOK.getString());
            return RelationType.LAYOUT_INT;
        }
        // GPH children reach this rule only when UDF handling did not already consume them in
        // addDependenciesWithExclusion.
        if (((PEModelHelper.isAssembly(parentElem) ||
              PEModelHelper.isPart(parentElem)) && PEModelHelper.isGPH(childId))) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.UDF.getString());
            return RelationType.UDF_INT;
        }
        //SKELETONS
        if (PEModelHelper.isAssembly(parentElem)) {
            if (PEModelHelper.isAssembly(childId) ||
                PEModelHelper.isPart(childId)) {
                OperationCollection c =
                    parentElem.getOperationCollection();
                OperationElement childElem = c.get(childId);
                if (childElem != null &&
                    PESubType.isSkeleton(childElem)) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                  "GRANULARITY: Relationship ",
                                  parentElem, " to ", childId, " ",
                                  RelationType.SKELETON.getString());
                    return RelationType.SKELETON_INT;
                }
            }
        }
        //REP
        if (PEModelHelper.isAssembly(parentElem)) {
            if (PESubType.isInterchangeAssembly(parentElem)) {
                //see if we are part of an interchange assembly
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "GRANULARITY: Relationship ",
                              parentElem, " to ", childId, " ",
                              RelationType.INTERCHANGE_MEMBERSHIP.getString());
                return RelationType.INTERCHANGE_MEMBERSHIP_INT;
            } else if (PESubType.isExternalSimpRep(parentElem)) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "GRANULARITY: Relationship ",
                              parentElem, " to ", childId, " ",
                              RelationType.EXTERNAL_SREP.getString());
                return RelationType.EXTERNAL_SREP_INT;
            }
        }

        // A part or assembly whose child model, when in session, is itself an interchange assembly
        // gets INTERCHANGE_ASSEMBLY.
        if (PEModelHelper.isAssembly(parentElem) ||
            PEModelHelper.isPart(parentElem)) {
            //look for a child model that is itself an interchange assembly
            Model childMdl = PEModelHelper.getModel(childData);
            if (childMdl != null &&
                PESubType.isInterchangeAssembly(childMdl)) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                              "GRANULARITY: Relationship ",
                              parentElem, " to ", childId, " ",
                              RelationType.INTERCHANGE_ASSEMBLY.getString());
                return RelationType.INTERCHANGE_ASSEMBLY_INT;
            }
        }
        //CEM
        if (PEModelHelper.isCEM(childId) &&
            (PEModelHelper.isAssembly(parentElem) ||
             PEModelHelper.isPart(parentElem) ||
             PEModelHelper.isMfg(parentElem) ||
             PEModelHelper.isCEM(parentElem))) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.CEM.getString());
            return RelationType.CEM_INT;
        }
        //MERGE
        if (creoMergeReport != null &&
            creoMergeReport.isMerge(parentElem.getCADIdentifier(), childId)) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                          parentElem, " to ", childId, " ",
                          RelationType.MERGE.getString());
            return RelationType.MERGE_INT;
        }
        //REFERENCE
        LogHolder.log(Log.DEVELOPER_DEBUG, "GRANULARITY: Relationship ",
                      parentElem, " to ", childId, " ",
                      RelationType.REFERENCE.getString());
        // Every dependency matching none of the rules above is a plain reference.
        return RelationType.REFERENCE_INT;
    }


}
