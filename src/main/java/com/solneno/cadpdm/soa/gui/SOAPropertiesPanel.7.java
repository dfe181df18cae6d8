package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.StringDocument;
import com.solneno.util.AttributeType;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

    private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap = new HashMap<String, HashMap<SOAAttributeName, Component>>();
    private boolean _invokeListener = false;
    private final PDMType defaultPDMType = TypeFactory.getFactory()
                .getPDMType(ServiceManagerHolder.get().isSwim() ? "SWPrt" : "ProPrt");
    private String _dsType = null;
    public static final String ITEM_ID = "item_id";

    private ItemTypeComboBox _itemTypes = null;
    private JTextField _txtItemID = null;
    private JNamingPatternPanel _itemIDPanel = null;
    private JNamingPatternPanel _revIDPanel = null;
    private JLabel lblItemName = null;
    private JComponent _txtItemName = null;
    private JTextField _txtModelName = null;
    private ItemRevisionComboBox _txtItemRev = null;
    private JButton _btnNewItemID = null;
    private JButton _btnRepItemID = null;
    private JButton _btnRevise = null;
    private JComboBox _cbWorkFlow = null;
    private boolean assignItemID = false;
    private int lastRow = 0;
    private Collection _selectedElems = null;
    private OperationElement _elemToRegister = null;

    class JButtonStateController implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            disableCreateButton();
            setEditingSystemField(e);
        }
    }

    class RequiredPropertiesPanel extends JPanel {

        private int row = 0;

        public void buildRequiredPanel() {
            ServiceManager sm = ServiceManagerHolder.get();
            OperationType opType = sm.getOperationType();
            SOAServiceManagerHolder.get();
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            Config cfg = ServiceManagerHolder.get().getConfig();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            _dsType = defaultPDMType.toString();

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 2, 2, 2);

            //create the label that will serve as the left-side label for the item type dropdown
            JLabel lblItemType = new JLabel(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemType"));
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            add(lblItemType, gbc);

            //Insert Item combo box.
            _itemTypes = new ItemTypeComboBox();
            // The default type is SWPrt under Swim and ProPrt otherwise. itemType is read back
            // from the combo because the component map below is keyed by that value.
            _itemTypes.setItemType(defaultPDMType);
            String itemType = _itemTypes.getItemType();
            _itemTypes.addPropertyChangeListener(getItemTypeChangedListener());
            gbc.gridx = 1;
            gbc.gridy = row++;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(_itemTypes, gbc);

            // Item ID label
            JLabel lblItemID = new JLabel(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemID"));
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            add(lblItemID, gbc);
            _txtItemID = new JTextField();
            _txtItemID.setColumns(10);
            boolean itemIDManualEditDisabled = !cfg.getCreateEnableManualItemID();
            // The register flag replaces the create flag only when register is the operation and
            // manual register IDs are off. In every other case the create setting alone decides
            // whether the field is editable.
            if(opType.isRegisterNew() && !cfg.getRegisterEnableManualItemID())
                itemIDManualEditDisabled = !cfg.getRegisterEnableManualItemID();

            if (itemIDManualEditDisabled) {
                _txtItemID.setEditable(false);
            }

            //add the ItemIDHelper invalid chars to the Document
            char[] invalidTCChars = SOAItemIDHelper.getInValidTCChars();
            char[] invalidModelNameChars = sm.getCADOperationHandler().getInValidModelNameChars(false);
            //need to check whether Model Name checked on Check In or written Automatically
            if (!cfg.getCheckInModelNameShow() && opType.isRegisterNew()) {
                invalidTCChars = ObjectUtil.addArray(invalidTCChars, invalidModelNameChars);
            }

            //StringDocument limits the length that can be entered
            _txtItemID.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH, invalidTCChars, null));

            //this listener is to enable/disable the Save button based on valid item ID
            _txtItemID.getDocument().addDocumentListener(new JButtonStateController());
            // The document is tagged with ITEM_ID so that a shared DocumentListener can tell which
            // field is being edited.
            _txtItemID.getDocument().putProperty("doc_prop_name", ITEM_ID);
            _txtItemID.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent fe) {
                    // Temporary focus losses, such as another window activating, are ignored. So
                    // is focus loss while the dialog is already busy, so that a button handler
                    // that itself marks the dialog busy does not trigger a second sync. The table
                    // is refreshed either way.
                    boolean executeItemIDChange = !fe.isTemporary() && !getParentDialog().isBusy();
                    LogHolder.log(9999, "Execute Item ID focus lost: " + executeItemIDChange);
                    if (executeItemIDChange) {
                        // The two-argument setBusy is used here and in the model-name focus
                        // handler. The button handlers use the one-argument form.
                        getParentDialog().setBusy(true, false);
                        syncFieldsWithItemID(true);
                        setEditingFields(false);
                        getParentDialog().setBusy(false, false);
                    }
                    // refresh the table with the changed item ID
                    getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
                }
            });

            //add an action listener that moves focus to the next component anytime
            //enter is pressed
            _txtItemID.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    _txtItemID.transferFocus();
                }
            });

            //add the buttons
            //Item ID Textfield
            JPanel itemPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbcItemPanel = new GridBagConstraints();
            gbcItemPanel.gridx = 0;
            gbcItemPanel.gridy = 0;
            gbcItemPanel.anchor = GridBagConstraints.NORTHWEST;
            gbcItemPanel.fill = GridBagConstraints.HORIZONTAL;
            gbcItemPanel.weightx = 1;
            gbcItemPanel.gridwidth = 1;
            _itemIDPanel = new JNamingPatternPanel(_txtItemID, AttributeType.ITEM_ID);
            itemPanel.add(_itemIDPanel, gbcItemPanel);

            // New Item ID Button
            _btnNewItemID = new JButton();
            _btnNewItemID.setMargin(new Insets(2, 2, 2, 2));
            _btnNewItemID.setText(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemsNew"));
            _btnNewItemID.setToolTipText(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipNewIdSave"));
            gbcItemPanel.insets = new Insets(-2, 3, 0, 0);
            gbcItemPanel.gridx = 1;
            gbcItemPanel.anchor = GridBagConstraints.NORTHWEST;
            gbcItemPanel.fill = GridBagConstraints.NONE;
            gbcItemPanel.weightx = 0;
            gbcItemPanel.gridwidth = 1;
            gbcItemPanel.ipadx = 8;

            //keep the button out of the tab order
            _btnNewItemID.setFocusable(false);
            itemPanel.add(_btnNewItemID, gbcItemPanel);
            gbcItemPanel.ipadx = 0;
            // If Checkin operation then show Replace button next to Item ID
            if (opType.isCheckIn()) {
                _btnRepItemID = new JButton(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemsReplace"));

                String toolTip = rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipReplaceId");
                if (sm.getOperationSubType().isClone()) {
                    toolTip = rb.getString("com.solneno.swimsoa.gui.CloneDialogModel.tooltipReplaceKey");
                }

                _btnRepItemID.setToolTipText(toolTip);
                _btnRepItemID.setMargin(new Insets(2, 2, 2, 2));
                gbcItemPanel.insets = new Insets(-2, 3, 0, 0);
                gbcItemPanel.gridx = 2;
                gbcItemPanel.anchor = GridBagConstraints.NORTHWEST;
                gbcItemPanel.fill = GridBagConstraints.NONE;
                gbcItemPanel.weightx = 0;
                gbcItemPanel.gridwidth = 1;

                //keep the button out of the tab order
                _btnRepItemID.setFocusable(false);
                itemPanel.add(_btnRepItemID, gbcItemPanel);
                // Add Action listener to enable the button and implement the funtionality
                _btnRepItemID.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        try {
                            getParentDialog().setBusy(true);
                            // A true return from stopEditingFields aborts the action. The finally
                            // block still clears the busy state on that early return.
                            if (SOAPropertiesPanel.this.stopEditingFields()) {
                                return;
                            }
                            try {

                                if (sm.getOperationSubType().isClone()) {
                                    //code to replace item id as key.
                                    doReplaceKeyField();
                                } else {
                                    doReplaceItemID();
                                }
                            } catch (UserCancelException ue) {
                            }
                        } finally {
                            getParentDialog().setBusy(false);
                        }
                    }
                });
            }
            gbc.gridx = 1;
            gbc.gridy = row++;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            add(itemPanel, gbc);

            _btnNewItemID.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {

                    try {
                        getParentDialog().setBusy(true);
                        if (SOAPropertiesPanel.this.stopEditingFields()) {
                            return;
                        }
                        // Check-in generates a new ID through doGenerateItemID. Register-new
                        // builds the ID inline, from the "saveNew" user exit when it is
                        // implemented, or from the item helper otherwise.
                        if (sm.getOperationType().isCheckIn()) {
                            try {
                                doGenerateItemID();
                            } catch (UserCancelException ce) {
                            }
                        }
                        if (sm.getOperationType().isRegisterNew()) {
                            try {
                                // _invokeListener is cleared while the new ID is written so that
                                // the focus and combo listeners that check it do not react to the
                                // programmatic changes. Every exit path restores the saved value,
                                // including the early return when the user declines.
                                boolean invokeListener = _invokeListener;
                                _invokeListener = false;

                                boolean newItemIDAssignedForDrawing = false;
                                if (hasDrwAndDependentSameItem(_elemToRegister)) {
                                    // ask the user to confirm changing the shared item ID
                                    if (alertItemIDSelectedForChange(2) != 0) {
                                        _invokeListener = invokeListener;
                                        return;
                                    }
                                    newItemIDAssignedForDrawing = true;
                                }

                                String itemType = _itemTypes.getItemType();
                                UserExitItemIDHelper helper = new UserExitItemIDHelper();
                                boolean isSaveNewUserExitImplemented = helper.isUserExitImplemented("saveNew");
                                String[] itemAndRevID = null;
                                UserExitItemIDHelper.UserExitResponse response = null;
                                String modelName = null;
                                if (isSaveNewUserExitImplemented) {
                                    List elemList = new ArrayList();
                                    elemList.add(_elemToRegister);
                                    helper.initOperationCollection(_elemToRegister.getOperationCollection());
                                    response = helper.executeUserExit(getParentDialog(), "saveNew", elemList);

                                    if (!ObjectUtil.isEmpty(response)) {
                                        List responseElemList = ObjectUtil.asList(response.getOperationElements());
                                        // n is the position of _elemToRegister in the elements the
                                        // user exit returned. The new ID, revision and model name
                                        // arrays are read at that same index, so they must be
                                        // parallel to getOperationElements(). If the element is
                                        // absent, n is -1 and indexing fails.
                                        int n = responseElemList.indexOf(_elemToRegister);
                                        pdm.populateCreateDescPropValues(new OperationElement[]{_elemToRegister}, response.getHashMap());
                                        itemAndRevID = new String[]{response.getNewIDs()[n], response.getnewRevIDs()[n]};
                                        modelName = response.getNewModelNames()[n];
                                        populatePropertiesPanel(new OperationElement[]{_elemToRegister});
                                    }
                                } else {
                                    //just generate it using item id helper
                                    String[][] itemAndRevIDsArr = SOAItemHelper.generateNextItemAndRevIdValues(new OperationElement[]{_elemToRegister});
                                    itemAndRevID = new String[2];
                                    // generateNextItemAndRevIdValues is indexed [kind][element]:
                                    // row 0 holds item IDs and row 1 holds revision IDs. With one
                                    // element passed in, column 0 is its value. For example,
                                    // {{"A1"},{"B"}} gives itemAndRevID = {"A1","B"}.
                                    itemAndRevID[0] = itemAndRevIDsArr[0][0];
                                    itemAndRevID[1] = itemAndRevIDsArr[1][0];
                                    modelName = getModelNameForManageNew(itemAndRevID[0]);
                                }
                                // If an item id was generated
                                if (itemAndRevID != null) {
                                    //Call method to set the item id in the property panel
                                    setItemID(itemAndRevID[0]);
                                    populateItemNameForNew(itemAndRevID[0]);
                                    if (!ObjectUtil.isEmpty(modelName)) {
                                        setModelName(modelName);
                                    }
                                    // The item type combo is disabled while the revision ID and
                                    // properties are set from the chosen type, then re-enabled
                                    // before the PDM info update.
                                    _itemTypes.setEnabled(false);
                                    // Set rev ID in manage new
                                    setRevisionIdInManageNew(itemAndRevID[1], itemType, isSaveNewUserExitImplemented);
                                    _txtItemRev.setEditable(true);
                                    assignItemID = true;
                                    if (newItemIDAssignedForDrawing == true) {
                                        setAndUpdatePropertiesPanelForNew(isSaveNewUserExitImplemented, itemAndRevID[0], modelName);
                                    }

                                    //if manual item IDs are enabled for register, disable the New button
                                    if (sm.getConfig().getRegisterEnableManualItemID()) {
                                        _btnNewItemID.setEnabled(false);
                                    }
                                    _itemTypes.setEnabled(true);

                                    //after generating a new item ID the Teamcenter Workspace Object Name
                                    //must be updated, call to do this
                                    updatePDMInfoAndMFKID(_elemToRegister);
                                    compareItemIdAndEnablePropPanel();
                                }
                                _invokeListener = invokeListener;
                                disableCreateButton();
                                setEditingFields(false);
                            } catch (CADPDMException ce) {
                                LogHolder.log(ce);
                            }
                        }
                    } finally {
                        getParentDialog().setBusy(false);
                    }
                }
            });

            // Item Rev label
            JLabel lblItemRev = new JLabel(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID"));
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            add(lblItemRev, gbc);
            // Item Rev text field.
            _txtItemRev = new ItemRevisionComboBox();
            _revIDPanel = new JNamingPatternPanel(_txtItemRev, AttributeType.ITEM_REVISION_ID);

            //add the listener as soon as _txtItemRev is initialized.
            _txtItemRev.addPropertyChangeListener(getItemRevIDListener());
            JPanel revPanel = new JPanel(new GridBagLayout());
            GridBagConstraints revPanelgbc = new GridBagConstraints();
            revPanelgbc.insets = new Insets(0, 0, 0, 0);
            revPanelgbc.gridx = 0;
            revPanelgbc.gridy = 0;
            revPanelgbc.anchor = GridBagConstraints.NORTHWEST;
            revPanelgbc.fill = GridBagConstraints.HORIZONTAL;
            revPanelgbc.weightx = 1;
            // A gridwidth of -1 is GridBagConstraints.RELATIVE, so the naming panel fills up to
            // the last cell and leaves room for the Revise button.
            revPanelgbc.gridwidth = -1;
            revPanel.add(_revIDPanel, revPanelgbc);
            if (sm.getOperationType().isCheckIn()) {
                // New Item Rev Button
                _btnRevise = new JButton();
                _btnRevise.setMargin(new Insets(2, 2, 2, 2));
                _btnRevise.setText(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblRevNew"));
                _btnRevise.setToolTipText(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipNewRev"));
                _btnRevise.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        try {
                            getParentDialog().setBusy(true);
                            if (SOAPropertiesPanel.this.stopEditingFields()) {
                                return;
                            }
                            try {
                                doGenerateRevID();
                            } catch (UserCancelException ce) {
                            }
                        } finally {
                            getParentDialog().setBusy(false);
                        }
                    }
                });

                revPanelgbc.insets = new Insets(0, 5, 0, 0);
                revPanelgbc.gridx = 1;
                revPanelgbc.anchor = GridBagConstraints.NORTHWEST;
                revPanelgbc.fill = GridBagConstraints.NONE;
                revPanelgbc.weightx = 0;
                revPanelgbc.gridwidth = 1;

                //keep the button out of the tab order
                _btnRevise.setFocusable(false);
                revPanel.add(_btnRevise, revPanelgbc);
            }
            gbc.gridx = 1;
            gbc.gridy = row++;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.gridwidth = 1;
            add(revPanel, gbc);

            // Element 0 must be a JLabel because of the cast. Element 1 is the editor, which may
            // be any JComponent.
            JComponent[] itemNameComponents = getSystemPropertyComponent(null, "Item.object_name", true, false);
            lblItemName = (JLabel) itemNameComponents[0];
            _txtItemName = itemNameComponents[1];

            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            add(lblItemName, gbc);

            gbc.gridx = 1;
            gbc.gridy = row++;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(_txtItemName, gbc);

            // Model Name label
            JLabel lblModelName = new JLabel(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelName"));
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            // The label and field are always created, but they are added to the layout only when
            // the model name is configured to be shown. Row advances only in that case too, so no
            // empty grid row is left.
            if (cfg.getCheckInModelNameShow()) {
                add(lblModelName, gbc);
            }

            _txtModelName = new JTextField();
            _txtModelName.setColumns(10);

            setDocumentForModelName(null);

            _txtModelName.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent fe) {
                    if (!fe.isTemporary()) {
                        if (_invokeListener) {
                            if (sm.getOperationType().isCheckIn()) {
                                // A model name rename applies only when exactly one element is
                                // selected.
                                if ((_selectedElems != null) && (_selectedElems.size() == 1)) {
                                    try {
                                        getParentDialog().setBusy(true, false);
                                        OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                        elems = (OperationElement[]) _selectedElems.toArray(elems);
                                        OperationElement elem = elems[0];

                                        String newCADID = _txtModelName.getText().trim();
                                        String oldCadName = SOADatasetHelper.getName(elem);

                                        // An empty or unchanged name is ignored.
                                        // SOADatasetHelper.getName must not return null, because
                                        // equals is called on it.
                                        if (!ObjectUtil.isEmpty(newCADID) && !oldCadName.equals(newCADID)) {
                                            // The rename goes ahead only after the user confirms
                                            // the property change.
                                            if (alertPropertyChanged("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelName", null)) {
                                                SOAItemIDHelper helper = null;
                                                if (sm.getOperationSubType().isSaveAsSelected()) {
                                                    // Save-as and clone use the delayed-rename helper,
                                                    // and clone also turns off selection changes. In
                                                    // those two modes the table rename is skipped, and
                                                    // the stamps and save action are updated in every
                                                    // case.
                                                    helper = new SOADelayedRenameItemIDHelper(false, true, true);
                                                } else if (sm.getOperationSubType().isClone()) {
                                                    helper = new SOADelayedRenameItemIDHelper(false, true, true);
                                                    ((SOADelayedRenameItemIDHelper) helper).setChangeSelection(false);
                                                } else {
                                                    helper = new SOAItemIDHelper();
                                                }
                                                helper.updateModelName(elem, newCADID);
                                                if (!sm.getOperationSubType().isSaveAsSelected() && !sm.getOperationSubType().isClone()) {
                                                    getParentDialog().getOperationCollectionModel().renameOperationElements(helper.getCADIdentifierMap());
                                                }

                                                ServiceManagerHolder.get().getPDMOperationHandler().updateStamps(elem.getOperationCollection(), null);
                                                ServiceManagerHolder.get().getPDMOperationHandler().setSaveAction(elem.getOperationCollection(), _selectedElems);
                                                getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged(elem);

                                                // The selection is restored after the data-changed
                                                // event fires.
                                                retainSelection(_selectedElems);
                                            }
                                        }
                                    } catch (CADPDMException ce) {
                                        LogHolder.log(3, ce);
                                    } finally {
                                        getParentDialog().setBusy(false, false);
                                    }
                                }
                            } else if (sm.getOperationType().isRegisterNew()) {
                                setModelName(getModelName());
                                updatePDMInfoAndMFKID(_elemToRegister);
                            }
                        }
                    }
                    setEditingFields(false);
                }
            });

            //add an action listener that moves focus to the next component anytime
            //enter is pressed
            _txtModelName.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    _txtModelName.transferFocus();
                }
            });

            gbc.gridx = 1;
            gbc.anchor = gbc.WEST;
            gbc.fill = gbc.HORIZONTAL;
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            if (cfg.getCheckInModelNameShow()) {
                gbc.gridy = row++;
                add(_txtModelName, gbc);
            }
            // WorkFlow Template Names;
            if (isWorkFlowEnabled()) {
                // Workflow label
                JLabel lblWorkFlow = new JLabel(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblWorkFlow"));
                gbc.gridx = 0;
                gbc.gridy = row;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0;
                gbc.gridwidth = 1;
                add(lblWorkFlow, gbc);
                _cbWorkFlow = new JComboBox();
                // add action listener
                _cbWorkFlow.addActionListener(new ActionListener() {

                    // This field is read once, when the listener is built right after the combo
                    // box is created. The combo box is still empty then, so the value starts out
                    // null and is never updated afterwards.
                    String oldValue = (String) _cbWorkFlow.getSelectedItem();

                    public void actionPerformed(ActionEvent e) {
                        // The "comboBoxEdited" and "comboBoxChanged" commands are compared by
                        // reference, not with equals. The && binds tighter than ||, so an edit
                        // event runs even when _invokeListener is false, while a selection change
                        // runs only when it is true.
                        if ((e.getActionCommand() == "comboBoxEdited") || (e.getActionCommand() == "comboBoxChanged") && (_invokeListener)) {
                            if (_selectedElems != null) {
                                OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                elems = (OperationElement[]) _selectedElems.toArray(elems);
                                String val = (String) _cbWorkFlow.getSelectedItem();
                                Collection elemsToPaint = new HashSet();
                                for (OperationElement elem : elems) {
                                    // Only elements whose workflow actually differs are updated. A
                                    // null selection is always written, clearing the workflow.
                                    // Elements touched by setItemValueColumnFields are repainted
                                    // as well.
                                    if (val == null || !val.equals(((SOAInfo) elem.getPDMInfo()).getWorkflowName())) {
                                        ((SOAInfo) elem.getPDMInfo()).setWorkflowName(val);

                                        setWorkFlow(elem);
                                        HashMap otherElemsMap = new HashMap();
                                        setItemValueColumnFields("Workflow", elem, val, val, otherElemsMap, _selectedElems);
                                        elemsToPaint.add(elem);
                                        elemsToPaint.addAll(otherElemsMap.values());
                                    }
                                }

                                getParentDialog().repaint(elemsToPaint);
                            }
                        }

                    }
                });

                gbc.gridx = 1;
                gbc.gridy = row++;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                add(_cbWorkFlow, gbc);
            }

            //remember the next free row
            lastRow = row;
            //component maps for the item type and the dataset type
            itemComponentMap = new HashMap<String, HashMap<SOAAttributeName, Component>>();
            HashMap itemCompMap = new HashMap();
            HashMap dsCompMap = new HashMap();
            itemComponentMap.put(itemType, itemCompMap);
            itemComponentMap.put(_dsType, dsCompMap);
            populateReqPanel(itemType, _dsType);
            placeComponents();
        }
    }
}
