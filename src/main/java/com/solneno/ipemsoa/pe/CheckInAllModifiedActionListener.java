/*
 * Command listener whose executePECommand hook calls Operations.checkInAllModified and does
 * nothing else.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class CheckInAllModifiedActionListener extends PEAbstractCommandActionListener
{
    protected void executePECommand()
    {
        Operations.checkInAllModified();
    }
}
