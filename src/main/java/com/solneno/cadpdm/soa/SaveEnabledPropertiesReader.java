package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.SaveEnabledPropertiesMap;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This object takes the config file for save enables properties
 * and walks down the tree, mapping them into a SaveEnabledPropertiesMap
 *
 */
public class SaveEnabledPropertiesReader extends AbstractMapReader {
	private static final String NODE_NAME = "save_enabled_properties";
	private static final String NODE_PROPS = "properties";
	private static final String NODE_ITEM_TYPE = "item_type";
	private static final String NODE_PDM_PROP = "pdm_property";
	private static final String ATTR_NAME = "name";

	/**
	 * walks down the tree of this treenode, dispatching to other walkers,
	 * and creating the map.
	 * 
	 * @param n the node to walk down
	 * @param map the SaveEnabledPropertiesMap to fill in.
	 */
	protected void walkNode(Node n,Object map) throws CADPDMException {
		
		// The map type is checked before the try, so a wrong type surfaces as ProgrammerException
		// instead of being wrapped as a configuration error.
		if(!(map instanceof SaveEnabledPropertiesMap)) {
			throw new ProgrammerException("Map object must be a SaveEnabledPropertiesMap");
		}
		try {
			if(n.getNodeType() == Node.ELEMENT_NODE) {
				// The search recurses until it finds the save_enabled_properties element; nothing
				// beneath that element is recursed into generically.
				if(n.getNodeName().equals(NODE_NAME)) {
					walkItemType((Element)n, (SaveEnabledPropertiesMap)map);
				} else {
					NodeList children = n.getChildNodes();
					for(int i = 0; i<children.getLength(); i++) {
						walkNode(children.item(i),map);
					}
				}
			}
		} catch(Exception e) {
			// Wrap up whatever.  This is bad-bad configuration stuff.
			throw new ConfigurationException(e.getMessage(), e);
		}
	}
	
	/**
	 * walks down the tree and dispatches to other walkers.
	 * 
	 * @param e the element to walk
	 * @param map the SaveEnabledPropertiesMap to fill in
	 */
	private void walkItemType(Element e, SaveEnabledPropertiesMap map) throws CADPDMException {
		NodeList children = e.getChildNodes();
		for(int i = 0; i<children.getLength(); i++) {
			Node n = children.item(i);
			if(n.getNodeName().equals(NODE_ITEM_TYPE))
				walkPropertiesMap((Element)n,map);
		}
	}

	/**
	 * walks down the tree and dispatches to other walkers.
	 * 
	 * @param e the element to walk
	 * @param map the SaveEnabledPropertiesMap to fill in
	 */	
	private void walkPropertiesMap(Element e, SaveEnabledPropertiesMap map) throws CADPDMException {
		// A missing name attribute gives an empty string, not null, and is used as the item type
		// key as-is.
		String itemType = e.getAttribute(ATTR_NAME);
		NodeList children = e.getChildNodes();
		for(int i = 0; i<children.getLength(); i++) {
			Node n = children.item(i);
			if(n.getNodeName().equals(NODE_PROPS)) {
				NodeList props = ((Element)n).getChildNodes();
				for(int j = 0; j<props.getLength(); j++) {
					Node pdmProperty = props.item(j);
					if(pdmProperty.getNodeName().equals(NODE_PDM_PROP)) {
						walkPDMProperty((Element)pdmProperty,itemType,map);
					}
				}
			}
		}
	}
	
	
	/**
	 * fills in the actual map, adding the new value.
	 * 
	 * @param props the Element to pull the attribute name from.
	 * @param itemType the type of item this is for
	 * @param map the SaveEnableedPropertiesMap to add to
	 */
	private void walkPDMProperty(Element props, String itemType, SaveEnabledPropertiesMap map) throws CADPDMException {
		String name = props.getAttribute(ATTR_NAME);
		if(!ObjectUtil.isEmpty(name)) {
			// The CAD side name is a fresh placeholder Object, so no two AttributeInfos share a
			// CAD name.
			Object cadName = new Object();
			SOAAttributeName pdmName = new SOAAttributeName(name);
			// A property that names its own item type is kept only when that type matches the
			// enclosing item_type ignoring case; untyped properties are always kept.
			if (pdmName.getItemType() == null || 
				pdmName.getItemType().equalsIgnoreCase(itemType)) {
				AttributeInfo attrInfo = new AttributeInfo(cadName,pdmName);
				addAttributeInfo(map, attrInfo, itemType);
			}
		}
	}
	
	/* Adds an attribute to the Save Enabled Properties collection for the given item type.*/
	private void addAttributeInfo(
			SaveEnabledPropertiesMap map, 
			AttributeInfo info, 
			String itemType)
	{
		AttributeInfoCollection c = map.getSaveEnabledProperties(itemType);
		// A collection is created lazily per item type; duplicate properties are added again, not
		// merged.
		if (c == null) {
			c = new AttributeInfoCollectionImpl();
			map.setSaveEnabledProperties(itemType, c);
		}
		c.add(info);
	}
	
}
