/*
 * Turns one AttributeInfo into an "info" DOM element, writing each option as a string attribute of
 * that element.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttributeInfoXMLBuilder extends BaseXMLBuilder {

	/**
	 * Names of the XML attributes written on the info element.
	 */
	private final String CAD_NAME = "cadName";
	private final String PDM_NAME = "pdmName";
	private final String DEFAULT_VALUE = "defaultValue";
	private final String DEFAULT_TYPE = "defaultType";
	private final String MAX_ATTRIBUTE_LENGTH = "maxAttrLength";
	private final String PROP_TYPE = "propType";
	private final String MISSING_ATTRIBUTE_ACTION = "missingAttributeAction";
	private final String PROMPT_TYPE = "promptType";
	private final String MASTER_CONSTRAINT = "masterConstraint";
	private final String RESERVED_CONSTRAINT = "reservedConstraint";
	private final String DEFAULT_CONSTRAINT = "defaultConstraint";
	private final String TRUNCATE = "truncate";
	private final String REQUIRED = "required";
	private final String IS_ARRAY = "isArray";
	private final String COPY_FROM_ORIGINAL = "copyFromOriginal";
	private final String DEFAULT_MISSING_ATTR_ACTION = "defaultMissingAttrAction";
	private final String NAMING_RULE_PATTERNS = "namingRulePatterns";
	private final String DISPLAY_NAME = "displayName";
	private final String IS_LOV = "isLOV";

	/**
	 * Creates xml 'info' element. No Exceptions are thrown.
	 */
	public Element generateXMLElement(Document doc, AttributeInfo attrInfo) {
		Element node = doc.createElement("info");

		// Records the runtime class, which differs from AttributeInfo when a subclass is passed
		// in.
		node.setAttribute("className", attrInfo.getClass().getName());
		// The Object-valued fields go through the inherited setStringAttribute; the typed fields
		// use setAttribute directly.
		setStringAttribute(node, CAD_NAME, attrInfo.getCADName());
		setStringAttribute(node, PDM_NAME, attrInfo.getPDMName());
		setStringAttribute(node, DEFAULT_VALUE, attrInfo.getDefaultValue());
		node.setAttribute(DEFAULT_TYPE, attrInfo.getDefaultType());
		// Ints and booleans are written as text, for example a length of -1 becomes "-1" and an
		// unset truncate flag becomes "false".
		node.setAttribute(MAX_ATTRIBUTE_LENGTH, String.valueOf(attrInfo.getMaxPDMLength()));
		node.setAttribute(PROP_TYPE, String.valueOf(attrInfo.getPropType()));
		node.setAttribute(MISSING_ATTRIBUTE_ACTION, String.valueOf(attrInfo.getMissingAttributeAction()));
		node.setAttribute(PROMPT_TYPE, String.valueOf(attrInfo.getPromptType()));
		node.setAttribute(MASTER_CONSTRAINT, String.valueOf(attrInfo.getMasterConstraint()));
		node.setAttribute(RESERVED_CONSTRAINT, String.valueOf(attrInfo.isReservedConstraint()));
		node.setAttribute(DEFAULT_CONSTRAINT, String.valueOf(attrInfo.getDefaultCfgConstraint()));
		node.setAttribute(TRUNCATE, String.valueOf(attrInfo.getTruncate()));
		node.setAttribute(REQUIRED, String.valueOf(attrInfo.isRequired()));
		node.setAttribute(IS_ARRAY, String.valueOf(attrInfo.isArray()));
		node.setAttribute(COPY_FROM_ORIGINAL, String.valueOf(attrInfo.isCopyFromOriginal()));
		node.setAttribute(DEFAULT_MISSING_ATTR_ACTION, String.valueOf(attrInfo.getDefaultMissingAttrAction()));

		// Each pattern gets a numbered attribute, so two patterns give namingRulePatterns0 and
		// namingRulePatterns1; a null array writes none.
		if ((attrInfo.getNamingRulePatterns() != null)) {
			for (int i = 0; i < attrInfo.getNamingRulePatterns().length; i++) {
				node.setAttribute(NAMING_RULE_PATTERNS + i, attrInfo.getNamingRulePatterns()[i]);
			}// for
		}// if

		// Because toString falls back to the PDM name, this attribute cannot show whether a
		// display name was actually set.
		node.setAttribute(DISPLAY_NAME, attrInfo.toString());
		node.setAttribute(IS_LOV, String.valueOf(attrInfo.isLOV()));

		return node;
	}// generateXMLElement()

}// AttributeInfoXMLBuilder
