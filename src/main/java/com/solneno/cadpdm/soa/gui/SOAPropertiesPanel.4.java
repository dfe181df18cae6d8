package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.gui.JProperty;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import javax.swing.JPanel;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {
  private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =
                                new HashMap<String, HashMap<SOAAttributeName, Component>>();

  private ArrayList changedProps = null;

  private ArrayList _changedPropCadIds = new ArrayList();

  /**
   * When false, the property change listeners ignore the events they receive.
   */
  private boolean _invokeListener = false;

  private RequiredPropertiesPanel _reqPanel = null;

  private Collection _selectedElems = null;

  private Component _activeMfkComponent = null;

  /**
   * Merges one element's value for a component into nameValueMap so a multi-selection can show
   * either a shared value or the "various" label. Returns true when the component is new to the
   * map, when both values are empty, or when both strings are equal. A first value is stored as it
   * is. Any difference, including one side empty and the other not, replaces the entry with the
   * "various" label and returns false. For example, "A" then "A" gives true, while "A" then "B"
   * stores "various" and gives false.
   */
  private boolean isAttribuetValueSameForItems( HashMap<Component, Object> nameValueMap, Object attrValue, Component comp)
  {
    boolean status = false;
    if ( comp != null && nameValueMap.containsKey(comp))
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        Object previousValue = nameValueMap.get(comp);
        // An empty statement follows this condition, so a value already marked as the "various"
        // label stays as it is and the method returns false.
        if (!ObjectUtil.isEmpty(previousValue)
                    && previousValue.toString().equals(rb.getString("com.solneno.gui.JProperty.lblVarious")));
        else if ((!ObjectUtil.isEmpty(previousValue) && !ObjectUtil.isEmpty(previousValue.toString()))
                                || (!ObjectUtil.isEmpty(attrValue) && !ObjectUtil.isEmpty(attrValue.toString())))
        {
            // Reaching this branch means at least one side holds text; a value on only one side
            // still counts as a difference.
            if (((!ObjectUtil.isEmpty(previousValue) && !ObjectUtil.isEmpty(previousValue.toString()))
                    && (!ObjectUtil.isEmpty(attrValue) && !ObjectUtil.isEmpty(attrValue.toString()))))
            {
                String prevAttriVal = previousValue.toString();
                String newAttriVal = attrValue.toString();
                if (prevAttriVal.equals(newAttriVal))
                {
                    status = true;
                }
                else
                {
                    //insert in map as JProperty Various
                    nameValueMap.put(comp, rb.getString("com.solneno.gui.JProperty.lblVarious"));
                }

            }
            else
            {
                //insert in map as JProperty Various
                nameValueMap.put(comp, rb.getString("com.solneno.gui.JProperty.lblVarious"));
            }
        }
        else
        {
           status = true;
        }
    }
    else
    {
      status = true;
      nameValueMap.put(comp, attrValue);   //insert component and the actual value in the map
    }

    return status;
  }

  /**
   * Returns false when the user refuses to overwrite elements whose properties were already
   * changed, and the panel is then rebuilt or reverted. When elements is null, the check runs over
   * the current selection taken from the operation collection. When none of the elements are in
   * _changedPropCadIds, no prompt is shown and the result is true.
   */
  public boolean alertPropertyChanged(String propName, Collection elements)
  {
      boolean result = true;
      boolean changed = false;
      ArrayList modifiedPropsCADId = new ArrayList();
      Collection selectedElems = _selectedElems;
      Iterator iter = IteratorHelper.newNoMissingIterator(selectedElems.iterator(),
                                        getParentDialog().getOperationCollectionModel().getOperationCollection());
      // An explicit collection replaces the selection-based iterator that was built above.
      if (elements != null)
      {
        iter = elements.iterator();
      }
      if (iter != null)
      {
        while (iter.hasNext())
        {
          OperationElement elem = (OperationElement) iter.next();
          if (_changedPropCadIds.contains(elem.getCADIdentifier()))
          {
            modifiedPropsCADId.add(elem.getCADIdentifier());
            changed = true;
          }
        }
        ServiceManager sm = ServiceManagerHolder.get();
        if (changed)
        {
          AlertHandler ah = sm.getAlertHandler();
          ResourceBundle rb = sm.getResourceBundle();
          String propNameStr = rb.getString(propName);
          String objNameStr = rb.getString("com.solneno.cadpdm.soa.SOAPropertiesPanel.lblItem");
          // The object noun in the message follows the property: a revision ID names the item
          // revision, a model name names the dataset, and anything else names the item.
          if (propName.equalsIgnoreCase("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID"))
          {
            objNameStr = rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID");
          }
          else if (propName.equalsIgnoreCase("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelName"))
          {
            objNameStr = rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDataset");

          }
          MessagePrinter mp = new ListPrinter(StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedDtl",
                                                                 new String[]{propNameStr, objNameStr}),
                                                  modifiedPropsCADId,
                                                  new String[] {"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});

          String[] btnKeys = {rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes"),
                                rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo")
                            };
          int action = ah.confirm(1,
                                  StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChanged", new String[]{propNameStr, objNameStr}),
                                  mp,
                                  btnKeys);
          // Button index 0 is the first key, "Yes". Accepting forgets the earlier edits on these
          // elements so they are not reported again.
          if (action == 0)
          {
            _changedPropCadIds.removeAll(modifiedPropsCADId);
          }
          else
          {
            // Any other answer, including a closed dialog, counts as a refusal.
            result = false;
            reconfigurePropertiesPanel();
          }
        }
      }
      return result;
  }

  /**
   * Asks the user before a multi-field key change is applied to elements whose
   * properties were already changed and that already exist in TC.
   * @return the elements the change is to be applied to
   */
  public ArrayList<OperationElement> alertMFKPropertyChanged(Component component, SOAAttributeName attrName, ArrayList elemsInTC)
  {
    ArrayList<OperationElement> elemsToUpdate = new ArrayList<OperationElement>();

    try
    {
      boolean propValueChanged = false;
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      ArrayList<CADIdentifier> modifiedPropsCADId = new ArrayList<CADIdentifier>();
      ArrayList<OperationElement> elemsWithChangedProps = new ArrayList<OperationElement>();
      Collection selectedElems = _selectedElems;
      Iterator iter = ((SOACheckInCollectionModel)getParentDialog().
                       getOperationCollectionModel()).getModelsIteratorForOperation(selectedElems);
      // Without an attribute, only the models the collection model yields for the operation are
      // checked.
      if (attrName != null) //With a given attribute, check every selected element
      {
        iter = selectedElems.iterator();
      }
      String propName = "";
      if (iter != null)
      {
        while (iter.hasNext())
        {
          boolean isMFKPropertyModifiable = false;
          SOAAttributeName pdmName = attrName;
          OperationElement elem = (OperationElement) iter.next();
          String itemType = SOAItemHelper.getItemTypeString(elem);
          //Without a given attribute, look it up from the component
          if (pdmName == null)
          {
            // propName is set only when the component maps to an attribute for this item type, so
            // the prompt below needs at least one match.
            pdmName = getPDMNameFromComponent(itemType, component);
            if (pdmName != null)
            {
              propName = component.getName();
            }
          }
          else
          {
            propName = rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName");
          }
          // The component must be a JProperty; any other component causes a ClassCastException
          // here.
          Object value = ( (JProperty) component).getValue();
          String propValue = (value == null ? null : value.toString());
          if ( (pdmName != null)
              && pdmName.isMFKAttribute(itemType)
              && SOAAttributeHelper.isPropertyModifiable(elem, pdmName, propValue))
          {
            isMFKPropertyModifiable = true;
          }
          if (isMFKPropertyModifiable)
          {
            //Properties were modified and the element already exists in TC
            if (_changedPropCadIds.contains(elem.getCADIdentifier()) &&
              elemsInTC.contains(elem.getCADIdentifier()))
            {
              modifiedPropsCADId.add(elem.getCADIdentifier());
              elemsWithChangedProps.add(elem);
              propValueChanged = true;
            }
            else
            {
              elemsToUpdate.add(elem);
            }
          }
        }

        //Alert the user
        if ( (propValueChanged) && (!ObjectUtil.isEmpty(propName)))
        {
          AlertHandler ah = sm.getAlertHandler();
          String itemStr = rb.getString("com.solneno.cadpdm.soa.SOAPropertiesPanel.lblItem");

          MessagePrinter mp = new ListPrinter(StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedDtl",
                                                                 new String[] {propName, itemStr}),
                                              modifiedPropsCADId,
                                              new String[] {"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});

          String[] btnKeys = {rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes"),
                              rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo")};
          int action = ah.confirm(1,
                                  StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedToExisting",
                                                     new String[] {propName}),
                                  mp,
                                  btnKeys);

          // On "Yes", the confirmed elements join those that needed no confirmation.
          if (action == 0) //Clicking yes to replace all records
          {
            _changedPropCadIds.removeAll(modifiedPropsCADId);
            elemsToUpdate.addAll(elemsWithChangedProps);
          }
          else
          {
            // On "No", the panel is reset only when nothing at all would be updated; otherwise the
            // unconfirmed elements are just dropped from the result.
            if (ObjectUtil.isEmpty(elemsToUpdate))
            {
              reconfigurePropertiesPanel();
            }
          }
        }
      }
    }
    catch (CADPDMException e)
    {
      LogHolder.log(3, e.getLocalizedMessage());
    }
    return elemsToUpdate;
  }

  /**
   * If the dialog's selection now holds elements outside the old one, the panel is rebuilt for the
   * new selection. Otherwise only the system property values are restored.
   */
  private void reconfigurePropertiesPanel()
  {
    Collection<OperationElement> selectedElemsOld = _selectedElems;
    Collection<OperationElement> selectedElemsNew = getParentDialog().getSelectedElements(false);
    if (!selectedElemsOld.containsAll(selectedElemsNew))
    {
      OperationElement[] elems = new OperationElement[selectedElemsNew.size()];
      elems = (OperationElement[]) selectedElemsNew.toArray(elems);
      populatePropertiesPanel(elems);
    }
    else
    {
      setPreviousSystemPropValues(); //call method to revert the system properties
    }
  }

  public EventListener[] getAllListeners()
  {
    EventListener[] result = new EventListener[1];
    result[0] = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        if (propName.equals("propValueChanged"))
        {
          addChangedProperty( (Component) source);
        }
      }
    };
    return result;
  }

  /**
   * Method to notify the properties panel of changes to the value of
   * a multi-field key attribute.
   */
  public EventListener getMFKPropertyListener()
  {
    // The operation type is read once, when the listener is created, and not on each event.
    final boolean isRegNew = ServiceManagerHolder.get().getOperationType().isRegisterNew();
    EventListener result = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        // Events arriving while _invokeListener is false are ignored, so values set while the
        // panel is being filled do not count as edits.
        if (propName.equals("mfkPropValueChanged") && _invokeListener)
        {
          try
          {
            Component comp = (Component) evt.getSource();
            _activeMfkComponent = comp;
            SOAAttributeName pdmName = null;
            // A component with no name is treated as the item name attribute.
            if(comp.getName() == null)
            {
              pdmName = new SOAAttributeName("Item.object_name"); //Item name
            }
            updateMultiFieldKeyProperty(comp, pdmName);
          }
          catch(CADPDMException e)
          {
            LogHolder.debug(e);
          }
          finally
          {
            //Reset the comp
            _activeMfkComponent = null;

          }
          setEditingFields(false);
        }
        else if (propName.equalsIgnoreCase("mfkPropValueEditing"))
        {
          // This assumes the new value of an editing event is never null; a null value would throw
          // NullPointerException here.
          if (isRegNew && !ObjectUtil.isEmpty(evt.getNewValue().toString()))
          {
            setEditingFields(true);
          }
          disableCreateButton(); //Disable the create button
          setEditingSystemField(null);
        }

        if (isRegNew)
        {
          disableCreateButton(); //Disable the create button
        }
      }
    };
    return result;
  }

  /**
   * A null widget, or a call made while listeners are off, clears the whole changed list rather
   * than leaving it as it is.
   */
  public void addChangedProperty(Component widget)
  {
    boolean changed = false;
    if (widget != null && _invokeListener)
    {
      changed = true;
      if (changedProps == null)
      {
        changedProps = new ArrayList();
      }
      if (!changedProps.contains(widget))
      {
        changedProps.add(widget);
      }

      OperationType opType = ServiceManagerHolder.get().getOperationType();
      if (opType.isCheckIn())
      {
        //Code to update the value on the property
        updatePropertyValue(widget);
      }
      else
      {
        // Outside check-in, a required field edit disables creation until it is validated again.
        if (_reqPanel.isReqComponent(widget))
        {
          disableCreateButton();
        }
      }
    }
    else
    {
      changedProps = null;
    }
  }

  /**
   * This method will be used to update the property value on every selected model
   */
  public void updatePropertyValue(Component component)
  {
    // Writes the component's value to every model in the operation whose item or dataset type owns
    // this component, then repaints those models and any same-key elements outside the selection.
    Collection selectedElems = getParentDialog().getSelectedElements(false);
    Iterator iter = ( (SOACheckInCollectionModel)getParentDialog().
                     getOperationCollectionModel()).getModelsIteratorForOperation(selectedElems);
    Collection elemsToPaint = new HashSet();

    try
    {
      while (iter.hasNext()) //Iterator of models in operation
      {
        OperationElement elem = (OperationElement) iter.next();
        String itemType = SOAItemHelper.getItemTypeString(elem);
        String dsType = SOADatasetHelper.getDatasetTypeString(elem);
        HashMap itemCompMap = itemComponentMap.get(itemType);
        HashMap dsCompMap = itemComponentMap.get(dsType);
        HashMap componentMap = null;

        //Identify the type of component found in the items Properties
        if (itemCompMap != null && itemCompMap.containsValue(component))
        {
          componentMap = itemCompMap;
        }
        else if (dsCompMap != null && dsCompMap.containsValue(component))
        {
          componentMap = dsCompMap;
        }

        // The loop below assumes the component is in the map; after the loop, pdmName is the key
        // whose value is this exact component instance.
        if (componentMap != null && componentMap.containsValue(component))
        {
          SOAAttributeName pdmName = null;
          Iterator iterComponentMap = componentMap.keySet().iterator();

          //Iterating the hashmap
          while (iterComponentMap.hasNext())
          {
            pdmName = (SOAAttributeName)iterComponentMap.next(); //Attribute name
            if (componentMap.get(pdmName) == component)
            {
              break;
            }
          }
          //If pdmname is not an MFK attribute
          if (!pdmName.isMFKAttribute(itemType))
          {
            Object value = ((JProperty) component).getValue();
            Object localizedValue = ((JProperty) component).getLocalizedValue();
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            //verify if SOA attribute is modifiable...
            SOASaveActionFilterCondition filter =
              (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
            // The value is written only when the save filter allows the attribute and its
            // descriptor is enabled.
            if (filter.evaluate(elem, pdmName) && SOAGUIHelper.isPropDescEnabled(elem, pdmName))
            {
              updateMandatoryAttrValuesMap(pdmName, elem, value, localizedValue);
              //Code to modify the item's properties
              if (!_changedPropCadIds.contains(elem.getCADIdentifier()))
              {
                _changedPropCadIds.add(elem.getCADIdentifier());
              }
              AttributeValue attrValue = new AttributeValue(new AttributeInfo("", pdmName), value);
              elem.getPDMInfo().setAttribute(attrValue);
              HashMap otherElemsMap = new HashMap();
              setItemValueColumnFields(pdmName, elem, value, localizedValue, otherElemsMap, selectedElems);
              elemsToPaint.add(elem);
              elemsToPaint.addAll(otherElemsMap.values());
            }
          }
        }
      }
      //Repaint all modified value models.
      getParentDialog().repaint(elemsToPaint);
    }
    catch (CADPDMException e)
    {
      LogHolder.debug(Integer.valueOf(3), e);
    }
  }

  /**
   * Copies an item-level or item-revision-level value, or the workflow name, to other elements in
   * the same operation collection that share the element's multi-field key and are not selected in
   * the dialog; the selected ones are updated by the caller. Updated elements are put into
   * elemsUpdated, keyed by CAD identifier, which removes duplicates.
   */
  private void setItemValueColumnFields(Object propName, OperationElement elem,
                                        Object value, Object localizedValue,
                                        HashMap elemsUpdated,
                                        Collection modelsSelectedInDialog)
  {
      try
      {
          SOAAttributeName pdmName = null;
          AttributeValue attrValue = null;
          // "Workflow" arrives as a plain name instead of an SOAAttributeName, so the cast below
          // happens only when propName is not "Workflow".
          boolean isWorkflow = propName.toString().equalsIgnoreCase("Workflow");
          if (!isWorkflow)
          {
              pdmName = (SOAAttributeName) propName;

              if (pdmName.isItemOrItemRevisionLevelProperty())
              {
                  AttributeInfo info = new AttributeInfo("", propName);
                  PropertyValue propertyValue = new PropertyValue(value, localizedValue);
                  attrValue = new AttributeValue(info, propertyValue);
              }
          }

          // Dataset-level attributes leave attrValue null and are never copied to the other
          // elements.
          if (isWorkflow || attrValue != null)
          {
              OperationCollection c = elem.getOperationCollection();

              if (c != null)
              {
                  PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
                  MultiFieldKeyID mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
                  Iterator<OperationElement> iter = c.getIterator();

                  while (iter.hasNext())
                  {
                      OperationElement otherElem = iter.next();
                      MultiFieldKeyID otherMFKID = SOAItemHelper.getNewOrExistingMFKID(otherElem);
                      SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(otherElem);

                      // Comparing by reference skips the source element itself. mfkID is expected
                      // to be non-null here.
                      if (otherElem != elem && mfkID.equals(otherMFKID)
                              && !modelsSelectedInDialog.contains(otherElem))
                      {
                          SOAInfo otherElemInfo = (SOAInfo) otherElem.getPDMInfo();
                          boolean addElem = true;
                          if (isWorkflow)
                          {
                              otherElemInfo.setWorkflowName(value.toString());
                          }
                          else if (filter.evaluate(otherElem, pdmName) && SOAGUIHelper.isPropDescEnabled(otherElem, pdmName))
                          {
                              otherElemInfo.setAttribute(attrValue);
                              updateMandatoryAttrValuesMap((SOAAttributeName) attrValue.getPDMName(), otherElem, value, localizedValue);

                          }
                          else
                          {
                              addElem = false;
                          }
                          if (elemsUpdated != null && addElem)
                          {
                              elemsUpdated.put(otherElem.getCADIdentifier(), otherElem);
                          }
                      }
                  }
              }
          }
      }
      catch (ProgrammerException e)
      {
          LogHolder.debug(e);
      }
      catch (CADPDMException e)
      {
          LogHolder.debug("Cannot get item ID from ", elem);
          LogHolder.debug(e);
      }
  }

}
