package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.solneno.util.LogHolder;

/**
 * Description:
 * Base class for all command action listeners.
 */
public abstract class PEAbstractCommandActionListener extends DefaultUICommandActionListener{
	
	/**
	 * Every Throwable is caught and logged so a failing command never reaches the caller that
	 * invoked it.
	 */
	public void OnCommand() {

		try {
			executePECommand();			
		} catch (Throwable e) {
			LogHolder.log(e);
		}
	}
	
	/**
	 * User defined function that runs when this command action listener is invoked.
	 */
	protected abstract void executePECommand();

}
