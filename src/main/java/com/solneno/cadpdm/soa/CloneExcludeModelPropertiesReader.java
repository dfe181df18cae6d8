package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read the clone exclude model properties
 * 
 */
public class CloneExcludeModelPropertiesReader extends AbstractMapReader 
{
	/** Name of the 'clone_exclude_model_properties' node. */
	private static final String NODE_NAME = "clone_exclude_model_properties";
	
	/** Name of the 'pdm_property' node. */
	private static final String NODE_PDM_PROP = "pdm_property";

	private static final String ATTR_NAME = "name";
	
	
	/**
	 * Recurses through the document until it reaches the exclude node; all other element names
	 * just descend into their children.
	 */
	@Override
	protected void walkNode( Node node, Object map ) throws CADPDMException
	{
		// The destination must be an ArrayList of AttributeInfo entries; any other type is a
		// programming error.
		if ( !(map instanceof ArrayList ) )
		{
			throw new ProgrammerException( "Map object must be a ArrayList" );
		}

		try
		{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{				
				if ( node.getNodeName().equals( NODE_NAME ) )
				{
					walkPropertiesMap( (Element)node, (ArrayList)map );					
				}
				else
				{
					NodeList children = node.getChildNodes();
					for ( int i=0; i < children.getLength(); i++ )
					{
						walkNode( children.item(i), map );						
					}
				}
			}
		}
		catch ( Exception e )
		{
			// Every failure, including errors from nested calls, is rethrown as a configuration
			// error for this list.
			throw new ConfigurationException( "Error parsing clone exclude model properties list", e );
		}
	}
	
	/**
	 * Load attribute info
	 * @param element
	 * @param list of 'AttributeInfo' objects.
	 *
	 */
	private void walkPropertiesMap( Element element, ArrayList list ) throws CADPDMException
	{
		NodeList children = element.getChildNodes();

		for ( int i=0; i < children.getLength(); i++ )
		{
			Node pdmProperty = children.item(i);

			// Only pdm_property children are read; text nodes and other elements are ignored.
			if ( pdmProperty.getNodeName().equals( NODE_PDM_PROP ) )
			{
				walkPDMProperty( (Element)pdmProperty, list );
			}
		}
	}

	/**
	 * Find the "name" attribute and create an AttributeInfo entry. 
	 * @param element
	 * @param list Destination object passed to the reader main method.
	 */
	private void walkPDMProperty( Element element, ArrayList list ) throws CADPDMException
	{
		// Get name attribute
		String name = element.getAttribute( ATTR_NAME );

		// Entries with a missing or empty name are skipped, because getAttribute returns an empty
		// string when the attribute is absent.
		if ( !ObjectUtil.isEmpty( name ) )
		{
			// A placeholder CAD-side key: only the PDM name matters for exclusion.
			Object cadName = new Object();
			
			// Create PDM attribute name.
			SOAAttributeName pdmName = new SOAAttributeName( name );
			
			AttributeInfo attrInfo = new AttributeInfo(cadName, pdmName);
			list.add( attrInfo );
		}
	}
}
