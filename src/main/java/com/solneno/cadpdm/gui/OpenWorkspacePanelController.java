package com.solneno.cadpdm.gui;

/**
 * Controller for OpenWorkspacePanel.
 */

public interface OpenWorkspacePanelController
{
    
   /**
    * Change value of Item ID parameter.
    * 
    * @param isEnable new state of Item ID parameter
    */
    void changeOptionsState(boolean isEnable);

    /**
     * 
     * @return value of Item ID parameter
     */
    String getItemIdFromSelection();
}
