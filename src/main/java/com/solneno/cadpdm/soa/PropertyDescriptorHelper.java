package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Manage methods to check and display all item properties: all property descriptors. needed for creating item with non-default form type
 */
public class PropertyDescriptorHelper
{
  // flags to differentiate given object is Item, ItemRevision, Item Master or ItemRevision Master or custom form or Dataset or form on
  // Dataset
  public enum ObjectType{
    ITEM, ITEMMASTER, ITEMREV, ITEMREVMASTER, DATASET, ITEMOTHER, ITEMREVOTHER, DATASETOTHER
  }
  
  /** stores descriptor - needed to get property descriptors */
  private SOADescriptor _soaDescriptor = null;

  /**
   * Creates a property descriptors helper to for fetching the property descriptors.
   * @param descriptor type - could be "Create", "SaveAs" or "Revise".
   */
  public PropertyDescriptorHelper(final Descriptor descriptor)
  {
    // Any descriptor other than SAVEAS or REVISE, including null, falls back to the Create
    // descriptor fetched here.
    SOAPropertyDescriptorManager propDescManager = SOAServiceManagerHolder.get().getSOAPropertyDescriptorManager();

    SOADescriptor soaDescriptor = propDescManager.getCreateDescriptor();
    if (descriptor == Descriptor.SAVEAS)
    {
      soaDescriptor = propDescManager.getSaveAsDescriptor();
    }
    else if (descriptor == Descriptor.REVISE)
    {
      soaDescriptor = propDescManager.getReviseDescriptor();
    }
    setDescriptor(soaDescriptor);
  }

  /**
   * This will fetch & store the descriptor for the specified operation element.
   * @param elem - an <code>OperationElement</code>.
   */
  public PropertyDescriptorHelper(final OperationElement elem)
  {
    // The descriptor type is resolved from the element before the deep-copy load below, because
    // that load compares each sibling's descriptor type against the one stored here.
    this(ServiceManagerHolder.get().getPDMOperationHandler().getDescriptor(elem));
    
    //Passing only SaveAs\Revise DeepCopyData
    if(elem != null){
    	// A null element still gets a Create descriptor from the delegating constructor, but
    	// nothing is loaded from deep-copy data.
    	loadPropertyDescriptorsFromDeepCopy(elem);
    }
    
  }
  
  /*
   * Loads DeepcopyData of SaveAs\Revise to get all property descriptors of checked in elements.
   * */
  public void loadPropertyDescriptorsFromDeepCopy(final OperationElement elem) {
	
	// Only check-in elements carry a collection of siblings to batch. Any other element type
	// leaves the descriptor unchanged.
	if (elem instanceof CheckInElement) { // ChangeItemRevison & ChangeItem  
		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		CheckInCollection cic = (CheckInCollection) elem.getOperationCollection();				
		ArrayList<CheckInElement> elems = new ArrayList<CheckInElement>();
				
		try {
			// Errors from here on are logged at debug level and swallowed, so the caller gets a
			// helper whose descriptor may have no deep-copy descriptions loaded.
			Descriptor descriptor = pdm.getDescriptor(elem); // Here descriptor can be SaveAs or Revise

			// If not fetched through soa create descriptor earlier
			if (!(this.getDescriptor().hasPropertyDescriptionsLoaded(elem))) {
				
				// The sibling scan runs only when the stored descriptor says it needs operation
				// input types from deep copy and has not already loaded them for this element.
				if (this.getDescriptor().needsOperationInputTypesFromDeepCopy()) {
					
					// Every sibling in the collection is checked, not only the given element, so
					// that a single deep-copy request covers all matching elements.
					Iterator iter = cic.getIterator();
					while (iter.hasNext()) {
						CheckInElement checkInElem = (CheckInElement) iter.next();
						Descriptor checkInElemDescriptor = pdm.getDescriptor(checkInElem);
						//Load deepCopyData for matching elements
						if(this.getDescriptor().getDescriptorType() == checkInElemDescriptor )
						{ 
							//checking if not fetchd from deepcopy data
							if(!(this.getDescriptor().hasPropertyDescriptionsLoaded(checkInElem))) {
								// A sibling is queued only if it uses the same descriptor type as
								// this helper and its descriptions are not loaded yet. This keeps
								// already-loaded elements out of a repeated request.
								elems.add(checkInElem);
							}
						}
					}
					// If no sibling qualifies, no deep-copy request is made.
					if(elems.size() > 0) {
						// Any descriptor that is not SaveAs is sent as "Revise".
						String operation = descriptor.isSaveAsDescriptor() ? "SaveAs" : "Revise";
						SOADeepCopyDataHelper soaDeepCopyDataHelper = new SOADeepCopyDataHelper(elems, operation);
						soaDeepCopyDataHelper.loadDeepCopyData(); // This loads property description objects from Deepcopycollection
					}
				}
			}

		} catch (CADPDMException e) {
			LogHolder.debug("Error getting descriptor properties from DeepCopyData ", e);
		}
	}
  }

  /**
   * Gets the stored descriptor.
   * @return the descriptor
   */
  private SOADescriptor getDescriptor()
  {
    return _soaDescriptor;
  }

  /**
   * Sets the descriptor that contains the property descriptors.
   * @param soaDescriptor - descriptor
   */
  private void setDescriptor(final SOADescriptor soaDescriptor)
  {
    _soaDescriptor = soaDescriptor;
  }

  /**
   * Gets all secondary descriptors for the specified type.
   * @param type - String
   * @return all secondary descriptors
   */
  private Collection<SecondaryDescriptor> getSecondaryDescriptors(final String type)
  {
    return _soaDescriptor.getSecondaryDescriptors(type);
  }

  /**
   * Gets all the descriptor properties for specified types (e.g. item type, dataset type).
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return a <code>AttributeInfoCollection</code> that contains all descriptor properties
   * @throws CADPDMException in case fetch of descriptor information fails.
   */
  public AttributeInfoCollection getAllDescriptorProperties(final String itemType, final String dsType)
      throws CADPDMException
  {
    return getPropertyDescriptors(itemType, dsType, false);
  }

  /**
   * Gets all required descriptor properties for specified types (e.g. item type, dataset type).
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return a <code>AttributeInfoCollection</code> that contains all descriptor properties
   * @throws CADPDMException in case fetch of descriptor information fails.
   */
  public AttributeInfoCollection getRequiredDescriptorProperties(final String itemType, final String dsType)
      throws CADPDMException
  {
    return getPropertyDescriptors(itemType, dsType, true);
  }

  /**
   * Gets descriptor properties that use an existing NX object as template. The descriptor is needed when doing "SaveAs" operation. All
   * properties descriptors of originals which shall be copied are returned through this method.
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return a <code>AttributeInfoCollection</code> that contains all descriptor properties
   * @throws CADPDMException in case fetch of descriptor information fails.
   */
  public AttributeInfoCollection getCopyFromOriginalDescriptorProperties(final String itemType, final String dsType)
      throws CADPDMException
  {
    // The full set is filtered here, not only the required subset, so that optional
    // copy-from-original properties are included.
    AttributeInfoCollection attrInfos = getPropertyDescriptors(itemType, dsType, false);

    // The result is null when the full set is empty and an empty collection when nothing is
    // flagged. Callers must handle both cases.
    AttributeInfoCollection newAttrInfos = null;
    Iterator iter = attrInfos.getIterator();
    while (iter.hasNext())
    {
      AttributeInfo attrInfo = (AttributeInfo) iter.next();
      if (newAttrInfos == null)
      {
        newAttrInfos = new AttributeInfoCollectionImpl();
      }
      if (attrInfo.isCopyFromOriginal())
      {
        newAttrInfos.add(attrInfo);
      }
    }
    return newAttrInfos;
  }

  /**
   * Gets all or only required descriptor properties for specified types (e.g. item type, dataset type).
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @param required if true return only required descriptor properties, if false return only all descriptor properties
   * @return a <code>AttributeInfoCollection</code> that contains all descriptor properties
   * @throws CADPDMException in case fetch of descriptor information fails.
   */
  private AttributeInfoCollection getPropertyDescriptors(final String itemType, final String dsType,
      final boolean required) throws CADPDMException
  {
    // Item-type descriptors are added before dataset-type ones. Duplicates between the two types
    // are not removed.
    AttributeInfoCollection attrInfoCol = new AttributeInfoCollectionImpl();
    ArrayList<AttributeInfo> attrInfoList = new ArrayList<AttributeInfo>();

    // An empty item or dataset type skips that half, so passing two empty types yields an empty
    // collection.
    if (! ObjectUtil.isEmpty(itemType))
    {
      attrInfoList.addAll(getPropDescsItemOrDatasetType(itemType, required));
    }
    if (! ObjectUtil.isEmpty(dsType))
    {
      attrInfoList.addAll(getPropDescsItemOrDatasetType(dsType, required));
    }

    Iterator iter = attrInfoList.iterator();
    while (iter.hasNext())
    {
      AttributeInfo attrInfo = (AttributeInfo) iter.next();
      attrInfoCol.add(attrInfo);
    }
    return attrInfoCol;
  }

  /**
   * Collects all property descriptor for specified type and returns it.
   */
  private ArrayList<AttributeInfo> getPropDescsItemOrDatasetType(final String type, final boolean required)
      throws CADPDMException
  {
    ArrayList<AttributeInfo> attrInfoList = new ArrayList<AttributeInfo>();

    Collection<SecondaryDescriptor> secDescs = getSecondaryDescriptors(type);
    // A type with no secondary descriptors contributes nothing rather than failing.
    if (secDescs != null)
    {
      Iterator<SecondaryDescriptor> iter = secDescs.iterator();
      while (iter.hasNext())
      {
        SecondaryDescriptor secDesc = iter.next();
        attrInfoList.addAll(getPropertyDescriptor(secDesc, required));
      }
    }
    return attrInfoList;
  }

  /**
   * Collects property descriptor for given specified secondary descriptor.
   * @param sec descriptor
   * @param isRequired depending on this flag either all property descriptors are add to collector or only required
   * @return a collection of attribute info which contains properties descriptors which shall be displayed
   * @throws CADPDMException in case unable to get descriptor
   */
  private ArrayList<AttributeInfo> getPropertyDescriptor(final SecondaryDescriptor sec, final boolean isRequired)
      throws CADPDMException
  {
    ArrayList<AttributeInfo> infos = new ArrayList<AttributeInfo>();

    // The returned list is the secondary descriptor's own list, and the caller appends it into its
    // own list.
    if (isRequired)
    {
      infos = sec.getRequiredAttrInfos();
    }
    else
    {
      infos = sec.getAllAttributeInfos();
    }
    return infos;
  }
                                        
  /**
   * Gets all optional property descriptor
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return all optional property descriptor
   * @throws CADPDMException if error occurred obtaining property descriptors
   */
  public LinkedHashMap<String, AttributeInfoCollection> getOptionalPropertyDescriptors(String itemType, String dsType)
      throws CADPDMException
  {
    // Insertion order is kept so that categories appear in slot order: Item, Item Master,
    // ItemRevision, ItemRevision Master, Dataset, then the named forms.
    LinkedHashMap<String, AttributeInfoCollection> result = new LinkedHashMap<String, AttributeInfoCollection>();
    String[] types = getListOfOptionalPropDescCategories(itemType, dsType);

    for (int i = 0; i < types.length; i++)
    {
      // A null slot means that category has no optional properties, so it is skipped.
      if (types[i] != null)
      {
        ArrayList<AttributeInfo> attrInfos = null;
        String objType = null;
        // Slots 0 to 4 are fixed categories. The slot index, not the stored string, selects the
        // lookup; for slots 1 to 3 the stored string is only a business object name.
        if (i == 0) // Item
        {
          objType = "Item";
          // Slots 0 to 3 are looked up against the item type and slot 4 against the dataset type.
          attrInfos = getOptionalAttrInfos(itemType, objType, null, true);
        }
        else if (i == 1) // Item master
        {
          objType = "Item Master";
          attrInfos = getOptionalAttrInfos(itemType, objType, null, true);
        }
        else if (i == 2) // Item revision
        {
          objType = "ItemRevision";
          attrInfos = getOptionalAttrInfos(itemType, objType, null, true);
        }
        else if (i == 3) // Item revision master
        {
          objType = "ItemRevision Master";
          attrInfos = getOptionalAttrInfos(itemType, objType, null, true);
        }
        else if (i == 4) // Dataset 
        {
          objType = "Dataset";
          attrInfos = getOptionalAttrInfos(dsType, objType, null, false);
        }
        else // custom form and form on dataset
        {
          // Item custom form
          attrInfos = getOptionalAttrInfos(itemType, "Form", types[i], true);
          objType = types[i];

          //get optional properties descriptors for form on a dataset with name types[i]
          ArrayList<AttributeInfo> dsFormPropDescs = getOptionalAttrInfos(dsType, "Form", types[i], false);
          objType = types[i];
          attrInfos.addAll(dsFormPropDescs);
        }

        // Only non-required entries are kept. A category whose entries are all required gets no
        // map entry.
        if ((objType != null) && (attrInfos != null))
        {
          AttributeInfoCollection info = new AttributeInfoCollectionImpl();
          Iterator<AttributeInfo> iter = attrInfos.iterator();
          while (iter.hasNext())
          {
            AttributeInfo attrInfo = iter.next();
            if (! attrInfo.isRequired())
            {
              info.add(attrInfo);
            }
          }
          // store the optional property descriptors under the category name
          if (info.getSize() != 0)
          {
            // When two slots carry the same form name, the later slot's collection replaces the
            // earlier one in the map.
            result.put(objType, info);
          }

        }
      }
    }
    return result;
  }

  /**
   * Gets the optional attribute infos of the given object type (item, master forms, custom forms, dataset or form on dataset).
   */
  private ArrayList<AttributeInfo> getOptionalAttrInfos(final String itemOrDatasetType, final String objType, final String formType, boolean isItemType)
      throws CADPDMException
  {
    ArrayList<AttributeInfo> attrInfos = new ArrayList<AttributeInfo>();

    // A true isItemType looks up against the item type's descriptors. A false value treats the
    // type as a dataset type.
    if (isItemType)
    {
      
      // Object type names are matched without regard to case. An unknown name falls through to the
      // custom form search.
      if (objType.equalsIgnoreCase("Item")) // Item form
      {
        SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, null, ObjectType.ITEM);
        // This lookup assumes the item type has a descriptor of this kind. The returned list is
        // used as it stands.
        attrInfos = secDesc.getOptionalAttrInfos();

      }
      else if (objType.equalsIgnoreCase("Item Master")) // Item master form
      {
        SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, null, ObjectType.ITEMMASTER);
        attrInfos = secDesc.getOptionalAttrInfos();
      }
      else if (objType.equalsIgnoreCase("ItemRevision")) // item revision form
      {
        SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, null, ObjectType.ITEMREV);
        attrInfos = secDesc.getOptionalAttrInfos();
      }
      else if(objType.equalsIgnoreCase("ItemRevision Master")) // item revision master form 
      {
        SecondaryDescriptor secDesc =  getSecondaryDescriptor(itemOrDatasetType, null, ObjectType.ITEMREVMASTER);
        attrInfos = secDesc.getOptionalAttrInfos();
      }
      else
      {
        // get the property descriptors for formType
        String[] itemCustomForms = getOtherObjNames(itemOrDatasetType, ObjectType.ITEM); // Custom item form

        // A form name is looked up among item forms first and then among item revision forms. If
        // both contain it, the item revision result replaces the item one.
        if (itemCustomForms != null)
        {
          for (int j = 0; j < itemCustomForms.length; j++) // find the form schema associated with given form type
          {
            // With a null formType, no item or item revision custom form matches and the empty
            // list is returned.
            if ((formType !=null) && formType.equals(itemCustomForms[j])){
            
              SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, formType, ObjectType.ITEMOTHER);
              attrInfos = secDesc.getOptionalAttrInfos();
              break; // Return from the for loop once given formType found
            }
          }
        }

        String[] itemRevisionCustomForms = getOtherObjNames(itemOrDatasetType, ObjectType.ITEMREV); // Custom item rev form
        if (itemRevisionCustomForms != null)
        {
          for (int j = 0; j < itemRevisionCustomForms.length; j++) // find the form schema associated with given form type
          {

            if ((formType !=null) && formType.equals(itemRevisionCustomForms[j]))
            {
              SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, formType, ObjectType.ITEMREVOTHER);
              attrInfos = secDesc.getOptionalAttrInfos();
              break;
            }
          }
        }
      }
    }
    else
    // it has to be dataset type
    {
      if (objType.equalsIgnoreCase("Dataset")) // Dataset
      {
        SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, null, ObjectType.DATASET);
        attrInfos = secDesc.getOptionalAttrInfos();
      }
      else
      {

        String[] datasetCustomForms = getOtherObjNames(itemOrDatasetType, ObjectType.DATASET); // form on dataset
        if (datasetCustomForms != null)
        {
          for (int j = 0; j < datasetCustomForms.length; j++) // find the form schema associated with given form type
          {
            // Unlike the item-side search, a null formType matches the first dataset form found.
            if ((formType == null) || formType.equals(datasetCustomForms[j]))
            {
              
              SecondaryDescriptor secDesc = getSecondaryDescriptor(itemOrDatasetType, formType, ObjectType.DATASETOTHER);
              attrInfos = secDesc.getOptionalAttrInfos();
              break;
            }
          }
        }
      }
    }
    // The list is empty when no branch found a match.
    return attrInfos;
  }

  /**
   * Method returns a String array containing all the different property descriptor categories (Item, Item Master, ItemRevision,
   * ItemRevision Master, item form, item revision form, form on dataset). 
   * These categories will be displayed on the "Additional Settings" panel of the Create, SaveAs, Dataset edit wizard pages.
   * At position 0 in this String array, the String of which is stored the corresponding type of item (ex: Document or Item),
   * is always reserved to the Item category. Same for position 1 for Item Master, position 2 for ItemRevision, and position 3 for ItemRevision Master and position 4 for Dataset.
   * At position 5 and up (if there is more than one form on item, item revision or dataset),
   * the String stored are the custom form or form names for item, item revision or dataset.
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return list of all categories of optional property descriptors
   * @throws CADPDMException
   *           if error occurred obtaining property descriptors
   */
  public String[] getListOfOptionalPropDescCategories(final String itemType, final String dsType) throws CADPDMException
  {
    String[] result = null;
    // Slots 0 to 4 are always allocated, even when those categories end up null. Forms are added
    // only when they have at least one optional property.
    int count = 5; // 1: Item, 2: Item Master, 3: Item Revision 4: Item revision master, 5: dataset
    // The count pass and the fill pass below must use the same test, or the fill index would
    // overrun the array. For example, with 2 qualifying item forms, 0 item revision forms and 1
    // dataset form, the length is 5 + 2 + 0 + 1 = 8, and the fill index stops at 8.
    String[] itemForms = getOtherObjNames(itemType, ObjectType.ITEM);
    if (itemForms != null)
    {
      int n = itemForms.length;
      for (int ii = 0; ii < n; ii++)
      {
        if (numOfOptionalOtherPropDesc(itemType, itemForms[ii], "Item") > 0)
        {
          count++;
        }
      }
    }

    String[] itemRevisionForms = getOtherObjNames(itemType, ObjectType.ITEMREV);
    if (itemRevisionForms != null)
    {
      int n = itemRevisionForms.length;
      for (int ii = 0; ii < n; ii++)
      {
        if (numOfOptionalOtherPropDesc(itemType, itemRevisionForms[ii], "ItemRevision") > 0)
        {
          count++;
        }
      }
    }

    String[] datasetForms = getOtherObjNames(dsType, ObjectType.DATASET);
    if (datasetForms != null)
    {
      int n = datasetForms.length;
      for (int ii = 0; ii < n; ii++)
      {
        if (numOfOptionalOtherPropDesc(dsType, datasetForms[ii], "Dataset") > 0)
        {
          count++;
        }
      }
    }

    result = new String[count];

    // Element 0 of the returned pair is the count of optional properties. It is zero when the
    // descriptor is missing, which leaves the slot null.
    if (((Integer)numAndNameOfOptionalPropDesc(itemType, "Item")[0]) > 0)
    {
      // Slot 0 holds the item type and slot 4 the dataset type, while slots 1 to 3 hold the
      // business object name of the matching form.
      result[0] = itemType; // put item type name at position 0 of result
    }

    if (((Integer)numAndNameOfOptionalPropDesc(itemType, "Item Master")[0]) > 0) // Item master
    {
      result[1] = (String)numAndNameOfOptionalPropDesc(itemType, "Item Master")[1];
    }

    if (((Integer)numAndNameOfOptionalPropDesc(itemType, "ItemRevision")[0]) > 0) // Item revision
    {
      result[2] = (String)numAndNameOfOptionalPropDesc(itemType, "ItemRevision")[1];
    }
    
    if (((Integer)numAndNameOfOptionalPropDesc(itemType, "ItemRevision Master")[0]) > 0) // ItemRevision Master
    {
      result[3] = (String)numAndNameOfOptionalPropDesc(itemType, "ItemRevision Master")[1];
    }

    if (((Integer)numAndNameOfOptionalPropDesc(dsType, "Dataset")[0]) > 0) // Dataset
    {
      result[4] = dsType;
    }

    // Form names fill slots from 5 in this order: item forms, item revision forms, dataset forms.
    int jj = 5;
    if (itemForms != null)
    {
      // The names are fetched again in the same order as in the count pass, so the same forms
      // qualify here.
      String[] formNames = getOtherObjNames(itemType, ObjectType.ITEM);
      if (formNames != null)
      {

        int n = formNames.length;
        for (int ii = 0; ii < n; ii++)
        {
          if (numOfOptionalOtherPropDesc(itemType, formNames[ii], "Item") > 0)
          {
            result[jj] = formNames[ii];
            jj++;
          }
        }
      }
    }

    if (itemRevisionForms != null)
    {
      String[] formRevisionNames = getOtherObjNames(itemType, ObjectType.ITEMREV);
      if (formRevisionNames != null)
      {

        int n = formRevisionNames.length;
        for (int ii = 0; ii < n; ii++)
        {
          if (numOfOptionalOtherPropDesc(itemType, formRevisionNames[ii], "ItemRevision") > 0)
          {
            result[jj] = formRevisionNames[ii];
            jj++;
          }
        }
      }
    }

    if (datasetForms != null)
    {
      String[] formNames = getOtherObjNames(dsType, ObjectType.DATASET);
      if (formNames != null)
      {
        int n = formNames.length;
        for (int ii = 0; ii < n; ii++)
        {
          if (numOfOptionalOtherPropDesc(dsType, formNames[ii], "Dataset") > 0)
          {
            result[jj] = formNames[ii];
            jj++;
          }
        }
      }
    }
    return result;
  }

  /**
   * Method returns the number of optional property descriptor other than item, item revision, item master, item master rev types. 
   * 'otherobj' can be item or item revision form or dataset subtypes.
   * @param itemType Item type (e.g. "Document", "Part")
   * @param formName String name containing information about given custom item/item revison form
   * @param otherObjParent parent of the given 'otherObj'. For example if 'otherObj' is a
   *            dataset then 'otherObjParent' is "Dataset".
   * @return the number of optional property descriptors for item forms
   * @throws CADPDMException
   *           if error occurred obtaining property descriptors
   */
  private int numOfOptionalOtherPropDesc(final String itemType, final String formName, final String otherObjParent) throws CADPDMException
  {
    // The count is zero when no form with that name exists under the given parent.
    int result = 0;
    SecondaryDescriptor secDesc = null;

    //get the proper secondaryDescriptor
    if (otherObjParent.equalsIgnoreCase("Item"))
    {
      // Only "Item", "ItemRevision" and "Dataset" are recognised, without regard to case. Any
      // other parent leaves the count at 0.
      secDesc = getSecondaryDescriptor(itemType, formName, ObjectType.ITEMOTHER);
    }
    else if(otherObjParent.equalsIgnoreCase("ItemRevision")){
      secDesc = getSecondaryDescriptor(itemType, formName, ObjectType.ITEMREVOTHER);
    }
    else if(otherObjParent.equalsIgnoreCase("Dataset")){
      secDesc = getSecondaryDescriptor(itemType, formName, ObjectType.DATASETOTHER);
    }
    
    // get the property decsriptors for given formName (item/item rev form or dataset name)
    if (secDesc != null)
    {
      SOAPropertyDescription[] propDesc = secDesc.getPropDescriptors();

      for (int j = 0; j < propDesc.length; j++)
      {
        // Only properties not marked required are counted.
        if (! propDesc[j].isRequired())
        {
          result++;
        }
      }
    }
    return result;
  }

  /**
   * Returns number of optional properties for given existing form name and the form name itself.
   * The asked property descriptor is of type (item, item revision or dataset)
   * and a form (item, item rev or on dataset) with the form name should be already existing on the searched object type (item, item revision or dataset)
   * @param itemType Item type (e.g. "Document", "Part")
   * @param objType the parent object of which you want to get forms. 
   *        Input string "Item" indicates form on item; "ItemRevision" indicates form on item revision;
   *        It can also be a dataset subtype (for forms on dataset)
   * @return object array. Object[0] is an integer signifying the number of optional property descriptor
   *         Object[1] is name of item or item rev or dataset with associated property descriptions
   * @throws CADPDMException
   *           if error occurred obtaining property descriptors
   */
  private Object[] numAndNameOfOptionalPropDesc(final String itemType, final String objType) throws CADPDMException
  {
    // info[0] is an integer signifying the number of property descriptor
    // info[1] is name of master item or item rev or dataset with associated property descriptions
    Object[] optPropNumAndObjName = new Object[2];
    // The pair defaults to a count of 0 and a null name when no descriptor matches.
    int numOfProps = 0;
    optPropNumAndObjName[0] = numOfProps;
    optPropNumAndObjName[1] = null;
    SecondaryDescriptor secDesc = null;

    //get the proper object type secondary descriptor
    if (objType.equalsIgnoreCase("Item"))
    {
      secDesc = getSecondaryDescriptor(itemType, null, ObjectType.ITEM);
    }
    else if (objType.equalsIgnoreCase("Item Master"))
    {
      secDesc = getSecondaryDescriptor(itemType, null, ObjectType.ITEMMASTER);
    }
    else if (objType.equalsIgnoreCase("ItemRevision"))
    {

      secDesc = getSecondaryDescriptor(itemType, null, ObjectType.ITEMREV);
    }
    else if(objType.equalsIgnoreCase("ItemRevision Master"))
    {
      secDesc = getSecondaryDescriptor(itemType, null, ObjectType.ITEMREVMASTER);
    }
    else if(objType.equalsIgnoreCase("Dataset"))
    {
      // For "Dataset" the first argument is a dataset type, even though the parameter name refers
      // to items.
      secDesc = getSecondaryDescriptor(itemType, null, ObjectType.DATASET);
    }
    
    // get the property decsriptors for given objectType
    if (secDesc != null)
    {
      SOAPropertyDescription[] propDesc = secDesc.getPropDescriptors();

      for (int j = 0; j < propDesc.length; j++)
      {
        if (! propDesc[j].isRequired())
        {
          numOfProps++;
        }
      }
      String businessObjName = secDesc.getBusinessObjName();
      optPropNumAndObjName[0] = numOfProps;
      optPropNumAndObjName[1] = businessObjName;
    }
    return optPropNumAndObjName;
  }
  
  /**
   * Get other objects names- item forms, it rev forms, or dataset forms.
   * @param itemOrDsType item type or dataset type
   * @param parentObjType ITEM, ITEMREV or DATASET for forms on item, item revision or dataset
   * @return array of other object names. If there are no forms then null is returned.
   */
  private String[] getOtherObjNames(final String itemOrDsType, ObjectType parentObjType)
  {
    // The result is null, never an empty array, when there are no matching forms or no descriptors
    // for the type.
    String[] names = null;
    Collection<SecondaryDescriptor> secDescs = getSecondaryDescriptors(itemOrDsType);
    if (secDescs != null)
    {
      ArrayList<String> namesList = new ArrayList<String>();
      Iterator<SecondaryDescriptor> iter = secDescs.iterator();
      while (iter.hasNext())
      {
        SecondaryDescriptor secDesc = iter.next();

        // Only ITEM, ITEMREV and DATASET select forms. Any other parent type yields null.
        switch (parentObjType){
          case ITEM:
            
          if( secDesc.isItemOtherForm())          // add into the names list if it is a item form
          {
            namesList.add(secDesc.getBusinessObjName());
          }
          break;
          case ITEMREV:
          if(secDesc.isItemRevOtherForm()){            // adds to the names list if it is a item revision form
            namesList.add(secDesc.getBusinessObjName());
          }
          break;
          case DATASET:
            if(secDesc.isDatasetForm()){            // adds to the name list if it is a dataset form
              namesList.add(secDesc.getBusinessObjName());
            }
          break;
          default:
          break;
        }
      }

      if (namesList.size() > 0)
      {
        names = new String[namesList.size()];
        names = namesList.toArray(names);
      }
    }
    return names;
  }

  /**
   * Gets property descriptor
   * @param attributeName pdm attribute name
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return the requested property description
   * @throws CADPDMException in case error occur retrieving part types
   */
  public SOAPropertyDescription getPropertyDescription(final SOAAttributeName attributeName, final String itemType, final String dsType)
      throws CADPDMException
  {
    SOAPropertyDescription result = null;
    String itemOrDatasetType = itemType;

    
      String rootCompClass = attributeName.getRootComponentClass();
    
    // Attributes rooted at a dataset are looked up under the dataset type when one is given.
    // Otherwise the item type is used.
    if (rootCompClass.equals(SOAAttributeName.DATASET.toString()))
    {
      if (dsType != null)
      {
        itemOrDatasetType = dsType;
      }
    }
    Collection<SecondaryDescriptor> secondaryDescs = getSecondaryDescriptors(itemOrDatasetType);
    if (secondaryDescs != null)
    {
      SOAPropertyDescription[] propDescs = getPropertyDescriptions(attributeName, itemOrDatasetType);
      if (propDescs != null)
      {
        for (int i = 0; i < propDescs.length; i++)
        {
          SOAPropertyDescription propDesc = propDescs[i];
          // Property names are compared without regard to case, and the first match wins.
          if(propDesc.getName().equalsIgnoreCase(attributeName.getPropertyName())){
            result = propDesc;
            break;
          }
        }
      }
    }
    
    return result;
  }

  /**
   * Gets property descriptors array
   * @param attributeName pdm attribute name
   * @param type Item type (e.g. "Document", "Part")
   * @return the property description array
   * @throws CADPDMException in case error occur retrieving part types
   */
  private SOAPropertyDescription[] getPropertyDescriptions (final SOAAttributeName attributeName, String type)
      throws CADPDMException
  {
    SOAPropertyDescription[] result = null; //list of property description
    
    String compClass = attributeName.getComponentClass(); //component class
    String rootComponentClass = attributeName.getRootComponentClass(); //the root of component class
    String rootComponentType = attributeName.getRootComponentType(); //the root component type
    String componentType = attributeName.getComponentType(); //component class type
    
    String itemMasterName;    // form on item master
    String revisionName;      // form on item rev
    String itemRevMasterName;  // form on item rev master

    // if the given type is null or empty then use Item type
    if (type == null || type.isEmpty())
    {
      type = "Item";
    }
    
    // Item
    if (compClass == "Item") 
    {
      // A null component type accepts whatever descriptor the type has. A non-null one must name
      // that descriptor's object.
      if (componentType == null || componentType.equals(type))  
      {
        result = getPropertyDescriptions(type, null, ObjectType.ITEM);
      }
    }
    // Item Master
    else if (compClass == "Item Master")        // item master form on item
    {
      // getBusinessObjName returns an empty string when there is no master descriptor, so a
      // non-null component type cannot match it.
      itemMasterName = getBusinessObjName(type, ObjectType.ITEMMASTER);
      if (componentType == null || componentType.equals(itemMasterName))  
      {
        result = getPropertyDescriptions(type, null, ObjectType.ITEMMASTER);
      }
    }
    // Item Revision 
    else if (compClass == "ItemRevision") 
    {
      revisionName = getBusinessObjName(type, ObjectType.ITEMREV);
      if (componentType == null || componentType.equals(revisionName))  
      {
        result = getPropertyDescriptions(type,null, ObjectType.ITEMREV);
      }
    }
    // Item Revision Master
    else if (compClass == "ItemRevision Master")  // item revision master form on item rev
    {
      itemRevMasterName = getBusinessObjName(type, ObjectType.ITEMREVMASTER);
      if (componentType == null || componentType.equals(itemRevMasterName))  
      { 
        // get the property decsriptors for item rev master
         result = getPropertyDescriptions(type, null, ObjectType.ITEMREVMASTER);
      }
    }
    // Dataset
    else if (compClass == "Dataset") 
    {
      if (componentType == null || componentType.equals(type))
      {
        result = getPropertyDescriptions(type, null, ObjectType.DATASET);
      }
    }
    // Form. The property descriptor of form on item, item revision or dataset is required 
    else if (compClass == "Form") 
    {
      //it's on Item
      
      if (rootComponentClass == "Item" &&
          (rootComponentType == null || rootComponentType.equals(type)))
      {
        itemMasterName = getBusinessObjName(type, ObjectType.ITEMMASTER);
        // A form whose component type names the item master form is served by the master
        // descriptor, not by the custom form search.
        if (! itemMasterName.equalsIgnoreCase(attributeName.getComponentType()))
        {

          result = getPropertyDescriptions(type, attributeName.getComponentType(), ObjectType.ITEMOTHER);
        }
        else
        {
          //the property descriptions of item master could be accessed using IMAN_master_form
          result = getPropertyDescriptions(type,null,ObjectType.ITEMMASTER);
        }
        
      }
      //it's on ItemRevision
      if(rootComponentClass == "ItemRevision")
      {
        revisionName = getBusinessObjName(type, ObjectType.ITEMREV);
        if (rootComponentType == null || rootComponentType.equals(revisionName))
        {
          itemRevMasterName = getBusinessObjName(type, ObjectType.ITEMREVMASTER); 
          // The revision master form is handled like the item master form above, this time on the
          // revision side.
          if ( !itemRevMasterName.equalsIgnoreCase(attributeName.getComponentType()))
          {
            result = getPropertyDescriptions(type, attributeName.getComponentType(), ObjectType.ITEMREVOTHER);
          }
          else
          {
            //the property descriptions of item revision master could be accessed using IMAN_master_form_rev.
            result = getPropertyDescriptions(type,null,ObjectType.ITEMREVMASTER);
          }
        }
      }
      //it's on a dataset
      if(rootComponentClass == "Dataset")
      {
        if (rootComponentType == null || rootComponentType.equals(type))
        {
          result = getPropertyDescriptions(type, attributeName.getComponentType(), ObjectType.DATASETOTHER);
        }
      }
    }
    
    return result;
  }

  /**
   * Gets property descriptors array
   * @param type Item  or dataset type (e.g. "Document", "Part")
   * @param formType form on type 
   * @param objType Item type, Item Revision type, Dataset type, other item form, other item rev form
   * @return the property description array
   * @throws CADPDMException in case error occur retrieving prop description
   */
  private SOAPropertyDescription[] getPropertyDescriptions (final String type, final String formType, final ObjectType objType )
  throws CADPDMException
  {
    SOAPropertyDescription[] result = null;
    SecondaryDescriptor secDesc = getSecondaryDescriptor(type, formType, objType);
    if (secDesc != null)
    {
      result = secDesc.getPropDescriptors();
    }
    return result;
  }

  /**
   * Tries to return the business object name of the object specific  type
   * @param type Type to get the info for; item or dataset type
   * @param objType Item type, ItemRevision type, master forms, dataset or forms
   * @return the business object name of the object specific type
   * */
  public String getBusinessObjName(final String type, final ObjectType objType)
  {
    // Returns an empty string, not null, when no descriptor of this kind exists.
    String result = "";
    
    SecondaryDescriptor secondaryDesc = getSecondaryDesc(type, objType);
    if(!ObjectUtil.isEmpty(secondaryDesc)){
      result = secondaryDesc.getBusinessObjName();
    }
    return result;
  }
  
  /**
   * Tries to get the secondary descriptor in the soa descriptor
   * @param type Type to get the info for; item or dataset type
   * @param objType Item type, ItemRevision type, master forms, dataset or forms
   * @return the secondary descriptor of the object
   * */
  private SecondaryDescriptor getSecondaryDesc(String type, ObjectType objType) {
    SecondaryDescriptor result = null;
    
    Collection<SecondaryDescriptor> secDescs = getSecondaryDescriptors(type);
    
    if (secDescs != null)
    {
      Iterator<SecondaryDescriptor> iter = secDescs.iterator();
      while (iter.hasNext())
      {
        SecondaryDescriptor secDesc = iter.next();

        switch (objType){
          case ITEM:
            if(secDesc.isItem()){
              result = secDesc;
            }
            break;
          case ITEMREV:
            if(secDesc.isItemRev()){
              result = secDesc;
            }
            break;
          case DATASET:
            if(secDesc.isDataset()){
              result = secDesc;
            }
            break;
          case ITEMMASTER:
            if(secDesc.isItemMaster()){
              result = secDesc;
            }
            break;
          case ITEMREVMASTER:
            if(secDesc.isItemRevMaster()){
              result = secDesc;
            }
            break;
          case ITEMOTHER:
            if(secDesc.isItemOtherForm()){
              result = secDesc;
            }
            break;
          case ITEMREVOTHER:
            if(secDesc.isItemRevOtherForm()){
              result = secDesc;
            }
            break;
          case DATASETOTHER:
            if(secDesc.isDatasetForm()){
              result = secDesc;
            }
            break;  
          default:
            break; 
        }
        
        // Stops at the first descriptor matching the kind, so the order of the collection decides
        // which one is returned.
        if(!ObjectUtil.isEmpty(result)){
          break;
        }
      }
    }
    return result;
  }

  /**
   * Retrieves business object name and operation. It uses the passed in pdmName to determine which descriptor and property information
   * to retrieve.
   * @param attributeName pdm attribute name
   * @param itemType Item type (e.g. "Document", "Part")
   * @param datasetType Dataset type (e.g. "MSExcel", "UGMASTER")
   * @return string array containing 2 values: business object name at index 0 and operation at index 1
   * @throws CADPDMException in case error occur retrieving obtaining business object name and operation
   */
  public String[] getBusinessObjectNameAndOperation(final SOAAttributeName attributeName, final String itemType,
      final String datasetType) throws CADPDMException
  {
    // Both entries stay null when no descriptor matches or when the component type names a
    // different object.
    String[] result = new String[2];
    String compClass = attributeName.getComponentClass();       // the class of the component
    String rootCompClass = attributeName.getRootComponentClass(); // the root component class of the component (ex: item master)
    String componentTypeName =  attributeName.getComponentType();    //the type of object desired. ex: item master form name

    // If it is a dataset forms and a dataset type is given
    // then use dataset type
    String itemOrDatasetType = itemType;
    // The dataset type replaces the item type only for dataset-rooted attributes, and only when it
    // is non-null.
    if (rootCompClass.equals(SOAAttributeName.DATASET.toString()))
    {
      if (datasetType != null) {
        itemOrDatasetType = datasetType;
      }
    }

    // If given type is empty use item type
    if (ObjectUtil.isEmpty(itemOrDatasetType))
    {
      itemOrDatasetType = "Item";
    }

    SecondaryDescriptor secondaryDesc = null;

    // Item
    if (compClass == "Item")
    {
      secondaryDesc = getSecondaryDesc(itemOrDatasetType, ObjectType.ITEM);
    }
    // ItemRevision
    else if (compClass == "ItemRevision") 
    {
      secondaryDesc = getSecondaryDesc(itemOrDatasetType, ObjectType.ITEMREV);
    }
    // Item Master
    else if (compClass == "Item Master") 
    {
      secondaryDesc = getSecondaryDesc(itemOrDatasetType, ObjectType.ITEMMASTER);
    }
    // ItemRevision Master
    else if(compClass == "ItemRevision Master"){
      secondaryDesc = getSecondaryDesc(itemOrDatasetType, ObjectType.ITEMREVMASTER);
    }
    // Form. The property descriptor of form on item, item revision or dataset is required 
    else if (compClass == "Form")
    {
      if (rootCompClass == "Item")
      {
        secondaryDesc = componentTypeName == null ? getSecondaryDesc(itemOrDatasetType, ObjectType.ITEMOTHER)
            : getSecondaryDescriptor(itemOrDatasetType, componentTypeName, ObjectType.ITEMOTHER);
      }
      if(rootCompClass == "ItemRevision"){
        secondaryDesc = componentTypeName == null ? getSecondaryDesc(itemOrDatasetType, ObjectType.ITEMREVOTHER)
            : getSecondaryDescriptor(itemOrDatasetType, componentTypeName, ObjectType.ITEMREVOTHER);
      }
      if (rootCompClass == "Dataset")
      {
        secondaryDesc = componentTypeName == null ? getSecondaryDesc(itemOrDatasetType, ObjectType.DATASETOTHER)
            : getSecondaryDescriptor(itemOrDatasetType, componentTypeName, ObjectType.DATASETOTHER);
      }
    }
    // Dataset
    else if (compClass == "Dataset")
    {
      secondaryDesc = getSecondaryDesc(itemOrDatasetType, ObjectType.DATASET);
    }

    if (secondaryDesc!= null)
    {
      String businessObjectName = secondaryDesc.getBusinessObjName();
      // A null component type accepts any business object. A non-null one must equal it exactly,
      // with case counting.
      if (componentTypeName == null || componentTypeName.equals(businessObjectName))
      {
        result[0] = businessObjectName;
        result[1] = secondaryDesc.getOperationName();
      }
    }
    return result;
  }
  
  
  /**
   * Tries to get the proper secondary descriptor from one of the dictionaries.
   * @param type Type to get the info for; item or dataset type
   * @param otherObjName other object name in case the object to get is a form (either on item or item rev or dataset)
   * @param objType Item type, ItemRevision type, master forms, dataset or other object type such as a form on an item
   * @return the secondary descriptor of the object
   * */
  private SecondaryDescriptor getSecondaryDescriptor(final String type, final String otherObjName,
      final ObjectType objType)
  {
    SecondaryDescriptor result = null;

    Collection<SecondaryDescriptor> secondaryDescs = getSecondaryDescriptors(type);

    if (secondaryDescs != null)
    {
      Iterator<SecondaryDescriptor> iter = secondaryDescs.iterator();
      while (iter.hasNext())
      {
        SecondaryDescriptor sec =  iter.next();
        switch (objType){
          case ITEM:
            if(sec.isItem()){
              result = sec;
            }
            break;
          case ITEMREV:
            if(sec.isItemRev()){
              result = sec;
            }
            break;
          case DATASET:
            if(sec.isDataset()){
              result = sec;
            }
            break;
          case ITEMMASTER:
            if(sec.isItemMaster()){
              result = sec;
            }
            break;
          case ITEMREVMASTER:
            if(sec.isItemRevMaster()){
              result = sec;
            }
            break;
          case ITEMOTHER:
            if (sec.isItemOtherForm() && sec.getBusinessObjName().equalsIgnoreCase(otherObjName))
            {
              result = sec;
            }
            break;
          case ITEMREVOTHER:
            if (sec.isItemRevOtherForm() && sec.getBusinessObjName().equalsIgnoreCase(otherObjName))
            {
              result = sec;
            }
            break;
          case DATASETOTHER:
            if (sec.isDatasetForm() && sec.getBusinessObjName().equalsIgnoreCase(otherObjName))
            {
              result = sec;
            }
            break;
          default:
            break;
        }

        // The first match wins, so the order of the descriptor collection decides which entry is
        // returned.
        if (result != null)
        {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Gets attribute value for specified pdm name
   * @param values attributes
   * @param attrName pdm name
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER") TODO: Not good, should only get itemType or datasetType.
   * @return value
   */
  public AttributeValue getPropDescValue(final AttributeValueCollection values, final SOAAttributeName attrName,
      final String itemType, final String dsType)
  {
    AttributeValue result = null;
    try
    {
      Iterator iter = values.getIterator();
      while (iter.hasNext())
      {
        AttributeValue attrValue = (AttributeValue) iter.next();
        // Every attribute's PDM name is assumed to be a SOAAttributeName. An exact equality match
        // is tried before the slower description comparison.
        SOAAttributeName pdmName = (SOAAttributeName) attrValue.getAttributeInfo().getPDMName();
        if (pdmName.equals(attrName))
        {
          result = attrValue;
          break;
        }
        else if(isSamePDMName(attrName, pdmName, dsType, itemType))
        {
          result = attrValue;
          break;
        }
      }
    }
    catch (CADPDMException e)
    {
      // A lookup failure is logged and ends the search, returning whatever was matched so far,
      // which is null.
      LogHolder.log(Log.ERROR, "Error finding  Property Desc Value ", e);
    }
    return result;
  }

  /**
   * Get the form name of form on item master object
   * @param itemType Item type (e.g. "Document", "Part") 
   * @return the string that is the form name of form on item master object, or null if there is none
   * @throws CADPDMException in case of error
   */
  public String getItemMasterFormName(final String itemType) throws CADPDMException
  {
    String result = null;
    SecondaryDescriptor secDesc =  getSecondaryDescriptor(itemType, null,ObjectType.ITEMMASTER);
    if (secDesc!= null)
    {
      result = secDesc.getBusinessObjName();
    }
    
    return result;
  }
  
  /**
   * Get the form name of form on item revision master object
   * @param itemType Item type (e.g. "Document", "Part") 
   * @return the string that is the form name of form on item revision master object, or null if there is none
   * @throws CADPDMException in case of error
   */
  public String getItemRevMasterFormName(final String itemType) throws CADPDMException
  {
    String result = null;
    SecondaryDescriptor secDesc =  getSecondaryDescriptor(itemType, null, ObjectType.ITEMREVMASTER);
    if (secDesc!= null)
    {
      result = secDesc.getBusinessObjName();
    }
    
    return result;
  }
  
  /**
   * Retrieves the relation name. It uses the passed in pdmName to determine which relation and property information
   * to retrieve.
   * @param attributeName pdm attribute name
   * @param type Item or dataset type (e.g. "Document", "Part")
   * @return string containing the relation name
   * @throws CADPDMException in case error occur retrieving the relation name
   */
  public String getRelationName(final SOAAttributeName attributeName, String type) throws CADPDMException
  {
    String result = null;
    String compClass = attributeName.getComponentClass();
    String rootComponentClass = attributeName.getRootComponentClass();
    
    // if type is null defa to Item
    if (type == null || type.isEmpty())
    {
      type = "Item";
    }
    
    //Item
    if (compClass == "Item")        
    {
      result = getRelNameForOtherObj(type, null, ObjectType.ITEM);
    }
    //Item Revision
    else if (compClass == "ItemRevision")  
    {
      result = getRelNameForOtherObj(type, null, ObjectType.ITEMREV);
    }
    //Item Master
    else if (compClass == "Item Master")        
    {
      String masterForm = attributeName.getComponentType(); //get the name of Item Master form
      // Master forms use fixed relation names instead of a descriptor lookup.
      result = "IMAN_master_form"; //relation between Item and Item Master object
      // The relation is given only when no component type is set or it names this item type's
      // master form. If there is no master form, any non-null component type gives null.
      if (masterForm != null && !masterForm.equalsIgnoreCase(getItemMasterFormName(type))){
        //if the desired master form isn't the same as item master form then relation is null
        result = null;
      }
    }
    //ItemRevision Master
    else if (compClass == "ItemRevision Master") 
    {
      String revMasterForm = attributeName.getComponentType();
      result = "IMAN_master_form_rev";
      //if the desired master form isn't the same as item revision master form then relation is null
      if (revMasterForm != null && !revMasterForm.equalsIgnoreCase(getItemRevMasterFormName(type))){
     
        result = null;
      }
    }
    // Form on Item, Item Revision, or Datset
    else if (compClass == "Form")            
    {
      //Form on Item
      if (rootComponentClass == "Item"){            
        // A form's relation name comes from the matching custom form descriptor, found by its
        // component type name.
        result = getRelNameForOtherObj(type, attributeName.getComponentType(), ObjectType.ITEM);
      }
      //Form on Item Revision
      if(rootComponentClass == "ItemRevision"){     
        result = getRelNameForOtherObj(type, attributeName.getComponentType(), ObjectType.ITEMREV);
      }
      //Form on Dataset
      if (rootComponentClass == "Dataset"){  
        result = getRelNameForOtherObj(type, attributeName.getComponentType(), ObjectType.DATASET);
      }
    }
    //Dataset
    else if (compClass == "Dataset") 
    {
      result = getRelNameForOtherObj(type, null, ObjectType.DATASET);
    }
    return result;
  }
 
  /**
   * Gets the relation name stored in other object secondary descriptor
   * @param itemOrDsType
   * @param otherObjName name of the form
   * @param parentObjType can be Item, Item Revision, Dataset
   * @return relation name of the form on the parent object
   */
  private String getRelNameForOtherObj(String itemOrDsType, String otherObjName, ObjectType parentObjType) {
    
    String result = null;
    SecondaryDescriptor secDesc = null;
    
    switch(parentObjType){
      case ITEM:
        secDesc = getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.ITEMOTHER); 
        break;
      case ITEMREV:
        secDesc = getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.ITEMREVOTHER);
        break;
      case DATASET:
        secDesc = getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.DATASETOTHER);
        break;
      default:
        break;
    }
    if(secDesc != null)
    {
      result = secDesc.getRelationshipName();
    }
    return result;
  }

  /**
   * Gets property descriptor
   * @param value String
   * @param itemType Item type (e.g. "Document", "Part")
   * @param dsType Dataset type (e.g. "MSExcel", "UGMASTER") TODO: Should be removed
   * @return the requested property description
   * @throws CADPDMException in case error occur retrieving part types
   */
  public SOAPropertyDescription getPropertyDescription(final String value, final String itemType, final String dsType)
      throws CADPDMException
  {
    SOAPropertyDescription result = null;
    // The string is parsed into an attribute name, and the lookup then follows the same rules as
    // the overload above.
    SOAAttributeName attributeName = new SOAAttributeName(value);

    result = getPropertyDescription(attributeName, itemType, dsType);
    return result;
  }

  /**
   * Checks if two pdmnames have same properyDescription -
   * it is used to check if it is possible to get the value of the attribute identified by attrName from
   * the given attribute collection
   * @param pdmName pdm name of the attribute that was used to call a get operation
   * @param attrName attribute name that is used to obtain the value from the wizard form
   * @param dsType dataset type
   * @param itemType item type
   * @return true if the two attribute names are the same else false
   */
  public boolean isSamePDMName(final SOAAttributeName pdmName, final SOAAttributeName attrName,
      final String dsType, final String itemType) throws CADPDMException
  {
    boolean result = false;
    // Property names must match exactly before any descriptor lookup is done.
    if( pdmName.getPropertyName().equals(attrName.getPropertyName())){
      SOAPropertyDescription pdmPropDesc = getPropertyDescription(pdmName, itemType, dsType);
      SOAPropertyDescription attrPropDesc = getPropertyDescription(attrName, itemType, dsType);
      // The descriptions are compared by identity. Two names that both resolve to no description
      // also count as the same.
      if( pdmPropDesc == attrPropDesc){
        result =  true;
      }
    }
    return result;
  }

  /**
   * Checks if the copy from original flag is set in property description. 
   * @param elem operation element
   * @param pdmName pdm attribute name
   * @return true if the property description is flagged as copy from original
   * @throws CADPDMException in case property description cannot be fetched
   */
  public boolean isCopyFromOriginal(final OperationElement elem, final SOAAttributeName pdmName)
      throws CADPDMException
  {
  
    boolean copyFromOriginal = false;
    // Without descriptor permission the result is false and no description is looked up.
    if (ServiceManagerHolder.get().getPDMOperationHandler().isCopyFromOriginalAllowedByDescriptor(elem))
    {
      String itemType = SOAItemHelper.getItemTypeString(elem);
      String dsType = SOADatasetHelper.getDatasetTypeString(elem);
      SOAPropertyDescription propDescription = getPropertyDescription(pdmName, itemType, dsType);
      if (propDescription != null)
      {
        copyFromOriginal = propDescription.isCopyFromOriginal();
      }
    }
    return copyFromOriginal;
  }

  /**
   * Gets the default value of prop description for the given pdmName
   * @param pdmName pdm atrribute name
   * @param itemType item type
   * @param dsType dataset type
   * @return the default value of prop descr
   * @throws CADPDMException
   */
  public String getPropDescDefaultValue(final SOAAttributeName pdmName, final String itemType, final String dsType)
      throws CADPDMException
  {
    String propDescDefValue = null;
    SOAPropertyDescription propDesc = getPropertyDescription(pdmName, itemType, dsType);

    if (propDesc != null)
    {
      propDescDefValue = propDesc.getInitialValue();

    }
    return propDescDefValue;
  }

  /**
   * Gets the attriubte info for the given pdmName
   * @param elem operation element
   * @param attrInfos atrribute collection
   * @param pdmName atrribute name
   * @return the attribute info for the given name. Exact match is tried first, and if not found, then it tries similar names.
   * @throws CADPDMException in case of error
   */
  public AttributeInfo getAttributeInfoByPDMName(final OperationElement elem,
      final AttributeInfoCollection attrInfos, final SOAAttributeName pdmName) throws CADPDMException
  {
    // An exact PDM name match is tried first. The scan below falls back to matching by
    // description.
    AttributeInfo result = attrInfos.getByPDMName(pdmName);
    if (result == null)
    {
      String itemType = SOAItemHelper.getItemTypeString(elem);      
      String dsType = SOADatasetHelper.getDatasetTypeString(elem);
      Iterator iterator = attrInfos.getIterator();
      while (iterator.hasNext())
      {
        AttributeInfo attrInfo = (AttributeInfo) iterator.next();
        SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();

        if(isSamePDMName(pdmName, attrName, dsType, itemType)){
          result = attrInfo ;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Gets the property description default value based on action state.
   * @param elem
   * @param pdmName
   * @return the default value
   * @throws CADPDMException
   */
  public String getPropDescDefValueBasedOnActionState(final OperationElement elem, final SOAAttributeName pdmName)
      throws CADPDMException
  {
    String value = null;
    String itemType = SOAItemHelper.getItemTypeString(elem);
    String dsType = SOADatasetHelper.getDatasetTypeString(elem);
    PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
    String propDescDefValue = getPropDescDefaultValue(pdmName, itemType, dsType);
    // if Copy from Original is set don't display the default value
    if (pdm.isCopyFromOriginalAllowedByDescriptor(elem))
    {
      if (! isCopyFromOriginal(elem, pdmName))
      {
        value = propDescDefValue;
      }
    }
    else
    {
      value = propDescDefValue;
    }
    return value;
  }
  
  /**
   * Finds out it the given pdmName attribute is mandatory or not
   * @param elem operation element
   * @param pdmName atrribute name
   * @return true if the attribute is mandatory
   * @throws CADPDMException
   */
  public boolean isEmptyValueAllowed(final OperationElement elem, final SOAAttributeName pdmName)
      throws CADPDMException
  {
    boolean result = false;
    // The item type comes from getItemType here, while the other methods use getItemTypeString.
    String itemType = SOAItemHelper.getItemType(elem);
    String dsType = SOADatasetHelper.getDatasetTypeString(elem);
    SOAPropertyDescription desc = getPropertyDescription(pdmName, itemType, dsType);
    if (desc != null && desc.isRequired())
    {
      result = true;
    }
    return result;
  }
  
  /**
   * Gets all MFK property descriptors.
   * @param elem operation element
   * @return AttributeInfoCollection containing MFK property descriptors
   */
  public AttributeInfoCollection getMFKPropertyDescriptors(OperationElement elem)
            throws CADPDMException
  {
    AttributeInfoCollection mfkPropDescs = new AttributeInfoCollectionImpl(); // collection containing MFK pdm attributes
    String itemType = SOAItemHelper.getItemTypeString(elem); // getting item type (Document, Part)
    String dsType = SOADatasetHelper.getDatasetTypeString(elem); // Getting dataset type (UGDIR...)
    ArrayList<AttributeInfo> attrInfoList = new ArrayList<AttributeInfo>(); // list containing MFK pdm attributes but not item id
    
    //Put all MFK pdm attributes required first
    AttributeInfoCollection requiredPropDesc = getRequiredDescriptorProperties(itemType, dsType);
    Iterator iter = requiredPropDesc.getIterator();
    while(iter.hasNext()) {
      AttributeInfo attrInfo = (AttributeInfo)iter.next();
      SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
      
      // The item id is held back in both passes so it can be placed at the head of the result.
      if (pdmName.isMFKAttribute(itemType) &&
          !pdmName.getPropertyName().equalsIgnoreCase(SOAAttributeName.ITEM_ID.getString())
          && !attrInfoList.contains(attrInfo))
      {
        attrInfoList.add(attrInfo);
      }
    }
    
    AttributeInfo itemIDInfo = null; //  attribute info for the item id pdm attribute
    AttributeInfoCollection allPropDesc = getAllDescriptorProperties(itemType, dsType);
    iter = allPropDesc.getIterator();
    while(iter.hasNext()) {
      AttributeInfo attrInfo = (AttributeInfo)iter.next();
      SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();      
      
      //Put MFK pdm attributes into list "attrInfoList" and take out "item id" pdm attribute into "itemIDInfo"
      if (pdmName.isMFKAttribute(itemType)) {
        if (pdmName.getPropertyName().equalsIgnoreCase(SOAAttributeName.ITEM_ID.getString()))
        {
          itemIDInfo = attrInfo; // "item id" attribute info
        } else if (!attrInfoList.contains(attrInfo)) { 
          attrInfoList.add(attrInfo);
        }
      }
      
    }
    
    //Adding item id property so it always have the highest precedence in the list
    if (!ObjectUtil.isEmpty(itemIDInfo)) {
      mfkPropDescs.add(itemIDInfo);
    }
    
    //Adding the other mfk properties
    iter = attrInfoList.iterator();
    while (iter.hasNext())
    {
      AttributeInfo attrInfo = (AttributeInfo) iter.next();
      mfkPropDescs.add(attrInfo);
    }
    return mfkPropDescs;
  }
  
  /**
   * gets the relation name for the specified obj Type in the itemType
   * @param itemOrDsType item type
   * @param ObjTypeForQuery ITEMREV, ITEMMASTER or ITEMREVMASTER; other types give null
   * @return the relation name based on the ObjType for item Type
   */
  public String getRelNameForItemObjects(String itemOrDsType, ObjectType ObjTypeForQuery) {
    String result = null;
    SecondaryDescriptor secDesc = null;
        
    // Always null, because the kinds handled here do not need a form name.
    String otherObjName = null;
    
    switch(ObjTypeForQuery){
      case ITEMREV:
        secDesc =  getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.ITEMREV);
        break;
      case ITEMMASTER:
        secDesc =  getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.ITEMMASTER);
        break;
      case ITEMREVMASTER:
        secDesc =  getSecondaryDescriptor(itemOrDsType, otherObjName, ObjectType.ITEMREVMASTER);
        break;
      // Any kind other than ITEMREV, ITEMMASTER or ITEMREVMASTER returns null.
      default:
        break;
    }
    
    if(secDesc != null){
      result = secDesc.getRelationshipName();
    }
    return result;
  }
}
