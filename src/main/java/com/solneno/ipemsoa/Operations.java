package com.solneno.ipemsoa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.AboutBoxDialog;
import com.solneno.cadpdm.pe.PEDLLHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.util.GetProductVersion;
import com.solneno.util.LogHolder;
import com.solneno.util.VersionInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * Static entry points for the integration's user operations. All state is held in static fields,
 * so it is shared by every caller for the life of the class loader.
 */
public class Operations
{
  /**
   * Resource bundle keys are full strings and must match the bundle entries exactly, case
   * included. Some keys in this class use the lowercase "operations" segment and some use
   * "Operations", and these are separate keys.
   */
  private static final String LABEL_CANCEL_CHECKOUTS
    = "com.solneno.ipemsoa.Operations.lblCancelCO";
  private static final String LABEL_CHECKIN
    = "com.solneno.ipemsoa.Operations.lblCheckIn";
  private static final String LABEL_CHECKIN_ALL_MODIFIED
    = "com.solneno.ipemsoa.Operations.lblCheckInAllModified";
  private static final String LABEL_CHECKIN_AS
    = "com.solneno.ipemsoa.Operations.lblCheckInAs";
  private static final String LABEL_CHECKIN_BELOW
    = "com.solneno.ipemsoa.Operations.lblCheckInBelow";
  private static final String LABEL_CHECKIN_ALL_CHECKOUTS
    = "com.solneno.ipemsoa.Operations.lblCheckInAllCO";
  private static final String LABEL_CHECKIN_ALL
    = "com.solneno.ipemsoa.Operations.lblCheckInAll";
  /**
   * This key lives under the SyncDialog namespace rather than Operations, so renaming it there
   * changes this label too.
   */
  private static final String LABEL_UPDATE_CAD_DEPENDENCIES
    = "com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies";
  private static final String LABEL_NEW_MODEL
    = "com.solneno.ipemsoa.Operations.lblNew";

  private static final String LABEL_UPDATE
    = "com.solneno.ipemsoa.Operations.lblUpdate";
  private static final String LABEL_USER_SETTINGS
    = "com.solneno.ipemsoa.Operations.lblUserSettings";
  private static final String LABEL_UPDATE_FROM_BOM
      = "com.solneno.ipemsoa.Operations.lblUpdateFromBOM";
  
  //This is the "lblUpdateManager" property
  private static final String UPDATE_MANAGER
    = "com.solneno.ipemsoa.Operations.lblUpdateManager";
  
  private static final String LABEL_CREATE_NEW
    = "com.solneno.ipemsoa.Operations.lblCreateNew";
  private static final String MSG_CHECKOUT_NOTHING
    = "com.solneno.ipemsoa.Operations.msgCheckOutNothing";
  private static final String MSG_UPDATE_CANCEL
    = "com.solneno.ipemsoa.Operations.msgUpdateCancel";
  private static final String MSG_CHECKOUT_CANCEL
    = "com.solneno.ipemsoa.Operations.msgCheckOutCancel";
  
  //This is the value for the property "msgCheckOutFailed"
  private static final String MSG_CHECKOUT_FAIL
      = "com.solneno.ipemsoa.Operations.msgCheckOutFailed";
  
  private static final String MSG_CHECKOUT_INCOMPLETE
    = "com.solneno.ipemsoa.Operations.msgCheckOutIncomplete";
  //This is the value for the property "msgDirectoryConflictProgress"
  private static final String MSG_DIRECTORY_CONFLICT_PROGRESS
      = "com.solneno.ipemsoa.Operations.msgDirectoryConflictProgress";
  /**
   * This key is borrowed from the PEOperationHandlerImpl namespace. Its bundle entry is shared
   * with that class.
   */
  private static final String MSG_SAVE_PROGRESS
    = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress";
  private static final String MSG_UPDATE_ATTRS_COMPLETE 
    = "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateAttrsComplete";
  private static final String MSG_UPDATE_ATTRS_COMPLETE_DTL 
    = "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsCompleteDtl";
  private static final String MSG_UPDATE_ATTRS_NOTREQUIRED_DTL
  = "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsNotRequiredDtl";
  private static final String MSG_MODEL_ISSUE
  = "com.solneno.ipemsoa.operations.msgModelIssue";
  private static final String MSG_BOMSYNC_NOCURRENT
  = "com.solneno.ipemsoa.operations.msgNoCurrent";
  private static final String LABEL_YES 
  = "com.solneno.ipemsoa.operations.lblYes";
  private static final String LABEL_NO 
  = "com.solneno.ipemsoa.operations.lblNo";
  private static final String MSG_CHECK_OUT_MODEL
  = "com.solneno.ipemsoa.operations.msgCheckOutModel";
  private static final String MSG_CHECK_OUT_MODEL_CREO
  = "com.solneno.ipemsoa.operations.msgCheckOutModelCreo";
  private static final String MSG_CHECK_OUT_MODEL_CHECK_BOX
  = "com.solneno.ipemsoa.operations.msgCheckOutModelCheckBox";
  private static final String MSG_CHECKOUT_FAILED
  = "com.solneno.ipemsoa.operations.msgCheckOutFailed";
  private static final String MSG_CHECKOUT_ERROR
  = "com.solneno.ipemsoa.operations.msgCheckOutError";
  private static final String MSG_CANCEL_CHECKOUT_FAILED
  = "com.solneno.ipemsoa.operations.msgCancelCheckOutFailed";
  private static final String TITLE_CHECKOUT_REMINDER
  = "com.solneno.ipemsoa.operations.lblCheckOutTitle";
  private static final String LABEL_CANCEL
  = "com.solneno.ipemsoa.operations.lblCancel";
  private static final String MSG_CANCEL_ERROR
    = "com.solneno.ipemsoa.Operations.msgCancelError";
  
  /**
   * This key sits in the bare cadpdm namespace and has no class segment.
   */
  private static final String MSG_MANDATORY_CHOICE_CANCELCHECKOUT
      = "com.solneno.cadpdm.msgMandatoryChoiceCancel";
  
  private static final String MSG_CANCEL_INCOMPLETE
    = "com.solneno.ipemsoa.Operations.msgCancelIncomplete";
  private static final String MSG_CANCEL_INCOMPLETE_DETAIL
    = "com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail";
  private static final String MSG_CANCEL_PARTIALLY_COMPLETE_DETAIL
  = "com.solneno.ipemsoa.operations.msgCancelPartiallyCompleteDetail";
  private static final String MSG_CHECKIN_DEPENDENT_MODELS 
    = "com.solneno.ipemsoa.Operations.msgCheckinDependentModels"; 
  private static final String MSG_OPERATION_IN_PROGRESS 
    = "com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress";
  private static final String MSG_TCMREFRESH_IN_PROGRESS 
    = "com.solneno.ipemsoa.operations.msgTcmrefreshInProgress";
  private static final String LABEL_OPEN_FROM_ACTIVE_WORKSPACE 
      = "com.solneno.ipemsoa.Operations.lblOpenFromActiveWorkspace";
  private static final String LABEL_OPEN_FROM_PSE
  = "com.solneno.ipemsoa.Operations.lblOpenFromPSE"; 
  private static final String MSG_FAMTAB_NOT_INCLUDED
    = "com.solneno.ipemsoa.Operations.msgFamTabNotIncluded";
  
  //This is the key for "msgValidationError"
  private static final String MSG_CHECKOUT_VALIDATION_ERROR =
     "com.solneno.ipemsoa.Operations.msgValidationError";

  private static final String MSG_CHECKOUT_PRO_MODE_INCOMPLETE = 
     "com.solneno.ipemsoa.Operations.msgProModeIncomplete";  
  
  /**
   * Public, and has no package-style prefix. It is a plain key that other classes can look up
   * directly.
   */
  public static final String MSG_FAMTAB
    = "msg.checkout.famtable.exists";
  
  private static final String MSG_CONNECT
  = "com.solneno.ipemsoa.Operations.msgConnect";
  private static final String MSG_UPDATE_MODEL_NOTHING
    = "com.solneno.ipemsoa.Operations.msgUpdateModelNothing";
  private static final String MSG_RENAME_ERROR =
          "com.solneno.cadpdm.AbstractRenameHelper.msgFail";

  /**
   * Mutable static flags. A value set by one operation stays set for later calls until something
   * resets it.
   */
  private static boolean _forceFamTabAddOnCheckout = false;
  
  private static boolean isUDF = false;
  private static boolean isASMCMP = false;
  
  private static final String MSG_CREATE_NEW_CANCEL
  = "com.solneno.ipemsoa.Operations.msgCreateNewCancel";
  private static final String MSG_CREATE_NEW_FAIL
  = "com.solneno.ipemsoa.Operations.msgCreateNewFail";
  protected static final String MSG_STRUCT_SYNC_FAIL
  = "msg.structuresync.fail";
  
  /**
   * Public prefix for temporary files created by the integration.
   */
  public static final String TEMP_FILE_PREFIX = "ipem_";

  /**
   * Public names for the TCM debug file and the environment variable that refers to it. Other
   * classes may refer to them, so changing the spelling changes every user.
   */
  public static final String TCM_DEBUGINFO_FILE_NMAE = "txd_debug_tcm.tmp";
  public static final String TCM_DEBU_ENV_VARNAME = "TXD_DEBUG_TCM";
  
  private static final String MSG_ASYNC_CLIENT_NOT_STARTING = "com.solneno.ipemsoa.Operations.msgAsyncClientNotStarting";
  private static final String MSG_ASYNC_CLIENT_NOT_STARTING_DTL = "com.solneno.ipemsoa.Operations.msgAsyncClientNotStartingDtl";
  private static final String MSG_ASYNC_CLIENT_NOT_CONNECTED = "com.solneno.ipemsoa.Operations.msgAsyncClientNotConnected";
  private static final String MSG_ASYNC_CLIENT_NOT_CONNECTED_DTL = "com.solneno.ipemsoa.Operations.msgAsyncClientNotConnectedDtl";
  public static final String LABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";

  private static boolean _isRegisterNewDialogDisplayed = false;

  /* Resource keys */
  public static final String INTEGRATION_VERSION_NAME
      = "com.solneno.ipemsoa.MainSync.lblTitle";
  
  /* Resource keys */
  public static final String INSTALLATION_DIR
      = "com.solneno.ipemsoa.Operations.lblInstallationDir";
  
  /* Resource keys */
  private static final String DATA_NAME_FORMAT
    = "com.solneno.cadpdm.ipemsoa.dataNameFmt";
  
  /* Resource keys for progress meters */
  //This is the value for the property "msgCreateFilesProgress"
  private static final String MSG_CREATE_FILES_PROGRESS
      = "com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCreateFilesProgress";
  private static final String MSG_IPRO_PROGRESS
    = "com.solneno.ipemsoa.Operations.msgIProProgress";
  private static final String MSG_LOAD_INSTANCES_PROGRESS
    = "com.solneno.ipemsoa.Operations.msgLoadInstancesProgress";
  private static final String MSG_PARAMETER_UPDATE_PROGRESS
    = "com.solneno.ipemsoa.Operations.msgParameterUpdateProgress";
  private static final String MSG_SYNCH_REGISTRY_PROGRESS
    = "com.solneno.ipemsoa.Operations.msgSynchRegistryProgress";
  
  /**
   * Raw list of identifiers shared across calls. It is static, so entries added here remain until
   * they are removed explicitly.
   */
  private static ArrayList _listOfIdentifierToNeverAskAgainToCheckOut
  	= new ArrayList();
  private static CADIdentifier _lastIdentifierToIgnoreOnNextCall = null;
  
  private static final String MSG_CHECKOUT_AFTER_CHECKIN_PROGRESS
  	= "com.solneno.ipemsoa.Operations.msgCheckoutAfterCheckinProgress";

  private static boolean _updateSecondPass = false;
  
  private static final String MSG_FAILED_TO_START_TWM
    = "com.solneno.ipemsoa.Operations.msgFailedToStartTWM";
  private static final String MSG_WINDOW_ONLY
    = "com.solneno.ipemsoa.Operations.msgWindowOnly";
  /**
   * Batch file name. It names a Windows script.
   */
  private static final String TWM_BINARY_NAME
    = "ipemtwm.bat";
  /**
   * A single handler instance shared by all callers, null until assigned.
   */
  private static TCMActionHandler _handler = null;

  private static final String LBL_COLUMN_MODEL
  	= "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
  private static final String MSG_REGISTER_NEW_CONFIRM
    = "com.solneno.ipemsoa.Operations.msgRegisterNewConfirm";
  private static final String MSG_REGISTER_NEW_DRAWING
    = "com.solneno.ipemsoa.Operations.msgRegisterNewDrawing";
  private static final String MSG_REGISTER_NEW_DRAWING_MODEL_NOT_IN_WORKSPACE
    = "com.solneno.ipemsoa.Operations.msgRegisterNewDrawingModelNotInWorkspace";

  private static final String MSG_MANDATORY_CHOICE
    = "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryChoice";

  /**
   * This key comes from the SOAReserveWorker namespace, not from Operations.
   */
  private static final String MSG_CHECKOUT_INCOMPLETE_DETAIL
    = "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail";
  
  //This is the value for the property "msgCheckOutPartiallyCompleteDetail"
  private static final String MSG_CHECKOUT_PARTIALLY_COMPLETE_DETAIL = 
     "com.solneno.ipemsoa.operations.msgCheckOutPartiallyCompleteDetail"; 

  private static final String MSG_CHECKOUT_REMINDER_CANCEL =
     "com.solneno.ipemsoa.Operations.msgCheckoutReminderCancel"; 
  
  private static final String MSG_CHECKOUT_REMINDER_FAIL =
     "com.solneno.ipemsoa.Operations.msgCheckoutReminderFail"; 
  	
  private static final String MSG_ACTIVE_WORKSPACE_CANCEL =
     "com.solneno.ipemsoa.Operations.msgActiveWorkspaceCancel"; 
    
  private static final String MSG_ACTIVE_WORKSPACE_FAIL =
     "com.solneno.ipemsoa.Operations.msgActiveWorkspaceFail"; 
  
  private static final String MSG_FORN_MDL_SAVE_NOT_ALLOWED =
     "com.solneno.ipemsoa.Operations.msgSavForeignModelNotAllowed"; 
  
  private static CADIdentifier _newCADId = null;

  /**
   * The user-exit operation tags are keys under CheckInCollectionBuilder. Each one identifies
   * which save variant started a check-in.
   */
  private static final String USER_EXIT_SAVE_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.saveOperationTag"; 
  
  private static final String USER_EXIT_SAVE_ALL_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllOperationTag"; 

  private static final String USER_EXIT_SAVE_AS_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.saveAsOperationTag"; 
  
  private static final String USER_EXIT_RMB_SAVE_AS_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsOperationTag";

  private static final String USER_EXIT_RMB_SAVE_AS_BELOW_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsBelowOperationTag";
  
  private static final String USER_EXIT_SAVE_ALL_AS_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllAsOperationTag";
  
  private static final String USER_EXIT_REGISTER_NEW_OPERATION_TAG =
      "com.solneno.cadpdm.CheckInCollectionBuilder.registerNewOperationTag";
  
  /**
   * Keyed by string. A HashSet keeps at most one entry per key, so adding the same key twice has
   * no effect.
   */
  private static HashSet<String> _waitForProcessToProCmdToCompleteForCreateNew = new HashSet<String>();
  
  private static boolean _ignoreProCmdRegisterNew = false;

  /**
   * Sets a static flag that stays in effect for every later caller until it is set again.
   */
  public static void setIgnoreProComRegisterNew(boolean flag)
  {
    _ignoreProCmdRegisterNew = flag;
  }
  
  /**
   * Private constructor, so the class is only used through its static methods.
   */
  private Operations()
  {
    // Prevent instantiation
  }

  /**
   * Builds the About text in memory and shows it in one dialog. Any exception is logged and not
   * rethrown, so callers never see a failure.
   */
  public static void about()
  {
    // Fetched once and used for the bundle, the version info and the handlers.
    // ServiceManagerHolder.get() is called again for the installation directory.
    ServiceManager sm = ServiceManagerHolder.get();
    
    try {
      ResourceBundle rb = sm.getResourceBundle();
      // The PrintStream writes into an in-memory buffer. buf.toString() later decodes it with the
      // platform default charset, which is the same charset the PrintStream used to encode.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream writer = new PrintStream(buf);
      String pdmVersion;
      String pdmBuild;
      String cadVersion;
      String cadBuild;
      String appVersion;
      String appBuildDate;
      VersionInfo vi;
      
      // Marks an operation as in progress before any version queries run. The matching false call
      // comes after the dialog call.
      TCMDialog.setOperationInProgress(true, true);
      
      // vi is reused for three sources in a fixed order: the application, then the PDM handler,
      // then the CAD handler. Reordering these blocks changes the order of lines in the dialog.
      vi = sm.getVersionInfo();
      appVersion = vi.getVersion();
      appBuildDate = vi.getBuildDate();
      // The application line has no name prefix, while the PDM and CAD lines start with
      // vi.getName().
      writer.println(appVersion + " " + appBuildDate);
      writer.println();
      vi = sm.getPDMOperationHandler().getVersionInfo();
      pdmVersion = vi.getVersion();
      pdmBuild = vi.getBuildDate();
      writer.println(vi.getName() + " " + pdmVersion + " " + pdmBuild);
      vi = sm.getCADOperationHandler().getVersionInfo();
      cadVersion = vi.getVersion();
      cadBuild = vi.getBuildDate();
      writer.println(vi.getName() + " " + cadVersion + " " + cadBuild);
      writer.println();
      // The installation path is needed again below to resolve the DLL version.
      File installDir = ServiceManagerHolder.get()
                                            .getInstallationDirectory();
      // getString throws MissingResourceException if the key is absent. That exception lands in
      // the catch block, and no dialog is shown.
      writer.println(rb.getString(INSTALLATION_DIR) + ":");
      writer.println(installDir);
      writer.println();
      writer.println("Other dependencies:");
      PEDLLHelper dllHelper = PEServiceManagerHolder.get()
                                                    .getPEDLLHelper();
      // The DLL line and its blank line are written only when the DLL is available. Otherwise the
      // "Other dependencies:" heading is followed directly by the support text.
      if (dllHelper.isDLLAvailable()) {
        // The version lookup takes both the installation path and the DLL path.
        writer.println("iticreo.dll " 
                       + GetProductVersion.get(installDir.getPath(),
                                               dllHelper.getDLLPath()));
        writer.println();
      }
      // These keys have no package prefix, unlike the constants above.
      writer.println(rb.getString("msg.contact.support"));
      writer.println();
      writer.println(rb.getString("msg.copyright"));
      writer.println();
      // The whole text is handed over as one string once all sections have been written.
      AboutBoxDialog.display(buf.toString());
      
      // Clears the in-progress state set at the start of the method.
      TCMDialog.setOperationInProgress(false, true);
    } catch (Exception e) {
      LogHolder.log(e);
    }
  }  
}
