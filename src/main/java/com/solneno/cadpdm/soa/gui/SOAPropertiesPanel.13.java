package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.gui.JProperty;
import com.solneno.gui.StringDocument;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Properties panel for selected operation elements. Its listener reacts to item revision ID edits,
 * and it fills item, dataset and multi-field key values, including the register-new case.
 */
public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

    /**
     * CAD ids whose properties changed. The rev ID listener compares this list's size before and
     * after an alert to tell whether alertPropertyChanged recorded a change.
     */
    private ArrayList _changedPropCadIds = new ArrayList();

    /**
     * Builds a listener for the item revision field. Only "propValueChanged" (exact case) applies
     * revision IDs, and only while _invokeListener is true. "propValueEditing" (any case) only
     * disables the create button.
     */
    public PropertyChangeListener getItemRevIDListener() {
        PropertyChangeListener result;
        result = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                evt.getSource();
                if (propName.equals("propValueChanged")) {
                    if (_invokeListener) {
                        try {
                            // Both values are replaced inside the loop by each element's existing
                            // ID and the combo box value, so the event's own values never reach
                            // the checks.
                            String oldRevId = evt.getOldValue() == null ? "" : evt.getOldValue()
                                    .toString();
                            String newRevId = evt.getNewValue() == null ? "" : evt.getNewValue()
                                    .toString();
                            // With no selection, nothing is classified or assigned. The
                            // register-new button rule and setEditingFields(false) still run.
                            if (_selectedElems != null) {
                                Collection selectedElems = getParentDialog().getSelectedElements(
                                        false);
                                // Classifies each selected element by whether the typed revision
                                // ID already exists among its revisions (existing) or not (new).
                                // An empty or unchanged ID puts the element in neither group.
                                OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                elems = (OperationElement[]) _selectedElems.toArray(elems);
                                SOARevIDHelper helper = new SOARevIDHelper();
                                Collection elemsWithExistingRevID = new ArrayList();
                                Collection elemsWithNewRevID = new ArrayList();
                                String[] revIdList = new String[elems.length];
                                boolean canChangeRevID = true;
                                for (int j = 0; j < elems.length; j++) {
                                    OperationElement elem = elems[j];
                                    oldRevId = SOAItemHelper.getExistingRevID(elem);
                                    newRevId = _txtItemRev.getRevisionID();
                                    if (!ObjectUtil.isEmpty(newRevId)
                                            && !oldRevId.equals(newRevId)) {
                                        String[] revs = SOAItemHelper.getAllExistingRevID(elem);
                                        ArrayList revList = (ArrayList) ObjectUtil.asList(revs);
                                        if (revList.contains(newRevId)) {
                                            elemsWithExistingRevID.add(elems[j]);
                                        } else {
                                            elemsWithNewRevID.add(elems[j]);
                                        }
                                    }
                                    // Each element gets an entry, even when its ID is unchanged or
                                    // empty, so revIdList lines up index for index with elems.
                                    revIdList[j] = newRevId;
                                }
                                // SWIM-only check on the elements that would get a new revision.
                                if (ServiceManagerHolder.get().isSwim()) {
                                    validateModelConfigurationsForRevise(elemsWithNewRevID, true);
                                }

                                // Reusing an existing revision ID needs the user's confirmation. A
                                // refusal blocks the whole assignment, not just those elements.
                                if (elemsWithExistingRevID.size() > 0) {
                                    int changedPropCadIdsSize = _changedPropCadIds.size();
                                    if (!alertPropertyChanged(
                                            "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID",
                                            elemsWithExistingRevID)) {
                                        canChangeRevID = false;
                                    }

                                    // If the alert recorded a property change, the selection to
                                    // restore is the panel's own _selectedElems, not the dialog's
                                    // current one.
                                    if (changedPropCadIdsSize != _changedPropCadIds.size()) {
                                        selectedElems = _selectedElems;
                                    }
                                }
                                // The selection is restored on both branches, so the user keeps
                                // the same rows whether or not the IDs were applied.
                                if (canChangeRevID
                                        && validateModelsForSaveAs(elemsWithNewRevID, "Revise")) {
                                    if (helper.validateAndAssignRevIDs(elems, revIdList)) {
                                    }
                                    retainSelection(selectedElems);
                                } else {
                                    retainSelection(selectedElems);
                                }
                                // Fired even when the assignment was refused, so the table redraws
                                // from the model either way.
                                getParentDialog().getOperationCollectionModel()
                                        .fireOperationCollectionDataChanged();
                            }
                            if (ServiceManagerHolder.get().getOperationType().isRegisterNew()) {
                                disableCreateButton();
                            }
                        } catch (CADPDMException e) {
                            LogHolder.debug(e);
                        } catch (UserCancelException e) {
                            LogHolder.debug(e);
                        }
                        setEditingFields(false);
                    }
                } else if (propName.equalsIgnoreCase("propValueEditing")) {
                    disableCreateButton();
                    setEditingSystemField(null);
                }
            }
        };
        return result;
    }

    private List _enableComponents = new ArrayList();

    /**
     * Installs a length-limited document on the model name field. Invalid characters come from the
     * element's master status when an element is given. Otherwise, in REGISTER_NEW only, the
     * non-dependent rule applies. If neither holds, no characters are blocked.
     */
    private void setDocumentForModelName(OperationElement elem) {
        char[] invalidChars = null;
        if (ServiceManagerHolder.get().getOperationType() == OperationType.REGISTER_NEW) {
            invalidChars = ServiceManagerHolder.get().getCADOperationHandler()
                    .getInValidModelNameChars(false);
        }
        if (elem != null) {
            invalidChars = ServiceManagerHolder.get().getCADOperationHandler()
                    .getInValidModelNameChars(!elem.isMaster());
        }
        _txtModelName.setDocument(new StringDocument(SOAItemIDHelper.MAX_MODEL_NAME_LENGTH, null,
                invalidChars));
        // A new listener is added after each document swap, because listeners on the previous
        // document do not carry over.
        _txtModelName.getDocument().addDocumentListener(new JButtonStateController());
    }

    private JTextField _txtItemID = null;

    private JNamingPatternPanel _revIDPanel = null;

    private JComponent _txtItemName = null;

    private JTextField _txtModelName = null;

    private ItemRevisionComboBox _txtItemRev = null;

    private JButton _btnNewItemID = null;

    private boolean _invokeListener = false;

    private Collection _selectedElems = null;

    private OperationElement _elemToRegister = null;

    /**
     * Any edit to a system text field disables the create button and marks the field as being
     * edited, whatever kind of change it was.
     */
    class JButtonStateController implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }

        public void insertUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }

        public void removeUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }
    }

    /**
     * Runs only for register-new with an element set. Fill order matters: create descriptor values
     * first, then multi-field key values, then values copied from the dependent model, and only
     * then push them into components.
     */
    private boolean popupateAttrValuesForRegisterNew() {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        if (sm.getOperationType().isRegisterNew() && _elemToRegister != null) {

            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            try {
                pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);
            } catch (CADPDMException ex) {
                // A fill failure is logged and the remaining steps still run.
                LogHolder.log(3, ex);
            }
            HashMap<Component, Object> attributeNameValue = new HashMap();
            setMultiFieldKeyValues(new OperationElement[] { _elemToRegister }, attributeNameValue);
            // In Register Model, If dependent model exists in pdm get the
            // PDM Property Description values form the existing dependent
            // dataset in PDM.
            result = copyPropDescValueFromDepModel(_elemToRegister, _dependentElem);
            setComponentValues(new OperationElement[] { _elemToRegister }, attributeNameValue);
        }
        // True only when values were copied from a dependent model.
        return result;

    }

    /**
     * When a drawing shares its item with the model it depends on, replaces the drawing's
     * mandatory attribute values. Non-dataset properties come from the dependent model's PDM
     * values. Dataset properties keep the drawing's own values. Returns true only when the
     * replacement happened.
     */
    public boolean copyPropDescValueFromDepModel(OperationElement parentElem,
            OperationElement dependentElem) {
        boolean result = false;
        try {

            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler()
                    .getMandatoryAttrValuesMap();
            // Read but unused. The map entry is overwritten further down.
            AttributeValueCollection elemAttrValue = (AttributeValueCollection) mandatoryAttrValuesMap
                    .get(parentElem.getCADIdentifier());

            if (SOAPropertiesPanel.hasDrwAndDependentSameItem(parentElem)) {
                if (dependentElem == null) {

                    ArrayList dependentModels = new ArrayList();
                    if (SOAPropertiesPanel.isDrwDependencyInPDM(parentElem, dependentModels)) {
                        // If none is passed, the first dependent model found in PDM is used.
                        dependentElem = (OperationElement) dependentModels.get(0);

                    }

                }
                AttributeValueCollection combinedAttrValue = sm.newAttributeValueCollection();

                String itemType = SOAItemHelper.getItemTypeString(parentElem);
                String dsType = ((SOAInfo) parentElem.getPDMInfo()).getDatasetType();
                AttributeValueCollection attrValueCol = sm.newAttributeValueCollection();
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
                AttributeInfoCollection attrInfoCol = pdh.getAllDescriptorProperties(itemType,
                        dsType);
                pdm.getPropDescValues(parentElem, attrInfoCol, attrValueCol);
                AttributeValueCollection depMdlAttrValueFromTC = pdm
                        .getPropDescValuesfromTC(new OperationElement[] { dependentElem })[0];
                Iterator iter = attrInfoCol.getIterator();
                while (iter.hasNext()) {
                    AttributeInfo info = (AttributeInfo) iter.next();
                    SOAAttributeName pdmName = (SOAAttributeName) info.getPDMName();
                    // Non-dataset properties are taken from the dependent model. A property the
                    // dependent model does not have is left out of the combined set, not kept from
                    // the drawing.
                    if (!pdmName.getRootComponentClass().equals(
                            SOAAttributeName.DATASET.toString())) {
                        AttributeValue attrValue = depMdlAttrValueFromTC.getByPDMName(pdmName);
                        if (attrValue != null) {

                            Object value = attrValue.getValue();
                            attrValue = new AttributeValue(info, value);
                            combinedAttrValue.add(attrValue);
                        }
                    } else {
                        AttributeValue attrValue = attrValueCol.getByPDMName(pdmName);
                        if (attrValue != null) {
                            combinedAttrValue.add(attrValue);

                        }

                    }

                }
                mandatoryAttrValuesMap.put(parentElem.getCADIdentifier(), combinedAttrValue);
                result = true;
            }
        } catch (CADPDMException e) {

            LogHolder.log(3, e);
        }

        return result;
    }

    private OperationElement _dependentElem = null;

    private String _itemName = null;

    /**
     * Enables the item name and ID fields through the save action filter. The ID field and the
     * new-ID button are only touched when manual item IDs are allowed. The button is only ever
     * turned off here, never on.
     */
    private void compareItemIdAndEnablePropPanel() {
        try {

            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdmOH = sm.getPDMOperationHandler();

            SOAAttributeName itemName = new SOAAttributeName(SOAAttributeName.ITEM_NAME.getString());
            SOAAttributeName itemID = new SOAAttributeName(SOAAttributeName.ITEM_ID.getString());
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH
                    .getSaveActionFilter(_elemToRegister);
            boolean enableItemName = filter.evaluate(_elemToRegister, itemName);
            boolean enableItemID = filter.evaluate(_elemToRegister, itemID);
            _txtItemName.setEnabled(enableItemName);
            if (sm.getConfig().getRegisterEnableManualItemID()) {
                _txtItemID.setEnabled(enableItemID);
                if (_btnNewItemID.isEnabled())
                    _btnNewItemID.setEnabled(enableItemID);
            }
        } catch (CADPDMException e) {

            LogHolder.log(3, e);
        }
        // A drawing sharing its item with its dependent model cannot pick its own revision, so the
        // revision panel is locked. The dependent model is cached for later value copies.
        if (hasDrwAndDependentSameItem(_elemToRegister)) {
            _revIDPanel.setEnabled(false);

            ArrayList dependentModels = new ArrayList();
            if (SOAPropertiesPanel.isDrwDependencyInPDM(_elemToRegister, dependentModels)) {
                _dependentElem = (OperationElement) dependentModels.get(0);

            }

        } else {
            _revIDPanel.setEnabled(true);

        }
        // Cleared first so that enablePanels rebuilds the list from scratch rather than adding to
        // the previous one.
        _enableComponents.clear();
        enablePanels(_elemToRegister);
    }

    /**
     * True only for a drawing whose first dependent model in PDM has an equal multi-field key and
     * the same item type, comparing type case-insensitively.
     */
    public static boolean hasDrwAndDependentSameItem(OperationElement elem) {
        boolean result = false;
        ArrayList dependentModels = new ArrayList();
        if (isDrwDependencyInPDM(elem, dependentModels)) {
            OperationElement dependentElem = (OperationElement) dependentModels.get(0);
            SOAInfo elemPDMInfo = (SOAInfo) elem.getPDMInfo();
            SOAInfo depInfo = (SOAInfo) dependentElem.getPDMInfo();
            MultiFieldKeyID mfkID = elemPDMInfo.getMultiFieldKeyID();
            String itemType = elemPDMInfo.getItemType();
            MultiFieldKeyID depMFKID = depInfo.getMultiFieldKeyID();
            String depitemType = depInfo.getItemType();
            if ((depMFKID.equals(mfkID)) && (itemType.equalsIgnoreCase(depitemType))) {
                result = true;
            }

        }
        return result;
    }

    /**
     * Collects into dependentModels the models already in PDM that the given drawing depends on.
     *
     * @param elem the model to check; only drawings are examined
     * @param dependentModels receives the dependent models found in PDM
     * @return true if at least one dependent model in PDM was found
     */
    public static boolean isDrwDependencyInPDM(OperationElement elem, ArrayList dependentModels) {
        boolean result = false;
        OperationCollection c = elem.getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        boolean isDrwModel = sm.getCADOperationHandler().isDrawing(elem);
        OperationElement dependentElem = null;
        OperationElement[] elems = null;
        if (isDrwModel) {
            CADRelation[] children = elem.getRelations();
            int n = children.length;
            // When several dependencies are allowed, every part or assembly child already in PDM
            // is collected. Otherwise a drawing with more than one child is only logged and yields
            // false.
            if (sm.getIntegrationCharacteristics().isMoreThanOneDependencyAllowedForNewDrawing()) {
                for (int ii = 0; ii < n; ii++) {
                    dependentElem = c.get(children[ii].getChild());
                    if (dependentElem != null
                            && (sm.getCADOperationHandler().isPart(dependentElem) || sm
                                    .getCADOperationHandler().isAssembly(dependentElem))) {
                        SOAInfo info = (SOAInfo) dependentElem.getPDMInfo();
                        if (info != null && info.isInPDM().isTrue()) {
                            result = true;
                            dependentModels.add(dependentElem);
                        }

                    }
                }
                if (dependentModels.size() > 1)
                    LogHolder.log(3, "Drawing is dependent" + ""
                            + " on multiple models.");

            } else {

                if (n != 0) {

                    if (n > 1) {
                        LogHolder.log(3, "Drawing is dependent"
                                + " on multiple models.");

                    } else {
                        dependentElem = c.get(children[0].getChild());
                        if (dependentElem != null) {
                            SOAInfo info = (SOAInfo) dependentElem.getPDMInfo();

                            // In this branch the child's PDM info is used without a null check.
                            if (info.isInPDM().isTrue()) {
                                result = true;
                                dependentModels.add(dependentElem);
                            }
                        }
                    }
                }
            }
        }
        return result;

    }

    public void updatePDMInfoAndMFKID(OperationElement elem) {

        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        // The item's PDM status is reset to unknown because the identifying fields may change
        // below.
        info.setItemInPDMUnknown();
        String itemID = getItemID().trim();
        // trim() has already run, so itemID is never null here, and an empty ID is still stored.
        // Name and type, by contrast, are skipped when empty.
        if (itemID != null) {
            info.setItemID(itemID);
        }
        String itemName = getItemName().trim();
        if (!ObjectUtil.isEmpty(itemName)) {
            info.setItemName(itemName, getLocalizedItemName());
        }
        String itemType = getItemType();
        if (!ObjectUtil.isEmpty(itemType)) {
            info.setItemType(itemType);
        }
        String datasetName = getModelName();
        if (datasetName != null) {
            info.setDatasetName(datasetName);
        }
        info.setMultiFieldKeyID(getMultiFieldKeyID());
    }

    public void setDefaultItemName(String value) {
        _itemName = value;
    }

    private String getDefaultItemName() {
        return _itemName;

    }

    public boolean hasDrwAndDependentSameItem() {
        boolean result = false;
        if (_elemToRegister != null) {
            result = hasDrwAndDependentSameItem(_elemToRegister);

        }
        return result;
    }

    /**
     * For each element, pushes its multi-field key property values into the PDM info and the
     * matching components. When several elements disagree on a value, the component shows
     * "various". Properties with a default-value field are skipped.
     */
    public void setMultiFieldKeyValues(OperationElement[] elems,
            HashMap<Component, Object> attributeNameValue) {
        try {
            ServiceManager sm = ServiceManagerHolder.get();
            sm.getResourceBundle();
            boolean areAllSelectedModelsSameType = true;
            // For an empty array the loop does not run, so the flag stays true and nothing is set.
            if (!ObjectUtil.isEmpty(elems)) {
                areAllSelectedModelsSameType = allSelectedModelsSameType(elems);
            }

            for (int i = 0; i < elems.length; i++) {
                OperationElement elem = elems[i];
                String itemType = SOAItemHelper.getItemTypeString(elem);
                String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
                AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);

                SOAInfo pdmInfo = (SOAInfo) elem.getPDMInfo();
                MultiFieldKeyID multiFieldKeyID = pdmInfo.getMultiFieldKeyID();
                String[] propNames = multiFieldKeyID.getPropertyNames();
                for (int j = 0; j < propNames.length; j++) {
                    SOAAttributeName pdmName = new SOAAttributeName("Item." + propNames[j]);
                    AttributeInfo attrInfo = attrInfos.getByPDMName(pdmName);
                    if (attrInfo != null && !pdmName.hasDefaultValueField()) {
                        String mfkPropValue = multiFieldKeyID.getPropertyValue(propNames[j]);
                        pdmInfo.setAttribute(new AttributeValue(attrInfo, mfkPropValue));

                        Component comp = getComponent(itemType, dsType, pdmName);
                        boolean isDynamicLOV = isPropertyDynamicLOV(pdh, pdmName, itemType, dsType);
                        if (comp != null) {
                            // With several elements selected, list-of-values components may be
                            // disabled, depending on the property and on whether all models share
                            // a type.
                            if (elems.length > 1) {
                                SOAPropertyDescription propDesc = pdh.getPropertyDescription(
                                        pdmName, itemType, dsType);
                                disableMultiSelectLOVs(propDesc, comp, elem, pdmName,
                                        areAllSelectedModelsSameType);
                            }
                            JProperty propComp = (JProperty) comp;
                            try {
                                // Calls setValComp(true) reflectively on the component's own class.
                                Method setValComp = propComp.getClass().getDeclaredMethod(
                                        "setValComp", new Class[] { boolean.class });
                                Object[] object = { Boolean.TRUE };
                                setValComp.invoke(propComp, object);
                            } catch (Exception e) {
                                // Ignored: the component class may not declare setValComp.
                            }
                            setIsValidateComponent(isDynamicLOV, propComp);
                            Object valuetoCompare = mfkPropValue;
                            boolean status = isAttribuetValueSameForItems(attributeNameValue,
                                    valuetoCompare, comp);
                            if (!status) {
                                propComp.setVarious();
                            } else {
                                propComp.setValue(mfkPropValue);
                            }
                        }
                    }
                }
            }
        } catch (CADPDMException e) {
            // A failure stops processing of the remaining elements. It is logged only.
            LogHolder.log(0, e.getLocalizedMessage());
        }
    }

}
