/*
 * A modal check-in dialog that shows a check-in collection as a table or tree, lets the user edit
 * element properties, choose what happens to workspace files after saving, add family table
 * instances and apply table filters before confirming. The static display method first runs a
 * workspace validator and clears cached model-check maps, then creates or reuses the single
 * instance held in _dialog, shows it on the event thread and returns its status. The constructor
 * builds the column models, then the dialog model, then the layout, and later steps rely on
 * objects made by earlier ones. Saving, model checks and family table additions run their work
 * through invokeOnSeparateThread, paired with a second runnable for the GUI follow-up. An inner
 * listener keeps the row count text, the filter status icons and the "no match" overlay in step
 * with sorter and filter events.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.CurrentWorkspaceValidator;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.gui.AfterCheckInMenu;
import com.solneno.cadpdm.gui.AuxFileEnablerPanel;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.EmptyColumnModel;
import com.solneno.cadpdm.gui.FileCountStatusPanel;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModelSave;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.OperationCollectionModelEvent;
import com.solneno.cadpdm.gui.OperationCollectionModelListener;
import com.solneno.cadpdm.gui.SaveColumnModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.gui.TableEmptyColumnAdjuster;
import com.solneno.cadpdm.gui.TableFilterModel;
import com.solneno.cadpdm.gui.TableFilterPanel;
import com.solneno.cadpdm.gui.TableFilterStatusPanel;
import com.solneno.cadpdm.gui.TextSearchColumnFilter;
import com.solneno.cadpdm.gui.TreeViewPanel;
import com.solneno.cadpdm.gui.WorkflowColumnModel;
import com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel;
import com.solneno.cadpdm.pe.PECheckInValidator;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEMasterParentsCollector;
import com.solneno.cadpdm.pe.gui.PEValidatorEnablerPanel;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel;
import com.solneno.cadpdm.soa.gui.SOAPrecisionPanel;
import com.solneno.cadpdm.soa.gui.SOAPropertiesPanel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.cadpdm.soa.gui.UserExitItemIDHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.ipemsoa.CheckInValidator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableColumn;

/**
 * Extends the shared operation collection dialog; fields set while building the layout (properties
 * panel, filters, folder panel) are used by later event handlers without null checks, so the
 * constructor must finish building before any handler runs.
 */
public class CheckInDialog extends OperationCollectionDialog {

    // Model
    private CheckInDialogModel _model = null;

    /**
     * Right side of the split pane; it is created lazily by getSoaPropPanel, filled with the
     * selected rows' elements by tableRowSelected, and asked to finish field editing before save,
     * refresh and family table additions.
     */
    private SOAPropertiesPanel _soaPropPanel = null;

    /**
     * Save column kept by reference so it can be bound to the table once createTable has run, and
     * so getDialogComponent can return it for the "COLUMN_SAVE" key.
     */
    private SaveColumnModel checkInColumn = null;

    /**
     * Workflow column kept by reference because its visibility in both views follows the workflow
     * setting read in createColumnModels.
     */
    private WorkflowColumnModel workflowColumn = null;

    /** Optional validators for collection */
    private PEValidatorEnablerPanel _validators = null;

    /** Family Table tab button */
    private JButton _btnFamAdd = null;

    /** AuxFileEnablerPanel - enabling/disabling Aux Files Panel */
    private AuxFileEnablerPanel _enablers = null;

    /** Teamcenter folder selection */
    private SOAFolderSelectorPanel _folderPanel = null;

    /** Singleton CheckInDialog */
    private static CheckInDialog _dialog = null;

    /** Radio Button for "Delete" action */
    private JRadioButton _deleteRadioBtn = null;

    /** TreeViewPanel */
    private TreeViewPanel _treeViewPanel = null;

    /** Radio Button for "Keep" action */
    private JRadioButton _keepRadioBtn = null;

    /**
     * Maps to index 2 of the after-check-in menu through its action listener.
     */
    private JRadioButton _readonlyRadioBtn = null;

    /**
     * Maps to index 3 of the after-check-in menu through its action listener.
     */
    private JRadioButton _checkoutRadioBtn = null;

    /**
     * Refresh button; its action runs doRefreshOrShowDialog, which refreshes only when no
     * properties field edit is pending.
     */
    private JButton _refreshBtn = null;

    /**
     * Filter controls below the table; created in createDialog after the table exists, and read by
     * collectionChanged, treeViewSwitched and the inner listener.
     */
    private TableFilterPanel _tableFilters = null;

    // Empty Column Model
    private EmptyColumnModel _emptyColumn = null;

    /**
     * Position of the trailing empty column, equal to the number of real columns; set in
     * createColumnModels, which the constructor runs before createTable passes it to the column
     * adjuster.
     */
    private int _emptyColumnIndex = 0;

    // Labels
    private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.CheckInDialog.iconMin";

    /**
     * Resource bundle keys; each is resolved through the service manager's bundle when the dialog
     * is built or a message is shown.
     */
    private static final String ICON_REFRESH = "com.solneno.ipemsoa.gui.CheckInDialog.iconRef";

    private static final String LABEL_SAVE = "com.solneno.ipemsoa.gui.CheckInDialog.lblSave";

    private static final String LABEL_OK = "com.solneno.ipemsoa.gui.CheckInDialog.lblOK";

    private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.CheckInDialog.lblCancel";

    private static final String LABEL_FAMTAB = "com.solneno.ipemsoa.gui.CheckInDialog.lblFamTab";

    private static final String LABEL_FAMTAB_ADD = "com.solneno.ipemsoa.gui.CheckInDialog.lblFamTabAdd";

    private static final String LABEL_VIEW = "com.solneno.ipemsoa.gui.CheckInDialog.lblView";

    /**
     * The four after-save radio labels use the after-check-in menu's own keys, so the radio text
     * matches that menu's entries.
     */
    private static final String LABEL_DELETE = "com.solneno.cadpdm.gui.AfterCheckInMenu.lblDelete";

    private static final String LABEL_KEEP = "com.solneno.cadpdm.gui.AfterCheckInMenu.lblKeep";

    private static final String LABEL_KEEP_RO = "com.solneno.cadpdm.gui.AfterCheckInMenu.lblKeepRO";

    private static final String LABEL_CHECKOUT = "com.solneno.cadpdm.gui.AfterCheckInMenu.lblCheckOut";

    /**
     * Title of the border around the four after-save radio buttons.
     */
    private static final String LABEL_WORKSPACE_AFTER_SAVE = "com.solneno.ipemsoa.gui.CheckInDialog.lblWorkspaceAfterSave";

    // Messages
    private static final String MSG_FAMTAB_EMPTY = "com.solneno.ipemsoa.gui.CheckInDialog.msgFamTabEmpty";

    /**
     * Message key passed to the alert handler when adding family tables throws anything other than
     * a pause or cancel.
     */
    private static final String MSG_FAMTAB_FAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgFamTabFail";

    /**
     * Shown by the operation monitor while doModelCheck runs.
     */
    private static final String MSG_VALIDATE_COMPLETE_FAMILY_TABLE = "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateCompleteFamilyTable";

    private static final String MSG_DO_ADD_FAMILY_TABLES = "com.solneno.ipemsoa.gui.CheckInDialog.msgDoAddFamilyTables";

    private static final String MSG_DO_GENERATE_ITEM_ID = "com.solneno.ipemsoa.gui.CheckInDialog.msgDoGenerateItemID";

    private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoa.gui.CheckInDialog.tooltipRef";

    private static final String TOOLTIP_ADD_INSTANCES = "com.solneno.ipemsoa.gui.CheckInDialog.tooltipAddInstances";

    /**
     * Message and detail keys for alertPropertyChange; both get the property name and the literal
     * "Item" substituted into them.
     */
    private static final String MSG_PROP_CHANGED = "com.solneno.ipemsoa.gui.CheckInDialog.msgPropertyChangedToExisting";

    private static final String MSG_PROP_CHANGED_DETAIL = "com.solneno.ipemsoa.gui.CheckInDialog.msgPropertyChangedDtl";

    /**
     * Column header key for the list of affected models in the property-change confirmation.
     */
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

    /**
     * Yes is placed first in the confirmation buttons, so alertPropertyChange treats answer 0 as
     * acceptance.
     */
    private static final String LABEL_YES = "com.solneno.cadpdm.soa.SOADependencyCollector.lblYes";

    private static final String LABEL_NO = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNo";

    /**
     * Shows the row count text; visible only in table view.
     */
    private FileCountStatusPanel _fileCountStatusPanel = null;

    /**
     * Shows icons for the active filters and the search text; starts hidden and is shown only when
     * a filter is applied in table view.
     */
    private TableFilterStatusPanel _tableFilterStatusPanel = null;

    /**
     * One listener registered on both the filter model and the table's row sorter, so filtering
     * and sorting refresh the same status messages.
     */
    private GUIMessagesUpdatorListener _guiMessageUpdator = null;

    private static final String TOOLTIP_TABLE_FILTER_STATUS = "com.solneno.ipemsoa.gui.CheckInDialog.tooltipTableFilterStatus";

    private static final String TOOLTIP_FILE_COUNT_STATUS = "com.solneno.ipemsoa.gui.CheckInDialog.tooltipFileCountStatus";

    /**
     * Static, so the last computed count message is shared by every instance of the dialog.
     */
    private static String _message = "";

    /**
     * Colors for the table
     */
    private Color _tableHighlightColor = new Color(255, 249, 224);

    /**
     * Background when no filter is active; the highlight color above replaces it while any filter
     * or search text applies.
     */
    private Color _tableBackgroundColor = Color.WHITE;

    /**
     * Count message with two placeholders, filled with the visible row count and then the total
     * row count.
     */
    protected static final String MSG_COUNT_DISPLAY = "com.solneno.ipemsoa.gui.CheckInDialog.msgCountDisplay";

    /**
     * Count message with a single placeholder, filled with the total row count when no filter
     * applies.
     */
    protected static final String MSG_TOTAL_COUNT_DISPLAY = "com.solneno.ipemsoa.gui.CheckInDialog.msgTotalCountDisplay";

    /**
     * Scroll pane returned by the base createTable; its viewport is replaced when vertical grid
     * lines are drawn, and its viewport background follows the filter highlight.
     */
    private JScrollPane _tableScrollPane = null;

    /**
     * Large grey label stacked above the table; shown in place of the table when a filter leaves
     * no rows.
     */
    private JLabel _tableMessageLabel = null;

    /**
     * When false, the tree/table toggle is left out of the button row and the model is forced into
     * table view.
     */
    protected boolean _showTreeViewToggleButtons = true;

    /**
     * Text for the overlay label when the active filters match no models.
     */
    private static final String MSG_NO_MODEL_MATCH_TABLE_FILTER = "com.solneno.cadpdm.filters.ipemsoa.CheckinDialog.msgNoModelsMatchTableFilter";

    /**
     * Constructor
     *
     * @param title Dialog title
     * @param c Collection of operation elements
     * @param showTreeViewToggleButtons whether the tree/table view toggle buttons are shown
     */
    public CheckInDialog(String title, CheckInCollection c, boolean showTreeViewToggleButtons) {
        // Set Title of Dialog
        super(title, true);
        // Must be set before createDialog, because createButtonRow reads it while the layout is
        // built.
        _showTreeViewToggleButtons = showTreeViewToggleButtons;
        // Create Collection Model
        createOperationCollectionModel(c);
        // Create the Dialog
        createDialog();
        // Initialize the folder selection
        if (_folderPanel != null) {
            // Runs after createDialog because the folder panel is only created there.
            _folderPanel.setFolder();
        }
    }

    /**
     * Get operation collection model
     */
    @Override
    public OperationCollectionModel getOperationCollectionModel() {
        // Returns the dialog model made in createOperationCollectionModel; it is null only while
        // the constructor is still running.
        return _model;
    }

    /**
     * Called when the table row selection changes. Populates the properties panel with the selected elements.
     *
     * @param selectionExists set if selection exists, false when nothing is selected in the tree
     */
    @Override
    public void tableRowSelected(boolean selectionExists) {
        // Collects the selected rows as elements and hands them to the properties panel, timing
        // the work in the performance log.
        LogHolder.entering("CheckInDialog.tableRowSelected");
        LogHolder.log(Log.INFO, "PERF: Table Row selected");
        LogHolder.beginPerfSum();

        Collection selectedElems = null;
        OperationElement[] elems = null;
        // The selection iterator is wrapped with the collection so the rows are resolved to
        // elements of the current collection.
        Iterator iterator = IteratorHelper.newNoMissingIterator(new SelectionIterator(getTable()),
                getOperationCollectionModel().getOperationCollection());
        while (iterator.hasNext()) {
            OperationElement selectedElem = (OperationElement) iterator.next();
            if (selectedElems == null) {
                selectedElems = new ArrayList();
            }
            selectedElems.add(selectedElem);
        }
        // The array is built only when at least one element was found; with three rows selected
        // the panel gets three elements, with none it gets null rather than an empty array.
        if (selectedElems != null) {
            elems = new OperationElement[selectedElems.size()];
            elems = (OperationElement[]) selectedElems.toArray(elems);
        }
        // Relies on _soaPropPanel having been created in createDialog.
        _soaPropPanel.populatePropertiesPanel(elems);
        LogHolder.log(Log.INFO, "PERF: Table Row Selection Done");
        LogHolder.printPerfSum("Save Table Row Selection");
        LogHolder.exiting("CheckInDialog.tableRowSelected");
    }

    /**
     * Sets the operand flag, when selecting only if the element can be checked in.
     *
     * @param elem the OperationElement to set the operand flag on
     * @param operand the new operand flag value
     */
    @Override
    public void selectOperand(OperationElement elem, boolean operand) {
        // Clearing the operand flag always succeeds; setting it is allowed only when the PDM
        // handler says the element can be checked in, and a handler error leaves the flag as it
        // was.
        try {
            if (operand) {
                PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
                // The validator panel takes precedence over the aux file enablers when both are
                // present and enabled.
                if ((_validators != null) && (_validators.isCADEnabled())) {
                    if (pdm.canCheckIn(elem)) {
                        elem.setOperand(operand);
                    }
                } else if ((_enablers != null) && (_enablers.isCADEnabled())) {
                    // See if any Aux Files for this row are checked
                    if (pdm.canCheckIn(elem)) {
                        elem.setOperand(operand);
                    } else if (pdm.canCheckInAuxFiles(elem)) {
                        elem.setOperand(operand);
                    }
                } else {
                    if (pdm.canCheckIn(elem)) {
                        elem.setOperand(operand);
                    }
                }
            } else {
                // Unselecting needs no handler check.
                elem.setOperand(operand);
            }
        } catch (CADPDMException e) {
            // The exception is logged and the flag is not changed.
            LogHolder.debug("Error determining whether ", elem, " can have its operand flag set");
            LogHolder.log(e);
        }
    }

    /**
     * Creates column models for the dialog.
     *
     * @return a collection of column models
     */

    private OperationCollectionColumnModel[] createColumnModels() {
        // Builds the column set for the check-in operation: fixed columns in a set order, the
        // standard columns from the helper, and a trailing empty column that soaks up spare width.
        ServiceManager sm = ServiceManagerHolder.get();
        boolean wrkFlow = sm.getConfig().isWorkFlowEnabled();

        // Kept in fields so later code can reach these two columns directly.
        this.workflowColumn = new WorkflowColumnModel();
        this.workflowColumn.setPreferredWidth(OperationCollectionColumnHelper.getWorkflowWidth());

        this.checkInColumn = new SaveColumnModel();
        this.checkInColumn.setPreferredWidth(OperationCollectionColumnHelper.getCheckInWidth());

        // Create the tree and flat object columns for the check in operation
        OperationCollectionColumnModel treeColumn = new TreeColumnModel();
        treeColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
        treeColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_IN);

        FlatColumnModel flatColumn = new FlatColumnModel();
        flatColumn.setPreferredSortColumn(true);
        flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
        flatColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_IN);

        // the ordering of this array is important
        OperationCollectionColumnModel[] cols = { new NewVersionInCADColumnModelSave(), new NewVersionInPDMColumnModel(),
                new NewItemRevisionInPDMColumnModel(), new ModelAccessColumnModel(), this.workflowColumn,
                this.checkInColumn, new CADTypeIconColumnModel(), treeColumn, flatColumn };

        // add all generic columns
        OperationCollectionColumnModel[] columns = OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_CHECK_IN, cols);

        // the last columns should not be editable
        for (int i = (cols.length - 1); i < columns.length; i++) {
            // Starts at cols.length - 1, the index of the flat column in cols; with 9 given
            // columns and, say, 12 returned, indices 8 through 11 become read-only.
            columns[i].setEditable(false);
        }

        // The WORKFLOW column is visible only when workflow is enabled
        if (wrkFlow) {
            // Workflow visibility in both views follows the workflow setting in the config.
            this.workflowColumn.setVisibleInTableView(true);
            this.workflowColumn.setVisibleInTreeView(true);
        } else {
            this.workflowColumn.setVisibleInTableView(false);
            this.workflowColumn.setVisibleInTreeView(false);
        }

        // Add the empty Column Model last
        this._emptyColumn = new EmptyColumnModel();
        // The empty column goes after all real columns; with 12 real columns the total array has
        // 13 entries and the empty column sits at index 12.
        _emptyColumnIndex = columns.length;

        // Copies the real columns unchanged and appends the empty column in the last slot.
        OperationCollectionColumnModel[] total = new OperationCollectionColumnModel[_emptyColumnIndex + 1];
        System.arraycopy(columns, 0, total, 0, _emptyColumnIndex);
        total[_emptyColumnIndex] = _emptyColumn;

        return total;
    }

    /**
     * Creates the operation collection model for this dialog.
     *
     * @param c the collection to use as the model's collection for this dialog
     */
    private void createOperationCollectionModel(CheckInCollection c) {
        // Columns are made first because the dialog model takes them at construction.
        OperationCollectionColumnModel[] cols = createColumnModels();
        _model = new CheckInDialogModel(c, cols);
        // Listen for collection changes
        if (this.isTableFilterPanelVisible()) {
            // Registered only when the filter panel is in use, so collection changes re-run the
            // table filters.
            _model.addOperationCollectionModelListener(new OperationCollectionModelListener() {

                @Override
                public void collectionChanged(OperationCollectionModelEvent e) {
                    // Reads the collection afresh at event time and skips a null collection.
                    OperationCollection current = CheckInDialog.this.getOperationCollectionModel().getOperationCollection();
                    if (current != null) {
                        CheckInDialog.this.collectionChanged(current);
                    }
                }
            });
        }
    }

    /**
     * Re-runs the table filters after the collection changes, but only in table view, since
     * filters are hidden in tree view.
     */
    private void collectionChanged(OperationCollection c) {
        // re-execute the filters when the table view is shown
        if (!getOperationCollectionModel().isTreeVisible()) {
            TextSearchColumnFilter textSearchPanel = _tableFilters.getTextSearchPanel();
            if (textSearchPanel == null) {
                // Without a text search panel the filters run with no text filter and no search
                // text; otherwise the panel's current filter and text are passed along.
                _tableFilters.getTableFilterModel().executeFilters(_tableFilters.getRowFilter(), null,
                        _tableFilters.getTableFilterList(),
                        null);
            } else {
                _tableFilters.getTableFilterModel().executeFilters(_tableFilters.getRowFilter(), textSearchPanel.getTextFilter(),
                        _tableFilters.getTableFilterList(), textSearchPanel.getSearchText());
            }
        }

    }

    /**
     * Creates the save collection dialog.
     */
    private void createDialog() {
        // Builds the whole layout; the config object is cast to both the SOA and PE config types,
        // so the active config must implement both.
        ServiceManager sm = ServiceManagerHolder.get();
        final SOAOperationHandler handler = (SOAOperationHandler) sm.getPDMOperationHandler();
        ResourceBundle rb = sm.getResourceBundle();
        Config cfg = sm.getConfig();
        SOAConfig icfg = (SOAConfig) cfg;

        PEConfig pecfg = (PEConfig) cfg;

        // Initial size comes from the configured check-in width and height; the same width is used
        // below to estimate room for the aux file panel.
        setSize(cfg.getCheckInWidth(), cfg.getCheckInHeight());
        setIconImageFromResource(rb.getString(ICON_MINIMIZED));

        // Set the content pane panel
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        // Create a GridBagConstraints instance for laying out components
        GridBagConstraints gbc = new GridBagConstraints();
        int row = 0;

        // Create the left panel
        JPanel leftPanel = new JPanel(new GridBagLayout());
        leftPanel.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_SAVE)));

        // The dialog model already wraps the check-in collection passed to the constructor.
        CheckInCollection c = (CheckInCollection) _model.getOperationCollection();

        JPanel topLeftPanel = new JPanel(new GridBagLayout());
        topLeftPanel.setOpaque(false);
        GridBagConstraints gbcTopLeft = new GridBagConstraints();
        _tableFilterStatusPanel = new TableFilterStatusPanel();
        _tableFilterStatusPanel.setToolTipText(rb.getString(TOOLTIP_TABLE_FILTER_STATUS));
        // Hidden until a filter is applied in table view.
        _tableFilterStatusPanel.setVisible(false);
        _tableFilterStatusPanel.setOpaque(false);

        gbcTopLeft.gridx = 0;
        gbcTopLeft.gridy = 0;
        gbcTopLeft.anchor = GridBagConstraints.WEST;
        gbcTopLeft.fill = GridBagConstraints.NONE;
        gbcTopLeft.weightx = 0.0;
        gbcTopLeft.weighty = 0.0;
        gbcTopLeft.insets = new Insets(0, 0, 0, 5);
        topLeftPanel.add(_tableFilterStatusPanel, gbcTopLeft);

        _fileCountStatusPanel = new FileCountStatusPanel();

        _fileCountStatusPanel.setToolTipText(rb.getString(TOOLTIP_FILE_COUNT_STATUS));
        _fileCountStatusPanel.setOpaque(false);

        gbcTopLeft.gridx = 1;
        gbcTopLeft.gridy = 0;
        gbcTopLeft.anchor = GridBagConstraints.WEST;
        gbcTopLeft.fill = GridBagConstraints.NONE;
        gbcTopLeft.weightx = 0.0;
        gbcTopLeft.weighty = 0.0;
        gbcTopLeft.insets = new Insets(0, 0, 0, 0);
        topLeftPanel.add(_fileCountStatusPanel, gbcTopLeft);

        // add button row to the layout
        gbcTopLeft.gridx = 2;
        gbcTopLeft.gridy = 0;
        gbcTopLeft.anchor = GridBagConstraints.NORTHEAST;
        gbcTopLeft.fill = GridBagConstraints.NONE;
        gbcTopLeft.weightx = 1.0;
        gbcTopLeft.weighty = 0.0;
        // The button row takes the spare width, which keeps the two status panels packed to the
        // left.
        topLeftPanel.add(createButtonRow(rb), gbcTopLeft);

        gbc.gridx = 0;
        // row counts rows of the left panel; each add uses the next row.
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 2, 0, 2);
        leftPanel.add(topLeftPanel, gbc);

        // Add Save Collection table to the panel

        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(2, 2, 2, 2);
        // The table must exist before the save column is bound to it and before the filter model
        // takes its row sorter.
        leftPanel.add(createTable(), gbc);

        this.checkInColumn.setTable(getTable());

        try {
            // Create and add the Table Filter Model
            TableFilterModel tableFilterModel = new TableFilterModel(this._model, getTable().getTableRowSorter());
            // The filter model and panel share the table's row sorter, so filtering acts on the
            // rows the table shows.
            _tableFilters = new TableFilterPanel(this._model,
                    (EnablerTableFilterList) sm.getTableFilterManager().getTableFilter(), getTable().getTableRowSorter(), false, tableFilterModel);

        } catch (CADPDMException e1) {
            // Failure to build the filter panel is logged and layout continues.
            LogHolder.log(Log.ERROR, e1);
        }
        // Listen when filters are applied to execute necessary operations
        _guiMessageUpdator = new GUIMessagesUpdatorListener();
        // The same listener hears filter changes and sorter changes.
        _tableFilters.getTableFilterModel().addFilterAppliedListener(_guiMessageUpdator);
        getTable().getTableRowSorter().addRowSorterListener(_guiMessageUpdator);

        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        leftPanel.add(this._tableFilters, gbc);
        // Hide the table filters when starting in tree view
        if (this._model.isTreeVisible()) {
            // Passing false takes the tree branch of treeViewSwitched, hiding the filter controls
            // and status panels when the dialog opens in tree view.
            this.treeViewSwitched(false);
        }

        // Select Panel
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        JPanel selectorPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcSel = new GridBagConstraints();

        // panel defaults
        gbcSel.insets = new Insets(0, 0, 0, 0);

        // Folder selector spans the full width of the top row of the selector panel.
        _folderPanel = new SOAFolderSelectorPanel();

        gbcSel.gridx = 0;
        gbcSel.gridy = 0;
        gbcSel.anchor = GridBagConstraints.NORTHWEST;
        gbcSel.fill = GridBagConstraints.HORIZONTAL;
        gbcSel.weightx = 1.0;
        gbcSel.weighty = 0.0;
        gbcSel.gridwidth = GridBagConstraints.REMAINDER;
        selectorPanel.add(_folderPanel, gbcSel);

        // Add the PE validator enablers panel when model check is prompted or always performed
        Approval approval = pecfg.getPEModelCheck();
        // The validator panel exists only when the PE model check is set to prompt or always;
        // otherwise _validators stays null, which selectOperand and okAction check.
        if (approval.isPrompt() || approval.isAlways()) {
            _validators = new PEValidatorEnablerPanel(c);
            gbcSel.gridx = 0;
            gbcSel.gridy = 1;
            gbcSel.anchor = GridBagConstraints.NORTHWEST;
            gbcSel.fill = GridBagConstraints.NONE;
            gbcSel.weightx = 0.0;
            gbcSel.weighty = 0.0;
            gbcSel.gridwidth = GridBagConstraints.RELATIVE;
            selectorPanel.add(_validators, gbcSel);
        }
        // Each radio button sets this menu's selected index: 0 delete, 1 keep, 2 read-only, 3 keep
        // checked out.
        final AfterCheckInMenu mnuAfter = new AfterCheckInMenu(c);

        JPanel radioPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcRadio = new GridBagConstraints();
        radioPanel.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_WORKSPACE_AFTER_SAVE)));

        _deleteRadioBtn = new JRadioButton(rb.getString(LABEL_DELETE));
        _keepRadioBtn = new JRadioButton(rb.getString(LABEL_KEEP));
        _readonlyRadioBtn = new JRadioButton(rb.getString(LABEL_KEEP_RO));
        _checkoutRadioBtn = new JRadioButton(rb.getString(LABEL_CHECKOUT));

        // Grouping makes the four choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(_deleteRadioBtn);
        group.add(_keepRadioBtn);
        group.add(_readonlyRadioBtn);
        group.add(_checkoutRadioBtn);

        // Add action listeners
        _deleteRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Index 0 is the delete choice of the after-check-in menu.
                mnuAfter.setSelectedIndex(0);
            }
        });
        _keepRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mnuAfter.setSelectedIndex(1);
            }
        });
        _readonlyRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mnuAfter.setSelectedIndex(2);
            }
        });
        _checkoutRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mnuAfter.setSelectedIndex(3);
            }
        });

        // Preselects the radio matching the collection's stored choice; any value outside 0 to 3
        // selects Keep, so -1 or 7 both show Keep.
        int test = c.getAfterCheckIn();
        switch (test) {
        case 0:
            _deleteRadioBtn.setSelected(true);
            break;

        case 1:
            _keepRadioBtn.setSelected(true);
            break;

        case 2:
            _readonlyRadioBtn.setSelected(true);
            break;

        case 3:
            _checkoutRadioBtn.setSelected(true);
            break;

        // All else fails, keep the objects in the TC workspace
        default:
            _keepRadioBtn.setSelected(true);
            break;
        }

        // Add radio buttons to radio panel
        gbcRadio.insets = gbc.insets;
        gbcRadio.gridx = 0;
        gbcRadio.gridy = 0;
        gbcRadio.anchor = GridBagConstraints.WEST;
        gbcRadio.fill = GridBagConstraints.HORIZONTAL;
        gbcRadio.weightx = 1.0;
        gbcRadio.weighty = 0.0;
        radioPanel.add(_deleteRadioBtn, gbcRadio);

        gbcRadio.gridx = 0;
        gbcRadio.gridy = 1;
        radioPanel.add(_keepRadioBtn, gbcRadio);

        gbcRadio.gridx = 0;
        gbcRadio.gridy = 2;
        radioPanel.add(_readonlyRadioBtn, gbcRadio);

        gbcRadio.gridx = 0;
        gbcRadio.gridy = 3;
        radioPanel.add(_checkoutRadioBtn, gbcRadio);

        /* Determine if the Aux file Enabler panel should be included */
        /*
         * determine width available for the aux file enabler table; this is not exact since the table grows once the enabler panel is
         * packed
         */
        int dialogWidth = cfg.getCheckInWidth();
        // The left panel's share of the width is one minus the properties panel's configured
        // share.
        double propPanelWidth = cfg.getCheckInPropertiesPanelWidth();
        double leftPanelWidth = 1.0d - propPanelWidth;

        Double radioPanelWidth = radioPanel.getPreferredSize().getWidth();
        double validatorPanelWidth = 0d;
        if (_validators != null) {
            validatorPanelWidth = _validators.getPreferredSize().getWidth();
        }

        // Sums of left and right insets for the folder, radio and left panels, subtracted from the
        // estimate below.
        double auxPanelInsets = _folderPanel.getInsets().left + _folderPanel.getInsets().right;
        double radioPanelInsets = radioPanel.getInsets().left + radioPanel.getInsets().right;
        double leftPanelInsets = leftPanel.getInsets().left + leftPanel.getInsets().right;

        double totalLeftPanelInsetsWidth = auxPanelInsets + radioPanelInsets + leftPanelInsets;

        // Example: width 1200 with a properties share of 0.35 gives 780 for the left side; minus a
        // 180 wide radio panel, no validators and 20 of insets leaves 580 for the aux file table.
        double availableWidth = (dialogWidth * leftPanelWidth) - radioPanelWidth - validatorPanelWidth - totalLeftPanelInsetsWidth;

        // The aux file panel is added only when the collection has a non-empty aux file enabling
        // map; otherwise _enablers stays null.
        if (!ObjectUtil.isEmpty(c.getAuxFileEnablingMap())) {
            _enablers = new AuxFileEnablerPanel(c);
            gbcSel.gridx = 1;
            gbcSel.gridy = 1;
            gbcSel.anchor = GridBagConstraints.NORTHWEST;
            gbcSel.fill = GridBagConstraints.VERTICAL;
            gbcSel.gridwidth = GridBagConstraints.REMAINDER;
            gbcSel.weightx = 1.0;
            gbcSel.weighty = 0.1;
            // Vertical padding is derived from the estimated width, so the panel height varies
            // with its row count.
            gbcSel.ipady = _enablers.getVerticalPadding(availableWidth); // set presentable varying
            // height - based on row count
            selectorPanel.add(_enablers, gbcSel);
        }
        // Options
        GridBagConstraints gbcOpt = new GridBagConstraints();
        gbcOpt.insets = gbc.insets;
        gbcOpt.gridx = 0;
        gbcOpt.gridy = 0;
        gbcOpt.anchor = GridBagConstraints.WEST;
        gbcOpt.fill = GridBagConstraints.BOTH;
        gbcOpt.weightx = 1.0;
        gbcOpt.weighty = 0.1;
        gbcOpt.gridwidth = GridBagConstraints.RELATIVE;
        // Selector panel takes the spare width; the radio panel sits at column 2 at its preferred
        // size.
        optionsPanel.add(selectorPanel, gbcOpt);
        gbcOpt.gridx = 2;
        gbcOpt.gridy = 0;
        gbcOpt.anchor = GridBagConstraints.WEST;
        gbcOpt.fill = GridBagConstraints.BOTH;
        gbcOpt.weightx = 0.0;
        gbcOpt.weighty = 0.0;
        gbcOpt.gridwidth = 1;
        optionsPanel.add(radioPanel, gbcOpt);

        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        leftPanel.add(optionsPanel, gbc);

        // Create the right panel, i.e. the the properties panel

        _soaPropPanel = getSoaPropPanel();

        // Allow both sides of the split pane to shrink to 0 width
        leftPanel.setMinimumSize(new Dimension(0, leftPanel.getMinimumSize().height));
        // Zero minimum widths let the user drag the divider all the way to either edge.
        _soaPropPanel.setMinimumSize(new Dimension(0, _soaPropPanel.getMinimumSize().height));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPanel, _soaPropPanel);
        splitPane.setBorder(null);
        // Extra width from resizing is split in the same proportion as the initial layout.
        splitPane.setResizeWeight(leftPanelWidth);
        splitPane.setDividerSize(2);

        // Add split panel to main panel

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        cp.add(splitPane, gbc);

        // Set the proportionate divider location once the dialog is first shown
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent event) {
                // A proportional divider location only takes effect once the pane has a real size,
                // so it is set on first show; the listener removes itself so later shows keep the
                // user's divider.
                splitPane.setDividerLocation(leftPanelWidth);
                removeComponentListener(this);
            }
        });

        // Add control buttons in the button panel

        addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
    }

    /**
     * Create the center panel with the table.
     *
     * @return the component
     */
    @Override
    protected Component createTable() {
        // The base class returns a scroll pane holding the table; it is kept for the layer, the
        // column adjuster and the filter highlight.
        _tableScrollPane = (JScrollPane) super.createTable(true);
        JTable table = getTable();
        table.setFillsViewportHeight(true);
        // Columns keep their own widths; the empty column adjuster fills any leftover width,
        // reacting to scroll pane resizes and header mouse events.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // lighter table grid color
        table.setGridColor(new Color(215, 215, 215));

        TableEmptyColumnAdjuster emptyColumnAdjuster = new TableEmptyColumnAdjuster(this._tableScrollPane, table, _emptyColumn,
                _emptyColumnIndex);

        this._tableScrollPane.addComponentListener(emptyColumnAdjuster);
        table.getTableHeader().addMouseListener(emptyColumnAdjuster);

        // draw the vertical grid lines down to the full height, even if the table doesn't have any rows
        if (table.getShowVerticalLines()) {
            // Paints the column separators down the full height of the scroll pane, including the
            // area below the last row.
            LayerUI<JComponent> verticalLineExtender = new LayerUI<JComponent>() {

                @Override
                public void paint(Graphics g, JComponent c) {
                    super.paint(g, c);

                    JTable table = getTable();
                    Dimension size = _tableScrollPane.getSize();

                    g.setColor(table.getGridColor());
                    int x = 0;
                    // Lines stop two pixels above the bottom of the scroll pane.
                    int y = size.height - 2;

                    // x is the running sum of column widths; with widths 40 and 100 the lines land
                    // at x 39 and 139.
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        TableColumn col = table.getColumnModel().getColumn(i);
                        int colWidth = col.getWidth();
                        x += colWidth;
                        g.drawLine(x - 1, 0, x - 1, y);
                    }
                }
            };

            // Wrapping the table in a layer and putting it in a new viewport lets the line painter
            // draw over the table's area.
            JLayer<JComponent> layer = new JLayer<JComponent>(table, verticalLineExtender);
            JViewport viewport = new JViewport();
            viewport.add(layer);
            _tableScrollPane.setViewport(viewport);
        }

        this._tableMessageLabel = new JLabel();
        _tableMessageLabel.setFont(GUIUtil.getDefaultUIFont(Font.BOLD | Font.ITALIC, 24));
        _tableMessageLabel.setForeground(new Color(100, 100, 100));

        // Scroll pane and message label share grid cell 0,0; the label is on the higher layer, so
        // it draws on top, 75 pixels from the top edge.
        JLayeredPane layeredTablePanel = new JLayeredPane();
        layeredTablePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        layeredTablePanel.add(_tableScrollPane, gbc);
        layeredTablePanel.setLayer(_tableScrollPane, 0);

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(75, 0, 0, 0);
        layeredTablePanel.add(_tableMessageLabel, gbc);
        layeredTablePanel.setLayer(_tableMessageLabel, 1);

        return layeredTablePanel;
    }

    /**
     * Save button pressed
     */
    @Override
    protected void okAction() {
        // Stops cell and field editing first; when either call returns true the dialog stays
        // visible and nothing is saved.
        OperationCollectionModel ocm = getOperationCollectionModel();
        if (stopEditingcells() || _soaPropPanel.stopEditingFields()) {
            setVisible(true);
            return;
        }
        LogHolder.log(Log.INFO, "PERF: Save Button Clicked");
        LogHolder.beginPerfSum();
        setBusy(true);

        // Create Work Thread
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationMonitor();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // Clears the regeneration error flag before this save's validation starts.
                PECheckInValidator._regenError = false;

                // Update checkin collection based on validator settings
                if (_validators != null) {
                    // Validator panel settings are copied into the collection before any model
                    // check or validation runs.
                    CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
                    _validators.updateCheckInCollection(c);
                }

                Config cfg = ServiceManagerHolder.get().getConfig();
                // When configured, the family table model check runs on the collection before
                // validation.
                boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
                if (mdlChkPerf) {
                    CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
                    doModelCheck(c);
                }
                // Status starts false, so an exception from validateModel leaves the save refused.
                setStatus(false);
                try {
                    setStatus(validateModel());
                } catch (Exception x) {
                }
                // Close dialog if status is ok to proceed
                if (getStatus()) {
                    // The dialog hides only on a true status, which ends the modal wait in
                    // display.
                    setVisible(false);
                }
                // Update checkin collection for the auxiliary file enablers
                if (getStatus() && (_enablers != null)) {
                    CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
                    _enablers.updateCheckInCollection(c);
                }
                // Refreshes the table from the model whether or not validation passed.
                ocm.handleOperationCollectionChanged(getTable());
            }
        };
        // Create a GUI thread to manage the AutoEnabling of the files.
        Runnable swingr = new Runnable() {

            @Override
            public void run() {
                if (getStatus() && (_enablers != null)) {
                    CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
                    _enablers.updateCheckInCollection(c);
                }
            }
        };
        // r does the validation and closing; swingr repeats the aux file update when the status is
        // true.
        invokeOnSeparateThread(r, swingr);
        // Preview data is deleted right after the work is handed off.
        this.deletePreviewData(_model.getOperationCollection());

        setBusy(false);
    }

    /**
     * Cancel button pressed
     */
    @Override
    protected void cancelAction() {
        // Preview data is deleted before the base class handles cancel.
        this.deletePreviewData(_model.getOperationCollection());
        super.cancelAction();
    }

    /**
     * Create the precision panel for the collection.
     *
     * @param rb the resource bundle to get the localized strings
     * @return the component
     */
    private JComponent createConfigurationRow(ResourceBundle rb) {
        // Requires the collection to be an SOA check-in collection, as the cast shows.
        CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
        return new SOAPrecisionPanel((SOACheckInCollection) c);
    }

    /**
     * Create the panel for the button row. This panel contains the special buttons- View and Add
     *
     * @param rb the resource bundle to get the localized strings
     * @return the component
     */
    private JComponent createButtonRow(ResourceBundle rb) {
        // Family Table
        JComponentBox famBox = new JComponentBox(rb.getString(LABEL_FAMTAB), _equalBtns);
        // Adds family table instances for the selected rows, recursing through master
        // dependencies.
        _btnFamAdd = new JButton(rb.getString(LABEL_FAMTAB_ADD));
        _btnFamAdd.setEnabled(true);
        _btnFamAdd.setToolTipText(rb.getString(TOOLTIP_ADD_INSTANCES));
        _btnFamAdd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes recurse as true, so master dependencies are followed recursively.
                doAddFamilyTablesOrShowDialog(true);
            }
        });
        // Focus is set explicitly
        _btnFamAdd.setFocusable(false);
        famBox.add(_btnFamAdd);

        // View
        JPanel viewBox = new JPanel();

        /* Add Refresh Button */
        _refreshBtn = new JButton();
        _refreshBtn.setMargin(new Insets(2, 2, 2, 2));
        _refreshBtn.setEnabled(true);
        _refreshBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doRefreshOrShowDialog();
            }
        });
        // Icon loaded from the resource path given by the bundle key.
        ImageIcon icon = GUIUtil.newImageIconFromResource(rb.getString(ICON_REFRESH));
        _refreshBtn.setIcon(icon);
        _refreshBtn.setToolTipText(rb.getString(TOOLTIP_REFRESH));
        // Focus is set explicitly
        _refreshBtn.setFocusable(false);
        viewBox.add(_refreshBtn);

        // Create the TreeViewPanel
        _treeViewPanel = new TreeViewPanel(rb.getString(LABEL_VIEW), getOperationCollectionModel());

        // Button Panels
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // Without toggles the model is forced into table view and the tree view panel is left out;
        // otherwise it is added first and the family box moves to the next column.
        if (!_showTreeViewToggleButtons) {
            this.getOperationCollectionModel().setTreeVisible(false);
        } else {
            p.add(_treeViewPanel);
            gbc.gridx++;
        }

        p.add(famBox, gbc);
        gbc.gridx++;
        p.add(viewBox, gbc);

        return p;
    }

    /**
     * Add button is pressed under family table
     *
     * @param recurse if true, recurses the Master dependencies
     */
    private void doAddFamilyTables(final boolean recurse) {
        // Gathers the selected generics and adds their family table instances in the background,
        // then refreshes the table.
        LogHolder.log(Log.INFO, "PERF: Family Tables -> Add Button Clicked");
        LogHolder.beginPerfSum();
        final OperationCollectionModel ocm = getOperationCollectionModel();
        // Editing is stopped and the selection restored before the selection is read below.
        if (stopEditingAndRestoreSelectioncells()) {
            setVisible(true);
        }
        setBusy(true);
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    ServiceManager sm = ServiceManagerHolder.get();
                    OperationMonitor om = sm.getOperationMonitor();
                    // The monitor is bound to the static singleton, not to this instance.
                    om.enable(_dialog);
                    om.start(MSG_DO_ADD_FAMILY_TABLES, -1);

                    ArrayList generics = new ArrayList();
                    // The second argument asks the selection iterator for the selected rows used
                    // as generics.
                    Iterator iter = new SelectionIterator(getTable(), true);
                    while (iter.hasNext()) {
                        generics.add(iter.next());
                    }
                    addFamilyTables(generics, recurse);
                } catch (UserPauseException ex) {
                } catch (UserCancelException ex) {
                    // A user cancel during the addition cancels the whole dialog, deleting preview
                    // data.
                    cancelAction();
                } catch (Exception e) {
                    // Other failures are reported with the family table failure message.
                    ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAMTAB_FAIL);
                }
            }
        };
        Runnable swingr = new Runnable() {

            @Override
            public void run() {
                // Table refresh and timing log run in the follow-up runnable.
                ocm.handleOperationCollectionChanged(CheckInDialog.this.getTable());
                LogHolder.log(Log.INFO, "PERF: Family Tables -> Add Done");
                LogHolder.printPerfSum("Save Configuration add button");
            }
        };
        invokeOnSeparateThread(r, swingr);
        setBusy(false);
    }

    /**
     * Adds family tables
     *
     * @param generics the generics
     * @param recurse the recursive flag
     * @throws UserCancelException if the operation is cancelled
     * @throws UserPauseException if user clicks on pause
     * @throws CADPDMException when an error occurs
     */
    private void addFamilyTables(Collection generics, boolean recurse) throws UserCancelException, UserPauseException, CADPDMException {
        // Snapshots the collection's CAD identifiers, asks the synchronization handler to add
        // master parents for the generics, then treats elements whose identifiers were not in the
        // snapshot as new.
        CheckInCollection c = (CheckInCollection) _model.getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        OperationElementSimpleFilter f = sm.getFilterManager().getCheckInOperandFilter();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // Take snap shot of list
        Collection oldCollection = new ArrayList();
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            oldCollection.add(elem.getCADIdentifier());
        }
        // Returns whether the collection gained elements that need a table update.
        boolean updateNeeded = sh.addMasterParentsFromCAD(f, c, generics, recurse);
        boolean isModelCheckError = false;
        // A model check error cancels the update and the empty-result message, and the static flag
        // is reset for the next run.
        if (PECheckInValidator._mcError) {
            updateNeeded = false;
            isModelCheckError = true;
            PECheckInValidator._mcError = false;
        }
        // set _mcValidated to false
        PECheckInValidator._mcValidated = false;
        if (updateNeeded) {
            iter = c.getIterator();

            // All the new elements of collection are added to this.
            ArrayList newElements = new ArrayList();

            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();

                // Snapshot {A, B} and collection {A, B, C, D} yields new elements C and D; the
                // contains check stops duplicates.
                if (!oldCollection.contains(elem.getCADIdentifier()) && !newElements.contains(elem)) {
                    newElements.add(elem);
                    // Add master dependency(Parent)/ instance associated to the model.
                    if (sm.getOperationType().isCheckIn() && sm.getOperationSubType().isCheckInModified()) {
                        CADIdentifier masterCADId = elem.getMasterDependency();
                        if (masterCADId != null) {
                            OperationElement masterElem = c.get(masterCADId);
                            if ((masterElem != null) && !((CheckInElement) masterElem).isDisplay()) {
                                ((CheckInElement) masterElem).setDisplay(true);
                                // add master dependency to the new collection
                                if (!oldCollection.contains(masterCADId) && !newElements.contains(masterElem)) {
                                    newElements.add(masterElem);
                                }
                            }
                        }
                    }
                }
            }

            OperationElement[] elems = new OperationElement[newElements.size()];

            elems = (OperationElement[]) newElements.toArray(elems);
            // Create-descriptor property values are filled only for the newly added elements.
            ServiceManagerHolder.get().getPDMOperationHandler().populateCreateDescPropValues(elems, null);

            // Table refresh runs only when something was added.
            _model.handleOperationCollectionChanged(getTable());

        } else if (!isModelCheckError) {
            // When nothing was added and no model check error occurred, the user is told no family
            // tables were found.
            sm.getAlertHandler().alert(AlertHandler.INFO, MSG_FAMTAB_EMPTY);
        }
    }

    /**
     * Validates the folder and the collection when validator debugging is enabled.
     *
     * @return boolean true if valid otherwise false
     */
    @Override
    public boolean validateModel() {
        // Without the debug validators setting this returns true at once, skipping folder and
        // collection validation.
        ServiceManager sm = ServiceManagerHolder.get();
        // Enable the operation monitor for the validators
        if (sm.getConfig().getDebugValidators()) {
            OperationMonitor om = sm.getOperationMonitor();
            om.enable(this);
        } else {
            return true;
        }
        LogHolder.entering("CheckInDialog.validateModel");
        boolean result = true;
        CheckInCollection c = (CheckInCollection) _model.getOperationCollection();

        // Folder check runs first; the collection validator is built either way but only validates
        // when the folder passed.
        if (result && !_folderPanel.validateFolder()) {
            result = false;
        }

        CheckInValidator validator = new CheckInValidator(c);
        if (result && !validator.validate()) {
            result = false;
        }
        LogHolder.debug("validateModel is returning value: " + result);
        LogHolder.exiting("CheckInDialog.validateModel");
        return result;
    }

    /**
     * Runs the family table model check on the operands of the collection.
     *
     * @param c the check in collection
     * @return true if the model check completed without error
     */
    public static boolean doModelCheck(CheckInCollection c) {
        // Runs the family table model check on every operand; result is true only when all
        // operands finish without a CAD/PDM exception.
        LogHolder.entering("CheckInDialog.doModelCheck");
        boolean result = false;
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        try {
            // The monitor is bound to the static singleton, which is null if no dialog exists.
            om.enable(_dialog);
            om.start(MSG_VALIDATE_COMPLETE_FAMILY_TABLE, -1);
            // The model-check flag stays true only while the loop runs; the finally block resets
            // it even on error.
            PECheckInValidator._mcValidated = true;
            // Only elements marked as operands are checked.
            Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                // A fresh unmapped set per element; its contents are not used afterwards.
                Set unmapped = new HashSet(1);
                PEMasterParentsCollector peMasterCollector = new PEMasterParentsCollector(elem, unmapped, true, "MODELCheck in Progress");
                peMasterCollector.processFamilyTableViaModelCheck();
            }
            result = true;
        } catch (CADPDMException e) {
            LogHolder.log(Log.WARNING, "CheckinDialog.doModelCheck: ModelCheck Error ", e);
        } finally {
            PECheckInValidator._mcValidated = false;
        }
        LogHolder.exiting("CheckInDialog.doModelCheck");
        return result;
    }

    /**
     * Displays the dialog
     *
     * @param title the dialog title
     * @param collection the check in collection to display
     * @param showTreeViewToggleButtons whether the tree/table view toggle buttons are shown
     * @return a boolean indicating whether the save operation should proceed.
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    public static boolean display(final String title, final CheckInCollection collection, final boolean showTreeViewToggleButtons)
            throws InterruptedException, InvocationTargetException {
        // Entry point: validates the workspace, clears cached model-check data, creates or reuses
        // the singleton and returns whether saving should proceed.
        boolean result = false;

        // Perform read-only workspace check first, and if not, then continue with assigning
        // values to the properties panel
        Validator v = new CurrentWorkspaceValidator(collection);
        // A true result from the workspace validator ends the call with false and no dialog is
        // shown.
        if (v.validate()) {
            return result;
        }

        // Clear cached model check results
        if ((PEMasterParentsCollector._instGenMap != null) && (PEMasterParentsCollector._instGenMap.size() > 0)) {
            // Clears the model-check complete list and the instance maps so results from an
            // earlier session are not reused.
            PEMasterParentsCollector.setModelCheckComplete(new ArrayList());
            PEMasterParentsCollector._instGenMap.clear();
            if (PEMasterParentsCollector._instRowMap != null) {
                PEMasterParentsCollector._instRowMap.clear();
            }
            if (PEMasterParentsCollector._instAttributeMap != null) {
                PEMasterParentsCollector._instAttributeMap.clear();
            }
        }
        // Reuses the existing singleton; creation is guarded by the synchronized createDialog.
        if (_dialog == null) {
            createDialog(title, collection, showTreeViewToggleButtons);
        }
        // On the event thread the dialog is reloaded, raised and activated directly; otherwise
        // display is re-entered on the event thread and waited for.
        if (SwingUtilities.isEventDispatchThread()) {
            // Reload dialog contents
            _dialog.updateWindow();
            GUIUtil.addRelatedWindowAndRaise(_dialog);
            _dialog.activate();

            result = _dialog.getStatus();
        } else {
            Runnable doDisplay = new Runnable() {

                @Override
                public void run() {
                    try {
                        // This nested call takes the event thread branch, and since _dialog
                        // already exists it reuses that dialog.
                        display(title, collection, showTreeViewToggleButtons);
                    } catch (Exception e) {
                        LogHolder.log(e);
                    }
                }
            };
            // Bring up dialog on GUI thread
            SwingUtilities.invokeAndWait(doDisplay);
            // Only this branch disposes the dialog and clears the singleton, so the next call
            // builds a fresh one.
            result = _dialog.getStatus();
            GUIUtil.removeRelatedWindow(_dialog);
            _dialog.dispose();
            _dialog = null;
        }
        return result;
    }

    /**
     * Creates the singleton dialog
     */
    private static synchronized void createDialog(String title, CheckInCollection collection, boolean showTreeViewToggleButtons) {
        // Checked again inside the lock so two threads cannot both create a dialog.
        if (_dialog == null) {
            _dialog = new CheckInDialog(title, collection, showTreeViewToggleButtons);
            GUIUtil.center(_dialog);
        }
    }

    @Override
    public boolean isEditingSystemField() {
        // Delegates to the properties panel's stopEditingFields and returns its result.
        return _soaPropPanel.stopEditingFields();
    }

    private void doRefreshOrShowDialog() {
        // Refresh is skipped when the properties panel reports an edit in progress.
        setBusy(true);
        if (!isEditingSystemField()) {
            doRefresh();
        }
        setBusy(false);
    }

    private void doAddFamilyTablesOrShowDialog(boolean recurse) {
        // The family table addition is skipped when the properties panel reports an edit in
        // progress.
        setBusy(true);
        if (!isEditingSystemField()) {
            doAddFamilyTables(recurse);
        }
        setBusy(false);
    }

    @Override
    protected void populateCreateDescPropValues(OperationCollection c) {
        // Fills create-descriptor values for the whole collection, then applies the saveInit user
        // exit values.
        LogHolder.entering("populateCreateDescPropValues");
        LogHolder.log(Log.DEBUG, "Getting CreateDescriptor property values for the entire collection");

        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();

        try {
            pdm.populateCreateDescPropValues(c.getIterator(), null);
        } catch (CADPDMException e) {
            // A PDM error is logged at debug level and the user exit step still runs.
            LogHolder.log(Log.DEBUG, "Error getting CreateDescriptor property values for collection from Teamcenter and CAD",
                    e);
        }

        // Populate values from the saveInit user exit
        UserExitItemIDHelper helper = new UserExitItemIDHelper();
        // The user exit helper returns true when it populated values.
        if (helper.populateAndSetSaveInitProperties(c, null)) {
            LogHolder.log(Log.USEREXIT_DEBUG, "Populating values from saveInit UserExit");
        }
        LogHolder.exiting("populateCreateDescPropValues");

    }

    /**
     * Return the reference to the GUI component.
     *
     * @param key the name of the dialog component.
     * @return reference an object reference, or null if the key is unknown.
     */

    @Override
    public Object getDialogComponent(String key) {
        // Maps a component name to the live component; unknown names return null, and many names
        // are passed on to the properties, folder, tree view or filter panels.
        Object result = null;
        switch (key) {
        // Components from CheckInDialog
        case "COLUMN_SAVE":
            result = this.checkInColumn;
            break;
        case "COLUMN_WORKFLOW":
            result = this.workflowColumn;
            break;
        case "TREETABLE":
            result = getTable();
            break;
        case "RADIO_RETAIN_FILES":
            result = _keepRadioBtn;
            break;
        case "RADIO_DELETE_FILES":
            result = _deleteRadioBtn;
            break;
        case "RADIO_RETAIN_CHECKOUTS":
            result = _checkoutRadioBtn;
            break;
        case "RADIO_READONLY":
            result = _readonlyRadioBtn;
            break;
        case "BUTTON_NEW":
            // Property panel buttons and fields are resolved by that panel using the same key.
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "BUTTON_REPLACE":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "BUTTON_REVISE":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "TEXT_FIELD_ITEM_ID":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "TEXT_FIELD_ITEM_NAME":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "OPTIONAL_PROPERTY_MAP":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "REQUIRED_PROPERTY_MAP":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "TEXT_FIELD_MODEL_NAME":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "AUX_FILE_ENABLER_PANEL":
            result = _enablers;
            break;
        case "BUTTON_BROWSE_TC_FOLDER":
            result = _folderPanel.getDialogComponent(key);
            break;
        case "BUTTON_ADD_FAMILY_TABLES":
            result = _btnFamAdd;
            break;
        case "COMBO_BOX_ITEM_TYPE":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "COMBO_BOX_ITEM_REVISION":
            result = _soaPropPanel.getDialogComponent(key);
            break;
        case "BUTTON_TABLE_VIEW":
        case "BUTTON_TREE_VIEW":
            // Returns null when the tree view panel does not exist.
            result = (_treeViewPanel != null ? _treeViewPanel.getDialogComponent(key) : null);
            break;
        case "BUTTON_REFRESH":
            result = _refreshBtn;
            break;
        case "FILTER_PRT":
            // Filter checkboxes, search field and reset button are resolved by the filter panel.
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_DRW":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_ASM":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_NEW":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_NEW_VERSION":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_NEW_REVISION":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_CHECKED_OUT_BY_USER":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_CHECKED_OUT_BY_OTHER_USER":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_RELEASE_STATUS":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "FILTER_MODIFIED":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "TEXT_FIELD_FILTER_SEARCH":
            result = _tableFilters.getDialogComponent(key);
            break;
        case "BUTTON_FILTER_RESET":
            result = _tableFilters.getDialogComponent(key);
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Method to alert user when a property was changed for models already in Teamcenter.
     */
    @Override
    public boolean alertPropertyChange(String propName, ArrayList elemsInTc, ArrayList _changedPropCadIds) {
        // Finds the changed elements that are already in PDM; with none it returns true without
        // asking, otherwise it asks the user to confirm.
        boolean result = true;

        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();

        // Substituted as the object kind into both message strings.
        String itemStr = "Item";
        // Find the elements in Teamcenter whose property was changed
        Iterator iter = elemsInTc.iterator();
        ArrayList modifiedPropsCADId = new ArrayList();

        while (iter.hasNext()) {
            CADIdentifier cadID = (CADIdentifier) iter.next();
            // Keeps only identifiers present in both lists.
            if (_changedPropCadIds.contains(cadID)) {
                modifiedPropsCADId.add(cadID);
            }
        }

        if (modifiedPropsCADId.size() > 0) {
            MessagePrinter mp = new ListPrinter(StringUtil.replace(rb, MSG_PROP_CHANGED_DETAIL, new String[] { propName, itemStr }),
                    modifiedPropsCADId, new String[] { LBL_COLUMN_MODEL });
            String[] btnKeys = new String[] { rb.getString(LABEL_YES), rb.getString(LABEL_NO) };
            int action = ah.confirm(AlertHandler.WARNING, StringUtil.replace(rb, MSG_PROP_CHANGED, new String[] { propName, itemStr }), mp,
                    btnKeys);

            // Example: changed {A, B, C} and in PDM {B, C, D} gives {B, C}; Yes returns true and
            // leaves {A} in the changed list, No returns false.
            if (action == 0) {
                result = true;
                _changedPropCadIds.removeAll(modifiedPropsCADId);
            } else {
                result = false;
            }
        }
        return result;
    }

    protected SOAPropertiesPanel getSoaPropPanel() {
        // Built once and registered for dialog events at that time.
        if (_soaPropPanel == null) {
            _soaPropPanel = new SOAPropertiesPanel();
            addDialogEventListener(_soaPropPanel);
        }
        return _soaPropPanel;
    }

    @Override
    public void treeViewSwitched(boolean isFlatViewVisible) {
        /* Update Table Filter Status for the current collection */
        if (this.isTableFilterPanelVisible()) {
            // Table view: sorter applied, filters shown, counts recomputed, filter status shown
            // only when a filter applies, background highlighted to match.
            if (isFlatViewVisible) {
                this.getTable().applySorter();
                this._tableFilters.setVisible(true);
                _guiMessageUpdator.setCountDisplayMessage();
                boolean isFilterApplied = _tableFilters.isFilterApplied();
                _tableFilterStatusPanel.setVisible(isFilterApplied);
                _fileCountStatusPanel.setVisible(true);
                this.getTable().setBackground(isFilterApplied ? _tableHighlightColor : _tableBackgroundColor);
            } else {
                // Tree view: sorter removed, filters, overlay and status panels hidden, table
                // shown with the plain background.
                this.getTable().removeSorter();
                this._tableFilters.setVisible(false);
                this._tableMessageLabel.setVisible(false);
                this.getTable().setVisible(true);
                this._tableMessageLabel.setText("");

                this._tableFilterStatusPanel.setVisible(false);
                this._fileCountStatusPanel.setVisible(false);
                this.getTable().setBackground(_tableBackgroundColor);
            }
        }
    }

    /**
     * Returns true if the table filter panel should be displayed in the table view of the dialog
     *
     * @return true if the table filter panel should be displayed
     */
    public boolean isTableFilterPanelVisible() {
        // Always true in this class.
        return true;
    }

    /**
     * Gets the message to be displayed in the table count panel.
     *
     * @return the message to be displayed.
     */
    private String getCountDisplayMessage() {
        // totalCount is the model's row count, viewCount the table's rows after filtering; 25 of
        // 40 fills the two-value message with 25 and 40.
        int totalCount = _model.getRowCount();
        int viewCount = this.getTable().getRowCount();
        if (this._tableFilters.isFilterApplied()) {
            String msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_COUNT_DISPLAY);
            _message = StringUtil.replace(msg, (Object[]) (new Integer[] { viewCount, totalCount }));
        } else {
            String msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_TOTAL_COUNT_DISPLAY);
            _message = StringUtil.replace(msg, (Object[]) (new Integer[] { totalCount }));
        }
        return _message;
    }

    /**
     * Keeps the count text, the filter status icons, the table background and the no-match overlay
     * in step with sorting and filtering.
     */
    private class GUIMessagesUpdatorListener implements RowSorterListener, TableFilterModel.FilterAppliedListener {

        // RowSorterListener
        @Override
        public void sorterChanged(RowSorterEvent e) {
            // Count text is always refreshed; the overlay and cached column values only while a
            // sorter is installed, which happens in table view.
            this.setCountDisplayMessage();
            if (CheckInDialog.this.getTable().getRowSorter() != null) {
                this.updateNoModelsMatchTableFilterMessage(CheckInDialog.this._tableFilters.isFilterApplied(),
                        CheckInDialog.this.getTable().getRowCount());
                CheckInDialog.this.getOperationCollectionModel().clearAndUpdateCacheColumnValues();
            }
        }

        public void setCountDisplayMessage() {
            // Stores the message in the shared static field and shows it in the count panel.
            _message = CheckInDialog.this.getCountDisplayMessage();
            CheckInDialog.this._fileCountStatusPanel.setText(_message);
            this.updateNoModelsMatchTableFilterMessage(CheckInDialog.this._tableFilters.isFilterApplied(),
                    CheckInDialog.this.getTable().getRowCount());
        }

        // FilterAppliedListener
        @Override
        public void filterApplied(List<OperationElementSimpleFilter> filters, String searchText) {
            // A filter counts as applied when any filter is in the list or the search text is
            // non-empty.
            boolean isFilterApplied = !ObjectUtil.isEmpty(filters) || !ObjectUtil.isEmpty(searchText);

            List<Icon> filterIcons = new ArrayList<Icon>();
            if (!ObjectUtil.isEmpty(filters)) {
                for (OperationElementSimpleFilter filter : filters) {
                    // Filters without an icon are left out of the status panel.
                    Icon filterIcon = CheckInDialog.this._tableFilters.getTableFilterIcon(filter.getId());
                    if (filterIcon != null) {
                        filterIcons.add(filterIcon);
                    }
                }
            }

            CheckInDialog.this.getTable()
                    .setBackground(isFilterApplied ? CheckInDialog.this._tableHighlightColor : CheckInDialog.this._tableBackgroundColor);
            // The viewport is colored too, so the area shown when the table is hidden keeps the
            // highlight.
            CheckInDialog.this._tableScrollPane.getViewport()
                    .setBackground(isFilterApplied ? CheckInDialog.this._tableHighlightColor : CheckInDialog.this._tableBackgroundColor);
            CheckInDialog.this._fileCountStatusPanel.setIsFilterApplied(isFilterApplied);

            CheckInDialog.this._tableFilterStatusPanel.setFilterIcons(filterIcons, searchText);
            this.updateNoModelsMatchTableFilterMessage(CheckInDialog.this._tableFilters.isFilterApplied(),
                    CheckInDialog.this.getTable().getRowCount());

        }

        private void updateNoModelsMatchTableFilterMessage(boolean isFilterApplied, int rowCount) {
            // The overlay replaces the table only when a filter applies and no rows remain;
            // otherwise the table is shown and the label cleared.
            if (isFilterApplied && (rowCount == 0)) {
                CheckInDialog.this._tableMessageLabel.setVisible(true);
                CheckInDialog.this.getTable().setVisible(false);
                CheckInDialog.this._tableMessageLabel
                        .setText(ServiceManagerHolder.get().getResourceBundle().getString(MSG_NO_MODEL_MATCH_TABLE_FILTER));
            } else {
                CheckInDialog.this._tableMessageLabel.setVisible(false);
                CheckInDialog.this.getTable().setVisible(true);
                CheckInDialog.this._tableMessageLabel.setText("");
            }
        }
    }
}
