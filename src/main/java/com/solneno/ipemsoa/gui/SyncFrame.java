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
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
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
import com.solneno.cadpdm.gui.DisplayColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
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
import com.solneno.cadpdm.pe.PEModelActionListener;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.gui.PEPurgeDialog;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.cadpdm.printers.IncompleteDisplayPrinter;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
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
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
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
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
*
* Manages the "Sync Manager" dialog.
*
**/

@SuppressWarnings("rawtypes")
public class SyncFrame extends OperationCollectionFrame
{
    private static final long serialVersionUID = 1L;

    /**
     * Model behind the table, built in createOperationCollectionModel from the SyncCollection and
     * the column models; every action reads the current collection through it.
     */
    private OperationCollectionModel _model = null;
    /**
     * History of collections used by the back/forward panel; it starts with the constructor's
     * collection, directory reads add to it through addOrUpdateFolder, and renameOperationElements
     * walks it.
     */
    private OperationCollectionStack _stack = null;

    /**
     * Enabled by tableRowSelected only when the current collection comes from a directory (root
     * source NOT_IN_SESSION) and a row is selected.
     */
    private JButton _delBtn = null;
    /**
     * Starts enabled; collectionChanged then enables it for directory collections and disables it
     * for session collections.
     */
    private JButton _prgBtn = null;
    /**
     * Created in createOptionsRow, but only placed on the panel outside manager mode.
     */
    private JCheckBox _btnLoad = null;
    private JCheckBox _btnDep = null;
    /**
     * Created on the first doAddDirectory call and then reused, so the chooser keeps its last
     * location between calls.
     */
    private JFileChooser _chooser = null;
    private SyncRootsDialog _rootsDialog = null;
    /**
     * Created on the first purge and reused; it is centered only when created, and its details are
     * replaced on each purge.
     */
    private PEPurgeDialog _prgDialog = null;
    /**
     * collectionChanged does nothing until both this and _syncNameBtn have been set.
     */
    private JButton _syncAttrBtn = null;
    private JButton _syncNameBtn = null;

    /**
     * Check-out filter panel, refreshed by update after the dependencies dialog closes.
     */
    private FilterPanel _filters = null;
    /**
     * Revision configuration panel with its lock and unlock controls disabled; refreshed together
     * with _filters in update.
     */
    private SOAConfigurationPanel _rulePanel = null;

    /**
     * The fetch, reserve and display columns are kept so that selectOperand and the All/None
     * button listeners can set per-element flags through them.
     */
    private FetchColumnModel _fetchColumn = null;
    private ReserveColumnModel _reserveColumn = null;
    private DisplayColumnModel _displayColumn = null;

    /**
     * Summary of the selected row, filled by tableRowSelected with an element or with a no-row or
     * multiple-row marker.
     */
    private SOASummaryPanel _detailsPanel = null;

    /**
     * The one live instance; set by the static createDialog and cleared by display after the
     * window closes. Several instance methods repaint, minimize or configure through this field
     * instead of through this.
     */
    private static SyncFrame _dialog = null;

    private static final String ICON_MINIMIZED =
	"com.solneno.ipemsoa.gui.SyncDialog.iconMin";
    private static final String ICON_REFRESH =
	"com.solneno.ipemsoa.gui.SyncDialog.iconRef";

    /**
     * The constants below are resource bundle keys; some are resolved here with rb.getString, and
     * others are passed as keys to the alert handler and to the printers.
     */
    private static final String LABEL_TITLE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblTitle";
    
    private static final String MANAGER_TITLE =
        "com.solneno.ipemsoa.gui.SyncFrame.lblManagerTitle";

    private static final String LABEL_DEPENDENCIES_TITLE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDependenciesTitle";

    private static final String LABEL_OK =
	"com.solneno.ipemsoa.gui.SyncDialog.lblOK";
    private static final String LABEL_CANCEL =
	"com.solneno.ipemsoa.gui.SyncDialog.lblCancel";
    private static final String LABEL_EXIT =
        "com.solneno.ipemsoa.gui.SyncFrame.lblExit";

    private static final String LABEL_SYNC_ATTR =
	"com.solneno.ipemsoa.gui.SyncDialog.lblSyncAttr";
    private static final String LABEL_SYNC_NAME =
	"com.solneno.ipemsoa.gui.SyncDialog.lblSyncName";

    private static final String LABEL_BACK =
	"com.solneno.ipemsoa.gui.SyncDialog.lblBack";
    private static final String LABEL_FORWARD =
	"com.solneno.ipemsoa.gui.SyncDialog.lblForward";

    private static final String LABEL_DIRECTORY =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDirectory";
    private static final String LABEL_SESSION =
	"com.solneno.ipemsoa.gui.SyncDialog.lblSession";
    private static final String LABEL_FILES =
	"com.solneno.ipemsoa.gui.SyncDialog.lblFiles";
    private static final String LABEL_DELETE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDelete";
    private static final String LABEL_PURGE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblPurge";
    private static final String LABEL_VIEW =
	"com.solneno.ipemsoa.gui.SyncDialog.lblView";
    private static final String LABEL_REFRESH =
	"com.solneno.ipemsoa.gui.SyncDialog.lblRefresh";
    private static final String LABEL_CONTINUE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblContinue";

    private static final String LABEL_FETCH =
	"com.solneno.ipemsoa.gui.SyncDialog.lblFetch";
    private static final String LABEL_FETCH_ALL =
	"com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll";
    private static final String LABEL_FETCH_NONE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone";

    private static final String LABEL_RESERVE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblReserve";
    private static final String LABEL_RESERVE_ALL =
	"com.solneno.ipemsoa.gui.SyncDialog.lblReserveAll";
    private static final String LABEL_RESERVE_NONE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblReserveNone";

    private static final String LABEL_DISPLAY =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDisplay";
    private static final String LABEL_DISPLAY_ALL =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDisplayAll";
    private static final String LABEL_DISPLAY_NONE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblDisplayNone";

    private static final String LABEL_OPTIONS =
	"com.solneno.ipemsoa.gui.SyncDialog.lblOptions";
    private static final String LABEL_OPEN_ALL =
	"com.solneno.ipemsoa.gui.SyncDialog.lblOpenAll";
    private static final String LABEL_SHOW_DEPENDENCIES =
	"com.solneno.ipemsoa.gui.SyncDialog.lblShowDep";
    private static final String LABEL_AUTO_CLOSE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblAutoClose";

    private static final String LABEL_CHOOSER_TITLE =
	"com.solneno.ipemsoa.gui.SyncDialog.lblChooserTitle";
    private static final String LABEL_CHOOSER_OK =
	"com.solneno.ipemsoa.gui.SyncDialog.lblChooserOK";

    private static final String LABEL_UPDATE_CAD_DEPENDENCIES =
	"com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies";

    /**
     * Single column header key used by every ListPrinter here: delete confirmation, new
     * dependencies and skipped-model alerts.
     */
    private static final String LBL_COLUMN_MODEL =
	"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

    private static final String MSG_ATTR_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgAttrFail";
    private static final String MSG_DIRECTORY_EMPTY =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty";
    private static final String MSG_DIRECTORY_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail";
    private static final String MSG_DIRECTORY_INVALID =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid";
    private static final String MSG_SESSION_EMPTY =
	"com.solneno.ipemsoa.gui.SyncDialog.msgSessionEmpty";
    private static final String MSG_SESSION_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgSessionFail";
    private static final String MSG_DELETE_CONFIRM =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteConfirm";
    private static final String MSG_DELETE_EMPTY =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteEmpty";
    private static final String MSG_DELETE_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgDeleteFail";
    private static final String MSG_PURGE_EMPTY =
	"com.solneno.ipemsoa.gui.SyncDialog.msgPurgeEmpty";
    private static final String MSG_PURGE_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgPurgeFail";
    private static final String MSG_UPDATE_FAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail";
    private static final String MSG_CHECKOUT_SKIPPED =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkipped";
    private static final String MSG_CHECKOUT_SKIPPED_DETAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDtl";
    private static final String MSG_CHECKOUT_SKIPPED_DISPLAY =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDisp";
    private static final String MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutSkippedDispDtl";
    private static final String MSG_CHECKOUT_INCOMPLETE =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutIncomplete";
    private static final String MSG_CHECKOUT_INCOMPLETE_DETAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutIncompleteDetail";
    private static final String MSG_CHECKOUT_UNSAVED_CHANGES =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges";
    private static final String MSG_OPEN_INCOMPLETE =
	"com.solneno.ipemsoa.gui.SyncDialog.msgOpenIncomplete";
    private static final String MSG_OPEN_INCOMPLETE_DETAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgOpenIncompleteDetail";
    private static final String MSG_NEW_DEPENDENCIES =
	"com.solneno.ipemsoa.gui.SyncDialog.msgNewDependencies";
    private static final String MSG_NEW_DEPENDENCIES_DETAIL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgNewDependenciesDetail";
    private static final String MSG_NOTHING =
	"com.solneno.ipemsoa.gui.SyncDialog.msgNothing";
    private static final String MSG_NO_RENAME =
	"com.solneno.ipemsoa.gui.SyncDialog.msgNoRename";
    private static final String MSG_MODEL_ISSUE =
	"com.solneno.ipemsoa.gui.SyncDialog.msgModelIssue";
    private static final String MSG_UPDATE_CANCEL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgUpdateCancel";
    
    /**
     * Shown when an action is refused because another action of this frame or an SOA refresh is
     * still running.
     */
    private static final String MSG_OPERATION_IN_PROGRESS =
        "com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress";
    private static final String MSG_CHECKOUT_UNSAVED_CHANGES_DTL =
	"com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl";

    private static final String TOOLTIP_REFRESH =
	"com.solneno.ipemsoa.gui.SyncDialog.tooltipRef";
    private static final String TOOLTIP_OK =
	"com.solneno.ipemsoa.gui.SyncDialog.tooltipOk";
    private static final String TOOLTIP_CLOSE =
	"com.solneno.ipemsoa.gui.SyncDialog.tooltipClose";
    private static final String TOOLTIP_EXIT =
        "com.solneno.ipemsoa.gui.SyncDialog.tooltipExit";
    private static final String TOOLTIP_BROWSE =
	"com.solneno.ipemsoa.gui.SyncDialog.tooltipBrowseWorkspace";

    /**
     * True when the operation type was MANAGER at construction; it hides the display column and
     * buttons and the open-all check box, and is never changed afterwards.
     */
    private boolean _manager = false;

    /**
     * Static, so it is shared by every instance and every worker thread; each guarded action sets
     * it first and resets it when the action is cancelled, fails, or its follow-up runnable runs.
     */
    public static boolean operationInProgress = false;
    
    /**
     * Creates an instance of the frame.
     *
     * @param	c	an instance of SyncCollection
     *
     * @exception CADPDMException	If an error occurs
     *
     */
    public SyncFrame(SyncCollection c) throws CADPDMException
    {
	// The title key must be chosen inside the super call, which has to come first, so the
	// operation type is queried again below to set _manager.
	super(GUIUtil.title(ServiceManagerHolder.get().getOperationType() == OperationType.MANAGER ? 
	        MANAGER_TITLE : LABEL_TITLE), true);
	_manager = ServiceManagerHolder.get().getOperationType() == OperationType.MANAGER;
	// The model, and the column models it creates, must exist before createDialog, because the GUI
	// code reads _model, _stack and _fetchColumn.
	createOperationCollectionModel(c);
	createDialog();
    }

    /**
     * Returns an operand iterator.
     *
     * @return	an operand iterator
     *
     **/
    private Iterator getOperandIterator()
    {
	OperationCollection c =
	    getOperationCollectionModel().getOperationCollection();
	return IteratorHelper.newOperandIterator(c.getIterator());
    }

    /**
     *  Returns the model of this dialog.
     *
     *  @return the current OperationCollectionModel for this dialog
     *
     **/
    public OperationCollectionModel getOperationCollectionModel()
    {
	return _model;
    }


    /**
     * Implements method inherited from OperationCollectionFrame.
     *
     * @param selectionExists if selection exists
     **/
    @SuppressWarnings("rawtypes")
    public void tableRowSelected(boolean selectionExists) 
    {
      super.tableRowSelected(selectionExists);
      // The model is always built from a SyncCollection here, so this cast holds for the
      // collections this frame creates.
      SyncCollection c = (SyncCollection)
          getOperationCollectionModel().getOperationCollection();
      // Delete is offered only for directory collections; for session collections it stays
      // disabled whatever is selected.
      if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
          _delBtn.setEnabled(selectionExists);
      else
          _delBtn.setEnabled(false);
      if (selectionExists)
      {
        selectionExists = false;
        // The fetch column is pointed at the table again on every non-empty selection.
        _fetchColumn.setTable(getTable()); 
        // With two or more rows selected, the summary shows the multiple-rows marker instead of
        // any element.
        if (getTable().getSelectedRowCount() > 1)
        {
          _detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT); 
        }
        else
        {
          // For a single selected row, each element the iterator yields is written to the summary
          // in turn, so if it yields more than one, the last one stays shown.
          Iterator iter = new SelectionIterator(getTable(), true);
          while (iter.hasNext())
          {
            CheckOutElement elem = (CheckOutElement) iter.next();
            _detailsPanel.populateSummary(elem, 0); 
          }
        }
      }
      else
      {
        _detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);
      }
      // Repaints the shared instance held in _dialog rather than this.
      _dialog.repaint();
    }
    private void collectionChanged(OperationCollection c) 
    {
        // Both sync buttons are checked because both are set below.
        if(_syncAttrBtn == null)
        {
            return;
        }
        if (_syncNameBtn == null)
        {
            return;
        }
      SyncCollection sc = (SyncCollection) c;
      // Example: a directory collection disables attribute and name sync and enables purge; a
      // session collection enables attribute sync, enables name sync only when the configuration
      // allows it, and disables purge.
      if (sc.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
      {
          _syncAttrBtn.setEnabled(false);
          _syncNameBtn.setEnabled(false);
          _prgBtn.setEnabled(true);
      }
      else
      {
          _syncAttrBtn.setEnabled(true);
          _syncNameBtn.setEnabled(ServiceManagerHolder.get().getConfig().getSyncNamesEnable());
          _prgBtn.setEnabled(false);
      }
    }
    /**
     * Implements method inherited from OperationCollectionFrame to handle the case when
     * an operand check-box is clicked.
     *
     * @param elem	OperationElement on which click occurred
     * @param operand	true if operand, false otherwise;
     *
     **/
    public void selectOperand(OperationElement elem, boolean operand)
    {
	try
	{
	    // The fetch flag changes only when the PDM handler says the element can be exported;
	    // otherwise the click has no effect on the flag.
	    PDMOperationHandler pdm = 
		ServiceManagerHolder.get().getPDMOperationHandler();
	    if (pdm.canExport(elem))
		    _fetchColumn.setFetch((CheckOutElement) elem, operand);
	}
	catch (CADPDMException e)
	{
	    // A failed check is logged and leaves the fetch flag unchanged.
	    LogHolder.debug("Error determining whether ", elem,
		" can have its operand flag set");
	    LogHolder.log(e);
	}
    }

    /**
     * Creates the column models
     *
     */
    private OperationCollectionColumnModel[] createColumnModels()
    {
	// These three columns are kept in fields because the button listeners and selectOperand write
	// flags through them.
	_fetchColumn = new FetchColumnModel(false, false);
	_reserveColumn = new ReserveColumnModel(false);
	_displayColumn = new DisplayColumnModel( true, false, false);

	// Preferred widths come from the shared column helper, so this frame matches the other
	// operation dialogs.
	_fetchColumn.setPreferredWidth
	    (OperationCollectionColumnHelper.getFetchWidth());
	_reserveColumn.setPreferredWidth
	    (OperationCollectionColumnHelper.getReserveWidth());
	_displayColumn.setPreferredWidth
	    (OperationCollectionColumnHelper.getDisplayWidth());

	// The flat object column is the preferred sort column and is set to the manager operation.
	FlatColumnModel flatColumn = new FlatColumnModel();
	flatColumn.setPreferredSortColumn(true);
	flatColumn.setPreferredWidth
	    (OperationCollectionColumnHelper.getObjectColumnWidth());
	flatColumn.setOperation(OperationCollectionColumnModel.OP_MANAGER);

	// Extra columns handed to the helper, which combines them with the standard columns for
	// OP_MANAGER and returns the full set.
	OperationCollectionColumnModel[] extra = {
	    new NewVersionInPDMColumnModel(),
	    new NewItemRevisionInPDMColumnModel(),
	    new ModelAccessColumnModel(),
	    _fetchColumn, _displayColumn, _reserveColumn,
	    new CADTypeIconColumnModel(),
	    flatColumn };

	OperationCollectionColumnModel[] all =
	    OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_MANAGER,
	    extra);
		
		// In manager mode the display column stays in the array but is hidden in both the table
		// and the tree view.
		if (_manager)
		{
			_displayColumn.setVisibleInTableView(false);
			_displayColumn.setVisibleInTreeView(false);
		}

	return all;
    }

    /**
     * Creates the model for this dialog from the given collections.
     *
     * @param	c				SyncCollection
     *
     * @exception CADPDMException	If an error occurs
     *
     */
    @SuppressWarnings("unchecked")
    private void createOperationCollectionModel(SyncCollection c)
	throws CADPDMException
    {
	// Columns are built first because the model constructor takes them and because this call
	// assigns the column fields.
	OperationCollectionColumnModel[] columns =
	    createColumnModels();

	_stack = new OperationCollectionStack();
	_model = new SOAOperationCollectionModel(c, columns);
	// On every model change, the listener passes the current collection to collectionChanged so
	// the button states follow the collection's root source; it skips the call when the collection
	// is null.
	_model.addOperationCollectionModelListener
	    (new OperationCollectionModelListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void collectionChanged(OperationCollectionModelEvent e)
	    {
		OperationCollection current =
		    getOperationCollectionModel().getOperationCollection();
		if (current != null)
		    SyncFrame.this.collectionChanged(current);        
	    }
	});
	// The constructor's collection becomes the first folder in the navigation stack.
	_stack.addFolder(c);
    }

    /**
     * Creates the dialog GUI.
     *
     * @exception CADPDMException	If an error occurs
     *
     */
    @SuppressWarnings("serial")
    private void createDialog() throws CADPDMException
    {
	ServiceManager sm = ServiceManagerHolder.get();
	ResourceBundle rb = sm.getResourceBundle();
	Config cfg = sm.getConfig();

	BorderFactory.createEmptyBorder();

	// The initial window size comes from the configuration.
	setSize(cfg.getSyncWidth(), cfg.getSyncHeight());

	setIconImageFromResource(rb.getString(ICON_MINIMIZED));

	Container cp = getContentPane();
	// Layout of the content pane: column 0 holds the menu panel in row 0 and the table in row 1,
	// which takes all spare height; column 1 holds the details panel.
	cp.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(2, 2, 2, 2);

	int row = 0;

	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints gbcpanel = new GridBagConstraints();
	gbcpanel.gridx = 0;
	gbcpanel.gridy = 0;
	gbcpanel.anchor = GridBagConstraints.NORTHWEST;
	gbcpanel.fill = GridBagConstraints.HORIZONTAL;
	gbcpanel.weightx = 1.0;
	gbcpanel.weighty = 0.0;
	// The menu panel stretches horizontally in column 0 of the top panel, and the refresh button
	// sits at its natural size in column 1.
	panel.add(createMenuPanel(rb), gbcpanel);

	JButton refresh = new JButton
	    (GUIUtil.newImageIconFromResource(rb.getString(ICON_REFRESH)));
	refresh.setMargin(new Insets(2, 2, 2, 2));
	refresh.setEnabled(true);
	refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));
	refresh.addActionListener(new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
	    	doRefresh();
	    }
	});
	gbcpanel.gridx = 1;
	gbcpanel.gridy = 0;
	gbcpanel.anchor = GridBagConstraints.WEST;
	gbcpanel.fill = GridBagConstraints.NONE;
	gbcpanel.weightx = 0.0;
	gbcpanel.weighty = 0.0;
	panel.add(refresh, gbcpanel);

	gbc.gridx = 0;
	gbc.gridy = row++;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	cp.add(panel, gbc);

	// Called for its side effects: it creates _delBtn and _prgBtn, which tableRowSelected and
	// collectionChanged use; the returned panel is not added here.
	createButtonRow(rb);

	gbc.gridx = 0;
	gbc.gridy = row++;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	// The mouse listener is attached after createTable, since getTable needs the table to exist.
	cp.add(createTable(), gbc);
    getTable().addMouseListener(new FolderOpenListener());
	
	// The fetch column needs the table to resolve selected rows.
	_fetchColumn.setTable(getTable());

	// Called for its side effects: it creates _btnLoad and _btnDep.
	createOptionsRow(rb);
		
	_detailsPanel = new SOASummaryPanel(_model, false);
	gbc.gridy = 0;
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.VERTICAL;
	// A gridheight of 0 is GridBagConstraints.REMAINDER, so the details panel spans from row 0
	// through the last row.
	gbc.gridheight = 0;
	gbc.weightx = 0.0;
	gbc.weighty = 1.0;
	cp.add(_detailsPanel, gbc);
	
	// The filter and rule panels are created here so that update can refresh them after the
	// dependencies dialog.
	_filters = new FilterPanel(sm.getFilterManager().getCheckOutFilter(),
	    true);
	_rulePanel = new SOAConfigurationPanel(new SOARevConfiguration());
	_rulePanel.setLockEnabled(false);
	_rulePanel.setUnlockEnabled(false);

	JButton ok = new JButton(rb.getString(LABEL_OK));
	ok.setToolTipText(rb.getString(TOOLTIP_OK));
	ok.addActionListener(new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
	    	// The busy state covers okAction's validation and the hand-off of update to another
	    	// thread.
	    	setBusy(true);
	    	okAction();
	    	setBusy(false);
	    }
	});

	// Labeled with the Exit key and handled by the inherited cancelAction.
	JButton cancel = new JButton(rb.getString(LABEL_EXIT));
	cancel.setToolTipText(rb.getString(TOOLTIP_EXIT));
	cancel.addActionListener(new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
	    	cancelAction();
	    }
	});

	getButtonPane().add(ok);
	getButtonPane().add(cancel);

	// This button only minimizes the shared window; the frame stays alive, so display can later
	// restore it.
	JButton closeButton = new JButton(rb.getString(LABEL_CANCEL));
	closeButton.setToolTipText(rb.getString(TOOLTIP_CLOSE));
	closeButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
	    	_dialog.setState(Frame.ICONIFIED);
	    }
	});

	// Inserted at index 1, so it sits between OK and Exit.
	getButtonPane().add(closeButton, 1);
    }

    /**
     * Creates the button row at the top of the dialog.
     *
     * @param	rb		ResourceBundle used to create labels
     *
     * @return	button row component
     */
    @SuppressWarnings("serial")
    private JComponent createMenuPanel(ResourceBundle rb)
    {
	ServiceManagerHolder.get();

	// Back and forward buttons that move through _stack and switch the model's collection.
	OperationCollectionStackPanel pStack =
	    new OperationCollectionStackPanel(rb.getString(LABEL_BACK),
	    rb.getString(LABEL_FORWARD), _stack, _model);

	JButton dirBtn = new JButton(rb.getString(LABEL_DIRECTORY));
	dirBtn.setToolTipText(rb.getString(TOOLTIP_BROWSE));
	dirBtn.addActionListener(new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
	    	doAddDirectory();
	    }
	});
	

	// One row with as many columns as buttons and a 2-pixel horizontal gap.
	JPanel pButtons = new JPanel(new GridLayout(1, 0, 2, 0));
	pButtons.add(dirBtn);
	
	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	p.add(pStack, gbc);
	
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	p.add(pButtons, gbc);
	
	return p;
    }

    /**
     * Creates the row of operation buttons.
     *
     * @param	rb		ResourceBundle used to create labels
     *
     * @return	button row component
     */
    private JComponent createButtonRow(ResourceBundle rb)
    {
	ServiceManagerHolder.get();

	// Fetch All/None buttons come from the inherited operand-button helper, which works with the
	// operand flag.
	JComponentBox fetchBox = createOperandButtons
	    (rb.getString(LABEL_FETCH),
	    rb.getString(LABEL_FETCH_ALL),
	    rb.getString(LABEL_FETCH_NONE));

	// Display All/None set the display flag on each selected element, then fire a table data
	// change so the flag column repaints.
	JComponentBox displayBox = createAllNoneButtons
	    (rb.getString(LABEL_DISPLAY),
	    rb.getString(LABEL_DISPLAY_ALL),
	    new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
		Iterator iter = new SelectionIterator(getTable(), true);
		while (iter.hasNext())
		{
		    _displayColumn.setDisplay((CheckOutElement)
			iter.next(), true);
		}
		getOperationCollectionModel().fireTableDataChanged();
	    }
	},
	    rb.getString(LABEL_DISPLAY_NONE),
	    new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
		Iterator iter = new SelectionIterator(getTable(), true);
		while (iter.hasNext())
		{
		    _displayColumn.setDisplay((CheckOutElement)
			iter.next(), false);
		}
		getOperationCollectionModel().fireTableDataChanged();
	    }
	});

	// Reserve All/None work the same way as the display buttons, through the reserve column.
	JComponentBox reserveBox = createAllNoneButtons
	    (rb.getString(LABEL_RESERVE),
	    rb.getString(LABEL_RESERVE_ALL),
	    new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
		Iterator iter = new SelectionIterator(getTable(), true);
		while (iter.hasNext())
		{
		    _reserveColumn.setReserved((CheckOutElement)
			iter.next(), true);
		}
		getOperationCollectionModel().fireTableDataChanged();
	    }
	},
	    rb.getString(LABEL_RESERVE_NONE),
	    new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
		Iterator iter = new SelectionIterator(getTable(), true);
		while (iter.hasNext())
		{
		    _reserveColumn.setReserved((CheckOutElement)
			iter.next(), false);
		}
		getOperationCollectionModel().fireTableDataChanged();
	    }
	});

	JComponentBox filesBox = new JComponentBox
	    (rb.getString(LABEL_FILES), _equalBtns);

	// Disabled until tableRowSelected finds a selection in a directory collection.
	_delBtn = new JButton(rb.getString(LABEL_DELETE));
	_delBtn.setMargin(getButtonMargin());
	_delBtn.setEnabled(false);
	_delBtn.addActionListener(new ActionListener()
	{
	    @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
	    {
		doDelete();
	    }
	});
	filesBox.add(_delBtn);
    _prgBtn = new JButton(rb.getString(LABEL_PURGE));
    _prgBtn.setMargin(getButtonMargin());
    _prgBtn.setEnabled(true);
    _prgBtn.addActionListener(new ActionListener()
    {
        @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e)
        {
            doPurge();
        }
    });
    filesBox.add(_prgBtn);

	// View box with no labels for its first two buttons, plus Continue and Refresh.
	JComponentBox viewBox = createViewButtons(rb.getString(LABEL_VIEW),
	    null, null, rb.getString(LABEL_CONTINUE),
	    rb.getString(LABEL_REFRESH));

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(2, 2, 2, 2);
	JPanel p = new JPanel(new GridBagLayout());

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	p.add(fetchBox, gbc);

	gbc.gridx++;
	// In manager mode the display box is left out, and gridx advances only when a box is added, so
	// the other boxes close up.
	if (!_manager)
	{
		p.add(displayBox, gbc);
		gbc.gridx++;
	}
	p.add(reserveBox, gbc);

	gbc.gridx++;
	p.add(filesBox, gbc);

	gbc.gridx++;
	p.add(viewBox, gbc);

	return p;
    }

    /**
     * Creates the check boxes at the bottom of the dialog.
     *
     * @param	rb		ResourceBundle used to create labels
     *
     * @return	check boxes component
     */
    private JComponent createOptionsRow(ResourceBundle rb)
    {
	ServiceManager sm = ServiceManagerHolder.get();
	Config cfg = ServiceManagerHolder.get().getConfig();
	
	// Open-all starts unchecked; show-dependencies starts at the configured default.
	_btnLoad = new JCheckBox(rb.getString(LABEL_OPEN_ALL), false);
	_btnDep = new JCheckBox
	    (rb.getString(LABEL_SHOW_DEPENDENCIES),
	    cfg.getCheckOutDependenciesShow());

	Border empty = BorderFactory.createEmptyBorder();
	_btnLoad.setBorder(empty);
	_btnDep.setBorder(empty);

	int col = 0;
	
	JPanel p = new JPanel(new GridBagLayout());
	p.setBorder(new TitledBorder(rb.getString(LABEL_OPTIONS)));

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(2, 2, 2, 2);

	gbc.gridx = col++;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	// Column 1 is used for the dependencies check box whether or not open-all is placed in column
	// 0.
	if (!_manager)
	    p.add(_btnLoad, gbc);

	gbc.gridx = col++;
	gbc.gridy = 0;
	p.add(_btnDep, gbc);

	return p;
    }

    /**
     * Called when "Directory..." button is clicked; handles file chooser
     * startup, among other things.
     */
    @SuppressWarnings("rawtypes")
	private void doAddDirectory()
    {
	ServiceManager sm = ServiceManagerHolder.get();
	AlertHandler ah = sm.getAlertHandler();
	ResourceBundle rb = sm.getResourceBundle();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();
        // Refused while this frame has an action running or the SOA refresh manager reports a
        // refresh; the user then sees an informational message.
        if(!operationInProgress && !rm.getRefreshInProgress())
        {
            LogHolder.debug("Setting Operation In Progress true");
            operationInProgress = true;
            
            // Pending table edits are committed before the collection is replaced.
            stopEditing();
        
            // The chooser is created only when the shared instance exists, and it is configured
            // through that instance.
            if (_chooser == null && _dialog != null)
            {
                _chooser = new JFileChooser();
                _dialog.createDirectoryChooser(_chooser, LABEL_CHOOSER_TITLE);
            }
        
            try
            {
                SyncCollection c = (SyncCollection)
                getOperationCollectionModel().getOperationCollection();
                File dir = null;
    
                // For a directory collection the chooser starts in that directory; otherwise, or
                // when the collection has no directory, the CAD handler's default target directory
                // is preselected.
                if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                {
                dir = c.getTargetDirectory();
                if (dir != null)
                    _chooser.setCurrentDirectory(dir);
                }
                if (dir == null)
                {
                PEOperationHandler pe = 
                (PEOperationHandler) sm.getCADOperationHandler();
                dir = pe.getDefaultTargetDirectory();
                _chooser.setSelectedFile(dir);
                }
                String ok = sm.getResourceBundle().getString(LABEL_CHOOSER_OK);
                // On approval a fresh SyncCollection with the update filter is filled by
                // executeAddDirectory, which takes over resetting the flag; on dismissal the flag
                // is reset here.
                if (_chooser.showDialog(this, ok) == JFileChooser.APPROVE_OPTION)
                {
                dir = _chooser.getSelectedFile();
                c = sm.newSyncCollection();
                c.setTargetDirectory(dir);
                c.setFilter(sm.getFilterManager().getUpdateFilter());
                executeAddDirectory(dir, c);
                }
                else
                    operationInProgress = false;
            }
            catch (Exception e)
            {
                // Any failure while preparing or starting the read is reported, and the flag is
                // reset so later actions are not blocked.
                sm.getAlertHandler().alert(e, MSG_DIRECTORY_FAIL);
                operationInProgress = false;
            }
        }
        else
        {
            LogHolder.debug("Operation In Progress "+operationInProgress+" "+
                "RefreshInProgress"+" "+ rm.getRefreshInProgress());
            ah.alertMessage(AlertHandler.INFO,
                rb.getString(MSG_OPERATION_IN_PROGRESS), null, false);
        }
    }

    /**
     * Reads the models of the given directory into the given collection
     * on a separate thread.
     */
    private void executeAddDirectory(final File dir, final OperationCollection c)
    {
    	// Busy is set before the directory check so that both exits below clear it.
    	setBusy(true);
	
	final ServiceManager sm = ServiceManagerHolder.get();

	// A path that is not a directory is reported and ends the call without starting a thread. The
	// busy state and the operation-in-progress flag are both reset.
	if (!dir.isDirectory())
	{
	    String msg = StringUtil.replace(sm.getResourceBundle(),
		MSG_DIRECTORY_INVALID, new Object[] { dir.getPath() });
	    sm.getAlertHandler().alert(AlertHandler.INFO, msg);
	    
	    setBusy(false);
	    operationInProgress = false;
	    
	    return; // early exit on error
	}

	// The worker reads the directory through the synchronization handler using the update operand
	// filter, running the operation under the monitor against c.
	Runnable r = new Runnable()
	{
	    @SuppressWarnings("synthetic-access")
        public void run()
	    {
		try
		{
		    SynchronizationHandler sh =
			sm.getSynchronizationHandler();
		    OperationElementSimpleFilter f =
			sm.getFilterManager().getUpdateOperandFilter();
		    InterruptibleOperation op =
		     sh.addFromDirectory(dir, f, c);
		    InterruptibleOperationHelper.executeOperationWithMonitor
			(op, c);

		    // The empty-directory alert appears only when the read has finished and found nothing;
		    // for example, a paused read with work left and zero models stays silent, because
		    // Continue may still find models.
		    if (!op.hasMore() && c.getSize() == 0)
		    {
			sm.getAlertHandler().alert
			    (2, MSG_DIRECTORY_EMPTY);
		    }
		}
		catch (UserInterruptException e)
		{
		}
		catch (Exception e)
		{
		    sm.getAlertHandler().alert(e, MSG_DIRECTORY_FAIL);
		}

		// Runs after both catch blocks, so even an interrupted or failed read adds whatever was
		// collected to the stack and resets the model.
		addOrUpdateFolder(c);
	    }
	};
	Runnable swingr = new Runnable()
	{
	    @SuppressWarnings("synthetic-access")
        public void run()
	    {
		getTable().clearSelection();

		// Continue is enabled only while the stored operation still has work; otherwise the
		// reference is dropped and Continue is disabled.
		InterruptibleOperation op = c.getInterruptibleOperation();
		if (op != null && op.hasMore())
		    setEnabledContinue(true);
		else
		{
		    // Ensure op goes out of scope by dereferencing object
		    // here.
		    c.setInterruptibleOperation(null);
		    setEnabledContinue(false);
		}
		LogHolder.debug("Setting Operation In Progress false");
		// The flag is reset here rather than at the end of the method, so it stays set while the
		// read runs.
		operationInProgress = false;
	    }
	};

	try
	{
	    invokeOnSeparateThread(r, swingr);
	}
	catch (Exception dummy)
	{
	    // Exceptions from starting the thread are only logged.
	    LogHolder.debug("Error reading directory, ", dummy);
	    LogHolder.log(Log.DEBUG, dummy);
	}
	
	setBusy(false);
    }

    /**
     * Called when "Delete" button is clicked.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void doDelete()
    {
	ServiceManager sm = ServiceManagerHolder.get();
	AlertHandler ah = sm.getAlertHandler();
	ResourceBundle rb = sm.getResourceBundle();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();
        if(!operationInProgress && !rm.getRefreshInProgress())
        {
            LogHolder.debug("Setting Operation In Progress true");
            operationInProgress = true;
        
            stopEditing();
            setBusy(true);
    	
            final SyncCollection c = (SyncCollection) 
                getOperationCollectionModel().getOperationCollection();
            // elements holds the top-level selected models; completed is filled by
            // deleteInDirectory, and the filter below looks up CAD identifiers in it.
            final Collection elements = new ArrayList();
            final Collection completed = new HashSet();
    
            Iterator iter = new SelectionIterator(getTable());
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                if (elem.isMaster()) // use this flag to find top-level only
                elements.add(elem);
            }		
    
            // Starts as true so that an empty selection, after its alert, takes the same exit as a
            // declined confirmation.
            boolean cancel = true;
            if (elements.size() > 0)
            {
                MessagePrinter mp =
                new ListPrinter(MSG_DELETE_CONFIRM, elements,
            new String[] { LBL_COLUMN_MODEL });
                // The confirmation lists every top-level element that will be deleted.
                cancel = !ah.confirmOKCancel
                (2, MSG_DELETE_CONFIRM, mp);
            }
            else
            ah.alert(AlertHandler.INFO, MSG_DELETE_EMPTY);
            
            if(cancel)
            {
                setBusy(false);
                LogHolder.debug("Setting Operation In Progress false");
                operationInProgress = false; 
                return;
            }
    
            Runnable r = new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                    PEOperationHandler pe = 
                    (PEOperationHandler) sm.getCADOperationHandler();
                    pe.deleteInDirectory(c, elements, completed, true);
                    }
                    catch (UserInterruptException e)
                    {
                    }
                    catch (Exception e)
                    {
                    ah.alert(e, MSG_DELETE_FAIL);
                    }
                    finally
                    {
                    // Entries are removed from the collection only for directory collections and
                    // only when at least one delete succeeded. Example: A and B are selected, only
                    // A's identifier ends up in completed, the filter maps B to null, and
                    // removeAll drops only A.
                    if (completed.size() > 0)
                    {
                        if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                        {
                            ObjectFilter filter = new ObjectFilter()
                                {
                                    @SuppressWarnings("synthetic-access")
                                    public Object filter(Object obj)
                                    {
                                        OperationElement elem =
                                            (OperationElement) obj;
                                        if (!completed.contains(
                                            elem.getCADIdentifier()))
                                        {
                                            obj = null;
                                        }
                    
                                        return obj;
                                    }
                                };
                            c.removeAll(elements, filter);
                            // After removal the stored interruptible operation is dropped and
                            // Continue is disabled, since the remaining work no longer matches the
                            // list.
                            c.setInterruptibleOperation(null);
                            setEnabledContinue(false);		
                       }
                    }
                    }
                }
            };
            final Runnable swingr = new Runnable()
            {
                @SuppressWarnings({ "synthetic-access", "static-access" })
                public void run()
                {
                    getTable().clearSelection();
                    // The table is rebuilt only under the same condition that changed the
                    // collection in the worker.
                    if (completed.size() > 0 &&
                    c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                    {
                        getOperationCollectionModel().
                        handleOperationCollectionChanged(getTable());
                    }
                    LogHolder.debug("Setting Operation In Progress false");
                    operationInProgress = false;
                }
            };
            
            try
            {
                invokeOnSeparateThread(r, swingr);
            }
            catch (Exception dummy)
            {
                LogHolder.debug("Error deleting files, ", dummy);
                LogHolder.log(Log.DEBUG, dummy);
            }    
            setBusy(false);
        }
        else
        {
            LogHolder.debug("Operation In Progress "+operationInProgress+" "+
            "RefreshInProgress"+" "+ rm.getRefreshInProgress());
            ah.alertMessage(AlertHandler.INFO,
            rb.getString(MSG_OPERATION_IN_PROGRESS), null, false);
        }
    }

    /**
     * Called when "Purge" button is clicked.
     */
    private void doPurge()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();
        if(!operationInProgress && !rm.getRefreshInProgress())
        {
            LogHolder.debug("Setting Operation In Progress true");
            operationInProgress = true;
        
            stopEditing();
            setBusy(true);
    	
            final SyncCollection c = (SyncCollection) 
                getOperationCollectionModel().getOperationCollection();
            final Collection elements = new ArrayList();
    	
            // Unlike delete, this uses the two-argument SelectionIterator; only top-level elements
            // are kept.
            Iterator iter = new SelectionIterator(getTable(), true);
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                if (elem.isMaster()) // use this flag to find top-level only
                    elements.add(elem);
            }		

            boolean cancel = true;
            if (elements.size() > 0)
            {
            // The purge dialog shows the chosen elements and returns whether the user confirmed.
            if (_prgDialog == null)
            {
                _prgDialog = new PEPurgeDialog(this);
                GUIUtil.center(_prgDialog);
            }
            _prgDialog.setDetails(elements);
            try
            {
                // If activation throws, the error is logged and cancel stays true, so the purge is
                // abandoned.
                cancel = !_prgDialog.activate();
            }
            catch (Exception e)
            {
                LogHolder.log(Log.ERROR, e);
            }
            }
            else
            {
                // Nothing selected: an alert is shown and cancel stays true.
                sm.getAlertHandler().alert
                (2, MSG_PURGE_EMPTY);
            }
            
            if(cancel)
            {
                setBusy(false);
                LogHolder.debug("Setting Operation In Progress false");
                operationInProgress = false; 
                return;
            }
            // The versions-to-keep count is read once, after the dialog closes, for both runnables
            // to share.
            final int nKeep = _prgDialog.getVersionsToKeep();
            Runnable r = new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                        PEOperationHandler pe = 
                            (PEOperationHandler) sm.getCADOperationHandler();
                            pe.purgeInDirectory(c, elements, nKeep);
                    }
                    catch (UserInterruptException e)
                    {
                    }	
                    catch (Exception e)
                    {
                        sm.getAlertHandler().alert(e, MSG_PURGE_FAIL);
                    }
                    finally
                    {
                        // Collection entries are removed only when fewer than one version is kept
                        // and the collection comes from a directory; with a keep count of 2 the
                        // elements stay listed.
                        if (nKeep < 1)
                        {
                            if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                        {
                            c.removeAll(elements, null);
                            c.setInterruptibleOperation(null);		
                            setEnabledContinue(false);		
                        }
                        }
                    }
                }
            };
            final Runnable swingr = new Runnable()
            {
                @SuppressWarnings({ "synthetic-access", "static-access" })
                public void run()
                {
                    getTable().clearSelection();
                    // The table is re-read under the same condition used in the worker.
                    if (nKeep < 1 &&
                    c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                    {
                        getOperationCollectionModel().
                        handleOperationCollectionChanged(getTable());
                    }
                    LogHolder.debug("Setting Operation In Progress false");
                    operationInProgress = false;
                }
            };
    
            try
            {
                invokeOnSeparateThread(r, swingr);
            }
            catch (Exception dummy)
            {
                LogHolder.debug("Error purging files, ", dummy);
                LogHolder.log(Log.DEBUG, dummy);
            }
            
            setBusy(false);
        }
        else
        {
            LogHolder.debug("Operation In Progress "+operationInProgress+" "+
                "RefreshInProgress"+" "+ rm.getRefreshInProgress());
                ah.alertMessage(AlertHandler.INFO,
                rb.getString(MSG_OPERATION_IN_PROGRESS),null,false);
        }
    }

    /**
     * Starts the purge process by calling doPurge().
     */
    public void getPurged()
    {
        // Public entry point that runs the same guarded purge as the Purge button.
        doPurge();
    }
    
    /**
     * Executes the "Update" operation for the given directory.
     *
     * @param	c	SyncCollection to update
     *
     */
    private void update(final SyncCollection c)
    {
        // Performance logging; the perf sum begun here is printed at the dependency dialog and at
        // completion.
        LogHolder.log(Log.INFO,
            "PERF: Update Files Button Clicked");
        LogHolder.entering("SyncDialog.update");
        LogHolder.beginPerfSum();

        // Declared outside the try so the catch block can report which check-outs were incomplete.
        CheckOutCollection co = null;

        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
        OperationMonitor om = sm.getOperationMonitor();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();
        if(!operationInProgress && !rm.getRefreshInProgress())
        {
            LogHolder.debug("Setting Operation In Progress true");
            operationInProgress = true;
            // The result sets are created empty before the try, so the later isEmpty and size
            // checks work even when the update never starts.
            CheckOutResult cor = new CheckOutResult();
            cor.c = co;
            cor.completedCheckOut = new HashSet();
            cor.completedOpen = new HashSet();
            cor.skippedCheckOut = new HashSet();
            cor.skippedOpen = new HashSet();
            try
            {
                // The check-out target is the directory collection's own directory, or the CAD
                // handler's default for session collections.
                co = sm.newCheckOutCollection();
                if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                    co.setTargetDirectory(c.getTargetDirectory());
                else
                {
                PEOperationHandler pe =
                    (PEOperationHandler) sm.getCADOperationHandler();
                co.setTargetDirectory(pe.getDefaultTargetDirectory());
                }
                ((PECheckOutCollection) co).setOpenAll
                (((PECheckOutCollection) c).isOpenAll());
                // Open-all and show-dependencies are copied from the sync collection so the
                // check-out behaves as the user chose.
                co.setShowDependencies(c.isShowDependencies());
                co.setFilter(sm.getFilterManager().getCheckOutFilter());

                // Include only models flagged as operands
                co.add(c, new ObjectFilter()
                {
                    public Object filter(Object obj)
                    {
                    CheckOutElement elem = (CheckOutElement) obj;
                    if (!elem.isOperand())
                        obj = null;
                    return obj;
                    }
                });

                // if no files and no load, warn and exit
                if (co.getSize() == 0 && !c.isLoadRequested())
                {
                    // With no operands and no load request there is nothing to do; the flag is
                    // reset before this early return.
                    ah.alert(AlertHandler.INFO, MSG_NOTHING);
                    LogHolder.debug("Setting Operation In Progress false");
                    operationInProgress = false;
                    return; // early exit on error
                }

                // This next block executes only if there are files
                if (co.getSize() > 0)
                {
                    // File identities are checked and file names updated before any dependency
                    // lookup.
                    RenameHelper h = sm.newRenameHelper();
		    h.validateConsistentIdentity(co, false, true);
		    
		    SOAOperationHandler iman = 
			(SOAOperationHandler) sm.getPDMOperationHandler();
		    iman.updateFileNames(co, iman.newObjectFilterForSameDirectory());
                    if (!co.isShowDependencies())
                    {
                        // When the dependencies dialog will not be shown, comments are collected
                        // here; declining aborts with UserCancelException.
                        if (!SOACheckOutDialog.promptComments(this, co))
                            throw new UserCancelException();
                    }
                    Collection dependencies = new ArrayList();
                    co.setRoots((ObjectFilter) null);
                    
                    // Every operand is marked as preferred in its PDM info.
                    Iterator iter = co.getIterator();
                    while (iter.hasNext())
                    {
                        ((OperationElement) iter.next()).
                            getPDMInfo().setPreferred(true);
                    }
                    
                    boolean useDialog = false;
                    
                    // Drives the probe loop below, which repeats until the answer is TRUE or
                    // FALSE.
                    ThreeState newDependencies = ThreeState.UNKNOWN;
                    try
                    {
                        LogHolder.debug
                        ("Looking for dependencies of update operands");
                        // While this is set, elements newly added to co are also recorded in
                        // dependencies; the finally block unsets it.
                        co.setNewElementCollection(this, dependencies);
                        // References are looked up through c's reference collection combined with
                        // a simple reference collection over c, and the same reference set wraps
                        // the check-out operand filter.
                        final ReferenceOperationCollection ref =
                            new ReferenceCollectionCollection
                            (c.getReferenceOperationCollection(),
                                new SimpleReferenceCollection(c));
                        
                        co.setReferenceOperationCollection(ref);
                        OperationElementSimpleFilter f =
                            sm.getFilterManager().getCheckOutOperandFilter();
                        f = new ReferenceCollectionOperandFilter(f, ref);
                        co.setOperationFlagFilter(f);
                        
                        InterruptibleOperation op = sh.addFromPDM(true, f, co);       
                        // With a limit of 1, each executeOperation step adds about one element, so
                        // hasNewDependency can decide early. Example: the first step adds root A,
                        // which is absent from a directory collection and is a master, so the
                        // answer is TRUE and the loop ends.
                        op.setLimit(1); // want one element to quickly execute
                                            // to find the next dependency op
                        
                        do
                        {
                        InterruptibleOperationHelper.executeOperation
                            (op, co, true, false); 
                        
                            // Don't monitor op; might contain tons of data!
                            newDependencies = hasNewDependency(co, c);
                        }
                        while (newDependencies.isUnknown());
                        
                        if (newDependencies.isTrue())
                        {
                        // Once new dependencies are confirmed, the remaining work runs under the
                        // monitor; if work is still left afterwards, the dialog is needed.
                        InterruptibleOperationHelper.executeOperationWithMonitor
                            (op, co);
                        if (op.hasMore())
                            useDialog = true;
                        }
                    }
                    catch (UserPauseException e) 
                    {
                        // A pause by the user also routes to the dependencies dialog.
                        useDialog = true; 
                    }
                    finally
                    {
                        co.setNewElementCollection(this, null);
                    }
                    
                    iter = dependencies.iterator();
                    while (iter.hasNext())
                    {
                        CheckOutElement elem = (CheckOutElement) iter.next();
                        if (c.contains(elem.getCADIdentifier()))
                        {
                            // Dependencies already present in the sync collection are removed, so
                            // the confirmation lists only new ones.
                            iter.remove();
                            LogHolder.debug("Update operand depends on local "
                                + "dependency ", elem);
                        }
                        else
                        {
                            LogHolder.debug("Update operand depends on new "
                                + "dependency ", elem);
                        }
                    }
                    
                    if (newDependencies.isTrue())
                        useDialog = true;
                    else
                        LogHolder.debug("No new dependencies needed for update");
                    
                    // The dialog is used only when new dependencies or pending work exist and
                    // dependency display is on; declining either prompt aborts with
                    // UserCancelException.
                    if (useDialog && co.isShowDependencies())
                    {
                        MessagePrinter mp =
                        new ListPrinter(MSG_NEW_DEPENDENCIES_DETAIL,
                        dependencies, new String[] { LBL_COLUMN_MODEL });
                        boolean ok = ah.confirmOKCancel
                        (2, MSG_NEW_DEPENDENCIES,
                         mp);
                        LogHolder.printPerfSum("Manager Dependencies dialog");
                        if(!ok)
                        {
                            throw new UserCancelException();
                        }
                        else
                        {
                            LogHolder.debug
                                ("New dependencies; displaying GUI");
                            boolean okFlag = UpdateDependenciesDialog.display
                                (GUIUtil.title(LABEL_DEPENDENCIES_TITLE), co);
                            // Filter and rule panels are refreshed because the dependencies dialog
                            // may have changed their settings.
                            _filters.updatePanel();
                            _rulePanel.updatePanel();

                            if (!okFlag)
                                throw new UserCancelException();
                        }
                    }
                    else
                        LogHolder.debug("Dependencies GUI will not be used");

                    if (!SOACheckOutDialog.promptComments(this, co))
                    {
                        throw new UserCancelException();
                    }
                }

                // This block executes even when there are no file operands
		sh.resolveCompleteFamilyTable(co, false);
                // With a background export helper, the helper runs the whole update and the inline
                // update, open and bookkeeping below are skipped.
                BackgroundExportHelper bh = co.getBackgroundExportHelper();
                try
                {
                    if (bh == null)
                    { 
                        Iterator iter = co.getIterator();
                        while(iter.hasNext())
                        {
                            OperationElement elem = (OperationElement) iter.next();
                                // Each model to be updated is marked as not in session in the
                                // registry before the update.
                                sm.getRegistry().setInSession(elem, false);
                        }
                        
                        sh.update(co, cor);
                        
                        // When a load is requested, operation flags are cleared on sync elements
                        // that are also being checked out; then the collection is opened and the
                        // opened models are marked loaded in the registry.
                        if (c.isLoadRequested())
                        {
                            iter = c.getIterator();
                            
                            while(iter.hasNext())
                            {
                                OperationElement elem = (OperationElement) iter.next();
                                if(co.contains(elem.getCADIdentifier()))
                                {
                                    elem.clearOperationFlags();
                                }
                            }
                            
                            sm.getCADOperationHandler().open(c, cor.completedOpen);
                            PEModelActionListener.setLoadFlagInRegistry(cor.completedOpen, true);
                        }
                    }
                    else
                    {
                        bh.execute(co);
                    }
                }
                finally
                {
                    // Flags are cleared only for completed check-outs and opens, so failed
                    // elements keep their flags for another attempt.
                    co.clearOperationFlags(cor.completedCheckOut);
                    co.clearOperationFlags(cor.completedOpen);
                    c.clearOperationFlags(cor.completedCheckOut);
                    c.clearOperationFlags(cor.completedOpen);
                    if (bh == null)
                    {
                        Iterator iter = c.getIterator();
                        while (iter.hasNext())
                        {
                            OperationElement elem = (OperationElement) iter.next(); 
                            if (co.contains(elem.getCADIdentifier()))
                            {
                                // Reserved state of each updated element is reset to unknown so it
                                // is read again.
                                SOAInfo info = (SOAInfo) elem.getPDMInfo(); 
                                info.setReserved(ThreeState.UNKNOWN);
                            }
                        }

                        // Add checked out master files to the current
                        // collection
                        if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                        {
                            // Example: completed check-outs M1 (a master) and P1 (not a master);
                            // the filter keeps only M1, which is added and then made a root below.
                            c.add(co,
                            new ObjectFilter()
                            {
                            public Object filter(Object obj)
                            {
                                OperationElement elem = (OperationElement) obj;
                                CADIdentifier id = elem.getCADIdentifier();
                                if (!cor.completedCheckOut.contains(id))
                                        obj = null;
                                if (!elem.isMaster())
                                    obj = null;
                                return obj;
                            }
                            });

                            // Make checked out models roots of the collection
                            for (Iterator idIter = cor.completedCheckOut.iterator();
                                idIter.hasNext();)
                            {
                                CADIdentifier cadID = (CADIdentifier) idIter.next();
                                LogHolder.debug(" * CADIdentifier = ", cadID);
                                if (c.contains(cadID))
                                {
                                    c.addRoot(cadID);
                                }
                            }
                        }
                        // In-CAD state is cleared, stamps are updated and the registry is saved,
                        // all only on the inline path.
                        c.clearInCAD();
                        sh.updateStamps(c);
                        sm.getRegistry().saveRegistry();
                    }
                }

                // If skipped models encountered, display appropriate message
                if (!cor.skippedCheckOut.isEmpty() && !cor.skippedCheckOutAlerted)
                {
                    MessagePrinter mp = new ListPrinter(
                        MSG_CHECKOUT_SKIPPED_DETAIL, cor.skippedCheckOut,
                        new String[] { LBL_COLUMN_MODEL });
                    ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED, mp);
                    cor.skippedCheckOutAlerted = true;
                }
                else if (!cor.skippedOpen.isEmpty() && !cor.skippedOpenAlerted)
                {
                    MessagePrinter mp = new ListPrinter(
                        MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL, cor.skippedOpen,
                        new String[] { LBL_COLUMN_MODEL });
                    ah
                        .alert(AlertHandler.INFO, MSG_CHECKOUT_SKIPPED_DISPLAY,
                            mp);
                    cor.skippedOpenAlerted = true;
                }

                // Debug messages about models not exported or opened
                if (cor.completedCheckOut.isEmpty())
                {
                    LogHolder.debug("No models exported while updating ", c);
                }
                else if (cor.completedOpen.isEmpty())
                {
                    LogHolder.debug("No models opened while updating ", c);
                }

                // Show a popup message with the lists of actions taken
                if (bh == null)
                {
                    // The summary popup appears only on the inline path.
                    new CheckOutPrinter(cor, null).showAlertMessage();
                }
            }
            catch (UserInterruptException e)
            {
            }
            catch (Exception e)
            {
                ah.alert(e, MSG_UPDATE_FAIL);
                if (co != null)
                {
                    // Example: 5 operands with 3 completed check-outs gives the incomplete
                    // check-out report; if all 5 completed and a load was requested, the
                    // incomplete open report is shown instead.
                    if (cor.completedCheckOut.size() != co.getSizeOperands())
                    {
                        MessagePrinter mp = new IncompleteOperationPrinter(
                            MSG_CHECKOUT_INCOMPLETE_DETAIL, co,
                            cor.completedCheckOut, new CheckOutPrinter(cor, null));
                        ah.alert(AlertHandler.INFO, MSG_CHECKOUT_INCOMPLETE,
                            mp);
                    }
                    else if (c.isLoadRequested())
                    {
                        MessagePrinter mp = new IncompleteDisplayPrinter(
                            MSG_OPEN_INCOMPLETE_DETAIL, co, cor.completedOpen,
                            new CheckOutPrinter(cor, null));
                        ah.alert(AlertHandler.INFO, MSG_OPEN_INCOMPLETE,
                            mp);
                    }
                }
            }

            // Reached after success and after handled exceptions; the early return for nothing to
            // update skips it.
            om.disable();
            
            LogHolder.debug("Setting Operation In Progress false");
            operationInProgress = false;
            LogHolder.exiting("SyncDialog.update");
            LogHolder.log(Log.INFO,
                "PERF: Update Directory Dialog is refreshed");
            LogHolder.printPerfSum("Manager complete");
        }
        else
        {
            LogHolder.debug("Operation In Progress "+operationInProgress+" "+
            "RefreshInProgress"+" "+ rm.getRefreshInProgress());
            ah.alertMessage(AlertHandler.INFO,
            rb.getString(MSG_OPERATION_IN_PROGRESS),null,false);
        }
    }

    /**
     * Determines whether new CAD dependencies exist among files
     * currently managed by the given directory.
     *
     * @param	co	CheckOutCollection prepared for checkout operation
     * @param	ref	corresponding SyncCollection being updated
     *
     * @return	ThreeState.TRUE if new dependencies, FALSE if not found, or
     *		UNKNOWN if new dependencies might exist
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private ThreeState hasNewDependency
	(CheckOutCollection co, SyncCollection ref)
    {
	// Three-state probe: for each root, a root missing from ref is judged by isNewDependency; a
	// root with incomplete relations gives UNKNOWN; then each child missing from ref is judged.
	// FALSE is returned only when every root has all its relations and nothing new is found.
	Iterator iter = co.getIteratorRootOnly();
	while (iter.hasNext())
	{
	    OperationElement elem = (OperationElement) iter.next();
	    CADIdentifier id = elem.getCADIdentifier();
	    
	    // step 1
	    if (!ref.contains(id))
	    {
		ThreeState isNew = isNewDependency(elem, co, ref);
		// TRUE or UNKNOWN ends the search at once; only FALSE moves on to the next check.
		if (isNew.isTrueOrUnknown()) // true or unknown...
		    return isNew; // should terminate algorithm
	    }

	    // step 2 - look at all relationships, exit if incomplete
	    if (!elem.hasAllRelations())
		return ThreeState.UNKNOWN; // should terminate algorithm

	    CADRelation[] rels = elem.getRelations();
	    for (int i = 0; i < rels.length; i++)
	    {
		CADIdentifier childID = rels[i].getChild();
		if (!ref.contains(childID)) // step 2
		{
		    OperationElement childElem = co.get(childID);
		    // A child absent from co is skipped, so it counts as no new dependency.
		    if (childElem == null)
		      LogHolder.debug("Determining whether ", elem,
			    " has new dependencies, but child ",
			    childID, " is missing, presumed filtered out");
		    else // process a non-null child
		    {
			ThreeState isNew = isNewDependency(childElem, co, ref);
			if (isNew.isTrueOrUnknown()) // true or unknown...
			    return isNew; // should terminate algorithm
		    }
		}
	    }
	}

	LogHolder.debug("No new dependencies for models being updated");
	return ThreeState.FALSE; // exited loop with no new dependencies
    }

    /**
     * Determines whether the given element is a new dependency; assumes not null.
     *
     * @param	elem	OperationElement that is new or
     *			has missing relation
     * @param	co	CheckOutCollection prepared for checkout operation
     * @param	ref	corresponding SyncCollection being updated
     *
     * @return	ThreeState.TRUE if new dependencies, FALSE if not found, or
     *		UNKNOWN if new dependencies might exist
     */
    private ThreeState isNewDependency(OperationElement elem,
	CheckOutCollection co, SyncCollection ref)
    {
	// In a session collection, anything absent from ref counts as new; in a directory collection
	// the element needs complete relations, and then a master is new while a non-master is judged
	// by its master chain.
	if (ref.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
	{
	    if (!elem.hasAllRelations())
		return ThreeState.UNKNOWN;
	    if (elem.isMaster())
	    {
		// step 3
		LogHolder.debug(elem, " is a master and is missing from "
		    + "directory, therefore new dependency");
		return ThreeState.TRUE; // must be a new master
	    }
	    else // use CAD master reference to find new dependency
		return hasNewDependencyMaster(elem, co, ref);
	}
	else
	{
	    LogHolder.debug(elem, " is missing, therefore new dependency");
	    return ThreeState.TRUE;
	}
    }

    /**
     * Determines whether a new master dependency is found; assumes not master.
     *
     * @param	elem	OperationElement that is new or has missing relation
     * @param	co	CheckOutCollection prepared for checkout operation
     * @param	ref	corresponding SyncCollection being updated
     *
     * @return	ThreeState.TRUE if new dependencies, FALSE if not found, or
     *		UNKNOWN if new dependencies might exist
     */
    private ThreeState hasNewDependencyMaster(OperationElement elem,
	CheckOutCollection co, SyncCollection ref)
    {
	// Without complete relations the master link may be unknown, so the answer is UNKNOWN.
	if (!elem.hasAllRelations()) // parent is needed
	    return ThreeState.UNKNOWN;

	CADIdentifier masterID = elem.getMasterDependency();
	OperationElement masterElem = co.get(masterID);
	// A master that is not in co is treated as filtered out and counts as no new dependency.
	if (masterElem == null)
	{
	    LogHolder.debug("Determining whether ", elem,
		" has new dependencies, but master ", masterID,
		" is missing, presumed filtered out");
	    return ThreeState.FALSE;
	}
	else
	{
	    if (masterElem.isMaster())
	    {
		// step 3
		ThreeState isNew = ref.contains(masterID) ?
		    ThreeState.FALSE : ThreeState.TRUE;
		LogHolder.debug(elem, " has master ", masterElem,
		    ", therefore new dependency decision is ", isNew);
		return isNew;
	    }
	    else
		return hasNewDependencyMaster(masterElem, co, ref);
	}
    }

    /**
     * Action invoked on OK.
     **/
    @SuppressWarnings({ "rawtypes", "unchecked" })
	protected void okAction()
    {
	LogHolder.entering("SyncDialog.okAction");
	// Status is cleared first, so an early return leaves display with a false result.
	setStatus(false);
	stopEditing();

	SyncCollection c = (SyncCollection)
	    getOperationCollectionModel().getOperationCollection();

	ServiceManager sm = ServiceManagerHolder.get();
	AlertHandler ah = sm.getAlertHandler();

	// Use the configured default for showing dependencies
	c.setShowDependencies(sm.getConfig().getCheckOutDependenciesShow());
	
	Validator v = new FileCheckOutValidator(c);
	if (!v.validate())
	{
	    // Declining the unsaved-changes prompt stops the update before any rename.
	    if (!ah.confirmValidatorOKCancel
		(MSG_CHECKOUT_UNSAVED_CHANGES, MSG_CHECKOUT_UNSAVED_CHANGES,
		MSG_CHECKOUT_UNSAVED_CHANGES_DTL,
		MSG_CHECKOUT_UNSAVED_CHANGES_DTL, v))
	    {
		return; // early exit on error
	    }
	}

	// Check for consistent instance IDs and perform rename just in case
	RenameHelper h = sm.newRenameHelper();
	boolean validRename = true;
	// Directory collections check identity for every element; session collections use a validator
	// with setRequireNone.
	if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
	{
	    validRename = h.validateConsistentIdentityForAll(c);
	}
	else
	{
	    ConsistentIdentityValidator civ =
		new ConsistentIdentityValidator(c);
	    civ.setRequireNone();
	    validRename = h.validateConsistentIdentity(c, civ);
	}
	// Renames found by the helper are applied before the validity check, so they take effect even
	// when the update is then abandoned.
	renameOperationElements(h.getCADIdentifierMap());
	if (!validRename)
	    return;

	// Return without performing operation if there is an issue with
	// models about to be opened
	 if (!FolderTreeDialog.validateSafeToOpen(c.getIterator(), false, true))
	{
	    return; // early exit on error
	}
	Iterator iter = c.getIterator();
        ArrayList elemsList = new ArrayList();
	
           // All elements are copied into an array for the instance/generic option handling.
           OperationElement[] elems = new OperationElement[c.getSize()];
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                elemsList.add(elem);    
            }
            elemsList.toArray(elems);
	// Handle instance-based options
	try
	{
	    // Failures here are only logged, and the update goes ahead.
	    SOADatasetHelper.setInstanceOrGeneric(elems);
	}
	catch (CADPDMException e)
	{
	    LogHolder.debug(e);
	}
	
	Runnable r = new Runnable()
	{
	    @SuppressWarnings("synthetic-access")
        public void run()
	    {
		// update runs its own busy check and resets the flag when it finishes.
		update(c);
	    }
	};
	Runnable swingr = new Runnable()
	{
	    @SuppressWarnings({ "synthetic-access", "static-access" })
        public void run()
	    {
		// The follow-up raises the application's windows, clears the selection and re-reads the
		// collection into the table.
		GUIUtil.raise();
		getTable().clearSelection();
		getOperationCollectionModel().handleOperationCollectionChanged(getTable());
	    }
	};

	try
	{
	    invokeOnSeparateThread(r, swingr);
	}
	catch (Exception dummy)
	{
	    LogHolder.debug("Error updating files, ", dummy);
	    LogHolder.log(Log.DEBUG, dummy);
	}

        // The registry is saved on this thread once the update has been handed off.
        sm.getRegistry().saveRegistry();

	LogHolder.exiting("SyncDialog.okAction");
    }

    /**
     * No-op; display calls it on each newly created instance.
     */
    public void reset() throws CADPDMException
    {
    	
    }
    
    /**
     * Creates (if necessary), initializes (if necessary),
     * displays, and manages the dialog. If the dialog already exists,
     * it is restored and brought to the front.
     *
     * @param	c		SyncCollection for Update operation.
     *
     * @return	the status of the dialog when it is closed, false if the
     *		dialog was already displayed.
     *
     * @exception CADPDMException	If an error occurs
     *
     */
    public static boolean display(final SyncCollection c)
	throws CADPDMException, InterruptedException, InvocationTargetException
    {
	boolean result = false;
	     
	// Only the first caller builds and shows the window; the result comes from getStatus after
	// setVisibleAndWait returns, and then the window is deregistered, disposed and _dialog cleared
	// so a later call builds a new one.
	if (_dialog == null)
	{
	    createDialog(c);
	    _dialog.reset();
        // The auto-execute request is acted on once and then cleared on the collection.
        if(c.isAutoExecute())
        {
            _dialog.doOshte();
            c.setAutoExecute(false);
        }
	    
	    getColumnMappingValues(c);
		
	    GUIUtil.addRelatedWindowAndRaise(_dialog);
	    LogHolder.printPerfSum("Manager dialog");
	    LogHolder.log(Log.INFO,
			"PERF: Manager Dialog Displayed");
	    _dialog.setVisibleAndWait();

	    result = _dialog.getStatus();
		
	    GUIUtil.removeRelatedWindow(_dialog);
	    _dialog.dispose();
	    _dialog = null;
	}
	else // dialog is already created...
	{
			// A repeat call restores and raises the existing window on the event thread and
			// returns false.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					_dialog.setState(Frame.NORMAL);
					_dialog.toFront();
					_dialog.repaint();
				}
			});
	}
	
	return result;
    }

	/**
	 * Conditionally (statically) creates the component of the dialog.
	 *
	 * @param	c		SyncCollection
	 *
	 * @exception CADPDMException	If an error occurs
	 *
	 */
	private synchronized static void createDialog(final SyncCollection c) throws CADPDMException
	{
		// Checked again inside the synchronized method so concurrent callers create only one
		// instance.
		if (_dialog == null)
		{
			_dialog = new SyncFrame(c);
			
			_dialog.addWindowFocusListener(new WindowFocusListener()
			{

				// Whenever the window gains focus, the operation type is switched back to MANAGER;
				// the constructor read this type for the title and for manager mode.
				public void windowGainedFocus(WindowEvent e)
				{
					if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
					{
						ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
					}
				}

				public void windowLostFocus(WindowEvent e)
				{
				}
			});
			
			// Centered only once, when created.
			GUIUtil.center(_dialog);
		}
	}
	
	private class FolderOpenListener extends MouseAdapter
        {
            FolderOpenListener()
            {
            }
    
            public void mouseClicked(MouseEvent e)
            {
        	// Reacts only to double clicks that land on a row.
        	if (e.getClickCount() == 2)
        	{
        	    // Equality with BUTTON1_MASK means a held modifier key makes the click not match.
        	    if(e.getModifiers() == InputEvent.BUTTON1_MASK)
        	    {
            		JTable table = SyncFrame.this.getTable();
                        int row = table.rowAtPoint(e.getPoint());
                        if (row >= 0)
                        {
                          OperationElement elem = (OperationElement)
                        	_model.getOperationElementAt(row);
                        }
        	    }                       
        	}
            }
        }

	/**
         * Adds the given OperationCollection to the stack, or updates it
         * there, and resets the model.
         *
         * @param	c	new OperationCollection
         *
         **/
        private void addOrUpdateFolder(OperationCollection c)
        {
            // The collection is added to or updated in the stack, then the model is reset so the
            // table rebuilds.
            _stack.addOrUpdateFolder(c);
            
            _model.resetOperationCollectionModel();
        }  
	
	/**
         * Renames occurrences of local identifier with CAD identifier for
         * each occurrence of identifiers key in collections.
         *
         * @param	identifiers	map from local identifier
         *			to CAD identifier for rename.
         *
         **/
        private void renameOperationElements(Map identifiers)
        {
            OperationCollectionModel ocm = getOperationCollectionModel();
            // The model renames its current collection first.
            ocm.renameOperationElements(identifiers);

            // rename for all collections
            SyncCollection c0 = (SyncCollection)
        	ocm.getOperationCollection();
            // For a directory collection the rename stops here; otherwise every other session
            // collection in the stack is renamed too, skipping the current one (already renamed)
            // and any directory collections.
            if (c0.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
        	return;

            // get all collections from stack
            ComboBoxModel cbm = _stack.getFolderListModel();
            int n = cbm.getSize();
            for (int i = 0; i < n; i++)
            {
        	SyncCollection c = (SyncCollection)
        	    (cbm.getElementAt(i));
        	if (c != c0)
        	{
        	    if (c.getRootSource() != SynchronizationHandler.NOT_IN_SESSION)
        		c.rename(identifiers);
        	}
            }
        }

        /**
         * Performs a Refresh operation.
         *
         **/     
        public void doRefresh()
        {
            LogHolder.log(Log.INFO,
            "PERF: Manager Refresh Button Clicked");
            LogHolder.entering("SyncFrame.doRefresh");
            
            ServiceManager sm = ServiceManagerHolder.get();
            AlertHandler ah = sm.getAlertHandler();
            SOAServiceManager ism = SOAServiceManagerHolder.get();
            SOARefreshManager rm = ism.getSOARefreshManager();
            // Same busy guard as the other actions.
            if(!operationInProgress && !rm.getRefreshInProgress())
            {
                LogHolder.debug("Setting Operation In Progress true");
                operationInProgress = true;
        
                try
                {
                    final OperationCollectionModel ocm = getOperationCollectionModel();
                    SyncCollection c = (SyncCollection) 
                    getOperationCollectionModel().getOperationCollection();
                    final File dir = c.getTargetDirectory();
                    // A fresh collection for the same target directory with the update filter;
                    // executeAddDirectory fills it and adds it to the stack.
                    final SyncCollection co = sm.newSyncCollection();
                    co.setFilter(sm.getFilterManager().getUpdateFilter());
                    co.setTargetDirectory(dir);
                    stopEditing();
                    getTable().clearSelection();
                    
                    setBusy(true);
                    
                    // The monitor is enabled and started before the worker runs.
                    final OperationMonitor om = sm.getOperationMonitor();
                    om.enable(null);
        
                    om.start("com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh", -1);
                    
                    // Refresh and reread the directory on a separate thread
                    Runnable r = new Runnable()
                    {
                        @SuppressWarnings("synthetic-access")
                        public void run()
                        {
                            try
                            {
                                ocm.refreshOperationCollection();
                                // This call runs on the background thread with the
                                // operation-in-progress flag still set. executeAddDirectory does
                                // not check the flag, and it clears the flag when its read ends
                                // or the directory is invalid.
                                executeAddDirectory(dir,co);
                            }
                            catch (Exception e)
                            {
                                // A failed refresh is reported with no message key, and the flag
                                // is reset because executeAddDirectory did not run to reset it.
                                ServiceManagerHolder.get().getAlertHandler().alert(e, null);
                                operationInProgress = false;
                            }
                        }
                    };
                    
                    Runnable swingr = new Runnable()
                    {
                        public void run()
                        {
                            // The follow-up re-reads the model's collection into the table.
                            ocm.handleOperationCollectionChanged(getTable());
                        }
                    };
                    
                    invokeOnSeparateThread(r, swingr);
                } 
                catch (Exception dummy)
                {
                    LogHolder.debug("Error during refresh: ", dummy);
                    LogHolder.log(Log.DEBUG, dummy);
                    // A failure while setting up or starting the refresh resets the flag.
                    operationInProgress = false;
                }
                finally
                {
                    // Busy is cleared whether or not the refresh started.
                    setBusy(false);
                }
                LogHolder.exiting("SyncFrame.doRefresh");
                LogHolder.log(Log.INFO,
                "PERF: Manager Dialog is refreshed");
            }
            else
            {
                LogHolder.debug("Operation In Progress "+operationInProgress+" "+
                    "RefreshInProgress"+" "+ rm.getRefreshInProgress());
                ah.alertMessage(AlertHandler.INFO,
                	sm.getResourceBundle().getString(MSG_OPERATION_IN_PROGRESS), null, false);
            }
        }
        
        public static boolean isLaunched()
        {     
            boolean result = false;

            // True only when the shared instance exists and is showing; a minimized but live
            // window still counts when isShowing reports it.
            if(_dialog != null && _dialog.isShowing())
                result = true;

            return result;
        }
}
