/*
 * Decides whether the Save As popup command is available; each access query asks
 * PopupHelper.canSaveAsDisplayPopupMenu using the session passed to the constructor.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

public class SaveAsCommandAccessListener extends DefaultUICommandAccessListener
{
	private Session _session;
	
    public SaveAsCommandAccessListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

	@Override
	public CommandAccess OnCommandAccess(boolean AllowErrorMessages)
	{
        CommandAccess result;
        // The result comes straight from PopupHelper, with no checks added here.
        result = PopupHelper.canSaveAsDisplayPopupMenu(_session);
        return result;
	}

}
