// Stand-in for the CAD system's Java API (not the real one): toolkit error code -3.
package com.ptc.pfc.pfcExceptions;

public class XToolkitUserAbort extends XToolkitError {

	public XToolkitUserAbort(String function, String message) {
		super(function, -3, message);
	}
}
