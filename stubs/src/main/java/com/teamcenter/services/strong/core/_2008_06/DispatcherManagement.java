// Stand-in for the PLM server's SOA client API (not the real one): DispatcherManagement structures of 2008-06.
package com.teamcenter.services.strong.core._2008_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface DispatcherManagement
{
	public static class KeyValueArguments
	{
		public String key = "";
		public String value = "";
	}

	public static class CreateDispatcherRequestArgs
	{
		public ModelObject[] primaryObjects = new ModelObject[0];
		public ModelObject[] secondaryObjects = new ModelObject[0];
		public int priority;
		public String providerName = "";
		public String serviceName = "";
		public String type = "";
		public KeyValueArguments[] keyValueArgs = new KeyValueArguments[0];
	}

	public static class CreateDispatcherRequestResponse
	{
		public ModelObject[] requestsCreated;
		public ServiceData svcData;
	}
}
