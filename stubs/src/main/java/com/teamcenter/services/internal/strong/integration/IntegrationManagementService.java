// Stand-in for the PLM server's SOA client API (not the real one): the IntegrationManagementService operations the program calls, working on the in-process store.
package com.teamcenter.services.internal.strong.integration;

import com.teamcenter.soa.client.Connection;

public class IntegrationManagementService
{
	public static IntegrationManagementService getService(Connection connection)
	{
		return new IntegrationManagementService();
	}
}
