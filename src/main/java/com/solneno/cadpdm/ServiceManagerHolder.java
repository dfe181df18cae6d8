/*
 * Keeps one process-wide ServiceManager in a static field. get returns it or throws
 * ProgrammerException when none is stored, and isInitialized reports whether one is stored.
 */
package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;

/**
 * Holds the ServiceManager object and controls its setting and retrieval.
 */
public class ServiceManagerHolder
{
    private static ServiceManager _sm = null ;

    private ServiceManagerHolder()
    {
    }

    public static ServiceManager get() throws ProgrammerException
    {
        if ( _sm == null )
        {
            throw new ProgrammerException( "No ServiceManager object." ) ;
        }

        return _sm ;
    }

    /**
     * Passing null always succeeds and clears the holder so a new manager can be set later; a
     * second non-null set while one is held throws.
     */
    public static void set( ServiceManager sm ) throws ProgrammerException
    {
        // can't set if already set
        if ( _sm != null && sm != null )
        {
            throw new ProgrammerException( "ServiceManager already exists." ) ;
        }

        _sm = sm ;
    }

    public static boolean isInitialized()
    {
        return (_sm != null) ;
    }
}
