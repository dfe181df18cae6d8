// Stand-in for the PLM server's SOA client API (not the real one): IntegrationManagement structures of 2007-06.
package com.teamcenter.services.internal.strong.integration._2007_06;

import com.teamcenter.soa.client.model.ServiceData;

public interface IntegrationManagement
{
	public static class ConnectResponse
	{
		public int outputVal;
		public ServiceData serviceData;
	}
}
