/*
 * Reads an ets_request XML element from a mapping file, checks its attributes and builds a
 * configured SOAETSRequest. It then registers that request on the AuxFileInfo passed as the map,
 * for the IN_PDM phase. Attributes set provider, translator, per-model mode and priority. Direct
 * translator_option children become named translator arguments.
 */
package com.solneno.cadpdm.soa.ets;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.eai.EAICommand;
import com.solneno.cadpdm.eai.EAIReplacementString;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>
 * This class compiles the XML within the ets_request element into an ETS
 * request command for the aux file
 * </p>
 */
public class SOAETSRequestMapBuilder implements MapBuilder {

	/**
	 * Built once per builder and handed to every command it creates, so those commands share one
	 * replacement-string object.
	 */
	private AuxFileReplacementString _rs = null;

	// Constructor
	//
	public SOAETSRequestMapBuilder(AuxFileReplacementString rs) {
		_rs = new EAIReplacementString(new EAICommand());
		_rs.add(rs);
	}

	// getNodeName
	//
	/**
	 * @see com.solneno.cadpdm.MapBuilder
	 */
	public String getNodeName() {
		return "ets_request";
	}

	// newMapMember
	//
	/**
	 * @see com.solneno.cadpdm.MapBuilder
	 */
	public Object newMapMember() {
		return null;
	}

	// walkNode
	//
	/**
	 * @see com.solneno.cadpdm.MapBuilder
	 */
	public void walkNode(Element element, Object map)
			throws ConfigurationException {

		// Elements with any other name are ignored without error.
		if (!element.getNodeName().equals(getNodeName()))
			return;

		// Under DOM, an absent attribute gives an empty string, so the isEmpty checks below also
		// catch attributes that are missing.
		String provider = element.getAttribute("provider");
		String translator = element.getAttribute("translator");

		if (ObjectUtil.isEmpty(provider)) {
			throw new ConfigurationException(getNodeName()
					+ " must specify provider");
		}

		if (ObjectUtil.isEmpty(translator)) {
			throw new ConfigurationException(getNodeName()
					+ " must specify translator");
		}

		String perModelStr = element.getAttribute("request_per_model");
		if (ObjectUtil.isEmpty(perModelStr))
			perModelStr = "true";
		// A missing value defaults to true. Any value other than "true" (ignoring case), such as
		// "yes", gives false.
		boolean perModel = perModelStr.equalsIgnoreCase("true");

		String priorityStr = element.getAttribute("priority");
		// Example: no priority attribute gives 2, "abc" fails the integer parse, and "5" parses
		// but fails the 0–3 range check.
		int priority = 2; // the default
		if (!ObjectUtil.isEmpty(priorityStr)) {
			try {
				priority = Integer.parseInt(priorityStr);
			} catch (NumberFormatException e) {
				throw new ConfigurationException("priority value in "
						+ getNodeName() + " must be an integer");
			}
		}

		if (priority < 0 || priority > 3) {
			throw new ConfigurationException("priority value in "
					+ getNodeName() + " must be 0, 1, 2, or 3");
		}

		SOAETSRequest cmd = new SOAETSRequest();
		cmd.setAuxFileReplacementString(_rs);
		cmd.setProviderName(provider);
		cmd.setTranslatorName(translator);
		cmd.setRequestPerModel(perModel);
		cmd.setPriority(priority);

		// Only direct children are scanned; nested translator_option elements are not reached.
		NodeList children = element.getChildNodes();
		int n = children.getLength();

		for (int i = 0; i < n; i++) {

			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getNodeName().equals("translator_option")) {
				walkTranslatorOptionElement((Element) node, cmd);
			}
		}

		// The map argument must be an AuxFileInfo, or this cast throws.
		AuxFileInfo info = (AuxFileInfo) map;
		info.setCommandFactory(AuxFileCommandPhase.IN_PDM, cmd);

	}

	// addToMap
	//
	/**
	 * @see com.solneno.cadpdm.MapBuilder
	 */
	public void addToMap(Element element, Object map, Object mapMember) {

	}

	// walkTranslatorOptionElement
	//
	private void walkTranslatorOptionElement(Element element,
			SOAETSRequest cmd) throws ConfigurationException {

		String name = element.getAttribute("name");
		if (ObjectUtil.isEmpty(name)) {
			throw new ConfigurationException(getNodeName()
					+ " must specify translator_option name");
		}

		// The value is taken only when the first child is a text node. Otherwise it stays null,
		// and addTranslatorArgument stores null as an empty string.
		String value = null;
		Node valueChild = element.getFirstChild();
		if (valueChild != null && valueChild.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text) valueChild;
			value = text.getData();
		}
		cmd.addTranslatorArgument(name, value);
	}
}
