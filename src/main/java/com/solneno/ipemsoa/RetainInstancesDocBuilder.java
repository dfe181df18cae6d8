/*
 * Writes a map from old names to new names as a retain_instances DOM element carrying two parallel
 * colon-joined attributes.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetainInstancesDocBuilder implements MapBuilder, DocumentBuilder {

	private static final String NODE_NAME = "retain_instances";
	private static final String ATTR_OLD_NAMES = "old_names";
	private static final String ATTR_NEW_NAMES = "new_names";
	
	public RetainInstancesDocBuilder() {
	}
	
	public String getNodeName() {
		return NODE_NAME;
	}

	public Object newMapMember() {
		return null;
	}
	
	public void walkNode(Element element, Object map) throws ConfigurationException {
		
	}

	public void addToMap(Element element, Object map, Object mapMember) {
		
	}

	public Element buildElement(Document doc, Object obj) {
		Element result = doc.createElement(getNodeName());
		// The two-argument form creates the element and delegates, while the three-argument form
		// fills an element the caller already has.
		return buildElement(doc, result, obj);
	}

	public Element buildElement(Document doc, Element elem, Object obj) {
		// join the map's keys (old names) and values (new names) into colon-separated attributes
		HashMap retainInstancesMap = (HashMap)obj;
		Set keys = retainInstancesMap.keySet();
		
		String oldNames = "";
		String newNames = "";
		// Keys and values are appended in one pass over the key set, so the n-th old name pairs
		// with the n-th new name even though HashMap iteration order is not defined. For example,
		// {a=b, c=d} gives old_names a:c with new_names b:d, or c:a with d:b.
		Iterator iter = keys.iterator();
		int i = 0;
		while (iter.hasNext()) {
			// The separator goes before every entry except the first, so no leading or trailing
			// colon appears.
			if (i > 0 ) {
				oldNames = oldNames + ":";
				newNames = newNames + ":";
			}
			String key = (String)iter.next();
			oldNames = oldNames + key;
			newNames = newNames + (String)retainInstancesMap.get(key);
			i++;
		}
		
		// An empty map leaves the element without either attribute.
		if (!ObjectUtil.isEmpty(oldNames)) {
			elem.setAttribute(ATTR_OLD_NAMES, oldNames);
			elem.setAttribute(ATTR_NEW_NAMES, newNames);
		}
		return elem;
	}
}
