/*
 * Runs a command-line bulk import of CAD models into Teamcenter. main parses the log and
 * preference options first, registers the service managers, opens the log, parses the remaining
 * options, connects to Teamcenter, starts the CAD process and calls load. load gathers the
 * requested models and their dependencies into one check-in collection and expands family tables.
 * It then resolves PDM identities from Teamcenter and from instruction-file properties, marks
 * operands, and runs checks that log and throw ReportedException when a condition is configured as
 * fatal. Last it creates objects, copies attributes, updates relations and BOMs, uploads files and
 * checks them in, gathering finished CAD identifiers in a completed set that is shared across
 * these steps.
 */
package com.solneno.ipemsoaimport;

import com.ptc.pfc.pfcModel.Model;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractCheckInWorker;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.ModelPropertiesCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMVersionConflictValidator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.UtilityCacheWorkspaceManager;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEModelPropertiesCollection;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.MultiFieldKey;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.ReviseDataWrapper;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOACheckInHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAFolderHelper;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelNameValidator;
import com.solneno.cadpdm.soa.SOANamingRulePatternManager;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOARevisionRuleManager;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.cadpdm.soa.ipro.IProConversionNeededValidator;
import com.solneno.cadpdm.soa.ipro.IProConversionValidator;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReflectMethodUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StrictBoolean;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The import command line process.
 */
public class BulkLoader {
    /**
     * Resource bundle keys.
     */
    private static final String MSG_MODELS_IMPORTED = "com.solneno.ipemsoaimport.msgModelsImported",
            MSG_MODELS_NOT_IMPORTED_NEWITEMID = "com.solneno.ipemsoaimport.msgModelsNotImportedNewItemID",
            MSG_GENERATE_ITEMID = "com.solneno.ipemsoaimport.msgGenerateItemID",
            MSG_SKIP_GENERATE_ITEMID = "com.solneno.ipemsoaimport.msgSkipGenerateItemID";

    /**
     * Resource bundle key for the user exit tag.
     */
    private static final String USER_EXIT_IMPORT_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.importOperationTag";

    /**
     * Command line arguments.
     */
    public static final String ARG_AUXFILE_ONLY = "auxiliary_files_only", ARG_DRY_RUN = "dry_run",
            ARG_EXCEPT = "except", ARG_FOLDER = "folder", ARG_GROUP = "g", ARG_HELP = "help", ARG_LOG = "log",
            ARG_LOGIN = "login", ARG_MARKER = "marker", ARG_NO_BOMS = "no_boms", ARG_NO_CREATE = "no_create",
            ARG_NO_FAMTAB = "no_family_table_expansion", ARG_OUTPUT = "output", ARG_OVERWRITE = "overwrite",
            ARG_PASS = "p", ARG_PRECISE = "precise", ARG_PRECISE_BOM = "precise_bom",
            ARG_PRECISE_RELATION = "precise_relation", ARG_PRECISE_RELATION_MASTER = "precise_family_table",
            ARG_PREFERENCES = "preferences", ARG_SITE_PREFERENCES = "site_preferences",
            ARG_USER_PREFERENCES = "user_preferences", ARG_WORK_PREFERENCES = "work_preferences",
            ARG_REVISE = "revise", ARG_ROLE = "role", ARG_PROJECT = "project", ARG_SERVERHOST = "serverhost",
            ARG_SERVERNAME = "servername", ARG_USER = "u", ARG_CONVERT_IPRO = "convert_ipro",
            ARG_NEWITEM_ID = "new_itemid",

            // Fatal arguments have a "_fatal" suffix. Non-fatal arguments have an
            // "_ok" suffix.
            ARG_INCOMPLETE_OPERATION_FATAL = "incomplete_operation_fatal",
            ARG_INCOMPLETE_OPERATION_OK = "incomplete_operation_ok",
            ARG_EXISTING_DATASET_FATAL = "existing_dataset_fatal", ARG_EXISTING_DATASET_OK = "existing_dataset_ok",
            ARG_CHANGED_DATASET_FATAL = "changed_dataset_fatal", ARG_CHANGED_DATASET_OK = "changed_dataset_ok",
            ARG_MISSING_CHILD_FATAL = "missing_child_fatal", ARG_MISSING_CHILD_OK = "missing_child_ok",
            ARG_MISSING_FILE_FATAL = "missing_file_fatal", ARG_MISSING_FILE_OK = "missing_file_ok",
            ARG_UNMAPPED_TYPE_FATAL = "unmapped_type_fatal", ARG_UNMAPPED_TYPE_OK = "unmapped_type_ok";

    /**
     * Instruction file keys.
     */
    public static final String KEY_PATH = "path", KEY_DATASET_DESC = SOAAttributeName.DATASET_DESC.getString(),
            KEY_ITEM_ID = SOAAttributeName.ITEM_ID.getString(),
            KEY_ITEM_DESC = SOAAttributeName.ITEM_DESC.getString(),
            KEY_ITEM_NAME = SOAAttributeName.ITEM_NAME.getString(),
            KEY_ITEM_TYPE = SOAAttributeName.ITEM_TYPE.getString(),
            KEY_ITEM_REV = SOAAttributeName.ITEM_REVISION_ID.getString(), KEY_MODEL_NAME = "model_name",
            KEY_MODEL_TYPE = "model_type", KEY_UNITS_LENGTH = "units_length";

    /**
     * Bulk loader keys.
     */
    protected static Collection _keys = null;
    static {
        // Every instruction-file keyword accepted as written. handleInvalidProperties rejects any
        // other key unless it has the form property[name]. setProperties and
        // setMFKIDFromPropValues skip these keys, so only property[...] entries are treated as
        // extra attributes.
        _keys = new HashSet();
        _keys.add(KEY_PATH);
        _keys.add(KEY_DATASET_DESC);
        _keys.add(KEY_ITEM_ID);
        _keys.add(KEY_ITEM_DESC);
        _keys.add(KEY_ITEM_NAME);
        _keys.add(KEY_ITEM_TYPE);
        _keys.add(KEY_ITEM_REV);

        _keys.add(KEY_MODEL_NAME);
        _keys.add(KEY_MODEL_TYPE);
        _keys.add(KEY_UNITS_LENGTH);
    }

    /**
     * PDM information keywords.
     */
    protected static Collection _pdmInfoKeywords = null;
    static {
        // The subset of _keys that names Teamcenter identity fields. resetPDMInfoAttributes uses
        // it to drop CAD-mapped values for any field the instruction file already set through one
        // of these keywords. Path, model name, model type and units are left out because they are
        // not PDM info fields.
        _pdmInfoKeywords = new HashSet();
        _pdmInfoKeywords.add(KEY_DATASET_DESC);
        _pdmInfoKeywords.add(KEY_ITEM_ID);
        _pdmInfoKeywords.add(KEY_ITEM_DESC);
        _pdmInfoKeywords.add(KEY_ITEM_NAME);
        _pdmInfoKeywords.add(KEY_ITEM_TYPE);
        _pdmInfoKeywords.add(KEY_ITEM_REV);
    }

    /**
     * Static so that parseArgumentsAfterLog can fill them and main can read them. logName starts
     * with a default that the log option and then the configuration's getLogFile may replace.
     */
    public static boolean login = false;
    public static String user = null, passwd = null, group = "", role = "", project = "", logName = "ipemimport.txt",
            serverHost = null, serverName = null, marker = null;

    /**
     * List of paths of preference files.
     */
    private static ArrayList _prefPaths = new ArrayList();

    /**
     * Command line options.
     */
    private boolean _bypass = false, _overwrite = false;
    /**
     * _preciseBOM and _preciseRelationMaster stay null until an option sets them; while null,
     * their getters read the SOA configuration on every call.
     */
    private Boolean _preciseBOM, _preciseRelation, _preciseRelationMaster;
    /**
     * setAuxFileOnly and setUpdateRelations overwrite several of these flags together, so call
     * order matters: setUpdateBOM(true) followed by setUpdateRelations(false) leaves BOM updates
     * off.
     */
    private boolean _revise = false, _create = true, _auxFileOnly = false, _attributes = true, _relations = true,
            _bomUpdate = true, _grmRelations = true, _duplicateImport = false;
    private String _modelName = "", _modelType = "";
    private boolean _expandFamTab = true, _dryRun = false, _convertIPro = false, _newItemId = false,
            _missingFileFatal = true, _unmappedTypeFatal = true;
    /**
     * Null until set explicitly; isMissingChildrenFatal and isChangedDatasetFatal derive a value
     * from the configuration on first use and cache it, so later configuration changes are not
     * seen.
     */
    private Boolean _missingChildrenFatal = null, _changedDatasetFatal = null;
    private boolean _incompleteOperationFatal = false, _existingDatasetFatal = false;
    /**
     * Requested model files, and instances named in instruction files, with their instruction
     * properties, keyed by model name and type. Later steps look properties up here by CAD
     * identifier and treat a null result as "no instruction properties".
     */
    private ModelPropertiesCollection _inputs = new PEModelPropertiesCollection(KEY_MODEL_NAME, KEY_MODEL_TYPE);

    /**
     * Excepted models. These are excluded from import.
     */
    private ModelPropertiesCollection _excepted = new PEModelPropertiesCollection(KEY_MODEL_NAME, KEY_MODEL_TYPE);
    /**
     * _folderName is resolved lazily into _folder by getFolder; _folderNotInitialized tells "not
     * yet looked up" apart from "looked up and not found", so a missing folder is searched and
     * warned about once.
     */
    private String _folderName = null;
    private Folder _folder = null;
    private boolean _folderNotInitialized = true;
    /**
     * When set and not empty, load writes an instruction file here once PDM identities are known.
     */
    private String _outputPath = null;
    /**
     * Taken from the service manager in the constructor; used to find registered and missing PDM
     * information for the collection.
     */
    private SOADependencyMediator _mediator = null;

    /**
     * Auxiliary copier. There is a default but it can be replaced.
     */
    private AuxFileCopier _auxCopier = null;

    /**
     * Resource bundle key for the check-in progress message.
     */
    private static final String MSG_CHECKIN_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCheckInProgress";

    /**
     * ServiceManagerHolder must already hold a service manager, as main arranges before creating
     * the loader; the cast requires the registered mediator to be an SOADependencyMediator.
     */
    public BulkLoader() {
        _mediator = (SOADependencyMediator) ServiceManagerHolder.get().getMediator(SOADependencyMediator.class);
    }

    public boolean isBypass() {
        return _bypass;
    }

    public void setBypass(boolean bypass) {
        _bypass = bypass;
    }

    public boolean isOverwrite() {
        return _overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        _overwrite = overwrite;
    }

    public boolean isPreciseBOM() {
        // An explicit setting wins; otherwise the SOA configuration value is used, e.g. with no
        // precise_bom option and a configured true, the result is true.
        boolean result = false;
        if (_preciseBOM == null) {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig) cfg).getIManPreciseBOM();
        } else {
            result = _preciseBOM.booleanValue();
        }
        return result;
    }

    public void setPreciseBOM(boolean precise) {
        _preciseBOM = precise ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isPreciseRelation() {
        return true; // Always true
    }

    public void setPreciseRelation(boolean precise) {
        _preciseRelation = precise ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isPreciseRelationMaster() {
        // Same fallback as isPreciseBOM, using the configuration's family-table precision setting.
        boolean result = false;
        if (_preciseRelationMaster == null) {
            Config cfg = ServiceManagerHolder.get().getConfig();
            result = ((SOAConfig) cfg).getIManPreciseRelationMaster();
        } else {
            result = _preciseRelationMaster.booleanValue();
        }
        return result;
    }

    public void setPreciseRelationMaster(boolean precise) {
        _preciseRelationMaster = precise ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isRevise() {
        return _revise;
    }

    public void setRevise(boolean revise) {
        _revise = revise;
    }

    public boolean isCreate() {
        return _create;
    }

    public void setCreate(boolean create) {
        _create = create;
    }

    public boolean isAuxFileOnly() {
        return _auxFileOnly;
    }

    public void setAuxFileOnly(boolean auxFileOnly) {
        _auxFileOnly = auxFileOnly;
        // Auxiliary-file-only mode also turns off attribute copying and relation updates, and
        // through setUpdateRelations the BOM and GRM updates; passing false restores none of them.
        if (auxFileOnly) {
            setUpdateAttributes(false);
            setUpdateRelations(false);
        }
    }

    public boolean isUpdateAttributes() {
        return _attributes;
    }

    public void setUpdateAttributes(boolean update) {
        _attributes = update;
    }

    public boolean isUpdateRelations() {
        return _relations;
    }

    public void setUpdateRelations(boolean update) {
        _relations = update;

        // This setting applies to both the BOM and the GRM relation options.
        _bomUpdate = _relations;
        _grmRelations = _relations;
    }

    /**
     * @return the _bomUpdate
     */
    public boolean isUpdateBOM() {
        return _bomUpdate;
    }

    /**
     * @param update
     *            the _bomUpdate to set
     */
    public void setUpdateBOM(boolean update) {
        _bomUpdate = update;
    }

    /**
     * @return the _grmRelations
     */
    public boolean isUpdateGRMRelations() {
        return _grmRelations;
    }

    /**
     * @param update
     *            the _grmRelations to set
     */
    public void setUpdateGRMRelations(boolean update) {
        _grmRelations = update;
    }

    /**
     * In duplicate-import mode load does not open the inputs, and auxiliary file creation,
     * auxiliary check-in and the final IN_PDM auxiliary phase are skipped.
     */
    public boolean isDuplicateImport() {
        return _duplicateImport;
    }

    public void setDuplicateImport(boolean duplicateImport) {
        this._duplicateImport = duplicateImport;
    }

    public boolean isExpandFamTab() {
        return _expandFamTab;
    }

    public void setExpandFamTab(boolean expandFamTab) {
        // When false, expandFamTab still runs if instruction files name instances, but then keeps
        // only those instances.
        _expandFamTab = expandFamTab;
    }

    public boolean isDryRun() {
        return _dryRun;
    }

    public void setDryRun(boolean dryRun) {
        _dryRun = dryRun;
    }

    public boolean isConvertIPro() {
        return _convertIPro;
    }

    /**
     * @param convert
     *            True to convert iPRO item revisions. This is command line only.
     */
    public void setConvertIPro(boolean convert) {
        _convertIPro = convert;
    }

    /**
     * When true, load has generateItemID assign new item IDs (skipped in a dry run), and
     * setOperands no longer skips models only because their dataset already exists.
     */
    public boolean isNewItemId() {
        return _newItemId;
    }

    /**
     * @param newitemid
     *            True to automatically rename models
     */
    public void setNewItemId(boolean newitemid) {
        _newItemId = newitemid;
    }

    /**
     * @return true if missing files are fatal
     */
    public boolean isMissingFileFatal() {
        return _missingFileFatal;
    }

    /**
     * @param fatal
     *            True to make missing files fatal (make a note and continue if
     *            false).
     */
    public void setMissingFileFatal(boolean fatal) {
        _missingFileFatal = fatal;
    }

    /**
     * @return true if unmapped types are fatal
     */
    public boolean isUnmappedTypeFatal() {
        return _unmappedTypeFatal;
    }

    /**
     * @param fatal
     *            True to make unmapped types fatal (make a note and continue if
     *            false).
     */
    public void setUnmappedTypeFatal(boolean fatal) {
        _unmappedTypeFatal = fatal;
    }

    public boolean isMissingChildrenFatal() {
        // With no explicit setting, missing children are fatal only when the configuration's
        // ignore-missing approval is "never"; the result is cached in the field.
        if (_missingChildrenFatal == null) {
            Approval ignore = ServiceManagerHolder.get().getConfig().getCheckInIgnoreMissing();
            if (ignore.isNever()) {
                _missingChildrenFatal = Boolean.TRUE;
            } else {
                _missingChildrenFatal = Boolean.FALSE;
            }
        }
        return _missingChildrenFatal.booleanValue();
    }

    public void setMissingChildrenFatal(boolean fatal) {
        _missingChildrenFatal = fatal ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * @return True if incomplete operations are fatal
     */
    public boolean isIncompleteOperationFatal() {
        return _incompleteOperationFatal;
    }

    /**
     * @param fatal
     *            If true an incomplete operation (existing dataset, inaccessible
     *            dat-set, etc.) is fatal.
     */
    public void setIncompleteOperationFatal(boolean fatal) {
        _incompleteOperationFatal = fatal;
    }

    /**
     * @return True if an existing data-set is fatal.
     */
    public boolean isExistingDatasetFatal() {
        return _existingDatasetFatal;
    }

    /**
     * @param fatal
     *            If true an existing data-set fatal. This is applied after
     *            checking the overwrite option, so the data-set must both exist
     *            and overwrite not be specified
     */
    public void setExistingDatasetFatal(boolean fatal) {
        _existingDatasetFatal = fatal;
    }

    public boolean isChangedDatasetFatal() {
        // With no explicit setting, a newer Teamcenter dataset version is fatal unless the
        // configuration's PDM-version-ignore approval is "always". handleChangedDataset lets
        // overwrite override this.
        if (_changedDatasetFatal == null) {
            Approval replaceNewer = ServiceManagerHolder.get().getConfig().getCheckInPDMVersionIgnore();
            if (replaceNewer.isAlways()) {
                _changedDatasetFatal = Boolean.FALSE;
            } else {
                _changedDatasetFatal = Boolean.TRUE;
            }
        }
        return _changedDatasetFatal.booleanValue();
    }

    public void setChangedDatasetFatal(boolean fatal) {
        _changedDatasetFatal = fatal ? Boolean.TRUE : Boolean.FALSE;
    }

    public String getOutputPath() {
        return _outputPath;
    }

    /**
     * @param path
     *            Write output instructions to this file if non-null.
     */
    public void setOutputPath(String path) {
        _outputPath = path;
    }

    public Folder getFolder() throws Exception {
        // The lookup runs once per setFolderName call; the result is null when no name was given
        // or the folder was not found for the user, and exceptions from the lookup propagate.
        if (_folderNotInitialized && _folderName != null) {
            _folder = SOAFolderHelper.getExistingFolderForUser(_folderName);
            _folderNotInitialized = false;
            if (_folder == null) {
                LogHolder.log(Log.WARNING, "Folder ", _folderName, " not found");
            }
        }
        return _folder;
    }

    public void setFolderName(String folder) {
        _folderName = folder;

        // The folder is looked up again on the next request
        _folder = null;
        _folderNotInitialized = true;
    }

    public boolean isExcepted(OperationElement elem) {
        // Matches by CAD identifier against the models added through addExcepted.
        return _excepted.contains(elem.getCADIdentifier());
    }

    /**
     * Add models to be excepted from import.
     * 
     * @param f
     *            A model file, instruction file or directory.
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    public void addExcepted(File f) throws ReportedException, Exception {
        // Missing files are made non-fatal while the except list is read so it may name absent
        // models; the finally block restores the previous setting even when addPath throws.
        boolean missingFatal = isMissingFileFatal();
        try {
            setMissingFileFatal(false);
            addPath(f, _excepted);
        } finally {
            setMissingFileFatal(missingFatal);
        }
    }

    /**
     * Add models to be imported.
     * 
     * @param f
     *            A model file, instruction file or directory.
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    public void addImport(File f) throws ReportedException, Exception {
        addPath(f, _inputs);
    }

    protected void readInputs() throws ReportedException {
        // Opens every input model file in the CAD session so the later addAll can gather them. All
        // missing files are logged before any failure, so one run reports every absent file.
        boolean filesAreMissing = false;
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        Iterator iter = _inputs.getFileIterator();
        while (iter.hasNext()) {
            File f = (File) iter.next();
            if (f.exists()) {
                LogHolder.log(Log.INFO, "Retrieving model ", f);
                // Add the parent path to the file sanitizer.
                File parentFile = f.getParentFile();
                // Each model's folder is registered with a new file sanitizer as an allowed path
                // before opening; a failure there is logged and the open still goes ahead.
                if (parentFile != null) {
                    try {
                        fileSanitizer.newFileAllowedAnyPath(parentFile.getAbsolutePath(), "Bulk Loader Folder");
                    } catch (IOException e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                }
                try {
                    // Open failures are logged only at debug level; such models show up later in
                    // handleMissingModels as specified models that could not be opened.
                    cad.open(f);
                } catch (Exception e) {
                    LogHolder.log(Log.DEBUG, "Cannot open ", f, ": ", e);
                    LogHolder.log(Log.DEBUG, e);
                }
            } else {
                filesAreMissing = true;
                if (isMissingFileFatal()) {
                    LogHolder.log(Log.ERROR, "Model ", f, " does not exist");
                } else {
                    LogHolder.log(Log.WARNING, "Model ", f, " does not exist");
                }
            }
        }
        // With missing files non-fatal, absent files only produce warnings and loading continues
        // with the rest.
        if (filesAreMissing && isMissingFileFatal()) {
            throw new ReportedException();
        }
        // Retrieval errors reported by the CAD helper, such as missing assembly components, fall
        // under the same missing-file setting.
        if (PEModelHelper.handleRetrievalErrors() && isMissingFileFatal()) {
            LogHolder.log(Log.ERROR, "Missing assembly components are fatal");
            throw new ReportedException();
        }
    }

    /**
     * Add a directory or model to a collection.
     * 
     * @param f
     *            Model file, instruction file, or directory of model files.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void addPath(File f, ModelPropertiesCollection files) throws ReportedException, Exception {
        // A missing input is fatal here only when missing files are fatal; otherwise it goes
        // through the remaining tests. Model files are tested before directories and plain files,
        // so a CAD file is not read as an instruction file, and any other existing file is treated
        // as one.
        if (!f.exists() && isMissingFileFatal()) {
            LogHolder.log(Log.ERROR, "Input ", f, " does not exist");
            throw new ReportedException();
        } else if (isModelFile(f)) {
            files.addModel(f);
        } else if (f.isDirectory()) {
            addDirectory(f, files);
        } else if (f.isFile()) {
            addInstructionFile(f, files);
        } else {
            LogHolder.log(Log.WARNING, "Input ", f, " does not exist");
        }
    }

    /**
     * Add a directory of model files to a model list.
     * 
     * @param f
     *            A directory. It is assumed the caller has already verified
     *            this with {@link File#isDirectory}
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void addDirectory(File f, ModelPropertiesCollection files) throws ReportedException, Exception {
        LogHolder.log(Log.INFO, "Reading directory ", f);
        // listFiles returns null when the directory cannot be read, which is fatal whatever the
        // missing-file setting. Only direct children that are model files are added;
        // subdirectories are not entered.
        File[] contents = f.listFiles();
        if (contents == null) {
            LogHolder.log(Log.ERROR, "Cannot read contents of ", f);
            throw new ReportedException();
        }
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        for (int i = 0; i < contents.length; i++) {
            if (isModelFile(contents[i])) {
                // Add the parent path to the file sanitizer
                File parentFile = contents[i].getParentFile();
                if (parentFile != null) {
                    try {
                        fileSanitizer.newFileAllowedAnyPath(parentFile.getAbsolutePath(), "Bulk Loader Folder");
                    } catch (IOException e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                }

                files.addModel(contents[i]);
            }
        }
    }

    /**
     * Add models from an instruction file.
     * 
     * @param f
     *            An instruction file.
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void addInstructionFile(File f, ModelPropertiesCollection files) throws ReportedException, Exception {
        LogHolder.log(Log.INFO, "Reading instruction file ", f);
        // Repeats the existence check for callers that did not make it, following the missing-file
        // setting.
        if (!f.exists()) {
            if (isMissingFileFatal()) {
                LogHolder.log(Log.ERROR, "Input " + f + " does not exist");
                throw new ReportedException();
            } else {
                LogHolder.log(Log.WARNING, "Input " + f + " does not exist");
                return;
            }
        }
        // Read as UTF-8, matching writeInstructionFile. A value without a key is stored under
        // KEY_PATH, so a bare quoted path in an entry names its model file.
        InputStreamReader isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
        InstructionFileReader r = new InstructionFileReader(isr, f.getPath());
        r.setAnonymousKey(KEY_PATH);
        try {
            // Remembers the last model file read, so following entries without a path are attached
            // to that master.
            File file = null;
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // readProperties yields one property set per entry and null at the end of input.
            for (Properties props = r.readProperties(); props != null; props = r.readProperties()) {
                // An unknown keyword aborts the whole file before that entry is used.
                handleInvalidProperties(props);
                // After the loop these hold the last entry's model name and type; load uses them
                // in ETS operations to pick the root model.
                _modelName = props.getProperty(KEY_MODEL_NAME);
                _modelType = props.getProperty(KEY_MODEL_TYPE);
                String str = props.getProperty(KEY_PATH);
                // An entry without a path names a non-master model of the master read most
                // recently; before any master is read, file is still null.
                if (ObjectUtil.isEmpty(str)) {
                    files.addModel(null, props);
                    // This assumes that they are in the same order as master parent model
                    files.addNonMasterNameForFile(file, props);
                } else {
                    File path = new File(str);
                    // Reported through the reader so the message carries the file location; a
                    // NameValueReaderException from the reader is turned into a ReportedException
                    // below.
                    if (!path.exists() && isMissingFileFatal()) {
                        r.error("Input " + path + " does not exist");
                    }
                    // A listed model file gets its folder registered with the sanitizer and is
                    // recorded with the entry's properties; a listed directory adds its model
                    // files without properties.
                    if (isModelFile(path)) {
                        File parentFile = path.getParentFile();
                        if (parentFile != null) {
                            try {
                                fileSanitizer.newFileAllowedAnyPath(parentFile.getAbsolutePath(), "Bulk Loader Folder");
                            } catch (IOException e) {
                                LogHolder.log(Log.ERROR, e);
                            }
                        }

                        files.addModel(path, props);
                        file = path;
                    } else if (path.isDirectory()) {
                        addDirectory(path, files);
                    } else {
                        // Any other path is only warned about, with the reader's location prefix.
                        LogHolder.log(Log.WARNING, r.prefix(), "Input ", path, " does not exist");
                    }
                }
            }
        } catch (NameValueReaderException e) {
            // Method has logged error messages.
            throw new ReportedException();
        }
    }

    /**
     * Determine whether a file is a CAD model file.
     * 
     * @param f
     *            File to test
     * @return true if it is a CAD model file.
     */
    public boolean isModelFile(File f) {
        // Any exception from the CAD handler counts as "not a model file", so the path is then
        // tested as a directory or instruction file.
        boolean result = false;
        try {
            result = ServiceManagerHolder.get().getCADOperationHandler().isCADFile(f);
        } catch (Exception e) {
            LogHolder.log(e);
            // Ignore, this implies a "no" answer
        }
        return result;
    }

    /**
     * Log invalid property keys from an instruction file and abort if there are
     * invalid keywords.
     * 
     * @param props
     *            Properties to test.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     */
    protected void handleInvalidProperties(Properties props) throws ReportedException {
        // All keys are checked before failing so every bad keyword of one entry is logged. A key
        // passes if it is a fixed keyword or starts with "property[" and ends with "]", e.g.
        // property[object_desc] passes and object_desc alone fails.
        boolean fail = false;
        Enumeration iter = props.propertyNames();
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            if (!_keys.contains(key) && (!key.startsWith("property[") || !key.endsWith("]")))
            {
                fail = true;
                LogHolder.log(Log.ERROR, "Unrecognized keyword in instruction file: ", key);
            }
        }
        if (fail) {
            throw new ReportedException();
        }
    }

    /**
     * Log types that cannot be mapped to PDM types.
     * 
     * @param unmapped
     *            Collection
     * 
     * @throws ReportedException
     *             Thrown if there are unmapped types and are fatal.
     */
    protected void handleUnmappedTypes(Collection unmapped) throws ReportedException {
        // load calls this before and after family table expansion, because expansion can add
        // unmapped models to the same collection; when unmapped types are not fatal the list is
        // only logged.
        if (unmapped.size() > 0) {
            LogHolder.log(Log.WARNING, "Some models could not be mapped to Teamcenter dataset types");
            Iterator iter = unmapped.iterator();
            while (iter.hasNext()) {
                LogHolder.log(Log.WARNING, "  Cannot map ", iter.next());
            }
            if (isUnmappedTypeFatal()) {
                LogHolder.log(Log.ERROR, "Unmapped types are fatal");
                throw new ReportedException();
            }
        }
    }

    /**
     * Log models for which no CAD operations could be performed.
     * 
     * @param c
     *            Collection of all discovered operands.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     */
    protected void handleMissingModels(OperationCollection c) throws ReportedException {
        // Compares the requested inputs with what the collection gathered; excepted models are
        // expected to be absent and are not reported.
        boolean modelsAreMissing = false;
        Iterator iter = _inputs.getCADIdentifierIterator();
        while (iter.hasNext()) {
            CADIdentifier id = (CADIdentifier) iter.next();

            if (!c.contains(id) && !_excepted.contains(id)) {
                modelsAreMissing = true;
                if (isMissingFileFatal()) {
                    LogHolder.log(Log.ERROR, "Specified ", id, " could not be opened");
                } else {
                    LogHolder.log(Log.WARNING, "Specified ", id, " could not be opened");
                }
            }
        }
        if (modelsAreMissing && isMissingFileFatal()) {
            LogHolder.log(Log.ERROR, "Missing models are fatal");
            throw new ReportedException();
        }
    }

    /**
     * Log missing model dependencies.
     * 
     * @param c
     *            Collection of all discovered operands.
     * @throws ReportedException
     *             Thrown after error has been logged
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void handleMissingChildren(OperationCollection c) throws ReportedException, Exception {
        // Set in-PDM information for models in this collection. This is needed
        // to determine whether missing children exist.
        ObjectFilter f = new ObjectFilter() {
            // Each object handed to the filter gets its instruction-file PDM values applied and is
            // passed back unchanged.
            public Object filter(Object obj) {
                setPDMInfo((OperationElement) obj);
                return obj;
            }
        };
        _mediator.findMissingPDMIdentifiers(c, f);

        // A dependency missing from the collection is warned about for every model that references
        // it, so a shared missing child can appear several times.
        boolean childrenAreMissing = false;
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            CADIdentifier[] children = elem.getDependencies();
            int ccnt = children.length;
            for (int i = 0; i < ccnt; i++) {
                if (c.getAny(children[i]) == null) {
                    childrenAreMissing = true;
                    LogHolder.log(Log.WARNING, "Missing ", children[i], ", relationships to it will not be created.");
                }
            }
        }
        // Missing children stop the import only when isMissingChildrenFatal holds; otherwise
        // relationships to them are simply not created.
        if (childrenAreMissing && isMissingChildrenFatal()) {
            LogHolder.log(Log.ERROR, "Missing models are fatal.");
            throw new ReportedException();
        }
    }

    protected void handleChangedDataset(CheckInCollection c) throws ReportedException, Exception {
        // Overwrite or a non-fatal setting lets newer Teamcenter versions be replaced (ALWAYS);
        // only with no overwrite and changed datasets fatal is NEVER used, so resolve fails
        // whenever a conflict exists.
        Approval replaceNewer = Approval.ALWAYS;
        if (!isOverwrite() && isChangedDatasetFatal()) {
            replaceNewer = Approval.NEVER;
        }
        PDMVersionConflictValidator v = new PDMVersionConflictValidator(c, replaceNewer, true);

        // Resolve conflicts with newer dataset versions in Teamcenter.
        if (!v.resolve()) {
            LogHolder.log(Log.ERROR, "Newer versions in Teamcenter are fatal.");
            throw new ReportedException();
        }
    }

    /**
     * Generates new item ID from Teamcenter and updates it in Pro/E Session.
     * 
     * @param c
     * @throws ReportedException
     * @throws Exception
     */
    protected void generateItemID(CheckInCollection c) throws ReportedException, Exception {
        // Does nothing unless the configuration enables automatic item ID renaming. Otherwise it
        // prepares item types, loads naming rule patterns, asks SOAItemIDHelper to assign new IDs,
        // keeps the helper's attribute values for the user exit, and saves the changed models in
        // the CAD session.
        Set completedSave = null;
        ServiceManager sm = ServiceManagerHolder.get();
        SOAConfig icfg = (SOAConfig) sm.getConfig();
        LogHolder.debug("Assign new Item IDs from Teamcenter");
        if (icfg.getIManAutoRenameItemID()) {
            SOAItemIDHelper helper = new SOAItemIDHelper();
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            SOAAttributeName pdmName = new SOAAttributeName(KEY_ITEM_TYPE);
            Iterator iter = c.getIterator();

            /***
             * Determine if "void saveNew(String itemId)" has been implemented in the user exit class.
             */
            final String className = sm.getResourceBundle().getString(USEREXIT_CLASS_NAME);
            // Set once the configured user exit class implements saveNew(String); setProperties
            // later relies on it to merge user exit values with instruction values.
            if (ReflectMethodUtil.isMethodImplemented(className, "saveNew", String.class)) {
                _isSaveNewImplemented = true;
            }

            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
                SOAInfo info = (SOAInfo) elem.getPDMInfo();
                Properties props = _inputs.getModelProperties(elem.getCADIdentifier());
                String itemType = "";

                // The instruction file's item type is used only when the model has properties and
                // the save-action filter allows the item type field; otherwise the type already in
                // the PDM info is kept.
                if (props != null && filter.evaluate(elem, pdmName)) {
                    itemType = props.getProperty(KEY_ITEM_TYPE);
                } else {
                    itemType = info.getItemType();
                }
                // An empty type, from no property and no PDM type, leaves the PDM info unchanged;
                // without the saveNew user exit the stored type carries the fixed suffix, with it
                // the plain type is stored.
                if (!ObjectUtil.isEmpty(itemType)) {
                    if (!_isSaveNewImplemented) {
                        info.setItemType(itemType + "IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE");
                    } else {
                        info.setItemType(itemType);
                    }
                }
            }
            // Naming rule patterns are loaded for all elements before changeItemID so the new IDs
            // can follow them.
            SOANamingRulePatternManager nrpm = SOAServiceManagerHolder.get().getNamingRulePatternManager();
            nrpm.populateNamingRulePatternsForElems(c.toArray());
            helper.changeItemID(c.getIterator(), null);
            // Kept so that setProperties can fill empty user exit values from the instruction
            // file.
            _attrValuesMapFromUserExit = helper.getAttrValueMapforUserExit();
            PEOperationHandler pro = (PEOperationHandler) sm.getCADOperationHandler();
            completedSave = new HashSet();
            // The models are saved so the new IDs reach the files on disk before import.
            if (pro.save(c, completedSave)) {
                LogHolder.debug("Pro/ENGINEER Models saved on disk");
            }
        }
    }

    /**
     * Validate models and log errors or warnings
     * 
     * @param c
     *            Models to validate.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     */
    protected void handleInvalidModels(CheckInCollection c) throws ReportedException {
        // Three checks run in order and each stops the import on failure: the service manager's
        // validator, a consistent-identity check over all models, and model name validation. The
        // failing validator's errors and warnings are logged after the summary line.
        Validator v = ServiceManagerHolder.get().newValidator(c);
        if (!v.validate()) {
            LogHolder.log(Log.ERROR, "Invalid models are fatal");
            if (v.getErrorCount() > 0) {
                for (Iterator iter = v.getErrorIterator(); iter.hasNext();) {
                    LogHolder.log(Log.ERROR, iter.next());
                }
            }
            if (v.getWarningCount() > 0) {
                for (Iterator iter = v.getWarningIterator(); iter.hasNext();) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
            }
            throw new ReportedException();
        }

        ConsistentIdentityValidator civ = new ConsistentIdentityValidator(c);
        civ.setRequireAll();
        if (!civ.validate()) {
            LogHolder.log(Log.ERROR, "Some models have been renamed in Teamcenter.  These must be renamed locally before saving.");
            if (civ.getErrorCount() > 0) {
                for (Iterator iter = civ.getErrorIterator(); iter.hasNext();) {
                    LogHolder.log(Log.ERROR, iter.next());
                }
            }
            if (civ.getWarningCount() > 0) {
                for (Iterator iter = civ.getWarningIterator(); iter.hasNext();) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
            }
            throw new ReportedException();
        }

        SOAModelNameValidator mv = new SOAModelNameValidator(c);
        if (!mv.validate()) {
            LogHolder.log(Log.ERROR, "Some models may have failed for model name validation.");
            if (mv.getErrorCount() > 0) {
                for (Iterator iter = mv.getErrorIterator(); iter.hasNext();) {
                    LogHolder.log(Log.ERROR, iter.next());
                }
            }
            if (mv.getWarningCount() > 0) {
                for (Iterator iter = mv.getWarningIterator(); iter.hasNext();) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
            }
            throw new ReportedException();
        }
    }

    /**
     * Validate models and log errors or warnings
     * 
     * @param c
     *            Models to validate.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     */
    protected void handleIProConversion(CheckInCollection c) throws ReportedException {
        // Bypass this unless is is an iPRO session.
        if (!ServiceManagerHolder.get().getConfig().getIProCompatibility()) {
            return;
        }

        // The second argument is true when conversion was not requested. A failed check means some
        // iPRO item revisions are affected; they are listed as info when they will be converted
        // and as warnings when they will be skipped.
        Validator vWarn = new IProConversionNeededValidator(c, !isConvertIPro());
        if (!vWarn.validate()) {
            if (isConvertIPro()) {
                LogHolder.log(Log.INFO, "The following iPRO item revisions will be converted");
                for (Iterator iter = vWarn.getWarningIterator(); iter.hasNext();) {
                    LogHolder.log(Log.INFO, iter.next());
                }
            } else {
                LogHolder.log(Log.WARNING, "The following iPRO item revisions will be skipped because ", ARG_CONVERT_IPRO,
                        " is not in effect");
                for (Iterator iter = vWarn.getWarningIterator(); iter.hasNext();) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
            }

            // The conversion validator must pass even when conversion was not requested, otherwise
            // the import stops.
            Validator vCvt = new IProConversionValidator(c);
            if (!vCvt.validate()) {
                LogHolder.log(Log.ERROR, "Cannot convert iPRO item revisions");
                if (vCvt.getErrorCount() > 0) {
                    for (Iterator iter = vCvt.getErrorIterator(); iter.hasNext();) {
                        LogHolder.log(Log.ERROR, iter.next());
                    }
                }
                if (vCvt.getWarningCount() > 0) {
                    for (Iterator iter = vCvt.getWarningIterator(); iter.hasNext();) {
                        LogHolder.log(Log.WARNING, iter.next());
                    }
                }
                throw new ReportedException();
            }

            // Conversion runs only when requested and not in a dry run; the objects are reserved
            // first, and any failure in reserving or converting is fatal.
            if (isConvertIPro()) {
                if (isDryRun()) {
                    LogHolder.log(Log.INFO, "Convert iPRO item revisions", dryRunLabel());
                } else {
                    LogHolder.log(Log.INFO, "Convert iPRO item revisions");
                    try {
                        IProHelper.reserveIProObjects(c);
                        IProHelper.convert(c);
                    } catch (Exception e) {
                        LogHolder.log(Log.ERROR, "Cannot convert iPRO item revisions: ", e.getMessage());
                        LogHolder.log(Log.ERROR, e);
                        throw new ReportedException();
                    }
                }
            }
        }
    }

    /**
     * Issue a message or error.
     * 
     * @param c
     *            The operation collection.
     * 
     * @param completed
     *            Collection of completed identifiers
     * @throws ReportedException
     *             Thrown after error has been logged
     */
    protected void handleIncompleteOperation(OperationCollection c, Collection completed) throws ReportedException {
        // The decision compares counts: with 10 operands and 8 completed identifiers, the operands
        // not in completed are listed. The gap stops the import only under
        // incomplete_operation_fatal.
        if (completed.size() < c.getSizeOperands()) {
            LogHolder.log(Log.WARNING, "The previous operation did not complete for these models:");
            Iterator iter = IteratorHelper.newIncompleteOperandIterator(c.getIterator(), completed);
            while (iter.hasNext()) {
                LogHolder.log(Log.WARNING, "  Did not complete ", iter.next());
            }
            if (isIncompleteOperationFatal()) {
                LogHolder.log(Log.ERROR, "Incomplete operations are fatal");
                throw new ReportedException();
            }
        }
    }

    /**
     * Issue a message or error. Just the reverse of
     * {@link #handleIncompleteOperation(OperationCollection, Collection) the
     * above method}.
     * 
     * @param c
     *            The operation collection.
     * 
     * @param completed
     *            Collection of completed identifiers
     */
    protected void handleCompleteOperation(OperationCollection c, Collection completed) {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        // Keeps the operands whose identifiers are members of completed, so only finished operands
        // are printed with the Teamcenter identifier they went into.
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        iter = IteratorHelper.newMemberIterator(iter, completed);

        if (completed.size() > 0) {
            final String messageText;

            // A dry run with new_itemid reports that nothing was imported, since no item IDs were
            // generated.
            if (isDryRun() && isNewItemId()) {
                messageText = rb.getString(MSG_MODELS_NOT_IMPORTED_NEWITEMID);
            } else {
                messageText = rb.getString(MSG_MODELS_IMPORTED);
            }
            LogHolder.log(Log.INFO, messageText);
            // Printed to standard output as well as the log so a console user sees the result.
            System.out.println(messageText);
        }

        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            LogHolder.log(Log.INFO, elem, elem.getPDMInfo().getPDMIdentifier());
            System.out.println(elem + " into " + elem.getPDMInfo().getPDMIdentifier());
        }
    }

    /**
     * Apply some heuristics to determine whether the same item id is being used
     * for assemblies and parts. The PartName/Object_Name of the dataset is used
     * to determine the match.
     * 
     * @param c
     *            The collection of elements to import.
     * @return true if no scenario of same Id for Asm and Part
     * @throws ReportedException
     *             Thrown after error has been logged
     */
    protected boolean handleSameItemIdForAsmAndPrt(CheckInCollection c) throws ReportedException {
        // Checks only assembly and part models, excluding skeletons. An existing revision holding
        // datasets of the other CAD type, or of the same type under another name, makes a model
        // ambiguous unless a dataset of its own type has its name (a save-back). Two models with
        // the same multi-field key and revision ID are also ambiguous unless one side is a
        // save-back or the item is being revised apart.
        boolean result = true;
        Collection<CADIdentifier> saveBackAsm = new ArrayList<CADIdentifier>();
        Collection<CADIdentifier> saveBackPrt = new ArrayList<CADIdentifier>();
        Collection<CADIdentifier> ambiguousModels = new ArrayList<CADIdentifier>();
        AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        HashMap<MultiFieldKeyID, OperationElement> mfkIdtoTypeMap = new HashMap<MultiFieldKeyID, OperationElement>();
        // Dataset type names and CAD type strings used by the heuristic; type comparisons ignore
        // case.
        final String prtType[] = new String[] { "ProPrt" }, asmType[] = new String[] { "ProAsm" };
        String pType = "prt", aType = "asm";
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean isIProMode = false;
        // In iPRO mode dataset names also carry the revision, so the model name is the first part
        // IProHelper splits off.
        if (cfg instanceof IProConfig) {
            isIProMode = ((IProConfig) cfg).getIProCompatibility();
        }
        while (iter.hasNext()) {
            boolean ambiguous = false; // Means if we have to disregard the same itemID heuristic
            OperationElement elem = (OperationElement) iter.next();
            String type = elem.getCADIdentifier().getCADType().getString();
            if (type.equalsIgnoreCase(aType) || type.equalsIgnoreCase(pType)) {
                try {
                    // Skeleton models leave the loop here, so they never enter the multi-field key
                    // map either.
                    if (PESubType.isSkeleton(elem)) {
                        continue;
                    }
                    MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
                    Item item = SOAItemHelper.getExistingItem(elem);
                    String revID = SOAItemHelper.getExistingRevID(elem);
                    if (item != null) {
                        ItemRevision revision = SOAItemHelper.getExistingItemRev(item, revID);
                        if (revision != null) {
                            // Assembly case: any part dataset, or any assembly dataset, on the
                            // revision marks ambiguity, unless an assembly dataset is named like
                            // this model, e.g. assembly TOP with an assembly dataset named top is
                            // a save-back and not ambiguous.
                            if (type.equalsIgnoreCase(aType)) {
                                Dataset prtDatasets[] = SOADatasetHelper.getExistingDatasets(revision, prtType);
                                if (!ObjectUtil.isEmpty(prtDatasets)) {
                                    ambiguous = true;
                                }
                                Dataset asmDatasets[] = SOADatasetHelper.getExistingDatasets(revision, asmType);
                                if (!ObjectUtil.isEmpty(asmDatasets)) {
                                    // If an asm dataset is present, more
                                    // potential trouble
                                    ambiguous = true;
                                    for (int ii = 0; ii < asmDatasets.length; ii++) {
                                        String dsName = null;
                                        if (isIProMode) {
                                            // Get model name from iPRO dataset
                                            // name
                                            String splitIProDSName[] = IProHelper.getModelNameAndRevID(asmDatasets[ii].get_object_name());
                                            dsName = splitIProDSName[0];
                                        } else {
                                            dsName = asmDatasets[ii].get_object_name();
                                        }
                                        if (((dsName) != null) && dsName.equalsIgnoreCase(elem.getCADIdentifier().getCADName())) {
                                            ambiguous = false; // To disregard
                                                               // the above prt
                                                               // check
                                            saveBackAsm.add(elem.getCADIdentifier());
                                            break;
                                        }
                                    }
                                }
                                // If at this point we find a conflict
                                if (ambiguous) {
                                    ambiguousModels.add(elem.getCADIdentifier());
                                }
                            } else { // Save back prt check
                                // Part case: only assembly datasets raise ambiguity, and a part
                                // dataset named like this model clears it; part datasets with
                                // other names alone do not make the model ambiguous.
                                Dataset asmDatasets[] = SOADatasetHelper.getExistingDatasets(revision, asmType);
                                if (!ObjectUtil.isEmpty(asmDatasets)) {
                                    // If an asm dataset is present, more
                                    // potential trouble
                                    ambiguous = true;
                                }
                                Dataset prtDatasets[] = SOADatasetHelper.getExistingDatasets(revision, prtType);
                                if (!ObjectUtil.isEmpty(prtDatasets)) {
                                    for (int ii = 0; ii < prtDatasets.length; ii++) {
                                        String dsName = null;
                                        if (isIProMode) {
                                            // Get model name from iPRO dataset
                                            // name
                                            String splitIProDSName[] = IProHelper.getModelNameAndRevID(prtDatasets[ii].get_object_name());
                                            dsName = splitIProDSName[0];
                                        } else {
                                            dsName = prtDatasets[ii].get_object_name();
                                        }
                                        if (((dsName) != null) && dsName.equalsIgnoreCase(elem.getCADIdentifier().getCADName())) {
                                            ambiguous = false;
                                            saveBackPrt.add(elem.getCADIdentifier());
                                        }
                                    }
                                }
                                // If at this point we find a conflict
                                if (ambiguous) {
                                    ambiguousModels.add(elem.getCADIdentifier());
                                }
                            }
                        }
                    }
                    // The first model seen for each multi-field key is remembered; a later model
                    // with the same key and the same existing revision ID conflicts with it,
                    // judged by the assembly/part pairing below.
                    if (mfkID != null) {
                        if (!mfkIdtoTypeMap.containsKey(mfkID)) {
                            mfkIdtoTypeMap.put(mfkID, elem);
                        } else {
                            OperationElement conflictingElem = mfkIdtoTypeMap.get(mfkID);
                            boolean isRevise = false;
                            if (!ObjectUtil.isEmpty(item)) {
                                // When the existing item is being revised so the two models land
                                // on different revisions, this model skips the shared-key check.
                                isRevise = SOAItemHelper.isRevisingAmbiguousItems(item, elem, conflictingElem);
                            }
                            if (isRevise) {
                                continue; // Do not check this heuristic
                            }
                            if (revID.equalsIgnoreCase(SOAItemHelper.getExistingRevID(conflictingElem))) {
                                String conflictingType = conflictingElem.getCADIdentifier().getCADType().getString();

                                // Assembly/part, assembly/assembly and part/assembly pairs are
                                // checked; two parts sharing a key and revision are not flagged by
                                // this block.
                                if (type.equalsIgnoreCase(aType) && conflictingType.equalsIgnoreCase(pType)) {
                                    if (!saveBackAsm.contains(elem.getCADIdentifier())
                                            && !saveBackPrt.contains(conflictingElem.getCADIdentifier())) {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                } else if (type.equalsIgnoreCase(aType) && conflictingType.equalsIgnoreCase(aType)) {
                                    if (!saveBackAsm.contains(elem.getCADIdentifier())
                                            && !saveBackAsm.contains(conflictingElem.getCADIdentifier())) {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                } else if (type.equalsIgnoreCase(pType) && conflictingType.equalsIgnoreCase(aType)) {
                                    if (!saveBackPrt.contains(elem.getCADIdentifier())
                                            && !saveBackAsm.contains(conflictingElem.getCADIdentifier())) {
                                        ambiguous = true;
                                        ambiguousModels.add(elem.getCADIdentifier());
                                        ambiguousModels.add(conflictingElem.getCADIdentifier());
                                    }
                                }
                            }
                        }
                    }
                } catch (CADPDMException e) {
                    // CAD/PDM errors for one model go to the alert handler and the loop moves on;
                    // unloaded Teamcenter properties leave the model as checked so far.
                    ah.alert(e, null);
                } catch (NotLoadedException nle) {
                    // SKIP SILENTLY
                }
            }
            if (ambiguous) {
                result = false;
            }
        }

        // If the configuration forbids a part and an assembly sharing an item ID, any ambiguity
        // lists the models and stops the import; otherwise the same list is logged as a warning
        // and false is returned.
        if (!result) {
            if (!cfg.getCheckinPartAndAssemblySameItemIDAllowed()) {
                LogHolder.log(
                        Log.ERROR,
                        "Some assemblies and components were not imported because they have the same Item ID. Importing the models "
                                + "to the same Item IDs would cause the Teamcenter Bill of Materials to differ from the Pro/ENGINEER assembly structure. "
                                + "It is required to import assembly and components to unique Item ID's.\nThe following models were not imported: ");
                iter = ambiguousModels.iterator();
                while (iter.hasNext()) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
                throw new ReportedException();
            } else {
                LogHolder.log(
                        Log.WARNING,
                        "Some assemblies and components were imported to the same Item ID. "
                                + "Importing the models to the same Item IDs may have caused the Teamcenter Bill of Materials to differ "
                                + "from the Pro/ENGINEER assembly structure. It is recommended to import assembly and components to unique Item ID's."
                                + "\nThe following models were imported to the same Item ID(s): ");
                iter = ambiguousModels.iterator();
                while (iter.hasNext()) {
                    LogHolder.log(Log.WARNING, iter.next());
                }
            }
        }
        return result;
    }

    /**
     * Expand any family tables without instances.
     * 
     * @param c
     *            The model collection.
     * @param unmapped
     *            Unmapped types.
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void expandFamTab(OperationCollection c, Collection unmapped) throws Exception {
        // Runs when expansion is on or when instruction files named non-master models, since those
        // instances must be added too. It works level by level: each pass asks the CAD handler to
        // add instances of the current generics, then adds dependencies of the new elements, which
        // become the next generics.
        if (isExpandFamTab() || _inputs.getNonMasterCount() > 0) {
            Collection generics = new ArrayList(c.getSize());
            Iterator iter = c.getIterator();
            while (iter.hasNext()) {
                generics.add(iter.next());
            }
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            // generics starts as every element in the collection; the loop ends after a pass that
            // adds no new elements.
            while (generics.size() > 0) {
                // Snapshot of the collection before this pass; these elements are kept when
                // unlisted instances are removed.
                Collection<OperationElement> existingElems = ObjectUtil.asList(c.toArray());
                // The list will be populated if any of the generics in the
                // current trip resulted in one or more instances.
                boolean added = false;
                iter = generics.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (!isExcepted(elem) && cad.addMasterParents(elem, unmapped, true).execute()) {
                        added = true;
                    }
                }
                // Keep only the instances named in the instruction file.
                if (!isExpandFamTab()) {
                    // Passing the snapshot means only elements added during this pass can be
                    // removed.
                    removeInstancesNotInInstructionFile(c, existingElems);
                }

                generics = new ArrayList();
                if (added) {
                    // These resulted in new instances. Find children.
                    // A unique key is used to look up the new generic collection.
                    Object key = new Object();
                    // While the key is registered, generics is handed to the collection to receive
                    // new elements, so models added by addDependencies become the next pass's
                    // generics; clearing the key afterwards stops that.
                    c.setNewElementCollection(key, generics);
                    cad.addDependencies(c, unmapped).execute();
                    c.setNewElementCollection(key, null);
                }
            }
        }
    }

    /**
     * Set in-PDM information for all models from the instruction file
     * properties.
     * 
     * @param c
     *            The models.
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void setPDMInfo(OperationCollection c) throws Exception {
        Iterator iter = c.getIterator();
        List<OperationElement> elems = new ArrayList<OperationElement>();
        List<MultiFieldKeyID> newMFKIds = new ArrayList<MultiFieldKeyID>();
        List<String> newRevIDs = new ArrayList<String>();

        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            Object[] values = setPDMInfo(elem);
            // Models without instruction properties get null and are left out of the batch.
            if (!ObjectUtil.isEmpty(values)) {
                elems.add(elem);
                newMFKIds.add((MultiFieldKeyID) values[0]);
                newRevIDs.add((String) values[1]);
            }
        }

        int n = elems.size();
        // The three arrays stay index-aligned: element i gets mfkIDs[i] and revIDs[i], and a null
        // revision ID means no new one was given.
        if (n > 0) {
            OperationElement[] opeElems = new OperationElement[n];
            MultiFieldKeyID[] mfkIDs = new MultiFieldKeyID[n];
            String[] revIDs = new String[n];

            opeElems = elems.toArray(opeElems);
            mfkIDs = newMFKIds.toArray(mfkIDs);
            revIDs = newRevIDs.toArray(revIDs);

            boolean resetDatasetInfo = true;
            // Perform a re-search to populate the new PDM information
            SOAItemHelper.setMultiFieldKeyAndFind(opeElems, mfkIDs, true, resetDatasetInfo);

            SOARevIDHelper helper = new SOARevIDHelper();
            // Validate Item Revision IDs and mark them as PDM values
            if (!helper.validateAndAssignRevIDs(opeElems, revIDs)) {
                throw new CADPDMException("Import aborted, rectify the instruction file to provide valid Item Revision ID for all models.");
            }

            // Re-set the save action for the changed models.
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            // Only the changed models get their save action recomputed.
            pdmOH.setSaveAction(c, elems);
        }
    }

    /**
     * Set in-PDM information for a model from the instruction file
     * properties.
     * 
     * @param elem
     *            The model.
     * @return The new multi-field key and revision ID, or null if the model
     *         has no instruction file properties.
     */
    protected Object[] setPDMInfo(OperationElement elem) {
        Properties props = _inputs.getModelProperties(elem.getCADIdentifier());
        Object[] result = null;

        if (props != null) {
            result = new Object[2];
            SOAInfo info = (SOAInfo) elem.getPDMInfo();
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);

            try {
                MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);

                if (mfkID != null) {
                    // Changes go to a copy so the current key stays unchanged until
                    // setPDMInfo(collection) applies the new one in a batch. Each field below
                    // changes only when the property is non-empty, the save-action filter allows
                    // it and it differs from the current value ignoring case.
                    MultiFieldKeyID newMfkID = mfkID.createCopy();

                    // Set type if present as it affects remaining values
                    SOAAttributeName pdmName = new SOAAttributeName(KEY_ITEM_TYPE);
                    String itemType = props.getProperty(KEY_ITEM_TYPE);
                    if (!ObjectUtil.isEmpty(itemType) && filter.evaluate(elem, pdmName)) {
                        String oldItemType = SOAItemHelper.getItemTypeString(elem);
                        // The item type is set first because it can change the key layout used for
                        // the remaining fields; e.g. old type Part and instruction part match
                        // ignoring case, so nothing changes.
                        if ((ObjectUtil.isEmpty(oldItemType)) || (!oldItemType.equalsIgnoreCase(itemType))) {
                            info.setItemType(itemType);

                            // Changing the type generates a new MFK and attribute mapping.
                            MultiFieldKey mfkFromItemType = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getMultiFieldKey(itemType);
                            // A type with another key definition needs a newly generated key; with
                            // the same definition only the type on the copied key changes and the
                            // item is marked as not known to be in PDM.
                            if (!mfkFromItemType.equals(mfkID.getMultiFieldKey())) {
                                newMfkID = SOAItemHelper.getNewMultiFieldKeyID(elem);
                            }
                            // Same multi-field key, only the item type changes
                            else {
                                info.setItemInPDMUnknown();
                                newMfkID.setItemType(itemType);
                            }
                        }
                    }

                    AttributeValue attrValue = null;
                    // Set remaining values
                    pdmName = new SOAAttributeName(KEY_ITEM_ID);
                    String itemID = props.getProperty(KEY_ITEM_ID);
                    if (!ObjectUtil.isEmpty(itemID) && filter.evaluate(elem, pdmName)) {
                        String oldItemID = SOAItemHelper.getExistingItemID(elem);
                        if ((ObjectUtil.isEmpty(oldItemID)) || (!oldItemID.equalsIgnoreCase(itemID))) {
                            info.setItemID(itemID);

                            Object cadName = new Object();
                            attrValue = getAttributeValue(cadName, pdmName, itemID);
                            // The key copy and the PDM info attribute change only when the
                            // attribute is a key property for this model.
                            validateAndAssignMFKAttributeValue(elem, newMfkID, attrValue);
                        }
                    }

                    pdmName = new SOAAttributeName(KEY_ITEM_NAME);
                    String itemName = props.getProperty(KEY_ITEM_NAME);
                    if (!ObjectUtil.isEmpty(itemName) && filter.evaluate(elem, pdmName)) {
                        String oldItemName = SOAItemHelper.getName(elem);
                        if ((ObjectUtil.isEmpty(oldItemName)) || (!oldItemName.equalsIgnoreCase(itemName))) {
                            info.setItemName(itemName, null);

                            Object cadName = new Object();
                            attrValue = getAttributeValue(cadName, pdmName, itemName);
                            validateAndAssignMFKAttributeValue(elem, newMfkID, attrValue);
                        }
                    }

                    pdmName = new SOAAttributeName(KEY_ITEM_DESC);
                    String itemDesc = props.getProperty(KEY_ITEM_DESC);
                    if (!ObjectUtil.isEmpty(itemDesc) && filter.evaluate(elem, pdmName)) {
                        String oldItemDesc = SOAItemHelper.getItemDescription(elem);
                        if (ObjectUtil.isEmpty(oldItemDesc) || (!oldItemDesc.equalsIgnoreCase(itemDesc))) {
                            info.setItemDsc(itemDesc, null);

                            Object cadName = new Object();
                            attrValue = getAttributeValue(cadName, pdmName, itemDesc);
                            validateAndAssignMFKAttributeValue(elem, newMfkID, attrValue);
                        }
                    }

                    // property[...] entries are applied after the standard fields, so a
                    // property[...] naming a key field overrides the value set from the standard
                    // keyword.
                    setMFKIDFromPropValues(elem, newMfkID);

                    result[0] = newMfkID;

                    pdmName = new SOAAttributeName(KEY_ITEM_REV);
                    String revID = props.getProperty(KEY_ITEM_REV);

                    // A revision ID is returned only when it differs from the existing one
                    // ignoring case; the batch step validates it.
                    if (!ObjectUtil.isEmpty(revID) && filter.evaluate(elem, pdmName)) {
                        String oldItemRev = SOAItemHelper.getExistingRevID(elem);

                        if ((ObjectUtil.isEmpty(oldItemRev)) || (!oldItemRev.equalsIgnoreCase(revID))) {
                            result[1] = revID;
                        }
                    }

                    pdmName = new SOAAttributeName(KEY_DATASET_DESC);
                    String datasetDesc = props.getProperty(KEY_DATASET_DESC);

                    if (!ObjectUtil.isEmpty(datasetDesc) && filter.evaluate(elem, pdmName)) {
                        info.setDatasetDsc(datasetDesc, null);
                    }

                    String lengthUnits = props.getProperty(KEY_UNITS_LENGTH);
                    // Set the units if needed.
                    if (!ObjectUtil.isEmpty(lengthUnits) && elem.getCADUnits() != null && ServiceManagerHolder.get().getConfig().getCheckInUnitsEditable()) {
                        try {
                            elem.setCADUnits(CADUnits.parse(lengthUnits));
                        } catch (CADUnitsException e) {
                            LogHolder.log(Log.WARNING, lengthUnits, " is invalid for ", KEY_UNITS_LENGTH);
                        }
                    }
                }
            } catch (CADPDMException e) {
                // Errors are logged at debug level only; the model keeps whatever fields were set
                // before the error.
                LogHolder.debug(e);
            }
        }
        return result;
    }

    /**
     * Write an instruction file for later imports.
     * 
     * @param c
     *            The model to write. They do not have to be operands, this
     *            assumes that the filters were set elsewhere.
     * @param path
     *            Where to write.
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void writeInstructionFile(OperationCollection c, String path) throws Exception {
        // The file is overwritten, written as UTF-8 so addInstructionFile can read it back, and
        // closed even when writing fails.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
        try {
            writeInstructionFile(c, out);
        } finally {
            out.close();
        }
    }

    /**
     * Write models as an instruction file to an open output stream
     * 
     * @param c
     *            The model to write. They do not have to be operands, this
     *            assumes that the filters were set elsewhere.
     * @param out
     *            An open output stream to receive the printed data.
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void writeInstructionFile(OperationCollection c, PrintWriter out) throws Exception {
        // Masters are written next to their instances.
        Iterator iter = getOrderedOperandCollection(c).iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            out.println(toInstructionString(elem));
        }
    }

    /**
     * @param c
     * @return Ordered set of operandElements
     */
    private LinkedHashSet<OperationElement> getOrderedOperandCollection(OperationCollection c) {
        // Groups each operand with its master so a master line precedes its instances; a master
        // that is not itself an operand is still written because it joins its group. Families come
        // out in HashMap order, so their order across the file is not fixed, while members keep
        // the operand iteration order.
        LinkedHashSet<OperationElement> orderedElems = new LinkedHashSet<OperationElement>();
        HashMap<CADIdentifier, LinkedHashSet<OperationElement>> genericFtMap = new HashMap<CADIdentifier, LinkedHashSet<OperationElement>>();

        Iterator<OperationElement> elemsIter = getOperandIterator(c);

        // Create a map containing master identifier as key and group of instances under that master as values.
        while (elemsIter.hasNext()) {
            OperationElement elem = elemsIter.next();
            OperationElement master = c.getMaster(elem);
            LinkedHashSet<OperationElement> masterAndInstances = genericFtMap.get(master.getCADIdentifier());
            masterAndInstances = masterAndInstances != null ? masterAndInstances : new LinkedHashSet<OperationElement>();
            masterAndInstances.add(master);
            masterAndInstances.add(elem);
            genericFtMap.put(master.getCADIdentifier(), masterAndInstances);
        }

        // Add master and all its instances next to each other, to create an ordered set.
        if (!ObjectUtil.isEmpty(genericFtMap)) {
            Iterator<LinkedHashSet<OperationElement>> iter = genericFtMap.values().iterator();
            while (iter.hasNext()) {
                LinkedHashSet<OperationElement> set = iter.next();
                orderedElems.addAll(set);
            }
        }
        return orderedElems;
    }

    /**
     * Write an instruction line.
     * 
     * @param elem
     *            The element to write.
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected String toInstructionString(OperationElement elem) throws Exception {
        // Only masters get the bare quoted file path, which is read back under KEY_PATH; instance
        // lines have none and attach to the preceding master when read. Each value passes through
        // replaceTokenDelimiter before quoting so it reads back as one value, e.g. "/m/a.prt"
        // model_name="A" model_type="prt" followed by the item and dataset keys.
        StringBuffer buf = new StringBuffer();
        String op = "=", quote = "\"";

        if (elem.isMaster()) {
            buf.append(quote).append(elem.getCADFile().getPath()).append(quote);
        }

        CADIdentifier cadID = elem.getCADIdentifier();

        String modelName = InstructionFileReader.replaceTokenDelimiter(cadID.getCADName());
        buf.append(" ").append(KEY_MODEL_NAME).append(op).append(quote).append(modelName).append(quote);

        String modelType = InstructionFileReader.replaceTokenDelimiter(cadID.getCADType().getString());
        buf.append(" ").append(KEY_MODEL_TYPE).append(op).append(quote).append(modelType).append(quote);

        String itemId = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getNewOrExistingItemID(elem));
        buf.append(" ").append(KEY_ITEM_ID).append(op).append(quote).append(itemId).append(quote);

        String revId = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getExistingRevID(elem));
        buf.append(" ").append(KEY_ITEM_REV).append(op).append(quote).append(revId).append(quote);

        String itemName = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getName(elem));
        buf.append(" ").append(KEY_ITEM_NAME).append(op).append(quote).append(itemName).append(quote);

        String itemType = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getItemTypeString(elem));
        buf.append(" ").append(KEY_ITEM_TYPE).append(op).append(quote).append(itemType).append(quote);

        String itemDesc = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getItemDescription(elem));
        buf.append(" ").append(KEY_ITEM_DESC).append(op).append(quote).append(itemDesc).append(quote);

        String datasetDesc = InstructionFileReader.replaceTokenDelimiter(SOADatasetHelper.getDescription(elem));
        buf.append(" ").append(KEY_DATASET_DESC).append(op).append(quote).append(datasetDesc).append(quote);

        CADUnits units = elem.getCADUnits();
        // Units are written under the same configuration condition that setPDMInfo uses to read
        // them back.
        if (units != null && ServiceManagerHolder.get().getConfig().getCheckInUnitsEditable()) {
            String strUnits = InstructionFileReader.replaceTokenDelimiter(CADUnits.toParse(units));
            buf.append(" ").append(KEY_UNITS_LENGTH).append(op).append(quote).append(strUnits).append(quote);
        }

        return buf.toString();
    }

    /**
     * Set the save action or PDM information or default save action for all
     * operands. The save action is the default for items already in PDM and
     * save-new for new models.
     * 
     * @param oc
     *            The operation collection.
     * @param setSaveAction
     *            If true set save action from {@link PDMOperationHandler}.
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void setDefaultPDMIdentifierSOA(OperationCollection oc, boolean setSaveAction) throws Exception {
        // Find registered PDM information for all models and missing foreign models.
        _mediator.findRegisteredPDMInfo(null, getModelsForRegisteredPDMInfo(oc));
        // Models whose in-PDM status is still unknown after the registered lookup are searched one
        // at a time.
        Iterator iter = oc.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();

            // Look up PDM information for models not yet known in PDM.
            if (((SOAInfo) elem.getPDMInfo()).isInPDM().isUnknown()) {
                OperationElement opelm[] = { elem };
                _mediator.findPDMInfo(opelm);
                // The search works on the array slot, so its result is copied back into the
                // collection's element.
                elem.copyFrom(opelm[0]);
            }
        }
        // Load associated objects needed for pre-selection.
        SOADatasetHelper.findExistingDatasets(oc.toArray());
        SOAItemHelper.generateMissingMFKIds(Arrays.asList(oc.toArray()));
        SOAItemHelper.generateMissingRevIDs(Arrays.asList(oc.toArray()));
        SOAItemHelper.loadAdditionalObjects(oc.toArray());

        // load passes false, so this step only looks identities up; load sets save actions after
        // keys and attributes are known.
        if (setSaveAction) {
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            pdmOH.setSaveAction(oc, null);
        }
        // Runs last because it needs the in-PDM status found by the lookups above.
        removeNonReferencedNonNativeModels(oc);
    }

    /**
     * Returns the non-native missing models first, then every element of the main collection, so
     * the registered-info lookup also covers foreign references that could not be opened.
     */
    private OperationElement[] getModelsForRegisteredPDMInfo(OperationCollection c) {
        OperationElement[] result = null;
        List modelsInMainColl = ObjectUtil.asList(c.toArray());

        // Include missing models that are not native CAD models.
        ArrayList foreignModelInMissingColl = new ArrayList();
        Iterator iter = c.getIteratorMissing();

        while (iter.hasNext()) {
            OperationElement missingElem = (OperationElement) iter.next();
            if (!missingElem.isNativeCADModel()) {
                foreignModelInMissingColl.add(missingElem);
            }
        }
        foreignModelInMissingColl.addAll(modelsInMainColl);
        result = (OperationElement[]) foreignModelInMissingColl.toArray(new OperationElement[foreignModelInMissingColl.size()]);
        return result;
    }

    /**
     * A non-native model is removed when it is not in PDM or its status is unknown, both from the
     * main collection and from the missing list; the filter returns the object to remove and null
     * to keep it.
     */
    private void removeNonReferencedNonNativeModels(OperationCollection c) {
        // Remove non-native models that are not in Teamcenter.
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (!elem.getCADIdentifier().getCADType().isNativeCAD() && (elem.getPDMInfo().isInPDM().isFalseOrUnknown())) {
                iter.remove();
            }
        }
        c.removeMissing(new ObjectFilter() {
            public Object filter(Object obj) {
                Object result = null;
                OperationElement elem = (OperationElement) obj;
                if (!elem.getCADIdentifier().getCADType().isNativeCAD() && (elem.getPDMInfo().isInPDM().isFalseOrUnknown())) {
                    result = obj;
                }
                return result;
            }
        });
    }

    /**
     * Set the operand filters on all elements. These determine which models
     * will be imported. The {@link OperationElement#isOperand() operand} filter
     * is ordinarily set for all models when the collection is created. This
     * sets it appropriately for the import operation.
     * 
     * @param c
     *            The operation collection.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void setOperands(OperationCollection c) throws ReportedException, Exception {
        // A model becomes an operand only when it is not excepted, no existing dataset blocks
        // creation without overwrite, it is not reserved by another user outside ETS, it exists in
        // Teamcenter when creation is off, the user may modify it outside ETS, and its revision
        // may be checked in by this integration. Skipped models are logged with the first reason
        // that applied.
        boolean datasetExists = false, datasetNotAccessible = false;
        Iterator iter1 = c.getIterator();

        List needPropList = new ArrayList();
        while (iter1.hasNext()) {
            OperationElement elem = (OperationElement) iter1.next();
            needPropList.add(elem);
        }
        // Item revisions and datasets are loaded in bulk before the per-model checks that read
        // them.
        SOAItemHelper.loadItemRevisions(needPropList);

        // Pre-load data-sets.
        SOADatasetHelper.findExistingDatasets(c.toArray());
        ServiceManager sm = ServiceManagerHolder.get();
        // In sync operations datasets are also marked as instance or generic.
        if (sm.getOperationType().getInt() == OperationType.SYNC_INT) {
            SOADatasetHelper.setInstanceOrGeneric(c.toArray());
        }
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            boolean operand = false;
            String reason = null;
            try {
                if (isExcepted(elem)) {
                    reason = "it is in the exception list";
                } else {
                    Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                    // Finds out whether the Dataset is reserved by anyone
                    boolean reserved = false;
                    // Finds out whether the Dataset is reserved by the same user
                    boolean reservedByUser = false;
                    // Reservation is queried only for an existing dataset with creation on;
                    // reservedByUser lets the user's own checked-out dataset pass the
                    // existing-dataset and permission tests.
                    if (ds != null && isCreate() && SOADatasetHelper.isReservedByAnyone(ds)) {
                        reserved = true;
                        reservedByUser = SOADatasetHelper.isReservedByUser(elem);
                    }
                    // Example: dataset exists, creation on, no overwrite, not reserved by this
                    // user and no new_itemid, so the model is skipped as existing; with new_itemid
                    // it passes this test.
                    if (ds != null && isCreate() && !isOverwrite() && !reservedByUser && !isNewItemId()) {
                        datasetExists = true;
                        reason = "it exists and overwrite is not in effect";
                    } else if (sm.getOperationType() != OperationType.ETS && ds != null && isCreate() && reserved && !reservedByUser) {
                        // Reserved by another user and we are not in ETS mode
                        datasetNotAccessible = true;
                        reason = "it exists and is checked out to another user";
                    } else if (ds == null && !isCreate()) {
                        datasetNotAccessible = true;
                        reason = "it is not in Teamcenter and no_create is in effect";
                    } else if (!reservedByUser && !SOADatasetHelper.canModify(elem) && sm.getOperationType() != OperationType.ETS) {
                        datasetNotAccessible = true;
                        reason = "the user does not have permission to modify it";
                    } else if (!sm.getPDMOperationHandler().canCheckInDisOwned(elem)) {
                        datasetNotAccessible = true;
                        reason = "its Item revision is not owned by the Teamcenter Integration for Creo";
                    } else {
                        elem.setOperand(true);
                        operand = true;
                    }
                }
            } catch (Exception e) {
                // An exception while checking one model counts as inaccessible; it is logged and
                // the loop continues with the next model.
                LogHolder.log(Log.ERROR, e);
                datasetNotAccessible = true;
                reason = "an error occurred";
            }
            if (!operand) {
                LogHolder.log(Log.WARNING, elem, " ", elem.getPDMInfo(), " skipped because ", reason);
            }
        }
        // The flags are checked after every model was logged, so one run reports all skipped
        // models before a fatal stop.
        if (datasetExists && isExistingDatasetFatal()) {
            LogHolder.log(Log.ERROR, "Existing datasets are fatal");
            throw new ReportedException();
        }
        if (datasetNotAccessible && isIncompleteOperationFatal()) {
            LogHolder.log(Log.ERROR, "Inaccessible datasets are fatal");
            throw new ReportedException();
        }
    }

    /**
     * Create an iterator over all operands.
     * 
     * @param c
     *            The operation collection.
     * @return An iterator over all operands.
     */
    protected Iterator getOperandIterator(OperationCollection c) {
        // Yields only elements whose operand flag is set.
        return IteratorHelper.newOperandIterator(c.getIterator());
    }

    /**
     * Created in createAndImportSOA and reused by the upload, check-in, completion and BOM steps;
     * it stays null when creation did not run (no create, dry run or auxiliary-file-only), and
     * those steps then do nothing.
     */
    private SOACheckInHelper _soaCheckInHelper = null;

    private SOACheckInHelper initSOACheckInHelperForCreateAndImport(CheckInCollection c) throws CADPDMException {
        _soaCheckInHelper = new SOACheckInHelper(c, null, false);

        return _soaCheckInHelper;
    }

    private SOACheckInHelper getSOACheckInHelperForFileUpload() {
        return _soaCheckInHelper;
    }

    /**
     * Create Teamcenter objects and import files. In dry-run or
     * auxiliary-file-only mode the operands are added to the completed list.
     * 
     * @param c
     * @param completed
     * @throws ReportedException
     *             Thrown after error has been logged
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void createAndImportSOA(CheckInCollection c, Collection completed) throws ReportedException, Exception {
        // In a dry run, and in auxiliary-file-only mode, no Teamcenter objects are created and
        // every operand counts as completed. Otherwise items needing it are revised and reserved,
        // and objects are created through a new check-in helper; upload and check-in follow later
        // in completeFileUploadAndCheckIn.
        LogHolder.log(Log.INFO, "Creating Teamcenter objects and importing files");
        LogHolder.log(c);
        Iterator iter;
        ServiceManager sm = ServiceManagerHolder.get();
        AuxFileCopier auxCopier = sm.getAuxFileCopier();

        // A copier set through setAuxFileCopier replaces the service manager's default.
        if (_auxCopier != null) {
            auxCopier = _auxCopier;
        }
        if (!isDryRun()) {

            if (!isDuplicateImport()) {
                // Create auxiliary files for the CAD phase
                auxCopier.createFiles(AuxFileCommandPhase.IN_CAD, c);

                // Same for directory commands
                auxCopier.createFiles(AuxFileCommandPhase.IN_DIRECTORY, c);
            }

            if (!isAuxFileOnly()) {
                int n = c.getSizeOperands();
                List operands = new ArrayList(n);
                // Operands are visited roots last; a model whose item exists but whose revision
                // does not gets the latest revision ID recorded as the old revision to revise
                // from.
                iter = IteratorHelper.newOperandIterator(c.getIteratorRootLast());
                CheckInElement elem = null;
                while (iter.hasNext()) {
                    elem = (CheckInElement) iter.next();
                    Item item = SOAItemHelper.getExistingItem(elem);
                    if (item != null) {
                        ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
                        if (ir == null) {
                            ((SOAInfo) elem.getPDMInfo()).setOldItemRevision(SOAItemHelper.getLatestRevID(elem));
                        }
                    }
                    operands.add(elem);
                }
                ReviseDataWrapper reviseDataWrapper = new ReviseDataWrapper(operands);
                // The revised operands are reserved, with change ID and reason cached, before
                // objects are created.
                List revised = reviseDataWrapper.revise();
                if (!ObjectUtil.isEmpty(revised)) {
                    // Reserve the revised items before check-in
                    SOAReserver reserver = new SOAReserver(c, revised);
                    reserver.cacheChangeIDAndReason(true);
                    reserver.reserve(null);
                }
                SOACheckInHelper sch = initSOACheckInHelperForCreateAndImport(c);
                try {
                    // A CADPDMException is kept in _pendingException rather than rethrown, so
                    // upload and check-in still run for whatever was created; any other exception
                    // is logged and is fatal only under incomplete_operation_fatal.
                    try {
                        sch.createAndSaveAs();
                    } catch (CADPDMException ex) {
                        _pendingException = ex;
                    }
                } catch (Exception e) {
                    if ((_pendingException != null)) {
                        LogHolder.log(Log.ERROR, "Caught another exception", e);
                    } else {
                        LogHolder.log(Log.ERROR, "Check-in failed: ", e);
                    }

                    if (isIncompleteOperationFatal()) {
                        throw new ReportedException();
                    }
                }
            } else {
                // Auxiliary files only are imported, disregard completion status.
                iter = c.getIterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (elem.isOperand()) {
                        completed.add(elem.getCADIdentifier());
                    }
                }
            }
            // A pending creation failure is logged here; isFMSIssue later inspects the same
            // exception.
            if (_pendingException != null) {
                LogHolder.log(Log.ERROR, "Check-in failed: ", _pendingException);
            }
        } else {
            iter = c.getIterator();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                if (elem.isOperand()) {
                    completed.add(elem.getCADIdentifier());
                }
            }
        }
    }

    /**
     * @param c
     * @param completed
     * @throws UserCancelException
     */
    private void completeImportOperation(CheckInCollection c, Collection completed) throws UserCancelException, CADPDMException {
        // Check in auxiliary files and update stamps after the import operation.
        ServiceManager sm = ServiceManagerHolder.get();
        // Runs from load's finally block, so it also runs after a failure. With creation on and
        // not a dry run it checks in auxiliary files, clears cached latest revisions, reloads item
        // and dataset data and updates stamps for completed models; with creation on it then
        // reports the completed models.
        if (isCreate()) {
            if (!isDryRun()) {
                if (!isDuplicateImport()) {
                    AuxFileCopier auxCopier = sm.getAuxFileCopier();

                    if (_auxCopier != null) {
                        auxCopier = _auxCopier;
                    }
                    auxCopier.checkIn(c);
                }
                SOARevisionRuleManager revm = SOAServiceManagerHolder.get().getSOARevisionRuleManager();
                // Clear the latest rev cache since revisions may have been added.
                revm.findAndClearCachedLatestRevs(c);
                SOAItemHelper.loadAdditionalObjects(c.toArray());
                SOADatasetHelper.loadAdditionalObjects(c.toArray());
                sm.getSynchronizationHandler().updateStampsAndRegister(c, completed);
            }
            handleCompleteOperation(c, completed);
        }
    }

    /**
     * Set when object creation fails and read by the later upload steps; nothing in this class
     * clears it.
     */
    private CADPDMException _pendingException = null;

    /**
     * @param c
     * @param completed
     * @throws ReportedException
     * @throws CADPDMException
     */
    private void completeFileUploadAndCheckIn(CheckInCollection c, Collection completed) throws ReportedException, CADPDMException {
        // If we were successful in creating the new object,
        // complete the "import" operation.
        if (isCreate() && !isDryRun() && !isAuxFileOnly()) {
            // Order matters: upload, then named-reference removal, preview deletion and check-in;
            // a failure stops the rest of the sequence and is fatal only under
            // incomplete_operation_fatal. Completed models are still gathered from the helper
            // after a non-fatal failure.
            try {
                uploadFiles();
                removeNamedReferences();
                deletePreviewFiles();
                checkInPDMObjects(c);
            } catch (Exception e) {
                if ((_pendingException != null)) {
                    LogHolder.log(Log.ERROR, "Caught another exception", e);
                } else {
                    LogHolder.log(Log.ERROR, "Check-in failed: ", e);
                }
                if (isIncompleteOperationFatal()) {
                    throw new ReportedException();
                }
            }
            updateImportCompletedModels(completed);
        }

        // Incomplete operations are reported even in dry-run, no-create or auxiliary-file-only
        // mode, where createAndImportSOA filled the completed set instead.
        handleIncompleteOperation(c, completed);
    }

    /**
     * @param completed
     */
    private void updateImportCompletedModels(Collection completed) {
        SOACheckInHelper sch = getSOACheckInHelperForFileUpload();
        if (sch != null) {
            AbstractCheckInWorker checkInWorker = new AbstractCheckInWorker();
            // Adds the helper's completed models to the caller's completed set.
            checkInWorker.addCompleted(sch.getCompleted(), completed, true);
        }
    }

    /**
     * @param c
     * @throws CADPDMException
     */
    private void checkInPDMObjects(CheckInCollection c) throws CADPDMException {
        SOACheckInHelper sch = getSOACheckInHelperForFileUpload();
        if (sch != null) {
            // Check in the completed objects.
            SOAReserver reserver = new SOAReserver(c, sch.getCompleted());
            // Only objects the helper reports as completed are checked in.
            reserver.checkIn(null);
        }
    }

    private void deletePreviewFiles() {
        SOACheckInHelper sch = getSOACheckInHelperForFileUpload();
        if (sch != null) {
            // Preview files made during creation are deleted after upload; a failed deletion is
            // logged at debug level and the remaining files are still tried.
            Map previewFileMap = sch.getPreviewFilesMap();
            Collection previewFiles = previewFileMap.values();
            if ((previewFiles != null) && (previewFiles.size() > 0)) {
                Iterator valIter = previewFiles.iterator();
                while (valIter.hasNext()) {
                    File previewFile = (File) valIter.next();
                    if ((previewFile != null) && previewFile.exists()) {
                        try {
                            previewFile.delete();
                            LogHolder.debug("Preview File " + previewFile + " is deleted.");
                        } catch (Exception e) {
                            LogHolder.debug("Got error in deleting preview file: ", e);
                            LogHolder.debug("Preview File " + previewFile + " could not be deleted.");
                        }
                    }
                }
            }
        }
    }

    private void removeNamedReferences() throws CADPDMException {
        SOACheckInHelper sch = getSOACheckInHelperForFileUpload();
        // Named references are left in place when the pending creation error is a file management
        // error, as isFMSIssue detects.
        if (!isFMSIssue() && (sch != null)) {
            sch.removeNamedReferences();
        }
    }

    /**
     * @return True if the pending exception is a file management error.
     */
    private boolean isFMSIssue() {
        // Scans every error stack of a pending SOAException for either of the two codes; the
        // labeled break leaves both loops at the first match, and any other kind of pending
        // exception gives false.
        boolean fmsIssue = false;
        if ((_pendingException != null) && (_pendingException instanceof SOAException)) {
            ErrorStack[] er = ((SOAException) _pendingException).getErrorStack();
            L1: for (int inx = 0; inx < er.length && !fmsIssue; inx++) {
                int[] codes = er[inx].getCodes();
                for (int iny = 0; iny < codes.length; iny++) {
                    if (codes[iny] == 14112 || codes[iny] == 41178) {
                        fmsIssue = true;
                        break L1;
                    }
                } // inner for
            }// outer for
        }
        return fmsIssue;
    }

    private void uploadFiles() throws CADPDMException {
        // Start file uploads.
        SOACheckInHelper sch = getSOACheckInHelperForFileUpload();
        if (sch != null) {
            // Upload is started and then completed as two calls on the same helper.
            sch.startFileUpload();
            sch.completeFileUpload();
        }
    }

    /**
     * Collects the BOM view revision of each operand that has an existing item revision, using the
     * one parent view type mapped for its CAD type; types without a parent view type are skipped
     * and more than one is an error.
     */
    public PSBOMViewRevision[] getBVRsFromCollection(OperationElement[] cl) throws CADPDMException {
        int len = cl.length;
        List bvrCol = new ArrayList();
        for (int k = 0; k < len; k++) {
            if (cl[k].isOperand()) {
                ItemRevision ir = SOAItemHelper.getExistingItemRev(cl[k]);
                if (ir != null) {
                    CADType t = cl[k].getCADIdentifier().getCADType();
                    SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                    String views[] = tm.getParentViewTypes(t);
                    int nViews = views.length;
                    if (nViews != 0) {
                        if (nViews > 1) {
                            throw new PDMException(cl[k] + " has multiple view types");
                        }
                        PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(ir, views[0]);
                        if (bvr != null) {
                            bvrCol.add(bvr);
                        }
                    }
                }
            }
        }
        PSBOMViewRevision result[] = new PSBOMViewRevision[bvrCol.size()];
        result = (PSBOMViewRevision[]) bvrCol.toArray(result);
        return result;
    }

    /**
     * Copy attributes.
     * 
     * @param c
     *            The operation collection.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void updateAttributes(CheckInCollection c) throws ReportedException, Exception {
        // Save-as information is loaded for all operands before one helper updates their
        // attributes together. An update failure is logged at debug level only; it shows as
        // operands missing from completed, which handleIncompleteOperation reports. A dry run
        // marks every model completed and reports nothing.
        LogHolder.log(Log.INFO, "Copying attribute values");
        System.out.println("Copying attribute values");
        LogHolder.log(c);

        // List of completed models.
        Collection completed = new HashSet();
        if (!isDryRun()) {
            Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            Collection elemsToProcess = new ArrayList();
            while (iter.hasNext()) { // Load the save-as information for all operands.
                OperationElement elem = (OperationElement) iter.next();
                ((CheckInElement) elem).getSaveAsInfo();
                elemsToProcess.add(elem);
            }
            if (elemsToProcess.size() > 0) {
                SOACheckInHelper sch = new SOACheckInHelper(c, elemsToProcess, true);
                try {
                    sch.updateAttributes();
                } catch (Exception e) {
                    LogHolder.log(Log.DEBUG, "ipemimport failed attributes update: ", e);
                }
                AbstractCheckInWorker checkInWorker = new AbstractCheckInWorker();
                checkInWorker.addCompleted(sch.getCompleted(), completed, false);
                handleIncompleteOperation(c, completed);
            }
        } else {
            Iterator iter = c.getIterator();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                completed.add(elem.getCADIdentifier());
            }
        }
    }

    /**
     * Update dependency relations. This includes generic-instance and component
     * relations.
     * 
     * @param c
     *            The operation collection.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void updateRelations(CheckInCollection c) throws ReportedException, Exception {
        // Logs the revision rule and precision settings, updates general relations for all
        // operands in one call, then updates BOMs. Operands count as completed only when the whole
        // relation update succeeds; a failure leaves all of them incomplete.
        LogHolder.log(Log.INFO, "Updating BOMs and other references");
        System.out.println("Updating BOMs and other references");
        LogHolder.log(c);
        ServiceManager sm = ServiceManagerHolder.get();
        String ruleName = ((SOAConfig) sm.getConfig()).getIManBOMRevisionRuleCheckIn();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOARevisionRuleManager rrm = ssm.getSOARevisionRuleManager();
        // The check-in BOM revision rule is looked up by its configured name and passed to the BOM
        // update.
        RevisionRule rule = rrm.getRevisionRule(ruleName);
        LogHolder.log(Log.INFO, "Revision rule is ", rule);
        LogHolder.log(Log.INFO, "BOMs will be ", isPreciseBOM() ? "precise" : "imprecise");
        LogHolder.log(Log.INFO, "General relations will be ", isPreciseRelation() ? "precise" : "imprecise");
        LogHolder.log(Log.INFO, "Family table relations will be ", isPreciseRelationMaster() ? "precise" : "imprecise");

        Collection completed = new HashSet();
        Collection toBeUpdated = new HashSet();
        if (isUpdateGRMRelations()) {
            try {
                Iterator iter = getOperandIterator(c);
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    toBeUpdated.add(elem);
                }
                // A dry run only logs the operands it would update and still marks them completed.
                if (isDryRun()) {
                    // Get array of resolved element to display order in console.
                    OperationElement[] opElem = new OperationElement[toBeUpdated.size()];
                    opElem = (OperationElement[]) toBeUpdated.toArray(opElem);
                    LogHolder.log(Log.INFO, "Updating dependency relations for ", opElem, dryRunLabel());
                } else {
                    OperationElement[] opElem = new OperationElement[toBeUpdated.size()];
                    opElem = (OperationElement[]) toBeUpdated.toArray(opElem);
                    SOARelationHelper.updateRelations(opElem);
                }
                Iterator it = toBeUpdated.iterator();
                while (it.hasNext()) {
                    OperationElement elem = (OperationElement) it.next();
                    completed.add(elem.getCADIdentifier());
                }
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, "Failure updating relations");
                LogHolder.log(e);
                if (isIncompleteOperationFatal()) {
                    throw new ReportedException();
                }
            }
        }

        // BOM updates are in a separate method.
        if (isDryRun()) {
            LogHolder.log(Log.INFO, "Updating BOMs", dryRunLabel());
        } else {
            updateBOM(c, rule);
        }
        handleIncompleteOperation(c, completed);
    }

    private void updateAbsoluteBOMStructure(CheckInCollection c, Collection completedImport) throws FileNotFoundException, CADPDMException {
        // Processes overrides and arrangements only when something was created: the helper's
        // created objects normally, the completed import set in auxiliary-file-only mode. Dry runs
        // and duplicate imports skip it, and a failure is rethrown wrapped with a fixed message.
        ServiceManager sm = ServiceManagerHolder.get();
        Collection created = null;

        if (!isAuxFileOnly()) {
            SOACheckInHelper schUsedForCreateAndImport = getSOACheckInHelperForFileUpload();
            created = (schUsedForCreateAndImport != null) ? schUsedForCreateAndImport.getCreated() : null;
        } else {
            created = completedImport;
        }
        if (!ObjectUtil.isEmpty(created) && !isDryRun() && !isDuplicateImport()) {
            try {
                SOACheckInHelper sch = new SOACheckInHelper(c, null, true);
                SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
                soh.processOverridesAndArrangements(c, sch);
            } catch (CADPDMException e) {
                throw new CADPDMException("Error in Variable Geometry Handling", e);
            }
        }
    }

    private void updateBOM(CheckInCollection c, RevisionRule rule) throws ReportedException {
        // BOM update failures are logged and neither stop the import nor count as incomplete
        // operations.
        if (isUpdateBOM()) {
            LogHolder.log(Log.INFO, "Updating BOMs");
            try {
                SOABOMHelper.processBOMOnSave(c, rule, null);
            } catch (CADPDMException e) {
                LogHolder.log(Log.ERROR, "BOM Update failed", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Update the dependency relations on a single model.
     * 
     * @param c
     *            The collection of the model.
     * 
     * @param elem
     *            Model to update.
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected void updateRelations(CheckInCollection c, OperationElement elem) throws Exception {
        // Single-model form of the relation update, with the same dry-run handling as the batch
        // form.
        if (isDryRun()) {
            LogHolder.log(Log.INFO, "Updating dependency relations for ", elem, dryRunLabel());
        } else {
            LogHolder.log(Log.INFO, "Updating dependency relations for ", elem);
            OperationElement[] openElem = { elem };
            SOARelationHelper.updateRelations(openElem);
        }
    }

    /**
     * Run the program with parsed arguments. Most checks are performed by other
     * methods called here. The {@link OperationMonitor operation monitor} is
     * started here as well.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    public void load() throws ReportedException, Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        // An unwritable target folder stops the import before any model is opened.
        validateFolder(getFolder());

        // In duplicate import mode the input files are not opened.
        if (!isDuplicateImport()) {
            readInputs();
        }

        LogHolder.log(Log.INFO, "Gathering all models in Pro/ENGINEER");
        CheckInCollection c = sm.newCheckInCollection();
        c.setGUI(false);

        // List of all unmapped models.
        Collection unmapped = new HashSet();

        // Find all new models with their dependencies.
        sm.getCADOperationHandler().addAll(c, unmapped).execute();
        // Manufacturing models are removed right after gathering, before any Teamcenter lookup.
        PEModelHelper.removeMfgFromOperationCollection(c);
        try {
            // Collection settings come from configuration and options; a selected folder turns off
            // adding new objects to the new-stuff folder.
            SOAConfig cfg = (SOAConfig) sm.getConfig();
            SOACheckInCollection ic = (SOACheckInCollection) c;
            ic.setAddOnlyNewToSelected(cfg.getIManAddOnlyNewToSelected());
            ic.setSelectedFolder(getFolder());

            if (ic.getSelectedFolder() != null) {
                ic.setAddNewToNewStuff(false);
            }
            ic.setPreciseBOM(isPreciseBOM());
            ic.setPreciseRelation(isPreciseRelation());
            ic.setPreciseRelationMaster(isPreciseRelationMaster());
        } catch (ClassCastException e) {
            // Not an SOA check-in collection, nothing to set.
        }

        // Check for unmapped types even when not expanding family tables.
        handleUnmappedTypes(unmapped);

        // Find all NEW instances of new models.
        LogHolder.log(Log.INFO, "Gathering all family table instances and their children");
        // Expansion can add models of unmapped types, hence the second unmapped check.
        expandFamTab(c, unmapped);
        handleUnmappedTypes(unmapped);
        handleMissingModels(c);
        // With nothing gathered the method returns quietly and main still reports success.
        if (c.getSize() == 0) {
            LogHolder.log(Log.INFO, "There are no models to load into Teamcenter");
            return;
        }
        // Identities are looked up without save actions; those are set once keys and attributes
        // are known.
        setDefaultPDMIdentifierSOA(c, false);

        // Plain list of all models for the PDM handler's batch calls below.
        Collection elems = new ArrayList();

        Iterator elemIter = c.getIterator();
        while (elemIter.hasNext()) {
            OperationElement elem = (OperationElement) elemIter.next();
            elems.add(elem);

        }

        // In ETS operations only root models are considered: every root becomes a root of the
        // operation when the last instruction entry gave no model name or type, otherwise only the
        // root matching both, ignoring case.
        if (sm.getOperationType().ETS()) {

            Iterator rootIter = c.getIteratorRootOnly();
            while (rootIter.hasNext()) {
                OperationElement elem = (OperationElement) rootIter.next();
                String modelName = elem.getCADIdentifier().getCADName();

                if (ObjectUtil.isEmpty(_modelName) || ObjectUtil.isEmpty(_modelType))
                {
                    elem.setRootOfOperation(true);
                } else {
                    boolean modelTypeMatch = elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase(_modelType);

                    if (modelName.equalsIgnoreCase(_modelName) && modelTypeMatch) {
                        elem.setRootOfOperation(true);
                    }
                }
            }

        }

        // Assign item types for all models
        setItemTypeForModelsInCollection(c);

        // Filled with new multi-field keys per CAD identifier when attributes are updated, then
        // applied in one search; it stays empty when attribute updating is off.
        HashMap cadIDVsNewMFKIDs = new HashMap();
        // Set other attributes and update multi-field key
        if (isUpdateAttributes()) {
            sm.getPDMOperationHandler().setAttributesAndUpdateMFK(elems, cadIDVsNewMFKIDs);
        }

        // Set the MFK and search for models that may have been loaded previously.
        sm.getPDMOperationHandler().setNewMFKIDsAndFind(elems, cadIDVsNewMFKIDs);

        // Auto-set the save action based on PDM information
        sm.getPDMOperationHandler().setSaveAction(c, null);

        // Set PDM information now that we have preliminary PDM information.
        setPDMInfo(c);

        // Assign item revision to objects to be revised.
        reviseItems(c);

        // Remove the PDM information from the attributes list.
        if (isUpdateAttributes()) {
            // Drops the attribute values whose fields the instruction file set, and re-runs the
            // key search for models whose key changed.
            resetPDMInfoAttributes(c);

        }

        // Set operand flags. This also issues a message for inaccessible data-sets.
        setOperands(c);

        // Update synchronization stamps.
        sm.getSynchronizationHandler().updateStamps(c);

        // Finds BOM parents whose item exists but whose revision or BOM view revision is missing;
        // they only decide whether access restrictions on dependencies must be checked.
        Iterator itr = IteratorHelper.newOperandIterator(c.getIterator());
        ArrayList blockSave = new ArrayList();
        try {
            while (itr.hasNext()) {
                OperationElement elem = (OperationElement) itr.next();

                if (SOABOMHelper.isBOMParent(elem)) {

                    SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
                    CADType parentType = elem.getCADIdentifier().getCADType();
                    String views[] = map.getParentViewTypes(parentType);
                    int nViews = views.length;

                    // Parent types without a view type are skipped and more than one view type is
                    // an error.
                    if (nViews == 0) {

                        continue;
                    } else if (nViews > 1) {
                        throw new PDMException(elem + " has multiple view types");
                    }

                    ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                    Item item = SOAItemHelper.getExistingItem(elem);
                    PSBOMViewRevision bvr = null;
                    if (rev != null) {
                        bvr = SOABOMHelper.getBOMViewRevision(rev, views[0]);
                    }

                    if (item != null) {
                        if (rev == null || bvr == null) {
                            blockSave.add(elem.getCADIdentifier().getCADName());
                        }
                    }
                }
            }
        } catch (CADPDMException e) {
            LogHolder.debug(e.getLocalizedMessage());
        }

        try {

            SOAOperationHandler soh1 = (SOAOperationHandler) sm.getPDMOperationHandler();
            ArrayList itemIDList = new ArrayList();
            // Access restrictions are checked only when such parents exist; a failed check prints
            // and logs a message with the affected item IDs, and the import continues.
            if (blockSave.size() > 0 && soh1.validateAccessRestrictionsOnDependencies(itemIDList, c) == false) {


                String msg = rb.getString("com.solneno.ipemsoa.gui.CheckInDialog.accessRestriction");
                String msgs[] = msg.split("\\n");
                String msgDetail = rb.getString("com.solneno.ipemsoa.gui.CheckInDialog.accessRestrictionDetail");

                String itemIDListStr = itemIDList.toString();

                // Brackets and commas are replaced for display, e.g. [A, B] becomes "   A   B".
                if (itemIDListStr.indexOf(",") != -1 || itemIDListStr.indexOf("[") != -1 || itemIDListStr.indexOf("]") != -1) {
                    itemIDListStr = itemIDListStr.replace(",", "  ");
                    itemIDListStr = itemIDListStr.replace("[", "   ");
                    itemIDListStr = itemIDListStr.replace("]", "");
                }

                // Only the first line of the access-restriction message is used.
                msgDetail = msgs[0] + "\n\n" + msgDetail + "\n\n" + itemIDListStr;
                LogHolder.debug(msgDetail);
                System.out.println(msgDetail);
            }
        } catch (CADPDMException e) {
            e.printStackTrace();
            LogHolder.debug(e.getLocalizedMessage());
        }

        // Check for missing children.
        if (!isAuxFileOnly()) {
            // Skipped in auxiliary-file-only mode, where no relations are created.
            handleMissingChildren(c);
        }

        handleChangedDataset(c);

        // Write the instruction file now that the model IDs are known.
        String instrPath = getOutputPath();
        // A write failure is logged and does not stop the import.
        if (!ObjectUtil.isEmpty(instrPath)) {

            try {
                writeInstructionFile(c, instrPath);
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, "Cannot write ", instrPath);
                LogHolder.log(e);
            }

        }

        // Change item id coming from Pro/ENGINEER based on user option

        if (isNewItemId()) {
            // In a dry run no item IDs are generated; only a message is shown.
            if (isDryRun()) {
                final String messageText = rb.getString(MSG_SKIP_GENERATE_ITEMID);
                System.out.println(messageText);
                LogHolder.log(Log.INFO, messageText);
            } else {
                final String messageText = rb.getString(MSG_GENERATE_ITEMID);
                System.out.println(messageText);
                generateItemID(c);
            }

        }
        // Runs after any item ID generation, so the user exit values captured by generateItemID
        // are available for merging.
        setProperties(c);
        // Invalid model check can be skipped if only auxiliary files are
        // to be copied.
        if (!isAuxFileOnly()) {
            handleInvalidModels(c);
            handleIProConversion(c);
            handleSameItemIdForAsmAndPrt(c);
        }

        // Write mapped attribute values back to the CAD models and save them.
        if (!isAuxFileOnly())

        {
            // Mapped values are written to the CAD models and the models saved before any files
            // are uploaded.
            saveMappingBackToCAD(c);
        }

        // Import the models.
        Collection completedImport = new HashSet();
        // The finally block completes auxiliary check-in, stamps and the report even when a step
        // in between throws.
        try {
            if (isCreate()) {
                createAndImportSOA(c, completedImport);
            } else {
                LogHolder.log(Log.INFO, "Disabled object creation and file import");
            }
            // Bring models into session whose attributes must be saved again.
            AttributeInfoCollection info = null;
            SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();

            // A non-master operand not in session is retrieved when an assembly has a BOM
            // attribute mapping to one of its child types, or otherwise when its CAD-to-PDM
            // mapping uses PTC_COMMON_NAME.
            Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
            ServiceManagerHolder.get().getCADOperationHandler();
            boolean addNewAssemblyInstanceIntoSession = false;
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                if (elem.isMaster() == false && elem.isOperand()) {
                    Model mdl = PEModelHelper.getModel(elem);
                    if (mdl == null) {
                        boolean broughtModelInSession = false;
                        CADType ctype = elem.getCADIdentifier().getCADType();
                        if (PEModelHelper.isAssembly(elem)) {
                            // Retrieve the model if a BOM attribute mapping for one of its children needs it.
                            CADRelation[] cadRels = elem.getRelations();
                            for (int ii = 0; ii < cadRels.length; ii++) {
                                final CADType childType = cadRels[ii].getChild().getCADType();
                                // The first child type with a mapping decides; the loop stops
                                // after one retrieval attempt whether or not it worked.
                                String[] propNames = typeMap.getCADPDMPropNames(ctype, childType, "cadtopdm", "PDM");
                                if (!ObjectUtil.isEmpty(propNames)) {
                                    mdl = PEModelHelper.retrieveModel(elem, false);
                                    if (mdl != null) {
                                        broughtModelInSession = true;
                                        LogHolder.debug("Model", elem, " is brought into session by BOM attribute");
                                        break;
                                    } else {
                                        LogHolder.debug("Model", elem, " cannot be brought into session by BOM attribute");
                                        break;
                                    }
                                }
                            }
                        }
                        if (broughtModelInSession == true) {
                            continue;
                        }

                        info = sm.getAttributeMap().cadToPDM(ctype);
                        if (info != null) {
                            HashMap cadtopdm = info.getCADToPDMAttrListMapForAll();
                            if (cadtopdm.containsKey("PTC_COMMON_NAME")) {
                                mdl = PEModelHelper.retrieveModel(elem, false);
                                if (mdl != null) {
                                    // The retrieved model is looked up again by identifier and
                                    // stored on the element.
                                    mdl = PEModelHelper.getModel(elem.getCADIdentifier());
                                    ((PEOperationElement) elem).setModel(mdl);
                                    LogHolder.debug("Model", elem, " is brought into session by PTC_COMMON_NAME");
                                    continue;
                                } else {
                                    LogHolder.debug("Model", elem, " cannot be brought into session by PTC_COMMON_NAME");
                                }
                            }
                        }
                    }
                }
            }

            if (isUpdateAttributes()) {
                updateAttributes(c);
            } else {
                LogHolder.log(Log.INFO, "Disabled attribute copying");
            }

            if (isUpdateRelations()) {

                updateRelations(c);
            } else {
                LogHolder.log(Log.INFO, "Disabled BOM and relation update");
            }

            // Runs after attribute and relation updates and before upload and check-in.
            updateAbsoluteBOMStructure(c, completedImport);

            completeFileUploadAndCheckIn(c, completedImport);
        } finally {
            completeImportOperation(c, completedImport);
        }

        // After a real import with at least one completed model, IN_PDM auxiliary files are
        // created for the completed models only.
        if (!completedImport.isEmpty() && !isDryRun() && !isDuplicateImport()) {
            AuxFileCopier auxCopier = sm.getAuxFileCopier();

            // For plain imports, the operand flag will still point to all of
            // the models. For duplicate import, it will show all models as
            // non-operands. The completed collection must be sifted from
            // all models in this case.
            Iterator afterIter = IteratorHelper.newMemberIterator(c.getIterator(), completedImport);
            auxCopier.createFiles(AuxFileCommandPhase.IN_PDM, c, afterIter);
            sm.getConfig();


            int n = c.getSizeOperands();
            Collection completed = new HashSet();
            boolean result = false;
            List operands = new ArrayList(n);
            boolean checkInEnabled = c.isCADCheckInEnabled();
            CheckInElement elem = null;
            Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootLast());

            OperationMonitor om = sm.getOperationMonitor();
            om.start(MSG_CHECKIN_PROGRESS, n);
            while (iter.hasNext()) {
                elem = (CheckInElement) iter.next();
                LogHolder.debug("Beginning check-in of ", elem);
                om.update(elem);

                if (checkInEnabled) {
                    operands.add(elem);
                } else if (completed != null) {
                    completed.add(elem.getCADIdentifier());
                }
                result = true;
            }
        }
    }

    private void setItemTypeForModelsInCollection(OperationCollection c) throws CADPDMException {
        Iterator<OperationElement> elemsIter = c.getIterator();
        OperationElement elem = null;
        while (elemsIter.hasNext()) {
            elem = elemsIter.next();
            SOAItemHelper.getItemTypeString(elem);
        }
    }

    /**
     * @param c
     */
    private void saveMappingBackToCAD(CheckInCollection c) throws UserCancelException {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
        // Attribute values are written into the CAD models first, then the collection is saved; a
        // CADPDMException from saving is logged at debug level only.
        soh.writeAttributeValuesToCadOnSave(c);

        PEOperationHandler pro = (PEOperationHandler) sm.getCADOperationHandler();
        Set completedSave = new HashSet();
        try {
            if (pro.save(c, completedSave)) {
                LogHolder.debug("Models saved from Pro/ENGINEER session");
            }
        } catch (CADPDMException e) {
            // expected
            LogHolder.debug(e.getMessage());
        }
    }

    /**
     * Add a preference file.
     */
    private static void addPreferences(String path) {
        // Only records the path; main loads these files into the configuration once the service
        // manager exists.
        _prefPaths.add(path);
    }

    /**
     * Start Creo.
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     */
    protected static void startPro() throws Exception {
        // Starts the CAD process asynchronously with RPC input, adding the no-graphics flag unless
        // the configuration enables graphics, then logs the CAD version.
        ServiceManager sm = ServiceManagerHolder.get();
        PEConfig cfg = (PEConfig) sm.getConfig();
        String cmd = cfg.getPECommand();
        String textPath = cfg.getPEMessageDirectory();
        String[] args = null;
        if (cfg.getPEGraphics()) {
            args = new String[] { "-i:rpc_input" };
        } else {
            args = new String[] { "-g:no_graphics", "-i:rpc_input" };
        }
        PEAsyncHelper.start(cmd, args, textPath);
        LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
    }

    /**
     * Exit Creo.
     */
    protected static void endPro() {
        PEAsyncHelper.close();
    }

    /**
     * @return The text flag appended to dry-run messages.
     */
    public static String dryRunLabel() {
        // Gives " (dry_run)".
        return " (" + BulkLoader.ARG_DRY_RUN + ")";
    }

    /**
     * Print usage, quit.
     * 
     * @param status
     *            Exit status.
     * @param parser
     *            Argument parser
     */
    public static void usage(int status, ArgumentParser parser) {
        // Usage goes to standard error, then System.exit ends the process with the given status,
        // so this does not return normally.
        System.err.print("Usage: ");
        System.err.print("ipemimport");
        System.err.print(parser.usage());
        System.err.print(" file1 file2 ...");
        System.err.println();
        System.exit(status);
    }

    /**
     * Parse the command-line arguments. This only handles the logging arguments
     * since the log must be set up before parsing the login arguments.
     * 
     * @param args
     *            The command-line arguments.
     * 
     * @return The command-line arguments.
     */
    protected static ArgumentParser parseArgumentsBeforeLog(String[] args) {
        // All options are defined here once, but only help, log and preference options act in this
        // pass; the same parser is handed to parseArgumentsAfterLog.
        ArgumentParser parser = new ArgumentParser();
        parser.define(BulkLoader.ARG_LOGIN, 1);
        parser.define(BulkLoader.ARG_USER, "username", 2);
        parser.define(BulkLoader.ARG_PASS, "password", 0);
        parser.hideValue(BulkLoader.ARG_PASS);
        parser.define(BulkLoader.ARG_GROUP, "groupname", 4);
        parser.define(BulkLoader.ARG_ROLE, "rolename", 5);
        parser.define(BulkLoader.ARG_PROJECT, "project_id", 5);
        parser.define(BulkLoader.ARG_HELP, 5);
        parser.define(BulkLoader.ARG_SITE_PREFERENCES, "true|false", StrictBoolean.class, 5);
        parser.hideOption(BulkLoader.ARG_SITE_PREFERENCES);
        parser.define(BulkLoader.ARG_USER_PREFERENCES, "true|false", StrictBoolean.class, 5);
        parser.hideOption(BulkLoader.ARG_USER_PREFERENCES);
        parser.define(BulkLoader.ARG_WORK_PREFERENCES, "true|false", StrictBoolean.class, 5);
        parser.hideOption(BulkLoader.ARG_WORK_PREFERENCES);
        parser.define(BulkLoader.ARG_PREFERENCES, "path", 5);
        parser.hideOption(BulkLoader.ARG_PREFERENCES);
        parser.define(BulkLoader.ARG_DRY_RUN, 1);
        parser.define(BulkLoader.ARG_OUTPUT, "instructionfile", 1);
        parser.define(BulkLoader.ARG_LOG, "logfile", 5);
        parser.define(BulkLoader.ARG_FOLDER, "folder", 1);
        parser.define(BulkLoader.ARG_OVERWRITE, 1);
        parser.define(BulkLoader.ARG_REVISE, 5);
        parser.define(BulkLoader.ARG_PRECISE_BOM, "true|false", StrictBoolean.class, 5);
        parser.define(BulkLoader.ARG_NO_CREATE, 1);
        parser.define(BulkLoader.ARG_NO_BOMS, 5);
        parser.define(BulkLoader.ARG_AUXFILE_ONLY, 5);
        parser.define(BulkLoader.ARG_NO_FAMTAB, 5);

        // Parameter is command line only.
        parser.define(BulkLoader.ARG_CONVERT_IPRO, 5);
        parser.hideOption(BulkLoader.ARG_CONVERT_IPRO);

        parser.define(BulkLoader.ARG_NEWITEM_ID, 5);

        parser.define(BulkLoader.ARG_EXISTING_DATASET_FATAL, 8);
        parser.define(BulkLoader.ARG_EXISTING_DATASET_OK, 7);

        parser.define(BulkLoader.ARG_CHANGED_DATASET_FATAL, 8);
        parser.define(BulkLoader.ARG_CHANGED_DATASET_OK, 7);

        parser.define(BulkLoader.ARG_INCOMPLETE_OPERATION_FATAL, 8);
        parser.define(BulkLoader.ARG_INCOMPLETE_OPERATION_OK, 7);

        parser.define(BulkLoader.ARG_MISSING_CHILD_FATAL, 8);
        parser.define(BulkLoader.ARG_MISSING_CHILD_OK, 7);

        parser.define(BulkLoader.ARG_MISSING_FILE_FATAL, 8);
        parser.define(BulkLoader.ARG_MISSING_FILE_OK, 7);

        parser.define(BulkLoader.ARG_UNMAPPED_TYPE_FATAL, 8);
        parser.define(BulkLoader.ARG_UNMAPPED_TYPE_OK, 7);

        parser.define(BulkLoader.ARG_MARKER, "markername", 5);
        parser.hideOption(BulkLoader.ARG_MARKER);
        parser.define(BulkLoader.ARG_SERVERHOST, "hostname", 5);
        parser.hideOption(BulkLoader.ARG_SERVERHOST);
        parser.define(BulkLoader.ARG_SERVERNAME, "servername", 5);

        parser.define(BulkLoader.ARG_EXCEPT, "exceptfile", 5);

        try {
            parser.parse(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getLocalizedMessage());
            usage(1, parser);
        }
        // Set flags on known values.
        Iterator optionIter = parser.getOptionIterator();
        // Preference load switches are applied to AbstractConfig before the service manager reads
        // its configuration; help exits at once with status 0.
        while (optionIter.hasNext()) {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();
            if (option.equals(BulkLoader.ARG_HELP)) {
                usage(0, parser);
            } else if (option.equals(BulkLoader.ARG_LOG)) {
                // The configuration's log file setting can still replace this name in main.
                logName = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_PREFERENCES)) {
                addPreferences(ov.getValue());
            } else if (option.equals(BulkLoader.ARG_SITE_PREFERENCES)) {
                AbstractConfig.setLoadInstall(((StrictBoolean) ov.getValueObject()).booleanValue());
            } else if (option.equals(BulkLoader.ARG_USER_PREFERENCES)) {
                AbstractConfig.setLoadHome(((StrictBoolean) ov.getValueObject()).booleanValue());
            } else if (option.equals(BulkLoader.ARG_WORK_PREFERENCES)) {
                AbstractConfig.setLoadCurrent(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
        }

        return parser;
    }

    /**
     * Parse the command-line arguments. This handles all arguments but the log
     * arguments, which must be handled before opening the log file.
     * 
     * @param parser
     *            The parsed log argument set.
     * 
     * @param bl
     *            The bulk loader to configure.
     * 
     * @throws ReportedException
     *             Thrown after error has been logged
     * 
     * @throws Exception
     *             Thrown from subordinate method.
     * @return The command-line arguments.
     */
    protected static String parseArgumentsAfterLog(ArgumentParser parser, BulkLoader bl) throws ReportedException, Exception {
        LogHolder.log(Log.INFO, "Arguments:", parser.echo());
        // Each option overwrites its setting, so of a fatal/ok pair the one seen last in the
        // iteration wins.
        Iterator optionIter = parser.getOptionIterator();
        while (optionIter.hasNext()) {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();
            if (option.equals(BulkLoader.ARG_HELP)) {
                usage(0, parser);
            } else if (option.equals(BulkLoader.ARG_LOGIN)) {
                login = true;
            } else if (option.equals(BulkLoader.ARG_USER)) {
                user = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_PASS)) {
                passwd = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_GROUP)) {
                group = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_ROLE)) {
                role = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_PREFERENCES)) {
                // Already handled.
            } else if (option.equals(BulkLoader.ARG_PROJECT)) {
                project = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_LOG)) {
                // Already handled.
            } else if (option.equals(BulkLoader.ARG_FOLDER)) {
                bl.setFolderName(ov.getValue());

                // The folder option value is also registered with the sanitizer as an allowed
                // path.
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                fileSanitizer.newFileAllowedAnyPath(ov.getValue(), "Bulk Loader Folder");
            } else if (option.equals(BulkLoader.ARG_DRY_RUN)) {
                bl.setDryRun(true);
            } else if (option.equals(BulkLoader.ARG_OUTPUT)) {
                bl.setOutputPath(ov.getValue());
            } else if (option.equals(BulkLoader.ARG_OVERWRITE)) {
                bl.setOverwrite(true);
            } else if (option.equals(BulkLoader.ARG_PRECISE_BOM)) {
                bl.setPreciseBOM(((StrictBoolean) ov.getValueObject()).booleanValue());
            } else if (option.equals(BulkLoader.ARG_PRECISE_RELATION)) {
                bl.setPreciseRelation(((StrictBoolean) ov.getValueObject()).booleanValue());
            } else if (option.equals(BulkLoader.ARG_PRECISE_RELATION_MASTER)) {
                bl.setPreciseRelationMaster(((StrictBoolean) ov.getValueObject()).booleanValue());
            } else if (option.equals(BulkLoader.ARG_REVISE)) {
                bl.setRevise(true);
            } else if (option.equals(BulkLoader.ARG_AUXFILE_ONLY)) {
                // Also disables attribute and relation updates.
                bl.setAuxFileOnly(true);
            } else if (option.equals(BulkLoader.ARG_NO_CREATE)) {
                bl.setCreate(false);
            } else if (option.equals(BulkLoader.ARG_NO_FAMTAB)) {
                bl.setExpandFamTab(false);
            } else if (option.equals(BulkLoader.ARG_NO_BOMS)) {
                // Disables all relation updates, general relations included.
                bl.setUpdateRelations(false);
            } else if (option.equals(BulkLoader.ARG_CONVERT_IPRO)) {
                bl.setConvertIPro(true);
            } else if (option.equals(BulkLoader.ARG_NEWITEM_ID)) {
                bl.setNewItemId(true);
            } else if (option.equals(BulkLoader.ARG_INCOMPLETE_OPERATION_FATAL)) {
                bl.setIncompleteOperationFatal(true);
            } else if (option.equals(BulkLoader.ARG_INCOMPLETE_OPERATION_OK)) {
                bl.setIncompleteOperationFatal(false);
            } else if (option.equals(BulkLoader.ARG_EXISTING_DATASET_FATAL)) {
                bl.setExistingDatasetFatal(true);
            } else if (option.equals(BulkLoader.ARG_EXISTING_DATASET_OK)) {
                bl.setExistingDatasetFatal(false);
            } else if (option.equals(BulkLoader.ARG_CHANGED_DATASET_FATAL)) {
                bl.setChangedDatasetFatal(true);
            } else if (option.equals(BulkLoader.ARG_CHANGED_DATASET_OK)) {
                bl.setChangedDatasetFatal(false);
            } else if (option.equals(BulkLoader.ARG_MISSING_CHILD_FATAL)) {
                bl.setMissingChildrenFatal(true);
            } else if (option.equals(BulkLoader.ARG_MISSING_CHILD_OK)) {
                bl.setMissingChildrenFatal(false);
            } else if (option.equals(BulkLoader.ARG_MISSING_FILE_FATAL)) {
                bl.setMissingFileFatal(true);
            } else if (option.equals(BulkLoader.ARG_MISSING_FILE_OK)) {
                bl.setMissingFileFatal(false);
            } else if (option.equals(BulkLoader.ARG_UNMAPPED_TYPE_FATAL)) {
                bl.setUnmappedTypeFatal(true);
            } else if (option.equals(BulkLoader.ARG_UNMAPPED_TYPE_OK)) {
                bl.setUnmappedTypeFatal(false);
            } else if (option.equals(BulkLoader.ARG_SERVERHOST)) {
                serverHost = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_SERVERNAME)) {
                serverName = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_MARKER)) {
                marker = ov.getValue();
            } else if (option.equals(BulkLoader.ARG_EXCEPT)) {
                // Except entries are read as met, with missing files non-fatal.
                File f = new File(ov.getValue());
                bl.addExcepted(f);
            }
        }

        // These all happen after the others.
        Iterator fileIter = parser.getFileIterator();
        while (fileIter.hasNext()) {
            File f = new File((String) fileIter.next());
            bl.addImport(f);
        }
        // Check required and conflicting arguments
        if (!login && ObjectUtil.isEmpty(user)) {
            System.err.println("Teamcenter user name is required");
            usage(1, parser);
        } else if (bl.isRevise() && !bl.isCreate()) {
            System.err.println(ARG_NO_CREATE + " and " + ARG_REVISE + " cannot both be specified");
            usage(1, parser);

        }
        // With creation off, overwrite is forced on, which also makes handleChangedDataset allow
        // replacing newer versions.
        if (!bl.isCreate()) {
            bl.setOverwrite(true);
        }
        if (ServiceManagerHolder.get().getOperationType().ETS()) {
            // Do not expand family tables in export to ETS.
            bl.setExpandFamTab(false);
        }

        return parser.echo();
    }

    /**
     * Main method: initialize, parse command line, run {@link #load() load}.
     * 
     * @param args
     *            Command-line arguments.
     */
    public static void main(String[] args) {
        // Order matters: log and preference options are parsed before any service manager exists,
        // then the managers are registered, preference files loaded and the log opened, and only
        // then are the remaining options parsed, since they may log and read configuration.
        int status = 0;
        ArgumentParser parser = parseArgumentsBeforeLog(args);
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(BulkLoader.class, false);
        ServiceManagerHolder.set(sm);
        sm.setOperationType(OperationType.CHECKIN);
        sm.setOperationSubType(OperationSubType.UTILIMPORT);
        ResourceBundle rb = sm.getResourceBundle();
        String operationName = rb.getString(USER_EXIT_IMPORT_OPERATION_TAG);
        sm.setUserExitOperationName(operationName);
        // import cache workspace manager
        sm.setUtilityCacheWorksapceManager();

        try {

            try {
                Config cfg = sm.getConfig();

                // Preference files load in command-line order; a missing file is reported on
                // standard error and skipped.
                for (Iterator iter = _prefPaths.iterator(); iter.hasNext();) {
                    String path = (String) iter.next();
                    if (!(cfg instanceof AbstractConfig)) {
                        throw new ProgrammerException("Cannot read preferences file, "
                                + "Config object is not AbstractConfig");
                    }
                    try {
                        ((AbstractConfig) cfg).loadFile(new File(path));
                    } catch (FileNotFoundException e) {
                        System.err.println("No preferences file " + path);
                    }
                }

                ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(),
                        new PEExceptionPrinter()));
                // The configured suppression level is raised to at least 3, e.g. a configured 1
                // becomes 3 while 5 stays 5.
                int logLevel = cfg.getLogSuppress();
                if (logLevel < 3) {
                    logLevel = 3;
                }

                // The configuration may replace the log file name chosen so far.
                logName = cfg.getLogFile(logName);

                LogHolder.set(new EchoLog(logName));
                LogHolder.setLogging(true);
                LogHolder.setSuppressionLevel(logLevel);

                BulkLoader bl = new BulkLoader();

                parseArgumentsAfterLog(parser, bl);

                LogHolder.log(sm.getVersionInfo());

                LogHolder.debug(System.getProperties());
                LogHolder.log(cfg);

                // Load the Creo asynchronous library.
                String dll = "pfcasyncmt";
                // The asynchronous CAD native library must be loaded before startPro; a load
                // failure is an UnsatisfiedLinkError, which the Exception handlers below do not
                // catch.
                System.loadLibrary(dll);
                LogHolder.debug("Library ", dll, " loaded");

                SOAConnection c = (SOAConnection) sm.getPDMConnection();

                DatabaseInfo databaseInfo = null;
                boolean connected = false;
                // Without a server name the default database info is used.
                if (ObjectUtil.isEmpty(serverName)) {
                    databaseInfo = DatabaseInfo.getDefaultDatabaseInfo();
                } else {
                    databaseInfo = DatabaseInfo.getDatabaseInfo(serverName);
                }

                // Without database info the connection settings are logged and the process exits
                // with status 1.
                if (ObjectUtil.isEmpty(databaseInfo)) {
                    LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
                    LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", user);
                    LogHolder.log(Log.INFO, "Group is " + group + " Role is " + role);
                    LogHolder.log(Log.INFO, "Server name is " + serverName);
                    status = 1;
                    System.exit(status);
                }

                // Interactive login uses the named server when one was given; cancelling it ends
                // with status 1 through ReportedException.
                if (login) {
                    LogHolder.log(Log.INFO, "Connecting to Teamcenter interactively");
                    try {

                        if (!ObjectUtil.isEmpty(serverName)) {
                            connected = c.connect(databaseInfo);
                        } else {
                            connected = c.connect();
                        }
                    } catch (UserCancelException e) {
                        LogHolder.log(Log.INFO, "Connection canceled by user");
                        throw new ReportedException();
                    }
                } else {
                    LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", user);
                    LogHolder.log(Log.INFO, "Group is " + group + " Role is " + role);
                    LogHolder.log(Log.INFO, "Server name is " + serverName);
                    // Otherwise the user, password, group and role from the command line are used.
                    connected = c.connect(user, passwd, group, role, databaseInfo);
                }

                // Uses the folder of the first input file as default workspace before the CAD
                // process starts.
                bl.changeDefaultWorkspaceToImportFolder();

                LogHolder.log(Log.INFO, "Starting Pro/ENGINEER");
                startPro();

                if (connected) {
                    LogHolder.log(Log.INFO, "Connected to Teamcenter");
                    if (!ObjectUtil.isEmpty(project)) {
                        LogHolder.log(Log.INFO, "Setting project: ", project);
                        SOAGroupMemberManager gmm = new SOAGroupMemberManager();
                        gmm.setProject(project);
                    }
                    // Check the truncate file_name flag. If it's set properly
                    // no message is issued.
                    SOAServiceManager soasm = SOAServiceManagerHolder.get();
                    SOAPreferenceManager spm = soasm.getSOAPreferenceManager();
                    // The import does not run while Teamcenter's file name truncation preference
                    // is on; status becomes 1.
                    if (spm.getTruncateFileName()) {
                        LogHolder.log(Log.ERROR, "File name truncation is on.  Please ask your administrator to turn it off.");
                        LogHolder.log(Log.ERROR, "The IMAN_truncate_file_name preference must be FALSE.");
                        status = 1;
                    } else {
                        // load runs inside the SOA bracket opened here and closed after it.
                        SOABracketHelper.openBracket();

                        bl.load();
                        SOABracketHelper.closeBracket();
                        status = 0;
                    }
                    LogHolder.log(Log.INFO, "Disconnecting from Teamcenter");
                } else {
                    LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
                    status = 1;
                }
            } catch (ReportedException e) {
                // ReportedException means the error was already logged, so only the status is set.
                status = 1;
            } catch (Exception e) {
                // Any other exception is logged here and also ends with status 1.
                LogHolder.log(e);
                status = 1;
            }
        } finally {
            // Shutdown and CAD exit run whatever the outcome, before the final exit with the
            // status.
            sm.shutdown();
            endPro();
        }
        System.exit(status);
    }

    /**
     * Set the default workspace to the folder of the first input file.
     */
    private void changeDefaultWorkspaceToImportFolder() {
        // Only the first input file is used; when it does not exist the workspace stays as it was.
        final ServiceManager sm = ServiceManagerHolder.get();

        UtilityCacheWorkspaceManager workspaceManager = (UtilityCacheWorkspaceManager) sm.getCacheWorkspaceManager();
        Iterator iter = this._inputs.getFileIterator();
        String importingFolder = null;
        if (iter.hasNext()) {
            File f = (File) iter.next();
            if (f.exists()) {
                File importFolder = f.getParentFile();
                workspaceManager.setUtilityDefaultWorkspace(importFolder);
            }
        }
    }

    /**
     * Validate folder
     * 
     * @param folder
     * @return true if the folder is writable or not given
     * @throws ReportedException
     */
    public boolean validateFolder(Folder folder) throws ReportedException {
        // A null folder passes. A folder the user cannot modify is logged and stops the import
        // with ReportedException; a CADPDMException from the permission check is logged at debug
        // level and the folder is accepted.
        boolean result = true;
        try {
            if ((folder != null) && !SOADatasetHelper.canModify(folder)) {
                String message = "No write access to," + SOAFolderHelper.getFolderName(folder);
                LogHolder.log(Log.ERROR, message);
                result = false;
                throw new ReportedException();
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, e);
        }
        return result;
    }

    /**
     * This method picks properties from instruction file and sets them on
     * teamcenter objects.
     * 
     * @param c
     * @throws CADPDMException
     */
    protected void setProperties(OperationCollection c) throws CADPDMException {
        // For each model, finds instruction properties through the CAD identifier of its save-as
        // PDM identity and turns each property[...] entry into an attribute value described by the
        // attribute map or by the create descriptor. Values that are not key fields and pass the
        // save-action filter are kept, and all collections go to populateCreateDescPropValues in
        // one call.
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        HashMap attrValuesMap = new HashMap();
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdm.getSaveActionFilter(elem);
            PDMIdentifier oldPdmId = ((CheckInElement) elem).getSaveAsInfo().getSaveAsPDMIdentifier();
            Properties props = _inputs.getModelProperties(sm.getCADIdentifier(oldPdmId));
            CADIdentifier cadId = elem.getCADIdentifier();
            String itemType = SOAItemHelper.getItemTypeString(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            AttributeInfoCollection infos = sm.getAttributeMap().cadToPDM(cadId.getCADType());
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
            AttributeValueCollection valueColl = sm.newAttributeValueCollection();

            attrValuesMap.put(elem.getCADIdentifier(), valueColl);
            if (props != null) {
                Iterator propIter = props.entrySet().iterator();

                while (propIter.hasNext()) {
                    String pdmName = null;
                    Object value = null;
                    boolean exists = true;
                    Map.Entry propEntry = (Map.Entry) propIter.next();
                    String key = (String) propEntry.getKey();
                    String val = (String) propEntry.getValue();

                    // Standard keywords were applied earlier by setPDMInfo; only other keys, which
                    // handleInvalidProperties limits to property[...] forms, are handled here.
                    if (!_keys.contains(key)) {
                        Object[] propAndValue = getPropNameAndValue(key, val);
                        pdmName = (String) propAndValue[0];
                        value = propAndValue[1];

                        SOAAttributeName pdmObject = new SOAAttributeName(pdmName);

                        Object cadObject = new Object();

                        AttributeInfo attrInfo = null;
                        SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmObject, itemType, dsType);
                        if (infos != null) {
                            attrInfo = infos.getByPDMName(pdmObject);
                        }
                        // A property unknown to both the attribute map and the create descriptor
                        // is logged and then aborts the import below.
                        if (attrInfo == null && propDesc == null) {
                            exists = false;
                            LogHolder.log(Log.ERROR, "InValid property defined: " + pdmName + " does not exists in XML nor in CreateDescriptor");
                        } else if (attrInfo == null) {
                            // A property known only to the create descriptor gets attribute info
                            // built from the descriptor's required flag, maximum length, value
                            // type, initial value and array flag.
                            attrInfo = new AttributeInfo(cadObject, pdmObject);
                            // Get values from CreateDescriptor XML.
                            attrInfo.setRequired(propDesc.isRequired());
                            attrInfo.setMaxPDMLength(propDesc.getMaxLength());
                            attrInfo.setPropType(propDesc.getPropertyValueType());
                            attrInfo.setDefaultValue(propDesc.getInitialValue());
                            attrInfo.setIsArray(propDesc.isArray());
                        }
                        AttributeValue attrValue = new AttributeValue(attrInfo, value);

                        if (exists) {
                            // Key fields are excluded because setPDMInfo already applied them to
                            // the multi-field key.
                            if(!(SOAAttributeHelper.isMFKAttribute(elem, pdmObject))
                            		&& filter.evaluate(elem, pdmObject)) {
                                valueColl.add(attrValue);
                            }
                        } else {
                            throw new CADPDMException("Import Aborted, rectify the instruction file");
                        }
                    }
                }
            }

            /***
             * Modifying the AttributeValueCollection so that empty property values from the UserExit
             * take the instruction file values.
             */
            if (_isSaveNewImplemented && _attrValuesMapFromUserExit != null) {
                // With a saveNew user exit and captured values, empty user exit values are filled
                // from this model's instruction values, and the user exit map becomes the map
                // passed on.
                updateAttributeCollectionForUserExit(elem, valueColl);
                attrValuesMap = _attrValuesMapFromUserExit;
            }
        }
        pdm.populateCreateDescPropValues(c.toArray(), attrValuesMap);
    }

    /**
     * Both are set by generateItemID and read by setProperties; they keep their defaults unless
     * automatic renaming ran.
     */
    boolean _isSaveNewImplemented = false;

    HashMap _attrValuesMapFromUserExit = new HashMap();

    /**
     * Resource bundle key naming the user exit class that generateItemID checks for a
     * saveNew(String) method.
     */
    private static final String USEREXIT_CLASS_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";

    private void updateAttributeCollectionForUserExit(OperationElement elem, AttributeValueCollection valueColl) {

        // For each user exit value, finds instruction values for the same PDM property, matched by
        // PropertyDescriptorHelper for the item and dataset types, and copies one in when the user
        // exit value's text is empty, e.g. an empty user exit name with instruction value Bracket
        // becomes Bracket. Errors are logged at debug level.
        AttributeValueCollection attrValues = _attrValuesMapFromUserExit == null ? null : (AttributeValueCollection) _attrValuesMapFromUserExit
                .get(elem.getCADIdentifier());

        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
        try {
            String itemType = null;
            String dsType = null;

            itemType = SOAItemHelper.getItemTypeString(elem);
            dsType = SOADatasetHelper.getDatasetTypeString(elem);

            Iterator iter1 = attrValues.getIterator();
            while (iter1.hasNext()) {

                AttributeValue attrValue = (AttributeValue) iter1.next();

                Iterator iter2 = valueColl.getIterator();

                SOAAttributeName pdmName = (SOAAttributeName) attrValue.getAttributeInfo().getPDMName();
                Object value = attrValue.getValue();

                while (iter2.hasNext()) {
                    AttributeValue attrValue1 = (AttributeValue) iter2.next();

                    SOAAttributeName pdmName1 = (SOAAttributeName) attrValue1.getAttributeInfo().getPDMName();
                    Object value2 = attrValue1.getValue();

                    if (pdh.isSamePDMName(pdmName, pdmName1, dsType, itemType)) {
                        if (ObjectUtil.isEmpty(value.toString()) && !ObjectUtil.isEmpty(value2)) {
                            // Use the instruction file value where the user exit value is empty
                            attrValue.setValue(value2);
                        }
                    }
                }
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, "Error Updating the Property Values from UserExit", e);
        }

    }

    /**
     * Reset the attributes by removing the PDM information object.
     * 
     * @param c
     *            The operation collection.
     */
    void resetPDMInfoAttributes(OperationCollection c) {
        // Re-reads each model's CAD-mapped PDM info attributes, truncates them for PDM, drops
        // those whose field an instruction keyword already set, and lets a matching property[...]
        // entry override the value; the filtered list replaces the model's PDM info attributes.
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        CADOperationHandler cad = sm.getCADOperationHandler();
        HashMap cadIDAndNewMFKsMap = null;

        Iterator iter = c.getIterator();
        try {
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
                // The key is copied before attributes are replaced so a change to it can be
                // detected afterwards.
                MultiFieldKeyID oldMFKID = soaInfo.getMultiFieldKeyID().createCopy();

                CADType cadType = elem.getCADIdentifier().getCADType();
                AttributeInfoCollection info = sm.getAttributeMap().cadToPDMInfo(cadType);

                if (info != null) {
                    AttributeValueCollection newValues = sm.newAttributeValueCollection();
                    AttributeValueCollection cadValues = sm.newAttributeValueCollection();

                    cad.getAttributes(elem, info, cadValues);
                    Properties props = _inputs.getModelProperties(elem.getCADIdentifier());

                    Iterator attrIter = cadValues.getIterator();
                    while (attrIter.hasNext()) {
                        AttributeValue attrValue = (AttributeValue) attrIter.next();

                        SOAAttributeHelper.truncateForPDM(attrValue);

                        SOAAttributeName attrName = (SOAAttributeName) attrValue.getPDMName();
                        SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
                        boolean mappedByInstKeyword = false;

                        if (props != null) {
                            Iterator propIter = props.entrySet().iterator();
                            while (propIter.hasNext()) {
                                String pdmName = null;
                                Object value = null;
                                Map.Entry propEntry = (Map.Entry) propIter.next();
                                String key = (String) propEntry.getKey();
                                String val = (String) propEntry.getValue();

                                if (_pdmInfoKeywords.contains(key)) {
                                    if (field.getString().equals(key)) {
                                        mappedByInstKeyword = true;
                                        break;
                                    }
                                } else if (key.startsWith("property[") && key.endsWith("]")) {
                                    // substring(9, length - 1) strips "property[" and "]", e.g.
                                    // "property[ object_name ]" gives object_name after trim.
                                    pdmName = key.substring(9, key.length() - 1).trim();
                                    SOAAttributeName instPDMName = new SOAAttributeName(pdmName);
                                    if (instPDMName.isPDMInfoField() && attrName.equals(instPDMName)) {
                                        attrValue.setValue(val);
                                        break;
                                    }
                                }
                            }
                        }

                        if (!mappedByInstKeyword) { // Exclude ItemId, Name, type and such
                            newValues.add(attrValue);
                        }
                    }
                    elem.getPDMInfo().setAttributes(newValues);
                }
                // For models with unknown PDM status whose key or item type changed, the new key
                // is queued and the old one restored, so setNewMFKIDsAndFind applies and searches
                // all queued keys together.
                if (soaInfo.isInPDM().isUnknown()) {
                    MultiFieldKeyID newMFKID = SOAItemHelper.getExistingMFKID(elem);
                    if (newMFKID != null && (!oldMFKID.equals(newMFKID) || !oldMFKID.getItemType().equalsIgnoreCase(newMFKID.getItemType()))) {
                        if (cadIDAndNewMFKsMap == null) {
                            cadIDAndNewMFKsMap = new HashMap();
                        }
                        cadIDAndNewMFKsMap.put(elem.getCADIdentifier(), newMFKID);
                        soaInfo.setMultiFieldKeyID(oldMFKID);
                    }
                }
            }

            pdm.setNewMFKIDsAndFind(ObjectUtil.asList(c.toArray()), cadIDAndNewMFKsMap);

            // Save actions are recomputed for the whole collection after the search.
            pdm.setSaveAction(c, null); // Auto-set the save action based on PDM information
        }

        catch (CADPDMException e) {
            // we don't expect this at this point.
            LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
        }
    }

    /**
     * Load items to be revised into memory.
     * 
     * @param oc
     *            The operation collection.
     * @throws Exception
     *             Thrown from subordinate method.
     */
    private void reviseItems(OperationCollection oc) throws Exception {
        // Only with the revise option: models that are not excepted, whose save-action filter
        // allows the revision field and whose item already exists get the next revision ID from
        // the naming rules; their revision is marked unknown in PDM, stamps updated and save
        // actions recomputed for them.
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        Iterator iter = oc.getIterator();
        List<OperationElement> needRevIDList = new ArrayList<OperationElement>();
        SOAAttributeName pdmName = new SOAAttributeName(KEY_ITEM_REV);

        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
            if (isRevise() && !isExcepted(elem) && filter.evaluate(elem, pdmName)) {
                /**
                 * Loads items to be revised into memory.
                 */
                Item item = SOAItemHelper.getExistingItem(elem);
                if (item != null) {
                    needRevIDList.add(elem);

                }
            }
        }
        if (!ObjectUtil.isEmpty(needRevIDList)) {
            SOANamingRulePatternManager nrpm = SOAServiceManagerHolder.get().getNamingRulePatternManager();
            nrpm.populateNamingRulePatterns(needRevIDList);
            // nextRevIDs is index-aligned with needRevIDList, so the j-th model gets
            // nextRevIDs[j].
            String[] nextRevIDs = SOAItemHelper.generateNewRevIDs(needRevIDList);
            OperationElement[] elemsForRevise = new OperationElement[needRevIDList.size()];
            needRevIDList.toArray(elemsForRevise);

            for (int j = 0; j < elemsForRevise.length; j++) {
                ((SOAInfo) elemsForRevise[j].getPDMInfo()).setNewItemRevision(nextRevIDs[j]);
                ((SOAInfo) elemsForRevise[j].getPDMInfo()).setItemRevisionInPDMUnknown();
                sm.getSynchronizationHandler().updateStamps(elemsForRevise[j], null);
                LogHolder.debug("Assigned PDM identity ", (SOAInfo) elemsForRevise[j].getPDMInfo(), " to ", elemsForRevise[j]);
            }

            pdmOH.setSaveAction(oc, needRevIDList);
        }
    }

    /**
     * Sets the MFKID from the instruction file property values which are
     * mapped to an mfk property on the given elem's Teamcenter object. If more
     * than one property maps to the same mfk property, the last one is set.
     * 
     * @param elem
     * @param newMfkID
     * @throws CADPDMException
     */
    private void setMFKIDFromPropValues(OperationElement elem, MultiFieldKeyID newMfkID) throws CADPDMException {
        // Its only caller runs it for models that have properties. Standard keywords, empty names
        // or values, and braced values, which become lists, are skipped.
        Properties props = _inputs.getModelProperties(elem.getCADIdentifier());
        Iterator iter = props.entrySet().iterator();

        AttributeValue attrValue = null;

        while (iter.hasNext()) { // Loop over props
            Map.Entry propEntry = (Map.Entry) iter.next();
            String key = (String) propEntry.getKey(), val = (String) propEntry.getValue(), propname = null;
            Object value = null;
            if (_keys.contains(key)) {
                continue; // Skip the standard instruction file keys
            }
            Object[] propAndValue = getPropNameAndValue(key, val);
            propname = (String) propAndValue[0];
            value = propAndValue[1];
            if (!ObjectUtil.isEmpty(propname) && !ObjectUtil.isEmpty(value) && !(value instanceof List)) {
                SOAAttributeName pdmName = new SOAAttributeName(propname);
                Object cadName = new Object();
                attrValue = getAttributeValue(cadName, pdmName, value.toString());
                validateAndAssignMFKAttributeValue(elem, newMfkID, attrValue);
            }
        }
    }

    /**
     * @param elem
     * @param newMfkID
     * @param attrValue
     */
    private void validateAndAssignMFKAttributeValue(OperationElement elem, MultiFieldKeyID newMfkID, AttributeValue attrValue) {
        // Names that are not key properties of this model are ignored. A value equal to the key's
        // current one ignoring case changes nothing, e.g. current ABC and new abc; otherwise the
        // key copy takes the value and the PDM info records the attribute.
        SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();

        if (pdmName != null && SOAAttributeHelper.isMFKAttribute(elem, pdmName)) {
            String value = (attrValue.getValue() != null) ? attrValue.getValue().toString() : null;
            String oldValue = newMfkID.getPropertyValue(pdmName.getPropertyName());

            if (ObjectUtil.isEmpty(oldValue) || !oldValue.equalsIgnoreCase(value)) {
                newMfkID.setPropertyValues(pdmName.getPropertyName(), value);
                ((SOAInfo) elem.getPDMInfo()).setAttribute(attrValue);
            }
        }
    }

    /**
     * Gets the attrvalue object from given cadName, pdmName and string value of
     * teamcenter attribute.
     * 
     * @param cadName
     * @param pdmName
     * @param value
     * @return
     */
    private AttributeValue getAttributeValue(Object cadName, Object pdmName, String value) {
        AttributeInfo attrInfo = new AttributeInfo(cadName, pdmName);
        return new AttributeValue(attrInfo, value);
    }

    /**
     * Returns string property and value from given input key and value.
     * 
     * @param key
     * @param val
     * @return object array, at position zero its propname, and at position
     *         1,value
     */
    private Object[] getPropNameAndValue(String key, String val) {
        // The name is set only for property[...] keys and is null otherwise. A braced value
        // becomes a list of trimmed comma-separated parts, e.g. "{ a, b ,c }" gives [a, b, c]; any
        // other value stays a string.
        Object result[] = new Object[2];
        String pdmName = null;
        Object value = null;
        if (key.startsWith("property[") && key.endsWith("]")) {
            pdmName = key.substring(9, key.length() - 1).trim();
        }
        if (val.startsWith("{") && val.endsWith("}")) {
            String[] valArray = StringUtil.splitToArray(val.substring(1, val.length() - 1).trim(), ",");

            for (int i = 0; i < valArray.length; i++) {
                valArray[i] = valArray[i].trim();
            }
            value = ObjectUtil.asList(valArray);
        } else {
            value = val;
        }
        result[0] = pdmName;
        result[1] = value;

        return result;
    }

    /**
     * Parse the command line arguments.
     * 
     * @param args
     *            Command line arguments.
     * @return Service manager status
     */
    public int setUp(String[] args) {
        // Runs both argument passes for an already registered service manager and returns 1 after
        // a logged or unexpected error; on failure the service manager is shut down except in ETS
        // operations.
        ServiceManager sm = ServiceManagerHolder.get();
        int status = 0;

        try {
            ArgumentParser parser = parseArgumentsBeforeLog(args);
            parseArgumentsAfterLog(parser, this);

        } catch (ReportedException e) {
            // Message has been sent.
            status = 1;
        } catch (Exception e) {
            LogHolder.log(e);
            status = 1;
        } finally {
            // Shut down on failure unless exporting to ETS.
            if (status != 0 && !sm.getOperationType().ETS()) {
                sm.shutdown();
            }
        }
        return status;
    }

    /**
     * In duplicate import mode an auxiliary copier may be set using this method. It
     * cannot be set using command line options. The copier must be set before calling
     * {@link #setUp(String[]) setUp()} and {@link #load() load()}.
     * 
     * @param auxCopier
     *            An auxiliary file copier.
     */
    public void setAuxFileCopier(AuxFileCopier auxCopier) {
        // createAndImportSOA and completeImportOperation use this copier in place of the service
        // manager's.
        _auxCopier = auxCopier;
    }

    /**
     * Removes non-master elements that their master's instruction entries did not name, but keeps
     * elements that existed before this pass, each named instance, and every generic above a named
     * instance, found level by level.
     */
    private void removeInstancesNotInInstructionFile(OperationCollection c, Collection<OperationElement> existingElems)
            throws ProgrammerException, CADPDMException {
        Iterator<OperationElement> iter = c.getIterator();
        Collection<OperationElement> removeElems = new ArrayList<OperationElement>();
        Collection<OperationElement> keepElems = new ArrayList<OperationElement>(existingElems);
        while (iter.hasNext()) {
            OperationElement elem = iter.next();
            if (elem.isMaster()) {
                continue;
            }
            String cadName = elem.getCADIdentifier().getCADName();
            OperationElement master = c.getMaster(elem);
            File file = master.getCADFile().getFile();
            // Instances are matched by their master's file and their CAD name.
            if (!_inputs.isNonMasterInInstructionFile(file, cadName)) {
                removeElems.add(elem);
            } else {
                keepElems.add(elem);
                // Add main master for this nonmaster
                CADIdentifier generic = ServiceManagerHolder.get().getCADOperationHandler().getGenericCadId(elem.getCADIdentifier());
                if (generic != null && !generic.equals(elem.getCADIdentifier())) {
                    OperationElement genericElem = c.get(generic);
                    keepElems.add(genericElem);
                    // get parent of all levels
                    addGenericsForAllLevels(keepElems, c, generic);
                }
            }
        }
        removeInstancesFromCollection(c, removeElems, keepElems);
    }

    /**
     * @param c
     * @param removeElems
     * @param keepElems
     */
    private void removeInstancesFromCollection(OperationCollection c, Collection<OperationElement> removeElems,
            final Collection<OperationElement> keepElems) {
        // The filter returns null for kept elements, so removeAll spares them even when they are
        // in removeElems.
        if (!ObjectUtil.isEmpty(removeElems)) {
            ObjectFilter f = new ObjectFilter() {
                public Object filter(Object obj) {
                    Object result = obj;
                    OperationElement elem = (OperationElement) obj;
                    if (keepElems.contains(elem)) {
                        result = null;
                    }
                    return result;
                }
            };
            c.removeAll(removeElems, f);
        }
    }

    /**
     * @param keepElems
     * @param c
     * @param instance
     * @throws ProgrammerException
     * @throws CADPDMException
     */
    private void addGenericsForAllLevels(Collection<OperationElement> keepElems, OperationCollection c, CADIdentifier instance)
            throws ProgrammerException, CADPDMException {
        // Recursion stops when the CAD handler returns no generic or returns the identifier
        // itself.
        CADIdentifier nextGeneric = ServiceManagerHolder.get().getCADOperationHandler().getGenericCadId(instance);
        if (nextGeneric != null && !nextGeneric.equals(instance)) {
            OperationElement genericElem = c.get(nextGeneric);
            keepElems.add(genericElem);
            addGenericsForAllLevels(keepElems, c, nextGeneric);
        }
    }
}
