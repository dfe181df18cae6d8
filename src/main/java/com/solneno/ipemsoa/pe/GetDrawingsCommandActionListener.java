/*
 * Runs the get-drawings popup command by passing the session given at construction to
 * PopupHelper.doGetDrawings.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

public class GetDrawingsCommandActionListener extends DefaultUICommandActionListener {

	private Session _session;

	public GetDrawingsCommandActionListener(
			Session currentSession) {

		_session = currentSession;

	}

	public void OnCommand() throws jxthrowable {

		doGetDrawings();

	}

	/**
	 * A jxthrowable from PopupHelper is not caught and propagates out of OnCommand.
	 */
	private void doGetDrawings() throws jxthrowable {
		
		PopupHelper.doGetDrawings(_session);
		
	}

}
