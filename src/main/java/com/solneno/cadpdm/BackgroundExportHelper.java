package com.solneno.cadpdm;

import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
   * The background part of a fetch.  Derived classes write the instruction
   * file and the script file that is run in the background.
   */
  public abstract class BackgroundExportHelper {

    /**
     * Dependency selection is on by default; temporary files are kept until resolve succeeds.
     */
    private boolean _addDependencies = true;
    private boolean _deleteFiles = false;
    private String _login = null;

    private static final String LABEL_CANCEL="com.solneno.cadpdm.BackgroundExportHelper.lblCancel";
    private static final String LABEL_CONTINUE="com.solneno.cadpdm.BackgroundExportHelper.lblContinue";
    private static final String LABEL_DESELECT="com.solneno.cadpdm.BackgroundExportHelper.lblDeselect";
    private static final String MSG_CONFLICT="com.solneno.cadpdm.BackgroundExportHelper.msgConflict";
    private static final String MSG_DISPLAY="com.solneno.cadpdm.BackgroundExportHelper.msgDisp";

    public BackgroundExportHelper() {
    }

    /**
     *
     * @param instFile The temporary instruction file.
     * @param c Data file handle and CAD structure.
     * @exception CADPDMException if problem writing files
     */
    abstract public File writeInstructionFile(File instFile,
                                       CheckOutCollection c) throws CADPDMException;

    /**
     *
     * @param instFile The temporary instruction file.
     * @param scriptFile The temporary script file.
     * @param c Data file handle and CAD structure
     * @exception CADPDMException if problem writing files
     */
    abstract public File writeScriptFile(File instFile,
                                  File scriptFile,
                                  CheckOutCollection c) throws CADPDMException;

    /**
     *
     * @return The current setting of whether the temporary file be deleted.
     */
    public boolean isDeleteFiles() {
        return _deleteFiles;
    }

    /**
     *
     * @param delete The new setting of whether to allow the temporary file be deleted.
     */
    public void setDeleteFiles(boolean delete) {
        _deleteFiles = delete;
    }

    /**
     *
     * @return true if dependency files are to be selected.
     */
    public boolean isAddDependencies() {
        return _addDependencies;
    }

    /**
     *
     * @param dependencies true if dependency files are to be selected.
     */
    public void setAddDependencies(boolean dependencies) {
        _addDependencies = dependencies;
    }

    /**
     * If a load is requested, asks the user to confirm and then turns off display
     * for all elements.  When confirmed, the temporary files are marked for deletion.
     * @param c Data file handle and CAD structure
     * @return true if no load was requested or the user confirmed
     */
    public boolean resolve(CheckOutCollection c) {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        if (c.isLoadRequested()) {
            AlertHandler ah = sm.getAlertHandler();
            // Clearing display on every element means nothing is loaded in the foreground once the
            // user agrees to the background fetch.
            result = ah.confirmOKCancel(AlertHandler.WARNING,
                                        MSG_DISPLAY);
            if (result) {
                Iterator iter = c.getIterator();
                CheckOutElement elem = null;
                while(iter.hasNext()) {
                    elem = (CheckOutElement) iter.next();
                    elem.setDisplay(false);
                }
            }
        }
        // Files are marked for deletion only after a confirmation or when no load was requested;
        // on cancel they are kept and false is returned.
        if(result)
          setDeleteFiles(true);
        return result;
    }

    /**
     * Run the temporary batch file to get the background part of the operation started.
     * @param c Data file handle and CAD structure
     * @exception CADPDMException if problem executing script or writing files
     */
    public void execute(CheckOutCollection c) throws CADPDMException {
        File instrFile = null;
        File scriptFile = null;
        try {
            instrFile = File.createTempFile("export", ".txt");
            scriptFile = null;
        }
        catch (IOException e) {
            // createTempFile either returns a file or throws, so instrFile is still null here and
            // nothing is deleted.
            if (instrFile != null)
                instrFile.delete();
            throw new PDMException(e.getMessage(), e);
        }
        try {
            // ".bat" is needed on Windows so cmd.exe runs the script; other systems get ".tmp" and
            // run the script itself.
            String extension = ".tmp";
            if (FileUtil.isWindows())
                extension = ".bat";
            scriptFile = File.createTempFile("export", extension);
        }
        catch (IOException e) {
            if (scriptFile != null)
                scriptFile.delete();
            throw new PDMException(e.getMessage(), e);
        }
        LogHolder.debug("Writing instruction file ", instrFile);

        // A null result from the subclass stops the operation before any script is written or run,
        // leaving the instruction file behind.
        if (writeInstructionFile(instrFile, c) == null)
            return;

        LogHolder.debug("Writing script file ", scriptFile);
        writeScriptFile(instrFile, scriptFile, c);

        LogHolder.debug("Executing fetch in background");
        try {
            // The process is started and not waited on; its exit status and output are not read.
            // _login is passed as the last argument only when setLoginArguments was
            // called.
            String[] command = _login == null
                                      ? new String[]{"cmd.exe",
                                              "/C",
                                              scriptFile.getAbsolutePath()}
                                      : new String[]{"cmd.exe",
                                              "/C",
                                              scriptFile.getAbsolutePath(),
                                              _login};
            // Only Windows has cmd.exe; elsewhere the executable script is run itself, and its
            // first line names its shell.
            if (!FileUtil.isWindows())
                command = Arrays.copyOfRange(command, 2, command.length);
            Runtime.getRuntime().exec(command);

        }
        catch (IOException e) {
            throw new PDMException("Could not start fetch in background", e);
        }
    }
    
    /**
     * Explicit credentials win; otherwise an interactive login flag is used, with the server name
     * wrapped in doubled quotes for the command line.
     */
    public void setLoginArguments(String credentials, String serverName) {
    			if (credentials == null) {
    				if (!ObjectUtil.isEmpty(serverName)) {
    					_login = new String("-login -servername=\"\"" + serverName + "\"\"");
    				}
    				else {
    					_login = new String("-login");
    				}
    			}
    			else {
    				_login = new String(credentials);
    			}
    		}
  }
