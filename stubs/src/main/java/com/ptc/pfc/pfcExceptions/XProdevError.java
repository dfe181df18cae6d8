// Stand-in for the CAD system's Java API (not the real one): a lower-level function failed with an error code.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XProdevError extends XPFC {

	private final String function;
	private final int code;

	public XProdevError(String function, int code) {
		super(function + " failed: " + code);
		this.function = function;
		this.code = code;
	}

	public String GetDevelopFunctionName() throws jxthrowable {
		return function;
	}

	public int GetErrorCode() throws jxthrowable {
		return code;
	}
}
