package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Access Listener for the Checkout History command.
 * 
 */
public class RMBCheckoutHistoryCommandAccessListener extends
        DefaultUICommandAccessListener
{
	private Session _session;
	
    public RMBCheckoutHistoryCommandAccessListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

    /**
     * Access comes from PopupHelper for the stored session; AllowErrorMessages is not consulted.
     */
    public CommandAccess OnCommandAccess (boolean AllowErrorMessages)
    {
        CommandAccess result;
        result = PopupHelper.canCheckoutHistoryDisplayPopupMenu(_session);
        return result;
    }

}
