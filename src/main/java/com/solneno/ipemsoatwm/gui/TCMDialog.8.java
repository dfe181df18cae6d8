package com.solneno.ipemsoatwm.gui;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.gui.FetchColumnModelCacheManager;
import com.solneno.cadpdm.gui.FileCountStatusPanel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.IsInCADIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.TableFilterPanel;
import com.solneno.cadpdm.gui.TableFilterStatusPanel;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.gui.CADVersionColumnModelUpdate;
import com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.gui.RibbonBarButton;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TCMDialog extends OperationCollectionDialog {
     private boolean _isActive = false;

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
	
	private FilterPanel _filters = null;
	private TableFilterPanel _tableFilters = null;
	private SOAConfigurationPanel _rulePanel = null;

	private FetchColumnModelCacheManager _fetchColumn = null;

	private ItemRevisionColumnModel _revisionColumn = null;
	private IsInCADIconColumnModel _isInCADIconColumn = null;
	private CADVersionColumnModelUpdate _cadVersionColumn = null;
	private NewRevisionOrNewVersionInPDMColumnModelCacheManager _newRevisionOrNewVersionInPDMColumn = null;
	private ModelAccessColumnModel _statusColumn = null;	


	private static TCMDialog _dialog = null;
	
	private static boolean operationInProgress = false; 
	private boolean _isRefreshButtonClicked = false;
	private CheckOutCollection _co = null;
	
	private static String _message = "";

	private FileCountStatusPanel _fileCountStatusPanel = null;
	private TableFilterStatusPanel _tableFilterStatusPanel = null;
	private TCMWorkSpacePanel _cachePanel = null;

	
	private JLabel _lblRefreshAlert = new JLabel() ;
	private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();
	private Map _renamedModelsMap = null;
	private Map _parentMapOfRenamedModels = null;

	TCMActionHandler _actionHandler = null;
	
	/**
	 * Returns a reference to the dialog component based on the key given.
	 * @param key the key for the component to return
	 * @return the dialog component, or <code>null</code>
	 */
	@Override
	public Object getDialogComponent(final String key)
	{
		Object result = null;
		
		switch (key) {
		case "BUTTON_RETURN_TO_CREO":
			result = _returnToCreoBtn;
			break;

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
			
		// This key maps to the same button as BUTTON_NEW.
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

		// Filter keys are passed on unchanged to the panel that owns them. This case and the
		// following FILTER_ cases up to the workspace combo box go to _filters; the later ones go
		// to _tableFilters. A key not listed returns null.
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
		case "COMBO_BOX_WORKSPACE":
			result = _cachePanel.getDialogComponent(key);
			break;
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
		boolean result = false;
		//Refresh is permitted if operation is not in progress
		if(this._isRefreshButtonClicked == true || (!this._isActive && !operationInProgress))
			result = true;
		return result;
	}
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
		// The workspace panel gets its own controller, which reaches back into this dialog's
		// buttons and model. The buttons it touches may still be null, and the controller checks
		// for that.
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
		// The filter status panel starts hidden.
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

		// The saved flags are read from the filter panel right after it is built and copied to the
		// rule panel, so both panels start out in the same saved state.
		_filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
		boolean saved = _filters.isSaved();
		boolean savedMaster = _filters.isSavedMaster();


		// The operation collection must be an SOACheckOutCollection here, or the cast throws.
		SOACheckOutCollection c = (SOACheckOutCollection)_model.getOperationCollection();
		_rulePanel = new SOAConfigurationPanel(c,false);
		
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
	 * Reads through the static instance, so calling it before a dialog has been created throws a
	 * NullPointerException. The cast requires the model to hold a SyncCollection.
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
	 * With a table filter applied, the message is built from the visible count and the total, for
	 * example 12 of 40 rows. Without a filter it is built from the total alone. The result is also
	 * kept in the static _message.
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
	
	public static boolean isAnotherOperationInProgress()
	{
		boolean response = false;
		
		// Loops while another operation holds the flag, asking the user again each time. Choosing
		// the second button (index 1) breaks out and returns true. Choosing the first re-checks
		// the flag and asks again if it is still set. Returns false at once when no operation is
		// in progress.
		while (operationInProgress)
		{
			AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
	        String[] buttons = new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblYes", "com.solneno.ipemsoa.gui.TCMDialog.lblNo"};
	        // The leading 2 and the two button keys are passed as they stand. Only a result of 1
	        // is treated as an answer that ends the loop.
	        int selectedButton = ah.confirm(2, "com.solneno.ipemsoatwm.gui.TCMDialog.msgAutoRefreshInProgress", buttons);
	        if(selectedButton == 1)
	        {
	        	response = true;
	        	break;
	        }
		}
		
		return response;
	}
	
	/**
	 * Locks or unlocks the dialog's enabled and busy state. When otherParamsOnly is true, the
	 * static operationInProgress flag is left untouched, so callers can toggle the UI without
	 * changing the flag that isAnotherOperationInProgress and canRefresh read. With no dialog
	 * open, only the flag (if requested) changes.
	 */
	public static void setOperationInProgress(boolean value, boolean otherParamsOnly)
	{
		if (!value)
		{
			if(_dialog != null)
			{
				LogHolder.log(3, "Unlocking the TCM dialog");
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
	            LogHolder.log(3, "Locking the TCM dialog");
	            _dialog.setEnabled(false);
	            _dialog.setBusy(true);                                    
            }   
		}
		if(!otherParamsOnly)
			setOperationInProgress(value);
	}
	
	@Override
	public void refreshTableRowsFromRegistryOnly() 
	{
		// Does nothing until a dialog instance has been created. The collection comes from that
		// static instance, not necessarily from this object.
		if(_dialog != null)
		{
			TCMDialog dialog = _dialog;
			SyncCollection c = getOperationCollection();
			refreshTableRowsFromRegistryOnly(c);
		}
	}
	private void refreshTableRowsFromRegistryOnly(SyncCollection c)
	{
		// Each refresh builds a new worker over the shared _refreshedModels set. Identifiers added
		// through updateDirectoryRefreshedModels are therefore seen by every later refresh.
		CacheManagerDialogWorker worker = new CacheManagerDialogWorker(_refreshedModels);
		worker.refreshTableRowsFromRegistryOnly(c);
	}
	public static boolean getOperationInProgress()
	{
		return operationInProgress;
	}
	/**
	 * Logs and writes only on an actual change, so repeated calls with the same value are silent.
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
		LogHolder.log(3, "Unlocking the TCM dialog");
		setOperationInProgress(false);
		if(_dialog !=null)
		{
			_dialog.setEnabled(true);
			_dialog.setBusy(false); 
			SOABracketHelper.closeAllBrackets();
		}
	}

	/**
	 * Order matters here. The flag is set before the busy state so that
	 * isAnotherOperationInProgress sees the operation at once. A bracket is opened only if none is
	 * open already, so nested starts do not open a second one. stopEditing commits any in-progress
	 * cell edit before the table is changed underneath it.
	 */
	private void startOperation(boolean setOperationInProgress,
			boolean openBracket)
	{
		LogHolder.log(3, "Locking the TCM dialog");
		if(setOperationInProgress)
			setOperationInProgress(true);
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
		this.loadObjectsOnSelection(false);
	}
	/**
	 * Adds to the set without clearing it. Duplicates collapse because it is a HashSet, and a null
	 * collection is ignored. Every element must be a CADIdentifier, or the cast throws.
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
	
	private class TCMWorkSpacePanelControllerImpl implements
	TCMWorkSpacePanelController
	{
		
		@Override
		public OperationCollectionModel getModel()
		{
			return getOperationCollectionModel();
		}
	
		/**
		 * Persists the rows currently shown to the registry before reloading from it, so the
		 * reload does not drop the current table's state. The workspacePath argument is not used
		 * here.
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
	 * Writes nothing itself. It marks the operation as in progress without opening a bracket, runs
	 * the registry reload and the workspace switch in r, and then hands the collection to the
	 * model in swingr. completeTCMOperation in the finally block always unlocks the dialog and
	 * clears the flag, even if the threaded call throws.
	 */
	private void addDirectoryContentsUsingRegistry(final OperationCollection c){	
		final ServiceManager sm = ServiceManagerHolder.get();	
		startOperation(true, false);
		
		Runnable r = new Runnable(){
			@Override
			public void run(){
				
				refreshTableRowsFromRegistryOnly((SyncCollection)c);
				
				// The cast assumes the configured CAD operation handler is a PEOperationHandler. A
				// failure to set the workspace is logged and does not stop swingr from running.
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
				// The model may still be null if the dialog's fields were never set up, so the
				// collection is then not applied.
				if(_model != null)
				_model.setOperationCollection(c);
			}
		};
		try{
			invokeOnSeparateThread(r, swingr);
		}catch(Exception e){
			LogHolder.debug("Error reading directory from registry. ", e);
		}finally{
			completeTCMOperation();
		}
	}
}
