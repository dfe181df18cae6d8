package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Synchronizes CAD-mapped attribute values across models that share a multifield key, writing the
 * results into the PDM handler's shared mandatory attribute map.
 */
public class CADToPDMAttributeMappingHelper {
	
	private final OperationCollection _c;
	private Map<CADIdentifier, AttributeValueCollection> _cadMappedAttributeValuesMap = new HashMap<CADIdentifier, AttributeValueCollection>();
	
	/**
	 * 
	 * constructor
	 * @param col
	 * @param cadAttrMappingMap
	 */
	public CADToPDMAttributeMappingHelper(OperationCollection col, Map<CADIdentifier, AttributeValueCollection> cadAttrMappingMap) {
		_c = col;
		// The given map is copied, so values fetched from CAD later are cached here without
		// changing the caller's map.
		_cadMappedAttributeValuesMap.putAll(cadAttrMappingMap);
		
	}

	/**
	 *  Get a list of PDM property names for which CAD values are non null and sync all the values.
	 * @param cadMappedAttrValues
	 * @param cadMappedAttrMdls 
	 * @param elements 
	 * @return
	 * @throws CADPDMException 
	 */
	public List<OperationElement> syncAllCADMappedAttributes(HashMap<MultiFieldKeyID, Set<SOAAttributeName>> cadMappedAttrValues,
			Set<CADIdentifier> cadMappedAttrMdls, List<OperationElement> elements) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.syncAllCADMappedAttributes");

		HashSet<OperationElement> updatedElemsSet = new HashSet<OperationElement>();
		ServiceManager sm = ServiceManagerHolder.get();
		HashMap<CADIdentifier, AttributeValueCollection> attrMap = sm.getPDMOperationHandler().getMandatoryAttrValuesMap();

		Iterator<CADIdentifier> iter = getIteratorOverOpElements(cadMappedAttrMdls, elements);

		while(iter.hasNext()) {
			CADIdentifier origCADId = iter.next();
			OperationElement origElem = _c.get(origCADId);
			if(ObjectUtil.isEmpty(origElem)) {
				continue;
			}

			List<OperationElement> sameMFKElems = getModelsUnderSameMFK(origElem);

			// A model that is alone under its multifield key has nothing to sync with; a list of
			// size one is skipped entirely.
			for(int j=0; sameMFKElems.size() > 1 && j<sameMFKElems.size(); j++) {
				OperationElement elem = sameMFKElems.get(j);
				LogHolder.debug("Synchronizing attributes for "+elem);
				CADIdentifier cadId = elem.getCADIdentifier();
				// A missing entry is created and put into the handler's shared map, so later
				// lookups by identifier find the same collection.
				AttributeValueCollection mandatoryAvc = attrMap.get(cadId);
				if(ObjectUtil.isEmpty(mandatoryAvc)) {
					mandatoryAvc = sm.newAttributeValueCollection();
					attrMap.put(cadId, mandatoryAvc);
				}
				AttributeValueCollection avc = syncAttributeValuesFromCADMappingsForModel(elem);
				//	get multifieldkey id
				MultiFieldKeyID mfkId = ((SOAInfo) elem.getPDMInfo()).getMultiFieldKeyID();
				//get the mapped attribute names for the multifieldkey id
				Set<SOAAttributeName> attrValueSet = cadMappedAttrValues.get(mfkId);
				// When no names are configured for this key, the names of the model's own
				// CAD-mapped values are used instead.
				if(ObjectUtil.isEmpty(attrValueSet)) {
					AttributeValueCollection cadAVC = getCADMappedAttributes(elem);
					if(!ObjectUtil.isEmpty(cadAVC)) {
						Iterator<AttributeValue> avIter = cadAVC.getIterator();
						while(avIter.hasNext()) {
							AttributeValue av = avIter.next();
							if(!ObjectUtil.isEmpty(av)) {
								SOAAttributeName sName = (SOAAttributeName)av.getPDMName();
								if(attrValueSet == null) {
									attrValueSet = new HashSet<SOAAttributeName>();
								}
								attrValueSet.add(sName);
							}
						}
					}
				}
				if(!ObjectUtil.isEmpty(attrValueSet)) {
					Iterator<SOAAttributeName> attrIter = attrValueSet.iterator();
					while(attrIter.hasNext()) {
						SOAAttributeName name = attrIter.next();
						boolean toSync = canSyncAttribute(name, origElem, elem);
						if(toSync) {
							updatedElemsSet.add(elem);
							
							AttributeValue attrToSync = getAttributeValueFromMandatoryMap(elem, name);
							Object valueToSync = (!ObjectUtil.isEmpty(attrToSync) ? attrToSync.getValue() : null);
							//get the syncd value
							AttributeValue syncdAttrValue = avc.getByPDMName(name);
							if(!ObjectUtil.isEmpty(syncdAttrValue)) {
								Object syncdValue = syncdAttrValue.getValue();
								if(!ObjectUtil.isEmptyValue(syncdValue)) {
									// With no entry in the mandatory collection a fresh value is
									// added; an existing entry is only filled when it is empty,
									// and a differing non-empty value is left as it is and logged.
									if(ObjectUtil.isEmpty(attrToSync)) {//if there is no mandatory attribute in mandatoryAVC map
										boolean copyPDMAttributesOnly = true;
										AttributeInfo attrInfo = syncdAttrValue.getAttributeInfo().clone(copyPDMAttributesOnly);
										PropertyValue pv = new PropertyValue(syncdAttrValue.getValue(), syncdAttrValue.getDisplayValue());
										attrToSync = new AttributeValue(attrInfo, pv);
										mandatoryAvc.add(attrToSync);
									} else {//mandatory attribute exists in mandatoryAVC map
										if(ObjectUtil.isEmpty(valueToSync)) {
											attrToSync.setValue(syncdValue);
											LogHolder.log(Log.DEVELOPER_DEBUG, "Attribute: "+name+" has been synced for model: "+cadId);
										} else {
											if(syncdValue.equals(valueToSync)) {
												LogHolder.log(Log.DEVELOPER_DEBUG, "Attribute: "+name+" value is already in sync. Value: "+valueToSync);
											} else {
												LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Conflicting value");
											}
										}
									}
								} else {//do not set the value conflicting value.
									LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Conflicting Value");
									if(!ObjectUtil.isEmpty(attrToSync)) {
										LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Conflicting Value");
									}
								}
							}
						}
					}
				} else {
					//No mapped attribute names found for the multifieldkey; take over all non-empty synced values.
					Iterator<AttributeValue> avIter = avc.getIterator();
					while(avIter.hasNext()) {
						AttributeValue av = avIter.next();
						if(!ObjectUtil.isEmptyValue(av.getValue())) {
							mandatoryAvc.add(av);
						}
						Object value = (av == null) ? null :av.getValue();
						Object name = (av == null) ? null :av.getPDMName();
						LogHolder.log(Log.DEVELOPER_DEBUG, "Attribute: "+name+" Value: "+value+" updated as no value was found for the model.");
					}
				}
			}	
			
		}

		List<OperationElement> updatedElems = new ArrayList<OperationElement>(updatedElemsSet);
		LogHolder.exiting("SOAOperationHandlerImpl.syncAllCADMappedAttributes");
		return updatedElems;
	}
	
	/**
	 * get iter over op elements
	 * @param cadMappedAttrMdls
	 * @param elements
	 * @return
	 */
	private Iterator<CADIdentifier> getIteratorOverOpElements(Set<CADIdentifier> cadMappedAttrMdls, List<OperationElement> elements) {

		Iterator<CADIdentifier> iter = cadMappedAttrMdls.iterator();

		//When no CADIdentifiers are given, use the identifiers of the given OperationElements.
		if(ObjectUtil.isEmpty(cadMappedAttrMdls) && !ObjectUtil.isEmpty(elements)) {
			List<CADIdentifier> cadIDList = new ArrayList<CADIdentifier>();
			for(int i=0; i<elements.size(); i++) {
				OperationElement elem = elements.get(i);
				cadIDList.add(elem.getCADIdentifier());
			}
			iter = cadIDList.iterator();
		}
		return iter;
	}

	/**
	 * Determine if the value in the attribute value is empty/null
	 * @param value
	 * @return
	 */
	private boolean isAttributeValueEmpty(Object value) {
		boolean isEmpty = false;
		if(value == null) {
			isEmpty = true; 
		} else if(value instanceof String) {
			if(ObjectUtil.isEmpty((String)value)) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
		} else if (value instanceof List) {
			if(ObjectUtil.isEmpty((List)value)) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
		} else if(value.getClass().isArray()) {
			// The cast to Object[] holds only for arrays of references; a primitive array would
			// fail here.
			List values = ObjectUtil.asList((Object[])value);
			if(ObjectUtil.isEmpty(values)) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
		} else if(ObjectUtil.isEmpty(value)) {
			isEmpty = true;//value is not String, List, or Array
		} else {
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * Determine if the attribute name meets the constraints for synchronization to be performed
	 * Constraints:
	 * 		1. MFKs are the same
	 * 		2. If item revision level then the item revision names for the elements should match
	 * 		3. If dataset level then the dataset type for the elements should match
	 * @param name
	 * @param elem1
	 * @param elem2
	 * @return
	 */
	private boolean canSyncAttribute(SOAAttributeName name, OperationElement elem1, OperationElement elem2) {
		boolean canSync = false;
		SOAInfo info1 = (SOAInfo)elem1.getPDMInfo();
		SOAInfo info2 = (SOAInfo)elem2.getPDMInfo();
		MultiFieldKeyID mfkID1 = info1.getMultiFieldKeyID();
		MultiFieldKeyID mfkID2 = info2.getMultiFieldKeyID();
		// An item-level name syncs on the key alone, a revision-level name also needs equal
		// revisions, a dataset-level name equal dataset types; any other name never syncs.
		if(mfkID1.equals(mfkID2)) {
			if(name.isItemLevelProperty()) {
				canSync = true;
			} else if(name.isItemRevisionLevelProperty()) {				
				String rev1 = info1.getItemRevision();
				String rev2 = info2.getItemRevision();
				if(rev1.equals(rev2)) {
					canSync = true;
				}
			} else if (name.isDatasetLevelProperty()) {
				String dsType1 = info1.getDatasetType();
				String dsType2 = info2.getDatasetType();
				if(dsType1.equals(dsType2)) {
					canSync = true;
				}
			}
		}
		return canSync;	
	}

	/**
	 * Collects the CAD mapped attribute values of all models under the same MFK that can be synced with the given model.
	 * @param elem
	 * @throws CADPDMException
	 */
	private AttributeValueCollection syncAttributeValuesFromCADMappingsForModel(OperationElement elem) throws CADPDMException {
		AttributeValueCollection avc = ServiceManagerHolder.get().newAttributeValueCollection();
		List<OperationElement> opList = getModelsUnderSameMFK(elem);
		int opListSize = opList.size();
		// The model itself is in this list, so its own values take part in the merge together with
		// those of its siblings.
		for(int i=0; opListSize > 1 && i < opListSize; i++) {//running loop for all models in opList - updates AttributeValueCollection with model's PropertyValue
			OperationElement op = opList.get(i);
			AttributeValueCollection cadAvc = getCADMappedAttributes(op);
			if(!ObjectUtil.isEmpty(cadAvc)) {
				Iterator<AttributeValue> iter = cadAvc.getIterator();
				while(iter.hasNext()) {
					AttributeValue cadAV = iter.next();
					SOAAttributeName name = (SOAAttributeName) cadAV.getAttributeInfo().getPDMName();
					if(canSyncAttribute(name, elem, op)) {
						updateAttributeValue(cadAV, avc);
					}
				}
			}
		}
		return avc;
	}
	
	/**
	 * Adds the CAD attribute value to the collection, or marks it as conflicting if a different value is already present.
	 * @param cadAV
	 * @param avc
	 */
	private void updateAttributeValue(AttributeValue cadAV, AttributeValueCollection avc) {
		LogHolder.entering("CommonAttributeMappingValuesHelper.updateAttributeValue");
		AttributeInfo cadAttrInfo = cadAV.getAttributeInfo();
		SOAAttributeName name = (SOAAttributeName) cadAV.getAttributeInfo().getPDMName();
		AttributeValue av = avc.getByPDMName(name);
		// The first non-empty value for a name is stored; a different later value adds an entry
		// carrying no value, marking the name as conflicting.
		if(!ObjectUtil.isEmpty(av)) {
			Object objVal = cadAV.getValue();
			if(!ObjectUtil.isEmpty(objVal) && !isAttributeValueEmpty(objVal)){//if objVal == empty then, do nothing
				Object value = av.getValue();
				if(!ObjectUtil.isEmpty(value)) {
					if(objVal.equals(value)) {//objVal & value equals.Do nothing.
						LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Attribute: "+name+" value is already in sync. Value: "+objVal);
					} else {//objVal conflicts
						boolean copyPDMAttributesOnly = true;
						AttributeInfo nullAttrInfo = cadAttrInfo.clone(copyPDMAttributesOnly);
						AttributeValue nullAttrValue = new AttributeValue(nullAttrInfo);
						avc.add(nullAttrValue);
						LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Attribute: "+name+" has conflicting values will not be synced.");
						LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Conflicting values: "+objVal+" AND "+value);
					}
				} else {//value == null.
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Attribute: "+name+" has conflicting values will not be synced.");
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Conflicting value: "+objVal);
				}
			}
		} else if(!ObjectUtil.isEmpty(cadAV.getValue()) && !isAttributeValueEmpty(cadAV.getValue())) {
			//create new PropertyValue
			boolean copyPDMAttributesOnly = true;
			AttributeInfo newAttrInfo = cadAttrInfo.clone(copyPDMAttributesOnly);
			PropertyValue propValue = new PropertyValue(cadAV.getValue(), cadAV.getDisplayValue());
			AttributeValue newAttrValue = new AttributeValue(newAttrInfo, propValue);
			avc.add(newAttrValue);
		}
		LogHolder.exiting("CommonAttributeMappingValuesHelper.updateAttributeValue");
	}

	/**
	 * Returns all models in the collection that have the same multifieldkey id as the given model.
	 * @param elem
	 * @return
	 */
	private List<OperationElement> getModelsUnderSameMFK(OperationElement elem) {
		
		List<OperationElement> elemsList = new ArrayList<OperationElement>();

		//	get multifieldkey id
		MultiFieldKeyID mfkId = ((SOAInfo) elem.getPDMInfo()).getMultiFieldKeyID();
		if(!ObjectUtil.isEmpty(mfkId)) {
			Iterator<OperationElement> opIter = _c.getIterator();
			while(opIter.hasNext()) {
				OperationElement op = opIter.next();
				MultiFieldKeyID mfkIdToCompare = ((SOAInfo) op.getPDMInfo()).getMultiFieldKeyID();
				if(mfkId.equals(mfkIdToCompare)) {//both models have the same multifieldkey id
					elemsList.add(op);
				}
			}
		}
		return elemsList;
	}

	/**
	 * 
	 * @param elem
	 * @return
	 * @throws CADPDMException
	 */
	private AttributeValueCollection getCADMappedAttributes(OperationElement elem) throws CADPDMException {

		//Check if the model's CAD attribute values are mapped already. If not, get them
		CADIdentifier cadId = elem.getCADIdentifier();
		AttributeValueCollection avc = _cadMappedAttributeValuesMap.get(cadId);
		// CAD values are read through the attribute copier at most once per model and cached by
		// identifier.
		if(avc == null) {
			AttributeCopier attrCopier = ServiceManagerHolder.get().getAttributeCopier();
			avc = attrCopier.fromCAD(elem);	
			_cadMappedAttributeValuesMap.put(cadId, avc);
		}
		return avc;
	}

	/**
	 * 
	 * @param elem
	 * @param name
	 * @return
	 * @throws CADPDMException
	 */
	private AttributeValue getAttributeValueFromMandatoryMap(OperationElement elem, SOAAttributeName name ) throws CADPDMException {
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		HashMap map = pdm.getMandatoryAttrValuesMap();
		// The model is expected to have an entry in the mandatory map; the caller creates one
		// before this is called.
		AttributeValueCollection mAvc = (AttributeValueCollection)map.get(elem.getCADIdentifier());

		//compare the property value of both the SOAAttributeNames with values from
		//the corresponding property descriptions from their respective elements
		AttributeValue attrValue = mAvc.getByPDMName(name);
		if(ObjectUtil.isEmpty(attrValue)) {

			Iterator<AttributeValue> avIter = mAvc.getIterator();

			String attrItemType = null;
			String attrDsType = null;
			// Item and revision properties are matched by item type, other properties by component
			// type.
			if(name.isItemOrItemRevisionLevelProperty()) {
				attrItemType = name.getItemType();
			} else {
				attrDsType = name.getComponentType();
			}
			String attrName = name.getPropertyName();
			String testItemType = SOAItemHelper.getItemTypeString(elem);
			String testDsType = SOADatasetHelper.getDatasetTypeString(elem);
			while(avIter.hasNext()) {
				AttributeValue av = avIter.next();
				SOAAttributeName testName = (SOAAttributeName)av.getPDMName();
				if(ObjectUtil.isEmpty(testName)) {
					continue;//continue if testName is null.
				}
				String testAttrName = testName.getPropertyName();
				if(testAttrName.equals(attrName)) {
					if(!ObjectUtil.isEmpty(attrItemType) || !ObjectUtil.isEmpty(attrDsType)) {
						SOAPropertyDescription attrPropDesc = pdh.getPropertyDescription(name, attrItemType, attrDsType);
						SOAPropertyDescription testPropDesc = pdh.getPropertyDescription(testName, testItemType, testDsType);
						// Reference comparison: the two names match only when the helper returns
						// the very same description object for both.
						if(attrPropDesc == testPropDesc) {
							attrValue = av;
							break;
						}
					}
				}
			}
		}
		return attrValue;
	}
}
