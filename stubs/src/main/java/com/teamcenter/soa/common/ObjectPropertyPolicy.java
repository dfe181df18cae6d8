// Stand-in for the PLM server's SOA client API (not the real one): which properties of which types the server returns.
package com.teamcenter.soa.common;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ObjectPropertyPolicy {
	private final Set<PolicyType> types = new LinkedHashSet<>();

	public void addType(PolicyType type) {
		types.add(type);
	}

	public Set<PolicyType> getTypes() {
		return types;
	}

	/** Reads a policy file: ObjectType elements (name) holding Property elements (name, modifiers="true"). */
	public void load(String path) throws IOException {
		NodeList typeNodes;
		try {
			typeNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getElementsByTagName("ObjectType");
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Cannot read policy " + path, e);
		}
		for (int i = 0; i < typeNodes.getLength(); i++) {
			Element t = (Element) typeNodes.item(i);
			PolicyType type = new PolicyType(t.getAttribute("name"));
			NodeList props = t.getElementsByTagName("Property");
			for (int j = 0; j < props.getLength(); j++) {
				NamedNodeMap attrs = props.item(j).getAttributes();
				PolicyProperty p = new PolicyProperty(((Element) props.item(j)).getAttribute("name"));
				for (int k = 0; k < attrs.getLength(); k++) {
					if (!"name".equals(attrs.item(k).getNodeName())) {
						p.setModifier(attrs.item(k).getNodeName(), Boolean.parseBoolean(attrs.item(k).getNodeValue()));
					}
				}
				type.addProperty(p);
			}
			addType(type);
		}
	}
}
