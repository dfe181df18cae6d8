/*
 * Command listener whose executePECommand hook passes the check-in of modified models to the
 * shared Operations entry point.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Checks in the modified models.
 */
public class CheckInActionListener extends PEAbstractCommandActionListener
{
    protected void executePECommand()
    {
        Operations.checkInModified();
    }
}
