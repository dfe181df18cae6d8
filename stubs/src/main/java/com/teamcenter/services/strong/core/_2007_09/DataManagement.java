// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures and operation of 2007-09.
package com.teamcenter.services.strong.core._2007_09;

import com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanRelation;

public interface DataManagement
{
	ServiceData removeNamedReferenceFromDataset(RemoveNamedReferenceFromDatasetInfo[] infos);

	public static class ExpandGRMRelationsPref2
	{
		public boolean expItemRev;
		public boolean returnRelations;
		public RelationAndTypesFilter[] info = new RelationAndTypesFilter[0];
	}

	public static class ExpandGRMRelationship
	{
		public ModelObject otherSideObject;
		public ImanRelation relation;
	}

	public static class ExpandGRMRelationsData2
	{
		public String relationName = "";
		public ExpandGRMRelationship[] relationshipObjects = new ExpandGRMRelationship[0];
	}

	public static class ExpandGRMRelationsOutput2
	{
		public ModelObject inputObject;
		public ExpandGRMRelationsData2[] relationshipData = new ExpandGRMRelationsData2[0];
	}

	public static class ExpandGRMRelationsResponse2
	{
		public ExpandGRMRelationsOutput2[] output = new ExpandGRMRelationsOutput2[0];
		public ServiceData serviceData;
	}

	public static class NamedReferenceInfo
	{
		public String clientId = "";
		public String type = "";
		public ModelObject targetObject;
		public boolean deleteTarget;
	}

	public static class RemoveNamedReferenceFromDatasetInfo
	{
		public String clientId = "";
		public Dataset dataset;
		public NamedReferenceInfo[] nrInfo = new NamedReferenceInfo[0];
	}
}
