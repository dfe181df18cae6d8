// Stand-in for the CAD system's Java API (not the real one): adapter for a command's action.
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.jxthrowable;

public abstract class DefaultUICommandActionListener implements UICommandActionListener {

	public abstract void OnCommand() throws jxthrowable;
}
