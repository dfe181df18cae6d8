package com.solneno.xml;

import org.w3c.dom.Element;

/**<p>
 * <b>Title:</b>&nbsp;XmlReader
 *
 * This is the generic model for reading XML objects out of an XML file.
 */
public interface XmlReader
{
	/**
	 * Method for walking an XML tree.
	 */
	public void walkNode(Element node);
}
