package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOALov;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAWorkflowHelper;
import com.solneno.gui.AbstractList;
import com.solneno.gui.JBooleanPanel;
import com.solneno.gui.JDateTimeButton;
import com.solneno.gui.JProperty;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties panel for registering one element in the SOA operation dialog; it listens for dialog
 * events and stores the values it collects per element in the operation handler's mandatory
 * attribute map.
 */
public class SOAPropertiesPanel extends JPanel implements 
    DialogEventListener
{

    // GUI Components
    private OperationCollectionDialog _parent = null;

    private ItemTypeComboBox _itemTypes = null;
    private JTextField _txtItemID = null;
    private JComponent _txtItemName = null;
    private JTextField _txtModelName = null;
    private ItemRevisionComboBox _txtItemRev = null;
    private JComboBox _cbWorkFlow = null;
    
    private RequiredPropertiesPanel _reqPanel = null;
    private OptionalPanel _optPanel = null;
    
    // Element the panel is registering
    private OperationElement _elemToRegister = null;



    // Accessors
    public String getItemID()
    {
        return _txtItemID.getText();
    }
    
    public String getItemType()
    {
        return _itemTypes.getItemType();
    }
    
    public String getItemRev()
    {
        return _txtItemRev.getRevisionID();
    }
    
    public String getItemName()
    {
        String result = ""; //NLS-IGNORE//
        // A JProperty may hold a non-String value; null is returned as an empty string.
        if(_txtItemName instanceof JProperty)
        {
            Object value = ((JProperty)_txtItemName).getValue();
            result = value == null? "":value.toString(); // NLS-IGNORE
        }
        else
        {
            result = ((JTextField)_txtItemName).getText();
        }
        
        
        return result;
    }
    
    public String getLocalizedItemName() {
        // For a JProperty the localized value replaces the plain name; other components return the
        // plain text.
        String result = getItemName();
        if (_txtItemName instanceof JProperty) {
            Object value =
                ((JProperty)_txtItemName).getLocalizedValue();
            result = value == null? "":value.toString(); 
        }

        return result;
    }
    
    public String getModelName()
    {
        return _txtModelName.getText();
    }
    
    // Modifiers
    public void setItemID(String itemID)
    {
        _txtItemID.setText(itemID);
        _txtItemID.setToolTipText(_txtItemID.getText());
    }
    
    public void setComboBoxValues(JComboBox comp, String[] allowedTypes, String selectedType)
    {
        if(!ObjectUtil.isEmpty(allowedTypes))
        {           
            comp.setModel(new DefaultComboBoxModel<>(allowedTypes));
            // The selection changes only when the requested type is one of the allowed ones;
            // otherwise the combo box keeps its model's default first item.
            if((selectedType != null) && ObjectUtil.asList(allowedTypes).contains(selectedType))
            {
                comp.setSelectedItem(selectedType);
            }
        }

    }

    /**
     * Fills the revision combo box with the existing revisions of the element,
     * or with its own revision when there are none.
     * 
     * @param elem
     */
    public void setItemRev(OperationElement elem)
    {
        String revision = ((SOAInfo)elem.getPDMInfo()).getItemRevision();

        String[] revs = null;
        
        try
        {
            revs = SOAItemHelper.getAllExistingRevID(elem);
            
            // Existing revisions take precedence over the element's own revision. The element's
            // revision is selected afterwards even if it is not in the list.
            if(!ObjectUtil.isEmpty(revs))
            {
                _txtItemRev.setModel(new DefaultComboBoxModel<>(revs));
                 
            }
            else if(revision != null)
            {
                _txtItemRev.setModel(new DefaultComboBoxModel<>(new String[] {revision}));
            }
            else
            {
                _txtItemRev.setItemRevID(((SOAInfo)(SOAInfo)elem.getPDMInfo()).getItemType());
            }
            
            if(revision != null)
            {
                _txtItemRev.setSelectedItem(revision);
            }
        }
        catch(CADPDMException e)
        {
            LogHolder.log(e);
        }
       
        
    }

    /**
     * To set the work flow values
     * 
     * @param elem
     */
    public void setWorkFlow(OperationElement elem)
    {
        try
        {
            if(isWorkFlowEnabled())
            {
                String workflow = SOAWorkflowHelper.getDefaultWorkflow(elem);

                String[] workflowNames = SOAServiceManagerHolder.get().
                getSOATypeMap().getValidWorkFlows(elem);
                if(!ObjectUtil.isEmpty(workflowNames))
                {
                    _cbWorkFlow.setModel(new DefaultComboBoxModel<>(workflowNames));
                    // The default workflow is appended when it is missing from the valid list, so
                    // setSelectedItem can select it.
                    if(((DefaultComboBoxModel)_cbWorkFlow.getModel()).getIndexOf(workflow) == -1)
                    {
                        _cbWorkFlow.addItem(workflow);
                    }

                }
                else
                {
                    _cbWorkFlow.setModel(new DefaultComboBoxModel<>(new String[] {workflow}));

                }

                _cbWorkFlow.setSelectedItem(workflow);
                
            }

        }
        catch(CADPDMException e)
        {
            LogHolder.log(3, e);
        }
    }
    
    public void setItemName(String newName)
    {
        String result = ""; //NLS-IGNORE//
        if(_txtItemName instanceof JProperty)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            // The localized "Various" label sets the various state instead of storing the label
            // text as a value.
            if(newName.equals(rb.getString("com.solneno.gui.JProperty.lblVarious"))) //$NON-NLS-1$
            {
                ((JProperty)_txtItemName).setVarious();
            }
            else
            {
                ((JProperty)_txtItemName).setValue(newName);
            }
        }
        else
        {
            ((JTextField)_txtItemName).setText(newName);
        }
        _txtItemName.setToolTipText(newName);
    }

    public void setModelName(String mdlName)
    {
        _txtModelName.setText(mdlName);
        _txtModelName.setToolTipText(_txtModelName.getText());
    }
    /**
     * This Method set's the enable/Disable ability of Panel depending upon the selection
     * @param selectionExists true if the selection exists, false if not
     */

    public void enablePanels(boolean selectionExists)
    {
        setEnableFlagForFields(_reqPanel,selectionExists);
        if(_optPanel != null)
        {
            setEnableFlagForFields(_optPanel,selectionExists);            
        }
    }

    /**
    * Method to enable/disable all components present in the panel
    * @param container
    * @param flag
    */
   
    public void setEnableFlagForFields(Container container,boolean flag)
    {
        Component[] components = container.getComponents();
        for(int i= 0;i < components.length;i++ )
        {
            Component comp = components[i];
            
            // The recursion reaches nested panels, so every descendant is switched, not just the
            // direct children.
            if(comp instanceof Container)
                setEnableFlagForFields((Container)comp, flag);
            
            comp.setEnabled(flag);
        }
    }
    
    public OperationCollectionDialog getParentDialog()
    {
        // The dialog is resolved from the top-level ancestor on each call
        _parent = (OperationCollectionDialog)getTopLevelAncestor();
        return _parent;
    }
    
    public void getProperties(OperationElement elem) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soh = (SOAOperationHandler)sm.getPDMOperationHandler();
        
        // Get the map
        HashMap<CADIdentifier,AttributeValueCollection> mandatoryMap = soh.getMandatoryAttrValuesMap();
        // The existing values are looked up by the registered element's identifier, while the new
        // collection is stored under the identifier of elem passed in. The two agree only when
        // elem is the registered element.
        AttributeValueCollection existingValues = mandatoryMap.get(_elemToRegister.getCADIdentifier());
        String itemType = ((SOAInfo)(SOAInfo)elem.getPDMInfo()).getItemType();
        String dsType =   ((SOAInfo)(SOAInfo)elem.getPDMInfo()).getDatasetType();
       
        
        // Create the new collection
         PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
        AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
        AttributeValueCollection attrValues = sm.newAttributeValueCollection();
        
        Iterator<AttributeInfo> iter = attrInfos.getIterator();
        while(iter.hasNext())
        {
            AttributeInfo attrInfo = iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
            // Attributes with a default value field or an MFK attribute for this item type are
            // never collected here, so they never reach the stored collection.
            if(pdmName.hasDefaultValueField() || pdmName.isMFKAttribute(itemType))
            {
                //Checks whether it has Default value or MFK Attr, if yes then doesnt get added to AttributeValue collection
                continue;
            }
            Component comp = getComponent(itemType, dsType, pdmName);    
            if(comp != null)
            {
                Object value = ((JProperty)comp).getValue();
                // Empty values are skipped, except for LOV properties
                SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
                // A value is kept when it is non-null, or when the property is an LOV, where null
                // is kept too. A non-LOV String that is empty is dropped. With no description, any
                // non-null value is kept.
                if((value != null || (propDesc != null && propDesc.isLOV())) &&
                   (propDesc == null || 
                    (!(propDesc.isLOV() == false && 
                       value instanceof String && 
                       ObjectUtil.isEmpty((String)value)))))
                {
                    AttributeValue attrValue = new AttributeValue(attrInfo, value);
                    Object localizedValue = ((JProperty)comp).getLocalizedValue();
                    PropertyValue propValue = new PropertyValue(value, localizedValue);
                    attrValue.setValue(propValue);
                    attrValues.add(attrValue);                    
                }
            }
            else
            {
                // Attributes without a component keep their existing values
                if(existingValues != null)
                {
                    // Only an existing value with a non-null value is carried over, so attributes
                    // without a component keep what was stored before instead of being lost when
                    // the map entry is replaced.
                    AttributeValue existingValue = existingValues.getByPDMName(pdmName);
                    if(existingValue != null && existingValue.getValue() != null)
                    {
                        //add existing only if its not null
                        attrValues.add(existingValue);   
                    }
                }
            }
        }
        
        // Add the collection to map
        soh.getMandatoryAttrValuesMap().put(elem.getCADIdentifier(), attrValues);
    }

    private boolean isLOVMultiSelectEditable(SOAPropertyDescription propDesc,
                                             OperationElement elem,
                                             SOAAttributeName pdmName) {
        boolean result = true;
        PDMOperationHandler pdmOH =
            ServiceManagerHolder.get().getPDMOperationHandler();
        //get gui filter condition 
        SOASaveActionFilterCondition filter =
            (SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem);
        //check if gui property is editable or not
        try {
            // A property that is not enabled in the GUI, or that has no save action filter, is
            // never editable during multi-selection.
            if (filter != null && SOAGUIHelper.isPropDescEnabled(elem,pdmName)) {
                //if editable then evaluate the gui filter condition
                boolean enableCmpt = filter.evaluate(elem,pdmName);

                // The unit of measure tag is also locked when the item reports that its UOM cannot
                // be modified.
                if (pdmName.toString().endsWith(
                        "Item.uom_tag")) {
                    if (!SOAItemHelper.isUOMModifiable(elem)) {
                        enableCmpt = false;
                    }
                }
                if (!enableCmpt) {
                    result = false;
                }

            } else {
                result = false;
            }
        } catch (CADPDMException e) {
            // When the check throws, result keeps its last value, which may still be true.
            LogHolder.log(e);
        }

        //if editable or filter condition is true then verify the LOV constraints 
        if (result) {
            // Dynamic LOVs are never editable across several models, since their lists depend on
            // each model.
            if (propDesc.isDynamicLOV()) {
                result = false;
            } else {
                //get property name and root property name
                String propName = propDesc.getName();
                String rootLovPropName =
                    !ObjectUtil.isEmpty(propDesc.getRootLovPropertyName()) ? propDesc.getRootLovPropertyName() :
                    propDesc.getName();
                //get lov property object
                SOALov soalov = propDesc.getLOV();
                //gui property can not have dependent properties  
                if (soalov != null) {
                    java.util.List<String> dependentProperties =
                        soalov.getDependantProperties();
                    // An LOV that other properties depend on stays disabled, since changing it for
                    // all models would leave dependent values inconsistent.
                    if (dependentProperties != null &&
                        dependentProperties.size() > 0) {
                        result = false;
                    }
                } else {
                    //property name and root property name of the gui property should match
                    if (!propName.equalsIgnoreCase(rootLovPropName)) {
                        result = false;
                    }
                }
                //gui property cann not be conditional or session LOV 
                if (result && (propDesc.isConditionalLOV() ||
                               propDesc.isSessionLOV()))
                    result = false;
            }
        }
        return result;
    }

    /**
    * Check whether all selected models have same item type
    * @param elems Selected Models
    * @return true if all models have the same item type
    */
    private boolean allSelectedModelsSameType(OperationElement[] elems)
    {
        boolean result = true;
        String checkItemType = "";
        try
        {
            if(elems != null && elems.length > 0)
            {
                // The loop stops at the first mismatch. Types are compared ignoring case, and an
                // empty or null array counts as all the same.
                for(int i = 0; i < elems.length && result; i++)
                {
                    OperationElement elem = elems[i];
                    // An exception here leaves result as it was when the error happened.
                    String itemType = SOAItemHelper.getItemTypeString(elem);

                    if(i == 0)
                    {
                        checkItemType = itemType;
                    }
                    else if(!itemType.equalsIgnoreCase(checkItemType))
                    {
                        result = false;
                    }
                }
            }
        }
        catch(CADPDMException e)
        {
            LogHolder.log(e);
        }
        return result;
    }

    /*
     * If more than one model selected then 
     * disable non editable LOV
     */
    public void disableMultiSelectLOVs(SOAPropertyDescription propDesc, Component comp, OperationElement elem, SOAAttributeName pdmName, boolean areAllSelectedModelsSameType)
    {
        if(propDesc != null && propDesc.isLOV())
        {
            ServiceManager sm = ServiceManagerHolder.get();
            Config cfg = sm.getConfig();
            // LOV components are adjusted only when multi-model LOV editing is off in the config,
            // or when the models differ in item type. When the types differ, the component is
            // always disabled.
            if(!cfg.getCheckInMultimodelLOVEnable() || !areAllSelectedModelsSameType)
            {
                boolean setEnabled = true;
                // Mixed item types disable the LOV outright, because the same LOV may not apply to
                // every model.
                if(!areAllSelectedModelsSameType || !isLOVMultiSelectEditable(propDesc,elem,pdmName)) 
                {
                    setEnabled = false;
                }

                ((JProperty)comp).setEnabled(setEnabled);
            }
        }
    }

    /**
     * Sets the component values of the selected models; values that differ
     * between the models are shown as "Various".
     * @param  elems - Selected models
     * @param  attributeNameValue - Values collected so far per component
     */    
    public void setComponentValues(OperationElement[] elems, HashMap<Component, Object> attributeNameValue) 
    {
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler(); 
        SOAOperationHandler pdm = (SOAOperationHandler)pdmOH;
        HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
        try
        {
            if(!ObjectUtil.isEmpty(elems))
            {
                boolean areAllSelectedModelsSameType = allSelectedModelsSameType(elems);
                
                /*
                * Fetch the property values of all models at once
                * */
               AttributeValueCollection[] pdmValues = pdm.getPropDescValuesfromTC(elems);          
               for(int i=0; i< elems.length; i++)
               {
                   OperationElement elem = elems[i];
                   String itemType = SOAItemHelper.getItemTypeString(elem);
                   String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                   AttributeValueCollection attrValues = sm.newAttributeValueCollection();
                   CADType cadType = elem.getCADIdentifier().getCADType();
                   AttributeInfoCollection cadInfos = sm.getAttributeMap() == null? null : sm.getAttributeMap().cadToPDM(cadType);
                   PropertyDescriptorHelper pdh  = new PropertyDescriptorHelper(elem); 
                   AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
                   pdm.getPropDescValues(elem, attrInfos, attrValues);
                   if(attrInfos != null)
                   {
                       Iterator iterInfos = attrInfos.getIterator();
                       while(iterInfos.hasNext())
                       {
                           AttributeInfo attrInfo = (AttributeInfo)iterInfos.next();
                           SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
                           if(pdmName.hasDefaultValueField() || pdmName.isMFKAttribute(itemType))
                           {
                            //Checks whether it has Default value or MFK Attr, if yes then doesnt get added to AttributeValue collection
                               continue;
                           }
                   
                           AttributeValue attrValue = attrValues != null? attrValues.getByPDMName(pdmName):null;
                           Component comp = getComponent(itemType, dsType, pdmName);
                           Object valuetoCompare = null;
                           if(attrValue == null)
                           {
                               // With no locally collected value, the value fetched for this model
                               // from the server in the batch call is used. That relies on
                               // pdmValues lining up index for index with elems.
                               AttributeValue tempAttr = pdmValues[i].getByPDMName(pdmName);
                               if(tempAttr != null)
                               {
                                   valuetoCompare = tempAttr.getDisplayValue();
                               }
                           }
                           else
                           {
                               valuetoCompare = attrValue.getDisplayValue();
                           }

                           if(!ObjectUtil.isEmpty(valuetoCompare) && valuetoCompare instanceof List)
                           {
                               // An empty list is compared as null
                               valuetoCompare = ObjectUtil.isEmpty((List)valuetoCompare)? null:valuetoCompare;
                           }
                           // The comparison runs before the null check on comp and uses the values
                           // gathered from earlier models in attributeNameValue. Any difference
                           // makes the component show "Various".
                           boolean status = isAttribuetValueSameForItems(attributeNameValue,valuetoCompare,comp);
                           if(comp != null)
                           {
                               boolean isDynamicLOV = isPropertyDynamicLOV(pdh,pdmName,itemType,dsType);
                               // A dynamic LOV holding a value other than the default
                               // is not treated as dynamic LOV
                               if(isDynamicLOV && attrValue != null && attrValue.getValue() != null)
                               {
                                   String xmlDefault = "";
                                   if(cadInfos != null)
                                   {
                                       xmlDefault = cadInfos.getDefaultValueByAttrName(pdmName, elem);
                                   }

                                   if(!attrValue.isValueSetToDefault(xmlDefault))
                                   {
                                       isDynamicLOV = false;
                                   }
                
                               }
                               setIsValidateComponent(isDynamicLOV,(JProperty)comp);
                               
                               // Restrict LOV editing when multiple models are selected
                               if(elems.length > 1)
                               {
                                   SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
                                   disableMultiSelectLOVs(propDesc,comp,elem,pdmName,areAllSelectedModelsSameType);
                               }
                               
                               if(!status)
                               {
                                   ((JProperty)comp).setVarious();
                               }
                               else if(attrValue != null)
                               {
                                   Object value = attrValue.getDisplayValue();
                                   if(comp instanceof JProperty)
                                   {
                                       if(value != null)
                                       {
                           // List components take all the values of the attribute rather than only
                           // the display value.
                           if(comp instanceof AbstractList)
                           {
                               value = ObjectUtil.asList(attrValue.getValues());
                           }

                           // Dates not in the expected pattern are converted to the TC date format
                           if(comp instanceof JDateTimeButton)
                           {
                               String StrValue = value.toString();
                               // A date not in the expected pattern is converted before setValue,
                               // which would otherwise be handed a string it cannot parse.
                               if(!isValidDateFormat(StrValue))
                               {
                                   value = SOAGUIHelper.convertDateToTCDateFormat(StrValue);
                               }
                           }

                                           ((JProperty)comp).setValue(value);
                                           
                                           // A long attribute value replaces the real value with a
                                           // placeholder text, and the tooltip explains the
                                           // change. The real value was already set just above.
                                           if(SOAAttributeHelper.islongAttribute(attrValue, false))
                                           {
                                               // Long values are shown as a placeholder text with a tooltip
                                               value = sm.getResourceBundle().getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblLongValue");

                               if(comp instanceof AbstractList)
                               {
                                   value = ObjectUtil.asList(new String[]{(String)value});
                               }

                                               ((JProperty)comp).setValue(value);
                                               ((JProperty)comp).setToolTipText(sm.getResourceBundle().getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipLongValue"));
                                           }
                                       }
                                       else
                                       {
                                           ((JProperty)comp).setValue(null);
                                       }
                                   }
                               }
                               else 
                               {
                                   AttributeValue pdmValue = pdmValues[i].getByPDMName(pdmName);
                                   Object value = pdmValue == null? null:pdmValue.getDisplayValue();
                                   if(value != null)
                                   {
                                       if(comp instanceof AbstractList)
                                       {
                                           value = pdmValue.getDisplayValues();
                                       }
                                       ((JProperty)comp).setValue(value);
                                       // When the component rejects the server value (getValue
                                       // stays null), it is kept as non-validated text so the user
                                       // still sees it.
                                       if(((JProperty)comp).getValue() == null)
                                       {
                                           ((JProperty)comp).setNonValidatedValue(value.toString());
                                       }
                                   }
                                   else
                                   {
                                        // Boolean panels store their UI value
                                        if(comp instanceof JBooleanPanel)
                                        {
                                            Object uiValue =  ((JProperty)comp).getValue();
                                            if(uiValue != null)
                                            {
                                                if(attrValues == null)
                                                {
                                                    attrValues = sm.newAttributeValueCollection();
                                                }

                                                AttributeValue uiAttrValue = new AttributeValue(attrInfo, uiValue);
                                                attrValues.add(uiAttrValue);
                                            }
                                        }
                                    }
                               }
                          }
                       }
                   }
                   
                   // Add the collection to map
                   mandatoryAttrValuesMap.put(elem.getCADIdentifier(), attrValues);
              
               }
            }
        }
        catch(CADPDMException e)
        {
            // Any failure aborts the rest of the models; entries already put in the map stay
            // there.
            LogHolder.log(3, e);
        }
        
    }

}
