// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2011-06.
package com.teamcenter.services.strong.core._2011_06;

import com.teamcenter.services.PropertyMaps;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface DataManagement
{
	public static class SaveAsInput extends PropertyMaps
	{
	}

	public static class SaveAsTree
	{
		public ModelObject originalObject;
		public ModelObject objectCopy;
		public SaveAsTree[] childSaveAsNodes = new SaveAsTree[0];
	}

	public static class SaveAsObjectsResponse
	{
		public SaveAsTree[] saveAsTrees = new SaveAsTree[0];
		public ServiceData serviceData;
	}
}
