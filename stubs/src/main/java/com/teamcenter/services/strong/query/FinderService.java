// Stand-in for the PLM server's SOA client API (not the real one): the FinderService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.query;

import com.teamcenter.soa.client.Connection;

public class FinderService
{
	public static FinderService getService(Connection connection)
	{
		return new FinderService();
	}
}
