package com.solneno.ipemsoatwm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.EmptyColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModelCacheManager;
import com.solneno.cadpdm.gui.FileCountStatusPanel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.IsInCADIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.gui.TableFilterPanel;
import com.solneno.cadpdm.gui.TableFilterStatusPanel;
import com.solneno.cadpdm.pe.gui.PEPurgeDialog;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.CADVersionColumnModelUpdate;
import com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.RibbonBarButton;
import com.solneno.gui.TableHeaderBorder;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionModelEvent;
import com.solneno.cadpdm.gui.OperationCollectionModelListener;
import com.solneno.cadpdm.gui.TableEmptyColumnAdjuster;
import com.solneno.cadpdm.gui.TextSearchColumnFilter;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOARegistryUpdator;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.FlatColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.gui.RibbonBar;
import com.solneno.gui.RibbonBarButtonGroup;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableColumn;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.gui.CacheManagerTableFilterModel;
import com.solneno.cadpdm.gui.TableFilterModel;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.gui.JComponentBox;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand;
import com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.util.FileUtil;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import java.util.Collection;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEVersionFileRenameManager;
import com.solneno.cadpdm.pe.gui.PEFileVersionDialog;
import com.solneno.ipemsoa.GetDrawingCommand;
import java.lang.reflect.InvocationTargetException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.FileCheckOutValidator;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.ReferenceCollectionCollection;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.SimpleReferenceCollection;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.filters.ReferenceCollectionOperandFilter;
import com.solneno.cadpdm.pe.PEToolkitListModelsCmd;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.ipemsoa.gui.UpdateDependenciesDialog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.UserPauseException;
import java.util.HashMap;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.soa.RefreshWorkspaceCommand;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.ipemsoa.ConsistentIdentityValidatorForCacheManager;
import javax.swing.SwingUtilities;
import com.solneno.cadpdm.soa.SOABracketHelper;

@SuppressWarnings("serial")
public class TCMDialog extends OperationCollectionDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Checked by the no-argument doRefresh() and by canRefresh(); while it is true an automatic
     * refresh returns at once without touching the table.
     */
    private boolean _isActive =  false;
    /**
     * Table model built once in createOperationCollectionModel() around the incoming collection;
     * display() later swaps only the collection inside it, so listeners and columns attached to it
     * stay in place for the life of the dialog.
     */
    private OperationCollectionModel _model = null;
	//The Ribbon Bar buttons
	private RibbonBarButton _delBtn = null;
    private RibbonBarButton _prgBtn = null;
    private RibbonBarButton _expBtn = null;
    private RibbonBarButton _impBtn = null;
	//Additional buttons for Ribbon bar
	private RibbonBarButton _newWorkspaceBtn = null;
    private RibbonBarButton _delWorkspaceBtn = null;
    private RibbonBarButton _refreshAllWorkspaceBtn = null;
    private RibbonBarButton _refreshWorkspaceBtn = null;
    private RibbonBarButton _updateWorkspaceBtn = null;
    /**
     * Placed below the content panel; it runs cancelAction(), which flushes queued registry writes
     * and, unless the dialog is closing after an update, runs the session macro.
     */
    private JButton _returnToCreoBtn = null;
    /**
     * Scroll pane created by the base class's createTable(true); its viewport is replaced when
     * vertical grid lines are shown, and filterApplied() recolours that viewport while a table
     * filter is active.
     */
    private JScrollPane _tableScrollPane = null;
    /**
     * Overlay label placed above the table in the layered pane;
     * updateNoModelsMatchTableFilterMessage() makes it visible only when a filter is applied and
     * no rows remain.
     */
    private JLabel _tableMessageLabel = null;
    /**
     * Created on the first purge and reused for later ones; doPurge() reads the number of versions
     * to keep from it after the user confirms.
     */
    private PEPurgeDialog _prgDialog = null;
    /**
     * Configuration filter panel built in createConfigurationPanel(); populateInSessionInstances()
     * copies its filter list into the update collection and many getDialogComponent() keys are
     * answered by it.
     */
    private FilterPanel _filters = null;
    /**
     * Table filter panel created in createDialog() around the table's row sorter;
     * collectionChanged() re-runs its filters and the GUI message listener asks it whether a
     * filter is applied.
     */
    private TableFilterPanel _tableFilters = null;
    /**
     * Revision rule panel; executeAddDirectory() hands it each refreshed collection and update()
     * refreshes it after the dependencies dialog closes.
     */
    private SOAConfigurationPanel _rulePanel = null;
    /**
     * Column holding the per-row fetch flag; selectOperand() writes to it, and it is re-bound to
     * the current table in createDialog() and on each selection.
     */
    private FetchColumnModelCacheManager _fetchColumn = null;
    /**
     * Found by type among the standard columns in createColumnModels(); it stays null when none of
     * them is an ItemRevisionColumnModel, and getDialogComponent() then returns null for its key.
     */
    private ItemRevisionColumnModel _revisionColumn = null;
    /**
     * Filler column appended after all real columns; createTable() passes it and its index to the
     * TableEmptyColumnAdjuster.
     */
    private EmptyColumnModel _emptyColumn = null;
    private IsInCADIconColumnModel _isInCADIconColumn = null;
    private CADVersionColumnModelUpdate _cadVersionColumn = null;
    private NewRevisionOrNewVersionInPDMColumnModelCacheManager _newRevisionOrNewVersionInPDMColumn = null;
    /**
     * Index of the filler column, equal to the number of real columns; set in createColumnModels()
     * before the model is built and read again in createTable().
     */
    private int _emptyColumnIndex = 0;
    private ModelAccessColumnModel _statusColumn = null;
    /**
     * Right-hand summary panel; tableRowSelected() fills it with the single selected element or
     * with a marker for no selection or several selected rows.
     */
    private SOASummaryPanel _detailsPanel = null;
    /**
     * The one dialog instance, assigned only by the synchronized createDialog(SyncCollection);
     * static helpers such as getOperationCollection() and the worker runnables dereference it, so
     * they require display() to have run first.
     */
    private static  TCMDialog _dialog = null;
    // instance variable to close this dialog once the operation is completed
    public boolean _closeDialogAfterUpdate = false;
    /**
     * Keys into the resource bundle or alert handler; most methods below repeat the same key text
     * as string literals, so a renamed key has to be changed in both places.
     */
    private static  final String ICON_MINIMIZED        = "com.solneno.ipemsoa.gui.SyncDialog.iconMin";                      //$NON-NLS-1$
    private static  final String ICON_WARNING_REFRESH  = "com.solneno.ipemsoatwm.gui.TCMDialog.iconWarningRefresh";   //$NON-NLS-1$
    private static  final String LABEL_CONFIGURE       = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";     //$NON-NLS-1$
    private static  final String TWM_TITLE             = "com.solneno.ipemsoatwm.gui.TCMDialog.lblTwmTitle";				//$NON-NLS-1$
    private static  final String LABEL_DEPENDENCIES_TITLE    = "com.solneno.ipemsoa.gui.SyncDialog.lblDependenciesTitle";			//$NON-NLS-1$
    private static  final String LABEL_UPDATE                = "com.solneno.ipemsoa.gui.TCMDialog.lblOK";			    //$NON-NLS-1$
    public static final String LABEL_OK                      = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";			        //$NON-NLS-1$
    private static  final String LABEL_DELETE          = "com.solneno.ipemsoa.gui.SyncDialog.lblDelete";					//$NON-NLS-1$
    private static  final String LABEL_VIEW            = "com.solneno.ipemsoa.gui.SyncDialog.lblView";					    //$NON-NLS-1$
    private static  final String LABEL_REFRESH_ALL     = "com.solneno.ipemsoa.gui.SyncDialog.lblRefreshAll";				//$NON-NLS-1$
    private static  final String LABEL_REFRESH         = "com.solneno.ipemsoa.gui.SyncDialog.lblRefresh";					//$NON-NLS-1$
    private static  final String LABEL_CONTINUE        = "com.solneno.ipemsoa.gui.SyncDialog.lblContinue";					//$NON-NLS-1$
    private static  final String LABEL_FETCH           = "com.solneno.ipemsoa.gui.SyncDialog.lblFetch";					//$NON-NLS-1$
    private static  final String LABEL_FETCH_ALL       = "com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll";					//$NON-NLS-1$
    private static  final String LABEL_FETCH_NONE      = "com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone";					//$NON-NLS-1$
    private static  final String LABEL_OPTIONS         = "com.solneno.ipemsoa.gui.SyncDialog.lblOptions";					//$NON-NLS-1$
    private static  final String LABEL_OPEN_ALL        = "com.solneno.ipemsoa.gui.SyncDialog.lblOpenAll";					//$NON-NLS-1$
    private static  final String LABEL_SHOW_DEPENDENCIES = "com.solneno.ipemsoa.gui.SyncDialog.lblShowDep";					//$NON-NLS-1$
    private static final String LABEL_NEW                       = "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblBtnNew";         //$NON-NLS-1$
    private static final String TOOLTIP_NEW                   = "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblNewBtnToolTip";  //$NON-NLS-1$
    private static final String LABEL_RIBBON_BAR_GROUP_WORKSPACE = "com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupWorkspace";     //$NON-NLS-1$
    private static final String LABEL_RIBBON_BAR_GROUP_UTILITIES = "com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupUtilities";     //$NON-NLS-1$
    private static final String LABEL_RETURN_TO_CREO             = "com.solneno.ipemsoa.gui.TCMDialog.lblReturnToCreo";            //$NON-NLS-1$
    private static final String LABEL_DELETEALL                  = "com.solneno.ipemsoa.gui.TCMDialog.lblDeleteAll";  //$NON-NLS-1$
    private static final String LABEL_PURGEALL                   = "com.solneno.ipemsoa.gui.TCMDialog.lblPurgeAll";   //$NON-NLS-1$
    private static final String LABEL_EXPORTALL                  = "com.solneno.ipemsoa.gui.TCMDialog.lblExportAll";  //$NON-NLS-1$
    private static final String LABEL_IMPORTALL                  = "com.solneno.ipemsoa.gui.TCMDialog.lblImportAll";  //$NON-NLS-1$
    private static final String LBL_COLUMN_MODEL                 = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"; //$NON-NLS-1$
    private static final String LBL_DELETEALLCHECKOUT_MODEL    ="com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallCheckoutModel"; //$NON-NLS-1$
    private static final String LBL_DELETEALL_MODEL            ="com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallModel"; //$NON-NLS-1$
    private static final String LABEL_YES                      = "com.solneno.ipemsoa.gui.TCMDialog.lblYes";  //$NON-NLS-1$
    private static final String LABEL_NO                       = "com.solneno.ipemsoa.gui.TCMDialog.lblNo";  //$NON-NLS-1$
    private static final String MSG_PARENT_NOT_UPDATED         = "com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdated";  //$NON-NLS-1$
    private static final String MSG_PARENT_NOT_UPDATED_DTL     = "com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdatedDtl";  //$NON-NLS-1$
    private static final String LBL_COLUMN_OLD_MODEL				 = "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderOldModel"; //$NON-NLS-1$
    private static final String LBL_COLUMN_RENAMED_MODEL	         = "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderRenamedModel"; //$NON-NLS-1$
    private static final String LBL_COLUMN_PARENT_RENAMED_MODEL	 = "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderParentRenamedModel"; //$NON-NLS-1$
    private static final String MSG_OPEN                       = "com.solneno.ipemsoa.gui.SyncDialog.msgOpen";                      //$NON-NLS-1$
    private static final String MSG_LOAD                       = "com.solneno.ipemsoa.gui.SyncDialog.msgLoad";                      //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_NEW                      = "com.solneno.ipemsoatwm.gui.TCMDialog.iconNew";                         //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_NEW_DISABLED             = "com.solneno.ipemsoatwm.gui.TCMDialog.iconNewDisabled";                 //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_DELETE                   = "com.solneno.ipemsoatwm.gui.TCMDialog.iconDelete";                      //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_DELETE_DISABLED          = "com.solneno.ipemsoatwm.gui.TCMDialog.iconDeleteDisabled";              //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_REFRESH_ALL              = "com.solneno.ipemsoatwm.gui.TCMDialog.iconRefreshAll";                  //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_REFRESH_ALL_DISABLED     = "com.solneno.ipemsoatwm.gui.TCMDialog.iconRefreshAllDisabled";          //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_REFRESH                  = "com.solneno.ipemsoatwm.gui.TCMDialog.iconRefresh";                     //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_REFRESH_DISABLED         = "com.solneno.ipemsoatwm.gui.TCMDialog.iconRefreshDisabled";             //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_UPDATE                   = "com.solneno.ipemsoatwm.gui.TCMDialog.iconUpdate";                      //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_UPDATE_DISABLED          = "com.solneno.ipemsoatwm.gui.TCMDialog.iconUpdateDisabled";          //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_DELETE_ALL               = "com.solneno.ipemsoatwm.gui.TCMDialog.iconDeleteAll";                   //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_DELETE_ALL_DISABLED      = "com.solneno.ipemsoatwm.gui.TCMDialog.iconDeleteAllDisabled";           //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_PURGE_ALL                = "com.solneno.ipemsoatwm.gui.TCMDialog.iconPurgeAll";                    //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_PURGE_ALL_DISABLED       = "com.solneno.ipemsoatwm.gui.TCMDialog.iconPurgeAllDisabled";            //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_EXPORT_ALL               = "com.solneno.ipemsoatwm.gui.TCMDialog.iconExportAll";                   //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_EXPORT_ALL_DISABLED      = "com.solneno.ipemsoatwm.gui.TCMDialog.iconExportAllDisabled";           //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_IMPORT_ALL               = "com.solneno.ipemsoatwm.gui.TCMDialog.iconImportAll";                   //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_IMPORT_ALL_DISABLED      = "com.solneno.ipemsoatwm.gui.TCMDialog.iconImportAllDisabled";           //$NON-NLS-1$
    private static final String ICON_RIBBON_BAR_TEAMCENTER_BANNER        = "com.solneno.ipemsoatwm.gui.TCMDialog.iconTeamcenterBanner";            //$NON-NLS-1$
    private static  final String MSG_DIRECTORY_EMPTY     = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty";		    //$NON-NLS-1$
    private static  final String MSG_DIRECTORY_FAIL      = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail";				//$NON-NLS-1$
    private static  final String MSG_DIRECTORY_INVALID   = "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid";			//$NON-NLS-1$
    private static  final String MSG_DELETE_EMPTY        = "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteEmpty";				//$NON-NLS-1$
    private static  final String MSG_DELETE_FAIL         = "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteFail";				    //$NON-NLS-1$
    private static  final String MSG_PURGE_EMPTY         = "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeEmpty";					//$NON-NLS-1$
    private static  final String MSG_PURGE_FAIL          = "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeFail";					//$NON-NLS-1$
    private static  final String MSG_UPDATE_FAIL         = "com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail";					//$NON-NLS-1$
    private static  final String MSG_CHECKOUT_UNSAVED_CHANGES       = "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges";		//$NON-NLS-1$
    private static  final String MSG_NEW_DEPENDENCIES    = "com.solneno.ipemsoa.gui.SyncDialog.msgNewDependencies";			//$NON-NLS-1$
    private static  final String MSG_NEW_DEPENDENCIES_DETAIL = "com.solneno.ipemsoa.gui.SyncDialog.msgNewDependenciesDetail";	//$NON-NLS-1$
    private static  final String MSG_NOTHING             = "com.solneno.ipemsoa.gui.SyncDialog.msgNothing";					//$NON-NLS-1$
    private static  final String MSG_OPERATION_IN_PROGRESS = "com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress";		//$NON-NLS-1$
    private static final String MSG_PURGE_ALL           = "com.solneno.ipemsoa.gui.TCMDialog.msgPurgeAll" ;                 //$NON-NLS-1$
    private static final String MSG_DELETEALL             = "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAll" ;                  //$NON-NLS-1$
    private static final String MSG_DELETEALL_DETAILS     = "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllDetails" ;           //$NON-NLS-1$
    private static final String MSG_DELETEALL_CONFIRMCHECKOUT = "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteConfirmCheckOut" ;   //$NON-NLS-1$
    private static final String MSG_DELETEALL_CONFIRMCHECKOUT_DETAILS = "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllConfirmCheckOutDetails" ; //$NON-NLS-1$
    private static final String MSG_CONFIRM_VERSION_IN_SESSION  =  "com.solneno.ipemsoa.gui.TCMDialog.msgConfirmVersionInSession";
    private static final String MSG_NO_MODEL_MATCH_TABLE_FILTER = "com.solneno.ipemsoa.gui.TCMDialog.msgNoModelsMatchTableFilter"; //$NON-NLS-1$
    private static final String MSG_CHECKOUT_UNSAVED_CHANGES_DTL= "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl"; //$NON-NLS-1$
    private static final String MSG_AUTOREFRESH_INPROGRESS = "com.solneno.ipemsoatwm.gui.TCMDialog.msgAutoRefreshInProgress" ; //$NON-NLS-1$
    protected static final String MSG_COUNT_DISPLAY = "com.solneno.ipemsoatwm.gui.TCMDialog.msgCountDisplay"; //$NON-NLS-1$
    protected static final String MSG_TOTAL_COUNT_DISPLAY = "com.solneno.ipemsoatwm.gui.TCMDialog.msgTotalCountDisplay"; //$NON-NLS-1$
    private static final String MSG_MODELS_NEED_REFRESH = "com.solneno.ipemsoatwm.gui.TCMDialog.msgModelsNeedRefresh" ; //$NON-NLS-1$
    private static final String MSG_INSESSION_MODELS_RENAME = "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename"; //$NON-NLS-1$
    private static final String MSG_INSESSION_MODELS_RENAME_DTL = "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl"; //$NON-NLS-1$
    private static final String MSG_CONFLICT_REQUIRED   = "com.solneno.ipemsoatwm.gui.TCMDialog.msgConflictReqd";  //$NON-NLS-1$
    private static final String TOOLTIP_REFRESH_ALL  = "com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRefAll" ; //$NON-NLS-1$
    private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRef" ; //$NON-NLS-1$
    private static final String TOOLTIP_OK = "com.solneno.ipemsoa.gui.SyncDialog.tooltipOk" ; //$NON-NLS-1$
    private static final String TOOLTIP_DELETE = "com.solneno.cadpdm.gui.TCMWorkSpacePanel.lblDeleteBtnToolTip"; //$NON-NLS-1$
    private static final String TOOLTIP_DELETEALL  = "com.solneno.ipemsoa.gui.TCMDialog.tooltipDeleteAll" ;  //$NON-NLS-1$
    private static final String TOOLTIP_PURGEALL  = "com.solneno.ipemsoa.gui.TCMDialog.tooltipPurgeAll" ;  //$NON-NLS-1$
    private static final String TOOLTIP_EXPORTALL  = "com.solneno.ipemsoa.gui.TCMDialog.tooltipExportAll" ;  //$NON-NLS-1$
    private static final String TOOLTIP_IMPORTALL  = "com.solneno.ipemsoa.gui.TCMDialog.tooltipImportAll" ;  //$NON-NLS-1$
    private static final String TOOLTIP_TABLE_FILTER_STATUS = "com.solneno.ipemsoa.gui.TCMDialog.tooltipTableFilterStatus";//$NON-NLS-1$
    private static final String TOOLTIP_FILE_COUNT_STATUS = "com.solneno.ipemsoa.gui.TCMDialog.tooltipFileCountStatus"; //$NON-NLS-1$
    /**
     * True when the service manager's operation type was MANAGER at construction; operations below
     * force the type back to MANAGER themselves instead of reading this field.
     */
    private boolean _manager = false;
    /**
     * Static busy flag shared by every path that starts an operation; setOperationInProgress()
     * changes it, completeTCMOperation() clears it, and doExport, doImport, doDelete, doPurge and
     * doRefresh refuse to start while it is true.
     */
    private static boolean operationInProgress = false;
    /** Set when the refresh button was clicked */
    private boolean _isRefreshButtonClicked = false;
    /**
     * Separate check-out collection used by an update; populateInSessionInstances() and
     * doOpenVersion() rebuild it, performOkAction() nulls it first, and update() stops at once
     * while it is null.
     */
    private CheckOutCollection _co = null ;
    /**
     * Decides whether the GUI runnables of executeAddDirectory() and okAction() reset the table;
     * okAction() clears it before the update runs, and performOkAction() or
     * restoreModelsFromRegistry() set it true again.
     */
    private boolean _requireGUIRefresh = true;
    /**
     * Static copy of the last count text built by getCountDisplayMessage(); it is shared by all
     * instances because the field is static.
     */
    private static String  _message = "";    //$NON-NLS-1$
    /**
     * Status label next to the workspace selector; it receives the count text and is also told by
     * filterApplied() whether any table filter is active.
     */
    private FileCountStatusPanel _fileCountStatusPanel =  null;
    /**
     * Hidden at first; filterApplied() hands it the icons of the active filters and the current
     * search text.
     */
    private TableFilterStatusPanel _tableFilterStatusPanel =  null;
    /**
     * Background used for the table and its viewport while any table filter or search text is
     * applied; _tableBackgroundColor is restored when none is.
     */
    private Color _tableHighlightColor = new Color(255, 249, 224);
    private Color _tableBackgroundColor = Color.WHITE;
    // Workspace panel for cache
    private TCMWorkSpacePanel _cachePanel = null;
	/**
	 * Text and icon labels put in place of the base class's button pane; setAlertForModelRefresh()
	 * and clearAlertForModelRefresh() are the only writers.
	 */
	private JLabel _lblRefreshAlert = new JLabel() ;
    private JLabel _lblRefreshAlertIcon = new JLabel();
    /**
     * Identifiers of models refreshed so far; an empty set or any displayed row missing from it
     * raises the refresh alert. display() replaces it with the caller's set object, and
     * executeAddDirectory() empties it before the worker fills it again.
     */
    private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();
    /**
     * Old identifier to new identifier for models renamed during the current update; filled in
     * update() only when no model is open in the session, and cleared by resetRenamedModelMaps()
     * in update()'s finally block.
     */
    private Map _renamedModelsMap = null;
    /**
     * Old identifier of a renamed model to a list of its parents' identifiers, taken from the
     * identity validator; identifyUnselectedParentsOfRenamedModels() reads it to find parents that
     * are not being updated.
     */
    private Map _parentMapOfRenamedModels = null;
    /**
     * Created lazily with _dialog and the foreign-model setting by whichever operation needs it
     * first, then shared by open, load, update and update stamping.
     */
    TCMActionHandler _actionHandler = null;
    // Register models for which Teamcenter information is already fetched in cache
    // Will register this with cache at the last moment after loading in the cache is over
    private Set<OperationElement> _delayedRegistryUpdate = null;

    /* Status line shown if the user tries to update a model whose root element is foreign */
    private final static String UPDT_FORN_ROOT_MDL_NOT_ALLOWED = "com.solneno.ipemsoa.gui.TCMDialog.msgCannotUpdateFornRootModel" ;
    /**
     * Reset to true on every update validation and set to false when a foreign model shown in a
     * session window is among the operands; its negation is passed to disableForenModelUpdate()
     * before the update runs.
     */
    private boolean _performUpdateForForeignMdl = true;
    
    // table header styling specific to this dialog
    static {
        // assign any custom UI manager scoped values for the same components as global scoped values
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.cellBorder", new TableHeaderBorder()); //$NON-NLS-1$
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.background", new Color(0xC8, 0xC8, 0xC8)); //$NON-NLS-1$
        // Derives the bold header font from the look-and-feel's current header font, so that font
        // must already be in UIManager when this class is loaded.
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.font", UIManager.getFont("TableHeader.font").deriveFont(Font.BOLD)); //$NON-NLS-1$ //$NON-NLS-2$
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.foreground", new Color(90, 90, 90)); //$NON-NLS-1$
    }

    /**
     * The order matters: createOperationCollectionModel() builds the columns and _model, which
     * createDialog() then reads for the filters, rule panel and table, and _delayedRegistryUpdate
     * must exist before any selection reaches loadObjectsOnSelection().
     */
    public TCMDialog(SyncCollection c) throws CADPDMException {
        super(ServiceManagerHolder.get().getResourceBundle().getString(TWM_TITLE), true);
        // Captured once here; later operations check the type again and reset it to MANAGER on
        // their own.
        _manager = ServiceManagerHolder.get().getOperationType() == OperationType.MANAGER; 
        _delayedRegistryUpdate = new HashSet<OperationElement>();
        createOperationCollectionModel(c);
        createDialog();
    }
    
    /**
     * Returns the model built in the constructor; it is null only while the superclass constructor
     * runs, before createOperationCollectionModel() has been called.
     */
    @Override
    public OperationCollectionModel getOperationCollectionModel()  { return _model; }

    /**
     * On a new selection the fetch column is re-bound, PDM details are loaded when exactly one row
     * is selected, and the summary panel shows that element, a several-rows marker or a
     * no-selection marker. Example: two selected rows skip the load and show the several-rows
     * marker.
     */
    @Override
    public void tableRowSelected(boolean selectionExists) {
    	super.tableRowSelected(selectionExists);
    	if(selectionExists){
    		selectionExists = false;
    		
            // The fetch column keeps its own table reference, so it is refreshed here before any
            // of its values are read for the new selection.
            _fetchColumn.setTable(getTable());
            
        	// Passing true makes the load a no-op unless exactly one row is selected, so selecting
        	// many rows never triggers a bulk load here.
        	loadObjectsOnSelection(true);
            if (getTable().getSelectedRowCount() > 1) {
            	_detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT);
            } else {
                // Exactly one row is selected on this branch, so the loop normally fills the
                // summary once; if the iterator yields more elements, the summary ends up showing
                // the last one.
                for(Iterator iter = new SelectionIterator(getTable(), true);iter.hasNext();){

                	CheckOutElement elem = (CheckOutElement)iter.next();
    				_detailsPanel.populateSummary(elem, 0);
                }
            }
        } else {
        	// Reached when the base class reports no selection; the summary panel is cleared to
        	// its no-selection state.
        	_detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);
        }
    }
    
    /**
     * Marks each selected element's item-in-PDM state unknown and reloads the PDM objects of all
     * of them in one call, then queues them for the delayed registry write and repaints their
     * rows. With true it returns unless exactly one row is selected; with false, from the
     * right-click preprocessing, any non-empty selection is loaded. Example: three rows with true
     * return at once; three rows with false give one load of three elements.
     */
    private void loadObjectsOnSelection(boolean loadIfSingleSelection)
    {
    	if (getTable().getSelectedRowCount() == 0 || getTable().getSelectedRowCount() > 1 && loadIfSingleSelection)
    		return;

    	Iterator iter = new SelectionIterator(getTable(), true);
    	SOAServiceManagerHolder.get().getSOARefreshManager().setMayUseCustomePolicyForUpdateOrCacheManager(false);

    	ArrayList modelsToLoad = new ArrayList();
    	
        // Every selected element is reloaded, whether or not its details were loaded before; its
        // item state is set to unknown before it is added to the batch.
        while(iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement)iter.next();
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            info.setItemInPDMUnknown();
            modelsToLoad.add(elem);        	
        }
        
        if(modelsToLoad.size() > 0)
        {
        	LogHolder.log(Log.DEBUG, "The Teamcenter details for the following models is not loaded. So loading them now and that will make server trip");
            for(Iterator loadMdlIter = modelsToLoad.iterator(); loadMdlIter.hasNext();)
            {
            	LogHolder.log(Log.DEBUG, loadMdlIter.next());
            }
            
            OperationElement[] elems = new OperationElement[modelsToLoad.size()];
            elems = (OperationElement[])modelsToLoad.toArray(elems);
            ServiceManager sm = ServiceManagerHolder.get();
            
            try
            {
            	SynchronizationHandler sch  = sm.getSynchronizationHandler();
            	// One batch call loads every selected element together rather than one call per
            	// row.
            	sch.loadeAndCacheObjects(elems);
            	// Elements are queued only after a successful load, so a failed load leaves
            	// nothing to write to the registry.
            	_delayedRegistryUpdate.addAll(modelsToLoad);
            	// Repaints through the static _dialog, which is this same instance once display()
            	// has created it.
            	_dialog.repaint(modelsToLoad);
            } catch (CADPDMException e)
            {
				// On failure the elements are neither queued nor repainted; only the stack trace
				// is logged and the selection still proceeds.
				LogHolder.log(Log.ERROR, e.getStackTrace());
			}
        }
    }

	/**
	 * Writes each queued element to the registry with one SOARegistryUpdator and then always
	 * empties the queue and saves the registry. The first write that throws ends the loop; the
	 * elements after it are still removed from the queue. An empty queue returns without saving.
	 */
	public void updateRegistryForSelectedModels() {
		if (_delayedRegistryUpdate.isEmpty())
			return;
		RegistryUpdator registryUpdator = new SOARegistryUpdator(false, false);

		try {
			for (OperationElement elem : _delayedRegistryUpdate) {
				registryUpdator.updateRegistry(elem);
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, "Registry was not updated.", e);
		} finally {
			// Clearing in finally means the same elements are never written twice, even after a
			// failed write.
			_delayedRegistryUpdate.clear();
			ServiceManagerHolder.get().getRegistry().saveRegistry();
		}
	}

	/**
	 * Runs the base class's cancel, flushes the delayed registry writes, and then, unless the
	 * dialog is closing after an update, sends a macro to the CAD session.
	 */
	protected void cancelAction() {
		super.cancelAction();
		updateRegistryForSelectedModels();

		// performOkAction() calls this method with _closeDialogAfterUpdate still true after a
		// closing update, so the macro is skipped on that path.
		if (!_closeDialogAfterUpdate) {

			try {
				// The macro text is sent unchanged to the session from the PE service manager; any
				// exception from getting the session or running the macro is dropped and the close
				// still completes.
				String macro = "~ Command `ProCmdRegenAuto`;";
				Session session = null;
				session = PEServiceManagerHolder.get().getSession();
				session.RunMacro(macro);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Re-applies the table filters to the new contents; it is reached from the model listener
	 * registered in createOperationCollectionModel().
	 */
	private void collectionChanged(OperationCollection c) {
		TextSearchColumnFilter textSearchPanel = _tableFilters.getTextSearchPanel();
		// Without a text search panel the filters run with no text filter and no search text;
		// otherwise both come from that panel.
		if (textSearchPanel == null) {
			_tableFilters.getTableFilterModel().executeFilters(
					_tableFilters.getRowFilter(), null,
					_tableFilters.getTableFilterList(), null);
		} else {
			_tableFilters.getTableFilterModel().executeFilters(
					_tableFilters.getRowFilter(),
					textSearchPanel.getTextFilter(),
					_tableFilters.getTableFilterList(),
					textSearchPanel.getSearchText());
		}
	}

	/**
	 * Sets the fetch flag of one element, but only when the PDM handler reports that the element
	 * can be exported; for other elements the call changes nothing.
	 */
	public void selectOperand(OperationElement elem, boolean operand) {
		try {
			PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
			if (pdm.canExport(elem)) {
				_fetchColumn.setFetch((CheckOutElement) elem, operand);
			}
		} catch (CADPDMException e) {
			// A failure while asking the PDM handler leaves the flag unchanged and is logged at
			// debug level and as a full log entry.
			LogHolder.debug("Error determining whether ", elem, " can have its operand flag set");
			LogHolder.log(e);
		}
	}

	/**
	 * *****************************************************************
	 * Table operation
	 * *****************************************************************
	 */

	private OperationCollectionColumnModel[] createColumnModels() {
		// Builds the standard manager columns plus seven extra ones, records several in fields for
		// getDialogComponent(), marks the configured sort column and appends the empty filler
		// column last.
		OperationCollectionColumnModel[] extra = null;
		OperationCollectionColumnModel[] all = null;
		// The third argument is the configuration switch allowing updates of foreign models that
		// are open in the session.
		_fetchColumn = new FetchColumnModelCacheManager(false, false, isInSessionForeignMdlUpdtEnabled());
		_fetchColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());

		_statusColumn = new ModelAccessColumnModel();
		FlatColumnModel flatColumn = new FlatColumnModelCacheManager();
		flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getUpdateObjectColumnWidth());
		// Bound to the manager operation; its visibility in the table view comes from the
		// configuration.
		flatColumn.setOperation(OperationCollectionColumnModel.OP_MANAGER);
		flatColumn.setVisibleInTableView(ServiceManagerHolder.get().getConfig().isTableColumnsUpdateObjectVisible());

		// Each extra column is also stored in a field in the same expression, because
		// getDialogComponent() hands them out by key.
		extra = new OperationCollectionColumnModel[] {
				_isInCADIconColumn = new IsInCADIconColumnModel(),
				_cadVersionColumn = new CADVersionColumnModelUpdate(),
				_newRevisionOrNewVersionInPDMColumn = new NewRevisionOrNewVersionInPDMColumnModelCacheManager(),
				_statusColumn, _fetchColumn, new CADTypeIconColumnModel(),
				flatColumn };
		// The helper merges the extras with the standard columns for the manager operation; the
		// resulting order is decided there.
		all = OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_MANAGER, extra);

		// Find the revision column
		for (int i = 0; i < all.length; ++i) {
			OperationCollectionColumnModel columnModel = all[i];
			if (columnModel instanceof ItemRevisionColumnModel) {
				_revisionColumn = (ItemRevisionColumnModel) columnModel;
				break;
			}
		}

		// Must run on the full set before the filler is appended, so the filler can never become
		// the preferred sort column.
		setPreferredSortColumn(all);

		_emptyColumn = new EmptyColumnModel();
		// The empty filler column goes after all other columns
		_emptyColumnIndex = all.length;

		// Example: twelve columns from the helper give _emptyColumnIndex 12, a thirteen-slot
		// array, the real columns copied into slots 0 to 11 and the filler in slot 12.
		OperationCollectionColumnModel[] total = new OperationCollectionColumnModel[_emptyColumnIndex + 1];
		System.arraycopy(all, 0, total, 0, _emptyColumnIndex);
		total[_emptyColumnIndex] = _emptyColumn;

		return total;
	}

	/**
	 * Read from configuration on every call, so a changed setting is seen by the next column
	 * build, validation or action-handler creation.
	 */
	private boolean isInSessionForeignMdlUpdtEnabled() {
		ServiceManager sm = ServiceManagerHolder.get();

		return sm.getConfig().isUpdateForeignModelInSessionEnable();

	}

	/**
	 * Marks every column whose internal name equals the configured default sort name, ignoring
	 * case, and clears the flag on all others; with no match no column is preferred. Example: a
	 * configured name "status" matches an internal name "Status".
	 */
	private void setPreferredSortColumn(
			OperationCollectionColumnModel[] allColumns) {
		String sortColumnName = ServiceManagerHolder
				.get().getConfig().getUpdateTableColumnsortDefault();
		for (OperationCollectionColumnModel col : allColumns) {
			if (col.getColumnInternalName().equalsIgnoreCase(sortColumnName)) {
				col.setPreferredSortColumn(true);
			} else {
				col.setPreferredSortColumn(false);
			}
		}

	}

	/**
	 * Columns are built first because the model constructor takes them; the listener then re-runs
	 * the table filters whenever the model reports a changed collection, and skips the call while
	 * no collection is set.
	 */
	private void createOperationCollectionModel(SyncCollection c) {
		OperationCollectionColumnModel[] columns = createColumnModels();
		_model = new SOAOperationCollectionModel(c, columns, false);
		_model.addOperationCollectionModelListener(new OperationCollectionModelListener() {
			// Calls the dialog's private collectionChanged(OperationCollection) through
			// TCMDialog.this; it does not call the listener method again.
			public void collectionChanged(OperationCollectionModelEvent e) {
				OperationCollection current = TCMDialog.this.getOperationCollectionModel().getOperationCollection();
				if (current != null) {
					TCMDialog.this.collectionChanged(current);
				}
			}
		});

	}

	/**
	 * Builds the scroll pane through the base class, extends the grid lines to the bottom of the
	 * viewport when vertical lines are shown, and returns a layered pane in which a message label
	 * floats above the table.
	 */
	protected Component createTable() {
		// The base class builds the table inside a scroll pane when passed true, and the cast
		// depends on that.
		_tableScrollPane = (JScrollPane) super.createTable(true);
		JTable table = getTable();
		table.setFillsViewportHeight(true);
		// With auto-resize off the columns keep their own widths; the adjuster receives the filler
		// column and its index and is notified when the scroll pane is resized and when the header
		// is clicked.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setGridColor(new Color(215, 215, 215));

		TableEmptyColumnAdjuster emptyColumnAdjuster = new TableEmptyColumnAdjuster(
				_tableScrollPane, table, _emptyColumn, _emptyColumnIndex);
		_tableScrollPane.addComponentListener(emptyColumnAdjuster);
		table.getTableHeader().addMouseListener(emptyColumnAdjuster);

		// The extender is only installed when the table draws vertical grid lines, so with lines
		// off the original viewport is kept.
		if (table.getShowVerticalLines()) {

			// Extends the vertical grid lines down to the bottom of the scroll pane
			LayerUI<JComponent> verticalLineExtender = new LayerUI<JComponent>() {
				@Override
				public void paint(Graphics g, JComponent c) {
					super.paint(g, c);
					JTable table = getTable();
					Dimension size = _tableScrollPane.getSize();
					g.setColor(table.getGridColor());
					// x accumulates column widths and each line is drawn one pixel left of a
					// column edge, from the top to two pixels above the scroll pane's bottom.
					// Example: widths 30, 100 and 50 give lines at x 29, 129 and 179.
					int x = 0;
					int y = size.height - 2;
					for (int i = 0; i < table.getColumnCount(); ++i) {
						TableColumn col = table.getColumnModel().getColumn(i);
						int colWidth = col.getWidth();
						x += colWidth;
						g.drawLine(x - 1, 0, x - 1, y);
					}

				}
			};
			// The table is wrapped in a JLayer and placed in a fresh viewport that replaces the
			// scroll pane's own, so the scroll pane now scrolls the layer.
			JLayer layer = new JLayer(table, verticalLineExtender);
			JViewport viewport = new JViewport();
			viewport.add(layer);
			_tableScrollPane.setViewport(viewport);

		}

		// The message label is created hidden of text; updateNoModelsMatchTableFilterMessage()
		// sets its text and visibility later.
		_tableMessageLabel = new JLabel();
		_tableMessageLabel
				.setFont(GUIUtil.getDefaultUIFont(3, 24));
		_tableMessageLabel.setForeground(new Color(100, 100, 100));

		// Both children share grid cell (0,0); layer order, not grid position, puts the label in
		// front of the table.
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
		// The scroll pane fills the whole cell and takes all extra space on layer 0.
		layeredTablePanel.add(_tableScrollPane, gbc);
		layeredTablePanel.setLayer(_tableScrollPane, 0);

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// The label keeps its preferred size, is anchored to the top with a 75-pixel top inset and
		// sits on layer 1, so it appears over the table's empty area.
		gbc.insets = new Insets(75, 0, 0, 0);
		layeredTablePanel.add(_tableMessageLabel, gbc);
		layeredTablePanel.setLayer(_tableMessageLabel, 1);

		return layeredTablePanel;
	}

	/**
	 * *****************************************************************
	 * Gui
	 * *****************************************************************
	 */
	private JPanel createRibbonBar() {
		// Builds a two-group ribbon: a workspace group with New, Delete, Refresh All, Refresh and
		// Update, and a utilities group with Delete All, Purge All, Export All and Import All.
		// Icon keys are formed from the class name plus a suffix and looked up in the resource
		// bundle.
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		JPanel ribbonPanel = new JPanel(new GridBagLayout());
		RibbonBar ribbonBar = new RibbonBar();
		// The banner key is the class name followed by a fixed suffix, so renaming this class
		// changes every icon key built this way.
		ribbonBar
				.setBannerIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName()
										+ ".iconTeamcenterBanner")));

		//Add additional buttons : 

		RibbonBarButtonGroup workspaceGroup = new RibbonBarButtonGroup(
				rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupWorkspace"));

		// The New button gets no listener here; the workspace panel attaches one through
		// TCMWorkSpacePanelControllerImpl.addNewBtnActionListener().
		_newWorkspaceBtn = new RibbonBarButton();
		_newWorkspaceBtn.setText(rb.getString("com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblBtnNew"));
		_newWorkspaceBtn
				.setIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconNew")));
		_newWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconNewDisabled")));
		_newWorkspaceBtn.setToolTipText(rb.getString("com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblNewBtnToolTip"));

		workspaceGroup.addButton(_newWorkspaceBtn);

		// The Delete workspace button also gets its listener from the workspace panel through the
		// controller, and display() disables it when the current workspace is the default one.
		_delWorkspaceBtn = new RibbonBarButton();
		_delWorkspaceBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.SyncDialog.lblDelete"));
		_delWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDelete")));
		_delWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconDeleteDisabled")));
		_delWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.cadpdm.gui.TCMWorkSpacePanel.lblDeleteBtnToolTip"));

		workspaceGroup.addButton(_delWorkspaceBtn);

		_refreshAllWorkspaceBtn = new RibbonBarButton();
		_refreshAllWorkspaceBtn
				.setText(rb
						.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefreshAll"));
		_refreshAllWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName() + ".iconRefreshAll")));
		_refreshAllWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconRefreshAllDisabled")));
		_refreshAllWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRefAll"));

		// Refresh All takes every element of the collection, not just the rows the filters show,
		// and runs the manual refresh with them.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before doRefresh() so its in-progress guard runs and
				// executeAddDirectory() can report an empty workspace; the GUI runnable of
				// executeAddDirectory() clears it again.
				_isRefreshButtonClicked = true;
				ArrayList modelsToBeRefreshed = getModelsToBeRefreshed(true);
				doRefresh("refresh all",
						modelsToBeRefreshed);
			}
		};
		_refreshAllWorkspaceBtn.addActionListener(al);
		workspaceGroup.addButton(_refreshAllWorkspaceBtn);

		_refreshWorkspaceBtn = new RibbonBarButton();
		_refreshWorkspaceBtn.setText(rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefresh"));
		_refreshWorkspaceBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(
				TCMDialog.class.getName() + ".iconRefresh")));
		_refreshWorkspaceBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(
				TCMDialog.class.getName() + ".iconRefreshDisabled")));
		_refreshWorkspaceBtn.setToolTipText(rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRef"));

		// Refresh takes only the rows the table currently shows, in view order, so hidden rows are
		// not refreshed.
		ActionListener refreshRibbonBtnListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_isRefreshButtonClicked = true;
				ArrayList modelsTobeRefreshed = getModelsToBeRefreshed(false);
				doRefresh("refresh filtered", modelsTobeRefreshed);
			}
		};

		_refreshWorkspaceBtn.addActionListener(refreshRibbonBtnListener);
		workspaceGroup.addButton(_refreshWorkspaceBtn);

		_updateWorkspaceBtn = new RibbonBarButton();
		_updateWorkspaceBtn
				.setText(rb
						.getString("com.solneno.ipemsoa.gui.TCMDialog.lblOK"));
		_updateWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName() + ".iconUpdate")));
		_updateWorkspaceBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconUpdateDisabled")));
		_updateWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.SyncDialog.tooltipOk"));
		// Update routes through okAction(), which validates on the calling thread before starting
		// the update in the background.
		_updateWorkspaceBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		workspaceGroup.addButton(_updateWorkspaceBtn);

		RibbonBarButtonGroup utilitiesGroup = new RibbonBarButtonGroup(
				rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupUtilities"));
		// The utility buttons act on the whole workspace: Delete All and Purge All on all master
		// elements, Export All on every element with a CAD file.
		_delBtn = new RibbonBarButton();
		_delBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.lblDeleteAll"));
		_delBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDeleteAll")));
		_delBtn.setDisabledIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDeleteAllDisabled")));
		_delBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipDeleteAll"));
		_delBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDelete();
			}
		});
		utilitiesGroup.addButton(_delBtn);

		_prgBtn = new RibbonBarButton();
		_prgBtn.setText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblPurgeAll"));
		_prgBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb.getString(TCMDialog.class.getName() + ".iconPurgeAll")));
		_prgBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconPurgeAllDisabled")));
		_prgBtn.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipPurgeAll"));
		// null means purge the whole collection; getPurged() reuses doPurge() with a selection
		// instead.
		_prgBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doPurge(null);
			}
		});
		utilitiesGroup.addButton(_prgBtn);

		_expBtn = new RibbonBarButton();
		_expBtn.setText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblExportAll"));
		_expBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName() + ".iconExportAll")));
		_expBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconExportAllDisabled")));
		_expBtn.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipExportAll"));
		// false makes the export iterate the whole collection instead of the selected rows.
		_expBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport(false);
			}
		});
		utilitiesGroup.addButton(_expBtn);

		_impBtn = new RibbonBarButton();
		_impBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.lblImportAll"));
		_impBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconImportAll")));
		_impBtn.setDisabledIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconImportAllDisabled")));
		_impBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipImportAll"));
		_impBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImport();
			}
		});
		utilitiesGroup.addButton(_impBtn);

		// Groups appear in the order added: workspace first, then utilities.
		ribbonBar.addGroup(workspaceGroup);
		ribbonBar.addGroup(utilitiesGroup);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		ribbonPanel.add(ribbonBar, gbc);
		return ribbonPanel;
	}

	/**
	 * Mouse listener added to the table in createDialog(); it acts only on a plain left
	 * double-click on a row.
	 */
	private class FolderOpenListener extends MouseAdapter
	{
		FolderOpenListener()
		{
		}

		public void mouseClicked(MouseEvent e)
		{
			// getModifiers() must equal BUTTON1_MASK exactly, so a double-click with Shift or Ctrl
			// held is ignored.
			if (e.getClickCount() != 2 || e.getModifiers() != InputEvent.BUTTON1_MASK)
			{
				return;
			}

			JTable table = getTable();
			int row = table.rowAtPoint(e.getPoint());
			if (row >= 0)
			{
				OperationElement elem = (OperationElement) _model.getOperationElementAt(row);
			}
		}
	}

	/**
	 * Returns all elements of the collection when refreshAll is true, otherwise the elements of
	 * the rows the table shows, mapped from view to model indices.
	 */
	private ArrayList getModelsToBeRefreshed(boolean refreshAll) {
		ArrayList modelsTobeRefreshed = new ArrayList();
		// Goes through the static getOperationCollection(), which requires _dialog to be set.
		SyncCollection c = TCMDialog.getOperationCollection();
		Iterator iter = null; 
		
		if(refreshAll) {
			OperationElement[] elems = c.toArray();
			// An empty collection leaves the new empty list in place, so the caller always
			// receives a list.
			if(!ObjectUtil.isEmpty(elems))
				modelsTobeRefreshed = (ArrayList)ObjectUtil.asList(elems);
		} else {
			// only the rows currently shown in the table
			int currCount = getTable().getRowCount();
			for(int i = 0; i < currCount; i++) {
				// Example: ten models with a filter showing three gives three view rows, each
				// converted to its model row before the element is read.
				int modelrow = getTable().convertRowIndexToModel(i);
				OperationElement elem = (OperationElement)_model.getOperationElementAt(modelrow);
				modelsTobeRefreshed.add(elem);
			}
		}
		return modelsTobeRefreshed;
	}

	/**
	 * Lays out the ribbon at the top and a content panel below, split into a stretching left side
	 * (workspace panel, table, table filters) and a right summary panel, and swaps the base
	 * class's button pane for the refresh alert.
	 */
	private void createDialog() throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();

		BorderFactory.createEmptyBorder();
		// Size comes from the cache manager width and height in configuration.
		setSize(cfg.getCacheManagerWidth(), cfg.getCacheManagerHeight());
		setIconImageFromResource(rb.getString("com.solneno.ipemsoa.gui.SyncDialog.iconMin"));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbcContentPanel = new GridBagConstraints();

		// create ribbon bar at the top of the content pane
		JPanel ribbonBarPanel = createRibbonBar();
		gbcContentPanel.gridx = 0;
		gbcContentPanel.gridy = 0;
		gbcContentPanel.anchor = GridBagConstraints.NORTHWEST;
		gbcContentPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcContentPanel.weightx = 1.;
		gbcContentPanel.weighty = 0.0;
		cp.add(ribbonBarPanel, gbcContentPanel);

		// Create a content panel for left and right panel
		JPanel contentPanel = new JPanel(new GridBagLayout());
		gbcContentPanel.gridx = 0;
		gbcContentPanel.gridy = 1;
		gbcContentPanel.anchor = GridBagConstraints.NORTHWEST;
		gbcContentPanel.fill = GridBagConstraints.BOTH;
		gbcContentPanel.weightx = 1.;
		gbcContentPanel.weighty = 1.;
		gbcContentPanel.insets = new Insets(3, 0, 0, 0);
		cp.add(contentPanel, gbcContentPanel);

		// create two panel left and right
		JPanel leftContentPanel = new JPanel(new GridBagLayout());
		JPanel rightContentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcSplitPanels = new GridBagConstraints();
		gbcSplitPanels.gridx = 0;
		gbcSplitPanels.gridy = 0;
		gbcSplitPanels.anchor = GridBagConstraints.NORTHWEST;
		gbcSplitPanels.fill = GridBagConstraints.BOTH;
		gbcSplitPanels.weightx = 1.;
		gbcSplitPanels.weighty = 1.;
		contentPanel.add(leftContentPanel, gbcSplitPanels);

		gbcSplitPanels.gridx = 1;
		gbcSplitPanels.gridy = 0;
		gbcSplitPanels.anchor = GridBagConstraints.NORTHWEST;
		gbcSplitPanels.fill = GridBagConstraints.VERTICAL;
		gbcSplitPanels.weightx = 0.0;
		gbcSplitPanels.weighty = 1.;
		contentPanel.add(rightContentPanel, gbcSplitPanels);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		int row = 0;

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		// The workspace panel is added first because it creates _fileCountStatusPanel and
		// _tableFilterStatusPanel, which the listener registered below writes to.
		leftContentPanel.add(createWorkspacePanel(), gbc);
		
		// The rule name is set on the collection before createConfigurationPanel() builds the rule
		// panel from that collection.
		SOACheckOutCollection c = (SOACheckOutCollection) _model.getOperationCollection();
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		String ruleName = icfg.getIManBOMRevisionRuleLatest();
		c.getSOARevConfiguration().setRevisionRuleName(ruleName);// default to the latest revision rule
		
		// Creates _filters and _rulePanel; populateInSessionInstances(), update() and
		// executeAddDirectory() all read them.
		createConfigurationPanel();

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		// createTable() must run before any code below asks for getTable()'s row sorter.
		leftContentPanel.add(createTable(), gbc);

		getTable().addMouseListener(new FolderOpenListener());
		// The fetch column needs the table reference before tableRowSelected() or selectOperand()
		// use it.
		_fetchColumn.setTable(getTable());

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 2, 0, 0);
		
		// The filter model and the filter panel share the table's row sorter, so filtering changes
		// which rows the table shows.
		TableFilterModel tableFilterModel = new CacheManagerTableFilterModel(_model, getTable().getTableRowSorter());
		
		// The table filter manager's filter must be an EnablerTableFilterList for this cast to
		// hold.
		_tableFilters = new TableFilterPanel(_model, (EnablerTableFilterList)sm.getTableFilterManager().getTableFilter(), 
															getTable().getTableRowSorter(), tableFilterModel);	
		leftContentPanel.add(_tableFilters, gbc);
		
		// One listener object reacts both to filter application and to row sorter changes and
		// keeps the count, the alert and the overlay message in step.
		GUIMessagesUpdatorListener guiMessageUpdator = new GUIMessagesUpdatorListener();
		_tableFilters.getTableFilterModel().addFilterAppliedListener(guiMessageUpdator);
		getTable().getTableRowSorter().addRowSorterListener(guiMessageUpdator);
		
		_returnToCreoBtn = new JButton(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblReturnToCreo"));
		_returnToCreoBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelAction();
			}
		});
		
		// Added straight to the content pane at grid row 3, below the content panel, centred.
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(8, 2, 0, 2);
		cp.add(_returnToCreoBtn, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(8, 2, 0, 2);
		
		// replace the button pane with the refresh alert panel
		JPanel btnJPanel = (JPanel)getButtonPane().getParent();
		// The base class's button pane is taken out of its parent, which then holds only the alert
		// panel placed at the west edge.
		btnJPanel.remove(getButtonPane());
		JPanel alertPanel = new JPanel();
		GridBagConstraints gbcForAlertPanel = new GridBagConstraints();
		//add icon label to jpanel
		gbcForAlertPanel.gridx = 0;
		gbcForAlertPanel.gridy = 0;
		gbcForAlertPanel.anchor = GridBagConstraints.WEST;
		gbcForAlertPanel.fill = GridBagConstraints.NONE;
		gbcForAlertPanel.gridwidth = -1;
		gbcForAlertPanel.gridheight = -1;
		gbcForAlertPanel.weightx = 0.0;
		gbcForAlertPanel.weighty = 0.0;
		gbcForAlertPanel.insets = new Insets(0, 2, 0, 2);
		alertPanel.add(_lblRefreshAlertIcon, gbcForAlertPanel);
		
		//add label msg to jpanel
		gbcForAlertPanel.gridx = -1;
		gbcForAlertPanel.gridy = 0;
		gbcForAlertPanel.anchor = GridBagConstraints.WEST;
		gbcForAlertPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcForAlertPanel.gridwidth = GridBagConstraints.REMAINDER;
		gbcForAlertPanel.gridheight = -1;
		gbcForAlertPanel.weightx = 0.0;
		gbcForAlertPanel.weighty = 0.0;
		gbcForAlertPanel.insets = new Insets(0, 2, 0, 2);
		alertPanel.add(_lblRefreshAlert, gbcForAlertPanel);

		btnJPanel.setLayout(new BorderLayout());
		btnJPanel.add(alertPanel,BorderLayout.WEST);
		// The summary panel is built on the same model and is filled later by tableRowSelected().
		_detailsPanel = new SOASummaryPanel(_model,
				false,"summary.table.rows.update");
		GridBagConstraints gbcDetails = new GridBagConstraints();
		gbcDetails.gridx = 0;
		gbcDetails.gridy = 0;
		gbcDetails.anchor = GridBagConstraints.NORTHWEST;
		gbcDetails.fill = GridBagConstraints.BOTH;
		gbcDetails.weightx = 0.0;
		gbcDetails.weighty = 1.0;
		gbcDetails.insets = new Insets(2, 2, 2, 2);
		rightContentPanel.add(_detailsPanel, gbcDetails);
		
	}

	/**
	 * Keeps the count text, refresh alert, overlay message and filter highlight in step with
	 * sorting and filtering.
	 */
	private class GUIMessagesUpdatorListener implements RowSorterListener, TableFilterModel.FilterAppliedListener
	{
		/** Updating the GUI Message */
		public void sorterChanged(RowSorterEvent e)
		{
			// Called after every sort or filter pass; it updates the count first and, while the
			// table has a row sorter, re-checks the refresh alert and clears and updates the cache
			// columns.
			setCountDisplayMessage();
			if (getTable().getRowSorter() != null)
			{
				setAlertToRefreshModels();
				getOperationCollectionModel().clearAndUpdateCacheColumnValues();
			}
		}
		
		private void setCountDisplayMessage()
		{
			// Stores the count text in the static _message as well as showing it, then re-checks
			// the overlay with the current row count.
			_message = getCountDisplayMessage();
			_fileCountStatusPanel.setText(_message);
			updateNoModelsMatchTableFilterMessage(_tableFilters.isFilterApplied(), getTable().getRowCount());
		}

		/**
		 * Raises the alert when the refreshed set is empty or any displayed model is missing from
		 * it; with no displayed rows the loop does not run and the alert is cleared. Example: rows
		 * A and B shown and refreshed set {A} raise the alert at B.
		 */
		private void setAlertToRefreshModels()
		{	
			//setting alert if any of the displayed models has not been refreshed
			boolean setAlert = false;
			int currCount = getTable().getRowCount();
			for (int i = 0; i < currCount; i++)
			{
				int modelrow = getTable().convertRowIndexToModel(i);
				OperationElement elem = (OperationElement) _model.getOperationElementAt(modelrow);
				CADIdentifier cadId = elem.getCADIdentifier();
				
				// An empty refreshed set with at least one displayed row counts as unrefreshed, so
				// the loop stops at the first row.
				if (ObjectUtil.isEmpty(_refreshedModels))
				{
					setAlert = true;
					break;
				}
				if (!_refreshedModels.contains(cadId))
	 			{// if model in the table is not the part of list of models which are refreshed, set the alert and break loop
					setAlert = true;
					break;
				}
			}
			if(setAlert)
			{
				setAlertForModelRefresh();
			}
			else
			{
				clearAlertForModelRefresh();
			}
		}
		
		/**
		 * A filter counts as applied when the filter list or the search text is non-empty.
		 * Example: no filters with search text "abc" still highlights the table.
		 */
		public void filterApplied(List<OperationElementSimpleFilter> filters, String searchText)
		{
			boolean isFilterApplied = (!ObjectUtil.isEmpty(filters)) || 
									  (!ObjectUtil.isEmpty(searchText));
			
			List<Icon> filterIcons = new ArrayList<Icon>();
			if (!ObjectUtil.isEmpty(filters))
			{
				for (OperationElementSimpleFilter filter: filters)
				{
					// Filters without an icon are left out of the status panel but still count as
					// applied.
					Icon filterIcon = _tableFilters.getTableFilterIcon(filter.getId());
					if (filterIcon != null)
						filterIcons.add(filterIcon);
				}
			}
			// Table and viewport are recoloured together so rows and the empty area below them
			// share one background.
			getTable().setBackground((isFilterApplied) ? _tableHighlightColor : _tableBackgroundColor);
			_tableScrollPane.getViewport().setBackground((isFilterApplied) ? _tableHighlightColor : _tableBackgroundColor);
			_fileCountStatusPanel.setIsFilterApplied(isFilterApplied);
			_tableFilterStatusPanel.setFilterIcons(filterIcons, searchText);
			updateNoModelsMatchTableFilterMessage(isFilterApplied, getTable().getRowCount());
		}
		
		/**
		 * Shows the overlay only when a filter is applied and no rows match; any other case hides
		 * it and blanks its text.
		 */
		private void updateNoModelsMatchTableFilterMessage(boolean isFilterApplied, int rowCount)
		{
			if (isFilterApplied && rowCount == 0)
			{
				_tableMessageLabel.setVisible(true);
				_tableMessageLabel.setText(ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.gui.TCMDialog.msgNoModelsMatchTableFilter"));
			}
			else
			{
				_tableMessageLabel.setVisible(false);
				_tableMessageLabel.setText("");
			}
		}
	}

	/** this method set the alert message for model refresh */
	private void setAlertForModelRefresh()
	{
		// Sets both the warning icon and the text; the icon path is itself read from the resource
		// bundle.
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String iconpath = rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.iconWarningRefresh");
		ImageIcon icon = GUIUtil.newImageIconFromResource(iconpath);
		_lblRefreshAlertIcon.setIcon(icon);
		String alert = rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.msgModelsNeedRefresh");
		_lblRefreshAlert.setText(alert);
	}

	/** this method clears the alert message for model refresh */
	private void clearAlertForModelRefresh()
	{
		// Called at the start of every doRefresh(path with arguments) and by the listener when all
		// displayed rows are in the refreshed set.
		_lblRefreshAlert.setText(" ");
		_lblRefreshAlertIcon.setIcon(null);
	}

	/**
	 * Builds fetch buttons and view buttons side by side, each with texts from the resource
	 * bundle; null is passed for two of the view labels.
	 */
	private JComponent createButtonRow(ResourceBundle rb)
	{
		ServiceManager sm = ServiceManagerHolder.get();

		JComponentBox fetchBox = createOperandButtons(
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetch"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone"));

		JComponentBox viewBox = createViewButtons(
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblView"),
				null,
				null,
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblContinue"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefresh"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		JPanel p = new JPanel(new GridBagLayout());

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		p.add(fetchBox, gbc);

		gbc.gridx++;

		gbc.gridx++;

		p.add(viewBox, gbc);

		return p;
	}

	/**
	 * Reloads the workspace directory into the collection in the background, then refreshes the
	 * table. The dialog is locked with a bracket before the directory is checked; an invalid
	 * directory alerts and unlocks at once.
	 */
	private void executeAddDirectory(final File dir, final OperationCollection c,
		final boolean refreshGUI, final ArrayList displayedElements)
	{
		startOperation(true, true);

		final ServiceManager sm = ServiceManagerHolder.get();

		// An invalid path stops here, before any thread is started, after unlocking the dialog.
		if (!dir.isDirectory())
		{
			String msg = StringUtil.replace(sm.getResourceBundle(),
				"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid",
				new Object[] {dir.getPath()});
			sm.getAlertHandler().alert(AlertHandler.INFO, msg);
			completeTCMOperation();
			return;
		}

		// Set before the background work so the GUI runnable below refreshes the table and
		// unlocks; okAction() is the path that clears it.
		_requireGUIRefresh = true;
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					LogHolder.log(Log.INFO, "TCM Thread: Starting Add Directory thread");
					// The rule panel is handed the collection being filled, so the collection must
					// be an SOACheckOutCollection.
					_rulePanel.setOperationCollection((SOACheckOutCollection) c, false);
					sm.getSynchronizationHandler();
					sm.getFilterManager().getUpdateOperandFilter();
					// The refreshed set is emptied and then filled by the worker, which receives
					// the same set object.
					_refreshedModels.clear();
					
					EnablerTableFilterList tableFilter = null; 
					
					tableFilter = _tableFilters.getTableFilterList();
					
					// The worker does the directory load and applies the current table filter list
					// while adding elements.
					CacheManagerDialogWorker worker = new CacheManagerDialogWorker(_refreshedModels);
					worker.executeAddDirectory(dir, c, refreshGUI, displayedElements, tableFilter);
					
					// Only a manual refresh reports an empty workspace; the return skips update
					// stamping, and the GUI runnable still runs afterwards.
					if (c.getSize() == 0 && _isRefreshButtonClicked)
					{
						sm.getAlertHandler().alert(AlertHandler.INFO, "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty");
						return;
					}
					// Created lazily with the shared _dialog; the same handler then serves every
					// later operation.
					if(_actionHandler == null)
						_actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled());
					_actionHandler.performUpdateStamp(c);

				}
				catch (UserInterruptException e)
				{
					// interrupted by the user, nothing to report
				}
				catch (Exception e)
				{
					// Any failure other than a user interrupt is reported with the directory-fail
					// message; an interrupt is dropped silently.
					sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail");
				}
				finally
				{
					LogHolder.log(Log.INFO,
						"TCM Thread: Terminating Add Directory thread");
				}
			}
		};

		Runnable swingr = new Runnable()
		{
			public void run()
			{
				LogHolder.log(Log.INFO,
					"TCM Thread: Starting Add Directory GUI update thread");

				// A null displayedElements means doRefresh() built a fresh collection, which
				// replaces the model's collection here.
				if (_model != null && displayedElements == null)
				{
					_model.setOperationCollection(c);
				}
				// The lock is released in this runnable only when _requireGUIRefresh is still
				// true.
				if (_requireGUIRefresh)
				{
					getTable().clearSelection();
					InterruptibleOperation op = c.getInterruptibleOperation();
					// Continue stays enabled only while the interruptible operation has more to
					// do; otherwise the operation is detached from the collection.
					if (op != null && op.hasMore())
					{
						setEnabledContinue(true);
					}
					else
					{
						c.setInterruptibleOperation(null);
						setEnabledContinue(false);
					}
					// The sorter is re-applied before the model is told the collection changed, so
					// the table shows the new rows in sorted order.
					getTable().applySorter();	
					if (refreshGUI)
						getOperationCollectionModel().
								handleOperationCollectionChanged(getTable());
					// Unlocks the dialog and closes any open brackets before the performance
					// summary is printed.
					completeTCMOperation();
					LogHolder.printPerfSum("PERF: TCM Dialog refresh complete");
				}
				// Cleared whether or not the table was refreshed, so the next automatic refresh
				// skips the in-progress guard again.
				_isRefreshButtonClicked = false;
				LogHolder.log(Log.INFO,
					"TCM Thread: Terminating Add Directory GUI update thread");
			}
		};

		try
		{
			// Exceptions from starting the threads are only logged at debug level; the dialog
			// stays locked in that case.
			invokeOnSeparateThread(r, swingr);
		}
		catch (Exception dummy)
		{
			LogHolder.debug("Error reading directory, " , dummy); 
		}
	}

	/**
	 * Same as the two-argument form with false: every element's in-CAD state becomes UNKNOWN.
	 */
	public void clearInSessionFlag(OperationCollection c)
	{
		clearInSessionFlag(c, false);
	}

	/**
	 * Drops each element's model reference and either restores its previous in-CAD state or sets
	 * it to UNKNOWN. Every element must be a PEOperationElement or the cast throws.
	 */
	public void clearInSessionFlag(OperationCollection c, boolean onlyRemoveModelRef)
	{
		Iterator iter = c.getIterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement) iter.next();
			// The in-CAD state is read before the model reference is dropped so it can be written
			// back unchanged when only the reference is removed.
			ThreeState value = elem.isInCAD();
			((PEOperationElement) elem).setModel(null);
			if (onlyRemoveModelRef)
				elem.setInCAD(value);
			else
				elem.setInCAD(ThreeState.UNKNOWN);
		}
	}

	/**
	 * Re-assigns in-session status for every model in the collection's target directory and then
	 * fires a data-changed event, even when the assignment failed.
	 */
	private void checkInSessionStatus(OperationCollection c)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad = sm.getCADOperationHandler();
		try
		{
			// The collection must be a SyncCollection with a target directory; both a user cancel
			// and a PDM error are logged and the refresh still fires.
			cad.assignStatusForModelsInDirectory(c, ((SyncCollection)c).getTargetDirectory().getAbsolutePath());
		}
		catch (UserCancelException e)
		{
			LogHolder.log(Log.ERROR, e);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR, e);
		}
		getOperationCollectionModel().fireOperationCollectionDataChanged();
	}

    /**
     * Exports the CAD files of either the selected rows or the whole collection through a
     * background thread from the thread sequencer. Queued registry writes are flushed first, and
     * the dialog is locked without opening a bracket.
     */
    @Override
    public void doExport(final boolean partialSelection) 
    {        
        if(anyOperationAlreadyInProgress())
        {
            return;
        }
        // Flushing first means the registry holds details loaded on selection before the export
        // reads it.
        updateRegistryForSelectedModels();
        final OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        try
        {
            // true sets the busy flag; false skips opening a bracket, unlike delete, purge and
            // refresh.
            startOperation(true, false);
            om.enable(this);
            om.start(null, -1);
            
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Iterator<OperationElement> iter;
                        
                        // true exports only the selected rows; Export All passes false for the
                        // whole collection.
                        if(partialSelection)
                        {
                            iter = new SelectionIterator(getTable());
                        }
                        else
                        {
                            SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
                            iter = c.getIterator();
                        }
                        ArrayList<CADFile> cadFileList = new ArrayList<CADFile>();
                        while(iter.hasNext())
                        {
                            OperationElement element = iter.next();
                            CADFile cadFile = element.getCADFile();
                            if (cadFile != null)
                            {                                                              
                                cadFileList.add(cadFile); 
                                // For a non-native model, a companion file at the same path
                                // without version plus the suffix built here is exported too, but
                                // only if it exists on disk.
                                if(!element.getCADIdentifier().getCADType().isNativeCAD())
                                {
                                    CADFile nonNativeCADFile = new PECADFile(cadFile.getPathAndNameNoVersion() + ".creo");
                                    if(nonNativeCADFile.exists())
                                    {
                                        cadFileList.add(nonNativeCADFile);
                                    }
                                }
                            }
                        }
                        // The export command receives the shared dialog and runs on the sequencer
                        // thread.
                        CurrentWorkspaceExportCommand cmd = new CurrentWorkspaceExportCommand(cadFileList, true, _dialog);
                        cmd.execute();
                    }
                    finally
                    {
                        // The finally block unlocks and disables the monitor even when the export
                        // command throws.
                        completeTCMOperation();
                        ServiceManagerHolder.get().getOperationMonitor().disable();
                    }                    
                }
            };
                        
            // No GUI runnable is passed, so the table is not refreshed after an export.
            ServiceManagerHolder.get().getThreadSequencer().createThread(r, null, null, true);
        }
        catch (Exception e)
        {
           // Only a failure while starting the thread unlocks here; a started thread unlocks in
           // its own finally block.
           completeTCMOperation();
        }
    }

    /**
     * Returns true and shows the operation-in-progress message when this dialog's flag is set or
     * the SOA refresh manager reports a refresh; false means the caller may start.
     */
    private boolean anyOperationAlreadyInProgress()
    {
        boolean result = false;
        
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
       
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        // Both sources are checked because a refresh from the refresh manager does not set
        // operationInProgress.
        if (operationInProgress || rm.getRefreshInProgress())
        {
            LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
            ah.alertMessage(AlertHandler.INFO, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
            result = true;
        }
        
        return result;
        
    }

    private void doImport()
    {
        if(anyOperationAlreadyInProgress())
        {
            return;
        }
        updateRegistryForSelectedModels();
        try
        {
            // The dialog is locked without a bracket; the background runnable unlocks in its
            // finally block.
            startOperation(true, false);
           
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        CurrentWorkspaceImportCommandHelper helper = new CurrentWorkspaceImportCommandHelper();
                        // The helper runs the pre-import checks with the shared dialog on the
                        // sequencer thread.
                        helper.performPreImportValidations(_dialog);
                    }
                    finally
                    {
                        completeTCMOperation();
                        ServiceManagerHolder.get().getOperationMonitor().disable();
                    }                    
                }
            };
            
            // Refreshes the table through updateWindow() once the import runnable is done.
            Runnable swingr = new Runnable()
            {
               public void run()
               {
                   _dialog.updateWindow();
               }
            };
            
            ServiceManagerHolder.get().getThreadSequencer().createThread(r, swingr, null, true);
        }
        catch (Exception e)
        {
            completeTCMOperation();
        }
    }

    /**
     * Deletes every master model file of the current workspace directory after in-session and
     * confirmation checks, removes the deleted elements from the collection when it is not in
     * session, and then updates or removes the workspace's registry entry.
     */
    private void doDelete()
    {
        LogHolder.log(Log.INFO, "PERF: Delete All Begins");
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();        
        ResourceBundle rb = sm.getResourceBundle();
        final CADOperationHandler cad = sm.getCADOperationHandler();
        
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        
        // Same check as anyOperationAlreadyInProgress(), written inline; the alert for the busy
        // case is at the end of this method.
        if(!operationInProgress && !rm.getRefreshInProgress())//Validate if any other operation is in progress 
        {
            if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
            {
                // Forces the MANAGER operation type before locking, so later code sees the manager
                // type.
                ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
            }
            startOperation(true, true);
            
            final SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
            Collection elementsToBeDeleted = new ArrayList();
            final ArrayList<File> deletionFailedFiles = new ArrayList<File>();
            Collection elementsCheckedOutByCurrentUser = new ArrayList();
            Collection<OperationElement> inSessionElements = new ArrayList();
            OperationElement[] elems = c.toArray();
            List elemsList = ObjectUtil.asList(elems);
            // In-CAD flags are refreshed for every element before the loop, so the in-session
            // check below uses current values.
            cad.updateIsInCADFlag(elemsList);
            Iterator iter = c.getIterator();
            final File file = c.getTargetDirectory();
            
            String workSpaceName= sm.getCacheWorkspaceManager().getCurrentWorkspaceName();
           
            while(iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();
                // Only masters are candidates for deletion; other elements are neither listed nor
                // removed by this loop.
                if(elem.isMaster())
                {
                    try
                    {
                        // An element is listed for deletion before its reservation is checked, so
                        // an exception from the PDM handler still leaves it in the list but skips
                        // its in-session check.
                        elementsToBeDeleted.add(elem);
                        if(isReservedByCurrentUser(elem))
                        {
                            elementsCheckedOutByCurrentUser.add(elem);
                        }
                        if (elem.isInCAD() == ThreeState.TRUE)
                        {
                            inSessionElements.add(elem);
                        }
                    }
                    catch (CADPDMException e)
                    {
                       LogHolder.debug(e);
                    }
                }
            }
            boolean cancel = true;
            
            // Nothing to delete shows a notice and unlocks without clearing the directory.
            if (elementsToBeDeleted.size() > 0)
            {
                 // A true result means the user cancelled at the in-session alert; the operation
                 // unlocks and stops.
                 if (alertForModelsInSession(inSessionElements))
                {
                    completeTCMOperation();
                    return;
                }
                boolean confirmCheckoutCompleted = false;
                 // When the user has models checked out, a Yes/No confirmation lists them and
                 // replaces the general confirmation.
                 if(!elementsCheckedOutByCurrentUser.isEmpty())
                {
                    String checkoutAlertMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteConfirmCheckOut", new String[] {workSpaceName});                    
                    MessagePrinter mpc = new ListPrinter("com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllConfirmCheckOutDetails", elementsCheckedOutByCurrentUser, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallCheckoutModel"});
                    int action = ah.confirm(AlertHandler.INFO, checkoutAlertMsg, mpc, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblYes","com.solneno.ipemsoa.gui.TCMDialog.lblNo"});                    
                    // Index 0, the first button, continues and skips the general confirmation; 1
                    // or -1 stops; any other value falls through to the general confirmation.
                    if(action == 1 || action == -1)
                    {
                        completeTCMOperation();
                        return; 
                    }
                    else if(action == 0)
                    {
                        confirmCheckoutCompleted = true;

                    }
                }
                
                if(!confirmCheckoutCompleted)
                {
                    String alertMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAll", new String[] {workSpaceName});
                    String alertDetailsMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllDetails", new String[] {workSpaceName});
                    MessagePrinter mp = new ListPrinter(alertDetailsMsg, elementsToBeDeleted, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallModel"});
                    // confirmOKCancel returns true for OK, so cancel is true when the user
                    // declines.
                    cancel = !ah.confirmOKCancel(AlertHandler.INFO, alertMsg, mp);
  
                    if (cancel)
                    {
                        completeTCMOperation();
                        return;
                    }
                }
            }
            else
            {
                // With nothing to delete only a notice is shown, and the operation ends without
                // clearing the target directory.
                sm.getAlertHandler().alert(AlertHandler.INFO, "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteEmpty");
                completeTCMOperation();
                return;
            }

            // The monitor is started with the delete message before the background thread clears
            // the directory.
            om.start("com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAll", -1);

            Runnable r = new Runnable()
            { 
                public void run()
                {                    
                    try
                    {
                        LogHolder.log(Log.INFO, "TCM Thread: Starting Delete All thread");
                        LogHolder.beginPerfSum();
                        
                        // Clears the target directory and collects any files that could not be
                        // deleted into deletionFailedFiles for the filter below.
                        FileUtil.clearDirectory(file, deletionFailedFiles, false);                        
                    }
                    catch (Exception e)
                    {
                        ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteFail");
                    }
                    finally
                    {
                        // The collection is only changed when its root source is NOT_IN_SESSION;
                        // otherwise the files are cleared but the elements stay.
                        if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                        {
                            ObjectFilter filter = null;
                            // A filter is built only when some deletions failed; it maps an
                            // element to null when its file still exists and is in the failure
                            // list, and removeAll receives it with the deleted elements.
                            if(deletionFailedFiles.size() > 0)
                            {
                                // Keep elements whose files could not be deleted
                                filter = new ObjectFilter()
                                {
                                    @Override
                                    public Object filter(Object obj)
                                    {
                                        OperationElement elem = (OperationElement) obj;
                                        
                                        if (elem.getCADFile() != null)
                                         {
                                            File file = elem.getCADFile().getFile();
                                            if(file.exists() && deletionFailedFiles.contains(file))
                                            {    
                                                obj = null;  
                                            }
                                        }
                                        return obj;
                                      }
                                };
                                LogHolder.log(Log.ERROR, "Files failed Deletion - " + deletionFailedFiles);
                            }
                            
                            // The interruptible operation is detached and Continue disabled
                            // together with the removal, so nothing resumes on removed elements.
                            c.removeAll(elementsToBeDeleted,filter);
                            c.setInterruptibleOperation(null);
                            setEnabledContinue(false);
                            LogHolder.log(Log.INFO, "TCM Thread: Terminating Delete All thread");
                        }
                    }
                }
            };

            Runnable swingr = new Runnable()
            {
                public void run()
                {
                    LogHolder.log(Log.INFO, "TCM Thread: Starting Delete All GUI update thread");
                    getTable().clearSelection();
                    
                    // The table is told the collection changed only in the same not-in-session
                    // case in which elements were removed.
                    if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                    {
                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    
                    try
                    {
                        // If elements remain the registry is purged for the directory and saved;
                        // if none remain, the workspace itself is removed from the registry.
                        if (c.getSize() > 0)
                        {
                            sm.getRegistry().purgeAndSaveRegistry(file);
                        }
                        else
                        {                           
                            CacheWorkspaceManager cacheWorkspaceManager = sm.getCacheWorkspaceManager();
                            cacheWorkspaceManager.removeWorkspaceFromRegistry(file.getAbsolutePath());                     
                        }
                    }
                    catch (CADPDMException e)
                    {
                       LogHolder.log(Log.ERROR, e);
                    }
                    finally
                    {
                        completeTCMOperation();
                        LogHolder.printPerfSum("TCM Delete All complete");
                        LogHolder.log(Log.INFO, "TCM Thread: Terminating Delete All GUI update thread");
                    }                    
                }
            };
            
            try
            {
                // Exceptions from starting the threads are logged only; the dialog stays locked in
                // that case.
                invokeOnSeparateThread(r, swingr);
            }
            catch (Exception dummy)
            {
                LogHolder.debug("Error deleting files, ", dummy);
                LogHolder.log(Log.DEBUG, dummy);
            }
        }
        else
        {
             LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
             ah.alertMessage(AlertHandler.INFO, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
        }
    }

    /**
     * Asks the PDM handler whether the element is reserved by the user; doDelete() uses this to
     * build its checked-out list.
     */
    private boolean isReservedByCurrentUser(OperationElement elem) throws CADPDMException
    {
        return ServiceManagerHolder.get().getPDMOperationHandler().isReservedByUser(elem);
    }

    /**
     * Returns true when the user cancelled at the in-session alert; an empty or null collection
     * returns false without showing anything.
     */
    private boolean alertForModelsInSession(Collection<OperationElement> inSessionElements)
    {
        boolean operationCancelled = false;
        if(!ObjectUtil.isEmpty(inSessionElements))
        {   
            SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
            operationCancelled = sh.alertModelsInSession(inSessionElements);
        }
        return operationCancelled;
    }

    /**
     * Purges old versions of master models, taken from the selection when one is given and from
     * the whole collection otherwise, keeping the number of versions chosen in the purge dialog.
     */
    private void doPurge(Collection selectedmodels)
    {
        LogHolder.log(Log.INFO, "PERF: Purge All Begins");
        ServiceManager sm = ServiceManagerHolder.get();
        final AlertHandler ah = sm.getAlertHandler();
        final OperationMonitor om = sm.getOperationMonitor();
        ResourceBundle rb = sm.getResourceBundle();
        
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        if(!operationInProgress && !rm.getRefreshInProgress())//Validate if any other operation is in progress
        {
            if (sm.getOperationType() != OperationType.MANAGER)
            {
                sm.setOperationType(OperationType.MANAGER);
            }
            startOperation(true, true);

            final SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
            final Collection elements = new ArrayList();            
            
            Iterator iter = null;
            
            // A null or empty selection falls back to the whole collection, which is what Purge
            // All passes.
            if(ObjectUtil.isEmpty(selectedmodels))
                iter = c.getIterator();
            else
                iter = selectedmodels.iterator();
            
            boolean anyElementsNative = false;
            
            while(iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();
                if(elem.isMaster())
                {
                    elements.add(elem);
                }
                // The native flag is set by any element, master or not, and the purge dialog is
                // shown only when at least one element is native.
                if((!anyElementsNative) && elem.getCADIdentifier().getCADType().isNativeCAD())
                    anyElementsNative = true;
            }

            boolean cancel = true;

            if (elements.size() > 0)
            {
                // The purge dialog is created and centred once, then reused with new details on
                // later purges.
                if (_prgDialog == null)
                {
                    _prgDialog = new PEPurgeDialog(this);
                    GUIUtil.center(_prgDialog);
                }
                _prgDialog.setDetails(elements);

                try
                {
                    // Without any native element the dialog is not shown and cancel stays true, so
                    // the purge stops; a dialog exception also leaves cancel true.
                    if (anyElementsNative)
                        cancel = !_prgDialog.activate();
                }
                catch (Exception e)
                {
                  LogHolder.log(Log.ERROR, e);
                }
            }
            else
            {
                sm.getAlertHandler().alert(AlertHandler.INFO, "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeEmpty");
            }

            // Reached both for a declined dialog and for an empty element list; the dialog is
            // unlocked and nothing runs.
            if (cancel)
            {
                completeTCMOperation();
                return;
            }
            
            om.start("com.solneno.ipemsoa.gui.TCMDialog.msgPurgeAll", -1);
            // Read on the calling thread after the dialog closes; the runnables below use this
            // final copy.
            final int nKeep = _prgDialog.getVersionsToKeep();

            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        LogHolder.log(Log.INFO, "TCM Thread: Starting Purge thread");
                        LogHolder.beginPerfSum();
                        PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
                        // The CAD handler must be a PEOperationHandler for this cast to hold.
                        pe.purgeInDirectory(c,elements, nKeep);
                    }
                    catch (UserInterruptException e)
                    {
                    }
                    catch (Exception e)
                    {
                        sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeFail");
                    }
                    finally
                    {
                        // Elements are removed from the collection only when the kept count is
                        // below one and the collection is not in session. Example: keeping 0
                        // removes them; keeping 2 leaves the collection unchanged.
                        if (nKeep < 1 && c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                        {
                            c.removeAll(elements,null);
                            c.setInterruptibleOperation(null);
                            setEnabledContinue(false);
                            LogHolder.log(Log.INFO, "TCM Thread: Terminating Purge thread");
                        }
                    }
                }
            };

            Runnable swingr = new Runnable()
            {
                public void run()
                {
                    LogHolder.log(Log.INFO, "TCM Thread: Starting Purge GUI update thread");
                    getTable().clearSelection();
                    // Same condition as in the background runnable, so the table is refreshed only
                    // when the collection was actually changed.
                    if (nKeep < 1 && c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
                    {

                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    completeTCMOperation();                    
                    LogHolder.printPerfSum("TCM Purge All complete");
                    LogHolder.log(Log.INFO, "TCM Thread: Terminating Purge GUI update thread");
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
        }
        else
        {
             LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
             ah.alertMessage(AlertHandler.INFO, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
        }

    }

    /**
     * Opens the first selected master model in the session. If that model is already open in a
     * version other than the highest one, an alert is shown, the in-session status is refreshed
     * and nothing is opened.
     */
    @Override
    public void doOpen()
    {        
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = sm.getOperationMonitor();
        
        om.enable(_dialog);
        om.start("com.solneno.ipemsoa.gui.SyncDialog.msgOpen", -1);
        startOperation(true, true);

        CheckOutElement operandElement=null;
        final Collection elements = new ArrayList();        
        // Stops at the first master in the selection, so only one model is opened even when
        // several rows are selected.
        Iterator iter = new SelectionIterator(getTable());
        while(iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement)iter.next();
            if(elem.isMaster())
            {
                elements.add(elem);
                operandElement = elem;
                break;
            }
        }
        
        
        try
        {
           Model mdl = PEModelHelper.getModel(operandElement.getCADIdentifier());
            
            // A true result means the alert was shown; the open is abandoned after re-reading the
            // in-session state.
            if((mdl != null) && (showVersionInSessionAlert(operandElement,mdl,true)))
            {
                PEServiceManagerHolder.get().resetInSessionFiles();
                checkInSessionStatus(getOperationCollection());
                om.disable();
                completeTCMOperation();                
                return;
            }
        }
        catch(Exception e)
        {
            LogHolder.log(Log.DEVELOPER_DEBUG,e);
        }
           
        Runnable r = new Runnable()
        { 
            public void run()
            {

                Collection processingElements = elements;
                try
                {
                    if(_actionHandler == null)
                    {
                        _actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled()); 
                    }
                    // Opens the collected element through the shared action handler, then re-reads
                    // which files are in session and reassigns status.
                    _actionHandler.openModelInSession(processingElements);
                    PEServiceManagerHolder.get().resetInSessionFiles();
                    checkInSessionStatus(getOperationCollection());
                }
                catch (CADPDMException | UserInterruptException e)
                {
               
                   LogHolder.log(Log.ERROR, e);
                }
            }
        };
        
         Runnable swingr = new Runnable()
        {
            public void run()
            {
                LogHolder.log(Log.INFO, "TCM Thread: Starting RMB Open GUI update thread");
                // The monitor is disabled and the window refreshed before the opened element is
                // re-selected.
                om.disable();
                updateWindow();
                addToSelectionLater(elements);
                completeTCMOperation();
            }
         };
         
        try
        {
            invokeOnSeparateThread(r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug("Error opening file, ", dummy);
            LogHolder.log(Log.DEBUG, dummy);
        }
    } 

    /**
     * Opens one chosen file version of the first selected master. The whole collection is copied
     * into a new _co so the element can be looked up there, the version dialog picks the version,
     * and other version files are renamed aside while the model opens and renamed back afterwards.
     */
    @Override
    public void doOpenVersion()
    {
        ServiceManager sm = ServiceManagerHolder.get ();
        OperationMonitor om = sm.getOperationMonitor ();

        final PEVersionFileRenameManager versionFileRenameManager = PEServiceManagerHolder.get ()
               .getPEVersionFileRenameManager ();
        // copy the collection's items into a separate check-out collection
        _co = null;
        startOperation (true, true);
        try
        {
            TCMDialog dialog = _dialog;
            SyncCollection c = getOperationCollection ();
            // _co is replaced here, so a later update works on the collection built by
            // populateInSessionInstances(), not this copy.
            _co = sm.newCheckOutCollection ();
            _co.setTargetDirectory (c
                                        .getTargetDirectory ());
            SynchronizationHandler sh = sm.getSynchronizationHandler ();
            // All three trailing flags are false for this copy.
            sh.copy (c.getIterator (), _co,
                      null, false, false, false);
        }
        catch (CADPDMException e)
        {
            LogHolder.log (99, e);
        }
        CheckOutElement versionElement = null;
        final Collection<CheckOutElement> selectedElems = new ArrayList<CheckOutElement> ();

        // Only the first selected master is used, as the comment below states.
        Iterator iter = new SelectionIterator (getTable ());
        while (iter.hasNext ())
        {
            OperationElement elem = (OperationElement) iter.next ();
            if (elem.isMaster ())
            {
                //For open_version we need only the version which is right-clicked.
                versionElement = (CheckOutElement) elem;
                selectedElems.add (versionElement);
                break;
            }
        }
        if (versionElement != null)
        {
          if(_actionHandler==null)
          _actionHandler = new TCMActionHandler (_dialog, isInSessionForeignMdlUpdtEnabled());
          // The monitor is disabled before the modal version dialog and enabled again only if the
          // open goes ahead.
          om.disable ();
          boolean cancel = true;
          PEFileVersionDialog fileVersionDialog = new PEFileVersionDialog (versionElement);
          GUIUtil.center (fileVersionDialog);
          try
          {
             // A true result lets the open proceed; a false result or an exception from the dialog
             // refreshes the in-session status and unlocks.
             cancel = fileVersionDialog.activate ();
          }
          catch (InvocationTargetException |InterruptedException e)
          {
             LogHolder.log (0, e);
          }
          // The element is looked up in the copied collection by identifier; if the copy does not
          // hold it, the version check below is skipped.
          final CheckOutElement operandElement = (CheckOutElement) _co.get (versionElement
                 .getCADIdentifier ());
          if(cancel){
             try
             {
                if (operandElement != null)
                {
                   Model mdl = PEModelHelper.getModel (operandElement.getCADIdentifier ());

                   // With false the session file is compared to this exact version, not to the
                   // highest one.
                   if(mdl != null && showVersionInSessionAlert (versionElement, mdl, false))
                   {
                      PEServiceManagerHolder.get().resetInSessionFiles();
                      checkInSessionStatus (getOperationCollection ());

                      om.disable ();
                      completeTCMOperation ();
                      return;
                   }
                }
             }
             catch (CADPDMException e1)
             {
                LogHolder.log (0, e1);
             }
             om.enable (_dialog);
             om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgOpen", -1);
             final CheckOutElement finalVersionElement = versionElement;
             Runnable r = new Runnable () // open model in instance
             {
                @Override
                public void run ()
                {
                   try
                   {
                      Collection elements = new ArrayList ();
                      elements.add (operandElement);
                      if(_actionHandler==null)
                      _actionHandler = new TCMActionHandler (_dialog, isInSessionForeignMdlUpdtEnabled());

                        // Version renaming is keyed to the chosen element and its file; the
                        // element's CAD file must be a PECADFile.
                        final PECADFile peCADFile = (PECADFile) finalVersionElement.getCADFile();
                        versionFileRenameManager.enableVersionRename( finalVersionElement, peCADFile );  
                        // Other versions are renamed before the open so the session picks up the
                        // chosen file; the finally block always renames them back.
                        versionFileRenameManager.renameOtherVersionsToCreoUnknownValue();
						// the other versions of the operand now carry the Creo unknown value
                      _actionHandler.openModelInSession (elements);

                      PEServiceManagerHolder.get().resetInSessionFiles();
                      checkInSessionStatus (getOperationCollection ());
                   }
                   catch (CADPDMException |UserInterruptException e)
                   {
                      LogHolder.log (0, e);
                   }
                   finally
                   {
                      // restore the original version file names whether or not the open succeeded
                      versionFileRenameManager.renameVersionsBackToOriginalName();
                   }
                }
             };

             Runnable swingr = new Runnable()
             {
                @Override
                public void run ()
                {
                   LogHolder.log (2, "TCM Thread: Starting RMB Open Version GUI update thread");
                   om.disable ();
                   updateWindow ();
                   addToSelectionLater (selectedElems);
                   completeTCMOperation ();
                }
             };

             // Starting the RMB thread for Open Version
             try
             {
                invokeOnSeparateThread (r, swingr);
             }
             catch (Exception e)
             {
                LogHolder.debug ("Error opening file, ", e);
                LogHolder.log (3, e);
             }
          }
          else
          {
             // Reached when the version dialog returns false; the status is refreshed and the
             // dialog unlocked without opening anything.
             PEServiceManagerHolder.get().resetInSessionFiles();
             checkInSessionStatus (getOperationCollection ());

             om.disable ();
             completeTCMOperation ();
          }   
       }
      else
      {
         // Reached when the selection holds no master; only the status refresh and unlock run.
         PEServiceManagerHolder.get().resetInSessionFiles();
         checkInSessionStatus (getOperationCollection ());

         om.disable ();
         completeTCMOperation ();
      }
    }

   /**
    * Returns true and shows an OK-only alert when the session already holds a different file than
    * the one asked for; returns false with no alert when they match or the model is null. With
    * showHighestVersion the comparison target is the highest version on disk. Example: session
    * holds version 4, highest is 5, so the alert names both files.
    */
   private boolean showVersionInSessionAlert(CheckOutElement operandElement, Model sessionMdl, boolean showHighestVersion ) 
		   throws CADPDMException{
      boolean result = false;
     if(sessionMdl != null){
      ServiceManager sm = ServiceManagerHolder.get ();
      AlertHandler ah = sm.getAlertHandler ();
      PECADFile operandPECADFile = (PECADFile) operandElement.getCADFile ();
      
      String path = PEModelHelper.getFileName (sessionMdl);
      File sessionFile = new File (path);
      
      // The session file is rebuilt from the model's file name so it can be compared with
      // PECADFile.equals.
      PECADFile sessionPECADFile = new PECADFile (sessionFile);
      //Check if the highest version is actually opened

      String currentFileName = sessionPECADFile.getName();
      String versionFileName = operandPECADFile.getName();
      
      // The version name in the alert becomes the highest version's name when that target is used.
      if(showHighestVersion){
         File highestVersion = operandPECADFile.getHighestAssociatedFileVersion ();
         versionFileName = highestVersion.getName();
         PECADFile highestVersionPECADFile = new PECADFile (highestVersion);
         if (highestVersionPECADFile.equals (sessionPECADFile))
         {
            // The version is the same as highest so nothing to confirm
            return result;
         }  
      }else{
         if (sessionPECADFile.equals (operandPECADFile))
         {
            // The version is the same so nothing to confirm
            return result;
         }  
      }
      // Any mismatch makes the result true whatever the user presses, because the alert only
      // offers OK.
      result = true;
      String[] buttons = new String[] { "com.solneno.cadpdm.AbstractAlertHandler.lblOK" };
      String alertDetailsMsg = StringUtil.replace (sm.getResourceBundle (),
               "com.solneno.ipemsoa.gui.TCMDialog.msgConfirmVersionInSession",
               new String[] { currentFileName, versionFileName });
      ah.confirm (2, alertDetailsMsg, buttons);
     }
      return result;
   
   }

    /**
     * Loads every selected master into the session in the background, then refreshes status,
     * refreshes the table and re-selects them.
     */
    @Override
    public void doLoad()
    {
        SOAServiceManagerHolder.get ();
        final ServiceManager sm = ServiceManagerHolder.get ();
        OperationMonitor om = sm.getOperationMonitor ();
        om.enable (_dialog);
        om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgLoad", -1);

        startOperation (true, true);

        final Collection elements = new ArrayList ();
        Runnable r = new Runnable () // open model in instance
        {
            @Override
            public void run ()
            {
                // The selection is read inside the background runnable, so it reflects the rows
                // selected when that runnable starts.
                Iterator iter = new SelectionIterator (getTable ());
                while (iter.hasNext ())
                {
                    OperationElement elem = (OperationElement) iter.next ();
                    if (elem.isMaster ())
                    {
                        elements.add (elem);
                    }
                }

                try
                {
                	if(_actionHandler==null)
                	_actionHandler = new TCMActionHandler(_dialog,isInSessionForeignMdlUpdtEnabled());
                    // Loading, resetting the in-session file list and reassigning status happen in
                    // that order, so the status reflects the newly loaded models.
                    _actionHandler.loadModelInSession (elements);
                    PEServiceManagerHolder.get().resetInSessionFiles();
                    checkInSessionStatus (getOperationCollection ());
                }
                catch (CADPDMException |UserInterruptException e)
                {
                    LogHolder.log (0, e);
                }
            }
        };

        Runnable swingr = new Runnable()
        {
            @Override
            public void run ()
            {
                LogHolder.log (2, "TCM Thread: Starting RMB load GUI update thread");

                om.disable ();

                updateWindow ();

                addToSelectionLater (elements);

                completeTCMOperation ();
            }
        };

        // Starting the RMB thread for Load
        try
        {
            invokeOnSeparateThread (r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug ("Error loading files, ", dummy);

            LogHolder.log (3, dummy);
        }
    }

    /**
     * Gets the drawings of the selected master elements from Teamcenter
     * through the cache manager and refreshes the table afterwards.
     */
    @Override
    public void getDrawings()
    {
    	// Fetches drawings for the selected masters through the cache manager path, then refreshes
    	// rows from the registry and re-reads in-session status. The monitor is enabled and
    	// started but the dialog is not locked with startOperation.
    	ServiceManager sm = ServiceManagerHolder.get ();
        final ResourceBundle rb = sm.getResourceBundle ();
    	OperationMonitor om = sm.getOperationMonitor ();
        
        om.enable (_dialog);
        om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgLoad", -1);
                
        final Collection elements = new ArrayList ();
       
        Runnable r = new Runnable() // get Drawings
        {
            @Override
            public void run ()
            {
                try
                {
                	// Loads the PDM details of the whole current selection first, as the
                	// right-click preprocessing does.
                	doPreprocessForRMBMenu();
                	
                    Iterator iter = new SelectionIterator(getTable());
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (elem.isMaster()) {
                            elements.add(elem);
                        }
                    }
                    // The command gets the label from the resource bundle, the selected masters
                    // and the cache-manager source.
                    GetDrawingCommand drwCommd = new GetDrawingCommand(rb.getString("com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblGetDrawing"), elements,  GetDrawingCommand.GetDrawing.FROMCACHEMANAGER, false);
                    drwCommd.execute();
                }
                catch (Exception e)
                {
                    LogHolder.log (0, e);
                }
                // Runs after the command even when it threw, so the table rows always reflect the
                // registry.
                refreshTableRowsFromRegistryOnly ();
               ServiceManagerHolder.get ().getOperationMonitor ().disable ();
                
                // Call in-session status check.
               PEServiceManagerHolder.get().resetInSessionFiles();
                // Re-reads in-session status after the in-session file list was reset just above.
                checkInSessionStatus (getOperationCollection ());
            }
        };

        Runnable swingr = new Runnable()
        {
            @Override
            public void run ()
            {
                LogHolder.log (2, "TCM Thread: Starting RMB Get Drawings GUI update thread");

                om.disable ();
                
                updateWindow ();

                addToSelectionLater (elements);

                completeTCMOperation ();    

            }
        };

        // Starting the RMB thread for Get Drawing
        try
        {
            invokeOnSeparateThread (r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug ("Error while getting the drawings from TC, ", dummy);

            LogHolder.log (3, dummy);
        }
        
    }

  /**
   * Always true: this dialog is the manager dialog.
   */
  @Override
  public boolean isManagerDialog ()
   {
      return true;
   }

   /**
    * Purges only the given models; an empty or null collection makes doPurge() fall back to the
    * whole collection.
    */
   @Override
   public void getPurged(Collection selectedmodels) {
      doPurge (selectedmodels);
   }

    /**
     * Prepares the update: assigns CAD status, builds a new _co carrying the dialog collection's
     * settings, and asks the action handler to add generics and instances. A false result means
     * performOkAction() skips the update; a failure alerts, unlocks and returns false.
     */
    private boolean populateInSessionInstances (SyncCollection c)
                                        throws UserCancelException
    {  
       boolean result = false;
       LogHolder.log (2, "PERF: Update Button Clicked");
       LogHolder.entering ("SyncDialog.populateInSessionInstances");
       LogHolder.beginPerfSum ();
       ServiceManager sm = ServiceManagerHolder.get();
       AlertHandler ah = sm.getAlertHandler();
       if (ServiceManagerHolder.get ().getOperationType () != OperationType.MANAGER)
       {
          ServiceManagerHolder.get ().setOperationType (OperationType.MANAGER);
       }
       // Sets the busy flag directly because performOkAction() locked the dialog without setting
       // it.
       setOperationInProgress(true);
       CheckOutResult cor = new CheckOutResult();
       cor.c = _co;
       cor.completedCheckOut = new HashSet();
       cor.completedOpen = new HashSet();
       cor.skippedCheckOut = new HashSet();
       cor.skippedOpen = new HashSet();
       try
       {
      
          CADOperationHandler cad = sm.getCADOperationHandler ();
          // Status is assigned to the dialog's collection before in-CAD flags are copied into the
          // model for all models.
          cad.assignStatus(c);

          //Update the isInCAD flag in OperationCollectionModel for all the Models
          getOperationCollectionModel ().updateIsInCADFlagForAllModels ();            
                                        
          // The new collection must be both a PECheckOutCollection and an SOACheckOutCollection
          // for the casts below, and so must the dialog's collection c.
          _co = sm.newCheckOutCollection();
          //Setting Target directory for the collection which has elements for the update.
          if(c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
             _co.setTargetDirectory(c.getTargetDirectory());
          else{
             // When the collection comes from the session, the update collection targets the CAD
             // handler's default directory instead of the collection's own.
             PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
             _co.setTargetDirectory(pe.getDefaultTargetDirectory());
          }   
          
          ((PECheckOutCollection)_co).setOpenAll(((PECheckOutCollection)c).isOpenAll());
          // Show-dependencies, the configuration filter list and the revision configuration all
          // come from the dialog so the update matches what the user set.
          _co.setShowDependencies(c.isShowDependencies());
          _co.setFilter(_filters.getFilterList());
          ((SOACheckOutCollection)_co).setSOARevConfiguration(((SOACheckOutCollection)c).getSOARevConfiguration());
          
          if (_actionHandler == null)
          {
              _actionHandler = new TCMActionHandler(_dialog,isInSessionForeignMdlUpdtEnabled());
          }
         
          // Foreign-model updates are disabled when a foreign model shown in a session window is
          // an operand, as found in validateForeignRootModelInSession().
          _actionHandler.disableForenModelUpdate (!_performUpdateForForeignMdl); 
          result =_actionHandler.addGenericsAndInstances();
       }
       catch (UserCancelException e)
         {
            // A user cancel is passed up unchanged so performOkAction() can restore the models
            // from the registry.
            throw e;
         }
       catch (Exception e)
       {
          // The sub-type is reset to UNKNOWN before the failure alert, and the dialog is unlocked
          // because no update will run.
          sm.setOperationSubType(OperationSubType.UNKNOWN);
          ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail");
          completeTCMOperation();
       }
       LogHolder.exiting ("TCMDialog.populateInSessionInstances");
       return result;    
    }

    /**
     * Updates the models of the check out collection, resolving renamed
     * models and new dependencies first.
     */    
    public void update(SyncCollection c) throws UserCancelException
    {
        // Runs the update on _co: resolves PDM info of non-masters, validates identities and
        // renames, updates file names, searches for new dependencies and lets the user review
        // them, loads missing PDM objects, and then lets the action handler update. The dialog is
        // always unlocked and the rename maps cleared at the end.
        LogHolder.log(Log.INFO, "PERF: Update Button Clicked");
        LogHolder.entering("SyncDialog.update");
        LogHolder.beginPerfSum();
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        sm.getResourceBundle();
        OperationMonitor om = sm.getOperationMonitor();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        
        // Forces the MANAGER type again because earlier steps may have changed it.
        if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
        {
            ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
        }
        
        setOperationInProgress(true);
        CheckOutResult cor = new CheckOutResult();
        cor.c = _co;
        cor.completedCheckOut = new HashSet();
        cor.completedOpen = new HashSet();
        cor.skippedCheckOut = new HashSet();
        cor.skippedOpen = new HashSet();
        try
        {
            // A null _co means nothing was prepared; the dialog is unlocked and the update ends
            // without error.
            if (_co == null)
            {
                completeTCMOperation();
                return;
            }
            // An empty _co skips all checks and dependency work and goes straight to the family
            // table and update steps.
            if (_co.getSize() > 0)
            {
                Iterator iter = null;
                ObjectFilter filter = null;
                iter = _co.getIterator();
                ArrayList instanceElems = new ArrayList();
                // Only non-master elements are gathered; their PDM info is found through the
                // non-master relations.
                while (iter.hasNext())
                {
                    OperationElement elem = (OperationElement) iter.next();
                    if (!elem.isMaster())
                    {
                        instanceElems.add(elem);
                    }
                }
                int nFind = instanceElems.size();
                OperationElement[] instanceElemsToFind = new OperationElement[nFind];
                instanceElems.toArray(instanceElemsToFind);
                SOADependencyMediator m = (SOADependencyMediator)sm.getMediator(SOADependencyMediator.class);
                m.findPDMInfoForNonMastersUsingNonMasterRel(instanceElemsToFind);
                
                // Update the PermanentIdentifier of all INST Elements
                updatePermanentIdOfNonMasters(instanceElems);
                
                //Validates consistent model identity
                
                RenameHelper h = sm.newRenameHelper();
                // The validator requires all models, allows foreign models, uses a custom message
                // key and requires the parents of renamed models.
                ConsistentIdentityValidator v = new ConsistentIdentityValidator(_co);
                v.setPerformValidationForForeignModel(true);
                v.setRequireAll();
                v.setCustomMsgKey("com.solneno.ipemsoatwm.gui.TCMDialog.msgConflictReqd");
                v.setRequireParentOfRenamnedModel(true);
                HashSet inSessionFiles = sm.getCADOperationHandler().getInSessionFiles(null);
                // With any model open in the session a rename conflict is an error: the
                // validator's findings are shown and the update is cancelled.
                if(inSessionFiles.size()>0)
                {
                    boolean result = h.validateConsistentIdentity(_co, false, false, v);
                    if(!result && (v.getErrorCount()>0))
                    {
                        MessagePrinter mp = new ValidatorPrinter("com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl",
                                                        null, v);
                        ah.alert(AlertHandler.ERROR,"com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename", mp);
                        throw new UserCancelException();
                    }
                }
                else
                {
                    // With nothing in session renames are allowed; the helper's identifier map
                    // then records old to new identifiers for the warning and the dependency
                    // search.
                    h.validateConsistentIdentity(_co, false, true, v);
                    
                    if(!h.getCADIdentifierMap().isEmpty())
                    {    
                        _renamedModelsMap = h.getCADIdentifierMap();
                        
                        // The parent map comes from the validator and pairs with the rename map in
                        // displayWarningIfParentNotUpdated().
                        _parentMapOfRenamedModels = v.getParentMapOfRenamedModels();
                        
                        displayWarningIfParentNotUpdated();
                        
                    }
                }

                CacheWorkspaceManager cacheWorkspaceManager = sm.getCacheWorkspaceManager();
                String currentCachePath = cacheWorkspaceManager.getCurrentWorkspacePath();

                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                // The current cache workspace path gives the directory whose filter controls which
                // file names updateFileNames() changes.
                File Dir = fileSanitizer.newFileLogError(currentCachePath);
                
                SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();
                filter = iman.newObjectFilterForDirectory(Dir);
                
                iman.updateFileNames(_co, filter);
                
                // Operands are marked as roots before the dependency search, which walks the
                // collection from its roots.
                setRootsOfOperation(_co);
                
                // When dependencies are hidden the comment prompt runs here; declining it cancels
                // the update.
                if (!_co.isShowDependencies() &&
                         !SOACheckOutDialog.promptComments(this, _co))
                {
                    throw new UserCancelException();
                }
                boolean useDialog = false;
                Collection dependencies = new ArrayList();

                // The root restriction is removed and every element marked preferred before
                // dependencies are searched.
                _co.setRoots((ObjectFilter) null); // No root-only restriction
                // Mark every element as preferred
                iter = _co.getIterator();
                while (iter.hasNext())
                {                    
                    OperationElement elem = (OperationElement)iter.next();
                    elem.getPDMInfo().setPreferred(true);                    
                }
                
                ThreeState newDependencies = ThreeState.UNKNOWN;
                try
                {
                    LogHolder.debug("Looking for dependencies of update " +
                        "operands");
                    sm.setOperationSubType(OperationSubType.UPDATE_DEPENDENCIES);
                    _co.setNewElementCollection(this, dependencies);
                    // The reference collection chains the dialog collection's own reference
                    // collection with one built from the dialog collection, and the operand filter
                    // is wrapped to use it.
                    ReferenceOperationCollection ref = new ReferenceCollectionCollection(
                        c.getReferenceOperationCollection(),
                        new SimpleReferenceCollection(c));
                    _co.setReferenceOperationCollection(ref);
                    OperationElementSimpleFilter f =
                        sm.getFilterManager()
                            .getCheckOutOperandFilter();
                    f = new ReferenceCollectionOperandFilter(f, ref);
                    _co.setOperationFlagFilter(f);
                    InterruptibleOperation op =
                        sh.addFromPDMForCacheManager(true, f, _co);
                    // A limit of 1 makes each pass of the loop below run one step before the
                    // dependency check.
                    op.setLimit(1);
                    // Repeats one step while the answer is UNKNOWN; a FALSE answer is turned back
                    // into UNKNOWN while a master still has a master dependency, so the search
                    // goes on. Example: pass one finds incomplete relations and returns UNKNOWN;
                    // pass two finds all in the reference and returns FALSE.
                    do
                    {
                        InterruptibleOperationHelper.executeOperation(op, _co,
                            true, false);
                        newDependencies =
                            hasNewDependency(_co, c,
                                h.getCADIdentifierMapReversed());
                        if (newDependencies.isFalse() && verifyPartFamily(_co))
                        {
                            newDependencies = ThreeState.UNKNOWN; // Part
                            // Family found: iterate
                        }
                    }
                    while (newDependencies.isUnknown());
                    // Once a new dependency is known, the rest of the operation runs under the
                    // monitor; work still pending afterwards forces the dependency dialog.
                    if (newDependencies.isTrue())
                    {
                        InterruptibleOperationHelper.executeOperationWithMonitor(op,
                            _co);
                        if (op.hasMore())
                        {
                            useDialog = true;
                        }
                    }
                }
                catch (UserPauseException e)
                {
                    // A pause from the user also forces the dependency dialog.
                    useDialog = true;
                }
                finally
                {
                    // The new-element collection is detached whatever happened, so later additions
                    // are not recorded into the dependencies list.
                    _co.setNewElementCollection(this, null);
                }
                _co.log();
                // Dependencies already present in the dialog collection are dropped, leaving only
                // new ones for the list shown to the user.
                iter = dependencies.iterator();
                while (iter.hasNext())
                {
                    CheckOutElement elem = (CheckOutElement)iter.next();
                    if (c.contains(elem.getCADIdentifier()))
                    {
                        iter.remove();
                        LogHolder.debug("Update operand depends on local " +
                             "dependency ", elem);
                    }
                    else
                    {
                        LogHolder.debug("Update operand depends on new " +
                             "dependency ", elem);
                    }
                }
                if (newDependencies.isTrue())
                {
                    useDialog = true;
                }
                else
                {
                    LogHolder.debug("No new dependencies needed for update");
                }
                // The dialog is only shown when dependencies are meant to be shown; a cancel at
                // the confirmation or in the dialog cancels the update.
                if (useDialog && _co.isShowDependencies())
                {
                    MessagePrinter mp = new ListPrinter(
                        "com.solneno.ipemsoa.gui.SyncDialog."
                            + "msgNewDependenciesDetail",
                        dependencies,
                        new String[] {
                            "com.solneno.cadpdm.printers.ListPrinter."
                                + "lblColumnHeaderModel" });
                    boolean ok =
                        ah.confirmOKCancel(AlertHandler.INFO,
                            "com.solneno.ipemsoa.gui.SyncDialog."
                                + "msgNewDependencies", mp);
                    LogHolder.printPerfSum("Teamcenter Cache Manager "+
                        "Dependencies dialog");
                    if (!ok)
                    {
                        throw new UserCancelException();
                    }
                    LogHolder.debug("New dependencies; displaying GUI");
                    ok =
                        UpdateDependenciesDialog.display(GUIUtil
                            .title("com.solneno.ipemsoa.gui."
                                + "SyncDialog.lblDependenciesTitle"), _co);
                    
                    // Both panels are refreshed after the dependencies dialog because it works on
                    // the same collection settings.
                    _filters.updatePanel();
                    _rulePanel.updatePanel();
                    
                    if (!ok)
                    {
                        throw new UserCancelException();
                    }
                }
                else
                {
                    LogHolder.debug("Dependencies GUI will not be used");
                }
                // The comment prompt runs on every non-empty update at this point, even when it
                // already ran above.
                if (!SOACheckOutDialog.promptComments(this, _co))
                {
                    throw new UserCancelException();
                }
            }  // end if size>0
            // These three steps run for empty and non-empty updates alike, after the dependency
            // work.
            sh.resolveCompleteFamilyTable(_co, false);
            sm.getPDMOperationHandler().clearOperationElementAttrValuesMap();
            
            // Before performing the update, load all the models that are not already loaded. 
            loadAllNotLoadedModels(_co);
            
            // Perform the update.
            
            if(_actionHandler == null)
            {
                _actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled());
            }

            _actionHandler.disableForenModelUpdate(!_performUpdateForForeignMdl);
            
            // The handler's result decides whether performOkAction() closes the dialog afterwards.
            _closeDialogAfterUpdate = _actionHandler.performUpdateModels();
            
        }
        catch (UserCancelException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any non-UserCancelException means the update failed.
            sm.setOperationSubType(OperationSubType.UNKNOWN);
            // Any failure other than a user cancel resets the sub-type and shows the update-failed
            // alert; the user cancel is rethrown.
            ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog."
                +"msgUpdateFail");
            if (_co == null)
            {
            }
        }
        finally
        {
            // The dialog is always unlocked, the rename maps cleared and the monitor disabled,
            // including after a cancel.
            completeTCMOperation();
            
            resetRenamedModelMaps(); //The renamed model map must be cleared.
            
            LogHolder.printPerfSum("PERF: TCM Dialog update complete");
            om.disable();
        }
        LogHolder.exiting("TCMDialog.update");
    }

    /**
     * Warns the user when parents of renamed models are not selected for
     * update; throws UserCancelException if the user cancels.
     */
    private void displayWarningIfParentNotUpdated() throws UserCancelException
    {
        // Shows a warning listing each parent not selected for update together with the renamed
        // model's old and new identifiers; OK continues and Cancel throws UserCancelException.
        Map parentsNotUpdatedMap = identifyUnselectedParentsOfRenamedModels(); 
        if(!parentsNotUpdatedMap.isEmpty())
        {
            // Three columns: the parent, the model's old identifier and its new identifier.
            String[] columnHeaders ={"com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderParentRenamedModel", 
                    "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderOldModel",
                    "com.solneno.ipemsoa.gui.TCMDialog.lblColumnHeaderRenamedModel"};                    
            
            ArrayList renamedModels = new ArrayList();
            Iterator iter = parentsNotUpdatedMap.keySet().iterator();
            while(iter.hasNext())
            {
                CADIdentifier renameModelOldId = (CADIdentifier)iter.next();
                renamedModels.add(renameModelOldId);
            }
            
            DetailMessageData detailMessage = 
                new DetailMessageData("com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdatedDtl",columnHeaders);
            
            if(!renamedModels.isEmpty())
            {
                iter = renamedModels.iterator();
                while(iter.hasNext())
                {
                    CADIdentifier oldRenameId = (CADIdentifier)iter.next();     
                    ArrayList parentsNotUpdated = (ArrayList)parentsNotUpdatedMap.get(oldRenameId);
                    if(parentsNotUpdated!=null && !parentsNotUpdated.isEmpty())
                    {
                        Iterator iter1 = parentsNotUpdated.iterator();
                        while(iter1.hasNext())
                        {
                            CADIdentifier parentId = (CADIdentifier)iter1.next();  
                                        
                            if(_renamedModelsMap!=null && !_renamedModelsMap.isEmpty())
                            {
                                // A row is added only when the rename map holds the new
                                // identifier, so parents of models without a known new identifier
                                // are not listed.
                                CADIdentifier newId = (CADIdentifier)_renamedModelsMap.get(oldRenameId);
                                if(newId!=null)
                                {
                        	        detailMessage.addRowDataInDetailTable(new Object[] {parentId,oldRenameId, newId});
                                }
                            }
                        }
                    }
                }
                // No rows means no dialog and the update continues.
                if(!detailMessage.isEmpty())
                {
                    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                    boolean result = ah.confirmOKCancel(AlertHandler.WARNING, "com.solneno.ipemsoa.gui.TCMDialog.msgParentNotUpdated", 
                                                        detailMessage);
                    
                    if(!result)
                    {
                        throw new UserCancelException();
                    }
                }
               
            }
        }
    }

    /**
     * Maps each renamed model's old identifier to the parents that are in the dialog collection
     * but not flagged as operands. Example: A renamed with parents P (operand) and Q (not operand)
     * gives {A: [Q]}; parents absent from the collection are skipped.
     */
    private Map identifyUnselectedParentsOfRenamedModels()
    {
        Map parentsNotUpdatedMap = new HashMap();
        if(_renamedModelsMap!=null && !_renamedModelsMap.isEmpty())
        {
            //Map key represents the Old Id. 
            Iterator iter = _renamedModelsMap.keySet().iterator();            
            while(iter.hasNext())
            {
                CADIdentifier renameModelOldId = (CADIdentifier)iter.next();
                if(_parentMapOfRenamedModels != null)
                {
                    ArrayList parents =  (ArrayList)_parentMapOfRenamedModels.get(renameModelOldId);
                    if(parents!=null)
                    {
                        Iterator iter1 = parents.iterator();
                        while(iter1.hasNext())
                        {
                            CADIdentifier parentId = (CADIdentifier)iter1.next();
                            SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
                            if(c!=null)
                            {
                                OperationElement parentElem = c.get(parentId);
                                // Only parents present in the collection and not selected for
                                // update are collected.
                                if(parentElem!=null && !parentElem.isOperand())
                                {
                                    ArrayList parentsNotUpdated = (ArrayList)parentsNotUpdatedMap.get(renameModelOldId);
                                    if(parentsNotUpdated == null)
                                    {
                                        parentsNotUpdated = new ArrayList();
                                        parentsNotUpdated.add(parentId);
                                        parentsNotUpdatedMap.put(renameModelOldId, parentsNotUpdated);
                                    }
                                    else
                                    {
                                        parentsNotUpdated.add(parentId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return parentsNotUpdatedMap;
    }

    /**
     * Updates the permanent identifier of each non-master in the list; the first failure stops the
     * loop and propagates to update().
     */
    private void updatePermanentIdOfNonMasters(ArrayList instanceElems) throws CADPDMException
    {
        OperationElement elem = null;
        Iterator iter1 = instanceElems.iterator();
        while (iter1.hasNext())
        {
            elem = (OperationElement) iter1.next();
            if (!elem.isMaster())
            {
                SOADatasetHelper.updatePermanentIdentifier(elem);
            }
        }
    }      

    /**
     * Marks every operand element of the collection as a root of the operation.
     */
    private void setRootsOfOperation(CheckOutCollection co)
    {
        OperationElement elem;
        for (Iterator iter =
            IteratorHelper.newOperandIterator(co.getIterator()); iter
            .hasNext();)
        {
            elem = (OperationElement) iter.next();
            elem.setRootOfOperation(true);
        }
    }

    /**
     * Checks whether any master element of the collection has a master
     * dependency in the PDM system.
     * 
     * @param c Collection of elements to be checked.
     * @return True if such a master element was found, false otherwise
     */
    public boolean verifyPartFamily(OperationCollection c)
        throws CADPDMException
    {
        boolean result = false;
        OperationElement elems[];
        boolean response[];
        PDMOperationHandler pdm =
            ServiceManagerHolder.get().getPDMOperationHandler();
        elems = c.toArray();
        // The PDM handler returns one flag per element, in the same order as the array, so index i
        // of both refers to the same element.
        response = pdm.hasMasterDependency(elems);
        for (int i = 0; i < elems.length; i++)
        {
            if (elems[i].isMaster() && response[i])
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * this method compares the CheckoutCollection to the reference collection, to see if any of those elements does not already exist in the reference collection.
     * next it compares all relations from every element in the check out collection to see if they exist in the reference collection 
     * the idea is to see if we missed any dependencies
     */
    private ThreeState hasNewDependency(CheckOutCollection co, 
                                        SyncCollection ref, 
                                        Map renamedCadIDMap)
    {
        // Walks the collection's roots: an element or child missing from the reference is checked
        // by isNewDependency(), and the first TRUE or UNKNOWN answer is returned. Identifiers of
        // renamed models are mapped back to their originals before lookup. Example: root R renamed
        // to R2 is looked up in the reference as R.
        OperationElement elem;
        CADRelation[] rels;
        Iterator iter;
        CADIdentifier id;
        CADIdentifier orgId;
        ThreeState isNew;
        for (iter = co.getIteratorRootOnly(); iter.hasNext();)
        {
            elem = (OperationElement) iter.next();           
            id = elem.getCADIdentifier();
            // The reversed rename map turns a new identifier into the original, which is the one
            // the reference collection holds.
            orgId = (CADIdentifier)renamedCadIDMap.get(id);
            if(orgId!=null)id = orgId;
            if(!ref.contains(id))
            {
                isNew = isNewDependency(elem, co, ref);
                if(isNew.isTrueOrUnknown())return isNew;
            }            
            // Incomplete relations make the answer UNKNOWN so update() runs another step before
            // deciding.
            if(!elem.hasAllRelations())
            {
                return ThreeState.UNKNOWN;
            }
            rels = elem.getRelations();
            for (int i = 0; i < rels.length; i++)
            {
                CADIdentifier childID = rels[i].getChild();
                orgId = (CADIdentifier)renamedCadIDMap.get(childID);
                if(orgId!=null)childID = orgId;
                if(!ref.contains(childID))
                {
                    OperationElement childElem = co.get(childID);
                    // Children filtered out of the check-out collection are logged and skipped.
                    if (childElem == null)
                    {
                        LogHolder.debug("Determining whether ", elem, 
                            " has new dependencies, but child ", childID,
                            " is missing, presumed filtered out");
                    }
                    else
                    {
                        isNew = isNewDependency(childElem, co, ref);
                        if(isNew.isTrueOrUnknown()) return isNew;
                    }
                }
            }                        
        }        
        LogHolder.debug("No new dependencies for models being updated");
        return ThreeState.FALSE;
    }

    /**
     * Collections from the session treat any missing element as new; directory collections return
     * UNKNOWN with incomplete relations, TRUE for a master, and otherwise follow the master chain.
     */
    private ThreeState isNewDependency(OperationElement elem, CheckOutCollection co, SyncCollection ref)
    {
        if(ref.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
            {
                if(!elem.hasAllRelations())
                {
                    return ThreeState.UNKNOWN;
                }
                if(elem.isMaster())
                {
                    LogHolder.debug(elem, " is a master and is missing from directory, therefore new dependency");
                    return ThreeState.TRUE;
                }
                return hasNewDependencyMaster(elem, co, ref);
            }
            LogHolder.debug(elem, " is missing, therefore new dependency");
            return ThreeState.TRUE;    
        
    }

    /**
     * Decides whether the master of the given element is a new dependency.
     * @param elem The element to find the master of
     * @param co The collection of elements, to contain the master if the master
     *          is a new dependency
     * @param ref The reference collection
     * @return TRUE if the master is not in the reference collection, FALSE if
     *         it is or the master is missing from the collection, UNKNOWN if
     *         not all relations are known yet
     */
    private ThreeState hasNewDependencyMaster(OperationElement elem,
        CheckOutCollection co, SyncCollection ref)
    {
        // Follows master dependencies from element to element until a master is reached.
        if(!elem.hasAllRelations())
        {
            return ThreeState.UNKNOWN;
        }
        CADIdentifier masterID = elem.getMasterDependency();
        OperationElement masterElem = co.get(masterID);
        if (masterElem == null)
        {
            LogHolder.debug("Determining whether ", elem, 
                " has new dependencies, but master ", masterID,
                " is missing, presumed filtered out");
            return ThreeState.FALSE;
        }
        // A master already in the reference gives FALSE, otherwise TRUE.
        if(masterElem.isMaster())
        {
            ThreeState isNew = ref.contains(masterID) ? ThreeState.FALSE : ThreeState.TRUE;
            LogHolder.debug(elem, " has master ", masterElem, ", therefore new dependency decision is ", isNew);
            return isNew;
        }
        // A non-master master dependency continues the chain from that element.
        return hasNewDependencyMaster(masterElem, co, ref);
    }

    /**
     * Returns true only if nothing is running, at least one model is selected, the workspace file
     * limit is not exceeded and the user accepts any unsaved changes; the checks stop at the first
     * failure. The foreign-model flag is reset and re-checked on every call, whatever the result.
     */
    private boolean performPreUpdateValidations()
    {
        boolean continueUpdate = true;
        
        continueUpdate = !anyOperationAlreadyInProgress();
        if(continueUpdate)
        {
            continueUpdate = validateForModelSelection(true, "com.solneno.ipemsoa.gui.SyncDialog.msgNothing");
        }
        if(continueUpdate)
        {
            continueUpdate = !maxNoOfFileExceeded();
        }
        if(continueUpdate)// Warn the user if unsaved models are present.      
        {
            continueUpdate = modifiedModelsPresent();
        }
        
        // Reset before the check, so a previous update's decision is not carried over.
        _performUpdateForForeignMdl = true;
        
        if(isInSessionForeignMdlUpdtEnabled())
        {
            validateForeignRootModelInSession();
        }
                
        return continueUpdate;
    }

    /**
     * Sets _performUpdateForForeignMdl to false and warns once when any operand is a foreign model
     * shown in a session window. A listing failure is logged and treated as no foreign models.
     */
    private void validateForeignRootModelInSession()
    {           
        
        Collection<CADIdentifier> foreignRootMdls = null;
        try 
        {
            foreignRootMdls = PEToolkitListModelsCmd.listForeignWindowedModels();
        }
        catch (CADPDMException e) 
        {
            LogHolder.log(e); 
        }  
        
        if(ObjectUtil.isEmpty(foreignRootMdls))return;
        
        CheckOutCollection c = (CheckOutCollection)getOperationCollectionModel().getOperationCollection();        
       
        OperationElement elem;
        for (Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());iter.hasNext();) 
        { 
            elem = (OperationElement) iter.next();
            // Stops at the first match, so the warning is shown at most once per update.
            if(foreignRootMdls.contains(elem.getCADIdentifier()))
            {
                _performUpdateForForeignMdl = false;
                AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                ah.alert(AlertHandler.WARNING, "com.solneno.ipemsoa.gui.TCMDialog.msgCannotUpdateFornRootModel");
                return;
            }
        }
        
    }

     /**
      * Returns true to continue: either no model has unsaved changes or the user chose OK; false
      * only when the user cancels.
      */
     private boolean modifiedModelsPresent() //Finds out if some models have unsaved changes.
     {
        
         boolean result = true;
         ServiceManager sm = ServiceManagerHolder.get();
         AlertHandler ah = sm.getAlertHandler();
         Validator v = new FileCheckOutValidator(getOperationCollectionModel().getOperationCollection());
  
         // The same key is passed twice for the message and twice for the detail text.
         if (!v.validate())  //Asks the user whether to continue if unsaved models are present.
         {
            if (!ah.confirmValidatorOKCancel(
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges", 
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChanges",
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl",
                "com.solneno.ipemsoa.gui.SyncDialog.msgCheckOutUnsavedChangesDtl",
                v))
            {
                result = false;
            }
       } 
       return result;
     }

    /**
     * Checks whether max allowed no of files allowed exceeded or not
     */
    private boolean maxNoOfFileExceeded() {
        // Counts the CAD files in the current workspace and, when the workspace manager says the
        // limit is exceeded, shows its alert and returns true.
        boolean result = false;
        CacheWorkspaceManager cacheWorkspaceManager = ServiceManagerHolder.get().getCacheWorkspaceManager();
        // get current workspace path
        String currentCachePath = cacheWorkspaceManager.getCurrentWorkspacePath();
        // get set of CAD files from the workspace
        HashSet<String> CacheFiles = cacheWorkspaceManager.getCADFilesFromWorkspace(currentCachePath);
        // if number of current files in the workspace exceeds the workspace limit
        if(cacheWorkspaceManager.isWorkspaceNumFilesLimitExceeded(CacheFiles.size())) {
            cacheWorkspaceManager.displayMaxNumOfFilesInWorkspaceAlert();
            result = true;
        }
        return result;
    }

    /**
     * Validates on the calling thread, then runs the update in the background; the GUI runnable
     * resets the table only if the update set _requireGUIRefresh again.
     */
    @Override
    protected void okAction() {
        
        // Cleared first so a failed validation or a closing update leaves the table untouched.
        _requireGUIRefresh = false;
        if (performPreUpdateValidations()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    performOkAction();
                }
            };
            
            Runnable swingr = new Runnable() {
                @Override
                public void run() {
                    LogHolder.log(Log.INFO, "TCM Thread: Starting Update model GUI update thread");
                    
                    // performOkAction() sets the flag only when the dialog stays open, and
                    // restoreModelsFromRegistry() sets it after a cancel.
                    if (_requireGUIRefresh) {
                        getTable().clearSelection();
                        getTable().applySorter();
                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    _requireGUIRefresh = false;
                    LogHolder.log(Log.INFO, "TCM Thread: Terminating Update model GUI update thread");
                }
            };
            
            invokeOnSeparateThread(r, swingr);
        }
    }

    /*
     * This function is used to Discard the PDM information of models selected
     * for update. This is done, only when operation is canceled or any
     * exception occurs and the potential PDM information updated because of
     * registry lookup for this models should be discarded.
     */
    private HashSet getModelsSelectedForUpdateAndDiscardPDMInfo() {
        // Replaces the PDM info of every operand with a new empty object from the service manager
        // and returns those operands, ready to be refilled from the registry.
        HashSet modelsToBeRestored = new HashSet();
        
        CheckOutCollection cacheManageCollection = (CheckOutCollection) getOperationCollectionModel().getOperationCollection();
        // Iterate over CheckOutCollection and get the models selected for
        // update
        Iterator iter = IteratorHelper.newOperandIterator(cacheManageCollection.getIterator());
        while (iter.hasNext()) {
            CheckOutElement element = (CheckOutElement) iter.next();
            element.setPDMInfo(ServiceManagerHolder.get().newPDMInfo());
            modelsToBeRestored.add(element);
        }
        return modelsToBeRestored;
    }

    /**
     * Looks up the given models in the registry through the PDM handler's updater; a null or empty
     * collection does nothing.
     */
    private void updatePDMInformationOfModelsFromRegistry(Collection elemsToFind) throws CADPDMException, UserCancelException {
        if (!ObjectUtil.isEmpty(elemsToFind)) {
            OperationElement[] elems = (OperationElement[]) elemsToFind.toArray(new OperationElement[elemsToFind.size()]);
            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            RegistryUpdator regUpdator = pdm.getRegistryUpdator();
            regUpdator.findModelsFromRegistry(elems);
        }
    }

    /**
     * Undoes PDM information picked up during a cancelled update: operand info is reset, re-read
     * from the registry and the stamps updated. Failures are logged; the dialog is always unlocked
     * and the table marked for refresh.
     */
    public void restoreModelsFromRegistry() {
        
        // Get the models for which update operation was performed
        HashSet modelsToBeRestored = getModelsSelectedForUpdateAndDiscardPDMInfo();
        
        try {
            
            updatePDMInformationOfModelsFromRegistry(modelsToBeRestored);
            
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            cad.updateStamps(getOperationCollectionModel().getOperationCollection(), modelsToBeRestored);
        } catch (Exception e) {
            LogHolder.log(Log.ERROR, "Failure In Restoring Models from Registry during cancel of CacheManager Update Operation. Details :", e);
        } finally {
            completeTCMOperation();
            _requireGUIRefresh = true;
        }
    }

    /**
     * Function validates this dialog for ensuring that something is selected
     * for update
     *
     * This function returns false if no models are selected for update
     */
    private boolean validateForModelSelection(boolean displayAlert, String alertMsg) {
        // Returns true when at least one operand qualifies for update; otherwise shows the given
        // message when displayAlert is true.
        ServiceManager sm;
        
        boolean modelsSelected = false;
        
        CheckOutCollection cacheManageCollection = (CheckOutCollection) getOperationCollectionModel().getOperationCollection();
        
        if (selectedModelForUpdate(cacheManageCollection).size() > 0) {
            modelsSelected = true;
        }
        
        if (!modelsSelected && displayAlert) {
            sm = ServiceManagerHolder.get();
            sm.getAlertHandler().alert(AlertHandler.INFO, alertMsg);
        }
        
        return modelsSelected;
    }

    /*
     * This function returns the Collection of models selected for Update.
     */
    private Collection selectedModelForUpdate(CheckOutCollection c) {
        // Collects operand elements, skipping non-native models that are open in the CAD session
        // unless foreign-model updates in session are enabled. Example: with the setting off, a
        // non-native in-session operand is left out; a native one is kept.
        Collection result = new ArrayList();
        boolean foreignMdlUpdateInSessionEnabled = ServiceManagerHolder.get().getConfig().isUpdateForeignModelInSessionEnable();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (foreignMdlUpdateInSessionEnabled == false && elem.isNativeCADModel() == false && elem.isInCAD().isTrue()) {
                
                continue;
            }
            result.add(elem);
        }
        return result;
    }

    /**
     * Runs in the background from okAction(): refreshes the selected models, loads missing PDM
     * objects, validates renames, marks instances or generics, prepares and runs the update, and
     * either closes the dialog or marks the table for refresh. A user cancel restores the models
     * from the registry.
     */
    protected void performOkAction() {
        ServiceManager sm = ServiceManagerHolder.get();
        LogHolder.entering("SyncDialog.okAction");
        
        OperationMonitor om = sm.getOperationMonitor();
        om.enable(this);
        om.start("com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh", -1);
        
        // The status is set to false before the work; the dialog is locked with a bracket but
        // without the busy flag, which populateInSessionInstances() sets.
        setStatus(false);
        startOperation(false, true);
        
        if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER) {
            ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
        }
        // Before validation, refresh the Instances for models selected for Refresh.
        // Perform the validation only after getting the updated finder info for the
        // selected models
        refreshSelectedModels(OperationSubType.UNKNOWN);
        // before searching for dependencies, load all models
        // It is assumed that at this point, Model objects will be updated
        // appropriately for all models in collection
        sm.setOperationSubType(OperationSubType.UPDATE_DEPENDENCIES);
        // Runs on the dialog's collection after the sub-type is set to UPDATE_DEPENDENCIES.
        loadAllNotLoadedModels(getOperationCollection());
        
        _co = null;
        
        SyncCollection c = (SyncCollection) getOperationCollectionModel().getOperationCollection();
        // The show-dependencies setting comes from configuration on every update, overriding any
        // earlier value on the collection.
        c.setShowDependencies(sm.getConfig().getCheckOutDependenciesShow());
        
        try {
            RenameHelper h = sm.newRenameHelper();
            boolean validRename = true;
            
            // For directory collections, a rename check runs only while some model is open in the
            // session; a conflict alerts and cancels.
            if (c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION) {
                HashSet<String> inSessionFiles = sm.getCADOperationHandler().getInSessionFiles(null);
                if (inSessionFiles.size() > 0) {
                    ConsistentIdentityValidator civ = new ConsistentIdentityValidatorForCacheManager(c);
                    civ.setCustomMsgKey("com.solneno.ipemsoatwm.gui.TCMDialog.msgConflictReqd");
                    civ.setRequireParentOfRenamnedModel(true);
                    // No model is required by this validator; it only reports rename conflicts.
                    civ.setRequireNone();
                    
                    validRename = h.validateIdentity(c, civ, false);
                    
                    if (!validRename) {
                        MessagePrinter mp = new ValidatorPrinter("com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl", null, civ);
                        sm.getAlertHandler().alert(AlertHandler.ERROR, "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename", mp);
                        throw new UserCancelException();
                    }
                }
            } else {
                // For session collections a validator requiring nothing runs; its result is not
                // used to stop the update.
                ConsistentIdentityValidator civ = new ConsistentIdentityValidator(c);
                civ.setRequireNone();
                validRename = h.validateConsistentIdentity(c, civ);
            }
            // Only operands are marked as instance or generic; a failure is logged and the update
            // continues.
            OperationElement[] elems = c.toArrayOnlyOperandElements();
            try {
                SOADatasetHelper.setInstanceOrGeneric(elems);
            } catch (CADPDMException e) {
                LogHolder.debug(e);
            }
            
            // Update only when the in-session instances could be populated
            if (populateInSessionInstances(c)) {
                // update() unlocks in its finally block; the else branch unlocks and disables the
                // monitor itself.
                update(c);
            } else {
                completeTCMOperation();
                om.disable();
            }
            
            // After a closing update the dialog is closed through cancelAction() while the flag is
            // still true, then the flag is reset and a second menu command is sent to the async
            // client.
            if (_closeDialogAfterUpdate) {
                cancelAction();
                // reseting the flag to false
                _closeDialogAfterUpdate = false;
                // closing the Backgroud Cache Manager too
                PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
                asyncClientManager.invokeMenuPick("~ Command `txd_backgroundCacheManager`;");
            } else {
                _requireGUIRefresh = true;
            }
            
        } catch (UserCancelException ex) {
            // The cancel path restores registry data instead of setting the refresh flag directly;
            // restoreModelsFromRegistry() sets it.
            restoreModelsFromRegistry();
        }
        LogHolder.exiting("SyncDialog.okAction");
    }

    /**
     * This method would refresh all the currently selected models in Cache Manager Dialog
     */
    private void refreshSelectedModels(OperationSubType subType) {
        // Refreshes only the operands of the dialog's collection, passing their identifiers and
        // the sub-type to a RefreshWorkspaceCommand for the MANAGER type.
        LogHolder.entering("TCMDialog.refreshSelectedModels");
        
        // Instead of passing all the models in the session, we are going to pass only the models selected in cache manager
        HashSet modelsWithSelectedRevision = new HashSet();
        OperationCollection c = getOperationCollectionModel().getOperationCollection();
        // Identifiers are collected into a set, so duplicates among the operands are passed once.
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        while (iter.hasNext()) {
            elem = (OperationElement) iter.next();
            modelsWithSelectedRevision.add(elem.getCADIdentifier());
        }
        
        TCMDialog dialog = _dialog;
        
        /** Creates and executes a Refresh Command for refreshing the current workspace. */
        RefreshWorkspaceCommand cmd = new RefreshWorkspaceCommand(getOperationCollection(), modelsWithSelectedRevision,
                OperationType.MANAGER, subType, false);
        cmd.execute();
        
        LogHolder.exiting("TCMDialog.refreshSelectedModels");
    }

    /**
     * This method would create the map for Cache Manager Dialog to Determine which model is selected for which revision option
     */
    private HashMap getSelectedModelsRevisions() {
        // Example: operands A with revision "B" and C with an empty revision give a map holding
        // only A.
        HashMap modelsWithSelectedRevision = new HashMap();
        // get the current operation Model
        OperationCollection c = getOperationCollectionModel().getOperationCollection();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        
        while (iter.hasNext()) {
            
            elem = (OperationElement) iter.next();
            SOAInfo info = (SOAInfo) elem.getPDMInfo();
            String rev = info.getItemRevision();
            if (!ObjectUtil.isEmpty(rev)) {
                modelsWithSelectedRevision.put(elem.getCADIdentifier(), rev);
            }
        }
        return modelsWithSelectedRevision;
    }

    /**
     * When session is not saved in TC object cache, Dependencies were not
     * processed, causing failure in adding operands. To eliminate the problem,
     * before processing dependencies, check the TC cache, and load objects
     * which are not loaded
     */
    private void loadAllNotLoadedModels(OperationCollection c) {
        // Batches into one load every operand whose PDM objects are not loaded, plus every
        // reference element found for any element of the collection. Errors are logged and the
        // caller continues.
        HashSet modelsWithoutTCObjects = new HashSet();
        
        // go over collection to check which of the models
        // do not have TC object information
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        OperationElement elem;
        while (iter.hasNext()) {
            elem = (OperationElement) iter.next();
            if (elem.getPDMInfo().isPDMObjectsLoaded() == false) {
                modelsWithoutTCObjects.add(elem);
            }
        }
        
        // Handle reference elements
        ReferenceOperationCollection ref = c.getReferenceOperationCollection();
        // Reference elements are gathered for all elements, not just operands, and are added even
        // if already loaded.
        if (ref != null) {
            // for all opse, see if there is a ref and if
            // corresponding ref has not been loaded yet
            // load them in addtional collection
            iter = c.getIterator();
            while (iter.hasNext()) {
                elem = (OperationElement) iter.next();
                try {
                    OperationElement refElem = ref.getReferenceElement(null, elem);
                    if (refElem != null) {
                        modelsWithoutTCObjects.add(refElem);
                    }
                } catch (CADPDMException e) {
                    LogHolder.log(Log.ERROR, e.getStackTrace());
                }
            }
        }
        
        // if more than one models are selected for update operation,
        // it will result into gettting TEM object files for all the
        // models selected for update
        if (!ObjectUtil.isEmpty(modelsWithoutTCObjects)) {
            // One load call covers all collected models; an empty set makes no call.
            OperationElement[] elems = new OperationElement[modelsWithoutTCObjects.size()];
            elems = (OperationElement[]) modelsWithoutTCObjects.toArray(elems);
            SynchronizationHandler sch = ServiceManagerHolder.get().getSynchronizationHandler();
            
            try {
                sch.loadeAndCacheObjects(elems);
            } catch (CADPDMException e) {
                LogHolder.log(Log.ERROR, e.getStackTrace());
            }
        }
    }

    /**
     * This method would load the revisions selected in Cache Manager for models whose loaded revision differs
     */
    private void identifyAndloadSelectedRevisionOfModels(HashMap modelsWithSelectedRevision) {
        
        // Finds operands whose loaded revision differs from the selected one and loads the
        // selected revision for them; both values must be non-empty to compare. Any failure is
        // logged.
        try {
            // Creating a Collection of OperationElement for which revision ID need to be reloaded
            Collection<OperationElement> modelsNeedRevisionUpdate = new ArrayList<OperationElement>();
            // Create an List to be passed for revision loading;the elements and revisions in both list should have same size
            Collection<String> revIdsForModels = new ArrayList<String>();
            // get the current operation Model
            OperationCollection c = getOperationCollectionModel().getOperationCollection();
            Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            OperationElement elem;
            String loadedRevisionID;
            String selectedRevID;
            while (iter.hasNext()) {
                elem = (OperationElement) iter.next();
                
                // get the Revision ID for the loaded Model
                loadedRevisionID = SOAItemHelper.getExistingItemRevID(elem);
                // get the ID of the Revision selected in Cache Manager
                selectedRevID = (String) modelsWithSelectedRevision.get(elem.getCADIdentifier());
                
                // An element is added at most once, and its revision is added at the same moment,
                // keeping the two lists parallel.
                if (!ObjectUtil.isEmpty(loadedRevisionID) && !ObjectUtil.isEmpty(selectedRevID) && !selectedRevID.equals(loadedRevisionID) && !modelsNeedRevisionUpdate.contains(elem)) {
                    // add an element to the list
                    modelsNeedRevisionUpdate.add(elem);
                    // add a revisionID to list
                    revIdsForModels.add(selectedRevID);
                }
                
            }
            //load revision
            if (!ObjectUtil.isEmpty(modelsNeedRevisionUpdate)) {
                loadRevisionOfModels(modelsNeedRevisionUpdate, revIdsForModels);
            }
        } catch (Exception e) {
            LogHolder.log(e);
        }
    }

    /**
     * This method would load newer revison for Models for which
     * newer revisions were selected
     */
    private void loadRevisionOfModels(Collection<OperationElement> modelsNeedRevisionUpdate,
            Collection<String> revIdsForModels) throws CADPDMException {
        
        // Convert the Collect to the array of Operation Element for change REVISION ID to be called
        OperationElement[] elemsForChangeRevID = new OperationElement[modelsNeedRevisionUpdate.size()];
        // The two collections are parallel: index i of the element array and of the revision array
        // belong together.
        elemsForChangeRevID = modelsNeedRevisionUpdate.toArray(elemsForChangeRevID);
        
        // Convert the Collection to the array of String for  revision needed for these models
        String[] revIds = new String[revIdsForModels.size()];
        revIds = revIdsForModels.toArray(revIds);
        //setRevisionID for each model selected
        for (int i = 0; i < elemsForChangeRevID.length; i++) {
            // Each element first gets its existing revision set, then the helper selects the
            // revisions for all of them in one call.
            SOAItemHelper.setExistingItemRev(elemsForChangeRevID[i], revIds[i]);
        }
        
        // use RevIDHelper to identify revision locally
        SOARevIDHelper revIDHelper = new SOARevIDHelper();
        // Invoke Identify Rivision for these models with the revision loaded
        revIDHelper.selectRevID(elemsForChangeRevID, revIds);
        
        //Now since the TC object is loaded to be in synch with Cache After updating the TC Objects making the element to update
        Iterator iter1 = modelsNeedRevisionUpdate.iterator();
        OperationElement elem;
        while (iter1.hasNext()) {
            elem = (OperationElement) iter1.next();
            // Every element whose revision was changed is marked as an operand again.
            elem.setOperand(true);
        }
    }

    /**
     * Does nothing for this dialog.
     */
    public void reset() throws CADPDMException {
    }

    /**
     * Shows the dialog for a collection and returns its status. The first call creates the dialog;
     * later calls clear the selection, reset the workspace combo, disable Delete for the default
     * workspace and swap the collection. Off the event thread the call re-runs itself there with
     * invokeAndWait and then reads the status.
     */
    public static boolean display(SyncCollection c, HashSet<CADIdentifier> refreshedModels) throws CADPDMException, InterruptedException, InvocationTargetException {
        boolean result = false;
        // Reusing the existing dialog keeps its model, columns and filters; only the collection
        // inside the model changes.
        if (_dialog != null) {
            _dialog.getTable().clearSelection();
            // reset cache workspace combo from cache workspace set
            _dialog._cachePanel.resetWorkspaceToCurrent();
            // disable delete workspace button if workspace is default
            CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
            boolean isNotDefaultWorkspace = true;
            // Example: when the current workspace's name equals the configured default workspace
            // name, Delete is disabled; any other name enables it.
            if (cacheWorkspaceMgr.getCurrentWorkspaceName().equals(ServiceManagerHolder.get().getConfig().getImanDefaultWorkspaceName())) {
                isNotDefaultWorkspace = false;
            }
            
            _dialog._delWorkspaceBtn.setEnabled(isNotDefaultWorkspace);
            
            _dialog.getOperationCollectionModel().setOperationCollection(c, false);
        } else {
            // The synchronized factory guards against two threads creating the dialog at once.
            createDialog(c);
        }
        
        // assign the values of refreshedModels to the instance variable of TCMDialog class
        _dialog._refreshedModels = refreshedModels;
        
        // On the event thread the window is refreshed, raised, the monitor disabled and the dialog
        // activated; its status is read right after.
        if (SwingUtilities.isEventDispatchThread()) {
            _dialog.updateWindow();
            GUIUtil.addRelatedWindowAndRaise(_dialog);
            ServiceManagerHolder.get().getOperationMonitor().disable();
            LogHolder.log(Log.INFO, "PERF: Cache Manager dialog ends");
            
            _dialog.activate();
            result = _dialog.getStatus();
        } else {
            // Final copies let the runnable call display() again on the event thread with the same
            // arguments.
            final SyncCollection toProcess = c;
            final HashSet<CADIdentifier> refreshedModelsSet = refreshedModels;
            final Runnable doDisplay = new Runnable() {
                @Override
                public void run() {
                    try {
                        display(toProcess, refreshedModelsSet);
                    } catch (Exception e) {
                        LogHolder.log(e);
                    }
                }
            };
            // invokeAndWait blocks until the event-thread call returns, so the status read below
            // is the one set by that call.
            SwingUtilities.invokeAndWait(doDisplay);
            if (_dialog != null) {
                result = _dialog.getStatus();
                GUIUtil.removeRelatedWindow(_dialog);
            }
        }
        return result;
    }

    /**
     * Creates and centres the dialog only if none exists; the method is synchronized on the class.
     */
    private static synchronized void createDialog(SyncCollection c) throws CADPDMException {
        if (_dialog == null) {
            _dialog = new TCMDialog(c);
            GUIUtil.center(_dialog);
        }
    }

    /**
     * Renames elements in the model through the identifier map.
     */
    private void renameOperationElements(Map identifiers) {
        OperationCollectionModel ocm = getOperationCollectionModel();
        ocm.renameOperationElements(identifiers);
        SyncCollection c0 = (SyncCollection) ocm.getOperationCollection();
        if (c0.getRootSource() == SynchronizationHandler.NOT_IN_SESSION) {
            return;
        }
    }

    /**
     * Automatic refresh entry point; returns when the dialog is active or an operation is running,
     * and otherwise refreshes the whole workspace with a fresh collection.
     */
    @Override
    public void doRefresh() {
        if (_isActive || operationInProgress) {
            return;
        }
        doRefresh(null, null);
    }

    /**
     * Refreshes the workspace into a collection: a fresh collection when displayedElements is
     * null, otherwise the existing one with only those elements. The in-progress guard runs for
     * automatic refreshes and for ribbon clicks. Example: Refresh All passes "refresh all" and
     * every element, so the current collection is reused.
     */
    public void doRefresh(String manualRefreshType, ArrayList displayedElements) {
        LogHolder.entering("TCMDialog.doRefresh");
        
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        // Check for PERF summary already in progress
        if (!LogHolder.isPerfSumInProgress()) {
            
            // The log label is "refresh" unless a manual type is given; a summary already in
            // progress is left running.
            String refreshType = "refresh";
            if (manualRefreshType != null) {
                refreshType = manualRefreshType;
            }
            
            LogHolder.log(Log.INFO, "PERF: TCM Dialog Workspace " + refreshType + " begins");
            LogHolder.beginPerfSum();
        }
        
        // Clear any alert that is present in the session for this model before refresh
        clearAlertForModelRefresh();
        
        // Reset the attribute used for recording the roots which have an error
        rm.reset();
        
        // A manual refresh not started from a ribbon button skips the in-progress guard.
        if (manualRefreshType == null || _isRefreshButtonClicked) {
            // check if any other operation is in progress
            if (operationInProgress || rm.getRefreshInProgress()) {
                LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
                ah.alertMessage(AlertHandler.INFO, sm.getResourceBundle().getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
                return;
            } else {
                if (sm.getOperationType() != OperationType.MANAGER) {
                    sm.setOperationType(OperationType.MANAGER);
                }
            }
        }
        
        // Start setup and do refresh
        startOperation(true, true);
        
        try {
            OperationCollectionModel ocm = getOperationCollectionModel();
            SyncCollection c = (SyncCollection) ocm.getOperationCollection();
            
            // use the current cache workspace as the target directory
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // The target directory is always the current cache workspace path, whatever directory
            // the current collection had.
            File dir = fileSanitizer.newFileLogError(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
            
            // The fresh collection uses the update filter and is only used when no displayed
            // elements were given.
            SyncCollection co = sm.newSyncCollection();
            co.setFilter(sm.getFilterManager().getUpdateFilter());
            co.setTargetDirectory(dir);
            
            getTable().clearSelection();
            
            OperationMonitor om = sm.getOperationMonitor();
            om.enable(this);
            om.start("com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh", -1);
            
            OperationCollection opColl = c;
            if (displayedElements == null) {
                opColl = co;
            }
            // executeAddDirectory() validates the directory and does the work; exceptions here are
            // only logged.
            executeAddDirectory(dir, opColl, true, displayedElements);
           
        } catch (Exception e) {
            LogHolder.debug("Error during refresh: ", e);
            LogHolder.log(Log.ERROR, e);
        }
        
        LogHolder.exiting("TCMDialog.doRefresh");
    }

	/**
	 * Returns a reference to the dialog component based on the key given.
	 * @param key the key for the component to return
	 * @return the dialog component, or <code>null</code>
	 */
	@Override
	public Object getDialogComponent(final String key)
	{
		// Maps a fixed key to a button, column, label or the table; filter keys are passed on to
		// the configuration filter panel, the table filter panel or the workspace panel. An
		// unknown key returns null.
		Object result = null;
		
		switch (key) {
		case "BUTTON_RETURN_TO_CREO":
			result = _returnToCreoBtn;
			break;

		// "BUTTON_NEW" and "BUTTON_NEW_WORKSPACE" both return the same New workspace button.
		case "BUTTON_NEW":
			result = _newWorkspaceBtn;
			break;
		case "BUTTON_DELETE":
			result = _delWorkspaceBtn;
			break;
		case "BUTTON_UPDATE":
			result = _updateWorkspaceBtn;
			break;
		case "BUTTON_REFRESH":
			result = _refreshWorkspaceBtn;
			break;
		case "BUTTON_REFRESH_ALL":
			result = _refreshAllWorkspaceBtn;
			break;
		case "BUTTON_DELETE_ALL":
			result = _delBtn;
			break;
			
		case "BUTTON_PURGE_ALL":
			result = _prgBtn;
			break;
            
		case "BUTTON_EXPORT_ALL":
			result = _expBtn;
			break;
            
		case "BUTTON_IMPORT_ALL":
			result = _impBtn;
			break;
			
		case "BUTTON_NEW_WORKSPACE":
			result = _newWorkspaceBtn;
			break;
		
		case "TREETABLE":
			result = this.getTable();
			break;

		case "COLUMN_FETCH":
			result = _fetchColumn;
			break;
			
		case "COLUMN_ITEM_REVISION":
			result = _revisionColumn;
			break;

		case "COLUMN_STATUS":
			result = _statusColumn;
			break;

		case "COLUMN_IN_CAD_ICON":
			result = _isInCADIconColumn;
			break;

		case "COLUMN_CAD_VERSION":
			result = _cadVersionColumn;
			break;
		case "COLUMN_NEW_REVISION_OR_NEW_VERSION_IN_PDM":
			result = _newRevisionOrNewVersionInPDMColumn;
			break;

		// These keys are answered by the configuration filter panel with the same key.
		case "FILTER_REQUIRED":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_INCLUDE_DRAWINGS":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_IMPLIED":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_IMPLIED_BY_TOP":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_NO_DRAWINGS":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_NO_IMPLIED":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_NONE":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_PART_TO_ASSEMBLY":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_PART_TO_PART":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_REFERENCED_BY_TOP":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_REQUIRED_ITEMS":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_SUPPRESSED":
			result = _filters.getDialogComponent(key);
			break;

		case "FILTER_ASSEMBLIES_ONLY":
			result = _filters.getDialogComponent(key);
			break;
		// The workspace combo box belongs to the workspace panel.
		case "COMBO_BOX_WORKSPACE":
			result = _cachePanel.getDialogComponent(key);
			break;
		// These keys are answered by the table filter panel with the same key.
		case "FILTER_IN_SESSION":
		
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_MODIFIED":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_ITEM_TYPE":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_DRW":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_ASM":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_PRT":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_NEW":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_NEW_REVISION":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "FILTER_NEW_VERSION":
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
		case "LABEL_REFRESH":
			result = _lblRefreshAlert;
			break;
		case "COMBO_BOX_SEARCH":
			result = _tableFilters.getDialogComponent(key);
			break;
		case "TEXT_FIELD_FILTER_SEARCH":
			result = _tableFilters.getDialogComponent(key);
			break;
		
		case "BUTTON_FILTER_RESET":
			result = _tableFilters.getDialogComponent(key);
			break;
		}
		return result;
	}

	/**
	 * Helper method, to check if the TCM dialog is showing 
	 * @return true if the TCM dialog is showing
	 */
	public static boolean isLaunched(){
		// True only when the shared dialog exists and is showing on screen.
		boolean result = false;
		
		if(_dialog != null && _dialog.isShowing()){
			result = true;
		}
		
		return result;
	}

	/**
	 * Helper method to get the TCM dialog instance
	 * @return TCMDialog dialog instance
	 */
	public static TCMDialog getDialog(){
		return _dialog;
	}

	/**
	 * Returns true if the refresh button was clicked, or if the dialog is
	 * not active and no operation is in progress.
	 */
	private boolean canRefresh()
	{
		// A ribbon-button click always permits a refresh; otherwise both the active flag and the
		// busy flag must be false.
		boolean result = false;
		//Refresh is permitted if operation is not in progress
		if(this._isRefreshButtonClicked == true || (!this._isActive && !operationInProgress))
			result = true;
		return result;
	}

	/**
	 * Lays out the workspace selector, which takes all extra width, then the hidden filter status
	 * panel and the file count panel in one row.
	 */
	private JPanel createWorkspacePanel(){
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		JPanel workspacePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		// The controller gives the workspace panel access to the model, workspace loading and the
		// ribbon New and Delete buttons.
		_cachePanel = new TCMWorkSpacePanel(new TCMWorkSpacePanelControllerImpl());
		_cachePanel.setOpaque(false);
		workspacePanel.add(_cachePanel, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(3, 3, 3, 0);	
		_tableFilterStatusPanel = new TableFilterStatusPanel();
		_tableFilterStatusPanel.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipTableFilterStatus"));
		// Hidden until filterApplied() passes it filter icons.
		_tableFilterStatusPanel.setVisible(false);
		_tableFilterStatusPanel.setOpaque(false);
		workspacePanel.add(_tableFilterStatusPanel, gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(3, 3, 3, 0);	

		_fileCountStatusPanel = new FileCountStatusPanel();
		_fileCountStatusPanel.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipFileCountStatus"));
		_fileCountStatusPanel.setOpaque(false);
		workspacePanel.add(_fileCountStatusPanel, gbc);

		return workspacePanel;
		
	
	}

	/**
	 * Builds the configuration filter panel from the collection's filter and the rule panel on the
	 * same collection, linking them and copying the saved flags.
	 */
	private JPanel createConfigurationPanel()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		
		BorderFactory.createEmptyBorder();
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcpanel = new GridBagConstraints();
		gbcpanel.gridx = 0;
		gbcpanel.gridy = 0;
		gbcpanel.anchor = GridBagConstraints.NORTHWEST;
		gbcpanel.fill = GridBagConstraints.HORIZONTAL;
		gbcpanel.weightx = 1.0;
		gbcpanel.weighty = 0.0;
		gbcpanel.insets = new Insets(2,2,2,2);  
		panel.setBorder(BorderFactory.createTitledBorder(rb.getString("com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure")));

		// The filter panel is built from the collection's current filter, so createDialog() must
		// call this after the model exists.
		_filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
		boolean saved = _filters.isSaved();
		boolean savedMaster = _filters.isSavedMaster();


		SOACheckOutCollection c = (SOACheckOutCollection)_model.getOperationCollection();
		_rulePanel = new SOAConfigurationPanel(c,false);
		
		// Lock and unlock are both enabled and the filter panel is attached so the rule panel can
		// read it.
		_rulePanel.setLockEnabled(true);
		_rulePanel.setUnlockEnabled(true);
		_rulePanel.setFilter(_filters);
		_rulePanel.setAsSaved(saved);
		_rulePanel.setAsSavedMaster(savedMaster);
		
		gbcpanel.gridx = 0;
		gbcpanel.gridy = 1;
		gbcpanel.weightx = 1.0;
		gbcpanel.weighty = 0.0;
		gbcpanel.fill = GridBagConstraints.BOTH;
		gbcpanel.anchor = GridBagConstraints.NORTHWEST;
		panel.add(_filters,gbcpanel);
		
	
		gbcpanel.gridx = 0;
		gbcpanel.gridy = 3;
		gbcpanel.weightx = 1.0;
		gbcpanel.weighty = 0.0;
		gbcpanel.fill = GridBagConstraints.BOTH;
		gbcpanel.anchor = GridBagConstraints.NORTHWEST;
		
		panel.add(_rulePanel,gbcpanel);

		return panel;
	}

	/**
	 * Returns the shared dialog's collection; _dialog must already exist or this throws a
	 * NullPointerException.
	 */
	public static SyncCollection getOperationCollection()
	{

		return (SyncCollection)_dialog.getOperationCollectionModel().getOperationCollection();
	}

	/**
	 * Re-applies the table sorter and notifies the model that the collection changed.
	 */
	@Override
	public void updateWindow()
	{
		getTable().applySorter();
		getOperationCollectionModel().handleOperationCollectionChanged(getTable());

	}

	/**
	 * Returns the update collection, which is null until an update or version open builds one.
	 */
	public CheckOutCollection getUpdateCollection()
	{
		return _co;
	}

	/**
	 * This method is used to get the Map of old model as key and New model as value;
	 */
	public Map getRenamedModelMap()
	{
		return _renamedModelsMap;
	}

	/**
	 * This method is used to get the Map of parents of renamed models.
	 */
	public Map getParentMapOfRenamedModels()
	{
		return _parentMapOfRenamedModels;
	}

	/**
	 * This Method resets the Maps of renamed models
	 */
	public void resetRenamedModelMaps()
	{
		_renamedModelsMap = null;
		_parentMapOfRenamedModels =null;
	}

	/**
	 * Builds the count text from the model row count and, while a filter is applied, the view row
	 * count, and stores it in _message. Example: 20 models with 4 shown fill the filtered message
	 * with 4 and 20; no filter fills the total message with 20.
	 */
	private String getCountDisplayMessage()
    {
		
		int totalCount = _model.getRowCount();
		int viewCount = getTable().getRowCount();
		if (_tableFilters.isFilterApplied())
		{
            String msg = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoatwm.gui.TCMDialog.msgCountDisplay");
            _message = StringUtil.replace(msg, new Integer[]{viewCount, totalCount});
        }
		else
		{
			String msg = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoatwm.gui.TCMDialog.msgTotalCountDisplay");
			_message = StringUtil.replace(msg, new Integer[]{totalCount});
		}
		return _message;
    }

	/**
	 * While an operation is running, asks the user with Yes and No; index 1, the second button,
	 * returns true at once. Any other answer asks again while the flag stays set, and false is
	 * returned once it is cleared.
	 */
	public static boolean isAnotherOperationInProgress()
	{
		boolean response = false;
		
		while (operationInProgress)
		{
			AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
	        String[] buttons = new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblYes", "com.solneno.ipemsoa.gui.TCMDialog.lblNo"};
	        int selectedButton = ah.confirm(AlertHandler.INFO, "com.solneno.ipemsoatwm.gui.TCMDialog.msgAutoRefreshInProgress", buttons);
	        if(selectedButton == 1)
	        {
	        	response = true;
	        	break;
	        }
		}
		
		return response;
	}

	/**
	 * Locks or unlocks the shared dialog's window and busy state; unlocking also resets the type
	 * to MANAGER. With otherParamsOnly true the static busy flag is left as it is.
	 */
	public static void setOperationInProgress(boolean value, boolean otherParamsOnly)
	{
		if (!value)
		{
			if(_dialog != null)
			{
				LogHolder.log(Log.DEBUG, "Unlocking the TCM dialog");
				_dialog.setEnabled(true);
				_dialog.setBusy(false);
				//Reset the operation type to MANAGER
				if(!ServiceManagerHolder.get().getOperationType().equals(OperationType.MANAGER))
				{
					ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
				}
			}
		}
		else
		{
			if(_dialog != null)
            {
	            LogHolder.log(Log.DEBUG, "Locking the TCM dialog");
	            _dialog.setEnabled(false);
	            _dialog.setBusy(true);                                    
            }   
		}
		// Only when otherParamsOnly is false does the static flag change as well.
		if(!otherParamsOnly)
			setOperationInProgress(value);
	}

	/**
	 * Refreshes the rows of the shared dialog's collection from the registry; does nothing before
	 * the dialog exists.
	 */
	@Override
	public void refreshTableRowsFromRegistryOnly() 
	{
		if(_dialog != null)
		{
			TCMDialog dialog = _dialog;
			SyncCollection c = getOperationCollection();
			refreshTableRowsFromRegistryOnly(c);
		}
	}

	private void refreshTableRowsFromRegistryOnly(SyncCollection c)
	{
		// A new worker is made on each call with the current refreshed set, which it receives as
		// the same object.
		CacheManagerDialogWorker worker = new CacheManagerDialogWorker(_refreshedModels);
		worker.refreshTableRowsFromRegistryOnly(c);
	}

	public static boolean getOperationInProgress()
	{
		return operationInProgress;
	}

	/**
	 * Changes and logs the flag only when the value differs, so repeated calls with the same value
	 * are silent.
	 */
	public static void setOperationInProgress(boolean value)
	{
		if(operationInProgress !=value)
		{
			LogHolder.debug("Setting Operation In Progress " + value);
			operationInProgress = value;
		}
	}

	/**
	 * Called on completion of an operation
	 */
	public static void completeTCMOperation()
	{
		// Ends any operation: clears the busy flag, re-enables the dialog and closes every bracket
		// opened by startOperation().
		LogHolder.log(Log.DEBUG, "Unlocking the TCM dialog");
		setOperationInProgress(false);
		if(_dialog !=null)
		{
			_dialog.setEnabled(true);
			_dialog.setBusy(false); 
			SOABracketHelper.closeAllBrackets();
		}
	}

	/**
	 * Locks the dialog for an operation: optionally sets the busy flag, opens a bracket only when
	 * asked and none is open yet, marks the dialog busy and stops table editing.
	 */
	private void startOperation(boolean setOperationInProgress,
			boolean openBracket)
	{
		LogHolder.log(Log.DEBUG, "Locking the TCM dialog");
		if(setOperationInProgress)
			setOperationInProgress(true);
		// A bracket already open is reused, so operations that start while one is open share it
		// until completeTCMOperation() closes all.
		if(!SOABracketHelper.isBracketOpened() && openBracket)
		{
			SOABracketHelper.openBracket();
		}
		if(!this.isBusy())
		{
			this.setBusy(true);
		}
		this.stopEditing();
	}

	/**
	 * Loads the data of the selected objects before the right click menu is shown.
	 */
	@Override
	public void doPreprocessForRMBMenu()
	{
		// false makes loadObjectsOnSelection() load any non-empty selection, not only a single
		// row.
		this.loadObjectsOnSelection(false);
	}

	/**
	 * Adds the given identifiers to the refreshed set; a null collection is ignored and every item
	 * must be a CADIdentifier.
	 */
	public void updateDirectoryRefreshedModels(Collection refreshedModel)
	{
		if(refreshedModel !=null)
		{
			Iterator iter = refreshedModel.iterator();
			while(iter.hasNext())
			{
				CADIdentifier id = (CADIdentifier) iter.next();
				_refreshedModels.add(id);
				
			}
		}
	}

	/**
	 * Returns the shared action handler, which is null until an operation has created it.
	 */
	public TCMActionHandler getTCMActionHandler()
	{
		return this._actionHandler;
	}

	/**
	 * Does nothing for this dialog.
	 */
	@Override
	public void getColumnMappingValues(OperationCollection c) 
	{
	}

	/**
	 * Gives the workspace panel the dialog's model, workspace loading and the ribbon Delete and
	 * New buttons.
	 */
	private class TCMWorkSpacePanelControllerImpl implements
	TCMWorkSpacePanelController
	{
		
		@Override
		public OperationCollectionModel getModel()
		{
			return getOperationCollectionModel();
		}
	
		/**
		 * Before another workspace's models are shown, queued registry writes for the current one
		 * are flushed, then the collection is filled from the registry.
		 */
		@Override
		public void addWorkSpaceModels(File workspacePath, OperationCollection c)
		{
			//Write current table to registry			
			updateRegistryForSelectedModels();
			
			ServiceManager sm = ServiceManagerHolder.get();
			sm.getConfig();
			
			//READ from registry
			addDirectoryContentsUsingRegistry(c);
		}
	
		/**
		 * The null checks allow calls before the ribbon buttons are created.
		 */
		@Override
		public void setDeleteBtnEnabled(boolean enabled)
		{
			if(_delWorkspaceBtn != null)
			{
				_delWorkspaceBtn.setEnabled(enabled);
			}			
		}
		
		@Override
		public void addDeleteBtnActionListener(ActionListener listener)
		{
			if(_delWorkspaceBtn != null)
			{
				_delWorkspaceBtn.addActionListener(listener);
			}
		}
		
		@Override
		public void addNewBtnActionListener(ActionListener listener)
		{
			if(_newWorkspaceBtn != null)
			{
				_newWorkspaceBtn.addActionListener(listener);
			}
		}
	}

	/**
	 * Fills the collection from the registry in the background, sets the current workspace on the
	 * CAD handler, and swaps the collection into the model in the GUI runnable.
	 */
	private void addDirectoryContentsUsingRegistry(final OperationCollection c){	
		final ServiceManager sm = ServiceManagerHolder.get();	
		// Locks without opening a bracket; the finally block below unlocks.
		startOperation(true, false);
		
		Runnable r = new Runnable(){
			@Override
			public void run(){
				
				// Registry rows are filled before the CAD handler is told the current workspace; a
				// failure there is only logged.
				refreshTableRowsFromRegistryOnly((SyncCollection)c);
				
				PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
				try {
					pe.setCurrentWorkspace(sm.getCacheWorkspaceManager()); 
				} catch (CADPDMException e) {
					LogHolder.log(e);
				}				
			}
		};
		
		Runnable swingr = new Runnable()	{
			@Override
			public void run(){
				// The model gets the collection only when it exists, replacing what the table
				// shows.
				if(_model != null)
				_model.setOperationCollection(c);
			}
		};
		try{
			invokeOnSeparateThread(r, swingr);
		}catch(Exception e){
			LogHolder.debug("Error reading directory from registry. ", e);
		}finally{
			// Unlocks once invokeOnSeparateThread returns, whether or not it threw.
			completeTCMOperation();
		}
	}
}
