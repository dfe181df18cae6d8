package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveActionFilterCondition;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{

	/**
	 * Static cache shared by every instance, keyed by the element's original PDM identifier;
	 * addTcValuesForWritingToCad reads it and returns false for any element with no entry, so
	 * values must be stored here before write-back to CAD.
	 */
	private static final HashMap<PDMIdentifier, AttributeValueCollection> _cadIDPropDescValuesInTC =
            new HashMap<>();       // map PDM identifier to attribute values

	/**
	 * Returns true if model is in the checkout cache.
	 *
	 * @param elem
	 * @return boolean
	 */
	@Override
	public boolean isInCheckOutExportWorkspace(OperationElement elem)
	{

		boolean result = true;
		// Compared ignoring case, so "SLDTBX" also counts as a tool box model.
		boolean isToolBoxModel =
		        elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx");
		ServiceManager sm = ServiceManagerHolder.get();
		CADFile cadFile = elem.getCADFile();
		// An element with no CAD file is reported as in the workspace.
		if (cadFile != null) {
			String elemDir = cadFile.getParent();
			// Tool box files are not checked against the checkout workspace
			if (!isToolBoxModel && !sm.getCacheWorkspaceManager().isFilePathValidForSave(elemDir)) {
				result = false;
			}
		}
		return result;

	}

	@Override
	public AttributeInfoCollection filterItemType(AttributeInfoCollection coll)
	{
		AttributeInfoCollection result = new AttributeInfoCollectionImpl();
		Iterator iter = coll.getIterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			SOAAttributeName pdmName =
			        (SOAAttributeName) attrInfo.getPDMName();
			// Keeps only attributes whose PDM field is the item type; the cast assumes every PDM
			// name in the collection is an SOAAttributeName.
			if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE) {
				result.add(attrInfo);
			}
		}
		return result;

	}

	@Override
	public void setItemTypeAttrMapping(OperationElement elems[],
	        AttributeValueCollection attrValuesCols[]) throws CADPDMException
	{

		ServiceManager sm = ServiceManagerHolder.get();
		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			// A null array is replaced by one of nulls, so each element is mapped with a null
			// value collection; the replacement happens only on the first pass.
			attrValuesCols =
			        attrValuesCols == null ? new AttributeValueCollection[elems.length]
			                : attrValuesCols;
			AttributeValueCollection attrValuesCol = attrValuesCols[i];
			// Captured before the CAD-to-PDM item-type mapping runs, so a change made by the
			// mapping can be detected.
			String oldItemType = ((SOAInfo) elem.getPDMInfo()).getItemType(); // save the user type that the user chose immediately before
			// operation begins
			sm.getAttributeCopier().cadToPDM(elem, attrValuesCol,
			        AttributeCopier.CadToPdmMappingType.cadToPDMItemTypeMapping);
			String newItemType = ((SOAInfo) elem.getPDMInfo()).getItemType();

			// The save action changes only when both types are non-empty and differ ignoring case;
			// an empty old or new type leaves the action state untouched.
			if (!ObjectUtil.isEmpty(oldItemType)
			        && !ObjectUtil.isEmpty(newItemType)
			        && !(newItemType.equalsIgnoreCase(oldItemType))) {
				// Save-as takes precedence over a plain check-in; both branches cast to
				// CheckInElement, so elements of other kinds fail here once their item type
				// changes.
				if (sm.getOperationSubType().isSaveAsSelected()) {
					((CheckInElement) elem).getSaveAsInfo()
					        .setActionState(
					                SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
				} else if (sm.getOperationType().isCheckIn())
					((CheckInElement) elem).getSaveAsInfo()
					        .setActionState(SaveActionState.SAVENEW);
			}

		}

	}

	@Override
	public boolean isDatasetReservedByUser(OperationElement elem) throws CADPDMException
	{
		return SOADatasetHelper.isReservedByUser(elem);
	}

	/**
	 * Builds an identifier that keeps the item, revision, dataset name and multi-field key of the
	 * given one, but carries the PDM type mapped from the given CAD type.
	 */
	@Override
	public PDMIdentifier getPDMIdentifierForJT(PDMIdentifier pdmID,
	        CADType cadType) throws ProgrammerException, CADPDMException
	{
		PDMType pdmType =
		        ServiceManagerHolder.get().getTypeMap().pdmType(cadType);
		IManIdentifier imanID = (IManIdentifier) pdmID;
		PDMIdentifier jtPdmID =
		        new IManIdentifier(imanID.getItemID(),
		                imanID.getItemRevision(), pdmType.toString(),
		                imanID.getDatasetName(), imanID.getMultiFieldKeyID());
		return jtPdmID;

	}

	// Set all new MultiFieldKeys before doing any find
	@Override
	public void setNewMFKIDsAndFind(Collection newElements,
	        HashMap cadIDVsNewMFKIDs) throws CADPDMException
	{
		Iterator iter = newElements.iterator();
		List<OperationElement> newMFKElemsList =
		        new ArrayList<OperationElement>();
		List<MultiFieldKeyID> newMFKList = new ArrayList<MultiFieldKeyID>();
		while (iter.hasNext()) {

			OperationElement elem = (OperationElement) iter.next();
			CADIdentifier cadID = elem.getCADIdentifier();
			if (!ObjectUtil.isEmpty(cadIDVsNewMFKIDs)
			        && cadIDVsNewMFKIDs.containsKey(cadID)) {
				MultiFieldKeyID newID =
				        (MultiFieldKeyID) cadIDVsNewMFKIDs.get(cadID);
				newMFKElemsList.add(elem);
				newMFKList.add(newID);

			}
		}
		// The multi-field keys are set and searched in one batch, and only when at least one
		// element has a new key; the two arrays stay index-aligned, element i with key i.
		int n = newMFKElemsList.size();
		if (n > 0) {
			OperationElement[] newElemsArray = new OperationElement[n];
			MultiFieldKeyID[] newMFKArray = new MultiFieldKeyID[n];
			newElemsArray = newMFKElemsList.toArray(newElemsArray);
			newMFKArray = newMFKList.toArray(newMFKArray);
			boolean resetDatasetInfo = true;
			SOAItemHelper.setMultiFieldKeyAndFind(newElemsArray, newMFKArray,
			        true, resetDatasetInfo);
		}
		// Existing datasets are searched for every element in the collection, not only those that
		// received a new multi-field key.
		OperationElement[] elemstoArray =
		        new OperationElement[newElements.size()];
		SOADatasetHelper.findExistingDatasets((OperationElement[]) newElements
		        .toArray(elemstoArray));

	}

	// Adds the Teamcenter values of the mapped attributes that are to be written back to CAD.
	public boolean addTcValuesForWritingToCad(OperationElement elem,
	        AttributeInfoCollection mappedAttrInfo,
	        AttributeValueCollection attrValues) throws CADPDMException
	{

		// Returns whether any value was added; elements that are not check-in elements, or have no
		// cached values, add nothing.
		if (mappedAttrInfo == null) {
			LogHolder.debug("No mapping or Descriptor data, nothing to copy");
			return false;
		}
		boolean added = false;
		if (elem instanceof CheckInElement) {
			ServiceManager sm = ServiceManagerHolder.get();
			// Get The Property Descriptor for CheckIn
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

            AttributeValueCollection tcAttrValues = sm.newAttributeValueCollection();
			PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
			// Without values already fetched from Teamcenter for the original identifier there is
			// nothing to write back.
			if (_cadIDPropDescValuesInTC.get(pdmId) == null) {
				return false;
			}
			tcAttrValues =
			        _cadIDPropDescValuesInTC
			                .get(pdmId);

			// list of non-descriptor attributes to determine whether TC attribute
			// should be copied to cad
			AttributeInfoCollection nonDescAttrInfos =
			        getNonDescMappedAttributesToQueryFromTC(elem);

			// Getting the Item Type and Dataset Type
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			Iterator infoIter = mappedAttrInfo.getIterator();
			while (infoIter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) infoIter.next();

				// Determine if there is TC to CAD mapping for this attribute
				SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

				// Skip if the attribute as already present in
				// AttributeValueCollection (even if it is a empty property)
				if (attrValues.containsPDMName(pdmName)) {
					continue;
				}

				// Determining whether this a Descriptor or Non- Descriptor
				// Mapped property. Only if its a Descriptor mapped property then this will
				// return a non-null value
				SOAPropertyDescription propDesc =
				        pdh.getPropertyDescription(pdmName, itemType, dsType);

				AttributeValue attrValue = null;

				if (tcAttrValues != null) {
					// A null descriptor means the property is not descriptor mapped, so the cached
					// values are searched by PDM name; the first match wins.
					if (propDesc == null) {
						// Not Descriptor, so have to relook for the value
						Iterator iter = tcAttrValues.getIterator();
						while (iter.hasNext()) {
							AttributeValue attrValue1 = (AttributeValue) iter.next();
							SOAAttributeName pdmName1 =
							        (SOAAttributeName) attrValue1
							                .getAttributeInfo().getPDMName();
							if (pdmName1.equals(pdmName)) {
								attrValue = attrValue1;
								break;
							}
						}
					} else {
						// Properties mapped with Descriptors
						attrValue = pdh.getPropDescValue(tcAttrValues, pdmName, itemType, dsType);
					}
				}

				if (attrValue != null) {
                    Object value = attrValue.getValue();

                    // Reset the value to the default if it is not to be copied from the original
                    if ( isCopyFromOriginalAllowedByDescriptor( ( CheckInElement ) elem ) ) {
                        Object defValue = attrValue.getAttributeInfo().getDefaultValue();
                        // A non-descriptor mapping takes its flag from the attribute info;
                        // otherwise the property descriptor decides.
                        AttributeInfo nonDescInfo = nonDescAttrInfos == null ? null : nonDescAttrInfos.getByCADName(attrValue.getCADName());

                        if ((nonDescInfo == null && !pdh.isCopyFromOriginal(elem,
                                pdmName)) || (nonDescInfo != null && !nonDescInfo.isCopyFromOriginal())) {
                            // Set it to empty
                            value = defValue == null ? "" : defValue;
                        }
                    }
                    if (value != null) {
                        PropertyValue propValue =
                                new PropertyValue(value, attrValue.getDisplayValue());
                        // The value is rewrapped with the mapped attribute info so it is stored
                        // under the mapping's names rather than the Teamcenter ones.
                        attrValue = new AttributeValue(attrInfo, propValue);
                        attrValues.add(attrValue);
                        added = true;
                        LogHolder.log(3, "Value for " + pdmName
                                + " is saved back to CAD");
                    }
				}
			}
		}
		return added;
	}

	// Getting the Named Ref Type from Preview Command
	@Override
	public String getNamedRefTypeForPreviewFiles(OperationElement elem) throws CADPDMException
	{

		String result = "";

		CADType cadType = elem.getCADIdentifier().getCADType();
		ServiceManager sm = ServiceManagerHolder.get();

		// Getting the AuxFileInfo from AuxFileMap
		AuxFileMap map = sm.getAuxFileMap();
		if (map != null) {
			Collection auxFileInfoColls = map.getAuxFileInfoCollection(cadType);

			if (!ObjectUtil.isEmpty(auxFileInfoColls)) {
				Iterator auxFileInfoIter = auxFileInfoColls.iterator();
				while (auxFileInfoIter.hasNext()) {
					AuxFileInfo auxFileInfo = (AuxFileInfo) auxFileInfoIter.next();
					// When several aux file infos are preview commands, the last one's named
					// reference is used.
					if (auxFileInfo.isPreviewCommand()) {
						result = ((IManAuxFileInfo) auxFileInfo).getNamedRef();
					}
				}
			}
		}

		Dataset ds = SOADatasetHelper.getExistingDataset(elem);
		// Outside a save, the preview named reference is kept only if the existing dataset already
		// holds a reference of that name; otherwise it falls back to the default named reference
		// type below.
		if (!sm.getOperationType().isSave()
		        && !ObjectUtil.isEmpty(result)
		        && ds != null) {
			boolean found = false;
			String[] refNames = SOADatasetHelper.getRefNames(ds);
			for (int i = 0; i < refNames.length; i++) {
				if (result.equals(refNames[i])) {
					found = true;
					break;
				}
			}
			if (!found) {
				result = null;
			}
		}

		// Covers both an empty and a null result, so the method falls back to the service
		// manager's named reference type.
		if (ObjectUtil.isEmpty(result)) {
			result = sm.getNamedRefType();
		}

		return result;
	}

	@Override
	public String getItemTypeString(OperationElement elem) throws CADPDMException
	{
		return SOAItemHelper.getItemTypeString(elem);
	}

	// Get the value of user defined column as per the current model properties mapping on the fly on
	// update
	@Override
	public Object getValueForUserDefinedColumn(OperationElement elem,
	        Object pdmName, AttributeInfoCollection info)
	        throws CADPDMException
	{

		Object result = null;
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeValueCollection values = sm.newAttributeValueCollection();
		boolean reset = false;
		SOAAttributeName attrName = (SOAAttributeName) pdmName;
		// Unknown counts as not in PDM, so the multi-field key path is also taken while the item's
		// presence is unresolved.
		boolean isItemNotInPdm =
		        ((SOAInfo) elem.getPDMInfo()).isItemInPDM().isFalseOrUnknown();
		if (SOAAttributeHelper.isMFKAttribute(elem, attrName) && isItemNotInPdm) {
			MultiFieldKeyID multiFieldKeyID =
			        SOAItemHelper.getExistingMFKID(elem);
			// With no existing multi-field key the result stays null; the attribute lookups below
			// are not tried.
			if (multiFieldKeyID != null)
				result =
				        multiFieldKeyID.getLocalizedPropertyValue(attrName
				                .getPropertyName());

		} else {
			AttributeValue attrValue = null;
			// Descriptor values are tried first; the plain attribute lookup runs only if no
			// descriptor value was found, with a fresh collection so earlier values cannot be
			// picked up.
			if (getPropDescValues(elem, info, values)) {
				attrValue = values.getByPDMName(pdmName);
				if (attrValue != null)
					result = attrValue.getDisplayValue();
				else
					LogHolder.log(0, pdmName
					        + " is not found in CreateDesc Values");
			}

			if (attrValue == null) {
				values = sm.newAttributeValueCollection();
				if (getAttributes(elem, info, values)) {
					sm.getCADOperationHandler();
					attrValue = values.getByPDMName(pdmName);
					if (attrValue != null)
						result = attrValue.getDisplayValue();
					else
						LogHolder.log(0, pdmName
						        + " is not found");

				}
			}
		}

		return result;

	}

	// By Default returns true. Returns false if item is componentized and
	// auto-assign is not checked
	@Override
	public boolean canCloneModel(OperationElement elem)
	{

		boolean result = true;
		SOAInfo info = (SOAInfo) elem.getPDMInfo();

		// Cloning is refused only when auto-assign is off and a component item or revision is set.
		if (!info.isAutoAssignItemID()
		        && (info.getIMANComponentItemRevision() != null || info
		                .getIMANComponentItem() != null)) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean isItemInPDM(OperationElement elem) throws CADPDMException
	{
		return SOAItemHelper.getExistingItem(elem) != null;
	}

	
	private void getPropValuesfromTCForRowsNotSelectedInSaveDialog(
	        OperationCollection oc) throws CADPDMException
	{

		ServiceManagerHolder.get();
		getPropDescValuesInTCMap();

		ArrayList<OperationElement> elementList =
		        new ArrayList<OperationElement>();
		ArrayList<AttributeInfoCollection> attrInfoList =
		        new ArrayList<AttributeInfoCollection>();

		Iterator iterator = IteratorHelper.newOperandIterator(oc.getIterator());

		while (iterator.hasNext()) {
			OperationElement elem = (OperationElement) iterator.next();
			// The whole pass stops at the first element that is not a check-in element, so later
			// elements are not queried and nothing collected so far is fetched.
			if (!(elem instanceof CheckInElement)) {
				return;
			}
			SaveActionState actionState =
			        ((CheckInElement) elem).getSaveAsInfo().getActionState();

			// This will return properties corresponding to rows whose items already exists in TC for
			// save and revise operations.
            boolean saveAction = actionState.isSaveState() || actionState.isReviseState();
			if (saveAction) {
				boolean attrAdded = false;
				// get properties corresponding to mapped properties

				AttributeInfoCollection attributesToQuery =
				        getPropertiesToQueryFromTC(elem);
				// get properties corresponding to non-descriptor mapped for write to CAD to TC
				// properties
				AttributeInfoCollection nonDescAttributesToQuery =
				        getNonDescMappedAttributesToQueryFromTC(elem);

				AttributeInfoCollection allAttributesToQuery =
				        new AttributeInfoCollectionImpl();
				// Descriptor-mapped and non-descriptor properties go in one query; an element is
				// queried only if at least one list is non-empty, keeping the element and info
				// lists index-aligned.
				if (attributesToQuery != null && attributesToQuery.getSize() > 0) {
					allAttributesToQuery.addAll(attributesToQuery);
					attrAdded = true;
				}
				if (nonDescAttributesToQuery != null
				        && nonDescAttributesToQuery.getSize() > 0) {
					allAttributesToQuery.addAll(nonDescAttributesToQuery);
					attrAdded = true;
				}
				if (attrAdded) {
					elementList.add(elem);
					attrInfoList.add(allAttributesToQuery);
				}
			}

		}

		if (!ObjectUtil.isEmpty(elementList)) {
			OperationElement[] elements =
			        new OperationElement[elementList.size()];
			elements = elementList.toArray(elements);
			AttributeInfoCollection[] atttInfoCols =
			        new AttributeInfoCollection[attrInfoList.size()];
			atttInfoCols = attrInfoList.toArray(atttInfoCols);
			getPropDescValuesfromTC(elements, atttInfoCols);
		}

	}

	private AttributeInfoCollection getPropertiesToQueryFromTC(
	        OperationElement element) throws CADPDMException
	{
		AttributeInfoCollection attributesToQuery = null;
		ServiceManager sm = ServiceManagerHolder.get();
		PDMIdentifier pdmId = element.getOriginalPDMIdentifier();
		// Returns null when values for this identifier were already fetched, so they are not
		// queried twice.
		boolean propValuesFetchedFromTc =
		        getPropDescValuesInTCMap().get(pdmId)!= null;
		if (!propValuesFetchedFromTc) {
			// Getting the PDM to CAD attributes

			CADType cadType = element.getCADIdentifier().getCADType();
			AttributeInfoCollection cadToPdmOrBothInfoCol =
			        sm.getAttributeMap().cadToPDM(cadType);
			AttributeInfoCollection pdmToCadOrBothInfoCol =
			        sm.getAttributeMap().pdmToCAD(cadType);
			
			// A missing entry for this CAD identifier leaves this null, and the containsPDMName
			// calls below would then throw.
			AttributeValueCollection createDescAttrValues = (AttributeValueCollection ) getMandatoryAttrValuesMap().get(element.getCADIdentifier());
			
			// Getting the collection of  Non-Descriptor Mapped attributes (TC->CAD and CAD->TC)
			AttributeInfoCollection allNonDescMappedAttrInfos =
			        getAllNonDescMappedAttributes(element);

			attributesToQuery = new AttributeInfoCollectionImpl();
			if (pdmToCadOrBothInfoCol != null) {
				// Getting all the PDM to CAD or Both properties which are not present in CAD as well as
				// properties that
				// are not Non-Descriptor mapped. These properties are added to the TC query
				Iterator pdmToCadOrBothInfosIter =
				        pdmToCadOrBothInfoCol.getIterator();
				while (pdmToCadOrBothInfosIter.hasNext()) {
					AttributeInfo attrInfo =
					        (AttributeInfo) pdmToCadOrBothInfosIter.next();
					Object pdmName = attrInfo.getPDMName();
					// A property mapped both ways is queried only if it is neither non-descriptor
					// mapped nor already supplied by the create descriptor values; a
					// PDM-to-CAD-only property is always queried.
					if (cadToPdmOrBothInfoCol != null
					        && cadToPdmOrBothInfoCol.containsPDMName(pdmName)) {
						if (!allNonDescMappedAttrInfos.containsPDMName(pdmName) && !createDescAttrValues.containsPDMName(pdmName))
						{
							attributesToQuery.add(attrInfo);
						}
					} else {
						// PDM to CAD only property, so it definitely needs to be added
						attributesToQuery.add(attrInfo);
					}
				}
			}
			// Getting all the CAD to PDM that has not been already handled above and are not Non-Descriptor
			// mapped
			if (cadToPdmOrBothInfoCol != null) {
				Iterator cadToPdmOrBothInfosIter =
				        cadToPdmOrBothInfoCol.getIterator();
				while (cadToPdmOrBothInfosIter.hasNext()) {
					AttributeInfo attrInfo =
					        (AttributeInfo) cadToPdmOrBothInfosIter.next();
					Object pdmName = attrInfo.getPDMName();
					// CAD-to-PDM-only properties are added here; when there is no PDM-to-CAD
					// mapping at all, none of them are queried.
					if (pdmToCadOrBothInfoCol != null
					        && !pdmToCadOrBothInfoCol.containsPDMName(pdmName)) {
						if (!allNonDescMappedAttrInfos.containsPDMName(pdmName) && !createDescAttrValues.containsPDMName(pdmName))
							attributesToQuery.add(attrInfo);
					}
				}
			}
		}
		return attributesToQuery;
	}

	
	
	// This method should be called only at Checkin stage, the element is cast to a
	// CheckInElement.
	@Override
	public boolean isSaveAsDescriptorUsedByModel(OperationElement elem) {
		boolean isSaveAsDesc = false;
		// Throws ClassCastException for elements that are not check-in elements.
		SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();
		SOASaveActionFilterManager fm =
		        SOAServiceManagerHolder.get().getSOASaveActionFilterManager();
		SaveActionFilterCondition fc =
		        fm.getFilter(saveAsInfo.getActionState());
		isSaveAsDesc = fc.getDescriptor().isSaveAsDescriptor();
		return isSaveAsDesc;
	}

	/**
	 * Returns true if copy from original is allowed by the descriptor of the
	 * element's save action state.
	 *
	 * @param elem
	 * @return
	 */
	@Override
	public boolean isCopyFromOriginalAllowedByDescriptor(OperationElement elem)	{
        // Also requires a check-in element; the result depends only on the filter for the
        // element's current save action state.
        SaveAsInfo saveAsInfo = ( (CheckInElement) elem).getSaveAsInfo();
        SOASaveActionFilterManager fm =SOAServiceManagerHolder.get().getSOASaveActionFilterManager();
        return fm.getFilter(saveAsInfo.getActionState()).getDescriptor().isCopyFromOriginalAllowed();
	}

	// This will find the PDMIdentifiers for the currently out of date models w/Revision rule turned
	// on
	@Override
	public void findOutOfDateModelsInPDMByRevisionRule(OperationCollection c,
	        Collection modelToBeRefeshedInTC, boolean applyRevisionRule)
	        throws CADPDMException, UserCancelException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOADependencyMediator m =
		        (SOADependencyMediator) sm
		                .getMediator(SOADependencyMediator.class);

		om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindPDMIdentifiersProgress");
		ArrayList elements = new ArrayList();

		Iterator iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			// Each matching element is reset to unknown in-PDM state before the lookup, and added
			// once even if the collection repeats it.
			if (modelToBeRefeshedInTC.contains(elem.getCADIdentifier())) {
				elem.getPDMInfo().setInPDM(ThreeState.UNKNOWN);
				if (!elements.contains(elem)) {
					elements.add(elem);
				}
			}
		}

		OperationElement[] elems =
		        (OperationElement[]) elements
		                .toArray(new OperationElement[elements.size()]);

		PDMOperationHandler pdm = sm.getPDMOperationHandler();

		// The stamps are updated, CAD first and then PDM, only after the out-of-date lookup has
		// resolved the identifiers.
		m.findOutOfDateModelsInPDMByRevisionRule(elems, applyRevisionRule,
		        true);

		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.updateStamps(c, elements);
		pdm.updateStamps(c, elements);
	}

}
