package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PENewModelActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Action listener for a new command.
 */
public class NewModelActionListener extends PENewModelActionListener
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected void newModel ()
    {
        // Passes false to newModel; the flag's meaning is defined in Operations.
        Operations.newModel(false);
    }
}
