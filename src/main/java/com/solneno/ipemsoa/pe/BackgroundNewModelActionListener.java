/*
 * Implements the executePECommand hook of PEAbstractCommandActionListener by handing off to the
 * static BackgroundOperations.newModel; the listener keeps no state of its own.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.BackgroundOperations;

/**
 * New background model listener for IPEMSOA
 * 
 */
public class BackgroundNewModelActionListener
    extends PEAbstractCommandActionListener
{

    //==================================================
    // Abstract methods from PEAbstractCommandActionListener
    //==================================================

    protected void executePECommand()
    {
        BackgroundOperations.newModel();
    }



}
