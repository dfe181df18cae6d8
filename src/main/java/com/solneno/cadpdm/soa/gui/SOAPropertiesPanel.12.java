package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.MultiFieldKey;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JProperty;
import com.solneno.util.Comparators;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * A properties panel represents what user input (names, values, etc.) should be
 * displayed to and/or obtained from the user for an operation.
 * 
 * This is a single panel for:
 * <ul>
 * <li>creating a new element
 * <li>registering an existing item, revision, and dataset into the PDM.
 * </ul>
 * 
 *  
 */

public class SOAPropertiesPanel extends JPanel  implements DialogEventListener
{
   private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =  new HashMap<String, HashMap<SOAAttributeName, Component>>();  

   private boolean _invokeListener = false;

   private String _dsType = null;

   private ItemTypeComboBox _itemTypes = null;

   private JTextField _txtItemID = null;

   private JComponent _txtItemName = null;

   private JTextField _txtModelName = null;

   private ItemRevisionComboBox _txtItemRev = null;
   private String oldItemType = null;
   private String oldItemID = null;
   private String oldRevisionID = null;
   private String oldModelName = null;

   private OperationElement _elemToRegister = null;

   private Descriptor _descriptor = Descriptor.CREATE;
   
   private PropertiesPanelStyleData _propertiesPanelStyleData = null;


   /**
    * Gets the Operation Element that will be used to set item information
    * 
    * @return The Operation Element bean object
    */
   private OperationElement getOperationElement() throws ProgrammerException,
         CADPDMException 
   {
      String itemId = getItemID().trim();
      String modelName = getModelName().trim();
      String revision = getItemRev().trim();
      String itemType = getItemType().trim();
      String itemName = getItemName().trim();
      
      String locItemName = null; 
      if(_txtItemName instanceof JProperty)
      {
    	  Object objLocItemName = ((JProperty) _txtItemName).getLocalizedValue();
    	  locItemName = objLocItemName == null ? null : objLocItemName.toString(); 
      }

      ServiceManager sm = ServiceManagerHolder.get();
      // _elemToRegister must be a CheckInElement with a CAD identifier set before this is called,
      // otherwise the casts and calls below fail.
      CADType cadTypeNew = _elemToRegister.getCADIdentifier().getCADType();
      _dsType = sm.getTypeMap().pdmType(cadTypeNew).toString();
      // The save action state of the source element is carried over to the new element.
      SaveActionState actionState = ((CheckInElement) _elemToRegister).getSaveAsInfo().getActionState();
      CADType cadType = TypeFactory.getFactory().getCADType(_dsType);
      cadType.toString();
      MultiFieldKeyID mfkID = getMultiFieldKeyID();

      // create a new operation element
      CADIdentifier id = sm.newRenameHelper().newCADIdentifier(_elemToRegister, modelName);
      OperationElement elem = sm.newCheckInElement(id);
      ((CheckInElement) elem).getSaveAsInfo().setActionState(actionState);

      // get the PDM INFO
      SOAInfo info = (SOAInfo) elem.getPDMInfo();

      // set the PDM values as new values
      if (!ObjectUtil.isEmpty(itemId))
         info.setItemID(itemId);
      
      if(!ObjectUtil.isEmpty(itemName))
         info.setItemName(itemName, locItemName);
      
      if (!ObjectUtil.isEmpty(modelName))
         info.setDatasetName(modelName);
      
      if (!ObjectUtil.isEmpty(revision))
         info.setItemRevision(revision);
      
      if (!ObjectUtil.isEmpty(itemType))
         info.setItemType(itemType);
      
      if (!ObjectUtil.isEmpty(_dsType))
         info.setDatasetType(_dsType);
      
      if(mfkID != null)
         info.setMultiFieldKeyID(mfkID);
      elem.setPDMInfo(info);
      
      // return the new created OperationElement
      return elem;
   }
   /**
    * create or OK button disable until necessary input obtained
    */
   public void disableCreateButton()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      // for register-new, nothing is updated while the listeners are off
      if (!_invokeListener && sm.getOperationType().isRegisterNew())
         return;
      if (sm.getOperationType().isRegisterNew())
      {
          String itemId = null;
          String itemName = null;
          String modelName = null;
          String modelDesc = null;
          String revId = null;
          if (_txtItemID != null)
              itemId = _txtItemID.getText().trim();
          if (_txtItemName != null && _txtItemName.isVisible())
              itemName = getItemName();
          if (_txtModelName != null)
              modelName = _txtModelName.getText().trim();
          if (_txtItemRev != null && _txtItemRev.getSelectedItem() != null)
              revId = _txtItemRev.getRevisionID();
          // the OK/Create button should be enabled only if the item ID,
          // the item name (when shown), the dataset name and the revision id
          // have been entered and no required property is empty.
          if (!ObjectUtil.isEmpty(itemId)&&(!_txtItemName.isVisible() || !ObjectUtil.isEmpty(itemName))
                  && !ObjectUtil.isEmpty(modelName) && !ObjectUtil.isEmpty(revId)
                  && !isRequiredPropEmpty())
              setOkButton(true);
          else
              setOkButton(false);
      }
   }
   
   /**
    * Compares [PDM name, property description] pairs by property value type
    * for equal PDM names, otherwise by UI name and then by PDM name.
    *
    */   
   private class PropertyComparator implements Comparator
   {      
      public int compare(Object o1, Object o2)
      {
         // Each argument is expected to be a list whose element 0 is an SOAAttributeName and
         // element 1 an SOAPropertyDescription; any other shape fails with a ClassCastException or
         // index error.
         ArrayList list1 = (ArrayList) o1;
         ArrayList list2 = (ArrayList) o2; 
         Object[] obj1 = list1.toArray();
         Object[] obj2 = list2.toArray();
         SOAAttributeName pdmName1 = (SOAAttributeName) obj1[0];
         SOAAttributeName pdmName2 = (SOAAttributeName) obj2[0]; 
         SOAPropertyDescription pd1 = (SOAPropertyDescription) obj1[1];
         SOAPropertyDescription pd2 = (SOAPropertyDescription) obj2[1];
         
         if(pdmName1.equals(pdmName2))
         {
             // Both sides of this test read pd1, so it always holds and equal PDM names are
             // ordered by the numeric property value type alone.
             if(pd1.getPropertyValueType() == pd1.getPropertyValueType())
             {  
                return Integer.valueOf(pd1.getPropertyValueType()).compareTo(Integer.valueOf(pd2.getPropertyValueType())); 
             }
             return Integer.valueOf(pd1.getPropertyValueType()).compareTo(Integer.valueOf(pd2.getPropertyValueType()));
         }
         else
         {
             // Names differ: order case-insensitively by UI name, and only when UI names match
             // ignoring case fall back to the PDM names, so the order is stable for duplicate
             // labels.
             if(pd1.getUiName().equalsIgnoreCase(pd2.getUiName()))
             {
                 return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(pdmName1,pdmName2);
             }
             return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(pd1.getUiName(),pd2.getUiName());
         }
      }
   };

   private void getPreviousSystemPropValues()
   {
      oldItemType = _itemTypes.getItemType();
      oldItemID = _txtItemID.getText();
      oldRevisionID = _txtItemRev.getRevisionID();
      oldModelName = _txtModelName.getText();
      
   }
   private void setPreviousSystemPropValues()
   {
      // Listeners are turned off while the saved values are put back, so the restore triggers no
      // change handling, and the earlier setting is restored afterward.
      boolean invokeListener = _invokeListener;
      _invokeListener = false;
      _itemTypes.setItemType(oldItemType);
      _txtItemID.setText(oldItemID);
      _txtItemRev.setSelectedItem(oldRevisionID);
      _txtModelName.setText(oldModelName);
      setPreviousMultiFieldKeyValues();
      _invokeListener = invokeListener;
   }
   private void setPreviousMultiFieldKeyValues()
   {
      try
      {
         // Rebuilds the multi field key values of every selected element from its descriptor
         // properties; a CADPDMException stops the whole pass and is only logged.
         ArrayList<SOAAttributeName> mfkAttributes = getAllMFKAttributesForSelectedElems();
         HashMap<Component,Object> attributeNameValue = new HashMap<Component, Object>();
         Collection selectedElems = getParentDialog().getSelectedElements(false);
         // The no-missing iterator runs over the selected elements against the dialog's operation
         // collection.
         for (Iterator iter = IteratorHelper.newNoMissingIterator(selectedElems
                  .iterator(), getParentDialog().getOperationCollectionModel()
                  .getOperationCollection()); iter.hasNext();)
         {
            OperationElement elem = (OperationElement) iter.next();
            String itemType = SOAItemHelper.getItemTypeString(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
            AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType,dsType);
            if(attrInfos != null)
            {
               Iterator iterInfos = attrInfos.getIterator();
               while(iterInfos.hasNext())
               {
                  AttributeInfo attrInfo = (AttributeInfo)iterInfos.next();
                  if(attrInfo != null)
                  {
                     compareAndSetPreviousMFKValues(elem, attrInfo, mfkAttributes, attributeNameValue, itemType, dsType);
                  }
               }
            }
           
         }
      }
      catch(CADPDMException e)
      {
         LogHolder.log(0, e.getLocalizedMessage());
      }
      
   }
   /**
    * Clears the attributes of the selected object previously set from saved information
    * so that the attributes can be filled in by user
    * 
    * @param Collection of OperationElements
    * 
    */
   public void resetPDMInfoAttributes(Collection elems,
         boolean canApplyItemTypeMapping)
   {
      try
      {
         ServiceManager sm = ServiceManagerHolder.get();
         CADOperationHandler cad = sm.getCADOperationHandler();
         AttributeCopier attrCopier = sm.getAttributeCopier();
         OperationCollection c = null;
         OperationElement[] elemArray= new OperationElement[elems.size()];
         elemArray = (OperationElement[]) elems.toArray(elemArray);
         List<MultiFieldKeyID> newMFKIds = new ArrayList<MultiFieldKeyID>();
         OperationType opType = sm.getOperationType();
         HashMap cadIdToOldRevIdMap = new HashMap();
         for(int i = 0; i< elemArray.length; i++) 
         {    
            OperationElement elem = elemArray[i];
            elem.getCADIdentifier().getCADType();
            MultiFieldKey mfKey = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getMultiFieldKey(getItemType());
            SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
            MultiFieldKeyID oldMfkID = SOAItemHelper.getExistingMFKID(elem);
            MultiFieldKeyID newMfkID = oldMfkID.createCopy();
            // The item is marked as not known in the PDM because its type and key are about to
            // change and any earlier lookup no longer applies.
            soaInfo.setItemInPDMUnknown();  
            // a different multi field key needs a new id, otherwise only the item type changes
            if(!mfKey.equals(((SOAInfo)soaInfo).getMultiFieldKeyID().getMultiFieldKey()))
            {  
               newMfkID = SOAItemHelper.getNewMultiFieldKeyID(elem);
            }
            else
            {
               newMfkID.setItemType(getItemType());
            }
            soaInfo.setMultiFieldKeyID(newMfkID);
            // During check-in the revision is cleared so the revision for the new item type can be
            // worked out, and the old value is kept per CAD identifier to restore blanks
            // afterward.
            if(opType.isCheckIn())
            {
               // remember the old revision id and clear it
               cadIdToOldRevIdMap.put(elem.getCADIdentifier(), soaInfo.getItemRevision());
               soaInfo.setItemRevision("");
            }
            
            // Item type attribute mapping is applied only outside check-in and only when the
            // caller allows it.
            if (!opType.isCheckIn() && canApplyItemTypeMapping)
            {
               PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
               pdmOH.setItemTypeAttrMapping(new OperationElement[] {elem}, null);
            }
           
              // apply the PDM info MFK attribute values
                AttributeInfoCollection pdmInfoMFK = sm.getAttributeMap().cadToPDMInfoMFK(elem);
                if (pdmInfoMFK != null)
                {
                    AttributeValueCollection values = sm.newAttributeValueCollection();
                    if (cad.getAttributes(elem, pdmInfoMFK, values)) 
                    {
                        elem.getPDMInfo().setAttributeItemTypeChange(values);
                    }
                }
            
            // copy the MFK attributes that are not PDM info attributes
             attrCopier.cadToPDM(elem,null, AttributeCopier.CadToPdmMappingType.cadToPDMNonPDMInfoMFK);
             
             // apply the non-MFK PDM info attribute values
             AttributeInfoCollection info = sm.getAttributeMap().cadToPDMInfoNonMFK(elem);
             if (info != null)
               {
                   AttributeValueCollection values = sm.newAttributeValueCollection();
                   if (cad.getAttributes(elem, info, values)) 
                   {
                      elem.getPDMInfo().setAttributeItemTypeChange(values);
                   }
               }
         
              // For check-in the id just written by the attribute copies is taken as the new key,
              // and the old key is put back on the element so the later find step starts from the
              // original item; the new ids are collected in element order for that step.
              if(opType.isCheckIn())
              {
                  newMfkID = SOAItemHelper.getExistingMFKID(elem);
                  ((SOAInfo)elem.getPDMInfo()).setMultiFieldKeyID(oldMfkID);
                  c = elem.getOperationCollection();
                  newMFKIds.add(newMfkID);
              }
            }
          // The array is sized to all elements, but only check-in adds ids, so for other
          // operations it stays all null; it is only used when c is set, which also requires
          // check-in.
          int n = elemArray.length; 
          MultiFieldKeyID[] mfkIDs = new MultiFieldKeyID[n];
          mfkIDs = (MultiFieldKeyID[])newMFKIds.toArray(mfkIDs);
  
           // c is set only in the check-in branch, so the find and revision update run only when
           // at least one element was processed during check-in.
           if(c != null && opType.isCheckIn())
           {
               List elemsToUpdateRevID = updateRevisionIdsForItemTypeChange(elems,cadIdToOldRevIdMap);
               boolean resetDatasetInfo = true;
               SOAItemHelper.setMultiFieldKeyAndFind(elemArray, mfkIDs, true, resetDatasetInfo);
               SOAItemHelper.updateRevisionIdByItemType(elemsToUpdateRevID);
           }
      }
      catch(CADPDMException e1)
      {
         LogHolder.debug(e1.getLocalizedMessage());
      }
   }
   
   private List updateRevisionIdsForItemTypeChange(Collection elems,HashMap cadIdToOldRevIdMap)
   {    
      List elemsToUpdateRevID = null;
       // restores the stored revision ids
       for (Iterator iter = elems.iterator(); iter.hasNext();)
       {
           OperationElement elem = (OperationElement) iter.next();
           SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
           String oldRevID =  (String)cadIdToOldRevIdMap.get(elem.getCADIdentifier());
           // The list is created on the first element, so it is null only when elems is empty.
           if(elemsToUpdateRevID == null)
           {   
               elemsToUpdateRevID = new ArrayList();
           }
           // reset only rev ids that are blank
           if(ObjectUtil.isEmpty(soaInfo.getItemRevision()))
           {
               elemsToUpdateRevID.add(elem);
               soaInfo.setItemRevision(oldRevID);
           }
       }
       return elemsToUpdateRevID;
    }

   /**
    * Checks whether a date string parses with the GUI date format.
    * 
    * @param sDate
    *           The date to check
    * @return true if valid date
    */
   private boolean isValidDateFormat(String sDate)
   {
      boolean result = true;
      // Uses the shared GUI date format, so what is valid changes with that pattern.
      SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
      // parse the date
      // if it formats OK, then it is valid
      try
      {
         // Any parse exception, including one caused by a null string, makes the date invalid.
         // Text left over after a valid date does not cause a failure, because
         // SimpleDateFormat.parse(String) only parses from the start.
         inFmt.parse(sDate);
      }
      catch (Exception e)
      {
         result = false;
      }
      return result;
   }
   private ArrayList getPropNameAndDescList(AttributeInfoCollection attrInfos,String itemType,String dsType, PropertiesPanelStyleData.PropertyType propType)
   {
       PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
       ArrayList propList = new ArrayList();
       ArrayList propDescList = new ArrayList();
       ArrayList pdmNameList = new ArrayList();
       ArrayList datasetPropList = new ArrayList();
       HashMap itemCompMap = itemComponentMap.get(itemType);
       HashMap dsCompMap = itemComponentMap.get(dsType);
       for (Iterator attrInfosIter = attrInfos.getIterator(); attrInfosIter
               .hasNext();)
       {
           AttributeInfo attrInfo = (AttributeInfo) attrInfosIter.next();
               SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
               // When a style is set for this property type, hidden properties are dropped before
               // anything is recorded for them; without a style every attribute is listed.
               if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(propType))
               {
                   if (_propertiesPanelStyleData.isPropertyVisible(pdmName, propType))
                   {
                       pdmNameList.add(pdmName);
                   }
                   else
                   {
                       continue;
                   }
               }
               else
               {
                   pdmNameList.add(pdmName);
               }
               boolean isDatasetProp = pdmName.getRootComponentClass().equals(SOAAttributeName.DATASET.toString());
               datasetPropList.add(Boolean.valueOf(isDatasetProp));
               SOAPropertyDescription propDesc;
               try
               {
                   propDesc = pdh
                           .getPropertyDescription(pdmName, itemType, dsType);
                   // fall back to the other descriptor if nothing was found
                   if (propDesc == null)
                   {
                       // Only CREATE and SAVEAS have a counterpart; for any other descriptor the
                       // lookup is repeated with the same helper. The replaced helper is kept for
                       // every later attribute in the loop, so after the first miss the remaining
                       // lookups use the other descriptor.
                       if (_descriptor == Descriptor.CREATE)
                       {
                           pdh = new PropertyDescriptorHelper(Descriptor.SAVEAS);
                       }
                       else if (_descriptor == Descriptor.SAVEAS)
                       {
                           pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
                       }
                       propDesc = pdh
                               .getPropertyDescription(pdmName, itemType, dsType);
                   }
                   if (propDesc != null) 
                   {
                       propDescList.add(propDesc);
                   }
               }
               catch (CADPDMException e)
               {
                   LogHolder.debug(e);
                   continue;
               }
      }
      // The three lists are read back by position: index 0 holds property descriptions, 1 PDM
      // names, 2 dataset flags. Names and flags advance together, but a description is skipped
      // when none is found and the loop continues on an exception after the name and flag are
      // added, so index i of the description list need not match index i of the others.
      propList.add(0, propDescList);
      propList.add(1, pdmNameList);
      propList.add(2, datasetPropList);
      return propList;
   }
}
