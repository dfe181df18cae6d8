package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * <strong>Description: </strong>
 * </p>
 * <p>
 * This class houses a data visiting logic that creates a DOM tree containing the details
 * about the naming rule pattern of an attribute.
 * </p>
 *
 */
public class NamingRuleInfoBuilder implements DocumentBuilder {
	
	/**
	 * {@value} node name for Naming rule pattern information
	 */
    private static final String NODE_NAMING_RULE = "naming_rule";
    
    /**
     * {@value} name for naming rule attribute
     */
    private static final String ATTR_NAMING_RULE_PATTERN = "naming_rule_pattern";
    /**
     * {@value} name for business object attribute value
     */
    private static final String ATTR_BUSINESS_OBJ_NAME = "business_obj_name";

    /** {@inheritDoc} */
    @Override
    public Element buildElement(Document doc, Object obj) {
        // The exit is logged before the three-argument overload runs, so its own entry and exit
        // messages appear after this one's exit.
        LogHolder.entering("NamingRuleInfoBuilder.buildElement(Document, Object)");
        Element namingRuleInfo = doc.createElement("item_id");
        LogHolder.exiting("NamingRuleInfoBuilder.buildElement(Document, Object)");
        // The item_id element created here is passed as the parent, so the item ID's naming rule
        // is looked up and any naming rule node is added as its child.
        return buildElement(doc, namingRuleInfo, obj);
    }
    
    /** {@inheritDoc} */
    @Override
    public Element buildElement(Document doc, Element element,
        Object obj) {
    	
        LogHolder.entering("NamingRuleInfoBuilder.buildElement(Document, Element, Object)");
        Element namingRuleElement = doc.createElement(NODE_NAMING_RULE);
        SOAAttributeName attribute;
        OperationElement opElem = (OperationElement) obj;
        try {
            String propName = element.getAttribute("name");
            // For item_id and item_revision_id nodes the property name comes from the node name or
            // its attribute instead of the "name" attribute.
            if (element.getNodeName().equalsIgnoreCase(
            		"item_id")) {
                propName = "item_id";
            }
            else if (element.getNodeName().equalsIgnoreCase(
            		"item_revision_id")) {
                propName = element.getAttribute(
                		"item_revision_id");                
            }
            attribute = new SOAAttributeName(propName);
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            SOANamingRulePatternManager nrpm = ssm.getNamingRulePatternManager();
            String itemType = ((SOAInfo)opElem.getPDMInfo()).getItemType();
            NamingRulePattern nrPattern = nrpm.getNamingRulePattern(itemType, attribute);
            String businessObjName = "";
            String selectedPattern = "";
            if(nrPattern != null) {
                businessObjName = nrPattern.getBusinessObjName();
                selectedPattern = nrPattern.getSelectedPattern();
                // An empty selected pattern falls back to the preferred pattern.
                selectedPattern = ObjectUtil.isEmpty(selectedPattern) ? 
                        nrPattern.getPreferredPattern() : selectedPattern;
            }
            else if(attribute.getPropertyName().equalsIgnoreCase(SOAAttributeName.ITEM_ID.getString())) {
                businessObjName = itemType;
            }
            else if(attribute.getPropertyName().equalsIgnoreCase(SOAAttributeName.ITEM_REVISION_ID.getString())) {
                businessObjName = ssm.getSOABusinessModelerManager().getItemRevisionName(itemType);
            }
            namingRuleElement.setAttribute(ATTR_BUSINESS_OBJ_NAME, businessObjName);
            namingRuleElement.setAttribute(ATTR_NAMING_RULE_PATTERN, selectedPattern);
            // Without a pattern the element is returned unchanged.
            if(nrPattern != null)
                element.appendChild(namingRuleElement);
        } catch (CADPDMException e) {
        	// Lookup failures are logged and the element is returned without a naming rule child.
        	LogHolder.log(Log.DEBUG, e);
    	}        
        LogHolder.exiting("NamingRuleInfoBuilder.buildElement(Document, Element, Object)");
        return element;
    }
}
