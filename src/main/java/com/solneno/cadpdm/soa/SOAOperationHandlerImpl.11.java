package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampInfo;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{   
    /**
     * Checks if the specified pdm attribute is empty.
     * 
     * @param elem
     *            the operation element.
     * @param pdmName
     *            the PDM attribute name.
     * @return <code>true</code> if its a system property and has no value.
     */
    public boolean isSystemPropertyEmpty(OperationElement elem, SOAAttributeName pdmName)
    {
        // Anything not in the three known system properties, or with no default value field,
        // reports false.
        boolean result = false;
        String strValue = null;
        try
        {
            if (pdmName.hasDefaultValueField())
            {
                String pdmNameString = pdmName.getComponentClass().concat(".").concat(pdmName.getPropertyName());
                boolean found = false;
                // Only these three component.property names are checked, built as for example
                // "Item" + "." + "item_id".
                if (pdmNameString.equals("Item.item_id"))
                {
                    found = true;
                    strValue = SOAItemHelper.getExistingItemID(elem);
                }
                else if (pdmNameString.equals("Item.object_name"))
                {
                    found = true;
                    strValue = SOAItemHelper.getName(elem);
                }
                else if (pdmNameString.equals("ItemRevision.item_revision_id"))
                {
                    found = true;
                    strValue = SOAItemHelper.getExistingRevID(elem);
                }

                if (found)
                {
                    if (ObjectUtil.isEmpty(strValue)) result = true;
                }
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(3, e.getLocalizedMessage());
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#setAttributesAndUpdateMFK(java.util.Collection,
     *      java.util.HashMap)
     */
    @Override
    public void setAttributesAndUpdateMFK(Collection c, HashMap cadIDAndNewMFKMap) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationElement[] elemArray = new OperationElement[c.size()];
        elemArray = (OperationElement[]) (OperationElement[]) c.toArray(elemArray);
        for (int i = 0; i < elemArray.length; i++)
        {
            OperationElement elem = elemArray[i];

            // save off old Multikey ID.
            MultiFieldKeyID oldID = SOAInfo.class.cast(elem.getPDMInfo()).getMultiFieldKeyID();
            // Take a copy because the call below may change the element's multi-field key in
            // place, and the copy keeps the earlier value for comparing and restoring.
            if (oldID != null) oldID = oldID.createCopy();

            // copying the attributes may change the MFK ID
            setAttributesAndUpdateMFK(elem);

            if (sm.getOperationType().isSave())
            {
                // check to see if multikey id is changed.
                MultiFieldKeyID newMFKID = SOAItemHelper.getExistingMFKID(elem);
                SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();

                // Only applies while the item's existence in the PDM is unknown and the copied
                // attributes gave a different key, either another ID or another item type (type
                // compared ignoring case).
                if (soaInfo.isItemInPDM().isUnknown() && newMFKID != null && (!oldID.equals(newMFKID) || !oldID.getItemType().equalsIgnoreCase(newMFKID.getItemType())))
                {
                    // mark the element to be saved as a copy or as new
                    if (sm.getOperationSubType().isSaveAsSelected())
                    {
                        ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
                    }
                    else
                    {
                        ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVENEW);
                    }

                    // The new key is kept in the caller's map, keyed by the CAD identifier, when a
                    // map is given.
                    if (cadIDAndNewMFKMap != null) cadIDAndNewMFKMap.put(elem.getCADIdentifier(), newMFKID);

                    // put back old multi key id in elem.
                    soaInfo.setMultiFieldKeyID(oldID);
                }

                // A changed revision also turns the element into a new save or a copy, but only
                // while the revision's existence in the PDM is unknown.
                if (soaInfo.isItemRevisionInPDM().isUnknown())
                {
                    String itemRev = soaInfo.getItemRevision();
                    // A null current revision counts as changed, and so does one that differs from
                    // the old revision ignoring case.
                    if (!(itemRev != null && itemRev.equalsIgnoreCase(soaInfo.getOldItemRevision())))
                    {
                        if (sm.getOperationSubType().isSaveAsSelected())
                        {
                            ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
                        }
                        else
                        {
                            ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVENEW);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the mapped CAD attributes of the element and copies them to the PDM side.
     * 
     * @param elem
     *            the operation element.
     * @throws CADPDMException
     */
    @Override
    public void setAttributesAndUpdateMFK(OperationElement elem) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        AttributeCopier attrCopier = sm.getAttributeCopier();
        SOAItemHelper.getItemTypeString(elem);
        boolean foundAttributes = false;
        AttributeValueCollection allAttrValues = sm.newAttributeValueCollection();
        // Both the plain CAD-to-PDM mapping and the PDM-info mapping are read in one request to
        // the CAD side, and either may be null.
        AttributeInfoCollection attrinfos = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
        AttributeInfoCollection attrinfosPdmInfo = sm.getAttributeMap().cadToPDMInfo(elem.getCADIdentifier().getCADType());
        AttributeInfoCollection allAttrInfo = new AttributeInfoCollectionImpl();

        if (attrinfos != null) allAttrInfo.addAll(attrinfos);
        if (attrinfosPdmInfo != null) allAttrInfo.addAll(attrinfosPdmInfo);

        if (allAttrInfo != null)
        {
            CADOperationHandler cad = sm.getCADOperationHandler();
            foundAttributes = cad.getAttributes(elem, allAttrInfo, allAttrValues);
        }

        // When the CAD side reports no attributes, nothing is copied and the key stays as it was.
        if (foundAttributes)
        {
            // apply the item type attribute mapping
            setItemTypeAttrMapping(new OperationElement[] { elem }, new AttributeValueCollection[] { allAttrValues });

            // The three copy passes run after the item type mapping, in this order: PDM-info key
            // fields, other key fields, then PDM-info fields outside the key.
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMInfoMFK);
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMNonPDMInfoMFK);
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMInfoNonMFK);
        }
    }

    /**
     * Updates dependencies.
     * 
     * @param c
     *            the check out collection.
     * @throws CADPDMException
     * @throws UserPauseException 
     * @throws UserCancelException 
     */
    @Override
    public void updateDependencies(CheckOutCollection c) throws CADPDMException, UserPauseException, UserCancelException
    {
        SOARevIDHelper helper = new SOARevIDHelper();
        helper.updateDependencies(c);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#isBOMComponent(com.solneno.cadpdm.OperationElement,
     *      com.solneno.cadpdm.CADRelation, boolean)
     */
    @Override
    public boolean isBOMComponent(OperationElement parentElem, CADRelation rel, boolean bomWillUpdate) throws CADPDMException
    {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        SOABOMMediator m = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        CADType parentType = parentElem.getCADIdentifier().getCADType();
        String[] views;
        views = map.getParentViewTypes(parentType);
        // A parent type mapped to more than one view type is rejected, and one with no view type
        // never yields a BOM component.
        int nViews = views.length;
        if (nViews > 1)
        {
            throw new PDMException(parentElem + " has multiple view types");
        }

        // Given the relation, get the original child element.
        OperationCollection c = parentElem.getOperationCollection();
        // The child is looked up in the parent's own collection, and a child absent from it yields
        // false.
        OperationElement childElem = c.getAny(rel.getChild());

        if (nViews == 1 && childElem != null)
        {
            result = m.canAddToBOM(views[0], parentElem, rel, childElem, bomWillUpdate);
        }

        return result;
    }

    /**
     * Reloads the UOM's isModifiable flag for the existing items of the elements that have a UOM attribute.
     * 
     * @param elems
     *            the operation elements.
     */
    public static void refreshItemsForUOM(OperationElement[] elems)
    {
        // Collects the existing items of elements that carry a UOM mapping, then reloads them in
        // one batch.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ServiceManager sm = ServiceManagerHolder.get();
        SOARefreshManager rm = ssm.getSOARefreshManager();

        Collection<ModelObject> mobjs = new ArrayList<ModelObject>();
        try
        {
            for (int i = 0; i < elems.length; i++)
            {
                OperationElement elem = elems[i];
                String itemType = SOAItemHelper.getItemTypeString(elem);
                String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

                // base item property descriptors
                AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);

                // search for uom's attribute info in property descriptors
                AttributeInfo attrInfo = attrInfos == null ? null : attrInfos.getByPDMName(new SOAAttributeName("Item.uom_tag"));

                // if not found, then search for uom's attribute info in cad-pdm attr mapping.
                if (attrInfo == null)
                {
                    AttributeInfoCollection cadAttrInfos = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
                    attrInfo = cadAttrInfos == null ? null : cadAttrInfos.getByPDMName(new SOAAttributeName("Item.uom_tag"));
                }

                if (attrInfo != null)
                {
                    Item item = SOAItemHelper.getExistingItem(elem);
                    // Elements whose item does not yet exist in the PDM are skipped.
                    if (item != null)
                    {
                        mobjs.add(item);
                    }
                }
            }

            // load uom having 'is_modifiable' attribute.
            LogHolder.debug("...reloading UOM's isModifiable flag.");
            // An empty batch skips the reload call.
            if (!ObjectUtil.isEmpty(mobjs)) rm.loadUOMWithIsModifiableFlag(mobjs.toArray(new ModelObject[0]));
        }
        catch (CADPDMException e)
        {
            LogHolder.log(3, "Error refreshing Items' properties for reloading UOMs' isModifiable flag", e);
        }
    }

    /**
     * Returns the IDs of the element's children that are missing from the collection.
     * 
     * @param elem
     *            the parent element.
     * @param c
     *            the operation collection.
     * @return the IDs of the missing children.
     */
    public ArrayList<CADIdentifier> getMissing(OperationElement elem, OperationCollection c)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationType();
        sm.getOperationSubType();
        CADRelation[] rels;
        ArrayList<CADIdentifier> missingChildList = new ArrayList<CADIdentifier>();
        rels = elem.getRelations();
        // A null relation array yields an empty list.
        for (int i = 0; rels != null && i < rels.length; i++)
        {

            CADIdentifier childId = rels[i].getChild();
            // A child counts as missing when the collection holds no non-missing element for its
            // ID, and each ID is listed once, in relation order.
            OperationElement child = c.getNonMissing(childId);
            if (child == null && !missingChildList.contains(childId))
            {
                missingChildList.add(childId);
            }
        }
        return missingChildList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.PDMOperationHandler#hasParentMissingDRChildren(com.solneno.cadpdm.OperationElement,
     *      java.util.ArrayList)
     */
    @Override
    public PDMOperationHandler.DRCheck hasParentMissingDRChildren(OperationElement elem, ArrayList missingChildIDs) throws CADPDMException
    {
        // The check is skipped entirely under SWIM, which returns DRConditionNone and adds no IDs.
        PDMOperationHandler.DRCheck result = PDMOperationHandler.DRCheck.DRConditionNone;

        if (!ServiceManagerHolder.get().isSwim())
        {

            SOAMetadataMediator metadata = (SOAMetadataMediator) ServiceManagerHolder.get().getMediator(SOAMetadataMediator.class);

            OperationCollection c = elem.getOperationCollection();

            // Check to see if parent has missing children. If none, then theres nothing to do.
            ArrayList<CADIdentifier> missingChildren = getMissing(elem, c);
            if (!ObjectUtil.isEmpty(missingChildren))
            {
                // The cloned state is read once per parent and used for every missing child.
                boolean isParentCloned = metadata.getIsCloned(elem);

                // For each missing child ID, check to see if its:
                // 1) Derived-From Resolved - TXR (PRIORITY)
                // OR
                // 2) a child of a cloned parent.
                Iterator<CADIdentifier> missingChildIter = missingChildren.iterator();

                while (missingChildIter.hasNext())
                {
                    boolean isDr = false;
                    CADIdentifier missingChild = missingChildIter.next();

                    // Check for DR
                    CADRelation childRel = getRelationFromCadId(elem, missingChild);

                    // A child registered under another name counts as derived-from resolved, and
                    // this takes priority over the cloned case.
                    isDr = getCadIDFromRegistryForMissingChild(elem, missingChild, childRel) != null;
                    if (isDr)
                    {
                        result = PDMOperationHandler.DRCheck.DRConditionTXR;
                        missingChildIDs.add(missingChild);
                    }
                    else
                    {
                        // cloned
                        if (isParentCloned)
                        {
                            missingChildIDs.add(missingChild);
                        }
                    }
                }

                // TXR wins over Cloned: Cloned is returned only when no child was derived-from
                // resolved.
                if (result == PDMOperationHandler.DRCheck.DRConditionNone && isParentCloned)
                {
                    result = PDMOperationHandler.DRCheck.DRConditionCloned;
                }
            }
        }

        return result;
    }

    /**
     * Get the cad relation for the missing child
     * 
     * @param parent
     *            the parent element.
     * @param childId
     *            the child ID.
     * @return the last relation of the parent to this child, or <code>null</code>.
     */
    public CADRelation getRelationFromCadId(OperationElement parent, CADIdentifier childId)
    {
        CADRelation relation = null;
        CADRelation[] rels = parent.getRelations();
        for (int i = 0; rels != null && i < rels.length; i++)
        {
            // The identifiers are compared by reference, and when several relations match, the
            // last one wins.
            if (rels[i].getChild() == childId)
            {
                relation = rels[i];
            }
        }
        return relation;
    }

    /** Returns the registry's ID for a child registered under another name, or <code>null</code>. */
    public CADIdentifier getCadIDFromRegistryForMissingChild(OperationElement parent, CADIdentifier childID, CADRelation cadRel)
    {
        CADIdentifier result = null;

        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = sm.getRegistry();

        // Does the object exist in the PDM * under another name*?
        RegistryRelation regRel = r.getRegistryRelationByOldName(parent, childID, cadRel);
        if (regRel != null)
        {
            CADIdentifier newID = regRel.getCADIdentifier();
            // A registry entry with the same ID is not a rename, so it yields null.
            if (!newID.equals(childID)) result = newID;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#setOperandForCheckedOutElem(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public void setOperandForCheckedOutElem(OperationElement elem) throws CADPDMException
    {
        boolean exportIfCheckOut = ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();
        // The operand is left untouched when checked-out models are exported, for folder elements,
        // and when no local file exists.
        if (!exportIfCheckOut && !(elem instanceof SOAFolderElement))
        {
            CADFile file = elem.getCADFile();
            if (file.hasFile() && file.exists())
            {
                // A model reserved by this element or by anyone else is not fetched again, and an
                // unreserved one is.
                if (((CheckOutElement) elem).isReserved() || SOADatasetHelper.isReservedByAnyone(elem))
                {
                    elem.setOperand(false);
                }
                else
                {
                    elem.setOperand(true);
                }
            }
        }
    }

    /**
     * Set Operands for selected elements based on state of the iman element in PDM.
     * 
     * @param c
     *            the operation collection.
     * @param newDependecies
     *            the elements to update instead of the collection for manager operations, or <code>null</code>.
     * @throws CADPDMException
     */
    @Override
    public void updateOperands(OperationCollection c, Collection newDependecies) throws CADPDMException
    {
        boolean exportIfCheckOut = ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();

        Collection nonMasterElements = null;
        OperationElement elem;
        Iterator iter;
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // File existence is synchronised before any operand is decided.
        sh.doesModelFileExistsInDirectory(c);

        iter = c.getIterator();
        // Manager operations with new dependencies update only those elements, not the whole
        // collection.
        if (ServiceManagerHolder.get().getOperationType().isManager() && newDependecies != null) iter = newDependecies.iterator();
        while (iter.hasNext())
        {
            elem = (OperationElement) iter.next();
            // Non-master elements are deferred because their operand is taken from their master's
            // operand, which must already be set.
            if (!elem.isMaster())
            {
                if (nonMasterElements == null) nonMasterElements = new ArrayList();
                if (!nonMasterElements.contains(elem)) nonMasterElements.add(elem);
                continue;
            }
            updateOperand(elem, exportIfCheckOut, true);
        }

        // for open BOM or send from PSE, set the operands for UG geometry
        if (c.getDependencyAction().isOpenBOMOrSendFromPSE())
        {
            // Runs before the non-master pass, so that pass sees the UG geometry operands.
            SOADependencyCollector.setOperandForUGGeometry(c);
        }

        // now take care of the non master elements.
        if (nonMasterElements != null)
        {
            iter = nonMasterElements.iterator();
            while (iter.hasNext())
            {
                elem = (OperationElement) iter.next();
                updateOperand(elem, exportIfCheckOut, false);
            }
        }
    }

    /**
     * Sets the operands of all elements in the collection.
     * 
     * @param c
     *            the operation collection.
     * @throws CADPDMException
     */
    @Override
    public void updateOperands(OperationCollection c) throws CADPDMException
    {
        updateOperands(c, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#hasLaterVersionInTC(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean hasLaterVersionInTC(OperationElement elem) throws CADPDMException
    {

        boolean result = false;
        OperationElement elemToCheck = getMasterOperationElement(elem);

        StampInfo info = elemToCheck.getPDMInfo().getStampInfo();

        StampComparison stampComp = info.isNewVersionInPDM(elemToCheck);

        result = stampComp.isNewer();
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#isVersionLatest(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean isVersionLatest(OperationElement elem) throws CADPDMException
    {

        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationType opType = sm.getOperationType();
        OperationElement masterElem = getMasterOperationElement(elem);

        // Outside check-in and manager operations, "latest" means dataset 0, and other operations
        // compare the PDM stamp instead.
        if (!opType.isCheckIn() && opType != OperationType.MANAGER)
        {
            result = SOADatasetHelper.isDataset0(elem);
            if (result)
            {
                // a non-master element is only latest if its master is dataset 0 too;
                // otherwise release the master's reservation.
                if (!elem.isMaster())
                {
                    result = SOADatasetHelper.isDataset0(masterElem);
                    if (!result)
                    {
                        // The master is not latest, so the reservation is released on the master
                        // and on every element that depends on it.
                        reserveMasterElems(masterElem, false);
                    }
                }
            }
            else
            {
                // reset reservation
                ((CheckOutElement) elem).setReserved(false);

                if (elem.isMaster())
                {
                    reserveMasterElems(elem, false);
                }
            }
        }
        else
        {
            StampInfo info = masterElem.getPDMInfo().getStampInfo();
            StampComparison stampComp = info.isNewVersionInPDM(masterElem);
            // Latest only when the stamp is neither newer, older nor invalid.
            if (!stampComp.isNewer() && !stampComp.isOlder() && !stampComp.isInvalid())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the operand and model fetch status of the element.
     * 
     * @param elem
     *            the operation element.
     * @param exportIfCheckOut
     *            whether checked out models are exported.
     * @param master
     *            whether the element is a master.
     * @throws CADPDMException
     */
    @Override
    public void updateOperand(OperationElement elem, boolean exportIfCheckOut, boolean master) throws CADPDMException
    {
        // "sldtbx" elements are never operands and are hidden from the check-out display, whatever
        // their state.
        if (elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("sldtbx"))
        {
            elem.setOperand(false);

            if (elem instanceof CheckOutElement) ((CheckOutElement) elem).setDisplay(false);

            return;
        }

        if (master)
        {
            CADFile file = elem.getCADFile();
            if (file.hasFile() && file.exists(true))
            {
                StampInfo info = elem.getPDMInfo().getStampInfo();
                StampComparison sComp = info.isNewVersionInPDM(elem);
                IManStampInfo stampInfo = (IManStampInfo) elem.getPDMInfo().getStampInfo();
                // Fetch when the stamps differ, unless checked-out models are not exported, the
                // user holds the reservation and the fetched revision is the same.
                if (!sComp.isSame() && (exportIfCheckOut || !SOADatasetHelper.isReservedByUser(elem) || !stampInfo.isFetchedRevisionSame(elem)))
                {
                    elem.setOperand(true);
                    elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);
                }
                else
                {
                    elem.setOperand(false);
                    elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.LOCAL);
                }
            }
            else if (!elem.isOperand())
            {
                elem.setOperand(true);
                elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);
            }
        }
        else
        {
            CADIdentifier masterID = elem.getMasterDependency();
            OperationCollection c = elem.getOperationCollection();
            if (masterID != null)
            {
                OperationElement masterElem = c.get(masterID);
                boolean isTopGeneric = false;

                // get the top most parent
                while (!isTopGeneric && masterElem != null)
                {
                    if (masterElem.isMaster()) isTopGeneric = true;
                    else
                    {
                        // get the parent of the parent
                        masterID = masterElem.getMasterDependency();
                        masterElem = c.get(masterID);
                    }
                }

                if (masterElem != null)
                {
                    // A non-master follows its master: when the master is not fetched, neither is
                    // it, and its status shows why.
                    if (!masterElem.isOperand())
                    {
                        elem.setOperand(false);
                        if (masterElem.isNotFetchedForUGGeometry()) elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.UGGEOMETRY);
                        if (masterElem.isNotFetchedAlreadyOnDisk()) elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.LOCAL);
                    }
                    else if (!elem.isNotFetchedForUGGeometry()) elem.setOperand(true);
                }
                else
                {
                    LogHolder.log(0, "There is no master operation element in operation collection for CADIdentifier ", masterID);
                }
            }
            else
            {
                LogHolder.log(3, "Master for " + elem + " is null.");
            }
        }
    }

    /**
     * Returns the master of the element, or the element itself if it is a master or has no master in its collection.
     * 
     * @param elem
     *            the operation element.
     * @return the master operation element.
     */
    private OperationElement getMasterOperationElement(OperationElement elem)
    {
        // An element with no master in its collection is returned itself.
        OperationElement result = elem;
        if (!elem.isMaster())
        {
            OperationCollection c = elem.getOperationCollection();
            OperationElement masterElem = c.getMaster(elem);
            if (masterElem != null) result = masterElem;
        }
        return result;
    }

    /**
     * Marks the master element and the non-master elements depending on it as reserved or not.
     * 
     * @param elem
     *            the master element.
     * @param reserve
     *            the reservation state to set.
     */
    private void reserveMasterElems(OperationElement elem, boolean reserve)
    {
        CheckOutElement checkoutElem = (CheckOutElement) elem;
        checkoutElem.setReserved(reserve);
        CADIdentifier masterID = elem.getCADIdentifier();
        OperationCollection c = elem.getOperationCollection();
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {

            OperationElement e = (OperationElement) iter.next();
            // A dependent is matched by reference against the master's identifier object.
            if (!e.isMaster() && e.getMasterDependency() == masterID)
            {
                ((CheckOutElement) e).setReserved(reserve);
            }
        }
    }
}
