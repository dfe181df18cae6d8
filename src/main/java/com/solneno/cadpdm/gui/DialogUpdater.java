/*
 * Single-method callback that asks a dialog to refresh itself.
 */
package com.solneno.cadpdm.gui;

public interface DialogUpdater {
    public void update();
}
