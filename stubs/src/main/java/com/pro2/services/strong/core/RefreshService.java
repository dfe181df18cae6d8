// Stand-in for the PLM server's SOA client API (not the real one): the custom service that finds what the datasets a
// client holds are now in the in-process store (the same check as UpdateService.findOutOfDateDatasets).
package com.pro2.services.strong.core;

import com.pro2.services.strong.core._2017_05.Refresh.RefreshInputData;
import com.pro2.services.strong.core._2017_05.Refresh.RefreshResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;

public class RefreshService extends UpdateService
{
	protected RefreshService(Connection connection)
	{
		super(connection);
	}

	public static RefreshService getService(Connection connection)
	{
		return new RefreshService(connection);
	}

	public RefreshResponse refreshOutOfDateModels(RefreshInputData[] inputs)
	{
		RefreshResponse r = new RefreshResponse();
		r.serviceData = new ServiceData();
		r.output = check(r.serviceData, inputs);
		return r;
	}
}
