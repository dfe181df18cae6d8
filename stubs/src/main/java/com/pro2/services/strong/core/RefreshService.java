// Stand-in for the PLM server's SOA client API (not the real one): the RefreshService operations the program calls, working on the in-process store.
package com.pro2.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class RefreshService
{
	public static RefreshService getService(Connection connection)
	{
		return new RefreshService();
	}
}
