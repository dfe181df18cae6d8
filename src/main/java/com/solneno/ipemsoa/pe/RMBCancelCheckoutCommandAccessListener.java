package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

/**
 * This is the RMB command Access Listener for the Cancel Checkout command.
 * 
 */
public class RMBCancelCheckoutCommandAccessListener extends
        DefaultUICommandAccessListener
{

    /**
     * Session captured at construction and used on every access check.
     */
    private Session _session;

    public RMBCancelCheckoutCommandAccessListener (Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

    /**
     * Visibility of the popup entry is decided entirely by PopupHelper; the error message flag is
     * ignored.
     */
    public CommandAccess OnCommandAccess (boolean AllowErrorMessages)
    {
        CommandAccess result;
        result = PopupHelper.canCancelCheckoutDisplayPopupMenu(_session);
        return result;
    }

}
