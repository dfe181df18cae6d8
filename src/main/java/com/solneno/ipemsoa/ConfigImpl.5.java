package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.ipro.IProConfig;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;

/**
 * Serves all three interfaces from one property source, each getter trimming its key and
 * substituting a default when the value is empty or invalid.
 */
public class ConfigImpl extends AbstractConfig implements SOAConfig, IProConfig, PEConfig {

    @Override
    public String getAddCommandsForCheckoutReminder() {
        return getTrimmed("pe.checkout.reminder.commands.add");
    }
    
    @Override
    public String getRemoveCommandsForCheckoutReminder() {
        return getTrimmed("pe.checkout.reminder.commands.remove");
    }

    @Override
    public String getListOfWaitCommands() {
        // Values are colon-separated command names. An empty or absent key falls back to the
        // built-in list, while pe.wait.commands.add has no fallback.
        String result = getTrimmed("pe.wait.commands");
        if (ObjectUtil.isEmpty(result)) {
            result = "ProCmdCompCreate:ProCmdMfgWpManualCr:ProCmdViewVisToolExe:ProCmdMirrorPart:ProCmdCompMirror" ;
        }
        return result;
    }

    @Override
    public String getAddCommandsForWaiting() {
        return getTrimmed("pe.wait.commands.add");
    }
        
    @Override
    public String getListOfRegisterNewCommandsIgnore() {
        // Same colon-separated form and empty fallback as the wait list.
        String result = getTrimmed("pe.register.new.commands.ignore");
        if (ObjectUtil.isEmpty(result)) {
            result = "ProCmdModelImpCreateExe:ProCmdReplComp" ;
        }
        return result;
    }

    @Override
    public String getAddCommandsRegisterNewIgnore() {
        return getTrimmed("pe.register.new.commands.ignore.add");
    }
    
    /**
     * Get port value or default
     */
    @Override
    public String getActiveWorkspacePort() {
        String result = getTrimmed("activeworkspace.hosting.port");
        // The port is returned as text and is not checked for being numeric or for lying below the
        // max port.
        if (ObjectUtil.isEmpty(result)) {
            result = "3003" ;
        }
        return result;
    }

    @Override
    public String getActiveWorkspaceMaxPort() {
        String result = getTrimmed("activeworkspace.hosting.maxport");
        // With the defaults, ports 3003 to 3006 are available.
        if (ObjectUtil.isEmpty(result)) {
            result = "3006" ;
        }
        return result;
    }
    
    
    @Override
    public boolean useActiveWorkspaceProxy() {
        // Boolean getters here follow one rule: start from the built-in default, and if the key
        // cannot be parsed, keep that default instead of failing the caller.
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
        // The family table choice stays PROMPT unless set otherwise. A bad value is logged at
        // level 1 and PROMPT is kept rather than thrown.
        Approval result = Approval.PROMPT ;//cfg default
        try {
            result = getApproval("pe.excludefrombom.familytable", result);
        } catch (ConfigurationException ce) {
            LogHolder.log(1, ce.getMessage());
        }
        return result;
    }
    
    @Override
    public boolean getUpdateModelAttributeViaJLINKOnly() {
        // Off unless pe.model.attributes.jlink is set true.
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
        Approval result = super.getCheckInPDMVersionIgnore();
        // The value set under checkin.pdmversion.ignore wins over the inherited value, and the
        // cast assumes overridePropValue hands back an Approval.
        result = (Approval) overridePropValue("checkin.pdmversion.ignore", result);
        return result;
    }
    
    @Override
    public boolean getCheckoutAutoSaveAttributes() {
        boolean result = true ;
        try {
            result = getBoolean("checkout.autosave.attributes", result) ;
        } catch (ConfigurationException ce) {
            // Unlike the quiet getters, a bad checkout.autosave.attributes value is logged, and
            // true is still returned.
            LogHolder.log(ce) ;
        }
        return result;          
    }
    
    public String getEnvironmentStartDirPropertyName() { 
        return "IPEM_START_DIR" ;
    }
    
    @Override
    public boolean getCreatePro2MergeEnable() {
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
        // Always false, whatever the configuration holds.
        return false ;
    }
    
    @Override
    public String getCacheFolderDirectory() {
        String result = System.getenv("USERPROFILE") + File.separator + "Siemens"
                + File.separator + "creocache";
        // Reads the value stored under the key that getCacheFolderPreferenceName returns, falling
        // back to USERPROFILE plus Siemens and creocache. If USERPROFILE is unset, System.getenv
        // returns null and the fallback starts with the text "null".
        return getTrimmed(getCacheFolderPreferenceName(), result) ;
    }

    @Override
    public String getCacheFolderPreferenceName() {
        return "Pro2_CacheFolder" ;
    }
    
}
