/*
 * Builds the input for a Teamcenter SOA save-as call from the check-in elements whose save-as
 * state is set, then maps the server's response back onto those elements. getSaveAsInData groups
 * the elements by the item revision they copy from and makes one SaveAsIn per revision. The first
 * element of a group supplies the revision's deep-copy data and property values, and each later
 * element only appends its dataset entry. That grouping is stored in _oldRevisionToElemsMap, and
 * it is the only link from response trees and partial errors back to elements, so getSaveAsInData
 * must run before the response is processed. getRelateInfoInData sizes its array from the built
 * SaveAsIns. After setSaveAsOutputData stores the response, processSaveAsObjResp and
 * getDeepCopyRestrictedModels read it and fill the collections the getters expose.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2014_10.DataManagement;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SaveAsDataWrapper
{

	/**
	 * The full input list; getModelsForSaveAs filters it again on every call rather than caching
	 * the save-as subset.
	 */
	private List<OperationElement> _elems;
	/**
	 * Maps each source ItemRevision to every element copying from it, in input order. It is filled
	 * only as a side effect of getSaveAsInData, so lookups made before that find nothing.
	 */
	private HashMap<ModelObject, List<OperationElement>> _oldRevisionToElemsMap = new HashMap<ModelObject, List<OperationElement>>();
	/**
	 * Cached result of getSaveAsInData; while it is null, getSaveAsInSize reports 0 and
	 * getRelateInfoInData returns an empty array.
	 */
	private DataManagement.SaveAsIn[] _saveAsIns = null;
	/**
	 * Created on first use, so deep-copy data is loaded once per wrapper for the models that are
	 * in save-as state at that moment.
	 */
	private SOADeepCopyDataHelper _soaDeepCopyDataHelper = null;
	/**
	 * Set by setSaveAsOutputData; getSaveAsOutputServiceData, processSaveAsObjResp and
	 * getDeepCopyRestrictedModels dereference it, so it must be set before any of them is called.
	 */
	private com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse _saveAsObjectResponse = null;
	/**
	 * Elements whose own dataset copy was matched by name in processSaveAsObjResp.
	 */
	private Collection _createdElems = new ArrayList();
	/**
	 * Filled in pairs, the dataset copy followed by its new revision; a plain list, so repeats are
	 * kept.
	 */
	private Collection _mobjsToCacheRels = new ArrayList();
	private Collection _revObjsToCacheDirectModelRels = new ArrayList();
	/**
	 * A set, so an item copy reached through several elements of the same revision is held once.
	 */
	private HashSet _itemsToAddInFolder = new HashSet();

	public SaveAsDataWrapper(List elems)
	{
		_elems = elems;
	}
	
	public int getSaveAsInSize()	{
		return _saveAsIns == null ? 0 : _saveAsIns.length;
	}

	public Collection getElemsCreated() {
		return _createdElems;
	}

	public Collection getModelObjectsToCacheRels() {
		return _mobjsToCacheRels;
	}

	public Collection getRevisionsToCacheDirectModelRels() {
		return _revObjsToCacheDirectModelRels;
	}

	public HashSet getItemsToAddInFolder() {
		return _itemsToAddInFolder;
	}
	
	/**
	 * Dereferences the stored response, so setSaveAsOutputData must have been called first.
	 */
	public ServiceData getSaveAsOutputServiceData() {
		return getSaveAsResponseData().serviceData;
	}
	
	/**
	 * @return -- helper class that loads the deep copy data for the saveAs models
	 */	
	private SOADeepCopyDataHelper getSoaDeepCopyHelper() throws CADPDMException	{
		if( _soaDeepCopyDataHelper == null ) {
			// The helper is given the save-as models as they stand at this first call.
			_soaDeepCopyDataHelper = new SOADeepCopyDataHelper(getModelsForSaveAs(), "SaveAs");
			_soaDeepCopyDataHelper.loadDeepCopyData();
		}
		return _soaDeepCopyDataHelper;
	}
	
	public  DataManagement.SaveAsIn[] getSaveAsInData() throws CADPDMException {
		// Built once; later calls return the same array even if element states change.
		if( _saveAsIns == null ) {
			HashMap<ModelObject, DataManagement.SaveAsIn> saveAsInMap = new HashMap<ModelObject, DataManagement.SaveAsIn>();
			try {
				// Example: elements A and B on revision R1 and C on R2 give two SaveAsIns. R1's is
				// built from A, with B's dataset entry appended, and R2's is built from C.
				Iterator<OperationElement> iter = getModelsForSaveAs().iterator();
				while( iter.hasNext() ) {
					OperationElement elem = iter.next();
					SaveAsInfo saveInfo = ((CheckInElement) elem).getSaveAsInfo();
					ItemRevision oldItemRev = ((SOASaveAsInfo)saveInfo).getSaveAsItemRevision();
					// Any list found here is replaced at the first sight of the revision in this
					// pass, because the test below uses the local saveAsInMap.
					List elemsToSaveAsForRevision = _oldRevisionToElemsMap.get(oldItemRev);
					DataManagement.SaveAsIn saveAsIn = saveAsInMap.get(oldItemRev);
					if (saveAsIn == null) {						
						elemsToSaveAsForRevision = new ArrayList();
						saveAsIn = createSaveAsInData(elem);
					} else {
						//For other datasets on the same Item Rev, add them only to the deepcopy data
						addDatasetDeepCopyData(elem, saveAsIn);
					}
					elemsToSaveAsForRevision.add(elem);
					_oldRevisionToElemsMap.put(oldItemRev, elemsToSaveAsForRevision);
					saveAsInMap.put(oldItemRev, saveAsIn);
				}
			} catch ( CADPDMException e ) {
				// Rethrown with _saveAsIns still null, so a later call rebuilds every group from
				// an empty saveAsInMap.
				LogHolder.log(Log.DEVELOPER_DEBUG, "Error preparing Inputs for SaveAs models", e);
				throw e;
			}
			// The array order follows HashMap iteration, not input order. Partial-error client
			// indexes and the relate-info array both refer to positions in this array.
			_saveAsIns = new DataManagement.SaveAsIn[saveAsInMap.values().size()];
			_saveAsIns = saveAsInMap.values().toArray( _saveAsIns );
 		}
		return _saveAsIns;
	}

	/**
	 * Returns the selected folder of the first save-as element whose collection is an
	 * SOACheckInCollection, or null when there is none.
	 */
	private Folder getSaveAsFolder()
	{	
        Folder saveFolder = null;
		Iterator<OperationElement> itr = getModelsForSaveAs().iterator();
		while( itr.hasNext() ) {
		    OperationElement elem = itr.next();
			OperationCollection c = elem.getOperationCollection();
			if( c != null && c instanceof SOACheckInCollection )	{
			    SOACheckInCollection cic = (SOACheckInCollection) c;
                saveFolder = cic.getSelectedFolder();
                break;
			}
		}
		return saveFolder;
	}
	
    /**
     * Returns one RelateInfoIn per SaveAsIn, all pointing at the same folder. With no folder the
     * entries keep their defaults, so nothing is related.
     */
    public  com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn[] getRelateInfoInData() {
    	com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn[] relateInfoIns = 
        	new com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn[0];
        if (! ObjectUtil.isEmpty( getModelsForSaveAs() ) ) {
            // Taken from getSaveAsInSize, so the result is zero-length unless getSaveAsInData has
            // already run.
            int length = getSaveAsInSize();
            Folder saveFolder = getSaveAsFolder();
            relateInfoIns = new com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn[length]; 
            for (int i=0; i<length; i++) {
            	relateInfoIns[i] = new com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn();
            	if (saveFolder != null) {
            		relateInfoIns[i].relate = true;
            		relateInfoIns[i].target = saveFolder;
            	}
            }
        }
        return relateInfoIns;
    }
	
	public void setSaveAsOutputData(com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse saveAsObjectResponse )
	{	
		_saveAsObjectResponse = saveAsObjectResponse;
	}

	private com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse getSaveAsResponseData()
	{	
		return _saveAsObjectResponse;
	}
	
	/**
	 * Builds the SaveAsIn for the first element of a revision group. The old revision is the
	 * target, its deep-copy tree is converted, and the new revision id and name come from the
	 * element's PDM info before the mandatory attributes are added.
	 */
	private DataManagement.SaveAsIn createSaveAsInData( OperationElement elem ) throws CADPDMException	{
		DataManagement.SaveAsIn saveAsIn = new DataManagement.SaveAsIn();
		SOAInfo info = (SOAInfo)elem.getPDMInfo();
		SaveAsInfo saveInfo = ((CheckInElement) elem).getSaveAsInfo();
		ItemRevision oldItemRev = ((SOASaveAsInfo)saveInfo).getSaveAsItemRevision();
		saveAsIn.targetObject = oldItemRev;
		
		DeepCopyData[] itemRevDeepCopyDatas = getSoaDeepCopyHelper().getDeepCopyData( elem );
		saveAsIn.deepCopyDatas = getDeepCopyDataObjs( elem, itemRevDeepCopyDatas ); 
				
		saveAsIn.inputPropValues = new HashMap<String, String[]>();		
		saveAsIn.inputPropValues.put("item_revision_id", new String[]{info.getItemRevision()});
		saveAsIn.inputPropValues.put("object_name", new String[]{info.getItemName()});
		// The objName of ItemRevision selects the revision branches of the attribute mapping; the
		// empty otherObjName keeps form-type matches from applying.
		addSaveAsInputMappingAttributes(elem, saveAsIn.inputPropValues, "ItemRevision", "");
		return saveAsIn;
	}
	
	/**
	 * Converts the helper's deep-copy entries into service structs, recursing through children by
	 * way of the two builders. Dataset entries may come back null and are dropped, and empty input
	 * yields a zero-length array.
	 */
	private com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[] getDeepCopyDataObjs( OperationElement elem, DeepCopyData[] deepCopyData ) throws CADPDMException
	{
		com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[] result = new com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[0];			
		if( deepCopyData.length > 0) {
			ArrayList deepCopyDataList = new ArrayList();
			for( int i = 0; i < deepCopyData.length; i++ ) {
				String objClassName = deepCopyData[i].getAttachedObject().getTypeObject().getClassName();
				com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData dcd = null;
				// The class name is compared case-insensitively; any other class, including other
				// dataset-like class names, takes the item and other-object path.
				if( objClassName.equalsIgnoreCase("Dataset") ) {
					dcd = getDatasetDeepCopyData( elem, deepCopyData[i] );
				} else {
					dcd = getItemAndOtherObjDeepCopyData( elem, deepCopyData[i] );
				}
				if( dcd != null )	{
					deepCopyDataList.add(dcd);
				}
			}			
			result = new com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[deepCopyDataList.size()];
			result = (com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[])deepCopyDataList.toArray( result );
		}
		return result;
	}
	
	/**
	 * Converts a non-dataset entry and its children. Only entries whose copy action is
	 * CopyAsObject get operation inputs, because only those create a new object needing property
	 * values.
	 */
	private com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData getItemAndOtherObjDeepCopyData(OperationElement elem, DeepCopyData oldDeepCopyData) throws CADPDMException {
		com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData deepCopyData = createDeepCopyDataAndCopyProps(oldDeepCopyData, false);
		DeepCopyData[] childDeepCopyData = oldDeepCopyData.getChildDeepCopyData();
		deepCopyData.childDeepCopyData = getDeepCopyDataObjs( elem, childDeepCopyData);
			
		if( deepCopyData.copyAction.equalsIgnoreCase("CopyAsObject") ) {
			
			String className = oldDeepCopyData.getObjectClassAndTypeStr()[0];
			String businessObjectName = oldDeepCopyData.getAttachedBusinessObjectName();
			
			ServiceManager sm = ServiceManagerHolder.get();
			SOAMetadataMediator mm = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
			String metadataBusinessObjStr = mm.getMetadataBusinessObjName();
			// Metadata business objects have their inputs prepared by the metadata mediator
			// instead of the attribute mapping.
			if( businessObjectName.equalsIgnoreCase( metadataBusinessObjStr ) ){
				mm.prepareSaveAsInputForMetaData( elem, (Map)deepCopyData.operationInputs );
			}
			else {
				addSaveAsInputMappingAttributes( elem, (Map) deepCopyData.operationInputs, className, businessObjectName);
			}

			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			// For the item itself, item_id and object_name are written after the mapping, so they
			// overwrite any mapped values of the same name. Multi-field key values are added last.
			if( businessObjectName.equalsIgnoreCase(info.getItemType()) )	{
				
				// Its return value is unused; it is called before getItemID is read from the info.
				SOAItemHelper.getExistingItemID( elem );
				deepCopyData.operationInputs.put( "item_id", new String[]{info.getItemID()});
				deepCopyData.operationInputs.put( "object_name", new String[]{info.getItemName()});				
				updateMultiFieldKeyValues( elem, (Map)deepCopyData.operationInputs);
			}
		}
		return deepCopyData;
	}
	
	/**
	 * With an entry given, it is kept only when it is this element's own dataset, otherwise null
	 * is returned and the caller drops it. With null, the helper is asked for the element's
	 * dataset entry, which is the path used for later elements of a group.
	 */
	private com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData getDatasetDeepCopyData(OperationElement elem, DeepCopyData datasetDeepCopyData) throws CADPDMException {
		com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData deepCopyData = null;
		DeepCopyData oldDeepCopyData = null;
		
		if( datasetDeepCopyData != null ) {
			oldDeepCopyData = datasetDeepCopyData.isDatasetDeepCopyData(elem) ? datasetDeepCopyData : null;
		} else {
			oldDeepCopyData = getSoaDeepCopyHelper().getDeepCopyDataForDataset(elem);
		}
		
		if( oldDeepCopyData != null )	{
			deepCopyData = createDeepCopyDataAndCopyProps(oldDeepCopyData, true);
			DeepCopyData[] childDeepCopyData = oldDeepCopyData.getChildDeepCopyData();
			deepCopyData.childDeepCopyData = getDeepCopyDataObjs( elem, childDeepCopyData);
				
			// Always true here, since createDeepCopyDataAndCopyProps forces CopyAsObject for
			// datasets. The operation inputs are therefore replaced with a new map holding the
			// element's dataset name.
			if( deepCopyData.copyAction.equalsIgnoreCase("CopyAsObject") ) {
					
				deepCopyData.operationInputs = new HashMap<String, String[]>();
				deepCopyData.operationInputs.put( "object_name", new String[]{((SOAInfo)elem.getPDMInfo()).getDatasetName()});
				
				String objClassName = oldDeepCopyData.getAttachedObject().getTypeObject().getClassName();
				// A null otherObjName means no form-type match can succeed for dataset inputs.
				addSaveAsInputMappingAttributes(elem, (Map) deepCopyData.operationInputs, objClassName, null );
			}
		}
		return deepCopyData;
	}

	/**
	 * Copies the flags and property details of a helper entry into a new service struct. Children
	 * and operation inputs are left for the callers to set.
	 */
	private com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData createDeepCopyDataAndCopyProps(DeepCopyData oldDeepCopyData, boolean isDataset) {
		com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData deepCopyData = new com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData();
		deepCopyData.attachedObject = oldDeepCopyData.getAttachedObject();
		deepCopyData.copyAction = oldDeepCopyData.getCopyAction();
		if( isDataset ) {
			deepCopyData.copyAction = "CopyAsObject";
		}
		deepCopyData.copyRelations = oldDeepCopyData.isCopyRelations();
		deepCopyData.isRequired = oldDeepCopyData.isRequired();
		deepCopyData.isTargetPrimary = oldDeepCopyData.isTargetPrimary();
		deepCopyData.propertyName = oldDeepCopyData.getPropertyName();
		deepCopyData.propertyType = oldDeepCopyData.getPropertyType();
		deepCopyData.operationInputTypeName = oldDeepCopyData.getOperationInputTypeName();

		return deepCopyData;
	}
	
	/**
	 * Used for the second and later elements on one revision: the element's dataset entry is
	 * appended to the SaveAsIn already built from the first element, by rebuilding the array one
	 * longer.
	 */
	private void addDatasetDeepCopyData(OperationElement elem, DataManagement.SaveAsIn saveAsIn) throws CADPDMException {
		SaveAsInfo saveInfo = ((CheckInElement) elem).getSaveAsInfo();
		ItemRevision oldItemRev = ((SOASaveAsInfo)saveInfo).getSaveAsItemRevision();
		// Without a source revision there is no group to extend.
		if( oldItemRev == null )	{
			return;
		}
		
		com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData dcd = getDatasetDeepCopyData(elem, null);
		if( dcd != null )	{
			com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[] revDeepCopyData = saveAsIn.deepCopyDatas;
			List deepCopyDataList = ObjectUtil.asList( revDeepCopyData );
			deepCopyDataList.add(dcd);
			com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[] deepCopyData = new com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[deepCopyDataList.size()];
			deepCopyData = (com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData[])deepCopyDataList.toArray( deepCopyData );
			saveAsIn.deepCopyDatas = deepCopyData;
		}
	}
	
	/**
	 * Copies the existing multi-field key properties into the inputs, except item_id and
	 * object_type and any null values, overwriting entries of the same name. Example: names
	 * {item_id, object_type, plant} with values {"1", "T", "P1"} add only plant = ["P1"].
	 */
	private void updateMultiFieldKeyValues(OperationElement elem, Map<String, String[]> operationInputs ) throws CADPDMException	{

		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID( elem );
        String[] propsName = mfkID.getPropertyNames();
        String[] propsValue = mfkID.getPropertyValues( propsName );
        for( int i = 0; i < propsName.length; i++ ) {
	        if( !propsName[i].equalsIgnoreCase("item_id") && !propsName[i].equalsIgnoreCase("object_type") &&
	        	propsValue[i] != null ) {
		        operationInputs.put( propsName[i], new String[]{propsValue[i]});
	        }    	
        }
	}
	
	/**
	 * Only those business objects on which CAD PDM stores some mandatory (like required, lov or editable) data
	 * are processed here.
	 */
	private void addSaveAsInputMappingAttributes(OperationElement elem, Map<String, String[]> propertyMap, String objName, String otherObjName ) throws CADPDMException	{
		
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ssm.getSOAPropertyDescriptorManager();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper( elem );
		HashMap mandatoryAttrValuesMap = sm.getPDMOperationHandler().getMandatoryAttrValuesMap();
		// Mandatory values are keyed by the element's CAD identifier; when none are stored,
		// nothing is added.
		AttributeValueCollection avc = (AttributeValueCollection)mandatoryAttrValuesMap.get(elem.getCADIdentifier());
		if (avc == null || pdh == null)	{
			return;
		}
		
		// These types are used to look up each property's description and relation name.
		String itemType = SOAItemHelper.getItemTypeString( elem );
		String dsType = SOADatasetHelper.getDatasetTypeString( elem );
		Iterator iter = avc.getIterator();
		while (iter.hasNext())	{   
			AttributeValue attrValue = (AttributeValue)iter.next();
			PropertyValue propValue = new PropertyValue( attrValue.getValues(), attrValue.getDisplayValue() );
			AttributeValue newValue = new AttributeValue( attrValue.getAttributeInfo(), propValue );
			SOAAttributeName pdmName = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();				
			String propName = pdmName.getPropertyName();
			
			// an LOV property without a value is sent as an empty string
			if( attrValue.getValue() == null ) {
				SOAPropertyDescription propDesc = pdh.getPropertyDescription( pdmName, itemType, dsType );
				if( propDesc != null && propDesc.isLOV() ) {
					// This mutates the AttributeValue held in the shared mandatory-values map, so
					// later readers see the empty string too.
					attrValue.setValue("");
				}
			}
			
			// Properties that have a default value are not added; the server fills them in.
			if( pdh.getPropertyDescription( pdmName, itemType, dsType ) == null ) {
				// A property with no description for this item or dataset type is not sent.
				continue;
			}
			else if( !pdmName.hasDefaultValueField() && attrValue.getValue() != null ) {
				// Truncation and date conversion change attrValue in place before its values are
				// read below.
				SOAAttributeHelper.truncateForPDM(attrValue);
				SOAGUIHelper.convertStringToDateFormat(propName, attrValue);
				if( SOAAttributeHelper.islongAttribute( attrValue, false )	)	{
					// long text attributes are not included in the savein data
					continue;
				}
				
   				String cmpRootClass = pdmName.getRootComponentClass();
 				String cmpClass = pdmName.getComponentClass();
 				String cmpType = pdmName.getComponentType();
				// The relation name is resolved against the dataset type for dataset attributes
				// and against the item type otherwise; only the master-form branches use it.
				String relName = "";
				if( cmpRootClass == SOAAttributeName.DATASET.getString() ) {
				    relName = pdh.getRelationName( pdmName, dsType );
				} else {
	                relName = pdh.getRelationName( pdmName, itemType );
				}
				
				// Each branch adds a property only when objName names the object this call is for,
				// so the same mandatory list is filtered differently for item, revision, master
				// form, form and dataset inputs.
				if( cmpRootClass == SOAAttributeName.ITEM.getString() )	{
					if( cmpClass == SOAAttributeName.ITEM.getString() && objName.equalsIgnoreCase(SOAAttributeName.ITEM.getString()) )	{	
					    // UOM is sent as the UID of the unit
					    if( propName.equalsIgnoreCase( "uom_tag" )) {
					        // When UOM is not modifiable it is left out entirely. An empty UID
					        // lookup also leaves it out.
					        if( SOAItemHelper.isUOMModifiable( elem )) {  // only if is modifiable, we add to the map
                                String uom = (String)attrValue.getValue();
                                if( uom != null) {
                                    String uomUid = SOAServiceManagerHolder.get().getSOATypeManager().getUOMTypeUID(uom);
                                    if(!ObjectUtil.isEmpty(uomUid)) {
                                        new AttributeValue(attrValue.getAttributeInfo(), uomUid);
                                        propertyMap.put(propName, new String[]{uomUid});
                                    }
                                }
					        }
					    } else {
						    propertyMap.put(propName, attrValue.getValues() );
						}
					}
					
					if( cmpClass == SOAAttributeName.FORM.getString() )	{
						// Form attributes match only when the call is for a Form and the
						// attribute's component type equals otherObjName, compared
						// case-insensitively.
						if( objName.equalsIgnoreCase(SOAAttributeName.FORM.getString()) && !ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase( otherObjName ) ) {
							propertyMap.put( propName, attrValue.getValues() );
						}
					}
				} else if( cmpRootClass == SOAAttributeName.ITEM_MASTER.getString() ) {					
					if( objName.equalsIgnoreCase(SOAAttributeName.ITEM_MASTER.getString()) ) {
						// Master-form attributes are kept only when their relation is the item
						// master form relation.
						if( relName.equalsIgnoreCase("IMAN_master_form") ) {
							propertyMap.put( propName, attrValue.getValues() );					
						}
					}					
				} else if( cmpRootClass == SOAAttributeName.ITEM_REVISION.getString() ) {
					if( cmpClass == SOAAttributeName.ITEM_REVISION.getString() && objName.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION.getString()) ) {
						SOAItemHelper.getExistingItemRev( elem );
						
						// The revision description is replaced with the copied description before
						// the values are read.
						if( pdmName.getPDMInfoField() == SOAAttributeName.ITEM_REVISION_DESC ) {
							attrValue.setValue(SOAItemHelper.getItemDescriptionCopied( elem ));
						}
						propertyMap.put( propName, attrValue.getValues() );					
					}	
					
					if( cmpClass == SOAAttributeName.FORM.getString() )	{
						if( objName.equalsIgnoreCase(SOAAttributeName.FORM.getString()) && !ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase( otherObjName ) ) {
							propertyMap.put( propName, attrValue.getValues() );
						}
					}					
				} else if( cmpRootClass == SOAAttributeName.ITEM_REVISION_MASTER.getString() ) {						
					if( objName.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION_MASTER.getString()) ) {
						if( relName.equalsIgnoreCase("IMAN_master_form_rev") ) {
							propertyMap.put( propName, attrValue.getValues() );					
						}
					}	
				} else if( cmpRootClass == SOAAttributeName.DATASET.getString() )	{
					// Dataset attributes go only into dataset inputs, whose objName is the
					// dataset's class name.
					if( cmpClass == SOAAttributeName.DATASET.getString() && objName.equalsIgnoreCase(SOAAttributeName.DATASET.getString()) )	{
						SOADatasetHelper.getExistingDataset( elem );
						propertyMap.put( propName, attrValue.getValues() );	
					}
					
					if( cmpClass == SOAAttributeName.FORM.getString() )	{
						if( objName.equalsIgnoreCase(SOAAttributeName.FORM.getString()) && !ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase( otherObjName ) ) {
							propertyMap.put( propName, attrValue.getValues() );
						}
					}
				}				
			}
		}
	}

	/**
	 * Walks each top-level save-as tree, finds the elements grouped under its original revision,
	 * and records the new revision, item and dataset copies on their PDM info. The caches for
	 * later relation loading are filled along the way, and each matched element is mapped to its
	 * new dataset in datasetNrRemoveMap.
	 */
	public void processSaveAsObjResp( Map datasetNrRemoveMap ) throws CADPDMException, NotLoadedException {
		
		// These are the dataset types known to the type map; child copies of any other type, apart
		// from the item type, are ignored.
		String[] datasetTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
		List datasetTypeList = ObjectUtil.asList(datasetTypes);
		OperationType operationType = ServiceManagerHolder.get().getOperationType();
		com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse resp = getSaveAsResponseData();
		int n = resp.saveAsTrees.length;
		com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsTree[] trees = resp.saveAsTrees;
		for( int i = 0; i < n; i++  )	{
			com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsTree saveAsTree = trees[i];
			final ItemRevision itemRevision = (ItemRevision)saveAsTree.objectCopy;
			final ItemRevision originalItemRevision = (ItemRevision)saveAsTree.originalObject;
			List<OperationElement> elemsForRevision = _oldRevisionToElemsMap.get(originalItemRevision);

			// Trees whose copy is null, or whose original revision was not grouped here, are
			// skipped.
			if( itemRevision != null && !ObjectUtil.isEmpty(elemsForRevision) ) {
				final Item item = SOAItemHelper.getExistingItem( itemRevision );
				SOAItemHelper.getExistingMFKID( item ); // called for its side effect only
				Iterator iter = elemsForRevision.iterator();
				while (iter.hasNext()) {
					OperationElement elem = (OperationElement) iter.next();
					SOAInfo info = (SOAInfo)elem.getPDMInfo();
					
					// Only elements whose revision is not yet known to be in PDM take the new
					// copy.
					if( info.isItemRevisionInPDM().isFalseOrUnknown() ) {
						info.setIMANComponentItemRevision( itemRevision );
						info.setReserved( ThreeState.FALSE );
					}

					com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsTree[] childSaveAsTree = saveAsTree.childSaveAsNodes;
					// The children are scanned again for each element of the group, so with two
					// elements the same item copy is offered to the set twice and the cache lists
					// can receive repeats.
					for( int k=0; k<childSaveAsTree.length; k++ ) {
						ModelObject mdlObj = childSaveAsTree[k].objectCopy; 
						if( mdlObj != null ) {
							String objType = SOAModelManagerHelper.getModelTypeName( mdlObj ); 
							if( objType.equalsIgnoreCase( info.getItemType() ) ) {
								_itemsToAddInFolder.add((Item)mdlObj);
								if(info.isItemInPDM().isFalseOrUnknown()) {
									info.setIMANComponentItem( (Item)mdlObj );
								}
							} else if(	datasetTypeList.contains(objType) ) {						
								if( info.getDatasetType().equalsIgnoreCase( objType ) ){									
									// Add relation cache back-pointers
									_mobjsToCacheRels.add(mdlObj);
									_mobjsToCacheRels.add(itemRevision);									
									// Direct-model relations are cached for ETS and SwToDXF
									// operations, or when the copied dataset's type is named
									// DirectModel.
									if(	operationType.ETS() || operationType.isSwToDXF() ||
										SOAModelManagerHelper.reflectGetType( (Dataset) mdlObj ).getName().equalsIgnoreCase( "DirectModel" )	)	{
										_revObjsToCacheDirectModelRels.add(itemRevision);
									}
									String objName = mdlObj.getPropertyObject( "object_name" ).getStringValue();
									// Among several dataset copies of the same type under one
									// revision, the name decides which one belongs to this
									// element.
									if (info.getDatasetName().equalsIgnoreCase(objName)) {
										if( info.isDatasetInPDM().isFalseOrUnknown() ) {
			                                info.setIMANComponentDataset( (Dataset)mdlObj );
											info.setReserved( ThreeState.FALSE );
										}

										if( mdlObj != null ) {
							                _createdElems.add(elem);
							                // The caller's map receives element to new dataset,
							                // which overwrites any earlier entry for the element.
							                datasetNrRemoveMap.put(elem, (Dataset)mdlObj);
										}
									}
								}
							}	// for dataset ends here
						}	//objcopy
					}	// childSaveAsTree
				}
			}			
		} 
	}

	/* Handled through the partial errors, because TCServer allows partial saveAs actions. */
	public ArrayList<OperationElement> getDeepCopyRestrictedModels( int[] verifyCodes ) throws CADPDMException	{
		DetailMessageData detailMsgData = null;
		ArrayList restrictedElemsList = new ArrayList();
		// Every partial error is checked, because the server can complete some save-as inputs
		// while failing others.
		int errorSize = getSaveAsOutputServiceData().sizeOfPartialErrors();
		for( int inx = 0; inx < errorSize; inx++ ) {
			ErrorStack es = getSaveAsOutputServiceData().getPartialError( inx );			
			int clientIndex = es.getClientIndex(); 
			ModelObject failedObject = es.getAssociatedObject(); 
			// An error without an associated object is mapped by its client index to the SaveAsIn
			// at that position, whose target is the source revision; an index of -1 or one out of
			// range leaves it unmapped.
			if( failedObject == null && clientIndex != -1  && clientIndex < _saveAsIns.length )	{
				DataManagement.SaveAsIn saveAsIn = _saveAsIns[clientIndex];
				failedObject = saveAsIn.targetObject;
			}

			List failedElems = null;					
			if( failedObject != null ) {
				// An error on an object that is not a source revision finds no group and is
				// ignored.
				failedElems = _oldRevisionToElemsMap.get( failedObject );
			}
			
			if( !ObjectUtil.isEmpty( failedElems ) ) {
				int[] codes = es.getCodes();
				for( int i = 0; i < codes.length; i++ ) {					
					// Only the first three verifyCodes are compared. A match adds the whole
					// revision group, and the break stops one error from adding it twice, though
					// two errors on one revision add it twice.
					if( codes[i] == verifyCodes[0] ||  codes[i] == verifyCodes[1] || codes[i] == verifyCodes[2] ) {
						restrictedElemsList.addAll( failedElems );
						break;
					}
				}
			}
		}
		return restrictedElemsList;
	}
	/**
	 * Returns a new list on each call, in _elems order, holding the elements whose save-as state
	 * is set. Each element is cast to CheckInElement.
	 */
	private List<OperationElement> getModelsForSaveAs() {
		ArrayList modelsToSaveAsList = new ArrayList();
		if(!ObjectUtil.isEmpty(_elems)) {
			Iterator iter = _elems.iterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
				if(saveAsInfo.getActionState().isSaveAsState()) {
					modelsToSaveAsList.add(elem);
				}
			}
		}
		return modelsToSaveAsList;
	}
}
