// Stand-in for the CAD system's Java API (not the real one): toolkit error code -5.
package com.ptc.pfc.pfcExceptions;

public class XToolkitAmbiguous extends XToolkitError {

	public XToolkitAmbiguous(String function, String message) {
		super(function, -5, message);
	}
}
