/*
 * Shows a sync collection's models in a table so the user can pick which ones to update into a
 * target directory, then runs the update. The constructor builds the table model from
 * folder-wrapped sync columns, then lays out a filter and configuration panel, refresh and view
 * controls, the table, a summary side panel, a read-only directory field and OK/Cancel buttons.
 * The static display method keeps one shared instance in a static field, creating it on first use
 * and showing it on the event thread; when called from another thread it waits for that, reads the
 * status and disposes the dialog. okAction validates the selection, then either hides the dialog
 * or passes the collection to UpdateModelsWorker.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModel;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.OperationCollectionStack;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.gui.SyncRootsDialog;
import com.solneno.cadpdm.gui.TreeViewPanel;
import com.solneno.cadpdm.gui.UpdateColumnModel;
import com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.FolderColumnWrapper;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.UpdateModelsWorker;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The UpdateSession dialog
 * 
 */
public class UpdateSessionDialog extends OperationCollectionDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Built from the sync collection in createOperationCollectionModel; okAction and validateModel
	 * cast its operation collection back to SyncCollection.
	 */
	private OperationCollectionModel _model = null;
	/**
	 * Folder stack whose first folder is the collection passed to the constructor;
	 * addOrUpdateFolder changes it and then resets _model.
	 */
	private OperationCollectionStack _stack = null;
	private JCheckBox _btnLoad = null;
	private JCheckBox _btnDep = null;
	private JCheckBox _autoCloseBtn = null;
	/**
	 * Written only by syncCADAction from the auto-close checkbox; okAction reads the config value
	 * instead of this field.
	 */
	private boolean _autoClose = false;
	private JFileChooser _chooser = null;
	private SyncRootsDialog _rootsDialog = null;

	private JButton _syncAttrBtn = null;
	private JButton _syncNameBtn = null;
	/**
	 * Assigned twice in createDialog; the second panel, built from the collection's filter, is the
	 * one added to the layout.
	 */
	private FilterPanel _filters = null;
	private SOAConfigurationPanel _rulePanel = null;
	/**
	 * Created in createColumnModels and given the table in createDialog once the table exists, so
	 * the column models must be built before the dialog.
	 */
	private UpdateColumnModel _updateColumn = null;
	/**
	 * Static, so it is shared by every instance; the constructor sets it before createDialog
	 * because createDirectoryPanel reads it through getTargetDirectory.
	 */
	private static File _targetDirectory = null;
	/**
	 * Static and created in createDirectoryPanel; setTargetDirectory needs it to be non-null, so
	 * it can only run after createDialog.
	 */
	private static JTextField _directory = null;
	private SOASummaryPanel _detailsPanel = null;
	private JButton _btnOK = null;
	private JButton _btnCancel = null;
	/**
	 * Single shared instance managed by display and createDialog; tableRowSelected repaints this
	 * instance.
	 */
	private static UpdateSessionDialog _dialog = null;
	/**
	 * Copy of the grid constraints used for the table cell, kept after gbc is reused for later
	 * rows.
	 */
	private GridBagConstraints _gbcTable = null;
	private Component _scrollPaneTable = null;

	/**
	 * Resource bundle keys resolved through the service manager's bundle; several share the
	 * SyncDialog or CheckOutDialog prefix.
	 */
	private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.SyncDialog.iconMin";
	private static final String ICON_REFRESH = "com.solneno.ipemsoa.gui.UpdateSessionDialog.iconRef";
	private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoa.gui.UpdateSessionDialog.tooltipRef";
	private static final String TOOLTIP_UPDATE = "com.solneno.ipemsoa.gui.UpdateSessionDialog.tooltipUpdateModels";
	private static final String TOOLTIP_CANCEL = "com.solneno.ipemsoa.gui.UpdateSessionDialog.tooltipCancel";
	private static final String LABEL_SELECT = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblSelect";
	private static final String LABEL_SELECT_ALL = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblSelectAll";
	private static final String LABEL_SELECT_NONE = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblSelectNone";
	private static final String LABEL_OK_SESSION = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblOK";
	private static final String LABEL_UPDATE_FOLDER = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblDestinationDir";
	private static final String LABEL_TITLE = "com.solneno.ipemsoa.gui.SyncDialog.lblTitle";
	private static final String LABEL_DEPENDENCIES_TITLE = "com.solneno.ipemsoa.gui.SyncDialog.lblDependenciesTitle";
	private static final String LABEL_OK = "com.solneno.ipemsoa.gui.SyncDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.UpdateSessionDialog.lblCancel";
	private static final String LABEL_SYNC_ATTR = "com.solneno.ipemsoa.gui.SyncDialog.lblSyncAttr";
	private static final String LABEL_SYNC_NAME = "com.solneno.ipemsoa.gui.SyncDialog.lblSyncName";
	private static final String LABEL_BACK = "com.solneno.ipemsoa.gui.SyncDialog.lblBack";
	private static final String LABEL_FORWARD = "com.solneno.ipemsoa.gui.SyncDialog.lblForward";
	private static final String LABEL_DIRECTORY = "com.solneno.ipemsoa.gui.SyncDialog.lblDirectory";
	private static final String LABEL_SESSION = "com.solneno.ipemsoa.gui.SyncDialog.lblSession";
	private static final String LABEL_VIEW = "com.solneno.ipemsoa.gui.SyncDialog.lblView";
	private static final String LABEL_TREE = "com.solneno.ipemsoa.gui.SyncDialog.lblTree";
	private static final String LABEL_REFRESH = "com.solneno.ipemsoa.gui.SyncDialog.lblRefresh";
	private static final String LABEL_CONTINUE = "com.solneno.ipemsoa.gui.SyncDialog.lblContinue";
	private static final String LABEL_FETCH = "com.solneno.ipemsoa.gui.SyncDialog.lblFetch";
	private static final String LABEL_FETCH_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll";
	private static final String LABEL_FETCH_NONE = "com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone";
	private static final String LABEL_RESERVE = "com.solneno.ipemsoa.gui.SyncDialog.lblReserve";
	private static final String LABEL_RESERVE_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblReserveAll";
	private static final String LABEL_RESERVE_NONE = "com.solneno.ipemsoa.gui.SyncDialog.lblReserveNone";
	private static final String LABEL_DISPLAY = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplay";
	private static final String LABEL_DISPLAY_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplayAll";
	private static final String LABEL_DISPLAY_NONE = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplayNone";
	private static final String LABEL_OPTIONS = "com.solneno.ipemsoa.gui.SyncDialog.lblOptions";
	private static final String LABEL_OPEN_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblOpenAll";
	private static final String LABEL_SHOW_DEPENDENCIES = "com.solneno.ipemsoa.gui.SyncDialog.lblShowDep";
	private static final String LABEL_AUTO_CLOSE = "com.solneno.ipemsoa.gui.SyncDialog.lblAutoClose";
	private static final String LABEL_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.SyncDialog.lblChooserTitle";
	private static final String LABEL_CHOOSER_OK = "com.solneno.ipemsoa.gui.SyncDialog.lblChooserOK";
	private static final String LABEL_UPDATE_CAD_DEPENDENCIES = "com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies";
	private static final String LABEL_CONFIGURE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";
	
	public static final String MSG_ATTR_FAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgAttrFail";
	private static final String MSG_DIRECTORY_EMPTY = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty";
	private static final String MSG_DIRECTORY_FAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail";
	private static final String MSG_DIRECTORY_INVALID = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid";
	private static final String MSG_SESSION_EMPTY = "com.solneno.ipemsoa.gui.SyncDialog.msgSessionEmpty";
	private static final String MSG_SESSION_FAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgSessionFail";
	private static final String MSG_UPDATE_FAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail";
	private static final String MSG_CHECKOUT_UNSAVED_CHANGES = "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges";
	private static final String MSG_NEW_DEPENDENCIES = "com.solneno.ipemsoa.gui.SyncDialog.msgNewDependencies";
	private static final String MSG_NEW_DEPENDENCIES_DETAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgNewDependenciesDetail";
	private static final String MSG_NOTHING = "com.solneno.ipemsoa.gui.SyncDialog.msgNothing";
	private static final String MSG_NO_RENAME="com.solneno.ipemsoa.gui.SyncDialog.msgNoRename";
	private static final String MSG_MODEL_ISSUE="com.solneno.ipemsoa.gui.SyncDialog.msgModelIssue";
	private static final String MSG_UPDATE_CANCEL="com.solneno.ipemsoa.gui.SyncDialog.msgUpdateCancel";
	private static final String MSG_CHECKOUT_NO_OPERAND = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutNoOperand";
	private static final String MSG_CHECKOUT_BIG_DISPLAY = "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgBigUpdate";
	private static final String MSG_NO_MODEL_SELECTED_FOR_UPDATE = "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgNoModelsSelectedForUpdate";
	

	
	/**
	 * Order matters: the model must exist before createDialog casts its collection and builds the
	 * view box, _targetDirectory must be set before the directory field reads it, and the text is
	 * set last because the field is created in createDialog.
	 */
	public UpdateSessionDialog(SyncCollection collection) throws CADPDMException
	{
		super(GUIUtil.title(LABEL_TITLE), true);
		createOperationCollectionModel(collection);
		_targetDirectory = collection.getTargetDirectory();
		createDialog();
		setTargetDirectory(collection.getTargetDirectory());	
	}
	
	public OperationCollectionModel getOperationCollectionModel()
	{
		return _model;
	}
		
	private boolean isAutoClose()
	{
		return _autoClose;
	}
	
	private void setAutoClose(boolean close)
	{
		_autoClose = close;
	}

	/**
	 * Builds the sync-specific columns, merges them with the standard sync columns through the
	 * helper and wraps each result one to one in a FolderColumnWrapper; as a side effect it stores
	 * the update column in _updateColumn.
	 */
	private OperationCollectionColumnModel[] createColumnModels()
	{
		_updateColumn = new UpdateColumnModel(false, false);
		_updateColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());
		
		TreeColumnModel treeColumn = new TreeColumnModel();
		treeColumn.setPreferredSortColumn(true);
		treeColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		treeColumn.setOperation(OperationCollectionColumnModel.OP_SYNC);

		FlatColumnModel flatColumn = new FlatColumnModel();
		flatColumn.setPreferredSortColumn(true);
		flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		flatColumn.setOperation(OperationCollectionColumnModel.OP_SYNC);

		OperationCollectionColumnModel[] extra = {new NewVersionInCADColumnModel(),
					 				              new NewVersionInPDMColumnModel(),
				 				                  new NewItemRevisionInPDMColumnModel(),
				                                  new ModelAccessColumnModel(),
                                                  _updateColumn,
                                                  new CADTypeIconColumnModel(),
                                                  treeColumn,
                                                  flatColumn
		};
			
		// The helper decides the final set and order of columns for OP_SYNC, given the extra ones.
		OperationCollectionColumnModel[] all = OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_SYNC, extra);
		int n = all.length;
		OperationCollectionColumnModel[] result = new OperationCollectionColumnModel[n];
		// Wraps each merged column, so the result has the same length as the helper's array.
		for (int i = 0; i <  n; i++)
		{
			result[i] = new FolderColumnWrapper(all[i]);
		}
		return result;
	}


	
	/**
	 * overridden from baseclass OperationCollectionDialog. Updates the summary panel for the current table selection.
	 */
	public void tableRowSelected(boolean selectionExists)    //this just means that row(s) are selected in the table
	 {
	 	// The base class handles the selection first; the summary panel is refreshed afterwards.
	 	super.tableRowSelected(selectionExists);
	 	
	 	ServiceManager sm = ServiceManagerHolder.get();
	 	
	 	if (selectionExists)
		{
		   selectionExists = false;
		   
		   if (getTable().getSelectedRowCount() > 1)             //if they selected more than one row, just have to show that, since only one model's info can be displayed
		   {
		      _detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT);
		   }
		   else   //only one row selected, display its summary
		   {
			   // Only one row is selected here, so the loop runs once and the summary shows that
			   // element.
			   Iterator iter = new SelectionIterator(getTable(), true);  
				while (iter.hasNext())
				{
					CheckOutElement elem = (CheckOutElement)iter.next();
			        _detailsPanel.populateSummary(elem, 0);
				}
		   }
		}
		else
		{
		   _detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);               //nothing selected so show empty
		}

		// Repaints the shared static instance, which is this dialog when it was opened through
		// display.
		_dialog.repaint();
	 }
	

	
	/**
	 * Columns are created first because createColumnModels also sets _updateColumn; the collection
	 * then becomes the stack's first folder.
	 */
	private void createOperationCollectionModel(SyncCollection collection) throws CADPDMException
	{
		OperationCollectionColumnModel columns[] = createColumnModels();
		_stack = new OperationCollectionStack();
		_model = new SOAOperationCollectionModel(collection, columns);
		_stack.addFolder(collection);
	}
	
	/**
	 * Lays the content pane out as a grid: row 0 holds the filter and button panel, row 1 the
	 * table, row 2 the directory panel, and column 1 holds the summary panel, spanning from row 0
	 * down.
	 */
	private void createDialog() throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();
		Border empty = BorderFactory.createEmptyBorder();
		
		// Dialog size comes from the sync width and height in the config.
		setSize(cfg.getSyncWidth(), cfg.getSyncHeight());
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		int row = 0;
		
		//create the panel at the top containing the filter, rules, and the refresh and view controls
		OperationElementFilterList filter = ServiceManagerHolder.get().getFilterManager().getCheckOutFilter();
		_filters = new FilterPanel(filter, false, false);
		SOACheckOutCollection checkOut = (SOACheckOutCollection)_model.getOperationCollection();
		// The check-out filter is set on the collection before the rule panel and the second
		// FilterPanel read it, so both work on the same filter list.
		checkOut.setFilter(filter);

		_rulePanel = new SOAConfigurationPanel(checkOut, false);
		// The rule panel is used here only for configuration, so both lock controls are turned
		// off.
		_rulePanel.setLockEnabled(false);        //lock and unlock are both disabled here
		_rulePanel.setUnlockEnabled(false);
		_rulePanel.setFilter(_filters);
		
		//build the top-level panel and its sub-panels
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcpanel = new GridBagConstraints();
		
		//filter/rule panel, left side of the top-level panel
		JPanel filterPanel = new JPanel(new GridBagLayout());
		// Reads back the filter set on the collection just above, so this panel shows the same
		// filter list as the first one.
		_filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
		filterPanel.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_CONFIGURE)));
		GridBagConstraints gbcconfig = new GridBagConstraints();
		gbcconfig.insets = gbc.insets;
		gbcconfig.gridx = 0;
		gbcconfig.gridy = 0;
		gbcconfig.weightx = 1.0;
		gbcconfig.fill = GridBagConstraints.BOTH;
		gbcconfig.anchor = GridBagConstraints.NORTHWEST;
		filterPanel.add(_filters, gbcconfig);
		
		gbcconfig.gridx = 0;
		gbcconfig.gridy = 1;
		gbcconfig.weightx = 1.0;
		gbcconfig.weighty = 0.0;
		gbcconfig.fill = GridBagConstraints.BOTH;
		gbcconfig.anchor = GridBagConstraints.NORTHWEST;
		filterPanel.add(_rulePanel, gbcconfig);
		
		gbcpanel.gridx = 0;
		gbcpanel.gridy = 0;
		gbcpanel.anchor = GridBagConstraints.NORTHWEST;
		gbcpanel.weightx = 1.0;
		gbcpanel.weighty = 1.0;
		gbcpanel.fill = GridBagConstraints.BOTH;
		panel.add(filterPanel, gbcpanel);
		
		//add the button row at the top, consisting of: refresh, views. put this on the right side of the top-level panel
		gbcpanel.gridx = 1;
		gbcpanel.weightx = 0.0;
		gbcpanel.weighty = 0.0;
		gbcpanel.anchor = GridBagConstraints.NORTHWEST;
		gbcpanel.fill = GridBagConstraints.NONE;
		// REMAINDER makes the refresh and view column the last cell of the top panel's row.
		gbcpanel.gridwidth = GridBagConstraints.REMAINDER;
		gbcpanel.insets = new Insets(0, 5, 0, 0);
		panel.add(createButtonRow(rb), gbcpanel);
		
		//reset back to the gbc for this dialog not the panel of filters only
		gbc.gridx = 0;
		gbc.gridy = row++;	//row 0
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		contentPane.add(panel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = row++;	//row 1
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;		
		_gbcTable = new GridBagConstraints();
		// Cloned so later edits to gbc for the summary and directory rows do not alter the table's
		// saved constraints.
		_gbcTable = (GridBagConstraints)gbc.clone();
		_scrollPaneTable = createTable();
		contentPane.add(_scrollPaneTable, gbc);	
		// Done after createTable, since the listener and the update column both need the table
		// that call creates.
		getTable().addMouseListener(new FolderOpenListener());
		_updateColumn.setTable(getTable());
		_detailsPanel = new SOASummaryPanel(_model, false);

		//place the summary panel on the side of the dialog
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		contentPane.add(_detailsPanel, gbc);
		
		//destination directory panel
		gbc.gridx = 0;
		// The directory panel keeps its preferred size because fill is NONE and both weights are
		// zero.
		gbc.gridy = row++;	//row 2
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		contentPane.add(createDirectoryPanel(rb), gbc);

		// Starts checked or unchecked according to the config's sync auto-close value;
		// syncCADAction reads its state.
		_autoCloseBtn = new JCheckBox(rb.getString(LABEL_AUTO_CLOSE), cfg.getSyncAutoClose());
		_autoCloseBtn.setBorder(empty);

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		// The OK button starts okAction; the Cancel button starts the base cancelAction.
		_btnOK = new JButton(rb.getString(LABEL_OK_SESSION));
		_btnOK.setToolTipText(rb.getString(TOOLTIP_UPDATE));
		_btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});

		_btnCancel = new JButton(rb.getString(LABEL_CANCEL));
		_btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
		_btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		});

		// Both buttons go into the base class button pane, not into this grid.
		getButtonPane().add(_btnOK);
		getButtonPane().add(_btnCancel);
	}
	
	/**
	 * Returns a small panel with the refresh button above the view selector, both in one column.
	 */
	private JComponent createButtonRow(ResourceBundle rb)
	{
		//refresh button
		JButton refresh;
		refresh = new JButton();
		refresh.setMargin(new Insets(5, 0, 0, 0));
		refresh.setEnabled(true);
		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doRefresh();
			}
		});

		ImageIcon icon = GUIUtil.newImageIconFromResource(rb
				.getString(ICON_REFRESH));
		refresh.setIcon(icon);
		refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));

		//Now the view
		TreeViewPanel viewBox = new TreeViewPanel(
				rb.getString(LABEL_VIEW), this.getOperationCollectionModel());  //this is the view combobox in the dialog

		JPanel viewAndRefreshPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcView = new GridBagConstraints();
		
		gbcView.gridx = 0;
		gbcView.gridy = 0;
		gbcView.weightx = 1.0;
		gbcView.weighty = 0.0;
		gbcView.anchor = GridBagConstraints.CENTER;
		gbcView.fill = GridBagConstraints.NONE;
		gbcView.insets = new Insets(0, 5, 0, 0);
		viewAndRefreshPanel.add(refresh, gbcView);
		
		gbcView.gridx = 0;
		gbcView.gridy = 1;
		gbcView.weightx = 1.0;
		gbcView.weighty = 0.0;
		gbcView.anchor = GridBagConstraints.NORTHWEST;
		gbcView.fill = GridBagConstraints.NONE;
		gbcView.insets = new Insets(0, 5, 0, 0);
		viewAndRefreshPanel.add(viewBox, gbcView);
		
		return viewAndRefreshPanel;
	}
		
	/**
	 * Scans root elements and their direct children for a dependency missing from the reference;
	 * the first TRUE or UNKNOWN from isNewDependency is returned at once, and FALSE only after
	 * every root passes. For example, root A in the reference with child B missing, where B is a
	 * master and the root source is NOT_IN_SESSION, gives TRUE.
	 */
	private ThreeState hasNewDependency(CheckOutCollection checkOut,
		    										SyncCollection reference)
	{
	 	//first check selected roots checking for new dependencies
		Iterator iter = checkOut.getIteratorRootOnly();

		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			CADIdentifier id = elem.getCADIdentifier();
			if (!reference.contains(id))
			{
				ThreeState isNew = isNewDependency(elem, checkOut, reference);
				if (isNew.isTrueOrUnknown())
				{
					return isNew;
				}
			}
			// Reached only if the root's own check did not return; a root whose relations are not
			// all loaded makes the whole answer UNKNOWN.
			if (!(elem.hasAllRelations()))
			{
				return ThreeState.UNKNOWN;
			}
			CADRelation[] rels = elem.getRelations();
			for (int i = 0; i < rels.length; i++)
			{
				// Only direct children are checked here; deeper levels are reached only through
				// the master chain in hasNewDependencyMaster.
				CADIdentifier childID = rels[i].getChild();
				if (!reference.contains(childID))
				{
					OperationElement childElem = checkOut.get(childID);
					// A child absent from the check-out collection is skipped rather than counted
					// as new.
					if (childElem == null)
					{
						LogHolder.debug("Determining whether ", elem,
								" has new dependencies, but child ", childID,
								" is missing, presumed filtered out");
						continue;
					}
					ThreeState isNew = isNewDependency(childElem, checkOut, reference);
					if (isNew.isTrueOrUnknown())
					{
						return isNew;
					}
				}
			}
		}
		LogHolder.debug("No new dependencies for models being updated");
		return ThreeState.FALSE;
	}
	
	/**
	 *  Decides whether an element missing from the reference collection is a new dependency.
	 *  Without a root source, a master is a new dependency and other elements are judged by their
	 *  master dependency; returns unknown while relations are not yet loaded.
	 *  Otherwise a missing element is always a new dependency.
	 */
	private ThreeState isNewDependency(OperationElement elem, CheckOutCollection checkOut, SyncCollection reference)
	{
		// Only the NOT_IN_SESSION root source gets the finer master test; with any other root
		// source every missing element counts as new.
		if (reference.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
		{
			// The relation check comes first, so the master test is never made on an element that
			// is only partly loaded.
			if (!(elem.hasAllRelations()))
			{
				return ThreeState.UNKNOWN;
			}
			if (elem.isMaster())
			{
				LogHolder.debug(elem, " is a master and is " +
		    			"missing from directory, therefore new dependency");
				return ThreeState.TRUE;
			}
			return hasNewDependencyMaster(elem, checkOut, reference); 
		}
		
		LogHolder.debug(elem, " is missing, therefore new dependency");
		return ThreeState.TRUE;
	}
	
	/**
	 *  Follows the master dependency chain until a master is reached.
	 *  if we cannot yet tell what the master dep is, return unknown.
	 *  
	 */
	private ThreeState hasNewDependencyMaster(OperationElement elem, CheckOutCollection checkOut, SyncCollection reference)
	{
		// Walks one master link per call. For example, part P has master dependency M1, which is
		// not a master, and M1 points to M2, which is; the result is FALSE if M2 is in the
		// reference and TRUE if not.
		if (!(elem.hasAllRelations()))
		{
			return ThreeState.UNKNOWN;
		}
		CADIdentifier masterID = elem.getMasterDependency();
		OperationElement masterElem = checkOut.get(masterID);
		// A master missing from the check-out collection counts as no new dependency, unlike
		// unloaded relations, which give UNKNOWN.
		if (masterElem == null)
		{
			LogHolder.debug("Determining whether ", elem,
					" has new dependencies, but master ", masterID,
					" is missing, presumed filtered out");
			return ThreeState.FALSE;
		}
		if (masterElem.isMaster())
		{
			ThreeState isNew = reference.contains(masterID) ? ThreeState.FALSE : ThreeState.TRUE; 
			LogHolder.debug(elem, " has master ", masterElem, ", therefore new dependency decision is ",
					isNew);
			return isNew;
		}
		return hasNewDependencyMaster(masterElem, checkOut, reference); 
	}
	
	/**
	 * Clears the status, ends table editing and marks the dialog busy, then runs validation and
	 * the update through invokeOnSeparateThread; the registry is saved and busy cleared
	 * afterwards, whatever happens.
	 */
	protected void okAction()
	{
		LogHolder.entering("UpdateSessionDialog.okAction");
		LogHolder.log(Log.INFO, "PERF: Update button clicked");
		LogHolder.beginPerfSum();		
		setStatus(false);
		stopEditing();
		setBusy(true);
		
		SyncCollection collection = (SyncCollection)getOperationCollectionModel().getOperationCollection();
		ServiceManager sm = ServiceManagerHolder.get();
		// Auto-close comes from the config here, not from the checkbox or _autoClose.
		final boolean autoClose = sm.getConfig().getSyncAutoClose();
		((PECheckOutCollection)collection).setOpenAll(true);
		collection.setShowDependencies(sm.getConfig().getCheckOutDependenciesShow());
		// Holds validation and either the close or the update; swingTask holds the table refresh.
		Runnable task = new Runnable()
		{
		 	public void run()
		 	{
				setStatus(false);
		 		boolean validate = validateModel();		 		
		 		// With auto-close on, the status becomes the validation result and the dialog is
		 		// hidden only when it passed; this branch starts no update worker.
		 		if (autoClose)
				{				
					try 
					{
						setStatus(validate);
					} 
					catch (Exception ex) 
					{
						//ignored
					}
					if (getStatus())
					{
						setVisible(false);
					}					
				}
		 		else
		 		{
		 			// Without auto-close, a passing validation sends the whole collection to
		 			// UpdateModelsWorker and the dialog stays up; a failing one leaves the status
		 			// false.
		 			if (validate)
		 			{
		 				setStatus(false);  //reset the status before the selected models are written
		 				new UpdateModelsWorker().updateWorker(collection);
		 			}
		 		}
		 		// Runs on both paths, so the model sees the collection's changed state even after
		 		// a failed validation.
		 		getOperationCollectionModel().handleOperationCollectionChanged(getTable());
			}
		};
		Runnable swingTask = new Runnable()
		{
			public void run()
		 	{
		 		// When not auto-closing, the dialog is shown again with an empty selection; the
		 		// table data is reloaded in both cases.
		 		if (!autoClose)
				{				
					setVisible(true);
			 		getTable().clearSelection();
			 		getOperationCollectionModel().handleOperationCollectionChanged(getTable());
				}
		 		getOperationCollectionModel().fireTableDataChanged();
				
			}
		};	 			
	
		// Exceptions are logged and swallowed so the registry save and the busy reset below still
		// run.
		try
		{
			invokeOnSeparateThread(task, swingTask);
		}
		catch (Exception dummy)
		{
			LogHolder.debug("Error updating files, ", dummy);
			LogHolder.log(Log.DEBUG, dummy);
		}
		sm.getRegistry().saveRegistry();
		LogHolder.exiting("UpdateSessionDialog.okAction");
		setBusy(false);		 	
	}
	

    /**
     * Reads the auto-close checkbox: when checked it sets the status to true and runs the base
     * okAction, otherwise it clears the selection and reloads the table.
     */
    private void syncCADAction()
    {
         setStatus(false);
         stopEditing();
         setBusy(true);
  
         ServiceManager sm = ServiceManagerHolder.get();
         AlertHandler ah = sm.getAlertHandler();

		 OperationCollectionModel ocm = getOperationCollectionModel();
		 SyncCollection collection = (SyncCollection)ocm.getOperationCollection();       

         OperationMonitor om = sm.getOperationMonitor();
         ResourceBundle rb = sm.getResourceBundle();

         String msg = rb.getString(LABEL_UPDATE_CAD_DEPENDENCIES);

        
         setAutoClose(_autoCloseBtn.isSelected());
         if (isAutoClose())
         {
			 setStatus(true);
			 super.okAction();
         }
         else
         {
			 getTable().clearSelection();
			 ocm.fireTableDataChanged();
         }
         setBusy(false);
    }


	public void reset() throws CADPDMException
	{

	}

	/**
	 * Creates the shared dialog on the calling thread if needed. On the event thread it raises and
	 * activates the dialog and returns its status; from any other thread it calls itself on the
	 * event thread through invokeAndWait, then reads the status, removes and disposes the dialog,
	 * and clears _dialog so the next call builds a new one.
	 */
	public static boolean display(final SyncCollection collection)
			throws CADPDMException, InterruptedException,
			InvocationTargetException
	{
		boolean result = false;
		if (_dialog == null)
		{
			createDialog(collection);
		}
		if (SwingUtilities.isEventDispatchThread())
		{
			GUIUtil.addRelatedWindowAndRaise(_dialog);
			LogHolder.log(Log.INFO, "PERF: Update Dialog Displayed");
			LogHolder.printPerfSum("Update Model dialog");
			// On this path the dialog is not disposed, so _dialog stays set and a later call
			// reuses it.
			_dialog.activate();
			result = _dialog.getStatus();
		}
		else
		{
			Runnable doDisplay = new Runnable()
			{
				public void run()
				{
					try
					{
						display(collection);
					}
					catch (Exception e)
					{
						// Exceptions on the event thread are only logged; the caller still reads
						// the status of the shared dialog.
						LogHolder.log(e);
					}
				}
			};
			SwingUtilities.invokeAndWait(doDisplay);
			result = _dialog.getStatus();
			GUIUtil.removeRelatedWindow(_dialog);
			_dialog.dispose();
			_dialog = null;
		}
		return result;
	}


	
	/**
	 * Synchronized on the class with a second null check, so concurrent display calls build only
	 * one instance.
	 */
	private static synchronized void createDialog(SyncCollection collection) throws CADPDMException
	{
		if (_dialog == null)
		{
			_dialog = new UpdateSessionDialog(collection);
			GUIUtil.center(_dialog);
		}
	}
	
	
	public File getTargetDirectory()
	{
		return _targetDirectory;
	}
	
	/**
	 * Updates only the text field, not _targetDirectory; the argument must be non-null and the
	 * field must already exist.
	 */
	public void setTargetDirectory(File localDirectory)
	{
		_directory.setText(localDirectory.getPath());
		
		
	}
	
	private JComponent createDirectoryPanel(ResourceBundle rb)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		JLabel label = new JLabel(rb.getString(LABEL_UPDATE_FOLDER));          //label for the text field which shows destination directory
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(label, gbc);
		
		// Reads the static _targetDirectory, which the constructor sets before createDialog; the
		// field can be neither edited nor focused, and a white background keeps it looking like a
		// normal field.
		_directory = new JTextField(getTargetDirectory().getPath());       //the object that shows destination directory
		_directory.setEditable(false);
		_directory.setEnabled(false);
		_directory.setBackground(Color.WHITE);
		gbc.gridx = 1;
		gbc.gridy = 0;
		// ipadx 400 makes the field at least its minimum width plus 400 pixels wide.
		gbc.ipadx = 400;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		panel.add(_directory, gbc);
			
		return panel;
	}
	
	/**
	 * Watches the table for double-clicks on a row and looks up that row's element in _model.
	 */
	private class FolderOpenListener extends MouseAdapter
	{
		FolderOpenListener()
		{
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// The exact equality test means a double-click with a modifier key held, or with any
			// button but the first, is ignored.
			if ((e.getClickCount() == 2) && (e.getModifiers() == MouseEvent.BUTTON1_MASK))
			{
				JTable table = getTable();
				int row = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, so clicks on empty table space are
				// ignored.
				if (row >= 0)
				{
					OperationElement elem = (OperationElement) _model
							.getOperationElementAt(row);
				}
			}
		}
	}
	
	/**
	 * The model is reset after the stack changes so the table shows the new or updated folder.
	 */
	private void addOrUpdateFolder(OperationCollection collection)
	{
		_stack.addOrUpdateFolder(collection);
		_model.resetOperationCollectionModel();
	}
	
	/**
	 * returns true if it is safe to update based on the user's current state, or user warned & ok to go ahead
	 * @param iter elements to check
	 * @param warnNothing ask for confirmation when no element is an operand
	 * @param foreground
	 * @return true if the update may go ahead
	 */
	public static boolean validateSafeToUpdate(Iterator iter,
			boolean warnNothing, boolean foreground)
	{
		boolean result = true;
		boolean updateBOM = false;

		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();        
		ResourceBundle rb = sm.getResourceBundle();          //gets resource bundle for the language

		ArrayList h = new ArrayList();
		int nOperands = 0;
		// Consumes the iterator while counting operands; every element must be a CheckOutElement
		// or the cast fails.
		while (iter.hasNext())
		{
			CheckOutElement elem = (CheckOutElement) iter.next();

			if (elem.isOperand())
			{
				nOperands++;
			}
		}

		// Confirmation is asked only when warnNothing is set and no element is an operand;
		// otherwise the result stays true, so calls with warnNothing false, as in validateModel,
		// always return true.
		if (warnNothing && (nOperands == 0))
		{
			result = ah.confirmOKCancel(AlertHandler.INFO,
					MSG_CHECKOUT_NO_OPERAND);
		}
		return result;
	}
	
	
	/**
	 * Checks in order that some model is selected and that updating is allowed; the second check
	 * is skipped when the first fails.
	 */
	public boolean validateModel()
	{
		boolean result = true;
		LogHolder.entering("UpdateSessionDialog.validateModel");
		SyncCollection collection = (SyncCollection)_model.getOperationCollection();
		if (!validateNothingSelected(collection))
		{
			result = false;
		}
		else if (!validateSafeToUpdate(collection.getIterator(), false, true))
		{
			result = false;
		}
		LogHolder.exiting("UpdateSessionDialog.validateModel");
		return result;
	}

	private boolean validateNothingSelected(SyncCollection collection)
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		AlertHandler ah = sm.getAlertHandler();

		// With no operands it disables the operation monitor and shows an info alert, and the
		// caller then skips the update.
		if (collection.getSizeOperands() == 0)
		{
			om.disable();
			result = false;
			ah.alert(AlertHandler.INFO, MSG_NO_MODEL_SELECTED_FOR_UPDATE);       //these 3 lines check that something has been selected for update, and tries to handle the situation if it hasn't
		}
		return result;

	}
}
