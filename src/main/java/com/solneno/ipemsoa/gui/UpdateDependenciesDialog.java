/*
 * A modal dialog that shows a checkout collection as a table so the user can review and update its
 * dependencies, choose a destination folder and revision-rule filters, and then open the items in
 * the foreground or in the background. The static display method keeps a single shared instance.
 * It creates the instance lazily on the Swing event thread, resets it, blocks in activate and
 * records whether OK closed it. It then disposes the instance and clears two static maps in
 * SOADependencyCollector. The constructor builds the column and table models before the layout,
 * because the layout reads them. Both the OK path and the background path must pass validation
 * before the dialog closes.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.DisplayColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.LimitPanel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.export.SOABackgroundExportHelper;
import com.solneno.cadpdm.soa.gui.CADVersionColumnModelUpdate;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UpdateDependenciesDialog extends OperationCollectionDialog {
	public static final long serialVersionUID = 1L;
	/**
	 * Table model that wraps the collection. It is built in the constructor before createDialog,
	 * which reads its collection and builds the table from it.
	 */
	private OperationCollectionModel _model = null;

	private SOAConfigurationPanel _rulePanel = null;
	private SOASummaryPanel _detailsPanel = null;
	/**
	 * The collection passed to the constructor. The target directory, the open-all flag and the
	 * filter list are read from it and written back to it.
	 */
	private CheckOutCollection _checkOutCollection = null;

	private FilterPanel _filters = null;
	private FetchColumnModel _fetchColumn = null;
	private ReserveColumnModel _reserveColumn = null;
	private DisplayColumnModel _displayColumn = null;
	private JTextField _directory = null;
	private JFileChooser _chooser = null;
	/**
	 * Last folder chosen through the browser or taken from the chooser in okAction. It is static,
	 * so it outlives each disposed dialog.
	 */
	public static File _dir = null;

	private JCheckBox _btnLoad = null;
	/**
	 * When true, the Open All checkbox is created disabled.
	 */
	private static boolean _isUDF = false;
	private LimitPanel _levels = null;
	/**
	 * Single shared instance, created by createDialog(String, CheckOutCollection) and cleared
	 * after each display on the event thread. tableRowSelected, doAddFamilyTables and
	 * browseForDirectory use it rather than this.
	 */
	private static UpdateDependenciesDialog _dialog = null;
	/**
	 * Result returned by display. The constructor resets it to false, and display sets it from
	 * getStatus after activate returns.
	 */
	private static boolean _isDialogClosedByOKButton = false;

	/**
	 * These constants are resource keys. Some are resolved through the bundle; the MSG_ keys and
	 * the button labels in validateNotObsolete go to the alert handler as keys.
	 */
	private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.CheckOutDialog.iconMin";
	private static final String ICON_REFRESH = "com.solneno.ipemsoa.gui.CheckoutDialog.iconRef";

	private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipRef";
	private static final String TOOLTIP_ADD_FAMTBL = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipAddConfig";
	private static final String TOOLTIP_BROWSE_WORKSPACE = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipBrowseWorkspace";
	private static final String TOOLTIP_OPEN_BACKGROUND = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipBkgd";

	private static final String LABEL_OK = "com.solneno.ipemsoa.gui.CheckOutDialog.lblOK";
	private static final String LABEL_BACKGROUND = "com.solneno.ipemsoa.gui.CheckOutDialog.lblBkgd";
	private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCancel";
	private static final String LABEL_FAMTAB = "com.solneno.ipemsoa.gui.CheckOutDialog.lblFamtab";
	private static final String LABEL_FAMTAB_ADD = "com.solneno.ipemsoa.gui.CheckOutDialog.lblFamtabAdd";
	private static final String LABEL_BUILD = "com.solneno.ipemsoa.gui.CheckOutDialog.lblBuild";
	private static final String LABEL_CONFIGURE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";
	private static final String LABEL_CHECKOUT_DESTINATION = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutDestination";
	private static final String LABEL_CHECKOUT_BROWSE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutBrowse";
	private static final String LABEL_CHECKOUT_CHOOSER_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserOK";
	private static final String LABEL_CHECKOUT_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserTitle";
	private static final String LABEL_CHECKOUT_OPEN_ALL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutOpenAll";
	private static final String LABEL_LEVELS = "com.solneno.cadpdm.gui.FilterPanel.lblLevels";

	private static final String MSG_FAMTAB_FAIL = "com.solneno.ipemsoa.gui.CheckOutDialog.msgFamtabFail";
	private static final String MSG_FAMTAB_EMPTY = "com.solneno.ipemsoa.gui.CheckOutDialog.msgFamtabEmpty";
	private static final String MSG_VALIDATION_ERROR = "com.solneno.ipemsoa.gui.CheckOutDialog.msgValidationError";
	private static final String MSG_VALIDATION_WARNING = "com.solneno.ipemsoa.gui.CheckOutDialog.msgValidationWarning";
	private static final String MSG_OBSOLETE = "com.solneno.ipemsoa.gui.CheckOutDialog.msgObsolete";
	private static final String MSG_CHECKOUT_NODIRECTORY = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutNodirectory";
	private static final String MSG_CHECKOUT_NOTADIRECTORY = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutNotadirectory";
	private static final String MSG_CHECKOUT_CANNOTWRITE = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutCannotwrite";
	private static final String MSG_DO_ADD_FAMILY_TABLES = "com.solneno.ipemsoa.gui.CheckInDialog.msgDoAddFamilyTables";

	public UpdateDependenciesDialog(String title, CheckOutCollection c) {
		super(title, true);
		// Reset per instance so a stale true from an earlier dialog is never reported.
		_isDialogClosedByOKButton = false;

		_checkOutCollection = c;
		// Must run before createDialog, which casts _model's collection and calls createTable.
		createOperationCollectionModel(c);
		createDialog();
	}

	public OperationCollectionModel getOperationCollectionModel() {
		return _model;
	}

	public void selectOperand(OperationElement elem, boolean operand) {
		// The element must be a CheckOutElement because of the cast; only the fetch flag of that
		// row changes.
		_fetchColumn.setFetch((CheckOutElement) elem, operand);
	}

	private boolean isSimpRep(OperationCollection c) {
		// A nonzero getSimpRepType makes this true. The cast requires a PECheckOutCollection.
		return ((PECheckOutCollection) c).getSimpRepType() != 0;
	}

	private OperationCollectionColumnModel[] createColumnModels(boolean enableDisplay) {
		// Builds the table columns and stores the fetch, reserve and display columns in fields for
		// later use. The fetch and display columns receive enableDisplay. The array handed to
		// getStandardColumns holds the version, revision, fetch, reserve, type-icon and flat
		// columns.
		OperationType opType = ServiceManagerHolder.get().getOperationType();
		// Operation code 4 for checkouts, 7 for the manager
		int operationCode = OperationCollectionColumnModel.OP_CHECK_OUT;
		if (opType.isManager())
			operationCode = OperationCollectionColumnModel.OP_MANAGER;

		// Fetch, Reserve & Display columns
		_fetchColumn = new FetchColumnModel(false, enableDisplay);
		_reserveColumn = new ReserveColumnModel(false);
		_displayColumn = new DisplayColumnModel(enableDisplay);
		_fetchColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());
		_reserveColumn.setPreferredWidth(OperationCollectionColumnHelper.getReserveWidth());
		_displayColumn.setPreferredWidth(OperationCollectionColumnHelper.getDisplayWidth());

		// Filename column
		FlatColumnModel flatColumn = new FlatColumnModel();
		flatColumn.setPreferredSortColumn(true);
		// Manager operations use the update object width for the file name column; all others use
		// the plain object width.
		if (operationCode == OperationCollectionColumnModel.OP_MANAGER)
			flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getUpdateObjectColumnWidth());
		else
			flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		flatColumn.setOperation(operationCode);

		OperationCollectionColumnModel cols[] = { new CADVersionColumnModelUpdate(),
				new NewRevisionOrNewVersionInPDMColumnModelCacheManager(), _fetchColumn, _reserveColumn,
				new CADTypeIconColumnModel(), flatColumn, };
		// getStandardColumns combines these columns with the standard set for the operation code,
		// and the model uses the result.
		OperationCollectionColumnModel all[] = OperationCollectionColumnHelper.getStandardColumns(operationCode, cols);
		return all;
	}

	private void createOperationCollectionModel(CheckOutCollection c) {
		// The display column is enabled only when getSimpRepType is 0. For example, a type of 0
		// makes isSimpRep false, so enableDisplay is true.
		OperationCollectionColumnModel[] cols = createColumnModels(!isSimpRep(c));
		_model = new SOAOperationCollectionModel(c, cols);
	}

	/** Create the dialog layouts */
	private void createDialog() {
		// Lays the content pane out on a GridBag grid. Column 0 stacks the rule area, the table
		// and the destination row, and row advances only when one of these is added. In manager
		// mode the table therefore lands in row 0, and _filters, _rulePanel and _levels stay null.
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();
		SOAConfig scfg = (SOAConfig) cfg;

		// Set the size from the user prefs
		setSize(cfg.getCheckOutWidth(), cfg.getCheckOutHeight());
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		// Create the empty border to separate the panels
		Border empty = BorderFactory.createEmptyBorder();

		// Set up the pane layout
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		// Row tracking
		int row = 0;
		// The cast requires a SOACheckOutCollection. c is used again at the end for the dependency
		// action.
		SOACheckOutCollection c = (SOACheckOutCollection) _model.getOperationCollection();
		if (sm.getOperationType() != OperationType.MANAGER) {
			// Lay out the rule menu and rule panel together on the north & west
			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints gbcpanel = new GridBagConstraints();
			// Create revision rule and params
			JPanel p = new JPanel(new GridBagLayout());
			_filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
			p.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_CONFIGURE)));

			// The saved flags are read from the filter panel and copied onto the rule panel so
			// that both show the same state.
			boolean saved = _filters.isSaved();
			boolean savedMaster = _filters.isSavedMaster();

			_rulePanel = new SOAConfigurationPanel(c, false);

			// Lock and unlock start disabled; tableRowSelected sets them again on each selection
			// change.
			_rulePanel.setLockEnabled(false);
			_rulePanel.setUnlockEnabled(false);
			_rulePanel.setFilter(_filters);
			_rulePanel.setAsSaved(saved);
			_rulePanel.setAsSavedMaster(savedMaster);
			GridBagConstraints gbcconfig = new GridBagConstraints();
			gbcconfig.gridx = 0;
			gbcconfig.gridy = 0;
			gbcconfig.weightx = 1.0;
			gbcconfig.weighty = 0.0;
			gbcconfig.fill = GridBagConstraints.BOTH;
			gbcconfig.anchor = GridBagConstraints.NORTHWEST;
			p.add(_filters, gbcconfig);
			// Create levels panel
			_levels = new LimitPanel(rb.getString(LABEL_LEVELS), false,
					InterruptibleOperationHelper.HierarchicalTraversalOperation.class, true, true);
			// Levels are shown only when the levels preference is on and the operation is
			// CHECKOUT. In every other case the panel is hidden but is still attached to the rule
			// panel and still applied in okAction.
			if (sm.getConfig().getCheckOutLevelsPref()) {
				if (sm.getOperationType() == OperationType.CHECKOUT) {
					_levels.setVisible(true);
				} else {
					_levels.setVisible(false);
				}
			} else {
				_levels.setVisible(false);
			}

			_levels.setBorder(empty);
			_rulePanel.setLimit(_levels);
			gbcconfig.gridx = 0;
			gbcconfig.gridy = 1;
			gbcconfig.weightx = 1.0;
			gbcconfig.weighty = 0.0;
			gbcconfig.fill = GridBagConstraints.NONE;
			gbcconfig.anchor = GridBagConstraints.NORTHWEST;
			p.add(_levels, gbcconfig);

			// Create rule panel
			gbcconfig.gridx = 0;
			gbcconfig.gridy = 2;
			gbcconfig.weightx = 1.0;
			gbcconfig.weighty = 0.0;
			gbcconfig.fill = GridBagConstraints.BOTH;
			gbcconfig.anchor = GridBagConstraints.NORTHWEST;
			p.add(_rulePanel, gbcconfig);

			// Layout
			gbcpanel.gridx = 0;
			gbcpanel.gridy = 0;

			gbcpanel.anchor = GridBagConstraints.NORTHWEST;
			gbcpanel.weightx = 1.0;
			gbcpanel.weighty = 1.0;
			gbcpanel.fill = GridBagConstraints.BOTH;
			panel.add(p, gbcpanel);

			// Create the button row
			gbcpanel.gridx = 1;
			gbcpanel.weightx = 0.0;
			gbcpanel.weighty = 0.0;
			gbcpanel.anchor = GridBagConstraints.NORTHWEST;
			gbcpanel.fill = GridBagConstraints.NONE;
			// REMAINDER makes the button row the last cell in its panel row, to the right of the
			// configuration box.
			gbcpanel.gridwidth = GridBagConstraints.REMAINDER;

			panel.add(createButtonRow(rb), gbcpanel);

			gbc.gridx = 0;
			// The first use takes row 0 and leaves row at 1, so the table goes below this panel.
			gbc.gridy = row++;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			cp.add(panel, gbc);
		}

		// Table panel on the center
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// RELATIVE stays set on gbc, so the details panel, destination row and checkbox added
		// later also carry it.
		gbc.gridheight = GridBagConstraints.RELATIVE;

		// ipady adds 150 pixels to the table's minimum height; it is reset to 0 before the next
		// component.
		gbc.ipady = 150;
		gbc.insets = new Insets(6, 2, 2, 2);
		cp.add(createTable(), gbc);
		// The fetch column needs the table, which exists only after createTable.
		_fetchColumn.setTable(getTable());

		// Create the details panel
		_detailsPanel = new SOASummaryPanel(_model, false);
		// The summary sits in column 1 starting at row 0, beside the rule area and the table.
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.ipady = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		cp.add(_detailsPanel, gbc);

		// Only place directory on the bottom for non-manager operations
		if (sm.getOperationType() != OperationType.MANAGER) {
			// Destination
			gbc.gridx = 0;
			gbc.gridy = row++;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			cp.add(createDirectoryPanel(rb), gbc);
		}

		// Open All checkbox
		_btnLoad = new JCheckBox(rb.getString(LABEL_CHECKOUT_OPEN_ALL),
				((PECheckOutCollection) _checkOutCollection).isOpenAll());
		if (_isUDF)
			_btnLoad.setEnabled(false);
		_btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object src = e.getSource();
				if (src instanceof JCheckBox) {
					((PECheckOutCollection) _checkOutCollection)
							.setOpenAll(((JCheckBox) src).isSelected());
				}
			}
		});

		// gridy still holds the destination row, so the checkbox sits to the right of the
		// destination panel. In manager mode it is not added.
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
			cp.add(_btnLoad, gbc);

		// Buttons on the bottom
		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
		// Add an additional button for background opens
		JButton btnBackgrd = new JButton(rb.getString(LABEL_BACKGROUND));
		btnBackgrd.setToolTipText(rb.getString(TOOLTIP_OPEN_BACKGROUND));
		// The helper is installed before validateModel because validateModel treats a collection
		// with a helper as a background open. If validation or resolve fails, the helper is
		// removed so that a later OK runs in the foreground. On success the dialog hides with
		// status true, the value getStatus reports.
		btnBackgrd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing();
				setBusy(true);
				setStatus(false);
				// Resolve the background export helper (or not)
				BackgroundExportHelper h = new SOABackgroundExportHelper();
				h.setAddDependencies(true);
				CheckOutCollection co = (CheckOutCollection) getOperationCollectionModel()
						.getOperationCollection();
				co.setBackgroundExportHelper(h);
				// The && means resolve runs only when validation passed.
				if (validateModel() && h.resolve(co)) {
					setVisible(false);
					setStatus(true);
				} else {
					co.setBackgroundExportHelper(null);
				}
				setBusy(false);
			}
		});
		// Add the button to the lower right
		if (ServiceManagerHolder.get().getOperationType() == OperationType.CHECKOUT)
			getButtonPane().add(btnBackgrd, 1);

		// Special configuration for when complicated dependency actions and cant
		// be backgrounded.
		DependencyAction da = c.getDependencyAction();
		// Dependency actions that add GRM or BOM plus GRM keep the background button disabled.
		if (da.isAddGRM() || da.isBOMPlusGRM()) {
			btnBackgrd.setEnabled(false);
		}
	}

	/**
	 * Builds the right-hand column of the rule area: a family table box holding its add button,
	 * with the icon-only refresh button below it.
	 */
	private JComponent createButtonRow(ResourceBundle rb) {
		// Create the family table panel
		JPanel FamilyBox = new JPanel();
		// Create the family table box and add button
		JComponentBox famBox = new JComponentBox(rb.getString(LABEL_FAMTAB), _equalBtns);

		JButton famAddBtn = new JButton(rb.getString(LABEL_FAMTAB_ADD));
		famAddBtn.setEnabled(true);
		famAddBtn.setToolTipText(rb.getString(TOOLTIP_ADD_FAMTBL));
		famAddBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adds family tables recursively for the rows selected at that moment.
				doAddFamilyTables(true);
			}
		});
		famBox.add(famAddBtn);

		// Add the family table box to the family panel
		FamilyBox.add(famBox);

		// Create the refresh button
		JButton refresh = new JButton();
		// A zero margin keeps the icon-only button tight around its icon.
		refresh.setMargin(new Insets(0, 0, 0, 0));
		refresh.setEnabled(true);
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		ImageIcon icon = GUIUtil.newImageIconFromResource(rb.getString(ICON_REFRESH));
		refresh.setIcon(icon);
		refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));

		// Lay the buttons out in GridBag
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		p.add(FamilyBox, gbc);

		// Moves the refresh button to the next grid row, under the family box.
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;

		p.add(refresh, gbc);
		return p;
	}

	public void tableRowSelected(boolean selectionExists) {
		// The superclass handles the selection first. Then the summary panel shows the multi-row
		// state, the single selected element with code 0, or the no-selection state.
		super.tableRowSelected(selectionExists);
		ServiceManager sm = ServiceManagerHolder.get();
		if (selectionExists) {
			// Because selectionExists is set to false here, the lock and unlock controls further
			// down are disabled for every selection.
			selectionExists = false;
			// If a multiple row selection, show the multi-row summary
			if (getTable().getSelectedRowCount() > 1) {
				_detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT);
			} else {
				// With exactly one row selected, this loop runs once and passes that element to
				// the summary panel.
				Iterator iter = new SelectionIterator(getTable(), true);
				while (iter.hasNext()) {
					CheckOutElement elem = (CheckOutElement) iter.next();
					_detailsPanel.populateSummary(elem, 0);
				}
			}
		} else {
			// No row selection, update summary
			_detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);
		}
		// Repaints the shared static instance, not this.
		_dialog.repaint();
		if (_rulePanel != null) {
			_rulePanel.setLockEnabled(selectionExists);
			_rulePanel.setUnlockEnabled(selectionExists);
		}

	}

	/** Run adding the family table master parents */
	private void doAddFamilyTables(final boolean recurse) {
		// The worker runnable reads the current selection, adds the family table master parents
		// and refreshes. A pause ends the work silently, a cancel calls cancelAction, and any
		// other exception is reported as MSG_FAMTAB_FAIL. The Swing runnable notifies the model
		// that the collection changed. The operation monitor is attached to the shared dialog.
		final OperationCollectionModel ocm = getOperationCollectionModel();
		stopEditing();
		setBusy(true);
		LogHolder.log(Log.INFO, "PERF: Family Tables -> Add Button Clicked");
		LogHolder.beginPerfSum();
		final ServiceManager sm = ServiceManagerHolder.get();
		final OperationMonitor om = sm.getOperationMonitor();
		om.enable(_dialog);
		om.start(MSG_DO_ADD_FAMILY_TABLES, -1);
		// Create the runnable for the non-gui portion
		Runnable r = new Runnable() {
			public void run() {
				try {
					ArrayList generics = new ArrayList();
					// The selection is read inside the worker, so it reflects the table at run
					// time.
					Iterator iter = new SelectionIterator(getTable(), true);
					while (iter.hasNext()) {
						generics.add(iter.next());
					}
					addFamilyTables(generics, recurse);
					doRefresh();
				} catch (UserPauseException ex) {
				} catch (UserCancelException ex) {
					cancelAction();
				} catch (Exception e) {
					sm.getAlertHandler().alert(e, MSG_FAMTAB_FAIL);
				}
			}
		};
		// Create the runnable for the swing portion
		Runnable swingr = new Runnable() {
			public void run() {
				// Refreshes the model's view of the collection against the table on the Swing
				// side.
				ocm.handleOperationCollectionChanged(getTable());
			}
		};
		invokeOnSeparateThread(r, swingr);
		LogHolder.log(Log.INFO, "PERF: Family Tables -> Add Done");
		LogHolder.printPerfSum("Open Family Tables add button");
		setBusy(false);
	}

	/** Add the family table master parents of the given generics from the PDM */
	private void addFamilyTables(Collection generics, boolean recurse)
			throws UserCancelException, UserPauseException, Exception {
		CheckOutCollection c = (CheckOutCollection) _model.getOperationCollection();
		ServiceManager sm = ServiceManagerHolder.get();
		OperationElementSimpleFilter f = sm.getFilterManager().getCheckOutOperandFilter();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		boolean updateNeeded = sh.addMasterParentsFromPDM(f, c, generics, recurse);
		if (updateNeeded) {
			_model.handleOperationCollectionChanged(getTable());
		} else {
			sm.getAlertHandler().alert(AlertHandler.INFO, MSG_FAMTAB_EMPTY);
		}
	}

	/** Validate the checkout collection */
	public boolean validateModel() {
		// Always return true unless debug validators are enabled, otherwise
		// return the validation result
		ServiceManager sm = ServiceManagerHolder.get();
		if (!sm.getConfig().getDebugValidators())
			return true;
		boolean result = true;
		CheckOutCollection c = (CheckOutCollection) _model.getOperationCollection();
		// Ensure the current collection structure is not obsolete
		if (result) {
			result = validateNotObsolete();
		}
		// Invoke any required pre-validation handling
		if (result) {
			result = doPreValidationChecksOnCollection();
		}
		if (result) {
			// Create or get the validator
			Validator v = sm.newValidator(c);
			if (!v.validate()) {
				if (v.suppressGeneralMessage()) {
					result = false;
				} else {
					AlertHandler ah = sm.getAlertHandler();
					result = ah.confirmValidatorOKCancel(MSG_VALIDATION_ERROR, MSG_VALIDATION_WARNING, null, null, v);
				}
			}
		}
		// A collection with no background helper counts as a foreground open. The background
		// button sets the helper before calling this so that this flag is false.
		boolean foreground = c.getBackgroundExportHelper() == null;
		// Validate that the items can be opened into the target directory
		if (result) {
			// Only the operand elements of the collection are checked for opening into the target
			// directory.
			result = FolderTreeDialog.validateSafeToOpen(IteratorHelper.newOperandIterator(c.getIterator()), true,
					foreground);
		}

		return result;
	}

	/** Does not allow collection to continue if obsolete */
	private boolean validateNotObsolete() {
		// Prompts only when the collection is obsolete; otherwise it returns true. The answer is
		// the index of the button: 0 runs a rebuild when a rule panel exists and still returns
		// false so the user can review the rebuilt list, 1 continues, and 2 or any other value
		// stops.
		boolean result = true;
		CheckOutCollection c = (CheckOutCollection) _model.getOperationCollection();
		if (c.isObsolete()) {
			AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
			String[] btns = { LABEL_BUILD, LABEL_OK, LABEL_CANCEL };
			switch (ah.confirm(AlertHandler.WARNING, MSG_OBSOLETE, btns)) {
			case 0:
				if (_rulePanel != null) {
					_rulePanel.doBuild();
				}
				result = false;
				break;
			case 1:
				result = true;
				break;
			case 2:
			default:
				result = false;
			}
		}
		return result;
	}

	/**
	 * Displays the dialog in a blocking state. Returns true if the OK button
	 * was pressed or not.
	 */
	public static boolean display(final String title, final CheckOutCollection collection)
			throws InterruptedException, InvocationTargetException {
		// After each display on the event thread the instance is disposed and nulled, so every
		// call normally builds a fresh dialog around the given collection.
		if (_dialog == null)
			createDialog(title, collection);
		// Reset runs on every display, so the default revision rule and the update filter are
		// reapplied each time.
		_dialog.doReset();
		if (SwingUtilities.isEventDispatchThread()) {
			// Make the dialog active
			GUIUtil.addRelatedWindowAndRaise(_dialog);
			_dialog.activate();
			_isDialogClosedByOKButton = _dialog.getStatus();
			GUIUtil.removeRelatedWindow(_dialog);
			_dialog.dispose();
			_dialog = null;
			// These static dependency maps are cleared after every display so that their entries
			// do not carry over to the next collection.
			if (SOADependencyCollector.getUnconfiguredChildrenMap().size() > 0)
				SOADependencyCollector.getUnconfiguredChildrenMap().clear();
			if (SOADependencyCollector.getBOMDependenciesMap().size() > 0)
				SOADependencyCollector.getBOMDependenciesMap().clear();
		} else {
			// Off the event thread, the same method runs on it through invokeAndWait. Its
			// exceptions are swallowed there, and the result is read from the static flag after
			// the wait returns.
			Runnable doDisplay = new Runnable() {
				public void run() {
					try {
						display(title, collection);
					} catch (Exception e) {
					}
				}
			};
			SwingUtilities.invokeAndWait(doDisplay);
		}
		return _isDialogClosedByOKButton;
	}

	/** Create the static dialog */
	private static synchronized void createDialog(String title, CheckOutCollection collection) {
		if (_dialog == null) {
			_dialog = new UpdateDependenciesDialog(title, collection);
			GUIUtil.center(_dialog);
		}
	}

	private JComponent createDirectoryPanel(ResourceBundle rb) {
		// A row with the destination label, a read-only field that shows the collection's target
		// directory, and a browse button. The field is filled from getTargetDirectory, so the
		// collection must already have a directory.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		// Label
		JLabel l = new JLabel(rb.getString(LABEL_CHECKOUT_DESTINATION));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		p.add(l, gbc);

		// Text field
		_directory = new JTextField(getTargetDirectory().getPath());
		// The field is not editable, so the folder changes only through the browse button; the
		// white background keeps it looking like an input.
		_directory.setEditable(false);
		_directory.setBackground(Color.WHITE);
		// Pressing Enter in the field runs the same path as the OK button.
		_directory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Track the event, paint the components and perform the action
				stopEditing();
				setBusy(true);
				okAction();
				setBusy(false);
			}
		});

		gbc.gridx = 1;
		gbc.gridy = 0;
		// ipadx widens the field by 400 pixels over its preferred width.
		gbc.ipadx = 400;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		p.add(_directory, gbc);

		// Browse button
		JButton b = new JButton(rb.getString(LABEL_CHECKOUT_BROWSE));
		b.setMargin(getButtonMargin());
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseForDirectory();
			}
		});
		b.setToolTipText(rb.getString(TOOLTIP_BROWSE_WORKSPACE));

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.ipadx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		p.add(b, gbc);

		return p;
	}

	/** Run the directory chooser */
	private void browseForDirectory() {
		// The chooser is created once and only while the shared dialog exists, and it is
		// configured by that instance. Both the chooser's selection and its starting folder come
		// from the field's trimmed text. On approval the new folder goes to the field, the static
		// _dir and the collection, and then it is validated; the result of that validation is
		// ignored here.
		stopEditing();
		if (_chooser == null && _dialog != null) {
			_chooser = new JFileChooser();
			_dialog.createDirectoryChooser(_chooser, LABEL_CHECKOUT_CHOOSER_TITLE);
		}
		_chooser.setSelectedFile(new File(_directory.getText().trim()));

		String ok = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_CHECKOUT_CHOOSER_OK);

		_chooser.setCurrentDirectory(new File(_directory.getText().trim()));
		if (_chooser.showDialog(this, ok) == JFileChooser.APPROVE_OPTION) {
			_directory.setText(_chooser.getSelectedFile().getPath());
			_dir = _chooser.getSelectedFile();
			_checkOutCollection.setTargetDirectory(_dir);
			validateDirectory();
		}
	}

	/**
	 * Tells the user if the target directory is okay and performs any other
	 * maintenance required when the edit box is updated.
	 */
	private boolean validateDirectory() {
		// Checks in order that the folder exists, is a directory and is writable, and alerts only
		// on the first failure. Once the folder passes, file names are recomputed with a filter
		// for that folder, stamps are updated and the model is reset so the table shows the new
		// names. Any exception, including a cancel, makes the result false with no alert.
		ServiceManager sm = ServiceManagerHolder.get();
		boolean result = false;
		File dir = _checkOutCollection.getTargetDirectory();
		AlertHandler ah = sm.getAlertHandler();
		if (!dir.exists()) {
			ah.alert(AlertHandler.INFO, MSG_CHECKOUT_NODIRECTORY);
		} else if (!dir.isDirectory()) {
			ah.alert(AlertHandler.INFO, MSG_CHECKOUT_NOTADIRECTORY);
		} else if (!FileUtil.canWrite(dir)) {
			ah.alert(AlertHandler.INFO, MSG_CHECKOUT_CANNOTWRITE);
		} else {
			result = true;
		}
		// Update the filenames - After changing the checkout directory we need to
		// recalculate the filenames
		if (result) {
			SOAOperationHandler iman = (SOAOperationHandler) sm.getPDMOperationHandler();
			try {
				iman.updateFileNames(_checkOutCollection, iman.newObjectFilterForDirectory(dir), true);
				sm.getSynchronizationHandler().updateStamps(_checkOutCollection);
				// Without this reset the table would still show the names computed for the
				// previous folder.
				_model.resetOperationCollectionModel();
				result = true;
			} catch (UserCancelException e) {
				result = false;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	public File getTargetDirectory() {
		return _checkOutCollection.getTargetDirectory();
	}

	/** Handles pressing the OK button by invoking any required pre-exit handling */
	protected void okAction() {

		String dialogTitle = getTitle();
		// A null title becomes an empty string so the log line still prints.
		dialogTitle = dialogTitle == null ? "" : dialogTitle;
		LogHolder.log(Log.INFO, "PERF: Open Clicked in ", dialogTitle, "  Dependencies Dialog");
		if (_chooser != null && _checkOutCollection != null) {
			_dir = _chooser.getSelectedFile();
			_checkOutCollection.setTargetDirectory(_dir);

		}

		// Validate the directory setting or perform any other handling
		if (!validateDirectory()) {
			// An invalid folder keeps the dialog open and skips the superclass OK handling.
			return;
		}

		if (_levels != null) {
			// The level limit is applied before the superclass OK handling so that the operation
			// uses it.
			_levels.apply();
		}

		// Perform the functionality
		super.okAction();
	}

	private void doReset() {
		// Runs only when a rule panel exists, so manager dialogs skip it. It selects the default
		// revision rule, loads the update model filter into the filter panel, reattaches that
		// panel and copies its filter list to the collection. A CADPDMException is only logged at
		// debug level; the level limit and the collection are still reapplied after it.
		OperationElementFilterList filterList = null;
		if (_rulePanel != null) {
			try {

				_rulePanel
						.setRuleMenu(SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName());

				OperationElementFilterList f = ServiceManagerHolder.get().getFilterManager()
						.getUpdateModelFilter();

				// Reset the applied filter
				_filters.setFilterList(f);
				_rulePanel.setFilter(_filters);
				_filters.updatePanel();
				_checkOutCollection.setFilter(_filters.getFilterList());
			} catch (CADPDMException e) {

				LogHolder.debug(e.getMessage());
			}

			_levels.updateLimit(FolderTreeDialog.getLevels());
			_rulePanel.setOperationCollection((SOACheckOutCollection) _checkOutCollection, false);
		}
	}
}
