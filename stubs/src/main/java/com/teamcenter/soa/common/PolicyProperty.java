// Stand-in for the PLM server's SOA client API (not the real one): a property named in a property policy, with its modifiers.
package com.teamcenter.soa.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolicyProperty {
	private final String name;
	private final Map<String, Boolean> modifiers = new LinkedHashMap<>();

	public PolicyProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setModifier(String modifier, boolean value) {
		modifiers.put(modifier, value);
	}

	public List<String> getModifierNames() {
		return new ArrayList<>(modifiers.keySet());
	}

	public boolean getBooleanModifier(String modifier) {
		return Boolean.TRUE.equals(modifiers.get(modifier));
	}
}
