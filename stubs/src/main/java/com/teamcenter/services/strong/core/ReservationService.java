// Stand-in for the PLM server's SOA client API (not the real one): the ReservationService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.core;

import com.teamcenter.soa.client.Connection;

public class ReservationService
{
	public static ReservationService getService(Connection connection)
	{
		return new ReservationService();
	}
}
