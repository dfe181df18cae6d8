package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JProperty;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReflectMethodUtil;
import com.solneno.util.ReportedException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener
{
	//Map that stores the ItemType and a Map of that ItemType's attributes and corresponding widgets
	private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap = new HashMap<String, HashMap<SOAAttributeName, Component>>();
	private ArrayList _changedPropCadIds = new ArrayList();
	private boolean _invokeListener = false;
	HashMap <Component, Boolean> componentPropTypeMap = new HashMap <Component, Boolean>();
	private ItemTypeComboBox _itemTypes = null;
	private JTextField _txtItemID = null;
	private JNamingPatternPanel _itemIDPanel = null;
	private JButton _btnNewItemID = null;
	private boolean assignItemID = false;
	private int lastRow = 0;
	private OptionalPanel _optPanel = null;
	private Collection _selectedElems = null;
	private OperationElement _elemToRegister = null;
	private OperationElement _dependentElem = null;
	private Descriptor _descriptor = Descriptor.CREATE;

	class RequiredPropertiesPanel extends JPanel
	{
		private int row = 0;
	    private ArrayList components = new ArrayList(); //stores the label, property columns
	    private TreeMap _sortedReqMap = new TreeMap(new PropertyComparator());
	    
	    //Synchronizes the panel fields after the item ID has been changed in the text field.
	    //It retains the user entered values for the elements affected by the new item id.
	    public boolean syncFieldsWithItemID(boolean executeUserExit)
	    {
	    	ServiceManager sm = ServiceManagerHolder.get();
	    	sm.getConfig();
	    	boolean result = true;
	    	// While the listener flag is off the method does nothing and reports success.
	    	if(!_invokeListener)
	    		return result;
	    	
	    	if(sm.getOperationType().isCheckIn())
	    	{
		    	try
				{
					// Item ID synchronisation on check-in is done only for a single selected
					// element; with none or several nothing is changed.
					if (_selectedElems != null && _selectedElems.size() == 1)
					{
						OperationElement[] elems = new OperationElement[_selectedElems.size()];
						elems = (OperationElement[])_selectedElems.toArray(elems);
						OperationElement elem = elems[0];

						String oldID = SOAItemHelper.getExistingItemID(elem);
						
						//newID is in textfield and oldID is the value of saved attributes
						String newID = _txtItemID.getText().trim();
						ArrayList elemsInTC = new ArrayList();
						ArrayList elemsNotInTC = new ArrayList();
						HashMap userExitpropValues = new HashMap();
						HashMap cadIDMap = new HashMap();
						findExistingItems(elemsInTC, elemsNotInTC, _txtItemID, null, _selectedElems);
						// True when the element's identifier was found among the elements that
						// already exist in PDM for the entered item ID.
						boolean existingItemId = elemsInTC.contains(elem.getCADIdentifier());
						// An empty or unchanged ID is not a modification, so no alert, rename or
						// value retention happens.
						boolean isItemIdModified = (!ObjectUtil.isEmpty(newID) && !newID.equals(oldID));
						if(isItemIdModified)
						{
							if(getParentDialog().alertPropertyChange("Item ID", elemsInTC, _changedPropCadIds)) //existingItemID is same as in PDM
							{
								Collection<OperationElement> elemsCol = new ArrayList<OperationElement>();
								elemsCol.add(elem);
								
								// On a failed save-as validation the selection is restored and the
								// ReportedException skips the rest of this branch; the catch below
								// swallows it.
								if(!validateModelsForSaveAsOnItemIdChange(elemsCol))
								{
									retainSelection(_selectedElems);
									throw new ReportedException();
								}
	
								if (!ObjectUtil.isEmpty(elemsCol))
								{
									OperationCollectionDialog dlg = getParentDialog();
									((SOACheckInCollectionModel)dlg.getOperationCollectionModel()).changeItemID(elem, newID, dlg, userExitpropValues, cadIDMap, existingItemId);
								}
								
								// Elements that are not in PDM no longer count as changed once the
								// new ID is accepted.
								_changedPropCadIds.removeAll(elemsNotInTC);
							}
							else
							{
								//if the user has declined for the item id change than update the list which will be used
								//to update the values
								Iterator itr = elemsInTC.iterator();
								while(itr.hasNext())
								{
									CADIdentifier cadID = (CADIdentifier)itr.next();
									OperationElement opElem = getParentDialog().getOperationCollectionModel().getOperationCollection().get(cadID);
									// After a decline, elements found for the ID but not actually
									// in PDM are added to the not-in-PDM list so their entered
									// values are retained below.
									if(opElem.getPDMInfo().isInPDM().isFalse())
										elemsNotInTC.add(cadID);
								}
							}
						}
						String className =  sm.getResourceBundle().getString("com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName");
				    	boolean hasSaveItemIdUserExit = ReflectMethodUtil.isMethodImplemented(className, "saveItemId", String.class);
				    	// The user exit applies only to new item IDs; for an ID already in PDM the
				    	// entered attribute values are retained instead.
				    	hasSaveItemIdUserExit = hasSaveItemIdUserExit && (!existingItemId);
						if(isItemIdModified && hasSaveItemIdUserExit)
							retainSelection(_selectedElems, userExitpropValues, null);
						else if(isItemIdModified)
						{
							HashMap attrValMap = retainValuesForElementsNotExistingInPDM(elemsNotInTC);
							updateAttrMap(cadIDMap, attrValMap);						
							retainSelection(_selectedElems, attrValMap, null);
						}
					}
				}
				catch(ReportedException e)
				{
					//do nothing
				}
				catch(CADPDMException e)
				{
					LogHolder.log(3, e);
				}
	    	}
	    	else if(sm.getOperationType().isRegisterNew())
	    	{
	    		//User has changed the Item Id. Run the UserExit saveItemId here.
				boolean invokeListener = _invokeListener;
				// The flag is cleared so that setting the item ID, name and model fields below
				// does not re-enter this method through the field listeners; the saved value is
				// restored on every exit path from this branch.
				_invokeListener = false;
	    		
	    		String itemID = null, oldID, modelName = null, revID = null;
	    		SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
	    		oldID = info.getItemID();

				String newID = _txtItemID.getText().trim();
				boolean existingItemId = isExistingItemIdValue();
				SaveItemIdUserExitInfo saveItemIdUserExitInfo = new SaveItemIdUserExitInfo(newID, existingItemId);		                	

				UserExitItemIDHelper helper = new UserExitItemIDHelper(saveItemIdUserExitInfo);
		    	boolean isSaveItemIdUserExitImplemented = helper.isUserExitImplemented("saveItemId");
		    	isSaveItemIdUserExitImplemented = isSaveItemIdUserExitImplemented && (!existingItemId);
		    	UserExitItemIDHelper.UserExitResponse response = null;
		    	String[] itemAndRevID = null;
		    	// The saveItemId user exit runs only when it is implemented, the ID is not an
		    	// existing one, the caller asked for it, and the text differs exactly from the
		    	// saved ID; otherwise the ID and revision come straight from the panel.
		    	if(isSaveItemIdUserExitImplemented && executeUserExit && !newID.equals(oldID))
				{
					List elemList = new ArrayList();
					elemList.add(_elemToRegister);
					helper.initOperationCollection(_elemToRegister.getOperationCollection());
					response = helper.executeUserExit(getParentDialog(), "saveItemId", elemList);
					if(!ObjectUtil.isEmpty(response))
					{
						List responseElemList = ObjectUtil.asList(response.getOperationElements());
			            int index = responseElemList.indexOf(_elemToRegister);
						PDMOperationHandler pdm = sm.getPDMOperationHandler();
						try 
						{
							pdm.populateCreateDescPropValues(new OperationElement[] {_elemToRegister}, response.getHashMap());
						}
						catch (CADPDMException e) 
						{
							LogHolder.log(e);
						}
						// Only the first entry of each response array is read, matching the single
						// element passed to the user exit.
						itemID = (String)response.getNewIDs()[0];
						revID = (String)response.getnewRevIDs()[0];
						modelName = (String)response.getNewModelNames()[0];
						populatePropertiesPanel(new OperationElement[] {_elemToRegister});
					}
				}		    		
		    	else
		    	{
		    		itemID = _txtItemID.getText();
		    		revID = getItemRev();
		    	}
		    	boolean itemIDChanged = false, drwItemIdChanged = false;
		    	// The comparison ignores case, so an ID that differs from the old one only in
		    	// letter case is not treated as a change.
		    	if(!itemID.equalsIgnoreCase(oldID))
		    	{
		    		itemIDChanged = true;
		    		//If Drw and Dependent model share the same item then the Item Id must be shared too. 
		    		if(hasDrwAndDependentSameItem(_elemToRegister))
		    		{
		    			ServiceManagerHolder.get().getResourceBundle();
			    		// From here the method reports false whenever the drawing shares its item
			    		// with a dependent model, even when the user accepts the change.
			    		result = false;
			    		// A non-zero answer means the user declined; the element's saved item ID,
			    		// the text field and the local value are all put back to the old ID before
			    		// returning.
			    		if(alertItemIDSelectedForChange(2) != 0)  
			    		{
				    		//Prior to this validation the information has already been saved. So make sure that
				    		//it is reverted back to the original value.
			    			((SOAInfo)_elemToRegister.getPDMInfo()).setItemID(oldID);
			    			setItemID(oldID);
			    			itemID = oldID;
			    			_invokeListener = invokeListener;
			    		     disableCreateButton();
			    			return result;
			    		}
			    		else  //The drawing and its dependent model share the item, so the name follows the item id.
			    		{
			    			setItemName(itemID);
			    			drwItemIdChanged = true;
			    		}
		    		}
		    	}
		    	
				// itemID is tested again because the decline branch above may already have reset
				// it to the old ID; after assignment it is re-read from the text field, which
				// validateAndAssignItemID may have changed.
				if(!itemID.equalsIgnoreCase(oldID))
				{
					validateAndAssignItemID(_elemToRegister, itemID, oldID);
					itemID = _txtItemID.getText();
				}    	

				if(!ObjectUtil.isEmpty(itemID))
				{
			    	populateItemNameForNew(itemID);
					String[] itemTypes = new String[] {getItemType().trim()};
					setRevisionIdInManageNew(revID, itemTypes[0], isSaveItemIdUserExitImplemented);
				}    	    		    
				if(itemIDChanged)   	
				{
					assignItemID = false;
		    		_txtItemID.setToolTipText(itemID);
		    		_btnNewItemID.setEnabled(true);
					setEnableFlagForFields(_itemIDPanel, true);
					_itemTypes.setEnabled(true);
					if(modelName == null)
						modelName = getModelNameForManageNew(itemID);	
		    		setModelName(modelName);
	    			updatePDMInfoAndMFKID(_elemToRegister);  				
		    		if(hasDrwAndDependentSameItem(_elemToRegister))
		    		{
		    			ArrayList dependentModels = new ArrayList();
		    			isDrwDependencyInPDM(_elemToRegister, dependentModels);
		    			// Reads the first dependent model found; this assumes isDrwDependencyInPDM
		    			// added at least one entry, since an empty list would throw here.
		    			_dependentElem = (OperationElement)dependentModels.get(0);
		    			if(_dependentElem != null)
		    			{
	    					// With a dependent model present the drawing saves into the existing
	    					// item, so revision, name and model name are taken from the dependent
	    					// model.
	    					setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW_SAVEEXISTING);
					    	SOAInfo childInfo = (SOAInfo)_dependentElem.getPDMInfo();
					    	setItemRev(_dependentElem);
					    	setItemName(childInfo.getItemName());
					    	setModelName(childInfo.getDatasetName()); 
		    			}
		    			_optPanel.clearValues(false);
				    	popupateAttrValuesForRegisterNew();
		    		}
		    		else if(drwItemIdChanged)
	    			{
	    				setAndUpdatePropertiesPanelForNew(isSaveItemIdUserExitImplemented, itemID, modelName);
	    			}

		    		compareItemIdAndEnablePropPanel();
		    		updatePDMInfoAndMFKID(_elemToRegister);
				}
				_invokeListener = invokeListener;
	    	    disableCreateButton();
	    	}
	    	return result;
		}
	    
		public void populateReqPanel(OperationElement elem) throws CADPDMException
    	{
			SOAServiceManagerHolder.get().getSOAPropertyDescriptorManager();
	         
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdm = sm.getPDMOperationHandler();
           	
			String itemType = SOAItemHelper.getItemTypeString(elem);
    		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			((CheckInElement)elem).getSaveAsInfo();
    		// The descriptor is stored in the field before the overload runs, because that
    		// overload builds its PropertyDescriptorHelper from the field.
    		_descriptor = pdm.getDescriptor(elem);
    		populateReqPanel(itemType, dsType);	    		
    	}

    	public void populateReqPanel(String itemType, String dsType) 
    	{
    		ServiceManagerHolder.get();
			// Both maps must already be registered for this item and dataset type; the put calls
			// below fail on a missing map.
			HashMap itemCompMap =(HashMap) itemComponentMap.get(itemType);
			HashMap dsCompMap =(HashMap) itemComponentMap.get(dsType);
    		GridBagConstraints gbc = new GridBagConstraints();
			try
    		{
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
				AttributeInfoCollection attrInfoCol = pdh.getRequiredDescriptorProperties(itemType, dsType);
				ArrayList attributeList = getPropNameAndDescList(attrInfoCol, itemType, dsType, PropertiesPanelStyleData.PropertyType.REQUIRED);
				// The helper returns three parallel lists indexed alike: descriptions, PDM names
				// and whether each is a dataset property.
				ArrayList propDescList = (ArrayList)attributeList.get(0);
				ArrayList pdmNameList = (ArrayList)attributeList.get(1);
				ArrayList datasetPropList = (ArrayList)attributeList.get(2);					
				
				for (int i = 0; i < propDescList.size(); i++)
				{
					SOAPropertyDescription propDesc = (SOAPropertyDescription)propDescList.get(i);
					SOAAttributeName pdmName = (SOAAttributeName)pdmNameList.get(i);
					boolean isDatasetProp = ((Boolean)datasetPropList.get(i)).booleanValue();
					ArrayList attribute = new ArrayList();
					attribute.add(pdmName);
					attribute.add(propDesc);
						
					// The property is moved to the required panel before the add check, so the
					// check sees its new placement.
					movePropertyToRequiredPanel(itemType, dsType, pdmName, attribute, propDesc.isRequired());
					
					if(!canAddPropertyToPanel(itemType, dsType, pdmName))
						continue;
					if(propDesc != null)
	         		{
						String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, dsType);
						String businessObjectName = businessObjectNameAndOperationName[0];
						String operationName = businessObjectNameAndOperationName[1];   								

						Component[] component = SOAGUIHelper.getPropertyComponents(propDesc, businessObjectName, operationName);
						if (component != null)
						{								
							// Keyed by the name/description pair, so a repeated attribute reuses
							// its widgets and only gains the MFK listener instead of new
							// components.
							Component [] existingComponent = (Component[])_sortedReqMap.get(attribute);
							if (existingComponent == null)
							{
								JLabel propName = (JLabel)component[0];
								propName.setToolTipText(pdmName.toString());
					    		JProperty property = (JProperty)component[1];
				    			EventListener[] listeners = new EventListener[1];
								// MFK attributes get only the MFK listener and are marked true in
								// the type map; other Item attributes are marked false, and
								// dataset attributes get no entry.
								if (pdmName.isMFKAttribute(itemType))
					    		{
					    			((MultiFieldKeyProperty)property).setMFKProperty(true);
					    			listeners[0] = getMFKPropertyListener();
				    				componentPropTypeMap.put(component[1], true);
					    		}
					    		else
						    	{
							    	listeners = getAllListeners();
							    	if (pdmName.getComponentClass().equalsIgnoreCase("Item"))
							    		componentPropTypeMap.put(component[1], false);
						    	}
								component[1].setName(propName.getText());
								existingComponent = component;
								property.addListeners(listeners); 
							}
							else //components for this attribute already exist
							{
								addMFKComponentListener(componentPropTypeMap, pdmName, itemType, existingComponent[1]);
							}
							if (isDatasetProp)
								dsCompMap.put(pdmName, existingComponent[1]);
							else	
								itemCompMap.put(pdmName, existingComponent[1]);
							// Label and property are stored in pairs so removeComponents can take
							// both off the panel.
							components.add(existingComponent[0]);
							components.add(existingComponent[1]);
							_sortedReqMap.put(attribute, existingComponent);
						}
	         		}
				}//end for loop
			}
			catch (CADPDMException e)
	    	{
				LogHolder.log(e);
			}
    	}//end method
    	
    	public boolean isReqComponent(Component widget)
    	{
    		boolean result = components.contains(widget);
    		return result;
    	}
    	
    	private void removeComponents()
    	{
    		if (this.components != null)
    		{
    			Iterator<Component> it = this.components.iterator();
    			Component comp = null;
    			while(it.hasNext())
    			{
    				comp = it.next();
    				this.remove(comp);
    				// Each removal resets the row counter to the outer panel's last row so new
    				// rows are laid out after it.
    				this.row = lastRow;	    				
    			}
    			this.components.clear();
    			this.repaint();
    		}
    	}
	}
}
