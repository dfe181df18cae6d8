// Stand-in for the PLM server's SOA client API (not the real one): a TCCS environment (none exist here, see Connection.getEnvironments).
package com.teamcenter.net.tcserverproxy.admin;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Environment {
	private final String name;
	private final Map<String, Properties> services = new HashMap<>();

	public Environment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The properties of a service of the environment (e.g. "sso" with "id"), null if none. */
	public Properties getService(String service) {
		return services.get(service);
	}
}
