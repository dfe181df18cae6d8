/*
 * Caches type information read from the server over the SOA connection and looks names up between
 * internal and display forms. The caches hold item types with their display names and parent
 * hierarchies, relation type names in both directions, localized dataset type names, and
 * unit-of-measure values with their UIDs. Each cache is filled lazily by the first call that needs
 * it and is then reused. refresh clears only the item type and UOM arrays. isItemtypeADerivedType
 * answers false until getAllowedItemTypes has run, because only that method fills the parent-type
 * map.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import com.teamcenter.services.strong.core._2010_04.DataManagement.AvailableBusinessObjectTypeInfo;
import com.teamcenter.services.strong.core._2010_04.DataManagement.GetAvailableBusinessObjectTypesResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ClientMetaModel;
import com.teamcenter.soa.client.model.Type;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the available types of items and lovs.
 */

public class SOATypeManager 
{
	/**
	 * Parallel to _allowedItemTypesDisplayableValue: index i in both arrays describes the same
	 * type. Null means not yet fetched.
	 */
	private String[] _allowedItemTypes = null;
	private String[] _allowedItemTypesDisplayableValue = null;
	/**
	 * Parallel to _allowedUOMTypeUIDs. Both UOM getters always assign the two arrays together, so
	 * one is never filled without the other.
	 */
	private String[] _allowedUOMTypes = null;
	private String[] _allowedUOMTypeUIDs = null;
	/**
	 * Holds both directions at once: internal name to display name and display name to internal
	 * name. It is never cleared, so entries from earlier calls stay.
	 */
	private HashMap<String,String> _relationTypesMap = new HashMap <String,String>();
	/**
	 * Built once, on the first call to getDatasetTypeLocalizedString.
	 */
	private HashMap<PDMType,String> _datasetTypesLocalizedMap = null;
	/**
	 * Maps a lower-cased item type name to the List of its hierarchy names. It is filled only
	 * inside getAllowedItemTypes.
	 */
	private HashMap _itemTypeParentTypesMap = null;
	/**
	 * Retrieves all item types and stores them in 
	 * _allowedItemTypes.
	 */
	public String[] getAllowedItemTypes()
	{
		// Once set, including to the fallback, the array is reused until refresh sets it back to
		// null.
		if (_allowedItemTypes == null)
		{
			try
			{
           		// A single input asks for the types under base class "Item". The response map is
           		// keyed by that same base class name, which is why it is read back with
           		// baseClassInput.baseClass.
           		DataManagement.BaseClassInput[] bci = new DataManagement.BaseClassInput[1]; 
                DataManagement.BaseClassInput baseClassInput = new DataManagement.BaseClassInput();
                baseClassInput.baseClass="Item";
                bci[0]=baseClassInput;
                SOAServiceManager ssm = SOAServiceManagerHolder.get();
                DataManagementService dmService = ssm.getDataManagementService();
              	GetAvailableBusinessObjectTypesResponse response = dmService.getAvailableTypesWithDisplayNames(bci);
              	// The response is checked for service errors before it is read. Any exception from
              	// here on is logged in the catch below.
              	SOAExceptionHelper.handleServiceError(response.serviceData);                                        
              	// If the response holds no entry for "Item", get returns null and the length
              	// access throws. The catch then takes over and the fallback applies.
              	AvailableBusinessObjectTypeInfo[] availableType = (AvailableBusinessObjectTypeInfo[])response.inputClassToTypes.get(baseClassInput.baseClass);                      
               	String[] classes = new String[availableType.length];
               	String[] displayNamesOfclasses = new String[availableType.length];
               	for (int ii = 0 ; ii < availableType.length ; ii++)
               	{
            		classes[ii] = availableType[ii].type;
            		// An empty display name falls back to the internal name, so a type with no
            		// displayType is shown as, for example, "MyItem".
            		if(!ObjectUtil.isEmpty(availableType[ii].displayType))
            		{
            			displayNamesOfclasses[ii]=availableType[ii].displayType;
            		}
            		else
            		{
            			displayNamesOfclasses[ii]=classes[ii];
            		}
            		String typeKey=availableType[ii].type;
            		// The key is lower-cased so isItemtypeADerivedType can match item types
            		// regardless of case.
            		typeKey=typeKey.toLowerCase();
            		String[] parentTypes=availableType[ii].hierarchies;
            		List parentTypeAsList=ObjectUtil.asList(parentTypes);
	    			if(_itemTypeParentTypesMap==null)
	    			{
	    				_itemTypeParentTypesMap =new HashMap();
	    			}
	    			_itemTypeParentTypesMap.put(typeKey, parentTypeAsList);
    	        }
				// Both arrays are assigned only after the loop completes, so a failure partway
				// through leaves them null and the fallback is used.
				_allowedItemTypes	= classes;
				_allowedItemTypesDisplayableValue=displayNamesOfclasses;
			}
			catch (Exception e)
			{
				LogHolder.log(e);
			}	
			
			// Fall back to the base Item type if the types could not be retrieved.
	        if (_allowedItemTypes == null)                                                                           
	        {                                                                                            
	            // On failure the only allowed type is the base "Item", which keeps callers working
	            // with a non-null array.
	            _allowedItemTypes          = new String[] { "Item" };                                              
	            _allowedItemTypesDisplayableValue=new String[]{"Item"};  
	        }                                                                                            
		}
		return _allowedItemTypes;
	}
	/**
	 * returns the Map containing 'key as internal name of type 'value' as display name of type 
	 */
	public HashMap getDisplayableValuesForTypes(String[] typeNames)
	{
		HashMap typNameDispTypeMap=new HashMap();
		SOAServiceManager ssm = SOAServiceManagerHolder.get();		
		Connection con = ssm.getConnection();
		ClientMetaModel clientMM=con.getClientMetaModel();
		// The list can hold null entries, which are skipped, so the returned map may have fewer
		// entries than typeNames.
		List<Type> result=clientMM.getTypes(typeNames, con);
		Iterator<Type> iter=result.iterator();
		while(iter.hasNext())
		{
			Type type=iter.next();
			if(type!=null)
			{
				typNameDispTypeMap.put(type.getName(), type.getUIFValue());
			}
		}		
		return typNameDispTypeMap;
	}

	/**
	 * Retrieves all Relation types and stores it in the map 
	 * _relationTypesMap. 
	 * Key is RelationTypeName. Value is displyable name 
	 * and also key is displyable name. Value is  RelationTypeName. 
	 * Input is allowedRelationTypes whose display name would be extracted
	 */
	public HashMap<String,String> getAllowedRelationTypes(String[] allowedRelationTypes)
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();		
		Connection con = ssm.getConnection();
		String[] classes = new String[allowedRelationTypes.length];  
		String[] displayNamesOfclasses = new String[allowedRelationTypes.length];  
		int i=0;
		// Each non-null type adds two map entries, one per direction. For example, internal name
		// "R" with display name "Ref" adds R→Ref and Ref→R.
		List<Type> relTypes=con.getClientMetaModel().getTypes(allowedRelationTypes, con);
		Iterator<Type> iter=relTypes.iterator();
		while(iter.hasNext())
		{
			Type relType=iter.next();
			if(relType!=null)
			{
				String relTypeName=relType.getName();			
				displayNamesOfclasses[i]=relType.getUIFValue();
				_relationTypesMap.put(relTypeName, displayNamesOfclasses[i]);  
				_relationTypesMap.put(displayNamesOfclasses[i], relTypeName);
				i++;
			}
		}
		return _relationTypesMap;
	}
	
	/**
	 * Returns the localized display name of the given dataset type.
	 */
	public String getDatasetTypeLocalizedString(PDMType dsType) throws CADPDMException
	{
		String result="";

		if (_datasetTypesLocalizedMap == null)
		{
			_datasetTypesLocalizedMap = new HashMap();
			// The lookup covers every PDM type string known to the type map. Each name the server
			// returns is mapped back to a PDMType with a case-insensitive lookup.
			String[] datasetTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();		
			Connection con = ssm.getConnection();
			List<Type> dataTypes=con.getClientMetaModel().getTypes(datasetTypes, con);
			Iterator<Type> iter=dataTypes.iterator();
			while(iter.hasNext())
			{
				Type datasetType=iter.next();
				if(datasetType!=null)
				{
					PDMType pdmType = TypeMapHelper.getPDMTypeIgnoreCase(datasetType.getName());
					_datasetTypesLocalizedMap.put(pdmType, datasetType.getUIFValue());
				}
			}
		}
		String dsTypeLocalized=_datasetTypesLocalizedMap.get(dsType);
		// Unknown dataset types yield "" rather than null.
		result=(dsTypeLocalized==null)?"":dsTypeLocalized;	
		return result;
	}
	
	/**
	 * returns an array of UOM type values.
	 */	
	public String[] getAllowedUOMTypes()
	{       
		if (_allowedUOMTypes == null)
		{
			// The helper returns an empty array when no values are found or an error is caught.
			// The cache then becomes a non-null, zero-length array and is not fetched again until
			// refresh.
			String[][] uomTypesAndUids = SOATypeManagerHelper.getAllowedUOMTypesAndUIDs();
			        
			_allowedUOMTypes = new String[uomTypesAndUids.length];                                          
			_allowedUOMTypeUIDs = new String[uomTypesAndUids.length];
			for (int ii=0; ii < uomTypesAndUids.length; ii++)
			{
				_allowedUOMTypes[ii] = uomTypesAndUids[ii][0];
				_allowedUOMTypeUIDs[ii] = uomTypesAndUids[ii][1];
			}
		}
	    return _allowedUOMTypes;
	}

	/**
	 * returns an array of UOM type uids for corresponding UOM type values.
	 */
	public String[] getAllowedUOMTypeUIDs()
	{
		if (_allowedUOMTypeUIDs == null)
		{
			String[][] uomTypesAndUids = SOATypeManagerHelper.getAllowedUOMTypesAndUIDs();
			
			_allowedUOMTypes = new String[uomTypesAndUids.length];                       
			_allowedUOMTypeUIDs = new String[uomTypesAndUids.length];                    
			for (int ii=0; ii < uomTypesAndUids.length; ii++)
			{                                                                            
				_allowedUOMTypes[ii] = uomTypesAndUids[ii][0];                           
				_allowedUOMTypeUIDs[ii] = uomTypesAndUids[ii][1];                        
			}                                                                            
		} 
	    return _allowedUOMTypeUIDs;
	}

	/**
	 * returns UID for UOM type value
	 */
	public String getUOMTypeUID(String uomType)
	{
		String uomUid = null;
		if (_allowedUOMTypeUIDs == null)
		{
			// Fills both UOM arrays, so the loop below can index _allowedUOMTypes safely.
			getAllowedUOMTypeUIDs();
		}
		for (int ii=0; ii < _allowedUOMTypes.length; ii++)
		{
			// The match ignores case and the first match wins. For example, "mm" matches a stored
			// "MM" and returns its UID, and an unmatched value returns null.
			if (!ObjectUtil.isEmpty(_allowedUOMTypes[ii]) && _allowedUOMTypes[ii].equalsIgnoreCase(uomType))
			{
				uomUid = _allowedUOMTypeUIDs[ii];
				break;
			}
		}
		return uomUid;
	}
	
	/**
	 * Resets cached item types and UOM types and refreshes workflow data
	 */
	public void refresh()
	{
		// Only the item and UOM caches are cleared. The relation, dataset and parent-type maps
		// keep their contents.
		_allowedItemTypes = null;
		_allowedItemTypesDisplayableValue=null;		
		_allowedUOMTypes = null;
		_allowedUOMTypeUIDs = null;
		SOAWorkflowHelper.refreshWorkflow();
		//Resetting values SOATypeMap
		SOATypeMap soaTypeMap = SOAServiceManagerHolder.get().getExistingSOATypeMap();
		// The type map is reset only if it already exists. Obtaining it through this getter
		// implies none is created just to be reset.
		if (soaTypeMap != null)
		{
			soaTypeMap.resetValidItemTypes();
			soaTypeMap.resetValidWorkflows();
		}
	}
	
	/**
	 * Returns a list of Item Types display values for given partial array of ItemTypes 
	 */
	public String[] getDisplableValuesItemTypes(String[] itemTypes)
	{
		String[] result = new String[itemTypes.length];
		
		if(_allowedItemTypes == null)
		{
			getAllowedItemTypes();
		}

		if(_allowedItemTypes != null)
		{
			ArrayList allItemList = (ArrayList)ObjectUtil.asList(_allowedItemTypes);
	
			for(int i=0; i<itemTypes.length;i++)
			{
				// The match is exact and case-sensitive. For example, with allowed {"Item"} and
				// display names {"Part"}, the input {"Item","Foo"} gives {"Part","Foo"}: unknown
				// names pass through unchanged.
				int index = allItemList.indexOf( itemTypes[i]);
				if(index != -1)
				{
					result[i] = _allowedItemTypesDisplayableValue[index];
				}
				else
				{
					result[i] = itemTypes[i];
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a list of actual Item Types values for given partial array of DisplayableItemTypes 
	 */
	public String[] getActualItemType(String[] displayItemTypes)
	{
		String[] result = new String[displayItemTypes.length];
	
		if(_allowedItemTypesDisplayableValue == null)
		{
			getAllowedItemTypes();					
		}
		
		if(_allowedItemTypesDisplayableValue != null)
		{			
			ArrayList allItemsDisplayList = (ArrayList)ObjectUtil.asList(_allowedItemTypesDisplayableValue);
			for(int i=0; i<displayItemTypes.length;i++)
			{
				// This is the reverse of getDisplableValuesItemTypes. The index found in the
				// display array selects the internal name at the same position.
				int index = allItemsDisplayList.indexOf( displayItemTypes[i]);
				if(index != -1)
				{
					result[i] = _allowedItemTypes[index];
				}
				else
				{
					result[i] = displayItemTypes[i];
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a list of actual Relation Types values for given partial array of DisplayableRelationType 	 
	 */
	public String[] getActualRelationType(String[] displayRelationTypes, String[] allowedRelationTypes)
	{
		String[] result = new String[displayRelationTypes.length]; 
		
		// The map is filled only when it is empty. After any earlier fill, the
		// allowedRelationTypes argument is ignored.
		if(_relationTypesMap.isEmpty())
		{
			getAllowedRelationTypes(allowedRelationTypes);
		}

		// If the map is still empty after filling, every entry of the result stays null.
		if(!_relationTypesMap.isEmpty())
		{
			for(int i=0; i<displayRelationTypes.length;i++)
			{
				// Because the map holds both directions, the display-name key gives back the
				// internal relation type name.
				if(_relationTypesMap.containsKey(displayRelationTypes[i]))
				{
					result[i] = _relationTypesMap.get(displayRelationTypes[i]);
				}
				else
				{
					result[i] = displayRelationTypes[i];
				}
			}
		}
		return result;
	}

	/**
	 * returns _relationTypesMap
	 * @return  Map containing 'key as "relation type name" and value "display name" OR 
	 * key as "display name" and value as "relation type name" 
	 */
	public HashMap<String,String> getRelationTypesMap()
	{
		return _relationTypesMap;
	}
	
	public boolean isItemtypeADerivedType(String parentType, String itemType)
	{
		boolean result=false;
		// Returns false when either name is empty or getAllowedItemTypes has not built the
		// hierarchy map yet.
		if(ObjectUtil.isEmpty(parentType) || ObjectUtil.isEmpty(itemType) || _itemTypeParentTypesMap == null)
		{
			return result;
		}

		List parentTypes=(List)_itemTypeParentTypesMap.get(itemType.toLowerCase());
		if(!ObjectUtil.isEmpty(parentTypes))
		{
			Iterator iter=parentTypes.iterator();
			while(iter.hasNext())
			{
				String typeToMatchWith=(String)iter.next();
				// Case-insensitive match against each hierarchy name. For example, itemType
				// "MyPart" with hierarchies {"MyPart","Item"} is derived from "item".
				if(!ObjectUtil.isEmpty(typeToMatchWith) && typeToMatchWith.equalsIgnoreCase(parentType))
				{
					result=true;
					break;
				}
			}
		}
		return result;
	}
}
