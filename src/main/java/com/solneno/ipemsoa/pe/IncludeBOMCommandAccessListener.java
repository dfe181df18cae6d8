/*
 * Decides whether the include-in-BOM popup command is offered, using the same PopupHelper check as
 * the exclude listener but with the exclusion parameter's false value.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.pe.PEParameterHelper;

public class IncludeBOMCommandAccessListener extends DefaultUICommandAccessListener {

	private Session _session;

	public IncludeBOMCommandAccessListener( 
			Session currentSession) {
		
		_session = currentSession;

	}

	/**
	 * Only the parameter value differs from the exclude listener, so the two menu entries depend
	 * on opposite values of the same exclusion parameter.
	 */
	public CommandAccess OnCommandAccess(boolean AllowErrorMessages) {

		return PopupHelper.canIncludeOrExcludeDisplayPopupMenu(_session, 
				PEParameterHelper.getExclusionParameterName(), 
				PEParameterHelper.getExclusionParameterValueFalse());

	}

}
