// Stand-in for the PLM server's SOA client API (not the real one): SavedQuery structures of 2006-03.
package com.teamcenter.services.strong.query._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;

public interface SavedQuery
{
	public static class SavedQueryObject
	{
		public ImanQuery query;
		public String name = "";
	}

	public static class GetSavedQueriesResponse
	{
		public SavedQueryObject[] queries = new SavedQueryObject[0];
		public ServiceData serviceData;
	}

	/** One clause of a query: the entry a user fills in and the attribute it is matched against. */
	public static class SavedQueryFieldObject
	{
		public String entryName = "";
		public String attributeName = "";
		public int attributeType;
		public String logicalOperation = "";
		public String mathOperation = "";
		public String value = "";
		public ModelObject lov;
	}

	public static class SavedQueryFieldListObject
	{
		public SavedQueryFieldObject[] fields = new SavedQueryFieldObject[0];
	}

	public static class DescribeSavedQueriesResponse
	{
		public SavedQueryFieldListObject[] fieldLists = new SavedQueryFieldListObject[0];
	}
}
