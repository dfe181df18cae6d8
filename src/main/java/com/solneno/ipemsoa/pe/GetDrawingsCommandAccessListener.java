/*
 * Decides whether the get-drawings popup command is available by passing the stored session to
 * PopupHelper.canGetDrawingsDisplayPopupMenu.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;

public class GetDrawingsCommandAccessListener extends DefaultUICommandAccessListener {

	private Session _session;

	public GetDrawingsCommandAccessListener(Session currentSession) {

		_session = currentSession;

	}

	/**
	 * The AllowErrorMessages flag is ignored, so the result depends only on PopupHelper.
	 */
	public CommandAccess OnCommandAccess(boolean AllowErrorMessages) {

		return PopupHelper.canGetDrawingsDisplayPopupMenu(_session);

	}

}
