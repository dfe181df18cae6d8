// Stand-in for the PLM server's SOA client API (not the real one): ImportExport structures of 2007-06.
package com.teamcenter.services.strong.multisite._2007_06;

import com.teamcenter.soa.client.model.ModelObject;

public interface ImportExport
{
	public static class RIAttributeInfo
	{
		public String name = "";
		public String[] value = new String[0];
	}

	public static class RemoteImportInfo
	{
		public ModelObject object;
		public String reason = "";
		public RIAttributeInfo[] importOptions = new RIAttributeInfo[0];
	}
}
