/*
 * Shows each non-null status message in the message window, passing fixed file and key arguments
 * with the text.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractAlertHandler;
import com.solneno.cadpdm.pe.PEMessageWindow;

class AlertHandlerImpl extends AbstractAlertHandler {

	@Override
	public void statusMessage(String msg) {
		// A null message is ignored, so nothing is displayed for it.
		if (msg != null)
			PEMessageWindow.display("txd_imanmsg.txt", "txd_iManGeneral",
				new Object[]{msg});
	}

}
