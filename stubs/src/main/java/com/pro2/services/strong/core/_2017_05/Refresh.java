// Stand-in for the PLM server's SOA client API (not the real one): structures of the custom Refresh service of 2017-05.
package com.pro2.services.strong.core._2017_05;

import com.pro2.services.strong.core._2015_10.Update;
import com.teamcenter.soa.client.model.ServiceData;

public interface Refresh
{
	public static class RefreshInputData extends Update.FindOutOfDateDataset
	{
	}

	public static class RefreshResponse
	{
		public Update.OutOfDateDatasetOutput[] output = new Update.OutOfDateDatasetOutput[0];
		public ServiceData serviceData;
	}
}
