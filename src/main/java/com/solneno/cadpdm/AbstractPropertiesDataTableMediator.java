/*
 * Builds, for each instance, a fixed table that maps preference key strings to
 * PreferenceAttributes records, each made from two boolean flags and a default value, and then
 * answers lookups against that table. The constructor fills the protected map one put at a time.
 * Some keys and some defaults are read from the resource bundle returned by ServiceManagerHolder,
 * so that bundle has to be reachable whenever an instance is created. A later put for the same key
 * replaces the earlier one, so the order of entries decides which default survives. The three
 * per-key queries check the map first and return null or false for absent keys, while
 * getStartupPreference scans every entry.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.iman.VersionCheckOutType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This is the default implementation of a  <code>PropertiesDataTableMediator</code> interface.
 * @see PreferenceAttributes
 */
public class AbstractPropertiesDataTableMediator implements PropertiesDataTableMediator
{

// Constructors zone
////////////////////////////////////////////////


/**
 * AbstractPropertiesDataTableMediator constructor.
 */
public AbstractPropertiesDataTableMediator()
{
   // Instance field initializers run right after this call and before the rest of the body, so
   // _propertiesDataTable already exists here even though it is declared at the bottom of the
   // class.
   super();
   /*****
    * Table construction
   *****/
   ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
   // Every entry passes two boolean flags and a default to PreferenceAttributes. Those flags are
   // what getStartupPreference, isStartupPreference and isDocumented later read back, and
   // PreferenceAttributes defines which flag each argument sets.
   _propertiesDataTable.put("activeworkspace.enabled", new PreferenceAttributes(true, true, false));
   _propertiesDataTable.put("at.enabled", new PreferenceAttributes(true, false, false));
   _propertiesDataTable.put("bom.log.enable", new PreferenceAttributes(false, false, false));
   // Log file names are stored as plain strings. Nothing in this class resolves them against a
   // directory.
   _propertiesDataTable.put("bom.log.file", new PreferenceAttributes(false, false, "bomlog.txt"));
   // A null default still creates an entry, so the key counts as known to the flag queries.
   // Because getPreferenceDefaultValue also returns null for unknown keys, a null result alone
   // does not show whether a key exists.
   _propertiesDataTable.put("bom.log.separator", new PreferenceAttributes(false, false, null));
   // Window sizes are stored as Integer objects, such as 600 for this height and 1000 for the
   // width below. Callers have to cast the Object returned by getPreferenceDefaultValue to match.
   _propertiesDataTable.put("cachemanager.height", new PreferenceAttributes(false, true, new Integer(600)));
   _propertiesDataTable.put("cachemanager.width", new PreferenceAttributes(false, true, new Integer(1000)));
   _propertiesDataTable.put("cancelcheckout.height", new PreferenceAttributes(false, true, new Integer(500)));
   _propertiesDataTable.put("cancelcheckout.width", new PreferenceAttributes(false, true, new Integer(1000)));   
   _propertiesDataTable.put("checkin.advancedreplace.enable", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("checkin.after", new PreferenceAttributes(false, true, 1));
   _propertiesDataTable.put("checkin.auxfiles.JT.assembly.part.occurrences", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("checkin.auxfiles.JT.assemblyfeature", new PreferenceAttributes(false, false, true));
   // Approval constants (ALWAYS, NEVER, PROMPT) give three-way defaults instead of plain true or
   // false. Code reading these keys must expect an Approval and not a Boolean.
   _propertiesDataTable.put("checkin.cadversion.drawing.dependencies", new PreferenceAttributes(false, true, Approval.ALWAYS));
   _propertiesDataTable.put("checkin.cadversion.ignore", new PreferenceAttributes(false, true, Approval.ALWAYS));
   // This key is put three times in a row with the same attributes. HashMap holds one mapping per
   // key, so only the object from the last of these puts remains.
   _propertiesDataTable.put("checkin.cadversion.ignore.all", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkin.cadversion.ignore.all", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkin.cadversion.ignore.all", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkin.drawings.saveas.existing.item", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkin.deferredrename.userdata.create", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("checkin.folder.prompt", new PreferenceAttributes(false, false, "never"));
   _propertiesDataTable.put("checkin.height", new PreferenceAttributes(false, true, new Integer(500)));
   _propertiesDataTable.put("checkin.ignoremissing", new PreferenceAttributes(false, true, Approval.PROMPT));
   _propertiesDataTable.put("checkin.model.preview", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkin.owner.integration.ignore", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("checkin.pdmversion.ignore", new PreferenceAttributes(false, true, Approval.PROMPT));
   _propertiesDataTable.put("checkin.pdmversion.ignore.all", new PreferenceAttributes(false, true, false));
   // Unlike the Integer sizes around it, this default is a Double, 0.35, so a cast to Integer
   // would fail for this key.
   _propertiesDataTable.put("checkin.propertiespanel.width", new PreferenceAttributes(false, true, new Double(0.35)));
   _propertiesDataTable.put("checkin.require.unique.dataset", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("checkin.saveaction.statename.show", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("checkin.silent.enable", new PreferenceAttributes(false, true, true));
   // String defaults such as this one are returned exactly as written. Any parsing is left to the
   // caller.
   _propertiesDataTable.put("checkin.toolbox.config.exclude", new PreferenceAttributes(false, true, "PreviewCfg"));  
   _propertiesDataTable.put("checkin.units.editable", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("checkin.width", new PreferenceAttributes(false, true, new Integer(1000)));
   _propertiesDataTable.put("checkout.advancedsearch.height", new PreferenceAttributes(false, true, new Integer(400)));
   _propertiesDataTable.put("checkout.advancedsearch.width", new PreferenceAttributes(false, true, new Integer(400)));
   _propertiesDataTable.put("checkout.arrangements", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkout.autoload", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("checkout.autoload.aftererror", new PreferenceAttributes(false, false, Approval.ALWAYS));
   _propertiesDataTable.put("checkout.bom.attributemapping.onelevelonly", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkout.bomsync.summarymessage.exclude.preserveaction", new PreferenceAttributes(false, false, true));
   // Here the key, not the value, comes from the bundle. ResourceBundle.getString throws
   // MissingResourceException when the bundle has no such entry, and that exception escapes the
   // constructor, so no instance is created.
   _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckOutFamilyTableRequireAll"), new PreferenceAttributes(false, false, Approval.NEVER));
   _propertiesDataTable.put("checkout.conflict.delete.closed", new PreferenceAttributes(false, true, Approval.NEVER));
   // For the same conflict-delete topic, open and closed get different Approval defaults (PROMPT
   // here, NEVER above) and different second flags.
   _propertiesDataTable.put("checkout.conflict.delete.open", new PreferenceAttributes(false, false, Approval.PROMPT)); 
   _propertiesDataTable.put("checkout.datasettype.priority.drawing", new PreferenceAttributes(false, true, true));    
   _propertiesDataTable.put("checkout.deferredrename.toolkit.enable", new PreferenceAttributes(false, false, false)); 
   _propertiesDataTable.put("checkout.dependencies.autocomplete", new PreferenceAttributes(false, false, Approval.ALWAYS));
   _propertiesDataTable.put("checkout.dependencies.autocomplete.filter", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("checkout.dependencies.continueaftererror", new PreferenceAttributes(false, false, Approval.PROMPT));
   _propertiesDataTable.put("checkout.dependencies.default", new PreferenceAttributes(false, true, true));   
   _propertiesDataTable.put("checkout.dependencies.height", new PreferenceAttributes(false, true, new Integer(600)));
   _propertiesDataTable.put("checkout.dependencies.width", new PreferenceAttributes(false, true, new Integer(1000)));   
   _propertiesDataTable.put("checkout.height", new PreferenceAttributes(false, true, new Integer(600)));
   _propertiesDataTable.put("checkout.info.prompt", new PreferenceAttributes(false, true, true));
   // Keys are matched by exact string equality, so digits and underscores must be used exactly as
   // written here.
   _propertiesDataTable.put("checkout.pro2_merge.required", new PreferenceAttributes(false, false, true));
   // The key itself is read from the resource bundle, so callers query it by the bundle's text.
   _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.AbstractConfig.dataCheckOutRequireMasterClosed"), new PreferenceAttributes(false, false, Approval.ALWAYS));
   _propertiesDataTable.put("checkout.updatefrombom", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("checkout.updatefrombom.ignore.structmoddate", new PreferenceAttributes(false, false, false));   
   _propertiesDataTable.put("checkout.width", new PreferenceAttributes(false, true, new Integer(1000)));
   _propertiesDataTable.put("checkout.window.limit", new PreferenceAttributes(false, true, new Integer(5)));
   _propertiesDataTable.put("create.enable.manual.itemid", new PreferenceAttributes(false, true, true));   
   // This literal default does not last. A later put in this constructor stores a new record under
   // the same key with the workspace name from the bundle, and HashMap keeps only that one.
   _propertiesDataTable.put("iman.workspace.default", new PreferenceAttributes(true, true, "Default Workspace"));
   _propertiesDataTable.put("debug.attributes", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.auxfiles", new PreferenceAttributes(false, false, true));   
   _propertiesDataTable.put("debug.bom", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.checkin", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.checkout", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.conflicts", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.metadata", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.open", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.save", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("debug.stamps", new PreferenceAttributes(false, false, true));   
   _propertiesDataTable.put("debug.validators", new PreferenceAttributes(false, false, true));
   // This key also comes from the bundle. If the bundle text matched a key put elsewhere in this
   // constructor, whichever put ran last would decide the entry.
   _propertiesDataTable.put(rb.getString("com.solneno.cadpdm.eai.EAICommand.dataEnablerKey"), new PreferenceAttributes(false, true, false)); 
   _propertiesDataTable.put("external.relationships.log.enable", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("external.relationships.log.file", new PreferenceAttributes(false, false, "externalrelationshipslog.txt"));
   _propertiesDataTable.put("external.relationships.log.separator", new PreferenceAttributes(false, false, null));  
   _propertiesDataTable.put("filters.cancelcheckout.choices", new PreferenceAttributes(false, false, "Custom"));
   _propertiesDataTable.put("filters.cancelcheckout.default", new PreferenceAttributes(false, false, "Required"));
   _propertiesDataTable.put("filters.checkin.choices", new PreferenceAttributes(false, false, "Custom"));
   _propertiesDataTable.put("filters.checkin.default", new PreferenceAttributes(false, false, "Required"));
   // The checkout choices are one colon-joined string, "Required:Include Drawings", kept as a
   // single value. The default below is "Required", one of those two parts.
   _propertiesDataTable.put("filters.checkout.choices", new PreferenceAttributes(false, true, "Required:Include Drawings"));
   _propertiesDataTable.put("filters.checkout.default", new PreferenceAttributes(false, true, "Required"));
   _propertiesDataTable.put("filters.update.choices", new PreferenceAttributes(false, false, "Custom"));  
   _propertiesDataTable.put("filters.update.default", new PreferenceAttributes(false, false, "Required"));   
   _propertiesDataTable.put("iman.addonlynewtoselected", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("iman.addtonewstuff", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.allrelations", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.autorefresh", new PreferenceAttributes(false, false, true));  
   // Each autorefresh sub-key has a null default, while the parent key has true. The table itself
   // does not fall back from a sub-key to its parent.
   _propertiesDataTable.put("iman.autorefresh.cancelcheckout", new PreferenceAttributes(false, false, null));  
   _propertiesDataTable.put("iman.autorefresh.checkin", new PreferenceAttributes(false, false, null));   
   _propertiesDataTable.put("iman.autorefresh.checkout", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("iman.autorefresh.folder", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("iman.autorefresh.update", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("iman.autorename.bomrevisionrule", new PreferenceAttributes(false, true, "Precise Only"));
   // Repeated put of the same key with equal arguments. The map still holds a single entry for it,
   // from the second put.
   _propertiesDataTable.put("iman.autorename.dwg.pattern.match.itemid.len", new PreferenceAttributes(false, true, "0"));
   _propertiesDataTable.put("iman.autorename.dwg.pattern.match.itemid.len", new PreferenceAttributes(false, true, "0"));
   _propertiesDataTable.put("iman.autorename.itemid", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("iman.autorename.itemname", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.autorename.model", new PreferenceAttributes(false, true, Approval.PROMPT));
   // The pattern is kept as the literal text "{item_id}". No substitution happens in this class.
   _propertiesDataTable.put("iman.autorename.model.pattern", new PreferenceAttributes(false, true, "{item_id}"));   
   _propertiesDataTable.put("iman.autorename.model.pattern.cad_suffix.match", new PreferenceAttributes(false, true, ""));
   _propertiesDataTable.put("iman.autorename.other", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("iman.autorename.other.exactlength", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.autorename.validate", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.autorevise.item", new PreferenceAttributes(false, true, Approval.ALWAYS));
   _propertiesDataTable.put("iman.bom.expand.all.levels", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("iman.bom.setsuppressed", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.bomline.ambiguous", new PreferenceAttributes(false, false, "delete"));
   _propertiesDataTable.put("iman.bomline.delete", new PreferenceAttributes(false, false, "delete"));
   _propertiesDataTable.put("iman.bomline.suppressed", new PreferenceAttributes(false, false, "preserve"));
   _propertiesDataTable.put("iman.bomrevisionrule.allowed", new PreferenceAttributes(false, true, null));
   _propertiesDataTable.put("iman.bomrevisionrule.checkin", new PreferenceAttributes(false, true, "Latest Working"));
   _propertiesDataTable.put("iman.bomrevisionrule.detail", new PreferenceAttributes(false, true, false)); 
   // Same key twice in a row with identical attributes and a null default. Only the second record
   // is stored.
   _propertiesDataTable.put("iman.bomrevisionrule.latest", new PreferenceAttributes(false, true, null));
   _propertiesDataTable.put("iman.bomrevisionrule.latest", new PreferenceAttributes(false, true, null));
   _propertiesDataTable.put("iman.bomrevisionruledefault", new PreferenceAttributes(false, true, null));
   _propertiesDataTable.put("iman.comparehostnames", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.datasetdescdefault", new PreferenceAttributes(false, true, ""));
   _propertiesDataTable.put("iman.enterprise", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.enterprise.enabled", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.itemid.preview", new PreferenceAttributes(false, true, "XXXXXX"));   
   _propertiesDataTable.put("iman.itemrevdescdefault", new PreferenceAttributes(false, true, ""));
   _propertiesDataTable.put("iman.itemtypedefault", new PreferenceAttributes(false, false, "Item"));
   _propertiesDataTable.put("iman.itemtypedefault.saveas", new PreferenceAttributes(false, true, "existing"));
   _propertiesDataTable.put("iman.maxOperationBracketInactiveTime", new PreferenceAttributes(true, true, new Integer(120)));
   _propertiesDataTable.put("iman.maxOperationBracketTime", new PreferenceAttributes(true, true, new Integer(1200)));
   _propertiesDataTable.put("iman.metacache.enabled", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.precisebom", new PreferenceAttributes(false, true, "Precise"));
   _propertiesDataTable.put("iman.precisebom.preserve", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.preciseisimprecise", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.queries.allowed", new PreferenceAttributes(false, true, null));
   _propertiesDataTable.put("iman.queries.hidden", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("iman.queries.showdefault", new PreferenceAttributes(false, false, true));      
   _propertiesDataTable.put("iman.report.issues.prompt", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("iman.retain.legacy.relations", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("iman.revise.copy", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.revise.keepdatasets", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("iman.sharedfilesystem", new PreferenceAttributes(false, false, true));
   // The default here is a bundle string, so its content depends on the loaded bundle and not on
   // this code. A missing bundle entry stops construction as described above.
   _propertiesDataTable.put("iman.unattainable.object.errorcodes", new PreferenceAttributes(false, false, rb.getString("com.solneno.cadpdm.AbstractConfig.dataUnattainableObjectErrorCodes")));
   _propertiesDataTable.put("iman.versionrelation.checkin", new PreferenceAttributes(false, false, false));
   // The default is an enum constant from the iman package, so callers cast the result to
   // VersionCheckOutType.
   _propertiesDataTable.put("iman.versionrelation.checkout", new PreferenceAttributes(false, false, VersionCheckOutType.NONE));
   // The Integer -1 is stored as it is. This class gives it no special handling.
   _propertiesDataTable.put("iman.versionrelation.limit", new PreferenceAttributes(false, false, new Integer(-1)));   
   // This put replaces the earlier record for "iman.workspace.default" because it comes later. Its
   // default is the bundle's workspace name, and the earlier literal value is discarded.
   _propertiesDataTable.put("iman.workspace.default", new PreferenceAttributes(true, true, rb.getString("com.solneno.cadpdm.AbstractConfig.defaultWorkspaceName")));
   // This entry's default is null, like several others. The flag queries still return the flags
   // stored for it.
   _propertiesDataTable.put("iman.workspace.exception.folders", new PreferenceAttributes(true, true, null));
   _propertiesDataTable.put("iman.workspace.maxnumberfiles", new PreferenceAttributes(false, true, new Integer(5000)));
   _propertiesDataTable.put("ir7662387.enable", new PreferenceAttributes(false, false, false));   
   _propertiesDataTable.put("jt.assembly.monolithic", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("limit.levels", new PreferenceAttributes(false, false, new Integer(-1)));
   _propertiesDataTable.put("limit.search", new PreferenceAttributes(false, false, new Integer(-1)));
   _propertiesDataTable.put("log.append.date", new PreferenceAttributes(true, true, false));
   _propertiesDataTable.put("log.enable", new PreferenceAttributes(true, true, true));
   _propertiesDataTable.put("log.file", new PreferenceAttributes(true, true, "txdlog.txt"));
   _propertiesDataTable.put("log.suppress", new PreferenceAttributes(false, true, new Integer(30)));
   _propertiesDataTable.put("map.validate", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("operationcollection.debug", new PreferenceAttributes(false, false, false));   
   _propertiesDataTable.put("performance.log.enable", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("performance.log.file", new PreferenceAttributes(false, false, "performancelog.txt"));
   // Same key twice with identical attributes. The map keeps one entry, holding the later record.
   _propertiesDataTable.put("performance.log.separator", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("performance.log.separator", new PreferenceAttributes(false, false, null));
   // The default here is an int array of length 0, not a string or a boxed number, so callers
   // reading this key cast to int[].
   _propertiesDataTable.put("PR7275439.errorcodes", new PreferenceAttributes(false, false, new int[0]));
   _propertiesDataTable.put("preferences.file", new PreferenceAttributes(true, true, null));
   _propertiesDataTable.put("progress.delay", new PreferenceAttributes(false, false, new Integer(0)));
   _propertiesDataTable.put("progress.show", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("progress.show.cad", new PreferenceAttributes(false, false, false));
   // The key is put twice with equal arguments. The second record replaces the first.
   _propertiesDataTable.put("project.show", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("project.show", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("registernew.enable", new PreferenceAttributes(true, true, Approval.PROMPT));
   _propertiesDataTable.put("registernew.enable.manual.itemid", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("registernew.height", new PreferenceAttributes(false, true, new Integer(650)));
   _propertiesDataTable.put("registernew.width", new PreferenceAttributes(false, true, new Integer(425)));   
   _propertiesDataTable.put("registry.lock", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("registry.name", new PreferenceAttributes(false, false, null));
   _propertiesDataTable.put("registry.save", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("resolvemodel.show", new PreferenceAttributes(false, false, false));   
   _propertiesDataTable.put("runoneventqueue", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("soa.attrsync.enable", new PreferenceAttributes(false, false, true));   
   _propertiesDataTable.put("summary.show", new PreferenceAttributes(false, true, false));   
   // Both row keys read the same bundle entry, so each stores whatever string getString returns
   // for it.
   _propertiesDataTable.put("summary.table.rows.std", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultRows")));
   _propertiesDataTable.put("summary.table.rows.update", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultRows")));      
   _propertiesDataTable.put("table.columns.cancelcheckout", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns")));
   _propertiesDataTable.put("table.columns.checkin", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns")));   
   _propertiesDataTable.put("table.columns.checkout", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns")));
   _propertiesDataTable.put("table.columns.header", new PreferenceAttributes(false, false, "iconValue"));
   _propertiesDataTable.put("table.columns.reorder", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("table.columns.std", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns")));
   // Unlike the other table.columns keys, the update table reads a different bundle entry for its
   // default column list.
   _propertiesDataTable.put("table.columns.update", new PreferenceAttributes(false, true, rb.getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultCacheManagerColumns")));
   _propertiesDataTable.put("table.columns.update.width.itemid", new PreferenceAttributes(false, true, new Integer(100)));
   // HashMap keys are case-sensitive, so this upper-case "NAME" suffix must be queried with
   // exactly that case. A lower-case "name" finds nothing and gets null or false.
   _propertiesDataTable.put("table.columns.update.width.NAME", new PreferenceAttributes(false, true, new Integer(-1)));
   _propertiesDataTable.put("table.columns.update.width.object", new PreferenceAttributes(false, true, new Integer(-1)));
   _propertiesDataTable.put("table.columns.width", new PreferenceAttributes(false, true, new Integer(-1)));   
   _propertiesDataTable.put("table.columns.width.NAME", new PreferenceAttributes(false, true, new Integer(-1)));
   _propertiesDataTable.put("table.hlines.show", new PreferenceAttributes(false, true, false));
   _propertiesDataTable.put("table.tree.show", new PreferenceAttributes(false, true, false));   
   _propertiesDataTable.put("table.vlines.show", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("titlewindow.show", new PreferenceAttributes(false, false, false));
   _propertiesDataTable.put("titlewindow.x", new PreferenceAttributes(false, false, new Integer(0)));
   _propertiesDataTable.put("titlewindow.y", new PreferenceAttributes(false, false, new Integer(0)));
   _propertiesDataTable.put("update.autoclose", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("update.autoselect.enable", new PreferenceAttributes(false, true, true));
   _propertiesDataTable.put("update.height", new PreferenceAttributes(false, true, new Integer(600)));
   _propertiesDataTable.put("update.names.enable", new PreferenceAttributes(false, false, true));
   _propertiesDataTable.put("update.names.requireall", new PreferenceAttributes(false, false, true));
   // Last entry. When the constructor returns, the table is complete for this instance. Because
   // the field is protected and mutable, a subclass constructor can still add or replace entries
   // after calling this one.
   _propertiesDataTable.put("update.width", new PreferenceAttributes(false, true, new Integer(1000)));   
}


   // Public methods zone
   ////////////////////////////////////////////////

   /**
    * Gets the keys for each property that can only be set at startup<br>
    * i.e. can only be set from a startup preference file.
    * @return List
    */
   public List getStartupPreference()
   {
      // A raw ArrayList that collects the String keys whose record has the startup flag set.
      List lockedPreference = new ArrayList();
      // keySet is a live view of the map. This loop only reads, so the view does not change while
      // it is iterated.
      Set<String> keys = _propertiesDataTable.keySet();
      // HashMap iteration order is unspecified, so the returned keys need not follow the
      // constructor's order and may come back in any order.
      for(String key : keys)
      {
         // A key taken from keySet always has a mapping, and every put in the constructor stores a
         // new PreferenceAttributes. So pa is non-null here unless a subclass has stored a null
         // value.
         PreferenceAttributes pa = _propertiesDataTable.get(key);
         // The flag is read straight from the field, which PreferenceAttributes exposes to this
         // package. isStartupPreference uses the accessor method instead.
         if(pa._isStartupPreference)
            lockedPreference.add(key);
      }      
      // The result is never null. If no entry carries the startup flag, the method returns an
      // empty list.
      return lockedPreference;
   }

   /**
    * Gets the default value for a preference.
    * @param key the preference key to query
    * @return the default value, or null if the key is unknown
    */
   public Object getPreferenceDefaultValue(String key)
   {
      // Starts as null, so an unknown key, including a null key that no put ever stores, returns
      // null.
      Object defaultValue = null;
      // The containsKey check comes before the record lookup, so get is only called for keys the
      // constructor or a subclass stored.
      if(_propertiesDataTable.containsKey(key))
      {
         PreferenceAttributes pa = _propertiesDataTable.get(key);
         // The value comes from the record's getDefaultValue, which also receives the queried key.
         defaultValue = pa.getDefaultValue(key);
      }
      // Trace: "checkout.window.limit" finds the record built with Integer 5 and returns what that
      // record yields, while "no.such.key" fails containsKey and returns null.
      return defaultValue;
   }  
   
   /**
    * Indicates whether a preference can only be set at startup.
    * @return boolean
    */
   public boolean isStartupPreference(String key)
   {
      // Defaults to false, so any key missing from the table is treated as settable outside
      // startup.
      boolean isLock = false;
      if(_propertiesDataTable.containsKey(key))
      {
         PreferenceAttributes pa = _propertiesDataTable.get(key);
         // Uses the record's accessor rather than the field read in getStartupPreference.
         isLock = pa.isStartupPreference();
      }
      // Trace: a key absent from the map, or one differing only in letter case such as
      // "table.columns.width.name", returns false without touching any record.
      return isLock;
   }

   /**
    * Indicates whether a preference is documented in the documentation
    * @return boolean
    */
   public boolean isDocumented(String key)
   {
      // Defaults to false, so unknown keys are reported as undocumented.
      boolean isDocumented = false;
      if(_propertiesDataTable.containsKey(key))
      {
         PreferenceAttributes pa = _propertiesDataTable.get(key);
         // The answer is the documented flag that PreferenceAttributes keeps from the constructor
         // arguments for this key.
         isDocumented = pa.isDocumented();
      }
      // Trace: "debug.bom" returns whatever documented flag its record holds, while a mistyped key
      // such as "debug.bomm" returns false.
      return isDocumented;
   }   
      
   /**
    * The single shared table behind every query. It is filled by the constructor and left
    * protected so subclasses can extend it. HashMap is not synchronized, so any change after
    * construction must not overlap with reads from other threads.
    */
   protected HashMap<String, PreferenceAttributes> _propertiesDataTable = new HashMap<String, PreferenceAttributes>();
   
}
