package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OpenWorkspacePanelController;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

/**
 * WorkSpace panel for Open command
 */
@SuppressWarnings("nls")
public class OpenWorkSpacePanel extends WorkSpacePanel implements OpenWorkspaceView {
	private static final long serialVersionUID = 1L; //$NON-NLS-1$
	private static final String LABEL_CURRENT = "com.solneno.cadpdm.soa.gui.OpenWorkSpacePanel.lblCurrent"; //$NON-NLS-1$
	private OpenWorkspacePanelController _openWorkspacePanelController = null;
	private static final String LABEL_BUTTON_OK = "com.solneno.cadpdm.soa.gui.OpenWorkSpacePanel.lblBtnOK";
	private static final String MSG_INSESSION_MODELS = "com.solneno.cadpdm.soa.gui.OpenWorkSpacePanel.msgInSessionModels";

	/**
	 * Constructor
	 * @param checkOutCollection
	 * @param openWorkspacePanelControllerImpl 
	 */
	public OpenWorkSpacePanel(CheckOutCollection checkOutCollection, OpenWorkspacePanelController openWorkspacePanelControllerImpl) {
		// The controller may be null when the one-argument constructor is used.
		super(checkOutCollection);
		_openWorkspacePanelController = openWorkspacePanelControllerImpl;
	}

	/**
	 * Constructor
	 * @param checkOutCollection
	 */
	public OpenWorkSpacePanel(CheckOutCollection checkOutCollection) {
		this(checkOutCollection, null);
	}

	/**
	 * notifies the PDM collection and file handler to set the current search location
	 * @param workSpaceName name of the workspace to be set
	 */
	@Override
	protected void setWorkSpace(String workSpaceName) {
		ServiceManager sm = ServiceManagerHolder.get();
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		// The workspace should not be changed if background export is selected
		if (!_checkOutCollection.isBackgroundExportSelected()) {
			cacheWorkspaceMgr.setCurrentWorkspace(workSpaceName);
		}
		//If the directory exists, then it should be current directory by default
		FileSanitizer fileSanitizer =  new FileSanitizerImpl();
		// The path is cache folder plus separator plus name; a null result means the file could
		// not be made, and both the target directory and the CAD handler stay unchanged.
		File file = fileSanitizer.newFileLogError(ServiceManagerHolder.get().getConfig().getCacheFolderDirectory()+
				File.separator + workSpaceName);
		if(file!=null){
			_checkOutCollection.setTargetDirectory(file);
			try {
				// The CAD handler is updated even when background export skipped changing the
				// current workspace; a failure here is only logged.
				sm.getCADOperationHandler().setCurrentWorkspace(cacheWorkspaceMgr);
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
			}
		}
	}

	/**
	 * @see com.solneno.cadpdm.soa.gui.WorkSpacePanel#getWorkspaceLabel()
	 */
	@Override
	protected String getWorkspaceLabel() {
		return LABEL_CURRENT;
	}

	/** 
	 * Checks whether a new workspace may be created.
	 * Do not validate if background export is used
	 */
	@Override
	protected boolean isNewWorkspaceCreationValid() {
		boolean result = true;
		// Background export skips the base check, so creating a workspace is always allowed then.
		if (!_checkOutCollection.isBackgroundExportSelected()) {
			if (!super.isNewWorkspaceCreationValid()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Validate workspace 
	 * Do not validate if background export is used.
	 */
	@Override
	protected boolean validateWorkSpace(String workSpaceName) {
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		boolean result = true;
		// The workspace should not be changed if background export is selected
		if (!_checkOutCollection.isBackgroundExportSelected()) {
				// Only without background export is the name checked for opening; otherwise every
				// name passes.
				result = cacheWorkspaceMgr.validateWorkSpaceForOpen(workSpaceName);
		}
		return result;
	}
	
	/**
	 * recovery to current workspace
	 */
	public void resetWorkspaceToCurrent() {
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		// The drop-down is rebuilt from the manager's list before the current workspace is
		// reselected, so the selection exists in the model.
		_workSpaceDropDown.setModel(new DefaultComboBoxModel<String>(cacheWorkspaceMgr.getWorkSpaces(true)));
		_workSpaceDropDown.setSelectedItem(cacheWorkspaceMgr.getCurrentWorkspaceName());
		FileSanitizer fileSanitizer =  new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(cacheWorkspaceMgr.getCurrentWorkspacePath());
		if (file != null) {
			_checkOutCollection.setTargetDirectory(file);
			//notify open workspace panel controller to enable option button
			if (_openWorkspacePanelController != null) {
				_openWorkspacePanelController.changeOptionsState(true);
			}
		}	
	}
	
	/**
	 * If the selected workspace differs from the current one and models are in session,
	 * the user is informed and the selection is reset to the current workspace.
	 * Otherwise the selected workspace becomes the current workspace.
	 */
	@Override
	public void setWorkspaceToCurrentIfInSessionFiles(){
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		// The names are compared without case; a null selection would throw here.
		boolean isCurrentWorkspace = ((String)_workSpaceDropDown.getSelectedItem()).equalsIgnoreCase(cacheWorkspaceMgr.getCurrentWorkspaceName());
		if (!isCurrentWorkspace) {
			HashSet<String> inSessionFiles = cacheWorkspaceMgr.getInSessionFiles(null);
			// Switching is refused while any model is still in session, because those files belong
			// to the current workspace.
			if (inSessionFiles.size() > 0) {
				//popup message 
				String[] btnKeys = { LABEL_BUTTON_OK };					
				ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
				String msgKey = StringUtil.replace(rb, 
						MSG_INSESSION_MODELS, new String[] {cacheWorkspaceMgr.getCurrentWorkspaceName()});
				ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.INFO,msgKey, btnKeys);
				
				//recovery current drop down list selection
				//also recovery check out collection target directory					
				FileSanitizer fileSanitizer =  new FileSanitizerImpl();
				File file = fileSanitizer.newFileLogError(cacheWorkspaceMgr.getCurrentWorkspacePath());
				if (file != null) {
					_checkOutCollection.setTargetDirectory(file);
					// The drop-down is restored only when the current path gives a file, so it
					// stays consistent with the target directory.
					updateWorkSpaceDropDownSelection(cacheWorkspaceMgr.getCurrentWorkspaceName());	
				}
			}
			else {
				// No files are in session, so the selected workspace becomes current and the CAD
				// handler follows; a handler failure is only logged.
				cacheWorkspaceMgr.setCurrentWorkspace((String) _workSpaceDropDown.getSelectedItem());
				try {
					ServiceManagerHolder.get().getCADOperationHandler().setCurrentWorkspace(cacheWorkspaceMgr);
				} catch (CADPDMException e) {
					LogHolder.log(Log.DEBUG, e);
				}
			}
		}
	}	
}
