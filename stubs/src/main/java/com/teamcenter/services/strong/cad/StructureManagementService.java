// Stand-in for the PLM server's SOA client API (not the real one): product structures of the in-process store. A
// revision's structure is a PSBOMViewRevision (bom_view: a PSBOMView with view_type) in its structure_revisions; it
// holds a list of PSOccurrence objects (occurrences: child_item, child_rev, occ_uid, transform, notes and the BOM
// line attributes set on it). BOM windows show it as BOMLines configured by a revision rule; absolute occurrences
// and arrangements are kept on the context revision's view revision.
package com.teamcenter.services.strong.cad;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AbsOccInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AssemblyArrangementInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CloseBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.DeleteAssemblyArrangementsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsPref;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSData;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelPref;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.GetRevisionRulesResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.OccNote;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleInfo;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionOutput;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement.GetConfiguredItemRevisionResponse;
import com.teamcenter.services.strong.cad._2007_12.StructureManagement.DeleteAssemblyArrangementsInfo2;
import com.teamcenter.services.strong.cad._2007_12.StructureManagement.DeleteAssemblyArrangementsPref;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccAttachment2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccInfo2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureInfo3;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructurePref3;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureResponse2;
import com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject;
import com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos;
import com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructurePref;
import com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructureResponse;
import com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4;
import com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;

public class StructureManagementService extends StoreService
{
	private static final String DEFAULT_VIEW = "view";

	/** Properties of an occurrence that its BOM line does not show as they are. */
	private static final List<String> OCCURRENCE_ONLY = List.of("occ_uid", "transform", "notes", "as_required", "child_item",
			"child_rev", "bl_is_occ_suppressed", "object_type", "object_string", "creation_date", "last_mod_date",
			"last_mod_user", "timestamp", "owning_user", "owning_group");

	protected StructureManagementService(Connection connection)
	{
		super(connection);
	}

	public static StructureManagementService getService(Connection connection)
	{
		return new StructureManagementService(connection);
	}

	// ---- revision rules

	/** The store's revision rules; an empty store gets the rules Latest Working and Precise Only. */
	private List<ModelObject> rules()
	{
		// An empty store is seeded with the rules Latest Working and Precise Only; a real server
		// returns only the rules defined on it and creates none here.
		if (store.all("RevisionRule").isEmpty()) {
			ServiceData sd = new ServiceData();
			for (String[] r : new String[][] { { "Latest Working", "CFMRuleEntry" }, { "Precise Only", "CFMPreciseEntry" } }) {
				ModelObject rule = create(sd, "RevisionRule");
				rule.set("object_name", r[0]);
				rule.set("entry_list", new ArrayList<>(List.of(create(sd, r[1]))));
				changed(sd, rule);
			}
			saved(sd);
		}
		return store.all("RevisionRule");
	}

	public GetRevisionRulesResponse getRevisionRules() throws ServiceException
	{
		GetRevisionRulesResponse r = new GetRevisionRulesResponse();
		r.serviceData = new ServiceData();
		List<RevisionRuleInfo> l = new ArrayList<>();
		for (ModelObject rule : rules()) {
			RevisionRuleInfo info = new RevisionRuleInfo();
			info.revRule = (RevisionRule) rule;
			r.serviceData.addPlainObject(rule);
			l.add(info);
		}
		r.output = l.toArray(new RevisionRuleInfo[0]);
		return r;
	}

	public GetConfiguredItemRevisionResponse getConfiguredItemRevision(GetConfiguredItemRevisionInfo[] infos)
	{
		GetConfiguredItemRevisionResponse r = new GetConfiguredItemRevisionResponse();
		r.serviceData = new ServiceData();
		List<GetConfiguredItemRevisionOutput> l = new ArrayList<>();
		for (int i = 0; i < infos.length; i++) {
			ModelObject o = infos[i].object;
			ModelObject item = o != null && o.get("items_tag") != null ? (ModelObject) o.get("items_tag") : o;
			ModelObject rev = item == null ? null : configured(item, infos[i].revRule, null);
			if (rev == null) {
				error(r.serviceData, o, null, i, NO_SUCH_OBJECT, "The rule configures no revision of " + o + ".");
				continue;
			}
			GetConfiguredItemRevisionOutput out = new GetConfiguredItemRevisionOutput();
			out.inputInfo = infos[i];
			out.configuredItemRev = (ItemRevision) rev;
			r.serviceData.addPlainObject(rev);
			l.add(out);
		}
		r.output = l.toArray(new GetConfiguredItemRevisionOutput[0]);
		return r;
	}

	// ---- BOM windows

	public CreateBOMWindowsResponse createBOMWindows(CreateBOMWindowsInfo[] infos)
	{
		CreateBOMWindowsResponse r = new CreateBOMWindowsResponse();
		r.serviceData = new ServiceData();
		List<CreateBOMWindowsOutput> l = new ArrayList<>();
		for (int i = 0; i < infos.length; i++) {
			CreateBOMWindowsInfo in = infos[i];
			ModelObject item = in.item != null ? in.item : in.itemRev == null ? null : (ModelObject) in.itemRev.get("items_tag");
			// Only the rule itself is read; the effectivity props (unitNo, today) that the real
			// service applies when configuring the window are ignored.
			ModelObject rule = in.revRuleConfigInfo.revRule;
			ModelObject rev = in.itemRev != null ? in.itemRev : item == null ? null : configured(item, rule, null);
			if (rev == null) {
				error(r.serviceData, item, null, i, NO_SUCH_OBJECT, "No revision to show in a BOM window.");
				continue;
			}
			ModelObject view = in.bomView == null ? null : (ModelObject) in.bomView.get("view_type");
			ModelObject w = create(r.serviceData, "BOMWindow");
			w.set("revision_rule", rule == null ? "" : str(rule, "object_name"));
			w.set("rule", rule);
			w.set("view_type", view == null ? DEFAULT_VIEW : str(view, "name"));
			w.set("show_suppressed_occurrences", false);
			w.set("arrangement", in.activeAssemblyArrangement);
			ModelObject top = line(r.serviceData, w, null, item, rev, null, 0);
			w.set("top_line", top);
			CreateBOMWindowsOutput o = new CreateBOMWindowsOutput();
			o.clientId = in.clientId;
			o.bomWindow = (BOMWindow) w;
			o.bomLine = (BOMLine) top;
			l.add(o);
		}
		r.output = l.toArray(new CreateBOMWindowsOutput[0]);
		return r;
	}

	/** A BOM line of the window for the revision, with the attributes its occurrence holds. */
	private ModelObject line(ServiceData sd, ModelObject window, ModelObject parent, ModelObject item, ModelObject rev,
			ModelObject occ, int index)
	{
		ModelObject l = create(sd, "BOMLine");
		l.set("bl_window", window);
		l.set("bl_parent", parent);
		l.set("bl_item", item);
		l.set("bl_revision", rev);
		l.set("bl_bomview_rev", bvr(rev, str(window, "view_type")));
		l.set("bl_occurrence", occ);
		l.set("bl_occurrence_uid", occ == null ? "" : str(occ, "occ_uid"));
		// The sequence number comes from the occurrence's position and counts suppressed ones: 10
		// for the first, 30 for the third. A real server reads the number stored on the
		// occurrence.
		l.set("bl_sequence_no", occ == null ? "" : Integer.toString(index * 10 + 10));
		l.set("bl_is_occ_suppressed", occ != null && "true".equalsIgnoreCase(str(occ, "bl_is_occ_suppressed")));
		l.set("bl_is_variant", false);
		l.set("bl_substitute", "");
		l.set("bl_config_string", str(window, "revision_rule"));
		l.set("bl_packed_lines", new ArrayList<>());
		l.set("bl_all_notes", occ == null ? "" : String.join("\n", strings(occ.get("notes"))));
		l.set("bl_plmxml_occ_xform", occ == null ? "" : String.join(" ", strings(occ.get("transform"))));
		for (String n : occ == null ? new String[0] : occ.getPropertyNames()) {
			if (!OCCURRENCE_ONLY.contains(n)) {
				l.set(n, occ.get(n));
			}
		}
		l.set("object_string", rev + (occ == null ? "" : " (" + str(occ, "occ_uid") + ")"));
		return l;
	}

	private static List<String> strings(Object v)
	{
		List<String> l = new ArrayList<>();
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				l.add(String.valueOf(o));
			}
		}
		return l;
	}

	/** The child lines of a line (made once, on the first expansion). */
	private List<ModelObject> children(ServiceData sd, ModelObject line)
	{
		if (line.get("bl_child_lines") == null) {
			ModelObject window = (ModelObject) line.get("bl_window");
			ModelObject rule = (ModelObject) window.get("rule");
			List<ModelObject> l = new ArrayList<>();
			List<ModelObject> occs = refs(bvr((ModelObject) line.get("bl_revision"), str(window, "view_type")), "occurrences");
			for (int i = 0; i < occs.size(); i++) {
				ModelObject occ = occs.get(i);
				if (Boolean.TRUE.equals(window.get("show_suppressed_occurrences")) || !"true".equalsIgnoreCase(str(occ, "bl_is_occ_suppressed"))) {
					ModelObject item = (ModelObject) occ.get("child_item");
					ModelObject rev = configured(item, rule, (ModelObject) occ.get("child_rev"));
					if (rev != null) {
						l.add(line(sd, window, line, item, rev, occ, i));
					}
				}
			}
			line.set("bl_child_lines", l);
		}
		return refs(line, "bl_child_lines");
	}

	private static ExpandPSData data(ModelObject line)
	{
		ExpandPSData d = new ExpandPSData();
		d.bomLine = (BOMLine) line;
		d.itemRevOfBOMLine = (ItemRevision) line.get("bl_revision");
		return d;
	}

	public ExpandPSOneLevelResponse expandPSOneLevel(ExpandPSOneLevelInfo info, ExpandPSOneLevelPref pref)
	{
		ExpandPSOneLevelResponse r = new ExpandPSOneLevelResponse();
		r.serviceData = new ServiceData();
		List<ExpandPSOneLevelOutput> l = new ArrayList<>();
		// This method and expandPSAllLevels ignore the pref and excludeFilter, so unlike the real
		// service expItemRev adds nothing and no lines are filtered out.
		for (int i = 0; i < info.parentBomLines.length; i++) {
			ModelObject line = info.parentBomLines[i] == null ? null : store.find(info.parentBomLines[i].getUid());
			if (line == null) {
				error(r.serviceData, info.parentBomLines[i], null, i, NO_SUCH_OBJECT, "The BOM line does not exist.");
				continue;
			}
			ExpandPSOneLevelOutput o = new ExpandPSOneLevelOutput();
			o.parent = data(line);
			o.children = children(r.serviceData, line).stream().map(StructureManagementService::data).toArray(ExpandPSData[]::new);
			l.add(o);
		}
		r.output = l.toArray(new ExpandPSOneLevelOutput[0]);
		return r;
	}

	/** Every line below the parents, one output per expanded line, parents before their children. */
	public ExpandPSAllLevelsResponse expandPSAllLevels(ExpandPSAllLevelsInfo info, ExpandPSAllLevelsPref pref)
	{
		ExpandPSAllLevelsResponse r = new ExpandPSAllLevelsResponse();
		r.serviceData = new ServiceData();
		List<ExpandPSAllLevelsOutput> l = new ArrayList<>();
		List<ModelObject> todo = new ArrayList<>();
		for (int i = 0; i < info.parentBomLines.length; i++) {
			ModelObject line = info.parentBomLines[i] == null ? null : store.find(info.parentBomLines[i].getUid());
			if (line == null) {
				error(r.serviceData, info.parentBomLines[i], null, i, NO_SUCH_OBJECT, "The BOM line does not exist.");
			} else {
				todo.add(line);
			}
		}
		while (!todo.isEmpty()) {
			ModelObject line = todo.remove(0);
			List<ModelObject> children = children(r.serviceData, line);
			ExpandPSAllLevelsOutput o = new ExpandPSAllLevelsOutput();
			o.parent = data(line);
			o.children = children.stream().map(StructureManagementService::data).toArray(ExpandPSData[]::new);
			l.add(o);
			todo.addAll(children);
		}
		r.output = l.toArray(new ExpandPSAllLevelsOutput[0]);
		return r;
	}

	/** Deletes the windows and their lines. */
	public CloseBOMWindowsResponse closeBOMWindows(BOMWindow[] windows)
	{
		CloseBOMWindowsResponse r = new CloseBOMWindowsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < windows.length; i++) {
			ModelObject w = windows[i] == null ? null : store.find(windows[i].getUid());
			if (w == null) {
				error(r.serviceData, windows[i], null, i, NO_SUCH_OBJECT, "The BOM window does not exist.");
				continue;
			}
			for (ModelObject line : store.all("BOMLine")) {
				if (line.get("bl_window") == w) {
					store.delete(line);
					r.serviceData.addDeletedObject(line.getUid());
				}
			}
			store.delete(w);
			r.serviceData.addDeletedObject(w.getUid());
		}
		return r;
	}

	// ---- writing structures

	/** The view revision of that view type of the revision, null if it has none. */
	private static ModelObject bvr(ModelObject rev, String viewType)
	{
		for (ModelObject b : refs(rev, "structure_revisions")) {
			if (str((ModelObject) ((ModelObject) b.get("bom_view")).get("view_type"), "name").equalsIgnoreCase(viewType)) {
				return b;
			}
		}
		return null;
	}

	/** The view revision of the type, made (with its view and view type) when the revision has none. */
	private ModelObject bvrOrNew(ServiceData sd, ModelObject rev, String viewType)
	{
		ModelObject b = bvr(rev, viewType);
		if (b != null) {
			return b;
		}
		ModelObject item = (ModelObject) rev.get("items_tag");
		ModelObject view = null;
		for (ModelObject v : refs(item, "bom_view_tags")) {
			if (str((ModelObject) v.get("view_type"), "name").equalsIgnoreCase(viewType)) {
				view = v;
			}
		}
		if (view == null) {
			ModelObject type = store.all("PSViewType").stream().filter(t -> viewType.equalsIgnoreCase(str(t, "name"))).findFirst()
					.orElse(null);
			if (type == null) {
				type = create(sd, "PSViewType");
				type.set("name", viewType);
			}
			view = create(sd, "PSBOMView");
			view.set("object_name", str(item, "item_id") + "-" + viewType);
			view.set("view_type", type);
			view.set("parent_item", item);
			changed(sd, view);
			add(item, "bom_view_tags", view);
			changed(sd, item);
		}
		b = create(sd, "PSBOMViewRevision");
		b.set("object_name", str(rev, "item_id") + "/" + str(rev, "item_revision_id") + "-" + viewType);
		b.set("bom_view", view);
		b.set("is_modifiable", true);
		b.set("is_precise", 0);
		b.set("occurrences", new ArrayList<>());
		changed(sd, b);
		add(rev, "structure_revisions", b);
		changed(sd, rev);
		return b;
	}

	/**
	 * Writes the children of each parent revision to its view revision: an occurrence is found by its cadOccId, else
	 * made; with complete set, occurrences not given are removed.
	 */
	public CreateOrUpdateRelativeStructureResponse createOrUpdateRelativeStructure(CreateOrUpdateRelativeStructureInfo4[] infos,
			CreateOrUpdateRelativeStructurePref pref) throws ServiceException
	{
		CreateOrUpdateRelativeStructureResponse r = new CreateOrUpdateRelativeStructureResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject rev = infos[i].parentInfo.parent;
			if (rev == null || store.find(rev.getUid()) == null || rev.get("items_tag") == null) {
				error(r.serviceData, rev, null, i, NO_SUCH_OBJECT, "The parent revision does not exist.");
				continue;
			}
			String viewType = empty(infos[i].parentInfo.bomViewTypeName) ? empty(pref.bomViewTypeName) ? DEFAULT_VIEW
					: pref.bomViewTypeName : infos[i].parentInfo.bomViewTypeName;
			ModelObject old = bvr(rev, viewType);
			ModelObject holder = old == null ? null : (ModelObject) old.get("checked_out_user");
			if (holder != null && holder != user()) {
				error(r.serviceData, old, null, i, RESERVED, "The structure is checked out by " + str(holder, "user_id") + ".");
				continue;
			}
			ModelObject b = bvrOrNew(r.serviceData, rev, viewType);
			b.set("is_precise", infos[i].parentInfo.precise ? 1 : 0);
			List<ModelObject> occs = refs(b, "occurrences");
			List<ModelObject> kept = new ArrayList<>();
			for (RelativeStructureChildInfo3 c : infos[i].childInfo) {
				ModelObject childRev = c.child;
				ModelObject childItem = childRev == null ? null : childRev.get("items_tag") != null ? (ModelObject) childRev.get("items_tag") : childRev;
				if (childItem == null) {
					error(r.serviceData, rev, null, i, BAD_INPUT, "A child of " + rev + " names no object.");
					continue;
				}
				ModelObject occ = occs.stream().filter(o -> !empty(c.cadOccId) && c.cadOccId.equals(o.get("occ_uid"))).findFirst().orElse(null);
				if (occ == null) {
					occ = create(r.serviceData, "PSOccurrence");
					occ.set("occ_uid", empty(c.cadOccId) ? UUID.randomUUID().toString() : c.cadOccId);
				}
				occ.set("child_item", childItem);
				occ.set("child_rev", childRev == childItem ? null : childRev);
				occ.set("as_required", c.occInfo.asRequired);
				List<Object> transform = new ArrayList<>();
				for (double d : c.occInfo.occTransform) {
					transform.add(d);
				}
				occ.set("transform", transform);
				List<Object> notes = new ArrayList<>();
				for (OccNote n : c.occInfo.occNotes) {
					notes.add(n.noteType + "=" + n.noteText);
					occ.set(n.noteType, n.noteText);
				}
				occ.set("notes", notes);
				for (AttributesInfo a : c.occInfo.attrsToSet) {
					occ.set(a.name, a.value);
				}
				changed(r.serviceData, occ);
				kept.add(occ);
			}
			List<ModelObject> result = new ArrayList<>(kept);
			for (ModelObject o : occs) {
				if (!kept.contains(o)) {
					if (infos[i].parentInfo.complete) {
						delete(r.serviceData, o);
					} else {
						result.add(o);
					}
				}
			}
			b.set("occurrences", result);
			b.set("struct_last_mod_date", Calendar.getInstance());
			for (AttributesInfoForObject a : infos[i].parentInfo.supportingClassAttrs) {
				ModelObject target = "bl_bomview_rev".equals(a.topLineAttrThatRefersToObject) ? b
						: "bl_revision".equals(a.topLineAttrThatRefersToObject) ? rev : null;
				for (AttributesInfos v : target == null ? new AttributesInfos[0] : a.attrsToSet) {
					target.set(v.name, v.values.length == 1 ? v.values[0] : new ArrayList<>(List.of(v.values)));
				}
			}
			changed(r.serviceData, b);
			r.output.put(rev, b);
		}
		saved(r.serviceData);
		return r;
	}

	/**
	 * Keeps the absolute occurrence data of each context revision (per cadOccIdPath, joined by "~") on its view
	 * revision, and its arrangements (found by name, else made) on the revision.
	 */
	public CreateOrUpdateAbsoluteStructureResponse2 createOrUpdateAbsoluteStructure(CreateOrUpdateAbsoluteStructureInfo3[] infos,
			String viewType, boolean complete, CreateOrUpdateAbsoluteStructurePref3 pref) throws ServiceException
	{
		CreateOrUpdateAbsoluteStructureResponse2 r = new CreateOrUpdateAbsoluteStructureResponse2();
		r.serviceData = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject rev = infos[i].contextItemRev;
			if (rev == null || store.find(rev.getUid()) == null || rev.get("items_tag") == null) {
				error(r.serviceData, rev, null, i, NO_SUCH_OBJECT, "The context revision does not exist.");
				continue;
			}
			ModelObject b = bvrOrNew(r.serviceData, rev, empty(viewType) ? DEFAULT_VIEW : viewType);
			for (AbsOccInfo2 a : infos[i].bvrAbsOccInfo) {
				ModelObject occ = absOcc(r.serviceData, b, a.cadOccIdPath);
				List<Object> transform = new ArrayList<>();
				for (double d : a.absOccData.occTransform) {
					transform.add(d);
				}
				occ.set("transform", transform);
				for (AttributesInfo o : a.absOccData.overridesToSet) {
					occ.set(o.name, o.value);
				}
				for (AbsOccAttachment2 at : a.absOccData.attachments) {
					if (at.overrideObject != null) {
						relate(r.serviceData, occ, at.overrideObject, at.relationTypeName, null);
					}
				}
				changed(r.serviceData, occ);
				r.absOccOutput.put(String.join("~", a.cadOccIdPath), occ);
			}
			for (AssemblyArrangementInfo ai : infos[i].arrAbsOccInfo) {
				ModelObject arr = ai.arrangement;
				for (ModelObject x : refs(rev, "arrangements")) {
					if (arr == null && ai.name.equals(x.get("object_name"))) {
						arr = x;
					}
				}
				if (arr == null) {
					arr = create(r.serviceData, "AssemblyArrangement");
					arr.set("object_name", ai.name);
					add(rev, "arrangements", arr);
					changed(r.serviceData, rev);
				}
				arr.set("is_default", ai.isDefault);
				for (AbsOccInfo a : ai.absOccInfo) {
					ModelObject occ = absOcc(r.serviceData, arr, a.cadOccIdPath);
					for (AttributesInfo o : a.absOccData.overridesToSet) {
						occ.set(o.name, o.value);
					}
					changed(r.serviceData, occ);
					r.absOccOutput.put(String.join("~", a.cadOccIdPath), occ);
				}
				changed(r.serviceData, arr);
			}
			changed(r.serviceData, b);
		}
		saved(r.serviceData);
		return r;
	}

	/** The absolute occurrence of the path held by the owner (in abs_occurrences), made if missing. */
	private ModelObject absOcc(ServiceData sd, ModelObject owner, String[] path)
	{
		String key = String.join("~", path);
		for (ModelObject o : refs(owner, "abs_occurrences")) {
			if (key.equals(o.get("occ_path"))) {
				return o;
			}
		}
		ModelObject o = create(sd, "PSAbsOccurrence");
		o.set("occ_path", key);
		add(owner, "abs_occurrences", o);
		return o;
	}

	public DeleteAssemblyArrangementsResponse deleteAssemblyArrangements(DeleteAssemblyArrangementsInfo2[] infos, String viewType,
			DeleteAssemblyArrangementsPref pref) throws ServiceException
	{
		DeleteAssemblyArrangementsResponse r = new DeleteAssemblyArrangementsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject rev = infos[i].itemRev;
			for (ModelObject arr : infos[i].arrangements) {
				if (rev == null || arr == null || !refs(rev, "arrangements").contains(arr)) {
					error(r.serviceData, arr, null, i, NO_SUCH_OBJECT, "The arrangement is not one of " + rev + ".");
					continue;
				}
				remove(rev, "arrangements", arr);
				for (ModelObject o : refs(arr, "abs_occurrences")) {
					delete(r.serviceData, o);
				}
				delete(r.serviceData, arr);
				changed(r.serviceData, rev);
			}
		}
		saved(r.serviceData);
		return r;
	}
}
