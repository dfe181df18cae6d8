/*
 * Runs the include-in-BOM popup command by showing the checkout reminder and then setting the BOM
 * exclusion to false on the stored session.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcSession.Session;

public class IncludeBOMCommandActionListener extends DefaultUICommandActionListener {

	private Session _session;

	public IncludeBOMCommandActionListener(
			Session currentSession) {

		_session = currentSession;

	}

	public void OnCommand() throws jxthrowable {

		setIncludeBOMAttributes();

	}

	/**
	 * This mirrors the exclude action in the same order: the reminder first, then the exclusion
	 * change with false.
	 */
	private void setIncludeBOMAttributes() throws jxthrowable {

		PopupHelper.doCheckoutReminder(_session);

		PopupHelper.changeBOMExclusion(false, _session);

	}

}
