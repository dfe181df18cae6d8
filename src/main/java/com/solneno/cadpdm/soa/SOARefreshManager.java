/*
 * Decides when Teamcenter model objects held on the client must be reloaded from the server, and
 * reloads them with DataManagementService.getProperties. Every refresh and forceRefresh overload,
 * whether it takes one object, an array, nested arrays, a collection or ServiceData, ends up in
 * performRefresh. performRefresh splits the objects into those that surely need reloading (no
 * properties, or marked partially loaded for the policy in use) and those that may need it
 * (forced, or flagged by the cache). For the second group it compares a timestamp read before and
 * after a timestamp-only fetch, then fetches full properties for all stale objects under the
 * chosen property policy. A CachedDataManager keeps per-object, per-policy state, which
 * markPotentialPartialObjects, setRefreshed and reset update; setOperation is meant to run when an
 * operation starts.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyProperty;
import com.teamcenter.soa.common.PolicyType;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Handles the caching of objects property values and reloading the objects when needed.
 * 
 */
public class SOARefreshManager
{
  /**
   * Starts true; setAutoRefresh pushes each change to the server's per-request POM cache refresh
   * setting.
   */
  private boolean _autorefresh = true;

  /**
   * Level for the detailed trace messages; when this level is suppressed, the optional diagnostic
   * blocks in markPartialObject and performRefresh are skipped.
   */
  private static final int LOGLEVEL = 10042;

  /**
   * Static, so one flag is shared by all instances; performRefresh sets it on entry and clears it
   * before returning, and getRefreshInProgress reads it.
   */
  private static boolean _refreshInProgress = false;

  /**
   * Filled only by performRefresh while collection is switched on; getRefreshedObjects hands out
   * this same set.
   */
  private Set _refreshedObjects = new HashSet();
  private boolean _collectRefreshedObject = false;

  /**
   * Holds the per-object cache state that decides whether an object is partially loaded or needs a
   * refresh under a given policy name.
   */
  private CachedDataManager _cachedDataManager = new CachedDataManager();

  // check if the custom policy file may be used by an operation manager
  private boolean _mayUseCustomPolicyForUpdate = true;

  /**
   * Type and property that loadUOMWithIsModifiableFlag puts into its dynamic policy.
   */
  private static final String TYPE_ITEM_STRING = "Item";
  private static final String UOM_PROP_NAME_STRING = "uom_tag";

  // Refresh property policy file name value key
  private static final String POLICY_FILE_NAME = "com.solneno.cadpdm.soa.SOARefreshManager.policyFileName";
  // Name of the dynamic policy that loads uom_tag with its is-modifiable flag.
  private static final String UOM_POLICY_FILE_NAME = "uom_only_policy";

  public SOARefreshManager()
  {
    super();
  }

  public void setOperation(OperationType subOperationType)
  {
    // The auto-refresh choice comes from configuration per sub-operation; for example CHECKOUT
    // turns it on when either the checkout flag or the folder flag is set, and unlisted operation
    // types use the general flag.
    boolean auto = false;
    SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
    switch (subOperationType.getInt())
    {
      case OperationType.CANCEL_CHECKOUT_INT:
        auto = icfg.getIManAutoRefreshCancelCheckOut();
        break;
      case OperationType.CHECKIN_INT:
        auto = icfg.getIManAutoRefreshCheckIn();
        break;
      case OperationType.CHECKOUT_INT:
        auto = icfg.getIManAutoRefreshCheckOut() || icfg.getIManAutoRefreshFolder();
        break;
      case OperationType.SYNC_INT:
        auto = icfg.getIManAutoRefreshSync();
        break;
      default:
        auto = icfg.getIManAutoRefresh();
        break;
    }
    // Must come before reset, because reset only acts while auto-refresh is on.
    setAutoRefresh(auto);

    // For sync-dir sub-operations reset is skipped, so the cache's refresh-required state from
    // earlier calls is left as it is.
    if (!ServiceManagerHolder.get().getOperationSubType().isSyncDir())
    {
      reset();
    }
    // A failure to restore the default policy is only logged as a warning; the operation still
    // goes ahead.
    try
    {
      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
      ppm.setDefaultPropertyPolicy();
    }
    catch (PDMException e)
    {
      LogHolder.log(Log.WARNING, "Failed to set the default property policy");
      LogHolder.log(Log.WARNING, e);
    }
  }

  public boolean isAutoRefresh()
  {
    return _autorefresh;
  }

  public void setAutoRefresh(boolean refresh)
  {
    // The server is only called when the value actually changes; the debug message is logged on
    // every call.
    if (_autorefresh != refresh)
    {
      _autorefresh = refresh;
      setPOMCacheRefresh(_autorefresh);
    }
    LogHolder.debug("Auto-refresh set to ", LogHolder.wrap(refresh));
  }

  public void setPOMCacheRefresh(boolean refresh)
  {
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    // Without a connection nothing is sent, so calling this before login has no effect.
    if (ssm.getConnection() != null)
    {
      ssm.getSessionService().refreshPOMCachePerRequest(refresh);
    }
  }

  public synchronized void reset()
  {
    // When auto-refresh is off, the cache keeps its refresh-required state unchanged.
    if (isAutoRefresh())
    {
      _cachedDataManager.restRefreshRequired();
    }
  }

  public void setRefreshed(ServiceData data)
  {
    // Records every plain, updated and created object in the ServiceData as refreshed, but only
    // while auto-refresh is on.
    if (isAutoRefresh())
    {
      Collection allObjs = getAllServiceDataObjects(data);
      _cachedDataManager.restDataRefreshed(allObjs);
    }
  }

  public synchronized void markPotentialPartialObjects(ServiceData sd)
  {
    markPotentialPartialObjects(sd, false);
  }

  public synchronized void markPotentialPartialObjects(ServiceData sd, boolean force)
  {
    LogHolder.log(LOGLEVEL, "SOARefreshManager.markPotentialPartialObjects - begin");

    // Entries that are not ModelObject instances are skipped; each ModelObject is marked against
    // the policy that is active at the time of the call.
    Collection comps = getAllServiceDataObjects(sd);

    if (comps != null)
    {
      Iterator iter = comps.iterator();
      while (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj instanceof ModelObject)
        {
          markPartialObject((ModelObject)obj, force);
        }
      }
    }

    LogHolder.log(LOGLEVEL, "SOARefreshManager.markPotentialPartialObjects - end");
  }

  /**
   * Marks input collection of potentialy partial objects.
   */
  public synchronized void markPotentialPartialObjects(Collection comps)
  {
    LogHolder.log(LOGLEVEL, "SOARefreshManager.markPotentialPartialObjects from input collection - begin");

    // A null collection does nothing; unlike the ServiceData overload, this one never forces the
    // mark.
    if (comps != null)
    {
      Iterator iter = comps.iterator();
      while (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj instanceof ModelObject)
        {
          markPartialObject((ModelObject)obj, false);
        }
      }
    }

    LogHolder.log(LOGLEVEL, "SOARefreshManager.markPotentialPartialObjects from input collection - end");
  }

  protected void forceMarkPartialObject(ModelObject mo)
  {
    // Forcing re-records the object even when the cache already holds it as partially loaded.
    markPartialObject(mo, true);
  }

  private synchronized void markPartialObject(ModelObject mo, boolean force)
  {
    // Non-null only when the cache already knows the object; this decides whether an empty object
    // may be recorded further down.
    Boolean cachedObj = _cachedDataManager.isObjectCached(mo) ? Boolean.TRUE : null;
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
    // Partial-load state is kept per policy name, so the active policy at this moment decides
    // which entry is read and written.
    String activePolicyFile = ppm.getActivePropertyPolicy();

    Boolean cachedPartiallyLoaded = _cachedDataManager.isObjectPartiallyLoaded(mo, activePolicyFile);

    if (cachedObj != null)
    {
      // Only logging; the branch below decides what happens.
      if (LogHolder.isLoggingEnabled() && !LogHolder.isSuppressed(LOGLEVEL))
      {
        if (cachedPartiallyLoaded.booleanValue())
        {
          LogHolder.log(LOGLEVEL, "  Object ", mo, " already marked as partially loaded.");
        }
        else
        {
          Integer nProps = new Integer(mo.getPropertyNames().length);
          LogHolder.log(LOGLEVEL, "  Object ", mo, " already marked as fully loaded, has ", nProps, " properties.");
        }
      }
    }

    // Without force, an object already marked as partial for this policy is left alone.
    if (force || !cachedPartiallyLoaded.booleanValue())
    {
      // An object the cache has not seen and that holds no properties is not recorded;
      // performRefresh already treats empty objects as needing a reload.
      if ((cachedObj == null) && (mo.getPropertyNames().length <= 0))
      {
        return;
      }

      if (force)
      {
        LogHolder.log(LOGLEVEL, "  Forcing mark as partial object.");
      }
      else
      {
        LogHolder.log(LOGLEVEL, "  Marking object ", mo, " as partially loaded.");
      }

      // Records the object against the active policy, so that a later performRefresh asking
      // isObjectPartiallyLoaded for that policy name puts it in the definite set.
      _cachedDataManager.addOrUpdateObject(mo, activePolicyFile, false);
    }

  }

  public ModelObject refresh(ModelObject comp)
  {
    if (comp != null)
    {
      List list = new ArrayList(1);
      list.add(comp);
      // The failed set is either null or non-empty, so with one input object a non-null set means
      // that object failed, and null is returned.
      HashSet failed = performRefresh(list, false);
      if (failed != null)
      {
        comp = null;
      }
    }
    return comp;
  }

  public ModelObject[] refresh(ModelObject[] comps)
  {
    // Defaults to removing nulls, so the returned array can be shorter than the input.
    return refresh(comps, true);
  }

  public ModelObject[] refresh(ModelObject[] comps, boolean removeNulls)
  {
    if (comps != null && comps.length != 0)
    {
      int n = comps.length;
      // Failed entries are set to null in the caller's own array. For example, [a, b, c] with b
      // failed becomes [a, null, c], and with removeNulls it is returned as a new array [a, c].
      HashSet failed = performRefresh(Arrays.asList(comps), false);
      if (failed != null)
      {
        for (int i = 0; i < n; i++)
        {
          if (failed.contains(comps[i]))
          {
            comps[i] = null;
          }
        }
      }
      // Compaction also drops nulls that were in the input, even when nothing failed.
      if (removeNulls)
      {
        comps = removeNull(comps);
      }
    }
    return comps;
  }

  public void refresh(ModelObject[][] comps)
  {
    refresh(comps, true);
  }

  public void refresh(ModelObject[][] comps, boolean removeNulls)
  {
    if (comps != null && comps.length != 0)
    {
      int n = comps.length;
      // All rows are joined into one set, so a single performRefresh serves the whole array and
      // duplicate objects are fetched once.
      HashSet allComps = new HashSet();
      for (int i = 0; i < n; i++)
      {
        if (comps[i] != null)
        {
          allComps.addAll(Arrays.asList(comps[i]));
        }
      }
      HashSet failed = performRefresh(allComps, false);
      // Rows are only nulled and compacted when something failed, so with no failures any nulls
      // already in the rows stay.
      if (failed != null)
      {
        for (int i = 0; i < n; i++)
        {
          if (comps[i] != null)
          {
            int nItems = comps[i].length;
            for (int j = 0; j < nItems; j++)
            {
              if (failed.contains(comps[i][j]))
              {
                comps[i][j] = null;
              }
            }
            if (removeNulls)
            {
              comps[i] = removeNull(comps[i]);
            }
          }
        }
      }
    }
  }

  public Collection refresh(Collection comps)
  {
    return refresh(comps, true);
  }

  public Collection refresh(Collection comps, boolean removeNulls)
  {
    if (comps != null && !comps.isEmpty())
    {
      // Failed objects are removed with removeAll from the caller's collection, which therefore
      // has to allow removal; with removeNulls false the caller gets no sign of which objects
      // failed.
      HashSet failed = performRefresh(comps, false);
      if (removeNulls)
      {
        if (failed != null)
        {
          comps.removeAll(failed);
        }
      }
    }
    return comps;
  }

  public void refresh(ServiceData sd)
  {
    // Collects the plain, updated and created objects of the ServiceData and refreshes them,
    // removing failed ones from that temporary list.
    refresh(getAllServiceDataObjects(sd));
  }

  public Collection forceRefresh(Collection comps)
  {
    return forceRefresh(comps, true);
  }

  public Collection forceRefresh(Collection comps, boolean removeNulls)
  {
    if (comps != null && !comps.isEmpty())
    {
      // Forcing sends each loaded, non-partial object to the timestamp check even when the cache
      // says no refresh is needed.
      HashSet failed = performRefresh(comps, true);
      if (removeNulls)
      {
        if (failed != null)
        {
          comps.removeAll(failed);
        }
      }
    }
    return comps;
  }

  public ModelObject forceRefresh(ModelObject comp)
  {
    if (comp != null)
    {
      List list = new ArrayList(1);
      list.add(comp);
      HashSet failed = performRefresh(list, true);
      if (failed != null)
      {
        comp = null;
      }
    }
    return comp;
  }

  private boolean shouldUseCustomPolicyForUpdate()
  {
    boolean result = false;
    ServiceManager sm = ServiceManagerHolder.get();
    Config cfg = sm.getConfig();

    // True only when custom policy use is allowed here, the configuration enables the updatedir
    // custom policy, and the sub-operation is sync-dir or the operation is a manager operation
    // whose sub-type is neither update-dependencies nor sync.
    if (_mayUseCustomPolicyForUpdate && (sm.getOperationSubType().isSyncDir() || (sm.getOperationType().isManager() && !sm.getOperationSubType().isUpdateDependencies() && !sm
      .getOperationSubType().isSync()))
        && cfg.getUpdatedirUseCustomPolicy())
    {
      result = true;
    }
    return result;
  }

  /**
   * Returns the set of requested objects that the server did not return after a partial error, or
   * null when none failed.
   */
  private synchronized HashSet performRefresh(Collection comps, boolean forceRefresh)
  {
    HashSet failed = null;

    _refreshInProgress = true;

    if (LogHolder.isLoggingEnabled() && !LogHolder.isSuppressed(LOGLEVEL))
    {
      LogHolder.log(LOGLEVEL, "SOARefreshManager.performRefresh(forceRefresh = ", Boolean.valueOf(forceRefresh), ") - begin");
    }

    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
    DataManagementService dms = ssm.getDataManagementService();

    // Used for every cache lookup below; it is replaced by the updatedir policy name when that
    // policy will be in effect for the fetch, so partial-load checks match that policy.
    String policyName = ppm.getActivePropertyPolicy();

    ServiceManager sm = ServiceManagerHolder.get();
    Config cfg = sm.getConfig();

    boolean useUpdateDirPolicy = false;
    cfg.getRetainLegacyRelations();

    if (shouldUseCustomPolicyForUpdate())
    {
      useUpdateDirPolicy = true;

      policyName = ((SOAConfig)sm.getConfig()).getUpdateDirPolicy();
    }

    Set definitelyNeedRefresh = null;
    Set mayNeedRefresh = null;
    // Null entries are skipped. Empty objects and objects partially loaded for policyName surely
    // need reloading; forced objects, and objects the cache flags while auto-refresh is on, may
    // need it; all others are left alone.
    Iterator iter = comps.iterator();
    while (iter.hasNext())
    {
      ModelObject obj = (ModelObject)iter.next();
      if (obj == null)
      {
        continue;
      }

      if (obj.getPropertyNames().length <= 0)
      {
        LogHolder.log(LOGLEVEL, "  Refreshing empty object ", obj);
        if (definitelyNeedRefresh == null)
        {
          definitelyNeedRefresh = new HashSet();
        }
        definitelyNeedRefresh.add(obj);
      }
      else if (_cachedDataManager.isObjectPartiallyLoaded(obj, policyName))
      {
        LogHolder.log(LOGLEVEL, "  Refreshing partially loaded object ", obj);
        if (definitelyNeedRefresh == null)
        {
          definitelyNeedRefresh = new HashSet();
        }
        definitelyNeedRefresh.add(obj);
      }
      else if (forceRefresh)
      {
        if (mayNeedRefresh == null)
        {
          mayNeedRefresh = new HashSet();
        }
        mayNeedRefresh.add(obj);
      }
      else if (isAutoRefresh() && _cachedDataManager.isRefreshRequired(obj, policyName))
      {
        if (mayNeedRefresh == null)
        {
          mayNeedRefresh = new HashSet();
        }
        mayNeedRefresh.add(obj);
      }
    }

    // Remembers whether the POM cache refresh was switched on here, so that it is switched off
    // again before returning.
    boolean autoRefreshTurnedOn = false;
    if (mayNeedRefresh != null)
    {
      // With auto-refresh off, per-request POM cache refresh is switched on for the rest of this
      // call; _autorefresh itself never changes.
      if (!_autorefresh)
      {
        setPOMCacheRefresh(true);
        autoRefreshTurnedOn = true;
      }
      Iterator jter = mayNeedRefresh.iterator();
      List timestampList = null;
      List timestampObjs = null;
      while (jter.hasNext())
      {
        ModelObject obj = (ModelObject)jter.next();
        try
        {
          // The timestamp held locally is kept for comparison; an object whose timestamp is not
          // loaded cannot be compared and goes straight to the definite set.
          String timestamp = SOAModelManagerHelper.reflectGetProperty(obj, "timestamp").getStringValue();
          if (timestampList == null)
          {
            timestampList = new ArrayList();
            timestampObjs = new ArrayList();
          }
          timestampList.add(timestamp);
          timestampObjs.add(obj);
        }
        catch (NotLoadedException e)
        {
          if (definitelyNeedRefresh == null)
          {
            definitelyNeedRefresh = new HashSet();
          }
          definitelyNeedRefresh.add(obj);
        }
      }

      // timestamps[i] is the earlier value for objs[i]; both arrays come from the same loop and
      // share one order.
      if (timestampObjs != null)
      {
        int nObjs = timestampObjs.size();
        ModelObject[] objs = new ModelObject[nObjs];
        timestampObjs.toArray(objs);
        String[] timestamps = new String[nObjs];
        timestampList.toArray(timestamps);

        try
        {
          // The reservation policy is active only for the timestamp-only fetch, and the default is
          // restored before any service error is raised.
          ppm.setReservationPropertyPolicy();

          LogHolder.log(Log.INFO, "PERF: SOA Call starts - getProperties(timestamp) - ", new Integer(objs.length));
          ServiceData sd = dms.getProperties(objs, new String[] { "timestamp" });
          LogHolder.log(Log.INFO, "PERF: SOA Call ends - getProperties(timestamp)");

          ppm.setDefaultPropertyPolicy();

          SOAExceptionHelper.handleServiceError(sd);

          for (int i = 0; i < nObjs; i++)
          {
            try
            {
              String timestamp = SOAModelManagerHelper.reflectGetProperty(objs[i], "timestamp").getStringValue();
              // For example, a timestamp of A before the fetch and B after it puts the object in
              // the definite set; an unchanged timestamp means the object is not reloaded at all.
              if (!timestamps[i].equals(timestamp))
              {
                if (definitelyNeedRefresh == null)
                {
                  definitelyNeedRefresh = new HashSet();
                }
                definitelyNeedRefresh.add(objs[i]);
              }
            }
            catch (NotLoadedException e)
            {
              if (definitelyNeedRefresh == null)
              {
                definitelyNeedRefresh = new HashSet();
              }
              definitelyNeedRefresh.add(objs[i]);
            }
          }
        }
        catch (PDMException e)
        {
          // When the timestamp check fails for any reason, every object that may need a refresh is
          // reloaded, even if some are current.
          LogHolder.debug("Failed to check if refresh is needed, refreshing all objects.", e);
          if (definitelyNeedRefresh == null)
          {
            definitelyNeedRefresh = new HashSet();
          }
          definitelyNeedRefresh.addAll(mayNeedRefresh);
        }
      }
    }

    if (definitelyNeedRefresh != null)
    {
      int nObjs = definitelyNeedRefresh.size();
      ModelObject[] objs = new ModelObject[nObjs];
      definitelyNeedRefresh.toArray(objs);

      // Only with logging on and a single input object: the stack is logged, and outside
      // production mode the thread sleeps 500 ms so such calls stand out in timings.
      if (LogHolder.isLoggingEnabled() && !LogHolder.isSuppressed(LOGLEVEL) && comps.size() == 1)
      {
        LogHolder.log(LOGLEVEL, "Potential performance problem: request to refresh single object which definitly needs refresh",
            objs[0]);
        LogHolder.stack();

        boolean productionMode = true;
        if (cfg instanceof SOAConfig)
        {
          productionMode = ((SOAConfig)cfg).getRefreshManagerMode();
        }
        if (!productionMode)
        {
          try
          {
            LogHolder.log(LOGLEVEL, "Waiting a bit to help expose performance problems...");
            Thread.sleep(500);
          }
          catch (InterruptedException interrupt)
          {
          }
        }
      }

      // Put the updatedir or the default property policy in effect for the refresh.
      try
      {
        // A failure to set the policy is only logged at debug level, and the fetch then runs under
        // whatever policy is in effect.
        if (useUpdateDirPolicy)
        {
          LogHolder.debug("@@Before setting updatedir policy file");
          ppm.setUpdateDirPropertyPolicy();
          LogHolder.debug("@@After setting updatedir file");
        }
        else
        {
          ppm.setDefaultPropertyPolicy();
        }
      }
      catch (PDMException e)
      {
        LogHolder.debug("Failed to ensure that the default property policy is in effect during refresh.");
      }

      // Covers the case where only definite objects exist, so the earlier switch-on was never
      // reached.
      if (!autoRefreshTurnedOn && !_autorefresh)
      {
        setPOMCacheRefresh(true);
        autoRefreshTurnedOn = true;
      }

      ServiceData sd = null;
      Collection allReturnedObjs = new ArrayList();
      if (useUpdateDirPolicy)
      {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - getProperties() - ", new Integer(objs.length));
        // An empty property name list asks for the properties the active policy defines.
        sd = dms.getProperties(objs, StringUtil.EMPTY_STRING_ARRAY);
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - getProperties()");
        // The returned objects are marked partially loaded against the policy active at this
        // point, and the cache is not told they were refreshed.
        markPotentialPartialObjects(sd);
        allReturnedObjs = getAllServiceDataObjects(sd);
        // On any partial error every requested object that was not returned is marked failed,
        // and the same objects are added again in the general check below.
        if (sd.sizeOfPartialErrors() > 0)
        {
          for (Object object : objs)
          {
            if (!allReturnedObjs.contains(object))
            {
              if (failed == null)
              {
                failed = new HashSet();
              }
              LogHolder.log(LOGLEVEL, "Refresh failed for ", object);
              failed.add(object);
            }
          }
        }

      }
      else
      {
        // For check-in the active policy is merged with the configured extra policy when any Item
        // is among the objects.
        if (sm.getOperationType().isCheckIn())
        {
          setPropertyPolicyWithUomIsModifiableFlag(objs);
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call starts - getproperties(full) - ", new Integer(objs.length));
        sd = dms.getProperties(objs, StringUtil.EMPTY_STRING_ARRAY);
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - getproperties(full)");

        try
        {

          // Restoring the default policy after the full fetch; a failure is logged as an error and
          // does not stop the cache update.
          ppm.setDefaultPropertyPolicy();
        }
        catch (PDMException e)
        {
          LogHolder.log(Log.ERROR, e);
        }


        allReturnedObjs = getAllServiceDataObjects(sd);
        // The returned objects are recorded as refreshed, so the cache stops flagging them as
        // needing a refresh.
        _cachedDataManager.restDataRefreshed(allReturnedObjs);
      }

      // An object counts as failed only if the server did not return it. For example, requesting
      // [a, b] with one partial error and only a returned gives {b}; if every object came back
      // despite errors, failed goes back to null.
      int nErrors = sd.sizeOfPartialErrors();
      if (nErrors > 0)
      {
        if (failed == null)
        {
          failed = new HashSet();
        }
        for (Object object : objs)
        {
          if (!allReturnedObjs.contains(object))
          {
            if (failed == null)
            {
              failed = new HashSet();
            }
            LogHolder.log(LOGLEVEL, "Refresh failed for ", object);
            failed.add(object);
          }
        }
        if (failed != null && failed.isEmpty())
        {
          failed = null;
        }
      }

      for (int i = 0; i < nObjs; i++)
      {
        // Objects that were not fetched because they needed no refresh are not logged here, as
        // only objs is walked.
        if (failed == null || !failed.contains(objs[i]))
        {
          LogHolder.log(LOGLEVEL, "Refresh completed for ", objs[i]);
        }
      }

      // Only objects that were really fetched and did not fail are collected; skipped up-to-date
      // objects are not added.
      if (_collectRefreshedObject)
      {
        for (Object object : objs)
        {
          if (failed == null || !failed.contains(object))
          {
            _refreshedObjects.add(object);
          }
        }
      }

    }
    // Switches off only what this call switched on, leaving the configured auto-refresh state as
    // it was.
    if (autoRefreshTurnedOn)
    {
      setPOMCacheRefresh(false);
    }

    _refreshInProgress = false;

    LogHolder.log(LOGLEVEL, "SOARefreshManager.performRefresh - end");

    return failed;
  }

  private ModelObject[] removeNull(ModelObject[] comps)
  {
    // Counts nulls first, so the input array is returned unchanged when there are none.
    int nNull = 0;
    for (int i = 0; i < comps.length; i++)
    {
      if (comps[i] == null)
      {
        nNull++;
      }
    }
    if (nNull > 0)
    {
      // The new array keeps the input's runtime element type, so an Item[] passed in comes back as
      // an Item[] and the caller's casts still work.
      Class c = comps.getClass().getComponentType();
      int n = comps.length - nNull;
      ModelObject[] newComps = (ModelObject[])Array.newInstance(c, n);

      int j = 0;
      for (int i = 0; i < comps.length; i++)
      {
        if (comps[i] != null)
        {
          newComps[j++] = comps[i];
        }
      }
      comps = newComps;
    }
    return comps;
  }

  private Collection getAllServiceDataObjects(ServiceData data)
  {
    // Objects are added in the order plain, updated, created; an object that appears in more than
    // one list is added more than once.
    Collection allObjects = new ArrayList();
    int nPlain = data.sizeOfPlainObjects();
    for (int i = 0; i < nPlain; i++)
    {
      allObjects.add(data.getPlainObject(i));
    }
    int nUpdated = data.sizeOfUpdatedObjects();
    for (int i = 0; i < nUpdated; i++)
    {
      allObjects.add(data.getUpdatedObject(i));
    }
    int nCreated = data.sizeOfCreatedObjects();
    for (int i = 0; i < nCreated; i++)
    {
      allObjects.add(data.getCreatedObject(i));
    }
    return allObjects;
  }

  /**
   * Returns true if refresh is currently in progress. Returns false otherwise;
   */
  public boolean getRefreshInProgress()
  {
    return _refreshInProgress;
  }

  public Set getRefreshedObjects()
  {
    // The live set is returned, so later refreshes while collection is on keep adding to what the
    // caller holds.
    return _refreshedObjects;
  }

  /**
   * Indicates whether the refreshed objects should be collected. The default is given by
   * _collectRefreshedObject.
   */
  public void collectRefreshedObjects(boolean collectRefreshedObject)
  {
    // Affects only later performRefresh calls; objects already collected stay in the set.
    _collectRefreshedObject = collectRefreshedObject;
  }

  /**
   * Sets whether the custom update policy file may be used when refreshing objects.
   */
  public void setMayUseCustomePolicyForUpdateOrCacheManager(boolean value)
  {
    // When false, shouldUseCustomPolicyForUpdate always returns false, so refreshes use the
    // default policy.
    this._mayUseCustomPolicyForUpdate = value;
  }

  /**
   * When an Item is among the specified objects, merges the active property policy with the policy
   * file named in the resource bundle and makes the merged policy active.
   */
  public void setPropertyPolicyWithUomIsModifiableFlag(ModelObject[] modelObjects)
  {
    ServiceManager sm = ServiceManagerHolder.get();
    boolean isItemPresent = false;

    // The scan stops at the first Item; without one the active policy is left untouched.
    for (int i = 0; i < modelObjects.length; i++)
    {
      if (modelObjects[i] instanceof Item)
      {
        isItemPresent = true;
        break;
      }
    }

    if (!isItemPresent)
    {
      return;
    }
    SOAServiceManager ssm = SOAServiceManagerHolder.get();

    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
    ResourceBundle rb = sm.getResourceBundle();

    String existingPolicyFileName = ppm.getActivePropertyPolicy();
    // ResourceBundle.getString throws MissingResourceException when the key is absent, and that
    // exception is not among those caught below.
    String newPolicyFileName = rb.getString(POLICY_FILE_NAME);

    try
    {
      // The merged policy is made active first and its file is then deleted, so the file only
      // needs to exist while setPropertyPolicy reads it.
      File mergedPolicyFile = ppm.getMergedPropertyPolicyFile(existingPolicyFileName, newPolicyFileName);
      ppm.setPropertyPolicy(mergedPolicyFile);
      if (mergedPolicyFile.exists())
      {
        mergedPolicyFile.delete();
      }
    }
    catch (ProgrammerException | ParserConfigurationException | SAXException | IOException | PDMException e)
    {
      LogHolder.log(Log.INFO, "Failed to load dynamic policy: ", e);
    }
  }

  /**
   * This method loads the UOM properties from the Server using new dynamic policy file (created
   * using {@link SOAPropertyPolicyManager}).
   */
  public void loadUOMWithIsModifiableFlag(ModelObject[] modelObjects)
  {
    OperationType ot = ServiceManagerHolder.get().getOperationType();
    // Does nothing outside check-in operations.
    if (!ot.isCheckIn())
    {
      return;
    }

    try
    {
      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      DataManagementService dmService = ssm.getDataManagementService();
      SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();

      // Create list of items
      List<ModelObject> uomMoList = new ArrayList<>();

      // Only Item instances are loaded; other objects in the input are ignored.
      for (int i = 0; i < modelObjects.length; i++)
      {
        if (modelObjects[i] instanceof Item)
        {
          uomMoList.add(modelObjects[i]);
        }
      }

      ModelObject uomMos[] = uomMoList.toArray(new ModelObject[0]);

      // Properties to load
      String uomProps[] = new String[uomMos.length];
      // One property name per Item, each holding uom_tag; when there are no Items nothing is sent
      // to the server.
      Arrays.fill(uomProps, UOM_PROP_NAME_STRING);

      if (uomMos.length > 0)
      {
        // Policy
        String dynamicPropertyToLoad = UOM_PROP_NAME_STRING;
        String objectType = TYPE_ITEM_STRING;


        // Create a dynamic property policy
        ObjectPropertyPolicy objectPropertyPolicy = new ObjectPropertyPolicy();
        PolicyProperty property = new PolicyProperty(dynamicPropertyToLoad);

        // Create and set modifier
        property.setModifier("includeIsModifiable", true);
        property.setModifier("excludeUiValues", false);

        PolicyType policyType = new PolicyType(objectType);
        policyType.addProperty(property);
        objectPropertyPolicy.addType(policyType);


        // Add the dynamic property policy to Policy Manager
        try
        {
          ppm.addDynamicPolicy(UOM_POLICY_FILE_NAME, null, objectPropertyPolicy, null);
        }
        catch (ProgrammerException | ParserConfigurationException | SAXException | IOException | PDMException e)
        {
          // A failure to add the dynamic policy is only logged, and the code still tries to make
          // it active and fetch.
          LogHolder.log(Log.INFO, "Failed to load dynamic policy: ", e);
        }

        // Set the newly added dynamic property policy on connection
        ppm.setDynamicPolicy(UOM_POLICY_FILE_NAME);

        // Now load the object with new property
        ServiceData sd = dmService.getProperties(uomMos, uomProps);

        // After properties has been set then reset property policy
        ppm.setDefaultPropertyPolicy();

        // Errors in the returned data are raised as SOAException and logged in the handler below;
        // the default policy has already been restored by then.
        SOAExceptionHelper.handleServiceError(sd);

      }
    }
    catch (SOAException e)
    {
      LogHolder.log(Log.ERROR, "Error in ServiceData returned by "
      + "\"com.teamcenter.services.strong.core._2006_03.DataManagement.getProperties(ModelObject[] arg0, String[] arg1)\".");
      LogHolder.log(Log.ERROR, e);

    }
    catch (PDMException e)
    {
      LogHolder.log(Log.ERROR, "Failed to set policy file.");
      LogHolder.log(Log.ERROR, e);

    }
  }

}
