/*
 * Resolves a batch of item criteria maps to items, revisions and datasets through one
 * getItemAndRelatedObjects call, and hands each match to an SOAElementCollector. execute first
 * checks each criteria map and builds the request. It then groups the response into ItemEntry and
 * RevisionEntry objects keyed by item UID. It refreshes those objects and loads extra data in
 * batches, then walks the criteria again, matching revision ID, dataset name and type. The static
 * MFK map is rebuilt on every execute and shared by all instances. The _resp field marks the
 * single run after which hasMore turns false.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2008_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringMatch;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects items based on the Item & Dataset query.
 */
public class SOASimpleItemCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation
{
	/**
	 * Keys read from each criteria map in _maps; toMap writes the same keys, so its output can be
	 * passed straight back in as criteria.
	 */
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_MFK_ID = "mfk_id";
	public static final String KEY_ITEM_UID = "item_uid";
	public static final String KEY_ITEM_REV = "item_revision_id";
	public static final String KEY_MODEL_NAME = "model_name";
	public static final String KEY_MODEL_TYPE = "model_type";
	
	/**
	 * Service error codes passed to the two-argument handleServiceError when dependency errors are
	 * not set to be ignored.
	 */
	private static final int[] ALLOWED_ERRORS = {214190, 214192};
	private static final String MSG_PROGRESS = "com.solneno.cadpdm.soa.SOASimpleItemCollector.msgProgress";
	private static final String MSG_BAD_ITEM_ID = "com.solneno.cadpdm.soa.SOASimpleItemCollector.msgBadItemID";
	private static final String MSG_BAD_MODEL_TYPE = "com.solneno.cadpdm.soa.SOASimpleItemCollector.msgBadType";
	
	/**
	 * Receives every matched item, revision and dataset; its add result decides what execute
	 * returns.
	 */
	private SOAElementCollector _ec = null;
	private OperationElement _parent = null;
	/**
	 * Criteria maps, each read with the KEY_ constants; they are iterated twice, and both passes
	 * rely on the same iteration order.
	 */
	private Collection _maps = null;
	private Collection _mapsWithBOMWindows = null;
	private String [] _allowedTypes = null;
	/**
	 * Service response; once set, hasMore is false and execute returns false at once, so each
	 * instance runs its query only once.
	 */
	private DataManagement.GetItemAndRelatedObjectsResponse _resp = null;
	private int _limit = -1;
	/**
	 * Static, so every instance shares it; execute clears and refills it, and a later run replaces
	 * the values of an earlier one.
	 */
	private static HashMap _mfkUIDMap = new HashMap();
	/**
	 * Optional map supplied by the caller, filled only when needDic is false, with revisions whose
	 * dataset lists came back empty.
	 */
	private HashMap _accessRestrictedDataMap = null;
		
	public SOASimpleItemCollector(Collection maps, OperationCollection c, OperationElement parent)
	{
    	this(maps, c, parent, false);
	}
	
	/**
	 * Only this constructor makes its own element collector, and it marks that collector to add
	 * elements as roots when no parent is given.
	 */
	public SOASimpleItemCollector(Collection maps, OperationCollection c, OperationElement parent, 
    		boolean isAssemblyComponent)
	{
		_maps = maps;
		_ec = new SOAElementCollector(c);
        _ec.setAssemblyComponent(isAssemblyComponent);
		_parent = parent;
		
		if (_parent == null) {
			_ec.setAddAsRoot(true);
		}
	}

	/**
	 * Uses the caller's collector unchanged; no root flag is set here even when parent is null.
	 */
	public SOASimpleItemCollector(Collection maps, SOAElementCollector ec, OperationElement parent)
	{
        _maps = maps;
        _ec = ec;
        _parent = parent;
	}
	
    public SOASimpleItemCollector(Collection maps, SOAElementCollector ec, OperationElement parent,
    		HashMap accessRestrictedDataMap)
    {
        _maps = maps;
        _ec = ec;
        _parent = parent;
        _accessRestrictedDataMap = accessRestrictedDataMap;
    }
	
	public boolean hasMore() {
		return _resp == null;
	}
	
	/**
	 * Returns true only when the collector accepted at least one element. A criteria map that
	 * matches nothing is logged as a warning and is not treated as an error. Bad item IDs or model
	 * types throw PDMException before any service call.
	 */
	public boolean execute() throws CADPDMException, UserCancelException, UserPauseException
	{	
        boolean result = false;
        
		if (_resp != null) return false;
		
		ServiceManager serviceManager = ServiceManagerHolder.get();
		OperationMonitor operationMonitor = serviceManager.getOperationMonitor();
		// Cancellation is checked before the query, after it is built, after the response and once
		// per criteria map in the final pass.
		operationMonitor.handleCancel();
		
		String anyString = SOASimpleSearchCollector.getAnyStringWildcard();
		String anyChar = SOASimpleSearchCollector.getAnyCharWildcard();
		LogHolder.debug("Simple item search uses ", anyString, " for string wildcard, ", 
				anyChar, " for character wildcard");
		// Sets the wildcards globally in StringMatch so that hasWildCard and the matchers built
		// later use the same wildcard characters as the simple search.
		StringMatch.setWildCard(anyString, anyChar);
		
		SOAServiceManager soaServiceManager = SOAServiceManagerHolder.get();
		boolean ignoreCase = soaServiceManager.getSOAPreferenceManager().getIgnoreCaseOnSearch();
        
		DataManagement.GetItemAndRelatedObjectsInfo [] infos = new DataManagement.GetItemAndRelatedObjectsInfo[_maps.size()];
		Iterator iter = _maps.iterator();
		Map map;
		PDMType type;
		String id;
		String itemID;
		String revID;
	
		// Maps each input UID to itself. Null UIDs share the single null key, so every input after
		// the first that has only an item ID counts as a duplicate.
		HashMap identifyDuplicateMap = new HashMap();
		
		int duplicateCnt = 0;
		String [] objectUIDs = new String[_maps.size()];
		String [] itemIDs = new String[_maps.size()];
		String [] revIDs = new String[_maps.size()];
		String typeStr;
		for (int i = 0; iter.hasNext(); i++) {
			map = (Map)iter.next();
			id = (String)map.get(KEY_ITEM_UID);
            itemID = (String)map.get(KEY_ITEM_ID);
            revID = (String)map.get(KEY_ITEM_REV);
			
			// Without a UID the lookup goes by exact item ID, so a wildcard there is rejected; for
			// example, item_id "AB*" with no item_uid throws.
			if (ObjectUtil.isEmpty(id)) {
                if (! ObjectUtil.isEmpty(itemID) && StringMatch.hasWildCard(itemID)) {
                    throw new PDMException(MSG_BAD_ITEM_ID, new String [] {KEY_ITEM_ID});
                } // No need to check revID.
			} 
				
            typeStr = (String)map.get(KEY_MODEL_TYPE);
            type = null;
            // The type is resolved here only to reject unknown names early; the final pass
            // resolves it again for matching.
            if (ObjectUtil.isEmpty(typeStr) == false){
                type = TypeMapHelper.findPDMTypeIgnoreCase(typeStr);
                
                if (type == null) {
                    throw new PDMException(MSG_BAD_MODEL_TYPE, 
                            new String [] {KEY_MODEL_TYPE, typeStr});
                }
            }
            
            // The three arrays stay index-aligned with the criteria order so that the request
            // helper can pair UID, item ID and revision ID.
            objectUIDs[i] = id;
            itemIDs[i] = itemID;
            revIDs[i] = revID;
            
            // Count duplicate item inputs.
            if (! identifyDuplicateMap.containsKey(id)){
                identifyDuplicateMap.put(id, id);
            } else{
                duplicateCnt ++;
            }
		}
		
		// Datasets are requested over the IMAN_specification relation for every PDM type in the
		// type map, and are narrowed to native or foreign types later.
		TypeMap typeMap = serviceManager.getTypeMap();
        String [] dsTypes = typeMap.toPDMStringArray();
		String relName = "IMAN_specification";
		infos = SOAItemHelper.prepareGetItemAndRelatedObjectsInput(objectUIDs, itemIDs, revIDs, relName, dsTypes);
		
		operationMonitor.handleCancel();
        DataManagementService dataManagementService = 
        	soaServiceManager.getDataManagementService();

        // Single batched call for all criteria; its serviceData is checked below before any output
        // is read.
        _resp = dataManagementService.getItemAndRelatedObjects(infos);
        operationMonitor.handleCancel();
        Item item;
        // Continue-after-error set to ALWAYS or PROMPT selects the one-argument error handler; any
        // other setting selects the handler that is given ALLOWED_ERRORS.
        boolean ignoreError = 
        	(serviceManager.getConfig().getCheckOutDependenciesContinueAfterError() 
            == Approval.ALWAYS)
        	|| (serviceManager.getConfig().getCheckOutDependenciesContinueAfterError() 
            == Approval.PROMPT);
        if(ignoreError){
        	SOAExceptionHelper.handleServiceError(_resp.serviceData);
        }
        else{
        	SOAExceptionHelper.handleServiceError(_resp.serviceData, ALLOWED_ERRORS);
        }
        
        // Groups output by item UID, so several outputs for the same item merge into one
        // ItemEntry.
        Map itemMap = new HashMap(_resp.output.length);
        
        // The static map is rebuilt from this response alone, so entries from an earlier execute
        // do not survive.
        _mfkUIDMap.clear();
        identifyDuplicateMap.clear();
        String key;
        MultiFieldKeyID mfkID;
        for (int outputIndex = 0; outputIndex < _resp.output.length; outputIndex++) {
            item = _resp.output[outputIndex].item;
            // Outputs with no item are skipped, so they add nothing to the maps below.
            if (item == null) continue;
            key = toItemMapKey(item);
            mfkID = SOAItemHelper.getExistingMFKID(item);
            _mfkUIDMap.put(key, mfkID);
            
            // Count duplicate items in the response.
            if (! identifyDuplicateMap.containsKey(key)){
                identifyDuplicateMap.put(key, key);
            } else{
                // A repeated item in the response cancels one duplicate counted from the input.
                duplicateCnt --;
            }
            
            // Can be null here; it is created lazily below only when a revision is actually
            // stored.
            ItemEntry itemEntry = (ItemEntry)itemMap.get(key);
			
			for (int revIndex = 0; revIndex < _resp.output[outputIndex].itemRevOutput.length; revIndex++) {
				ItemRevision rev = _resp.output[outputIndex].itemRevOutput[revIndex].itemRevision;
                
                if (item == null || rev == null) continue;
				
				DataManagement.DatasetOutput[] dsOp = 
					_resp.output[outputIndex].itemRevOutput[revIndex].datasetOutput;
				
                // Starts empty so that a revision with no dataset output still goes through the
                // filtering below.
                Dataset [] allValidDatasets = new Dataset[0];
                if(ObjectUtil.isEmpty(dsOp) == false)
                {
                    allValidDatasets = new Dataset [dsOp.length];
                    for (int datasetIndex = 0; datasetIndex < dsOp.length; datasetIndex++)
                    	allValidDatasets[datasetIndex] = dsOp[datasetIndex].dataset;
                }
                
                // Removes datasets of assemblies that are not desired.
                allValidDatasets = SOADatasetHelper.removeDatasetsOfAssembliesNotDesired(allValidDatasets, rev);
                
                // Prefer datasets of native types.
                ModelObject [] datasets = new ModelObject[0];

                if(ObjectUtil.isEmpty(allValidDatasets) == false)
                {
                    // Native types win outright: foreign-type datasets are used only when no
                    // native one survives the filtering.
                    ArrayList nativeDatasets = SOADatasetHelper.obtainsModelsOfTypes(allValidDatasets,
                                    ObjectUtil.asList(typeMap.toNativePDMStringArray()));
                    datasets = (Dataset[])nativeDatasets.toArray(new Dataset[nativeDatasets.size()]);
                }

                if (datasets.length == 0 && allValidDatasets != null)
                {
                    // No native datasets, fall back to foreign types.
                    ArrayList foreignDatasets = SOADatasetHelper.obtainsModelsOfTypes(allValidDatasets, 
                      ObjectUtil.asList(typeMap.toForeignPDMStringArray()));
                    datasets = (Dataset[])foreignDatasets.toArray(new Dataset[foreignDatasets.size()]);
                }
                
                // If datasets contain no content, the rev is added to
                // _accessRestrictedDataMap for later use.
                if (needDic()) {
                	// With design in context, every revision is stored even with no datasets, so
                	// addDatasets can later add it by its BOM view.
                	if (itemEntry == null) {
                		itemEntry = new ItemEntry(item);
                		itemMap.put(key, itemEntry);
                	}
                	itemEntry.add(rev, datasets);                	
                }else {
                	// Without design in context, revisions with no usable datasets are not stored
                	// and never match a criterion.
                	if (!ObjectUtil.isEmpty(datasets)) {
                		if (itemEntry == null) {
                			itemEntry = new ItemEntry(item);
                			itemMap.put(key, itemEntry);
                		}
                		itemEntry.add(rev, datasets);
                	} else if ( _accessRestrictedDataMap != null) {
                		// Keyed by item UID, so a later empty revision of the same item replaces
                		// an earlier one; rev is never null here because of the earlier continue.
                		_accessRestrictedDataMap.put(key, (rev == null) ? item : rev);
                	}
                }
            }
		}
		// Must run before loadAdditionalObjects, which relies on refresh having nulled items and
		// revisions that could not be refreshed.
		refresh(itemMap);
		loadAdditionalObjects(itemMap);
		
		// Second pass over the same criteria, now matching against the grouped and refreshed
		// objects.
		iter = _maps.iterator();
		
		while (iter.hasNext()) {
			operationMonitor.handleCancel();
			map = (Map)iter.next();
			id = (String)map.get(KEY_ITEM_UID);
			mfkID = null;
			revID = (String)map.get(KEY_ITEM_REV);
			String name = (String)map.get(KEY_MODEL_NAME);
			typeStr = (String)map.get(KEY_MODEL_TYPE);
			type = null;
			if (ObjectUtil.isEmpty(typeStr) == false)
	        {
				type = TypeMapHelper.findPDMTypeIgnoreCase(typeStr);
	        }
						
			boolean foundModel = false;
			// itemMap is keyed by the item UID; an input given only by item ID finds its entry by
			// that ID.
			ItemEntry itemEntry = (ItemEntry)itemMap.get(id);
			// The scan runs only when the criteria give no UID and the direct lookup failed; the
			// first entry whose item ID is exactly equal wins.
			for (Iterator entries = itemMap.values().iterator(); itemEntry == null && ObjectUtil.isEmpty(id) && entries.hasNext();) {
				ItemEntry entry = (ItemEntry)entries.next();
				if (entry.item != null && SOAItemHelper.getExistingItemID(entry.item).equals(map.get(KEY_ITEM_ID)))
					itemEntry = entry;
			}
			
			// Items nulled by refresh are skipped, so their criteria end in the warning below.
			if(itemEntry != null && itemEntry.item != null) {
				mfkID = SOAItemHelper.getExistingMFKID(itemEntry.item);
				StringMatch revMatcher = new StringMatch(revID, ignoreCase);
				StringMatch dsMatcher = new StringMatch(name, ignoreCase);
				RevisionEntry revEntry;
				boolean [] results;
	            // With a revision ID, only the first stored revision that matches is used; without
	            // one, every stored revision of the item is tried.
	            if (revID != null) {
					revEntry = itemEntry.getRev(revMatcher);
	                results = addDatasets(revEntry, itemEntry.item, dsMatcher, type);
	                foundModel = results[0];
	                if (!result) {
	                	result = results[1];
	                }
				} else {
					Iterator revIter = itemEntry.revisions.iterator();
					revEntry = null;
					
					while (revIter.hasNext()) {
						revEntry = (RevisionEntry)revIter.next();
						results = addDatasets(revEntry, itemEntry.item, dsMatcher, type);
	                    if (!foundModel) {
	                    	foundModel = results[0];
	                    }
	                    if (!result) {
	                    	result = results[1];
	                    }
					}
				}
			}
			
			// Warning only; missing values are logged as empty strings, and the MFK ID comes from
			// the matched item, not from the criteria.
			if(!foundModel){
		        String mfkIDString = mfkID == null ? "" : mfkID.toString();
		        if(revID == null) revID = "";
		        if(name == null) name = "";
		        if(typeStr == null) typeStr = "";
				Object [] args = {"No models found matching ",
								  KEY_MFK_ID, "=\"", mfkIDString, "\" ",
								  KEY_ITEM_REV, "=\"", revID, "\" ",
								  KEY_MODEL_NAME, "=\"", name, "\" ",
								  KEY_MODEL_TYPE, "=\"", typeStr, "\""};
				LogHolder.log(Log.WARNING, args);
			}
		}

		return result;
	}
	
	/**
	 * Returns two flags: index 0 is true if any dataset, or a revision with a BOM view, matched,
	 * and index 1 is true if the collector accepted any of them.
	 */
	private boolean[] addDatasets(RevisionEntry revEntry, Item item, StringMatch dsMatcher, PDMType type) 
		throws CADPDMException {
		boolean [] results = {false, false};
		if (revEntry != null && revEntry.rev != null) {
            for (int i = 0; i < revEntry.datasets.length; i++) {
                Dataset dataset = (Dataset)revEntry.datasets[i];

                // Entries can be null after refresh or design-in-context filtering, so null
                // datasets are skipped.
                if (dataset != null && matchDataset(dsMatcher, type, dataset)) {
                    results[0] = true;

                    if (_ec.add(_parent, item, revEntry.rev, dataset)) {
                        results[1] = true;
                    }
                }
            }
            
            // Without datasets, add the item revision itself
            // if it has a BOM view revision.
            if (revEntry.datasets.length == 0){
                // This path checks only the explicit design-in-context setting, not the
                // DirectModel type check that needDic also makes.
                ServiceManager serviceManager = ServiceManagerHolder.get();
                SOAConfig soaConfig = (SOAConfig)serviceManager.getConfig();
                if (soaConfig.getCheckoutEnableDIC()){
                    
                    if (revEntry.rev != null) {
                        SOATypeMap soaTypeMap = SOAServiceManagerHolder.get().getSOATypeMap();

                        CADType cadType = serviceManager.
                            getCADOperationHandler().getCADHelper().getAssemblyCADType();
                        // Looks up the default BOM view type for the assembly CAD type; the
                        // revision is added only if it has a BOM view revision of that type.
                        String view = soaTypeMap.getDefaultBOMViewType(cadType);
                        PSBOMViewRevision bomViewRevision = 
                            SOABOMHelper.getBOMViewRevision(revEntry.rev, view);
                        if (bomViewRevision != null){
                            results[0] = true;
                            // The revision is added with no dataset.
                            Dataset dataset = null;
                            // Passing a null dataset adds the revision on its own.
                            if (_ec.add(_parent, item, revEntry.rev, dataset)){
                                results[1] = true;
                            }
                            
                        }
                    }
                }
            }
		}
		return results;
	}

	/**
	 * Starts the monitor with the localized progress message and -1 as the total, then runs the
	 * single query.
	 */
	public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {
		ServiceManager serviceManager = ServiceManagerHolder.get();
        String msg = serviceManager.getResourceBundle().getString(MSG_PROGRESS);
        serviceManager.getOperationMonitor().start(msg, -1);
		return execute();
	}

	public int getLimit()
	{
		return _limit;
	}

	/**
	 * Stores the value and logs it; execute does not read it.
	 */
	public void setLimit(int limit)
	{
		_limit = limit;
		LogHolder.debug("SOASimpleItemCollector limit set to ", LogHolder.wrap(limit));
	}
	
	/**
	 * Restricts the valid dataset types like DirectModel, MSWord, etc.
	 * @param allowed new allowed types,  
     * <code>null</code> means all valid CAD types are returned.
	 */
	public void setAllowedTypes(PDMType [] allowed)
	{
		// Strings are copied from getString now, so the PDM types are not held and later changes
		// to them do not show here.
		if (allowed == null) {
			_allowedTypes = null;
		} else {
			_allowedTypes = new String[allowed.length];
			
			for (int i = 0; i < allowed.length; i++) {
				_allowedTypes[i] = allowed[i].getString();
			}	
		}
	}
	
	/**
	 * Restricts the valid dataset types like DirectModel, MSWord, etc.
	 * @param allowed new allowed types,  
     * <code>null</code> means all valid CAD types are returned.
	 */
	public void setAllowedTypes(String [] allowed)
	{
		// The caller's array is stored as is, not copied.
		_allowedTypes = allowed;
	}
	
	/**
	 * Converts a PDM Identifier to a Map suitable for inserting into the criteria.
	 * @param id the identifier
	 * @return a Map with the allowed IManIdentifier fields as the keys
	 */
	public static Map toMap(PDMIdentifier id)
	{
		// Casts to IManIdentifier, so other identifier types throw ClassCastException;
		// KEY_ITEM_UID is never set, so execute finds these items by item ID.
		Map result = new HashMap(5);
		IManIdentifier imanIdentifier = (IManIdentifier)id;
		result.put(KEY_ITEM_ID, imanIdentifier.getItemID());
		result.put(KEY_ITEM_REV, imanIdentifier.getItemRevision());
		result.put(KEY_MODEL_NAME, imanIdentifier.getDatasetName());
		result.put(KEY_MFK_ID, imanIdentifier.getMultiFieldKeyID());
		// The type key is left out when there is no type, and matchDataset then accepts any
		// allowed type.
		PDMType type = id.getPDMType();
		
		if (type != null) {
			result.put(KEY_MODEL_TYPE, type.getString());
		}

		return result;		
	}
	
	/**
	 * Match a dataset against the criteria.
	 * @param name the name matcher
	 * @param type the required type, or null for any allowed type
	 * @param dataset The dataset to match
	 * @return true if the dataset matches
	 * @throws CADPDMException
	 */
	private boolean matchDataset(StringMatch name, PDMType type, 
		Dataset dataset) throws CADPDMException
	{
		boolean typeOK = false;
		
		// A type given in the criteria overrides _allowedTypes; without one, _allowedTypes limits
		// the match, and null allows every type.
		if (type == null) { // No type specified
			if (_allowedTypes == null) {
				typeOK = true;
			} else {
				if (SOADatasetHelper.isType(dataset, _allowedTypes)) {
					typeOK = true;
				}
			}
		} else {
			if (SOADatasetHelper.isType(dataset, type.getString())) {
				typeOK = true;
			}
		}
		// The name is matched only when the type already passed.
		return typeOK && name.match(SOADatasetHelper.getName(dataset));
	}
	
	/**
	 * Item UID is the key for itemMap, _mfkUIDMap and _accessRestrictedDataMap.
	 */
	private static String toItemMapKey(Item item) throws CADPDMException
	{
        // Use Item's UID as key.
        return item.getUid();
	}
	
	/**
	 * Get the multi key - item uid map
	 * @return the map from item uid to multi field key
	 */
	public static HashMap getMFKUidMap()
	{
		// Returns the live static map, not a copy, so callers see it cleared and refilled by the
		// next execute.
		return _mfkUIDMap;
	}
	
	/**
	 * Flattens every item, revision and dataset into one array for a single refresh, then reads
	 * that array back in the same order. For an item with two revisions holding 2 and 0 datasets,
	 * getSize is 1+3+1=5 and the slots are item, rev1, ds1, ds2, rev2. Slots that come back null
	 * clear the matching item or revision, and dataset slots are copied back into each revision's
	 * array.
	 */
	private static void refresh(Map itemMap) throws CADPDMException
	{
		int totalSize = 0;
		Collection itemEntryCollection = itemMap.values();
		Iterator iter = itemEntryCollection.iterator();
		ItemEntry itemEntry;
		
		while (iter.hasNext()) {
			itemEntry = (ItemEntry)iter.next();
			totalSize += itemEntry.getSize();
		}
		
		ModelObject [] objects = new ModelObject[totalSize];
		iter = itemEntryCollection.iterator();
		int objectIndex = 0;
		int nRev;
		RevisionEntry revEntry;
		int revIndex;
		
		while (iter.hasNext()) {
			itemEntry = (ItemEntry)iter.next();
			objects[objectIndex++] = itemEntry.item;
			nRev = itemEntry.revisions.size();
			
			for (revIndex = 0; revIndex < nRev; revIndex++) {
				revEntry = (RevisionEntry)itemEntry.revisions.get(revIndex);
				objects[objectIndex++] = revEntry.rev;
				
				System.arraycopy(revEntry.datasets, 0, objects, 
					objectIndex, revEntry.datasets.length);
				objectIndex += revEntry.datasets.length;
			}
		}
		
		// The refresh manager may leave null in slots, and the read-back below relies on that;
		// both passes must walk entries in the same order.
		SOAServiceManagerHolder.get().getSOARefreshManager().refresh(objects, false);
		iter = itemEntryCollection.iterator();
		int refreshIndex = 0;
		
		while (iter.hasNext()) {
			itemEntry = (ItemEntry)iter.next();

			if (objects[refreshIndex++] == null) {
				itemEntry.item = null;
			}
			
			nRev = itemEntry.revisions.size();
			
			for (revIndex = 0; revIndex < nRev; revIndex++) {
				revEntry = (RevisionEntry)itemEntry.revisions.get(revIndex);
				
				if (objects[refreshIndex++] == null) {
					revEntry.rev = null;
				}
				
				// Overwrites the revision's own dataset array in place, so refreshed or null
				// datasets replace the originals.
				System.arraycopy(objects, refreshIndex, revEntry.datasets, 
					0, revEntry.datasets.length);
				refreshIndex += revEntry.datasets.length;
			}			
		}
	}
	
	/**
	 * Skips entries whose item or revision was nulled by refresh. It may rewrite dataset arrays
	 * for design in context, then loads extra data for all remaining non-null datasets in one
	 * batch.
	 */
	private static void loadAdditionalObjects(Map itemMap) throws CADPDMException
	{
		Collection datasetCollection = new ArrayList();
		Collection itemEntryCollection = itemMap.values();
		Iterator iter = itemEntryCollection.iterator();
		ItemEntry itemEntry;
		int nRev;
		RevisionEntry revEntry;
		int revIndex;
		int datasetIndex;
        SOAConfig soaConfig;
		
		while (iter.hasNext()) {
			itemEntry = (ItemEntry)iter.next();
			
			if (itemEntry.item == null) continue;
			
			nRev = itemEntry.revisions.size();
			
			for (revIndex = 0; revIndex < nRev; revIndex++) {
				revEntry = (RevisionEntry)itemEntry.revisions.get(revIndex);
				
				if (revEntry.rev == null) continue;
                
                soaConfig = (SOAConfig)ServiceManagerHolder.get().getConfig();
                OperationType opType = ServiceManagerHolder.get().getOperationType();
                // Prepare and filter the design in context data.
                if (SOASimpleItemCollector.needDic() && 
                        ((opType.isCheckOut() || opType.isSync() || opType.isInsertOrReplace()))){

                    // Only for checkout, sync and insert-or-replace; the returned array replaces
                    // the stored datasets, which addDatasets then matches against.
                    revEntry.datasets = SOADatasetHelper.
                        facilitateDesignInContext(revEntry.datasets, revEntry.rev, null);

                }
				
				for (datasetIndex = 0; datasetIndex < revEntry.datasets.length; datasetIndex++) {
					if (revEntry.datasets[datasetIndex] != null) {
						datasetCollection.add(revEntry.datasets[datasetIndex]);
					}
				}
			}
		}
		
		// One call for every dataset across all items, instead of one call per revision.
		Dataset [] datasets = new Dataset[datasetCollection.size()];
		datasetCollection.toArray(datasets);
		SOADatasetHelper.loadAdditionalObjects(datasets);
		
	}
	
	/**
	 * True when design in context is enabled in the config, or when any PDM type in the type map
	 * equals "DirectModel" ignoring case.
	 */
	private static boolean needDic() throws CADPDMException {
		// If user explicitly wants it, do so
		ServiceManager serviceManager = ServiceManagerHolder.get();
        boolean result = ((SOAConfig)serviceManager.getConfig()).getCheckoutEnableDIC();
        
        // If user did not enable DIC, check whether DirectModel is among the PDM types
        if (! result) {
            String [] allPDMTypes = serviceManager.getTypeMap().toPDMStringArray();
            
            for (String type : allPDMTypes) {
            	if (type.equalsIgnoreCase("DirectModel")) {
            		result = true;
            		break;
            	}
            }
        }
        
        return result;
	}
	
	/**
	 * Holds one item and its distinct revisions; refresh may set item to null, which marks the
	 * entry as unusable.
	 */
	private class ItemEntry
	{
		public Item item = null;
		public List revisions = null;
		
		public ItemEntry(Item item)
		{
			this.item = item;
			revisions = new ArrayList(1);
		}
		
		/**
		 * Revisions are compared by object identity, so the same revision object is stored only
		 * once and its first dataset list is kept.
		 */
		public void add(ItemRevision rev, ModelObject [] datasets) 
			throws CADPDMException
		{
			
			if (getRev(rev) == null) {
				revisions.add(new RevisionEntry(rev, datasets));
			}
		}
		
		public RevisionEntry getRev(ItemRevision rev)
		{
			int revisionCount = revisions.size();
			RevisionEntry revEntry;
			
			for (int revIndex = 0; revIndex < revisionCount; revIndex++) {
				revEntry = (RevisionEntry)revisions.get(revIndex);
				
				if (revEntry.rev == rev) {
					return revEntry;
				}
			}
			
			return null;
		}
		
		/**
		 * Returns the first revision, in insertion order, whose revision ID the matcher accepts,
		 * so a wildcard pattern selects only one revision.
		 */
		public RevisionEntry getRev(StringMatch revID)
		{
			int revisionCount = revisions.size();
			RevisionEntry revEntry;
			
			for (int revIndex = 0; revIndex < revisionCount; revIndex++) {
				revEntry = (RevisionEntry)revisions.get(revIndex);
			
				if (revID.match(revEntry.revID)) {
					return revEntry;
				}
			}
			
			return null;
		}
		
        /**
         * Total number of un-duplicated Revisions + their Datasets
         * including item itself.
         */
		public int getSize()
		{
			// Starts at 1 for the item itself, then counts each revision plus its datasets;
			// refresh sizes its array from this.
			int result = 1;
			int n = revisions.size();
			RevisionEntry revEntry;
			
			for (int i = 0; i < n; i++) {
				revEntry = (RevisionEntry)revisions.get(i);
				result += revEntry.datasets.length + 1;
			}
			
			return result;
		}
	}
	
	/**
	 * revID is read once when the entry is built, so it stays set even after refresh nulls rev;
	 * addDatasets checks rev before using the entry.
	 */
	private class RevisionEntry
	{
		public String revID = null;
		public ItemRevision rev = null;
		public ModelObject [] datasets = null;

		public RevisionEntry(ItemRevision rev, ModelObject [] datasets) 
			throws CADPDMException
		{
			this.rev = rev;
			revID = SOAItemHelper.getExistingRevID(rev);
			this.datasets = datasets;
		}
	}	
}
