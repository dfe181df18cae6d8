// Stand-in for the CAD system's Java API (not the real one): a string longer than its maximum.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XStringTooLong extends XPFC {

	private final String string;
	private final int max;

	public XStringTooLong(String string, int max) {
		super("String longer than " + max + ": " + string);
		this.string = string;
		this.max = max;
	}

	public String GetString() throws jxthrowable {
		return string;
	}

	public int GetMaxLength() throws jxthrowable {
		return max;
	}
}
