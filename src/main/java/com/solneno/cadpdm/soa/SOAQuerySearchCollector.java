/*
 * Runs one saved query, sorts the returned objects into CAD datasets and other components, and
 * adds them to an operation collection through a SOAElementCollector, either as roots or under a
 * parent element. The first execute call runs executeQuery, which caches the filtered results in
 * _components and _datasets. Later calls skip the query and resume from _componentIndex, adding at
 * most _limit new collection entries per call, so callers loop on hasMore and execute. Filtering
 * depends on the operation type and subtype read from the global service manager. In graphical
 * mode a large result count can stop loading and set the static _moreSearchResultsThanAllowed
 * flag.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.query._2007_06.SavedQuery;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Search collector based on a saved query.
 * 
 * Constructor takes an array of query entries specified by name and value.
 * 
 * Operates on a single saved query.
 * 
 * Creates entries for Components and unassociated Datasets.
 */
public class SOAQuerySearchCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation {
    /**
     * Resource keys built from the class name. The two label keys are passed as the button labels
     * of the confirm dialog in executeQuery.
     */
    private static final String LABEL_YES = 
        SOAQuerySearchCollector.class.getName() + ".lblYes";
    private static final String LABEL_NO = 
        SOAQuerySearchCollector.class.getName() + ".lblNo";
	/**
	 * Both refine-search messages are looked up in the service manager's resource bundle, and the
	 * result count is substituted into them.
	 */
	private static final String MSG_REFINE_SEARCH_MANDATORY = 
		SOAQuerySearchCollector.class.getName() + ".msgRefineSearchMandatory";
	private static final String MSG_REFINE_SEARCH_CHOICE = 
		SOAQuerySearchCollector.class.getName() + ".msgRefineSearchChoice";
    private static final String MSG_PROGRESS = 
        SOAQuerySearchCollector.class.getName() + ".msgProgress";
	
	/**
	 * Creates the actual elements; the third constructor replaces it with the caller's collector.
	 */
	private SOAElementCollector _ec = null;
	private OperationElement _parent = null;
	/**
	 * When true and no dataset matches a native CAD type, executeQuery filters the datasets again
	 * against the foreign types.
	 */
	private boolean _includeForeignModels = true;
	private ArrayList _elements = null;
	private ImanQuery _query = null;
	private String[] _entryNames = null;
	private String[] _entryValues = null;
	/**
	 * Stays null until the query has run and been accepted; null makes hasMore return true and
	 * makes executeQuery run the query.
	 */
	private ModelObject[] _components = null;
	/**
	 * CAD datasets taken from the components before the revision filtering; execute adds them only
	 * while _componentIndex is still zero.
	 */
	private ModelObject[] _datasets = null;
	/**
	 * Next component to add, carried across execute calls so that batches resume where the last
	 * one stopped.
	 */
	private int _componentIndex = 0;
	/**
	 * Both matchers are passed only to the dataset add call, not to the component adds.
	 */
	private StringMatch _itemMatcher = null;
	private StringMatch _revisionMatcher = null;
	/**
	 * A negative value means no cap per call. Otherwise it caps the growth of the collection, not
	 * the number of components examined.
	 */
	private int _limit = -1;
	
	/**
	 * Static, so it is shared by every instance. It is set true whenever loading is refused and
	 * reset only at the start of the graphical limit check.
	 */
	public static boolean _moreSearchResultsThanAllowed = false;

	/**
	 * Constructs a new search with the given operation collection (and SOAAdapter).
	 * 
	 * @param query Saved Query
	 * @param entryNames    an array of Saved Query entry names
	 * @param entryValues   an array of Saved Query entry string values
	 * @param oc SOAOperationCollection
	 * @param parent SOAOperationElement Parent of each child element added 
	 * @param elements ArrayList of elements created (for initial setting of statuses)
	 */
	public SOAQuerySearchCollector(ImanQuery query, String[] entryNames, String[] entryValues, 
			OperationCollection oc, OperationElement parent, ArrayList elements) {
		// Delegates with foreign models included.
		this(query, entryNames, entryValues, oc, parent, elements, true);
	}

    /**
     * Constructs a new search with the given operation collection (and SOAAdapter).
     * 
     * @param query Saved Query
     * @param entryNames    an array of Saved Query entry names
     * @param entryValues   an array of Saved Query entry string values
     * @param oc SOAOperationCollection
     * @param parent SOAOperationElement Parent of each child element added 
     * @param elements ArrayList of elements created (for initial setting of statuses)
     * @param includeForeignModels if true, include distributed/translated models
     */
    public SOAQuerySearchCollector(ImanQuery query, String[] entryNames, String[] entryValues, 
            OperationCollection oc, OperationElement parent, ArrayList elements,
            boolean includeForeignModels) { 
        // Must be created before assignName, which reads this collector's operation collection
        // when there is no parent.
        _ec = new SOAElementCollector(oc);
        _query = query;
        _entryNames = entryNames;
        _entryValues = entryValues;
        _parent = parent; 
        _elements = elements;
        // With no parent, results become roots of the collection.
        if (_parent == null)
            _ec.setAddAsRoot(true);
        // Gives the folder collection or the parent folder element the query's name, but only if
        // it has none yet.
        assignName();
        _includeForeignModels = includeForeignModels;
    }
    
    /**
     * Adds the results through the given element collector, which keeps its own root setting.
     */
    public SOAQuerySearchCollector(ImanQuery query, String[] entryNames, String[] entryValues,
            OperationElement parent, SOAElementCollector ec) {
        // The delegated constructor may set add-as-root and name the folder on a temporary
        // collector; replacing _ec afterwards keeps ec's own root setting. Naming still reaches
        // the same collection, because both collectors return it.
        this(query, entryNames, entryValues, ec.getOperationCollection(), parent, null, true);
        _ec = ec;
    }
    
    /**
     * Returns true if {@link #execute} may be called 
     * to collect more results.
     */
    public boolean hasMore() {
        // True before the query has run, and while unconsumed components remain. An empty result
        // makes this false once the query has run.
        boolean result = false;
        if (_components == null || _componentIndex < _components.length)
            result = true;
        return result;
    }
    
	/**
	 * Executes query and adds results each as a child of {@link #_parent}.
	 * 
	 * @return true if a new element was added to the operation collection 
	 */
	public boolean execute() 
    throws CADPDMException, UserCancelException, UserPauseException {     
        OperationMonitor om = 
            ServiceManagerHolder.get().getOperationMonitor();        
        // Cancel checks surround the query, which may be slow, so a cancel during it is honoured
        // before anything is added.
        om.handleCancel();
        boolean result = false;
        executeQuery();
        om.handleCancel();
        
        // Collect CAD datasets
        if (ObjectUtil.isEmpty(_datasets) == false && _componentIndex == 0) {
            // Datasets go through the item and revision matchers and are added only on the first
            // pass, so later batches do not add them again.
            if (_ec.add(_parent, _itemMatcher, _revisionMatcher, _datasets) == true)
                result = true;
        }
        om.handleCancel();
        
        // Collect components
        if (ObjectUtil.isEmpty(_components) == false) {
	    	int componentCount = _components.length;
	    	// The starting size lets the loop measure how many entries this call has created.
	    	int startSize = _ec.getOperationCollection().getSize();
	    	int newCount = 0;
            // The limit is checked only after each component. For example, with _limit 2 and a
            // folder that adds 3 entries, the loop stops after that one folder with 3 new entries.
            while (_componentIndex < componentCount && 
            		(_limit < 0 || newCount < _limit)) {
                // The interrupt check comes before the index is advanced, so a pause leaves the
                // current component to be handled on resume.
                om.handleInterrupt();
	    		ModelObject obj = _components[_componentIndex++];

	    		// Objects that are not folders, items or revisions are consumed here without being
	    		// added.
	    		if (_parent == null) {  // collect items, revisions, folders
	    			if (obj instanceof Folder) {
                        if (_ec.addFolder(null, obj) == true)
                            result = true;
	    			}
	    			else if (obj instanceof Item) {
	    				if (_ec.add(_parent, (Item)obj) == true)
	    					result = true;
	    			}
	    			else if (obj instanceof ItemRevision) {
	    				if (_ec.add(_parent, (ItemRevision)obj, null) == true)
	    					result = true;
	    			}
	    		}
	    		else {  // collect folder members
	                // Under a parent only folder-like objects are added, through addFolder;
	                // everything else is skipped.
	                if (SOAFolderHelper.isFolder(obj) == true) {
	                    if (obj instanceof Item) {
	                    }
	                    if (_ec.addFolder(_parent, obj) == true)
	                        result = true;
	                }
	    		}
	    		
                // Recomputed after every component so the limit check sees entries added by nested
                // folders too.
                newCount = _ec.getOperationCollection().getSize() - startSize; 
	    	}
        }
        // True if any add in this call reported a new element.
        return result;
	}
    
    /**
     * Executes query and adds results each as a child of {@link #_parent}.
     * Starts monitor during query execution.
     * 
     * @return true if a new element was added to the operation collection 
     */
    public boolean executeWithMonitor()
    throws CADPDMException, UserCancelException, UserPauseException {
        ServiceManager sm = ServiceManagerHolder.get();
        String msg = sm.getResourceBundle().getString(MSG_PROGRESS);
        // The monitor is started with the progress message and a count of -1 before execute runs.
        sm.getOperationMonitor().start(msg, -1);
        return execute();
    }
    
    public int getLimit() {
    	return _limit;
    }
    
    public void setLimit(int limit) {
    	// Takes effect on the next execute call; earlier batches are not affected.
    	_limit = limit;
        LogHolder.debug("SOAQuerySearchCollector limit set to ", 
        		LogHolder.wrap(limit));
    }
    
    public void setItemID(StringMatch itemMatcher) {
    	_itemMatcher = itemMatcher;
    }
    
    public void setRevisionID(StringMatch revisionMatcher) {
    	_revisionMatcher = revisionMatcher;
    }
	
	/**
	 * Looks up the query's display name, and falls back to the query object's string form if the
	 * lookup throws.
	 */
	private void assignName() {
        SOASavedQueryManager qm = 
        	SOAServiceManagerHolder.get().getSOASavedQueryManager();
        String name = null;
        try {
            name = qm.getQueryName(_query);
        }
        catch (Exception e) {
            LogHolder.debug("Cannot determine query name: ", e);
            LogHolder.log(Log.DEBUG, e);
            name = _query.toString();
        }
        // Without a parent the name goes to the collection, and only if that collection is a
        // SOAFolderCollection with no folder name yet.
        if (_parent == null) {
            OperationCollection c = _ec.getOperationCollection();
            if (c instanceof SOAFolderCollection)
                if (ObjectUtil.isEmpty(((SOAFolderCollection)c).getFolderName()) == true)
                    ((SOAFolderCollection)c).setFolderName(name);
        }
        else if (_parent instanceof SOAFolderElement) {
            if (ObjectUtil.isEmpty(((SOAFolderElement)_parent).getFolderName()) == true)
                ((SOAFolderElement)_parent).setFolderName(name);
        }
	}
	
	private void executeQuery() throws CADPDMException {
		// The null guard makes the query run once per instance; later calls reuse the cached
		// arrays.
		if (_components == null) {
	        LogHolder.debug("Executing query with entries ", 
	        		_entryNames, " ", _entryValues);
	        SOAServiceManager ssm = SOAServiceManagerHolder.get();
	        SOASavedQueryManager qm = ssm.getSOASavedQueryManager();
	        SOARefreshManager rm = ssm.getSOARefreshManager();
	        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
	        // The search property policy is set before the query and the object load, and the
	        // default is restored after marking partial objects.
	        ppm.setSearchPropertyPolicy();
			SavedQuery.ExecuteSavedQueriesResponse resp = 
				qm.executeQuery(_query, _entryNames, _entryValues);
            String[] objectUID = null;
            Collection objUIDs = new ArrayList();
			// Gathers the UIDs from every result set of the response into one flat list, in result
			// order.
			for (int i = 0; i < resp.arrayOfResults.length; i++) {
				SavedQuery.SavedQueryResults results = resp.arrayOfResults[i];
                objectUID = new String[results.objects.length];
                
                for (int x = 0; x < results.objects.length; x++) {
                	if (results.objects[x] != null) {
                		objectUID[x] = results.objects[x].getUid();
                	}	
                }
                List uids = Arrays.asList(objectUID);
                objUIDs.addAll(uids);
			}

            String[] objectUIDs = (String[]) objUIDs.toArray(new String[objUIDs.size()]);
            
            // get and load query results
            ssm.getDataManagementService().loadObjects(objectUIDs);
            Collection mObjs = new ArrayList();
            for (int j = 0; j < objectUIDs.length; j++) {
                ModelObject mo = SOAModelManagerHelper.getObject(objectUIDs[j]);
                mObjs.add(mo);
            }
        
	        // The loaded objects are marked as possibly partial, because they were fetched under
	        // the search policy.
	        rm.markPotentialPartialObjects(mObjs);
	        ppm.setDefaultPropertyPolicy();
	        // Service errors in the query response are handled only after the loading and the
	        // policy reset.
	        SOAExceptionHelper.handleServiceError(resp.serviceData);
	        
	        // Build list of matches	        
	        List comps = new ArrayList();
	        ServiceManager sm = ServiceManagerHolder.get();
	        AlertHandler ah = sm.getAlertHandler();
	        OperationType opType = sm.getOperationType();
	           
            Collection<Dataset> datasets = new ArrayList<Dataset>();
            if (mObjs.size()>0)
            {
                // Datasets are split off for type filtering, and every other non-null object
                // becomes a component directly.
                for (Iterator iter = mObjs.iterator(); iter.hasNext(); )
                {
                   ModelObject mo = (ModelObject) iter.next();
    	    	   if(mo instanceof Dataset)
    	    	   {
                       datasets.add((Dataset) mo);
    	    	   }
    	    	   else {
    	    		   if (mo != null)
    	                   comps.add(mo);
    	    	   }
                }
            }
            // Native CAD dataset types are tried first, and foreign types only when no native one
            // matched. For example, one native and two foreign datasets leave just the native one.
            if (ObjectUtil.isEmpty(datasets) == false) {
                String[] nativeCadDatasetTypes = sm.getTypeMap().toNativePDMStringArray();
                Collection<Dataset> allowedDatasets = 
                    filterDesiredDatasetTypes(datasets, nativeCadDatasetTypes);
                if (_includeForeignModels && ObjectUtil.isEmpty(allowedDatasets)) {
                    // (re) filter datasets for foreign models
                    String[] foreignCadDatasetTypes = 
                        sm.getTypeMap().toForeignPDMStringArray();
                    allowedDatasets = 
                        filterDesiredDatasetTypes(datasets, foreignCadDatasetTypes);
                }
                if (ObjectUtil.isEmpty(allowedDatasets) == false)
                    comps.addAll(allowedDatasets);                
            }
            
            // Count limits apply only in graphical mode, and only to check-out,
            // assemble-component, UDF and insert-or-replace operations.
            if ((opType.isCheckOut() || opType.isAssembleComponent() || opType.isUDF() || opType.isInsertOrReplace()) && sm.isGraphical()) {
            	boolean load = true;
                    // before loading large numbers, check limits if graphical
                    _moreSearchResultsThanAllowed = false;
                    ResourceBundle rb = sm.getResourceBundle();
                    
                    int maxLoadLimit = ServiceManagerHolder.get().
                        getPreferenceManager().getSearchResultLoadAllLimit();
                    int maxWarnLimit = ServiceManagerHolder.get().
                        getPreferenceManager().getWSOMFindSetSearchLimit();
                    // With a load-all limit of 500 and a warn limit of 100, 600 results give the
                    // mandatory-refine warning, 200 results ask the user, and 50 load without a
                    // prompt.
                    if (comps.size() > maxLoadLimit) {
                        ah.alert(AlertHandler.WARNING, StringUtil.replace(rb, MSG_REFINE_SEARCH_MANDATORY, 
                            new Object[] { new Integer(comps.size()) }));
                        _moreSearchResultsThanAllowed = true;
                        // Returning here leaves _components null, so hasMore stays true and the
                        // next execute runs the query again.
                        return;
                    }
                    else if (comps.size() > maxWarnLimit) {
                        int result = ah.confirm(AlertHandler.WARNING, StringUtil.replace(rb, MSG_REFINE_SEARCH_CHOICE, 
                            new Object[] { new Integer(comps.size()) }), 
                            new String[] { LABEL_YES, LABEL_NO });
                        // Loading goes ahead only when confirm returns 1.
                        load = result == 1;
                    }
                    if (load == false) {
                        _moreSearchResultsThanAllowed = true;
                        return; // user chose not to load so many results
                    }

            }
            
			// The components are refreshed before they are copied into the array that execute
			// reads.
			rm.refresh(comps);
			
			_components = new ModelObject[comps.size()];
			comps.toArray(_components);
			_componentIndex = 0;
			
            // Datasets are taken from the full component list, so the revision filtering below
            // does not change _datasets.
            _datasets = SOADatasetHelper.getCADDatasets(_components);
            LogHolder.debug("Query found ", LogHolder.wrap(_components.length), 
                    " objects and ", LogHolder.wrap(_datasets.length), " CAD datasets");
            // preload dataset contents for optimal performance
            SOADatasetHelper.loadAdditionalObjects(_datasets);
            
         	// list for filtered components
        	List searchList = new ArrayList(); 
        	// True means no suitable CAD dataset has yet been found for the current component.
        	Boolean empty = true;
        	      	
        	// if the operation is UDF, Assemble Component or Insert/Replace and the search
        	// type is item or revision (1), keep only components with a suitable revision
        	if ((opType == OperationType.UDF ||
    			 opType == OperationType.ASSEMBLE_COMP || 
    			 isInsertOrReplaceOperation()) && SOASimpleSearchCollector.getSearchType() == 1){
        			
        		// Components that are not items or revisions, such as the datasets added above,
        		// never reach searchList and so drop out of _components.
        		for (int i = 0; i < _components.length; i++){		
        			
        			if (_components[i] instanceof Item || _components[i] instanceof ItemRevision){
        				empty = true;
        				ModelObject[] revisions = null;
        				// An item is checked through all of its revisions; a revision is checked
        				// on its own.
        				if (_components[i] instanceof Item)
        					revisions = SOAItemHelper.getItemRevisions((Item)_components[i]);
            			else {
            				revisions = new ModelObject[1];	
            				revisions[0] = _components[i];
            			}
        					
        				if (ObjectUtil.isEmpty(revisions) == false) {

        					for (int j = 0; j < revisions.length; j++){
        						if (revisions[j] != null){
        	                        // A revision qualifies through any one of its CAD datasets
        	                        // that passes the operation-specific test.
        	                        ModelObject[] ds = SOADatasetHelper.getCADDatasets((ItemRevision)revisions[j]);
        							
        	                        if (ds.length > 0){ 
        	                        	for (int k = 0; k < ds.length; k++){

        	                        		// UDF needs a dataset that passes isDataset0 and has
        	                        		// type "ProGph".
        	                        		if (opType == OperationType.UDF){
        		                        		if ( SOADatasetHelper.isDataset0((Dataset)ds[k]) &&
        		                        				SOADatasetHelper.isType(ds[k], "ProGph")){
        		                        			empty = false;
        		                        		}
        	                        		}
        	                        		else if (opType == OperationType.ASSEMBLE_COMP){
        		                        		if (SOADatasetHelper.isDataset0((Dataset)ds[k]) &&
        		                        			isDatasetTypeAllowedForAssembleComponentOperation(ds[k]))
                                                    empty = false;
        	                        		}
        	                        		else if (isInsertOrReplaceOperation()){
        		                        		if (SOADatasetHelper.isDataset0((Dataset)ds[k]) &&
        		                        			isDatasetTypeAllowedForInsertOrReplaceOperation(ds[k]))
                                                    empty = false;
        	                        		}
        	                        		// The inner loop stops at the first matching dataset.
        	                        		if (!empty)
                                                break;
         	                       	}
        	                        }
        	                        else if (opType.isAssembleComponent() || opType.isInsertOrReplace()){
        	                        	if (SOAItemHelper.isDICAssembly((ItemRevision)revisions[j],ds))
        	                        			empty = false;
        	                        }
        						}						
        						// The first qualifying revision keeps the component, and its
        						// remaining revisions are not checked.
        						if (!empty){
        							searchList.add(_components[i]);
                                    break;
        						}
        					}	
        				}						
        			}
        		}
        		// Add filtered items and itemRevisions to the _components
        		ModelObject[] filteredComponents= new ModelObject[searchList.size()];
        		searchList.toArray(filteredComponents);
        		_components = filteredComponents;		
        	}
        		
        	
			// preload if necessary
			int nRevisions = 0;
			// Revisions are counted so their items can be preloaded in one call.
			for (int i = 0; i < _components.length; i++) {
				if (_components[i] instanceof ItemRevision)
					nRevisions++;
			}
			if (nRevisions > 0) {
				// In a mixed array only the revisions are passed to loadItems; if every component
				// is a revision, the array is passed as it is.
				if (nRevisions != _components.length) {     
					ModelObject[] revisions = new ModelObject[nRevisions];
					int j = 0;
					for (int i = 0; i < _components.length; i++) {
						if (_components[i] instanceof ItemRevision)
							revisions[j++] = _components[i];
					}
					SOAItemHelper.loadItems(revisions);
				}
				else
					SOAItemHelper.loadItems(_components);
			}            
		}
	}
	
	/**
	 * Filters datasets to those with types in the given types array.
	 * 
	 * For operation ASSEMBLE_COMP and insert/replace operations, keeps only
	 * datasets whose types are allowed for that operation.
	 * 
	 * For operation CANCEL_CHECKOUT, excludes DirectModel datasets.
	 * 
	 * @throws CADPDMException 
	 */
	private Collection<Dataset> filterDesiredDatasetTypes(Collection<Dataset> datasets, 
	        String[] allowedCadDatasetTypes) throws CADPDMException {
	    // A dataset is kept only if it passes isDataset0 and matches one of the given types; then
	    // the operation-specific rule decides. Results keep the input order.
	    Collection<Dataset> results = new ArrayList<Dataset>();
        OperationType opType = ServiceManagerHolder.get().getOperationType();
        // Build list of matches   
        Iterator<Dataset> iter = datasets.iterator();
        while (iter.hasNext()) {
            Dataset ds = iter.next();
            if (SOADatasetHelper.isDataset0(ds) 
                    && SOADatasetHelper.isType(ds, allowedCadDatasetTypes)) {
                if (opType == OperationType.ASSEMBLE_COMP) {
                    if (isDatasetTypeAllowedForAssembleComponentOperation(ds)) {
                        results.add(ds);
                    }
                } else if (isInsertOrReplaceOperation()) {
                    if (isDatasetTypeAllowedForInsertOrReplaceOperation(ds)) {
                        results.add(ds);
                    }
                } else if (opType == OperationType.CANCEL_CHECKOUT) {
                    // cancel checkout leaves out DirectModel datasets
                    if (!SOADatasetHelper.isType(ds, "DirectModel"))
                        results.add(ds);
                } else {
                    // Any other operation type keeps every dataset that passed the type check.
                    results.add(ds);
                }
            }
        }
        return results;	    
	}
	
	private boolean isDatasetTypeAllowedForAssembleComponentOperation(ModelObject dataset)
	throws CADPDMException {
	    // The type string is resolved through TypeFactory to decide whether the dataset is a
	    // native CAD type.
	    boolean result = false;
	    // Non-native CAD types are always allowed; native CAD types only if
	    // they are assemblies, parts or direct models.
	    String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)dataset);
	    PDMType dsType = 
	        TypeFactory.getFactory().getPDMType(dsTypeStr); 
	    if (dsType.isForNativeCAD() == false)
	        result = true;
	    else
	        result = 
                SOADatasetHelper.isType(dataset, "ProAsm") 
                || SOADatasetHelper.isType(dataset, "ProPrt")
                || SOADatasetHelper.isType(dataset, "DirectModel");          
	    return result;
	}
    
    /**
     * True only for the INSERT operation type with an INSERT or REPLACE subtype; any other
     * combination gives false.
     */
    private boolean isInsertOrReplaceOperation() throws CADPDMException {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationType opType = sm.getOperationType();
        OperationSubType opSubType = sm.getOperationSubType();
        if (opType == OperationType.INSERT && (opSubType == OperationSubType.INSERT || opSubType == OperationSubType.REPLACE)) {
           result = true;
        }
        return result;
    }
	
	private boolean isDatasetTypeAllowedForInsertOrReplaceOperation(ModelObject dataset)
    throws CADPDMException {
        // Same rule as for assemble component, but the native types accepted are "SWAsm" and
        // "SWPrt".
        boolean result = false;
        // Non-native CAD types are always allowed; native CAD types only if
        // they are assemblies or parts.
        String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)dataset);
        PDMType dsType = 
            TypeFactory.getFactory().getPDMType(dsTypeStr); 
        if (dsType.isForNativeCAD() == false)
            result = true;
        else
            result = 
                SOADatasetHelper.isType(dataset, "SWAsm") 
                || SOADatasetHelper.isType(dataset, "SWPrt");          
        return result;
    }
    
    /**
     * Maps the given attribute names to the entry names 
     * of the specified Saved Query.
     */
    public static String[] getEntryNames(ImanQuery q, List attrList) 
    throws CADPDMException {
        // The list must hold only Strings, or toArray throws ArrayStoreException.
        int nAttr = attrList.size();
        String[] result = (String[])attrList.toArray(new String[nAttr]);
        SOASavedQueryManager qm = 
            SOAServiceManagerHolder.get().getSOASavedQueryManager();
        com.teamcenter.services.strong.query._2006_03.SavedQuery.SavedQueryFieldObject[] fields = 
            qm.getQueryDescription(q);
        // Each attribute name is replaced by the entry name of the first field whose attributeName
        // ends with it. A field "a.b" matches attribute "b", and names with no match are returned
        // unchanged.
        for (int i = 0; i < nAttr; i++) {
            for (int f = 0; f < fields.length; f++) {
            	if (fields[f].attributeName.endsWith(result[i])) {
                    result[i] = fields[f].entryName;
                    break;
                }
            }
        }
        return result;
    }
}
