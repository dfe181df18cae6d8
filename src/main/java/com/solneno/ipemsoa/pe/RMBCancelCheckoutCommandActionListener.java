package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Action Listener for the Cancel Checkout command.
 * 
 */
public class RMBCancelCheckoutCommandActionListener extends
    DefaultUICommandActionListener
{
	private Session _session;

	public RMBCancelCheckoutCommandActionListener(Session currentSession)
	{
		// set internal variables from the parameters.
		_session = currentSession;
	}

	/**
	 * Errors from PopupHelper propagate as jxthrowable to the caller of OnCommand.
	 */
	public void OnCommand () throws jxthrowable
	{
		doCancelCheckouts();
	}

	private void doCancelCheckouts() throws jxthrowable
	{
		PopupHelper.doCancelCheckouts(_session);
	}

}
