package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Cancel check out listener for IPEMSOA
 * 
 */
public class CancelCheckOutActionListener
    extends PEAbstractCommandActionListener
{

    //==================================================
    // Abstract methods from PEAbstractCommandActionListener
    //==================================================

    protected void executePECommand()
    {
        // Forwards the Cancel Check Out command to the shared operation.
        Operations.cancelCheckOut();
    }

}
