/*
 * Turns a check-out collection's settings into a DOM element. The collection is cast to both the
 * PE and SOA check-out interfaces, and its flags, simprep settings, change ID and reason are
 * written as attributes. The superclass then adds its own content, and a revision configuration
 * child element is appended when one is set.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractCheckOutCollectionXMLBuilder;
import com.solneno.cadpdm.CheckOutCollectionXMLBuilder;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.SOARevConfigurationXMLBuilder;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.soa.SOACheckOutCollection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckOutCollectionImplXMLBuilder extends
		AbstractCheckOutCollectionXMLBuilder implements
		CheckOutCollectionXMLBuilder {

	// xml attribute and element names
	private static final String OPEN_ALL = "openAll";
	private static final String DISPLAY_IN_WINDOW = "displayInWindow";
	private static final String SIMP_REP_TYPE = "simpRepType";
	private static final String SIMP_REP_NAME = "simpRepName";
	private static final String REV_CONFIG = "revConfig";
	private static final String REASON = "reason";
	private static final String CHANGE_ID = "changeID";

	@Override
	public void generateXMLElement(Document doc, OperationCollection oc,
			Element node)  {

		// Both casts assume the collection implements both interfaces; any other collection fails
		// here with a ClassCastException.
		final PECheckOutCollection peCheckOutCollection = (PECheckOutCollection) oc;
		final SOACheckOutCollection sOACheckOutCollection = (SOACheckOutCollection) oc;

		// Records the runtime class name of the collection, not the declared type.
		node.setAttribute("className", oc.getClass().getName());
		node.setAttribute(OPEN_ALL, String.valueOf(peCheckOutCollection
				.isOpenAll()));
		node.setAttribute(DISPLAY_IN_WINDOW, String
				.valueOf(peCheckOutCollection.isDisplayInWindow()));
		node.setAttribute(SIMP_REP_TYPE, Integer
				.toString(peCheckOutCollection.getSimpRepType()));
		// With CheckOutCollectionImpl this value is null unless the simprep type is the by-name
		// value.
		node.setAttribute(SIMP_REP_NAME, peCheckOutCollection.getSimpRepName());
		node.setAttribute(CHANGE_ID, sOACheckOutCollection.getChangeID());
		node.setAttribute(REASON, sOACheckOutCollection.getReason());
		super.generateXMLElement(doc, oc, node);

		
		// The revConfig child element is written only when a configuration exists, so code that
		// reads this element must handle its absence.
		if (sOACheckOutCollection.getSOARevConfiguration() != null) {

			final SOARevConfigurationXMLBuilder soa = new SOARevConfigurationXMLBuilder();
			node.appendChild(soa.generateXMLElement(doc, sOACheckOutCollection
					.getSOARevConfiguration(), REV_CONFIG));
		}

	}
}
