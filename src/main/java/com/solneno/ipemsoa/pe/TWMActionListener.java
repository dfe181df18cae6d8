/*
 * Runs Operations.cacheManager when the PE command base class calls executePECommand; the listener
 * holds no state.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Cache manager command 
 */
public class TWMActionListener extends PEAbstractCommandActionListener
{

    /**
     * Opens the cache manager.
     */
    @Override
    protected void executePECommand ()
    {
        Operations.cacheManager();
    }
}
