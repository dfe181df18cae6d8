package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsData2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsOutput2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsPref2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsResponse2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationship;
import com.teamcenter.services.strong.core._2008_06.DataManagement.DatasetFilter;
import com.teamcenter.services.strong.core._2008_06.DataManagement.DatasetOutput;
import com.teamcenter.services.strong.core._2008_06.DataManagement.DatasetRelationFilter;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsInfo;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsItemOutput;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsResponse;
import com.teamcenter.services.strong.core._2008_06.DataManagement.RevisionOutput;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SOARelationCache class manages the special cache necessary to retain
 * model objects without losing the relationships needed to maintain
 * referential integrity.
 */
public class SOARelationCache
{
	/**
	 * Key: the cached ModelObject
	 * Value: its related objects per relation name
	 */
	private static HashMap<ModelObject,HashMap<String,ArrayList<ExpandGRMRelationship>>> _cache
		= new HashMap<ModelObject,HashMap<String,ArrayList<ExpandGRMRelationship>>>();
	
	/**
	 * Maintains the time stamps of cached objects to detect when they
	 * have been updated. 
	 * Key: the cached ModelObject
	 * Value: Time Stamp of the modelObject
	 */
	private static HashMap<ModelObject, String> _cacheTimeStamp = new HashMap<ModelObject, String>();
	
	/**
	 * An empty list to indicate that there really are no related objects
	 * for a relation. Having the list here saves the overhead of creating
	 * an empty list repeatedly.
	 */
	private static ArrayList<ExpandGRMRelationship> EMPTY_EXPANDGRMRELATIONSHIP_LIST =
			new ArrayList<ExpandGRMRelationship>();

	/**
	 * used when ArrayLists of ModelObjects need to be returned that have no
	 * members.
	 */
	private static ModelObject[] EMPTY_MODELOBJECT_ARRAY = new ModelObject[0];

	private static List<ModelObject> EMPTY_MODELOBJECT_LIST = new ArrayList<ModelObject>();
	
	/**
	 * is used to pass as a function argument for relations including
	 * all possible relations.
	 */
	private static final RelationAndTypesFilter[] ALL_RELATIONS_FILTER =
	{
		new RelationAndTypesFilter()
	};

	/**
	 * Each DatasetFilter contains a list containing the definitions
	 * of the Dataset types that can be associated with ItemRevisions.
	 * These relations must be explicitly expanded in the GetItemAndRelatedObjects
	 * service, but relations not in the explicit list can be expanded one at a time
	 * with the ExpandGRMRelationsForPrimary service.
	 */
	private static final DatasetFilter ITEMREV_DATASETS_FILTER = new DatasetFilter();
    private static final DatasetFilter ITEMREV_DATASETS_FILTER_FOR_OPEN = new DatasetFilter();
    private static boolean _includeNonMasterRelForCaching = false;
	/**
	 * ITEMREV_DATASETS_FILTER_FOR_SAVE is given the following relation 
	 * names because we don't need non master dataset relations at checkin.
	 */
	private static final DatasetFilter ITEMREV_DATASETS_FILTER_FOR_SAVE = new DatasetFilter();
	/**
	 * The save filter lists relation names only, with no dataset types, so datasets of any type
	 * under these four relations are returned.
	 */
	static
	{
		ITEMREV_DATASETS_FILTER_FOR_SAVE.processing = "All";
		ITEMREV_DATASETS_FILTER_FOR_SAVE.useNameFirst = true;
		DatasetRelationFilter relationFiltersForSave[] = new DatasetRelationFilter[4];
		relationFiltersForSave[0] = new DatasetRelationFilter();
		relationFiltersForSave[0].relationTypeName = "IMAN_specification";
		relationFiltersForSave[1] = new DatasetRelationFilter();
		relationFiltersForSave[1].relationTypeName = "IMAN_Rendering";
		relationFiltersForSave[2] = new DatasetRelationFilter();
		relationFiltersForSave[2].relationTypeName = "IMAN_manifestation";
		relationFiltersForSave[3] = new DatasetRelationFilter();
		relationFiltersForSave[3].relationTypeName = "IMAN_reference";        
		ITEMREV_DATASETS_FILTER_FOR_SAVE.relationFilters = relationFiltersForSave;
	}
	
	/**
	 * empty the cache. This method can be useful when models are closed.
	 */
	public static void clear()
	{
		// Both maps are cleared together so that no timestamp is left behind without cached
		// relations.
		LogHolder.entering("SOARelationCache.clear");
		_cache.clear();
		_cacheTimeStamp.clear();
		LogHolder.exiting("SOARelationCache.clear");
	}

    public static ExpandGRMRelationsResponse2 expandDatasetRelationsForPrimaryIncludNonMaster(ModelObject[] moa, String[] relTypes)
    	throws PDMException 
	{
    	// The flag is shared static state. It makes cacheDatasetRelations include the non-master
    	// relation, and it is reset after the call. An exception leaves it set, and concurrent
    	// callers see each other's value.
    	_includeNonMasterRelForCaching = true;
	    Set<ModelObject> uncached = null;

	    // fetch the relations from the cache, for the moa Objects.
	    // for the objects whose cached relations doesnot contain the relations in relTypes[] if they are any,
	    // remove it from the cache -> this supports caching partial relations
	    for ( ModelObject mo : moa ) 
	    {
	    	// Objects whose cache lacks any requested relation are evicted. The expand below then
	    	// fetches all of their relations again.
	    	if ( _cache.containsKey( mo ) ) 
	        {
	    		HashMap<String,ArrayList<ExpandGRMRelationship>> relMap = _cache.get( mo );
	    		for(int ii=0; ii < relTypes.length; ii++)
	    			if(relMap.get(relTypes[ii]) == null)
	    			{
	    				_cache.remove(mo);
	    				break;
	    			}
	        } 
	    }	

	    ExpandGRMRelationsResponse2 result = expandDatasetRelationsForPrimary(moa,relTypes);
	    _includeNonMasterRelForCaching = false;
	    return result;
    	
	}
	
	/**
	 * caches the relations of the given input ModelObjects and returns the
	 * related objects for the given relation types.
	 */
	public static ExpandGRMRelationsResponse2 expandDatasetRelationsForPrimary(ModelObject[] moa, String[] relTypes)
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.expandDatasetRelationsForPrimary");
		ExpandGRMRelationsResponse2 resp = new ExpandGRMRelationsResponse2();
		ArrayList<ExpandGRMRelationsOutput2> outputs = new ArrayList<ExpandGRMRelationsOutput2>();

	    // make sure the relations of the moa objects are in the cache
		cacheRelations(moa);
		
		for ( ModelObject mo : moa ) 
		{
			// cacheRelations skips objects that are neither a Dataset nor an ItemRevision. Their
			// map is null here.
			HashMap<String, ArrayList<ExpandGRMRelationship>> relMap = _cache.get( mo );
			
	        ExpandGRMRelationsOutput2 output = new ExpandGRMRelationsOutput2();
	        output.inputObject = mo;
	        output.relationshipData = new ExpandGRMRelationsData2[relTypes.length];
	         
	        for( int i=0; i< relTypes.length; i++ )
	        {	        	
	            output.relationshipData[i] = new ExpandGRMRelationsData2();
	            output.relationshipData[i].relationName = relTypes[i];

				ArrayList<ExpandGRMRelationship> relList =
					( null != relMap ? relMap.get( relTypes[i] ) : null );
				// A relation name with no cached list keeps null relationshipObjects in the
				// output, not an empty array.
				if (null != relList)
				{  
  	            	output.relationshipData[i].relationshipObjects =
						relList.toArray(new ExpandGRMRelationship[relList.size()]);
				}
	        }
	        outputs.add( output );
		}

	    resp.output = outputs.toArray( new ExpandGRMRelationsOutput2[outputs.size()] );
		LogHolder.exiting("SOARelationCache.expandDatasetRelationsForPrimary");
        return resp;
	}

	/**
	 * given a ModelObject and a relation name, get the related model
	 * objects for that relation. If the ModelObject is not cached, enter
	 * it into the cache.
	 * 
	 * @param mo The ModelObject whose related objects are sought.
	 * @param relType The type of relation from the ModelObject being sought.
	 * @return Returns an array of ModelObjects. Returns an empty array
	 * if the input object had no related model objects. 
	 * @throws PDMException
	 */
	public static ModelObject[] getRelated( ModelObject mo, String relType )
			throws PDMException
	{
		ModelObject[] result = null;
		String[] relTypes = { relType };
		result = getRelated( mo, relTypes );

		return result;
	}
	
	public static ModelObject[] getRelated( ModelObject mo, String[] relTypes )
		throws PDMException
	{
		ModelObject[] result = null;
		
		boolean notFound = false;
		
		ArrayList<String> relTypeList = new ArrayList<String>();
		HashMap<String, ArrayList<ExpandGRMRelationship>> relMap = _cache.get( mo );
		
		for ( int i=0; i<relTypes.length; i++ )
		{
			ArrayList<ExpandGRMRelationship> rels =
				( null != relMap ? relMap.get( relTypes[i] ) : null );

			// Any requested relation missing from the cache triggers a fetch. Relations that are
			// already cached are not fetched again.
			if ( null == relMap || null == rels ) 
			{
				notFound = true;
				LogHolder.log(Log.WARNING_LOG_ONLY, "Could not get cached ", 
						relTypes[i], " objects from ", 
						SOAModelManagerHelper.reflectGetType(mo).getName(), " with UID ", 
						mo.getUid());
				relTypeList.add(relTypes[i]);
			}

		}
		if(notFound){
			// if the relation map was not found in the cache
			LogHolder.log(Log.WARNING_LOG_ONLY, "Call to get uncached objects from ", 
					SOAModelManagerHelper.reflectGetType(mo).getName(), " with UID ", 
					mo.getUid());
			
			// Up to 6 callers above the first getRelated frame are logged, to trace who is causing
			// uncached lookups. This walk is skipped when level 3 logging is suppressed.
			if(!LogHolder.isSuppressed(Log.DEBUG))
			{
				// here we will log the calling methods up upto 6 levels
				int numCallersToLog = 6;
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				boolean logging = false;
				for(int i=0, j=0; i<stack.length && j < numCallersToLog; i++)
				{
					// log all the calling stack elements once you get to the element which has the first
					// caller method. i.e. getRelated
					if(logging)
					{
						LogHolder.debug("...from: ", stack[i]);
						j++;
					}
					else
					{
						if("getRelated".equals(stack[i].getMethodName()))
							logging = true;
					}
						
				}//for
			}
			LogHolder.log(Log.WARNING_LOG_ONLY, "...calling server to expand default relations. ");
			ModelObject [] uncached = new ModelObject[1];
			uncached[0] = mo;
			// Default caching is skipped when the object is already in the cache, so a relation
			// can still be missing after this. The explicit expand below handles that case.
			cacheRelations(uncached);

	
			//assuming that this will go fetch the relations into the cache, 
			//we get the related objects from the cache
			relMap = _cache.get( mo );
	
			// create a list of relation types whose relation was not loaded in the cache because of
			// partial relation support in the cdm relation framework. If any. 
			ArrayList<String> uncachedRelTypes = new ArrayList<String>();
	
			for ( int i=0; i < relTypeList.size(); i++ )
			{
				ArrayList<ExpandGRMRelationship> rels =
					( null != relMap ? relMap.get( relTypeList.get(i) ) : null );
				if( null == rels)
					uncachedRelTypes.add( relTypeList.get(i) );
			}
	
			if( uncachedRelTypes.size() > 0 )
			{
				LogHolder.log( Log.WARNING_LOG_ONLY, "...relationship not loaded during expand of default relations -- making explicit expand call.");
				ExpandGRMRelationsPref2 expandPref = new ExpandGRMRelationsPref2 ();
				// Only the missing relation names are requested. The results are merged into the
				// object's existing map.
				expandPref.expItemRev = false;
				expandPref.returnRelations = false;
				expandPref.info = new RelationAndTypesFilter[uncachedRelTypes.size()];
	
				for ( int i=0; i<uncachedRelTypes.size(); i++ )
				{
					expandPref.info[i] = new RelationAndTypesFilter();
			        expandPref.info[i].relationTypeName = uncachedRelTypes.get( i );
				}

				expandRelations( uncached, expandPref );
				relMap = _cache.get( mo );
			}
		}
		ArrayList<ModelObject> mObjList = new ArrayList<ModelObject>();
		ModelObject[] mObjs = null;
		for ( int i=0; i<relTypes.length; i++ )
		{
			ArrayList<ExpandGRMRelationship> rels =
				( null != relMap ? relMap.get( relTypes[i] ) : null );

			if ( rels != null && rels.size() > 0 )
			{
				mObjs = new ModelObject[rels.size()];
				for ( int j=0; j<mObjs.length; j++ )
				{
					mObjs[j] = rels.get( j ).otherSideObject;
				}
			}
			else
			{
				mObjs = EMPTY_MODELOBJECT_ARRAY;
			}

		 // Only non-empty results are appended. The result holds the related objects of all
		 // requested types in request order, and is an empty array when none are found.
		 if  ( ( mObjs != null ) &  (mObjs.length > 0) ) 
		  {
			List<ModelObject> moList =  Arrays.asList(mObjs);
			mObjList.addAll(moList);
		  }
	
			
		}
		
		result = mObjList.toArray( new ModelObject[mObjList.size()] );
		return result;
	}
	
	// Takes in a ServiceData object and finds Datasets and ItemRevisions that are not
	// currently cached, retrieves their relations from the PLM backend, and caches
	// their relations. If the set of ItemRevisions is non-empty,
	// that list will be used to drive the search for objects to cache
	// (See cacheItemRevAndDatasetRelations). Otherwise, a search will be made for
	// uncached datasets.
	public static void cacheRelations( ServiceData sd ) 
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.cacheRelations(ServiceData)");
		Set<ModelObject> datasets = new HashSet<ModelObject>();
		Set<ModelObject> itemRevs = new HashSet<ModelObject>();

		ModelObject mo;
		// Same objects will get enlisted in more than one place. We need to
		// identify the datasets and items.
		int nPlain = sd.sizeOfPlainObjects();
		// An object can appear in the plain, updated and created lists at once. The sets keep one
		// copy of each.
		for ( int i=0; i<nPlain; i++ ) 
		{
			mo = sd.getPlainObject( i );
			if ( mo instanceof Dataset )
			{
				datasets.add( mo );
			} 
			else if ( mo instanceof ItemRevision )
			{
				itemRevs.add( mo );
			}
		}
            
		int nUpdated = sd.sizeOfUpdatedObjects();
		for ( int i=0; i<nUpdated; i++ ) 
		{
			mo = sd.getUpdatedObject( i );
			if ( mo instanceof Dataset )
			{
				datasets.add( mo );
			} 
			else if ( mo instanceof ItemRevision )
			{
				itemRevs.add( mo );
			}
		}
		
		int nCreated = sd.sizeOfCreatedObjects();
		for ( int i=0; i<nCreated; i++ ) 
		{
			mo = sd.getCreatedObject( i );
			if ( mo instanceof Dataset )
			{
				datasets.add( mo );
			}
			else if ( mo instanceof ItemRevision )
			{
				itemRevs.add( mo );
			}
		}
		
		// Item revisions take priority: when any are present, datasets go through
		// cacheItemRevAndDatasetRelations, which also caches them. Datasets are expanded directly
		// only when there are no revisions.
		if ( !itemRevs.isEmpty() )
		{
			// Note that in some cases the same datasets may be used. Since we always
			// get all the dataset relations, we accept the double processing in this
			// case.
			cacheItemRevAndDatasetRelations( itemRevs, datasets );
		} 
		else if ( !datasets.isEmpty() )
		{
			cacheDatasetRelations( datasets );
		}
		
		LogHolder.exiting("SOARelationCache.cacheRelations(ServiceData)");
	}
	
	public static void cacheRelations( Collection<ModelObject> moc )
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.cacheRelations(Collection<ModelObject>)");
		Set<ModelObject> datasets = new HashSet<ModelObject>();
		Set<ModelObject> itemRevs = new HashSet<ModelObject>();

		for ( ModelObject mo : moc )
		{
			if (mo instanceof Dataset)
			{
				datasets.add( mo );
			} 
			else if ( mo instanceof ItemRevision )
			{
				itemRevs.add( mo );
			}
		}
		
		if ( !itemRevs.isEmpty() )
		{
			cacheItemRevAndDatasetRelations( itemRevs, datasets );
		}
		else if ( !datasets.isEmpty() )
		{
			cacheDatasetRelations( datasets );
		}
		
		LogHolder.exiting("SOARelationCache.cacheRelations(Collection<ModelObject>)");
	}

	public static void cacheRelations( ModelObject[] moa )
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.cacheRelations(ModelObject[])");
		
		cacheRelations( Arrays.asList( moa ) );

		LogHolder.exiting("SOARelationCache.cacheRelations(ModelObject[])");
	}
	
	public static void cacheOpElemRelations( Collection<OperationElement> oec )
			throws CADPDMException
	{
		LogHolder.entering("SOARelationCache.cacheRelations(OperationElement[])");
		Set<ModelObject> datasets = new HashSet<ModelObject>();
		Set<ModelObject> itemRevs = new HashSet<ModelObject>();
		
		// An element may supply a dataset, a revision, both or neither. Missing ones are skipped.
		for (OperationElement oe : oec)
		{
			Dataset ds = SOADatasetHelper.getExistingDataset(oe);
			if (null != ds) datasets.add(ds);
			
			ItemRevision ir = SOAItemHelper.getExistingItemRev(oe);
			if (null != ir) itemRevs.add(ir);
		}

		if ( !itemRevs.isEmpty() )
		{
			cacheItemRevAndDatasetRelations( itemRevs, datasets );
		}
		else if ( !datasets.isEmpty() )
		{
			cacheDatasetRelations( datasets );
		}
		
		LogHolder.exiting("SOARelationCache.cacheRelations(OperationElement[])");
	}
	
	public static void cacheRelations( OperationElement[] oea )
		throws CADPDMException
	{
		cacheOpElemRelations( Arrays.asList( oea ) );
	}

	// Re-caches the given objects whose time stamp changed, and caches the
	// ones not yet in the cache.
	public static void updateCacheRelations( Collection moa )
			throws CADPDMException
	{
		ModelObject[] mo = new ModelObject[moa.size()];
		mo = (ModelObject[])moa.toArray(mo);
    	Collection uncached = new ArrayList(); 
    	// Null entries are skipped. The loop uses moa.size(), which equals the array length
    	// because the array was sized from moa.
    	for (int i = 0; i < moa.size(); i++) 
	        {
    			if (mo[i] == null)
    				continue;
    			
    			HashMap<String, ArrayList<ExpandGRMRelationship>> relMap = _cache.get( mo[i] );
    			if ( null != relMap )
    			{
    				String storedTimeStamp = _cacheTimeStamp.get(mo[i]);
    				String currentTimeStamp = null;
    				
    				try {					
    					SOAModelManagerHelper.assertPropertyLoaded(mo[i], "timestamp");
    					currentTimeStamp = SOAModelManagerHelper.reflectGetProperty(mo[i], "timestamp").getStringValue();
    					
    					// A changed timestamp discards all relations of the object, which are then
    					// re-fetched. If the timestamp is not loaded, the object keeps its cached
    					// relations.
    					if(!currentTimeStamp.equalsIgnoreCase(storedTimeStamp))
						{
    						// the model object is modified, since the present time stamp is different from the stored time stamp
    						// remove the mo and its relations from the cache. 
							_cache.remove(mo[i]);
							_cacheTimeStamp.remove(mo[i]);
							uncached.add(mo[i]);
						}
					} catch (NotLoadedException e) {
						LogHolder.debug(e.getLocalizedMessage());
					}
    			}
    			else
    		        uncached.add( mo[i] );
    		}
    	
    	cacheRelations( uncached );
	}
	
	// Drops the given objects from the cache and caches them again.
	public static void updateDirectModelCacheRelations( Collection moa )
			throws CADPDMException
	{
		ModelObject[] mo = new ModelObject[moa.size()];
		mo = (ModelObject[])moa.toArray(mo);
    	Collection uncached = new ArrayList(); 
    	for (int i = 0; i < moa.size(); i++) 
	        {
    			if (mo[i] == null)
    				continue;
    			
    			// Dropping and re-caching is done without any timestamp check, so each call costs
    			// a server round trip.
    			_cache.remove(mo[i]);
    			_cacheTimeStamp.remove(mo[i]);
    			
    		    uncached.add( mo[i] );
    		}
    	
    	cacheRelations( uncached );
	}
	    
	// searches through the cache for the modelobjects. If it is not
	// there in the cache, it will enter them in the modelobjects to 
	// be cached. 
    private static ModelObject[] uncachedObjects( Collection<ModelObject> moc )
    {
    	ModelObject[] result = null;
	    Set<ModelObject> uncached = null;

	    for ( ModelObject mo : moc ) 
	        {
	    		// Membership in _cache is the only test. An object cached with a partial set of
	    		// relations counts as cached.
	    		if ( !_cache.containsKey( mo ) ) 
	            {
	                if ( null==uncached )
	                {
	                    uncached = new HashSet<ModelObject>();
	                }
	                uncached.add( mo );
	            }
	        }

	    if ( null != uncached )
	        {
	            result = uncached.toArray( new ModelObject[uncached.size()] );
	        }
	    else
	        {
	        	result = EMPTY_MODELOBJECT_ARRAY;  
	        }

	    return result;

    }

	/**
	 * given a set of dataset objects, get their relations for all available 
	 * relation types and store them.
	 */
	private static void cacheDatasetRelations( Set<ModelObject> datasetSet ) 
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.cacheDatasetRelations");
        
		// Only datasets not yet in the cache are expanded. A dataset that is already cached keeps
		// its earlier relations.
		ModelObject[] datasets = uncachedObjects(datasetSet);

		if ( datasets.length > 0 )
		{
			// Use the smallest list of relations to expand
			RelationAndTypesFilter[] dataset_relation_filter = ALL_RELATIONS_FILTER;
			OperationType operationType = ServiceManagerHolder.get().getOperationType();
			// Unless requested, the non master dataset relation is left out of
			// the filter (not done at check-in and rename).
			if(!_includeNonMasterRelForCaching && !operationType.isCheckIn()){
				if(!operationType.isUtilRename()){
				String [] allRelTypes = getDatasetRelTypes();
				String nonMasterType = null;
				try
				{
					nonMasterType = SOAServiceManagerHolder.get().getSOATypeMap().getNonMasterDependencyType();
				}
				catch (Exception e)
				{
					LogHolder.log(Log.ERROR, "Exception occured while getting the non master relation name", e);
				}

				ArrayList relFilterList = new ArrayList();
				for ( int i=0; i<allRelTypes.length; i++ )
				{
					// skip the non master relation type; if it is unknown, keep all types
					if (ObjectUtil.isEmpty(nonMasterType) || !(nonMasterType.equalsIgnoreCase(allRelTypes[i])))
					{
						RelationAndTypesFilter relTypeAndFilter = new RelationAndTypesFilter();
						relTypeAndFilter.relationTypeName = allRelTypes[i];
						relFilterList.add(relTypeAndFilter);
					}
				}

				dataset_relation_filter = (RelationAndTypesFilter[]) relFilterList.toArray( new RelationAndTypesFilter[relFilterList.size()] );
				}
			}
			ExpandGRMRelationsPref2 expandPref = new ExpandGRMRelationsPref2();
			expandPref.expItemRev = false;
			expandPref.returnRelations = true;
			expandPref.info = dataset_relation_filter;
			expandRelations( datasets, expandPref );
		}
		
		LogHolder.exiting("SOARelationCache.cacheDatasetRelations");
	}
	
	// This method makes the call to expandGRMRelationsForPrimary for the array of model objects "moa" using the expand preference "expandPref".
	private static void expandRelations( ModelObject[] moa, ExpandGRMRelationsPref2 expandPref )
			throws PDMException
	{
		LogHolder.entering("SOARelationCache.expandRelations");
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		com.teamcenter.services.strong.core.DataManagementService dms = ssm.getDataManagementService();
		SOARefreshManager rm = ssm.getSOARefreshManager();
		
		ppm.setEmptyPropertyPolicy();
		ExpandGRMRelationsResponse2 resp = dms.expandGRMRelationsForPrimary( moa, expandPref );
		ppm.setDefaultPropertyPolicy();

		rm.refresh( resp.serviceData );
		SOAExceptionHelper.handleServiceError( resp.serviceData );
			
		// Process output
		RelationAndTypesFilter[] relfilter = expandPref.info;
		String[] allRelTypes = new String[relfilter.length];
		boolean allRelations = false;

		for(int i=0;i<relfilter.length; i++)
		{
			// An empty relation name means "all relations", as with ALL_RELATIONS_FILTER. Type
			// names read before that point are discarded, because the full list replaces them.
			if("".equals(relfilter[i].relationTypeName))
			{
				allRelations = true;
				break;
			}
			allRelTypes[i] = relfilter[i].relationTypeName;
		}
		
			
		// If no relations are specified, use all dataset relation types
		if ( allRelTypes.length == 0 || allRelations )
		{
			allRelTypes = getDatasetRelTypes();
		}
		// The response contains a set of relations per object requested.
		for ( ExpandGRMRelationsOutput2 o : resp.output )
		{
			// Objects that already have a map get the new relations merged in, not replaced.
			// isDuplicate keeps repeat expands from doubling entries.
			HashMap<String,ArrayList<ExpandGRMRelationship>> relMap = _cache.get( o.inputObject );

			if ( null == relMap )
			{
				relMap = new HashMap<String,ArrayList<ExpandGRMRelationship>>();
				_cache.put( o.inputObject, relMap );
				
				// The timestamp is stored only when it is loaded. An object without one has no
				// stored stamp, so updateCacheRelations sees a mismatch and always re-caches it.
				if(o.inputObject!=null)
				{
					try {
						
						SOAModelManagerHelper.assertPropertyLoaded(o.inputObject, "timestamp");
						_cacheTimeStamp.put(o.inputObject, SOAModelManagerHelper.reflectGetProperty(o.inputObject, "timestamp").getStringValue());
					} catch (NotLoadedException e) {
						LogHolder.debug(e.getLocalizedMessage());
					}
				}
					
			}
			
			for ( ExpandGRMRelationsData2 d : o.relationshipData )
			{
				String relType = d.relationName;
				
				// A relation with no objects is stored as an explicit empty list so later lookups
				// treat it as known. A blank relation name is skipped so that no "" key is
				// created.
				if ( ( 0 == d.relationshipObjects.length ) && ! "".equals(relType) )
				{
					// This shared empty list must never be modified. Code that adds items first
					// replaces it with a new list only when the key is missing, and that branch
					// does not run when the shared list is stored.
					relMap.put( relType, EMPTY_EXPANDGRMRELATIONSHIP_LIST );
				}
				else
				{
					for ( ExpandGRMRelationship r : d.relationshipObjects )
					{
						// the relation's type names the list, if a relation is given
						if ( null != r.relation )
						{
							Type t = SOAModelManagerHelper.reflectGetType( r.relation );
							// The list name comes from each relation's actual type, not from the
							// requested name. This matters most for the all-relations filter,
							// where the requested name is blank.
							relType = t.getName();
						}

						ArrayList<ExpandGRMRelationship> relList = relMap.get( relType );
						if ( null == relList )
						{
							relList = new ArrayList<ExpandGRMRelationship>();
							relMap.put( relType, relList );
						}
						
						if (!isDuplicate(r, relList))
							relList.add( r );
					}
				}
			}
			
			// ensure each relation name is in the map - use an empty list instead of null
			for ( int i=0; i<allRelTypes.length; i++ )
			{
				if(!ObjectUtil.isEmpty(allRelTypes[i]))
				{
					if ( relMap.get( allRelTypes[i]) == null )
					{
						relMap.put( allRelTypes[i], EMPTY_EXPANDGRMRELATIONSHIP_LIST );
					}
				}
			}
		}
		
		LogHolder.exiting("SOARelationCache.expandRelations");
	}

	/**
	 * given an ItemRevision set and its Dataset set, get their relations and
	 * store them.
	 */
	private static void cacheItemRevAndDatasetRelations( Set<ModelObject> revSet,
			Set<ModelObject> datasetSet )
		throws PDMException
	{
		LogHolder.entering("SOARelationCache.cacheItemRevAndDatasetRelations");
		
		// Revisions that are already cached are skipped. If all of them are cached, no server call
		// is made, but the datasets are still passed on for caching.
		ModelObject[] revs = uncachedObjects(revSet);
		
		if ( revs.length > 0 )
		{
			ServiceManager sm = ServiceManagerHolder.get();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
	        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
			com.teamcenter.services.strong.core.DataManagementService dms = ssm.getDataManagementService();
			SOARefreshManager rm = ssm.getSOARefreshManager();
			
			String view = "view";
			try 
			{
                SOATypeMap tm = ssm.getSOATypeMap();
                // The default BOM view type is looked up for an assembly CAD type. If the lookup
                // fails, the literal "view" is used instead.
                String cType =  sm.isSwim() ? "sldasm" : "ASM";
                CADType cadType = TypeFactory.getFactory().getCADType(cType);
                view = tm.getDefaultBOMViewType(cadType);
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.DEBUG, e);
			}
			
			GetItemAndRelatedObjectsInfo[] infos =
				new GetItemAndRelatedObjectsInfo[revs.length];

			// The list of all required DataSet relations is defined globally for
			// reuse in other calls. This gets the list
			if (ITEMREV_DATASETS_FILTER.relationFilters.length <= 0)
				getDatasetFilter();

			for ( int i=0; i<revs.length; i++ )
			{
				infos[i] = new GetItemAndRelatedObjectsInfo();
				infos[i].itemInfo.useIdFirst = false;
                try {

					SOAModelManagerHelper.assertPropertyLoaded(revs[i], "items_tag");
					ModelObject item = SOAModelManagerHelper.reflectGetProperty(revs[i], "items_tag").getModelObjectValue();
					if ( item != null ) 
					{
						infos[i].itemInfo.uid = item.getUid();
					}
				} catch (NotLoadedException e) {
					throw new PDMException("items_tag", e);
				}					
		
				infos[i].revInfo.processing = "Ids";
				infos[i].revInfo.uid = revs[i].getUid();
				
				// check-in, SW to DXF, ETS, unknown and rename operations use the
				// save filter; open uses the filter with the auxiliary file relations.
				OperationType opType = sm.getOperationType();
				// The same operation type is checked for every revision. All revisions in one call
				// therefore share one filter.
				if(opType.isCheckIn() || opType.isSwToDXF() || opType.ETS() || opType.isUnknown() || opType.isUtilRename())
				{
					infos[i].datasetInfo.filter= ITEMREV_DATASETS_FILTER_FOR_SAVE;					
				}
				else if(opType ==  OperationType.CHECKOUT)
				{
					infos[i].datasetInfo.filter = getDatasetFilterForOpen();
				}
				else
				{
					infos[i].datasetInfo.filter= ITEMREV_DATASETS_FILTER;
				}				
				// Specify the desired BOM View Revision relationship type.
				infos[i].bvrTypeNames = new String[1];
				infos[i].bvrTypeNames[0] = view;
			}
			
			// The empty property policy is set only for this call and then restored. If the call
			// throws, the default policy is not restored.
			ppm.setEmptyPropertyPolicy();
			GetItemAndRelatedObjectsResponse resp = dms.getItemAndRelatedObjects( infos );
			ppm.setDefaultPropertyPolicy();

			rm.refresh( resp.serviceData );
			
			SOAExceptionHelper.handleServiceError( resp.serviceData );

			for ( GetItemAndRelatedObjectsItemOutput itemOutput : resp.output )
			{
				for ( RevisionOutput o : itemOutput.itemRevOutput )
				{
					HashMap<String,ArrayList<ExpandGRMRelationship>> relMap = 
						_cache.get( o.itemRevision );
					
					if ( null == relMap )
					{
						relMap = new HashMap<String,ArrayList<ExpandGRMRelationship>>();
						_cache.put( o.itemRevision, relMap );
								
						if(o.itemRevision!=null){
                            try {									
								SOAModelManagerHelper.assertPropertyLoaded(o.itemRevision, "timestamp");
                                if(SOAModelManagerHelper.reflectGetProperty(o.itemRevision, "timestamp") == null){
                                    System.out.println("\n\n\n\nReflection method returned null\n\n\n\n");
                                }
								_cacheTimeStamp.put( o.itemRevision, SOAModelManagerHelper.reflectGetProperty(o.itemRevision, "timestamp").getStringValue());

							}
							 catch (NotLoadedException e) {
								LogHolder.debug(e.getLocalizedMessage());
							}
						}
					}
					
					// All datasets, independent of type are in the revision's datasets array
					for ( DatasetOutput ds : o.datasetOutput )
					{
						ArrayList<ExpandGRMRelationship> relList =
							relMap.get( ds.relationTypeName );
						
						if ( null == relList )
						{
							relList = new ArrayList<ExpandGRMRelationship>();
							relMap.put( ds.relationTypeName, relList );
						}
						
						// The relationship object is built by hand and has no relation object.
						// Only otherSideObject is filled in.
						ExpandGRMRelationship r = new ExpandGRMRelationship();	
						r.otherSideObject = ds.dataset;
						
						// Datasets found under the revisions are added to the caller's set, so the
						// cacheDatasetRelations call at the end also caches their relations. This
						// changes the caller's set.
						if (null != datasetSet)
							datasetSet.add (ds.dataset);
						
						if (!isDuplicate(r, relList))
							relList.add( r );						
					}
					
					// ensure the relations that were specified are in the map and
					// if not, use an empty list.
					// At check-in the save filters were used, so their relations are taken.
					DatasetRelationFilter[] allFilters = ITEMREV_DATASETS_FILTER.relationFilters;
					// The filters listed here must match those sent in the request. Otherwise
					// relations that were not asked for would be marked empty, and getRelated
					// would then never fetch them again.
					if(sm.getOperationType().isCheckIn())
					{
						allFilters = ITEMREV_DATASETS_FILTER_FOR_SAVE.relationFilters;
					}
					for(int i=0; i<allFilters.length; i++)
					{
						String relationTypeName = allFilters[i].relationTypeName;
						ArrayList<ExpandGRMRelationship> relList = relMap.get( relationTypeName );
						if ( relList == null )
						{
							relMap.put( relationTypeName,  EMPTY_EXPANDGRMRELATIONSHIP_LIST );
						}
					}
				}	
			}
		}
		
		
		// This also runs when no revision was uncached, so datasets from the caller are cached
		// either way. Datasets that are already cached are filtered out there.
		cacheDatasetRelations( datasetSet );
		
		LogHolder.exiting("SOARelationCache.cacheItemRevAndDatasetRelations");
	}

	/**
	 * Nothing here calls this method. It reads the object's ModelObject-array properties and
	 * catches any that are not loaded.
	 */
	private static void abuseCDM( ModelObject mo, HashMap<String,ArrayList<ExpandGRMRelationship>> relMap )
	{
		SOAServiceManagerHolder.get().getConnection().getModelManager();

		Type type = SOAModelManagerHelper.reflectGetType(mo);
		
		if ( !relMap.isEmpty() )
		{
			for ( String relType : relMap.keySet() ) 
			{
				ArrayList<ExpandGRMRelationship> rels = relMap.get( relType );

				List<ModelObject> values = null;
				PropertyDescription propDesc = type.getPropDesc( relType );
			    if ( null != propDesc )
			    {
			    	if ( rels.isEmpty() )
			        {
			    		values = SOARelationCache.EMPTY_MODELOBJECT_LIST;
			    		continue;
			        }

			    	values = new ArrayList<ModelObject>( rels.size() );

			        for ( ExpandGRMRelationship r : rels )
			        {
			            values.add( r.otherSideObject );
			        }
			    }
			}
		}
		
		// read all ModelObject array properties of the object
		Hashtable<String,PropertyDescription> allPropDescs = type.getPropDescs();
		for ( Map.Entry<String,PropertyDescription> entry : allPropDescs.entrySet() )
		{
			String propName = entry.getKey();
			PropertyDescription propDesc = entry.getValue();
			// Only array properties whose type code is 9 are read.
			if ( propDesc.isArray() && propDesc.getType() == 9 )
			{
				try 
				{
					SOAModelManagerHelper.reflectGetProperty(mo, propName);
				}
				catch ( NotLoadedException e )
				{
					// nop
				}
			}
		}
	}

	/**
	 * This is a convenience method to allow the getRelated() methods' return value
	 * to be passed directly to convenience arguments for API methods.
	 */
	public static List getRelatedList( ModelObject mo, String relType ) throws PDMException
	{
		List mList = null;
		ModelObject[] mArr = getRelated(mo, relType);
		mList = Arrays.asList(mArr);
		return mList;
	}
	
	private static String[] getDatasetRelTypes()
	{
		String[] result = null;

		try
		{
			String[] rels = SOAParentCollector.getAllTypes();
			
			ArrayList relList = (ArrayList)ObjectUtil.asList(rels);
			// The reference and rendering relations are appended to the collected types. This
			// works only because ObjectUtil.asList is cast to a growable ArrayList here.
			relList.add(new String("IMAN_reference"));
			relList.add(new String("IMAN_Rendering"));
			if(ServiceManagerHolder.get().isSwim())
				relList.add(new String("TXD_long_name_relation"));
			result = new String[relList.size()];
			result = (String[])relList.toArray(result);
		}
		catch ( CADPDMException e )
		{
			LogHolder.log( Log.DEBUG, e );
		}

		// If the lookup threw, an empty array is returned instead of null. Callers can then loop
		// over it without a check.
		if ( result == null )
		{
			result = new String[0];
		}
		
		return result;
	}

	// Verifies if the relation is already in the list
	// return true if it is a duplicate
	private static boolean isDuplicate(ExpandGRMRelationship r, ArrayList relList)
	{
		boolean duplicate = false;
		// A null list or null relationship is reported as not a duplicate, so the caller still
		// adds it.
		if (relList == null || r == null)
		{
			return duplicate;
		}
		
		for (int inx=0; inx < relList.size(); inx++)
		{
			ExpandGRMRelationship rDup = (ExpandGRMRelationship)relList.get(inx);
			if (rDup == null)
				continue;
			// Equality here is identity of both the other-side object and the relation. Entries
			// built from getItemAndRelatedObjects have a null relation, so they match only other
			// entries with a null relation and the same dataset object.
			if (rDup.otherSideObject == r.otherSideObject &&
				rDup.relation == r.relation)
			{
				duplicate = true;
				return duplicate;
			}
		}
		
		return duplicate;
	}
	
	/**
	 * Fills the shared ITEMREV_DATASETS_FILTER in place and returns it. Callers run this only
	 * while the filter's relationFilters array is empty.
	 */
	private static DatasetFilter getDatasetFilter()
	{
		
		ITEMREV_DATASETS_FILTER.processing = "All";
		ITEMREV_DATASETS_FILTER.useNameFirst = true;		
		
		// If the type map lookup fails, this one-element array with a null entry is kept, so one
		// specification filter with a null dataset type is still produced.
		String [] dsTypes = new String[1];
	
		try
		{
			dsTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG,e);
		}
		
		int dsTypesLen = dsTypes.length;
		// The extra 3 slots hold the DirectModel rendering filter, the reference filter and the
		// manifestation filter after the per-type specification filters. For example, 4 dataset
		// types give 7 filters at indexes 0 to 6.
		int filterSize = dsTypes.length + 3;
		ITEMREV_DATASETS_FILTER.relationFilters =
			new DatasetRelationFilter
				[filterSize];
		
		for (int i=0;i<dsTypesLen;i++)
		{
			ITEMREV_DATASETS_FILTER.relationFilters[i] =
				new DatasetRelationFilter();
			ITEMREV_DATASETS_FILTER.relationFilters[i].datasetTypeName = dsTypes[i];
			ITEMREV_DATASETS_FILTER.relationFilters[i].relationTypeName = "IMAN_specification";
		}
		
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen] =
			new DatasetRelationFilter();
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen].datasetTypeName = "DirectModel";
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen].relationTypeName = "IMAN_Rendering";
		
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen + 1] =
			new DatasetRelationFilter();
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen + 1].relationTypeName = "IMAN_reference";
		
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen + 2] =
			new DatasetRelationFilter();
		ITEMREV_DATASETS_FILTER.relationFilters[dsTypesLen + 2].relationTypeName = "IMAN_manifestation";

		return ITEMREV_DATASETS_FILTER;
	}
	
	private static DatasetFilter getDatasetFilterForOpen()
	{
		// The open filter is built once and then reused, so later changes to the aux mapping are
		// not picked up until the filter is rebuilt.
		if (ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters.length <= 0)
		{
			ITEMREV_DATASETS_FILTER_FOR_OPEN.processing = "All";
			ITEMREV_DATASETS_FILTER_FOR_OPEN.useNameFirst = true;
						
			if (ITEMREV_DATASETS_FILTER.relationFilters.length <= 0)
				getDatasetFilter();
			
			 // Add Aux files and DS types as filters
			int auxFilesdsTypesLen = 0;
	        String[][] auxFileRelationsDSMapping = null;
	        try {
				// The following call will return an array of relation names and the corresponding dataset types required as pairs
				auxFileRelationsDSMapping = SOAServiceManagerHolder.get().getSOATypeMap().getAuxFileRelationsAndDSTypes(true);
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
			}
			
			 int dsTypesLen = ITEMREV_DATASETS_FILTER.relationFilters.length;
			 // The open filter is the base filter plus one entry per aux relation and dataset type
			 // pair. For example, 7 base filters and 2 pairs give 9.
			 int filterSize = dsTypesLen + auxFileRelationsDSMapping.length;
			 ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters =
				 new DatasetRelationFilter[filterSize];
			 
			 for(int i=0;i < ITEMREV_DATASETS_FILTER.relationFilters.length ; ++i)
			 {
				 ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters[i] = 
					 ITEMREV_DATASETS_FILTER.relationFilters[i];
			 }

		    // Each aux mapping row is a pair: index 0 is the relation name and index 1 is the
		    // dataset type. The new filters are appended after the copied base filters, so
		    // dsTypesLen advances with i.
		    for(int i=0; i<auxFileRelationsDSMapping.length; i++, dsTypesLen++){
		    		ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters[dsTypesLen] = new DatasetRelationFilter();
		    		ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters[dsTypesLen].datasetTypeName = auxFileRelationsDSMapping[i][1];
		    		ITEMREV_DATASETS_FILTER_FOR_OPEN.relationFilters[dsTypesLen].relationTypeName = auxFileRelationsDSMapping[i][0];				    		
		    }
		    
		}
		  
		 return   ITEMREV_DATASETS_FILTER_FOR_OPEN;
	}
	
	public static ImanRelation[] getIMANRelations(ModelObject parent, ModelObject[] children, String relType) 
			throws PDMException
	{
		ImanRelation[] relations = new ImanRelation[children.length];
		HashMap<String,ArrayList<ExpandGRMRelationship>> relMap = 
			_cache.get( parent );
		ArrayList<ExpandGRMRelationship> rels =
			relMap != null ? relMap.get(relType) : null;
		if ( null == relMap || null == rels )
		{
			LogHolder.log( Log.DEBUG,"Expand relations as relationship was not loaded during " +
					"expand of default relations");
			// This is called for its side effect of loading the relation into the cache. The cache
			// is read again just below.
			getRelated(parent, relType);
		}
		relMap = _cache.get( parent );
		rels =  relMap != null ? relMap.get(relType) : null;
		
		ArrayList<ModelObject> childList = new ArrayList<ModelObject>( Arrays.asList( children ) );

		// Relations are matched to children only when the counts agree. Each relation is stored at
		// the index of its child in the input array, and any child without a match keeps a null
		// relation.
		if ( rels != null && rels.size() > 0 && children.length == rels.size() )
		{
			for ( int i=0; i<rels.size(); i++ )
			{ 
				ModelObject childObj = rels.get(i).otherSideObject;
				if (childObj != null )
				{
					int index = childList.indexOf(childObj);
					if ( index != -1 )
					   relations[index] = rels.get(i).relation;
				}
			}
		}
		
		return relations;
	}
}
