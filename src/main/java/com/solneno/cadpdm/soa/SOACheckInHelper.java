/*
 * Builds and sends the Teamcenter SOA batches that check CAD models and auxiliary files into the
 * PDM: create-or-update of items, revisions and datasets, save-as copies, removal of old named
 * references, and dataset write tickets for file upload. A constructor does all the preparation.
 * It groups elements by item key into ItemCreateInfo objects, each holding one PartInfo plus
 * DatasetCreateInfo entries, all indexed by generated string client ids. A later public call such
 * as createAndUpdate, createAndSaveAs, createNewItem or updateAttributes sends the batch and
 * matches server output back by those ids onto each element's SOAInfo. Returned commit info feeds
 * a SOAFileUploader, which startFileUpload and completeFileUpload drive.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.DataManagementService;
import com.teamcenter.services.strong.cad._2012_09.DataManagement;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFile;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The constructors and later calls fill every map, set and counter below, and no method here
 * clears them. Each send therefore works on everything queued since construction, and the client
 * id counters keep rising for the life of the instance.
 */
public class SOACheckInHelper
{
    /**
     * Relation used to attach datasets to the item revision
     */
    private static final String ATTACHMENT_RELATION = "IMAN_specification";

    /**
     * Check-in collection that supplies the selected folder, the folder options and the save-as
     * iterator. It is null for the check-out and auxiliary-file constructors, and folder handling
     * is then skipped. addNewItemInfo replaces it with each element's own collection.
     */
    private CheckInCollection _c = null;
    private CheckOutCollection _co = null;
    /**
     * When true, prepareSaveInputs only maps attributes onto existing objects and queues no
     * dataset files and no save-as work.
     */
    boolean _attributeOnly = false;

    /**
     * Maps a part client id ("1", "2", ...) to its ItemCreateInfo. Each ItemCreateInfo puts itself
     * here when constructed. preparePartInfos sends exactly these values, and the output loops
     * look each returned clientId up here to find the elements to update.
     */
    private Map _createInfosByClientId = new HashMap();

    /**
     * Maps the item's MultiFieldKeyID to its ItemCreateInfo, so all elements that resolve to the
     * same item key share one PartInfo and one server part entry.
     */
    private Map _createInfosByItem = new HashMap();

    /**
     * Maps a dataset client id to its DatasetCreateInfo; the DatasetCreateInfo constructor fills
     * it. It is used to map each returned DatasetOutput back to its element and, after upload, to
     * find which element a failed file belonged to.
     */
    private Map _dsCreateInfosByClientId = new HashMap();

    /**
     * Elements whose save-as source revision is known. It stays null until addSaveAsInfo adds the
     * first one, and saveAsAndUpdate does nothing while it is null or empty.
     */
    private List<OperationElement> _saveAsModels = null;

    /**
     * Maps an existing Dataset to the list of FileManagement.DatasetFileInfo entries uploaded into
     * it through write tickets in createAndUpdate, rather than through the create-or-update call.
     */
    private Map _writeTicketsInput = new HashMap();
    /**
     * Same shape as _writeTicketsInput, but filled only for save-as datasets and sent by
     * getDatasetWriteTicketsFromTC.
     */
    private Map _writeTicketsSaveAsInput = new HashMap();

    /**
     * Elements whose datasets came back from a create or save-as call. completeFileUpload copies
     * them into _completed once the upload has finished.
     */
    private ArrayList _created = new ArrayList();
    /**
     * Elements reported as done. updateAttributes fills it directly and completeFileUpload fills
     * it from _created, minus the elements whose files failed to upload.
     */
    private ArrayList _completed = new ArrayList();
    
    /**
     * Items that addItemToSelectedFolder links into the selected folder. It is a set, so an item
     * shared by several elements is added once.
     */
    private Set _addToFolder = new HashSet();

    // A running counter used to generate client ids.
    private int _clientId = 0;

    /**
     * Running counter behind dataset client ids: the first DatasetCreateInfo gets "1", the next
     * "2".
     */
    private int _dsClientId = 0;

    /**
     * Running counter behind file client ids. The create-or-update file infos and the write-ticket
     * file infos share it, so ids stay unique across both.
     */
    private int _fileClientId = 0;

    /**
     * Maps a file client id to its local file path. startFileUpload hands it to the uploader so
     * the uploader can find the file for each commit entry; for example, the third file queued
     * maps "3" to its path.
     */
    private Map _fileSpecMap = new HashMap();

    // Client id to named reference object.
    private Map _nrMap = new HashMap();

    // Dataset vs DatasetRemoveNamedRefInfo
    private Map _dsRmNrInfosByDataset = new HashMap();

    /**
     * Running counter behind named-reference client ids, which are kept in _nrMap with their
     * target.
     */
    private int _nrClientId = 0;

    private int _dsRmNrClientId = 0;

    /**
     * Maps a removal request client id to its DatasetRemoveNamedRefInfo; the info's constructor
     * fills it. prepareDatasetRemoveNamedRefInfos builds the request array from these values.
     */
    private Map _dsRmNrInfosByClientId = new HashMap();

    /**
     * Either processOutput overload creates this on first use. Until a create, save-as or
     * write-ticket call has returned output, startFileUpload and completeFileUpload do nothing.
     */
    private SOAFileUploader _uploader = null;

    private static HashMap _FlexAuxiliaryDatasets = new HashMap();
    
    /**
     * Maps an element to the attribute values that populateDatabaseMapping judged too long. They
     * are left out of the mapping and listed in an info alert.
     */
    private HashMap _longAttributeValues = new HashMap();
	
    /**
     * Maps an element to the attribute values with invalid characters. Any entry makes
     * alertInValidAttributeValues throw, which aborts the check-in constructor.
     */
    private HashMap _inValidAttributeValues = new HashMap();

    /**
     * Maps an element to its preview file; createAndSaveAs fills it from the AuxFileCopier.
     * preparePartInfos and the save-as path upload each existing preview into the element's
     * dataset.
     */
    private Map _previewFileMap = new HashMap();
    /**
     * Model datasets that got a JT dataset for a multi-representation DirectModel aux file;
     * getJTDatasets returns it.
     */
    private Set<ModelObject> _datasets = new HashSet<ModelObject>();
    /**
     * Maps a CADIdentifier to the validated attribute values that populateDatabaseMapping builds
     * and addDatabaseMappingAttributes reads.
     */
    private HashMap _dbMappingMap = new HashMap();

    /**
     * Datasets returned by createAndUpdate during ETS or isSwToDXF operations.
     * setAuxDatasetReleaseStatus copies revision release statuses onto them.
     */
    private Collection<Dataset> _auxDataset = new ArrayList<Dataset>();
    
    /**
     * Resource bundle keys. They are looked up through the ServiceManager's ResourceBundle or
     * handed as keys to the alert handler and exception constructors.
     */
    private static final String MSG_ERROR = "com.solneno.cadpdm.soa.SOACheckInHelper.msgError";
    private static final String MSG_UOM_MAP_INVALID = "com.solneno.cadpdm.soa.SOACheckInHelper.msgUomMapInvalid";
    private static final String MSG_UOM_MAP_INVALID_DTL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgUomMapInvalidDtl";

    public static final String MSG_LONG_ATTRIBUTE_VALUES = "com.solneno.cadpdm.soa.SOACheckInHelper.msgLongAttrValues";
    public static final String MSG_LONG_ATTRIBUTE_VALUES_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgLongAttrValuesDtl";
    public static final String MSG_LONG_ATTRIBUTE_VALUES_DETAIL_HEADER = "com.solneno.cadpdm.soa.SOACheckInHelper.msgLongAttrValuesDtlHeader";
	
    public static final String MSG_INVALID_ATTRIBUTE_VALUES = "com.solneno.cadpdm.soa.SOACheckInHelper.msgInvalidAttrValues";
    public static final String MSG_INVALID_ATTRIBUTE_VALUES_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgInvalidAttrValuesDtl";
	
    private static final String LABEL_YES = "com.solneno.cadpdm.soa.SOACheckInHelper.lblYes";
    private static final String LABEL_NO = "com.solneno.cadpdm.soa.SOACheckInHelper.lblNo";

    private static final String MSG_ATTR_DEF_MISTMATCH_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgAttrDefMisMatchDetail";
    private static final String MSG_ATTR_DEF_MISTMATCH = "com.solneno.cadpdm.soa.SOACheckInHelper.msgAttrDefMisMatch";

    private static final String MSG_INACCESSIBLE_OBJS = "com.solneno.cadpdm.soa.SOACheckInHelper.msgInaccessibleObjs";
    private static final String MSG_INACCESSIBLE_OBJS_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgInaccessibleObjsDetail";

    private static final String MSG_ITEM_CREATE_FAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgItemCreateFail";
    private static final String MSG_ITEM_CREATE_FAIL_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgItemCreateFailDetail";

    private static final String MSG_DATASET_CREATE_FAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgDatasetCreateFail";
    private static final String MSG_DATASET_CREATE_FAIL_DETAIL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgDatasetCreateFailDetail";

    private static final String MSG_FAILED_ATTRIBUTE_MAPPING = "com.solneno.cadpdm.soa.SOACheckInHelper.msgFailedAttributeMapping";

    public static final String LBL_COLUMN_LONG_ATTR_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    public static final String LBL_COLUMN_LONG_ATTR_PARAM = "com.solneno.cadpdm.soa.SOACheckInHelper.lblColumnLongAttrParam";
    public static final String LBL_COLUMN_LONG_ATTR_VALUE = "com.solneno.cadpdm.soa.SOACheckInHelper.lblColumnLongAttrValue";

    private static final String MSG_MDLOBJ_INACCESSIBLE_FOR_COPY = "com.solneno.cadpdm.soa.SOACheckInHelper.msgMdlObjInaccessibleForCopy";
    private static final String MSG_MDLOBJ_INACCESSIBLE_FOR_COPY_DTL = "com.solneno.cadpdm.soa.SOACheckInHelper.msgMdlObjInaccessibleForCopyDtl";
    public static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

    private static final String LBL_COLUMN_UOM_VALUES = "com.solneno.cadpdm.soa.SOACheckInHelper.lblColumnHeaderUOMValues";

    private boolean _volume = false;

    /**
     * Object kinds passed to PropertyDescriptorHelper to resolve, for an item type, the relation
     * name and business object name of its revision, item master form and revision master form.
     */
    private final PropertyDescriptorHelper.ObjectType _itemRevCreateObj = PropertyDescriptorHelper.ObjectType.ITEMREV;
    private final PropertyDescriptorHelper.ObjectType _itemMasterCreateObj = PropertyDescriptorHelper.ObjectType.ITEMMASTER;
    private final PropertyDescriptorHelper.ObjectType _itemRevMasterCreateObj = PropertyDescriptorHelper.ObjectType.ITEMREVMASTER;
    
    
    /**
     * Key for dataset inputs of auxiliary files in ItemCreateInfo.dsCreateInfos, so several aux
     * files with the same dataset name and type go into one new dataset. Model datasets use their
     * DatasetCreateInfo itself as the key.
     */
    private class DatasetId
    {
        private String _name;

        private String _type;

        private int _hashCode = 0;

        public DatasetId(String name, String type)
        {
            _name = name;
            _type = type;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two ids are equal when both name and type match ignoring case, and a null field
            // matches only null.
            boolean result = false;
            if (this == obj)
            {
                result = true;
            }
            else
            {
                if (getClass().equals(obj.getClass()))
                {
                    DatasetId oId = (DatasetId) obj;
                    if ((_name == null ? oId._name == null : _name.compareToIgnoreCase(oId._name) == 0) && (_type == null ? oId._type == null : _type.compareToIgnoreCase(oId._type) == 0))
                    {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode()
        {
            // The hash is 31*(31*1+hash(name))+hash(type), with nulls counting 0, and is cached in
            // _hashCode after the first call. A result of exactly 0 is recomputed on every call.
            if (_hashCode == 0)
            {
                _hashCode = 1;
                _hashCode = 31 * _hashCode + (_name == null ? 0 : _name.hashCode());
                _hashCode = 31 * _hashCode + (_type == null ? 0 : _type.hashCode());
            }
            return _hashCode;
        }
    }

    /**
     * One dataset entry of a part: the DatasetInfo sent to the server, the file infos gathered for
     * it, and the element it belongs to, which is null for aux-file datasets.
     */
    private class DatasetCreateInfo
    {
        /** Dataset info */
        final DataManagement.DatasetInfo dsInfo = new DataManagement.DatasetInfo();

        private final List fileInfos = new ArrayList();

        private OperationElement elem = null;

        DatasetCreateInfo()
        {
            // The constructor takes the next id and registers the instance at once. Every instance
            // can then be found when server output names its id, even one never put into an
            // ItemCreateInfo.
            dsInfo.clientId = Integer.toString(++_dsClientId);
            _dsCreateInfosByClientId.put(dsInfo.clientId, this);
        }

        public void addFile(String nr, File f) throws CADPDMException
        {
            // Queues a file for this dataset under named reference nr. The text flag comes from
            // the type manager using boName, so boName must be set on dsInfo before this call, as
            // every caller does. The file path is recorded under a fresh file client id for the
            // uploader.
            SOADatasetTypeManager dtm = SOAServiceManagerHolder.get().getSOADatasetTypeManager();

            com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetFileInfo datasetFileInfo = new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetFileInfo();
            datasetFileInfo.namedReferencedName = nr;
            datasetFileInfo.fileName = f.getName();
            String type = dsInfo.createOrUpdateInput.boName;
            datasetFileInfo.isText = dtm.isTextNamedRef(type, nr);
            datasetFileInfo.allowReplace = true;
            datasetFileInfo.clientId = generateFileInfoClientId(f.getPath());
            
            fileInfos.add(datasetFileInfo);
        }

        public DataManagement.CreateOrUpdateInput getDatasetCreateOrUpdateInput()
        {
            return dsInfo.createOrUpdateInput;
        }
    }

    /**
     * Batches the named references of one dataset that removeNamedReferences deletes. Each entry
     * asks the server to delete the target object as well.
     */
    private class DatasetRemoveNamedRefInfo
    {
        final com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo dsRmNrInfo = new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo();

        private final List dsNrInfos = new ArrayList();

        private Map _nrInfoByImanFile = new HashMap();

        DatasetRemoveNamedRefInfo()
        {
            dsRmNrInfo.clientId = Integer.toString(++_dsRmNrClientId);
            _dsRmNrInfosByClientId.put(dsRmNrInfo.clientId, this);
        }

        public void getOrCreateNamedRefInfo(ImanFile[] mo, String type)
        {
            for (int i = 0; i < mo.length; i++)
            {
                getOrCreateNamedRefInfo(mo[i], type);
            }
        }

        public void getOrCreateNamedRefInfo(ImanFile ifObj, String type)
        {
            // Adds at most one removal entry per ImanFile, so scheduling the same file twice is
            // sent once.
            com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo info = (com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo) _nrInfoByImanFile.get(ifObj);
            if (info == null)
            {
                info = new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo();
                info.targetObject = ifObj;
                info.type = type;
                info.deleteTarget = true;
                info.clientId = generateNamedRefClientId(ifObj);
                dsNrInfos.add(info);
                _nrInfoByImanFile.put(ifObj, info);
            }
        }
        
        /**
         * Adds a single entry that removes all named references of the given type.
         * @param type
         */
        public void addAllNamedRefOfType(String type) {
        	// Uses null as the map key, so a dataset gets at most one remove-all-of-type entry,
        	// whatever type is passed later. Its client id maps to null in _nrMap.
        	com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo info = (com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo) _nrInfoByImanFile.get(null);
        	if (info == null) {
                info = new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo();                
                info.type = type ;
                info.deleteTarget = true;
                info.clientId = generateNamedRefClientId(null);
                dsNrInfos.add(info);
                _nrInfoByImanFile.put(null, info);
        	}
        }
    }

    /**
     * Collects everything sent for one item: the PartInfo with the item, revision and master form
     * inputs, the dataset inputs, and the set of elements that share this item.
     */
    private class ItemCreateInfo
    {
        Set elems = new HashSet();

        final DataManagement.PartInfo partInfo = new DataManagement.PartInfo();

        final Map dsCreateInfos = new HashMap();

        ItemCreateInfo()
        {
            // The server echoes this id in CreateOrUpdatePartsOutput.clientId. Registering it
            // immediately lets every output loop find this info.
            partInfo.clientId = Integer.toString(++_clientId);
            _createInfosByClientId.put(partInfo.clientId, this);
        }

        public DataManagement.CreateOrUpdateInput getItemCreateOrUpdateInput()
        {
            return partInfo.itemInput.createOrUpdateInput;
        }

        public DataManagement.CreateOrUpdateInput getItemRevCreateOrUpdateInput(String itemRevRelName)
        {
            // The revision input lives in the item input's compound map under the revision
            // relation name. Only the first array entry is used, and null is returned when none is
            // present.
            DataManagement.CreateOrUpdateInput createOrUpdateInput = null;

            Map itemCompCreateIn = getItemCompoundCreateOrUpdateInput();
            DataManagement.CreateOrUpdateInput[] itemRevCreateInputs = (DataManagement.CreateOrUpdateInput[]) itemCompCreateIn.get(itemRevRelName);
            if (!ObjectUtil.isEmpty(itemRevCreateInputs))
            {
                createOrUpdateInput = itemRevCreateInputs[0];
            }

            return createOrUpdateInput;
        }

        public DataManagement.CreateOrUpdateInput getItemMasterCreateOrUpdateInput(String itemMasterRelName)
        {
            DataManagement.CreateOrUpdateInput createOrUpdateInput = null;

            Map itemCompCreateIn = getItemCompoundCreateOrUpdateInput();
            DataManagement.CreateOrUpdateInput[] itemMasterCreateInputs = (DataManagement.CreateOrUpdateInput[]) itemCompCreateIn.get(itemMasterRelName);
            if (!ObjectUtil.isEmpty(itemMasterCreateInputs))
            {
                createOrUpdateInput = itemMasterCreateInputs[0];
            }

            return createOrUpdateInput;
        }

        public DataManagement.CreateOrUpdateInput getItemRevMasterCreateOrUpdateInput(String itemRevMasterRelName, String itemRevRelName)
        {
            // Goes two levels deep: the item compound map, then the revision input's own compound
            // map under itemRevMasterRelName. Returns null when either level is missing.
            DataManagement.CreateOrUpdateInput createOrUpdateInput = null;

            Map<String, DataManagement.CreateOrUpdateInput[]> itemRevCompCreateIn = getItemRevCompoundCreateOrUpdateInput(itemRevRelName);
            DataManagement.CreateOrUpdateInput[] itemRevMasterCreateInputs = itemRevCompCreateIn.get(itemRevMasterRelName);
            if (!ObjectUtil.isEmpty(itemRevMasterCreateInputs))
            {
                createOrUpdateInput = itemRevMasterCreateInputs[0];
            }

            return createOrUpdateInput;
        }

        public Map getItemCompoundCreateOrUpdateInput()
        {
            return partInfo.itemInput.createOrUpdateInput.compoundCreateOrUpdateInput;
        }

        public Map getItemRevCompoundCreateOrUpdateInput(String itemRevRelName)
        {
            // When no revision input exists, this returns a new empty map that is not attached to
            // the part info. Puts or removes on it then change nothing that is sent.
            Map<String, DataManagement.CreateOrUpdateInput[]> itemRevCompCreateIn = new HashMap<String, DataManagement.CreateOrUpdateInput[]>();

            Map<String, DataManagement.CreateOrUpdateInput[]> itemCompCreateIn = getItemCompoundCreateOrUpdateInput();
            DataManagement.CreateOrUpdateInput[] itemRevCreateInputs = itemCompCreateIn.get(itemRevRelName);
            if (!ObjectUtil.isEmpty(itemRevCreateInputs) && itemRevCreateInputs[0] != null)
            {
                itemRevCompCreateIn = itemRevCreateInputs[0].compoundCreateOrUpdateInput;
            }

            return itemRevCompCreateIn;
        }
    }

    public SOACheckInHelper(CheckInCollection c, Collection elements, boolean attributeOnly) throws CADPDMException
    {
        // Check-in constructor. Validation runs before any input is built, so invalid attribute
        // characters or an unknown unit of measure abort construction. New and register-new
        // operations build fresh part inputs; all others go through prepareSaveInputs. Master form
        // inputs are resolved last, once every element's inputs exist, and elements in save-as
        // state are skipped.
        _c = c;
        _attributeOnly = attributeOnly;
        ArrayList modelsToSave = getModelsToSave(c, elements);
        cacheDatasetTypeInfo(modelsToSave);
        validateAttributeValues(modelsToSave);
     
        Iterator iter = modelsToSave.iterator();
        OperationType opType = ServiceManagerHolder.get().getOperationType();
        while (iter.hasNext())
        {
            CheckInElement elem = (CheckInElement) iter.next();
            if (opType.isNew() || opType.isRegisterNew())
            {
            	addNewItemInfo(elem);
            }
            else
            {
            	prepareSaveInputs(elem);
            }
        }
        
        updateMasterFormsCreateOrUpdateInfo(c, true);
    }

    public SOACheckInHelper(CheckOutCollection c, Collection elements) throws CADPDMException
    {
        // Check-out constructor. It queues a dataset input for each model, with no attribute
        // validation and no master form handling.
        _co = c;
        ArrayList modelsToSave = getModelsToSave(c, elements);
        cacheDatasetTypeInfo(modelsToSave);

        Iterator iter = modelsToSave.iterator();
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            addCreateInfo(elem);
        }
    }

    public SOACheckInHelper(AuxFile[] files) throws CADPDMException
    {
        // Auxiliary-file constructor. It loads the files' existing datasets and caches their type
        // info, then builds one dataset input or write-ticket entry per file.
        SOADatasetHelper.loadExistingDatasets(files);
        cacheDatasetTypeInfo(files);

        int n = files.length;
        for (int i = 0; i < n; i++)
        {
            addCreateInfo(files[i]);
        }
    }

    /**
     * This method is to add mapping to Item, ItemRevision, ItemMaster,
     * ItemRevMaster and Dataset
     * */
    private void addMappingToInfoObjects(String propCompClass, ItemCreateInfo itemCrInfo, DatasetCreateInfo dsCrInfo, AttributeValue attrValue) throws CADPDMException
    {
        // Picks the create-or-update input for the component class and adds the value to it.
        // Master form inputs are created on first use under the relation name the descriptor
        // helper reports. When that relation name is null, the value is dropped without error.
        DataManagement.CreateOrUpdateInput createOrUpdateIn = null;
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
        DataManagement.CreateOrUpdateInput itemCreateInput = itemCrInfo.getItemCreateOrUpdateInput();
        String itemType = itemCreateInput.boName;
        
        // Class names are compared with ==, so propCompClass must be the very string object
        // returned by SOAAttributeName's getString, which is what the callers here pass.
        if (propCompClass == SOAAttributeName.ITEM.getString())
        {
            createOrUpdateIn = itemCreateInput;
        }
        else if (propCompClass == SOAAttributeName.ITEM_MASTER.getString())
        {
            String itemMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemMasterCreateObj);
             
            if (itemMasterRelName != null)
            {
                createOrUpdateIn = itemCrInfo.getItemMasterCreateOrUpdateInput(itemMasterRelName);
                if (createOrUpdateIn == null)
                {
                    addMasterFormCreateOrUpdateInput(itemCreateInput, itemMasterRelName, itemType);
                    createOrUpdateIn = itemCrInfo.getItemMasterCreateOrUpdateInput(itemMasterRelName);
                }
            }
        }
        else if (propCompClass == SOAAttributeName.ITEM_REVISION.getString())
        {
            String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
            
            if (itemRevRelName != null)
            {
                createOrUpdateIn = itemCrInfo.getItemRevCreateOrUpdateInput(itemRevRelName);
            }
        }
        else if (propCompClass == SOAAttributeName.ITEM_REVISION_MASTER.getString())
        {
            String itemRevMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemRevMasterCreateObj);
            
            if (itemRevMasterRelName != null)
            {
                String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
                createOrUpdateIn = itemCrInfo.getItemRevMasterCreateOrUpdateInput(itemRevMasterRelName, itemRevRelName);
                if (createOrUpdateIn == null)
                {
                    DataManagement.CreateOrUpdateInput revCreateOrUpdateIn = itemCrInfo.getItemRevCreateOrUpdateInput(itemRevRelName);
                    addMasterFormCreateOrUpdateInput(revCreateOrUpdateIn, itemRevMasterRelName, itemType);
                    createOrUpdateIn = itemCrInfo.getItemRevMasterCreateOrUpdateInput(itemRevMasterRelName, itemRevRelName);
                }
            }
        }
        else if (propCompClass == SOAAttributeName.DATASET.getString())
        {
            createOrUpdateIn = dsCrInfo.getDatasetCreateOrUpdateInput();
        }
        if (createOrUpdateIn != null)
        {
            SOAAttributeHelper.addAttrValueToCreateOrSaveAsInput(createOrUpdateIn, null,attrValue);
        }
    }
    
    
    private void addMappingExtraObjects(String compType, ModelObject comp, ItemCreateInfo info, DatasetCreateInfo dsInfo, AttributeValue av, String rel) throws CADPDMException
    {
        DataManagement.ExtraObjectInfo[] existingExtraObjInfo = null;
        DataManagement.ExtraObjectInfo[] newExtraObjInfo = null;
        // Adds an attribute value to an extra object, which is a form related to the item,
        // revision or dataset by relation rel. If an existing extra object matches the attribute's
        // component type and rel (both compared ignoring case), it receives the value. Otherwise
        // the array is copied one slot longer and a new entry referencing comp is appended. A null
        // comp ends the method after logging.
        String attrCompType = ((SOAAttributeName) av.getPDMName()).getComponentType();
        int whichObjHasComp ;
        
        if (comp == null)
        {
            LogHolder.log(Log.DEBUG, "Component for ", av.getPDMName(), " is ", comp);
            return;
        }

        if (compType == SOAAttributeName.ITEM.getString())
        {
            existingExtraObjInfo = info.partInfo.itemInput.itemExtraObject;
        }
        else if (compType == SOAAttributeName.ITEM_MASTER.getString())
        {
            existingExtraObjInfo = info.partInfo.itemInput.itemExtraObject;
        }
        else if (compType == SOAAttributeName.ITEM_REVISION.getString())
        {
            existingExtraObjInfo = info.partInfo.itemInput.itemRevisionExtraObject;
        }
        else if (compType == SOAAttributeName.ITEM_REVISION_MASTER.getString())
        {
            existingExtraObjInfo = info.partInfo.itemInput.itemRevisionExtraObject;
        }
        else if (compType == SOAAttributeName.DATASET.getString())
        {
            existingExtraObjInfo = dsInfo.dsInfo.extraObject;
        }
        int numExtraObjs = existingExtraObjInfo.length;

        // Example: with two extra objects and no match, a three-entry array is built, the old two
        // are copied, and the new entry goes in the last slot.
        if (numExtraObjs >= 1)
        {
            boolean found_it = false;
            whichObjHasComp = 0;
            for (whichObjHasComp = 0; whichObjHasComp < numExtraObjs; whichObjHasComp++)
            {
                if (existingExtraObjInfo[whichObjHasComp].createOrUpdateInput.boName.equalsIgnoreCase(attrCompType) && existingExtraObjInfo[whichObjHasComp].relationTypeName.equalsIgnoreCase(rel))
                {
                    found_it = true;
                    break;
                }
            }

            if (found_it)
            {
                SOAAttributeHelper.addAttrValueToCreateOrSaveAsInput(existingExtraObjInfo[whichObjHasComp].createOrUpdateInput, null, av);
                DataManagement.ExtraObjectInfo extraInfo = existingExtraObjInfo[whichObjHasComp];
                existingExtraObjInfo[whichObjHasComp] = extraInfo;
                newExtraObjInfo = existingExtraObjInfo;
            }
            else
            {
                newExtraObjInfo = new DataManagement.ExtraObjectInfo[numExtraObjs + 1];

                for (int ii = 0; ii < numExtraObjs; ii++)
                {
                    newExtraObjInfo[ii] = existingExtraObjInfo[ii];
                }

                DataManagement.ExtraObjectInfo extraObjInfo = new DataManagement.ExtraObjectInfo();
                extraObjInfo.clientId = "1";
                SOAAttributeHelper.addAttrValueToCreateOrSaveAsInput(extraObjInfo.createOrUpdateInput, null, av);
                
                if (comp != null)
                {
                    extraObjInfo.createOrUpdateInput.boReference = comp;
                }
                
                extraObjInfo.relationTypeName = rel;
                extraObjInfo.createOrUpdateInput.boName = attrCompType;

                newExtraObjInfo[numExtraObjs] = extraObjInfo;
            }

        }
        else
        {
            DataManagement.ExtraObjectInfo extraObjInfo = new DataManagement.ExtraObjectInfo();
            extraObjInfo.clientId = "1";
            if (comp != null)
            {
                extraObjInfo.createOrUpdateInput.boReference = comp;
            }
            extraObjInfo.relationTypeName = rel;
            SOAAttributeHelper.addAttrValueToCreateOrSaveAsInput(extraObjInfo.createOrUpdateInput, null, av);
            extraObjInfo.createOrUpdateInput.boName = attrCompType;

            newExtraObjInfo = new DataManagement.ExtraObjectInfo[1];
            newExtraObjInfo[0] = extraObjInfo;
        }

        // The array is replaced rather than grown in place, so the new array is written back to
        // the field it was read from. Item and item master share itemExtraObject; revision and
        // revision master share itemRevisionExtraObject.
        if (compType == SOAAttributeName.ITEM.getString())
        {
            info.partInfo.itemInput.itemExtraObject = newExtraObjInfo;
        }
        else if (compType == SOAAttributeName.ITEM_MASTER.getString())
        {
            info.partInfo.itemInput.itemExtraObject = newExtraObjInfo;
        }
        else if (compType == SOAAttributeName.ITEM_REVISION.getString())
        {
            info.partInfo.itemInput.itemRevisionExtraObject = newExtraObjInfo;
        }
        else if (compType == SOAAttributeName.ITEM_REVISION_MASTER.getString())
        {
            info.partInfo.itemInput.itemRevisionExtraObject = newExtraObjInfo;
        }
        else if (compType == SOAAttributeName.DATASET.getString())
        {
            dsInfo.dsInfo.extraObject = newExtraObjInfo;
        }
    }

    private void prepareAttributesMapping(OperationElement elem) throws CADPDMException
    {
        // Attribute-only path for an existing model. It needs an existing item, and otherwise
        // warns and returns. It reuses or creates the item's part input and adds a dataset input
        // that references the existing dataset without a new version before mapping attributes.
        // With no dataset, the dataset input stays empty but is still added to the part.
        Item itm = SOAItemHelper.getExistingItem(elem);
        if (ObjectUtil.isEmpty(itm))
        {
            LogHolder.log(Log.WARNING, "Attributes could not be mapped for model due to possible interrupted Item creation: ", elem.getCADIdentifier().getCADName());
            return;
        }
        ItemCreateInfo itemCreInfo = getOrAddItemCreateInfo(elem);

        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        DatasetCreateInfo dsCreInfo = new DatasetCreateInfo();
        itemCreInfo.dsCreateInfos.put(dsCreInfo, dsCreInfo);

        if (ds != null)
        {
            dsCreInfo.dsInfo.createOrUpdateInput.boReference = ds;
            dsCreInfo.dsInfo.createNewVersion = false;
            dsCreInfo.elem = elem;
            dsCreInfo.dsInfo.itemRevRelationName = ATTACHMENT_RELATION;
            dsCreInfo.dsInfo.createOrUpdateInput.boName = SOADatasetHelper.getDatasetTypeString(elem);
        }

        addMappingAttributes(elem, itemCreInfo, dsCreInfo);
    }

    public void updateAttributes() throws CADPDMException
    {
        // Sends the prepared part inputs in one createOrUpdateParts call. It writes the returned
        // item, revision and dataset onto each element's SOAInfo, but only where the SOAInfo does
        // not already report them as in the PDM. Every element of each returned part is added to
        // _completed. Nothing is uploaded here.
        LogHolder.entering("SOACheckInHelper.updateAttributes");
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagement.PartInfo[] infos = preparePartInfos();
        if (!ObjectUtil.isEmpty(infos))
        {
            DataManagementService dm = ssm.getCadDataManagementService();
            com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref = new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
            com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsResponse resp = dm.createOrUpdateParts(infos, pref);

            // The service error checking is done after the component ids are set
            SOARefreshManager rm = ssm.getSOARefreshManager();

            rm.setRefreshed(resp.serviceData);

            for (int i = 0, n = resp.output.length; i < n; i++)
            {
                ItemCreateInfo itemCreInfo = (ItemCreateInfo) _createInfosByClientId.get(resp.output[i].clientId);

                Iterator iter = itemCreInfo.elems.iterator();
                while (iter.hasNext())
                {
                    OperationElement elem = (OperationElement) iter.next();

                    SOAInfo soaInf = (SOAInfo) elem.getPDMInfo();
                    if (soaInf.isItemInPDM().isFalseOrUnknown())
                    {
                        soaInf.setIMANComponentItem(resp.output[i].item);
                    }

                    if (soaInf.isItemRevisionInPDM().isFalseOrUnknown())
                    {
                        soaInf.setIMANComponentItemRevision(resp.output[i].itemRev);
                    }

                    _completed.add(elem);
                }

                for (int j = 0; j < resp.output[i].datasetOutput.length; j++)
                {
                    com.teamcenter.services.strong.cad._2008_06.DataManagement.DatasetOutput dsOutput = resp.output[i].datasetOutput[j];
                    DatasetCreateInfo dsCreateInfo = (DatasetCreateInfo) _dsCreateInfosByClientId.get(dsOutput.clientId);

                    // Outputs with no create info, or whose info has no element (such as aux-file
                    // datasets), are skipped.
                    if (dsCreateInfo != null && dsCreateInfo.elem != null)
                    {
                        SOAInfo soaInf = (SOAInfo) dsCreateInfo.elem.getPDMInfo();
                        if (soaInf.isDatasetInPDM().isFalseOrUnknown())
                        {
                            soaInf.setIMANComponentDataset(dsOutput.dataset);
                            soaInf.setReserved(ThreeState.FALSE);
                            // Get latest revision of dataset and update
                            if (soaInf.getIMANComponentDatasetVersion() != null)
                            {
                                Dataset dataset = SOADatasetHelper.getLatest(dsCreateInfo.elem);
                                soaInf.setIMANComponentDatasetVersion(dataset);
                            }

                        }
                    }
                }

            }

                // Errors are checked once, after all output entries are written back.
                if (SOAExceptionHelper.hasServiceError(resp.serviceData))
                {
                    // A service error with this base code aborts with a message. Errors that
                    // include missingReqPropErrorCode are logged and swallowed, and any other
                    // service error is thrown. All write-backs above have already happened either
                    // way.
                    int code = 215050;
                    if (SOAExceptionHelper.hasErrorBase(resp.serviceData, code))
                    {
                        throw new SOAException(MSG_ERROR, resp.serviceData);
                    }

                    // Missing required property errors are only logged.
                    int missingReqPropErrorCode = 38207;
                    if (!SOAExceptionHelper.hasErrorCode(resp.serviceData, missingReqPropErrorCode))
                    {
                        CADPDMException e = new SOAException(resp.serviceData);
                        e.printStackTrace();
                        throw e;
                    }
                    String detailStr = "A service error was thrown for missing required attribute, but was suppressed:";
                    detailStr += "\n" + SOAExceptionHelper.getServiceErrorMessage(resp.serviceData);

                    LogHolder.debug(detailStr);
                }

        }
        LogHolder.exiting("SOACheckInHelper.updateAttributes");
    }

    /**
     * Maps attributes to the database, either through the database mapping
     * when Teamcenter attribute sync is enabled or through the part info.
     * @param elem
     * @param info
     * @param dsInfo
     * 
     * @throws CADPDMException
     */
    private void addMappingAttributes(OperationElement elem, ItemCreateInfo info, DatasetCreateInfo dsInfo) throws CADPDMException
    {
        // The attribute-sync setting chooses the route. With sync on, validated values go as
        // mappingAttributes on the dataset input. Without it, values from CAD are placed on the
        // item, revision, form and dataset inputs.
        boolean tcAttrSync = ServiceManagerHolder.get().getConfig().isTCAttrubuteSyncEnabled();
       
        if(tcAttrSync)
        {
            addDatabaseMappingAttributes(elem,info,dsInfo);
        }
        else
        {
            addPartInfoMappingAttributes(elem, info, dsInfo, true);
        }

    }

    /**
     * Creates or updates items, item revisions and datasets, and requests the
     * write tickets for the files to upload.
     */
    public void createAndUpdate() throws CADPDMException
    {
        LogHolder.entering("SOACheckInHelper.createAndUpdate");
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        // Exception to be thrown at the end.
        CADPDMException pendingException = null;
        
        // The steps run in a fixed order: the parts call, refresh, processOutput, the relation
        // cache update, error evaluation, and then the write-ticket call for existing datasets.
        // Errors from the parts call are held in pendingException so tickets are still requested
        // and queued. Only the first error is thrown at the end.
        DataManagement.PartInfo[] infos = preparePartInfos();

        if (!ObjectUtil.isEmpty(infos))
        {
            DataManagementService dm = ssm.getCadDataManagementService();
            com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref = new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
            com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsResponse resp = dm.createOrUpdateParts(infos,pref);            

            SOARefreshManager rm = ssm.getSOARefreshManager();

            // Same service call - sets item ids, the server tagged relations as
            // well as ref attributes - reflective cache will have some stale
            // data
            rm.setRefreshed(resp.serviceData);
            // Must come before the loops below and before any throw: it sets the SOAInfo objects,
            // queues commit info on the uploader and adds items to the selected folder.
            processOutput(resp.output);
            
            int n = resp.output.length;
            Collection moa = new ArrayList();
            Collection rev =new ArrayList();
            OperationType operationType = ServiceManagerHolder.get().getOperationType();
            // Collects every returned dataset, plus the part's revision once per dataset, for the
            // relation cache. Revisions also go on the DirectModel list for ETS and isSwToDXF
            // operations, or when the dataset's type name is DirectModel.
            for(int i=0; i < n; i++)
            {
                for(int j=0; j < resp.output[i].datasetOutput.length; j++)
                {	
                	com.teamcenter.services.strong.cad._2008_06.DataManagement.DatasetOutput dsOutput = resp.output[i].datasetOutput[j];
                	if(dsOutput != null)
                	{
	                	if(dsOutput.dataset != null)
	                	{
	                		moa.add(dsOutput.dataset);
	                	}
	                	// Datasets are kept for setAuxDatasetReleaseStatus only in these operation
	                	// types.
	                	if(operationType.ETS() || operationType.isSwToDXF()) _auxDataset.add(dsOutput.dataset);
	                	
	                	// Update the relations cache, whether it is a drawing or a model
	                	if(resp.output[i].itemRev != null)
	                	{
	                		moa.add(resp.output[i].itemRev);
	                		if(operationType.ETS() || operationType.isSwToDXF() || SOAModelManagerHelper.reflectGetType(dsOutput.dataset).getName().equalsIgnoreCase("DirectModel"))
							{
								rev.add(resp.output[i].itemRev);
							}
						}
					}
				}
			}
           	// Add dataset and revision (if necessary) to related cache
 			if (!moa.isEmpty())SOARelationCache.updateCacheRelations(moa);
 			// The DirectModel cache update also requires the operation to equal OperationType.ETS
 			// or isSwToDXF. A DirectModel revision collected in another operation type is
 			// therefore not passed on.
 			if(!rev.isEmpty() && (operationType.equals(OperationType.ETS) || operationType.isSwToDXF()))
 			{
 				SOARelationCache.updateDirectModelCacheRelations(rev);
 			}

            // With attribute sync on, the two listed codes are allowed: hasServiceError ignores
            // them, and they are reported only as a warning further down.
            int[] allowedErrorCodes = new int[0];
            boolean tcAttrSync = ServiceManagerHolder.get().getConfig().isTCAttrubuteSyncEnabled();
            if(tcAttrSync)
            {
            	int[] allowedAttrErrorCodes = new int[] {60005, 38015} ;
            	allowedErrorCodes = allowedAttrErrorCodes;
            }

            int missingReqPropErrorCode = 38207;
            if (SOAExceptionHelper.hasServiceError(resp.serviceData, allowedErrorCodes))
            {
            	ServiceData data = resp.serviceData;
            	int[] verifyCodes = { 48038, 48043 };
            	// For the listed codes, each partial error's client id is matched against the part
            	// client ids. The object_name of that part's first dataset input is added to the
            	// message, one name per line.
            	if(SOAExceptionHelper.hasErrorCodes(data, verifyCodes))
            	{
            		int errorSize = data.sizeOfPartialErrors();
            		StringBuffer details = new StringBuffer();
            		
            		for(int inx=0; inx < errorSize; inx++)
            		{
            			ErrorStack es = data.getPartialError(inx);
            			String clientID = es.getClientId();
            			if(!ObjectUtil.isEmpty(clientID))
            			{           			
            				//Identify the failed model name for display error.
            				for(int iny=0; iny < infos.length; iny++)
            				{
            					String infoClientId = infos[iny].clientId;
            					if(clientID.equals(infoClientId))
            					{
            						if((!ObjectUtil.isEmpty(infos[iny].datasetInput)) && (infos[iny].datasetInput[0] != null))
            						{
            							String name = (String)infos[iny].datasetInput[0].createOrUpdateInput.stringProps.get("object_name");
            							if(name != null)
            							{
                        					details.append(name);
                        					details.append("\n");
            							}
            						}                					
            						break;
            					}
            				}            				
            			}
            		}
            		// If any names were found, this becomes the pending exception, and the generic
            		// branches below do not replace it.
            		if(details.length() > 0)
            		{
            			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            			String detailMsg = StringUtil.replace(rb.getString(MSG_INACCESSIBLE_OBJS_DETAIL), new String[] { details.toString() });
            			pendingException = new PDMException(rb.getString(MSG_INACCESSIBLE_OBJS), detailMsg);            			
            		}            		
            	}
            	
                // Suppress the missing required property error - else keep the
                // exception to throw after the write tickets were requested.
                if (SOAExceptionHelper.hasErrorCode(resp.serviceData, missingReqPropErrorCode))
                {
                    String detailStr = "A service error was thrown for missing required attribute, but was suppressed:";
                    detailStr += "\n" + SOAExceptionHelper.getServiceErrorMessage(resp.serviceData);

                    LogHolder.log(Log.DEBUG, detailStr);

                }
                else if(pendingException == null)
                {
    				// An error with the attribute-mapping code only raises an alert and leaves
    				// pendingException empty, so the call counts as a success.
    				int[] attrMappingErrorCodes = new int[] {38059};
    				if(SOAExceptionHelper.hasErrorCodes(resp.serviceData, attrMappingErrorCodes))
    				{
    					String attrErrorDetailsMsg = SOAExceptionHelper.getServiceErrorMessage(resp.serviceData);
    					ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    					Exception e = new PDMException(attrErrorDetailsMsg);  
    					ServiceManagerHolder.get().getAlertHandler().alert(e, rb.getString(MSG_FAILED_ATTRIBUTE_MAPPING));
    				}    				
                    else
                    {
                        pendingException = new SOAException(resp.serviceData);
                    }
                }
            	
            	}
            
            // Alert about attribute definition mismatches reported with the allowed error codes.
            if(SOAExceptionHelper.hasErrorCodes(resp.serviceData, allowedErrorCodes)){
            	// Runs even when no disallowed error exists. The server message goes into the
            	// detail text after a fixed heading, and the alert is a warning rather than an
            	// exception.
            	String misMatchDetailsMsg = SOAExceptionHelper.getServiceErrorMessage(resp.serviceData);
            	if(misMatchDetailsMsg.length() > 0)
            	{
					ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
					String detailKey = StringUtil.replace(rb.getString(MSG_ATTR_DEF_MISTMATCH_DETAIL), new String[] {"\n\nDetailed error message from the server:\n" , misMatchDetailsMsg});
					ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.WARNING, MSG_ATTR_DEF_MISTMATCH, detailKey.toString());
            	}
            }
        }
        
        // Write tickets cover existing unreserved datasets whose master file or aux files are
        // replaced. Their commit info is added to the same uploader.
        FileManagement.GetDatasetWriteTicketsInputData[] data = prepareWriteTicketInput(_writeTicketsInput);
       
        if (!ObjectUtil.isEmpty(data))
        {
            FileManagementService fmService = ssm.getFileManagementService();
            FileManagement.GetDatasetWriteTicketsResponse resp = fmService.getDatasetWriteTickets(data);

            SOARefreshManager rm = ssm.getSOARefreshManager();
            rm.setRefreshed(resp.serviceData);
            processOutput(resp.commitInfo);
            // An error here is kept only if the parts call left none; otherwise it is just logged.
            if (SOAExceptionHelper.hasServiceError(resp.serviceData))
            {
                CADPDMException e = new SOAException(resp.serviceData);
                if(pendingException == null)
                {
                	pendingException = e;
                }
                else
                {
                	LogHolder.debug("Caught another exception: ", e);
                }
            }
        }

        LogHolder.exiting("SOACheckInHelper.createAndUpdate");
        if(pendingException != null) throw pendingException;
    }
    
    
	public void setAuxDatasetReleaseStatus()
	{
		// Copies release statuses from each aux dataset's item revision onto the dataset, keeping
		// only the statuses named in the ETS released-status preference. Example: preference
		// {Released, Approved} and revision statuses "Released,Frozen" give the dataset
		// [Released]. Datasets whose revision cannot be loaded, or that have no matching status,
		// are left out. All remaining ones are set in one call.
		if (!ObjectUtil.isEmpty(_auxDataset))
		{
			Iterator<Dataset> iter = _auxDataset.iterator();
			Map<WorkspaceObject, String[]> wsoToStatusesMap = new HashMap<WorkspaceObject, String[]>();
			while (iter.hasNext())
			{
				Dataset auxDataset = iter.next();
				SOAServiceManager ssm = SOAServiceManagerHolder.get();
		        SOAPreferenceManager spm = ssm.getSOAPreferenceManager();
		        
		        // The preference is read again for each dataset, and an empty preference skips
		        // that dataset.
		        String[] prefValues = spm.getETSReleasedStatusTypeNames();
				if (!ObjectUtil.isEmpty(prefValues))
				{
					ArrayList<String> statusNames = new ArrayList<String>(Arrays.asList(prefValues));
					ItemRevision rev = null;
					
					try
					{
						SOAModelManagerHelper.assertPropertyLoaded(auxDataset, "item_revision");
						rev = (ItemRevision) auxDataset.get_item_revision();
					}
					catch (NotLoadedException e)
					{
						LogHolder.log(e);
					}

					if (!ObjectUtil.isEmpty(rev))
					{
						String status = SOAItemHelper.getReleasedStatusNames(rev);
						List<String> statuses = new ArrayList<String>(Arrays.asList(status.split(",")));
						ArrayList<String> statusesToSet = new ArrayList<String>();
						Iterator<String> iter2 = statuses.iterator();
						while (iter2.hasNext())
						{
							String st = iter2.next();
							// if ds has a status that exists in released_status_names
							// then set status
							if (statusNames.contains(st))
							{
								statusesToSet.add(st);
							}
						}

						if (!ObjectUtil.isEmpty(statusesToSet))
						{
							WorkspaceObject wso = auxDataset;
							String[] statusList = new String[statusesToSet.size()];
							statusList = statusesToSet.toArray(statusList);
							wsoToStatusesMap.put(wso, statusList);
						}
					}
				}
			}
			
			// call setStatus for ds for each status accumulated in map
			if (!ObjectUtil.isEmpty(wsoToStatusesMap))
			{
				SOAWorkflowHelper.setReleaseStatus(wsoToStatusesMap);
			}			
		}
	}

    public void startFileUpload()
    {
        // Passes the file-id-to-path map and starts the asynchronous upload of everything queued
        // from commit info. Does nothing when no call has created the uploader.
        if (_uploader != null)
        {
            _uploader.setFileSpecificationMap(_fileSpecMap);

            LogHolder.log(Log.DEBUG, "CheckinHelper: Starting asynchronous file upload");
            _uploader.startAsyncUpload();
        }
    }

    public void completeFileUpload() throws CADPDMException
    {
        // Blocks until the upload ends, then marks all created elements complete. On failure, any
        // element with a failed file client id is removed from _completed before the uploader's
        // exception is thrown, so getCompleted still lists the successful ones.
        if (_uploader != null)
        {
            LogHolder.log(Log.DEBUG, "CheckinHelper: Waiting for file upload to finish");
            _uploader.completeAsyncUpload();
            LogHolder.log(Log.DEBUG, "CheckinHelper: File upload complete");
       
            _completed.addAll(_created);
            
            if (_uploader.hadFailure())
            {
                Set _failures = _uploader.getFailures();
                if (_failures != null)
                {
                    Iterator iter = _dsCreateInfosByClientId.values().iterator();
                    while (iter.hasNext())
                    {
                        DatasetCreateInfo dsCreInfo = (DatasetCreateInfo) iter.next();
                        if (dsCreInfo.elem != null)
                        {
                            int n = dsCreInfo.dsInfo.datasetFileInfos.length;
                            for (int i = 0; i < n; i++)
                            {
                                String id = dsCreInfo.dsInfo.datasetFileInfos[i].clientId;
                                if (_failures.contains(id))
                                {
                                    _completed.remove(dsCreInfo.elem);
                                }
                            }
                        }
                    }
                }

                throw _uploader.getException();
            }

        }

    }

    public Collection getCreated()
    {
        // Returns the internal list itself, not a copy; getCompleted does the same.
        return _created;
    }

    public Collection getCompleted()
    {
        return _completed;
    }

    /**
     * Cache dataset type information for the following
     * {@link #createAndUpdate()}.
     * 
     * @param elems
     *            A list of OperationElements.
     * @throws CADPDMException
     */
    private void cacheDatasetTypeInfo(ArrayList elems) throws CADPDMException
    {
        // Collects the distinct dataset type names so the type manager can cache their info in one
        // call, before the text flags for file infos are needed.
        Set typeNames = new HashSet();

        Iterator iter = elems.iterator();
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            typeNames.add(SOADatasetHelper.getDatasetTypeString(elem));
        }

        SOADatasetTypeManager dtm = SOAServiceManagerHolder.get().getSOADatasetTypeManager();
        dtm.cacheTypeInfo(typeNames);
    }

    private void cacheDatasetTypeInfo(AuxFile[] files) throws CADPDMException
    {
        Set typeNames = new HashSet();

        int n = files.length;
        for (int i = 0; i < n; i++)
        {
            IManAuxFileInfo auxInfo = (IManAuxFileInfo) files[i].getAuxFileInfo();
            String dsType = auxInfo.getDatasetType();
            // An aux file without a recorded dataset type falls back to the type of its model's
            // dataset.
            if (dsType == null)
            {
                OperationElement op = files[i].getOperationElement();
                dsType = SOADatasetHelper.getDatasetTypeString(op);
            }

            typeNames.add(dsType);
        }

        SOADatasetTypeManager dtm = SOAServiceManagerHolder.get().getSOADatasetTypeManager();
        dtm.cacheTypeInfo(typeNames);
    }

    /**
     * Save a model.
     * 
     * @param elem
     *            The model to save.
     * @throws CADPDMException
     */
    private void addCreateInfo(OperationElement elem) throws CADPDMException
    {
        // Builds the dataset input for one model and attaches it to its item's part input. A
        // master element must have an existing file. With no dataset, or a reserved one, the
        // dataset goes through the parts call. An existing unreserved dataset is updated in place,
        // and its master file is sent by write ticket.
        CADFile cadFile = elem.getCADFile();
        String fileName = null;
        if (cadFile == null)
        {
            throw new ProgrammerException(elem + " has no CADFile");
        }
        fileName = cadFile.getPath();
        if (elem.isMaster() && !cadFile.exists())
        {
            throw new PDMException("File " + fileName + " for " + elem + " does not exist, cannot be checked-in.");
        }

        ItemCreateInfo itemCreInfo = getOrAddItemCreateInfo(elem);

        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        // Example: a model already in a reserved dataset takes this branch with createNewVersion
        // true and, for a master element, the old master named reference scheduled for removal. A
        // model with no dataset gets a new one, named from the element with the name truncated.
        if (ds == null || SOADatasetHelper.isReservedByAnyone(ds))
        {
            DatasetCreateInfo dsCreInfo = new DatasetCreateInfo();
            itemCreInfo.dsCreateInfos.put(dsCreInfo, dsCreInfo);
            DataManagement.CreateOrUpdateInput dsCreateOrUpdateInput = dsCreInfo.getDatasetCreateOrUpdateInput();
            if (ds != null)
            {
                dsCreateOrUpdateInput.boReference = ds;
                dsCreInfo.dsInfo.createNewVersion = true;
                // Schedule removal of master file for createNewVersion
                if (elem.isMaster())
                {
                    DatasetRemoveNamedRefInfo drmi = getOrCreateDatasetRemoveNamedRefInfo(ds);
                    ImanFile[] imf = SOADatasetHelper.getImanFiles(ds, SOADatasetHelper.getNamedRef(elem));
                    drmi.getOrCreateNamedRefInfo(imf, SOADatasetHelper.getNamedRef(elem));
                }
            }
            else
            {
                String name = SOADatasetHelper.getName(elem);

                setPDMInfoPropertyForCreateOrUpdatePartsInput(dsCreateOrUpdateInput, ds, elem, new SOAAttributeName("Dataset.object_name"), SOADatasetHelper.truncateName(name));
            }
            

            // Over write dataset description
            setPDMInfoPropertyForCreateOrUpdatePartsInput(dsCreateOrUpdateInput, ds, elem, new SOAAttributeName("dataset_desc"), SOADatasetHelper.getDescription(elem));
            
            dsCreateOrUpdateInput.boName = SOADatasetHelper.getDatasetTypeString(elem);
            dsCreInfo.dsInfo.itemRevRelationName = ATTACHMENT_RELATION;
            dsCreInfo.elem = elem;

            // Only master elements carry their file in the parts call, and CAD type sldtbx
            // (compared ignoring case) carries none.
            if(elem.isMaster() && 
            	!elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
            {
            	dsCreInfo.addFile(SOADatasetHelper.getNamedRef(elem), new File(fileName));
            }
            ServiceManager sm = ServiceManagerHolder.get();
            SOAMetadataMediator mm = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);
            // The metadata mediator may add to both the part input and the dataset input.
            // Attribute mapping then runs only when attribute sync is on and the operation is a
            // check-in.
            mm.prepareMetaDataInfo(elem, itemCreInfo.partInfo, dsCreInfo.dsInfo);
            boolean tcAttrSync = ServiceManagerHolder.get().getConfig().isTCAttrubuteSyncEnabled();
            boolean processAttrs = false ;
            
            if(tcAttrSync)
            {
                processAttrs = ServiceManagerHolder.get().getOperationType().isCheckIn();
            }            
            
            if(processAttrs)
            {
                addMappingAttributes(elem, itemCreInfo, dsCreInfo);
            }
        }
        else
        {
            // Existing unreserved dataset: it is updated without a new version. For master
            // elements only, the old master named reference is removed and the new file is queued
            // for a write ticket.
            DatasetCreateInfo dsCreInfo = new DatasetCreateInfo();
            itemCreInfo.dsCreateInfos.put(dsCreInfo, dsCreInfo);
            DataManagement.CreateOrUpdateInput dsCreateOrUpdateInput = dsCreInfo.getDatasetCreateOrUpdateInput();
            dsCreateOrUpdateInput.boReference = ds;
            dsCreInfo.dsInfo.createNewVersion = false;
            dsCreInfo.elem = elem;
            dsCreInfo.dsInfo.itemRevRelationName = ATTACHMENT_RELATION;
            dsCreateOrUpdateInput.boName = SOADatasetHelper.getDatasetTypeString(elem);
            // Schedule replacement of the master file
            if (elem.isMaster())
            {
                DatasetRemoveNamedRefInfo drmi = getOrCreateDatasetRemoveNamedRefInfo(ds);
                ImanFile[] imf = SOADatasetHelper.getImanFiles(ds, SOADatasetHelper.getNamedRef(elem));
                drmi.getOrCreateNamedRefInfo(imf, SOADatasetHelper.getNamedRef(elem));
                addWriteTicketInfo(ds, SOADatasetHelper.getNamedRef(elem), new File(fileName), _writeTicketsInput );
            }
        }
    
    }

    /**
     * Set property value on the create or update input. The dataset name is
     * always set. Other properties are set only for check-in elements, when
     * the value differs from the existing one and the save action filter
     * accepts the property.
     * 
     * @param input - CreateOrUpdatePartsPref input
     * @param mo - ModelObject to modify property
     * @param elem - Operation element
     * @param propName - property name to be set.
     * @param newValue - new value of property
     * @throws CADPDMException
     */
    private void setPDMInfoPropertyForCreateOrUpdatePartsInput(DataManagement.CreateOrUpdateInput input, ModelObject mo, OperationElement elem, SOAAttributeName propName, String newValue) throws CADPDMException
    {
        // Decides whether newValue goes into stringProps. The dataset name is always written. For
        // a CheckInElement, the value is compared with the current property of mo; for example, an
        // item whose item_name already reads "Bracket" skips a new value "Bracket". Other element
        // types set nothing.
        SOAAttributeName datasetNameProp = new SOAAttributeName("Dataset.object_name");
        //Always set the property value for datasetname. 
        if (datasetNameProp.equals(propName))
        {
            LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Setting Dataset Name with value " + newValue);
            input.stringProps.put(propName.getPropertyName(), newValue);
        }
        else if (elem instanceof CheckInElement)
        {
			String origValue = "";
			// The filter is looked up from the element's save-as action state.
			SOASaveActionFilterCondition f = (SOASaveActionFilterCondition) SOAServiceManagerHolder.get().getSOASaveActionFilterManager().getFilter(((CheckInElement) elem).getSaveAsInfo().getActionState());
			try
			{
				if (mo != null)
				{
					Property pdmProp = SOAModelManagerHelper.reflectGetProperty(mo, propName.getPropertyName());
					origValue = pdmProp != null ? pdmProp.getStringValue() : "";
				}
			}
			catch (NotLoadedException e)
			{
				LogHolder.log(Log.ERROR, e);
			}
			// Because && binds tighter than ||, the value is skipped when an existing object
			// already has the same value, or whenever the filter rejects the property, even for a
			// new object.
			if (mo != null && origValue.equals(newValue) || !f.evaluate(elem, propName))
			{
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Skipped setting of value for " + mo + " property: " + propName);
			}
            else
            {
                LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Setting the " + mo + " property: " + propName + " with value " + newValue);
                input.stringProps.put(propName.getPropertyName(), newValue);
            }
        }
        else
        {
            LogHolder.log(Log.HIGH_LEVEL_DEBUG, "The property is not Dataset.object_name and OperationElement is not a CheckInElement so skipping the setting of property "+propName+" for model "+elem);
        }
    }

    /**
     * Save a dataset, making it from auxiliary file information.
     * 
     * @param f
     *            Auxiliary file information.
     * @throws CADPDMException
     */
    private void addCreateInfo(AuxFile f) throws CADPDMException
    {
        // Builds the upload of one aux file. Missing files and files without a named reference are
        // skipped. With an existing dataset, any file already under that named reference is
        // scheduled for removal and the new one goes by write ticket. Otherwise a new dataset of
        // the aux file's type is added to the model's part input.
        OperationElement elem = f.getOperationElement();

        // Skip auxiliary files that no longer exist.
        if (!f.exists())
        {
            LogHolder.debug("Auxiliary file ", f, " for ", elem, " no longer exists; skipping it");
            return;
        }

        String nr = ((IManAuxFileInfo) f.getAuxFileInfo()).getNamedRef();
        if (ObjectUtil.isEmpty(nr))
        {
            LogHolder.log(Log.WARNING, "Auxiliary file ", f, " for ", elem, " has no named reference; skipping it");
            return;
        }

        ServiceManager sm = ServiceManagerHolder.get();
        TypeMap tm = sm.getTypeMap();

        IManAuxFileInfo auxInfo = (IManAuxFileInfo) f.getAuxFileInfo();
        String dsType = auxInfo.getDatasetType();

        Dataset ds = SOADatasetHelper.getExistingDataset(f);
        
        // Process supporting attachments for DirectModel differently
        if(dsType != null && dsType.equalsIgnoreCase("DirectModel"))
        {
	        OperationCollection c = elem.getOperationCollection();
	    
	        // Multi-representation DirectModel case. The base name is the file name up to its
	        // first dot. Example: for file bracket_rep2.jt under item name bracket, the names
	        // differ, so the file goes to a separate JT dataset; equal names skip this path.
	        if(sm.getCADOperationHandler().isMultiRepModel(c, elem) && f.getName().indexOf(".") != -1)
	        {	
	        	String baseName = f.getName().substring(0, f.getName().indexOf("."));
	        	String itemName = SOAItemHelper.getName(elem);
	        	
	        	if(!itemName.equalsIgnoreCase(baseName))
	        	{
		        	Dataset[] modelDS = new Dataset[1];
		        	modelDS[0] = SOADatasetHelper.getExistingDataset(elem);
		        	
					String[] dsName = new String[1];
					dsName[0] = baseName;
					
					String[] dsTypes = new String[1];
					dsTypes[0] = dsType;
					
					File[] files = new File[1];
		        	files[0] = f.getFile();
		        	
		        	// Get attached JT dataset
		        	Dataset attachedJT = null;
			    	if(modelDS[0] != null)
		        	{
			    		// An existing JT dataset related to the model dataset by IMAN_reference is
			    		// reused, and the file goes to it by write ticket. Otherwise a JT dataset
			    		// is created and uploaded at once, and the method returns.
			    		ModelObject[] renders = SOARelationCache.getRelated(modelDS[0], "IMAN_reference");
			    		if(renders.length > 0)
			    		{
			    			attachedJT = (Dataset)renders[0];
			    			Dataset[] jtArr = new Dataset[1]; 
			    			jtArr[0] = attachedJT;
			    			SOADatasetHelper.loadZeroVersionDatasets(jtArr);
			    		}	
		        	}
			    	
			    	// Don't create it again if JT already exist.
			    	if(attachedJT == null)

			    	{
			    		createOverridingAbsOccDatasets(modelDS, dsName, dsTypes, files);
			    		_datasets.add(modelDS[0]);
			    		return;
			    	}
			    	else
			    	{
			    		ds = attachedJT;
			    	}
	        	}
	        }
        }
		// Check if the dataset already has that particular named reference
        // and store the file(s) contained in the named reference.
		if(ds != null) {
			String existingNr = SOADatasetHelper.getFileName(ds, auxInfo.getNamedRef());
			// If there is a named reference then remove it.
			if(existingNr != null) {
				DatasetRemoveNamedRefInfo drmi = getOrCreateDatasetRemoveNamedRefInfo(ds);
				ImanFile[] imf = SOADatasetHelper.getImanFiles(ds, auxInfo.getNamedRef());
				drmi.getOrCreateNamedRefInfo(imf, auxInfo.getNamedRef());
			}
	        addWriteTicketInfo(ds, nr, f.getFile(), _writeTicketsInput);
		}else
		// Dataset does not exist
        {
                // A new dataset cannot take the model's own dataset type, or no type at all.
                if (ObjectUtil.isEmpty(dsType) || dsType.equals(SOADatasetHelper.getDatasetTypeString(elem)))
                {
                    throw new PDMException("Cannot create dataset for " + elem + " unless checking in model");
                }

                ItemCreateInfo itemCreInfo = getOrAddItemCreateInfo(elem);
                DatasetCreateInfo dsCreInfo = null;

                    String name = SOADatasetHelper.getName(elem);
                    // The DatasetId key makes all aux files of one type under the same model name
                    // go into one dataset input, each file added with its own named reference.
                    DatasetId dsId = new DatasetId(name, dsType);
                    dsCreInfo = (DatasetCreateInfo) itemCreInfo.dsCreateInfos.get(dsId);
                    if (dsCreInfo == null)
                    {
                        dsCreInfo = new DatasetCreateInfo();
                        itemCreInfo.dsCreateInfos.put(dsId, dsCreInfo);
                        DataManagement.CreateOrUpdateInput dsCreateOrUpdateIn = dsCreInfo.getDatasetCreateOrUpdateInput();
                        setPDMInfoPropertyForCreateOrUpdatePartsInput(dsCreateOrUpdateIn, ds, elem, new SOAAttributeName("Dataset.object_name"), SOADatasetHelper.truncateName(name));
                        
                        setPDMInfoPropertyForCreateOrUpdatePartsInput(dsCreateOrUpdateIn, ds, elem, new SOAAttributeName("dataset_desc"), SOADatasetHelper.getDescription(elem));
                        dsCreateOrUpdateIn.boName = dsType;
                        dsCreInfo.dsInfo.itemRevRelationName = auxInfo.getRelationType();
                        
                        TypeFactory tf = TypeFactory.getFactory();
                        PDMType type = tf.getPDMType(dsCreateOrUpdateIn.boName);
                        // Dataset types without a CAD type are created as a new version.
                        if(!tm.hasCADType(type)) {                        	
                        	// Dataset types that map to no CAD type are created with
                        	// createNewVersion set.
                        	dsCreInfo.dsInfo.createNewVersion = true;
                        }
                    }

                dsCreInfo.addFile(nr, f.getFile());
            }
    }

    private ItemCreateInfo getOrAddItemCreateInfo(OperationElement elem) throws CADPDMException
    {
        // Returns the shared part input for the element's item key, creating the item and revision
        // inputs on first use. The element is added to a set on every call, so repeated calls for
        // one element are harmless.
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
        ItemCreateInfo info = (ItemCreateInfo) _createInfosByItem.get(mfkID);
        if (info == null)
        {
            info = new ItemCreateInfo();
            addItemCreateOrUpdateInput(elem, info);
            addItemRevCreateOrUpdateInput(elem, info);
            _createInfosByItem.put(mfkID, info);
        }
        info.elems.add(elem);
        return info;
    }

    private void addItemCreateOrUpdateInput(OperationElement elem, ItemCreateInfo itemCreateInfo) throws CADPDMException
    {
        // Fills the item input. An existing item is referenced and queued for the folder, unless
        // only new items go there. A new item gets its id, the folder (unless getAddNewToNewStuff
        // is set), the unit of measure and its other key fields. An unknown unit of measure throws
        // here.
        String itemId = SOAItemHelper.getExistingItemID(elem);
        String itemType = SOAItemHelper.getItemTypeString(elem);
        Item item = SOAItemHelper.getExistingItem(elem);
        Folder folder = null;
        boolean addOnlyNewToFolder = false;
        boolean addToNewStuff = false;
        if (_c != null && _c instanceof SOACheckInCollection)
        {
            SOACheckInCollection soaci = (SOACheckInCollection) _c;
            folder = soaci.getSelectedFolder();
            addOnlyNewToFolder = soaci.getAddOnlyNewToSelected();
            addToNewStuff = soaci.getAddNewToNewStuff();
        }

        itemCreateInfo.partInfo.itemInput = new DataManagement.ItemInfo();
        DataManagement.CreateOrUpdateInput itemCreateOrUpdateInput = itemCreateInfo.getItemCreateOrUpdateInput();

        itemCreateOrUpdateInput.boName = itemType;

        // Set item description and name
        setPDMInfoPropertyForCreateOrUpdatePartsInput(itemCreateOrUpdateInput, item, elem, new SOAAttributeName("item_desc"), SOAItemHelper.getItemDescription(elem));
        setPDMInfoPropertyForCreateOrUpdatePartsInput(itemCreateOrUpdateInput, item, elem, new SOAAttributeName("item_name"), SOAItemHelper.getName(elem));

        if (item != null)
        {
            itemCreateOrUpdateInput.boReference = item;
            if (!addOnlyNewToFolder)
            {
                _addToFolder.add(item);
            }
        }
        else
        {
            itemCreateOrUpdateInput.stringProps.put("item_id", itemId);

            if (!addToNewStuff)
            {
                itemCreateInfo.partInfo.itemInput.folder = folder;
            }
            //Update multiFieldKeyValues and UOM value while creating a new item
            updateUomValueOrAlertForInvalidUom(elem, itemCreateOrUpdateInput);
            updateMultiFieldKeyValues (elem, itemCreateInfo.partInfo.itemInput);
        }
        
    }
    
    private void addItemRevCreateOrUpdateInput(OperationElement elem, ItemCreateInfo info) throws CADPDMException
    {
        // Fills the revision input and stores it as a one-element array under the revision
        // relation name in the item's compound map, where the other methods look for it. An
        // existing revision is referenced. A new one gets an item reference if the item exists,
        // and a revision id, "" when none is known. proe_type is added in either IPro
        // compatibility mode.
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
        DataManagement.CreateOrUpdateInput itemCreateOrUpdateInput = info.getItemCreateOrUpdateInput();
        
        String itemType = SOAItemHelper.getItemTypeString(elem);
        DataManagement.CreateOrUpdateInput itemRevCreateOrUpdateInput = new DataManagement.CreateOrUpdateInput();
        String businessObjName = pdh.getBusinessObjName(itemType, _itemRevCreateObj);
        itemRevCreateOrUpdateInput.boName = businessObjName;
        
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        if (rev != null)
        {
            itemRevCreateOrUpdateInput.boReference = rev;
            Config cfg = ServiceManagerHolder.get().getConfig();
            boolean isIProMode = false;
            boolean   isIProModeLimited  = false;
            if (cfg instanceof IProConfig)
            {
                isIProModeLimited =((IProConfig) cfg).getIProCompatibilityLimited();
                isIProMode = ((IProConfig) cfg).getIProCompatibility();
            }
            if (isIProMode || isIProModeLimited)
            {
                String proeTypeName = IProHelper.getSubType(elem);
                LogHolder.debug("ProeType = ", proeTypeName);
                itemRevCreateOrUpdateInput.stringProps.put("proe_type", proeTypeName);
            }
        }
        else
        {
            // items_tag links a new revision to an existing item, so the server adds a revision
            // rather than a new item.
            if (itemCreateOrUpdateInput.boReference != null)
            {
                LogHolder.debug("SOACheckInHelper:getOrAddItemCreateInfo()checkin to new revision of existing item");
                Item item = (Item) itemCreateOrUpdateInput.boReference;
                itemRevCreateOrUpdateInput.tagProps.put("items_tag", item);
            }
            itemRevCreateOrUpdateInput.stringProps.put("item_revision_id", SOAItemHelper.getExistingRevID(elem));
            if (itemRevCreateOrUpdateInput.stringProps.get("item_revision_id") == null)
                itemRevCreateOrUpdateInput.stringProps.put("item_revision_id", "");

            Config cfg = ServiceManagerHolder.get().getConfig();
            boolean isIProMode = false;
            boolean   isIProModeLimited  = false;
            if (cfg instanceof IProConfig)
            {
                isIProMode = ((IProConfig) cfg).getIProCompatibility();
                isIProModeLimited =((IProConfig) cfg).getIProCompatibilityLimited();
            }
            if (isIProMode || isIProModeLimited)
            {
                String proeTypeName = IProHelper.getSubType(elem);
                LogHolder.debug("Getting proe_type data");
                if (proeTypeName != null || !ObjectUtil.isEmpty(proeTypeName))
                {
                    LogHolder.debug("proe_type value: ", proeTypeName);
                    itemRevCreateOrUpdateInput.stringProps.put("proe_type", proeTypeName);
                }
            }
            setPDMInfoPropertyForCreateOrUpdatePartsInput(itemRevCreateOrUpdateInput, rev, elem, new SOAAttributeName("ItemRevision.object_name"), SOAItemHelper.getName(elem));
        }
        
        setPDMInfoPropertyForCreateOrUpdatePartsInput(itemRevCreateOrUpdateInput, rev, elem, new SOAAttributeName("item_revision_desc"), SOAItemHelper.getItemDescriptionCopied(elem));
        
        DataManagement.CreateOrUpdateInput[] itemRevCrOrUpIns = { itemRevCreateOrUpdateInput };
        String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
        itemCreateOrUpdateInput.compoundCreateOrUpdateInput.put(itemRevRelName, itemRevCrOrUpIns);
    }
    
    /**
     * Check if UOM value is valid or not. If invalid an exception will be thrown, the value will not be set to the PDM Value.
     * This method assumes that the UOM CAD to PDM Mapping will always contain .uom_tag as the database property. 
     * 
     * @param elem
     * @param createOrUpdateInput
     * 
     * @throws CADPDMException
     */
    private void updateUomValueOrAlertForInvalidUom(OperationElement elem, DataManagement.CreateOrUpdateInput createOrUpdateInput) throws CADPDMException
    {

        // Only called for new items. A known unit of measure is sent as a UnitOfMeasure object
        // built from its UID. An unknown one throws the UOM alert exception, so nothing is sent. A
        // null unit of measure leaves the property unset.
        String uom = ((SOAInfo) elem.getPDMInfo()).getIMANComponentUnitOfMeasure();
        if (uom != null)
        {
            String uomuid = SOAServiceManagerHolder.get().getSOATypeManager().getUOMTypeUID(uom);
            if (!ObjectUtil.isEmpty(uomuid))
            {
                // setting the uom_tag from the user value
                ModelObject uomMdlObj = SOAModelManagerHelper.getOrConstructObject("UnitOfMeasure", uomuid);
                createOrUpdateInput.tagProps.put("uom_tag", uomMdlObj);                
            }
            else
            {
                alertInvalidUOMValues(elem, uom);
            }
        }
        
    }
	
    
    private boolean useUomUid()
    {
        boolean result = true;
        SOAVersionInfo vinfo = (SOAVersionInfo)ServiceManagerHolder.get().getPDMOperationHandler().getVersionInfo();
        
        String major = vinfo.getMajorVersion();
        String minor = vinfo.getMinorVersion();
        String qrm = vinfo.getQRMnumber();
        
        if (ObjectUtil.isEmpty(major) || ObjectUtil.isEmpty(minor) || ObjectUtil.isEmpty(qrm))
            return result;
        try
        {
            int majorInt = Integer.parseInt(major);
            int minorInt = Integer.parseInt(minor);
            int qrmNumberInt = Integer.parseInt(qrm);
        
          
            if (majorInt < 2007)
            {
                if (minorInt == 0 && qrmNumberInt < 3)
                {
                    result = false;
                }
                else
                    result = true;
            }
            else if (majorInt < 8000)
            {
                if (minorInt == 0)
                {
                    result = false;
                }
                else if (minorInt == 1 && qrmNumberInt < 3)
                {
                    result = false;
                }
                else
                    result = true;
            }
            
            return  result;
        }
        catch(Exception e)
        {
            return result;
        }
    }


    /**
     * Collect the write ticket input needed to upload a file to a named
     * reference of a dataset.
     * 
     * @param ds
     * @param nr
     * @param f
     * @param writeTicketsInput
     * @throws CADPDMException
     */
    private void addWriteTicketInfo(Dataset ds, String nr, File f, Map writeTicketsInput ) throws CADPDMException
    {
        // Queues one file under named reference nr for a write ticket on dataset ds, in the given
        // map. Files for the same dataset share one list, so one ticket request per dataset
        // carries all its files. The path is kept under a new file client id for the uploader.
        SOADatasetTypeManager dtm = SOAServiceManagerHolder.get().getSOADatasetTypeManager();

        FileManagement.DatasetFileInfo fileInfo = new FileManagement.DatasetFileInfo();
        fileInfo.namedReferencedName = nr;
        fileInfo.fileName = f.getName();
        fileInfo.isText = dtm.isTextNamedRef(SOADatasetHelper.getDatasetTypeString(ds), nr);
        fileInfo.allowReplace = true;
        fileInfo.clientId = generateFileInfoClientId(f.getPath());

        List fileInfoList = (List) writeTicketsInput.get(ds);
        if (fileInfoList == null)
        {
            fileInfoList = new ArrayList();
            writeTicketsInput.put(ds, fileInfoList);
        }

        fileInfoList.add(fileInfo);
    }

    private String generateFileInfoClientId(String fileSpec)
    {
        // Example: after two files have been queued, the next call returns "3" and maps "3" to
        // fileSpec.
        String id = Integer.toString(++_fileClientId);
        _fileSpecMap.put(id, fileSpec);
        return id;
    }

    /**
     * Collect the part infos needed to create or update items, revisions
     * and datasets.
     * 
     * @return
     */
    private DataManagement.PartInfo[] preparePartInfos() throws CADPDMException
    {
        // Turns every registered ItemCreateInfo into the PartInfo array and fills each dataset
        // input's file array from its queued files. Preview files are added here, just before
        // sending, for non-save-as elements with an existing preview. Array order follows HashMap
        // iteration, not insertion. The PartInfo objects are the live ones, so the changes made
        // here stay on them.
        int nItemInfos = _createInfosByClientId.size();
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        DataManagement.PartInfo[] result = new DataManagement.PartInfo[nItemInfos];
        Iterator iter = _createInfosByClientId.values().iterator();
        for (int i = 0; i < nItemInfos; i++)
        {
            ItemCreateInfo info = (ItemCreateInfo) iter.next();
            result[i] = info.partInfo;
            int nDsInfos = info.dsCreateInfos.size();
            if (nDsInfos > 0)
            {
                result[i].datasetInput = new DataManagement.DatasetInfo[nDsInfos];
                Iterator jter = info.dsCreateInfos.values().iterator();
                for (int j = 0; j < nDsInfos; j++)
                {
                    DatasetCreateInfo dsCreInfo = (DatasetCreateInfo) jter.next();
                    result[i].datasetInput[j] = dsCreInfo.dsInfo;
                    OperationElement elem = dsCreInfo.elem;
                    // The cast means that in a save operation every dataset input that has an
                    // element must belong to a CheckInElement.
                    boolean isSaveAs = sm.getOperationType().isSave() && elem != null && ((CheckInElement) elem).getSaveAsInfo().getActionState().isSaveAsState();
                    String namedRefType = "";
                    if ( _previewFileMap.containsKey(elem) && !isSaveAs)
                    {
                        File previewFile = (File) _previewFileMap.get(elem);
                        if (previewFile != null && previewFile.exists())
                        {
                            namedRefType = pdmOH.getNamedRefTypeForPreviewFiles(elem);
                            dsCreInfo.addFile(namedRefType, previewFile);
                        }
                        
                    }

                    // A dataset with no queued files keeps whatever datasetFileInfos it already
                    // had.
                    int nDsFiles = dsCreInfo.fileInfos.size();
                    if (nDsFiles > 0)
                    {
                        result[i].datasetInput[j].datasetFileInfos = new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetFileInfo[nDsFiles];
                        dsCreInfo.fileInfos.toArray(result[i].datasetInput[j].datasetFileInfos);
                    }
                }
            }
        }

        return result;
    }

    private FileManagement.GetDatasetWriteTicketsInputData[] prepareWriteTicketInput(Map writeTicketsInput)
    {
        // Builds one ticket request per dataset in the map, always asking for a new version, with
        // that dataset's files in queue order. Example: two datasets with one and two files give
        // two requests, of sizes one and two. An empty map gives an empty array, which the callers
        // test before calling the service.
        int n = writeTicketsInput.size();
        FileManagement.GetDatasetWriteTicketsInputData[] result = new FileManagement.GetDatasetWriteTicketsInputData[n];
        Iterator iter = writeTicketsInput.entrySet().iterator();
        for (int i = 0; i < n; i++)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            result[i] = new FileManagement.GetDatasetWriteTicketsInputData();
            result[i].dataset = (Dataset) entry.getKey();
            result[i].createNewVersion = true;

            List fileInfoList = (List) entry.getValue();

            result[i].datasetFileInfos = new FileManagement.DatasetFileInfo[fileInfoList.size()];
            fileInfoList.toArray(result[i].datasetFileInfos);
        }
        return result;
    }

    private void processOutput(com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsOutput[] output) throws CADPDMException
    {
        // Writes the parts output back. Item and revision go onto each element's SOAInfo when not
        // already in the PDM; dataset elements get the dataset and a cleared reservation flag and
        // are then registered. Every dataset's commit info is queued for upload. Each output
        // client id must match a registered part input. New items created without a folder are
        // queued for the selected folder, which is updated at the end.
        if (_uploader == null)
        {
            _uploader = new SOAFileUploader();
        }

        ServiceManager sm = ServiceManagerHolder.get();

        int n = output.length;
        for (int i = 0; i < n; i++)
        {
            ItemCreateInfo itemCreInfo = (ItemCreateInfo) _createInfosByClientId.get(output[i].clientId);

            Iterator iter = itemCreInfo.elems.iterator();
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();

                // Save-as elements are not put into _created here; save-as results come from the
                // wrapper's list in processSaveAsObjResp.
                boolean isSaveAs = sm.getOperationType().isSave() && ((CheckInElement) elem).getSaveAsInfo().getActionState().isSaveAsState();

                SOAInfo soaInf = (SOAInfo) elem.getPDMInfo();
                if (soaInf.isItemInPDM().isFalseOrUnknown())
                {
                    soaInf.setIMANComponentItem(output[i].item);

                    if (itemCreInfo.partInfo.itemInput.folder == null)
                    {
                        _addToFolder.add(output[i].item);
                    }
                }

                if (soaInf.isItemRevisionInPDM().isFalseOrUnknown())
                {
                    soaInf.setIMANComponentItemRevision(output[i].itemRev);
                }

                if (output[i].datasetOutput.length > 0 && !isSaveAs)
                {
                    _created.add(elem);
                }
            }

            for (int j = 0; j < output[i].datasetOutput.length; j++)
            {
                com.teamcenter.services.strong.cad._2008_06.DataManagement.DatasetOutput dsOutput = output[i].datasetOutput[j];
                DatasetCreateInfo dsCreateInfo = (DatasetCreateInfo) _dsCreateInfosByClientId.get(dsOutput.clientId);

                // Datasets created for aux files have no element
                if (dsCreateInfo.elem != null)
                {
                    SOAInfo soaInf = (SOAInfo) dsCreateInfo.elem.getPDMInfo();

                    if (soaInf.isDatasetInPDM().isFalseOrUnknown())
                    {
                        soaInf.setIMANComponentDataset(dsOutput.dataset);
                        soaInf.setReserved(ThreeState.FALSE);
                    }

                    // A known dataset version is replaced with the latest one after the call.
                    if (soaInf.getIMANComponentDatasetVersion() != null)
                    {
                        Dataset dataset = SOADatasetHelper.getLatest(dsCreateInfo.elem);
                        soaInf.setIMANComponentDatasetVersion(dataset);
                    }
                    LogHolder.log(Log.DEBUG, "Update permanent identifier and register ", dsCreateInfo.elem);
                    // The identifier is updated before registration, so the registry sees the new
                    // dataset.
                    SOADatasetHelper.updatePermanentIdentifier(dsCreateInfo.elem);
                    ServiceManagerHolder.get().getRegistry().register(dsCreateInfo.elem);
                }

                _uploader.addInfo(dsOutput.commitInfo);
            }
        }

        // Add any of the unlocked items to the folder
        addItemToSelectedFolder();
    }

    // This overloaded method for supporting aux dataset files
    private void processOutput(FileManagement.CommitDatasetFileInfo[] infos) throws CADPDMException
    {
        if (_uploader == null)
        { // For first time only, instantiate
            // file uploader
            _uploader = new SOAFileUploader();
        }

        // Queues the write-ticket commit info on the same uploader that holds the parts output.
        _uploader.addInfo(infos);
    }

    private com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[] prepareDatasetRemoveNamedRefInfos()
    {
        // Builds the removal requests, dropping named references no longer attached to their
        // dataset by checking each target against the dataset's current ref list. If that list
        // cannot be loaded, it is treated as empty, so every entry of that dataset is dropped.
        int nDsRmNrInfos = _dsRmNrInfosByClientId.size();
        com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[] result = new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[nDsRmNrInfos];
        Iterator iter = _dsRmNrInfosByClientId.values().iterator();
        for (int i = 0; i < nDsRmNrInfos; i++)
        {
            DatasetRemoveNamedRefInfo info = (DatasetRemoveNamedRefInfo) iter.next();
            result[i] = info.dsRmNrInfo;

            // Remove namedReference to dataset only if the target is attached
            // to the dataset
            Dataset ds = info.dsRmNrInfo.dataset;
            ModelObject[] refObjs = null;
            try
            {
                // Load the ref list from TC
                refObjs = SOADatasetHelper.getRefList( ds );
            }
            catch(CADPDMException e)
            {
                LogHolder.debug(e.getLocalizedMessage());
            }
            ArrayList refObjsList = new ArrayList();
            // Create a local list of referenced objects
            for( int inx=0; refObjs != null && inx < refObjs.length; inx++ )
            {
                refObjsList.add(refObjs[inx]);
            }   
            int nDsRmInfos = info.dsNrInfos.size();
            List namedRefInfo = info.dsNrInfos;
            // The index only advances when nothing was removed, because remove shifts the later
            // entries down one place.
            for ( int iny =0; iny < namedRefInfo.size();  )
            {
                com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo nrInfo = (com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo) namedRefInfo.get(iny);
                // If the ref object is no longer attached to the dataset
                // remove it from the list of objects to be deleted
                if(!refObjsList.contains(nrInfo.targetObject))
                {
                    info.dsNrInfos.remove(iny);
                }
                else
                {
                    iny++;
                }
            }   
            nDsRmInfos = info.dsNrInfos.size();
            if (nDsRmInfos > 0)
            {
                result[i].nrInfo = new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[nDsRmInfos];
                result[i].nrInfo = (com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[]) info.dsNrInfos.toArray(result[i].nrInfo);
            }
        }
        return result;
    }

    private String generateNamedRefClientId(ModelObject nr)
    {
        String id = Integer.toString(++_nrClientId);
        _nrMap.put(id, nr);
        return id;
    }

    private DatasetRemoveNamedRefInfo getOrCreateDatasetRemoveNamedRefInfo(Dataset ds)
    {
        // One removal request per dataset, so the master and preview removals for a dataset go
        // into one request.
        DatasetRemoveNamedRefInfo info = (DatasetRemoveNamedRefInfo) _dsRmNrInfosByDataset.get(ds);
        if (info == null)
        {
            info = new DatasetRemoveNamedRefInfo();
            info.dsRmNrInfo.dataset = ds;
            _dsRmNrInfosByDataset.put(ds, info);
        }

        return info;
    }

    public void removeNamedReferences() throws CADPDMException
    {
        // Sends all queued removals in one call, and the helper throws on any service error. Does
        // nothing when none are queued.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[] nrTobeRemoved = prepareDatasetRemoveNamedRefInfos();

        if (!ObjectUtil.isEmpty(nrTobeRemoved))
        {
            com.teamcenter.services.strong.core._2007_09.DataManagement dm = ssm.getDataManagementService();
            ServiceData sd = dm.removeNamedReferenceFromDataset(nrTobeRemoved);

            SOAExceptionHelper.handleServiceError(sd);
        }
    }

    // Datasets, Named Reference, File System Paths
    public Dataset[] createOverridingAbsOccDatasets(Dataset[] modelDS, String[] dsName, String[] dsType, File[] f) throws CADPDMException
    {
        // Creates JT datasets for the given model datasets through SOADatasetHelper, then requests
        // write tickets that put each file under the JTPART named reference of the dataset at the
        // same index. dsName, dsType and f must be parallel to the returned datasets. The commit
        // info goes to the shared uploader, so startFileUpload uploads these files with the rest.
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - CheckInHelper createOverridingAbsOccDatasets");
        Dataset[] jtDatasets = SOADatasetHelper.createOverridingAbsOccDatasets(modelDS, dsName, dsType);

        CADPDMException pendingException = null;
        Map jtWriteTicketsInput = new HashMap();
        for (int inx = 0; inx < dsName.length; inx++)
        {
            addWriteTicketInfo(jtDatasets[inx], "JTPART", f[inx], jtWriteTicketsInput);
        }
        
        // Upload JT dataset file
        FileManagement.GetDatasetWriteTicketsInputData[] data = prepareWriteTicketInput(jtWriteTicketsInput);
        if (!ObjectUtil.isEmpty(data))
        {
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            FileManagementService fmService = ssm.getFileManagementService();
            FileManagement.GetDatasetWriteTicketsResponse resp = fmService.getDatasetWriteTickets(data);

            SOARefreshManager rm = ssm.getSOARefreshManager();
            rm.setRefreshed(resp.serviceData);
            processOutput(resp.commitInfo);
            // Any service error is thrown after the commit info has been queued.
            if (SOAExceptionHelper.hasServiceError(resp.serviceData))
            {
                CADPDMException e = new SOAException(resp.serviceData);
                if(pendingException == null)
                {
                	pendingException = e;
                }
                else
                {
                	LogHolder.debug("Caught another exception: ", e);
                }
            }
        }
        
        if(pendingException != null) 
        {
        	throw pendingException;
        }
        
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - CheckInHelper createOverridingAbsOccDatasets");
        return jtDatasets;
    }

    /**
     * Adds the database mapped attribute values of the element to the
     * dataset info.
     * 
     * @param elem
     * @param info
     * @param dsInfo
     * @throws CADPDMException
     */
    private void addDatabaseMappingAttributes(OperationElement elem, ItemCreateInfo info, DatasetCreateInfo dsInfo) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        // Copies the validated values from _dbMappingMap into the dataset input's
        // mappingAttributes, one entry per value with its PDM property name and all its values.
        // With no validated values, the dataset input is left untouched.
        ArrayList values = (ArrayList)_dbMappingMap.get(elem.getCADIdentifier());
        
        // if Database Attribute Map is empty, simple return with out modifying the values.
        if(ObjectUtil.isEmpty(values))
        {
            return;
        }
        
        dsInfo.dsInfo.mappingAttributes = new com.teamcenter.services.strong.cad._2008_06.DataManagement.AttributeInfo[values.size()];
        int count = 0;
        Iterator iter = values.iterator();  
        while (iter.hasNext())
        {
            AttributeValue attrValue = (AttributeValue)iter.next();
            String prop = pdm.getPDMPropertyName(elem, attrValue.getAttributeInfo());
            
            dsInfo.dsInfo.mappingAttributes[count] = new com.teamcenter.services.strong.cad._2008_06.DataManagement.AttributeInfo();
            dsInfo.dsInfo.mappingAttributes[count].name = prop;
            dsInfo.dsInfo.mappingAttributes[count].values = attrValue.getValues();
            LogHolder.debug("Property Name : Property Type="+prop+ ":"+ attrValue.getAttributeInfo().getPropType());
            String propValue = attrValue.getValue() != null ? attrValue.getValue().toString() : null;
            LogHolder.debug("Setting CADNAME:VALUE"+ prop + ":" + propValue + " for " + elem);
            count++;
        }

        
    }
    
	private String[] getValidUOMValues()
	{
	    // Falls back to a one-entry placeholder when the server reports no units of measure, so
	    // the alert table is never empty.
	    SOAServiceManager ssm = SOAServiceManagerHolder.get();
		String[] validUOMs = ssm.getSOATypeManager().getAllowedUOMTypes();
		if(validUOMs.length == 0)
		{
			validUOMs = new String[] {"<no UOM available in Teamcenter>"};
		}
		
		return validUOMs;
	}
	
	private void alertLongAttributeValues() throws CADPDMException
	{
	    // Lists each too-long value as a row of CAD identifier, CAD parameter and comma-joined
	    // values. The info alert is raised only when there is at least one row, and it does not
	    // stop the check-in.
	    ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		
		Iterator alliter = (_longAttributeValues.keySet()).iterator();
		String[] columnHeadersName = new String[] {LBL_COLUMN_LONG_ATTR_MODEL,LBL_COLUMN_LONG_ATTR_PARAM,LBL_COLUMN_LONG_ATTR_VALUE};
		DetailMessageData detailMessageData = new DetailMessageData(MSG_LONG_ATTRIBUTE_VALUES_DETAIL, columnHeadersName);
		while(alliter.hasNext())
		{
			OperationElement elem = (OperationElement)alliter.next();
			
			ArrayList attrValueList = (ArrayList)_longAttributeValues.get(elem);
			
			if(!ObjectUtil.isEmpty(attrValueList))
			{
				Iterator valueIterator = attrValueList.iterator();
				while(valueIterator.hasNext())
				{
					AttributeValue attrvalue = (AttributeValue)valueIterator.next();		
					String[] values  = attrvalue.getValues();
					detailMessageData.addRowDataInDetailTable(new Object[]{elem.getCADIdentifier(),attrvalue.getCADName(),StringUtil.join(values,",") });
				}
			}
		}
		if(detailMessageData.getTableSize() > 0)
		{
			ah.alert(AlertHandler.INFO, MSG_LONG_ATTRIBUTE_VALUES, detailMessageData);
		}
		
	}

	public Map getPreviewFilesMap( )
	{
		return _previewFileMap;
	}
	
	public Set<ModelObject> getJTDatasets()
	{
		return _datasets;
	}
	
	
	private void addNewItemInfo(OperationElement elem) throws CADPDMException
	{
		// New and register-new path: builds a fresh part input per element. A plain new operation
		// throws if the item or revision already exists. Register-new references an existing item
		// and revision, but the dataset must still be new. Attributes come from the mandatory
		// value map, not from CAD.
		LogHolder.entering("SOACheckInHelper.addNewItemInfo");
		// Takes the collection from the element, so the folder options follow that element's
		// collection.
		_c = (CheckInCollection)elem.getOperationCollection();
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
		String itemId = SOAItemHelper.getExistingItemID(elem);
		String itemType = SOAItemHelper.getItemTypeString(elem);
		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
		ItemCreateInfo info = new ItemCreateInfo();
		Folder folder = null;
		boolean addOnlyNewToFolder = false;
		boolean addToNewStuff = false;
		if(_c != null && _c instanceof SOACheckInCollection)
		{
			SOACheckInCollection soaci = (SOACheckInCollection)_c;
			folder = soaci.getSelectedFolder();
			addOnlyNewToFolder = soaci.getAddOnlyNewToSelected();
			addToNewStuff = soaci.getAddNewToNewStuff();
		}
		
		DataManagement.CreateOrUpdateInput itemCreateOrUpdateInput = info.getItemCreateOrUpdateInput();			
		Item item = SOAItemHelper.getExistingItem(elem);
		itemCreateOrUpdateInput.boName = itemType;		
		
		if(item == null)
		{
			itemCreateOrUpdateInput.stringProps.put("item_id", itemId);
			setPDMInfoPropertyForCreateOrUpdatePartsInput(itemCreateOrUpdateInput, item, elem, new SOAAttributeName("item_name"), SOAItemHelper.getName(elem));
			
			if(!addToNewStuff)
			{
				info.partInfo.itemInput.folder = folder;
			}
			
			updateMultiFieldKeyValues (elem, info.partInfo.itemInput);
		}
		else if(item != null && sm.getOperationType().isRegisterNew())
		{
			// Example: under register-new with an existing item and no revision, the item is
			// referenced and a new revision input is built.
			itemCreateOrUpdateInput.boReference = item;
			setPDMInfoPropertyForCreateOrUpdatePartsInput(itemCreateOrUpdateInput, item, elem, new SOAAttributeName("item_desc"), SOAItemHelper.getItemDescription(elem));
		}
		else
		{
			throw new CADPDMException("Item already exists", itemId);
		}
		
		ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
		
		DataManagement.CreateOrUpdateInput itemRevCreateOrUpdateInput = new DataManagement.CreateOrUpdateInput();
		String itemRevBoName = pdh.getBusinessObjName(itemType, _itemRevCreateObj);
		String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
		itemRevCreateOrUpdateInput.boName = itemRevBoName;
		
		if( rev == null )
		{
			itemRevCreateOrUpdateInput.stringProps.put("item_revision_id", SOAItemHelper.getExistingRevID(elem));
			if(itemRevCreateOrUpdateInput.stringProps.get("item_revision_id")==null)
				itemRevCreateOrUpdateInput.stringProps.put("item_revision_id", "");
		
			Config cfg = ServiceManagerHolder.get().getConfig();
			boolean isIProMode = false;
			boolean   isIProModeLimited  = false;
			if (cfg instanceof IProConfig)
			{
				isIProMode = ((IProConfig) cfg).getIProCompatibility();
				isIProModeLimited =((IProConfig) cfg).getIProCompatibilityLimited();
			}
			// The revision name and description are set only inside IPro compatibility mode on
			// this path.
			if (isIProMode || isIProModeLimited)
			{
				String proeTypeName = IProHelper.getSubType(elem);
				LogHolder.debug("Getting proe_type data");
				if (proeTypeName != null || !ObjectUtil.isEmpty(proeTypeName))
				{
					LogHolder.debug("proe_type value: ", proeTypeName);
					itemRevCreateOrUpdateInput.stringProps.put("proe_type", proeTypeName);
				}
				setPDMInfoPropertyForCreateOrUpdatePartsInput(itemRevCreateOrUpdateInput, rev, elem, new SOAAttributeName("ItemRevision.object_name"), SOAItemHelper.getName(elem));
				setPDMInfoPropertyForCreateOrUpdatePartsInput(itemRevCreateOrUpdateInput, rev, elem, new SOAAttributeName("item_revision_desc"), SOAItemHelper.getItemRevDescription(elem));
			}
			
			DataManagement.CreateOrUpdateInput[] itemRevCreateInputs = { itemRevCreateOrUpdateInput };
			itemCreateOrUpdateInput.compoundCreateOrUpdateInput.put(itemRevRelName, itemRevCreateInputs );
		}
		else if(rev  != null && sm.getOperationType().isRegisterNew())
		{
			itemRevCreateOrUpdateInput.boReference = rev;
			Config cfg = ServiceManagerHolder.get().getConfig();
			boolean isIProMode = false;
			boolean   isIProModeLimited  = false;
			if (cfg instanceof IProConfig)
			{
				isIProMode = ((IProConfig) cfg).getIProCompatibility();
				isIProModeLimited =((IProConfig) cfg).getIProCompatibilityLimited();
			}
			if (isIProMode || isIProModeLimited)
			{
				String proeTypeName = IProHelper.getSubType(elem);				
				LogHolder.debug("ProeType = ", proeTypeName);
				itemRevCreateOrUpdateInput.stringProps.put("proe_type", proeTypeName);				
			}			
			setPDMInfoPropertyForCreateOrUpdatePartsInput(itemRevCreateOrUpdateInput, rev, elem, new SOAAttributeName("item_revision_desc"), SOAItemHelper.getItemDescriptionCopied(elem));
			DataManagement.CreateOrUpdateInput[] itemRevCreateInputs = { itemRevCreateOrUpdateInput };
			itemCreateOrUpdateInput.compoundCreateOrUpdateInput.put(itemRevRelName, itemRevCreateInputs );
		}
		else
		{
			throw new CADPDMException("ItemRevision already exists");
		}
		
		Dataset ds = SOADatasetHelper.getExistingDataset(elem);
		DatasetCreateInfo dsCreInfo = new DatasetCreateInfo();
		// The dataset input is added to the part only when no dataset exists; otherwise the method
		// throws.
		if(ds == null)
		{
			info.dsCreateInfos.put(dsCreInfo, dsCreInfo);
			String name = SOADatasetHelper.getName(elem);
			dsCreInfo.dsInfo.createOrUpdateInput.boName = SOADatasetHelper.getDatasetTypeString(elem);

			setPDMInfoPropertyForCreateOrUpdatePartsInput(dsCreInfo.dsInfo.createOrUpdateInput, ds, elem, new SOAAttributeName("Dataset.object_name"), SOADatasetHelper.truncateName(name));
			dsCreInfo.dsInfo.itemRevRelationName = ATTACHMENT_RELATION;
			dsCreInfo.elem = elem;
			addPartInfoMappingAttributes(elem, info, dsCreInfo, false);
		    _createInfosByItem.put(mfkID, info);
		    info.elems.add(elem);
		    
		    LogHolder.exiting("SOACheckInHelper.addNewItemInfo");
		    return;
		}
		
		throw new CADPDMException("Dataset already exists");
	}
	
	/**
	 * Creates the new items, item revisions and datasets.
	 * @return true if no service error occurred
	 * @throws CADPDMException
	 */
	public boolean createNewItem() throws CADPDMException
	{
        // Sends the part inputs of a new-item operation. On a service error it raises an error
        // alert and returns false, naming the first part's item id and saying whether the item or
        // only the dataset failed. Output is written back only on success, so nothing is queued
        // for upload after a failure.
        LogHolder.entering("SOACheckInHelper.createNewItem");
        boolean result = false;
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagement.PartInfo[] infos = preparePartInfos();

        if (!ObjectUtil.isEmpty(infos))
        {
            DataManagementService dm = ssm.getCadDataManagementService();
            com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref = new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
            com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsResponse resp = dm.createOrUpdateParts(infos,pref);
            
            SOARefreshManager rm = ssm.getSOARefreshManager();

            // Same service call - sets item ids, the server tagged relations as
            // well as ref attributes - reflective cache will have some stale
            // data
            rm.setRefreshed(resp.serviceData);
            String errorMsg = "";
            ServiceManager sm = ServiceManagerHolder.get();
            AlertHandler ah = sm.getAlertHandler();
            ResourceBundle rb = sm.getResourceBundle();
            if (SOAExceptionHelper.hasServiceError(resp.serviceData))
            {
                errorMsg = SOAExceptionHelper.getServiceErrorMessage(resp.serviceData);
                // Example: an error with no output, or no item in the first output, reports an
                // item creation failure. An item with an empty dataset output reports a dataset
                // creation failure. Any other case shows the raw message.
                if(resp.output.length == 0 || resp.output[0].item == null)
                {
                    String itemID = (String)infos[0].itemInput.createOrUpdateInput.stringProps.get("item_id");
                    ah.alert(AlertHandler.ERROR, StringUtil.replace(rb, MSG_ITEM_CREATE_FAIL, new String[]{itemID}), 
                    		      StringUtil.replace(rb, MSG_ITEM_CREATE_FAIL_DETAIL, new String[]{itemID, errorMsg}));
                }
                else if(resp.output[0].datasetOutput.length == 0)
                {
                   String itemID = (String)infos[0].itemInput.createOrUpdateInput.stringProps.get("item_id");
                    ah.alert(AlertHandler.ERROR, StringUtil.replace(rb, MSG_DATASET_CREATE_FAIL, new String[]{itemID}),
                    		                StringUtil.replace(rb, MSG_DATASET_CREATE_FAIL_DETAIL, new String[]{itemID, errorMsg}));
                }
                else
                {
                    ah.alert(AlertHandler.ERROR, errorMsg);
                }
            }
            else 
            {
            	result = true;
            	processOutput(resp.output);
            }
            
            
        }
        LogHolder.exiting("SOACheckInHelper.createNewItem");
        return result;
	}

	
	private void alertInValidAttributeValues() throws CADPDMException	
	{
	    // Throws when any element had invalid values, with a table of CAD identifier, parameter
	    // and value rows; otherwise returns normally.
	    ServiceManager sm = ServiceManagerHolder.get();
		Iterator alliter = (_inValidAttributeValues.keySet()).iterator();
		String message = new String();
		String[] columnHeadersName = new String[] {LBL_COLUMN_LONG_ATTR_MODEL,LBL_COLUMN_LONG_ATTR_PARAM,LBL_COLUMN_LONG_ATTR_VALUE};
		DetailMessageData detailMessageData = new DetailMessageData(MSG_INVALID_ATTRIBUTE_VALUES_DETAIL, columnHeadersName);
		while(alliter.hasNext())	
		{
			OperationElement elem = (OperationElement)alliter.next();			
			ArrayList attrValueList = (ArrayList)_inValidAttributeValues.get(elem);				
			if(!ObjectUtil.isEmpty(attrValueList))
			{
				Iterator valueIterator = attrValueList.iterator();
				while(valueIterator.hasNext())
				{
					AttributeValue attrvalue = (AttributeValue)valueIterator.next();		
					detailMessageData.addRowDataInDetailTable(new Object[]{elem.getCADIdentifier(),attrvalue.getCADName(),attrvalue.getValue()});
				}
			}
		}
		if(detailMessageData.getTableSize() > 0)
		{
			throw new CADPDMException(MSG_INVALID_ATTRIBUTE_VALUES, detailMessageData);
				
		}
		
	}

	
	/**
	 * Routes attribute values onto the part and dataset inputs. From CAD, every value with a
	 * non-null value is considered. Otherwise values come from the mandatory map and must have a
	 * property description, no default value field, and pass the save action filter. Values still
	 * too long after truncation are skipped. Each remaining value is routed by its root component
	 * class to the item, master forms, revision, dataset or their related forms.
	 */
	private void addPartInfoMappingAttributes(OperationElement elem,  ItemCreateInfo info, DatasetCreateInfo dsInfo, boolean fromCAD) throws CADPDMException
	{
		// Adding the revision master form input first gives revision master values a target.
		addItemRevMasterCreateOrUpdateInput(elem,info);
		
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		
		AttributeCopier attrCopier = sm.getAttributeCopier();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		AttributeValueCollection values = null;
		// fromCAD is true on the check-in and attribute-only paths, and false on the new-item path
		// and in addPartInfoMappings.
		if(fromCAD)
		{
			values = attrCopier.fromCAD(elem);
		}
		else
		{
			HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
			
			values = (AttributeValueCollection)mandatoryAttrValuesMap.get(elem.getCADIdentifier());		
		}
		
		if(values == null)
		{
			return;
		}
		
		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		
		boolean verifyDatePropType = false;
		if(LogHolder.getSuppressionLevel() == 123)
		{
			verifyDatePropType = true;
		}
		
		Iterator iter = values.getIterator();
		while (iter.hasNext())
		{
			AttributeValue attrValue = (AttributeValue) iter.next();
			PropertyValue propValue = new PropertyValue(attrValue.getValues(), attrValue.getDisplayValue());
			AttributeValue newValue = new AttributeValue(attrValue.getAttributeInfo(), propValue);
			
			SOAAttributeName pdmName = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();

			//If the value is set to null, then only for LOV objects it is set to ""
			if(attrValue.getValue() == null)
			{
				// Null LOV values become "" so they are still sent; other null values are skipped
				// below.
				SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType , dsType) ;

		            if(propDesc != null)
		            {
					if (propDesc.isLOV())
					{
						attrValue.setValue("");
					}
		            }
			}

            // Skip properties without descriptor, default value fields and
            // properties rejected by the save action filter.
            if(!fromCAD && (pdh.getPropertyDescription(pdmName, itemType , dsType) == null || pdmName.hasDefaultValueField() || !isEditableBySaveActionFilterCondition(elem, pdmName)) || attrValue.getValue() == null)
            {
                // When fromCAD is true, the descriptor, default-field and filter checks do not
                // apply.
                continue;
            }

            // Truncate the values
            SOAAttributeHelper.truncateForPDM(attrValue);
            
            // Check for long attributes
            if(SOAAttributeHelper.islongAttribute(attrValue, false))
            {
                continue;
            }

                Object[] frmRel = null;
                ModelObject comp = null;
                String rel = null;
                String prop = pdmName.getPropertyName();
                String cmpRootClass = pdmName.getRootComponentClass();
                String cmpClass = pdmName.getComponentClass();
                // From CAD, the related component and the relation come from the element.
                // Otherwise only the relation is resolved, from the dataset type for dataset
                // properties and from the item type for all others, and comp stays null, so form
                // values are then dropped in addMappingExtraObjects.
                if(fromCAD)
                {
                    frmRel = pdmName.getComponentWithRelation(elem);
                    if(frmRel[0] != null)
                    {
                        comp = (ModelObject)frmRel[0];
                    }
                    rel = (String)frmRel[1];
                }
                else
                {
                    if(cmpRootClass == SOAAttributeName.DATASET.getString())
                    {
                        rel = pdh.getRelationName(pdmName,dsType);
                    }
                    else
                    {
                        rel = pdh.getRelationName(pdmName,itemType);
                    }
                }

                SOAGUIHelper.convertStringToDateFormat(prop,attrValue);
                if (cmpRootClass == SOAAttributeName.ITEM.getString())
                {
                    if (cmpClass == SOAAttributeName.ITEM.getString())
                    {
                        // uom_tag is sent as the unit's UID, and only when the unit of measure is
                        // modifiable and exists in the PDM. Other item properties go straight on.
                        if(prop.equalsIgnoreCase("uom_tag"))
                        {
                            if(SOAItemHelper.isUOMModifiable(elem)) 
                            {
                              String uom = (String)attrValue.getValue();
                              
                                //Just sync value if it exists in PDM
                                if(uom != null)
                                {
                                    String uomUid = ssm.getSOATypeManager().getUOMTypeUID(uom);
                                    if(!ObjectUtil.isEmpty(uomUid))
                                    {
                                        AttributeValue uomUidValue = new AttributeValue(attrValue.getAttributeInfo(),uomUid);
                                        addMappingToInfoObjects(cmpClass,info,dsInfo,uomUidValue);
                                    }
                                }
                            }
                        }
                        else
                        {
                            addMappingToInfoObjects(cmpClass,info,dsInfo,attrValue);
                        }
                    }

                    if (cmpClass == SOAAttributeName.FORM.getString())
                    {
                        addMappingExtraObjects(cmpRootClass, comp, info, dsInfo, attrValue, rel);
                    }
                }
                else if (cmpRootClass == SOAAttributeName.ITEM_MASTER.getString() )
                {
                    if (rel != null)
                    {
                    	Item itm = SOAItemHelper.getExistingItem(elem);
                    	addMappingToInfoObjects(SOAAttributeName.ITEM_MASTER.getString(), info, dsInfo, attrValue);
                    }
                }
                else if (cmpRootClass == SOAAttributeName.ITEM_REVISION.getString())
                {
                    if ( cmpClass == SOAAttributeName.ITEM_REVISION.getString())
                    {
                    	ItemRevision itmRev = SOAItemHelper.getExistingItemRev(elem);
                    	addMappingToInfoObjects(cmpClass, info, dsInfo, attrValue);
                    }
                    if (cmpClass == SOAAttributeName.FORM.getString())
                    {
                        addMappingExtraObjects(cmpRootClass,comp,info,dsInfo,attrValue,rel);
                    }
                }
                else if (cmpRootClass == SOAAttributeName.ITEM_REVISION_MASTER.getString())
                {
                    if ( rel !=null )
                    {
                    	ItemRevision itmRev = SOAItemHelper.getExistingItemRev(elem);
                    	addMappingToInfoObjects(SOAAttributeName.ITEM_REVISION_MASTER.getString(), info, dsInfo, attrValue);
                    }
                }
                else if (cmpRootClass == SOAAttributeName.DATASET.getString())
                {
                    if (cmpClass == SOAAttributeName.DATASET.getString())
                    {
                    	Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                        addMappingToInfoObjects(cmpClass,info,dsInfo,attrValue);
                    }
                    if (cmpClass == SOAAttributeName.FORM.getString())
                    {
                        addMappingExtraObjects(cmpRootClass,comp,info,dsInfo,attrValue,rel);
                    }
                }
                else
                {
                    // Any other root component class is treated as a programming error.
                    throw new ProgrammerException("Unimplemented mapping for component class " + cmpRootClass + " for " + prop);
                }
                
                
            }
		
		
		return;
    }
	
	/**
	 * Checks the save action filter of the element. Values of properties
	 * rejected by the filter will not be updated on the POM Objects.
	 * @param elem - OperationElement
	 * @param pdmName - the PDM property name
	 * @return
	 */
	private boolean isEditableBySaveActionFilterCondition(OperationElement elem, SOAAttributeName pdmName)
	{	
		// An element without a filter counts as editable.
		boolean isEditable = true;
		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		SOASaveActionFilterCondition f = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(elem);
		   
		if(!ObjectUtil.isEmpty(f) && !f.evaluate(elem, pdmName))
		{
			isEditable = false;
		}
		
		return isEditable;
	}


	
	public void validateAttributeValues(Collection elements) throws CADPDMException
	{
		@SuppressWarnings("unused")
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		ResourceBundle rb = sm.getResourceBundle();
		PDMOperationHandler pdm = sm.getPDMOperationHandler(); 
	    @SuppressWarnings("unused")
        String message = new String();		
		
    	// The database mapping is built only for operations other than new and register-new.
    	// Invalid values throw before long values are reported, so a check-in that has both shows
    	// only the invalid ones.
    	if(!(sm.getOperationType().isNew() || sm.getOperationType().isRegisterNew()))
    	{
    		populateDatabaseMapping(elements);
    	}
    	
		alertInValidAttributeValues();
		
		//Display list of long text attribute values to the user.
    	alertLongAttributeValues();
    	
	}

	/**
	 * @param elements
	 * @throws CADPDMException
	 */
	private void populateDatabaseMapping(Collection elements) throws CADPDMException 
	{
		// For each element, takes the CAD values and lets the PDM handler override them. Values
		// with a property name and a non-null value are sorted: invalid ones are recorded,
		// too-long ones are recorded and excluded, and the rest are date-converted, truncated and
		// kept. A uom_tag value is replaced by its UID, dropped when not modifiable, or throws
		// when unknown. Results are stored per element and per CAD identifier.
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		AttributeCopier attrCopier = sm.getAttributeCopier();
		AttributeValueCollection values = null;
		Iterator elemIter = elements.iterator();
		while(elemIter.hasNext())
		{
		    OperationElement elem = (OperationElement) elemIter.next();
		    values = attrCopier.fromCAD(elem);
		    
		    //method call to override all the mappings coming from CAD
		    pdm.overrideCADMappedValues(elem, values);
		    
		    if(values != null)
			{
            	ArrayList dsAttrList = new ArrayList();
            	ArrayList longAttrValueList = new ArrayList();
            	ArrayList inValidCharAttrValueList = new ArrayList();
				
            	Iterator iter = values.getIterator();
				while (iter.hasNext())
				{
					boolean uomSkip = false;
					AttributeValue attrValue = (AttributeValue) iter.next();
					
					String prop = pdm.getPDMPropertyName(elem, attrValue.getAttributeInfo());             
					
					if(prop != null && attrValue.getValue() != null)
					{
					    SOAAttributeName pdmpropname = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();               
						// Example: a modifiable value "mm" with a known UID is replaced by that
						// UID, and an unknown "mm" throws. On a non-modifiable item the value is
						// dropped.
						if(pdmpropname.getPropertyName().equalsIgnoreCase("uom_tag"))
						{
						    if(SOAItemHelper.isUOMModifiable(elem)) 
	                        {
						        String uomValue = (String)attrValue.getValue();
						        if(uomValue != null)
							    {
				                    String uomuid = SOAServiceManagerHolder.get().getSOATypeManager().getUOMTypeUID(uomValue);
				                    if(!ObjectUtil.isEmpty(uomuid))
				                    {
				                    	attrValue.setValue(uomuid);
				                    }
				                    else
				                    {
				                        alertInvalidUOMValues(elem, uomValue);
				                    }
							    }
	                        }
							else
							{
			                   uomSkip = true; 
							}
						}
						if(uomSkip == false)
						{
							//Check for InValid Attributes
							if(SOAAttributeHelper.isInvalidCharAttribute(attrValue))
							{
							    if(inValidCharAttrValueList == null)
							    {
							        inValidCharAttrValueList = new ArrayList();
							    }
							    inValidCharAttrValueList.add(attrValue);
							}
							
							// Long values leave the loop before truncation, so they never reach
							// dsAttrList.
							if(SOAAttributeHelper.islongAttribute(attrValue, false))
							{
							    if(longAttrValueList == null)
							    {
							        longAttrValueList = new ArrayList();
							    }
							    longAttrValueList.add(attrValue);
								continue;
							}
							// Date Property Conversion
							if(attrValue.getAttributeInfo().getPropType() == 2)
							{
								SOAGUIHelper.convertStringToDateFormat(prop, attrValue);
							}
							
							SOAAttributeHelper.truncateForPDM(attrValue);
							SOAAttributeName pdmPropName = (SOAAttributeName)attrValue.getPDMName();

					      // Weight values on the two named revision types are converted from
					      // Double to int; for example, 12.9 becomes 12. A value that fails the
					      // conversion is logged and left unchanged.
					      String propName=pdmPropName.getComponentType()+"."+pdmPropName.getPropertyName();
					   // Weight values are synced as integers.
					   if(propName.equalsIgnoreCase("FE_ItemRevision.FE_Weight") || propName.equalsIgnoreCase("FE_Library_PartRevision.FE_Weight"))
					   {
						   try
						   {
						   int value=convertDoubleToInt(attrValue.getValue());
						   attrValue.setValue(value);
						   }
						   catch(Exception e){
							   LogHolder.log(Log.DEVELOPER_DEBUG, e);
						   }
					   }
							dsAttrList.add(attrValue);
						}
					}
				}
				// Entries are written for every element that has values, even when the lists are
				// empty.
				_longAttributeValues.put(elem, longAttrValueList);
				_inValidAttributeValues.put(elem, inValidCharAttrValueList);
				_dbMappingMap.put(elem.getCADIdentifier(), dsAttrList);						
			}   
		}
	}  
	
   private int convertDoubleToInt(Object value)
   {
	   // Truncates toward zero; a value that is not a Double throws ClassCastException.
	   return ((Double)(value)).intValue();
   }
   

		public void createAndSaveAs() throws Exception 
		{
			// Runs save-as first, then create-and-update, each even if the other failed, and logs
			// each error at once. The save-as error is thrown in preference to the create error.
			// Preview files are found first so both paths can upload them.
			CADPDMException createException = null;
			CADPDMException saveAsException = null;


    	        if( _c != null )
    	        {
    	            AuxFileCopier auxCopier = ServiceManagerHolder.get().getAuxFileCopier();
    	            _previewFileMap = auxCopier.findPreviewFiles( _c );
    	        }
    	        			
			try
			{    			
				saveAsAndUpdate();			
			}	
			catch(CADPDMException e)
			{
				saveAsException = e;
				LogHolder.log(Log.ERROR, e);
			}

			try
			{    	    			
				createAndUpdate();
			}
			catch(CADPDMException e)
			{
				createException = e;
				LogHolder.log(Log.ERROR, e);
			}
			
			if(saveAsException != null)
			{
				throw saveAsException;
			}
			if(createException != null)
			{
				throw createException;
			}
		}		

		private void addSaveAsInfo(OperationElement elem) throws CADPDMException
		{
			// Queues an element for save-as only when its SOASaveAsInfo has a source revision. A
			// master element must have its file. Elements without a source revision are not queued
			// anywhere here.
			CADFile cadFile = elem.getCADFile();
			String fileName = null;
			if (cadFile == null)
			{
				throw new ProgrammerException(elem + " has no CADFile");
			}
			fileName = cadFile.getPath();
			if (elem.isMaster() && !cadFile.exists())
			{
				throw new PDMException("File " + fileName + " for " + elem + " does not exist, cannot be checked-in.");
			}
						
			SOAServiceManagerHolder.get();
			SOAInfo info = (SOAInfo)elem.getPDMInfo();		
			SaveAsInfo saveInfo = ((CheckInElement)elem).getSaveAsInfo();				
			ItemRevision oldItemRev = ((SOASaveAsInfo)saveInfo).getSaveAsItemRevision();

			if(oldItemRev != null)
			{
				if(_saveAsModels == null)
				{
					_saveAsModels = new ArrayList<OperationElement>();
				}
				_saveAsModels.add(elem);	
			}			
		}		

		public void saveAsAndUpdate() throws CADPDMException
		{
			// Order matters: the save-as call, then output write-back with file tickets, then the
			// refresh of the item inputs, then error handling. Attribute mapping of save-as models
			// runs only if no error was thrown. A NotLoadedException is only logged.
			LogHolder.entering("SOACheckInHelper.saveAsAndUpdate");
			SOAServiceManagerHolder.get();

			if(!ObjectUtil.isEmpty(_saveAsModels))
		    {
				try
				{
					
					DataManagementServiceWrapper dmServiceWrapper = new DataManagementServiceWrapper();
					SaveAsDataWrapper saveAsDataWrapper = new SaveAsDataWrapper(_saveAsModels);
					dmServiceWrapper.saveAsObjectsAndRelate(saveAsDataWrapper); 
					
					processSaveAsObjResp(saveAsDataWrapper);
					updateItemCreateInfo();
					handleServiceErrorsForSaveAs(saveAsDataWrapper);

					// Map the attributes of the save-as models.
					addDBMappingToItemCreateInfoForSaveAsModels();
				}
				catch(NotLoadedException e)
				{
					LogHolder.debug(e.getMessage());
				}
		    }
			LogHolder.exiting("SOACheckInHelper.saveAsAndUpdate");
		}

		private void addDBMappingToItemCreateInfoForSaveAsModels() throws CADPDMException
		{
			// Maps the attributes of save-as elements whose mapping has non-descriptor properties,
			// then resolves their master form inputs without skipping save-as elements.
			Iterator iter = _c.getIteratorSaveAs();
			while(iter.hasNext())
			{
				OperationElement elemWithSaveAsAction = (OperationElement)iter.next();			
				// Map attributes only if the attribute mapping has non descriptor properties.
				if(SOAAttributeHelper.hasNonDescriptorPropertiesInAttributeMapping(elemWithSaveAsAction))
				{
					prepareAttributesMapping(elemWithSaveAsAction);
				}	
			}	
			
			// Update the added master forms
			updateMasterFormsCreateOrUpdateInfo(_c,false);
		}
		
		
		public void addItemToSelectedFolder() throws CADPDMException
		{
			// Adds the queued items only to a selected folder of an SOACheckInCollection; without
			// a folder, the set is left as it is.
			if (!ObjectUtil.isEmpty(_addToFolder) && _c != null && _c instanceof SOACheckInCollection)
			{
				SOACheckInCollection soaci = (SOACheckInCollection) _c;
				Folder folder = soaci.getSelectedFolder();
				if (folder != null)
				{
					SOAFolderHelper.addToFolder(folder, _addToFolder);
				}
			}
		}

		
		// Methods below handle saving objects as.
		private void processSaveAsObjResp(SaveAsDataWrapper saveAsDataWrapper) throws CADPDMException, NotLoadedException
		{
			//Create a map of the file objects to remove and find the models created
			Map datasetNrRemoveMap = new HashMap();
			// The wrapper fills datasetNrRemoveMap with element-to-dataset pairs. Items and
			// created elements are then copied, file replacements queued and tickets fetched, and
			// finally the relations are cached.
			saveAsDataWrapper.processSaveAsObjResp(datasetNrRemoveMap);			
			
			//Process the resulting objects
			//Add to Item Folder
			_addToFolder.addAll(saveAsDataWrapper.getItemsToAddInFolder());
			_created.addAll(saveAsDataWrapper.getElemsCreated());
			addWriteTicketInfoAndRemoveNamedRef(datasetNrRemoveMap);
			getDatasetWriteTicketsFromTC();
			
			//Cache the relations to increase performance.
			cacheRelsForSaveAsObjResp(saveAsDataWrapper);
		}

		// Schedules replacement of the master and preview files of the save-as datasets.
		private void addWriteTicketInfoAndRemoveNamedRef(Map datasetNrRemoveMap) throws CADPDMException, NotLoadedException
		{
			// Handles master elements whose dataset has a type that is both mapped and equal to
			// the element's dataset type. For these, the copied master and preview files are
			// scheduled for removal, and the local master file, plus any existing preview, is
			// queued for upload. Any other dataset is left alone.
			if(datasetNrRemoveMap.size() < 1) return;
			
			ServiceManager sm = ServiceManagerHolder.get();
			
			ArrayList	datasetTypeList = new ArrayList();
			String[] datasetTypes = sm.getTypeMap().toPDMStringArray();
			for (int i = 0; i < datasetTypes.length; i++)
			{
				datasetTypeList.add(datasetTypes[i]);
			}
			
			//Iterate over the objects
			for (Iterator iter = datasetNrRemoveMap.keySet().iterator(); iter.hasNext();)
			{
				OperationElement elem = (OperationElement) iter.next();
				
				SOAInfo info = (SOAInfo) elem.getPDMInfo();
				Dataset dataset = (Dataset) datasetNrRemoveMap.get(elem);
				if(dataset != null)
				{
					String dsType = SOAModelManagerHelper.getModelTypeName(dataset);
					if (elem.isMaster() &&
								datasetTypeList.contains(dsType) &&
									info.getDatasetType().equalsIgnoreCase(dsType))
					{
						//Add remove named reference input to removeNamedReference for dataset. 
						DatasetRemoveNamedRefInfo drmi = getOrCreateDatasetRemoveNamedRefInfo(dataset);
						String cadFileNrType = SOADatasetHelper.getNamedRef(elem);
			    		ImanFile[] imf = SOADatasetHelper.getImanFiles(dataset, cadFileNrType);
			    
			    		drmi.getOrCreateNamedRefInfo(imf, cadFileNrType);
			    
						CADFile cadFile = elem.getCADFile();
						String fileName = "";
					
						if (cadFile == null)
						{
							throw new ProgrammerException(elem + " has no CADFile");
						}
						fileName = cadFile.getPath();
						
						if (!cadFile.exists())
						{
							throw new PDMException("File " + fileName + " for " + elem + " does not exist, cannot be checked-in.");
						}
						addWriteTicketInfo(dataset, cadFileNrType, new File(fileName), _writeTicketsSaveAsInput);
						
						// Also remove the preview file named reference to avoid
						// unneeded files in the dataset
						String prevFileNrType = sm.getPDMOperationHandler().getNamedRefTypeForPreviewFiles(elem); 
						ImanFile[] prevImf = SOADatasetHelper.getImanFiles(dataset, prevFileNrType);
						drmi.getOrCreateNamedRefInfo( prevImf, prevFileNrType );
						
						// Upload the preview file
						if( _previewFileMap.containsKey( elem ) )
						{
			                File previewFile = (File) _previewFileMap.get( elem );
			                if( previewFile != null && previewFile.exists() )
			                {
			                	addWriteTicketInfo(dataset, prevFileNrType, previewFile, _writeTicketsSaveAsInput);
			                }
						}
					}
				}
			}
		}


		
		private void getDatasetWriteTicketsFromTC() throws CADPDMException
		{
			//Get ticket for dataset or aux dataset
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			// Unlike createAndUpdate, a service error here throws at once, after the commit info
			// has been queued.
			FileManagement.GetDatasetWriteTicketsInputData[] dsWriteTicketInput = prepareWriteTicketInput(_writeTicketsSaveAsInput);
			if (!ObjectUtil.isEmpty(dsWriteTicketInput))
			{
				FileManagementService fmService = ssm.getFileManagementService();
				FileManagement.GetDatasetWriteTicketsResponse dsWriteTicketResp = fmService.getDatasetWriteTickets(dsWriteTicketInput);

				SOARefreshManager rm = ssm.getSOARefreshManager();
				rm.setRefreshed(dsWriteTicketResp.serviceData);
				processOutput(dsWriteTicketResp.commitInfo);
				if (SOAExceptionHelper.hasServiceError(dsWriteTicketResp.serviceData))
				{
					throw new SOAException(dsWriteTicketResp.serviceData);
				}
			}
		}
		
		private void cacheRelsForSaveAsObjResp(SaveAsDataWrapper saveAsDataWrapper) throws CADPDMException
		{
			// Same rule as createAndUpdate: DirectModel revisions are cached only for ETS or
			// isSwToDXF.
			ServiceManager sm = ServiceManagerHolder.get();
			OperationType operationType = sm.getOperationType();
			Collection mdlObjs = saveAsDataWrapper.getModelObjectsToCacheRels();
			Collection revs = saveAsDataWrapper.getRevisionsToCacheDirectModelRels();
			
        	// Add dataset and revision (if necessary) to related cache
     		if (!mdlObjs.isEmpty())
     		{
     			SOARelationCache.updateCacheRelations(mdlObjs);
     		}
     		if(!revs.isEmpty() && (operationType.equals(OperationType.ETS) || operationType.isSwToDXF()))
     		{
     			SOARelationCache.updateDirectModelCacheRelations(revs);
     		}
		}
		
		
		private void handleServiceErrorsForSaveAs(SaveAsDataWrapper saveAsDataWrapper) throws CADPDMException
		{
            // Mirrors the createAndUpdate rules on the save-as service data. The listed codes
            // produce a message naming the models that could not be copied.
            // missingReqPropErrorCode is only logged, the attribute-mapping code raises an alert,
            // and any other error is thrown.
            CADPDMException pendingException = null;
            ServiceData serviceData = saveAsDataWrapper.getSaveAsOutputServiceData();

            if (SOAExceptionHelper.hasServiceError(serviceData))
            {
            	int[] verifyCodes = { 515001, 51011, 9172};
            	if(SOAExceptionHelper.hasErrorCodes(serviceData, verifyCodes))
           		{
            		DetailMessageData details = getDeepCopyRestrictionMsg(saveAsDataWrapper, verifyCodes);
            		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();	
        			pendingException = new CADPDMException(rb.getString(MSG_MDLOBJ_INACCESSIBLE_FOR_COPY), details);
       			}
            	int missingReqPropErrorCode = 38207;
            	if (SOAExceptionHelper.hasErrorCode(serviceData, missingReqPropErrorCode))
                {
                    String detailStr = "A service error was thrown for missing required attribute, but was suppressed:";
                    detailStr += "\n" + SOAExceptionHelper.getServiceErrorMessage(serviceData);
                    LogHolder.log(Log.DEBUG, detailStr);
                }
            	else if(pendingException == null)
            	{
    				int[] attrMappingErrorCodes = new int[] {38059};
    				if(SOAExceptionHelper.hasErrorCodes(serviceData, attrMappingErrorCodes))
    				{
    					String attrErrorDetailsMsg = SOAExceptionHelper.getServiceErrorMessage(serviceData);
    					ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    					Exception e = new PDMException(attrErrorDetailsMsg);  
    					ServiceManagerHolder.get().getAlertHandler().alert(e, rb.getString(MSG_FAILED_ATTRIBUTE_MAPPING));
    				}
                    else
                    {
                        pendingException = new SOAException(serviceData);
                    }
            	}
            }

            if(pendingException != null) throw pendingException;
		}
	
		
		private DetailMessageData getDeepCopyRestrictionMsg(SaveAsDataWrapper saveAsDataWrapper, int[] verifyCodes) throws CADPDMException
		{
			// Returns null when no model is restricted, leaving the exception without detail rows;
			// otherwise returns the first detail message from a ListPrinter over those models.
			DetailMessageData detailMsgData = null;
			ArrayList restrictedElemsList = saveAsDataWrapper.getDeepCopyRestrictedModels(verifyCodes);
			
			if(restrictedElemsList.size() > 0)
			{
				MessagePrinter mp = new ListPrinter(MSG_MDLOBJ_INACCESSIBLE_FOR_COPY_DTL, restrictedElemsList);
				detailMsgData = mp.getDetailMessages().get(0);
			}
			
			return detailMsgData;
		}
		
		// Refresh the item and item revision on the create infos of the save-as
		// models so that adding to an existing item still works after a save.
		private void updateItemCreateInfo() throws CADPDMException
		{
			// After save-as, points each save-as element's item and revision inputs at the objects
			// now on its SOAInfo and refreshes the item name and description. uom_tag, object_name
			// and proe_type are removed, so those values are not sent again for the copied
			// objects. Elements without an item input, or without both item and revision, are
			// skipped.
			if(!ObjectUtil.isEmpty(_saveAsModels))
		    {
				for(Iterator elemsIter = _saveAsModels.iterator(); elemsIter.hasNext();)
				{
					OperationElement elem = (OperationElement)elemsIter.next();
					SaveAsInfo saveInfo = ((CheckInElement)elem).getSaveAsInfo();
						MultiFieldKeyID mfkId = SOAItemHelper.getExistingMFKID(elem);
						ItemCreateInfo createInfo = (ItemCreateInfo)_createInfosByItem.get(mfkId);
						
						SOAInfo info = (SOAInfo)elem.getPDMInfo();
						Item item = info.getIMANComponentItem();
						ItemRevision itemRev = info.getIMANComponentItemRevision();
						if(item != null && itemRev != null && createInfo != null)
						{
							DataManagement.CreateOrUpdateInput item_createOrUpdateIn = createInfo.getItemCreateOrUpdateInput();
							item_createOrUpdateIn.boReference = item;
							
							setPDMInfoPropertyForCreateOrUpdatePartsInput(item_createOrUpdateIn, item, elem, new SOAAttributeName("item_desc"), SOAItemHelper.getItemDescription(elem));
							setPDMInfoPropertyForCreateOrUpdatePartsInput(item_createOrUpdateIn, item, elem, new SOAAttributeName("item_name"), SOAItemHelper.getName(elem));
							
							if(item != null)
							{
								item_createOrUpdateIn.tagProps.remove("uom_tag");
							}
							
							
							if(itemRev != null)
							{
								PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
								String itemType = SOAItemHelper.getItemTypeString(elem);
								String itemRevRelname = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
								
								DataManagement.CreateOrUpdateInput itemRev_createOrUpdateIn = createInfo.getItemRevCreateOrUpdateInput(itemRevRelname);
								itemRev_createOrUpdateIn.boReference = itemRev;
								Config cfg = ServiceManagerHolder.get().getConfig();
								boolean isIProMode = false;
								boolean   isIProModeLimited  = false;
								if (cfg instanceof IProConfig)
								{
									isIProMode = ((IProConfig) cfg).getIProCompatibility();
									isIProModeLimited =((IProConfig) cfg).getIProCompatibilityLimited();
								}
								itemRev_createOrUpdateIn.stringProps.remove("object_name");
								if (isIProMode || isIProModeLimited)
								{
									itemRev_createOrUpdateIn.stringProps.remove("proe_type");
								}
								
							}
						}
				}
		    }
		}

		/**
		 * Adds the attribute mappings for an element whose create info was already added.
		 * @param elem
		 * @throws CADPDMException
		 */
		private void addPartInfoMappings(OperationElement elem) throws CADPDMException
		{
			// Finds the first dataset input whose element has the same CAD identifier and maps the
			// mandatory attributes onto it and the item input. Nothing happens when either input
			// is missing.
			MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
			ItemCreateInfo itemCreInfo = (ItemCreateInfo)_createInfosByItem.get(mfkID);
			
			Iterator iter = _dsCreateInfosByClientId.values().iterator();
			DatasetCreateInfo dsCreateInfo = null;
			
			while(iter.hasNext())
			{
				DatasetCreateInfo createInfo = (DatasetCreateInfo)iter.next();
				
				OperationElement dsElem = createInfo.elem;
				if(elem.getCADIdentifier().equals(dsElem.getCADIdentifier()))
				{
					dsCreateInfo = createInfo;
					break;
				}
			}
			if(itemCreInfo != null && dsCreateInfo != null)
			{
				addPartInfoMappingAttributes(elem, itemCreInfo, dsCreateInfo, false); 
			}
		}
		
		/**
		 * Sets the multi-field key values, except item_id and object_type,
		 * on the item input for elements in the new state.
		 * @param elem, itemInput
		 */
		private void updateMultiFieldKeyValues (OperationElement elem, DataManagement.ItemInfo itemInput) throws CADPDMException
		{
			// Only for elements in the new state: copies the multi-field key values to the item
			// input, except item_id, object_type and null values. Example: names [item_id,
			// object_type, project_id] with values [P1, Part, X] add only project_id = X.
			MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
			SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
			boolean isSaveNew = saveAsInfo.getActionState().isNewState();
			
			if( isSaveNew )
			{			
				String[] propsName = mfkID.getPropertyNames();
				String[] propsValue= mfkID.getPropertyValues(propsName);
				
				for(int i = 0; i < propsName.length; i++)
				{
					if(!propsName[i].equalsIgnoreCase("item_id") && !propsName[i].equalsIgnoreCase("object_type") && propsValue[i]!=null)
					{
						itemInput.createOrUpdateInput.stringProps.put(propsName[i], propsValue[i]);
					}
				}			
				
			}
		}
		
		private ArrayList getModelsToSave (OperationCollection c, Collection elements)
		{	
			// With null elements, all operands of the collection are used; otherwise exactly the
			// given elements, in their order.
			ArrayList modelsToSave = new ArrayList(); 
			Iterator iter = null;
			
			if ( elements == null )
			{
				iter = IteratorHelper.newOperandIterator(c.getIterator());
			}
			else
			{
				iter = elements.iterator();
			}
			
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement) iter.next();
				modelsToSave.add( elem );
			}
			return modelsToSave;
		}
		
		private void prepareSaveInputs(CheckInElement elem) throws CADPDMException
		{
			// Attribute-only mode maps the attributes of elements not in save-as state and ignores
			// save-as ones. Otherwise save-as elements are queued for the copy, and the others get
			// dataset and item inputs plus mandatory attribute mappings.
			SaveAsInfo saveAsInfo = elem.getSaveAsInfo();
			
			if (_attributeOnly)
			{
				if (!saveAsInfo.getActionState().isSaveAsState())
				{
				    LogHolder.debug("SOACheckinHelper - Attributes Only");
				    prepareAttributesMapping(elem);
				}
			}
			else
			{	
				LogHolder.debug("SOACheckinHelper - Objects Only");
				if (saveAsInfo.getActionState().isSaveAsState()){
					addSaveAsInfo(elem);
                } else
                {
                    addCreateInfo(elem);
                    addPartInfoMappings(elem);
                }
			}
		}
		
		/*
		 * Throws an exception listing the valid unit of measure values.
		 */
		public void alertInvalidUOMValues(OperationElement elem, String uomValue) throws CADPDMException
		{
            // Always ends by throwing: a message with the model name, the CAD parameter and the
            // rejected value, plus a detail table of valid units. The parameter is the CAD name of
            // the first mapped attribute whose PDM name ends in .uom_tag, or null if there is
            // none.
            ServiceManager sm = ServiceManagerHolder.get();
            String modelName = elem.getCADIdentifier().getCADName();
            CADType cadType = elem.getCADIdentifier().getCADType();
            AttributeInfoCollection attrInfoCollection = sm.getAttributeMap().cadToPDM(cadType);
            Iterator attrInfoIter = attrInfoCollection.getIterator();
            String cadParam = null;
            while(attrInfoIter.hasNext())
            {
                AttributeInfo attrInfo = (AttributeInfo)attrInfoIter.next();
                if(attrInfo.getPDMName().toString().endsWith(".uom_tag"))
                {
                    cadParam = attrInfo.getCADName().toString();
                    break;
                }
            }
			String[] validUOMs = getValidUOMValues();
			ResourceBundle rb = sm.getResourceBundle();
			String msg = StringUtil.replace(rb, MSG_UOM_MAP_INVALID, new String[]{modelName, cadParam, uomValue});
			String msgDetail = StringUtil.replace(rb, MSG_UOM_MAP_INVALID_DTL, new String[]{modelName, cadParam, uomValue, cadParam});
			String[] columnHeadersName = new String[] {LBL_COLUMN_UOM_VALUES};
			DetailMessageData detailMessageData = new DetailMessageData(msgDetail, columnHeadersName);
			for(int i = 0; i < validUOMs.length; i++)
			{
				detailMessageData.addRowDataInDetailTable(new Object[]{validUOMs[i]});
			}
			throw new CADPDMException(msg, detailMessageData);
		}
		
		private void addMasterFormCreateOrUpdateInput(DataManagement.CreateOrUpdateInput createOrUpdateInput,
				String masterFormRelName, String itemType) throws CADPDMException
		{
			// Adds an empty master form input of the matching business object type under
			// masterFormRelName, replacing any entry already under that name. If the name is
			// neither the item master nor the revision master relation for itemType, nothing is
			// added.
			DataManagement.CreateOrUpdateInput createOrUpdateIn = new DataManagement.CreateOrUpdateInput();
			
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
			String itemMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemMasterCreateObj);
			String itemRevMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemRevMasterCreateObj);
			
			PropertyDescriptorHelper.ObjectType businessObjType = null;
			
			if(masterFormRelName.equalsIgnoreCase(itemMasterRelName))
        	{
        		 businessObjType = _itemMasterCreateObj;
        	}
			else if(masterFormRelName.equalsIgnoreCase(itemRevMasterRelName))
        	{
        		businessObjType = _itemRevMasterCreateObj;
        	}
			if(!ObjectUtil.isEmpty(businessObjType))
			{
	        	createOrUpdateIn.boName = pdh.getBusinessObjName(itemType, businessObjType);        	
	        	DataManagement.CreateOrUpdateInput[] createOrUpdateInputs = {createOrUpdateIn};
	        	createOrUpdateInput.compoundCreateOrUpdateInput.put(masterFormRelName, createOrUpdateInputs);
			}
		}
		
		private void updateMasterFormsCreateOrUpdateInfo(OperationCollection oc, boolean skipUpdateSaveAsStateElem) throws CADPDMException
		{
			// Resolves master form inputs against existing forms. It collects the elements whose
			// item or revision exists and has a master form input. Those whose master form
			// property is not loaded are loaded in one batch call, and then the inputs are set or
			// dropped. With skipUpdateSaveAsStateElem true, save-as elements are ignored.
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
			ArrayList<OperationElement> elements = new ArrayList<OperationElement>();
			ArrayList<ModelObject> modelObjectsToLoad = new ArrayList<ModelObject>();
			ArrayList<String> propertiesToLoad = new ArrayList<String>();
			for(Iterator iterator = IteratorHelper.newOperandIterator(oc.getIterator()); iterator.hasNext();)
			{
				OperationElement elem = (OperationElement) iterator.next();
				SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();
				if(saveAsInfo.getActionState().isSaveAsState() && skipUpdateSaveAsStateElem){
					continue;
				}
				
				String itemType = SOAItemHelper.getItemTypeString(elem);			
				Item item = SOAItemHelper.getExistingItem(elem);
				ItemRevision itemRev = SOAItemHelper.getExistingItemRev(elem);
	
				MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
				ItemCreateInfo itemCreateInfo = (ItemCreateInfo)_createInfosByItem.get(mfkID);
				
				if(itemCreateInfo != null)
				{
					// Get Master Form of Item
					String itemMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemMasterCreateObj);
					if(item != null && itemCreateInfo.getItemMasterCreateOrUpdateInput(itemMasterRelName) != null)
					{
						try
						{
							// The getter only probes whether the property is loaded; a
							// NotLoadedException queues the object and the property name for the
							// batch load.
							@SuppressWarnings("unused")
							ModelObject[] itemMasterForms = item.get_IMAN_master_form();
						}
						catch(NotLoadedException e)
						{
							modelObjectsToLoad.add(item);
							propertiesToLoad.add(itemMasterRelName);
						}
						finally
						{
							if(!elements.contains(elem)) elements.add(elem);
						}
					}
					
					// Get Master Form of Item Revision
					String itemRevMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemRevMasterCreateObj);
					String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
					DataManagement.CreateOrUpdateInput revMasterCreateIn = itemCreateInfo.getItemRevMasterCreateOrUpdateInput(itemRevMasterRelName, itemRevRelName);
					if (itemRev != null && revMasterCreateIn != null)
					{
						try
						{
							@SuppressWarnings("unused")
							ModelObject[] itemRevMasterForms = itemRev.get_IMAN_master_form_rev();
						}
						catch(NotLoadedException e)
						{
							modelObjectsToLoad.add(itemRev);
							propertiesToLoad.add(itemRevMasterRelName);							
						}						
						finally
						{
							if(!elements.contains(elem)) elements.add(elem);
						}
					}
				}
			}
			
			if(modelObjectsToLoad.size() > 0 && propertiesToLoad.size() > 0)
			{
				SOAAttributeHelper.getAttributes(modelObjectsToLoad, propertiesToLoad);				
			}
			
			if(elements.size() > 0)
			{
				updateBusinessObjOnMasterCreateInput(elements);
			}
		}

		private void updateBusinessObjOnMasterCreateInput(Collection elements) throws CADPDMException
		{
			// For each element, a master form input whose existing form is found becomes a
			// reference to the first form. With no forms, the input is removed so no new form is
			// created. Load failures are logged and the input is kept.
			Iterator iterator = elements.iterator();
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
			for(; iterator.hasNext();)
			{
				OperationElement elem = (OperationElement) iterator.next();
				
				MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
				ItemCreateInfo itemCreateInfo = (ItemCreateInfo)_createInfosByItem.get(mfkID);
				if(itemCreateInfo != null)
				{
					String itemType = SOAItemHelper.getItemTypeString(elem);	
					
					String itemMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemMasterCreateObj);
					DataManagement.CreateOrUpdateInput itemMasterCreateIn = itemCreateInfo.getItemMasterCreateOrUpdateInput(itemMasterRelName);
					if(itemMasterCreateIn != null)
					{
						Item item = SOAItemHelper.getExistingItem(elem);
						try
						{
							ModelObject[] itemMasterForms = item.get_IMAN_master_form();
							if(ObjectUtil.isEmpty(itemMasterForms))
							{
								itemCreateInfo.getItemCompoundCreateOrUpdateInput().remove(itemMasterRelName);
							}
							else
							{
								itemMasterCreateIn.boReference = itemMasterForms[0];
							}							
						}
						catch(NotLoadedException e)
						{
							LogHolder.log(e);
						}
					}
					
					String itemRevMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemRevMasterCreateObj);
					String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);
					DataManagement.CreateOrUpdateInput itemRevMasterCreateIn = itemCreateInfo.getItemRevMasterCreateOrUpdateInput(itemRevMasterRelName, itemRevRelName);
					if(itemRevMasterCreateIn != null)
					{
						ItemRevision itemRev = SOAItemHelper.getExistingItemRev(elem);
						try
						{
							ModelObject[] itemRevMasterForms = itemRev.get_IMAN_master_form_rev();
							if(ObjectUtil.isEmpty(itemRevMasterForms))
							{
								itemCreateInfo.getItemRevCompoundCreateOrUpdateInput(itemRevRelName).remove(itemRevMasterRelName);
							}
							else
							{
								itemRevMasterCreateIn.boReference = itemRevMasterForms[0];
							}							
						}
						catch(NotLoadedException e)
						{
							LogHolder.log(e);
						}						
					}
				}				
			}
		}		
				
		private void addItemRevMasterCreateOrUpdateInput(OperationElement elem,ItemCreateInfo info) throws CADPDMException
		{
			@SuppressWarnings("unused")
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
			// Uses a PropertyDescriptorHelper built from the element, unlike the Descriptor.CREATE
			// helpers elsewhere. A revision master form input is added only when a relation name
			// exists.
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String itemRevMasterRelName = pdh.getRelNameForItemObjects(itemType, _itemRevMasterCreateObj);
			
			if(!ObjectUtil.isEmpty(itemRevMasterRelName))
			{
				String itemRevRelName = pdh.getRelNameForItemObjects(itemType, _itemRevCreateObj);			
				DataManagement.CreateOrUpdateInput itemRevCreateOrUpdateInput = info.getItemRevCreateOrUpdateInput(itemRevRelName);
				
				addMasterFormCreateOrUpdateInput(itemRevCreateOrUpdateInput, itemRevMasterRelName, itemType);
			}		
		}	
}
