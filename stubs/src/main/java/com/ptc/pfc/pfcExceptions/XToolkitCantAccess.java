// Stand-in for the CAD system's Java API (not the real one): toolkit error code -4.
package com.ptc.pfc.pfcExceptions;

public class XToolkitCantAccess extends XToolkitError {

	public XToolkitCantAccess(String function, String message) {
		super(function, -4, message);
	}
}
