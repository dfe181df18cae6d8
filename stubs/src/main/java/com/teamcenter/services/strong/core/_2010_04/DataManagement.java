// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2010-04.
package com.teamcenter.services.strong.core._2010_04;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ServiceData;

public interface DataManagement
{
	public static class AvailableBusinessObjectTypeInfo
	{
		public String type = "";
		public String displayType = "";
		public String[] hierarchies = new String[0];
	}

	public static class GetAvailableBusinessObjectTypesResponse
	{
		public Map<String, AvailableBusinessObjectTypeInfo[]> inputClassToTypes = new HashMap<>();
		public ServiceData serviceData;
	}
}
