// Stand-in for the PLM server's SOA client API (not the real one): the DataManagementService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.cad;

import com.teamcenter.soa.client.Connection;

public class DataManagementService
{
	public static DataManagementService getService(Connection connection)
	{
		return new DataManagementService();
	}
}
