package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.services.strong.cad._2008_06.DataManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMInfoComparator;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.RevisionRuleHelper;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAInfoComparator;
import com.solneno.cadpdm.soa.SOAItemCollector;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class IProHelper 
{
    public static final String PROE_TYPE_NAME       = "proe_type";
    public static final String PROE_TYPE_N          = "N";
    public static final String PROE_TYPE_BULK       = "Bulk";
    public static final String PROE_TYPE_GENERIC    = "Generic";
    public static final String PROE_TYPE_HARNESS    = "Harness";
    public static final String PROE_TYPE_INSTANCE   = "Instance";
    public static final String CONVERTED_KEYWORD    = "ipem";
    public static final String CONVERTED_PREFIX     = CONVERTED_KEYWORD + ' ';
    public static final String CONVERTED_PROE_TYPE_N        = CONVERTED_PREFIX + PROE_TYPE_N;
    public static final String CONVERTED_PROE_TYPE_BULK     = CONVERTED_PREFIX + PROE_TYPE_BULK;
    public static final String CONVERTED_PROE_TYPE_GENERIC  = CONVERTED_PREFIX + PROE_TYPE_GENERIC;
    public static final String CONVERTED_PROE_TYPE_HARNESS  = CONVERTED_PREFIX + PROE_TYPE_HARNESS;
    public static final String CONVERTED_PROE_TYPE_INSTANCE = CONVERTED_PREFIX + PROE_TYPE_INSTANCE;

    /** This is the relation type used by iPro to represent Generic/Instance connections. */
    public static final String RELATION_TYPE = "Proe_reference";
    public static final String ORIGINAL_GENERIC_RELATION_TYPE = "IMAN_specification";
    public static final String IMAN_SPECIFICATION = "IMAN_specification";
    
    /**
     * The IPRO_FILE_NAME_xyz fields describe the long file name object attached
     * to a dataset. IPRO_FILE_NAME_CLASS_NAME is the class name of that object,
     * IPRO_FILE_NAME_ATTR_NAME is the name of its attribute that records the
     * "long" name of the file, and IPRO_FILE_NAME_REF_NAME is the named
     * reference by which it is attached to the dataset.
     */
    public static final String IPRO_FILE_NAME_CLASS_NAME = "CAT_long_filename_class";
    public static final String IPRO_FILE_NAME_ATTR_NAME  = "file_name";
    public static final String IPRO_ORIGINAL_FILE_NAME_ATTR_NAME = "original_file_name";
    public static final String IPRO_FILE_NAME_REF_NAME   = "LONG_FILE_NAME";

    /** Message: Operation element has no proe_type */
    private static final String MSG_NO_TYPE = "com.solneno.cadpdm.iman.ipro.IProHelper.msgNoType";
    
    public static final ModelObject[] EMPTY_MODEL_OBJECT_ARRAY = {};
    public static final String[] EMPTY_STRING_ARRAY            = {};
    
    /** All callers of this class use the same comparator. */
    private static final PDMInfoComparator _comparator = new SOAInfoComparator();
    
    //## CONSTRUCTORS ##############################################################################
    
    /** This class is all static methods */
    private IProHelper()
    {
        // no instances of this class
    }

    /**
     *  Return the proe_type of elem. The value stored in elem's PDMInfo is
     *  used if not empty; otherwise we fall back to the proe_type of elem's
     *  existing item revision.
     *  @throws CADPDMException
     */
    public static String getProEType(OperationElement elem) throws CADPDMException
    {
        String result = "";
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        result = info.getProeType();
        // An empty value in the PDMInfo falls back to the revision's proe_type; this needs iPro
        // compatibility to give anything but "".
        if (ObjectUtil.isEmpty(result))
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            if (rev != null)
                result = getProEType(rev);
        }
        return result;
    }
 
    /**
     * Get the proe_type attribute from the Item Revision in Teamcenter Manager
     * for iPro, loading the property if necessary. When iPro compatibility is
     * off, or rev is null, return "".
     * @param rev A Teamcenter Item Revision
     * @return The proe_type attribute of the Item Revision for iPro, or "".
     * @throws CADPDMException
     */
    public static String getProEType(ItemRevision rev) throws CADPDMException
    {
        ServiceManager sm  = ServiceManagerHolder.get();
        Config         cfg = sm.getConfig();
        String proeType = "";
        // With neither compatibility mode on, every revision reports "" and is then handled by the
        // no-type setting in isIPro.
        if (cfg.getIProCompatibility() || cfg.getIProCompatibilityLimited())
        { 
            if (rev == null)
                return proeType;
            
            try
            {
            	// This first read uses the value cached in the client model. Only a
            	// NotLoadedException triggers a server fetch.
            	proeType = SOAModelManagerHelper.reflectGetProperty(rev, PROE_TYPE_NAME).getStringValue();
            } // end getting attribute
            catch (NotLoadedException e)
            {
                SOAServiceManager ssm = SOAServiceManagerHolder.get();
                DataManagementService dmService = ssm.getDataManagementService();
                ModelObject[] mos = {rev};
                String[] props = {PROE_TYPE_NAME};
                
                SOAServiceManager ism = SOAServiceManagerHolder.get();
                SOARefreshManager rm = ism.getSOARefreshManager();
                // The properties are fetched, the refresh state is recorded, and service errors
                // are checked, in that order, before the value is read again with getProEType2.
                // That second read throws if the property is still not loaded.
                ServiceData sd = dmService.getProperties(mos, props);
                rm.setRefreshed(sd);
                SOAExceptionHelper.handleServiceError(sd);
                proeType = getProEType2(rev);
            }               
        } // end if
        return proeType;
    } // end getProEType
    
    /**
     * Get the proe_type attribute from an Item Revision whose property is
     * expected to be loaded already.
     * @param rev A Teamcenter Item Revision
     * @return The proe_type attribute of the Item Revision.
     * @throws CADPDMException if the property is not loaded
     */
    public static String getProEType2(ItemRevision rev) throws CADPDMException
    {
        String proeType = null;
        try
        {
            proeType = SOAModelManagerHelper.reflectGetProperty(rev, PROE_TYPE_NAME).getStringValue(); 
        }
        catch (NotLoadedException e)
        {
            // The message says object_type, but the property that failed to load is proe_type.
            throw new PDMException("object_type not loaded", e);
        }
        return proeType;
    } // end getProEType2
    
    /**
     * Set the proe_type attribute of several item revisions in one
     * createOrUpdateParts call.
     * @param revs The item revisions to update
     * @param proetypes The new proe_type values, one per revision
     */
    public static void setMultiProEType(ItemRevision[] revs, String[] proetypes) throws CADPDMException
    {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - setMultiProeType"); 
        
        Collection partInfos = new ArrayList();
        // proetypes must be at least as long as revs and aligned with it by index, because value
        // ii is written to revision ii.
        for (int ii = 0; ii < revs.length; ii++)
        {
            DataManagement.AttributeInfo[] attrInfo = new DataManagement.AttributeInfo[1];
            attrInfo[0] = new DataManagement.AttributeInfo();
            attrInfo[0].name  = PROE_TYPE_NAME; 
            attrInfo[0].values = new String[] {proetypes[ii] };
    
            DataManagement.ItemRevInfo irInfo = new DataManagement.ItemRevInfo();
            irInfo.itemRevision = revs[ii];
            irInfo.attrList = attrInfo;
    
            com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo pInfo =
                new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo();
            pInfo.itemRevInput = irInfo;
            partInfos.add(pInfo);
        }
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        com.teamcenter.services.strong.cad.DataManagementService dm = ssm.getCadDataManagementService();
        com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref =
            new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
        DataManagement.CreateOrUpdatePartsResponse resp = 
            dm.createOrUpdateParts((com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[]) partInfos.toArray(
                new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[partInfos.size()]), pref);
        // Errors are checked before the refresh is recorded, so a failed update leaves the refresh
        // state untouched.
        SOAExceptionHelper.handleServiceError(resp.serviceData);
        SOARefreshManager rm = ssm.getSOARefreshManager();
        rm.setRefreshed(resp.serviceData);
        
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - setMultiProeType"); 
    } // end setMultiProEType
    
    /**
     * Return whether elem is an unconverted iPro model, that is, whether its
     * proe_type is set and does not start with the converted keyword. An empty
     * proe_type is handled according to the iPro "no type" compatibility setting.
     */
    public static boolean isIPro(OperationElement e) throws CADPDMException 
    {
        boolean result = false;
        String proetype = getProEType(e);
        if (ObjectUtil.isEmpty(proetype))
        {
            // This repeats the fallback already done inside getProEType(OperationElement), so it
            // only gives a second read of the same revision.
            proetype = getProEType(SOAItemHelper.getExistingItemRev(e));
        } // end if
        if (ObjectUtil.isEmpty(proetype))
        {
            // It is an item revision with no proe_type. The compatibility
            // setting decides: 1 treats it as Pro/ENGINEER, 2 treats it as
            // iPro, anything else is an error.
            IProConfig cfg = (IProConfig)ServiceManagerHolder.get().getConfig();
            // 1 means Pro/ENGINEER (not iPro) and 2 means iPro; any other value, including 0,
            // throws MSG_NO_TYPE for an empty proe_type.
            switch (cfg.getIProCompatibilityNoType())
            {
            case 1 :
                LogHolder.log(Log.WARNING, e, " has empty proe_type attribute, assuming it" +
                " is a Teamcenter Manager for Pro/ENGINEER item revision");
                result = false;
                break;
            case 2 :
                LogHolder.log(Log.WARNING, e, " has empty proe_type attribute, assuming it" +
                " is an iPro item revision");
                result = true;
                break;
            default :
                throw new PDMException(MSG_NO_TYPE, new Object[] {e} );
            } // end switch
        } // end if
        else if (!proetype.startsWith(CONVERTED_KEYWORD))
            result = true;
        return result;
    } // end isIPro
    
    
    /** Return whether rev is an unconverted iPro model */
    public static boolean isIPro(ItemRevision rev) throws CADPDMException 
    {
        boolean result = false;
        String proeType = getProEType(rev);
        if (ObjectUtil.isEmpty(proeType))
        {
            // It is an item revision with no proe_type
            IProConfig cfg = (IProConfig)ServiceManagerHolder.get().getConfig();
            switch (cfg.getIProCompatibilityNoType())
            {
            case 1 :
                LogHolder.log(Log.WARNING, rev, " has empty proe_type attribute, assuming it" +
                " is a Teamcenter Manager for Pro/ENGINEER item revision");
                result = false;
                break;
            case 2 :
                LogHolder.log(Log.WARNING, rev, " has empty proe_type attribute, assuming it" +
                " is an iPro item revision");
                result = true;
                break;
            default :
                throw new PDMException(MSG_NO_TYPE, new Object[] {rev} );
            } // end switch
        } // end if
        else if (!proeType.startsWith(CONVERTED_KEYWORD))
            result = true;
        return result;
    } // end isIPro
    
    /**
     * Set the specified revisions to converted values. Revisions whose proe_type
     * already starts with the converted prefix are left alone, so the converted
     * keyword is never added more than once.
     * @param revs Collection of ItemRevisions
     */
    public static void setConverted(Collection revs) throws CADPDMException 
    {
        Collection props = new ArrayList();
        // The copy fixes an order for the revisions so that attribute values, which come back by
        // position, line up with them.
        Collection revList = new ArrayList(revs);
        Collection proeTypeListToModify = new ArrayList();
        Collection revListToModify = new ArrayList();
        for (int ii = 0; ii < revs.size(); ii++)
        {
            props.add(PROE_TYPE_NAME);
        }
        Object[] objValue = SOAAttributeHelper.getAttributes(revList, props);
        for (int ii = 0; ii < objValue.length; ii++)
        {
            // An empty proe_type becomes just "ipem" without the space. Since isIPro tests for the
            // keyword, that value still counts as converted.
            if (ObjectUtil.isEmpty( (String) objValue[ii]))
            {
                proeTypeListToModify.add(CONVERTED_KEYWORD);
                // toArray is rebuilt on every hit, which makes the loop quadratic in the number of
                // revisions.
                revListToModify.add(revList.toArray()[ii]);
            }
            else if (!((String) objValue[ii]).startsWith(CONVERTED_PREFIX))
            {
                String s = CONVERTED_PREFIX + (String) objValue[ii];
                proeTypeListToModify.add(s);
                revListToModify.add(revList.toArray()[ii]);
            }
        }
        // With nothing to change, an empty request is still sent to the server.
        setMultiProEType((ItemRevision[]) revListToModify.toArray(new ItemRevision[revListToModify.size()]), (String[]) proeTypeListToModify.toArray(new String[proeTypeListToModify.size()]));
    }
    
    /**
     * Create the name of iPro's part and assembly datasets, which use the
     * model name together with the revision ID:
     * <pre>    modelName + "_" + revID
     *  </pre>
     *  If that name would be truncated by SOADatasetHelper.truncateName, the
     *  model name is cut to 20 bytes and a + is added to make the truncation
     *  obvious:
     *  <pre> truncatedModelName + "+_" + revID
     *  </pre>
     *  @param modelName The Pro/E model name
     *  @param revID The item revision ID
     */
    public static String createDatasetName(String modelName, String revID)
    {
        StringBuffer buf = new StringBuffer(32);
        buf.append(modelName).append("_").append(revID);
        String result = buf.toString();

        // Truncate if necessary
        int n = result.length();
        // Truncation is detected by a change in length only. After truncation the model name is
        // cut to 20 bytes and "+_" marks it; for example a 40-character model name with revision
        // "A" becomes its first 20 bytes + "+_A".
        String truncResult = SOADatasetHelper.truncateName(result);
        if (truncResult.length() != n) 
        {
            // It was truncated -- do it over 
            buf.delete(0, n);
            // The 20-byte cut counts bytes, not characters, so multibyte names keep fewer
            // characters. The result is not truncated a second time.
            modelName = StringUtil.truncateBytes(modelName, 20);
            buf.append(modelName).append("+_").append(revID);
            result = buf.toString();
        }
        return result;
    }
    
    /**
     * Compute the main dataset name for elem in the given revision of its
     * existing item. Returns null if the item does not exist.
     * @param elem The operation element whose main dataset name we want to find.
     */
    public static String reconcileDatasetName(OperationElement elem, String revID) throws CADPDMException
    {
        String result = null;
        Item item = SOAItemHelper.getExistingItem(elem);
        if (item != null)
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(item, revID);
            result = reconcileDatasetName(elem, rev);
        }
        return result;
    }
    
    /**
     * Compute the main dataset name for elem. In Pro/E, a model called
     * NAME will have a main dataset called NAME. In iPro, the main dataset
     * may have a different name, so for iPro models we look for a matching
     * dataset in rev and use its name; otherwise the CAD name is used.
     * 
     * @param elem The operation element whose main dataset name we want to find.
     * @param rev Assumed to match elem
     */
    public static String reconcileDatasetName(OperationElement elem, ItemRevision rev) throws CADPDMException
    {
        String result = null;
        if (isIPro(elem))
        {
            // Lets see if there is a dataset with the iPro name.
            Dataset d = getMatchingDataset(rev, elem);
            if (d != null)
                result = SOADatasetHelper.getActualName(d);
        }
        if (result == null)
            result = elem.getCADIdentifier().getCADName();
        return result;
    }

    /**
     * Rename the short file of an iPro element to the long file name of its
     * CAD file, if the short file exists and differs from the long one.
     */
    public static void renameFile(OperationElement elem)
    {
        if (!(elem instanceof IProOperationElement))
        {
            return;
        }

        File shortFile = ((IProOperationElement) elem).getShortFile();
        if (shortFile == null || !shortFile.exists())
        {
            return;
        }

        CADFile cadFile = elem.getCADFile();
        if (cadFile == null)
        {
            return;
        }
        File longFile = cadFile.getFile();
        if (longFile == null)
        {
            return;
        }
        // Do the rename
        if (!longFile.equals(FileUtil.getCanonicalFile(shortFile)))
        {
            LogHolder.debug("Renaming file ", shortFile, " to ", longFile);
            shortFile.renameTo(longFile);
        }
    }
    
    /**
     * Return whether the dataset name is consistent with the generic and 
     * non-generic scheme 
     */
    public static boolean isDatasetNameConsistent(String revName, String revID, String dsName)
    { // Case of generic
        String expectedName = IProHelper.createDatasetName(revName, revID);
        // The match ignores case: a dataset is consistent if it equals modelName_revID or, for a
        // non-generic, just the model name.
        return expectedName.equalsIgnoreCase(dsName)
            // Case of nongeneric
            || revName.equalsIgnoreCase(dsName);
    }
    
    /**
     * Return whether the dataset name is consistent with the generic and
     * non-generic scheme for the given item revision.
     */
    public static boolean isDatasetNameConsistent(ItemRevision rev, Dataset ds)
    throws CADPDMException
    {
        String revName = SOAItemHelper.getName(rev);
        String revID = SOAItemHelper.getExistingRevID(rev);
        String dsName = SOAItemHelper.getName(ds);
        return isDatasetNameConsistent(revName, revID, dsName);
    }
    
    /**
     * Find the dataset of elem's main dataset type in rev whose name is
     * consistent with elem's model name. If none matches and elem is an
     * assembly or part, the first dataset of that type is returned.
     */
    public static Dataset getMatchingDataset(ItemRevision rev, OperationElement elem)
    throws CADPDMException
    {
        String modelName = elem.getCADIdentifier().getCADName();
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        String type = info.getDatasetType();
        if (ObjectUtil.isEmpty(type))
            throw new ProgrammerException("Dataset type not set for " + elem);
        String[] types = {type}; // Look for the main dataset type only!
        String revID = SOAItemHelper.getExistingRevID(rev);
        
        // Get all datasets with the right name
        Dataset[] datasets = SOADatasetHelper.getExistingDatasets(rev, types);
        int n = datasets.length;
        for (int i = 0; i < n; ++i)
        {
            String name = SOADatasetHelper.getName(datasets[i]);
            // The first dataset of the main type whose name fits either scheme wins.
            if (isDatasetNameConsistent(modelName, revID, name))
                return datasets[i];
        }

        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        if (cad.isAssembly(elem) || cad.isPart(elem))
        {
            // For assemblies and parts the first dataset of the main type is the fallback, even if
            // its name fits neither scheme.
            if (datasets.length > 0)
                return datasets[0];
        }

        return null;
    }
    
    /**
     * Get the model name associated with the IManIdentifier. For iPro item
     * revisions this is the upper-cased item revision name; otherwise it is
     * the identifier's dataset name.
     * @param id An IManIdentifier object. 
     * @return The model name.
     */
    public static String getModelName(IManIdentifier id)
    {
        String result = null;
        try
        {
            MultiFieldKeyID[] mfkIds = new MultiFieldKeyID[1];
            mfkIds[0] = (MultiFieldKeyID) id.getMultiFieldKeyID();
            Item[] items = SOAItemHelper.findExistingItems(mfkIds);
            // Only the first found item is used, and only an iPro revision gives the upper-cased
            // revision name. Any CADPDMException falls back to the dataset name.
            if (items != null)
            {
                ItemRevision rev =
                    SOAItemHelper.getExistingItemRev(items[0], id.getItemRevision());
                if (rev != null && isIPro(rev))
                    result = SOAItemHelper.getName(rev).toUpperCase();
            } // end if
        }
        catch (CADPDMException e)
        {
            LogHolder
                .debug("CADPDMException while determining if ", id,
                    " is an iPro model; assuming it is not...");
            LogHolder.log(Log.DEBUG, e);
        }
        // non-iPro
        if (result == null)
            result = id.getDatasetName(); 
        LogHolder.debug(id, " model name is ", result);
        return result;
    } // end getModelName
    
    /**
     * Get the model name associated with the specified item, item rev, and
     * dataset: the upper-cased revision name for iPro revisions, otherwise
     * the dataset name.
     * @param item The owning item of the dataset and item rev
     * @param rev The owning item revision of the dataset
     * @param ds A CAD dataset of rev
     * @throws CADPDMException
     */
    public static String getModelName(Item item, ItemRevision rev, Dataset ds)
    throws CADPDMException
    {
        String result = null;
        if (isIPro(rev))
            result = SOAItemHelper.getName(rev).toUpperCase();
        else
            result = SOADatasetHelper.getName(ds);
        LogHolder.debug(rev, " model name is ", result);
        return result;
    } // end getModelName
    
    /**
     * Test whether the operation element corresponds to an iPro Instance model.
     * @param elem Operation Element to be examined.
     * @return Returns true if the operation element corresponds to an iPro Instance
     */
    public static boolean isInstance(OperationElement elem) throws CADPDMException
    {
        boolean result = false;
        
        // First get the Item Revision corresponding to elem
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        
        // Without an item revision, or without the Instance proe_type, the
        // element cannot be an iPro Instance. Otherwise it is one when its
        // dataset name does not fit the generic or non-generic scheme.
        String proeType = getProEType(elem);  
        // proeType comes from the PDMInfo first and may be "" but is compared directly; a null
        // value here would throw.
        if (rev != null && proeType.equals(PROE_TYPE_INSTANCE))
        {
            Dataset ds = SOADatasetHelper.getExistingDataset(elem);
            // This assumes the element has an existing dataset whenever its revision is an
            // Instance, since the dataset is passed on without a null check.
            if (!isDatasetNameConsistent(rev, ds))
                result = true;
        }
        return result;
    }
    
    /**
     * Test whether the item revision corresponds to an iPro Instance model.
     * @param rev The item revision that is subject to test
     * @return Returns true if the item revision corresponds to an iPro Instance.
     */
    public static boolean isInstance(ItemRevision rev) throws CADPDMException
    {
        boolean result = false;
        String type = getProEType(rev);
        // Converted types such as "ipem Instance" do not count as Instance, because the check
        // needs the exact unconverted value.
        if (!ObjectUtil.isEmpty(type) && type.equals(PROE_TYPE_INSTANCE))
            result = true;
        return result;
    }

    /**
     * Test whether dataset, attached to the item revision, is a Generic: the
     * revision has the Instance proe_type and the dataset name does not fit
     * the revision's naming scheme.
     * @param rev The item revision that is subject to test
     * @param dataset The dataset to check against rev
     * @return Returns true if dataset is the Generic's dataset attached to rev.
     */
    public static boolean isGeneric(ItemRevision rev, Dataset dataset) 
    throws CADPDMException
    {
        String proeType = null;
        proeType = getProEType(rev);
        if (!ObjectUtil.isEmpty(proeType) && proeType.equals(PROE_TYPE_INSTANCE))
        {
            // Only Instance revisions can hold a Generic; any dataset whose name fits neither the
            // revision's generic nor non-generic scheme is taken as the Generic.
            return ! isDatasetNameConsistent(rev, dataset);
        }
        return false;
    }
    
    /**
     * @param elem An OperationElement whose type we want to know
     * @return Whether elem's CAD type is ASM.
     */
    public static boolean isAssembly(OperationElement elem)
    {
        String type = elem.getCADIdentifier().getCADType().getString();
        return type.equals("ASM");
    }
    
    /**
     * @param dataset A dataset whose type we want to know
     * @return Whether the dataset's type is the iPro assembly type.
     */
    public static boolean isAssembly(Dataset dataset) throws CADPDMException
    {
        return isAssembly(SOADatasetHelper.getDatasetTypeString(dataset));
    }
    
    /**
     * @param datasetType The Teamcenter dataset type string
     * @return Whether the given type is the iPro assembly dataset type.
     */
    public static boolean isAssembly(String datasetType) 
    {
        return datasetType.equals("ProAsm");
    }

    /**
     * Return two file names for the dataset's named reference: first the long
     * name recorded in the LONG_FILE_NAME object (or the original name if there
     * is none), then the original file name.
     */
    public static String[] getFileName(Dataset dataset, String namedRef)
    throws CADPDMException
    {
        String[] results = null;
        try
        {
            ModelObject catLongNameObj = null;
            String[] refNames = SOAModelManagerHelper.reflectGetProperty(dataset, "ref_names").getStringArrayValue();
            ModelObject[] refObjs = SOAModelManagerHelper.reflectGetProperty(dataset, "ref_list").getModelObjectArrayValue();
            int n = refNames.length;
            for (int i = 0; i < n; ++i) 
            {
                // The named-reference names and objects are parallel arrays; the first
                // LONG_FILE_NAME reference holds the long file name object.
                if (IPRO_FILE_NAME_REF_NAME.equals(refNames[i])) 
                {
                    catLongNameObj = refObjs[i];
                    break;
                }//* end if
            } // end for
            String longFileName = null;
            if (catLongNameObj != null)
                longFileName = SOAModelManagerHelper.reflectGetProperty(catLongNameObj, IPRO_FILE_NAME_ATTR_NAME).getStringValue();
            // end if
            String origFileName = SOADatasetHelper.getFileName(dataset, namedRef);
            results = new String[2];
            // results[0] prefers the long name and falls back to the original; results[1] is only
            // the original. Either slot may stay null when no name is found.
            if (!ObjectUtil.isEmpty(longFileName)) 
            {
                results[0] = longFileName;
            } //* end if
            else if (!ObjectUtil.isEmpty(origFileName))
            {
                results[0] = origFileName;
            } //* end else if
            if (!ObjectUtil.isEmpty(origFileName))
            {
                results[1] = origFileName;
            } // end if
        } // end try
        catch (NotLoadedException e)
        {
            // The message mentions a version stamp, but the failure happened while reading the
            // dataset's file names.
            throw new PDMException(
                "Error getting version stamp from " + dataset, e);
        } // end catch
        // This checks whether the two-slot array is empty; a result with both slots null may still
        // reach the debug lines.
        if (ObjectUtil.isEmpty(results))
        {
            results = EMPTY_STRING_ARRAY;
        } // end if
        else
        {
            LogHolder.debug(dataset, " ", namedRef, " long name:  ", results[0]);
            LogHolder.debug(dataset, " ", namedRef, " short name: ", results[1]);
        } // end else
        return results;
    } //* end getFileName
    
    
    /**
     * Reserve the elements of iPro models whose item revision is modifiable
     * and which have a CAD dataset that is not reserved by anyone.
     *     
     *  @param c The collection of OperationElements to check
     */
    public static void reserveIProObjects(OperationCollection c)
    throws CADPDMException 
    {
        LogHolder.entering("IProHelper.reserveIProObjects");
        
        Iterator iter = c.getIterator();
        Collection toReserve = new ArrayList();

        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

            if (rev != null && isIPro(elem))
            {
                boolean isModifiable = SOADatasetHelper.canModify(rev);
                if (isModifiable)
                {
                    // Check all the datasets associated with this item revision to see
                    // if we need to reserve anyone.
                    ModelObject[] children = SOADatasetHelper.getCADDatasets(rev);

                    for (int i = 0; i < children.length; i++)
                    {
                        ModelObject child = children[i];
                        if (SOADatasetHelper.isPDMType(child))
                        {
                            // An element is added once for each free PDM-type dataset, so it may
                            // appear in toReserve more than once.
                            boolean isAvailable = ! SOADatasetHelper.isReservedByAnyone((Dataset) child);
                            if (isAvailable) 
                            {
                                LogHolder.debug("Element needs to be reserved: " + elem.getCADIdentifier().getCADName());
                                toReserve.add(elem);
                            }
                        }
                    }
                }
            }
        }
        if (!ObjectUtil.isEmpty(toReserve))
        {
            SOAReserver reserver = new SOAReserver(c, toReserve);
            // All collected elements are reserved together, against the same collection c.
            reserver.reserve(null);
        }
        LogHolder.exiting("IProHelper.ReserveIProObjects");
    } // end reserveIProObjects
    
    /**
     * Get the single item revision to which the dataset is attached, or, if it
     * is attached to several, the shared generic's item revision among them.
     * @return The item revision, or null if the dataset is not attached
     * to an item revision
     */
    private static ItemRevision getItemRevision(Dataset ds) 
    throws CADPDMException
    {
        ItemRevision result = null;
        ModelObject[] datasets = {ds};
        ItemRevision[][] revisions = SOADatasetHelper.findItemRevisions(datasets);
        // A dataset attached to exactly one revision gives that revision; one attached to several
        // gives the shared generic's revision, and one attached to none gives null.
        if (revisions[0].length == 1)
            result = revisions[0][0];
        else if (revisions[0].length > 1)
            result = getSharedGenericItemRevision(ds, revisions[0]);
        return result;
    } // end getItemRevision
    
    /**
     * Get the Generic master item revision of ds among all item revisions
     * to which ds is attached.
     * @param ds Child dataset whose generic master we want
     * @return The generic master's item revision, or NULL if none is found.
     * @throws CADPDMException
     */
    private static ItemRevision getSharedGenericItemRevision(Dataset ds) 
    throws CADPDMException
    {
        Dataset[] datasets = {ds};
        WorkspaceObject[][] revisions = SOADatasetHelper.findItemRevisions(datasets);
        return getSharedGenericItemRevision(ds, revisions[0]);
    } // end getSharedGenericItemRevision
    
    /**
     * Get the Generic master of ds. This is the first item revision that is
     * either not iPro or for which ds is not a Generic.
     * @param ds A dataset
     * @param revisions All item revisions related to ds, namely those which are
     * candidates for being ds' Generic master
     * @return The generic master's item revision, or NULL if none is found
     * @throws CADPDMException
     */
    private static ItemRevision getSharedGenericItemRevision(Dataset ds, WorkspaceObject[] revisions)
    throws CADPDMException
    {
        ItemRevision result = null;
        
        int n = revisions.length;
        for (int i = 0; i < n; ++i)
        {
            // Do not count revisions for which ds is a Generic as masters.
            ItemRevision masterRev = (ItemRevision) revisions[i];
            // The first candidate that is not iPro, or for which ds is not a Generic, is the
            // master. Candidate order therefore decides the result when several match.
            if (! isIPro(masterRev) || ! isGeneric(masterRev, ds))
            {
                result = masterRev;
                break;
            }
        }
        return result;
    } // end getSharedGenericItemRevision
    
    /** 
     * Find the true generic's dataset for a copied generic dataset ds. The
     * generic's item is found from the base of ds' file name, its revision
     * from the revision ID in ds' name, and the dataset is the first one of
     * ds' type in that revision whose name starts with the model name parsed
     * from ds' name.
     * @param ds The copied generic dataset. 
     * @return The true generic's dataset, or null if it was not found. 
     * @throws CADPDMException
     */
    private static Dataset getCopiedGenericDataset(Dataset ds)
    throws CADPDMException
    {
        Dataset result = null;
        String dsName = SOADatasetHelper.getActualName(ds);
        String dsType = SOADatasetHelper.getDatasetTypeString(ds);
        String nrType = SOAServiceManagerHolder.get().getSOATypeMap().getNamedRefType(dsType);
        // Determine the corresponding item, and find the dataset by that name
        String[] files = getFileName(ds, nrType);
        // files[0] is the long file name when LONG_FILE_NAME exists, otherwise the original one.
        // This index assumes getFileName found at least one name.
        CADFile f = ServiceManagerHolder.get().newCADFile(files[0]);
        String genericName = f.getBase(); 
        // items stays a one-slot array of null when the file name has no base, so the item lookup
        // below is skipped and the result is null.
        Item[] items = new Item[1];
        if (genericName != null)
        {
            String[] names = {genericName};
            items = SOAItemHelper.findExistingItems(names);
        }
        // The revision ID is taken from the text after the last underscore of the copied dataset
        // name. For example "BOLT_A" gives revision "A", and a dataset whose name starts with
        // "BOLT" is sought.
        String[] truncNameAndRev = getModelNameAndRevID(dsName);
        ItemRevision rev = null;
        if (items[0] != null)
            rev = SOAItemHelper.getExistingItemRev(items[0], truncNameAndRev[1]);
        if (rev != null)
        {
            String[] types = {dsType};  // Look for the main dataset type only!
            Dataset[] candidates = SOADatasetHelper.getExistingDatasets(rev, types); 
            for (int i = 0; i < candidates.length; ++i)
            {
                String name = SOADatasetHelper.getActualName(candidates[i]);
                if (StringUtil.startsWithIgnoreCase(name, truncNameAndRev[0]))
                {
                    result = candidates[i];
                    break;
                }
            }
        }
        if (result == null)
        {
            LogHolder.log (1,
                "Could not find true generic's dataset given copied dataset ",
                ds, "; looked in item ", items[0], ", revision ", 
                truncNameAndRev[1], " for any ", dsType,
                " dataset for assumed generic ", genericName);
        } // end if
        return result;
    } // end getCopiedGenericDataset
    
    /**
     * Parse out the model name and revision ID from a dataset name of the
     * form modelName_revID, split at the last underscore.
     * @return Returns 2 strings, first the model name, then the rev ID.
     */
    public static String[] getModelNameAndRevID(String dsName)
    {
        String[] result = {"", ""};
        // Splits at the last underscore, so "MY_PART_B" gives {"MY_PART", "B"}; a name with no
        // underscore gives {name, ""}.
        int i = dsName.lastIndexOf("_");
        if (i != -1)
        {
            result[0] = dsName.substring(0, i);
            result[1] = dsName.substring(i+1);
        }
        else
            result[0] = dsName;
        return result;
    } // end getModelNameAndRevID
    
    /**
     * Add dependency of elem to any generics and non-master components,
     * to collector ec
     * @return true if any dependency was added, false otherwise 
     */
    public static boolean addDependencies(SOAElementCollector ec, OperationElement elem, RevisionRuleHelper rule) 
    throws CADPDMException
    {
        boolean result = false;
        LogHolder.debug("Add master dependency for iPro model ", elem);
        // All three dependency kinds are tried, even after one of them has added something.
        if (addMasterDependencies(ec, elem, rule))
            result = true;
        LogHolder.debug("Add GRM dependencies for iPro model ", elem);
        if (addGRMDependencies(ec, elem, rule))
            result = true;
        LogHolder.debug("Add BOM dependencies for iPro model ", elem);
        if (isAssembly(elem)) 
        {
            if (SOABOMHelper.addDependencies(ec, elem, "view", rule))
                result = true;
        }
        return result;
    }
    
    /**
     * Get the master (generic) dependencies of elem's dataset ds.
     * @return Array of dataset dependency - Contain following sequence
     * [0] = item
     * [1] = item revision
     * [2] = dataset
     */
    public static ModelObject[] getDatasetMasterRelations(OperationElement elem, Dataset ds, RevisionRuleHelper rule) 
    throws CADPDMException
    {
        ModelObject[] result = EMPTY_MODEL_OBJECT_ARRAY;
        LogHolder.debug("Get master dependency for iPro model ", elem);
        ModelObject[] mstrDependencies = null;       
        mstrDependencies = getMasterDependencies(elem, ds, rule);
        result = new ModelObject[mstrDependencies.length];
        int idx=0;
        for (int ii = 0; ii < mstrDependencies.length; ii++)
        {
               result[idx++] = mstrDependencies[ii];
        } // end for
        return result;
    } // end getDatasetMasterRelations
    
    /**
     * Get the iPro GRM dependencies of elem's dataset ds.
     * @return Array of dataset dependencies, in triples of
     * item, item revision, dataset
     */
    public static ModelObject[] getDatasetOrdinaryRelations(OperationElement elem, Dataset ds, RevisionRuleHelper rule) 
    throws CADPDMException
    {
        ModelObject[] result = EMPTY_MODEL_OBJECT_ARRAY;
        LogHolder.debug("Get GRM dependencies for iPro dataset ", elem);
        ModelObject[] grmDependencies = null;
        grmDependencies = getGRMDependencies(elem, ds, rule);
        result = new ModelObject[grmDependencies.length];
        int idx=0;
        for (int ii = 0; ii < grmDependencies.length; ii++)
        {
            result[idx++] = grmDependencies[ii];
        } // end for
        return result;
    }
    
    /**
     * Add dependency of each element to any generics and non-master components,
     * to collector ec.
     * @return true if a dependency was added for any element
     */
    public static boolean addDependencies(SOAElementCollector ec, Collection elems, RevisionRuleHelper rule)
    throws CADPDMException
    {
        boolean result = false;
        Iterator iter = elems.iterator();
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            // Every element is processed; the result stays true once any element added something.
            if (addDependencies(ec, elem, rule))
                result = true;
        }
        return result;
    } // end addDependencies
    
    
    /**
     * If elem's dataset is a Generic, add the dependency on the generic master,
     * first trying a shared generic dataset and then a copied one.
     * @return true if a dependency was added
     */
    private static boolean addMasterDependencies(
        SOAElementCollector ec, OperationElement elem, RevisionRuleHelper rule)
    throws CADPDMException
    {
        boolean result = false;
        
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null)
            throw new ProgrammerException("Dataset not in " + elem);

        if (isGeneric(rev, ds))
        {
            // First, see if this is a Shared Generic.
            // If not, then look for a copied generic.
            // ThreeState.UNKNOWN means no generic master was found.
            ThreeState addedMaster = addMasterDependenciesSharedDataset(ec, elem, rev, ds, null, rule);
            // UNKNOWN from the shared attempt means no master revision exists, so the copied
            // generic path is tried next.
            if (addedMaster == ThreeState.UNKNOWN)
                addedMaster = addMasterDependenciesCopiedDataset(ec, elem, rev, ds, rule);
            if (addedMaster.isTrue())
                result = true;
            else if (addedMaster.isUnknown())
                LogHolder.log(Log.WARNING, rev, " is an iPro family table instance, but cannot find generic");
        }
        return result;
    } // end addMasterDependencies
    
    /**
     * Get the generic master dependencies of elem's dataset ds, first trying
     * a shared generic dataset and then a copied one.
     */
    private static ModelObject[] getMasterDependencies(OperationElement elem, Dataset ds, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ModelObject[] result = null;
        
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        // The item lookup's result is discarded; only its side effects, if any, remain.
        SOAItemHelper.getExistingItem(elem);
        if (ds == null)
            throw new ProgrammerException("Dataset not in " + elem);

        if (isGeneric(rev, ds))
        {
            // First, see if this is a Shared Generic.
            // If not, then look for a copied generic.
            result = getMasterDependenciesSharedDataset(elem, rev, ds, rule);
            // The copied path is tried only when the shared path gives an empty array; it never
            // returns null, so the null check never fails.
            if (result != null && result.length < 1)
                result = getMasterDependenciesCopiedDataset(elem, rev, ds, rule);
        }
        if (result == null)
            result = EMPTY_MODEL_OBJECT_ARRAY;
        
        return result;
    } // end getMasterDependencies 
    
    /**
     * Add the master dependency via the true generic of the copied generic ds.
     * @return UNKNOWN if no generic was found, otherwise the result of adding
     * the shared dataset dependency.
     */
    private static ThreeState addMasterDependenciesCopiedDataset(
        SOAElementCollector ec, OperationElement elem, ItemRevision rev, Dataset ds, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ThreeState result = ThreeState.UNKNOWN;
        Dataset masterDataset = getCopiedGenericDataset(ds);
        if (masterDataset != null) 
        {
            Dataset version = null;
            if (ec.isAsSavedMaster())
                version = ds;
            result = addMasterDependenciesSharedDataset(ec, elem, rev, masterDataset, version, rule);
        }
        return result;
    } // end addMasterDependenciesCopiedDataset
    
    /**
     * Returns the master dependencies via the true generic of the copied
     * generic ds, or an empty array if none is found.
     */
    private static ModelObject[] getMasterDependenciesCopiedDataset(OperationElement elem, ItemRevision rev, Dataset ds, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ModelObject[] result = null;
        
        Dataset masterDataset = getCopiedGenericDataset(ds);
        if (masterDataset != null) 
        {
            result = getMasterDependenciesSharedDataset(elem, rev, masterDataset, rule);
        }
        if (result == null)
            result = EMPTY_MODEL_OBJECT_ARRAY;
        return result;
    } // end getMasterDependenciesCopiedDataset
    
    /**
     * Finds the rev referencing the generic dataset ds and adds the master
     * dependency on it. When precise is treated as imprecise, the configured
     * revision of the master's item is used instead.
     * @param ds The Generic master dataset.
     * @return UNKNOWN if no master revision was found, TRUE if the dependency
     * was added, FALSE otherwise
     */
    private static ThreeState addMasterDependenciesSharedDataset(
        SOAElementCollector ec, OperationElement elem, ItemRevision rev, Dataset ds, Dataset version, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ThreeState result = ThreeState.UNKNOWN;
        ItemRevision masterRev = getSharedGenericItemRevision(ds);
        if (masterRev != null) // == null means a false Generic
        {
            Item masterItem = SOAItemHelper.getExistingItem(masterRev);   
            OperationCollection c = ec.getOperationCollection();
            boolean treatAsImprecise = false;
            if (c instanceof SOACheckOutCollection)
                treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration().isPreciseTreatedAsImpreciseMaster();
            String reason = null;
            // Priority: as-saved first, then revision-rule configured, then precise.
            if (version != null)
                reason = RevisionRuleHelper.getAsSavedReason();
            else if (treatAsImprecise)
            {
                // The revision rule may find no configured revision and give null; that case adds
                // nothing but still returns UNKNOWN.
                masterRev = rule.getConfiguredRevision(masterItem, masterRev);
                reason = rule.howConfigured;
            }
            else
            {
                reason = RevisionRuleHelper.getPreciseReason();
            }
            // If masterRev == null, then no configured revision was found.
            if (masterRev != null)
            {
                LogHolder.debug(elem, " is an iPro model that depends on item rev ", masterRev, 
                    " via a master relationship (reason is ", reason, ")");                    
                // Master dependencies use level 1 and GRM dependencies use level 0 in ec.add.
                if (ec.add(elem, 1, reason, masterItem, masterRev,
                        ds, version, null))
                    result = ThreeState.TRUE;
                else
                    result = ThreeState.FALSE;
            } // end if
        } // end if
        return result;
    } // end addMasterDependenciesSharedDataset
    

    /**
     * Returns the generic master dependency of ds as an ordered array of
     * modelobject tuples: (Item, ItemRevision, Dataset).
     * @param ds The dataset that is to be treated as the Generic.
     */
    private static ModelObject[] getMasterDependenciesSharedDataset(OperationElement elem, ItemRevision rev, Dataset ds, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ModelObject[] result = null;
        ArrayList modelObjectList = new ArrayList();
        ItemRevision masterRev = getSharedGenericItemRevision(ds);
        if (masterRev != null) // == null means a false Generic
        {
            Item masterItem = SOAItemHelper.getExistingItem(masterRev);   
            OperationCollection c = elem.getOperationCollection();
            boolean treatAsImprecise = false;
            if (c instanceof SOACheckOutCollection)
                treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration().isPreciseTreatedAsImpreciseMaster();
            if (treatAsImprecise)
            {
                masterRev = rule.getConfiguredRevision(masterItem, masterRev);
            }
            // If masterRev == null, then no configured revision was found.
            if (masterRev != null)
            {
                LogHolder.debug(elem, " is an iPro model that depends on item rev ", masterRev, 
                    " via a master relationship");
                modelObjectList.add(masterItem);
                modelObjectList.add(masterRev);
                modelObjectList.add(ds);   
            } // end if
        } // end if
        if (!modelObjectList.isEmpty())
        {
            // Copy the Modelobjects into an ordered array.
            Object[] myArray = modelObjectList.toArray(); 
            int cnt = myArray.length;
            result = new ModelObject[cnt];
            for (int ii = 0; ii < cnt; ii++)
            {
                result[ii] = (ModelObject) myArray[ii];
            } // end for
        } // end if
        if (result == null)
            result = EMPTY_MODEL_OBJECT_ARRAY;
        return result;
    } // end getMasterDependenciesSharedDataset 
    
    /**
     * Add dependencies of elem to the datasets it references via iPro GRMs.
     * If the item revision itself has iPro GRMs, only child revisions whose
     * names are among them are considered. A child in the same item revision
     * uses elem's item revision reason; other children are configured by the
     * revision rule when precise is treated as imprecise.
     */
    private static boolean addGRMDependencies(SOAElementCollector ec, OperationElement elem, RevisionRuleHelper rule)
    throws CADPDMException
    {
        boolean result = false;
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null)
            throw new ProgrammerException("Dataset not in " + elem);
        ModelObject[] children = SOARelationHelper.getRelations(ds, RELATION_TYPE);
        if (!ObjectUtil.isEmpty(children))
        {
            MultiFieldKeyID oldMFKID = SOAItemHelper.getExistingMFKID(elem);
            String revID     = SOAItemHelper.getExistingRevID(elem);
            OperationCollection c = ec.getOperationCollection();
            boolean treatAsImprecise = false;
            if (c instanceof SOACheckOutCollection)
                treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration().isPreciseTreatedAsImprecise();
            Collection allowedChildRevNames = new HashSet(5); 
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

            ModelObject[] revChildren =
                SOARelationHelper.getRelations(rev, RELATION_TYPE);
            // When the revision itself has Proe_reference relations, only child revisions whose
            // names are among those targets are followed. Without them every child revision is
            // allowed.
            if (!ObjectUtil.isEmpty(revChildren))
            {
                // Only child revisions named by the revision-level GRMs are allowed.
                int nRevChildren = revChildren.length;
                for (int i = 0; i < nRevChildren; ++i)
                    allowedChildRevNames.add(SOAItemHelper.getName(revChildren[i]));
            } // end if
            int nChildren = children.length;
            for (int i = 0; i < nChildren; ++i)
            {
                ModelObject comp = children [i];  
                if (!(comp instanceof Dataset))
                    throw new PDMException(
                        "Followed an iPro Proe_reference to non-Dataset: " 
                        + comp);
                LogHolder.debug(comp, " is a dataset on which ", elem, " depends via an iPro GRM");
                
                // Obtain all item revisions to which this dataset is attached.
                Dataset[] datasets = {(Dataset) comp};
                WorkspaceObject[][] revisions = SOADatasetHelper.findItemRevisions(datasets);
                int nRevisions = revisions[0].length;
                if (nRevisions == 0)
                {
                    LogHolder.log (1,
                        "Dataset ", comp, " is not attached to an item revision!  ",
                        comp, " will be ignored.");
                }
                for (int j = 0; j < nRevisions; ++j)
                {
                    ItemRevision childRev = (ItemRevision) revisions[0][j];
                    Item childItem = SOAItemHelper.getExistingItem(childRev);
                    // Revisions for which the referenced dataset is a Generic are skipped, so
                    // family table masters are not added through GRMs.
                    if ((allowedChildRevNames.size() <= 0
                            || allowedChildRevNames.contains(SOAItemHelper.getName(childRev)))
                            && !isGeneric(childRev, (Dataset) comp))
                    {
                        boolean sameRev = false;
                        // sameRev needs a known MFK; a null MFK is only logged, and the child is
                        // then treated as in another revision.
                        if (oldMFKID != null
                            && oldMFKID.equals(SOAItemHelper.getExistingMFKID(childItem))
                            && revID.equalsIgnoreCase(SOAItemHelper.getExistingRevID(childRev)))
                        {
                            sameRev = true;
                        }
                        else if (oldMFKID == null)
                        {
                            LogHolder.debug("Null MFK value found.");
                        }
                        String reason = null;
                        if (!sameRev && treatAsImprecise)
                        {
                            childRev = rule.getConfiguredRevision(childItem, childRev);
                            reason = rule.howConfigured;
                        }
                        if (sameRev)
                        {
                            LogHolder.debug(elem, " is an iPro model that depends on dataset ", 
                                comp, " in same item revision via an iPro GRM");
                            // A dependency within the same revision takes elem's own item-revision
                            // reason, and the revision rule is not applied.
                            reason = ((SOAInfo)elem.getPDMInfo()).getItemRevisionReason();
                            if (ec.add(elem, 0, reason, childItem, childRev,
                                    (Dataset)comp, null, null))
                                result = true;
                        } // end if
                        else
                        {
                            // A null childRev means the revision rule found no configured revision.
                            if (childRev != null) 
                            {
                                LogHolder.debug(elem, " is an iPro model that depends on item rev ", childRev, 
                                    " via an iPro GRM");
                                // Without treat-as-imprecise, childRev is still the attached
                                // revision, so the reason is precise.
                                if (!treatAsImprecise)
                                    reason = RevisionRuleHelper.getPreciseReason();
                                if (ec.add(elem, 0, reason, childItem, childRev,
                                        (Dataset)comp, null, null))
                                    result = true;
                            } // end if childRev != null
                        } // end else
                    } // end if name is allowable
                } // end for j
            } // end for i
        } // end if
        return result;
    } // end addGRMDependencies
        
    /**
     * Returns the GRM targets of ds as (item, revision, dataset) triples, using the same filtering
     * as addGRMDependencies.
     */
    private static ModelObject[] getGRMDependencies(OperationElement elem, Dataset ds, RevisionRuleHelper rule)
    throws CADPDMException
    {
        ModelObject[] result = null;
        ArrayList modelObjectList = new ArrayList();
        if (ds == null)
            throw new ProgrammerException("Dataset not in " + elem);
        ModelObject[] children = SOARelationHelper.getRelations(ds, RELATION_TYPE);
        if (children.length > 0)
        {
            MultiFieldKeyID oldMFKID = SOAItemHelper.getExistingMFKID(elem);
            String revID     = SOAItemHelper.getExistingRevID(elem);
            OperationCollection c = elem.getOperationCollection();
            boolean treatAsImprecise = false;
            if (c instanceof SOACheckOutCollection)
                treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration().isPreciseTreatedAsImprecise();
            Collection allowedChildRevNames = new HashSet(5); 
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

            ModelObject[] revChildren =
                SOARelationHelper.getRelations(rev, RELATION_TYPE);
            if (!ObjectUtil.isEmpty(revChildren))
            {
                // Only child revisions named by the revision-level GRMs are allowed.
                int nRevChildren = revChildren.length;
                for (int i = 0; i < nRevChildren; ++i)
                    allowedChildRevNames.add(SOAItemHelper.getName(revChildren[i]));
            } // end if
            int nChildren = children.length;
            for (int i = 0; i < nChildren; ++i)
            {
                ModelObject comp = children [i];  
                if (!(comp instanceof Dataset))
                    throw new PDMException(
                        "Followed an iPro Proe_reference to non-Dataset: " 
                        + comp);
                LogHolder.debug(comp, " is a dataset on which ", elem, " depends via an iPro GRM");
                
                // Obtain all item revisions to which this dataset is attached.
                Dataset[] datasets = {(Dataset) comp};
                WorkspaceObject[][] revisions = SOADatasetHelper.findItemRevisions(datasets);
                int nRevisions = revisions[0].length;
                if (nRevisions == 0)
                {
                    LogHolder.log (1,
                        "Dataset ", comp, " is not attached to an item revision!  ",
                        comp, " will be ignored.");
                }
                for (int j = 0; j < nRevisions; ++j)
                {
                    ItemRevision childRev = (ItemRevision) revisions[0][j];
                    Item childItem = SOAItemHelper.getExistingItem(childRev);
                    if ((allowedChildRevNames.size() <= 0
                            || allowedChildRevNames.contains(SOAItemHelper.getName(childRev)))
                            && !isGeneric(childRev, (Dataset) comp))
                    {
                        boolean sameRev = false;
                        if (oldMFKID != null
                            && oldMFKID.equals(SOAItemHelper.getExistingMFKID(childItem))
                            && revID.equalsIgnoreCase(SOAItemHelper.getExistingRevID(childRev)))
                        {
                            sameRev = true;
                        }
                        String reason = null;
                        if (!sameRev && treatAsImprecise)
                        {
                            childRev = rule.getConfiguredRevision(childItem, childRev);
                            reason = rule.howConfigured;
                        }
                        // Unlike addGRMDependencies, each match adds an (item, revision, dataset)
                        // triple, and the debug line also covers matches in other revisions.
                        if (sameRev || childRev != null)
                        {
                            LogHolder.debug(elem, " is an iPro model that depends on dataset ", 
                                comp, " in same item revision via an iPro GRM");
                            modelObjectList.add(childItem);
                            modelObjectList.add(childRev);
                            modelObjectList.add(comp);   
                        } // end if sameRev || childRev != null
                    } // end if name is allowable
                } // end for j
            } // end for comp
        } // end if
        // Copy the Modelobjects into an ordered array.
        Object[] myArray = modelObjectList.toArray(); 
        int cnt = myArray.length;
        result = new ModelObject[cnt];
        for (int ii = 0; ii < cnt; ii++)
        {
            result[ii] = (ModelObject) myArray[ii];
        } // end for
        // Never true: the array was just created, possibly with length zero.
        if (result == null)
            result = EMPTY_MODEL_OBJECT_ARRAY;
        return result;
    } // end getGRMDependencies
    
    /**
     * Collect the items that are master parents of elem into items.
     * @return false if master dependencies are not allowed for elem, otherwise
     * true unless adding the found items fails
     */
    public static boolean findMasterParentInfo(OperationElement elem, Collection items) 
    throws CADPDMException
    {
        // A disallowed master dependency returns false and adds nothing. A missing dataset returns
        // true and also adds nothing.
        if (!SOARelationHelper.isMasterDependencyAllowed(elem))
        {
            return false;
        } // end if
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds == null)
            return true;
        Map itemMap = new HashMap();
        boolean hasParents = false;
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        if (isIPro(rev))
        {
            String type = getProEType(elem);
            if (!ObjectUtil.isEmpty(type) && type.equals(PROE_TYPE_GENERIC))
            {
                String name = SOADatasetHelper.getName(elem);
                String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                String[] names = new String[1];
                String[] typeNames = new String[1];
                names[0] = name;
                typeNames[0] = dsType;
                Dataset[][] datasets = null;
                try
                {
                    datasets = SOADatasetHelper.findAll(typeNames, names);
                } // end try
                catch (SOAException e)
                {
                    throw new PDMException("Error finding all datasets named " + name, e);
                } // end catch
                if (!ObjectUtil.isEmpty(datasets))
                {
                    for (int ii = 0; ii < datasets.length; ii++)
                    {
                        // Every pass reads datasets[0][ii], so the row index is fixed at 0 while
                        // ii counts over rows; this works only for a single row.
                        if (SOAItemCollector.findPDMInfo(itemMap, datasets[0][ii]) > 0)
                        {
                            hasParents = true;
                        } // end if
                    } // end for
                } // end if
            } // end if
        }
        else
        {
            if (SOAItemCollector.findPDMInfo(itemMap, ds) > 0)
                hasParents = true;
        } // end else
        if (hasParents)
        {
            // elem's own item is not counted among its parents; with nothing else left, no parents
            // are reported.
            itemMap.remove(SOAItemHelper.getExistingMFKID(elem));
            if (itemMap.isEmpty())
                hasParents = false;
        }
        if (SOARelationHelper.addMasterParentInfo(itemMap, elem))
            hasParents = true;

        boolean result = true;
        if (hasParents)
            result = SOAItemCollector.addItemMapToItemCollection(itemMap, items);
        return result;
    }

    /**
     * Return whether elem has master parents: for iPro models, whether it is a
     * Generic; otherwise whether it has master relations or its dataset is
     * attached to more than one item revision.
     */    
    public static boolean hasMasterParents(OperationElement elem)
    throws CADPDMException
    {
        boolean result = false;
        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
        if (rev != null)
        {
            OperationElement[] elems = new OperationElement[1];
            elems[0] = elem;
            boolean[] hasMasterParents = SOARelationHelper.hasMasterParents(elems);
            // For iPro elements only the Generic proe_type counts, and the relation check result
            // is ignored. Converted "ipem Generic" makes the element non-iPro.
            if (isIPro(elem))
            {
                String type = getProEType(elem);
                if (!ObjectUtil.isEmpty(type) && type.equals(PROE_TYPE_GENERIC))
                    result = true;
            } // end if
            else if (hasMasterParents[0])
                result = true;
            else
            {
                Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                if (ds != null)
                {
                    Dataset[] datasets = new Dataset[1];
                    datasets[0] = ds;
                    ItemRevision[][] revs =
                        SOADatasetHelper.findItemRevisions(datasets);
                    result = revs[0].length > 1;
                } // end if (ds != null)
            } // end else non-iPro
        } // end if (rev != null)
        return result;
    }
    
    /**
     * Obtain the IManIdentifier of the Generic master of elem, or null if elem
     * has no existing dataset or is not iPro.
     */
    public static IManIdentifier getMasterPDMIdentifier(OperationElement elem)
    throws CADPDMException
    {
        IManIdentifier result = null;
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if (ds != null)
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            result = getMasterPDMIdentifier(rev, ds);
        }
        return result;
    }
    
    /**
     * Form the master's IManIdentifier for the object identified by id.
     * For non-iPro objects, or when the objects cannot be found, null is returned.
     */
    public static IManIdentifier getMasterPDMIdentifier(IManIdentifier id)
    throws CADPDMException
    {
        IManIdentifier result = null;

        Item[] items = SOAItemHelper.findExistingItems(
            new MultiFieldKeyID[] {(MultiFieldKeyID) id.getMultiFieldKeyID()});
        
        // This assumes findExistingItems returns an array with a null slot when nothing is found.
        if (items[0] != null)
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(items[0], id.getItemRevision());
            if (rev != null)
            {
                String name = id.getDatasetName();
                String type = id.getPDMType().getString();
                Dataset ds = SOADatasetHelper.getExistingDataset(
                    SOADatasetHelper.getCADDatasets(rev), name, type);
                if (ds != null)
                    result = getMasterPDMIdentifier(rev, ds);
            }
        }
        return result;
    }
    
    
    private static IManIdentifier getMasterPDMIdentifier(ItemRevision rev, Dataset ds)
    throws CADPDMException
    {
        IManIdentifier result = null;
        if (isIPro(rev))
        {
            if (isGeneric(rev, ds))
            {
                rev = getSharedGenericItemRevision(ds);
                // When no shared master exists, the true generic dataset is looked up by file
                // name. If that lookup or its revision lookup returns null, null is returned.
                if (rev == null) // not shared, so it is a copied generic
                {
                    ds = getCopiedGenericDataset(ds);
                    if (ds == null)
                        return null;
                    rev = getSharedGenericItemRevision(ds);
                    if (rev == null)
                        return null;
                }
            }
            
            String id = SOAItemHelper.getName(rev);
            String revID = SOAItemHelper.getExistingRevID(rev);
            String type = SOADatasetHelper.getDatasetTypeString(ds);
            String name = SOAItemHelper.getName(ds);
            
            Item item = SOAItemHelper.getExistingItem(rev);
            MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
            
            // The item ID field of the identifier is filled with the revision name.
            result = new IManIdentifier(id, revID, type, name, mfkID);
        } // end if iPro
        return result;
    }
        
    /**
     * Find the PDMInfo tuples of elem. After the regular search, the item
     * named by elem's CAD name is scanned for iPro item revisions, and their
     * datasets of elem's type are added as PDMInfo (or multi PDMInfo) of elem.
     * @return The total number of tuples found.
     */
    public static int findPDMInfo(OperationElement elem)
    throws CADPDMException
    {
        OperationElement[] elems = new OperationElement[1];
        elems[0] = elem;
        int result = SOAItemCollector.findPDMInfo(elems);

        // The item id is the Pro/E CAD model name.
        String itemID = elem.getCADIdentifier().getCADName();
        String[] itemIDs = {itemID};
        Item[] items = SOAItemHelper.findExistingItems(itemIDs);
        if (items[0] != null)
        {
            String type = SOADatasetHelper.getDatasetTypeString(elem);
            ArrayList tuples = new ArrayList(16);
            LogHolder.debug("Finding iPRO tuples for ", elem, "...");
            int n = findPDMInfo(tuples, items[0], type);
            LogHolder.debug("All iPRO tuples found for ", elem);
            if (n > 0)
            {
                // When the regular search found nothing, the last iPro tuple becomes the main
                // PDMInfo and the multi-PDMInfo list is reset. Otherwise every tuple is added to
                // the existing list.
                if (result == 0)
                {
                    // The last tuple becomes the PDMInfo, the others multi PDMInfo.
                    int last = n - 1;
                    elem.setPDMInfo((SOAInfo) tuples.get(last));                
                    if (n > 1)
                    {
                        elem.setMultiPDMInfo(null);
                        for (int i = 0; i < last; ++i)
                        {
                            SOAInfo info = (SOAInfo) tuples.get(i);
                            elem.addMultiPDMInfo(info, _comparator, false);
                        }
                    }
                } // end if
                else
                {
                    for (int i = 0; i < n; ++i)
                    {
                        SOAInfo info = (SOAInfo) tuples.get(i);
                        elem.addMultiPDMInfo(info, _comparator, false);
                    } // end for
                } // end else
            } // end if (n > 0)
            // The return value is the sum of regular and iPro tuples, so a tuple found by both
            // searches is counted twice.
            result += n;
        } // end if
        
        return result;
    } // end findPDMInfo
    
    
    /**
     * Find the PDMInfo tuples of all iPro item revisions of genericItem for
     * datasets of the given type.
     * @param tuples The tuples found thus far; new tuples are added to it.
     * @return Number of tuples added.
     */
    private static int findPDMInfo(ArrayList tuples, Item genericItem, String type) 
    throws CADPDMException
    {
        int result = 0;
        WorkspaceObject[] children = SOAItemHelper.getItemRevisions(genericItem);
        for (int i = 0; i < children.length; ++i) 
        {
            WorkspaceObject child = children[i];
            if (child instanceof ItemRevision)
            {
                ItemRevision rev = (ItemRevision) child;
                if (isIPro(rev)) 
                    result += findPDMInfo(tuples, genericItem, rev, type);
            } // end if
        } // end for
        return result;
    } // end findPDMInfo
    
    
    /**
     * Add a PDMInfo tuple for each CAD dataset of the given type in rev that
     * is not already in tuples.
     * @param tuples The tuples found thus far; new tuples are added to it.
     * @return Number found in this item revision.
     */
    private static int findPDMInfo(ArrayList tuples, Item genericItem, ItemRevision rev, String type)
    throws CADPDMException
    {
        int result = 0;
        ServiceManager sm = ServiceManagerHolder.get();
        ModelObject[] children = SOADatasetHelper.getCADDatasets(rev);
        String itemID = SOAItemHelper.getExistingItemID(genericItem);
        String revID  = SOAItemHelper.getExistingRevID(rev);
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(genericItem);
        for (int i = 0; i < children.length; ++i)
        {
            ModelObject child = children[i];
            if (SOADatasetHelper.isType(child, type)) 
            {
                String datasetName = SOAItemHelper.getName(child);
                // Tuples match on MFK, revision ID, dataset name and type, ignoring case except
                // for the MFK; this stops revisions being re-added across calls with the same
                // list.
                if (!contains(tuples, mfkID, revID, datasetName, type))
                {
                    SOAInfo info = (SOAInfo) sm.newPDMInfo();
                    info.setItemID(itemID);
                    info.setMultiFieldKeyID(mfkID);
                    info.setItemRevision(revID);
                    info.setDatasetType(type);
                    info.setDatasetName(SOAItemHelper.getName(child));
                    info.setIMANComponentItem(genericItem);
                    info.setIMANComponentItemRevision(rev);
                    info.setIMANComponentDataset((Dataset)child);
                    tuples.add(info);
                    ++result;
                    LogHolder.debug("Added ", info, " to PDMInfo list");
                } // end if not contains
            } // end if dataset type
        } // end for
        return result;
    } // end findPDMInfo
    
    private static boolean contains(ArrayList tuples, MultiFieldKeyID mfkID, String revID, 
        String datasetName, String datasetType)
    {
        int n = tuples.size();
        for (int i = 0; i < n; ++i)
        {
            SOAInfo info = (SOAInfo) tuples.get(i);
            if (info.getMultiFieldKeyID().equals(mfkID)
                    && info.getItemRevision().equalsIgnoreCase(revID)
                    && info.getDatasetName().equalsIgnoreCase(datasetName)
                    && info.getDatasetType().equalsIgnoreCase(datasetType))
            {
                return true;
            }
        }
        return false;
    } // end contains
    
    
    /**
     * Converts the iPro item revisions of the collection's elements: copies
     * their proe_type into the PDMInfo, converts the datasets, GRMs and BOMs,
     * and registers the elements at the end, after updating their permanent
     * identifiers. A conversion error is rethrown after registration.
     */
    public static void convert(CheckInCollection c)
    throws CADPDMException
    {
        LogHolder.entering("IProHelper.convert");
        ServiceManager sm = ServiceManagerHolder.get();
        CADPDMException pendingException = null;
        Collection revisions = new HashSet();
        OperationElement elem = null;

        // Get all proe_type values with a single getAttributes call.
        Collection revs = new ArrayList();
        Collection props = new ArrayList();
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {
            elem = (OperationElement) iter.next();
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            if (ObjectUtil.isEmpty(rev))
                continue;
            revs.add(rev);
            props.add(PROE_TYPE_NAME);
        }
        
        // Copy each non-empty proe_type into the PDMInfo of the first element with that revision.
        Object[] objValue = SOAAttributeHelper.getAttributes(revs, props);
        for (int ii = 0; ii < objValue.length; ii++)
        {
            String proeType = (String)objValue[ii];
            ItemRevision itemRev = (ItemRevision)revs.toArray()[ii];
            if (ObjectUtil.isEmpty(proeType))
                continue;
            else
            {
                // update the relevant PDMInfo
                iter = c.getIterator();
                while(iter.hasNext())
                {
                    OperationElement myelem = (OperationElement)iter.next();
                    ItemRevision itemRevFromElem =
                        SOAItemHelper.getExistingItemRev(myelem);
                    if (ObjectUtil.isEmpty(itemRevFromElem) || !itemRevFromElem.equals(itemRev))
                    {   continue;   }
                    SOAInfo soainf = (SOAInfo)myelem.getPDMInfo();
                    soainf.setProEType((String)objValue[ii]);
                    myelem.setPDMInfo(soainf);
                    break;
                }
            }
        }
        
        // Convert all assemblies or parts.
        iter = IteratorHelper.newOperandIterator(c.getIterator());
        ArrayList itemRevs = new ArrayList();
        ArrayList elemsToConvert = new ArrayList();
        try
        {
            while (iter.hasNext())
            {
                elem = (OperationElement) iter.next();
                ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                if (rev != null)
                {
                    String key = rev.toString();
                    if (isIPro(elem))
                    {
                        elemsToConvert.add(elem);
                        if (!revisions.contains(key))
                        {
                            itemRevs.add(rev);
                            revisions.add(key);
                        }
                    }
                }
            }
            // opElems is indexed in parallel with itemRevs inside convertItemRevSet, but
            // elemsToConvert gets every iPro element while itemRevs skips revisions already seen.
            // Two elements sharing a revision therefore shift the pairing for every later
            // revision.
            convertItemRevSet(itemRevs, elemsToConvert);
        }
        catch (CADPDMException e)
        {
            // Keep the exception so that the elements are still registered below.
            LogHolder.debug("Error converting iPro item revision for ", elem);
            LogHolder.log(Log.DEBUG, e);
            // The exception is held rather than thrown so the registry loop below still runs, and
            // it is rethrown only after LogHolder.exiting.
            pendingException = e;
        }
        
        Registry r = sm.getRegistry();
        iter = c.getIterator();
        while (iter.hasNext())
        {
            elem = (OperationElement) iter.next();
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            if (rev != null)
            {
                String key = rev.toString();
                // Only revisions collected in the conversion pass are re-registered. If the
                // conversion failed midway, those revisions are still registered, even though some
                // of their datasets may not have been renamed.
                if (key != null && revisions.contains(key)) // Revision was converted.
                {
                    SOADatasetHelper.updatePermanentIdentifier(elem);
                    r.register(elem);
                }
            }
        }

        LogHolder.exiting("IProHelper.convert");
        if (pendingException != null)
            throw pendingException;
    } // end convert
    
    /**
     * Convert the given iPro item revisions: rename their family table,
     * non-family table and other datasets, convert GRM and BOM relations,
     * and finally set the revisions' proe_type to converted values.
     * <br>It does not fix up the registry.
     * @return always null
     */ 
    public static ModelObject[][] convertItemRevSet(Collection itemRevs, Collection opElems)
    throws CADPDMException
    {
        ModelObject[][] result = null;

        // Returns null for an empty collection; every path of this method returns null.
        if (itemRevs.isEmpty())
        {
            return result;
        }
        int revCnt = itemRevs.size();
        LogHolder.debug("Convert iPRO item revisions ");
        try
        {   
            String[] datasetTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();

            ItemRevision[] itemRevArray = (ItemRevision[]) itemRevs.toArray(new ItemRevision[revCnt]);
            OperationElement[] opElemArray = (OperationElement[]) opElems.toArray(new OperationElement[opElems.size()]);
            ModelObject[][] children = SOADatasetHelper.findCADDatasets(itemRevArray);

            Collection nonFamilyTableItemRevs = new ArrayList();
            Collection familyTableItemRevs = new ArrayList();
            Collection otherItemRevs = new ArrayList();

            // Separate datasets to be renamed into 3 cases:
            //
            // A. Family table case
            // B. Non family table case
            // C. Others.
            Collection familyTableDatasetsToRename = new ArrayList();
            Collection nonFamilyTableDatasetsToRename = new ArrayList();
            Collection otherDatasetsToRename = new ArrayList();
            for (int ii = 0; ii < itemRevArray.length; ii++)
            {
                ItemRevision rev = itemRevArray[ii];
                OperationElement elem = opElemArray[ii];

                Collection familyTableDatasets = new ArrayList();
                Collection nonFamilyTableDatasets = new ArrayList();
                Collection otherDatasets = new ArrayList();

                SOARefreshManager rm = SOAServiceManagerHolder.get().getSOARefreshManager();
                
                LogHolder.debug("Convert iPRO item revision ", rev);

                String oldName = null;

                boolean instance = isInstance(rev);
                int nChldrn = children[ii].length;
                for (int jj = 0; jj < nChldrn; jj++)
                {
                    ModelObject child = children[ii][jj];

                    // A child is considered only if it is one of the mapped CAD dataset types and
                    // refresh returns it; a child the refresh manager cannot load is skipped.
                    if (SOADatasetHelper.isType(child, datasetTypes)
                        && rm.refresh(child) != null)
                    {
                        Dataset ds = (Dataset) child;
                        // A Generic's dataset attached to an instance revision goes to the family
                        // table path. Every other CAD dataset, including all datasets of
                        // non-Instance revisions, is renamed in place.
                        if (instance && isGeneric(rev, ds))
                        {
                            familyTableDatasets.add(child);
                            LogHolder.debug(rev, " is an iPRO family table instance, converting generic dataset ", ds);
                        }
                        else
                        {
                            nonFamilyTableDatasets.add(child);
                            // oldName ends up as the name of the last non family table dataset;
                            // only datasets with that exact name, ignoring case, are gathered as
                            // "other" datasets below.
                            oldName = SOADatasetHelper.getName(ds);
                        }
                    }
                }
                if (oldName != null)
                {
                    // Other datasets with the name of a non family table dataset are converted too.
                    for (int jj = 0; jj < nChldrn; jj++)
                    {
                        Dataset child = null;
                        // This cast assumes every child returned by findCADDatasets is a Dataset,
                        // because the type filter above is not applied in this loop.
                        child = (Dataset) children[ii][jj];
                        String dsName = SOADatasetHelper.getName(child);
                        if (dsName.equalsIgnoreCase(oldName))
                        {
                            LogHolder.debug("Converting other dataset ", child);
                            if (!nonFamilyTableDatasets.contains(child))
                                otherDatasets.add(child);
                        }
                    }
                }
                if (familyTableDatasets.size() > 0)
                {
                    familyTableDatasetsToRename.add(familyTableDatasets);
                    familyTableItemRevs.add(rev);
                }
                if (nonFamilyTableDatasets.size() > 0)
                {
                    nonFamilyTableDatasetsToRename.add(nonFamilyTableDatasets);
                    nonFamilyTableItemRevs.add(rev);
                }
                if (otherDatasets.size() > 0)
                {
                    otherDatasetsToRename.add(otherDatasets);
                    otherItemRevs.add(rev);
                }
            }
            
            // Case A. Family table
            if (familyTableDatasetsToRename.size() > 0)
            {
                LogHolder.debug("Rename iPRO family table datasets.");
                int n = familyTableDatasetsToRename.size();
                ModelObject[][] familyTableDatasetsToRenameArray = new ModelObject[n][];
                Iterator outerIter = familyTableDatasetsToRename.iterator();
                int outerIdx = 0;
                while(outerIter.hasNext())
                {
                    int    innerIdx  = 0;
                    Collection innerList  = (Collection)outerIter.next();
                    Iterator innerIter = innerList.iterator();
                    familyTableDatasetsToRenameArray[outerIdx] = new ModelObject[innerList.size()];
                    while(innerIter.hasNext())
                    {
                        ModelObject myDS = (ModelObject)innerIter.next();
                        familyTableDatasetsToRenameArray[outerIdx][innerIdx] = myDS;
                        innerIdx++;
                    }//inner while
                    outerIdx++;
                }//outer while
                ItemRevision [] familyTableItemRevsArray = new ItemRevision[familyTableItemRevs.size()];
                Iterator iter = familyTableItemRevs.iterator();
                int idx = 0;
                while (iter.hasNext())
                    familyTableItemRevsArray[idx++] = (ItemRevision) iter.next();

                // The instance arrays are built from familyTableItemRevs, and the family-table
                // datasets are passed at the same index. familyTableItemRevsArray above is filled
                // but the list is converted again here.
                convertFamilyTableDatasets(familyTableDatasetsToRenameArray,
                    (ItemRevision[]) familyTableItemRevs.toArray(new ItemRevision[familyTableItemRevs.size()]),
                    (OperationElement[]) opElems.toArray(new OperationElement[opElems.size()]));
            }
            // Case B. non family table
            if (nonFamilyTableDatasetsToRename.size() > 0)
            {
                LogHolder.debug("Rename iPRO non-family table datasets.");
                int n = nonFamilyTableDatasetsToRename.size();
                ModelObject[][] nonFamilyTableDatasetsToRenameArray = new ModelObject[n][];
                Iterator outerIter = nonFamilyTableDatasetsToRename.iterator();
                int outerIdx = 0;
                while(outerIter.hasNext())
                {
                    int    innerIdx  = 0;
                    Collection innerList  = (Collection)outerIter.next();
                    Iterator innerIter = innerList.iterator();
                    nonFamilyTableDatasetsToRenameArray[outerIdx] = new ModelObject[innerList.size()];
                    while(innerIter.hasNext())
                    {
                        ModelObject myRev = (ModelObject)innerIter.next();
                        nonFamilyTableDatasetsToRenameArray[outerIdx][innerIdx] = myRev;
                        innerIdx++;
                    }//inner while
                    outerIdx++;
                }//outer while
                ItemRevision [] nonFamilyTableItemRevsArray = new ItemRevision[nonFamilyTableItemRevs.size()];
                Iterator iter = nonFamilyTableItemRevs.iterator();
                int idx = 0;
                while (iter.hasNext())
                    nonFamilyTableItemRevsArray[idx++] = (ItemRevision) iter.next();

                renameDatasets(nonFamilyTableDatasetsToRenameArray,
                        nonFamilyTableItemRevsArray, opElems, false );
                LogHolder.debug("Converting iPRO GRM relations.");
                // GRMs are converted only for non family table datasets, and only after the
                // rename, so the relations keep pointing at the renamed datasets.
                convertGRMRelations(nonFamilyTableDatasetsToRenameArray,
                    nonFamilyTableItemRevsArray);
            }

            // Case C. Other datasets with a matching name; errors are ignored.
            if (otherDatasetsToRename.size() > 0)
            {
                LogHolder.debug("Rename other datasets.");
                int n = otherDatasetsToRename.size();
                ModelObject[][] otherDatasetsToRenameArray = new ModelObject[n][];
                Iterator outerIter = otherDatasetsToRename.iterator();
                int outerIdx = 0;
                while(outerIter.hasNext())
                {
                    int    innerIdx  = 0;
                    Collection innerList  = (Collection)outerIter.next();
                    Iterator innerIter = innerList.iterator();
                    otherDatasetsToRenameArray[outerIdx] = new ModelObject[innerList.size()];
                    while(innerIter.hasNext())
                    {
                        ModelObject myRev = (ModelObject)innerIter.next();
                        otherDatasetsToRenameArray[outerIdx][innerIdx] = myRev;
                        innerIdx++;
                    }//inner while
                    outerIdx++;
                }//outer while
                ItemRevision [] otherItemRevsArray = new ItemRevision[otherItemRevs.size()];
                Iterator iter = otherItemRevs.iterator();
                int idx = 0;
                while (iter.hasNext())
                    otherItemRevsArray[idx++] = (ItemRevision) iter.next();

                // A null opElems skips the PDMInfo update, and true makes rename errors for these
                // extra datasets log-only.
                renameDatasets(otherDatasetsToRenameArray,
                        otherItemRevsArray, null, true);
            }
            // Convert the BOM relations of assembly datasets.
            for (int ii = 0; ii < itemRevArray.length; ii++)
            {
                ItemRevision aRev = itemRevArray[ii];
                for (int jj = 0;  jj < children[ii].length; jj++)
                {
                    Dataset aDS = (Dataset)children[ii][jj];
                    if (SOADatasetHelper.isDatasetType(aDS) && isAssembly(aDS))
                    {
                        LogHolder.debug("Converting BOM relations in ", aRev, 
                            " for dataset ", aDS);
                        convertBOMRelations(aRev, aDS);
                    }
                }
            } // end for itemRevArray
        	// Runs only after every rename and GRM step above succeeded, so a failed conversion
        	// leaves proe_type unchanged and the revision is still seen as unconverted iPro on the
        	// next attempt.
        	setConverted(itemRevs);
        }
        catch (SOAException e)
        {
            // Only SOAException is wrapped here; a CADPDMException from the steps above propagates
            // unchanged.
            throw new PDMException("Error converting ItemRevisions: " + e);
        }
        return result;
    } // end convertItemRevSet

    /**
     * Remove all named references from each of the given datasets, deleting
     * the referenced objects.
     */
    private static void removeNamedReferences(Collection datasets)
    throws CADPDMException
    {
        Iterator iter = datasets.iterator();
        int datasetIndex = 0;
        try
        {
            Collection rmNmRefFrDsInfo = new ArrayList();
            while (iter.hasNext())
            {
                Dataset ds = (Dataset) iter.next();
                ModelObject[] mo = ds.get_ref_list();
                String[] refName = ds.get_ref_names();
                com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[] nr =
                    new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo[mo.length];
                for (int nn = 0; nn < mo.length; nn++)
                {
                    nr[nn] = new com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo();
                    // Client IDs are the positions within each dataset's reference list, for
                    // example "0", "1", "2"; the dataset client IDs count across all datasets.
                    nr[nn].clientId = Integer.toString(nn);
                    // deleteTarget is true, so the referenced objects are deleted along with the
                    // references.
                    nr[nn].deleteTarget = true;
                    nr[nn].targetObject = mo[nn];
                    nr[nn].type = refName[nn];
                }
                com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo rnm =
                    new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo();
                rnm.clientId = Integer.toString(datasetIndex);
                datasetIndex++;
                rnm.dataset = ds;
                rnm.nrInfo = nr;
                rmNmRefFrDsInfo.add(rnm);
            }
            if (!rmNmRefFrDsInfo.isEmpty())
            {
                SOAServiceManager ssm = SOAServiceManagerHolder.get();
                com.teamcenter.services.strong.core._2007_09.DataManagement dm = ssm.getDataManagementService();
                ServiceData sd = dm.removeNamedReferenceFromDataset(
                    (com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[]) rmNmRefFrDsInfo.toArray(
                        new com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo[rmNmRefFrDsInfo.size()]));
                SOAExceptionHelper.handleServiceError(sd);
            }
        }
        catch (Exception e)
        {
            // Any failure, including service errors, is turned into a CADPDMException carrying
            // only the message text.
            throw new CADPDMException(e.toString());
        }
    } // end removeNamedReferences

    /**
     * Rename the datasets of each item revision to the upper-cased revision
     * name, without creating new versions. If opElems is not empty, the
     * PDMInfo of the matching elements is updated with the renamed dataset.
     * @param ignoreException If true, errors are logged instead of thrown.
     */
    private static void renameDatasets(ModelObject[][] datasets, ItemRevision[] itemRevs,  Collection opElems, boolean ignoreException)
    throws CADPDMException
    {
        LogHolder.debug("renaming Datasets");
        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        Collection infos = new ArrayList();
        try
        {
            for (int ii = 0; ii < itemRevs.length; ii++)
            {
                ItemRevision rev = itemRevs[ii];
                String newName = SOAItemHelper.getName(rev).toUpperCase();
                Collection dsInfos = new ArrayList();
                com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo pInfo =
                    new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo();
                DataManagement.ItemRevInfo irInfo = new DataManagement.ItemRevInfo();
                irInfo.itemRevision = rev;
                pInfo.itemRevInput = irInfo;
                for (int jj = 0; jj < datasets[ii].length; jj++)
                {
                    Dataset ds = (Dataset) datasets[ii][jj];
                    com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo dsInfo =
                        new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo();
                    dsInfo.name = newName;
                    dsInfo.dataset = ds;
                    // false renames the existing dataset in place instead of creating a new
                    // version, so the dataset's identity and its relations are kept.
                    dsInfo.createNewVersion = false;
                    dsInfo.itemRevRelationName = IMAN_SPECIFICATION;
                    dsInfos.add(dsInfo);
                }
                pInfo.datasetInput = new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo[dsInfos.size()];
                Iterator iter = dsInfos.iterator();
                int idx = 0;
                while (iter.hasNext())
                    pInfo.datasetInput[idx++] = (com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo) iter.next();
                infos.add(pInfo);
            }

            com.teamcenter.services.strong.cad.DataManagementService dm = ssm.getCadDataManagementService();
            com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref =
                new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();

            DataManagement.CreateOrUpdatePartsResponse resp =
                dm.createOrUpdateParts((com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[]) infos.toArray(
                    new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[infos.size()]), pref);
            DataManagement.CreateOrUpdatePartsOutput[] output = resp.output;
            SOAExceptionHelper.handleServiceError(resp.serviceData);


            SOARefreshManager rm = ssm.getSOARefreshManager();
            rm.setRefreshed(resp.serviceData);

            // For each renamed dataset, the first operation element with the same revision and
            // dataset gets its PDMInfo name set to the revision's object_name. That name is not
            // upper-cased, unlike the name sent to the server.
            if (!ObjectUtil.isEmpty(opElems))
            {
                for (int ii = 0; ii < output.length; ii++)
                {
                    DataManagement.DatasetOutput[] dataoutput = output[ii].datasetOutput;
                    for (int jj = 0; jj < dataoutput.length; jj++)
                    {
                        Dataset ds = dataoutput[jj].dataset;
                        Iterator elemsIter = opElems.iterator();
                        while (elemsIter.hasNext())
                        {
                            OperationElement elem = (OperationElement) elemsIter.next();
                            if (ObjectUtil.isEmpty(elem))
                                continue;
                            ItemRevision elemItemRev = SOAItemHelper.getExistingItemRev(elem);
                            Dataset elemDataset = SOADatasetHelper.getExistingDataset(elem);
                            // This assumes every element in opElems has an existing revision and
                            // dataset, since both values are dereferenced here.
                            if (elemItemRev.equals(itemRevs[ii]) && elemDataset.equals(ds))
                            {
                                String dsName = elemItemRev.get_object_name();
                                updateDatasetInfo(elem, ds, dsName);
                                LogHolder.debug("updated dataset info in PDMInfo");
                                break;
                            } // end if
                        } // end while
                    } // end for jj
                } // end for ii
            } // end if
        } // end try
        catch (Exception e)
        {
            // Every exception, including runtime ones, ends here; with ignoreException set the
            // rename failure is only logged and the caller carries on.
            if (!ignoreException)
                throw new CADPDMException("Could not rename datasets: " + e);
            LogHolder.log(Log.WARNING, "Could not renamedatasets - ignoring them: " + e);
            LogHolder.log(Log.WARNING, e);
        }
    } // end renameDatasets


    /**
     * Convert the BOM relations of an assembly dataset. Currently does nothing.
     */
    private static void convertBOMRelations(ItemRevision rev, Dataset ds)
    throws CADPDMException
    {
    }


    
    /**
     * Replace the iPro GRMs of each dataset with dependency relations: a target
     * in the same item revision is kept as the dataset, other targets are
     * replaced by their item revision. If setting the new relations fails,
     * the original GRMs are restored and the error is rethrown.
     */
    private static void convertGRMRelations(ModelObject[][] datasets, ItemRevision[] revs)
    throws CADPDMException
    {
        for (int ii = 0; ii < revs.length; ii++)
        {
            ItemRevision rev = revs[ii];
            for( int jj = 0; jj < datasets[ii].length; jj++)
            {
                Dataset ds = (Dataset) datasets[ii][jj];
                
                // Get all the relations that have the Proe_reference type
                ArrayList  children = (ArrayList) SOARelationHelper.getRelationsList(ds, RELATION_TYPE);
                int n = children.size();
                if (n > 0)
                {   // The dataset has one or more relations
                    String parentKey = rev.toString();
                    Collection revisions = new HashSet(n);
                    Collection components = new ArrayList(n);
                    Iterator iter = children.iterator();
                    while (iter.hasNext())
                    {
                        ModelObject child = (ModelObject) iter.next();
                        if ( SOADatasetHelper.isDatasetType(child))  
                        {
                            Dataset childds = (Dataset) child;
                            ItemRevision childRev = getItemRevision(childds);
                            if (childRev == null)
                            {
                                // A child with no item revision aborts the conversion before any
                                // relation of this dataset has been removed.
                                throw new PDMException("No item revision found for dataset "
                                    + child);
                            }
                            else
                            {
                                String childKey = childRev.toString();
                                // A target in the same revision keeps the dataset itself, while a
                                // target in another revision is replaced by that revision, added
                                // at most once per dataset. Two datasets in revision B give a
                                // single entry for B.
                                if (childKey.equals(parentKey))
                                {
                                    components.add(child);
                                }
                                else
                                {
                                    if (revisions.add(childKey))
                                    {   
                                        components.add(childRev);
                                    }
                                }
                            }
                        }
                        else
                        {
                            LogHolder.log(Log.WARNING, 
                                "Child ", child, " of ", ds, 
                                " via ", RELATION_TYPE, " is not a dataset");
                        }
                    } //while
                    iter = children.iterator();
                    while (iter.hasNext())
                    {
                        ModelObject child = (ModelObject) iter.next();
                        LogHolder.log(Log.INFO, 
                            "Removing ", RELATION_TYPE, " between ", ds, " and ", child);
                    }
                    // The old Proe_reference relations are removed before the dependency relations
                    // are added. If the add fails, the catch below removes any partial new
                    // relations and puts the old ones back.
                    SOARelationHelper.removeRelations(ds, RELATION_TYPE, 
                        (ModelObject[]) children.toArray(new ModelObject[children.size()]));

                    String relType = SOAServiceManagerHolder.get().getSOATypeMap().getDependencyType();
                    try 
                    {
                        SOARelationHelper.setRelations(
                            ds, relType, 
                            (ModelObject[]) components.toArray(new WorkspaceObject[components.size()]));
                    }
                    catch (CADPDMException e)
                    {
                        LogHolder.debug("Error adding GRMs to ", ds, ": ", e);
                        LogHolder.debug("Attempting to recover...");
                        
                        try
                        {
                            ModelObject[] childrenCompleted =
                                SOARelationHelper.getRelations(ds, relType);
                            SOARelationHelper.removeRelations(
                                ds, relType, childrenCompleted);
                        }
                        catch (Exception exc)
                        {
                            // Not much we can do, we rethrow the first exception.
                            LogHolder.debug("Error attempting to remove new relations: ",
                                exc);
                            LogHolder.log(Log.DEBUG, exc);
                        }
                        try
                        {
                            LogHolder.debug("Attempting to restore iPro GRMs...");
                            SOARelationHelper.setRelations(ds, RELATION_TYPE, 
                                (ModelObject[]) children.toArray(new ModelObject[children.size()]));
                            LogHolder.debug("Successfully restored iPro GRMs for ",
                                ds);
                        }
                        catch (Exception exc)
                        {
                            // Not much we can do, we rethrow the first exception.
                            LogHolder.debug("Error attempting to restore iPRO GRMs: ",
                                exc);
                            LogHolder.log(Log.DEBUG, exc);
                        } //catch
                        // The original error is rethrown even after a successful restore, so the
                        // caller's conversion fails and proe_type stays unconverted.
                        throw e;  
                    }
                } // if 
            } // for jj
        } // for ii
    } // end convertGRMRelations

    private static void convertFamilyTableDatasets(ModelObject[][] datasets, ItemRevision[] itemRevs, OperationElement[] opElems)
    throws CADPDMException
    {
        // build a map of itemRevs and respective opElems
        Map opElemMap = new HashMap();
        for (int ii =0; ii < opElems.length; ii++)
        {
            SOAInfo sinfo = (SOAInfo) opElems[ii].getPDMInfo();
            String dsType = sinfo.getDatasetType();
            ItemRevision ir = sinfo.getIMANComponentItemRevision();
            for (int jj = 0; jj < itemRevs.length; jj++)
            {
                if (itemRevs[jj].equals(ir))
                {
                    // The key is the revision's string form plus "/" plus the dataset type; the
                    // lookup at the output stage builds the same key. Two elements with the same
                    // revision and dataset type collapse to the last one.
                    String itemRevKey = itemRevs[jj].toString() + '/' + dsType;
                    opElemMap.put(itemRevKey, opElems[ii]);
                    break;
                }
            }
        }
        // First rename the copied generic datasets.
        ArrayList datasetsToRename = new ArrayList();
        ArrayList itemRevsForDatasetRename = new ArrayList();

        for (int ii = 0; ii < itemRevs.length; ii++)
        {
            ArrayList datasetCollector = new ArrayList();

            for (int jj = 0; jj < datasets[ii].length; jj++)
            {
                Dataset ds = (Dataset) datasets[ii][jj];
                ItemRevision masterRev = getSharedGenericItemRevision(ds);
                if (masterRev == null)
                {
                    Dataset masterDataset = getCopiedGenericDataset(ds);
                    // A copied generic with no resolvable true generic stops the whole family
                    // table conversion before anything is renamed.
                    if (masterDataset == null)
                    {
                        throw new PDMException("Generic copy " + ds + " has no link to true generic"); 
                    }
                    masterRev = getSharedGenericItemRevision(masterDataset);
                    if (masterRev == null)
                    {
                        throw new PDMException("Cannot find generic's item revision given dataset "
                                + masterDataset);
                    } // end if
                    datasetCollector.add(ds);
                }
            }
            if (datasetCollector.size() > 0)
            {
                datasetsToRename.add((ModelObject[]) datasetCollector
                    .toArray(new ModelObject[datasetCollector.size()]));
                itemRevsForDatasetRename.add(itemRevs[ii]);
            }
        }

        if (! ObjectUtil.isEmpty(datasetsToRename))
        {
           // Copied generics are renamed first, in a separate createOrUpdateParts call, before
           // their relations are changed in the second pass.
           renameDatasets((ModelObject[][])
               datasetsToRename.toArray(new ModelObject[datasetsToRename.size()][]),
                   (ItemRevision[]) itemRevsForDatasetRename.toArray(
                       new ItemRevision[itemRevsForDatasetRename.size()]), null, false);
        }
        
        Collection dsRemoveNamedRefs = new ArrayList();
        Collection IRsNeedingOwnDatasets = new ArrayList();
        Collection partInfos = new ArrayList();
        Collection datasetsToReserve = new ArrayList();
        Map masterRevsMap = new HashMap();

        for (int ii = 0; ii < itemRevs.length; ii++)
        {
            ItemRevision rev = itemRevs[ii];
            String newName = SOAItemHelper.getName(rev).toUpperCase();
            Collection dsInfos = new ArrayList();
            com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo pInfo =
                new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo();
            DataManagement.ItemRevInfo irInfo = new DataManagement.ItemRevInfo();
            irInfo.itemRevision = rev;
            pInfo.itemRevInput = irInfo;
            for (int jj = 0; jj < datasets[ii].length; jj++)
            {
                Dataset ds = (Dataset) datasets[ii][jj];
                String datasetType = SOADatasetHelper.getDatasetTypeString(ds);
                ItemRevision masterRev = getSharedGenericItemRevision(ds);
                String masterRelType = SOAServiceManagerHolder.get().getSOATypeMap().getMasterDependencyType();
                if (masterRev == null)
                {
                    Dataset masterDataset = getCopiedGenericDataset(ds);
                    if (masterDataset == null)
                    {
                        throw new PDMException("Generic copy " + ds + " has no link to true generic");
                    }
                    masterRev = getSharedGenericItemRevision(masterDataset);
                    if (masterRev == null)
                    {
                        throw new PDMException("Cannot find generic's item revision given dataset "
                                + masterDataset);
                    } // end if
                    // masterRevsMap is keyed by the instance revision, so when a revision has
                    // several datasets the last one processed decides which master is linked to
                    // its newly created datasets below.
                    masterRevsMap.put(rev, masterRev);
                    SOARelationHelper.setRelations(ds, masterRelType, new WorkspaceObject[]
                    { masterRev });
                    // The master dependency relation is added before the IMAN_specification link
                    // to the true generic's dataset is removed, so the copy is never left without
                    // any link to its generic.
                    SOARelationHelper.removeRelations(ds, IMAN_SPECIFICATION,
                        new WorkspaceObject[]
                        { masterDataset });
                    // Named references of a copied generic are stripped in one batch after this
                    // loop, and only after the relations above have been switched.
                    dsRemoveNamedRefs.add(ds);
                }
                else
                {
                    masterRevsMap.put(rev, masterRev);
                    IRsNeedingOwnDatasets.add(rev);
                    com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo dsInfo =
                        new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo();
                    dsInfo.name = newName;
                    dsInfo.type = datasetType;
                    dsInfo.createNewVersion = true;
                    dsInfo.itemRevRelationName = IMAN_SPECIFICATION;
                    dsInfos.add(dsInfo);
                    // If it was reserved, then we will reserve the new dataset.
                    if (SOADatasetHelper.isReservedByUser(ds))
                    {
                        // The dataset is remembered by "NAME/TYPE" because the new dataset does
                        // not exist yet. It is matched against createOrUpdateParts output by name
                        // and type, case-insensitively; for example "BOLT/ProPrt" matches a
                        // returned dataset named "bolt" of type "ProPrt".
                        datasetsToReserve.add(newName + '/' + datasetType);
                    }
                }
            }

            if (dsInfos.size() > 0)
            {
                pInfo.datasetInput = (com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo[]) dsInfos.toArray(
                    new com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo[dsInfos.size()]);
                partInfos.add(pInfo);
            }
        }
        if (dsRemoveNamedRefs.size() > 0)
        {
            removeNamedReferences(dsRemoveNamedRefs);
        } // end if
        
        // This removes existing datasets, so that we can create new ones along with the
        // item info
        if (IRsNeedingOwnDatasets.size() > 0)
        {
            // Existing CAD datasets of shared-generic instances are removed before
            // createOrUpdateParts, so the new datasets with createNewVersion true do not clash
            // with the old ones under the same name.
            SOADatasetHelper.removeCADDatasets(
                (ItemRevision[]) IRsNeedingOwnDatasets.toArray(new ItemRevision[IRsNeedingOwnDatasets.size()]));
        }

        if (partInfos.size() > 0)
        {
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            com.teamcenter.services.strong.cad.DataManagementService dm = ssm.getCadDataManagementService();
            com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref =
                new com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
            DataManagement.CreateOrUpdatePartsResponse resp = 
                dm.createOrUpdateParts((com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[]) partInfos.toArray(
                    new com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo[partInfos.size()]), pref);
            SOAExceptionHelper.handleServiceError(resp.serviceData);
            SOARefreshManager rm = ssm.getSOARefreshManager();
            rm.setRefreshed(resp.serviceData);

            Collection toReserve = new ArrayList();
            for (int ii = 0; ii < resp.output.length; ii++)
            {
                DataManagement.DatasetOutput[] dsoutput = resp.output[ii].datasetOutput;
                ItemRevision rev = resp.output[ii].itemRev;
                Dataset ds = null;
                // get the dataset name and reserve the ds with the same name in datasetsToReserve
                for (int jj = 0; jj < dsoutput.length; jj++)
                {
                    ds = dsoutput[jj].dataset;
                    String dsname = SOADatasetHelper.getName(ds);
                    String dsType = SOADatasetHelper.getDatasetTypeString(ds);
                    Iterator iter = datasetsToReserve.iterator();
                    while (iter.hasNext())
                    {
                        String dsToRenameId = (String) iter.next();
                        // This split assumes neither the upper-cased revision name nor the dataset
                        // type contains "/". Otherwise strs[1] would hold only part of the type.
                        String[] strs = dsToRenameId.split("/");
                        if (dsname.equalsIgnoreCase(strs[0]) && dsType.equalsIgnoreCase(strs[1]))
                        {
                            toReserve.add(ds);
                        }
                    }
                    ItemRevision masterItemRev = (ItemRevision) masterRevsMap.get(rev);
                    String masterRelType =
                        SOAServiceManagerHolder.get().getSOATypeMap().getMasterDependencyType();
                    SOARelationHelper.setRelations(ds, masterRelType, new WorkspaceObject[]
                        { masterItemRev });
                    // update PDMInfo with new dataset info
                    String itemRevKey = rev.toString() + '/' + dsType;

                    OperationElement opElem = (OperationElement) opElemMap.get(itemRevKey);
                    if (!ObjectUtil.isEmpty(opElem))
                    {
                        SOAInfo pdmInfo = (SOAInfo) opElem.getPDMInfo();
                        pdmInfo.setIMANComponentDataset(ds);
                        opElem.setPDMInfo(pdmInfo);
                    }
                }
            }
            if (!ObjectUtil.isEmpty(toReserve))
            {
                ReservationService rs = ssm.getReservationService();
                ServiceData sd = rs.checkout(
                    (ModelObject[]) toReserve.toArray(new ModelObject[toReserve.size()]),
                    "IPro Conversion", "");
                try
                {
                    SOAExceptionHelper.handleServiceError(sd);
                } // end try
                catch(SOAException e)
                {
                    // A failed reservation of the new datasets is only logged, so conversion still
                    // counts as complete when the checkout fails.
                    LogHolder.debug(e.getMessage());
                }
            } // end if (toReserve)
        } // end if (list > 0)
    } // end convertFamilyTableDatasets

    private static void updateDatasetInfo(OperationElement op, Dataset ds, String dsname)
    throws 
        CADPDMException 
    {
        LogHolder.debug("Updating ", op, " with correct dataset name");
        SOAInfo info = (SOAInfo) op.getPDMInfo();
        info.setDatasetName(dsname);
        info.setIMANComponentDataset(ds);
    } // end updateDatasetInfo


    
    
    /**
     * Return whether any child of elem in its operation collection is a cable part.
     */
    private static boolean hasCablePart(OperationElement elem)
    {
        boolean result = false;
        OperationCollection c = elem.getOperationCollection();
        if (c != null)
        {
            CADRelation[] rels = elem.getRelations();            
            int n = rels.length;
            for (int i = 0; i < n; ++i)
            {
                // Children not found in the operation collection are skipped.
                OperationElement child = c.get(rels[i].getChild());
                if (child != null && isCablePart(child))
                {
                    result = true;
                    break;
                }
            }
        } // end if
        return result;
    } // end hasCablePart
    
    /**
     * Return whether elem is a part whose CAD subtype is harness (2).
     */
    public static boolean isCablePart(OperationElement elem)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        try
        {
            // Subtype 2 of a part is treated as a cable part; a CADPDMException is logged and
            // gives false.
            if (sm.getCADOperationHandler().isPart(elem)
                    && (sm.getCADOperationHandler().getCADSubType(elem)
                        == 2))
            {
                return true;
            }
        } // end try
        catch (CADPDMException e)
        {
            LogHolder.debug(e.getMessage());
        } // end catch
        return false;
    }
    
                   
    
    /**
     * Compute the converted proe_type value for elem from its old proe_type,
     * its CAD subtype and its family table role. Returns null when neither
     * iPro compatibility mode is active.
     */
    public static String getSubType(OperationElement elem)
    throws CADPDMException
    {
        String result = null;
        LogHolder.entering("IProHelper.getSubType");
        LogHolder.debug("IProHelper.getSubType");
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfgTest = ServiceManagerHolder.get().getConfig();
        IProConfig cfg = null;
        boolean isIProMode = false;
        boolean isIProModeLimited = false;
        if (cfgTest instanceof IProConfig)
        {
        	isIProMode = ((IProConfig)cfgTest).getIProCompatibility();
        	isIProModeLimited = ((IProConfig)cfgTest).getIProCompatibilityLimited();
        }
        if (!isIProMode && !isIProModeLimited)
        { // not in iPro mode
        	LogHolder.exiting("IProHelper.getSubType");
        	return result;
        }
        cfg = (IProConfig) cfgTest;

        String oldType = getProEType(elem);
        if (!ObjectUtil.isEmpty(oldType))
        {
            LogHolder.debug("Old proe_type is \"", oldType, "\"");  
        }
        else
        {
            LogHolder.debug("No old proe_type");
        }
        int st = 
            sm.getCADOperationHandler().getCADSubType(elem);
        LogHolder.debug("Pro/E subtype: ", LogHolder.wrap(st));
        // A converted Harness or Bulk type is not overwritten.
        if (!ObjectUtil.isEmpty(oldType) 
            && (oldType.equals(CONVERTED_PROE_TYPE_HARNESS)
                || oldType.equals(CONVERTED_PROE_TYPE_BULK)))
        {
            LogHolder.debug("Old proe_type has precedence, leave it alone");
            result = oldType;
        } // end if
        else
        if (st == 1)
        {
            result = CONVERTED_PROE_TYPE_BULK;
            LogHolder.debug("Bulk item, new proe_type should be \"", result, "\"");    
        } // end else
        else
        if ((cfg.getIProHarnessHasAssembly() && sm.getCADOperationHandler().isAssembly(elem) && hasCablePart(elem))
            || (cfg.getIProHarnessHasPart() && isCablePart(elem)))
        {
            result = CONVERTED_PROE_TYPE_HARNESS;
            LogHolder.debug("Harness, new proe_type should be \"", result, "\"");   
        } // end else
        else
        if (((SOAOperationElement) elem).isFamilyTableInstance())
        {
            if (ObjectUtil.isEmpty(oldType))
            {
                result = CONVERTED_PROE_TYPE_INSTANCE; 
                LogHolder.debug("Instance, new proe_type should be \"", result, "\"");
            } // end if
            else if (oldType.equals(CONVERTED_PROE_TYPE_INSTANCE))
            {
                LogHolder.debug("Instance, but old proe_type is the same, leave it alone");
                result = oldType;
            } // end else if
            else
            {
                result = CONVERTED_PROE_TYPE_INSTANCE;
                LogHolder.debug("Instance, new proe_type should be \"", result, "\"");   
            } // end else
        } // end if Instance
        else if (((SOAOperationElement) elem).isFamilyTableGeneric()
                   && !((SOAOperationElement) elem).isFamilyTableInstance())
        {
            if (ObjectUtil.isEmpty(oldType))
            {
                result = CONVERTED_PROE_TYPE_GENERIC;
                LogHolder.debug("Generic, new proe_type should be \"", result, "\"");
            } // end if
            else if (oldType.equals(CONVERTED_PROE_TYPE_GENERIC))
            {
                LogHolder.debug("Generic, but old proe_type is the same, leave it alone");
                result = oldType;
                
            } // end else if
            else
            {
                result = CONVERTED_PROE_TYPE_GENERIC;
                LogHolder.debug("Generic, new proe_type should be \"", result, "\"");
            } // end else
        } // end if generic
        else if (!ObjectUtil.isEmpty(oldType)
                   && !oldType.endsWith(CONVERTED_KEYWORD)
                   && !oldType.endsWith(CONVERTED_PREFIX))
        {
            if (!((SOAOperationElement) elem).isFamilyTableGeneric()
                    && !((SOAOperationElement) elem).isFamilyTableInstance())
            {
                result = CONVERTED_PROE_TYPE_N;
            }
        } // end else if
        else
        {
            result = CONVERTED_PROE_TYPE_N;
            LogHolder.debug("Empty old type, new proe_type should be \"", result, "\"");
        } // end else
        if (result != null)
        {
            LogHolder.debug("proe_type changed to \"", result, "\"");
        }
        else if (oldType != null)
        {
            result = oldType;
            LogHolder.debug("proe_type left as \"", result, "\"");
        }
        else // oldType == null
        {
            result = CONVERTED_PROE_TYPE_N;
            LogHolder.debug("proe_type changed to default value: \"", result, "\"");
        }
        LogHolder.exiting("IProHelper.getSubType");
        return result;
    } // end getSubType

} // end class IProHelper
