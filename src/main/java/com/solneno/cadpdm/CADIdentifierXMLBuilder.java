package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface allows an application installation to customize
 * the CADIdentifier to ADB XML transformation process.
 */
public interface CADIdentifierXMLBuilder {

	/**
	 * This is the property key that will contain the CADIdentifierXMLBuilder
	 */
	public static final String CAD_IDENTIFIER_CLASS = "com.solneno.cadpdm.CADIdentifierXMLBuilder.cADIdentifierXMLBuilder";

	/**
	 * This method generates an XML representation of the CADIdentifier data from the perspective of
	 * the datastore.  This method builds an ADB XML fragment for the given CADIdentifier in
	 * the context of the supplied Document.  The CADIdentifier to DB XML formatting is specific
	 * to the CAD domain of the application installation.
	 *
	 * @param doc the XML Document that will be used to determine the context and creationg new nodes when necessary
	 * @param elementName the name of the XML element to represent the CADIdentifier object
	 * @param cadId the CADIdentifier object containing the information to be placed into the XML representation
	 * @return an Element within the context of the passed in Document, populated with the converted CADIdentfier
	 * information
	 */
	public Element generateXMLElement(Document doc, String elementName, CADIdentifier cadId);

}
