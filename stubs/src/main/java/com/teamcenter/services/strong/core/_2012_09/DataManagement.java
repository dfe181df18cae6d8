// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2012-09.
package com.teamcenter.services.strong.core._2012_09;

import com.teamcenter.soa.client.model.ModelObject;

public interface DataManagement
{
	public static class RelateInfoIn
	{
		public ModelObject target;
		public boolean relate;
	}
}
