/*
 * Lets a dialog model close the dialog that shows it.
 */
package com.solneno.gui;

public interface AlertDialogView {

    void close();
}
