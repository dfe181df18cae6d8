// Stand-in for the PLM server's SOA client API (not the real one): the translation service; the program only gets it.
package com.teamcenter.services.strong.translation;

import com.teamcenter.services.StoreService;
import com.teamcenter.soa.client.Connection;

public class TranslationManagementService extends StoreService
{
	protected TranslationManagementService(Connection connection)
	{
		super(connection);
	}

	public static TranslationManagementService getService(Connection connection)
	{
		return new TranslationManagementService(connection);
	}
}
