package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.strong.core._2007_01.DataManagement.VecStruct;
import com.teamcenter.services.strong.core._2008_06.DataManagement;
import com.teamcenter.services.strong.query.FinderService;
import com.teamcenter.services.strong.query._2007_06.Finder;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindCriteria;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindSet;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ImanReservation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionAnchor;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AuxFile;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.cadpdm.iman.IManDatasetHelper;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the datasets that hold the models: finding them for operation elements,
 * reading their names, types, versions, named references and reservations, and creating and
 * updating them on the server.
 */
public class SOADatasetHelper
{
    public static final Dataset[] EMPTY_DATASET_ARRAY = new Dataset[0];
    public static final ItemRevision[] EMPTY_ITEM_REVISION_ARRAY = new ItemRevision[0];
    public static final ModelObject[] EMPTY_MODEL_OBJECT_ARRAY = SOADatasetHelperWorker.EMPTY_MODEL_OBJECT_ARRAY;

    /** Longest object name the server keeps; longer names are cut by truncateName. */
    public static final int MAX_ACTUAL_NAME_LENGTH = 128;

    /** Relation between an item revision and the datasets of its models. */
    private static final String SPECIFICATION_RELATION = "IMAN_specification";
    /** Relation from a model dataset to its attached JT dataset. */
    private static final String REFERENCE_RELATION = "IMAN_reference";
    private static final String JT_DATASET_TYPE = "DirectModel";

    /** Properties of a reservation object. */
    private static final String RES_USER = "user";
    private static final String RES_CHANGE_ID = "change_id";
    private static final String RES_REASON = "reason";
    private static final String RES_HOST = "checkout_host";
    private static final String RES_PATH = "checkout_path";

    /** Properties read from datasets by the loaders below. */
    private static final String[] DATASET_PROPS = { "object_name", "object_desc", "ref_names", "ref_list",
        "revision_number", "revision_anchor", "reservation", "owning_user", "owning_group", "last_mod_date" };

    /** Response of the last findAll call, kept for the access checks of its callers. */
    private static Finder.FindWorkspaceObjectsResponse _finderResponse = null;

    /** Datasets found for auxiliary files by loadExistingDatasets. */
    private static final Map _auxDatasets = new HashMap();

    private SOADatasetHelper()
    {
    }

    // ---------------------------------------------------------------------------------------
    // Names and types

    /**
     * Dataset type of the element; taken from the type map for the CAD type and stored in the
     * info when the info has none.
     */
    public static String getDatasetTypeString(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        String result = info.getDatasetType();
        if (ObjectUtil.isEmpty(result))
        {
            CADType ct = elem.getCADIdentifier().getCADType();
            // Throws a ConfigurationException when the type map has no PDM type for the CAD type.
            // The found type object is kept in the info, so later calls return without consulting
            // the map.
            PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
            if (pt == null)
                throw new ConfigurationException("No PDM type for CAD type " + ct + " in type map");
            result = pt.getString();
            info.setDatasetTypeObject(pt);
        }
        return result;
    }

    public static String getDatasetTypeString(Dataset ds) throws CADPDMException
    {
        return SOAItemHelper.typeName(ds);
    }

    public static String getDatasetTypeLocalizedString(OperationElement elem) throws CADPDMException
    {
        PDMType type = TypeFactory.getFactory().getPDMType(getDatasetTypeString(elem));
        return SOAServiceManagerHolder.get().getSOATypeManager().getDatasetTypeLocalizedString(type);
    }

    /**
     * Dataset name of the element; the CAD name when the info has none, stored in the info.
     */
    public static String getName(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        String result = info.getDatasetName();
        if (ObjectUtil.isEmpty(result))
        {
            result = elem.getCADIdentifier().getCADName();
            // The CAD name is stored in the info, so later calls return it even if the CAD name
            // changes.
            info.setDatasetName(result);
        }
        return result;
    }

    public static String getName(Dataset ds) throws CADPDMException
    {
        return getActualName(ds);
    }

    public static String getActualName(Dataset ds) throws CADPDMException
    {
        return SOADatasetHelperWorker.getActualName(ds);
    }

    public static void setName(Dataset ds, String name) throws CADPDMException
    {
        VecStruct vs = new VecStruct();
        // Truncated here so that the stored name matches what getExistingDataset later looks for.
        vs.stringVec = new String[] { truncateName(name) };
        Map atts = new HashMap();
        atts.put("object_name", vs);
        DataManagementService dm = SOAServiceManagerHolder.get().getDataManagementService();
        ServiceData sd = dm.setProperties(new ModelObject[] { ds }, atts);
        SOAExceptionHelper.handleServiceError(sd);
    }

    /**
     * Cuts a name to MAX_ACTUAL_NAME_LENGTH characters; null stays null.
     */
    public static String truncateName(String name)
    {
        // For example, a 130-character name keeps its first 128 characters. Names of 128
        // characters or fewer, and null, are returned as they are.
        if (name != null && name.length() > MAX_ACTUAL_NAME_LENGTH)
            return name.substring(0, MAX_ACTUAL_NAME_LENGTH);
        return name;
    }

    /**
     * Dataset description of the element; read from the existing dataset when the info has none.
     */
    public static String getDescription(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        String result = info.getDatasetDsc();
        if (ObjectUtil.isEmpty(result))
        {
            Dataset ds = getExistingDataset(elem);
            // Without an existing dataset the description stays empty and is looked up again on
            // the next call.
            if (ds != null)
            {
                result = getStringProperty(ds, "object_desc");
                info.setDatasetDsc(result, result);
            }
        }
        return result;
    }

    public static boolean isType(ModelObject obj, String type)
    {
        // Type names are compared ignoring case. A null object or a null type gives false.
        return obj != null && type != null && type.equalsIgnoreCase(SOAModelManagerHelper.getModelTypeName(obj));
    }

    public static boolean isType(ModelObject obj, String[] types)
    {
        for (int i = 0; types != null && i < types.length; i++)
        {
            if (isType(obj, types[i]))
                return true;
        }
        return false;
    }

    public static boolean isDatasetType(ModelObject obj)
    {
        return obj instanceof Dataset;
    }

    /**
     * True for a dataset of one of the PDM types of the type map, that is a CAD model.
     */
    public static boolean isPDMType(ModelObject obj) throws CADPDMException
    {
        return isDatasetType(obj) && isType(obj, ServiceManagerHolder.get().getTypeMap().toPDMStringArray());
    }

    public static boolean isJTDataset(Dataset ds)
    {
        return isType(ds, JT_DATASET_TYPE);
    }

    public static boolean isDatasetOfDrawingType(Dataset ds) throws CADPDMException
    {
        CADType ct = getCADType(ds);
        // "DRW" must match exactly, while "slddrw" is matched ignoring case. A dataset whose CAD
        // type is unknown is not a drawing.
        return ct != null && (ct.getString().equals("DRW") || ct.getString().equalsIgnoreCase("slddrw"));
    }

    /**
     * A master dataset has no master dependency; an instance of a family table has one.
     */
    public static boolean isMaster(Dataset ds) throws CADPDMException
    {
        return !SOARelationHelper.hasMasterDependency(ds);
    }

    public static String[] toDatasetTypes(CADType[] cadTypes) throws CADPDMException
    {
        TypeMap tm = ServiceManagerHolder.get().getTypeMap();
        List result = new ArrayList();
        for (int i = 0; i < cadTypes.length; i++)
        {
            PDMType pt = tm.pdmType(cadTypes[i]);
            // Types without a mapping are skipped and repeated dataset types are dropped, so the
            // result keeps the order of first occurrence.
            if (pt != null && !result.contains(pt.getString()))
                result.add(pt.getString());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Dataset type of the CAD assembly type, used for design in context assemblies.
     */
    public static String getNativeAssemblyDSTypeAsString() throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        CADType asm = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
        PDMType pt = sm.getTypeMap().pdmType(asm);
        return pt == null ? null : pt.getString();
    }

    public static ArrayList obtainsModelsOfTypes(Dataset[] datasets, List types)
    {
        ArrayList result = new ArrayList();
        for (int i = 0; datasets != null && i < datasets.length; i++)
        {
            // types must not be null. It is turned into an array again for every dataset.
            if (datasets[i] != null && isType(datasets[i], (String[]) types.toArray(new String[types.size()])))
                result.add(datasets[i]);
        }
        return result;
    }

    public static boolean hasDataset(ModelObject[] comps, String type)
    {
        for (int i = 0; comps != null && i < comps.length; i++)
        {
            if (isDatasetType(comps[i]) && isType(comps[i], type))
                return true;
        }
        return false;
    }

    /**
     * Sorts the datasets by name and keeps the revision rows at the same index as their dataset.
     */
    public static void sortDatasets(ModelObject[] datasets, ItemRevision[][] revisions) throws CADPDMException
    {
        // Sorts an index array, not the datasets, so that the same permutation can be applied to
        // the revision rows. Each name is read once before sorting. Objects that are not datasets
        // sort under an empty name, which puts them first.
        int n = datasets.length;
        final String[] names = new String[n];
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
        {
            names[i] = datasets[i] instanceof Dataset ? getName((Dataset) datasets[i]) : "";
            order[i] = Integer.valueOf(i);
        }
        Arrays.sort(order, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                // String.valueOf turns a null name into "null", so the comparator never throws on
                // it. The comparison ignores case. For example, names {"b", "A"} give order {1,
                // 0}.
                return String.valueOf(names[((Integer) a).intValue()]).compareToIgnoreCase(
                    String.valueOf(names[((Integer) b).intValue()]));
            }
        });
        // The copies are needed because both arrays are overwritten in place. With order {1, 0},
        // datasets[0] becomes the old datasets[1] and revisions[0] the old revisions[1].
        ModelObject[] ds = datasets.clone();
        ItemRevision[][] revs = revisions.clone();
        for (int i = 0; i < n; i++)
        {
            datasets[i] = ds[order[i].intValue()];
            // Revisions may be shorter than datasets; a row is moved only when both its target and
            // its source index exist in that array.
            if (i < revisions.length && order[i].intValue() < revs.length)
                revisions[i] = revs[order[i].intValue()];
        }
    }

    // ---------------------------------------------------------------------------------------
    // Named references and files

    public static String getNamedRef(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        String result = info.getNamedRef();
        if (ObjectUtil.isEmpty(result))
        {
            result = SOAServiceManagerHolder.get().getSOATypeMap().getNamedRefType(getDatasetTypeString(elem));
            info.setNamedRef(result);
        }
        return result;
    }

    public static String getNamedRef(Dataset ds) throws CADPDMException
    {
        return SOAServiceManagerHolder.get().getSOATypeMap().getNamedRefType(getDatasetTypeString(ds));
    }

    public static String[] getRefNames(Dataset ds) throws CADPDMException
    {
        return SOADatasetHelperWorker.getRefNames(ds);
    }

    public static ModelObject[] getRefList(Dataset ds) throws CADPDMException
    {
        return SOADatasetHelperWorker.getRefList(ds);
    }

    public static ImanFile getImanFile(Dataset ds, String namedRef) throws CADPDMException
    {
        return SOADatasetHelperWorker.getImanFile(ds, namedRef);
    }

    /**
     * All files held under the named reference, in reference order.
     */
    public static ImanFile[] getImanFiles(Dataset ds, String namedRef) throws CADPDMException
    {
        String[] names = getRefNames(ds);
        ModelObject[] refs = getRefList(ds);
        List result = new ArrayList();
        // Names and references are parallel lists; entries beyond the shorter of the two are
        // ignored.
        for (int i = 0; i < names.length && i < refs.length; i++)
        {
            if (names[i].equals(namedRef) && refs[i] instanceof ImanFile)
                result.add(refs[i]);
        }
        return (ImanFile[]) result.toArray(new ImanFile[result.size()]);
    }

    public static String getImanFileName(ImanFile file) throws CADPDMException
    {
        try
        {
            SOAModelManagerHelper.assertPropertyLoaded(file, "original_file_name");
            return file.get_original_file_name();
        }
        catch (NotLoadedException e)
        {
            throw new PDMException("original_file_name not loaded", e);
        }
    }

    /**
     * Original name of the file under the named reference, or null when there is none.
     */
    public static String getFileName(Dataset ds, String namedRef) throws CADPDMException
    {
        ImanFile file = ds == null ? null : getImanFile(ds, namedRef);
        return file == null ? null : getImanFileName(file);
    }

    public static String getFileName(Dataset ds) throws CADPDMException
    {
        return ds == null ? null : getFileName(ds, getNamedRef(ds));
    }

    public static String getFileName(OperationElement elem) throws CADPDMException
    {
        return getFileName(getDatasetOrVersion(elem, false), getNamedRef(elem));
    }

    public static String getDuplicateInstructionFileName(Dataset ds) throws CADPDMException
    {
        SOAMetadataMediator mediator = (SOAMetadataMediator) ServiceManagerHolder.get().getMediator(SOAMetadataMediator.class);
        return getFileName(ds, mediator.getDuplicateNamedReference());
    }

    /**
     * Removes the files under the named reference from the dataset and deletes them.
     */
    public static void deleteNamedReferenceFile(Dataset ds, String namedRef) throws CADPDMException
    {
        ImanFile[] files = getImanFiles(ds, namedRef);
        // Without files under the reference, no server call is made.
        if (files.length == 0)
            return;
        com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[] nr =
            new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[files.length];
        for (int i = 0; i < files.length; i++)
        {
            nr[i] = new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo();
            // Client IDs are the file indexes, which keeps them unique within this request.
            nr[i].clientId = Integer.toString(i);
            // Each file object is deleted as well as being removed from the dataset.
            nr[i].deleteTarget = true;
            nr[i].targetObject = files[i];
            nr[i].type = namedRef;
        }
        com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo rnm =
            new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo();
        rnm.clientId = "0";
        rnm.dataset = ds;
        rnm.nrInfo = nr;
        com.teamcenter.services.strong.core._2007_09.DataManagement dm = SOAServiceManagerHolder.get().getDataManagementService();
        ServiceData sd = dm.removeNamedReferenceFromDataset(
            new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[] { rnm });
        SOAExceptionHelper.handleServiceError(sd);
    }

    /**
     * Points the CAD file of the element at the file of its dataset in the given directory. An
     * element without a dataset keeps the name of its current file.
     */
    public static void updateCADFile(OperationElement elem, File directory) throws CADPDMException
    {
        String name = getFileName(elem);
        // An element without a dataset file name falls back to the name of its current file. When
        // it has neither, the empty or null name is passed on as it is.
        if (ObjectUtil.isEmpty(name) && elem.getCADFile() != null)
            name = elem.getCADFile().getName();
        CADFile file = ServiceManagerHolder.get().newCADFile(directory, name);
        elem.setCADFile(file);
    }

    public static ObjectFilter newObjectFilterForDirectory(File directory)
    {
        return IManDatasetHelper.newObjectFilterForDirectory(directory);
    }

    public static ObjectFilter newObjectFilterForSameDirectory()
    {
        return IManDatasetHelper.newObjectFilterForSameDirectory();
    }

    /**
     * Maps an element whose dataset is reserved by the current user in its directory to that
     * directory, any other element to null.
     */
    public static ObjectFilter newObjectFilterForReservation()
    {
        return new ObjectFilter()
        {
            public Object filter(Object obj)
            {
                try
                {
                    OperationElement elem = (OperationElement) obj;
                    if (!isReservedByUserInDirectory(elem))
                        return null;
                    // Index 1 is the reserved directory. When it is not recorded, the directory of
                    // the element's own file is used instead.
                    String dir = getCheckOutDirectory(elem)[1];
                    if (dir != null)
                        return new File(dir);
                    return elem.getCADFile() == null ? null : elem.getCADFile().getParentFile();
                }
                catch (CADPDMException e)
                {
                    LogHolder.log(Log.DEBUG, e);
                    return null;
                }
            }
        };
    }

    // ---------------------------------------------------------------------------------------
    // Finding datasets

    /**
     * The existing dataset of the element, looked up in its existing item revision by name and
     * type and stored in the info; null when there is none.
     */
    public static Dataset getExistingDataset(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        // A lookup is made when the state is unknown, or when the dataset is known to exist but is
        // not cached. When the state is known to be false, the cached value is returned without a
        // server call.
        if (info.isDatasetInPDM().isUnknown()
            || (info.isDatasetInPDM().isTrue() && info.getIMANComponentDataset() == null))
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            Dataset ds = null;
            if (rev != null)
                ds = getExistingDataset(getDatasets(rev), getName(elem), getDatasetTypeString(elem));
            // A null result is stored as well.
            info.setIMANComponentDataset(ds);
        }
        return info.getIMANComponentDataset();
    }

    public static Dataset getExistingDataset(SOAInfo info, ItemRevision rev) throws CADPDMException
    {
        if (rev == null)
            return null;
        return getExistingDataset(getDatasets(rev), info.getDatasetName(), info.getDatasetType());
    }

    /**
     * The dataset among the objects with the (truncated) name and type, or null.
     */
    public static Dataset getExistingDataset(ModelObject[] datasets, String name, String type) throws CADPDMException
    {
        // The name is cut the same way setName and the create calls cut it, so a long CAD name
        // still matches the stored, shortened name.
        return getDatasetByActualName(datasets, truncateName(name), type);
    }

    public static Dataset getDatasetByActualName(ModelObject[] datasets, String name, String type) throws CADPDMException
    {
        for (int i = 0; datasets != null && i < datasets.length; i++)
        {
            if (datasets[i] instanceof Dataset && isType(datasets[i], type)
                && getActualName((Dataset) datasets[i]).equals(name))
                return (Dataset) datasets[i];
        }
        return null;
    }

    public static Dataset getExistingDataset(String uid) throws CADPDMException
    {
        List objs = SOAModelManagerHelper.getOrLoadObjects(new String[] { uid });
        // An unknown UID, or a UID of an object that is not a dataset, gives null.
        Object obj = ObjectUtil.isEmpty(objs) ? null : objs.get(0);
        return obj instanceof Dataset ? (Dataset) obj : null;
    }

    /**
     * The dataset named by the identifier: item by its key, revision by its ID, dataset by name and
     * type.
     */
    public static Dataset getExistingDataset(IManIdentifier id) throws CADPDMException
    {
        Item item = null;
        // The multi-field key takes precedence over the plain item ID; only the first item found
        // is used.
        if (id.getMultiFieldKeyID() != null)
            item = SOAItemHelper.findExistingItems(new MultiFieldKeyID[] { (MultiFieldKeyID) id.getMultiFieldKeyID() })[0];
        else
            item = SOAItemHelper.findExistingItems(new String[] { id.getItemID() })[0];
        ItemRevision rev = item == null ? null : SOAItemHelper.getExistingItemRev(item, id.getItemRevision());
        if (rev == null)
            return null;
        return getExistingDataset(getDatasets(rev), id.getDatasetName(), id.getPDMType().getString());
    }

    public static Dataset[] getExistingDatasets(IManIdentifier[] ids) throws CADPDMException
    {
        Dataset[] result = new Dataset[ids.length];
        for (int i = 0; i < ids.length; i++)
            result[i] = getExistingDataset(ids[i]);
        return result;
    }

    /**
     * The dataset of an auxiliary file: in the existing revision of its element, with the name of
     * the element's dataset and the type and relation of the auxiliary file.
     */
    public static Dataset getExistingDataset(AuxFile file) throws CADPDMException
    {
        // containsKey is checked instead of a null test, so "no dataset" results are cached too
        // and not looked up again.
        if (_auxDatasets.containsKey(file))
            return (Dataset) _auxDatasets.get(file);
        OperationElement elem = file.getOperationElement();
        IManAuxFileInfo auxInfo = (IManAuxFileInfo) file.getAuxFileInfo();
        // Dataset type, name and relation set in the auxiliary file info take precedence over
        // those of the element.
        String type = auxInfo.getDatasetType() != null ? auxInfo.getDatasetType() : getDatasetTypeString(elem);
        String name = auxInfo.getDatasetName() != null ? auxInfo.getDatasetName() : getName(elem);
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        Dataset result = null;
        if (rev != null)
        {
            String rel = auxInfo.getRelationType() != null ? auxInfo.getRelationType() : SPECIFICATION_RELATION;
            result = getExistingDataset(SOARelationCache.getRelated(rev, rel), name, type);
        }
        _auxDatasets.put(file, result);
        return result;
    }

    public static void loadExistingDatasets(AuxFile[] files) throws CADPDMException
    {
        List revs = new ArrayList();
        for (int i = 0; i < files.length; i++)
        {
            // Entries are dropped first so that every file is looked up again against freshly
            // cached relations.
            _auxDatasets.remove(files[i]);
            ItemRevision rev = SOAItemHelper.getExistingItemRev(files[i].getOperationElement());
            if (rev != null && !revs.contains(rev))
                revs.add(rev);
        }
        // The relations of all distinct revisions are cached in one call before the per-file
        // lookups below.
        SOARelationCache.cacheRelations((ModelObject[]) revs.toArray(new ModelObject[revs.size()]));
        List found = new ArrayList();
        for (int i = 0; i < files.length; i++)
        {
            Dataset ds = getExistingDataset(files[i]);
            if (ds != null)
                found.add(ds);
        }
        loadAdditionalObjects((ModelObject[]) found.toArray(new ModelObject[found.size()]));
    }

    /**
     * Finds the existing datasets of the elements with one relation lookup for all their
     * revisions, and stores them in the infos.
     */
    public static void findExistingDatasets(OperationElement[] elems) throws CADPDMException
    {
        // The item revisions must be known before their relations can be cached.
        SOAItemHelper.findExistingItemRevs(elems);
        List revs = new ArrayList();
        for (int i = 0; i < elems.length; i++)
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elems[i]);
            if (rev != null && !revs.contains(rev))
                revs.add(rev);
        }
        SOARelationCache.cacheRelations((ModelObject[]) revs.toArray(new ModelObject[revs.size()]));
        for (int i = 0; i < elems.length; i++)
            getExistingDataset(elems[i]);
    }

    /**
     * Finds datasets by type and name, one row per name; the response is kept for
     * getFinderServiceResponse.
     */
    public static Dataset[][] findAll(String[] types, String[] names) throws CADPDMException
    {
        // types must be at least as long as names, with types[i] belonging to names[i].
        int n = names.length;
        Dataset[][] result = new Dataset[n][];
        WSOFindSet[] findSet = new WSOFindSet[n];
        for (int i = 0; i < n; i++)
        {
            findSet[i] = new WSOFindSet();
            findSet[i].criterias = new WSOFindCriteria[1];
            findSet[i].criterias[0] = new WSOFindCriteria();
            findSet[i].criterias[0].objectType = types[i];
            findSet[i].criterias[0].objectName = truncateName(names[i]);
            findSet[i].criterias[0].scope = "WSO_scope_All";
        }
        FinderService finder = SOAServiceManagerHolder.get().getFinderService();
        // Access errors stay in the response for the callers to inspect.
        _finderResponse = finder.findWorkspaceObjects(findSet);
        for (int i = 0; i < n; i++)
        {
            List found = new ArrayList();
            // When the server returns fewer output rows than names, the missing rows stay empty
            // arrays, never null. Objects that are not datasets are dropped.
            if (i < _finderResponse.outputList.length && _finderResponse.outputList[i].foundObjects != null)
            {
                ModelObject[] objs = _finderResponse.outputList[i].foundObjects;
                for (int j = 0; j < objs.length; j++)
                {
                    if (objs[j] instanceof Dataset)
                        found.add(objs[j]);
                }
            }
            result[i] = (Dataset[]) found.toArray(new Dataset[found.size()]);
        }
        return result;
    }

    public static Finder.FindWorkspaceObjectsResponse getFinderServiceResponse()
    {
        return _finderResponse;
    }

    /**
     * Everything attached to the revision through the dataset relations of the type map.
     */
    public static ModelObject[] getAttachments(ItemRevision rev) throws CADPDMException
    {
        String[] rels = SOAServiceManagerHolder.get().getSOATypeMap().getItemRevisionToDatasetRelationTypes();
        return SOARelationCache.getRelated(rev, rels);
    }

    public static ModelObject[] getDatasets(ItemRevision rev) throws CADPDMException
    {
        ModelObject[] atts = getAttachments(rev);
        List result = new ArrayList();
        for (int i = 0; i < atts.length; i++)
        {
            // A dataset attached through more than one relation appears only once.
            if (atts[i] instanceof Dataset && !result.contains(atts[i]))
                result.add(atts[i]);
        }
        return (ModelObject[]) result.toArray(new ModelObject[result.size()]);
    }

    public static ModelObject[] getDatasets(ItemRevision rev, String[] types) throws CADPDMException
    {
        ModelObject[] all = getDatasets(rev);
        List result = new ArrayList();
        for (int i = 0; i < all.length; i++)
        {
            if (isType(all[i], types))
                result.add(all[i]);
        }
        return (ModelObject[]) result.toArray(new ModelObject[result.size()]);
    }

    public static Dataset[] getExistingDatasets(ItemRevision rev, String[] types) throws CADPDMException
    {
        ModelObject[] ds = getDatasets(rev, types);
        Dataset[] result = new Dataset[ds.length];
        System.arraycopy(ds, 0, result, 0, ds.length);
        return result;
    }

    /**
     * The CAD model datasets of the revision (PDM types of the type map under the specification
     * relation).
     */
    public static ModelObject[] getCADDatasets(ItemRevision rev) throws CADPDMException
    {
        return getCADDatasets(SOARelationCache.getRelated(rev, SPECIFICATION_RELATION));
    }

    public static ModelObject[] getCADDatasets(ModelObject[] objs) throws CADPDMException
    {
        List result = new ArrayList();
        for (int i = 0; objs != null && i < objs.length; i++)
        {
            if (isPDMType(objs[i]))
                result.add(objs[i]);
        }
        return (ModelObject[]) result.toArray(new ModelObject[result.size()]);
    }

    public static ModelObject[][] findCADDatasets(ItemRevision[] revs) throws CADPDMException
    {
        SOARelationCache.cacheRelations(revs);
        ModelObject[][] result = new ModelObject[revs.length][];
        for (int i = 0; i < revs.length; i++)
            result[i] = revs[i] == null ? EMPTY_MODEL_OBJECT_ARRAY : getCADDatasets(revs[i]);
        return result;
    }

    public static ModelObject[][] loadDatasets(ItemRevision[] revs) throws CADPDMException
    {
        SOARelationCache.cacheRelations(revs);
        ModelObject[][] result = new ModelObject[revs.length][];
        List all = new ArrayList();
        for (int i = 0; i < revs.length; i++)
        {
            result[i] = revs[i] == null ? EMPTY_MODEL_OBJECT_ARRAY : getDatasets(revs[i]);
            // All datasets of all revisions are loaded in a single call at the end.
            all.addAll(Arrays.asList(result[i]));
        }
        loadAdditionalObjects((ModelObject[]) all.toArray(new ModelObject[all.size()]));
        return result;
    }

    /**
     * Detaches the CAD datasets from the revisions and deletes them.
     */
    public static void removeCADDatasets(ItemRevision[] revs) throws CADPDMException
    {
        List toDelete = new ArrayList();
        for (int i = 0; i < revs.length; i++)
        {
            ModelObject[] ds = getCADDatasets(revs[i]);
            // The datasets are detached revision by revision, then all of them are deleted in one
            // call. The relation cache is refreshed only when something was deleted.
            SOARelationHelper.removeRelations(revs[i], SPECIFICATION_RELATION, ds);
            toDelete.addAll(Arrays.asList(ds));
        }
        if (!toDelete.isEmpty())
        {
            DataManagementService dm = SOAServiceManagerHolder.get().getDataManagementService();
            ServiceData sd = dm.deleteObjects((ModelObject[]) toDelete.toArray(new ModelObject[toDelete.size()]));
            SOAExceptionHelper.handleServiceError(sd);
            SOARelationCache.updateCacheRelations(Arrays.asList(revs));
        }
    }

    /**
     * Drops the datasets whose CAD type is one of the assembly types to ignore.
     */
    public static Dataset[] removeDatasetsOfAssembliesNotDesired(Dataset[] datasets, ItemRevision rev) throws CADPDMException
    {
        List ignore = Arrays.asList(SOAServiceManagerHolder.get().getSOATypeMap().getAssemblyTypesToIgnore());
        List result = new ArrayList();
        for (int i = 0; i < datasets.length; i++)
        {
            // Null entries are kept.
            if (datasets[i] != null && ignore.contains(getCADType(datasets[i])))
                LogHolder.debug("Leaving out ", datasets[i], " of ", rev);
            else
                result.add(datasets[i]);
        }
        return (Dataset[]) result.toArray(new Dataset[result.size()]);
    }

    /**
     * Item revisions holding each object through the specification relation, one row per object.
     */
    public static ItemRevision[][] findItemRevisions(ModelObject[] objs) throws CADPDMException
    {
        ModelObject[][] parents = SOARelationHelper.findParents(objs, SPECIFICATION_RELATION);
        ItemRevision[][] result = new ItemRevision[parents.length][];
        for (int i = 0; i < parents.length; i++)
        {
            List revs = new ArrayList();
            for (int j = 0; j < parents[i].length; j++)
            {
                if (parents[i][j] instanceof ItemRevision)
                    revs.add(parents[i][j]);
            }
            result[i] = (ItemRevision[]) revs.toArray(new ItemRevision[revs.size()]);
        }
        return result;
    }

    public static ItemRevision[] getItemRevisions(Dataset ds) throws CADPDMException
    {
        return findItemRevisions(new ModelObject[] { ds })[0];
    }

    /**
     * Filters the datasets of a revision for design in context: native CAD datasets win; a
     * revision without them but with a BOM view is taken as an assembly of its own and gets no
     * dataset; otherwise the JT datasets stay. Types in keepTypes are always kept.
     */
    public static ModelObject[] facilitateDesignInContext(ModelObject[] datasets, ItemRevision rev, String[] keepTypes)
        throws CADPDMException
    {
        List nativeDs = new ArrayList();
        List others = new ArrayList();
        List kept = new ArrayList();
        for (int i = 0; i < datasets.length; i++)
        {
            if (datasets[i] == null)
                continue;
            // A native CAD dataset counts as native even when its type is in keepTypes. A JT
            // dataset goes to the kept list or to the others.
            if (isPDMType(datasets[i]) && !isJTDataset((Dataset) datasets[i]))
                nativeDs.add(datasets[i]);
            else if (isType(datasets[i], keepTypes))
                kept.add(datasets[i]);
            else
                others.add(datasets[i]);
        }
        // When native datasets exist, the JT and other datasets are dropped. When there are none
        // and the revision is a design in context assembly, the result holds only the kept types.
        List result = nativeDs;
        if (nativeDs.isEmpty() && !SOAItemHelper.isDICAssembly(rev, datasets))
            result = others;
        // Kept types are always appended after the chosen group.
        result.addAll(kept);
        return (ModelObject[]) result.toArray(new ModelObject[result.size()]);
    }

    // ---------------------------------------------------------------------------------------
    // Versions

    public static Dataset getDatasetOrVersion(OperationElement elem, boolean latest) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        Dataset result = info.getIMANComponentDatasetVersion();
        if (result == null)
        {
            result = getExistingDataset(elem);
            // A stored version is returned as it is; only the dataset found in the revision is
            // replaced by its latest version.
            if (latest && result != null)
                result = getLatest(result);
        }
        return result;
    }

    public static Dataset getVersionOrLatest(OperationElement elem) throws CADPDMException
    {
        Dataset result = ((SOAInfo) elem.getPDMInfo()).getIMANComponentDatasetVersion();
        return result != null ? result : getLatest(elem);
    }

    public static Dataset getLatest(OperationElement elem) throws CADPDMException
    {
        Dataset ds = getExistingDataset(elem);
        return ds == null ? null : getLatest(ds);
    }

    /**
     * The version with the highest version number.
     */
    public static Dataset getLatest(Dataset ds) throws CADPDMException
    {
        // Starts from the given dataset, so with equal numbers the earlier one stays.
        // revision_number must be loaded on every version, or a PDMException is thrown.
        Dataset result = ds;
        Dataset[] versions = getAllDatasetVersions(ds);
        for (int i = 0; i < versions.length; i++)
        {
            if (getVersionNumber(versions[i]) > getVersionNumber(result))
                result = versions[i];
        }
        return result;
    }

    /**
     * Version 0 of the dataset, the one the item revision holds.
     */
    public static Dataset getDataset0(Dataset ds) throws CADPDMException
    {
        Dataset[] versions = getAllDatasetVersions(ds);
        for (int i = 0; i < versions.length; i++)
        {
            if (getVersionNumber(versions[i]) == 0)
                return versions[i];
        }
        // Without a version 0 the dataset itself is returned, which makes isDataset0 true for it.
        return ds;
    }

    /** True for version 0 of the dataset's versions, or for a dataset that has no version 0 (the head alone). */
    public static boolean isDataset0(Dataset ds) throws CADPDMException
    {
        return getDataset0(ds) == ds;
    }

    public static boolean isDataset0(OperationElement elem) throws CADPDMException
    {
        Dataset ds = getDatasetOrVersion(elem, false);
        return ds != null && isDataset0(ds);
    }

    public static int getDatasetVersion(Dataset ds) throws CADPDMException
    {
        return getVersionNumber(ds);
    }

    public static RevisionAnchor getRevisionAnchor(Dataset ds) throws CADPDMException
    {
        Property p = getProperty(ds, "revision_anchor");
        return p == null ? null : (RevisionAnchor) p.getModelObjectValue();
    }

    public static Dataset[] getDatasetVers(RevisionAnchor anchor) throws CADPDMException
    {
        if (anchor == null)
            return EMPTY_DATASET_ARRAY;
        Property p = getProperty(anchor, "revisions");
        ModelObject[] objs = p == null ? null : p.getModelObjectArrayValue();
        List result = new ArrayList();
        for (int i = 0; objs != null && i < objs.length; i++)
        {
            if (objs[i] instanceof Dataset)
                result.add(objs[i]);
        }
        return (Dataset[]) result.toArray(new Dataset[result.size()]);
    }

    public static Dataset[] getAllDatasetVersions(Dataset ds) throws CADPDMException
    {
        Dataset[] result = getDatasetVers(getRevisionAnchor(ds));
        // A dataset without an anchor, or with no versions under it, counts as its only version,
        // so the result is never empty.
        return result.length == 0 ? new Dataset[] { ds } : result;
    }

    public static void loadRevisionAnchors(Dataset[] datasets) throws CADPDMException
    {
        if (ObjectUtil.isEmpty(datasets))
            return;
        // The anchor must be loaded before it can be read from each dataset. Only after that can
        // the anchors' version lists be loaded.
        SOAModelManagerHelper.loadObject(datasets, new String[] { "revision_anchor", "revision_number" });
        List anchors = new ArrayList();
        for (int i = 0; i < datasets.length; i++)
        {
            RevisionAnchor ra = datasets[i] == null ? null : getRevisionAnchor(datasets[i]);
            // Null datasets are skipped, and each anchor is loaded once even when several datasets
            // share it.
            if (ra != null && !anchors.contains(ra))
                anchors.add(ra);
        }
        if (!anchors.isEmpty())
            SOAModelManagerHelper.loadObject((ModelObject[]) anchors.toArray(new ModelObject[anchors.size()]),
                new String[] { "revisions" });
    }

    public static Dataset[][] loadAllDatasetVersions(Dataset[] datasets) throws CADPDMException
    {
        loadRevisionAnchors(datasets);
        Dataset[][] result = new Dataset[datasets.length][];
        List all = new ArrayList();
        for (int i = 0; i < datasets.length; i++)
        {
            result[i] = getAllDatasetVersions(datasets[i]);
            all.addAll(Arrays.asList(result[i]));
        }
        loadAdditionalObjects((ModelObject[]) all.toArray(new ModelObject[all.size()]));
        return result;
    }

    public static Dataset[] loadZeroVersionDatasets(Dataset[] datasets) throws CADPDMException
    {
        Dataset[][] versions = loadAllDatasetVersions(datasets);
        Dataset[] result = new Dataset[datasets.length];
        for (int i = 0; i < datasets.length; i++)
        {
            result[i] = datasets[i];
            // The input dataset stays when no version has number 0; if several do, the last one
            // wins.
            for (int j = 0; j < versions[i].length; j++)
            {
                if (getVersionNumber(versions[i][j]) == 0)
                    result[i] = versions[i][j];
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Loading

    public static void loadAdditionalObjects(ModelObject[] datasets)
    {
        if (!ObjectUtil.isEmpty(datasets))
            SOAModelManagerHelper.loadObject(datasets, DATASET_PROPS);
    }

    /**
     * Finds the datasets of the elements and loads their properties in one call.
     */
    public static void loadAdditionalObjects(OperationElement[] elems) throws CADPDMException
    {
        findExistingDatasets(elems);
        List datasets = new ArrayList();
        for (int i = 0; i < elems.length; i++)
        {
            Dataset ds = getExistingDataset(elems[i]);
            if (ds != null)
                datasets.add(ds);
        }
        loadAdditionalObjects((ModelObject[]) datasets.toArray(new ModelObject[datasets.size()]));
    }

    /**
     * Loads the reservations of the elements' datasets and the reserving users.
     */
    public static void loadReservationObjects(OperationElement[] elems) throws CADPDMException
    {
        List datasets = new ArrayList();
        for (int i = 0; i < elems.length; i++)
        {
            Dataset ds = getExistingDataset(elems[i]);
            if (ds != null)
                datasets.add(ds);
        }
        if (datasets.isEmpty())
            return;
        // The reservation property is loaded before it is read, because getProperty throws when a
        // property is not loaded.
        SOAModelManagerHelper.loadObject((ModelObject[]) datasets.toArray(new ModelObject[datasets.size()]),
            new String[] { "reservation" });
        List reservations = new ArrayList();
        for (int i = 0; i < datasets.size(); i++)
        {
            ImanReservation r = getReservation((ModelObject) datasets.get(i));
            if (r != null)
                reservations.add(r);
        }
        // The user, change ID, reason, host and path are loaded for all reservations in one call.
        if (!reservations.isEmpty())
            SOAModelManagerHelper.loadObject((ModelObject[]) reservations.toArray(new ModelObject[reservations.size()]),
                new String[] { RES_USER, RES_CHANGE_ID, RES_REASON, RES_HOST, RES_PATH });
    }

    // ---------------------------------------------------------------------------------------
    // Reservations and access

    public static ImanReservation getReservation(ModelObject obj) throws CADPDMException
    {
        Property p = obj == null ? null : getProperty(obj, "reservation");
        return p == null ? null : (ImanReservation) p.getModelObjectValue();
    }

    public static ImanReservation getReservation(OperationElement elem) throws CADPDMException
    {
        return getReservation(getExistingDataset(elem));
    }

    public static User getReservationUser(ImanReservation r) throws CADPDMException
    {
        Property p = r == null ? null : getProperty(r, RES_USER);
        return p == null ? null : (User) p.getModelObjectValue();
    }

    public static User getReservationUser(ModelObject obj) throws CADPDMException
    {
        return getReservationUser(getReservation(obj));
    }

    public static User getReservationUser(OperationElement elem) throws CADPDMException
    {
        return getReservationUser(getReservation(elem));
    }

    public static String getCheckOutChangeID(ImanReservation r) throws CADPDMException
    {
        return getStringProperty(r, RES_CHANGE_ID);
    }

    public static String getCheckOutReason(ImanReservation r) throws CADPDMException
    {
        return getStringProperty(r, RES_REASON);
    }

    /**
     * Host and directory where the element's dataset is reserved: {host, directory}, each null
     * when not known.
     */
    public static String[] getCheckOutDirectory(OperationElement elem) throws CADPDMException
    {
        ImanReservation r = getReservation(elem);
        if (r == null)
            return new String[2];
        return new String[] { getStringProperty(r, RES_HOST), getStringProperty(r, RES_PATH) };
    }

    public static boolean isReservedByAnyone(ImanReservation r) throws CADPDMException
    {
        return getReservationUser(r) != null;
    }

    public static boolean isReservedByAnyone(ModelObject obj) throws CADPDMException
    {
        return isReservedByAnyone(getReservation(obj));
    }

    public static boolean isReservedByAnyone(OperationElement elem) throws CADPDMException
    {
        return isReservedByAnyone(getReservation(elem));
    }

    public static boolean isReservedByUser(ImanReservation r) throws CADPDMException
    {
        User user = getReservationUser(r);
        User me = ((SOAConnection) ServiceManagerHolder.get().getPDMConnection()).getUser();
        // Users are compared by UID, not by object identity. When either user is unknown, the
        // answer is false.
        return user != null && me != null && user.getUid().equals(me.getUid());
    }

    public static boolean isReservedByUser(ModelObject obj) throws CADPDMException
    {
        return isReservedByUser(getReservation(obj));
    }

    public static boolean isReservedByUser(OperationElement elem) throws CADPDMException
    {
        return isReservedByUser(getReservation(elem));
    }

    /**
     * True when the element's dataset is reserved by the current user on this host in the
     * directory of the element's file. The answer is kept in the info as its reserved state.
     */
    public static boolean isReservedByUserInDirectory(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        // Once the state is known it is never checked again, even if the reservation changes on
        // the server.
        if (info.isReserved().isKnown())
            return info.isReserved().isTrue();
        boolean result = false;
        if (isReservedByUser(elem))
        {
            String[] dir = getCheckOutDirectory(elem);
            CADFile file = elem.getCADFile();
            // An unknown host or directory does not count against the reservation. Neither does an
            // element without a file.
            result = (dir[0] == null || IManDatasetHelper.isLocalHost(dir[0]))
                && (dir[1] == null || file == null || new File(dir[1]).equals(file.getParentFile()));
        }
        info.setReserved(result ? ThreeState.TRUE : ThreeState.FALSE);
        return result;
    }

    /**
     * An object's reservation is the current user's to change unless someone else holds it.
     */
    public static boolean canUnreserve(ModelObject obj) throws CADPDMException
    {
        // True when nobody holds the reservation, or when the current user holds it.
        return !isReservedByAnyone(obj) || isReservedByUser(obj);
    }

    /**
     * Whether the current user may change the object (its is_modifiable property).
     */
    public static boolean canModify(WorkspaceObject obj) throws CADPDMException
    {
        Property p = getProperty(obj, "is_modifiable");
        // An object without the property cannot be modified.
        return p != null && p.getBoolValue();
    }

    /**
     * Whether the element's dataset, or else its item revision, may be changed; a model not in the
     * PDM yet may always be.
     */
    public static boolean canModify(OperationElement elem) throws CADPDMException
    {
        Dataset ds = getExistingDataset(elem);
        if (ds != null)
            return canModify(ds);
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        // With neither a dataset nor a revision, the model is new and may be changed.
        return rev == null || canModify(rev);
    }

    /**
     * Auxiliary files are attached to the item revision, so they can be checked in when the
     * revision is new or may be changed.
     */
    public static boolean canCheckInAuxFiles(OperationElement elem) throws CADPDMException
    {
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        return rev == null || canModify(rev) || isReservedByUser(elem);
    }

    /**
     * Owning user of the dataset as shown to the user; null without a dataset or when it cannot be
     * read (logged).
     */
    public static String getOwningUserDisplayableValue(Dataset ds)
    {
        return getDisplayableValueOrNull(ds, "owning_user");
    }

    public static String getOwningGroupDisplayableValue(Dataset ds)
    {
        return getDisplayableValueOrNull(ds, "owning_group");
    }

    // ---------------------------------------------------------------------------------------
    // Identifiers

    /**
     * Permanent identifier (UIDs of item, revision and dataset) of the element, stored in its info.
     */
    public static PermanentIdentifier updatePermanentIdentifier(OperationElement elem) throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        Item item = SOAItemHelper.getExistingItem(elem);
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        Dataset ds = getExistingDataset(elem);
        // A missing item, revision or dataset leaves its UID null.
        IManPermanentIdentifier result = new IManPermanentIdentifier(item == null ? null : item.getUid(),
            rev == null ? null : rev.getUid(), ds == null ? null : ds.getUid());
        info.setPermanentIdentifier(result);
        return result;
    }

    /**
     * Loads the objects of the permanent identifier and makes them the element's PDM objects;
     * null when they do not exist any more.
     */
    public static IManIdentifier getExistingPDMIdentifier(PermanentIdentifier permId, OperationElement elem)
        throws CADPDMException
    {
        IManPermanentIdentifier id = (IManPermanentIdentifier) permId;
        List objs = SOAModelManagerHelper.getOrLoadObjects(
            new String[] { id.getItemUID(), id.getItemRevisionUID(), id.getDatasetUID() });
        Item item = null;
        ItemRevision rev = null;
        Dataset ds = null;
        for (int i = 0; objs != null && i < objs.size(); i++)
        {
            Object o = objs.get(i);
            if (o instanceof Item)
                item = (Item) o;
            else if (o instanceof ItemRevision)
                rev = (ItemRevision) o;
            else if (o instanceof Dataset)
                ds = (Dataset) o;
        }
        // All three objects must still exist. Otherwise the info is left as it was and null is
        // returned.
        if (item == null || rev == null || ds == null)
            return null;
        return getExistingPDMIdentifier(item, rev, ds, elem);
    }

    /**
     * Makes the objects the element's PDM objects and returns the identifier they give.
     */
    public static IManIdentifier getExistingPDMIdentifier(Item item, ItemRevision rev, Dataset ds, OperationElement elem)
        throws CADPDMException
    {
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        info.setIMANComponentItem(item);
        info.setIMANComponentItemRevision(rev);
        info.setIMANComponentDataset(ds);
        MultiFieldKeyID mfk = SOAItemHelper.getExistingMFKID(item);
        info.setMultiFieldKeyID(mfk);
        info.setItemID(SOAItemHelper.getExistingItemID(item));
        info.setItemType(SOAItemHelper.getItemTypeString(item));
        info.setItemRevision(SOAItemHelper.getExistingRevID(rev));
        info.setDatasetName(getName(ds));
        info.setDatasetType(getDatasetTypeString(ds));
        IManIdentifier result = new IManIdentifier(info.getItemID(), info.getItemRevision(), info.getDatasetType(),
            info.getDatasetName(), mfk);
        info.setPDMIdentifier(result);
        return result;
    }

    /**
     * The identifier of the dataset a cached identifier names, read from the server objects; null
     * when that dataset does not exist.
     */
    public static IManIdentifier getPDMIdentifier(IManIdentifier id) throws CADPDMException
    {
        Dataset ds = id == null ? null : getExistingDataset(id);
        if (ds == null)
            return null;
        ItemRevision[] revs = getItemRevisions(ds);
        // When the dataset is held by several revisions, only the first one is used.
        ItemRevision rev = revs.length > 0 ? revs[0] : null;
        Item item = SOAItemHelper.getExistingItem(rev);
        if (item == null)
            return null;
        return new IManIdentifier(SOAItemHelper.getExistingItemID(item), SOAItemHelper.getExistingRevID(rev),
            getDatasetTypeString(ds), getName(ds), SOAItemHelper.getExistingMFKID(item));
    }

    /**
     * Marks the elements as family table instances (dataset with a master dependency) or generics
     * (elements that have master parents).
     */
    public static void setInstanceOrGeneric(OperationElement[] elems) throws CADPDMException
    {
        // generic[i] belongs to elems[i]. Elements that are not SOAOperationElement are skipped.
        boolean[] generic = SOARelationHelper.hasMasterParents(elems);
        for (int i = 0; i < elems.length; i++)
        {
            if (!(elems[i] instanceof SOAOperationElement))
                continue;
            SOAOperationElement soaElem = (SOAOperationElement) elems[i];
            Dataset ds = getExistingDataset(elems[i]);
            if (ds != null && !isMaster(ds))
                soaElem.setFamilyTableInstance(true);
            if (generic[i])
                soaElem.setFamilyTableGeneric(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Creating

    /**
     * Creates one dataset per name and type and attaches it to the model dataset at the same
     * index through the reference relation. The result holds the new datasets in input order.
     */
    public static Dataset[] createOverridingAbsOccDatasets(Dataset[] modelDS, String[] names, String[] types)
        throws CADPDMException
    {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagementService dm = ssm.getDataManagementService();
        // names and types are parallel, and modelDS must be at least as long as the responses
        // processed below.
        DataManagement.CreateIn[] in = new DataManagement.CreateIn[names.length];
        for (int i = 0; i < names.length; i++)
        {
            in[i] = new DataManagement.CreateIn();
            in[i].data.boName = types[i];
            in[i].data.stringProps.put("object_name", truncateName(names[i]));
        }
        DataManagement.CreateResponse resp = dm.createObjects(in);
        SOAExceptionHelper.handleServiceError(resp.serviceData);

        Dataset[] result = new Dataset[names.length];
        List rels = new ArrayList();
        for (int i = 0; i < resp.output.length && i < names.length; i++)
        {
            // The first created object of each output is taken as the new dataset. When the server
            // returns fewer outputs than names, the trailing entries stay null.
            result[i] = (Dataset) resp.output[i].objects[0];
            // A null model dataset gets a new dataset with no reference relation.
            if (modelDS[i] != null)
            {
                Relationship rel = new Relationship();
                rel.primaryObject = modelDS[i];
                rel.secondaryObject = result[i];
                rel.relationType = REFERENCE_RELATION;
                rels.add(rel);
            }
        }
        if (!rels.isEmpty())
        {
            com.teamcenter.services.strong.core._2006_03.DataManagement.CreateRelationsResponse relResp =
                dm.createRelations((Relationship[]) rels.toArray(new Relationship[rels.size()]));
            SOAExceptionHelper.handleServiceError(relResp.serviceData);
            // The relation cache is refreshed only when relations were created.
            SOARelationCache.updateCacheRelations(Arrays.asList(modelDS));
        }
        ssm.getSOARefreshManager().refresh(result);
        return result;
    }

    // ---------------------------------------------------------------------------------------

    private static CADType getCADType(Dataset ds) throws CADPDMException
    {
        PDMType pt = TypeFactory.getFactory().getPDMType(getDatasetTypeString(ds));
        return ServiceManagerHolder.get().getTypeMap().cadType(pt);
    }

    private static int getVersionNumber(Dataset ds) throws CADPDMException
    {
        try
        {
            SOAModelManagerHelper.assertPropertyLoaded(ds, "revision_number");
            return ds.get_revision_number();
        }
        catch (NotLoadedException e)
        {
            throw new PDMException("revision_number not loaded", e);
        }
    }

    static Property getProperty(ModelObject obj, String name) throws CADPDMException
    {
        try
        {
            // A property that is not loaded ends in a PDMException, not a server fetch, so callers
            // load the properties first.
            SOAModelManagerHelper.assertPropertyLoaded(obj, name);
            return SOAModelManagerHelper.reflectGetProperty(obj, name);
        }
        catch (NotLoadedException e)
        {
            throw new PDMException(name + " not loaded", e);
        }
    }

    static String getStringProperty(ModelObject obj, String name) throws CADPDMException
    {
        // A null object gives null without touching the server.
        Property p = obj == null ? null : getProperty(obj, name);
        return p == null ? null : p.getStringValue();
    }

    private static String getDisplayableValueOrNull(ModelObject obj, String name)
    {
        try
        {
            Property p = obj == null ? null : getProperty(obj, name);
            return p == null ? null : SOAModelManagerHelper.getPropertyDisplayableValues(p);
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.DEBUG, e);
            return null;
        }
    }
}
