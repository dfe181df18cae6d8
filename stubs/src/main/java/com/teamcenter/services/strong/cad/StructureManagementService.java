// Stand-in for the PLM server's SOA client API (not the real one): the StructureManagementService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.cad;

import com.teamcenter.soa.client.Connection;

public class StructureManagementService
{
	public static StructureManagementService getService(Connection connection)
	{
		return new StructureManagementService();
	}
}
