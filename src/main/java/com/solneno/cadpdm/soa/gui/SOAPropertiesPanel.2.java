package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOANamingRulePatternManager;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAWorkflowHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReflectMethodUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class SOAPropertiesPanel extends JPanel implements DialogEventListener
{

   /*
    * A unified component map. All components of a property panel are managed using
    * this map, keyed by item type or dataset type.
    */
   private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =
      new HashMap<String, HashMap<SOAAttributeName, Component>>();

   private boolean _invokeListener = false;

   private List _enableComponents = new ArrayList();

   HashMap<Component, Boolean> componentPropTypeMap = new HashMap<Component, Boolean>();

   private ItemTypeComboBox _itemTypes = null;

   private JTextField _txtItemID = null;

   private JNamingPatternPanel _itemIDPanel = null;

   private JNamingPatternPanel _revIDPanel = null;

   private JComponent _txtItemName = null;

   private JTextField _txtModelName = null;

   private ItemRevisionComboBox _txtItemRev = null;

   private JButton _btnNewItemID = null;

   private JButton _btnRepItemID = null;

   private JButton _btnRevise = null;

   private JComboBox _cbWorkFlow = null;

   private RequiredPropertiesPanel _reqPanel = null;

   private OptionalPanel _optPanel = null;

   // element list
   private Collection _selectedElems = null;

   private OperationElement _elemToRegister = null;

   private OperationElement _dependentElem = null;

   private final static String ITEM_TYPE = SOAAttributeName.ITEM_TYPE.getString();

   public void populatePropertiesPanel(OperationElement[] elems)
   {
      if (!this.isEnabled())
      {
         return;
      }

      ServiceManager sm = ServiceManagerHolder.get();
      OperationType opType = sm.getOperationType();
      PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
      ResourceBundle rb = sm.getResourceBundle();
      Config config = sm.getConfig();

      // read the value of "RegisterEnableManualItemID" setting.
      boolean isItemIDNonEditable = !config.getRegisterEnableManualItemID();

      boolean hasSaveInitUserExit = ReflectMethodUtil.isMethodImplemented(
         sm.getResourceBundle().getString(
            "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName"),
         "saveInit", String.class);

      // holds the key/value pairs of multi-field-key components
      HashMap<Component, Object> attributeNameValue = new HashMap<Component, Object>();

      // keep the property panel listener from reacting while the panel is being filled
      _invokeListener = false;

      if(sm.getOperationType().isRegisterNew())
      {
         ArrayList depModels = new ArrayList();

         // Register-new works on the first element only. elems must be non-null and non-empty
         // here, or this throws before the empty check below.
         _elemToRegister = elems[0];

         // check dependent element in PDM has drawing with same item. If yes then
         // that dependent element should not be taken in account otherwise it
         // will cause some problems.
         if (isDrwDependencyInPDM(elems[0], depModels) &&
            hasDrwAndDependentSameItem(elems[0]))
            _dependentElem = ((OperationElement)depModels.get(0));
         else
            _dependentElem = null;
      }
      else
         _selectedElems = (elems == null)? null : ObjectUtil.asList(elems);

      // every select operation will result in calling populatePropertiesPanel
      {
         try
         {
            if (ObjectUtil.isEmpty(elems))
            {

               enablePanels(false);

            }
            else
            {
               // Both maps are rebuilt for each selection, so component lookups never reach
               // components from an earlier selection.
               itemComponentMap = new HashMap();
               componentPropTypeMap = new HashMap<Component, Boolean>();

               // remove Axis-Component Mappings
               _reqPanel.removeComponents();

               _optPanel.removeAll();
               _optPanel._showOptPane = false;
               _reqPanel._sortedReqMap.clear();
               _optPanel._sortedOptTabMap.clear();

               // The enabled list is cleared before enablePanels(elem) runs per element. A
               // component that one element enables then stays enabled for the whole selection.
               _enableComponents.clear();

               // enable the panels for the selection
               enablePanels(true);

               boolean enableItmType = false;
               boolean enableItmId = false;
               boolean enableItmName = false;
               boolean enableItmRev = false;

               SOAAttributeName itemTypeAttrName = new SOAAttributeName(ITEM_TYPE);
               SOAAttributeName itemNameAttrName = new SOAAttributeName(
                  SOAAttributeName.ITEM_NAME.getString());
               SOAAttributeName itemIdAttrName = new SOAAttributeName(
                  SOAAttributeName.ITEM_ID.getString());
               SOAAttributeName revIDAttrName = new SOAAttributeName(
                  SOAAttributeName.ITEM_REVISION_ID.getString());

               SOANamingRulePatternManager nrpm =
                  SOAServiceManagerHolder.get().getNamingRulePatternManager();
               nrpm.populateNamingRulePatternsForElems(elems);

               if (elems.length == 1)
               // If only one element was selected...
               {

                  OperationElement elem = elems[0];
                  String itemType = SOAItemHelper.getItemTypeString(elem);
                  String dsType = SOADatasetHelper.getDatasetTypeString(elem);

                  SOAInfo pdmInfo = (SOAInfo)elem.getPDMInfo();
                  boolean notExisting = pdmInfo.isInPDM().isFalse();

                  SOASaveActionFilterCondition filter =
                     ((SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem));

                  // Item Type
                  _itemTypes.setEnabled(true);
                  // Outside check-in, enableItmType stays false and the item-type combo keeps the
                  // enabled state set above.
                  if (opType.isCheckIn()) // for checkin only
                     enableItmType = filter.evaluate(elem, itemTypeAttrName);

                  // Item ID

                  // reqPanel configuration populates the Item ID.
                  _reqPanel.configureSystemComponent(elem, true, false);

                  // Set the document for ModelName
                  setDocumentForModelName(elem);

                  // clear the item ID when it is not entered manually
                  if (sm.getOperationType().isRegisterNew() && isItemIDNonEditable &&
                     (_dependentElem == null) && !hasSaveInitUserExit)
                  {
                     pdmInfo.setItemID("");
                  }

                  setItemID(pdmInfo.getItemID()); // but following this up with the correct value.

                  if (opType.isCheckIn()) // for checkin only
                  {
                     enableItmId = filter.evaluate(elem, itemIdAttrName);
                     _txtItemID.setEnabled(enableItmId);
                  }

                  // Item ID Naming rule pattern editing.
                  addNamingPatternModel(itemType, itemIdAttrName, _itemIDPanel, true);

                  // Item Revision ID
                  // If the dependent element new version has to be created,
                  // then get the rev ID from dependent element.
                  if (opType.isRegisterNew() )
                  {
                     // The element being registered is cast to CheckInElement. When the action
                     // state is "manage new, save existing", the revision comes from the dependent
                     // element.
                     if( ( _dependentElem != null ) &&
                        ((CheckInElement)_elemToRegister).getSaveAsInfo().getActionState().
                           isManageNewSaveExisting())
                        setItemRev(_dependentElem);
                     else
                        _txtItemRev.setItemRevID(new OperationElement[]{elem}, false);
                  }
                  else
                  {
                     _txtItemRev.setItemRevID(new OperationElement[]{elem}, false);
                  }

                  // Item Revision ID Naming rule pattern editing.
                  addNamingPatternModel(itemType, revIDAttrName, _revIDPanel, true);

                  // Item Name

                  // clear the item name when the item ID is not entered manually and no default name exists
                  if (sm.getOperationType().isRegisterNew() && isItemIDNonEditable &&
                     (_dependentElem == null) &&
                     ObjectUtil.isEmpty(getDefaultItemName()) && !hasSaveInitUserExit)
                  {
                     pdmInfo.setItemName("", null);
                  }

                  setItemName(SOAItemHelper.getName(elem));

                  if (opType.isCheckIn()) // for checkin only
                     enableItmName = filter.evaluate(elem, itemNameAttrName);

                  // Model Name
                  String modelName = ((SOAInfo)elem.getPDMInfo()).getItemID();

                  if(opType.isRegisterNew())
                  {
                     // Model name precedence in register-new is: the dependent element's dataset
                     // name, then the name from PDM info when a saveInit exit may have changed it,
                     // then the CAD name when both manual IDs and auto-rename are off. Otherwise
                     // the item ID is used.
                     if( ( _dependentElem != null ) &&
                           ((CheckInElement)_elemToRegister).getSaveAsInfo().getActionState().
                              isManageNewSaveExisting())
                        modelName = ((SOAInfo)_dependentElem.getPDMInfo()).getDatasetName();
                     else if (hasSaveInitUserExit)
                        // if saveInit UserExit is available, then modelName should be displayed from pdminfo, because
                        // user can change it in saveInit userexit.
                        modelName = ((SOAInfo)_elemToRegister.getPDMInfo()).getDatasetName();
                     else if (!sm.getConfig().getRegisterEnableManualItemID() &&
                        ! sm.getConfig().getRegisterNewAutoRenameModel())
                     {
                           modelName = elem.getCADIdentifier().getCADName();
                        }
                  }
                  else
                     modelName = SOADatasetHelper.getName(elem);

                  setModelName(modelName);

                  // Work Flow
                  setWorkFlow(elem);

                  // Model Name and Work Flow enablement conditions are specific to
                  // Teamcenter. This might need to be handled differently for other PDMs.
                  // Enable ModelName field for datasets not yet in PDM, unless AutoRename
                  // is set to always in the configuration.
                  SOAConfig cfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
                  // When the dataset is already in PDM, notExisting is false, so renameModel is
                  // false. Only a dataset not yet in PDM can be renamed, and then only when the
                  // auto-rename setting is not "always".
                  boolean renameModel = notExisting ? !cfg.getIManAutoRenameModel().isAlways() : notExisting;

                  //  IMAN specific. If dataset is not master and it is associated to a different
                  // document, then the model name is only editable when the master is not in PDM.
                  if( renameModel && !elem.isMaster() &&
                     elem.getPDMInfo().isConfAssociatedToDifferentDocInTC() )
                  {
                     OperationCollection oc = elem.getOperationCollection();
                     OperationElement master = oc.getMaster(elem);
                     renameModel = master.getPDMInfo().isInPDM().isFalse();
                  }

                  if (opType.isCheckIn()) // for checkin only
                  {
                     // The later settings override earlier ones. A revise state disables the
                     // field, SaveAsInvalid or CloneNotClonable disable it, and a required rename
                     // or a clone enables it again. The cast and getActionState assume a
                     // CheckInElement with non-null save-as info and state, whatever the
                     // instanceof check above says.
                     _txtModelName.setEnabled(renameModel);
                     if (elem instanceof CheckInElement)
                     {
                        SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
                        if (saveAsInfo != null)
                        {
                           SaveActionState state = saveAsInfo.getActionState();
                           if (state != null && state.isReviseState())
                              _txtModelName.setEnabled(false);
                        }
                     }

                     // Disable the Model Name for SaveAsInvalid or CloneNotClonable states; otherwise
                     // enable it when a rename is required or on clone.

                     SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
                     SaveActionState action = saveAsInfo.getActionState();

                     if( (action.isSaveAsInvalid()) || (action.isCloneNotClonable()) )
                     {
                        _txtModelName.setEnabled(false);
                     }
                     else if( action.isAnyRenameRequiredState() ||
                              sm.getOperationSubType().isClone() )
                     _txtModelName.setEnabled(true);
                  }

                  // Item Revision ID
                  _txtItemRev.setEditable(true);

                  if (sm.getOperationType().isCheckIn()) // for checkin only
                  {
                     enableItmRev = filter.evaluate(elem, revIDAttrName);
                  }


                  // put required components to axis-component maps!
                  HashMap itemCompMap = new HashMap();
                  HashMap dsCompMap = new HashMap();
                  itemComponentMap.put(itemType, itemCompMap);
                  itemComponentMap.put(dsType, dsCompMap);

                  // ///////////////////////////////////
                  // build required properties panel
                  // ///////////////////////////////////
                  _reqPanel.populateReqPanel(elem);

                  // ///////////////////////////////////
                  // build optional properties panel
                  // ///////////////////////////////////
                  _optPanel.buildOptionalPanel(elem);

                  // Enable the panels if the attached readers are writable
                  enablePanels(elem);

                  _itemTypes.setItemType(elems);

                  setMultiFieldKeyValues(new OperationElement[]{elem}, attributeNameValue);
               }
               else if (elems.length > 1)
               {
                  // disable_components
                  _txtItemID.setEnabled(false);
                  _revIDPanel.setEnabled(true);
                  _txtModelName.setEnabled(false);

                  // clean tool tips
                  _txtItemID.setToolTipText(null);
                  _txtItemName.setToolTipText(null);
                  _txtModelName.setToolTipText(null);

                  // Remove document for ModelName
                  setDocumentForModelName(null);

                  String sameItemType = "";
                  String sameItemId = "";
                  String sameItemName = "";
                  String sameModelName = "";
                  String sameWorkFlow = "";
                  String[] sameWorkFlows = new String[0];

                  _itemTypes.setEnabled(true);
                  boolean isItemNameVisible = false;

                  for (int i = 0; i < elems.length; i++)
                  {
                     OperationElement elem = elems[i];

                     SOASaveActionFilterCondition filter =
                        ((SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem));

                     String itemType = SOAItemHelper.getItemTypeString(elem);
                     String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                     String itemId = SOAItemHelper.getExistingItemID(elem);
                     String itemName = SOAItemHelper.getName(elem);
                     String modelName = SOADatasetHelper.getName(elem);

                     // In multi-selection, a field is enabled when the filter allows it for at
                     // least one element. Once a flag is true, evaluation is skipped for it.
                     if (!enableItmType)
                        enableItmType = filter.evaluate(elem, itemTypeAttrName);

                     if (!enableItmId)
                        enableItmId = filter.evaluate(elem, itemIdAttrName);

                     if (!enableItmName)
                     enableItmName = filter.evaluate(elem, itemNameAttrName);

                     if (!enableItmRev)
                     enableItmRev = filter.evaluate(elem, revIDAttrName);

                     String workflow = null;
                     String[] workflowNames = null;

                     if (isWorkFlowEnabled())
                     {
                        workflow = SOAWorkflowHelper.getDefaultWorkflow(elem);
                     }

                     // The system component is reconfigured only while the common item type has
                     // not yet collapsed to the default label and this element's type differs from
                     // the running value. On the first pass sameItemType is still "", so any
                     // non-empty type triggers it.
                     if (!sameItemType
                        .equals(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault"))
                        && !sameItemType.equals(itemType))
                     {
                        _reqPanel.configureSystemComponent(elem, true, false);
                     }

                     // The first element seeds the running common values. Every later element is
                     // merged against them through getCommonValue, which yields the given label
                     // once two values differ.
                     if (i == 0)
                     {
                        sameItemType = itemType;
                        sameItemId = itemId;
                        sameModelName = modelName;
                        if (isWorkFlowEnabled())
                        {
                           sameWorkFlow = workflow;
                        }
                     }

                     // checkin mode and "various" values
                     sameItemType =
                        ObjectUtil.getCommonValue(
                           sameItemType,
                           itemType,
                           rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault"));
                     sameItemId =
                        ObjectUtil.getCommonValue(sameItemId, itemId, rb
                           .getString("com.solneno.gui.JProperty.lblVarious"));

                     // the item name only counts for elements whose name descriptor is visible
                     if (SOAGUIHelper.isPropDescVisible(elem, itemNameAttrName))
                     {
                        // The first visible element seeds the running name, so an element whose
                        // name descriptor is hidden never turns the result into "various".
                        if (!isItemNameVisible)
                           sameItemName = itemName;
                        sameItemName =
                           ObjectUtil
                              .getCommonValue(sameItemName, itemName, rb
                                 .getString("com.solneno.gui.JProperty.lblVarious"));
                        isItemNameVisible = true;
                     }
                     sameModelName =
                        ObjectUtil.getCommonValue(sameModelName, modelName, rb
                           .getString("com.solneno.gui.JProperty.lblVarious"));

                     // This is set on every pass, so the final text is the common ID or the
                     // "various" label.
                     _txtItemID.setText(sameItemId);
                     boolean clearNRPatternCol = false;
                     // Only the first element clears the naming-pattern models. Later elements add
                     // their patterns to the same models, so every selected item type contributes.
                     if (i == 0)
                     {
                        clearNRPatternCol = true;
                     }
                     addNamingPatternModel(itemType, itemIdAttrName, _itemIDPanel, clearNRPatternCol);
                     addNamingPatternModel(itemType, revIDAttrName, _revIDPanel, clearNRPatternCol);

                     _txtModelName.setText(sameModelName);

                     if (isWorkFlowEnabled())
                     {
                        workflowNames = SOAServiceManagerHolder.get().getSOATypeMap().getValidWorkFlows(elem);
                        sameWorkFlow =
                           ObjectUtil.getCommonValue(sameWorkFlow, workflow, rb
                              .getString("com.solneno.gui.JProperty.lblVarious"));
                        sameWorkFlows =
                           ObjectUtil.getCommonListValues(sameWorkFlows, workflowNames,
                              sameWorkFlow);
                        setComboBoxValues(_cbWorkFlow, sameWorkFlows, sameWorkFlow);
                     }

                     // put required components to axis-component maps!
                     HashMap itemCompMap = (HashMap)itemComponentMap.get(itemType);
                     HashMap dsCompMap = (HashMap)itemComponentMap.get(dsType);
                     if (itemCompMap == null)
                     {
                        itemCompMap = new HashMap();
                     }
                     if (dsCompMap == null)
                     {
                        dsCompMap = new HashMap();
                     }
                     itemComponentMap.put(itemType, itemCompMap);
                     itemComponentMap.put(dsType, dsCompMap);

                     // ///////////////////////////////////
                     // build required properties panel
                     // ///////////////////////////////////
                     _reqPanel.populateReqPanel(elem);

                     // ///////////////////////////////////
                     // build optional properties panel
                     // ///////////////////////////////////
                     _optPanel.buildOptionalPanel(elem);

                     // Enable the panels if the attached readers are writable
                     enablePanels(elem);
                  }

                  _itemTypes.setItemType(elems);
                  _txtItemRev.setItemRevID(elems, false);

                  // When the selected elements have different item types, the common type has
                  // become the default label. The system component is then configured with no
                  // element, and the item name field is disabled, because no single item type
                  // applies.
                  if (sameItemType.equals(rb
                     .getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault")))
                  {
                     _reqPanel.configureSystemComponent(null, false, isItemNameVisible);
                     setEnableFlagForFields(_txtItemName, false);
                     enableItmName = false;
                  }

                  setItemName(sameItemName);

                  setMultiFieldKeyValues(elems, attributeNameValue);
               }
               // enable/disable some controls
               if (opType.isCheckIn()) // for checkin only
               {
                  _itemTypes.setEnabled(enableItmType);
                  _btnNewItemID.setEnabled(enableItmId);
                  _btnRepItemID.setEnabled(enableItmId);
                  _txtItemName.setEnabled(enableItmName);
                  _revIDPanel.setEnabled(enableItmRev);
                  _btnRevise.setEnabled(enableItmRev);
               }

               _reqPanel.placeComponents();

               // ///////////////////////////////////
               // add this panel to optinal panel
               // ///////////////////////////////////
               _optPanel.placeComponents();

               getPreviousSystemPropValues();

            }

            // update selected Various Components.
            setComponentValues(elems, attributeNameValue);

            if(opType.isRegisterNew())
            {
               // Compares ItemId in MDL and RV if same then properties panel is disabled.
               compareItemIdAndEnablePropPanel();
            }

            // by calling addChangedProperty with null, we can keep the
            // information of changed properties as window dialog changes with
            // initial values(old value for check-in, default value for
            // register-new etc). If both models are synchronized,
            // then addChangedProperty have to call to update additional
            // properties depending on this properties.
            addChangedProperty(null);

            // now enable listener for property panel
            _invokeListener = true;

            if(opType.isRegisterNew())
               disableCreateButton();
         }
         catch (CADPDMException e)
         {
            LogHolder.log(3, e);
         }
      }
   }

   /**
    * Enables the property components of one element according to the save-action filter. A
    * component already enabled by an earlier element in the same selection is left unchanged.
    */
   private void enablePanels(OperationElement elem)
   {
      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdmOH = sm.getPDMOperationHandler();

      try
      {
         SOASaveActionFilterCondition filter =
            ((SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem));

         String dsType = SOADatasetHelper.getDatasetTypeString(elem);
         String itemType = SOAItemHelper.getItemTypeString(elem);

         // get attribute infos
         PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
         AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);

         if (attrInfos != null)
         {
            Iterator iterInfos = attrInfos.getIterator();

            while (iterInfos.hasNext())
            {
               AttributeInfo attrInfo = (AttributeInfo)iterInfos.next();
               SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();

               // attributes with a default value field are skipped
               if (pdmName.hasDefaultValueField())
                  continue;

               Component comp = getComponent(itemType, dsType, pdmName);
               if (comp != null && filter != null)
               {
                  if (SOAGUIHelper.isPropDescEnabled(elem, pdmName))
                  {

                     boolean enableCmpt = filter.evaluate(elem, pdmName);

                     // the UOM tag stays disabled where it cannot be modified
                     if (pdmName.toString().endsWith("Item.uom_tag")
                        && !SOAItemHelper.isUOMModifiable(elem))
                        enableCmpt = false;

                     // only change if not already enabled somewhere else
                     if (!_enableComponents.contains(comp))
                     {
                        GUIUtil.setEnabled(comp, enableCmpt);
                        // add to list of enabled components, if enabled
                        if (enableCmpt)
                        {
                           _enableComponents.add(comp);
                        }
                     }
                  }
               }
            }
         }
      }
      catch (CADPDMException e)
      {
         LogHolder.log(3, e);
      }
   }

   /**
    * Looks up a component in the dataset-type map when the attribute's root class is the dataset,
    * and in the item-type map otherwise. It returns null when no map or entry exists.
    */
   private Component getComponent(String itemType, String dsType, SOAAttributeName pdmName)
   {
      HashMap itemCompMap = (HashMap)itemComponentMap.get(itemType);
      HashMap dsCompMap = (HashMap)itemComponentMap.get(dsType);

      boolean isDatasetProp =
         pdmName.getRootComponentClass().equals(SOAAttributeName.DATASET.toString());

      HashMap componentMap = null;

      if (isDatasetProp)
         componentMap = dsCompMap;
      else
         componentMap = itemCompMap;

      Component comp = (componentMap != null) ? (Component)componentMap.get(pdmName) : null;

      return comp;
   }

}
