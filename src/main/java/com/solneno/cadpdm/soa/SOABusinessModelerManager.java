package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.businessmodeler.ConstantsService;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Fetches business modeler constants from the SOA service and caches them per item type. The type
 * constants are held in a map, and the dataset types already queried for CopyFromOriginal are held
 * in a list.
 */
public class SOABusinessModelerManager 
{
	private Map _itemTypeConstantsMap = null;
	
	private ArrayList<String> _datasetTypesPropConstant = null;	
	
	String _copyFromOriginalPropConstant = "CopyFromOriginal";
	
	public static enum BusinessConstants 
	{
		MultiFieldKey,
		DisplayName,
		ShowIdenticalItemIDAndName,
		ItemRevision
	}
	
	public void refresh()
	{
		// Clearing the cache makes the next lookup fetch the constants for all mapped item types
		// again. The CopyFromOriginal list is not cleared.
		_itemTypeConstantsMap = null;
	}
	
	/**
	 * Calls the business modeler service to request the business constants for all mapped item types
	 * and for the given type, and caches them.
	 * @param itemType the string of the item type for which to fetch the constants
	 * @return the cached constants of the item type, or null if none were found
	 */
	@SuppressWarnings("unchecked")
	private SOABusinessConstantInfo getBusinessConstants( String itemType )
	{
		SOABusinessConstantInfo result = null;
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		
		ArrayList<String> toFind = new ArrayList<String>();
		
		try
		{
			// get types for all mapped item types
			if ( ObjectUtil.isEmpty(_itemTypeConstantsMap) )
			{
				// get all item types (do at once to reduce trips to server)
				String[] itemTypes = ssm.getSOATypeMap().getAllValidItemTypes();
				for ( int itemIndex = 0; itemIndex < itemTypes.length; itemIndex++ )
				{
					if ( toFind.contains(itemTypes[itemIndex]) == false )
						toFind.add(itemTypes[itemIndex]);
				}
			}
			
			// get map for specific type if not cached
			if ( (toFind.contains(itemType) == false) &&
					(ObjectUtil.isEmpty(_itemTypeConstantsMap) || _itemTypeConstantsMap.containsKey(itemType) == false) )
			{
				toFind.add(itemType);
			}
			
			if ( ObjectUtil.isEmpty(toFind) == false )
			{
				//call getTypeConstantValues() to fetch the constants in a data structure
				ConstantsService cs = ssm.getBusinessModelerConstantsService();
				Constants.TypeConstantKey [] keys;
				ArrayList<Constants.TypeConstantKey> keyList = new ArrayList<Constants.TypeConstantKey>();
				
				// Four keys are built per type, so 3 types produce 12 keys in a single request.
				for (int i = 0; i < toFind.size(); i++ )
				{
					String type = toFind.get(i);
					keyList.add( getTypeConstantKeyInput(type, BusinessConstants.MultiFieldKey) );
					keyList.add( getTypeConstantKeyInput(type, BusinessConstants.DisplayName) );
					keyList.add( getTypeConstantKeyInput(type, BusinessConstants.ShowIdenticalItemIDAndName) );
					keyList.add( getTypeConstantKeyInput(type, BusinessConstants.ItemRevision) );
				}
				
				keys = new Constants.TypeConstantKey[keyList.size()];
				keys = keyList.toArray(keys);
				Constants.TypeConstantValueResponse resp = cs.getTypeConstantValues(keys);
				
				SOAExceptionHelper.handleServiceError(resp.serviceData);
				
				//process the output to get the values of each constant
				for( int i = 0; i < resp.constantValues.length; i++ )
				{
					// Responses are matched by the type name in their key, not by position, so
					// order does not matter here.
					String type = (String) resp.constantValues[i].key.typeName;
					if ( _itemTypeConstantsMap == null )
						_itemTypeConstantsMap = new HashMap<String, SOABusinessConstantInfo>();
					SOABusinessConstantInfo constants = (SOABusinessConstantInfo) _itemTypeConstantsMap.get(type);
					if (constants == null ) 
						constants = new SOABusinessConstantInfo(type);
					processTypeConstantOutput(constants, resp.constantValues[i]);
					_itemTypeConstantsMap.put(type, constants);
				}
			}
		}
		catch ( CADPDMException e )
		{
			// CADPDMException is only logged, and the method falls through to return whatever is
			// cached, which may be null. Other runtime exceptions propagate to the caller.
			LogHolder.log(Log.ERROR, "Something is wrong with the user's mapping data.");
		}
		
		// fetch map for specific type from cache
		if (_itemTypeConstantsMap != null && _itemTypeConstantsMap.containsKey(itemType))
		{
			result = (SOABusinessConstantInfo) _itemTypeConstantsMap.get(itemType);
		}
		
		return result;
	}
	
	/**
	 * Returns the multi-field key definition for an item type.
	 */
   public MultiFieldKey getMultiFieldKey( String itemType )
    {
        MultiFieldKey result = null;
                
        SOABusinessConstantInfo constant = getBusinessConstants(itemType);
        if ( constant != null )
        {
        	result = constant.getMultiFieldKey();
        }
        return result;
    }
	
	/**
	 * Formats the cache key with the supplied parameters
	 * @param itemType the string of the item type 
	 * @param constantName the name of the constant 
	 * @return the SOA input wrapped key used to retrieve the constant values
	 */
	private Constants.TypeConstantKey getTypeConstantKeyInput(String itemType, BusinessConstants constantName)
    {
		Constants.TypeConstantKey key  = new Constants.TypeConstantKey();
    	key.typeName = itemType;
    	key.constantName = constantName.toString();    	
    	return key;
    }
	
	/**
	 * Parses the SOA output for a business constant and stores its value
	 * @param constant the constants of the item type to update
	 * @param typeConstantResponse the output structure wrapping the constant value
	 */
	@SuppressWarnings("unchecked")
	private void processTypeConstantOutput (SOABusinessConstantInfo constant, Constants.TypeConstantValue typeConstantResponse)
    {
		String constantValue = typeConstantResponse.value;
		String constantName = typeConstantResponse.key.constantName;
        // Constants with empty values are skipped and leave the defaults in place. valueOf throws
        // if the server returns a constant name that is not one of the enum values.
        if (!ObjectUtil.isEmpty(constantValue))
        {
            switch (BusinessConstants.valueOf(constantName))
            {
            	case MultiFieldKey:
            		// We do a String split and create the MultiFieldKey object
	                String[] constantValues = StringUtil.splitToArray(constantValue, "{}");
	                String domain = constantValues[0];
	                
	                String[] propNames = StringUtil.splitToArray(constantValues[1], ",");
	                MultiFieldKey multiFieldKey  = new MultiFieldKey(domain, propNames);
	                constant.setMultiFieldKey(multiFieldKey);
	                break;
                
            	case DisplayName:
            		String itemDisplayFormat = constantValue;
            		constant.setItemDisplayFormat(itemDisplayFormat);
            		break;
            		
            	case ShowIdenticalItemIDAndName:
            		// Only "true", in any case, gives true. Every other value gives false.
            		boolean showIdenticalItemIDandName = (new Boolean(constantValue)).booleanValue();
            		constant.setShowIdenticalItemIDandName(showIdenticalItemIDandName);
            		break;
            		
            	case ItemRevision:
            		String itemRevisionName = constantValue;
            		constant.setItemRevisionName(itemRevisionName);
            		break;
            	default:
            		LogHolder.log( Log.DEBUG , "Unidentified business constant");
            }
        }
    }
	
	public String getItemDisplayNameFormat(String itemType)
	{
		// Returns "" when there is no constant entry for the type, but returns null when the entry
		// exists without a format.
		String result = "";
		SOABusinessConstantInfo constant = getBusinessConstants( itemType );
		if ( constant != null )
		{
			result = constant.getItemDisplayNameFormat();
		}
		return result;
	}
	
	public String getItemRevisionName(String itemType)
	{
		String result = null;
		SOABusinessConstantInfo constant = getBusinessConstants( itemType );
		if ( constant != null )
		{
			result = constant.getItemRevisionName();
		}
		return result;
	}
	
	public boolean getShowIdenticalItemIDAndNameValue(String itemType)
	{
		boolean result = false;
		SOABusinessConstantInfo constant = getBusinessConstants( itemType );
		if ( constant != null )
		{
			result	= constant.isShowIdenticalItemIDandName();
		}
		return result;
	}

    /**
     * Fetches the CopyFromOriginal property constant values and sets them on the attribute infos in input map
     * @param dsTypeToAttrInfos - Map (Key: dataset type, Value: array list of attribute info's)
     */
	public void getCopyFromOriginalPropConstantValues(HashMap<String, ArrayList<AttributeInfo>> dsTypeToAttrInfos) 
	{
		Set<String> dsTypesSet = dsTypeToAttrInfos.keySet();
		
		// Get dsTypes list for which property constant values need to be fetched
		ArrayList<String> dsTypesList = new ArrayList<String>();		
		// Dataset types that were queried before are skipped. Their attribute infos keep the flag
		// set by the earlier call.
		if(_datasetTypesPropConstant == null)
		{
			for(String dsType: dsTypesSet)
			{
				dsTypesList.add(dsType);
			}
		}
		else
		{
			Iterator<String> iterator = dsTypesSet.iterator();
			
			while(iterator.hasNext())
			{
				String dsType = iterator.next();
				
				if(!_datasetTypesPropConstant.contains(dsType))
				{
					dsTypesList.add(dsType);
				}				
			}
		}
		
		ArrayList<AttributeInfo> attrInfosToQuery = new ArrayList<AttributeInfo>();
		ArrayList<Constants.PropertyConstantKey> propConstantKeys = new ArrayList<Constants.PropertyConstantKey>();

		try
		{
			Iterator<String> dsTypeIter = dsTypesList.iterator();
			
			// For each dataset type in list
			while(dsTypeIter.hasNext())
			{
				String dsType = dsTypeIter.next();
				// Every key in the map must have a non-null list, otherwise iterator() fails.
				ArrayList<AttributeInfo> attrInfos = dsTypeToAttrInfos.get(dsType);
				Iterator<AttributeInfo> attrInfoIter = attrInfos.iterator();
				
				// For each attribute info of the dataset type
				while(attrInfoIter.hasNext())
				{
					AttributeInfo attrInfo = attrInfoIter.next();
					// attrInfosToQuery and propConstantKeys grow together, so index i in the
					// response matches index i in this list. This relies on the service returning
					// values in request order, one for each key.
					attrInfosToQuery.add(attrInfo);
					
					// Create SOA property constant input
					SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
					
					// If component type is defined then use it else select component class
					String objType = !(ObjectUtil.isEmpty(attrName.getComponentType())) ? attrName.getComponentType() : attrName.getComponentClass();
					
					Constants.PropertyConstantKey propConstantKey = getPropertyConstantKeyInput(objType, attrName.getPropertyName(), _copyFromOriginalPropConstant);
					propConstantKeys.add(propConstantKey);
					
					if(_datasetTypesPropConstant == null)
						_datasetTypesPropConstant = new ArrayList<String>();
					
					// Populate _datasetTypesPropConstant array list with dataset type
					if(!_datasetTypesPropConstant.contains(dsType))
					{
						// The type is marked as done before the service call. If the call fails,
						// the type is not queried again on later calls.
						_datasetTypesPropConstant.add(dsType);
					}
				}
			}
				
			// Make a service call to fetch copyfromoriginal property constant values for the property constant keys defined above
			if(!ObjectUtil.isEmpty(propConstantKeys))
			{
				Constants.PropertyConstantKey[] propConstantKeyArr = new Constants.PropertyConstantKey[propConstantKeys.size()];
				propConstantKeyArr = propConstantKeys.toArray(propConstantKeyArr);
				
				// Create new BMF service input and make service call
				ConstantsService cs = SOAServiceManagerHolder.get().getBusinessModelerConstantsService();
				Constants.PropertyConstantValueResponse resp = cs.getPropertyConstantValues(propConstantKeyArr);
				
				SOAExceptionHelper.handleServiceError(resp.serviceData);
				
				// Process the service data output and if the property constant value for an attribute info is true then set copy from original value to true in attribute info class 
				for(int i =0;i< resp.constantValues.length;i++)
				{
					Constants.PropertyConstantValue propConstantValue = resp.constantValues[i];
					
					// Only "true", in any case, sets the flag. Any other value clears it.
					if(propConstantValue.value.equalsIgnoreCase("true"))
					{
						attrInfosToQuery.get(i).setCopyFromOriginal(true);
					}
					else
					{
						attrInfosToQuery.get(i).setCopyFromOriginal(false);
					}	
				}
			}
		}
		catch ( CADPDMException e )
		{
			LogHolder.log(Log.ERROR, "Something went wrong while fetching property constant value");
		}		
	}
	
	/**
	 * 
	 * @param objType the type name of the object owning the property
	 * @param propertyName the name of the property
	 * @param propConstantName the name of the property constant
	 * @return property constant value key used to fetch the CopyFromOriginal property constant value
	 */
	private Constants.PropertyConstantKey getPropertyConstantKeyInput(String objType, String propertyName, String propConstantName)
	{
		Constants.PropertyConstantKey key  = new Constants.PropertyConstantKey();
    	key.typeName = objType;
    	key.propertyName = propertyName;
    	key.constantName = propConstantName;
		
		return key;		
	}
}
