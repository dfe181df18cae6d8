// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XSequenceTooLong extends XPFC {

	private final int value;

	public XSequenceTooLong(int value, String message) {
		super(message);
		this.value = value;
	}

	public int GetMaxLength() throws jxthrowable {
		return value;
	}
}
