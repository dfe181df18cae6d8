// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2007-06.
package com.teamcenter.services.strong.cad._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;

public interface StructureManagement
{
	public static class GetConfiguredItemRevisionInfo
	{
		public ModelObject object;
		public RevisionRule revRule;
	}

	public static class GetConfiguredItemRevisionOutput
	{
		public GetConfiguredItemRevisionInfo inputInfo;
		public ItemRevision configuredItemRev;
	}

	public static class GetConfiguredItemRevisionResponse
	{
		public GetConfiguredItemRevisionOutput[] output = new GetConfiguredItemRevisionOutput[0];
		public ServiceData serviceData;
	}
}
