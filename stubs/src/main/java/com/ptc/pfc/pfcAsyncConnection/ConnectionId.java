// Stand-in for the CAD system's Java API (not the real one): names a running session.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;

public class ConnectionId {

	private final String externalRep;

	ConnectionId(String externalRep) {
		this.externalRep = externalRep;
	}

	public String GetExternalRep() throws jxthrowable {
		return externalRep;
	}
}
