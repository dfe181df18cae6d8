/*
 * Builds the add-in's menu and ribbon in the CAD session and binds each command to its action
 * listener. The public install() adds the txd_iManMenu menu under Utilities, loads one of two
 * ribbon definition files according to the active workspace setting, and then registers sixteen
 * commands through the private install overload. Both methods take the session from
 * PEServiceManagerHolder, which must already hold a service manager. A failure to add the menu,
 * load the ribbon or create a command aborts with a CADException, while a failed button or icon is
 * only logged.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcCommand.UICommandActionListener;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * This class manages the Teamcenter menus 
 */
public class MenuHelper
{

    // These are the internal names of the menu commands.
    private static final String CMD_TCM_NAME = "txd_cacheManager";

    private static final String CMD_NEW_NAME = "txd_iManNew";

    private static final String CMD_CHECKOUT_NAME = "txd_iManCO";

    private static final String CMD_CHECKIN_NAME = "txd_iManCI";

    private static final String CMD_CHECKIN_ALL_MODIFIED_NAME = "txd_CIAllModified";

    private static final String CMD_CHECKIN_AS_NAME = "txd_iManCIAs";

    private static final String CMD_CHECKIN_ALL_CHECKOUTS_NAME = "txd_iManCIAllCO";

    private static final String CMD_CHECKIN_ALL_NAME = "txd_iManCIAll";

    private static final String CMD_UPDATE_ATTRIBUTES = "txd_iManUpdateAttrs";

    private static final String CMD_CANCEL_CHECKOUT_NAME = "txd_iManCOCancel";

    private static final String CMD_USER_SETTINGS_NAME = "txd_iManUsrSet";

    private static final String CMD_ABOUT_NAME = "txd_iManAbout";

    private static final String CMD_ACTIVE_WORKSPACE_NAME = "txd_ActiveWorkspace";

    private static final String CMD_INSERT_UDF = "txd_iManInsertUdfBtn";
    
    private static final String CMD_INSERT_COMPONENT = "txd_iManInsertBtn";

    private static final String CMD_GET_DRAWINGS = "txd_GetDrawingsBtn";

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private MenuHelper()
    {}

    /**
     * Creates one command bound to listener, then adds its button to txd_iManMenu; btnName and
     * btnHelp are keys looked up in the message file txd_imanmsg.txt.
     */
    private static void install (UICommandActionListener listener,
            String cmdName, String btnName, String btnHelp, String btnIcon)
                    throws CADException
    {
        PEServiceManager peServiceManager = PEServiceManagerHolder.get(); 
        Session session = peServiceManager.getSession ();

        // Null only until creation succeeds; the failure path rethrows, so cmd is set when the
        // second try runs.
        UICommand cmd = null;

        try
        {
            cmd = session.UICreateCommand(cmdName, listener);
        } catch(jxthrowable e)
        {
            // This exception propagates out of public install(), so commands later in its sequence
            // are not registered.
            throw new CADException(
                    "Error installing Teamcenter menu command (item " + btnName
                            + ")",
                    e);
        }

        try
        {

            // The button targets the menu added by public install(), which is why that method adds
            // the menu before registering any command.
            session.UIAddButton(cmd, "txd_iManMenu", null,
                    btnName, btnHelp, "txd_imanmsg.txt");

            // Null skips the icon; every call in install() passes a file name.
            if(btnIcon != null)
                cmd.SetIcon(btnIcon);

        } catch(jxthrowable e)
        {
            // Not rethrown: the command stays created without a working button, only a debug line
            // is logged, and the remaining installs still run.
            LogHolder.log(Log.DEBUG,
                    "Teamcenter menu command for ", btnName, " disabled.");
        }
    }

    /**
     * Call after the service managers are set up, since this method and the overload both read the
     * session and the config from their holders.
     */
    public static void install () throws CADException
    {
        PEServiceManager peServiceManager = PEServiceManagerHolder.get(); 
        Session session = peServiceManager.getSession ();

        try
        {

            session.UIAddMenu("txd_iManMenu", "Utilities", "txd_imanmsg.txt",
                    null);
            
            // The config decides the ribbon: with active workspace disabled ipem_creo4.rbn is
            // loaded, otherwise ipem_creo4_aw.rbn.
            ServiceManager serviceManager = ServiceManagerHolder.get();
            
            if (!serviceManager.getConfig().getActiveWorkspaceEnabled())
            {
            	//use the original ribbons
            	session.RibbonDefinitionfileLoad(
                        "ipem_creo4.rbn");
            }
            else
            {
            	//use the active workspace ribbons
            	session.RibbonDefinitionfileLoad(
		            "ipem_creo4_aw.rbn");
            }

        } catch(jxthrowable e)
        {
            // A menu or ribbon failure is fatal and happens before any command is created.
            throw new CADException("Error installing Teamcenter menu", e);
        }

        install(new AboutActionListener(), CMD_ABOUT_NAME,
                "txd_iManAboutBtnName", "txd_iManAboutBtnHelp",
                "txd_About.png");

        install(new UserSettingsActionListener(), CMD_USER_SETTINGS_NAME,
                "txd_iManUserSettingsBtnName", "txd_iManUserSettingsBtnHelp",
                "txd_UserSettings.png");

        install(new CancelCheckOutActionListener(), CMD_CANCEL_CHECKOUT_NAME,
                "txd_iManCOCancelBtnName", "txd_iManCOCancelBtnHelp",
                "txd_CancelCheckout.png");

        install(new UpdateAttributesActionListener(), CMD_UPDATE_ATTRIBUTES,
                "txd_iManUpdateAttrsBtnName", "txd_iManUpdateAttrsBtnHelp",
                "txd_UpdateAttributes.png");

        install(new TWMActionListener(), CMD_TCM_NAME,
                "txd_cacheManagerBtnName", "txd_cacheManagerBtnHelp",
                "txd_Manager.png");

        install(new CheckInAllActionListener(), CMD_CHECKIN_ALL_NAME,
                "txd_iManCIAllBtnName", "txd_iManCIAllBtnHelp",
                "txd_SaveAll.png");

        install(new CheckInAllModifiedActionListener(),
                CMD_CHECKIN_ALL_MODIFIED_NAME, "txd_SaveAllModifiedBtnName",
                "txd_SaveAllModifiedBtnHelp", "txd_SaveAllModified.png");

        install(new CheckInAsActionListener(), CMD_CHECKIN_AS_NAME,
                "txd_iManCIAsBtnName", "txd_iManCIAsBtnHelp",
                "txd_SaveAs.png");

        // Shares the txd_SaveAll.png icon with the Check In All command installed above.
        install(new CheckInAllCheckOutsActionListener(),
                CMD_CHECKIN_ALL_CHECKOUTS_NAME, "txd_iManCIAllCOBtnName",
                "txd_iManCIAllCOBtnHelp", "txd_SaveAll.png");

        install(new NewModelActionListener(), CMD_NEW_NAME,
                "txd_iManNewBtnName", "txd_iManNewBtnHelp",
                "txd_New.png");

        install(new CheckInActionListener(), CMD_CHECKIN_NAME,
                "txd_iManCIBtnName", "txd_iManCIBtnHelp",
                "txd_Save.png");

        
        // For this command and the next two, the command name constant also serves as the
        // button-name key, unlike the BtnName keys used elsewhere.
        install(new InsertUDFCheckOutActionListener(), CMD_INSERT_UDF,
                CMD_INSERT_UDF, "txd_iManInsertUdfBtnHelp",
                "txd_InsertUDF.png");
        
        install(new InsertComponentCheckOutActionListener(),CMD_INSERT_COMPONENT, 
        		CMD_INSERT_COMPONENT, "txd_iManInsertBtnHelp",
                "txd_InsertComp.png");
        
        install(new GetDrawingsActionListener(), CMD_GET_DRAWINGS,
                CMD_GET_DRAWINGS, "txd_GetDrawingsBtnHelp",
                "txd_GetDrawing.png");
        
        install(new CheckOutActionListener(), CMD_CHECKOUT_NAME,
        		"txd_iManCOBtnName", "txd_iManCOBtnHelp",
        		"txd_Open.png");
        
        install(new ActiveWorkspaceActionListener(), CMD_ACTIVE_WORKSPACE_NAME, 
        		"txd_ActiveWorkspaceBtnName", "txd_ActiveWorkspaceBtnHelp",
        		"txd_ActiveWorkspace.png");
        
    }
}
