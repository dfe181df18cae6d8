package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutableCADIdentifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEIdentifierBuilder implements MapBuilder, DocumentBuilder
{
	private static final String NODE_NAME = "cad_id";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";

	// From nodeBuilder
	public String getNodeName()
	{
		return NODE_NAME;
	}

	/**
	 * Always null, so addToMap receives no member and walkNode does the work.
	 */
	public Object newMapMember()
	{
		// No map member is created; walkNode sets the identifier directly.
		return null;
	}

	// From Document builder

	/**
	 * Walk the reflected object node and set a PEIdentifier on the map.
	 */
	public void walkNode(Element element, Object map) throws ConfigurationException
	{
		// Head back to the CAD Identifier object owner.
		String name = element.getAttribute(ATTR_NAME);
		String type = element.getAttribute(ATTR_TYPE);
		PEIdentifier id = new PEIdentifier(name, type);

		((MutableCADIdentifier) map).setCADIdentifier(id);
	}

	public void addToMap(Element element, Object map, Object mapMember)
	{
		// Values are not added via a Map construct.
	}

	public Element buildElement(Document doc, Object obj)
	{
		Element result = doc.createElement(getNodeName());
		return buildElement(doc, result, obj);
	}

	/**
	 * Set the name and type attributes of a cad_id XML node for the supplied PEIdentifier object.
	 */
	public Element buildElement(Document doc, Element elem, Object obj)
	{
		// obj must be a PEIdentifier or a ClassCastException is thrown.
		PEIdentifier id = (PEIdentifier) obj;
		String name = id.getCADName();
		// Writes the CADType string, which may differ from the stored upper-case type.
		String type = id.getCADType().getString();

		elem.setAttribute(ATTR_NAME, name);
		elem.setAttribute(ATTR_TYPE, type);

		return elem;
	}
}
