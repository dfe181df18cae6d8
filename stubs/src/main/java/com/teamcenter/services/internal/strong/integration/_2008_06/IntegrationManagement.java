// Stand-in for the PLM server's SOA client API (not the real one): IntegrationManagement structures of 2008-06.
package com.teamcenter.services.internal.strong.integration._2008_06;

import com.teamcenter.soa.client.model.strong.ImanFile;

public interface IntegrationManagement
{
	public static class RenameIMFInfo
	{
		public ImanFile file;
		public String name = "";
	}
}
