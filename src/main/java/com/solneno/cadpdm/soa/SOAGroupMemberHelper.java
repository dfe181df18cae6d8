/*
 * Reads the session's current group member and project from the server on every call and reduces
 * them to names or UID and type pairs; nothing is kept between calls.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2006_03.Session;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.TC_Project;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.UIDData;
import com.solneno.util.LogHolder;

public class SOAGroupMemberHelper
{

	private SOAGroupMemberHelper()
	{
	}

	/**
	 * Builds a SessionService from the connection and reads the member's role name and group
	 * display name for the log entry, so an unloaded role or group raises NotLoadedException.
	 */
	public static GroupMember getGroupMember() throws CADPDMException, ServiceException, NotLoadedException
	{
		GroupMember result = null;

		SessionService ss = SessionService.getService(SOAServiceManagerHolder.get().getConnection());

		Session.GetSessionGroupMemberResponse resp = ss.getSessionGroupMember();
		result = resp.groupMember;
		String testRoleName = result.get_role().get_role_name();
		Group group = (Group) result.get_group();
		String testGroupName = group.get_display_name();
		LogHolder.logActiveWorkspace(99, "Found group", testGroupName, " with Role: ", testRoleName);

		return result;

	}

	public static String getCurrentGroup() throws CADPDMException, ServiceException, NotLoadedException
	{
		String result = null;

		// Each call makes a fresh server request through getGroupMember.
		GroupMember gm = getGroupMember();
		Group group = (Group) gm.get_group();
		result = group.get_display_name();

		return result;
	}

	public static String getCurrentRole() throws CADPDMException, ServiceException, NotLoadedException
	{
		String result = null;

		GroupMember gm = getGroupMember();
		result = gm.get_role().get_role_name();

		return result;
	}

	/**
	 * Pairs the UID with the runtime type name; the result is null when no member is returned.
	 */
	public static UIDData getGroupMemberUIDData() throws CADPDMException, ServiceException, NotLoadedException
	{
		UIDData result = null;
		GroupMember gm = getGroupMember();
		if (gm != null)
		{

			String uid = gm.getUid();
			String type = gm.getTypeObject().getName();
			result = new UIDData(uid, type);
		}

		return result;
	}

	/**
	 * Returns null when the configuration disables projects or the session reports no project. The
	 * project property policy is active only around getTCSessionInfo, and finally restores the
	 * default policy even if the call throws.
	 */
	public static TC_Project getProject() throws CADPDMException, ServiceException, NotLoadedException
	{
		TC_Project result = null;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		SessionService ss = ssm.getSessionService();

		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();

		if (icfg.getProjectEnabled())
		{
			ppm.setProjectPropertyPolicy();
			try
			{
				com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse infoResp = ss.getTCSessionInfo();
				result = infoResp.project;
				
				if (infoResp != null && infoResp.project != null)
				{
					result = infoResp.project;
				}
			}
			finally
			{
				ppm.setDefaultPropertyPolicy();
			}
		}

		return result;
	}

	/**
	 * Same UID and type pairing as for the group member, null when there is no project.
	 */
	public static UIDData getProjectUIDData() throws CADPDMException, ServiceException, NotLoadedException
	{
		UIDData result = null;
		TC_Project pr = getProject();
		if (pr != null)
		{

			String uid = pr.getUid();
			String type = pr.getTypeObject().getName();
			result = new UIDData(uid, type);
		}

		return result;
	}
}
