package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Object manager to hold object information, policy set and whether object is part loaded
 * or not
 * 
 */
public class CachedDataManager 
{
    /**
     * Keys are ModelObject instances (or any non-empty object passed to restDataRefreshed), values
     * are CachedObjectInfo; lookups rely on the key's equals and hashCode.
     */
    private Map _cachedObjs = new HashMap();    

    /** Integer representing a log level for some log messages. */
    private static final int LOGLEVEL = 10042;
    
	/**
	 * True whenever an entry exists, regardless of its policy or refresh flag.
	 */
	public boolean isObjectCached(ModelObject mo)
	{
		boolean result = false;
		if(_cachedObjs.containsKey(mo)) result = true;
		return result;
	}

    
    /**
     * Check whether object has already been cached with partial properties or not
     * @param mo object in question
     * @param activePolicyFileName policy for which object is cached for
     * @return true if object cached with partial properties
     */
    public boolean isObjectPartiallyLoaded(ModelObject mo, String activePolicyFileName)
    {    	
        boolean result = false;
        
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        
        String defaultPolicy = ppm.getDefaultPropertyPolicy();
        
        // An object that is not cached is reported as not partially loaded.
        if(_cachedObjs.containsKey(mo)) 
        {
        	CachedObjectInfo objInfo = (CachedObjectInfo)_cachedObjs.get(mo);
        	String existingPolicyFileName = objInfo.getPolicyFileName();
        	
           // An object loaded with the default policy is never treated as partial; otherwise it is
           // partial only when its policy name differs from the active one, ignoring case.
           if(!existingPolicyFileName.equals(defaultPolicy) &&
        	   !existingPolicyFileName.equalsIgnoreCase(activePolicyFileName))
           {
        	   result = true;
           }
        }
              
        return result;
    }
    
    /**
     * Adds a model object to cache or updates existing cache 
     * @param mo
     * @param activePolicyFileName
     * @param isRefreshRequired
     */
    public void addOrUpdateObject(ModelObject mo, String activePolicyFileName, boolean isRefreshRequired)
    {
    	//update cache info    	
        if(!_cachedObjs.containsKey( mo ))            
        {
        	// First sighting: the entry takes the caller's policy and refresh flag as given.
        	CachedObjectInfo objInfo = new CachedObjectInfo(activePolicyFileName, isRefreshRequired);
        	_cachedObjs.put(mo, objInfo);
        	
        	LogHolder.log(LOGLEVEL,"Model object " , mo, " is cached with policy file " , activePolicyFileName);
        }
        else
        {
        	CachedObjectInfo objInfo = (CachedObjectInfo)_cachedObjs.get(mo);
        	
        	// The policy comparison here is case-sensitive, unlike isObjectPartiallyLoaded, and
        	// the refresh flag is only replaced when the policy name changes.
        	if(!objInfo.getPolicyFileName().equals(activePolicyFileName))
        	{
        		objInfo.setPolicyFileName(activePolicyFileName);
        		LogHolder.log(LOGLEVEL,"Cached model object " , mo, " policy file is updated to " , activePolicyFileName);
        		
        		objInfo.setRefreshRequired(isRefreshRequired);
        	}	
        }
    }
    
    /**
     * Add a list of objects to cache
     * @param objects
     */
    public void addOrUpdateObjects(List<ModelObject> objects, String activePolicyFileName, boolean isRefreshRequired)
    {
    	Iterator<ModelObject> iter = objects.iterator();
    	
    	while(iter.hasNext())
    	{
    		ModelObject mo = iter.next();
    		addOrUpdateObject(mo,activePolicyFileName,isRefreshRequired);
    	}
    }
    
    /**
     * set isRefreshRequired for all cached objects to true
     */
    public void restRefreshRequired()
    {
		// Marks every entry stale but keeps the entries, so isObjectCached still reports true
		// afterwards.
		Iterator iter = _cachedObjs.values().iterator();
		
		while(iter.hasNext())
		{
			CachedObjectInfo objInfo = (CachedObjectInfo)iter.next();
			
			objInfo.setRefreshRequired(true);
		}
    	
    	LogHolder.debug("Auto-refresh cache cleared, size ", LogHolder.wrap(_cachedObjs.values().size()));
    }

    /**
     * assume data after a successful rest call
     */
    public void restDataRefreshed(Collection allObjs)
    {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        
        String defaultPolicy = ppm.getDefaultPropertyPolicy();
        Iterator iter = allObjs.iterator();
        while(iter.hasNext())
        {
        	Object keyObj = iter.next();
        	
        	// Empty elements are skipped so they never become cache keys.
        	if(ObjectUtil.isEmpty(keyObj) ) continue;
        	
        	// Each object is recorded under the default policy with no refresh pending, replacing
        	// any earlier entry and its policy.
        	CachedObjectInfo objInfo = new CachedObjectInfo(defaultPolicy, false);
        	
        	_cachedObjs.put(keyObj,objInfo);
        	LogHolder.log(LOGLEVEL,"Refresh assumed for " , keyObj);
        }
    }
    
    /**
     * Check whether object is required refresh from backend or not 
     * @param mo object in question
     * @param activePolicyFileName policy for which object is cached for
     * @return true if object either needs a full refresh
     * or has partial properties which require expansion
     */
    public boolean isRefreshRequired(ModelObject mo, String activePolicyFileName)
    {
    	boolean result   = false;
    	    	
    	SOAServiceManager ssm = SOAServiceManagerHolder.get();
    	ssm.getSOAPropertyPolicyManager();
    	
		// An uncached object yields false, yet the put below still adds it.
		if(_cachedObjs.containsKey(mo)) 
		{
			CachedObjectInfo objInfo = (CachedObjectInfo)_cachedObjs.get(mo);
			
			if(objInfo.isRefreshRequired())
			{
				result = true;
			}
			else
			{
				// With no pending refresh, an object is still reported when it was loaded under a
				// different non-default policy.
				result = isObjectPartiallyLoaded(mo,activePolicyFileName);
			}
		}    		
    	    
    	//once objects are cached they are assumed to have been refreshed with the active policy
    	//so that further changes in policy file during the session keep them source of truth 
    	//for the session
    	
    	CachedObjectInfo objInfo = new CachedObjectInfo(activePolicyFileName, false);    	    		
    	
    	// The entry is overwritten on every call, so a second call with the same policy returns
    	// false; call this only when the caller will actually perform the refresh.
    	_cachedObjs.put(mo,objInfo);
    	    	
    	return result;
    }
}
