package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Update BOM command 
 */
public class UpdateBOMActionListener extends PEAbstractCommandActionListener
{

    private int roots = 1;

    /**
     * The initializer of 1 is always overwritten here, so the caller's value is what gets used.
     */
    public UpdateBOMActionListener(int roots)
    {
        super();
        this.roots = roots;
    }

    /**
     * This is where the CAD update will occur.
     */
    @Override
    protected void executePECommand ()
    {
        // Passes the root count given at construction to the CAD update.
        Operations.updateCAD(roots);
    }
}
