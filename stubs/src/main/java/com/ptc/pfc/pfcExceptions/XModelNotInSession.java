// Stand-in for the CAD system's Java API (not the real one): the model asked for is not in session.
package com.ptc.pfc.pfcExceptions;

public class XModelNotInSession extends XPFC {

	public XModelNotInSession(String message) {
		super(message);
	}
}
