// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement structures of 2008-06.
package com.teamcenter.services.strong.cad._2008_06;

import com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetFileInfo;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface DataManagement
{
	public static class AttributeInfo
	{
		public String name = "";
		public String[] values = new String[0];
	}

	public static class ItemRevInfo
	{
		public ItemRevision itemRevision;
		public AttributeInfo[] attrList = new AttributeInfo[0];
	}

	public static class DatasetFileTicketInfo
	{
		public String ticket = "";
		public DatasetFileInfo datasetFileInfo = new DatasetFileInfo();
	}

	public static class CommitDatasetFileInfo
	{
		public Dataset dataset;
		public DatasetFileTicketInfo[] datasetFileTicketInfos = new DatasetFileTicketInfo[0];
	}

	public static class DatasetOutput
	{
		public String clientId = "";
		public Dataset dataset;
		public CommitDatasetFileInfo[] commitInfo = new CommitDatasetFileInfo[0];
	}

	public static class CreateOrUpdatePartsOutput
	{
		public String clientId = "";
		public Item item;
		public ItemRevision itemRev;
		public DatasetOutput[] datasetOutput = new DatasetOutput[0];
	}

	public static class CreateOrUpdatePartsResponse
	{
		public CreateOrUpdatePartsOutput[] output = new CreateOrUpdatePartsOutput[0];
		public ServiceData serviceData;
	}
}
