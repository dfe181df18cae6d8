package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Manages the cache directory. This class is creates a data structure of all of
 * the <i>Workspace</i> directories within the cache directory. There are several
 * useful methods that use this data structure.
 * <p>
 */
public class CacheWorkspaceManager
{
	private static final String LABEL_BUTTON_OK = "com.solneno.cadpdm.CacheWorkspaceManager.lblBtnOK";
	private static final String LABEL_BUTTON_CANCEL = "com.solneno.cadpdm.CacheWorkspaceManager.lblBtnCancel";
	private static final String LABEL_CLOSE = "com.solneno.cadpdm.CacheWorkspaceManager.lblClose";

	private static final String MSG_INSESSION_MODELS = "com.solneno.cadpdm.CacheWorkspaceManager.msgInSessionModels";
	private static final String MSG_INVALID_WORKSPACE_CHANGE_IN_OPEN = "com.solneno.cadpdm.CacheWorkspaceManager.msgInvalidWorkSpaceChangeInOpen";
	private static final String MSG_INVALID_NEW_WORKSPACE_CREATION = "com.solneno.cadpdm.CacheWorkspaceManager.msgInvalidNewWorkspaceCreation";
	private static final String MSG_OPERATION_CANNOT_INITIATED = "com.solneno.cadpdm.CacheWorkspaceManager.msgOperationCannotInitiated";
	private static final String MSG_INVALID_CACHE_FOLDER_PATH = "com.solneno.cadpdm.CacheWorkspaceManager.msgInvalidCacheFolderPath";
	private static final String MSG_INVALID_CACHE_FOLDER_NAME = "com.solneno.cadpdm.CacheWorkspaceManager.msgInvalidCacheFolderName";
	private static final String MSG_WORKSPACE_DELETE_FAIL = "com.solneno.cadpdm.CacheWorkspaceManager.msgWorkspaceDeleteFail";
	private static final String MSG_WORSKPACE_EXCEEDED = "com.solneno.cadpdm.CacheWorkspaceManager.msgWorkSpaceExceeded";
	private static final String MSG_SYSTEM_WORKSPACE_NAME = "com.solneno.cadpdm.CacheWorkspaceManager.msgSystemWorkspaceName";
	private static final String MSG_DEFAULT_WORKSPACE_MATCHES_SYSTEM_WORKSPACE = "com.solneno.cadpdm.CacheWorkspaceManager.msgDefaultWorkspaceMatchesSystemWorkspaceName";
	private static final String MSG_WORKSPACE_SIZE_EXCEEDED = "com.solneno.cadpdm.WorkSpaceSizeValidator.msgWorkSpaceExceeded";

	/**
	 * Set once by isCacheFolderPathInvalid during construction and read by the alert and getter
	 * methods.
	 */
	private boolean _isCacheFolderPathInvalid = false;
	private boolean _isCacheFolderNameValid = true;
	private boolean _isCacheFolderNameSystemWorkspace = false;
	private TreeMap<String, String> _workspaceMap = null;
	private String _currentWorkspaceName = null;
	private String[] _exceptionDirectoriesList = null;
	/**
	 * Names that may never be used as a workspace, matched ignoring case.
	 */
	private final String[] systemWorkspaceNameList = { "Admin" };

	public CacheWorkspaceManager()
	{
		initializeWorkspace();
	}

	/**
	 * Workspace discovery and selection run only for a usable cache path. Otherwise the map and
	 * current name stay null until a caller shows the path alert.
	 */
	protected void initializeWorkspace()
	{
		if (!isCacheFolderPathInvalid())
		{
			getWorkSpaces(true);
			setCurrentWorkspace(determineDefaultWorkspaceName());
		}

	}

	/**
	 * Picks the configured default, or the last workspace used when retention is on and that
	 * workspace is still in the map. The map is not refreshed here (refreshCache false), because
	 * this runs from inside getWorkSpaces and a refresh would call back into it.
	 */
	private String determineDefaultWorkspaceName()
	{
		String defaultWorkspaceName = getDefaultWorkspaceName();
		if (getImanWorkspaceRetainLastWorkspace())
		{
			String lastWorkspace = getUserSessionInfoManager().getLastWorkspace(
					defaultWorkspaceName);
			if (!ObjectUtil.isEmpty(lastWorkspace) && isWorkspaceExisting(lastWorkspace, false))
			{
				defaultWorkspaceName = lastWorkspace;
			}
		}
		return defaultWorkspaceName;
	}

	/**
	 * Checks the configured cache folder directory and flags it as invalid if it
	 * is not a valid Windows directory path.
	 * 
	 * @return boolean true if the cache folder path is invalid.
	 */
	private boolean isCacheFolderPathInvalid()
	{
		String result = null;

		result = getCacheFolderDirectory();

		if (!ObjectUtil.isEmpty(result))
		{

			FileSanitizer fileSanitizer = new FileSanitizerImpl();

			try
			{
				fileSanitizer.newFileAllowedAnyPath(result, "Cache Manager Folder");
			}
			catch (IOException e)
			{
				LogHolder.log(Log.ERROR, e);
			}

			if (!FileUtil.isValidWindowsDirectoryPath(result))
			{
				_isCacheFolderPathInvalid = true;
			}
		}

		return _isCacheFolderPathInvalid;
	}

	/**
	 * Displays an alert to the user that the cacheFolderDirectory (specified
	 * from the preference
	 * <code>Config.getCacheFolderPreferenceName()</code>) is not a valid Windows
	 * directory path. The alert is shown using the
	 * <code>AlertHandler.confirm()</code> method.
	 * 
	 * @throws ReportedException
	 */
	public void displayIncorrectCacheFolderAlert() throws ReportedException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		String preferenceName = sm.getConfig().getCacheFolderPreferenceName();
		String[] btnKeys = { rb.getString(LABEL_BUTTON_OK) };

		// Only shows the alert and throws when the path was flagged; otherwise returns normally so
		// the caller can go on.
		if (_isCacheFolderPathInvalid)
		{
			String msg = StringUtil.replace(rb, MSG_INVALID_CACHE_FOLDER_PATH, new String[] {
					getCacheFolderDirectory(), preferenceName });

			sm.getAlertHandler().confirm(AlertHandler.ERROR, msg, btnKeys);

			// Thrown after the alert so callers stop the operation knowing the user has already
			// been told.
			throw new ReportedException();
		}
	}

	public void displayIncorrectCacheFolderNameAlert()
			throws ReportedException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		String workspacename = sm.getConfig().getImanDefaultWorkspaceName();
		String preferenceName = "iman.workspace.default";
		String[] btnKeys = { rb.getString(LABEL_BUTTON_OK) };

		// Only shows the alert and throws when a default workspace name was found invalid.
		if (!_isCacheFolderNameValid )
		{
			String msg = StringUtil.replace(rb, MSG_INVALID_CACHE_FOLDER_NAME, new String[] {
					workspacename, preferenceName });

			sm.getAlertHandler().confirm(AlertHandler.ERROR, msg, btnKeys);

			throw new ReportedException();
		}
	}

	/**
	 * Goes into the cacheFolderDirectory (from the preference
	 * <code>Config.getCacheFolderPreferenceName()</code>) to look for
	 * sub-directories (which are Workspaces). These Workspaces are sorted
	 * based upon the <code>String.CASE_INSENSITIVE_ORDER</code> comparator.
	 * 
	 * @return <code>String[]</code> containing all existing workspaces in the cache.
	 */
	public String[] getWorkSpaces(boolean refreshCache)
	{
		// The map is rebuilt from disk whenever it is empty or a refresh is asked for, so every
		// entry reflects a directory listed at that moment.
		if (ObjectUtil.isEmpty(_workspaceMap) || refreshCache)
		{
			// A new map replaces the old one instead of clearing it. It must be assigned before
			// createDefaultWorkSpace runs, because that method adds to _workspaceMap.
			_workspaceMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			File[] existingWorkSpaceList = getCache().listFiles(new FilenameFilter()
			{

				public boolean accept(File dir, String name)
				{
					boolean result = false;
					FileSanitizer fileSanitizer = new FileSanitizerImpl();
					File directory = fileSanitizer.newFileLogError(dir, name);

					if (directory != null)
					{
						if (directory.isDirectory())
						{
							// System workspace names such as "Admin" are never listed, even if
							// such a directory exists in the cache, so they cannot be chosen,
							// checked for existence or deleted through this class.
							if (!isSystemWorkspaceName(name))
								result = true;
						}
					}
					return result;
				}
			});

			for (File file : existingWorkSpaceList)
				_workspaceMap.put(file.getName(), file.getAbsolutePath());

			// Runs after the listing so that a default directory already on disk is already in the
			// map. Only a directory this call has to create is added here.
			createDefaultWorkSpace();
		}

		// Sorting and lookups both follow the case-insensitive map, so "Design" and "design" are
		// one key and containsKey ignores case.
		return _workspaceMap.keySet().toArray(new String[_workspaceMap.size()]);
	}

	/**
	 * Returns the cache as a file object to which you can call File object
	 * methods.
	 * 
	 * @return <code>File</code> cache folder of the existing workspaces..
	 */
	private File getCache()
	{
		File cachePath;
		String cacheFolderDir = getCacheFolderDirectory();
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		cachePath = fileSanitizer.newFileLogError(cacheFolderDir);

		if (cachePath != null)
		{
			// The cache folder is created on first use. A SecurityException is logged, and the
			// File is still returned for listing.
			if (!cachePath.exists())
			{
				try
				{
					cachePath.mkdirs();
				}
				catch (SecurityException e)
				{
					LogHolder.log(Log.WARNING, e);
				}
			}
		}

		return cachePath;
	}

	/**
	 * Flags the default name as a system name before the validity check, so that callers can show
	 * displayAlertForWorkspaceNameSameAsSystemWorkspaceName.
	 */
	private void createDefaultWorkSpace()
	{
		String defaultWorkspaceName = determineDefaultWorkspaceName();

		if (isSystemWorkspaceName(defaultWorkspaceName))
			setIsCacheFolderNameSystemWorkspace(true);

		// Validity is sticky: after one invalid name, isWorkspaceNameValid keeps returning false,
		// so no default directory is created in later refreshes either.
		if (isWorkspaceNameValid(defaultWorkspaceName))
		{
			if (getImanWorkspaceRetainLastWorkspace())
				getUserSessionInfoManager().setLastWorkspaceUsed(defaultWorkspaceName);

			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File defaultWorkSpacePath = fileSanitizer.newFileLogError(getCacheFolderDirectory()
					+ File.separator + defaultWorkspaceName);
			if (defaultWorkSpacePath != null)
			{
				if (!defaultWorkSpacePath.exists())
				{
					defaultWorkSpacePath.mkdirs();
					_workspaceMap.put(defaultWorkspaceName, defaultWorkSpacePath.getAbsolutePath());
				}
			}
		}
		else
			LogHolder.log(new Exception("Could not create default workspace: "
					+ defaultWorkspaceName + " as it's not a valid windows folder name."));
	}

	/**
	 * Specifies which workspace is currently set. The previously set workspace
	 * is removed from the CAD session registry, and the new workspace is
	 * remembered as the last one used if so configured.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing name of the workspace to set to the current
	 *            workspace.
	 */
	public void setCurrentWorkspace(String workspaceName)
	{
		// The old workspace path must be looked up while _currentWorkspaceName still holds the old
		// name; swapping these steps would remove the new workspace from the registry.
		if (_currentWorkspaceName != null)
			removeWorkspaceFromRegistry(getCurrentWorkspacePath());

		_currentWorkspaceName = workspaceName;
		if (getImanWorkspaceRetainLastWorkspace())
			getUserSessionInfoManager().setLastWorkspaceUsed(workspaceName);
	}

	/**
	 * Checks if the workspace exists, and if so, checks to see if there are any
	 * in-session files. If there are any in-session files, the Workspace
	 * cannot be changed at this point and will display an alert message to the
	 * user. The user must close in-session files or save them and close them in
	 * order to change Workspaces.
	 * 
	 * @return <code>boolean</code> True if ok to change workspace at this point in time.
	 *         False if no changes are allowed.
	 */
	public boolean validateWorkSpace(String workSpaceName)
	{
		boolean result = true;

		// Refreshes the map before checking, so directories created or removed outside this class
		// are seen.
		result = isWorkspaceExisting(workSpaceName, true);

		if (result)
		{
			result = validateInSessionFiles();
		}

		return result;
	}

	public boolean validateWorkSpaceForOpen(String workSpaceName)
	{
		boolean result = true;

		String currentWorkspace = getCurrentWorkspaceName();
		// Reopening the current workspace, compared ignoring case, needs no in-session check.
		if (workSpaceName.equalsIgnoreCase(currentWorkspace))
			return true;

		// When the name is not in the refreshed map, no alert is shown and true is returned.
		if (isWorkspaceExisting(workSpaceName, true))
		{
			// A null workspace name asks for in-session files of the CAD session as a whole, not
			// of one workspace.
			HashSet<String> inSessionFiles = getInSessionFiles(null);
			if (inSessionFiles.size() > 0)
			{
				String[] btnKeys = { LABEL_BUTTON_OK };
				ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
				String msgKey = StringUtil.replace(rb, MSG_INVALID_WORKSPACE_CHANGE_IN_OPEN,
						new String[] { workSpaceName });

				ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.INFO,
						msgKey, btnKeys);
				result = false;
			}
		}

		return result;
	}

	/**
	 * @return boolean True if validated, else false.
	 */
	private boolean validateInSessionFiles()
	{
		boolean result = true;

		HashSet<String> inSessionFiles = getInSessionFiles(null);
		if (inSessionFiles.size() > 0)
		{
			String[] btnKeys = { LABEL_BUTTON_OK };
			String msgKey = MSG_INSESSION_MODELS;

			ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.INFO,
					msgKey, btnKeys);
			result = false;
		}

		return result;
	}

	/**
	 * Returns the currently set Workspace name.
	 * 
	 * @return <code>String</code> containing the currently set Workspace name.
	 */
	public String getCurrentWorkspaceName()
	{
		return _currentWorkspaceName;
	}

	/**
	 * Returns the current Workspace directory.
	 * 
	 * @return <code>String</code> containing the path of the currently set Workspace.
	 */
	public String getCurrentWorkspacePath()
	{
		return _workspaceMap.get(_currentWorkspaceName);
	}

	/**
	 * Creates a new directory at the Cache location, then adds the Workspace
	 * name to the existing Workspaces List. Before creating the new workspace in
	 * the cache, it does the following checks: <br>
	 * 1) Workspace Name SHOULD NOT match the system workspace name. If name
	 * matches system workspace name, then it throws an alert and returns false. <br>
	 * 2) Indicated Workspace does not already exist. If it exists, no need to
	 * throw an error.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing the name to create as the new Workspace.
	 * @return <code>boolean</code> true if workspace is created succuessfully, else false.
	 */
	public boolean newWorkspace(String workspaceName)
	{
		// Returns false for a system name, after an alert, and for a name that already exists,
		// without one.
		boolean result = false;

		if (isSystemWorkspaceName(workspaceName))
		{
			displayAlertForSystemWorkspace(workspaceName);
			return false;
		}

		/*
		 * If workspace exists, no alert is raised to the user; false is returned.
		 */
		if (!isWorkspaceExisting(workspaceName, true))
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File newWorkSpace = fileSanitizer.newFileLogError(getCacheFolderDirectory()
					+ File.separator + workspaceName);

			if (newWorkSpace != null)
			{
				// mkdir, not mkdirs: the cache folder is expected to exist already, since getCache
				// creates it during the refresh above.
				if (newWorkSpace.mkdir())
				{
					_workspaceMap.put(workspaceName, newWorkSpace.getAbsolutePath());
					result = true;
				}
			}

		}

		return result;
	}

	/**
	 * Returns true if new workspace can be created, i.e if no files are currently
	 * active in-session. Else, returns false.
	 * 
	 * @return <code>boolean</code> true if workspace is valid for creation, else false.
	 */
	public boolean isNewWorkspaceCreationValid()
	{
		boolean result = true;

		HashSet<String> inSessionFiles = getInSessionFiles(null);
		if (inSessionFiles.size() > 0)
		{
			String[] btnKeys = { LABEL_BUTTON_OK };
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			String msgKey = rb.getString(MSG_INVALID_NEW_WORKSPACE_CREATION);

			ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.INFO,
					msgKey, btnKeys);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true, if workspace name is the same as a system workspace name, or
	 * else false.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing the name of the workspace used to compare
	 *            with system workspaces.
	 * @return <code>boolean</code>
	 */
	private boolean isSystemWorkspaceName(String workspaceName)
	{
		boolean result = false;
		for (String systemWorkspaceName : systemWorkspaceNameList)
		{
			// Comparison ignores case, so "admin" and "ADMIN" also count as system names.
			if (workspaceName.equalsIgnoreCase(systemWorkspaceName))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * This call opens up an alert with the error msg system workspace name
	 * definition.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing the name of the workspace used to display
	 *            the invalid system workspace name.
	 */
	private void displayAlertForSystemWorkspace(String workspaceName)
	{
		AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String alertMessage = rb.getString(MSG_SYSTEM_WORKSPACE_NAME);
		alertMessage = StringUtil.replace(alertMessage, new String[] { workspaceName });

		ah.confirmMessage(AlertHandler.ERROR, alertMessage, null, new String[] { rb
				.getString(LABEL_BUTTON_OK) });
	}

	/**
	 * This call opens up an alert with the error msg system workspace name
	 * definition.
	 */
	public void displayAlertForWorkspaceNameSameAsSystemWorkspaceName()
			throws ReportedException
	{
		AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String alertMessage = rb.getString(MSG_DEFAULT_WORKSPACE_MATCHES_SYSTEM_WORKSPACE);
		alertMessage = StringUtil.replace(alertMessage, new String[] { _currentWorkspaceName });

		ah.confirmMessage(AlertHandler.ERROR, alertMessage, null, new String[] { rb
				.getString(LABEL_BUTTON_OK) });

		// Always throws after the alert so the caller stops.
		throw new ReportedException();
	}

	/**
	 * Validates if the workspace Name already exists in the cache.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing the name of the workspace to validate.
	 * @param refreshCache
	 *            <code>boolean</code> indicates that the cache should be refreshed before
	 *            the check occurs.
	 */
	public boolean isWorkspaceExisting(String workspaceName, boolean refreshCache)
	{
		if (refreshCache)
			getWorkSpaces(refreshCache);
		return (_workspaceMap.containsKey(workspaceName));
	}

	/**
	 * Validates if the workspace path belongs directly under the cache directory.
	 * 
	 * @param workspacePath
	 *            The workspace path to validate.
	 * @return True if the parent of the workspace path is the cache directory,
	 *         else false.
	 */
	public boolean isWorkspacePathValid(String workspacePath)
	{
		// Both paths are made absolute and compared ignoring case. For example, with cache
		// C:\cache, C:\cache\ws1 passes and C:\cache\ws1\sub does not.
		String workspaceParentDirectory = "";
		String workspaceCacheDirectory = "";

		FileSanitizer fileSanitizer = new FileSanitizerImpl();

		File workspaceFile = fileSanitizer.newFileLogError(workspacePath);
		if (workspaceFile != null)
		{
			workspaceParentDirectory = workspaceFile.getParentFile().getAbsolutePath();
			File cacheFile = fileSanitizer.newFileLogError(getCacheFolderDirectory());

			if (cacheFile != null)
			{
				workspaceCacheDirectory = cacheFile.getAbsolutePath();
			}
		}
		return (workspaceCacheDirectory.equalsIgnoreCase(workspaceParentDirectory));
	}

	/**
	 * Deletes the given directory. Removes the corresponding entry in the
	 * workspace map. If directory cannot be deleted, then displays an alert to
	 * the user.
	 * 
	 * @param workspaceToDelete
	 *            The workspace to delete.
	 * @return <code>boolean</code>
	 */
	public boolean deleteWorkspace(String workspaceToDelete)
	{
		boolean result = false;

		// Only names present in the map can be deleted. An unknown name returns false without an
		// alert.
		String dirToBeDeleted = _workspaceMap.get(workspaceToDelete);

		if (dirToBeDeleted != null)
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file = fileSanitizer.newFileLogError(dirToBeDeleted);

			if (file != null)
			{
				result = FileUtil.deleteDir(file);
				// The map entry is removed only after the directory is gone, so a failed delete
				// leaves the workspace listed.
				if (result)
				{
					_workspaceMap.remove(workspaceToDelete);
				}
				else
				{
					AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
					ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
					ah.confirmMessage(AlertHandler.ERROR, MSG_WORKSPACE_DELETE_FAIL, null,
							new String[] { rb.getString(LABEL_BUTTON_OK) });
				}
			}
		}

		return result;
	}

	/**
	 * Displays alert to the user indicating that the number of files to be
	 * inserted/saved/saveas exceeds
	 * <code>Config.getImanMaxNumOfFilesInWorkSpace</code>
	 */
	public void displayMaxNumOfFilesInWorkspaceAlert()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String[] btnKeys = { rb.getString(LABEL_CLOSE) };

		String message = StringUtil.replace(rb, rb.getString(MSG_WORSKPACE_EXCEEDED),
				new String[] { String.valueOf(ServiceManagerHolder.get().getConfig()
						.getImanMaxNumOfFilesInWorkSpace()) });

		ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.ERROR, message,
				btnKeys);
	}

	/**
	 * Checks to see if the indicated directoryPath is within one of the accepted
	 * current or exception directories.
	 * 
	 * @param directoryPath
	 *            <code>String</code> path to check.
	 * @return <code>boolean</code> true if directoryPath is acceptable.
	 */
	public boolean isFilePathValidForSave(String directoryPath)
	{
		String[] exceptionDirectories = getListOfExceptionDirectories();
		String exceptionDirectory;

		boolean isFilePathValid = false;

		// An exact match with the current workspace path, ignoring case, is accepted before the
		// exception directories are tried.
		isFilePathValid = directoryPath.equalsIgnoreCase(getCurrentWorkspacePath());

		if (!isFilePathValid)
		{
			// Both sides are lowercased and end with a separator before the prefix test, so C:\ex\
			// matches C:\ex\a\ but not C:\example\.
			directoryPath = directoryPath.toLowerCase();

			if (!directoryPath.endsWith(File.separator))
				directoryPath = directoryPath.concat(File.separator);

			// With no exception directories configured, only the current workspace path is
			// accepted.
			if (!ObjectUtil.isEmpty(exceptionDirectories))
			{
				for (int i = 0; i < exceptionDirectories.length; i++)
				{
					exceptionDirectory = exceptionDirectories[i];

					if (!exceptionDirectory.endsWith(File.separator))
						exceptionDirectory = exceptionDirectory.concat(File.separator);

					if (directoryPath.startsWith(exceptionDirectory.toLowerCase()))
					{
						isFilePathValid = true;
						break;
					}
				}
			}
		}

		return isFilePathValid;
	}

	/**
	 * Iterates through the list of file paths and checks if they are valid for
	 * save.
	 * 
	 * @param filePaths
	 *            <code>String[]</code> file paths to check.
	 * @return <code>boolean</code> true if all paths are valid.
	 */
	public boolean isFilePathsValidForSave(String[] filePaths)
	{
		boolean result = true;

		// Stops at the first path that fails. An empty array returns true.
		for (String filePath : filePaths)
		{
			if (!isFilePathValidForSave(filePath))
			{
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the total number of unique files from total files in workspace and
	 * the newly added/inserted files.
	 * 
	 * @param fileNamesWithExt
	 *            <code>ArrayList</code> File Name containing list of CAD files to be
	 *            added.
	 * @param workspacePath
	 *            <code>String</code> containing the workspace path.
	 * @return <code>boolean</code> true if unique files exceed the limit.
	 */
	public boolean isWorkspaceNumFilesLimitExceeded(ArrayList<String> fileNamesWithExt,
			String workspacePath)
	{
		boolean result = false;

		// An empty or null list of new files never exceeds the limit, and the workspace is not
		// even read.
		if (!ObjectUtil.isEmpty(fileNamesWithExt))
		{
			HashSet<String> uniqueFilesInWorkspace = getCADFilesFromWorkspace(workspacePath);

			// The set union counts each name once. For example, a workspace holding a.prt and
			// b.prt, plus new files b.prt and c.prt, gives 3, not 4.
			uniqueFilesInWorkspace.addAll(fileNamesWithExt);
			result = isWorkspaceNumFilesLimitExceeded(uniqueFilesInWorkspace.size());
		}

		return result;
	}

	/**
	 * @param workspacePath
	 *            <code>String</code> return uniqueFiles found in workspace specified
	 *            by this path; the current workspace is used if null.
	 * @return <code>HashSet</code> unique file list from workspace.
	 */
	public HashSet<String> getCADFilesFromWorkspace(String workspacePath)
	{
		HashSet<String> uniqueFilesInWorkspace = new HashSet<String>();
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File targetFile = null;

		// A null path means the current workspace.
		if (workspacePath == null)
		{
			targetFile = fileSanitizer.newFileLogError(getCurrentWorkspacePath());
		}
		else
		{
			targetFile = fileSanitizer.newFileLogError(workspacePath);
		}

		if (targetFile != null)
		{
			String[] filesInWorkspace = targetFile.list();

			CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();

			for (String file : filesInWorkspace)
			{
				try
				{
					File fileInWorkspace = fileSanitizer.newFileLogError(targetFile, file);

					if (cad.isCADFile(fileInWorkspace))
					{
						// Only the part before the version from pathAndVersion is kept, so several
						// versions of one model count as one file.
						uniqueFilesInWorkspace.add((String) FileUtil.pathAndVersion(file)[0]);
					}
				}
				catch (CADPDMException e)
				{
					LogHolder.log(e);
				}
			}
		}
		return uniqueFilesInWorkspace;
	}

	/**
	 * Returns true if the number of files in workspace exceeds limit
	 * 
	 * @param numberOfFiles
	 *            <code>int</code> number of files in the workspace.
	 * @return <code>boolean</code> true if the number of files in workspace exceeds
	 *         limit.
	 */
	public boolean isWorkspaceNumFilesLimitExceeded(int numberOfFiles)
	{
		// The test is strictly greater, so a workspace holding exactly the configured maximum is
		// still allowed.
		return (numberOfFiles > ServiceManagerHolder.get().getConfig()
				.getImanMaxNumOfFilesInWorkSpace());
	}

	/**
	 * Returns the default workspace path.
	 * 
	 * @return <code>String</code> containing default workspace path.
	 */
	public String getDefaultWorkspacePath()
	{
		return getCacheFolderDirectory() + File.separator + getDefaultWorkspaceName();
	}

	/**
	 * Returns the default workspace name from Config file.
	 * 
	 * @return <code>String</code> containing the default workspace name.
	 */
	public String getDefaultWorkspaceName()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getConfig().getImanDefaultWorkspaceName();
	}

	/**
	 * Gets the name of the root Cache folder directory.
	 * 
	 * @return <code>String</code>
	 */
	public String getCacheFolderDirectory()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getConfig().getCacheFolderDirectory();
	}

	/**
	 * Returns the list of exception directories that are not under the iman
	 * directory, but files on this path needs to be saved in CAD session.
	 * 
	 * @return <code>String[]</code> contains all the exception directories.
	 */
	public String[] getListOfExceptionDirectories()
	{
		// The configured list is read once and reused. A null result is read again on the next
		// call.
		if (_exceptionDirectoriesList == null)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			Config config = sm.getConfig();
			_exceptionDirectoriesList = config.getImanListOfExceptionDirectories();
		}
		return _exceptionDirectoriesList;

	}

	/**
	 * Checks to see if modelFilePath matches the current workspace directory.
	 * This is used in operations where we need to validate if we are on path of
	 * current workding directory.
	 * 
	 * @param cadId
	 *            <code>CADIdentifier</code> cadIdentifier used in the alert message.
	 * @param modelFilePath
	 *            <code>File</code> path to check.
	 * @throws UserCancelException
	 */
	public void validatePathForInsertOrReplace(CADIdentifier cadId, File modelFilePath)
			throws UserCancelException
	{
		// A null path is accepted silently, so the operation goes on.
		if (modelFilePath == null)
		{
			return;
		}

		// The whole absolute path must equal the current workspace path, ignoring case; a
		// subdirectory of the workspace is rejected.
		if (!(modelFilePath.getAbsolutePath().equalsIgnoreCase(getCurrentWorkspacePath())))
		{
			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			String[] btnKeys = { rb.getString(LABEL_BUTTON_OK) };
			String msgKey = StringUtil.replace(rb, rb.getString(MSG_OPERATION_CANNOT_INITIATED),
					new String[] { cadId.getCADIdForMessage(),
							sm.getCacheWorkspaceManager().getCurrentWorkspaceName() });
			sm.getAlertHandler().confirm(AlertHandler.INFO, msgKey, btnKeys);
			// Throws after the alert so the caller abandons the insert or replace as a user
			// cancel.
			throw new UserCancelException();
		}
	}

	/**
	 * @param workspacePath
	 *            <code>File</code> setCADWorkingDirectory to the workspacePath
	 */
	public void setWorkingDirectory(File workspacePath)
	{
		ServiceManagerHolder.get().getCADOperationHandler().setCADWorkspace(workspacePath);
	}

	/**
	 * @param workSpaceName
	 *            <code>String</code> workSpace
	 * @return <code>HashSet</code> Set of filenames that are opened in write mode in
	 *         CAD session
	 */
	public HashSet<String> getInSessionFilesFromWorkspace(String workSpaceName)
	{
		return ServiceManagerHolder.get().getCADOperationHandler().getInSessionFiles(workSpaceName);
	}

	/**
	 * @param workSpaceName
	 *            <code>String</code> workspace to check
	 * @return <code>HashSet</code> Set of filenames that are opened in write mode in
	 *         CAD session
	 */
	public HashSet<String> getInSessionFiles(String workSpaceName)
	{
		return ServiceManagerHolder.get().getCADOperationHandler().getInSessionFiles(workSpaceName);
	}

	/**
	 * Validates a workspace name as a Windows directory name. Once a name is
	 * found invalid, the cache folder name stays flagged as invalid.
	 * 
	 * @param workspaceName
	 *            <code>String</code> containing workspace name to validate.
	 * @return <code>boolean</code> true if the name is valid.
	 */
	private boolean isWorkspaceNameValid(String workspaceName)
	{

		// Once this sets the flag to false, nothing in this class sets it back to true.
		if (!FileUtil.isValidWindowsDirectoryName(workspaceName))
			_isCacheFolderNameValid = false;

		return _isCacheFolderNameValid;
	}

	/**
	 * @return <code>boolean</code> true if the cache folder path is invalid.
	 */
	public boolean isCacheFolderPathInValid()
	{
		return _isCacheFolderPathInvalid;
	}

	/**
	 * Returns true if the workspaceName is a valid windows folder name, else
	 * returns false.
	 * 
	 * @return boolean
	 */
	public boolean isCacheFolderNameValid()
	{
		return _isCacheFolderNameValid;
	}

	/**
	 * Returns true if the workspaceName is a system workspace name, else returns
	 * false.
	 * 
	 * @return boolean
	 */
	public boolean isCacheFolderNameSystemWorkspace()
	{
		return _isCacheFolderNameSystemWorkspace;
	}

	/**
	 * @param _isCacheFolderNameSystemWorkspace
	 *            The isCacheFolderNameSystemWorkspace to set.
	 */
	public void setIsCacheFolderNameSystemWorkspace(boolean _isCacheFolderNameSystemWorkspace)
	{
		this._isCacheFolderNameSystemWorkspace = _isCacheFolderNameSystemWorkspace;
	}

	/**
	 * Remove the Workspace from CAD Session Registry
	 * */

	public void removeWorkspaceFromRegistry(String workSpace)
	{
		if (!ObjectUtil.isEmpty(workSpace))
		{
			// The path is lowercased before removal, so only registry entries stored in lower case
			// are matched.
			workSpace = workSpace.toLowerCase();
			ServiceManagerHolder.get().getRegistry().getDirectories().remove(workSpace);

		}

	}

	protected void displayWorkspaceSizeAlert()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		String message = StringUtil.replace(rb, rb.getString(MSG_WORKSPACE_SIZE_EXCEEDED),
				new String[] { String.valueOf(ServiceManagerHolder.get().getConfig()
						.getImanMaxNumOfFilesInWorkSpace()) });

		ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.ERROR, message,
				new String[] { rb.getString(LABEL_BUTTON_OK) });
	}

	/**
	 * Returns true if a directory selection can be operated upon. If true, the
	 * directory is in the cache.
	 * 
	 * @param selectedDirectory
	 *            <code>File</code> directory to be checked.
	 * @return <code>boolean</code> true if the directory for the cache.
	 */
	public boolean isDirectoryInCacheFolder(File selectedDirectory)
	{
		boolean directoryInCache = false;
		String cacheDirectory = getCacheFolderDirectory().toLowerCase();
		String selectedDirectoryPath = selectedDirectory.getPath().toLowerCase();

		// A plain case-insensitive prefix test on the path as given, without making it absolute.
		if (selectedDirectoryPath.startsWith(cacheDirectory))
			directoryInCache = true;
		return directoryInCache;
	}

	/**
	 * Sets the name only; unlike setCurrentWorkspace, it does not update the registry or the
	 * last-used workspace.
	 */
	protected void setCurrentWorkspaceName(String value)
	{
		_currentWorkspaceName = value;
	}

	/**
	 * Replaces the map as given. Later calls without refresh use it until getWorkSpaces rebuilds
	 * it.
	 */
	protected void setWorkspaceMap(TreeMap<String, String> value)
	{
		_workspaceMap = value;
	}

	private boolean getImanWorkspaceRetainLastWorkspace()
	{
		return ServiceManagerHolder.get().getConfig().getImanWorkspaceRetainLastWorkspace();
	}

	private UserSessionInfoManager getUserSessionInfoManager()
	{
		return ServiceManagerHolder.get().getUserSessionInfoManager();
	}
}
