/*
 * Resolves which revision of an item a revision rule configures, by calling the structure
 * management service and refreshing the returned revisions. A rule must be set, either through a
 * constructor or setRule, before getConfiguredRevision is called. Each instance caches answers per
 * item in a weak map, and the cache is cleared whenever the rule or the detail mode changes.
 * getConfiguredRevision leaves its answer and the reason in the public rev and howConfigured
 * fields. When the rule has a precise entry, the caller's precise revision is used as a fallback.
 * The reason texts come from the resource bundle and are cached statically.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.CFMPreciseEntry;
import com.teamcenter.soa.client.model.strong.CFMRuleEntry;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class RevisionRuleHelper {

	/**
	 * Output of the last getConfiguredRevision call; both fields are reset at the start of each
	 * call.
	 */
	public ItemRevision rev = null;
	public String howConfigured = null;

	private RevisionRule _rule = null;
	private String _name = null;
	private boolean _ruleHasPreciseEntry = false;
	private boolean _moreDetail = false;
	/**
	 * These static fields are loaded lazily and then shared by all instances.
	 */
	private static String _asSaved = null;
	private static String _precise = null;
	/**
	 * Items are held as weak keys, so entries vanish once an item is no longer referenced
	 * elsewhere. Each instance keeps its own cache.
	 */
	private Map _cache = new WeakHashMap(2003);

	/**
	 * Holds the revision only weakly, so a cached entry can report null after collection, which
	 * forces a new query.
	 */
	private class CacheValue {

		private WeakReference _rev = null;
		private String _howConfigured = null;

		CacheValue(ItemRevision rev, String howConfigured) {
			this._rev = new WeakReference(rev);
			this._howConfigured = howConfigured;
		}

		public ItemRevision getRev() {
			return (ItemRevision) this._rev.get();
		}

		public String getHowConfigured() {
			return this._howConfigured;
		}
	}

	/**
	 * Leaves _rule null; getConfiguredRevision throws until setRule is called.
	 */
	public RevisionRuleHelper() {
		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		_moreDetail = icfg.getIManBOMRevisionRuleDetail();
	}

	public RevisionRuleHelper(String name) throws CADPDMException {
		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		_moreDetail = icfg.getIManBOMRevisionRuleDetail();
		setRule(name);
	}

	public RevisionRuleHelper(RevisionRule rule) throws CADPDMException {
		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		_moreDetail = icfg.getIManBOMRevisionRuleDetail();
		setRule(rule);
	}

	public RevisionRule getRule() {
		return _rule;
	}

	public void setRule(String name) throws CADPDMException {
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOARevisionRuleManager rrm = ssm.getSOARevisionRuleManager();

		RevisionRule rule = rrm.getRevisionRule(name);
		setRule(rule);
	}

	public void setRule(RevisionRule rule) throws CADPDMException {
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOARevisionRuleManager rrm = ssm.getSOARevisionRuleManager();

		// With a null rule, the manager's default rule is used, so _rule is set on both paths.
		if (rule == null) {
			_rule = rrm.getRevisionRule();
		} else {
			_rule = rule;
		}

		_ruleHasPreciseEntry = isPreciseRule(_rule);
		_name = _rule.toString();
		// Cached answers depend on the rule, so a rule change empties this instance's cache.
		_cache.clear();
	}

	public String getName() {
		return _name;
	}

	/**
	 * The cache is cleared because the detail mode changes how a revision is selected.
	 */
	public void setDetail(boolean more) {
		_moreDetail = more;
		_cache.clear();
	}

	public ItemRevision getConfiguredRevision(Item item, ItemRevision preciseRevision) throws CADPDMException {

		if (_rule == null) {
			throw new ProgrammerException("Rule must be assigned before calling getConfiguredRevision");
		}

		rev = null;
		howConfigured = null;
		// On a hit, rev and howConfigured are copied from the cache. A null cached revision falls
		// through to a fresh query.
		CacheValue cv = (CacheValue) _cache.get(item);

		if (cv != null) {
			rev = cv.getRev();
			howConfigured = cv.getHowConfigured();
		}

		if (rev == null) {
			if (_moreDetail) {
				selectConfiguredRevisionMoreDetail(item);
			} else {
				selectConfiguredRevisionLessDetail(item);
			}

			// The cache is filled before the precise fallback, so a fallback answer is never
			// cached. The stored null makes the next call query again.
			_cache.put(item, new CacheValue(rev, howConfigured));

			if (rev == null) {
				// Nothing was found

				if ((preciseRevision != null) && _ruleHasPreciseEntry) {
					// The fallback applies only when nothing was configured and the rule contains
					// a CFMPreciseEntry.
					rev = preciseRevision;
					howConfigured = getPreciseReason();
				}
			}
		}
		return rev;
	}

	private HashMap getConfiguredRevs(Item[] items, RevisionRule[] rules) throws CADPDMException {
		int n = items.length;
		HashMap revs = new HashMap();

		// A null rules array returns an empty map without calling the service. Otherwise rules is
		// indexed up to items.length.
		if (rules != null) {
			StructureManagement.GetConfiguredItemRevisionInfo[] infos = new StructureManagement.GetConfiguredItemRevisionInfo[n];

			for (int i = 0; i < n; i++) {
				infos[i] = new StructureManagement.GetConfiguredItemRevisionInfo();
				infos[i].object = items[i];
				infos[i].revRule = rules[i];
			}

			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			StructureManagementService smService = ssm.getStructureManagementService();
			StructureManagement.GetConfiguredItemRevisionResponse resp = smService.getConfiguredItemRevision(infos);
			SOAExceptionHelper.handleServiceError(resp.serviceData);

			// Results are keyed by the input object, so an item listed twice ends up as one map
			// entry.
			for (int i = 0; i < resp.output.length; i++) {
				ModelObject item = resp.output[i].inputInfo.object;
				ItemRevision rev = resp.output[i].configuredItemRev;
				revs.put(item, rev);
			}

			// Refresh the results
			ssm.getSOARefreshManager().refresh(revs.values(), false);
		}
		return revs;
	}

	private ItemRevision getConfiguredRevision(Item item, RevisionRule rule) throws CADPDMException {
		StructureManagement.GetConfiguredItemRevisionInfo info = new StructureManagement.GetConfiguredItemRevisionInfo();
		info.object = item;
		info.revRule = rule;

		StructureManagement.GetConfiguredItemRevisionInfo infos[] = new StructureManagement.GetConfiguredItemRevisionInfo[1];
		infos[0] = new StructureManagement.GetConfiguredItemRevisionInfo();
		infos[0] = info;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		StructureManagementService smService = ssm.getStructureManagementService();
		StructureManagement.GetConfiguredItemRevisionResponse resp = smService.getConfiguredItemRevision(infos);
		SOAExceptionHelper.handleServiceError(resp.serviceData);

		ItemRevision revision = null;

		// Returns null when the service returns no output; only a found revision is refreshed.
		if ((resp.output != null) && (resp.output.length > 0)) {
			revision = resp.output[0].configuredItemRev;
			ssm.getSOARefreshManager().refresh(revision);
		}

		return revision;
	}

	/**
	 * Get the revision configured by the current rule
	 */
	private void selectConfiguredRevisionMoreDetail(Item item) throws CADPDMException {
		// howConfigured is not set here, so in detailed mode it keeps the null assigned by
		// getConfiguredRevision.
		this.rev = getConfiguredRevision(item, this._rule);
	}

	/**
	 * Get the revision configured by the current rule, but only keep it if it can be refreshed
	 */
	private void selectConfiguredRevisionLessDetail(Item item) throws CADPDMException {
		this.rev = getConfiguredRevision(item, this._rule);

		// A revision is kept only if refreshing it returns non-null. The reason is then the rule's
		// name.
		if (this.rev != null && SOAServiceManagerHolder.get().getSOARefreshManager().refresh(this.rev) != null) {
			this.howConfigured = getName();
		} else {
			this.rev = null;
		}
	}

	/**
	 * Little internal method to assess whether the given rule contains any "precise" entries
	 */
	private boolean isPreciseRule(RevisionRule rule) throws CADPDMException {
		try {

			// The entry_list property is loaded before it is read. A NotLoadedException is
			// rethrown as a PDMException.
			SOAModelManagerHelper.assertPropertyLoaded(rule, "entry_list");
			CFMRuleEntry[] entries = rule.get_entry_list();

			// A rule with no entries cannot be precise.
			if (ObjectUtil.isEmpty(entries)) {
				return false;
			}

			int n = entries.length;

			for (int i = 0; i < n; i++) {
				if (isPreciseRule(entries[i])) {
					return true;
				}
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error while querying rule " + rule, e);
		}

		return false;
	}

	/**
	 * A rule entry is "precise" when it is a CFMPreciseEntry, so we just look for that class
	 */
	private boolean isPreciseRule(CFMRuleEntry entry) throws NotLoadedException {
		if (entry == null) {
			return false;
		}

		if ((Object) entry instanceof CFMPreciseEntry) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return _rule == null ? "null" : getName();
	}

	/**
	 * Convenience method
	 */
	public static String getAsSavedReason() {
		// Loaded from the resource bundle on first use. A missing key surfaces from getString on
		// each call until it is found.
		if (_asSaved == null) {
			_asSaved = ServiceManagerHolder.get().getResourceBundle()
					.getString("com.solneno.cadpdm.soa.SOAInfo.msgRevAsSaved");
		}

		return _asSaved;
	}

	/**
	 * Convenience method
	 */
	public static String getPreciseReason() {
		if (_precise == null) {
			_precise = ServiceManagerHolder.get().getResourceBundle()
					.getString("com.solneno.cadpdm.soa.SOAInfo.msgRevPrecise");
		}

		return _precise;
	}

	/**
	 * Use the current rule to find "the" configured revision for each item
	 */
	public HashMap getConfiguredRevs(Item[] items) throws CADPDMException {
		// Each item is sent with the current _rule in one service call. An empty array still makes
		// the call and returns an empty map.
		int n = items.length;
		HashMap revs = new HashMap();
		StructureManagement.GetConfiguredItemRevisionInfo[] infos = new StructureManagement.GetConfiguredItemRevisionInfo[n];

		for (int i = 0; i < n; i++) {
			infos[i] = new StructureManagement.GetConfiguredItemRevisionInfo();
			infos[i].object = items[i];
			infos[i].revRule = _rule;
		}

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		StructureManagementService smService = ssm.getStructureManagementService();
		StructureManagement.GetConfiguredItemRevisionResponse resp = smService.getConfiguredItemRevision(infos);
		SOAExceptionHelper.handleServiceError(resp.serviceData);

		for (int i = 0; i < resp.output.length; i++) {
			ModelObject item = resp.output[i].inputInfo.object;
			ItemRevision rev = resp.output[i].configuredItemRev;
			revs.put(item, rev);
		}

		// Refresh the results
		ssm.getSOARefreshManager().refresh(revs.values(), false);

		return revs;
	}
}
