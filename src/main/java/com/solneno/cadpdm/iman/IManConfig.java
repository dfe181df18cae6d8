package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.BOMOption;
import com.solneno.gui.ComponentVisibility;

/**
 * Configuration keys and typed accessors for the Teamcenter integration. Each constant is a
 * property name and each getter returns its resolved value.
 */
public interface IManConfig
{
    /**
     * Property key for the newstuff-folder flag. It is read through getIManAddToNewStuff.
     */
    String IMAN_ADD_TO_NEWSTUFF = "iman.addtonewstuff";
    /**
     * This flag forces only new items to be attached to the selected
     * Newstuff folder during a saveAs operation. Otherwise all items
     * are attached.
     */
    String IMAN_ADD_ONLY_NEW_ITEMS = "iman.addonlynewtoselected";
    /**
     * {@link Boolean}:
     *  Validation used during naming operations in Teamcenter.
     */
    String IMAN_AUTORENAME_VALIDATE = "iman.autorename.validate";

    /**
     * {@link Boolean}:
     *  When auto-renaming, use the value being entered in CAD for Item ID.
     *  If this flag is false, the default Item ID is used.
     *  This flag is also used during stand-alone "rename" operations
     *  (e.g. major, minor, revision).
     */
    String IMAN_AUTORENAME_ITEMID = "iman.autorename.itemid";

    /**
     * {@link Boolean}:
     *  When auto-renaming, use the value being entered in CAD for Name.
     *  If this flag is false, the default Name is used.
     */
    String IMAN_AUTORENAME_ITEMNAME = "iman.autorename.itemname";

    /**
     * {@link Boolean}:
     *  When auto-renaming, use the value being entered in CAD for Description.
     *  If this flag is false, the default Description is used.
     */
    String IMAN_AUTORENAME_OTHER = "iman.autorename.other";

    /**
     * {@link Boolean}:
     *  When clipping off length, truncate the other interface field to the
     *  length specified in the master form. This is used for grouping, etc.
     *  If false, the field is just truncated
     */
    String IMAN_AUTORENAME_OTHER_EXACT_LENGTH = "iman.autorename.other.exactlength";

    /**
     * {@link Approval}:
     *  Indicates whether to rename model items during auto-renaming.
     *  In SolidWorks, auto-renaming parts and references uses the same flag.
     */
    String IMAN_AUTORENAME_MODEL = "iman.autorename.model";

    /**
     * {@link String}:
     * User defined naming pattern for model items during auto-renaming (SW only)
     */
    String IMAN_AUTORENAME_MODEL_PATTERN = "iman.autorename.model.pattern";

    /**
     * {@link Boolean}:
     *  User defined naming pattern for model items matching the cad suffix during auto-renaming
     */
    String IMAN_AUTORENAME_MODEL_PATTERN_MATCH_CAD_SUFFIX = "iman.autorename.model.pattern.cad_suffix.match";

    /**
     * {@link Boolean}:
     * Validate drawing item id length to match item id from active part
     */
    String IMAN_AUTORENAME_DWG_PATTERN_MATCH_ITEMID_LEN = "iman.autorename.dwg.pattern.match.itemid.len";

    /**
     * {@link Approval}:
     *  Items are revised during auto-revising
     */
    String IMAN_AUTOREVISE_ITEM = "iman.autorevise.item";

    /**
     * {@link Boolean}:
     *  Create revise objects by copying instead of deep copy
     */
    String IMAN_REVISE_COPY = "iman.revise.copy";

    /**
     * {@link Boolean}:
     *  Preserve datasets during revise which make revised versions "dirty".
     *  There will be a need to refresh this Item after revising.
     */
    String IMAN_REVISE_KEEP_DATASETS = "iman.revise.keepdatasets";

    /**
     * {@link Boolean}:
     *  Enable/disable Orbix's CORBA debugging mechanism from IMAN based session
     */
    String IMAN_DEBUG_CORBA = "debug.corba";

    /** Enable/disable server call journal */
    String IMAN_DEBUG_SERVER_CALLS_JOURNAL = "debug.servercalls.journal";

    /**
     * Include call stack in journal
     * @see #IMAN_DEBUG_SERVER_CALLS_JOURNAL
     */
    String IMAN_DEBUG_SERVER_CALLS_JOURNAL_CALLSTACK = "debug.servercalls.journal.callstack";

    /**
     * Include request packet in journal
     * @see #IMAN_DEBUG_SERVER_CALLS_JOURNAL
     */
    String IMAN_DEBUG_SERVER_CALLS_JOURNAL_REQUEST = "debug.servercalls.journal.request";

    /**
     * Include response packet in journal
     * @see #IMAN_DEBUG_SERVER_CALLS_JOURNAL
     */
    String IMAN_DEBUG_SERVER_CALLS_JOURNAL_RESPONSE = "debug.servercalls.journal.response";

    /** Enable/disable server call profile */
    String IMAN_DEBUG_SERVER_CALLS_PROFILE = "debug.servercalls.profile";

    /**
     * Accumulate server call data by browser service method
     */
    String IMAN_DEBUG_SERVER_CALLS_PROFILE_ACCUMULATE = "debug.servercalls.profile.accumulate";

    /** Control folder prompt during check in */
    String IMAN_CHECKIN_FOLDER_PROMPT = "checkin.folder.prompt";

    /** Control check in folder visibility */
    String IMAN_CHECKIN_FOLDER_SHOW = "checkin.folder.show";

    /** Control create precise window */
    String IMAN_CHECKIN_PRECISION_SHOW = "checkin.configuration.show";
    
    
    /** Control check out display options dialog */
    String IMAN_CHECKOUT_OPTIONS_SHOW = "updatefrombom.options.show";
    /**
     * Property key that getIManSyncCAD reads for CAD-side sync on check out.
     */
    String IMAN_CHECKOUT_SYNC_CAD = "checkout.updatefrombom";
    /**
     * Separate key for the same sync step, kept apart from checkout.updatefrombom so one
     * integration can be set differently from another.
     */
    String IMAN_CHECKOUT_SYNC_SW = "checkout.synchronizewithbom";

    /** Control check out display navigation bar dialog */
    String IMAN_CHECKOUT_NAVIGATIONBAR_SHOW = "checkout.navigationbar.show";

    /** Control display of information dialog during check out */
    String IMAN_CHECKOUT_INFO_PROMPT = "checkout.info.prompt";

    /** Control check out rules window */
    String IMAN_CHECKOUT_RULES_SHOW = "checkout.rules.show";

    /** Control check out search Window */
    String IMAN_CHECKOUT_SEARCH_SHOW = "checkout.search.show";
    
    /** Compare host names instead of network address when looking for remote files. */
    String IMAN_COMPARE_HOST_NAMES = "iman.comparehostnames";

    /** Check in and check out files directly over a shared file system. */
    String IMAN_SHARED_FILE_SYSTEM = "iman.sharedfilesystem";

    /**
     * Property key behind getIManPreciseIsImprecise. It sits beside the precise BOM keys because
     * it changes how those settings are taken.
     */
    String IMAN_PRECISE_IS_IMPRECISE = "iman.preciseisimprecise";

    /** Command line precise control. Applied against the global precise
     * defaults.
     */
    String IMAN_PRECISE_BOM = "iman.precisebom";

    /** Command line auto-relation control for precise BOM objects. */
    String IMAN_PRECISE_BOM_AUTO_RELATION = "iman.precisebom.autorelation";

    /** Preserve existing configuration for precise BOM objects. */
    String IMAN_PRECISE_BOM_PRESERVE = "iman.precisebom.preserve";

    /** Command line configuration control. */
    String IMAN_PRECISE_RELATION = "iman.preciserelation";

    /** Preserve existing precise relations. */
    String IMAN_PRECISE_RELATION_PRESERVE = "iman.preciserelation.preserve";

    /** Enables/disables checking in all or top version of checked out items with variance. */
    String IMAN_VERSION_RELATION_CHECKIN = "iman.versionrelation.checkin";

    /** Enables/disables expanding all or top version when loading a model with variance. */
    String IMAN_VERSION_RELATION_CHECKOUT = "iman.versionrelation.checkout";

    /** The maximum number of versions to configure when resolving variance. */
    String IMAN_VERSION_RELATION_LIMIT = "iman.versionrelation.limit";

    /** Overrides the item type hierarchy configured in types.xml
     * when saving assemblies and parts.
     */
    String IMAN_ITEM_TYPE_DEFAULT = "iman.itemtypedefault";

    /** Defines how the Teamcenter server should reuse an item when
     * performing the save-as operation.
     */
    String IMAN_ITEM_TYPE_DEFAULT_SAVEAS = "iman.itemtypedefault.saveas";

    /** Selects the first revision of the item, if it exists */
    String IMAN_ITEM_TYPE_DEFAULT_SAVEAS_EXISTING = "existing";

    /** Selects the item type hierarchy configured in types.xml
     * when saving assemblies and parts.
     */
    String IMAN_ITEM_TYPE_DEFAULT_SAVEAS_DEFAULT = "default";

    /** Sets up the BOM revision rules. */
    String IMAN_BOM_REVISION_RULE_LATEST = "iman.bomrevisionrule.latest";

    /** Default BOM revision rule */
    String IMAN_BOM_REVISION_RULE_DEFAULT = "iman.bomrevisionruledefault";

    /** Default check-in revision rule. */
    String IMAN_BOM_REVISION_RULE_CHECKIN = "iman.bomrevisionrule.checkin";

    /** Enables/disables the view/edit BOM revision rule dialog. */
    String IMAN_BOM_REVISION_RULE_DETAIL = "iman.bomrevisionrule.detail";

    /** Limits the BOM revision rule choices in the view/edit dialog. */
    String IMAN_BOM_REVISION_RULE_ALLOWED = "iman.bomrevisionrule.allowed";

    /** Returns all classes in the "Class" text box's scrolldown list.
     * If this is yes, all the classes in the server are returned.
     * If this is no, a limited list of classes only.
     */
    String IMAN_QUERIES_ALL_CLASSES = "iman.queries.allclasses";

    /** Manages the visibility of customized properties that have
     * been hidden thru the admin utility.
     */
    String IMAN_QUERIES_HIDDEN = "iman.queries.hidden";

    /**
     *  Filters queries by specified modifiable properties.
     */
     String IMAN_QUERIES_ALLOWED = "iman.queries.allowed";
    
     /**
      * Indicates whether to load query default values or not
      */
     String IMAN_QUERIES_DEFAULT_VALUE_SHOW = "iman.queries.showdefault";
    
    /** Allows the default item description to be populated
     *  from the CAD model description.
     */
    String IMAN_ITEM_DESC_DEFAULT = "iman.itemdescdefault";

    /** Allows the default folder description to be populated
     *  from the CAD model description.
     */
    String IMAN_FOLDER_DESC_DEFAULT = "iman.folderdescdefault";
    /**
     * Allows the default item revision description to be populated
     * from the CAD model description.
     */
    String IMAN_ITEMREV_DESC_DEFAULT = "iman.itemrevdescdefault";
    /** Allows the default dataset description to be populated
     *  from the CAD model description.
     */
    String IMAN_DATASET_DESC_DEFAULT = "iman.datasetdescdefault";

    /** Allows long names to be input for document and item.
     *  Otherwise the names are truncated.
     */
    String IMAN_LONG_NAMES = "iman.longnames";

    /** Forces check outs to happen when saving a copy.
     *  The new revision will be in transfer mode.
     */
    String IMAN_CHECKOUT_WITH_EXPORT = "iman.checkoutwithexport";

    /** Forces checking in of the original components 
     *  when saving a copy.
     */
    String IMAN_EXPORT_IF_CHECKOUT = "iman.exportifcheckout";

    /** Allows an integrated view of BOM structure when
     *  synchronizing parts and assemblies.
     */
    String IMAN_SYNC_NAVIGATIONBAR_SHOW = "update.navigationbar.show";

    /** Controls visibility of sync rules and options */
    String IMAN_SYNC_RULES_SHOW = "update.rules.show";

    /** If this flag is set, use the less efficient "legacy" transform
       retrieval */
    String IMAN_TRANSFORM_USE_LEGACY = "iman.transform.uselegacy";


    /** Determines if BOM structures will be fully expanded when
    * they are "pulled" from Teamcenter.
    */
    String SOA_BOM_EXPAND_ALL_LEVELS = "iman.bom.expand.all.levels";
    
    /**
     * Determines if packed BOMLine occurrences always all be packed, or only the top
     */
    String IMAN_BOM_PACK = "iman.bom.pack";

    /*
     * Determines whether to show confirmation prompt dialog over BOMLines revision
     * update from CAD
     */
    String IMAN_BOM_PROMPT = "iman.bom.prompt";
    
    /** Settings for dealing with ambiguous BOM relations */
    String IMAN_BOMLINE_AMBIGUOUS = "iman.bomline.ambiguous";

    /** Controls deletion of underlying BOMLine occurrence objects */
    String IMAN_BOMLINE_DELETE = "iman.bomline.delete";
    
    /** Controls if suppressed BOMLine objects should be listed by default in update from BOM */
    String IMAN_BOMLINE_SUPPRESSED = "iman.bomline.suppressed";

    /** Controls variant configurator visibility for open */
    String IMAN_BOMLINE_VARIANT_SUPPRESS = "iman.bomline.variant.suppress";

    /** Control variant rule preservation across open, save etc.     */
    String IMAN_BOMLINE_VARIANT_PRESERVE = "iman.bomline.variant.preserve";

    /** Control preview of ID in saveAs dialog */
    String IMAN_ITEM_ID_PREVIEW = "iman.itemid.preview";
    
    /** Control auto refresh */
    String IMAN_AUTO_REFRESH = "iman.autorefresh";
    
    /** Control auto refresh on cancel checkout */
    String IMAN_AUTO_REFRESH_CANCEL_CHECKOUT = "iman.autorefresh.cancelcheckout";

    /** Control auto refresh on checkin */
    String IMAN_AUTO_REFRESH_CHECKIN = "iman.autorefresh.checkin";

    /** Control auto refresh on checkout */
    String IMAN_AUTO_REFRESH_CHECKOUT = "iman.autorefresh.checkout";
    
    /** Control auto refresh on create folder */
    String IMAN_AUTO_REFRESH_FOLDER = "iman.autorefresh.folder";

    /** Control auto refresh on update */
    String IMAN_AUTO_REFRESH_SYNC = "iman.autorefresh.update";

    /** Control auto refresh on update from BOM */
    String IMAN_UPDATE_FROM_BOM_AUTOREFRESH = "iman.autorefresh.updatefrombom";
    
    /** Control visibility of Import Remote dialog */
    String IMAN_IMPORT_REMOTE_SHOW = "iman.importremote.show";
    
    /** Control unsuppressing of BOMLines */
    String IMAN_OPEN_UNSUPPRESS = "updatefrombom.bomline.unsuppress";
    
    /** Control whether users can select all the relations **/
    String IMAN_ALL_RELATIONS = "iman.allrelations";
    
   

    /**
     * Getters below return the value of the matching key above. Several, such as the master
     * variants and the master-parent approvals, have no key constant here.
     */
    String getIntegrationType();
    boolean getIManAddToNewStuff();
    boolean getIManAddOnlyNewToSelected();
    boolean getIManAutoRenameValidate();
    boolean getIManAutoRenameItemID();
    boolean getIManAutoRenameItemName();
    boolean getIManAutoRenameOther();
    boolean getIManAutoRenameOtherExactLength();
    /**
     * Approval rather than boolean, so a caller can get an answer beyond yes and no before model
     * items are renamed.
     */
    Approval getIManAutoRenameModel();
    String  getIManAutoRenameModelPattern();
    String  getIManAutoRenameModelPatternMatchingCadSuffix();
    String  getIManDrawingValidateItemIDLen();
    Approval getIManAutoRenameMasterParents();
    Approval getIManAutoReviseMasterParents();
    Approval getIManAutoReviseItem();
    boolean getIManReviseCopy();
    boolean getIManReviseKeepDatasets();
    boolean getIManDebugCORBA();
    boolean getIManDebugJournalServerCalls();
    boolean getIManDebugJournalServerCallsWriteCallStack();
    boolean getIManDebugJournalServerCallsWriteRequest();
    boolean getIManDebugJournalServerCallsWriteResponse();
    boolean getIManDebugProfileServerCalls();
    boolean getIManDebugProfileServerCallsAccumulate();
    /**
     * The value is an int code. IManFolderHelper defines the codes NEVER 0, NEW 1 and ALWAYS 2,
     * which are the likely values.
     */
    int getIManCheckInFolderPrompt();
    ComponentVisibility getIManCheckInFolderShow();
    ComponentVisibility getIManCheckInPrecisionShow();
    boolean getIManCheckOutInfoPrompt();
    ComponentVisibility getIManCheckOutNavigationBarShow();
    boolean getIManSyncCAD();
    ComponentVisibility getIManCheckOutOptionsShow();
    ComponentVisibility getIManCheckOutRulesShow();
    ComponentVisibility getIManCheckOutSearchShow();
    boolean getIManCompareHostNames();
    boolean getIManSharedFileSystem();
    boolean getIManPreciseIsImprecise();
    /**
     * Master variants sit next to the command line settings in IMAN_PRECISE_BOM and
     * IMAN_PRECISE_RELATION, whose comments say those settings apply against global defaults.
     */
    boolean getIManPreciseIsImpreciseMaster();
    boolean getIManPreciseBOM();
    Approval getIManPreciseBOMAutoRelation();
    boolean getIManPreciseBOMPreserve();
    boolean getIManPreciseRelation();
    boolean getIManPreciseRelationPreserve();
    boolean getIManPreciseRelationMaster();
    boolean getIManPreciseRelationMasterPreserve();
    boolean getIManVersionRelationCheckIn();
    boolean getIManVersionRelationCheckInMaster();
    VersionCheckOutType getIManVersionRelationCheckOut();
    VersionCheckOutType getIManVersionRelationCheckOutMaster();
    /**
     * Upper bound on the versions configured while resolving variance.
     */
    int getIManVersionRelationLimit();
    String getIManItemTypeDefault();
    String getIManItemTypeDefaultSaveAs();
    String getIManBOMRevisionRuleLatest();
    String getIManBOMRevisionRuleDefault();
    String getIManBOMRevisionRuleCheckIn();
    boolean getIManBOMRevisionRuleDetail();
    /**
     * Can hold several revision rule names, so the view/edit dialog choices come back as an array.
     */
    String[] getIManBOMRevisionRuleAllowed();
    boolean getIManQueriesAllClasses();
    boolean getIManQueriesHidden();
    String[] getIManQueriesAllowed();
    boolean getIManQueriesDefaultValueShow();
    String getIManFolderDescriptionDefault();
    String getIManItemDescriptionDefault();
    String getIManItemRevDescriptionDefault();
    String getIManDatasetDescriptionDefault();
    boolean getIManLongNames();
    boolean getIManCheckOutWithExport();
    boolean getIManExportIfCheckOut();
    ComponentVisibility getIManSyncNavigationBarShow();
    ComponentVisibility getIManSyncRulesShow();
    boolean getIManTransformUseLegacy();
    String getIManItemIDPreview();
    boolean getIManAutoRefresh();
    boolean getIManAutoRefreshCancelCheckOut();
    boolean getIManAutoRefreshCheckIn();
    boolean getIManAutoRefreshCheckOut();
    boolean getIManAutoRefreshFolder();
    boolean getIManAutoRefreshSync();
    boolean getIManExpandAllLevels();
    /**
     * Whether occurrences are packed at every level or only at the top, per IMAN_BOM_PACK.
     */
    PackState getIManBOMPack();
    Approval getIManBOMPrompt();
    BOMOption getIManBOMLineAmbiguous();
    BOMOption getIManBOMLineDelete();
    BOMOption getIManBOMSuppressed();
    BOMOption getIManBOMVariantPreserve();
    BOMOption getIManBOMVariantSuppress();
    boolean getIManBOMUpdateRefresh();
    boolean getCADOpenUnsuppress();
    boolean getIManImportRemoteShow();
	boolean getIManAllRelations();

    
}
