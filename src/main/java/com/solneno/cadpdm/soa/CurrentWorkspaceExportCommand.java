package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class CurrentWorkspaceExportCommand extends AbstractCurrentWorkspaceCommand
{
	/**Name of the property containing alert message for file copy summary. */
	private static final String MSG_FILE_COPY_SUMMARY = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgFileCopySummary";
	
	/**Name of the property containing detail message for file copy summary. */
	private static final String MSG_FILE_COPY_SUMMARY_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgFileCopySummaryDetails";

	/**Name of the property containing alert message for failed file copy summary. */
	private static final String MSG_FILE_COPY_FAILED_SUMMARY = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgFileCopyFailedSummary";

	/**Name of the property containing detail message for failed file copy summary. */
	private static final String MSG_FILE_COPY_FAILED_SUMMARY_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgFileCopyFailedSummaryDetails";

	/**Error message that files are already in Session*/
	private static final String MSG_EXPORT_FAILED_FILE_IN_SESSION = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportFailedFileInSession";
	
	/**Name of the property containing alert message for non empty exporting folder. */
	private static final String MSG_EXPORTING_FOLDER_NOT_EMPTY = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportingFolderNotEmpty";
	
    /**Name of the property containing alert message when current workspace is empty and export failed. */
    private static final String MSG_EXPORT_FAILED_CURRENT_WORKSPACE_EMPTY = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportFailedCurrentWorkspaceEmpty";

    /**Name of the property containing alert message for export file save dialog title. */
    private static final String LABEL_EXPORTALL_CHOOSER_TITLE = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.lblExportAllChooserTitle";

    /**Name of the property containing message to show export running. */
    private static final String MSG_EXPORT_PROGRESS = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportProgress";

	/**Name of the property containing alert message for files to be overwritten. */
	private static final String MSG_EXPORT_VALIDATE_OVERWRITE_FILES = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportValidation";
	
	/**Name of the property containing message detail for files to be overwritten. */
	private static final String MSG_EXPORT_VALIDATE_OVERWRITE_FILES_DTL = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportValidationDetails";
    
	/** MultiCAD Support CAD File extension -- such files are removed from the 
	 *  export folder
	 */
	private static final String MULTICAD_SUPPORT_CADFILE_EXTENSION = ".creo";
	
	/**Name of the property containing alert message for alerting 
	 * the folder location for blocked operations is cache shard location  
	 */
	private static final String MSG_EXPORT_FOLDER_IS_CACHE_FOLDER = "com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand.msgExportFolderIsCacheFolder";

	/**Key/value of files to overwrite*/
	private HashMap _filesToOverwrite = null;
	
	/**List of files to be deleted*/
	private ArrayList _filesToDelete = null;
	
	/**
	 * The source is always the current cache workspace, and only the given files are exported.
	 */
	public CurrentWorkspaceExportCommand(ArrayList<CADFile> cadFilesList, boolean enablePerfLog, Component parent)
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();		
		_sourceDirectory = fileSanitizer.newFileLogError(_serviceManager.getCacheWorkspaceManager()
				.getCurrentWorkspacePath());
		_operationSubType = OperationSubType.WORKSPACE_EXPORT;
		_enablePerfLog    = enablePerfLog;
		_parent           = parent;
		_filesSelectedForCopy = cadFilesList;		
	}

    @Override
    protected void invokeCommand()
    {
        LogHolder.entering("CurrentWorkspaceExportCommand.invokeCommand");
        //validate
        if(noFilesInSession() && currentWorkspaceNotEmpty())
        {
			//disable the default monitor
			_operationMonitor.disable();
	        
			//start selecting export directory 
			selectExportingDirectory();	
			
			//continue only if export directory is valid
			if(exportDirectoryIsValid())
			{
				//whitelist export directory
		        FileSanitizer fileSanitizer = new FileSanitizerImpl();        
		        // The chosen folder is whitelisted before any file under it is built, deleted or
		        // copied through the sanitizer.
		        fileSanitizer.addFileToWhiteList(_targetDirectory);
						
				try
				{
					//indicate the export in progress
					_operationMonitor.enable(_parent);
					_operationMonitor.start(MSG_EXPORT_PROGRESS, -1);
		
					//prepare the data copy before overwriting
					prepareDataForExport();
					
					//ask user to overwrite
					boolean continueExportFiles = askUserToOverwriteExportFiles();	
					
					if (continueExportFiles)
					{
		                //indicate the export in progress
		                _operationMonitor.enable(_parent);
		                // Restarted because the overwrite confirmation comes between the first
		                // start and this point.
		                _operationMonitor.start(MSG_EXPORT_PROGRESS, -1);
		
						//delete files will be overwritten
						deleteOverwrittenFiles();
						
						//copy cad files to target folder
						copyCADFiles();
						
						//merge the registry information files
						mergeRegistryFile();
		
						//display summary
						displaySummary();
					}
				}
				catch (Exception e)
				{
		            // Any failure stops the remaining steps, so files already deleted are not
		            // restored; the monitor is still disabled in finally.
		            LogHolder.log( Log.ERROR, "CurrentWorkspaceExportCommand has failed. Details :");
		            LogHolder.log(e);
				}
				finally
				{
					_operationMonitor.disable();
				}
			}
        }
	      
        LogHolder.exiting("CurrentWorkspaceExportCommand.invokeCommand");
    }

    /**
     * let the user select the export directory
     */
    private void selectExportingDirectory()
	{
    	FileSanitizer fileSanitizer = new FileSanitizerImpl();    	
		// The chooser opens in the USERPROFILE directory.
		File startCadFolder = fileSanitizer.newFileLogError(System.getenv("USERPROFILE"));
		_targetDirectory = selectDirectory(LABEL_EXPORTALL_CHOOSER_TITLE,startCadFolder);
	}	
	
	/**
	 * @return true  - export directory is valid
	 *         false - export directory is invalid
	 */
	private boolean exportDirectoryIsValid()
	{
		boolean result = true;
		
		CacheWorkspaceManager workspaceManager  = _serviceManager.getCacheWorkspaceManager();
		
		//cannot export to the cache shard directory
		if(workspaceManager.isDirectoryInCacheFolder(_targetDirectory))
		{
			String alertMessage = StringUtil.replace(_serviceManager.getResourceBundle()
                      .getString(MSG_EXPORT_FOLDER_IS_CACHE_FOLDER),
                      new String[] { _targetDirectory.getPath() });					

			_alertHandler.alert(AlertHandler.INFO,alertMessage);
			result = false;
		} 
		//export folder is already populated with CAD files		
		else if ((_serviceManager.getCADOperationHandler().directoryContainsCADFile(_targetDirectory)))
		{
			result = false;			

			String message = StringUtil.replace(_resourceBundle.getString(MSG_EXPORTING_FOLDER_NOT_EMPTY),
					new String[]{_targetDirectory.toString()});
			
			String[] buttonKeys = {"Continue","Close"};        
			// The first button, "Continue", maps to OK_OPTION.
			int alert = _alertHandler.confirm(AlertHandler.INFO, message, buttonKeys);
			
			if(alert==JOptionPane.OK_OPTION)
			{
				result = true;
			}				
		}
		
		return result;
	}		
	
	/**
	 * @return true no files in current session 
	 *         false files in session that will prevent export 
	 */
	private boolean noFilesInSession()
	{
		boolean result = true;
		
		if(filesInSession())
		{
			result = false;
			
            _alertHandler.alert(AlertHandler.INFO,
                                       _resourceBundle.getString(MSG_EXPORT_FAILED_FILE_IN_SESSION));			
		}
		
		return result;
	}
	
	

    /**
     * @return true current workspace is not empty
     *         false current workspace is empty
     */
	private boolean currentWorkspaceNotEmpty()
	{
		boolean result = true;
		
        // Reports an empty workspace when the source folder has no CAD file, even if other files
        // exist.
        if(!_serviceManager.getCADOperationHandler().directoryContainsCADFile(_sourceDirectory))
        {
            _alertHandler.alert(AlertHandler.INFO,
                                       _resourceBundle.getString(MSG_EXPORT_FAILED_CURRENT_WORKSPACE_EMPTY));
            result = false;
        }
	
		return result;
	}
	
	/**
	 * display summary information
	 */
	private void displaySummary()
	{
		String alertMessage = null;
	    String detailMessage = null;
				
		//display summary information
		if(!ObjectUtil.isEmpty(_filesForCopy))
		{
			alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_FILE_COPY_SUMMARY),
					  new String[] {String.valueOf(_filesForCopy.size()), _targetDirectory.getPath()});  
			 
            detailMessage = StringUtil.replace(_resourceBundle
                                 .getString(MSG_FILE_COPY_SUMMARY_DTL),
                                        new String[] {String
                                                                   .valueOf(_targetDirectory
                                                                           .getPath())});

			
			displayAlert(_filesForCopy,alertMessage,detailMessage,true);			
		}	
	
        // Display files failed to copy
        if (!ObjectUtil.isEmpty(_filesFailedInCopy))
        {
            alertMessage = StringUtil.replace(_resourceBundle
                                 .getString(MSG_FILE_COPY_FAILED_SUMMARY),
                                        new String[] { _targetDirectory.getPath()});
            detailMessage = StringUtil.replace(_resourceBundle
                                 .getString(MSG_FILE_COPY_FAILED_SUMMARY_DTL),
                                        new String[] {_targetDirectory.getPath()});
            
            displayAlert(_filesFailedInCopy,alertMessage,detailMessage,true);            
        }
	}
	
	/**
	 * delete files from overwritten list
	 */
	private void deleteOverwrittenFiles()
	{
		LogHolder.entering("CurrentWorkspaceExportCommand.deleteOverwrittenFiles");
        if (_filesToDelete != null)
        {    
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            
            for (Iterator iter = _filesToDelete.iterator(); iter.hasNext();)
            {
                //delete file
                File file = fileSanitizer.newFileLogError((String) iter.next());                
                if(file!=null)
                {
                    file.delete();
                }
            }
        }
		LogHolder.exiting("CurrentWorkspaceExportCommand.deleteOverwrittenFiles");
	}    

    /**
     * Prepare data for export
     */
    private void prepareDataForExport()
	{    	
    	LogHolder.entering("CurrentWorkspaceExportCommand.prepareDataForExport");
        
        //get CAD files selected files  
        Iterator iter = _filesSelectedForCopy.iterator();
        
        //get target dir files (maybe overwritten file)
        File[] files = _targetDirectory.listFiles();
               
        //for each CAD file selected
        while (iter.hasNext())
        {
        	CADFile sourceCADFile = (CADFile) iter.next();

    		//remove any previous copy of .creo file as multicad support file.
    		//---------------------------------------------------------------
        	if(sourceCADFile.getName().endsWith(MULTICAD_SUPPORT_CADFILE_EXTENSION))
        	{
        		processMultiCADSupportCADFile(sourceCADFile);        		
        	}
        	else
        	{
	        	File[] targetDirFiles = files;

        	    //get the modelName from the CAD file
	            String modelName = getDisplayName(sourceCADFile);

	        	//for each file in the target directory
	            for (int i = 0; i < targetDirFiles.length; i++)
	            {
	                CADFile targetDirFile = _serviceManager.newCADFile(targetDirFiles[i]);

	                //mark file for delete if names without version are the same
	                //------------------------------------------------------------------------
                    if (sourceCADFile.getNameNoVersion().equalsIgnoreCase(targetDirFile.getNameNoVersion()))
                    {
	                	//is null then create a map
	                	if(_filesToOverwrite == null)
	                	{
	                		_filesToOverwrite = new HashMap();
	                	}
	                		
	                	//create files to delete array list                    
	                    if (_filesToDelete == null)
	                    {
	                        _filesToDelete = new ArrayList();
	                    }                	    
	                    
	            	    //add to delete list                	    
	                    _filesToDelete.add(targetDirFile.getPath());
	                    
	                    //map overwritten file to the model name of the source file        
	                    _filesToOverwrite.put(targetDirFile.getNameNoVersion(), modelName);
	                }
	            }
	        	
	        	//add to copy list   	
	        	_filesForCopy.put(sourceCADFile.getName(),modelName);
        	}    		         
        }

        LogHolder.exiting("CurrentWorkspaceExportCommand.prepareDataForExport");	
    	return;
	}
	
    /**
     * Process MultiCAD Support creo file 
     */
    private void processMultiCADSupportCADFile(CADFile cadFile)
	{
    	//construct multicad support files list
    	if(_multiCADSupportFiles == null)
    	{
    		_multiCADSupportFiles = new ArrayList();
    	}
    	
    	//keep track of multicad support files for further processing
    	_multiCADSupportFiles.add(cadFile.getName());
    	
    	FileSanitizer fileSanitizer = new FileSanitizerImpl();    	
		File targetDirFile = fileSanitizer.newFileLogError(_targetDirectory,cadFile.getName());
		
		// A null from the sanitizer or a missing file means nothing is queued for deletion.
		if(targetDirFile!=null && targetDirFile.exists())
		{
			//create files to delete array list                    
            if (_filesToDelete == null)
            {
                _filesToDelete = new ArrayList();
            }   
    	    
    	    //add to delete list                	    
            _filesToDelete.add(targetDirFile.getPath());
		}
		
		return;			
	}	    

    /**
     * Ask user for overwrite confirmation
     * @return true if the export should continue
     */
    private boolean askUserToOverwriteExportFiles()
	{
		boolean result = true;
				
		// The map exists only when a name clash was found, so the user is asked only when there
		// are files to overwrite.
		if (_filesToOverwrite != null)
		{	
        	String alertMessage = StringUtil.replace(_resourceBundle.getString(MSG_EXPORT_VALIDATE_OVERWRITE_FILES), 
        			                         new String[] {_targetDirectory.toString()});
        	String detailMessage = _resourceBundle.getString(MSG_EXPORT_VALIDATE_OVERWRITE_FILES_DTL);
			
            result = displayAlert(_filesToOverwrite,alertMessage,detailMessage,false);			
		}
		
		return result;
	}	    
}
