package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SOAOperationHandlerImpl implements SOAOperationHandler {

	/**
	 * This method retrieves the specified property values from Teamcenter.
	 *
	 * @param elems
	 * @param attrInfo
	 * @return Map(cadIdentifier,localized value)
	 * @throws CADPDMException
	 */
	@Override
	public HashMap getPropDescValuesfromTC(OperationElement[] elems, AttributeInfo attrInfo) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		ArrayList mos = new ArrayList();
		ArrayList props = new ArrayList();
		HashMap valueMap = new HashMap();
		HashMap modelObjectElem = new HashMap();
		HashMap mapParentFormType = new HashMap();
		ArrayList desiredFormTypes = new ArrayList();
		// First pass: groups the wanted form types under each parent object. Duplicate parents
		// share one inner map, and each form type is listed once in desiredFormTypes.
		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
			Object[] result = getComponentAndType(elem,pdmName);
			ModelObject parent = (ModelObject) result[0];
			String formType = (String) result[1];
			if (parent != null && formType != null) {
				HashMap mapFormType = (HashMap) mapParentFormType.get(parent);
				if (mapFormType == null) {
					mapFormType = new HashMap();
				}
				mapFormType.put(formType, null);
				if (!desiredFormTypes.contains(formType)) {
					desiredFormTypes.add(formType);
				}
				mapParentFormType.put(parent, mapFormType);
			}
		}

		// Runs once for all parents so the form objects can be looked up in bulk. It fills each
		// inner map's formType keys, which were put with null values in the first loop.
		getFormObjectsAssocaitedToModelObject(mapParentFormType, desiredFormTypes);

		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			boolean modelObjectExists = false;
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
			String propName = pdmName.getPropertyName();
			Object[] result = getComponentAndType(elem, pdmName);
			ModelObject component = (ModelObject) result[0];
			// When a form type was resolved, the parent object from the first pass is swapped for
			// its form object. If no form was found for that parent and type, component stays null
			// and the element gets a null value.
			if (result[0] != null && result[1] != null) {
				component = null;
				HashMap mapFormType = (HashMap) mapParentFormType.get(result[0]);
				if (mapFormType != null)
					component = (ModelObject) mapFormType.get(result[1]);
			}
			if (component != null) {
				mos.add(component);
				props.add(propName);
				// Several elements can resolve to the same model object, so each object keeps the
				// set of elements that its fetched value is copied to.
				HashSet models = (HashSet) modelObjectElem.get(component);
				if (models == null) {
					models = new HashSet();
				}
				models.add(elem);
				modelObjectElem.put(component, models);
				modelObjectExists = true;
			}

			// Elements whose object or form could not be resolved still get a key in the result,
			// mapped to null, so callers see every element.
			if (!modelObjectExists)
				valueMap.put(elem.getCADIdentifier(), null);

		}
		// Versions below Teamcenter 11 are asked to load the property when its display value is
		// missing. Version 11 and above skip that load.
		boolean loadPropIfDisplayIsMissing = !((SOAVersionInfo) sm.getPDMOperationHandler().getVersionInfo()).isTeamcenter11OrHigher();
		PropertyValue[] objValue = SOAAttributeHelper.getAttributes(mos, props, loadPropIfDisplayIsMissing);
		// objValue is indexed in step with mos, so getAttributes must return one value per
		// (object, property) pair in the order they were added. One object can sit at several
		// indices, and each such index writes the same elements again.
		for (int ii = 0; ii < objValue.length; ii++) {
			ModelObject mobj = (ModelObject) mos.get(ii);
			HashSet elemsForProp = (HashSet) modelObjectElem.get(mobj);
			Iterator iter = elemsForProp.iterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				valueMap.put(elem.getCADIdentifier(), objValue[ii].getLocalizedValue());
			}
		}
		return valueMap;
	}

	private Object[] getComponentAndType(OperationElement elem, SOAAttributeName attr) throws CADPDMException {
		ModelObject item = SOAItemHelper.getExistingItem(elem);
		ModelObject itemRev = SOAItemHelper.getExistingItemRev(elem);
		ModelObject dataset = SOADatasetHelper.getExistingDataset(elem);

		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		boolean isRevised = false;
		// An item with no existing revision during a revise action falls back to the old revision
		// id, so properties are read from the revision being revised.
		if (item != null && itemRev == null) {
			String oldRevId = info.getOldItemRevision();
			SaveActionState actionState = ((CheckInElement) elem).getSaveAsInfo().getActionState();
			if (actionState.isReviseState() && !ObjectUtil.isEmpty(oldRevId)) {
				isRevised = true;
				itemRev = SOAItemHelper.getExistingItemRev((Item) item, oldRevId);
			}
		}

		SOASaveAsInfo saveAsInfo = (SOASaveAsInfo) ((CheckInElement) elem).getSaveAsInfo();
		// If the save-as descriptor drives the model, item, revision and dataset all come from the
		// save-as revision and replace the objects found above.
		if (isSaveAsDescriptorUsedByModel(elem)) {
			itemRev = saveAsInfo.getSaveAsItemRevision();
			item = SOAItemHelper.getExistingItem((ItemRevision) itemRev);
			dataset = SOADatasetHelper.getExistingDataset(info, (ItemRevision)itemRev);
		}

		// After a revise, the dataset is looked up under the old revision that was found in place
		// of the missing one.
		if (dataset == null && isRevised && itemRev != null) {
			dataset = SOADatasetHelper.getExistingDataset(info, (ItemRevision)itemRev);
		}

		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		String itemType = SOAItemHelper.getItemTypeString(elem);
		Object[] result = attr.getComponentandType(pdh, item, itemRev, dataset, itemType);

		// A form attribute with a component but no form type falls back to the master form type
		// when its component class is the item master or item revision master. Any other class
		// leaves the type null.
		if (result[0] != null && result[1] == null && attr.isFormAttribute()) {
			String compType = attr.getComponentClass();
			if (compType.equals(SOAAttributeName.ITEM_MASTER.getString()))
				result[1] = SOAAttributeName.ITEM_MASTER.getString();
			else if (compType.equals(SOAAttributeName.ITEM_REVISION_MASTER.getString()))
				result[1] = SOAAttributeName.ITEM_REVISION_MASTER.getString();
		}
		return result;

	}

	public boolean isNewDescValueSameAsPDMValue(ModelObject mo, String newDescValue) {
		boolean isValueFromPDM = false;
		String pdmvalue = "";
		if (mo != null) {
			try {
				Property prop = SOAModelManagerHelper.reflectGetProperty(mo, "object_desc");//Item,ItemRevision,Dataset all have object_desc
				pdmvalue = (prop != null) ? prop.getStringValue() : "";
			} catch (NotLoadedException e) {
				LogHolder.log(0, e);
			}
		}

		// Empty or missing values on both sides count as equal. A description that could not be
		// loaded leaves pdmvalue as "", so it then matches only an empty new value.
		if (ObjectUtil.isEmpty(pdmvalue) && ObjectUtil.isEmpty(newDescValue) || pdmvalue.equals(newDescValue))
			isValueFromPDM = true;

		return isValueFromPDM;
	}

	public boolean isNewDescValueSameAsPDMValue(AttributeInfo info, OperationElement elem, String newDescValue) throws CADPDMException {
		boolean isValueFromPDM = false;
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		String pdmName = info.getPDMName().toString();
		SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
		ModelObject mo = null;
		// The PDM name is matched by suffix, so any prefix in front of these names still selects
		// the item, revision or dataset. Other names leave mo null, which compares as an empty PDM
		// value.
		if (pdmName.endsWith(ITEMDESC)) {
			mo = soaInfo.getIMANComponentItem();
		} else if (pdmName.endsWith(ITEMREVDESC)) {
			mo = soaInfo.getIMANComponentItemRevision();
		} else if (pdmName.endsWith(DSTDESC)) {
			mo = soaInfo.getIMANComponentDataset();
		}

		isValueFromPDM = isNewDescValueSameAsPDMValue(mo, newDescValue);

		return isValueFromPDM;
	}

	public boolean isDescProperty(AttributeInfo info) {
		boolean isDescProperty = false;
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		String pdmName = info.getPDMName().toString();
		if (pdmName.endsWith(ITEMDESC) || pdmName.endsWith(ITEMREVDESC) || pdmName.endsWith(DSTDESC)) {
			isDescProperty = true;
		}
		return isDescProperty;

	}

	public AttributeValue getDescValue(AttributeInfo info, OperationElement elem) throws CADPDMException {
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		AttributeValue value = null;
		String pdmName = info.getPDMName().toString();
		if (pdmName.endsWith(ITEMDESC)) {
			value = new AttributeValue(info, SOAItemHelper.getItemDescription(elem));
		} else if (pdmName.endsWith(ITEMREVDESC)) {
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
			String strValue = SOAItemHelper.getItemRevDescription(elem);
			// An empty revision description is copied from the original revision only when the
			// descriptor asks for it. The copied text is also stored on the element's PDM info.
			if (ObjectUtil.isEmpty(strValue) && pdh.isCopyFromOriginal(elem, (SOAAttributeName) info.getPDMName())) {
				strValue = SOAItemHelper.getOriginalItemRevDescription(elem);
				SOAInfo imanInf = (SOAInfo) elem.getPDMInfo();
				imanInf.setItemRevisionDsc(strValue, null);
			}
			value = new AttributeValue(info, strValue);

		} else if (pdmName.endsWith(DSTDESC)) {
			value = new AttributeValue(info, SOADatasetHelper.getDescription(elem));
		}
		return value;
	}

	/**
	 * Gets the current (unmodified) PDM values for any create descriptor properties and writes them to the CAD.
	 *
	 * @param c
	 */
	@Override
	public void writeAttributeValuesToCadOnSave(OperationCollection c) {
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
		CADOperationHandler cad = sm.getCADOperationHandler();
		AttributeInfoCollection cadToPDMInfoCollection = null;
		AttributeInfoCollection pdmToCADInfoCollection = null;
		try {
			// Values for rows not selected in the save dialog are fetched before any element is
			// processed, so the loop below can read them.
			getPropValuesfromTCForRowsNotSelectedInSaveDialog(c);
			if(c instanceof CheckInCollection){
				loadCopyFromOriginalForNonDescProperty(c.toArray());
			}
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				String itemType = SOAItemHelper.getItemTypeString(elem);
				SOADatasetHelper.getDatasetTypeString(elem);

				AttributeValueCollection attrValues = sm.newAttributeValueCollection();
				AttributeValueCollection newValues = sm.newAttributeValueCollection();
				cadToPDMInfoCollection = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
				populatePropertyValueForWritingToCad(elem,cadToPDMInfoCollection,attrValues);
				Iterator attrIter = attrValues.getIterator();
				while(attrIter.hasNext()){
					AttributeValue attrValue = (AttributeValue) attrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();
					// Long attributes are never written back to CAD from this path.
					if (SOAAttributeHelper.islongAttribute(attrValue, false))
						continue;

					// In the CAD-to-PDM pass a null value is sent as an empty string, so the CAD
					// attribute is cleared. In the PDM-to-CAD pass below, null values are skipped
					// instead.
					if (attrValue.getValue() == null) {
						attrValue.setValue("");
					}
					newValues.add(attrValue);

					// Property type 2 is handled as a date. Only new and register-new operations
					// convert a single-valued date to the default format. The same value is then
					// added to newValues a second time.
					if (attrValue.getAttributeInfo().getPropType() == 2 && (sm.getOperationType() == OperationType.NEW || sm.getOperationType() == OperationType.REGISTER_NEW)) // setting date attribute value for date attributes
					{
						String[] strArr = attrValue.getValues();
						String str;
						Object obj = null;
						if (strArr.length == 1) {
							str = strArr[0];
							obj = SOAGUIHelper.convertCalendarDateIntoDefaultFormat(str);
							attrValue.setValue(obj);
							newValues.add(attrValue);
						}
					}
				}
				pdmToCADInfoCollection = sm.getAttributeMap().pdmToCAD(elem.getCADIdentifier().getCADType());
				attrValues=sm.newAttributeValueCollection();
				populatePropertyValueForWritingToCad(elem, pdmToCADInfoCollection, attrValues);
				attrIter=attrValues.getIterator();
				while(attrIter.hasNext()){
					AttributeValue attrValue = (AttributeValue) attrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();
					if (!SOAAttributeHelper.islongAttribute(attrValue, false)) {
						if (attrValue.getValue() != null)
							newValues.add(attrValue);
					}
				}

				// System properties such as item id, name, type, revision id and dataset name come
				// from the element itself rather than from the property fetch. They are added
				// after the mapped values.
				AttributeInfoCollection infoCollection = new AttributeInfoCollectionImpl();
				if(cadToPDMInfoCollection != null) {
					Iterator iterInfo = cadToPDMInfoCollection.getIterator();
					while(iterInfo.hasNext()) {
						infoCollection.add((AttributeInfo)iterInfo.next());
					}
				}
				if(pdmToCADInfoCollection != null) {
					Iterator iterInfo = pdmToCADInfoCollection.getIterator();
					while(iterInfo.hasNext()) {
						infoCollection.add((AttributeInfo)iterInfo.next());
					}
				}
				String itemID = SOAItemHelper.getExistingItemID(elem);
				String itemRevID = SOAItemHelper.getExistingRevID(elem);
				String itemName = SOAItemHelper.getName(elem);
				String dsName = SOADatasetHelper.getName(elem);
				MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
				Iterator attrInfoIter = infoCollection.getIterator();
				AttributeInfo attrInfo;
				while(attrInfoIter.hasNext()) {
					attrInfo = (AttributeInfo)attrInfoIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					String property = pdmName.getPropertyName();
					String compClass = pdmName.getComponentClass();
					AttributeValue attrValue = null;
					if(compClass.equals(SOAAttributeName.ITEM.toString()))
					{
						if(property.equals("item_id"))
							attrValue = new AttributeValue(attrInfo, itemID);
						else if(property.equals("object_name"))
						{
							String localizedItemName = SOAItemHelper.getLocalizedItemName(elem);
							PropertyValue propValue = new PropertyValue(itemName, localizedItemName);
							attrValue = new AttributeValue(attrInfo, propValue);
						}
						else if(property.equals("object_type"))
						{
							String itemTypeLocalizedValue = SOAItemHelper.getItemTypeLocalizedString(elem);
							PropertyValue propValue = new PropertyValue(itemType, itemTypeLocalizedValue);
							attrValue = new AttributeValue(attrInfo, propValue);
						}
						else if(pdmName.isMFKAttribute(itemType))
						{
							PropertyValue propValue = new PropertyValue(mfkID.getPropertyValue(property), mfkID.getLocalizedPropertyValue(property));
							attrValue = new AttributeValue(attrInfo, propValue);
						}
					}
					else if(compClass.equals(SOAAttributeName.ITEM_REVISION.toString()))
					{
						if(property.equals("item_revision_id"))
							attrValue = new AttributeValue(attrInfo, itemRevID);
					}
					else if(compClass.equals(SOAAttributeName.DATASET.toString()))
					{
						if(property.equals("object_name"))
							attrValue = new AttributeValue(attrInfo, dsName);
					}
					if(attrValue != null)
						newValues.add(attrValue);
				}
				// The modification stamp is set only when the CAD handler reports that it wrote
				// attributes.
				if (cad.setCreateDescAttributes(elem, newValues)) {
					StampHelper.setIntegrationModAttr(elem);
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(3,"Error copying CreateDesc values back to CAD",e);
		}finally{
			if (cadToPDMInfoCollection != null)
			{
				cadToPDMInfoCollection.resetMissingAttrActionStatus();
			}
			if (pdmToCADInfoCollection != null)
			{
				pdmToCADInfoCollection.resetMissingAttrActionStatus();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#updateCreateDescValueForNonMaster(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.AttributeValue)
	 */
	@Override
	public boolean updateCreateDescValueForNonMaster(OperationElement master, OperationElement nonMaster, AttributeValue attrValue) {
		boolean result = false;
		try {
			SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();
			AttributeValueCollection masterAttrValues = (AttributeValueCollection)getMandatoryAttrValuesMap().get(master.getCADIdentifier());
			if(masterAttrValues!=null) {
				String itemType = SOAItemHelper.getItemTypeString(master);
				String dsType = SOADatasetHelper.getDatasetTypeString(master);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(master);
				AttributeValue masterAttrValue = pdh.getPropDescValue(masterAttrValues, pdmName, itemType, dsType);
				// The master value is copied only if it is a single non-empty value. List values
				// and blank values leave the non-master unchanged.
				if(masterAttrValue!=null && masterAttrValue.getValue()!=null && !(masterAttrValue.getValue() instanceof ArrayList) && !ObjectUtil.isEmpty(masterAttrValue.getValue().toString())) {
					AttributeValueCollection nonMasterAttrValues = (AttributeValueCollection)getMandatoryAttrValuesMap().get(nonMaster.getCADIdentifier());
					AttributeValue nonMasterAttrValue = (nonMasterAttrValues!=null)?pdh.getPropDescValue(nonMasterAttrValues, pdmName, itemType, dsType):null;
					if(nonMasterAttrValue!=null) {
						nonMasterAttrValue.setValue(masterAttrValue.getValue());
						result = true;
						LogHolder.log(3, "Setting generic's <" + master + "> Create Desc property " + pdmName
								+ " value for instance " + nonMaster);
					}

				}
			}
		}catch (CADPDMException e) {
			LogHolder.log(1, " Error writing back CreateDesc values for non Masters.", e.getCause());
		}
		return result;
	}

	public boolean validateSystemProperty(OperationElement elem) {
		boolean result = true;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		ServiceManager sm = ServiceManagerHolder.get();
		try {
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			SOAAttributeName pdmName = new SOAAttributeName("Item.object_name");
			String itemName = SOAItemHelper.getName(elem);

			SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
			String itemNameFromPdm = null;

			boolean itemInPDM = ((SOAInfo)elem.getPDMInfo()).isItemInPDM().isTrue();
			if(itemInPDM) {
				Item item = SOAItemHelper.getExistingItem(elem);
				itemNameFromPdm = SOAItemHelper.getName(item);
			}
			CADType cadType = elem.getCADIdentifier().getCADType();
			AttributeInfoCollection cadInfos = (sm.getAttributeMap() == null) ? null : sm.getAttributeMap().cadToPDM(cadType);
			// The item name is validated only when it differs from the PDM name or the item is not
			// yet in PDM. A name the validator rejects is cleared and makes the result false.
			if (propDesc != null && (ObjectUtil.isEmpty(itemNameFromPdm) || !itemNameFromPdm.equals(itemName))) {
				AttributeInfo info = pdh.getAllDescriptorProperties(itemType,dsType).getByPDMName(pdmName);
				AttributeValue value = new AttributeValue(info, itemName);
				SOAPropertyValidationHelper validator = new SOAPropertyValidationHelper();
				AttributeInfo cadInfo = null;
				if (cadInfos != null) {
					cadInfo = cadInfos.getByAttrName(pdmName, elem);
				}
				PropertyValue propValue = validator.validateProperty(value, propDesc, null, itemType, dsType, getDescriptor(elem), cadInfo);
				String itemNameFromValidator = (propValue != null) ? (String) propValue.getMasterValue() : null;
				if (ObjectUtil.isEmpty(itemNameFromValidator)) {
					result = false;
					((SOAInfo)elem.getPDMInfo()).setItemName("",null);
				} else {
					((SOAInfo) elem.getPDMInfo()).setItemName(itemNameFromValidator, (String) propValue.getLocalizedValue());
				}
			}
			// An empty name with no exhaustive list of values is filled from the PDM item. For a
			// new item it is filled from the item id, unless the name is a multi-field key
			// property or this is register-new with manual item id off.
			if (itemName.length() == 0 && ((propDesc == null) || (!SOAAttributeHelper.isExhaustiveLOV(propDesc)))) {
				SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
				if (itemInPDM) {
					Item item = SOAItemHelper.getExistingItem(elem);
					itemName = SOAItemHelper.getName(item);
				} else {
					boolean isItemNameMfkProp = pdmName.isMFKAttribute(itemType);
					boolean isManageNewOp = sm.getOperationType().isRegisterNew();
					boolean isManualItemIdEnabled = sm.getConfig().getRegisterEnableManualItemID();
					if (!isItemNameMfkProp && !(isManageNewOp && !isManualItemIdEnabled)) {
						itemName = soaInfo.getItemID();
					}

				}
				soaInfo.setItemName(itemName,null);
			}
		} catch (CADPDMException e) {
			LogHolder.log(3, " ", e.getCause());
		}
		return result;
	}

	/**
	 * Perform property validation on create descriptor values like MFKID values and itemName.
	 *
	 * @param elems
	 * @return false if an item name fails validation
	 */
	public boolean validateCreateDescValues(OperationElement[] elems) {
		boolean result = true;
		for(int i=0; i<elems.length; i++) {
			OperationElement elem = elems[i];
			if(!validateSystemProperty(elem)) {
				result = false;
			}
			// Multi-field key properties are validated for every element, but their outcome does
			// not affect the return value.
			SOAPropertyValidationHelper helper = new SOAPropertyValidationHelper();
			helper.validateMFKProperties(elem);
		}
		return result;
	}
}
