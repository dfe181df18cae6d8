package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.VersionCheckOutType;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Configuration for the "ipem" integration, serving the SOA, IPro and PE settings. Most getters
 * start from a fixed default and fall back to it when the property cannot be read.
 */
public class ConfigImpl
        extends AbstractConfig
        implements SOAConfig, IProConfig, PEConfig {

    private static String IMAN_CAD_INTEGRATION_TYPE = "ipem";

    @Override
    public String getMapFile() {
        String result = null;
        String path = getTrimmed("map.file");
        SOAConfigurationDownloadHelper spm = new SOAConfigurationDownloadHelper ();
        if ( SOAConfigurationDownloadHelper.isMapFileDownloaded () ) {
            // A downloaded map file takes precedence over the "map.file" property. The path is
            // joined with a backslash, so it assumes a Windows-style download location.
            path = spm.getConfigurationFileDownloadLocation ( getIntegrationType() ) + "\\ipem.xml";
        }
        // When neither source gives a path, the bare name "ipem.xml" is used, and it is then
        // resolved against the installation directory below.
        if (ObjectUtil.isEmpty(path)) path = "ipem.xml";

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        // The sanitizer returns null for a rejected path. In that case this method returns null
        // rather than a default path.
        File map = fileSanitizer.newFileLogError(path);
        if (map != null) {
            boolean absolute = map.isAbsolute();
            if (!absolute) {
                // relative paths are resolved against the installation directory
                File install = null;
                try {
                    install = FileUtil.findClassDirectory(getClass());
                } catch (IOException e) {
                    LogHolder.log(e);
                }
                // If the class directory cannot be found, the relative path is kept as it is and
                // resolves against the process working directory.
                if (install != null) {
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
        return IMAN_CAD_INTEGRATION_TYPE;
    }

    @Override
    public boolean getDeferredRenameEnableOnOpen() {
        boolean result = true;
        try {
            result = getBoolean("checkout.deferredrename.enable", result);
        } catch (ConfigurationException e) {/*does not matter*/}
        // A value from the override source wins over both the configured value and the default.
        // The cast assumes overridePropValue hands back a Boolean for a Boolean input.
        result = (Boolean) overridePropValue
                ( "checkout.deferredrename.enable", result );
        return result;
    }

    @Override
    public boolean getDeferredRenameEnableOnSave() {
        boolean result = true;
        try {
            result = getBoolean("checkin.deferredrename.enable", result);
        } catch (ConfigurationException e) {/*does not matter*/}
        // Same override step as on open, applied to the check-in key.
        result = (Boolean) overridePropValue
                ( "checkin.deferredrename.enable", result );
        return result;
    }

    @Override
    public boolean getDeferredRenameUserdataCreateOnSave() {
        boolean result = true;
        try {
            result = getBoolean("checkin.deferredrename.userdata.create", result);
        } catch (ConfigurationException e) { /* does not matter*/ }
        return result;
    }

    @Override
    public boolean getDeferredRenameEnabledByToolkit() {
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
        // Defaults to 1200. An unreadable property keeps this default instead of failing the
        // caller.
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
        // Defaults to 120. This is a separate setting from the overall bracket time above.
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
        // 1 means "ipem", 2 means "ipro". "error" and any unrecognized value also yield 1. Only
        // the unrecognized case is logged, so "error" cannot be told apart from "ipem" through the
        // return value.
        int result = 1;
        // The default "ipem" guarantees a non-null value here, so the equalsIgnoreCase calls are
        // safe.
        String value = getTrimmed("ipro.compatibility.notype", ipem);
        if (value.equalsIgnoreCase(ipro)) {
            result = 2;
        } else
        if (value.equalsIgnoreCase(ipem)) {
            result = 1;
        } else
        if (value.equalsIgnoreCase(error)) {
            // nothing to do
        } else {
            LogHolder.log(1, "Unrecognized ipro.compatibility.notype value: " + value);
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
        String cmd = getTrimmed("pe.command");
        if (ObjectUtil.isEmpty(cmd)) {
            // The environment is consulted only when "pe.command" is empty. The property always
            // wins over IPEM_PROE_CMD.
            Map envVars = SystemUtil.getenv(true);
            if (envVars.containsKey("IPEM_PROE_CMD")) {
                cmd = (String) envVars.get("IPEM_PROE_CMD");
                // Existing outer quotes are stripped and then exactly one pair is added back. This
                // keeps a path with spaces as one token without double-quoting it. For example,
                // "C:\p t\creo.exe" with or without quotes becomes "\"C:\p t\creo.exe\"".
                cmd = StringUtil.removeQuotesFromStartAndEnd(cmd);
                cmd = "\"" + cmd + "\"";
            }
            // An empty environment value still counts as undefined, so the exception is raised.
            if (ObjectUtil.isEmpty(cmd)) {
                throw new ConfigurationException(
                        "Command to start Creo must be defined by property pe.command or %IPEM_PROE_CMD% environment variable");
            }
        }
        return cmd;
    }

    @Override
    public String getPEMessageFile() {
        return getTrimmed("pe.messagefile", "txd_imanmsg.txt");
    }

    @Override
    public String getPEMessageDirectory() throws ConfigurationException {
        String path = getTrimmed("pe.messagedirectory");
        if (ObjectUtil.isEmpty(path)) {
            try {
                // The fallback is the "text" folder next to the installed classes. Any failure
                // here is only logged, and the empty check below turns it into a
                // ConfigurationException.
                File dir = FileUtil.findClassDirectory(getClass());
                if (dir != null) {
                    path = FileUtil.join(dir.getPath(), "text");
                }
            } catch (Exception e) {
                LogHolder.log (1, "Cannot find message directory: ", e);
            }
        }
        if (ObjectUtil.isEmpty(path)) {
            throw new ConfigurationException(
                    "Cannot find Pro/ENGINEER message directory");
        }
        return path;
    }

    @Override
    public Integer getPETimeOut() {
        // Defaults to 90. An unreadable value is logged, unlike most of the boolean settings,
        // which fail silently.
        int result = 90;
        try {
            result = getInt("pe.timeout", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e);
        }
        return new Integer(result);
    }

    @Override
    public boolean getPEGraphics() {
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
        int result = 1;
        try {
            result = getInt("pe.purge", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e);
        }
        return result;
    }

    @Override
    public boolean getPEErase() {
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
            // stays true. The property can only re-assert true, so this method returns true in
            // every path.
            if (! getIProCompatibility()) {
                if (getBoolean("pe.subtype.enable",result)) {
                    result = true;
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
        // The default label comes from CADUnits code 14. The same default is used for the
        // reference length below.
        return get("pe.units.length", CADUnits.getLabel(14));
    }

    @Override
    public String getPEUnitsLengthReference() {
        return get("pe.units.length.reference", CADUnits.getLabel(14));
    }

    @Override
    public int getPEDisplayWait() {
        int result = 1;
        try {
            result = getInt("pe.displaywait", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e);
        }
        return result;
    }

    @Override
    public Approval getPEModelCheck() {
        Approval result = Approval.PROMPT;
        try {
            result = getApproval("pe.modelcheck", result);
        } catch (ConfigurationException e) {
            LogHolder.log( 1, e.getMessage() );
        }
        return result;
    }

    @Override
    public boolean getPEModelCheckDefault() {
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
        String path = getTrimmed("pe.modelcheck.config");
        // A missing property yields "" rather than null. If the sanitizer rejects the value, the
        // raw configured string is returned unchanged.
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
        String path = getTrimmed("pe.modelcheck.output");
        // Same handling as the model check config: null becomes "", and a rejected path is
        // returned as configured.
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
        // Defaults to 0 for the maximum error count.
        int result = 0;
        try {
            result = getInt("pe.modelcheck.errors.max", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e);
        }
        return result;
    }

    @Override
    public int getPEModelCheckWarnings() {
        // Defaults to -1 for the warning maximum, which is a different default from the error
        // maximum of 0.
        int result = -1;
        try {
            result = getInt("pe.modelcheck.warnings.max", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e);
        }
        return result;
    }

    @Override
    public String[] getPEModelCheckValidFieTypes() {
        String[] result = null;
        // The default list is colon-separated, so getList presumably splits on ':' to give {"asm",
        // "prt", "drw"}.
        String defaultVal = "asm:prt:drw";
        result = getList("pe.modelcheck.validtypes", defaultVal);
        return result;
    }

    @Override
    public boolean getCheckinAssignItemName() {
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
        boolean result = true;
        try {
            result = getBoolean("checkin.modelname.show", result);
        } catch (ConfigurationException e) {
            LogHolder.log(1, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean getIManAutoRenameConfigurations() {
        // This is fixed to false regardless of any configuration.
        return false;
    }

    /**
     * Maps a property to NONE, CONFIGURED or SAVED by case-insensitive match. It returns null both
     * when the property is absent and when the value is unrecognized; only the latter is logged.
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
                LogHolder.log(1, "Unrecognized ", name, " value: ", value);
            }
        }
        return result;
    }

    @Override
    public String getTCAttributePolicy() {
        // The policy name comes from the resource bundle, not from the property file, so it cannot
        // be changed per site through properties. A missing key surfaces as the bundle's own
        // exception.
        String policy = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.attributePropertyPolicy");
        return policy;
    }

    @Override
    public boolean getPEModelSubPartSREPCheck() {
        boolean result = false;
        try {
            result = getBoolean("checkin.repair.part.sreps",result);
        } catch (ConfigurationException e) { /* does not matter*/}
        return result;
    }

    @Override
    public boolean getMetacacheEnabled() {
        boolean result = true;
        try {
            result = getBoolean ("iman.metacache.enabled", result);
        } catch (ConfigurationException e) {
            // nothing to do
        }
        return result;
    }

    @Override
    public boolean getPr6910690EnableArrangementPerformance() {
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
        String policy = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.bomAttrPropertyPolicy");
        return policy;
    }

    @Override
    public boolean getImanBomSetsuppressed() {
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
        String policy = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.managerPropertyPolicy");
        return policy;
    }

    @Override
    public String getCommitDatasetFilesWithBomAttrPropertyPolicy() {
        String policy = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.ConfigImpl.commitWithBomAttrPropertyPolicy");
        return policy;
    }

    @Override
    public boolean getUpdatedirUseCustomPolicy() {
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
        boolean result = true;
        try {
            result = getBoolean("pe.checkout.reminder",result);
        } catch (ConfigurationException e) {
            // Read failures here are logged at level 0, unlike the level-1 logging used elsewhere.
            LogHolder.log(0, e);
        }
        return result;
    }

    @Override
    public String getListCommandsForCheckoutReminder() {
        String result = getTrimmed("pe.checkout.reminder.commands");
        // When the property is empty or absent, the list comes from the inherited default rather
        // than from a constant in this class.
        if (ObjectUtil.isEmpty(result)) {
            result = getDefaultListOfCommandsForCheckoutReminder();
        }
        return result;
    }

}
