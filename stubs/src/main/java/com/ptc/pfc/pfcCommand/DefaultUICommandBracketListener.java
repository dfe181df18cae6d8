// Stand-in for the CAD system's Java API (not the real one): adapter told before and after a command runs; the
// program overrides the ones it wants, the others do nothing.
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public class DefaultUICommandBracketListener implements ActionListener {

	public void OnBeforeCommand() throws jxthrowable {
	}

	public void OnAfterCommand() throws jxthrowable {
	}
}
