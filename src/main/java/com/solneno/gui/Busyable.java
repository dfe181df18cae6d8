package com.solneno.gui;

/**
 * Interface fuer Objekte die fuer das setzen einer Busymarkierung vorgesehen
 * sind. Markiert das Objekt solange als beschaeftigt, bis auf false gesetzt
 * wird.
 */
public interface Busyable {

    /**
     * Sets the busy flag.
     * @param busy 
     */
    public void setBusy(boolean busy);

    /**
     * Checks if window is busy.
     * @return	true if window is marked as busy
     */
    public boolean isBusy();

    /**
     * Checks if there is an operation pending on this window
     * @return	true if there is an operation pending on this window
     */
    public boolean isOperationPendingOnWindow();
}
