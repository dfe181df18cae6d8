package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;

/**
 * Describes a secondary object type of an operation: its parent class, the
 * relationship to that class, the business object name and the property descriptions.
 */
public class SecondaryDescriptor {
	/**
	 * The parent class, if any
	 */
	private String _parent;
	/**
	 * The relationship to that class
	 */
	private String _relationName;
	/**
	 * The user interface name. Should be an Item, ItemRev, IMAN_specification,
	 * or Form subtype setup by the admin.	
	 */
	private String _businessObjName;
	/**
	 * The property descriptor objects. Will include meta data.
	 */
	private SOAPropertyDescription[] _propDescs;
	/**
	 * The operation input type name.
	 */
	private String _operationInputTypeName = null;
	/** 
	 * The operation name
	 */
	private String _operationName = null;
		
	/**
	 * Constructs a new SecondaryDescriptor object.
	 * 
	 * @param parentObj  - the parent class, if any
	 * @param relationName - the relationship to that class
	 * @param businessObjName - the user interface name. Should be an Item, ItemRev,
	 * 						   IMAN_specification, or Form subtype setup by the admin.	
	 * @param propDescs - the property descriptor objects.  Will include meta data.
	 * @param operationName - the operation name
	 */
	public SecondaryDescriptor(String parentObj,
							   String relationName,
							   String businessObjName,
							   SOAPropertyDescription[] propDescs,
							   String operationName) {
		_parent = parentObj;
		_relationName = relationName;
		_businessObjName = businessObjName;
		_propDescs = propDescs;
		_operationName = operationName;
	}

	/**
	 * This method will return a String of the parent object the relationship is on.
	 * @return a String of the parent object
	 */
	public String getParentName() {
		return _parent;
	}

	/**
	 * This method will return a String of the user interface name
     * @return a String of the user interface name
	 */
	public String getBusinessObjName() {
		return _businessObjName;
	}
	
	/**
	 * This method will return a String of the relationship name of the relationship to
	 * the parent class.
	 * 
	 * @return a String of the relationship to the parent class.
	 */
	public String getRelationshipName() {
		return _relationName;
	}

	/**
	 * This method will return an Array of SOAPropertyDescription objects.
	 * 
	 * @return an Array of SOAPropertyDescription objects.
	 */
	public SOAPropertyDescription[] getPropDescriptors() {
		return _propDescs;
	}

	/**
	 * This method will return a String of the operation input type name
     * @return the opertion input type name
	 */		
	public String getOperationInputTypeName() {
		return _operationInputTypeName;
	}
	
	/**
	 * This method will return a String of the operation name
     * @return the opertion name
	 */		
	public String getOperationName() {
		return _operationName;
	}
	
	/**
	 * This method will return a boolean indicating whether the input type is for 
	 * Item.
	 * 
	 * @return a boolean indicating whether the input type is for Item
	 */		
	public boolean isItem() {
		boolean result = false;
		// Every is* check calls _parent.equalsIgnoreCase, so a null parent throws
		// NullPointerException.
		if (_parent.equalsIgnoreCase("Item") && _relationName == null) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * This method will return a boolean indicating whether the input type is for 
	 * ItemRevision.
	 * 
	 * @return a boolean indicating whether the input type is for ItemRevision
	 */	
	public boolean isItemRev() {
		boolean result = false;
		if (_parent.equalsIgnoreCase("ItemRevision")) {
			if ("revision".equalsIgnoreCase(_relationName)) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * This method will return a boolean indicating whether the input type is for 
	 * the master form for item.
	 * 
	 * @return a boolean indicating whether the input type is for the master form for item
	 */			
	public boolean isItemMaster() {
		boolean result = false;
		// Parent values such as "Item Master" contain a space and must match exactly apart from
		// case.
		if (_parent.equalsIgnoreCase("Item Master")) {
			if ("IMAN_master_form".equalsIgnoreCase(_relationName)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * This method will return a boolean indicating whether the input type is for 
	 * the master form for itemRevision.
	 * 
	 * @return a boolean indicating whether the input type is for the master form for itemRevision
	 */				
	public boolean isItemRevMaster() {
		boolean result = false;
		if (_parent.equalsIgnoreCase("ItemRevision Master")) {
			if ("IMAN_master_form_rev".equalsIgnoreCase(_relationName)) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * This method will return a boolean indicating whether the input type is for
	 * other (custom) employed forms on Item.
	 * 
	 * @return a boolean indicating whether the input type is for other (custom) employed forms on Item
	 */				
	public boolean isItemOtherForm() {
		boolean result = false;
		// Any non-empty relation other than the master form counts. So an Item with a relation is
		// never isItem, and an Item with the master-form relation is neither isItem nor
		// isItemOtherForm.
		if (_parent.equalsIgnoreCase("Item")) {
			if (!ObjectUtil.isEmpty(_relationName) &&
				(!_relationName.equalsIgnoreCase("IMAN_master_form"))) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * This method will return a boolean indicating whether the input type is for
	 * other (custom) employed forms on ItemRevision.
	 * 
	 * @return a boolean indicating whether the input type is for other (custom) employed forms on ItemRevision
	 */						
	public boolean isItemRevOtherForm() {
		boolean result = false;
		if (_parent.equalsIgnoreCase("ItemRevision")) {
			if (!ObjectUtil.isEmpty(_relationName) &&
				(!_relationName.equalsIgnoreCase("IMAN_master_form_rev")) &&
				(!_relationName.equalsIgnoreCase("revision"))) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * This method will return a boolean indicating whether the input type is for a
	 * dataset.
	 * 
	 * @return a boolean indicating whether the input type is for a dataset
	 */			
	public boolean isDataset() {
		boolean result = false;
		// Dataset relations split in two: IMAN_specification counts as a dataset, and every other
		// non-empty relation counts as a dataset form. An empty relation matches neither.
		if (_parent.equalsIgnoreCase("Dataset")) {
			if (!ObjectUtil.isEmpty(_relationName) &&
				(_relationName.equalsIgnoreCase("IMAN_specification"))) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * This method will return a boolean indicating whether the input type is for 
	 * the forms in dataset.
	 * 
	 * @return a boolean indicating whether the input type is for the forms in dataset
	 */				
	public boolean isDatasetForm() {
		boolean result = false;
		if (_parent.equalsIgnoreCase("Dataset")) {
			if (!ObjectUtil.isEmpty(_relationName) &&
				(!_relationName.equalsIgnoreCase("IMAN_specification"))) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * This method will return an array list of all the attribute info objects for this
	 * secondary dataset type.
	 * 
	 * @return an array list of all the attribute info objects for this secondary dataset type
	 * @throws CADPDMException if PDMException occurred when getting the AttributeInfo objects
	 */			
	public ArrayList<AttributeInfo> getAllAttributeInfos() throws CADPDMException {
		ArrayList<AttributeInfo> attrInfos = new ArrayList<AttributeInfo>();
		// A null _propDescs throws NullPointerException in all three list methods.
		for (int i = 0; i<_propDescs.length; i++) {
			String pdmName = getAttrPDMName(_propDescs[i]);
			AttributeInfo info = getAttrInfoObject(_propDescs[i], pdmName);
			attrInfos.add(info);
		}
		return attrInfos;
	}
	
	/**
	 * This method will return an array list of required attribute info objects for this
	 * secondary dataset type.
	 * 
	 * @return an array list of required attribute info objects for this
	 * secondary dataset type;
	 * @throws CADPDMException if PDMException occurred when getting the AttributeInfo objects
	 */			
	public ArrayList<AttributeInfo> getRequiredAttrInfos() throws CADPDMException {
		ArrayList<AttributeInfo> attrInfos = new ArrayList<AttributeInfo>();
		int propDescsLen = _propDescs.length;
		// The required and optional lists partition the descriptors by isRequired, and together
		// they equal getAllAttributeInfos.
		for (int i = 0; i < propDescsLen; i++) {
			SOAPropertyDescription propDesc = _propDescs[i];
			if (propDesc.isRequired()) {
				String pdmName = getAttrPDMName(propDesc);
				AttributeInfo info = getAttrInfoObject(propDesc, pdmName);
				attrInfos.add(info);
			}
		}
		return attrInfos;
	}
	
	/**
	 * This method will return an array list of optional attribute info objects for this
	 * secondary dataset type.
	 * 
	 * @return an array list of optional attribute info objects for this secondary dataset type
	 * @throws CADPDMException if PDMException occurred when getting the AttributeInfo objects
	 */				
	public ArrayList<AttributeInfo> getOptionalAttrInfos() throws CADPDMException {
		ArrayList<AttributeInfo> attrInfos = new ArrayList<AttributeInfo>();
		int propDescsLen = _propDescs.length;
		for (int i = 0; i < propDescsLen; i++) {
			if (!_propDescs[i].isRequired()) {
				String pdmName = getAttrPDMName(_propDescs[i]);
				AttributeInfo info = getAttrInfoObject(_propDescs[i], pdmName);
				attrInfos.add(info);	
			}
		}
		return attrInfos;
	}

		
	/*
	 * creates a PDM Path/name used in creating the AttributeInfo object
	 */
	private String getAttrPDMName(SOAPropertyDescription propDesc) {
		StringBuilder result = new StringBuilder();
		String propClass = getParentName();
		String form = "";
		// For example, parent "Item", business object "MyForm" and property "p" give
		// "Item.Form:MyForm.p". Non-form types give "Item.p".
		if (isItemOtherForm() || isItemRevOtherForm() || isDatasetForm()) {
			form = ".Form:" + getBusinessObjName();
		}
		result.append(propClass + form + "." + propDesc.getName());		
		return result.toString();
	}	

	/*
	 * creates the AttributeInfo object
	 */
	private AttributeInfo getAttrInfoObject(SOAPropertyDescription propDesc, String pdmName) throws CADPDMException {
		SOAAttributeName attrName = new SOAAttributeName(pdmName);
		AttributeInfo attrInfo = new AttributeInfo(new Object(), attrName);
		attrInfo.setRequired(propDesc.isRequired());
		attrInfo.setMaxPDMLength(propDesc.getMaxLength()); 
		attrInfo.setPropType(propDesc.getPropertyValueType());
		attrInfo.setDefaultValue(propDesc.getInitialValue()); 
		attrInfo.setIsArray(propDesc.isArray());
		attrInfo.setCopyFromOriginal(propDesc.isCopyFromOriginal());
		attrInfo.setDisplayName(propDesc.getUiName());
		attrInfo.setNamingRulePatterns(propDesc.getPatterns());				
		attrInfo.setIsLOV(propDesc.isLOV());
		
		return attrInfo;
	}
	
}
