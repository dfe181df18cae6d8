/*
 * Reads a status XML element into a StatusInfo that is created with the reader and returned by
 * getStatusInfo. walkNode scans only the direct children of the element it is given.
 */
package com.solneno.at;

import com.solneno.util.LogHolder;
import com.solneno.xml.StatusInfo;
import com.solneno.xml.XmlReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatusInfoReader implements XmlReader {
	
	private StatusInfo _status = null;
	
	public StatusInfoReader() {
		_status = new StatusInfo();
	}
	
	public StatusInfo getStatusInfo() {
		return _status;
	}
	
	public void walkNode(Element element) {
		Node node = null;
		LogHolder.entering("StatusInfoReader.walkBicNode");
		if (element.hasChildNodes()) {
			NodeList children = element.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				node = children.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Each StatusData child sets the status from its success attribute, so with
					// several such children the last one wins.
					if (node.getNodeName().equals("StatusData")) {
						_status.setStatus(node.getAttributes().
										getNamedItem("success").
										getNodeValue());
					}
				}
			}
		}
		LogHolder.exiting("StatusInfoReader.walkBicNode");
	}
}
