// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2007-12.
package com.teamcenter.services.strong.core._2007_12;

import com.teamcenter.soa.client.model.ServiceData;

public interface Session {
	ServiceData setUserSessionState(StateNameValue[] pairs);

	class StateNameValue {
		public String name;
		public String value;
	}
}
