/*
 * The constructor runs refresh, which loads the user name, the current group, role and project,
 * every group membership grouped by group display name and, when the configuration enables
 * projects, the assignable projects keyed by project id. The getters then answer from these maps
 * and fields without server calls. setGroupAndRole and setProject push a choice to the session and
 * the connection, and setGroupAndRole also refreshes the type and property descriptor managers
 * when the group, role or project differs from the recorded previous values.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2007_12.Session;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.Role;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches the user's groups, their roles and the assignable projects, and switches the session
 * group, role and project. The "previous" fields hold the values from the last refresh or group and
 * role switch and decide which caches setGroupAndRole refreshes.
 */
public class SOAGroupMemberManager
{
	private String _uName = null;
	private String _currentGName = null;
	private String _currentRName = null;
	/**
	 * Current project id, "" when the session has none; set by refresh and by setProject.
	 */
	private String _currentPName = null;
	/**
	 * Maps group display name to GroupData; memberships whose groups share a display name are
	 * merged into one entry.
	 */
	private Map _groupMap = null;
	/**
	 * Maps project id to the project's model object string; the key "" maps to null and stands for
	 * no project.
	 */
	private Map _projectMap = null;
	private String _previousGName = null;
	private String _previousRName = null;
	/**
	 * setProject does not update this value, so a project change made there makes the next
	 * setGroupAndRole refresh the property descriptors.
	 */
	private String _previousProjName = null;

	private final static String MSG_USER_SETTINGS_FAIL = "msg.usersettings.fail";

	public SOAGroupMemberManager() throws CADPDMException
	{
		refresh();
	}

	/**
	 * Keys are sorted in natural String order, which is case-sensitive.
	 */
	public String[] getGroups()
	{
		String[] result = new String[_groupMap.size()];
		Iterator iter = _groupMap.keySet().iterator();
		int i = 0;
		while (iter.hasNext())
		{
			result[i] = (String) iter.next();
			i++;
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * When session info was returned, the blank "" entry is included and sorts first; with
	 * projects disabled the map is empty and so is the result.
	 */
	public String[] getProjects()
	{
		String[] result = new String[_projectMap.size()];
		Iterator iter = _projectMap.keySet().iterator();
		int i = 0;
		while (iter.hasNext())
		{
			result[i] = (String) iter.next();
			i++;
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * _currentPName changes before any service call, so it holds projectId even when the switch
	 * fails. Returns true only when the service data carries no error; a SOAException from that
	 * check is logged, and any other exception also leaves the result false.
	 */
	public boolean setProject(String projectId)
	{
		boolean result = false;
		_currentPName = projectId;
		try
		{
			SessionService ss = SOAServiceManagerHolder.get().getSessionService();

			SOAConnection connection = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
			connection.updateGroupRoleAndProjectInfo(null, null, projectId);

			// set the new project into the preferences
			Session.StateNameValue[] snv = new Session.StateNameValue[1];
			snv[0] = new Session.StateNameValue();
			snv[0].name = "currentProject";
			// The state value is the model object string stored by refresh; for "" or an id not in
			// the map it is null.
			snv[0].value = (String) _projectMap.get(projectId);

			ServiceData sdata = ss.setUserSessionState(snv);

			try
			{
				SOAExceptionHelper.handleServiceError(sdata);
				result = true;
			}
			catch (SOAException e)
			{
				LogHolder.debug("SOAGroupMemberHelper.setProject: Failed to set project id=", projectId, " with error: ", e.getMessage());
			}
		}
		catch (Exception e)
		{
			// ignored; result stays false
		}
		return result;
	}

	/**
	 * An unknown group yields an empty array; a membership without a role contributes the role
	 * name "".
	 */
	public String[] getRoles(String gName)
	{
		String[] result = null;
		GroupData gd = (GroupData) _groupMap.get(gName);
		if (gd == null)
		{
			result = new String[0];
			LogHolder.debug("No GroupData for ", gName);
		}
		else
		{
			result = gd.getRNames();
		}
		Arrays.sort(result);

		return result;
	}

	public String getUser()
	{
		return _uName;
	}

	/**
	 * These getters return values cached by refresh or by the last switch, with no server call.
	 */
	public String getCurrentGroup() throws CADPDMException
	{
		return _currentGName;
	}

	public String getCurrentRole() throws CADPDMException
	{
		return _currentRName;
	}

	public String getCurrentProject() throws CADPDMException
	{
		return _currentPName;
	}

	/**
	 * Only logs when gName is not a known group. The current names change only after the service
	 * data passes the error check. Any exception is caught, logged and reported through the alert
	 * handler, so callers never receive one despite the throws clause.
	 */
	public void setGroupAndRole(String gName, String rName) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SessionService ss = ssm.getSessionService();
		try
		{
			GroupData gd = null;
			gd = (GroupData) _groupMap.get(gName);
			if (gd != null)
			{
				GroupMember gm = gd.getGroupMember(rName);
				ServiceData sdata = ss.setSessionGroupMember(gm);
				SOAExceptionHelper.handleServiceError(sdata);

				_currentGName = gName;
				_currentRName = rName;

				SOAConnection connection = (SOAConnection) sm.getPDMConnection();
				connection.updateGroupRoleAndProjectInfo(gName, rName, null);

				// if we have switched groups or roles we should refresh the type manager
				// and property descriptor manager on (roles or groups), refresh propDescMgr
				// only on projects
				SOAPropertyDescriptorManager pdm = ssm.getSOAPropertyDescriptorManager();
				// The previous names come from refresh() or the last switch, so the comparison is
				// against the state the caches were last loaded for. Project changes alone refresh
				// only the property descriptors.
				if (_previousGName.equalsIgnoreCase(_currentGName) && _previousRName.equalsIgnoreCase(_currentRName))
				{
					// Null-safe project comparison that ignores case: a previous null with a
					// current "" triggers a refresh, while a previous "P1" with a current "p1"
					// does not.
					if (_previousProjName == null ? _currentPName != null : !_previousProjName.equalsIgnoreCase(_currentPName))
					{
						pdm.refresh();
					}
				}
				else
				{
					ssm.getSOATypeManager().refresh();
					pdm.refresh();
				}
				_previousGName = _currentGName;
				_previousRName = _currentRName;
				_previousProjName = _currentPName;

				SOASessionReplacementString.resetTcSessionInfo();
				LogHolder.debug("SOAGroupMemberHelper.setGroupAndRole: Group and role set to ", gName, " ", rName, " ", sdata);
			}
			else
			{
				LogHolder.debug("SOAGroupMemberHelper.setGroupAndRole: Failed to find/set group=", gName, " role=", rName);
			}
		}
		catch (Exception e)
		{
			LogHolder.debug("SOAGroupMemberHelper.setGroupAndRole: Exception to find/set group=", gName, " role=", rName);
			sm.getAlertHandler().alert(e, sm.getResourceBundle().getString(MSG_USER_SETTINGS_FAIL));
			sm.getAlertHandler().status(sm.getResourceBundle().getString(MSG_USER_SETTINGS_FAIL));
		}
	}

	/**
	 * Both maps are replaced before loading, so a failure partway through leaves them partly
	 * filled. A PDMException is wrapped with its cause; any other exception keeps only its
	 * localized message.
	 */
	public void refresh() throws CADPDMException
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		// True only while the project policy is set, so finally restores the default policy only
		// when an exception skips the reset below.
		boolean setProjectPolicy = false;

		try
		{
			_groupMap = new HashMap();
			_projectMap = new HashMap();
			SessionService ss = ssm.getSessionService();
			DataManagementService dmService = ssm.getDataManagementService();
			SOAConnection conn = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
			ServiceData sdx = null;
			ServiceData sd = null;
			_uName = conn.getUser().get_user_name();

			SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();

			if (icfg.getProjectEnabled())
			{
				setProjectPolicy = true;
				ppm.setProjectPropertyPolicy();

				com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse infoResp = ss.getTCSessionInfo();
				if (infoResp != null)
				{
					if (infoResp.project != null)
					{
						_currentPName = infoResp.project.get_project_id();
					}
					else
					{
						_currentPName = "";
					}
					_previousProjName = _currentPName;

					if (infoResp.user != null)
					{
						ModelObject[] projects = infoResp.user.get_assignable_projects();
						// The blank entry is added whenever session info is returned and gives a
						// no-project choice; a repeated project id overwrites the earlier entry.
						_projectMap.put("", null); //blank
						int n = projects.length;
						for (int ii = 0; ii < n; ii++)
						{
							SOAModelManagerHelper.assertPropertyLoaded(projects[ii], "project_id");
							String projectId = SOAModelManagerHelper.reflectGetProperty(projects[ii], "project_id").getDisplayableValue();
							String modelObjectString = Property.toModelObjectString(projects[ii]);
							_projectMap.put(projectId, modelObjectString);
						}
					}
					else
					{
						_projectMap.put("", null); //blank
					}
				}

				ppm.setDefaultPropertyPolicy();
				setProjectPolicy = false;
			}

			// The connection's group member is refreshed and loaded first, then the member the
			// session reports, which supplies the current group and role.
			GroupMember gm2 = conn.getGroupMember();
			ModelObject[] toRefresh = new ModelObject[1];
			ModelObject[] toLoad = new ModelObject[1];

			toRefresh[0] = gm2;
			sdx = dmService.refreshObjects(toRefresh);
			toLoad[0] = gm2;
			sd = dmService.getProperties(toLoad, new String[] { "role", "group" });

			com.teamcenter.services.strong.core._2006_03.Session.GetSessionGroupMemberResponse gsgmr = ss.getSessionGroupMember();

			GroupMember gm = gsgmr.groupMember;

			toRefresh[0] = gm;
			sdx = dmService.refreshObjects(toRefresh);
			toLoad[0] = gm;
			sd = dmService.getProperties(toLoad, new String[] { "role", "group" });
			Group group = (Group) gm.get_group();

			toLoad[0] = group;

			sd = dmService.getProperties(toLoad, new String[] { "display_name", "list_of_role" });

			_currentGName = group.get_display_name();
			_previousGName = _currentGName;
			Role currentRole = gm.get_role();
			toLoad[0] = currentRole;
			sd = dmService.getProperties(toLoad, new String[] { "object_name" });
			// A member with no role gives the role name "".
			_currentRName = "";
			if (currentRole != null)
			{
				_currentRName = currentRole.get_object_name();
			}
			_previousRName = _currentRName;

			LogHolder.log(Log.DEBUG, "SOAGroupMemberHelper.refresh, currentGroup=", _currentGName, " currentRole=", _currentRName);

			// Each membership is refreshed and loaded one at a time; members without a group are
			// skipped.
			com.teamcenter.services.strong.core._2006_03.Session.GetGroupMembershipResponse ggmr = ss.getGroupMembership();
			for (int ii = 0; ii < ggmr.groupMembers.length; ii++)
			{
				gm = ggmr.groupMembers[ii];
				toRefresh[0] = gm;
				sdx = dmService.refreshObjects(toRefresh);
				toLoad[0] = gm;
				sd = dmService.getProperties(toLoad, new String[] { "role", "group" });

				group = null;
				Role role = null;
				
				try
				{
					group = (Group) gm.get_group();
					role = gm.get_role();

					if (group != null)
					{
						toLoad[0] = group;
						sd = dmService.getProperties(toLoad, new String[] { "display_name", "list_of_role" });
						String gName = group.get_display_name();
						GroupData gd = (GroupData) _groupMap.get(gName);
						if (gd == null)
						{
							gd = new GroupData(gName, group);
							_groupMap.put(gName, gd);
						}

						String rName = "";
						if (role != null)
						{
							toLoad[0] = role;
							sd = dmService.getProperties(toLoad, new String[] { "object_name" });
							rName = role.get_object_name();
						}
						gd.addRole(rName, gm);
						LogHolder.debug("      Group=", gName, " role=", rName);
					}
				}
				catch (NotLoadedException e)
				{
					// This exception is caught by the outer PDMException handler and wrapped again
					// with the groups-and-roles message.
					throw new PDMException("object_type not loaded", e);
				}
			}
		}
		catch (PDMException e)
		{
			throw new PDMException("Error getting user's groups and roles", e);
		}
		catch (Exception e)
		{
			throw new PDMException("Error getting user's groups membership: ", e.getLocalizedMessage());
		}
		finally
		{
			if (setProjectPolicy)
			{
				ppm.setDefaultPropertyPolicy();
			}
		}
	}

	/**
	 * Holds one group's roles: the role map goes from role name to the GroupMember that
	 * setGroupAndRole passes to the session, and a later member with the same role name replaces
	 * the earlier one.
	 */
	private class GroupData
	{
		private Group _group = null;
		private String _gName = null;
		private Map _roleMap = null;

		GroupData(String gName, Group group)
		{
			_group = group;
			_gName = gName;
			_roleMap = new HashMap();
		}

		Group getGroup()
		{
			return _group;
		}

		GroupMember getGroupMember(String rName)
		{
			return (GroupMember) _roleMap.get(rName);
		}

		/**
		 * Unsorted; getRoles sorts the returned array.
		 */
		public String[] getRNames()
		{
			String[] result = new String[_roleMap.size()];
			Iterator iter = _roleMap.keySet().iterator();
			int i = 0;
			while (iter.hasNext())
			{
				result[i] = (String) iter.next();
				i++;
			}
			return result;
		}

		/**
		 * Null members are ignored, so a role name is listed only if a member exists for it.
		 */
		void addRole(String rName, GroupMember gm)
		{
			if (gm != null)
			{
				_roleMap.put(rName, gm);
			}
		}
	}
}
