// Stand-in for the PLM server's SOA client API (not the real one): SavedQuery structures of 2007-06.
package com.teamcenter.services.strong.query._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;

public interface SavedQuery
{
	/** maxNumToReturn below 1: no limit. */
	public static class SavedQueryInput
	{
		public ImanQuery query;
		public String[] entries = new String[0];
		public String[] values = new String[0];
		public int maxNumToReturn;
	}

	public static class SavedQueryResults
	{
		public ModelObject[] objects = new ModelObject[0];
	}

	public static class ExecuteSavedQueriesResponse
	{
		public SavedQueryResults[] arrayOfResults = new SavedQueryResults[0];
		public ServiceData serviceData;
	}
}
