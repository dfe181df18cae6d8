// Stand-in for the PLM server's SOA client API (not the real one): the PropDescriptorService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class PropDescriptorService
{
	public static PropDescriptorService getService(Connection connection)
	{
		return new PropDescriptorService();
	}
}
