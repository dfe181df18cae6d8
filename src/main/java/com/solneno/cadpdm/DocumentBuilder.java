package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A DocumentBuilder is responsible for
 * returning an XML Element based upon the 
 * content of the object passed to it. Each 
 * kind of object that might be passed to
 * it should have its own builder. Builders
 * are nested when building the XML for composite objects.
 *
 */
public interface DocumentBuilder {

	/**
	 * Builds an XML Element for <code>content</code> and returns 
	 * it. The element is added to <code>doc</code> such that the
	 * element's <code>ownerDocument</code>'s value is <code>doc</code>.
	 * The element is not added to <code>doc</code>'s document element.
	 * As soon as the element is added to the document element, each
	 * element's builder is responsible for adding the text nodes to
	 * that element as well.
	 * @param doc Document the XML Element belongs to
	 * @param content The object which needs to be described
	 * @return Element built describing the object.
	 */
	public Element buildElement(Document doc, Object content);

	/**
	 * Builds an XML Element for <code>content</code> and returns
	 * it. The XML is built assuming that <code>parentElement</code>
	 * is the "parent" of the node that will be built.
	 * The element is added to <code>doc</code> such that the
	 * element's <code>ownerDocument</code>'s value is <code>doc</code>.
	 * The element is not added to <code>doc</code>'s document element.
	 * As soon as the element is added to the document element, each
	 * element's builder is responsible for adding the text nodes to
	 * that element as well.
	 * @param doc Document the XML Element belongs to
	 * @param parentElement Element that is the "parent" of the element being built
	 * @param content The object which needs to be described
	 * @return Element built describing the object.
	 */
	public Element buildElement(Document doc, Element parentElement, Object content);

}
