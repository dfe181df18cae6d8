/*
 * Runs Save As Below from the popup menu by handing the session captured at construction to
 * PopupHelper.doSaveAsBelow; any jxthrowable it raises propagates to the caller.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

public class SaveAsBelowCommandActionListener extends DefaultUICommandActionListener
{
	private Session _session;
	
	public SaveAsBelowCommandActionListener(Session currentSession)
	{
		_session = currentSession;
	}

	@Override
	public void OnCommand() throws jxthrowable
	{
		doSaveAsBelow();
	}

	private void doSaveAsBelow() throws jxthrowable
	{
		PopupHelper.doSaveAsBelow(_session);		
	}

}
