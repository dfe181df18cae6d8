// Stand-in for the PLM server's SOA client API (not the real one): an alternate transport (e.g. "JsonTunnel").
package com.teamcenter.soa.internal.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;

public class Sender {
	private final String name;

	public Sender(String name) {
		this.name = name;
	}

	/** There is no server to tunnel to: every message is refused. */
	public Object invoke(String service, String operation, Object message, Object a, Object b) {
		throw new InternalServerException("No " + name + " server for " + service + "." + operation);
	}

	@Override
	public String toString() {
		return name;
	}
}
