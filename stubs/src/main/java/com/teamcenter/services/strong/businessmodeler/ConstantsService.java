// Stand-in for the PLM server's SOA client API (not the real one): the ConstantsService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.businessmodeler;

import com.teamcenter.soa.client.Connection;

public class ConstantsService
{
	public static ConstantsService getService(Connection connection)
	{
		return new ConstantsService();
	}
}
