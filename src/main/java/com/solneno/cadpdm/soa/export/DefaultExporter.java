/*
 * Exports models from the PDM server to a target directory, optionally reserving (checking out)
 * them too. Setters first record inputs and options: explicit dataset/revision pairs,
 * instruction-file entries as Properties, flags, revision configuration and file-conflict policy.
 * export() then builds a CheckOutCollection and fills it through addModels, which adds explicit
 * inputs, instruction-file matches and then dependencies. It runs the reservation, validity and
 * directory conflict checks, and calls export(c) to reserve and export the files and update stamps
 * and the registry. The fields _collection, _exported, _explicit and _cr are reset or filled
 * during that run, so the result getters and the final summary reflect only the most recent
 * export().
 */
package com.solneno.cadpdm.soa.export;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADBOMSyncDataHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADIdentifierValidator;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncCommand;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementFilterManager;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitorImpl;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.EnablerFilterList;
import com.solneno.cadpdm.filters.OperationElementFilterHelper;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.MultiFieldKeyIDTextBuilder;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOABOMSyncDataHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAFileExporter;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOASimpleItemCollector;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectConverter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StrictBoolean;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Default implementation of Exporter, for export to file.
 */
public class DefaultExporter implements Exporter
{
    /**
     * Instruction-file keyword names; the item id and revision keywords reuse the SOA attribute
     * name strings, so an instruction file names them the same way as the attributes.
     */
    public static final String KEY_ITEM_ID = SOAAttributeName.ITEM_ID.getString();
    public static final String KEY_ITEM_REV = SOAAttributeName.ITEM_REVISION_ID.getString();
    public static final String KEY_MODEL_NAME = "model_name";
    public static final String KEY_MODEL_TYPE = "model_type";
    public static final String KEY_CHECKOUT = "checkout";
    public static final String KEY_EXPORT = "export";
    public static final String KEY_DATASET_VERSION = "dataset_version";
    /**
     * An entry carrying item_uid together with a recognised model_type skips the search path and
     * is resolved later by SOASimpleItemCollector; see the properties overload of addModels.
     */
    public static final String KEY_ITEM_UID = "item_uid";
    /**
     * addInstructionFile sets this to "true" on every entry for ETS and SwToDXF operation types,
     * and setCheckoutAndExportFlag turns it into the element's root-of-operation flag.
     */
    public static final String KEY_IS_ROOT_OF_OPERATION = "is_root_of_operation";
    
    /**
     * Resource keys handed to the alert handler when identifier conflicts among searched models
     * need the user's OK.
     */
    private static final String MSG_CHECKOUT_CONFLICTS = "com.solneno.cadpdm.soa.export.DefaultExporter.msgCheckoutConflicts";
	private static final String MSG_CHECKOUT_CONFLICTS_DETAIL = "com.solneno.cadpdm.soa.export.DefaultExporter.msgCheckoutConflictsDtl";
	/**
	 * Resource keys looked up in the service manager's resource bundle by startProgressMonitor for
	 * the monitor text and title.
	 */
	public static final String PROGRESS_MONITOR_TITLE = "com.solneno.cadpdm.soa.export.DefaultExporter.progressMonitorTitle";
	public static final String MSG_PROGRESS_MONITOR = "com.solneno.cadpdm.soa.export.DefaultExporter.msgProgressMonitor";
    /**
     * Set of keywords handleInvalidProperties accepts; any other key fails unless
     * InstructionFileReader recognises it as a property key. It is static, so it is shared by all
     * instances.
     */
    protected static Collection _keys = null;
    /**
     * Name under which the element collector keeps its list of newly added elements; each add step
     * clears the list first, so flags are applied only to the elements that step added.
     */
    private static final String COLLECTOR_ELEMENTS = "com.solneno.cadpdm.soa.export.BulkExport.newElem";

    static
    {
        // Filled once when the class loads, with every KEY_ constant declared above.
        _keys = new HashSet();
        _keys.add(KEY_ITEM_ID);
        _keys.add(KEY_ITEM_REV);
        _keys.add(KEY_MODEL_NAME);
        _keys.add(KEY_MODEL_TYPE);
        _keys.add(KEY_CHECKOUT);
        _keys.add(KEY_EXPORT);
        _keys.add(KEY_DATASET_VERSION);
        _keys.add(KEY_ITEM_UID);
        _keys.add(KEY_IS_ROOT_OF_OPERATION);
    }
    
    //change and reason for the checkout collection
    private String _changeID = null;
    /**
     * Passed to the collection as its reason in export().
     */
    private String _comment = null;
    
    //operation flags for explicit and related models
    private boolean _checkOut = false;
    /**
     * The two plain flags apply to explicit inputs, and the two Related flags apply to
     * dependencies in addDependencies. The defaults export both groups without reserving anything.
     */
    private boolean _checkOutRelated = false;
    private boolean _export = true;
    private boolean _exportRelated = true;
    /**
     * Loaded lazily by getFilter from the user's checkout filter preferences.
     */
    private EnablerFilterList _filter = null;
    
    //revision configuration; null means use the configured default
    private String _revRuleName = null;
    /**
     * A null Boolean means "not set": each getter then falls back to the SOAConfig value, and the
     * setters always store a non-null Boolean.
     */
    private Boolean _preciseIsImpreciseRelation = null;
    private Boolean _preciseIsImpreciseMaster = null;
    private Boolean _asSavedRelation = null;
    /**
     * When non-null, export() casts the collection to PECheckOutCollection and sets the simplified
     * representation type 6 and this name.
     */
    private String _arrangement = null;
    private Boolean _asSavedMaster = null;
    
    /**
     * True selects the BOM_PLUS_GRM dependency action; SwToDXF and ProeToDXF operations select it
     * regardless.
     */
    private boolean _useBOM = false;

    //fields for export to file
    private String _exportDir = null;
    /**
     * The delete and skip policies exclude each other: each setter clears the other flag when it
     * turns its own on. handleDirectoryConflict reads both flags.
     */
    private boolean _deleteFiles = false;
    private boolean _skipFiles = false;
    private boolean _attributes = true;
    /**
     * In a dry run every action is only logged, with the dryRunLabel suffix; nothing is reserved,
     * exported, stamped or registered.
     */
    private boolean _dryRun = false;
    /**
     * Two parallel lists: index i of _inputRevisions is the revision for the dataset at index i of
     * _inputDatasets. Both stay null until the first dataset is added.
     */
    private List _inputDatasets = null; //ModelObject or null
    private List _inputRevisions = null; //ModelObject or null
    /**
     * One Properties per instruction entry, from addInput with four fields or read from an
     * instruction file.
     */
    private List _inputs = new ArrayList();
    /**
     * When set, export(c) writes one instruction-file line per processed element to this path,
     * built by toInstructionString.
     */
    private String _outputPath = null;
    /**
     * Makes incomplete operations, reservation conflicts and per-element failures throw
     * ReportedException instead of only logging.
     */
    private boolean _incompleteOperationFatal = false;
    
    //need handle to complete CheckOutCollection after addModels, addDependencies
    private CheckOutCollection _collection = null;
    /**
     * CADIdentifiers of elements sent to the file exporter; a new set on each export(c), and the
     * same set object is shared with _cr.completedCheckOut.
     */
    private Collection _exported = null;
    /**
     * CADIdentifiers of the elements present in the collection before dependencies are added;
     * rebuilt by each addModels call.
     */
    private Collection _explicit = null;
    /**
     * Result record filled during the run and printed by CheckOutPrinter in the finally block of
     * export().
     */
    private CheckOutResult _cr = new CheckOutResult();

    //to show summary of elements checked out/exported
    private boolean _summary = false;

    //filter objects based on InstructionFile
    private boolean _exportWithInstructionFile = false;
	/**
	 * When skipping conflicting files, this causes an alert listing the skipped models to be
	 * shown.
	 */
	public boolean _backgroundExport = false;
	/**
	 * When true, startProgressMonitor enables and starts the operation monitor.
	 */
	public boolean _progressMonitor = false;
    
    public String getArrangement() 
    {
    	return _arrangement;
    }

    public void setBackgroundExport(boolean backgroundExportReq)
    {
    	_backgroundExport = backgroundExportReq;
    }
    
    public void setProgressMonitor(boolean progressMonitor)
    {
    	_progressMonitor = progressMonitor;
    }
    
    public void setArrangement(String arrangement) 
    {
    	_arrangement = arrangement;
    }
    
    public String getChangeID()
    {
        return _changeID;
    }
        
    public void setChangeID(String changeID)
    {
        _changeID = changeID;
    }
    
    public String getComment()
    {
        return _comment;
    }
        
    public void setComment(String comment)
    {
        _comment = comment;
    }
    
    /**
     * Loaded once and cached. A preference filter that is not already an EnablerFilterList is
     * wrapped in a new one, so addFilter and setEnabled work on any result.
     */
    public EnablerFilterList getFilter()
    {
        if (_filter == null)
            try
            {
                OperationElementFilterList f =
                    ServiceManagerHolder.get().getFilterManager().getCheckOutFilter();
                if (f instanceof EnablerFilterList)
                    _filter = (EnablerFilterList)f;
                else
                {
                    _filter = new EnablerFilterList();
                    _filter.addFilter(f);
                }
            }
            //REVIEW: Catches any and all exceptions
            catch (Exception e)
            {
                LogHolder.log(Log.DEBUG, e);
                LogHolder.log(Log.WARNING, 
                	"Cannot get default filters from user preferences, assuming default is no filters");
                // Any failure to read the preferences leaves an empty list rather than null, so
                // callers can use the result without checking.
                _filter = new EnablerFilterList();
            }
        return _filter;
    }
    
    /**
     * An unknown or failing filter name is logged and ignored rather than thrown. The filter is
     * added to the list from getFilter, so the preference filters are loaded first and the new
     * filter joins them.
     */
    public void addFilter(String name) throws Exception
    {
        OperationElementFilterManager fm = ServiceManagerHolder.get().getFilterManager();
        OperationElementSimpleFilter f = null;
        try { f = fm.getFilter(name); }
        //REVIEW: Catches any and all exceptions
        //just ignore nonexistence of filters
        catch (Exception e)
        {
            LogHolder.log(Log.DEBUG, e);
        }
        if (f == null)
            LogHolder.log(Log.WARNING, "Cannot find filter ", name, ", ignoring it");
        else
            getFilter().addFilter(f);
    }
        
    /**
     * Disables the filter list through setEnabled(false) without removing its filters; export()
     * still installs the same list object on the collection.
     */
    public void clearFilters()
    {
        getFilter().setEnabled(false);
    }
        
    public String getRevRule()
    {
        return _revRuleName;
    }
        
    public void setRevRule(String ruleName)
    {
        _revRuleName = ruleName;
    }
    
    /**
     * Sets the relation and master settings together; the separate setters allow them to differ.
     */
    public void setPreciseIsImprecise(boolean isImprecise)
    {
        setPreciseIsImpreciseRelation(isImprecise);
        setPreciseIsImpreciseMaster(isImprecise);
    }
        
    /**
     * Returns the explicit setting if one was made, otherwise the configuration value. The
     * configuration must be a SOAConfig, or the cast throws ClassCastException.
     */
    public boolean getPreciseIsImpreciseRelation()
    {
    	boolean result = false;
        if (_preciseIsImpreciseRelation == null)
        {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig)cfg).getIManPreciseIsImprecise();
        }
        else
        	result = _preciseIsImpreciseRelation.booleanValue();
        return result;
    }
        
    public void setPreciseIsImpreciseRelation(boolean isImprecise)
    {
        _preciseIsImpreciseRelation = 
        	(isImprecise ? Boolean.TRUE : Boolean.FALSE);
    }
        
    public boolean getPreciseIsImpreciseMaster()
    {
    	boolean result = false;
        if (_preciseIsImpreciseMaster == null)
        {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig)cfg).getIManPreciseIsImpreciseMaster();
        }
        else
        	result = _preciseIsImpreciseMaster.booleanValue();
        return result;
    }
        
    public void setPreciseIsImpreciseMaster(boolean isImprecise)
    {
        _preciseIsImpreciseMaster = 
        	(isImprecise ? Boolean.TRUE : Boolean.FALSE);
    }
    
    public void setAsSaved(boolean asSaved)
    {
        setAsSavedRelation(asSaved);
        setAsSavedMaster(asSaved);
    }
        
    /**
     * The fallback is the isSaved state of the configured version-relation checkout setting.
     */
    public boolean getAsSavedRelation()
    {
    	boolean result = false;
        if (_asSavedRelation == null)
        {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig)cfg).getIManVersionRelationCheckOut().isSaved();
        }
        else
        	result = _asSavedRelation.booleanValue();
        return result;
    }
        
    public void setAsSavedRelation(boolean asSaved)
    {
        _asSavedRelation = (asSaved ? Boolean.TRUE : Boolean.FALSE);
    }
        
    /**
     * Same fallback scheme as getAsSavedRelation, using the master variant of the configured
     * checkout setting.
     */
    public boolean getAsSavedMaster()
    {
    	boolean result = false;
        if (_asSavedMaster == null)
        {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig)cfg).getIManVersionRelationCheckOutMaster().isSaved();
        }
        else
        	result = _asSavedMaster.booleanValue();
        return result;
    }
        
    public void setAsSavedMaster(boolean asSaved)
    {
        _asSavedMaster = (asSaved ? Boolean.TRUE : Boolean.FALSE);
    }
        
    public boolean getUseBOM()
    {
        return _useBOM;
    }
        
    public void setUseBOM(boolean useBOM)
    {
        _useBOM = useBOM;
    }
    
    /**
     * The limit is stored through a static helper keyed by the hierarchical traversal operation
     * class, not in this instance. addDependencies reads it back with getLimit(op) and treats a
     * negative value as no limit.
     */
    public void setLevels(int levels)
    {
    	InterruptibleOperationHelper.setLimit(
    		InterruptibleOperationHelper.HierarchicalTraversalOperation.class,
			levels
		);
    }

    /**
     * Fills an empty directory from the user.dir system property and caches it. If that property
     * is also empty, the result can still be null or empty, and export() then passes a null target
     * directory.
     */
    public String getExportDir()
    {
        if (ObjectUtil.isEmpty(_exportDir))
        {
            String path = System.getProperty("user.dir");
            if (!ObjectUtil.isEmpty(path))
                _exportDir = path;
        }
        return _exportDir;
    }
        
    public void setExportDir(String path)
    {
        _exportDir = path;
    }
    
    public boolean isUpdateAttributes()
    {
    	return _attributes;
    }
    
    public void setUpdateAttributes(boolean update)
    {
    	_attributes = update;
    }

    public boolean isDeleteFiles()
    {
        return _deleteFiles;
    }
    
    /**
     * Turning deletion on clears skipping; turning it off leaves the skip flag unchanged.
     */
    public void setDeleteFiles(boolean deleteFiles)
    {
        _deleteFiles = deleteFiles;
        if(deleteFiles)
        {
        	_skipFiles = false;
        }
    }
    
    public boolean isSkipFiles() 
    {
		return _skipFiles;
	}

	/**
	 * Mirror of setDeleteFiles: turning skipping on clears deletion.
	 */
	public void setSkipFiles(boolean skipFiles) 
	{
		this._skipFiles = skipFiles;
		if(skipFiles)
        {
        	_deleteFiles = false;
        }
	}
    
    public boolean isDryRun()
    {
        return _dryRun;
    }
    
    public void setDryRun(boolean dryRun)
    {
        _dryRun = dryRun;
    }
        
    public String getOutputPath()
    {
        return _outputPath;
    }
        
    public void setOutputPath(String path)
    {
        _outputPath = path;
    }
    
    public boolean getCheckOut()
    {
        return _checkOut;
    }
        
    public void setCheckOut(boolean checkOut)
    {
        _checkOut = checkOut;
    }
    
    public boolean getCheckOutRelated()
    {
        return _checkOutRelated;
    }
        
    public void setCheckOutRelated(boolean checkOutRelated)
    {
        _checkOutRelated = checkOutRelated;
    }
    
    public boolean getExport()
    {
        return _export;
    }
        
    public void setExport(boolean export)
    {
        _export = export;
    }
    
    public boolean getExportRelated()
    {
        return _exportRelated;
    }
        
    public void setExportRelated(boolean exportRelated)
    {
        _exportRelated = exportRelated;
    }

    public boolean isIncompleteOperationFatal()
    {
        return _incompleteOperationFatal;
    }
    
    public void setIncompleteOperationFatal(boolean fatal)
    {
        _incompleteOperationFatal = fatal;
    }

    public boolean isSummary() 
    {
		return _summary;
	}

	public void setSummary(boolean summary) 
	{
		this._summary = summary;
	}

    /**
     * Creates both lists together and appends to both, which keeps them the same length so
     * addModels can pair them by index.
     */
    public void addDataset(ItemRevision revision, Dataset dataset)
    {
        if (_inputDatasets == null)
        {
            _inputDatasets = new ArrayList();
            _inputRevisions = new ArrayList();
        }
        _inputDatasets.add(dataset);
        _inputRevisions.add(revision);
    }

    public void addDatasets(ItemRevision[] revisions, Dataset[] datasets)
    {
    	// The casts only widen the array types, through Java array covariance, to reach the
    	// general overload.
    	addDatasets(
    		(ModelObject[])revisions,
			(ModelObject[])datasets
		);
    }
    
    /**
     * The loop is driven by datasets.length, so revisions must be at least as long; a shorter
     * array throws ArrayIndexOutOfBoundsException. The initial capacities apply only on the first
     * call.
     */
    public void addDatasets(ModelObject[] revisions, ModelObject[] datasets)
    {
        if (_inputDatasets == null)
        {
            _inputDatasets = new ArrayList(datasets.length);
            _inputRevisions = new ArrayList(revisions.length);
        }
        for (int i = 0; i < datasets.length; i++)
        {
            _inputDatasets.add(datasets[i]);
            _inputRevisions.add(revisions[i]);
        }
    }

    /**
     * Empty arguments are left out of the Properties, so later lookups of those keys get null,
     * which the search and the matching code treat as "any value".
     */
    public void addInput(
    	String item,
    	String rev,
    	String name,
    	String type
    )
    {
        Properties props = new Properties();
        if (!ObjectUtil.isEmpty(item)) props.put(KEY_ITEM_ID, item);
        if (!ObjectUtil.isEmpty(rev)) props.put(KEY_ITEM_REV, rev);
        if (!ObjectUtil.isEmpty(name)) props.put(KEY_MODEL_NAME, name);
        if (!ObjectUtil.isEmpty(type)) props.put(KEY_MODEL_TYPE, type);
        _inputs.add(props);
    }
    
    public void addInput(String path) throws ReportedException, Exception
    {
        addInstructionFile(path, _inputs);
    }

    /**
     * Reads entries until readProperties returns null and validates each one before adding it, so
     * a bad entry throws before any later entry is read. The flag _exportWithInstructionFile is
     * set only after the whole file has been read.
     */
    protected void addInstructionFile(String path, Collection models) 
    	throws ReportedException, Exception
    {
    	LogHolder.log(Log.INFO, "Reading instruction file ", path);
        OperationType opType = 
        	ServiceManagerHolder.get().getOperationType();
        InstructionFileReader r =
            new InstructionFileReader(new FileReader(path), path);
        try
        {
            for (Properties props = r.readProperties();
                 props != null;
                 props = r.readProperties()
            )
            {
                handleInvalidProperties(props);
                // For ETS and SwToDXF operation types, every entry is marked as a root of the
                // operation.
                if(opType.isSwToDXF()  || opType.ETS())
                	props.put(KEY_IS_ROOT_OF_OPERATION, "true");
                models.add(props);
            }
            _exportWithInstructionFile = true;
        }
        catch (NameValueReaderException e)
        {
            // Reader syntax errors become a ReportedException, on the assumption that they have
            // already been reported.
            throw new ReportedException();
        }
    }
    
    /**
     * Collects every problem before throwing, so one run logs all bad keys and values. It checks
     * for unknown keywords, checkout and export values that StrictBoolean rejects, and a
     * dataset_version that is not a positive integer. For example, dataset_version="0" makes
     * getDatasetVersionsFromProperties throw, which sets fail.
     */
    protected void handleInvalidProperties(Properties props)
        throws ReportedException, Exception
    {
        boolean fail = false;
        Enumeration iter = props.propertyNames();
        while (iter.hasMoreElements())
        {
            String key = (String)iter.nextElement();
            if (!_keys.contains(key) &&
                !InstructionFileReader.isPropertyKey(key)
            )
            {
                fail = true;
                LogHolder.log(
                    Log.ERROR, "Unrecognized keyword in instruction file: ", key
                );
            }
        }
        // Constructing a StrictBoolean here only validates the value; the parsed value is
        // discarded, and getCheckOutFromProperties parses it again later.
        String value = (String)props.get(KEY_CHECKOUT);
        try
        {
            if (!ObjectUtil.isEmpty(value))
                new StrictBoolean(value);
        }
        catch (IllegalArgumentException e)
        {
            fail = true;
            LogHolder.log(
                Log.ERROR,
                "Unrecognized keyword value for ", KEY_CHECKOUT, ": ", value
            );
        }
        value = (String)props.get(KEY_EXPORT);
        try
        {
            if (!ObjectUtil.isEmpty(value))
                new StrictBoolean(value);
        }
        catch (IllegalArgumentException e)
        {
            fail = true;
            LogHolder.log(
                Log.ERROR,
                "Unrecognized keyword value for ", KEY_EXPORT, ": ", value
            );
        }
        try
        {
            getDatasetVersionsFromProperties(props);
        }
        catch (Exception e)
        {
            fail = true;
            LogHolder.log(
                Log.ERROR,
                "Unrecognized keyword value for ",
                KEY_DATASET_VERSION, ": ", 
                (String) props.get(KEY_DATASET_VERSION)
            );
        }
        if (fail)
            throw new ReportedException();
    }
    
    /**
     * Checks each model_type against the type map, ignoring case. This needs the type map, so it
     * runs apart from the parse-time check in handleInvalidProperties. All unknown types are
     * logged before the single throw.
     */
    protected void postLogInValidateDatasetTypesInInstruction()
        throws ReportedException, Exception
    {
        boolean fail = false;
        Iterator iter = _inputs.iterator();
        while (iter.hasNext())
        {
            Properties props = (Properties)iter.next();
            String strType = (String)props.get(KEY_MODEL_TYPE);
            if (!ObjectUtil.isEmpty(strType))
            {
                PDMType objType =
                    TypeMapHelper.findPDMTypeIgnoreCase(strType);
                if (objType == null)
                {
                    fail = true;
                    LogHolder.log(
                        Log.ERROR,
                        "Unrecognized ", KEY_MODEL_TYPE,
						" in instruction file: ", strType
                    );
                }
            }
        }
        if (fail)
            throw new ReportedException();
    }
    
    /**
     * Only validator errors are fatal; warnings are logged and the method returns normally. A
     * failed validation that has only warnings therefore does not stop the export.
     */
    protected void handleInvalidModels(CheckOutCollection c)
        throws ReportedException
    {
        boolean fail = false;
        Validator v =
            ServiceManagerHolder.get().newValidator(c);
        if (!v.validate())
        {
            if (v.getErrorCount() > 0)
            {
                LogHolder.log(Log.ERROR, "Invalid models are fatal");
                fail = true;
                Iterator iter = v.getErrorIterator();
                while (iter.hasNext())
                    LogHolder.log(Log.ERROR, iter.next());
            }
            if (v.getWarningCount() > 0)
            {
                Iterator iter = v.getWarningIterator();
                while (iter.hasNext())
                    LogHolder.log(Log.WARNING, iter.next());
            }
            if (fail)
                throw new ReportedException();
        }
    }
    
    /**
     * Compares counts only. For example, 5 operands with 4 completed identifiers marks _cr as
     * incomplete and lists the one missing operand. The method throws only when incomplete
     * operations are configured as fatal.
     */
    protected void handleIncompleteOperation(
        OperationCollection c, Collection completed
    )
        throws ReportedException
    {
        _cr.completed = true;
        boolean incomplete = false;
        if (completed.size() < c.getSizeOperands())
        {
            _cr.completed = false;
            incomplete = true;
            LogHolder.log(
                Log.WARNING,
                "The previous operation did not complete for these models:"
            );
            Iterator iter = 
                IteratorHelper.newIncompleteOperandIterator(c.getIterator(), completed);
            while (iter.hasNext())
                LogHolder.log(Log.WARNING, "  Did not complete ", iter.next());
        }
        if (incomplete && isIncompleteOperationFatal())
        {
            LogHolder.log(Log.ERROR, "Incomplete operations are fatal");
            throw new ReportedException();
        }
    }
    
    /**
     * Builds one line in instruction-file syntax from an element's current state, for example
     * export="true" checkout="false" item_id="..." item_revision_id="..." model_name="..."
     * model_type="..." followed by multi-field key text. Each value passes through
     * replaceTokenDelimiter so it can be read back by InstructionFileReader.
     */
    public static String toInstructionString(CheckOutElement elem) throws Exception
    {
        StringBuffer buf = new StringBuffer();
        String op = "=";
        String quote = "\"";
        buf.append(KEY_EXPORT).append(op).append(quote).append(elem.isOperand()).append(quote);
        buf.append(" ").append(KEY_CHECKOUT).append(op).append(quote).append(elem.isReserved()).append(quote);
        String itemId = 
        	InstructionFileReader.replaceTokenDelimiter(
        		SOAItemHelper.getNewOrExistingItemID(elem)
    		);
        buf.append(" ").append(KEY_ITEM_ID).append(op).append(quote).append(itemId).append(quote);
        String revId = 
        	InstructionFileReader.replaceTokenDelimiter(
        		SOAItemHelper.getExistingRevID(elem)
    		);
        buf.append(" ").append(KEY_ITEM_REV).append(op).append(quote).append(revId).append(quote);
        SOAConfig cfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
        String modelName = 
        	InstructionFileReader.replaceTokenDelimiter(
        		SOADatasetHelper.getName(elem)
			);
        // With long names enabled, the dataset name is shortened by SOADatasetHelper.truncateName
        // before it is written.
        if (cfg.getIManLongNames())
            buf.append(" ").append(KEY_MODEL_NAME).append(op).append(quote)
                .append(SOADatasetHelper.truncateName(modelName))
                .append(quote);
        else
            buf.append(" ").append(KEY_MODEL_NAME).append(op).append(quote)
                .append(modelName)
                .append(quote);
        String modelType = 
        	InstructionFileReader.replaceTokenDelimiter(
        		elem.getCADIdentifier().getCADType().getString()
			);
        buf.append(" ").append(KEY_MODEL_TYPE).append(op).append(quote)
            .append(modelType)
            .append(quote);
        // This flag goes to writeMultiFieldKeyID as its exclude-item-id argument, and it is true
        // whenever an item_id value was written above.
        boolean excludeItemID = !ObjectUtil.isEmpty(itemId); //key or cross-key has ID
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
        MultiFieldKeyIDTextBuilder mfkTextBuilder = new MultiFieldKeyIDTextBuilder();
        String mfkValues = mfkTextBuilder.writeMultiFieldKeyID(mfkID, excludeItemID);
        buf.append(mfkValues);
        return buf.toString();
    }
    
    /**
     * Scans every instruction entry that carries a dataset_version and finds the collection
     * element whose item UID, item id, revision, dataset name and CAD type all match exactly
     * (case-sensitive); a key the entry leaves out matches anything. It records that element's
     * first-version dataset and the requested number. Only the first matching element per entry
     * is taken.
     */
    private void addOperandAndDatasetVersionInfo(
        CheckOutCollection c, LinkedHashMap<CADIdentifier, Integer> elemTobeProcessMap, ArrayList datasetList
	) throws Exception
    {
        LogHolder.entering("DefaultExporter.addOperandAndDatasetVersionInfo");
        Iterator propIter = _inputs.iterator();
        while (propIter.hasNext())
        {
            Properties props = (Properties)propIter.next();
            // A result of -1 means the entry has no dataset_version, and the entry is skipped.
            int dsVersionInFile = getDatasetVersionsFromProperties(props);
            if(dsVersionInFile > 0)
            {
            	String keyItemID = (String)props.get(KEY_ITEM_ID);
            	String keyItemRev = (String)props.get(KEY_ITEM_REV);
            	String keyModelName = (String)props.get(KEY_MODEL_NAME);
            	String keyModelType = (String)props.get(KEY_MODEL_TYPE);
            	String keyItemUID = (String)props.get(KEY_ITEM_UID);

            	Iterator elemIter = c.getIterator();
            	while (elemIter.hasNext())
            	{
            		CheckOutElement elem = (CheckOutElement)elemIter.next();
            		
            		String item_id = SOAItemHelper.getExistingItemID(elem);
            		String Item_revision = SOAItemHelper.getExistingRevID(elem);
            		String dataset_name = SOADatasetHelper.getName(elem);
            		String dataset_type = elem.getCADIdentifier().getCADType().toString();
            		Item item = SOAItemHelper.getExistingItem(elem);

            		// A missing key acts as a wildcard. When a UID is given, an element without an
            		// existing item cannot match, because of the item != null test.
            		if((keyItemUID == null || item != null && keyItemUID.equals(item.getUid())) &&
            				(keyItemID == null || keyItemID.compareTo(item_id) == 0) &&
            				(keyItemRev == null || keyItemRev.compareTo(Item_revision) == 0) &&
            				(keyModelName == null || keyModelName.compareTo(dataset_name) == 0) &&
            				(keyModelType == null || keyModelType.compareTo(dataset_type) == 0))
            		{
            			Dataset ds0 = SOADatasetHelper.getExistingDataset(elem);
            			// The break is reached only when the element has an existing dataset, so a
            			// matching element without a dataset lets the search continue to the next
            			// element.
            			if(ds0 != null)
            			{
            				// The dataset list drops repeated datasets, and the map keeps the
            				// first version requested for each identifier. setDatasetVersionInfo
            				// relies on the two staying the same size and in step.
            				if(!datasetList.contains(ds0))
                            	datasetList.add(ds0);
            				if (!elemTobeProcessMap.containsKey(elem.getCADIdentifier()))
            					elemTobeProcessMap.put(elem.getCADIdentifier(), dsVersionInFile);
            				break;
            			}
            		}
            	}
            }
        }
        LogHolder.exiting("DefaultExporter.addOperandAndDatasetVersionInfo");
    }

    /**
     * Loads the versions of all collected datasets in one call. For each element in the map, it
     * stores the version whose number matches the requested one on the element's SOAInfo. For
     * example, dataset_version=3 among versions 1 to 5 stores version 3; if no version matches,
     * the element is left unchanged.
     */
    private void setDatasetVersionInfo(CheckOutCollection c) throws Exception 
    {
        LogHolder.entering("DefaultExporter.setDatasetVersionInfo");
        LinkedHashMap<CADIdentifier, Integer> elemTobeProcessMap = new LinkedHashMap();
        ArrayList datasetList = new ArrayList();

        //Collect the datasets named in the instruction file with a dataset version,
        //and keep a map of element -> requested dataset version.
        addOperandAndDatasetVersionInfo(c, elemTobeProcessMap, datasetList);
        if(datasetList.size() > 0 && elemTobeProcessMap.size() > 0)
        {
            //Fill in info for the dataset whose version is to be derived
        	Dataset[] datasets = new Dataset[datasetList.size()];
        	datasetList.toArray(datasets);
        	Dataset[][] datasetsVersions = SOADatasetHelper.loadAllDatasetVersions(datasets);
        	// Row i of the loaded versions is paired with the i-th map entry, in insertion order.
        	// When the sizes differ, the pairing would not line up, and no version is set at all.
        	if(elemTobeProcessMap.size() == datasetsVersions.length)
        	{
        		int index = 0;
        		Iterator iter = elemTobeProcessMap.entrySet().iterator();
        		while (iter.hasNext())
        		{
        			Map.Entry entry = (Map.Entry)iter.next();
        			CADIdentifier cadID = (CADIdentifier)entry.getKey();
        			int version = (Integer)entry.getValue();
        			Dataset[] dsversions = datasetsVersions[index];
        			for(int j = 0; j < dsversions.length; j++)
        			{
        				Dataset ds = dsversions[j];
        				if (SOADatasetHelper.getDatasetVersion(ds) == version)
        				{
        					// The element is fetched again from the collection by its identifier,
        					// because the map holds identifiers only.
        					CheckOutElement elem = (CheckOutElement)c.get(cadID);
        					((SOAInfo)elem.getPDMInfo()).setIMANComponentDatasetVersion(ds);
        					break;
        				}
        			}
        			index++;
        		}
        	}
        } 
        
        LogHolder.exiting("DefaultExporter.setDatasetVersionInfo");
    }

    /**
     * Builds the explicit set in stages: dataset/revision pairs, then instruction entries, either
     * searched into a folder collection or resolved by UID, then dataset versions. Every element
     * present at that point is recorded in _explicit and marked preferred before dependencies are
     * collected. It returns true when any stage added something.
     */
    protected boolean addModels(CheckOutCollection c)
        throws Exception
    {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        // Rebuilt on every call, so _explicit describes only the current run.
        _explicit = new HashSet();
        //temporarily remove checkout filters
        OperationElementFilterList f = c.getFilter();
        // The explicit inputs are gathered with no checkout filter; the saved filter is restored
        // before addDependencies, so only dependency collection is subject to it.
        c.setFilter(null);
        // Clears state held in SOADependencyCollector before new roots are collected.
        SOADependencyCollector.clearRootDrawings();
        SOAElementCollector ec = 
        	new SOAElementCollector(c);
        ec.setNewElementCollection(
        	COLLECTOR_ELEMENTS, new ArrayList()
        );
        // Elements added before the reset below become roots of the operation; dependencies are
        // added with this turned off.
        ec.setAddAsRoot(true);
        
        //Add all input Dataset and Item Revisions to the collector
        if (!ObjectUtil.isEmpty(_inputDatasets)) 
        {
        	int n = _inputDatasets.size();
        	for (int i = 0; i < n; i++) 
        	{
        		Dataset ds = (Dataset)_inputDatasets.get(i);
        		ItemRevision r = (ItemRevision)_inputRevisions.get(i);
        		if (addModels(ec, r, ds))
        			result = true;
        	}
        }

        Iterator propIter = _inputs.iterator();
        Collection mapPropsToBeProcessWithUIDs = new ArrayList();
        SOAFolderCollection fc = null;
        while (propIter.hasNext())
        {
        	Properties props = (Properties)propIter.next();
        	// The folder collection is created only when there is at least one instruction entry,
        	// so with dataset inputs alone fc stays null.
        	if(fc == null)
        	{
        		fc =	SOAServiceManagerHolder.get().newSOAFolderCollection();
        	}
        	if (addModels(fc, props, mapPropsToBeProcessWithUIDs))
       			result = true;
        }
       	// When any UID entry exists, this branch runs, and the searched folder collection fc is
       	// copied into c below only when the non-UID entries found models.
       	if(!ObjectUtil.isEmpty(mapPropsToBeProcessWithUIDs))
       	{
       		InterruptibleOperation op =
		        	new SOASimpleItemCollector(mapPropsToBeProcessWithUIDs, c, null);
		    if(InterruptibleOperationHelper.executeOperation(op, c))
		    {
		    	setCheckoutAndExportFlag(mapPropsToBeProcessWithUIDs,c);
		    }
		    else
		    {
		    	LogHolder.log(Log.WARNING, "No models found with instruction file properties");
		    }
       	}
       	// Example: with only dataset inputs, fc is null and there are no UID entries, so this
       	// branch is entered but the inner null check skips the copy.
       	if(fc != null && fc.getSize() > 0 || ObjectUtil.isEmpty(mapPropsToBeProcessWithUIDs))
       	{
       		if(fc != null)
       		{
       			AlertHandler ah = sm.getAlertHandler();
            	Validator v = new CADIdentifierValidator(fc, false, true);
            	// Identifier conflicts among the searched models are put to the user. Choosing
            	// Cancel cancels the export; with OK the elements are copied into c.
            	if (!v.validate() && !ah.confirmValidatorOKCancel(MSG_CHECKOUT_CONFLICTS, MSG_CHECKOUT_CONFLICTS, MSG_CHECKOUT_CONFLICTS_DETAIL, MSG_CHECKOUT_CONFLICTS_DETAIL, v))
            		throw new UserCancelException();
       		
            	// Copies the searched elements into c, merging them with elements already there;
            	// see copyElements.
            	copyElements(c, fc, ec);
       		}
       	}
       	
       	//Copy input Dataset version information to the operation element
       	setDatasetVersionInfo(c);
         	
       	// Every element in c at this point counts as explicit, including elements added through
       	// UID resolution.
       	Iterator elemIter = c.getIterator();
    	while (elemIter.hasNext())
    	{
    		OperationElement elem = (OperationElement)elemIter.next();
    		elem.getPDMInfo().setPreferred(true);
    		_explicit.add(elem.getCADIdentifier());
    	}

        // Restore checkout filters
        c.setFilter(f);
        ec.setAddAsRoot(false);
        
        if (addDependencies(ec))
		{
        	result = true;
		}
        
        //If Revision rule specified does not exists, then result should be false
        if(SOADependencyCollector._noRevRule)
        	result = false;

        return result;
    }
    
    /**
     * Adds one explicit dataset with its item and revision. If the given dataset is the first
     * version, as returned by getDataset0, dsVer becomes null; otherwise the first version and the
     * given version are both passed to the collector. Only the elements this call adds receive the
     * explicit export and checkout flags.
     */
    private boolean addModels(
		SOAElementCollector ec,
		ItemRevision revision, 
		Dataset dataset
	) throws Exception 
	{
		boolean result = false;
		Item item = SOAItemHelper.getExistingItem(revision);
		Dataset dsVer = dataset;
		Dataset ds0 = SOADatasetHelper.getDataset0(dataset);
		if (dsVer == ds0) 
		{
			dsVer = null;
		}
		Collection newElements = ec.getNewElementCollection(COLLECTOR_ELEMENTS);
		// Clearing first limits the flag loop below to this add's new elements.
		newElements.clear();
		boolean added = 
        	ec.add(null, 0, null, item, revision, ds0, dsVer, null);
        if (added) {
            result = true;
            boolean export = getExport();
            boolean checkout = getCheckOut();
            Iterator iter = newElements.iterator();
            while (iter.hasNext())
            {
            	CheckOutElement elem = (CheckOutElement)iter.next();
                elem.setOperand(export);
                elem.setReserved(checkout);
            }
        }
		return result;
	}

    /**
     * Returns true when the entry was deferred or its search succeeded, even if filtering then
     * left no model. A UID entry whose model_type is missing or unknown is searched instead of
     * being deferred.
     */
    private boolean addModels(SOAFolderCollection c, 
    					Properties props,
    					Collection mapPropsToBeProcessWithUIDs)
    						throws Exception
    {
    	boolean result = false;
    	
    	
    	String item = (String)props.get(KEY_ITEM_ID);
    	String rev = (String)props.get(KEY_ITEM_REV);
    	String name = (String)props.get(KEY_MODEL_NAME);
    	String typeStr = (String)props.get(KEY_MODEL_TYPE);
    	PDMType type = null;
    	if(!ObjectUtil.isEmpty(typeStr))
    		type = TypeMapHelper.findPDMTypeIgnoreCase(typeStr);
    	String isRootOfOperation = (String)props.get(KEY_IS_ROOT_OF_OPERATION);
    	String itemUID = (String) props.get(KEY_ITEM_UID);
    	if (!ObjectUtil.isEmpty(itemUID) &&
        		type != null)
    	{
    		HashMap map = new HashMap();
    		map.put(KEY_ITEM_UID,itemUID);
    		// The flags are stored as the strings "true" or "false" and read back with
    		// Boolean.valueOf in setCheckoutAndExportFlag. A missing root marker is stored as null
    		// and reads back as false.
    		map.put(KEY_MODEL_TYPE,type.toString());
    		map.put(KEY_MODEL_NAME,name);
    		map.put(KEY_ITEM_REV,rev);
    		boolean export = getExportFlag(props);
    		map.put(KEY_EXPORT,String.valueOf(export));
    		boolean checkout = getCheckOutFlag(props);
    		map.put(KEY_CHECKOUT,String.valueOf(checkout));
    		map.put(KEY_IS_ROOT_OF_OPERATION,isRootOfOperation);
    		mapPropsToBeProcessWithUIDs.add(map);
    		result = true;
    	}
    	else
    	{
    		SOAServiceManager ssm = SOAServiceManagerHolder.get();
	    	// Each entry is searched into its own folder collection, so
	    	// selectModelMatchingInstructionFileData filters only this entry's results before they
	    	// are merged into the shared collection.
	    	SOAFolderCollection fc =	ssm.newSOAFolderCollection();
	        SOAOperationHandler tceng =
	            (SOAOperationHandler)ServiceManagerHolder.get().getPDMOperationHandler();
	        InterruptibleOperation op =
	            tceng.search(item, rev, type, name, fc, null);
	        if(InterruptibleOperationHelper.executeOperation(op, fc))
	        {
	        	result = true;
	        	selectModelMatchingInstructionFileData(fc, props);
	        	if(fc.getSize() > 0)
	        	{
	            	c.add(fc,null);
	        	}
	        	else
	        	{
	        		LogHolder.log(Log.WARNING, "Model not found for instruction file property : ", props);
	        	}
	        }
	        else
	        {
	        	LogHolder.log(Log.WARNING, "Model not found for instruction file property : ", props);
	        }
    	}
    	return result;
    }
    
    /**
     * Adds dependencies of the current elements and flags the newly added ones with the related
     * settings. The traversal runs only when related export or checkout is wanted. If a level
     * limit left more to traverse, it runs again under the configured autocomplete filter.
     */
    private boolean addDependencies(SOAElementCollector ec)
        throws Exception
    {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler iman =
            (SOAOperationHandler)sm.getPDMOperationHandler();
        InterruptibleOperation op = iman.addDependencies(ec);
        int levels = InterruptibleOperationHelper.getLimit(op);
        // A limit of 0 or more counts as limited; a negative limit means unlimited traversal.
        boolean limited = (levels >= 0);
        op.setLimit(levels);
        Collection newElements = ec.getNewElementCollection(COLLECTOR_ELEMENTS);
        newElements.clear();
        boolean export = getExportRelated();
        boolean checkout = getCheckOutRelated();
        if (export || checkout)
            result = op.execute();
        if (op.hasMore())
        {
            OperationElementFilterList f = 
            	sm.getConfig().getCheckOutDependenciesAutoCompleteFilter();
            ec.getOperationCollection().setFilter(f);
            // With no autocomplete filter, only one more level is taken (limit 1); with a filter,
            // the traversal runs to the end (limit -1) and the filter decides what is added.
            op.setLimit((f == null) ? 1 : -1);
            if (op.execute())
                result = true;
        }
        if (result)
        {
            Iterator iter = newElements.iterator();
            while (iter.hasNext()) {
                CheckOutElement elem = (CheckOutElement)iter.next();
                // Under a level limit, a new element gets the related flags only if it has all its
                // relations. For example, with levels=1, an element whose own dependencies lie
                // beyond the limit gets its operation flags cleared, so it is neither exported nor
                // reserved.
                if (!limited || elem.hasAllRelations()) {
                    elem.setOperand(export);
                    elem.setReserved(checkout);
                }
                else
                    elem.clearOperationFlags();
            }
        }
        return result;
    }
    
    /**
     * Checks each element on its own. An element that cannot be exported to the target loses both
     * flags; one that cannot be reserved loses only the reserve flag and is still exported. A
     * query failure is logged and the loop continues. The method throws only if incomplete
     * operations are configured as fatal.
     */
    protected void handleReservationConflict(CheckOutCollection c)
        throws ReportedException
    {
        boolean fail = false;
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        // The canonical form of the target directory is what canExport checks each element
        // against.
        File target = FileUtil.getCanonicalFile(c.getTargetDirectory());
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement)iter.next();
            try
            {
                if (elem.isOperand() && !pdm.canExport(elem, target))
                {
                    LogHolder.log(Log.WARNING,
                        elem,
                        " cannot be exported to ",
                        target,
                        " (already checked out to that directory)"
                    );
                    elem.setOperand(false);
                    elem.setReserved(false);
                    fail = true;
                }
                if (elem.isReserved() && !pdm.canReserve(elem))
                {
                    // The reserving user is named only when the dataset is reserved by someone;
                    // otherwise a generic message is logged.
                    if (SOADatasetHelper.isReservedByAnyone(elem))
                        LogHolder.log(Log.WARNING,
                            elem,
                            " cannot be checked out, reserved by ",
                            SOADatasetHelper.getReservationUser(elem).get_user_name()
                        );
                    else
                        LogHolder.log(Log.WARNING,
                            elem,
                            " cannot be checked out"
                        );
                    elem.setReserved(false);
                    fail = true;
                }
            }
            catch (Exception e)
            {
                LogHolder.log(Log.ERROR,
                    "Error querying ",
                    elem,
                    " for reservation conflicts"
                );
                LogHolder.log(e);
                fail = true;
            }
        }
        if (fail && isIncompleteOperationFatal())
        {
            LogHolder.log(Log.ERROR, "Incomplete operations are fatal");
            throw new ReportedException();
        }
    }
    
    /**
     * Applies the file-conflict policy when the CAD handler finds models or files already in the
     * target directory. Skip mode clears the flags of the found models and records them in _cr.
     * The default mode lists every conflicting file and throws. Delete mode deletes the files, or
     * only logs the deletions in a dry run.
     */
    protected void handleDirectoryConflict(CheckOutCollection c)
        throws ReportedException, Exception
    {
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        Collection modelsInDirectory = new HashSet();
        Collection filesInDirectory = new HashSet();
        if (cad.findInDirectory(c,  modelsInDirectory,  filesInDirectory))
        {
        	if(isSkipFiles())
        	{
        		_cr.skippedCheckOut = modelsInDirectory;
        		_cr.skippedCheckOutAlerted = true;
        		Iterator iter = modelsInDirectory.iterator();
        		while (iter.hasNext())
        		{
        			CADIdentifier id = (CADIdentifier)iter.next();
                	OperationElement elem = c.get(id);
                	// Identifiers found on disk that are not in the collection are ignored.
                	if (elem == null) continue;
        			elem.clearOperationFlags();
        			LogHolder.log(Log.WARNING, "Skipping ", id);
        		}
        		// In a background export the skipped models are shown in an alert, which also
        		// starts the progress monitor.
        		if(_backgroundExport)
        		{
        			displayConflictingFilesAlert();
        		}
        		
        	}
        	else
        	{
        		if(!isDeleteFiles())
	            {
	        		Iterator iter = filesInDirectory.iterator();
	        		while (iter.hasNext())
	        		{
	        			File f = (File)iter.next(); 
	        			LogHolder.log(
	            				Log.ERROR, "File already exists in export directory: ", f.getPath()
	            		);
	        		}
	            	// Thrown after all conflicting files are logged, so the user sees the full
	            	// list at once.
	            	throw new ReportedException();
	            }
	            Iterator iter = filesInDirectory.iterator();
	            while (iter.hasNext())
	            {
	            	File f = (File)iter.next(); 
	                if (isDryRun())
	                    LogHolder.log(
	                        Log.WARNING, "Deleting ", f.getPath(), dryRunLabel()
	                    );
	                else
	                {
	                    LogHolder.log(Log.WARNING, "Deleting ", f.getPath());
	                    if (f.exists())
	                        f.delete(); //not concerned about success or failure
	                }
	            }
        	}
        }
        else
            LogHolder.debug("No conflicting files in export directory");
    }

	/**
	 * Forces graphical mode only while the alert is shown, then restores the previous setting.
	 * startProgressMonitor then switches graphical mode on again if the monitor is enabled.
	 */
	private void displayConflictingFilesAlert() 
	{
		ServiceManager sm = ServiceManagerHolder.get();
    	boolean graphical = sm.isGraphical();
    	sm.setGraphical(true);
    	String[] columnHeadersName = { "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblColumnHeaderModel" };
		MessagePrinter mp = new ListPrinter("com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDtl",_cr.skippedCheckOut,columnHeadersName);
		AlertHandler _alertHandler = sm.getAlertHandler();
		_alertHandler.alert(AlertHandler.INFO,"com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkipped",mp);
		sm.setGraphical(graphical);
		startProgressMonitor();
	}
    
    /**
     * Permanent identifiers are updated for every element in the collection, but stamps and
     * registry entries only for the given identifiers that are present in it. The registry is then
     * updated with revisions and datasets through SOARegistryUpdateHelper.
     */
    protected void updateStampsAndRegister(OperationCollection c, Collection ids)
        throws Exception
    {
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        OperationElement[] elems = c.toArray();
        if (!ObjectUtil.isEmpty(elems))
        {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Updating Permanent Identifiers");
            pdm.updatePermanentIdentifier(elems);
        }
        Registry r = sm.getRegistry();
        Iterator idIter = ids.iterator();
        while (idIter.hasNext())
        {
            CADIdentifier id = (CADIdentifier)idIter.next();
            OperationElement elem = c.get(id);
            if (elem == null) continue;
            pdm.updateStamp(elem);
            r.register(elem);
        }

        //Update the registry with ItemRevision and Dataset
        SOARegistryUpdateHelper regUpdate = new SOARegistryUpdateHelper();
        regUpdate.updateRegistry(c);
    }
    
    /**
     * Get the CheckOutCollection created by the last call to the
     * export() method.
     * @return the CheckOutCollection created by the last call to export()
     */
    public CheckOutCollection getCheckOutCollection()
    {
        return _collection;
    }
    
    /**
     * Get the elements that were originally added to the Exporter
     * via the addInput(), addDataset(), and addDatasets() methods.
     * 
     * @return elements originally added to this exporter,
     * as CADIdentifier objects.
     */
    public Collection getExplicitOnly()
    {
        return _explicit;
    }
    
    /**
     * Get the elements that were successfully exported.
     * 
     * @return the successfully exported elements,
     * as CADIdentifier objects.
     * @see CheckOutCollection
     */
    public Collection getExported()
    {
        return _exported;
    }
    
    /**
     * Get the Dataset objects that were exported.
     * 
     * @return the Dataset objects that were successfully exported.
     */
    public Dataset[] getExportedDatasets()
        throws Exception
    {
        // The result is sized by _exported and filled in the collection's iteration order, keeping
        // only elements whose identifiers are in _exported.
        if (ObjectUtil.isEmpty(_exported))
            return SOADatasetHelper.EMPTY_DATASET_ARRAY;
        Dataset[] result = new Dataset[_exported.size()];
        Iterator iter = IteratorHelper.newMemberIterator(_collection.getIterator(), _exported);
        int i = 0;
        while (iter.hasNext()) {
        	OperationElement elem = (OperationElement)iter.next();
            result[i] = SOADatasetHelper.getExistingDataset(elem);
            i++;
        }
        return result;
    }

    /**
     * Get the ItemRevision objects that were exported.
     * 
     * @return the ItemRevision objects that were successfully exported.
     */
    public ItemRevision[] getExportedRevisions()
        throws Exception
    {
        if (ObjectUtil.isEmpty(_exported))
            return SOADatasetHelper.EMPTY_ITEM_REVISION_ARRAY;
        ItemRevision[] result = new ItemRevision[_exported.size()];
        Iterator iter = IteratorHelper.newMemberIterator(_collection.getIterator(), _exported);
        int i = 0;
        while (iter.hasNext()) {
        	OperationElement elem = (OperationElement)iter.next();
            result[i] = SOAItemHelper.getExistingItemRev(elem);
            i++;
        }
        return result;
    }

    /**
     * Intersection of the explicit and exported identifiers; it returns null before the first
     * export, not an empty set.
     */
    public Collection getExportedExplicitOnly()
    {
        if ((_explicit == null) || (_exported == null))
            return null;
        Collection result = new HashSet(_explicit.size());
        Iterator iter = _explicit.iterator();
        while (iter.hasNext())
        {
            CADIdentifier id = (CADIdentifier)iter.next();
            if (_exported.contains(id))
                result.add(id);
        }
        return result;
    }
    
    public Dataset[] getExportedDatasetsExplicitOnly()
        throws Exception
    {
        // Unlike getExportedDatasets, the walk starts from the root elements only and is narrowed
        // to explicit and then exported identifiers. Because the final count is not known in
        // advance, a list is used.
        if (ObjectUtil.isEmpty(_exported))
            return SOADatasetHelper.EMPTY_DATASET_ARRAY;
        ArrayList result = new ArrayList(_exported.size());
        Iterator iter = _collection.getIteratorRootOnly();
        iter = IteratorHelper.newMemberIterator(iter, _explicit);
        iter = IteratorHelper.newMemberIterator(iter, _exported);
        while (iter.hasNext()) {
        	OperationElement elem = (OperationElement)iter.next();
            result.add(SOADatasetHelper.getExistingDataset(elem));
        }
        return (Dataset[])result.toArray(new Dataset[result.size()]);
    }

    public ItemRevision[] getExportedRevisionsExplicitOnly()
        throws Exception
    {
        if (ObjectUtil.isEmpty(_exported))
            return SOADatasetHelper.EMPTY_ITEM_REVISION_ARRAY;
        ArrayList result = new ArrayList(_exported.size());
        Iterator iter = _collection.getIteratorRootOnly();
        iter = IteratorHelper.newMemberIterator(iter, _explicit);
        iter = IteratorHelper.newMemberIterator(iter, _exported);
        while (iter.hasNext()) {
        	OperationElement elem = (OperationElement)iter.next();
            result.add(SOAItemHelper.getExistingItemRev(elem));
        }
        return (ItemRevision[])result.toArray(new ItemRevision[result.size()]);
    }
    
    /**
     * Classifies each element by its operand (export) and reserved (checkout) flags and logs the
     * action. It then reserves the gathered identifiers before exporting files. The finally block
     * always closes the output, updates stamps and the registry unless this is a dry run, saves
     * the registry and checks for incomplete operations. It returns true if any element had an
     * action.
     */
    protected boolean export(CheckOutCollection c)
        throws ReportedException, Exception
    {
        LogHolder.log(Log.INFO, "Exporting Teamcenter objects");
        boolean result = false;

        LogHolder.log(c);

        _collection = c;
        _exported = new HashSet();
        ServiceManager sm = ServiceManagerHolder.get();
        Collection completed = new HashSet();
        Collection reserved = new HashSet();
        // The result record holds this same set, so identifiers added to _exported below are
        // visible in the summary.
        _cr.completedCheckOut = _exported;
        PrintWriter out = null;
        if (!ObjectUtil.isEmpty(getOutputPath()))
        {
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // If the sanitizer returns no stream, no instruction output is written and the export
            // continues.
            FileOutputStream fileOutputStream = fileSanitizer.newFileOutputStream(getOutputPath());
            if (fileOutputStream != null)
    			out = new PrintWriter(fileOutputStream);
        }
        try
        {
            Iterator iter = c.getIterator();
            while (iter.hasNext()) {
            	CheckOutElement elem = (CheckOutElement)iter.next();
                try
                {
                    boolean didSomething = true;
                    // Elements whose CAD type string equals sldtbx, ignoring case, are logged as
                    // Toolbox models and not exported. They are still counted as completed, so
                    // they are not reported as incomplete.
                    if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx")){
                    	LogHolder.log(Log.WARNING,
                                "Cannot export Toolbox model ", elem                                );
                    	completed.add(elem.getCADIdentifier());
                    	continue;
                    }
                    if (elem.isOperand() && elem.isReserved()) {
                        if (isDryRun())
                            LogHolder.log(
                                Log.INFO,
                                "Checkout & export ",
                                elem,
                                dryRunLabel()
                            );
                        else
                        {
                            LogHolder.log(Log.INFO, "Checkout & export ", elem);
                            reserved.add(elem.getCADIdentifier());
                            _exported.add(elem.getCADIdentifier());
                        }
                    }
                    else if (elem.isOperand()) {
                        if (isDryRun())
                            LogHolder.log(
                                Log.INFO, "Export ", elem, dryRunLabel()
                            );
                        else
                        {
                            LogHolder.log(Log.INFO, "Export ", elem);
                            _exported.add(elem.getCADIdentifier());
                        }
                    }
                    else if (elem.isReserved()) {
                        if (isDryRun())
                            LogHolder.log(
                                Log.INFO, "Checkout ", elem, dryRunLabel()
                            );
                        else
                        {
                            LogHolder.log(Log.INFO, "Checkout ", elem);
                            reserved.add(elem.getCADIdentifier());
                        }
                    }
                    else
                        didSomething = false;
                    // In a dry run, elements are also counted as completed and written to the
                    // output file, but are not added to reserved or _exported.
                    if (didSomething) {
                        result = true;
                        completed.add(elem.getCADIdentifier());
                        if (out != null)
                            out.println(
                                toInstructionString(elem)
                            );
                    }
                }
                catch (Exception e) {
                    LogHolder.log(Log.ERROR, "Failure while processing ", elem);
                    LogHolder.log(e);
                    if (isIncompleteOperationFatal())
                        throw new ReportedException();
                }
            }
            // Reservation runs before the file export for the same collection.
            if (reserved.size() > 0) {
                SOAReserver reserver = new SOAReserver(c);
                reserver.reserve(reserved);
            }
            if (_exported.size() > 0) {
                SOAFileExporter exporter = new SOAFileExporter(c);
                exporter.initialize();
                // Export init errors are handled before any file is exported, and file export is
                // enabled only when incomplete operations are not fatal.
                exporter.handleExportInitError(c, isIncompleteOperationFatal());
                exporter.setFileExport(!isIncompleteOperationFatal());
                exporter.export(_exported);
            }
        }
        catch(UserCancelException e)
        {
        	result = false;
            LogHolder.debug("UserCancelException thrown as export failed for root of operation models ",e);
            // A user cancel is rethrown after the finally block has still saved the registry and
            // checked completion.
            throw e;
        }
        finally
        {
            if (out != null)
                out.close();
            // Failures here are only logged, so the registry save and the completion check below
            // still run.
            try
            {
                if (!isDryRun())
                {
                    updateStampsAndRegister(c, completed);
                    sm.getAuxFileCopier().checkOut(c, _exported);
                }
            }
            catch (Exception e)
            {
                LogHolder.log(e);
            }
            sm.getRegistry().saveRegistry();
            handleIncompleteOperation(c, completed);
        }
        return result;
    }
    
    /**
     * Entry point that builds and configures the collection, fills it through addModels, and runs
     * file-name and stamp updates, filtering, pre-validation and the conflict checks in that
     * order. It then calls export(c), and for ETS or SwToDXF operations opens the exported roots
     * in the CAD session and syncs attributes. A summary is shown only on success.
     */
    public boolean export() 
    	throws ReportedException, Exception
    {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        // The operation type is forced to CHECKOUT unless the run is an ETS or SwToDXF operation,
        // which keep their own type.
        if (!sm.getOperationType().ETS() && 
    		!(sm.getOperationType().isSwToDXF()))
        	sm.setOperationType(
        		OperationType.CHECKOUT
    		);
        CheckOutCollection c = sm.newCheckOutCollection();
        c.setFilter(getFilter());

        String arrangement = getArrangement();
        if(arrangement != null)
        {
        	((PECheckOutCollection) c).setSimpRepType(6);
        	((PECheckOutCollection) c).setSimpRepName(arrangement);
        }
        
        if (getUseBOM())
        	c.setDependencyAction(DependencyAction.BOM_PLUS_GRM);

        if (sm.getOperationType().isSwToDXF() || 
			sm.getOperationSubType().isProeToDXF())
        	c.setDependencyAction(DependencyAction.BOM_PLUS_GRM);
        
        String path = getExportDir();
        File targetDirectory = null;
        // With no usable path, the target directory stays null.
        if (!ObjectUtil.isEmpty(path))
        {
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
    		targetDirectory = fileSanitizer.newFileLogError(path);
        }
        c.setTargetDirectory(targetDirectory);
        SOACheckOutCollection ic = (SOACheckOutCollection)c;
        ic.setChangeID(getChangeID());
        ic.setReason(getComment());
        SOARevConfiguration rc = ic.getSOARevConfiguration();
        rc.setRevisionRuleName(getRevRule());
        rc.setPreciseTreatedAsImprecise(getPreciseIsImpreciseRelation());
        rc.setPreciseTreatedAsImpreciseMaster(getPreciseIsImpreciseMaster());
        rc.setAsSaved(getAsSavedRelation());
        rc.setAsSavedMaster(getAsSavedMaster());
        try
        {
            if (addModels(c))
            {
                SOAOperationHandler tceng =
                    (SOAOperationHandler)sm.getPDMOperationHandler();
                // File names are set for the target directory before handleDirectoryConflict,
                // which looks in that directory for files that already exist.
                tceng.updateFileNames(
                    c, tceng.newObjectFilterForDirectory(c.getTargetDirectory())
                );
                tceng.updateStamps(c, null);
                OperationElementFilterHelper.applyFilter(c);
                sm.getSynchronizationHandler().doPreValidationChecksOnCollection(c, false);
                // Reservation conflicts are resolved before validation, so models that lose their
                // flags here are not later reported as directory conflicts.
                handleReservationConflict(c);
                handleInvalidModels(c);
                handleDirectoryConflict(c);
                
                //fetch relation metadata needed for deferred rename
                SOAConnection connection = (SOAConnection)sm.getPDMConnection();
                // Relation metadata is prefetched only when deferred rename is enabled on open; a
                // failure is logged and the export continues.
                if(connection.isDeferredRenameEnabledOnOpen())
                {
                    try
                    {
                        SOAMetadataMediator metadataMediator = 
                            (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
                        metadataMediator.getRelMetaData(c.toArray());
                    }
                    catch (Exception ex)
                    {
                        LogHolder.log(Log.ERROR, ex);
                        LogHolder.log(
                            Log.ERROR,
                            "Error while getting existing Deferred Rename conditions to open" +
                            "the parent"
                        );
                    }
                }
                
                if (export(c))
                {
                    result = true;
                    if (isUpdateAttributes())
                    {
                    }
                	OperationType opType = sm.getOperationType();
                	// Only root elements that are operands are opened in the CAD session.
                	if(opType.ETS() || opType.isSwToDXF())
                	{
                		// open the ETS models in ETS session
                		try {
                		CADOperationHandler cad = sm.getCADOperationHandler();
                		Iterator rootIter = c.getIteratorRootOnly();
                		OperationElement rootElem = null;
                		while(rootIter.hasNext())
                		{
                			rootElem = (OperationElement) rootIter.next();
                			if (rootElem.isOperand())
                			{
                				LogHolder.log(Log.INFO, rootElem + " is an operand, opening in SW");
                				cad.open(rootElem);
                			}
                		}
                	
                		//Need to synchronize attributes from Teamcenter to SW
                		if(opType.isSwToDXF() || 
                				sm.getOperationSubType().isProeToDXF())
                		{
                			// Attributes are copied from PDM to CAD only for collection elements
                			// whose identifiers are among the models open in the session.
                			Collection inSessionModels = cad.getAllModelsInSession();
                			Iterator iter = c.getIterator();
                			AttributeCopier attrCopier = sm.getAttributeCopier();
                			//separate collection of in-session elements for the attribute sync
                			Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList();
                			while(iter.hasNext())
                			{
                				OperationElement elem = (OperationElement)iter.next();
                				if (inSessionModels.contains(elem.getCADIdentifier()))
                				{
                					elemsToUpdateCadAttribute.add(elem);
                				}
                			}
                			CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);
                			attrCopier.pdmToCAD(attributeSyncCollection);

                			// The BOM occurrence-attribute sync runs only when
                			// SOADependencyCollector reports it enabled for this collection. It
                			// uses the target directory as its work folder and the identifiers of
                			// the root elements as its roots.
                			if(SOADependencyCollector.isPdmtocadBOMAttrSyncEnabled(c))
                			{
                				CADBOMSyncDataHelper bomSyncDataHelper = new SOABOMSyncDataHelper(c,
                						true,
                						CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY);

                				CADStructureSyncCollection cadSyncColl = bomSyncDataHelper.getBOMSyncStructureData();

                				CADStructureSyncCommand structSyncCmd = new CADStructureSyncCommand();

                				structSyncCmd.setStructureSyncData(cadSyncColl);

                				structSyncCmd.setWorkFolder(c.getTargetDirectory().getPath());

                				structSyncCmd.setSkipRemoveExcludeFromBOM(true);
                				structSyncCmd.setRootModels(ObjectUtil.ConvertCollection(c.getIteratorRootOnly(),
                						new ObjectConverter<CADIdentifier, OperationElement>()
                						{
                							public CADIdentifier Convert(OperationElement elem)
                							{
                								return elem.getCADIdentifier();
                							}
                						}
                				)
                				);

                				structSyncCmd.execute();
                			}
                		}
                		}
                		catch (Exception e)
                		{
                			//Could not open the root model in session.
                			//Attributes will not be updated for this model
                			LogHolder.debug("Could not open the root model in session and/or map attributes");
                			// A failure to open or sync is logged at debug level, and the export
                			// result stays true.
                			LogHolder.log(Log.HIGH_LEVEL_DEBUG, e);
                		}
                	}
                }
                else
                {
                	LogHolder.log(Log.INFO, "No models were exported or reserved from Teamcenter");
                }
            }
            else
            {
            	if(SOADependencyCollector._noRevRule)
            		LogHolder.log(Log.ERROR, "The specified revision rule does not exist.");
            	else
            		LogHolder.log(Log.INFO, "No models were found in Teamcenter");
            	
            }
        }
        finally
        {
            // The summary runs only after a successful export. With summary on, graphical mode is
            // switched on; otherwise the text message is printed to standard output, except for
            // ETS and dispatcher-duplicate runs. The alert method is called in both cases, and the
            // graphical setting is then restored.
            if (result)
            {
            	boolean graphical= sm.isGraphical();
            	if(isSummary())
            		sm.setGraphical(true);
            	else //For TC to SW do not show PrinterSummary
            		if(!sm.getOperationType().ETS() && !sm.getOperationSubType().isDispatcherDuplicate())
            		{
            			String msg = new CheckOutPrinter(_cr).getAlertMessage();
            			System.out.println(msg);
            		}
            	new CheckOutPrinter(_cr).showAlertMessageNoSummaryShowOptionChecked();
            	sm.setGraphical(graphical);
            }
        }
        return result;
    }
    
    /**
     * Suffix appended to log messages for actions skipped in a dry run.
     */
    public String dryRunLabel()
    {
        return " (dry_run)";
    }
    
    /**
     * Three-state result: null when the key is absent or empty, so the caller's default applies.
     * Any value StrictBoolean rejects becomes a ConfigurationException.
     */
    public static Boolean getExportFromProperties(Properties props)
        throws CADPDMException
    {
        Boolean result = null;
        String value = (String)props.get(KEY_EXPORT);
        if (!ObjectUtil.isEmpty(value))
        {
            try
            {
                result = StrictBoolean.valueOf(value).getBoolean();
            }
            catch (IllegalArgumentException e)
            {
                throw new ConfigurationException(
                    "Illegal value \"" + value + "\" for " + KEY_EXPORT +
						" attribute in instruction file"
                );
            }
        }
        return result;
    }
    
    /**
     * Returns -1 when the key is absent or empty. For example, "3" gives 3, while "0", "-2" or "x"
     * throw ConfigurationException.
     */
    public static int getDatasetVersionsFromProperties(Properties props)
        throws CADPDMException
    {
        int result = -1;
        String strVersion = (String)props.get(KEY_DATASET_VERSION);
        if (!ObjectUtil.isEmpty(strVersion))
        {
            try
            {
            	result = Integer.parseInt(strVersion);
            	if(result <= 0)
            	{
                    throw new ConfigurationException(
                            "Illegal value \"" + strVersion + "\" for " + KEY_DATASET_VERSION +
    						" attribute in instruction file"
                        );
            	}
            }
            catch (NumberFormatException e)
            {
                throw new ConfigurationException(
                    "Illegal value \"" + strVersion + "\" for " + KEY_DATASET_VERSION +
						" attribute in instruction file"
                );
            }
        }
        return result;
    }
    
    public static Boolean getCheckOutFromProperties(Properties props)
        throws CADPDMException
    {
        Boolean result = null;
        String value = (String)props.get(KEY_CHECKOUT);
        if (!ObjectUtil.isEmpty(value))
        {
            try
            {
                result = StrictBoolean.valueOf(value).getBoolean();
            }
            catch (IllegalArgumentException e)
            {
                throw new ConfigurationException(
                    "Illegal value \"" + value + "\" for " + KEY_CHECKOUT +
						" attribute in instruction file"
                );
            }
        }
        return result;
    }
    
    /**
     * Turns instruction keys that InstructionFileReader parses as PDM attribute names into
     * attribute values, keeping only those whose root component class is the item. The item_id
     * key, matched ignoring case, is added as well. It returns null when no such key exists. Each
     * entry gets a fresh placeholder Object as its CAD side.
     */
    private AttributeValueCollection getAttribueValueCollection(Properties props)
    	throws CADPDMException
    {
    	AttributeValueCollection attrValueColl = null;
    	if(props != null)
    	{
    		Iterator propIter = props.entrySet().iterator();
            while (propIter.hasNext())
            {
            	Map.Entry propEntry = (Map.Entry)propIter.next();
            	String key = (String)propEntry.getKey();
            	String val = (String)propEntry.getValue();
            	String pdmName = InstructionFileReader.parseKey(key);
            	if(pdmName != null)
            	{
            		if(attrValueColl == null)
            			attrValueColl = ServiceManagerHolder.get().newAttributeValueCollection();
            		
            		Object value = InstructionFileReader.parseValue(val);
            		SOAAttributeName pdmObject = new SOAAttributeName(pdmName);
            		Object cadObject = new Object();
            		if(pdmObject.getRootComponentClass().equals(SOAAttributeName.ITEM.toString()))
            		{
            			AttributeInfo attrInfo = new AttributeInfo(cadObject,pdmObject);
            			AttributeValue attrValue = new AttributeValue(attrInfo,value);
            			attrValueColl.add(attrValue);
            		}
            	}
            	if(key.equalsIgnoreCase(KEY_ITEM_ID))
            	{
            		if(attrValueColl == null)
            			attrValueColl = ServiceManagerHolder.get().newAttributeValueCollection();
            		AttributeInfo attrInfo = 
            			new AttributeInfo(new Object(),new SOAAttributeName(KEY_ITEM_ID));
            		AttributeValue attrValue = 
            		new AttributeValue(attrInfo,val);
            		attrValueColl.add(attrValue);
            	}
            }
    	}
		return attrValueColl;
    }
    
    /**
     * Applies the entry's export and checkout flags, and the root marker, to every search result.
     * When an instruction file is in use, it also compares each element's multi-field key with the
     * entry's attribute values. Non-matching elements are collected for removal.
     */
    private void selectModelMatchingInstructionFileData
    	(SOAFolderCollection c, Properties props) 
    					throws CADPDMException 
	{
    	LogHolder.log(Log.INFO,"Filtering elements for instruction file property:",props);
    	boolean export = getExportFlag(props);
    	boolean checkout = getCheckOutFlag(props);

    	Collection elemsToBeFiltered = new ArrayList();
    	Iterator iter = c.getIterator();
    	boolean modelAccepted = false;
    	while (iter.hasNext())
    	{
    		CheckOutElement elem = (CheckOutElement)iter.next();
    		elem.setOperand(export);
            elem.setReserved(checkout);
            elem.setRootOfOperation(true);
    		if(_exportWithInstructionFile)
    		{
    			AttributeValueCollection attrValueColl = getAttribueValueCollection(props);
        		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
        		if(isMultiFieldKeyMatched(mfkID, attrValueColl))
    				modelAccepted = true;
        		else
        		{
        			LogHolder.log(Log.INFO, elem.getCADIdentifier().toString(),
        							" ",SOAItemHelper.getExistingMFKID(elem)," is not matched with " +
        							"the properties mentioned in instruction file.");
            		elemsToBeFiltered.add(elem);
        		}
    		}
		}
    	/*Non-matching elements are discarded only if at least one element
    	 *matched the instruction file; otherwise all are kept.
    	 */
    	if(modelAccepted) {
			c.removeAll(elemsToBeFiltered, null);
    	}
	}

	/**
	 * An empty expected value matches any element. Unlike the matching in
	 * addOperandAndDatasetVersionInfo, this comparison ignores case, and the same holds for the
	 * two helpers below.
	 */
	private boolean isModelTypeSame(String modelType, OperationElement elem)
			throws CADPDMException {
		boolean result = false;	
		if(ObjectUtil.isEmpty(modelType))
			result = true;
        else
        {
        	String dataset_type = 
         		elem.getCADIdentifier().getCADType().toString();
        	result = modelType.equalsIgnoreCase(dataset_type);
        }
		
		return result;
	}

	private boolean isModelNameSame(String modelName, OperationElement elem)
        throws CADPDMException
    {
    	boolean result = false;
        if (ObjectUtil.isEmpty(modelName))
            result = true;
        else {
            String dataset_name = SOADatasetHelper.getName(elem);
            result = modelName.equalsIgnoreCase(dataset_name);
        }
        return result;
    }
	
	private boolean isItemRevIDSame(String itemRev, OperationElement elem)
			throws CADPDMException {
		boolean result = false;
		if(ObjectUtil.isEmpty(itemRev))
			result = true;
		else {
			String Item_revision = SOAItemHelper.getExistingRevID(elem);
			result = itemRev.equalsIgnoreCase(Item_revision);
		}
		return result;
	}
    
    /**
     * Returns false when the entry has no attribute values. Otherwise it builds a key from those
     * values using the element's item type and compares it with the element's key. An invalid item
     * type is logged, and the comparison is then made against a null key.
     */
    private boolean isMultiFieldKeyMatched(MultiFieldKeyID mfkID,
    		AttributeValueCollection attrValueColl) throws CADPDMException{
    	boolean result = false;
		if (!ObjectUtil.isEmpty(attrValueColl)) {
			MultiFieldKeyIDTextBuilder mfkTextBuilder = new MultiFieldKeyIDTextBuilder();
			MultiFieldKeyID propMFKID = null;
			try {
				propMFKID = mfkTextBuilder.readMultiFieldKeyID(attrValueColl,
						mfkID.getItemType());
			} catch (ReportedException e) {
				LogHolder.log(Log.INFO,
						"Invalid ItemType is provided in instruction file.");
			}
			result = mfkID.equals(propMFKID);
		}
		return result;
    }

	/**
	 * Groups the collection's elements by item UID, putting elements without an item under a null
	 * key. For each deferred UID entry, it sets the export, checkout and root flags on the
	 * elements of that UID whose name, type and revision match. The entry's PDM type is mapped to
	 * a CAD type first, because elements are compared by their CAD type.
	 */
	private void setCheckoutAndExportFlag(Collection mapPropsToBeProcessWithUIDs, CheckOutCollection c) 
                    throws CADPDMException
    {
    	Map itemUids = null;
    	TypeMap typeMap = ServiceManagerHolder.get().getTypeMap();
    	Iterator elemIter = c.getIterator();
    	while (elemIter.hasNext())
		{
			OperationElement elem = (OperationElement)elemIter.next();
			String itemUid = null;
			Item item = SOAItemHelper.getExistingItem(elem);
			if(item != null)
				itemUid = item.getUid();
			if(itemUids == null)
				itemUids = new HashMap();
			List opElemList = (List)itemUids.get(itemUid);
			if(opElemList == null)
			{
				opElemList = new ArrayList();
				itemUids.put(itemUid,opElemList);
			}
			opElemList.add(elem);
		}

    	Iterator mapIter = mapPropsToBeProcessWithUIDs.iterator();
    	while (mapIter.hasNext())
		{
			Map map = (Map)mapIter.next();
			String exportFlag = (String)map.get(KEY_EXPORT);
			String itemUid = (String) map.get(KEY_ITEM_UID);
			String checkoutFlag = (String)map.get(KEY_CHECKOUT);
			String modelName = (String)map.get(KEY_MODEL_NAME);
			String modelType = (String) map.get(KEY_MODEL_TYPE);
			String isRootOfOperation = (String)map.get(KEY_IS_ROOT_OF_OPERATION);
			PDMType pdmtype = TypeMapHelper.getPDMTypeIgnoreCase(modelType);
			String cadType = typeMap.cadType(pdmtype).toString();
			String itemRev = (String) map.get(KEY_ITEM_REV);
			if (!ObjectUtil.isEmpty(itemUid) && itemUids.containsKey(itemUid))
    		{
	        	List opElemList = (List)itemUids.get(itemUid);
	        	Iterator listIter = opElemList.iterator();
	        	while(listIter.hasNext())
	        	{
	        		CheckOutElement opElem = (CheckOutElement)listIter.next();
	        		if(isModelNameSame(modelName, opElem) 
	        		&& isModelTypeSame(cadType, opElem) 
	        		&& isItemRevIDSame(itemRev, opElem)
	        		)
	        		{
	        			// The flags were stored as strings, and Boolean.valueOf reads only "true",
	        			// ignoring case, as true.
	        			opElem.setOperand(Boolean.valueOf(exportFlag));
			            opElem.setReserved(Boolean.valueOf(checkoutFlag));
			            opElem.setRootOfOperation(Boolean.valueOf(isRootOfOperation));
	        		}
	        	}
    		}
		}
    	
    }
    /**
     * The per-entry value overrides the exporter default. For example, an entry without a checkout
     * key gets getCheckOut(), while checkout="true" gives true.
     */
    public boolean getCheckOutFlag(Properties props)
			throws CADPDMException 
	{
        boolean checkout = getCheckOut();
        Boolean checkoutObj = getCheckOutFromProperties(props);
        if (checkoutObj != null)
        	checkout = checkoutObj;
		return checkout;
	}
    
    public boolean getExportFlag(Properties props)
    		throws CADPDMException
    {
        boolean export = getExport();
        Boolean exportObj = getExportFromProperties(props);
        if (exportObj != null)
            export = exportObj;
		return export;
	}
    
    /**
     * For each searched element, the identifier is unwrapped to find a matching element already in
     * c. A match receives the searched element's properties; otherwise the element is copied into
     * c through the synchronization handler. Roots are then reset, and every element in c is
     * marked as not having all relations and as preferred; addDependencies checks hasAllRelations
     * when a level limit is set.
     */
    private void copyElements(CheckOutCollection c, SOAFolderCollection fc, SOAElementCollector ec) throws CADPDMException 
	{
    	ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();		
		Iterator elemIter = fc.getIterator();
		while(elemIter.hasNext())
		{
			OperationElement elemFrom = (OperationElement)elemIter.next();
			CADIdentifier idFrom = elemFrom.getCADIdentifier();
			idFrom = PDMIdentifierAdapter.unwrap(idFrom);
			OperationElement oldElement = c.get(idFrom); 
			if(oldElement != null)
			{
				ec.copyOperationElemProperties(elemFrom, oldElement, true, false);
			}
			else 
			{
				sh.copy(elemFrom, c, null, true, true, false);
			}
		}
		c.setRoots((ObjectFilter)null);
    	// mark all elements as preferred
		Iterator iter = c.getIterator();
    	while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			elem.setAllRelations(false);
			elem.getPDMInfo().setPreferred(true);
		}
		
	}
    
    /**
	 * Method to start the progress monitor
	 */
	public void startProgressMonitor() 
	{
		// Runs only when the progress monitor flag is set. It switches graphical mode on and
		// leaves it on, then starts the monitor with texts from the resource bundle.
		if(_progressMonitor)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitorImpl om = (OperationMonitorImpl)sm.getOperationMonitor();
			sm.setGraphical(true);
			om.enable(null);
			om.start(sm.getResourceBundle().getString(MSG_PROGRESS_MONITOR),sm.getResourceBundle().getString(PROGRESS_MONITOR_TITLE),-1);
		}
	}
}
