/*
 * Answers this integration's settings from the property store that AbstractConfig holds, which the
 * Class constructor fills from ipem.properties. When a key is unset, blank or unreadable, each
 * getter falls back to a built-in default. Most getters follow one pattern: seed a result with the
 * default, hand it to a typed base-class reader such as getBoolean, getApproval or getInt, and
 * catch ConfigurationException so the default survives a parse failure. Some getters fall back on
 * another getter instead, as the per-operation auto-refresh flags do with getIManAutoRefresh.
 * Property policy names come from the service manager's resource bundle, path getters re-root
 * relative paths, and only getPECommand and getPEMessageDirectory throw to their callers.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.gui.ComponentVisibility;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import com.solneno.cadpdm.BOMOption;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.PackState;
import com.solneno.cadpdm.iman.VersionCheckOutType;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.util.StringUtil;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper;
import com.solneno.util.SystemUtil;
import java.io.IOException;
import java.util.Map;

/**
 * One instance serves the SOAConfig, IProConfig and PEConfig interfaces from the same property
 * store. It has no instance fields of its own; every getter reads the store again on each call, so
 * no values are cached in this class.
 */
public class ConfigImpl extends AbstractConfig
        implements SOAConfig, IProConfig, PEConfig {
    /**
     * Integration type text returned by getIntegrationType. getMapFile also passes it, through
     * that getter, to the download helper to find the folder that holds a downloaded map file.
     */
    private static String IMAN_CAD_INTEGRATION_TYPE = "ipem";

    /**
     * Key for the map file path. getMapFile reads the same text as a literal rather than through
     * this constant.
     */
    public static final String MAP_FILE = "map.file";

    /**
     * Key for the identifier map cache path read by getPDMIdentifierMapFile. It is protected, so
     * subclasses can read the same key.
     */
    protected static final String CACHE_FILE = "cache.file";

    /**
     * Family-table rename approval key, read by getIManAutoRenameMasterParents with PROMPT as the
     * default.
     */
    public static final String IMAN_AUTORENAME_MASTER_PARENTS = "iman.autorename.familytable";
    /**
     * Family-table revise approval key, read by getIManAutoReviseMasterParents with PROMPT as the
     * default.
     */
    public static final String IMAN_AUTOREVISE_MASTER_PARENTS = "iman.autorevise.familytable";
    /**
     * Read by getIManPreciseIsImpreciseMaster with a default of false, while the plain
     * iman.preciseisimprecise key defaults to true. Each key is read on its own, so leaving this
     * one unset does not inherit the plain setting.
     */
    public static final String IMAN_PRECISE_IS_IMPRECISE_MASTER = "iman.preciseisimprecise.familytable";

    // preciseness and relationship controls
    public static final String IMAN_PRECISE_RELATION_MASTER = "iman.preciserelation.familytable";
    /**
     * Read by getIManPreciseRelationMasterPreserve, default false.
     */
    public static final String IMAN_PRECISE_RELATION_MASTER_PRESERVE = "iman.preciserelation.familytable.preserve";
    /**
     * Read by getIManVersionRelationCheckInMaster. When this key is unset or unreadable, that
     * getter returns getIManVersionRelationCheckIn instead.
     */
    public static final String IMAN_VERSION_RELATION_CHECKIN_MASTER = "iman.versionrelation.checkin.familytable";
    /**
     * Family-table checkout key. getIManVersionRelationCheckOutMaster reads the same text as a
     * literal and falls back to the plain checkout key when it yields nothing.
     */
    public static final String IMAN_VERSION_RELATION_CHECKOUT_MASTER = "iman.versionrelation.checkout.familytable";

    // property policies
    private static final String CHKMOD_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.chkModPropertyPolicy";
    /**
     * Bundle key whose text getCommitDatasetFilesPropertyPolicy passes to the resource bundle. The
     * policy names live in that bundle, not in ipem.properties.
     */
    private static final String COMMIT_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.commitPropertyPolicy";
    /**
     * Bundle key whose text getCommitDatasetFilesWithBomAttrPropertyPolicy looks up.
     */
    private static final String COMMIT_WITH_BOMATTR_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.commitWithBomAttrPropertyPolicy";
    /**
     * Bundle key whose text getReservationPropertyPolicy looks up.
     */
    private static final String RES_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.reservationPropertyPolicy";
    /**
     * Bundle key whose text getProjectPropertyPolicy looks up.
     */
    private static final String PROJECT_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.projectPropertyPolicy";
    /**
     * Bundle key whose text getSearchPropertyPolicy looks up.
     */
    private static final String SEARCH_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.searchPropertyPolicy";
    /**
     * Bundle key whose text getCreateBOMPropertyPolicy looks up.
     */
    private static final String CREATEBOM_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.createBOMPropertyPolicy";
    /**
     * Bundle key whose text getExpandGRMPropertyPolicy looks up.
     */
    private static final String EXPANDGRM_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.expandGRMPropertyPolicy";
    /**
     * Bundle key whose text getRelDataPolicy looks up.
     */
    private static final String REL_DATA_POLICY = "com.solneno.ipemsoa.ConfigImpl.relDataPropertyPolicy";
    /**
     * Bundle key whose text getTCAttributePolicy looks up.
     */
    private static final String TC_ATTR_POLICY = "com.solneno.ipemsoa.ConfigImpl.attributePropertyPolicy";
    /**
     * Bundle key whose text getETSPropertyPolicy looks up.
     */
    private static final String IPEM_ETS_POLICY = "com.solneno.ipemsoa.ConfigImpl.etsPropertyPolicy";
    /**
     * Bundle key whose text getBOMAttrPolicy looks up.
     */
    private static final String BOM_ATTR_POLICY = "com.solneno.ipemsoa.ConfigImpl.bomAttrPropertyPolicy";

    /**
     * Read by getCheckinAssignItemName, default true.
     */
    public static final String CHECKIN_ASSIGN_ITEMNAME = "checkin.assign.item_name";
    /**
     * Read by getNXDefaultJTName, which passes MODEL$ as its default.
     */
    public static final String CHECKOUT_DIC_NX_DEFAULT_JT_NAME = "checkout.dic.nx.default.jt.name";
    /**
     * Read by getRefreshManagerMode, default true.
     */
    public static final String REFRESHMANAGER_MODE = "refreshmanager.mode";
    public static final String CHECKIN_OWNER_INTEGRATION_IGNORE = "checkin.owner.integration.ignore";
    /**
     * Read by getPEModelSubPartSREPCheck. The constant name and the key text differ, so search for
     * the key text when tracing where it is read.
     */
    public static final String CHECKIN_SUBSTITUTE_PART_SREPS_IGNORE = "checkin.repair.part.sreps";
    /**
     * Read by getEnableArrangementPerformance, default true.
     */
    public static final String ENABLE_ARRANGEMENT_PERFORMANCE = "pr6910690.enable.arrangement.performance";
    
    /**
     * Bundle key whose text getUpdateDirPolicy looks up.
     */
    private static final String MANAGER_POLICY = "com.solneno.ipemsoa.ConfigImpl.managerPropertyPolicy";

    /**
     * Creates an empty instance. To initialize from the properties files use
     * {@link #ConfigImpl(Class)}.
     */
    public ConfigImpl() {
    }

    /**
     * Creates an instance initializing from the ipem.properties file.
     * 
     * @param referenceResource
     *            the reference class passed to the base configuration.
     * @throws ConfigurationException
     *             if the properties cannot be loaded
     */
    public ConfigImpl(Class referenceResource) throws ConfigurationException {
        // The no-argument constructor skips this call, so an instance built that way has no
        // properties file loaded by this class. Its getters then answer from whatever the base
        // class holds.
        super(new String[] { "ipem.properties" }, referenceResource);
    }

    /**
     * Returns whether units are editable on the check in screen. Without an
     * explicit setting, units are editable when no txdpe library helper is
     * available.
     * 
     * @return <code>true</code> if units are editable
     */
    @Override
    public boolean getCheckInUnitsEditable() {
        // Starts false. A failed helper lookup and a ConfigurationException from the outer read
        // both leave units not editable.
        boolean result = false;
        try {
            // The Boolean object form tells an absent setting (null) apart from an explicit false.
            // That difference decides whether the helper probe below runs at all.
            Boolean pref = getBooleanObject("checkin.units.editable");
            if (pref == null) {
                try {
                    // With no explicit setting, units are editable only when the PE service
                    // manager has no DLL helper. A CADPDMException is logged as an error and
                    // leaves the result false.
                    result = PEServiceManagerHolder.get().getPEDLLHelper() == null;
                } catch (CADPDMException e) {
                    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
                }
            } else {
                result = pref.booleanValue();
            }
        } catch (ConfigurationException globalE) {
            // we are fine with the state we are in
        }
        return result;
    }

    @Override
    public String getPDMIdentifierMapFile() {
        // Read through CACHE_FILE. A null or empty value falls back to the bare name ipem.dat
        // below.
        String path = getTrimmed(CACHE_FILE);
        if (ObjectUtil.isEmpty(path)) {
            path = "ipem.dat";
        }

        // Both File objects are built through FileSanitizerImpl rather than with new File, so
        // every candidate path passes through the sanitizer.
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File cache = fileSanitizer.newFileLogError(path);
        // A relative name is re-rooted under the user home directory; for example, the default
        // ipem.dat becomes ipem.dat inside home. An absolute path is kept as given. If no home
        // directory is found, the relative path is returned as it is.
        if (!cache.isAbsolute()) {
            File home = FileUtil.findUserHomeDirectory();
            if (home != null) {
                cache = fileSanitizer.newFileLogError(home, path);
            }
        }
        return cache.getPath();
    }

    @Override
    public String getRegistryFileName() {
        // Asks the base class first and substitutes ipem.txr only when it returns null or empty,
        // so a configured registry name always wins.
        String name = super.getRegistryFileName();
        if (ObjectUtil.isEmpty(name)) {
            name = "ipem.txr";
        }
        return name;
    }

    @Override
    public boolean getIManAddToNewStuff() {
        // Fixed true. No property is read, so configuration cannot change this.
        return true;
    }

    @Override
    public boolean getIManAddOnlyNewToSelected() {
        // Default true, handed to getBoolean as its fallback. A ConfigurationException from the
        // read is swallowed and the default is returned.
        boolean result = true;
        try {
            result = getBoolean("iman.addonlynewtoselected", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameValidate() {
        // Default true for rename validation. A parse failure is swallowed without logging.
        boolean result = true;
        try {
            result = getBoolean("iman.autorename.validate", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameItemID() {
        // Default true for renaming the item id. Unlike the item name setting below, it is on
        // unless configured off.
        boolean result = true;
        try {
            result = getBoolean("iman.autorename.itemid", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameItemName() {
        // Default false, so item names are not renamed unless iman.autorename.itemname is set
        // true.
        boolean result = false;
        try {
            result = getBoolean("iman.autorename.itemname", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameOther() {
        // Default true, paired with the exact-length flag below, which defaults to false.
        boolean result = true;
        try {
            result = getBoolean("iman.autorename.other", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameOtherExactLength() {
        // Default false. Read errors are dropped silently, like the other boolean rename flags.
        boolean result = false;
        try {
            result = getBoolean("iman.autorename.other.exactlength", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public Approval getIManAutoRenameModel() {
        // Default PROMPT. Unlike the boolean getters, a read failure here is logged as a warning
        // with the exception message before the default is returned.
        Approval result = Approval.PROMPT;
        try {
            result = getApproval("iman.autorename.model", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public String getIManAutoRenameModelPattern() {
        // getTrimmed may return null or blank text. Either way the pattern falls back to the
        // literal {item_id}.
        String result = getTrimmed("iman.autorename.model.pattern");
        if (ObjectUtil.isEmpty(result)) {
            result = "{item_id}";
        }
        return result;
    }

    @Override
    public String getIManAutoRenameModelPatternMatchingCadSuffix() {
        // A null or empty setting becomes the empty string, so callers always get non-null text,
        // even when the key is unset.
        String result = getTrimmed("iman.autorename.model.pattern.cad_suffix.match");
        if (ObjectUtil.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    @Override
    public String getIManDrawingValidateItemIDLen() {
        // The length is returned as text and not parsed here. An unset key yields "0", and a
        // non-numeric setting reaches the caller unchecked.
        String result = getTrimmed("iman.autorename.dwg.pattern.match.itemid.len");
        if (ObjectUtil.isEmpty(result)) {
            result = "0";
        }
        return result;
    }

    @Override
    public Approval getIManAutoRenameMasterParents() {
        // Default PROMPT for family-table parents. A read failure is logged as a warning and keeps
        // PROMPT.
        Approval result = Approval.PROMPT;
        try {
            result = getApproval(IMAN_AUTORENAME_MASTER_PARENTS, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public Approval getIManAutoReviseMasterParents() {
        // Same default and logging as the rename variant above, but read from
        // IMAN_AUTOREVISE_MASTER_PARENTS.
        Approval result = Approval.PROMPT;
        try {
            result = getApproval(IMAN_AUTOREVISE_MASTER_PARENTS, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public Approval getIManAutoReviseItem() {
        // Default ALWAYS, unlike the PROMPT defaults of the family-table approvals. A read failure
        // is logged as a warning.
        Approval result = Approval.ALWAYS;
        try {
            result = getApproval("iman.autorevise.item", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean getIManReviseCopy() {
        // Default true. A ConfigurationException is swallowed and true is returned.
        boolean result = true;
        try {
            result = getBoolean("iman.revise.copy", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManReviseKeepDatasets() {
        // Default true, so datasets are kept on revise unless set false.
        boolean result = true;
        try {
            result = getBoolean("iman.revise.keepdatasets", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugCORBA() {
        // Debug switch, default false. Errors are swallowed silently.
        boolean result = false;
        try {
            result = getBoolean("debug.corba", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugJournalServerCalls() {
        // Journal switch, default false. The three getters below control what the journal writes,
        // each also defaulting to false.
        boolean result = false;
        try {
            result = getBoolean("debug.servercalls.journal", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugJournalServerCallsWriteCallStack() {
        // Default false. Read independently of debug.servercalls.journal, so it may be true while
        // the journal switch is off.
        boolean result = false;
        try {
            result = getBoolean("debug.servercalls.journal.callstack", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugJournalServerCallsWriteRequest() {
        // Default false. Read independently of the journal switch.
        boolean result = false;
        try {
            result = getBoolean("debug.servercalls.journal.request", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugJournalServerCallsWriteResponse() {
        // Default false. Read independently of the journal switch.
        boolean result = false;
        try {
            result = getBoolean("debug.servercalls.journal.response", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugProfileServerCalls() {
        // Profiling switch, default false. Its accumulate companion below defaults to true.
        boolean result = false;
        try {
            result = getBoolean("debug.servercalls.profile", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManDebugProfileServerCallsAccumulate() {
        // Default true, unlike the other debug flags. Read independently of the profiling switch.
        boolean result = true;
        try {
            result = getBoolean("debug.servercalls.profile.accumulate", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    /**
     * @return 0 for "never", 1 for "new", 2 for "always"
     */
    @Override
    public int getIManCheckInFolderPrompt() {
        final String alwaysStr = "always";
        final String newStr = "new";
        final String neverStr = "never";
        
        // Starts at 0. The default text passed to getTrimmed is also never, so an unset key maps
        // to 0 without a warning.
        int result = 0;
        String value = getTrimmed("checkin.folder.prompt", neverStr);
        // Matching ignores case; for example, New gives 1 and ALWAYS gives 2.
        if (value.equalsIgnoreCase(newStr)) {
            result = 1;
        } else if (value.equalsIgnoreCase(alwaysStr)) {
            result = 2;
        } else if (!value.equalsIgnoreCase(neverStr)) {
            LogHolder.log(Log.WARNING, "Unrecognized checkin.folder.prompt value: "
                    + value);
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckInFolderShow() {
        // Default OPEN. A read failure is swallowed and keeps OPEN.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("checkin.folder.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckInPrecisionShow() {
        // The key is checkin.configuration.show, not a precision key, so search by that text.
        // Default OPEN.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("checkin.configuration.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManCheckOutInfoPrompt() {
        // Default true. Errors leave the default in place.
        boolean result = true;
        try {
            result = getBoolean("checkout.info.prompt", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckOutNavigationBarShow() {
        // Default OPEN. Errors leave the default in place.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("checkout.navigationbar.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManSyncCAD() {
        // Reads checkout.updatefrombom, although the method name speaks of syncing. Default true.
        boolean result = true;
        try {
            result = getBoolean("checkout.updatefrombom", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckOutOptionsShow() {
        // Reads updatefrombom.options.show rather than a checkout key. Default OPEN.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("updatefrombom.options.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckOutRulesShow() {
        // Default OPEN. Errors are swallowed.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("checkout.rules.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckOutSearchShow() {
        // Default OPEN. Errors are swallowed.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("checkout.search.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManCompareHostNames() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.comparehostnames", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManSharedFileSystem() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.sharedfilesystem", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManPreciseIsImprecise() {
        // Default true. The family-table variant below reads its own key and defaults to false
        // instead.
        boolean result = true;
        try {
            result = getBoolean("iman.preciseisimprecise", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManPreciseIsImpreciseMaster() {
        // Default false. It does not fall back to getIManPreciseIsImprecise when unset.
        boolean result = false;
        try {
            result = getBoolean(IMAN_PRECISE_IS_IMPRECISE_MASTER, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManPreciseBOM() {
        // Null stands for both an unset key and an unreadable one. Both reach the same fallback
        // further down.
        Boolean b = null;
        try {
            // A parse failure is logged as a warning with the key name and leaves b null.
            b = getBooleanObject("iman.precisebom");
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, "Unrecognized ", "iman.precisebom", " value, ", e);
        }
        if (b == null) {
            try {
                String str = null;
                if (!ObjectUtil.isEmpty(str) && str.equalsIgnoreCase("Precise")) {
                    b = Boolean.TRUE;
                }
            } catch (Exception e) {
                LogHolder.log(Log.WARNING, "Error looking up ", "iman.precisebom",
                        " value, ", e);
            }
        }
        // A null b returns true, so an unset or unreadable key means precise BOM is on. Only an
        // explicit false turns it off.
        return b == null ? true : b.booleanValue();
    }

    @Override
    public Approval getIManPreciseBOMAutoRelation() {
        // Fixed NEVER regardless of configuration.
        return Approval.NEVER;
    }

    @Override
    public boolean getIManPreciseBOMPreserve() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.precisebom.preserve", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManPreciseRelation() {
        // Fixed true. getIManPreciseRelationMaster returns this when its own key is unset, so the
        // master setting also ends up true by default.
        return true;
    }

    @Override
    public boolean getIManPreciseRelationPreserve() {
        // Fixed false with no property lookup.
        return false;
    }

    @Override
    public boolean getIManPreciseRelationMaster() {
        // Null covers both unset and unparsable. The parse case is logged first.
        Boolean b = null;
        try {
            b = getBooleanObject(IMAN_PRECISE_RELATION_MASTER);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, "Unrecognized ", IMAN_PRECISE_RELATION_MASTER, " value, ", e);
        }
        // An explicit master value wins. Otherwise the plain relation value applies, which is
        // always true here.
        return b == null ? getIManPreciseRelation() : b.booleanValue();
    }

    @Override
    public boolean getIManPreciseRelationMasterPreserve() {
        // Default false. It does not inherit from getIManPreciseRelationPreserve.
        boolean result = false;
        try {
            result = getBoolean(IMAN_PRECISE_RELATION_MASTER_PRESERVE, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManVersionRelationCheckIn() {
        // Default false. getIManVersionRelationCheckInMaster also returns this when its own key is
        // unset.
        boolean result = false;
        try {
            result = getBoolean("iman.versionrelation.checkin", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManVersionRelationCheckInMaster() {
        Boolean b = null;
        try {
            b = getBooleanObject(IMAN_VERSION_RELATION_CHECKIN_MASTER);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, "Unrecognized ", IMAN_VERSION_RELATION_CHECKIN_MASTER, " value, ", e);
        }
        // For example, with the family-table key unset and iman.versionrelation.checkin=true, this
        // returns true.
        return b == null ? getIManVersionRelationCheckIn() : b.booleanValue();
    }

    @Override
    public VersionCheckOutType getIManVersionRelationCheckOut() {
        // getVersionCheckOutType returns null both for an unset key and for unrecognized text.
        // Both become NONE here.
        VersionCheckOutType result = getVersionCheckOutType("iman.versionrelation.checkout");
        if (result == null) {
            result = VersionCheckOutType.NONE;
        }
        return result;
    }

    @Override
    public VersionCheckOutType getIManVersionRelationCheckOutMaster() {
        // Three-step fallback: the family-table key, then the plain checkout key, then NONE. A
        // family-table value that is present but unrecognized logs a warning and also falls
        // through to the plain key.
        VersionCheckOutType result = getVersionCheckOutType("iman.versionrelation.checkout.familytable");
        if (result == null) {
            result = getVersionCheckOutType("iman.versionrelation.checkout");
        }
        if (result == null) {
            result = VersionCheckOutType.NONE;
        }
        return result;
    }

    @Override
    public int getIManVersionRelationLimit() {
        // -1 is the default handed to getInt. A parse failure is logged as a warning and keeps -1.
        int result = -1;
        try {
            result = getInt("iman.versionrelation.limit", result);
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, x);
        }
        return result;
    }

    @Override
    public String getIManItemTypeDefault() {
        // A null or empty setting yields Item.
        String result = getTrimmed("iman.itemtypedefault");
        return ObjectUtil.isEmpty(result) ? "Item" : result;
    }

    @Override
    public String getIManItemTypeDefaultSaveAs() {
        // A null or empty setting yields existing.
        String result = getTrimmed("iman.itemtypedefault.saveas");
        return ObjectUtil.isEmpty(result) ? "existing" : result;
    }

    @Override
    public String getIManBOMRevisionRuleLatest() {
        // Unlike most string getters, an unset value yields null rather than a default, so callers
        // must handle null.
        String result = getTrimmed("iman.bomrevisionrule.latest");
        return ObjectUtil.isEmpty(result) ? null : result;
    }

    @Override
    public String getIManBOMRevisionRuleDefault() {
        // Also yields null when unset. Callers need their own fallback.
        String result = getTrimmed("iman.bomrevisionruledefault");
        return ObjectUtil.isEmpty(result) ? null : result;
    }

    @Override
    public String getIManBOMRevisionRuleCheckIn() {
        String result = getTrimmed("iman.bomrevisionrule.checkin");
        // A null or empty setting yields Latest Working.
        return ObjectUtil.isEmpty(result) ? "Latest Working" : result;
    }

    @Override
    public boolean getIManBOMRevisionRuleDetail() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.bomrevisionrule.detail", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String[] getIManBOMRevisionRuleAllowed() {
        // Colon-separated list; for example, A:B is split into two entries by
        // StringUtil.splitToArray. The raw value is null when the key is unset, and that null is
        // passed straight to the splitter.
        String allowed = getTrimmed("iman.bomrevisionrule.allowed");
        return StringUtil.splitToArray(allowed, ":");
    }

    @Override
    public boolean getIManQueriesAllClasses() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.queries.allclasses", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManQueriesHidden() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.queries.hidden", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String[] getIManQueriesAllowed() {
        // Same colon-separated split as the revision rule list, with a possibly null input when
        // unset.
        String result = getTrimmed("iman.queries.allowed");
        return StringUtil.splitToArray(result, ":");
    }

    @Override
    public boolean getIManQueriesDefaultValueShow() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.queries.showdefault", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String getIManItemDescriptionDefault() {
        // Uses get rather than getTrimmed, so whitespace is kept. Only null triggers the bundle
        // message fallback; an explicitly empty property returns empty text.
        String result = get("iman.itemdescdefault");
        if (result == null) {
            // Requires the service manager to be set up, since its resource bundle supplies the
            // default description.
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        // If the bundle lookup also gives null, empty text is returned, so callers never receive
        // null.
        return result == null ? "" : result;
    }

    @Override
    public String getIManFolderDescriptionDefault() {
        // Same null-only fallback to the shared bundle message as the item description.
        String result = get("iman.folderdescdefault");
        if (result == null) {
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        return result == null ? "" : result;
    }

    @Override
    public String getIManItemRevDescriptionDefault() {
        // Unlike the item, folder and dataset descriptions, this one has no bundle fallback; unset
        // yields empty text.
        String result = get("iman.itemrevdescdefault");
        return result == null ? "" : result;
    }

    @Override
    public String getIManDatasetDescriptionDefault() {
        // Same null-only fallback to the bundle message as the item and folder descriptions.
        String result = get("iman.datasetdescdefault");
        if (result == null) {
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        return result == null ? "" : result;
    }

    @Override
    public boolean getIManLongNames() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.longnames", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManCheckOutWithExport() {
        // Fixed false. No property is read.
        return false;
    }

    @Override
    public boolean getIManExportIfCheckOut() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.exportifcheckout", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManSyncNavigationBarShow() {
        // Default OPEN. Errors are swallowed.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("update.navigationbar.show", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManSyncRulesShow() {
        // Default OPEN. Errors are swallowed.
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            result = getComponentVisibility("update.rules.show", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManTransformUseLegacy() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.transform.uselegacy", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String getIManItemIDPreview() {
        // Read with get and a literal default, so the value is not trimmed.
        return get("iman.itemid.preview", "XXXXXX");
    }

    @Override
    public boolean getIManAutoRefresh() {
        // Master auto-refresh switch, default true. The five per-operation getters below and
        // getIManBOMUpdateRefresh return it whenever their own key is unset.
        boolean result = true;
        try {
            result = getBoolean("iman.autorefresh", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManAutoRefreshCancelCheckOut() {
        // Null keeps the master switch in charge. A value that cannot be parsed is logged and also
        // leaves null.
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.cancelcheckout");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.cancelcheckout", " value, ", x);
        }

        // An explicit per-operation value wins. Otherwise the master setting decides; for example,
        // iman.autorefresh=false with no cancelcheckout key returns false.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshCheckIn() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.checkin");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.checkin", " value, ", x);
        }

        // Same rule for check-in: its own key if set, otherwise the master switch.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshCheckOut() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.checkout");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.checkout", " value, ", x);
        }

        // Same rule for checkout: its own key if set, otherwise the master switch.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshFolder() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.folder");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.folder", " value, ", x);
        }

        // Same rule for folders: its own key if set, otherwise the master switch.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshSync() {
        Boolean b = null;
        try {
            // The key ends in update, not sync, even though the method name speaks of syncing.
            b = getBooleanObject("iman.autorefresh.update");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.update", " value, ", x);
        }

        // Falls back to the master switch when iman.autorefresh.update is unset or unreadable.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public PackState getIManBOMPack() {
        String pack = "pack";
        String unpack = "unpack";
        String preserve = "preserve";
        // PRESERVE is both the starting result and the default text, so an unset key returns
        // PRESERVE without a warning.
        PackState result = PackState.PRESERVE;
        String value = getTrimmed("iman.bom.pack", preserve);
        // Comparison ignores case; for example, Unpack maps to UNPACK. Any other text, such as
        // none, logs a warning and keeps PRESERVE.
        if (value.equalsIgnoreCase(pack)) {
            result = PackState.PACK;
        } else if (value.equalsIgnoreCase(unpack)) {
            result = PackState.UNPACK;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(Log.WARNING, "Unrecognized iman.bom.pack value: "
                    + value);
        }

        return result;
    }

    @Override
    public Approval getIManBOMPrompt() {
        // Default NEVER. A read failure is logged as a warning with its message.
        Approval result = Approval.NEVER;
        try {
            result = getApproval("iman.bom.prompt", result);
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, x.getMessage());
        }
        return result;
    }

    @Override
    public BOMOption getIManBOMLineAmbiguous() {
        String preserve = "preserve";
        String delete = "delete";
        // DELETE is both the starting result and the default text. Only preserve, in any case,
        // switches to PRESERVE.
        BOMOption result = BOMOption.DELETE;
        String value = getTrimmed("iman.bomline.ambiguous", delete);
        if (value.equalsIgnoreCase(preserve)) {
            result = BOMOption.PRESERVE;
        } else if (!value.equalsIgnoreCase(delete)) {
            LogHolder.log(Log.WARNING,
                    "Unrecognized iman.bomline.ambiguous value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMLineDelete() {
        String preserve = "preserve";
        String delete = "delete";
        // Same shape as the ambiguous-line setting: default DELETE, switched only by preserve.
        BOMOption result = BOMOption.DELETE;
        String value = getTrimmed("iman.bomline.delete", delete);
        if (value.equalsIgnoreCase(preserve)) {
            result = BOMOption.PRESERVE;
        } else if (!value.equalsIgnoreCase(delete)) {
            LogHolder.log(Log.WARNING,
                    "Unrecognized iman.bomline.delete value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMSuppressed() {
        String preserve = "preserve";
        String delete = "delete";
        // The opposite default from the two settings above: PRESERVE, switched only by delete.
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.suppressed", preserve);
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(Log.WARNING,
                    "Unrecognized iman.bomline.suppressed value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMVariantPreserve() {
        String preserve = "preserve";
        String delete = "delete";
        // Default PRESERVE, switched only by delete. Other text is logged and kept as PRESERVE.
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.variant.preserve", preserve);
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(Log.WARNING,
                    "Unrecognized iman.bomline.variant.preserve value: "
                            + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMVariantSuppress() {
        String preserve = "preserve";
        String delete = "delete";
        // Default PRESERVE, switched only by delete. Other text is logged and kept as PRESERVE.
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.variant.suppress", preserve);
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(Log.WARNING,
                    "Unrecognized iman.bomline.variant.suppress value: "
                            + value);
        }

        return result;
    }

    @Override
    public boolean getIManBOMUpdateRefresh() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.updatefrombom");
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, "Unrecognized ",
                    "iman.autorefresh.updatefrombom", " value, ", x);
        }
        // An explicit iman.autorefresh.updatefrombom wins. Otherwise the master auto-refresh
        // switch applies.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManExpandAllLevels() {
        boolean result = false;
        try {
            result = getBoolean("iman.bom.expand.all.levels", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        // The property value is negated on return. An unset or unreadable key returns true, and
        // setting iman.bom.expand.all.levels to true returns false.
        return !result;
    }

    @Override
    public boolean getCADOpenUnsuppress() {
        // Default false. The key sits under updatefrombom.
        boolean result = false;
        try {
            result = getBoolean("updatefrombom.bomline.unsuppress", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManImportRemoteShow() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("iman.importremote.show", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getIManAllRelations() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.allrelations", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String getNXDefaultJTName() {

        String result = "MODEL$";
        // MODEL$ is passed as getTrimmed's default. No emptiness check follows, unlike most string
        // getters, so a blank setting gets no second fallback here.
        result = getTrimmed("checkout.dic.nx.default.jt.name", result);

        return result;
    }

    @Override
    public boolean getCheckInFamilyTablePerformanceMdlCheck() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("checkin.familytable.mdlchk.perf.enable",
                    result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean getCheckOutLevelsPref() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("checkout.levels.enable", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String getIManAutoRenameBOMRevisionRule() {
        // If not set, use Precise

        String result = "Precise Only";
        // The literal default is passed to getTrimmed and applied again when the result is empty,
        // so both null and blank yield Precise Only.
        String revRule = getTrimmed("iman.autorename.bomrevisionrule", result);

        return ObjectUtil.isEmpty(revRule) ? result : revRule;
    }

    @Override
    public String getIManPropertyPolicy() {
        // A configured policy name wins. Only an empty value falls through to the connection's
        // default.
        String result = get("iman.propertypolicy", null);
        if (ObjectUtil.isEmpty(result)) {
            // Requires the service manager to hold a connection of type SOAConnection. Any other
            // type fails the cast, and no connection fails at the method call.
            SOAConnection c = (SOAConnection) ServiceManagerHolder.get()
                    .getPDMConnection();
            result = c.getDefaultPropertyPolicy();
        }
        return result;
    }

    @Override
    public String getCheckModifiedPropertyPolicy() {

        // The policy name is looked up in the service manager's resource bundle by a fixed key, so
        // ipem.properties cannot change it. Nothing is caught, so any failure of the lookup
        // reaches the caller.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.chkModPropertyPolicy");
    }

    @Override
    public String getCommitDatasetFilesPropertyPolicy() {

        // Bundle lookup with the same key text as COMMIT_PROPERTY_POLICY. Nothing here reads
        // ipem.properties.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.commitPropertyPolicy");
    }

    @Override
    public String getReservationPropertyPolicy() {

        // Bundle lookup with the same key text as RES_PROPERTY_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.reservationPropertyPolicy");
    }

    @Override
    public String getProjectPropertyPolicy() {

        // Bundle lookup with the same key text as PROJECT_PROPERTY_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.projectPropertyPolicy");
    }

    @Override
    public String getSearchPropertyPolicy() {

        // Bundle lookup with the same key text as SEARCH_PROPERTY_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.searchPropertyPolicy");
    }

    @Override
    public String getExpandGRMPropertyPolicy() {

        // Bundle lookup with the same key text as EXPANDGRM_PROPERTY_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.expandGRMPropertyPolicy");
    }

    @Override
    public String getRelDataPolicy() {

        // Bundle lookup with the same key text as REL_DATA_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.relDataPropertyPolicy");
    }

    @Override
    public String getCreateBOMPropertyPolicy() {

        // Bundle lookup with the same key text as CREATEBOM_PROPERTY_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.createBOMPropertyPolicy");
    }

    @Override
    public String getETSPropertyPolicy() {

        // Bundle lookup with the same key text as IPEM_ETS_POLICY.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.etsPropertyPolicy");
    }

    @Override
    public Approval getCheckInDrawingDependencies() {
        // Default ALWAYS. A read failure is logged as a warning with its message.
        Approval result = Approval.ALWAYS;
        try {
            result = getApproval("checkin.cadversion.drawing.dependencies",
                    result);
        } catch (ConfigurationException x) {
            LogHolder.log(Log.WARNING, x.getMessage());
        }

        return result;
    }

    @Override
    public String getMapFile() {
        String result = null;
        // Starts from the map.file setting, which a downloaded map replaces below.
        String path = getTrimmed("map.file");
        SOAConfigurationDownloadHelper spm = new SOAConfigurationDownloadHelper ();
        // When the helper reports a downloaded map, the configured path is discarded. It is
        // replaced by ipem.xml inside the download location for this integration type, joined with
        // a literal backslash.
        if ( SOAConfigurationDownloadHelper.isMapFileDownloaded () ) {
            path = spm.getConfigurationFileDownloadLocation ( getIntegrationType() ) + "\\ipem.xml";
        }
        // With no setting and no download, the path falls back to the bare name ipem.xml, which is
        // resolved below.
        if (ObjectUtil.isEmpty(path)) path = "ipem.xml";

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File map = fileSanitizer.newFileLogError(path);
        // If the sanitizer yields null, no resolution happens and the method returns null.
        if (map != null) {
            boolean absolute = map.isAbsolute();
            if (!absolute) {
                // relative paths are resolved against the installation directory
                File install = null;
                try {
                    // If the class directory cannot be found, the IOException is logged and the
                    // relative path is kept and returned as it is.
                    install = FileUtil.findClassDirectory(getClass());
                } catch (IOException e) {
                    LogHolder.log(e);
                }
                if (install != null) {
                    // For example, ipem.xml becomes ipem.xml under the class directory. If the
                    // sanitizer now yields null, the method returns null.
                    map = fileSanitizer.newFileLogError(install, path);
                }
            }
        }
        if (map != null) {
            result = map.getPath();
        }
        return result;
    }

    @Override
    public boolean getRefreshManagerMode() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("refreshmanager.mode", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getIntegrationType() {
        // Always the static integration type text, which getMapFile uses to find the download
        // folder.
        return IMAN_CAD_INTEGRATION_TYPE;
    }

    @Override
    public boolean getDeferredRenameEnableOnOpen() {
        // Default true from the file. overridePropValue may then replace it under the same key.
        boolean result = true;
        try {
            result = getBoolean("checkout.deferredrename.enable", result);
        } catch (ConfigurationException e) {/*does not matter*/}
        // The override must hand back a non-null Boolean for the cast and the unboxing into result
        // to succeed.
        result = (Boolean) overridePropValue
                ( "checkout.deferredrename.enable", result );
        return result;
    }

    @Override
    public boolean getDeferredRenameEnableOnSave() {
        // Same two-stage lookup as the open variant: the file value, then overridePropValue under
        // checkin.deferredrename.enable.
        boolean result = true;
        try {
            result = getBoolean("checkin.deferredrename.enable", result);
        } catch (ConfigurationException e) {/*does not matter*/}
        result = (Boolean) overridePropValue
                ( "checkin.deferredrename.enable", result );
        return result;
    }

    @Override
    public boolean getDeferredRenameUserdataCreateOnSave() {
        // Default true. Unlike the two getters above, no override stage follows.
        boolean result = true;
        try {
            result = getBoolean("checkin.deferredrename.userdata.create", result);
        } catch (ConfigurationException e) { /* does not matter*/ }
        return result;
    }

    @Override
    public boolean getDeferredRenameEnabledByToolkit() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("checkout.deferredrename.toolkit.enable",result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public Integer getMaxOperationBracketTime() {
        // Default 1200. getInt returns an int that is autoboxed back into the Integer result.
        Integer result = new Integer (1200);
        try {
            result = getInt("iman.maxOperationBracketTime",result.intValue());
        } catch (ConfigurationException e) {
            //does not matter
        }
        return result;
    }

    @Override
    public Integer getMaxOperationBracketInactiveTime() {
        // Default 120, autoboxed on return. A parse failure keeps 120 without logging.
        int result = 120;
        try {
            result = getInt("iman.maxOperationBracketInactiveTime", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getProjectEnabled() {
        // Reads project.show, although the method name speaks of enabling. Default true.
        boolean result = true;
        try {
            result = getBoolean("project.show", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getIProCompatibility() {
        // Reads ipro.compatibility.legacy, default false. When true, getPESubTypeEnable skips its
        // own key and reports true.
        boolean result = false;
        try {
            result = getBoolean("ipro.compatibility.legacy", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getIProCompatibilityLimited() {
        // Reads the plain ipro.compatibility key, not the .legacy key that getIProCompatibility
        // reads. Default false.
        boolean result = false;
        try {
            result = getBoolean("ipro.compatibility", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public int getIProCompatibilityNoType() {
        String error = "error";
        String ipem = "ipem";
        String ipro = "ipro";
        // Starts at 1, which the default text ipem also maps to.
        int result = 1;
        String value = getTrimmed("ipro.compatibility.notype", ipem);
        // ipro in any case gives 2. ipem, error, an unset key and unrecognized text all leave 1,
        // and only unrecognized text is logged.
        if (value.equalsIgnoreCase(ipro)) {
            result = 2;
        } else
        if (value.equalsIgnoreCase(ipem)) {
            result = 1;
        } else
        if (value.equalsIgnoreCase(error)) {
            // nothing to do
        } else {
            LogHolder.log(Log.WARNING, "Unrecognized ipro.compatibility.notype value: " + value);
        }
        return result;
    }

    @Override
    public boolean getIProHarnessHasAssembly() {
        boolean result = true;
        try {
            result = getBoolean("ipro.harness.hasassembly", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getIProHarnessHasPart() {
        boolean result = true;
        try {
            result = getBoolean("ipro.harness.haspart", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getPECommand() throws ConfigurationException {
        // A configured command is returned as it is, with no quoting applied.
        String cmd = getTrimmed("pe.command");
        if (ObjectUtil.isEmpty(cmd)) {
            // The environment is consulted only when the property is empty.
            // SystemUtil.getenv(true) supplies the map searched for IPEM_PROE_CMD.
            Map envVars = SystemUtil.getenv(true);
            if (envVars.containsKey("IPEM_PROE_CMD")) {
                cmd = (String) envVars.get("IPEM_PROE_CMD");
                // The variable's value goes through removeQuotesFromStartAndEnd and is then
                // wrapped in exactly one pair of double quotes.
                cmd = StringUtil.removeQuotesFromStartAndEnd(cmd);
                cmd = "\"" + cmd + "\"";
            }
            // When neither the property nor the variable gives a command, the caller gets a
            // ConfigurationException instead of an empty command.
            if (ObjectUtil.isEmpty(cmd)) {
                throw new ConfigurationException(
                        "Command to start Creo must be defined by property pe.command or %IPEM_PROE_CMD% environment variable");
            }
        }
        return cmd;
    }

    @Override
    public String getPEMessageFile() {
        // Uses txd_imanmsg.txt when pe.messagefile is unset.
        return getTrimmed("pe.messagefile", "txd_imanmsg.txt");
    }

    @Override
    public String getPEMessageDirectory() throws ConfigurationException {
        String path = getTrimmed("pe.messagedirectory");
        if (ObjectUtil.isEmpty(path)) {
            try {
                // Fallback: the text subdirectory of the directory this class was found in, joined
                // by FileUtil.join.
                File dir = FileUtil.findClassDirectory(getClass());
                if (dir != null) {
                    path = FileUtil.join(dir.getPath(), "text");
                }
            } catch (Exception e) {
                // Any failure is logged and leaves the path empty. The check below then turns that
                // into an exception.
                LogHolder.log (1, "Cannot find message directory: ", e);
            }
        }
        // Reached with an empty path when neither the property nor the class directory gave one.
        // Unlike most getters, this one throws instead of defaulting.
        if (ObjectUtil.isEmpty(path)) {
            throw new ConfigurationException(
                    "Cannot find Pro/ENGINEER message directory");
        }
        return path;
    }

    @Override
    public Integer getPETimeOut() {
        // Default 90. A parse failure is logged as a warning, and the value is returned as a new
        // Integer.
        int result = 90;
        try {
            result = getInt("pe.timeout", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e);
        }
        return new Integer(result);
    }

    @Override
    public boolean getPEGraphics() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.graphics", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPEIgnoreVersions() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("pe.ignoreversions", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public int getPEPurge() {
        // Default 1. A parse failure is logged as a warning and keeps 1.
        int result = 1;
        try {
            result = getInt("pe.purge", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    @Override
    public boolean getPEErase() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.erase", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPEChangeWorkDir() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("pe.changeworkdir", result);
        } catch (ConfigurationException e) {
            // does not matter.
        }
        return result;
    }

    @Override
    public boolean getPEDesignate() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.designate", result);
        } catch (ConfigurationException e) {
            // does not matter.
        }
        return result;
    }

    @Override
    public boolean getPESaveModified() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.savemodified", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPESimpRepEnable() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("pe.simprep.enable", result);
        }
        catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPESimpRepExclusionsEnable() {
        // Default true, read independently of pe.simprep.enable.
        boolean result = true;
        try {
            result = getBoolean("pe.simprep.exclusions.enable",result);
        }
        catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPESubTypeEnable() {
        boolean result = true;
        try {
            // When legacy IPro compatibility is on, the property is never read and the result
            // stays true. Otherwise the property decides, and it defaults to true when unset.
            if (! getIProCompatibility()) {
                // getIProCompatibility catches its own errors, so only a parse failure of
                // pe.subtype.enable can reach the catch below, and that leaves the result true.
                if (! getBoolean("pe.subtype.enable",result)) {
                    result = false;
                }
            }
        }
        catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPECheckOutAutoSuppress() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.checkout.autosuppress", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getPEUnitsLength() {
        // The default is the CADUnits label at index 14. The value is read with get, so it is not
        // trimmed.
        return get("pe.units.length", CADUnits.getLabel(14));
    }

    @Override
    public String getPEUnitsLengthReference() {
        // Same CADUnits default as the length getter, read from the reference key.
        return get("pe.units.length.reference", CADUnits.getLabel(14));
    }

    @Override
    public int getPEDisplayWait() {
        // Default 1. A parse failure is logged as a warning.
        int result = 1;
        try {
            result = getInt("pe.displaywait", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    @Override
    public Approval getPEModelCheck() {
        // Default PROMPT. A read failure is logged as a warning with its message.
        Approval result = Approval.PROMPT;
        try {
            result = getApproval("pe.modelcheck", result);
        } catch (ConfigurationException e) {
            LogHolder.log( Log.WARNING, e.getMessage() );
        }
        return result;
    }

    @Override
    public boolean getPEModelCheckDefault() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.modelcheck.default", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPEModelCheckShowReport() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.modelcheck.show.report", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPEModelCheckGraphics() {
        // Default false. Errors are swallowed.
        boolean result = false;
        try {
            result = getBoolean("pe.modelcheck.show.graphics", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getPEModelCheckConfig() {
        // Only null maps to empty text. A non-null path goes through the sanitizer, and if that
        // yields null, the original text is returned unchanged. Relative paths are not re-rooted
        // here, unlike in getMapFile.
        String path = getTrimmed("pe.modelcheck.config");
        if (path == null) {
            path = "";
        } else {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File map = fileSanitizer.newFileLogError(path);
            if (map != null) {
                path = map.getPath();
            }
        }
        return path;
    }

    @Override
    public String getPEModelCheckOutput() {
        // Same handling as the config path: null becomes empty, and other paths pass through the
        // sanitizer without being re-rooted.
        String path = getTrimmed("pe.modelcheck.output");
        if (path == null) {
            path = "";
        } else {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File map = fileSanitizer.newFileLogError(path);
            if (map != null) {
                path = map.getPath();
            }
        }
        return path;
    }

    @Override
    public int getPEModelCheckErrors() {
        // Default 0. A parse failure is logged as a warning.
        int result = 0;
        try {
            result = getInt("pe.modelcheck.errors.max", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    @Override
    public int getPEModelCheckWarnings() {
        // Default -1. A parse failure is logged as a warning.
        int result = -1;
        try {
            result = getInt("pe.modelcheck.warnings.max", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    @Override
    public String[] getPEModelCheckValidFieTypes() {
        String[] result = null;
        String defaultVal = "asm:prt:drw";
        // getList receives the colon-separated default asm:prt:drw. How the text is split is up to
        // getList.
        result = getList("pe.modelcheck.validtypes", defaultVal);
        return result;
    }

    @Override
    public boolean getCheckinAssignItemName() {
        // Default true. Unlike the silent getters, a read failure is logged through LogHolder.
        boolean result = true;
        try {
            result = getBoolean("checkin.assign.item_name", result);
        } catch (ConfigurationException e) {
            LogHolder.log(e);
        }
        return result;
    }

    @Override
    public boolean getCheckoutEnableDIC() {
        // Default true. A read failure is logged.
        boolean result = true;
        try {
            result = getBoolean("checkout.dic.enable",result);
        } catch (ConfigurationException e) {
            LogHolder.log(e);
        }
        return result;
    }

    @Override
    public boolean getCheckInModelNameShow() {
        // Default true. A read failure is logged as a warning with its message.
        boolean result = true;
        try {
            result = getBoolean("checkin.modelname.show", result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameConfigurations() {
        // Fixed false. No property is read.
        return false;
    }

    /**
     * Maps a key's text to a VersionCheckOutType by comparing, ignoring case, against each
     * constant's getString form. It returns null both when the key is unset and when the text
     * matches none of NONE, CONFIGURED and SAVED. Only the second case is logged, with the key
     * name, so callers can chain fallbacks on null.
     */
    private VersionCheckOutType getVersionCheckOutType(String name) {
        VersionCheckOutType result = null;
        String value = getTrimmed(name);
        if (value != null) {
            if (value.equalsIgnoreCase(VersionCheckOutType.NONE.getString())) {
                result = VersionCheckOutType.NONE;
            } else if (value.equalsIgnoreCase(VersionCheckOutType.CONFIGURED.getString())) {
                result = VersionCheckOutType.CONFIGURED;
            } else if (value.equalsIgnoreCase(VersionCheckOutType.SAVED.getString())) {
                result = VersionCheckOutType.SAVED;
            } else {
                LogHolder.log(Log.WARNING, "Unrecognized ", name, " value: ", value);
            }
        }
        return result;
    }

    @Override
    public String getTCAttributePolicy() {
        // Bundle lookup with the same key text as TC_ATTR_POLICY. Nothing is caught.
        return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.attributePropertyPolicy");
    }

    @Override
    public boolean getPEModelSubPartSREPCheck() {
        // Reads checkin.repair.part.sreps, the text of CHECKIN_SUBSTITUTE_PART_SREPS_IGNORE.
        // Default false.
        boolean result = false;
        try {
            result = getBoolean("checkin.repair.part.sreps",result);
        } catch (ConfigurationException e) { /* does not matter*/}
        return result;
    }

    @Override
    public boolean getMetacacheEnabled() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean ("iman.metacache.enabled", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getEnableArrangementPerformance() {
        // Default true. The key is the text of ENABLE_ARRANGEMENT_PERFORMANCE.
        boolean result = true;
        try {
            result = getBoolean("pr6910690.enable.arrangement.performance", result) ;
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getBOMAttrPolicy() {
        // Bundle lookup with the same key text as BOM_ATTR_POLICY.
        return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.bomAttrPropertyPolicy");
    }

    @Override
    public boolean getImanBomSetsuppressed() {
        // Default true. Errors are swallowed.
        boolean result = true;
        try {
            result = getBoolean("iman.bom.setsuppressed", result) ;
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public String getUpdateDirPolicy() {
        // Bundle lookup with the same key text as MANAGER_POLICY.
        return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.managerPropertyPolicy");
    }

    @Override
    public String getCommitDatasetFilesWithBomAttrPropertyPolicy() {
        // Bundle lookup with the same key text as COMMIT_WITH_BOMATTR_PROPERTY_POLICY.
        return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.commitWithBomAttrPropertyPolicy");
    }

    @Override
    public boolean getUpdatedirUseCustomPolicy() {
        // Default false. A read failure is logged.
        boolean result = false;
        try {
            result = getBoolean("updatedir.policy.custom",result);
        } catch (ConfigurationException e) {
            LogHolder.log(e);
        }
        return result;
    }

    @Override
    public boolean getCheckinPartAndAssemblySameItemIDAllowed() {
        // Default false. A read failure is logged.
        boolean result = false;
        try {
            result = getBoolean("checkin.partandassembly.same.itemid.allowed",result);
        } catch (ConfigurationException e) {
            LogHolder.log(e);
        }
        return result;
    }

    @Override
    public boolean areCommandsEnabledForCheckoutReminder() {
        // Default true. Unlike the other booleans, a read failure is logged at error level.
        boolean result = true;
        try {
            result = getBoolean("pe.checkout.reminder",result);
        } catch (ConfigurationException e) {
            LogHolder.log(Log.ERROR, e);
        }
        return result;
    }

    @Override
    public String getListCommandsForCheckoutReminder() {
        // A configured list replaces the built-in default entirely. The add and remove getters
        // below read separate keys.
        String result = getTrimmed("pe.checkout.reminder.commands");
        if (ObjectUtil.isEmpty(result)) {
            result = getDefaultListOfCommandsForCheckoutReminder();
        }
        return result;
    }

	// Default colon-separated list of command names used for the checkout reminder.
	public static String getDefaultListOfCommandsForCheckoutReminder(){
		// One colon-separated string built from literals. Each entry except the last carries its
		// trailing colon, so the joined text has no leading or trailing separator. The first line
		// holds two entries joined by +.
		final String commandsForCheckoutReminder = "ProCmd2ndImmDummy:" + "ProCmd3DBoxSelect:"
			    + "ProCmd3rdImmDummy:"
			    + "ProCmdAbzCleanUp:"
			    + "ProCmdAbzFDCurve:"
			    + "ProCmdAbzFDPlane:"
			    + "ProCmdAbzFDPoint:"
			    + "ProCmdAbzFProtrusion:"
			    + "ProCmdAbzFRevolve:"
			    + "ProCmdAbzFSHole:"
			    + "ProCmdAbzPartSetup:"
			    + "ProCmdAbzPreferences:"
			    + "ProCmdAbzViewSetup:"
			    + "ProCmdAddAnnotToCS:"
			    + "ProCmdAddHyperlink:"
			    + "ProCmdAddMilestone:"
			    + "ProCmdAddTraceSketch:"
			    + "ProCmdAdvstyle:"
			    + "ProCmdAETextStyle:"
			    + "ProCmdAnlSctAng:"
			    + "ProCmdAnlSctCrv:"
			    + "ProCmdAnlSctDst:"
			    + "ProCmdAnlSctEnt:"
			    + "ProCmdAnlSctIntrs:"
			    + "ProCmdAnlSctTng:"
			    + "ProCmdAnnotationFeat:"
			    + "ProCmdAOGallery:"
			    + "ProCmdAOGalleryList:"
			    + "ProCmdAONamesDialog:"
			    + "ProCmdAOPatternTable:"
			    + "ProCmdAOScaleModel:"
			    + "ProCmdApplMenuDbgInfo:"
			    + "ProCmdApplySpec:"
			    + "ProCmdAssembleFitting:"
			    + "ProCmdAssemUpdate:"
			    + "ProCmdAsyncActionExecute:"
			    + "ProCmdAsynchModify:"
			    + "ProCmdATBCheckOnActivate:"
			    + "ProCmdATBCheckOnRetrieve:"
			    + "ProCmdATBCheckOnUpdate:"
			    + "ProCmdATBUnLink:"
			    + "ProCmdBlankDieVolume:"
			    + "ProCmdBlankMillVolume:"
			    + "ProCmdBlankMoldVolume:"
			    + "ProCmdBrdWallFlat:"
			    + "ProCmdBrdWallFlatUnat:"
			    + "ProCmdBrdWallTwist:"
			    + "ProCmdCastAssembleDieBlock:"
			    + "ProCmdCastAssembleDieComp:"
			    + "ProCmdCastAssembleFixture:"
			    + "ProCmdCastAssembleGenAssem:"
			    + "ProCmdCastAssembleRefModel:"
			    + "ProCmdCastAssembleSandCore:"
			    + "ProCmdCastAutoDieBlock:"
			    + "ProCmdCastCreateCastRes:"
			    + "ProCmdCastCreateDieBlock:"
			    + "ProCmdCastCreateDieComp:"
			    + "ProCmdCastCreateFixture:"
			    + "ProCmdCastCreateGenAssem:"
			    + "ProCmdCastCreateRefModel:"
			    + "ProCmdCblAddLoc:"
			    + "ProCmdCblAddMultiLoc:"
			    + "ProCmdCblAttachHarn:"
			    + "ProCmdCblAutoDesig:"
			    + "ProCmdCblBundle:"
			    + "ProCmdCblChannel:"
			    + "ProCmdCblChngeLength:"
			    + "ProCmdCblComponent:"
			    + "ProCmdCblCompOps:"
			    + "ProCmdCblCopyHarn:"
			    + "ProCmdCblDelCblPortion:"
			    + "ProCmdCblDelComp:"
			    + "ProCmdCblDelLoc:"
			    + "ProCmdCblDesig:"
			    + "ProCmdCblDispFixLength:"
			    + "ProCmdCblEditMultiLoc:"
			    + "ProCmdCblEditParam:"
			    + "ProCmdCblFixLength:"
			    + "ProCmdCblFixOverallLength:"
			    + "ProCmdCblFreeLength:"
			    + "ProCmdCblHarness:"
			    + "ProCmdCblLocBndlAlgn:"
			    + "ProCmdCblLocByXsec:"
			    + "ProCmdCblLocCnvOffst:"
			    + "ProCmdCblLocFreeHgt:"
			    + "ProCmdCblLocPacking:"
			    + "ProCmdCblLocProp:"
			    + "ProCmdCblLocRmvAllDiam:"
			    + "ProCmdCblLogrefClear:"
			    + "ProCmdCblLogrefCmpr:"
			    + "ProCmdCblLogrefDgm:"
			    + "ProCmdCblLogrefExp:"
			    + "ProCmdCblLogrefImp:"
			    + "ProCmdCblLogrefUpd:"
			    + "ProCmdCblMarker:"
			    + "ProCmdCblModBundle:"
			    + "ProCmdCblModCosm:"
			    + "ProCmdCblModHarn:"
			    + "ProCmdCblModOvrbrd:"
			    + "ProCmdCblNetClrAllTang:"
			    + "ProCmdCblNetClrTang:"
			    + "ProCmdCblNetConnect:"
			    + "ProCmdCblNetDispTang:"
			    + "ProCmdCblNetFixTang:"
			    + "ProCmdCblNetFlipDir:"
			    + "ProCmdCblNetReqPrior:"
			    + "ProCmdCblNetResAllPrior:"
			    + "ProCmdCblNetShare:"
			    + "ProCmdCblNetUnshare:"
			    + "ProCmdCblOverBraid:"
			    + "ProCmdCblParameters:"
			    + "ProCmdCblPath:"
			    + "ProCmdCblPathExtend:"
			    + "ProCmdCblPathRename:"
			    + "ProCmdCblReroute:"
			    + "ProCmdCblRouteCbls:"
			    + "ProCmdCblRouteExit:"
			    + "ProCmdCblRouteNet:"
			    + "ProCmdCblRouteRSNet:"
			    + "ProCmdCblSetup:"
			    + "ProCmdCblShowLength:"
			    + "ProCmdCblSplit:"
			    + "ProCmdCblSpools:"
			    + "ProCmdCblStripTab:"
			    + "ProCmdCblTape:"
			    + "ProCmdCblTerm:"
			    + "ProCmdCblTermTab:"
			    + "ProCmdCblTieWrap:"
			    + "ProCmdCblUndesig:"
			    + "ProCmdCDRSIn:"
			    + "ProCmdCGAcceptChanges:"
			    + "ProCmdCGRemoveNotif:"
			    + "ProCmdCGRestoreNotif:"
			    + "ProCmdChainEndMakeIndep:"
			    + "ProCmdChamferCorner:"
			    + "ProCmdChamferEdge:"
			    + "ProCmdCombStatesAnim:"
			    + "ProCmdCombViewStart:"
			    + "ProCmdCompAssem:"
			    + "ProCmdCompCreate:"
			    + "ProCmdCompInclude:"
			    + "ProCmdCompIntrfc:"
			    + "ProCmdComponentDrag:"
			    + "ProCmdConvertSmtToSolid:"
			    + "ProCmdConvertSolidToSmt:"
			    + "ProCmdConvToCSAConv:"
			    + "ProCmdConvToCSAConvModule:"
			    + "ProCmdConvToCSACopy:"
			    + "ProCmdConvToCSAReuse:"
			    + "ProCmdCosmeticDsgntArea:"
			    + "ProCmdCosmeticEcad:"
			    + "ProCmdCosmeticGroove:"
			    + "ProCmdCosmeticSketch:"
			    + "ProCmdCosmeticThread:"
			    + "ProCmdCpyCombStateCpy:"
			    + "ProCmdCreateAC:"
			    + "ProCmdCreateMolding:"
			    + "ProCmdCrNewVariant:"
			    + "ProCmdCrvFromXsec:"
			    + "ProCmdCutBlendSld:"
			    + "ProCmdCutBlendThn:"
			    + "ProCmdCutExtSld:"
			    + "ProCmdCutExtThn:"
			    + "ProCmdCutFromFileSld:"
			    + "ProCmdCutFromFileThn:"
			    + "ProCmdCutGenBlendSld:"
			    + "ProCmdCutGenBlendThn:"
			    + "ProCmdCutHelicSwpSld:"
			    + "ProCmdCutHelicSwpThn:"
			    + "ProCmdCutProjBlendSld:"
			    + "ProCmdCutProjBlendThn:"
			    + "ProCmdCutRevSld:"
			    + "ProCmdCutRevThn:"
			    + "ProCmdCutSecToSrfSld:"
			    + "ProCmdCutSrfToSrfSld:"
			    + "ProCmdCutSwpBlnSld:"
			    + "ProCmdCutSwpBlnThn:"
			    + "ProCmdCutSwpSld:"
			    + "ProCmdCutSwpThn:"
			    + "ProCmdCutUseQltSld:"
			    + "ProCmdCutUseQltThn:"
			    + "ProCmdCutVarSecSwpSld:"
			    + "ProCmdCutVarSecSwpThn:"
			    + "ProCmdDataShrCopyGeom:"
			    + "ProCmdDataShrCutOut:"
			    + "ProCmdDataShrExtCopyGeom:"
			    + "ProCmdDataShrExtCutOut:"
			    + "ProCmdDataShrExtInherit:"
			    + "ProCmdDataShrExtMerge:"
			    + "ProCmdDataShrExtShrinkwrap:"
			    + "ProCmdDataShrInheritance:"
			    + "ProCmdDataShrMerge:"
			    + "ProCmdDataShrPublishGeom:"
			    + "ProCmdDataShrShrinkwrap:"
			    + "ProCmdDatumAnalysis:"
			    + "ProCmdDatumAxis:"
			    + "ProCmdDatumCsys:"
			    + "ProCmdDatumCurve:"
			    + "ProCmdDatumEvaluate:"
			    + "ProCmdDatumGraph:"
			    + "ProCmdDatumOffsetPlanes:"
			    + "ProCmdDatumPlane:"
			    + "ProCmdDatumPoint:"
			    + "ProCmdDatumPointField:"
			    + "ProCmdDatumPointGeneral:"
			    + "ProCmdDatumPointOffsetCSys:"
			    + "ProCmdDatumRefer:"
			    + "ProCmdDatumRibbon:"
			    + "ProCmdDatumSketCurve:"
			    + "ProCmdDefDatumCsys:"
			    + "ProCmdDefStdHoseLib:"
			    + "ProCmdDelDieVol:"
			    + "ProCmdDeleteFittingGrp:"
			    + "ProCmdDelMillSrf:"
			    + "ProCmdDelMillVol:"
			    + "ProCmdDelMoldVol:"
			    + "ProCmdDelPrtSrf:"
			    + "ProCmdDgmAddCblSymbol:"
			    + "ProCmdDgmAddViewCompGrp:"
			    + "ProCmdDgmAddViewMVC:"
			    + "ProCmdDgmCblAddWires:"
			    + "ProCmdDgmCblRemWires:"
			    + "ProCmdDgmChangeSpool:"
			    + "ProCmdDgmChgCurCblSpool:"
			    + "ProCmdDgmChgCurWireSpool:"
			    + "ProCmdDgmCompGrpGallery:"
			    + "ProCmdDgmCrButtSplice:"
			    + "ProCmdDgmCrCable:"
			    + "ProCmdDgmCrCompGrp:"
			    + "ProCmdDgmCrCompGrpView:"
			    + "ProCmdDgmCrHway:"
			    + "ProCmdDgmCrInlConn:"
			    + "ProCmdDgmCrLadder:"
			    + "ProCmdDgmCrMVComp:"
			    + "ProCmdDgmCrMVConn:"
			    + "ProCmdDgmCrPrmConn:"
			    + "ProCmdDgmCrRail:"
			    + "ProCmdDgmCrSVComp:"
			    + "ProCmdDgmCrSVConn:"
			    + "ProCmdDgmCrThroughSplice:"
			    + "ProCmdDgmCrWire:"
			    + "ProCmdDgmDefineMVComp:"
			    + "ProCmdDgmDefineMVConn:"
			    + "ProCmdDgmDelJog:"
			    + "ProCmdDgmDirection:"
			    + "ProCmdDgmElecParams:"
			    + "ProCmdDgmFmtRungLabels:"
			    + "ProCmdDgmHwayAddWires:"
			    + "ProCmdDgmHwayRemWires:"
			    + "ProCmdDgmInfoCompGrp:"
			    + "ProCmdDgmInfoMVC:"
			    + "ProCmdDgmLogicalRef:"
			    + "ProCmdDgmOAElecParams:"
			    + "ProCmdDgmParameters:"
			    + "ProCmdDgmParamsByPattern:"
			    + "ProCmdDgmPopElecParams:"
			    + "ProCmdDgmPopRmBreaks:"
			    + "ProCmdDgmRefZones:"
			    + "ProCmdDgmRerouteWires:"
			    + "ProCmdDgmRmBreaks:"
			    + "ProCmdDgmSpools:"
			    + "ProCmdDgmTermTable:"
			    + "ProCmdDgmUpdLabels:"
			    + "ProCmdDieOpening:"
			    + "ProCmdDieVolEditDef:"
			    + "ProCmdDieVolume:"
			    + "ProCmdDimMakeIndep:"
			    + "ProCmdDndAsm:"
			    + "ProCmdDndUdf:"
			    + "ProCmdDraft:"
			    + "ProCmdDraftOffset:"
			    + "ProCmdDrillGroup:"
			    + "ProCmdDrvDimAE:"
			    + "ProCmdDrwModels:"
			    + "ProCmdDrwModelsSub:"
			    + "ProCmdDrwSetup:"
			    + "ProCmdDrwTolStd:"
			    + "ProCmdDrwTreeShowLyrs:"
			    + "ProCmdDtlChangeReference:"
			    + "ProCmdDtlCopyTextStyle:"
			    + "ProCmdDtlCreateRadWitness:"
			    + "ProCmdDtlFlipArrows:"
			    + "ProCmdDtlFlipText:"
			    + "ProCmdDtlInsFreeNote:"
			    + "ProCmdDtlInsLeaderNote:"
			    + "ProCmdDtlInsNormLdrNote:"
			    + "ProCmdDtlInsOffsetNote:"
			    + "ProCmdDtlInsOnItemNote:"
			    + "ProCmdDtlInsTanLdrNote:"
			    + "ProCmdDtlLabelAngTol1:"
			    + "ProCmdDtlLabelAngTol2:"
			    + "ProCmdDtlLabelAngTol3:"
			    + "ProCmdDtlLabelAngTol4:"
			    + "ProCmdDtlLabelAngTol5:"
			    + "ProCmdDtlLabelAngTol6:"
			    + "ProCmdDtlLabelDate:"
			    + "ProCmdDtlLabelDwgName:"
			    + "ProCmdDtlLabelFormatSize:"
			    + "ProCmdDtlLabelLinTol1:"
			    + "ProCmdDtlLabelLinTol2:"
			    + "ProCmdDtlLabelLinTol3:"
			    + "ProCmdDtlLabelLinTol4:"
			    + "ProCmdDtlLabelLinTol5:"
			    + "ProCmdDtlLabelLinTol6:"
			    + "ProCmdDtlLabelModelName:"
			    + "ProCmdDtlLabelScale:"
			    + "ProCmdDtlLabelSheetName:"
			    + "ProCmdDtlLabelSheetNumber:"
			    + "ProCmdDtlLabelTime:"
			    + "ProCmdDtlLabelTotalSheets:"
			    + "ProCmdDtlLabelType:"
			    + "ProCmdDtlModifyTextStyle:"
			    + "ProCmdDtlNoteAddLeader:"
			    + "ProCmdDtlNoteAttFree:"
			    + "ProCmdDtlNoteAttLeader:"
			    + "ProCmdDtlNoteAttNormLdr:"
			    + "ProCmdDtlNoteAttOffset:"
			    + "ProCmdDtlNoteAttOnItem:"
			    + "ProCmdDtlNoteAttTanLdr:"
			    + "ProCmdDtlOptions:"
			    + "ProCmdDtlOriginDown:"
			    + "ProCmdDtlOriginUp:"
			    + "ProCmdDtlSetBotOrigJustify:"
			    + "ProCmdDtlSetBottomJustify:"
			    + "ProCmdDtlSetCenterJustify:"
			    + "ProCmdDtlSetCurTextStyle:"
			    + "ProCmdDtlSetLeftJustify:"
			    + "ProCmdDtlSetMiddleJustify:"
			    + "ProCmdDtlSetRightJustify:"
			    + "ProCmdDtlSetTextColor:"
			    + "ProCmdDtlSetTextFont:"
			    + "ProCmdDtlSetTextHeight:"
			    + "ProCmdDtlSetTopJustify:"
			    + "ProCmdDtlShowAsLinear:"
			    + "ProCmdDtlTextEditor:"
			    + "ProCmdDtlTextFromFile:"
			    + "ProCmdDtlTextSaveToFile:"
			    + "ProCmdDtlToggleBold:"
			    + "ProCmdDtlToggleBoxedText:"
			    + "ProCmdDtlToggleItalic:"
			    + "ProCmdDtlToggleSubscript:"
			    + "ProCmdDtlToggleSuperscript:"
			    + "ProCmdDtlToggleUnderline:"
			    + "ProCmdDtlTreeEraseAnnot:"
			    + "ProCmdDtlTreeRemoveAnnot:"
			    + "ProCmdDtlTreeUneraseAnnot:"
			    + "ProCmdDtlTxtSymGalleryList:"
			    + "ProCmdDtmTrgAnnotFeat:"
			    + "ProCmdDToolsAnalDef:"
			    + "ProCmdDToolsAnlDisp:"
			    + "ProCmdDToolsCmdanl:"
			    + "ProCmdDToolsCndClass:"
			    + "ProCmdDToolsCreepage:"
			    + "ProCmdDToolsCrvAnal:"
			    + "ProCmdDToolsDieface:"
			    + "ProCmdDToolsErgoBiomech:"
			    + "ProCmdDToolsErgoCarry:"
			    + "ProCmdDToolsErgoComfort:"
			    + "ProCmdDToolsErgoLift:"
			    + "ProCmdDToolsErgoN91:"
			    + "ProCmdDToolsErgoPush:"
			    + "ProCmdDToolsErgoRula:"
			    + "ProCmdDToolsExcel:"
			    + "ProCmdDToolsExtern:"
			    + "ProCmdDToolsMathcad:"
			    + "ProCmdDToolsMdlAnal:"
			    + "ProCmdDToolsMeasure:"
			    + "ProCmdDToolsMechanica:"
			    + "ProCmdDToolsMOpt:"
			    + "ProCmdDToolsMotion:"
			    + "ProCmdDToolsOptim:"
			    + "ProCmdDToolsPMonitor:"
			    + "ProCmdDToolsPrime:"
			    + "ProCmdDToolsSens:"
			    + "ProCmdDToolsSpark:"
			    + "ProCmdDToolsSrfAnal:"
			    + "ProCmdDToolsStat:"
			    + "ProCmdDToolsTolAnl:"
			    + "ProCmdDToolsUDM:"
			    + "ProCmdDwg2dViewMenu:"
			    + "ProCmdDwgActiveModelView:"
			    + "ProCmdDwgActMdlVwFromDlg:"
			    + "ProCmdDwgAddBomBalloon:"
			    + "ProCmdDwgAddItemRelView:"
			    + "ProCmdDwgAddModel:"
			    + "ProCmdDwgAddRefBalloons:"
			    + "ProCmdDwgAddRefBalloonsOA:"
			    + "ProCmdDwgAddSheetOverlay:"
			    + "ProCmdDwgAddTmpltView:"
			    + "ProCmdDwgAddView:"
			    + "ProCmdDwgAddViewArrows:"
			    + "ProCmdDwgAddViewOverlay:"
			    + "ProCmdDwgAddXsecArrows:"
			    + "ProCmdDwgAlignDims:"
			    + "ProCmdDwgAlignView:"
			    + "ProCmdDwgAutoCrOrdDim:"
			    + "ProCmdDwgAutoCrRefOrdDim:"
			    + "ProCmdDwgCaseStudy:"
			    + "ProCmdDwgCEImportCancel:"
			    + "ProCmdDwgCEImportOK:"
			    + "ProCmdDwgChangeFont:"
			    + "ProCmdDwgCleanBlns:"
			    + "ProCmdDwgCleanBlnsRMB:"
			    + "ProCmdDwgCleanDims:"
			    + "ProCmdDwgClear:"
			    + "ProCmdDwgClipDimWitLines:"
			    + "ProCmdDwgCompare:"
			    + "ProCmdDwgComponentDisplay:"
			    + "ProCmdDwgConvVwtoDrftGrp:"
			    + "ProCmdDwgCopyOtherdwg:"
			    + "ProCmdDwgCopyRep:"
			    + "ProCmdDwgCrActDimNote:"
			    + "ProCmdDwgCrChamferDim:"
			    + "ProCmdDwgCreate3DAxis:"
			    + "ProCmdDwgCreate3DDatum:"
			    + "ProCmdDwgCreateBallon:"
			    + "ProCmdDwgCreateDPMState:"
			    + "ProCmdDwgCreateDraftAxis:"
			    + "ProCmdDwgCreateDrftDatum:"
			    + "ProCmdDwgCreateDtlsetup:"
			    + "ProCmdDwgCreateGroup:"
			    + "ProCmdDwgCreateIGESGroup:"
			    + "ProCmdDwgCreateNote:"
			    + "ProCmdDwgCreateRep:"
			    + "ProCmdDwgCreateSurfFin:"
			    + "ProCmdDwgCreateSymLine:"
			    + "ProCmdDwgCrFilledArea:"
			    + "ProCmdDwgCrGtolBasicDim:"
			    + "ProCmdDwgCrGtolInspDim:"
			    + "ProCmdDwgCrGtolMakeTarg:"
			    + "ProCmdDwgCrGtolSetDtm:"
			    + "ProCmdDwgCrGtolSpecTol:"
			    + "ProCmdDwgCrNode:"
			    + "ProCmdDwgCrOrdDim:"
			    + "ProCmdDwgCrPictureFile:"
			    + "ProCmdDwgCrRefOrdDim:"
			    + "ProCmdDwgCrRefStdCRDim:"
			    + "ProCmdDwgCrRefStdDiaFmtDim:"
			    + "ProCmdDwgCrRefStdNRDim:"
			    + "ProCmdDwgCrRefStdRadFmtDim:"
			    + "ProCmdDwgCrSnapLine:"
			    + "ProCmdDwgCrStdComRefDim:"
			    + "ProCmdDwgCrStdDiaFmtDim:"
			    + "ProCmdDwgCrStdNewRefDim:"
			    + "ProCmdDwgCrStdRadFmtDim:"
			    + "ProCmdDwgCrSymDefine:"
			    + "ProCmdDwgCrSymDelete:"
			    + "ProCmdDwgCrSymDir:"
			    + "ProCmdDwgCrSymInstance:"
			    + "ProCmdDwgCrSymInstCust:"
			    + "ProCmdDwgCrSymRedefine:"
			    + "ProCmdDwgCrSymShowName:"
			    + "ProCmdDwgCrSymWrite:"
			    + "ProCmdDwgCrZRadDim:"
			    + "ProCmdDwgDebugInfo:"
			    + "ProCmdDwgDeclare:"
			    + "ProCmdDwgDefaultWitLine:"
			    + "ProCmdDwgDelAllOverlays:"
			    + "ProCmdDwgDelBrks:"
			    + "ProCmdDwgDeleteDPMState:"
			    + "ProCmdDwgDeleteIGESGroup:"
			    + "ProCmdDwgDeleteRep:"
			    + "ProCmdDwgDeleteView:"
			    + "ProCmdDwgDeleteXsec:"
			    + "ProCmdDwgDelJog:"
			    + "ProCmdDwgDelMany:"
			    + "ProCmdDwgDelMany2:"
			    + "ProCmdDwgDelModel:"
			    + "ProCmdDwgDelOverlay:"
			    + "ProCmdDwgDelViewArrows:"
			    + "ProCmdDwgDesignate:"
			    + "ProCmdDwgDivide:"
			    + "ProCmdDwgDraftGrid:"
			    + "ProCmdDwgDraftGroup:"
			    + "ProCmdDwgDraftViewAdd:"
			    + "ProCmdDwgDraftViewRem:"
			    + "ProCmdDwgDtlAlign:"
			    + "ProCmdDwgDtlBreak:"
			    + "ProCmdDwgDtlClip:"
			    + "ProCmdDwgDtlFlipArrow:"
			    + "ProCmdDwgDtlMakeJog:"
			    + "ProCmdDwgDtlMove:"
			    + "ProCmdDwgDtlMoveText:"
			    + "ProCmdDwgDtlReroute:"
			    + "ProCmdDwgDtlSwitchView:"
			    + "ProCmdDwgEdgeDisplay:"
			    + "ProCmdDwgEditArcDiam:"
			    + "ProCmdDwgEditDPM:"
			    + "ProCmdDwgEditDPMState:"
			    + "ProCmdDwgEditGroup:"
			    + "ProCmdDwgEditIGESGroup:"
			    + "ProCmdDwgEditOLEobject:"
			    + "ProCmdDwgEditRptSymbol:"
			    + "ProCmdDwgEditValue:"
			    + "ProCmdDwgErase:"
			    + "ProCmdDwgEraseCosmetic:"
			    + "ProCmdDwgEraseCrossHatches:"
			    + "ProCmdDwgEraseIntrWitLine:"
			    + "ProCmdDwgEraseToolPath:"
			    + "ProCmdDwgEraseView:"
			    + "ProCmdDwgEraseWitnessLine:"
			    + "ProCmdDwgExecuteRep:"
			    + "ProCmdDwgExplGroup:"
			    + "ProCmdDwgFileProperties:"
			    + "ProCmdDwgFillHatched:"
			    + "ProCmdDwgFillSolid:"
			    + "ProCmdDwgFlipArrows:"
			    + "ProCmdDwgFlipDtmWline:"
			    + "ProCmdDwgFlipHalfArrow:"
			    + "ProCmdDwgFlipXsec:"
			    + "ProCmdDwgFontManagement:"
			    + "ProCmdDwgFormatPainter:"
			    + "ProCmdDwgFormatParagraph:"
			    + "ProCmdDwgGotoSheet:"
			    + "ProCmdDwgGraph:"
			    + "ProCmdDwgHatchFill:"
			    + "ProCmdDwgHoleTable:"
			    + "ProCmdDwgIgesGroup:"
			    + "ProCmdDwgImmediateDelete:"
			    + "ProCmdDwgImpAppend:"
			    + "ProCmdDwgInfoRep:"
			    + "ProCmdDwgIntegrate:"
			    + "ProCmdDwgIntersect:"
			    + "ProCmdDwgLayRegen:"
			    + "ProCmdDwgLinOrd:"
			    + "ProCmdDwgListDPMState:"
			    + "ProCmdDwgListIGESGroup:"
			    + "ProCmdDwgLocGrid:"
			    + "ProCmdDwgLockAnnotation:"
			    + "ProCmdDwgLockDimMovement:"
			    + "ProCmdDwgLockViewMovement:"
			    + "ProCmdDwgMdlDispHilite:"
			    + "ProCmdDwgMdlDispNormal:"
			    + "ProCmdDwgMemberDisp:"
			    + "ProCmdDwgMerge:"
			    + "ProCmdDwgMirrorCopy:"
			    + "ProCmdDwgModArrowStyle:"
			    + "ProCmdDwgModAtt:"
			    + "ProCmdDwgModChangeSpool:"
			    + "ProCmdDwgModColor:"
			    + "ProCmdDwgModConnector:"
			    + "ProCmdDwgModDatumAxis:"
			    + "ProCmdDwgModDiamDimType:"
			    + "ProCmdDwgModDigits:"
			    + "ProCmdDwgModDimension:"
			    + "ProCmdDwgModDimScheme:"
			    + "ProCmdDwgModDimTypeCoord:"
			    + "ProCmdDwgModelGrid:"
			    + "ProCmdDwgModExplodeSym:"
			    + "ProCmdDwgModExplView:"
			    + "ProCmdDwgModGeomTol:"
			    + "ProCmdDwgModGrid:"
			    + "ProCmdDwgModifyDtlsetup:"
			    + "ProCmdDwgModifyTolTable:"
			    + "ProCmdDwgModLineStyle:"
			    + "ProCmdDwgModOrientation:"
			    + "ProCmdDwgModParamDisplay:"
			    + "ProCmdDwgModParameter:"
			    + "ProCmdDwgModPerspDiam:"
			    + "ProCmdDwgModPerspDist:"
			    + "ProCmdDwgModPinSequence:"
			    + "ProCmdDwgModSize:"
			    + "ProCmdDwgModSnapSpace:"
			    + "ProCmdDwgModTextCurStyle:"
			    + "ProCmdDwgModTextFullNote:"
			    + "ProCmdDwgModTextHeight:"
			    + "ProCmdDwgModTextLdrType:"
			    + "ProCmdDwgModTextLine:"
			    + "ProCmdDwgModTextStyle:"
			    + "ProCmdDwgModTextStyleLib:"
			    + "ProCmdDwgModValue:"
			    + "ProCmdDwgModViewAlign:"
			    + "ProCmdDwgModViewBdy:"
			    + "ProCmdDwgModViewName:"
			    + "ProCmdDwgModViewOrt:"
			    + "ProCmdDwgModViewRefPnt:"
			    + "ProCmdDwgModViewScale:"
			    + "ProCmdDwgModViewState:"
			    + "ProCmdDwgModViewTmplt:"
			    + "ProCmdDwgModViewType:"
			    + "ProCmdDwgModViewZclip:"
			    + "ProCmdDwgModWitLineDisp:"
			    + "ProCmdDwgModXhatch:"
			    + "ProCmdDwgMoveCopySheet:"
			    + "ProCmdDwgMoveCopySheets:"
			    + "ProCmdDwgMoveMany:"
			    + "ProCmdDwgMoveOverlay:"
			    + "ProCmdDwgMoveSheet:"
			    + "ProCmdDwgMoveSpec:"
			    + "ProCmdDwgMoveToSheet:"
			    + "ProCmdDwgMoveView:"
			    + "ProCmdDwgNewSheets:"
			    + "ProCmdDwgNominalValue:"
			    + "ProCmdDwgOAOffsetEnts:"
			    + "ProCmdDwgOAUseEdge:"
			    + "ProCmdDwgOffsetEnts:"
			    + "ProCmdDwgOpenOLEobject:"
			    + "ProCmdDwgOrdLin:"
			    + "ProCmdDwgOverlay:"
			    + "ProCmdDwgPageSetup:"
			    + "ProCmdDwgParameters:"
			    + "ProCmdDwgPauseShowErase:"
			    + "ProCmdDwgPipDispStyle:"
			    + "ProCmdDwgPipInfo:"
			    + "ProCmdDwgPipSymSlope:"
			    + "ProCmdDwgPlayOLEobject:"
			    + "ProCmdDwgPopAOInsertJog:"
			    + "ProCmdDwgPopCreateRadWl:"
			    + "ProCmdDwgPopEditAtt:"
			    + "ProCmdDwgPopFlipText:"
			    + "ProCmdDwgPopGeneralView:"
			    + "ProCmdDwgPopInsertBreak:"
			    + "ProCmdDwgPopInsertJog:"
			    + "ProCmdDwgPopRemoveBreak:"
			    + "ProCmdDwgPopRemoveJog:"
			    + "ProCmdDwgPopSkewDrag:"
			    + "ProCmdDwgPopTrimToBound:"
			    + "ProCmdDwgPopupDelJog:"
			    + "ProCmdDwgProcessDisp:"
			    + "ProCmdDwgProcessDisplay:"
			    + "ProCmdDwgProgram:"
			    + "ProCmdDwgProperties:"
			    + "ProCmdDwgPubCloseExportPvw:"
			    + "ProCmdDwgPubClosePreview:"
			    + "ProCmdDwgPubExport:"
			    + "ProCmdDwgPubPreview:"
			    + "ProCmdDwgPubPreviewClose:"
			    + "ProCmdDwgPubPreviewOpen:"
			    + "ProCmdDwgPubPrint:"
			    + "ProCmdDwgPubPublish:"
			    + "ProCmdDwgPubSetDeliverable:"
			    + "ProCmdDwgPubSettings:"
			    + "ProCmdDwgRedefineRep:"
			    + "ProCmdDwgRegenDraft:"
			    + "ProCmdDwgRegenModel:"
			    + "ProCmdDwgRelateAddItems:"
			    + "ProCmdDwgRelateRemItems:"
			    + "ProCmdDwgRelations:"
			    + "ProCmdDwgRelToObj:"
			    + "ProCmdDwgRelToView:"
			    + "ProCmdDwgRemItemRelView:"
			    + "ProCmdDwgRemoveFromGroup:"
			    + "ProCmdDwgRemoveSheets:"
			    + "ProCmdDwgRemSimpRep:"
			    + "ProCmdDwgRenameAnnot:"
			    + "ProCmdDwgRenameSheet:"
			    + "ProCmdDwgRenameXsec:"
			    + "ProCmdDwgRepeatLastFormat:"
			    + "ProCmdDwgReplaceModel:"
			    + "ProCmdDwgReplaceXsec:"
			    + "ProCmdDwgRepresentation:"
			    + "ProCmdDwgRescale:"
			    + "ProCmdDwgRestoreAxisSegs:"
			    + "ProCmdDwgResumeGroup:"
			    + "ProCmdDwgResumeShowErase:"
			    + "ProCmdDwgResumeView:"
			    + "ProCmdDwgRetrDtlsetup:"
			    + "ProCmdDwgRetrModels:"
			    + "ProCmdDwgRetrTolTable:"
			    + "ProCmdDwgReturnToGroup:"
			    + "ProCmdDwgRMBMoveSpec:"
			    + "ProCmdDwgRotate:"
			    + "ProCmdDwgSaveDtlsetup:"
			    + "ProCmdDwgSaveTolTable:"
			    + "ProCmdDwgSelectAllSheets:"
			    + "ProCmdDwgSequence:"
			    + "ProCmdDwgSetAddModel:"
			    + "ProCmdDwgSetAddRep:"
			    + "ProCmdDwgSetAsBaseline:"
			    + "ProCmdDwgSetCurView:"
			    + "ProCmdDwgSetDefRelView:"
			    + "ProCmdDwgSetModel:"
			    + "ProCmdDwgSetModelState:"
			    + "ProCmdDwgSetTolClass:"
			    + "ProCmdDwgSetTolStd:"
			    + "ProCmdDwgShipNotes:"
			    + "ProCmdDwgShowAllAnnots:"
			    + "ProCmdDwgShowAsLinear:"
			    + "ProCmdDwgShowAxis:"
			    + "ProCmdDwgShowCrossHatches:"
			    + "ProCmdDwgShowDims:"
			    + "ProCmdDwgShowErase:"
			    + "ProCmdDwgShowTolTable:"
			    + "ProCmdDwgShowToolPath:"
			    + "ProCmdDwgShowWitnessLine:"
			    + "ProCmdDwgShtAdd:"
			    + "ProCmdDwgShtCopyProc:"
			    + "ProCmdDwgShtFmtAdd:"
			    + "ProCmdDwgShtFmtBlank:"
			    + "ProCmdDwgShtFmtList:"
			    + "ProCmdDwgShtFmtRem:"
			    + "ProCmdDwgShtFmtUnBlk:"
			    + "ProCmdDwgShtRem:"
			    + "ProCmdDwgShtSwSOnly:"
			    + "ProCmdDwgShtSwSTrans:"
			    + "ProCmdDwgSket3PntArc:"
			    + "ProCmdDwgSket3TFillet:"
			    + "ProCmdDwgSketAbs:"
			    + "ProCmdDwgSketActivate:"
			    + "ProCmdDwgSketAngle:"
			    + "ProCmdDwgSketChain:"
			    + "ProCmdDwgSketChamfer:"
			    + "ProCmdDwgSketCircle:"
			    + "ProCmdDwgSketCnstrCirc:"
			    + "ProCmdDwgSketCnstrLine:"
			    + "ProCmdDwgSketCntEndArc:"
			    + "ProCmdDwgSketEditSpline:"
			    + "ProCmdDwgSketElpsCnt:"
			    + "ProCmdDwgSketElpsEnds:"
			    + "ProCmdDwgSketEndTan:"
			    + "ProCmdDwgSketFillet:"
			    + "ProCmdDwgSketLine:"
			    + "ProCmdDwgSketOffset:"
			    + "ProCmdDwgSketParam:"
			    + "ProCmdDwgSketRadius:"
			    + "ProCmdDwgSketRefs:"
			    + "ProCmdDwgSketRel:"
			    + "ProCmdDwgSketStartTan:"
			    + "ProCmdDwgSketXCnstrLine:"
			    + "ProCmdDwgSnapshot:"
			    + "ProCmdDwgStack:"
			    + "ProCmdDwgStretch:"
			    + "ProCmdDwgSuppGroup:"
			    + "ProCmdDwgSwitchMany:"
			    + "ProCmdDwgSwitchSheet:"
			    + "ProCmdDwgSwPageSetup:"
			    + "ProCmdDwgSwUpdateSheets:"
			    + "ProCmdDwgSwView:"
			    + "ProCmdDwgSymInstFromPal:"
			    + "ProCmdDwgSynchCut:"
			    + "ProCmdDwgTable:"
			    + "ProCmdDwgTblBlnAltSym:"
			    + "ProCmdDwgTblBlnClrReg:"
			    + "ProCmdDwgTblBlnQtyDet:"
			    + "ProCmdDwgTblBlnQtyMrg:"
			    + "ProCmdDwgTblBlnQtyRed:"
			    + "ProCmdDwgTblBlnQtySpl:"
			    + "ProCmdDwgTblBlnShow:"
			    + "ProCmdDwgTblBlnShowComp:"
			    + "ProCmdDwgTblBlnShowCompVw:"
			    + "ProCmdDwgTblBlnShowRec:"
			    + "ProCmdDwgTblBlnShowView:"
			    + "ProCmdDwgTblBomBalloons:"
			    + "ProCmdDwgTblColumnWidth:"
			    + "ProCmdDwgTblCopyTbl:"
			    + "ProCmdDwgTblDeleteContents:"
			    + "ProCmdDwgTblFromFile:"
			    + "ProCmdDwgTblFromGallery:"
			    + "ProCmdDwgTblFromGrid:"
			    + "ProCmdDwgTblHeightWidth:"
			    + "ProCmdDwgTblInsert:"
			    + "ProCmdDwgTblInsertColumn:"
			    + "ProCmdDwgTblInsertRow:"
			    + "ProCmdDwgTblLineDisp:"
			    + "ProCmdDwgTblLinesBlank:"
			    + "ProCmdDwgTblLinesUnBlank:"
			    + "ProCmdDwgTblLinesUnBlankA:"
			    + "ProCmdDwgTblMergeCells:"
			    + "ProCmdDwgTblMoreSysTbl:"
			    + "ProCmdDwgTblMoreUsrTbl:"
			    + "ProCmdDwgTblPaginate:"
			    + "ProCmdDwgTblProperties:"
			    + "ProCmdDwgTblRegionAdd:"
			    + "ProCmdDwgTblRegSS:"
			    + "ProCmdDwgTblRegUpd:"
			    + "ProCmdDwgTblRepeatRegion:"
			    + "ProCmdDwgTblRotate:"
			    + "ProCmdDwgTblRowColResize:"
			    + "ProCmdDwgTblRowHeight:"
			    + "ProCmdDwgTblSaveasCSV:"
			    + "ProCmdDwgTblSaveasTable:"
			    + "ProCmdDwgTblSaveasText:"
			    + "ProCmdDwgTblSelectColumn:"
			    + "ProCmdDwgTblSelectRow:"
			    + "ProCmdDwgTblSelectTable:"
			    + "ProCmdDwgTblSetOrigin:"
			    + "ProCmdDwgTblUnmerge:"
			    + "ProCmdDwgToggleOrdLin:"
			    + "ProCmdDwgTransformCopy:"
			    + "ProCmdDwgTranslate:"
			    + "ProCmdDwgTrim:"
			    + "ProCmdDwgTrimBound:"
			    + "ProCmdDwgTrimCorner:"
			    + "ProCmdDwgTrimIncrement:"
			    + "ProCmdDwgTrimLength:"
			    + "ProCmdDwgUnalignView:"
			    + "ProCmdDwgUndeclare:"
			    + "ProCmdDwgUndelete:"
			    + "ProCmdDwgUnerase:"
			    + "ProCmdDwgUneraseCosmetic:"
			    + "ProCmdDwgUnlockAnnotation:"
			    + "ProCmdDwgUnlockDimMovement:"
			    + "ProCmdDwgUnrelate:"
			    + "ProCmdDwgUnsetCurView:"
			    + "ProCmdDwgUnsetRelView:"
			    + "ProCmdDwgUnstack:"
			    + "ProCmdDwgUpdateSheets:"
			    + "ProCmdDwgUpdateTo3d:"
			    + "ProCmdDwgUseEdge:"
			    + "ProCmdDwgViewAux:"
			    + "ProCmdDwgViewCopyAlign:"
			    + "ProCmdDwgViewDet:"
			    + "ProCmdDwgViewDisp:"
			    + "ProCmdDwgViewGen:"
			    + "ProCmdDwgViewMenu:"
			    + "ProCmdDwgViewMFGTool:"
			    + "ProCmdDwgViewOfFlatPly:"
			    + "ProCmdDwgViewProj:"
			    + "ProCmdDwgViewRev:"
			    + "ProCmdDwgViews:"
			    + "ProCmdDwgViewVisibility:"
			    + "ProCmdDwgVwOriginAtCtr:"
			    + "ProCmdDwgVwOriginOnItem:"
			    + "ProCmdDwgVwResetBorder:"
			    + "ProCmdDwgWrapText:"
			    + "ProCmdDwgXformRescale:"
			    + "ProCmdDwgXformRotate:"
			    + "ProCmdDwgXformRotateCopy:"
			    + "ProCmdDwgXformTranslate:"
			    + "ProCmdDwgXformTranslateCp:"
			    + "ProCmdDwgZCenterCross:"
			    + "ProCmdDwgZCenterFilDot:"
			    + "ProCmdDwgZCenterNone:"
			    + "ProCmdDwgZCentModAtt:"
			    + "ProCmdDynEdit:"
			    + "ProCmdEar:"
			    + "ProCmdEditAll:"
			    + "ProCmdEditCEAll:"
			    + "ProCmdEditCECorner:"
			    + "ProCmdEditCEDelSeg:"
			    + "ProCmdEditCEInvertSel:"
			    + "ProCmdEditCEMirror:"
			    + "ProCmdEditCEOneByOne:"
			    + "ProCmdEditCESelGroups:"
			    + "ProCmdEditCESelInBox:"
			    + "ProCmdEditCESelInChain:"
			    + "ProCmdEditCESelInFence:"
			    + "ProCmdEditCESelInLasso:"
			    + "ProCmdEditCETransRotScale:"
			    + "ProCmdEditChain:"
			    + "ProCmdEditChainSpline:"
			    + "ProCmdEditChoiceAssign:"
			    + "ProCmdEditConvert:"
			    + "ProCmdEditCopy:"
			    + "ProCmdEditCopyAnim:"
			    + "ProCmdEditCopyDwg:"
			    + "ProCmdEditCopyFem:"
			    + "ProCmdEditCopyIdd:"
			    + "ProCmdEditCopyLayer:"
			    + "ProCmdEditCopyPart:"
			    + "ProCmdEditCopySket:"
			    + "ProCmdEditCopyTextEdit:"
			    + "ProCmdEditCopyUnlink:"
			    + "ProCmdEditCorner:"
			    + "ProCmdEditCreateDrvDimAE:"
			    + "ProCmdEditCtlgOper:"
			    + "ProCmdEditCut:"
			    + "ProCmdEditCutAnim:"
			    + "ProCmdEditCutDwg:"
			    + "ProCmdEditCutIdd:"
			    + "ProCmdEditCutSket:"
			    + "ProCmdEditCutTextEdit:"
			    + "ProCmdEditDefinition:"
			    + "ProCmdEditDefinitionDwg:"
			    + "ProCmdEditDefinitionGM:"
			    + "ProCmdEditDelete:"
			    + "ProCmdEditDeleteAnim:"
			    + "ProCmdEditDeleteASF:"
			    + "ProCmdEditDeleteDrivingDim:"
			    + "ProCmdEditDeleteDtl3D:"
			    + "ProCmdEditDeleteDwg:"
			    + "ProCmdEditDeleteFeat:"
			    + "ProCmdEditDeleteFFInst:"
			    + "ProCmdEditDeleteGM:"
			    + "ProCmdEditDeleteInCE:"
			    + "ProCmdEditDeleteMdo:"
			    + "ProCmdEditDeleteSket:"
			    + "ProCmdEditDeleteSsc:"
			    + "ProCmdEditDeleteTab:"
			    + "ProCmdEditDelSeg:"
			    + "ProCmdEditDependentExt:"
			    + "ProCmdEditDimAngTotAng:"
			    + "ProCmdEditDimArcAngLen:"
			    + "ProCmdEditDimArcLenAng:"
			    + "ProCmdEditDimCDiaToLin:"
			    + "ProCmdEditDimCDiaToRad:"
			    + "ProCmdEditDimCLinToDia:"
			    + "ProCmdEditDimCLinToRad:"
			    + "ProCmdEditDimCRadToDia:"
			    + "ProCmdEditDimCRadToLin:"
			    + "ProCmdEditDimDiaToLinDia:"
			    + "ProCmdEditDimDiaToRad:"
			    + "ProCmdEditDimLinDiaToDia:"
			    + "ProCmdEditDimLinDiaToRad:"
			    + "ProCmdEditDimPer:"
			    + "ProCmdEditDimRadToDia:"
			    + "ProCmdEditDimRadToLinDia:"
			    + "ProCmdEditDimRef:"
			    + "ProCmdEditDimTotAngAng:"
			    + "ProCmdEditDtmTag:"
			    + "ProCmdEditDuplicate:"
			    + "ProCmdEditEnvelope:"
			    + "ProCmdEditEsrMaster:"
			    + "ProCmdEditExitEnvelope:"
			    + "ProCmdEditFlipHorizontal:"
			    + "ProCmdEditFlipVertical:"
			    + "ProCmdEditFormatPainter:"
			    + "ProCmdEditGeomConstr:"
			    + "ProCmdEditGroup:"
			    + "ProCmdEditGroupASF:"
			    + "ProCmdEditHyperlink:"
			    + "ProCmdEditImmRepl:"
			    + "ProCmdEditIncorpVarItems:"
			    + "ProCmdEditIndependentExt:"
			    + "ProCmdEditInsDrawing:"
			    + "ProCmdEditInsLayout:"
			    + "ProCmdEditInsSection:"
			    + "ProCmdEditLineStyle:"
			    + "ProCmdEditMakeFlexible:"
			    + "ProCmdEditMakeIndependent:"
			    + "ProCmdEditMbaseRepl:"
			    + "ProCmdEditMerge:"
			    + "ProCmdEditMirror:"
			    + "ProCmdEditModelNotes:"
			    + "ProCmdEditModify:"
			    + "ProCmdEditMoldVol:"
			    + "ProCmdEditMove:"
			    + "ProCmdEditOffsetTapered:"
			    + "ProCmdEditPartSurf:"
			    + "ProCmdEditPaste:"
			    + "ProCmdEditPasteAnim:"
			    + "ProCmdEditPasteDwg:"
			    + "ProCmdEditPasteFeature:"
			    + "ProCmdEditPasteGeomCrv:"
			    + "ProCmdEditPasteGeomSrf:"
			    + "ProCmdEditPasteIdd:"
			    + "ProCmdEditPasteLayer:"
			    + "ProCmdEditPasteSket:"
			    + "ProCmdEditPasteSpecial:"
			    + "ProCmdEditPasteSpecialIdd:"
			    + "ProCmdEditPasteSpecialPart:"
			    + "ProCmdEditPasteSpecialSket:"
			    + "ProCmdEditPasteTextEdit:"
			    + "ProCmdEditPlacement:"
			    + "ProCmdEditPmMakePart:"
			    + "ProCmdEditPropagateFlex:"
			    + "ProCmdEditProperties:"
			    + "ProCmdEditPropertiesDim:"
			    + "ProCmdEditPropertiesDsgntA:"
			    + "ProCmdEditPropertiesDtl3D:"
			    + "ProCmdEditPropertiesDtm:"
			    + "ProCmdEditPropertiesDwg:"
			    + "ProCmdEditPropertiesGtol:"
			    + "ProCmdEditPropertiesNote:"
			    + "ProCmdEditRActivate:"
			    + "ProCmdEditRedefFeat:"
			    + "ProCmdEditRedefMdo:"
			    + "ProCmdEditRedefRstl:"
			    + "ProCmdEditRedefSrf:"
			    + "ProCmdEditRegenAll:"
			    + "ProCmdEditRemoveVarItems:"
			    + "ProCmdEditReplace:"
			    + "ProCmdEditReplaceRefs:"
			    + "ProCmdEditResolve:"
			    + "ProCmdEditRestoreInherit:"
			    + "ProCmdEditRGroup:"
			    + "ProCmdEditRReferenceCsys:"
			    + "ProCmdEditRRename:"
			    + "ProCmdEditRUngroup:"
			    + "ProCmdEditSaveInhMdl:"
			    + "ProCmdEditSclRtt:"
			    + "ProCmdEditSelect:"
			    + "ProCmdEditSetForReference:"
			    + "ProCmdEditSetModify:"
			    + "ProCmdEditSetStand:"
			    + "ProCmdEditShowDim:"
			    + "ProCmdEditShowEntLocks:"
			    + "ProCmdEditShowVarItems:"
			    + "ProCmdEditSpaceSize:"
			    + "ProCmdEditSplit:"
			    + "ProCmdEditTransRotScale:"
			    + "ProCmdEditUnlink:"
			    + "ProCmdEditUnlockLock:"
			    + "ProCmdEditUnlockLockSket:"
			    + "ProCmdEditUpdExt:"
			    + "ProCmdEditValue:"
			    + "ProCmdEditValueDim:"
			    + "ProCmdEditWeakStrong:"
			    + "ProCmdEditWeldChangeMtrl:"
			    + "ProCmdEditWeldChangeProc:"
			    + "ProCmdEditWeldChangeRod:"
			    + "ProCmdEditWeldCombine:"
			    + "ProCmdEditWeldConvert:"
			    + "ProCmdEditWeldParams:"
			    + "ProCmdEditWeldProperties:"
			    + "ProCmdEditWeldUncombine:"
			    + "ProCmdEnableAutoRegen:"
			    + "ProCmdEnv2dViewBoxes:"
			    + "ProCmdEnv3DNoteLabels:"
			    + "ProCmdEnv3DNotes:"
			    + "ProCmdEnvCblStyle:"
			    + "ProCmdEnvColors:"
			    + "ProCmdEnvDerived:"
			    + "ProCmdEnvDispRefDes:"
			    + "ProCmdEnvEdgeStyle:"
			    + "ProCmdEnvelopePartGeomDone:"
			    + "ProCmdEnvExclude:"
			    + "ProCmdEnvFull:"
			    + "ProCmdEnvHidden:"
			    + "ProCmdEnvInclude:"
			    + "ProCmdEnvIntCblSegs:"
			    + "ProCmdEnvLods:"
			    + "ProCmdEnvMdlDisp:"
			    + "ProCmdEnvModelTree:"
			    + "ProCmdEnvNoHidden:"
			    + "ProCmdEnvPullDirDisp:"
			    + "ProCmdEnvRefCtrl:"
			    + "ProCmdEnvRefZoneLabels:"
			    + "ProCmdEnvRefZoneLines:"
			    + "ProCmdEnvSktPrf:"
			    + "ProCmdEnvSnapLineDisp:"
			    + "ProCmdEnvTexture:"
			    + "ProCmdEnvTol:"
			    + "ProCmdEnvWireframe:"
			    + "ProCmdEraseAnnot:"
			    + "ProCmdEraseDatumGraphics:"
			    + "ProCmdERUsedByFeat:"
			    + "ProCmdExplorerTabClrHis:"
			    + "ProCmdExportPreview:"
			    + "ProCmdFaceted:"
			    + "ProCmdFcetAdd:"
			    + "ProCmdFcetBack:"
			    + "ProCmdFcetCancel:"
			    + "ProCmdFcetClean:"
			    + "ProCmdFcetDcmt:"
			    + "ProCmdFcetDeldng:"
			    + "ProCmdFcetDelsltr:"
			    + "ProCmdFcetDisplay:"
			    + "ProCmdFcetDone:"
			    + "ProCmdFcetFill:"
			    + "ProCmdFcetFlip:"
			    + "ProCmdFcetMkMnfld:"
			    + "ProCmdFcetOffset:"
			    + "ProCmdFcetRelax:"
			    + "ProCmdFcetRevsel:"
			    + "ProCmdFcetSbl:"
			    + "ProCmdFcetScc:"
			    + "ProCmdFcetSelBack:"
			    + "ProCmdFcetSelFront:"
			    + "ProCmdFcetShell:"
			    + "ProCmdFcetSplit:"
			    + "ProCmdFcetSubdiv:"
			    + "ProCmdFcetSvf:"
			    + "ProCmdFcetSympln:"
			    + "ProCmdFcetThick:"
			    + "ProCmdFcetTrim:"
			    + "ProCmdFeatBosstop:"
			    + "ProCmdFeatChannel:"
			    + "ProCmdFeatDeleteClip:"
			    + "ProCmdFeatDeleteUnrelated:"
			    + "ProCmdFeatDrillTmaker:"
			    + "ProCmdFeatEntryhole:"
			    + "ProCmdFeatFace:"
			    + "ProCmdFeatFlange:"
			    + "ProCmdFeatGroupDisasso:"
			    + "ProCmdFeatGroupUpdate:"
			    + "ProCmdFeatHolepattern:"
			    + "ProCmdFeatHolepatTmaker:"
			    + "ProCmdFeatJobmgr:"
			    + "ProCmdFeatMachine:"
			    + "ProCmdFeatMachTmaker:"
			    + "ProCmdFeatMakeIndep:"
			    + "ProCmdFeatMimicTpath:"
			    + "ProCmdFeatOpencontour:"
			    + "ProCmdFeatORing:"
			    + "ProCmdFeatPartholding:"
			    + "ProCmdFeatPocket:"
			    + "ProCmdFeatProfile:"
			    + "ProCmdFeatRibtop:"
			    + "ProCmdFeatSlab:"
			    + "ProCmdFeatSlot:"
			    + "ProCmdFeatStep:"
			    + "ProCmdFeatThruPocket:"
			    + "ProCmdFeatThruSlot:"
			    + "ProCmdFeatTopChamfer:"
			    + "ProCmdFeatTopRound:"
			    + "ProCmdFeatTraj:"
			    + "ProCmdFeatUndercut:"
			    + "ProCmdFeatWin3Axis:"
			    + "ProCmdFFResolveSelect:"
			    + "ProCmdFileInsert:"
			    + "ProCmdFitTraceSketch:"
			    + "ProCmdFlange:"
			    + "ProCmdFlattenQuilt:"
			    + "ProCmdFlexChgLength:"
			    + "ProCmdFlexFixLength:"
			    + "ProCmdFlexFixOverallLength:"
			    + "ProCmdFlexFreeHeight:"
			    + "ProCmdFlexFreeLength:"
			    + "ProCmdFlexMove:"
			    + "ProCmdFlexMoveAssm:"
			    + "ProCmdFlexMoveDim:"
			    + "ProCmdFlexsubst:"
			    + "ProCmdFlxattachft:"
			    + "ProCmdFlxogf:"
			    + "ProCmdFlxslv:"
			    + "ProCmdFmtDefltLinestyle:"
			    + "ProCmdFmtFontgallery:"
			    + "ProCmdFmtLinegallery:"
			    + "ProCmdFmtSymbolGallery:"
			    + "ProCmdFreeForm:"
			    + "ProCmdFreeformArc:"
			    + "ProCmdFreeformCircle:"
			    + "ProCmdFreeformCombineCrv:"
			    + "ProCmdFreeformConnect:"
			    + "ProCmdFreeformCOSIntersect:"
			    + "ProCmdFreeformCrvFromDtm:"
			    + "ProCmdFreeformCurve:"
			    + "ProCmdFreeformCurveAdd:"
			    + "ProCmdFreeformCurveDelete:"
			    + "ProCmdFreeformCurveEdit:"
			    + "ProCmdFreeformCurveFlatten:"
			    + "ProCmdFreeformCurveMidpnt:"
			    + "ProCmdFreeformDatumPln:"
			    + "ProCmdFreeformDatumSet:"
			    + "ProCmdFreeformDebugGhost:"
			    + "ProCmdFreeformDebugMesh:"
			    + "ProCmdFreeformDebugSnap:"
			    + "ProCmdFreeformDebugSrfCbds:"
			    + "ProCmdFreeformDebugSrfPoly:"
			    + "ProCmdFreeformDelCntrPt:"
			    + "ProCmdFreeformDeletePoint:"
			    + "ProCmdFreeformDone:"
			    + "ProCmdFreeformDrop:"
			    + "ProCmdFreeformDse:"
			    + "ProCmdFreeformDseDbgInfo:"
			    + "ProCmdFreeformEditMove:"
			    + "ProCmdFreeformIsoCurve:"
			    + "ProCmdFreeformOffset:"
			    + "ProCmdFreeformPickSoftPt:"
			    + "ProCmdFreeFormPickSurf:"
			    + "ProCmdFreeformQuit:"
			    + "ProCmdFreeformRepeat:"
			    + "ProCmdFreeformResume:"
			    + "ProCmdFreeformResumeAll:"
			    + "ProCmdFreeformShowChild:"
			    + "ProCmdFreeformShowCrvs:"
			    + "ProCmdFreeformShowParents:"
			    + "ProCmdFreeformShowSrfs:"
			    + "ProCmdFreeformShowViews:"
			    + "ProCmdFreeFormSketchSec:"
			    + "ProCmdFreeformSplitCrv:"
			    + "ProCmdFreeformSuppress:"
			    + "ProCmdFreeformSurface:"
			    + "ProCmdFreeformSVPopup:"
			    + "ProCmdFreeformTrim:"
			    + "ProCmdFreeformTSketch:"
			    + "ProCmdFreeformUpdate:"
			    + "ProCmdFreestyle:"
			    + "ProCmdFrgnSurface:"
			    + "ProCmdFtBndBlend:"
			    + "ProCmdFtCoreRevolve:"
			    + "ProCmdFtCrvEqn:"
			    + "ProCmdFtCrvFromFile:"
			    + "ProCmdFtCrvTp:"
			    + "ProCmdFtExtend:"
			    + "ProCmdFtExtendGr:"
			    + "ProCmdFtExtrude:"
			    + "ProCmdFtFill:"
			    + "ProCmdFtFlipNormal:"
			    + "ProCmdFtHelicalSweep:"
			    + "ProCmdFtIntersect:"
			    + "ProCmdFtLoft:"
			    + "ProCmdFtMerge:"
			    + "ProCmdFtMirror:"
			    + "ProCmdFtMove:"
			    + "ProCmdFtMrg:"
			    + "ProCmdFtOffset:"
			    + "ProCmdFtOffsetCrv:"
			    + "ProCmdFtOffsetSrf:"
			    + "ProCmdFtPatch:"
			    + "ProCmdFtPattern:"
			    + "ProCmdFtPBlend:"
			    + "ProCmdFtProject:"
			    + "ProCmdFtRBlend:"
			    + "ProCmdFtRemoveSrf:"
			    + "ProCmdFtRevolve:"
			    + "ProCmdFtSmtRevolve:"
			    + "ProCmdFtSweptBlend:"
			    + "ProCmdFtThicken:"
			    + "ProCmdFtTrim:"
			    + "ProCmdFtTrimCrv:"
			    + "ProCmdFtTrimSrf:"
			    + "ProCmdFtuneBack:"
			    + "ProCmdFtuneCancel:"
			    + "ProCmdFtuneFcet:"
			    + "ProCmdFtuneFlled:"
			    + "ProCmdFtuneFllfc:"
			    + "ProCmdFtuneFllup:"
			    + "ProCmdFtunePshl:"
			    + "ProCmdFtuneRevsel:"
			    + "ProCmdFtuneRmweb:"
			    + "ProCmdFtuneSbl:"
			    + "ProCmdFtuneShoot:"
			    + "ProCmdFtWrap:"
			    + "ProCmdGallerySelColor:"
			    + "ProCmdGallerySelColorWdg:"
			    + "ProCmdGenDraft:"
			    + "ProCmdGenerateVariant:"
			    + "ProCmdGeomPattern:"
			    + "ProCmdGeomRules:"
			    + "ProCmdGetSelect:"
			    + "ProCmdGlobalModel:"
			    + "ProCmdGlobalModelBend:"
			    + "ProCmdGlobalModelBump:"
			    + "ProCmdGlobalModelDone:"
			    + "ProCmdGlobalModelQuit:"
			    + "ProCmdGlobalModelRepeat:"
			    + "ProCmdGlobalModelRevAxis:"
			    + "ProCmdGlobalModelSkeleton:"
			    + "ProCmdGlobalModelStretch:"
			    + "ProCmdGlobalModelTaper:"
			    + "ProCmdGlobalModelTwist:"
			    + "ProCmdGlobalModelXform:"
			    + "ProCmdGraphFeatEdit:"
			    + "ProCmdGraphWinCloseAsyn:"
			    + "ProCmdGridOptions:"
			    + "ProCmdGridOrigin:"
			    + "ProCmdHideEntLock:"
			    + "ProCmdHole:"
			    + "ProCmdICEMIn:"
			    + "ProCmdIns3dGtolSpecTol:"
			    + "ProCmdIns3dNote:"
			    + "ProCmdIns3dSymCustom:"
			    + "ProCmdIns3dSymFromPal:"
			    + "ProCmdInsertFitting:"
			    + "ProCmdInsertFittingGrp:"
			    + "ProCmdInsFlexComp:"
			    + "ProCmdInsMenuMgr3dChmDim:"
			    + "ProCmdInsMenuMgr3dDim:"
			    + "ProCmdInsMenuMgr3dGtol:"
			    + "ProCmdInsMenuMgr3dNote:"
			    + "ProCmdInsMenuMgr3dOrdDim:"
			    + "ProCmdInsMenuMgr3dRefDim:"
			    + "ProCmdInsMenuMgr3dRefOrd:"
			    + "ProCmdInsMenuMgr3dSfin:"
			    + "ProCmdInsMenuMgr3dSym:"
			    + "ProCmdInterchgComponent:"
			    + "ProCmdInterchgRefTag:"
			    + "ProCmdIntersect:"
			    + "ProCmdIntrchAssemSimpComp:"
			    + "ProCmdIntrchCreateSimpComp:"
			    + "ProCmdIpmQuiltDisp:"
			    + "ProCmdLayer_DelLay:"
			    + "ProCmdLayer_EditCut:"
			    + "ProCmdLayer_LayProps:"
			    + "ProCmdLayer_NewLay:"
			    + "ProCmdLayer_RenameAll:"
			    + "ProCmdLDACleanUp:"
			    + "ProCmdLDAConvertToBasicDim:"
			    + "ProCmdLDACreateSymbol:"
			    + "ProCmdLDACreateView:"
			    + "ProCmdLDAMapAnnotations:"
			    + "ProCmdLDAMapModel:"
			    + "ProCmdLDAMapViews:"
			    + "ProCmdLDAMoveToSolidView:"
			    + "ProCmdLDAOrientView:"
			    + "ProCmdLDAPlaceSymbol:"
			    + "ProCmdLDAPlaceView:"
			    + "ProCmdLDAShowStatus:"
			    + "ProCmdLip:"
			    + "ProCmdLocalGrp:"
			    + "ProCmdLocalPush:"
			    + "ProCmdLocateInMdlTree:"
			    + "ProCmdLockSecDim:"
			    + "ProCmdLockSecEnt:"
			    + "ProCmdManikin:"
			    + "ProCmdMankAnalysis:"
			    + "ProCmdMankApplGalPostr:"
			    + "ProCmdMankApplPostr:"
			    + "ProCmdMankCaptPostr:"
			    + "ProCmdMankCloseOneVision:"
			    + "ProCmdMankDrag:"
			    + "ProCmdMankLookAt:"
			    + "ProCmdMankMassProp:"
			    + "ProCmdMankReach:"
			    + "ProCmdMankReachEnvelope:"
			    + "ProCmdMankRenderVision:"
			    + "ProCmdMankReposition:"
			    + "ProCmdMankSaveImage:"
			    + "ProCmdMankSelGalPostr:"
			    + "ProCmdMankToProeWnd:"
			    + "ProCmdMankVisionCones:"
			    + "ProCmdMankVisionWnd:"
			    + "ProCmdManyAccbox:"
			    + "ProCmdManyEllipse:"
			    + "ProCmdManyInbox:"
			    + "ProCmdManyPaintbrush:"
			    + "ProCmdManyPoly:"
			    + "ProCmdManySquiggle:"
			    + "ProCmdMdlWfCheckIn:"
			    + "ProCmdMdoBushingLoad:"
			    + "ProCmdMdoDamper:"
			    + "ProCmdMdoDelete:"
			    + "ProCmdMdoDetails:"
			    + "ProCmdMdoEdit:"
			    + "ProCmdMdoForceMotor:"
			    + "ProCmdMdoJntSettings:"
			    + "ProCmdMdoServoMotor:"
			    + "ProCmdMdoSpring:"
			    + "ProCmdMfgAppEm:"
			    + "ProCmdMfgAppNc:"
			    + "ProCmdMfgAppPp:"
			    + "ProCmdMfgAssembleFixtCmp:"
			    + "ProCmdMfgAssembleGenAsm:"
			    + "ProCmdMfgAssembleMfgAsm:"
			    + "ProCmdMfgAssembleRefMdl:"
			    + "ProCmdMfgAssembleWP:"
			    + "ProCmdMfgAutoDrill:"
			    + "ProCmdMfgAutoWP:"
			    + "ProCmdMfgCamView:"
			    + "ProCmdMfgClCompare:"
			    + "ProCmdMfgClEdit:"
			    + "ProCmdMfgCLFeedColors:"
			    + "ProCmdMfgClOutput:"
			    + "ProCmdMfgCMMAux:"
			    + "ProCmdMfgCMMConstrCirc:"
			    + "ProCmdMfgCMMConstrCyl:"
			    + "ProCmdMfgCMMConstrLine:"
			    + "ProCmdMfgCMMConstrPlane:"
			    + "ProCmdMfgCMMConstrPnt:"
			    + "ProCmdMfgCMMConstrSphere:"
			    + "ProCmdMfgCmmCsys:"
			    + "ProCmdMfgCMMMeasCirc:"
			    + "ProCmdMfgCMMMeasCone:"
			    + "ProCmdMfgCMMMeasCyl:"
			    + "ProCmdMfgCMMMeasLine:"
			    + "ProCmdMfgCMMMeasPlane:"
			    + "ProCmdMfgCMMMeasPnt:"
			    + "ProCmdMfgCMMMeasPntAuto:"
			    + "ProCmdMfgCMMMeasScan:"
			    + "ProCmdMfgCMMMeasSphere:"
			    + "ProCmdMfgCMMMeasSurf:"
			    + "ProCmdMfgCMMVerify:"
			    + "ProCmdMfgCreateRefMdl:"
			    + "ProCmdMfgCreateWP:"
			    + "ProCmdMfgCsysPattern:"
			    + "ProCmdMfgDMIS:"
			    + "ProCmdMfgExport:"
			    + "ProCmdMfgExtraction:"
			    + "ProCmdMfgFixture:"
			    + "ProCmdMfgGeomTbrPropBtn:"
			    + "ProCmdMfgGougeCheck:"
			    + "ProCmdMfgImport:"
			    + "ProCmdMfgInfoBox:"
			    + "ProCmdMfgJobManager:"
			    + "ProCmdMfgMachDb:"
			    + "ProCmdMfgMatRem:"
			    + "ProCmdMfgMdlAssem:"
			    + "ProCmdMfgMdlClassify:"
			    + "ProCmdMfgMdlFixture:"
			    + "ProCmdMfgMdlInherit:"
			    + "ProCmdMfgMdlMerge:"
			    + "ProCmdMfgMillAux:"
			    + "ProCmdMfgMillBlade:"
			    + "ProCmdMfgMillChamfer:"
			    + "ProCmdMfgMillCornerFinish:"
			    + "ProCmdMfgMillCustomTraj:"
			    + "ProCmdMfgMillCutLine:"
			    + "ProCmdMfgMillDrillBack:"
			    + "ProCmdMfgMillDrillBackO:"
			    + "ProCmdMfgMillDrillBcsk:"
			    + "ProCmdMfgMillDrillBcskO:"
			    + "ProCmdMfgMillDrillBore:"
			    + "ProCmdMfgMillDrillBoreO:"
			    + "ProCmdMfgMillDrillBrkchp:"
			    + "ProCmdMfgMillDrillBrkchpO:"
			    + "ProCmdMfgMillDrillCsk:"
			    + "ProCmdMfgMillDrillCskO:"
			    + "ProCmdMfgMillDrillCustom:"
			    + "ProCmdMfgMillDrillCustomO:"
			    + "ProCmdMfgMillDrillCycle:"
			    + "ProCmdMfgMillDrillDeep:"
			    + "ProCmdMfgMillDrillDeepO:"
			    + "ProCmdMfgMillDrillFace:"
			    + "ProCmdMfgMillDrillFaceO:"
			    + "ProCmdMfgMillDrilling:"
			    + "ProCmdMfgMillDrillReam:"
			    + "ProCmdMfgMillDrillReamO:"
			    + "ProCmdMfgMillDrillStd:"
			    + "ProCmdMfgMillDrillStdO:"
			    + "ProCmdMfgMillDrillTapFixed:"
			    + "ProCmdMfgMillDrillTapFloat:"
			    + "ProCmdMfgMillDrillVarPeck:"
			    + "ProCmdMfgMillDrillVarPeckO:"
			    + "ProCmdMfgMillDrillWeb:"
			    + "ProCmdMfgMillDrillWebO:"
			    + "ProCmdMfgMillDrTapFixedO:"
			    + "ProCmdMfgMillDrTapFloatO:"
			    + "ProCmdMfgMillEngrave:"
			    + "ProCmdMfgMillEngraveO:"
			    + "ProCmdMfgMillFace:"
			    + "ProCmdMfgMillFaceO:"
			    + "ProCmdMfgMillFinish:"
			    + "ProCmdMfgMillHub:"
			    + "ProCmdMfgMillLocalCorners:"
			    + "ProCmdMfgMillLocalPencil:"
			    + "ProCmdMfgMillLocalPrev:"
			    + "ProCmdMfgMillLocalPrevTool:"
			    + "ProCmdMfgMillManual:"
			    + "ProCmdMfgMillPlunge:"
			    + "ProCmdMfgMillPocket:"
			    + "ProCmdMfgMillProfile:"
			    + "ProCmdMfgMillProfileO:"
			    + "ProCmdMfgMillReRough:"
			    + "ProCmdMfgMillRough:"
			    + "ProCmdMfgMillRound:"
			    + "ProCmdMfgMillSurface:"
			    + "ProCmdMfgMillSwarf:"
			    + "ProCmdMfgMillThread:"
			    + "ProCmdMfgMillThreadO:"
			    + "ProCmdMfgMillTraj:"
			    + "ProCmdMfgMillTraj2:"
			    + "ProCmdMfgMillTraj3:"
			    + "ProCmdMfgMillTraj4:"
			    + "ProCmdMfgMillTraj5:"
			    + "ProCmdMfgMillVolume:"
			    + "ProCmdMfgMirrStep:"
			    + "ProCmdMfgModCmmM:"
			    + "ProCmdMfgModDims:"
			    + "ProCmdMfgModMenu:"
			    + "ProCmdMfgModMtnPrms:"
			    + "ProCmdMfgModPrms:"
			    + "ProCmdMfgModTool:"
			    + "ProCmdMfgNCAlias:"
			    + "ProCmdMfgNcCheck:"
			    + "ProCmdMfgOpClCmd:"
			    + "ProCmdMfgOper:"
			    + "ProCmdMfgOpOrder:"
			    + "ProCmdMfgOpSubr:"
			    + "ProCmdMfgOpSynch:"
			    + "ProCmdMfgOpToolPath:"
			    + "ProCmdMfgOpTrfCl:"
			    + "ProCmdMfgParamTree:"
			    + "ProCmdMfgParamUI:"
			    + "ProCmdMfgPeckTable:"
			    + "ProCmdMfgPlayPath:"
			    + "ProCmdMfgPlaySteps:"
			    + "ProCmdMfgPostFile:"
			    + "ProCmdMfgPpfmGeneral:"
			    + "ProCmdMfgPpfmSurface:"
			    + "ProCmdMfgPpfmVolume:"
			    + "ProCmdMfgPPRINT:"
			    + "ProCmdMfgProbeDlg:"
			    + "ProCmdMfgProbeMgr:"
			    + "ProCmdMfgProbePath:"
			    + "ProCmdMfgProbeUpd:"
			    + "ProCmdMfgProcessManager:"
			    + "ProCmdMfgProcessMgr:"
			    + "ProCmdMfgPTMMatRem:"
			    + "ProCmdMfgPTMMillRestFin:"
			    + "ProCmdMfgQueueMgr:"
			    + "ProCmdMfgRadSubstTable:"
			    + "ProCmdMfgRecomputePlay:"
			    + "ProCmdMfgRefQuilts:"
			    + "ProCmdMfgRefTree:"
			    + "ProCmdMfgRegTable:"
			    + "ProCmdMfgSetupAccuracy:"
			    + "ProCmdMfgSetupDimBound:"
			    + "ProCmdMfgSetupDims:"
			    + "ProCmdMfgSetupGeomTool:"
			    + "ProCmdMfgSetupGrid:"
			    + "ProCmdMfgSetupInterchange:"
			    + "ProCmdMfgSetupMassProps:"
			    + "ProCmdMfgSetupMaterial:"
			    + "ProCmdMfgSetupName:"
			    + "ProCmdMfgSetupNotes:"
			    + "ProCmdMfgSetupRefCtrl:"
			    + "ProCmdMfgSetupRefDim:"
			    + "ProCmdMfgSetupSurfFin:"
			    + "ProCmdMfgSetupSymbol:"
			    + "ProCmdMfgSetupTol:"
			    + "ProCmdMfgSetupUnits:"
			    + "ProCmdMfgSite:"
			    + "ProCmdMfgStepPrm:"
			    + "ProCmdMfgStepRef:"
			    + "ProCmdMfgstpAddNCModel:"
			    + "ProCmdMfgstpDeleteNCModel:"
			    + "ProCmdMfgstpFixture:"
			    + "ProCmdMfgstpModifyNCModel:"
			    + "ProCmdMfgstpNewNCModel:"
			    + "ProCmdMfgstpOper:"
			    + "ProCmdMfgstpToolMngr:"
			    + "ProCmdMfgstpTplCreate:"
			    + "ProCmdMfgstpTplPlace:"
			    + "ProCmdMfgstpUnits:"
			    + "ProCmdMfgstpWcell:"
			    + "ProCmdMfgstpWcellLoad:"
			    + "ProCmdMfgstpWcellSave:"
			    + "ProCmdMfgTDbase:"
			    + "ProCmdMfgToolDlg:"
			    + "ProCmdMfgToolManager:"
			    + "ProCmdMfgToolMgr:"
			    + "ProCmdMfgToolSim:"
			    + "ProCmdMfgToolUpd:"
			    + "ProCmdMfgTurn4xArea:"
			    + "ProCmdMfgTurnArea:"
			    + "ProCmdMfgTurnAreaO:"
			    + "ProCmdMfgTurnAux:"
			    + "ProCmdMfgTurnDrillBack:"
			    + "ProCmdMfgTurnDrillBackO:"
			    + "ProCmdMfgTurnDrillBcsk:"
			    + "ProCmdMfgTurnDrillBcskO:"
			    + "ProCmdMfgTurnDrillBore:"
			    + "ProCmdMfgTurnDrillBoreO:"
			    + "ProCmdMfgTurnDrillBrkchp:"
			    + "ProCmdMfgTurnDrillBrkchpO:"
			    + "ProCmdMfgTurnDrillCsk:"
			    + "ProCmdMfgTurnDrillCskO:"
			    + "ProCmdMfgTurnDrillCustom:"
			    + "ProCmdMfgTurnDrillCustomO:"
			    + "ProCmdMfgTurnDrillCycle:"
			    + "ProCmdMfgTurnDrillDeep:"
			    + "ProCmdMfgTurnDrillDeepO:"
			    + "ProCmdMfgTurnDrillFace:"
			    + "ProCmdMfgTurnDrillFaceO:"
			    + "ProCmdMfgTurnDrilling:"
			    + "ProCmdMfgTurnDrillReam:"
			    + "ProCmdMfgTurnDrillReamO:"
			    + "ProCmdMfgTurnDrillStd:"
			    + "ProCmdMfgTurnDrillStdO:"
			    + "ProCmdMfgTurnDrillTapFixed:"
			    + "ProCmdMfgTurnDrillTapFloat:"
			    + "ProCmdMfgTurnDrillVarPeck:"
			    + "ProCmdMfgTurnDrillVarPeckO:"
			    + "ProCmdMfgTurnDrillWeb:"
			    + "ProCmdMfgTurnDrillWebO:"
			    + "ProCmdMfgTurnDrTapFixedO:"
			    + "ProCmdMfgTurnDrTapFloatO:"
			    + "ProCmdMfgTurnGroove:"
			    + "ProCmdMfgTurnGrooveO:"
			    + "ProCmdMfgTurnManual:"
			    + "ProCmdMfgTurnProfile:"
			    + "ProCmdMfgTurnProfileO:"
			    + "ProCmdMfgTurnThread:"
			    + "ProCmdMfgTurnThreadO:"
			    + "ProCmdMfgUserDefined:"
			    + "ProCmdMfgViewClData:"
			    + "ProCmdMfgVolOffset:"
			    + "ProCmdMfgVolOffsetWalls:"
			    + "ProCmdMfgWEDMAux:"
			    + "ProCmdMfgWEDMContouring:"
			    + "ProCmdMfgWEDMTaper:"
			    + "ProCmdMfgWEDMXYUV:"
			    + "ProCmdMfgWorkcellBoth:"
			    + "ProCmdMfgWorkcellCmm:"
			    + "ProCmdMfgWorkcellGeneral:"
			    + "ProCmdMfgWorkcellLoad:"
			    + "ProCmdMfgWorkcellMgr:"
			    + "ProCmdMfgWorkcellMill:"
			    + "ProCmdMfgWorkcellSave:"
			    + "ProCmdMfgWorkcellSurface:"
			    + "ProCmdMfgWorkcellTurn:"
			    + "ProCmdMfgWorkcellVolume:"
			    + "ProCmdMfgWorkcellWedm:"
			    + "ProCmdMfgWpAssem:"
			    + "ProCmdMfgWpAutoCr:"
			    + "ProCmdMfgWpInherit:"
			    + "ProCmdMfgWpManualCr:"
			    + "ProCmdMfgWpMerge:"
			    + "ProCmdMfgXmlCreate:"
			    + "ProCmdMfgXmlRetrieve:"
			    + "ProCmdMillCdplayer:"
			    + "ProCmdMillDelete:"
			    + "ProCmdMillGatherVolume:"
			    + "ProCmdMillInputCL:"
			    + "ProCmdMillOutputTP:"
			    + "ProCmdMillPPAuto:"
			    + "ProCmdMillPPSelPost:"
			    + "ProCmdMillRedefine:"
			    + "ProCmdMillResume:"
			    + "ProCmdMillSrfEditDef:"
			    + "ProCmdMillSrfMachAreaRef:"
			    + "ProCmdMillSrfRough:"
			    + "ProCmdMillSrfSloped:"
			    + "ProCmdMillSrfTransform:"
			    + "ProCmdMillSuppress:"
			    + "ProCmdMillSurface:"
			    + "ProCmdMillVolEditDef:"
			    + "ProCmdMillVolume:"
			    + "ProCmdMillVolumeCnclBtn:"
			    + "ProCmdMillVolumeOKBtn:"
			    + "ProCmdMillVolumePropBtn:"
			    + "ProCmdMillWindow:"
			    + "ProCmdMirrorAssem:"
			    + "ProCmdMirrorExclude:"
			    + "ProCmdMirrorGeom:"
			    + "ProCmdMirrorMirrorGeom:"
			    + "ProCmdMirrorPart:"
			    + "ProCmdCompMirror:"
			    + "ProCmdMirrorRecognition:"
			    + "ProCmdMirrorReuse:"
			    + "ProCmdMldAnl:"
			    + "ProCmdMldDispBox:"
			    + "ProCmdMldOpening:"
			    + "ProCmdMmAERefSel:"
			    + "ProCmdMmAESelByRef:"
			    + "ProCmdMmAnnotProp:"
			    + "ProCmdMmCompOper:"
			    + "ProCmdMmCompPack:"
			    + "ProCmdMmCopyFrom:"
			    + "ProCmdMmDeclare:"
			    + "ProCmdMmDesignate:"
			    + "ProCmdMmEditParams:"
			    + "ProCmdMmFamTab:"
			    + "ProCmdMmFeatOper:"
			    + "ProCmdMmFittCrnrCr:"
			    + "ProCmdMmIntegrate:"
			    + "ProCmdMmModelProperties:"
			    + "ProCmdMmParams:"
			    + "ProCmdMmProgram:"
			    + "ProCmdMmReadOnly:"
			    + "ProCmdMmRels:"
			    + "ProCmdMmRestructure:"
			    + "ProCmdMmSetup:"
			    + "ProCmdMmShowModel:"
			    + "ProCmdMmUDFLib:"
			    + "ProCmdMmUpdateMfgAEs:"
			    + "ProCmdMmWeldStandards:"
			    + "ProCmdModAnalytGeom:"
			    + "ProCmdModelBackup:"
			    + "ProCmdModelDelete:"
			    + "ProCmdModelImpAppend:"
			    + "ProCmdModelImpAppendNew:"
			    + "ProCmdModelImpCreate:"
			    + "ProCmdModelImpCreateExe:"
			    + "ProCmdModelLock:"
			    + "ProCmdModelRenderIn:"
			    + "ProCmdModelRenderOut:"
			    + "ProCmdModelSave:"
			    + "ProCmdModelSaveAllChanged:"
			    + "ProCmdModelUnits:"
			    + "ProCmdModelUnlock:"
			    + "ProCmdModelUpdateAll:"
			    + "ProCmdModelUpdateCur:"
			    + "ProCmdModify:"
			    + "ProCmdModifyRoute:"
			    + "ProCmdModRound:"
			    + "ProCmdModuleAddDS:"
			    + "ProCmdModuleCreateDS:"
			    + "ProCmdMoldAsmCatalogs:"
			    + "ProCmdMoldAsmCavLayout:"
			    + "ProCmdMoldAsmCut:"
			    + "ProCmdMoldAsmImm:"
			    + "ProCmdMoldAsmMoldBase:"
			    + "ProCmdMoldAsmOpening:"
			    + "ProCmdMoldAsmOutCut:"
			    + "ProCmdMoldAsmRunner:"
			    + "ProCmdMoldAsmWater:"
			    + "ProCmdMoldAssembleBaseCmp:"
			    + "ProCmdMoldAssembleGenAssem:"
			    + "ProCmdMoldAssembleMoldComp:"
			    + "ProCmdMoldAssembleRefModel:"
			    + "ProCmdMoldAssembleWP:"
			    + "ProCmdMoldAutoWorkpiece:"
			    + "ProCmdMoldCastDelete:"
			    + "ProCmdMoldCreateBaseCmp:"
			    + "ProCmdMoldCreateGenAssem:"
			    + "ProCmdMoldCreateMoldComp:"
			    + "ProCmdMoldCreateRefModel:"
			    + "ProCmdMoldCreateWP:"
			    + "ProCmdMoldDraft:"
			    + "ProCmdMoldIns1sTrim:"
			    + "ProCmdMoldInsDraft:"
			    + "ProCmdMoldInsDraftLine:"
			    + "ProCmdMoldInsEjPin:"
			    + "ProCmdMoldInsGather:"
			    + "ProCmdMoldInsOffsetArea:"
			    + "ProCmdMoldInsRunner:"
			    + "ProCmdMoldInsShutSrf:"
			    + "ProCmdMoldInsSilh:"
			    + "ProCmdMoldInsSldSplit:"
			    + "ProCmdMoldInsSlider:"
			    + "ProCmdMoldInsTandft:"
			    + "ProCmdMoldInsTrim:"
			    + "ProCmdMoldInsWaterline:"
			    + "ProCmdMoldMfgAssem:"
			    + "ProCmdMoldMfgAutomatic:"
			    + "ProCmdMoldMfgCreate:"
			    + "ProCmdMoldMfgdSilh:"
			    + "ProCmdMoldMfgInserts:"
			    + "ProCmdMoldMfgManual:"
			    + "ProCmdMoldMfgRefPart:"
			    + "ProCmdMoldMfgShadow:"
			    + "ProCmdMoldMfgShrinkage:"
			    + "ProCmdMoldMfgSkirt:"
			    + "ProCmdMoldMfgSplit:"
			    + "ProCmdMoldMfgTbr1sTrim:"
			    + "ProCmdMoldMfgTbrAutomatic:"
			    + "ProCmdMoldMfgTbrCatalog:"
			    + "ProCmdMoldMfgTbrdSilh:"
			    + "ProCmdMoldMfgTbrInserts:"
			    + "ProCmdMoldMfgTbrMoldComp:"
			    + "ProCmdMoldMfgTbrMoldLayout:"
			    + "ProCmdMoldMfgTbrOpening:"
			    + "ProCmdMoldMfgTbrPartSurf:"
			    + "ProCmdMoldMfgTbrRefPart:"
			    + "ProCmdMoldMfgTbrRunner:"
			    + "ProCmdMoldMfgTbrSandCore:"
			    + "ProCmdMoldMfgTbrShadow:"
			    + "ProCmdMoldMfgTbrShrinkage:"
			    + "ProCmdMoldMfgTbrSkirt:"
			    + "ProCmdMoldMfgTbrSldSplit:"
			    + "ProCmdMoldMfgTbrSplit:"
			    + "ProCmdMoldMfgTbrUserDef:"
			    + "ProCmdMoldMfgTbrVol:"
			    + "ProCmdMoldMfgTbrWaterline:"
			    + "ProCmdMoldMfgVol:"
			    + "ProCmdMoldPartingSurf:"
			    + "ProCmdMoldPartSrf:"
			    + "ProCmdMoldProjArea:"
			    + "ProCmdMoldTbrCatalogAsm:"
			    + "ProCmdMoldTbrCavLayout:"
			    + "ProCmdMoldTbrCut:"
			    + "ProCmdMoldTbrImm:"
			    + "ProCmdMoldTbrMldCavity:"
			    + "ProCmdMoldTbrMoldBase:"
			    + "ProCmdMoldTbrMoldOpening:"
			    + "ProCmdMoldTbrOutCut:"
			    + "ProCmdMoldTbrRunner:"
			    + "ProCmdMoldTbrShrinkDim:"
			    + "ProCmdMoldTbrShrinkScale:"
			    + "ProCmdMoldTbrUserDef:"
			    + "ProCmdMoldTbrWaterline:"
			    + "ProCmdMoldThickness:"
			    + "ProCmdMoldVolAttach:"
			    + "ProCmdMoldVolEditDef:"
			    + "ProCmdMoldVolRefPartCutOut:"
			    + "ProCmdMoldVolReplace:"
			    + "ProCmdMoldVolSlider:"
			    + "ProCmdMoldVolSplit:"
			    + "ProCmdMoldVolTrimToGeom:"
			    + "ProCmdMoldVolume:"
			    + "ProCmdNaActionCommand:"
			    + "ProCmdNaCblCheckCont:"
			    + "ProCmdNaCblCheckLoc:"
			    + "ProCmdNaCblLength:"
			    + "ProCmdNaDelete:"
			    + "ProCmdNaDeleteAll:"
			    + "ProCmdNaDeleteCurvature:"
			    + "ProCmdNaDeleteDihedral:"
			    + "ProCmdNaDeleteKnots:"
			    + "ProCmdNaDeleteOffset:"
			    + "ProCmdNaDeleteSection:"
			    + "ProCmdNaGeometryCurvature:"
			    + "ProCmdNaGeometryCurvStyle:"
			    + "ProCmdNaGeometryDeviation:"
			    + "ProCmdNaGeometryDihedralAn:"
			    + "ProCmdNaGeometryDimBound:"
			    + "ProCmdNaGeometryDraftCheck:"
			    + "ProCmdNaGeometryGaussCurva:"
			    + "ProCmdNaGeometryKnots:"
			    + "ProCmdNaGeometryOffset:"
			    + "ProCmdNaGeometryPoint:"
			    + "ProCmdNaGeometryRadius:"
			    + "ProCmdNaGeometryReflection:"
			    + "ProCmdNaGeometrySections:"
			    + "ProCmdNaGeometryShadow:"
			    + "ProCmdNaGeometrySlope:"
			    + "ProCmdNaGeomKnotsStyle:"
			    + "ProCmdNaHideAll:"
			    + "ProCmdNaMeasureAngle:"
			    + "ProCmdNaMeasureArea:"
			    + "ProCmdNaMeasureDiameter:"
			    + "ProCmdNaMeasureDistance:"
			    + "ProCmdNaMeasureLength:"
			    + "ProCmdNaMeasureTransform:"
			    + "ProCmdNaMeasureVolume:"
			    + "ProCmdNamedViewsGalSelect:"
			    + "ProCmdNaModelEdgeType:"
			    + "ProCmdNaModelGlobalClearan:"
			    + "ProCmdNaModelGlobalInterfe:"
			    + "ProCmdNaModelInterference:"
			    + "ProCmdNaModelOneSidedVolum:"
			    + "ProCmdNaModelPairsClearanc:"
			    + "ProCmdNaModelProperties:"
			    + "ProCmdNaModelShortEdge:"
			    + "ProCmdNaModelStkthk:"
			    + "ProCmdNaModelThickness:"
			    + "ProCmdNaModelVolumeInterfe:"
			    + "ProCmdNaModelXsecMassProps:"
			    + "ProCmdNaSavedAnalysis:"
			    + "ProCmdNaSavedAnalysisEdit:"
			    + "ProCmdNaSketcherAngle:"
			    + "ProCmdNaSketcherArea:"
			    + "ProCmdNaSketcherDistance:"
			    + "ProCmdNaSketcherLength:"
			    + "ProCmdNaSketcherMassprop:"
			    + "ProCmdNaSketcherXsec:"
			    + "ProCmdNavigatorBtn:"
			    + "ProCmdNcModelAddRef:"
			    + "ProCmdNcModelCrStock:"
			    + "ProCmdNcModelRetrieveStock:"
			    + "ProCmdNeck:"
			    + "ProCmdNewCombStateNoCpy:"
			    + "ProCmdNewFlyout:"
			    + "ProCmdNewHierarchyNode:"
			    + "ProCmdNewMenu:"
			    + "ProCmdNewRefDimCreate:"
			    + "ProCmdNmdTool:"
			    + "ProCmdOaDeselectAll:"
			    + "ProCmdOaSelFilter:"
			    + "ProCmdOaStdSelFilter:"
			    + "ProCmdObjActUI:"
			    + "ProCmdOduiDsfCE:"
			    + "ProCmdOduiDsfCopyGeom:"
			    + "ProCmdOduiDsfGenMerge:"
			    + "ProCmdOduiDsfPublishGeom:"
			    + "ProCmdOduiDsfShrinkwrap:"
			    + "ProCmdOffset:"
			    + "ProCmdOptDispDlg:"
			    + "ProCmdOptEnvDlg:"
			    + "ProCmdOptScreenDlg:"
			    + "ProCmdOrdDimCreate:"
			    + "ProCmdParamCopy:"
			    + "ProCmdParamPaste:"
			    + "ProCmdPatch:"
			    + "ProCmdPatRecognition:"
			    + "ProCmdPattern:"
			    + "ProCmdPipe:"
			    + "ProCmdPipeActivateAsm:"
			    + "ProCmdPipeBendTable:"
			    + "ProCmdPipeCutCreate:"
			    + "ProCmdPipeCutDelete:"
			    + "ProCmdPipeDelete:"
			    + "ProCmdPipeDesignate:"
			    + "ProCmdPipeDesignRules:"
			    + "ProCmdPipEditMultiLoc:"
			    + "ProCmdPipeDrawing:"
			    + "ProCmdPipeEnvDisp:"
			    + "ProCmdPipeExtractModel:"
			    + "ProCmdPipeFabrication:"
			    + "ProCmdPipeFollowAxis:"
			    + "ProCmdPipeFollowCurve:"
			    + "ProCmdPipeFollowSketch:"
			    + "ProCmdPipeHoseCreate:"
			    + "ProCmdPipeInsulation:"
			    + "ProCmdPipeInsulCreate:"
			    + "ProCmdPipeInsulDelete:"
			    + "ProCmdPipelineCreate:"
			    + "ProCmdPipeLineStock:"
			    + "ProCmdPipeMerge:"
			    + "ProCmdPipeModify:"
			    + "ProCmdPipeResume:"
			    + "ProCmdPipeRouteAddMultiLoc:"
			    + "ProCmdPipeRouteBranch:"
			    + "ProCmdPipeRouteConnect:"
			    + "ProCmdPipeRouteDeleteLast:"
			    + "ProCmdPipeRouteEnv:"
			    + "ProCmdPipeRouteExit:"
			    + "ProCmdPipeRouteExitRepl:"
			    + "ProCmdPipeRouteExtend:"
			    + "ProCmdPipeRouteFinishRepl:"
			    + "ProCmdPipeRouteFollPipe:"
			    + "ProCmdPipeRouteInsertBreak:"
			    + "ProCmdPipeRouteInsertPipe:"
			    + "ProCmdPipeRouteMoveSegment:"
			    + "ProCmdPipeRouteReplace:"
			    + "ProCmdPipeRouteResume:"
			    + "ProCmdPipeRouteSetStart:"
			    + "ProCmdPipeRouteSuppress:"
			    + "ProCmdPipeRouteToPntPort:"
			    + "ProCmdPipeRouteTweakFlex:"
			    + "ProCmdPipeSetDisplay:"
			    + "ProCmdPipeSetup:"
			    + "ProCmdPipeSolid:"
			    + "ProCmdPipeSpecBreak:"
			    + "ProCmdPipeSpecDB:"
			    + "ProCmdPipeSpecDriven:"
			    + "ProCmdPipeSpoolCreate:"
			    + "ProCmdPipeSpoolDelete:"
			    + "ProCmdPipeSpoolModify:"
			    + "ProCmdPipeStdHose:"
			    + "ProCmdPipeStdHoseValidate:"
			    + "ProCmdPipeSuppress:"
			    + "ProCmdPipeUpdateModel:"
			    + "ProCmdPipeWeldCreate:"
			    + "ProCmdPipeWeldDelete:"
			    + "ProCmdPipLocCnvOffst:"
			    + "ProCmdPipSegRedef:"
			    + "ProCmdPlasticAdvisor:"
			    + "ProCmdPlrib:"
			    + "ProCmdPntsAdd:"
			    + "ProCmdPntsCancel:"
			    + "ProCmdPntsCropSel:"
			    + "ProCmdPntsDelouts:"
			    + "ProCmdPntsDelsels:"
			    + "ProCmdPntsFacet:"
			    + "ProCmdPntsFill:"
			    + "ProCmdPntsFilter:"
			    + "ProCmdPntsHidesel:"
			    + "ProCmdPntsRevsel:"
			    + "ProCmdPntsSampl:"
			    + "ProCmdPntsSave:"
			    + "ProCmdPntsSmooth:"
			    + "ProCmdPntsUnhide:"
			    + "ProCmdPntsWrap:"
			    + "ProCmdProepAct:"
			    + "ProCmdProfRib:"
			    + "ProCmdProGRVStCur:"
			    + "ProCmdProtBlendSld:"
			    + "ProCmdProtBlendThn:"
			    + "ProCmdProtExtSld:"
			    + "ProCmdProtExtThn:"
			    + "ProCmdProtFromFileSld:"
			    + "ProCmdProtFromFileThn:"
			    + "ProCmdProtGenBlendSld:"
			    + "ProCmdProtGenBlendThn:"
			    + "ProCmdProtHelicSwpSld:"
			    + "ProCmdProtHelicSwpThn:"
			    + "ProCmdProtProjBlendSld:"
			    + "ProCmdProtProjBlendThn:"
			    + "ProCmdProtRevSld:"
			    + "ProCmdProtRevThn:"
			    + "ProCmdProtSecToSrfSld:"
			    + "ProCmdProtSrfToSrfSld:"
			    + "ProCmdProtSwpBlnSld:"
			    + "ProCmdProtSwpBlnThn:"
			    + "ProCmdProtSwpSld:"
			    + "ProCmdProtSwpThn:"
			    + "ProCmdProtUseQltSld:"
			    + "ProCmdProtUseQltThn:"
			    + "ProCmdProtVarSecSwpSld:"
			    + "ProCmdProtVarSecSwpThn:"
			    + "ProCmdPrtSrfEditDef:"
			    + "ProCmdPrtSrfShadow:"
			    + "ProCmdPrtSrfSkirt:"
			    + "ProCmdPullDirection:"
			    + "ProCmdQueryMode:"
			    + "ProCmdQueryModeNopreh:"
			    + "ProCmdRadiusDome:"
			    + "ProCmdReadGraphics:"
			    + "ProCmdReadGrWSimpGeom:"
			    + "ProCmdReadMaster:"
			    + "ProCmdReadQryFrmFile:"
			    + "ProCmdReadStructure:"
			    + "ProCmdReapplyCurrent:"
			    + "ProCmdReclassify:"
			    + "ProCmdRedefine:"
			    + "ProCmdRefPairingTable:"
			    + "ProCmdRemoveAnnotFromCS:"
			    + "ProCmdRemoveFromState:"
			    + "ProCmdRemoveHyperlink:"
			    + "ProCmdRemoveTraceSketch:"
			    + "ProCmdRemoveTryOutMs:"
			    + "ProCmdRenameDieVol:"
			    + "ProCmdRenameKeepName:"
			    + "ProCmdRenameMillSrf:"
			    + "ProCmdRenameMillVol:"
			    + "ProCmdRenameMoldVol:"
			    + "ProCmdRenameNewName:"
			    + "ProCmdRenamePrtSrf:"
			    + "ProCmdRenameTryOutMs:"
			    + "ProCmdRenderSubimage:"
			    + "ProCmdRepeat:"
			    + "ProCmdReplace:"
			    + "ProCmdReplComp:"
			    + "ProCmdReplaceRefPart:"
			    + "ProCmdReplaceSurf:"
			    + "ProCmdReroute:"
			    + "ProCmdRerouteFeat:"
			    + "ProCmdResetTraceSketch:"
			    + "ProCmdRestyle:"
			    + "ProCmdResume:"
			    + "ProCmdResumeAll:"
			    + "ProCmdResumeFeat:"
			    + "ProCmdResumeLast:"
			    + "ProCmdRetrieveTryOutSess:"
			    + "ProCmdRib:"
			    + "ProCmdRound:"
			    + "ProCmdRoundAll:"
			    + "ProCmdRst3crvs:"
			    + "ProCmdRstAlgn:"
			    + "ProCmdRstCnstrShow:"
			    + "ProCmdRstCone:"
			    + "ProCmdRstCrv:"
			    + "ProCmdRstCrvAnlExtr:"
			    + "ProCmdRstCrvAnlIso:"
			    + "ProCmdRstCrvBorder:"
			    + "ProCmdRstCrvCrv:"
			    + "ProCmdRstCrvFct:"
			    + "ProCmdRstCrvFctXPlane:"
			    + "ProCmdRstCrvG2:"
			    + "ProCmdRstCrvMerge:"
			    + "ProCmdRstCrvPnts:"
			    + "ProCmdRstCrvPos:"
			    + "ProCmdRstCrvSharp:"
			    + "ProCmdRstCrvSplit:"
			    + "ProCmdRstCrvSrf:"
			    + "ProCmdRstCrvTan:"
			    + "ProCmdRstCrvTrim:"
			    + "ProCmdRstCurv:"
			    + "ProCmdRstCyl:"
			    + "ProCmdRstDiagn:"
			    + "ProCmdRstDone:"
			    + "ProCmdRstExtrap:"
			    + "ProCmdRstExtrude:"
			    + "ProCmdRstFaceAddLp:"
			    + "ProCmdRstFaceCreate:"
			    + "ProCmdRstFaceMrg:"
			    + "ProCmdRstFaceRmvLp:"
			    + "ProCmdRstFaceToSrf:"
			    + "ProCmdRstFeatDelete:"
			    + "ProCmdRstFit:"
			    + "ProCmdRstFlipLead:"
			    + "ProCmdRstFree:"
			    + "ProCmdRstIntsc:"
			    + "ProCmdRstLoft:"
			    + "ProCmdRstMod:"
			    + "ProCmdRstNrmToPlane:"
			    + "ProCmdRstPatchStruct:"
			    + "ProCmdRstPlane:"
			    + "ProCmdRstPos:"
			    + "ProCmdRstProj:"
			    + "ProCmdRstProp:"
			    + "ProCmdRstQuit:"
			    + "ProCmdRstRefPnts:"
			    + "ProCmdRstRev:"
			    + "ProCmdRstSkel3:"
			    + "ProCmdRstSkel4:"
			    + "ProCmdRstSkelN:"
			    + "ProCmdRstSmPlaneFrFace:"
			    + "ProCmdRstSnapshot:"
			    + "ProCmdRstSrf4pnts:"
			    + "ProCmdRstSrfbox:"
			    + "ProCmdRstSrfcorner:"
			    + "ProCmdRstSrfcross:"
			    + "ProCmdRstTan:"
			    + "ProCmdRstTanSlave:"
			    + "ProCmdRstTree:"
			    + "ProCmdSaveIntrchAsModule:"
			    + "ProCmdSaveQryToFeat:"
			    + "ProCmdSaveQryToFile:"
			    + "ProCmdSaveQryToRule:"
			    + "ProCmdSecMakeIndep:"
			    + "ProCmdSecRedef:"
			    + "ProCmdSecShowDim:"
			    + "ProCmdSectionDome:"
			    + "ProCmdSelectTraceSketch:"
			    + "ProCmdSetDtm3dGtol:"
			    + "ProCmdShell:"
			    + "ProCmdSimpleCompAssem:"
			    + "ProCmdSlot:"
			    + "ProCmdSmmMzDisp:"
			    + "ProCmdSmmPermCl:"
			    + "ProCmdSmtBend:"
			    + "ProCmdSmtBendAng:"
			    + "ProCmdSmtBendAngPlanar:"
			    + "ProCmdSmtBendAngTran:"
			    + "ProCmdSmtBendBack:"
			    + "ProCmdSmtBendOrder:"
			    + "ProCmdSmtBendRoll:"
			    + "ProCmdSmtBendRollPlanar:"
			    + "ProCmdSmtBendRollTran:"
			    + "ProCmdSmtBndNote:"
			    + "ProCmdSmtConversion:"
			    + "ProCmdSmtCornRelief:"
			    + "ProCmdSmtCrnRel:"
			    + "ProCmdSmtCutExtSolid:"
			    + "ProCmdSmtCutExtThin:"
			    + "ProCmdSmtDeform:"
			    + "ProCmdSmtEdgeBend:"
			    + "ProCmdSmtFirstWallDone:"
			    + "ProCmdSmtFirstWallDrvSurf:"
			    + "ProCmdSmtFirstWallQuit:"
			    + "ProCmdSmtFirstWallShell:"
			    + "ProCmdSmtFlatCornRelief:"
			    + "ProCmdSmtFlatPat:"
			    + "ProCmdSmtFlatPatBndBox:"
			    + "ProCmdSmtFlatPatMakeInst:"
			    + "ProCmdSmtFlatPatView:"
			    + "ProCmdSmtFlatPatViewMgr:"
			    + "ProCmdSmtFlatten:"
			    + "ProCmdSmtFlatViewAnnotDisp:"
			    + "ProCmdSmtFlatViewAxisDisp:"
			    + "ProCmdSmtFlatViewBndBox:"
			    + "ProCmdSmtFlatViewBndNote:"
			    + "ProCmdSmtFlatViewCrnRel:"
			    + "ProCmdSmtFlatViewCsysDisp:"
			    + "ProCmdSmtFlatViewDrule:"
			    + "ProCmdSmtFlatViewDtmDisp:"
			    + "ProCmdSmtFlatViewFlatten:"
			    + "ProCmdSmtFlatViewMakeInst:"
			    + "ProCmdSmtFlatViewOverlap:"
			    + "ProCmdSmtFlatViewPntsDisp:"
			    + "ProCmdSmtFlexAreaMerge:"
			    + "ProCmdSmtForm:"
			    + "ProCmdSmtFormDieCpy:"
			    + "ProCmdSmtFormDieRef:"
			    + "ProCmdSmtFormDSF:"
			    + "ProCmdSmtFormPunchCpy:"
			    + "ProCmdSmtFormPunchRef:"
			    + "ProCmdSmtFtOffset:"
			    + "ProCmdSmtFtOffsetCrv:"
			    + "ProCmdSmtFtOffsetSrf:"
			    + "ProCmdSmtHem:"
			    + "ProCmdSmtJoinWalls:"
			    + "ProCmdSmtNotch:"
			    + "ProCmdSmtPlanarBend:"
			    + "ProCmdSmtPrefDlg:"
			    + "ProCmdSmtPunch:"
			    + "ProCmdSmtPunchQuilt:"
			    + "ProCmdSmtRip:"
			    + "ProCmdSmtRipConn:"
			    + "ProCmdSmtRipEdge:"
			    + "ProCmdSmtRipReg:"
			    + "ProCmdSmtRipSrf:"
			    + "ProCmdSmtSketchForm:"
			    + "ProCmdSmtStampedArea:"
			    + "ProCmdSmtUnbend:"
			    + "ProCmdSmtUnbendReg:"
			    + "ProCmdSmtUnbendTran:"
			    + "ProCmdSmtUnbendXsec:"
			    + "ProCmdSmtWallAdvBound:"
			    + "ProCmdSmtWallAdvFromFile:"
			    + "ProCmdSmtWallAdvHelSwp:"
			    + "ProCmdSmtWallAdvSec2Srf:"
			    + "ProCmdSmtWallAdvSrf2Srf:"
			    + "ProCmdSmtWallAdvSwpBlend:"
			    + "ProCmdSmtWallAdvTng2Srf:"
			    + "ProCmdSmtWallAdvVSSwp:"
			    + "ProCmdSmtWallBlend:"
			    + "ProCmdSmtWallExtend:"
			    + "ProCmdSmtWallExtNoRad:"
			    + "ProCmdSmtWallExtUnat:"
			    + "ProCmdSmtWallExtUseRad:"
			    + "ProCmdSmtWallFlange:"
			    + "ProCmdSmtWallFlat:"
			    + "ProCmdSmtWallFlatNoRad:"
			    + "ProCmdSmtWallFlatUnat:"
			    + "ProCmdSmtWallFlatUseRad:"
			    + "ProCmdSmtWallMerge:"
			    + "ProCmdSmtWallOffset:"
			    + "ProCmdSmtWallRev:"
			    + "ProCmdSmtWallSweptNoRad:"
			    + "ProCmdSmtWallSweptUseRad:"
			    + "ProCmdSmtWallTwist:"
			    + "ProCmdSolidBend:"
			    + "ProCmdSpaceClaimAsmCreate:"
			    + "ProCmdSpaceClaimPrtCreate:"
			    + "ProCmdSpaceSizeSetOutl:"
			    + "ProCmdSpinalBend:"
			    + "ProCmdSplitSurface:"
			    + "ProCmdSRNotRetrieve:"
			    + "ProCmdSRRetrieve:"
			    + "ProCmdSSApplyResult:"
			    + "ProCmdSSClear:"
			    + "ProCmdSSFilterTree:"
			    + "ProCmdStartExperiment:"
			    + "ProCmdStyleTreeCol:"
			    + "ProCmdStyleTreeFilter:"
			    + "ProCmdStyleTreeRenameNode:"
			    + "ProCmdSubdAlign:"
			    + "ProCmdSubdAlignNormal:"
			    + "ProCmdSubdChangePlane:"
			    + "ProCmdSubdConnect:"
			    + "ProCmdSubdConnectMirror:"
			    + "ProCmdSubdCreaseAmountAct:"
			    + "ProCmdSubdCreaseAmountSB:"
			    + "ProCmdSubdCreaseAmountSL:"
			    + "ProCmdSubdCreaseDisarm:"
			    + "ProCmdSubdCreaseType:"
			    + "ProCmdSubdDbgFilterSel:"
			    + "ProCmdSubdDbgReport:"
			    + "ProCmdSubdDbgSingSrfFix:"
			    + "ProCmdSubdDbgSmoothLvl:"
			    + "ProCmdSubdDbgSrfType:"
			    + "ProCmdSubdDeleteMirror:"
			    + "ProCmdSubdDeleteMLRChg:"
			    + "ProCmdSubdDeleteSelMLRChg:"
			    + "ProCmdSubdDone:"
			    + "ProCmdSubdDraggerGrid:"
			    + "ProCmdSubdDraggerOper:"
			    + "ProCmdSubdEdgeSplit1:"
			    + "ProCmdSubdEdgeSplit2:"
			    + "ProCmdSubdEdgeSplit3:"
			    + "ProCmdSubdEdgeSplit4:"
			    + "ProCmdSubdExtrude:"
			    + "ProCmdSubdFaceSplit10:"
			    + "ProCmdSubdFaceSplit25:"
			    + "ProCmdSubdFaceSplit50:"
			    + "ProCmdSubdFaceSplit75:"
			    + "ProCmdSubdFaceSplit90:"
			    + "ProCmdSubdInterpolOpts:"
			    + "ProCmdSubdivision:"
			    + "ProCmdSubdJoin:"
			    + "ProCmdSubdJoinMirror:"
			    + "ProCmdSubdMakeIndep:"
			    + "ProCmdSubdMeshDisplay:"
			    + "ProCmdSubdMirror:"
			    + "ProCmdSubdMLR:"
			    + "ProCmdSubdMoveAlongEdge:"
			    + "ProCmdSubdMoveDefault:"
			    + "ProCmdSubdMoveNormal:"
			    + "ProCmdSubdMoveOffsetSplit:"
			    + "ProCmdSubdMoveOpts:"
			    + "ProCmdSubdObjExport:"
			    + "ProCmdSubdOptions:"
			    + "ProCmdSubdPlanarize:"
			    + "ProCmdSubdPlanarizeView:"
			    + "ProCmdSubdPopupCrease:"
			    + "ProCmdSubdPopupDelete:"
			    + "ProCmdSubdPopupScale:"
			    + "ProCmdSubdPopupSplit:"
			    + "ProCmdSubdPopupTrf:"
			    + "ProCmdSubdPrimitGallery:"
			    + "ProCmdSubdPrimitGalleryAct:"
			    + "ProCmdSubdRelocate:"
			    + "ProCmdSubdReorient:"
			    + "ProCmdSubdReorientRefCSys:"
			    + "ProCmdSubdReorientReset:"
			    + "ProCmdSubdReorientScreen:"
			    + "ProCmdSubdReposition:"
			    + "ProCmdSubdScaleDefault:"
			    + "ProCmdSubdScaleSame:"
			    + "ProCmdSubdShowMLRChg:"
			    + "ProCmdSubdTroubleCheck:"
			    + "ProCmdSubdUnlink:"
			    + "ProCmdSuppress:"
			    + "ProCmdSuppressFeat:"
			    + "ProCmdSuppressFeatClip:"
			    + "ProCmdSuppressUnrelated:"
			    + "ProCmdSurfAreaOffset:"
			    + "ProCmdSurfBlend:"
			    + "ProCmdSurfBoundaries:"
			    + "ProCmdSurfConic:"
			    + "ProCmdSurfCopy:"
			    + "ProCmdSurfCopyByTrim:"
			    + "ProCmdSurfDraft:"
			    + "ProCmdSurfDraftOffset:"
			    + "ProCmdSurfExtend:"
			    + "ProCmdSurfExtrude:"
			    + "ProCmdSurfFillet:"
			    + "ProCmdSurfFlat:"
			    + "ProCmdSurfFreeForm:"
			    + "ProCmdSurfFromFile:"
			    + "ProCmdSurfGenBlend:"
			    + "ProCmdSurfHelicSweep:"
			    + "ProCmdSurfMerge:"
			    + "ProCmdSurfOffset:"
			    + "ProCmdSurfProjBlend:"
			    + "ProCmdSurfRevolve:"
			    + "ProCmdSurfSecToSurf:"
			    + "ProCmdSurfSurfToSurf:"
			    + "ProCmdSurfSweep:"
			    + "ProCmdSurfTangToSurf:"
			    + "ProCmdSurfTransform:"
			    + "ProCmdSurfTrimBlnSld:"
			    + "ProCmdSurfTrimBlnThn:"
			    + "ProCmdSurfTrimExtSld:"
			    + "ProCmdSurfTrimExtThn:"
			    + "ProCmdSurfTrimFromFileSld:"
			    + "ProCmdSurfTrimFromFileThn:"
			    + "ProCmdSurfTrimGenBlnSld:"
			    + "ProCmdSurfTrimGenBlnThn:"
			    + "ProCmdSurfTrimHelicSwpSld:"
			    + "ProCmdSurfTrimHelicSwpThn:"
			    + "ProCmdSurfTrimProjBlnSld:"
			    + "ProCmdSurfTrimProjBlnThn:"
			    + "ProCmdSurfTrimRevSld:"
			    + "ProCmdSurfTrimRevThn:"
			    + "ProCmdSurfTrimSecToSrfSld:"
			    + "ProCmdSurfTrimSlhtSld:"
			    + "ProCmdSurfTrimSwpBlnSld:"
			    + "ProCmdSurfTrimSwpBlnThn:"
			    + "ProCmdSurfTrimSwpSld:"
			    + "ProCmdSurfTrimSwpThn:"
			    + "ProCmdSurfTrimUseCrvSld:"
			    + "ProCmdSurfTrimUseQltSld:"
			    + "ProCmdSurfTrimUseQltThn:"
			    + "ProCmdSurfTrimVarSecSwpSld:"
			    + "ProCmdSurfTrimVarSecSwpThn:"
			    + "ProCmdSurfTrimVtxRndSld:"
			    + "ProCmdSurfVarSecSwp:"
			    + "ProCmdSWConsider:"
			    + "ProCmdSWDerived:"
			    + "ProCmdSweptBlend:"
			    + "ProCmdSWIgnore:"
			    + "ProCmdSymGallery3dSym:"
			    + "ProCmdThermalModeler:"
			    + "ProCmdThinDrag:"
			    + "ProCmdThinExpld:"
			    + "ProCmdThinStyle:"
			    + "ProCmdTopobusReLink:"
			    + "ProCmdTopobusUpd:"
			    + "ProCmdTopobusVer:"
			    + "ProCmdToroidalBend:"
			    + "ProCmdTransferIntoModule:"
			    + "ProCmdTryOutMsCompare:"
			    + "ProCmdTryOutMsInfo:"
			    + "ProCmdTSDialogDone:"
			    + "ProCmdTSDialogOpen:"
			    + "ProCmdTSFit:"
			    + "ProCmdTSFlipHorizon:"
			    + "ProCmdTSFlipVertical:"
			    + "ProCmdTSGallery:"
			    + "ProCmdTSGalleryList:"
			    + "ProCmdTSLockAspectRatio:"
			    + "ProCmdTSNormalMove:"
			    + "ProCmdTSRotateLeft:"
			    + "ProCmdTSRotateRight:"
			    + "ProCmdTSSelectTranspLevel:"
			    + "ProCmdTSSetOriginPlane:"
			    + "ProCmdTSSetOrigSize:"
			    + "ProCmdTSSetTranspColor:"
			    + "ProCmdTSSetTranspLevel:"
			    + "ProCmdTurnBoundary:"
			    + "ProCmdTurnEnvelope:"
			    + "ProCmdTurnProfile:"
			    + "ProCmdUpdateConfAsmState:"
			    + "ProCmdUpdateTopAsm:"
			    + "ProCmdUpdCombStateOrient:"
			    + "ProCmdUpdMdlsPdmSymbols:"
			    + "ProCmdUpRevGrafting:"
			    + "ProCmdUserDefined:"
			    + "ProCmdUtilAdvConfig:"
			    + "ProCmdUtilAdvImport:"
			    + "ProCmdUtilAppAnim:"
			    + "ProCmdUtilAppAsm:"
			    + "ProCmdUtilAppAsmExit:"
			    + "ProCmdUtilAppAsmMoldLayout:"
			    + "ProCmdUtilAppAsmWeld:"
			    + "ProCmdUtilAppCable:"
			    + "ProCmdUtilAppDwg:"
			    + "ProCmdUtilAppDwgLgcy:"
			    + "ProCmdUtilAppDwgPipe:"
			    + "ProCmdUtilAppDwgStd:"
			    + "ProCmdUtilAppDwgTmplt:"
			    + "ProCmdUtilAppMech:"
			    + "ProCmdUtilAppMfg:"
			    + "ProCmdUtilAppMoldCast:"
			    + "ProCmdUtilAppPipe:"
			    + "ProCmdUtilAppPrt:"
			    + "ProCmdUtilAppPrtWeld:"
			    + "ProCmdUtilCatalog:"
			    + "ProCmdUtilColorsSys:"
			    + "ProCmdUtilDCad:"
			    + "ProCmdUtilDelta:"
			    + "ProCmdUtilEcadCollaborate:"
			    + "ProCmdUtilFloatingModules:"
			    + "ProCmdUtilFreestylePref:"
			    + "ProCmdUtilJrMech:"
			    + "ProCmdUtilLoadConfig:"
			    + "ProCmdUtilMfgProcDlg:"
			    + "ProCmdUtilNCPostProcessor:"
			    + "ProCmdUtilOpenLinkdBrowser:"
			    + "ProCmdUtilPicCreate:"
			    + "ProCmdUtilPicRetrieve:"
			    + "ProCmdUtilSimpStateDlg:"
			    + "ProCmdUtilWeldParameters:"
			    + "ProCmdUtilWeldPreferences:"
			    + "ProCmdUtilWeldProcess:"
			    + "ProCmdUtilWeldRod:"
			    + "ProCmdUtilWeldWldMtrl:"
			    + "ProCmdViewActAnnotOrient:"
			    + "ProCmdViewAlign:"
			    + "ProCmdViewAncestSel:"
			    + "ProCmdViewAnimateExplode:"
			    + "ProCmdViewAnimWithLines:"
			    + "ProCmdViewAnnotOrient:"
			    + "ProCmdViewAppColor:"
			    + "ProCmdViewAppColorState:"
			    + "ProCmdViewAppCopyPaste:"
			    + "ProCmdViewAppearanceEditor:"
			    + "ProCmdViewAppearances:"
			    + "ProCmdViewAppearancesCr:"
			    + "ProCmdViewAsHiddenLine:"
			    + "ProCmdViewAsmConfig:"
			    + "ProCmdViewBlank:"
			    + "ProCmdViewBoundaryBoxOnly:"
			    + "ProCmdViewByReference:"
			    + "ProCmdViewCastDisp:"
			    + "ProCmdViewCompDisp:"
			    + "ProCmdViewContinuePan:"
			    + "ProCmdViewCpStatFrDwg:"
			    + "ProCmdViewCpStatFrMdl:"
			    + "ProCmdViewCpStatFrView:"
			    + "ProCmdViewCrOffsetLn:"
			    + "ProCmdViewDefEnvOnly:"
			    + "ProCmdViewDelOffsetLn:"
			    + "ProCmdViewDistFromSel:"
			    + "ProCmdViewDtmDisp:"
			    + "ProCmdViewDwgDepend:"
			    + "ProCmdViewEditPosition:"
			    + "ProCmdViewEmptyRep:"
			    + "ProCmdViewEnvEffects:"
			    + "ProCmdViewEnvelope:"
			    + "ProCmdViewEvaluateFilt:"
			    + "ProCmdViewExclude:"
			    + "ProCmdViewExternComp:"
			    + "ProCmdViewFamTable:"
			    + "ProCmdViewFastHLRDrw:"
			    + "ProCmdViewFilterManager:"
			    + "ProCmdViewFreeformHide:"
			    + "ProCmdViewFreeformIsolate:"
			    + "ProCmdViewFreeformShowAll:"
			    + "ProCmdViewFreeformUnhide:"
			    + "ProCmdViewGallery:"
			    + "ProCmdViewGeometryOnly:"
			    + "ProCmdViewGraphicsOnly:"
			    + "ProCmdViewGraphicsToolbar:"
			    + "ProCmdViewGrid:"
			    + "ProCmdViewHiddenLine:"
			    + "ProCmdViewHide:"
			    + "ProCmdViewHideSket:"
			    + "ProCmdViewHideStandard:"
			    + "ProCmdViewInclude:"
			    + "ProCmdViewInDrawTool:"
			    + "ProCmdViewInSelZone:"
			    + "ProCmdViewInstUpdate:"
			    + "ProCmdViewInterchange:"
			    + "ProCmdViewIsolate:"
			    + "ProCmdViewLightGrapics:"
			    + "ProCmdViewLights:"
			    + "ProCmdViewLyrs:"
			    + "ProCmdViewMdlDisp:"
			    + "ProCmdViewMeshSurface:"
			    + "ProCmdViewMldDisp:"
			    + "ProCmdViewModelAppEditor:"
			    + "ProCmdViewModLineStyle:"
			    + "ProCmdViewModOffsetLn:"
			    + "ProCmdViewMsrDisp:"
			    + "ProCmdViewNamed:"
			    + "ProCmdViewNamePick:"
			    + "ProCmdViewNewZone:"
			    + "ProCmdViewNext:"
			    + "ProCmdViewNoHidden:"
			    + "ProCmdViewNoRep:"
			    + "ProCmdViewNormalMaster:"
			    + "ProCmdViewNoSmallComp:"
			    + "ProCmdViewOrient:"
			    + "ProCmdViewPan:"
			    + "ProCmdViewPanDesign:"
			    + "ProCmdViewPanZoom:"
			    + "ProCmdViewPartitionModel:"
			    + "ProCmdViewPerf:"
			    + "ProCmdViewPerspective:"
			    + "ProCmdViewPerspectiveOnOff:"
			    + "ProCmdViewPerspFromTo:"
			    + "ProCmdViewPerspPath:"
			    + "ProCmdViewPhotorender:"
			    + "ProCmdViewPrev:"
			    + "ProCmdViewProcessDisp:"
			    + "ProCmdViewRenderProgress:"
			    + "ProCmdViewRenderRealtime:"
			    + "ProCmdViewRenderRT:"
			    + "ProCmdViewRenderRTDisable:"
			    + "ProCmdViewRenderRTFloor:"
			    + "ProCmdViewRenderRTRoom:"
			    + "ProCmdViewRenderScene:"
			    + "ProCmdViewRenderSetup:"
			    + "ProCmdViewRenderWindow:"
			    + "ProCmdViewRepLgNextLvl:"
			    + "ProCmdViewRepUserDefine:"
			    + "ProCmdViewRestLayStat:"
			    + "ProCmdViewRidSimpleDialog:"
			    + "ProCmdViewSaveLayStat:"
			    + "ProCmdViewScanDisp:"
			    + "ProCmdViewScrollbar:"
			    + "ProCmdViewSetDefStyle:"
			    + "ProCmdViewShade:"
			    + "ProCmdViewShaded:"
			    + "ProCmdViewShadedEdges:"
			    + "ProCmdViewShadedReflect:"
			    + "ProCmdViewShadeEdges:"
			    + "ProCmdViewShadeReflect:"
			    + "ProCmdViewShow:"
			    + "ProCmdViewShowAll:"
			    + "ProCmdViewShowAllStandard:"
			    + "ProCmdViewShowStandard:"
			    + "ProCmdViewShowState:"
			    + "ProCmdViewSimDisplay:"
			    + "ProCmdViewSkelColor:"
			    + "ProCmdViewSkeletonsOnly:"
			    + "ProCmdViewSketchView:"
			    + "ProCmdViewSldFiltersMore:"
			    + "ProCmdViewSpinCntr:"
			    + "ProCmdViewSpinCntrHide:"
			    + "ProCmdViewSpinCntrShow:"
			    + "ProCmdViewSpinCycle:"
			    + "ProCmdViewSpinFix:"
			    + "ProCmdViewSpinFixRel:"
			    + "ProCmdViewSpinFixRelX:"
			    + "ProCmdViewSpinFixRelY:"
			    + "ProCmdViewSpinFixRelZ:"
			    + "ProCmdViewSpinFly:"
			    + "ProCmdViewSpinObject:"
			    + "ProCmdViewSpinOff:"
			    + "ProCmdViewSpinOffPush:"
			    + "ProCmdViewSpinOn:"
			    + "ProCmdViewSpinOnOff:"
			    + "ProCmdViewSpinPanZoom:"
			    + "ProCmdViewSpinStepped:"
			    + "ProCmdViewSpinType:"
			    + "ProCmdViewSpinTypeFly:"
			    + "ProCmdViewSpinTypeTB:"
			    + "ProCmdViewSpinView:"
			    + "ProCmdViewSpinWinOn:"
			    + "ProCmdViewSpinWinOnOff:"
			    + "ProCmdViewSpinWinZOn:"
			    + "ProCmdViewSpinWinZOnOff:"
			    + "ProCmdViewSpnPnZm:"
			    + "ProCmdViewStatusBar:"
			    + "ProCmdViewStyleBlank:"
			    + "ProCmdViewStyleUserDefine:"
			    + "ProCmdViewSymbolicOnly:"
			    + "ProCmdViewTextureFlip:"
			    + "ProCmdViewTextureType:"
			    + "ProCmdViewToggleStatus:"
			    + "ProCmdViewTranspShaded:"
			    + "ProCmdViewUnexplode:"
			    + "ProCmdViewUnhideSket:"
			    + "ProCmdViewUnuseEnvelope:"
			    + "ProCmdViewUseEnvelope:"
			    + "ProCmdViewVisibilities:"
			    + "ProCmdViewVisToolExe:"
			    + "ProCmdViewVisualMirror:"
			    + "ProCmdViewWeldBlank:"
			    + "ProCmdViewWeldUnblank:"
			    + "ProCmdViewWireframe:"
			    + "ProCmdVmUiActivate:"
			    + "ProCmdVmUiCustomize:"
			    + "ProCmdVmUiDelete:"
			    + "ProCmdVmUiDescription:"
			    + "ProCmdVmUiDesignate:"
			    + "ProCmdVmUiRedefine:"
			    + "ProCmdVmUiRename:"
			    + "ProCmdVmUiRenameDirect:"
			    + "ProCmdVmUiReorder:"
			    + "ProCmdVmUiUndesignate:"
			    + "ProCmdVmUiViewResize:"
			    + "ProCmdVPDD:"
			    + "ProCmdWcIntegrate:"
			    + "ProCmdWeldAppCreate:"
			    + "ProCmdWeldButtBevel:"
			    + "ProCmdWeldButtJ:"
			    + "ProCmdWeldButtSquare:"
			    + "ProCmdWeldButtU:"
			    + "ProCmdWeldButtV:"
			    + "ProCmdWeldCreate:"
			    + "ProCmdWeldFilletCreate:"
			    + "ProCmdWeldGrooveBevel:"
			    + "ProCmdWeldGrooveBevelButt:"
			    + "ProCmdWeldGrooveFlareBevel:"
			    + "ProCmdWeldGrooveFlareV:"
			    + "ProCmdWeldGrooveJ:"
			    + "ProCmdWeldGrooveSquare:"
			    + "ProCmdWeldGrooveU:"
			    + "ProCmdWeldGrooveV:"
			    + "ProCmdWeldGrooveVButt:"
			    + "ProCmdWeldPlugCreate:"
			    + "ProCmdWeldSlotCreate:"
			    + "ProCmdWeldSpotCreate:"
			    + "ProCmdWfRevise:"
			    + "ProCmdWrapBack:"
			    + "ProCmdWrapCancel:"
			    + "ProCmdWrapFcet:"
			    + "ProCmdWrapFtune:"
			    + "ProCmdWrapPshdp:"
			    + "ProCmdWrapPshl:"
			    + "ProCmdWrapRevsel:"
			    + "ProCmdWrapRmweb:"
			    + "ProCmdWrapSbl:"
			    + "ProCmdWrapShoot:"
			    + "ProCmdXsecCsysX:"
			    + "ProCmdXsecCsysY:"
			    + "ProCmdXsecCsysZ:"
			    + "ProCmdXsecDelete:"
			    + "ProCmdXsecEditHatch:"
			    + "ProCmdXsecEditHatchPatt:"
			    + "ProCmdXsecFlip:"
			    + "ProCmdXsecInfo:"
			    + "ProCmdXsecMakeInvisible:"
			    + "ProCmdXsecOffset:"
			    + "ProCmdXsecPlanar:"
			    + "ProCmdXsecRedefine:"
			    + "ProCmdXsecRename:"
			    + "ProCmdXsecSetActive:"
			    + "ProCmdXsecSetInactive:"
			    + "ProCmdXsecShowSecChkBtn:"
			    + "ProCmdXsecViewFlipHoriz:"
			    + "ProCmdXsecViewFlipVert:"
			    + "ProCmdXsecViewPan:"
			    + "ProCmdXsecViewRefit:"
			    + "ProCmdXsecViewRepaint:"
			    + "ProCmdXsecViewRotLeft:"
			    + "ProCmdXsecViewRotRight:"
			    + "ProCmdXsecViewShowCap:"
			    + "ProCmdXsecViewZoomIn:"
			    + "ProCmdXsecViewZoomOut:"
			    + "ProCmdXsecZone";
		// Returns the same text on every call. getListCommandsForCheckoutReminder uses it when its
		// property is empty, and being static, it can be read without an instance.
		return commandsForCheckoutReminder;
	}

    @Override
    public String getAddCommandsForCheckoutReminder() {
        // Returns the raw trimmed value, possibly null. No default and no splitting happen here.
        return getTrimmed("pe.checkout.reminder.commands.add");
    }

    @Override
    public String getRemoveCommandsForCheckoutReminder() {
        // Returns the raw trimmed value, possibly null, like the add getter.
        return getTrimmed("pe.checkout.reminder.commands.remove");
    }

    @Override
    public String getListOfWaitCommands() {
        String result = getTrimmed("pe.wait.commands");
        if (ObjectUtil.isEmpty(result)) {
            // A default of five colon-separated command names, used only when pe.wait.commands is
            // null or empty. A configured list replaces it entirely.
            result = "ProCmdCompCreate:ProCmdMfgWpManualCr:ProCmdViewVisToolExe:ProCmdMirrorPart:ProCmdCompMirror" ;
        }
        return result;
    }

    @Override
    public String getAddCommandsForWaiting() {
        // Returns the raw trimmed value, possibly null, with no default.
        return getTrimmed("pe.wait.commands.add");
    }

    @Override
    public String getListOfRegisterNewCommandsIgnore() {
        String result = getTrimmed("pe.register.new.commands.ignore");
        if (ObjectUtil.isEmpty(result)) {
            // A default of two colon-separated command names, used only when the property is
            // empty.
            result = "ProCmdModelImpCreateExe:ProCmdReplComp" ;
        }
        return result;
    }

    @Override
    public String getAddCommandsRegisterNewIgnore() {
        // Returns the raw trimmed value, possibly null, with no default.
        return getTrimmed("pe.register.new.commands.ignore.add");
    }

    /**
     * Get port value or default
     */
    @Override
    public String getActiveWorkspacePort() {
        // The port is returned as text and not parsed. An empty value gives 3003, and the max-port
        // getter below defaults to 3006.
        String result = getTrimmed("activeworkspace.hosting.port");
        if (ObjectUtil.isEmpty(result)) {
            result = "3003" ;
        }
        return result;
    }

    @Override
    public String getActiveWorkspaceMaxPort() {
        String result = getTrimmed("activeworkspace.hosting.maxport");
        if (ObjectUtil.isEmpty(result)) {
            // The upper port default is 3006. The two values are not checked against each other
            // here.
            result = "3006" ;
        }
        return result;
    }

    @Override
    public boolean useActiveWorkspaceProxy() {
        // Default true. Errors are swallowed without logging.
        boolean result = true ;//cfg default
        try {
            result = getBoolean("activeworkspace.proxy", result) ;
        } catch (ConfigurationException ce) {
            //not a big deal...
        }
        return result;        
    }

    /**
     * War path used by Active Workspace hosting, or its default
     */
    @Override
    public String getActiveWorkspaceWarPath() {
        // A null or empty setting yields /iPEMHost.
        String result = getTrimmed("activeworkspace.war.path");
        if (ObjectUtil.isEmpty(result)) {
            result = "/iPEMHost" ;
        }
        return result;
    }

    /**
     * look up to see if we are trying to exclude from bom specifically
     * 
     */
    @Override
    public boolean getExcludeFromBOMEnable() {
        // Default true. Errors are swallowed without logging.
        boolean result = true ;//cfg default
        try {
            result = getBoolean("pe.excludefrombom.enabled", result) ;
        } catch (ConfigurationException ce) {
            //not a big deal...
        }
        return result;
    }

    @Override
    public Approval getExcludeFromBOMFamilyTablePrompt() {
        // Default PROMPT. A read failure is logged as a warning with its message.
        Approval result = Approval.PROMPT ;//cfg default
        try {
            result = getApproval("pe.excludefrombom.familytable", result);
        } catch (ConfigurationException ce) {
            LogHolder.log(Log.WARNING, ce.getMessage());
        }
        return result;
    }

    @Override
    public boolean getUpdateModelAttributeViaJLINKOnly() {
        // Default false. Errors are swallowed without logging.
        boolean result = false ;
        try {
            result = getBoolean("pe.model.attributes.jlink", result) ;
        } catch (ConfigurationException ce) {
            //not a big deal...
        }
        return result;        
    }

    @Override
    public Approval getCheckInPDMVersionIgnore() {
        // Starts from the base class's value, then lets overridePropValue replace it under
        // checkin.pdmversion.ignore. The override must return an Approval or the cast fails.
        Approval result = super.getCheckInPDMVersionIgnore();
        result = (Approval) overridePropValue("checkin.pdmversion.ignore", result);
        return result;
    }

    @Override
    public boolean getCheckoutAutoSaveAttributes() {
        // Default true. A read failure is logged.
        boolean result = true ;
        try {
            result = getBoolean("checkout.autosave.attributes", result) ;
        } catch (ConfigurationException ce) {
            LogHolder.log(ce) ;
        }
        return result;          
    }

    public String getEnvironmentStartDirPropertyName() { 
        // Returns only the environment variable name as a constant. No environment lookup happens
        // here.
        return "IPEM_START_DIR" ;
    }

    @Override
    public boolean getCreatePro2MergeEnable() {
        // Default true. Errors are swallowed without logging.
        boolean result = true ;
        try {
            result = getBoolean("pe.create.Pro2_merge", result) ;
        } catch (ConfigurationException ce) {
            //not a big deal...
        }
        return result;           
    }

    @Override
    public boolean getRegisterNewAutoRenameModel() {
        // Default true. A read failure is logged.
        boolean result = true ;
        try {
            result = getBoolean("registernew.autorename.model", result) ;
        } catch (ConfigurationException ce) {
            LogHolder.log(ce) ;
        }
        return result;            
    }

    @Override
    public boolean getImanBOMAddExcluded() {
        // Fixed false. No property is read.
        return false ;
    }

    @Override
    public String getCacheFolderDirectory() {
        // The default path is USERPROFILE followed by two fixed subfolders, joined with the
        // platform separator.
        String result = System.getenv("USERPROFILE") + File.separator + "Siemens"
                + File.separator + "creocache";
        // The preference named by getCacheFolderPreferenceName overrides that default whenever
        // getTrimmed finds it.
        return getTrimmed(getCacheFolderPreferenceName(), result) ;
    }

    @Override
    public String getCacheFolderPreferenceName() {
        // Returns the key as a constant. getCacheFolderDirectory reads its preference through this
        // method.
        return "Pro2_CacheFolder" ;
    }

}
