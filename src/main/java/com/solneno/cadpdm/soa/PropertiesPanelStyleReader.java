package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertiesPanelStyleReader extends AbstractMapReader {
	
	private static final String NODE_NAME = "properties_panel_style";
	
	private static final String NODE_REQUIRED_PROPS = "required_properties";
	
	private static final String NODE_OPTIONAL_ITEM_PROPS = "item_properties";
	
	private static final String NODE_OPTIONAL_REV_PROPS = "item_revision_properties";
	
	private static final String NODE_OPTIONAL_REV_MASTER_PROPS = "item_revision_master_properties";
	
	private static final String NODE_OPTIONAL_ITEM_MASTER_PROPS = "item_master_properties";
	
	private static final String NODE_OPTIONAL_DATASET_PROPS = "dataset_properties";
	
	private static final String NODE_OPTIONAL_TABS = "optional_tabs";
	
	private static final String[] ALL_PROPERTIES = {NODE_REQUIRED_PROPS, NODE_OPTIONAL_ITEM_PROPS, NODE_OPTIONAL_REV_PROPS, NODE_OPTIONAL_REV_MASTER_PROPS, NODE_OPTIONAL_ITEM_MASTER_PROPS, NODE_OPTIONAL_DATASET_PROPS};
	
	private static final String PROPS_ATTR_NAME = "order";
	
	/**
	 * Implementation of walkNode abstract method in AbstractMapReader.
	 */
	@Override
	protected void walkNode( Node node, Object data )
		throws CADPDMException
	{
        // Other data types are a coding error, so they throw ProgrammerException and are not
        // wrapped in ConfigurationException.
        if(!(data instanceof PropertiesPanelStyleData)){
            throw new ProgrammerException("Data object must be a PropertiesPanelStyleData");
        }
        try
        {
            switch( node.getNodeType() )
            {
                case Node.ELEMENT_NODE:
                	
                    if (NODE_NAME.equals(node.getNodeName())) {
                        walkAllProperties( (Element) node, (PropertiesPanelStyleData)data );
                    }
                    else
                    {
                	   // Only direct children named properties_panel_style are visited; deeper
                	   // nesting is not searched.
                	   NodeList childNodes = node.getChildNodes();
                	   for (int i = 0; i < childNodes.getLength(); ++i) {
                           if (NODE_NAME.equals(childNodes.item(i).getNodeName())) {
                    	       walkNode(childNodes.item(i), data);
                           }
                	   }
                    }
                    break;

                default:
                    break;
            }
        }
        catch( Exception e )
        {
            throw new ConfigurationException(
                "Error parsing PropertiesPanelStyleData",
                    e );
        }
	}
	
    /**
     * Iterates over all nodes in element (typically the 
     * <properties_panel_style> node) and processes the 
     * properties contained in the nodes specified in 
     * {@link #ALL_PROPERTIES} as well as the optional tabs node.
     * @param element the DOM Element.
     * @throws CADPDMException 
     */
    private void walkAllProperties(Element element,
			PropertiesPanelStyleData data) throws CADPDMException {
		NodeList propNodeList = element.getChildNodes();
		Node property;
		String prefix;		
		for (int i = 0; i < propNodeList.getLength(); i++) {
			property = propNodeList.item(i);
			if (Arrays.asList(ALL_PROPERTIES).contains(property.getNodeName()))
			{		
				String propertyType = property.getNodeName();		
				// Required properties keep an empty prefix, so their names are used exactly as
				// written in the order attribute.
				prefix = "";				
				switch(propertyType) {
				// These two cases use literals that must match NODE_OPTIONAL_ITEM_PROPS and
				// NODE_OPTIONAL_REV_PROPS.
				case "item_properties":
					prefix = "Item.";
					break;
				case "item_revision_properties":
					prefix = "ItemRevision.";
					break;
				case NODE_OPTIONAL_REV_MASTER_PROPS:
					prefix = "ItemRevision Master.";
					break;
				case NODE_OPTIONAL_ITEM_MASTER_PROPS:
					prefix = "Item Master.";
					break;
				case NODE_OPTIONAL_DATASET_PROPS:
					prefix = "Dataset.";
					break;
				default:
					// do nothing
				} 
				populateOrderedList(data, property, propertyType, prefix);			
			}
			else if(NODE_OPTIONAL_TABS.equalsIgnoreCase(property.getNodeName()))
			{
				populateOrderedList(data, property,NODE_OPTIONAL_TABS, null);
			}
		}
	}
    /**
     * Reads the colon separated order attribute of the given node and
     * stores the resulting list in the data object. Optional tabs are
     * stored as plain names, all other entries as SOAAttributeName
     * objects built with the given prefix.
     * @param data the PropertiesPanelStyleData object.
     * @param property the current property node to be processed.
     * @param propertyType the name of the property node currently
     *     being processed.
     * @param prefix the partial PDM attribute name containing the
     *     preface prefix (Item., ItemRevision., etc.).
     * @throws CADPDMException 
     */
	private void populateOrderedList(PropertiesPanelStyleData data,
			Node property, String propertyType, String prefix) throws CADPDMException {
		
		// getAttribute returns an empty string when the attribute is missing, so such a node
		// leaves the data unchanged.
		String propOrder = ((Element)property).getAttribute(PROPS_ATTR_NAME);
		List<String> orderedList = null;
		if(!ObjectUtil.isEmpty(propOrder))
		{			
			orderedList = new ArrayList<String>(); 						
			// For example "a:b" with prefix "Item." yields Item.a and Item.b. The list from
			// Arrays.asList is fixed-size, and it replaces the ArrayList created above.
			orderedList =  Arrays.asList(propOrder.split(":"));						
			List<Object> list = new ArrayList<Object>();														
			SOAAttributeName pdmName;

			if (NODE_OPTIONAL_TABS.equalsIgnoreCase(propertyType)) {								
				for(int j=0; j < orderedList.size(); j++)
				{
					list.add(orderedList.get(j));
				}				
			}
			else {
				for(int j=0; j < orderedList.size(); j++)
				{
					pdmName = new SOAAttributeName(prefix + orderedList.get(j));
					list.add(pdmName);
				}									
			}
			
			// If the same node type appears more than once, the later node's list replaces the
			// earlier one.
			captureProperty(propertyType, list, data);												
		}
	}
	private void captureProperty(String propertyType, List<Object> list, PropertiesPanelStyleData data) {
		
		switch(propertyType) {
		case NODE_REQUIRED_PROPS :
			data.setRequiredPropList(list);
			break;
		case NODE_OPTIONAL_ITEM_PROPS :
			data.setOptItemPropList(list);
			break;
		case NODE_OPTIONAL_REV_PROPS :
			data.setOptItemRevPropList(list);			
			break;
		case NODE_OPTIONAL_ITEM_MASTER_PROPS :			
			data.setOptItemMasterPropList(list);			
			break;
		case NODE_OPTIONAL_REV_MASTER_PROPS:
			data.setOptItemRevMasterPropList(list);
			break;
		case NODE_OPTIONAL_DATASET_PROPS :
			data.setOptDatasetPropList(list);
			break;
		case NODE_OPTIONAL_TABS:
			data.setOptTabList(list);
			break;
		default:
			// do nothing
		}		
	}
}
