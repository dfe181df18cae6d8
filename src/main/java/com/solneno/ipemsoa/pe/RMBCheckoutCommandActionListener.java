package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Action Listener for the Checkout command.
 * 
 */
public class RMBCheckoutCommandActionListener extends
        DefaultUICommandActionListener
{
	private Session _session;
	
    public RMBCheckoutCommandActionListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

    /**
     * Runs checkout of the popup selection through PopupHelper; jxthrowable propagates unchanged.
     */
    public void OnCommand () throws jxthrowable
    {
        doCheckouts();
    }

    private void doCheckouts() throws jxthrowable
    {
        PopupHelper.doCheckouts(_session);
    }

}
