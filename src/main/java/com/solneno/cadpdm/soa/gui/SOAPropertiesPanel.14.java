package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.gui.JProperty;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/***************************************************************************
 * Name:        SOAPropertiesPanel.java <BR>
 * Project:     cadpdm <BR>
 * Package:     com.solneno.cadpdm.soa.gui <BR> 
 * Description: Panel display per property information 
 ***************************************************************************/
public class SOAPropertiesPanel extends JPanel implements DialogEventListener
{
	/***************************************************************************
	 * PROPERTIES 
	 **************************************************************************/
	/** ArrayList to hold the component list that was changed with new values */
	private ArrayList _changedPropCadIds = new ArrayList();
	
	/**
	* Flags if the MFK property listener should be called in the next invocation
	*/
	private boolean _invokeListener = false;
	
	/**
	 * HashMap to hold the component to its properties mapping
	 */
	HashMap<Component, Boolean> componentPropTypeMap = new HashMap<Component, Boolean>();
	
	/**
	 * Item Type combobox on the Dialog
	 */
	private ItemTypeComboBox _itemTypes = null;
	
	/**
	 * Item ID textfield on the Dialog
	 */
	private JTextField _txtItemID = null;

	/**
	 * Item Name property on the dialog
	 */
	private JComponent _txtItemName = null;
	
	/**
	 * Optional panel on the dialog
	 */
	private OptionalPanel _optPanel = null;
	
	/**
	 * Local Variable to hold the selected elements
	 */
	private Collection _selectedElems = null;
	
	/**
	 * This field is used for setting and retrieving the Drawing element used for comparing with the Models table element
	 */
	private OperationElement _elemToRegister = null;
	
	/**
	 * This field is used for setting and retrieving the Model element used to be dependent on by the Drawing element
	 */
	private OperationElement _dependentElem = null;
	
	/**
	* Marks the component as a validating component if the PDM property is a Dynamic LOV.
	*
	* @param isPropDynLOV boolean to indicate is the property is a dynamic LOV
	* @param propComp JProperty to be marked as a validating component
	*/
	private void setIsValidateComponent(boolean isPropDynLOV, JProperty propComp)
	{
		// Only a dynamic LOV property is marked; for any other property the component is left as
		// it is.
		if (isPropDynLOV)
		{
			try
			{
				// The setter is looked up by reflection because only some JProperty classes
				// declare setValComp; getDeclaredMethod does not see inherited methods, so a
				// subclass that merely inherits it is not marked.
				Method setValComp = propComp.getClass().getDeclaredMethod("setValComp",
					new Class[]{boolean.class});
					// A component class without this method throws here and the catch ignores it,
					// so such a component is simply not marked as validating.
					setValComp.invoke(propComp, new Object[]{Boolean.TRUE});
			}
			catch (Exception e) {}
		}
	}

	/**
	* Determines is a PDM property is a Dynamic LOV
	*/
	private boolean isPropertyDynamicLOV(PropertyDescriptorHelper pdh, SOAAttributeName pdmName,
		String itemType, String dsType) throws CADPDMException
	{
		boolean resullt = false;
		// A property with no description for this item type and dataset type counts as not being a
		// dynamic LOV.
		SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
		if (propDesc!=null) resullt = propDesc.isDynamicLOV();
		return resullt;
	}
	
	/**
	 * Creates a MultiFieldKeyID for the element based on the textfields
	 * in the properties panel.
	 *
	 * @return MultiFieldKeyID based on the textfields in the panel
	 */
	public MultiFieldKeyID getMultiFieldKeyID()
	{
		// The key fields come from the current item type, so the type must be chosen before the
		// other fields are read.
		MultiFieldKeyID multiFieldKeyID = new MultiFieldKeyID(getItemType());
		try
		{
			String[] propNames = multiFieldKeyID.getPropertyNames();
			PropertyValue[] mfkPropValues = new PropertyValue[propNames.length];
			for (int i=0;i<propNames.length;i++)
			{
				mfkPropValues[i]=new PropertyValue();
				String masterValue = null;
				String localizedValue = null;
				SOAAttributeName pdmName = new SOAAttributeName("Item." + propNames[i]);
				// The item type comes from the combo box rather than a property component, with
				// both the master value and the localized value.
				if (pdmName.getPDMInfoField()==SOAAttributeName.ITEM_TYPE)
				{
					masterValue = getItemType().trim();
					localizedValue = _itemTypes.getLocalizedItemType();
				}
				else
					if (pdmName.hasDefaultValueField())
					{
						SOAAttributeName.PDMInfoField infoField = pdmName.getPDMInfoField();
						if (infoField == SOAAttributeName.ITEM_ID)
							masterValue = getItemID().trim();
						else if (infoField == SOAAttributeName.ITEM_NAME)
						{
							masterValue = getItemName().trim();
							localizedValue = getLocalizedItemName().trim();
						}
						else if (infoField == SOAAttributeName.ITEM_REVISION_ID)
							masterValue = getItemRev().toString().trim();
					}
					else
					{
						// A key property with no component on the panel keeps both values null
						// instead of failing.
						Component comp = getComponent(getItemType(), "", pdmName);
						if (comp != null)
						{
							Object value = ((JProperty)comp).getValue();
							masterValue = null;
							if (value != null)
								masterValue = value.toString();
							Object localizedValueObj = ((JProperty)comp).getLocalizedValue();
							localizedValue = localizedValueObj!=null ? 
								localizedValueObj.toString() : null;
						}
					}
				mfkPropValues[i].setPropertyValue(masterValue, localizedValue);
			}
			// When a CADPDMException is thrown, only the error is logged and the values are not
			// set, so the key returned still has only its item type.
			multiFieldKeyID.setPropertyValues(propNames, mfkPropValues);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(0, e.getLocalizedMessage());
		}
		return multiFieldKeyID;
	}

	/**
	 * Finds the existing and non-existing items from the the given element list.
     *
     * @param elemsInTC ArrayList of existing CADIdentifiers
     * @param elemsNotInTC ArrayList of non-existing CADIdentifiers
     * @param cpt Component whose new value is applied to the multi-field key IDs
     * @param newItemIds HashMap of elements and their new item ids
     * @param elemList Elements list to find the items from
     */  
	public void findExistingItems(ArrayList elemsInTC, ArrayList elemsNotInTC, 
		Component cpt, HashMap newItemIds, Collection elemList)
	{
		try
		{
			OperationElement[] elems = new OperationElement[elemList.size()];
			elemList.toArray(elems);
			ArrayList mfkIDs = new ArrayList();
			for (int i=0;i<elems.length;i++)
			{
				MultiFieldKeyID oldMfkID=null;
				oldMfkID = SOAItemHelper.getExistingMFKID(elems[i]);
				// Each element's key is copied so that the values set here never change the key
				// the element holds.
				MultiFieldKeyID newMfkID=oldMfkID.createCopy();
				String propValue=null;
				SOAAttributeName pdmName=null;
				String itemType = SOAItemHelper.getItemType(elems[i]);
				// With a null component the keys are checked without change, so each element is
				// matched on its current key.
				if ((cpt != null))
				{
					if (cpt instanceof JTextField)
					{
						propValue=((JTextField)cpt).getText().trim();
						// The item ID and name text fields are matched by identity to fixed
						// attribute names, since they have no property description of their own.
						if (cpt.equals(_txtItemID))
							pdmName = new SOAAttributeName("item_id");
						else if (cpt.equals(_txtItemName))
							pdmName = new SOAAttributeName("Item.object_name");
					}
					else
					{
						Object value = ((JProperty)cpt).getValue();
						propValue = value==null ? null : value.toString();
						pdmName = getPDMNameFromComponent(itemType, cpt);
					}
					if ((pdmName != null) && pdmName.isMFKAttribute(itemType))
					{
						// An item ID given for this element in newItemIds takes priority over the
						// component value.
						if (newItemIds!=null && newItemIds.containsKey(elems[i]))
							newMfkID.setPropertyValues("item_id", 
								(String) newItemIds.get(elems[i]));
						else
							newMfkID.setPropertyValues(pdmName.getPropertyName(), propValue);
					}	
				}
				// mfkIDs is filled in the same order as elems, so the helper can pair each element
				// with its key by index.
				mfkIDs.add(newMfkID);
			}
			SOAItemHelper.findExistingItems(elemsInTC, elemsNotInTC, elems, mfkIDs);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(3, e);
		}
	}

	/**
	 * Updates the attribute HashMap in place, re-keying the entries of cadIDs
	 * that have a new ItemId.
     *
     * @param cadIDMap HashMap containig cadIdentifiers and the corresponding new ItemIds
     * @param attrMap HashMap containing key- {@link CADIdentifier}, value-
     * {@link com.solneno.cadpdm.soa.SOAOperationInfo} for all elements in the
     * operation collection
     * @return a new, empty HashMap
	 */
	public HashMap updateAttrMap(HashMap cadIDMap, HashMap attrMap)
	{
   		HashMap updateAttrMap = new HashMap();
   		Set keys = cadIDMap.keySet();
   		Iterator itr = keys.iterator();
   		while(itr.hasNext())
   		{
   			CADIdentifier cadID = (CADIdentifier)itr.next();
   			// Entries whose new ItemId is empty keep their old key.
   			if(!ObjectUtil.isEmpty(cadIDMap.get(cadID)))
   			{
   				// The entry is copied under the new key before the old key is removed; if the
   				// order were swapped, the value would be lost.
   				attrMap.put(cadIDMap.get(cadID), attrMap.get(cadID));
   				attrMap.remove(cadID);
   			}
   		}
   		// Only attrMap is changed; the map returned is always new and empty.
   		return updateAttrMap;
	}
	
	/**
	 * Updates the multi-field key property when a property is changed in the Properties panel.
	 *
	 * @param component Component whose value has been changed in the Properties panel
	 * @param pdmName SOAAttributeName name identifying the property
	 */
	public void updateMultiFieldKeyProperty(Component component, SOAAttributeName pdmName)
	{
		try
		{
			ArrayList<OperationElement> updatedElems = new ArrayList<OperationElement>();
			ServiceManager sm = ServiceManagerHolder.get();
			// A check-in compares the changed key against the items already in PDM and may ask the
			// user before changes are kept; a register-new only updates the single element being
			// registered.
			if (sm.getOperationType().isCheckIn()) 
			{
				((MultiFieldKeyProperty)component).setMFKProperty(true);
				// A null entry marks a component whose MFK status has changed, which
				// addMFKComponentListener records.
				if (componentPropTypeMap.containsKey(component) && 
					componentPropTypeMap.get(component) == null)
				{
					//The value of the known MFK property is changed. This property will be compared with
					//the value in PDM, and if found different, the change will be persisted after user consents.
					addChangedProperty(component);
				}
				ArrayList elemsInTC = new ArrayList(), elemsNotInTC = new ArrayList();
				//getting the selected elements to renew the selection after force persisting
				//the changed property
				Collection selectedElemsToUpdate = new ArrayList();
				// The models for the current selection are collected first so the selection can be
				// rebuilt after the key changes.
				Iterator iter = 
					((SOACheckInCollectionModel)getParentDialog().getOperationCollectionModel())
					.getModelsIteratorForOperation(_selectedElems);
				while (iter.hasNext()) 
				{
					OperationElement opElem = (OperationElement) iter.next();
					selectedElemsToUpdate.add(opElem);
				} 
				//getting the elements that are in PDM accroding to thier existing MFK
				findExistingItems(elemsInTC, elemsNotInTC, component, null, selectedElemsToUpdate);
				ArrayList<OperationElement> elemsToUpdate = new ArrayList<OperationElement>();
				//elements not existing in PDM are no longer tracked as changed
				_changedPropCadIds.removeAll(elemsNotInTC);
				//getting the elements for which the new MFK value is different from old value
				elemsToUpdate.addAll(alertMFKPropertyChanged(component, pdmName, elemsInTC));
				// Elements not in PDM are always updated without an alert; the contains check
				// stops one from being added twice.
				Iterator itr = elemsNotInTC.iterator();
				while (itr.hasNext()) 
				{
					OperationElement elem = getParentDialog().getOperationCollectionModel().getOperationCollection()
						.get ((CADIdentifier)itr.next());
					if (!elemsToUpdate.contains(elem))
						elemsToUpdate.add(elem);
				}
				new ArrayList();
				// When the save-as check fails, the selection is kept, and a ReportedException
				// ends the method, which the outer catch ignores.
				if(!validateModelsForSaveAs(elemsToUpdate))
				{
					retainSelection(elemsToUpdate);
					throw new ReportedException();
				}
				if (elemsToUpdate.size()>0)
					updatedElems = updateMultiFieldKeyProperty(component, elemsToUpdate, pdmName);
				//updating the selection
				if (updatedElems.size()>0)
				{
					// The selection in _selectedElems is read before the table is refreshed, and
					// it is added again later.
					getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
					Collection selectedElems = _selectedElems;
					// Attribute values of elements not yet in PDM are saved before retainSelection
					// runs so that they can be restored afterwards.
					HashMap attrValMap = retainValuesForElementsNotExistingInPDM(elemsNotInTC);
					retainSelection(updatedElems, attrValMap,null);
					getParentDialog().addToSelectionLater(selectedElems);
				}
			}
			else if (sm.getOperationType().isRegisterNew())
			{
				ArrayList<OperationElement> elemsToUpdate = new ArrayList<OperationElement>();
				elemsToUpdate.add(_elemToRegister);
				updateMultiFieldKeyProperty(component,elemsToUpdate, pdmName);
			}
		}
		catch(ReportedException e)
		{
		}
		catch (CADPDMException e)
		{
			LogHolder.log(0, e);
		}
	}
	
	/**
	 * Retain attribute values for the model that has not been saved in PDM.
	 * The model list is the list of models not existing in PDM.
	 *
	 * @param elemsNotInTC model list not existing in PDM
	 * @return HashMap containing attribute values for models that has not been saved in PDM
	 */
	private HashMap retainValuesForElementsNotExistingInPDM(ArrayList elemsNotInTC) {
		PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
		HashMap attrValMap = new HashMap();
		Iterator iter = elemsNotInTC.iterator();
		while (iter.hasNext()) {
			CADIdentifier cadID = (CADIdentifier) iter.next();
			// An element with no mandatory values maps to null.
			attrValMap.put(cadID,pdmOH.getMandatoryAttrValuesMap().get(cadID));
		}
		return attrValMap;
	}
	
	/**
	 * Updates a multi-field key property for the list of given elements.
	 *
	 * @param component Component whose value has been changed in the Properties panel
	 * @param elemsToUpdate list of elements which needs to be updated
	 * @param attrName the SOAAttributeName of the property to be changed
	 *
	 * @return list of updated elements
	 */
	private ArrayList<OperationElement> updateMultiFieldKeyProperty (Component component, ArrayList elemsToUpdate, SOAAttributeName attrName)
	{
		ArrayList<OperationElement> elemList = new ArrayList<OperationElement>();
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
		try 
		{
			// The dialog is kept busy during the update; the finally block always clears the busy
			// state, whichever way the method ends.
			getParentDialog().setBusy(true, Boolean.valueOf(false));
			SOAAttributeName pdmName = attrName;
			ArrayList elemsToUpdateMFKID = new ArrayList();
			OperationElement[] elems = new OperationElement[elemsToUpdate.size()];
			elems = (OperationElement[])(OperationElement[])elemsToUpdate.toArray(elems);
			for (int i=0;i<elems.length;i++)
			{
				OperationElement elem = elems[i];
				String itemType = SOAItemHelper.getItemTypeString(elem);
				// When no attribute name is given, it is resolved from the first element's item
				// type, and that name is then used for all elements.
				if (pdmName==null) pdmName = getPDMNameFromComponent(itemType, component);
				if (pdmName != null)
				{
					MultiFieldKeyID oldMFKID=SOAItemHelper.getExistingMFKID(elems[i]);
					String propName = pdmName.getPropertyName();
					// Only elements whose current key includes the property are updated; the
					// others are left out of the result.
					if (oldMFKID.getMultiFieldKey().hasPropertyName(propName))
						elemsToUpdateMFKID.add(elems[i]);
				}
			}
			if (elemsToUpdateMFKID.size() > 0)
			{
				elems = new OperationElement[elemsToUpdateMFKID.size()];
				elems = (OperationElement[]) (OperationElement[]) elemsToUpdateMFKID.toArray(elems);
				Object value = ((JProperty) component).getValue();
				Object localizedValue = ((JProperty) component).getLocalizedValue();
				String mfkPropValue = value!=null ? value.toString() : null;
				String localizedValueStr = localizedValue!=null? localizedValue.toString() : null;
				if(sm.getOperationType().isCheckIn())
				{
					SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel)getParentDialog()
						.getOperationCollectionModel();
					SOAItemIDHelper helper = soaCheckInModel.getItemIDHelper();
					// A silent ID change is switched off before the keys are changed, so the
					// helper does not change IDs without asking the user.
					if(helper.changeItemIDSilently())
					{
						helper.canChangeItemSilently(false);
					}
					helper.changeMultiFieldKeyIDs(elems, pdmName.getPropertyName(),
						mfkPropValue, localizedValueStr, getParentDialog());
					elemList = elemsToUpdateMFKID;
					// For a check-in, stamps are updated only for the elements whose keys were
					// changed.
					sh.updateStamps(c, elemList);
					return elemList;
				}
				else if (sm.getOperationType().isRegisterNew())
					changeMultiFieldKeyID(elems, pdmName.getPropertyName(), mfkPropValue);
			}
			return elemList;
		}
		catch (CADPDMException e)
		{
			LogHolder.log(3, e.getLocalizedMessage());
			return elemList;
		}
		catch (UserCancelException e)
		{
			//user have canceled, so nothing is to be done
		}
		finally
		{
			getParentDialog().setBusy(false, Boolean.valueOf(false));
		}
		return elemList;
	}

	/**
	 * Adds the MFK property listener to the supplied component when its MFK status changes.
	 *
	 * @param componentPropTypeMap map of components to their recorded MFK status
	 * @param attrName attribute name of the property
	 * @param itemType item type the property belongs to
	 * @param component JProperty component to which the listener is added.
	 *
	 * @return true if the component's MFK status differed from the recorded one, otherwise false.
	 */
	private boolean addMFKComponentListener(HashMap<Component, Boolean> componentPropTypeMap, 
		SOAAttributeName attrName, String itemType, Component component)
	{
		boolean result = false;
		String compClass = attrName.getComponentClass();
		// Only Item-class attributes can become key properties.
		if (compClass.equalsIgnoreCase("Item") && (component != null))
		{
			Boolean prevMFKPropValue = (Boolean)componentPropTypeMap.get(component);
			boolean isMFKProperty = attrName.isMFKAttribute(itemType);
			// A component with no recorded status, or a status that has not changed, is left
			// alone.
			if ((prevMFKPropValue != null) && 
				(prevMFKPropValue.booleanValue() != isMFKProperty))
			{
				// A listener is added only when the property becomes a key property; it is not
				// removed when the property stops being one.
				if (!prevMFKPropValue.booleanValue())
				{
					((MultiFieldKeyProperty)component).setMFKProperty(true);
					((JProperty)component).addListeners(new EventListener[]
					{
						getMFKPropertyListener()
					});
				}
				// The entry is set to null rather than the new status, and
				// updateMultiFieldKeyProperty reads null as a status that has changed.
				componentPropTypeMap.put(component, null);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Used to change the value of the multi-field key ID on the Properties panel.
	 *
	 * @param elems <tt>OperationElement</tt>'s for which the item ID may be changed
	 * @param propName multifield key attribute name for which the value will be changed
	 * @param newValue new value for the multi-field key attribute
	 * @return always <tt>false</tt>
	 */
	private boolean changeMultiFieldKeyID(OperationElement[] elems, String propName,
		String newValue) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		setEditingFields(false);
		for(int i = 0; i < elems.length; i++)
		{
			OperationElement elem = elems[i];
			MultiFieldKeyID oldMFKID=SOAItemHelper.getExistingMFKID(elems[i]);
			String oldValue = oldMFKID.getPropertyValue(propName);
			SOAAttributeName pdmName = new SOAAttributeName("Item." + propName);
			// With && binding tighter than ||, this is (new value set and unchanged) or (no
			// drawing shares an item with its dependent), so neither case asks the user.
			if(!ObjectUtil.isEmpty(newValue) && newValue.equals(oldValue) || !hasDrwAndDependentSameItem(elem))
			{
				updatePDMInfoAndMFKID(elem);
			}
			else
			{
				ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
				Component comp = getComponent(getItemType(), "", pdmName);
				boolean isItemNameComp = pdmName.equals(new SOAAttributeName("Item.object_name"));
				if(isItemNameComp)
					comp = _txtItemName;
				// _dependentElem must already be set when a drawing and its dependent share an
				// item; the confirm message names the dependent model.
				CADIdentifier dependentCadId = _dependentElem.getCADIdentifier();
				String  depModelName = dependentCadId.getCADName().concat(".")
					.concat(dependentCadId.getCADType().toString());
				String btnKeys[] = {"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes",
					"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo"};
				int result = sm.getAlertHandler().confirm(2,StringUtil.replace(rb,
					"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIdChanged", new String[]{
						depModelName}),btnKeys);
				// Button 0 is Yes: the element is turned into a new item with a new key and an
				// empty name and revision.
				if(result == 0)
				{
					MultiFieldKeyID newMFKID = oldMFKID.createCopy();
					Object cmptValue = ((JProperty) comp).getValue();
					Object localizedValue = ((JProperty) comp).getLocalizedValue();
					String strLocalizedValue = localizedValue == null ? null : localizedValue.toString(); 
					String value = "";
					// An empty component value is stored as an empty string, not null.
					if(!ObjectUtil.isEmptyValue(cmptValue))
						value = cmptValue .toString();
					newMFKID.setPropertyValues(propName,value,localizedValue);
					((SOAInfo)elem.getPDMInfo()).setMultiFieldKeyID(newMFKID);
					SOAInfo info = ((SOAInfo)elem.getPDMInfo());
					info.setItemName("", null);
					info.setItemRevision("");
					Collection elemsToRegister = new ArrayList();
					elemsToRegister.add(elem);
					resetPDMInfoAttributes(elemsToRegister, false);
					// The item name is set again after the reset so that a name just entered is
					// not lost.
					if(isItemNameComp) 
						info.setItemName(value, strLocalizedValue);
					PDMOperationHandler pdm = sm.getPDMOperationHandler();
					((CheckInElement)elem).getSaveAsInfo().setActionState(SaveActionState.MANAGENEW);
					pdm.populateCreateDescPropValues(new OperationElement[]{elem}, null);
					populatePropertiesPanel(new OperationElement[]{elem});
				}
				else
				{
					((JProperty) comp).setValue(oldValue);
					// When the user answers No, the old value is restored and processing stops, so
					// later elements are not changed.
					return false;
				}
			}
			if(hasDrwAndDependentSameItem(elem))
			{
				ArrayList dependentModels = new ArrayList();
				isDrwDependencyInPDM(elem, dependentModels);
				// The first dependent model found becomes the new dependent; this assumes the list
				// is not empty.
				_dependentElem = (OperationElement) dependentModels.get(0);
				if(_dependentElem != null)
				{
					SOAInfo childInfo = (SOAInfo)_dependentElem.getPDMInfo();
					setItemRev(_dependentElem);
					setItemName(childInfo.getItemName());
					setModelName(childInfo.getDatasetName());
					((CheckInElement)elem).getSaveAsInfo().setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
				}
				_optPanel.clearValues(false);
				popupateAttrValuesForRegisterNew();
			}
			compareItemIdAndEnablePropPanel();
			updatePDMInfoAndMFKID(elem);
		}
		return false;
	}
	
	/**
	 * Update the operands for the give set of {@link OperationElement}'s.
	 *
	 * @param elems {@link Collection} containing the {@link OperationElement}'s
	 * @throws CADPDMException if any error occurs
	 */
	private void updateOperands(Collection elems) throws CADPDMException{
		ServiceManagerHolder.get().getPDMOperationHandler();
		SOARevIDHelper helper = new SOARevIDHelper();
		for(Iterator iter = elems.iterator(); iter.hasNext(); ){
			helper.updateOperand((OperationElement) iter.next());
		}
	}
	
	/**
     * Sets whether to invoke the listener in the next method invocation.
     *  
     * @param invokeListener <tt>true</tt> if the listener will be invoked 
     * 				in the next modification, otherwise <tt>false</tt>
     */
   public void setInvokeListener(boolean invokeListener)
   {
   		 // Only the flag is stored here; it takes effect on the next change.
   		 _invokeListener = invokeListener;
   }
}
