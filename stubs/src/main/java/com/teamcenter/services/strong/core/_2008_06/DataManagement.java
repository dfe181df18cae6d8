// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2008-06.
package com.teamcenter.services.strong.core._2008_06;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.services.PropertyMaps;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface DataManagement
{
	public static class CreateInput extends PropertyMaps
	{
	}

	public static class CreateIn
	{
		public String clientId = "";
		public CreateInput data = new CreateInput();
	}

	public static class CreateOut
	{
		public ModelObject[] objects = new ModelObject[0];
	}

	public static class CreateResponse
	{
		public CreateOut[] output = new CreateOut[0];
		public ServiceData serviceData;
	}

	public static class DatasetRelationFilter
	{
		public String relationTypeName = "";
		public String datasetTypeName = "";
	}

	public static class DatasetFilter
	{
		public String processing = "";
		public boolean useNameFirst;
		public DatasetRelationFilter[] relationFilters = new DatasetRelationFilter[0];
	}

	/** One attribute of an item's key: item_id or another attribute of a multi-field key. */
	public static class AttrInfo
	{
		public String name = "";
		public String value = "";
	}

	/** The item by uid, or by its key attributes (ids) when useIdFirst is set or there is no uid. */
	public static class ItemInfo
	{
		public String uid = "";
		public boolean useIdFirst;
		public AttrInfo[] ids = new AttrInfo[0];
	}

	/** processing "All": every revision; "Ids": the revision by uid, or by its revision id (id) when useIdFirst is set. */
	public static class RevInfo
	{
		public String processing = "";
		public String uid = "";
		public boolean useIdFirst;
		public String id = "";
	}

	public static class DatasetInfo
	{
		public DatasetFilter filter = new DatasetFilter();
	}

	public static class GetItemAndRelatedObjectsInfo
	{
		public ItemInfo itemInfo = new ItemInfo();
		public RevInfo revInfo = new RevInfo();
		public DatasetInfo datasetInfo = new DatasetInfo();
		public String[] bvrTypeNames = new String[0];
	}

	public static class DatasetOutput
	{
		public Dataset dataset;
		public String relationTypeName = "";
	}

	public static class RevisionOutput
	{
		public ItemRevision itemRevision;
		public DatasetOutput[] datasetOutput = new DatasetOutput[0];
	}

	public static class GetItemAndRelatedObjectsItemOutput
	{
		public Item item;
		public RevisionOutput[] itemRevOutput = new RevisionOutput[0];
	}

	public static class GetItemAndRelatedObjectsResponse
	{
		public GetItemAndRelatedObjectsItemOutput[] output = new GetItemAndRelatedObjectsItemOutput[0];
		public ServiceData serviceData;
	}

	public static class NRAttachInfo
	{
		public String typeName = "";
		public String propName = "";
	}

	public static class GetNRPatternsWithCountersResponse
	{
		public String[][] patterns = new String[0][];
		public String[] preferredPattern = new String[0];
		public String[] condition = new String[0];
		public ServiceData serviceData;
	}
}
