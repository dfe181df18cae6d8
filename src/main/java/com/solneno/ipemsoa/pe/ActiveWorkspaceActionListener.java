/*
 * Implements the executePECommand hook of PEAbstractCommandActionListener by handing off to the
 * static Operations.showInActiveWorkspace; the listener keeps no state of its own.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Active Workspace listener for IPEMSOA
 * 
 */
public class ActiveWorkspaceActionListener
    extends PEAbstractCommandActionListener
{

    //==================================================
    // Abstract methods from PEAbstractCommandActionListener
    //==================================================

    protected void executePECommand()
    {
        Operations.showInActiveWorkspace();
    }


}
