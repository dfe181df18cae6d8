/*
 * Holds string constants for the plug-in's text and toolbar buttons: the message file name, a menu
 * key, a general message key, and for each button a resource key for its label, a resource key for
 * its help text and an icon image file name. The message file name is also the default for the
 * "pe.messagefile" preference in PropertiesDataTableMediatorImpl. The constants are plain values
 * of an interface, so implementing or referencing the interface gives direct access to them.
 */
package com.solneno.ipemsoa;

/**
 * Provides constants for text resource bundle entries and button icons
 */
public interface PEMessages
{
    /**
     * Default value of the "pe.messagefile" preference set in PropertiesDataTableMediatorImpl,
     * next to "pe.messagedirectory", which defaults to a "text" folder under the class directory.
     */
    String MSG_FILE = "txd_imanmsg.txt";
    String MENU_NAME = "txd_iManMenu";
    /**
     * Each button uses three constants in the same pattern: a _NAME label key, a _HELP tooltip key
     * and an _ICON image file.
     */
    String BTN_TCM_NAME = "txd_cacheManagerBtnName";
    String BTN_TCM_HELP = "txd_cacheManagerBtnHelp";
    String BTN_TCM_ICON = "txd_Manager.png";
    String BTN_CHECKOUT_NAME = "txd_iManCOBtnName";
    String BTN_CHECKOUT_HELP = "txd_iManCOBtnHelp";
    String BTN_CHECKOUT_ICON = "txd_Open.png";
    String BTN_CHECKIN_NAME = "txd_iManCIBtnName";
    String BTN_CHECKIN_HELP = "txd_iManCIBtnHelp";
    String BTN_CHECKIN_ICON = "txd_Save.png";
    String BTN_CHECKIN_ALL_MODIFIED_NAME = "txd_SaveAllModifiedBtnName";
    String BTN_CHECKIN_ALL_MODIFIED_HELP = "txd_SaveAllModifiedBtnHelp";
    String BTN_CHECKIN_ALL_MODIFIED_ICON = "txd_SaveAllModified.png";
    String BTN_CHECKIN_AS_NAME = "txd_iManCIAsBtnName";
    String BTN_CHECKIN_AS_HELP = "txd_iManCIAsBtnHelp";
    String BTN_CHECKIN_AS_ICON = "txd_SaveAs.png";
    String BTN_CHECKIN_ALL_CHECKOUTS_NAME = "txd_iManCIAllCOBtnName";
    String BTN_CHECKIN_ALL_CHECKOUTS_HELP = "txd_iManCIAllCOBtnHelp";
    /**
     * The check-in-all-checkouts and check-in-all buttons share the same icon file, so changing
     * this image changes both.
     */
    String BTN_CHECKIN_ALL_CHECKOUTS_ICON = "txd_SaveAll.png";
    String BTN_CHECKIN_ALL_NAME = "txd_iManCIAllBtnName";
    String BTN_CHECKIN_ALL_HELP = "txd_iManCIAllBtnHelp";
    String BTN_CHECKIN_ALL_ICON = "txd_SaveAll.png";
    String BTN_CANCEL_CHECKOUT_NAME = "txd_iManCOCancelBtnName";
    String BTN_CANCEL_CHECKOUT_HELP = "txd_iManCOCancelBtnHelp";
    String BTN_CANCEL_CHECKOUT_ICON = "txd_CancelCheckout.png";
    /**
     * This triple breaks the naming pattern: the label key has no _NAME suffix and the icon
     * constant is BTN_UPDATE_ATTR_ICON, so searches for it need both spellings.
     */
    String BTN_UPDATE_ATTRS = "txd_iManUpdateAttrsBtnName";
    String BTN_UPDATE_ATTRS_HELP = "txd_iManUpdateAttrsBtnHelp";
    String BTN_UPDATE_ATTR_ICON = "txd_UpdateAttributes.png";
    String BTN_USER_SETTINGS_NAME = "txd_iManUserSettingsBtnName";
    String BTN_USER_SETTINGS_HELP = "txd_iManUserSettingsBtnHelp";
    String BTN_USER_SETTINGS_ICON = "txd_UserSettings.png";
    String BTN_ABOUT_NAME = "txd_iManAboutBtnName";
    String BTN_ABOUT_HELP = "txd_iManAboutBtnHelp";
    String BTN_ABOUT_ICON = "txd_About.png";
    
    // Active Workspace button
    String BTN_ACTIVE_WORKSPACE_NAME = "txd_ActiveWorkspaceBtnName";
    String BTN_ACTIVE_WORKSPACE_HELP = "txd_ActiveWorkspaceBtnHelp";
    String BTN_ACTIVE_WORKSPACE_ICON = "txd_ActiveWorkspace.png"; 
    
    // Insert component button
    String BTN_INSERT_COMPONENT_NAME = "txd_iManInsertBtn";
    String BTN_INSERT_COMPONENT_HELP = "txd_iManInsertBtnHelp";
    String BTN_INSERT_COMPONENT_ICON = "txd_InsertComp.png";  
    
    // Insert UDF button
    String BTN_INSERT_UDF_NAME = "txd_iManInsertUdfBtn";
    String BTN_INSERT_UDF_HELP = "txd_iManInsertUdfBtnHelp";
    String BTN_INSERT_UDF_ICON = "txd_InsertUDF.png";  

    // Get drawings button
    String BTN_GET_DRAWINGS_NAME = "txd_GetDrawingsBtn";
    String BTN_GET_DRAWINGS_HELP = "txd_GetDrawingsBtnHelp";
    String BTN_GET_DRAWINGS_ICON = "txd_GetDrawing.png";
    
    /**
     * Stands outside the button triples; it is the only message key in this interface that belongs
     * to no button.
     */
    String MSG_GENERAL = "txd_iManGeneral";
}
