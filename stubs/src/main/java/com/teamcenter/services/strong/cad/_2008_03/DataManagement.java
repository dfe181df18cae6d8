// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement structures of 2008-03.
package com.teamcenter.services.strong.cad._2008_03;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface DataManagement
{
	public static class CadAttrMappingDefinitionInfo
	{
		public String clientId = "";
		public CadAttrMappingDefinition cadAttrMappingDefinition;
	}

	public static class ResolveAttrMappingsInfo
	{
		public ItemRevision itemRev;
		public Dataset dataset;
		public CadAttrMappingDefinitionInfo[] mappingDefinitionInfos = new CadAttrMappingDefinitionInfo[0];
	}

	public static class MappedDatasetAttrPropertyInfo
	{
		public CadAttrMappingDefinition cadAttrMappingDefinition;
		public ModelObject resolvedObject;
		public String resolvedPropertyName = "";
	}

	public static class ResolveAttrMappingsResponse
	{
		public Map<String, MappedDatasetAttrPropertyInfo> resolvedMappingsMap = new HashMap<>();
		public ServiceData serviceData;
	}
}
