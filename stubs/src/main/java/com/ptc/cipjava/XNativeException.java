// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.cipjava;

public class XNativeException extends jxthrowable {

	public XNativeException(String message) {
		super(message);
	}
}
