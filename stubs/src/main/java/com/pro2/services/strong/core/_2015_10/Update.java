// Stand-in for the PLM server's SOA client API (not the real one): structures of the custom Update service of 2015-10.
package com.pro2.services.strong.core._2015_10;

import java.util.Calendar;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;

public interface Update
{
	/** A dataset as the client last saw it. */
	public static class FindOutOfDateDataset
	{
		public Dataset dataset;
		public Item item;
		public ItemRevision itemRevision;
		public String datasetName = "";
		public String datasetType = "";
		public RevisionRule revisionRule;
		public Calendar lastModDate;
		public boolean isReleased;
		public String checkedOutUser = "";
	}

	/** What the server holds now for one input. */
	public static class OutOfDateDatasetOutput
	{
		public boolean hasError;
		public boolean outOfDate;
		public boolean isRenamed;
		public Item item;
		public ItemRevision itemRevision;
		public Dataset dataset;
	}

	public static class FindOutOfDateDatasetsResponse
	{
		public OutOfDateDatasetOutput[] output = new OutOfDateDatasetOutput[0];
		public ServiceData serviceData;
	}
}
