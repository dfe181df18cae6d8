// Stand-in for the PLM server's SOA client API (not the real one): the ImportExportService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.multisite;

import com.teamcenter.soa.client.Connection;

public class ImportExportService
{
	public static ImportExportService getService(Connection connection)
	{
		return new ImportExportService();
	}
}
