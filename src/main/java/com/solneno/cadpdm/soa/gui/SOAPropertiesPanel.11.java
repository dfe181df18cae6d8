package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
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
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JProperty;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener
{
	
	
	/**
	 * Keyed by item type or dataset type name; each inner map links a property's attribute name to
	 * the widget that edits it.
	 */
	private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap = new HashMap<String, HashMap<SOAAttributeName, Component>>();
	/**
	 * setEditingSystemField does nothing while this is false, so document changes are ignored
	 * until it is set.
	 */
	private boolean _invokeListener = false;
	
	/**
	 * Maps a property widget to TRUE for multi-field key attributes and FALSE for other Item class
	 * attributes. Widgets of any other kind get no entry.
	 */
	HashMap<Component, Boolean> componentPropTypeMap = new HashMap<Component, Boolean>();
	
	private String _dsType = null;
	private ItemTypeComboBox _itemTypes = null;
	private JTextField _txtItemID = null;
	private JTextField _txtModelName = null;
	private OperationElement _elemToRegister = null;
	private Descriptor _descriptor = Descriptor.CREATE;
	/**
	 * This contains preference object for the Property Panel Styling data.
	 */
	private PropertiesPanelStyleData _propertiesPanelStyleData = null;
	
	/**
	 * Comparator class which gives sequence in which the properties will be sorted.
	 *
	 */
	private class PropertyOrderComparator implements Comparator
	{
		private List<Object> _order;
		
		public PropertyOrderComparator(List<Object> propList)
		{
			_order = propList;
		}
		
		public int compare(Object o1, Object o2) {
			int i1 = 0;
			int i2 = 0;
			// Elements are either ArrayList keys (attribute lists whose first entry is the
			// SOAAttributeName) or String tab names; any other type compares as equal, index 0 on
			// both sides.
			if (o1 instanceof ArrayList) {
				ArrayList<Object> l1 = (ArrayList)o1;
				ArrayList<Object> l2 = (ArrayList)o2;
				// indexOf returns -1 for a name missing from the order list, so unlisted entries
				// sort before every listed one. In a TreeMap, two unlisted entries compare equal
				// and only the first one put survives.
				i1 = _order.indexOf(l1.get(0));
				i2 = _order.indexOf(l2.get(0));
			} else if (o1 instanceof String) {
				i1 = _order.indexOf(o1);
				i2 = _order.indexOf(o2);
			}
			// Compares the two indexes directly instead of subtracting, so the result is always
			// -1, 0 or 1.
			int i = 0;
			if (i1 > i2) {
				i = 1;
			} else if (i1 < i2) {
				i = -1;
			}else if (i1 == i2) {
				i = 0;
			}
			return i;
		}
	}
	
	
	class RequiredPropertiesPanel extends JPanel
	{
		
		
		private boolean isExistingItemIdValue()
		{
			ArrayList elemsInTC = new ArrayList();
			ArrayList elemsNotInTC = new ArrayList();
			//add current elem into a list to check if its itemid already exists in TC
			Collection listOfElems = new ArrayList();
			listOfElems.add(SOAPropertiesPanel.this._elemToRegister);
			findExistingItems(elemsInTC, elemsNotInTC, SOAPropertiesPanel.this._txtItemID, null, listOfElems);
			// The element's CAD identifier appears in elemsInTC only when findExistingItems finds
			// the entered item id already in use.
			return elemsInTC.contains(SOAPropertiesPanel.this._elemToRegister.getCADIdentifier());
		}
		
		
		private String getModelNameForManageNew(String itemId)
		{
			String modelName = _txtModelName.getText().trim();
			ServiceManager sm = ServiceManagerHolder.get();
			// With auto-rename on, the model name always follows the item id and the typed model
			// name is ignored.
			if(sm.getConfig().getRegisterNewAutoRenameModel())
				modelName = itemId;
			return modelName;
		}
	}
	
	/**
	 * This panel holds optional properties defined.
	 */
	public class OptionalPanel extends JTabbedPane 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Tab name to a TreeMap of attribute key to {label, widget}. Insertion order gives the tab
		 * order when no tab style is set.
		 */
		private LinkedHashMap _sortedOptTabMap = new LinkedHashMap();
		public boolean _showOptPane;
		
		public OptionalPanel()
		{
			buildOptionalPanel();
		}
		
		public LinkedHashMap getSortedOptTabMap()
		{
			return _sortedOptTabMap;
		}
		public boolean showPanel()
		{
			return _showOptPane;
		}
		/**
		 * Top level method which builds the optional panel using lower level methods.
		 */
		public void buildOptionalPanel()
		{
			// State is reset before the rebuild, so calling this again replaces the tabs instead
			// of appending to them.
			String itemType = _itemTypes.getItemType();
			
			//This gives a clean slate for the optional panels.
			this.removeAll();
			_showOptPane = false;
			//Re-initialize the sortedOptMap.
			_sortedOptTabMap.clear();
			
			//Collect the optional properties for the item and dataset types
			buildOptionalPanel(itemType, _dsType);
			
			//Place the collected components into the tabbed pane
			placeComponents();
			//show the whole thing only if components exist.
			setVisible(_showOptPane);
			
		}
		
		public void buildOptionalPanel(OperationElement elem) throws CADPDMException
		{
			SOAServiceManagerHolder.get().getSOAPropertyDescriptorManager();
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdm = sm.getPDMOperationHandler();
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			((CheckInElement)elem).getSaveAsInfo();
			// The descriptor must be set before the overload below, because
			// PropertyDescriptorHelper reads _descriptor.
			SOAPropertiesPanel.this._descriptor = pdm.getDescriptor(elem);
			
			//Collect the optional properties for the item and dataset types
			buildOptionalPanel(itemType, dsType);
		}
		/**
		 * Builds optional tab map for the given item and dataset types.
		 */
		public void buildOptionalPanel(String itemType, String dsType)
		{
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			ssm.getSOAPropertyDescriptorManager();
			// Both maps are written to unguarded below, so entries for itemType and dsType must
			// exist in itemComponentMap beforehand, or a property of that kind throws
			// NullPointerException.
			HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
			HashMap dsCompMap = (HashMap) itemComponentMap.get(dsType);
			
			try {
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
				LinkedHashMap optionalProps = pdh.getOptionalPropertyDescriptors(itemType, dsType);
				optionalProps.keySet().iterator();
				
				int noOfTabs = optionalProps.keySet().size();
				String[] tabNames = new String[noOfTabs];
				// An array sized exactly to the key set is filled in place, so tabNames keeps the
				// map's key order.
				tabNames = (String[]) optionalProps.keySet().toArray((String[])tabNames);
				
				AttributeInfoCollection attrInfos = null;
				ArrayList isDatasetPropList = new ArrayList();
				ArrayList pdmNameList = new ArrayList();
				ArrayList propDescList = new ArrayList();
				ArrayList combinedPropList  = new ArrayList();
			
				for (int j = 0; j < noOfTabs; j++) 
				{
					attrInfos = (AttributeInfoCollection) optionalProps.get(tabNames[j]);
					PropertiesPanelStyleData.PropertyType propertyType = _propertiesPanelStyleData.getPropertyType(tabNames[j]);
					// The returned list holds three parallel lists: descriptions, attribute names
					// and dataset flags, matched by index. They are stored per tab under the same
					// index j.
					ArrayList propList = SOAPropertiesPanel.this.getPropNameAndDescList(attrInfos, itemType, dsType, propertyType);
					combinedPropList.addAll((Collection) propList.get(0));
					propDescList.add(j, propList.get(0));
					pdmNameList.add(j, propList.get(1));
					isDatasetPropList.add(j, propList.get(2));
				}
				for (int tabIndex = 0; tabIndex < noOfTabs; tabIndex++) {
					//Get the tab name
					String tabName = tabNames[tabIndex];
					//Form a map of components for this tab
					TreeMap attributeCompMap = (TreeMap) _sortedOptTabMap.get(tabName);
					
					// Reuses a tab's existing map when present, so a property already placed is
					// found below and not built a second time.
					if (attributeCompMap == null)
					{
						attributeCompMap = new TreeMap(new PropertyComparator());
					}			
					
					//Check for changes in optional Tabs using PropertiesPanelStyleData
					if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.TABS_ORDER))
					{
						// Hidden tabs are skipped before being added to _sortedOptTabMap, so none
						// of their components are registered.
						if(!_propertiesPanelStyleData.isPropertyVisible(tabName, PropertiesPanelStyleData.PropertyType.TABS_ORDER))
							continue;
						_sortedOptTabMap.put(tabName, attributeCompMap);
					}
					else
					{
						_sortedOptTabMap.put(tabName, attributeCompMap);
					}
					//Get the property lists collected for this tab.
					ArrayList localPropDescList = (ArrayList) propDescList.get(tabIndex);
					ArrayList localPdmNameList = (ArrayList) pdmNameList.get(tabIndex);
					ArrayList localIsDatasetPropList = (ArrayList)isDatasetPropList.get(tabIndex);
							
					for (int i = 0; i < localPropDescList.size(); i++) 
					{
						// The key is [attribute name, description], which PropertyOrderComparator
						// reads through element 0 when a display order is set.
						ArrayList attribute = new ArrayList();
						SOAPropertyDescription propDesc = (SOAPropertyDescription)localPropDescList.get(i);
						SOAAttributeName pdmName = (SOAAttributeName)localPdmNameList.get(i);
						//Skip properties that may not be shown in the panel.
						if(canAddPropertyToPanel(itemType, dsType, pdmName))
						{
							boolean isDatasetProp = ((Boolean) localIsDatasetPropList.get(i)).booleanValue();
							attribute.add(pdmName);
							attribute.add(propDesc);
													
							if (propDesc != null) {
								String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, dsType);
								String businessObjectName = businessObjectNameAndOperationName[0];
								String operationName = businessObjectNameAndOperationName[1];
								Component[] component = SOAGUIHelper.getPropertyComponents(propDesc, businessObjectName, operationName);
			
								//An odd case where the rule exists, but the component could not be returned
								if (component == null) {
									continue;
								}
								
								Component[] existingComponent = (Component[]) attributeCompMap.get(attribute);
								// Only a new widget gets a label tooltip, a name and listeners. An
								// existing one only has its MFK listener ensured, so listeners are
								// not added twice.
								if (existingComponent == null) {
									JLabel propName = (JLabel) component[0];
									propName.setToolTipText(pdmName.toString());
	
									//Register the listener for the component
									JProperty property = (JProperty) component[1];
									EventListener[] listeners = new EventListener[1];
									//Checks whether it is MFKAttribute or not.
									if(pdmName.isMFKAttribute(itemType)){
										// MFK attributes get only the MFK listener, while other
										// properties get the full listener set.
										listeners[0] = getMFKPropertyListener();
										((MultiFieldKeyProperty)property).setMFKProperty(true);
										SOAPropertiesPanel.this.componentPropTypeMap.put(component[1], Boolean.TRUE);
									}else{
										listeners = getAllListeners();
										if(pdmName.getComponentClass().equalsIgnoreCase("Item")){
											SOAPropertiesPanel.this.componentPropTypeMap.put(component[1], Boolean.FALSE);
										}
									}
									//Name the component after its label text.
									component[1].setName(propName.getText());
									existingComponent = component;
									
									property.addListeners(listeners);
								}else{
									//If its already added but it is MFKattribute then we need to add the listener for this. That component is already added.
									addMFKComponentListener(componentPropTypeMap,pdmName,itemType,existingComponent[1]);
								}
								
								//Add the component to the item or dataset map.
									if (isDatasetProp) {
										dsCompMap.put(pdmName, existingComponent[1]);
									} else {
										itemCompMap.put(pdmName, existingComponent[1]);
									}
								//Put the component to be added to the tabbed pane.
								attributeCompMap.put(attribute, existingComponent);
						}
					}
				}
			}
				
			} catch (CADPDMException e) {
				LogHolder.log(e);
			}
		}
		
		/**
		 * Places the collected components into the optional panel.
		 */
		public void placeComponents()
		{
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			//set layout options
			setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			setTabPlacement(JTabbedPane.TOP);
			setBorder(BorderFactory.createTitledBorder(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblOptionalPropertiesPanelBorder") ));
			
			Map optTabMap = new LinkedHashMap();
			//Changes in style panels.
			if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.TABS_ORDER))
			{				
				List<Object> propList = _propertiesPanelStyleData.getOptTabList();
				// Sorts tabs by their place in the styled tab list. Tabs missing from that list
				// sort first, and any two of them collide as equal keys.
				optTabMap = new TreeMap(new PropertyOrderComparator(propList));
				optTabMap.putAll(_sortedOptTabMap);
			}
			else
			{
				optTabMap = _sortedOptTabMap;
			}
			
			//Add all components to the optional panel
			Iterator iterTabs = optTabMap.keySet().iterator();
			while (iterTabs.hasNext())
			{
				String tabName = (String) iterTabs.next();
				TreeMap componentMap = (TreeMap) optTabMap.get(tabName);
				Map<ArrayList<?>, Component[]> compMap = new LinkedHashMap<ArrayList<?>, Component[]>();
				PropertiesPanelStyleData.PropertyType propertyType = _propertiesPanelStyleData.getPropertyType(tabName);
				//This change allows to set display order to Optional tabs.
				if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(propertyType) )
				{
					List<Object> propList = _propertiesPanelStyleData.getOptionalPropList(tabName);
					// Same ordering for a tab's properties, compared by the attribute name at key
					// element 0.
					compMap = new TreeMap<ArrayList<?>, Component[]>(new PropertyOrderComparator(propList));
					compMap.putAll(componentMap);
				}
				else
				{
					compMap = componentMap;
				}
				JPanel tabbedPanel = new JPanel(new GridBagLayout());
				tabbedPanel.setName(tabName);
				
				JScrollPane optScrollPanel = new JScrollPane(tabbedPanel ,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
				optScrollPanel.setName(tabName);
				optScrollPanel.setBorder(null);
				addTab(tabName, optScrollPanel);
				int row = 0;
				
				Iterator attributeCompIter = compMap.keySet().iterator();
				while (attributeCompIter.hasNext())
				{
					// Set only when a tab has at least one component, so empty results keep the
					// panel hidden.
					_showOptPane = true;
					Object key = attributeCompIter.next();
					Component[] components = (Component[]) compMap.get(key);
					
					Component label = components[0];
					Component widget = components[1];
					
					GridBagConstraints gbc = new GridBagConstraints();
					
					//Add the label
					gbc.insets = new Insets(2,2,2,2);
					// Column 0 holds the right-aligned label with no extra width. Column 1 takes
					// all spare width, so fields stretch with the panel.
					gbc.anchor = GridBagConstraints.EAST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.gridx = 0;
					gbc.gridy = row;
					gbc.weightx = 0;
					gbc.weighty= 0;
					gbc.gridwidth = 1;
					tabbedPanel.add(label, gbc);
					
					//Add the real component
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridx = 1;
					// Row advances only after the widget is placed, so the label and widget share
					// a row.
					gbc.gridy = row++;
					gbc.weightx = 1;
					gbc.weighty= 0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					tabbedPanel.add(widget, gbc);
				}
			}
			setVisible(showPanel());
		}
		
		/**
		 * Clears the values of the JProperty components in this panel.
		 * The "Name" field of the JProperty components is not cleared, since
		 * that is the real key used to remember the property name.
		 * 
		 * @param clearVariousTextToo - whether the "various" flag is cleared as well.
		 */
		public void clearValues(boolean clearVariousTextToo)
		{
			Component[] allComps = getComponents();
			for (Component comp : allComps) 
			{
				// Every non-container leaf, and every JProperty even if it is a container, is cast
				// to JProperty. A plain leaf of another type, such as a JLabel, would throw
				// ClassCastException here.
				if (!(comp instanceof Container) || (comp instanceof JProperty)) 
				{
					if(clearVariousTextToo)
						((JProperty)comp).setVariousFlag(false);
					((JProperty)comp).setValue(null);
				}
				else
					clearValues((Container) comp, clearVariousTextToo);
			}
		}
		
		/**
		 * Clears the values of the JProperty components in the given container.
		 * The "Name" field of the JProperty components is not cleared, since
		 * that is the real key used to remember the property name. 
		 * 
		 * @param container - container whose components are cleared; nested
		 *   containers are cleared recursively.
		 * @param clearVariousTextToo - whether the "various" flag is cleared as well.
		 */
		public void clearValues(Container container, boolean clearVariousTextToo)
		{
			Component[] comps = container.getComponents();
			for (Component comp : comps) 
			{
				if (!(comp instanceof Container) || (comp instanceof JProperty)) 
				{
					if(clearVariousTextToo)
						((JProperty)comp).setVariousFlag(false);
					((JProperty) comp).setValue(null);
				}
				else
					clearValues((Container) comp, clearVariousTextToo);
			}
		}
	}
	
	class JButtonStateController implements DocumentListener
	{
		
		public void changedUpdate(DocumentEvent event)
		{
			disableCreateButton();
			setEditingSystemField(event);
		}
		
		public void insertUpdate(DocumentEvent event)
		{
			disableCreateButton();
			setEditingSystemField(event);
		}
		
		public void removeUpdate(DocumentEvent event)
		{
			disableCreateButton();
			setEditingSystemField(event);
		}
	}
	
	/**
	 * Marks the fields as being edited when the item id field changes during
	 * register new, or when any listened field changes during check-in.
	 */
	private void setEditingSystemField(DocumentEvent e)
	{
		if(this._invokeListener)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			OperationType opType = sm.getOperationType();
			boolean itemIDField = false;
			// Checks the event and its document before reading the property, so a null event or
			// document just leaves itemIDField false.
			if( !ObjectUtil.isEmpty(e) && !ObjectUtil.isEmpty(e.getDocument()))
			{
				String docPropName = (String) e.getDocument().getProperty("doc_prop_name");
				if(!ObjectUtil.isEmpty(docPropName) && docPropName.equalsIgnoreCase("item_id"))
					itemIDField = true;
			}
			// Register-new marks editing only for changes to the item_id document, while check-in
			// marks editing for any listened document.
			if( (opType.isRegisterNew() && itemIDField) || opType.isCheckIn())
				setEditingFields(true);
		}
	}
	
	private boolean isRequiredPropEmpty()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		boolean result = false;
		try
		{
			OperationElement elem = getOperationElement();
			// Copies the panel values into the element first, so the empty-check sees what is
			// shown on screen.
			this.getProperties(elem);
			result = pdm.isRequiredPropEmpty(elem, new ArrayList());
		}
		catch(CADPDMException e)
		{
			// On failure the error is logged and false is returned, treating required properties
			// as filled.
			LogHolder.log(0, e);
		}
		return result;
	}

}
