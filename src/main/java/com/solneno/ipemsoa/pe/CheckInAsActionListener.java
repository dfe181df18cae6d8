/*
 * Command listener whose executePECommand hook calls Operations.checkInAs with false for all three
 * flags.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class CheckInAsActionListener extends PEAbstractCommandActionListener
{
    protected void executePECommand()
    {
        Operations.checkInAs(false, false, false);
    }
}
