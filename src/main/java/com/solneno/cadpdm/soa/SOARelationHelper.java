/*
 * Reads and rewrites Teamcenter GRM dependency relations between CAD datasets, items and item
 * revisions through the SOA data management services. The predicates at the top cache CAD type
 * lists from the SOA type map and decide which relation kinds apply to an element. findParents and
 * findParentsWithRel expand relations from the secondary side, and getMasterPDMIdentifiers follows
 * master relations from datasets down to their masters. updateRelations is the main write path: it
 * fills the relation caches and the static _partFamilyMap, lets prepareUpdateInfos gather
 * relations to create and to delete, deletes stale relations with their user data, creates user
 * data by reflection, creates the relations and reloads their properties. All state is static and
 * shared by every caller.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/** Utility class containing information on TC dependencies. */
public class SOARelationHelper {

    // Set to use AS_SAVED methodology.

    private static boolean _updateRelationsNeedsInit = true;

    /**
     * Set by updateRelationsInit from getIManVersionRelationCheckIn; when true, filterComponents2
     * records version data for every relation kind and prepareUpdateInfos builds relations on the
     * latest version dataset. A limit of 0 forces it to false.
     */
    private static boolean _asSaved = false;

    /**
     * Set from getIManVersionRelationCheckInMaster; when true, filterComponents2 records version
     * data for master relations even if _asSaved is off. A limit of 0 forces it to false as well.
     */
    private static boolean _asSavedMaster = false;

    /**
     * Number of dataset versions whose relations are kept, passed as nKeep to
     * removeVersionRelations; it stays -1 until the first updateRelations call reads the
     * configuration.
     */
    private static int _asSavedLimit = -1;

    // -------------------------------------------------------------------------

    // Cache set of masterable CAD types.

    private static CADType[] _masterAllowedTypes = null;

    /**
     * Filled from the SOA type map on the first isSuppressedDependencyAllowed call and never
     * reset; an empty array lets every CAD type pass.
     */
    private static CADType[] _suppressedAllowedTypes = null;

    /**
     * Filled on the first isExcludeDependencyAllowed call and never reset; an empty array lets
     * every CAD type pass.
     */
    private static CADType[] _excludeAllowedTypes = null;

    // UDF support
    private static CADType[] _udfAllowedTypes = null;

    /**
     * Unlike the master, suppressed and exclude lists, an empty list here lets no type pass,
     * because isUDFSrcDependencyAllowed has no empty-means-all shortcut.
     */
    private static CADType[] _udfSrcAllowedTypes = null;

    /**
     * Filled on the first isUDFRefDependencyAllowed call; as with the other UDF lists, a type must
     * be listed to pass.
     */
    private static CADType[] _udfRefAllowedTypes = null;

    // -------------------------------------------------------------------------

    /**
     * Use for SOA calls that return multiple arrays, so we can check for
     * empty arrays. Use ObjectUtil.isEmpty to check for non-empty array.
     */
    public static final ModelObject[] EMPTY_COMPONENT_ARRAY = new ModelObject[0];

    /** Zero clientID for Create call. */
    private int _createInClientId = 0;

    /**
     * Whether findParents records children whose parents came back as
     * inaccessible (null) objects.
     */
    private static boolean _checkInaccessibleRevs = false;

    /**
     * Persistent store of children whose parent datasets could not be
     * loaded because their item revision could not be read.
     * See _checkInaccessibleRevs.
     */
    private static ArrayList _dsOfInaccessibleRevs = new ArrayList();

    /**
     * Cached map of part and its family mapping.
     */
    private static HashMap _partFamilyMap = new HashMap();

    // Exclude Drawing Mandatory Depedencies
    public static final String DRAWING_EXCLUDE_DEPENDENCIES = "com.solneno.cadpdm.soa.SOARelationHelper.drwExcludeDependencies";

    /**
     * Filled once from the resource bundle key DRAWING_EXCLUDE_DEPENDENCIES by
     * isMandatoryDrawingDependency; CAD types in it are not treated as mandatory drawing
     * dependencies.
     */
    private static CADType[] _excludeDrwDepAllowedTypes = null;

    /**
     * The members callers use are static, so the private constructor keeps the class from being
     * instantiated.
     */
    private SOARelationHelper() {

        // Do nothing.
    }

    // -------------------------------------------------------------------------

    public static int[] getAllowedRelationCodes(OperationElement elem)
            throws CADPDMException {
        // Resolves the element's CAD type through its CAD identifier and defers to the CADType
        // overload.
        return getAllowedRelationCodes(elem.getCADIdentifier().getCADType());
    }

    public static int[] getAllowedRelationCodes(CADType cType)
        throws CADPDMException {

        // Codes come from the SOA type map per parent CAD type; removeRelations,
        // prepareUpdateInfos and the version removal loop over them and turn each into a relation
        // type name with getRelationType.
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        return map.getAllowedRelCodesForParentCADType(cType);
    }

    public static boolean isMasterDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isMasterDependencyAllowed(elem.getCADIdentifier().getCADType());
    }

    public static boolean isMasterDependencyAllowed(CADType t)
            throws CADPDMException {

        // The list is fetched once and kept in a static field, so changes in the type map after
        // the first call are not seen for the rest of the process.
        if (_masterAllowedTypes == null) {
            _masterAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getMasterDependencyCADTypes();
        }

        int n = _masterAllowedTypes.length;
        // An empty list is read as no restriction, so every CAD type may then carry master
        // relations.
        if (n == 0) {
            return true;
        }

        CADType[] types = _masterAllowedTypes;
        for (int i = 0; i < n; i++) {
            // CAD types are compared by reference, so a match needs the very CADType instance held
            // in the cached list.
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSuppressedDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isSuppressedDependencyAllowed(elem.getCADIdentifier().
            getCADType());
    }

    public static boolean isExcludeDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isExcludeDependencyAllowed(elem.getCADIdentifier().
            getCADType());
    }

    public static boolean isSuppressedDependencyAllowed(CADType t)
            throws CADPDMException {

        // Same lazy cache and empty-means-all rule as isMasterDependencyAllowed, applied to
        // suppressed relations.
        if (_suppressedAllowedTypes == null) {
            _suppressedAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getSuppressedDependencyCADTypes();
        }

        int n = _suppressedAllowedTypes.length;
        if (n == 0) {
            return true;
        }

        CADType[] types = _suppressedAllowedTypes;
        for (int i = 0; i < n; i++) {
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    public static boolean isExcludeDependencyAllowed(CADType t)
        throws CADPDMException {

        // Same lazy cache and empty-means-all rule, applied to excluded relations.
        if (_excludeAllowedTypes == null) {
            _excludeAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getExcludeDependencyCADTypes();
        }

        int n = _excludeAllowedTypes.length;
        if (n == 0) {
            return true;
        }

        CADType[] types = _excludeAllowedTypes;
        for (int i = 0; i < n; i++) {
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    public static boolean isUDFDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isUDFDependencyAllowed(elem.getCADIdentifier().getCADType());
    }

    public static boolean isUDFDependencyAllowed(CADType t)
            throws CADPDMException {

        if (_udfAllowedTypes == null) {
            _udfAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getUDFDependencyCADTypes();
        }

        // No empty-list shortcut here: with no UDF types configured the loop finds nothing and
        // every type is refused.
        int n = _udfAllowedTypes.length;

        CADType[] types = _udfAllowedTypes;
        for (int i = 0; i < n; i++) {
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    public static boolean isUDFSrcDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isUDFSrcDependencyAllowed(elem.getCADIdentifier().getCADType());
    }

    public static boolean isUDFSrcDependencyAllowed(CADType t)
            throws CADPDMException {

        if (_udfSrcAllowedTypes == null) {
            _udfSrcAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getUDFSrcDependencyCADTypes();
        }

        int n = _udfSrcAllowedTypes.length;

        CADType[] types = _udfSrcAllowedTypes;
        for (int i = 0; i < n; i++) {
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    public static boolean isUDFRefDependencyAllowed(OperationElement elem)
        throws CADPDMException {
        return isUDFRefDependencyAllowed(elem.getCADIdentifier().getCADType());
    }

    public static boolean isUDFRefDependencyAllowed(CADType t)
            throws CADPDMException {

        if (_udfRefAllowedTypes == null) {
            _udfRefAllowedTypes =
                SOAServiceManagerHolder.get().getSOATypeMap().
                    getUDFRefDependencyCADTypes();
        }

        int n = _udfRefAllowedTypes.length;

        CADType[] types = _udfRefAllowedTypes;
        for (int i = 0; i < n; i++) {
            if (types[i] == t) {
                return true;
            }
        }

        return false;
    }

    // -------------------------------------------------------------------------

    public static ModelObject[] getRelations(ModelObject parent, String type)
            throws CADPDMException {

        // A null parent yields the shared EMPTY_COMPONENT_ARRAY; every caller receives the same
        // instance, so it must be treated as read-only.
        ModelObject[] result = EMPTY_COMPONENT_ARRAY;

        if (parent != null) {
            // The lookup goes through SOARelationCache, the same cache that updateRelations fills
            // with cacheRelations before it reads relations.
            result = SOARelationCache.getRelated(parent, type);
        }
        return result;
    }

    public static ModelObject[] getRelated(ModelObject parent,
                                           String[] relTypes)
            throws CADPDMException {

        ModelObject[] result = EMPTY_COMPONENT_ARRAY;

        if (parent != null) {
            result = SOARelationCache.getRelated(parent, relTypes);
        }
        return result;
    }

    public static List getRelationsList(ModelObject parent, String type)
        throws CADPDMException {

        List result = new ArrayList();
        // The cache's list is copied into a fresh ArrayList, so callers such as
        // cacheAllDatasetVersionChildren can change the result without touching the cache's list.
        result.addAll(SOARelationCache.getRelatedList(parent, type));
        return result;
    }

    public static ModelObject[][] findParents(ModelObject[] children,
                                              String type)
            throws CADPDMException {
        // The public form always refreshes the parent objects through the refresh manager; only
        // hasMasterParents uses the private form to skip that step.
        return findParents(children, type, true);
    }

    private static ModelObject[][] findParents(ModelObject[] children,
                                              String type,
                                              boolean refreshParents)
            throws CADPDMException {
        LogHolder.entering("SOARelationHelper.findParents");

        // result[i] receives the parents of children[i] over relation type, with null entries
        // removed and an empty array instead of null when nothing is found, so callers can index
        // rows without null checks.
        int n = children.length;
        ModelObject[][] result = new ModelObject[n][];
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagement.ExpandGRMRelationsPref pref =
             new DataManagement.ExpandGRMRelationsPref();

        // Don't expand to include item revisions
        pref.expItemRev = false;
        // The preference carries exactly one relation filter, yet the loop below still checks each
        // block's relationName before using it.
        pref.info = new DataManagement.RelationAndTypesFilter2[1];
        pref.info[0] = new DataManagement.RelationAndTypesFilter2();
        pref.info[0].relationName = type;

        DataManagementService dmService = ssm.getDataManagementService();
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        // Parents are fetched under the empty property policy so the expand call returns bare
        // objects; the default policy is set again right after the call, and properties come later
        // from the refresh when refreshParents is true.
        ppm.setEmptyPropertyPolicy();
        DataManagement.ExpandGRMRelationsResponse resp =
            dmService.expandGRMRelationsForSecondary(children, pref);
        ppm.setDefaultPropertyPolicy();
        // Service errors are handled before any output is read; the same service data is inspected
        // again below for the inaccessible-revision error code.
        SOAExceptionHelper.handleServiceError(resp.serviceData);

        SOARefreshManager rm = ssm.getSOARefreshManager();
        boolean hasErrors = false;
        if (_checkInaccessibleRevs) {
            // Only while setCheckForInaccessibleRevs(true) is in effect: the listed error code is
            // looked up in the service data, and its presence turns on recording of children whose
            // parent slots come back null.
            int[] verifyCodes = {515001};
            hasErrors = SOAExceptionHelper.
                        hasErrorCodes(resp.serviceData, verifyCodes);
        }

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < resp.output.length; j++) {
                // Outputs are matched to inputs by object identity, scanning all outputs for each
                // child; a child missing from the output ends with an empty parent list.
                if (children[i] != resp.output[j].inputObject) {
                    continue;
                }

                int nData = resp.output[j].otherSideObjData.length;
                for (int k = 0; k < nData; k++) {
                    if (type.equals(resp.output[j].otherSideObjData[k].
                                    relationName)) {
                        // If two blocks carry the requested relation for the same child, the later
                        // one replaces the earlier one and only a debug message records it.
                        if (result[i] != null) {
                            LogHolder.debug("Warning: More than one data " +
                                            "structure for relation");
                        }
                        result[i] = resp.output[j].otherSideObjData[k].
                                    otherSideObjects;
                        // Some results contain nulls
                        if (result[i] != null && result[i].length > 0) {
                            // Null parents are dropped, and while hasErrors is set each null also
                            // records the child in _dsOfInaccessibleRevs. Example: parents [A,
                            // null, B] become [A, B], and the child is added once for the one null
                            // slot.
                            ArrayList newResult = new ArrayList();
                            for (int inx = 0; inx < result[i].length; inx++) {
                                if (result[i][inx] != null) {
                                    newResult.add(result[i][inx]);
                                }
                                else {
                                    if (hasErrors) {
                                        _dsOfInaccessibleRevs.add(children[i]);
                                    }
                                }
                            }
                            // A new array is built only when something was dropped; otherwise the
                            // server's array is kept as it is.
                            if (result[i].length != newResult.size()) {
                                result[i] = new ModelObject[newResult.size()];
                                result[i] = (ModelObject[]) newResult.
                                            toArray(result[i]);
                            }
                        }
                    }
                }
                // Only the first output that matches the child is used.
                break;
            }
            if (result[i] == null) {
                // Use empty array rather than null.
                result[i] = EMPTY_COMPONENT_ARRAY;
            }
        }

        // The refresh loads the parent objects for later property reads; hasMasterParents passes
        // false because it only tests whether any parent exists.
        if (refreshParents) {
            rm.refresh(result);
        }
        LogHolder.exiting("SOARelationHelper.findParents");
        return result;
    }

    public static boolean hasMasterDependency(Dataset dataset)
            throws CADPDMException {
        boolean result = false;

        // The dataset's type string is mapped to a PDM type and then to a CAD type; without a CAD
        // type, or when that type may not carry masters, false is returned without a relation
        // lookup.
        String pdmStr = SOADatasetHelper.getDatasetTypeString(dataset);
        PDMType pdm = TypeFactory.getFactory().getPDMType(pdmStr);
        CADType cad =
            ServiceManagerHolder.get().getTypeMap().cadType(pdm);

        if (cad != null && isMasterDependencyAllowed(cad)) {
            SOATypeMap itm = SOAServiceManagerHolder.get().getSOATypeMap();

            // Along with master relation add Foreign Master relation
            // also to fetch all the masters,foreign master functionalities
            ArrayList<String> masterDependencyTypes = new ArrayList<String>();
            // The master dependency type and any foreign master types are looked up together, so a
            // dataset related only through a foreign master relation also counts as having a
            // master dependency.
            masterDependencyTypes.add(itm.getMasterDependencyType());
            HashSet foreignMasterTypes = itm.getForeignMasterRelType();
            if(!ObjectUtil.isEmpty(foreignMasterTypes) ) {
                masterDependencyTypes.addAll(foreignMasterTypes);
            }
            String[] masterRels = masterDependencyTypes.toArray(new String[masterDependencyTypes.size()]);

            ModelObject[] masters = getRelated(dataset, masterRels);
            // True as soon as any related object exists over any of the collected relation types.
            result = !ObjectUtil.isEmpty(masters);
        }
        return result;
    }

    public static boolean findMasterParentInfo(OperationElement elem,
                                               Collection items)
            throws CADPDMException {
        // Returns false when the element's type cannot carry masters, true when it has no dataset
        // in Teamcenter yet, true when no master parent is found, and otherwise the result of
        // merging the found parents into items.
        if (!isMasterDependencyAllowed(elem)) {
            return false;
        }

        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null) {
            return true;
        }

        Map itemMap = new HashMap();
        // itemMap is filled as MultiFieldKeyID to a map of PDMIdentifier to SOAInfo before
        // SOAItemCollector merges it into items.
        boolean hasParents = addMasterParentInfo(itemMap, elem);
        boolean result = true;
        if (hasParents) {
            result = SOAItemCollector.addItemMapToItemCollection(itemMap,
                                                                 items);
        }

        return result;
    }

    public static boolean addMasterParentInfo(Map itemMap, OperationElement elem)
        throws CADPDMException {
        // Without a dataset there is nothing to look up, so false is returned and itemMap stays
        // unchanged.
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null) {
            return false;
        }

        boolean hasParents = false;
        String type = SOADatasetHelper.getDatasetTypeString(elem);
        // Parents are searched for the dataset, its item revision and its item in turn, all
        // filtered by the element's dataset type; each step runs even after an earlier hit, so
        // itemMap gathers parents of all three.
        if (addMasterParentInfo(itemMap, ds, type)) {
            hasParents = true;
        }

        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        if (addMasterParentInfo(itemMap, rev, type)) {
            hasParents = true;
        }

        Item item = SOAItemHelper.getExistingItem(elem);
        if (addMasterParentInfo(itemMap, item, type)) {
            hasParents = true;
        }

        return hasParents;
    }

    public static boolean[] hasMasterParents(OperationElement[] elems)
        throws CADPDMException {
    LogHolder.entering("SOARelationHelper.hasMasterParents");
    // Each result starts false; it becomes true for family table generics without a server call,
    // or when the element's item or item revision is the secondary of a master dependency
    // relation.
    int n = elems.length;
    boolean[] result = new boolean[n];
    Dataset[] datasets = new Dataset[n];
    int nChecks = 0;
    Collection skipElems = new ArrayList();

    for (int i = 0; i < n; i++) {
        // Elements whose type cannot carry masters, or that have no dataset, are skipped and stay
        // false.
        if (!isMasterDependencyAllowed(elems[i])) {
            result[i] = false;
            skipElems.add(elems[i]);
        }
        else {
            datasets[i] = SOADatasetHelper.getExistingDataset(elems[i]);
            if (datasets[i] == null) {
                result[i] = false;
                skipElems.add(elems[i]);
            } // else add elems[i] to list to be checked
            else {
                // The cast requires every element with a dataset at this point to be an
                // SOAOperationElement.
                if (elems[i] != null
                        && ((SOAOperationElement) elems[i]).isFamilyTableGeneric()) {
                    //set master parents as true for table generic
                    result[i] = true;
                    skipElems.add(elems[i]);
                } else {
                    // nChecks must equal the number of elements left out of skipElems, because the
                    // second loop fills exactly that many slots of objs and indexMap.
                    nChecks++;
                }
            }
        }
    }

    if (nChecks > 0) {
        // Item and item revision of each checked element
        ModelObject[] objs = new ModelObject[2 * nChecks];
        // Layout: for the j-th checked element, objs[2j] is its item, objs[2j+1] its item revision
        // and indexMap[j] its index in elems. Example: with elems 0 to 3 and element 1 skipped,
        // indexMap is {0, 2, 3} and element 2 uses objs[2] and objs[3].
        int[] indexMap = new int[nChecks];

        int j = 0;
        for (int i = 0; i < n; i++) {
            if (skipElems.contains(elems[i])) {
                continue;
            }

            indexMap[j] = i;
            int k = 2 * j;
            objs[k] = SOAItemHelper.getExistingItem(elems[i]);
            objs[k + 1] = SOAItemHelper.getExistingItemRev(elems[i]);
            j++;
        }

        SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
        // Every item and revision goes to the server in one expand call; the refresh is skipped
        // because only emptiness is tested.
        ModelObject[][] parents =
        findParents(objs, tm.getMasterDependencyType(), false);
        for (int j1 = 0; j1 < nChecks; j1++) {
            int i = indexMap[j1];
            int k = j1 * 2;
            // Any parent of either object counts; unlike addMasterParentInfo, the parent's dataset
            // type is not compared here.
            if (!ObjectUtil.isEmpty(parents[k]) ||
                !ObjectUtil.isEmpty(parents[k + 1])) {
                result[i] = true;
            }
        }
    }

        LogHolder.exiting("SOARelationHelper.hasMasterParents");
        return result;
    }

    /**
     * Returns false for a null or empty list; otherwise the answer depends on the type test of the
     * leading entry, which is cast to Dataset, so the list must hold datasets.
     */
    private static boolean containsMasterParents(ModelObject[] parents, String childType) throws CADPDMException {
    LogHolder.entering("SOARelationHelper.containsMasterParents");
    if (!ObjectUtil.isEmpty(parents)) {
        // Only the first parent is checked
        for (int i = 0; i < parents.length; i++) {
            Dataset ds = (Dataset) parents[i];

        if (SOADatasetHelper.isType(ds, childType)) {
                return true;
            } else {
                return false;
            }
        }
    }
    LogHolder.exiting("SOARelationHelper.containsMasterParents");
    return false;
    }

    /**
     * Finds datasets that hold a master dependency relation to childComp and, for those of
     * childType, files their PDM infos into parentItems as MultiFieldKeyID to a map of
     * PDMIdentifier to SOAInfo; a repeated PDMIdentifier replaces the earlier info. Returns true
     * when at least one info was stored.
     */
    private static boolean addMasterParentInfo(Map parentItems,
                                               ModelObject childComp,
                                               String childType)
            throws CADPDMException {
        boolean result = false;

        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOATypeMap tm = ism.getSOATypeMap();

        ModelObject[] childComps = new ModelObject[1];
        childComps[0] = childComp;

        ModelObject[][] parents = findParents(childComps,
                                              tm.getMasterDependencyType());
        // findParents returns one row for the single child and never a null row, so parents[0] can
        // be read directly; its entries are cast to Dataset.
        if (!ObjectUtil.isEmpty(parents)) {
            for (int i = 0; i < parents[0].length; i++) {
                Dataset ds = (Dataset) parents[0][i];

        // Parents of another dataset type are ignored, so a master relation from an unrelated
        // dataset kind adds nothing.
        if (SOADatasetHelper.isType(ds, childType)) {
                    List infoList = new ArrayList(16);
                    int n = SOAItemCollector.findPDMInfo(infoList, ds);
                    // The count returned by findPDMInfo drives a countdown that reads infoList
                    // from index n-1 down to 0; the order does not matter because entries are
                    // stored by key.
                    while (n-- > 0) {
                        SOAInfo info = (SOAInfo) infoList.get(n);
                        MultiFieldKeyID mfkID = info.getMultiFieldKeyID();
                        Map revisions = (Map) parentItems.get(mfkID);
                        if (revisions == null) {
                            revisions = new HashMap(13);
                            parentItems.put(mfkID, revisions);
                        }

                        revisions.put(info.getPDMIdentifier(), info);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------

    public static PDMIdentifier[] getMasterPDMIdentifiers(IManIdentifier[] ids)
        throws CADPDMException {

        // Without item data, the private overload looks up items, revisions and datasets from each
        // identifier's MultiFieldKeyID.
        return getMasterPDMIdentifiers(ids, null, null, null);
    }

    public static PDMIdentifier[] getMasterPDMIdentifiers(SOAInfo[] infos)
        throws CADPDMException {

        // The infos already hold the Teamcenter item, revision and dataset, so these parallel
        // arrays let the private overload skip its lookup step.
        int n = infos.length;
        IManIdentifier[] ids = new IManIdentifier[n];
        Item[] items = new Item[n];
        ItemRevision[] itemRevs = new ItemRevision[n];
        Dataset[] datasets = new Dataset[n];

        for (int i = 0; i < n; i++) {
            ids[i] = (IManIdentifier) infos[i].getPDMIdentifier();
            items[i] = infos[i].getIMANComponentItem();
            itemRevs[i] = infos[i].getIMANComponentItemRevision();
            datasets[i] = infos[i].getIMANComponentDataset();
        }

        return getMasterPDMIdentifiers(ids, items, itemRevs, datasets);
    }

    /**
     * For each identifier, result[i] is ids[i] itself when its dataset has no master relation, a
     * new IManIdentifier for the master dataset when one resolves, or null when no dataset exists
     * or no master dataset is found.
     */
    private static PDMIdentifier[]
        getMasterPDMIdentifiers(IManIdentifier[] ids, Item[] items,
                                ItemRevision[] itemRevs, Dataset[] datasets)
            throws CADPDMException {

        int n = ids.length;
        PDMIdentifier[] result = new PDMIdentifier[n];

        // If parent item info was not provided, find it now.
        if (items == null) {
            // All four arrays stay index-aligned with ids; entries that cannot be resolved stay
            // null and are skipped by the later loops.
            items = new Item[n];
            itemRevs = new ItemRevision[n];
            datasets = new Dataset[n];

            int[] indexMap = new int[n];
            List itemIDList = null;
            int j = 0;

            for (int i = 0; i < n; i++) {
                MultiFieldKeyID mfkID =
                        (MultiFieldKeyID) ids[i].getMultiFieldKeyID();
                // Only identifiers with a MultiFieldKeyID are looked up, and indexMap records
                // where each looked-up key belongs. Example: keys only on ids 0 and 2 give a
                // lookup of two keys with indexMap starting {0, 2}.
                if (mfkID != null) {
                    if (itemIDList == null) {
                        itemIDList = new ArrayList();
                    }

                    itemIDList.add(mfkID);
                    indexMap[j++] = i;
                }
            }

            if (!ObjectUtil.isEmpty(itemIDList)) {
                int nIDs = itemIDList.size();
                MultiFieldKeyID[] mfkIDs = new MultiFieldKeyID[nIDs];
                itemIDList.toArray(mfkIDs);

                // One batched item lookup; foundItems is parallel to mfkIDs and holds null for
                // keys that have no item.
                Item[] foundItems = SOAItemHelper.findExistingItems(mfkIDs);
                for (int j1 = 0; j1 < nIDs; j1++) {
                    int i = indexMap[j1];

                    if (foundItems[j1] != null) {
                        items[i] = foundItems[j1];
                        String revID = ids[i].getItemRevision();
                        ItemRevision rev = SOAItemHelper.getExistingItemRev(
                                           foundItems[j1], revID);
                        if (rev != null) {
                            itemRevs[i] = rev;

                            String name = ids[i].getDatasetName();
                            String type = ids[i].getPDMType().getString();
                            // The dataset is picked among the revision's CAD datasets by the
                            // identifier's name and PDM type; a missing revision or dataset leaves
                            // the slot null.
                            datasets[i] = SOADatasetHelper.getExistingDataset(
                                          SOADatasetHelper.getCADDatasets(rev),
                                          name, type);
                        }
                    }
                }
            }
        }

        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOATypeMap map = ism.getSOATypeMap();
        String depRelType = map.getMasterDependencyType();

        String[] types = new String[n];
        ModelObject[][] childObjects = new ModelObject[n][];

        for (int i = 0; i < n; i++) {
            if (datasets[i] == null) {
                continue;
            }

            PDMType t = ids[i].getPDMType();
            if (t != null) {
                types[i] = t.getString();
            }

            // A found dataset whose identifier has no type string is a programming error, because
            // the type is needed below to pick the master dataset in the child's revision.
            if (ObjectUtil.isEmpty(types[i])) {
                throw new ProgrammerException(ids[i] + " has no dataset type");
            }

            // Master dependency children of each dataset; they may be items, item revisions or
            // datasets, each handled by its own case below.
            childObjects[i] = getRelations(datasets[i], depRelType);
        }

        // ---------------------------------------------------------------------

        SOAChildHolder[][] children = new SOAChildHolder[n][];
        // Holders whose master is an item collect here; their default revisions are fetched
        // afterwards in one batched call.
        List needItem = null;

        for (int i = 0; i < n; i++) {
            if (datasets[i] == null) {
                continue;
            }

            int nChildren = childObjects[i].length;
            children[i] = new SOAChildHolder[nChildren];
            for (int j = 0; j < nChildren; j++) {
                children[i][j] = new SOAChildHolder();

                // A null entry leaves the holder empty, which later produces the non-existent
                // dataset warning.
                if (childObjects[i][j] == null) {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Dataset " + datasets[i].getUid() +
                                      " has master dependency relation but " +
                                      "no master in it.");
                }
                else if (childObjects[i][j] instanceof Item) {
                    // For an item master the revision is not known yet; it is filled from
                    // findDefaultItemRev below.
                    children[i][j].item = (Item) childObjects[i][j];

                    if (needItem == null) {
                        needItem = new ArrayList();
                    }

                    needItem.add(children[i][j]);
                }
                else if (childObjects[i][j] instanceof ItemRevision) {
                    ItemRevision rev = (ItemRevision) childObjects[i][j];
                    children[i][j].rev = rev;
                    // The item of a revision master is read from the revision, so no batch lookup
                    // is needed for it.
                    children[i][j].item = SOAItemHelper.getExistingItem(rev);
                }
                else if (childObjects[i][j] instanceof Dataset) {
                    // A dataset master is taken from the same item revision as the parent dataset,
                    // so the parent's revision and item are reused.
                    children[i][j].dataset = (Dataset) childObjects[i][j];
                    children[i][j].rev = itemRevs[i];
                    children[i][j].item = items[i];
                }
                else {
                    // Any other object type stops the whole computation with a PDMException.
                    throw new PDMException("Unexpected child type for " +
                                               childObjects[i][j]);
                }
            }
        }

        if (!ObjectUtil.isEmpty(needItem)) {
            int nNeedItem = needItem.size();
            Item[] childItems = new Item[nNeedItem];
            for (int i = 0; i < nNeedItem; i++) {
                SOAChildHolder child = (SOAChildHolder) needItem.get(i);
                childItems[i] = child.item;
            }

            // revs is parallel to needItem; a null revision leaves the holder without a revision,
            // and that child then ends without a dataset.
            ItemRevision[] revs =
                SOAItemHelper.findDefaultItemRev(childItems);
            for (int i = 0; i < nNeedItem; i++) {
                if (revs[i] != null) {
                    SOAChildHolder child =
                        (SOAChildHolder) needItem.get(i);
                    child.rev = revs[i];
                }
            }
        }

        // ---------------------------------------------------------------------

        for (int i = 0; i < n; i++) {
            if (datasets[i] == null) {
                continue;
            }

            int nChildren = childObjects[i].length;
            if (nChildren == 0) {
                // Simple dataset.
                result[i] = ids[i];
            }
            for (int j = 0; j < nChildren; j++) {
                SOAChildHolder child = children[i][j];
                // For item and revision masters the dataset is searched among the child revision's
                // CAD datasets by the parent dataset's type; the first match wins and further
                // matches are only logged.
                if (child.rev != null && child.dataset == null) {
                    ModelObject[] components =
                        SOADatasetHelper.getCADDatasets(child.rev);
                    for (int k = 0; k < components.length; k++) {
                        ModelObject childComp = components[k];
                        if (SOADatasetHelper.isType(childComp, types[i])) {
                            if (child.dataset == null) {
                                child.dataset = (Dataset) childComp;
                            } else {
                                LogHolder.log(Log.WARNING, "Item revision ", child.rev,
                                              " has datasets ", child.dataset,
                                              " and ", childComp,
                                              " that could be masters for ",
                                              ids[i]);
                            }
                        }
                    }
                }

                // An unresolved child only logs a warning; result[i] stays null unless another
                // child of the same dataset resolves.
                if (child.dataset == null) {
                    LogHolder.log(Log.WARNING, ids[i],
                                  " has a master relationship to a " +
                                  "non-existant dataset in ", needItem, " ",
                                  child.rev);
                } else if (result[i] == null) {
                    // The first resolved child defines the master identifier from its item id,
                    // revision id, the parent's dataset type, the master dataset's name and the
                    // item's MultiFieldKeyID; later resolved children are only logged.
                    MultiFieldKeyID mfkID =
                        SOAItemHelper.getExistingMFKID(child.item);
                    result[i] = new IManIdentifier(
                                    SOAItemHelper.getExistingItemID(child.item),
                                    SOAItemHelper.getExistingRevID(child.rev),
                                    types[i],
                                    SOAItemHelper.getName(child.dataset),
                                    mfkID);
                } else {
                    LogHolder.log(Log.WARNING, "Besides ", result,
                                  ", found dataset ", child.dataset,
                                  " in ", child.rev, " is also a master for ",
                                  ids[i]);
                }
            }
        }


        return result;
    }

    // -------------------------------------------------------------------------

    public static void setRelations(ModelObject primary,
                                    String relType,
                                    ModelObject[] secondaries)
            throws CADPDMException {
        // Creates relType relations from primary to each secondary in one createOrUpdateRelations
        // call, then re-reads the relType property of the primary so the client cache shows them.
        // With an empty secondaries array the create call still runs with zero infos and no reload
        // follows.
        LogHolder.entering("SOARelationHelper.setRelations");
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - setRelations");
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        // One info per secondary, all sharing the same primary and relation type.
        int nInfos = secondaries.length;
        com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[] infos =
            new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[nInfos];
            for (int ii = 0; ii < secondaries.length; ii++) {
                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo info =
                    new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo();
                    info.primaryObject = primary;
                    info.relationType = relType;
                    info.secondaryObject = secondaries[ii];
                    infos[ii] = info;
        }
        com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref pref =
        new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref();
        pref.info = new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2[0];

        com.teamcenter.services.strong.cad.DataManagementService dm =
            ssm.getCadDataManagementService();
        com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsResponse resp =
            dm.createOrUpdateRelations(infos, false, pref);
        SOAExceptionHelper.handleServiceError(resp.serviceData);

        //Forcing Reload relations
        Map relObjs = new HashMap();
        // Primaries are grouped by relation type so each type needs one getProperties call; here
        // every info shares relType, so the primary appears once per secondary in a single call.
        for (int i = 0; i < nInfos; i++) {
            List objs = (List) relObjs.get(infos[i].relationType);
            if (objs == null) {
                objs = new ArrayList();
                relObjs.put(infos[i].relationType, objs);
            }

            objs.add(infos[i].primaryObject);
        }

        if (!relObjs.isEmpty()) {
            DataManagementService dmService = ssm.getDataManagementService();
            SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
            // The empty property policy is active only inside the try block; the finally block
            // restores the default even when getProperties or error handling throws.
            ppm.setEmptyPropertyPolicy();

            try {
                Iterator iter = relObjs.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String[] props = {(String) entry.getKey()};
                    List objList = (List) entry.getValue();
                    int nObjs = objList.size();
                    ModelObject[] objs = new ModelObject[nObjs];
                    objList.toArray(objs);
                    ServiceData sd = dmService.getProperties(objs, props);
                    SOAExceptionHelper.handleServiceError(sd);
                }
            }
            finally {
                ppm.setDefaultPropertyPolicy();
            }
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call ends - setRelations");
        LogHolder.exiting("SOARelationHelper.setRelations");
    }

    /**
     * Runs in a fixed order: caches relations and version children, records family instances,
     * gathers relation infos and removals per element, deletes stale relations with their user
     * data, creates user data for new relations, creates the relations, reloads relation
     * properties and last refreshes top generic relations.
     */
    public static void updateRelations(OperationElement[] elems)
            throws CADPDMException {
        LogHolder.entering("SOARelationHelper.updateRelations");
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - updateRelations");
        int n = elems.length;
        // An empty array returns before any server call or configuration read.
        if (n <= 0) {
            return;
        }

        // The AS_SAVED settings are read once per process; later configuration changes do not
        // reach _asSaved, _asSavedMaster or _asSavedLimit.
        if (_updateRelationsNeedsInit) {
            updateRelationsInit();
        }

        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        // Cache relations of all operation elements. This will cache complete
        // relations information to avoid calling getParent SOA multiple times.
        SOARelationCache.cacheRelations(elems);

        // Cache all children dataset version
        cacheAllDatasetVersionChildren(elems);

        // Collect info for changes that we need to make.

        // Use LinkedHashMap, so infos in the same order as elements in elems.
        LinkedHashMap infoList = new LinkedHashMap();
        // rmRelList collects RelationShipInfo entries from every element; they are deleted only
        // after all elements have been prepared.
        List rmRelList = new ArrayList();

        // Record child <instance>
        // For each elem, record child <instance> if family table part is used
        // for saving.
        for (int i = 0; i < n; i++) {
            // Builds _partFamilyMap: for every master relation, the element is listed once under
            // its master child identifier when canAddNonMasterRelations allows it. Example:
            // instances A and B with master G give {G: [A, B]}, and prepareUpdateInfos for G then
            // adds non-master relations from G to A and B.
            CADRelation[] masterRels = elems[i].getMasterRelations();
            for (int idx = 0; idx < masterRels.length; idx++) {
                CADIdentifier childID = masterRels[idx].getChild();
                boolean cadUpdatePartFamilyMap = canAddNonMasterRelations(elems[i], childID);
                if (childID != null && cadUpdatePartFamilyMap) {

                // prepare list of save as parts
                ArrayList instances = new ArrayList();
                if (_partFamilyMap.containsKey(childID)) {
                    instances = (ArrayList) _partFamilyMap.get(childID);
                }
                if (!instances.contains(elems[i])) instances.add(elems[i]);
                _partFamilyMap.put(childID, instances);
                }
            }
        }

        // The map has to stay filled while every prepareUpdateInfos call runs, because it and
        // addRemoveRelationsInfo both read it; the finally block clears it even on failure so no
        // entry carries into the next call.
        try {
        // Make changes as needed
        for (int i = 0; i < n; i++) {
            // Each element adds relations to create to infoList, as info mapped to its old-name
            // map, and relations to delete to rmRelList; a wanted relation that already exists
            // with matching user data is taken out of the delete list instead of being recreated.
            prepareUpdateInfos(elems[i], infoList, rmRelList);
        }
        } finally {
            //finally clear family part map
        _partFamilyMap.clear();
        }

        // Delete the relations that are no longer needed, with their user data.
        deleteRelationsAndUserDataObjs(rmRelList);

        int nInfos = infoList.size();
        ServiceManager sm = ServiceManagerHolder.get();
        // The metadata mediator turns infoList into create inputs for the user data objects
        // attached to new relations.
        SOAMetadataMediator metadataMediator = (SOAMetadataMediator)
                sm.getMediator(SOAMetadataMediator.class);

        if (nInfos > 0) {
        try {
            // The create types and createObjects are reached by reflection through their class
            // names; any failure in loading, lookup or the call itself is wrapped in the
            // CADPDMException thrown below.
            String createIn = "com.teamcenter.services.strong.core._2008_06.DataManagement$CreateIn";
            String createResponse = "com.teamcenter.services.strong.core._2008_06.DataManagement$CreateResponse";
            String createOut = "com.teamcenter.services.strong.core._2008_06.DataManagement$CreateOut";
            String dmService = "com.teamcenter.services.strong.core.DataManagementService";

            Class createInClass = Class.forName(createIn);
            Class createResponseClass = Class.forName(createResponse);
            Class dmServiceClass = Class.forName(dmService);
            Class createOutClass = Class.forName(createOut);
            Field createResponseServDataField = createResponseClass.getField("serviceData");
            Field createResponseOutputField = createResponseClass.getField("output");
            Field createOutObjectsField = createOutClass.getField("objects");

            // Class of an empty CreateIn array, needed to find createObjects(CreateIn[]) by its
            // signature.
            Class parms = Array.newInstance(createInClass, 0).getClass();
            Method mth = dmServiceClass.getMethod("createObjects",
                                             new Class[] { parms });

            Object createArgs = metadataMediator.prepareRelData(infoList);

            if (createArgs != null) {
                Object[] createArgsArr = (Object[]) createArgs;
                ArrayList actualCreateArgsList = new ArrayList();

                // Null entries from prepareRelData are dropped before the call, so the created
                // outputs line up only with the non-null inputs.
                if (createArgsArr != null && createArgsArr.length > 0) {
                    for (int i = 0; i < createArgsArr.length; i++) {
                        if (createArgsArr[i] != null) {
                            actualCreateArgsList.add(createArgsArr[i]);
                        }
                    }
                }
                // No create call is made when every input was null; the relations are then created
                // without new user data.
                if (actualCreateArgsList.size() > 0) {
                    Object actualCreateArgs = Array.newInstance(createInClass,
                                                  actualCreateArgsList.size());

                    Iterator actualCreateArgsIter = actualCreateArgsList.iterator();
                    int tmpIdx = 0;
                    while (actualCreateArgsIter.hasNext()) {
                        Array.set(actualCreateArgs, tmpIdx, actualCreateArgsIter.next());
                        tmpIdx++;
                    }
                    Object dmObj = ssm.getDataManagementService();
                    Object result = mth.invoke(dmObj, new Object[] {actualCreateArgs});
                    ServiceData sd = (ServiceData) createResponseServDataField.get(result);
                    Object[] output = (Object[]) createResponseOutputField.get(result);
                    SOAExceptionHelper.handleServiceError(sd);

                    // A count mismatch would break the positional pairing below, so it is refused.
                    if (actualCreateArgsList.size() != output.length) {
                        throw new CADPDMException("Number of output objects " +
                                                  "is not same as input");
                    }

                    // Outputs are consumed in order, one per infoList entry with a non-null
                    // old-name map, and the first created object becomes that relation's userData;
                    // this pairing requires prepareRelData to emit its non-null inputs in the same
                    // order as those entries.
                    Iterator iter = infoList.entrySet().iterator();
                                    int idx = 0;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        if (entry.getValue() != null) {
                            ModelObject[] objects = (ModelObject[])
                                    createOutObjectsField.get(output[idx]);
                            com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo rel =
                                (com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo)
                                     entry.getKey();
                            rel.userData = objects[0];
                            idx++;
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Every failure in the reflective block, including service errors raised by
            // handleServiceError and the count check, is rewrapped with this one message.
            throw new CADPDMException("Error while create Deferred Rename Data", e);
        }
        }

        if (nInfos > 0) {
        com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[] infos =
        new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[nInfos];
        // Keys come out in insertion order, the order of elems, and now carry the userData set
        // above.
        infos = (com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[]) infoList.
            keySet().toArray(infos);

        // Save changes
    com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref pref =
        new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref();
            pref.info = new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2[0];
        com.teamcenter.services.strong.cad.DataManagementService dm =
            ssm.getCadDataManagementService();
        com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsResponse resp =
            dm.createOrUpdateRelations(infos, false, pref);
        SOAExceptionHelper.handleServiceError(resp.serviceData);

        // Forcing reload of relations in MMS cache

        Map relObjs = new HashMap();
        // As in setRelations, primaries are grouped per relation type and that property is re-read
        // so the client cache shows the new relations.
        for (int i = 0; i < nInfos; i++) {
            List objs = (List) relObjs.get(infos[i].relationType);
            if (objs == null) {
                objs = new ArrayList();
                relObjs.put(infos[i].relationType, objs);
            }

            objs.add(infos[i].primaryObject);
        }

        if (!relObjs.isEmpty()) {
            DataManagementService dmService = ssm.getDataManagementService();
            SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
            ppm.setEmptyPropertyPolicy();

            try {
                Iterator iter = relObjs.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String[] props = {(String) entry.getKey()};
                    List objList = (List) entry.getValue();
                    int nObjs = objList.size();
                    ModelObject[] objs = new ModelObject[nObjs];
                    objList.toArray(objs);
                    ServiceData sd = dmService.getProperties(objs, props);
                    SOAExceptionHelper.handleServiceError(sd);
                }
            }
            finally {
                ppm.setDefaultPropertyPolicy();
            }
        }

        }

        // Update the Product Explorer GRM relations if the master is a Generic
        updateGRMsforTopGenericSave(elems);
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - updateRelations");
        LogHolder.exiting("SOARelationHelper.updateRelations");
    }

    /**
     * For instance elements whose master element is an operand, finds master dependency relations
     * ending at the generic's dataset, item or revision from datasets whose file name matches the
     * instance dataset, and gives each such relation a new user data object holding the instance's
     * name.type; old user data objects are then deleted.
     */
    private static void updateMasterGRMs(OperationElement[] elems)
        throws CADPDMException {

        LogHolder.entering("SOARelationHelper.updateMasterGRMs");
        if ( elems == null || elems.length == 0) {
            return;
        }

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagementService dm = ssm.getDataManagementService();
        try {
            SOAServiceManager ism = SOAServiceManagerHolder.get();
            SOATypeMap map = ism.getSOATypeMap();
            String depRelType = map.getMasterDependencyType();
            // Each generic element maps to the set of its instance elements found in elems.
            HashMap genElemToInstElems = new HashMap();

            // Generic (Datasets/Items/Item Revisions) -> generic element map
            HashMap mObjToElemMap = new HashMap();

            Collection parentDsTypesCol = new HashSet();

            for (int i = 0; i < elems.length; i++) {
                if (!elems[i].isMaster()) {
                    CADIdentifier genId = elems[i].getMasterDependency();
                    OperationElement gElem = (elems[i].getOperationCollection()).getAny(genId);
                    // Only generics that are operands of this operation are handled; a generic is
                    // recorded once, with its dataset, item and revision all mapping back to it.
                    if (gElem.isOperand()) {

                        Collection instElems = new HashSet();
                        if (genElemToInstElems.containsKey(gElem)) {
                            instElems = (Collection) genElemToInstElems.get(gElem);
                        }
                        else {
                            // Store the generic dataset, item and item revision
                            SOAInfo info = (SOAInfo)gElem.getPDMInfo();
                            mObjToElemMap.put(SOADatasetHelper.getExistingDataset(gElem),gElem);
                            String pdmType = SOADatasetHelper.getDatasetTypeString(SOADatasetHelper.getExistingDataset(gElem));
                            // Parent dataset types are gathered from the generics so
                            // findParentsWithRel limits parents to those types.
                            if(!parentDsTypesCol.contains(pdmType)) {
                                parentDsTypesCol.add(pdmType);
                            }
                            mObjToElemMap.put(info.getIMANComponentItem(),gElem);
                            mObjToElemMap.put(info.getIMANComponentItemRevision(),gElem);
                        }
                        instElems.add(elems[i]);
                        // generic to instance list map
                        genElemToInstElems.put(gElem,instElems);
                    }
                }
            }

            if (genElemToInstElems.size() == 0) {
                // no generic/instance case in this part
                return;
            }

            ModelObject[] inputObj = new ModelObject[mObjToElemMap.size()];
            inputObj = (ModelObject[]) mObjToElemMap.keySet().toArray(inputObj);
            HashMap inputObjToDsNameToRelListMap = new HashMap();
             String[] parentDsTypes = new String[parentDsTypesCol.size()];
             parentDsTypes =(String[]) parentDsTypesCol.toArray(parentDsTypes);
             // The result map is keyed by input object and then by parent dataset file name,
             // giving the relations from each such dataset.
             findParentsWithRel(inputObj, depRelType,parentDsTypes,inputObjToDsNameToRelListMap);

             HashMap relToNameMap = new HashMap();
             Iterator mObjIter = inputObjToDsNameToRelListMap.keySet().iterator();
             while(mObjIter.hasNext()) {
                 ModelObject mObj = (ModelObject)mObjIter.next();
                 HashMap dsNameToRelList = (HashMap)inputObjToDsNameToRelListMap.get(mObj);
                 OperationElement gElem =(OperationElement)mObjToElemMap.get(mObj);
                 Collection instElems =(Collection)genElemToInstElems.get(gElem);
                 Iterator instElemIter = instElems.iterator();
                 while(instElemIter.hasNext()) {
                    OperationElement instElem = (OperationElement)instElemIter.next();
                    // A relation is picked when its parent dataset's file name equals the instance
                    // dataset's file name; the stored value is name.type of the instance's CAD
                    // identifier.
                    if(dsNameToRelList.containsKey(SOADatasetHelper.getFileName(SOADatasetHelper.getExistingDataset(instElem)))) {
                        ArrayList relList =(ArrayList) dsNameToRelList.get(SOADatasetHelper.getFileName(SOADatasetHelper.getExistingDataset(instElem)));
                        Iterator relIter = relList.iterator();
                        while(relIter.hasNext()) {
                            ImanRelation rel = (ImanRelation)relIter.next();
                            relToNameMap.put(rel,instElem.getCADIdentifier().getCADName()+"."+instElem.getCADIdentifier().getCADType());
                        }
                    }
                 }
             }


             if(relToNameMap.size() == 0) {
                 return;
             }

             LogHolder.debug(3,"Number of Master ImanRelations to be updated:",relToNameMap.size());

            // Old user data is gathered before new objects are created, so it can be deleted after
            // the relations point at the new ones.
            Collection userDataObjsToDelete = new HashSet();

            /* collect existing userData objs to be deleted later */
            Iterator imanRelIter = relToNameMap.keySet().iterator();
            while(imanRelIter.hasNext()) {
                ImanRelation iRel = (ImanRelation) imanRelIter.next();
                ModelObject obj = iRel.get_user_data();
                if (obj != null) {
                    userDataObjsToDelete.add(obj);
                }
            }

            /* Create user data for the relations */
            HashMap relToUserDataObjMap = prepareAndCreateUserDataForTopGenSave(relToNameMap);

            //prepare relation info
            Iterator iter = relToUserDataObjMap.keySet().iterator();
            // prepareAndCreateUserDataForTopGenSave returns an empty map when deferred rename user
            // data creation is off, and then no relation is updated here.
            ArrayList relToBeUpdated = new ArrayList();
            while(iter.hasNext()) {
                ImanRelation rel = (ImanRelation) iter.next();
                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo info =
                    new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo();
                // Each info names an existing relation and its new userData; primary, secondary
                // and relation type are left unset.
                info.relation = rel;
                info.userData = (ModelObject) relToUserDataObjMap.get(rel);
                relToBeUpdated.add(info);
            }

            if(relToBeUpdated.size() > 0) {

                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[] infos = new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[relToBeUpdated.size()];
                infos = (com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[]) relToBeUpdated.toArray(infos);
                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref pref =
                    new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref();
                pref.info = new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2[0];

                /* Update the relation */
                com.teamcenter.services.strong.cad.DataManagementService cadDm =
                        ssm.getCadDataManagementService();
                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsResponse resp =
                        cadDm.createOrUpdateRelations(infos, false, pref);
                SOAExceptionHelper.handleServiceError(resp.serviceData);


            }

            /* Delete old user data objects */
            if (userDataObjsToDelete.size() > 0) {
                ModelObject[] objsToDeletedArr = new ModelObject[userDataObjsToDelete.size()];
                userDataObjsToDelete.toArray(objsToDeletedArr);
                ServiceData sd = dm.deleteObjects(objsToDeletedArr);
                SOAExceptionHelper.handleServiceError(sd);
            }
        }
        catch (Exception ex) {
            // Every exception, including NotLoadedException from get_user_data, is logged and
            // rewrapped.
            LogHolder.log(ex);
            throw new CADPDMException ("Error while updating Master GRMs", ex);
        }
        LogHolder.exiting("SOARelationHelper.updateMasterGRMs");
        return;
    }

    /**
     * Handles master elements that carry generic to instance name maps: finds the master
     * dependency relations between each top generic and its instances, attaches new user data
     * holding the instance name to each relation, and deletes the old user data objects.
     */
    private static void updateGRMsforTopGenericSave(OperationElement[] elems) throws CADPDMException {
        LogHolder.entering("SOARelationHelper.updateGRMsforTopGenericSave");
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - updateGRMsforTopGenericSave");
        if ( elems == null || elems.length == 0) {
            return;
        }
        try {
                SOAServiceManager ssm = SOAServiceManagerHolder.get();
                DataManagementService dm = ssm.getDataManagementService();
                Collection topGenerics = new ArrayList();
                OperationCollection opColln = elems[0].getOperationCollection();
                for (int i = 0; i < elems.length; i++) {
                    // Elements are cast to SOAOperationElement here and the top generics to
                    // SOACheckInElement below, so they must be SOA check-in elements.
                    SOAOperationElement elem = (SOAOperationElement) elems[i];
                    // Only master elements with a non-empty generic to instance map count as top
                    // generics.
                    if (elem.getGenAndInstMaps() != null && elem.getGenAndInstMaps().size() > 0) {
                        if (((OperationElement)elem).isMaster()) {
                            topGenerics.add(elem);
                        }
                    }
                }
                if (topGenerics.size() == 0) {
                    return;
                }


                // Obtain the GRMs between top generics and their instances
                OperationElement[] elemArr = new OperationElement[topGenerics.size()];
                elemArr = (OperationElement[]) topGenerics.toArray(elemArr);
                // Maps each element to a map from genName|instName keys to
                // GenInstPairAndImanRelationData; elements without a dataset are absent and are
                // skipped below.
                HashMap elemGenToInstDsNameToRelListMap = getTopGenericGRMs(elemArr);
                Collection userDataObjsToDelete = new HashSet();

        Iterator topGenericsIter = topGenerics.iterator();
        HashMap iRelToInstName = new HashMap();
                while(topGenericsIter.hasNext()) {
                    SOACheckInElement topGen = (SOACheckInElement)topGenericsIter.next();
                    Hashtable genAndInstMap = topGen.getGenAndInstMaps();

                    if(!elemGenToInstDsNameToRelListMap.containsKey(topGen)) {
                        continue;
                    }
                    HashMap genAndInstRelListFromTc =(HashMap) elemGenToInstDsNameToRelListMap.get(topGen);
                    if(genAndInstMap.size() >0 && genAndInstRelListFromTc.size() == 0) {
                    }

                    Iterator genIter = genAndInstMap.keySet().iterator();
                    while(genIter.hasNext()) {
                        String genName = (String)genIter.next();
                        ArrayList instanceList = (ArrayList)genAndInstMap.get(genName);
                        Iterator instIter = instanceList.iterator();
                        while(instIter.hasNext()) {
                            String instName = (String)instIter.next();
                            // Keys pair the generic and instance file names in the form built by
                            // collectMasterParents. Example: generic G1 with instance I1 gives the
                            // key G1|I1.
                            String key = genName+"|"+instName;
                            if(genAndInstRelListFromTc.containsKey(key)) {
                                GenInstPairAndImanRelationData r = (GenInstPairAndImanRelationData)genAndInstRelListFromTc.get(key);
                                ArrayList imanRel = r.getImanRelList();
                                Iterator imanRelIter = imanRel.iterator();
                                while(imanRelIter.hasNext()) {
                                    ImanRelation iRel = (ImanRelation) imanRelIter.next();
                                    ModelObject obj = iRel.get_user_data();
                                    if (obj != null) {
                                        userDataObjsToDelete.add(obj);
                                    }
                                    // A relation found under several keys keeps the last instance
                                    // name put for it.
                                    iRelToInstName.put(iRel,instName);
                                }
                            } else {
                                // No GRMs found between generic and instance
                                LogHolder.log(Log.WARNING,"Could not find Teamcenter GRMs for ",key);
                            }
                        }
                    }

                }

                // With deferred rename user data creation off, this map is empty, no relation is
                // updated and, by the check below, no old user data is deleted.
                HashMap relToUserDataObjMap = prepareAndCreateUserDataForTopGenSave(iRelToInstName);

                //Prepare relation info
                 Iterator iter = relToUserDataObjMap.keySet().iterator();
                 ArrayList relToBeUpdated = new ArrayList();
                 while(iter.hasNext()) {
                     ImanRelation rel = (ImanRelation) iter.next();
                     com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo info =
                         new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo();
                     info.relation = rel;
                     info.userData = (ModelObject) relToUserDataObjMap.get(rel);
                     relToBeUpdated.add(info);
                 }

                 if(relToBeUpdated.size() > 0) {

                     com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[] infos = new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[relToBeUpdated.size()];
                     infos = (com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo[]) relToBeUpdated.toArray(infos);
                     com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref pref =
                         new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref();
                     pref.info = new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2[0];


                     com.teamcenter.services.strong.cad.DataManagementService cadDm =
                             ssm.getCadDataManagementService();
                     com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsResponse resp =
                             cadDm.createOrUpdateRelations(infos, false, pref);
                     SOAExceptionHelper.handleServiceError(resp.serviceData);


                 }

                //Delete the old user data objects


                if (userDataObjsToDelete.size() > 0 && relToBeUpdated.size() > 0) {
                    ModelObject[] objsToDeletedArr = new ModelObject[userDataObjsToDelete.size()];
                    userDataObjsToDelete.toArray(objsToDeletedArr);
                    ServiceData sd = dm.deleteObjects(objsToDeletedArr);
                    SOAExceptionHelper.handleServiceError(sd);
                }

        }
        catch(NotLoadedException e) {
            // Only NotLoadedException is wrapped here; a CADPDMException from the calls above
            // passes through unchanged.
            throw new CADPDMException("Error while deleting Top Generic GRMs", e);
        }
        LogHolder.exiting("SOARelationHelper.updateGRMsforTopGenericSave");
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - updateGRMsforTopGenericSave");
    }

    /**
     * Reads the AS_SAVED settings once. A limit of 0 turns both flags off; any other limit keeps
     * them as configured and is later used as the number of versions to keep.
     */
    private static void updateRelationsInit() {
        SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        _asSaved = icfg.getIManVersionRelationCheckIn();
        _asSavedMaster = icfg.getIManVersionRelationCheckInMaster();

        _asSavedLimit = icfg.getIManVersionRelationLimit();
        if (_asSavedLimit == 0) {
            _asSaved = false;
            _asSavedMaster = false;
        }

        _updateRelationsNeedsInit = false;
    }

    /**
     * Collects the dataset of each element and of each related child element, loads all their
     * versions in one call, caches the relations of every version, and refreshes the children
     * found over the dependency, master, suppressed and exclude relations in one refresh call, so
     * updateRelations needs fewer later server calls.
     */
    private static void cacheAllDatasetVersionChildren(OperationElement[] elems) throws CADPDMException {

        int n = elems.length;
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - cacheAllDatasetVersionChildren");
        List dsList = null;

        for (int i = 0; i < n; i++) {
            Dataset ds = SOADatasetHelper.getExistingDataset(elems[i]);
            if (ds != null) {
                if (dsList == null) {
                    dsList = new ArrayList();
                }
                dsList.add(ds);
            }

            OperationCollection c = elems[i].getOperationCollection();
            // An element without an operation collection is a programming error; its own dataset
            // has already been added when this is checked.
            if (c == null) {
                throw new ProgrammerException("No OperationCollection for " + elems[i]);
            }
            CADRelation[] relations = elems[i].getRelations();
            int nRel = relations.length;
            for (int j = 0; j < nRel; j++) {
                CADRelation r = relations[j];
                CADIdentifier childCID = r.getChild();

                // Relation children are looked up in the element's collection; children that are
                // not in it add no dataset.
                OperationElement childElem = c.getAny(childCID);
                if (childElem != null) {
                    Dataset childDs = SOADatasetHelper.getExistingDataset(childElem);
                    if (childDs != null) {
                        if (dsList == null) {
                            dsList = new ArrayList();
                        }
                        dsList.add(childDs);
                    }
                }
            }
        }

        // Collect datasets to load properties of all dataset versions in a single call.
        // This will cache the collected information thus avoid further SOA calls.
        List allDsVersList = null;
        if (!ObjectUtil.isEmpty(dsList)) {
            Dataset[] allDs = new Dataset[dsList.size()];
            dsList.toArray(allDs);
            // One server call loads all versions of all collected datasets; the rows are flattened
            // into one list.
            Dataset[][] allDsVers = SOADatasetHelper.loadAllDatasetVersions(allDs);
            if (!ObjectUtil.isEmpty(allDsVers)) {
                allDsVersList = new ArrayList();
                ObjectUtil.addAll(allDsVers, allDsVersList);
            }
        }

        // Collect children of all dataset versions to pass it to SOA to cache it in SOA manager
        if (!ObjectUtil.isEmpty(allDsVersList)) {
            // The relations of every version are cached before getRelationsList reads them below.
            SOARelationCache.cacheRelations(allDsVersList);

            SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
            String depRel = map.getDependencyType();
            String excludedDepRel = null;
            String masterDepRel = map.getMasterDependencyType();
            String suppressedDepRel = map.getSuppressedDependencyType();
            excludedDepRel = map.getExcludeDependencyType();
            Set allChildren = new HashSet();

            Iterator iter = allDsVersList.iterator();

            while (iter.hasNext()) {
                ModelObject ds = (ModelObject) iter.next();
                // Add children of non-master relationship
                allChildren.addAll(getRelationsList(ds, depRel));

                // Add children of master relationship
                allChildren.addAll(getRelationsList(ds, masterDepRel));

                // Add children of suppressed relationship
                allChildren.addAll(getRelationsList(ds, suppressedDepRel));

                // Add children of exclude relationship
                allChildren.addAll(getRelationsList(ds, excludedDepRel));
            }

            // Collection allChildren will be passed to SOA to refresh and cache all its children.
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            // One refresh for the union of children; the set drops repeats across versions and
            // relation types.
            ssm.getSOARefreshManager().refresh(allChildren);
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call ends - cacheAllDatasetVersionChildren");
    }

    /**
     * Sets old names on the element's relations: a non-master child gets name.type, or
     * name<generic>.type when it is an instance, e.g. child i1 of type prt with master g1 gives
     * i1<g1>.prt; every master relation gets the element's own name.type. A child missing from the
     * collection keeps its old name unset.
     */
    private static void setOldNameInCADRelation(OperationElement elem) {
        CADRelation[] rels = elem.getNonMasterRelations();
        OperationCollection c = elem.getOperationCollection();

        for (int i = 0; i < rels.length; i++) {
            CADRelation r = rels[i];
            CADIdentifier id = r.getChild();
            if (!r.isMaster()) {
                String oldName = id.getCADName() + "." + id.getCADType();
                OperationElement child = c.get(id);
                if (child == null) {
                    LogHolder.log(Log.INFO, "Could not find child. Possibly Missing dependencies ", r.getChild());
                } else {
                    if (!child.isMaster()) {
                        OperationElement master = c.getMaster(child);
                        String genName = master.getCADIdentifier().getCADName();
                        oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
                    }
                    r.setOldName(oldName);
                }
            }
        }

        rels = elem.getMasterRelations();
        for (int i = 0; i < rels.length; i++) {
            CADRelation r = rels[i];
            String oldName = elem.getCADIdentifier().getCADName() +
                             "." + elem.getCADIdentifier().getCADType();
            r.setOldName(oldName);
        }
}

    /**
     * Gathers, for one element, the relations to create into infos and those to delete into
     * rmRelsList, first over the item, revision and dataset children, then over the latest version
     * dataset when an AS_SAVED setting applies.
     */
    private static void prepareUpdateInfos(OperationElement elem,
                                           LinkedHashMap infos, List rmRelsList)
                                           throws CADPDMException {

        // Every element passed to updateRelations must already have a dataset; otherwise this is a
        // programming error.
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null) {
            throw new ProgrammerException("Dataset not in " + elem);
        }

        //adding save as parts for save
        ArrayList instances = (ArrayList) _partFamilyMap.get(elem.getCADIdentifier());

        // When elem is a generic whose family instances are being saved, a NON_MASTER relation to
        // each instance is added to elem's own relations before they are read below.
        if (instances != null && instances.size() > 0) {
            ServiceManager sm = ServiceManagerHolder.get();
            for (int idx = 0; idx < instances.size(); idx++) {
                CADIdentifier instanceID = ((OperationElement) instances.get(idx)).getCADIdentifier();
                CADRelation cadRel = sm.newCADRelation(instanceID);
                elem.addRelation(cadRel);
                cadRel.setRelationCode(RelationType.NON_MASTER_INT);
            }
        }


        List relsToRemoveForElem = new ArrayList();
        // remove all dependencies in elem
        removeRelations(elem, relsToRemoveForElem);

        CADRelation[] relations = elem.getRelations();
        int n = relations.length;
        // With no CAD relations, every existing relation collected by removeRelations is scheduled
        // for deletion.
        if (n == 0) {
            LogHolder.debug(elem, " has no dependency relations");
            rmRelsList.addAll(relsToRemoveForElem);
            return;
        }

        Collection ordinaryComponents = new ArrayList(n);
        Collection masterComponents = new ArrayList(1);
        Collection mandatoryComponents = new ArrayList(n);
        Collection suppressedComponents = new ArrayList(n);
        Collection udfComponents = new ArrayList(n);
        Collection excludedComponents = new ArrayList(n);

    // populate collections for components & versions for optimized comparison
        Collection itemRevisionVersions = null;
        Collection ordinaryVersions = null;
        Collection masterVersions = null;
        Collection mandatoryVersions = null;
        Collection suppressedVersions = null;
        Collection udfVersions = null;
        Collection excludedVersions = null;

        HashMap childCompToOldNameMap = new HashMap(n);
        HashMap relCodeToCompMap = new HashMap();
        HashMap relCodeToCompVersionsMap = new HashMap();

        // Version collections exist only for enabled AS_SAVED settings; a null
        // itemRevisionVersions tells filterComponents2 not to build version data at all.
        if (_asSaved) {
            itemRevisionVersions = new ArrayList(2 * n);
            ordinaryVersions = itemRevisionVersions;
            mandatoryVersions = new ArrayList(n);
            suppressedVersions = new ArrayList(n);
            udfVersions = new ArrayList(n);
            excludedVersions = new ArrayList(n);
        }
        if (_asSavedMaster) {
            masterVersions = new ArrayList(1);
            if (itemRevisionVersions == null) {
                itemRevisionVersions = new ArrayList(1);
            }
        }

        // Fills relCodeToCompMap and relCodeToCompVersionsMap with relation code to children, and
        // childCompToOldNameMap with child to a map of dataset uid to old name, or null for
        // NON_MASTER children.
        filterComponents2(elem, itemRevisionVersions, relCodeToCompMap, relCodeToCompVersionsMap, childCompToOldNameMap);


        // insert relation info
        Config cfg = ServiceManagerHolder.get().getConfig();
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        int[] relCodes = getAllowedRelationCodes(elem);

        if (relCodeToCompMap.size() > 0) {
           Iterator codeIter = relCodeToCompMap.keySet().iterator();
           while(codeIter.hasNext()) {
               Integer relCodeInt = (Integer)codeIter.next();
               int relCode = relCodeInt.intValue();
               String relType = map.getRelationType(relCode);
               Collection components = (Collection) relCodeToCompMap.get(relCode);
               // Children grouped under NO_RELATION get no relation.
               if (relCode != RelationType.NO_RELATION_INT) {
                   if (components.size() > 0) {
                       // UDF relation codes
                       if(relCode == RelationType.UDF_INT || relCode == RelationType.UDF_REF_INT || relCode == RelationType.UDF_SOURCE_INT) {
                           // Any of the three UDF codes is handled alike and only while UDF
                           // support is on: a non-UDF element relates with UDF_INT, a Subordinate
                           // UDF with UDF_SOURCE_INT, either Standalone kind with UDF_REF_INT; any
                           // other UDF type creates nothing.
                           if (cfg.getPEUDFEnable()) {
                               if (!elem.isUDF()) {
                                   createRelationInfos(ds, map.getRelationType(RelationType.UDF_INT),
                                                       components, infos, childCompToOldNameMap, relsToRemoveForElem);
                               } else {
                                   String udfType = elem.getUDFType();
                                   if (udfType.equals("Subordinate")) {
                                       createRelationInfos(ds, map.getRelationType(RelationType.UDF_SOURCE_INT),
                                                           components, infos, childCompToOldNameMap, relsToRemoveForElem);
                                   } else if (udfType.equals("Standalone with Reference") ||
                                              udfType.equals("Standalone without Reference")) {
                                       createRelationInfos(ds, map.getRelationType(RelationType.UDF_REF_INT),
                                                           components, infos, childCompToOldNameMap, relsToRemoveForElem);
                                   }
                               }
                           }
                       }
                       else {
                           createRelationInfos(ds, relType,components, infos, childCompToOldNameMap, relsToRemoveForElem);
                       }
                   }
               }
           }
        }

        // What remains in relsToRemoveForElem are existing relations that no wanted relation
        // matched.
        rmRelsList.addAll(relsToRemoveForElem);

        // remove all version dependencies in elem
        List versionRelsToRemoveForElem = new ArrayList();
        // Version relations are removable whenever either AS_SAVED flag is on, keeping
        // _asSavedLimit versions as traced in removeVersionRelations.
        removeVersionRelations(elem, _asSaved || _asSavedMaster, _asSavedLimit,
                               versionRelsToRemoveForElem);

        // Using version dataset
        if (!ObjectUtil.isEmpty(itemRevisionVersions)) {
            // Version relations are created on the latest version dataset; UDF codes are skipped
            // for versions.
            Dataset ver = SOADatasetHelper.getLatest(ds);

        if (relCodeToCompVersionsMap.size() > 0) {
           Iterator codeIter = relCodeToCompVersionsMap.keySet().iterator();
           while(codeIter.hasNext()) {
               Integer relCodeInt = (Integer)codeIter.next();
               int relCode = relCodeInt.intValue();
               String relType = map.getRelationType(relCode);
               Collection versions = (Collection) relCodeToCompVersionsMap.get(relCode);
               if (relCode != RelationType.NO_RELATION_INT) {
                   if (versions.size() > 0) {
                       if(relCode == RelationType.UDF_INT || relCode == RelationType.UDF_REF_INT || relCode == RelationType.UDF_SOURCE_INT) {
                           continue;
                       }
                       else {
                           createRelationInfos(ver, relType,versions, infos, childCompToOldNameMap, versionRelsToRemoveForElem);
                       }
                   }
               }
           }
        }

        }

        rmRelsList.addAll(versionRelsToRemoveForElem);
    }

    /**
     * For each child, an existing relation with the same parent, type, child and matching old-name
     * user data is taken out of rmRelsList and kept; otherwise a new info goes into infos with the
     * child's old-name map as value. A null or empty children collection adds nothing.
     */
    private static void createRelationInfos(ModelObject parent,
                                   String relType, Collection children,
                                   LinkedHashMap infos, HashMap childCompToOldNameMap,
                                   List rmRelsList) {
        if (!ObjectUtil.isEmpty(children)) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                ModelObject childObject = (ModelObject) iter.next();
                com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo info =
                     new com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo();
                    // An identical relation already exists, so keep it instead of recreating it
                    RelationShipInfo skipRelInfo = getMatchedRelation(rmRelsList, parent,
                            relType,childObject,
                            (Map) childCompToOldNameMap.get(childObject));
                    if (skipRelInfo != null) {
                        // Taking the match out of rmRelsList keeps the existing relation and its
                        // user data from being deleted.
                        rmRelsList.remove(skipRelInfo);
                        continue;
                    }


                    //Save Relations
                    info.primaryObject = parent;
                    info.relationType = relType;
                    info.secondaryObject = childObject;

                    //Setting client data (old names)
                    infos.put(info, childCompToOldNameMap.get(childObject));
                }
        }
    }

    /**
     * Returns the first RelationShipInfo whose relation has the same parent, type and child and
     * whose user data agrees with dsUidToOldName, or null. Parent and child are compared by
     * identity and the type with ==, so an equal but separate type string does not match.
     */
    private static RelationShipInfo getMatchedRelation(List rmRelsList, ModelObject parent,
                                                       String relType,
                                                       ModelObject child,
                                                       Map dsUidToOldName) {
        RelationShipInfo result = null;
        RelationShipInfo relInfo = null;
        for (Iterator iterator = rmRelsList.iterator(); iterator.hasNext();) {
            relInfo = (RelationShipInfo) iterator.next();
            com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship tempRel =
                new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship();
                tempRel.primaryObject = parent;
                tempRel.secondaryObject = child;
                tempRel.relationType = relType;


            // Do minimal check to see if relation and user data matches
            if (relInfo.isRelationMatched(tempRel) &&
                relInfo.isRelUserDataMatched(dsUidToOldName)) {
                result = relInfo;
                break;
            }
        }

        return result;
}


   /**
    * Folds one CAD relation's flags into the relation shared by all CAD relations that map to the
    * same Teamcenter child. Master, mandatory and the UDF kinds are set by the first flag that
    * holds; otherwise a source that is not excluded or not suppressed clears that flag. A source
    * without a code sets DEPENDENCY; codes other than SUPPRESSED and EXCLUDED are copied.
    */
   private static void mergeRelations(CADRelation rFrom, CADRelation rMerged) {
    // A merged relation without a code yet takes the source's suppressed and exclude flags as its
    // starting point.
    if (rMerged.getRelationCode() == RelationType.NO_RELATION_INT) {
        rMerged.setExcludeFromBOM(rFrom.isExcludeFromBOM());
        rMerged.setSuppressed(rFrom.isSuppressed());
    }

    if (rFrom.isMaster()) {
        rMerged.setMaster(true);
    } else if (rFrom.isMandatory()) {
        rMerged.setMandatory(true);
    } else if (rFrom.isUDF()) {  // Merge UDF flag
        rMerged.setUDF(true);
    } else if (rFrom.isUDFSource()) {  // Merge UDF flag
        rMerged.setUDFSource(true);
    } else if (rFrom.isUDFReference()) {  // Merge UDF flag
        rMerged.setUDFReference(true);
    } else { // AS_SAVED case
        if (!rFrom.isExcludeFromBOM()) {
            rMerged.setExcludeFromBOM(false);
        }
        if (!rFrom.isSuppressed()) {
            rMerged.setSuppressed(false);
        }
        // Example: merged code SUPPRESSED and a source that is not suppressed but excluded from
        // BOM: suppressed is cleared above and the code becomes EXCLUDED, unless the source's own
        // code is copied below.
        if (!rFrom.isSuppressed() && rFrom.isExcludeFromBOM() && (rMerged.getRelationCode() == RelationType.SUPPRESSED_INT) ) {
            // set EXCLUDED
            rMerged.setRelationCode(RelationType.EXCLUDED_INT);
        }
    }
    int relCode = rFrom.getRelationCode();
    if (relCode == RelationType.NO_RELATION_INT) { // relCode not set
        rMerged.setRelationCode(RelationType.DEPENDENCY_INT);
    } else if (relCode != RelationType.SUPPRESSED_INT && relCode != RelationType.EXCLUDED_INT) {
        // For all other cases, need to set the same rel code
        // codes 2 and 6 are merged in above code, hence skipping them
        rMerged.setRelationCode(relCode);
    }

}

    /**
     * Sorts an element's children into one collection per relation role and, when version
     * collections are passed, also their version datasets and item revisions; the child object is
     * picked the same way as in filterComponents2.
     */
    private static void filterComponents(OperationElement elem,
                                         Collection ordinaryComponents,
                                         Collection masterComponents, Collection mandatoryComponents, Collection suppressedComponents,
                                         Collection udfComponents, Collection excludedComponents,
                                         Collection itemRevisionVersions,
                                         Collection ordinaryVersions, Collection masterVersions, Collection mandatoryVersions,
                                         Collection suppressedVersions, Collection udfVersions, Collection excludedVersions,
                                         HashMap childCompToOldNameMap) throws CADPDMException {

    OperationCollection c = elem.getOperationCollection();
    if (c == null) {
        throw new ProgrammerException("No OperationCollection for " + elem);
    }

    ServiceManager sm = ServiceManagerHolder.get();
    boolean precise = false;
    boolean preciseMaster = false;

    // Precision comes from the element's ThreeState when TRUE or FALSE, from the check-in
    // collection when UNKNOWN, and from the configuration for elements that are not check-in
    // elements.
    if (elem instanceof SOACheckInElement) {
        SOACheckInElement ielem = (SOACheckInElement) elem;

        ThreeState preciseTS = ielem.getPreciseRelation();
        if (preciseTS == ThreeState.TRUE) {
            precise = true;
        } else if (preciseTS == ThreeState.FALSE) {
            precise = false;
        } else {
            precise = ((SOACheckInCollection) c).isPreciseRelation();
        }

        ThreeState preciseMasterTS = ielem.getPreciseRelationMaster();
        if (preciseMasterTS == ThreeState.TRUE) {
            preciseMaster = true;
        } else if (preciseMasterTS == ThreeState.FALSE) {
            preciseMaster = false;
        } else {
            preciseMaster = ((SOACheckInCollection) c).isPreciseRelationMaster();
        }
    } else {
        SOAConfig icfg = (SOAConfig) sm.getConfig();
        precise = icfg.getIManPreciseRelation();
        preciseMaster = icfg.getIManPreciseRelationMaster();
    }

    MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);

    CADRelation[] relations = elem.getRelations();
    int n = relations.length;

    Map components = new HashMap(n);
    Map versions = null;
    if (itemRevisionVersions != null) {
        versions = new HashMap(n);
    }

    HashMap childUidToName;
    for (int i = 0; i < n; i++) {
        CADRelation r = relations[i];
        childUidToName = new HashMap(1);
        CADIdentifier childCID = r.getChild();
        LogHolder.debug("Parent item ", mfkID.toString(), " elem: ", elem, " child: ", childCID);

            OperationElement childElem = c.getAny(childCID);
        if (childElem == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " unavailable, so will not be in parent ",
                          elem, " dependency relations");
            continue;
        }
        if (!childElem.isOperand() && SOADatasetHelper.getExistingDataset(childElem) == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " not in Teamcenter and not being saved, " +
                          "so will not be in parent ", elem, " dependency relations");
            continue;
        }

        MultiFieldKeyID childMFKID = SOAItemHelper.getExistingMFKID(childElem);

        LogHolder.debug("Child item ", childMFKID.toString());

        ModelObject childComponent = null;
        if (mfkID.equals(childMFKID)) {
            Dataset childDataset = SOADatasetHelper.getExistingDataset(childElem);
            childComponent = childDataset;

            LogHolder.debug("Add child dataset ", childDataset);
        } else if ((precise && !r.isMaster()) || (preciseMaster && r.isMaster())) {
            ItemRevision childItemRev = SOAItemHelper.getExistingItemRev(childElem);
            childComponent = childItemRev;

            LogHolder.debug("Add child revision ", childItemRev);
        } else {
            Item childItem = SOAItemHelper.getExistingItem(childElem);
            childComponent = childItem;

            LogHolder.debug("Add child item ", childItem);
        }

        if (childComponent == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " is not accessible from Teamcenter, " +
                          "so will not be in parent ", elem, " dependency relations.");
            continue;
        }

          // Merge relations.
          CADRelation rNew = (CADRelation) components.get(childComponent);
          if (rNew == null) {
              rNew = sm.newCADRelation(childCID);
            components.put(childComponent, rNew);
            childCompToOldNameMap.put(childComponent, childUidToName);
            rNew.setSuppressed(r.isSuppressed());
            rNew.setExcludeFromBOM(r.isExcludeFromBOM());
          }
          // creating client data ( old name)
          childUidToName = (HashMap) childCompToOldNameMap.get(childComponent);
          Dataset cDataset = SOADatasetHelper.getExistingDataset(childElem);
          if(r.isMaster()) {
              // key is dummy uid
              childUidToName.put("AAAAAAAAAAAAAA", r.getOldName());
        }
          else {
              // Non-master children record their dataset uid with the relation's old name, so the
              // child element needs a dataset here.
              childUidToName.put(cDataset.getUid(),r.getOldName());
              // we have add all the leaf datasets of that item revision, otherwise we might miss
              // few ds uids in the client data
              //would not make any sense to do this if it is dataset
              if(!(childComponent instanceof Dataset)) {
                  SOATypeMap itypeMap =SOAServiceManagerHolder.get().getSOATypeMap();
                  String[] dsTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
                  SOAInfo in = (SOAInfo)childElem.getPDMInfo();
                  ItemRevision ir = in.getIMANComponentItemRevision();
                    ModelObject[] ds = SOADatasetHelper.getCADDatasets(ir);
                    for(int d=0; d< ds.length; d++) {
                        Dataset otherDs = (Dataset)ds[d];
                        String uid =otherDs.getUid();
                        String oldName = SOADatasetHelper.getFileName(otherDs);
                        if(!childUidToName.containsKey(uid)) {
                            childUidToName.put(uid,oldName);
                        }
                    }

              }
          }
          mergeRelations(r, rNew);

        if (itemRevisionVersions != null) {
            Dataset childDataset = SOADatasetHelper.getVersionOrLatest(childElem);
            ItemRevision childItemRev = SOAItemHelper.getExistingItemRev(childElem);

            LogHolder.debug("Add child version ", childDataset, " in ", childItemRev);

            rNew = (CADRelation) versions.get(childDataset);
            if (rNew == null) {
                rNew = sm.newCADRelation(childCID);
                versions.put(childDataset, rNew);
                rNew.setSuppressed(r.isSuppressed());
                rNew.setExcludeFromBOM(r.isExcludeFromBOM());
            }

            mergeRelations(r, rNew);

            if ((r.isMaster() && masterVersions != null) ||
                (r.isMandatory() && mandatoryVersions != null) ||
                (r.isSuppressed() && suppressedVersions != null) ||
                (r.isExcludeFromBOM() && excludedVersions != null) ||
                (ordinaryVersions != null)) {
            versions.put(childItemRev, rNew);
        }
    }
    }

        // assign components to collections avoiding duplicates
        Iterator iter = components.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          ModelObject childComponent = (ModelObject) entry.getKey();
        CADRelation r = (CADRelation) entry.getValue();
        // Each child lands in exactly one collection, chosen by the first flag that holds in the
        // order master, mandatory, suppressed, UDF, excluded.
        if (r.isMaster()) {
            masterComponents.add(childComponent);
        } else if (r.isMandatory()) {
            mandatoryComponents.add(childComponent);
        } else if (r.isSuppressed()) {
            suppressedComponents.add(childComponent);
        } else if (r.isUDF() || r.isUDFSource() || r.isUDFReference()) {
            udfComponents.add(childComponent);
        } else if (r.isExcludeFromBOM() && !r.isSuppressed()) {
            excludedComponents.add(childComponent);
        } else {
            ordinaryComponents.add(childComponent);
        }
    }

        if (itemRevisionVersions != null) {
            // assign versions to collections avoiding duplicates
            iter = versions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ModelObject childComponent = (ModelObject) entry.getKey();
              CADRelation r = (CADRelation) entry.getValue();

              if (childComponent instanceof ItemRevision) {
                itemRevisionVersions.add(childComponent);
              } else {
            if (r.isMaster() && masterVersions != null) {
                masterVersions.add(childComponent);
                } else if (r.isMandatory() && mandatoryVersions != null) {
                mandatoryVersions.add(childComponent);
                } else if (r.isSuppressed() && suppressedVersions != null) {
                suppressedVersions.add(childComponent);
            } else if ((r.isUDF() || r.isUDFSource() || r.isUDFReference()) && udfVersions != null) {
                udfVersions.add(childComponent);
                } else if (r.isExcludeFromBOM() && excludedVersions != null) {
                excludedVersions.add(childComponent);
                } else if (ordinaryVersions != null) {
                ordinaryVersions.add(childComponent);
                }
              }
          }
        }
    }

    /**
     * Groups the element's native CAD children by relation code into relCodeToCompMap and, when
     * itemRevisionVersions is not null and an AS_SAVED setting covers the relation, their version
     * dataset and item revision into relCodeToCompVersionsMap; also records old-name client data
     * per child.
     */
    private static void filterComponents2(OperationElement elem,
                                         Collection itemRevisionVersions,
                                         HashMap relCodeToCompMap,
                                         HashMap relCodeToCompVersionsMap,
                                         HashMap childCompToOldNameMap) throws CADPDMException {

    OperationCollection c = elem.getOperationCollection();
    if (c == null) {
        throw new ProgrammerException("No OperationCollection for " + elem);
    }

    ServiceManager sm = ServiceManagerHolder.get();
    boolean precise = false;
    boolean preciseMaster = false;

    if (elem instanceof SOACheckInElement) {
        SOACheckInElement ielem = (SOACheckInElement) elem;

        ThreeState preciseTS = ielem.getPreciseRelation();
        if (preciseTS == ThreeState.TRUE) {
            precise = true;
        } else if (preciseTS == ThreeState.FALSE) {
            precise = false;
        } else {
            precise = ((SOACheckInCollection) c).isPreciseRelation();
        }

        ThreeState preciseMasterTS = ielem.getPreciseRelationMaster();
        if (preciseMasterTS == ThreeState.TRUE) {
            preciseMaster = true;
        } else if (preciseMasterTS == ThreeState.FALSE) {
            preciseMaster = false;
        } else {
            preciseMaster = ((SOACheckInCollection) c).isPreciseRelationMaster();
        }
    } else {
        SOAConfig icfg = (SOAConfig) sm.getConfig();
        precise = icfg.getIManPreciseRelation();
        preciseMaster = icfg.getIManPreciseRelationMaster();
    }

    MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);

    // Only children whose CAD type is native CAD take part; others get no Teamcenter relation from
    // this path.
    CADRelation[] relations = getRelationWithNativeModelsOnly(elem);
    int n = relations.length;

    Map components = new HashMap(n);
    Map versions = null;
    if (itemRevisionVersions != null) {
        versions = new HashMap(n);
    }

    HashMap childUidToName;
    for (int i = 0; i < n; i++) {
        CADRelation r = relations[i];
        childUidToName = new HashMap(1);
        CADIdentifier childCID = r.getChild();
        LogHolder.debug("Parent item ", mfkID.toString(), " elem: ", elem, " child: ", childCID);

            OperationElement childElem = c.getAny(childCID);

        if (childElem == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " unavailable, so will not be in parent ",
                          elem, " dependency relations");
            continue;
        }

        // If child elem id not an operand, then get its dataset from teamcenter
        if (!childElem.isOperand() && SOADatasetHelper.getExistingDataset(childElem) == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " not in Teamcenter and not being saved, " +
                          "so will not be in parent ", elem, " dependency relations");
            continue;
        }

        MultiFieldKeyID childMFKID = SOAItemHelper.getExistingMFKID(childElem);

        LogHolder.debug("Child item ", childMFKID.toString());

        ModelObject childComponent = null;
        // The child object depends on where the child lives: the child dataset when it is in the
        // same item; else its item revision when precision applies to this relation kind; else its
        // item. Example: precise true and a non-master child in another item give its item
        // revision.
        if (mfkID.equals(childMFKID)) {
            Dataset childDataset = SOADatasetHelper.getExistingDataset(childElem);
            childComponent = childDataset;

            LogHolder.debug("Add child dataset ", childDataset);
        } else if ((precise && !r.isMaster()) || (preciseMaster && r.isMaster())) {
            ItemRevision childItemRev = SOAItemHelper.getExistingItemRev(childElem);
            childComponent = childItemRev;

            LogHolder.debug("Add child revision ", childItemRev);
        } else {
            Item childItem = SOAItemHelper.getExistingItem(childElem);
            childComponent = childItem;

            LogHolder.debug("Add child item ", childItem);
        }

        // When Teamcenter returns no item, revision or dataset for the child, it is left out of
        // the relations.
        if (childComponent == null) {
            LogHolder.log(Log.WARNING, "Child ", childCID, " is not accessible from Teamcenter, " +
                          "so will not be in parent ", elem, " dependency relations.");
            continue;
        }

          // Merge relations.
          CADRelation rNew = (CADRelation) components.get(childComponent);
          // Several CAD relations can map to one Teamcenter child, e.g. two children in one item
          // without precision both map to that item; they then share one CADRelation merged by
          // mergeRelations.
          if (rNew == null) {
              rNew = sm.newCADRelation(childCID);
            components.put(childComponent, rNew);
            childCompToOldNameMap.put(childComponent, childUidToName);
          }
          // creating client data ( old name)
          childUidToName = (HashMap) childCompToOldNameMap.get(childComponent);
          // The stored map can be null when an earlier NON_MASTER relation for this child put
          // null, so a fresh map is stored again.
          if (childUidToName == null) {
              childUidToName = new HashMap(1);
              childCompToOldNameMap.put(childComponent, childUidToName);
          }
          Dataset cDataset = SOADatasetHelper.getExistingDataset(childElem);
          if(r.isMaster()) {
              // key is dummy uid
              childUidToName.put("AAAAAAAAAAAAAA", r.getOldName());
        }
          else if(r.getRelationCode() == RelationType.NON_MASTER_INT){
              // NON_MASTER children carry no old-name client data: the null value makes
              // updateRelations assign no created user data to them, and isRelUserDataMatched
              // accepts any existing user data for a null map.
              childCompToOldNameMap.put(childComponent, null);
        }
          else {
              // For other relations the child dataset's uid maps to the relation's old name, and
              // for item or revision children every CAD dataset of the child revision is added by
              // file name unless its uid is already present.
              childUidToName.put(cDataset.getUid(), r.getOldName());
              // we have add all the leaf datasets of that item revision, otherwise we might miss
              // few ds uids in the client data
              //would not make any sense to do this if it is dataset
              if(!(childComponent instanceof Dataset)) {
                  SOATypeMap itypeMap =SOAServiceManagerHolder.get().getSOATypeMap();
                  String[] dsTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
                  SOAInfo in = (SOAInfo)childElem.getPDMInfo();
                  ItemRevision ir = in.getIMANComponentItemRevision();
                  ModelObject[] ds = SOADatasetHelper.getCADDatasets(ir);
                    for(int d=0; d< ds.length; d++) {
                        Dataset otherDs = (Dataset)ds[d];
                        String uid =otherDs.getUid();
                        String oldName = SOADatasetHelper.getFileName(otherDs);
                        if(!childUidToName.containsKey(uid)) {
                            childUidToName.put(uid,oldName);
                        }
                    }

              }
          }
          mergeRelations(r, rNew);

        if (itemRevisionVersions != null) {
            Dataset childDataset = SOADatasetHelper.getVersionOrLatest(childElem);
            ItemRevision childItemRev = SOAItemHelper.getExistingItemRev(childElem);

            LogHolder.debug("Add child version ", childDataset, " in ", childItemRev);

            // Version relations are added only for the kinds that the AS_SAVED settings cover.
            if ((r.isMaster() && _asSavedMaster) || _asSaved) {
            // The version dataset and the child's item revision both point to the same merged
            // CADRelation.
            rNew = (CADRelation) versions.get(childDataset);
            if (rNew == null) {
                rNew = sm.newCADRelation(childCID);
                versions.put(childDataset, rNew);
            }

            mergeRelations(r, rNew);

            versions.put(childItemRev, rNew);
        }
    }
    }

        // group components by relation code avoiding duplicates
        Iterator iter = components.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          ModelObject childComponent = (ModelObject) entry.getKey();
          CADRelation r = (CADRelation) entry.getValue();
        // Each child is listed once per relation code; a child whose merged code is NO_RELATION is
        // grouped as well and then skipped by prepareUpdateInfos.
        int relCode = r.getRelationCode();
        Integer relCodeInt = new Integer(relCode);
        Collection compList =new ArrayList();
        if (relCodeToCompMap.containsKey(relCode)) {
            compList = (ArrayList) relCodeToCompMap.get(relCodeInt);
        }
        if (!compList.contains(childComponent)) {
            compList.add(childComponent);
        }
        relCodeToCompMap.put(relCodeInt, compList);

    }

        if (itemRevisionVersions != null) {
            // group versions by relation code avoiding duplicates
            iter = versions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ModelObject childComponent = (ModelObject) entry.getKey();
              CADRelation r = (CADRelation) entry.getValue();

              // Item revisions also go into itemRevisionVersions, whose emptiness
              // prepareUpdateInfos uses to decide whether to build version relations.
              if (childComponent instanceof ItemRevision) {
                itemRevisionVersions.add(childComponent);
              }

              int relCode = r.getRelationCode();
              ArrayList versionsList =new ArrayList();

              if (relCodeToCompVersionsMap.containsKey(relCode)) {
                  versionsList = (ArrayList) relCodeToCompVersionsMap.get(relCode);
              }
              if (!versionsList.contains(childComponent)) {
                  versionsList.add(childComponent);
              }
              relCodeToCompVersionsMap.put(relCode, versionsList);
            }
        }
    }

    /**
     * Returns only the relations whose child CAD type is native CAD, or an empty array when there
     * is none.
     */
    private static CADRelation[] getRelationWithNativeModelsOnly(
            OperationElement elem) {
        CADRelation[] result = new CADRelation[0];

        CADRelation[] rels = elem.getRelations();
        ArrayList<CADRelation> relsWithNativeModel = new ArrayList<CADRelation>();
        for (CADRelation rel : rels) {
            if (rel.getChild().getCADType().isNativeCAD()) {
                relsWithNativeModel.add(rel);
            }
        }

        if (!ObjectUtil.isEmpty(relsWithNativeModel)) {
            result = relsWithNativeModel.toArray(new CADRelation[relsWithNativeModel.size()]);
        }

        return result;
    }

    /**
     * For every drawing operand, adds to notSelected each child that is not being saved and is a
     * mandatory drawing dependency; for revised drawings those in the drawing's own item also go
     * to notSelectedRevisedDrwDependencies. The return is true whenever notSelected is non-empty
     * afterwards, including entries it held before the call.
     */
    public static boolean resolveDrawingDependencies(OperationCollection c,
                                                     Collection notSelected,
                                                     Collection
                                                     notSelectedRevisedDrwDependencies)
            throws CADPDMException, Exception {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        for (Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
             iter.hasNext(); ) {
            OperationElement elem = (OperationElement) iter.next();
            if (!sm.getCADOperationHandler().isDrawing(elem) || !elem.isOperand()) {
                continue;
            }

            boolean isDrwRevised = false;

            if (elem instanceof CheckInElement) {
                // Only check-in elements can count as revised; others are treated as not revised.
                isDrwRevised = ((CheckInElement) elem).getSaveAsInfo().
                               getActionState().isReviseState();
            }

            CADRelation[] relations = elem.getRelations();
            int n = relations.length;

            for (int i = 0; i < n; i++) {
                CADIdentifier id = relations[i].getChild();

                OperationElement child = c.getAny(id);

                if (child != null && !child.isOperand() &&
                     isMandatoryDrawingDependency(child)) {

                    notSelected.add(id);
                    if (isDrwRevised && elem.hasSameItem(child)) {
                        notSelectedRevisedDrwDependencies.add(id);
                    }
                }
            }
        }

        if (notSelected.size() != 0) {
            result = true;
        }

        return result;
    }


    // -------------------------------------------------------------------------

    /**
     * Collect the CAD relations of the dataset of elem that are to be removed,
     * and update the precision flags of elem.
     *
     * @param elem        OperationElement with a dataset
     * @param rmRelsInfo  receives the relations to remove
     * @throws CADPDMException any PDM error
     */
    private static void removeRelations(OperationElement elem, List rmRelsInfo)
        throws CADPDMException {
    LogHolder.entering("SOARelationHelper.removeRelations");

    // rel and mstr hold the precision for non-master and master relations; they stay null for
    // elements that are not check-in elements and are then not written back.
    ThreeState rel = null;
    ThreeState mstr = null;
    SOACheckInElement ielem = null;
    if (elem instanceof SOACheckInElement) {
        ielem = (SOACheckInElement) elem;
        rel = ielem.getPreciseRelation();
        mstr = ielem.getPreciseRelationMaster();

            SOACheckInCollection ic =
                (SOACheckInCollection) elem.getOperationCollection();
        if (ic != null) {
            // Unless the collection asks to preserve precision, an UNKNOWN element setting takes
            // the collection's value; a preserved UNKNOWN is later derived from existing children
            // by the per-type overload.
            if (!ic.isPreciseRelationPreserve() && rel.isUnknown()) {
                if (ic.isPreciseRelation()) {
                    rel = ThreeState.TRUE;
                } else {
                    rel = ThreeState.FALSE;
                }
            }

            if (!ic.isPreciseRelationMasterPreserve() && mstr.isUnknown()) {
                if (ic.isPreciseRelationMaster()) {
                    mstr = ThreeState.TRUE;
                } else {
                    mstr = ThreeState.FALSE;
                }
            }
        }
    }

    SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
    int[] relCodes = getAllowedRelationCodes(elem);

    if (relCodes.length > 0) {
       Config cfg = ServiceManagerHolder.get().getConfig();
       for (int i = 0; i < relCodes.length; i++) {
           int relCode = relCodes[i];
           // The master code feeds mstr; every other code, including UDF codes while UDF support
           // is on, feeds rel, so the first relation type that settles rel decides it for the
           // rest.
           if (relCode == RelationType.MASTER_INT) {
            mstr =
                removeRelations(elem, map.getRelationType(relCodes[i]), mstr, rmRelsInfo);
           }
        else if (relCode == RelationType.UDF_INT ||
                relCode == RelationType.UDF_REF_INT ||
                relCode == RelationType.UDF_SOURCE_INT){
            if (cfg.getPEUDFEnable()) { // UDF flag is on
                rel = removeRelations(elem, map.getRelationType(relCode), rel, rmRelsInfo);
            }
        }
        else {
            rel =
                removeRelations(elem, map.getRelationType(relCode), rel, rmRelsInfo);
        }
    }
    }

    // The resolved precisions are stored back on the check-in element for later filtering.
    if (ielem != null) {
        if (rel != null) {
                ielem.setPreciseRelation(rel);
        }
        if (mstr != null) {
            ielem.setPreciseRelationMaster(mstr);
        }
    }
    LogHolder.exiting("SOARelationHelper.removeRelations");
    }

    /**
     * Collect the CAD relations of the given type of the dataset of elem
     * that are to be removed.
     * <p/>
     * If the given precision is UNKNOWN, it is derived from the first child
     * that is an item (FALSE) or an item revision (TRUE).
     *
     * @return the resulting precision
     */
    private static ThreeState removeRelations(OperationElement elem,
            String relType, ThreeState precision, List rmRelsInfo)
            throws CADPDMException {
        ThreeState result = precision;

        Dataset ds = SOADatasetHelper.getExistingDataset(elem);

        if (ds == null) {
        throw new ProgrammerException("Dataset not in " + elem);
        }

        ModelObject[] children = getRelations(ds, relType);
        if (!ObjectUtil.isEmpty(children)) {
        // Example: children [Dataset, ItemRevision, Item] give TRUE, because datasets are passed
        // over and the revision comes first. A precision already TRUE or FALSE is returned
        // unchanged.
        if (result == ThreeState.UNKNOWN) {
            for (int i = 0; i < children.length; i++) {
                ModelObject comp = children[i];
                if (comp instanceof Item) {
                    result = ThreeState.FALSE;
                    break;
                }
            if (comp instanceof ItemRevision) {
                    result = ThreeState.TRUE;
                    break;
                }
            }
        }

            // Removal candidates are gathered whether or not the precision changed.
            addRemoveRelationsInfo(elem, ds, relType, children, rmRelsInfo);
        }
    return result;
}

    /**
     * Deletes relType relations from obj to each child at once, without the removal list used by
     * updateRelations; an empty children array makes no server call.
     */
    public static void removeRelations(ModelObject obj, String relType,
                                       ModelObject[] children)
                                       throws CADPDMException {


        LogHolder.entering("SOARelationHelper.updateRelations - ModelObject");
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - updateRelations - ModelObject");
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        int nRels = children.length;
        com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship[] rels =
            new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship[nRels];
        for(int ii =0;ii<nRels;ii++) {
            com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship rel =
                new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship();
            rel.primaryObject = obj;
            rel.secondaryObject = children[ii];
            rel.relationType = relType;
            rels[ii] = rel;
        }

        if( nRels > 0) {
            DataManagementService dm = ssm.getDataManagementService();

            ServiceData sd = dm.deleteRelations(rels);
            SOAExceptionHelper.handleServiceError(sd);
            LogHolder.debug("GRM Relations removed");
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call ends - updateRelations - ModelObject");
        LogHolder.exiting("SOARelationHelper.updateRelations - ModelObject");
    }

    // -------------------------------------------------------------------------

    /**
     * Collect the run-time dependencies in the version datasets of the
     * dataset of elem that are to be removed.
     * @param elem operand
     * @param removeLatest
     * @param nKeep
     * @throws CADPDMException
     */
    private static void removeVersionRelations(OperationElement elem,
                                               boolean removeLatest, int nKeep,
                                               List rmRelsInfo)
            throws CADPDMException {

        Dataset ds = SOADatasetHelper.getExistingDataset(elem);

        if (ds == null) {
            throw new ProgrammerException("Dataset not in " + elem);
        }
        removeVersionRelations(ds, elem, removeLatest, nKeep, rmRelsInfo);
    }

    /**
     * Collect run-time dependencies in preceding versions to remove.
     * <p/>
     *
     * @param dataset       to remove relations from
     * @param elem          operand
     * @param removeLatest  Remove run-time dependencies in latest version.
     * @param nKeep         Number of versions whose relations are kept,
     *                      negative number means no previous versions are processed,
     *                      zero means all previous versions are processed
     * @param rmRelsInfo
     * @throws CADPDMException any PDM error
     */
    private static void removeVersionRelations(Dataset dataset,
                                               OperationElement elem,
                                               boolean removeLatest, int nKeep,
                                               List rmRelsInfo)
            throws CADPDMException {

        // Nothing happens for a negative nKeep unless the latest version is to be cleared as well.
        if ((nKeep < 0) && !removeLatest) {
        return;
        }

        // Example: 5 versions and nKeep 2 give n = 3, so versions[1] and versions[2] are
        // processed; nKeep 0 processes versions[1] to versions[4]. Index 0 is never processed by
        // this loop.
        if (nKeep >= 0) {
        Dataset[] versions = SOADatasetHelper.getAllDatasetVersions(dataset);
            int n = versions.length;

            if (nKeep > 0) {
                n -= nKeep;
            }

            for (int i = 1; i < n; i++) {
            removeVersionRelations(versions[i], elem, rmRelsInfo);
            }
        }


        // With nKeep 0 the latest version is not processed separately; with a negative or positive
        // nKeep and removeLatest it is.
        if (removeLatest && (nKeep != 0)) {
            removeVersionRelations(SOADatasetHelper.getLatest(dataset), elem, rmRelsInfo);
        }
    }

    /**
     * Collect run-time dependencies on a single version dataset to remove.
     *
     * @param dataset to remove relations from
     * @param elem operand
     * @throws CADPDMException any PDM error
     */
    private static void removeVersionRelations(Dataset dataset,
                                               OperationElement elem,
                                               List rmRelsInfo)
                                               throws CADPDMException {
        LogHolder.debug("Removing version relations from ", dataset);

        String type = null;
    ModelObject[] children = null;

    SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
    // Every allowed relation code is checked on the version dataset, reading children through the
    // relation cache; UDF codes count only while UDF support is on.
    int[] relCodes = getAllowedRelationCodes(elem);

    if (relCodes.length > 0) {
        Config cfg = ServiceManagerHolder.get().getConfig();
        for (int i = 0; i < relCodes.length; i++) {
            int relCode = relCodes[i];
        type = map.getRelationType(relCode);
        children = getRelations(dataset, type);
        if (!ObjectUtil.isEmpty(children)) {
                if (relCode == RelationType.UDF_INT ||
                        relCode == RelationType.UDF_REF_INT ||
                        relCode == RelationType.UDF_SOURCE_INT){
                    if (cfg.getPEUDFEnable()) { // UDF flag is on
                        addRemoveRelationsInfo(elem, dataset, type, children, rmRelsInfo);
                    }
                }
                else {
                    addRemoveRelationsInfo(elem, dataset, type, children, rmRelsInfo);
                }
            }
        }
    }
    }

    /**
     * Collects plain Relationship entries for children; an item revision child whose item is
     * missing, or that has no CAD datasets of the mapped types, keeps its relation. Errors from
     * these checks are logged and the relation is then still collected.
     */
    private static void addRemoveRelationsInfo(ModelObject parent,
                                               String relType,
                                               ModelObject[] children,
                                               List rmRelsInfo) {
        int n = children.length;
        String[] types = new String[0];

        try {
            types = ServiceManagerHolder.get().getTypeMap().
                    toPDMStringArray();
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, e);
        }

        for (int i = 0; i < n; i++) {

            if (children[i] == null) {
                continue;
            }

            boolean removeRel = true;

            if (children[i] instanceof ItemRevision) {
                try {
                    Item item = SOAItemHelper.
                                getExistingItem((ItemRevision) children[i]);
                    if (item == null) {
                        removeRel = false;
                    } else {
                        ModelObject[] datasets = SOADatasetHelper.
                                getDatasets((ItemRevision) children[i], types);
                        if (datasets != null && datasets.length == 0) {
                            removeRel = false;
                        }
                    }
                } catch (CADPDMException e) {
                    LogHolder.log(Log.DEBUG, e);
                }
            }

            if (removeRel) {
                com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship rel =
                    new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship();
                rel.primaryObject = parent;
                rel.relationType  = relType;
                rel.secondaryObject = children[i];

                rmRelsInfo.add(rel);
            }
        }

    }

    /**
     * Collects RelationShipInfo entries, with the existing relation and its user data, for
     * children of relType to delete. For NON_MASTER relations it first works out which family
     * instances keep their relation: instances lists dataset names of instances saved with this
     * generic, retainInstances instance names from the element's generic to instance map, and
     * saveOnlyMaster marks a generic saved without instances.
     */
    private static void addRemoveRelationsInfo(OperationElement elem, ModelObject parent,
                                               String relType,
                                               ModelObject[] children,
                                               List rmRelsInfo)
            throws CADPDMException {
        int n = children.length;
        ArrayList instances = new ArrayList();
    ArrayList retainInstances = new ArrayList();
        boolean checkNonMasterObjs = false;
        boolean skipRemoval = false;
    boolean saveOnlyMaster = false;
    String[] types = new String[0];  // initialize the string arrays
    try {
        types = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
        String nonMasterRelStr = RelationType.NON_MASTER.getString();
        if (relType.equalsIgnoreCase(nonMasterRelStr)) {
            MasterComparable mc = elem.getMasterComparable();
                // A generic with instances being saved: their dataset names decide which relations
                // are checked.
                if (_partFamilyMap.containsKey(elem.getCADIdentifier())) {
                    ArrayList instanceElems = (ArrayList) _partFamilyMap.get(elem.getCADIdentifier());
                    checkNonMasterObjs = true;
                    for (int i = 0; i < instanceElems.size(); i++) {
                        OperationElement opElem = (OperationElement)instanceElems.get(i);
                        Dataset ds = SOADatasetHelper.getExistingDataset(opElem);
                        String dsName= SOADatasetHelper.getName(ds);
                        instances.add(dsName);
                    }
                } else {
                    // A generic saved alone with no MasterComparable keeps all its existing
                    // NON_MASTER relations.
                    saveOnlyMaster = true;
                    if(mc == null && children.length > 0) {
                        skipRemoval = true;
                    }
                }
                // for getting the retain instances
                if(mc != null && mc.hasMasterParent() == ThreeState.TRUE) {
                    // Instance names are taken from the generic to instance map only when the
                    // element reports a master parent.
                    Hashtable genAndInstMap = ((SOAOperationElement) elem).getGenAndInstMaps();
                    if (genAndInstMap != null && genAndInstMap.size() > 0) {
                        Iterator genIter = genAndInstMap.keySet().iterator();

                        ArrayList instancesNames = new ArrayList();
                        while (genIter.hasNext()) {
                            String genName = (String) genIter.next();
                            String elemName = elem.getCADIdentifier().getCADName() + "." +
                                              elem.getCADIdentifier().getCADType();
                            // The map entry whose key equals the element's name.type ignoring case
                            // supplies the instance names.
                            if (elemName != null && genName.equalsIgnoreCase(elemName)) {
                                instancesNames = (ArrayList) genAndInstMap.get(genName);
                                break;
                            }
                        }

                        for (int i = 0; i < instancesNames.size(); i++) {
                            String instanceName = (String) instancesNames.get(i);
                            // Each instance name must contain a dot; the part before the first dot
                            // is compared with dataset names.
                            int endIndex = instanceName.indexOf(".");
                            String name = instanceName.substring(0, endIndex);
                            retainInstances.add(name);
                        }
                    }

                    // With nothing to retain, a generic saved alone keeps all relations; otherwise
                    // each child is checked below.
                    if(retainInstances.size() == 0 && saveOnlyMaster) {
                        skipRemoval = true;
                    } else {
                    checkNonMasterObjs = true;
                }
                }
        }
    } catch (CADPDMException e) {
        // Errors while working out the NON_MASTER rules are logged and removal goes on with the
        // flags set so far.
        LogHolder.log(Log.DEBUG, e);
        }

    if (!skipRemoval) {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationType();

        // imanRels is read by the same index as children, so it is taken as parallel to children.
        ImanRelation[] imanRels =
            SOARelationCache.getIMANRelations(parent, children, relType);

        for (int i = 0; i < n; i++) {

            if (children[i] == null) {
                continue;
            }

            boolean removeRel = true;
            try {

                ModelObject mo = null;
                Item item = null;

                if (children[i] instanceof ItemRevision) {

                    item = SOAItemHelper.getExistingItem((ItemRevision) children[i]);

                    if (item == null) {
                        removeRel = false;
                    } else {
                        ModelObject[] datasets = SOADatasetHelper.
                                                 getDatasets((ItemRevision) children[i], types);
                        // A revision is represented by its first CAD dataset for the name checks
                        // below.
                        if (datasets != null && datasets.length == 0) {
                            removeRel = false;
                        } else {
                            mo = datasets[0];
                        }
                    }
                } else if (children[i] instanceof Dataset) {
                    mo = children[i];
                }

                if (mo != null && checkNonMasterObjs) {
                    String dsName = SOADatasetHelper.getName((Dataset)mo);

                    boolean nonSavedInstances = (instances.size() > 0 && !instances.contains(dsName))? true:false;
                    boolean nonConvertedInstances = (retainInstances.size() > 0 && retainInstances.contains(dsName))? true:false;

                    // The relation is kept when the child's dataset is not being saved but is
                    // retained, when it is retained while only the master is saved, or when it is
                    // not being saved and nothing is retained. Example: instances [I1] and
                    // retainInstances [I2]: child I2 is kept, child I1 is removed.
                    if(( nonSavedInstances && nonConvertedInstances)
                       || (nonConvertedInstances && saveOnlyMaster)
                       || (nonSavedInstances && retainInstances.size() == 0) ) {
                        removeRel = false;
                    }
                }

            } catch (CADPDMException e) {
                LogHolder.log(Log.DEBUG, e);
            }

            if (removeRel) {

                com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship rel =
                    new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship();

                    rel.primaryObject = parent;
                    rel.relationType = relType;
                rel.secondaryObject = children[i];


                try {
                    // The existing user data goes into the Relationship so
                    // deleteRelationsAndUserDataObjs can delete it and isRelUserDataMatched can
                    // compare it; when it is not loaded, userData stays null.
                    rel.userData =  imanRels[i] != null ? imanRels[i].get_user_data() : null;
                } catch (NotLoadedException e) {
                    LogHolder.log(Log.DEBUG, "User data is not loaded from TC", e);
                }

                RelationShipInfo relationInfo = new RelationShipInfo(rel, imanRels[i]);
                rmRelsInfo.add(relationInfo);
            }
        }
    }

    }

    // -------------------------------------------------------------------------

    public static boolean addParents(SOAElementCollector ec, OperationElement elem)
        throws CADPDMException {

        // Uses no folder and asks for implied parents.
        return addParents(ec, null, elem, true);
    }

    public static boolean addParents(SOAElementCollector ec,
                                     SOAFolderElement folder, OperationElement elem,
                                     boolean impliedParents)
                                     throws CADPDMException {
        boolean result = false;

        Collection elements = new ArrayList();
        elements.add(elem);

        // The parent search covers every type known to SOAParentCollector except NON_MASTER,
        // compared ignoring case.
        String grmTypes[] = SOAParentCollector.getAllTypes();
        // Non-master relation types are left out of the parent search
        ArrayList<String> allowedGRMTypes = new ArrayList<String>();

        for(int i=0; i< grmTypes.length; i++) {
            if(!grmTypes[i].equalsIgnoreCase(RelationType.NON_MASTER.getString())) {
                allowedGRMTypes.add(grmTypes[i]);
            }
        }
        grmTypes = allowedGRMTypes.toArray(new String[allowedGRMTypes.size()]);

        SOAParentCollector soaParentColl = new SOAParentCollector(elements, ec,grmTypes,
                impliedParents, false, folder);
        try {
            if (soaParentColl.execute()){
                result = true;
            }
        }
        catch (UserCancelException e) {
            // Cancel and pause are not passed on; the method then returns false.
            LogHolder.debug("User has canceled the operation",e);
        }
        catch (UserPauseException e) {
            LogHolder.debug("User has paused the operation",e);
        }

        return result;
    }

    /**
     * Queries parents over the dependency, master, suppressed and exclude types; every type is
     * queried even after an earlier one added something.
     */
    private static boolean addParents(SOAElementCollector ec,
                                     SOAFolderElement folder, ModelObject comp)
                                     throws CADPDMException {
        boolean result = false;

        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        if (addParents(ec, folder, comp, map.getDependencyType())) {
            result = true;
        }

        if (addParents(ec, folder, comp, map.getMasterDependencyType())) {
            result = true;
        }

        if (addParents(ec, folder, comp, map.getSuppressedDependencyType())) {
            result = true;
        }

        if (addParents(ec, folder, comp, map.getExcludeDependencyType())) {
            result = true;
        }
        return result;
    }

    /**
     * Each parent dataset is offered to the collector on its own through one reused single-entry
     * array; the result is true when any add succeeded.
     */
    private static boolean addParents(SOAElementCollector ec,
                                     SOAFolderElement folder, ModelObject comp, String relType)
                                     throws CADPDMException {
        ModelObject[] childComp= new ModelObject[1];
        ModelObject[] datasets = new ModelObject[1];
        childComp[0] = comp;
        boolean result = false;

        // findParents refreshes the parent datasets before they are handed to the collector.
        ModelObject[][] parents = findParents(childComp,
                                              relType);
        if (!ObjectUtil.isEmpty(parents)) {
            for (int i = 0; i < parents[0].length; i++) {
                Dataset ds = (Dataset) parents[0][i];
                datasets[0]=ds;
                if (ec.add(folder, datasets)) {
                    result = true;
            }
        }
        }
        return result;
    }

    // Get the list of GRMs existing between Top Generics and its Instances
    public static HashMap getTopGenericGRMs(OperationElement[] elems) throws CADPDMException {
        // For each element with a dataset, maps the element to a map of genName|instName keys to
        // the relations between that generic and instance, gathered by collectMasterParents;
        // elements without a dataset are left out.
        HashMap elemGenToInstDsNameToRelListMap = new HashMap();

        LogHolder.entering("getTopGenericGRMs");
        for(int i=0; i < elems.length;i++) {

            HashMap genToInstReldata = new HashMap();
            Dataset ds = SOADatasetHelper.getExistingDataset(elems[i]);
            if(ds == null) {
                continue;
            }
            Dataset[] dsArr = { ds };
            collectMasterParents(dsArr,genToInstReldata);
            elemGenToInstDsNameToRelListMap.put(elems[i],genToInstReldata);
        }
        LogHolder.exiting("getTopGenericGRMs");
        return elemGenToInstDsNameToRelListMap;

    }

    /**
     * Collects master dependency relations that end at the given datasets, their revisions and the
     * item of their first revision, from parent datasets of the same types. Keys pair the child
     * dataset's file name, as generic, with each parent dataset's file name, as instance. The
     * parent datasets are then processed the same way recursively, so nested generic levels are
     * covered; recursion ends when no parents are found.
     */
    private static void collectMasterParents(Dataset[] dsArr, HashMap genToInstReldata) throws CADPDMException {

        try {

        SOAServiceManager ism = SOAServiceManagerHolder.get();
            SOATypeMap map = ism.getSOATypeMap();
            String depRelType = map.getMasterDependencyType();
        Collection parentDsTypesCol = new HashSet();
        HashMap inputObjToDsNameToRelListMap = new HashMap();


        //ModelObject-> Dataset map
        HashMap childPdmObjtoDsMap = new HashMap();
        Collection inputObj = new HashSet();
        for(int dsidx =0; dsidx < dsArr.length; dsidx++) {
            Dataset ds =dsArr[dsidx];
                String pdmType = SOADatasetHelper.getDatasetTypeString(ds);
                if(!parentDsTypesCol.contains(pdmType)) {
                    parentDsTypesCol.add(pdmType);
                }
                childPdmObjtoDsMap.put(ds,ds);
                inputObj.add(ds);
                // Revisions are read from the dataset; a dataset without revisions contributes
                // only itself to the inputs.
                ItemRevision[] itemRevs = SOADatasetHelper.getItemRevisions(ds);
                if(!ObjectUtil.isEmpty(itemRevs)) {
                    for(int ii=0; ii< itemRevs.length; ii++) {
                        childPdmObjtoDsMap.put(itemRevs[ii],ds);
                        inputObj.add(itemRevs[ii]);
                    }
                    //get the item and input to GRM call and required to update user data
                    Item item = SOAItemHelper.getExistingItem(itemRevs[0]);
                    // The item of the first revision is added too, so master relations that end at
                    // the item are found.
                    if(item != null) {
                        childPdmObjtoDsMap.put(item,ds);
                        inputObj.add(item);
                    } else {
                        LogHolder.log(Log.WARNING,"No Item found for family table dataset: "+SOADatasetHelper.getName(ds)+" in collectMasterParents");
                        continue;
                    }
                } else {
                    LogHolder.log(Log.WARNING,"No Item Revisions found for family table dataset: "+SOADatasetHelper.getName(ds)+" in collectMasterParents");
                    continue;
                }
        }
        ModelObject[] childArray = new ModelObject[inputObj.size()];
        childArray = (ModelObject[]) inputObj.toArray(childArray);
        String[] parentDsTypes = new String[parentDsTypesCol.size()];
        parentDsTypes =(String[]) parentDsTypesCol.toArray(parentDsTypes);
        // Parents are limited to the dataset types of the current inputs.
        ModelObject[][] parentObjects= findParentsWithRel(childArray,depRelType,parentDsTypes,inputObjToDsNameToRelListMap);


        // Maps from a dataset, its revisions and its item are merged under the dataset's file
        // name; when two of them list the same instance name, the later list replaces the earlier
        // one.
        HashMap GenToInstNameToRelListMap = new HashMap();
        Collection genericDs = new HashSet();
        Iterator keyIter = inputObjToDsNameToRelListMap.keySet().iterator();
        while(keyIter.hasNext()) {
            ModelObject obj = (ModelObject) keyIter.next();
            Dataset ds = (Dataset)childPdmObjtoDsMap.get(obj);
            HashMap dsNameToRelListMap = (HashMap)inputObjToDsNameToRelListMap.get(obj);
            String genName = SOADatasetHelper.getFileName(ds);
            HashMap dsNameToRelListMapTemp = new HashMap();
           if(GenToInstNameToRelListMap.containsKey(genName)) {
               dsNameToRelListMapTemp = (HashMap)GenToInstNameToRelListMap.get(genName);
           }
           dsNameToRelListMapTemp.putAll(dsNameToRelListMap);
           GenToInstNameToRelListMap.put(genName,dsNameToRelListMapTemp);
        }



        Iterator genNameIter = GenToInstNameToRelListMap.keySet().iterator();
        while(genNameIter.hasNext()) {
            String genName = (String)genNameIter.next();
            HashMap instNameToRelMap = (HashMap) GenToInstNameToRelListMap.get(genName);
            Iterator instIter = instNameToRelMap.keySet().iterator();
            while(instIter.hasNext()) {
                String instName = (String)instIter.next();
                ArrayList relList = (ArrayList) instNameToRelMap.get(instName);
                GenInstPairAndImanRelationData d1 = new GenInstPairAndImanRelationData(genName,instName);
                d1.setImanRelList(relList);
                // Example: generic file name G1 with parent file name I1 gives key G1|I1; the same
                // key met again at a deeper level replaces the entry.
                genToInstReldata.put(genName+"|"+instName,d1);
            }
        }

        // Parent datasets across all inputs are gathered without repeats; rows are null for inputs
        // without relation data.
        Collection dsCol = new HashSet();
        for(int p=0; p<parentObjects.length; p++) {
            for(int s=0; parentObjects[p] != null && s< parentObjects[p].length;s++) {
                dsCol.add(parentObjects[p][s]);
            }
        }
            // call recursively.
            if(dsCol.size() > 0) {
                Dataset[] newDsArr = new Dataset[ dsCol.size()];
                newDsArr =(Dataset[]) dsCol.toArray(newDsArr);

                inputObjToDsNameToRelListMap.clear();
                collectMasterParents(newDsArr, genToInstReldata);
            }

        } catch(CADPDMException e) {
            throw new CADPDMException ("Error while collection master GRM relations", e);
        }

    }


    /**
     * Expands relType relations from the secondary side, limited to parents of parentDsTypes and
     * returning the relation objects. parents[k] holds the parents of objs[k];
     * inputObjToDsNameToRelListMap gets, for each input with at least one relation, a map from
     * parent file name to the relations from parents of that name.
     */
    public static ModelObject[][] findParentsWithRel(ModelObject[] objs, String relType, String[] parentDsTypes, HashMap inputObjToDsNameToRelListMap)
        throws CADPDMException {
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    ModelObject[][] parents = new ModelObject[objs.length][];


    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();


    DataManagement.RelationAndTypesFilter[] info = new DataManagement.RelationAndTypesFilter[1];
    info[0] = new DataManagement.RelationAndTypesFilter();
    info[0].otherSideObjectTypes = parentDsTypes;
    info[0].relationTypeName = relType;

    com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsPref2  pref =
    new com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsPref2 ();
    pref.expItemRev = false;
    pref.info = info;
    pref.returnRelations = true;
    // The relation data property policy is active only for this call; the default is restored
    // before errors are checked.
    ppm.setRelDataPolicy();

        com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsResponse2 resp =
        ssm.getDataManagementService().expandGRMRelationsForSecondary(objs, pref);

    ppm.setDefaultPropertyPolicy();

    SOAExceptionHelper.handleServiceError(resp.serviceData);
    // Outputs are read by position, so their number must equal the number of inputs.
    if (objs.length != resp.output.length) {
        throw new CADPDMException("Number of output objects " +
                                  "is not same as input");
    }
    Collection resultDsCol = new HashSet();

    try {
    for(int k=0; k < objs.length; k++) {

            int noOfRelTypes = resp.output[k].relationshipData.length;
            ModelObject inputObj = resp.output[k].inputObject;
            HashMap dsNameToRelMap = new HashMap();
            HashMap dsNameToRelListMap = new HashMap();

            boolean hasData = false;
            LogHolder.log(Log.DEVELOPER_DEBUG,"Number of Relationship Types :"+noOfRelTypes);
            for(int l=0; l< noOfRelTypes;l++) {

            int noOfRelObjsPerType = resp.output[k].relationshipData[l].relationshipObjects.length;
            // The row is rebuilt for each relation block, so only the last block's parents remain
            // in parents[k], while the name map gathers relations from all blocks.
            parents[k] = new ModelObject[noOfRelObjsPerType];
            LogHolder.log(Log.DEVELOPER_DEBUG,"Number of Related Objects with Type: ", resp.output[k].relationshipData[l].relationName,"="+noOfRelObjsPerType);
            for(int m =0; m< noOfRelObjsPerType;m++) {
                hasData = true;
                ModelObject imanRel = resp.output[k].relationshipData[l].relationshipObjects[m].relation;
                parents[k][m] = resp.output[k].relationshipData[l].relationshipObjects[m].otherSideObject;
                // Parents are cast to Dataset, so parentDsTypes must name dataset types.
                String currNameId = SOADatasetHelper.getFileName((Dataset)parents[k][m]);
                ArrayList relList = new ArrayList();
                if(dsNameToRelListMap.containsKey(currNameId)) {
                      relList =  (ArrayList) dsNameToRelListMap.get(currNameId);
                 }
                relList.add(imanRel);
                dsNameToRelListMap.put(currNameId,relList);
            }
            }

            if(hasData) {
                    inputObjToDsNameToRelListMap.put(inputObj,dsNameToRelListMap);
            }
            }

    } catch (Exception ex) {
            throw new CADPDMException ("Error while finding parents", ex);
    }
    return parents;
}
    /*
     * This method is called during top generic save. It iterates over the hashMap
     * and creates an ipem_RelData user data object holding the old name for each
     * relation, returning the relation to user data object map.
     */
    public static HashMap prepareAndCreateUserDataForTopGenSave(HashMap relNameMap)
    throws CADPDMException {

    // Returns an empty map when deferred rename user data creation is off. Otherwise creates one
    // ipem_RelData object per relation through createObjects, with dsUids holding the fixed dummy
    // uid and oldNames holding the relation's name, and returns relation to created object.
    int nInfos = relNameMap.size();
    Object createArgs = null;
    HashMap resultMap = new HashMap();
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    SOAConfig cfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
    if (!cfg.getDeferredRenameUserdataCreateOnSave()) { // config not set
        return resultMap;
    }

    String createIn ="com.teamcenter.services.strong.core._2008_06.DataManagement$CreateIn";
    String createInput ="com.teamcenter.services.strong.core._2008_06.DataManagement$CreateInput";
    String createResponse ="com.teamcenter.services.strong.core._2008_06.DataManagement$CreateResponse";
    String createOut ="com.teamcenter.services.strong.core._2008_06.DataManagement$CreateOut";
    String dmService ="com.teamcenter.services.strong.core.DataManagementService";

    try {
        Class createInClass = Class.forName(createIn);
        Class createInputClass = Class.forName(createInput);
        Class createResponseClass = Class.forName(createResponse);
        Class dmServiceClass = Class.forName(dmService);
        Class createOutClass = Class.forName(createOut);
        Constructor createInputConst = createInputClass.getConstructor();
        Constructor createInConst = createInClass.getConstructor();
        Field createInputStringArrayPropsField = createInputClass.getField("stringArrayProps");
        Field createInputboNameField = createInputClass.getField("boName");
        Field createInDataField = createInClass.getField("data");
        Field createInClientIdField = createInClass.getField("clientId");

        if (nInfos > 0) {
                    // One CreateIn per map entry, in the map's iteration order.
                    createArgs = Array.newInstance(createInClass, nInfos);
                    Iterator iter = relNameMap.entrySet().iterator();
                    int idx = 0;
                    while (iter.hasNext()) {

                        Object createInputConstObj = createInputConst.newInstance();
                        Object createInConstObj = createInConst.newInstance();
                        Map.Entry entry = (Map.Entry) iter.next();
                        Object rel = entry.getKey();
                        String oldName = (String) relNameMap.get(rel);
                        String[] uids = new String[1];
                        String[] oldNames = new String[1];
                        // For Top Generic, dataset UID is dummy
                        oldNames[0] = oldName;
                        uids[0] = "AAAAAAAAAAAAAA";
                        HashMap stringArrayProps = new HashMap();
                        stringArrayProps.put("dsUids", uids);
                        stringArrayProps.put("oldNames", oldNames);

                        createInputStringArrayPropsField.set(createInputConstObj, stringArrayProps);
                        createInputboNameField.set(createInputConstObj, "ipem_RelData");
                        createInDataField.set(createInConstObj, createInputConstObj);

                        Array.set(createArgs, idx, createInConstObj);
                        idx++;
                    } // while iterator

                    Field createResponseServDataField = createResponseClass.getField("serviceData");
                    Field createResponseOutputField = createResponseClass.getField("output");
                    Field createOutObjectsField = createOutClass.getField("objects");

                    // Array class of CreateIn, needed to find createObjects(CreateIn[]) by
                    // signature.
                    Class parms = Array.newInstance(createInClass, 0).getClass();
                                        Method mth = dmServiceClass.getMethod("createObjects",
                                                                         new Class[] { parms });


                if (createArgs != null) {
                    Object dmObj = ssm.getDataManagementService();
                    Object result = mth.invoke(dmObj, new Object[] {createArgs});
                    ServiceData sd = (ServiceData) createResponseServDataField.get(result);
                    Object[] output = (Object[]) createResponseOutputField.get(result);
                    SOAExceptionHelper.handleServiceError(sd);

                                        if (nInfos != output.length) {
                                                throw new CADPDMException("Number of output objects " +
                                                                 "is not same as input");
                                        }

                                        // The second pass over relNameMap pairs output[idx] with
                                        // the entry at the same position in the first pass; the
                                        // first created object of each output is taken.
                                        iter = relNameMap.entrySet().iterator();
                                        idx = 0;
                                        while (iter.hasNext()) {
                                                Map.Entry entry = (Map.Entry) iter.next();
                                                ModelObject[] objects = (ModelObject[]) createOutObjectsField.get(output[idx]);
                                                ImanRelation rel = (ImanRelation)
                                                                entry.getKey();
                                                resultMap.put(rel, objects[0]);
                                                idx++;
                                        }

                }
            } // nInfos > 0

    } catch (Exception ex) {
            // Every failure, including the count check and service errors, is rewrapped with one
            // message.
            throw new CADPDMException ("Error while preparing and creating Relation Meta Data", ex);
    }
    return resultMap;
    }


    /**
     * Holds the generic and instance file names of one pair and the master relations found between
     * them; setImanRelList keeps the given list itself rather than a copy.
     */
    public static class GenInstPairAndImanRelationData {

        String _genName = null;
        String _instName = null;
        ArrayList  _imanRelList = new ArrayList();
        public GenInstPairAndImanRelationData(String genName, String instName) {

            _genName= genName;
            _instName=instName;
        }

        public void setImanRelList(ArrayList imanRelList ) {
            _imanRelList = imanRelList;
        }

        public void appendToImanRelList(ImanRelation rel) {
            _imanRelList.add(rel);
        }
        public ArrayList getImanRelList()
        {
            return _imanRelList;
        }

        /**
         * Returns the non-null user data of the stored relations; a NotLoadedException from any
         * relation reaches the caller.
         */
        public ArrayList getUserDataObjects() throws NotLoadedException {
            ArrayList result = new ArrayList();
            Iterator relIter = _imanRelList.iterator();
            while(relIter.hasNext()) {
                ImanRelation rel = (ImanRelation)relIter.next();
                ModelObject obj = rel.get_user_data();
                if(obj != null) {
                    result.add(obj);
                }
            }
            return result;
        }
   } //End of GenInstPairAndImanRelationData class



        // -------------------------------------------------------------------------




    public static Collection findNXJT(ModelObject[] children, String type)
        throws CADPDMException {

        //UGMASTER UGPART UGALTREP UGSCENARIO

        int n = children.length;
        // Returns the children that have at least one parent over type among the four listed
        // dataset types, matching outputs the same way as findParents but without removing null
        // entries or refreshing parents.
        ModelObject[][] parentObjects = new ModelObject[n][];
        Collection isNXJTdataset = new ArrayList();

        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        String[] parentDsTypes = {"UGMASTER","UGPART","UGALTREP","UGSCENARIO"};

        // Don't expand to include item revisions
        DataManagement.ExpandGRMRelationsPref pref =
             new DataManagement.ExpandGRMRelationsPref();
        pref.expItemRev = false;
        pref.info = new DataManagement.RelationAndTypesFilter2[1];
        pref.info[0] = new DataManagement.RelationAndTypesFilter2();
        pref.info[0].relationName = type;
        pref.info[0].objectTypeNames = parentDsTypes;

        DataManagementService dmService = ssm.getDataManagementService();
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        // The empty property policy is set only around the expand call.
        ppm.setEmptyPropertyPolicy();
        DataManagement.ExpandGRMRelationsResponse resp =
            dmService.expandGRMRelationsForSecondary(children, pref);
        ppm.setDefaultPropertyPolicy();
        SOAExceptionHelper.handleServiceError(resp.serviceData);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < resp.output.length; j++) {
                if (children[i] != resp.output[j].inputObject) {
                    continue;
                }

                int nData = resp.output[j].otherSideObjData.length;
                for (int k = 0; k < nData; k++) {
                   if (type.equals(resp.output[j].otherSideObjData[k].
                                    relationName)) {
                        if (parentObjects[i] != null) {
                            LogHolder.debug("Warning: More than one data " +
                                            "structure for relation");
                        }
                        parentObjects[i] = resp.output[j].otherSideObjData[k].
                                    otherSideObjects;
                    }
                }
                break;
            }
            // A child counts when its parent array is non-empty, even if its entries are null.
            if (parentObjects[i] != null && parentObjects[i].length != 0) {
               isNXJTdataset.add(children[i]);
            }
        }

        return isNXJTdataset;
    }

  // -------------------------------------------------------------------------

  /**
   * Checks whether the operation element is a mandatory drawing dependency.
   * CAD types listed under the resource key DRAWING_EXCLUDE_DEPENDENCIES
   * are excluded.
   * @param elem OperationElement of the dependent where relations needs
   *             to be checked.
   * @return do not exclude as a mandatory drawing dependency.
   * @throws CADPDMException
   */
  public static boolean isMandatoryDrawingDependency(OperationElement elem)
      throws CADPDMException {

      // Returns false only when the element's CAD type is in the excluded list read from the
      // resource bundle, and true when that list is empty; a missing key raises
      // MissingResourceException from ResourceBundle.
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      ServiceManagerHolder.get().getConfig();

      if (_excludeDrwDepAllowedTypes == null) {
          String excludeTypes = rb.getString(DRAWING_EXCLUDE_DEPENDENCIES);
          // Example: a value a:b yields two names, each mapped to a CAD type ignoring case; the
          // array is built once and kept.
          String[] types = StringUtil.splitToArray(excludeTypes, ":");
          _excludeDrwDepAllowedTypes = new CADType[types.length];
          for (int i = 0; i < types.length; i++) {
              _excludeDrwDepAllowedTypes[i] = TypeMapHelper.getCADTypeIgnoreCase(types[i]);
          }
      }

      CADType t = elem.getCADIdentifier().getCADType();
      int n = _excludeDrwDepAllowedTypes.length;
      if(n == 0){
          return true;
      }

      CADType[] types = _excludeDrwDepAllowedTypes;
      for (int i = 0; i < n; i++) {
          if (types[i] == t) {
              return false;
          }
      }

      return true;
  }

  /**
  * Returns the children collected by findParents whose parent datasets
  * belong to inaccessible revisions.
  */
 public static ArrayList getDatasetsOfInaccessibleRevs() {
     // Returns the live list, so callers see later additions; a child can appear several times,
     // once per null parent slot.
     return _dsOfInaccessibleRevs;
 }

 /**
  * Enables the inaccessible-revision check in findParents until clearDatasetsOfInaccessibleRevs
  * turns it off.
  */
 public static void setCheckForInaccessibleRevs(boolean check) {
     _checkInaccessibleRevs = check;
 }

 public static void clearDatasetsOfInaccessibleRevs() {
     _dsOfInaccessibleRevs.clear();
     // Ensure that after we clear this, no revs are treated as inaccessible
     // in case any client uses this feature incorrectly.
     _checkInaccessibleRevs = false;
 }

  /**
   * Expands the given relation names in one call and fills result[i] with the other-side objects
   * for prefResult[i], matched ignoring case; only output[0] is read, so results concern the first
   * input object. Rows with no objects stay null, and result always has one row per name.
   */
  public static ModelObject[][] getRelationObjects( ModelObject[] irev, String[] prefResult)
  {
      ModelObject[][] result =(ModelObject[][]) null;

      int numOfRelPseudoFolders = 0;

      if (!ObjectUtil.isEmpty(prefResult)) {
          numOfRelPseudoFolders = prefResult.length;
      }

      result = new ModelObject[numOfRelPseudoFolders][];
                 SOAServiceManager ssm = SOAServiceManagerHolder.get();

                 com.teamcenter.services.strong.cad._2007_01.DataManagement dm  =
                     ssm.getCadDataManagementService();

                  com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsResponse resp = dm.expandGRMRelations(irev, getRelationPref(prefResult));

                  com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsData[] data = resp.output[0].otherSideObjData;

                  if (data.length > 0) {
                     for (int i = 0; i < prefResult.length; i ++) {
                         for (int j = 0; j < data.length; j++) {
                             ModelObject[] mo = data[j].otherSideObjects;
                             String relName = data[j].relationName;
                             // When several blocks match one name, the last non-empty one wins;
                             // the freshly allocated array is replaced by the server's array.
                             if (prefResult[i].equalsIgnoreCase(relName)) {
                                 if (!ObjectUtil.isEmpty(mo)) {
                                     result[i] = new ModelObject[mo.length];
                                     result[i] = mo;
                                 }
                             }
                         }
                     }
                  }

     return result;
 }

  /**
   * Builds one relation filter per name, each with an empty object type list.
   */
  private  static com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsPref getRelationPref(String[] prefRelation)
   {

        com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsPref p =

             new com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsPref();

            String[] objectTypes = StringUtil.EMPTY_STRING_ARRAY;

            p.info  = new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2[prefRelation.length];

            for(int i=0; i< prefRelation.length;i++) {

               p.info[i] =  new com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2();

               p.info[i].relationName = prefRelation[i];
               p.info[i].objectTypeNames = objectTypes;
            }

            return p;

   }

    /*
    * This method is called during update Relations. It deletes the
    * Teamcenter GRMs in the list and then their user data objects.
    *
    */
   private static void deleteRelationsAndUserDataObjs(List relsList)
   throws SOAException {

       // User data to delete is taken from each Relationship's userData, as stored by
       // addRemoveRelationsInfo; relsList must hold only RelationShipInfo objects because it is
       // copied into a RelationShipInfo array.
       if(relsList.size() > 0) {

           SOAServiceManager ssm = SOAServiceManagerHolder.get();
           com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship[] relationships =
                   new com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship[relsList.size()];
           RelationShipInfo[] relInfos = new RelationShipInfo[relsList.size()];
           relsList.toArray(relInfos);
           for (int i = 0; i < relInfos.length; i++) {
               relationships[i] = relInfos[i].getRelationShip();
           }

                 DataManagementService dm = ssm.getDataManagementService();
             // delete relations
                 ServiceData deleteRelServiceData = dm.deleteRelations(relationships);
                 SOAExceptionHelper.handleServiceError(deleteRelServiceData);

            //delete application objects
            ArrayList<ModelObject> objsToBeDeleted = new ArrayList<ModelObject>();
            for(int i=0; i<relationships.length; i++) {
                if(relationships[i].userData != null) {
                    objsToBeDeleted.add(relationships[i].userData);
                }
            }

            if(objsToBeDeleted.size() > 0) {
                ModelObject[] objsToDeletedArr = new ModelObject[objsToBeDeleted.size()];
                objsToBeDeleted.toArray(objsToDeletedArr);
                ServiceData deleteObjServiceData = dm.deleteObjects(objsToDeletedArr);
                SOAExceptionHelper.handleServiceError(deleteObjServiceData);
                }
           }
    }



    /**
     * Pairs the Relationship structure used for deletion, including its userData, with the
     * ImanRelation it came from, which may be null.
     */
    public static class RelationShipInfo {
        private  com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship relationShip = null;
        private ImanRelation imanRelation = null;

    public RelationShipInfo( com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship rel, ImanRelation imanRel){
        relationShip = rel;
        imanRelation = imanRel;
    }

    /**
     * @return Returns the relationShip.
     */
    public  com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship getRelationShip() {
        return relationShip;
    }

    /**
     * @param relationShip The relationShip to set.
     */
    public void setRelationShip( com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship relationShip) {
        this.relationShip = relationShip;
    }


    /**
     * @return Returns the relation.
     */
    public ImanRelation getRelation() {
        return imanRelation;
    }

    /**
     * @param imanRel The relation to set.
     */
    public void setRelation(ImanRelation imanRel) {
        this.imanRelation = imanRel;
    }


    /**
     * True when there is no relationship, no map or no user data. Otherwise every uid in the user
     * data must map to an old name equal to the stored one ignoring case; extra map entries are
     * ignored. Example: uids [u1] with names [a.prt] match {u1: A.PRT, u2: b} but not {u2: b}.
     */
    public boolean isRelUserDataMatched(Map dsUidToOldName)  {
        boolean result = true;

        com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship  rel = getRelationShip();
        if (rel != null && dsUidToOldName != null) {
            ModelObject userdata = rel.userData;
            if (userdata != null) {
                String[] uids = new String[0];
                String[] names = new String[0];

        // When the properties are not loaded, both arrays stay empty and the loop finds no
        // mismatch.
        try {
                    uids = SOAModelManagerHelper.reflectGetProperty(userdata, "dsUids").getStringArrayValue();
                    names = SOAModelManagerHelper.reflectGetProperty(userdata, "oldNames").getStringArrayValue();
        } catch(NotLoadedException e) {
            LogHolder.log(Log.DEBUG,"Error loading userdata properties",e);
        }

                // Arrays of different lengths cannot be paired, so no match is reported.
                if(uids.length != names.length) {
                    LogHolder.log(Log.ERROR,"Inconsistency in Deferred Rename Data");
                    return false;
                }
                for(int i=0; i< uids.length;i++) {
                    String oldname = (String)dsUidToOldName.get(uids[i]);
                    if(oldname == null) {
                        result = false;
                        break;
                    }
                    if(oldname.equalsIgnoreCase(names[i])) {
                        continue;
                    } else {
                        result = false;
                        break;
                    }
                }

            }

        }

        return result;
    }

    /**
     * True only when parent, relation type and child are the very same objects as in the stored
     * relationship.
     */
    public boolean  isRelationMatched(com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship rel) {

        boolean result = false;
        com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship localRel = getRelationShip();
        if (localRel != null && rel != null) {
            ModelObject parent = rel.primaryObject;
            String relType = rel.relationType;
            ModelObject child = rel.secondaryObject;

            if(localRel.primaryObject == parent && localRel.relationType == relType &&
               localRel.secondaryObject == child  ) {
                   result = true;
            }
        }

        return result;
    }

    }

    /**
     * Outside a rename utility operation this always returns true. During one, an instance may get
     * non-master relations only when its generic is absent from the collection, or when the
     * generic's dataset already has a NON_MASTER relation to the instance's own item revision.
     */
    private static boolean canAddNonMasterRelations(OperationElement instanceElem, CADIdentifier genericCadId) throws CADPDMException {

        boolean result = true;

        if (ServiceManagerHolder.get().getOperationType().isUtilRename()) {

            OperationElement genericElem = instanceElem.getOperationCollection().get(genericCadId);
            if (genericElem != null) {
                result = false;
                ModelObject genericDataset = SOADatasetHelper.getExistingDataset(genericElem);
                ModelObject [] secondaryNonMasters = getRelations(genericDataset, RelationType.NON_MASTER.getString());

                if (!ObjectUtil.isEmpty(secondaryNonMasters)) {
                    for (int i=0; i < secondaryNonMasters.length; i++) {
                        ModelObject secondaryMdlObj = secondaryNonMasters[i];
                        if (secondaryMdlObj instanceof ItemRevision) {
                            ItemRevision secondaryItemRev = (ItemRevision) secondaryMdlObj;
                            ItemRevision instItemRev = SOAItemHelper.getExistingItemRev(instanceElem);
                            // Revisions are compared by identity.
                            if (instItemRev != null && secondaryItemRev != null && secondaryItemRev == instItemRev) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

}
