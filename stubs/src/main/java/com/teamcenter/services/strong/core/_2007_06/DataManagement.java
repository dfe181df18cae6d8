// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2007-06.
package com.teamcenter.services.strong.core._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface DataManagement
{
	public static class BaseClassInput
	{
		public String baseClass = "";
	}

	public static class ReferenceInfo
	{
		public String referenceName = "";
		public String fileFormat = "";
	}

	public static class DatasetTypeInfo
	{
		public ReferenceInfo[] refInfos = new ReferenceInfo[0];
	}

	public static class DatasetTypeInfoResponse
	{
		public DatasetTypeInfo[] infos = new DatasetTypeInfo[0];
		public ServiceData serviceData;
	}

	public static class RelationAndTypesFilter
	{
		public String relationTypeName = "";
		public String[] otherSideObjectTypes = new String[0];
	}

	public static class RelationAndTypesFilter2
	{
		public String relationName = "";
		public String[] objectTypeNames = new String[0];
	}

	public static class ExpandGRMRelationsPref
	{
		public boolean expItemRev;
		public RelationAndTypesFilter2[] info = new RelationAndTypesFilter2[0];
	}

	public static class ExpandGRMRelationsData
	{
		public String relationName = "";
		public ModelObject[] otherSideObjects = new ModelObject[0];
	}

	public static class ExpandGRMRelationsOutput
	{
		public ModelObject inputObject;
		public ExpandGRMRelationsData[] otherSideObjData = new ExpandGRMRelationsData[0];
	}

	public static class ExpandGRMRelationsResponse
	{
		public ExpandGRMRelationsOutput[] output = new ExpandGRMRelationsOutput[0];
		public ServiceData serviceData;
	}
}
