package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.FamilyTableDeleteInstanceException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.JProperty;
import com.solneno.util.AlertButtonUtil;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

    private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =
            new HashMap<String, HashMap<SOAAttributeName, Component>>();
    private boolean _invokeListener = false;
    /**
     * The default part type depends on whether the service manager reports SWIM mode.
     */
    private final PDMType defaultPDMType = TypeFactory.getFactory().getPDMType(
            ServiceManagerHolder.get().isSwim() ? "SWPrt" : "ProPrt");
    private ItemTypeComboBox _itemTypes = null;
    private JComponent _txtItemName = null;
    private ItemRevisionComboBox _txtItemRev = null;
    private JComboBox _cbWorkFlow = null;
    private RequiredPropertiesPanel _reqPanel = null;
    private OptionalPanel _optPanel = null;
    private Descriptor _descriptor = Descriptor.CREATE;
    private Component _activeMfkComponent = null;

    /**
     * This method processes elements for item existence and item type change.
     *
     * @param selectedElems collection of elements that are currently selected
     * @param elemsToProcess collection of elements that are to be processed
     * @param itemType String representing the item type
     *
     */
    private void alertExistingItem(Collection selectedElems, Collection elemsToProcess,
            String itemType) {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        boolean isAllSelected = true;
        Collection elemsInTC = new ArrayList();
        Collection elemsToBeAdded = new ArrayList();


        //iterate over all selected elements
        //existing items of the same item type are not processed, other existing items need confirmation

        for (Iterator selectedIter = selectedElems.iterator(); selectedIter.hasNext();) {
            OperationElement elem = (OperationElement) selectedIter.next();
            SOAInfo info = (SOAInfo) elem.getPDMInfo();
            // isItemInPDM() returns a tri-state-like object. Only an explicit true counts as
            // existing here.
            boolean existingItem = info.isItemInPDM().isTrue() ? true : false;

            // An item already in the PDM with the requested type needs no change, so it is dropped
            // without asking. The type match ignores case.
            if (existingItem && info.getItemType().equalsIgnoreCase(itemType)) {
                elemsToProcess.remove(elem);
            } else if (existingItem) {
                // Existing items of another type are collected first, so the button set below can
                // depend on how many there are.
                elemsInTC.add(elem);
            }
        }

        // The loop condition checks isAllSelected, so a "Yes All", "No All" or closed dialog stops
        // further prompts. Elements not yet asked about stay in elemsToProcess unless "No All"
        // removed them.
        for (Iterator iter = elemsInTC.iterator(); iter.hasNext() && isAllSelected;) {
            OperationElement elem = (OperationElement) iter.next();
            String itemDisplayName = elem.toPDMDisplayString(false),
                    modelName = elem.getCADIdentifier().getCADName();
            String msg = StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemExists",
                    new String[]{itemDisplayName, modelName});

            //Get the array of standard button String for messagebox
            String[] buttons = AlertButtonUtil.getYesAllNoAllButtonsLabel();
            // With only one existing item, the "All" buttons are pointless, so only Yes/No are
            // offered.
            if (elemsInTC.size() == 1) {
                buttons = AlertButtonUtil.getYesNoButtonsLabel();
            }
            int b = sm.getAlertHandler().confirmMessage(1, msg, null, buttons);

            //get the button index
            if (b != -1) {
                // confirmMessage returns the position in the buttons array actually shown. This
                // maps it to the standard button index used by the switch below, so Yes/No and the
                // Yes-All/No-All arrays are handled alike. -1 (dialog dismissed) is left as is and
                // falls to the default branch.
                b = AlertButtonUtil.Buttons.getIndexByString(buttons[b]);
            }

            // 0 keeps the element, 1 keeps it and every remaining one, 2 drops only this element,
            // and 3 or a dismissed dialog drops every element collected in elemsInTC.
            switch (b) {
                case 0:
                    break;
                case 1:
                    //This will stop iterator as isAllSelected is false in while loop condition
                    isAllSelected = false;
                    break;
                case 2:
                    elemsToProcess.remove(elem);
                    break;
                case 3:
                    //Remove remaining elements from elemsToProcess, set the No All flag to false
                    isAllSelected = false;
                    // removeAll takes out every element of elemsInTC, including ones answered
                    // earlier in this loop.
                    elemsToProcess.removeAll(elemsInTC);
                    break;
                default:
                //Remove remaining elements from elemsToProcess, set the No All flag to false
                isAllSelected = false;
                elemsToProcess.removeAll(elemsInTC);
            }
        }
    }

    /**
     * This method asks the user whether to continue although the item types of some elements cannot be changed
     *
     * @param elemsToSkip elements for which the item types cannot be changed
     *
     * @return flag indicating whether the operation should continue or be canceled
     */
    private boolean alertItemTypeChangeRestricted(Collection elemsToSkip) {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        AlertHandler ah = sm.getAlertHandler();
        String column[] = {
            "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel",
            "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItem"
        };
        DetailMessageData dmd = new DetailMessageData(
                "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChangeRestDtl", column);

        for (Iterator iter = elemsToSkip.iterator(); iter.hasNext();) {
            OperationElement elem = (OperationElement) iter.next();
            String modelName = elem.getCADIdentifier().getCADName(),
                    itemDisplayName = elem.toPDMDisplayString(false);

            //all the table data to become part of detail table
            dmd.addRowDataInDetailTable(new Object[]{modelName, itemDisplayName});
        }
        String buttons[] = new String[]{rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes"),
            rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo")};
        int btn = ah.confirm(2, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChangeRest", dmd, buttons);
        if (btn == 0) {
            result = true;
        } else {
            reconfigurePropertiesPanel();
        }
        return result;
    }

    /**
     * This method processes selected elements in the CAD model to update the respective revision IDs with the item type change
     *
     * @param elemsToProcess collection of elements, whose item rev has to be changed
     *
     */
    private void updateRevIDOnItemTypeChange(Collection elemsToProcess) {
        // An empty collection does nothing, and the revision combo is not touched.
        if (elemsToProcess.size() > 0) {
            OperationElement elemsToProcessArr[] = new OperationElement[elemsToProcess.size()];
            elemsToProcessArr = (OperationElement[]) elemsToProcess.toArray(elemsToProcessArr);
            // The flag is saved and restored around setItemRevID, so revision updates made by code
            // do not fire the panel's change listeners. The earlier value is restored rather than
            // forced to true.
            boolean invokeListener = _invokeListener;
            _invokeListener = false;
            _txtItemRev.setItemRevID(elemsToProcessArr, true);
            _invokeListener = invokeListener;

        }
    }

    /**
     * This method sets implicitly the property on the properties panel
     */
    private void setPropertyValueImplicitly(OperationElement elem, String propName, String propValue, boolean systemProp) {
        try {
            String itemType = ((SOAInfo) elem.getPDMInfo()).getItemType();
            SOAAttributeName pdmName = new SOAAttributeName(propName);
            Component comp = null;
            // No component map for the item type leaves comp null. setComponentValue then does
            // nothing except for the item name.
            HashMap itemCompMap = itemComponentMap.get(itemType);
            comp = itemCompMap != null ? (Component) itemCompMap.get(pdmName) : null;
            boolean mfkProperty = pdmName.isMFKAttribute(itemType);
            if (mfkProperty) {
                // MFK properties are written with listeners off. Otherwise setting the value would
                // be handled like a user edit of a key field. The previous flag value is restored
                // afterward.
                boolean invokeListener = _invokeListener;
                setInvokeListener(false);
                setComponentValue(comp, propName, propValue, systemProp);
                setInvokeListener(invokeListener);
            } else {
                setComponentValue(comp, propName, propValue, systemProp);
            }
        } catch (CADPDMException e) {
            LogHolder.log(3, e);
        }
    }

    /**
     * This method sets the property to setItemName() or corresponding the property value.
     */
    private void setComponentValue(Component comp, String propName, String propValue, boolean systemProp) {
        // The system item name property has its own field outside the component maps, so it goes
        // through setItemName even when comp is null.
        if (systemProp && propName.equals("Item.object_name")) {
            setItemName(propValue);
        } else {
            if (comp != null) {
                ((JProperty) comp).setValue(propValue);
            }
        }
    }

    /**
     * If the component of the given MFK attribute is the active MFK component, this method sets
     * the element's current value on it, or "various" if the selected items have different values.
     */
    private void compareAndSetPreviousMFKValues(OperationElement elem, AttributeInfo attrInfo, ArrayList mfkAttributes, HashMap attributeNameValue, String itemType, String dsType) throws CADPDMException {
        SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
        if (mfkAttributes.contains(pdmName)) {
            boolean isItemNameAttr = pdmName.equals(new SOAAttributeName("Item.object_name"));
            //get corresponding component for attribute.
            Component component = getComponentForAttribute(pdmName, itemType, dsType, isItemNameAttr);
            // Components are compared by identity. Only the MFK field the user is currently
            // editing is refreshed.
            boolean isModifiedMFKComp = !ObjectUtil.isEmpty(component) && !ObjectUtil.isEmpty(_activeMfkComponent)
                    && component == _activeMfkComponent;
            //set the previous saved MFK value on property component.
            //check if property value for multiple element is a common value or not.
            if (isModifiedMFKComp) {
                String propValue = getCurrentMFKPropertyValue(elem, pdmName);
                // The method name's spelling is used as declared.
                boolean status = isAttribuetValueSameForItems(attributeNameValue, propValue, component);
                // When the selected items disagree on this value, the field shows "various"
                // instead of one element's value.
                if (!status) {
                    setPreviousMFKValueOnComponent(component, propValue, isItemNameAttr, true);
                } //common value so set actual previous value.
                else {
                    setPreviousMFKValueOnComponent(component, propValue, isItemNameAttr, false);
                    if (isItemNameAttr) {
                        // The element's item name is updated only when all selected items share
                        // the value.
                        SOAItemIDHelper helper = new SOAItemIDHelper();
                        helper.updateItemName(new OperationElement[]{elem}, pdmName.getPropertyName(), propValue);
                    }
                }
            }
        }
    }

    /**
     * This method returns the SOAAttributeNames of the MFK attributes of all selected elements.
     *
     */
    private ArrayList getAllMFKAttributesForSelectedElems() throws CADPDMException {
        ArrayList<SOAAttributeName> mfkAttributes = new ArrayList<SOAAttributeName>();
        //getting selected elements in dialog.
        Collection selectedElems = getParentDialog().getSelectedElements(false);
        //iterate over all selected elements
        for (Iterator iterator = IteratorHelper.newNoMissingIterator(selectedElems.iterator(),
                getParentDialog().getOperationCollectionModel().getOperationCollection()); iterator.hasNext();) {
            OperationElement elem = (OperationElement) iterator.next();
            //get item type of current element.
            String itemType = SOAItemHelper.getItemTypeString(elem);
            //iterate over all descriptor properties of the item type.
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
            // Element order follows the dialog selection. Missing elements are skipped by the
            // no-missing iterator.
            AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, null);
            if (attrInfos != null) {
                Iterator iterInfos = attrInfos.getIterator();
                for (; iterInfos.hasNext();) {
                    AttributeInfo attrInfo = (AttributeInfo) iterInfos.next();
                    if (attrInfo != null) {
                        //get SOAAttributeName of corresponding current property.
                        SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
                        // The contains check keeps each MFK attribute once across all selected
                        // elements. Order follows first appearance.
                        if (pdmName.isMFKAttribute(itemType) && !mfkAttributes.contains(pdmName)) {
                            mfkAttributes.add(pdmName);
                        }
                    }
                }
            }
        }
        return mfkAttributes;
    }

    /**
     * Returns current property value for corresponding pdmName MFK attribute
     * and element elem.
     *
     */
    private String getCurrentMFKPropertyValue(OperationElement elem, SOAAttributeName pdmName) throws CADPDMException {
        String propValue = null;
        //get item type of current element.
        String itemType = SOAItemHelper.getItemTypeString(elem);
        // MFK values come from the element's multi-field key. Other item attributes come from the
        // mandatory attribute values kept per CAD identifier.
        if (pdmName.isMFKAttribute(itemType)) {
            //pdminfo which contains item's property value.
            SOAInfo pdmInfo = (SOAInfo) elem.getPDMInfo();
            propValue = (pdmInfo.getMultiFieldKeyID()).getPropertyValue(pdmName.getPropertyName());
        } else if (pdmName.isItemAttribute()) {
            HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
            AttributeValueCollection avc = (AttributeValueCollection) mandatoryAttrValuesMap.get(elem.getCADIdentifier());
            AttributeValue attrValue = avc == null ? null : avc.getByPDMName(pdmName);
            if (attrValue != null && attrValue.getValue() != null) {
                propValue = attrValue.getValue().toString();
            }
        }
        // Never returns null. An absent value becomes an empty string, so callers can pass it
        // straight to setValue or setItemName.
        if (propValue == null) {
            propValue = "";
        }
        return propValue;
    }

    /**
     * Returns corresponding component for current attribute.
     *
     */
    private Component getComponentForAttribute(SOAAttributeName pdmName, String itemType, String dsType, boolean isItemNameAttr) {
        Component component = null;
        // The item name uses the dedicated name field rather than a component registered in the
        // maps.
        if (isItemNameAttr) {
            component = _txtItemName;
        } else {
            component = getComponent(itemType, dsType, pdmName);
        }
        return component;
    }

    /**
     * setting previous value property on itemName field and other SOAProperties.
     *
     */
    private void setPreviousMFKValueOnComponent(Component component, String propValue, boolean isItemNameAttr, boolean isVarious) {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        if (isVarious) {
            if (isItemNameAttr) {
                setItemName(rb.getString("com.solneno.gui.JProperty.lblVarious"));
            } else {
                ((JProperty) component).setVarious();
            }
        } else {
            if (isItemNameAttr) {
                setItemName(propValue);
            } else {
                ((JProperty) component).setValue(propValue);
            }
        }
    }

    /**
     * Returns PDM name of corresponding pdmName from itemTypeCompMap else null.
     *
     */
    private SOAAttributeName getPDMNameFromComponent(String itemType,
            Component component) {
        SOAAttributeName result = null;
        HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
        // The containsValue check is needed. Without it, the loop would finish with the last key
        // visited and return an unrelated attribute name instead of null.
        if (itemCompMap != null && itemCompMap.containsValue(component)) {
            Iterator iterComponentMap = itemCompMap.keySet().iterator();
            for (; iterComponentMap.hasNext();) {
                result = (SOAAttributeName) iterComponentMap.next();
                // Identity comparison. If one component were registered under several names, the
                // first one iterated wins.
                if (itemCompMap.get(result) == component) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * This API moves properties from optional tab panel to required area panel
     *
     * @param propNamePropDescArr is property to be moved from optional tab panel to required area
     *
     */
    private void movePropertyToRequiredPanel(String itemType, String dsType, SOAAttributeName pdmName, ArrayList propNamePropDescArr, boolean isRequired) throws CADPDMException {
        SOAServiceManagerHolder.get();
        HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
        HashMap dsCompMap = (HashMap) itemComponentMap.get(dsType);
        // Both the item type and the dataset type must already have component maps here. A missing
        // map throws NullPointerException.
        if (itemCompMap.get(pdmName) != null || dsCompMap.get(pdmName) != null) {

            TreeMap reqAttrCompMap = (TreeMap) _reqPanel._sortedReqMap;
            // The required and optional maps are keyed by the property name/descriptor list. Their
            // TreeMap ordering comes from PropertyOrderComparator, which uses the list's first
            // element.
            if ((!reqAttrCompMap.containsKey(propNamePropDescArr))) {


                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
                LinkedHashMap optionalProps = pdh.getOptionalPropertyDescriptors(itemType, dsType);

                String[] tabNames = new String[(optionalProps.keySet()).size()];
                tabNames = (String[]) (optionalProps.keySet()).toArray(tabNames);
                for (int i = 0; i < tabNames.length; i++) {
                    TreeMap optAttrCompMap = (TreeMap) _optPanel._sortedOptTabMap.get(tabNames[i]);
                    if ((optAttrCompMap.containsKey(propNamePropDescArr))) {
                        // When isRequired is false, nothing moves even if the property is found.
                        if (isRequired) {
                            // The stored array has two components, and both are moved together to
                            // the required panel's component list.
                            Component existingComponents[] = (Component[]) optAttrCompMap.get(propNamePropDescArr);
                            if (existingComponents != null) {
                                _reqPanel.components.add(existingComponents[0]);
                                _reqPanel.components.add(existingComponents[1]);
                                reqAttrCompMap.put(propNamePropDescArr, existingComponents);
                                optAttrCompMap.remove(propNamePropDescArr);
                                // A property lives in one optional tab only, so the search stops
                                // at the first tab that holds it.
                                break;
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * This API tells whether a component can be added to the panel for the property
     * @return false if the property has a default value field or already has a component
     * for the item type or the dataset type, else true.
     */
    private boolean canAddPropertyToPanel(String itemType, String dsType, SOAAttributeName pdmName) {
        boolean result = true;
        HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
        HashMap dsCompMap = (HashMap) itemComponentMap.get(dsType);
        // Properties with a default value field never get their own component. Like
        // movePropertyToRequiredPanel, this expects both maps to exist.
        if (pdmName.hasDefaultValueField() || (dsCompMap.get(pdmName) != null) || (itemCompMap.get(pdmName) != null)) {
            result = false;
        }
        return result;
    }

    //This method will use JNamingPatternPanel method to add NAmingPatternModel based on condition.
    public void addNamingPatternModel(String itemType, SOAAttributeName pdmName,
            Component component, boolean clearPatternModel) {
        // Only naming pattern panels receive a model. Other components are ignored. The model
        // starts with an empty pattern string.
        if (component instanceof JNamingPatternPanel) {
            NamingPatternModel nrPatternModel = new NamingPatternModel(itemType, pdmName, "");
            ((JNamingPatternPanel) component).addNamingPatternModel(nrPatternModel, clearPatternModel);
        }
    }

    private void validateModelConfigurationsForRevise(Collection selectedElems, boolean retainSelection) throws UserCancelException, CADPDMException {
        SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
        OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
        try {
            // Inconsistent family tables may prompt the user. A cancel or family-table instance
            // deletion becomes a plain UserCancelException, and a pause or other PDM error becomes
            // a new CADPDMException, so the original cause is not passed on.
            sh.verifyConsistentFamilyTables(c, true, selectedElems, false);
        } catch (UserCancelException | FamilyTableDeleteInstanceException e) {
            throw new UserCancelException();
        } catch (UserPauseException | CADPDMException e) {
            throw new CADPDMException();
        } finally {
            // This runs in finally, so the dialog selection is restored even when the check is
            // cancelled or fails.
            if (retainSelection) {
                Collection allSelectedElems = getParentDialog().getSelectedElements(false);
                retainSelection(allSelectedElems);
            }
        }

    }

    /**
     * Clears all values shown in the panel.
     */
    public void clearValues() {
        // Listeners are off while fields are reset, so clearing does not look like user edits. The
        // previous flag is restored at the end, not forced on.
        boolean originalInvokeListener = _invokeListener;
        _invokeListener = false;
        if (_reqPanel != null) {
            _reqPanel.clearValues(true);
        }
        if (_optPanel != null) {
            _optPanel.clearValues(true);
        }

        setItemID("");
        setItemName("");
        setModelName("");

        if (_txtItemRev != null) {
            // Index -1 leaves the revision combo with no selection.
            _txtItemRev.setSelectedIndex(-1);
        }
        if (_itemTypes != null) {
            // The item type returns to the default part type rather than to empty.
            _itemTypes.setItemType(defaultPDMType);
        }
        // The workflow selection is cleared only when workflow is enabled.
        if (_cbWorkFlow != null && isWorkFlowEnabled()) {
            _cbWorkFlow.setSelectedIndex(-1);
        }
        _invokeListener = originalInvokeListener;
    }

    private PropertiesPanelStyleData _propertiesPanelStyleData = null;

    /**
     * Always returns non-null. If the service manager lookup fails or yields null, the finally
     * block substitutes a default PropertiesPanelStyleData, so a failure here is logged only.
     */
    private PropertiesPanelStyleData initialize() {
        try {
            _propertiesPanelStyleData = ServiceManagerHolder.get().getPropertiesPanelStyleData();
        } catch (ProgrammerException e) {
            LogHolder.log(3, "The ServiceManager does not exist."
                    + "This should not happen in correct code", e);
        } catch (CADPDMException e) {
            LogHolder.log(3,
                    "Error while getting the propertiesPanelStyleData from PropertiesPanelStyleData", e);
        } finally {
            if (_propertiesPanelStyleData == null) {
                _propertiesPanelStyleData = new PropertiesPanelStyleData();
            }
        }

        return _propertiesPanelStyleData;
    }

    /**
     * Sorts keys by their position in the given order list. List keys are ranked by their first
     * element, and string keys by themselves.
     */
    private class PropertyOrderComparator implements Comparator {

        private List<Object> _order;

        /**
         * This is constructor creates new instance from List
         *
         */
        public PropertyOrderComparator(List<Object> propList) {
            this._order = propList;
        }

        /**
         * This is a overrided compare method of comparator. Used for sorting the List elements..
         * @return -1 if first element index having property less than second element property
         * 1 if first element index having property greater than second element property
         * else return 0.
         * @param Object o1,Object o2 Compare element o1 with element o2.
         */
        @Override
        public int compare(Object o1, Object o2) {
            int i1 = 0;
            int i2 = 0;
            // Keys of any other type, or mixed list and string keys, all compare as equal (0). In
            // a TreeMap, equal keys replace each other.
            if (o1 instanceof ArrayList) {
                ArrayList<Object> l1 = (ArrayList<Object>) o1;
                ArrayList<Object> l2 = (ArrayList<Object>) o2;
                // indexOf gives -1 for values not in the order list, so unknown properties sort
                // before all listed ones and tie with each other.
                i1 = _order.indexOf(l1.get(0));
                i2 = _order.indexOf(l2.get(0));
            } else if (o1 instanceof String) {
                i1 = _order.indexOf(o1);
                i2 = _order.indexOf(o2);
            }
            int i = 0;
            if (i1 > i2) {
                i = 1;
            } else if (i1 < i2) {
                i = -1;
            } else if (i1 == i2) {
                i = 0;
            }
            return i;
        }
    }

    //Stops invoking listeners once the dialog is closed.
    @Override
    public void update(DialogEvent event) {

        // Both OK and Cancel close the dialog. Listeners are turned off, so later programmatic
        // updates to the fields fire no handlers.
        if (event == DialogEvent.DIALOG_CLOSED_WITH_OK || event == DialogEvent.DIALOG_CLOSED_WITH_CANCEL) {
            setInvokeListener(false);
        }

    }
}
