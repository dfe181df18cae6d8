/*
 * Runs a session update for the roots value passed to the constructor, forwarding it unchanged to
 * Operations.update(int).
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class UpdateSessionActionListener extends PEAbstractCommandActionListener
{

	private int _roots;
	
	public UpdateSessionActionListener(int roots)
	{
		super();
		_roots = roots;
	}

    /**
     * This is where update will occur.
     */
    @Override
	protected void executePECommand()
	{
		Operations.update(_roots);
	}
}
