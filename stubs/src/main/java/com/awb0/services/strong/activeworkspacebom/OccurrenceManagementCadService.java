// Stand-in for the PLM server's SOA client API (not the real one): the OccurrenceManagementCadService operations the program calls, working on the in-process store.
package com.awb0.services.strong.activeworkspacebom;

import com.teamcenter.soa.client.Connection;

public class OccurrenceManagementCadService
{
	public static OccurrenceManagementCadService getService(Connection connection)
	{
		return new OccurrenceManagementCadService();
	}
}
