/*
 * Reads the bom_map section of a DOM configuration tree into an SOAMutableTypeMap. walkNode
 * recurses through element nodes until it meets bom_map. That element's attributes give the
 * dependency names and ':'-separated CAD type lists, and walkBOMMap hands each direct bom_line
 * child to walkBOMLine. walkBOMLine stores the view types and the bom_note entries keyed by the
 * line's parent and child CAD types. The reader keeps the first view type it sees in _viewType, so
 * every later bom_line checked by the same instance must use that same view type.
 */
package com.solneno.cadpdm.soa;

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

public class SOABOMViewMapReader extends AbstractMapReader
{
	/**
	 * Set by the first bom_line that names a view type and never reset, so it also constrains
	 * later walks made by the same reader instance.
	 */
	private String _viewType = null;	// assuming only one type will be used in bom_map/bom_line/@view_types

	/**
	 * Only element nodes are examined; once a bom_map is found its subtree goes to walkBOMMap
	 * instead of being recursed here.
	 */
	protected void walkNode( Node node, Object map ) throws ConfigurationException
	{
		if ( !(map instanceof SOAMutableTypeMap) )
			throw new ProgrammerException("Map object must be an IManMutableTypeMap");
		
		try
		{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				if ( node.getNodeName().equals("bom_map") )
					walkBOMMap((Element)node, (SOAMutableTypeMap) map);
				else
				{
					NodeList children = node.getChildNodes();
					for ( int i = 0; i < children.getLength(); i++ )
						walkNode(children.item(i), map);
				}
			}
		} catch (Exception e)
		{
			// Any failure below, including a ConfigurationException thrown by walkBOMLine, is
			// rewrapped with the same message, so callers only ever see ConfigurationException
			// from this method.
			throw new ConfigurationException( e.getMessage(), e );
		}
	}
	
	private void walkBOMMap( Element element, SOAMutableTypeMap map ) throws Exception
	{
		LogHolder.entering( "walkBOMMap" );

		// read the dependency name attributes
		String dependency = element.getAttribute("dependency");
		String master = element.getAttribute("master");
		String suppressed = element.getAttribute("suppressed");
		String udf = element.getAttribute("udf");
		String udf_source = element.getAttribute("udf_source");
		String udf_reference = element.getAttribute("udf_reference");
		String excluded = element.getAttribute("excluded");
		String note = element.getAttribute("persistent_id_note_type");
		
		// store dependency names in map
		map.setDependencyType(dependency);
		map.setMasterDependencyType(master);
		map.setSuppressedDependencyType(suppressed);
		map.setUDFDependencyType(udf);
		map.setUDFSrcDependencyType(udf_source);
		map.setUDFRefDependencyType(udf_reference);
		map.setExcludeDependencyType(excluded);
		map.setCADOccIdentifierNoteType(note);
		
		// read CAD types
		CADType[] master_types = null;
		CADType[] suppressed_types = null;
		CADType[] udf_types = null;
		CADType[] udf_src_types = null;
		CADType[] udf_ref_types = null;
		CADType[] excluded_types = null;
		
		String[] classes;
		TypeFactory factory = TypeFactory.getFactory();
		
		// retrieve master types string
		String types_str = element.getAttribute("master_cad_type");
		if ( types_str == null ) master_types = new CADType[0];
		else
		{
			// Each ':'-separated name is resolved through the shared TypeFactory in attribute
			// order, e.g. "A:B" gives a two-element array; the same steps repeat for the five
			// lists below.
			classes = StringUtil.splitToArray(types_str, ":");
			master_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				master_types[i] = factory.getCADType(classes[i]);
		}
		
		// retrieve suppressed types string
		types_str = element.getAttribute("suppressed_cad_type");
		if ( types_str == null ) suppressed_types = new CADType[0];
		else
		{
			classes = StringUtil.splitToArray(types_str, ":");
			suppressed_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				suppressed_types[i] = factory.getCADType(classes[i]);
		}
		
		// retrieve user defined feature types string
		types_str = element.getAttribute("udf_cad_type");
		if ( types_str == null ) udf_types = new CADType[0];
		else
		{
			classes = StringUtil.splitToArray(types_str, ":");
			udf_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				udf_types[i] = factory.getCADType(classes[i]);
		}
		
		// retrieve user defined feature source types string
		types_str = element.getAttribute("udf_src_cad_type");
		if ( types_str == null ) udf_src_types = new CADType[0];
		else
		{
			classes = StringUtil.splitToArray(types_str, ":");
			udf_src_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				udf_src_types[i] = factory.getCADType(classes[i]);
		}
		
		// retrieve user defined feature reference types string
		types_str = element.getAttribute("udf_ref_cad_type");
		if ( types_str == null ) udf_ref_types = new CADType[0];
		else
		{
			classes = StringUtil.splitToArray(types_str, ":");
			udf_ref_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				udf_ref_types[i] = factory.getCADType(classes[i]);
		}
		
		// retrieve excluded types string
		types_str = element.getAttribute("excluded_cad_type");
		if ( types_str == null ) excluded_types = new CADType[0];
		else
		{
			classes = StringUtil.splitToArray(types_str, ":");
			excluded_types = new CADType[classes.length];
			for (int i = 0; i < classes.length; i++)
				excluded_types[i] = factory.getCADType(classes[i]);
		}
		
		// The six type arrays are stored only after all of them are built, so a failing lookup in
		// any list leaves none of them set, while the dependency names above are already stored.
		map.setMasterDependencyCADTypes(master_types);
		map.setSuppressedDependencyCADTypes(suppressed_types);
		map.setUDFDependencyCADTypes(udf_types);
		map.setUDFSrcDependencyCADTypes(udf_src_types);
		map.setUDFRefDependencyCADTypes(udf_ref_types);
		map.setExcludeDependencyCADTypes(excluded_types);
		
		// for each bom_line element
		NodeList children = element.getChildNodes();
		int count = children.getLength();
		// Only direct bom_line element children are handled; text, comments and other elements
		// between them are skipped.
		for ( int i = 0; i < count; i++ )
		{
			Node child = children.item(i);
			if ( (child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("bom_line")) )
				walkBOMLine((Element) child, map);
		}

		LogHolder.exiting( "walkBOMMap" );
	}

	/**
	 * Every bom_line must carry parent_type, child_type and view_types: getNamedItem gives null
	 * for a missing attribute, the following getNodeValue then fails, and walkNode reports that as
	 * a ConfigurationException.
	 */
	private void walkBOMLine( Element element, SOAMutableTypeMap map ) throws Exception
	{
		// Retrieve parent line attribute
		Node attr = element.getAttributes().getNamedItem("parent_type");
		String parentType_str = attr.getNodeValue();
		
		// Retrieve child type attribute
		attr = element.getAttributes().getNamedItem("child_type");
		String childType_str = attr.getNodeValue();
		 
		CADType parentType = TypeFactory.getFactory().getCADType(parentType_str);
		CADType childType = TypeFactory.getFactory().getCADType(childType_str);
		
		// Retrieve view_types attribute
		attr = element.getAttributes().getNamedItem("view_types");
		String viewTypes_list_str = attr.getNodeValue();
		String viewTypes_list[] = StringUtil.splitToArray(viewTypes_list_str, ":");
		
		// At most one view type per line is allowed; "A:B" is rejected before anything for this
		// line is stored in the map.
		if (viewTypes_list.length > 1)
		{
			throw new ConfigurationException(
					"Only one type currently supported for view_types in bom_map");
		}
		if (viewTypes_list.length == 1)
		{
			// The first line with a view type fixes _viewType and the comparison ignores case, so
			// after "BOMView", "bomview" passes but "Other" throws; a list with no entries skips
			// both checks and is still stored.
			if (_viewType == null)
			{
				_viewType = viewTypes_list[0];
			}
			if (!viewTypes_list[0].equalsIgnoreCase(_viewType))
				throw new ConfigurationException(
					"All view_types in bom_map must be the same.  Cannot mix " +
					_viewType + " and " + viewTypes_list[0]);
		}
		
		// Store view types in map
		map.setViewTypes(parentType, childType, viewTypes_list);
		
		// loop over each note type inside bom_line
		NodeList children = element.getChildNodes();
		int count = children.getLength();
		// Notes keep document order, and a line with no bom_note children stores an empty array
		// rather than null.
		Collection notes = new ArrayList(count);
		for ( int i = 0; i < count; i++ )
		{
			Node child = children.item(i);
			if ( (child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("bom_note")) )
			{
				SOABOMNoteInfo note = new SOABOMNoteInfo();
				walkBOMNote((Element) child, note);
				notes.add(note);
			}
		}
		
		SOABOMNoteInfo[] note_array = (SOABOMNoteInfo[]) notes.toArray(new SOABOMNoteInfo[notes.size()]);
		
		map.setNoteInfo(parentType, childType, note_array);
	}

	/**
	 * Both the type and format attributes are required, for the same reason as the attributes read
	 * in walkBOMLine.
	 */
	private void walkBOMNote( Element element, SOABOMNoteInfo note ) throws Exception
	{
		Node attr = element.getAttributes().getNamedItem("type");
		String noteTypeName = attr.getNodeValue();
		note.setNoteType(noteTypeName);
		
		attr = element.getAttributes().getNamedItem("format");
		String format = attr.getNodeValue();
		note.setNoteFormat(format);
	}
}
