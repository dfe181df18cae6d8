// Stand-in for the CAD system's Java API (not the real one): a toolkit function failed with an error code.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XToolkitError extends XPFC {

	private final String function;
	private final int code;

	public XToolkitError(String function, int code, String message) {
		super(message);
		this.function = function;
		this.code = code;
	}

	public String GetToolkitFunctionName() throws jxthrowable {
		return function;
	}

	public int GetErrorCode() throws jxthrowable {
		return code;
	}
}
