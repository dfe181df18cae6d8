// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XBadArgument extends XPFC {

	private final String value;

	public XBadArgument(String value, String message) {
		super(message);
		this.value = value;
	}

	public String GetArgumentName() throws jxthrowable {
		return value;
	}
}
