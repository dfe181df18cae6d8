package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPart;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartGRM;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartProp;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.ColumnMap;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Main soa operation hander implementation. Provides methods for required
 * property checking and copy from original processing.
 * 
 */
public class SOAOperationHandlerImpl  implements SOAOperationHandler {
	private SOAReserver _reserver = new SOAReserver();
	
	private static final HashMap	_TCAttributeInfoItemTypeMap = new HashMap();

    private boolean _changedOwnership = false;
    
    /**
     * Mandatory values entered for each CAD identifier, shared across instances.
     */
    private static final HashMap _mandatoryAttrValuesMap = new HashMap();

    /**
     * Values as read from Teamcenter, keyed by the original PDM identifier; the save-as and
     * copy-from-original checks compare against these.
     */
    private static final HashMap<PDMIdentifier, AttributeValueCollection> _cadIDPropDescValuesInTC = new HashMap<>();


	
	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getColumnMappingValues(com.solneno.cadpdm.OperationCollection)
	 */
	@Override
	public void getColumnMappingValues(OperationCollection c) {
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getOperationType().getString();
		Iterator iter = c.getIterator();

		try {
			ColumnMap col = sm.getColumnMap();
			String[] tagArray = col.getTagLabelArray();
			Object[] pdmNameArray = col.getPDMNameArray();

			// Without both the tag labels and the PDM names there is no column mapping to fill, so
			// nothing is done.
			if (tagArray == null || pdmNameArray == null)
			{
				return;
			}
			
			int tagLength = tagArray.length;
			AttributeInfoCollection info;
			// One value collection is shared across all elements in the loop.
			AttributeValueCollection values = sm.newAttributeValueCollection();
			OperationElement elem;
			
			while (iter.hasNext())
			{
				elem = (OperationElement)iter.next();
				// Only the first tag that maps to a column is used for each element; the break
				// stops at that match.
				for (int i=0; i < tagLength; i++)	
				{
					// Tags whose label or PDM name is missing are skipped, so the two arrays are
					// read by the same index.
					if (tagArray[i] == null || pdmNameArray[i] == null)
                    {
                        continue;
                    }
					
					info = col.pdmToColumn(tagArray[i]);
					if (info != null)
					{
						this.getAttributes(elem, info, values);
						break;
					}
				}
			}
		}
		catch (CADPDMException e)
		{
			// Mapping failures are logged and not rethrown, so the operation goes on without
			// column values.
			LogHolder.log(0, 
					"Error populating Column Mapping Values ", e); 
		}
	}
	

	/**
	 * Check if the element can be checked in while disowned
	 */	
	@Override
	public boolean canCheckInDisOwned(OperationElement elem) throws CADPDMException    
	{
        return _reserver.canCheckInDisOwned(elem);
	}


	/**
	 * Set whether the ownership is changed
	 */
	@Override
	public void setOwnership(boolean changeOwnership)
	{
        _changedOwnership = changeOwnership;
	}


	/**
	 * Checks if the cad type has teamcenter type with a list of attribute
	 * , and if the type maps to one attribute in the cad type
	 * @param def - The Teamcenter defintions
     * @param attrInfo - the mapping attribute information
	 * @return return true if types and attr infos match.
	 * @throws NotLoadedException
	 */
	public boolean  isTypeCADAttrDefMatch(CadAttrMappingDefinition def, AttributeInfo attrInfo)
			throws NotLoadedException {
		LogHolder.entering("SOAOperationHandlerImpl.isTypeCADAttrDefMatch");
	
		boolean result = false;
		String cadattrProperty  = null;
		String cadattrRoot  = null;
		SOAAttributeName infPDMNameObj = ((SOAAttributeName)attrInfo.getPDMName());

		String attrInfoProperty = infPDMNameObj.getPropertyName();
		String attrInfoRoot = infPDMNameObj.getRootComponentClass();
		
		boolean isForm = false;
		
		// The two "Master" roots are form types, so they are folded to their owning class ("Item",
		// "ItemRevision") before comparing with the definition's root and are flagged as forms.
		if (attrInfoRoot.equalsIgnoreCase("Item Master")) {
			attrInfoRoot = "Item";
			isForm = true;
		} else if (attrInfoRoot.equalsIgnoreCase("ItemRevision Master")) {
			attrInfoRoot = "ItemRevision";
			isForm = true;
		} else if (attrInfoRoot.equalsIgnoreCase("Form")
				   || infPDMNameObj.getComponentClass().equalsIgnoreCase("Form")) {
			isForm = true;
		}

		String cDefItemType = (String)_TCAttributeInfoItemTypeMap.get(def);
		// Definitions tagged "ALLTYPES" are never treated as a match here; the result stays false.
		if (!cDefItemType.equalsIgnoreCase("ALLTYPES")) {			
			boolean isGRM = false;
			CadAttrMappingDefPart parts[];
			// The mapping parts must be loaded before they are read, or the getter can throw
			// NotLoadedException.
			SOAModelManagerHelper.assertPropertyLoaded(def, "mapping_parts");
			parts = def.get_mapping_parts();

			for (int inx = 0; inx< parts.length; inx++) {
				if (parts[inx] instanceof CadAttrMappingDefPartProp) {
					SOAModelManagerHelper.assertPropertyLoaded(parts[inx], "property_name");
					// Only the last property part names the attribute itself; any earlier property
					// part is kept as the root, so with several earlier parts the one nearest the
					// end wins.
					if (inx == (parts.length-1)) {
						cadattrProperty =  SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue();
					} else {
						cadattrRoot =  SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue();
					}
				}
				else if (parts[inx] instanceof CadAttrMappingDefPartGRM)
				{
					isGRM = true;
				}
			}
			// A match needs four things at once: the last property part equals the attribute's
			// property, the earlier property part equals its root, the attribute sits on a form,
			// and the definition holds a GRM part.
			if(cadattrProperty.equals(attrInfoProperty)  &&
			   cadattrRoot.equals(attrInfoRoot) && isForm && isGRM) {
				result = true;
			} 
		} 
		
		LogHolder.exiting("SOAOperationHandlerImpl.isTypeCADAttrDefMatch");		
		return result;
	}

	/**
	 * Checks the required descriptor properties of the element and collects
	 * the empty ones in emptyProperties.
	 */
	@Override
	public boolean isRequiredPropEmpty(OperationElement elem, ArrayList emptyProperties) throws CADPDMException {
		boolean result = false;
		ServiceManagerHolder.get();
		// The element must be a CheckInElement; the cast throws for any other kind.
		SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
		AttributeValueCollection attrValues = (AttributeValueCollection)mandatoryAttrValuesMap.get(elem.getCADIdentifier());
		AttributeInfoCollection attrInfos = pdh.getRequiredDescriptorProperties(itemType, dsType);

		if (attrInfos != null) {
			Iterator iter = attrInfos.getIterator();
			while (iter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
				// Properties with a default value field, such as item ID and revision ID, are
				// checked against the element's system values rather than the mandatory value map.
				if (pdmName.hasDefaultValueField()) {// system required prop like item-id, rev-id, uc system properties
					if (isSystemPropertyEmpty(elem, pdmName)) {
						result = true;
						emptyProperties.add(pdmName);
					}					
				} else if(pdmName.isMFKAttribute(itemType)) {
					//checking MFK Property value
					//to find if the property is empty or not
					if(isMultiFieldKeyPropertyEmpty(elem,pdmName)) {
						result = true;
						emptyProperties.add(pdmName);
					}					
				} else {
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					// With no mandatory values stored for this CAD identifier, the value is taken
					// as null, so the property is reported empty unless a skip rule or an
					// auto-assign default applies.
					AttributeValue attrValue = attrValues == null ? null : getAttributeValue(elem, attrValues, pdmName,
							  dsType, itemType);
					SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
					boolean itemInPDM = soaInfo.isItemInPDM().isTrue();
					boolean isAutoAssign = soaInfo.isAutoAssignItemID();					

					// SAVE AS of an item already in PDM
					if (itemInPDM && saveAsInfo.getActionState().isSaveState()) {
						if (attrValue == null) {
							continue;
						}
						PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
						AttributeValueCollection attrValCol = (AttributeValueCollection) _cadIDPropDescValuesInTC.get(pdmId);
						if (attrValCol != null) {
							AttributeValue valueInTC = attrValCol.getByPDMName(pdmName);
							if (valueInTC == null
								|| ((propDesc.isArray() && ObjectUtil.isEmpty(valueInTC.getValues())) 
										|| (!propDesc.isArray() && (valueInTC.getValue()  == null || ObjectUtil.isEmpty(valueInTC.getValue().toString()))))) {
								continue;
							}
						}
					} // check physically copy from original possibilities
					else if (isCopyFromOriginalAllowedByDescriptor(elem) && attrInfo.isCopyFromOriginal()) {
						AttributeValueCollection attrValCol = (AttributeValueCollection) _cadIDPropDescValuesInTC.get(elem.getOriginalPDMIdentifier());
						if (attrValCol != null) {
							AttributeValue valueInTC = attrValCol.getByPDMName(pdmName);
							Boolean isArray = propDesc.isArray();
							if (attrValue == null && valueInTC != null &&
								((isArray && !ObjectUtil.isEmpty(valueInTC.getValues()))
									|| (!isArray && !ObjectUtil.isEmptyValue(valueInTC.getValue())))) {
								continue;
							}
						}
					}

					// An over-long value is reported as a problem even though it is not empty, so
					// the same property may be added to emptyProperties twice.
					if (attrValue != null && ( SOAAttributeHelper.islongAttribute(attrValue,false))) {
						result = true;
						emptyProperties.add(pdmName);
					
					}
					// With auto-assigned IDs, the descriptor's default for the current action
					// state takes the place of the user's value. An empty default leaves the
					// user's value in place.
					if (isAutoAssign) {
						String defaultValFromPropDesc = pdh.getPropDescDefValueBasedOnActionState(elem, pdmName);
						if (!ObjectUtil.isEmpty(defaultValFromPropDesc)) {
							attrValue = new AttributeValue(attrInfo, defaultValFromPropDesc);
						}
					}
					// empty check, taking array values into consideration
					if ((attrValue != null && ((propDesc.isArray() && !ObjectUtil.isEmpty(attrValue.getValues())) 
						       || (!propDesc.isArray()) && attrValue.getValue() != null && !ObjectUtil.isEmpty(attrValue.getValue().toString()) ))) {	
					}else {
						// its empty check
						result = true;
						emptyProperties.add(pdmName);
					}
				}
			}
		}
		return result;
	}
	
	
	private AttributeValue getAttributeValue(OperationElement elem, AttributeValueCollection attrValues, SOAAttributeName pdmName, String dsType, String itemType)
	throws CADPDMException {
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		
		Iterator  attributeIterator = attrValues.getIterator();
		
		AttributeValue attributeValue = null;
		AttributeValue returnAttrValue = null;
		SOAAttributeName attrPdmName = null;

		// The whole collection is scanned, so when several names match, the last matching one is
		// returned.
		while(attributeIterator.hasNext()) {
			
			attributeValue = (AttributeValue) attributeIterator.next();
			attrPdmName = (SOAAttributeName)attributeValue.getAttributeInfo().getPDMName();
			if (pdh.isSamePDMName(pdmName, attrPdmName, dsType, itemType)) {
				returnAttrValue = attrValues.getByPDMName(attrPdmName);
			}	
		}
		
		/* if no match is found, look the value up by the given name
		*/
		if(returnAttrValue == null){
			returnAttrValue = attrValues.getByPDMName(pdmName);
		}

		return returnAttrValue;	
	}
	
	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getMandatoryAttrValuesMap()
	 */
	@Override
	public HashMap getMandatoryAttrValuesMap() {
		return  _mandatoryAttrValuesMap;
	}
	
	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getPropDescValuesInTCMap()
	 */
	@Override
	public HashMap getPropDescValuesInTCMap() {
		return  _cadIDPropDescValuesInTC;
	}

	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#clearPropDescValuesMap()
	 */
	@Override
	public void clearPropDescValuesMap() {
		 // Both maps are static and shared by every instance, so clearing them drops the cached
		 // values for all elements at once.
		 _cadIDPropDescValuesInTC.clear();
		 _mandatoryAttrValuesMap.clear();
	}
	
	/**
	 * Will get the updated property values for the cadtype if there is a value
	 * in the property descriptor and update the
	 * attribute values in the values collection.
	 * @throws CADPDMException 
	 */   
    @Override
    public void overrideCADMappedValues(OperationElement elem, AttributeValueCollection values) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.overrideCADMappedValues");
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		
		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		CADIdentifier cadID = elem.getCADIdentifier();
		HashMap mandatoryAttrValuesMap = pdmOH.getMandatoryAttrValuesMap();
		AttributeValueCollection propValues = (AttributeValueCollection)mandatoryAttrValuesMap.get(cadID);
		AttributeInfoCollection attrInfos = sm.getAttributeMap().cadToPDM(cadID.getCADType());

        if (attrInfos != null) {
			Iterator iter = attrInfos.getIterator();
            SOAAttributeName pdmName;
            Object value;

            while (iter.hasNext()) {
                    AttributeInfo attrInfo = (AttributeInfo) iter.next();
                    pdmName = (SOAAttributeName) attrInfo.getPDMName();
					
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					AttributeValue attrValue = values == null ? null : values.getByPDMName(pdmName);
					// A descriptor lets the lookup match equivalent names for this item and
					// dataset type. Without one, only the exact PDM name is looked up. In both
					// cases a stored value overwrites the CAD value, or is added when the CAD side
					// has none.
					if (propDesc != null) { // property has a descriptor
						AttributeValue propValue = propValues == null ? null : pdh.getPropDescValue(propValues, pdmName, itemType, dsType);
						value = null;
						// If no value is stored for this property, the CAD value is left
						// untouched.
						if (attrValue != null && propValue != null) {
							// set new propdesc value
							value = propValue.getValue();
							attrValue.setValue(value);
							LogHolder.log(3,
									elem.getCADIdentifier()+ " " +  pdmName + " value overwritten with new value : " + propValue.getValue());
						} else if (attrValue == null && propValue != null) {
							value = propValue.getValue();
							AttributeValue newAttr = new AttributeValue(attrInfo, value);
							if (values == null) {
								values = ServiceManagerHolder.get().newAttributeValueCollection();
							}
							values.add(newAttr);
							LogHolder.log(3,
									elem.getCADIdentifier()+ " " +  pdmName + " value set with new value : " + propValue.getValue());
						}
					} else { // no descriptor
							AttributeValue propValue = propValues == null ? null : propValues.getByPDMName(pdmName);
							value = null;
							if (attrValue != null && propValue != null) {
								// set new propdesc value
								value = propValue.getValue();
								attrValue.setValue(value);
								LogHolder.log(3,
										elem.getCADIdentifier()+ " " +  pdmName + " value overwritten with new value : " + propValue.getValue());
							} else if (attrValue == null && propValue != null) {
								value = propValue.getValue();
								AttributeValue newAttr = new AttributeValue(attrInfo, value);
								if (values == null) {
									values = ServiceManagerHolder.get().newAttributeValueCollection();
								}
								values.add(newAttr);
								LogHolder.log(3,
										elem.getCADIdentifier()+ " " +  pdmName + " value set with new value : " + propValue.getValue());
							}
					}
			}  
        }
		LogHolder.exiting("SOAOperationHandlerImpl.overrideCADMappedValues");
        
    }


	@Override
	public List<OperationElement> populateCreateDescPropValues(OperationElement[] elems, HashMap attrValueMap) throws CADPDMException {
		Collection<OperationElement> elements = ObjectUtil.asList(elems);
		return populateCreateDescPropValues(elements.iterator(), attrValueMap);
	}
	
}
