package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.query.SavedQueryService;
import com.teamcenter.services.strong.query._2006_03.SavedQuery;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains a local stock of Saved Query objects. Provides method to retrieve
 * ImanQuery objects by name. Also provides method to retrieve the String name
 * field from ImanQuery objects.
 */

public class SOASavedQueryManager 
{
	//keeps a cache of saved queries
	
	private Map _queryCache = null;

	// Saved queries field info
	
	private Map _descCache = null;
	
	/**
	 * Static, so the flag is shared by every manager instance. When set, getAllowedQueryNames
	 * ignores the configured allowed-name list and treats every query name as allowed.
	 */
	private static boolean _isAllInvalidQueries = false;

	/**
	 * Builds query cache by linking objects to query names
	 * 
	 * @throws CADPDMException if the saved queries cannot be retrieved from the server
	 */
	
    private void initialize() throws CADPDMException {
		// Only ServiceException is converted here. If the response reports an error, the cache
		// stays null and the next call retries the load.
		try
		{
		    //get saved query service object
			SavedQueryService qService = SOAServiceManagerHolder.get().getSavedQueryService();
			    
			//GetSavedQueriesResponse will hold saved queries info from server after call has been made
		    SavedQuery.GetSavedQueriesResponse resp;
			    
		    //call web server and get saved queries
			LogHolder.log(Log.INFO, "PERF: SOA Call starts - getSavedQueries");
		    // Fetches every saved query visible to the session in one call. Nothing is cached
		    // until it returns.
		    resp = qService.getSavedQueries();
			LogHolder.log(Log.INFO, "PERF: SOA Call ends - getSavedQueries");
			
			//Check service data (in this case resp) for errors
			SOAExceptionHelper.handleServiceError(resp.serviceData);
				
			//query names are key values to cache
			String name;
			
			//initialize query cache map
			_queryCache = new HashMap();
			
			//loop through saved queries array
			for (int i = 0; i < resp.queries.length; i++) {
				
				//update with current query name
				name = resp.queries[i].name;
				
				//insert query name with object refernce into cache
				_queryCache.put(name, resp.queries[i].query);
			}

		} 
		//Represents exceptions that could be thrown as a result of checking for errors sent from the server.
		catch (ServiceException e) {
			// _queryCache may already be a new, partly filled map at this point, because it is
			// assigned before the loop.
			throw new PDMException("Failed to get queries from server", e);
		} 
    }

	/**
	 * Get all cached saved query objects, loading them from the server
	 * if the cache has not been built yet.
	 * 
	 * @return ImanQuery[]
	 */
	
	public ImanQuery[] getQueries() throws CADPDMException {
		// Lazy load. The first caller pays for the getSavedQueries round trip.
		if (_queryCache == null)
			this.initialize();
		
		// The order follows HashMap iteration, so it is not the server's order. Names duplicated
		// on the server keep only the last query.
		return (ImanQuery[]) _queryCache.values().toArray(new ImanQuery[_queryCache.size()]);
	}
	
	/**
	 * Get an array of name fields of cached saved queries 
	 * 
	 * @return String[] - all the names of cached queries
	 * @throws CADPDMException if the cached queries were not loaded from server
	 */
	
	public String[] getQueryNames() throws CADPDMException 
	{
		if (_queryCache == null)
			this.initialize();
		
		return (String[]) _queryCache.keySet().toArray(new String[_queryCache.size()]);
	}

	/**
	 * 
	 * Get an array of names of cached saved queries that are allowed by the configuration
	 * 
	 * @return String[] - the names of the allowed cached queries
	 * @throws CADPDMException if the cached queries were not loaded from server
	 */
	
	public String[] getAllowedQueryNames() throws CADPDMException 
	{
		// Must load first. The loop below reads _queryCache directly.
		if (_queryCache == null)
		{
			this.initialize();
		}
		
		SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		
		List allowedNames = null;
		if ( !_isAllInvalidQueries )
		{
			// Reads the configured whitelist. An empty or null list means any name is allowed.
			allowedNames = ObjectUtil.asList(scfg.getIManQueriesAllowed());
		}
		boolean anyName = ObjectUtil.isEmpty(allowedNames);
		boolean anyClass = scfg.getIManQueriesAllClasses();
		boolean hidden = scfg.getIManQueriesHidden();
		
		// With no name, class or hidden filter in force, all cached names are returned unchanged.
		if (anyName && anyClass && hidden)
			return this.getQueryNames();

		ArrayList results = new ArrayList(_queryCache.size());
		
		String name;
		String qClass;
		ImanQuery q;
		
		Iterator iter = _queryCache.entrySet().iterator();
		// Pre-sizes results with one "" slot per allowed name, so a name can be written at its
		// configured index. For example, with allowed [B, A] and only A found: ["",""] becomes
		// ["","A"], and then just [A].
		if ( !anyName )
		{
			//add placeholders into the results array so that
			//we can replace them in order, allowing for exclusions later
			//also keeps allowedNames in sync with results for indexOf
			//the placeholders are identified with empty string and are
			//removed before returning
			for (int i=0; i<allowedNames.size(); i++)
			{
				results.add("");
			}
		}
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			name = (String)entry.getKey();
			
			if (anyName)
			{
				// Names starting with "_" are skipped unless hidden queries are enabled.
				if (hidden || !name.startsWith("_"))
				{
					if (anyClass)
					{
						results.add(name);
					}
					else
					{
						// The class filter keeps only Dataset, Item, ItemRevision and Folder
						// queries. A null class is dropped.
						q = (ImanQuery)entry.getValue();
						try
						{
							qClass = q.get_query_class();
						}
						catch (NotLoadedException e)
						{
							// Any unloaded query_class property aborts the whole listing rather
							// than skipping that one query.
							throw new PDMException("Query class not loaded", e);
						}
						if (qClass != null)
						{
							if (qClass.equals("Dataset") || qClass.equals("Item") || qClass.equals("ItemRevision") || qClass.equals("Folder"))
							{
								results.add(name);
							}
						}						
					}					
				}
			}
			else
			{
				int i;
				if (allowedNames.contains(name))
				{
					//the anyName case is allowed to add at the end
					//the !anyName case keeps the configured order
					if (anyClass)
					{
						// Insert then remove replaces the "" slot at the name's configured
						// position, keeping results the same length as allowedNames.
						i = allowedNames.indexOf(name);
						results.add(i, name);
						results.remove(i+1);
					}
					else
					{
						q = (ImanQuery)entry.getValue();
						try
						{
							qClass = q.get_query_class();
						}
						catch (NotLoadedException e)
						{
							throw new PDMException("Query class not loaded", e);
						}	
						if (qClass != null)
						{
							if (qClass.equals("Dataset") || qClass.equals("Item") || qClass.equals("ItemRevision") || qClass.equals("Folder"))
							{
								i = allowedNames.indexOf(name);
								results.add(i, name);
								results.remove(i+1);
							}
						}						
					}
				}
			}			
		}
				
		if ( !anyName )
		{
			// Strips the unfilled slots left for allowed names that are not on the server or that
			// failed the class filter.
			while (results.contains(""))
				results.remove("");
		}
		
		return (String[])results.toArray(new String[results.size()]);
	}
	
    /**
     * Changes the static flag, so it affects all instances.
     */
    public void setAllInvalidQuery (boolean allInvalidQuery)
    {
        _isAllInvalidQueries = allInvalidQuery;
    }

    public boolean getAllInvalidQuery ()
    {
        return _isAllInvalidQueries;
    }

	/**
	 * 
	 * @param name
	 * @return ImanQuery
	 * @throws CADPDMException Will be thrown if query with that name is not cached
	 */
	
	public ImanQuery getQuery(String name) throws CADPDMException {
		
		//initialize variables
		ImanQuery result = null;
		
		//make sure the query map has been built
		if (_queryCache == null)
			this.initialize();
		
		//get query object refrence that corresponds to name
		result = (ImanQuery)_queryCache.get(name);
		
		//If query cache map does not contain query name provided
		if (result == null)
			throw new PDMException("Unknown query: " + name);
		
		// The return value is never null. Unknown names throw instead.
		return result;
	}
	
	/**
	 * 
	 * @param query
	 * @return String
	 * @throws CADPDMException Will be thrown if cannot read name
	 */
	
	public String getQueryName(ImanQuery query) throws CADPDMException {
		String result = null;
		try {
			// Reads the loaded property only. No server call is made here.
			result = query.get_query_name();
		} catch (NotLoadedException e) {
			throw new PDMException ("query_name not loaded", e);
		}
		return result;
	}

	/**
	 * 
	 * @param name
	 * @return
	 * @throws CADPDMException Will be thrown if query cannot be found
	 */
	
	public SavedQuery.SavedQueryFieldObject[] getQueryDescription(String name) throws CADPDMException {
		ImanQuery q = this.getQuery(name);
		return this.getQueryDescription(q);
	}
	
	/**
	 * 
	 * 
	 * @param query
	 * @return
	 * @throws CADPDMException 
	 */
	
	public SavedQuery.SavedQueryFieldObject[] getQueryDescription(ImanQuery query) throws CADPDMException {
		
		//initialize variables
		SavedQuery.SavedQueryFieldObject[] result = null;
		
		//check to see if cache has been created
		if (_descCache == null)
			_descCache = new HashMap();
		else
			result = (SavedQuery.SavedQueryFieldObject[])_descCache.get(query);
		
		//if query object reference not in cache
		if (result == null) {
		
			//initialize query array
			ImanQuery[] queries = new ImanQuery[1];
			
			//add current query object to array
			queries[0] = query;
			
			//get saved query service object
			SavedQueryService qService = SOAServiceManagerHolder.get().getSavedQueryService();
			
			//DescribeSavedQueriesResponse will hold sq info from server after call has been made
			SavedQuery.DescribeSavedQueriesResponse resp = null;
			
			//call web server and pass queries array through as parameters
			LogHolder.log(Log.INFO, "PERF: SOA Call starts - describeSavedQueries");
			// One query per call. The cache is keyed by the ImanQuery object, so equal queries
			// held as different objects are described twice.
			resp = qService.describeSavedQueries(queries);
			LogHolder.log(Log.INFO, "PERF: SOA Call ends - describeSavedQueries");
			
			// Assumes exactly one field list comes back for the one query sent. No service-data
			// error check is made here.
			result = resp.fieldLists[0].fields;
			_descCache.put(query, result);
		}
		return result;
	}
	
	/**
	 * Reloads the saved queries from the server and refreshes them.
	 * Does nothing if the queries have not been loaded yet.
	 */
	
	public void refresh() throws CADPDMException {
		// A cache that was never loaded stays lazy and is not fetched here.
		if (_queryCache != null) {
			
			//clear the query and description caches
			_queryCache = null;
			// Descriptions are dropped too, since they may no longer match the reloaded queries.
			_descCache = null;
			
			//call initialize
			this.initialize();
			
			//get array of saved query objects
			ImanQuery[] queries = this.getQueries();
			
			//get data management service
			DataManagementService dmService = SOAServiceManagerHolder.get().getDataManagementService();
			
			//serviceData service class
			ServiceData sd;
			
			//refresh queries
			LogHolder.log(Log.INFO, "PERF: SOA Call starts - refresh saved queries");
			// Refreshes the newly loaded query objects so their properties match the server.
			sd = dmService.refreshObjects(queries);
			LogHolder.log(Log.INFO, "PERF: SOA Call ends - refresh saved queries");
			
			//Check service data (ex: sd) for errors
			SOAExceptionHelper.handleServiceError(sd);
		}
	}
	
	/** Executes a saved query.
	 * 
	 * @param query The ImanQuery object to be used for the query.
	 * @param names Names of query parameters.
	 * @param values The values of the query parameters. (Values must directly correspond to 
	 * the names parameter.)
	 * @return ExecuteSavedQueriesResponse object from server
	 */	
	public com.teamcenter.services.strong.query._2007_06.SavedQuery.ExecuteSavedQueriesResponse executeQuery(ImanQuery query, String [] names, String [] values) throws CADPDMException
	{
		//initialize response object
		com.teamcenter.services.strong.query._2007_06.SavedQuery.ExecuteSavedQueriesResponse resp = null;
		
		// Any failure, including a runtime one, is wrapped into PDMException.
		try
		{
			//Array of objects of type com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryInput (to be used as parameter)
			com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryInput[] queryIp = new com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryInput[1];
	
			//initialize object
			queryIp[0] = new com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryInput();
			
			//specify query to be executed
			queryIp[0].query = query;
			
			//Names of query parameters
			queryIp[0].entries = names;
			
			//Values specified for query parameters
			queryIp[0].values = values;
			
			// -1 is passed as maxNumToReturn instead of a positive cap on results.
			queryIp[0].maxNumToReturn = -1;
			
			//get saved query service object
			SavedQueryService _qService = SOAServiceManagerHolder.get().getSavedQueryService();
			
			//perform SavedQuery service
			LogHolder.log(Log.INFO, "PERF: SOA Call starts - executeSavedQuery");
			// names and values are passed as separate arrays that are matched by index, so they
			// must be the same length.
			resp = _qService.executeSavedQueries(queryIp);
			LogHolder.log(Log.INFO, "PERF: SOA Call ends - executeSavedQuery");
		}
		catch (Exception e)
		{
			//variable for exception message
			String msg = null;
			
			//if there is invalid query error based on the query name
			if("Invalid query ".equalsIgnoreCase(e.getMessage()))
				//return invalid query message
				msg = "Invalid query" ;
			else
				//else return standard execute saved query failure message
				msg = "Failed to execute query";
			
			// Only the exact message "Invalid query " (ignoring case, trailing space included) is
			// mapped to the shorter message.
			throw new PDMException(msg,e);
		}
		//return response object
		return resp;
	}

	/**
	 * Clears the query cache
	 */
	
	public void clearQueries() {
		// Only the query cache is cleared here; descriptions stay cached.
		if (_queryCache != null) {
			_queryCache = null;
		}
	}
}
