package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.Type;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to handle secondary (non-core classes in Cad Integration i.e. Forms, ItemRevision,
 * Dataset, and Item) descriptors.
 *
 * Secondary descriptors are built from Teamcenter property descriptions, either
 * for a set of item/dataset types or from the {@link DeepCopyData} structure.
 */
public abstract class SOAAbstractDescriptor implements SOADescriptor
{
	private ArrayList<String> _allTypes = null;
	private ArrayList<String> _itemTypes = new ArrayList<String>();
	private ArrayList<String> _datasetTypes = new ArrayList<String>();
	// Map description holders from OperationInputName.
	private HashMap<String, DescriptorHolder> _operationInputToDescHolderMap = new HashMap<String, DescriptorHolder>();
	
	private String _masterFormRelationshipName = "IMAN_master_form";
	private String _revisionRelationshipName = "revision";
	private String _revisionMasterFormRelationshipName = "IMAN_master_form_rev";
	private String _itemToRevisionRelationshipName = "items_tag";
	private String _datasetRelationshipName = "IMAN_specification";
	
	protected abstract HashMap<String, Collection<SecondaryDescriptor>> getDescriptorMap();
	protected String getfnd0CheckoutPropertyName()
	{
		return "";
	}
	
	private void initializeTypes()
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		try
		{
			// Types are fetched only while _allTypes is null or empty; refresh() nulls it so the
			// next lookup rebuilds both the item and dataset lists.
			if (ObjectUtil.isEmpty(_allTypes))
			{
				// The two lists are cleared first so a rebuild after refresh() does not keep
				// entries from the previous load.
				_itemTypes.clear();
				_datasetTypes.clear();
				
				// Get all different SOA item types.
				ArrayList typesList = new ArrayList();
				String [] allowedItemTypes = ssm.getSOATypeMap().getAllValidItemTypes();
				for (int i = 0; i < allowedItemTypes.length; i++)
					typesList.add(allowedItemTypes[i]);
				_itemTypes.addAll(typesList);

				// Dataset types are added to the combined list but never to _itemTypes, so
				// getSecondaryDescsForItemAndDataset treats them as datasets rather than items.
				String [] datasetTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
				typesList.addAll(ObjectUtil.asList(datasetTypes));
				_datasetTypes.addAll(ObjectUtil.asList(datasetTypes));

				_allTypes = typesList;
			}
		}
		catch (CADPDMException e)
		{
			// On failure _allTypes stays unset, so the next call retries the lookup instead of
			// caching a partial list.
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		}
	}
	
	/**
	 *  Loads descriptors (both item/revision and dataset)
	 */
	public void loadDescriptors()
	{		
		loadDescriptors(null);
	}
	
	private void loadDescriptors(String type)
	{
		String [] allTypes = getAllItemAndDatasetTypes(type);
		if (allTypes == null)
			return;
		
		// Load type to descriptor map.
		if (ObjectUtil.isEmpty(getDescriptorMap()))
			populateDescriptorsForTypes(allTypes);
		else if(type != null && !getDescriptorMap().containsKey(type))
			populateDescriptorsForTypes(new String[]{type});
	}

	private String [] getAllItemAndDatasetTypes(String type) 
	{
		initializeTypes();
		
		// An unknown type is added to the item list, so any type first seen through
		// getSecondaryDescriptors is handled as an item type when its descriptors are built.
		if (!ObjectUtil.isEmpty(_allTypes) && !_allTypes.contains(type) && type != null)
		{
			_allTypes.add(type);
			_itemTypes.add(type);
			LogHolder.debug("Get new set of descriptors from Teamcenter for new item type: ", type);
		}
		
		// Return all known item and dataset types as an array, or null if they could not be fetched.
		if (_allTypes == null)
			return null;
		String [] alltypes = new String[_allTypes.size()];
		alltypes = _allTypes.toArray(alltypes);
		return alltypes;
	}

	@Override
	public void refresh() 
	{
		_allTypes = null;
		_operationInputToDescHolderMap.clear();
		getDescriptorMap().clear();
	}
	
	@Override
	public boolean needsOperationInputTypesFromDeepCopy()
	{
		return false;
	}
	
	private void populateDescriptorsForTypes(String [] types) 
	{
		
		// When deep copy data supplies the operation input types, this path adds nothing and the
		// map is filled only by loadDescriptorsFromDeepCopyData.
		if(!needsOperationInputTypesFromDeepCopy())
		{
			ClientMetaModelWrapper clientMetaModel = new ClientMetaModelWrapper();
			// get the operation input Types from the SOA server
			ArrayList descConstantTypeList = new ArrayList();
			// The returned array is read by the same index as types below, so entry i must belong
			// to types[i]; null entries mark types that have no operation input type.
			String []  descConstantTypeNames = clientMetaModel.getDescriptorConstantTypeNames(types, getDescriptorType());
			for (int i=0; i<descConstantTypeNames.length; i++)
			{
				if(descConstantTypeNames[i] != null)
					descConstantTypeList.add(descConstantTypeNames[i]);
			}
			// populate the map with key = operationInputName and value = DescriptorHolder
			populateDescHolderMapForOperationInputTypes(descConstantTypeList);
			
			// loop through the types
			for(int i=0; i<types.length; i++)
			{
				String type = types[i];
				ArrayList<SecondaryDescriptor> secDescs = new ArrayList<SecondaryDescriptor>();
				// go further only if operationInputType is not null 
				if(descConstantTypeNames[i] != null)
				{
					DescriptorHolder descHolder = getDescriptorHolder(descConstantTypeNames[i]);
					if(descHolder != null)
						secDescs.addAll (getSecondaryDescsForItemAndDataset(type, descHolder));
				}
				// An existing entry is never replaced, so descriptors loaded earlier, for example
				// from deep copy data, take precedence over these.
				if (!getDescriptorMap().containsKey(type))
					{
					getDescriptorMap().put(type, secDescs);
					}
			}
			try
			{
			// Naming rule patterns are rebuilt from the whole descriptor map, not just the types
			// loaded in this call, so patterns for earlier types are set again.
			populateNRPatternsAttributes();
			}catch(CADPDMException e){
				LogHolder.log(Log.DEVELOPER_DEBUG,"Error populating NamingRule paaterns - populateDescriptorsForTypes ", e);
			} 
		}
	}

	protected ArrayList<SecondaryDescriptor> getSecondaryDescsForItemAndDataset(String type,
			DescriptorHolder propertyDescTableHolder) 
	{
		ArrayList<SecondaryDescriptor> secDescs = new ArrayList<SecondaryDescriptor>();
		// A type found in neither list gets no descriptors, and the caller stores an empty list
		// for it.
		if (_itemTypes.contains(type))
		{
			getItemSecDesc(type, propertyDescTableHolder, secDescs);
			getItemRevSecDesc(type, propertyDescTableHolder, secDescs);
		}
		else if (_datasetTypes.contains(type))
		{
			getDatasetSecDesc(type, propertyDescTableHolder, secDescs);
		}

		return secDescs;
	}
	
	private void getItemSecDesc(String type, DescriptorHolder descHolder,
			ArrayList<SecondaryDescriptor> secDescs) 
	{
		String businessObjName = type;
		if(descHolder.hasDescriptorProperties())
		{
			SecondaryDescriptor itemSecDesc = createSecondaryDescriptor("Item", null, descHolder);
			secDescs.add(itemSecDesc);
			
			//Item Master Form SecDesc
			getItemMasterSecDesc(descHolder, secDescs);
		}
	}
	
	/**
	 * Adds the Item Master form SecondaryDescriptor if the master form
	 * relation of the item has properties.
	 * @param descHolder
	 * @param secDescs
	 */
	private void getItemMasterSecDesc(DescriptorHolder descHolder, ArrayList<SecondaryDescriptor> secDescs)
	{
		DescriptorHolder itemMasterDescHolder = descHolder.getCompoundDescriptorHolder(_masterFormRelationshipName);
		if (itemMasterDescHolder != null && itemMasterDescHolder.hasDescriptorProperties())
		{
			SecondaryDescriptor itemMasterSecDesc = createSecondaryDescriptor("Item Master", _masterFormRelationshipName, itemMasterDescHolder);
			secDescs.add(itemMasterSecDesc);
		}
	}
	
	protected void getItemRevSecDesc(String type, DescriptorHolder descHolder,
			ArrayList<SecondaryDescriptor> secDescs) 
	{
		DescriptorHolder revisionDescHolder = descHolder.getCompoundDescriptorHolder(_revisionRelationshipName); 
		if(revisionDescHolder != null && revisionDescHolder.hasDescriptorProperties())
		{
			getItemRevSecDesc(revisionDescHolder, secDescs);
		}
	}
	
	/**
	 * Create Item Revision and Item Revision Master/Form SecondaryDescriptor
	 * <br><b>Note</b> The checkout property returned by getfnd0CheckoutPropertyName()
	 * is skipped unless the Teamcenter version starts with V10000.
	 * @param revisionDescHolder
	 * @param secDescs
	 */
	protected void getItemRevSecDesc(DescriptorHolder revisionDescHolder, ArrayList<SecondaryDescriptor> secDescs)
	{
		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		String version = pdm.getVersionInfo().getVersion();
		String businessObjectName = revisionDescHolder.getTypeName(); 
	
		//Create SecondaryDescriptor for Item Revisions
		SOAPropertyDescription[] propDescs = revisionDescHolder.getDisplayablePropertyDescriptions();
		ArrayList<SOAPropertyDescription> propDescList = new ArrayList<SOAPropertyDescription>();
		for (int i = 0; i < propDescs.length; i++)
		{
			// The checkout property is dropped unless the version string starts with "V10000"; for
			// example a version of "V11000" drops it. When getfnd0CheckoutPropertyName() returns
			// "", no real property name matches and nothing is dropped here.
			if(propDescs[i].getName().equalsIgnoreCase(getfnd0CheckoutPropertyName()) && !version.startsWith("V10000"))
				// The checkout attribute is only kept for V10000 versions of Teamcenter
				LogHolder.log(Log.DEVELOPER_DEBUG, "The attribute "+propDescs[i].getName()+" is skipped for Teamcenter version: "+version);
			// Get rid of unwanted attributes from Teamcenter
	        else if(propDescs[i].getName().equalsIgnoreCase("newTargetObject") ||
	        		propDescs[i].getName().equalsIgnoreCase("srcObjectTag"))
	        	LogHolder.log(Log.HIGH_LEVEL_DEBUG, "The unwanted Tc attribute "+propDescs[i].getName()+" is skipped from displaying.");
			else
				propDescList.add(propDescs[i]);
		}
		propDescs = new SOAPropertyDescription[propDescList.size()];
		propDescs = propDescList.toArray(propDescs);
		// The revision descriptor is built by hand instead of through createSecondaryDescriptor so
		// the filtered property list is used.
		SecondaryDescriptor itemRevisionSecDesc = new SecondaryDescriptor( 
				"ItemRevision", _revisionRelationshipName, 
				businessObjectName , propDescs, revisionDescHolder.getOperationName());
		secDescs.add(itemRevisionSecDesc);
		
		//Item Revision Master Form SecDesc
		getItemRevMasterSecDesc(revisionDescHolder, secDescs);
	}
	
	/**
	 * Adds the ItemRevision Master form SecondaryDescriptor if the revision
	 * master form relation has properties.
	 * @param descHolder
	 * @param secDescs
	 */
	private void getItemRevMasterSecDesc(DescriptorHolder descHolder, ArrayList<SecondaryDescriptor> secDescs)
	{
		DescriptorHolder revisionMasterDescHolder = descHolder.getCompoundDescriptorHolder(_revisionMasterFormRelationshipName);
		if (revisionMasterDescHolder != null && revisionMasterDescHolder.hasDescriptorProperties())
		{
			SecondaryDescriptor itemMasterSecDesc = createSecondaryDescriptor("ItemRevision Master", _revisionMasterFormRelationshipName, revisionMasterDescHolder);
			secDescs.add(itemMasterSecDesc);
		}
	}
	
	private  void getDatasetSecDesc(String type, DescriptorHolder descHolder,
			ArrayList<SecondaryDescriptor> secDescs) 
	{
		String businessObjName = type;
		if (descHolder.hasDescriptorProperties())
		{
			SecondaryDescriptor datasetSecDesc = createSecondaryDescriptor("Dataset", "IMAN_specification", descHolder);
			secDescs.add(datasetSecDesc);
		}
	}
	
	private SecondaryDescriptor createSecondaryDescriptor(String parent, String relationName, DescriptorHolder descHolder)
	{
		return new SecondaryDescriptor(parent, relationName, descHolder.getTypeName(), descHolder.getDisplayablePropertyDescriptions(), descHolder.getOperationName());
	}
	
	@Override
	public Collection<SecondaryDescriptor> getSecondaryDescriptors(String type)
	{	
		// If descriptors have not been loaded for this type,
		// load item and dataset descriptors.
		if (!getDescriptorMap().containsKey(type))
			loadDescriptors(type);
		
		// Returns null if the load above could not add the type, for example when the type list
		// could not be fetched.
		return getDescriptorMap() .get(type);
	}
	
	private void populateNRPatternsAttributes() throws CADPDMException
	{
		NamingRulePatterns namingRulePatterns = null;
		Set<String> keySet = getDescriptorMap().keySet();
		
		Iterator keyIterator = keySet.iterator();
		List<NamingRulePattern> listOfNRPatterns = new ArrayList<NamingRulePattern>();
		
		while (keyIterator.hasNext())
		{
			String type = (String)keyIterator.next();
			// The cast assumes every map value is an ArrayList, which holds for all values this
			// class puts in the map.
			ArrayList<SecondaryDescriptor> secondaryDescs = (ArrayList<SecondaryDescriptor>) getDescriptorMap().get(type);
			Iterator secDescsIterator = secondaryDescs.iterator();
			
			while (secDescsIterator.hasNext())
			{
				SecondaryDescriptor secondaryDesc = (SecondaryDescriptor)secDescsIterator.next();
				ArrayList<AttributeInfo> secDescAttrInfos = secondaryDesc.getAllAttributeInfos();
				
				//get all the attributes
				Iterator iterator = secDescAttrInfos.iterator();
				while (iterator.hasNext())
				{
					AttributeInfo attrInfo = (AttributeInfo)iterator.next();
					String[] namingPatterns = attrInfo.getNamingRulePatterns();
					// Only attributes that carry at least one naming rule pattern produce an
					// entry.
					if (namingPatterns.length >0)
					{
						String businessObjName = secondaryDesc.getBusinessObjName();
						SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
						
						NamingRulePattern nrPattern = new NamingRulePattern(type,
								businessObjName, attrName, namingPatterns, null, null);
						
						listOfNRPatterns.add(nrPattern);
					}
				}
			}
		}
		SOANamingRulePatternManager nrPatternManager = SOAServiceManagerHolder.get().getNamingRulePatternManager();
		// With no patterns found the manager is left unchanged, so patterns set by an earlier load
		// stay in place.
		if(listOfNRPatterns.size() >0)
		{
			NamingRulePattern[] namingRulePattern = new NamingRulePattern[listOfNRPatterns.size()];
			nrPatternManager.setNamingRulePatterns(listOfNRPatterns.toArray(namingRulePattern));
		}
	}
	
	@Override
	public void loadDescriptorsFromDeepCopyData(
			SOADeepCopyDataHelper soaDeepCopyDataHelper) 
	{
		ClientMetaModelWrapper clientMetaModel = new ClientMetaModelWrapper();
		boolean needsLoad = false;
		// With an empty map every element is processed; otherwise an element is skipped only when
		// both its item type and its dataset type are already in the map.
		if (ObjectUtil.isEmpty(getDescriptorMap()))
		{
			needsLoad = true;
		}
		ArrayList<String> operationInputTypeNameList = new ArrayList<String>();
		
		// load descriptor from DeepCopyData structure
		Iterator<CheckInElement> iter = soaDeepCopyDataHelper.getElemsIterator();
		while (iter.hasNext())
		{
			
			try
			{
				CheckInElement elem = iter.next();
				String itemType = SOAItemHelper.getItemType(elem);
				String dsType = SOADatasetHelper.getDatasetTypeString(elem); 
				// Skip elements whose item and dataset types are already loaded
				if(needsLoad || !getDescriptorMap().containsKey(itemType) || !getDescriptorMap().containsKey(dsType))
				{
					String itemRevisionName = SOAItemHelper.getItemRevTypeString(elem);
					String itemRevisionDescriptorConstant = 
						clientMetaModel.getDescriptorConstantTypeNames(new String[]{itemRevisionName}, getDescriptorType())[0];
					// Duplicates are skipped so each operation input type is asked from the server
					// only once.
					if(itemRevisionDescriptorConstant != null && !operationInputTypeNameList.contains(itemRevisionDescriptorConstant))	
						operationInputTypeNameList.add(itemRevisionDescriptorConstant);
					// loop through the deepCopyData
					DeepCopyData[] deepCopyData = soaDeepCopyDataHelper.getDeepCopyData(elem);
					for(int i=0; i<deepCopyData.length; i++)
					{
						deepCopyData[i].getChildOperationInputTypeNames(operationInputTypeNameList);
					}
				}
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.DEVELOPER_DEBUG, "Error loading descriptor properties from DeepCopyData - loadDescriptorsFromDeepCopyData", e);
			}
			
		}
		// The holders must be registered before populateSecondaryDescriptors runs, because it
		// looks each holder up by operation input type name.
		if(!ObjectUtil.isEmpty(operationInputTypeNameList))
		{
			populateDescHolderMapForOperationInputTypes(operationInputTypeNameList);
			populateSecondaryDescriptors(soaDeepCopyDataHelper);
			try
			{
				populateNRPatternsAttributes();
			}
			catch (CADPDMException e) 
			{
				LogHolder.log(Log.DEVELOPER_DEBUG,"Error populating Naming Rule Patterns - populateNRPatternsAttributes", e);
			}
			
		}
	}// end of method 'loadDescriptorsFromDeepCopyData'

	// method to populate the SecondaryDescriptorMap with item, dataset and items revison secondary descriptors.
	public void populateSecondaryDescriptors(SOADeepCopyDataHelper soaDeepCopyDataHelper)
	{
		ClientMetaModelWrapper clientMetaModel = new ClientMetaModelWrapper(); 
		
		Iterator<CheckInElement> iter = soaDeepCopyDataHelper.getElemsIterator();
		String itemRevisionDescriptorConstant = null;		
		
		while (iter.hasNext())
		{
			
			try 
			{
				String itemRevisionName = null;
				ArrayList<SecondaryDescriptor> secItemDescs = new ArrayList<SecondaryDescriptor>();
				ArrayList<SecondaryDescriptor> secDatasetDescs = new ArrayList<SecondaryDescriptor>();
				
				CheckInElement elem = iter.next();
				itemRevisionName = SOAItemHelper.getItemRevTypeString(elem); 
				String itemType = SOAItemHelper.getItemType(elem);
				String dsType = SOADatasetHelper.getDatasetTypeString(elem);
				
				// Element 0 is taken because a one-name array is passed; a null result means the
				// revision has no operation input type and no revision descriptor is added.
				itemRevisionDescriptorConstant = clientMetaModel.getDescriptorConstantTypeNames(new String[]{itemRevisionName}, getDescriptorType())[0];
				// add empty secondaryDescriptors to getDescriptorMap()
				if (!getDescriptorMap().containsKey(itemType))
					getDescriptorMap().put(itemType, secItemDescs);
				if (!getDescriptorMap().containsKey(dsType))
					getDescriptorMap().put(dsType, secDatasetDescs);
				// now get the item Revision Descriptor Holder from the item Revision 
				// add items revision secondaryDescriptor to secItemDescs
				
				if(itemRevisionDescriptorConstant!=null)
				{
					DescriptorHolder descHolder = getDescriptorHolder(itemRevisionDescriptorConstant);
					if(descHolder != null)
 						getItemRevSecDesc(descHolder, secItemDescs);
				}

				// get DeepCopyData from elem and create item and ItemRevision Secondary Descriptors 
				// into the getDescriptorMap()
				DeepCopyData[] deepCopyDatas = soaDeepCopyDataHelper.getDeepCopyData(elem);
				
				// loop through deepCopyDatas
				for(int i=0;i<deepCopyDatas.length;i++)
				{
					ModelObject attachedObject = deepCopyDatas[i].getAttachedObject();
					attachedObject.getTypeObject().getName();
					// add dataset secondaryDescs for integration datasets belonging to the
					// element, and item secondaryDescs for everything else
					if(deepCopyDatas[i].isIntegrationDataset())
					{
						if(deepCopyDatas[i].isDatasetDeepCopyData(elem))
							getSecondaryDescriptors(SOAAttributeName.ITEM_REVISION.toString(), deepCopyDatas[i], secDatasetDescs);
					}
					else
					{
						// add the secondaryDescriptors of all the child and its children	
						getSecondaryDescriptors(SOAAttributeName.ITEM_REVISION.toString(), deepCopyDatas[i], secItemDescs);							
						
					}
				}

			} catch (CADPDMException e)
			{
				LogHolder.log(Log.DEVELOPER_DEBUG, e);
			}

		}
	}

	private void getSecondaryDescriptors(String parent, DeepCopyData deepCopyData, ArrayList secDescs)
	{
 		DescriptorHolder descHolder = getDescriptorHolder(deepCopyData.getOperationInputTypeName());
		// Deep copy data with no registered holder, or not copied as an object, adds nothing and
		// its children are not visited.
		if (descHolder != null && deepCopyData.isCopyAsObject() )
		{
			ModelObject attachedObject = deepCopyData.getAttachedObject();
			attachedObject.getTypeObject().getName();
			String propertyName = deepCopyData.getPropertyName();

			// A property named items_tag, linking a revision to its item, is stored with a null
			// relation name, the same way createSecondaryDescriptor is called for the Item
			// descriptor.
			if(propertyName.equalsIgnoreCase("items_tag")){
				propertyName=null;
			}
			String className = deepCopyData.getDeepCopyDataClassName(parent); 
			if (!ObjectUtil.isEmpty(className))
			{
				// Form descriptors take the class name of their parent
				if(className.equalsIgnoreCase("Form"))
					className = parent;
				SecondaryDescriptor secDesc = createSecondaryDescriptor(className, propertyName, descHolder);
				secDescs.add(secDesc);
				
				DeepCopyData[] childDeepCopyDatas = deepCopyData.getChildDeepCopyData();
				// Children are visited with this node's class name as their parent, so a Form
				// below a node takes that node's class name.
				for (int i = 0; i < childDeepCopyDatas.length; i++)
					getSecondaryDescriptors(className, childDeepCopyDatas[i], secDescs);
			}
		}
	}

	private DescriptorHolder getDescriptorHolder(String operationInputTypeName) 
	{
		return _operationInputToDescHolderMap.get(operationInputTypeName);
	}
	
	private void populateDescHolderMapForOperationInputTypes(Collection operationInputTypesNameList)
	{
		if(!ObjectUtil.isEmpty(operationInputTypesNameList))
		{
			// The order of the names fixes the order of the three server results below, which are
			// read by the same index i.
			String operationInputTypeNames[] = new String[operationInputTypesNameList.size()];
			operationInputTypeNames = (String[])operationInputTypesNameList.toArray(operationInputTypeNames);
			// get descHolders array and operation input types array
			DescriptorHolder descHolders[] = new DescriptorHolder[operationInputTypeNames.length];
			Type[] operationInputTypes = new ClientMetaModelWrapper().getTypes(operationInputTypeNames);
			// get the owning type and operation names for each operationInputTypeNames
			String[] owningTypes = new ClientMetaModelWrapper().getOwningTypes(operationInputTypeNames);
			String[] operationNames = new ClientMetaModelWrapper().getOperationNames(operationInputTypeNames);
			
			// Each result array must have one entry per input name; a later call with the same
			// name replaces the earlier holder.
			for (int i = 0; i < operationInputTypes.length; i++) 
			{
				// CreateDescHolder
				DescriptorHolder descHolder = new DescriptorHolder(owningTypes[i], operationInputTypes[i].getPropDescs(), operationNames[i]);
				// add operationInputTypeName = DescriptorHolder to _operationInputToDescHolderMap
				_operationInputToDescHolderMap.put(operationInputTypeNames[i], descHolder);
			}
		}
	}

	/**
	 * Holds the property descriptions of one operation input type together with holders for its
	 * compound properties, keyed by relation name.
	 */
	public class DescriptorHolder 
	{
		private String _owningBusinessObjectName = null;
		private String _operationInputTypeName = null;
		private String _operationName = null;

		private Hashtable<String,PropertyDescription> _propDescTable = null;
		private HashMap<String, DescriptorHolder> _compoundDescriptorHolder = new HashMap<String, DescriptorHolder>();
		
		DescriptorHolder(String typeName, Hashtable<String,PropertyDescription> propDescTable, String operationName)
		{
			this._owningBusinessObjectName = typeName;
			this._propDescTable = propDescTable;
			this._operationName = operationName;
		}
		
		public String getTypeName()
		{
			return _owningBusinessObjectName;
		}

		public String getOperationName()
		{
			return _operationName;
		}
		
		/**
		 * Get all the displayable property definitions for this deep 
		 * copy data operation's input type.
		 * @return SOAPropertyDescription[] of the type
		 */
		public SOAPropertyDescription[] getDisplayablePropertyDescriptions()
		{
			SOAPropertyDescription[] propDescs = new SOAPropertyDescription[0];
			if (!ObjectUtil.isEmpty(_propDescTable))
			{
				Collection propDescsList = new ArrayList();

				for (Iterator iterator = _propDescTable.values().iterator(); iterator.hasNext();)
				{
					PropertyDescription propDescription = (PropertyDescription) iterator.next();
					SOAPropertyDescription propDesc = new SOAPropertyDescription(propDescription);
					// Only displayable, non-compound properties are added.
					if(propDesc.isDisplayable() && ObjectUtil.isEmpty(propDescription.getCompoundObjectType()))
						propDescsList.add(propDesc);
				}
				propDescs = new SOAPropertyDescription[propDescsList.size()];
				propDescs = (SOAPropertyDescription[]) propDescsList.toArray(propDescs);
			}
			return propDescs;
		}

		/**
		 * Get all the displayable property definitions of the compound
		 * type for a relation name.
		 * @return SOAPropertyDescription[] of the type, empty array if not found/no properties
		 */
		public SOAPropertyDescription[] getDisplayableCompoundPropertyDescriptions(String relationName)
		{
			SOAPropertyDescription[] result = new SOAPropertyDescription[0];
			getCompoundPropertyDescriptors();
			DescriptorHolder descHolder = _compoundDescriptorHolder.get(relationName);
			if(!ObjectUtil.isEmpty(descHolder))
				result = descHolder.getDisplayablePropertyDescriptions();
			
			return result;
		}
		
		/**
		 * Get the Compound Holder objects for a relation name
		 * @param relationName
		 * @return the valid DescriptorHolder object or null
		 */
		public DescriptorHolder getCompoundDescriptorHolder(String relationName)
		{
			DescriptorHolder result = null;
			// The compound map is rebuilt from the server on every call, so each lookup costs a
			// metadata round trip.
			getCompoundPropertyDescriptors();
			result = _compoundDescriptorHolder.get(relationName);
			return result;
		}
		
		/**
		 * Check if this holder has any property descriptions.
		 */
		public boolean hasDescriptorProperties()
		{
			return !ObjectUtil.isEmpty(_propDescTable);
		}
	
		/**
		 * Get the owning type name of the compound holder for a relation name
		 * @param relationName
		 * @return the type name or the empty string
		 */
		public String getCompoundOwningTypeName(String relationName)
		{
			// Returns an empty string, not null, when the relation has no compound holder.
			String result = new String();
			getCompoundPropertyDescriptors();
			DescriptorHolder descHolder = _compoundDescriptorHolder.get(relationName);
			if(!ObjectUtil.isEmpty(descHolder))
				result = descHolder.getTypeName();
			
			return result;
		}
		
		public void getCompoundPropertyDescriptors()
		{
			List compoundTypeNameList = new ArrayList();
			List relationNameList = new ArrayList();
			
			if(hasDescriptorProperties())
			{
				for (Map.Entry<String, PropertyDescription> entry : _propDescTable.entrySet()) 
				{
					String inputName =  entry.getKey();
					PropertyDescription pd = entry.getValue();
					// this varaible is used to check if the value should be added to the compoundTypeNameList
					// only add to the list if it is not supposed to be hidden
					boolean isPropertyVisible = pd.isDisplayable();
					
					String compoundTypeName = pd.getCompoundObjectType();
					// Hidden compound properties are skipped, so their relation names never get a
					// holder.
					if( !ObjectUtil.isEmpty(compoundTypeName) && isPropertyVisible)
					{
						compoundTypeNameList.add(compoundTypeName);
						relationNameList.add(inputName);
					}
				}
			}
			if(!ObjectUtil.isEmpty(compoundTypeNameList))
			{
				String[] compoundTypeNames = new String[compoundTypeNameList.size()]; 
				compoundTypeNames = (String[])compoundTypeNameList.toArray(compoundTypeNames);
				String[] relationNames = new String[relationNameList.size()];
				relationNames = (String[])relationNameList.toArray(relationNames);
				getCompoundPropertyDescriptors(compoundTypeNames, relationNames);
			}
		}
		
		public void getCompoundPropertyDescriptors(String[] compoundTypeNames, String[] relationNames)
		{
			// Registers the compound types in the outer map first; getDescriptorHolder below then
			// finds them by type name and may return null if one was not registered.
			populateDescHolderMapForOperationInputTypes(ObjectUtil.asList(compoundTypeNames));
			for(int i=0;i<compoundTypeNames.length;i++)
			{
				if(_compoundDescriptorHolder == null)
					_compoundDescriptorHolder = new HashMap<String, DescriptorHolder>();
				
				// get the Descriptor for this compound type
				DescriptorHolder descHolder = getDescriptorHolder (compoundTypeNames[i]);
				// now get the descriptor property descriptions from the compound type
				_compoundDescriptorHolder.put(relationNames[i], descHolder);
			}
		}

	}// end of inner class - DescriptorHolder
	
	/**
	 * Check if secondary descriptors have already been loaded for the type.
	 */
	@Override
	public boolean hasPropertyDescriptionsLoaded(String type)
	{
		return getDescriptorMap().containsKey(type);
	}
	
	/**
	 * This methods checks if the given operation element 's
	 * item and dataset are already loaded.
	 * @param elem the operation element
	 * @return true if both the item and dataset types are loaded
	 */
	@Override
	public boolean hasPropertyDescriptionsLoaded(OperationElement elem)
	{
		// Returns false if either type lookup throws.
		boolean result = false;
		try{
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			result = hasPropertyDescriptionsLoaded(itemType) && hasPropertyDescriptionsLoaded(dsType);
		}catch(CADPDMException e)
		{ LogHolder.log(e);	}
		return result;
	}	

}// end of class
