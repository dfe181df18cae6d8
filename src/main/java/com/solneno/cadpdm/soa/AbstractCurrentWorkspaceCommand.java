/*
 * Copies CAD files between two workspace directories and reports the outcome. _filesForCopy maps
 * file names to a second value, which is shown in the "object" column of the summary table.
 * copyCADFiles copies every name from _sourceDirectory to _targetDirectory, along with any
 * multi-CAD support files. It records failures in _filesFailedInCopy, drops them from
 * _filesForCopy, and prunes _filesSelectedForCopy. mergeRegistryFile then registers the remaining
 * selected files for the target directory. Subclasses must set both directories, and
 * _filesSelectedForCopy if copies can fail, before copyCADFiles runs.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;

/**
 * The class AbstractCurrentWorkspaceCommand is an abstract command with the core
 * functionality needed for the components that will work with the Current Workspace
 * Directory.
 */
public abstract class AbstractCurrentWorkspaceCommand extends AbstractSOACommand {
    private static final String MSG_FILE_COPY_SUMMARY_DTL_COLUMN_FILE = 
        "com.solneno.cadpdm.soa.AbstractCurrentWorkspaceCommand.msgFileCopySummaryDtlColumnFile";
    private static final String MSG_FILE_COPY_SUMMARY_DTL_COLUMN_OBJECT =
        "com.solneno.cadpdm.soa.AbstractCurrentWorkspaceCommand.msgFileCopySummaryDtlColumnObject";    
    private static final String LABEL_CHOOSER_OK =
        "com.solneno.cadpdm.soa.AbstractCurrentWorkspaceCommand.lblChooserOK";
    private static final String MSG_DIRECTORY_FAIL =
        "com.solneno.cadpdm.soa.AbstractCurrentWorkspaceCommand.msgDirectoryFail";

    /**
     * Uses the same key and value meaning as _filesForCopy, so it can be shown directly by
     * displayAlert.
     */
    protected HashMap<String, String> _filesFailedInCopy = null;

    protected File _sourceDirectory = null;
    protected File _targetDirectory = null;
    /**
     * Keys are file names resolved against both the source and target directories. Values fill the
     * second column of the summary table.
     */
    protected HashMap<String, String> _filesForCopy = null;

    protected boolean _enablePerfLog = false;
    protected Component _parent = null;

    /**
     * Starts as null and is never created here, so updateFilesSelectedForCopy fails unless a
     * subclass assigns it before a copy failure occurs.
     */
    protected ArrayList<CADFile> _filesSelectedForCopy = null;
    
    /**
     * Extra files copied alongside the mapped ones. They are not keys of _filesForCopy, so if one
     * fails its recorded value is whatever that map holds for the name, normally null.
     */
    protected ArrayList<String> _multiCADSupportFiles = null;

    /**
     * Only the two maps are created. Directories, lists and the parent component are left for
     * subclasses to set.
     */
    protected AbstractCurrentWorkspaceCommand() {
        super();

        _filesFailedInCopy = new HashMap<String, String>();
        _filesForCopy = new HashMap<String, String>();
    }

    /**
     * Returns null when the user does not approve the dialog or when an exception occurs. In the
     * exception case an alert is shown.
     */
    protected File selectDirectory(String chooserTitle, File currentWorkspace) {
        File selectedDirectory = null;

        DirectoryChooserDialog chooser = new DirectoryChooserDialog();
        chooser.setDialogTitle(_resourceBundle.getString(chooserTitle));
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(false);

        try {
                //	Allow access to the current workspace
            FileSanitizer fileSanitizer=new FileSanitizerImpl();
            // The current workspace is added to the sanitizer whitelist before the chooser is
            // pointed at it.
            fileSanitizer.addFileToWhiteList(currentWorkspace);

            chooser.setCurrentDirectory(currentWorkspace);

            String ok = _resourceBundle.getString(LABEL_CHOOSER_OK);
            if (chooser.showDialog(_parent, ok) == JFileChooser.APPROVE_OPTION) {
                selectedDirectory = chooser.getSelectedFile();
            }
        }  catch (Exception e) {
            _alertHandler.alert(e, MSG_DIRECTORY_FAIL);
        }

        return selectedDirectory;
    }

    /**
     * Failures are logged and collected rather than thrown, so one failing file does not stop the
     * copying of the rest.
     */
    protected void copyCADFiles() {
        LogHolder.entering("AbstractCurrentWorkspaceCommand.copyCADFiles");

        FileSanitizer fileSanitizer=new FileSanitizerImpl();
        Iterator iter = _filesForCopy.keySet().iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            try {
                FileUtil.copy(fileSanitizer.newFile(_sourceDirectory, fileName),
                              fileSanitizer.newFile(_targetDirectory, fileName));
            } catch (IOException ex) {
                LogHolder.log(Log.ERROR, "File Copy failed for " + fileName + " - " + ex.getMessage());
                // The value is copied from _filesForCopy so that the failure table shows the same
                // second column as the planned copy.
                _filesFailedInCopy.put(fileName, _filesForCopy.get(fileName));
            }
        }
        
        if(_multiCADSupportFiles != null){
        	iter = _multiCADSupportFiles.iterator();
        	
        	while(iter.hasNext()){
        		  String fileName = (String) iter.next();
        		  try {
					FileUtil.copy(fileSanitizer.newFile(_sourceDirectory,fileName), fileSanitizer.newFile(_targetDirectory,fileName));
        		  }catch(IOException ex) {
                      LogHolder.log(Log.ERROR, "File Copy failed for " + fileName + " - " + ex.getMessage());
                       _filesFailedInCopy.put(fileName, _filesForCopy.get(fileName));
                  }
        	}
        }

        // Removing through the key-set view also removes the entries from the map. For example,
        // with a, b and c planned and b failing, _filesForCopy ends with a and c.
        _filesForCopy.keySet().removeAll(_filesFailedInCopy.keySet());
        if (!_filesFailedInCopy.isEmpty()) {
            // The selected-file list is pruned only when at least one copy failed.
            updateFilesSelectedForCopy();
        }

        LogHolder.exiting("AbstractCurrentWorkspaceCommand.copyCADFiles");
        return;
    }

    protected void updateFilesSelectedForCopy() {
        ArrayList<CADFile> failedCopyCADFileList = new ArrayList<CADFile>();

        //Build the CADFile list to be removed from _filesSelectedForCopy
        FileSanitizer fileSanitizer=new FileSanitizerImpl();
        Iterator iter = _filesFailedInCopy.keySet().iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            // The CADFile is rebuilt from the source path. contains and removeAll rely on
            // CADFile.equals, so the rebuilt object must compare equal to the one already in the
            // list.
            File file = fileSanitizer.newFileLogError(_sourceDirectory, fileName);
            CADFile cadFile = _serviceManager.newCADFile(file);

            if (_filesSelectedForCopy.contains(cadFile)) {
                failedCopyCADFileList.add(cadFile);
            }
        }

        //Removed the files that failed to get copied
        _filesSelectedForCopy.removeAll(failedCopyCADFileList);
    }

    protected String getDisplayName(OperationElement element){
        String displayName = "";
            // The empty initial value is always overwritten by the registry lookup.
            displayName = _serviceManager.getRegistry().getModelDisplayName(element);
        return displayName ;
    }
    protected String getDisplayName(CADFile cadFile){
        // The identifier comes from the CAD operation handler, and the registry combines it with
        // the file to form the name.
        CADIdentifier cadId = _serviceManager.getCADOperationHandler().getCADIdentifer(cadFile);
        return _serviceManager.getRegistry().getModelDisplayName(cadId,cadFile);
    }

    /**
     * Returns false only when summary is false, there is at least one row and the user cancels.
     * Summary mode, or an empty map, always returns true.
     */
    protected boolean displayAlert(HashMap<String, String> alertDetails, String alertMessage, String detailMessage, boolean summary) {
        boolean result = true;

        if (alertDetails.size() > 0) {
            String columnFile = _resourceBundle.getString(MSG_FILE_COPY_SUMMARY_DTL_COLUMN_FILE);
            String columnObject = _resourceBundle.getString(MSG_FILE_COPY_SUMMARY_DTL_COLUMN_OBJECT);
            String[] columnHeaders = {columnFile, columnObject};

            DetailMessageData detailMessageData = new DetailMessageData(detailMessage, columnHeaders);
            for (Map.Entry<String, String> entry : alertDetails.entrySet()) {
                String[] row = new String[2];
                row[0] = entry.getKey();
                row[1] = entry.getValue();

                detailMessageData.addRowDataInDetailTable(row);
            }

            // Each map entry adds one row, so this check passes whenever the map is non-empty.
            if (detailMessageData.getTableSize() > 0) {
                if (summary) {
                     _alertHandler.alert(AlertHandler.INFO, alertMessage, detailMessageData);
                } else { //Warning with OK and Cancel buttons
                    result = _alertHandler.confirmOKCancel(AlertHandler.INFO, alertMessage, detailMessageData);
                }
            }
        }

        return result;
    }

    protected boolean filesInSession() {
        boolean result = false;

        // Reports true when the CAD operation handler returns at least one in-session file name.
        HashSet<String> inSessionFiles = _serviceManager.getCADOperationHandler().getInSessionFiles(null);
        if (inSessionFiles.size() > 0) {
            result = true;
        }

        return result;
    }

    protected void mergeRegistryFile() {
        // Runs on the list after updateFilesSelectedForCopy has pruned it, so files whose copy
        // failed are not added for the target directory.
        _serviceManager.getRegistry().addAndOverwriteCADFilesToDestinationDirectory(_filesSelectedForCopy, _targetDirectory, true);
    }
    
    @Override
    protected void setOperationTypeAndSubType() {
        // Passes this command's subtype and user-exit name to the shared ServiceManager.
        _serviceManager.setOperationSubType(_operationSubType);        
        _serviceManager.setUserExitOperationName(_userExitOperationName);
    }

    @Override
    protected void postExecute() {
        // Prints the performance summary that startPerformanceLogging began. Both steps depend on
        // _enablePerfLog, which defaults to false.
        if (_enablePerfLog) {
            LogHolder.printPerfSum(_operationSubType.getString() + " complete");
        }
    }

    @Override
    protected void startPerformanceLogging() {
        if (_enablePerfLog) {
            LogHolder.beginPerfSum(_operationSubType.getString());
        }
    }

    @Override
    protected String getConnectMessageResource() {
        // Returning null means no connect message resource is supplied for these commands.
        return null;
    }

    /**
     * This override and the three below are empty, so these steps do nothing for workspace
     * commands unless a subclass overrides them again.
     */
    @Override
    protected void operationPreprocess() throws ReportedException {
    }

    @Override
    protected void putCADVersionInLog() {
    }

    @Override
    protected void handleException(Exception e) {
    }

    @Override
    protected void createOperationCollection() throws CADPDMException {
    }
}
