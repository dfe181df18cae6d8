// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XUnknownModelExtension extends XPFC {

	private final String value;

	public XUnknownModelExtension(String value, String message) {
		super(message);
		this.value = value;
	}

	public String GetExtension() throws jxthrowable {
		return value;
	}
}
