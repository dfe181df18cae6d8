/*
 * Defines the configuration contract: string constants name property keys, and methods read
 * settings either by key or through fixed per-setting accessors. Each keyed reader comes as a
 * pair, the second overload adding a trailing default argument. get, getTrimmed and getList return
 * strings, while getApproval, getBoolean, getComponentVisibility and getInt, with the boxed
 * Boolean and Integer variants, return typed values and declare ConfigurationException. The
 * per-setting accessors further down take no key and each return one fixed type. The interface
 * also declares two load methods, one taking a File and one a Class, and a few methods that accept
 * values from callers.
 */
package com.solneno.cadpdm;

import com.solneno.gui.ComponentVisibility;
import com.solneno.util.Logable;

import java.io.File;

/**
 * Every key constant below is an interface field, so all implementations share it and callers can
 * read it as Config.NAME without an instance; Logable adds its own contract on top of these
 * methods.
 */
public interface Config extends Logable {
  /**
   * Colon list separator, matching the MODELA:MODELB:... value format described on
   * CHECKIN_MULTIMODEL_LOV_ENABLE; changing it would change how any code that splits on this
   * constant reads values already stored in property files.
   */
  public static final String LIST_SEPARATOR = ":";

  /**
   * A second separator constant; splitter and stored value must agree, since a value such as a;b
   * split on the colon above stays one element, a;b, instead of two.
   */
  public static final String LIST_SEMICOLON_SEPARATOR = ";";

  /**
   * Dialog size keys come in height/width pairs, each with int accessors below, for example
   * getCacheManagerHeight and getCacheManagerWidth near the end of the interface.
   */
  public static final String CACHEMANAGER_HEIGHT = "cachemanager.height";

  public static final String CACHEMANAGER_WIDTH = "cachemanager.width";

  public static final String CANCELCHECKOUT_AFTER = "cancelcheckout.after";

  public static final String CANCELCHECKOUT_HEIGHT = "cancelcheckout.height";

  public static final String CANCELCHECKOUT_WIDTH = "cancelcheckout.width";

  /**
   * The accessor named for this key, getCheckInAfter, returns an int, as getCancelCheckOutAfter
   * does for cancelcheckout.after above.
   */
  public static final String CHECKIN_AFTER = "checkin.after";
  
  public static final String CHECKIN_ADVANCEDREPLACE_ENABLE = "checkin.advancedreplace.enable";

  public static final String CHECKIN_IGNORE_MISSING = "checkin.ignoremissing";

  /**
   * The accessor named for this key, getCheckInCADVersionIgnore, returns an Approval, while the
   * one for the .all variant below returns a plain boolean; the PDM version pair that follows is
   * split the same way.
   */
  public static final String CHECKIN_CAD_VERSION_IGNORE = "checkin.cadversion.ignore";

  public static final String CHECKIN_CAD_VERSION_IGNORE_ALL = "checkin.cadversion.ignore.all";

  public static final String CHECKIN_PDM_VERSION_IGNORE = "checkin.pdmversion.ignore";

  public static final String CHECKIN_PDM_VERSION_IGNORE_ALL = "checkin.pdmversion.ignore.all";

  public static final String CHECKIN_FORCESAVE = "checkin.forcesave";

  /**
   * Constant name and key text differ: property files use checkin.auxfiles.show, and the accessor
   * getCheckInEnablersShow returns a ComponentVisibility rather than a boolean.
   */
  public static final String CHECKIN_ENABLERS_SHOW = "checkin.auxfiles.show";

  public static final String CHECKIN_HEIGHT = "checkin.height";

  public static final String CHECKIN_WIDTH = "checkin.width";

  public static final String CLONE_HEIGHT = "clone.height";

  public static final String CLONE_WIDTH = "clone.width";

  public static final String CHECKIN_UNITS_EDITABLE = "checkin.units.editable";

  public static final String CHECKIN_AUXFILES_ASSEMBLYFEATURE = "checkin.auxfiles.JT.assemblyfeature";
  
  public static final String CHECKIN_AUXFILES_ASSEMBLY_PART_OCCURRENCES = "checkin.auxfiles.JT.assembly.part.occurrences";

  /**
   * getCheckInArrangements returns a boolean, yet the comment on CHECKIN_MULTIMODEL_LOV_ENABLE
   * asks for this same key to hold a colon-separated model list when that option is on, so the
   * expected value format depends on that other setting.
   */
  public static final String CHECKIN_ARRANGEMENTS = "checkin.arrangements";

  public static final String CHECKIN_MODEL_PREVIEW = "checkin.model.preview";

  public static final String CHECKIN_SILENT_ENABLE = "checkin.silent.enable";

  /**
   * Check-out counterpart of CHECKIN_ARRANGEMENTS; getCheckOutArrangements also returns a boolean.
   */
  public static final String CHECKOUT_ARRANGEMENTS = "checkout.arrangements";

  /**
   * The ignore key here and the include key below have String[] accessors, so each property
   * carries several names in one value.
   */
  public static final String CHECKIN_ARRANGEMENTS_IGNORE = "checkin.arrangements.ignore";

  //specify a list of logical names of the configs that need to be included as the attachments
  public static final String CHECKIN_ARRANGEMENTS_INCLUDE = "checkin.arrangements.include";
  
  /**
   * The accessor named for this key returns a single String, not a String[], unlike the
   * arrangement ignore and include lists.
   */
  public static final String CHECKIN_TOOLBOX_CONFIG_EXCLUDE = "checkin.toolbox.config.exclude";

  /**
   * Key text sits under checkin.cadversion. although the constant name omits it;
   * getCheckInDrawingDependencies returns an Approval.
   */
  public static final String CHECKIN_DRAWING_DEPENDENCIES = "checkin.cadversion.drawing.dependencies";

  public static final String CHECKOUT_DEPENDENCIES_AUTOCOMPLETE = "checkout.dependencies.autocomplete";

  /**
   * The accessor for this key returns an OperationElementFilterList rather than a string or a
   * String[].
   */
  public static final String CHECKOUT_DEPENDENCIES_AUTOCOMPLETE_FILTER = "checkout.dependencies.autocomplete.filter";

  public static final String CHECKOUT_DEPENDENCIES_CONTINUE_AFTER_ERROR = "checkout.dependencies.continueaftererror";

  public static final String CHECKOUT_DEPENDENCIES_DEFAULT = "checkout.dependencies.default";

  /**
   * Conflict deletion is split into open and closed keys, each with its own Approval accessor;
   * review both when changing how one of them is handled.
   */
  public static final String CHECKOUT_CONFLICT_DELETE_OPEN = "checkout.conflict.delete.open";

  public static final String CHECKOUT_CONFLICT_DELETE_CLOSED = "checkout.conflict.delete.closed";

  /**
   * Key text is checkout.datasettype.priority.drawing, not the constant name; search property
   * files by that text, and getUseDrwDatasettypeForPreview near the end returns it as a boolean.
   */
  public static final String USE_DRW_DATASETTYPE_FOR_PREVIEW = "checkout.datasettype.priority.drawing";

  public static final String CHECKOUT_AUTOLOAD = "checkout.autoload";

  /**
   * Unlike CHECKOUT_AUTOLOAD, whose accessor returns a boolean, this after-error key has an
   * Approval accessor.
   */
  public static final String CHECKOUT_AUTOLOAD_AFTER_ERROR = "checkout.autoload.aftererror";

  public static final String CHECKOUT_HEIGHT = "checkout.height";

  public static final String CHECKOUT_WIDTH = "checkout.width";

  public static final String CHECKOUT_DEPENDENCIES_HEIGHT = "checkout.dependencies.height";

  public static final String CHECKOUT_DEPENDENCIES_WIDTH = "checkout.dependencies.width";

  public static final String CHECKOUT_ADVANCED_SEARCH_WIDTH = "checkout.advancedsearch.width";

  public static final String CHECKOUT_ADVANCED_SEARCH_HEIGHT = "checkout.advancedsearch.height";

  public static final String CHECKOUT_OPTIONS_SHOW = "checkout.options.show";

  public static final String CHECKOUT_FILTERS_SHOW = "checkout.filters.show";

  /**
   * Property files use checkout.exportdirectory.show for this constant.
   */
  public static final String CHECKOUT_TARGET_DIRECTORY_SHOW = "checkout.exportdirectory.show";
  
  /**
   * getCheckOutWindowLimit returns this setting as an int.
   */
  public static final String CHECKOUT_WINDOW_LIMIT = "checkout.window.limit"; 

  /**
   * The accessor getImanWorkspaceRetainLastWorkspace returns a Boolean object, unlike most flags
   * here, so a caller that unboxes it must guard against a null reference.
   */
  public static final String RETAIN_LAST_WORKSPACE_USED = "iman.workspace.retain.last";  
  /**
   * Paired by name with isIPEMDuplicateNotificationEnabled near the end of the interface.
   */
  public static final String DUPLICATE_NOTIFICATION_ENABLED ="duplicateresolution.notify";
  public static final String CHECKOUT_FAMILYTABLE_FORCE = "checkout.familytable.force";

  /**
   * Sync constants use the update. key prefix, as do SYNC_AUTO_CLOSE through SYNC_WIDTH below;
   * both show keys here have ComponentVisibility accessors.
   */
  public static final String SYNC_OPTIONS_SHOW = "update.options.show";

  public static final String SYNC_FILTERS_SHOW = "update.filters.show";
  //Item search window size
  public static final String FILTER_HEIGHT = "filter.height";

  public static final String FILTER_WIDTH = "filter.width";  

  public static final String DEBUG_ATTRIBUTES = "debug.attributes";

  public static final String DEBUG_AUXFILES = "debug.auxfiles";

  public static final String DEBUG_BOM = "debug.bom";

  public static final String DEBUG_CHECKIN = "debug.checkin";

  public static final String DEBUG_CHECKOUT = "debug.checkout";

  public static final String DEBUG_CONFLICTS = "debug.conflicts";

  public static final String DEBUG_METADATA = "debug.metadata";

  public static final String DEBUG_OPEN = "debug.open";

  public static final String DEBUG_SAVE = "debug.save";

  public static final String DEBUG_STAMPS = "debug.stamps";

  public static final String DEBUG_VALIDATORS = "debug.validators";

  /**
   * The three DUMMY constants map to titlewindow.* keys: a show key plus x and y keys.
   */
  public static final String DUMMY_SHOW = "titlewindow.show";

  public static final String DUMMY_X = "titlewindow.x";

  public static final String DUMMY_Y = "titlewindow.y";

  public static final String ALWAYS_ON_TOP = "window.alwaysOnTop";

  public static final String AUTOMATED_TESTER_ENABLED = "at.enabled";

  /**
   * Paired by name with getCheckInRequireUniqueDataset.
   */
  public static final String CHECKIN_REQUIRE_UNIQUE_DATASET = "checkin.require.unique.dataset";

  /**
   * Both limit keys have int accessors, getLimitLevels and getLimitSearch.
   */
  public static final String LIMIT_LEVELS = "limit.levels";

  public static final String LIMIT_SEARCH = "limit.search";

  /**
   * LOG_COLLECTIONS is the only named setting here with a setter, setLogCollections, besides its
   * getter, so callers may write it as well as read it.
   */
  public static final String LOG_COLLECTIONS = "log.collections";

  /**
   * Four logs share one layout: an enable key, a file key whose accessor takes a default string,
   * and, for the BOM, external-relationships and performance logs only, a separator key.
   */
  public static final String LOG_ENABLE = "log.enable";

  public static final String BOM_LOG_ENABLE = "bom.log.enable";

  public static final String EXTERNAL_RELATIONSHIPS_LOG_ENABLE = "external.relationships.log.enable";

  public static final String PERFORMANCE_LOG_ENABLE = "performance.log.enable";

  public static final String LOG_FILE = "log.file";

  public static final String BOM_LOG_FILE = "bom.log.file";

  public static final String EXTERNAL_RELATIONSHIPS_LOG_FILE = "external.relationships.log.file";

  public static final String PERFORMANCE_LOG_FILE = "performance.log.file";

  public static final String BOM_LOG_SEPARATOR = "bom.log.separator";

  public static final String EXTERNAL_RELATIONSHIPS_LOG_SEPARATOR = "external.relationships.log.separator";

  public static final String PERFORMANCE_LOG_SEPARATOR = "performance.log.separator";

  public static final String LOG_APPEND_DATE = "log.append.date";

  /**
   * getLogSuppress returns an int, so this is a numeric setting rather than a flag.
   */
  public static final String LOG_SUPPRESS = "log.suppress";

  public static final String MAP_VALIDATE = "map.validate";

  public static final String MULTI_PDMINFO_SHOW = "resolvemodel.show";

  /**
   * Progress keys use the progress. prefix; the delay has an int accessor and both show keys
   * boolean ones.
   */
  public static final String OPERATION_MONITOR_DELAY = "progress.delay";

  public static final String OPERATION_MONITOR_SHOW = "progress.show";

  public static final String OPERATION_MONITOR_SHOW_CAD = "progress.show.cad";

  /**
   * Registry keys: the name has a String accessor, the lock and save keys boolean ones.
   */
  public static final String REGISTRY_FILE_NAME = "registry.name";

  public static final String REGISTRY_FILE_LOCK = "registry.lock";

  public static final String REGISTRY_SAVE = "registry.save";

  public static final String RUN_ON_EVENT_QUEUE = "runoneventqueue";

  public static final String SUMMARY_SHOW = "summary.show";

  public static final String SYNC_AUTO_CLOSE = "update.autoclose";

  public static final String SYNC_NAMES_ENABLE = "update.names.enable";

  public static final String SYNC_NAMES_REQUIRE_ALL = "update.names.requireall";

  public static final String SYNC_HEIGHT = "update.height";

  public static final String SYNC_WIDTH = "update.width";

  public static final String TABLE_COLUMNS_HEADER = "table.columns.header";
  
  
  /**
   * Paired with getReorderColumns, whose name does not follow the key text.
   */
  public static final String TABLE_COLUMNS_REORDER = "table.columns.reorder";

  public static final String TABLE_COLUMNS_WIDTH = "table.columns.width";

  public static final String TABLE_COLUMNS_UPDATE_WIDTH = "table.columns.update.width";

  public static final String TABLE_COLUMNS_UPDATE_OBJECT_VISIBLE = "table.columns.update.object.visible";
  

  /**
   * getShowButtonBar returns a ComponentVisibility for this key, while the tree and grid-line keys
   * below have boolean accessors.
   */
  public static final String TABLE_BUTTONBAR_SHOW = "table.buttonbar.show";

  public static final String TABLE_TREE_SHOW = "table.tree.show";

  /**
   * Key text abbreviates to table.hlines.show and table.vlines.show; the accessors are
   * getShowHorizontalLines and getShowVerticalLines.
   */
  public static final String TABLE_HORIZONTAL_LINES_SHOW = "table.hlines.show";

  public static final String TABLE_VERTICAL_LINES_SHOW = "table.vlines.show";

  /**
   * Property key for getUseNonMasterRelForNonMastersEnable. Keep the key text unchanged so that existing property
   * files still match.
   */
  public static final String NON_MASTER_REL_FOR_NON_MASTERS_ENABLE = "ir7662387.enable";

  /**
  * If status is unsupported, display an unsupported message in status pane
  */
  public static final String UNSUPPORTED = "unsupported";
  /**
   * If status is not working, prompt user to merge
   * or overwrite temp design version
   */
  public static final String CHECKOUT_PRO2_MERGE_REQUIRED = "checkout.pro2_merge.required";
  
  /** Support check-in of **all** multi-models defined in a list of value listing
   * if set to yes, a list of values must be specified in the CHECKIN_ARRANGEMENTS key as MODELA:MODELB:MODEL(...)
   *the recommendation is to have the models identified as such also with an attribute map.

   */
  public static final String CHECKIN_MULTIMODEL_LOV_ENABLE       = "checkin.multimodel.lov.enable";

  //window table columns header preference
  public static final int    TABLE_COLUMNS_HEADER_ICON         = 0;
  /**
   * ICON is 0 and LABEL is 1, two distinct ints matching the int type returned by
   * getTableColumnsHeader for the TABLE_COLUMNS_HEADER key.
   */
  public static final int    TABLE_COLUMNS_HEADER_LABEL        = 1;

  /**
  * Enable use of the legacy Proxy class Menu rather than the three tier menu
  */
  public static final String PE_LEGACYMENU = "pe.legacymenu";

  public static final String JT_ASSEMBLY_MONOLITHIC = "jt.assembly.monolithic";

  public static final String PE_UDF_ENABLE = "pe.udf.enable";
  /* To check family table instances that are performance marked. */
  public static final String CHECKIN_FT_MDLCHK_PERF_ENABLE = "checkin.familytable.mdlchk.perf.enable";

  //support for Teamcenter soa call -- tc attribute syncing with CAD attributes on checkin
  public static final String TC_ATTR_SYNC_ENABLE = "soa.attrsync.enable";

  /*
   * Enables or Disables Checkout Levels preference in 
   *  Options section of each perspective.
   */
  public static final String CHECKOUT_LEVELS_ENABLE = "checkout.levels.enable";

  /**
   * Create dialog size
   */
  public static final String CREATE_HEIGHT ="create.height";
  public static final String CREATE_WIDTH ="create.width";

  /**
   * Setting this property to true allows the user to change the Item ID
   * suggested by Teamcenter on first check-in of a cad model.
   */
  public static final String CREATE_ENABLE_MANUAL_ITEMID ="create.enable.manual.itemid";

  /**
   * Shows the model name setting on check-in.
   */
  public static final String CHECKIN_MODELNAME_SHOW="checkin.modelname.show";

  /**
   * By setting this property to true, the interop tool will attempt to allow any legacy pdm system relations to be kept alive within Teamcenter. 
   */
  public static final String RETAIN_LEGACY_RELATIONS = "iman.retain.legacy.relations";

  /**
   * Paired with getUpdatedirUseCustomPolicy, which returns a boolean.
   */
  public static final String UPDATEDIR_POLICY_CUSTOM = "updatedir.policy.custom";

  /**
   *BOM lines leveraging IMAN_nameref_Reference
   *auto-sync attributes when true, NOT auto synced if false
   */
  public static final String BOM_NAMEDREF_ATTR_SYNC_ENABLE = "iman.bom.pr6853746.enable";

  public static final String ACTIVE_WORKSPACE_ENABLED = "activeworkspace.enabled";
  //specify whether to by default sync/retain the columns in the sync dialog
  public static final String UPDATE_TABLE_COLUMNSORT_DEFAULT ="update.table.columnsort.default";
  
  //provide a filter that can be set on the sync dialog to filter tdx types 
  public static final String TABLE_FILTER_ITEMTYPES = "table.filter.itemtypes";
  
  /**
   * To enable the IntegrationPE menu item 'Register New' in NX, Pro/E...
   */
  public static final String REGISTER_NEW_ENABLE="registernew.enable";
  
  /**
   * value of true will allow user to enter a custom ID value, otherwise 
   * will pull ID from the TC configuration.
   */
  public static final String REGISTER_NEW_ENABLE_MANUAL_ITEMID ="registernew.enable.manual.itemid";
  public static final String REGISTER_NEW_HEIGHT ="registernew.height";
  public static final String REGISTER_NEW_WIDTH ="registernew.width";
  
  /* overlay content with assembly occurrences */
  public static final String CHECKIN_PARTANDASSEMBLY_SAME_ITEMID_ALLOWED = "checkin.partandassembly.same.itemid.allowed";
  //support drawing on Basic to Advanced BOM conversions
  public static final String CHECKOUT_DRAWING_DEPENDENTMODEL_FULLDEPENDENCY = "checkout.fullDependency.drawing.dependentmodel";
  public static final String CHECKIN_SAVEACTION_STATENAME_SHOW = "checkin.saveaction.statename.show";
  public static final String CHECKIN_DRAWINGS_SAVEAS_EXISTING_ITEM = "checkin.drawings.saveas.existing.item";

  /** autosave during load / drawing template driven by attributes*/
  public static final String CHECKOUT_AUTOSAVE_ATTRIBUTES = "checkout.autosave.attributes";
  /**
   * The two enterprise keys differ only by the .enabled suffix and have separate boolean
   * accessors, getImanEnterprise and getImanEnterpriseEnabled.
   */
  public static final String IMAN_ENTERPRISE = "iman.enterprise";
  public static final String IMAN_ENTERPRISE_ENABLED = "iman.enterprise.enabled";
  public static final String CHECKOUT_BOMSYNC_SUMMARYMESSAGE_EXCLUDE_PRESERVEACTION = "checkout.bomsync.summarymessage.exclude.preserveaction";

  /*
   * Debug property which will enable to print IPEMItem dumps to determine the corresponding POM Properties and their values.
   */
  public static final String OPERATION_COLLECTION_DEBUG = "operationcollection.debug";
  
  /*
   * Automatically rename the model arrangements to the actual item ID.
   */
  public static final String REGISTER_NEW_AUTORENAME_MODEL = "registernew.autorename.model";

  public static final String CHECKOUT_UPDATEFROMBOM_IGNORE_STRUCTMODDATE = "checkout.updatefrombom.ignore.structmoddate";  

  
  /**
   * Workspace keys map to different types: a String name, an int file count from
   * getImanMaxNumOfFilesInWorkSpace, and a String[] of folders from
   * getImanListOfExceptionDirectories.
   */
  public static final String DEFAULT_USER_WORKSPACE_NAME = "iman.workspace.default";  
  public static final String MAX_NUM_OF_FILES_IN_A_WORKSPACE = "iman.workspace.maxnumberfiles";
  public static final String EXCEPTION_DIRECTORIES = "iman.workspace.exception.folders";
  
  /**
   * Update should auto-select by default after auto-fill option click
   */
  public static final String UPDATE_AUTOSELECT_ENABLE = "update.autoselect.enable";
  
  /**
   * Paired with isDebugRegistryValidateEnable, which uses an is prefix unlike most flag accessors
   * here.
   */
  public static final String DEBUG_REGISTRY_VALIDATE_ENABLE = "debug.registry.validate.enable";

  
  // Method signatures
  public String get(String property);

  /**
   * Every keyed reader has a one-argument form and a two-argument form with a trailing default;
   * the string readers get, getTrimmed and getList declare no throws clause, unlike the typed
   * readers below.
   */
  public String get(String property, String defaultValue);

  public String getTrimmed(String property);

  public String getTrimmed(String property, String defaultValue);

  public String[] getList(String property);

  /**
   * The default passed to getList is a single String, not an array, while the result is a
   * String[].
   */
  public String[] getList(String property, String defaultValue);

  /**
   * Typed readers from here list ConfigurationException in their throws clause, unlike the string
   * readers above and every per-setting accessor below.
   */
  public Approval getApproval(String property) throws ConfigurationException;

  public Approval getApproval(String property, Approval defaultValue) throws ConfigurationException;

  public boolean getBoolean(String property) throws ConfigurationException;

  public boolean getBoolean(String property, boolean unknownDefaultValue) throws ConfigurationException;

  /**
   * The Boolean and Integer object variants can return null, which the primitive getBoolean and
   * getInt cannot; unboxing such a null result throws a NullPointerException.
   */
  public Boolean getBooleanObject(String property) throws ConfigurationException;

  public Boolean getBooleanObject(String property, Boolean defaultValue) throws ConfigurationException;

  public ComponentVisibility getComponentVisibility(String property) throws ConfigurationException;

  public ComponentVisibility getComponentVisibility(String property, ComponentVisibility defaultValue) throws ConfigurationException;  

  public int getInt(String property) throws ConfigurationException;

  public int getInt(String property, int defaultValue) throws ConfigurationException;

  public Integer getIntObject(String property) throws ConfigurationException;

  public Integer getIntObject(String property, Integer defaultValue) throws ConfigurationException;

  // CONVENIENCE METHODS

  public boolean getLogEnable();

  public boolean getBomLogEnable();

  public boolean getExternalRelationshipsLogEnable();

  public boolean getPerformanceLogEnable();

  public int getLogSuppress();

  /**
   * The log-file accessors take a default string, but getExportLogFile below takes none and
   * neither do the three separator accessors.
   */
  public String getLogFile(String defaultValue);

  public String getBomLogFile(String defaultValue);

  public String getBomLogSeparator();

  public String getExternalRelationshipsLogFile(String defaultValue);

  public String getExternalRelationshipsLogSeparator();

  public String getPerformanceLogFile(String defaultValue);

  public String getPerformanceLogSeparator();

  public String getExportLogFile();

  public boolean getLogCollections();

  public void setLogCollections(boolean enable);

  public int getCancelCheckOutAfter();

  public int getCancelCheckOutHeight();

  public int getCancelCheckOutWidth();

  public int getCheckInAfter();

  public boolean getCheckInAdvancedReplaceEnable();
  
  public Approval getCheckInIgnoreMissing();

  public Approval getCheckInCADVersionIgnore();

  public boolean getCheckInCADVersionIgnoreAll();

  public Approval getCheckInPDMVersionIgnore();

  public boolean getCheckInPDMVersionIgnoreAll();

  public boolean getCheckInForceSave();

  public ComponentVisibility getCheckInEnablersShow();

  public Approval getCheckInFamilyTableDeleteNonMaster();

  public Approval getCheckInFamilyTableRequireAll();

  public boolean getCheckInFamilyTableSaveNested();

  public int getCheckInHeight();

  public int getCheckInWidth();

  public boolean getCheckInUnitsEditable();

  public Approval getCheckInRequireMaster();

  public boolean getCheckInModelPreview();

  public boolean getCheckInSilentEnable();

  /**
   * This Approval accessor belongs to the check-out autocomplete key, though it is declared among
   * the check-in accessors.
   */
  public Approval getCheckOutDependenciesAutoComplete();

  public boolean getCheckInAuxfilesAssemblyFeature();
  
  public boolean getCheckInAuxfilesAssemblyPartOccurrences();

  public boolean getCheckInArrangements();

  public Approval getCheckInDrawingDependencies();

  public boolean getCheckOutArrangements();

  public String[] getCheckInArrangementsIgnore();

  public String[] getCheckInArrangementsInclude();

  public String getCheckInToolBoxConfigExclude();

  public OperationElementFilterList getCheckOutDependenciesAutoCompleteFilter();

  public Approval getCheckOutDependenciesContinueAfterError();

  public boolean getCheckOutDependenciesShow();

  public Approval getCheckOutConflictDeleteClosed();

  public Approval getCheckOutConflictDeleteOpen();

  public Approval getCheckOutFamilyTableRequireAll();

  public Approval getCheckOutRequireMasterClosed();

  public Approval getCheckOutRequireMasterOpen();

  public boolean getCheckOutAutoLoad();

  public Approval getCheckOutAutoLoadAfterError();

  public int getCheckOutHeight();

  public int getCheckOutWidth();

  public ComponentVisibility getCheckOutOptionsShow();

  public ComponentVisibility getCheckOutFiltersShow();
  
  public int getCheckOutWindowLimit();  
  
  public int getAdvancedSearchWidth();

  public int getAdvancedSearchHeight();
  
  public boolean getCheckoutFamilyTableForce();
 
  public boolean getDebugAttributes();

  public boolean getDebugAuxFiles();

  public boolean getDebugBOM();

  public boolean getDebugCheckIn();

  public boolean getDebugCheckOut();

  public boolean getDebugConflicts();

  public boolean getDebugMetaData();

  public boolean getDebugOpen();

  public boolean getDebugSave();

  public boolean getDebugStamps();

  public boolean getDebugValidators();

  public boolean getAlwaysOnTop();
  
  public boolean getAutomatedTesterEnabled();

  // Item search window size
  public int getFilterHeight();

  public int getFilterWidth();

  public boolean getIProCompatibility();

  public boolean getIProCompatibilityLimited();

  public int getLimitLevels();

  public int getLimitSearch();

  public boolean getMapValidate();

  public boolean getMultiPDMInfoShow();

  public int getOperationMonitorDelay();

  public boolean getOperationMonitorShow();

  /**
   * Named for progress.show.cad, with the words in a different order than the constant
   * OPERATION_MONITOR_SHOW_CAD.
   */
  public boolean getOperationMonitorCADShow();

  public String getPDMIdentifierMapFile();

  public String getRegistryFileName();

  public boolean getRegistryFileLock();

  public boolean getRegistrySave();

  public boolean getReorderColumns();

  /**
   * Paired with the RUN_ON_EVENT_QUEUE key.
   */
  public boolean getRunOnEventQueue();

  public int getTableColumnsHeader();

  public int getTableColumnsWidth();

  
  public ComponentVisibility getShowButtonBar();
  
  public boolean getShowTreeView();
   
  public boolean getShowHorizontalLines();

  public boolean getShowVerticalLines();

  public boolean getSummaryShow();

  public boolean getSyncAutoClose();

  public ComponentVisibility getSyncOptionsShow();

  public ComponentVisibility getSyncFiltersShow();

  public boolean getSyncNamesEnable();

  public boolean getSyncNamesRequireAll();

  public int getSyncHeight();

  public int getSyncWidth();

  /**
   * Paired with the UNSUPPORTED key, whose comment above describes the status-pane message.
   */
  public boolean getUnsupported();
  
  public boolean getPELegacyMenu();
  public String getIntegrationType();  
  public boolean getJTAssemblyMonolithic();
  public boolean getPEUDFEnable();

  //conflict resolution with EDM and TDx over SW .SLDTBL and .SLDTBT files.
  public String getSWConfigurationsIgnore();

  //conflict resolution with EDM and TDx over SW .SLDTBL and .SLDTBT files.
  public String getSWConfigurationsMasters();

  public boolean getActiveWorkspaceEnabled();

  //ActiveWorkspace to check default permission on checked out models.
  public boolean getDefaultModelPermissionReadOnly();
  /*
   * Enables Familytable.mdlchk.performance option on save family table.
   */
  public boolean getCheckInFamilyTablePerformanceMdlCheck();
  /**
   * Paired with TC_ATTR_SYNC_ENABLE, and getCheckOutLevelsPref below with CHECKOUT_LEVELS_ENABLE;
   * neither accessor name follows its key.
   */
  public boolean isTCAttrubuteSyncEnabled();
  public boolean getCheckOutLevelsPref();


  public boolean getCheckInOwnerIntegrationIgnore();
  public boolean getCheckInRequireUniqueDataset();
  
  /**
   * Both error-code accessors return int arrays, so several codes can be configured for each
   * purpose.
   */
  public int[] getUnattainableObjErrorCodes(); 
  public int[] getErrorCodesEnablingUserAlert();
  public boolean getCreateEnableManualItemID();
  
  public int getCreateHeight();
  public int getCreateWidth();
  /**
   * Returns a double, unlike the int dialog sizes; getCloneSettingsPanelWidth and
   * getClonePropertiesPanelWidth below are doubles too.
   */
  public double getCheckInPropertiesPanelWidth(); 
  public boolean getIManAutoRenameConfigurations();
  public boolean getCheckInModelNameShow();
  public boolean getRetainLegacyRelations();
  public boolean getBomNamedRefAttrSyncEnable();
  public String getSWConfigurationsKeep();
  public boolean getSwNonMasterGraphicalRepsEnable(); //has graphical reps in non-master configurations on update, auto-named.
  public boolean getEnableArrangementPerformance();
  public boolean getReportIssuesPrompt(); 
  public boolean getUpdatedirUseCustomPolicy();
  public boolean isWorkFlowEnabled();
  public boolean getLogAppendDate();
  /**
   * getRegisterNewEnable returns an Approval, while the related manual-ID, height and width
   * accessors return boolean and int, matching the REGISTER_NEW keys above.
   */
  public Approval getRegisterNewEnable();
  public boolean getRegisterEnableManualItemID();
  public int     getRegisterNewHeight();
  public int     getRegisterNewWidth();
  public boolean getCheckinPartAndAssemblySameItemIDAllowed();
  public boolean getFullDependencyForDrawDependentModel();
  public boolean getCheckInSaveActionStateNameShow();
  public boolean getCheckInDrawingsSaveAsExistingItem();
  public boolean getUseNonMasterRelForNonMastersEnable();
  /**
   * setOverridePropValue returns nothing, while overridePropValue returns an Object; both take an
   * untyped Object value, so the compiler cannot check it against the setting's type.
   */
  public void setOverridePropValue( String propertyName, Object prop );
  public Object  overridePropValue( String prop, Object value );
  public boolean getCheckoutAutoSaveAttributes();
  public int getCloneHeight();
  public int getCloneWidth();
  public double getCloneSettingsPanelWidth();  
  public double getClonePropertiesPanelWidth();
  public boolean getCheckOutPro2MergeRequired();
  public boolean getImanEnterprise();
  public boolean getImanEnterpriseEnabled();
  public boolean getCheckoutBOMSyncExcludePreserveAction();
  public boolean getOperationCollectionDebug();
  public boolean getCheckOutBOMAttributeMappingOneLevelOnly();
  public boolean getRegisterNewAutoRenameModel(); 
  public boolean getCheckoutUpdatefrombomIgnoreStructmoddate();
  public String getImanDefaultWorkspaceName();
  public Boolean getImanWorkspaceRetainLastWorkspace();
  public int getImanMaxNumOfFilesInWorkSpace();
  public String getCacheFolderDirectory();
  public String getCacheFolderPreferenceName();
  public String[] getImanListOfExceptionDirectories();
  /**
   * This accessor for UPDATE_TABLE_COLUMNSORT_DEFAULT returns a String, while the next one, for
   * TABLE_FILTER_ITEMTYPES, returns a String[] so it can hold several item types.
   */
  public String getUpdateTableColumnsortDefault();
  public String[] getTableFilterItemTypes();
  /**
   * Named for the CHECKOUT_DEPENDENCIES_HEIGHT and CHECKOUT_DEPENDENCIES_WIDTH keys; both return
   * int.
   */
  public int getDependencyDialogHeight();
  public int getDependencyDialogWidth();
  public int getCacheManagerHeight();
  public int getCacheManagerWidth();
  public boolean getUseDrwDatasettypeForPreview();
  public boolean getUpdateAutoSelectEnable();
  /**
   * loadFromDirectory declares no throws clause, whereas loadLocalConfigurationFiles below
   * declares ConfigurationException and takes a raw Class.
   */
  public void loadFromDirectory( File dir );
  public boolean isStartUpProperitesModified();
  public boolean isUpdateForeignModelInSessionEnable();
  public void    loadLocalConfigurationFiles( Class mainClass ) throws ConfigurationException;
  public boolean isDebugRegistryValidateEnable();
  public boolean isIPEMDuplicateNotificationEnabled();
  /**
   * Paired with the TABLE_COLUMNS_UPDATE_OBJECT_VISIBLE key.
   */
  public boolean isTableColumnsUpdateObjectVisible();
  /** Support check-in of **all** multi-models defined in a list of value listing
   * if set to yes, a list of values must be specified in the CHECKIN_ARRANGEMENTS key as MODELA:MODELB:MODEL(...)
   *the recommendation is to have the models identified as such also with an attribute map.
   */
  public boolean getCheckInMultimodelLOVEnable();
}
