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
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;

/**
 * Reads settings from ipem.properties through AbstractConfig. Getters that catch
 * ConfigurationException fall back to the default they started with, so a bad value never stops
 * the caller.
 */
public class ConfigImpl extends AbstractConfig
        implements SOAConfig, IProConfig, PEConfig {
    private static String IMAN_CAD_INTEGRATION_TYPE = "ipem";

    public static final String MAP_FILE = "map.file";

    protected static final String CACHE_FILE = "cache.file";

    public static final String IMAN_AUTORENAME_MASTER_PARENTS = "iman.autorename.familytable";
    public static final String IMAN_AUTOREVISE_MASTER_PARENTS = "iman.autorevise.familytable";
    public static final String IMAN_PRECISE_IS_IMPRECISE_MASTER = "iman.preciseisimprecise.familytable";

    // preciseness and relationship controls
    public static final String IMAN_PRECISE_RELATION_MASTER = "iman.preciserelation.familytable";
    public static final String IMAN_PRECISE_RELATION_MASTER_PRESERVE = "iman.preciserelation.familytable.preserve";
    public static final String IMAN_VERSION_RELATION_CHECKIN_MASTER = "iman.versionrelation.checkin.familytable";
    public static final String IMAN_VERSION_RELATION_CHECKOUT_MASTER = "iman.versionrelation.checkout.familytable";

    // property policies
    private static final String CHKMOD_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.chkModPropertyPolicy";
    private static final String COMMIT_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.commitPropertyPolicy";
    private static final String COMMIT_WITH_BOMATTR_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.commitWithBomAttrPropertyPolicy";
    private static final String RES_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.reservationPropertyPolicy";
    private static final String PROJECT_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.projectPropertyPolicy";
    private static final String SEARCH_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.searchPropertyPolicy";
    private static final String CREATEBOM_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.createBOMPropertyPolicy";
    private static final String EXPANDGRM_PROPERTY_POLICY = "com.solneno.ipemsoa.ConfigImpl.expandGRMPropertyPolicy";
    private static final String REL_DATA_POLICY = "com.solneno.ipemsoa.ConfigImpl.relDataPropertyPolicy";
    private static final String TC_ATTR_POLICY = "com.solneno.ipemsoa.ConfigImpl.attributePropertyPolicy";
    private static final String IPEM_ETS_POLICY = "com.solneno.ipemsoa.ConfigImpl.etsPropertyPolicy";
    private static final String BOM_ATTR_POLICY = "com.solneno.ipemsoa.ConfigImpl.bomAttrPropertyPolicy";

    public static final String CHECKIN_ASSIGN_ITEMNAME = "checkin.assign.item_name";
    public static final String CHECKOUT_DIC_NX_DEFAULT_JT_NAME = "checkout.dic.nx.default.jt.name";
    public static final String REFRESHMANAGER_MODE = "refreshmanager.mode";
    public static final String CHECKIN_OWNER_INTEGRATION_IGNORE = "checkin.owner.integration.ignore";
    public static final String CHECKIN_SUBSTITUTE_PART_SREPS_IGNORE = "checkin.repair.part.sreps";
    public static final String PR6910690_ENABLE_ARRANGEMENT_PERFORMANCE = "pr6910690.enable.arrangement.performance";
    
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
        boolean result = false;
        try {
            // The Boolean object form separates "not set" (null) from an explicit false, so the
            // library check runs only when the key is absent.
            Boolean pref = getBooleanObject("checkin.units.editable");
            if (pref == null) {
                try {
                    // With no explicit setting, units are editable only when the txdpe helper is
                    // missing. If the library fails to load, result stays false.
                    result = PEServiceManagerHolder.get().getPEDLLHelper() == null;
                } catch (CADPDMException e) {
                    LogHolder.log(0, "Unable to load txdpe shared library");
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
        // The key read here is cache.file, not map.file. An empty or blank value falls back to
        // ipem.dat.
        String path = getTrimmed(CACHE_FILE);
        if (ObjectUtil.isEmpty(path)) {
            path = "ipem.dat";
        }

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File cache = fileSanitizer.newFileLogError(path);
        // A relative path is resolved against the user home, for example ipem.dat becomes
        // <home>/ipem.dat. If no home directory is found, the relative path is kept as it is.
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
        // An empty registry name from the base configuration falls back to ipem.txr.
        String name = super.getRegistryFileName();
        if (ObjectUtil.isEmpty(name)) {
            name = "ipem.txr";
        }
        return name;
    }

    @Override
    public boolean getIManAddToNewStuff() {
        // Not configurable; the answer is always true.
        boolean result = true;
        return result;
    }

    @Override
    public boolean getIManAddOnlyNewToSelected() {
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
        // An unreadable approval value is logged and the PROMPT default is kept.
        Approval result = Approval.PROMPT;
        try {
            result = getApproval("iman.autorename.model", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(1, e.getMessage());
        }
        return result;
    }

    @Override
    public String getIManAutoRenameModelPattern() {
        // Defaults to the {item_id} pattern when unset or blank.
        String result = getTrimmed("iman.autorename.model.pattern");
        if (ObjectUtil.isEmpty(result)) {
            result = "{item_id}";
        }
        return result;
    }

    @Override
    public String getIManAutoRenameModelPatternMatchingCadSuffix() {
        String result = getTrimmed("iman.autorename.model.pattern.cad_suffix.match");
        if (ObjectUtil.isEmpty(result)) {
            // An empty string is the default, so callers never get null here.
            result = "";
        }
        return result;
    }

    @Override
    public String getIManDrawingValidateItemIDLen() {
        // The value is returned as text. "0" is the default for unset or blank.
        String result = getTrimmed("iman.autorename.dwg.pattern.match.itemid.len");
        if (ObjectUtil.isEmpty(result)) {
            result = "0";
        }
        return result;
    }

    @Override
    public Approval getIManAutoRenameMasterParents() {
        Approval result = Approval.PROMPT;
        try {
            result = getApproval(IMAN_AUTORENAME_MASTER_PARENTS, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(1, e.getMessage());
        }
        return result;
    }

    @Override
    public Approval getIManAutoReviseMasterParents() {
        Approval result = Approval.PROMPT;
        try {
            result = getApproval(IMAN_AUTOREVISE_MASTER_PARENTS, result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(1, e.getMessage());
        }
        return result;
    }

    @Override
    public Approval getIManAutoReviseItem() {
        // Unlike the rename and master-parent approvals, which default to PROMPT, item revise
        // defaults to ALWAYS.
        Approval result = Approval.ALWAYS;
        try {
            result = getApproval("iman.autorevise.item", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
            LogHolder.log(1, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean getIManReviseCopy() {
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
        // Accumulation defaults to true, while the other debug flags default to false.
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
        // Values are matched without regard to case. Anything unrecognized is logged and treated
        // as "never" (0).
        final String alwaysStr = "always";
        final String newStr = "new";
        final String neverStr = "never";
        
        int result = 0;
        // The "never" default makes an absent key return 0 without logging.
        String value = getTrimmed("checkin.folder.prompt", neverStr);
        if (value.equalsIgnoreCase(newStr)) {
            result = 1;
        } else if (value.equalsIgnoreCase(alwaysStr)) {
            result = 2;
        } else if (!value.equalsIgnoreCase(neverStr)) {
            LogHolder.log(1, "Unrecognized checkin.folder.prompt value: "
                    + value);
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckInFolderShow() {
        // Every visibility getter here defaults to OPEN on absence or error.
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
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            // The precision panel is controlled by the checkin.configuration.show key.
            result = getComponentVisibility("checkin.configuration.show", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public boolean getIManCheckOutInfoPrompt() {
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
        boolean result = true;
        try {
            // The check-out CAD sync is controlled by checkout.updatefrombom, on by default.
            result = getBoolean("checkout.updatefrombom", result);
        } catch (ConfigurationException e) {
            // Property get error.  Return default value
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManCheckOutOptionsShow() {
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
        Boolean b = null;
        try {
            b = getBooleanObject("iman.precisebom");
        } catch (ConfigurationException e) {
            // An unrecognized value is logged and treated as unset.
            LogHolder.log(1, "Unrecognized ", "iman.precisebom", " value, ", e);
        }
        if (b == null) {
            try {
                String str = null;
                // str is always null here, so this branch never sets b and an unset
                // iman.precisebom always ends up true.
                if (!ObjectUtil.isEmpty(str) && str.equalsIgnoreCase("Precise")) {
                    b = Boolean.TRUE;
                }
            } catch (Exception e) {
                LogHolder.log(1, "Error looking up ", "iman.precisebom",
                        " value, ", e);
            }
        }
        // An unset or unreadable iman.precisebom yields true, the same as an explicit true.
        return b == null ? true : b.booleanValue();
    }

    @Override
    public Approval getIManPreciseBOMAutoRelation() {
        // Not configurable; the answer is always NEVER.
        return Approval.NEVER;
    }

    @Override
    public boolean getIManPreciseBOMPreserve() {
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
        // Not configurable; always true. getIManPreciseRelationMaster uses it as its default.
        return true;
    }

    @Override
    public boolean getIManPreciseRelationPreserve() {
        // Not configurable; always false.
        return false;
    }

    @Override
    public boolean getIManPreciseRelationMaster() {
        Boolean b = null;
        try {
            b = getBooleanObject(IMAN_PRECISE_RELATION_MASTER);
        } catch (ConfigurationException e) {
            LogHolder.log(1, "Unrecognized ", IMAN_PRECISE_RELATION_MASTER, " value, ", e);
        }
        // An unset family table setting follows the non-master setting. getIManPreciseRelation
        // always returns true, so the default here is true.
        return b == null ? getIManPreciseRelation() : b.booleanValue();
    }

    @Override
    public boolean getIManPreciseRelationMasterPreserve() {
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
            LogHolder.log(1, "Unrecognized ", IMAN_VERSION_RELATION_CHECKIN_MASTER, " value, ", e);
        }
        // An unset family table setting follows iman.versionrelation.checkin. That setting
        // defaults to false.
        return b == null ? getIManVersionRelationCheckIn() : b.booleanValue();
    }

}
