// Stand-in for the PLM server's SOA client API (not the real one): RulePattern.
package com.teamcenter.soa.client.model;

public class RulePattern {
}
