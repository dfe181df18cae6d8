/*
 * Builds XML listing the non-master family members of a master OperationElement. The
 * three-argument buildElement asks the CAD operation handler for the element's family members and
 * appends one wrapper node to the given model, with a child per member carrying its CAD name in a
 * value attribute. The two-argument form builds into a throwaway wrapper of the same tag and
 * returns the nested wrapper instead. Tag names depend on the service manager's isSwim flag, read
 * once when the class loads.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Build XML nodes for non-master models 
 * <p>
 */
public class NonMasterModelBuilder implements DocumentBuilder {

	/**
	 * Evaluated in a static initializer, so ServiceManagerHolder must already hold a service
	 * manager when this class loads.
	 */
	private static final String NODE_NONMASTERS = ServiceManagerHolder.get().isSwim() ? "configurations" : "instances";
	private static final String NODE_NONMASTER = ServiceManagerHolder.get().isSwim() ? "configuration" : "instance";
	private static final String ATTR_VALUE = "value";

	/**
	 * @see DocumentBuilder#buildElement(Document, Object)
	 */
	public Element buildElement(Document doc, Object obj) {
		LogHolder.entering("NonMasterModelBuilder.buildElement(Document, Object)");
		Element result = doc.createElement(NODE_NONMASTERS);
		buildElement(doc, result, obj);
		// The wrapper node receives its own nested non-master node, which is returned directly
		// so the output is nested only once.
		if (result.getFirstChild() != null) {
			// Without this the result would be two nested wrappers of the same name; for a
			// non-master element or when no members are found, the empty outer wrapper is
			// returned.
			result = (Element)result.getFirstChild();
		}
		LogHolder.exiting("NonMasterModelBuilder.buildElement(Document, Object)");
		return result;
	}

	/**
	 * Populates the XML node with non-master models
	 * @see DocumentBuilder#buildElement(Document, Element, Object)
	 */
	public Element buildElement(Document doc, Element model, Object obj) {
		LogHolder.entering("NonMasterModelBuilder.buildElement(Document, Element, Object)");
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cadOH = sm.getCADOperationHandler();
		try {
			OperationElement elem = (OperationElement)obj;
			if (elem.isMaster()) {
				Collection coll = cadOH.getFamilyMembers(elem.getCADIdentifier());
				if (!ObjectUtil.isEmpty(coll)) {
					Element configurations = doc.createElement(NODE_NONMASTERS);
					Iterator collIter = coll.iterator();
					while(collIter.hasNext()) {
						CADIdentifier cadId = (CADIdentifier)collIter.next();
						Element configuration = doc.createElement(NODE_NONMASTER);
						configuration.setAttribute(ATTR_VALUE, cadId.getCADName());					
						configurations.appendChild(configuration);
					}
					model.appendChild(configurations);
				}
			}
		} catch (CADPDMException e) {
			// A failure while getting family members is only logged, so model is returned
			// unchanged.
			LogHolder.log(Log.DEBUG, "Error Encountered while getting the non-master models info: ", e);
		}
		LogHolder.exiting("NonMasterModelBuilder.buildElement(Document, Element, Object)");
		return model;
	}
}
