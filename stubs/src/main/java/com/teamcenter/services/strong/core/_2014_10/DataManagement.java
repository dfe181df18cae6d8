// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2014-10 (deep copy
// data as of 2013-05).
package com.teamcenter.services.strong.core._2014_10;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface DataManagement extends com.teamcenter.services.strong.core._2013_05.DataManagement
{
	public static class DeepCopyDataInput
	{
		public ModelObject businessObject;
		public String operation = "";
	}

	public static class GetDeepCopyDataResponse
	{
		public Map<ModelObject, DeepCopyData[]> deepCopyInfoMap = new HashMap<>();
		public ServiceData serviceData;
	}

	public static class SaveAsIn
	{
		public ModelObject targetObject;
		public Map<String, String[]> inputPropValues = new HashMap<>();
		public DeepCopyData[] deepCopyDatas = new DeepCopyData[0];
	}
}
