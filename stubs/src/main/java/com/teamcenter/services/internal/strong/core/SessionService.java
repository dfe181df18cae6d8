// Stand-in for the PLM server's SOA client API (not the real one): the internal session service; the program only gets it.
package com.teamcenter.services.internal.strong.core;

import com.teamcenter.services.StoreService;
import com.teamcenter.soa.client.Connection;

public class SessionService extends StoreService
{
	protected SessionService(Connection connection)
	{
		super(connection);
	}

	public static SessionService getService(Connection connection)
	{
		return new SessionService(connection);
	}
}
