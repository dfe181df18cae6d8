// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement part and dataset inputs of 2010-09,
// with the fields the 2012-09 inputs add (one class serves both versions).
package com.teamcenter.services.strong.cad._2010_09;

import com.teamcenter.services.strong.cad._2008_06.DataManagement.AttributeInfo;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.ItemRevInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.CreateOrUpdateInput;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.ExtraObjectInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.ItemInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.NamedReferenceObjectInfo;
import com.teamcenter.soa.client.model.strong.Dataset;

public interface DataManagement
{
	public static class DatasetFileInfo
	{
		public String clientId = "";
		public String fileName = "";
		public String namedReferencedName = "";
		public boolean isText;
		public boolean allowReplace;
	}

	/** A dataset to create or update: either dataset/name/type (2010-09) or createOrUpdateInput (2012-09). */
	public static class DatasetInfo
	{
		public String clientId = "";
		public Dataset dataset;
		public String name = "";
		public String type = "";
		public String itemRevRelationName = "";
		public boolean createNewVersion;
		public DatasetFileInfo[] datasetFileInfos = new DatasetFileInfo[0];
		public AttributeInfo[] mappingAttributes = new AttributeInfo[0];
		public CreateOrUpdateInput createOrUpdateInput = new CreateOrUpdateInput();
		public ExtraObjectInfo[] extraObject = new ExtraObjectInfo[0];
		public NamedReferenceObjectInfo[] namedReferenceObjectInfos = new NamedReferenceObjectInfo[0];
		public String namedReferencePreference = "";
	}

	/**
	 * An item, its revision and their datasets: itemRevInput (2010-09, set by the caller) or itemInput (2012-09,
	 * filled in place).
	 */
	public static class PartInfo
	{
		public String clientId = "";
		public ItemRevInfo itemRevInput;
		public ItemInfo itemInput = new ItemInfo();
		public DatasetInfo[] datasetInput = new DatasetInfo[0];
	}
}
