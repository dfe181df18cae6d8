// Stand-in for the CAD system's Java API (not the real one): decides whether a command can run now.
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public abstract class DefaultUICommandAccessListener implements ActionListener {

	public abstract CommandAccess OnCommandAccess(boolean allowErrorMessages) throws jxthrowable;
}
