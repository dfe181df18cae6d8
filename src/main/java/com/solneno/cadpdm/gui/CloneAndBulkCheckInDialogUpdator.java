/*
 * Callback interface for starting a progress monitor with a text and ending it.
 */
package com.solneno.cadpdm.gui;

public interface CloneAndBulkCheckInDialogUpdator
{
    void startMonitor(String text);

    void endMonitor();
}
