package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.util.Descriptor;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

	private static final long serialVersionUID = 1L;

	private OperationCollectionDialog _parent = null;

	/**
	 * The outer key is a string for each item. The inner map links each attribute name to the
	 * component that edits it for that item.
	 */
	private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =  new HashMap<String, HashMap<SOAAttributeName, Component>>();

	private ArrayList changedProps = null;
	private ArrayList _changedPropCadIds = new ArrayList();

	private boolean _invokeListener = false;

	private boolean _editingFields = false;
	private List _enableComponents = new ArrayList();

	/**
	 * The Boolean value records a property-type flag for each component that is registered.
	 */
	HashMap<Component, Boolean> componentPropTypeMap = new HashMap<Component, Boolean>();

	/**
	 * Worked out once, when the panel is built. The value is "SWPrt" if the service manager
	 * reports isSwim, and "ProPrt" otherwise.
	 */
	private final PDMType defaultPDMType =
			TypeFactory.getFactory().getPDMType(ServiceManagerHolder.get().isSwim() ? "SWPrt" : "ProPrt");

	private String _dsType = null;

	// ItemID UI constants
	public static final int CLEAR_NON_ITEMID = 0;
	public static final int CLEAR_ENABLE = 1;
	public static final int CLEAR_ALL = 4;


	public static final String ITEM_NAME = "Item.object_name";
	public static final String ITEM_ID   = "item_id";

	private ItemTypeComboBox _itemTypes = null;

	private JTextField 					_txtItemID = null;
	private JNamingPatternPanel _itemIDPanel = null;
	private JNamingPatternPanel _revIDPanel = null;
	private JLabel lblItemName = null;
	private JComponent _txtItemName = null;
	private JTextField _txtModelName = null;
	private ItemRevisionComboBox _txtItemRev = null;
	private JButton						_btnNewItemID = null;
	private JButton						_btnRepItemID = null;
	private JButton						_btnRevise = null;
	private JComboBox 				_cbWorkFlow = null;
	private boolean assignItemID = false;

	private RequiredPropertiesPanel _reqPanel = null;
	private int lastRow = 0;

	private OptionalPanel _optPanel = null;

	private String oldItemType = null;
	private String oldItemID = null;
    private String oldRevisionID = null;
	private String oldModelName = null;

	private Collection _selectedElems = null;
	private OperationElement _elemToRegister = null;
	private OperationElement _dependentElem = null;

	private String _itemName = null;
	private Descriptor _descriptor = Descriptor.CREATE;

	private Component _activeMfkComponent = null;

	private final int PREFERRED_FIELD_WIDTH = 10;

	private PropertiesPanelStyleData _propertiesPanelStyleData = null;

	public static final int 	HGAP = 2;

	public static final int 	VGAP = 2;

	// Locale Specific Strings
	private static final String LABEL_ITEMTYPE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemType";
	private static final String LABEL_ITEMID = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemID";
    private static final String LABEL_ITEMREVISIONID = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID";
	private static final String LABEL_ITEMNAME = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName";
	private static final String LABEL_MODELNAME = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelName";
	private static final String LABEL_DATASET = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDataset";
	private static final String LABEL_MODELDESC = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelDesc";
	private static final String LABEL_WORKFLOW = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblWorkFlow";

	private static final String LABEL_NEWID_SAVE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemsNew";
	private static final String LABEL_REP_SAVE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemsReplace";
	private static final String LABEL_REV_NEW = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblRevNew";

	private static final String LABEL_REQ_PROP = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblRequiredPropertiesPanelBorder";

	private static final String LABEL_OPT_PROP = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblOptionalPropertiesPanelBorder";

	private static final String LABEL_ACQUIRED = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblAcquired";
	private static final String LABEL_DEFAULT = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault";
	private static final String LABEL_VARIOUS = "com.solneno.gui.JProperty.lblVarious";
	private static final String LABEL_LONG_VALUE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblLongValue";
	private static final String LABEL_YES = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes";
	private static final String LABEL_NO = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo";

	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	private static final String LBL_COLUMN_ITEM = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItem";
	private static final String LBL_ITEM = "com.solneno.cadpdm.soa.SOAPropertiesPanel.lblItem";


	private static final String MSG_PROP_CHANGED = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChanged";

	private static final String MSG_PROP_CHANGED_EXISTING_ITEM = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedToExisting";
	private static final String MSG_PROP_CHANGED_DETAIL = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedDtl";

	private static final String TOOLTIP_REV_NEW = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipNewRev";
	private static final String TOOLTIP_NEWID_SAVE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipNewIdSave";
	private static final String TOOLTIP_REP_SAVE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipReplaceId";
	private static final String TOOLTIP_REP_KEY = "com.solneno.swimsoa.gui.CloneDialogModel.tooltipReplaceKey";
	private static final String TOOLTIP_LONG_VALUE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.tooltipLongValue";

	private static final String MSG_DO_GENERATE_ITEM_ID =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgDoGenerateItemID";
	private static final String MSG_DO_REPLACE_ITEM_ID =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgDoReplaceItemID";
	private static final String MSG_ITEM_TYPE_CHANGED =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChanged";
	private static final String MSG_ITEM_ID_CHANGED =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIdChanged";
	private static final String MSG_ITEM_ID_ASSIGNED =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIDObtainedFromTC";

	private static final String USEREXIT_CLASS_NAME =
			"com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";
	private static final String MSG_ITEM_EXISTS =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemExists";
	private static final String MSG_ITEM_TYPE_CHANGE_REST =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChangeRest";
	private static final String MSG_ITEM_TYPE_CHANGE_REST_DTL =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChangeRestDtl";

	private static final String MSG_ERR_SAVE_AS =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAs";
	private static final String MSG_ERR_SAVE_AS_DTL =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAsDtl";
	private static final String MSG_ERR_REVISE =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrRevise";
	private static final String MSG_ERR_REVISE_DTL =
			"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrReviseDtl";

    private static final String ITEM_TYPE = SOAAttributeName.ITEM_TYPE.getString();
    
	/**
	 * These are property category codes: system is 1, required is 2 and optional is 3.
	 */
	private static final int OPT_PROPS = 3;
	
	private static final int REQ_PROPS = 2;

	private static final int SYS_PROPS = 1;
	
	// for special properties to be treated as documents.
	private static final String DOCUMENT_PROP_NAME = "doc_prop_name";


    /**
     * Builds the panel in a fixed order: the shared dependent-LOV map is reset first, then the
     * style data is loaded, and only then is the layout built. Creating a second panel replaces
     * the map that any earlier panel was using, because the map is a static field of SOAGUIHelper.
     */
    public SOAPropertiesPanel() {
        super(new GridBagLayout());
        // This runs before buildPanel, so dependency entries from an earlier panel never reach the
        // new required and optional panels.
        SOAGUIHelper._interDependentLovMap = new HashMap();
        _propertiesPanelStyleData = initialize();
        buildPanel();
    }

    /**
     * Gives outside code access to named child components by a string key. An unknown key gives
     * null. The two property-map keys go straight to the panels, so they must not be used before
     * buildPanel has run.
     */
    public Object getDialogComponent(String key) {
        Object result = null;
        switch (key) {
            case "BUTTON_NEW":
                result = _btnNewItemID;
                break;
            case "BUTTON_REPLACE":
                result = _btnRepItemID;
                break;
            case "BUTTON_REVISE":
                result = _btnRevise;
                break;
            case "TEXT_FIELD_ITEM_ID":
                result = _txtItemID;
                break;
            case "TEXT_FIELD_ITEM_NAME":
                result = _txtItemName;
                break;
            case "TEXT_FIELD_MODEL_NAME":
                result = _txtModelName;
                break;
            case "OPTIONAL_PROPERTY_MAP":
                result = _optPanel.getSortedOptTabMap();
                break;
            case "REQUIRED_PROPERTY_MAP":
                result = _reqPanel.getSortedReqTabMap();
                break;
            case "COMBO_BOX_ITEM_TYPE":
                result = _itemTypes;
                break;
            case "COMBO_BOX_ITEM_REVISION":
                result = _txtItemRev;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Syncs the dependent fields with the Item ID field
     * unless the fields are being edited.
     *
     * @return the result of the required panel's sync,
     * or <tt>true</tt> if the sync is skipped.
     */
    public boolean syncFieldsWithItemID() {
        // When the sync is skipped because fields are being edited, the result is true. So
        // "skipped" and "synced successfully" look the same to the caller.
        boolean result = true;
        // While _editingFields is set, the required panel is left untouched, so a change made as
        // part of an edit does not start another round of syncing.
        if (!_editingFields) {
            result = _reqPanel.syncFieldsWithItemID(false);
        }

        return result;
    }

    /**
     * Lays out a vertical split of two panels: the required properties, shown in a scroll pane
     * with a title, on top, and the optional properties below. The whole panel is disabled until
     * it is filled in.
     */
    public void buildPanel() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        GridBagConstraints gbc = new GridBagConstraints();
        // HGAP is used for top and bottom and VGAP for left and right, because Insets takes its
        // values in the order top, left, bottom, right. Both are 2, so swapping them changes
        // nothing today.
        gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);

        _reqPanel = new RequiredPropertiesPanel();
        // Only vertical scrolling is allowed. Long required fields must therefore fit the width or
        // wrap, because the pane never shows a horizontal scrollbar.
        JScrollPane sp = new JScrollPane(_reqPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


        // These lines set the same policies the constructor already set, and the viewport already
        // holds _reqPanel. Both steps repeat constructor work.
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sp.getViewport().add(_reqPanel);
        sp.setBorder(BorderFactory.createTitledBorder(
                rb.getString(LABEL_REQ_PROP)));

        _optPanel = new OptionalPanel();
        // A zero minimum size on both halves lets the split pane shrink either side fully. Without
        // it, the larger minimum of one panel would decide the split.
        _optPanel.setMinimumSize(new Dimension(0, 0));

        sp.setMinimumSize(new Dimension(0, 0));
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, _optPanel);
        // A zero divider size with a resize weight of .5 gives a fixed half-and-half split that
        // the user cannot drag, and extra height is shared equally between the two panels.
        pane.setDividerSize(0);
        pane.setResizeWeight(.5);
        pane.setBorder(null);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(pane, gbc);
        // The panels start disabled, so nothing can be edited before items are loaded.
        enablePanels(false);
    }

    /**
     * Assumes a parent dialog is set. If getParentDialog returns null, this throws, unlike
     * sendMsgToOperationMonitor, which checks for that case.
     */
    public void setOkButton(boolean state) {
        getParentDialog().enableOkButton(state);
    }


    public boolean isItemIDAssigned() {
        return assignItemID;
    }

    /**
     * Posts the parent dialog's title to the operation monitor. Nothing is posted when there is no
     * parent dialog or when its title is empty.
     */
    private void sendMsgToOperationMonitor() {
        if (getParentDialog() != null &&
                !ObjectUtil.isEmpty(getParentDialog().getTitle())) {
            //update the operation monitor with the dialog title
            ServiceManager sm = ServiceManagerHolder.get();
            OperationMonitor om = sm.getOperationMonitor();
            om.update(getParentDialog().getTitle());
        }
    }
  

 
}
