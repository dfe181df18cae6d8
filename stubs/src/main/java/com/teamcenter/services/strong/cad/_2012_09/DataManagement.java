// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement structures of 2012-09 (part and
// dataset inputs as of 2010-09).
package com.teamcenter.services.strong.cad._2012_09;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.services.PropertyMaps;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Folder;

public interface DataManagement extends com.teamcenter.services.strong.cad._2010_09.DataManagement
{
	/** boReference names the object to update; without it an object of type boName is created. */
	public static class CreateOrUpdateInput extends PropertyMaps
	{
		public ModelObject boReference;
		public Map<String, CreateOrUpdateInput[]> compoundCreateOrUpdateInput = new HashMap<>();
	}

	public static class ExtraObjectInfo
	{
		public String clientId = "";
		public String relationTypeName = "";
		public CreateOrUpdateInput createOrUpdateInput = new CreateOrUpdateInput();
	}

	public static class ItemInfo
	{
		public CreateOrUpdateInput createOrUpdateInput = new CreateOrUpdateInput();
		public Folder folder;
		public ExtraObjectInfo[] itemExtraObject = new ExtraObjectInfo[0];
		public ExtraObjectInfo[] itemRevisionExtraObject = new ExtraObjectInfo[0];
	}

	public static class NamedReferenceObjectInfo
	{
		public String namedReferenceName = "";
		public String namedReferenceType = "";
		public CreateOrUpdateInput createOrUpdateInput = new CreateOrUpdateInput();
	}
}
