// Stand-in for the PLM server's SOA client API (not the real one): one value of a list of values.
package com.teamcenter.soa.client.model;

public class LovValue {
	private final Object value;
	private final String description;

	LovValue(Object value, String description) {
		this.value = value;
		this.description = description;
	}

	public Object getValue() {
		return value;
	}

	public String getDisplayValue() {
		return Property.display(value);
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayDescription() {
		return description;
	}

	public boolean hasDescription() {
		return description != null && !description.isEmpty();
	}
}
