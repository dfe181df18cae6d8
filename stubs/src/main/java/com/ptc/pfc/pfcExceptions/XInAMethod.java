// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XInAMethod extends XPFC {

	private final String value;

	public XInAMethod(String value, String message) {
		super(message);
		this.value = value;
	}

	public String GetMethodName() throws jxthrowable {
		return value;
	}
}
