/*
 * Holds integer constants 0, 1 and 2; the class cannot be instantiated.
 */
package com.solneno.cadpdm.iman;

public class IManFolderHelper
{
    public static final int NEVER   = 0;
    public static final int NEW     = 1;
    public static final int ALWAYS  = 2;

    private IManFolderHelper()
    {
    }
}
