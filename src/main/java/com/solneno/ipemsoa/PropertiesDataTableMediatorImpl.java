/*
 * Fills the inherited _propertiesDataTable with the default attributes for every preference key
 * this plug-in knows, each entry built from two flags and a default value. Most keys are literals,
 * but a few come from the shared resource bundle and one from the active configuration, both
 * reached through ServiceManagerHolder. Defaults based on the class directory, the environment or
 * ConfigImpl are worked out once, in the constructor. The class marks itself a singleton for
 * ObjectFactory.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractPropertiesDataTableMediator;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.PreferenceAttributes;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.VersionCheckOutType;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

public class PropertiesDataTableMediatorImpl extends AbstractPropertiesDataTableMediator
    implements ObjectFactory.SingletonObject
{
    /**
     * Needs ServiceManagerHolder to already hold a manager with its resource bundle and
     * configuration, because both are read during construction.
     */
    public PropertiesDataTableMediatorImpl()
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        // The port defaults are kept as strings, not numbers. Each default's type follows its
        // literal: String, Boolean, Integer, Approval, VersionCheckOutType or File.
        _propertiesDataTable.put("activeworkspace.hosting.maxport", new PreferenceAttributes(true, true, "3006"));
        _propertiesDataTable.put("activeworkspace.hosting.port", new PreferenceAttributes(true, true, "3003"));
        _propertiesDataTable.put("activeworkspace.proxy", new PreferenceAttributes(true, false, "false"));
        _propertiesDataTable.put("activeworkspace.war.path", new PreferenceAttributes(false, true, "/iPEMHost"));
        _propertiesDataTable.put("checkin.arrangements", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("checkin.arrangements.ignore",
            new PreferenceAttributes(false, true, "DEFAULT REP"));
        // A null default puts the key in the table with no value, unlike keys given "".
        _propertiesDataTable.put("checkin.arrangements.include", new PreferenceAttributes(false, true, null));
        
        // default to true for automatic assignment of Item Name 
        _propertiesDataTable.put("checkin.assign.item_name", new PreferenceAttributes(false, false, true));
        
        _propertiesDataTable.put("checkin.deferredrename.enable", new PreferenceAttributes(false, true, true));
        // The key text comes from the resource bundle so that it matches the naming used by
        // AbstractConfig. ResourceBundle.getString throws MissingResourceException for an absent
        // entry, which stops construction.
        _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableDeleteInstance"),
            new PreferenceAttributes(false, true, Approval.NEVER));
        
        _propertiesDataTable.put("checkin.familytable.mdlchk.perf.enable", new PreferenceAttributes(false, false, false));
        
        _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableRequireAll"),
            new PreferenceAttributes(false, true, Approval.NEVER));
        _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableSaveNested"),
            new PreferenceAttributes(false, true, Approval.NEVER));

        // Preference for showing/hiding the model name.
        _propertiesDataTable.put("checkin.modelname.show", new PreferenceAttributes(false, true, true));

        // Preference to allow the same ItemID for both the assembly and part
        _propertiesDataTable.put("checkin.partandassembly.same.itemid.allowed",
            new PreferenceAttributes(false, false, false));
        
        _propertiesDataTable.put("checkin.repair.part.sreps", new PreferenceAttributes(false, false, false));
        
        _propertiesDataTable.put("checkout.autosave.attributes", new PreferenceAttributes(false, true, true));
        _propertiesDataTable.put("checkout.deferredrename.enable", new PreferenceAttributes(false, true, true));
        
        // default to true to enable the Design-In Context feature
        _propertiesDataTable.put("checkout.dic.enable", new PreferenceAttributes(false, true, true));
        // The default is the literal text "MODEL$".
        _propertiesDataTable.put("checkout.dic.nx.default.jt.name", new PreferenceAttributes(false, true, "MODEL$"));
        
        _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckOutFamilyTableRequireAll"),
            new PreferenceAttributes(false, true, Approval.NEVER));
        _propertiesDataTable.put("checkout.levels.enable", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("create.enable.manual.itemid", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("iman.autorename.familytable", new PreferenceAttributes(false, true, Approval.PROMPT));
        _propertiesDataTable.put("iman.autorevise.familytable", new PreferenceAttributes(false, true, Approval.PROMPT));
        _propertiesDataTable.put("iman.folderdescdefault", new PreferenceAttributes(false, true, "From iPEM"));
        _propertiesDataTable.put("iman.itemdescdefault", new PreferenceAttributes(false, true, "From iPEM"));
        _propertiesDataTable.put("iman.longnames", new PreferenceAttributes(false, false, false));
        _propertiesDataTable.put("iman.preciseisimprecise.document", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("iman.queries.allclasses", new PreferenceAttributes(false, true, false));
        // The check-in version relation defaults to null, while the matching check-out entry below
        // defaults to VersionCheckOutType.NONE.
        _propertiesDataTable.put("iman.versionrelation.checkin.familytable", new PreferenceAttributes(false, false, null));
        _propertiesDataTable.put("iman.versionrelation.checkout.familytable", new PreferenceAttributes(false, false,
            VersionCheckOutType.NONE));
        _propertiesDataTable.put("ipro.compatibility", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("ipro.compatibility.legacy", new PreferenceAttributes(false, false, false));
        _propertiesDataTable.put("ipro.compatibility.notype", new PreferenceAttributes(false, false, "ipem"));
        _propertiesDataTable.put("ipro.harness.hasassembly", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("ipro.harness.haspart", new PreferenceAttributes(false, false, true));

        // findClassDirectory may throw IOException. It is logged and skipped, so "map.file" is
        // left out and construction goes on. For a class directory of /opt/app/classes the default
        // is /opt/app/classes/ipem.xml.
        try
        {
            // default mapping file from the class directory
            _propertiesDataTable.put("map.file", new PreferenceAttributes(false, true, new File(FileUtil
                .findClassDirectory(this.getClass()), "ipem.xml")));
        }
        catch (IOException e)
        {
            LogHolder.log(e);
        }
        
        _propertiesDataTable.put("pe.changeworkdir", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.checkout.autosuppress", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("pe.checkout.reminder", new PreferenceAttributes(false, true, true));
        // The command list default is computed by ConfigImpl when the mediator is built. The .add
        // and .remove entries below start empty.
        _propertiesDataTable.put("pe.checkout.reminder.commands", new PreferenceAttributes(false, false,
            ConfigImpl.getDefaultListOfCommandsForCheckoutReminder()));
        _propertiesDataTable.put("pe.checkout.reminder.commands.add", new PreferenceAttributes(false, false, ""));
        _propertiesDataTable.put("pe.checkout.reminder.commands.remove", new PreferenceAttributes(false, false, ""));
        // Reads IPEM_PROE_CMD through SystemUtil.getenv(true) at construction, so later changes to
        // that variable are not seen by this default.
        _propertiesDataTable.put("pe.command",
            new PreferenceAttributes(false, true, (String)SystemUtil.getenv(true).get("IPEM_PROE_CMD")));

        _propertiesDataTable.put("pe.create.Pro2_merge", new PreferenceAttributes(false, false, true));
        
        _propertiesDataTable.put("pe.designate", new PreferenceAttributes(false, false, false));
        // Numeric defaults are Integer objects, unlike the string port values at the top.
        _propertiesDataTable.put("pe.displaywait", new PreferenceAttributes(false, true, new Integer(1)));
        _propertiesDataTable.put("pe.erase", new PreferenceAttributes(false, true, false));
        _propertiesDataTable.put("pe.excludefrombom.enabled", new PreferenceAttributes(true, true, true));
        _propertiesDataTable.put("pe.excludefrombom.familytable", new PreferenceAttributes(true, true, Approval.PROMPT));
        _propertiesDataTable.put("pe.graphics", new PreferenceAttributes(false, false, false));
        _propertiesDataTable.put("pe.ignoreversions", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.ignoreversions", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.legacymenu", new PreferenceAttributes(false, false, true));

        // Repeats the class-directory lookup with the same handling: on IOException the message
        // directory entry is left out. The default is the class directory joined with "text".
        try
        {
            _propertiesDataTable.put("pe.messagedirectory", new PreferenceAttributes(false, false, FileUtil.join(
                FileUtil.findClassDirectory(this.getClass()).getPath(), "text")));
        }

        catch (IOException e)
        {
            LogHolder.log(e);
        }
        // Links the message file default to the constant in PEMessages, so renaming that file
        // needs only the constant changed.
        _propertiesDataTable.put("pe.messagefile", new PreferenceAttributes(false, false, PEMessages.MSG_FILE));
        _propertiesDataTable.put("pe.model.attributes.jlink", new PreferenceAttributes(false, false, false));
        _propertiesDataTable.put("pe.modelcheck", new PreferenceAttributes(false, true, Approval.PROMPT));
        _propertiesDataTable.put("pe.modelcheck.config", new PreferenceAttributes(false, true, ""));
        _propertiesDataTable.put("pe.modelcheck.default", new PreferenceAttributes(false, true, false));
        // The error and warning limits for this check are plain Integer defaults.
        _propertiesDataTable.put("pe.modelcheck.errors.max", new PreferenceAttributes(false, true, new Integer(0)));
        _propertiesDataTable.put("pe.modelcheck.output", new PreferenceAttributes(false, true, ""));
        _propertiesDataTable.put("pe.modelcheck.show.graphics", new PreferenceAttributes(false, false, false));
        _propertiesDataTable.put("pe.modelcheck.show.report", new PreferenceAttributes(false, true, false));

        // List values are colon-separated; this default names three types: asm, prt and drw.
        _propertiesDataTable.put("pe.modelcheck.validtypes", new PreferenceAttributes(false, true, "asm:prt:drw"));
        _propertiesDataTable.put("pe.modelcheck.warnings.max", new PreferenceAttributes(false, true, new Integer(-1)));
        _propertiesDataTable.put("pe.purge", new PreferenceAttributes(false, true, new Integer(1)));
        // Default ignore list of two command names joined by a colon. The matching .add key
        // defaults to null.
        _propertiesDataTable.put("pe.register.new.commands.ignore", new PreferenceAttributes(true, false,
            "ProCmdModelImpCreateExe:ProCmdReplComp"));
        _propertiesDataTable.put("pe.register.new.commands.ignore.add", new PreferenceAttributes(true, false, null));
        _propertiesDataTable.put("pe.simprep.enable", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.simprep.exclusions.enable", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.subtype.enable", new PreferenceAttributes(false, false, true));
        _propertiesDataTable.put("pe.udf.enable", new PreferenceAttributes(true, true, true));
        // Five command names, colon-separated. The ".add" entry after it defaults to null.
        _propertiesDataTable.put("pe.wait.commands", new PreferenceAttributes(true, false,
            "ProCmdCompCreate:ProCmdMfgWpManualCr:ProCmdViewVisToolExe:ProCmdMirrorPart:ProCmdCompMirror"));
        _propertiesDataTable.put("pe.wait.commands.add", new PreferenceAttributes(true, false, null));
        
        // Arrangement performance for assemblies - default to true 
        _propertiesDataTable.put("pr6910690.enable.arrangement.performance", new PreferenceAttributes(false, false, true));

        // Put in a default of "" so that preference will be present.
        _propertiesDataTable.put("Pro2_<DATASET_TYPE>_nr_type", new PreferenceAttributes(false, false, ""));

        // Default cache folder is a sub-folder of a "Siemens" folder in the user profile
        String defCacheFolder = System.getenv("USERPROFILE") 
        		+ File.separator + "Siemens" + File.separator + "creocache";
        // Put the default cache folder into the preferences for ease of access during setup
        _propertiesDataTable.put(ServiceManagerHolder.get().getConfig().getCacheFolderPreferenceName(),
            new PreferenceAttributes(true, true, new String(defCacheFolder)));
       
        // Put in a default of "" so that preference will be present.
        _propertiesDataTable.put("Pro2_Foreign_Datasets", new PreferenceAttributes(false, false, ""));

        _propertiesDataTable.put("refreshmanager.mode", new PreferenceAttributes(false, false, true));

        _propertiesDataTable.put("registernew.autorename.model", new PreferenceAttributes(false, true, true));
        _propertiesDataTable.put("update.table.columnsort.default", new PreferenceAttributes(false, true, "object"));
        // The two string pieces join to "insession:modified:textsearch", three filter choices.
        _propertiesDataTable.put("table.filter.choices", new PreferenceAttributes(false, true, "insession:modified:" +
                "textsearch"));
        // Empty defaults keep the filter and item-type keys present with no chosen value.
        _propertiesDataTable.put("table.filter.default", new PreferenceAttributes(false, true, ""));
        _propertiesDataTable.put("table.filter.itemtypes", new PreferenceAttributes(false, true, ""));
       
        _propertiesDataTable.put("window.alwaysOnTop", new PreferenceAttributes(true, true, false));
        
        _propertiesDataTable.put("checkin.multimodel.lov.enable", new PreferenceAttributes(false, false, false));

    }

    /**
     * Returning true tells ObjectFactory, through the SingletonObject interface, to treat this
     * mediator as a singleton, so the table built in the constructor is the one shared.
     */
    @Override
    public boolean isSingleton()
    {
        return true;
    }
}
