/*
 * Runs the exclude-from-BOM popup command by first showing the checkout reminder and then setting
 * the BOM exclusion to true on the stored session.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

public class ExcludeBOMCommandActionListener extends DefaultUICommandActionListener {

	private Session _session;

	public ExcludeBOMCommandActionListener(
			Session currentSession) {

		_session = currentSession;

	}

	public void OnCommand() throws jxthrowable {

		setExcludeBOMAttributes();

	}

	/**
	 * The reminder is shown before the exclusion change, so the user is prompted before any
	 * parameter is modified.
	 */
	private void setExcludeBOMAttributes() throws jxthrowable {

		PopupHelper.doCheckoutReminder(_session);

		PopupHelper.changeBOMExclusion(true, _session);

	}

}
