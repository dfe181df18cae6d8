/*
 * Contract for the data behind an alert dialog: message, title, icons, button labels, extra
 * components, and the button-press callback with its view link.
 */
package com.solneno.gui;

import java.awt.Component;

import javax.swing.Icon;

public interface AlertDialogModel {
    public String getMessage();

    public String[] getButtons();

    public Icon getButtonIcon(int i);
    
    public Icon getIcon();

    public String getTitle();

    public int getPressedButtonIndex();

    public void onButtonPressed(int buttonIndex);

    public void setAlertDialogView(AlertDialogView alertDialogView);

    public Component getMiddleComponent();
    
    public Component getLowerComponent();
    


}
