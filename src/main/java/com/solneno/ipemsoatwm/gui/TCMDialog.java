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

public class TCMDialog extends OperationCollectionDialog {

    private static final long serialVersionUID = 1L;
    private boolean _isActive =  false;
    private OperationCollectionModel _model = null;
    private RibbonBarButton _delBtn = null;
    private RibbonBarButton _prgBtn = null;
    private RibbonBarButton _expBtn = null;
    private RibbonBarButton _impBtn = null;
    private RibbonBarButton _newWorkspaceBtn = null;
    private RibbonBarButton _delWorkspaceBtn = null;
    private RibbonBarButton _refreshAllWorkspaceBtn = null;
    private RibbonBarButton _refreshWorkspaceBtn = null;
    private RibbonBarButton _updateWorkspaceBtn = null;
    private JButton _returnToCreoBtn = null;
    private JScrollPane _tableScrollPane = null;
    private JLabel _tableMessageLabel = null;
    private PEPurgeDialog _prgDialog = null;
    private FilterPanel _filters = null;
    private TableFilterPanel _tableFilters = null;
    private SOAConfigurationPanel _rulePanel = null;
    private FetchColumnModelCacheManager _fetchColumn = null;
    private ItemRevisionColumnModel _revisionColumn = null;
    private EmptyColumnModel _emptyColumn = null;
    private IsInCADIconColumnModel _isInCADIconColumn = null;
    private CADVersionColumnModelUpdate _cadVersionColumn = null;
    private NewRevisionOrNewVersionInPDMColumnModelCacheManager _newRevisionOrNewVersionInPDMColumn = null;
    private int _emptyColumnIndex = 0;
    private ModelAccessColumnModel _statusColumn = null;
    private SOASummaryPanel _detailsPanel = null;
    /**
     * One static reference is shared across instances. The loading code repaints through it rather
     * than through this.
     */
    private static  TCMDialog _dialog = null;
    public boolean _closeDialogAfterUpdate = false;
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
    private static final String MSG_INSSESSION_MODELS_RENAME = "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRename"; //$NON-NLS-1$
    private static final String MSG_INSSESSION_MODELS_RENAME_DTL = "com.solneno.ipemsoatwm.gui.TCMDialog.msgInSessionModelRenameDtl"; //$NON-NLS-1$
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
    private boolean _manager = false;
    /**
     * This flag is static, so one in-progress flag is shared by every instance of this dialog.
     */
    private static boolean operationInProgress = false;
    private boolean _isRefreshButtonClicked = false;
    private CheckOutCollection _co = null ;
    private boolean _requireGUIRefresh = true;
    /**
     * The message is static as well and starts as an empty string.
     */
    private static String  _message = "";    //$NON-NLS-1$
    private FileCountStatusPanel _fileCountStatusPanel =  null;
    private TableFilterStatusPanel _tableFilterStatusPanel =  null;
    /**
     * The row highlight is a pale yellow, RGB 255, 249, 224. It is set against the white table
     * background below.
     */
    private Color _tableHighlightColor = new Color(255, 249, 224);
    private Color _tableBackgroundColor = Color.WHITE;
    private TCMWorkSpacePanel _cachePanel = null;
    private JLabel _lblRefreshAlert = new JLabel();
    private JLabel _lblRefreshAlertIcon = new JLabel();
    /**
     * This set holds identifiers, so each refreshed model is recorded once however often it is
     * refreshed.
     */
    private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();
    private Map _renamedModelsMap = null;
    private Map _parentMapOfRenamedModels = null;
    TCMActionHandler _actionHandler = null;
    // Register models for which Teamcenter information is already fetched in cache
    // Will register this with cache at the last moment after loading in the cache is over
    private Set<OperationElement> _delayedRegistryUpdate = null;

    /* Status line shown if the user tries to update a model whose root element is foreign */
    private final static String UPDT_FORN_ROOT_MDL_NOT_ALLOWED = "com.solneno.ipemsoa.gui.TCMDialog.msgCannotUpdateFornRootModel" ;
    /**
     * Defaults to true, so updating foreign-root models is allowed until something clears this
     * flag.
     */
    private boolean _performUpdateForForeignMdl = true;
    
    // table header styling specific to this dialog
    static {
        // assign any custom UI manager scoped values for the same components as global scoped values
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.cellBorder", new TableHeaderBorder()); //$NON-NLS-1$
        // The header background is a mid grey, RGB 200, 200, 200.
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.background", new Color(0xC8, 0xC8, 0xC8)); //$NON-NLS-1$
        // The header font is the look-and-feel's current header font made bold. UIManager must
        // already supply a "TableHeader.font" entry when this class loads.
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.font", UIManager.getFont("TableHeader.font").deriveFont(Font.BOLD)); //$NON-NLS-1$ //$NON-NLS-2$
        GUIUtil.setWindowSpecificUIManagerValue(TCMDialog.class, "TableHeader.foreground", new Color(90, 90, 90)); //$NON-NLS-1$
    }

    /**
     * The title is resolved from the resource bundle before anything else. The manager flag and
     * the delayed registry set are ready before the model and dialog are built, because building
     * them may read either.
     */
    public TCMDialog(SyncCollection c) throws CADPDMException {
        super(ServiceManagerHolder.get().getResourceBundle().getString(TWM_TITLE), true);
        // True only when the service manager's operation type is MANAGER. It is fixed for this
        // dialog's lifetime.
        _manager = ServiceManagerHolder.get().getOperationType() == OperationType.MANAGER; 
        // Created before createOperationCollectionModel and createDialog, so selection handling
        // during construction can add to it without a null set.
        _delayedRegistryUpdate = new HashSet<OperationElement>();
        // The model must exist before createDialog, since getOperationCollectionModel returns this
        // field to the superclass.
        createOperationCollectionModel(c);
        createDialog();
    }
    
    @Override
    public OperationCollectionModel getOperationCollectionModel()  { return _model; }

    @Override
    public void tableRowSelected(boolean selectionExists) {
    	// The superclass sees the selection change before the fetch column and details panel react
    	// to it.
    	super.tableRowSelected(selectionExists);
    	if(selectionExists){
    		selectionExists = false;
    		
            // The fetch column is pointed at the current table on every selection, before any
            // loading. This lets it read the rows that are selected now.
            _fetchColumn.setTable(getTable());
            
        	// Passing true limits the server load to a single selected row. Multi-row selections
        	// only get the summary code below.
        	loadObjectsOnSelection(true);
            if (getTable().getSelectedRowCount() > 1) {
            	// The code passed to the summary panel follows the selection: 2 with a null
            	// element for several rows, 0 with the element for one row, and 1 with a null
            	// element when nothing is selected.
            	_detailsPanel.populateSummary(null, 2);
            } else {
                // With exactly one row selected, this loop runs once, so the summary shows that
                // row.
                for(Iterator iter = new SelectionIterator(getTable(), true);iter.hasNext();){

                	CheckOutElement elem = (CheckOutElement)iter.next();
    				_detailsPanel.populateSummary(elem, 0);
                }
            }
        } else {
        	_detailsPanel.populateSummary(null, 1);
        }
    }
    
    private void loadObjectsOnSelection(boolean loadIfSingleSelection)
    {
    	// Returns early when nothing is selected. Because && binds tighter than ||, this reads as
    	// "count == 0 || (count > 1 && loadIfSingleSelection)". So with the flag true, only a
    	// single selected row is loaded. With the flag false, any non-empty selection is loaded.
    	// For example, with 3 rows selected and the flag true, nothing is fetched.
    	if (getTable().getSelectedRowCount() == 0 || getTable().getSelectedRowCount() > 1 && loadIfSingleSelection)
    		return;

    	Iterator iter = new SelectionIterator(getTable(), true);
    	// This is switched off before the fetch, so the server trip below runs without the custom
    	// policy for update or cache manager. The switch is not restored in this method.
    	SOAServiceManagerHolder.get().getSOARefreshManager().setMayUseCustomePolicyForUpdateOrCacheManager(false);

    	ArrayList modelsToLoad = new ArrayList();
    	
        while(iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement)iter.next();
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            // Each selected element's item-in-PDM state is marked unknown before it is queued.
            // This keeps any earlier answer from hiding the result of the reload. Every selected
            // row is queued, not only those lacking details, so the size check below only fails on
            // an empty selection.
            info.setItemInPDMUnknown();
            modelsToLoad.add(elem);        	
        }
        
        // Nothing is logged or fetched when the selection yields no elements.
        if(modelsToLoad.size() > 0)
        {
        	LogHolder.log(3, "The Teamcenter details for the following models is not loaded. So loading them now and that will make server trip");
            for(Iterator loadMdlIter = modelsToLoad.iterator(); loadMdlIter.hasNext();)
            {
            	LogHolder.log(3, loadMdlIter.next());
            }
            
            OperationElement[] elems = new OperationElement[modelsToLoad.size()];
            // toArray fills the presized array, so elems keeps exactly one slot per queued model,
            // in selection order.
            elems = (OperationElement[])(OperationElement[])modelsToLoad.toArray(elems);
            ServiceManager sm = ServiceManagerHolder.get();
            
            try
            {
            	SynchronizationHandler sch  = sm.getSynchronizationHandler();
            	// One call loads and caches all selected models together. If it throws, the
            	// elements are neither added to the delayed registry set nor repainted. The error
            	// is only logged at level 0.
            	sch.loadeAndCacheObjects(elems);
            	// The models are not registered with the cache here. They are collected so
            	// registration can happen once loading into the cache is over, as the field
            	// comment describes.
            	_delayedRegistryUpdate.addAll(modelsToLoad);
            	// Only the loaded rows are repainted, through the static dialog reference rather
            	// than this instance.
            	_dialog.repaint(modelsToLoad);
            } catch (CADPDMException e)
            {
				LogHolder.log(0, e.getStackTrace());
			}
        }
    }
}
