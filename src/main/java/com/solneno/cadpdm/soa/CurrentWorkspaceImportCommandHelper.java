/*
 * Starts a workspace import. It refuses while CAD files are open in the session, asks the user for
 * a source directory starting at the user profile folder, and rejects folders inside the cache or
 * without CAD files. Otherwise it opens the import dialog for the chosen folder. The class holds
 * no state apart from resource keys. Services come from ServiceManagerHolder on each call.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.WorkspaceImportDialog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.ResourceBundle;

public class CurrentWorkspaceImportCommandHelper
{
	private static final String LABEL_IMPORTALL_CHOOSER_TITLE = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.lblImportAllChooserTitle";
	private static final String MSG_IMPORT_FAILED_IMPORTING_FOLDER_EMPTY = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.msgImportFailedImportingFolderEmpty";
	private static final String MSG_IMPORT_FAILED_FILE_IN_SESSION = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.msgImportFailedFileInSession";

	protected static final String MSG_IMPORT_PROGRESS = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.msgImportProgress";
	private static final String LABEL_CHOOSER_OK = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.lblChooserOK";

	private static final String MSG_DIRECTORY_FAIL = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.msgDirectoryFail";
	private static final String MSG_IMPORT_FOLDER_IS_CACHE_FOLDER = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper.msgImportFolderIsCacheFolder";

	/**
	 * Same as passing null, so the chooser and the import dialog get no owning dialog.
	 */
	public void performPreImportValidations()
	{
		performPreImportValidations(null);
	}

	/**
	 * The directory chooser is shown only when no files are in session.
	 */
	public void performPreImportValidations(OperationCollectionDialog dialog)
	{
		if (nofilesInSession())
		{
			selectImportingDirectory(dialog);
		}
	}

	/**
	 * Passes null to getInSessionFiles and only checks whether the result is empty. It returns
	 * false only after showing the alert, whose message names the workspace path.
	 */
	public boolean nofilesInSession()
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		HashSet<String> inSessionFiles = sm.getCADOperationHandler().getInSessionFiles(null);
		if (inSessionFiles.size() > 0)
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File targetDirectory = fileSanitizer.newFileLogError(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
			if (targetDirectory != null)
			{
				String message = StringUtil.replace(sm.getResourceBundle().getString(MSG_IMPORT_FAILED_FILE_IN_SESSION), 
				                                    new String[] {targetDirectory.toString()});
				sm.getAlertHandler().alert(AlertHandler.INFO, message);
				result = false;
			}
		}
		return result;

	}

	public void selectImportingDirectory(OperationCollectionDialog dialog)
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// The chooser starts at the USERPROFILE environment folder. When this yields no File, the
		// method does nothing.
		File startCadFolder = fileSanitizer.newFileLogError(System.getenv("USERPROFILE"));

		if (startCadFolder != null)
		{
			File sourceDirectory = this.selectDirectory(LABEL_IMPORTALL_CHOOSER_TITLE, startCadFolder, dialog);
			// A null value covers both a cancelled chooser and one that failed inside
			// selectDirectory.
			if (sourceDirectory == null || sourceDirectory.equals(""))
			{
				// User cancelled
				return;
			}

			fileSanitizer.addFileToWhiteList(sourceDirectory);

			ServiceManager sm = ServiceManagerHolder.get();
			CacheWorkspaceManager workspaceManager = sm.getCacheWorkspaceManager();

			// A directory inside the cache folder is refused with an alert naming its path, and
			// the import stops there.
			if (workspaceManager.isDirectoryInCacheFolder(sourceDirectory))
			{
				String alertMessage = StringUtil.replace(sm.getResourceBundle().getString(MSG_IMPORT_FOLDER_IS_CACHE_FOLDER), 
				                                         new String[] {sourceDirectory.getPath()});
				sm.getAlertHandler().alert(AlertHandler.INFO, alertMessage);
				return;
			}

			// A folder without any CAD file gets an alert naming the folder, and no dialog opens.
			if (!sm.getCADOperationHandler().directoryContainsCADFile(sourceDirectory))
			{
				String alertMessage = StringUtil.replace(sm.getResourceBundle()
				                                             .getString(MSG_IMPORT_FAILED_IMPORTING_FOLDER_EMPTY),
				                                         new String[] {sourceDirectory.getName()});
				sm.getAlertHandler().alert(AlertHandler.INFO, alertMessage);
			}
			else
			{
				try
				{
					// Any of the three exceptions from opening the dialog is only logged, so the
					// user sees no alert.
					WorkspaceImportDialog.display(sourceDirectory, dialog);

				}
				catch (InterruptedException e)
				{
					LogHolder.log(Log.ERROR, e);
				}
				catch (InvocationTargetException e)
				{
					LogHolder.log(Log.ERROR, e);
				}
				catch (CADPDMException e)
				{
					LogHolder.log(Log.ERROR, e);
				}
				
			}
		}
	}

	/**
	 * Gets the target directory from user using the resourced title and the
	 * owner.
	 * 
	 * @param chooserTitle
	 *            The key for the chooser title from the resource file.
	 * @param currentWorkspace
	 *            The directory the chooser should start from.
	 * @param parent
	 *            Component
	 * @return The selected directory, or null.
	 */
	public File selectDirectory(String chooserTitle, File currentWorkspace, Component parent)
	{
		File selectedDirectory = null;

		DirectoryChooserDialog chooser = new DirectoryChooserDialog();

		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		chooser.setDialogTitle(rb.getString(chooserTitle));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(1);
		chooser.setMultiSelectionEnabled(false);

		try
		{
			chooser.setCurrentDirectory(currentWorkspace);

			String ok = rb.getString(LABEL_CHOOSER_OK);

			// Only the return value 0 sets the result; any other return value leaves it null.
			if (chooser.showDialog(parent, ok) == 0)
			{
				selectedDirectory = chooser.getSelectedFile();
			}
		}
		catch (Exception e)
		{
			// Any exception, including a failed resource lookup, raises an alert keyed by
			// MSG_DIRECTORY_FAIL. The method then returns null, which callers treat like a cancel.
			sm.getAlertHandler().alert(e, MSG_DIRECTORY_FAIL);
		}

		return selectedDirectory;
	}

}
