/*
 * Builds one DOM element describing a CAD identifier: the identifier's runtime class name, CAD
 * name and container name go in as attributes, then the type object and type are written through
 * the base XML builder's helper methods.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADIdentifierXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEIdentifierXMLBuilder extends BaseXMLBuilder implements CADIdentifierXMLBuilder
{
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String CONTAINER = "container";
	private static final String TYPE_OBJECT = "typeObject";

	public Element generateXMLElement(Document doc, String tagName, CADIdentifier pe)
	{
		// The element is created from doc but not appended to it, so the caller must insert the
		// returned node.
		Element node = doc.createElement(tagName);
		node.setAttribute("className", pe.getClass().getName());
		node.setAttribute(NAME, pe.getCADName());
		node.setAttribute(CONTAINER, pe.getContainerName());
		setStringAttribute(node, TYPE_OBJECT, pe.getCADType());
		setInaccessibleAttribute(node, TYPE, pe);
		return (node);
	}
}
