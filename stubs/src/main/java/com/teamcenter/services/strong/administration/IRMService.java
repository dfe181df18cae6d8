// Stand-in for the PLM server's SOA client API (not the real one): access checks on objects of the in-process store.
// READ is granted to all; other privileges to the owning user or a member of the owning group, unless someone else
// holds the object checked out.
package com.teamcenter.services.strong.administration;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.administration._2006_03.IRM.CheckAccessorPrivilegesResponse;
import com.teamcenter.services.strong.administration._2006_03.IRM.PrivilegeInfo;
import com.teamcenter.services.strong.administration._2006_03.IRM.PrivilegeReport;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.GroupMember;

public class IRMService extends StoreService
{
	protected IRMService(Connection connection)
	{
		super(connection);
	}

	public static IRMService getService(Connection connection)
	{
		return new IRMService(connection);
	}

	public CheckAccessorPrivilegesResponse checkAccessorsPrivileges(GroupMember accessor, ModelObject[] objects, String[] privileges) throws ServiceException
	{
		CheckAccessorPrivilegesResponse r = new CheckAccessorPrivilegesResponse();
		r.serviceData = new ServiceData();
		if (accessor == null) {
			error(r.serviceData, null, null, -1, BAD_INPUT, "No accessor given.");
			return r;
		}
		ModelObject user = (ModelObject) accessor.get("user");
		ModelObject group = (ModelObject) accessor.get("group");
		r.privilegeReports = new PrivilegeReport[objects.length];
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i];
			ModelObject holder = o == null ? null : (ModelObject) o.get("checked_out_user");
			boolean owner = o != null && (o.get("owning_user") == user || o.get("owning_user") == null
					|| group != null && o.get("owning_group") == group);
			r.privilegeReports[i] = new PrivilegeReport();
			r.privilegeReports[i].object = o;
			r.privilegeReports[i].privilegeInfos = new PrivilegeInfo[privileges.length];
			for (int k = 0; k < privileges.length; k++) {
				PrivilegeInfo p = new PrivilegeInfo();
				// READ always passes here, and other privileges follow ownership and checkout
				// alone; the server decides all of them by its Access Manager rules.
				p.verdict = "READ".equalsIgnoreCase(privileges[k]) || owner && (holder == null || holder == user);
				r.privilegeReports[i].privilegeInfos[k] = p;
			}
		}
		return r;
	}
}
