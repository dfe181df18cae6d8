/*
 * Resolves session placeholders (user id, group, role, session description and current project) to
 * values from the Teamcenter session. Each replacement creates the shared static session info on
 * first lookup, which queries the session service once and stores every field. Later lookups of
 * any key, from any instance, read that same snapshot until resetTcSessionInfo clears it. The
 * description is assembled from the stored fields and adds the project only when the app bar title
 * preference asks for it.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2007_01.Session;
import com.teamcenter.soa.client.model.strong.TC_Project;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;
import com.solneno.util.ReplacementStringCollection;

import java.util.List;

/*
 * A collection of Replacement strings for various 
 * PDM session related variable replacements.
 *  
 */
public class SOASessionReplacementString
	extends ReplacementStringCollection
{
	/** The replacement variable for the Session Description */
	public static final String KEY_IMAN_SESSION_DESCRIPTION =  "session_description";
	/** The replacement variable for Current Group */
    public static final String KEY_IMAN_GROUP = "group";

    /** The replacement variable for Current Role */
    public static final String KEY_IMAN_ROLE = "role";
    
    /** The replacement variable for Current User Id */
    public static final String KEY_IMAN_USER_ID = "user_id";
    
    /** The replacement variable for Current Project Name */
    public static final String KEY_IMAN_PROJECT_NAME = "curr_proj";

    /**
     * A reference to TCSessionInfo object associated with current Session
     */
    public static SOATcSessionInfo _tcSessInfo = null;
    
	/*
	 * constructor for class SOASessionReplacementString
	 */
	public SOASessionReplacementString()
	{
		super();
		// Registering the replacements makes no server call; the session is queried only when a
		// key is first resolved.
		initialize();
	}
	
	/*
	 * initializes this collection with a stock set
	 * of used values
	 */
	private void
	initialize()
	{
		add(KEY_IMAN_USER_ID, new ReplacementString()
    	{
			public Object getReplacement(String key)
	    	{
				Object result = null;
				// The check and the assignment are not synchronized, so two threads resolving keys
				// at once could each build the info; the later assignment is the one kept.
				if(_tcSessInfo == null)
					_tcSessInfo = new SOATcSessionInfo();
			
				// The id stays an empty string if loading failed before it was read.
				result = _tcSessInfo.usrId;
				return result;
			}
    	});
        
		add(KEY_IMAN_GROUP, new ReplacementString()
    	{
			public Object getReplacement(String key)
	    	{
				Object result = null;
				if(_tcSessInfo == null)
					_tcSessInfo = new SOATcSessionInfo();
				
				result = _tcSessInfo.grpName;							
				return result;
			}
    	});

		add(KEY_IMAN_ROLE, new ReplacementString()
    	{
			public Object getReplacement(String key)
	    	{
				Object result = null;
				if(_tcSessInfo == null)
					_tcSessInfo = new SOATcSessionInfo();
				
				result = _tcSessInfo.roleName;							
				return result;
			}
    	});
		
		add(KEY_IMAN_SESSION_DESCRIPTION, new ReplacementString()
    	{
			public Object getReplacement(String key)
	    	{
				Object result = null;
				if(_tcSessInfo == null)
					_tcSessInfo = new SOATcSessionInfo();
				
				// The description is rebuilt on each call, so a change to the app bar title
				// preference shows up without resetting the session info.
				result = _tcSessInfo.getSessionDescription();							
				return result;
			}
    	});
        
		add(KEY_IMAN_PROJECT_NAME, new ReplacementString()
    	{
			public Object getReplacement(String key)
	    	{
				Object result = null;
				if(_tcSessInfo == null)
					_tcSessInfo = new SOATcSessionInfo();
				
				result = _tcSessInfo.projectName;							
				return result;
			}
    	});
     	
	}

    /**
     * Reset the TCSessionInfo object object 
     */
    public static void resetTcSessionInfo()
    {
    	// The next lookup of any key queries the server again and replaces the snapshot for every
    	// instance.
    	_tcSessInfo = null;
    }

	private class SOATcSessionInfo 
    {
		/**
		 * Fields start empty; any field not reached before an exception keeps the empty value.
		 */
		String usrId = "";
		String usrName = "";
		String grpName = "";
		String roleName = "";
		String siteName = "";	
		String projectName = "";
		String projectID="";
		
		private SOATcSessionInfo()
		{
			LogHolder.log(Log.INFO,"PERF: Getting Information for Dialog Title Bar - Begins");
			
			try {
				
				SessionService ss = SOAServiceManagerHolder.get().getSessionService();
				
				Session.GetTCSessionInfoResponse resp = ss.getTCSessionInfo();
				User user = resp.user;
				
				siteName = resp.site.get_name();
				
				usrId = user.get_user_id();
				
				usrName = user.get_user_name();
				
				grpName = SOAModelManagerHelper.reflectGetProperty(resp.group, "display_name").getStringValue();
				
				roleName = SOAModelManagerHelper.reflectGetProperty(resp.role, "role_name").getDisplayableValue();
				
				// Set only when reading the project properties threw NotLoadedException, so they
				// are read again from the project that SOAGroupMemberHelper returns.
				boolean getPropertyValuesAgain = false;
				TC_Project projectData = resp.project;
				
				try{
					// A session with no current project leaves both project fields empty.
					if (resp.project != null)
					{
						projectName = SOAModelManagerHelper.reflectGetProperty(projectData, "project_name").getDisplayableValue();
						projectID	= SOAModelManagerHelper.reflectGetProperty(projectData, "project_id").getDisplayableValue();
					}
				}catch(NotLoadedException e){
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, e);
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Trying to reload TC Session object with Project Policy file applied.");
					//reload Session object with Project Policy file applied
					projectData  = SOAGroupMemberHelper.getProject();
					getPropertyValuesAgain = true;
				}

				// If the reloaded project is null, the project fields keep their empty values.
				if (getPropertyValuesAgain && projectData!=null){
					projectName = SOAModelManagerHelper.reflectGetProperty(projectData, "project_name").getDisplayableValue();
					projectID	= SOAModelManagerHelper.reflectGetProperty(projectData, "project_id").getDisplayableValue();
				}
				
				// Falls back to the role object's own name getter when the displayable value is
				// null.
				if( roleName == null ){
					roleName = resp.role.get_role_name();
				}
				
				
				// Both project values must be non-null, because getDisplayProjectName calls
				// equalsIgnoreCase on the id.
				if(projectName == null)
					projectName = "";
				
				if(projectID == null)
					projectID = "";
				
				
			} 
			catch (Exception e) {
				LogHolder.log(Log.DEBUG, e);
				e.printStackTrace();
			}

			LogHolder.log(Log.INFO,"PERF: Getting Information for Dialog Title Bar - Ends");
		}
		
		private String getDisplayProjectName(String projectID,String projectName){
			// With id "P1" and name "p1" the result is "P1"; with id "P1" and name "Wing" it is
			// "P1-Wing".
			if(projectID.equalsIgnoreCase(projectName))
			{
				projectName = projectID;
			}
			else
			{
				projectName = projectID+"-"+projectName;
			}

			return projectName;
		}

		
		private String getSessionDescription()
		{
			// Yields "( name (id) - group/role [site])", where each part is the stored field, or
			// an empty string if it was never loaded.
			String result = "( "+usrName+" ("+usrId+")"+" - "+grpName+"/"+roleName+" ["+siteName+"])";

			
			String[] appTitleBarContents = ServiceManagerHolder.get().getPreferenceManager().getAppbarTitleContents();
			if(appTitleBarContents != null)
			{
				List<String> appbarTitleContentsList= ObjectUtil.asList(appTitleBarContents);					
				// Only when the preference lists the curr_proj key does a project bracket follow
				// the site, as in "[site][P1-Wing])".
				if(appbarTitleContentsList.contains(SOASessionReplacementString.KEY_IMAN_PROJECT_NAME))
				{
					result = "( "+usrName+" ("+usrId+")"+" - "+grpName+"/"+roleName+" ["+siteName+"]"  + "["+getDisplayProjectName(projectID,projectName)+"])";
				}
			}                
			return result;                            
		}
    }

}
