// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2008-03.
package com.teamcenter.services.strong.core._2008_03;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ServiceData;

public interface Session {
	ConnectResponse connect(String featureId, String action) throws ServiceException;

	class ConnectResponse {
		public int outputVal;
		public ServiceData serviceData;
	}
}
