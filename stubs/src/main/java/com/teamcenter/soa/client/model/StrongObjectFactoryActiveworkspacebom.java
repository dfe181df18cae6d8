// Stand-in for the PLM server's SOA client API (not the real one): registration of the Active Workspace
// BOM strong classes.
package com.teamcenter.soa.client.model;

public class StrongObjectFactoryActiveworkspacebom {
	/** The store finds strong classes by type name (Store.newInstance): there is nothing to register. */
	public static void init() {
	}
}
