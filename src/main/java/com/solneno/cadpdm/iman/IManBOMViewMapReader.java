package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses contents of the bom_map node and
 * adds CAD types parent types and their child types and the view types
 * and attributes to the bom_map.
 */
public class IManBOMViewMapReader extends AbstractMapReader
{
	/** view type specified in the bom_map **/
	private String _viewType = null;
	
	/** a list of the pdm side property names 
	 *  mapped in the cadtopdm or both direction
	 * **/
	private static Collection _pdmPropNamesForCadToPdmOrBoth = new ArrayList();
	
	public IManBOMViewMapReader(){
		super();
	}
	
	//--AbstractMapReader---------------------------------------------------------------------------------------------------
	/* from AbstractMapReader */
	@Override
	protected void walkNode(Node node, Object map) throws ConfigurationException {
		// Only an IManMutableTypeMap can be filled; any other map type is a coding error, not a
		// configuration error.
		if (!(map instanceof IManMutableTypeMap)){
			throw new ProgrammerException("Map object must be an IManMutableTypeMap");
		}
			
		try{
			// Descends through elements until it reaches bom_map; text and other node types are
			// skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE){
				if (node.getNodeName().equals("bom_map")) {
					walkBOMMap((Element) node, (IManMutableTypeMap) map);
				} else {
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						walkNode(children.item(i), map);
					}
				}
			}
		} catch (Exception e){
			// Every failure, including a ProgrammerException raised deeper down, is rethrown as a
			// ConfigurationException carrying the original as its cause.
			throw new ConfigurationException(e.getMessage(), e);
		}
	}
	
	//--Private Recursive Nodes------------------------------------------------------------------------------------------
	private void walkBOMMap(Element element, IManMutableTypeMap map)
		throws Exception
	{
        LogHolder.entering("walkBOMMap");  
        
        // getAttribute returns an empty string, not null, when the attribute is missing.
        String note = element.getAttribute("persistent_id_note_type");
        map.setCADOccIdentifierNoteType(note);
        
        // One time initialization of the map's relation types.
        map.setRelationTypes();
        
        // One time initialization of the map's CAD types for relation types.
        map.setCADTypesForRelType();
        
        // Only bom_line elements are walked; all other children of bom_map are ignored.
        NodeList children = element.getChildNodes();
        int n = children.getLength();

        for (int i = 0; i < n; i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (!child.getNodeName().equals("bom_line"))
                continue;
            walkBOMLine((Element)child, map);
        }
        LogHolder.exiting("walkBOMMap");  
	}
	
	private void walkBOMLine(Element element, IManMutableTypeMap map)
		throws Exception
	{
		// parent_type, child_type and view_types are required. A missing attribute makes
		// getNamedItem return null, and the resulting NullPointerException surfaces as a
		// ConfigurationException.
		Node parentNode = element.getAttributes().getNamedItem("parent_type");
		String parentValue = parentNode.getNodeValue();
		Node childNode = element.getAttributes().getNamedItem("child_type");
		String childValue = childNode.getNodeValue();

        CADType parentType = TypeFactory.getFactory().getCADType(parentValue);
        CADType childType = TypeFactory.getFactory().getCADType(childValue);
        
        // view_types is a colon separated list of view types.
        Node viewNode = element.getAttributes().getNamedItem("view_types");
        String viewTypes = viewNode.getNodeValue();
        // Splitting on ":" means a value such as "A:B" yields two entries and is rejected below.
        String[] viewTypeArray = StringUtil.splitToArray(viewTypes, ":");
        
        // Throw a configuration exception if more than one view_type is defined
        // for the bom_map can't have mix of view types
        if (viewTypeArray.length > 1) {
        	throw new ConfigurationException("Only one type currently supported for view_types in bom_map");
        	
        }

        // Throw a configuration exception if different view types are defined
        // for the bom_map can't have mix of view types
        if (viewTypeArray.length == 1){
	        // The first bom_line seen fixes the view type. _viewType is an instance field, so it
	        // is not reset between lines of the same reader.
	        if (_viewType == null){
	        	_viewType = viewTypeArray[0];
	        }
	        // The comparison ignores case, so "View" and "view" count as the same view type.
	        if (!viewTypeArray[0].equalsIgnoreCase(_viewType)){
	        	throw new ConfigurationException("All view_types in bom_map must be the same.  Cannot mix " + 
	        			_viewType + " and " + viewTypeArray[0]);                	
	        }
        }
        // An empty view_types array is still passed to the map; only a length above 1 is rejected.
        map.setViewTypes(parentType, childType, viewTypeArray);
        
        // The assembly attribute is optional and is applied only when present.
        Node ignore_assembly = element.getAttributes().getNamedItem("assembly");
        if(ignore_assembly != null)
        	{
        	map.setAssemblyIgnore(childType, ignore_assembly.getNodeValue());
        	}

        NodeList children = element.getChildNodes();
        int n = children.getLength();
        Collection notes = new ArrayList(n);
        Collection props = new ArrayList(n);

        for (int i = 0; i < n; i++)
        {
            Node child = children.item(i);

            // An element matches at most one of these two names. Notes and props keep their
            // document order.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("bom_note"))
            {
                IManBOMNoteInfo note = new IManBOMNoteInfo();
                walkBOMNote((Element)child, note);
                notes.add(note);
            }
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("bom_prop"))
            {
                IManBOMPropInfo prop = new IManBOMPropInfo();
                walkBOMProp((Element)child, prop);
                props.add(prop);
            }
        }
        IManBOMNoteInfo[] noteArray = (IManBOMNoteInfo[])notes.toArray(
            new IManBOMNoteInfo[notes.size()]);

        map.setNoteInfo(parentType, childType, noteArray);

        IManBOMPropInfo[] propArray = (IManBOMPropInfo[])props.toArray(
            new IManBOMPropInfo[props.size()]);

        map.setPropInfo(parentType, childType, propArray);	
	
	}

    private void walkBOMNote(Element element, IManBOMNoteInfo note)
        throws Exception
    {
        // type, format, cadName, pdmName and direction are all required here; a missing one fails
        // with a NullPointerException.
        Node typeNode = element.getAttributes().getNamedItem("type");
        note.setNoteType(typeNode.getNodeValue());
        Node formatNode = element.getAttributes().getNamedItem("format");
        note.setNoteFormat(formatNode.getNodeValue());
    }

    private void walkBOMProp(Element element, IManBOMPropInfo prop)
    	throws Exception
	{
	    Node cadNode = element.getAttributes().getNamedItem("cadName");
	    prop.setPropCadName(cadNode.getNodeValue());
	    Node pdmNode = element.getAttributes().getNamedItem("pdmName");
	    prop.setPropPdmName(pdmNode.getNodeValue());
	    Node directionNode = element.getAttributes().getNamedItem("direction");
	    prop.setPropDirection(directionNode.getNodeValue());
	    
	    String propDirection = directionNode.getNodeValue();
	    // Direction matching ignores case. Only cadtopdm and both record the PDM name.
	    if( (propDirection.equalsIgnoreCase("cadtopdm")) || 
  	    	(propDirection.equalsIgnoreCase("both")) ) {
  	    	//add the pdm attr to the pdmpropNames list if needed
  	        String pdmPropName = prop.getPropPdmName();
  	        // The list is static, so it gathers names across every reader and parse in the JVM and
  	        // is never cleared here. The contains check keeps each name once.
  	        if (!_pdmPropNamesForCadToPdmOrBoth.contains(pdmPropName)){
  	        	_pdmPropNamesForCadToPdmOrBoth.add(pdmPropName);
  	        }
  	    }
	}
	
	/** 
	 * returns a collection containing the names of the PDM attributes 
     * mapped in the cadtopdm or both direction.
     * If one pdm prop is found in more than one bomprop, it is added to the list only once.
	 *  
     * @return Collection  
     **/	
	 public static Collection getPDMPropNames() {
	 	// Returns the live shared collection, not a copy.
	 	return _pdmPropNamesForCadToPdmOrBoth;
	 }
	 
	 /**
	  * Returns true if there are BOM attribute mappings defined
	  * @return true if any pdm prop name was collected
	  */
	 public static boolean isBOMAttrMapingPresent(){
	 	return (_pdmPropNamesForCadToPdmOrBoth.size() > 0);
	 }
}
