// Stand-in for the CAD system's Java API (not the real one): base of the errors its own layer reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XPFC extends jxthrowable {

	public XPFC(String message) {
		super(message);
	}

	public String GetMessage() throws jxthrowable {
		return getMessage();
	}
}
