/*
 * Command listener whose executePECommand hook calls Operations.checkInAllCheckOuts and does
 * nothing else.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

public class CheckInAllCheckOutsActionListener extends PEAbstractCommandActionListener
{
    protected void executePECommand()
    {
        Operations.checkInAllCheckOuts();
    }
}
