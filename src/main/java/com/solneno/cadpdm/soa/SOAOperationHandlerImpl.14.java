package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.filters.OperationElementFilterHelper;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SOAOperationHandlerImpl implements SOAOperationHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshOutOfDateModelsInPDMByRevisionRule(Collection elements,
			boolean applyRevisionRule, OperationCollection c, HashSet<CADIdentifier> pdmIdentityFoundModels) throws CADPDMException, UserCancelException {
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOADependencyMediator m = (SOADependencyMediator)sm.getMediator(SOADependencyMediator.class);
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
            OperationElement elem = (OperationElement)iter.next();
            // Marks every element's PDM presence as unknown before the PDM query, so no value left
            // from an earlier run survives when the mediator does not set it again.
            elem.getPDMInfo().setInPDM(ThreeState.UNKNOWN);
        }
		OperationElement[] elems = (OperationElement[])elements.toArray(new OperationElement[elements.size()]);
		//will communicate with PDM here to find out out-of-date parents
		om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindPDMIdentifiersProgress");
		// This must run before the stamps and filters below, because they read the PDM state the
		// mediator fills in.
		m.findOutOfDateModelsInPDMByRevisionRule(elems, applyRevisionRule, false);
		// With an empty input there is nothing to stamp, filter or register, so the found-models
		// set stays unchanged.
		if (!ObjectUtil.isEmpty(elements))
		{
			updateStampAndSelectMandatory(elements, c);
			
			//add all the pdm models found to a hashset and update registry
			boolean registryUpdated = false;
			ArrayList registryUpdatedElements = new ArrayList();
			RegistryUpdator regUpdator = getRegistryUpdator();
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                OperationElement elem = (OperationElement)iter.next();
                // Every element processed here is recorded as found by PDM identity, whether or
                // not its PDM objects are loaded.
                pdmIdentityFoundModels.add(elem.getCADIdentifier());
                // Only elements whose PDM objects are loaded can feed the registry. The rest keep
                // their registry entries as they are.
                if( elem.getPDMInfo().isPDMObjectsLoaded() ){
                    regUpdator.updateRegistry( elem );
                    registryUpdated = true;
                    registryUpdatedElements.add( elem );
                }
            }
            
            // The registry is saved once after all updates, not once per element.
            if( registryUpdated ){
                ServiceManagerHolder.get().getRegistry().saveRegistry();
            }
            
            // Operands are refreshed from the registry only after it has been saved, and only for
            // the elements that were written to it.
            if( !ObjectUtil.isEmpty(registryUpdatedElements) ){
                OperationElement[] elemsToUpdate = 
                 (OperationElement[])
                  registryUpdatedElements.toArray(new OperationElement[registryUpdatedElements.size()]);
                regUpdator.updateOperandFromRegistry(elemsToUpdate);
            }
		}
	}

	/**
	 * Assigns status and updates the CAD and PDM stamps of the elements, then applies
	 * the update operand filter and the default filters and sets the mandatory flags.
	 * @param elements the elements to process
	 * @param c the operation collection the elements belong to
	 * @throws UserCancelException if the user cancels
	 * @throws CADPDMException on error
	 */
	private void updateStampAndSelectMandatory(Collection elements, OperationCollection c)
			throws UserCancelException, CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// The order matters: status first, then CAD stamps, then PDM stamps, so the filters see
		// final status and stamps. Mandatory flags are set last so they reflect the filtered
		// selection.
		assignStatus(c, elements);
		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.updateStamps(c, elements);
		updateStamps(c, elements);
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
		OperationElementFilterHelper.applyFilter(f, c, elements);
		// The update operand filter runs before the default filters.
		OperationElementFilterHelper.applyFilter(c, elements);
		sh.setMandatory(c, elements, null);
	}

	/**
	 * Returns a new SOARegistryUpdator.
	 */
	@Override
	public RegistryUpdator getRegistryUpdator() {
		// A new updator is built on each call, so state is never shared between callers.
		RegistryUpdator regUpdator = new SOARegistryUpdator(false, false);
		return regUpdator;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterruptibleOperation addDependenciesForCacheManager(OperationCollection c, Collection elements)
	{
		return addDependencies( new SOAElementCollectorCacheManager(c), elements, true );
	}

	/**
	 * Checks if the structure is modified. It is done by comparing the <code>struct_last_mod_date</code>
	 * on the <code>PSBOMViewRevision</code> object with the last modified date of the corresponding
	 * named file. If the named reference is not found for the dataset attached to the <code>PSBOMViewRevision</code>
	 * ,then giving benefit of the doubt it is assumed that structure is modified.
	 * 
	 * @return true if the structure is modified, false otherwise.
	 * @throws CADPDMException
	 */
	@Override
	public boolean isStructureModified(OperationElement elem) throws CADPDMException
	{
		boolean result = false;
		// Elements that are not BOM parents never count as modified.
		if (SOABOMHelper.isBOMParent(elem) == false)
		{
			// Nothing to do.
			return false;
		}
		
		// A non-master BOM parent always counts as modified, without asking PDM.
		if (!elem.isMaster())
		{
			return true;
		}
		
		SOAInfo soaInfo = (SOAInfo)(elem.getPDMInfo());
		// Only elements known to be in PDM are compared. Both UNKNOWN and false give false here.
		if (soaInfo.isInPDM().isTrue() == false)
		{
			return false;
		}
		
		// Get BOM View Revision and then the struct_last_mod_date property.
			ItemRevision rev = soaInfo.getIMANComponentItemRevision();
			Date bvrModTime = null;
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
			CADType cadType = TypeFactory.getFactory().getCADType(elem.getCADIdentifier().getCADType().toString());
			String view= tm.getDefaultBOMViewType(cadType);
			try {
			    // If there is no revision or no BOM view revision, bvrModTime stays null. The
			    // comparison below then reports the structure as older, unless the file or dataset
			    // is missing.
			    if (rev != null) {
			        PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(rev, view);
			        if (bvr != null) {
			            SOAModelManagerHelper.assertPropertyLoaded(bvr, "struct_last_mod_date");
			            bvrModTime = bvr.get_struct_last_mod_date().getTime();
			        }
			    }
			    // Get dataset and corresponding named reference ImanFile.
				Dataset ds = soaInfo.getIMANComponentDataset();
				if (ds != null)
				{
					String namedRefType = SOADatasetHelper.getNamedRef(elem);
					ImanFile file = SOADatasetHelper.getImanFile(ds, namedRefType);
					if( file == null ){
                        LogHolder.log(99, "There is no named reference for ",
                                      elem, ". Assuming the struct_last_mod_date is newer");
                        result = true;
					}else{
    					// Get the imanFile's modifyDate and compare fileModDate with bvrModTime
    				    SOAModelManagerHelper.assertPropertyLoaded(file, "last_mod_date");
    				    Property prop = SOAModelManagerHelper.reflectGetProperty(file, "last_mod_date");
    				    if (prop != null)
    				    {
                            Date imanFileModeDate = prop.getCalendarValue().getTime();
					
    				        //do the comparison here and return accordingly
    				        if ((bvrModTime != null) && (imanFileModeDate != null) && (bvrModTime.compareTo(imanFileModeDate) > 0) ){
                                LogHolder.log(99,
                                              "The struct_last_mod_date is newer for ",
                                              elem);
                                result = true;
                            }else{
                                LogHolder.log(99,
                                              "The struct_last_mod_date is older for ",
                                              elem);
                            }
    				    } 
    				    else
    				    {
    				    	//it could not be established if the struct_last_mod_date was older 
	                        //so give the benefit of the doubt and assume it is newer.
                            LogHolder.log(99, "The last_mod_date for files is could not be obtained so assuming " +
									"struct_last_mod_date is newer for ", elem);
                            result = true;
    				    }
					}
				}
				else
				{
					// No dataset attached: most probably the case of top down design,
					// so assume the structure is newer.
                    LogHolder.log(99, "There is no attached dataset to ", elem,
                            ". It is a case of top down design and hence assuming struct_last_mod_date is newer");
					result = true;
				}
			} catch (NotLoadedException e) {
			    LogHolder.log(e);
			}
		
		return result;
	}

	/**
	 * Checks if input element has a dataset and if a named reference type is 
	 * associated with the dataset.
	 * @param elem the element to check
	 * @return true if there is dataset and named ref
	 * @throws CADPDMException on error during SOA call
	 */
	@Override
	public boolean hasDatasetAndNamedReference(OperationElement elem) throws CADPDMException
	{
		boolean result = false;
		Dataset ds = SOADatasetHelper.getExistingDataset(elem);
		ServiceManager sm = ServiceManagerHolder.get();
		// The returned handler is not used.
		sm.getCADOperationHandler();
		if (ds != null)
		{
			result = true;
			// For a non-master, an existing dataset is enough. A master also needs a file of its
			// named reference type.
			if (elem.isMaster())
			{
				// For master, the file of the named reference type must also exist.
				String namedRef = SOADatasetHelper.getNamedRef(elem);
				if ( SOADatasetHelper.getFileName(ds, namedRef) == null ){
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Checks if the BOM view of the input elem has multiple datasets that it can sync.
	 * @param elem the element to check
	 * @return true if there exists more than one dataset as child of the ItemRevision of BOM view
	 */
	@Override
	public boolean hasMultiDataset(OperationElement elem)
	{
		boolean result = false;
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		try {
			ItemRevision rev = SOAItemHelper.getExistingItemRev( elem );
			if( rev != null ){
				String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes( ssm.getSOATypeMap().getViewNativeCADTypes() );
				ModelObject[] childDataset = SOADatasetHelper.getDatasets( rev, bomDatasetTypes );
				// One matching dataset is the normal case. Only two or more count as multiple.
				if( childDataset.length>1 ){
					result = true;
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(e);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReservedByAnyone(OperationElement elem) throws CADPDMException {
		boolean result = false;
		// Uses live PDM reservation data when it is loaded. Otherwise it falls back to the
		// check-out state recorded in the local registry.
		if( elem.getPDMInfo().isPDMObjectsLoaded() ){
			if( SOADatasetHelper.isReservedByAnyone(elem) ){
				result = true;
			}
		}else{
			Registry r = ServiceManagerHolder.get().getRegistry();
			result = r.isCheckedOut( elem );
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReservedByUser(OperationElement elem) throws CADPDMException {
		boolean result = false;
        if( elem.getPDMInfo().isPDMObjectsLoaded() ){
        	if( SOADatasetHelper.isReservedByUser(elem) ){
				result = true;
			}
        }else{
            try {
                Registry registry = ServiceManagerHolder.get().getRegistry();
                SOAConnection connection = 
                  (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
                String loginUser = connection.getUser().get_user_name();
                // With no login user name the element is reported as not reserved by the user.
                if( !ObjectUtil.isEmpty(loginUser) ){
                    result = registry.isCheckedOutByUser(elem, loginUser);
                }
            } catch (NotLoadedException e) {
            	LogHolder.log(e);
            }
        }
        return result;
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterruptibleOperation addTemplateModelFromPDMFolder(
			OperationCollection c, HashMap folderPathToFolder)
	{
		return new SOATemplateModelCollector(c, folderPathToFolder);
	}

	/**
	 * Returns non-description mapped attributes which need to be queried from TC(PDM) for
	 * the provided operation element.
	 * Currently return all the attributes that are mapped and not description
	 * attributes.
	 * @param element the operation element for which attributes to be queried need to be
	 * calculated
	 * @return all the attributes that are mapped and not description attributes
	 * or null if there is no such attribute.
	 * @throws CADPDMException
	 */
	private AttributeInfoCollection getNonDescMappedAttributesToQueryFromTC(
			OperationElement element) throws CADPDMException {
		AttributeInfoCollection nonPropDescPdmtocadInfos = null;
		ServiceManager sm = ServiceManagerHolder.get();
		CADType cadType = element.getCADIdentifier().getCADType();
		// The CAD-to-PDM map is fetched but not used. Only PDM-to-CAD attributes are considered
		// here.
		sm.getAttributeMap().cadToPDM(cadType);
		AttributeInfoCollection pdmToCadOrBothInfos = 
			sm.getAttributeMap().pdmToCAD(cadType);
		if( pdmToCadOrBothInfos != null && pdmToCadOrBothInfos.getSize() > 0 ){
			// get all property descriptor attributes
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
			String itemType = SOAItemHelper.getItemTypeString(element);
			String dsType = SOADatasetHelper.getDatasetTypeString(element);
			AttributeInfoCollection propDescAttrCol = pdh.getAllDescriptorProperties(
					itemType, dsType);
			// remove property descriptor attributes from mapped attributes
			for(Iterator pdmtocadInfoIterator = pdmToCadOrBothInfos.getIterator();
				pdmtocadInfoIterator.hasNext();){
				AttributeInfo pdmtocadMappedAttrInfo = (AttributeInfo)
				pdmtocadInfoIterator.next();
				SOAAttributeName pdmtocadAttrName = (SOAAttributeName) 
					pdmtocadMappedAttrInfo.getPDMName();
				boolean addAttribute = true;
				// remove property descriptor attribute
				if( !isDescriptorOrOtherItemTypeProperty(
						element, pdmtocadAttrName) ){
					for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
						propDescAttrIterator.hasNext();){
						AttributeInfo propDescAttrInfo = (AttributeInfo) 
							propDescAttrIterator.next();
						SOAAttributeName propDescAttrName = (SOAAttributeName) 
							propDescAttrInfo.getPDMName();
						if( pdh.isSamePDMName(pdmtocadAttrName, propDescAttrName, 
								dsType, itemType) ){
							addAttribute = false;
							break;
						}
					}
					if( addAttribute ){
						// The collection is created lazily, so the caller gets null rather than an
						// empty collection when nothing qualifies.
						if( nonPropDescPdmtocadInfos == null ){
							nonPropDescPdmtocadInfos = new AttributeInfoCollectionImpl();
						}
						nonPropDescPdmtocadInfos.add( pdmtocadMappedAttrInfo );
					}
				}
			}
		}
		return nonPropDescPdmtocadInfos;
	}

	/**
	 * Returns attributes mapping info for non-description mapped attributes which have
	 * CopyFromOriginal tag set to <code>true</code> for the passed in element.
	 * @param element the  operation element for which to provide non-description mapped attributes
	 * which have CopyFromOriginal tag set to true
	 * @return non-description mapped attributes which have CopyFromOriginal tag set to true
	 * @throws CADPDMException
	 */
	private AttributeInfoCollection getNonDescAttributesWithCopyFromOriginalTrue(
			OperationElement element) throws CADPDMException {
		// an empty collection
		AttributeInfoCollection attrInfoWithCopyFromOriginalTrue = new AttributeInfoCollectionImpl();
		// Returns an empty collection, never null, even when the query list is null.
		AttributeInfoCollection attrInfos = getNonDescMappedAttributesToQueryFromTC(element);
		if( attrInfos != null ){
			for (Iterator iterator = attrInfos.getIterator(); iterator.hasNext();) {
				AttributeInfo attrInfo = (AttributeInfo) iterator.next();
				if( attrInfo.isCopyFromOriginal() ){
					attrInfoWithCopyFromOriginalTrue.add(attrInfo);
				}
			}
		}
		return attrInfoWithCopyFromOriginalTrue;
	}

	/**
	 * Loads property values for non-description mapped attributes which have
	 * 'copy-from-original' tag set to <code>true</code> for the operation elements provided.
	 * @param elements the operation elements for which to load property values for non-description
	 * mapped attributes having 'copy-from-original' tag set to <code>true</code>
	 * @throws CADPDMException
	 */
	private void loadCopyFromOriginalForNonDescProperty(
			OperationElement[] elements) throws CADPDMException {
		// collect elements which have copy-from-original tag set to true 
		// in property descriptor for at least one attribute
		boolean doesElemNeedCopyFromOriginal = false;
		ArrayList<OperationElement> elemsWithCopyFromOriginal = new ArrayList<OperationElement>();
		for (int i = 0; i < elements.length; i++) {
			if( isCopyFromOriginalAllowedByDescriptor(elements[i]) ){
				elemsWithCopyFromOriginal.add(elements[i]);
			}
		}
		if( !elemsWithCopyFromOriginal.isEmpty() ){
			OperationElement[] elems = new OperationElement[ elemsWithCopyFromOriginal.size() ];
			elems = elemsWithCopyFromOriginal.toArray(elems);
			// keep the non property descriptor attributes to query from TC only once
			// for all elements of the same dataset type
			HashMap<String, ArrayList<AttributeInfo>> dsTypeToAttrInfos =
				new HashMap<String, ArrayList<AttributeInfo>>();
			for (int i = 0; i < elems.length; i++) {
				String dsType = SOADatasetHelper.getDatasetTypeString(elems[i]);
				AttributeInfoCollection attrInfos = getNonDescMappedAttributesToQueryFromTC(elems[i]);
				// Only the first element of each dataset type sets the attribute list for that
				// type. Later elements with the same dataset type are skipped, even if their item
				// type would give a different list.
				if( !dsTypeToAttrInfos.containsKey(dsType)
						&& attrInfos != null && attrInfos.getSize() > 0 ){
					ArrayList<AttributeInfo> attrInfoList = new ArrayList<AttributeInfo>();
					for( Iterator iterator = attrInfos.getIterator(); iterator.hasNext(); ){
						AttributeInfo info = (AttributeInfo) iterator.next();
						attrInfoList.add(info);
					}
					dsTypeToAttrInfos.put(dsType, attrInfoList);
				}
			}
			// The business modeler is asked only when at least one dataset type has attributes to
			// query.
			if( dsTypeToAttrInfos.keySet().size() > 0 ){
				SOAServiceManagerHolder.get().getSOABusinessModelerManager()
						.getCopyFromOriginalPropConstantValues(dsTypeToAttrInfos);
			}
		}
	}

	/**
	 * Keeps only attributes which are not property descriptor but mapped using attributes map file.
	 *
	 * @param element the operation element whose mapped attributes are checked
	 * @return all the non property descriptor mapped attributes
	 * @throws com.solneno.cadpdm.CADPDMException
	 */
	private AttributeInfoCollection getAllNonDescMappedAttributes(OperationElement element) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeInfoCollection allNonPropDescAttrInfos = new AttributeInfoCollectionImpl();
		CADType cadType = element.getCADIdentifier().getCADType();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
		String itemType = SOAItemHelper.getItemTypeString(element);
		String dsType = SOADatasetHelper.getDatasetTypeString(element);
		AttributeInfoCollection propDescAttrCol = pdh.getAllDescriptorProperties(itemType, dsType);
		AttributeInfoCollection cadToPdmOrBothInfos = sm.getAttributeMap().cadToPDM(cadType);
		if( cadToPdmOrBothInfos != null ){
			for(Iterator cadToPdmOrBothInfosIter = cadToPdmOrBothInfos.getIterator();
				cadToPdmOrBothInfosIter.hasNext();){
				AttributeInfo attrInfo = (AttributeInfo) cadToPdmOrBothInfosIter.next();
				SOAAttributeName mappedAttrPdmName = (SOAAttributeName)attrInfo.getPDMName();
				// When no descriptor properties are available, no attribute of this direction is
				// collected at all. An attribute mapped both ways may be added twice, once from
				// each direction.
				if( propDescAttrCol != null ){
					if( !isDescriptorOrOtherItemTypeProperty(element, mappedAttrPdmName) ){
						boolean addAttribute = true;
						for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
							propDescAttrIterator.hasNext();){
							AttributeInfo propDescAttrInfo = (AttributeInfo) propDescAttrIterator.next();
							SOAAttributeName propDescAttrName = (SOAAttributeName) propDescAttrInfo.getPDMName();
							if( pdh.isSamePDMName(mappedAttrPdmName, propDescAttrName, dsType, itemType) ){
								addAttribute = false;
								break;
							}
						}
						if( addAttribute ){
							allNonPropDescAttrInfos.add( attrInfo );
						}
					}
				}
			}
		}
		AttributeInfoCollection pdmToCadOrBothInfos = sm.getAttributeMap().pdmToCAD(cadType);
		if( pdmToCadOrBothInfos != null ){
			for(Iterator pdmToCadOrBothInfosIter = pdmToCadOrBothInfos.getIterator();
				pdmToCadOrBothInfosIter.hasNext();){
				AttributeInfo attrInfo = (AttributeInfo) pdmToCadOrBothInfosIter.next();
				SOAAttributeName mappedAttrPdmName = (SOAAttributeName)attrInfo.getPDMName();
				if( propDescAttrCol != null ){
					if( !isDescriptorOrOtherItemTypeProperty(element, mappedAttrPdmName) ){
						boolean addAttribute = true;
						for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
							propDescAttrIterator.hasNext();){
							AttributeInfo propDescAttrInfo = (AttributeInfo) propDescAttrIterator.next();
							SOAAttributeName propDescAttrName = (SOAAttributeName) propDescAttrInfo.getPDMName();
							if( pdh.isSamePDMName(mappedAttrPdmName, propDescAttrName, dsType, itemType) ){
								addAttribute = false;
								break;
							}
						}
						if( addAttribute ){
							allNonPropDescAttrInfos.add( attrInfo );
						}
					}
				}
			}
		}
		return allNonPropDescAttrInfos;
	}

	/**
	 * Adds to attrValues the CAD-side values of attributes in attrInfos that are mapped, are not
	 * descriptor properties, and have no property description for the element's item and dataset
	 * type.
	 */
	private void populateNonDescPropValueFromCad(OperationElement element,
			AttributeInfoCollection attrInfos, AttributeValueCollection attrValues)
			throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		// Non-check-in elements use the CREATE descriptor. Check-in elements use the descriptors
		// of the element itself.
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
		if( element instanceof CheckInElement ){
			pdh = new PropertyDescriptorHelper(element);
		}
		AttributeCopier attrCopier = sm.getAttributeCopier();
		AttributeValueCollection cadValues = attrCopier.fromCAD(element);
		AttributeInfoCollection nonDescAttrs = getAllNonDescMappedAttributes(element);
		// Nothing is added when there are no non-descriptor mapped attributes or no CAD values.
		if( nonDescAttrs != null && nonDescAttrs.getSize() > 0 
				&& cadValues != null ){
			if( attrInfos != null ){
				String itemType = SOAItemHelper.getItemType(element);
				String dsType = SOADatasetHelper.getDatasetTypeString(element);
				for(Iterator iterator = attrInfos.getIterator();iterator.hasNext(); ){
					AttributeInfo attrInfo = (AttributeInfo) iterator.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					
					// verify pdmName is one of the non-description mapped attribute which we want
					// to add and that it is not in any property descriptor for the operation elem
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					if( nonDescAttrs.containsPDMName(pdmName) && propDesc == null ){
						AttributeValue attrValue = cadValues.getByPDMName(pdmName);
						// Attributes with no CAD value are skipped instead of being added empty.
						if( attrValue != null ){
							attrValues.add(attrValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Populates with the values of the properties defined in attrInfos 
	 * collection from PDM.
	 * @param elem for which property values are needed
	 * @param attrInfos collection of operation mapping for attributes 
	 * attrInfos collection to be populated with values from PDM
	 * @param attrValues collection of attribute values
	 * @throws CADPDMException
	 */
	private void populatePropertyValueForWritingToCad(
			OperationElement elem,
			AttributeInfoCollection attrInfos,
			AttributeValueCollection attrValues) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		// Descriptor values from PDM are added first, then non-descriptor values from CAD, then
		// the remaining PDM values.
		pdm.getPropDescValues(elem, attrInfos, attrValues);
		populateNonDescPropValueFromCad( elem, attrInfos, attrValues );
		addTcValuesForWritingToCad( elem, attrInfos, attrValues );
	}

	/**
	 * Checks whether the mapped attribute is a descriptor property or belongs to
	 * another item type. Attributes of type "Item" (or without item type) are never
	 * such properties. An item or item revision level attribute qualifies when its
	 * item type differs from the element's item type, or when it matches and has a
	 * property description; a dataset level attribute qualifies when it has a
	 * property description.
	 *
	 * @param element Operation element for which the property description 
	 * collection needs to be calculated
	 * @param mappedAttrPdmName PDM name of the mapped attribute
	 * @return true if the mapped attribute is a descriptor property or belongs to
	 * another item type
	 * @throws com.solneno.cadpdm.CADPDMException
	 */
	public boolean isDescriptorOrOtherItemTypeProperty(OperationElement element, SOAAttributeName mappedAttrPdmName) throws CADPDMException {
		boolean result = false;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
		String attrItemType = mappedAttrPdmName.getItemType() != null ? 
				mappedAttrPdmName.getItemType() : "Item";
		// Mapped names with no item type count as "Item", so only names carrying an explicit item
		// type other than "Item" can count as descriptor or other-item-type properties.
		if( "Item".equals(attrItemType) ){
			result = false;
		} else {
			String itemType =  SOAItemHelper.getItemTypeString(element);
			String dsType = SOADatasetHelper.getDatasetTypeString(element);
			SOAPropertyDescription propDesc =
					pdh.getPropertyDescription(mappedAttrPdmName, attrItemType, dsType);
			// An item-level attribute of a different item type always qualifies. One of the
			// element's own item type qualifies only when a property description exists for it.
			// The item type comparison ignores case.
			boolean itemLevelDescProp = mappedAttrPdmName.isItemOrItemRevisionLevelProperty()
					&& ((itemType.equalsIgnoreCase(attrItemType) && propDesc != null)
					|| !itemType.equalsIgnoreCase(attrItemType));
			// A dataset-level attribute qualifies only when a property description exists for it
			// under the attribute's item type and the element's dataset type.
			boolean dsLevelDescProp = mappedAttrPdmName.isDatasetLevelProperty()
					&& propDesc != null;
			if ( itemLevelDescProp || dsLevelDescProp ) {
				result = true;
			}
		}
		return result;
	}

}
