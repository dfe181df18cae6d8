// Stand-in for the PLM server's SOA client API (not the real one): a type of a property policy and its properties.
package com.teamcenter.soa.common;

import java.util.LinkedHashSet;
import java.util.Set;

public class PolicyType {
	private final String name;
	private final Set<PolicyProperty> properties = new LinkedHashSet<>();

	public PolicyType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addProperty(PolicyProperty property) {
		properties.add(property);
	}

	public Set<PolicyProperty> getProperties() {
		return properties;
	}
}
