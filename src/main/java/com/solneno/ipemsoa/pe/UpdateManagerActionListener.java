/*
 * Starts one of two operations, chosen by the OperationType given at construction.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class UpdateManagerActionListener extends PEAbstractCommandActionListener
{

	private OperationType _type;

	public UpdateManagerActionListener(OperationType type)
	{
		super();
		_type = type;
	}

    /**
     * This is where update will occur.
     */
    @Override
	protected void executePECommand()
	{
    	// SYNC starts an update and MANAGER starts the manager; any other type, or null, does
    	// nothing.
    	if (_type == OperationType.SYNC)
    		Operations.startUpdate();
    	else if (_type == OperationType.MANAGER)
    		Operations.startManager();
	}
}
