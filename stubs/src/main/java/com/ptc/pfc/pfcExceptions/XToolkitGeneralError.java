// Stand-in for the CAD system's Java API (not the real one): toolkit error code -1.
package com.ptc.pfc.pfcExceptions;

public class XToolkitGeneralError extends XToolkitError {

	public XToolkitGeneralError(String function, String message) {
		super(function, -1, message);
	}
}
