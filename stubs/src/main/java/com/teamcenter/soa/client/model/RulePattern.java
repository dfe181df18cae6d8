// Stand-in for the PLM server's SOA client API (not the real one): one pattern of a naming rule.
package com.teamcenter.soa.client.model;

public class RulePattern {
	private final String pattern;

	public RulePattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
