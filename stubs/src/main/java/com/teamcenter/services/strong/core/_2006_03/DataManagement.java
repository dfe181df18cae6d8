// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures of 2006-03.
package com.teamcenter.services.strong.core._2006_03;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.User;

public interface DataManagement
{
	public static class CreateFolderInput
	{
		public String name = "";
		public String desc = "";
	}

	public static class CreateFoldersOutput
	{
		public Folder folder;
	}

	public static class CreateFoldersResponse
	{
		public CreateFoldersOutput[] output = new CreateFoldersOutput[0];
		public ServiceData serviceData;
	}

	public static class CreateRelationsResponse
	{
		public ServiceData serviceData;
	}

	public static class ObjectOwner
	{
		public ModelObject object;
		public User owner;
		public Group group;
	}

	public static class Relationship
	{
		public String relationType = "";
		public ModelObject primaryObject;
		public ModelObject secondaryObject;
		public ModelObject userData;
	}

	public static class GenerateItemIdsAndInitialRevisionIdsProperties
	{
		public String itemType = "";
		public int count;
	}

	public static class ItemIdsAndInitialRevisionIds
	{
		public String newItemId = "";
		public String newRevId = "";
	}

	/** outputItemIdsAndInitialRevisionIds: the index of each input to the ids made for it. */
	public static class GenerateItemIdsAndInitialRevisionIdsResponse
	{
		public Map<BigInteger, ItemIdsAndInitialRevisionIds[]> outputItemIdsAndInitialRevisionIds = new HashMap<>();
		public ServiceData serviceData;
	}
}
