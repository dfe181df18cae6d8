// Stand-in for the PLM server's SOA client API (not the real one): the TranslationManagementService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.translation;

import com.teamcenter.soa.client.Connection;

public class TranslationManagementService
{
	public static TranslationManagementService getService(Connection connection)
	{
		return new TranslationManagementService();
	}
}
