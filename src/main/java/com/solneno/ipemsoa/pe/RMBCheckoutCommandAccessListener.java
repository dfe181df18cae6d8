package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Access Listener for the Checkout command.
 * 
 */
public class RMBCheckoutCommandAccessListener extends
        DefaultUICommandAccessListener
{
	private Session _session;
	
    public RMBCheckoutCommandAccessListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

    /**
     * Access is decided entirely by PopupHelper for this session; the error message flag is not
     * used.
     */
    public CommandAccess OnCommandAccess (boolean AllowErrorMessages)
    {
        CommandAccess result;
        result = PopupHelper.canCheckoutDisplayPopupMenu(_session);
        return result;
    }

}
