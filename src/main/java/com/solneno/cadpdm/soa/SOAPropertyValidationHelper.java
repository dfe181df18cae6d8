package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.gui.AbstractList;
import com.solneno.gui.JDateTimeButton;
import com.solneno.gui.JProperty;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

public class SOAPropertyValidationHelper {
    
    /**
     * Holds, for each CAD id, the properties whose values failed validation; entries build up for
     * the life of this helper and are never removed here.
     */
    private final HashMap<CADIdentifier, ArrayList<SOAAttributeName>> _invalidPropertiesMap = new HashMap<CADIdentifier, ArrayList<SOAAttributeName>>();   
    /**
     * Validate Property value.
     * 
     * @param value
     *            the attribute value to be validated
     * @param propDesc
     *            the property description
     * @param cadId
     *            the cad id of the value
     * @param itemType
     *            the item type in string
     * @param dsType
     *            the dataset type in string
     * @param desc
     *            the descriptor
     * @param cadInfo
     *            the attribute info
     * @return PropertyValue if valid, else null
     */

    public PropertyValue validateProperty(AttributeValue value, SOAPropertyDescription propDesc,
            CADIdentifier cadId,String itemType, String dsType, Descriptor desc, AttributeInfo cadInfo) {
        ServiceManagerHolder.get();
        PropertyValue result = null;
        boolean setValCompFlag = true;
        // A dynamic LOV value that is missing or equal to the XML default is accepted as it is,
        // without checking it against a component. A null value becomes an empty property value.
        if (propDesc.isDynamicLOV()) {
            String xmlDefault = "";
            if (cadInfo != null && cadInfo.getDefaultValue() != null) {
                xmlDefault = cadInfo.getDefaultValue().toString();
            }
            if (value == null || value.isValueSetToDefault(xmlDefault)) {
                if (value == null) {
                    return new PropertyValue("", "");
                }
                return value.toPropertyValue();
                
            } else {
                // The flag is false on every path that reaches the component check below, so
                // setValComp always receives false here.
                setValCompFlag = false;
            }
        }
        else {
            setValCompFlag = false;
        }
        Object masterValue = null;
        
        // get the business object name and Operation name
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(desc);
        String businessObjectName = null;
        String operationName = null;
        try {
            // value must not be null from this point on; a lookup failure is logged and leaves
            // both names null.
            String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation((SOAAttributeName)value.getAttributeInfo().getPDMName(), itemType, dsType);
            businessObjectName = businessObjectNameAndOperationName[0];
            operationName = businessObjectNameAndOperationName[1];
        }
        catch (CADPDMException e1) {
            LogHolder.log(Log.DEVELOPER_DEBUG,
                    "Error getting business object name for Property : " + propDesc.getName());
        }
        
        // The component at index 1 is cast to JProperty and used as the validator; when no
        // components are returned, the result stays null.
        JComponent[] components = SOAGUIHelper.getPropertyComponents(propDesc, businessObjectName, operationName);
        // get the JProperty component 
        if (components != null) {
            JProperty validateComp = (JProperty)components[1];
            try {
                // setValComp is looked up on the component's own class with getDeclaredMethod, so
                // a subclass that does not declare it fails that lookup. Any failure is ignored.
                Method setValComp = validateComp.getClass().getDeclaredMethod("setValComp", boolean.class);
                setValComp.invoke(validateComp, setValCompFlag);
            } catch (Exception e) {
                
            }  
            Object valueToAssign = null;
            // List components take all the values, date buttons take the value converted to the
            // date format, and all other components take the single value.
            if (validateComp instanceof AbstractList) {
                valueToAssign = ObjectUtil.asList(value.getValues());
            } else if (validateComp instanceof JDateTimeButton) {
                String valueStr = (value.getValue() != null) ? value.getValue().toString() : null;
                valueToAssign = SOAGUIHelper.convertDateToTCDateFormat(valueStr);
            } else {
                valueToAssign = value.getValue();
            }
            
            // default the value to the master value, so passing even if the component is in error in case
            // the value was valid in its master state
            masterValue = valueToAssign;
            result = new PropertyValue(masterValue, value.getDisplayValue());
            // An empty value is not checked and passes as its raw value; only a non-empty value
            // the component rejects makes the result null and is recorded as invalid.
            if (!ObjectUtil.isEmptyValue(valueToAssign)) {
                masterValue = checkSetValue(validateComp, valueToAssign);
                Object localizedValue = validateComp.getLocalizedValue();
                result = new PropertyValue(masterValue, localizedValue);
                if (masterValue == null) {
                    addToInvalidPropMap(cadId, (SOAAttributeName)value.getPDMName());
                    LogHolder.debug(cadId + " has invalid value " + valueToAssign + " assigned to " + value.getPDMName());
                    result = null;
                }
            }
        }
        return result;
    }
    
    /**Returns invalidPropertyMap
     * 
     * @return result
     */
    public HashMap<CADIdentifier, ArrayList<SOAAttributeName>> getEmptyPropsMap() {
        // A shallow copy is returned: callers can change the map, but the per-id lists are still
        // shared with this helper.
        return new HashMap<CADIdentifier, ArrayList<SOAAttributeName>>(_invalidPropertiesMap);
    }
    
    /**
     * Add attribute value to be ignored
     * 
     * @param cadID
     *            cad id of the element
     * @param attrName
     *            the attribute name of the property
     */
    public void addToInvalidPropMap(CADIdentifier cadID, SOAAttributeName attrName) {
        ArrayList<SOAAttributeName> propList = _invalidPropertiesMap.get(cadID);
        // A CAD id gets its list on its first invalid property; the same attribute added twice
        // appears twice.
        propList = propList == null ? new ArrayList<SOAAttributeName>() : propList;
        propList.add(attrName);
        _invalidPropertiesMap.put(cadID, propList);
    }
    
    /**
     * Returns list of Invalid Properties for an CAD Operation
     * 
     * @return result 
     */
    public String printInvalidProperties() {
        // Each entry becomes a line "\n<cadId> | <attribute>", so the text starts with a newline
        // and is empty when nothing failed.
        String result = new String();
        
        String keyValueSeparator = " | ";
        String newLine = "\n";
        // key is CADIdentifier and value is List of invalid PDM properties (of type attrName)
        Iterator<CADIdentifier> keyIter = _invalidPropertiesMap.keySet().iterator();

        while (keyIter.hasNext()) {
            CADIdentifier cadId = keyIter.next();
            ArrayList<SOAAttributeName> propList = _invalidPropertiesMap.get(cadId);
            if (!ObjectUtil.isEmpty(propList)) {

                Iterator<SOAAttributeName> iter = propList.iterator();

                while (iter.hasNext()) {
                    SOAAttributeName pdmName = iter.next();
                    result = result.concat(newLine + cadId + keyValueSeparator + pdmName);
                }

            }
        }
        return result;
    }
    
    /**
     * Validate Property value.
     * 
     * @param value
     *            the attribute value to be validated
     * @param elem
     *            the element for this property validation
     * @return the master value if valid, else null
     */
    public Object validateProperty(AttributeValue value, OperationElement elem) {
        Object result = null;
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
        ServiceManager sm = ServiceManagerHolder.get();
        SOAAttributeName pdmName = (SOAAttributeName)value.getPDMName();
        try {
            String itemType = SOAItemHelper.getItemTypeString(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
            Descriptor desc =  ServiceManagerHolder.get().getPDMOperationHandler().getDescriptor(elem);
            CADType cadType = elem.getCADIdentifier().getCADType();
        
            AttributeInfoCollection cadInfos = sm.getAttributeMap() == null?null:sm.getAttributeMap().cadToPDM(cadType);
            AttributeInfo cadInfo = null;
            if (cadInfos != null) {
                cadInfo = cadInfos.getByAttrName(pdmName, elem);
            }
            
            PropertyValue propValue = validateProperty(value, propDesc, elem.getCADIdentifier(), itemType, dsType, desc, cadInfo);
            // Null means the property failed validation or could not be resolved; an accepted
            // empty value returns its raw value.
            result = propValue != null?propValue.getMasterValue():null;
            
        } catch (CADPDMException e) {
            LogHolder.debug(e);
        }
        return result;
    }
    
    /**
     * The component may change or reject the value it is given. Reading it back gives the accepted
     * value, and null means it was rejected or empty.
     */
    private Object checkSetValue(JProperty validateComp, Object value) {
        Object result = null;
        validateComp.setValue(value);
        // then validate the value
        value = validateComp.getValue();
        result = (!ObjectUtil.isEmptyValue(value) ? value : null);
        return result;
    }

    /**
     * Validate MultiFieldKey properties.
     * 
     * @param elem
     *            the element whose multi field key properties are validated
     */
    public void validateMFKProperties(OperationElement elem) {
        try {
	        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
	        ServiceManager sm = ServiceManagerHolder.get();
	        CADType cadType = elem.getCADIdentifier().getCADType();
	    
	        AttributeInfoCollection cadInfos = sm.getAttributeMap() == null?null:sm.getAttributeMap().cadToPDM(cadType);
	         SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();  
	         MultiFieldKeyID mfkId = soaInfo.getMultiFieldKeyID();
	         String[] propNames = mfkId.getPropertyNames();
	         for (int i = 0; i < propNames.length; i++) {
	             try {
		             String propName = propNames[i];
                     String existingMasterValue = mfkId.getPropertyValue(propName);
		             if (!ObjectUtil.isEmpty(existingMasterValue)) {
		                 // Multi field key properties are looked up under the "Item." prefix.
		                 String qualifiedName = "Item." + propName;
		                 SOAAttributeName attrName = new SOAAttributeName(qualifiedName);
		                 String itemType = SOAItemHelper.getItemTypeString(elem);
		                 String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		                 AttributeInfo cadInfo = null;
		                 if (cadInfos != null) {
		                     cadInfo = cadInfos.getByAttrName(attrName, elem);
		                 }
		                 
		                 SOAPropertyDescription propDesc = pdh.getPropertyDescription(attrName, itemType, dsType);
		                 if (propDesc != null) {
			                 Descriptor desc =  ServiceManagerHolder.get().getPDMOperationHandler().getDescriptor(elem);
			                 // A synthetic attribute info whose default is the property's initial
			                 // value, so a dynamic LOV value equal to that initial value is
			                 // accepted as it is.
			                 AttributeInfo attrInfo = new AttributeInfo(new Object(), attrName);
			                 attrInfo.setDefaultValue(propDesc.getInitialValue());
			                 AttributeValue attrValue = new AttributeValue(attrInfo);
			                 attrValue.setValue(existingMasterValue);
		                     PropertyValue propValue = validateProperty(attrValue, propDesc, elem.getCADIdentifier(), itemType, dsType, desc, cadInfo);
		                     //do not reset the attributeValue if it is set to default already and we don't want the table to show 
		                     // a new value for the Item Revision Identify
		                     if (!ObjectUtil.isEmpty(existingMasterValue) && propValue != null && propValue.getLocalizedValue() != null) {
		                         // need to set its value in idc for the value to make it in table
		                         mfkId.setPropertyValues(new String[] {propName}, new PropertyValue[] {propValue});
		                     } else if (propValue == null) {
		                    	 // A failed validation stores a null value for this key part,
		                    	 // replacing the old value; an accepted value with no localized
		                    	 // form is left unchanged.
		                    	 mfkId.setPropertyValues(new String[] {propName}, new PropertyValue[] {propValue});
		                     }
	                    }
		                 
		             }
		             
				} catch (CADPDMException e) {
					LogHolder.log(Log.ERROR, e);

				}
	         }
        } catch (CADPDMException e) {
        	LogHolder.log(Log.ERROR, e);
        }
    }

   
}
