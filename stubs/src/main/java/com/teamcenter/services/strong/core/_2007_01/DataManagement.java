// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2007-01.
package com.teamcenter.services.strong.core._2007_01;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface DataManagement
{
	public static class VecStruct
	{
		public String[] stringVec = new String[0];
	}

	public static class GetItemFromIdInfo
	{
		public String itemId = "";
		public String[] revIds = new String[0];
	}

	public static class RelationFilter
	{
		public String relationTypeName = "";
		public String[] objectTypeNames = new String[0];
	}

	public static class GetItemFromIdPref
	{
		public RelationFilter[] prefs = new RelationFilter[0];
	}

	public static class GetItemFromIdItemRevOutput
	{
		public ItemRevision itemRevision;
		public Dataset[] datasets = new Dataset[0];
	}

	public static class GetItemFromIdItemOutput
	{
		public Item item;
		public GetItemFromIdItemRevOutput[] itemRevOutput = new GetItemFromIdItemRevOutput[0];
	}

	public static class GetItemFromIdResponse
	{
		public GetItemFromIdItemOutput[] output = new GetItemFromIdItemOutput[0];
		public ServiceData serviceData;
	}
}
