/*
 * Builds and runs the modal synchronization dialog. It shows a SyncCollection of CAD models in a
 * table and lets the user flag elements to fetch, display or reserve. It can also add models from
 * a directory or from the CAD session, delete or purge files, copy attributes and names, and on OK
 * update the flagged operands from PDM. The table model (_model) and the folder stack (_stack) are
 * shared by every action, and the stack holds each collection that has been loaded. Long
 * operations are handed to invokeOnSeparateThread as a background Runnable followed by a second
 * Runnable that refreshes the table. A single dialog instance is kept in the static _dialog, which
 * display creates on demand and disposes only when it is called off the event thread.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.FileCheckOutValidator;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ReferenceCollectionCollection;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SimpleReferenceCollection;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.ReferenceCollectionOperandFilter;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.DisplayColumnModelLegacy;
import com.solneno.cadpdm.gui.FetchColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModel;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.OperationCollectionModelEvent;
import com.solneno.cadpdm.gui.OperationCollectionModelListener;
import com.solneno.cadpdm.gui.OperationCollectionStack;
import com.solneno.cadpdm.gui.OperationCollectionStackPanel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.gui.SyncRootsDialog;
import com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.gui.PEPurgeDialog;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.cadpdm.printers.IncompleteDisplayPrinter;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.gui.JTogglePanel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Exactly one instance is expected at a time, held in _dialog. Its constructor needs the
 * collection to show, and every action reads that collection back through
 * getOperationCollectionModel rather than keeping its own reference.
 */
public class SyncDialog extends OperationCollectionDialog {
	/**
	 * Table model wrapping whichever SyncCollection is current. Back/forward navigation and
	 * addOrUpdateFolder swap the collection underneath it, and its listener then calls
	 * collectionChanged.
	 */
	private OperationCollectionModel _model=null;
	/**
	 * History of loaded collections for the back/forward panel. Its folder list model is also
	 * walked by renameOperationElements so that renames reach other session collections.
	 */
	private OperationCollectionStack _stack=null;
	/**
	 * Enabled only by tableRowSelected, when rows are selected and the current collection's root
	 * source is NOT_IN_SESSION.
	 */
	private JButton _delBtn=null;
	/**
	 * Enabled by collectionChanged only for NOT_IN_SESSION collections, the inverse of the
	 * attribute and name buttons.
	 */
	private JButton _prgBtn=null;
	/**
	 * Options checkboxes, read only in okAction, where their states are copied onto the collection
	 * as open-all and show-dependencies.
	 */
	private JCheckBox _btnLoad=null;
	private JCheckBox _btnDep=null;
	private JCheckBox _autoCloseBtn=null;
	/**
	 * Copied from _autoCloseBtn at the start of okAction, syncAttrAction and syncNameAction.
	 * Background failures reset it to false so the dialog stays open, and the follow-up Runnable
	 * reads it to decide between closing and refreshing.
	 */
	private boolean _autoClose=false;
	/**
	 * Created lazily on the first directory add and then reused, so it keeps the last folder the
	 * user browsed.
	 */
	private JFileChooser _chooser=null;
	/**
	 * Sub-dialogs created and centred once, on first use, then reactivated on later clicks.
	 */
	private SyncRootsDialog _rootsDialog=null;
	private PEPurgeDialog _prgDialog=null;
	private JButton _syncAttrBtn=null;
	private JButton _syncNameBtn=null;
	/**
	 * Both panels are refreshed with updatePanel after the dependencies dialog returns in update.
	 */
	private FilterPanel _filters=null;
	private SOAConfigurationPanel _rulePanel=null;
	/**
	 * Kept as fields so the all/none buttons and selectOperand can set flags on rows directly
	 * through these column models.
	 */
	private FetchColumnModel _fetchColumn=null;
	private ReserveColumnModel _reserveColumn = null;
	private DisplayColumnModelLegacy _displayColumn = null;
	/**
	 * Shared instance used by display and by doAddDirectory to build the directory chooser. It is
	 * set only inside the synchronized createDialog(SyncCollection).
	 */
	private static SyncDialog _dialog=null;
	/**
	 * Resource bundle keys. LABEL_ keys are resolved here with getString, while most MSG_ keys are
	 * passed unresolved to the alert handler and message printers.
	 */
	private static final String ICON_MINIMIZED="com.solneno.ipemsoa.gui.SyncDialog.iconMin";
	private static final String LABEL_TITLE="com.solneno.ipemsoa.gui.SyncDialog.lblTitle";
	private static final String LABEL_DEPENDENCIES_TITLE="com.solneno.ipemsoa.gui.SyncDialog.lblDependenciesTitle";
	private static final String LABEL_OK="com.solneno.ipemsoa.gui.SyncDialog.lblOK";
	private static final String LABEL_CANCEL="com.solneno.ipemsoa.gui.SyncDialog.lblCancel";
	private static final String LABEL_SYNC_ATTR="com.solneno.ipemsoa.gui.SyncDialog.lblSyncAttr";
	private static final String LABEL_SYNC_NAME="com.solneno.ipemsoa.gui.SyncDialog.lblSyncName";
	private static final String LABEL_BACK="com.solneno.ipemsoa.gui.SyncDialog.lblBack";
	private static final String LABEL_FORWARD="com.solneno.ipemsoa.gui.SyncDialog.lblForward";
	private static final String LABEL_DIRECTORY="com.solneno.ipemsoa.gui.SyncDialog.lblDirectory";
	private static final String LABEL_SESSION="com.solneno.ipemsoa.gui.SyncDialog.lblSession";
	private static final String LABEL_FILES="com.solneno.ipemsoa.gui.SyncDialog.lblFiles";
	private static final String LABEL_DELETE="com.solneno.ipemsoa.gui.SyncDialog.lblDelete";
	private static final String LABEL_PURGE="com.solneno.ipemsoa.gui.SyncDialog.lblPurge";
	private static final String LABEL_VIEW="com.solneno.ipemsoa.gui.SyncDialog.lblView";
	private static final String LABEL_TREE="com.solneno.ipemsoa.gui.SyncDialog.lblTree";
	private static final String LABEL_REFRESH="com.solneno.ipemsoa.gui.SyncDialog.lblRefresh";
	private static final String LABEL_CONTINUE="com.solneno.ipemsoa.gui.SyncDialog.lblContinue";
	private static final String LABEL_FETCH="com.solneno.ipemsoa.gui.SyncDialog.lblFetch";
	private static final String LABEL_FETCH_ALL="com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll";
	private static final String LABEL_FETCH_NONE="com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone";
	private static final String LABEL_RESERVE="com.solneno.ipemsoa.gui.SyncDialog.lblReserve";
	private static final String LABEL_RESERVE_ALL="com.solneno.ipemsoa.gui.SyncDialog.lblReserveAll";
	private static final String LABEL_RESERVE_NONE="com.solneno.ipemsoa.gui.SyncDialog.lblReserveNone";
	private static final String LABEL_DISPLAY = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplay";
	private static final String LABEL_DISPLAY_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplayAll";
	private static final String LABEL_DISPLAY_NONE = "com.solneno.ipemsoa.gui.SyncDialog.lblDisplayNone";
	private static final String LABEL_OPTIONS="com.solneno.ipemsoa.gui.SyncDialog.lblOptions";
	private static final String LABEL_OPEN_ALL = "com.solneno.ipemsoa.gui.SyncDialog.lblOpenAll";
	private static final String LABEL_SHOW_DEPENDENCIES = "com.solneno.ipemsoa.gui.SyncDialog.lblShowDep";
	private static final String LABEL_AUTO_CLOSE=
			"com.solneno.ipemsoa.gui.SyncDialog.lblAutoClose";
	private static final String LABEL_CHOOSER_TITLE=
			"com.solneno.ipemsoa.gui.SyncDialog.lblChooserTitle";
	private static final String LABEL_CHOOSER_OK=
			"com.solneno.ipemsoa.gui.SyncDialog.lblChooserOK";
	private static final String LABEL_SYNC_CAD =
			"com.solneno.ipemsoa.gui.SyncDialog.lblSyncCAD";
	private static final String LABEL_UPDATE_CAD_DEPENDENCIES =
			"com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies";
	// Labels of standard columns
	private static final String LBL_COLUMN_MODEL=
			"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	// Messages
	private static final String MSG_ATTR_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgAttrFail";
	private static final String MSG_DIRECTORY_EMPTY=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty";
	private static final String MSG_DIRECTORY_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail";
	private static final String MSG_DIRECTORY_INVALID=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid";
	private static final String MSG_SESSION_EMPTY=
			"com.solneno.ipemsoa.gui.SyncDialog.msgSessionEmpty";
	private static final String MSG_SESSION_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgSessionFail";
	private static final String MSG_DELETE_CONFIRM=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteConfirm";
	private static final String MSG_DELETE_EMPTY=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteEmpty";
	private static final String MSG_DELETE_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteFail";
	private static final String MSG_PURGE_EMPTY=
			"com.solneno.ipemsoa.gui.SyncDialog.msgPurgeEmpty";
	private static final String MSG_PURGE_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgPurgeFail";
	private static final String MSG_UPDATE_FAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail";
	private static final String MSG_CHECKOUT_SKIPPED=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkipped";
	private static final String MSG_CHECKOUT_SKIPPED_DETAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDtl";
	private static final String MSG_CHECKOUT_SKIPPED_DISPLAY=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDisp";
	private static final String MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDispDtl";
	private static final String MSG_CHECKOUT_INCOMPLETE=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutIncomplete";
	private static final String MSG_CHECKOUT_INCOMPLETE_DETAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutIncompleteDetail";
	private static final String MSG_CHECKOUT_UNSAVED_CHANGES=
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges";
	private static final String MSG_OPEN_INCOMPLETE=
			"com.solneno.ipemsoa.gui.SyncDialog.msgOpenIncomplete";
	private static final String MSG_OPEN_INCOMPLETE_DETAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgOpenIncompleteDetail";
	private static final String MSG_NEW_DEPENDENCIES=
			"com.solneno.ipemsoa.gui.SyncDialog.msgNewDependencies";
	private static final String MSG_NEW_DEPENDENCIES_DETAIL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgNewDependenciesDetail";
	private static final String MSG_NOTHING=
			"com.solneno.ipemsoa.gui.SyncDialog.msgNothing";
	private static final String MSG_NO_RENAME=
			"com.solneno.ipemsoa.gui.SyncDialog.msgNoRename";
	private static final String MSG_MODEL_ISSUE=
			"com.solneno.ipemsoa.gui.SyncDialog.msgModelIssue";
	private static final String MSG_UPDATE_CANCEL=
			"com.solneno.ipemsoa.gui.SyncDialog.msgUpdateCancel";
	private static final String MSG_CHECKOUT_UNSAVED_CHANGES_DTL =
			"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl";
	/**
	 * Order matters: the model and stack must exist before createDialog, because the menu panel
	 * takes _stack and _model and the last step of createDialog reads the model's collection.
	 */
	public SyncDialog(SyncCollection c) throws CADPDMException {
		super(GUIUtil.title(LABEL_TITLE),true);
		createOperationCollectionModel(c);
		createDialog();
	}
	public OperationCollectionModel getOperationCollectionModel() {
		return _model;
	}
	/**
	 * Deleting is offered only for NOT_IN_SESSION collections. For any other root source the
	 * button stays disabled even with rows selected.
	 */
	public void tableRowSelected(boolean selectionExists) {
		SyncCollection c=(SyncCollection)getOperationCollectionModel().
				getOperationCollection();
		if (c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
			_delBtn.setEnabled(selectionExists);
		} else {
			_delBtn.setEnabled(false);
		}
	}
	/**
	 * The model listener can fire before createDialog has built the buttons, so a null
	 * _syncAttrBtn means there is nothing to update yet. NOT_IN_SESSION collections allow purge
	 * but not attribute or name sync; other collections reverse that, and name sync also depends
	 * on the config flag.
	 */
	private void collectionChanged(OperationCollection c) {
		if (_syncAttrBtn==null) return;
		SyncCollection sc=(SyncCollection)c;
		if (sc.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
			_syncAttrBtn.setEnabled(false);
			_syncNameBtn.setEnabled(false);
			_prgBtn.setEnabled(true);
		} else {
			_syncAttrBtn.setEnabled(true);
			_syncNameBtn.setEnabled((ServiceManagerHolder.get()).getConfig().
					getSyncNamesEnable());
			_prgBtn.setEnabled(false);
		}
	}
	private boolean isAutoClose() {
		return _autoClose;
	}
	private void setAutoClose(boolean close) {
		_autoClose=close;
	}
	/**
	 * Sets the fetch flag only when the PDM handler reports the element as exportable; other
	 * elements are left unchanged. A failure in that check is logged, not shown, and the flag is
	 * not touched.
	 */
	public void selectOperand(OperationElement elem, boolean operand) {
		try {
			PDMOperationHandler pdm=ServiceManagerHolder.get().
					getPDMOperationHandler();
			if (pdm.canExport(elem)) {
				_fetchColumn.setFetch((CheckOutElement)elem, operand);
			}
		} catch (CADPDMException e) {
			LogHolder.debug("Error determining whether ", elem,
					" can have its operand flag set");
			LogHolder.log(e);
		}
	}
	/**
	 * Creates the fetch, reserve and display columns, keeping references in fields for the toolbar
	 * actions, and gives each a preferred width from the column helper. The extra columns,
	 * including the tree column sized as the object column, go to getStandardColumns with the
	 * OP_SYNC operation code, which returns the final column array.
	 */
	private OperationCollectionColumnModel[] createColumnModels()
	{
		_fetchColumn=new FetchColumnModel(false,false);
		_reserveColumn = new ReserveColumnModel(false);
		_displayColumn = new DisplayColumnModelLegacy(true,false,false);
		_fetchColumn.setPreferredWidth(OperationCollectionColumnHelper.
				getFetchWidth());
		_reserveColumn.setPreferredWidth(OperationCollectionColumnHelper.
				getReserveWidth());
		_displayColumn.setPreferredWidth(OperationCollectionColumnHelper.
				getDisplayWidth());
		OperationCollectionColumnModel treeColumn=new TreeColumnModel();
		treeColumn.setPreferredWidth(OperationCollectionColumnHelper.
				getObjectColumnWidth());
		OperationCollectionColumnModel[] extra=
				new OperationCollectionColumnModel[]{
						new NewVersionInCADColumnModel(),
						new NewVersionInPDMColumnModel(),
						new NewItemRevisionInPDMColumnModel(),
						_fetchColumn,
						_displayColumn,
						_reserveColumn,
						new CADTypeIconColumnModel(),
						treeColumn
				};
		return OperationCollectionColumnHelper.getStandardColumns(
						OperationCollectionColumnModel.OP_SYNC,
						extra);
	}
	/**
	 * The listener reacts only when the model currently holds a collection, so clearing the model
	 * does not reach collectionChanged. The initial collection becomes the first folder of the
	 * stack so back/forward can return to it.
	 */
	private void createOperationCollectionModel(SyncCollection c) throws CADPDMException {
		OperationCollectionColumnModel[] columns=createColumnModels();
		_stack=new OperationCollectionStack();
		_model= new SOAOperationCollectionModel(c,columns);
		_model.addOperationCollectionModelListener(
				new OperationCollectionModelListener() {
					public void collectionChanged(OperationCollectionModelEvent e) {
						OperationCollection current = getOperationCollectionModel().
								getOperationCollection();
						if (current!=null) {
							SyncDialog.this.collectionChanged(current);
						}
					}
				}
		);
		_stack.addFolder(c);
	}
	/**
	 * Lays out seven rows top to bottom: navigation bar, toolbar, table, options, filters, rule
	 * panel and the auto-close checkbox. Each optional row is wrapped in a toggle panel whose
	 * initial visibility comes from the config.
	 */
	private void createDialog() throws CADPDMException {
		ServiceManager sm=ServiceManagerHolder.get();
		ResourceBundle rb=sm.getResourceBundle();
		Config cfg=sm.getConfig();
		Border empty=BorderFactory.createEmptyBorder();
		setSize(cfg.getSyncWidth(),cfg.getSyncHeight());
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));
		Container cp=getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.insets=new Insets(2,2,2,2);
		int row=0;
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.weighty=0;
		// The config is cast to SOAConfig here and for the rules row; the navigation-bar and
		// rules-visibility settings are read only through that type.
		cp.add(JTogglePanel.wrap(createMenuPanel(rb),((SOAConfig)cfg).getIManSyncNavigationBarShow()),gbc);
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0;
		gbc.weighty=0;
		cp.add(JTogglePanel.wrap(createButtonRow(rb),cfg.getShowButtonBar()),gbc);
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weightx=1;
		// The table is the only row with vertical weight, so it takes all extra height when the
		// dialog is resized.
		gbc.weighty=1;
		cp.add(createTable(),gbc);
		// The listener can be added only after createTable has run, since getTable returns the
		// table it created.
		getTable().addMouseListener(new FolderOpenListener());
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.weighty=0;
		cp.add(JTogglePanel.wrap(createOptionsRow(rb),cfg.getSyncOptionsShow()),gbc);
		_filters=new FilterPanel(sm.getFilterManager().getCheckOutFilter(),
				true);
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.weighty=0;
		cp.add(JTogglePanel.wrap(_filters,cfg.getSyncFiltersShow()),gbc);
		// The rule panel starts from a fresh SOARevConfiguration, with lock and unlock turned off
		// in this dialog.
		_rulePanel=new SOAConfigurationPanel(new SOARevConfiguration());
		_rulePanel.setLockEnabled(false);
		_rulePanel.setUnlockEnabled(false);
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.weighty=0;
		cp.add(JTogglePanel.wrap(_rulePanel,((SOAConfig)cfg).getIManSyncRulesShow()),gbc);
		_autoCloseBtn=new JCheckBox(rb.getString(LABEL_AUTO_CLOSE),
				cfg.getSyncAutoClose());
		_autoCloseBtn.setBorder(empty);
		gbc.gridx=0;
		gbc.gridy=row++;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=1;
		gbc.weighty=0;
		cp.add(_autoCloseBtn,gbc);
		// Standard OK/Cancel must be added first, because the name and attribute buttons are
		// inserted at positions 1 and 2 of that same button pane.
		addStandardButtons(rb.getString(LABEL_OK),
				rb.getString(LABEL_CANCEL));
		_syncNameBtn=new JButton(rb.getString(LABEL_SYNC_NAME));
		_syncNameBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						syncNameAction();
					}
				}
		);
		getButtonPane().add(_syncNameBtn,1);
		_syncAttrBtn=new JButton(rb.getString(LABEL_SYNC_ATTR));
		_syncAttrBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						syncAttrAction();
					}
				}
		);
		getButtonPane().add(_syncAttrBtn,2);
		// The listener fires only on later changes, so the initial button enablement is set here
		// by hand for the starting collection.
		collectionChanged(getOperationCollectionModel().getOperationCollection());
	}
	/**
	 * The stack panel stretches with weightx 1, while the session and directory buttons share an
	 * equal-width grid and keep their preferred size at the right.
	 */
	private JComponent createMenuPanel(ResourceBundle rb) {
		OperationCollectionStackPanel pStack=new OperationCollectionStackPanel(
				rb.getString(LABEL_BACK),
				rb.getString(LABEL_FORWARD),
				_stack,_model);
		JButton cadBtn=new JButton(rb.getString(LABEL_SESSION));
		cadBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doAddSession();
					}
				}
		);
		JButton dirBtn=new JButton(rb.getString(LABEL_DIRECTORY));
		dirBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doAddDirectory();
					}
				}
		);

		JPanel pButtons=new JPanel(new GridLayout(1,0,2,0));
		pButtons.add(cadBtn);
		pButtons.add(dirBtn);
		JPanel p=new JPanel(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.gridx=0;gbc.gridy=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.weighty=0;
		p.add(pStack,gbc);
		gbc.gridx=1;gbc.gridy=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0;
		gbc.weighty=0;
		p.add(pButtons,gbc);
		return p;
	}
	/**
	 * The fetch box uses the inherited operand buttons. The display and reserve boxes get explicit
	 * all/none listeners that set the flag on each selected row through the stored column model,
	 * then fire a full data change so every cell repaints.
	 */
	private JComponent createButtonRow(ResourceBundle rb) {
		JComponentBox fetchBox=createOperandButtons(rb.getString(LABEL_FETCH), rb.getString(LABEL_FETCH_ALL),
				rb.getString(LABEL_FETCH_NONE));
		JComponentBox displayBox = createAllNoneButtons(
				rb.getString(LABEL_DISPLAY),
				rb.getString(LABEL_DISPLAY_ALL),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// SelectionIterator is built with the second argument true here and in the
						// other all/none handlers and in doPurge, but without it in doDelete.
						Iterator iter=new SelectionIterator(getTable(),true);
						while (iter.hasNext()) {
							_displayColumn.setDisplay(
									(CheckOutElement)iter.next(),true);
						}
						getOperationCollectionModel().fireTableDataChanged();

					}
				},
				rb.getString(LABEL_DISPLAY_NONE),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Iterator iter=new SelectionIterator(getTable(),true);
						while (iter.hasNext()) {
							_displayColumn.setDisplay(
									(CheckOutElement)iter.next(),false);
						}
						getOperationCollectionModel().fireTableDataChanged();
					}
				});		
		JComponentBox reserveBox=createAllNoneButtons(
				rb.getString(LABEL_RESERVE), rb.getString(LABEL_RESERVE_ALL),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Iterator iter=new SelectionIterator(getTable(),true);
						while (iter.hasNext()) {
							_reserveColumn.setReserved(
									(CheckOutElement)iter.next(),true);
						}
						getOperationCollectionModel().fireTableDataChanged();
					}
				},
				rb.getString(LABEL_RESERVE_NONE),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Iterator iter=new SelectionIterator(getTable(),true);
						while (iter.hasNext()) {
							_reserveColumn.setReserved(
									(CheckOutElement)iter.next(),false);
						}
						getOperationCollectionModel().fireTableDataChanged();
					}
				});		
		// _equalBtns is inherited; the delete and purge buttons share this box and use the
		// inherited button margin.
		JComponentBox filesBox=new JComponentBox(rb.getString(LABEL_FILES),_equalBtns);
		_delBtn=new JButton(rb.getString(LABEL_DELETE));
		_delBtn.setMargin(getButtonMargin());
		// Starts disabled until tableRowSelected reports a selection on a NOT_IN_SESSION
		// collection.
		_delBtn.setEnabled(false);
		_delBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doDelete();
					}
				}
		);		
		filesBox.add(_delBtn);
		_prgBtn=new JButton(rb.getString(LABEL_PURGE));
		_prgBtn.setMargin(getButtonMargin());
		_prgBtn.setEnabled(true);
		_prgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doPurge();
					}
				}
		);
		filesBox.add(_prgBtn);
		// The third label is passed as null; the tree, continue and refresh labels fill the other
		// slots of the inherited view buttons.
		JComponentBox viewBox=createViewButtons(rb.getString(LABEL_VIEW),
				rb.getString(LABEL_TREE),
				null,
				rb.getString(LABEL_CONTINUE),
				rb.getString(LABEL_REFRESH));
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.insets=new Insets(2,2,2,2);
		JPanel p=new JPanel(new GridBagLayout());
		gbc.gridx=0;gbc.gridy=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0;
		gbc.weighty=0;
		p.add(fetchBox,gbc);	
		gbc.gridx++;
		p.add(displayBox,gbc);
		gbc.gridx++;
		p.add(reserveBox,gbc);
		gbc.gridx++;
		p.add(filesBox,gbc);
		gbc.gridx++;
		p.add(viewBox,gbc);
		return p;
	}
	/**
	 * Open-all always starts unchecked, while show-dependencies starts from the config. Neither
	 * checkbox has a listener; okAction reads both when the user confirms.
	 */
	private JComponent createOptionsRow(ResourceBundle rb) {
		Config cfg=ServiceManagerHolder.get().getConfig();
		_btnLoad=new JCheckBox(rb.getString(LABEL_OPEN_ALL),false);
		_btnDep=new JCheckBox(rb.getString(LABEL_SHOW_DEPENDENCIES),cfg.getCheckOutDependenciesShow());
		Border empty=BorderFactory.createEmptyBorder();
		_btnLoad.setBorder(empty);
		_btnDep.setBorder(empty);
		int col=0;
		JPanel p=new JPanel(new GridBagLayout());
		p.setBorder(new TitledBorder(rb.getString(LABEL_OPTIONS)));
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.insets=new Insets(2,2,2,2);//top,left,bottom,right
		gbc.gridx=col++;gbc.gridy=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0;
		gbc.weighty=0;
		p.add(_btnLoad,gbc);
		gbc.gridx=col++;gbc.gridy=0;
		p.add(_btnDep,gbc);
		return p;
	}
	/**
	 * Opens a directory chooser and loads the chosen folder into a new SyncCollection. The chooser
	 * is built through the static _dialog, so this relies on the shared instance being set. For a
	 * NOT_IN_SESSION collection with a target directory, browsing starts there; otherwise the PE
	 * handler's default target directory is preselected.
	 */
	private void doAddDirectory() {
		stopEditing();
		if (_chooser==null && _dialog!=null) {
			_chooser=new JFileChooser();
			_dialog.createDirectoryChooser(_chooser,
					LABEL_CHOOSER_TITLE);
		}	
		final ServiceManager sm=ServiceManagerHolder.get();
		try {
			SyncCollection c=(SyncCollection)getOperationCollectionModel().
					getOperationCollection();
			File dir=null;
			if (c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
				dir=c.getTargetDirectory();
				if (dir!=null) {
					_chooser.setCurrentDirectory(dir);
				}
			}
			if (dir==null) {
				PEOperationHandler pe= (PEOperationHandler)
						sm.getCADOperationHandler();
				dir=pe.getDefaultTargetDirectory();
				_chooser.setSelectedFile(dir);
			}
			String ok=sm.getResourceBundle().getString(LABEL_CHOOSER_OK);
			// Only an approved choice creates a collection. It gets the chosen folder as target
			// directory and the update filter before loading, and any exception in the whole flow
			// ends in the MSG_DIRECTORY_FAIL alert.
			if (_chooser.showDialog(this,ok)==JFileChooser.APPROVE_OPTION) {
				dir=_chooser.getSelectedFile();
				c= sm.newSyncCollection();
				c.setTargetDirectory(dir);
				c.setFilter(sm.getFilterManager().getUpdateFilter());
				executeAddDirectory(dir,c);
			}
		} catch (Exception e) {
			sm.getAlertHandler().alert(e,MSG_DIRECTORY_FAIL);
		}
	}	
	/**
	 * A path that is not an existing directory is rejected up front with a warning that includes
	 * the path, and the busy state is cleared before returning.
	 */
	private void executeAddDirectory(final File dir, final OperationCollection c) {
		setBusy(true);
		final ServiceManager sm=ServiceManagerHolder.get();
		if (!dir.isDirectory()) {
			String msg=StringUtil.replace(sm.getResourceBundle(),
					MSG_DIRECTORY_INVALID,new Object[]{dir.getPath()});
			sm.getAlertHandler().alert(JOptionPane.WARNING_MESSAGE,msg);
			setBusy(false);
			return;
		}	
		Runnable r= new Runnable() {
			// Runs the directory scan as an interruptible operation under a progress monitor. The
			// empty warning appears only when the scan finished and found nothing; a scan stopped
			// early with zero elements so far stays silent. A user interrupt is ignored, and
			// addOrUpdateFolder runs after every outcome so partial results still show.
			public void run() {
				try {
					SynchronizationHandler sh=sm.getSynchronizationHandler();
					OperationElementSimpleFilter f=sm.getFilterManager().
							getUpdateOperandFilter();
					InterruptibleOperation op=sh.addFromDirectory(dir,f,c);
					InterruptibleOperationHelper.executeOperationWithMonitor(
							op,c);
					if (!op.hasMore() && c.getSize()==0) {
						sm.getAlertHandler().alert(JOptionPane.WARNING_MESSAGE,
								MSG_DIRECTORY_EMPTY);
					}	
				} catch (UserInterruptException e) {
					//Do nothing
				} catch (Exception e) {
					sm.getAlertHandler().alert(e,MSG_DIRECTORY_FAIL);
				}
				addOrUpdateFolder(c);
			}
		};	
		Runnable swingr= new Runnable() {
			// If the scan stopped with work left, the operation stays on the collection and
			// Continue is enabled to resume it. Otherwise the operation is dropped and Continue is
			// disabled.
			public void run() {
				getTable().clearSelection();
				InterruptibleOperation op=c.getInterruptibleOperation();
				if (op!=null && op.hasMore()) {
					setEnabledContinue(true);
				} else {
					c.setInterruptibleOperation(null);
					setEnabledContinue(false);
				}					
			}
		};	
		// Errors from the thread hand-off itself are only logged at debug level; user-facing
		// errors are raised inside the Runnables.
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error reading directory, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}	
		setBusy(false);
	}
	/**
	 * Asks which session roots to load and builds a new collection with the update filter. The
	 * chosen value is stored as the collection's root source and also passed to addFromCAD, which
	 * ties later button states to that choice.
	 */
	private void doAddSession() {
		stopEditing();
		if (_rootsDialog==null) {
			_rootsDialog=new SyncRootsDialog(this);
			GUIUtil.center(_rootsDialog);
		}	
		final ServiceManager sm=ServiceManagerHolder.get();
		try {
			if (_rootsDialog.activate()) {
				SyncCollection c=sm.newSyncCollection();
				c.setFilter(sm.getFilterManager().getUpdateFilter());
				int roots=_rootsDialog.getSelection();
				c.setRootSource(roots);
				executeAddSession(roots,c);
			}		
		} catch (Exception e) {
			sm.getAlertHandler().alert(e,MSG_SESSION_FAIL);
		}	
	}
	/**
	 * Same shape as executeAddDirectory, but with no upfront path check: the session is read
	 * through addFromCAD, the empty-session warning appears only when the read finished with no
	 * elements, and the collection is always pushed onto the stack.
	 */
	private void executeAddSession(final int roots, final OperationCollection c) {
		setBusy(true);
		final ServiceManager sm=ServiceManagerHolder.get();	
		Runnable r= new Runnable() {
			public void run() {
				try {
					SynchronizationHandler sh=sm.getSynchronizationHandler();
					OperationElementSimpleFilter f=sm.getFilterManager().
							getUpdateOperandFilter();
					InterruptibleOperation op=sh.addFromCAD(roots,f,c);
					InterruptibleOperationHelper.executeOperationWithMonitor(
							op,c);
					if (!op.hasMore() && c.getSize()==0) {
						sm.getAlertHandler().alert(JOptionPane.WARNING_MESSAGE,
								MSG_SESSION_EMPTY);
					}	
				} catch (UserInterruptException e) {
					//Do nothing
				} catch (Exception e) {
					sm.getAlertHandler().alert(e,MSG_SESSION_FAIL);
				}
				addOrUpdateFolder(c);
			}
		};	
		Runnable swingr= new Runnable() {
			public void run() {
				getTable().clearSelection();
				InterruptibleOperation op=c.getInterruptibleOperation();
				if (op!=null && op.hasMore()) {
					setEnabledContinue(true);
				} else {
					c.setInterruptibleOperation(null);
					setEnabledContinue(false);
				}					
			}
		};	
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error reading directory, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}	
		setBusy(false);
	}	
	/**
	 * Deletes the files of the selected master elements. Only masters are collected. cancel starts
	 * true, so an empty list shows the warning and exits, and declining the confirmation also
	 * exits, both clearing the busy state.
	 */
	private void doDelete() {
		stopEditing();
		setBusy(true);
		final ServiceManager sm=ServiceManagerHolder.get();
		final AlertHandler ah=sm.getAlertHandler();
		final SyncCollection c=(SyncCollection)getOperationCollectionModel().
				getOperationCollection();
		// completed is filled by deleteInDirectory with the CAD identifiers actually deleted; the
		// filters below test membership by getCADIdentifier.
		final Collection elements=new ArrayList();
		final Collection completed=new HashSet();
		Iterator iter=new SelectionIterator(getTable());
		while (iter.hasNext()) {
			OperationElement elem=(OperationElement)iter.next();
			if (elem.isMaster()) {
				elements.add(elem);
			}			
		}	
		boolean cancel=true;
		if (elements.size()>0) {
			MessagePrinter mp=new ListPrinter(MSG_DELETE_CONFIRM,
					elements,
					new String[]{LBL_COLUMN_MODEL});
			cancel=!ah.confirmOKCancel(JOptionPane.WARNING_MESSAGE,
					MSG_DELETE_CONFIRM,mp);
		} else {
			ah.alert(JOptionPane.WARNING_MESSAGE,MSG_DELETE_EMPTY);
		}	
		if (cancel) {
			setBusy(false);
			return;
		}
		Runnable r= new Runnable() {
			public void run() {
				try {
					PEOperationHandler pe=(PEOperationHandler)
							sm.getCADOperationHandler();
					pe.deleteInDirectory(c,elements,completed,true);
				} catch (UserInterruptException e) {
					//Do nothing
				} catch (Exception e) {
					ah.alert(e,MSG_DELETE_FAIL);
				} finally {
					if (completed.size()>0 && c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
						ObjectFilter filter=new ObjectFilter() {
							public Object filter(Object obj) {
								OperationElement elem=(OperationElement)obj;
								if (!completed.contains(elem.getCADIdentifier())) {
									obj=null;
								}
								return obj;
							}						
						};			
						c.removeAll(elements,filter);
						c.setInterruptibleOperation(null);
						setEnabledContinue(false);
					}	
				}	
			}
		};	
		Runnable swingr= new Runnable() {
			public void run() {
				getTable().clearSelection();
				// The table is rebuilt only when rows were actually removed, with the same
				// condition used in the finally block.
				if (completed.size()>0 && c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
					getOperationCollectionModel().
							handleOperationCollectionChanged(getTable());
				}	
			}
		};	
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error deleting files, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}	
		setBusy(false);
	}
	/**
	 * Purges old file versions of the selected masters. The purge dialog shows the chosen elements
	 * and supplies how many versions to keep; if activating it throws, the error is logged and
	 * cancel stays true, so nothing runs.
	 */
	private void doPurge() {
		stopEditing();
		setBusy(true);
		final ServiceManager sm=ServiceManagerHolder.get();
		final SyncCollection c=(SyncCollection)getOperationCollectionModel().
				getOperationCollection();
		final Collection elements=new ArrayList();
		Iterator iter=new SelectionIterator(getTable(),true);
		while (iter.hasNext()) {
			OperationElement elem=(OperationElement)iter.next();
			if (elem.isMaster()) {
				elements.add(elem);
			}			
		}
		boolean cancel=true;
		if (elements.size()>0) {
			if (_prgDialog==null) {
				_prgDialog=new PEPurgeDialog(this);
				GUIUtil.center(_prgDialog);
			}	
			_prgDialog.setDetails(elements);
			try {
				cancel= !_prgDialog.activate();
			} catch (Exception e) {
				LogHolder.log(Log.ERROR,e);
			}	
		} else {
			sm.getAlertHandler().alert(JOptionPane.WARNING_MESSAGE,
					MSG_PURGE_EMPTY);
		}	
		if (cancel) {
			setBusy(false);
			return;
		}
		// Read only after confirmation. _prgDialog is non-null here because cancel is false only
		// when the dialog was created and approved.
		final int nKeep=_prgDialog.getVersionsToKeep();
		Runnable r= new Runnable() {
			public void run() {
				try {
					PEOperationHandler pe=(PEOperationHandler)
							sm.getCADOperationHandler();
					pe.purgeInDirectory(c,elements,nKeep);
				} catch (UserInterruptException e) {
					//Do nothing
				} catch (Exception e) {
					sm.getAlertHandler().alert(e,MSG_PURGE_FAIL);
				} finally {
					// With fewer than one version kept, all selected masters are removed from the
					// collection, whether or not the purge succeeded for each one. For example,
					// nKeep 0 removes them all, while nKeep 2 leaves the collection unchanged.
					if (nKeep<1 && c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {

						c.removeAll(elements,null);
						c.setInterruptibleOperation(null);
						setEnabledContinue(false);
					}	
				}
			}
		};	
		Runnable swingr= new Runnable() {
			public void run() {
				getTable().clearSelection();
				if (nKeep<1 && c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
					getOperationCollectionModel().
							handleOperationCollectionChanged(getTable());
				}	
			}
		};	
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error purging files, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}	
		setBusy(false);
	}
	/**
	 * Copies the operands of the sync collection into a new CheckOutCollection, decides whether
	 * PDM would bring new dependencies and lets the user review them, then updates, optionally
	 * opens, and writes the results back into the sync collection. It runs inside okAction's
	 * background Runnable, so any failure is reported here rather than thrown.
	 */
	private void update(final SyncCollection c) {
		LogHolder.log(Log.INFO, "PERF: Update Files Button Clicked");
		LogHolder.entering("SyncDialog.update");
		CheckOutCollection co=null;
		final ServiceManager sm=ServiceManagerHolder.get();
		final AlertHandler ah=sm.getAlertHandler();
		sm.getOperationMonitor();
		final SynchronizationHandler sh=sm.getSynchronizationHandler();
		// Accumulates completed and skipped identifiers for the checkout and open steps; every
		// later alert and write-back reads these four sets.
		final CheckOutResult cor=new CheckOutResult();
		cor.c=co;
		cor.completedCheckOut=new HashSet();
		cor.completedOpen=new HashSet();
		cor.skippedCheckOut=new HashSet();
		cor.skippedOpen=new HashSet();
		try {
			co=sm.newCheckOutCollection();
			// A NOT_IN_SESSION collection updates into its own target directory; any other
			// collection uses the PE handler's default target directory.
			if (c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
				co.setTargetDirectory(c.getTargetDirectory());
			} else {	
				PEOperationHandler pe= (PEOperationHandler)
						sm.getCADOperationHandler();
				co.setTargetDirectory(pe.getDefaultTargetDirectory());
			}
			((PECheckOutCollection)co).setOpenAll(
					((PECheckOutCollection)c).isOpenAll());
			co.setShowDependencies(c.isShowDependencies());
			co.setFilter(sm.getFilterManager().getCheckOutFilter());
			// Only elements flagged as operands are copied; returning null from the filter drops
			// an element.
			co.add(c,new ObjectFilter() {
				public Object filter(Object obj) {
					CheckOutElement elem=(CheckOutElement)obj;
					if (!elem.isOperand()) {
						obj=null;
					}
					return obj;
				}
			});
			// With no operands and no load request there is nothing to do. With no operands but a
			// load request, the dependency checks are skipped and the flow goes straight to update
			// and open.
			if (co.getSize()==0 && !c.isLoadRequested()) {	
				ah.alert(JOptionPane.WARNING_MESSAGE,MSG_NOTHING);
				return;
			} else if (co.getSize()>0) {
				// Identity is checked and file names are adjusted with a same-directory filter
				// before any PDM read, so the dependency search sees the final names.
				RenameHelper h=sm.newRenameHelper();
				h.validateConsistentIdentity(co,false,true);
				SOAOperationHandler iman=(SOAOperationHandler)
						sm.getPDMOperationHandler();
				iman.updateFileNames(co,iman.newObjectFilterForSameDirectory());
				// When dependencies are not shown, comments are requested before the search;
				// declining aborts the whole update through UserCancelException.
				if (!co.isShowDependencies() && !SOACheckOutDialog.promptComments(this,co)) {
					throw new UserCancelException();
				}	
				final Collection dependencies=new ArrayList();
				// All elements become roots and are marked preferred
				// before looking for new dependencies.
				co.setRoots((ObjectFilter)null);
				Iterator iter=co.getIterator();
				while (iter.hasNext()) {
					((OperationElement)iter.next()).
							getPDMInfo().setPreferred(true);
				}
				boolean useDialog=false;
				ThreeState newDependencies=ThreeState.UNKNOWN;
				try {
					LogHolder.debug(
							"Looking for dependencies of update operands");	
					// While this is set, elements newly added to co during the PDM read are also
					// collected into dependencies. The finally block unregisters the collection so
					// later reads no longer feed it.
					co.setNewElementCollection(this,dependencies);

					//Limit to roots from operands only
					ReferenceOperationCollection ref=
							new ReferenceCollectionCollection(
									c.getReferenceOperationCollection(),
									new SimpleReferenceCollection(c));
					co.setReferenceOperationCollection(ref);
					OperationElementSimpleFilter f=sm.getFilterManager().
							getCheckOutOperandFilter();
					f=new ReferenceCollectionOperandFilter(
							f,ref);
					co.setOperationFlagFilter(f);
					InterruptibleOperation op=sh.addFromPDM(true,f,co);
					// Limit 1 makes each executeOperation call advance one step, so reading can
					// stop as soon as hasNewDependency returns a definite answer. For example, if
					// the first step already shows a root missing from the sync collection, the
					// loop ends after one read.
					op.setLimit(1);
					do {
						// Keep reading one step at a time until it is known
						// whether new dependencies are needed.
						InterruptibleOperationHelper.executeOperation(op,co,true,false);
						newDependencies=hasNewDependency(co,c);
					} while (newDependencies.isUnknown());
					// Only a definite TRUE reads the remaining PDM data under the monitor. If the
					// operation still has more afterwards, the user paused it and the dependency
					// dialog is required.
					if (newDependencies.isTrue()) {
						InterruptibleOperationHelper.executeOperationWithMonitor(
								op,co);
						if (op.hasMore()) {
							useDialog=true;
						}	
					}
				} catch (UserPauseException e) {
					useDialog=true;
				} finally {
					co.setNewElementCollection(this,null);
				}
				// Drop dependencies already present in the collection
				iter=dependencies.iterator();
				while (iter.hasNext()) {
					CheckOutElement elem=(CheckOutElement)iter.next();
					if (c.contains(elem.getCADIdentifier())) {
						iter.remove();
						LogHolder.debug("Update operand depends on local dependency ",
								elem);
					} else {
						LogHolder.debug("Update operand depends on new dependency ",
								elem);
					}
				}
				if (newDependencies.isTrue()) {
					useDialog=true;
				} else {
					LogHolder.debug("No new dependencies needed for update");
				}
				// The review happens only when new dependencies exist and the user asked to see
				// them. First the OK/Cancel list, then the full UpdateDependenciesDialog;
				// cancelling either aborts the update.
				if (useDialog && co.isShowDependencies()) {
					MessagePrinter mp=new ListPrinter(
							MSG_NEW_DEPENDENCIES_DETAIL,
							dependencies,
							new String[]{LBL_COLUMN_MODEL});
					boolean ok=ah.confirmOKCancel(JOptionPane.WARNING_MESSAGE,
							MSG_NEW_DEPENDENCIES,mp);
					if (!ok) {
						throw new UserCancelException();
					}
					LogHolder.debug("New dependencies; displaying GUI");
					ok=UpdateDependenciesDialog.display(
							GUIUtil.title(LABEL_DEPENDENCIES_TITLE),
							co);
					_filters.updatePanel();
					_rulePanel.updatePanel();
					if (!ok) {
						throw new UserCancelException();
					}
				} else {
					LogHolder.debug("Dependencies GUI will not be used");
				}
				// Comments are always requested once more before the update itself; declining
				// cancels it.
				if (!SOACheckOutDialog.promptComments(this,co)) {
					throw new UserCancelException();
				}	
			}
			// When co supplies a background export helper, it performs the export instead of the
			// synchronous update and open. In that case the result summary, the flag write-back
			// and the stamp refresh are all skipped.
			final BackgroundExportHelper bh=co.getBackgroundExportHelper();
			// The complete family table is resolved before the update, on both the helper path and
			// the synchronous path.
			sh.resolveCompleteFamilyTable(co,false);
			try {
				if (bh==null) {
					sh.update(co,cor);
					// Before opening, operation flags are cleared on elements of the sync
					// collection that were part of co, then open receives cor.completedOpen to
					// record what it opened.
					if (c.isLoadRequested()) {
						Iterator iter=c.getIterator();
						while (iter.hasNext()) {
							OperationElement elem=(OperationElement)iter.next();
							if (co.contains(elem.getCADIdentifier())) {
								elem.clearOperationFlags();
							}
						}	
						sm.getCADOperationHandler().open(c,cor.completedOpen);
					}
				} else {
					bh.execute(co);
				}
			} finally {
				// Runs even if the update throws, so partial results are still written back.
				// Skipped when auto-closing, because the dialog will be disposed. Flags of
				// completed elements are cleared in both collections so they are not selected
				// again next time.
				if (!isAutoClose()) {
					co.clearOperationFlags(cor.completedCheckOut);
					co.clearOperationFlags(cor.completedOpen);
					c.clearOperationFlags(cor.completedCheckOut);
					c.clearOperationFlags(cor.completedOpen);
					if (bh==null) {
						Iterator iter=c.getIterator();
						while (iter.hasNext()) {
							OperationElement elem=(OperationElement)iter.next();
							if (co.contains(elem.getCADIdentifier())) {
								// The reserved state of every updated element is reset to UNKNOWN,
								// since it may have changed in PDM.
								SOAInfo info=(SOAInfo)elem.getPDMInfo();
								info.setReserved(ThreeState.UNKNOWN);
							}
						}
						// For a NOT_IN_SESSION collection, newly exported masters are added to it
						// and made roots, so the directory view includes them. Non-masters and
						// elements that were not exported are filtered out.
						if (c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
							c.add(co,new ObjectFilter() {
								public Object filter(Object obj) {
									OperationElement elem=(OperationElement)obj;
									CADIdentifier id=elem.getCADIdentifier();
									if (!cor.completedCheckOut.contains(id)) {
										obj=null;
									}
									// Only masters are added
									if (!elem.isMaster()) {
										obj=null;
									}
									return obj;
								}
							});			
							// Make the exported models roots of the collection
							Iterator idIter=cor.completedCheckOut.iterator();
							while (idIter.hasNext()) {
								CADIdentifier cadID=(CADIdentifier)idIter.next();
								LogHolder.debug(" * CADIdentifier = ",cadID);
								if (c.contains(cadID)) {
									c.addRoot(cadID);
								}	
							}
						}	
						// Cleared and re-stamped after the write-back, so the next comparison
						// starts from the new state.
						c.clearInCAD();
						sh.updateStamps(c);
					}
				}	
			}	
			// At most one skip warning is shown, and skipped checkouts take priority over skipped
			// opens. The alerted flags record that the warning has already been given.
			if (!cor.skippedCheckOut.isEmpty() && !cor.skippedCheckOutAlerted) {
				MessagePrinter mp=new ListPrinter(
						MSG_CHECKOUT_SKIPPED_DETAIL,
						cor.skippedCheckOut,
						new String[]{LBL_COLUMN_MODEL});
				ah.alert(JOptionPane.WARNING_MESSAGE,MSG_CHECKOUT_SKIPPED,mp);
				cor.skippedCheckOutAlerted=true;
			} else if (!cor.skippedOpen.isEmpty() && !cor.skippedOpenAlerted) {
				MessagePrinter mp=new ListPrinter(
						MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL,
						cor.skippedOpen,
						new String[]{LBL_COLUMN_MODEL});
				ah.alert(JOptionPane.WARNING_MESSAGE,
						MSG_CHECKOUT_SKIPPED_DISPLAY,mp);
				cor.skippedOpenAlerted=true;
			}	
			if (cor.completedCheckOut.isEmpty()) {
				LogHolder.debug("No models exported while updating ",c);
			} else if (cor.completedOpen.isEmpty()) {
				LogHolder.debug("No models opened while updating ",c);
			}	
			// The summary of exported and opened models is shown only on the synchronous path.
			if (bh==null) {
				new CheckOutPrinter(cor,null).showAlertMessage();
			}	
		} catch (UserInterruptException e) {
			setAutoClose(false);
		} catch (Exception e) {
			// After the failure alert, a more specific warning follows. If fewer operands were
			// exported than co holds, it lists the incomplete checkout; otherwise, if opening was
			// requested, it lists the incomplete opens.
			setAutoClose(false);
			ah.alert(e,MSG_UPDATE_FAIL);
			if (co!=null) {
				if (cor.completedCheckOut.size()!=co.getSizeOperands()) {
					MessagePrinter mp=new IncompleteOperationPrinter(
							MSG_CHECKOUT_INCOMPLETE_DETAIL,
							co,cor.completedCheckOut,
							new CheckOutPrinter(cor,null));
					ah.alert(JOptionPane.WARNING_MESSAGE,
							MSG_CHECKOUT_INCOMPLETE,mp);
				} else if (c.isLoadRequested()) {
					MessagePrinter mp=new IncompleteDisplayPrinter(
							MSG_OPEN_INCOMPLETE_DETAIL,
							co,cor.completedOpen,
							new CheckOutPrinter(cor,null));
					ah.alert(JOptionPane.WARNING_MESSAGE,
							MSG_OPEN_INCOMPLETE,mp);
				}
			}
		}
		LogHolder.exiting("SyncDialog.update");	
		LogHolder.log(Log.INFO, "PERF: Update Directory Dialog is refreshed");
	}
	/**
	 * Returns TRUE if a root of co, or any direct child of a root, is a new dependency of the sync
	 * collection. It returns UNKNOWN as soon as a needed element's relations are not fully read,
	 * which makes update read another step. FALSE means every root and every direct child is
	 * settled. Example: root A is in the sync collection, child B is too, and child C is missing
	 * and is a master in a NOT_IN_SESSION collection, so the result is TRUE.
	 */
	private ThreeState hasNewDependency(CheckOutCollection co, SyncCollection ref) {
		Iterator iter=co.getIteratorRootOnly();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			CADIdentifier id = elem.getCADIdentifier();
			if (!ref.contains(id)) {
				ThreeState isNew=isNewDependency(elem,co,ref);
				if (isNew.isTrueOrUnknown()) {
					return isNew;
				}
			}
			// A root's relations must be complete before its children can be judged; otherwise the
			// caller keeps reading.
			if (!elem.hasAllRelations()) {
				return ThreeState.UNKNOWN;
			}
			CADRelation[] rels = elem.getRelations();
			for (int i=0; i<rels.length; i++) {
				CADIdentifier childID =	rels[i].getChild();
				if (!ref.contains(childID)) {
					OperationElement childElem = co.get(childID);
					// A child absent from co is assumed to have been filtered out and is not
					// counted as new.
					if (childElem==null) {
						LogHolder.debug("Determining whether ",elem," has new dependencies, but child ",
								childID," is missing, presumed filtered out");
					} else {
						ThreeState isNew = isNewDependency(childElem,co,ref);
						if (isNew.isTrueOrUnknown()) {
							return isNew;
						}
					}
				}
			}	
		}
		LogHolder.debug("No new dependencies for models being updated");
		return ThreeState.FALSE;
	}	
	/**
	 * For a session collection, anything missing from it is a new dependency. For a NOT_IN_SESSION
	 * collection, a missing master is new, while a non-master is judged by the chain of masters it
	 * depends on.
	 */
	private ThreeState isNewDependency(final OperationElement elem, CheckOutCollection co, SyncCollection ref) {
		if (ref.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
			if (!elem.hasAllRelations()) {
				return ThreeState.UNKNOWN;
			}
			if (elem.isMaster()) {
				LogHolder.debug(elem," is a master and is missing from directory, therefore new dependency");
				return ThreeState.TRUE;
			} else {
				return hasNewDependencyMaster(elem,co,ref);
			}	
		} else {
			LogHolder.debug(elem," is missing, therefore new dependency");
			return ThreeState.TRUE;
		}	
	}
	/**
	 * Follows getMasterDependency links until it reaches an element that is a master. The answer
	 * is TRUE only if that master is absent from the sync collection. For example, if instance X
	 * depends on generic G, G is a master and G is in the collection, the result is FALSE. Missing
	 * relations give UNKNOWN, and a master absent from co gives FALSE.
	 */
	private ThreeState hasNewDependencyMaster(OperationElement elem, CheckOutCollection co, SyncCollection ref) {
		if (!elem.hasAllRelations()) {
			return ThreeState.UNKNOWN;
		}
		CADIdentifier masterID = elem.getMasterDependency();
		OperationElement masterElem = co.get(masterID);
		if (masterElem==null) {
			LogHolder.debug("Determining whether ",elem," has new dependencies, but master ",
					masterID," is missing, presumed filtered out");
			return ThreeState.FALSE;
		}
		if (masterElem.isMaster()) {
			ThreeState isNew=ref.contains(masterID) ? ThreeState.FALSE : ThreeState.TRUE;
			LogHolder.debug(elem," has master ",masterElem,", therefore new dependency decision is ",isNew);
			return isNew;
		}
		return hasNewDependencyMaster(masterElem,co,ref);
	}
	/**
	 * Copies the option checkboxes onto the collection, then validates before starting. Unsaved
	 * CAD changes need user confirmation; rename consistency is checked differently for
	 * NOT_IN_SESSION and session collections; and the models must be safe to open. Only then is
	 * update run in the background. Status is set false first, so the dialog reports success only
	 * when the follow-up closes it.
	 */
	protected void okAction() {
		LogHolder.entering("SyncDialog.okAction");
		setStatus(false);
		stopEditing();
		final SyncCollection c=(SyncCollection)getOperationCollectionModel().
				getOperationCollection();
		((PECheckOutCollection)c).setOpenAll(_btnLoad.isSelected());
		c.setShowDependencies(_btnDep.isSelected());
		setAutoClose(_autoCloseBtn.isSelected());
		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		boolean validRename=true;
		Validator v=new FileCheckOutValidator(c);
		if (!v.validate()) {
			boolean cancel=!ah.confirmValidatorOKCancel(MSG_CHECKOUT_UNSAVED_CHANGES,
					MSG_CHECKOUT_UNSAVED_CHANGES,
					MSG_CHECKOUT_UNSAVED_CHANGES_DTL,
					MSG_CHECKOUT_UNSAVED_CHANGES_DTL,
					v);
			if (cancel) return;
		}
		RenameHelper h=sm.newRenameHelper();
		// A session collection uses a validator set to require none, while a NOT_IN_SESSION
		// collection uses the flag-based check.
		if (c.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
			validRename=h.validateConsistentIdentity(c,true,false);	
		} else {
			ConsistentIdentityValidator civ=new ConsistentIdentityValidator(c);
			civ.setRequireNone();
			validRename=h.validateConsistentIdentity(c,civ);
		}	

		// Apply any renames even if the validation failed
		renameOperationElements(h.getCADIdentifierMap());
		if (!validRename) return;
		if (!FolderTreeDialog.validateSafeToOpen(c.getIterator(),false,true)) return;
		Runnable r=new Runnable() {
			public void run() {
				update(c);
			}
		};
		Runnable swingr=new Runnable() {
			public void run() {
				// With auto-close, success is recorded and the base OK closes the dialog.
				// Otherwise the window is raised and the table rebuilt to show the new state.
				if (isAutoClose()) {
					setStatus(true);
					SyncDialog.super.okAction();
				} else {
					GUIUtil.raise();
					getTable().clearSelection();
					getOperationCollectionModel().
							handleOperationCollectionChanged(getTable());
				}	
			}
		};	
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error updating files, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}	
		LogHolder.exiting("SyncDialog.okAction");	
	}
	/**
	 * Copies attributes for the whole current collection in the background. A failure or interrupt
	 * turns auto-close off, so the user stays in the dialog to see the result, and only other
	 * failures raise the MSG_ATTR_FAIL alert.
	 */
	private void syncAttrAction() {
		setStatus(false);
		stopEditing();
		setBusy(true);
		final ServiceManager sm=ServiceManagerHolder.get();
		final AlertHandler ah=sm.getAlertHandler();
		final OperationCollection c=getOperationCollectionModel().getOperationCollection();
		setAutoClose(_autoCloseBtn.isSelected());
		Runnable r= new Runnable() {
			public void run() {
				sm.getOperationMonitor();
				try {
					SynchronizationHandler sh=sm.getSynchronizationHandler();
					sh.updateAttributes(c);
				} catch (UserInterruptException e) {
					setAutoClose(false);
				} catch (Exception e) {
					setAutoClose(false);
					ah.alert(e,MSG_ATTR_FAIL);	
				}
			}
		};	
		Runnable swingr= new Runnable() {
			public void run() {
				if (isAutoClose()) {
					setStatus(true);
					SyncDialog.super.okAction();
				} else {
					getTable().clearSelection();
					getOperationCollectionModel().fireTableDataChanged();
				}	
			}
		};	
		try {
			invokeOnSeparateThread(r,swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error copying attributes, ",dummy);
			LogHolder.log(Log.DEBUG,dummy);
		}
		setBusy(false);
	}
	private void syncCADAction() {
		setStatus(false);
		stopEditing();
		setBusy(true);
		ServiceManager sm=ServiceManagerHolder.get();
		sm.getAlertHandler();
		OperationCollectionModel ocm=getOperationCollectionModel();
		SyncCollection c=(SyncCollection)ocm.getOperationCollection();
		sm.getOperationMonitor();
		ResourceBundle rb=sm.getResourceBundle();
		rb.getString(LABEL_UPDATE_CAD_DEPENDENCIES);
		setAutoClose(_autoCloseBtn.isSelected());
		if (isAutoClose()) {
			setStatus(true);
			SyncDialog.super.okAction();
		} else {
			getTable().clearSelection();
			ocm.fireTableDataChanged();
		}
		setBusy(false);
	}
	/**
	 * Runs synchronously on the calling thread. Identity is checked over operand elements only,
	 * and a warning appears when there is nothing to rename. The dialog closes only when
	 * validation passed and auto-close is on; otherwise the helper's renames are applied and the
	 * table is refreshed.
	 */
	private void syncNameAction() {
		setStatus(false);
		stopEditing();
		setBusy(true);
		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		OperationCollectionModel ocm=getOperationCollectionModel();
		OperationCollection c=ocm.getOperationCollection();
		setAutoClose(_autoCloseBtn.isSelected());
		Iterator iter=IteratorHelper.newOperandIterator(c.getIterator());
		ConsistentIdentityValidator civ=new ConsistentIdentityValidator(c,iter);
		RenameHelper h=sm.newRenameHelper();
		boolean valid=h.validateConsistentIdentity(c,civ);	
		if (civ.getAllElements().size()==0) {
			ah.alert(JOptionPane.WARNING_MESSAGE,MSG_NO_RENAME);
		}	
		if (valid && isAutoClose()) {
			setStatus(true);
			SyncDialog.super.okAction();
		} else {
			getTable().clearSelection();
			renameOperationElements(h.getCADIdentifierMap());
			ocm.fireTableDataChanged();
		}	
		setBusy(false);
	}

	public void reset() throws CADPDMException {
		// Nothing to reset.
	}
	/**
	 * Called on the event thread, it reuses or creates the shared dialog, blocks in activate, and
	 * returns its status while keeping the instance for reuse. Called from any other thread, it
	 * reruns itself on the event thread through invokeAndWait, then reads the status, disposes the
	 * dialog and clears _dialog, so the next call builds a fresh one.
	 */
	public static boolean display(final SyncCollection c) throws CADPDMException,
			InterruptedException,InvocationTargetException
	{
		boolean result=false;
		if (_dialog==null) {
			createDialog(c);
		}	
		if (SwingUtilities.isEventDispatchThread()) {
			GUIUtil.addRelatedWindowAndRaise(_dialog);
			LogHolder.log(Log.INFO, "PERF: Update Dialog Displayed");
			_dialog.activate();
			result=_dialog.getStatus();
		} else {
			Runnable doDisplay=new Runnable() {
				public void run() {
					try {
						display(c);
					} catch (Exception e) {
						LogHolder.log(e);
					}
				}
			};
			SwingUtilities.invokeAndWait(doDisplay);
			result=_dialog.getStatus();
			GUIUtil.removeRelatedWindow(_dialog);
			_dialog.dispose();
			_dialog=null;
		}	
		return result;
	}
	/**
	 * Synchronized, with a second null check, so concurrent callers from the two paths of display
	 * create at most one dialog.
	 */
	private static synchronized void createDialog(SyncCollection c) 
			throws CADPDMException {
		if (_dialog==null) {
			_dialog=new SyncDialog(c);
			GUIUtil.center(_dialog);
		}
	}	
	private class FolderOpenListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount()==2 &&	e.getModifiers()==MouseEvent.BUTTON1_MASK) {
				JTable table=getTable();
				int row=table.rowAtPoint(e.getPoint());
				if (row>=0) {
					OperationElement elem=(OperationElement)_model.getOperationElementAt(row);
				}	
			}
		}
	}
	/**
	 * Records the collection in the stack (adding it or replacing its entry), then resets the
	 * model so the table shows it. Called at the end of each background add.
	 */
	private void addOrUpdateFolder(OperationCollection c) {
		_stack.addOrUpdateFolder(c);
		_model.resetOperationCollectionModel();
	}
	
	/**
	 * Applies renames to the table model. For a session collection, the same identifier map is
	 * also applied to every other session collection in the stack, skipping the current one
	 * (already handled through the model) and all NOT_IN_SESSION folders.
	 */
	private void renameOperationElements(Map identifiers) {
		OperationCollectionModel ocm=getOperationCollectionModel();
		ocm.renameOperationElements(identifiers);
		SyncCollection c0=(SyncCollection)ocm.getOperationCollection();
		if (c0.getRootSource()==SynchronizationHandler.NOT_IN_SESSION) {
			return;
		}	
		ComboBoxModel cbm=_stack.getFolderListModel();
		int n=cbm.getSize();
		for (int i=0; i<n; i++) {
			SyncCollection c=(SyncCollection)cbm.getElementAt(i);
			if (c!=c0 && c.getRootSource()!=SynchronizationHandler.NOT_IN_SESSION) {
				c.rename(identifiers);
			}	
		}
	}	
}
