// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2008-06.
package com.teamcenter.services.strong.core._2008_06;

import com.teamcenter.soa.client.model.ServiceData;

public interface Session {
	GetDisplayStringsResponse getDisplayStrings(String[] keys);

	class DisplayString {
		public String key;
		public String value;
	}

	class GetDisplayStringsResponse {
		public DisplayString[] output;
		public ServiceData serviceData;
	}
}
