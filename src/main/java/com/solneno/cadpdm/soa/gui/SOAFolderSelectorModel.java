/*
 * Backs a folder chooser with Teamcenter Folder objects obtained through SOAFolderHelper. A folder
 * argument that is a String stands for the top of the tree: it is named "Teamcenter", and refresh
 * and rename ignore it, while the other operations cast the argument to Folder.
 * setFolderPathDisplay builds a backslash-separated path in a static field that
 * getFolderPathForDisplay returns. canModifyFolder loads the is_modifiable property before asking
 * SOADatasetHelper.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.FolderSelectorModel;
import com.solneno.cadpdm.gui.FolderTreeNode;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAFolderHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAPropertyPolicyManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.List;

public class SOAFolderSelectorModel implements FolderSelectorModel
{

    /**
     * Static, so every instance shares one path holding the last value set by any of them; it
     * stays null until setFolderPathDisplay first runs.
     */
    private static String _path = null;
    
    public String getFolderName(Object folder) 
        throws CADPDMException
    {
        String name = null;
        try {
            if(!(folder instanceof String)){    
                Folder comp = (Folder) folder;
                name = comp.get_object_name();
            } else {
                name = "Teamcenter";
            }

        }
        catch(Exception e) {
            // Any failure, including a ClassCastException for an argument that is neither a String
            // nor a Folder, is wrapped in a PDMException whose message names the folder.
            throw new PDMException("Could not get folder name for " +
                                   folder,
                                   e);
        }
        return name;
    }

    public Object getRootFolder() 
        throws CADPDMException
    {
        return SOAFolderHelper.getHomeFolder();
    }

    public List getChildFolders(Object folder) throws CADPDMException {
        return SOAFolderHelper.getChildFolders((Folder) folder);        
    }
    
    
    public ThreeState hasChildFolders(Object folder) throws CADPDMException {
        // Only TRUE or FALSE is returned, so callers always receive a known answer.
        return SOAFolderHelper.hasChildFolders((Folder) folder)
        		? ThreeState.TRUE
        		: ThreeState.FALSE;
    }

    /**
     * Creation, refresh, rename and selection are all allowed without condition; isSelectAllowed
     * ignores its argument.
     */
    public boolean isCreateAllowed() {
        return true;
    }

    public Object createFolder(Object parent, String name) throws CADPDMException {
        // Use the configured default folder description.
        String desc = ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManFolderDescriptionDefault();        
        return SOAFolderHelper.createFolder(name, desc, (Folder) parent);
    }

    public boolean isRefreshAllowed() {
        return true;
    }
    
    public void refreshFolder(Object folder) throws CADPDMException {
    	if ( !(folder instanceof String) )
    		SOAFolderHelper.refresh((Folder)folder);
    }

    public boolean isRenameAllowed() {
        return true;
    }
    
    public void renameFolder(Object folder, String name) throws CADPDMException {
    	if ( !(folder instanceof String) )
    		SOAFolderHelper.setName((Folder)folder, name);
    }
    
    public boolean isSelectAllowed( Object folder ) {
        return true;
    }
         
    public void setFolderPathDisplay( Object[] pathComps ) {
        _path = new String("");
        String pathHolder = new String("");
        // Each node's name is appended, followed by a backslash unless it is the last. For names
        // A, B and C the result is A\B\C; if B's property is not loaded, the exception is logged
        // and both B and its separator are skipped, giving A\C.
        for( int i = 0; i < pathComps.length; i++)
        {
            Object folder = ((FolderTreeNode) pathComps[i]).getFolder();
            try {
                if(!(folder instanceof String))
                {
                    pathHolder = SOAModelManagerHelper.reflectGetProperty((ModelObject) folder,
                                                                                "object_name").getDisplayableValue();
                    // Falls back to the raw string value when the property has no displayable
                    // value.
                    if(pathHolder == null){
                        pathHolder = SOAModelManagerHelper.reflectGetProperty((ModelObject) folder,
                                                                                    "object_name").getStringValue();
                    }
                    _path = _path + pathHolder;
                }
                else
                {
                    _path = _path + folder.toString();
                }
                if(i < (pathComps.length - 1))
                {
                    _path = _path + "\\";
                }
            }
            catch ( NotLoadedException nle ) {
                LogHolder.debug( nle );
            }
        }
    }
    
    public String getFolderPathForDisplay() {
        return _path;
    }

	public boolean canModifyFolder( Object f ) {
		// Starts as true, so String nodes and any CADPDMException, which is logged at debug level,
		// leave the folder reported as modifiable.
		boolean result = true;
		try {
			if(!(f instanceof String)){
			    // Use an empty property policy while loading
            	SOAServiceManager ssm = SOAServiceManagerHolder.get();
			    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
			    // An empty property policy keeps the call from loading anything but is_modifiable.
			    // The default policy is restored afterwards, whether the call succeeds or throws.
			    ppm.setEmptyPropertyPolicy();
			    try {
			    
			    // Load "is_modifiable".
			    DataManagementService dms = ssm.getDataManagementService();
			    String[] props = {"is_modifiable"};
			    LogHolder.log(Log.INFO, "PERF: SOA Call starts - getProperties() - 1 for canModifyFolder");
			    // Loads is_modifiable for this single folder before canModify is consulted; the
			    // response's service data is passed to SOAExceptionHelper.handleServiceError.
			    ServiceData sd = dms.getProperties( new Folder[]{ (Folder)f }, props );
			    LogHolder.log(Log.INFO, "PERF: SOA Call ends - getProperties() for canModifyFolder");
	            SOAExceptionHelper.handleServiceError( sd );
			    
			    } finally {
			    // Restore the default policy
			    ppm.setDefaultPropertyPolicy();
			    }
				
				// Runs only after the default property policy has been restored.
				if ( !SOADatasetHelper.canModify((Folder)f) ) {
					result = false;
				}
			}
		} catch ( CADPDMException e ) {
			LogHolder.log(Log.DEBUG, e);
		}
		return result;
	}

    
}
