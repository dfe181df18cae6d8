/*
 * Starts an update through Operations.update() with no arguments whenever the PE command framework
 * runs this command; the listener keeps no state.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class UpdateDirectoryActionListener extends PEAbstractCommandActionListener
{

	public UpdateDirectoryActionListener()
	{
		super();
	}

    /**
     * This is where update will occur.
     */
    @Override
	protected void executePECommand()
	{
		Operations.update();
	}
}
