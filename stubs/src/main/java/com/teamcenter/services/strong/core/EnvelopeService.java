// Stand-in for the PLM server's SOA client API (not the real one): the EnvelopeService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class EnvelopeService
{
	public static EnvelopeService getService(Connection connection)
	{
		return new EnvelopeService();
	}
}
