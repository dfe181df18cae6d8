/*
 * Panel that shows and edits the PDM properties of the CAD models selected in an operation dialog,
 * for check-in and for register-new. A required grid (item type, item ID, revision, item name,
 * model name, workflow, descriptor properties) sits above tabbed optional properties.
 * populatePropertiesPanel rebuilds the descriptor components for each selection, files them in
 * itemComponentMap by item or dataset type, and fills their values, showing various where the
 * models differ. Edits made through the listeners flow into each element's SOAInfo and into the
 * mandatory attribute values map, and changes to keys, IDs, types and revisions may first ask for
 * confirmation. _invokeListener keeps programmatic filling from counting as a user edit.
 */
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
import com.solneno.util.Log;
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
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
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
import com.solneno.util.ReflectMethodUtil;
import java.util.Iterator;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOALov;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.gui.AbstractList;
import com.solneno.gui.JBooleanPanel;
import com.solneno.gui.JDateTimeButton;
import com.solneno.gui.JProperty;
import java.awt.Container;
import javax.swing.DefaultComboBoxModel;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.HashSet;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.soa.SOADeepCopyDataHelper;
import com.solneno.util.UserCancelException;
import com.solneno.util.stredit.StrEdit;
import java.util.TreeMap;
import com.solneno.gui.StringDocument;
import com.solneno.util.AttributeType;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.util.ReportedException;
import com.solneno.cadpdm.soa.SOAPropertyDescriptorManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import com.solneno.cadpdm.SynchronizationHandler;
import javax.swing.JTabbedPane;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.soa.MultiFieldKey;
import com.solneno.util.Comparators;
import java.text.SimpleDateFormat;
import com.solneno.cadpdm.CADRelation;
import java.lang.reflect.Method;
import java.util.Set;
import com.solneno.cadpdm.FamilyTableDeleteInstanceException;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.AlertButtonUtil;
import com.solneno.util.UserPauseException;

/**
 * 
 * A properties panel represents what user input (names, values, etc.) should be
 * displayed to and/or obtained from the user for an operation.
 * 
 * This is a single panel for:
 * <ul>
 * <li>creating a new element
 * <li>registering an existing item, revision, and dataset into the PDM.
 * </ul>
 * 
 *  
 */
@SuppressWarnings("serial")
public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

	private static final long serialVersionUID = 1L;

    // GUI Components
    private OperationCollectionDialog _parent = null;

   /*
    * A unified component map. All components of a property panel are managed using
    * this map, keyed by item type or dataset type.
    */
   private HashMap<String, HashMap<SOAAttributeName, Component>> itemComponentMap =
      new HashMap<String, HashMap<SOAAttributeName, Component>>();

	/**
	 * Components the user changed since the last populate. addChangedProperty creates the list
	 * lazily and adds each widget once. It sets the list back to null when called with a null
	 * widget or while listeners are off, which populatePropertiesPanel does on purpose after
	 * filling the panel.
	 */
	private ArrayList changedProps = null;
	/***************************************************************************
	 * PROPERTIES 
	 **************************************************************************/
	/** ArrayList to hold the component list that was changed with new values */
	private ArrayList _changedPropCadIds = new ArrayList();

	/**
	 * Gate for the listeners. It is false while the panel is being filled or values are set in
	 * code, so the property-change, focus and combo handlers ignore those changes.
	 * populatePropertiesPanel turns it on only at the end of a successful fill. Several methods
	 * save the flag, clear it around their own updates and restore it afterwards, and closing the
	 * dialog turns it off for good.
	 */
	private boolean _invokeListener = false;

	/**
	 * True while a listened field holds an edit that has not been applied yet. setEditingFields
	 * stores true only while _invokeListener is on. stopEditingFields reads the flag and clears
	 * it, and the New, Replace and Revise handlers return without acting when it was set.
	 */
	private boolean _editingFields = false;
	/**
	 * Components already enabled by enablePanels(OperationElement) during the current populate.
	 * Once a component is in this list, later elements of a multi-selection can no longer disable
	 * it, so a component shared by several models ends up enabled when any of them allows editing
	 * the attribute.
	 */
	private List _enableComponents = new ArrayList();

	/**
	 * Per descriptor widget: TRUE when it was built for a multi-field key attribute, FALSE for a
	 * non-key Item attribute, and null once addMFKComponentListener has seen its key status change
	 * for another item type. updateMultiFieldKeyProperty tests for that null entry to count the
	 * change as a user edit.
	 */
	HashMap<Component, Boolean> componentPropTypeMap = new HashMap<Component, Boolean>();

	/**
	 * Initial value for the item type combo and for _dsType, chosen once per panel from whether
	 * the service manager reports isSwim. clearValues resets the item type combo to it.
	 */
	private final PDMType defaultPDMType =
			TypeFactory.getFactory().getPDMType(ServiceManagerHolder.get().isSwim() ? "SWPrt" : "ProPrt");

	/**
	 * Dataset type used when no element is available. buildRequiredPanel sets it from
	 * defaultPDMType, and getOperationElement recomputes it from the CAD type of the element to
	 * register.
	 */
	private String _dsType = null;

	// ItemID UI constants
	public static final int CLEAR_NON_ITEMID = 0;
	public static final int CLEAR_ENABLE = 1;
	public static final int CLEAR_ALL = 4;


	public static final String ITEM_NAME = "Item.object_name";
	/**
	 * Also stored under the doc_prop_name property of the item ID document, where
	 * setEditingSystemField compares against the same literal text to recognize edits of the item
	 * ID field.
	 */
	public static final String ITEM_ID   = "item_id";

	/**
	 * Item Type combobox on the Dialog
	 */
	private ItemTypeComboBox _itemTypes = null;

	/**
	 * Item ID textfield on the Dialog
	 */
	private JTextField _txtItemID = null;
	/**
	 * Wrappers that add naming-rule pattern support to the item ID field and to the revision
	 * combo. addNamingPatternModel feeds them one pattern model per item type during a populate,
	 * and _revIDPanel is also what gets enabled or disabled for revision editing.
	 */
	private JNamingPatternPanel _itemIDPanel = null;
	private JNamingPatternPanel _revIDPanel = null;
	/**
	 * Label of the item name row. placeSystemComponent swaps this label and _txtItemName for newly
	 * built components on every populate, so neither reference stays the same across selections
	 * and listeners must be attached to each new component.
	 */
	private JLabel lblItemName = null;
	/**
	 * Item Name property on the dialog
	 */
	private JComponent _txtItemName = null;
	/**
	 * Model (dataset) name field. setDocumentForModelName replaces its document, which empties the
	 * text and adds a new JButtonStateController each time, so callers set the model name again
	 * afterwards.
	 */
	private JTextField _txtModelName = null;
	private ItemRevisionComboBox _txtItemRev = null;
	private JButton						_btnNewItemID = null;
	/**
	 * _btnRepItemID and _btnRevise are created only for check-in, so they stay null for
	 * register-new; code that enables them runs only in check-in branches.
	 */
	private JButton						_btnRepItemID = null;
	private JButton						_btnRevise = null;
	/**
	 * Created only when isWorkFlowEnabled is true while the required panel is built; setWorkFlow
	 * and the multi-selection workflow code check the same condition before using it.
	 */
	private JComboBox 				_cbWorkFlow = null;
	/**
	 * True after the New button assigned an item ID in register-new. syncFieldsWithItemID clears
	 * it when the ID is changed by hand, and an item type change while it is set asks through
	 * alertTCObtainedItemIDChanged whether to drop the assigned ID.
	 */
	private boolean assignItemID = false;

	private RequiredPropertiesPanel _reqPanel = null;
	/**
	 * First grid row after the fixed system rows of the required panel. removeComponents rewinds
	 * the panel's row counter to it, so descriptor rows are placed again directly below the system
	 * rows on each populate.
	 */
	private int lastRow = 0;

	/**
	 * Optional panel on the dialog
	 */
	private OptionalPanel _optPanel = null;

	/**
	 * Snapshot of the system fields taken by getPreviousSystemPropValues after each populate.
	 * setPreviousSystemPropValues writes them back when the user declines a property change and
	 * the selection has not changed.
	 */
	private String oldItemType = null;
	private String oldItemID = null;
    private String oldRevisionID = null;
	private String oldModelName = null;

	/**
	 * Local Variable to hold the selected elements
	 */
	private Collection _selectedElems = null;
	/**
	 * This field is used for setting and retrieving the Drawing element used for comparing with the Models table element
	 */
	private OperationElement _elemToRegister = null;
	/**
	 * This field is used for setting and retrieving the Model element used to be dependent on by the Drawing element
	 */
	private OperationElement _dependentElem = null;

	/**
	 * Default item name set through setDefaultItemName. Register-new uses it instead of an empty
	 * name when the item ID is cleared or discarded, and populatePropertiesPanel clears the item
	 * name only when this is empty.
	 */
	private String _itemName = null;
	/**
	 * Descriptor handed to PropertyDescriptorHelper when the required and optional panels are
	 * built. populateReqPanel and buildOptionalPanel replace it with the element's descriptor, and
	 * getPropNameAndDescList falls back between CREATE and SAVEAS when a lookup with it finds no
	 * description.
	 */
	private Descriptor _descriptor = Descriptor.CREATE;

	/**
	 * Set only while the key property listener processes a finished change. If the change is
	 * declined and the panel reverts, compareAndSetPreviousMFKValues restores the previous value
	 * only on this component, leaving the other key fields as they are.
	 */
	private Component _activeMfkComponent = null;

	private final int PREFERRED_FIELD_WIDTH = 10;

	/**
	 * This contains preference object for the Property Panel Styling data.
	 */
	private PropertiesPanelStyleData _propertiesPanelStyleData = null;

	/**
	 * In buildPanel HGAP is passed as the top and bottom inset and VGAP as the left and right
	 * inset of the single cell holding the split pane.
	 */
	public static final int 	HGAP = 2;

	public static final int 	VGAP = 2;

	// Locale Specific Strings
	private static final String LABEL_ITEMTYPE = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemType";
	/**
	 * Resource bundle keys for the labels, tooltips and messages of this panel; the methods below
	 * resolve them through the service manager's resource bundle.
	 */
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

	/**
	 * The Items Type pdm attribute name.
	 */
	private static final String ITEM_TYPE = SOAAttributeName.ITEM_TYPE.getString();
    
	private static final int OPT_PROPS = 3;
	
	private static final int REQ_PROPS = 2;

	private static final int SYS_PROPS = 1;
	
	// for special properties to be treated as documents.
	private static final String DOCUMENT_PROP_NAME = "doc_prop_name";


    /**
     * Order matters: the static interdependent LOV map shared through SOAGUIHelper is reset first,
     * then the style data is loaded, then the panels are built. initialize must run before
     * buildPanel because the required panel's placeComponents and getPropNameAndDescList read
     * _propertiesPanelStyleData while the panels are constructed.
     */
    public SOAPropertiesPanel() {
        super(new GridBagLayout());
        SOAGUIHelper._interDependentLovMap = new HashMap();
        _propertiesPanelStyleData = initialize();
        buildPanel();
    }

    /**
     * Lookup by fixed key for code that needs direct access to controls. Unknown keys return null,
     * and the Replace and Revise buttons are null outside check-in. The two map entries return the
     * live sorted maps of the required and optional panels, not copies, so changes to them affect
     * later placement.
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
        // This entry passes false, so in register-new the saveItemId user exit is not run from
        // here; the item ID field's focus-lost handler calls the same inner sync with true. While
        // _editingFields is set the sync is skipped and true is returned.
        boolean result = true;
        if (!_editingFields) {
            result = _reqPanel.syncFieldsWithItemID(false);
        }

        return result;
    }

    /**
     * Lays out the whole panel as one GridBag cell holding a vertical split pane: the scrollable
     * required panel on top and the optional tabs below. A resize weight of 0.5 shares extra
     * height evenly between them, the zero divider size hides the divider, and the zero minimum
     * sizes let either side shrink completely.
     */
    public void buildPanel() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);

        _reqPanel = new RequiredPropertiesPanel();
        JScrollPane sp = new JScrollPane(_reqPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


        // The required panel scrolls only vertically; the horizontal policy is set to never, so no
        // horizontal scroll bar appears however wide the rows become.
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sp.getViewport().add(_reqPanel);
        sp.setBorder(BorderFactory.createTitledBorder(
                rb.getString(LABEL_REQ_PROP)));

        _optPanel = new OptionalPanel();
        _optPanel.setMinimumSize(new Dimension(0, 0));

        sp.setMinimumSize(new Dimension(0, 0));
        // The optional panel is a JTabbedPane; its placeComponents hides it when no tab holds a
        // property, leaving the required panel the full height.
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, _optPanel);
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
        // Everything starts disabled; populatePropertiesPanel enables the panels once it has a
        // non-empty selection and then narrows enablement per attribute.
        enablePanels(false);
    }

    /**
     * getParentDialog resolves the top-level ancestor each time, so this works only once the panel
     * sits inside an OperationCollectionDialog; before it is in a window, getTopLevelAncestor
     * returns null and the call fails with a NullPointerException.
     */
    public void setOkButton(boolean state) {
        getParentDialog().enableOkButton(state);
    }


    public boolean isItemIDAssigned() {
        return assignItemID;
    }

    /**
     * Pushes the dialog title to the operation monitor. Nothing happens when the panel has no
     * parent dialog yet or the title is empty.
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

   /**
    * Central refresh for a new selection. It does nothing while the panel itself is disabled.
    * Otherwise it drops all descriptor components, fills the system fields for one element or
    * merges common values over several, rebuilds required and optional components per element,
    * places them, snapshots the system values for a later revert, fills descriptor values and
    * finally re-enables the listeners. For register-new only elems[0] is used as the element to
    * register, and it is read before the emptiness check, so callers must then pass at least one
    * element.
    */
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

      // isItemIDNonEditable above is true when manual item IDs are off for register-new.
      // hasSaveInitUserExit is checked reflectively against the user exit class named in the
      // resource bundle. Together with the absence of a dependent model, these decide below
      // whether a preset item ID and item name are cleared so the user must generate a new ID;
      // when a saveInit user exit exists, the values it placed in the PDM info are kept.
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
         // Receives the models the drawing depends on that are already in PDM; only the first one
         // is kept as _dependentElem, and only if the drawing also shares its item with it.
         ArrayList depModels = new ArrayList();

         // In register-new _selectedElems is left unchanged and the drawing is tracked in
         // _elemToRegister; other operations record the selection as a list, or null for a null
         // array.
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
            // An empty or null selection only disables the panels. setComponentValues then does
            // nothing, addChangedProperty(null) still clears the change record and _invokeListener
            // still ends up true.
            if (ObjectUtil.isEmpty(elems))
            {

               enablePanels(false);

            }
            else
            {
               // Fresh maps on every populate: components built for the previous selection are
               // dropped, so getComponent only finds components of the current selection and key
               // status tracking starts over.
               itemComponentMap = new HashMap();
               componentPropTypeMap = new HashMap<Component, Boolean>();

               // remove Axis-Component Mappings
               _reqPanel.removeComponents();

               // removeComponents above drops only the descriptor rows of the required panel and
               // rewinds its row counter to lastRow. Here the optional tabs are removed entirely
               // and both sorted maps are cleared, so populateReqPanel and buildOptionalPanel
               // start from empty maps.
               _optPanel.removeAll();
               _optPanel._showOptPane = false;
               _reqPanel._sortedReqMap.clear();
               _optPanel._sortedOptTabMap.clear();

               // Cleared so enablePanels(OperationElement) can recompute which shared components
               // are enabled for this selection.
               _enableComponents.clear();

               // enable the panels for the selection
               enablePanels(true);

               // Enable flags for the system fields. They are computed for every selection but
               // applied only for check-in, after all elements were processed.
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

               // Naming rule patterns are loaded for all selected elements at once, before pattern
               // models are added to the item ID and revision panels per item type below.
               SOANamingRulePatternManager nrpm =
                  SOAServiceManagerHolder.get().getNamingRulePatternManager();
               nrpm.populateNamingRulePatternsForElems(elems);

               // Single element: the system fields show this element's own values and their
               // enablement comes straight from its save action filter.
               if (elems.length == 1)
               // If only one element was selected...
               {

                  OperationElement elem = elems[0];
                  String itemType = SOAItemHelper.getItemTypeString(elem);
                  String dsType = SOADatasetHelper.getDatasetTypeString(elem);

                  SOAInfo pdmInfo = (SOAInfo)elem.getPDMInfo();
                  // notExisting is true only when the element's PDM info reports it definitely not
                  // in PDM; it later decides whether the model name may be renamed.
                  boolean notExisting = pdmInfo.isInPDM().isFalse();

                  SOASaveActionFilterCondition filter =
                     ((SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem));

                  // Item Type
                  _itemTypes.setEnabled(true);
                  // The item type combo was just enabled; for check-in the filter result replaces
                  // that later, when the enable flags are applied.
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
                     // The stored ID is cleared so the field below shows an empty ID and the user
                     // has to generate one with the New button.
                     pdmInfo.setItemID("");
                  }

                  setItemID(pdmInfo.getItemID()); // but following this up with the correct value.

                  // For check-in the item ID field follows the filter at once; the New and Replace
                  // buttons follow the same flag after the branch.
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
                     // With a dependent model and a manage-new/save-existing save action, the
                     // revision combo lists the dependent model's existing revisions; otherwise
                     // the revisions are derived from the element itself.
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
                     // Cleared under the same conditions as the item ID, and additionally only
                     // when no default item name is set, so a default name survives.
                     pdmInfo.setItemName("", null);
                  }

                  // Shows the name after the optional clear above; configureSystemComponent has
                  // already swapped in the item name component for this element.
                  setItemName(SOAItemHelper.getName(elem));

                  if (opType.isCheckIn()) // for checkin only
                     enableItmName = filter.evaluate(elem, itemNameAttrName);

                  // Model Name
                  String modelName = ((SOAInfo)elem.getPDMInfo()).getItemID();

                  // The model name starts as the element's item ID. Register-new then prefers the
                  // dependent model's dataset name when saving existing, the dataset name possibly
                  // changed by the saveInit user exit, or, with manual IDs and auto-rename both
                  // off, the CAD name. Other operations show the dataset name.
                  if(opType.isRegisterNew())
                  {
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
                  // For a model not yet in PDM the name is editable unless auto-rename is
                  // configured as always; for a model already in PDM the expression yields
                  // notExisting itself, which is false.
                  boolean renameModel = notExisting ? !cfg.getIManAutoRenameModel().isAlways() : notExisting;

                  //  IMAN specific. If dataset is not master and it is associated to a different
                  // document, then the model name is only editable when the master is not in PDM.
                  if( renameModel && !elem.isMaster() &&
                     elem.getPDMInfo().isConfAssociatedToDifferentDocInTC() )
                  {
                     OperationCollection oc = elem.getOperationCollection();
                     OperationElement master = oc.getMaster(elem);
                     // A non-master dataset associated to another document stays renamable only
                     // while its master is not in PDM yet.
                     renameModel = master.getPDMInfo().isInPDM().isFalse();
                  }

                  // Later settings win: the rename rule above first, then a revise state disables,
                  // then a SaveAs-invalid or not-clonable state disables, while any
                  // rename-required state or a clone operation enables the field again even for an
                  // existing model.
                  if (opType.isCheckIn()) // for checkin only
                  {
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
                     // This part casts without an instanceof check, so in check-in every selected
                     // element is expected to be a CheckInElement with save-as information.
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
                     // Revision enablement is applied to the revision panel and the Revise button
                     // after the branch, check-in only.
                     enableItmRev = filter.evaluate(elem, revIDAttrName);
                  }


                  // put required components to axis-component maps!
                  HashMap itemCompMap = new HashMap();
                  // Empty maps for the element's item and dataset types must exist before
                  // populateReqPanel and buildOptionalPanel run, because those methods and
                  // canAddPropertyToPanel use them without null checks. When the item type and
                  // dataset type strings are equal, both keys share the dataset map.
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

                  // Set after the panels are built while _invokeListener is still false, so if
                  // this fires a change event the item type listener's check-in and register-new
                  // branches are skipped.
                  _itemTypes.setItemType(elems);

                  // Key attribute values are written into the PDM info and onto their components
                  // here, before setComponentValues fills the other descriptor attributes.
                  setMultiFieldKeyValues(new OperationElement[]{elem}, attributeNameValue);
               }
               else if (elems.length > 1)
               {
                  // disable_components
                  _txtItemID.setEnabled(false);
                  // With several elements the item ID and model name cannot be typed directly; the
                  // revision panel starts enabled and, for check-in, is narrowed by the combined
                  // filter result after the loop.
                  _revIDPanel.setEnabled(true);
                  _txtModelName.setEnabled(false);

                  // clean tool tips
                  _txtItemID.setToolTipText(null);
                  _txtItemName.setToolTipText(null);
                  _txtModelName.setToolTipText(null);

                  // Remove document for ModelName
                  setDocumentForModelName(null);

                  // Running common values. Each starts from the first element and is merged with
                  // ObjectUtil.getCommonValue; the label passed as third argument, the various
                  // text or the default label for the item type, is what later checks look for to
                  // detect mixed values.
                  String sameItemType = "";
                  String sameItemId = "";
                  String sameItemName = "";
                  String sameModelName = "";
                  String sameWorkFlow = "";
                  String[] sameWorkFlows = new String[0];

                  _itemTypes.setEnabled(true);
                  boolean isItemNameVisible = false;

                  // Every element adds its components to the shared maps, so one loop both merges
                  // the system field values and builds the union of descriptor components for all
                  // selected types.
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

                     // The enable flags are combined with OR: once one element allows editing an
                     // attribute, later elements are not evaluated for it and the field is enabled
                     // for the whole selection.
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

                     // Rebuilds the item name component whenever this element's item type differs
                     // from the running common type, unless the types are already mixed. On the
                     // first element sameItemType is still empty, so the component is always
                     // rebuilt once.
                     if (!sameItemType
                        .equals(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault"))
                        && !sameItemType.equals(itemType))
                     {
                        _reqPanel.configureSystemComponent(elem, true, false);
                     }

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
                     // The ID shows the various label as soon as two elements have different
                     // existing item IDs.
                     sameItemId =
                        ObjectUtil.getCommonValue(sameItemId, itemId, rb
                           .getString("com.solneno.gui.JProperty.lblVarious"));

                     // the item name only counts for elements whose name descriptor is visible
                     if (SOAGUIHelper.isPropDescVisible(elem, itemNameAttrName))
                     {
                        // The first element whose item name descriptor is visible seeds the common
                        // name, so elements with a hidden name descriptor do not turn the name
                        // into various.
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

                     // The fields are updated on each pass and finally show the common value of
                     // all elements.
                     _txtItemID.setText(sameItemId);
                     boolean clearNRPatternCol = false;
                     // Pattern models are cleared only for the first element and appended for
                     // later ones, so the naming pattern panels offer the patterns of every
                     // selected item type.
                     if (i == 0)
                     {
                        clearNRPatternCol = true;
                     }
                     addNamingPatternModel(itemType, itemIdAttrName, _itemIDPanel, clearNRPatternCol);
                     addNamingPatternModel(itemType, revIDAttrName, _revIDPanel, clearNRPatternCol);

                     _txtModelName.setText(sameModelName);

                     if (isWorkFlowEnabled())
                     {
                        // The workflow combo lists the workflows common to all elements so far,
                        // with the common default selected or the various label when defaults
                        // differ.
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
                     // Elements sharing an item or dataset type reuse the existing map, so
                     // components built for an earlier element of the same type are found by
                     // canAddPropertyToPanel and not created twice.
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

                  // The item type combo and the revision combo are set from the whole selection
                  // once the loop is done.
                  _itemTypes.setItemType(elems);
                  _txtItemRev.setItemRevID(elems, false);

                  // Mixed item types: the item name becomes a plain, non-descriptor field, visible
                  // only if some element showed its name, and it is disabled together with its
                  // enable flag.
                  if (sameItemType.equals(rb
                     .getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault")))
                  {
                     _reqPanel.configureSystemComponent(null, false, isItemNameVisible);
                     setEnableFlagForFields(_txtItemName, false);
                     enableItmName = false;
                  }

                  // The common name can be the various label, which setItemName turns into the
                  // component's various state.
                  setItemName(sameItemName);

                  setMultiFieldKeyValues(elems, attributeNameValue);
               }
               // enable/disable some controls
               if (opType.isCheckIn()) // for checkin only
               {
                  // Only check-in applies the combined flags; register-new keeps the enablement
                  // set elsewhere, for example by compareItemIdAndEnablePropPanel.
                  _itemTypes.setEnabled(enableItmType);
                  _btnNewItemID.setEnabled(enableItmId);
                  _btnRepItemID.setEnabled(enableItmId);
                  _txtItemName.setEnabled(enableItmName);
                  _revIDPanel.setEnabled(enableItmRev);
                  _btnRevise.setEnabled(enableItmRev);
               }

               // Placement happens only after all elements were processed, because it walks the
               // sorted maps that populateReqPanel and buildOptionalPanel filled.
               _reqPanel.placeComponents();

               // ///////////////////////////////////
               // add this panel to optinal panel
               // ///////////////////////////////////
               _optPanel.placeComponents();

               // Snapshot of item type, item ID, revision and model name as just shown;
               // setPreviousSystemPropValues restores it when the user declines a property change.
               getPreviousSystemPropValues();

            }

            // update selected Various Components.
            setComponentValues(elems, attributeNameValue);

            // In register-new the item name, item ID and revision enablement is recomputed from
            // the filter for the drawing, and so is the descriptor component enablement.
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

            // Evaluated after the listeners are on, because disableCreateButton returns at once
            // for register-new while _invokeListener is false.
            if(opType.isRegisterNew())
               disableCreateButton();
         }
         catch (CADPDMException e)
         {
            // A CADPDMException is only logged at debug level. The panel keeps whatever was built
            // so far and, because the flag is set to true only at the end of the try block, the
            // listeners stay off until the next successful populate.
            LogHolder.log(Log.DEBUG, e);
         }
      }
   }

   /**
    * Per-element enablement of descriptor components: a component becomes enabled only when its
    * property descriptor is enabled and the save action filter accepts the attribute, and the UOM
    * tag is locked when it cannot be modified. Attributes with a default value field are skipped,
    * and a component whose descriptor is disabled is left as it is.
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
         // Item and dataset descriptor properties together; null yields nothing to enable.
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

               // Null when no component was built for the attribute in the current populate, for
               // example because it was hidden by the style data.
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
                        // The component may be disabled here; a later element can still enable it,
                        // but a component already in _enableComponents is never disabled again
                        // during this populate.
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
         LogHolder.log(Log.DEBUG, e);
      }
   }

   /**
    * Picks the dataset map when the attribute's root component class is the dataset class,
    * otherwise the item map. The result is null when no map exists for that type or no component
    * was built for the attribute; for example a dataset attribute looked up with a dataset type
    * that has no map yet gives null.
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

      return (componentMap != null) ? (Component)componentMap.get(pdmName) : null;
   }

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

    /**
     * The item name component is either a descriptor-built JProperty or a plain JTextField,
     * depending on what configureSystemComponent built; a JProperty without a value gives an empty
     * string.
     */
    public String getItemName()
    {
        String result = ""; //NLS-IGNORE//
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

    /**
     * For a JProperty the localized value replaces the plain name, an absent one becoming an empty
     * string; a plain text field has no localized value, so its plain name is returned.
     */
    public String getLocalizedItemName() {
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
        // The tooltip always echoes the stored text, so it changes together with every
        // programmatic update.
        _txtItemID.setText(itemID);
        _txtItemID.setToolTipText(_txtItemID.getText());
    }

    /**
     * The model is replaced only for a non-empty array. The selection is applied only when the
     * wanted value is in the array, so a null or unknown value keeps the new model's default
     * selection; for example allowed values {A, B} with C wanted shows A, the first entry.
     */
    public void setComboBoxValues(JComboBox comp, String[] allowedTypes, String selectedType)
    {
        if(!ObjectUtil.isEmpty(allowedTypes))
        {           
            comp.setModel(new DefaultComboBoxModel<>(allowedTypes));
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
            // Order of preference: all existing revisions of the item, then the element's own
            // revision as a single entry, then whatever the combo builds from the item type. The
            // element's revision is selected afterwards when it is known; a CADPDMException stops
            // the sequence at that point and is only logged.
            revs = SOAItemHelper.getAllExistingRevID(elem);
            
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
                _txtItemRev.setItemRevID(((SOAInfo)elem.getPDMInfo()).getItemType());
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
        // Acts only when workflows are enabled, the only case in which _cbWorkFlow exists. The
        // default workflow is appended when the valid list lacks it, so it can always be selected;
        // with no valid workflows it is the only entry.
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
            LogHolder.log(Log.DEBUG, e);
        }
    }

    /**
     * For a JProperty the various label switches the component into its various state instead of
     * storing that text. newName must not be null in that case, since it is compared with equals;
     * the tooltip always receives newName.
     */
    public void setItemName(String newName)
    {
        String result = ""; //NLS-IGNORE//
        if(_txtItemName instanceof JProperty)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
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
        // Sets the enabled state of every nested component of both panels, which overrides the
        // per-attribute enablement of enablePanels(OperationElement); populatePropertiesPanel
        // therefore calls this with true first and narrows the result afterwards.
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
        // Depth-first: the children are changed before their parent. Every Swing component is a
        // Container, so this also reaches the inner parts of compound editors and the system
        // fields inside the required panel.
        Component[] components = container.getComponents();
        for(int i= 0;i < components.length;i++ )
        {
            Component comp = components[i];
            
            if(comp instanceof Container)
                setEnableFlagForFields((Container)comp, flag);
            
            comp.setEnabled(flag);
        }
    }

    public OperationCollectionDialog getParentDialog()
    {
        // The dialog is resolved from the top-level ancestor on each call
        _parent = (OperationCollectionDialog)getTopLevelAncestor();
        // The cast fails with a ClassCastException when the top-level ancestor is another kind of
        // window, and the result is null before the panel is shown in a window.
        return _parent;
    }

    /**
     * Stores the values the user entered for the element in the mandatory attribute values map
     * under the element's CAD identifier. Attributes shown on the panel take their component
     * value; attributes without a component carry over values stored for _elemToRegister.
     * Default-value and key attributes are left out because getOperationElement puts them into the
     * PDM info and the key ID.
     */
    public void getProperties(OperationElement elem) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soh = (SOAOperationHandler)sm.getPDMOperationHandler();
        
        // Get the map
        HashMap<CADIdentifier,AttributeValueCollection> mandatoryMap = soh.getMandatoryAttrValuesMap();
        // The existing values come from _elemToRegister's identifier, while the result is stored
        // under elem's identifier; isRequiredPropEmpty passes a freshly created element, so the
        // two identifiers may differ.
        AttributeValueCollection existingValues = mandatoryMap.get(_elemToRegister.getCADIdentifier());
        String itemType = ((SOAInfo)elem.getPDMInfo()).getItemType();
        String dsType =   ((SOAInfo)elem.getPDMInfo()).getDatasetType();
       
        
        // Create the new collection
         PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
        AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
        AttributeValueCollection attrValues = sm.newAttributeValueCollection();
        
        Iterator<AttributeInfo> iter = attrInfos.getIterator();
        while(iter.hasNext())
        {
            AttributeInfo attrInfo = iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
            // Key attributes and attributes with a default value field are excluded here just as
            // in setComponentValues and enablePanels.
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
                // A value is kept when it is non-null or the property is a LOV, but not when it is
                // an empty string of a non-LOV property. Examples: a non-LOV text property holding
                // "" is skipped, a LOV property holding null is kept as a null value, and an
                // attribute without a description is kept only when its value is non-null.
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
                    // Existing values are copied only when they hold a non-null value, so an empty
                    // stored value does not overwrite anything in the new collection.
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

    /**
     * Decides whether a LOV component stays editable in a multi-selection. The attribute must pass
     * the same descriptor, filter and UOM checks as enablePanels, and the LOV must be static,
     * neither conditional nor session based, and either have no dependent properties or, without a
     * LOV object, be its own root LOV property. A CADPDMException during the first check leaves
     * the result true and only the LOV checks decide.
     */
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
            if (filter != null && SOAGUIHelper.isPropDescEnabled(elem,pdmName)) {
                //if editable then evaluate the gui filter condition
                boolean enableCmpt = filter.evaluate(elem,pdmName);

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
            LogHolder.log(e);
        }

        //if editable or filter condition is true then verify the LOV constraints 
        if (result) {
            if (propDesc.isDynamicLOV()) {
                result = false;
            } else {
                //get property name and root property name
                String propName = propDesc.getName();
                // Falls back to the property's own name when no root LOV name is set; the name
                // comparison below then always matches.
                String rootLovPropName =
                    !ObjectUtil.isEmpty(propDesc.getRootLovPropertyName()) ? propDesc.getRootLovPropertyName() :
                    propDesc.getName();
                //get lov property object
                SOALov soalov = propDesc.getLOV();
                //gui property can not have dependent properties  
                if (soalov != null) {
                    java.util.List<String> dependentProperties =
                        soalov.getDependantProperties();
                    // Any dependent property makes the LOV read-only in a multi-selection, since a
                    // value chosen for several models at once would also have to drive the
                    // dependent values.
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
        // Compares item types case-insensitively against the first element and stops at the first
        // mismatch. Null or empty input counts as all the same type, and a lookup failure keeps
        // the answer gathered up to that point.
        boolean result = true;
        String checkItemType = "";
        try
        {
            if(elems != null && elems.length > 0)
            {
                for(int i = 0; i < elems.length && result; i++)
                {
                    OperationElement elem = elems[i];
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
            // Nothing changes when the multi-model LOV option is on and all types match. Otherwise
            // mixed item types always disable the LOV, and with equal types it stays enabled only
            // when isLOVMultiSelectEditable agrees.
            if(!cfg.getCheckInMultimodelLOVEnable() || !areAllSelectedModelsSameType)
            {
                boolean setEnabled = true;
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
        // For each element the value of an attribute is taken first from the element's own
        // collection filled by getPropDescValues and otherwise from the batch fetched once for all
        // elements. Each component compares the value with what earlier elements recorded in
        // attributeNameValue and shows various on a mismatch. The element's own collection,
        // possibly with a boolean panel's UI value added, then replaces its entry in the mandatory
        // attribute values map.
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler(); 
        SOAOperationHandler pdm = (SOAOperationHandler)pdmOH;
        HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
        try
        {
            if(!ObjectUtil.isEmpty(elems))
            {
                // Computed once for the whole selection; disableMultiSelectLOVs uses it to lock
                // LOVs when item types are mixed.
                boolean areAllSelectedModelsSameType = allSelectedModelsSameType(elems);
                
                /*
                * Fetch the property values of all models at once
                * */
               AttributeValueCollection[] pdmValues = pdm.getPropDescValuesfromTC(elems);          
               // pdmValues[i] belongs to elems[i]; the loop reads the batch result by the same
               // index as the element.
               for(int i=0; i< elems.length; i++)
               {
                   OperationElement elem = elems[i];
                   String itemType = SOAItemHelper.getItemTypeString(elem);
                   String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                   AttributeValueCollection attrValues = sm.newAttributeValueCollection();
                   CADType cadType = elem.getCADIdentifier().getCADType();
                   // CAD-to-PDM attribute infos for the element's CAD type, used only to read the
                   // configured default value of dynamic LOV attributes; null when the service
                   // manager has no attribute map.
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
                           // Key attributes are filled by setMultiFieldKeyValues, and
                           // default-value attributes are shown as system fields, so neither gets
                           // a value here.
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
                           // Called before the null check on the component; with no component the
                           // value is recorded under a null key and the status is true, which
                           // affects no displayed component.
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

                                   // Example: a stored value equal to the configured default keeps
                                   // the component marked as validating; any other stored value
                                   // leaves it unmarked, because it is then no longer treated as a
                                   // dynamic LOV.
                                   if(!attrValue.isValueSetToDefault(xmlDefault))
                                   {
                                       isDynamicLOV = false;
                                   }
                
                               }
                               // Marks the component only for a dynamic LOV; it never clears a
                               // mark set earlier, for example by setMultiFieldKeyValues.
                               setIsValidateComponent(isDynamicLOV,(JProperty)comp);
                               
                               // Restrict LOV editing when multiple models are selected
                               if(elems.length > 1)
                               {
                                   SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
                                   disableMultiSelectLOVs(propDesc,comp,elem,pdmName,areAllSelectedModelsSameType);
                               }
                               
                               // A mismatch with an earlier element always wins over the element's
                               // own value, so a component stays various for the rest of this
                               // pass.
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
                           // List components take all values of the attribute rather than the
                           // single display value.
                           if(comp instanceof AbstractList)
                           {
                               value = ObjectUtil.asList(attrValue.getValues());
                           }

                           // Dates not in the expected pattern are converted to the TC date format
                           if(comp instanceof JDateTimeButton)
                           {
                               String StrValue = value.toString();
                               if(!isValidDateFormat(StrValue))
                               {
                                   value = SOAGUIHelper.convertDateToTCDateFormat(StrValue);
                               }
                           }

                                           ((JProperty)comp).setValue(value);
                                           
                                           // The real value is set first and then replaced, so a
                                           // long attribute finally shows the placeholder label,
                                           // wrapped in a one-element list for list components,
                                           // with an explanatory tooltip.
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
                                   // Without a value in the element's own collection the batch
                                   // value is shown; if the component rejects it and getValue
                                   // stays null, the text is stored as a non-validated value so it
                                   // still appears.
                                   AttributeValue pdmValue = pdmValues[i].getByPDMName(pdmName);
                                   Object value = pdmValue == null? null:pdmValue.getDisplayValue();
                                   if(value != null)
                                   {
                                       if(comp instanceof AbstractList)
                                       {
                                           value = pdmValue.getDisplayValues();
                                       }
                                       ((JProperty)comp).setValue(value);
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
                                            // A boolean panel shows a UI value even when nothing
                                            // was stored; recording it makes that value count as
                                            // entered in the mandatory values map.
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
            LogHolder.log(Log.DEBUG, e);
        }
        
    }

  /**
   * Tracks, per component, the first value seen over the selected elements and reports whether the
   * current value agrees. First sighting records the value and returns true. Later, a record
   * already holding the various label returns false; a record and a value that are both empty
   * return true; when exactly one is empty or the two differ as strings, the various label is
   * stored and false returned. Examples: A then A gives true, A then B gives false and marks
   * various, empty then empty gives true.
   */
  private boolean isAttribuetValueSameForItems( HashMap<Component, Object> nameValueMap, Object attrValue, Component comp)
  {
    boolean status = false;
    if ( comp != null && nameValueMap.containsKey(comp))
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        Object previousValue = nameValueMap.get(comp);
        if (!ObjectUtil.isEmpty(previousValue)
                    && previousValue.toString().equals(rb.getString("com.solneno.gui.JProperty.lblVarious")));
        else if ((!ObjectUtil.isEmpty(previousValue) && !ObjectUtil.isEmpty(previousValue.toString()))
                                || (!ObjectUtil.isEmpty(attrValue) && !ObjectUtil.isEmpty(attrValue.toString())))
        {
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
      // First sighting, or a null component: the value itself becomes the reference for later
      // elements.
      status = true;
      nameValueMap.put(comp, attrValue);   //insert component and the actual value in the map
    }

    return status;
  }

  /**
   * Warns before a system property change is applied to models whose properties the user already
   * edited, as tracked in _changedPropCadIds. With elements passed, those are checked; otherwise
   * the current selection, resolved against the collection. The first button stops tracking those
   * models and returns true; any other answer returns false and restores the panel through
   * reconfigurePropertiesPanel. Without an edited model among them, no dialog appears and the
   * result is true.
   */
  public boolean alertPropertyChanged(String propName, Collection elements)
  {
      boolean result = true;
      boolean changed = false;
      ArrayList modifiedPropsCADId = new ArrayList();
      Collection selectedElems = _selectedElems;
      // The default iterator is built before the elements argument is looked at, so _selectedElems
      // and the parent dialog must exist even when elements are passed.
      Iterator iter = IteratorHelper.newNoMissingIterator(selectedElems.iterator(),
                                        getParentDialog().getOperationCollectionModel().getOperationCollection());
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
          // The object named in the message depends on the property: a revision change names the
          // revision, a model name change names the dataset, and all other properties name the
          // item.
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
          int action = ah.confirm(AlertHandler.WARNING,
                                  StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChanged", new String[]{propNameStr, objNameStr}),
                                  mp,
                                  btnKeys);
          if (action == 0)
          {
            _changedPropCadIds.removeAll(modifiedPropsCADId);
          }
          else
          {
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
    // Per element, the attribute must be a key attribute of its item type and modifiable to the
    // new value. Elements without earlier edits, or whose new key matches no existing item
    // (elemsInTC holds CAD identifiers), are returned directly, while edited elements with an
    // existing item are returned only after the first button. Example: three modifiable elements,
    // one edited and existing, answered No returns the other two.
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
      // An explicit attribute name comes from the key listener's item name case, and then every
      // selected element is checked; otherwise only the collection model's iterator for the
      // selection is used.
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
            // Each element resolves the attribute from its own item type's component map, so the
            // same component can belong to an attribute for one type and to none for another.
            pdmName = getPDMNameFromComponent(itemType, component);
            if (pdmName != null)
            {
              propName = component.getName();
            }
          }
          else
          {
            // With an explicit attribute the message always names the item name property, whatever
            // attribute was passed.
            propName = rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName");
          }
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
              // Only these edited, existing elements are listed in the confirmation and added to
              // the result if the user agrees.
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
          int action = ah.confirm(AlertHandler.WARNING,
                                  StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgPropertyChangedToExisting",
                                                     new String[] {propName}),
                                  mp,
                                  btnKeys);

          if (action == 0) //Clicking yes to replace all records
          {
            _changedPropCadIds.removeAll(modifiedPropsCADId);
            elemsToUpdate.addAll(elemsWithChangedProps);
          }
          else
          {
            // On refusal the panel is reverted only when no other element is going to be updated;
            // otherwise the elements without edits still receive the change.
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
      LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
    }
    return elemsToUpdate;
  }

  /**
   * Undo path after a declined change. When the dialog's current selection contains models that
   * were not in the last populated selection, the panel is rebuilt for the current selection;
   * otherwise only the snapshot of system values and the active key value are restored.
   */
  private void reconfigurePropertiesPanel()
  {
    Collection<OperationElement> selectedElemsOld = _selectedElems;
    Collection<OperationElement> selectedElemsNew = getParentDialog().getSelectedElements(false);
    if (!selectedElemsOld.containsAll(selectedElemsNew))
    {
      OperationElement[] elems = new OperationElement[selectedElemsNew.size()];
      elems = selectedElemsNew.toArray(elems);
      populatePropertiesPanel(elems);
    }
    else
    {
      setPreviousSystemPropValues(); //call method to revert the system properties
    }
  }

  /**
   * Listener for non-key descriptor properties. Each propValueChanged event goes to
   * addChangedProperty with the event source, which ignores it while _invokeListener is off. It is
   * returned as a one-element array because JProperty.addListeners takes an array.
   */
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
    // isRegNew is read once when the listener is created, so it reflects the operation type at the
    // time the component was built.
    final boolean isRegNew = ServiceManagerHolder.get().getOperationType().isRegisterNew();
    EventListener result = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        // A finished key edit is applied only while listeners are on. The component is kept in
        // _activeMfkComponent during the update so a revert restores just that field, and a
        // component without a name is taken to be the item name field, since descriptor widgets
        // are named after their labels.
        if (propName.equals("mfkPropValueChanged") && _invokeListener)
        {
          try
          {
            Component comp = (Component) evt.getSource();
            _activeMfkComponent = comp;
            SOAAttributeName pdmName = null;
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
          // Editing events mark the fields as being edited only in register-new and only for a
          // non-empty value; the event's new value must not be null because it is converted with
          // toString.
          if (isRegNew && !ObjectUtil.isEmpty(evt.getNewValue().toString()))
          {
            setEditingFields(true);
          }
          disableCreateButton(); //Disable the create button
          setEditingSystemField(null);
        }

        // Register-new re-evaluates the Create button after every event of this listener,
        // including events already handled above.
        if (isRegNew)
        {
          disableCreateButton(); //Disable the create button
        }
      }
    };
    return result;
  }

  /**
   * Records user changes. With a widget while listeners are on, the widget is remembered once and,
   * in check-in, its value is pushed to every selected model; in other operations a change to a
   * required component re-evaluates the Create button. A null widget, or any call while listeners
   * are off, discards the record.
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
    // For each model of the operation within the selection, finds which of its item or dataset
    // component maps holds the component and which attribute it is mapped to. Non-key attributes
    // allowed by the filter and descriptor are written to the mandatory values map and the PDM
    // info, the model is marked as edited, and models sharing its key outside the selection get
    // the same value. All touched models are repainted once at the end.
    Collection selectedElems = getParentDialog().getSelectedElements(false);
    Iterator iter = ( (SOACheckInCollectionModel)getParentDialog().
                     getOperationCollectionModel()).getModelsIteratorForOperation(selectedElems);
    // A set, so a model updated directly and again as a key sibling of another selected model is
    // repainted only once.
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

        // Models whose type maps do not hold this component are skipped, so a component built for
        // one item type is not applied to models of other types.
        if (componentMap != null && componentMap.containsValue(component))
        {
          SOAAttributeName pdmName = null;
          // Reverse lookup by identity; since containsValue succeeded, the loop stops on the key
          // whose component is this one.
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
            // The same two checks as enablePanels, so a value reaches only models on which the
            // component would have been enabled.
            if (filter.evaluate(elem, pdmName) && SOAGUIHelper.isPropDescEnabled(elem, pdmName))
            {
              updateMandatoryAttrValuesMap(pdmName, elem, value, localizedValue);
              //Code to modify the item's properties
              if (!_changedPropCadIds.contains(elem.getCADIdentifier()))
              {
                _changedPropCadIds.add(elem.getCADIdentifier());
              }
              // The raw value is also written into the PDM info, while the mandatory values map
              // receives it paired with its localized form.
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
   * Propagates a value from one element to the other elements of its collection that share its key
   * ID and are not among the models selected in the dialog, so every row of the same item shows
   * the same item-level value. The name Workflow sets the workflow name; any other name must be an
   * SOAAttributeName and is propagated only for item or item revision level properties and only to
   * elements whose filter and descriptor allow it.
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
          boolean isWorkflow = propName.toString().equalsIgnoreCase("Workflow");
          if (!isWorkflow)
          {
              pdmName = (SOAAttributeName) propName;

              // Dataset-level properties are not shared between rows of one item, so they are not
              // propagated.
              if (pdmName.isItemOrItemRevisionLevelProperty())
              {
                  AttributeInfo info = new AttributeInfo("", propName);
                  PropertyValue propertyValue = new PropertyValue(value, localizedValue);
                  attrValue = new AttributeValue(info, propertyValue);
              }
          }

          if (isWorkflow || attrValue != null)
          {
              OperationCollection c = elem.getOperationCollection();

              if (c != null)
              {
                  PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
                  // Key ID of the source element, new or existing; rows with an equal key ID
                  // belong to the same item.
                  MultiFieldKeyID mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
                  Iterator<OperationElement> iter = c.getIterator();

                  while (iter.hasNext())
                  {
                      OperationElement otherElem = iter.next();
                      MultiFieldKeyID otherMFKID = SOAItemHelper.getNewOrExistingMFKID(otherElem);
                      SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(otherElem);

                      // The element itself and models in the dialog selection are skipped, because
                      // the caller updates those itself.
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
                          // Only rows actually changed are reported, keyed by CAD identifier so
                          // each appears once.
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

    /**
     * Stores the value of a mandatory attribute for the element in the
     * mandatory attribute values map of the PDM operation handler, unless
     * the attribute has a default value field.
     * 
     * @param pdmName = attribute name of the mandatory attribute
     * @param elem = element we are working with
     * @param value = value of the attribute to save
     * @param localizedValue = localized value of the attribute
     */
    private void updateMandatoryAttrValuesMap(SOAAttributeName pdmName,
            OperationElement elem, Object value, Object localizedValue)
    {
        try
        {
            // get attribute info from item revision descriptor
          
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(
                        elem);
                // The attribute must belong to the element's combined item and dataset descriptor
                // properties, otherwise nothing is stored. An existing value object for the
                // attribute is updated in place and passed to add again, a new collection is
                // created when the element has none, and the collection is put back under the
                // element's CAD identifier.
                AttributeInfoCollection infos = 
                    pdh.getAllDescriptorProperties( 
                        SOAItemHelper.getItemTypeString(elem), 
                        SOADatasetHelper.getDatasetTypeString(elem));
                AttributeInfo info = null;
                if (infos != null)
                {
                    info = infos.getByPDMName(pdmName);
                    if (info != null && !pdmName.hasDefaultValueField())
                    {
                        PDMOperationHandler poh = ServiceManagerHolder.get()
                                .getPDMOperationHandler();
                        AttributeValueCollection avc = (AttributeValueCollection) poh
                                .getMandatoryAttrValuesMap().get(
                                        elem.getCADIdentifier());
                        if (avc == null)
                        {
                            avc = ServiceManagerHolder.get()
                                    .newAttributeValueCollection();
                        }
                        AttributeValue attrValue = avc
                                .getByPDMName(pdmName);
                        if (attrValue == null)
                        {
                            attrValue = new AttributeValue(info);
                        }

                        PropertyValue propValue = new PropertyValue(value,
                                localizedValue);
                        attrValue.setValue(propValue);

                        avc.add(attrValue);
                        poh.getMandatoryAttrValuesMap().put(
                                elem.getCADIdentifier(), avc);
                    }
                }
          
        } catch (ProgrammerException e)
        {
            LogHolder.debug(e);
        } catch (CADPDMException e)
        {
            LogHolder.debug(
                "Error getting property descriptor from ", elem);
            LogHolder.debug(e);
        }
    }

    /**
     * Returns <code>true</code> if the current operation is checkin and
     * work flow is enabled, otherwise it is <code>false</code>.
     * 
     * @return <code>true</code> if workflow is enabled, otherwise
     *         <code>false</code>.
     */
    private boolean isWorkFlowEnabled()
    {
        // Example: check-in with the clone sub-type gives false even when workflows are enabled in
        // the configuration, and any operation other than check-in always gives false.
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();
        boolean isCheckInOp = sm.getOperationType() == OperationType.CHECKIN;
        boolean isDisabledCheckInSubOp = sm.getOperationSubType().isClone();
        result = isCheckInOp && !isDisabledCheckInSubOp ? cfg
                .isWorkFlowEnabled() : false;
        return result;
    }

    /**
     * Validates the models for a SaveAs operation.
     * 
     * @param elems collection of OperationElement
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    private boolean validateModelsForSaveAs(
            Collection<OperationElement> elems) throws CADPDMException
    {
        // SaveAs flavour of the check below; only the alert texts depend on the operation name.
        return validateModelsForSaveAs(elems, "SaveAs");
    }

    /**
     * Loads the deep copy data of the models for the given operation and
     * alerts the user about the models for which this failed.
     * 
     * @param elems collection of OperationElement
     * @param operation name of the operation, e.g. "SaveAs" or "Revise"
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    private boolean validateModelsForSaveAs(
            Collection<OperationElement> elems, String operation)
            throws CADPDMException
    {
        // Loading deep copy data is the check: models for which it fails are listed in one error
        // alert, with texts for Revise or for SaveAs, and the result is false when any model
        // failed. The operation name is also handed to SOADeepCopyDataHelper.
        boolean validationSuccess = true;
        ServiceManager sm = ServiceManagerHolder.get();
        SOADeepCopyDataHelper sdh = new SOADeepCopyDataHelper(elems, true,
                operation);
        Collection<OperationElement> erredModels = sdh.loadDeepCopyData();
        if (!ObjectUtil.isEmpty(erredModels))
        {
            validationSuccess = false;
            String msg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAs";
            String detailMsg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAsDtl";
            if ("Revise".equalsIgnoreCase(operation))
            {
                msg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrRevise";
                detailMsg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrReviseDtl";
            }
            MessagePrinter mp = new ListPrinter(detailMsg, erredModels);
            AlertHandler ah = sm.getAlertHandler();
            ah.alert(AlertHandler.ERROR, msg, mp);
        }
        return validationSuccess;
    }

    /**
     * This method checks whether a model need a SaveAs before the Item ID property can be changed. 
     * 
     * Only models whose item type has the item ID as a multi-field key
     * attribute are validated.
     * 
     * @param elems collection of OperationElement
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    public boolean validateModelsForSaveAsOnItemIdChange(
            Collection<OperationElement> elems) throws CADPDMException
    {
        boolean validationSuccess = true;
        Collection<OperationElement> elemsItemIdMfk = new HashSet<OperationElement>();

        SOAAttributeName itemid = new SOAAttributeName(
                SOAAttributeName.ITEM_ID.getString());
        Iterator<OperationElement> elemsiter = elems.iterator();
        // Caches per item type whether the item ID is a key attribute, so isMFKAttribute runs once
        // per type. Elements of such types are validated together, and when there are none the
        // result is true without any validation.
        HashMap<String, Boolean> processedItemTypesState = new HashMap<String, Boolean>();  
        OperationElement elem;
        
        while (elemsiter.hasNext())
        {
            elem = elemsiter.next();
            String itemType = ((SOAInfo)elem.getPDMInfo()).getItemType();
            Boolean isItemIdMfk = processedItemTypesState.get(itemType);
            if (isItemIdMfk == null)
            {
                // first time processing item type, determine and store 
                // in hashmap
                isItemIdMfk = itemid.isMFKAttribute(itemType);
                processedItemTypesState.put(itemType, isItemIdMfk);
                if(isItemIdMfk)
                {
                    elemsItemIdMfk.add(elem);
                }
            }
            else if(isItemIdMfk) 
            {
                elemsItemIdMfk.add(elem);
            }
            
           
        }
        if (!ObjectUtil.isEmpty(elemsItemIdMfk))
        {
                validationSuccess = validateModelsForSaveAs(elemsItemIdMfk);
        }

        return validationSuccess;
    }

    /**
     * Processes the do generate item ID action.
     * 
     * @throws UserCancelException
     */
    private void doGenerateItemID() throws UserCancelException
    {
        // Check-in New button. Commits pending table edits, adds master parents to the selection
        // as configured, validates models whose item ID is part of the key, then generates IDs
        // through changeItemID in the first runnable and, in the second, refreshes the table and
        // reselects the models with retained values. A null selection or failed validation clears
        // busy and throws UserCancelException.
        LogHolder.entering("SOAPropertiesPanel.doGenerateItemID");
        LogHolder.beginPerfSum();
        getParentDialog().stopEditing();
        getParentDialog().setBusy(true);
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.enable(getParentDialog());
        om.start("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel."
                + "msgDoGenerateItemID", -1);
        Collection sOld = null;
        Collection sNew = null;
        Collection elems = null;
        try
        {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm
                    .getFilterManager().getCheckInOperandFilter();
            sOld = getParentDialog().getSelectedElements(false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);
            // addMasterParentsToSelection returns null when it has nothing to add, and the dialog
            // selection is then used as it is.
            elems = sNew == null ? sOld : sNew;
            
            if (elems == null || !validateModelsForSaveAsOnItemIdChange(elems))
            {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }
        } catch (UserCancelException e)
        {
            // The cancel thrown just above also passes through here; a new UserCancelException
            // reaches the button handler, which ignores it.
            getParentDialog().setBusy(false);
            throw new UserCancelException();
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        final Collection sNewRunnable = sNew;
        final Collection sOldRunnable = sOld;
        final Collection elemsRunnable = elems;

        SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog()
                .getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel
                .getItemIDHelper();
        ArrayList elemsInTC = new ArrayList();
        ArrayList elemsNotInTC = new ArrayList();
        final HashMap attrValMap = new HashMap();

        String className = sm.getResourceBundle().getString(
                "com.solneno.cadpdm.soa.SOACheckInValidator." +
                "UserExitsClassName");
        // Checked reflectively against the user exit class named in the resource bundle. With a
        // saveNew user exit, the exit supplies the values to retain; without one, the current
        // mandatory values of all models are captured here, before their IDs change.
        final boolean hasSaveNewUserExit = ReflectMethodUtil
                .isMethodImplemented(className, "saveNew", new Class[] {String.class});

        if (!hasSaveNewUserExit)
        {
            Iterator itr = elemsRunnable.iterator();
            while (itr.hasNext())
            {
                OperationElement elem = (OperationElement) itr.next();
                elemsNotInTC.add(elem.getCADIdentifier());
            }
            // The captured values are keyed by the old CAD identifiers; updateAttrMap later moves
            // them to the keys given by the helper's identifier map.
            attrValMap.putAll(retainValuesForElementsNotExistingInPDM(elemsNotInTC));
        }

        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    // resolve the selection
                    Iterator iter = null;
                    // Iterates the master-expanded selection sorted by the collection model when
                    // it exists, otherwise the dialog selection, skipping elements no longer in
                    // the collection.
                    if (sNewRunnable == null)
                    {
                        iter = IteratorHelper
                                .newNoMissingIterator(sOldRunnable.iterator(),
                                        getParentDialog()
                                                .getOperationCollectionModel()
                                                .getOperationCollection());
                    } else
                    {
                       
                        Collection newElements = getParentDialog()
                               .getOperationCollectionModel().sortOperationElements(sNewRunnable);
                       iter = IteratorHelper.newNoMissingIterator(
                               newElements.iterator(), getParentDialog()
                                        .getOperationCollectionModel()
                                        .getOperationCollection());
                    }
                    
                    ((SOACheckInCollectionModel) getParentDialog()
                            .getOperationCollectionModel()).changeItemID(iter,
                            getParentDialog(), helper);
                } catch (Exception e)
                {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };
        // Second runnable for invokeOnSeparateThread: fires the data-change events and reselects
        // the models with either the user exit's values or the captured ones.
        Runnable swingr = new Runnable()
        {
            public void run()
            {
                getParentDialog().getOperationCollectionModel()
                        .fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel()
                .fireTableDataChanged();
                if (hasSaveNewUserExit)
                {
                    // retain selection
                   retainSelection(elemsRunnable, helper.getAttrValueMapforUserExit(), null);
                } else
                {
                    
                    HashMap cadIDMap = new HashMap();
                    cadIDMap.putAll(helper.getCADIdentifierMap());
                    updateAttrMap(cadIDMap, attrValMap);
                    // retain selection
                    retainSelection(elemsRunnable, attrValMap, null);
                }
                LogHolder.printPerfSum("Save Generate New Item IDs");
                LogHolder.exiting("SOAPropertiesPanel.doGenerateItemID");
            }
        };
        getParentDialog().invokeOnSeparateThread(r, swingr);
        om.disable();
        getParentDialog().setBusy(false);
    }

    /**
     * Processes the do replace item ID action.
     * 
     * @throws UserCancelException
     */
    private void doReplaceItemID() throws UserCancelException
    {
    	// Check-in Replace button outside cloning. Without a saveReplace user exit, a
    	// SOAItemIDDialog asks for a string edit and each model's new ID is computed from its old
    	// ID with it; models whose new ID matches an existing item and that carry user edits
    	// trigger a confirmation, and on refusal those models are left out of the change.
    	LogHolder.log(Log.INFO,"PERF: Replace Item Id Begins");
        SOAItemIDDialog _itemIDDialog = null;
        getParentDialog().stopEditingAndRestoreSelection();
        getParentDialog().setBusy(true);
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = ServiceManagerHolder.get()
                .getOperationMonitor();
        Collection elems = null;
        Iterator selection = null;
        Collection sOld = null;
        Collection sNew = null;
        // The monitor is only enabled later, inside the first runnable, once the user has
        // confirmed the ID dialog.
        om.disable();
        try
        {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm
                    .getFilterManager().getCheckInOperandFilter();
            sOld = getParentDialog().getSelectedElements(false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);
            elems = sNew == null ? sOld : sNew;
            if (!validateModelsForSaveAsOnItemIdChange(elems))
            {
                throw new UserCancelException();
            }
        } catch (UserCancelException e)
        {
            getParentDialog().setBusy(false);
            throw new UserCancelException();
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        LogHolder.log(Log.USEREXIT_DEBUG,
                "Checking whether the user exit method saveReplace() is implemented by user.");
        String className = sm.getResourceBundle().getString(
                "com.solneno.cadpdm.soa.SOACheckInValidator." +
                "UserExitsClassName");
        final boolean hasSaveReplaceUserExit = ReflectMethodUtil
                .isMethodImplemented(className, "saveReplace",
                        new Class[] {String.class});
        
        try
        {
            // The dialog is only created when no user exit is defined; with the user exit the
            // change runs without asking for an edit.
            if (!hasSaveReplaceUserExit && _itemIDDialog == null)
            {
                // > only initialize if no user exit defined
                _itemIDDialog = new SOAItemIDDialog(
                        getParentDialog());
            }
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        final SOAItemIDDialog localIdDialog = hasSaveReplaceUserExit ? null
                : _itemIDDialog;

        final Collection sNewRunnable = sNew;
        final Collection sOldRunnable = sOld;
        final Collection elemsRunnable = elems;
 
        final SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog()
                .getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel
                .getItemIDHelper();
        ArrayList elemsInTC = new ArrayList();
        ArrayList elemsNotInTC = new ArrayList();
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    boolean executeReplace = true;
                    StrEdit se = null;
                    // Cancelling the ID dialog skips the replacement, while the second runnable
                    // still refreshes the table and reselects.
                    if (localIdDialog != null)
                    {
                        if (localIdDialog.activate())
                        {
                            se = localIdDialog.getEditor();
                            om
                                    .enable(getParentDialog());
                            om.start(
                                    "com.solneno.cadpdm.soa.gui."
                                            + "SOAPropertiesPanel.msgDoReplaceItemID",
                                    -1);
                            LogHolder.beginPerfSum();
                        } else
                        {
                            executeReplace = false;
                        }
                    }
                    if (executeReplace)
                    {
                        Iterator iter = null;
                        if (sNewRunnable != null)
                        {
                           iter = sNewRunnable.iterator();
                        } else
                        {
                            iter = sOldRunnable.iterator();
                        }
                        iter = IteratorHelper
                                .newNoMissingIterator(
                                        iter,
                                        getParentDialog()
                                                .getOperationCollectionModel()
                                                .getOperationCollection());
                        if (!hasSaveReplaceUserExit)
                        {
                            Iterator elemItr = elemsRunnable.iterator();
                            HashMap newItemIds = new HashMap();
                            while (elemItr.hasNext())
                            {
                                OperationElement element = 
                                    (OperationElement) elemItr.next();
                                SOAInfo info = 
                                    (SOAInfo) element.getPDMInfo();
                                String oldID = info.getItemID();
                                String newID = null;
                                ArrayList editors = new ArrayList();
                                editors.add(se);
                                // Each model's new ID is computed from its own old ID with the
                                // single editor wrapped in a list, so one edit can yield different
                                // IDs per model.
                                newID = helper.editItemID(editors, oldID);
                                newItemIds.put(element, newID);
                                
                            }
                            //find existing Items in the TC
                            findExistingItems(elemsInTC, elemsNotInTC, 
                                    _txtItemID, newItemIds, elemsRunnable);
                            //alert user about changed property
                            boolean aborted = !getParentDialog()
                                    .alertPropertyChange("Item ID", 
                                            elemsInTC, _changedPropCadIds);
                            // On refusal, models whose new ID matches an existing item are removed
                            // from the iterator; those among them whose own PDM info says not in
                            // PDM still keep their values through elemsNotInTC.
                            if (aborted)
                            {
                                //Remove the selected items which already existing in TC
                                ArrayList elemInTCColl = new ArrayList();
                                Iterator itr = elemsInTC.iterator();
                                while (itr.hasNext())
                                {
                                    CADIdentifier cadID = (CADIdentifier) itr
                                            .next();
                                    OperationElement opElem = 
                                        getParentDialog()
                                            .getOperationCollectionModel()
                                                    .getOperationCollection()
                                                    .get(cadID);
                                    elemInTCColl.add(opElem);
                                    // elements not yet in the PDM keep their values
                                    if (opElem.getPDMInfo().isInPDM().isFalse())
                                    {
                                        elemsNotInTC.add(cadID);
                                    }
                                }
                                iter = IteratorHelper.newNonMemberIterator(iter, elemInTCColl);
                            }
                        }
                        soaCheckInModel.changeItemID(iter, se,
                                getParentDialog(), helper);
                        // Models whose new ID is new to PDM are no longer tracked as edited.
                        _changedPropCadIds.removeAll(elemsNotInTC);
                    }
                } catch (Exception e)
                {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };
        Runnable swingr = new Runnable()
        {
            public void run()
            {
                getParentDialog().getOperationCollectionModel()
                        .fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel()
                .fireTableDataChanged();
                //retain selection
                if (hasSaveReplaceUserExit)
                {
                    retainSelection(elemsRunnable, helper.getAttrValueMapforUserExit(), null);
                }
                else
                {
                    // Unlike the generate path, the values to retain are read when this second
                    // runnable runs, for the models collected by the first runnable.
                    HashMap attrValMap = 
                        retainValuesForElementsNotExistingInPDM(elemsNotInTC);
                    HashMap cadIDMap= new HashMap();
                    cadIDMap.putAll(helper.getCADIdentifierMap());
                    updateAttrMap(cadIDMap, attrValMap);
                    //retain selection
                    retainSelection(elemsRunnable, attrValMap, null);
                }
                LogHolder.log(Log.INFO,"PERF: Replace Item Id Ends");
                LogHolder.printPerfSum("Save Replace item id");
            }
        };
        getParentDialog().invokeOnSeparateThread(r, swingr);
        om.disable();
        getParentDialog().setBusy(false);
    }

    /**
     * Clone variant of Replace. Without a saveReplace user exit, a SOAReplaceKeyDialog edits the
     * keys of the operand elements and its completion listener refreshes the table and restores
     * the selection with the dialog's attribute values; with the user exit, changeItemID runs
     * directly and the selection is restored at once. The monitor is restarted with the dialog
     * title at the end.
     */
    private void doReplaceKeyField() throws UserCancelException {
        LogHolder.log(Log.INFO, "PERF: Replace Item Id Begins");

        getParentDialog().stopEditingAndRestoreSelection();

        getParentDialog().setBusy(true);

        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();

        Collection elems = null;
        Iterator selection = null;

        Collection sOld = null;
        Collection sNew = null;

        om.disable();

        try {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm.getFilterManager().getCheckInOperandFilter();

            sOld = getParentDialog().getSelectedElements(false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);

            elems = (sNew == null) ? sOld : sNew;
            if (elems == null || !validateModelsForSaveAsOnItemIdChange(elems)) {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }

        } catch (UserCancelException e) {
            getParentDialog().setBusy(false);
            throw new UserCancelException();

        } catch (Exception e) {
            sm.getAlertHandler().alert(e, null);
        }

        LogHolder.log(Log.USEREXIT_DEBUG, "Checking whether the user exit method saveReplace() is implemented by user.");
        String className = sm.getResourceBundle().
                getString("com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName");
        boolean hasSaveReplaceUserExit = ReflectMethodUtil.isMethodImplemented(className, "saveReplace", String.class);

        SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog().getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel.getItemIDHelper();

        try {            
            // Captured before any replacement, so the completion listener can reselect exactly the
            // models selected when the button was pressed.
            final Collection selectedElements = getParentDialog().getSelectedElements( false );            
            new HashMap();

            if (!hasSaveReplaceUserExit) {
                final SOAReplaceKeyDialogModel replaceKeyDialogModel = new SOAReplaceKeyDialogModel(
                        IteratorHelper.newOperandIterator(elems.iterator()), getParentDialog(),
                        soaCheckInModel, helper, _changedPropCadIds);
                final SOAReplaceKeyDialog replaceKeyDialog = new SOAReplaceKeyDialog(getParentDialog(), replaceKeyDialogModel);
                replaceKeyDialogModel.setSOAReplaceKeyView(replaceKeyDialog);

                // Runs when the key replacement completes: the panel is rebuilt from the replaced
                // elements and the models selected at the start are selected again.
                replaceKeyDialogModel.addReplaceKeyCompleteListener(new ReplaceKeyCompleteListener() {
                    public void replaceKeyComplete(ReplaceKeyCompleteEvent e) {
                        try {
                            getParentDialog().setBusy(false);

                            getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
                            getParentDialog().getOperationCollectionModel().fireTableDataChanged();

                            retainSelection(e.getElementsReplaced(), replaceKeyDialogModel.getAttributeValueMap(), selectedElements);
                        } catch (Exception ex) {
                            LogHolder.log(ex);
                        } finally {
                            getParentDialog().setBusy(true);
                        }
                    }
                });

                om.start(replaceKeyDialog.getTitle(), -1);
                replaceKeyDialog.activate();
            } else {
                Iterator iter = null;
                iter = elems.iterator();
                soaCheckInModel.changeItemID(iter, null, getParentDialog(), helper);
                retainSelection(elems, helper.getAttrValueMapforUserExit(), selectedElements);
            }
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, null);
        }

        om.start(getParentDialog().getTitle(), -1);
        om.disable();
        getParentDialog().setBusy(false);
    }

    /**
     * Check-in Revise button. Widens the selection with other PDM models of the same items, checks
     * family table consistency when isSwim, adds master parents per the revise setting, validates
     * deep copy data for Revise, then assigns new revision IDs with SOARevIDHelper in the first
     * runnable and reselects in the second.
     */
    private void doGenerateRevID() throws UserCancelException {
        getParentDialog().stopEditing();

        getParentDialog().setBusy(true);

        final ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        Collection elems = null;
        final Collection sOldRunnable;
        final Collection sNewRunnable;
        final Collection elemsRunnable;

        Collection sOld = null;
        Collection sNew = null;

        sm.getSynchronizationHandler();

        try {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            sOld = getParentDialog().getSelectedElements(false);
            // Extends the collection returned by the dialog in place, so that collection must
            // accept additions.
            addOtherModelsWithSameItem(sOld);
            if (sm.isSwim())
                validateModelConfigurationsForRevise(sOld, false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoReviseMasterParents(), f, sOld.iterator());

            elems = (sNew == null) ? sOld : sNew;

            // A failed Revise validation clears busy and cancels; the catch below also disables
            // the monitor.
            if (elems == null || !validateModelsForSaveAs(elems, "Revise")) {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }
        } catch (UserCancelException e) {
            getParentDialog().setBusy(false);
            om.disable();
            throw new UserCancelException();
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, null);
        }

        sNewRunnable = sNew;
        sOldRunnable = sOld;
        elemsRunnable = elems;

        Runnable r = new Runnable() {
            public void run() {
                try {
                    SOARevIDHelper helper = new SOARevIDHelper();

                    if (sNewRunnable == null) {
                        Iterator iter = IteratorHelper.newNoMissingIterator(sOldRunnable.iterator(),
                                getParentDialog().getOperationCollectionModel().getOperationCollection());
                        helper.changeRevID(iter);
                    } else {
                        Iterator iter = IteratorHelper.newNoMissingIterator(sNewRunnable.iterator(),
                                getParentDialog().getOperationCollectionModel().getOperationCollection());
                        helper.changeRevID(iter);
                    }
                } catch (Exception e) {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };


        Runnable swingr = new Runnable() {
            public void run() {
                getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel().fireTableDataChanged();

                retainSelection(elemsRunnable);
            }

        };

        getParentDialog().invokeOnSeparateThread(r, swingr);

        om.disable();

        getParentDialog().setBusy(false);
    }

    /**
     * Adds to the given selection the other models of the collection that are
     * in PDM and share an existing item ID with one of the selected models.
     *
     * @param selectedElemCol collection of elements/models selected on
     *                        create/check-in panel.
     */
    public void addOtherModelsWithSameItem(Collection selectedElemCol) throws CADPDMException {
        // Existing item IDs of the selected models; other models of the collection are matched
        // against this set.
        if (selectedElemCol != null) {
            ArrayList<OperationElement> elemsToBeAdded = new ArrayList<OperationElement>();

            Iterator<OperationElement> selectedElemsIter = selectedElemCol.iterator();
            HashSet<String> itemToCheckInColSet = new HashSet<String>();

            while (selectedElemsIter.hasNext()) {
                OperationElement selectedElem = selectedElemsIter.next();
                String selectedElemItem = SOAItemHelper.getExistingItemID(selectedElem);

                itemToCheckInColSet.add(selectedElemItem);
            }

            if (!ObjectUtil.isEmpty(itemToCheckInColSet)) {

                OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
                Iterator<OperationElement> collectElemsIter = c.getIterator();

                while (collectElemsIter.hasNext()) {
                    OperationElement collectElem = collectElemsIter.next();

                    // Only models outside the selection that are themselves in PDM are added; the
                    // caller's collection is extended in place and the additions are logged.
                    if (!selectedElemCol.contains(collectElem)) {
                        String collectElemItem = SOAItemHelper.getExistingItemID(collectElem);

                        if (itemToCheckInColSet.contains(collectElemItem) &&
                                collectElem.isInPDM()) {
                            elemsToBeAdded.add(collectElem);
                        }
                    }
                }

            }

            if (!ObjectUtil.isEmpty(elemsToBeAdded)) {
                selectedElemCol.addAll(elemsToBeAdded);

                String msg = "Following models were added to selected models because they are in same Item Revision as the selected models for the operation: ";
                LogHolder.log(Log.DEVELOPER_DEBUG, msg + elemsToBeAdded);
            } else {
                LogHolder.log(Log.DEVELOPER_DEBUG, "No models added to selected models.");
            }
        }
    }

    /**
     * Refreshes the table, re-populates create-descriptor property values for the elements, adds
     * the elements that population reports as updated, rebuilds the panel for the union and asks
     * the dialog to select either the given elements or addToSelection later. A null collection
     * only refreshes the table.
     */
    public void retainSelection(Collection elems, HashMap attrValueMap, Collection addToSelection) {
        try {
            getParentDialog().getOperationCollectionModel().fireTableDataChanged();
            if (elems != null) {
                OperationElement[] elemsArray = new OperationElement[elems.size()];
                elemsArray = (OperationElement[]) elems.toArray(elemsArray);

                List<OperationElement> updatedElems = new ArrayList<OperationElement>();
                PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();

                // An empty or null map is passed on as null.
                if (ObjectUtil.isEmpty(attrValueMap))
                    updatedElems = pdmOH.populateCreateDescPropValues(elemsArray, null);
                else
                    updatedElems = pdmOH.populateCreateDescPropValues(elemsArray, attrValueMap);

                // The union goes through a HashSet, so the order passed to populatePropertiesPanel
                // is not the caller's order; with several elements this changes which element
                // seeds the common values.
                HashSet<OperationElement> allElems = new HashSet(ObjectUtil.asList(elemsArray));
                allElems.addAll(updatedElems);

                int size = allElems.size();
                elemsArray = allElems.toArray(new OperationElement[size]);
                populatePropertiesPanel(elemsArray);

                getParentDialog().addToSelectionLater((addToSelection == null) ? elems : addToSelection);
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, e);
        }
    }

    // panel of the required properties, kept sorted by PropertyComparator
    class RequiredPropertiesPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Next free grid row; advanced by each placed row and rewound to lastRow by
         * removeComponents.
         */
        private int row = 0;
	    /**
	     * isReqComponent tests membership in this list, and movePropertyToRequiredPanel adds moved
	     * optional components to it.
	     */
	    private ArrayList components = new ArrayList(); //stores the label, property columns
        /**
         * Keys are [pdmName, propDesc] lists ordered by PropertyComparator, values {label, widget}
         * arrays. Lists compare by content, so an attribute with an equal description maps to one
         * entry.
         */
        private TreeMap _sortedReqMap = new TreeMap(new PropertyComparator());

        /**
         * Construction builds all fixed rows and assigns the outer panel's system fields, such as
         * _itemTypes, _txtItemID, _txtItemRev and the buttons, so those fields exist only once
         * buildPanel has created this panel.
         */
        public RequiredPropertiesPanel() {
            super(new GridBagLayout());
            buildRequiredPanel();
        }

        public TreeMap getSortedReqTabMap() {
            return _sortedReqMap;
        }

        /**
         * Builds the fixed rows in order: item type, item ID with buttons, revision, item name,
         * model name if shown, workflow if enabled. It then records lastRow and places the
         * required descriptor properties of the default types. placeSystemComponent assumes the
         * item name is on row 3, so the rows above it must stay at three.
         */
        public void buildRequiredPanel() {
            ServiceManager sm = ServiceManagerHolder.get();
            OperationType opType = sm.getOperationType();
            SOAServiceManagerHolder.get();
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            Config cfg = ServiceManagerHolder.get().getConfig();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            // The default type also serves as the dataset type whenever no element is given.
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
            _itemTypes.setItemType(defaultPDMType);
            String itemType = _itemTypes.getItemType();
            // Added after the default type is set, so the initial setItemType does not reach this
            // listener.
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
            // Manual item ID entry follows the create setting, except that register-new with
            // manual IDs disabled locks the field; register-new with manual IDs enabled still
            // follows the create setting.
            boolean itemIDManualEditDisabled = !cfg.getCreateEnableManualItemID();
            if(opType.isRegisterNew() && !cfg.getRegisterEnableManualItemID())
                itemIDManualEditDisabled = !cfg.getRegisterEnableManualItemID();

            if (itemIDManualEditDisabled) {
                _txtItemID.setEditable(false);
            }

            //add the ItemIDHelper invalid chars to the Document
            char[] invalidTCChars = SOAItemIDHelper.getInValidTCChars();
            // With the model name row hidden in register-new, characters invalid in model names
            // are rejected in the item ID field as well.
            char[] invalidModelNameChars = sm.getCADOperationHandler().getInValidModelNameChars(false);
            //need to check whether Model Name checked on Check In or written Automatically
            if (!cfg.getCheckInModelNameShow() && opType.isRegisterNew()) {
                invalidTCChars = ObjectUtil.addArray(invalidTCChars, invalidModelNameChars);
            }

            //StringDocument limits the length that can be entered
            _txtItemID.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH, invalidTCChars, null));

            //this listener is to enable/disable the Save button based on valid item ID
            _txtItemID.getDocument().addDocumentListener(new JButtonStateController());
            // Tags the document so setEditingSystemField recognizes item ID edits; in register-new
            // only this document marks the panel as being edited.
            _txtItemID.getDocument().putProperty("doc_prop_name", ITEM_ID);
            _txtItemID.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent fe) {
                    // Applies a typed ID only when focus really leaves the field and the dialog is
                    // not already busy. The data-change event below fires on every focus loss,
                    // including temporary ones.
                    boolean executeItemIDChange = !fe.isTemporary() && !getParentDialog().isBusy();
                    LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Execute Item ID focus lost: " + executeItemIDChange);
                    if (executeItemIDChange) {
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
                    // Enter moves the focus on, which in turn runs the focus-lost handler and
                    // applies the ID.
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
            // The field is wrapped so the naming pattern panel can offer patterns for it.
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
                // Clone operations replace the key through a different dialog, so the tooltip
                // names the key instead of the item ID.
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
                            // A pending edit makes the click only end that edit; the finally block
                            // still clears busy.
                            if (SOAPropertiesPanel.this.stopEditingFields()) {
                                return;
                            }
                            try {

                                // Clone operations replace the key through doReplaceKeyField,
                                // others the item ID; a user cancel is swallowed.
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
                        // Check-in and register-new are tested separately. Check-in generates IDs
                        // for the selection. Register-new switches listeners off while the drawing
                        // gets a new item and revision ID from a saveNew user exit or from the
                        // next-ID generator, then updates the fields and PDM info and restores the
                        // listener flag.
                        if (SOAPropertiesPanel.this.stopEditingFields()) {
                            return;
                        }
                        if (sm.getOperationType().isCheckIn()) {
                            try {
                                doGenerateItemID();
                            } catch (UserCancelException ce) {
                            }
                        }
                        if (sm.getOperationType().isRegisterNew()) {
                            try {
                                boolean invokeListener = _invokeListener;
                                _invokeListener = false;

                                boolean newItemIDAssignedForDrawing = false;
                                // When the drawing shares its item with a dependent model in PDM,
                                // the user must confirm giving it its own item; any answer but the
                                // first cancels and restores the listener flag.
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
                                        // The response arrays are indexed by the drawing's
                                        // position in the response elements; if the drawing is
                                        // missing there the index is -1 and reading the arrays
                                        // fails.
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
                                    itemAndRevID[0] = itemAndRevIDsArr[0][0];
                                    itemAndRevID[1] = itemAndRevIDsArr[1][0];
                                    modelName = getModelNameForManageNew(itemAndRevID[0]);
                                }
                                // If an item id was generated
                                if (itemAndRevID != null) {
                                    //Call method to set the item id in the property panel
                                    setItemID(itemAndRevID[0]);
                                    // The item name follows the new ID only while the user has not
                                    // changed it, as decided by populateItemNameForNew.
                                    populateItemNameForNew(itemAndRevID[0]);
                                    if (!ObjectUtil.isEmpty(modelName)) {
                                        setModelName(modelName);
                                    }
                                    _itemTypes.setEnabled(false);
                                    // Set rev ID in manage new
                                    setRevisionIdInManageNew(itemAndRevID[1], itemType, isSaveNewUserExitImplemented);
                                    _txtItemRev.setEditable(true);
                                    // Marks the ID as generated, so a later item type change asks
                                    // whether to keep it.
                                    assignItemID = true;
                                    if (newItemIDAssignedForDrawing == true) {
                                        setAndUpdatePropertiesPanelForNew(isSaveNewUserExitImplemented, itemAndRevID[0], modelName);
                                    }

                                    //if manual item IDs are enabled for register, disable the New button
                                    if (sm.getConfig().getRegisterEnableManualItemID()) {
                                        // With manual IDs enabled, New stays disabled after a
                                        // generation until the ID is typed by hand again.
                                        _btnNewItemID.setEnabled(false);
                                    }
                                    _itemTypes.setEnabled(true);

                                    //after generating a new item ID the Teamcenter Workspace Object Name
                                    //must be updated, call to do this
                                    updatePDMInfoAndMFKID(_elemToRegister);
                                    compareItemIdAndEnablePropPanel();
                                }
                                // Restored before disableCreateButton, which does nothing in
                                // register-new while listeners are off.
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
            // The revision combo is wrapped so its naming pattern panel can offer revision
            // patterns.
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
            // -1 is GridBagConstraints.RELATIVE: the revision field takes the cells up to the last
            // one, leaving that for the Revise button.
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
                            // Same flow as Replace: a pending edit only ends the edit, a cancel is
                            // swallowed and busy is always cleared.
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

            // Built from the default types' descriptor when one exists; otherwise it is a plain
            // text field hidden because isVisible is false. populatePropertiesPanel replaces it
            // for each selection.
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
            // The model name field is created in any case and used by the code; only its row is
            // left out when the configuration hides it.
            if (cfg.getCheckInModelNameShow()) {
                add(lblModelName, gbc);
            }

            _txtModelName = new JTextField();
            _txtModelName.setColumns(10);

            // With no element, invalid characters apply only for register-new.
            setDocumentForModelName(null);

            _txtModelName.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent fe) {
                    // Applies a changed model name when focus really leaves the field while
                    // listeners are on. Check-in handles only a single selected model;
                    // register-new copies the text into the drawing's PDM info and key.
                    if (!fe.isTemporary()) {
                        if (_invokeListener) {
                            if (sm.getOperationType().isCheckIn()) {
                                if ((_selectedElems != null) && (_selectedElems.size() == 1)) {
                                    try {
                                        getParentDialog().setBusy(true, false);
                                        OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                        elems = (OperationElement[]) _selectedElems.toArray(elems);
                                        OperationElement elem = elems[0];

                                        String newCADID = _txtModelName.getText().trim();
                                        String oldCadName = SOADatasetHelper.getName(elem);

                                        // An empty name or an unchanged one is ignored; otherwise
                                        // alertPropertyChanged must agree before renaming.
                                        if (!ObjectUtil.isEmpty(newCADID) && !oldCadName.equals(newCADID)) {
                                            if (alertPropertyChanged("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblModelName", null)) {
                                                SOAItemIDHelper helper = null;
                                                // SaveAs and clone use delayed rename helpers, and
                                                // clone also turns off selection changes;
                                                // renameOperationElements is called only for the
                                                // plain helper.
                                                if (sm.getOperationSubType().isSaveAsSelected()) {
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

                                                // The stamps and save action of the collection are
                                                // refreshed before the model is reselected.
                                                ServiceManagerHolder.get().getPDMOperationHandler().updateStamps(elem.getOperationCollection(), null);
                                                ServiceManagerHolder.get().getPDMOperationHandler().setSaveAction(elem.getOperationCollection(), _selectedElems);
                                                getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged(elem);

                                                retainSelection(_selectedElems);
                                            }
                                        }
                                    } catch (CADPDMException ce) {
                                        LogHolder.log(Log.DEBUG, ce);
                                    } finally {
                                        getParentDialog().setBusy(false, false);
                                    }
                                }
                            } else if (sm.getOperationType().isRegisterNew()) {
                                // Setting the same text again refreshes the tooltip before the
                                // drawing's PDM info and key are rebuilt from the fields.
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

                    String oldValue = (String) _cbWorkFlow.getSelectedItem();

                    public void actionPerformed(ActionEvent e) {
                        // By operator precedence an edited event is handled whatever the listener
                        // flag, while a changed event is handled only with listeners on.
                        if ((e.getActionCommand() == "comboBoxEdited") || (e.getActionCommand() == "comboBoxChanged") && (_invokeListener)) {
                            if (_selectedElems != null) {
                                OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                elems = (OperationElement[]) _selectedElems.toArray(elems);
                                String val = (String) _cbWorkFlow.getSelectedItem();
                                Collection elemsToPaint = new HashSet();
                                for (OperationElement elem : elems) {
                                    // Only models whose workflow differs are updated; each is
                                    // refreshed through setWorkFlow, and rows sharing its key
                                    // outside the selection get the same workflow.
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
            // Seeds component maps for the default types so populateReqPanel can file the default
            // components.
            HashMap itemCompMap = new HashMap();
            HashMap dsCompMap = new HashMap();
            itemComponentMap.put(itemType, itemCompMap);
            itemComponentMap.put(_dsType, dsCompMap);
            // Uses the initial CREATE descriptor, as no element has been processed yet.
            populateReqPanel(itemType, _dsType);
            placeComponents();
        }

	    //Synchronizes the panel fields after the item ID has been changed in the text field.
	    //It retains the user entered values for the elements affected by the new item id.
	    public boolean syncFieldsWithItemID(boolean executeUserExit)
	    {
	    	// Returns true unless, in register-new, the drawing shares its item with a dependent
	    	// model and the ID changed; then false is returned whether or not the user confirms.
	    	ServiceManager sm = ServiceManagerHolder.get();
	    	sm.getConfig();
	    	boolean result = true;
	    	if(!_invokeListener)
	    		return result;
	    	
	    	if(sm.getOperationType().isCheckIn())
	    	{
		    	try
				{
					// Check-in handles only a single selected model; with several models nothing
					// happens here.
					if (_selectedElems != null && _selectedElems.size() == 1)
					{
						OperationElement[] elems = new OperationElement[_selectedElems.size()];
						elems = (OperationElement[])_selectedElems.toArray(elems);
						OperationElement elem = elems[0];

						String oldID = SOAItemHelper.getExistingItemID(elem);
						
						//newID is in textfield and oldID is the value of saved attributes
						String newID = _txtItemID.getText().trim();
						ArrayList elemsInTC = new ArrayList();
						ArrayList elemsNotInTC = new ArrayList();
						HashMap userExitpropValues = new HashMap();
						HashMap cadIDMap = new HashMap();
						// Checks whether an item with the typed ID already exists in PDM for the
						// model; both lists receive CAD identifiers.
						findExistingItems(elemsInTC, elemsNotInTC, _txtItemID, null, _selectedElems);
						boolean existingItemId = elemsInTC.contains(elem.getCADIdentifier());
						// An empty field or the same ID changes nothing. Example: existing ID A
						// and typed B count as a modified ID.
						boolean isItemIdModified = (!ObjectUtil.isEmpty(newID) && !newID.equals(oldID));
						if(isItemIdModified)
						{
							// The dialog asks about models with user edits whose new ID matches an
							// existing item; true means go ahead.
							if(getParentDialog().alertPropertyChange("Item ID", elemsInTC, _changedPropCadIds)) //existingItemID is same as in PDM
							{
								Collection<OperationElement> elemsCol = new ArrayList<OperationElement>();
								elemsCol.add(elem);
								
								// A failed validation reselects and throws ReportedException,
								// which the catch below ignores.
								if(!validateModelsForSaveAsOnItemIdChange(elemsCol))
								{
									retainSelection(_selectedElems);
									throw new ReportedException();
								}
	
								if (!ObjectUtil.isEmpty(elemsCol))
								{
									OperationCollectionDialog dlg = getParentDialog();
									((SOACheckInCollectionModel)dlg.getOperationCollectionModel()).changeItemID(elem, newID, dlg, userExitpropValues, cadIDMap, existingItemId);
								}
								
								_changedPropCadIds.removeAll(elemsNotInTC);
							}
							else
							{
								//if the user has declined for the item id change than update the list which will be used
								//to update the values
								Iterator itr = elemsInTC.iterator();
								while(itr.hasNext())
								{
									CADIdentifier cadID = (CADIdentifier)itr.next();
									OperationElement opElem = getParentDialog().getOperationCollectionModel().getOperationCollection().get(cadID);
									if(opElem.getPDMInfo().isInPDM().isFalse())
										elemsNotInTC.add(cadID);
								}
							}
						}
						String className =  sm.getResourceBundle().getString("com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName");
				    	boolean hasSaveItemIdUserExit = ReflectMethodUtil.isMethodImplemented(className, "saveItemId", String.class);
				    	// The saveItemId user exit applies only when the typed ID is new to PDM;
				    	// then its attribute values are retained instead of the current ones.
				    	hasSaveItemIdUserExit = hasSaveItemIdUserExit && (!existingItemId);
						if(isItemIdModified && hasSaveItemIdUserExit)
							retainSelection(_selectedElems, userExitpropValues, null);
						else if(isItemIdModified)
						{
							HashMap attrValMap = retainValuesForElementsNotExistingInPDM(elemsNotInTC);
							updateAttrMap(cadIDMap, attrValMap);						
							retainSelection(_selectedElems, attrValMap, null);
						}
					}
				}
				catch(ReportedException e)
				{
					//do nothing
				}
				catch(CADPDMException e)
				{
					LogHolder.log(Log.DEBUG, e);
				}
	    	}
	    	else if(sm.getOperationType().isRegisterNew())
	    	{
	    		//User has changed the Item Id. Run the UserExit saveItemId here.
				boolean invokeListener = _invokeListener;
				// Listeners stay off during the whole register-new sync and are restored on every
				// exit path.
				_invokeListener = false;
	    		
	    		String itemID = null, oldID, modelName = null, revID = null;
	    		SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
	    		oldID = info.getItemID();

				String newID = _txtItemID.getText().trim();
				boolean existingItemId = isExistingItemIdValue();
				SaveItemIdUserExitInfo saveItemIdUserExitInfo = new SaveItemIdUserExitInfo(newID, existingItemId);		                	

				UserExitItemIDHelper helper = new UserExitItemIDHelper(saveItemIdUserExitInfo);
		    	boolean isSaveItemIdUserExitImplemented = helper.isUserExitImplemented("saveItemId");
		    	isSaveItemIdUserExitImplemented = isSaveItemIdUserExitImplemented && (!existingItemId);
		    	UserExitItemIDHelper.UserExitResponse response = null;
		    	String[] itemAndRevID = null;
		    	// The saveItemId user exit runs only when it is implemented, the ID does not exist
		    	// yet, the caller asked for it and the text differs exactly from the stored ID;
		    	// otherwise the field values are used as they are.
		    	if(isSaveItemIdUserExitImplemented && executeUserExit && !newID.equals(oldID))
				{
					List elemList = new ArrayList();
					elemList.add(_elemToRegister);
					helper.initOperationCollection(_elemToRegister.getOperationCollection());
					response = helper.executeUserExit(getParentDialog(), "saveItemId", elemList);
					if(!ObjectUtil.isEmpty(response))
					{
						List responseElemList = ObjectUtil.asList(response.getOperationElements());
			            int index = responseElemList.indexOf(_elemToRegister);
						PDMOperationHandler pdm = sm.getPDMOperationHandler();
						try 
						{
							pdm.populateCreateDescPropValues(new OperationElement[] {_elemToRegister}, response.getHashMap());
						}
						catch (CADPDMException e) 
						{
							LogHolder.log(e);
						}
						// The response arrays are read at position 0 for the single drawing passed
						// in.
						itemID = response.getNewIDs()[0];
						revID = response.getnewRevIDs()[0];
						modelName = response.getNewModelNames()[0];
						populatePropertiesPanel(new OperationElement[] {_elemToRegister});
					}
				}		    		
		    	else
		    	{
		    		itemID = _txtItemID.getText();
		    		revID = getItemRev();
		    	}
		    	boolean itemIDChanged = false, drwItemIdChanged = false;
		    	// IDs are compared ignoring case, so changing only letter case does not count as a
		    	// change.
		    	if(!itemID.equalsIgnoreCase(oldID))
		    	{
		    		itemIDChanged = true;
		    		//If Drw and Dependent model share the same item then the Item Id must be shared too. 
		    		if(hasDrwAndDependentSameItem(_elemToRegister))
		    		{
		    			ServiceManagerHolder.get().getResourceBundle();
			    		result = false;
			    		// Declining restores the old ID in the PDM info and field and ends the
			    		// sync with false.
			    		if(alertItemIDSelectedForChange(2) != 0)  
			    		{
				    		//Prior to this validation the information has already been saved. So make sure that
				    		//it is reverted back to the original value.
			    			((SOAInfo)_elemToRegister.getPDMInfo()).setItemID(oldID);
			    			setItemID(oldID);
			    			itemID = oldID;
			    			_invokeListener = invokeListener;
			    		     disableCreateButton();
			    			return result;
			    		}
			    		else  //The drawing and its dependent model share the item, so the name follows the item id.
			    		{
			    			setItemName(itemID);
			    			drwItemIdChanged = true;
			    		}
		    		}
		    	}
		    	
				if(!itemID.equalsIgnoreCase(oldID))
				{
					// The helper may adjust the ID; the field is read again because
					// validateAndAssignItemID writes the final value, or the old ID on failure,
					// back into it.
					validateAndAssignItemID(_elemToRegister, itemID, oldID);
					itemID = _txtItemID.getText();
				}    	

				if(!ObjectUtil.isEmpty(itemID))
				{
			    	populateItemNameForNew(itemID);
					String[] itemTypes = new String[] {getItemType().trim()};
					setRevisionIdInManageNew(revID, itemTypes[0], isSaveItemIdUserExitImplemented);
				}    	    		    
				// Clears the generated-ID mark, re-enables ID entry and New, and derives the model
				// name unless a user exit supplied one.
				if(itemIDChanged)   	
				{
					assignItemID = false;
		    		_txtItemID.setToolTipText(itemID);
		    		_btnNewItemID.setEnabled(true);
					setEnableFlagForFields(_itemIDPanel, true);
					_itemTypes.setEnabled(true);
					if(modelName == null)
						modelName = getModelNameForManageNew(itemID);	
		    		setModelName(modelName);
	    			updatePDMInfoAndMFKID(_elemToRegister);  				
		    		// If the drawing still shares its item with a dependent model after the
		    		// change, the dependent's revision, name and dataset name are shown and the
		    		// drawing saves existing; otherwise, if it was separated, it is reset as a new
		    		// drawing.
		    		if(hasDrwAndDependentSameItem(_elemToRegister))
		    		{
		    			ArrayList dependentModels = new ArrayList();
		    			isDrwDependencyInPDM(_elemToRegister, dependentModels);
		    			// The list cannot be empty here, since hasDrwAndDependentSameItem has just
		    			// found a dependent model.
		    			_dependentElem = (OperationElement)dependentModels.get(0);
		    			if(_dependentElem != null)
		    			{
	    					setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW_SAVEEXISTING);
					    	SOAInfo childInfo = (SOAInfo)_dependentElem.getPDMInfo();
					    	setItemRev(_dependentElem);
					    	setItemName(childInfo.getItemName());
					    	setModelName(childInfo.getDatasetName()); 
		    			}
		    			_optPanel.clearValues(false);
				    	popupateAttrValuesForRegisterNew();
		    		}
		    		else if(drwItemIdChanged)
	    			{
	    				setAndUpdatePropertiesPanelForNew(isSaveItemIdUserExitImplemented, itemID, modelName);
	    			}

		    		compareItemIdAndEnablePropPanel();
		    		updatePDMInfoAndMFKID(_elemToRegister);
				}
				_invokeListener = invokeListener;
	    	    disableCreateButton();
	    	}
	    	return result;
		}

		/**
		 * Switches _descriptor to the element's descriptor before building, so the optional panel
		 * built next uses it too; the element must be a CheckInElement, as the cast shows.
		 */
		public void populateReqPanel(OperationElement elem) throws CADPDMException
    	{
			SOAServiceManagerHolder.get().getSOAPropertyDescriptorManager();
	         
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdm = sm.getPDMOperationHandler();
           	
			String itemType = SOAItemHelper.getItemTypeString(elem);
    		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			((CheckInElement)elem).getSaveAsInfo();
    		_descriptor = pdm.getDescriptor(elem);
    		populateReqPanel(itemType, dsType);	    		
    	}

    	/**
    	 * For each required attribute: an optional component built earlier moves here when the
    	 * descriptor marks it required, attributes already having a component or a default value
    	 * field are skipped, and otherwise label and widget are built, wired with the key or
    	 * non-key listener and filed in the item or dataset map by the attribute's root class.
    	 * placeComponents adds them to the grid later.
    	 */
    	public void populateReqPanel(String itemType, String dsType) 
    	{
    		ServiceManagerHolder.get();
			HashMap itemCompMap =(HashMap) itemComponentMap.get(itemType);
			HashMap dsCompMap =(HashMap) itemComponentMap.get(dsType);
    		GridBagConstraints gbc = new GridBagConstraints();
			try
    		{
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
				AttributeInfoCollection attrInfoCol = pdh.getRequiredDescriptorProperties(itemType, dsType);
				// The loop below pairs the three lists by index, so each visible attribute is
				// expected to have a description.
				ArrayList attributeList = getPropNameAndDescList(attrInfoCol, itemType, dsType, PropertiesPanelStyleData.PropertyType.REQUIRED);
				ArrayList propDescList = (ArrayList)attributeList.get(0);
				ArrayList pdmNameList = (ArrayList)attributeList.get(1);
				ArrayList datasetPropList = (ArrayList)attributeList.get(2);					
				
				for (int i = 0; i < propDescList.size(); i++)
				{
					SOAPropertyDescription propDesc = (SOAPropertyDescription)propDescList.get(i);
					SOAAttributeName pdmName = (SOAAttributeName)pdmNameList.get(i);
					boolean isDatasetProp = ((Boolean)datasetPropList.get(i)).booleanValue();
					ArrayList attribute = new ArrayList();
					attribute.add(pdmName);
					attribute.add(propDesc);
						
					// Runs before the duplicate check, because an attribute already built in the
					// optional pane would otherwise be skipped as existing; moving keeps one
					// widget per attribute.
					movePropertyToRequiredPanel(itemType, dsType, pdmName, attribute, propDesc.isRequired());
					
					if(!canAddPropertyToPanel(itemType, dsType, pdmName))
						continue;
					if(propDesc != null)
	         		{
						String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, dsType);
						String businessObjectName = businessObjectNameAndOperationName[0];
						String operationName = businessObjectNameAndOperationName[1];   								

						Component[] component = SOAGUIHelper.getPropertyComponents(propDesc, businessObjectName, operationName);
						if (component != null)
						{								
							// An equal key built for an earlier element of the same type reuses
							// its components, only updating listeners if the key status changed.
							Component [] existingComponent = (Component[])_sortedReqMap.get(attribute);
							if (existingComponent == null)
							{
								JLabel propName = (JLabel)component[0];
								propName.setToolTipText(pdmName.toString());
					    		JProperty property = (JProperty)component[1];
				    			EventListener[] listeners = new EventListener[1];
								if (pdmName.isMFKAttribute(itemType))
					    		{
					    			((MultiFieldKeyProperty)property).setMFKProperty(true);
					    			listeners[0] = getMFKPropertyListener();
				    				componentPropTypeMap.put(component[1], true);
					    		}
					    		else
						    	{
							    	listeners = getAllListeners();
							    	if (pdmName.getComponentClass().equalsIgnoreCase("Item"))
							    		componentPropTypeMap.put(component[1], false);
						    	}
								// The widget is named after its label: alertMFKPropertyChanged
								// shows this name, and the key listener treats an unnamed widget
								// as the item name field.
								component[1].setName(propName.getText());
								existingComponent = component;
								property.addListeners(listeners); 
							}
							else //components for this attribute already exist
							{
								addMFKComponentListener(componentPropTypeMap, pdmName, itemType, existingComponent[1]);
							}
							if (isDatasetProp)
								dsCompMap.put(pdmName, existingComponent[1]);
							else	
								itemCompMap.put(pdmName, existingComponent[1]);
							components.add(existingComponent[0]);
							components.add(existingComponent[1]);
							_sortedReqMap.put(attribute, existingComponent);
						}
	         		}
				}//end for loop
			}
			catch (CADPDMException e)
	    	{
				LogHolder.log(e);
			}
    	}//end method

    	public boolean isReqComponent(Component widget)
    	{
    		return components.contains(widget);
    	}

    	/**
    	 * Removes only the descriptor rows recorded in components, leaving the system rows; the
    	 * row counter is rewound inside the loop, so only when at least one component existed.
    	 */
    	private void removeComponents()
    	{
    		if (this.components != null)
    		{
    			Iterator<Component> it = this.components.iterator();
    			Component comp = null;
    			while(it.hasNext())
    			{
    				comp = it.next();
    				this.remove(comp);
    				this.row = lastRow;	    				
    			}
    			this.components.clear();
    			this.repaint();
    		}
    	}

		/**
		 * Appends label and widget of each required entry on consecutive rows from row onwards.
		 * With a required-property style set, entries follow their position in the style's list
		 * and entries missing from it sort first; otherwise the PropertyComparator order applies.
		 */
		public void placeComponents() {
			Map<ArrayList<?>, Component[]> reqMap = 
				new LinkedHashMap<ArrayList<?>, Component[]>();
			
			// check for required properties panel style data
			if (_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.REQUIRED)) {
				
				Map<ArrayList<Object>, Component[]> PLMXMLDefinedMap = 
					new LinkedHashMap<ArrayList<Object>, Component[]>();
				
				List<Object> propList = _propertiesPanelStyleData.getRequiredPropList();
				
				// sort the components by the order of the required property list
				reqMap = new TreeMap<ArrayList<?>, Component[]>(new PropertyOrderComparator(
					propList));
				
				reqMap.putAll(_sortedReqMap);
			} else {
				// default ordering for Required Panel
				reqMap = _sortedReqMap;
			}

			// Placement only appends; callers remove the previous descriptor rows first through
			// removeComponents.
			for (Iterator comp = reqMap.keySet().iterator(); comp.hasNext();) {
				Object key = comp.next();
				Component[] components = reqMap.get(key);

				Component label = components[0];
			    Component widget = components[1];
			    
			    GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(2, 2, 2, 2);	
				gbc.anchor=GridBagConstraints.EAST;
				gbc.fill=GridBagConstraints.NONE;
				gbc.gridx = 0;
				gbc.gridy = row;
				gbc.weightx=0;
				gbc.weighty=0;
				gbc.gridwidth=1;
				add(label, gbc);
				
				gbc.anchor=GridBagConstraints.NORTHWEST;
				gbc.fill=GridBagConstraints.HORIZONTAL;
				gbc.gridx = 1;
				gbc.gridy = row++;
				gbc.weightx=1;
				gbc.weighty=0;
				gbc.gridwidth=GridBagConstraints.REMAINDER;				
				add(widget, gbc);
				
			}
		}

		/**
		 * Clears values in all required components.
		 *
		 * @param clearVariousTextToo Set true to also clear any variousText flag.
		 */
		public void clearValues(boolean clearVariousTextToo) {
			// Every Swing component is a Container, so only JProperty components reach the
			// clearing branch; labels and plain text fields are only recursed into and keep their
			// text.
			Component[] allComps = getComponents();

			for (Component comp : allComps) {

				if (comp instanceof Container && !(comp instanceof JProperty)) {

					clearValues((Container) comp, clearVariousTextToo);

				} else {
					if (clearVariousTextToo) {
						((JProperty) comp).setVariousFlag(false);
					}
					((JProperty) comp).setValue(null);
				}
			}
		}

		public void clearValues(Container container, boolean clearVariousTextToo) {
			Component[] comps = container.getComponents();
			for (Component comp : comps) {
				if (comp instanceof Container && !(comp instanceof JProperty)) {

					clearValues((Container) comp, clearVariousTextToo);

				} else {
					if (clearVariousTextToo) {
						((JProperty) comp).setVariousFlag(false);
					}
					((JProperty) comp).setValue(null);
				}
			}
		}

		/**
		 * Creates the compopnent JLabel and JTextField for the system property.
		 * 
		 * @param sysPropertyName
		 *            system property name to be used on the label.
		 * @return JCompoent[] with the system property and its editable component
		 *         in the JProperty
		 */
		private JComponent[] getSystemPropertyComponent(String sysPropertyName) {
			// Plain fallback for the item name: a label and a text field limited to the maximum
			// object name length; for any other name both slots stay null.
			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			JComponent[] components = new JComponent[2];

			if (sysPropertyName.equals("Item.object_name")) {

				components[0] = new JLabel(
					rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName"));
				components[1] = new JTextField();
				((JTextField) components[1]).setColumns(10);
				((JTextField) components[1]).setDocument(new StringDocument(
					SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH));
			}

			return components;
		}

		/**
		 * Creates the component JLabel and JProperty for the system property.
		 * 
		 * @param elem
		 *            OperationElement
		 * @param sysPropertyName
		 *            system property name to be used on the label.
		 * @param useDescriptor Controls wheter or not to use 'complex panel' for system properties
		 * @param isVisible
		 *            true for visible, false for hidden
		 * @return JComponent[] with the system property and its editable component
		 *         in the JProperty
		 */
		private JComponent[] getSystemPropertyComponent(OperationElement elem,
			String sysPropertyName, boolean useDescriptor, boolean isVisible) {
			
			// Types come from the element, or without one from the combo unless it shows the mixed
			// default label, falling back to the default item type of _dsType. With a description
			// and useDescriptor the descriptor editor is used with the item name label and
			// listeners; otherwise the plain field, hidden when the descriptor was wanted but
			// missing or isVisible is false. A CADPDMException returns null.
			JComponent[] components = null;

			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOAPropertyDescriptorManager pd = ssm.getSOAPropertyDescriptorManager();

			try {
				SOAAttributeName pdmName = new SOAAttributeName(sysPropertyName);
				String defaultItemType = ssm.getSOATypeMap().getItemTypeDefault(_dsType);
				String displayItemType = _itemTypes.getItemType();
				if (elem == null
					&& !displayItemType.equals(ServiceManagerHolder.get().getResourceBundle()
						.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault"))) {
					defaultItemType = displayItemType;
				}
				String itemType = elem == null ? defaultItemType : SOAItemHelper.getItemTypeString(elem);
				String dsType = elem == null ? _dsType : SOADatasetHelper.getDatasetTypeString(elem);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
				
				SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
				
				// ensure descriptor LOV values are loaded
				pd.loadDescriptorLOVs(elem, itemType, dsType);

				if (propDesc != null && useDescriptor) {
					
					String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, 
						dsType);
					String businessObjectName = businessObjectNameAndOperationName[0];
					String operationName = businessObjectNameAndOperationName[1];
					
					components = SOAGUIHelper.getPropertyComponents(propDesc, 
						businessObjectName, operationName);
					
					// The descriptor label is replaced so the row always reads item name, whatever
					// the descriptor calls the property.
					components[0] = new JLabel(ServiceManagerHolder.get().getResourceBundle()
						.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemName"));
					
					boolean mfkProp = pdmName.isMFKAttribute(itemType);
					addSystemComponentListeners(sysPropertyName, components, mfkProp);				
				}
				
				if (components == null) {
					 components = new JComponent[2];
					 components = getSystemPropertyComponent(sysPropertyName);
				
					 if ((useDescriptor && propDesc == null) || !isVisible) {
						components[0].setVisible(false);
						components[1].setVisible(false);
					}
				}
				

			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
			}

			return components;
		}

		/**
		 * Place the required system properties at the specified container.
		 * 
		 * @param elem OperationElement
		 * @param useDescriptor true to build the component from the property descriptor
		 * @param isVisible true is system property should be visible.
		 */
		public void configureSystemComponent(OperationElement elem, boolean useDescriptor, boolean isVisible) {
			//create system components
			String systemPropName = "Item.object_name";
			// New item name components are built and swapped into row 3, so the previous field's
			// value and listeners are not carried over; callers set the name afterwards.
			JComponent[] compComponents = getSystemPropertyComponent(elem, systemPropName, useDescriptor, isVisible);
			
			//place them on dialog
			placeSystemComponent(systemPropName, compComponents);
		}

		/**
		 * Place a system component on panel.
		 * 
		 * @param systemPropName system property name
		 * @param sysComponents array with the label in position 0 and the editable component in position 1
		 */
		public void placeSystemComponent(String systemPropName, JComponent[] sysComponents) {
				ServiceManagerHolder.get().getResourceBundle();				

				if (systemPropName.equals("Item.object_name")) {
		
					// Removes the current item name label and field before adding the replacements
					// on row 3; both fields then refer to the new components.
					if (lblItemName != null && _txtItemName != null) {
						remove(lblItemName);
						remove(_txtItemName);
					}
	
					lblItemName = (JLabel) sysComponents[0];
					_txtItemName = sysComponents[1];
		
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.insets = new Insets(2, 2, 2, 2);
		
					gbc.gridx = 0;
					gbc.gridy = 3;
					gbc.anchor=GridBagConstraints.EAST;
					gbc.fill=GridBagConstraints.NONE;
					gbc.weightx=0;
					gbc.gridwidth=1;
					add(lblItemName, gbc);
					
					gbc.gridx = 1;
					gbc.gridy = 3;
					gbc.anchor=GridBagConstraints.WEST;
					gbc.fill=GridBagConstraints.HORIZONTAL;
					gbc.weightx=1;
					gbc.gridwidth=GridBagConstraints.REMAINDER;
					
					add(_txtItemName, gbc);
				}
		}

		/**
		 * Add listeners to the system property component
		 * 
		 * @param systemPropName system property name
		 * @param sysComponents array with the system property in position 0 and the editable component in position 1
		 * @param mfkProp true if the property is a multi-field key attribute
		 */
		public void addSystemComponentListeners(String systemPropName, JComponent[] sysComponents, boolean mfkProp) {
			// A descriptor-built JProperty gets the key listener when the name is a key attribute
			// and the item name listener otherwise. A plain text field gets a button-state
			// document listener and a focus-lost handler that, in check-in only, writes the
			// trimmed text to every selected model the filter allows.
			final ServiceManager sm = ServiceManagerHolder.get();
			final PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
			
			if (systemPropName.equals("Item.object_name")) {
				SOAAttributeName itemName = null;
				try {
					itemName = new SOAAttributeName("Item.object_name");
				} catch (CADPDMException e) {
					LogHolder.debug("Error constructing new attribute using string ", "Item.object_name");
					LogHolder.debug(e);
				}
				
				final SOAAttributeName pdmName = itemName;
				
				if (sysComponents[1] instanceof JProperty) {
					 final JProperty property = (JProperty) sysComponents[1];
					 EventListener[] listeners = new EventListener[1];
					 
					 if (mfkProp) {
						 ((MultiFieldKeyProperty) property).setMFKProperty(true);
						 listeners[0] = getMFKPropertyListener();						
					 } else {
						listeners[0] = getItemNameListener();
					}
					 
					 property.addListeners(listeners);
				} else {
					// add a document listener to the inner JTextField to enable the create button appropriately
					((JTextField) sysComponents[1]).getDocument().addDocumentListener(new JButtonStateController());
					
					// on focus loss, apply the item name to the selected elements
					sysComponents[1].addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent fe) {
							if (!fe.isTemporary() && sm.getOperationType().isCheckIn() &&
								_selectedElems != null) {
							
								OperationElement[] elems = new OperationElement[_selectedElems.size()];
								elems = (OperationElement[]) _selectedElems.toArray(elems);	
								
								// The source here is not a JProperty, since that case was handled
								// above, so no localized value is found and null is passed on.
								String val = ((JTextField) fe.getSource()).getText().trim();
								String localizedValue = null;
									
								Object cmpt = fe.getSource();
								if (cmpt instanceof JProperty) {
									Object objValue = ((JProperty) cmpt).getLocalizedValue();
									localizedValue = objValue == null ? null : objValue.toString();
								}

								Collection elemsToPaint = new HashSet();
								
								for (int i = 0; i < elems.length; i++) {
									OperationElement elem = elems[i];
									
									boolean canChangeItemName = true;
								
									if (sm.getOperationType().isCheckIn()) {
										SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
										canChangeItemName = filter.evaluate(elem, pdmName);
									} 
									
									if (canChangeItemName) {
										((SOAInfo) elem.getPDMInfo()).setItemName(val, localizedValue, false);
										elemsToPaint.add(elem);								
									}
								}
								
								getParentDialog().repaint(elemsToPaint);
							}
							setEditingFields(false);
						}
					});
				
				}
				
			}
		}

	    /**
		 * Returns the PropertyChangeListener to be used on the Item Name edit field.
		 * 
		 * @return the PropertyChangeListener to be applied to the Item Name edit field.
		 */
		private PropertyChangeListener getItemNameListener() {
			// Handles finished non-key item name edits while listeners are on: check-in writes the
			// trimmed value to the selection and to key siblings, register-new only re-evaluates
			// Create.
			PropertyChangeListener itemNameListener = new PropertyChangeListener() {
				final ServiceManager sm = ServiceManagerHolder.get();
				
				public void propertyChange(PropertyChangeEvent evt) {
					String propName = evt.getPropertyName();
					Object source = evt.getSource();
					
					if (propName.equals("propValueChanged") && _invokeListener) {
						Object value = ((JProperty)source).getValue();
						Object localizedValue = ((JProperty)source).getLocalizedValue();
						if (ServiceManagerHolder.get().getOperationType().isCheckIn()) {
							String valueStr = value == null ? "" : value.toString()
							.trim();
							updateNonMFKItemNameProperty(null, valueStr, localizedValue);
						} else if (sm.getOperationType().isRegisterNew()) {
							disableCreateButton();
						}		
						setEditingFields(false);
					}	
				}
			};
			return itemNameListener;
		}

		/**
		 * Updates the Item name of the elements selected in the dialog, except that of MFK types.
		 * 
		 * @param elements not used; the selected elements are always updated
		 * @param value
		 * @param localizedValue localized value
		 */
		private void updateNonMFKItemNameProperty(Collection elements, String value, Object localizedValue) {
			// Applies the name to the operation's models within _selectedElems that the filter
			// allows, plus rows sharing their key outside that set. localizedValue must be a
			// String or null, since it is cast for setItemName.
			if (_selectedElems != null) {
				ServiceManager sm = ServiceManagerHolder.get();
				PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
				Collection selectedElems = new ArrayList();
				
				for (Iterator iter = ((SOACheckInCollectionModel) getParentDialog().getOperationCollectionModel()).
					getModelsIteratorForOperation(_selectedElems); iter.hasNext(); ) {
					OperationElement opElem = (OperationElement) iter.next();
					selectedElems.add(opElem);
				}
				
				SOAAttributeName itemName = null;
				Collection elemsToPaint = new HashSet();

				try {
					itemName = new SOAAttributeName("Item.object_name");
				} catch (CADPDMException e) {
					LogHolder.debug("Error constructing new attribute using string ", "Item.object_name");
					LogHolder.debug(e);
				}
				
				SOAAttributeName pdmName = itemName;
				OperationElement[] elems = new OperationElement[selectedElems.size()];
				elems = (OperationElement[]) selectedElems.toArray(elems);	
			
				for (int i = 0; i < elems.length; i++) {
					OperationElement elem = elems[i];
					
					boolean canChangeItemName = true;
					OperationType opType = sm.getOperationType();
					
					if (opType.isCheckIn()) {
						SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
						canChangeItemName = filter.evaluate(elem, pdmName);
					} 
					
					if (canChangeItemName) {
						((SOAInfo) elem.getPDMInfo()).setItemName(value, (String) localizedValue, false);
						
						// also update multi-row propagation
						HashMap otherElemsMap = new HashMap();
						setItemValueColumnFields(pdmName, elem, value, localizedValue, otherElemsMap,
							selectedElems);

						elemsToPaint.add(elem);
						elemsToPaint.addAll(otherElemsMap.values());
					}
				}			
		
				getParentDialog().repaint(elemsToPaint);
			}
		}

		/**
		 * Alert the user that the Item ID or Item Type of the selected Item has changed.
		 * Does the corresponding dependent object have to change, too?
		 * 
		 * @param propValueChanged indicates what property value has changed: 1 for the item type, 2 for the item ID.
		 */
		private int alertItemIDSelectedForChange(int propValueChanged ) {
			// Needs _dependentElem; the message names it as CAD name, dot and CAD type. Returns
			// the chosen button index, 0 being the first button, or -1 for codes other than 1 and
			// 2.
			int result = -1;
			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			CADIdentifier dependentCadId = _dependentElem.getCADIdentifier();
			String depModelName = dependentCadId.getCADName().concat(".").concat(dependentCadId.getCADType().toString());
			String[] btnKeys = { "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes",
				"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo" };

			if (propValueChanged == 1) {
				result = sm
					.getAlertHandler()
					.confirm(
						AlertHandler.INFO,
						StringUtil
							.replace(
								rb,
								"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChanged",
								new String[] { depModelName }), btnKeys);

			} else if (propValueChanged == 2) {
				result = sm
					.getAlertHandler()
					.confirm(
						AlertHandler.INFO,
						StringUtil
							.replace(
								rb,
								"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIdChanged",
								new String[] { depModelName }), btnKeys);
			}
			return result;
		}

		/**
		 * Asks whether to drop a generated ID only when the item type really changes; the first
		 * button clears assignItemID, any other answer reverts the combo. Without a dialog the
		 * result stays -1, and any non-zero result with manual IDs enabled disables New; for
		 * example an unchanged type gives -1.
		 */
		private int alertTCObtainedItemIDChanged(String itemType) {
		    int result = -1;
			
		    ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();

			Config cfg = sm.getConfig();
			String[] buttons = { rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes"), rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo") };
			SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
			String tcItemID = info.getItemID();
            String oldItemType = info.getItemType();
            if (!itemType.equalsIgnoreCase(oldItemType)) {
				result = sm.getAlertHandler().confirm(
						   AlertHandler.INFO,
						   StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIDObtainedFromTC", new String[] { tcItemID }),
						   buttons);
				if (result==0) {			    	  
					assignItemID = false;
				}
				else {					
					_itemTypes.setItemType(oldItemType);
				}
            }                    
            
			if ((result!=0) && cfg.getRegisterEnableManualItemID()) {		           
				_btnNewItemID.setEnabled(false);		
            } 		    	            
			return result;
		}			

		/**
		 * Retrieves property change listener for item type.
		 * 
		 * @return the property change listener.
		 */
		public PropertyChangeListener getItemTypeChangedListener() {
			// Reacts to user changes of the item type. Check-in splits the selection into models
			// whose type may change and forbidden ones, asks before continuing, drops models not
			// really changing, confirms over user edits, then sets the type, resets key and
			// revision data, propagates to key siblings, updates save action, operands and stamps
			// and reselects. Register-new resets the drawing's PDM data and rebuilds the panel.
			PropertyChangeListener result = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String propName = evt.getPropertyName();
					evt.getSource();

					if (propName.equals("propValueChanged")) {
						ServiceManager sm = ServiceManagerHolder.get();
						PDMOperationHandler pdm = sm.getPDMOperationHandler();
						Config cfg = sm.getConfig();
						String oldItemType = evt.getOldValue() == null ? "" : evt.getOldValue().toString();
						String itemType = evt.getNewValue() == null ? "" : evt.getNewValue().toString();
						try
						{
							// Every return below still clears busy through the finally block.
							getParentDialog().setBusy(true);
													
							// stopEditingFields runs only when the first two conditions hold; a
							// pending edit makes this type change be ignored.
							if ( sm.getOperationType().isCheckIn() && _invokeListener && !stopEditingFields()) {
								if (_selectedElems != null) {
									OperationElement[] elems = new OperationElement[_selectedElems.size()];
									elems = (OperationElement[]) _selectedElems.toArray(elems);
									Collection elemsToProcess = new ArrayList();
									Collection elemsToSkip = new ArrayList();
									HashMap elemsUpdatedMap = new HashMap();
									SOAAttributeName pdmName = new SOAAttributeName(ITEM_TYPE);
									for (int i = 0; i < elems.length; ++i) {
										OperationElement elem = elems[i];
										SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(elem);
										if (filter.evaluate(elem, pdmName)) {
											elemsToProcess.add(elem);
										} else {
											elemsToSkip.add(elem);
										}
									}
									
									// When some models may not change type, declining restores the
									// panel and ends the handling.
									if ((elemsToSkip.size() > 0) && (!alertItemTypeChangeRestricted(elemsToSkip))) {
										return;
									}																												
										
									// Removes from elemsToProcess the models the user does not
									// want changed because their item already exists.
									alertExistingItem(_selectedElems, elemsToProcess, itemType);										
									
									SOAAttributeHelper.removeElemsWithoutPropertyValueChange(elemsToProcess, itemType, pdmName);
									
									// Ask the user to confirm the item type change.
									boolean alertedUpdateExistingItem = alertPropertyChanged("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemType",
												elemsToProcess);
									if (alertedUpdateExistingItem) {
										Iterator iterElem = elemsToProcess.iterator();
										while (iterElem.hasNext()) {
											OperationElement elem = (OperationElement) iterElem.next();
											SOAInfo info = (SOAInfo) elem.getPDMInfo();
											info.setItemType(itemType);						
											elem.setPDMInfo(info);
											// Rows sharing each model's key outside the processed
											// set are collected; removing each processed model's
											// own entry keeps it out of the implicitly updated
											// set.
											setItemValueColumnFields(new SOAAttributeName(ITEM_TYPE), elem, itemType, itemType,
													elemsUpdatedMap, elemsToProcess);
											elemsUpdatedMap.remove(elem
													.getCADIdentifier());													
										}
										
										// set property values for elements whose item type attribute is updated implicitly.
										Collection elemsUpdated = elemsUpdatedMap.values();
										// Implicitly updated rows get their PDM attributes reset
										// and their create-descriptor values populated again.
										if (!ObjectUtil.isEmpty(elemsUpdated)) {
											resetPDMInfoAttributes(elemsUpdated, true);											
											OperationElement[] updatedElems = new OperationElement[elemsUpdated.size()];
											updatedElems = (OperationElement[]) elemsUpdated
													.toArray(updatedElems);
											sm.getPDMOperationHandler().populateCreateDescPropValues(updatedElems, null);											
										}

										SOANamingRulePatternManager nrpm = SOAServiceManagerHolder.get().getNamingRulePatternManager();
										nrpm.populateNamingRulePatternsForElems(elems);

										// Reset checkin properties
										resetPDMInfoAttributes(elemsToProcess, true);

										Collection elemsUpdatedRevIds = new HashSet();
										elemsUpdatedRevIds.addAll(elemsToProcess);
										if (!ObjectUtil.isEmpty(elemsUpdated)) {
											elemsUpdatedRevIds.addAll(elemsUpdated);
										}
										// Rebuilds the revision combo for the processed models
										// with listeners off.
										updateRevIDOnItemTypeChange(elemsToProcess);
																							
										// Add the changed elements onto the save action
										pdm.setSaveAction(elems[0]
												.getOperationCollection(), elemsUpdatedRevIds);
																				
										// Select the changed elements on the dialog.
										Collection oldSelection = _selectedElems;
										// The panel is rebuilt for the processed models, and the
										// previous selection is requested again later.
										retainSelection(elemsToProcess);
										getParentDialog().addToSelectionLater(oldSelection);
										
										// Update the operands of the changed elements.
										updateOperands(elemsUpdatedRevIds);				
										
										// refresh collection time stamps
										SynchronizationHandler sh = sm.getSynchronizationHandler();
										sh.updateStamps(elems[0].getOperationCollection(), elemsToProcess);
									}									
								}								
							}
							else if ( sm.getOperationType().isRegisterNew() && _invokeListener) {							    	
								boolean isItemIDObtainedFromTC = false;
				    			SaveAsInfo saveAsInfo = ((CheckInElement)_elemToRegister).getSaveAsInfo();
				    			// A drawing sharing its item with a dependent model needs
				    			// confirmation, otherwise the combo is reverted. The save action
				    			// becomes save-existing when the new type matches the dependent's
				    			// type, else manage-new, and the ID and dataset name are reset to
				    			// the CAD name, with an empty item name unless manual IDs are
				    			// enabled.
				    			if (hasDrwAndDependentSameItem(_elemToRegister)) {  
				    				int result = alertItemIDSelectedForChange(1);
									if (result!=0) {	
										_itemTypes.setItemType(oldItemType);							
							            return;
							        }
				    				if (_dependentElem!=null && SOAItemHelper.getItemTypeString(_dependentElem).equalsIgnoreCase(itemType)) {
				    					saveAsInfo.setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);					    					
				    				}
				    				else {
				    					saveAsInfo.setActionState(SaveActionState.MANAGENEW);		
				    				}
				    				SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
									String modelName = _elemToRegister.getCADIdentifier().getCADName();
				    				info.setItemID(modelName);
				    				info.setDatasetName(modelName);
				    				if (!cfg.getRegisterEnableManualItemID()) {												
				    					info.setItemName("", null);				    					
				    				}
				    				else {
				    					info.setItemName(modelName, null);
				    				}
				    				info.setItemRevision("");
									_elemToRegister.setPDMInfo(info);				    				
				    			}
				    			else {								    			
								    // With a generated ID, the user decides whether to drop it;
								    // declining ends the handling.
								    if (isItemIDAssigned()) {
				    					if (alertTCObtainedItemIDChanged(itemType)!=0) {									    		 
				    						return;
				    					}			    					    										    			
				    					isItemIDObtainedFromTC = true;
				    	            }
				    			}
								((SOAInfo) _elemToRegister.getPDMInfo())
										.setItemType(itemType);
								Collection elemsToRegister = new ArrayList();
								elemsToRegister.add(_elemToRegister);
								resetPDMInfoAttributes(elemsToRegister, true);
								pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);	
													   
							    // copy modified description property value from dependent model to parent model during register new operation.
							    copyPropDescValueFromDepModel(_elemToRegister, _dependentElem);
							    
							    // A generated ID is discarded after the type change: the ID is
							    // cleared and the name falls back to the default item name or to
							    // empty.
							    if (isItemIDObtainedFromTC) {
							    	((CheckInElement) _elemToRegister).getSaveAsInfo()
															.setActionState(SaveActionState.MANAGENEW);		
							    	SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
							    	info.setItemID("");
							    	// use the default item name, if there is one
							    	if (!ObjectUtil.isEmpty(getDefaultItemName())) {							    			
						    			info.setItemName(getDefaultItemName(), null);
					    			}							    	
						    		else {
						    			info.setItemName("", null);
						    		}							    			
							    }							    
															    
								populatePropertiesPanel(new OperationElement[] { _elemToRegister });

								// update item ID, item name, item revision in PDMInfo and MFKId
								updatePDMInfoAndMFKID(_elemToRegister);
								
								if (hasDrwAndDependentSameItem(_elemToRegister)) {
									saveAsInfo.setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
									setItemName(SOAItemHelper.getName(_dependentElem));
									setItemRev(_dependentElem);
									setModelName(((SOAInfo) _dependentElem.getPDMInfo()).getDatasetName());
								}																															
								
								compareItemIdAndEnablePropPanel();
								// With manual IDs disabled the ID is emptied first, so the model
								// name set from it is empty as well.
								if (!cfg.getRegisterEnableManualItemID()) {
									setItemID("");
									_txtItemID.setEnabled(false);
									setModelName(getItemID());		
									if (!ObjectUtil.isEmpty(getDefaultItemName())) {							    			
										setItemName(getDefaultItemName());
					    			}							    	
									else {
										setItemName("");
									}
								}																						
								updatePDMInfoAndMFKID(_elemToRegister);
								disableCreateButton();
				    		}
				    	}				    	
						catch (CADPDMException e) {
						      LogHolder.debug(0, e);
						}	   	 
						catch (UserCancelException e) {
							LogHolder.debug(0, e);
						}
						finally {
							getParentDialog().setBusy(false);
				
						}
				  }
				}
			};
			return result;
		}

		/**
		 * validate item ID and set it on Item ID field
		 * @param elem
		 * @param itemID
		 * @param oldItemID
		 */
		private void validateAndAssignItemID(OperationElement elem, String itemID, String oldItemID) {
			// Starts from the old ID, so a cancel or failure writes the old ID back; a non-null
			// first validated entry replaces it. The field is set in finally and always ends with
			// one of the two values.
			String itemIdToUpdate = oldItemID;
			try {
				SOAItemIDHelper helper = new SOAItemIDHelper();
				String[] modifiedIDs = helper.validateItemIDs(
						new OperationElement[] {elem}, new String[]{itemID});
				if (modifiedIDs[0] != null) {
					itemIdToUpdate = modifiedIDs[0];
				}
			} catch (UserCancelException e) {
				LogHolder.log(e);					
			} catch (CADPDMException e) {
				LogHolder.log(e);
			} finally {
				_txtItemID.setText(itemIdToUpdate);
			}										
		}

		/**
		 * Invokes the workflows when item id is changed on new drawing.
		 * @param isSaveNewUserExitImplemented boolean property indicating whether saveNew user exit is implemented. 
		 * @param itemID item id
		 * @param modelName model/dataset name
		 */
		private void setAndUpdatePropertiesPanelForNew(boolean isSaveNewUserExitImplemented, String itemID, String modelName) {
			// With the user exit only the save action changes; otherwise the drawing is reset as a
			// new item and the panel rebuilt, then ID, model name and revisions are shown again,
			// the name defaulting to the ID when empty.
			if (isSaveNewUserExitImplemented) {
				setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW);
			}
			else {
				updatePDMInfoAndMFKID(_elemToRegister);
				populatePropertiesPanelForNewDrawing();
				
				setItemID(itemID);							
				setModelName(modelName);
				
				SOAInfo pdmInfo = (SOAInfo) _elemToRegister.getPDMInfo();
				_txtItemRev.setItemRevID(pdmInfo.getItemType());									
				String revisionID = pdmInfo.getItemRevision();
				if (!ObjectUtil.isEmpty(revisionID)) {
					_txtItemRev.setSelectedItemRevID(revisionID);
				}
				if (ObjectUtil.isEmptyValue(getItemName()))
					setItemName(itemID);
			}
		}	

		/**
		 * Populates Item Name for a manage new Drawing.
		 * @param itemID new item id
		 */		
		public void populateItemNameForNew(String itemID) {
			String oldItemName;
        	SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        	String oldItemID = ((SOAInfo) _elemToRegister.getPDMInfo()).getItemID();
			// The name follows the new ID only while it still equals the stored ID ignoring case,
			// and either auto-rename of item names is on or the name is empty. Example: with
			// auto-rename on, stored ID A and name A, new ID B sets the name to B; a name Custom
			// stays.
			oldItemName = getItemName();
			// If the item name property has not been modified by user,
			//then update the item name with default value.
			if ((icfg.getIManAutoRenameItemName() || ObjectUtil.isEmpty(oldItemName)) 
												  && oldItemID.equalsIgnoreCase(oldItemName)) {
            	setPropertyValueImplicitly(_elemToRegister,
				        						"Item.object_name",
				        						itemID, 
				        						true);
			}
		}									

		/**
		 * Initializes properties panel for a new Drawing.
		 */
		private void populatePropertiesPanelForNewDrawing() {
			// Resets the drawing as a new item: clears name and revision, sets manage-new when the
			// ID is a key attribute, resets attributes without type mapping, repopulates
			// create-descriptor values and rebuilds the panel.
			try {
				ServiceManager sm = ServiceManagerHolder.get();
				SOAInfo info = (SOAInfo) _elemToRegister.getPDMInfo();
				info.setItemName("", null);
				info.setItemRevision("");
				
				setActionStateOnItemIDChange(_elemToRegister, SaveActionState.MANAGENEW);
	
				// Reset checkin properties
				Collection elemsToRegister = new ArrayList();
				elemsToRegister.add(_elemToRegister);
				resetPDMInfoAttributes(elemsToRegister, false);
	
				// Populate property value.
				PDMOperationHandler pdm = sm.getPDMOperationHandler();
				pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);
	
				populatePropertiesPanel(new OperationElement[] { _elemToRegister });				
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
			}
		}

		/**
		 * Set revision ID in manage new.
		 * @param revisionId
		 */
		private void setRevisionIdInManageNew(String revisionId, String itemType, boolean isSaveNewUserExitImplemented) {
			// With the user exit the given revision, or the current one when empty, is selected;
			// without it the list is rebuilt from the item type only when no revision is selected,
			// so a chosen revision survives.
			if (isSaveNewUserExitImplemented) {	
				if (ObjectUtil.isEmpty(revisionId)) {
					revisionId = getItemRev();							
				}									
				_txtItemRev.setSelectedItemRevID(revisionId);
			}
			else {
				if (ObjectUtil.isEmpty(getItemRev())) {
					_txtItemRev.setItemRevID(itemType);
				}			
			}		
		}

		/**
		 * Set action state on changing item ID.
		 * @param elemToRegister
		 * @param actionState Action state
		 */
		private void setActionStateOnItemIDChange(OperationElement elemToRegister, SaveActionState actionState) {
			try {
				SOAAttributeName itemId = new SOAAttributeName(SOAAttributeName.ITEM_ID.getString());
				// The save action changes only for item types whose key includes the item ID.
				if (SOAAttributeHelper.isMFKAttribute(elemToRegister, itemId))  {
					((CheckInElement) elemToRegister).getSaveAsInfo().setActionState(actionState);
				}							
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
			}
		}	

		private boolean isExistingItemIdValue()
		{
			ArrayList elemsInTC = new ArrayList();
			ArrayList elemsNotInTC = new ArrayList();
			//add current elem into a list to check if its itemid already exists in TC
			Collection listOfElems = new ArrayList();
			listOfElems.add(SOAPropertiesPanel.this._elemToRegister);
			// True when an item with the text of the item ID field already exists in PDM for the
			// drawing.
			findExistingItems(elemsInTC, elemsNotInTC, SOAPropertiesPanel.this._txtItemID, null, listOfElems);
			return elemsInTC.contains(SOAPropertiesPanel.this._elemToRegister.getCADIdentifier());
		}

		private String getModelNameForManageNew(String itemId)
		{
			String modelName = _txtModelName.getText().trim();
			ServiceManager sm = ServiceManagerHolder.get();
			// With register-new auto-rename on, the model name becomes the item ID; otherwise the
			// current trimmed field text is kept.
			if(sm.getConfig().getRegisterNewAutoRenameModel())
				modelName = itemId;
			return modelName;
		}
    }

    public void retainSelection(Collection elems) {
        retainSelection(elems, null, null);
    }

    /**
     * Returns whether an edit was pending and clears the flag; the buttons use true to end only
     * the edit.
     */
    public boolean stopEditingFields() {
        boolean result = _editingFields;

        setEditingFields(false);

        return result;
    }

    /**
     * Editing state is forced to false while listeners are off.
     */
    public void setEditingFields(boolean value) {
        _editingFields = _invokeListener ? value : false;
    }

    /**
     * Every change of a listened document re-evaluates Create and marks the fields as being
     * edited; the event lets setEditingSystemField recognize the item ID document.
     */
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
            // Keys are ordered by the index of their first element for [pdmName, desc] lists, or
            // of the string itself, in a style-defined list; keys missing from it get -1 and sort
            // first. Example: list [b, a] puts b before a.
            int i1 = 0;
            int i2 = 0;
            if (o1 instanceof ArrayList) {
                ArrayList<Object> l1 = (ArrayList<Object>) o1;
                ArrayList<Object> l2 = (ArrayList<Object>) o2;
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

	/**
	 * This panel holds optional properties defined.
	 */
	public class OptionalPanel extends JTabbedPane 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Tab name to a TreeMap of [pdmName, desc] keys and {label, widget} values, in descriptor
		 * tab order; movePropertyToRequiredPanel takes entries out of it.
		 */
		private LinkedHashMap _sortedOptTabMap = new LinkedHashMap();
		/**
		 * Set when placeComponents adds at least one property; decides whether the tabbed pane is
		 * visible.
		 */
		public boolean _showOptPane;
		
		/**
		 * Reads the item type from _itemTypes, so the required panel must be built first, as
		 * buildPanel does.
		 */
		public OptionalPanel()
		{
			buildOptionalPanel();
		}
		
		public LinkedHashMap getSortedOptTabMap()
		{
			return _sortedOptTabMap;
		}
		public boolean showPanel()
		{
			return _showOptPane;
		}
		/**
		 * Top level method which builds the optional panel using lower level methods.
		 */
		public void buildOptionalPanel()
		{
			String itemType = _itemTypes.getItemType();
			
			//This gives a clean slate for the optional panels.
			this.removeAll();
			_showOptPane = false;
			//Re-initialize the sortedOptMap.
			_sortedOptTabMap.clear();
			
			//Collect the optional properties for the item and dataset types
			buildOptionalPanel(itemType, _dsType);
			
			//Place the collected components into the tabbed pane
			placeComponents();
			//show the whole thing only if components exist.
			setVisible(_showOptPane);
			
		}
		
		/**
		 * Switches the outer _descriptor to the element's descriptor but does not place
		 * components; populatePropertiesPanel places them after all elements.
		 */
		public void buildOptionalPanel(OperationElement elem) throws CADPDMException
		{
			SOAServiceManagerHolder.get().getSOAPropertyDescriptorManager();
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdm = sm.getPDMOperationHandler();
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			((CheckInElement)elem).getSaveAsInfo();
			SOAPropertiesPanel.this._descriptor = pdm.getDescriptor(elem);
			
			//Collect the optional properties for the item and dataset types
			buildOptionalPanel(itemType, dsType);
		}
		/**
		 * Builds optional tab map for the given item and dataset types.
		 */
		public void buildOptionalPanel(String itemType, String dsType)
		{
			// Collects per tab the visible attributes, then for each tab allowed by the tab style
			// reuses or creates its TreeMap and, for each attribute not yet shown, builds label
			// and widget, wires listeners and files the widget by root class. Hidden tabs get no
			// entry, and an attribute built in an earlier tab is not built again.
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			ssm.getSOAPropertyDescriptorManager();
			HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
			HashMap dsCompMap = (HashMap) itemComponentMap.get(dsType);
			
			try {
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
				LinkedHashMap optionalProps = pdh.getOptionalPropertyDescriptors(itemType, dsType);
				optionalProps.keySet().iterator();
				
				int noOfTabs = optionalProps.keySet().size();
				String[] tabNames = new String[noOfTabs];
				tabNames = (String[]) optionalProps.keySet().toArray(tabNames);
				
				AttributeInfoCollection attrInfos = null;
				ArrayList isDatasetPropList = new ArrayList();
				ArrayList pdmNameList = new ArrayList();
				ArrayList propDescList = new ArrayList();
				ArrayList combinedPropList  = new ArrayList();
			
				for (int j = 0; j < noOfTabs; j++) 
				{
					attrInfos = (AttributeInfoCollection) optionalProps.get(tabNames[j]);
					PropertiesPanelStyleData.PropertyType propertyType = _propertiesPanelStyleData.getPropertyType(tabNames[j]);
					ArrayList propList = SOAPropertiesPanel.this.getPropNameAndDescList(attrInfos, itemType, dsType, propertyType);
					combinedPropList.addAll((Collection) propList.get(0));
					// These three lists are indexed by tab, each entry being that tab's own list.
					propDescList.add(j, propList.get(0));
					pdmNameList.add(j, propList.get(1));
					isDatasetPropList.add(j, propList.get(2));
				}
				for (int tabIndex = 0; tabIndex < noOfTabs; tabIndex++) {
					//Get the tab name
					String tabName = tabNames[tabIndex];
					//Form a map of components for this tab
					TreeMap attributeCompMap = (TreeMap) _sortedOptTabMap.get(tabName);
					
					if (attributeCompMap == null)
					{
						attributeCompMap = new TreeMap(new PropertyComparator());
					}			
					
					//Check for changes in optional Tabs using PropertiesPanelStyleData
					if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.TABS_ORDER))
					{
						// A tab hidden by the style keeps no entry, so its properties are not
						// built.
						if(!_propertiesPanelStyleData.isPropertyVisible(tabName, PropertiesPanelStyleData.PropertyType.TABS_ORDER))
							continue;
						_sortedOptTabMap.put(tabName, attributeCompMap);
					}
					else
					{
						_sortedOptTabMap.put(tabName, attributeCompMap);
					}
					//Get the property lists collected for this tab.
					ArrayList localPropDescList = (ArrayList) propDescList.get(tabIndex);
					ArrayList localPdmNameList = (ArrayList) pdmNameList.get(tabIndex);
					ArrayList localIsDatasetPropList = (ArrayList)isDatasetPropList.get(tabIndex);
							
					for (int i = 0; i < localPropDescList.size(); i++) 
					{
						ArrayList attribute = new ArrayList();
						SOAPropertyDescription propDesc = (SOAPropertyDescription)localPropDescList.get(i);
						SOAAttributeName pdmName = (SOAAttributeName)localPdmNameList.get(i);
						//Skip properties that may not be shown in the panel.
						if(canAddPropertyToPanel(itemType, dsType, pdmName))
						{
							boolean isDatasetProp = ((Boolean) localIsDatasetPropList.get(i)).booleanValue();
							attribute.add(pdmName);
							attribute.add(propDesc);
													
							if (propDesc != null) {
								String[] businessObjectNameAndOperationName = pdh.getBusinessObjectNameAndOperation(pdmName, itemType, dsType);
								String businessObjectName = businessObjectNameAndOperationName[0];
								String operationName = businessObjectNameAndOperationName[1];
								Component[] component = SOAGUIHelper.getPropertyComponents(propDesc, businessObjectName, operationName);
			
								//An odd case where the rule exists, but the component could not be returned
								if (component == null) {
									continue;
								}
								
								Component[] existingComponent = (Component[]) attributeCompMap.get(attribute);
								if (existingComponent == null) {
									JLabel propName = (JLabel) component[0];
									propName.setToolTipText(pdmName.toString());
	
									//Register the listener for the component
									JProperty property = (JProperty) component[1];
									EventListener[] listeners = new EventListener[1];
									//Checks whether it is MFKAttribute or not.
									if(pdmName.isMFKAttribute(itemType)){
										listeners[0] = getMFKPropertyListener();
										((MultiFieldKeyProperty)property).setMFKProperty(true);
										SOAPropertiesPanel.this.componentPropTypeMap.put(component[1], Boolean.TRUE);
									}else{
										listeners = getAllListeners();
										if(pdmName.getComponentClass().equalsIgnoreCase("Item")){
											SOAPropertiesPanel.this.componentPropTypeMap.put(component[1], Boolean.FALSE);
										}
									}
									//Name the component after its label text.
									component[1].setName(propName.getText());
									existingComponent = component;
									
									property.addListeners(listeners);
								}else{
									//If its already added but it is MFKattribute then we need to add the listener for this. That component is already added.
									addMFKComponentListener(componentPropTypeMap,pdmName,itemType,existingComponent[1]);
								}
								
								//Add the component to the item or dataset map.
									if (isDatasetProp) {
										dsCompMap.put(pdmName, existingComponent[1]);
									} else {
										itemCompMap.put(pdmName, existingComponent[1]);
									}
								//Put the component to be added to the tabbed pane.
								attributeCompMap.put(attribute, existingComponent);
						}
					}
				}
			}
				
			} catch (CADPDMException e) {
				LogHolder.log(e);
			}
		}
		
		/**
		 * Places the collected components into the optional panel.
		 */
		public void placeComponents()
		{
			// Adds one scrollable tab per entry, ordered by the tab style when set, each tab's
			// entries ordered by its property style when set. Empty tabs are added too, but the
			// pane is only shown once some tab holds a property; callers clear the pane first.
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			//set layout options
			setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			setTabPlacement(JTabbedPane.TOP);
			setBorder(BorderFactory.createTitledBorder(rb.getString("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblOptionalPropertiesPanelBorder") ));
			
			Map optTabMap = new LinkedHashMap();
			//Changes in style panels.
			if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(PropertiesPanelStyleData.PropertyType.TABS_ORDER))
			{				
				List<Object> propList = _propertiesPanelStyleData.getOptTabList();
				optTabMap = new TreeMap(new PropertyOrderComparator(propList));
				optTabMap.putAll(_sortedOptTabMap);
			}
			else
			{
				optTabMap = _sortedOptTabMap;
			}
			
			//Add all components to the optional panel
			Iterator iterTabs = optTabMap.keySet().iterator();
			while (iterTabs.hasNext())
			{
				String tabName = (String) iterTabs.next();
				TreeMap componentMap = (TreeMap) optTabMap.get(tabName);
				Map<ArrayList<?>, Component[]> compMap = new LinkedHashMap<ArrayList<?>, Component[]>();
				PropertiesPanelStyleData.PropertyType propertyType = _propertiesPanelStyleData.getPropertyType(tabName);
				//This change allows to set display order to Optional tabs.
				if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(propertyType) )
				{
					List<Object> propList = _propertiesPanelStyleData.getOptionalPropList(tabName);
					compMap = new TreeMap<ArrayList<?>, Component[]>(new PropertyOrderComparator(propList));
					compMap.putAll(componentMap);
				}
				else
				{
					compMap = componentMap;
				}
				JPanel tabbedPanel = new JPanel(new GridBagLayout());
				tabbedPanel.setName(tabName);
				
				JScrollPane optScrollPanel = new JScrollPane(tabbedPanel ,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
				optScrollPanel.setName(tabName);
				optScrollPanel.setBorder(null);
				addTab(tabName, optScrollPanel);
				int row = 0;
				
				Iterator attributeCompIter = compMap.keySet().iterator();
				while (attributeCompIter.hasNext())
				{
					// Any placed property makes the whole tabbed pane visible.
					_showOptPane = true;
					Object key = attributeCompIter.next();
					Component[] components = compMap.get(key);
					
					Component label = components[0];
					Component widget = components[1];
					
					GridBagConstraints gbc = new GridBagConstraints();
					
					//Add the label
					gbc.insets = new Insets(2,2,2,2);
					gbc.anchor = GridBagConstraints.EAST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.gridx = 0;
					gbc.gridy = row;
					gbc.weightx = 0;
					gbc.weighty= 0;
					gbc.gridwidth = 1;
					tabbedPanel.add(label, gbc);
					
					//Add the real component
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridx = 1;
					gbc.gridy = row++;
					gbc.weightx = 1;
					gbc.weighty= 0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					tabbedPanel.add(widget, gbc);
				}
			}
			setVisible(showPanel());
		}
		
		/**
		 * Clears the values of the JProperty components in this panel.
		 * The "Name" field of the JProperty components is not cleared, since
		 * that is the real key used to remember the property name.
		 * 
		 * @param clearVariousTextToo - whether the "various" flag is cleared as well.
		 */
		public void clearValues(boolean clearVariousTextToo)
		{
			// Non-containers and JProperty components are cleared; as every Swing component is a
			// Container, in practice only JProperty components are.
			Component[] allComps = getComponents();
			for (Component comp : allComps) 
			{
				if (!(comp instanceof Container) || (comp instanceof JProperty)) 
				{
					if(clearVariousTextToo)
						((JProperty)comp).setVariousFlag(false);
					((JProperty)comp).setValue(null);
				}
				else
					clearValues((Container) comp, clearVariousTextToo);
			}
		}
		
		/**
		 * Clears the values of the JProperty components in the given container.
		 * The "Name" field of the JProperty components is not cleared, since
		 * that is the real key used to remember the property name. 
		 * 
		 * @param container - container whose components are cleared; nested
		 *   containers are cleared recursively.
		 * @param clearVariousTextToo - whether the "various" flag is cleared as well.
		 */
		public void clearValues(Container container, boolean clearVariousTextToo)
		{
			Component[] comps = container.getComponents();
			for (Component comp : comps) 
			{
				if (!(comp instanceof Container) || (comp instanceof JProperty)) 
				{
					if(clearVariousTextToo)
						((JProperty)comp).setVariousFlag(false);
					((JProperty) comp).setValue(null);
				}
				else
					clearValues((Container) comp, clearVariousTextToo);
			}
		}
	}

	/**
	 * Marks the fields as being edited when the item id field changes during
	 * register new, or when any listened field changes during check-in.
	 */
	private void setEditingSystemField(DocumentEvent e)
	{
		// Marks pending edits only while listeners are on. Register-new counts only the item ID
		// document; check-in counts every call, including the null events from the key and
		// revision listeners.
		if(this._invokeListener)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			OperationType opType = sm.getOperationType();
			boolean itemIDField = false;
			if( !ObjectUtil.isEmpty(e) && !ObjectUtil.isEmpty(e.getDocument()))
			{
				String docPropName = (String) e.getDocument().getProperty("doc_prop_name");
				if(!ObjectUtil.isEmpty(docPropName) && docPropName.equalsIgnoreCase("item_id"))
					itemIDField = true;
			}
			if( (opType.isRegisterNew() && itemIDField) || opType.isCheckIn())
				setEditingFields(true);
		}
	}

	/**
	 * Builds a temporary element from the fields, stores its entered values through getProperties
	 * and asks the PDM handler whether a required property is empty. A failure is logged and
	 * treated as not empty.
	 */
	private boolean isRequiredPropEmpty()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		boolean result = false;
		try
		{
			OperationElement elem = getOperationElement();
			this.getProperties(elem);
			result = pdm.isRequiredPropEmpty(elem, new ArrayList());
		}
		catch(CADPDMException e)
		{
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

   /**
    * Gets the Operation Element that will be used to set item information
    * 
    * @return The Operation Element bean object
    */
   private OperationElement getOperationElement() throws ProgrammerException,
         CADPDMException 
   {
      // Creates a fresh check-in element named after the model name field, copying the drawing's
      // save action and filling its PDM info from the trimmed fields; empty fields keep the new
      // element's defaults. _dsType is recomputed from the drawing's CAD type as a side effect.
      String itemId = getItemID().trim();
      String modelName = getModelName().trim();
      String revision = getItemRev().trim();
      String itemType = getItemType().trim();
      String itemName = getItemName().trim();
      
      String locItemName = null; 
      if(_txtItemName instanceof JProperty)
      {
    	  Object objLocItemName = ((JProperty) _txtItemName).getLocalizedValue();
    	  locItemName = objLocItemName == null ? null : objLocItemName.toString(); 
      }

      ServiceManager sm = ServiceManagerHolder.get();
      CADType cadTypeNew = _elemToRegister.getCADIdentifier().getCADType();
      _dsType = sm.getTypeMap().pdmType(cadTypeNew).toString();
      SaveActionState actionState = ((CheckInElement) _elemToRegister).getSaveAsInfo().getActionState();
      CADType cadType = TypeFactory.getFactory().getCADType(_dsType);
      cadType.toString();
      MultiFieldKeyID mfkID = getMultiFieldKeyID();

      // create a new operation element
      CADIdentifier id = sm.newRenameHelper().newCADIdentifier(_elemToRegister, modelName);
      OperationElement elem = sm.newCheckInElement(id);
      ((CheckInElement) elem).getSaveAsInfo().setActionState(actionState);

      // get the PDM INFO
      SOAInfo info = (SOAInfo) elem.getPDMInfo();

      // set the PDM values as new values
      if (!ObjectUtil.isEmpty(itemId))
         info.setItemID(itemId);
      
      if(!ObjectUtil.isEmpty(itemName))
         info.setItemName(itemName, locItemName);
      
      if (!ObjectUtil.isEmpty(modelName))
         info.setDatasetName(modelName);
      
      if (!ObjectUtil.isEmpty(revision))
         info.setItemRevision(revision);
      
      if (!ObjectUtil.isEmpty(itemType))
         info.setItemType(itemType);
      
      if (!ObjectUtil.isEmpty(_dsType))
         info.setDatasetType(_dsType);
      
      if(mfkID != null)
         info.setMultiFieldKeyID(mfkID);
      elem.setPDMInfo(info);
      
      // return the new created OperationElement
      return elem;
   }

   /**
    * create or OK button disable until necessary input obtained
    */
   public void disableCreateButton()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      // for register-new, nothing is updated while the listeners are off
      if (!_invokeListener && sm.getOperationType().isRegisterNew())
         return;
      // Only register-new is evaluated. Example: ID A with a visible but empty item name disables
      // the button; with the item name hidden, the name is not required.
      if (sm.getOperationType().isRegisterNew())
      {
          String itemId = null;
          String itemName = null;
          String modelName = null;
          String modelDesc = null;
          String revId = null;
          if (_txtItemID != null)
              itemId = _txtItemID.getText().trim();
          if (_txtItemName != null && _txtItemName.isVisible())
              itemName = getItemName();
          if (_txtModelName != null)
              modelName = _txtModelName.getText().trim();
          if (_txtItemRev != null && _txtItemRev.getSelectedItem() != null)
              revId = _txtItemRev.getRevisionID();
          // the OK/Create button should be enabled only if the item ID,
          // the item name (when shown), the dataset name and the revision id
          // have been entered and no required property is empty.
          if (!ObjectUtil.isEmpty(itemId)&&(!_txtItemName.isVisible() || !ObjectUtil.isEmpty(itemName))
                  && !ObjectUtil.isEmpty(modelName) && !ObjectUtil.isEmpty(revId)
                  && !isRequiredPropEmpty())
              setOkButton(true);
          else
              setOkButton(false);
      }
   }

   /**
    * Compares [PDM name, property description] pairs by property value type
    * for equal PDM names, otherwise by UI name and then by PDM name.
    *
    */   
   private class PropertyComparator implements Comparator
   {      
      public int compare(Object o1, Object o2)
      {
         // Keys are [pdmName, propDesc] lists with non-null descriptions. Different attributes
         // order by UI name ignoring case, then by attribute name; the same attribute orders by
         // property value type, so one attribute with two value types yields two entries.
         ArrayList list1 = (ArrayList) o1;
         ArrayList list2 = (ArrayList) o2; 
         Object[] obj1 = list1.toArray();
         Object[] obj2 = list2.toArray();
         SOAAttributeName pdmName1 = (SOAAttributeName) obj1[0];
         SOAAttributeName pdmName2 = (SOAAttributeName) obj2[0]; 
         SOAPropertyDescription pd1 = (SOAPropertyDescription) obj1[1];
         SOAPropertyDescription pd2 = (SOAPropertyDescription) obj2[1];
         
         if(pdmName1.equals(pdmName2))
         {
             if(pd1.getPropertyValueType() == pd1.getPropertyValueType())
             {  
                return Integer.valueOf(pd1.getPropertyValueType()).compareTo(Integer.valueOf(pd2.getPropertyValueType())); 
             }
             return Integer.valueOf(pd1.getPropertyValueType()).compareTo(Integer.valueOf(pd2.getPropertyValueType()));
         }
         else
         {
             if(pd1.getUiName().equalsIgnoreCase(pd2.getUiName()))
             {
                 return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(pdmName1,pdmName2);
             }
             return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(pd1.getUiName(),pd2.getUiName());
         }
      }
   }

;

   /**
    * Reads the four system fields as shown right after a populate.
    */
   private void getPreviousSystemPropValues()
   {
      oldItemType = _itemTypes.getItemType();
      oldItemID = _txtItemID.getText();
      oldRevisionID = _txtItemRev.getRevisionID();
      oldModelName = _txtModelName.getText();
      
   }

   private void setPreviousSystemPropValues()
   {
      // Restores with listeners off so the restore is not handled as a user change, then restores
      // the active key value and the listener flag.
      boolean invokeListener = _invokeListener;
      _invokeListener = false;
      _itemTypes.setItemType(oldItemType);
      _txtItemID.setText(oldItemID);
      _txtItemRev.setSelectedItem(oldRevisionID);
      _txtModelName.setText(oldModelName);
      setPreviousMultiFieldKeyValues();
      _invokeListener = invokeListener;
   }

   /**
    * For every selected model still in the collection, walks all descriptor attributes; the shared
    * map lets the active component show various when models differ.
    */
   private void setPreviousMultiFieldKeyValues()
   {
      try
      {
         ArrayList<SOAAttributeName> mfkAttributes = getAllMFKAttributesForSelectedElems();
         HashMap<Component,Object> attributeNameValue = new HashMap<Component, Object>();
         Collection selectedElems = getParentDialog().getSelectedElements(false);
         for (Iterator iter = IteratorHelper.newNoMissingIterator(selectedElems
                  .iterator(), getParentDialog().getOperationCollectionModel()
                  .getOperationCollection()); iter.hasNext();)
         {
            OperationElement elem = (OperationElement) iter.next();
            String itemType = SOAItemHelper.getItemTypeString(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
            AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType,dsType);
            if(attrInfos != null)
            {
               Iterator iterInfos = attrInfos.getIterator();
               while(iterInfos.hasNext())
               {
                  AttributeInfo attrInfo = (AttributeInfo)iterInfos.next();
                  if(attrInfo != null)
                  {
                     compareAndSetPreviousMFKValues(elem, attrInfo, mfkAttributes, attributeNameValue, itemType, dsType);
                  }
               }
            }
           
         }
      }
      catch(CADPDMException e)
      {
         LogHolder.log(Log.ERROR, e.getLocalizedMessage());
      }
      
   }

   /**
    * Clears the attributes of the selected object previously set from saved information
    * so that the attributes can be filled in by user
    * 
    * @param Collection of OperationElements
    * 
    */
   public void resetPDMInfoAttributes(Collection elems,
         boolean canApplyItemTypeMapping)
   {
      // Per element: item existence becomes unknown, a key ID for the combo's current type is
      // built (new when the key layout differs, else the old one with the type changed), and key
      // and non-key PDM info attributes are read again from CAD. In check-in the revision is
      // cleared, the old key put back, and all new keys applied together by
      // setMultiFieldKeyAndFind with blank revisions restored.
      try
      {
         ServiceManager sm = ServiceManagerHolder.get();
         CADOperationHandler cad = sm.getCADOperationHandler();
         AttributeCopier attrCopier = sm.getAttributeCopier();
         OperationCollection c = null;
         OperationElement[] elemArray= new OperationElement[elems.size()];
         elemArray = (OperationElement[]) elems.toArray(elemArray);
         List<MultiFieldKeyID> newMFKIds = new ArrayList<MultiFieldKeyID>();
         OperationType opType = sm.getOperationType();
         HashMap cadIdToOldRevIdMap = new HashMap();
         for(int i = 0; i< elemArray.length; i++) 
         {    
            OperationElement elem = elemArray[i];
            elem.getCADIdentifier().getCADType();
            // The target type is always the combo's current type, not each element's own.
            MultiFieldKey mfKey = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getMultiFieldKey(getItemType());
            SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
            MultiFieldKeyID oldMfkID = SOAItemHelper.getExistingMFKID(elem);
            MultiFieldKeyID newMfkID = oldMfkID.createCopy();
            soaInfo.setItemInPDMUnknown();  
            // a different multi field key needs a new id, otherwise only the item type changes
            if(!mfKey.equals(soaInfo.getMultiFieldKeyID().getMultiFieldKey()))
            {  
               newMfkID = SOAItemHelper.getNewMultiFieldKeyID(elem);
            }
            else
            {
               newMfkID.setItemType(getItemType());
            }
            soaInfo.setMultiFieldKeyID(newMfkID);
            if(opType.isCheckIn())
            {
               // remember the old revision id and clear it
               cadIdToOldRevIdMap.put(elem.getCADIdentifier(), soaInfo.getItemRevision());
               soaInfo.setItemRevision("");
            }
            
            // Item type attribute mapping applies only outside check-in and only when asked for.
            if (!opType.isCheckIn() && canApplyItemTypeMapping)
            {
               PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
               pdmOH.setItemTypeAttrMapping(new OperationElement[] {elem}, null);
            }
           
              // apply the PDM info MFK attribute values
                AttributeInfoCollection pdmInfoMFK = sm.getAttributeMap().cadToPDMInfoMFK(elem);
                if (pdmInfoMFK != null)
                {
                    AttributeValueCollection values = sm.newAttributeValueCollection();
                    if (cad.getAttributes(elem, pdmInfoMFK, values)) 
                    {
                        elem.getPDMInfo().setAttributeItemTypeChange(values);
                    }
                }
            
            // copy the MFK attributes that are not PDM info attributes
             attrCopier.cadToPDM(elem,null, AttributeCopier.CadToPdmMappingType.cadToPDMNonPDMInfoMFK);
             
             // apply the non-MFK PDM info attribute values
             AttributeInfoCollection info = sm.getAttributeMap().cadToPDMInfoNonMFK(elem);
             if (info != null)
               {
                   AttributeValueCollection values = sm.newAttributeValueCollection();
                   if (cad.getAttributes(elem, info, values)) 
                   {
                      elem.getPDMInfo().setAttributeItemTypeChange(values);
                   }
               }
         
              // The key built from the re-read attributes is collected and the element temporarily
              // gets its old key back; setMultiFieldKeyAndFind then applies the collected keys to
              // all elements at once.
              if(opType.isCheckIn())
              {
                  newMfkID = SOAItemHelper.getExistingMFKID(elem);
                  ((SOAInfo)elem.getPDMInfo()).setMultiFieldKeyID(oldMfkID);
                  c = elem.getOperationCollection();
                  newMFKIds.add(newMfkID);
              }
            }
          int n = elemArray.length; 
          MultiFieldKeyID[] mfkIDs = new MultiFieldKeyID[n];
          mfkIDs = newMFKIds.toArray(mfkIDs);
  
           // c is set only when check-in processed at least one element.
           if(c != null && opType.isCheckIn())
           {
               List elemsToUpdateRevID = updateRevisionIdsForItemTypeChange(elems,cadIdToOldRevIdMap);
               boolean resetDatasetInfo = true;
               SOAItemHelper.setMultiFieldKeyAndFind(elemArray, mfkIDs, true, resetDatasetInfo);
               SOAItemHelper.updateRevisionIdByItemType(elemsToUpdateRevID);
           }
      }
      catch(CADPDMException e1)
      {
         LogHolder.debug(e1.getLocalizedMessage());
      }
   }

   /**
    * Restores the saved revision for elements whose revision is still blank and returns them, so
    * only those get revision IDs recomputed; returns null for an empty collection.
    */
   private List updateRevisionIdsForItemTypeChange(Collection elems,HashMap cadIdToOldRevIdMap)
   {    
      List elemsToUpdateRevID = null;
       // restores the stored revision ids
       for (Iterator iter = elems.iterator(); iter.hasNext();)
       {
           OperationElement elem = (OperationElement) iter.next();
           SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
           String oldRevID =  (String)cadIdToOldRevIdMap.get(elem.getCADIdentifier());
           if(elemsToUpdateRevID == null)
           {   
               elemsToUpdateRevID = new ArrayList();
           }
           // reset only rev ids that are blank
           if(ObjectUtil.isEmpty(soaInfo.getItemRevision()))
           {
               elemsToUpdateRevID.add(elem);
               soaInfo.setItemRevision(oldRevID);
           }
       }
       return elemsToUpdateRevID;
    }

   /**
    * Checks whether a date string parses with the GUI date format.
    * 
    * @param sDate
    *           The date to check
    * @return true if valid date
    */
   private boolean isValidDateFormat(String sDate)
   {
      // Valid means the GUI date format parses from the start of the text without throwing;
      // DateFormat.parse(String) need not use the whole text, so trailing characters are accepted.
      boolean result = true;
      SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
      // parse the date
      // if it formats OK, then it is valid
      try
      {
         inFmt.parse(sDate);
      }
      catch (Exception e)
      {
         result = false;
      }
      return result;
   }

   /**
    * Returns descriptions, attribute names and dataset flags at positions 0 to 2. With a style for
    * the property type, invisible attributes are dropped. A missing description is looked up in
    * the other of CREATE and SAVEAS, and the helper stays switched for later attributes; a lookup
    * error drops only the description.
    */
   private ArrayList getPropNameAndDescList(AttributeInfoCollection attrInfos,String itemType,String dsType, PropertiesPanelStyleData.PropertyType propType)
   {
       PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
       ArrayList propList = new ArrayList();
       ArrayList propDescList = new ArrayList();
       ArrayList pdmNameList = new ArrayList();
       ArrayList datasetPropList = new ArrayList();
       HashMap itemCompMap = itemComponentMap.get(itemType);
       HashMap dsCompMap = itemComponentMap.get(dsType);
       for (Iterator attrInfosIter = attrInfos.getIterator(); attrInfosIter
               .hasNext();)
       {
           AttributeInfo attrInfo = (AttributeInfo) attrInfosIter.next();
               SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
               if(_propertiesPanelStyleData.isPropertiesPanelStyleSet(propType))
               {
                   if (_propertiesPanelStyleData.isPropertyVisible(pdmName, propType))
                   {
                       pdmNameList.add(pdmName);
                   }
                   else
                   {
                       continue;
                   }
               }
               else
               {
                   pdmNameList.add(pdmName);
               }
               boolean isDatasetProp = pdmName.getRootComponentClass().equals(SOAAttributeName.DATASET.toString());
               datasetPropList.add(Boolean.valueOf(isDatasetProp));
               SOAPropertyDescription propDesc;
               try
               {
                   propDesc = pdh
                           .getPropertyDescription(pdmName, itemType, dsType);
                   // fall back to the other descriptor if nothing was found
                   if (propDesc == null)
                   {
                       if (_descriptor == Descriptor.CREATE)
                       {
                           pdh = new PropertyDescriptorHelper(Descriptor.SAVEAS);
                       }
                       else if (_descriptor == Descriptor.SAVEAS)
                       {
                           pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
                       }
                       propDesc = pdh
                               .getPropertyDescription(pdmName, itemType, dsType);
                   }
                   if (propDesc != null) 
                   {
                       propDescList.add(propDesc);
                   }
               }
               catch (CADPDMException e)
               {
                   LogHolder.debug(e);
                   continue;
               }
      }
      propList.add(0, propDescList);
      propList.add(1, pdmNameList);
      propList.add(2, datasetPropList);
      return propList;
   }

    /**
     * On a finished revision change with listeners on: each selected model whose revision differs
     * is sorted into existing-revision or new-revision groups, family tables are checked for new
     * ones when isSwim, user edits are confirmed for existing ones, deep copy data is validated
     * for new ones, revisions are assigned and the models reselected.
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
                            String oldRevId = evt.getOldValue() == null ? "" : evt.getOldValue()
                                    .toString();
                            String newRevId = evt.getNewValue() == null ? "" : evt.getNewValue()
                                    .toString();
                            if (_selectedElems != null) {
                                Collection selectedElems = getParentDialog().getSelectedElements(
                                        false);
                                OperationElement[] elems = new OperationElement[_selectedElems.size()];
                                elems = (OperationElement[]) _selectedElems.toArray(elems);
                                SOARevIDHelper helper = new SOARevIDHelper();
                                Collection elemsWithExistingRevID = new ArrayList();
                                Collection elemsWithNewRevID = new ArrayList();
                                String[] revIdList = new String[elems.length];
                                boolean canChangeRevID = true;
                                for (int j = 0; j < elems.length; j++) {
                                    OperationElement elem = elems[j];
                                    // Every model gets the combo's revision; models already on it
                                    // are not classified.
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
                                    revIdList[j] = newRevId;
                                }
                                if (ServiceManagerHolder.get().isSwim()) {
                                    validateModelConfigurationsForRevise(elemsWithNewRevID, true);
                                }

                                if (elemsWithExistingRevID.size() > 0) {
                                    int changedPropCadIdsSize = _changedPropCadIds.size();
                                    if (!alertPropertyChanged(
                                            "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblItemRevisionID",
                                            elemsWithExistingRevID)) {
                                        canChangeRevID = false;
                                    }

                                    // If the confirmation changed the tracked edits, the selection
                                    // to restore becomes _selectedElems.
                                    if (changedPropCadIdsSize != _changedPropCadIds.size()) {
                                        selectedElems = _selectedElems;
                                    }
                                }
                                if (canChangeRevID
                                        && validateModelsForSaveAs(elemsWithNewRevID, "Revise")) {
                                    if (helper.validateAndAssignRevIDs(elems, revIdList)) {
                                    }
                                    retainSelection(selectedElems);
                                } else {
                                    retainSelection(selectedElems);
                                }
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
                    // Editing events only re-evaluate Create and mark editing.
                    disableCreateButton();
                    setEditingSystemField(null);
                }
            }
        };
        return result;
    }

    /**
     * Installs a new length-limited document; invalid characters come from the CAD handler for the
     * element, flagged for non-master models, or without an element only for register-new.
     * Replacing the document empties the text and adds a new button-state listener.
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
        _txtModelName.getDocument().addDocumentListener(new JButtonStateController());
    }

    /**
     * Register-new only: repopulates create-descriptor values, fills key values, takes the
     * dependent model's values when the drawing shares its item, and refreshes the components;
     * returns whether dependent values were copied.
     */
    private boolean popupateAttrValuesForRegisterNew() {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        if (sm.getOperationType().isRegisterNew() && _elemToRegister != null) {

            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            try {
                pdm.populateCreateDescPropValues(new OperationElement[] { _elemToRegister }, null);
            } catch (CADPDMException ex) {
                LogHolder.log(Log.DEBUG, ex);
            }
            HashMap<Component, Object> attributeNameValue = new HashMap();
            setMultiFieldKeyValues(new OperationElement[] { _elemToRegister }, attributeNameValue);
            // In Register Model, If dependent model exists in pdm get the
            // PDM Property Description values form the existing dependent
            // dataset in PDM.
            result = copyPropDescValueFromDepModel(_elemToRegister, _dependentElem);
            setComponentValues(new OperationElement[] { _elemToRegister }, attributeNameValue);
        }
        return result;

    }

    /**
     * Only for a drawing sharing its item with a dependent model, found here when not passed:
     * non-dataset attributes come from the dependent's PDM values, dataset attributes from the
     * drawing's own values, and the combination becomes the drawing's mandatory values. Otherwise,
     * or on error, false is returned.
     */
    public boolean copyPropDescValueFromDepModel(OperationElement parentElem,
            OperationElement dependentElem) {
        boolean result = false;
        try {

            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler()
                    .getMandatoryAttrValuesMap();
            AttributeValueCollection elemAttrValue = (AttributeValueCollection) mandatoryAttrValuesMap
                    .get(parentElem.getCADIdentifier());

            if (SOAPropertiesPanel.hasDrwAndDependentSameItem(parentElem)) {
                if (dependentElem == null) {

                    ArrayList dependentModels = new ArrayList();
                    if (SOAPropertiesPanel.isDrwDependencyInPDM(parentElem, dependentModels)) {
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

            LogHolder.log(Log.DEBUG, e);
        }

        return result;
    }

    /**
     * Register-new: applies the filter to the item name and, with manual IDs, to the item ID and
     * New (New is only disabled here, never enabled); locks the revision for a shared item and
     * refreshes _dependentElem; then recomputes descriptor enablement from scratch.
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

            LogHolder.log(Log.DEBUG, e);
        }
        if (hasDrwAndDependentSameItem(_elemToRegister)) {
            _revIDPanel.setEnabled(false);

            ArrayList dependentModels = new ArrayList();
            if (SOAPropertiesPanel.isDrwDependencyInPDM(_elemToRegister, dependentModels)) {
                _dependentElem = (OperationElement) dependentModels.get(0);

            }

        } else {
            _revIDPanel.setEnabled(true);

        }
        _enableComponents.clear();
        enablePanels(_elemToRegister);
    }

    /**
     * True when the element is a drawing with a dependent model in PDM whose key ID equals the
     * drawing's and whose item type matches ignoring case; only the first dependent model is
     * compared.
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
        // When several dependencies are allowed, every related part or assembly in PDM is
        // collected. Otherwise exactly one relation is needed: two or more give nothing, and the
        // single child need not be a part or assembly.
        if (isDrwModel) {
            CADRelation[] children = elem.getRelations();
            int n = children.length;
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
                    LogHolder.log(Log.DEBUG, "Drawing is dependent" + ""
                            + " on multiple models.");

            } else {

                if (n != 0) {

                    if (n > 1) {
                        LogHolder.log(Log.DEBUG, "Drawing is dependent"
                                + " on multiple models.");

                    } else {
                        dependentElem = c.get(children[0].getChild());
                        if (dependentElem != null) {
                            SOAInfo info = (SOAInfo) dependentElem.getPDMInfo();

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
        // Copies the fields into the PDM info: the ID always, even empty; the name with its
        // localized form only when not empty; the type when not empty; the dataset name as typed;
        // and a key ID built from the fields.
        info.setItemInPDMUnknown();
        String itemID = getItemID().trim();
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
     * For each element, each key property value is written into its PDM info and shown on the
     * matching component, various when elements differ; attributes missing from the descriptor or
     * with a default value field are skipped. Key components are marked validating here whether or
     * not they are dynamic LOVs.
     */
    public void setMultiFieldKeyValues(OperationElement[] elems,
            HashMap<Component, Object> attributeNameValue) {
        try {
            ServiceManager sm = ServiceManagerHolder.get();
            sm.getResourceBundle();
            boolean areAllSelectedModelsSameType = true;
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
                    // Key property names get the Item. prefix to form attribute names, so key
                    // properties are treated as item attributes.
                    SOAAttributeName pdmName = new SOAAttributeName("Item." + propNames[j]);
                    AttributeInfo attrInfo = attrInfos.getByPDMName(pdmName);
                    if (attrInfo != null && !pdmName.hasDefaultValueField()) {
                        String mfkPropValue = multiFieldKeyID.getPropertyValue(propNames[j]);
                        pdmInfo.setAttribute(new AttributeValue(attrInfo, mfkPropValue));

                        Component comp = getComponent(itemType, dsType, pdmName);
                        boolean isDynamicLOV = isPropertyDynamicLOV(pdh, pdmName, itemType, dsType);
                        if (comp != null) {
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
            LogHolder.log(Log.ERROR, e.getLocalizedMessage());
        }
    }

	/**
	* Marks the component as a validating component if the PDM property is a Dynamic LOV.
	*
	* @param isPropDynLOV boolean to indicate is the property is a dynamic LOV
	* @param propComp JProperty to be marked as a validating component
	*/
	private void setIsValidateComponent(boolean isPropDynLOV, JProperty propComp)
	{
		if (isPropDynLOV)
		{
			// getDeclaredMethod finds only methods declared by the component's own class, not
			// inherited ones; any failure is ignored and the component stays unmarked.
			try
			{
				Method setValComp = propComp.getClass().getDeclaredMethod("setValComp",
					new Class[]{boolean.class});
					setValComp.invoke(propComp, new Object[]{Boolean.TRUE});
			}
			catch (Exception e) {}
		}
	}

	/**
	* Determines is a PDM property is a Dynamic LOV
	*/
	private boolean isPropertyDynamicLOV(PropertyDescriptorHelper pdh, SOAAttributeName pdmName,
		String itemType, String dsType) throws CADPDMException
	{
		boolean resullt = false;
		SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
		if (propDesc!=null) resullt = propDesc.isDynamicLOV();
		return resullt;
	}

	/**
	 * Creates a MultiFieldKeyID for the element based on the textfields
	 * in the properties panel.
	 *
	 * @return MultiFieldKeyID based on the textfields in the panel
	 */
	public MultiFieldKeyID getMultiFieldKeyID()
	{
		// Builds a key ID for the combo's type: the item type property from the combo with its
		// localized text, default-value properties from the ID, name or revision fields, any other
		// property from its item component, empty when there is none.
		MultiFieldKeyID multiFieldKeyID = new MultiFieldKeyID(getItemType());
		try
		{
			String[] propNames = multiFieldKeyID.getPropertyNames();
			PropertyValue[] mfkPropValues = new PropertyValue[propNames.length];
			for (int i=0;i<propNames.length;i++)
			{
				mfkPropValues[i]=new PropertyValue();
				String masterValue = null;
				String localizedValue = null;
				SOAAttributeName pdmName = new SOAAttributeName("Item." + propNames[i]);
				if (pdmName.getPDMInfoField()==SOAAttributeName.ITEM_TYPE)
				{
					masterValue = getItemType().trim();
					localizedValue = _itemTypes.getLocalizedItemType();
				}
				else
					if (pdmName.hasDefaultValueField())
					{
						SOAAttributeName.PDMInfoField infoField = pdmName.getPDMInfoField();
						if (infoField == SOAAttributeName.ITEM_ID)
							masterValue = getItemID().trim();
						else if (infoField == SOAAttributeName.ITEM_NAME)
						{
							masterValue = getItemName().trim();
							localizedValue = getLocalizedItemName().trim();
						}
						else if (infoField == SOAAttributeName.ITEM_REVISION_ID)
							masterValue = getItemRev().toString().trim();
					}
					else
					{
						Component comp = getComponent(getItemType(), "", pdmName);
						if (comp != null)
						{
							Object value = ((JProperty)comp).getValue();
							masterValue = null;
							if (value != null)
								masterValue = value.toString();
							Object localizedValueObj = ((JProperty)comp).getLocalizedValue();
							localizedValue = localizedValueObj!=null ? 
								localizedValueObj.toString() : null;
						}
					}
				mfkPropValues[i].setPropertyValue(masterValue, localizedValue);
			}
			multiFieldKeyID.setPropertyValues(propNames, mfkPropValues);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR, e.getLocalizedMessage());
		}
		return multiFieldKeyID;
	}

	/**
	 * Finds the existing and non-existing items from the the given element list.
     *
     * @param elemsInTC ArrayList of existing CADIdentifiers
     * @param elemsNotInTC ArrayList of non-existing CADIdentifiers
     * @param cpt Component whose new value is applied to the multi-field key IDs
     * @param newItemIds HashMap of elements and their new item ids
     * @param elemList Elements list to find the items from
     */  
	public void findExistingItems(ArrayList elemsInTC, ArrayList elemsNotInTC, 
		Component cpt, HashMap newItemIds, Collection elemList)
	{
		try
		{
			// For each element, copies its current key ID and, when the component belongs to a key
			// attribute, substitutes the component's value, or the precomputed new item ID;
			// SOAItemHelper then sorts the CAD identifiers into existing and new items. Text
			// fields count only as the item ID or item name field.
			OperationElement[] elems = new OperationElement[elemList.size()];
			elemList.toArray(elems);
			ArrayList mfkIDs = new ArrayList();
			for (int i=0;i<elems.length;i++)
			{
				MultiFieldKeyID oldMfkID=null;
				oldMfkID = SOAItemHelper.getExistingMFKID(elems[i]);
				MultiFieldKeyID newMfkID=oldMfkID.createCopy();
				String propValue=null;
				SOAAttributeName pdmName=null;
				String itemType = SOAItemHelper.getItemType(elems[i]);
				if ((cpt != null))
				{
					if (cpt instanceof JTextField)
					{
						propValue=((JTextField)cpt).getText().trim();
						if (cpt.equals(_txtItemID))
							pdmName = new SOAAttributeName("item_id");
						else if (cpt.equals(_txtItemName))
							pdmName = new SOAAttributeName("Item.object_name");
					}
					else
					{
						Object value = ((JProperty)cpt).getValue();
						propValue = value==null ? null : value.toString();
						pdmName = getPDMNameFromComponent(itemType, cpt);
					}
					if ((pdmName != null) && pdmName.isMFKAttribute(itemType))
					{
						if (newItemIds!=null && newItemIds.containsKey(elems[i]))
							newMfkID.setPropertyValues("item_id", 
								(String) newItemIds.get(elems[i]));
						else
							newMfkID.setPropertyValues(pdmName.getPropertyName(), propValue);
					}	
				}
				mfkIDs.add(newMfkID);
			}
			SOAItemHelper.findExistingItems(elemsInTC, elemsNotInTC, elems, mfkIDs);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);
		}
	}

	/**
	 * Updates the attribute HashMap in place, re-keying the entries of cadIDs
	 * that have a new ItemId.
     *
     * @param cadIDMap HashMap containig cadIdentifiers and the corresponding new ItemIds
     * @param attrMap HashMap containing key- {@link CADIdentifier}, value-
     * {@link com.solneno.cadpdm.soa.SOAOperationInfo} for all elements in the
     * operation collection
     * @return a new, empty HashMap
	 */
	public HashMap updateAttrMap(HashMap cadIDMap, HashMap attrMap)
	{
   		HashMap updateAttrMap = new HashMap();
   		Set keys = cadIDMap.keySet();
   		Iterator itr = keys.iterator();
   		// Entries move only for identifiers mapped to a non-empty value, the old key being removed
   		// after the copy. Example: {A: v} with map A to B gives {B: v}.
   		while(itr.hasNext())
   		{
   			CADIdentifier cadID = (CADIdentifier)itr.next();
   			if(!ObjectUtil.isEmpty(cadIDMap.get(cadID)))
   			{
   				attrMap.put(cadIDMap.get(cadID), attrMap.get(cadID));
   				attrMap.remove(cadID);
   			}
   		}
   		return updateAttrMap;
	}

	/**
	 * Updates the multi-field key property when a property is changed in the Properties panel.
	 *
	 * @param component Component whose value has been changed in the Properties panel
	 * @param pdmName SOAAttributeName name identifying the property
	 */
	public void updateMultiFieldKeyProperty(Component component, SOAAttributeName pdmName)
	{
		try
		{
			ArrayList<OperationElement> updatedElems = new ArrayList<OperationElement>();
			ServiceManager sm = ServiceManagerHolder.get();
			// Check-in: sorts the operation's selected models by whether the new key matches an
			// existing item, keeps edit tracking only for existing ones, lets
			// alertMFKPropertyChanged decide which of those change, always includes the new ones,
			// validates deep copy data, applies the key change and reselects. Register-new changes
			// only the drawing.
			if (sm.getOperationType().isCheckIn()) 
			{
				((MultiFieldKeyProperty)component).setMFKProperty(true);
				if (componentPropTypeMap.containsKey(component) && 
					componentPropTypeMap.get(component) == null)
				{
					//The value of the known MFK property is changed. This property will be compared with
					//the value in PDM, and if found different, the change will be persisted after user consents.
					addChangedProperty(component);
				}
				ArrayList elemsInTC = new ArrayList(), elemsNotInTC = new ArrayList();
				//getting the selected elements to renew the selection after force persisting
				//the changed property
				Collection selectedElemsToUpdate = new ArrayList();
				Iterator iter = 
					((SOACheckInCollectionModel)getParentDialog().getOperationCollectionModel())
					.getModelsIteratorForOperation(_selectedElems);
				while (iter.hasNext()) 
				{
					OperationElement opElem = (OperationElement) iter.next();
					selectedElemsToUpdate.add(opElem);
				} 
				//getting the elements that are in PDM accroding to thier existing MFK
				findExistingItems(elemsInTC, elemsNotInTC, component, null, selectedElemsToUpdate);
				ArrayList<OperationElement> elemsToUpdate = new ArrayList<OperationElement>();
				//elements not existing in PDM are no longer tracked as changed
				_changedPropCadIds.removeAll(elemsNotInTC);
				//getting the elements for which the new MFK value is different from old value
				elemsToUpdate.addAll(alertMFKPropertyChanged(component, pdmName, elemsInTC));
				Iterator itr = elemsNotInTC.iterator();
				while (itr.hasNext()) 
				{
					OperationElement elem = getParentDialog().getOperationCollectionModel().getOperationCollection()
						.get ((CADIdentifier)itr.next());
					if (!elemsToUpdate.contains(elem))
						elemsToUpdate.add(elem);
				}
				new ArrayList();
				// A failed validation reselects and throws ReportedException, which the catch
				// below ignores.
				if(!validateModelsForSaveAs(elemsToUpdate))
				{
					retainSelection(elemsToUpdate);
					throw new ReportedException();
				}
				if (elemsToUpdate.size()>0)
					updatedElems = updateMultiFieldKeyProperty(component, elemsToUpdate, pdmName);
				//updating the selection
				if (updatedElems.size()>0)
				{
					getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
					Collection selectedElems = _selectedElems;
					// Values are retained only for models whose new key is new to PDM.
					HashMap attrValMap = retainValuesForElementsNotExistingInPDM(elemsNotInTC);
					retainSelection(updatedElems, attrValMap,null);
					getParentDialog().addToSelectionLater(selectedElems);
				}
			}
			else if (sm.getOperationType().isRegisterNew())
			{
				ArrayList<OperationElement> elemsToUpdate = new ArrayList<OperationElement>();
				elemsToUpdate.add(_elemToRegister);
				updateMultiFieldKeyProperty(component,elemsToUpdate, pdmName);
			}
		}
		catch(ReportedException e)
		{
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR, e);
		}
	}

	/**
	 * Retain attribute values for the model that has not been saved in PDM.
	 * The model list is the list of models not existing in PDM.
	 *
	 * @param elemsNotInTC model list not existing in PDM
	 * @return HashMap containing attribute values for models that has not been saved in PDM
	 */
	private HashMap retainValuesForElementsNotExistingInPDM(ArrayList elemsNotInTC) {
		// Snapshot of the current mandatory values per CAD identifier, holding the same collection
		// objects; identifiers without values map to null.
		PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
		HashMap attrValMap = new HashMap();
		Iterator iter = elemsNotInTC.iterator();
		while (iter.hasNext()) {
			CADIdentifier cadID = (CADIdentifier) iter.next();
			attrValMap.put(cadID,pdmOH.getMandatoryAttrValuesMap().get(cadID));
		}
		return attrValMap;
	}

	/**
	 * Updates a multi-field key property for the list of given elements.
	 *
	 * @param component Component whose value has been changed in the Properties panel
	 * @param elemsToUpdate list of elements which needs to be updated
	 * @param attrName the SOAAttributeName of the property to be changed
	 *
	 * @return list of updated elements
	 */
	private ArrayList<OperationElement> updateMultiFieldKeyProperty (Component component, ArrayList elemsToUpdate, SOAAttributeName attrName)
	{
		// Keeps elements whose existing key contains the property, resolving the attribute from
		// the first element whose component map holds the component when none is given. Check-in
		// changes their key IDs through the collection model's item ID helper and refreshes
		// stamps; register-new uses changeMultiFieldKeyID. Returns the changed elements for
		// check-in, else an empty list, also on cancel or error.
		ArrayList<OperationElement> elemList = new ArrayList<OperationElement>();
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
		try 
		{
			getParentDialog().setBusy(true, Boolean.valueOf(false));
			SOAAttributeName pdmName = attrName;
			ArrayList elemsToUpdateMFKID = new ArrayList();
			OperationElement[] elems = new OperationElement[elemsToUpdate.size()];
			elems = (OperationElement[])elemsToUpdate.toArray(elems);
			for (int i=0;i<elems.length;i++)
			{
				OperationElement elem = elems[i];
				String itemType = SOAItemHelper.getItemTypeString(elem);
				if (pdmName==null) pdmName = getPDMNameFromComponent(itemType, component);
				if (pdmName != null)
				{
					MultiFieldKeyID oldMFKID=SOAItemHelper.getExistingMFKID(elems[i]);
					String propName = pdmName.getPropertyName();
					if (oldMFKID.getMultiFieldKey().hasPropertyName(propName))
						elemsToUpdateMFKID.add(elems[i]);
				}
			}
			if (elemsToUpdateMFKID.size() > 0)
			{
				elems = new OperationElement[elemsToUpdateMFKID.size()];
				elems = (OperationElement[]) elemsToUpdateMFKID.toArray(elems);
				Object value = ((JProperty) component).getValue();
				Object localizedValue = ((JProperty) component).getLocalizedValue();
				String mfkPropValue = value!=null ? value.toString() : null;
				String localizedValueStr = localizedValue!=null? localizedValue.toString() : null;
				if(sm.getOperationType().isCheckIn())
				{
					SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel)getParentDialog()
						.getOperationCollectionModel();
					SOAItemIDHelper helper = soaCheckInModel.getItemIDHelper();
					if(helper.changeItemIDSilently())
					{
						helper.canChangeItemSilently(false);
					}
					helper.changeMultiFieldKeyIDs(elems, pdmName.getPropertyName(),
						mfkPropValue, localizedValueStr, getParentDialog());
					elemList = elemsToUpdateMFKID;
					sh.updateStamps(c, elemList);
					return elemList;
				}
				else if (sm.getOperationType().isRegisterNew())
					changeMultiFieldKeyID(elems, pdmName.getPropertyName(), mfkPropValue);
			}
			return elemList;
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
			return elemList;
		}
		catch (UserCancelException e)
		{
			//user have canceled, so nothing is to be done
		}
		finally
		{
			getParentDialog().setBusy(false, Boolean.valueOf(false));
		}
		return elemList;
	}

	/**
	 * Adds the MFK property listener to the supplied component when its MFK status changes.
	 *
	 * @param componentPropTypeMap map of components to their recorded MFK status
	 * @param attrName attribute name of the property
	 * @param itemType item type the property belongs to
	 * @param component JProperty component to which the listener is added.
	 *
	 * @return true if the component's MFK status differed from the recorded one, otherwise false.
	 */
	private boolean addMFKComponentListener(HashMap<Component, Boolean> componentPropTypeMap, 
		SOAAttributeName attrName, String itemType, Component component)
	{
		// Only for Item attributes: when a reused component's recorded key status differs from the
		// attribute's status for this type, a formerly non-key component becomes a key property
		// with the key listener, and the entry is set to null. Example: FALSE recorded and key for
		// this type gives a listener, a null entry and true.
		boolean result = false;
		String compClass = attrName.getComponentClass();
		if (compClass.equalsIgnoreCase("Item") && (component != null))
		{
			Boolean prevMFKPropValue = componentPropTypeMap.get(component);
			boolean isMFKProperty = attrName.isMFKAttribute(itemType);
			if ((prevMFKPropValue != null) && 
				(prevMFKPropValue.booleanValue() != isMFKProperty))
			{
				if (!prevMFKPropValue.booleanValue())
				{
					((MultiFieldKeyProperty)component).setMFKProperty(true);
					((JProperty)component).addListeners(new EventListener[]
					{
						getMFKPropertyListener()
					});
				}
				componentPropTypeMap.put(component, null);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Used to change the value of the multi-field key ID on the Properties panel.
	 *
	 * @param elems <tt>OperationElement</tt>'s for which the item ID may be changed
	 * @param propName multifield key attribute name for which the value will be changed
	 * @param newValue new value for the multi-field key attribute
	 * @return always <tt>false</tt>
	 */
	private boolean changeMultiFieldKeyID(OperationElement[] elems, String propName,
		String newValue) throws CADPDMException
	{
		// Register-new per element: an unchanged non-empty value, or a drawing not sharing its
		// item, just copies the fields into the PDM info. Otherwise the user confirms separating
		// from the dependent model; Yes rebuilds the drawing as a new item with the new key value,
		// No restores the old value and returns.
		ServiceManager sm = ServiceManagerHolder.get();
		setEditingFields(false);
		for(int i = 0; i < elems.length; i++)
		{
			OperationElement elem = elems[i];
			MultiFieldKeyID oldMFKID=SOAItemHelper.getExistingMFKID(elems[i]);
			String oldValue = oldMFKID.getPropertyValue(propName);
			SOAAttributeName pdmName = new SOAAttributeName("Item." + propName);
			// Example: a changed value on a drawing sharing its item takes the confirmation path;
			// the same value, or a drawing without a shared item, does not.
			if(!ObjectUtil.isEmpty(newValue) && newValue.equals(oldValue) || !hasDrwAndDependentSameItem(elem))
			{
				updatePDMInfoAndMFKID(elem);
			}
			else
			{
				ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
				Component comp = getComponent(getItemType(), "", pdmName);
				boolean isItemNameComp = pdmName.equals(new SOAAttributeName("Item.object_name"));
				if(isItemNameComp)
					comp = _txtItemName;
				CADIdentifier dependentCadId = _dependentElem.getCADIdentifier();
				String  depModelName = dependentCadId.getCADName().concat(".")
					.concat(dependentCadId.getCADType().toString());
				String btnKeys[] = {"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblYes",
					"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblNo"};
				int result = sm.getAlertHandler().confirm(AlertHandler.INFO,StringUtil.replace(rb,
					"com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemIdChanged", new String[]{
						depModelName}),btnKeys);
				if(result == 0)
				{
					MultiFieldKeyID newMFKID = oldMFKID.createCopy();
					Object cmptValue = ((JProperty) comp).getValue();
					Object localizedValue = ((JProperty) comp).getLocalizedValue();
					String strLocalizedValue = localizedValue == null ? null : localizedValue.toString(); 
					String value = "";
					if(!ObjectUtil.isEmptyValue(cmptValue))
						value = cmptValue .toString();
					newMFKID.setPropertyValues(propName,value,localizedValue);
					((SOAInfo)elem.getPDMInfo()).setMultiFieldKeyID(newMFKID);
					SOAInfo info = ((SOAInfo)elem.getPDMInfo());
					info.setItemName("", null);
					info.setItemRevision("");
					Collection elemsToRegister = new ArrayList();
					elemsToRegister.add(elem);
					resetPDMInfoAttributes(elemsToRegister, false);
					if(isItemNameComp) 
						info.setItemName(value, strLocalizedValue);
					PDMOperationHandler pdm = sm.getPDMOperationHandler();
					((CheckInElement)elem).getSaveAsInfo().setActionState(SaveActionState.MANAGENEW);
					pdm.populateCreateDescPropValues(new OperationElement[]{elem}, null);
					populatePropertiesPanel(new OperationElement[]{elem});
				}
				else
				{
					((JProperty) comp).setValue(oldValue);
					return false;
				}
			}
			// A drawing still sharing its item afterwards shows the dependent's revision, name and
			// dataset name and saves existing.
			if(hasDrwAndDependentSameItem(elem))
			{
				ArrayList dependentModels = new ArrayList();
				isDrwDependencyInPDM(elem, dependentModels);
				_dependentElem = (OperationElement) dependentModels.get(0);
				if(_dependentElem != null)
				{
					SOAInfo childInfo = (SOAInfo)_dependentElem.getPDMInfo();
					setItemRev(_dependentElem);
					setItemName(childInfo.getItemName());
					setModelName(childInfo.getDatasetName());
					((CheckInElement)elem).getSaveAsInfo().setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
				}
				_optPanel.clearValues(false);
				popupateAttrValuesForRegisterNew();
			}
			compareItemIdAndEnablePropPanel();
			updatePDMInfoAndMFKID(elem);
		}
		return false;
	}

	/**
	 * Update the operands for the give set of {@link OperationElement}'s.
	 *
	 * @param elems {@link Collection} containing the {@link OperationElement}'s
	 * @throws CADPDMException if any error occurs
	 */
	private void updateOperands(Collection elems) throws CADPDMException{
		ServiceManagerHolder.get().getPDMOperationHandler();
		SOARevIDHelper helper = new SOARevIDHelper();
		for(Iterator iter = elems.iterator(); iter.hasNext(); ){
			helper.updateOperand((OperationElement) iter.next());
		}
	}

	/**
     * Sets whether to invoke the listener in the next method invocation.
     *  
     * @param invokeListener <tt>true</tt> if the listener will be invoked 
     * 				in the next modification, otherwise <tt>false</tt>
     */
   public void setInvokeListener(boolean invokeListener)
   {
   		 _invokeListener = invokeListener;
   }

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
        // Drops models whose item already exists with the new type, then asks about each model
        // whose existing item has another type. Button index 0 keeps it, 1 keeps it and stops
        // asking, 2 drops it, and 3, -1 or any other index drops every such model, including ones
        // kept earlier, and stops asking. With one such model only two buttons are offered.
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
            boolean existingItem = info.isItemInPDM().isTrue() ? true : false;

            if (existingItem && info.getItemType().equalsIgnoreCase(itemType)) {
                elemsToProcess.remove(elem);
            } else if (existingItem) {
                elemsInTC.add(elem);
            }
        }

        for (Iterator iter = elemsInTC.iterator(); iter.hasNext() && isAllSelected;) {
            OperationElement elem = (OperationElement) iter.next();
            String itemDisplayName = elem.toPDMDisplayString(false),
                    modelName = elem.getCADIdentifier().getCADName();
            String msg = StringUtil.replace(rb, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemExists",
                    new String[]{itemDisplayName, modelName});

            //Get the array of standard button String for messagebox
            String[] buttons = AlertButtonUtil.getYesAllNoAllButtonsLabel();
            if (elemsInTC.size() == 1) {
                buttons = AlertButtonUtil.getYesNoButtonsLabel();
            }
            int b = sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, msg, null, buttons);

            //get the button index
            if (b != -1) {
                b = AlertButtonUtil.Buttons.getIndexByString(buttons[b]);
            }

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
        // Lists the models whose type may not change and asks whether to go on; only the first
        // button continues, any other answer restores the panel and returns false.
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
        int btn = ah.confirm(AlertHandler.INFO, "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgItemTypeChangeRest", dmd, buttons);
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
        // Rebuilds the revision combo with listeners off, so the revision listener does not treat
        // it as a user change.
        if (elemsToProcess.size() > 0) {
            OperationElement elemsToProcessArr[] = new OperationElement[elemsToProcess.size()];
            elemsToProcessArr = (OperationElement[]) elemsToProcess.toArray(elemsToProcessArr);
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
        // Sets a value as if typed: for a key attribute listeners are off around it, so no key
        // change is processed; a non-key value still reaches the change handling.
        try {
            String itemType = ((SOAInfo) elem.getPDMInfo()).getItemType();
            SOAAttributeName pdmName = new SOAAttributeName(propName);
            Component comp = null;
            HashMap itemCompMap = itemComponentMap.get(itemType);
            comp = itemCompMap != null ? (Component) itemCompMap.get(pdmName) : null;
            boolean mfkProperty = pdmName.isMFKAttribute(itemType);
            if (mfkProperty) {
                boolean invokeListener = _invokeListener;
                setInvokeListener(false);
                setComponentValue(comp, propName, propValue, systemProp);
                setInvokeListener(invokeListener);
            } else {
                setComponentValue(comp, propName, propValue, systemProp);
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, e);
        }
    }

    /**
     * This method sets the property to setItemName() or corresponding the property value.
     */
    private void setComponentValue(Component comp, String propName, String propValue, boolean systemProp) {
        // The item name system property goes through setItemName; other properties go to their
        // component when one exists.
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
            // Only the component being edited is restored; for the item name, agreement also
            // rewrites the element's item name through SOAItemIDHelper.
            boolean isModifiedMFKComp = !ObjectUtil.isEmpty(component) && !ObjectUtil.isEmpty(_activeMfkComponent)
                    && component == _activeMfkComponent;
            //set the previous saved MFK value on property component.
            //check if property value for multiple element is a common value or not.
            if (isModifiedMFKComp) {
                String propValue = getCurrentMFKPropertyValue(elem, pdmName);
                boolean status = isAttribuetValueSameForItems(attributeNameValue, propValue, component);
                if (!status) {
                    setPreviousMFKValueOnComponent(component, propValue, isItemNameAttr, true);
                } //common value so set actual previous value.
                else {
                    setPreviousMFKValueOnComponent(component, propValue, isItemNameAttr, false);
                    if (isItemNameAttr) {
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
            // Item attributes only, via a null dataset type; names are collected once in
            // first-seen order.
            AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, null);
            if (attrInfos != null) {
                Iterator iterInfos = attrInfos.getIterator();
                for (; iterInfos.hasNext();) {
                    AttributeInfo attrInfo = (AttributeInfo) iterInfos.next();
                    if (attrInfo != null) {
                        //get SOAAttributeName of corresponding current property.
                        SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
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
        // Key attributes are read from the key ID, other item attributes from the mandatory values
        // map; anything else, or a missing value, gives an empty string.
        String propValue = null;
        //get item type of current element.
        String itemType = SOAItemHelper.getItemTypeString(elem);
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
        // Reverse lookup in the item map only, so dataset components give null; components are
        // compared by identity.
        SOAAttributeName result = null;
        HashMap itemCompMap = (HashMap) itemComponentMap.get(itemType);
        if (itemCompMap != null && itemCompMap.containsValue(component)) {
            Iterator iterComponentMap = itemCompMap.keySet().iterator();
            for (; iterComponentMap.hasNext();) {
                result = (SOAAttributeName) iterComponentMap.next();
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
        // Acts only when the attribute already has a component for these types and is not yet in
        // the required map; if it is required, its label and widget move from the first optional
        // tab holding the same key.
        if (itemCompMap.get(pdmName) != null || dsCompMap.get(pdmName) != null) {

            TreeMap reqAttrCompMap = _reqPanel._sortedReqMap;
            if ((!reqAttrCompMap.containsKey(propNamePropDescArr))) {


                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_descriptor);
                LinkedHashMap optionalProps = pdh.getOptionalPropertyDescriptors(itemType, dsType);

                String[] tabNames = new String[(optionalProps.keySet()).size()];
                tabNames = (String[]) (optionalProps.keySet()).toArray(tabNames);
                for (int i = 0; i < tabNames.length; i++) {
                    TreeMap optAttrCompMap = (TreeMap) _optPanel._sortedOptTabMap.get(tabNames[i]);
                    if ((optAttrCompMap.containsKey(propNamePropDescArr))) {
                        if (isRequired) {
                            Component existingComponents[] = (Component[]) optAttrCompMap.get(propNamePropDescArr);
                            if (existingComponents != null) {
                                _reqPanel.components.add(existingComponents[0]);
                                _reqPanel.components.add(existingComponents[1]);
                                reqAttrCompMap.put(propNamePropDescArr, existingComponents);
                                optAttrCompMap.remove(propNamePropDescArr);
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
        // Both maps are read without null checks, so populatePropertiesPanel creates them before
        // anything is built.
        if (pdmName.hasDefaultValueField() || (dsCompMap.get(pdmName) != null) || (itemCompMap.get(pdmName) != null)) {
            result = false;
        }
        return result;
    }

    //This method will use JNamingPatternPanel method to add NAmingPatternModel based on condition.
    public void addNamingPatternModel(String itemType, SOAAttributeName pdmName,
            Component component, boolean clearPatternModel) {
        // Components other than naming pattern panels are ignored.
        if (component instanceof JNamingPatternPanel) {
            NamingPatternModel nrPatternModel = new NamingPatternModel(itemType, pdmName, "");
            ((JNamingPatternPanel) component).addNamingPatternModel(nrPatternModel, clearPatternModel);
        }
    }

    /**
     * Verifies family tables for the given models: a cancel or deleted-instance outcome becomes
     * UserCancelException, a pause or other PDM failure a bare CADPDMException. With
     * retainSelection, the panel is reselected in every case.
     */
    private void validateModelConfigurationsForRevise(Collection selectedElems, boolean retainSelection) throws UserCancelException, CADPDMException {
        SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
        OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
        try {
            sh.verifyConsistentFamilyTables(c, true, selectedElems, false);
        } catch (UserCancelException | FamilyTableDeleteInstanceException e) {
            throw new UserCancelException();
        } catch (UserPauseException | CADPDMException e) {
            throw new CADPDMException();
        } finally {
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
        // Listeners are off while fields are emptied, so no change handling runs; the revision and
        // workflow combos lose their selection and the item type returns to the default.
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
            _txtItemRev.setSelectedIndex(-1);
        }
        if (_itemTypes != null) {
            _itemTypes.setItemType(defaultPDMType);
        }
        if (_cbWorkFlow != null && isWorkFlowEnabled()) {
            _cbWorkFlow.setSelectedIndex(-1);
        }
        _invokeListener = originalInvokeListener;
    }

    /**
     * Falls back to a fresh PropertiesPanelStyleData when the service manager has none or fails,
     * so the panels can always query style settings; the field is assigned here and again by the
     * constructor.
     */
    private PropertiesPanelStyleData initialize() {
        try {
            _propertiesPanelStyleData = ServiceManagerHolder.get().getPropertiesPanelStyleData();
        } catch (ProgrammerException e) {
            LogHolder.log(Log.DEBUG, "The ServiceManager does not exist."
                    + "This should not happen in correct code", e);
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG,
                    "Error while getting the propertiesPanelStyleData from PropertiesPanelStyleData", e);
        } finally {
            if (_propertiesPanelStyleData == null) {
                _propertiesPanelStyleData = new PropertiesPanelStyleData();
            }
        }

        return _propertiesPanelStyleData;
    }

    //Stops invoking listeners once the dialog is closed.
    @Override
    public void update(DialogEvent event) {

        // Other dialog events leave the flag alone.
        if (event == DialogEvent.DIALOG_CLOSED_WITH_OK || event == DialogEvent.DIALOG_CLOSED_WITH_CANCEL) {
            setInvokeListener(false);
        }

    }
  

 
}
