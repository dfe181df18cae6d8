package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface allows an application installation to customize
 * the CADOccIdentifier to ADB XML transformation process.
 */
public interface CADOccIdentifierXMLBuilder {

	/**
	 * This is the property key that will contain the CADOccIdentifierXMLBuilder
	 */
	public static final String CAD_OCC_IDENTIFIER_CLASS = "com.solneno.cadpdm.CADOccIdentifierXMLBuilder.cADOccIdentifierXMLBuilder";

	/**
	 * This method generates an XML representation of the CADOccIdentifier data from the perspective of
	 * the datastore.  This method builds an ADB XML fragment for the given CADOccIdentifier in
	 * the context of the supplied Document.  The CADOccIdentifier to DB XML formatting is specific
	 * to the CAD domain of the application installation.
	 *
	 * @param doc the XML Document that will be used to determine the context and creationg new nodes when necessary
	 * @param elementName the name of the XML element to represent the CADOccIdentifier object
	 * @param occId the CADOccIdentifier object containing the information to be placed into the XML representation
	 * @return the Element represneting the occurrence in the Document
	 */
	public Element generateXMLElement(Document doc, String elementName, CADOccIdentifier occId);

}
