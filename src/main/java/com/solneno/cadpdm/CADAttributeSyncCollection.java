package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for binding an OperationElement to a collection of AttributeValue
 * objects and providing interface for maintaining members of the collection
 */
public class CADAttributeSyncCollection implements Iterable<CADAttributeSyncModelData>, Logable {

	/** Collection of model information */
	private Map<CADIdentifier, CADAttributeSyncModelData> _modelDataMap = null;

	/** Overall status of the sync */
	private boolean _status = true;

	/** The failure information will be populated as a string */
	private String _errorDetail = null;

	/**
	 * Constructor
	 */
	public CADAttributeSyncCollection(OperationElement elem, AttributeValueCollection values){
		_modelDataMap = new HashMap<CADIdentifier, CADAttributeSyncModelData>();
		CADAttributeSyncModelData modelData = new CADAttributeSyncModelData(elem, values);
		addModelData(modelData);
	}
	
	/**
	 * Constructor useful to initialize CADAttributeSyncCollection when user
	 * only wants to update CADAttributeFlag (not actual CAD attributes)
	 * @param elemsToUpdateCadAttribute - Operation elements to update CAD attribute flag (IsCADAttributeSynced value)
	 */ 
	public CADAttributeSyncCollection(Collection<OperationElement> elemsToUpdateCadAttribute){
		_modelDataMap = new HashMap<CADIdentifier, CADAttributeSyncModelData>();		
		for (Iterator<OperationElement> iter = elemsToUpdateCadAttribute.iterator(); iter.hasNext();) {
			// A null value collection marks entries that only update the attribute-synced flag.
			CADAttributeSyncModelData modelData = new CADAttributeSyncModelData(iter.next(), null);
			addModelData(modelData);
		}
	}

	/**
	 * Add the given information unless there is an entry with same key in the map
	 * already
	 */
	public void addModelData(CADAttributeSyncModelData modelData){
		// Duplicate identifiers are ignored silently, so the collection keeps the first element
		// seen.
		if(! hasParentData(modelData)){
			_modelDataMap.put(modelData.getCADIdentifier(), modelData);
		}
	}

	/**
	 * Replace the entry with one for the given information
	 */
	public void replaceParentData(CADAttributeSyncModelData modelData){
		_modelDataMap.put(modelData.getCADIdentifier(), modelData);
	}

	/**
	 * Answers true if map already contains the entry for the given information
	 */
	public boolean hasParentData(CADAttributeSyncModelData modelData){
		return _modelDataMap.containsKey(modelData.getCADIdentifier());
	}

	/**
	 * @return <code>Iterator<code> to maintain iteration referring to actual models whose attributes were in the data collection
	 */
	public Iterator<CADAttributeSyncModelData> iterator(){
		// Iteration follows HashMap order, which is unspecified, so callers must not rely on
		// insertion order.
		return _modelDataMap.values().iterator();
	}

	/**
	 * Return a list of OperationElement objects for which the collection has
	 * model information
	 *
	 * @return - OperationElement objects of the collection
	 */
	public Collection<OperationElement> getOperationElementList(){
		Collection<OperationElement> result = new ArrayList<OperationElement>();
		for(Iterator<CADAttributeSyncModelData> iter = iterator(); iter.hasNext(); ){
			result.add(iter.next().getOperationElement());
		}
		return result;
	}

    /**
	 * Return an array of OperationElement objects for which the collection has
	 * model information
	 *
	 * @return - OperationElement[] of the collection
	 */
	public OperationElement[] getOperationElements(){
		// Returns null, not an empty array, when the collection is empty.
		OperationElement[] result = null;
		if(_modelDataMap.size() >0){
			result=new OperationElement[_modelDataMap.size()];
						
			Set<CADIdentifier> cadIds= _modelDataMap.keySet();
			Iterator<CADIdentifier> iter=cadIds.iterator();
			int counter=0;
			while (iter.hasNext()) {				
				result[counter]=_modelDataMap.get(iter.next()).getOperationElement();
				counter++;
			}		
		}
		return result;
	}
	
	/**
	 * @param cadId CADIdentifier for the model whose parent data is required
	 * @return CADAttributeSyncModelData for the given CADIdentifier, null if not available 
	 */
	public CADAttributeSyncModelData getAttributeSynParentData(CADIdentifier cadId){
		return _modelDataMap.get(cadId);
	}

	/**
	 * Iterate through modeldata objects and each contained results to answer
	 * whether any attributes were updated
	 *
	 * @return false if this sync action did not result in any successful
	 *         updates, true otherwise
	 *
	 */
	public boolean wereAnyAttributesUpdated(){
		boolean result = false;
		for (Iterator<CADAttributeSyncModelData> modelDataIter = iterator(); modelDataIter.hasNext(); ) {
			CADAttributeSyncModelData modelData = modelDataIter.next();
			if((null != modelData) && modelData.attributeModified()){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public int size(){
		return _modelDataMap.size();
	}
		
	/**
	 * Sets the status to the passed in value.
	 * 
	 * @param status
	 *            - overall status
	 * 
	 */
	public void setStatus(boolean status){
		_status = status;
	}

	/**
	 * Returns the value of the status.
	 * 
	 * @return boolean
	 */
	public boolean getStatus(){
		return _status;
	}

	/**
	 * Sets the error detail to the passed in value.
	 * 
	 * @param errorDetail
	 *            - reason for operation failure
	 * 
	 */
	public void setErrorDetail(String errorDetail){
		_errorDetail = errorDetail;
	}
	
	
	/**
	 * Returns the error detail.
	 * 
	 * @return String
	 */
	public String getErrorDetail(){
		return _errorDetail;
	}
	
    /*
     * Logs each attribute whose sync failed, together with the error detail
     *      
     */
    public void printFailedAttributesToLogFile()
    {
      Iterator<CADAttributeSyncModelData> iter = this.iterator();
      while(iter.hasNext())
      {
          CADAttributeSyncModelData modelData = iter.next();
          if(modelData != null)
          {
            List<CADAttributeSyncResult> syncResultList = modelData.getCADAttributeSyncResultList();
            if(syncResultList != null)
            {
              Iterator<CADAttributeSyncResult> syncResultIter = syncResultList.iterator();
              if(syncResultIter != null)
              {
                while(syncResultIter.hasNext())
                {
                  CADAttributeSyncResult syncResult = syncResultIter.next();
                  if(syncResult != null)
                  {
                    // identify the error log message corresponding to the error codes.
                    if(syncResult.isErrorFlagSet())
                    {
                        CADIdentifier cadId = modelData.getCADIdentifier();
                        AttributeValue attributeValue = syncResult.getAttributeValue();
                        if(attributeValue != null)
                        {
                          // getCADName and getValue must both be non-null for a failed attribute,
                          // or this throws.
                          String name = attributeValue.getCADName().toString();
                          String value = attributeValue.getValue().toString();
                          
                          // The detail is set once and then reused, so every later failed
                          // attribute is logged with the first error's text, not its own code.
                          String errorDetails = getErrorDetail();
                          if(ObjectUtil.isEmpty(errorDetails))
                          {
                            String errorCode = syncResult.getErrorCode();
                            // A null error code on a flagged result would throw here.
                            if(errorCode.equalsIgnoreCase("IPEM00014"))
                            {
                              setErrorDetail("Unable to update parameter value.");
                            }
                            else if(errorCode.equalsIgnoreCase("IPEM00015"))
                            {
                              setErrorDetail("Unable to create parameter value.");
                            }
                            else
                            {
                              setErrorDetail("Unknown error for the attribute.");
                            }
                          }
                          LogHolder.log(Log.WARNING, "Model " + cadId + " attribute name: " + name + " with value: " + value + " was not set due to error: " + getErrorDetail());
                        }
                    }
                  }
                }
              }
            }
          }
      }
    }

    /**
     * Finds the CADAttributeSyncModelData object for which the sync operation failed
     * 
     * @return CADAttributeSyncModelData object of the model having failed attribute sync operation
     */
    public CADAttributeSyncModelData findFailedCADAttributeSyncModelData(){
      CADAttributeSyncModelData result = null;      
      boolean foundError = false;
      CADAttributeSyncModelData testModelData = null;
      // Stops at the first model with a flagged result; map order decides which one is found when
      // several have failed.
      for(Iterator<CADAttributeSyncModelData> iter = iterator(); iter.hasNext(); ){
        testModelData = iter.next();

      if((null != testModelData)) {
          List<CADAttributeSyncResult> syncResultList = testModelData.getCADAttributeSyncResultList();
          if (null != syncResultList) {
              Iterator<CADAttributeSyncResult> syncResultIter = syncResultList.iterator();
              while (syncResultIter.hasNext()) {
                  CADAttributeSyncResult syncResult = syncResultIter.next();
                  if ((null != syncResult) && syncResult.isErrorFlagSet()) {
                      foundError = true;
                      break;
                  }
              }
          }
       }

      if(foundError){
          break;
      }
    }
    
    // The loop variable holds the last model visited, so it is returned only when an error was
    // actually found.
    if(foundError){
        result = testModelData;
    }
    return result;
    
    }
    
    /**
     * Returns the CADAttributeSyncResult object for which the sync operation failed
     * 
     * @return CADAttributeSyncResult object of the attribute that failed
     */
    public CADAttributeSyncResult findFailedCADAttributeSyncResult(CADAttributeSyncModelData modelData){
      CADAttributeSyncResult result = null;      
      boolean foundError = false;
      CADAttributeSyncResult testSyncResult = null;
        
      if((null != modelData)) {
          List<CADAttributeSyncResult> syncResultList = modelData.getCADAttributeSyncResultList();
          if (null != syncResultList) {
              Iterator<CADAttributeSyncResult> syncResultIter = syncResultList.iterator();
              while (syncResultIter.hasNext()) {
                  testSyncResult = syncResultIter.next();
                  // Returns the first flagged result in list order, or null when none is flagged.
                  if ((null != testSyncResult) && testSyncResult.isErrorFlagSet()) {
                      foundError = true;
                      break;
                  }
              }
          }
      
          if(foundError){
              result = testSyncResult;
          }
       }
      return result;
    
    }

	/**
	 * @see com.solneno.util.Logable#log()
	 */
	public void log(){
		LogHolder.log(Log.DEVELOPER_DEBUG, "CADAttributeSyncCollection");
		LogHolder.indent(true);
			LogHolder.log(Log.DEVELOPER_DEBUG, "Size : ", Integer.valueOf(size()));
			for(Iterator<CADAttributeSyncModelData> modelDataIter = iterator(); modelDataIter.hasNext(); ){
				CADAttributeSyncModelData modelData = modelDataIter.next();
				LogHolder.log(Log.DEVELOPER_DEBUG, modelData);
			}
		LogHolder.indent(false);
	}

	/**
	 * @see com.solneno.util.Logable#getLogMessageLevel()
	 */
	public int getLogMessageLevel(){
		return 4;
	}
}
