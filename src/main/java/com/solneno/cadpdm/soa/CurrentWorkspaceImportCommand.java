/*
 * Imports CAD files selected from a source directory into the current workspace. Call
 * initializeCommandParameter first: it sets the target directory, the selection and an optional
 * dialog. invokeCommand then copies the files, shows a summary, refreshes the dialog's table and
 * calls two protected methods that are empty here. The copy step sorts the selection into
 * name-to-display-name maps by matching each file's name without version against the workspace
 * collection. After the user confirms, it deletes the matched workspace elements and their
 * companion files, copies the files and merges the registry. Exceptions raised inside
 * invokeCommand are logged and not rethrown.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.WorkspaceImportDialog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for importing to current workspace.
 */
public class CurrentWorkspaceImportCommand extends AbstractCurrentWorkspaceCommand
{
	/**
	 * Resource-bundle keys. Where a message has placeholders, StringUtil.replace fills them: a
	 * count, a workspace name or a directory.
	 */
	private static final String MSG_FILE_COPY_SUMMARY = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgFileCopySummary";
	private static final String MSG_FILE_COPY_SUMMARY_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgFileCopySummaryDetails";
	private static final String MSG_FILE_COPY_FAILED_SUMMARY = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgFileCopyFailedSummary";
	private static final String MSG_FILE_COPY_FAILED_SUMMARY_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgFileCopyFailedSummaryDetails";
	private static final String MSG_IMPORT_VALIDATE_OVERWRITE_FILES = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportValidateOverwriteFiles";
	private static final String MSG_IMPORT_VALIDATE_MODIFIED_FILES = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportValidateModifiedFiles";
	private static final String MSG_IMPORT_VALIDATE_NEW_FILES = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportValidateNewFiles";
	private static final String MSG_IMPORT_VALIDATE_OVERWRITE_FILES_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportValidateOverwriteFilesDetails";
	private static final String MSG_IMPORT_VALIDATE_MODIFIED_FILES_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportValidateModifiedFilesDetails";
	protected static final String MSG_IMPORT_PROGRESS = "com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand.msgImportProgress";

	/**
	 * Appended to a non-native CAD file's path and name without version to find its companion file
	 * next to it.
	 */
	private static final String MULTICAD_SUPPORT_CADFILE_EXTENSION = ".creo";

	/**
	 * The workspace contents the selection is compared against. It comes from the dialog's model,
	 * or getFileNamesForImport builds it when none was given.
	 */
	protected OperationCollection _curWorkspaceOpCol;
	/**
	 * Workspace elements that an import file will replace.
	 * deleteAllVersForOverwrittenFilesInCurrWks removes them before the copy.
	 */
	protected HashSet<OperationElement> _operationElementsForOverwrite;
	private boolean _workspaceHasCADFiles = true;
	protected boolean _importTXRFile = false;
	/**
	 * Optional; when it is null, refreshOperationCollection does nothing.
	 */
	protected OperationCollectionDialog _operationCollectionDialog = null;


	/**
	 * Must run before invokeCommand, because every step reads the fields set here. The target
	 * directory is always the current workspace path, never a caller-supplied folder.
	 */
	public void initializeCommandParameter(
			ArrayList<CADFile> filesForCopy,
			boolean enablePerfLog, 
			File sourceDirectory, 
			OperationCollectionDialog dialog, 
			WorkspaceImportDialog parentDialog)
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		
		this._targetDirectory = fileSanitizer.newFileLogError(_serviceManager.getCacheWorkspaceManager().getCurrentWorkspacePath());
		this._filesSelectedForCopy = filesForCopy;
		// A fresh set on each call, so that elements matched in an earlier run are not deleted
		// again.
		this._operationElementsForOverwrite = new HashSet<OperationElement>();
		this._operationSubType = OperationSubType.WORKSPACE_IMPORT;
		this._enablePerfLog = enablePerfLog;
		this._sourceDirectory = sourceDirectory;
		this._operationCollectionDialog = dialog;
		this._parent = parentDialog;
		// Without a dialog _curWorkspaceOpCol stays null until getFileNamesForImport reads the
		// current workspace into a collection of its own.
		if (dialog != null)
			this._curWorkspaceOpCol = dialog.getOperationCollectionModel().getOperationCollection();		
	}
	

	/**
	 * This method invokes the command to execute its actions.
	 */
	@Override
        protected void invokeCommand()
        {
            LogHolder.entering("CurrentWorkspaceImportCommand.invokeCommand");
            // The first exception skips all remaining steps. The finally block still runs
            // updateOperationMonitorMessage.
            try 
            {
                copyCADFilesAndTXRFile();

                // Runs after the copy, because it reports the _filesForCopy and _filesFailedInCopy
                // maps that the copy step works with.
                displaySummary();

                refreshOperationCollection();
                closeDocumentsInCAD();
            }
            catch (Exception e) 
            {
                LogHolder.log(Log.ERROR, "CurrentWorkspaceImportCommand has failed. Details :");
                LogHolder.log(e);
            } 
            finally 
            {
                updateOperationMonitorMessage();
            }
            
            LogHolder.exiting("CurrentWorkspaceImportCommand.invokeCommand");
		
        }

	/**
	 * Empty here. Anything it throws is caught and logged by invokeCommand.
	 */
	protected void closeDocumentsInCAD() throws CADPDMException
	{
		
	}



	/**
	 * Reloads the dialog's table from the registry so that it shows the imported files.
	 */
	public void refreshOperationCollection()
	{
		if (_operationCollectionDialog != null)
			_operationCollectionDialog.refreshTableRowsFromRegistryOnly();
	}

	protected void updateOperationMonitorMessage()
	{
		
	}

	/**
	 * The order matters: classify, confirm, delete the old workspace files, copy, then merge the
	 * registry. If the user declines an alert, nothing is deleted or copied.
	 */
	private void copyCADFilesAndTXRFile() throws CADPDMException
	{
		HashMap<String, String> overWrittenFiles = new HashMap<String, String>();
		HashMap<String, String> modifiedFiles = new HashMap<String, String>();
		HashMap<String, String> newFiles = new HashMap<String, String>();
		HashMap<String, String> overWrittenImportingFiles = new HashMap<String, String>();

		getFileNamesForImport(overWrittenFiles, modifiedFiles, newFiles, overWrittenImportingFiles);

		if (displayAlertsAndContinueImport(overWrittenFiles, modifiedFiles, newFiles))
		{
			// Files to Copy
			_filesForCopy.putAll(overWrittenImportingFiles);
			_filesForCopy.putAll(newFiles);
			// Must come before copyCADFiles, so that older versions with the same name are gone
			// before the new files arrive.
			deleteAllVersForOverwrittenFilesInCurrWks(overWrittenImportingFiles);
			copyCADFiles();
			mergeRegistryFile();
		}
	}

	/**
	 * For each selected file it takes the first existing workspace element with the same name
	 * without version. That element's file name goes into overWrittenFiles, and also into
	 * modifiedFiles when its stamp says CAD holds a newer version. The import name goes into
	 * overWrittenImportingFiles and the element is queued for deletion. A file with no match goes
	 * into newFiles. For example, if a and b are selected and only a matches, a goes to the
	 * overwrite maps and b goes to newFiles.
	 */
	protected void getFileNamesForImport(HashMap<String, String> overWrittenFiles, HashMap<String, String> modifiedFiles,
	                                     HashMap<String, String> newFiles, HashMap<String, String> overWrittenImportingFiles)
	throws CADPDMException
	{
		boolean fileFound = false;
		// With no collection from a dialog, one is built by refreshing the target directory into a
		// new sync collection.
		if (this._curWorkspaceOpCol == null)
		{
			this._curWorkspaceOpCol = _serviceManager.newSyncCollection();
			new RefreshWorkspaceCommand(_curWorkspaceOpCol, _targetDirectory, true, false).execute();
		}
		// Compare with cur workspace models
		for (int i = 0; i < _filesSelectedForCopy.size(); i++)
		{
			fileFound = false;
			CADFile importFile = _filesSelectedForCopy.get(i);

			// Search with name no version
			Iterator curWksIter = this._curWorkspaceOpCol.getIterator();

			// Recorded for every selected file that has a companion, whether or not it matches.
			// All of these names are later deleted from the target directory.
			String fileName = getSupportingFileIfExist(importFile);
			if (null != fileName)
			{
				if (_multiCADSupportFiles == null)
				{
					_multiCADSupportFiles = new ArrayList<String>();
				}
				_multiCADSupportFiles.add(fileName);
			}

			while (curWksIter.hasNext())
			{
				OperationElement curWksOpElem = (OperationElement) curWksIter.next();
				CADFile curWksFile = curWksOpElem.getCADFile();

				// Workspace elements whose file does not exist are skipped. The break below stops
				// at the first match, so each import file replaces at most one element.
				if (curWksFile.exists() && importFile.getNameNoVersion().equals(curWksFile.getNameNoVersion()))
				{
					String modelObjectName = getDisplayName(curWksFile);
					// If the stamp check fails, the file still counts as overwritten but not as
					// modified.
					try
					{
						overWrittenFiles.put(curWksFile.getName(), modelObjectName);

						if (curWksOpElem.getPDMInfo().getStampInfo().isNewVersionInCAD(curWksOpElem).isNewer())
						{
							modifiedFiles.put(curWksFile.getName(), modelObjectName);
						}
					}
					catch (CADPDMException e)
					{
						LogHolder.log(Log.ERROR, "Exception occured during identifying if the version is new in CAD "
						                                     + e.getMessage());
					}
					fileFound = true;
					_operationElementsForOverwrite.add(curWksOpElem);
					overWrittenImportingFiles.put(importFile.getName(), modelObjectName);
					break;
				}
			}

			if (!fileFound)
			{
				newFiles.put(importFile.getName(), null);
			}
		}
	}

	/**
	 * Returns the companion file's name only when the CAD type is identified and non-native and
	 * the companion exists. In every other case it returns null.
	 */
	private String getSupportingFileIfExist(CADFile cadFile)
	{
		String fileName = null;
		CADIdentifier cadId = _serviceManager.getCADOperationHandler().getCADIdentifer(cadFile);
		if (cadId != null && !cadId.getCADType().isNativeCAD())
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File nonNativeCADFile = fileSanitizer.newFileLogError(cadFile.getPathAndNameNoVersion() + MULTICAD_SUPPORT_CADFILE_EXTENSION);
			if (nonNativeCADFile != null && nonNativeCADFile.exists())
			{
				fileName = nonNativeCADFile.getName();
			}
		}
		return fileName;
	}

	/**
	 * Returns true without prompting when the workspace holds no CAD file. The modified-files
	 * alert shows only if the overwrite alert was accepted. The new-files confirmation shows only
	 * when nothing is overwritten. If all maps are empty, it returns true.
	 */
	private boolean displayAlertsAndContinueImport(HashMap<String, String> overWrittenFiles, HashMap<String, String> modifiedFiles,
	                                               HashMap<String, String> newFiles)
	{
		if (!_serviceManager.getCADOperationHandler().directoryContainsCADFile(_targetDirectory))
			return true;

		String alertMessage = null;
		String detailMessage = null;
		boolean result = true;

		String workspaceName = _serviceManager.getCacheWorkspaceManager().getCurrentWorkspaceName();

		if (overWrittenFiles.size() > 0)
		{
			alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_IMPORT_VALIDATE_OVERWRITE_FILES), 
			                                  new String[] {workspaceName, _sourceDirectory.toString()});
			detailMessage = _resourceBundle.getString(MSG_IMPORT_VALIDATE_OVERWRITE_FILES_DTL);

			// The user's answer decides whether the import goes on; declining here also skips the
			// modified-files alert.
			result = displayAlert(overWrittenFiles, alertMessage, detailMessage, false);

			if (result && modifiedFiles.size() > 0)
			{
				alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_IMPORT_VALIDATE_MODIFIED_FILES), 
				                                  new String[] {workspaceName});
				detailMessage = _resourceBundle.getString(MSG_IMPORT_VALIDATE_MODIFIED_FILES_DTL);

				result = displayAlert(modifiedFiles, alertMessage, detailMessage, false);
			}
		}
		else if (newFiles.size() > 0)
		{
			alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_IMPORT_VALIDATE_NEW_FILES), 
			                                  new String[] {workspaceName});

			result = _alertHandler.confirmOKCancel(AlertHandler.INFO, alertMessage);
		}

		return result;
	}

	/**
	 * Deletes the queued elements through the CAD handler, then deletes each recorded companion
	 * file by name in the target directory. The result of File.delete is not checked. A cancel or
	 * failure is only logged, so copyCADFiles still runs. If the handler throws, the companion
	 * files are left in place.
	 */
	protected void deleteAllVersForOverwrittenFilesInCurrWks(HashMap<String, String> overWrittenImportingFiles)
	{
		Collection completed = new HashSet();

		CADOperationHandler cadHandler = _serviceManager.getCADOperationHandler();
		try
		{
			cadHandler.deleteInDirectory(_curWorkspaceOpCol, _operationElementsForOverwrite, completed);
			if (_multiCADSupportFiles != null)
			{
				FileSanitizer fileSanitizer = new FileSanitizerImpl();
				Iterator iter = _multiCADSupportFiles.iterator();
				while (iter.hasNext())
				{
					String fileName = (String) iter.next();
					File multiCADSuppFile = fileSanitizer.newFileLogError(_targetDirectory, fileName);
					if (multiCADSuppFile != null)
					{
						multiCADSuppFile.delete();
					}
				}
			}
		}
		catch (UserCancelException ex)
		{
			LogHolder.log(Log.ERROR, "Exception occured while deleting all the versions of CAD files for updated Models - "
			                                     + ex.getMessage());
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR, "Exception occured while deleting all the versions of CAD files for updated Models - "
			                                     + e.getMessage());
		}
	}

	/**
	 * Shows up to two alerts. Copied names are resolved against the target directory and failed
	 * ones against the source directory. For example, three copied files put "3" into the summary
	 * message.
	 */
	private void displaySummary()
	{
	
		String alertMessage = null;
		String detailMessage = null;

		if (!ObjectUtil.isEmpty(_filesForCopy))
		{
			populateDisplayName(_filesForCopy, _targetDirectory);
			alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_FILE_COPY_SUMMARY), 
			                                  new String[] {String.valueOf(_filesForCopy.size())});
			detailMessage = _resourceBundle.getString(MSG_FILE_COPY_SUMMARY_DTL);

			displayAlert(_filesForCopy, alertMessage, detailMessage, true);
		}

		if (!ObjectUtil.isEmpty(_filesFailedInCopy))
		{
			populateDisplayName(_filesFailedInCopy, _sourceDirectory);
			alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_FILE_COPY_FAILED_SUMMARY), 
			                                  new String[] {_sourceDirectory.getName()});
			detailMessage = StringUtil.replace(_resourceBundle.getString(MSG_FILE_COPY_FAILED_SUMMARY_DTL), 
			                                   new String[] {_sourceDirectory.getName()});

			displayAlert(_filesFailedInCopy, alertMessage, detailMessage, true);
		}
		
	}

  	/**
  	 * Fills empty display names in place. Putting a value under a key that already exists is not a
  	 * structural change, so the entry-set iterator stays valid. Entries whose File cannot be built
  	 * keep their empty name.
  	 */
  	private void populateDisplayName(HashMap<String,String> fileMap, File directory)
   {
	 HashMap tempFilesForCopy = fileMap;
	 
	 FileSanitizer fileSanitizer = new FileSanitizerImpl();
	 
	 Iterator iter = tempFilesForCopy.entrySet().iterator();
	 while (iter.hasNext())
	 {
		 Map.Entry entry = (Map.Entry) iter.next();
		 String displayName = (String) entry.getValue();

		 if (ObjectUtil.isEmpty(displayName))
		 {
			 String fileName = (String) entry.getKey();
			 File file = fileSanitizer.newFileLogError(directory, fileName);
			 if (file != null)
			 {
				 CADFile cadFile = _serviceManager.newCADFile(file);
				 displayName = getDisplayName(cadFile);
				 fileMap.put(fileName, displayName);
			 }
		 }
	 }

   }

}
