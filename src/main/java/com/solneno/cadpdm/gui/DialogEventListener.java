/*
 * Callback reporting whether a dialog was closed with OK or Cancel.
 */
package com.solneno.cadpdm.gui;

public interface DialogEventListener {

    public enum DialogEvent {
        DIALOG_CLOSED_WITH_OK,
        DIALOG_CLOSED_WITH_CANCEL;
    }

    public void update(DialogEvent event);


}
