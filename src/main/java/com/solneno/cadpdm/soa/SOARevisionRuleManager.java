package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.CFMGroupEntry;
import com.teamcenter.soa.client.model.strong.CFMPreciseEntry;
import com.teamcenter.soa.client.model.strong.CFMRuleEntry;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>Helper class for looking up and working with revision rules.</p>
 *
 * <p>Includes a cache of available rules, lookup/matching services, and refresh functions.</p>
 */
public class SOARevisionRuleManager {
    /**
     * Rule name to RevisionRule, in server order; null means not loaded yet, and every lookup
     * method loads it first.
     */
    private Map _ruleCache = null;
    /**
     * RevisionRule to Boolean precision result; created lazily and dropped on refresh.
     */
    private Map _precisionCache = null;

    /**
     * Cached result of getAllowedRevisionRuleNames; cleared by refresh so config or server changes
     * show up.
     */
    private String[] _allowedNames = null;

    /**
     * Replaces the rule cache with one fetched from the server. A later rule with the same name
     * overwrites the earlier one.
     */
    private void initialize() throws CADPDMException {
        try {
            StructureManagementService smService = SOAServiceManagerHolder.get().getStructureManagementService();
            StructureManagement.GetRevisionRulesResponse resp = smService.getRevisionRules();
            SOAExceptionHelper.handleServiceError( resp.serviceData );

            _ruleCache = new LinkedHashMap();

            // ordered map keeps the rules in the order the server returned them

            for (int i=0; i < resp.output.length; i++) {
                // object_name must be loaded before the getter, or it throws NotLoadedException.
                SOAModelManagerHelper.assertPropertyLoaded(resp.output[i].revRule, "object_name");
                String name = resp.output[i].revRule.get_object_name();

                _ruleCache.put(name, resp.output[i].revRule);
            }
        }
        catch (ServiceException e) {
            throw new PDMException("Failed to get revision rules from server", e);
        }
        catch (NotLoadedException e) {
            throw new PDMException("Failed to get revision rules from server", e);
        }
    }

    /**
     * <p>Get the list of all revision rules in the system. May cause a server trip if list is
     * not loaded.</p>
     * @return Revision rules, as RevisionRule model objects.
     */
    public RevisionRule[] getRevisionRules() throws CADPDMException {
        if (_ruleCache == null)
            initialize();

        return (RevisionRule[])_ruleCache.values().toArray( new RevisionRule[_ruleCache.size()] );
    }


    /**
     * <p>Get the list of all revision rule <u>names</u> in the system. May cause a server trip
     * if list is not loaded.</p>
     * @return Revision rules, as a string array.
     */
    public String[] getRevisionRuleNames() throws CADPDMException {
        if (_ruleCache == null)
            initialize();

        return (String[])_ruleCache.keySet().toArray( new String[_ruleCache.size()] );
    }

    /**
     * Gets revision rules that are present and allowed by the configuration.
     * <i>(If list is configured, names will be a subset. If list is not configured, will include
     * all available rules.)</i>
     * @return Available revision rules, as strings.
     * @throws CADPDMException If list not already loaded and server trip fails
     */
    public String[] getAllowedRevisionRuleNames() throws CADPDMException {
        if (_allowedNames == null) {
            String[] all = getRevisionRuleNames();

            SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
            String[] allowed = scfg.getIManBOMRevisionRuleAllowed();
            int n = allowed.length;

            if (n == 0)
                _allowedNames = all;
            else {
                ArrayList names = new ArrayList(n + 1);
                for (int i=0; i < n; i++) {
                    // Names are compared in upper case, so allowed entries that differ only in
                    // case count once.
                    final String ruleName = allowed[i].toUpperCase();
                    if ( !names.contains(ruleName) )
                        names.add(ruleName);
                }

                // The default rule should always be part of the subset:
                String defaultRule = getDefaultRevisionRuleName();
                // The default rule is added even when the config leaves it out, so it can always
                // be chosen.
                if ((defaultRule != null) && !names.contains(defaultRule.toUpperCase()))
                      names.add(defaultRule.toUpperCase());

                ArrayList namesall = new ArrayList();
                // Index i in namesall matches index i in all, so a hit can be mapped back to the
                // server's original spelling.
                for (int i=0; i < all.length; i++) 
                    namesall.add(i, all[i].toUpperCase());  // make list in upperCase to support non-case sensitive search later

                ArrayList rules = new ArrayList();
                for (int i=0; i < names.size(); i++) {
                    String revRuleName = (String)names.get(i);  // this one is already in UPPERCASE
                    int index = namesall.indexOf(revRuleName);  // try to find this in the rule name list

                    // Configured names the server does not know are dropped silently; the result
                    // may be shorter than the configured list, or even empty.
                    if (index != -1)
                        rules.add( all[index] ); // if found, add the original name in proper lower/upper case
                }

                _allowedNames = new String[rules.size()];
                rules.toArray( _allowedNames );

            }
        }
        return _allowedNames;
    }


  /**
   * <p>Get the configured default revision rule, looked up by cached revision rules.</p>
   * @return A BOM/assembly/revision rule, as a RevisionRule model object
   */
    public RevisionRule getRevisionRule() throws CADPDMException {
            return getRevisionRule( null );
    }

    /**
     * <p>Get a revision rule by name, looked up by cached
     * revision rules list.</p><i>(May cause a server trip if list is not loaded.)</i>
     * @param name The rule to look up, by name; the default rule is used if empty
     * @return The matching BOM/assembly/revision rule, as a RevisionRule model object
     */
    public RevisionRule getRevisionRule( String name ) throws CADPDMException {
        RevisionRule result = null;
        // Both null and "" fall back to the default name.
        if (ObjectUtil.isEmpty(name))
            name = getDefaultRevisionRuleName();
        
        if (_ruleCache == null)
            initialize();

        // Lookup is exact and case-sensitive, unlike the allowed-names matching; returns null when
        // no rule has that name.
        result = (RevisionRule)_ruleCache.get(name);
        return result;
    }

  /**
   * Gets SOA preference server "TC default" revision rule name, by querying the preference.
   *
   * @return String from querying the TC preference
   * @throws CADPDMException If service call fails
   */
  public String getTcDefaultRevisionRuleName() throws CADPDMException {
      SOAPreferenceManager pm = SOAServiceManagerHolder.get().getSOAPreferenceManager();
     return pm.getDefaultRevisionRule();
  }

  /**
   * <p>Get the configured default revision rule name.</p> If not configured, the value of
   * getTcDefaultRevisionRuleName() is used.
   *
   * @return The configured default, else the value of the TC preference
   */
    public String getDefaultRevisionRuleName() throws CADPDMException {
        // A configured value takes precedence; the server preference is queried only when it is
        // null or empty.
        String result = ((SOAConfig)ServiceManagerHolder.get().getConfig()).getIManBOMRevisionRuleDefault();

        if (ObjectUtil.isEmpty(result))
            result = getTcDefaultRevisionRuleName();
        
        return result;
    }


  /**
   * Get the configured "latest" revision rule name.
   * @return The configured "latest" rule name, else the default revision rule name
   */
  public String getLatestRevisionRuleName() throws CADPDMException {
      // Falls back in two steps: configured latest, then configured default, then the server
      // preference.
      String result = ((SOAConfig)ServiceManagerHolder.get().getConfig()).getIManBOMRevisionRuleLatest();
     
      if (ObjectUtil.isEmpty(result))
          result = getDefaultRevisionRuleName();

      return result;
  }

  /**
   * Get the configured default revision rule object.<i>(Refers to {@link SOARevisionRuleManager#getDefaultRevisionRuleName()})</i>
   * @return A BOM/assembly/revision rule, as a RevisionRule model object
   */
    public RevisionRule getDefaultRevisionRule() throws CADPDMException {
        return getRevisionRule(getDefaultRevisionRuleName());
    }


    /**
     * <p>Checks if a rule is precise, i.e. contains a precise entry.</p>
     *
     * <p><i>Calls {@link SOARevisionRuleManager#isPreciseRule(CFMRuleEntry[])}.</i></p>
     *
     * @param rule The selected revision rule.
     * @return True if the rule is precise; false otherwise.
     */
    public boolean isPreciseRule( RevisionRule rule ) throws CADPDMException {
        if (_precisionCache == null) {
            // Keyed by the RevisionRule object itself, so the same rule is checked at most once
            // until refresh.
            _precisionCache = new HashMap(5);
        }

        Boolean result = (Boolean)_precisionCache.get(rule);

        if (result == null) {
            CFMRuleEntry[] entries = null;
            try {
                SOAModelManagerHelper.assertPropertyLoaded(rule, "entry_list");
                entries = rule.get_entry_list();
            }
            catch (NotLoadedException e) {
                throw new PDMException( "Revision rule entries not loaded", e );
            }

            // The result is cached even when false.
            result = ( isPreciseRule(entries) ) ? Boolean.TRUE : Boolean.FALSE;
            _precisionCache.put( rule, result );
        }
        return result;
    }

    /**
     * <p> Checks if rule is precise... recursive subsearch for group entries.</p>
     *
     * @param entries The rule entries
     * @return True if any entry, or any group sub entry, is precise
     */
    private boolean isPreciseRule( CFMRuleEntry[] entries )  throws CADPDMException {
        // A null or empty entry list counts as not precise, and this also ends the recursion for
        // empty groups.
        if (ObjectUtil.isEmpty(entries))
            return false;

        for (int i=0; i < entries.length; i++) {
            if ( entries[i] instanceof CFMPreciseEntry ) {
                    return true;
            }
            // Group entries are searched depth-first; any precise entry at any depth makes the
            // whole rule precise.
            if ( entries[i] instanceof CFMGroupEntry )  {
                CFMRuleEntry[] subEntries = null;
                try {
                SOAModelManagerHelper.assertPropertyLoaded((CFMGroupEntry)entries[i], "sub_entries");
                subEntries = ((CFMGroupEntry)entries[i]).get_sub_entries();
                }
                catch (NotLoadedException e) {
                    // When sub_entries is not loaded, the entries are refreshed and the read is
                    // tried once more; a second failure becomes a PDMException.
                    SOAServiceManagerHolder.get().getSOARefreshManager().refresh(entries, false);

                    if (entries[i] != null) {
                        try {
                            subEntries = ((CFMGroupEntry)entries[i]).get_sub_entries();
                        }
                        catch (NotLoadedException ex) {
                            throw new PDMException("Cannot get revision rule entries", ex);
                        }
                    }
                }

                if ( isPreciseRule( subEntries ) )
                    return true;
            }
        }
        return false;
    }

    /**
     * Clears cached rules and lookups
     */
    public void refresh() throws CADPDMException {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - refresh");
        // Does nothing when the rules were never loaded, so a refresh never triggers the first
        // server load.
        if (_ruleCache != null) {
            _ruleCache = null;
            _precisionCache = null;
            _allowedNames = null;
            // Resets the latest-rule state so usingLatestConfiguredRevisions reads the config
            // again.
            _usingLatestConfiguredRevs = ThreeState.UNKNOWN;
            _latestConfiguredRevRule = null;

            // Latest-revision results depend on the rules, so they are dropped along with them.
            _latestConfiguredRevs.clear();
            
            initialize(); // pre-load list (at possible expense of additional server round trip)

            // Reads back from the cache just filled by initialize, so no second server call is
            // made.
            RevisionRule[] revRules = getRevisionRules();

            // Refresh the rules only if the refresh manager doesn't do so automatically.
            SOARefreshManager rm = SOAServiceManagerHolder.get().getSOARefreshManager();
            if (!rm.isAutoRefresh())
                rm.refresh(revRules);
        }
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - refresh");
    }


  /**
   * <p>On the first call, looks up the configured "latest revision" rule and remembers
   * whether a name for it is configured.</p>
   *
   * @return True if there is a "latest revision" rule name configured.
   */

    private ThreeState _usingLatestConfiguredRevs = ThreeState.UNKNOWN;
    private RevisionRule _latestConfiguredRevRule = null;

  /**
   * Item to latest configured ItemRevision. Weak keys let entries go once an Item is no longer
   * referenced elsewhere.
   */
  private Map _latestConfiguredRevs = new WeakHashMap();

    /**
     * Runs the lookup once and reuses the answer until refresh resets the state.
     */
    public boolean usingLatestConfiguredRevisions() throws CADPDMException {
        if (_usingLatestConfiguredRevs.isUnknown()) {
            SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
            String name = icfg.getIManBOMRevisionRuleLatest();

            // Only a null name means "not used"; an empty string still counts as configured, and
            // getRevisionRule then resolves it to the default rule.
            if (name != null) {
                _latestConfiguredRevRule = getRevisionRule(name);
                if (_latestConfiguredRevRule == null)
                    LogHolder.log(Log.WARNING, "Rule ", name, " not found");

                // Stays TRUE even when the rule is not found; the cacheLatestRevs and
                // getLatestItemRevision calls then check whether the rule is null.
                _usingLatestConfiguredRevs = ThreeState.TRUE;
            }
            else {
                _usingLatestConfiguredRevs = ThreeState.FALSE;
            }
        }
        return _usingLatestConfiguredRevs.isTrue();
    }

    /**
     * Caches the latest item revision <i>(based on the configured "latest" revision rule)</i> for
     * the assembly items. This is called so we don't make a trip each time for the same items.
     * @param elems the assembly items
     */
    public void cacheLatestRevs(OperationElement[] elems)
        throws CADPDMException {
      if (!usingLatestConfiguredRevisions())
            return;
        
        ServiceManagerHolder.get().getOperationMonitor();

        List itemList = null;
        Map currentItemRevList = new HashMap();
        // Elements without an existing item are skipped; elements without a current revision get
        // no fallback.
        for (int i=0; i < elems.length; i++) {
            Item item = SOAItemHelper.getExistingItem( elems[i] );
            if (item != null) {
                if (itemList == null)
                    itemList = new ArrayList();
                itemList.add( item );
                // remember the current item revision as a fallback
              ItemRevision ir = SOAItemHelper.getExistingItemRev( elems[i] );
              if (ir != null)
                currentItemRevList.put(item, ir);
            }
        }

        if (!ObjectUtil.isEmpty(itemList))
            cacheLatestRevs( itemList,currentItemRevList );
    }

    /**
   * Caches the latest item revision <i>(based on the configured "latest" revision rule)</i>
   * for the items passed in that are not cached yet.
   * @param items the items to look up
   * @param currentItemRev map of item to current item revision, used if the lookup returns nothing
   */
    public void cacheLatestRevs(Collection items, Map currentItemRev)
        throws CADPDMException {
      if (!usingLatestConfiguredRevisions())
            return;
      List needRevs = null;
      Iterator iter = items.iterator();
        while (iter.hasNext()) {
            Item item = (Item)iter.next();
            // Only items not yet in the cache go to the server, so repeated calls for the same
            // items cost no round trip.
            if (!_latestConfiguredRevs.containsKey(item)) {
                if (needRevs == null)
                    needRevs = new ArrayList();
                needRevs.add( item );
            }
        }
        
        if (!ObjectUtil.isEmpty(needRevs)) {
            Item[] itemArray = new Item[needRevs.size()];
            needRevs.toArray(itemArray);
        cacheLatestRevs( itemArray,currentItemRev );
        }
    }

    /**
     * Does the bulk server call to get the latest revisions.
     * @param items assembly items
     * @param currentItemRev will be used if the latest revision lookup fails, a map item/itemrev that can be used
     * @throws CADPDMException
     */
   private void cacheLatestRevs(Item[] items, Map currentItemRev)
        throws CADPDMException {
        // When the latest rule was configured but not found, nothing is cached.
        if (_latestConfiguredRevRule != null) {
            int n = items.length;
            com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo[] infos =
                  new com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo[n];
            // One request entry per item, all under the same rule, sent in a single bulk call.
            for (int i=0; i < n; i++) {
              infos[i] = new com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo();
                infos[i].object = items[i];
                infos[i].revRule = _latestConfiguredRevRule;
            }

            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            StructureManagementService smService = ssm.getStructureManagementService();
            com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionResponse resp =
                  smService.getConfiguredItemRevision( infos );
            SOAExceptionHelper.handleServiceError( resp.serviceData );

            for (int i=0; i < resp.output.length; i++) {
                ModelObject item = resp.output[i].inputInfo.object;
                ItemRevision rev = resp.output[i].configuredItemRev;
                // The key is the item echoed back by the server, so missing outputs just leave
                // gaps for the fallback below. A null configured revision is still stored under
                // its key.
                _latestConfiguredRevs.put( item, rev );
            }

            // items that got no result fall back to their current item revision

            for (int i=0; i < n; i++) {
                // Fills only the gaps the server left; items with neither a result nor a current
                // revision stay uncached.
                if (!_latestConfiguredRevs.containsKey( items[i] )) {
                    Object curIR = currentItemRev.get( items[i] );
                    if (curIR != null)
                        // just use current ItemRev then
                        _latestConfiguredRevs.put(items[i], curIR);
                }
            }
      // Refreshes every cached revision, not just the ones added by this call.
      ssm.getSOARefreshManager().refresh( _latestConfiguredRevs.values(), false);
        }
    }

    public ItemRevision getLatestItemRevision( Item item ) throws CADPDMException {
        // shouldn't call if not being used, catch it here
        if (!usingLatestConfiguredRevisions())
            throw new ProgrammerException( "shouldn't be calling this if not using latest config rev" );

        ItemRevision rev = null;

        if (_latestConfiguredRevRule != null) {
            // A miss can also mean the item was never passed to cacheLatestRevs.
            rev = (ItemRevision)_latestConfiguredRevs.get(item);
            if (rev == null) {
                try {
                    SOAModelManagerHelper.assertPropertyLoaded( item, "item_id" );
                    // Thrown on purpose when item_id is loaded, so a known item with no cached
                    // revision is a hard error. Only an unloaded item_id ends in a logged null.
                    throw new PDMException( "latest configured rev unknown for item: " + item.get_item_id() ); }
                catch (NotLoadedException e) {
                    // Not a hard error, might not ever be used... just return null.
                    LogHolder.debug( e.getLocalizedMessage() );
                }
            }
        }
        return rev;
    }

    public void clearCachedLatestRevs( Collection elems ) throws CADPDMException {
        Iterator iter = elems.iterator();
        while (iter.hasNext()) {
            Item item = SOAItemHelper.getExistingItem( (OperationElement) iter.next() );
            if (item != null) {
                _latestConfiguredRevs.remove(item);
            }
        }
    }


    /**
     * Package-visible cache of the first precise-only rule name; null or empty means search again
     * on the next call.
     */
    String _preciseRevisionRuleName = null;
    /**
     * For the server config, find a name of a "precise only" revision rule (if one exists) and return it.
     * @return The name of a revision rule in the config which uses precise relationships only (if it exists).
     */
    public String getPreciseRevisionRuleName() throws CADPDMException {
        if (ObjectUtil.isEmpty(_preciseRevisionRuleName)) {
            if (_ruleCache == null)
                initialize();

            // Rules are scanned in server order, so the first precise-only rule wins.
            for (Iterator iter = _ruleCache.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry thisEntry = (Map.Entry)iter.next();

                String revRuleName = (String)thisEntry.getKey();
                RevisionRule rule = (RevisionRule)thisEntry.getValue();

                if (isPreciseOnlyRule(rule)) {
                    _preciseRevisionRuleName = revRuleName;
                    break;
                }
            }
        }
        // could still be null, in which case they return null... we'll deal with it at the time
        return _preciseRevisionRuleName;
    }

    /**
     * Returns the precise revision rule (if one exists). If one
     * strictly using precise relationships is found, return it.
     * @return The server config rule that uses precise relationships only, or the default rule if not found.
     */
    public RevisionRule getPreciseRevisionRule() throws CADPDMException {
        String preciseRevRuleName = getPreciseRevisionRuleName();
        // If no precise-only rule exists the name is null, and getRevisionRule then returns the
        // default rule.
        return getRevisionRule(preciseRevRuleName);
    }

    /**
     * <p>Look through the rule to see if it's only covering the precise relationships.</p>
     * @return true if the rule has a single entry and that entry is precise.
     */
    private boolean isPreciseOnlyRule(RevisionRule rule) throws CADPDMException {
        boolean result = false;
        CFMRuleEntry[] entries = null;
        try {
            SOAModelManagerHelper.assertPropertyLoaded(rule, "entry_list");
            entries = rule.get_entry_list();
        }
        catch (NotLoadedException e) {
            // Thrown without the usual message prefix.
            throw new PDMException( "Revision rule entries not loaded", e, PDMException.PDMExceptionMsgPrefix.NONE );
        }

        // only a rule with a single entry counts as precise only
        if (entries.length == 1)
            result = isPreciseRule(entries);

        return result;
    }


    /**
     * Finds items that have a different old/new item revision and clears that in the cachedRevs collection. It's here for performance.
     * @param c The Operation, of items
     * @throws CADPDMException
     */
    public void findAndClearCachedLatestRevs( OperationCollection c )  throws CADPDMException {
        Iterator iter = c.getIterator();
        Collection elems = new ArrayList();
        while (iter.hasNext()) {
            OperationElement oElem = (OperationElement) iter.next();
            SOAInfo soaInfo = (SOAInfo) oElem.getPDMInfo();
            if (soaInfo != null)
            {
                String oldRev = soaInfo.getOldItemRevision();
                String curRev = soaInfo.getItemRevision();
                // Only elements with both revisions set and differing, ignoring case, are cleared,
                // so their latest revision is looked up again.
                if (!ObjectUtil.isEmpty(oldRev) && !ObjectUtil.isEmpty(curRev) && (!oldRev.equalsIgnoreCase(curRev)))
                    elems.add(oElem);
            }
        }

        if (!ObjectUtil.isEmpty(elems))
            clearCachedLatestRevs(elems);
    }
}
