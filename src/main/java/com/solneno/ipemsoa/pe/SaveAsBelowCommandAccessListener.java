/*
 * Reports whether the Save As Below popup command is available, answering each access query
 * through PopupHelper with the session stored at construction.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

public class SaveAsBelowCommandAccessListener extends DefaultUICommandAccessListener
{
	private Session _session;
	
	public SaveAsBelowCommandAccessListener(Session currentSession)
	{
		_session = currentSession;
	}

	@Override
	public CommandAccess OnCommandAccess(boolean AllowErrorMessages)
	{
		CommandAccess result;
		// PopupHelper alone decides; this listener adds no checks.
		result = PopupHelper.canSaveAsBelowDisplayPopupMenu(_session);
		return result;
	}

}
