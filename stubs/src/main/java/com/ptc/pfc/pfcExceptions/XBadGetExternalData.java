// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XBadGetExternalData extends XPFC {

	private final Object value;

	public XBadGetExternalData(Object value, String message) {
		super(message);
		this.value = value;
	}

	public Object GetType() throws jxthrowable {
		return value;
	}
}
