package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOANamingRulePatternManager;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

	private boolean _invokeListener = false;
	
	private ItemTypeComboBox _itemTypes = null;

	private JTextField _txtItemID = null;

	private ItemRevisionComboBox _txtItemRev = null;
	
	private JButton _btnNewItemID = null;	

	private boolean assignItemID = false;
	
	private String oldItemType = null;
	
	// the set of selected elements on the dialog
	private Collection _selectedElems = null;

	// The element we're fixing up during managenew processing.
	private OperationElement _elemToRegister = null;

	// The dependent model of the element being registered.
	private OperationElement _dependentElem = null;
	
	/**
	 * The Items Type pdm attribute name.
	 */
	private static final String ITEM_TYPE = SOAAttributeName.ITEM_TYPE.getString();

	/**
	 * Create required description properties pane.
	 */
	class RequiredPropertiesPanel extends JPanel {

		private int alertTCObtainedItemIDChanged(String itemType) {
		    int result = -1;
			
		    ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();

			Config cfg = sm.getConfig();
			String[] buttons = { rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes"), rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo") };
			SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
			String tcItemID = info.getItemID();
            String oldItemType = info.getItemType();
            // A different type means the item ID obtained from Teamcenter no longer applies; the
            // user must confirm. Choosing Yes (0) clears assignItemID, any other answer restores
            // the previous type in the combo box.
            if (!itemType.equalsIgnoreCase(oldItemType)) {
				result = sm.getAlertHandler().confirm(
						   2,
						   StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIDObtainedFromTC", new String[] { tcItemID }),
						   buttons);
				if (result==0) {			    	  
					assignItemID = false;
				}
				else {					
					_itemTypes.setItemType(oldItemType);
				}
            }                    
            
			if ((result!=0) && cfg.getRegisterEnableManualItemID()) {		           
				_btnNewItemID.setEnabled(false);		
            } 		    	            
			return result;
		}			

		/**
		 * Retrieves property change listener for item type.
		 * 
		 * @return the property change listener.
		 */
		public PropertyChangeListener getItemTypeChangedListener() {
			PropertyChangeListener result = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String propName = evt.getPropertyName();
					evt.getSource();

					if (propName.equals("propValueChanged")) {
						ServiceManager sm = ServiceManagerHolder.get();
						PDMOperationHandler pdm = sm.getPDMOperationHandler();
						Config cfg = sm.getConfig();
						String oldItemType = evt.getOldValue() == null ? "" : evt.getOldValue().toString();
						String itemType = evt.getNewValue() == null ? "" : evt.getNewValue().toString();
						try
						{
							getParentDialog().setBusy(true);
													
							if ( sm.getOperationType().isCheckIn() && _invokeListener && !stopEditingFields()) {
								if (_selectedElems != null) {
									OperationElement[] elems = new OperationElement[_selectedElems.size()];
									elems = (OperationElement[]) _selectedElems.toArray(elems);
									Collection elemsToProcess = new ArrayList();
									Collection elemsToSkip = new ArrayList();
									HashMap elemsUpdatedMap = new HashMap();
									SOAAttributeName pdmName = new SOAAttributeName(ITEM_TYPE);
									for (int i = 0; i < elems.length; ++i) {
										OperationElement elem = elems[i];
										SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(elem);
										if (filter.evaluate(elem, pdmName)) {
											elemsToProcess.add(elem);
										} else {
											elemsToSkip.add(elem);
										}
									}
									
									if ((elemsToSkip.size() > 0) && (!alertItemTypeChangeRestricted(elemsToSkip))) {
										return;
									}																												
										
									alertExistingItem(_selectedElems, elemsToProcess, itemType);										
									
									SOAAttributeHelper.removeElemsWithoutPropertyValueChange(elemsToProcess, itemType, pdmName);
									
									// Ask the user to confirm the item type change.
									boolean alertedUpdateExistingItem = alertPropertyChanged("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemType",
												elemsToProcess);
									if (alertedUpdateExistingItem) {
										Iterator iterElem = elemsToProcess.iterator();
										while (iterElem.hasNext()) {
											OperationElement elem = (OperationElement) iterElem.next();
											SOAInfo info = (SOAInfo) elem.getPDMInfo();
											info.setItemType(itemType);						
											elem.setPDMInfo(info);
											setItemValueColumnFields(new SOAAttributeName(ITEM_TYPE), elem, itemType, itemType,
													elemsUpdatedMap, elemsToProcess);
											elemsUpdatedMap.remove(elem
													.getCADIdentifier());													
										}
										
										// set property values for elements whose item type attribute is updated implicitly.
										Collection elemsUpdated = elemsUpdatedMap.values();
										if (!ObjectUtil.isEmpty(elemsUpdated)) {
											resetPDMInfoAttributes(elemsUpdated, true);											
											OperationElement[] updatedElems = new OperationElement[elemsUpdated.size()];
											updatedElems = (OperationElement[]) elemsUpdated
													.toArray(updatedElems);
											sm.getPDMOperationHandler().populateCreateDescPropValues(updatedElems, null);											
										}

										SOANamingRulePatternManager nrpm = SOAServiceManagerHolder.get().getNamingRulePatternManager();
										nrpm.populateNamingRulePatternsForElems(elems);

										// Reset checkin properties
										resetPDMInfoAttributes(elemsToProcess, true);

										Collection elemsUpdatedRevIds = new HashSet();
										elemsUpdatedRevIds.addAll(elemsToProcess);
										if (!ObjectUtil.isEmpty(elemsUpdated)) {
											elemsUpdatedRevIds.addAll(elemsUpdated);
										}
										updateRevIDOnItemTypeChange(elemsToProcess);
																							
										// Add the changed elements onto the save action
										pdm.setSaveAction(elems[0]
												.getOperationCollection(), elemsUpdatedRevIds);
																				
										// Select the changed elements on the dialog.
										Collection oldSelection = _selectedElems;
										retainSelection(elemsToProcess);
										getParentDialog().addToSelectionLater(oldSelection);
										
										// Update the operands of the changed elements.
										updateOperands(elemsUpdatedRevIds);				
										
										// refresh collection time stamps
										SynchronizationHandler sh = sm.getSynchronizationHandler();
										sh.updateStamps(elems[0].getOperationCollection(), elemsToProcess);
									}									
								}								
							}
							else if ( sm.getOperationType().isRegisterNew() && _invokeListener) {							    	
								boolean isItemIDObtainedFromTC = false;
				    			SaveAsInfo saveAsInfo = ((CheckInElement)_elemToRegister).getSaveAsInfo();
				    			if (hasDrwAndDependentSameItem(_elemToRegister)) {  
				    				int result = alertItemIDSelectedForChange(1);
									if (result!=0) {	
										_itemTypes.setItemType(oldItemType);							
							            return;
							        }
				    				if (_dependentElem!=null && SOAItemHelper.getItemTypeString(_dependentElem).equalsIgnoreCase(itemType)) {
				    					saveAsInfo.setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);					    					
				    				}
				    				else {
				    					saveAsInfo.setActionState(SaveActionState.MANAGENEW);		
				    				}
				    				SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
									String modelName = _elemToRegister.getCADIdentifier().getCADName();
				    				info.setItemID(modelName);
				    				info.setDatasetName(modelName);
				    				if (!cfg.getRegisterEnableManualItemID()) {												
				    					info.setItemName("", null);				    					
				    				}
				    				else {
				    					info.setItemName(modelName, null);
				    				}
				    				info.setItemRevision("");
									_elemToRegister.setPDMInfo(info);				    				
				    			}
				    			else {								    			
								    if (isItemIDAssigned()) {
				    					if (alertTCObtainedItemIDChanged(itemType)!=0) {									    		 
				    						return;
				    					}			    					    										    			
				    					isItemIDObtainedFromTC = true;
				    	            }
				    			}
								((SOAInfo) _elemToRegister.getPDMInfo())
										.setItemType(itemType);
								Collection elemsToRegister = new ArrayList();
								elemsToRegister.add(_elemToRegister);
								resetPDMInfoAttributes(elemsToRegister, true);
								pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);	
													   
							    // copy modified description property value from dependent model to parent model during register new operation.
							    copyPropDescValueFromDepModel(_elemToRegister, _dependentElem);
							    
							    if (isItemIDObtainedFromTC) {
							    	((CheckInElement) _elemToRegister).getSaveAsInfo()
															.setActionState(SaveActionState.MANAGENEW);		
							    	SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
							    	info.setItemID("");
							    	// use the default item name, if there is one
							    	if (!ObjectUtil.isEmpty(getDefaultItemName())) {							    			
						    			info.setItemName(getDefaultItemName(), null);
					    			}							    	
						    		else {
						    			info.setItemName("", null);
						    		}							    			
							    }							    
															    
								populatePropertiesPanel(new OperationElement[] { _elemToRegister });

								// update item ID, item name, item revision in PDMInfo and MFKId
								updatePDMInfoAndMFKID(_elemToRegister);
								
								if (hasDrwAndDependentSameItem(_elemToRegister)) {
									saveAsInfo.setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
									setItemName(SOAItemHelper.getName(_dependentElem));
									setItemRev(_dependentElem);
									setModelName(((SOAInfo) _dependentElem.getPDMInfo()).getDatasetName());
								}																															
								
								compareItemIdAndEnablePropPanel();
								if (!cfg.getRegisterEnableManualItemID()) {
									setItemID("");
									_txtItemID.setEnabled(false);
									setModelName(getItemID());		
									if (!ObjectUtil.isEmpty(getDefaultItemName())) {							    			
										setItemName(getDefaultItemName());
					    			}							    	
									else {
										setItemName("");
									}
								}																						
								updatePDMInfoAndMFKID(_elemToRegister);
								disableCreateButton();
				    		}
				    	}				    	
						catch (CADPDMException e) {
						      LogHolder.debug(0, e);
						}	   	 
						catch (UserCancelException e) {
							LogHolder.debug(0, e);
						}
						finally {
							getParentDialog().setBusy(false);
				
						}
				  }
				}
			};
			return result;
		}
		
		/**
		 * validate item ID and set it on Item ID field
		 * @param elem
		 * @param itemID
		 * @param oldItemID
		 */
		private void validateAndAssignItemID(OperationElement elem, String itemID, String oldItemID) {
			String itemIdToUpdate = oldItemID;
			try {
				SOAItemIDHelper helper = new SOAItemIDHelper();
				String[] modifiedIDs = helper.validateItemIDs(
						new OperationElement[] {elem}, new String[]{itemID});
				if (modifiedIDs[0] != null) {
					itemIdToUpdate = modifiedIDs[0];
				}
			} catch (UserCancelException e) {
				LogHolder.log(e);					
			} catch (CADPDMException e) {
				LogHolder.log(e);
			} finally {
				_txtItemID.setText(itemIdToUpdate);
			}										
		}
		
		/**
		 * Invokes the workflows when item id is changed on new drawing.
		 * @param isSaveNewUserExitImplemented boolean property indicating whether saveNew user exit is implemented. 
		 * @param itemID item id
		 * @param modelName model/dataset name
		 */
		private void setAndUpdatePropertiesPanelForNew(boolean isSaveNewUserExitImplemented, String itemID, String modelName) {
			if (isSaveNewUserExitImplemented) {
				setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW);
			}
			else {
				updatePDMInfoAndMFKID(_elemToRegister);
				populatePropertiesPanelForNewDrawing();
				
				setItemID(itemID);							
				setModelName(modelName);
				
				SOAInfo pdmInfo = (SOAInfo) _elemToRegister.getPDMInfo();
				_txtItemRev.setItemRevID(pdmInfo.getItemType());									
				String revisionID = pdmInfo.getItemRevision();
				if (!ObjectUtil.isEmpty(revisionID)) {
					_txtItemRev.setSelectedItemRevID(revisionID);
				}
				if (ObjectUtil.isEmptyValue(getItemName()))
					setItemName(itemID);
			}
		}	
		
		/**
		 * Populates Item Name for a manage new Drawing.
		 * @param itemID new item id
		 */		
		public void populateItemNameForNew(String itemID) {
			String oldItemName;
        	SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        	String oldItemID = ((SOAInfo) _elemToRegister.getPDMInfo()).getItemID();
			oldItemName = getItemName();
			// If the item name property has not been modified by user,
			//then update the item name with default value.
			if ((icfg.getIManAutoRenameItemName() || ObjectUtil.isEmpty(oldItemName)) 
												  && oldItemID.equalsIgnoreCase(oldItemName)) {
            	setPropertyValueImplicitly(_elemToRegister,
				        						"Item.object_name",
				        						itemID, 
				        						true);
			}
		}									
		
		/**
		 * Initializes properties panel for a new Drawing.
		 */
		private void populatePropertiesPanelForNewDrawing() {
			try {
				ServiceManager sm = ServiceManagerHolder.get();
				SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
				info.setItemName("", null);
				info.setItemRevision("");
				
				setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW);
	
				// Reset checkin properties
				Collection elemsToRegister = new ArrayList();
				elemsToRegister.add(_elemToRegister);
				resetPDMInfoAttributes(elemsToRegister, false);
	
				// Populate property value.
				PDMOperationHandler pdm = sm.getPDMOperationHandler();
				pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);
	
				populatePropertiesPanel(new OperationElement[] { _elemToRegister });				
			} catch (CADPDMException e) {
				LogHolder.log(3, e);
			}
		}
		
		/**
		 * Set revision ID in manage new.
		 * @param revisionId
		 */
		private void setRevisionIdInManageNew(String revisionId, String itemType, boolean isSaveNewUserExitImplemented) {
			if (isSaveNewUserExitImplemented) {	
				if (ObjectUtil.isEmpty(revisionId)) {
					revisionId = getItemRev();							
				}									
				_txtItemRev.setSelectedItemRevID(revisionId);
			}
			else {
				if (ObjectUtil.isEmpty(getItemRev())) {
					_txtItemRev.setItemRevID(itemType);
				}			
			}		
		}
		
		/**
		 * Set action state on changing item ID.
		 * @param elemToRegister
		 * @param actionState Action state
		 */
		private void setActionStateOnItemIDChange(OperationElement elemToRegister, SaveActionState actionState) {
			try {
				SOAAttributeName itemId = new SOAAttributeName(SOAAttributeName.ITEM_ID.getString());
				if (SOAAttributeHelper.isMFKAttribute(elemToRegister, itemId))  {
					((CheckInElement) elemToRegister).getSaveAsInfo().setActionState(actionState);
				}							
			} catch (CADPDMException e) {
				LogHolder.log(3, e);
			}
		}	
	}		
}
