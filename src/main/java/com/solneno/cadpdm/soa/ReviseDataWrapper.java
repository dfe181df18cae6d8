/*
 * Sends one Teamcenter revise request for the check-in elements whose save-as state is revise and
 * which have no existing item revision, then writes the results back onto those elements. revise()
 * drives the work. getReviseInData groups the elements by their old Item into one ReviseIn each,
 * with deep copy data from SOADeepCopyDataHelper and mandatory attribute values as inputs, and
 * records which elements belong to each old revision in _oldRevisionToElemsMap. After the service
 * call, alertUserForReviseFailures uses that map to tell failed elements from revised ones.
 * processReviseObjectsResponse then stores the new revisions, and kept datasets, in each element's
 * SOAInfo. Inputs, helper and response are cached in fields, so revise() must build the inputs
 * before the response steps read them.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2013_05.DataManagement;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ReportedCADPDMException;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.PartiallyCompletedOperationPrinter;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cached fields are filled on first use and never reset. A second revise() call on the same
 * instance reuses the first call's inputs and its stored preparation error.
 */
public class ReviseDataWrapper
{
   /**
    * Keyed by each ReviseIn's target (the old item revision), with the elements sharing that
    * ReviseIn as the value. Both the response trees and the partial errors are mapped back to
    * elements through it.
    */
   private HashMap<ModelObject, List<OperationElement>> _oldRevisionToElemsMap = new HashMap<ModelObject, List<OperationElement>>(); 

   /**
    * All elements passed in, held by reference; only those picked by getModelToRevise are revised.
    */
   private List<OperationElement> _elems = null;

   /**
    * Built once by getReviseInData. alertUserForReviseFailures reads a partial error's client
    * index as a position in this array.
    */
   private DataManagement.ReviseIn[] _reviseIns = null;

   private SOADeepCopyDataHelper _soaDeepCopyDataHelper = null;

   private DataManagement.ReviseObjectsResponse _reviseObjectsResponse = null;

   /**
    * Set when input preparation fails; revise() throws it before any service call is made.
    */
   private CADPDMException _reviseInError = null;

   public ReviseDataWrapper(List /* <OperationElement> */ elems)
   {
      _elems = elems;
   }

   /**
    * Only valid once revise() has stored a response; before that the response field is null.
    */
   private ServiceData getReviseOutputServiceData()
   {
      return getReviseResponseData().serviceData;
   }

   /**
    * Built on first call from the models to revise at that moment, and its deep copy data is
    * loaded once; later calls reuse it.
    */
   private SOADeepCopyDataHelper getSoaDeepCopyHelper() throws CADPDMException
   {
      if (_soaDeepCopyDataHelper == null)
      {
         _soaDeepCopyDataHelper = new SOADeepCopyDataHelper(getModelToRevise(), "Revise");
         _soaDeepCopyDataHelper.loadDeepCopyData();
      }
      return _soaDeepCopyDataHelper;
   }

   private DataManagement.ReviseIn[] getReviseInData()
   {
      if (_reviseIns == null)
      {
         HashMap<ModelObject, DataManagement.ReviseIn> modelObjectToReviseInMap = new HashMap<ModelObject, DataManagement.ReviseIn>();

         try
         {
            List /* <OperationElement> */ modelsToBeRevisedList = getModelToRevise();

            OperationElement[] modelsToBeRevised = new OperationElement[modelsToBeRevisedList.size()];
            // The array is only used for the old-ID lookup and the emptiness check; the loop walks
            // the list.
            modelsToBeRevised = (OperationElement[]) modelsToBeRevisedList.toArray(modelsToBeRevised);

            // Find and set old item_id, item_revision_id names on the OperationElem
            SOAItemHelper.findAndSetOldItemRevIDForRevisedModels(modelsToBeRevised);

            // With no models to revise, the map stays empty and a zero-length array is cached.
            if (!ObjectUtil.isEmpty(modelsToBeRevised))
            {
               // Prepare the data map for input
               for (Iterator iter = modelsToBeRevisedList.iterator(); iter.hasNext();)
               {
                  OperationElement elem = (OperationElement) iter.next();

                  // Elements with no old revision, or whose revision has no item, are skipped
                  // silently: they get no ReviseIn and no map entry, so they never appear in the
                  // results.
                  ItemRevision oldItemRev = SOAItemHelper.getOldItemRev(elem);
                  if (oldItemRev != null)
                  {

                     Item item = (Item) oldItemRev.get_items_tag();
                     if (item != null)
                     {
                        // Check if Revise Input for Item has already been
                        // created, if not create one.
                        DataManagement.ReviseIn reviseIn = modelObjectToReviseInMap.get(item);
                        List/* <OperationElement> */modelsWithSameRevision = null;
                        // The first element seen for an item creates the ReviseIn from its own
                        // data, so its new revision ID and name are the ones sent.
                        if (reviseIn == null)
                        {
                           reviseIn = createReviseInData(elem);
                           modelsWithSameRevision = new ArrayList/* <OperationElement> */();
                        }
                        else
                        {
                           // If the existing ReviseIn is for the same item, but
                           // a different new revision, we cannot create two
                           // new revisions of the same Item, hence throw Error
                           String newRevisionID = ((String[]) reviseIn.reviseInputs.get("item_revision_id"))[0];
                           // Case-insensitive, so new IDs "b" and "B" count as the same revision.
                           if (!newRevisionID.equalsIgnoreCase(SOAItemHelper.getExistingRevID(elem)))
                           {
                              throw new PDMException("Cannot create multiple revisions of the sameItem in a single operation.");
                           }

                           // If the existing ReviseIn has the same new and old
                           // revisions, but is being revised from different
                           // dataset, we need to create a different DeepCopyData
                           modelsWithSameRevision = (List) _oldRevisionToElemsMap.get(reviseIn.targetObject);
                           // An extra dataset deep copy entry is appended only when the element's
                           // old revision is the very object already targeted. In every case the
                           // element joins that target's list below.
                           if (reviseIn.targetObject == oldItemRev) addDatasetDeepCopyData(elem, reviseIn);
                        }
                        modelsWithSameRevision.add(elem);

                         // For an existing ReviseIn this re-puts the same list; for a new one it
                         // registers the first element.
                         _oldRevisionToElemsMap.put(reviseIn.targetObject, modelsWithSameRevision);
                        modelObjectToReviseInMap.put(item, reviseIn);
                     }
                  }
               }
            }
         }
         catch (CADPDMException e)
         {
            // Preparation errors are logged and kept, so that revise reports them and sends nothing.
            LogHolder.log(Log.DEVELOPER_DEBUG, "Error preparing ReviseInput for models that are revised", e);
            _reviseInError = e;
         }
         catch (NotLoadedException e)
         {
            // Only the debug log keeps the NotLoadedException; the stored error is a generic
            // PDMException.
            LogHolder.log(Log.DEVELOPER_DEBUG, "Error preparing ReviseInput for models that are revised", e);
            _reviseInError = new PDMException("Error preparing ReviseInput for models that are revised");
         }

         // The order follows HashMap iteration over items, not the order of the elements.
         _reviseIns = new DataManagement.ReviseIn[modelObjectToReviseInMap.values().size()];
         _reviseIns = modelObjectToReviseInMap.values().toArray(_reviseIns);
      }
      return _reviseIns;
   }

   private void setRevisesOutputData(DataManagement.ReviseObjectsResponse reviseObjectsResponse)
   {
      _reviseObjectsResponse = reviseObjectsResponse;
   }

   private DataManagement.ReviseObjectsResponse getReviseResponseData()
   {
      return _reviseObjectsResponse;
   }

   /**
    * Targets the old revision and converts the helper's deep copy data for the element. It then
    * sets the new revision ID and name from SOAInfo and adds mandatory attributes mapped to
    * "ItemRevision". A mapped attribute whose property name is item_revision_id or object_name
    * replaces the value put here.
    */
   private DataManagement.ReviseIn createReviseInData(OperationElement elem) throws CADPDMException
   {
      DataManagement.ReviseIn reviseIn = new DataManagement.ReviseIn();

      SOAInfo info = (SOAInfo) elem.getPDMInfo();

      ItemRevision oldItemRev = SOAItemHelper.getOldItemRev(elem);

      // Setting the Target Objects
      reviseIn.targetObject = oldItemRev;

      DeepCopyData[] itemRevDeepCopyDatas = getSoaDeepCopyHelper().getDeepCopyData(elem);
      reviseIn.deepCopyDatas = getDeepCopyDataObjs(elem, itemRevDeepCopyDatas);

      // Create the revise input values for the item attributes
      reviseIn.reviseInputs = new HashMap<String, String[]>();
      reviseIn.reviseInputs.put("item_revision_id", new String[] { info.getItemRevision() });
      reviseIn.reviseInputs.put("object_name", new String[] {info.getItemName()});

      addReviseInputMappingAttributes(elem, reviseIn.reviseInputs, "ItemRevision", "");

      return reviseIn;
   }

   /**
    * Converts helper deep copy data recursively, children included. Entries whose conversion
    * yields null are dropped, and an empty input gives an empty array rather than null.
    */
   private DataManagement.DeepCopyData[] getDeepCopyDataObjs(OperationElement elem, DeepCopyData[] deepCopyData) throws CADPDMException
   {
      DataManagement.DeepCopyData[] result = new DataManagement.DeepCopyData[0];

      if (deepCopyData.length > 0)
      {
         ArrayList deepCopyDataList = new ArrayList();
         for (int i = 0; i < deepCopyData.length; i++)
         {

            // Routing goes by the attached object's class name, compared ignoring case with
            // "Dataset"; every other class takes the generic path.
            String objClassName = deepCopyData[i].getAttachedObject().getTypeObject().getClassName();
            DataManagement.DeepCopyData dcd = null;
            if (objClassName.equalsIgnoreCase("Dataset"))
            {
               dcd = getDatasetDeepCopyData(elem, deepCopyData[i]);
            }
            else
            {
               dcd = getOtherObjDeepCopyData(elem, deepCopyData[i]);
            }
            if (dcd != null) deepCopyDataList.add(dcd);
         }
         result = new DataManagement.DeepCopyData[deepCopyDataList.size()];
         result = (DataManagement.DeepCopyData[]) deepCopyDataList.toArray(result);
      }
      return result;
   }

   /**
    * Copies the template properties and converts the children. For a CopyAsObject copy, it adds
    * attribute mappings keyed by class name and business object name, except when the business
    * object is the metadata business object named by SOAMetadataMediator.
    */
   private DataManagement.DeepCopyData getOtherObjDeepCopyData(OperationElement elem, DeepCopyData oldDeepCopyData) throws CADPDMException
   {
      DataManagement.DeepCopyData deepCopyData = createDeepCopyDataAndCopyProps(oldDeepCopyData, false);

      DeepCopyData[] childDeepCopyData = oldDeepCopyData.getChildDeepCopyData();
      deepCopyData.childDeepCopyData = getDeepCopyDataObjs(elem, childDeepCopyData);

      if (deepCopyData.copyAction.equalsIgnoreCase("CopyAsObject"))
      {

         String className = oldDeepCopyData.getObjectClassAndTypeStr()[0];
         String businessObjectName = oldDeepCopyData.getAttachedBusinessObjectName();

         ServiceManager sm = ServiceManagerHolder.get();
         SOAMetadataMediator mm = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);
         
         String metadataBusinessObjStr = mm.getMetadataBusinessObjName();
         if (!businessObjectName.equalsIgnoreCase(metadataBusinessObjStr))
         {
            addReviseInputMappingAttributes(elem, deepCopyData.operationInputs, className, businessObjectName);

         }
      }
      return deepCopyData;
   }

   /**
    * A null template means the helper's dataset deep copy data for the element is used. If there
    * is none, null is returned and the caller adds nothing. A CopyAsObject copy gets a fresh
    * operationInputs map.
    */
   private DataManagement.DeepCopyData getDatasetDeepCopyData(OperationElement elem, DeepCopyData datasetDeepCopyData) throws CADPDMException
   {
      DataManagement.DeepCopyData deepCopyData = null;

      DeepCopyData oldDeepCopyData = null;
      if (datasetDeepCopyData != null)
      {
         oldDeepCopyData = datasetDeepCopyData;
      }
      else
      {
         // Get all Deep Copies Data for the element using
         // getDeepCopyDataForDataset
         oldDeepCopyData = getSoaDeepCopyHelper().getDeepCopyDataForDataset(elem);
      }
      if (oldDeepCopyData != null)
      {
         deepCopyData = createDeepCopyDataAndCopyProps(oldDeepCopyData, true);

         // Now apply this same recursively downwards for all the children
         // deep copy datas
         DeepCopyData[] childDeepCopyData = oldDeepCopyData.getChildDeepCopyData();
         deepCopyData.childDeepCopyData = getDeepCopyDataObjs(elem, childDeepCopyData);

         if (deepCopyData.copyAction.equalsIgnoreCase("CopyAsObject"))
         {
            deepCopyData.operationInputs = new HashMap<String, String[]>();
            String objClassName = oldDeepCopyData.getAttachedObject().getTypeObject().getClassName();

            // With null as the other name, the Form branches in the mapping never match here,
            // because equalsIgnoreCase(null) returns false.
            addReviseInputMappingAttributes(elem, deepCopyData.operationInputs, objClassName, null);
         }
      }

      return deepCopyData;
   }

   /**
    * Copies the template fields one to one. The exception is a dataset whose type name is in the
    * native PDM type list and is not "DirectModel": it is forced to CopyAsObject whatever the
    * template says. Non-datasets always keep the template action.
    */
   private DataManagement.DeepCopyData createDeepCopyDataAndCopyProps(DeepCopyData oldDeepCopyData, boolean isDataset)
   {
      DataManagement.DeepCopyData deepCopyData = new DataManagement.DeepCopyData();

      // copying properties
      deepCopyData.attachedObject = oldDeepCopyData.getAttachedObject();

      //setting copy action for dataset is different as compared to other types
      deepCopyData.copyAction = oldDeepCopyData.getCopyAction();

      // Get type of attached object. Native CAD dataset types, except
      // DirectModel, are always copied as objects
      String objectTypeName = deepCopyData.attachedObject.getTypeObject().getName();
      try
      {      
         ServiceManager sm = ServiceManagerHolder.get();
         List<String> nativeCadTypes = Arrays.asList(sm.getTypeMap().getNativePDMTypesString());
         if (isDataset && nativeCadTypes.contains(objectTypeName) && ! objectTypeName.equalsIgnoreCase("DirectModel")) 
         {
            deepCopyData.copyAction = "CopyAsObject";
         }
      }
      catch (CADPDMException e)
      {
         // If the type map lookup fails, the template's copy action stands and only a debug entry
         // is logged.
         LogHolder.debug(e);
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
    * Appends a dataset deep copy entry for a further element sharing an existing ReviseIn. Because
    * arrays have a fixed size, the array is rebuilt with one more slot.
    */
   private void addDatasetDeepCopyData(OperationElement elem, DataManagement.ReviseIn reviseIn) throws CADPDMException
   {

      // If the existing ReviseIn has the same new and old revisions, but is
      // being revised from different dataset, we need to create a different
      // DeepCopyData
      DataManagement.DeepCopyData dcd = getDatasetDeepCopyData(elem, null);

      if (dcd != null)
      {
         DataManagement.DeepCopyData[] revDeepCopyData = reviseIn.deepCopyDatas;
         List deepCopyDataList = ObjectUtil.asList(revDeepCopyData);
         deepCopyDataList.add(dcd);
         DataManagement.DeepCopyData[] deepCopyData = new DataManagement.DeepCopyData[deepCopyDataList.size()];
         deepCopyData = (DataManagement.DeepCopyData[]) deepCopyDataList.toArray(deepCopyData);
         reviseIn.deepCopyDatas = deepCopyData;
      }
   }

   /**
    * Fills propertyMap from the mandatory attribute values recorded for the element's CAD
    * identifier. objName selects which component class is accepted, and otherObjName must equal
    * the component type for Form attributes. If the element has no recorded values, nothing is
    * added.
    */
   private void addReviseInputMappingAttributes(OperationElement elem, Map /*<String, String[]>*/ propertyMap, String objName, String otherObjName)
   throws CADPDMException
   {
      ServiceManager sm = ServiceManagerHolder.get();
      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      ssm.getSOAPropertyDescriptorManager();
      PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

      // The mandatory values map is keyed by CAD identifier; avc is null when the element has
      // none.
      HashMap mandatoryAttrValuesMap = sm.getPDMOperationHandler().getMandatoryAttrValuesMap();
      AttributeValueCollection avc = (AttributeValueCollection) mandatoryAttrValuesMap.get(elem.getCADIdentifier());

      if (avc != null && pdh != null)
      {
         String itemType = SOAItemHelper.getItemTypeString(elem);
         String dsType = SOADatasetHelper.getDatasetTypeString(elem);

         Iterator iter = avc.getIterator();
         while (iter.hasNext())
         {
            AttributeValue attrValue = (AttributeValue) iter.next();
                    PropertyValue propValue = new PropertyValue(attrValue.getValues(), attrValue.getDisplayValue());
                    AttributeValue newValue = new AttributeValue(attrValue.getAttributeInfo(),propValue);
            SOAAttributeName pdmName = (SOAAttributeName) attrValue.getAttributeInfo().getPDMName();
            String propName = pdmName.getPropertyName();

            // An attribute is used only when a property description exists for the element's item
            // and dataset types, it has no default-value field and its value is non-null.
            if (pdh.getPropertyDescription(pdmName, itemType, dsType) != null && !pdmName.hasDefaultValueField()
                  && attrValue.getValue() != null)
            {
               // The value is truncated and date-formatted before its values are read into the map
               // below.
               SOAAttributeHelper.truncateForPDM(attrValue);
               SOAGUIHelper.convertStringToDateFormat(propName, attrValue);
                    
                    if (SOAAttributeHelper.islongAttribute(attrValue, false))
               {
                  // Long attributes are not passed as revise input
                  continue;
               }

               String cmpRootClass = pdmName.getRootComponentClass();
               String cmpClass = pdmName.getComponentClass();
               String cmpType = pdmName.getComponentType();
               String relName = "";


               if (cmpRootClass == SOAAttributeName.DATASET.getString())
               {
                  // The relation name is found with the dataset type for dataset attributes and
                  // with the item type otherwise. Only the master form checks below use it.
                  relName = pdh.getRelationName(pdmName, dsType);
               }
               else
               // Item, RevisionMaster, ItemMaster, Item, etc.
               {
                  relName = pdh.getRelationName(pdmName, itemType);
               }

               if (cmpRootClass == SOAAttributeName.ITEM.getString())
               {
                  if (cmpClass == SOAAttributeName.ITEM.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.ITEM.getString()))
                  {
                     // uom_tag carries a unit name, which is sent as its UID. It is skipped when
                     // the UOM is not modifiable or the UID lookup gives an empty result.
                     if (propName.equalsIgnoreCase("uom_tag"))
                     {
                        if (SOAItemHelper.isUOMModifiable(elem))
                        {
                           String uom = (String) attrValue.getValue();
                           if (uom != null)
                           {
                              String uomUid = SOAServiceManagerHolder.get().getSOATypeManager()
                                 .getUOMTypeUID(uom);
                              if (!ObjectUtil.isEmpty(uomUid))
                              {
                                 AttributeValue uomUidValue = new AttributeValue(attrValue.getAttributeInfo(),
                                       uomUid);
                                 propertyMap.put(propName, new String[] { uomUid });
                              }
                           }
                        }
                     }
                     else
                     {
                        propertyMap.put(propName, attrValue.getValues());
                     }
                  }

                  if (cmpClass == SOAAttributeName.FORM.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.FORM.getString()))
                  // add Form AttributeMapping to DeepCopyData data
                  {
                     // A Form attribute goes only into the deep copy inputs of the form whose
                     // business object name matches its component type.
                     if (!ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase(otherObjName))
                     {
                        propertyMap.put(propName, attrValue.getValues());
                     }
                  }

               }
               else if (cmpRootClass == SOAAttributeName.ITEM_MASTER.getString()
                     && objName.equalsIgnoreCase(SOAAttributeName.ITEM_MASTER.getString()))
               {
                  // Item master attributes are accepted only through the IMAN_master_form
                  // relation.
                  if (relName.equalsIgnoreCase("IMAN_master_form"))
                  {
                     propertyMap.put(propName, attrValue.getValues());
                  }
               }
               else if (cmpRootClass == SOAAttributeName.ITEM_REVISION.getString())
               {
                  if (cmpClass == SOAAttributeName.ITEM_REVISION.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION.getString()))
                  {
                     // If this RevisionRelatedProperty is holding the old
                     // description, we need to set it manually
                     ItemRevision oldItemRev = SOAItemHelper.getExistingItemRev(elem);
                     // For the revision description field, the copied item description is set on
                     // the value before its values are put in the map.
                     if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_REVISION_DESC)
                     {
                        attrValue.setValue(SOAItemHelper.getItemDescriptionCopied(elem));
                     }

                     propertyMap.put(propName, attrValue.getValues());

                  }

                  if (cmpClass == SOAAttributeName.FORM.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.FORM.getString()))
                  // add Form AttributeMapping to DeepCopyData data
                  {
                     if (!ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase(otherObjName))
                     {
                        propertyMap.put(propName, attrValue.getValues());
                     }
                  }
               }
               else if (cmpRootClass == SOAAttributeName.ITEM_REVISION_MASTER.getString()
                     && objName.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION_MASTER.getString()))
               {
                  // Revision master attributes are accepted only through the IMAN_master_form_rev
                  // relation.
                  if (relName.equalsIgnoreCase("IMAN_master_form_rev"))
                  {
                     propertyMap.put(propName, attrValue.getValues());
                  }

               }
               else if (cmpRootClass == SOAAttributeName.DATASET.getString())
               {
                  // Dataset attributes go into the dataset deep copy inputs, whose objName is the
                  // dataset's class name.
                  if (cmpClass == SOAAttributeName.DATASET.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.DATASET.getString()))
                  {
                     Dataset oldDS = SOADatasetHelper.getExistingDataset(elem);
                     propertyMap.put(propName, attrValue.getValues());
                  }

                  if (cmpClass == SOAAttributeName.FORM.getString()
                        && objName.equalsIgnoreCase(SOAAttributeName.DATASET.getString()))
                  // add Form AttributeMapping to DeepCopyData data
                  {
                     if (!ObjectUtil.isEmpty(cmpType) && cmpType.equalsIgnoreCase(otherObjName))
                     {
                        propertyMap.put(propName, attrValue.getValues());
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Walks each revise tree and finds the elements mapped to its original revision. Each of them
    * gets the new revision in its SOAInfo. When old datasets are kept, each element also gets the
    * copied dataset matching its dataset type and name. When they are not kept, the new revisions
    * are gathered and their CAD datasets are removed after the loop. Returns the elements of trees
    * that produced a copy.
    */
   private List /*<OperationElement>*/ processReviseObjectsResponse() throws CADPDMException
   {
      List /* <OperationElement> */ revised = new ArrayList();

      List modelObjectsToCache = new ArrayList();

      // PDM type names from the type map; a kept child copy must have one of these types.
      String[] datasetTypes = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
      List datasetTypeList = ObjectUtil.asList(datasetTypes);

      //List for Item Revises that we need to remove Dataset Secondaries from
      List /*<ItemRevision>*/ newRevList = null;    
      
      SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
      
      DataManagement.ReviseObjectsResponse resp = getReviseResponseData();

      int n = resp.reviseTrees.length;
      
      DataManagement.ReviseTree[] trees = resp.reviseTrees;

      for (int i = 0; i < n; i++)
      {
         DataManagement.ReviseTree reviseTree = trees[i];

         ItemRevision newItemRevision = (ItemRevision) reviseTree.objectCopy;
         ItemRevision originalItemRevision = (ItemRevision) reviseTree.originalObject;

         List /*<OperationElement>*/ elems = (List) _oldRevisionToElemsMap.get(originalItemRevision);

         // Trees with no copy, or whose original revision has no mapped elements, add nothing to
         // the result.
         if (newItemRevision != null && !ObjectUtil.isEmpty(elems))
         {
            for (Iterator iter = elems.iterator(); iter.hasNext();)
            {
               OperationElement elem = (OperationElement) iter.next();

               SOAInfo info = (SOAInfo) elem.getPDMInfo();

               String dsName = SOADatasetHelper.getName(elem);
               String dsType = SOADatasetHelper.getDatasetTypeString(elem);

               // Update the itemRevision with the new ImanRevision
               info.setIMANComponentItemRevision(newItemRevision);
               // The revision is added once per element, so several elements sharing a tree add it
               // several times.
               modelObjectsToCache.add(newItemRevision);

               // Updating the deepcopied ProE_ETYPE

               Config cfg = ServiceManagerHolder.get().getConfig();
               boolean isIProMode = false;

               // IPro handling applies only when the config is an IProConfig with compatibility
               // switched on.
               if (cfg instanceof IProConfig)
               {
                  isIProMode = ((IProConfig) cfg).getIProCompatibility();
               }

               if (isIProMode)
               {
                  String proetype = IProHelper.getSubType(elem);
                  info.setProEType(proetype);
                  // Setting the Dataset name of the old DS so that when
                  // the elem is checked in, the new Dataset can be created with
                  // this old name.
                  info.setDatasetName(elem.getCADIdentifier().getCADName());
                  // Whether the new revision's Dataset is in the PDM is not
                  // known yet, so reset that state
                  info.setDatasetInPDMUnknown();
               }

                  // if we're keeping the old dataset, lets add it as ImanComponent
                  if (scfg.getIManReviseKeepDatasets())
                  {
                     DataManagement.ReviseTree[] childReviseTree = reviseTree.childReviseNodes;
                     for (int k = 0; k < childReviseTree.length; k++)
                     {
                        ModelObject mdlObj = childReviseTree[k].objectCopy;
                        if (mdlObj != null)
                        {
                           String objType = SOAModelManagerHelper.getModelTypeName(mdlObj);
                           // A child copy is taken only if its type is a PDM type and equals the
                           // element's dataset type ignoring case; its object name must also
                           // match.
                           if (datasetTypeList.contains(objType) && dsType.equalsIgnoreCase(objType))
                           {
                              try
                              {
                                 String objName = ((Dataset)mdlObj).get_object_name();
                                 if (dsName.equalsIgnoreCase(objName))
                                 {
                                 info.setIMANComponentDataset((Dataset) mdlObj);
                                 modelObjectsToCache.add(mdlObj);
                                 // The first child whose name matches wins; later children are not
                                 // checked for this element.
                                 break;
                                 }
                              }
                              catch (NotLoadedException e)
                              {
                                 // A child whose name is not loaded is logged and skipped, and the
                                 // search goes on.
                                 LogHolder.log(Log.DEBUG, "Error loading object_name property for Dataset: ", mdlObj.getUid(), e);
                              }
                                                          
                           }                         
                        }                        
                     }
                  }
            }
           
            // if we're removing all datasets on a revise, then lets keep track of the revised item revisions to remove those datasets   
            if (!scfg.getIManReviseKeepDatasets())
            {
               // The new revision is recorded once per tree, not once per element.
               if (newRevList == null) newRevList = new ArrayList();
               newRevList.add(newItemRevision);                            
            }

            if (revised != null)
               revised.addAll(elems);
         }
      }
      //remove old Dataset Secondaries when they are not kept
      if (!scfg.getIManReviseKeepDatasets() && !ObjectUtil.isEmpty(newRevList))
      {
         ItemRevision[] newRevs = new ItemRevision[newRevList.size()];
         newRevList.toArray(newRevs);

         //removing CAD datasets from revise/saveAs tree
         SOADatasetHelper.removeCADDatasets(newRevs);
      }
      
      // Relations are cached for the new revisions and kept datasets gathered above.
      SOARelationCache.cacheRelations(modelObjectsToCache);

      return revised;
   }

   /**
    * Returns a new list on each call, holding the elements in revise state that have no existing
    * item revision. Every element must be a CheckInElement or the cast fails. A CADPDMException
    * stops the scan and returns the elements collected so far.
    */
   private List /*<OperationElement>*/ getModelToRevise()
   {
      ArrayList modelsToReviseList = new ArrayList();
      try
      {
         Iterator iter = _elems.iterator();
         while (iter.hasNext())
         {
            OperationElement elem = (OperationElement) iter.next();

            SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();

            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
            if (saveAsInfo.getActionState().isReviseState() && rev == null)
            {
               modelsToReviseList.add(elem);
            }
         }
      }
      catch (CADPDMException e)
      {
         LogHolder.log(Log.DEBUG, "Error in getting Revised Models", e);
      }
      return modelsToReviseList;
   }

   /**
    * Returns null, not an empty list, when no revise input was built. The old revisions are loaded
    * first, since the inputs are built from them.
    */
   public List<OperationElement> revise() throws CADPDMException
   {
      List /*<OperationElement>*/ revisedModels = null;
      // Loading all old Item Revisions in one call to avoid
      // multiple calls later.
      SOAItemHelper.loadItemRevisions(_elems);
      
      DataManagementServiceWrapper dmServiceWrapper = new DataManagementServiceWrapper();
            
      DataManagement.ReviseIn[] reviseIn = getReviseInData();
      // A preparation error is thrown before anything is sent to the server.
      if (_reviseInError != null) throw _reviseInError;
      if (!ObjectUtil.isEmpty(reviseIn))
      {
         DataManagement.ReviseObjectsResponse reviseObjectsResponse = dmServiceWrapper.reviseObjects(reviseIn);         
         setRevisesOutputData(reviseObjectsResponse);
         
         // Runs before the refresh and the response processing; if it throws, the response stays
         // stored but no element is updated.
         alertUserForReviseFailures();
         
         //Refreshing the service data from the above operation into MRG
         SOAServiceManagerHolder.get().getSOARefreshManager().setRefreshed(getReviseOutputServiceData());
         
         revisedModels = processReviseObjectsResponse();
      }
      return revisedModels;
   }

   /**
    * Resolves each partial error to a revise target, from its associated object or else its client
    * index into _reviseIns. It then drops that target's elements from a fresh success list.
    * Example: three models, with one error on revision X mapped to [A, B], leaves [C]. Since 3 ≠
    * 1, a partial-completion alert is shown before the service errors are raised.
    */
   private void alertUserForReviseFailures() throws ReportedCADPDMException, SOAException
   {
      boolean failureReported = false;
      int nErr = getReviseOutputServiceData().sizeOfPartialErrors();

      List/*<OperationElement>*/ modelsSuccessfullyRevised = getModelToRevise();

      for (int i = 0; i < nErr; i++)
      {
         ErrorStack es = getReviseOutputServiceData().getPartialError(i);

         ModelObject modelObj = es.getAssociatedObject();
         int clientIndex = es.getClientIndex();

         // If the ErrorStack does not have the Associated Object and has a valid
         // client Index, get Associated Object from the original ReviseIn data.
         if (modelObj == null && (clientIndex != -1) && (clientIndex < _reviseIns.length))
         {
            DataManagement.ReviseIn reviseIn = _reviseIns[clientIndex];
            modelObj = reviseIn.targetObject;
         }

         if (modelObj != null)
         {
            List/*<OperationElement>*/failedElems = (List)_oldRevisionToElemsMap.get(modelObj);
            if (!ObjectUtil.isEmpty(failedElems))
            {
               // The list is fresh from getModelToRevise, so removing from it leaves the cached
               // data untouched.
               modelsSuccessfullyRevised.removeAll(failedElems);
            }
            else
            {
               // A resolved object with no mapped elements is only logged; the error then counts
               // against no element.
               LogHolder.log(Log.WARNING, "Unable to determine object for which Revise failed.");
            }
         }
      }
      
         // Sizes differ only if at least one element was removed as failed.
         if (getModelToRevise().size() != modelsSuccessfullyRevised.size()) 
         {
            Iterator myIter = modelsSuccessfullyRevised.iterator();
            List /* <CADIdentifier> */ successfullyRevisedCADIdsList = new ArrayList();
            
            while (myIter.hasNext())
            {
               OperationElement elem = (OperationElement) myIter.next();              
               successfullyRevisedCADIdsList.add(elem.getCADIdentifier());
            }

            // The printer gets every model to revise together with the CAD identifiers that
            // succeeded, so it can list both.
            MessagePrinter mp = new PartiallyCompletedOperationPrinter("msg.revise.incompletedetail", "msg.revise.completedetail", null,
               getModelToRevise(), successfullyRevisedCADIdsList, null);

            ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, "msg.revise.incomplete", mp);
            
            failureReported = true;
         }
         
      try
      {
         // Any exception raised while handling the service errors is caught. If the alert was
         // already shown, a ReportedCADPDMException is thrown; otherwise an SOAException is built
         // from the service data.
         SOAExceptionHelper.handleServiceError(getReviseOutputServiceData());
      }
      catch (Exception e)
      {
         if (failureReported)
         {
            LogHolder.debug(e);
            throw new ReportedCADPDMException();
         }
         else throw new SOAException(getReviseOutputServiceData());
      }         
   }
}
