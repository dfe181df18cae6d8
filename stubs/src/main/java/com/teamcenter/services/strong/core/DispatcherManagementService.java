// Stand-in for the PLM server's SOA client API (not the real one): the DispatcherManagementService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class DispatcherManagementService
{
	public static DispatcherManagementService getService(Connection connection)
	{
		return new DispatcherManagementService();
	}
}
