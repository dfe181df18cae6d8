package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOAPropertyDescriptorManager;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JProperty;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.gui.StringDocument;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {
	private boolean _invokeListener = false;
	private String _dsType = null;
	
	// item
	private ItemTypeComboBox _itemTypes = null;
	private JLabel lblItemName = null;
	private JComponent _txtItemName = null;
	private Collection _selectedElems = null;
	private OperationElement _dependentElem = null;
	
	// properties panel style data
	private PropertiesPanelStyleData _propertiesPanelStyleData = null;

	/**
	 * Disables the Create button and marks the system field as being edited
	 * whenever the text field contents change.
	 */
	class JButtonStateController implements DocumentListener {
		
		/** {@inheritDoc} */
		public void changedUpdate(DocumentEvent e) {
			disableCreateButton();
			setEditingSystemField(e);
		}
		
		/** {@inheritDoc} */
		public void insertUpdate(DocumentEvent e) {
			disableCreateButton();
			setEditingSystemField(e);
		}
		
		/** {@inheritDoc} */
		public void removeUpdate(DocumentEvent e) {
			disableCreateButton();
			setEditingSystemField(e);
		}
	}
	
	private class PropertyOrderComparator implements Comparator {
		private List<Object> _order;

		public PropertyOrderComparator(List<Object> propList) {
			super();
			_order = propList;
		}

		// o1 and o2 are either ArrayLists, compared by the position of their first entry
		// in the order list, or Strings, compared by their own position
		public int compare(Object o1, Object o2) {
			// Both arguments are assumed to share a type; a key that is neither an ArrayList nor a
			// String leaves both indexes at 0 and compares equal to everything.
			int i1 = 0;
			int i2 = 0;
			if (o1 instanceof ArrayList) {

				ArrayList<Object> l1 = (ArrayList) o1;
				ArrayList<Object> l2 = (ArrayList) o2;

				// Only the first entry of each key list sets its position, so two keys that start
				// with the same property compare equal and the TreeMap keeps just one of them. A
				// first entry missing from the order list gets -1 and sorts ahead of every listed
				// property.
				i1 = _order.indexOf(l1.get(0));
				i2 = _order.indexOf(l2.get(0));

			} else if (o1 instanceof String) {
				i1 = _order.indexOf(o1);
				i2 = _order.indexOf(o2);
			}

			int i = 0;

			if (i1 > i2)
				i = 1;
			else if (i1 < i2)
				i = -1;
			else if (i1 == i2)
				i = 0;

			return i;
		}
	}
	
	class RequiredPropertiesPanel extends JPanel {
		private int row = 0;
		private ArrayList components = new ArrayList();
		
		// TreeMap sorted using PropertyComparator which return 1,-1,0
		private TreeMap _sortedReqMap = 
			new TreeMap(new PropertyComparator());
		
		
		public void placeComponents() {
			Map<ArrayList<?>, Component[]> reqMap = 
				new LinkedHashMap<ArrayList<?>, Component[]>();
			
			// check for required properties panel style data
			if (_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.REQUIRED)) {
				
				Map<ArrayList<Object>, Component[]> PLMXMLDefinedMap = 
					new LinkedHashMap<ArrayList<Object>, Component[]>();
				
				List<Object> propList = _propertiesPanelStyleData.getRequiredPropList();
				
				// sort the components by the order of the required property list
				reqMap = new TreeMap<ArrayList<?>, Component[]>(new PropertyOrderComparator(
					propList));
				
				// Re-sorting copies every entry through PropertyOrderComparator, so entries the
				// comparator considers equal collapse into one row here even if _sortedReqMap held
				// them separately.
				reqMap.putAll(_sortedReqMap);
			} else {
				// default ordering for Required Panel
				reqMap = _sortedReqMap;
			}

			for (Iterator comp = reqMap.keySet().iterator(); comp.hasNext();) {
				Object key = comp.next();
				Component[] components = (Component[]) reqMap.get(key);

				// Each map value is expected to hold the label at index 0 and the editing widget
				// at index 1.
				Component label = components[0];
			    Component widget = components[1];
			    
			    GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(2, 2, 2, 2);	
				gbc.anchor=GridBagConstraints.EAST;
				gbc.fill=GridBagConstraints.NONE;
				gbc.gridx = 0;
				gbc.gridy = row;
				gbc.weightx=0;
				gbc.weighty=0;
				gbc.gridwidth=1;
				add(label, gbc);
				
				gbc.anchor=GridBagConstraints.NORTHWEST;
				gbc.fill=GridBagConstraints.HORIZONTAL;
				gbc.gridx = 1;
				// The row counter advances only after the widget's row is read, so each label and
				// widget pair shares one row; the counter is never reset, so calling
				// placeComponents again appends rows below the existing ones.
				gbc.gridy = row++;
				gbc.weightx=1;
				gbc.weighty=0;
				gbc.gridwidth=GridBagConstraints.REMAINDER;				
				add(widget, gbc);
				
			}
		}

		/**
		 * Clears values in all required components.
		 *
		 * @param clearVariousTextToo Set true to also clear any variousText flag.
		 */
		public void clearValues(boolean clearVariousTextToo) {
			Component[] allComps = getComponents();

			for (Component comp : allComps) {

				// Recursion stops at JProperty so a property widget is cleared as one unit rather
				// than through its child components. Any other leaf component, such as a JLabel,
				// reaches the cast below and fails with ClassCastException.
				if (comp instanceof Container && !(comp instanceof JProperty)) {

					clearValues((Container) comp, clearVariousTextToo);

				} else {
					if (clearVariousTextToo) {
						((JProperty) comp).setVariousFlag(false);
					}
					((JProperty) comp).setValue(null);
				}
			}
		}

		public void clearValues(Container container, boolean clearVariousTextToo) {
			Component[] comps = container.getComponents();
			for (Component comp : comps) {
				if (comp instanceof Container && !(comp instanceof JProperty)) {

					clearValues((Container) comp, clearVariousTextToo);

				} else {
					if (clearVariousTextToo) {
						((JProperty) comp).setVariousFlag(false);
					}
					((JProperty) comp).setValue(null);
				}
			}
		}
		
		/**
		 * Creates the compopnent JLabel and JTextField for the system property.
		 * 
		 * @param sysPropertyName
		 *            system property name to be used on the label.
		 * @return JCompoent[] with the system property and its editable component
		 *         in the JProperty
		 */
		private JComponent[] getSystemPropertyComponent(String sysPropertyName) {
			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			JComponent[] components = new JComponent[2];

			// Only "Item.object_name" is handled; any other name returns a two-slot array whose
			// entries are both null.
			if (sysPropertyName.equals("Item.object_name")) {

				components[0] = new JLabel(
					rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName"));
				components[1] = new JTextField();
				((JTextField) components[1]).setColumns(10);
				((JTextField) components[1]).setDocument(new StringDocument(
					SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH));
			}

			return components;
		}
		
		/**
		 * Creates the component JLabel and JProperty for the system property.
		 * 
		 * @param elem
		 *            OperationElement
		 * @param sysPropertyName
		 *            system property name to be used on the label.
		 * @param useDescriptor Controls wheter or not to use 'complex panel' for system properties
		 * @param isVisible
		 *            true for visible, false for hidden
		 * @return JComponent[] with the system property and its editable component
		 *         in the JProperty
		 */
		private JComponent[] getSystemPropertyComponent(OperationElement elem,
			String sysPropertyName, boolean useDescriptor, boolean isVisible) {
			
			JComponent[] components = null;

			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOAPropertyDescriptorManager pd = ssm.getSOAPropertyDescriptorManager();

			try {
				SOAAttributeName pdmName = new SOAAttributeName(sysPropertyName);
				String defaultItemType = ssm.getSOATypeMap().getItemTypeDefault(_dsType);
				String displayItemType = _itemTypes.getItemType();
				// With no element, an item type picked in the combo box replaces the configured
				// default; the localized "Default" entry keeps the default taken from _dsType.
				if (elem == null
					&& !displayItemType.equals(ServiceManagerHolder.get().getResourceBundle()
						.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault"))) {
					defaultItemType = displayItemType;
				}
				String itemType = elem == null ? defaultItemType : SOAItemHelper.getItemTypeString(elem);
				String dsType = elem == null ? _dsType : SOADatasetHelper.getDatasetTypeString(elem);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
				
				SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
				
				// ensure descriptor LOV values are loaded
				pd.loadDescriptorLOVs(elem, itemType, dsType);

				if (propDesc != null && useDescriptor) {
					
					String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, 
						dsType);
					String businessObjectName = businessObjectNameAndOperationName[0];
					String operationName = businessObjectNameAndOperationName[1];
					
					components = SOAGUIHelper.getPropertyComponents(propDesc, 
						businessObjectName, operationName);
					
					// The descriptor label is replaced so the field always shows the item-name
					// caption, whatever label the descriptor supplies.
					components[0] = new JLabel(ServiceManagerHolder.get().getResourceBundle()
						.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName"));
					
					boolean mfkProp = pdmName.isMFKAttribute(itemType);
					addSystemComponentListeners(sysPropertyName, components, mfkProp);				
				}
				
				// This is the fallback when no descriptor applies or useDescriptor is false; the
				// plain text field gets no listeners attached here.
				if (components == null) {
					 components = new JComponent[2];
					 components = getSystemPropertyComponent(sysPropertyName);
				
					 // The fallback stays hidden when a descriptor was wanted but not found, so an
					 // unconfigured property does not appear as a plain text box.
					 if ((useDescriptor && propDesc == null) || !isVisible) {
						components[0].setVisible(false);
						components[1].setVisible(false);
					}
				}
				

			} catch (CADPDMException e) {
				// On a CADPDMException the method returns null, or the descriptor components if
				// they were built before the failure; callers must allow for null.
				LogHolder.log(3, e);
			}

			return components;
		}
		
		/**
		 * Place the required system properties at the specified container.
		 * 
		 * @param elem OperationElement
		 * @param useDescriptor true to build the component from the property descriptor
		 * @param isVisible true is system property should be visible.
		 */
		public void configureSystemComponent(OperationElement elem, boolean useDescriptor, boolean isVisible) {
			//create system components
			String systemPropName = "Item.object_name";
			JComponent[] compComponents = getSystemPropertyComponent(elem, systemPropName, useDescriptor, isVisible);
			
			//place them on dialog
			placeSystemComponent(systemPropName, compComponents);
		}
		
		/**
		 * Place a system component on panel.
		 * 
		 * @param systemPropName system property name
		 * @param sysComponents array with the label in position 0 and the editable component in position 1
		 */
		public void placeSystemComponent(String systemPropName, JComponent[] sysComponents) {
				ServiceManagerHolder.get().getResourceBundle();				

				if (systemPropName.equals("Item.object_name")) {
		
					// An earlier label and field are removed before the new pair is added, so
					// reconfiguring does not stack two fields in row 3.
					if (lblItemName != null && _txtItemName != null) {
						remove(lblItemName);
						remove(_txtItemName);
					}
	
					lblItemName = (JLabel) sysComponents[0];
					_txtItemName = sysComponents[1];
		
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.insets = new Insets(2, 2, 2, 2);
		
					gbc.gridx = 0;
					// The system field is fixed at grid row 3, independently of the row counter
					// that placeComponents uses.
					gbc.gridy = 3;
					gbc.anchor=GridBagConstraints.EAST;
					gbc.fill=GridBagConstraints.NONE;
					gbc.weightx=0;
					gbc.gridwidth=1;
					add(lblItemName, gbc);
					
					gbc.gridx = 1;
					gbc.gridy = 3;
					gbc.anchor=GridBagConstraints.WEST;
					gbc.fill=GridBagConstraints.HORIZONTAL;
					gbc.weightx=1;
					gbc.gridwidth=GridBagConstraints.REMAINDER;
					
					add(_txtItemName, gbc);
				}
		}
		
		/**
		 * Add listeners to the system property component
		 * 
		 * @param systemPropName system property name
		 * @param sysComponents array with the system property in position 0 and the editable component in position 1
		 * @param mfkProp true if the property is a multi-field key attribute
		 */
		public void addSystemComponentListeners(String systemPropName, JComponent[] sysComponents, boolean mfkProp) {
			final ServiceManager sm = ServiceManagerHolder.get();
			final PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
			
			if (systemPropName.equals("Item.object_name")) {
				SOAAttributeName itemName = null;
				try {
					itemName = new SOAAttributeName("Item.object_name");
				} catch (CADPDMException e) {
					LogHolder.debug("Error constructing new attribute using string ", "Item.object_name");
					LogHolder.debug(e);
				}
				
				// If construction failed, pdmName is null and is passed on as null to the
				// save-action filter.
				final SOAAttributeName pdmName = itemName;
				
				if (sysComponents[1] instanceof JProperty) {
					 final JProperty property = (JProperty) sysComponents[1];
					 EventListener[] listeners = new EventListener[1];
					 
					 if (mfkProp) {
						 ((MultiFieldKeyProperty) property).setMFKProperty(true);
						 listeners[0] = getMFKPropertyListener();						
					 } else {
						listeners[0] = getItemNameListener();
					}
					 
					 property.addListeners(listeners);
				} else {
					// add a document listener to the inner JTextField to enable the create button appropriately
					((JTextField) sysComponents[1]).getDocument().addDocumentListener(new JButtonStateController());
					
					// on focus loss, apply the item name to the selected elements
					sysComponents[1].addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent fe) {
							// Temporary focus loss, such as switching windows, is ignored so the
							// name is not written mid-edit. Editing mode is cleared in every case,
							// including when nothing is written.
							if (!fe.isTemporary() && sm.getOperationType().isCheckIn() &&
								_selectedElems != null) {
							
								OperationElement[] elems = new OperationElement[_selectedElems.size()];
								elems = (OperationElement[]) _selectedElems.toArray(elems);	
								
								// The focus source is cast to JTextField, so the JProperty branch
								// below runs only for a component that is both.
								String val = ((JTextField) fe.getSource()).getText().trim();
								String localizedValue = null;
									
								Object cmpt = fe.getSource();
								if (cmpt instanceof JProperty) {
									Object objValue = ((JProperty) cmpt).getLocalizedValue();
									localizedValue = objValue == null ? null : objValue.toString();
								}

								Collection elemsToPaint = new HashSet();
								
								for (int i = 0; i < elems.length; i++) {
									OperationElement elem = elems[i];
									
									boolean canChangeItemName = true;
								
									if (sm.getOperationType().isCheckIn()) {
										// During check-in, each element's save-action filter
										// decides whether its item name may change; elements it
										// rejects are left untouched and are not repainted.
										SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
										canChangeItemName = filter.evaluate(elem, pdmName);
									} 
									
									if (canChangeItemName) {
										((SOAInfo) elem.getPDMInfo()).setItemName(val, localizedValue, false);
										elemsToPaint.add(elem);								
									}
								}
								
								getParentDialog().repaint(elemsToPaint);
							}
							setEditingFields(false);
						}
					});
				
				}
				
			}
		}
		
	    /**
		 * Returns the PropertyChangeListener to be used on the Item Name edit field.
		 * 
		 * @return the PropertyChangeListener to be applied to the Item Name edit field.
		 */
		private PropertyChangeListener getItemNameListener() {
			PropertyChangeListener itemNameListener = new PropertyChangeListener() {
				final ServiceManager sm = ServiceManagerHolder.get();
				
				public void propertyChange(PropertyChangeEvent evt) {
					String propName = evt.getPropertyName();
					Object source = evt.getSource();
					
					// Changes are ignored while _invokeListener is false, which suppresses events
					// raised while values are being set programmatically.
					if (propName.equals("propValueChanged") && _invokeListener) {
						Object value = ((JProperty)source).getValue();
						Object localizedValue = ((JProperty)source).getLocalizedValue();
						if (ServiceManagerHolder.get().getOperationType().isCheckIn()) {
							// A null value is written as an empty string, and other values are
							// trimmed before they are stored.
							String valueStr = value == null ? "" : value.toString()
							.trim();
							updateNonMFKItemNameProperty(null, valueStr, localizedValue);
						} else if (sm.getOperationType().isRegisterNew()) {
							disableCreateButton();
						}		
						setEditingFields(false);
					}	
				}
			};
			return itemNameListener;
		}
		
		/**
		 * Updates the Item name of the elements selected in the dialog, except that of MFK types.
		 * 
		 * @param elements not used; the selected elements are always updated
		 * @param value
		 * @param localizedValue localized value
		 */
		private void updateNonMFKItemNameProperty(Collection elements, String value, Object localizedValue) {
			if (_selectedElems != null) {
				ServiceManager sm = ServiceManagerHolder.get();
				PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
				Collection selectedElems = new ArrayList();
				
				// The targets are the models the check-in collection model yields for the
				// selection, not _selectedElems themselves; this assumes the dialog's model is a
				// SOACheckInCollectionModel.
				for (Iterator iter = ((SOACheckInCollectionModel) getParentDialog().getOperationCollectionModel()).
					getModelsIteratorForOperation(_selectedElems); iter.hasNext(); ) {
					OperationElement opElem = (OperationElement) iter.next();
					selectedElems.add(opElem);
				}
				
				SOAAttributeName itemName = null;
				Collection elemsToPaint = new HashSet();

				try {
					itemName = new SOAAttributeName("Item.object_name");
				} catch (CADPDMException e) {
					LogHolder.debug("Error constructing new attribute using string ", "Item.object_name");
					LogHolder.debug(e);
				}
				
				SOAAttributeName pdmName = itemName;
				OperationElement[] elems = new OperationElement[selectedElems.size()];
				elems = (OperationElement[]) selectedElems.toArray(elems);	
			
				for (int i = 0; i < elems.length; i++) {
					OperationElement elem = elems[i];
					
					boolean canChangeItemName = true;
					OperationType opType = sm.getOperationType();
					
					if (opType.isCheckIn()) {
						SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
						canChangeItemName = filter.evaluate(elem, pdmName);
					} 
					
					if (canChangeItemName) {
						((SOAInfo) elem.getPDMInfo()).setItemName(value, (String) localizedValue, false);
						
						// also update multi-row propagation
						HashMap otherElemsMap = new HashMap();
						setItemValueColumnFields(pdmName, elem, value, localizedValue, otherElemsMap,
							selectedElems);

						elemsToPaint.add(elem);
						elemsToPaint.addAll(otherElemsMap.values());
					}
				}			
		
				getParentDialog().repaint(elemsToPaint);
			}
		}
		
		/**
		 * Alert the user that the Item ID or Item Type of the selected Item has changed.
		 * Does the corresponding dependent object have to change, too?
		 * 
		 * @param propValueChanged indicates what property value has changed: 1 for the item type, 2 for the item ID.
		 */
		private int alertItemIDSelectedForChange(int propValueChanged ) {
			// Any code other than 1 or 2 shows no dialog and returns -1; otherwise the result is
			// whatever the confirm call returns for the Yes/No choice.
			int result = -1;
			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			// _dependentElem must be set before this is called, or a NullPointerException is
			// thrown.
			CADIdentifier dependentCadId = _dependentElem.getCADIdentifier();
			// The model name is the CAD name and CAD type joined by a dot, for example "bracket"
			// and "prt" give "bracket.prt".
			String depModelName = dependentCadId.getCADName().concat(".").concat(dependentCadId.getCADType().toString());
			String[] btnKeys = { "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes",
				"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo" };

			if (propValueChanged == 1) {
				result = sm
					.getAlertHandler()
					.confirm(
						2,
						StringUtil
							.replace(
								rb,
								"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChanged",
								new String[] { depModelName }), btnKeys);

			} else if (propValueChanged == 2) {
				result = sm
					.getAlertHandler()
					.confirm(
						2,
						StringUtil
							.replace(
								rb,
								"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIdChanged",
								new String[] { depModelName }), btnKeys);
			}
			return result;
		}

	}

}
