/*
 * Runs Save As from the popup menu: OnCommand calls doSaveAs, which passes the stored session to
 * PopupHelper.doSaveAs and lets any jxthrowable propagate.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

public class SaveAsCommandActionListener extends DefaultUICommandActionListener
{
	private Session _session;
	
    public SaveAsCommandActionListener(Session currentSession)
    {
        // set internal variables from the parameters.
        _session = currentSession;
    }

	public void OnCommand () throws jxthrowable
    {
        doSaveAs();
    }
	
	private void doSaveAs() throws jxthrowable
	{
		PopupHelper.doSaveAs(_session);
	}

}
