// Stand-in for the PLM server's SOA client API (not the real one): IRM (access manager) structures of 2006-03.
package com.teamcenter.services.strong.administration._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface IRM
{
	public static class PrivilegeInfo
	{
		public boolean verdict;
	}

	public static class PrivilegeReport
	{
		public ModelObject object;
		public PrivilegeInfo[] privilegeInfos = new PrivilegeInfo[0];
	}

	public static class CheckAccessorPrivilegesResponse
	{
		public PrivilegeReport[] privilegeReports = new PrivilegeReport[0];
		public ServiceData serviceData;
	}
}
