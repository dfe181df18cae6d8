// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.cipjava;

public class XInvalidSeqIndex extends jxthrowable {

	public XInvalidSeqIndex(String message) {
		super(message);
	}
}
