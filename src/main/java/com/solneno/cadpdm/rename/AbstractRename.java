/*
 * Renames a CAD model stored in a PDM from the command line and then updates every model that
 * refers to it. Options are parsed into static and instance state, and the names and type are
 * validated. The static methods parseArgumentsBeforeLog, parseArgumentsAfterLog and
 * processRecordFile share one static parser, so they must run in that order. renameAndUpdate uses
 * the PDMRenameHelper to find the models, their dependencies and their parents, validates them,
 * and optionally shows a dialog. It then renames the models, fixes unrelated master revisions,
 * updates the parents and updates named references, each through a fixed sequence of abstract CAD
 * hooks that subclasses implement. Progress is kept in a Record, so a failure can report a restart
 * command that points at a dumped progress file.
 */
package com.solneno.cadpdm.rename;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.ArgumentParser;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StrictBoolean;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractRename {

  /**
   * Option keys for the shared parser. Each key is both defined in parseArgumentsBeforeLog and
   * matched by string in the option loops, so renaming one must change the define call and every
   * matching branch.
   */
  private static final String ARG_HELP = "help";
  private static final String ARG_LOGIN = "login";
  private static final String ARG_USER = "u";
  private static final String ARG_PASS = "p";
  private static final String ARG_GROUP = "g";
  private static final String ARG_ROLE = "role";
  private static final String ARG_PROJECT = "project";
  private static final String ARG_PREFERENCES = "preferences";
  private static final String ARG_SITE_PREFERENCES = "site_preferences";
  private static final String ARG_USER_PREFERENCES = "user_preferences";
  private static final String ARG_WORK_PREFERENCES = "work_preferences";
  private static final String ARG_ITEM = "item";
  private static final String ARG_TYPE = "type";
  private static final String ARG_OLDNAME = "old_name";
  private static final String ARG_NEWNAME = "new_name";
  private static final String ARG_DIR = "work_dir";
  private static final String ARG_FILE = "progress_file";

  /**
   * Auto-rename options. The true|false ones are parsed as StrictBoolean and are applied only in
   * parseArgumentAfterLogin, after the login options have been handled.
   */
  private static final String ARG_NO_AUTORENAME = "no_autorename";
  private static final String ARG_AUTORENAME_ITEM_ID = "autorename_item_id";
  private static final String ARG_AUTORENAME_ITEM_NAME = "autorename_item_name";
  private static final String ARG_AUTORENAME_OTHER = "autorename_other";
  private static final String ARG_AUTORENAME_OTHER_EXACT_LENGTH =
      "autorename_other_exact_length";
  private static final String ARG_SERVERHOST = "serverhost";
  private static final String ARG_SERVERNAME = "servername";
  /**
   * Public so other code can refer to the pipe option. It is defined, and its value read, only
   * when the service manager reports SWIM mode.
   */
  public static final String ARG_PIPENAME = "pipename";
  private static final String ARG_MARKER = "marker";
  private static final String ARG_NO_GUI = "no_gui";
  private static final String ARG_ITEM_UID = "item_uid";

  /**
   * Built by getRenameInfoObject at the start of renameAndUpdate and null before that.
   * setMultiFieldKeyID, setDisplayName and the helper calls read it, so they must come after.
   */
  private RenameInfo _renameInfo = null;
  /**
   * Does all PDM-side work: find, check out, check in and dataset rename. It must be set through
   * setPDMRenameHelper before renameAndUpdate or renameModel runs.
   */
  private PDMRenameHelper _renameHelper = null;
  /**
   * Progress record that tracks which models are renamed and which parents still need updating; a
   * restart reads it back. It must be set before setRecordFile, readRecordFile or renameAndUpdate.
   */
  private Record _record = null;
  /**
   * Login flag and connection values are filled only by parseArgumentsAfterLog. When login is
   * true, the user name may be omitted.
   */
  private static boolean login = false;
  protected static String user = null;
  protected static String passwd = null;
  /**
   * Group, role and project default to the empty string when their options are absent, while user,
   * password, server and marker stay null.
   */
  protected static String group = "";
  protected static String role = "";
  protected static String project = "";
  protected static String serverHost = null;
  protected static String serverName = null;
  protected static String marker = null;

  /**
   * Inputs default to empty strings, so validateArguments and the old-versus-new comparison do not
   * meet a null when an option was not given.
   */
  private String _itemID = "";
  private String _oldName = "";
  private String _newName = "";
  private String _typeString = "";
  /**
   * Resolved from _typeString by postLoginValidateType. It stays null until then, or when no PDM
   * type matches.
   */
  private PDMType _type = null;
  private String _itemUID = null;
  /**
   * Per-run working directory, created on demand by getDirectory inside _renameDirectory under a
   * date-time name. updateParent and dumpRecordToFile read this field directly.
   */
  private File _directory = null;
  /**
   * Base directory for the working directory. It defaults to the temporary directory and is
   * replaced by the work_dir option in parseArgumentsBeforeLog.
   */
  private File _renameDirectory = FileUtil.getTemporaryDirectory();
  /**
   * Progress file path. It stays null until setRecordFile or dumpRecordToFile assigns it, and it
   * is appended to the restart command after a failure.
   */
  private String _progressFile = null;
  /**
   * Set only after validateDirectory returns without throwing, so a failed check is repeated on
   * the next call to getRenameDirectory.
   */
  private boolean _directoryValidated = false;
  /**
   * Defaults are item ID, item name and other fields on and exact length off. no_autorename clears
   * the first three but not exact length.
   */
  private boolean _autoRenameItemID = true;
  private boolean _autoRenameItemName = true;
  private boolean _autoRenameOther = true;
  private boolean _autoRenameOtherExactLength = false;
  /**
   * Preference file paths gathered from the preferences option and loaded in the order given at
   * the end of parseArgumentsBeforeLog. The list is static and shared by every instance.
   */
  private static ArrayList _prefPaths = new ArrayList();
  /**
   * Models found by the helper in renameAndUpdate. It is null if the run stopped before the
   * search, which showSummary checks for.
   */
  private OperationCollection _modelsToRename = null;

  protected static String _pipeName = null;

  /**
   * When true, renameAndUpdate validates parent dependencies without the dialog instead of showing
   * it.
   */
  private boolean _no_gui = false;

  /**
   * Command name, swimrename or ipemrename depending on mode, set in parseArgumentsBeforeLog. It
   * is used in the usage text, the working directory name and the restart command.
   */
  public static String renameOperation = "";
  private String _logFileName = "";

  /**
   * Created by parseArgumentsBeforeLog. parseArgumentsAfterLog, parseArgumentAfterLogin,
   * processRecordFile and createRestartCommand all use it and assume it is already set.
   */
  private static ArgumentParser parser = null;
  /**
   * Path from the progress_file option, checked by the file sanitizer before being stored.
   * processRecordFile uses it to decide where the record is written.
   */
  private static String _tempFile = null;

  /**
   * Master elements of the non-master models renamed so far, keyed by the master's PDM identifier.
   * addMasterElementForRenamedModel fills it, keeping the first element per key, and
   * getMasterElemForRenamedModel reads it.
   */
  private HashMap<PDMIdentifier, OperationElement> _masterPdmIdToElem =
      new HashMap<PDMIdentifier, OperationElement>();

  /**
   * Resource bundle keys for the column headings of the summary and failure tables.
   */
  private static final String LABEL_RENAMEMODEL_COLUMN =
      "com.solneno.cadpdm.rename.AbstractRename.lblRenameModelColumn";
  private static final String LABEL_RENAMEMODELDIR_COLUMN =
      "com.solneno.cadpdm.rename.AbstractRename.lblRenameModelDirColumn";
  private static final String LABEL_PARENTMODEL_COLUMN =
      "com.solneno.cadpdm.rename.AbstractRename.lblParentModelColumn";
  private static final String LABEL_PARENTMODELDIR_COLUMN =
      "com.solneno.cadpdm.rename.AbstractRename.lblParentModelDirColumn";
  /**
   * Resource bundle keys for alert, progress and detail texts. The texts come from the service
   * manager's bundle, and StringUtil.replace fills their placeholders from the arrays passed with
   * them.
   */
  private static final String MSG_ITEMID_SPECIFIED =
      "com.solneno.cadpdm.rename.AbstractRename.msgItemIDSpecified";
  private static final String MSG_OLDNAME_SPECIFIED =
      "com.solneno.cadpdm.rename.AbstractRename.msgOldNameSpecified";
  private static final String MSG_NEWNAME_SPECIFIED =
      "com.solneno.cadpdm.rename.AbstractRename.msgNewNameSpecified";
  private static final String MSG_SAME_AS_OLD =
      "com.solneno.cadpdm.rename.AbstractRename.msgSameAsOld";
  private static final String MSG_TYPE_SPECIFIED =
      "com.solneno.cadpdm.rename.AbstractRename.msgTypeSpecified";
  private static final String MSG_TYPE_SPECIFIED_FOR_CAD =
      "com.solneno.cadpdm.rename.AbstractRename.msgTypeSpecifiedForCAD";
  private static final String MSG_NOT_ABLETO_CREATE_DIR =
      "com.solneno.cadpdm.rename.AbstractRename.msgNotAbleToCreateDir";
  private static final String MSG_NOT_ABLETO_WRITETO_DIR =
      "com.solneno.cadpdm.rename.AbstractRename.msgNotAbleToWriteToDir";
  private static final String MSG_FETCHING_MODELS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgFetchingModelsProgress";
  private static final String MSG_RENAMING_MODELS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenamingModelsProgress";
  private static final String MSG_CHECKING_IN_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgCheckinInModelsProgress";
  private static final String MSG_COLLECTING_DEPENDENCIES_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgCollectingDependenciesProgress";
  private static final String MSG_COLLECTING_MASTER_PARENTS =
      "com.solneno.cadpdm.rename.AbstractRename.msgCollectingMasterParents";
  private static final String MSG_UPDATING_PARENTS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgUpdatingParentsProgress";
  private static final String MSG_FINDING_MODELS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgFindingModelsToRenameProgress";
  private static final String MSG_FIND_RENAME_DEPENDENCIS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgFindingRenameDependenciesProgress";
  private static final String MSG_RENAME_DATASET_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenamingDatasetProgress";
  private static final String MSG_RENAME_DATASET_COMPLETE_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenamingDatasetCompleteProgress";
  private static final String MSG_UPDATE_PARENT_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgUpdatingParentProgress";
  private static final String MSG_UPDATE_PARENT_COMPLETE_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgUpdateCompleteProgress";
  private static final String MSG_FINDING_PARENTS_PROGRESS =
      "com.solneno.cadpdm.rename.AbstractRename.msgFindingParentsProgress";
  private static final String MSG_RENAME_FAILED =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameFailed";
  private static final String MSG_RENAME_FAILED_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameFailedDetails";
  private static final String MSG_UPDATE_FAILED_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgFailedToUpdateRestartDetails";
  private static final String MSG_UPDATE_PARENT_FAILED =
      "com.solneno.cadpdm.rename.AbstractRename.msgFailedToUpdate";
  private static final String MSG_CANNOT_RENAME_TOOLBOX_PART =
      "com.solneno.cadpdm.rename.AbstractRename.msgNotRenameToolBoxParts";
  private static final String MSG_CANNOT_CREATE_PARENT_DIR =
      "com.solneno.cadpdm.rename.AbstractRename.msgCannotCreateParentDir";
  private static final String MSG_RENAMEMODELS_FAILED_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameModelsFailedDetails";
  private static final String MSG_RENAMEMODELS_SUCCESS_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameModelsSuccessDetails";
  private static final String MSG_UPDATEPARENTS_FAILED_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgUpdateParentsFailedDetails";
  private static final String MSG_UPDATEPARENTS_SUCCESS_DETAILS =
      "com.solneno.cadpdm.rename.AbstractRename.msgUpdateParentsSuccessDetails";
  private static final String MSG_RENAME_OPERATION_COMPLETE =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameOperationComplete";
  private static final String MSG_RENAME_RESTART =
      "com.solneno.cadpdm.rename.AbstractRename.msgRenameRestartCommand";
  private static final String MSG_NO_MODELS_FOUND_RENAME =
      "com.solneno.cadpdm.rename.AbstractRename.msgNoModelsFound";
  private static final String MSG_LIBFEATURE_RENAME_NOT_ALLOWED =
      "com.solneno.cadpdm.rename.AbstractRename.msgLibfeatureRenameNotAllowed";
  private static final String MSG_FOREIGN_MODEL_RENAME_NOT_ALLOWED =
      "com.solneno.cadpdm.rename.AbstractRename.msgForeignModelRenameNotAllowed";

  // ///////////////////////////////////////////////////
  // public methods
  // ///////////////////////////////////////////////////

  public void setPDMRenameHelper(PDMRenameHelper pdmRenameHelper) {
    _renameHelper = pdmRenameHelper;
  }

  public PDMRenameHelper getPDMRenameHelper() {
    return _renameHelper;
  }

  public void setRecord(Record record) {
    _record = record;
  }

  public boolean isLogIn() {
    return login;
  }

  public String getItemID() {
    return _itemID;
  }

  public void setItemID(String itemID) {
    _itemID = itemID;
  }

  public String getNewName() {
    return _newName;
  }

  public void setNewName(String newName) {
    _newName = newName;
  }

  public String getOldName() {
    return _oldName;
  }

  public void setOldName(String oldName) {
    _oldName = oldName;
  }

  public String getType() {
    return _typeString;
  }

  public void setType(String type) {
    _typeString = type;
  }

  public void setItemUID(String uid) {
    _itemUID = uid;
  }

  public String getItemUID() {
    return _itemUID;
  }

  public PDMType getPDMType() {
    return _type;
  }

  public boolean isAutoRenameItemID() {
    return _autoRenameItemID;
  }

  public void setAutoRenameItemID(boolean rename) {
    _autoRenameItemID = rename;
  }

  /**
   * True when any of the three field flags is set. The exact-length flag does not count.
   */
  public boolean isAutoRename() {
    return isAutoRenameItemID() || isAutoRenameItemName()
        || isAutoRenameOther();
  }

  public boolean isAutoRenameItemName() {
    return _autoRenameItemName;
  }

  public void setAutoRenameItemName(boolean rename) {
    _autoRenameItemName = rename;
  }

  public boolean isAutoRenameOther() {
    return _autoRenameOther;
  }

  public void setAutoRenameOther(boolean rename) {
    _autoRenameOther = rename;
  }

  public boolean isExactLength() {
    return _autoRenameOtherExactLength;
  }

  public void setExactLength(boolean exact) {
    _autoRenameOtherExactLength = exact;
  }

  public void setNoGUIOption(boolean isNoGUI) {
    _no_gui = isNoGUI;
  }

  public boolean isNoGUI() {
    return _no_gui;
  }

  public File getDirectory() throws ReportedException {
    // The directory is created on the first call only. createRenameDirectory throws
    // ReportedException, after alerting, if the directory cannot be made.
    if (_directory == null) {
      createRenameDirectory();
    }
    return _directory;
  }

  public void setRenameDirectory(File directory) {
    _renameDirectory = directory;
  }

  public File getRenameDirectory() throws ReportedException {
    // Validates lazily so a base directory set later through setRenameDirectory is the one that
    // gets checked.
    if (!_directoryValidated) {
      validateDirectory();
      _directoryValidated = true;
    }
    return _renameDirectory;
  }

  /**
   * Returns the live static list itself, so additions through it or addPreferences are seen by the
   * loading loop.
   */
  protected static ArrayList getPreferences() {
    return _prefPaths;
  }

  public void setRecordFile(String filename) throws FileNotFoundException,
      IOException {
    // The record must already be set. processRecordFile passes null here while input files are
    // read when the progress file is also an input.
    _progressFile = filename;
    _record.setRecordFile(_progressFile);
  }

  public void readRecordFile(String filename) throws FileNotFoundException,
      IOException, ReportedException {
    // processRecordFile calls this once for each input file, in parser order.
    _record.read(filename);
  }

  public Record getRecord() {
    return _record;
  }

  public void setLogFileName(String logfileName) {
    _logFileName = logfileName;
  }

  public String getLogFileName() {
    return _logFileName;
  }

  /**
   * Method performs the validation of the itemID, oldModel, newModel and type
   * details specified by the user.
   * 
   * @return True if the validation passes, false otherwise.
   * @throws ReportedException
   * @throws Exception
   */
  public boolean validateArguments() throws ReportedException, Exception {
    // Checks run in a fixed order: item ID, old name, new name, old equal to new, then type. The
    // first failure alerts, logs and returns false, so later checks are skipped. Outside SWIM mode
    // both names are upper-cased first, so old "bracket" and new "BRACKET" both become BRACKET and
    // fail as the same name.
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    AlertHandler ah = sm.getAlertHandler();
    String wildcards = "";

    // getWildCard lists which wildcard characters occur, for the message. For example, "A*B?"
    // yields "?*".
    if (StringMatch.hasWildCard(_itemID)) {
      wildcards = getWildCard(_itemID);
      ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_ITEMID_SPECIFIED),
          new String[] { wildcards, _itemID }));
      LogHolder.log(Log.ERROR, "Item ID \"", _itemID, "\" must be specified exactly.");
      return false;
    }

    if (StringMatch.hasWildCard(_oldName)) {
      wildcards = getWildCard(_oldName);
      ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_OLDNAME_SPECIFIED),
          new String[] { wildcards, _oldName }));
      LogHolder.log(Log.ERROR, "Old model name \"", _oldName,
          "\" must be specified exactly.");
      return false;
    }

    // Upper-casing overwrites the field, so getOldName returns the upper-cased form from then on.
    // In SWIM mode names keep their case and the equality test below is case-sensitive.
    if (!sm.isSwim()) {
      _oldName = _oldName.toUpperCase();
    }

    if (StringMatch.hasWildCard(_newName)) {
      wildcards = getWildCard(_newName);
      ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_NEWNAME_SPECIFIED),
          new String[] { wildcards, _newName }));
      LogHolder.log(Log.ERROR, "New model name \"", _newName,
          "\" must be specified exactly.");
      return false;
    }

    if (!sm.isSwim()) {
      _newName = _newName.toUpperCase();
    }

    // Compared after any case folding, so a rename that only changes letter case is refused
    // outside SWIM mode.
    if (_oldName.equals(_newName)) {
      ah
          .alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_SAME_AS_OLD),
              new String[] { _newName }));
      LogHolder.log(Log.ERROR, "New model name \"", _newName,
          "\" is the same as the old model name.");
      return false;
    }

    if (StringMatch.hasWildCard(_typeString)) {
      wildcards = getWildCard(_typeString);
      ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_TYPE_SPECIFIED),
          new String[] { wildcards, _typeString }));
      LogHolder.log(Log.ERROR, "Type \"", _typeString, "\" must be specified exactly.");
      return false;
    }

    return true;
  }

  /**
   * Method validates if the selected type is valid PDM type.And if it is valid,
   * checks if it is an native cad supporting application.
   * 
   * @throws CADPDMException
   * @throws ReportedException
   */
  protected void postLoginValidateType() throws CADPDMException,
      ReportedException {
    // Collects every type error before one ReportedException, so each applicable alert is shown.
    // The lookup ignores case. An unknown type alerts once, and the later checks are skipped
    // because _type stays null.
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    AlertHandler ah = sm.getAlertHandler();
    boolean isValid = true;
    PDMType pdmType = TypeMapHelper.findPDMTypeIgnoreCase(_typeString);

    if (pdmType == null) {
      String msg = StringUtil.replace(rb.getString(MSG_TYPE_SPECIFIED_FOR_CAD),
          new String[] { _typeString });
      ah.alert(AlertHandler.ERROR, msg);
      LogHolder.log(Log.ERROR, msg);
      isValid = false;
    }

    // Assigned even when null, so getPDMType reflects the last validation attempt.
    _type = pdmType;

    // Models of a foreign CAD file type cannot be renamed.
    if (_type != null && !_type.isForNativeCAD()) {
      String msg = StringUtil.replace(
          rb.getString(MSG_FOREIGN_MODEL_RENAME_NOT_ALLOWED),
          new String[] { _typeString });
      ah.alert(AlertHandler.ERROR, msg);
      isValid = false;
    }

    // Only in SWIM mode and only when earlier checks passed, a type equal to the PDM type mapped
    // from CAD type sldlfp is refused.
    if (isValid && sm.isSwim() && (_type != null)) {
      PDMType lfpPdmType = sm.getTypeMap().pdmType(
          TypeFactory.getFactory().getCADType("sldlfp"));
      if (_type.equals(lfpPdmType)) {
        String msg = StringUtil.replace(rb
            .getString(MSG_LIBFEATURE_RENAME_NOT_ALLOWED),
            new String[] { _typeString });
        ah.alert(AlertHandler.ERROR, msg);
        isValid = false;
      }
    }

    // The exception carries no message, because the alerts above have already reported each cause.
    if (!isValid) {
      throw new ReportedException();
    }
  }

  /**
   * Validates whether the directory specified by the user exists, if no then a
   * new directory is created, and validates the write permission to the
   * directory.
   * 
   * @return True if directory exists and file write permission exists.
   * @throws ReportedException
   */
  private boolean validateDirectory() throws ReportedException {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    AlertHandler ah = sm.getAlertHandler();

    // mkdirs also creates missing ancestors, and an existing directory skips creation. The method
    // either returns true or throws.
    if (!_renameDirectory.exists() && !_renameDirectory.mkdirs()) {
      ah.alert(AlertHandler.ERROR, StringUtil.replace(
          rb.getString(MSG_NOT_ABLETO_CREATE_DIR),
          new Object[] { _renameDirectory }));
      LogHolder.log(Log.ERROR, "Cannot create directory ", _renameDirectory);
      throw new ReportedException();
    }

    // Writability is checked even for a directory that was just created.
    if (!FileUtil.canWrite(_renameDirectory)) {
      ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_NOT_ABLETO_WRITETO_DIR),
          new Object[] { _renameDirectory }));
      LogHolder.log(Log.ERROR, "Cannot write to directory ", _renameDirectory);
      throw new ReportedException();
    }
    return true;
  }

  protected static void usage(int status, ArgumentParser parser) {
    // Prints the command name, the parser's option summary and an input-file placeholder to
    // standard error, then exits the JVM. Help uses status 0 and errors use 1. No code after a
    // usage call runs.
    System.err.print("Usage: ");
    System.err.print(renameOperation);
    System.err.print(parser.usage());
    System.err.print(" inputfile");
    System.err.println();
    System.exit(status);
  }

  /**
   * Method creates ArgumentParser object and defines the allowed option
   * arguments.
   * 
   * @param args
   * @param r
   */
  protected static void parseArgumentsBeforeLog(String[] args,
      AbstractRename r) {
    // Replaces any earlier parser, and the options defined below are the only ones parse accepts.
    // Mode decides which extra ones exist: pipename only in SWIM mode, work_preferences and marker
    // only outside it.
    parser = new ArgumentParser();

    ServiceManager sm = ServiceManagerHolder.get();
    renameOperation = sm.isSwim() ? "swimrename" : "ipemrename";

    // pipename is hidden both from the usage text and from the echoed command line that later
    // forms the restart command.
    if (sm.isSwim()) {
      parser.define(ARG_PIPENAME, "pipename", 5);
      parser.hideOption(ARG_PIPENAME);
      parser.hideOptionInEcho(ARG_PIPENAME);
    }

    parser.define(ARG_LOGIN, 1);
    parser.define(ARG_USER, "username", 2);
    parser.define(ARG_PASS, "password", 0);
    parser.hideValue(ARG_PASS);
    parser.define(ARG_GROUP, "groupname", 4);
    parser.define(ARG_ROLE, "rolename", 5);
    parser.define(ARG_PROJECT, "project_id", 5);

    parser.define(ARG_HELP, 5);

    // These options take true|false values parsed as StrictBoolean. The option loops cast
    // getValueObject to StrictBoolean, so the type class given here and those casts must stay in
    // step.
    parser.define(ARG_SITE_PREFERENCES, "true|false", StrictBoolean.class, 5);
    parser.hideOption(ARG_SITE_PREFERENCES);
    parser.define(ARG_USER_PREFERENCES, "true|false", StrictBoolean.class, 5);
    parser.hideOption(ARG_USER_PREFERENCES);
    if (!sm.isSwim()) {
      parser.define(ARG_WORK_PREFERENCES, "true|false", StrictBoolean.class, 5);
      parser.hideOption(ARG_WORK_PREFERENCES);
    }
    parser.define(ARG_PREFERENCES, "path", 5);
    parser.hideOption(ARG_PREFERENCES);
    parser.define(ARG_ITEM, "itemid", 0);
    parser.define(ARG_TYPE, "type", 6);
    parser.define(ARG_OLDNAME, "oldname", 0);
    parser.define(ARG_NEWNAME, "newname", 0);
    parser.define(ARG_DIR, "directory", 5);
    parser.define(ARG_NO_GUI, 5);
    parser.define(ARG_NO_AUTORENAME, 5);
    parser.define(ARG_AUTORENAME_ITEM_ID, "true|false", StrictBoolean.class, 5);
    parser.define(ARG_AUTORENAME_ITEM_NAME, "true|false", StrictBoolean.class,
        5);
    parser.define(ARG_AUTORENAME_OTHER, "true|false", StrictBoolean.class, 5);
    parser.define(ARG_AUTORENAME_OTHER_EXACT_LENGTH, "true|false",
        StrictBoolean.class, 5);
    if (!sm.isSwim()) {
      parser.define(ARG_MARKER, "markername", 5);
      parser.hideOption(ARG_MARKER);
    }

    parser.define(ARG_SERVERHOST, "hostname", 5);
    parser.hideOption(ARG_SERVERHOST);
    parser.define(ARG_SERVERNAME, "servername", 5);
    parser.define(ARG_FILE, "outputfile", 5);
    parser.define(ARG_ITEM_UID, "item_uid", 5);

    if (sm.isSwim()) {
      parser.hideOption(ARG_ITEM_UID);
    }

    // A parse error prints its message and exits with status 1 through usage.
    try {
      parser.parse(args);
    } catch (IllegalArgumentException e) {
      System.err.println(e.getLocalizedMessage());
      usage(1, parser);
    }

    FileSanitizer fileSanitizer = new FileSanitizerImpl();

    // First pass handles only what is needed before logging and login: help, the preference
    // switches and paths, and the working directory. Every other option is left for
    // parseArgumentsAfterLog.
    Iterator optionIter = parser.getOptionIterator();
    while (optionIter.hasNext()) {
      ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter
          .next();
      String option = ov.getOption();
      if (option.equals(ARG_HELP)) {
        usage(0, parser);
      } else if (option.equals(ARG_PREFERENCES)) {
        addPreferences(ov.getValue());
      } else if (option.equals(ARG_SITE_PREFERENCES)) {
        AbstractConfig.setLoadInstall(((StrictBoolean) ov.getValueObject())
            .booleanValue());
      } else if (option.equals(ARG_USER_PREFERENCES)) {
        AbstractConfig.setLoadHome(((StrictBoolean) ov.getValueObject())
            .booleanValue());
      } else if (sm.isSwim() == false
          && option.equals(ARG_WORK_PREFERENCES)) {
        AbstractConfig.setLoadCurrent(((StrictBoolean) ov.getValueObject())
            .booleanValue());
      } else if (option.equals(ARG_DIR)) {
        // The path is first checked with newFileAllowedAnyPath so that a bad value exits through
        // usage. newFileLogError then builds the File given to setRenameDirectory.
        try {
          fileSanitizer.newFileAllowedAnyPath(ov.getValue(),
              "Rename working Dir");
        } catch (IOException e) {
          System.err.println("Error in " + ov.getValue() + ": " + e);
          usage(1, parser);
        }
        r.setRenameDirectory(fileSanitizer.newFileLogError(ov.getValue()));
      }
    }

    // Preference files load only after every option has been seen, in the order they were given.
    Config cfg = sm.getConfig();
    Iterator prefIter = _prefPaths.iterator();
    while (prefIter.hasNext()) {
      String path = (String) prefIter.next();
      // The config must be an AbstractConfig whenever any preference path was given. Because the
      // check sits inside the loop, no paths means no check.
      if (!(cfg instanceof AbstractConfig))
        throw new ProgrammerException(
            "Cannot read preferences file, Config object is not AbstractConfig");

      try {
        File file = fileSanitizer.newFileAllowedAnyPath(path,
            "Rename config path");
        ((AbstractConfig) cfg).loadFile(file);
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught before IOException because it is a subclass. Each
        // failure prints the path and exits with status 1.
        System.err.println("No preferences file " + path);
        usage(1, parser);
      } catch (ConfigurationException e) {
        System.err.println("Error in " + path + ": " + e);
        usage(1, parser);
      } catch (IOException e) {
        System.err.println("Error in " + path + ": " + e);
        usage(1, parser);
      }
    }
  }

  /**
   * Method sets the values of the arguments in the rename object.
   * 
   * @param r
   * @return
   * @throws ReportedException
   * @throws Exception
   */
  protected static String parseArgumentsAfterLog(AbstractRename r)
      throws ReportedException, Exception {
    // Second pass over the same parsed options fills credentials, server, marker, progress file,
    // item fields, the no-GUI flag and the UID. Help is checked again, and the preferences and
    // work_dir options are skipped.
    ServiceManager sm = ServiceManagerHolder.get();
    Iterator optionIter = parser.getOptionIterator();
    while (optionIter.hasNext()) {
      ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter
          .next();
      String option = ov.getOption();
      if (option.equals(ARG_HELP)) {
        usage(0, parser);
      } else if (option.equals(ARG_LOGIN)) {
        login = true;
      } else if (option.equals(ARG_USER)) {
        user = ov.getValue();
      } else if (option.equals(ARG_PASS)) {
        passwd = ov.getValue();
      } else if (option.equals(ARG_GROUP)) {
        group = ov.getValue();
      } else if (option.equals(ARG_ROLE)) {
        role = ov.getValue();
      } else if (option.equals(ARG_PREFERENCES)) {
        // assert: This Option is processed in parseArgumentsBeforeLog
      } else if (option.equals(ARG_PROJECT)) {
        project = ov.getValue();
      } else if (option.equals(ARG_ITEM)) {
        r.setItemID(ov.getValue());
      } else if (option.equals(ARG_TYPE)) {
        r.setType(ov.getValue());
      } else if (option.equals(ARG_OLDNAME)) {
        r.setOldName(ov.getValue());
      } else if (option.equals(ARG_NEWNAME)) {
        r.setNewName(ov.getValue());
      } else if (option.equals(ARG_DIR)) {
      } // Processed in parseArgumentsBeforeLog
      else if (option.equals(ARG_SERVERHOST)) {
        serverHost = ov.getValue();
      } else if (option.equals(ARG_SERVERNAME)) {
        serverName = ov.getValue();
      } else if (option.equals(ARG_MARKER)) {
        marker = ov.getValue();
      } else if (option.equals(ARG_FILE)) {
        // The output path goes through the sanitizer, and an IOException from it propagates to the
        // caller. Only the string is kept, in static _tempFile, for processRecordFile.
        String path = ov.getValue();
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        fileSanitizer.newFileAllowedAnyPath(path, "Rename output path");
        _tempFile = path;
      } else if (option.equals(ARG_NO_GUI)) {
        r.setNoGUIOption(true);
      } else if (option.equals(ARG_ITEM_UID)) {
        r.setItemUID(ov.getValue());
      } else if (sm.isSwim() && option.equals(ARG_PIPENAME)) {
        _pipeName = ov.getValue();
      }
    }

    // Without the login option a user name is required. Otherwise validateArguments runs. Either
    // failure exits with status 1, so reaching the return means the arguments passed.
    if ((!login) && (ObjectUtil.isEmpty(user))) {
      System.err.println("Teamcenter user name is required");
      usage(1, parser);
    } else if (!r.validateArguments()) {
      usage(1, parser);
    }

    // Returns the parser's echo of the command line. createRestartCommand builds on the same echo.
    return parser.echo();
  }

  public void parseArgumentAfterLogin() {
    // Third pass, applied to this instance after login. If no_autorename and one of the specific
    // autorename options both appear, whichever comes later from the iterator sets that flag last.
    Iterator optionIter = parser.getOptionIterator();
    while (optionIter.hasNext()) {
      ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter
          .next();
      String option = ov.getOption();

      if (option.equals(ARG_NO_AUTORENAME)) {
        setAutoRenameItemID(false);
        setAutoRenameItemName(false);
        setAutoRenameOther(false);
      } else if (option.equals(ARG_AUTORENAME_ITEM_ID)) {
        setAutoRenameItemID(((StrictBoolean) ov.getValueObject())
            .booleanValue());
      } else if (option.equals(ARG_AUTORENAME_ITEM_NAME)) {
        setAutoRenameItemName(((StrictBoolean) ov.getValueObject())
            .booleanValue());
      } else if (option.equals(ARG_AUTORENAME_OTHER)) {
        setAutoRenameOther(((StrictBoolean) ov.getValueObject()).booleanValue());
      } else if (option.equals(ARG_AUTORENAME_OTHER_EXACT_LENGTH)) {
        setExactLength(((StrictBoolean) ov.getValueObject()).booleanValue());
      }
    }
  }

  /**
   * Method processes the file and read the value from the file.
   * 
   * @param r
   * @throws Exception
   */
  protected static void processRecordFile(AbstractRename r) throws Exception {
    // Input file names are copied first so the progress_file path can be tested against them. For
    // progress_file p.txt with input p.txt, the record file is cleared, p.txt is read, and then
    // the record is pointed back at p.txt and printRecord runs. When no progress_file was given,
    // the record file is left untouched.
    ArrayList files = new ArrayList();
    Iterator fileIter = parser.getFileIterator();
    while (fileIter.hasNext()) {
      files.add((String) fileIter.next());
    }

    boolean sameFiles = false;
    if (!ObjectUtil.isEmpty(_tempFile)) {
      if (files.contains(_tempFile)) {
        sameFiles = true;
        r.setRecordFile(null);
      } else {
        r.setRecordFile(_tempFile);
      }
    }
    fileIter = parser.getFileIterator();
    while (fileIter.hasNext()) {
      r.readRecordFile((String) fileIter.next());
    }
    if (sameFiles) {
      r.setRecordFile(_tempFile);
      r.getRecord().printRecord();
    }
  }

  /**
   * Deletes all the files inside the directory specified.
   * 
   * @param directory
   */
  protected void cleanDirectory(File directory) {
    // Deletes only the direct entries of the directory; a non-empty subdirectory fails to delete.
    // Failures are logged at debug level and never thrown, so cleanup cannot stop a run.
    LogHolder.log(Log.INFO, "Deleting all files in ", directory);
    File[] files = directory.listFiles();
    if (!ObjectUtil.isEmpty(files)) {
      for (int i = 0; i < files.length; i++) {
        LogHolder.debug("Deleting ", files[i]);
        if (!files[i].delete()) {
          LogHolder.debug("   Could not delete ", files[i]);
        }
      }
    }
  }

  /**
   * Sets the oldname attribute in the non-master relations corresponding to the
   * master relations which are stored in the DAT.
   * 
   * @param elem
   *          Dependent Non-Master
   * @param relToSkip
   *          Master relation to skip
   */
  protected static void setOldNameInCADRelation(OperationElement elem,
      CADRelation relToSkip) {

    // First pass: each non-master relation's old name is the child's name.type. When the child is
    // a non-master element of the collection, its master's name is inserted in angle brackets:
    // child bolt of type prt with master bolt_gen gives "bolt<bolt_gen>.prt".
    CADRelation[] rels = elem.getNonMasterRelations();
    OperationCollection c = elem.getOperationCollection(); // any colleciton
    // will do

    for (int i = 0; i < rels.length; i++) {
      CADRelation r = rels[i];
      CADIdentifier id = r.getChild();
      String oldName = id.getCADName() + "." + id.getCADType();
      OperationElement child = c.get(id);
      // A child missing from the collection is only logged, and its relation keeps whatever old
      // name it had.
      if (child == null) {
        LogHolder.log(Log.INFO,
            "Could not find child. Possibly Missing dependencies ", r
                .getChild());
      } else {
        if (!child.isMaster()) {
          OperationElement master = c.getMaster(child);
          String genName = master.getCADIdentifier().getCADName();
          oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
        }

        r.setOldName(oldName);
      }
    }

    // Second pass: every master relation except relToSkip, compared with equals, gets this
    // element's own name.type. A null relToSkip means all master relations are set.
    rels = elem.getMasterRelations();
    for (int i = 0; i < rels.length; i++) {
      CADRelation r = rels[i];
      if (relToSkip == null || !r.equals(relToSkip)) {
        String oldName = elem.getCADIdentifier().getCADName() + "."
            + elem.getCADIdentifier().getCADType();
        r.setOldName(oldName);
      }
    }
  }

  protected static void addPreferences(String path) {
    // Paths are appended in the order given, and duplicates are kept and loaded again.
    _prefPaths.add(path);
  }

  // ///////////////////////////////////////////////////
  // protected methods
  // ///////////////////////////////////////////////////
  /**
   * Method checks in the renamed model to Teamcenter.
   * 
   * @param oldID
   * @param newID
   * @param c
   * @throws ReportedException
   * @throws Exception
   */
  protected void renameModel(PDMIdentifier oldID, PDMIdentifier newID,
      CheckOutCollection c) throws ReportedException, Exception {
    // Renames one model through a fixed sequence: working directory, CAD identifiers, display, CAD
    // start, checkout, CAD rename, old names on relations, check-in, CAD end, dataset rename,
    // session cleanup, record update, and emptying the directory. The record marks the rename
    // complete only after check-in and the dataset rename. An exception before that leaves the
    // model pending, so a restart repeats it.
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();

    File directory = getDirectory();
    CADIdentifier newCADID = getCADIdentifier(newID, oldID);
    setCurrentDirectory(directory);
    CADIdentifier oldCADID = getCADIdentifier(oldID, newID);
    // The root is looked up by the old CAD identifier, because the collection was built before the
    // rename. The cast assumes the collection holds CheckOutElement instances.
    CheckOutElement root = (CheckOutElement) c.get(oldCADID);

    setDisplayForRoot(root);
    startCAD();

    om.update(MSG_FETCHING_MODELS_PROGRESS);
    _renameHelper.checkoutModelsFromPDM(c, false);

    om.update(MSG_RENAMING_MODELS_PROGRESS);
    renameModelInCAD(c, oldID, newCADID, root);

    // The list returned by the subclass is exactly what checkInToTC checks in alongside the
    // collection.
    List elemList = setOldNameOnRelation(c, root, newCADID);

    om.update(MSG_CHECKING_IN_PROGRESS);
    _renameHelper.checkInToTC(c, elemList);

    endCAD();

    _renameHelper.renameDataset(root, getNewName());
    cleanSession(c);
    _record.setRenameComplete(oldID, newID);
    // Empties but keeps the shared working directory, because the next model and the parent
    // updates reuse it.
    cleanDirectory(directory);

    // remember the master elem of this model for getMasterElemForRenamedModel
    addMasterElementForRenamedModel(root);
  }

  /**
   * Method designed to do CAD specific cleanup after the processing.
   * 
   * @param c
   * @throws Exception
   */
  protected abstract void cleanSession(CheckOutCollection c) throws Exception;

  /**
   * Returns the CADIdentifier for the given PDMIdentifier.
   * 
   * @param pdmID
   * @param otherID
   * @return
   * @throws Exception
   */
  protected abstract CADIdentifier getCADIdentifier(PDMIdentifier pdmID,
      PDMIdentifier otherID) throws Exception;

  /**
   * Sets the current directory path to the CAD application.
   * 
   * @param directory
   * @throws Exception
   */
  protected abstract void setCurrentDirectory(File directory) throws Exception;

  /**
   * Method designed so that Compliant CAD can do their specific implemenatation
   * in order to view the model's in the CAD wnidow.
   * 
   * @param root
   */
  protected abstract void setDisplayForRoot(CheckOutElement root);

  /**
   * Method to set the old name relationships for the models to be renamed.
   * 
   * @param c
   * @param root
   * @param newCADID
   * @return
   * @throws Exception
   */
  protected abstract List setOldNameOnRelation(CheckOutCollection c,
      CheckOutElement root, CADIdentifier newCADID) throws Exception;

  /**
   * CAD specific implementation need to be done here for the specified model.
   * 
   * @param c
   * @param oldID
   * @param newCADID
   * @param root
   * @throws ReportedException
   * @throws Exception
   */
  protected abstract void renameModelInCAD(CheckOutCollection c,
      PDMIdentifier oldID, CADIdentifier newCADID, CheckOutElement root)
      throws ReportedException, Exception;

  /**
   * method to do any CAD specific start up actions needs to be done.
   * 
   * @throws Exception
   */
  protected abstract void startCAD() throws Exception;

  /**
   * Any CAD application specific cleanup actions needs to be done followed by
   * the processing.
   */
  protected abstract void endCAD();

  /**
   * Method checks out the parent model and updates its relationships in CAD and
   * checks in back to Teamcenter.
   * 
   * @param parentID
   * @throws ReportedException
   * @throws Exception
   */
  protected void updateParent(PDMIdentifier parentID)
      throws ReportedException, Exception {
    // Updates one parent in its own subdirectory beneath _directory. It reads the field directly,
    // so getDirectory must already have created it, which renameAndUpdate does before any parent
    // is updated.
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    ResourceBundle rb = sm.getResourceBundle();

    CheckOutCollection c = sm.newCheckOutCollection();

    om.update(MSG_COLLECTING_DEPENDENCIES_PROGRESS);

    File parentDir = _renameHelper.getParentDirectory(_directory, parentID);
    // mkdir creates a single level, so the directory above parentDir must already exist.
    if (!parentDir.exists() && !parentDir.mkdir()) {
      ah.alert(AlertHandler.ERROR, StringUtil.replace(
          rb.getString(MSG_CANNOT_CREATE_PARENT_DIR),
          new Object[] { parentDir }));
      LogHolder.log(Log.ERROR, "Cannot create parent directory ", parentDir);
      throw new ReportedException();
    }

    // The recorded directory is what the failure table in updateParents shows for this parent.
    CheckOutElement root = _renameHelper.addDependencies(parentID, parentDir, c);
    _record.setDirForParentID(parentID, parentDir);
    
    // The base version returns false, so unless a subclass overrides it, the parent is never
    // checked out and the record never marks it complete.
    boolean result = checkAndUpdateRecordsForRename(c,parentID,root);
    if(!result)
    	return;
    
    om.update(MSG_COLLECTING_MASTER_PARENTS);
    // Master parents are collected before checkout and are marked complete together with this
    // parent once check-in succeeds.
    Collection masterParentsToUpdate = collectMasterParents(c, root);

    _renameHelper.setAll(c);
    root.setReserved(true);

    sm.getSynchronizationHandler().setMandatory(c, false, null);
    startCAD();

    om.update(MSG_FETCHING_MODELS_PROGRESS);
    _renameHelper.checkoutModelsFromPDM(c, true);

    om.update(MSG_UPDATING_PARENTS_PROGRESS);
    updateParentsInCAD(c, parentID, root);

    // set old name rels for all
    List elemListParent = updateCADRels(c);

    LogHolder.log(Log.INFO, "Check-in parent ", parentID);
    om.update(MSG_CHECKING_IN_PROGRESS);
    _renameHelper.checkInToTC(c, elemListParent);

    // The record is updated after check-in but before CAD shutdown and cleanup, so a failure in
    // those later steps does not cause this parent to be updated again on restart.
    setUpdateCompleteInRecord(parentID, masterParentsToUpdate);

    endCAD();

    cleanSession(c);
    cleanDirectory(parentDir); // delete all files in the parent dir
    // The registry is saved before the now-emptied parent subdirectory itself is removed.
    sm.getRegistry().saveRegistry();
    FileUtil.deleteDir(parentDir);
  }

  /**
   * Hook that decides whether updateParent goes on past dependency collection. Overrides may also
   * adjust the record for the parent.
   */
  protected boolean checkAndUpdateRecordsForRename(
		CheckOutCollection c, PDMIdentifier parentID, CheckOutElement root) throws Exception{
	return false;
}

/**
 * Returns the identifiers of master parents that this parent's update also covers.
 * setUpdateCompleteInRecord casts each element to PDMIdentifier.
 */
protected abstract Collection collectMasterParents(CheckOutCollection c,
      CheckOutElement root) throws ReportedException, Exception;

  /**
   * Returns the elements whose relations were changed. updateParent passes this list to
   * checkInToTC.
   */
  protected abstract List updateCADRels(CheckOutCollection c) throws Exception;

  /**
   * CAD-side update of the parent's references to the renamed model. It runs after the parent and
   * its dependencies are checked out.
   */
  protected abstract void updateParentsInCAD(CheckOutCollection c,
      PDMIdentifier parentID, CheckOutElement root) throws ReportedException,
      Exception;

  /**
   * Method to rename and update the models.
   * 
   * @throws ReportedException
   * @throws Exception
   */
  protected void renameAndUpdate() throws ReportedException, Exception {

    // Validation runs again here, so arguments set through the setters are checked even when the
    // static parsing methods were not used.
    if (!validateArguments()) {
      throw new ReportedException();
    }

    File directory = getDirectory();
    if (directory == null) {
      throw new ReportedException();
    }

    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    _renameInfo = getRenameInfoObject();
    Map childVsDependencyMap = new HashMap();

    om.update(MSG_FINDING_MODELS_PROGRESS);
    _modelsToRename = _renameHelper.findModelsToRename(_renameInfo);

    boolean partialRenamed = false;
    // Renames already recorded as complete mean this is a restart. An empty search is then not an
    // error, and setMultiFieldKeyID takes its identifier from the record instead.
    if (_record.getRenameCompleteCount() > 0) {
      partialRenamed = true;
    }

    if (!partialRenamed) { // record count is zero
      if (_modelsToRename.getSize() == 0) {
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
        ah.alert(AlertHandler.ERROR, StringUtil.replace(rb
            .getString(MSG_NO_MODELS_FOUND_RENAME),
            new String[] { getOldName() }));
        throw new ReportedException();
      }
    }

    // get the PDMIdentifier from rename or record to get multi-field key id
    // for new item name and new item id
    setMultiFieldKeyID(_modelsToRename, partialRenamed);

    // Every check below throws ReportedException before anything is checked out, so a failed
    // validation changes nothing in the PDM.
    if (!_renameHelper.validateRenameModels(_modelsToRename, _renameInfo,
        partialRenamed)) {
      LogHolder.log(Log.ERROR, "Validation fails for the models to be renamed.");
      throw new ReportedException();
    }

    LogHolder.log(Log.INFO, "Find dependency models for models to be renamed.");
    // Get the dependecny models for all models to rename
    om.update(MSG_FIND_RENAME_DEPENDENCIS_PROGRESS);
    // Fills childVsDependencyMap with old identifier to dependency collection. renameModels later
    // casts each value to CheckOutCollection.
    _renameHelper.findDependenciesForModelsToRename(_modelsToRename,
        getDirectory(), childVsDependencyMap);

    LogHolder.log(Log.INFO,
        "Validate dependency models for models to be renamed.");
    // validate dependency for the dependencies of the models to be renamed.
    if (!_renameHelper.validateDependencies(childVsDependencyMap, true)) {
      LogHolder.log(Log.ERROR, "Some dependency models cannot be checked out.");
      throw new ReportedException();
    }

    Map childVsParentMap = new HashMap();
    // maintain this to validate dependencies later
    Map childVsMasterParentMap = new HashMap();
    LogHolder.log(Log.INFO, "Find parent models.");

    // Get Parents from TC.
    om.update(MSG_FINDING_PARENTS_PROGRESS);

    // Walks the de-duplicated old identifiers and adds each one's parents to both maps. The first
    // identifier is kept for the unrelated-master step. childElem is sought until found, first in
    // that identifier's parent collection, otherwise among the models to rename. The
    // PDMIdentifierAdapter lets the lookup match by CAD identifier.
    OperationElement childElem = null;
    PDMIdentifier oldNonMasterPDMId = null;
    Iterator childIter = getRenameIterator();
    while (childIter.hasNext()) {
      PDMIdentifier oldID = (PDMIdentifier) childIter.next();
      if (oldNonMasterPDMId == null) {
        oldNonMasterPDMId = oldID;
      }
      _renameHelper.addParents(oldID, childVsParentMap, _record,
          childVsMasterParentMap);
      if (childElem == null) {
        PDMIdentifier newID = _renameHelper.getNewPDMIdentifier(oldID,
            getNewName());
        CADIdentifier id = new PDMIdentifierAdapter(oldID, getCADIdentifier(
            oldID, newID));
        OperationCollection parentColl = (OperationCollection) childVsParentMap
            .get(oldID);
        if (parentColl != null) {
          childElem = parentColl.get(id);
        } else {
          childElem = _modelsToRename.get(id);
        }
      }
    }

    // Display names are set from the first element found. If none was found, _renameInfo keeps
    // whatever display names it had.
    if (childElem != null) { // display need to be set if not null
      setDisplayName(childElem);
    }
    LogHolder
        .log(Log.INFO, "Validate master dependency models for models to be updated.");
    // Validate for all parents dependencies
    if (!_renameHelper.validateDependencies(childVsMasterParentMap, true)) {
      LogHolder
          .log(Log.ERROR, "Some parent dependency models cannot be checked out.");
      throw new ReportedException();
    }

    LogHolder.log(Log.INFO, "Find master models for non-master models to be renamed.");
    om.update(MSG_FINDING_PARENTS_PROGRESS);
    // Masters from revisions unrelated to the renamed models are found from the dependency map and
    // get their own dependency collections and validation.
    OperationCollection unRelatedMasterRevisionElems = _renameHelper
        .getUnRelatedMastersRevisionElems(childVsDependencyMap);
    HashMap<PDMIdentifier, OperationCollection> masterVsDependenciesMap =
        new HashMap<PDMIdentifier, OperationCollection>();
    // get the dependecny models for all models to rename
    _renameHelper.findDependenciesForModelsToRename(
        unRelatedMasterRevisionElems, getDirectory(), masterVsDependenciesMap);
    LogHolder.log(Log.INFO, "Validate dependencies of master models to be updated.");
    // Validate for all parents dependencies
    if (!_renameHelper.validateDependencies(masterVsDependenciesMap, true)) {
      LogHolder.log(Log.ERROR, "Some dependency models cannot be checked out.");
      throw new ReportedException();
    }

    // show the dialog unless the no_gui option is set.
    boolean result = true;
    // With a GUI, a cancelled dialog throws UserCancelException. Without one, parent dependencies
    // are validated with false instead. In both cases result is true whenever the code reaches the
    // if below.
    if (!isNoGUI()) {
      result = _renameHelper.showRenameDialog(childVsParentMap, _renameInfo);
      if (!result) {
        throw new UserCancelException(); // just to handle gui
      }
    } else { // this can be the only other case
      if (!_renameHelper.validateDependencies(childVsParentMap, false)) {
        throw new ReportedException();
      }
    }

    if (result) {
      // Order matters: models are renamed first, then unrelated master revisions get the new
      // non-master name, then parents are updated, then named references. renameModels and
      // updateParents each report their own failure with a restart command.
      renameModels(childVsDependencyMap);
      updateNonMasterMdlNameInUnRelatedMasterRevision(
          masterVsDependenciesMap, oldNonMasterPDMId);
      updateParents();
      _renameHelper.updateNamedRefsAndPDMObjects(_renameInfo, _record);
    }

    LogHolder.log(Log.INFO, "Done");
  }

  /**
   * Method obtains the PDMIdentifier object which is used to get the value for
   * the multi field key ID.
   * 
   * @param modelsToRename
   * @param partialRenamed
   */
  public void setMultiFieldKeyID(OperationCollection modelsToRename,
      boolean partialRenamed) {
    // On a fresh run with results, the first found model's identifier is used. On a restart or an
    // empty search, the first new identifier in the record is used, or null if the record has
    // none. _renameInfo must already be built.
    PDMIdentifier pdmID = null;
    if ((!partialRenamed) && (modelsToRename.getSize() > 0)) {
      Iterator iter = modelsToRename.getIterator();
      OperationElement elem = (OperationElement) iter.next();
      pdmID = elem.getPDMInfo().getPDMIdentifier();
    } else {
      Iterator iter = _record.getNewIterator();
      if (iter.hasNext()) {
        pdmID = (PDMIdentifier) iter.next();
      }
    }
    _renameHelper.setMFKID(_renameInfo, pdmID);
  }

  /**
   * Check if this model is not a toolbox model.
   * 
   * @param elem
   *          elem
   * @return if this model is not a toolbox model
   */
  protected boolean isNotToolBoxModel(OperationElement elem) {
	// The base version accepts every model, so the toolbox check in renameModels only refuses a
	// model when a subclass overrides this.
	return true;
  }

  /**
   * Shows the summary of dataset and parents whether they are renamed and
   * updated or failed.
   */
  protected void showSummary() {
    // Builds up to four tables: failed renames, succeeded renames, failed parent updates and
    // succeeded parent updates. Each is created on its first row, so empty categories are left
    // out. With two models where only one was renamed, each rename table gets one row. No alert is
    // shown when all four are empty.
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    AlertHandler ah = sm.getAlertHandler();
    ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
    DetailMessageData detailsMessageData1 = null;
    DetailMessageData detailsMessageData2 = null;
    DetailMessageData detailsMessageData3 = null;
    DetailMessageData detailsMessageData4 = null;
    String[] renameColumn = { rb.getString(LABEL_RENAMEMODEL_COLUMN) };

    Iterator iter = null;

    PDMDisplayNameHandler modelFormatter = sm.getPDMDisplayNameHandler();

    // Null when renameAndUpdate stopped before the search. The rename tables are then skipped, but
    // parents from the record are still listed.
    if (_modelsToRename != null) {
      iter = _modelsToRename.getIterator();
      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
        String modelDisplayName = modelFormatter.getModelDisplayName(elem,
            false, true);
        // A model counts as failed when the record still says it needs renaming.
        if (_record.isRenameNeeded(pdmID)) {
          if (detailsMessageData1 == null) {
            detailsMessageData1 = new DetailMessageData(MSG_RENAMEMODELS_FAILED_DETAILS,	renameColumn);            
          }
          detailsMessageData1.addRowDataInDetailTable(new String[] { modelDisplayName });

        } else {
          if (detailsMessageData2 == null) {
        	detailsMessageData2 = new DetailMessageData( MSG_RENAMEMODELS_SUCCESS_DETAILS, renameColumn);
          }           
          detailsMessageData2.addRowDataInDetailTable(new String[] { modelDisplayName });          
        }
      }
    }

    if (detailsMessageData1 != null) {
      detailMessageDataList.add(detailsMessageData1);
    }
    if (detailsMessageData2 != null) {
      detailMessageDataList.add(detailsMessageData2);
    }

    // Parents come from the record, so those loaded from a progress file are reported as well.
    iter = _record.getParentIterator();    
    String[] parentColumn = { rb.getString(LABEL_PARENTMODEL_COLUMN) };
    while (iter.hasNext()) {
      PDMIdentifier parentID = (PDMIdentifier) iter.next();
      if (_record.isUpdateNeeded(parentID)) {
        if(detailsMessageData3 == null){
          detailsMessageData3 = new DetailMessageData(
        		MSG_UPDATEPARENTS_FAILED_DETAILS, parentColumn);
        }
        detailsMessageData3.addRowDataInDetailTable(new String[] { parentID.toDisplayString()});
      } else {
        if(detailsMessageData4 == null){
          detailsMessageData4 = new DetailMessageData(
        		MSG_UPDATEPARENTS_SUCCESS_DETAILS, parentColumn);
        }
        detailsMessageData4.addRowDataInDetailTable(new String[] { parentID.toDisplayString()});
      }
    }
    
    if (detailsMessageData3 != null) {
      detailMessageDataList.add(detailsMessageData3);
    }
    if (detailsMessageData4 != null) {
      detailMessageDataList.add(detailsMessageData4);
    }

    if(detailMessageDataList.size() > 0){
      ah.alert(AlertHandler.INFO, MSG_RENAME_OPERATION_COMPLETE, detailMessageDataList);	
    }
  }

  // ///////////////////////////////////////////////////
  // private methods
  // ///////////////////////////////////////////////////

  /**
   * Method to rename the models.
   * 
   * @param childVsDependencyMap
   *          Collection to rename.
   * @throws ReportedException
   */
  private void renameModels(Map childVsDependencyMap) throws ReportedException {
    // Renames models one at a time and stops at the first failure. Any exception, including the
    // toolbox refusal, becomes one alert that shows the model, the working directory and a restart
    // command, followed by ReportedException.
    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    OperationMonitor om = sm.getOperationMonitor();
    ResourceBundle rb = sm.getResourceBundle();
    LogHolder.log(Log.INFO, "Rename models to ", getNewName());

    om.update(MSG_RENAME_DATASET_PROGRESS);
    Iterator renameIter = _modelsToRename.getIterator();
    PDMIdentifier oldID = null;
    String modelDisplayName = "";

    PDMDisplayNameHandler displayFormat = sm.getPDMDisplayNameHandler();
    try {
      while (renameIter.hasNext()) {
        OperationElement elem = (OperationElement) renameIter.next();
        modelDisplayName = displayFormat.getModelDisplayName(elem, false, true);
        if (!isNotToolBoxModel(elem)) {
          ah.alert(AlertHandler.ERROR, MSG_CANNOT_RENAME_TOOLBOX_PART);
          LogHolder.log(Log.ERROR, rb.getString(MSG_CANNOT_RENAME_TOOLBOX_PART));
          throw new ReportedException();
        }

        oldID = elem.getPDMInfo().getPDMIdentifier();

        PDMIdentifier newID = _renameHelper.getNewPDMIdentifier(oldID,
            getNewName());
        // Models already renamed in an earlier run, or whose new identifier equals the old one,
        // are skipped. After a restart where A is done, only B is processed.
        if (_record.isRenameNeeded(oldID)) {
          if (!oldID.equals(newID)) {
            CheckOutCollection coll = (CheckOutCollection) childVsDependencyMap
                .get(oldID);

            renameModel(oldID, newID, coll);
          }
        }
      }

      om.update(MSG_RENAME_DATASET_COMPLETE_PROGRESS);
    } catch (Exception e) {
      LogHolder.debug(Integer.valueOf(0), "Error occured while renaming models: ",
          e);

      String msg = StringUtil.replace(rb.getString(MSG_RENAME_FAILED),
          new Object[] { modelDisplayName });
      String detailsMsg = StringUtil.replace(
          rb.getString(MSG_RENAME_FAILED_DETAILS),
          new Object[] { getLogFileName() });
      DetailMessageData detailMsgData1 = new DetailMessageData(detailsMsg,
          new String[] {
              rb.getString(LABEL_RENAMEMODEL_COLUMN),
              rb.getString(LABEL_RENAMEMODELDIR_COLUMN) });
      // getDirectory here may itself throw ReportedException if the working directory was never
      // created.
      Object[] rowValues = new Object[] { modelDisplayName, getDirectory() };
      detailMsgData1.addRowDataInDetailTable(rowValues);

      // prepare the command with its core arguments
      String commandString = createRestartCommand();
      dumpRecordToFile();
      commandString += " " + _progressFile;
      commandString = StringUtil.replace(rb.getString(MSG_RENAME_RESTART),
          new String[] { commandString });
      DetailMessageData detailMsgData2 = new DetailMessageData(commandString,
          null);
      ArrayList<DetailMessageData> detailsMsgList = new ArrayList<DetailMessageData>();
      detailsMsgList.add(detailMsgData1);
      detailsMsgList.add(detailMsgData2);
      ah.alert(AlertHandler.ERROR, msg, detailsMsgList);
      throw new ReportedException();
    }
  }

  /**
   * Methods updates the parents of the renamed model.
   * 
   * @throws ReportedException
   */
  private void updateParents() throws ReportedException {
    // Updates each record parent that still needs it and stops at the first failure. The alert
    // shows the failing parent, the directory recorded for it and a restart command.
    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    OperationMonitor om = sm.getOperationMonitor();
    ResourceBundle rb = sm.getResourceBundle();
    LogHolder.log(Log.INFO, "Update parent models");
    Iterator updateIter = _record.getParentIterator();
    PDMIdentifier parentID = null;

    try {
      while (updateIter.hasNext()) {
        parentID = (PDMIdentifier) updateIter.next();
        // Parents completed earlier, or marked complete as master parents of another parent, are
        // skipped.
        if (_record.isUpdateNeeded(parentID)) {
          String strParentID = parentID.toDisplayString();
          om.update(StringUtil.replace(rb
              .getString(MSG_UPDATE_PARENT_PROGRESS),
              new String[] { strParentID }));
          updateParent(parentID);

          om.update(StringUtil.replace(rb
              .getString(MSG_UPDATE_PARENT_COMPLETE_PROGRESS),
              new String[] { strParentID }));
        }
      }
    } catch (Exception e) {
      LogHolder.debug(Integer.valueOf(0),
          "Error occured while updating the parents: ", e);

      String msg = StringUtil.replace(
          rb.getString(MSG_UPDATE_PARENT_FAILED),
          new Object[] { parentID.toDisplayString() });
      String detailsMsg = StringUtil.replace(
          rb.getString(MSG_UPDATE_FAILED_DETAILS),
          new Object[] { getLogFileName() });
      ArrayList<DetailMessageData> detailsMsgList = new ArrayList<DetailMessageData>();
      DetailMessageData detailMsgData1 = new DetailMessageData(detailsMsg,
          new String[] {
              rb.getString(LABEL_PARENTMODEL_COLUMN),
              rb.getString(LABEL_PARENTMODELDIR_COLUMN) });
      // The directory comes from the record, where updateParent stored it before the failure.
      Object[] rowValues = new Object[] { parentID.toDisplayString(),
          _record.getParentDir(parentID) };
      detailMsgData1.addRowDataInDetailTable(rowValues);

      // prepare the command with its core arguments
      String commandString = createRestartCommand();
      dumpRecordToFile();
      commandString += " " + _progressFile;
      commandString = StringUtil.replace(rb.getString(MSG_RENAME_RESTART),
          new String[] { commandString });
      DetailMessageData detailMsgData2 = new DetailMessageData(commandString,
          null);

      detailsMsgList.add(detailMsgData1);
      detailsMsgList.add(detailMsgData2);
      ah.alert(AlertHandler.ERROR, msg, detailsMsgList);
      throw new ReportedException();
    }
    LogHolder.log(Log.INFO, "Parent models updated");
  }

  /**
   * Method dumps the processed information in the record object to a new
   * progress file when none has been set.
   */
  private void dumpRecordToFile() {
    try {

      // Writes only when no progress file is set. It names a new file renameprogress_ plus the
      // current date-time plus .txt inside the working directory. If the file already exists, that
      // is logged and the record is written to it anyway.
      if (_progressFile == null) {
        String outputProgressPrefix = "renameprogress";
        String progressFileName = StringUtil.appendCurrentDateTime(
            outputProgressPrefix, "_", false) + ".txt";
        _progressFile = _directory.getAbsolutePath().concat(File.separator)
            .concat(progressFileName);
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File progressDir = fileSanitizer.newFile(_progressFile);
        if (!progressDir.createNewFile()) {
          LogHolder.log(Log.ERROR, "Cannot create progress file ", _progressFile);
        }

        _record.setRecordFile(_progressFile);
        _record.printRecord();
      }
    } catch (IOException e) {
      // I/O errors are logged at debug level only, so failure reporting goes on even without a
      // progress file.
      LogHolder.log(Log.DEBUG, e);
    }
  }

  /**
   * Creates a new directory named after the operation and the current date
   * time inside the rename directory.
   * 
   * @throws ReportedException
   */
  private void createRenameDirectory() throws ReportedException {
    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    ResourceBundle rb = sm.getResourceBundle();
    // The name is the operation name, an underscore and the current date-time, so each run gets
    // its own directory beneath the base directory.
    String renameDirName = StringUtil.appendCurrentDateTime(renameOperation,
        "_", false);

    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    _directory = fileSanitizer.newFileLogError(FileUtil.join(_renameDirectory
        .getAbsolutePath(), renameDirName));
    
    // A null File from the sanitizer and a failed mkdir produce the same alert and exception.
    // mkdir creates one level only, so the base directory must already exist.
    boolean throwAlert = false;
    if (_directory == null) {
    	throwAlert = true;
    }
    else{
	    if(!_directory.mkdir()){
	    	throwAlert = true;
	    }
    }
    
    if (throwAlert) {
      ah.alert(AlertHandler.ERROR, StringUtil.replace(
          rb.getString(MSG_NOT_ABLETO_CREATE_DIR),
          new Object[] { _directory }));
      LogHolder.log(Log.ERROR, "Cannot create directory ", _directory);
      throw new ReportedException();
    }
    
  }

  /**
   * returns the wilcards present in the string.
   * 
   * @param pattern
   * @return
   */
  private String getWildCard(String pattern) {
    // Appends ? before *, whatever their order in the input. "A*B?" gives "?*" and "AB" gives the
    // empty string.
    String result = "";
    if (pattern.indexOf("?") >= 0) {
      result = result.concat("?");
    }

    if (pattern.indexOf("*") >= 0) {
      result = result.concat("*");
    }
    return result;
  }

  /**
   * Set the update complete in the record object.
   * 
   * @param parentID
   * @param masterParentsToUpdate
   */
  private void setUpdateCompleteInRecord(PDMIdentifier parentID,
      Collection masterParentsToUpdate) {
    // Marks the parent, then each master parent still pending. A null or empty collection marks
    // only the parent.
    _record.setUpdateComplete(parentID);
    if (!ObjectUtil.isEmpty(masterParentsToUpdate)) {
      Iterator parentIterator = masterParentsToUpdate.iterator();
      while (parentIterator.hasNext()) {
        PDMIdentifier masterParentID = (PDMIdentifier) parentIterator.next();
        if (_record.isUpdateNeeded(masterParentID)) {
          _record.setUpdateComplete(masterParentID);
        }
      }
    }
  }

  /**
   * Method to compose a command to restart the rename operation.
   * 
   * @return
   */
  private String createRestartCommand() {
    String result = null;
    // Removes each input file name from the echoed command, then prefixes the operation name.
    // Callers append the progress file path, so the restart reads that file instead of the
    // original inputs.
    String command = parser.echo();
    StringBuffer buff = new StringBuffer();
    Iterator iter = parser.getFileIterator();
    while (iter.hasNext()) {
      String filename = (String) iter.next();
      command = StringUtil.replaceString(command, filename, "");
    }
    buff.append(renameOperation).append(command);
    result = buff.toString();
    return result;
  }

  /**
   * Returns the iterator over the collection of models to be renamed.
   * 
   * @return
   */
  private Iterator<PDMIdentifier> getRenameIterator() {
    // Union of identifiers from the current search and the record's new entries, in that order.
    // List.contains drops duplicates by equals, so a model found again after a restart appears
    // once.
    Iterator<PDMIdentifier> result = null;
    ArrayList<PDMIdentifier> models = new ArrayList<PDMIdentifier>();
    Iterator iter = _modelsToRename.getIterator();
    while (iter.hasNext()) {
      OperationElement elem = (OperationElement) iter.next();
      PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
      if (!models.contains(pdmID)) {
        models.add(pdmID);
      }
    }
    iter = _record.getNewIterator();
    while (iter.hasNext()) {
      PDMIdentifier pdmID = (PDMIdentifier) iter.next();
      if (!models.contains(pdmID)) {
        models.add(pdmID);
      }
    }
    result = models.iterator();
    return result;
  }

  /**
   * Called once at the start of each renameAndUpdate. Its result is stored in _renameInfo for the
   * helper calls that follow.
   */
  protected abstract RenameInfo getRenameInfoObject();

  /**
   * Builds the old display name from the element and the new one from the helper's new item ID and
   * name. Both are stored on _renameInfo for the dialog and later steps.
   */
  private void setDisplayName(OperationElement childElem) {
    PDMDisplayNameHandler format = ServiceManagerHolder.get()
        .getPDMDisplayNameHandler();
    String newItemID = _renameHelper.getNewItemID(_renameInfo);
    String newItemName = _renameHelper.getNewItemName(childElem, _renameInfo);
    String oldItemDisplayName = childElem.toPDMDisplayString(false);
    String newItemDisplayName = format.getRenamedModelDisplayName(childElem,
        newItemID, newItemName);
    _renameInfo.setOldDisplayName(oldItemDisplayName);
    _renameInfo.setNewDisplayName(newItemDisplayName);
  }

  private void addMasterElementForRenamedModel(CheckOutElement renamedElem) {
    // Only a non-master element whose collection yields a master is stored, and the first master
    // seen for each identifier is kept.
    if (!renamedElem.isMaster()) {
      OperationElement masterElem = renamedElem.getOperationCollection()
          .getMaster(renamedElem);
      if (masterElem != null) {
        PDMIdentifier masterPdmId = masterElem.getPDMInfo()
            .getPDMIdentifier();

        if (!_masterPdmIdToElem.keySet().contains(masterPdmId)) {
          _masterPdmIdToElem.put(masterPdmId, masterElem);
        }
      }
    }
  }

  protected CheckOutElement getMasterElemForRenamedModel(
    CheckOutElement elemToRename) {
    // Looks up the master of elemToRename's own master identifier among the masters stored by
    // earlier renames, and returns null when none was stored. The cast assumes the stored element
    // is a CheckOutElement.
    CheckOutElement masterElem = null;

    OperationElement renamedMdlMasterElem = elemToRename
      .getOperationCollection().getMaster(elemToRename);
    PDMIdentifier masterPdmId = renamedMdlMasterElem.getPDMInfo()
      .getPDMIdentifier();

    if (_masterPdmIdToElem.keySet().contains(masterPdmId)) {
      masterElem = (CheckOutElement) _masterPdmIdToElem.get(masterPdmId);
    }
    return masterElem;
  }

  private void updateNonMasterMdlNameInUnRelatedMasterRevision(
      HashMap<PDMIdentifier, OperationCollection> masterVsDependenciesMap,
      PDMIdentifier oldPdmId) throws Exception {
    // Does nothing when no unrelated masters were found. The old and new CAD identifiers are
    // derived once, from the first renamed identifier, and applied to every master in the map.
    if (masterVsDependenciesMap.size() > 0) {
      ServiceManager sm = ServiceManagerHolder.get();
      PDMIdentifier newPdmId = _renameHelper.getNewPDMIdentifier(oldPdmId,
          getNewName());
      CADIdentifier oldCadId = getCADIdentifier(oldPdmId, newPdmId);
      CADIdentifier newCadId = getCADIdentifier(newPdmId, oldPdmId);

      Iterator keySetIter = masterVsDependenciesMap.keySet().iterator();
      while (keySetIter.hasNext()) {
        PDMIdentifier pdmId = (PDMIdentifier) keySetIter.next();
        LogHolder.log(Log.DEBUG, " Updating and saving the renamed non-master model: "
            + oldCadId + " in the master model: ", pdmId);
        CheckOutCollection coc = (CheckOutCollection) masterVsDependenciesMap
            .get(pdmId);

        // Each master element is looked up in its own collection by the CAD identifier of the map
        // key.
        CheckOutElement masterElem = (CheckOutElement) coc.get(sm
            .getCADIdentifier(pdmId));

        updateNonMasterMdlNameInUnRelatedMasterRevision(coc, masterElem,
            oldCadId, newCadId);
      }
    }
  }

  private void updateNonMasterMdlNameInUnRelatedMasterRevision(
      CheckOutCollection coc, CheckOutElement masterElem,
      CADIdentifier oldCadId, CADIdentifier newCadId) throws Exception {
    // needed to launch and work with CAD
    setCurrentDirectory(getDirectory());
    // Uses the same CAD hook sequence as renameModel, in the shared working directory, which is
    // emptied afterwards.
    setDisplayForRoot(masterElem);
    startCAD();

    // fetch the models from the PDM
    _renameHelper.checkoutModelsFromPDM(coc, false);

    // The subclass reports whether the master changed. A changed master gets old names set on its
    // relations and is checked in. An unchanged one has its checkout cancelled for the whole
    // collection, so it is not left checked out.
    boolean updatedMaster = openAndRenameNonMasterInUnRelatedMasterRevision(
        coc, masterElem, oldCadId, newCadId);

    // get the list of parents whose relation is to be renamed.
    if (updatedMaster) {
      List elemList = setOldNameOnRelation(coc, masterElem, newCadId);
      // check-in the elements to teamcenter
      _renameHelper.checkInToTC(coc, elemList);
    } else {
      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
      CancelCheckOutCollection co = sm.newCancelCheckOutCollection();
      co.add(coc, null);
      pdmOH.cancelCheckOut(co, null);
    }
    endCAD();

    cleanSession(coc);
    cleanDirectory(getDirectory());
  }

  /**
   * This is a CAD specific implementation.
   * 
   * @param coc
   * @param masterElem
   * @param oldCadId
   * @param newCadId
   * @throws ReportedException
   * @throws Exception
   */
  protected abstract boolean openAndRenameNonMasterInUnRelatedMasterRevision(
      CheckOutCollection coc, CheckOutElement masterElem,
      CADIdentifier oldCadId, CADIdentifier newCadId) throws ReportedException,
      Exception;
}
