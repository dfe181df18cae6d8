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
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.VersionInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CurrentWorkspaceValidator;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.printers.CancelCheckOutPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.CancelDialog;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEMasterParentsCollector;
import com.solneno.cadpdm.pe.PEToolkitListModelsCmd;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.util.ProgrammerException;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.cadpdm.pe.PERetrieveModelWithRegenErrors;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.ipemsoa.gui.RegisterNewDialog;
import com.solneno.ipemsoa.gui.SyncDialog;
import com.solneno.util.FileUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import java.io.IOException;
import java.util.HashMap;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ReportedCADPDMException;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEDependencyRelationshipTypeHelper;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOACheckInPrinter;
import com.solneno.cadpdm.soa.SOAFileExporter;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARevisionRuleManager;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.ipemsoa.aw.AWInstanceManager;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.util.MessagePrinter;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.ipemsoa.gui.SyncFrame;
import com.solneno.ipemsoa.gui.UpdateSessionDialog;
import java.util.Map;
import com.solneno.at.ipem.IpemAutomatedTester;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.ipemsoatwm.gui.CacheManagerDialogWorker;
import com.solneno.util.CompoundPrinter;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.TxdException;
import java.util.List;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcUI.MessageButton;
import com.ptc.pfc.pfcUI.MessageButtons;
import com.ptc.pfc.pfcUI.MessageDialogOptions;
import com.ptc.pfc.pfcUI.MessageDialogType;
import com.ptc.pfc.pfcUI.pfcUI;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.FamilyTableExpandException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.pe.PEModelTreeSelectionHelper;
import com.solneno.cadpdm.printers.PartiallyCompletedOperationPrinter;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.ipemsoa.aw.AWInstance;
import com.solneno.cadpdm.CADBOMSyncDataHelper;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncCommand;
import com.solneno.cadpdm.soa.SOABOMSyncDataHelper;
import com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog;
import java.awt.Dialog;
import java.awt.Frame;

public class Operations
{
  /**
   * Resource-bundle keys for labels, titles and messages; each value is a key looked up in the
   * ServiceManager resource bundle, not the text shown to the user, so a renamed key must also be
   * renamed in the bundle.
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
   * Public key for the family-table check-out message, so other classes can use the same bundle
   * entry.
   */
  public static final String MSG_FAMTAB
    = "msg.checkout.famtable.exists";
  
  private static final String MSG_CONNECT
  = "com.solneno.ipemsoa.Operations.msgConnect";
  private static final String MSG_UPDATE_MODEL_NOTHING
    = "com.solneno.ipemsoa.Operations.msgUpdateModelNothing";
  private static final String MSG_RENAME_ERROR =
          "com.solneno.cadpdm.AbstractRenameHelper.msgFail";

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
   * Public prefix for temporary files, exposed for use outside this class.
   */
  public static final String TEMP_FILE_PREFIX = "ipem_";

  public static final String TCM_DEBUGINFO_FILE_NMAE = "txd_debug_tcm.tmp";
  public static final String TCM_DEBU_ENV_VARNAME = "TXD_DEBUG_TCM";
  
  private static final String MSG_ASYNC_CLIENT_NOT_STARTING = "com.solneno.ipemsoa.Operations.msgAsyncClientNotStarting";
  private static final String MSG_ASYNC_CLIENT_NOT_STARTING_DTL = "com.solneno.ipemsoa.Operations.msgAsyncClientNotStartingDtl";
  private static final String MSG_ASYNC_CLIENT_NOT_CONNECTED = "com.solneno.ipemsoa.Operations.msgAsyncClientNotConnected";
  private static final String MSG_ASYNC_CLIENT_NOT_CONNECTED_DTL = "com.solneno.ipemsoa.Operations.msgAsyncClientNotConnectedDtl";
  public static final String LABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";

  /**
   * Reset to false at the start of each newModel call and set to true by alertRegisterNewModel the
   * first time it runs, so the user is asked at most once per newModel call; registerNew also
   * reads it to decide whether the drawing-dependency failure alert is shown.
   */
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
   * Identifiers the user chose never to be reminded about in
   * doCheckOutFromCREOSessionInteractions; the list lives as long as the class, is never cleared
   * in this class, and is searched with ArrayList.contains, so identifier equals decides a match.
   */
  private static ArrayList _listOfIdentifierToNeverAskAgainToCheckOut
  	= new ArrayList();
  /**
   * One-shot suppression for the check-out reminder: when a call passes ignoreNextCall, its
   * identifier is stored here so that the very next call for an equal identifier returns at once
   * and clears the field.
   */
  private static CADIdentifier _lastIdentifierToIgnoreOnNextCall = null;
  
  private static final String MSG_CHECKOUT_AFTER_CHECKIN_PROGRESS
  	= "com.solneno.ipemsoa.Operations.msgCheckoutAfterCheckinProgress";

  private static boolean _updateSecondPass = false;
  
  private static final String MSG_FAILED_TO_START_TWM
    = "com.solneno.ipemsoa.Operations.msgFailedToStartTWM";
  private static final String MSG_WINDOW_ONLY
    = "com.solneno.ipemsoa.Operations.msgWindowOnly";
  private static final String TWM_BINARY_NAME
    = "ipemtwm.bat";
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
  
  /**
   * Model to register, set through setNewModel before newModel runs; newModel overwrites it with
   * the registerNew result, which is null when registration threw before a root identifier was
   * taken.
   */
  private static CADIdentifier _newCADId = null;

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
   * Commands that must finish before a new model is handled; while the set is non-empty newModel
   * re-queues the background new-model command instead of prompting. Being a HashSet, adding the
   * same command twice needs only one removal to clear it.
   */
  private static HashSet<String> _waitForProcessToProCmdToCompleteForCreateNew = new HashSet<String>();
  
  /**
   * When true, newModel logs and returns at once without registering anything.
   */
  private static boolean _ignoreProCmdRegisterNew = false;

  /**
   * Sets the flag that makes newModel skip registration; it stays set until a caller clears it.
   */
  public static void setIgnoreProComRegisterNew(boolean flag)
  {
    _ignoreProCmdRegisterNew = flag;
  }
  
  /**
   * Blocks outside instantiation; updateManager still creates one instance internally because
   * Manager is a non-static inner class and needs an enclosing Operations object.
   */
  private Operations()
  {
    // Prevent instantiation
  }

  public static void about()
  {
    ServiceManager sm = ServiceManagerHolder.get();
    
    try {
      ResourceBundle rb = sm.getResourceBundle();
      // A PrintStream over a byte buffer collects the lines so the whole text can be handed to the
      // dialog as one string through buf.toString().
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream writer = new PrintStream(buf);
      String pdmVersion;
      String pdmBuild;
      String cadVersion;
      String cadBuild;
      String appVersion;
      String appBuildDate;
      VersionInfo vi;
      
      // Marks an operation as in progress in the TCM dialog while the About box is built and
      // shown; the reset to false follows the dialog call inside the same try.
      TCMDialog.setOperationInProgress(true, true);
      
      vi = sm.getVersionInfo();
      appVersion = vi.getVersion();
      appBuildDate = vi.getBuildDate();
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
      File installDir = ServiceManagerHolder.get()
                                            .getInstallationDirectory();
      writer.println(rb.getString(INSTALLATION_DIR) + ":");
      writer.println(installDir);
      writer.println();
      writer.println("Other dependencies:");
      PEDLLHelper dllHelper = PEServiceManagerHolder.get()
                                                    .getPEDLLHelper();
      // The DLL line is printed only when the helper reports the DLL as available; its product
      // version is read with the installation directory path and the DLL path.
      if (dllHelper.isDLLAvailable()) {
        writer.println("iticreo.dll " 
                       + GetProductVersion.get(installDir.getPath(),
                                               dllHelper.getDLLPath()));
        writer.println();
      }
      writer.println(rb.getString("msg.contact.support"));
      writer.println();
      writer.println(rb.getString("msg.copyright"));
      writer.println();
      AboutBoxDialog.display(buf.toString());
      
      TCMDialog.setOperationInProgress(false, true);
    } catch (Exception e) {
      LogHolder.log(e);
    }
  }  

  /**
   * Lists the user's check-outs, lets the user choose in CancelDialog, cancels family-table
   * operands separately through doCancelCheckoutOfFamilyMembers and the rest through the PDM
   * handler, then prints a summary of what was cancelled.
   */
  public static void cancelCheckOut() {
    LogHolder.log(Log.INFO, "PERF: Teamcenter -> Cancel Checkout clicked");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.cancelCheckOut");
    CancelCheckOutCollection c = null;
    Set completedCancel = null;
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    ism.getSOARefreshManager();

    // Refuses to start while a refresh is in progress; canOperationStart shows its own message,
    // and nothing has been opened yet, so returning needs no cleanup.
    if (!canOperationStart()) {
      return;
    }

    // Resets the in-session file map and starts the automated-test hook before any work.
    operationPreProcess();

    try {
      // Enable the operation monitor
      sm.setOperationType(OperationType.CANCEL_CHECKOUT);
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.msgCheckOutCancel", -1);

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket
      // Refresh the registry
      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      // Refreshes the local registry so check-out state and stamps match the files on disk before
      // the collection is built.
      sm.getRegistry().refresh();
      activeWorkspaceBeginTracking();
      // Build list of items to cancel check-out
      c = sm.newCancelCheckOutCollection();
      c.setFilter(sm.getFilterManager().getCancelCheckOutFilter());

      PDMOperationHandler soa = sm.getPDMOperationHandler();

      // If there are items checked-out
      if (soa.addCheckOuts(c)) {
        PEOperationHandler pro =
          (PEOperationHandler) sm.getCADOperationHandler();
        // The filter maps every element that already has a CADFile from PDM to null and passes the
        // others through unchanged; updateFileNames receives that filter with the collection.
        pro.updateFileNames(
          c,
          new ObjectFilter() {
            public Object filter(Object obj) {
              if (((OperationElement) obj).getCADFile() != null) {
                LogHolder.debug(obj, " has a CADFile from PDM.");
                obj = null;
              }
              return obj;
            }
          });
        LogHolder.log(c);

        // Resolve the operands
        sh.setOperandDefault(null, c, null);

        // The inner bracket is closed before the dialog and reopened after it, so no bracket stays
        // open while the user is choosing.
        SOABracketHelper.closeBracket();

        // Allow user make final choice
        LogHolder.debug("User has checked-out models; displaying GUI");
        om.disable();
        // A false return means the user dismissed the dialog; the UserCancelException leaves the
        // try and the catch blocks turn it into a status message.
        if (
          !CancelDialog.display(
            GUIUtil.title("com.solneno.ipemsoa.Operations.lblCancelCO"),
            c)) {
          throw new UserCancelException();
        }
        SOABracketHelper.openBracket();
        
        OperationElement[] elems = c.toArray();
        // Marks each element as family-table instance or generic before the loop below reads
        // isFamilyTableGeneric and isFamilyTableInstance.
        SOADatasetHelper.setInstanceOrGeneric(elems);
        Iterator iter = c.getIterator();
        Collection familyTableMembers = new ArrayList();
        boolean ftResult = false;

        // Family table operands are cancelled separately
        while (iter.hasNext()) {
          OperationElement elem = (OperationElement) iter.next();
          if ((((SOAOperationElement) elem).isFamilyTableGeneric()
            || (((SOAOperationElement) elem).isFamilyTableInstance()))
            && elem.isOperand()) {
            familyTableMembers.add(elem);
          }
        }
        c.removeAll(familyTableMembers, null);
        // doCancelCheckoutOfFamilyMembers may add masters, prompt the user and reports its own
        // incomplete results; it returns true when at least one family member was cancelled.
        if (!familyTableMembers.isEmpty()) {
          ftResult= doCancelCheckoutOfFamilyMembers(familyTableMembers);
        }
        completedCancel = new HashSet();
        // Stamps are updated before the cancel so the PDM handler compares current CAD and PDM
        // state.
        sh.updateStamps(c);
        SOABracketHelper.closeBracket(); // Close mapping involving sh
        // The nothing-cancelled status appears only when both the main cancel and the family-table
        // pass cancelled nothing; for example, ftResult true with a main cancel returning false
        // still reports success.
        if (
          !soa.cancelCheckOut(c, completedCancel) && !ftResult)
         {
          sm.getAlertHandler().status("msg.cancelco.nothing");
        } else {
          LogHolder.debug("Check-outs cancelled");
          sm.getAlertHandler().status("msg.cancelco.success");
          LogHolder.log(Log.INFO, "PERF: Cancel CheckOut Complete");
        }
        // All family members are added to the completed set before printing, so the summary lists
        // them alongside the results of the main cancel.
        completedCancel.addAll(familyTableMembers);
        new CancelCheckOutPrinter(c, completedCancel, null).showAlertMessage();
      } else { // No check-outs
        om.disable();
        sm.getAlertHandler().status("msg.cancelco.noco");
        sm.getAlertHandler().alert(AlertHandler.INFO, "msg.cancelco.noco");
      }

      om.disable();
    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.cancelco.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.cancelco.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.cancelco.fail");
      ah.status("msg.cancelco.fail");
    } finally {
      // Always disable operation monitor
      om.disable();

      // Save registry if any modifications happened
      sm.getRegistry().saveRegistry();
      activeWorkspaceEndTracking();
      // Close open brackets if any
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();
    }
    LogHolder.printPerfSum("Cancel checkout complete");
    LogHolder.exiting("Operations.cancelCheckOut");
  }

  /**
   * Saves the current model and its dependencies in the session: collects them with
   * CURRENT_IN_SESSION, lets displaySaveDialog decide between a silent save and the check-in
   * dialog, then marks every operand as in session and updates and saves the registry.
   */
  public static void checkIn() {
    LogHolder.log(Log.INFO, "PERF: Teamcenter -> Save Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkIn");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      // Enable the operation monitor
      sm.setOperationType(OperationType.CHECKIN);
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      // Rejects the save when the CAD session is in a state where the current model may not be
      // saved; the error alert is shown here and the exception only ends the command with a cancel
      // status.
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          AlertHandler.ERROR,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket
      // Refresh the registry
      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();
      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      // addFromCAD returns an operation that is run under the monitor; a pause is not an error,
      // since the partial collection still goes to the dialog with paused set, so the dialog opens
      // even when nothing was collected yet.
      InterruptibleOperation op =
        sh.addFromCAD(SynchronizationHandler.CURRENT_IN_SESSION, f, c);
      boolean paused = false;

      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkIn paused");
        paused = true;
      }
      // Records the retained instance names of family-table generics before the dialog, so the
      // check-in works with the names current in the session.
      updateInstanceNames(c);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      // When the configuration asks for item names to be assigned at check-in, handleCADParms
      // copies each operand's item name into its PDM info.
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      // The inner bracket is closed before the dialog; checkInWorker opens its own bracket for the
      // actual check-in.
      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckIn"),
        c,
        paused,
        true);
      // Runs after displaySaveDialog returns normally, including when it only reported that there
      // was nothing to check in; each operand is marked as in session in the registry.
      Iterator iter1 =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter1.hasNext()) {
        OperationElement elem = (OperationElement) iter1.next();
        sm.getRegistry().setInSession(elem, true);
      }
      om.disable();
      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      sm.getRegistry().saveRegistry();
    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      // postCheckInProcess disables the monitor, saves the registry, clears the family-table
      // caches, closes all brackets and resets the operation sub type and user-exit name.
      postCheckInProcess();
    }
    LogHolder.printPerfSum("Save complete");
    LogHolder.exiting("Operations.checkIn");
  }

  /**
   * Check if a dialog needs to be displayed for the save operation.
   *
   * @param c the check-in collection
   * @return true if there is a new model else false
   */
  public static boolean hasNewModelsToShowDialog(CheckInCollection c) {
    // Returns true at the first element that is not in PDM, or whose CAD version differs from PDM
    // while it is not reserved by the current user; a CADPDMException is logged at debug level and
    // the result so far is returned, so an error stops the scan early. Example: if the first
    // element is in PDM with the same stamp and the second has isInPDM false, the result is true.
    boolean result = false;
    try {
      Iterator iter = c.getIterator();
      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        StampComparison stampComp =
          elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
        if (
          (elem.getPDMInfo().isInPDM()).isFalse()
        || (!stampComp.isSame() && !SOADatasetHelper.isReservedByUser(elem))) {
          result = true;
          break;
        }
      }
    } catch (CADPDMException e) {
      LogHolder.log(Log.DEBUG, e);
    }
    return result;
  }

  /**
   * Displays the Save dialog for checkIn based on the stamp comparison and the
   * current or modified models in the check-in collection.
   *
   * @param dialogTitle the check-in dialog title
   * @param c the check-in collection
   * @param paused if the operation was pause or not
   * @param showTreeViewToggleButtons if tree view should be available or not
   */
  public static void displaySaveDialog(
    String dialogTitle,
    CheckInCollection c,
    boolean paused,
    boolean showTreeViewToggleButtons)
    throws CADPDMException, Exception {
    // Decides between a silent save and the CheckInDialog and runs checkInWorker in either case; a
    // dialog cancel is thrown to the caller as UserCancelException.
    ServiceManager sm = ServiceManagerHolder.get();
    Registry r = sm.getRegistry();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    boolean displayDialog = false;

    // Nothing to check in
    if (!paused && c.getSize() == 0) {
      om.disable();
      String msgKey = "msg.checkin.nocurrent";
      if (sm.getOperationType().isCheckIn() && sm.getOperationSubType().isCheckInModified()) {
        msgKey = "msg.checkin.nomodified";
      }
      ah.status(msgKey);
      ah.alert(AlertHandler.INFO, msgKey);
    } else {
      boolean isSilentSaveEnabled = sm.getConfig().getCheckInSilentEnable();
      // The dialog is needed when silent save is disabled, when the scan was paused, or when any
      // element is new or changed in CAD and not reserved by the user.
      if (!isSilentSaveEnabled || paused || hasNewModelsToShowDialog(c)) {
        displayDialog = true;
      }
      // if none of the models is new in CAD and all the models exist in the
      // registry, perform an instant checkin; otherwise display the checkin
      // dialog
      if (!displayDialog) {
        // Batch check that all elements exist in registry
        Boolean[] isModelInRegistry =
          ObjectUtil.wrapArray(r.areModelExistsInRegistry(c.toArray()));
        // If all elements are in registry
        if (!(((ObjectUtil.asList(isModelInRegistry)).contains(Boolean.FALSE)))) {
          // If the save would include the current workspace model, the silent path is abandoned
          // with a cancel instead of saving it without a dialog.
          Validator v = new CurrentWorkspaceValidator(c);
          // If current workspace model will be saved
          if (v.validate()) {
            // Workspace model shall not be saved silently
            throw new UserCancelException();
          }
          // Set required field value for non-current model to saved
          sm
            .getPDMOperationHandler()
            .populateCreateDescPropValues(c.getIterator(), null);
          // Validate for summary properties
          CheckInValidator validator = new CheckInValidator(c);
          // A failed summary validation falls back to the dialog, so the user can supply the
          // missing values instead of the save failing.
          if (!(validator.validate())) {
            displayDialog = true;
          } else {
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
            Operations.checkInWorker(c); // do the checkin immediately
            om.disable();
          }
        } else {
          displayDialog = true;
        }
      }
    }
    // Re-checks paused or non-empty, since displayDialog can be set by the silent-path checks; the
    // empty not-paused case never sets it.
    if (displayDialog && (paused || c.getSize() > 0)) {
      LogHolder.debug("Using GUI");
      // Allow user to select checkin options
      om.disable();
      // A false return from the dialog means the user cancelled; the exception goes up to the
      // calling command, which sets the cancel status.
      if (
        !CheckInDialog.display(dialogTitle, c, showTreeViewToggleButtons)) {
        throw new UserCancelException();
      }
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      Operations.checkInWorker(c); // do the checkin chosen in the GUI
      om.disable();

    }
  }

  /**
   * Same frame as checkIn but collects models modified in the session, sets the CHECKIN_MODIFIED
   * sub type and the save user-exit name, syncs names of renamed models, and opens the dialog
   * without the tree-view toggle buttons.
   */
  public static void checkInModified() {
    LogHolder.log(Log.INFO, "PERF: Teamcenter -> Save Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkInModified");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      sm.setOperationType(OperationType.CHECKIN);
      // The sub type and user-exit operation name stay on the ServiceManager until
      // operationPostProcess resets them to UNKNOWN and null.
      sm.setOperationSubType(OperationSubType.CHECKIN_MODIFIED);
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      String operationName =
        rb.getString(
          "com.solneno.cadpdm.CheckInCollectionBuilder.saveOperationTag");
      sm.setUserExitOperationName(operationName);
      // Enable the operation monitor
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          AlertHandler.ERROR,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket

      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();

      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      InterruptibleOperation op =
        sh.addFromCAD(SynchronizationHandler.MODIFIED_IN_SESSION, f, c);
      boolean paused = false;
      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkInModified paused");
        paused = true;
      }
      updateInstanceNames(c);
      // Aligns the names in the collection with models renamed in CAD before the dialog shows
      // them.
      sh.syncNamesForRenamedModels(c, true);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckIn"),
        c,
        paused,
        false);

      Iterator iter =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        sm.getRegistry().setInSession(elem, true);
      }

      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      sm.getRegistry().saveRegistry();

    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      postCheckInProcess();
    }

    LogHolder.printPerfSum("Save complete");
    LogHolder.exiting("Operations.checkInModified");
  }

  /**
   * Implement checkInAllModified operation in SOA adapter.<br>
   * For Teamcenter Save All command.
   */
  public static void checkInAllModified() {
    // Same as checkInModified but collects all modifications in the session and uses the save-all
    // user-exit name and title; the sub type stays CHECKIN_MODIFIED, so an empty result reports
    // the no-modified message.
    LogHolder.log(Log.INFO, "PERF: Teamcenter -> Save All Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkInAllModified");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      sm.setOperationType(OperationType.CHECKIN);
      sm.setOperationSubType(OperationSubType.CHECKIN_MODIFIED);
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      String operationName =
        rb.getString(
          "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllOperationTag");
      sm.setUserExitOperationName(operationName);
      // Enable the operation monitor
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          AlertHandler.ERROR,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket

      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();

      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      // Pass the save-all operation code to the synchronization handler.
      InterruptibleOperation op =
        sh.addFromCAD(SynchronizationHandler.ALL_MODIFICATIONS_IN_SESSION, f, c);
      boolean paused = false;
      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkInAllModified paused");
        paused = true;
      }
      updateInstanceNames(c);
      sh.syncNamesForRenamedModels(c, true);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAllModified"),
        c,
        paused,
        false);

      Iterator iter =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        sm.getRegistry().setInSession(elem, true);
      }

      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      sm.getRegistry().saveRegistry();

    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      postCheckInProcess();
    }

    LogHolder.printPerfSum("Save All complete");
    LogHolder.exiting("Operations.checkInAllModified");
  }

    /**
     * This operation corresponds with Pro/E Save As.
     */
    public static void checkInAs(boolean fromSelection, boolean isRMBSaveAs, boolean isRMBSaveAsBelow) {
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> Save As Begins");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.checkInAs");

        // + local var declarations
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;

            //+Tell the service manager the API is starting a session
            sm.setOperationType(OperationType.CHECKIN);
            sm.setOperationSubType(OperationSubType.CHECKIN_AS);

            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String operationName = rb.getString(
                    "com.solneno.cadpdm.CheckInCollectionBuilder.saveAsOperationTag");

            sm.setUserExitOperationName(operationName);

            //+ RMB Save As Operation Sub Type Impl.
            if (isRMBSaveAs) {
                sm.setOperationSubType(OperationSubType.RMB_SAVE_AS);
                operationName = rb.getString(
                        "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsOperationTag");

                sm.setUserExitOperationName(operationName);
            }

            if (isRMBSaveAsBelow) {
                operationName = rb.getString(
                        "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsBelowOperationTag");

                sm.setUserExitOperationName(operationName);
            }

            //+ Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);

            //+ Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(
                        AlertHandler.ERROR,
                        "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+ Connect to server
            connect();

            //+ Check that current model is of native cad type
            if (isCurrentModelForeign(
                    "com.solneno.ipemsoa.Operations.msgSavForeignModelNotAllowed")) {
                throw new ReportedException();
            }

            //+ Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+ Refresh registry
            sm.getRegistry().refresh();

            //+ Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+ Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+ Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+ Fill collection
            String dialogTitle = GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAs");

            // The roots value is the collection mode passed to addFromCAD: 1 without a selection,
            // 23 for a right-mouse save-as from a selection, and 29 for any other save from a
            // selection, which also switches to the check-in-below title.
            int roots = 1;
            if (fromSelection) {

                if (isRMBSaveAs) {
                    roots = 23;
                } else {

                    roots = 29;
                    dialogTitle = GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInBelow");
                }
            }
            InterruptibleOperation op =
                    sh.addFromCAD(roots,
                            f, c);
            boolean paused = false;
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAs paused");
                paused = true;
            }

            //+Remove all non-window models from collection
            if (!isRMBSaveAs)
                PEWindowHelper.makeWindowedModelsRootOfOperation(c);

            //+ Update model instances names.
            updateInstanceNames(c);

            // +Update any names that changed
            sh.syncNamesForRenamedModels(c, true);

            //+ Get SOAConfig - item name policy
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            if (icfg.getCheckinAssignItemName()) {
                handleCADParms(c);
            }

            //+ Close first bracket to avoid objects being deleted
            SOABracketHelper.closeBracket();

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {

                LogHolder.debug("Using GUI");
                om.disable();
                // The tree-view toggle buttons are offered only when this is not a right-mouse
                // save-as.
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAs"), c, !isRMBSaveAs)) {

                    throw new UserCancelException();
                }
                //+ Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
                checkInWorker(c);
                om.disable();
            } else {

                // Nothing was collected and the scan was not paused, so the user gets the
                // nothing-current status and info alert instead of a dialog.
                om.disable();
                ah.status("msg.checkinas.nocurrent");
                ah.alert(AlertHandler.INFO,
                        "msg.checkinas.nocurrent");
            }

            //+ Mark all operands of the collection as in session
            Iterator iter1 = IteratorHelper.newOperandIterator(c.getIterator());
            while (iter1.hasNext()) {
                OperationElement elem = (OperationElement) iter1.next();
                sm.getRegistry().setInSession(elem, true);
            }

            //+ Update In Session attribute of components in the registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);

            //+ Save the registry
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkin.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkin.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkin.fail");
            ah.status("msg.checkin.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }

        LogHolder.printPerfSum("Save As complete");
        LogHolder.exiting("Operations.checkInAs");
    }

    /**
     * True when the session reports a current foreign model whose CAD type is not native; the
     * error alert is shown only for a non-empty key. A CADPDMException is logged and yields false,
     * so the save goes on.
     */
    private static boolean isCurrentModelForeign(String msgResourceKey) {
        boolean result = false;
        try {
            CADIdentifier currForeignID = PEToolkitListModelsCmd.currentForeignModel();
            if (!ObjectUtil.isEmpty(currForeignID)
                    && !currForeignID.getCADType().isNativeCAD()) {

                result = true;
                if (!ObjectUtil.isEmpty(msgResourceKey)) {
                    ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR, msgResourceKey);
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(e);
        }
        return result;
    }

    /**
     * True only when at least one foreign windowed model exists and no native one does; for
     * example, one foreign and one native window give false, so save all goes on for the native
     * model.
     */
    private static boolean areAllRootModelForeign(String msgResourceKey) {
        boolean result = false;
        try {
            Collection<CADIdentifier> foreignRoots = PEToolkitListModelsCmd.listForeignWindowedModels();
            Collection<CADIdentifier> nativeRoots = PEToolkitListModelsCmd.listNativeWindowedModels();

            if (!ObjectUtil.isEmpty(foreignRoots)
                    && ObjectUtil.isEmpty(nativeRoots)) {

                result = true;
                if (!ObjectUtil.isEmpty(msgResourceKey)) {
                    ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR, msgResourceKey);
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(e);
        }
        return result;
    }

    /**
     * This operation corresponds with Pro/E Save. This operation will check in
     * all checked out objects.
     */
    public static void checkInAllCheckOuts() {

        // Checks in every checked-out model in the session; unlike the other save commands it sets
        // no sub type or user-exit name, skips instance-name, rename and item-name handling, and
        // always offers the tree-view toggle.
        LogHolder.entering("Operations.checkInAllCheckOuts");
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;
            sm.setOperationType(OperationType.CHECKIN);

            //+Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckInAllCO", -1);

            //+Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(
                        AlertHandler.ERROR,
                        "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+Connect to server
            connect();

            //+Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+Refresh registry
            sm.getRegistry().refresh();

            //+Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+Fill collection
            InterruptibleOperation op =
                    sh.addFromCAD(SynchronizationHandler.CHECK_OUTS_IN_SESSION,
                            f, c);
            boolean paused = false;
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAllCheckOuts paused");
                paused = true;
            }

            //+ Close first bracket to avoid objects being deleted
            SOABracketHelper.closeBracket();

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {
                LogHolder.debug("Using GUI");
                om.disable();
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAllCO"), c, true)) {
                    throw new UserCancelException();
                }
                //+ Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckInAllCO", -1);
                checkInWorker(c);
                om.disable();
            } else {
                //+ Operation had nothing to do.
                om.disable();
                ah.status("msg.checkinallco.nocosession");
                ah.alert(AlertHandler.INFO,
                        "msg.checkinallco.nocosession");
            }

            //+ Update registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkinallco.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkinallco.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkinallco.fail");
            ah.status("msg.checkinallco.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }
        LogHolder.printPerfSum("Save complete");
        LogHolder.exiting("Operations.checkInAllCheckOuts");
    }

    /**
     * This operation corresponds with Save All in Pro/E.
     */
    public static void checkInAll() {
        // Save all: collects all models in the session, sets the CHECKIN_ALL sub type and the
        // save-all-as user-exit name, and refuses only when every windowed root is foreign; the
        // inner bracket closes before item names are assigned, unlike the other save variants.
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> Save All Begins");
        LogHolder.entering("Operations.checkInAll");
        LogHolder.beginPerfSum();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();
        SOAServiceManager ism = SOAServiceManagerHolder.get();

        //+ First, check where we are
        if (!canOperationStart()) {
            return;
        }
        operationPreProcess();

        //+ Main logic
        try {
            CheckInCollection c;

            //+Tell the service manager the API is starting a session
            sm.setOperationType(OperationType.CHECKIN);
            sm.setOperationSubType(OperationSubType.CHECKIN_ALL);

            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String operationName = rb.getString(
                    "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllAsOperationTag");

            sm.setUserExitOperationName(operationName);

            //+Enable Opn Mon - Set Label
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);

            //+Check if Pro/E has acceptable mode
            if (!PEModelHelper.isCurrentModelSaveAllowed()) {
                ah.alert(AlertHandler.ERROR, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
                throw new UserCancelException();
            }

            //+Connect to server
            connect();

            //+ Check that not all root models are foreign
            if (areAllRootModelForeign(
                    "com.solneno.ipemsoa.Operations.msgSavForeignModelNotAllowed")) {
                throw new ReportedException();
            }

            //+Set the property policy
            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

            //+Refresh registry
            sm.getRegistry().refresh();

            //+ Track Pro/Es workspace models
            activeWorkspaceBeginTracking();

            //+Make empty Checkin collection
            c = sm.newCheckInCollection();

            //+Make filters
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            //+Fill collection
            InterruptibleOperation op =
                    sh.addFromCAD(SynchronizationHandler.ALL_IN_SESSION,
                            f, c);
            boolean paused = false;
            try {
                InterruptibleOperationHelper.executeOperationWithMonitor(
                        op, c);
            } catch (UserPauseException upe) {
                LogHolder.debug("Operations.checkInAll paused");
                paused = true;
            }

            // Update model and instances names.
            updateInstanceNames(c);

            //+ Update any names that changed
            sh.syncNamesForRenamedModels(c, true);

            //+Close first bracket
            SOABracketHelper.closeBracket();

            //+Get SOAConfig - item name policy
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            if (icfg.getCheckinAssignItemName()) {

                handleCADParms(c);
            }

            //+ Display GUI (if any)
            if (paused || c.getSize() > 0) {

                LogHolder.debug("Using GUI");
                om.disable();
                if (!CheckInDialog.display(GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAll"), c, true)) {

                    throw new UserCancelException();
                }

                //+Check in (after GUI)
                om.enable(null);
                om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
                checkInWorker(c);
                om.disable();
            } else {

                om.disable();
                ah.status("msg.checkinall.emptysession");
                ah.alert(AlertHandler.INFO,
                        "msg.checkinall.emptysession");
            }

            //+Update registry
            SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
            sm.getRegistry().saveRegistry();

        } catch (UserInterruptException e) {
            om.disable();
            ah.status("msg.checkin.cancel");
        } catch (ReportedException e) {
            om.disable();
            ah.status("msg.checkin.fail");
        } catch (Exception e) {
            om.disable();
            ah.alert(e, "msg.checkin.fail");
            ah.status("msg.checkin.fail");
        } finally {
            activeWorkspaceEndTracking();
            postCheckInProcess();
        }

        LogHolder.printPerfSum("Save All complete");
        LogHolder.exiting("Operations.checkInAll");
    }

    /**
     * Shared finally step of every save command; it runs whether the save succeeded, was cancelled
     * or failed.
     */
    private static void postCheckInProcess() {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        om.disable();

        // Save Registry
        sm.getRegistry().saveRegistry();

        LogHolder.debug("Setting Operation In Progress false");

        // Empty commonGeneration Map whenever operation complete
        if ((PEMasterParentsCollector._instGenMap != null) &&
                (PEMasterParentsCollector._instGenMap.size() > 0)) {
            // Clean up the statics in PEMasterParentsCollector
            PEMasterParentsCollector.setModelCheckComplete(new ArrayList<>());
            PEMasterParentsCollector._instGenMap.clear();
            if (PEMasterParentsCollector._instRowMap != null)
                PEMasterParentsCollector._instRowMap.clear();
            if (PEMasterParentsCollector._instAttributeMap != null)
                PEMasterParentsCollector._instAttributeMap.clear();
        }

        SOABracketHelper.closeAllBrackets();

        operationPostProcess();

    }

    /**
     * Stores the model newModel will register; it must be called before newModel, which reads and
     * then overwrites the field.
     */
    public static void setNewModel(CADIdentifier newCadID) {
        _newCADId = newCadID;
    }

    /**
     * Method for handling the manage new function.
     *
     * @param fromBackground whether the request comes from the background command
     */
    public static void newModel(boolean fromBackground) {
        // Handles a new model created in CAD: it may be ignored, deferred until pending commands
        // finish, or, after checking the model is in session and asking the user, registered
        // through registerNew.
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> Manage New Begins");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.newModel");

        if (_ignoreProCmdRegisterNew) {
            LogHolder.log(Log.INFO, "Ignoring register new because current ProCmd is listed as command to ignore");
            return;
        }

        try {
            // While pending commands exist, the background new-model command is queued as a menu
            // pick and the method returns, so this method is entered again later through that
            // command; a ProgrammerException on this path is logged and handling goes on.
            if (isWaitingForProCmdToCompleteForCreateNew()) {
                PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
                asyncClientManager.invokeMenuPick("~ Command `txd_backgroundNewModel`;");
                return;
            }
        } catch (ProgrammerException e) {
            LogHolder.log(Log.DEVELOPER_DEBUG, e);
        }
        SOAConnection connection =
                (SOAConnection) ServiceManagerHolder.get().getPDMConnection();

        // Resets the prompt flag so this call asks the user at most once, through
        // alertRegisterNewModel or indirectly through registerNew.
        _isRegisterNewDialogDisplayed = false;
        boolean registerModel = true;

        // A non-drawing, or any model while disconnected, must first be found among the native
        // models in session and confirmed; a drawing while connected goes straight to registerNew,
        // which runs its own checks and prompt.
        if (!PEModelHelper.isDrawing(_newCADId) || !connection.isConnected()) {

            Session session;
            Models mdls;
            boolean foundIt = false;
            try {
                session = PEServiceManagerHolder.get().getSession();
                mdls = session.ListModels();
                int numOfModels = mdls.getarraysize();
                Model mdl;
                CADIdentifier testCadID;
                // Linear scan comparing the CAD identifier of each native model in session with
                // the requested one; non-native models are skipped.
                for (int ii = 0; ii < numOfModels; ii++) {
                    mdl = mdls.get(ii);
                    if (PEModelHelper.isNativeModel(mdl)) {

                        testCadID = PEModelHelper.getCADIdentifier(mdl);
                        if (testCadID.equals(_newCADId)) {
                            foundIt = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(Log.WARNING, e);
            }

            // A model not found in session, or a listing failure that left foundIt false, drops
            // registration silently; otherwise a 0 from the prompt, the first button, means
            // register.
            if (!foundIt) {
                registerModel = false;
            } else {

                int result = alertRegisterNewModel(_newCADId);
                registerModel = result == 0;
            }
        }
        if (registerModel) {
            // The result replaces the stored identifier, so the field holds the registered root or
            // null when registerNew threw before taking it.
            _newCADId = registerNew(_newCADId, fromBackground);
        }
        LogHolder.printPerfSum("Manage New Complete");
        LogHolder.exiting("Operations.newModel");
    }

    /**
     * Adds a ProCmd that has to complete before a new model is handled. While any
     * such command is pending, newModel resubmits the background new-model command
     * instead of handling the model right away.
     */
    public static void addProCmdToCompleteFirstBeforeAskingCreateNew(String proCmd) {
        _waitForProcessToProCmdToCompleteForCreateNew.add(proCmd);
    }

    /**
     * Removing an absent command has no effect; once the set is empty newModel handles new models
     * directly again.
     */
    public static void removeProCmdToCompleteFirstBeforeAskingCreateNew(String proCmd) {
        _waitForProcessToProCmdToCompleteForCreateNew.remove(proCmd);
    }

    /**
     * True exactly when at least one command is still pending.
     */
    public static boolean isWaitingForProCmdToCompleteForCreateNew() {
        boolean result = false;
        if (!_waitForProcessToProCmdToCompleteForCreateNew.isEmpty()) {
            result = true;
        }
        return result;
    }

	/**
	 * Performs Register New operation.
	 *
	 * @param cadID the CADIdentifier of the active CAD model
	 *
	 * @param fromBackground whether or not this operation
	 *                       was triggered from the background
	 *
	 * @return the CADIdentifier of the registered root model, or null
	 */
	private static CADIdentifier registerNew(final CADIdentifier cadID, final boolean fromBackground) {

		LogHolder.entering("Operations.registerNew");
		CADIdentifier result = null;
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		final AlertHandler ah = sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();

		try {
			// Sets the operation type and the register-new user-exit name so the collection and
			// handlers treat this as a registration.
			sm.setOperationType(OperationType.REGISTER_NEW);

			final String operationName = rb.getString("com.solneno.cadpdm.CheckInCollectionBuilder.registerNewOperationTag");
			sm.setUserExitOperationName(operationName);

			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblCreateNew", -1);
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			//Build a CheckinCollection with all of the dependency data in the model
			final CheckInCollection c = sm.newCheckInCollection();
			c.setFilter(sm.getFilterManager().getCheckInFilter());
			final OperationElement elem = c.newOperationElement(cadID);
			final Model mdl = PEModelHelper.getModel(cadID);
			PEModelHelper.initOperationElement(mdl, elem);
			c.addRoot(elem);
			//If the current model is a drawing, check for any dependencies
			if (elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("DRW")) {
				final OperationElementSimpleFilter f = sm.getFilterManager().getCheckInOperandFilter();
				final SynchronizationHandler sh = sm.getSynchronizationHandler();
				//Find out what CAD dependencies this model has
				final InterruptibleOperation op = sh.addFromCAD(SynchronizationHandler.CURRENT_IN_SESSION, f, c);
				try {
					InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
				} catch (final UserPauseException e) {
					LogHolder.debug("Register New model in Teamcenter operation paused");
				} catch (final UserCancelException e) {
					LogHolder.log(Log.DEBUG, e);
				}
			}
			// Missing multi-field key IDs are generated for every collected element, but
			// attributes and keys are set only for the root element.
			SOAItemHelper.generateMissingMFKIds(ObjectUtil.asList(c.toArray()));
			final Collection<OperationElement> elements = new ArrayList<OperationElement>();
			elements.add(elem);
			sm.getPDMOperationHandler().setAttributesAndUpdateMFK(elements, null);
			SOABracketHelper.closeBracket();

			LogHolder.debug("Using GUI");
			om.disable();
			boolean doRegisterNew = false;
			//If the current model is a drawing, check if the default dependency has been checked in,
			// if not, warn user that the registration may fail.
			final OperationElement dependentElem = getDrwDefaultDependency(elem);
			final CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();

			// Three outcomes: the drawing's part lies outside the valid cache workspace path,
			// which gives a failure alert; the part is not yet in PDM, which gives an alert only
			// if the prompt was already shown in this newModel call, otherwise nothing; or the
			// user is prompted, or auto-approved, and 0 means continue.
			if (dependentElem != null && !cacheWorkspaceMgr.isWorkspacePathValid(dependentElem.getCADFile().getParent())) {
				//Show an error dialog indicating the part of the drawing must be in the cache workspace
				displayRegistrationFailureAlert(cadID, dependentElem, "com.solneno.ipemsoa.Operations.msgRegisterNewDrawingModelNotInWorkspace");
			} else if (dependentElem != null && !((SOAInfo) dependentElem.getPDMInfo()).isInPDM().isTrue()) {
				//The default part of the drawing is not in Teamcenter yet
				if (_isRegisterNewDialogDisplayed) {
					//Show an error dialog indicating the part of the drawing must be checked-in
					displayRegistrationFailureAlert(cadID, dependentElem, "com.solneno.ipemsoa.Operations.msgRegisterNewDrawing");
				}
			} else {
				doRegisterNew = alertRegisterNewModel(cadID) == 0;
			}
			// The RegisterNewDialog performs the registration; a false return is turned into a
			// cancel, which sets the create-new cancel status.
			if (doRegisterNew) {
				doRegisterNew = RegisterNewDialog.display(c, fromBackground);
				if (!doRegisterNew) {
					throw new UserCancelException();
				}
				om.disable();
			}
			//Take the identifier of the registered root
			final Iterator iter = c.getIteratorRootOnly();
			if (iter.hasNext()) {
				result = ((OperationElement) iter.next()).getCADIdentifier();
			}
			sm.getRegistry().refresh();
			//Refresh Registry
			final SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCreateNewCancel");
		} catch (final ReportedException e) {
			om.disable();
			ah.status("com.solneno.ipemsoa.Operations.msgCreateNewFail");
		} catch (final Exception e) { //Alert any other errors
			om.disable();
			sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.Operations.msgCreateNewFail");
		} finally {
			om.disable();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
		}
		LogHolder.exiting("Operations.registerNew");
		return result;
	}

	/**
	 * Utility method to display registration failure message.
	 *
	 * @param cadID to be registered
	 * @param dependentElem default part dependency
	 * @param alertMessage the alert message to be displayed if registration of the
	 *                     specified cadID fails
	 */
	private static void displayRegistrationFailureAlert(final CADIdentifier cadID, final OperationElement dependentElem,
			final String alertMessage) {
		// Builds name.TYPE strings for both models, for example bracket.DRW and bracket.PRT,
		// substitutes them in that order into the message for the given key, and shows an info
		// alert.
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		final AlertHandler ah = sm.getAlertHandler();

		final CADIdentifier dependentCadID = dependentElem.getCADIdentifier();
		final String modelName = cadID.getCADName().concat ("." ).concat(cadID.getCADType().toString());
		final String dependentMdlName = dependentCadID.getCADName().concat ("." ).concat(dependentCadID.getCADType().toString());
		final String messageRegNewDrawing = StringUtil.replace(rb, alertMessage, new String [] {modelName, dependentMdlName});
		ah.alert(AlertHandler.INFO, messageRegNewDrawing);
	}

	/**
	 * Performs update operation for the current model in the active window.
	 *
	 * @param roots specifies how many levels to traverse and update
	 */
	public static void update(final int roots) {

		// Collects the models of the current window according to roots and hands the collection to
		// SyncDialog; the operation is stored on the collection with auto-execute set instead of
		// being run here.
		LogHolder.entering("Operations.update");
		final ServiceManager sm = ServiceManagerHolder.get();
		final AlertHandler ah = sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		if (!canOperationStart()) {
			return;
		}

		operationPreProcess();
		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			if (!PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(AlertHandler.ERROR, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException();
			}
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			final SyncCollection c = sm.newSyncCollection();
			// The same roots value is recorded on the collection and passed to addFromCAD.
			c.setRootSource(roots);
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			final OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();

			final InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(roots, f, c);
			c.setInterruptibleOperation(op);
			c.setAutoExecute(true);
			SOABracketHelper.closeBracket();
			om.disable();
			SyncDialog.display(c);
		} catch (final UserInterruptException e) {
			// The monitor is still disabled here, by the finally block.
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			sm.getAlertHandler().alert(e, null);
		} finally {
			om.disable();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}
		LogHolder.exiting("Operations.update");
	}

	/**
	 * Performs update operation for the default model directory.
	 */
	public static void update() {
		// Collects the models of the default target directory and hands them to SyncDialog with
		// auto-execute set, then runs the directory operation once the dialog returns.
		LogHolder.log(Log.INFO, "PERF: Teamcenter -> Update Directory Begins");
		LogHolder.entering("Operations.update");
		final ServiceManager sm = ServiceManagerHolder.get();
		sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		if (!canOperationStart()) {
			return;
		}
		operationPreProcess();

		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			final PEOperationHandler pe = ((PEOperationHandler) sm.getCADOperationHandler());
			File dir = pe.getDefaultTargetDirectory();
			// If the default target directory is not a directory, the directory holding this class
			// is used instead; if that lookup also fails, dir keeps the original value and only an
			// error is logged.
			if (!dir.isDirectory()) {
				File startingDir = null;
				try {
					startingDir = FileUtil.findClassDirectory(Operations.class);
					dir = startingDir;
				} catch (final IOException e) {
					LogHolder.log(Log.ERROR, "Unable to find the process directory");
				}
			}
			final SyncCollection c = sm.newSyncCollection();
			c.setTargetDirectory(dir);
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			final OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
			// The directory scan is created here, stored on the collection and started after the
			// dialog returns.
			final InterruptibleOperation op = sm.getSynchronizationHandler().addFromDirectory(dir, f, c);
			c.setInterruptibleOperation(op);
			c.setAutoExecute(true);
			SOABracketHelper.closeBracket();
			om.disable();
			SyncDialog.display(c);
			op.execute();
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			om.disable();
			sm.getAlertHandler().alert(e, null);
		} finally {
			om.disable();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}
		LogHolder.exiting("Operations.update");
	}

	/**
	 * Performs update with BOM.
	 * <p>
	 * Synchronize assembly models (Pro/E) with the BOM from Teamcenter.
	 *</p>
	 * @param roots specifies how many levels to traverse and update
	 */
	public static void updateCAD(final int roots) {
		// Updates CAD assemblies from the PDM BOM: builds the collection from the BOM, validates
		// identities, trims the BOM collection to assembly components plus the generics they need,
		// runs the update, copies needed generics back into c, then pushes PDM attributes onto
		// updated models that are not in session.
		LogHolder.log(Log.INFO, "PERF: Teamcenter -> Update Assembly From BOM Begins");
		LogHolder.entering("Operations.updateCAD");
		final ServiceManager sm = ServiceManagerHolder.get();
		final OperationMonitor om = sm.getOperationMonitor();
		final ResourceBundle rb = sm.getResourceBundle();
		final String updateLabel = rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies");
		final AlertHandler ah = sm.getAlertHandler();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		if (!canOperationStart()) {
			return;
		}

		operationPreProcess();
		final IManConfig icfg = (IManConfig) ServiceManagerHolder.get().getConfig();

		// Created before the try so the finally block can always call unLoad, whichever way the
		// method exits.
		final PERetrieveModelWithRegenErrors retrieveModelWithRegenErrors = new PERetrieveModelWithRegenErrors();
		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateFromBOM", -1);
			if (!PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(AlertHandler.ERROR, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException();
			}
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			// Uses updateRegistry(false) instead of refresh before the collection is built from
			// the BOM.
			sm.getRegistry().updateRegistry(false);
			activeWorkspaceBeginTracking();

			final SyncCollection c = sm.newSyncCollection();
			SOABOMHelper.buildCADOperationCollection(c, roots);
			SOABracketHelper.closeBracket();

			boolean copyRequired;
			if (c.getSize() > 0) {

				// Revalidate consistent identity for each managed component using Pro/E.
				final RenameHelper h = sm.newRenameHelper();
				// An identity mismatch ends the command here; the return still runs the finally
				// block, so the registry is saved and brackets closed.
				final boolean validRename = h.validateConsistentIdentityForAll(c);
				if (!validRename) {
					om.disable();
					return;
				} else {
					SOABracketHelper.openBracket();
					final boolean bomOnly = false;
					final OperationCollection bOC = SOABOMHelper.getBOMOperationCollection(c, bomOnly, updateLabel, null);

					final Iterator iter = bOC.getIterator();
					CADIdentifier genericID = null;
					final ArrayList generic = new ArrayList();
					final ArrayList genericIDs = new ArrayList();
					final ArrayList removeElems = new ArrayList();
					final HashMap partFamilyMap = new HashMap();
					copyRequired = false;

					// Each BOM element becomes an operand; non-assembly components are queued for
					// removal. Elements whose dataset has a master dependency record
					// element-to-generic in partFamilyMap, retained ones add their generic to
					// genericIDs, and a generic present in the BOM collection but missing from c
					// is queued for copying.
					while (iter.hasNext()) {

						final OperationElement parent = (OperationElement) iter.next();
						parent.setOperand(true);

						final boolean remove = !((SOAOperationElement) parent).isAssemblyComponent();

						final Dataset dataSet = SOADatasetHelper.getExistingDataset(parent);
						// perform copy for only Master Item
						if (SOARelationHelper.hasMasterDependency(dataSet)) {
							genericID = parent.getMasterDependency();
							partFamilyMap.put(parent.getCADIdentifier(), genericID);
							if (!remove) {
								genericIDs.add(genericID);
							}
							if ((c.get(genericID) == null) && (bOC.get(genericID) != null)) {
								generic.add(genericID);
								copyRequired = true;
							}
						}
						if (remove) {
							removeElems.add(parent);
						}
					}

					// Keep the generics of retained instances, up the family chain, from being removed.
					for (int i = 0; i < genericIDs.size(); i++) {
						CADIdentifier cADID = (CADIdentifier) genericIDs.get(i);
						while (cADID != null) {
							final OperationElement elem = bOC.getAny(cADID);
							if ((elem != null) && removeElems.contains(elem)) {
								removeElems.remove(elem);
							}
							cADID = (CADIdentifier) partFamilyMap.get(cADID);
						}
					}

					if (removeElems.size() > 0) {
						bOC.removeAll(removeElems, null);
					}

					if (bOC.getSize() > 0) {
						final SynchronizationHandler sh = sm.getSynchronizationHandler();
						final CheckOutResult result = new CheckOutResult();
						// The synchronization handler performs the update of the trimmed BOM
						// collection; the CheckOutResult is not read afterwards.
						sh.update((CheckOutCollection) bOC, result);
					}

					if (copyRequired) {
						// The loop bound is re-read on each pass, so a generic appended for a
						// copied instance is also copied, climbing the family chain until a master
						// is reached.
						for (int i = 0; i < generic.size(); i++) {
							final OperationElement genericOpElem = bOC.getAny((CADIdentifier) generic.get(i));
							if (genericOpElem != null) {
								final OperationElement nElem = c.newOperationElement(genericOpElem.getCADIdentifier());
								final CADFile cFile = genericOpElem.getCADFile();
								nElem.setCADFile(cFile);
								nElem.setMaster(genericOpElem.isMaster());
								nElem.copyFromWithRelations(genericOpElem);
								c.add(nElem);

								// Also copy the generic of a copied instance.
								if (!nElem.isMaster()) {
									generic.add(nElem.getMasterDependency());
								}
							}
						}
						copyRequired = false;
					}

					if (bOC.getSize() > 0) {
						final SOAConnection connection = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
						// With deferred rename on open, relation metadata is loaded for the BOM
						// elements before they are processed further.
						if (connection.isDeferredRenameEnabledOnOpen()) {
							final SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);
							metadataMediator.getRelMetaData(bOC.toArray());
						}
						final Collection inSession = new HashSet();
						final PEOperationHandler pe = ((PEOperationHandler) sm.getCADOperationHandler());
						// Finds which collection models are already in session; the regen-error
						// helper is loaded and unloaded around this step.
						pe.findInSession(c, inSession);
						retrieveModelWithRegenErrors.load();
						retrieveModelWithRegenErrors.unLoad();


						final AttributeCopier attrCopier = sm.getAttributeCopier();
						Iterator<OperationElement> iterbOC = bOC.getIterator();
						// Only elements not in session are visited; their in-CAD state is reset to
						// UNKNOWN, and those with a loaded model receive PDM attributes through
						// pdmToCAD.
						iterbOC = IteratorHelper.newNonMemberIterator(iterbOC, inSession);

						final Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList<OperationElement>();
						while(iterbOC.hasNext()) {
							final OperationElement elem = iterbOC.next();
							elem.setInCAD(ThreeState.UNKNOWN);
							if(PEModelHelper.getModel(elem) != null) {
								elemsToUpdateCadAttribute.add(elem);
							}
						}

						final CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);
						attrCopier.pdmToCAD(attributeSyncCollection);

						om.disable();
						SOABracketHelper.closeBracket();
					} else {
						om.disable();
						sm.getAlertHandler().status("msg.bomsync.nocurrent");
						sm.getAlertHandler().alert(AlertHandler.INFO, "msg.bomsync.nocurrent");
					}
				}
			} else {
				om.disable();
				sm.getAlertHandler().status("msg.bomsync.nocurrent");
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.bomsync.nocurrent");
			}
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			om.disable();
			sm.getAlertHandler().alert(e, null);
		} finally {
			retrieveModelWithRegenErrors.unLoad();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}

		LogHolder.exiting("Operations.updateCAD");
	}

	/**
	* Launches the User Settings dialog, connecting to Teamcenter first
	* if needed.
	*/
	public static void userSettings() {
		// Shows the group and role settings dialog, connecting first if needed, and on a change
		// notifies the AW instance manager and refreshes preferences; no brackets or registry work
		// are involved.
		LogHolder.log(Log.INFO, "PERF: Teamcenter -> User Settings Begins");
		LogHolder.beginPerfSum();
		LogHolder.entering("Operations.userSettings");
	
		ServiceManager	sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		
		if (!canOperationStart()) {
			return;
		}
		
		operationPreProcess();
		try
		{
			// Set operation type.
			sm.setOperationType(OperationType.UNKNOWN);
		
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUserSettings", -1);
			
			boolean showUserSettings = true;
			
			// Connect to Teamcenter.
			SOAConnection c = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
			// Connects only when not already connected; if that login recorded a group and role,
			// the settings dialog is skipped.
			if (!c.isConnected()) {
				connect();
				if (c.isGroupRoleLogged()) {
					showUserSettings = false;
				}
			}
		
			if (showUserSettings) {
				
				ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			
				// Display the gui.
				om.disable();
				
				boolean userChangedSomething = SOAGroupMemberDialog.display(new SOAGroupMemberManager());
				
				if (userChangedSomething) {
					AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
					if (instanceManager != null) {
						instanceManager.updateUserSettings();
					}
					sm.getPreferenceManager().refresh();
				}
			}
		
		} catch (UserCancelException e) {
			// Nothing to do.
			sm.getAlertHandler().status("msg.usersettings.cancel");
		} catch (ReportedException e) {
			// Already reported, just inform user.
			sm.getAlertHandler().status("msg.usersettings.fail");
		} catch (Exception e) {
			// Catch generic exception, show error and cleanup.
			sm.getAlertHandler().alert(e, "msg.usersettings.fail");
			sm.getAlertHandler().status("msg.usersettings.fail");
		} finally {
			operationPostProcess();
		}
	
		om.disable();
		LogHolder.printPerfSum("User Settings complete");
		LogHolder.exiting("Operations.userSettings");
	}

/**
	* Processes passed in arguments.
	*/
	public static void processArgs(String[] args)
	{
		// Each argument starting with +ipem_open:, compared case-insensitively, names an
		// instruction file that is run as a CheckOutCommand. Example: +IPEM_OPEN: job.txt yields
		// the path job.txt after trimming; an argument equal to the bare prefix is skipped by the
		// length check.
		String export = "+ipem_open:";
		for (int i = 0; i < args.length; i++)
		{
			if (StringUtil.startsWithIgnoreCase(args[i], export))
			{
				if (args[i].length() > export.length())
				{
					String path = (args[i].substring(export.length()));
					if (!ObjectUtil.isEmpty(path))
					{
						path = path.trim();
						LogHolder.debug("Reading instruction file ", path);
						CheckOutCommand cmd = new CheckOutCommand(null, path, true);
						cmd.execute();
					}
				}
			}
		}
	}

	/**
	* Connects to the configured Teamcenter.
	*/
	private static void connect()
		throws CADPDMException, UserCancelException, ReportedException {
		
		// Returns only when connected; a false from connect becomes UserCancelException, which
		// callers report as a cancel.
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		
		om.update("com.solneno.ipemsoa.Operations.msgConnect");
		
		PDMConnection c = ServiceManagerHolder.get().getPDMConnection();
		
		if (! c.connect() )	{
			throw new UserCancelException();
		}
		
		LogHolder.debug("Connected to Teamcenter");
		
	}

	/**
	* Notifies Active Workspace that it should perform model update tracking.
	*/
	static void activeWorkspaceBeginTracking()
	{
		// Does nothing when there is no AW instance manager or no active instance; commands pair
		// it with activeWorkspaceEndTracking in their finally blocks.
		AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
		if (instanceManager != null && instanceManager.anyActiveWorkspaceInstances())
		{
			instanceManager.beginTrackingModelObjects();
		}
	}

	/**
	* Notifies Active Workspace that it should stop performing model update tracking.
	*/
	static void activeWorkspaceEndTracking()
	{
		// Same guard as the begin call, so it is harmless after a command that never began
		// tracking.
		AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
		if (instanceManager != null && instanceManager.anyActiveWorkspaceInstances())
		{
			instanceManager.endTrackingModelObjects();
		}
	}

	/**
	* Connect to Teamcenter.
	* 
	* @param databaseInfo The database to connect to.
	*/
	private static void connect(DatabaseInfo databaseInfo)
		throws CADPDMException, UserCancelException, ReportedException {
		
		// Same as connect() but connects the SOA connection to the given database; a false return
		// becomes UserCancelException.
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		
		om.update("com.solneno.ipemsoa.Operations.msgConnect");
		
		SOAConnection c = (SOAConnection)SOAServiceManagerHolder.get().getConnection();
		
		if (! c.connect(databaseInfo) ) {
			throw new UserCancelException();
		}
		
		LogHolder.debug("Connected to Teamcenter");
		
	}

	/**
	* Displays a Yes/No/Cancel prompt asking the user whether all
	* dependent models should be included.
	*
	* @return True if the user chose Yes, false if No.
	*/
	private static boolean promptForSaveAllModels() throws CADPDMException, UserCancelException {
		// Shows a three-button prompt in Yes, No, Cancel order; index 0 returns true, 1 returns
		// false, and any other value, such as closing the dialog, throws UserCancelException.
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		
		String[] btnKeys = {
			"com.solneno.ipemsoa.operations.lblYes", 
			"com.solneno.ipemsoa.operations.lblNo",
			"com.solneno.ipemsoa.operations.lblCancel",
		};
		
		String msgKey = "com.solneno.ipemsoa.Operations.msgCheckinDependentModels";
	
		switch (ah.confirm(AlertHandler.INFO, msgKey, btnKeys))	{
			case 0:
				result = true;
				break;
			case 1:
				result = false;
				break;
			default:
				throw new UserCancelException();
		}
		
		LogHolder.debug("Operations.saveAllModels");
		
		return result;
	}

	/**
	* Checks-In models to the PDM system.
	*
	* @param c The collection of models to check-in.
	*/
	private static void checkInWorker(CheckInCollection c) throws ReportedException
	{
		// Back end of every save: saves models in CAD, creates auxiliary files, updates relations
		// of models converted between master and non-master, checks in to PDM, syncs stamps and
		// registry, applies the after-check-in policy, and reports partial results. Any failure
		// ends in a ReportedException after its alerts are shown.
		LogHolder.entering("Operations.checkInWorker");

		Set completedSave = null;
		Set completedCheckIn = null;
		Set completedCheckOut = null;
		Set completedKeep = null;
		Set completedDelete = null;
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// All operands are flagged up front; the returned list is kept for the incomplete report,
		// and the empty completed collection means no element is skipped.
		Collection operandModelList = setOperandFlagForModels(c, new ArrayList(), true);
		Exception pendingException = null;
		try 
		{
			SOABracketHelper.openBracket();
			sh.setMasterComparable(c);
			
			OperationMonitor om = sm.getOperationMonitor();
			om.enable(null);
			om.start("com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCreateFilesProgress", -1);
			
			// When CAD check-in is disabled, the save and PDM check-in calls below still run, but
			// the registry sync, the after-check-in policy and the success printer are skipped.
			boolean checkInEnabled = c.isCADCheckInEnabled();
			if (!checkInEnabled)
			{
				LogHolder.debug("CAD models not to be checked in.");
			}
		
			PEOperationHandler pro = (PEOperationHandler)sm.getCADOperationHandler();
			SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();
		
			// Convert for iProduct compatibility.
			if (sm.getConfig().getIProCompatibility())
			{
				IProHelper.convert(c);
			}
		
			iman.updatePDMInfoAttributes(c);
		
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.msgLoadInstancesProgress", -1);
		
			AttributeInfoCollection info = null;
			SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			ServiceManagerHolder.get().getCADOperationHandler();
			boolean addNewAssemblyInstanceIntoSession = false;
			
			// Bring operand models that are not in session into session when their attributes are needed.
			while (iter.hasNext())
			{
				// Lets the user abort between elements; the resulting interrupt is converted to a
				// ReportedException by the outer catch.
				om.handleCancel();
				OperationElement elem = (OperationElement)iter.next();
				if (!elem.isMaster() && elem.isOperand())
				{
					Model mdl = PEModelHelper.getModel(elem);
					if (mdl == null)
					{
						boolean broughtModelInSession = false;
						
						CADType ctype = elem.getCADIdentifier().getCADType();
				
						if (PEModelHelper.isAssembly(elem))
						{
							//check BOM
							CADRelation[] cadRels = elem.getRelations();
							for (int ii = 0; ii < cadRels.length; ii++)
							{
								CADType childType = cadRels[ii].getChild().getCADType();
								String[] propNames = typeMap.getCADPDMPropNames(ctype, childType, "cadtopdm", "PDM");
								if (!ObjectUtil.isEmpty(propNames))
								{
									mdl = PEModelHelper.retrieveModel(elem, false);
									if (mdl != null)
									{
										broughtModelInSession = true;
										LogHolder.debug("Model", elem, " is brought into session by BOM attribute");
										break;
									}
									LogHolder.debug("Model", elem, " cannot be brought into session by BOM attribute");
									break;
								}
							}
						}
						
						if (broughtModelInSession)
						{
							continue;
						}
			
						info = sm.getAttributeMap().cadToPDM(ctype);
						if (info != null)
						{
							HashMap cadtopdm = info.getCADToPDMAttrListMapForAll();
							if (cadtopdm.containsKey("PTC_COMMON_NAME")) 
							{
								mdl = PEModelHelper.retrieveModel(elem, false);
								if (mdl != null)
								{
									// The model is fetched again by identifier after the retrieve
									// so the element holds the session model.
									mdl = PEModelHelper.getModel(elem.getCADIdentifier());
									((PEOperationElement)elem).setModel(mdl);
									LogHolder.debug("Model", elem, " is brought into session by PTC_COMMON_NAME");
									continue;
								}
								LogHolder.debug("Model", elem, " cannot be brought into session by PTC_COMMON_NAME");
							}
						}
					}
				}
			}
			
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.msgParameterUpdateProgress", -1);
		
			// Attribute values are written into CAD before the save so the saved files carry them.
			iman.writeAttributeValuesToCadOnSave(c);
		
			// Save models from session.
			completedSave = new HashSet();
			// On a save failure the models already saved are reported as incomplete and the error
			// is rethrown; the outer catch then alerts and throws ReportedException.
			try
			{
				if (pro.save(c, completedSave))
				{
					// Reports external references before and after dependency relationships are
					// removed for the saved models.
					PEDependencyRelationshipTypeHelper.externalReferenceRelationshipsReport(c, completedSave, "BeforeFixMergeOrReference");
					PEDependencyRelationshipTypeHelper.removedRelationships(c, completedSave);
					PEDependencyRelationshipTypeHelper.externalReferenceRelationshipsReport(c, completedSave, "AfterFixMergeOrReference");
					LogHolder.debug("Models saved from Pro/ENGINEER session");
				}
			} catch (CADPDMException e) {
				MessagePrinter mp = new IncompleteOperationPrinter("msg.save.incompletedetail", c, completedSave, null);
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.save.incomplete", mp);
				throw e;
			}
		
			// Call the aux file manager.
			AuxFileCopier auxCopier = sm.getAuxFileCopier();
			// Auxiliary files are created in the CAD phase, after the models are saved and before
			// the PDM check-in.
			auxCopier.createFiles(AuxFileCommandPhase.IN_CAD, c);
		
			try
			{
				updateParentGRMsOnFTConversion(c);
				
				// check in to iMAN
				completedCheckIn = new HashSet();
				if (iman.checkIn(c, completedCheckIn))
				{
					LogHolder.debug("Models checked-in to i-Man");
				}
			} catch (Exception e) {
				// Records the check-in failure so a later failure of the check-out-again step does
				// not replace it; that step rethrows only when check-in itself succeeded.
				pendingException = e;
				throw e;
			} finally {
	
				// Runs even when the check-in threw, so the stamps and registry reflect whatever
				// completedCheckIn holds.
				if (checkInEnabled)
				{
					om.enable(null);
					String progressText = "com.solneno.ipemsoa.Operations.msgSynchRegistryProgress";
					om.start(progressText, -1);
					SOARevisionRuleManager revm = SOAServiceManagerHolder.get().getSOARevisionRuleManager();
					revm.findAndClearCachedLatestRevs(c);
					SOAItemHelper.loadAdditionalObjects(c.toArray());
					SOADatasetHelper.loadAdditionalObjects(c.toArray());
					sh.updateStampsAndRegister(c, completedCheckIn);
					
					// Checkout models again after checkin if desired.
					if (c.getAfterCheckIn() == 3)
					{
						// When some operands did not check in, the bracket is closed and those
						// models lose their operand flag, so reserve acts only on the checked-in
						// ones. Example: three operands, two checked in; the third is cleared and
						// reserve sees two.
						if (c.getSizeOperands() > completedCheckIn.size())
						{
							SOABracketHelper.closeBracket();
							operandModelList = setOperandFlagForModels(c, completedCheckIn, false);
						}
						try
						{
							LogHolder.debug("Checkout again after checkin");
							om.enable(null);
							om.start("com.solneno.ipemsoa.Operations.msgCheckoutAfterCheckinProgress", -1);
							// Nothing is reserved when no model was checked in.
							if (completedCheckIn.size() > 0)
							{
								completedCheckOut = new HashSet();
								iman.reserve(c, completedCheckOut);
							}
						} catch (Exception e) {
							if (pendingException == null)
							{
								// Make sure the checkin exception gets a chance to be processed first.
								throw e;
							}
						}
					}
				}
			}
			
			// Clears the operand flag of models that did not check in for every after-check-in
			// policy, before the policy switch runs.
			if (c.getSizeOperands() > completedCheckIn.size())
			{
				SOABracketHelper.closeBracket();
				setOperandFlagForModels(c, completedCheckIn, false);
			}
			
			if (checkInEnabled)
			{
				// now handle after checkin model policy
				switch (c.getAfterCheckIn())
				{
					case 0:
						LogHolder.debug("Delete local models after checkin");
						deleteInSession(c);
						completedDelete = new HashSet();
						pro.deleteInDirectory(c, completedDelete);
						sm.getRegistry().updateRegistry(false);
						break;
		
					case 1:
						LogHolder.debug("Keep local models after checkin");
						completedKeep = completedCheckIn;
						break;
		
					case 2:
						LogHolder.debug("Keep read-only models after checkin");
						SOAFileExporter.changeToReadOnly(c, completedCheckIn);
						completedKeep = completedCheckIn;
						break;
		
					case 3:
						// Already handled.
						break;
		
					default:
						LogHolder.log(Log.ERROR, "Unknown after checkin option");
						break;
				}		
			}
			
			SOABracketHelper.closeBracket();
		
			sm.getAlertHandler().status("msg.checkin.success");
			LogHolder.log(Log.INFO, "PERF: Save to Teamcenter Complete");
			if (checkInEnabled)
			{
				new SOACheckInPrinter(c, completedCheckIn, null).showAlertMessage();
			}
		
		} catch (UserInterruptException e) {
			// Interrupts become ReportedException without an alert, so callers show only the fail
			// status.
			throw new ReportedException();
		} catch (Exception e) {
			SOABracketHelper.closeBracket();
			DetailMessageData detailMsgData = null;
			// ReportedCADPDMException was already shown; a CADPDMException carrying detail data
			// gets a warning with those details, and anything else the generic check-in failure
			// alert.
			if (!(e instanceof ReportedCADPDMException))
			{
				if (e instanceof CADPDMException)
				{
					detailMsgData = ((CADPDMException)e).getDetailMessageData();
				}
				if (detailMsgData != null && !detailMsgData.isEmpty())
				{
					sm.getAlertHandler().alert(AlertHandler.WARNING, e.getLocalizedMessage(), detailMsgData);
				} else {
					sm.getAlertHandler().alert(e, "msg.checkin.fail");
				}
			}
			MessagePrinter mpComplete = new SOACheckInPrinter(c, completedCheckIn, null);
			// completedCheckIn is non-null only when the failure came at or after the check-in
			// step, so the incomplete report lists which operands made it.
			if (completedCheckIn != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.incompletedetail", operandModelList, completedCheckIn, mpComplete);
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.checkin.incomplete", mp);
			}
		
			// Only one follow-up report appears, chosen in order: delete, then keep, then
			// check-out again.
			if (completedDelete != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.delete.incompletedetail", c, completedDelete, null);
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.checkin.delete.incomplete", mp);
			} else if (completedKeep != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.keep.incompletedetail", c, completedKeep, null);
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.checkin.keep.incomplete", mp);
			} else if (completedCheckOut != null)
			{
				if (c.getSizeOperands() > completedCheckOut.size())
				{
					MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.checkout.incompletedetail", c, completedCheckOut, null);
					sm.getAlertHandler().alert(AlertHandler.INFO, "msg.checkin.checkout.incomplete", mp);
				}
			}
		
			throw new ReportedException();
		} finally {
			// Closes the bracket on every exit path, including after the catch has thrown.
			SOABracketHelper.closeBracket();
			LogHolder.exiting("Operations.checkInWorker");
		}
	}

	/**
	 * Erases the collection's models from the session only when the CAD configuration enables
	 * erase; failures are reported as an incomplete erase and not rethrown, so the file deletion
	 * that follows still runs.
	 */
	private static void deleteInSession(OperationCollection c)
		throws UserCancelException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		if (((PEConfig)sm.getConfig()).getPEErase()) {
			
			CADOperationHandler cad = sm.getCADOperationHandler();
			
			Set completed = new HashSet(c.getSize());
		
			try {
				
				cad.deleteInSession(c, completed);
			
			} catch (CADPDMException e) {
				
				MessagePrinter mp = new IncompleteOperationPrinter("msg.erase.incompletedetail", c, completed, null);
				sm.getAlertHandler().alert(AlertHandler.INFO, "msg.erase.incomplete", mp);
			
			}
		}
	}

	/**
	 * For each family-table generic, copies the retained instance names and their current names
	 * from the metadata mediator onto the element.
	 */
	private static void updateInstanceNames(OperationCollection c) throws CADPDMException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		PEMetadataMediator pem = (PEMetadataMediator) sm.getMediator(PEMetadataMediator.class);
		Iterator elemIter = c.getIterator();
				
		while (elemIter.hasNext()) {
			OperationElement elem = (OperationElement)elemIter.next();
			if (((SOAOperationElement)elem).isFamilyTableGeneric()) {
				((PEOperationElement)elem).setIpemRetainInstances(pem.getIpemRetainInstances(elem));
				((PEOperationElement)elem).setIpemRetainInstancesCurrentNames(pem.getIpemRetainInstancesCurrentNames(elem));
			}
		}
	}

	/**
	 * Two passes: the first maps multi-field key ID to item name for operands whose item ID
	 * differs, ignoring case, from the item name; setItemName then writes those names into each
	 * matching element's PDM info. Example: ID 000123 with name Bracket gives an entry, while ID
	 * BRACKET with name bracket gives none.
	 */
	private static void handleCADParms(OperationCollection c) throws CADPDMException {
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		String itemName;
		
		HashMap ref = new HashMap();
		MultiFieldKeyID mfkID = null;
		
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			String itemID = SOAItemHelper.getNewOrExistingItemID(elem);
			mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);

			itemName = SOAItemHelper.getName(elem);
			
			// add new item name to hashmap based on old item name
			if (!itemID.equalsIgnoreCase(itemName)) {
				// Keyed by multi-field key ID, so operands sharing one key keep the name of the
				// last one visited.
				ref.put(mfkID, itemName);
			}
		}
		
		// reset name with HashMap
		setItemName(c, ref);
	}

	/**
	 * Every operand whose key has an entry gets that item name written into its SOAInfo, which is
	 * then set back on the element.
	 */
	private static void setItemName(OperationCollection c, HashMap ref) throws CADPDMException {
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		String itemName;
		MultiFieldKeyID mfkID = null;
		
		// reset name with new item name from HashMap
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
			if (ref.containsKey(mfkID)) {
				itemName = (String)ref.get(mfkID);
				SOAInfo imanInf = (SOAInfo)elem.getPDMInfo();
				imanInf.setItemName(itemName, null);
				elem.setPDMInfo(imanInf);
			}
		}
	}

	/**
	* Starts the manager.
	*/
	public static void startManager() {
		// Sets the MANAGER type and resets the refresh manager before updateManager, which for
		// this type shows the manager dialog on a separate thread.
		LogHolder.entering("Operations.startManager");
	
		
		ServiceManager sm = ServiceManagerHolder.get();
		PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
		
		try {
			
			// Set operation type.
			sm.setOperationType(OperationType.MANAGER);
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOARefreshManager rm = ssm.getSOARefreshManager();
			
			rm.reset();
			updateManager();
		} catch (Exception e) {
			sm.getAlertHandler().alert(e, null);
		}
	
		LogHolder.exiting("Operations.startManager");
	}

	/**
	 * Sets the SYNC type so updateManager runs the in-session update path on the calling thread.
	 */
	public static void startUpdate()
	{
		LogHolder.entering("Operations.startUpdate");
		ServiceManager sm=ServiceManagerHolder.get();
		try
		{
			sm.setOperationType(OperationType.SYNC);
			updateManager();
		}
		catch (Exception e)
		{
			sm.getAlertHandler().alert(e,null);
		}
		LogHolder.exiting("Operations.startUpdate");
	}

	/**
	 * Runnable that shows the manager dialog on its own thread, holding the collection
	 * updateManager prepared.
	 */
	private class Manager implements Runnable
	{
		SyncCollection syncCollection=null;

		private Manager(SyncCollection c)
		{
			syncCollection=c;
		}

		public void run()
		{
			Operations.displayManagerDialog(syncCollection);
		}
	}

	public static void updateManager()
	{
		// Two paths chosen by operation type: SYNC collects the current models, lets the user
		// choose in UpdateSessionDialog and runs UpdateModelsWorker; any other type starts a
		// Manager thread that shows the sync frame.
		LogHolder.entering("Operations.updateManager");
		LogHolder.beginPerfSum();

		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		OperationMonitor om=sm.getOperationMonitor();
		
		if (sm.getOperationType()==OperationType.SYNC)
		{
			LogHolder.log(Log.INFO,"PERF: Update Model begins");
		}
		else
		{
			LogHolder.log(Log.INFO,"PERF: Manager begins");
		}
		
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();
		
		// Perform CAD-specific checks prior to actual start of update operation
		if (!com.solneno.ipemsoa.Operations.canOperationStart())
		{
			return;
		}
		
		try
		{
			// The save-allowed check applies only to the sync path.
			if (sm.getOperationType().isSync()&&!PEModelHelper.isCurrentModelSaveAllowed())
			{
				ah.alert(AlertHandler.ERROR,"com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException(); // The current model cannot be saved, so cancel
			}
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager",-1);
			connect();
			/*
			 * Initialize the auto-bracketing feature & tag management in the SOA
			 * layer.
			 */
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			com.solneno.ipemsoa.Operations.activeWorkspaceBeginTracking();
			PEOperationHandler pe=(PEOperationHandler)sm.getCADOperationHandler();
			File dir=null;
			SyncCollection c=sm.newSyncCollection();
			// The collection keeps the check-out filter while the scan uses the update operand
			// filter.
			c.setFilter(sm.getFilterManager().getCheckOutFilter());
			OperationElementSimpleFilter f=sm.getFilterManager().getUpdateOperandFilter();
			dir=pe.getDefaultTargetDirectory();
			c.setTargetDirectory(dir);
			if (sm.getOperationType()==OperationType.SYNC)
			{
				operationPreProcess();
				// The same roots value is recorded on the collection and passed to addFromCAD.
				int roots=0x0001;
				SOADependencyCollector.clearNXJTDatasets();
				c.setRootSource(roots);
				InterruptibleOperation op=sm.getSynchronizationHandler().addFromCAD(roots,f,c);
				OperationElementFilterList filter=c.getFilter();
				// The saved filter is restored right after collection, before
				// preProcessingOperationForUpdateModel and the dialog use the collection.
				c.setFilter(null); // Clear the filter while the elements are collected
				boolean paused=false;
				try
				{
					InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
				}
				catch (UserPauseException e)
				{
					LogHolder.debug("Operations.updateManager pause");
					paused=true;
				}
				SOABracketHelper.closeBracket();
				c.setFilter(filter);
				preProcessingOperationForUpdateModel(c);
				com.solneno.cadpdm.soa.SOAElementCollector.resetFilteredModelsCollection();
				om.disable();
				// A paused scan is treated like an empty one: the nothing-to-update message is
				// shown and no dialog opens.
				if (paused||c.getSize()<=0)
				{
					om.disable();
					ah.status("com.solneno.ipemsoa.Operations.msgUpdateModelNothing");
					ah.alert(AlertHandler.INFO,"com.solneno.ipemsoa.Operations.msgUpdateModelNothing");
				}
				else
				{
					if (!UpdateSessionDialog.display(c))
					{
						throw new UserCancelException();
					}
					else
					{
						om.enable(null);
						om.start("com.solneno.ipemsoa.Operations.lblCheckInAs",-1);
						new UpdateModelsWorker().updateWorker(c);
						om.disable();
					}
				}
				/**
				 * Repaint the current window if it shows a model.
				 **/
				if (c.getSize()>0)
				{
					Session s=PEServiceManagerHolder.get().getSession();
					Window currentWindow=s.GetCurrentWindow();
					Model winMdl=currentWindow.GetModel();
					if (winMdl!=null)
					{
						try
						{
							currentWindow.Repaint();
						}
						catch (com.ptc.cipjava.jxthrowable j)
						{
						}
						;
					}
				}
			}
			else
			{
				// The enclosing instance is needed only to construct the inner Manager; the thread
				// runs displayManagerDialog and this method returns at once.
				Operations op=new Operations();
				Thread t=new Thread(op.new Manager(c));
				t.start();
			}
		}
		catch (UserInterruptException e)
		{
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		}
		catch (ReportedException e)
		{
			om.disable();
		}
		catch (Exception e)
		{
			om.disable();
			sm.getAlertHandler().alert(e,null);
		}
		finally
		{
			om.disable();
			sm.getRegistry().saveRegistry();
			com.solneno.ipemsoa.Operations.activeWorkspaceEndTracking();
			LogHolder.debug("Setting Operation In Progress false");
			// Brackets are closed only for sync; on the manager path the open inner bracket is
			// closed by displayManagerDialog on the other thread.
			if (sm.getOperationType().isSync())
			{
				SOABracketHelper.closeAllBrackets();
			}
			com.solneno.ipemsoa.Operations.operationPostProcess();
		}
		if (sm.getOperationType()==OperationType.SYNC)
		{
			LogHolder.log(Log.INFO,"PERF: Update model ends");
			LogHolder.printPerfSum("Update Model complete");
		}
		
		// Clears indirect dependencies collected during the operation on both paths.
		SOADependencyCollector.clearIndirectDependency();
		
		LogHolder.exiting("Operations.updateManager");
	}

	/**
	 * Sets the working directory, syncs the names of renamed models and
	 * updates the dependencies of the collection before the update.
	 * @param c -
	 *            OperationCollection which was updated.
	 * @throws com.solneno.util.UserPauseException
	 * @throws com.solneno.util.UserCancelException
	 */
	private static void preProcessingOperationForUpdateModel(OperationCollection c) throws com.solneno.util.UserPauseException,
			com.solneno.util.UserCancelException
	{
		// Sets the target directory from the roots, marks the models that cannot be updated, syncs
		// renamed names and finds parent and child dependencies; a CADPDMException raises the
		// rename failure alert and is not rethrown.
		LogHolder.entering("Operations.preProcessingOperationForUpdateModel");

		ServiceManager sm=ServiceManagerHolder.get();
		PDMOperationHandler pdmOp=sm.getPDMOperationHandler();
		CADOperationHandler cadOp=sm.getCADOperationHandler();

		setWorkingDir(c);
		cadOp.setCADIDsUnableToUpdate();
		try
		{
			SynchronizationHandler sh=sm.getSynchronizationHandler();
			sh.syncNamesForRenamedModels(c,true);
			/*
			 * Now that the collection has been fully populated we can find
			 * parent/child relationships.
			 */
			pdmOp.updateDependencies((CheckOutCollection)c);
		}
		catch (CADPDMException e)
		{
			ServiceManagerHolder.get().getAlertHandler().alert(e,"com.solneno.cadpdm.AbstractRenameHelper.msgFail");
		}

		LogHolder.exiting("Operations.preProcessingOperationForUpdateModel");
	}

	/**
	 * Gathers the distinct parent directories of the root files: more than one throws
	 * ProgrammerException, exactly one becomes the target directory, and none leaves the directory
	 * set earlier. Two roots in the same folder count once.
	 */
	private static void setWorkingDir(OperationCollection c) throws com.solneno.util.UserCancelException
	{
		Iterator iter=c.getIteratorRootOnly();
		OperationElement elem=null;
		ArrayList<String> dirList=new ArrayList<String>();
		String dirPath=null;

		while (iter.hasNext())
		{
			elem=(OperationElement)iter.next();
			dirPath=elem.getCADFile().getParent().toString();
			if (!dirList.contains(dirPath))
			{
				dirList.add(dirPath);
			}
		}

		if (dirList.size()>1)
		{
			throw new com.solneno.util.ProgrammerException("Multiple directories for update");
		}
		else if (dirList.size()==1)
		{
			((SyncCollection)c).setTargetDirectory(new File(dirList.get(0)));
		}

	}

	/**
	 * Display the Sync or Update Manager dialog.
	 */
	private static void displayManagerDialog(SyncCollection c)
	{
		// Runs on the Manager thread; unless the sync frame is already open, it builds a directory
		// scan with auto-execute, then closes the inner bracket updateManager left open and shows
		// the frame. A CADPDMException is only logged.
		LogHolder.entering("Operations.displayManagerDialog");

		ServiceManager sm=ServiceManagerHolder.get();

		try
		{
			if (!SyncFrame.isLaunched())
			{
				File dir=c.getTargetDirectory();
				OperationElementSimpleFilter f=sm.getFilterManager().getUpdateOperandFilter();
				InterruptibleOperation op=sm.getSynchronizationHandler().addFromDirectory(dir,f,c);
				c.setInterruptibleOperation(op);
				c.setAutoExecute(true);
			}
			SOABracketHelper.closeBracket();
			SyncFrame.display(c);
		}
		catch (CADPDMException e)
		{
			// Only logged here, no alert is shown.
			LogHolder.debug("An error occurred in the CAD system, in the PDM system, or in the CAD-to-PDM bridge.");
		}
		catch (Exception e)
		{
			sm.getAlertHandler().alert(e,null);
		}

		LogHolder.exiting("Operations.displayManagerDialog");
	}

	/**
	 * Cancels check-outs of family-table members, adding masters according to configuration or a
	 * prompt, and reports elements whose cancel did not complete. Returns true when at least one
	 * element was cancelled; any error is alerted and yields false.
	 */
	private static boolean doCancelCheckoutOfFamilyMembers(Collection cancel)
	{
		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		OperationMonitor om=sm.getOperationMonitor();
		Iterator iter;
		boolean result=false;
		try
		{
			PDMOperationHandler pdm=sm.getPDMOperationHandler();
			CheckOutCollection c=sm.newCheckOutCollection();
			c.add(cancel);
			
			Config cfg = sm.getConfig();

			// The defaults are replaced at once by the configured family-table and master
			// policies.
			Approval required=Approval.PROMPT;
			Approval requireAll=Approval.NEVER;

			requireAll=cfg.getCheckOutFamilyTableRequireAll();
			required=cfg.getCheckOutRequireMasterOpen();

			/*
			 * Populate the collection of any family table members
			 * we may need to cancel the checkout for.
			 */
			iter=c.getIterator();
			Collection familyTableMembers=new ArrayList();
			// When either policy is always, the masters of the family-table members are added to c
			// before elements are flagged.
			if (requireAll.isAlways()||required.isAlways())
			{
				while (iter.hasNext())
				{
					SOAOperationElement elem=(SOAOperationElement)iter.next();
					if (elem.isFamilyTableGeneric()||elem.isFamilyTableInstance()) familyTableMembers.add(elem);
				}
				obtainMasters(c,familyTableMembers);
			}
			
			iter=c.getIterator(); // to reset the iterator
			while(iter.hasNext())
			{
				OperationElement elem=(OperationElement)iter.next();
				((CheckOutElement)elem).setOperand(true);
				((CheckOutElement)elem).setReserved(true);
			}

			// require-all always resolves the complete family table; otherwise the prompt policy
			// asks only when the original list contains a family-table instance.
			if (requireAll.isAlways())
			{
				// just do it
				sm.getSynchronizationHandler().resolveCompleteFamilyTable(c,false);
			}
			else if (required.isPrompt())
			{
				/*
				 * If there are any family table instances in the list
				 * to be canceled checkout, we'll prompt for the user's
				 * disposition of their master(s).
				 */
				boolean promptUser=false;
				iter=cancel.iterator();
				while (iter.hasNext())
				{
					OperationElement elem=(OperationElement)iter.next();
					if (((SOAOperationElement)elem).isFamilyTableInstance())
					{
						promptUser=true;
					}
				}

				if (promptUser)
				{
					String[] btnKeys=
					{ "com.solneno.ipemsoa.operations.lblYes","com.solneno.ipemsoa.operations.lblNo","com.solneno.ipemsoa.operations.lblCancel", };
					String msgKey="com.solneno.cadpdm.msgMandatoryChoiceCancel";
					// Index 0 adds the masters of all family-table members, 1 keeps the list, and
					// anything else cancels, which the outer catch turns into an alert and a false
					// result.
					switch (ah.confirm(AlertHandler.INFO,msgKey,btnKeys))
					{
						case 0:
							/*
							 * To keep family table right, we'll add any master
							 * we need to cancel checkout the master for.
							 */
							Collection familyTableMembers2=new ArrayList();
							Iterator myIter=c.getIterator();
							while (myIter.hasNext())
							{
								SOAOperationElement soaElem=(SOAOperationElement)myIter.next();
								if (soaElem.isFamilyTableGeneric()||soaElem.isFamilyTableInstance()) familyTableMembers2.add(soaElem);
							}
							obtainMasters(c,familyTableMembers2);
							break;
						case 1:
							break;
						default:
							// Bail out
							throw new UserCancelException();
					}
				}
			}
			else
			{
				// family table members are not checked in this case
			}

			SOAReserver reserver=new SOAReserver();
			Iterator parentIter=c.getIterator();
			OperationElement parentElem;
			CADIdentifier parentID;
			Map elementMap=new HashMap();
			ArrayList remainingTable=new ArrayList();
			Collection cannotCancel=new ArrayList();
			// Ensure that the list of objects to operate with have what we want.
			while (parentIter.hasNext())
			{
				parentElem=(OperationElement)parentIter.next();
				if (!reserver.canCancel(parentElem))
				{
					cannotCancel.add(parentElem);
					continue;
				}
				parentID=parentElem.getCADIdentifier();
				if ( parentID instanceof PDMIdentifierAdapter )
				{
					parentID=PDMIdentifierAdapter.unwrap(parentID);
				}
				((CheckOutElement)parentElem).setReserved(false);
				parentElem.setOperand(true);
				if (!elementMap.containsKey(parentID))
				{
					elementMap.put(parentID,parentElem);
				}
			}
			/**
			 * Update the stamps before the checkout is canceled.
			 */
			sm.getSynchronizationHandler().updateStamps(c);
			
			CancelCheckOutCollection co=sm.newCancelCheckOutCollection();
			co.add(c,null);
			
			// An interrupt is logged and any other error alerted, and processing continues with
			// whatever completed.
			Collection completed=new HashSet();
			try
			{
				pdm.cancelCheckOut(co,completed);
			}
			catch (UserInterruptException e)
			{
				LogHolder.debug("Cancel checkout canceled by user");
			}
			catch (Exception e)
			{
				ah.alert(e,"com.solneno.ipemsoa.Operations.msgCancelError");
			}
			CADIdentifier id;
			OperationElement elem;
			Iterator idIter=completed.iterator();
			// Completed identifiers are unwrapped the same way as the map keys, so both sides
			// compare like for like; matched elements become unreserved non-operands.
			while (idIter.hasNext())
			{
				id=(CADIdentifier)idIter.next();
				if ( id instanceof PDMIdentifierAdapter )
				{
					id=PDMIdentifierAdapter.unwrap(id);
				}
				elem=(OperationElement)elementMap.get(id);
				if (elem!=null)
				{
					elem.getPDMInfo().setReserved(ThreeState.FALSE);
					elem.setOperand(false);
				}
			}
			// Any size difference triggers the incomplete report; for example, three mapped
			// elements with two completed raise the alert.
			if (elementMap.size()!=completed.size())
			{
				MessagePrinter mp=new IncompleteOperationPrinter("com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",elementMap.values(),completed,null);
				ah.alert(AlertHandler.INFO,"com.solneno.ipemsoa.Operations.msgCancelIncomplete",mp);
			}
			if (!completed.isEmpty())
			{
				result=true;
			}
		}
		catch (Exception e)
		{
			ah.alert(e,null);
			return result;
		}
		finally
		{
			om.disable();
		}
		return result;
	}

	/**
	 * Records the elements addMasterDependencies adds, runs it, then keeps only those that are
	 * masters of the given family-table members; the second registration call passes null as its
	 * second argument once filtering is done.
	 */
	private static void obtainMasters(OperationCollection c, Collection familyTableMembers) throws UserCancelException, UserPauseException, CADPDMException
	{
		ServiceManager sm=ServiceManagerHolder.get();
		/* 
		 * Here we'll make a collection to find out what new things
		 * are added to the list.  We'll only keep the ones that are
		 * masters of the original list.
		 */
		Collection newElements=new ArrayList();
		c.setNewElementCollection(newElements,newElements);
		InterruptibleOperation op=((SOAOperationHandler)sm.getPDMOperationHandler()).addMasterDependencies(c,familyTableMembers);
		InterruptibleOperationHelper.executeOperation(op,c);
		removeNonMasterDependencies(familyTableMembers,newElements,c);
		/*
		 * The above method removed any new elements that are not masters
		 * of the original family table member list.
		 */
		c.setNewElementCollection(newElements,null);
	}

	/**
	 * Builds the set of master identifiers reachable from the family-table members, then removes
	 * from c every newly added element whose identifier is not in that set.
	 */
	private static void removeNonMasterDependencies(Collection familyTableMembers,Collection dependencies,OperationCollection c)
	{
		Collection keepMasters=new ArrayList();
		Iterator famTabIter=familyTableMembers.iterator();
		OperationElement famTabElem;
		while (famTabIter.hasNext())
		{
			famTabElem=(OperationElement)famTabIter.next();
			findMasterFromDependencies(famTabElem,dependencies,keepMasters);
		}
		OperationElement depElem;
		Iterator dependenciesIter=dependencies.iterator();
		while (dependenciesIter.hasNext())
		{
			depElem=(OperationElement)dependenciesIter.next();
			if (!keepMasters.contains(depElem.getCADIdentifier()))
			{
				c.remove(depElem.getCADIdentifier());
			}
		}
	}

	private static void findMasterFromDependencies(OperationElement elem,Collection deps,Collection mstrs)
	{
		CADRelation[] rels=elem.getRelations();
		CADIdentifier masterID;
		OperationElement depElem;
		for (int ii=0; ii<rels.length; ii++)
		{
			if (rels[ii].isMaster())
			{
				masterID=rels[ii].getChild();
				mstrs.add(masterID);
				Iterator depIter=deps.iterator();
				while (depIter.hasNext())
				{
					depElem=(OperationElement)depIter.next();
					// Follow the masters of the master itself.
					if (masterID.equals(depElem.getCADIdentifier()))
					{
						findMasterFromDependencies(depElem,deps,mstrs);
					}
				}
			}
		}
	}

	/** Updates GRMs for Models that are contained within an Assembly or converted to form owner
	 * Finds all such parents and their corresponding dependencies and updates generic references of the part being 
	 * converted, if such a reference exists in its parent. 
	 * 
	 * @param c
	 * @return false if the parents or their dependencies could not be found
	 */
	private static boolean updateParentGRMsOnFTConversion(CheckInCollection c)	throws CADPDMException {
		// Finds operands converted between master and non-master, loads their parents with
		// dependencies and relation metadata, fills empty old names of the parents' relations,
		// then updates the relations in PDM. Returns false when the parent search failed.
		LogHolder.entering("Operations.updateParentGRMs");

		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Collection ftOverwriteElements = new ArrayList();
		OperationElement[] parentsall = new OperationElement[0];
		Iterator iter = null;
		OperationElement elem;

		// Find all Parent models
		CheckOutCollection parents = sm.newCheckOutCollection();
		// GRM_ONLY limits the parents collection to that dependency action while parents and their
		// dependencies are added.
		parents.setDependencyAction(DependencyAction.GRM_ONLY);
		
		// obtain list of operands converted between master and non-master (Standalone or FT) models
		StampMediator m = (StampMediator) sm.getMediator(StampMediator.class);
		iter = c.getIterator();
		while (iter.hasNext()) {
			elem = (OperationElement) iter.next();
			if (!elem.isOperand()) {
				continue;
			}

			Stamp cadStamp = elem.getCADStamp();
			Stamp pdmStamp = elem.getPDMInfo().getPDMStamp();
			StampComparison cmp = m.compareCADToPDM(cadStamp, pdmStamp, elem);

			// Either direction of conversion counts: non-master in CAD and master in PDM, or the
			// reverse.
			if (cmp.equals(StampComparison.CADNONMASTER_PDMMASTER)
					|| cmp.equals(StampComparison.CADMASTER_PDMNONMASTER)) {
				ftOverwriteElements.add(elem);
			}
		}

		if (!ObjectUtil.isEmpty(ftOverwriteElements)) {
			LogHolder.log(Log.INFO, "PERF: Begin - Updating relations of models converted to standalone or FT instance");
			LogHolder.log(Log.INFO, "Find parent models for converted models");
			
			SOAOperationHandler tceng = (SOAOperationHandler) sm.getPDMOperationHandler();
			
			try {	
				// find Parents
				InterruptibleOperation opParents = tceng.addParents(ftOverwriteElements, parents, null);
				InterruptibleOperationHelper.executeOperationWithMonitor(opParents, parents);				
				parentsall = parents.toArray();
				
				//adds all dependencies, to add the GRM candidates
				InterruptibleOperation opDep = tceng.addDependencies(parents);
				InterruptibleOperationHelper.executeOperationWithMonitor(opDep, parents);
				
				// Get relMetaData for the relations of the parents
				SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);				
				metadataMediator.getRelMetaData(parents.toArray());
				
			} catch (Exception e) {
				result = false;
				LogHolder.log(Log.ERROR, "Error finding parents and getting their dependencies for converted models");
			}
			
			// get relations for each parent: for non-master & master --> store the new name in the old name field of each relation
			ArrayList opelems = new ArrayList();
			
			// If the try block failed before parentsall was assigned, parentsall is still empty
			// here, so a failure in addParents leaves no relations to update in this loop.
			for (int i=0; i<parentsall.length; i++) {
				OperationElement p = parentsall[i];
				if (p != null) {
					OperationElement parent = parents.get(p.getCADIdentifier());					
					CADRelation[] rels = parent.getNonMasterRelations();
					OperationCollection depCollection = parent.getOperationCollection();
	
					// set new name for non-master relations
					for (int ii=0; ii<rels.length; ii++) {
						CADRelation r = rels[ii];
						CADIdentifier id = r.getChild();
						
						// Only missing old names are filled, so an old name already set on a
						// relation is kept.
						if (r.getOldName() == null) {
							String oldName = id.getCADName() + "." + id.getCADType();
	
							// find the child in the checked in collection
							OperationElement child = c.get(id);
							// The child is looked up first in the checked-in collection and then
							// in the parent's own collection; a non-master child gets its generic
							// name inserted, for example bolt<bolt_gen> followed by the type.
							if (child == null){
								child = depCollection.get(id);
								if(child != null) {
									// Need to get the generic name from the Master model and update the old name for 
									// generic models in BOM to <generic_name>
									if(!child.isMaster()) {
										OperationElement master = depCollection.getMaster(child);
										String genName = master.getCADIdentifier().getCADName();
										oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
									}
									//Store the newName in oldName field
									r.setOldName(oldName);
								} else {
									LogHolder.log(Log.INFO,"Could not find child. Possibly Missing dependencies ", r.getChild());
								}
							} else {
								// Need to get the generic name from the Master model and update the old name for generic models 
								// in BOM to <generic_name>	
								if (!child.isMaster()) {
									OperationElement master = c.getMaster(child);
									String genName = master.getCADIdentifier().getCADName();
									oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
								}
								
								//Store the newName in oldName field
								r.setOldName(oldName);
							}
						}
					}
	
					// For master relations, the old name is taken from the parent itself
					rels = parent.getMasterRelations();
					for (int ii=0; ii<rels.length; ii++) {
						CADRelation r = rels[ii];
						
						if (r.getOldName() == null) {
							String oldName = parent.getCADIdentifier().getCADName()+'.'+parent.getCADIdentifier().getCADType();
							r.setOldName(oldName);
						}
					}
					
					opelems.add(parent);
				}
			}
			
			OperationElement[] elems = new OperationElement[opelems.size()];
			opelems.toArray(elems);
			
			// update relations
			SOARelationHelper.updateRelations(elems);
			LogHolder.log(Log.INFO, "PERF: End - Updating relations of models converted to standalone or FT instance");
		}
		
		LogHolder.exiting("Operations.updateParentGRMs");
		
		return result;
	}

	/** Adds the in-session models from CAD to the sync collection, executes the operation
	 * and sets the root models of the collection.
	 * @param c: syncCollection which will be updated with root elements and all the in-session elements.
	 */
	private static void addCurrentInSessionModels(SyncCollection c) throws CADPDMException, UserCancelException, UserPauseException {
		
		// Unlike update(int), the operation is run here under the monitor before it is stored with
		// auto-execute, and the roots of the collection are then set to its root models.
		ServiceManager sm = ServiceManagerHolder.get();
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();

		// The first argument to addFromCAD is CURRENT_IN_SESSION; the filter decides which in-session
		// models count as update operands.
		InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(SynchronizationHandler.CURRENT_IN_SESSION, f, c);
		InterruptibleOperationHelper.executeOperationWithMonitor(op, c);

		c.setInterruptibleOperation(op);
		c.setAutoExecute(true);
		c.setRootOfOperationToRootModels();
	}

	/**
	 * Pushes PDM attributes into in-session models: collects current models, validates identities,
	 * updates attributes and occurrence attributes through structure sync, saves and re-registers
	 * changed models, and reports which models changed.
	 */
	public static void updateAttributesInit() {
		LogHolder.entering("Operations.updateAttributesInit");
		LogHolder.beginPerfSum();
		LogHolder.log(Log.INFO, "PERF: Update Attributes begins");
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler				ah = sm.getAlertHandler();
		OperationMonitor		om = sm.getOperationMonitor();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();
		
		// If there is an Operation in progress, do not start the Operation just pop up a dialog
		if (!canOperationStart())
			return;
		else
			operationPreProcess();

		try {
			sm.setOperationType(OperationType.SYNC);

			// Disable canceling during initial connection setup. Progress
			// bar will show total progress by default.
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			if (! PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(
					AlertHandler.ERROR,
					"com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException();
			}
		
			connect();
			
			// Open the outer and inner brackets while the models are collected
			SOABracketHelper.openOuterBracket(); 
			SOABracketHelper.openBracket();
			
			// Set the default property policy for update attributes
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			
			// add the in-session models to the sync collection
			SyncCollection c = sm.newSyncCollection();
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			addCurrentInSessionModels(c);
			
			SOABracketHelper.closeBracket();
			// Both brackets are closed before identity validation; an invalid identity ends the
			// command through the finally block.
			SOABracketHelper.closeOuterBracket();
			
    		// Check if the identity of the models is consistent between CAD and PDM. 
    		RenameHelper h = sm.newRenameHelper();    		
    		if (!h.validateConsistentIdentityForAll(c)) {
    			return;
    		}
			
			if (c.getSize() > 0 ) {			
				try {
					// to be skipped from updating registry after updating attributes
					HashSet skipRegister = new HashSet();
					
					Iterator iter = c.getIterator();
					OperationElement elem;
					while (iter.hasNext()) {
						elem = (OperationElement) iter.next();
						
						// set operand flag for in session and shared models to TRUE
						if (elem.isInCAD().isTrue() && elem.getPDMInfo().isInPDM() == ThreeState.TRUE) {
							elem.setOperand(true);
						}
						
						// skip fixing timestamp in registry for models which have modified version in session
						if (elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem).isNewer()) {
							skipRegister.add(elem.getCADIdentifier());
						}					
					}
					
					int		saveCnt;
					
					// Update the attributes of the models in the Collection.
					boolean					regenModel = false;
					ResourceBundle	rb = sm.getResourceBundle();
					PEOperationHandler	pe = (PEOperationHandler)sm.getCADOperationHandler();
					HashSet updatedAttrModels = new HashSet();
					// updateAttributes fills updatedAttrModels with the identifiers whose
					// attributes changed.
					sm.getSynchronizationHandler().updateAttributes(
						c, null, updatedAttrModels);
					SOADependencyCollector.collectParentsAndLoadBOMAttr(c, null);
					
					// The structure sync changes occurrence attributes only; parents whose
					// occurrences were changed this way are added to the saved set and trigger a
					// repaint.
					List<CADStructureSyncOccResult> bomSyncResult=doStructureSync(c, CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY, true, false);
					// Add the parents whose occurrence attributes were modified
					Iterator<CADStructureSyncOccResult> syncResultIter=bomSyncResult.iterator();
					while(syncResultIter.hasNext()) {
						CADStructureSyncOccResult synResult=syncResultIter.next();
         				if ( synResult.isOnlyAttributeModified() ) {
         					updatedAttrModels.add(synResult.getParentCADIdentifier());
         					regenModel=true;
         				}
					}
					
					om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress");
					saveCnt = 0;
					Registry r = sm.getRegistry();
					// Root-first order; each changed model is saved, and unless skipped its stamp
					// is updated and it is registered against its PDM reference stamp.
					Iterator iterator = c.getIteratorRootFirst();
					while (iterator.hasNext()) {
						elem = (OperationElement) iterator.next();
						CADIdentifier cadID = elem.getCADIdentifier();
						if (updatedAttrModels.contains(cadID)) {
							if (PEModelHelper.save(cadID))
								saveCnt++;
							
							// skip timestamp if requested
							if (!skipRegister.contains(cadID)) {
								pe.updateStamp(elem, null);
								// Register in the registry the model.
								r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem));
							}
						}
					}			
					LogHolder.debug(
						"Number of attribute modifications saved: " + saveCnt);
					if ( updatedAttrModels.size() > 0 ) {
						String msg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateAttrsComplete");
						String detailsMsg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsCompleteDtl");
						MessagePrinter mp=new ListPrinter(detailsMsg,updatedAttrModels,new String[]{"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});
						ah.alert(AlertHandler.INFO,msg,mp);//Update Attributes Complete
					} else {
						// With no changes the set gets one empty-string entry before the
						// not-required list printer is built.
						String msg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateAttrsComplete");
						String detailsMsg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsNotRequiredDtl");
						updatedAttrModels.add("");
						MessagePrinter mp=new ListPrinter(detailsMsg,updatedAttrModels,new String[]{"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});
						ah.alert(AlertHandler.INFO,msg,mp);//Update Attributes Complete
					}  

            		if ( regenModel ) 
            			pe.getCADHelper().repaint();
			    } catch (CADPDMException e) {
			    	ah.alert(e,"com.solneno.ipemsoa.gui.SyncDialog.msgAttrFail");
			    }
			} else {
				om.disable();
				ah.alert(AlertHandler.INFO,"com.solneno.ipemsoa.operations.msgNoCurrent");
			}
			
		} catch (UserCancelException e) {
			LogHolder.debug("User has canceled operation.");
		} catch (UserPauseException e) {
			LogHolder.debug("User has paused operation.");
		} catch (ReportedException e) {
			;	// Nonfatal exception already reported so ignore it
		} catch (CADPDMException e) {
			LogHolder.debug("An error occurred in the CAD system, in the PDM system, or in the CAD-to-PDM bridge.");
		} finally {
		    om.disable();
		    //  Save registry to be uptodate with modified timestamps.
		    sm.getRegistry().saveRegistry();
		    
		    activeWorkspaceEndTracking();
		    SOABracketHelper.closeAllBrackets();
		    
		    operationPostProcess();
		}
		
		LogHolder.log(Log.INFO, "PERF: Update Attributes ends");
		LogHolder.printPerfSum("Update Attributes Complete");
		LogHolder.exiting("Operations.updateAttributesInit");
	}

	/**
	 * Returns the operand list as it was before the change, then sets the flag for operands whose
	 * identifier is not in the completed collection; those in it keep their flag.
	 */
	private static ArrayList setOperandFlagForModels (OperationCollection c, Collection completedCollection, boolean operand)
	{
		Iterator iterator = IteratorHelper.newOperandIterator(c.getIterator());
		ArrayList operandList = new ArrayList();
		OperationElement elem;
		
		while(iterator.hasNext()) {
			elem = (OperationElement)iterator.next();
			operandList.add(elem);
			
			// models in the completed collection keep their operand flag
			if (elem != null && !completedCollection.contains(elem.getCADIdentifier()))	{
				elem.setOperand(operand);
			}	
		}
		
		return operandList;
	}

	/**
	 * Shows the cache manager dialog: sets the MANAGER type, connects, updates the registry,
	 * targets the current cache workspace, applies the update-model filter and the latest revision
	 * rule, and refreshes the table rows from the registry only. Cancel and reported errors are
	 * kept without an alert; others alert with the failed-to-start key.
	 */
	public static void cacheManager () {
		LogHolder.entering("Operations.cacheManager");
		FileSanitizer fileSanitizer;
		File file;
	
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		OperationMonitor	om = sm.getOperationMonitor();
		PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
		TxdException txdex = null;
		
		try {
			sm.setOperationType(OperationType.MANAGER);
			operationPreProcess();
	
			// enable progress bar
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager", -1);
			
			connect();
			
			// update the title of the progress bar
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager", -1);
			
			// Update the registry.
			sm.getRegistry().updateRegistry(true);
			
			LogHolder.log(Log.INFO, "PERF: Cache Manager dialog begins");
			LogHolder.beginPerfSum();
			SyncCollection syncCol = sm.newSyncCollection();
			
			fileSanitizer = new FileSanitizerImpl();		
			// The workspace path passes through the file sanitizer; a null result leaves the
			// target directory unset.
			file = fileSanitizer.newFile(ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath());
			
			if (file != null) {
				syncCol.setTargetDirectory(file);
			}
			
			// Apply the update model filter to the collection
			syncCol.setFilter(sm.getFilterManager().getUpdateModelFilter());
			
			// set the revision rule to the latest revision rule
			String ruleName = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getLatestRevisionRuleName();
			((SOACheckOutCollection)syncCol).getSOARevConfiguration().setRevisionRuleName(ruleName);
			
			// create the worker that will handle operations associated with the manager
			CacheManagerDialogWorker worker = new CacheManagerDialogWorker(null);
			// refresh the table rows of the collection from the registry
			worker.refreshTableRowsFromRegistryOnly(syncCol);
			// display the dialog with the collection and the refreshed models
			TCMDialog.display(syncCol, worker.getRefreshedModels());
			
		} catch (UserCancelException ex) {
			txdex = ex;
		} catch (ReportedException e) {
			txdex = e;
		} catch (Exception e) {
			MessagePrinter msgPrint = new CompoundPrinter(e.getMessage());
			ah.alert(AlertHandler.ERROR, "com.solneno.ipemsoa.Operations.msgFailedToStartTWM", msgPrint);
			
		} finally {
			//  Save registry to be uptodate with modified timestamps.
			sm.getRegistry().saveRegistry();
			operationPostProcess();
		}

		LogHolder.exiting("Operations.cacheManager");
	}

	/**
	 * Returns 0 when the model should be registered. The first call per newModel shows the prompt
	 * if the configuration asks for one, otherwise returns 0; later calls return 0 at once. The
	 * prompt shows name.TYPE, for example bracket.PRT, with Yes at index 0 and No at index 1.
	 */
	private static int alertRegisterNewModel(CADIdentifier cadID) {
		int result = -1;
		
		// The prompt is only shown once; afterwards the model is registered without asking
		if ( _isRegisterNewDialogDisplayed == true ) {
			result = 0;
			return result;
		} else
			_isRegisterNewDialogDisplayed = true;
		
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();
		Config cfg = ServiceManagerHolder.get().getConfig();
		Approval approval = cfg.getRegisterNewEnable();
		
		if (approval.isPrompt()) {
			// Display confirmation dialog
			String  modelToRegister = cadID.getCADName().concat(".").concat(cadID.getCADType().toString());
								
			String msgRegisterNewModel = StringUtil.replace(rb,
						"com.solneno.ipemsoa.Operations.msgRegisterNewConfirm", 
						new String [] 
						{	modelToRegister	});
			
			String[] btnKeys = {
					"com.solneno.ipemsoa.operations.lblYes",
					"com.solneno.ipemsoa.operations.lblNo"};

			result = ah.confirm (2,msgRegisterNewModel,btnKeys);
			
		}
		else 
			result = 0;
		
		return result;
	}

	// Returns the last part or assembly child of a drawing, or null.
	private static OperationElement getDrwDefaultDependency(OperationElement elem) {
		OperationElement	dependentElem = null;
		CADIdentifier cadID;

		// Children not present in the element's collection are ignored; a non-drawing element or
		// null yields null.
		if (null != elem) {
			cadID = elem.getCADIdentifier();
			OperationCollection c = elem.getOperationCollection();

			if (PEModelHelper.isDrawing(cadID)) {
				CADRelation [] children = elem.getRelations();

				if (null != children) {
					int n = children.length;
					if (n > 0) {

						for (int ii=0; ii<n; ii++) {
							OperationElement testElem = c.get(children[ii].getChild());

							if (testElem != null) {															
								ServiceManager sm = ServiceManagerHolder.get();

								if (sm.getCADOperationHandler().isPart(testElem) ||
										sm.getCADOperationHandler().isAssembly(testElem)) {
									dependentElem = testElem;	// got the dependent model
								}
							}
						}
					}
				}
			}
		}

		return dependentElem;
	}

	/**
	 * pre-processing of all the operations. Whenever any operation is started,
	 * this method should be called first.
	 */
	public static void operationPreProcess (boolean startATTest) {
		
		if (startATTest) {
			IpemAutomatedTester.startOperationTest();
		}

		// reset the in-session file map
		PEServiceManagerHolder.get().resetInSessionFiles();
	}

	/**
	 * Default form that also starts the automated-test hook.
	 */
	public static void operationPreProcess() {
		operationPreProcess(true);
	}

	/**
	 * post-processing of all the operations. Whenever any operation is complete,
	 * this method should be called as the last step of the operation.
	 */
	public static void operationPostProcess() {

	    operationPostProcess(true,true);
	}

	/**
	 * Resets the sub type to UNKNOWN and the user-exit name to null so the next operation starts
	 * clean, and stops the automated-test hook when asked.
	 */
	public static void operationPostProcess(boolean requireTCMUpdate, boolean stopATTest) {
		
		// reset op sub type to unknown
		ServiceManagerHolder.get().setOperationSubType(OperationSubType.UNKNOWN);
		// reset user exit operation name to null
		ServiceManagerHolder.get().setUserExitOperationName(null);
		
		if (stopATTest) {
			IpemAutomatedTester.stopOperationTest();
		}

	}

	/**
	 * Return true if no other Operation is in progress. Return false and display a message if 
	 * another operation is in progress
	 * 
	 * @return	true if the operation can start
	 */
	static boolean canOperationStart() {
	    // Shows an info message and returns false while a refresh is in progress; otherwise resets
	    // the in-session file map and returns true.
	    boolean result = true;
	    
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler	ah = sm.getAlertHandler();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		
		// If refresh manager indicates another operation in progress,
		// skip starting this operation.
		if (rm.getRefreshInProgress()) {
		    LogHolder.debug("RefreshInProgress "+rm.getRefreshInProgress());
		    //If another operation is in process, pop up this message to show the status.
		    ah.alertMessage(AlertHandler.INFO, sm.getResourceBundle().getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
		    result = false;
		} else {
		    // Reset in-session file's map
		    PEServiceManagerHolder.get().resetInSessionFiles();
		}
		
		return result;
	}

	// To add all the missing elements of the collection to the BOM collection
	private static void addMissingRelationsToBOMCollection(OperationCollection c, OperationCollection cBOM) {
    	// Copies each missing element of c into the BOM collection's missing list.
    	Iterator missingIter = c.getIteratorMissing();
		while (missingIter.hasNext()){
			OperationElement missing = (OperationElement) missingIter.next();
			cBOM.addMissing(missing);				
		}
	}

	// To move all the suppressed (filtered) relations to the relations list 
	private static void addSuppressedRelationsToCollection(OperationCollection c) {
		
		// Moves every filtered relation of each element back into its normal relation list.
		OperationElement elem;
		CADRelation [] suppressedRels;
		
		Iterator relsIter = c.getIterator();
		while (relsIter.hasNext()) {
			elem = (OperationElement) relsIter.next();
			suppressedRels = elem.getFilteredRelations();			
			if (!ObjectUtil.isEmpty(suppressedRels)) {
				for (int ii=0; ii < suppressedRels.length; ii++) {
					elem.addRelation(suppressedRels[ii]);
					elem.removeFilteredRelation(suppressedRels[ii]);
				}				
			}
		}
	}

    /**
     * Offers to check out a model modified in session that the current user has not checked out.
     * Returns true unless the user declines or a requested check-out fails; identifiers on the
     * never-ask list and the one-shot skip return true at once.
     */
    public static boolean doCheckOutFromCREOSessionInteractions(CADIdentifier id, boolean ignoreNextCall)
    {
        boolean result = true;
        
        if(_listOfIdentifierToNeverAskAgainToCheckOut.contains(id))
            return result;
        
        if(_lastIdentifierToIgnoreOnNextCall != null && id.compareTo(_lastIdentifierToIgnoreOnNextCall) == 0)
        {
            _lastIdentifierToIgnoreOnNextCall = null;
            return result;
        }
        // A call with ignoreNextCall arms the skip for this identifier; any other call disarms it.
        if(ignoreNextCall)
            _lastIdentifierToIgnoreOnNextCall = id;
        else
            _lastIdentifierToIgnoreOnNextCall = null;
        
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> doCheckOutFromCREOSessionInteractions");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.doCheckOutFromCREOSessionInteractions");

        CheckOutCollection c     = null;
        Set completedCheckOut    = null;
        ServiceManager     sm    = ServiceManagerHolder.get();
        SynchronizationHandler         sh    = sm.getSynchronizationHandler();
        OperationMonitor   om    = sm.getOperationMonitor();
        sm.getAlertHandler();
        SOAServiceManager  ism   = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        PEOperationHandler pe    = (PEOperationHandler) sm.getCADOperationHandler();
        ResourceBundle     rb    = ServiceManagerHolder.get().getResourceBundle();
        
        // When another operation is running the reminder is skipped and true is returned.
        if ( !canOperationStart() )
        {
            return result;
        }
        
        operationPreProcess();
        
        try
        {
            om.enable(null);
            sm.getRegistry().refresh();

            c = sm.newCheckOutCollection();
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            sm.getFilterManager().getCheckInOperandFilter();

            OperationElement elem = c.newOperationElement(id);
            Model mdl = PEServiceManagerHolder.get().getSession().GetModel(id.getCADName(), PEModelHelper.getModelType(id.getCADType()));
            mdl = PEModelHelper.getSolidForMfgModels(mdl);
            
            PEOperationElement peElem = (PEOperationElement)elem;
            peElem.setModel(mdl);
            
            // update the CAD stamps of the element before reading its PDM reference stamp
            PEModelHelper.updateCADFile(elem);

            Stamp testStamp = sm.getRegistry().getPDMReferenceStamp(elem, true);

            // Models unknown to the registry get no reminder and keep the true result.
            if(testStamp != null) //only continue for models known to the registry
            {
                connect();
                
                boolean checkedOutByCurrentUser = false;

                SOAConnection connection = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
                // An empty login user name leaves checkedOutByCurrentUser false, so the reminder
                // is shown.
                String loginUser = connection.getUser().get_user_name();
                if(!ObjectUtil.isEmpty(loginUser))
                {                
                    checkedOutByCurrentUser = sm.getRegistry().isCheckedOutByUser(elem, loginUser);
                }
                
                if(!checkedOutByCurrentUser)
                {                    
                    elem.setOperand(true);
                    PEModelHelper.initOperationElement(mdl, elem);
                    boolean needToAddGenerics = false;
                    
                    // An instance is added with its generics up to the top generic, and every
                    // element is then flagged as a reserved operand; a master is added as root.
                    if (!elem.isMaster())
                    {
                        c.add(elem);
                        needToAddGenerics = true;
                    }
                    else
                    {
                        c.addRoot(elem);
                    }
                    
                    if (needToAddGenerics)
                    {
                        pe.addGenericFromInstanceToTopGeneric(elem);
        
                        Iterator iter = c.getIterator();
                        while(iter.hasNext())
                        {
                            OperationElement cElem = (OperationElement)iter.next();
                            ((CheckOutElement)cElem).setOperand(true);
                            ((CheckOutElement)cElem).setReserved(true);
                        }
                    }
                    

                    boolean needToCheckout = false;
                    sm.setOperationType(OperationType.CHECKOUT);
                    SOABracketHelper.openOuterBracket();
                            
                    SOABracketHelper.openBracket();
                    ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
                    
                    activeWorkspaceBeginTracking();

                    String btnKeys[] = new String[]{"com.solneno.ipemsoa.operations.lblYes",
                                                    "com.solneno.ipemsoa.operations.lblNo"};
                    PDMOperationHandler pdm = sm.getPDMOperationHandler();
                    //Look up the PDM identifiers of the collection's elements
                    sh.findPDMIdentifiers(c);   

                    SOAInfo soaInfo = null;
                    // The prompt appears only when the PDM handler says the element cannot be
                    // checked in.
                    if(!pdm.canCheckIn(elem))
                    {
                        om.disable();
                        
                        Session s = PEServiceManagerHolder.get().getSession();
                        String title = rb.getString("com.solneno.ipemsoa.operations.lblCheckOutTitle");
                        MessageDialogOptions mdo = pfcUI.MessageDialogOptions_Create();
                        mdo.SetDialogLabel(title);
                    
                        MessageButtons mbs = MessageButtons.create();

                        mbs.append(MessageButton.MESSAGE_BUTTON_IGNORE);
                        mbs.append(MessageButton.MESSAGE_BUTTON_YES);
                        mbs.append(MessageButton.MESSAGE_BUTTON_NO);
                        mdo.SetButtons(mbs);
                        mdo.SetDefaultButton(MessageButton.MESSAGE_BUTTON_YES);
                    
                        MessageDialogType mdt = MessageDialogType.MESSAGE_INFO;
                        mdo.SetMessageDialogType(mdt);
                    
                        String msg = null;
                        PDMInfo pdmInfo = elem.getPDMInfo();
    
                        soaInfo = (SOAInfo) pdmInfo;
                        StringBuffer sb = new StringBuffer();
                        // The item is shown as item ID and revision, for example 000123/A, after
                        // the CAD identifier.
                        sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                    
                        msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutModelCreo"); 
                        msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });
                        
                        //Ask again as long as a requested check-out does not succeed
                        do
                        {
                            MessageButton mb = s.UIShowMessageDialog(msg, mdo);
                            int test = mb.getValue();
                            switch (test) 
                            {
                                case 2:
                                    ((CheckOutElement)elem).setReserved(true); 
                                    needToCheckout = true;
                                    break;
                                case 3:
                                    result=false;
                                    break;
                                case 6:
                                    _listOfIdentifierToNeverAskAgainToCheckOut.add(elem.getCADIdentifier());
                                    break;
                                default:
                                    result=false;
                                    break;
                            }
                            
                            if(needToCheckout)
                            {
                                result = doCheckoutsIncludingFamilyTableMembers(c);
                                needToCheckout = false;
                            }
                            else
                            {
                                break;
                            }
                        }while(!result);
                    }
                }
            }
            
            sm.getRegistry().refresh();
        }
        catch (UserInterruptException e)
        {
            om.disable();
            sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCheckoutReminderCancel");
        }
        catch (ReportedException e)
        {
            om.disable();
            sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCheckoutReminderFail");
        }
        catch (Exception e)
        {
            om.disable();
            sm.getAlertHandler().alert(e,"com.solneno.ipemsoa.Operations.msgCheckoutReminderFail");
        }
        finally
        {
            om.disable();
            sm.getRegistry().saveRegistry();
            activeWorkspaceEndTracking();
            SOABracketHelper.closeAllBrackets();
            operationPostProcess();
        }
        
        LogHolder.exiting("Operations.doCheckOutFromCREOSessionInteractions");
        return result;
    }

    //Returns the PDM reference stamp of the element, or of its top generic when the element is not a master
    //addGenericElement = true to also add the generics from the instance up to the top generic
    public static Stamp isGenericFromTC(CheckOutCollection c, OperationElement elem, Model mdl, boolean addGenericElement)
        throws CADPDMException
    {
        ServiceManager     sm    = ServiceManagerHolder.get();
        PEOperationHandler pe    = (PEOperationHandler) sm.getCADOperationHandler();
        Stamp testStamp = null;
        
        if (!elem.isMaster())
        {
            Model topGenericMdl = PEModelHelper.getTopGenericModel(mdl);
            CADIdentifier topGenericId = PEModelHelper.getCADIdentifier(topGenericMdl);
            OperationElement topGenericElem = c.newOperationElement(topGenericId);
            PEModelHelper.initOperationElement(topGenericMdl, topGenericElem);
            
            sm.getCADOperationHandler().updateStamp(topGenericElem, null);
            
            testStamp = sm.getRegistry().getPDMReferenceStamp(topGenericElem, true);

            if (testStamp==null)
            {
                LogHolder.log(Log.WARNING, "No top generic found in registry for ", elem );
            }
        }
        else
        {
            testStamp = sm.getRegistry().getPDMReferenceStamp(elem, true);
        }

        if (testStamp!=null && addGenericElement)
        {
            pe.addGenericFromInstanceToTopGeneric(elem);
        }
        
        return testStamp;
    }

    /**
     * Copies the elements into a new check-out collection, asks for change ID and comment, adds
     * family-table members when required, checks family consistency or, for a single element, that
     * PDM is not newer, reserves, updates the registry and reports partial results. Returns true
     * when anything was checked out.
     */
    private static boolean doCheckoutsIncludingFamilyTableMembers(OperationCollection c)
    {
        boolean result = false;
        ServiceManager     sm    = ServiceManagerHolder.get();
        AlertHandler       ah    = sm.getAlertHandler();
        OperationMonitor   om    = sm.getOperationMonitor();
        PDMOperationHandler pdm  = sm.getPDMOperationHandler();
        
        try
        {
            //This is a new CheckOutCollection, not the one based on the OperationCollection argument
            CheckOutCollection co = sm.newCheckOutCollection();
            SynchronizationHandler sh = sm.getSynchronizationHandler();
            
            //Fill the new collection with elements from the old collection
            sh.copy(c.getIterator(), co, null, true, true, true);

            if (!SOACheckOutDialog.promptComments(co))
            {
                throw new UserCancelException();
            }
                
            SOABracketHelper.openBracket();
                
            String changeID = SOACheckOutDialog.getSavedChangeID();
            String comment  = SOACheckOutDialog.getSavedComment();
                
            ((SOACheckOutCollection)co).setChangeID(changeID);
            ((SOACheckOutCollection)co).setReason(comment);
            Config cfg = sm.getConfig();

            Approval requireAll = Approval.NEVER;
            requireAll = cfg.getCheckOutFamilyTableRequireAll();

            if (requireAll.isAlways())
            {
                sm.getSynchronizationHandler().addAllFamilyTableMembers(co);
            }

            sm.getSynchronizationHandler().updateStamps(co);

            if (co.getSize() > 1)
            {
                // With more than one element the family cloud is checked for a joint check-out; a
                // family-table expand failure is logged and yields false.
                sm.getSynchronizationHandler().familyTableCloudCanBeCheckedOutOrCheckInTogether(co);
            }
            else
            {
                Iterator iter = co.getIterator();
                OperationElement elem = (OperationElement) iter.next();
                
                // a single element whose PDM copy is newer is not checked out
                StampComparison sp = elem.getPDMInfo().getStampInfo().isFetched(elem);
                
                // A single element whose PDM version is newer than the fetched copy gets a
                // warning, and the ReportedException ends the check-out with false.
                if (sp.isNewer())
                {
                    PDMInfo pdmInfo = elem.getPDMInfo();

                    SOAInfo soaInfo = (SOAInfo) pdmInfo;
                    StringBuffer sb = new StringBuffer();
                    sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                    String msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutFailed");
                    msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });
                    ah.alert(AlertHandler.WARNING, msg);

                    throw new ReportedException();
                }
            }
            
            Collection completed = new HashSet();
            try
            {
                //This line does the checkout
                pdm.reserve(co, completed);

                // The registry is updated for the collection right after reserve, before the
                // results are reported.
                SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper(false, false);
                regUpdator.updateRegistry(co);
            }
            catch (UserInterruptException e)
            {
                LogHolder.log(Log.DEBUG, "Checkout canceled by user");
            }
            catch (Exception e)
            {
                ah.alert(e, "com.solneno.ipemsoa.operations.msgCheckOutError");
            }
            
            // A single operand that did not check out gets a dedicated warning; otherwise any
            // count mismatch uses the partial printer when some failed, or the incomplete printer
            // when more completed than there were operands.
            if ( (co.getSizeOperands() == 1) && (completed.size() < 1) )
            {
                Iterator iter = co.getIterator();
                OperationElement elem = (OperationElement) iter.next();

                PDMInfo pdmInfo = elem.getPDMInfo();

                SOAInfo soaInfo = (SOAInfo) pdmInfo;
                StringBuffer sb = new StringBuffer();
                sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());

                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                String msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutFailed");
                msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });

                ah.alert(AlertHandler.WARNING, msg);
            }
            else if ( co.getSizeOperands() != completed.size() )
            {
                if(co.getSizeOperands()-completed.size()>0)
                {
                    MessagePrinter mp = new PartiallyCompletedOperationPrinter("com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail",
                                                                               "com.solneno.ipemsoa.operations.msgCheckOutPartiallyCompleteDetail",
                                                                                null,
                                                                                co,
                                                                                completed,
                                                                                null);
    
                    ah.alert(AlertHandler.WARNING, "com.solneno.ipemsoa.Operations.msgCheckOutIncomplete", mp);
                }
                else
                {
                    MessagePrinter mp = new IncompleteOperationPrinter( "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail",
                                                                        co,
                                                                        completed,
                                                                        null);
    
                    ah.alert(AlertHandler.WARNING, "com.solneno.ipemsoa.Operations.msgCheckOutIncomplete", mp);
                }
            }

            if (!completed.isEmpty())
            {
                result = true;
            }
        }
        catch (ReportedException re)
        {
            LogHolder.log(Log.DEBUG, "Reported Exception");
        }
        catch (FamilyTableExpandException e)
        {
            LogHolder.log(Log.DEBUG, "Family table expand exception", e);
        }
        catch (UserInterruptException e)
        {
            LogHolder.log(Log.DEBUG, "Checkout canceled by user");
        }
        catch (Exception e)
        {
            ah.alert(e,null);
        }
        finally
        {
            om.disable();
        }
        
        return result;
    }

    /**
     * Shows the current model in the AW browser of the current window; always returns true, and
     * any failure is alerted with the workspace failure key.
     */
    public static boolean showInActiveWorkspace()
    {
        boolean result = true;
        
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> showInActiveWorkspace");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.showInActiveWorkspace");

        ServiceManager     sm   = ServiceManagerHolder.get();
        SynchronizationHandler         sh = sm.getSynchronizationHandler();
        OperationMonitor   om   = sm.getOperationMonitor();
        sm.getAlertHandler();
        
        CheckOutCollection c = null;
        SOAServiceManager  ism = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        PEOperationHandler pe  = (PEOperationHandler) sm.getCADOperationHandler();
        ServiceManagerHolder.get().getResourceBundle();

        if ( !canOperationStart() )
        {
            return result;
        }
        
        operationPreProcess();
        
        try
        {
            sm.setOperationType(OperationType.ACTIVE_WORKSPACE);
            

            om.enable(null);
            sm.getRegistry().refresh();

            AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
            if ( instanceManager != null )
            {
                Session s = PEServiceManagerHolder.get().getSession();
                Window  w = s.GetCurrentWindow();
                int     windowId = w.GetId();
                // Runs a UI macro that selects the navigation tab named by AWRunner before the
                // instance is fetched or created for this window.
                String macro = "~ Select `main_dlg_cur` `PHTLeft.ProExplorerTab` 1 `PHTLeft." + AWRunner.getNameOfActiveWorkspaceNavigationPanel() + "`;";
                s.RunMacro(macro);
                AWInstance instance = instanceManager.getExistingOrCreateNewInstanceAndSetBrowser(windowId);
                if ( instance != null )
                {
                    // Nothing more is done when the browser is already at the start URL; otherwise
                    // the launch URL is set and, if no local host URL could be set, the model is
                    // shown.
                    if ( instanceManager.setCreoBrowserToStartUrl(instance) )
                    {
                        //already set to the start url; don't attempt to set to another url of the same instance!
                    }
                    else
                    {
                        instanceManager.setCreoBrowserToLaunchUrl(instance);

                        if ( !instanceManager.setCreoBrowserToLocalHostUrl(instance) )
                        {
                            String uid = null;
                            Model[] mdls = PEModelHelper.getCurrentModel();
                            Model mdl = null;
                            if(mdls != null)
                            {
                                mdl = mdls[0];
                                mdl = PEModelHelper.getSolidForMfgModels(mdl);
                                CADIdentifier activeId = PEModelHelper.getCADIdentifier(mdl);
                                
                                // For an assembly, the last selection in the selection buffer that
                                // resolves to a model replaces the active model.
                                if ( PEModelHelper.isAssembly(activeId) )
                                {
                                    SelectionBuffer selectionBuffer = s.GetCurrentSelectionBuffer();
                                    Selections selections = null;
                                    if ( selectionBuffer != null )
                                    {
                                        selections = selectionBuffer.GetContents();
                                        if ( null != selections && selections.getarraysize() > 0 )
                                        {
                                            for ( int ii = 0; ii < selections.getarraysize(); ii++ )
                                            {
                                                mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                                                if ( mdl != null )
                                                {
                                                    activeId = PEModelHelper.getCADIdentifier(mdl);
                                                }
                                            }
                                        }
                                    }
                                }
                                    if ( activeId != null )
                                    {
                                        OperationElement elem = sm.newCheckOutElement(activeId);
                                        PEModelHelper.initOperationElement(mdl, elem);

                                        // A registry permanent identifier supplies the item
                                        // revision UID directly; otherwise the PDM lookup runs,
                                        // and a missing item, revision or UID throws with the
                                        // item-not-found message.
                                        IManPermanentIdentifier pi = (IManPermanentIdentifier) sm.getRegistry().getPermanentIdentifier(elem);
                                        if ( pi == null )
                                        {
                                            c = sm.newCheckOutCollection();
                                            c.setFilter(sm.getFilterManager().getCheckInFilter());
                                            sm.getFilterManager().getCheckInOperandFilter();

                                            c.addRoot(elem);
        
                                            sm.getPDMOperationHandler();
                                            //Look up the PDM identifiers of the collection's elements
                                            sh.findPDMIdentifiers(c);   
                                            
                                            SOAInfo info = (SOAInfo)  elem.getPDMInfo();
                                            if ( info == null )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }

                                            ItemRevision rev   = info.getIMANComponentItemRevision(); 
                                            if ( rev == null )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }

                                            uid   = rev.getUid();
                                            if ( ObjectUtil.isEmpty(uid) )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }
                                            instance.showObject(uid, "");
                                        }
                                        else
                                        {
                                            instance.showObject(pi.getItemRevisionUID(), "");
                                        }
                                    }
                            }
                        }
                    }
                }
            }
            
            sm.getRegistry().refresh();
        }
        catch (Exception e)
        {
            om.disable();
            sm.getAlertHandler().alert(e,"com.solneno.ipemsoa.Operations.msgActiveWorkspaceFail");
        }
        finally
        {
            om.disable();
            sm.getRegistry().saveRegistry();
            SOABracketHelper.closeAllBrackets();
            operationPostProcess();
        }
        
        LogHolder.exiting("Operations.showInActiveWorkspace");
        return result;
    }

  //-----------------------------------------------------------------------
  // doStructureSync
  //-----------------------------------------------------------------------
  static List<CADStructureSyncOccResult> doStructureSync(CheckOutCollection c, 
      CADStructureSyncParentData.CADSyncAction cadSyncAction, 
      boolean avoidDisplayCheck, boolean includeInSessionCheck) {              
    // Builds structure-sync data from c, runs the command in c's target directory with removal of
    // exclude-from-BOM skipped, and returns its results; a failure is logged and alerted and the
    // empty list is returned.
    List<CADStructureSyncOccResult> bomSyncResult = new ArrayList<CADStructureSyncOccResult>();                
    CADBOMSyncDataHelper bomSyncDataHelper = new SOABOMSyncDataHelper(c, avoidDisplayCheck, includeInSessionCheck, cadSyncAction);
    CADStructureSyncCollection cadSyncColl = bomSyncDataHelper.getBOMSyncStructureData();
    CADStructureSyncCommand structSyncCmd = new CADStructureSyncCommand();
    structSyncCmd.setStructureSyncData(cadSyncColl);
    structSyncCmd.setWorkFolder(c.getTargetDirectory().getPath());
    structSyncCmd.setSkipRemoveExcludeFromBOM(true);      
    try {
      structSyncCmd.execute();
      bomSyncResult = structSyncCmd.getStructureSyncResults();  
    } catch (CADPDMException e) {
      LogHolder.log(Log.ERROR, "msg.structuresync.fail", e.getStackTrace());
      ServiceManagerHolder.get().getAlertHandler().alert(e, "msg.structuresync.fail");
    }    
    return bomSyncResult;
  }

  /** Get Drawings from the feature tree model tree ***/
  public static void performGetDrawings(Collection selectedModels) {

    // Runs the get-drawing command for a non-empty selection; errors are only logged as warnings.
    LogHolder.entering("Operations.performGetDrawings");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

    try {
      if(!ObjectUtil.isEmpty(selectedModels)) {
        GetDrawingCommand drwCommand = new GetDrawingCommand(rb.getString("com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblGetDrawing"),
            selectedModels, GetDrawingCommand.GetDrawing.FROMFEATURETREE, true);
        
        drwCommand.execute();
      }         
    }
    catch (Exception e) {
      LogHolder.log(Log.WARNING, e);
    }
    LogHolder.exiting("Operations.performGetDrawings");
  }

  //------------------------------------------------------------------------
  // performCheckout
  //------------------------------------------------------------------------
  /**
   * Method to check out a selected number of pro/e items.
   * @param selectedModels List of models
   */
  public static void performCheckouts(Collection selectedModels) {
    // Checks out the models selected in the session; selectedModels is only checked for emptiness,
    // while the models come from the session selection buffer. Errors are logged as warnings.
    LogHolder.entering("Operations.performCheckout");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      //--------------------------------------------------------------------
      // Create an OperationElement per selected model
      //--------------------------------------------------------------------
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();

        if(selectionBuffer != null) {
          Selections selections = selectionBuffer.GetContents();
          if(selections != null) {
            int numOfSelections = selections.getarraysize();
            if(numOfSelections > 0) {
              // open the Collection Control class
              c = sm.newCheckOutCollection();
              // add the filters to be used
              c.setFilter(sm.getFilterManager().getCheckInFilter());
              sm.getFilterManager().getCheckInOperandFilter();
              Model mdl;
              CADIdentifier id;
              // Each selection becomes a reserved operand; an instance also brings its generics up
              // to the top generic, after which every element of c is flagged again as a reserved
              // operand.
              for(int ii = 0; ii<numOfSelections; ii++) {
                mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                id = PEModelHelper.getCADIdentifier(mdl);
                if (id != null) {
                  OperationElement elem = c.newOperationElement(id);
                  PEModelHelper.initOperationElement(mdl, elem);

                  ((CheckOutElement) elem).setReserved(true);
                  elem.setOperand(true);

                  // Add to collection Control
                  boolean needToAddGenerics = false;
                  if (!elem.isMaster()) {
                    c.add(elem);
                    needToAddGenerics = true;
                  }
                  else {
                    c.addRoot(elem);
                  }

                  // Determine if we need to add this generic.
                  if (needToAddGenerics) {
                    pe.addGenericFromInstanceToTopGeneric(elem);
                    // flag the items in the collection as reserved operands.
                    Iterator iter = c.getIterator();
                    while (iter.hasNext()) {
                      OperationElement cElem = (OperationElement) iter.next();
                      ((CheckOutElement) cElem).setOperand(true);
                      ((CheckOutElement) cElem).setReserved(true);
                    }
                  }

                } // id != null
              } // Loop on selections
            }
          }
        }

        // If anything to be done, start the operation
        if (c != null && c.getSize() > 0) {
          // make the cancel menu into a 'cancel operation window'
          om.enable(null);

          // make sure the registry list is as current as possible
          sm.getRegistry().refresh();

          // connect PDM
          connect();

          sm.setOperationType(OperationType.CHECKOUT);

          SOABracketHelper.openOuterBracket();
          SOABracketHelper.openBracket();
          
          ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();        
          // Track CAD activeWorkspace
          activeWorkspaceBeginTracking();

          // Update c and resolve any Multiple TC hits
          sh.findPDMIdentifiers(c);

          // The check-out helper shows its own prompts and alerts, so its result needs no further
          // handling here.
          boolean doCheckout = doCheckoutsIncludingFamilyTableMembers(c);
        } // if items to checkout
      }	// !Objectutil.isEmpty()
    } // endtry

    // If anything bad happens, catch it
    catch (Exception e) {
      LogHolder.log(Log.WARNING, e);
    }

    // finally, we want any updated, no matter how badly we ended ...
    finally {
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();
      
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();

    } // end finally

    LogHolder.exiting("Operations.performCheckout");
  }

  //-----------------------------------------------------------------------
  // performCheckoutHistory
  //-----------------------------------------------------------------------
  /**
   * Method to show the checkout history of the first selected pro/e item.
   * @param selectedModels List of models
   */
  public static void performCheckoutHistory(Collection<Model> selectedModels) {
    // Shows the check-out history of the first selected model only, and only when it or its top
    // generic is known to the registry.
    LogHolder.entering("Operations.performCheckoutHistory");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
        
        if(selectionBuffer != null) {
          Selections selections = selectionBuffer.GetContents();
          if(selections != null) {
            int numOfSelections = selections.getarraysize();
            if(numOfSelections > 0) {
              // check only the first object
              Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, 0);
              if(mdl != null) {
        		// make the cancel menu into a 'cancel operation window'
        		om.enable(null);
                // Update the Registry to reflect the current state prior to the operation
                sm.getRegistry().refresh();
                CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                // open the Collection Control class
                c = sm.newCheckOutCollection();
                // add the filters to be used
                c.setFilter(sm.getFilterManager().getCheckInFilter());
                sm.getFilterManager().getCheckInOperandFilter();
                OperationElement elem = c.newOperationElement(id);
  
                // Stamp this element
                PEModelHelper.initOperationElement(mdl, elem);
  
                Dialog owner = null;
                
                // Passing false keeps the generics out until the element is confirmed to be known
                // to the registry.
                Stamp testStamp = isGenericFromTC(c, elem, mdl, false);
                // go no further if not from TC
                if(testStamp != null) {
                    connect();
                    
                    elem.setOperand(true);

                    // Add to collection Control
                    boolean needToAddGenerics = false;
                    if (!elem.isMaster()) {
                      c.add(elem);
                      needToAddGenerics = true;
                    }
                    else {
                      c.addRoot(elem);
                    }

                    // Determine if we need to add this generic.
                    if (needToAddGenerics) {
                      pe.addGenericFromInstanceToTopGeneric(elem);
                      // flag the items in the collection as reserved operands.
                      Iterator iter = c.getIterator();
                      while (iter.hasNext()) {
                        OperationElement cElem = (OperationElement) iter.next();
                        ((CheckOutElement) cElem).setOperand(true);
                        ((CheckOutElement) cElem).setReserved(true);
                      }
                    }

                    sm.setOperationType(OperationType.CHECKOUT);

                    SOABracketHelper.openOuterBracket();
                    SOABracketHelper.openBracket();
                    
                    ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();                    
  
                    // Track CAD activeWorkspace
                    activeWorkspaceBeginTracking();
                    
                    // Update c and resolve any Multiple TC hits
                    sh.findPDMIdentifiers(c);          
                    
                    SOACheckOutHistoryDialog.display(owner, elem);
                } // if testStamp
              }// if mdl exists
            } // if numOfSelect > 0
          } // if selections exist
        } // if selectionBuffer
      } // if selectedModels not empty

    } // endtry

    // If anything bad happens, catch it
    catch (Exception e) {
      LogHolder.log(Log.WARNING, e);
    }

    // finally, we want any updated, no matter how badly we ended ...
    finally {
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();
      
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();

    } // end finally

    LogHolder.exiting("Operations.performCheckoutHistory");
  }

  //------------------------------------------------------------------------
  /**
   * Method to cancel a checkout of selected items.
   * @param selectedModels List of models
   */
  public static void performCancelCheckouts(Collection<Model> selectedModels) {
    // Cancels the check-outs of the selected models after SOACancelCheckOutDialog confirms; builds
    // a cancel collection, adds family members when required, copies master relations, refuses a
    // single out-of-date element, cancels and reports partial results. Errors are logged as
    // warnings.
    LogHolder.entering("Operations.performCancelCheckout");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      //-------------------------------------------------------------------------
      // Create an OperationElement per selected model
      //-------------------------------------------------------------------------
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        Selections selections = session.GetCurrentSelectionBuffer().GetContents();
        int numOfSelections = selections.getarraysize();

        if(numOfSelections > 0) {          
          // open the Collection Control class
          c = sm.newCheckOutCollection();
          // add the filters to be used
          c.setFilter(sm.getFilterManager().getCheckInFilter());
          sm.getFilterManager().getCheckInOperandFilter();
          Model mdl;

          for (int ii = 0; ii<numOfSelections; ii++) {

            mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
            CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
            if (id != null) {
              OperationElement elem = c.newOperationElement(id);

              // Stamp this element
              PEModelHelper.initOperationElement(mdl, elem);

              elem.setOperand(true);
              ((CheckOutElement) elem).setReserved(true);

              // Add to collection Control
              boolean needToAddGenerics = false;
              if (!elem.isMaster()) {
                c.add(elem);
                needToAddGenerics = true;
              }
              else {
                c.addRoot(elem);
              }

              // Determine if we need to add this generic.
              if (needToAddGenerics) {
                pe.addGenericFromInstanceToTopGeneric(elem);

                // flag the items in the collection as reserved operands.
                Iterator iter = c.getIterator();
                while (iter.hasNext()) {
                  OperationElement cElem = (OperationElement) iter.next();
                  ((CheckOutElement) cElem).setOperand(true);
                  ((CheckOutElement) cElem).setReserved(true);
                }
              }

            } // id != null
          } // Loop on selections
        }
        
        //-----------------------------------------------------------------------

        // If anything to be done, start the operation
        if (c != null && c.getSize() > 0) {
          // make the cancel menu into a 'cancel operation window'
          om.enable(null);

          // Update the Registry to reflect the current state prior to the operation
          sm.getRegistry().refresh();

          Frame frame = null;
          SOACancelCheckOutDialog _cancelDialog = new SOACancelCheckOutDialog(frame);
          if (_cancelDialog.activate()) {
            // connect PDM
            connect();
            sm.setOperationType(OperationType.CHECKOUT);

            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();             
            // Track CAD activeWorkspace
            activeWorkspaceBeginTracking();
            // pass on the collection to the sync
            sh.findPDMIdentifiers(c);

            // copy the CheckOutCollection into a CancelCheckOutCollection
            CancelCheckOutCollection co = sm.newCancelCheckOutCollection();
            co.add(c, null);

            Config cfg = sm.getConfig();
            Approval requireAll = Approval.NEVER;

            requireAll = cfg.getCheckOutFamilyTableRequireAll();
            if (requireAll.isAlways()) {
              // This finds all other members of the family table, if this item found in the other
              // members of the family table
              sm.getSynchronizationHandler().addAllFamilyTableMembers(co);
            }

            // Validate stamp information
            sm.getSynchronizationHandler().updateStamps(co);
            
            // Update the master parent relations
            Iterator<OperationElement> cIter = c.getIterator();
            while(cIter.hasNext()) {
              OperationElement cElem = cIter.next();
              OperationElement coElem = co.get(cElem.getCADIdentifier());
              if(cElem != null) {
                CADRelation[] rels = cElem.getMasterRelations();
                for(int ii=0; ii<rels.length; ii++) {
                  coElem.addRelation(rels[ii]);
                  co.remove(coElem.getCADIdentifier());
                  co.add(coElem);
                }
              }
            }
            
            if (co.getSize() > 1) {
              sm.getSynchronizationHandler().familyTableCloudCanBeCheckedOutOrCheckInTogether(co);
            }

            // if only one CAD item and it is found to be out of date, we exit the operation gracefully
            else {
              Iterator iter = co.getIterator();
              OperationElement elem = (OperationElement) iter.next();
              StampComparison sp = elem.getPDMInfo().getStampInfo().isFetched(elem);
              // A single element whose PDM version is newer gets a warning; the ReportedException
              // is caught below and only logged.
              if (sp.isNewer()) {
                PDMInfo pdmInfo = elem.getPDMInfo();
                SOAInfo soaInfo = (SOAInfo) pdmInfo;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                String msg = rb.getString("com.solneno.ipemsoa.Operations.msgCancelError");
                msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), stringBuffer.toString()});
                ah.alert(AlertHandler.WARNING, msg);

                throw new ReportedException();
              }
            }

            Collection completed = new HashSet();
            pdm.cancelCheckOut(co, completed);

            // go through completed and mark them as unreserved
            Iterator idIter = completed.iterator();
            // Completed identifiers are unwrapped from PDMIdentifierAdapter before lookup, and
            // each matched element is marked as not reserved.
            while(idIter.hasNext()) {
              CADIdentifier id = (CADIdentifier) idIter.next();
              if(id instanceof PDMIdentifierAdapter)
                id = PDMIdentifierAdapter.unwrap(id);

              OperationElement elem = co.get(id);
              elem.getPDMInfo().setReserved(ThreeState.FALSE);
            }

            // The registry is updated only when at least one cancel completed.
            if(completed.size() > 0)
              sm.getRegistry().updateRegistry(true);

            // Reporting follows the check-out pattern: a single failed operand gets a dedicated
            // warning, otherwise a count mismatch selects the partial or incomplete printer.
            if(co.getSizeOperands() == 1 && completed.size() < 1) {
              Iterator iter = co.getIterator();
              OperationElement elem = (OperationElement) iter.next();
              PDMInfo pdmInfo = elem.getPDMInfo();
              SOAInfo soaInfo = (SOAInfo) pdmInfo;
              StringBuffer stringBuffer = new StringBuffer();
              stringBuffer.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
              String msg = rb.getString("com.solneno.ipemsoa.Operations.msgCancelError");
              msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), stringBuffer.toString()});
              ah.alert(AlertHandler.WARNING, msg);
            }
            else if(co.getSizeOperands() != completed.size()) {
              if(co.getSizeOperands() - completed.size() > 0) {
                MessagePrinter mp = new PartiallyCompletedOperationPrinter(
                "com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",
                "com.solneno.ipemsoa.operations.msgCancelPartiallyCompleteDetail",
                null, co, completed, null);
                ah.alert(AlertHandler.WARNING,
                "com.solneno.ipemsoa.Operations.msgCancelIncomplete", mp);
              }
              else {
                MessagePrinter mp = new IncompleteOperationPrinter(
                "com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",
                co, completed, null);
                ah.alert(AlertHandler.WARNING,
                "com.solneno.ipemsoa.Operations.msgCancelIncomplete", mp);
              }
            }
          } // end if doCancel
          else {
            // the user cancelled the dialog
            return;
          }
        }
      }
    } // endTry

    catch (Exception e) {
      LogHolder.log(Log.WARNING, e);
    }

    finally {
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();

      SOABracketHelper.closeAllBrackets();
      operationPostProcess();
    }

    LogHolder.exiting("Operations.performCancelCheckout");
  }
}
