package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class UtilityCacheWorkspaceManager extends CacheWorkspaceManager {
	boolean _workspaceSizeValidationReq = false;
	
	private static final String MSG_BACKGROUND_WORKSPACE_SIZE_EXCEEDED =
		"com.solneno.cadpdm.UtilityCacheWorkspaceManager.msgBackgroundWorkSpaceSizeExceeded";

	/**
	 * Sets whether the workspace size validation is in effect
	 * @param workspaceSizeValidationReq
	 */
	public void setWorkspaceSizeValidationReq(boolean workspaceSizeValidationReq)
	{
		_workspaceSizeValidationReq = workspaceSizeValidationReq;
	}
	
	/**
	 * Returns true if the files to be copied to workspace exceeds workspace file size limit
	 * @param int  numberOfFiles - Number of files to be copied
	 */
	public boolean isWorkspaceNumFilesLimitExceeded(int numberOfFiles)
	{
		boolean result = false;
		// With validation off the limit is never reported as exceeded, whatever the file count.
		if (_workspaceSizeValidationReq)
		{
			result = super.isWorkspaceNumFilesLimitExceeded(numberOfFiles);
		}
		return result;
	}

	/**
	 * Returns true if the files to be copied to workspace exceeds workspace file size limit
	 * @param ArrayList<String>  fileNamesWithExt - is ArrayList of file names with file extentions
	 * @param String             workspacePath - path of the workspace
	 */
	public boolean isWorkspaceNumFilesLimitExceeded(ArrayList<String> fileNamesWithExt, String workspacePath)
	{
		boolean result = false;
		if(_workspaceSizeValidationReq)
		{
			result = super.isWorkspaceNumFilesLimitExceeded(fileNamesWithExt, workspacePath);
		}
		return result;
	}
	
	
	/**
	 * Returns true if cache folder root path is invalid
     * @return   true if cache folder root path is invalid
	 */
	public boolean isCacheFolderPathInValid()
	{
		// This manager always reports the cache folder path as valid.
		return false;	
	}
	
	
	/**
	 * Returns true if new cache folder name is valid
     * @return   true if new cache folder name is valid
	 */
	public boolean isCacheFolderNameValid()
	{
		// This manager always returns false here.
		return false;
	}
	
	
	/**
	 * Returns true if File path is valid for save
     * @param filePath - the file path
     * @return   true if File path is valid for save
	 */
	public boolean isFilePathValidForSave(String filePath)
	{
		// Every path is accepted for save here.
		return true;
	}
	
	
	/**
	 * Returns true if File paths are valid for save
     * @param filePaths - the file paths
     * @return   true if File paths are valid for save
	 */
	public boolean isFilePathsValidForSave(String[] filePaths)
	{
		return true;
	}

	/**
	 * Overrides base method.
	 * Displays an alert if the workspace size validation is in effect
	 */
	protected void displayWorkspaceSizeAlert()
	{	
		if(_workspaceSizeValidationReq)
		{    
			ServiceManager sm = ServiceManagerHolder.get();
			boolean graphical = sm.isGraphical();
			// Graphical mode is forced on so the alert is shown, then restored to its previous
			// value. An exception before the restore would leave it switched on.
			sm.setGraphical(true);
		    ResourceBundle rb =
		      ServiceManagerHolder.get().getResourceBundle();
	
		    String message = StringUtil.replace
		      (rb,
		      rb.getString(UtilityCacheWorkspaceManager.MSG_BACKGROUND_WORKSPACE_SIZE_EXCEEDED),
		      new String[]{String.valueOf(ServiceManagerHolder.get().getConfig().getImanMaxNumOfFilesInWorkSpace())});
			
			ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR, message);
			sm.setGraphical(graphical);
		}
	}
		

	/**
	 * Sets the default Workspace for the Utility when the Utility is invoked from
	 * the context menu of files that are located in the user selected work space
	 */
	public void setUtilityDefaultWorkspace(File utilityWorkFolder)
	{
		
		// Nothing changes when the folder or its name is empty.
		if(!ObjectUtil.isEmpty(utilityWorkFolder))
		{
			String folderName = utilityWorkFolder.getName();
			if(!ObjectUtil.isEmpty(folderName))
			{
				setCurrentWorkspaceName(folderName);
				
				// The workspace map is replaced with a single case-insensitive entry, the folder's
				// name mapped to its absolute path.
				TreeMap workspaceMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
				workspaceMap.put(folderName, utilityWorkFolder.getAbsolutePath());
				setWorkspaceMap(workspaceMap);
			}
		}
	}
	
}
