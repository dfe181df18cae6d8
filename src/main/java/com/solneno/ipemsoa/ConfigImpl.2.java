package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.BOMOption;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.PackState;
import com.solneno.cadpdm.iman.VersionCheckOutType;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.gui.ComponentVisibility;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

/**
 * This class reads settings from AbstractConfig keys and serves the SOA, IPro and PE configuration
 * interfaces together. Each getter applies its own default, so a missing or malformed key never
 * propagates an exception to callers.
 */
public class ConfigImpl extends AbstractConfig implements SOAConfig,
        IProConfig, PEConfig {

    @Override
    public VersionCheckOutType getIManVersionRelationCheckOut() {
        VersionCheckOutType result = getVersionCheckOutType("iman.versionrelation.checkout");
        if (result == null) {
            result = VersionCheckOutType.NONE;
        }
        return result;
    }

    @Override
    public VersionCheckOutType getIManVersionRelationCheckOutMaster() {
        // The family-table key takes precedence; when it is absent the general version-relation
        // key applies, and NONE is used only when both are absent.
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
        // -1 is returned when the key is unset or invalid; an invalid value is logged, not thrown.
        int result = -1;
        try {
            result = getInt("iman.versionrelation.limit", result);
        } catch (ConfigurationException x) {
            LogHolder.log(1, x);
        }
        return result;
    }

    @Override
    public String getIManItemTypeDefault() {
        // A blank or whitespace-only value counts as unset, giving "Item".
        String result = getTrimmed("iman.itemtypedefault");
        return ObjectUtil.isEmpty(result) ? "Item" : result;
    }

    @Override
    public String getIManItemTypeDefaultSaveAs() {
        String result = getTrimmed("iman.itemtypedefault.saveas");
        return ObjectUtil.isEmpty(result) ? "existing" : result;
    }

    @Override
    public String getIManBOMRevisionRuleLatest() {
        String result = getTrimmed("iman.bomrevisionrule.latest");
        // Blank values are normalised to null so callers need only check for null to find no
        // configured rule.
        return ObjectUtil.isEmpty(result) ? null : result;
    }

    @Override
    public String getIManBOMRevisionRuleDefault() {
        String result = getTrimmed("iman.bomrevisionruledefault");
        // Blank values are normalised to null, the same as the latest rule.
        return ObjectUtil.isEmpty(result) ? null : result;
    }

    @Override
    public String getIManBOMRevisionRuleCheckIn() {
        String result = getTrimmed("iman.bomrevisionrule.checkin");
        // A blank value falls back to the "Latest Working" rule.
        return ObjectUtil.isEmpty(result) ? "Latest Working" : result;
    }

    @Override
    public boolean getIManBOMRevisionRuleDetail() {
        boolean result = false;
        try {
            // A malformed boolean silently keeps the default here, unlike the auto-refresh keys,
            // which log it.
            result = getBoolean("iman.bomrevisionrule.detail", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public String[] getIManBOMRevisionRuleAllowed() {
        String allowed = getTrimmed("iman.bomrevisionrule.allowed");
        // The rule names are colon-separated, so "A:B" gives two entries. How an unset key splits
        // depends on StringUtil.splitToArray.
        return StringUtil.splitToArray(allowed, ":");
    }

    @Override
    public boolean getIManQueriesAllClasses() {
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
        String result = getTrimmed("iman.queries.allowed");
        // The query names are colon-separated, the same as the allowed revision rules.
        return StringUtil.splitToArray(result, ":");
    }

    @Override
    public boolean getIManQueriesDefaultValueShow() {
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
        String result = get("iman.itemdescdefault");
        // When the key is absent, the shared localized description is used; an empty string is
        // returned if the bundle also yields null, so callers never receive null.
        if (result == null) {
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        return result == null ? "" : result;
    }

    @Override
    public String getIManFolderDescriptionDefault() {
        String result = get("iman.folderdescdefault");
        // Same fallback chain as the item description: configured value, then the bundle message,
        // then an empty string.
        if (result == null) {
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        return result == null ? "" : result;
    }

    @Override
    public String getIManItemRevDescriptionDefault() {
        String result = get("iman.itemrevdescdefault");
        // Unlike the other description defaults, there is no bundle fallback here; an absent key
        // gives an empty string.
        return result == null ? "" : result;
    }

    @Override
    public String getIManDatasetDescriptionDefault() {
        String result = get("iman.datasetdescdefault");
        // Same fallback chain as the item description: configured value, then the bundle message,
        // then an empty string.
        if (result == null) {
            result = ServiceManagerHolder.get().getResourceBundle()
                    .getString("msg.defaultimandescription");
        }
        return result == null ? "" : result;
    }

    @Override
    public boolean getIManLongNames() {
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
        // This is fixed to false, and no configuration key is read.
        return false;
    }

    @Override
    public boolean getIManExportIfCheckOut() {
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
        ComponentVisibility result = ComponentVisibility.OPEN;
        try {
            // Both sync panels default to OPEN; a malformed value keeps that default without a log
            // entry.
            result = getComponentVisibility("update.navigationbar.show", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    @Override
    public ComponentVisibility getIManSyncRulesShow() {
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
        // Returned unchanged, without trimming or an empty check, so a blank configured value is
        // passed through.
        String result = get("iman.itemid.preview", "XXXXXX");
        return result;
    }

    @Override
    public boolean getIManAutoRefresh() {
        boolean result = true;
        try {
            result = getBoolean("iman.autorefresh", result);
        } catch (ConfigurationException x) {
            // nothing
        }
        return result;
    }

    /**
     * Uses getBooleanObject rather than getBoolean so that "not set" (null) can be told apart from
     * false and routed to the general flag.
     */
    @Override
    public boolean getIManAutoRefreshCancelCheckOut() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.cancelcheckout");
        } catch (ConfigurationException x) {
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.cancelcheckout", " value, ", x);
        }

        // An explicit setting for this action overrides the general auto-refresh flag; an unset or
        // unparseable value falls back to iman.autorefresh, whose own default is true.
        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshCheckIn() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.checkin");
        } catch (ConfigurationException x) {
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.checkin", " value, ", x);
        }

        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshCheckOut() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.checkout");
        } catch (ConfigurationException x) {
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.checkout", " value, ", x);
        }

        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshFolder() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.folder");
        } catch (ConfigurationException x) {
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.folder", " value, ", x);
        }

        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public boolean getIManAutoRefreshSync() {
        Boolean b = null;
        try {
            b = getBooleanObject("iman.autorefresh.update");
        } catch (ConfigurationException x) {
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.update", " value, ", x);
        }

        return (b == null) ? getIManAutoRefresh() : b.booleanValue();
    }

    @Override
    public PackState getIManBOMPack() {
        String pack = "pack";
        String unpack = "unpack";
        String preserve = "preserve";
        PackState result = PackState.PRESERVE;
        String value = getTrimmed("iman.bom.pack", preserve);
        // Matching is case-insensitive. Any value other than pack, unpack or preserve is logged
        // and treated as PRESERVE, so a typo never stops the operation.
        if (value.equalsIgnoreCase(pack)) {
            result = PackState.PACK;
        } else if (value.equalsIgnoreCase(unpack)) {
            result = PackState.UNPACK;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(1, "Unrecognized iman.bom.pack value: "
                    + value);
        }

        return result;
    }

    @Override
    public Approval getIManBOMPrompt() {
        Approval result = Approval.NEVER;
        try {
            // A malformed value is logged, and the NEVER default is kept.
            result = getApproval("iman.bom.prompt", result);
        } catch (ConfigurationException x) {
            LogHolder.log(1, x.getMessage());
        }
        return result;
    }

    @Override
    public BOMOption getIManBOMLineAmbiguous() {
        String preserve = "preserve";
        String delete = "delete";
        BOMOption result = BOMOption.DELETE;
        String value = getTrimmed("iman.bomline.ambiguous", delete);
        // Only "preserve" changes the result; an unknown value is logged and the DELETE default
        // stands.
        if (value.equalsIgnoreCase(preserve)) {
            result = BOMOption.PRESERVE;
        } else if (!value.equalsIgnoreCase(delete)) {
            LogHolder.log(1,
                    "Unrecognized iman.bomline.ambiguous value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMLineDelete() {
        String preserve = "preserve";
        String delete = "delete";
        BOMOption result = BOMOption.DELETE;
        String value = getTrimmed("iman.bomline.delete", delete);
        // Default DELETE; an unrecognised value is logged and ignored.
        if (value.equalsIgnoreCase(preserve)) {
            result = BOMOption.PRESERVE;
        } else if (!value.equalsIgnoreCase(delete)) {
            LogHolder.log(1,
                    "Unrecognized iman.bomline.delete value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMSuppressed() {
        String preserve = "preserve";
        String delete = "delete";
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.suppressed", preserve);
        // Here the default is PRESERVE, unlike the ambiguous and delete options; only "delete"
        // switches it.
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(1,
                    "Unrecognized iman.bomline.suppressed value: " + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMVariantPreserve() {
        String preserve = "preserve";
        String delete = "delete";
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.variant.preserve", preserve);
        // Default PRESERVE; an unrecognised value is logged and ignored.
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(1,
                    "Unrecognized iman.bomline.variant.preserve value: "
                            + value);
        }

        return result;
    }

    @Override
    public BOMOption getIManBOMVariantSuppress() {
        String preserve = "preserve";
        String delete = "delete";
        BOMOption result = BOMOption.PRESERVE;
        String value = getTrimmed("iman.bomline.variant.suppress", preserve);
        // Default PRESERVE; an unrecognised value is logged and ignored.
        if (value.equalsIgnoreCase(delete)) {
            result = BOMOption.DELETE;
        } else if (!value.equalsIgnoreCase(preserve)) {
            LogHolder.log(1,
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
            LogHolder.log(1, "Unrecognized ",
                    "iman.autorefresh.updatefrombom", " value, ", x);
        }
        // Follows the same fallback as the other auto-refresh settings: an unset or invalid
        // iman.autorefresh.updatefrombom inherits iman.autorefresh.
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
        // The returned value is the negation of the configured flag, so an unset key gives true.
        return !result;
    }

    @Override
    public boolean getCADOpenUnsuppress() {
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
        // The value is trimmed, and "MODEL$" is used when the key is unset.
        result = getTrimmed("checkout.dic.nx.default.jt.name", result);

        return result;
    }

    @Override
    public boolean getCheckInFamilyTablePerformanceMdlCheck() {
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
        String revRule = getTrimmed("iman.autorename.bomrevisionrule", result);

        // The empty check catches a key that is present but blank, which the getTrimmed default
        // alone would pass through as an empty string.
        return ObjectUtil.isEmpty(revRule) ? result : revRule;
    }

    @Override
    public String getIManPropertyPolicy() {
        String result = get("iman.propertypolicy", null);
        // An empty value is treated like an unset one, so the connection default is used. This
        // requires the PDM connection to be an SOAConnection, otherwise the cast fails.
        if (ObjectUtil.isEmpty(result)) {
            SOAConnection c = (SOAConnection) ServiceManagerHolder.get()
                    .getPDMConnection();
            result = c.getDefaultPropertyPolicy();
        }
        return result;
    }

    @Override
    public String getCheckModifiedPropertyPolicy() {

        // The policy names for these operations come only from the resource bundle and cannot be
        // overridden by configuration keys.
        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.chkModPropertyPolicy");
    }

    @Override
    public String getCommitDatasetFilesPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.commitPropertyPolicy");
    }

    @Override
    public String getReservationPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.reservationPropertyPolicy");
    }

    @Override
    public String getProjectPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.projectPropertyPolicy");
    }

    @Override
    public String getSearchPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.searchPropertyPolicy");
    }

    @Override
    public String getExpandGRMPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.expandGRMPropertyPolicy");
    }

    @Override
    public String getRelDataPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.relDataPropertyPolicy");
    }

    @Override
    public String getCreateBOMPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.createBOMPropertyPolicy");
    }

    @Override
    public String getETSPropertyPolicy() {

        return ServiceManagerHolder
                .get()
                .getResourceBundle()
                .getString(
                        "com.solneno.ipemsoa.ConfigImpl.etsPropertyPolicy");
    }

    @Override
    public Approval getCheckInDrawingDependencies() {
        // The default is ALWAYS; a malformed value is logged and the default is kept.
        Approval result = Approval.ALWAYS;
        try {
            result = getApproval("checkin.cadversion.drawing.dependencies",
                    result);
        } catch (ConfigurationException x) {
            LogHolder.log(1, x.getMessage());
        }

        return result;
    }

}
