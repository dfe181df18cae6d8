// Stand-in for the CAD system's Java API (not the real one): toolkit error code -2.
package com.ptc.pfc.pfcExceptions;

public class XToolkitBadInputs extends XToolkitError {

	public XToolkitBadInputs(String function, String message) {
		super(function, -2, message);
	}
}
