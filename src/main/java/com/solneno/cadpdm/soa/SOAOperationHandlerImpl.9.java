package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SOAOperationHandlerImpl implements SOAOperationHandler {
	
	/**
	 * Cache of property values read from Teamcenter, keyed by original PDM identifier and shared
	 * by all instances. Entries are added and never removed, so a key that is present is not
	 * queried again.
	 */
	private static final HashMap<PDMIdentifier, AttributeValueCollection> _cadIDPropDescValuesInTC = new HashMap<>();

	@Override
	public List<OperationElement> populateCreateDescPropValues(Iterator<OperationElement> elems, HashMap attrValueMap) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.populateCreateDescPropValues");
		List updatedElemsList = new ArrayList();
		
		HashMap cadMappedAttrValueMap = new HashMap();
		Set cadMappedAttrElemList = new HashSet();//CADIdentifiers of the elements that have a CAD mapped attribute.
		HashMap cadAttrMappingMap = new HashMap();//Map<CADIdentifier, AttributeValueCollection>
		
		OperationCollection c = null;
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
		SOAPropertyDescriptorManager pd = ssm.getSOAPropertyDescriptorManager();
		AttributeCopier attrCopier = sm.getAttributeCopier();
		
		HashMap mandatoryAttrValuesMap = getMandatoryAttrValuesMap();
		SOAPropertyValidationHelper validator = new SOAPropertyValidationHelper();
		Collection<OperationElement> elements = new ArrayList<>();
		while (elems.hasNext()) {
			OperationElement elem = (OperationElement) elems.next();
			CADIdentifier cadId = elem.getCADIdentifier();
			// Stale entries for these elements are removed before repopulating. Any element not in
			// this batch keeps its previous values in the map.
			mandatoryAttrValuesMap.remove(cadId);
			elements.add(elem);
			if (c == null) c = elem.getOperationCollection();
		}

		OperationElement[] elems1 = elements.toArray(new OperationElement[0]);
		// UOM data is refreshed and descriptor LOVs are loaded for the whole batch first. The
		// per-element loop below depends on both being current.
		refreshItemsForUOM(elems1);
		pd.loadDescriptorLOVs(elems1);
		for (int i = 0; i < elems1.length; i++) {
			OperationElement elem = elems1[i];
			SOAInfo pdmInfo = (SOAInfo) elem.getPDMInfo();
			pdmInfo.isAutoAssignItemID();
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            CADType cadType = elem.getCADIdentifier().getCADType();

            AttributeInfoCollection cadInfos = (sm.getAttributeMap() == null) ? null : sm.getAttributeMap().cadToPDM(cadType);
			AttributeValueCollection attrValues = (attrValueMap == null) ? null : (AttributeValueCollection) attrValueMap.get(elem.getCADIdentifier());
			AttributeValueCollection cadValues = attrCopier.fromCAD(elem);

			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

			AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
			AttributeValueCollection createDescValues = sm.newAttributeValueCollection();
			if (attrInfos != null) {
				
				for (Iterator iter = attrInfos.getIterator(); iter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) iter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					// Attributes with a default-value field and MFK attributes for this item type
					// are left out of the create descriptor.
					if (pdmName.hasDefaultValueField()) continue;
					
					if (pdmName.isMFKAttribute(itemType))
						continue;

					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					
					AttributeValue value = null;

					// Values are resolved in priority order, and the first non-null one wins:
					// explicit attribute values, then CAD-mapped values, then descriptor values,
					// then property-description defaults.
					if (value == null) {
						AttributeValue attrValue =
							(attrValues == null) ? null : pdh.getPropDescValue(attrValues, pdmName, itemType, dsType);
						if (attrValue != null) {
							SOAAttributeHelper.truncateForPDM(attrValue);
							attrInfo.setTruncate(attrValue.getAttributeInfo().getTruncate());
							value = new AttributeValue(attrInfo, attrValue.getValue());
						}
					}

					if (value == null) {
						// get value from cadValues
						AttributeValue attrValue =
							(cadValues == null) ? null : pdh.getPropDescValue(cadValues, pdmName, itemType, dsType);
						if (attrValue != null) {
							SOAAttributeHelper.truncateForPDM(attrValue);
							attrInfo.setTruncate(attrValue.getAttributeInfo().getTruncate());
							// For array attributes, a CAD value is split on commas, so "a,b,c"
							// becomes the list [a, b, c].
							if (attrInfo.isArray()) {
								List arrayListValues = StringUtil.splitToList(attrValue.getValue().toString(), ",");
								value = new AttributeValue(attrInfo, arrayListValues);
							} else {
								value = new AttributeValue(attrInfo, attrValue.getValue());
							}

							CADIdentifier cadId = elem.getCADIdentifier();
							cadMappedAttrElemList.add(cadId);
							
							MultiFieldKeyID mfkId = ((SOAInfo)elem.getPDMInfo()).getMultiFieldKeyID();
							// CAD-mapped names are grouped by multi-field key. The CAD value
							// collection is recorded only for the first element seen with a given
							// key, for the later sync.
							Set attrValueList = (Set) cadMappedAttrValueMap.get(mfkId);
							if (attrValueList == null) {
								attrValueList = new HashSet();
								cadMappedAttrValueMap.put(mfkId, attrValueList);
								cadAttrMappingMap.put(cadId, cadValues);
							}
							attrValueList.add((SOAAttributeName) attrValue.getPDMName());
						}
					}

					if (value == null) {
						// get value from descriptor
						if (isDescProperty(attrInfo)) {
							AttributeValue attrValue = getDescValue(attrInfo, elem);
							Object objVal = attrValue.getValue();
							String strVal = (objVal != null) ? objVal.toString() : null;
							
							// A descriptor value is used only when it differs from what PDM
							// already holds, so unchanged properties are not resent.
							if (!isNewDescValueSameAsPDMValue(attrInfo, elem, strVal)) {
								value = attrValue;
							}
						}
					}
					
					if (value == null) {
						// get value from Property Description default value
						if (!((CheckInElement)elem).getSaveAsInfo().getActionState().isSaveState()) { //for save action, do not use default value
							String defaultValFromPropDesc = pdh.getPropDescDefValueBasedOnActionState(elem, pdmName);
							if (!ObjectUtil.isEmpty(defaultValFromPropDesc)) {
								value = new AttributeValue(attrInfo, defaultValFromPropDesc);
								LogHolder.debug("Using PropDesc default value for ", pdmName, " in ", elem);
							}
						}
					}

					if (value != null) {
						AttributeInfo cadInfo = null;
						if (cadInfos != null) {
							cadInfo = cadInfos.getByAttrName(pdmName, elem);
						}
                        PropertyValue actualValue = validator.validateProperty(value, propDesc, elem.getCADIdentifier(), itemType, dsType, getDescriptor(elem), cadInfo);
                        
                        // Item.uom_tag is dropped whenever UOM can't be modified for the element,
                        // even though it was already validated.
                        if(pdmName.toString().endsWith("Item.uom_tag") && !SOAItemHelper.isUOMModifiable(elem)){
                        	continue; //skip. UOM is not modifiable.
                        }
                        
						value.setValue(actualValue);
						LogHolder.debug(pdmName, " property in Create Descriptor for ", elem, " has value : ", value.getValue());
						createDescValues.add(value);
						// Each element is added once, however many of its properties got a value.
						if (!updatedElemsList.contains(elem)) {
							updatedElemsList.add(elem);
						}
					}
				}
			}

			// Existing values without a property description are added to the collection as well.
			if (attrValues != null) {
				for (Iterator iter = attrValues.getIterator(); iter.hasNext();) {
					AttributeValue attrValue = (AttributeValue) iter.next();
					SOAAttributeHelper.truncateForPDM(attrValue);
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getAttributeInfo().getPDMName();
					
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					if (propDesc == null) {
	                    if(pdmName.toString().endsWith("Item.uom_tag") && !SOAItemHelper.isUOMModifiable(elem)){
	                       	continue; //skip. UOM is not modifiable.
	                    }
						createDescValues.add(attrValue);
					}
				}
			}
			// This map stores the final create-descriptor values, which getPropDescValues reads
			// later by CAD identifier.
			mandatoryAttrValuesMap.put(elem.getCADIdentifier(), createDescValues);
		}

		CADToPDMAttributeMappingHelper h = new CADToPDMAttributeMappingHelper(c, cadAttrMappingMap);
		// The CAD-mapped attributes are synced across all elements in the batch. Elements it
		// reports as changed are appended, so an element may appear twice in the returned list.
		List updatedElems = h.syncAllCADMappedAttributes(cadMappedAttrValueMap, cadMappedAttrElemList, (List) elements);
		updatedElemsList.addAll(updatedElems);
		
		validateCreateDescValues(elems1);
		
		
		LogHolder.exiting("SOAOperationHandlerImpl.populateCreateDescPropValues");
		return updatedElemsList;
	}
	
	@Override
	public boolean getPropDescValues(OperationElement elem, AttributeInfoCollection info, AttributeValueCollection values) throws CADPDMException {
		if (info == null) {
			LogHolder.debug("No mapping or Descriptor data, nothing to copy");
			return false;
		}

		boolean added = false;

		ServiceManager sm = ServiceManagerHolder.get();
		PropertyDescriptorHelper pdh = null;
		OperationType opType = sm.getOperationType();
		// New and register-new operations always use the CREATE descriptor; other operations use
		// the element's own descriptor.
		if (opType == OperationType.NEW || opType == OperationType.REGISTER_NEW) {
			pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
		} else {
			pdh = new PropertyDescriptorHelper(elem);
		}

		sm.newAttributeValueCollection();
		AttributeValueCollection createDescValues =
			(AttributeValueCollection) getMandatoryAttrValuesMap().get(elem.getCADIdentifier());

		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);

		for (Iterator infoIter = info.getIterator(); infoIter.hasNext();) {
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

			SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);

			// The value is looked up by PDM name first. Only names that have a property
			// description fall back to the descriptor-aware lookup.
			AttributeValue attrValue = (createDescValues == null) ? null : (AttributeValue) createDescValues.getByPDMName(pdmName);

			if (attrValue == null && propDesc != null) {
				// Fall back to looking up the value through the property description.
				attrValue = (createDescValues == null) ? null : pdh.getPropDescValue(createDescValues, pdmName, itemType, dsType);
			}

			if (attrValue != null) {
				Object value = attrValue.getValue();

				Object objectValue = attrValue.getDisplayValue();
				// A one-element array display value is unwrapped to the single value, for example
				// [x] becomes x. Longer arrays become a list.
				if (!ObjectUtil.isEmpty(objectValue) && objectValue.getClass().isArray()) {
					Object[] objArray = (Object[]) objectValue;
					
					if(!ObjectUtil.isEmpty(objArray)){
						if(objArray.length == 1)
							objectValue = objArray[0];
						else
						    	objectValue = ObjectUtil.asList(objArray);
					}
				}

				PropertyValue propValue = new PropertyValue(value, objectValue);

				attrValue = new AttributeValue(attrInfo, propValue);

				values.add(attrValue);
				
				added = true;
			} else {
				LogHolder.log(1000, pdmName + " is not found in CreateDesc Values");
			}
		}

		// Returns true if at least one value was added to values.
		return added;
	}
	
	@Override
	public AttributeValueCollection[] getPropDescValuesfromTC(OperationElement[] elems) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.getPropDescValuesfromTC (OperationElement[] elems)" );
		// Each result slot starts as an empty collection. It is replaced only when cached or
		// copied values are non-empty, so no slot is ever null.
		AttributeValueCollection[] values = new AttributeValueCollection[elems.length];
		ServiceManager sm = ServiceManagerHolder.get();
		
		ArrayList elemsToFind = new ArrayList();
		ArrayList elemsAttrInfos = new ArrayList();
		PDMIdentifier[] pdmIds = new PDMIdentifier[elems.length];
		
		for(int i=0;i<elems.length;i++){
			pdmIds[i] = elems[i].getOriginalPDMIdentifier();
		}
		
		for(int i=0;i<elems.length;i++) {
			OperationElement elem = (OperationElement)elems[i];
			
			// The null check on the cache never fails because the field is initialized where it is
			// declared. Only elements without a cached entry are queried, which avoids a server
			// round trip for repeat lookups.
			if (_cadIDPropDescValuesInTC == null || _cadIDPropDescValuesInTC.get(pdmIds[i]) == null) {
				
				String itemType = SOAItemHelper.getItemTypeString(elem);
				String dsType = SOADatasetHelper.getDatasetTypeString(elem);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
	
				AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
				elemsToFind.add(elem);
				elemsAttrInfos.add(attrInfos);
				
				//Get the NonDesc Properties that are CAD mapped.
				AttributeInfoCollection nonDescAttributesToQuery = getNonDescMappedAttributesToQueryFromTC(elem);
				if (nonDescAttributesToQuery != null && nonDescAttributesToQuery.getSize() > 0)
					attrInfos.addAll(nonDescAttributesToQuery);
			}
			
		}
		if(elemsToFind.size() > 0){
			OperationElement[] newElems = new OperationElement[elemsToFind.size()];
			newElems = (OperationElement[])elemsToFind.toArray(newElems);
			
			AttributeInfoCollection[] infos = new AttributeInfoCollectionImpl[elemsAttrInfos.size()];
			infos = (AttributeInfoCollection[])elemsAttrInfos.toArray(infos);
			
			getPropDescValuesfromTC(newElems, infos);
		}
		
		if (_cadIDPropDescValuesInTC != null){
		
			//Load CopyFromOriginal value for NonDescProperties before we use them.
			loadCopyFromOriginalForNonDescProperty(elems);
			
			for(int i=0;i<elems.length;i++) {
				CheckInElement saveAsElem = (CheckInElement)elems[i];
				saveAsElem.getSaveAsInfo();
	
				values[i] = sm.newAttributeValueCollection();
				AttributeValueCollection avc = (AttributeValueCollection) _cadIDPropDescValuesInTC.get(pdmIds[i]);
				
				//See if Copy From Original is allowed by Descriptor.
				if(isCopyFromOriginalAllowedByDescriptor(elems[i])){
					avc = getCopyFromOriginalAttrValues(elems[i], avc);
				}
				
				if (avc != null && avc.getSize() > 0){
					values[i] = avc;
				}
				
			}
		}
		
		LogHolder.exiting("SOAOperationHandlerImpl.getPropDescValuesfromTC (OperationElement[] elems)" );
		return values;
	}
	
	@Override
	public void getPropDescValuesfromTC(OperationElement[] elems , AttributeInfoCollection[] infos) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();

		ArrayList mos = new ArrayList();
		ArrayList props = new ArrayList();
		ArrayList attrs = new ArrayList();
		HashMap modelObjectElem = new HashMap();
		HashMap mapParentFormType = new HashMap();
		
		ArrayList desiredFormTypes = new ArrayList();

		for(int i=0;i<elems.length;i++) {
			OperationElement elem = (OperationElement)elems[i];
			AttributeInfoCollection attrInfos = (AttributeInfoCollection)infos[i];
			
			
			if (attrInfos != null) {
				
				for (Iterator atrIter = attrInfos.getIterator(); atrIter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) atrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					// First pass: collect, for each parent object, the form types its properties
					// need. This lets all forms be fetched in one call before any values are read.
					Object result[] =  getComponentAndType(elem,pdmName);
					ModelObject parent = (ModelObject)result[0];
					String formType = (String)result[1];
					
					
					if(parent!=null && formType!=null)
					{

						HashMap mapFormType = (HashMap)mapParentFormType.get(parent);
						if(mapFormType==null)
						{
							mapFormType = new HashMap();
						}
						// A null placeholder records the form type for this parent.
						// getFormObjectsAssocaitedToModelObject replaces it with the form object
						// when one is found.
						mapFormType.put(formType, null);
						if(!desiredFormTypes.contains(formType))
							desiredFormTypes.add(formType);
						mapParentFormType.put(parent,mapFormType);
					}
				}
	
			}
		}
		
		getFormObjectsAssocaitedToModelObject(mapParentFormType,desiredFormTypes);
		
		
		for(int i=0;i<elems.length;i++) {
			OperationElement elem = (OperationElement)elems[i];
			boolean modelObjectExists = false;
			AttributeInfoCollection attrInfos = (AttributeInfoCollection)infos[i];
			
			if (attrInfos != null) {
				for (Iterator atrIter = attrInfos.getIterator(); atrIter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) atrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

					String propName = pdmName.getPropertyName();

					Object result[] =  getComponentAndType(elem,pdmName);
					ModelObject component = (ModelObject)result[0]; 
					
					// For form properties, read from the form attached to the parent.
					if(result[0]!=null && result[1]!=null)
					{
						component = null;
						
						HashMap mapFormType = (HashMap)mapParentFormType.get((ModelObject)result[0]);
						
						if(mapFormType!=null)
						{
							component = (ModelObject)mapFormType.get((String)result[1]);
						}
					}
					
					if(component != null){
						mos.add(component);
						props.add(propName);
						attrs.add(attrInfo);
						ArrayList relatedElems = (ArrayList)modelObjectElem.get(component);
						if(relatedElems == null){
							relatedElems = new ArrayList();
							modelObjectElem.put(component, relatedElems);
						}
						if(relatedElems != null && !relatedElems.contains(elem)){
							relatedElems.add(elem);
						}
						
						modelObjectExists = true;
					}
				}
			}
			// An element with no readable component still gets an empty collection cached when the
			// descriptor allows copy-from-original. That marks it as already looked up, so later
			// calls skip it.
			if(!modelObjectExists){
				AttributeValueCollection attrValues = sm.newAttributeValueCollection();
				//See if Copy From Original is allowed by Descriptor.
				if(isCopyFromOriginalAllowedByDescriptor(elem)){
					PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
					_cadIDPropDescValuesInTC.put(pdmId, attrValues);
				}
			}
		}

		// The mos, props and attrs lists grow together, one entry per readable property. The
		// result array is therefore matched to attrs and mos by index, so these lists must stay
		// aligned.
		PropertyValue[] objValue = (PropertyValue[])SOAAttributeHelper.getAttributes(mos, props);
		
		
		for(int ii=0; ii<objValue.length; ii++){
			if(objValue[ii] != null){
				AttributeInfo attrInfo = (AttributeInfo)attrs.get(ii);
				ModelObject mobj = (ModelObject)mos.get(ii);
				
				ArrayList elemsToProcess = (ArrayList)modelObjectElem.get(mobj);
					// One model object can back several elements, for example a shared parent
					// form. Each value read is copied into the cache entry of every element that
					// uses that object.
					for(Iterator iterator = elemsToProcess.iterator();iterator.hasNext();){
						OperationElement elem = (OperationElement)iterator.next();

						PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
						AttributeValueCollection attrValues = (AttributeValueCollection) _cadIDPropDescValuesInTC.get(pdmId);
						if (attrValues == null) {
							attrValues = sm.newAttributeValueCollection();
						}
						_cadIDPropDescValuesInTC.put(pdmId, attrValues);
	
						SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
						PropertyValue propValue = new PropertyValue(objValue[ii].getMasterValue(), objValue[ii].getLocalizedValue());
						LogHolder.debug(attrName, " value in ", elem, " is ", objValue[ii].getMasterValue());
						AttributeValue attrValue = new AttributeValue(attrInfo, propValue);
	
						attrValues.add(attrValue);
					}
				
			}
		}
		
	}
	
	
    /**
     * Gets the Form objects associated with the model objects.
     *  
     */

    private void getFormObjectsAssocaitedToModelObject(HashMap mapParentFormType,ArrayList desiredFormTypes) {
        // With no form types requested there is nothing to fetch.
        if (ObjectUtil.isEmpty(desiredFormTypes)) return;

        ModelObject[] mo = new ModelObject[mapParentFormType.keySet().size()];
        mo = (ModelObject[]) mapParentFormType.keySet().toArray(mo);
        String formTypes[] = new String[desiredFormTypes.size()];
        formTypes = (String[]) desiredFormTypes.toArray(formTypes);
        
        // The forms array is indexed as [parent][form type], in the same order as mo and
        // formTypes. A null entry leaves that type's placeholder unset for that parent.
        ModelObject[][] forms = SOAFormHelper.getForms(mo, formTypes);
        for(int i=0;i<mo.length;i++)
        {
        	HashMap mapFormType = (HashMap)mapParentFormType.get((ModelObject)mo[i]);
			for(int j=0; j<formTypes.length; j++) {
				if (forms[i][j] != null) {
					mapFormType.put(formTypes[j], forms[i][j]);
				}
			}
		}
    }

}
