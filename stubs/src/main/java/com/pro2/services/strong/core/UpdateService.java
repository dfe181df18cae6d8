// Stand-in for the PLM server's SOA client API (not the real one): the UpdateService operations the program calls, working on the in-process store.
package com.pro2.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class UpdateService
{
	public static UpdateService getService(Connection connection)
	{
		return new UpdateService();
	}
}
