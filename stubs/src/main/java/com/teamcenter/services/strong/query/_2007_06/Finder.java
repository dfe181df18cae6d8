// Stand-in for the PLM server's SOA client API (not the real one): Finder structures of 2007-06.
package com.teamcenter.services.strong.query._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.User;

public interface Finder
{
	/** Empty or null fields do not restrict; names may hold the wildcards * and ?. */
	public static class WSOFindCriteria
	{
		public String objectType = "";
		public String objectName = "";
		public User owner;
		public Group group;
		public String scope = "";
	}

	public static class WSOFindSet
	{
		public WSOFindCriteria[] criterias = new WSOFindCriteria[0];
	}

	public static class FindWorkspaceObjectsOutput
	{
		public int findSetIndex;
		public ModelObject[] foundObjects = new ModelObject[0];
	}

	public static class FindWorkspaceObjectsResponse
	{
		public FindWorkspaceObjectsOutput[] outputList = new FindWorkspaceObjectsOutput[0];
		public ServiceData serviceData;
	}
}
