/*
 * Converts operation elements to and from XML "model" nodes, adding a "master" attribute to the
 * inherited identifier handling. buildElement writes the master's CAD name for a non-master
 * element, and walkNode copies that attribute back into the response.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PECADIdentifierBuilder extends PEIdentifierBuilder {
	
	private static final String NODE_NAME = "model";

	private static final String ATTR_MASTER = "master";
	
	
	public PECADIdentifierBuilder() {
		super();
		
	}
	
	

	/**
	 * The response must be an OperationElementResponse, or the cast throws; the master value is
	 * read after the inherited fields.
	 */
	public void walkNode(Element element, Object response) throws ConfigurationException {
		super.walkNode(element, response);

		String master = element.getAttribute(ATTR_MASTER);
		((OperationElementResponse)response).setMaster(master);

	}

	
	public Element buildElement(Document doc, Element element, Object obj) {
		OperationElement elem = (OperationElement)obj;
		super.buildElement(doc, element, elem.getCADIdentifier());
		// Master elements get no master attribute, so walkNode on their nodes finds none to copy.
		if (!elem.isMaster()) {
			OperationElement masterElem = elem.getOperationCollection().getMaster(elem);
			PEIdentifier masterID = (PEIdentifier)masterElem.getCADIdentifier();
			element.setAttribute(ATTR_MASTER, masterID.getCADName());
		}


		return element;
		
	}

	public String getNodeName() {
		return NODE_NAME;
	}



}
