package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Action Listener for the Checkout History command.
 * 
 */
public class RMBCheckoutHistoryCommandActionListener extends
        DefaultUICommandActionListener
{
	private Session _session;
	
    public RMBCheckoutHistoryCommandActionListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

    /**
     * Shows checkout history via PopupHelper; any jxthrowable propagates to the caller.
     */
    public void OnCommand () throws jxthrowable
    {
        doCheckoutHistory();
    }

    private void doCheckoutHistory() throws jxthrowable
    {
        PopupHelper.doCheckoutHistory(_session);
    }

}
