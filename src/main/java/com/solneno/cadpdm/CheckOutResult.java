/*
 * Holds a checkout's outcome: the collection, a completion flag, the completed and skipped
 * checkouts and opens, and flags recording whether skips were alerted.
 */
package com.solneno.cadpdm;

import java.util.Collection;

public class CheckOutResult extends CommandResult
{
    
    public CheckOutCollection c = null;
    
    public boolean completed = false;
    
    public Collection completedCheckOut = null;
    
    public Collection completedOpen = null;
    
    public boolean skippedCheckOutAlerted = false;

    public Collection skippedCheckOut = null;
    
    public boolean skippedOpenAlerted = false;
    
    public Collection skippedOpen = null;
}
