/*
 * Copies template models from the PDM server into the local workspace, under an Admin directory.
 * exportTemplateModels first deletes the previous local template tree and then finds the templates
 * folder with a saved query. It expands that folder's subfolders recursively, creating a matching
 * local directory for each one and recording it in _folderPathToFolder. That map feeds a check-out
 * operation that collects the models into _oc, and SOAFileExporter writes them to disk. Last, the
 * top template directory is handed to the CAD handler; alerts stay off for the whole run.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.DataManagement;
import com.teamcenter.services.strong.query._2007_06.SavedQuery;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.cs.CSOperationHandler;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TemplateModelExporter
{
    /**
     * Criteria values for the saved query: objects named _templateFolder, of type Folder, owned by
     * the user given here.
     */
    private static final String OWNING_USER_INFODBA_FOR_QUERY = "infodba";
    private static final String TYPE_FOLDER_FOR_QUERY = "Folder";
    private static final String OWNING_USER_FOR_QUERY = "Owning User"; //$NON-NLS-1$
    private static final String TYPE_FOR_QUERY = "Type";
    private static final String GENERAL_QUERY_NAME = "General..."; //$NON-NLS-1$
    private static final String USER_ENTRY_NAME_FOR_QUERY = "Name"; //$NON-NLS-1$
    /**
     * Names both the PDM folder searched for and the local directory under Admin. Subdirectories
     * are built as this name plus backslash-joined child names, e.g. a child Parts maps to
     * _templateFolder + "\Parts".
     */
    private String _templateFolder = "SolidWorks Templates";
    private String _adminFolder = "Admin";
    /**
     * Filled by expandTemplateFolderItems; stays null when the templates folder is not found, and
     * then the export step is skipped.
     */
    private OperationCollection _oc = null;
    /**
     * Keys are full local directory paths (Admin path plus relative folder path); values are the
     * PDM folder whose models go there. Entries are added at every recursion level.
     */
    private HashMap< String , Folder > _folderPathToFolder = new HashMap< String , Folder >();
    
    public void exportTemplateModels()
    {
        LogHolder.entering("TemplateModelExporter.exportTemplateModels");
        
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler alertHandler = sm.getAlertHandler();
        boolean alertEnabled = alertHandler.isEnabled();
        try
        {
            // Alerts are suppressed during the export, and the caller's previous setting is
            // restored in finally whether or not an exception is thrown.
            alertHandler.setEnabled( false );
            //deleting Admin\Solidworks templates;
            deleteSolidWorksTemplateDirectory();
            
            Folder templateFolder = getSolidWorksTemplatesFolder();
            
            if ( templateFolder != null )
            {
                //creating Admin directory
        		createOrGetWorkspaceAdminDirectory(); 
                // Starts the recursion at the root with the relative path _templateFolder; each
                // level adds its children's paths.
                expandTemplatesFolderAndCreateDirectory( new Folder[]{templateFolder} , new String[]{_templateFolder} );
                
                // Runs only after the directory tree exists, because the operation reads the
                // complete _folderPathToFolder map.
                expandTemplateFolderItems();
                //check that operations exist.
                if( _oc != null && _oc.getSize() > 0 )
                {
                    // Runs only when the check-out collection has elements; setTemplateDirector
                    // then points the CAD handler at the top template directory.
                    exportTemplateModelFiles();
                    //setting template directory
                    setTemplateDirector();    
                }
            }
        }
        catch( CADPDMException | UserCancelException | UserPauseException e )
        {
            // Cancel, pause and PDM errors are logged and not rethrown, so the caller sees no
            // exception.
            LogHolder.log(Log.ERROR, e);
        }
        finally
        {
            alertHandler.setEnabled( alertEnabled );
        }
        LogHolder.exiting("TemplateModelExporter.exportTemplateModels");
    }

    
    /**
     * Runs the general saved query with name, type and owner criteria and returns the first Folder
     * across all result sets, or null when nothing matches.
     */
    private Folder getSolidWorksTemplatesFolder() throws CADPDMException
    {
        SavedQuery.ExecuteSavedQueriesResponse resp = null;
        SOASavedQueryManager qm = SOAServiceManagerHolder.get().getSOASavedQueryManager();
        ImanQuery q = qm.getQuery( GENERAL_QUERY_NAME );
        resp = qm.executeQuery(q,new String[]{ USER_ENTRY_NAME_FOR_QUERY, TYPE_FOR_QUERY, OWNING_USER_FOR_QUERY } , new String[]{_templateFolder, TYPE_FOLDER_FOR_QUERY, OWNING_USER_INFODBA_FOR_QUERY } );
        SavedQuery.SavedQueryResults[] results = resp.arrayOfResults;
        Folder templateFolder = null;
        if ( !ObjectUtil.isEmpty(results) )
        {
            boolean folderFound = false;
            for( int i = 0 ; i < results.length ; i++ )
            {
                ModelObject[] mos = results[i].objects;
                if ( !ObjectUtil.isEmpty( mos ) )
                {
                    for( int j = 0 ; j < mos.length ; j++ )
                    {
                    	// Non-folder results are skipped; folderFound lets the outer loop stop
                    	// after the inner break.
                    	if( mos[j] instanceof Folder)
                    	{
                    		templateFolder = (Folder)mos[j];
                    		folderFound = true;
                    		break;
                    	}
                    }
                    if( folderFound )
                		break;
                }
            }
        }
        // The query cache is cleared on both the found and the not-found path before returning.
        qm.clearQueries();
        return templateFolder;
    }
        
    //function expands seed folder and all subfolder and create subdirectory for
    //maintaining folder structure as on PDM. It also stores folder to 
    //its full path relative to folder
    //It passes all folder and corresponding path to next function for exporting the files
    //at same location
    private void expandTemplatesFolderAndCreateDirectory( Folder[] templateFolders , String[] templateFolderName ) throws CADPDMException
    {
        // The two arrays are parallel: templateFolders[i] lives at relative path
        // templateFolderName[i]. A null returned path means mkdir failed, and that folder gets no
        // map entry.
        String[] parentFolderPaths = createAndGetTemplateDirectory( templateFolderName );
        if( !ObjectUtil.isEmpty( parentFolderPaths ) )
        {
            for(int i = 0 ; i < parentFolderPaths.length ; i++ )
            {
                if( !ObjectUtil.isEmpty( parentFolderPaths[i] ) )
                    _folderPathToFolder.put( parentFolderPaths[i] , templateFolders[i] );
            }
    
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            DataManagement dm = ssm.getCadDataManagementService();
            SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
            // The empty property policy applies only to the expand call and is restored straight
            // after it, even if the expand throws.
            ppm.setEmptyPropertyPolicy();
            DataManagement.ExpandFoldersForCADResponse resp;
            try
            {
                // The preference asks for folders only, with no item revisions.
                resp = dm.expandFoldersForCAD( templateFolders , getFolderPref() );
            }
            finally
            {
                ppm.setDefaultPropertyPolicy();
            }
            // Service errors from the expand are raised before the output is read.
            SOAExceptionHelper.handleServiceError(resp.serviceData);
            ArrayList< Folder > folderList = new ArrayList<Folder>();
            ArrayList< String > parentChildPathList = new ArrayList<String>();
            
            for( int i = 0 ; i < resp.output.length ; i ++ )
            {
                // resp.output[i] is paired with templateFolderName[i], so output order must match
                // input order.
                Folder[] childFolders = resp.output[i].fstlvlFolders;
                
                for( int j = 0 ; j < childFolders.length ; j++ )
                {
                	Property childFolderProp = null;
					try
					{
						// A child whose name cannot be loaded is logged at debug level and
						// skipped, so it gets no local directory and its subtree is not expanded.
						SOAModelManagerHelper.assertPropertyLoaded(childFolders[j], "object_name");
						childFolderProp = childFolders[j].getPropertyObject("object_name");
					}
					catch (NotLoadedException e)
					{
						LogHolder.log(Log.DEBUG, e);
					}

                    if( childFolderProp != null )
                    {
                        String childFolderName = childFolderProp.getStringValue();
                        // Children with empty names are skipped as well; e.g. a child Bolts under
                        // relative path "T\Parts" gets "T\Parts\Bolts".
                        if( !ObjectUtil.isEmpty( childFolderName ) )
                        {
                            StringBuilder parentChildFolderNamePath = new StringBuilder( templateFolderName[i] + "\\" + childFolderName );
                            folderList.add( childFolders[j] );
                            parentChildPathList.add( parentChildFolderNamePath.toString() );
                        }
                    }
                }
            }
            Folder[] folderArr = new Folder[folderList.size()];
            folderArr  = folderList.toArray(folderArr);
    
            String[] parentChildPathArr = new String[parentChildPathList.size()];
            parentChildPathArr  = parentChildPathList.toArray(parentChildPathArr);
            // Recurses one level down with only the named children, so each call goes one folder
            // level deeper.
            expandTemplatesFolderAndCreateDirectory( folderArr , parentChildPathArr );
    
        }
    }
    
    
    /**
     * Builds a fresh check-out collection in _oc and runs the handler's template-model operation
     * over every mapped folder.
     */
    private boolean expandTemplateFolderItems() throws CADPDMException , UserCancelException , UserPauseException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soh = (SOAOperationHandler)sm.getPDMOperationHandler();
        _oc = sm.newCheckOutCollection();
        InterruptibleOperation op = soh.addTemplateModelFromPDMFolder( _oc , _folderPathToFolder );
        return InterruptibleOperationHelper.executeOperation(op,_oc);
    }

    private void exportTemplateModelFiles() throws CADPDMException , UserCancelException
    {
        if( _oc != null )
        {
            // Keep this order: initialise, handle init errors, enable file export, then export the
            // collection.
            SOAFileExporter exporter = new SOAFileExporter(_oc);
            exporter.initialize();
            exporter.handleExportInitError(_oc, false);
            exporter.setFileExport(true);
            exporter.export(null);
        }
    }
    
    private static DataManagement.ExpandFolderForCADPref getFolderPref()
    {
        // Folder-only expansion settings: no item revisions and zero latest revisions.
        DataManagement.ExpandFolderForCADPref folderPref = new DataManagement.ExpandFolderForCADPref();
        folderPref.expItemRev = false;
        folderPref.latestNRevs = 0;
        return folderPref;
    }
    
    /**
     * Skipped for bulk import. Otherwise the Admin path plus _templateFolder, created if missing,
     * becomes the CAD handler's template directory unless the sanitizer returns null.
     */
    private void setTemplateDirector() throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationSubType opSubType = sm.getOperationSubType();
        if( !opSubType.isBulkImport() )
        {
            CSOperationHandler cs = (CSOperationHandler)sm.getCADOperationHandler();
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File templateDir = fileSanitizer.newFileLogError( createAndGetTemplateDirectory( _templateFolder ) );
            if( templateDir != null )
                cs.setTemplateDir( templateDir);
        }
    }

    
    /**
     * Deletes Admin\_templateFolder recursively when it exists. Returns false when it is absent,
     * when the admin path is unavailable or when deletion fails. Getting the admin path also
     * creates the Admin directory if it is missing.
     */
    private boolean deleteSolidWorksTemplateDirectory()
    {
    	boolean result = false;
        String workspaceAdminDir = createOrGetWorkspaceAdminDirectory(); 
        if ( !ObjectUtil.isEmpty(workspaceAdminDir) )
        {
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
        	File workspaceAdminFile = fileSanitizer.newFileLogError( workspaceAdminDir );
        	if ( workspaceAdminFile != null )
        	{
        		File solidWorksTemplateFile = fileSanitizer.newFileLogError( workspaceAdminFile, _templateFolder );
        		if ( solidWorksTemplateFile != null && solidWorksTemplateFile.exists() )
            	{
            		result = FileUtil.deleteDir( solidWorksTemplateFile );
            	}
            }
        }
		return result;
	}


	/**
	 * Appends a backslash and _adminFolder to the workspace path and creates the directory if it
	 * is missing, e.g. "C:\ws" gives "C:\ws\Admin". Returns null only when mkdir fails.
	 */
	private String createOrGetWorkspaceAdminDirectory()
    {
    	String workspaceDir = ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath();
        String workspaceAdminDir = new String ( workspaceDir.concat( "\\"+_adminFolder ) );
        boolean workspaceAdminDirExist = FileUtil.fileExists(workspaceAdminDir);
        if( !workspaceAdminDirExist )
        {
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
        	File workspaceAdminDirFile = fileSanitizer.newFileLogError(workspaceAdminDir);
        	if ( workspaceAdminDirFile != null )
            {                
        		// mkdir creates a single level, so the workspace directory itself must already
        		// exist.
        		boolean created = workspaceAdminDirFile.mkdir();
        		if ( !created )
                {
        			workspaceAdminDir = null;
                }
            }
        }
		return workspaceAdminDir;
	}
    
	/**
	 * Maps each relative path to its created local directory, keeping index order; a failed entry
	 * becomes null.
	 */
	private String[] createAndGetTemplateDirectory(String[] folderPaths)  
	{        
		String[] result = new String[folderPaths.length];
		for( int i = 0 ; i < folderPaths.length ; i++ )
		{
			result[i] = createAndGetTemplateDirectory( folderPaths[i] );
		}
		return result;
	}    
    
	/**
	 * Joins the admin directory and folderPath with a backslash and creates that one directory.
	 * Parents must exist first, which holds because callers process folders top-down. Returns null
	 * if mkdir fails, and the path unchanged if the directory already exists.
	 */
	private String createAndGetTemplateDirectory(String folderPath) 
	{
		String workspaceAdminDir = createOrGetWorkspaceAdminDirectory();        
		String templateExportDirPath = new String( workspaceAdminDir.concat("\\"+folderPath) );
		boolean templateExportDirExist = FileUtil.fileExists(templateExportDirPath);

		if( !templateExportDirExist )
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file = fileSanitizer.newFileLogError(templateExportDirPath);

			if ( file != null )
			{
				boolean folderCreated = file.mkdir();
				if ( !folderCreated )
				{
					templateExportDirPath = null;
				}
			}
		}
		return templateExportDirPath;
	}
    
    
}
