// Stand-in for the PLM server's SOA client API (not the real one): the IRMService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.administration;

import com.teamcenter.soa.client.Connection;

public class IRMService
{
	public static IRMService getService(Connection connection)
	{
		return new IRMService();
	}
}
