// Stand-in for the PLM server's SOA client API (not the real one): the SavedQueryService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.query;

import com.teamcenter.soa.client.Connection;

public class SavedQueryService
{
	public static SavedQueryService getService(Connection connection)
	{
		return new SavedQueryService();
	}
}
