// Stand-in for the PLM server's SOA client API (not the real one): the core DataManagement operations the program calls,
// working on the in-process store.
package com.teamcenter.services.strong.core;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateFolderInput;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateFoldersOutput;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateFoldersResponse;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateRelationsResponse;
import com.teamcenter.services.strong.core._2006_03.DataManagement.GenerateItemIdsAndInitialRevisionIdsProperties;
import com.teamcenter.services.strong.core._2006_03.DataManagement.GenerateItemIdsAndInitialRevisionIdsResponse;
import com.teamcenter.services.strong.core._2006_03.DataManagement.ItemIdsAndInitialRevisionIds;
import com.teamcenter.services.strong.core._2006_03.DataManagement.ObjectOwner;
import com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.strong.core._2007_01.DataManagement.GetItemFromIdInfo;
import com.teamcenter.services.strong.core._2007_01.DataManagement.GetItemFromIdItemOutput;
import com.teamcenter.services.strong.core._2007_01.DataManagement.GetItemFromIdItemRevOutput;
import com.teamcenter.services.strong.core._2007_01.DataManagement.GetItemFromIdPref;
import com.teamcenter.services.strong.core._2007_01.DataManagement.GetItemFromIdResponse;
import com.teamcenter.services.strong.core._2007_01.DataManagement.RelationFilter;
import com.teamcenter.services.strong.core._2007_01.DataManagement.VecStruct;
import com.teamcenter.services.strong.core._2007_06.DataManagement.BaseClassInput;
import com.teamcenter.services.strong.core._2007_06.DataManagement.DatasetTypeInfo;
import com.teamcenter.services.strong.core._2007_06.DataManagement.DatasetTypeInfoResponse;
import com.teamcenter.services.strong.core._2007_06.DataManagement.ExpandGRMRelationsData;
import com.teamcenter.services.strong.core._2007_06.DataManagement.ExpandGRMRelationsOutput;
import com.teamcenter.services.strong.core._2007_06.DataManagement.ExpandGRMRelationsPref;
import com.teamcenter.services.strong.core._2007_06.DataManagement.ExpandGRMRelationsResponse;
import com.teamcenter.services.strong.core._2007_06.DataManagement.ReferenceInfo;
import com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter;
import com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsData2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsOutput2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsPref2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationsResponse2;
import com.teamcenter.services.strong.core._2007_09.DataManagement.ExpandGRMRelationship;
import com.teamcenter.services.strong.core._2007_09.DataManagement.NamedReferenceInfo;
import com.teamcenter.services.strong.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo;
import com.teamcenter.services.strong.core._2008_06.DataManagement.AttrInfo;
import com.teamcenter.services.strong.core._2008_06.DataManagement.CreateIn;
import com.teamcenter.services.strong.core._2008_06.DataManagement.CreateOut;
import com.teamcenter.services.strong.core._2008_06.DataManagement.CreateResponse;
import com.teamcenter.services.strong.core._2008_06.DataManagement.DatasetOutput;
import com.teamcenter.services.strong.core._2008_06.DataManagement.DatasetRelationFilter;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsInfo;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsItemOutput;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetItemAndRelatedObjectsResponse;
import com.teamcenter.services.strong.core._2008_06.DataManagement.GetNRPatternsWithCountersResponse;
import com.teamcenter.services.strong.core._2008_06.DataManagement.NRAttachInfo;
import com.teamcenter.services.strong.core._2008_06.DataManagement.RevisionOutput;
import com.teamcenter.services.strong.core._2010_04.DataManagement.AvailableBusinessObjectTypeInfo;
import com.teamcenter.services.strong.core._2010_04.DataManagement.GetAvailableBusinessObjectTypesResponse;
import com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse;
import com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsTree;
import com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn;
import com.teamcenter.services.strong.core._2013_05.DataManagement.DeepCopyData;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ReviseIn;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ReviseObjectsResponse;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ReviseTree;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidateInput;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidateValuesResponse;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidationResults;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidationStatus;
import com.teamcenter.services.strong.core._2014_10.DataManagement.DeepCopyDataInput;
import com.teamcenter.services.strong.core._2014_10.DataManagement.GetDeepCopyDataResponse;
import com.teamcenter.services.strong.core._2014_10.DataManagement.SaveAsIn;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ClientMetaModel;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.RulePattern;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.internal.store.Store;

public class DataManagementService extends StoreService implements com.teamcenter.services.strong.core._2007_09.DataManagement,
		com.teamcenter.services.strong.core._2014_10.DataManagement
{
	/** Properties a copy does not take over from its original. */
	private static final List<String> NOT_COPIED = List.of("creation_date", "last_mod_date", "last_mod_user", "timestamp",
			"owning_user", "owning_group", "checked_out", "checked_out_user", "checked_out_date", "reservation",
			"release_status_list", "date_released", "revision_list", "structure_revisions", "bom_view_tags",
			"ref_list", "ref_names", "object_string");

	protected DataManagementService(Connection connection)
	{
		super(connection);
	}

	public static DataManagementService getService(Connection connection)
	{
		return new DataManagementService(connection);
	}

	// ---- properties and loading

	/** Loads the properties (an unset one becomes loaded and empty, is_modifiable is worked out for the session user); an empty list loads what the object has. */
	public ServiceData getProperties(ModelObject[] objects, String[] names)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i] == null ? null : store.find(objects[i].getUid());
			if (o == null) {
				error(sd, objects[i], null, i, NO_SUCH_OBJECT, "The object does not exist.");
				continue;
			}
			for (String n : names) {
				if ("is_modifiable".equals(n)) {
					o.set(n, modifiable(o));
				} else if (!o.isLoaded(n)) {
					o.set(n, null);
				}
			}
			sd.addPlainObject(o);
		}
		return sd;
	}

	public ServiceData refreshObjects(ModelObject[] objects)
	{
		return getProperties(objects, new String[0]);
	}

	public ServiceData loadObjects(String[] uids)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < uids.length; i++) {
			ModelObject o = store.find(uids[i]);
			if (o == null) {
				error(sd, null, uids[i], i, NO_SUCH_OBJECT, "No object with uid " + uids[i] + ".");
			} else {
				sd.addPlainObject(o);
			}
		}
		return sd;
	}

	/** Sets each named property of every object from its string values, converted to the property's type. */
	public ServiceData setProperties(ModelObject[] objects, Map<String, VecStruct> values)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i] == null ? null : store.find(objects[i].getUid());
			if (o == null) {
				error(sd, objects[i], null, i, NO_SUCH_OBJECT, "The object does not exist.");
				continue;
			}
			if (!mayChange(sd, o, i)) {
				continue;
			}
			for (Map.Entry<String, VecStruct> e : values.entrySet()) {
				o.set(e.getKey(), value(o.getTypeObject().getPropDesc(e.getKey()), e.getValue().stringVec));
			}
			changed(sd, o);
		}
		return saved(sd);
	}

	/** Converts string values for a property; one value unless the property is an array. */
	private Object value(PropertyDescription d, String[] strings)
	{
		List<Object> l = new ArrayList<>();
		for (String s : strings) {
			int kind = d == null ? 8 : d.getType();
			l.add(s == null || s.isEmpty() && kind != 8 && kind != 1 ? null
					: kind == 5 || kind == 7 ? Integer.valueOf(s.trim())
					: kind == 3 || kind == 4 ? Double.valueOf(s.trim())
					: kind == 6 ? Boolean.valueOf(s.trim())
					: kind == 9 ? store.find(s) : s);
		}
		if (d != null && d.isArray()) {
			return l;
		}
		return l.isEmpty() ? null : l.get(0);
	}

	/** False (with a partial error) when the object is reserved by another user. */
	private boolean mayChange(ServiceData sd, ModelObject o, int index)
	{
		ModelObject holder = (ModelObject) o.get("checked_out_user");
		if (holder != null && holder != user()) {
			error(sd, o, null, index, RESERVED, "The object is checked out by " + str(holder, "user_id") + ".");
			return false;
		}
		return true;
	}

	public ServiceData changeOwnership(ObjectOwner[] owners)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < owners.length; i++) {
			ModelObject o = owners[i].object;
			if (o == null || store.find(o.getUid()) == null) {
				error(sd, o, null, i, NO_SUCH_OBJECT, "The object does not exist.");
			} else if (mayChange(sd, o, i)) {
				o.set("owning_user", owners[i].owner);
				o.set("owning_group", owners[i].group);
				changed(sd, o);
			}
		}
		return saved(sd);
	}

	// ---- create and delete

	public CreateFoldersResponse createFolders(CreateFolderInput[] inputs, ModelObject container, String relationName)
	{
		CreateFoldersResponse r = new CreateFoldersResponse();
		r.serviceData = new ServiceData();
		r.output = new CreateFoldersOutput[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			ModelObject f = create(r.serviceData, "Folder");
			f.set("object_name", inputs[i].name);
			f.set("object_desc", inputs[i].desc);
			f.set("contents", new ArrayList<>());
			changed(r.serviceData, f);
			if (container != null) {
				relate(r.serviceData, container, f, empty(relationName) ? "contents" : relationName, null);
			}
			r.output[i] = new CreateFoldersOutput();
			r.output[i].folder = (Folder) f;
		}
		saved(r.serviceData);
		return r;
	}

	/** Creates an object of each type with its values. */
	public CreateResponse createObjects(CreateIn[] inputs)
	{
		CreateResponse r = new CreateResponse();
		r.serviceData = new ServiceData();
		r.output = new CreateOut[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			r.output[i] = new CreateOut();
			if (Store.parentOf(inputs[i].data.boName) == null) {
				error(r.serviceData, null, inputs[i].data.boName, i, BAD_INPUT, "Unknown type " + inputs[i].data.boName + ".");
				continue;
			}
			ModelObject o = create(r.serviceData, inputs[i].data.boName);
			inputs[i].data.values().forEach(o::set);
			changed(r.serviceData, o);
			r.output[i].objects = new ModelObject[] { o };
		}
		saved(r.serviceData);
		return r;
	}

	/** Deletes the objects; an item takes its revisions along, a dataset its files. */
	public ServiceData deleteObjects(ModelObject[] objects)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i] == null ? null : store.find(objects[i].getUid());
			if (o == null) {
				error(sd, objects[i], null, i, NO_SUCH_OBJECT, "The object does not exist.");
			} else if (mayChange(sd, o, i)) {
				deleteWithParts(sd, o);
			}
		}
		return saved(sd);
	}

	private void deleteWithParts(ServiceData sd, ModelObject o)
	{
		for (ModelObject part : refs(o, Store.isA(typeOf(o), "Dataset") ? "ref_list" : "revision_list")) {
			deleteWithParts(sd, part);
		}
		ModelObject item = (ModelObject) o.get("items_tag");
		if (item != null && store.find(item.getUid()) != null) {
			remove(item, "revision_list", o);
			changed(sd, item);
		}
		for (ModelObject f : store.all("Folder")) {
			if (refs(f, "contents").contains(o)) {
				remove(f, "contents", o);
				changed(sd, f);
			}
		}
		delete(sd, o);
	}

	// ---- relations

	public CreateRelationsResponse createRelations(Relationship[] relationships)
	{
		CreateRelationsResponse r = new CreateRelationsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < relationships.length; i++) {
			Relationship rel = relationships[i];
			if (rel.primaryObject == null || rel.secondaryObject == null || empty(rel.relationType)) {
				error(r.serviceData, rel.primaryObject, null, i, BAD_INPUT,
						"A relation needs a primary object, a secondary object and a relation type.");
			} else if (refs(rel.primaryObject, rel.relationType).contains(rel.secondaryObject)) {
				error(r.serviceData, rel.primaryObject, null, i, DUPLICATE, "The relation already exists.");
			} else {
				relate(r.serviceData, rel.primaryObject, rel.secondaryObject, rel.relationType, rel.userData);
			}
		}
		saved(r.serviceData);
		return r;
	}

	public ServiceData deleteRelations(Relationship[] relationships)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < relationships.length; i++) {
			Relationship rel = relationships[i];
			List<ModelObject> found = Store.isA(rel.relationType, "ImanRelation")
					? relations(rel.primaryObject, rel.secondaryObject, rel.relationType) : new ArrayList<>();
			if (found.isEmpty() && !refs(rel.primaryObject, rel.relationType).contains(rel.secondaryObject)) {
				error(sd, rel.primaryObject, null, i, NO_SUCH_OBJECT, "No such relation.");
			} else if (found.isEmpty()) {
				remove(rel.primaryObject, rel.relationType, rel.secondaryObject);
				changed(sd, rel.primaryObject);
			}
			for (ModelObject r : found) {
				unrelate(sd, r);
			}
		}
		return saved(sd);
	}

	/** The relations of the object as primary (or secondary) of that type (""/null: any), other side of the types. */
	private List<ModelObject> grm(ModelObject o, boolean asPrimary, String type, String[] otherTypes)
	{
		List<ModelObject> l = new ArrayList<>();
		for (ModelObject r : asPrimary ? relations(o, null, empty(type) ? null : type)
				: relations(null, o, empty(type) ? null : type)) {
			ModelObject other = (ModelObject) r.get(asPrimary ? "secondary_object" : "primary_object");
			if (other != null && isOneOf(typeOf(other), otherTypes)) {
				l.add(r);
			}
		}
		return l;
	}

	private static boolean isOneOf(String type, String[] types)
	{
		if (types == null || types.length == 0) {
			return true;
		}
		for (String t : types) {
			if (empty(t) || Store.isA(type, t)) {
				return true;
			}
		}
		return false;
	}

	public ExpandGRMRelationsResponse2 expandGRMRelationsForPrimary(ModelObject[] objects, ExpandGRMRelationsPref2 pref)
	{
		return expand2(objects, pref, true);
	}

	public ExpandGRMRelationsResponse2 expandGRMRelationsForSecondary(ModelObject[] objects, ExpandGRMRelationsPref2 pref)
	{
		return expand2(objects, pref, false);
	}

	/** With pref.expItemRev, the item revisions found on the other side are expanded too (an output of their own each). */
	private ExpandGRMRelationsResponse2 expand2(ModelObject[] objects, ExpandGRMRelationsPref2 pref, boolean asPrimary)
	{
		ExpandGRMRelationsResponse2 r = new ExpandGRMRelationsResponse2();
		r.serviceData = new ServiceData();
		List<ModelObject> inputs = new ArrayList<>(Arrays.asList(objects));
		List<ExpandGRMRelationsOutput2> out = new ArrayList<>();
		RelationAndTypesFilter[] filters = pref.info.length > 0 ? pref.info : new RelationAndTypesFilter[] { new RelationAndTypesFilter() };
		for (int i = 0; i < inputs.size(); i++) {
			ExpandGRMRelationsOutput2 o = new ExpandGRMRelationsOutput2();
			o.inputObject = inputs.get(i);
			Map<String, List<ExpandGRMRelationship>> byType = new LinkedHashMap<>();
			for (RelationAndTypesFilter f : filters) {
				if (!empty(f.relationTypeName)) {
					byType.computeIfAbsent(f.relationTypeName, k -> new ArrayList<>());
				}
				for (ModelObject rel : grm(inputs.get(i), asPrimary, f.relationTypeName, f.otherSideObjectTypes)) {
					ExpandGRMRelationship x = new ExpandGRMRelationship();
					x.otherSideObject = (ModelObject) rel.get(asPrimary ? "secondary_object" : "primary_object");
					x.relation = pref.returnRelations ? (ImanRelation) rel : null;
					r.serviceData.addPlainObject(x.otherSideObject);
					byType.computeIfAbsent(typeOf(rel), k -> new ArrayList<>()).add(x);
					if (pref.expItemRev && i < objects.length && x.otherSideObject instanceof ItemRevision && !inputs.contains(x.otherSideObject)) {
						inputs.add(x.otherSideObject);
					}
				}
			}
			List<ExpandGRMRelationsData2> data = new ArrayList<>();
			byType.forEach((type, rels) -> {
				ExpandGRMRelationsData2 d = new ExpandGRMRelationsData2();
				d.relationName = type;
				d.relationshipObjects = rels.toArray(new ExpandGRMRelationship[0]);
				data.add(d);
			});
			o.relationshipData = data.toArray(new ExpandGRMRelationsData2[0]);
			out.add(o);
		}
		r.output = out.toArray(new ExpandGRMRelationsOutput2[0]);
		return r;
	}

	public ExpandGRMRelationsResponse expandGRMRelationsForSecondary(ModelObject[] objects, ExpandGRMRelationsPref pref)
	{
		ExpandGRMRelationsResponse r = new ExpandGRMRelationsResponse();
		r.serviceData = new ServiceData();
		r.output = new ExpandGRMRelationsOutput[objects.length];
		RelationAndTypesFilter2[] filters = pref.info.length > 0 ? pref.info : new RelationAndTypesFilter2[] { new RelationAndTypesFilter2() };
		for (int i = 0; i < objects.length; i++) {
			r.output[i] = new ExpandGRMRelationsOutput();
			r.output[i].inputObject = objects[i];
			Map<String, List<ModelObject>> byType = new LinkedHashMap<>();
			for (RelationAndTypesFilter2 f : filters) {
				for (ModelObject rel : grm(objects[i], false, f.relationName, f.objectTypeNames)) {
					ModelObject other = (ModelObject) rel.get("primary_object");
					r.serviceData.addPlainObject(other);
					byType.computeIfAbsent(typeOf(rel), k -> new ArrayList<>()).add(other);
				}
			}
			List<ExpandGRMRelationsData> data = new ArrayList<>();
			byType.forEach((type, others) -> {
				ExpandGRMRelationsData d = new ExpandGRMRelationsData();
				d.relationName = type;
				d.otherSideObjects = others.toArray(new ModelObject[0]);
				data.add(d);
			});
			r.output[i].otherSideObjData = data.toArray(new ExpandGRMRelationsData[0]);
		}
		return r;
	}

	// ---- items, revisions and datasets

	public GetItemFromIdResponse getItemFromId(GetItemFromIdInfo[] infos, int nRev, GetItemFromIdPref pref)
	{
		GetItemFromIdResponse r = new GetItemFromIdResponse();
		r.serviceData = new ServiceData();
		List<GetItemFromIdItemOutput> out = new ArrayList<>();
		for (int i = 0; i < infos.length; i++) {
			ModelObject item = itemById(infos[i].itemId);
			if (item == null) {
				error(r.serviceData, null, infos[i].itemId, i, NO_SUCH_OBJECT, "No item with id " + infos[i].itemId + ".");
				continue;
			}
			List<ModelObject> revs = refs(item, "revision_list");
			List<ModelObject> chosen = new ArrayList<>();
			for (String id : infos[i].revIds) {
				ModelObject rev = revs.stream().filter(x -> id.equals(x.get("item_revision_id"))).findFirst().orElse(null);
				if (rev == null) {
					error(r.serviceData, item, infos[i].itemId, i, NO_SUCH_OBJECT, "No revision " + id + " of item " + infos[i].itemId + ".");
				} else {
					chosen.add(rev);
				}
			}
			if (infos[i].revIds.length == 0) {
				chosen.addAll(revs.subList(Math.max(0, revs.size() - nRev), revs.size()));
			}
			GetItemFromIdItemOutput o = new GetItemFromIdItemOutput();
			o.item = (Item) item;
			o.itemRevOutput = new GetItemFromIdItemRevOutput[chosen.size()];
			for (int j = 0; j < chosen.size(); j++) {
				o.itemRevOutput[j] = new GetItemFromIdItemRevOutput();
				o.itemRevOutput[j].itemRevision = (ItemRevision) chosen.get(j);
				List<Dataset> ds = new ArrayList<>();
				for (RelationFilter f : pref.prefs) {
					for (ModelObject rel : grm(chosen.get(j), true, f.relationTypeName, f.objectTypeNames)) {
						ModelObject d = (ModelObject) rel.get("secondary_object");
						if (d instanceof Dataset) {
							ds.add((Dataset) d);
						}
					}
				}
				o.itemRevOutput[j].datasets = ds.toArray(new Dataset[0]);
				r.serviceData.addPlainObject(chosen.get(j));
			}
			r.serviceData.addPlainObject(item);
			out.add(o);
		}
		r.output = out.toArray(new GetItemFromIdItemOutput[0]);
		return r;
	}

	/** Item ids not yet in the store (count per input), each with the initial revision id A. */
	public GenerateItemIdsAndInitialRevisionIdsResponse generateItemIdsAndInitialRevisionIds(GenerateItemIdsAndInitialRevisionIdsProperties[] props)
	{
		GenerateItemIdsAndInitialRevisionIdsResponse r = new GenerateItemIdsAndInitialRevisionIdsResponse();
		r.serviceData = new ServiceData();
		long next = Long.parseLong(nextItemId());
		for (int i = 0; i < props.length; i++) {
			if (!Store.isA(props[i].itemType, "Item")) {
				error(r.serviceData, null, props[i].itemType, i, BAD_INPUT, props[i].itemType + " is not an item type.");
				continue;
			}
			ItemIdsAndInitialRevisionIds[] ids = new ItemIdsAndInitialRevisionIds[props[i].count];
			for (int k = 0; k < ids.length; k++) {
				ids[k] = new ItemIdsAndInitialRevisionIds();
				// Ids here are always six-digit numbers, and the revision is always A, whatever
				// naming rules the item type has. The real service follows the type's naming rules
				// for both.
				ids[k].newItemId = String.format("%06d", next++);
				ids[k].newRevId = "A";
			}
			issuedItemId = next - 1;
			r.outputItemIdsAndInitialRevisionIds.put(BigInteger.valueOf(i), ids);
		}
		return r;
	}

	private ModelObject itemById(String id)
	{
		for (ModelObject o : store.all("Item")) {
			if (id != null && id.equals(o.get("item_id"))) {
				return o;
			}
		}
		return null;
	}

	/** The item whose properties have all the values named (none named: no item). */
	private ModelObject itemByIds(AttrInfo[] ids)
	{
		for (ModelObject o : store.all("Item")) {
			if (ids.length > 0 && Arrays.stream(ids).allMatch(a -> a.value.equals(o.get(a.name)))) {
				return o;
			}
		}
		return null;
	}

	/** Item by uid or ids, its revisions ("Ids": the one named, else all) and their datasets passing the filter. */
	public GetItemAndRelatedObjectsResponse getItemAndRelatedObjects(GetItemAndRelatedObjectsInfo[] infos)
	{
		GetItemAndRelatedObjectsResponse r = new GetItemAndRelatedObjectsResponse();
		r.serviceData = new ServiceData();
		r.output = new GetItemAndRelatedObjectsItemOutput[infos.length];
		for (int i = 0; i < infos.length; i++) {
			GetItemAndRelatedObjectsInfo in = infos[i];
			GetItemAndRelatedObjectsItemOutput o = r.output[i] = new GetItemAndRelatedObjectsItemOutput();
			ModelObject item = in.itemInfo.useIdFirst || empty(in.itemInfo.uid) ? itemByIds(in.itemInfo.ids) : store.find(in.itemInfo.uid);
			if (item == null) {
				error(r.serviceData, null, in.itemInfo.uid, i, NO_SUCH_OBJECT, "The item does not exist.");
				continue;
			}
			o.item = (Item) item;
			r.serviceData.addPlainObject(item);
			List<ModelObject> revs = new ArrayList<>();
			for (ModelObject rev : refs(item, "revision_list")) {
				if (!"Ids".equals(in.revInfo.processing) || (in.revInfo.useIdFirst || empty(in.revInfo.uid)
						? in.revInfo.id.equals(rev.get("item_revision_id")) : rev.getUid().equals(in.revInfo.uid))) {
					revs.add(rev);
				}
			}
			o.itemRevOutput = new RevisionOutput[revs.size()];
			for (int j = 0; j < revs.size(); j++) {
				RevisionOutput ro = o.itemRevOutput[j] = new RevisionOutput();
				ro.itemRevision = (ItemRevision) revs.get(j);
				r.serviceData.addPlainObject(ro.itemRevision);
				DatasetRelationFilter[] filters = in.datasetInfo.filter.relationFilters.length > 0
						? in.datasetInfo.filter.relationFilters : new DatasetRelationFilter[] { new DatasetRelationFilter() };
				List<DatasetOutput> ds = new ArrayList<>();
				for (DatasetRelationFilter f : filters) {
					for (ModelObject rel : grm(revs.get(j), true, f.relationTypeName,
							new String[] { empty(f.datasetTypeName) ? "Dataset" : f.datasetTypeName })) {
						DatasetOutput d = new DatasetOutput();
						d.dataset = (Dataset) rel.get("secondary_object");
						d.relationTypeName = typeOf(rel);
						if (ds.stream().noneMatch(x -> x.dataset == d.dataset && x.relationTypeName.equals(d.relationTypeName))) {
							ds.add(d);
							r.serviceData.addPlainObject(d.dataset);
						}
					}
				}
				ro.datasetOutput = ds.toArray(new DatasetOutput[0]);
			}
		}
		return r;
	}

	/** Removes the named references (files) from each dataset; deleteTarget also deletes the file objects. */
	@Override
	public ServiceData removeNamedReferenceFromDataset(RemoveNamedReferenceFromDatasetInfo[] infos)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject ds = infos[i].dataset;
			if (ds == null || store.find(ds.getUid()) == null) {
				error(sd, ds, infos[i].clientId, i, NO_SUCH_OBJECT, "The dataset does not exist.");
				continue;
			}
			if (!mayChange(sd, ds, i)) {
				continue;
			}
			List<ModelObject> files = refs(ds, "ref_list");
			List<Object> names = new ArrayList<>(ds.get("ref_names") instanceof List ? (List<?>) ds.get("ref_names") : List.of());
			for (NamedReferenceInfo nr : infos[i].nrInfo) {
				for (int k = files.size() - 1; k >= 0; k--) {
					boolean sameType = empty(nr.type) || k < names.size() && nr.type.equals(names.get(k));
					if (sameType && (nr.targetObject == null || nr.targetObject == files.get(k))) {
						ModelObject f = files.remove(k);
						if (k < names.size()) {
							names.remove(k);
						}
						if (nr.deleteTarget) {
							delete(sd, f);
						}
					}
				}
			}
			ds.set("ref_list", files);
			ds.set("ref_names", names);
			changed(sd, ds);
		}
		return saved(sd);
	}

	/** Reference names and formats of each dataset type, as its stored datasets hold them. */
	public DatasetTypeInfoResponse getDatasetTypeInfo(String[] types)
	{
		DatasetTypeInfoResponse r = new DatasetTypeInfoResponse();
		r.serviceData = new ServiceData();
		r.infos = new DatasetTypeInfo[types.length];
		for (int i = 0; i < types.length; i++) {
			r.infos[i] = new DatasetTypeInfo();
			if (!Store.isA(types[i], "Dataset")) {
				error(r.serviceData, null, types[i], i, BAD_INPUT, types[i] + " is not a dataset type.");
				continue;
			}
			Map<String, ReferenceInfo> refs = new LinkedHashMap<>();
			// References come only from datasets of the type already in the store, so a dataset
			// type with none stored gives no references at all. The real service reads them from
			// the dataset type's own definition.
			for (ModelObject ds : store.all(types[i])) {
				List<ModelObject> files = refs(ds, "ref_list");
				List<?> names = ds.get("ref_names") instanceof List ? (List<?>) ds.get("ref_names") : List.of();
				for (int k = 0; k < names.size() && k < files.size(); k++) {
					ReferenceInfo ri = refs.computeIfAbsent(String.valueOf(names.get(k)), n -> new ReferenceInfo());
					ri.referenceName = String.valueOf(names.get(k));
					ri.fileFormat = Boolean.TRUE.equals(files.get(k).get("text_flag")) ? "TEXT" : "BINARY";
				}
			}
			r.infos[i].refInfos = refs.values().toArray(new ReferenceInfo[0]);
		}
		return r;
	}

	/** The types derived from each base class, with the chain of their parents. */
	public GetAvailableBusinessObjectTypesResponse getAvailableTypesWithDisplayNames(BaseClassInput[] inputs)
	{
		GetAvailableBusinessObjectTypesResponse r = new GetAvailableBusinessObjectTypesResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < inputs.length; i++) {
			if (Store.parentOf(inputs[i].baseClass) == null) {
				error(r.serviceData, null, inputs[i].baseClass, i, BAD_INPUT, "Unknown type " + inputs[i].baseClass + ".");
				continue;
			}
			List<AvailableBusinessObjectTypeInfo> l = new ArrayList<>();
			for (String t : typeNames()) {
				if (Store.isA(t, inputs[i].baseClass)) {
					AvailableBusinessObjectTypeInfo info = new AvailableBusinessObjectTypeInfo();
					info.type = t;
					// The display name here is always the internal type name. The real service
					// returns the type's display name.
					info.displayType = t;
					List<String> chain = new ArrayList<>();
					for (String p = Store.parentOf(t); p != null; p = Store.parentOf(p)) {
						chain.add(p);
					}
					info.hierarchies = chain.toArray(new String[0]);
					l.add(info);
				}
			}
			r.inputClassToTypes.put(inputs[i].baseClass, l.toArray(new AvailableBusinessObjectTypeInfo[0]));
		}
		return r;
	}

	/** The type names of the store's type list. */
	static List<String> typeNames()
	{
		List<String> l = new ArrayList<>();
		try (InputStream in = Store.class.getResourceAsStream("/plm-types.txt")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String name = line.split("\\|")[0].trim();
				if (!name.isEmpty() && !name.startsWith("#")) {
					l.add(name);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	/** The naming rule patterns of each type's property, as its type declares them; the first one is preferred. */
	public GetNRPatternsWithCountersResponse getNRPatternsWithCounters(NRAttachInfo[] infos)
	{
		GetNRPatternsWithCountersResponse r = new GetNRPatternsWithCountersResponse();
		r.serviceData = new ServiceData();
		r.patterns = new String[infos.length][0];
		r.preferredPattern = new String[infos.length];
		r.condition = new String[infos.length];
		ClientMetaModel meta = new ClientMetaModel();
		for (int i = 0; i < infos.length; i++) {
			r.preferredPattern[i] = "";
			r.condition[i] = "";
			Type type = meta.getType(infos[i].typeName);
			if (type == null) {
				error(r.serviceData, null, infos[i].typeName, i, BAD_INPUT, "Unknown type " + infos[i].typeName + ".");
				continue;
			}
			PropertyDescription d = type.getPropDesc(infos[i].propName);
			if (d != null && d.getNamingRule() != null) {
				r.patterns[i] = d.getNamingRule().getPatterns().stream().map(RulePattern::getPattern).toArray(String[]::new);
				r.preferredPattern[i] = r.patterns[i].length > 0 ? r.patterns[i][0] : "";
			}
		}
		return r;
	}

	/** Checks unique item ids (and revision ids within the item) against the store. */
	@Override
	public ValidateValuesResponse validateValues(ValidateInput[] inputs)
	{
		ValidateValuesResponse r = new ValidateValuesResponse();
		r.serviceData = new ServiceData();
		for (ValidateInput in : inputs) {
			ValidationResults res = new ValidationResults();
			res.uniqueID = true;
			List<ValidationStatus> l = new ArrayList<>();
			for (Map.Entry<String, String[]> e : in.propValuesMap.entrySet()) {
				ValidationStatus s = new ValidationStatus();
				s.propName = e.getKey();
				s.modifiedValue = e.getValue();
				String v = e.getValue().length > 0 ? e.getValue()[0] : "";
				if ("item_id".equals(e.getKey()) && itemById(v) != null) {
					res.uniqueID = false;
					s.valueStatus = 1;
				}
				l.add(s);
			}
			res.validationStatus = l.toArray(new ValidationStatus[0]);
			r.validationResults.put(in.clientId, res);
		}
		return r;
	}

	// ---- revise and save as

	/** What revise or save-as of the object would copy: its related objects and, for save-as of a revision, its item. */
	public GetDeepCopyDataResponse getDeepCopyData(DeepCopyDataInput[] inputs)
	{
		GetDeepCopyDataResponse r = new GetDeepCopyDataResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < inputs.length; i++) {
			ModelObject o = inputs[i].businessObject;
			if (o == null || store.find(o.getUid()) == null) {
				error(r.serviceData, o, null, i, NO_SUCH_OBJECT, "The object does not exist.");
				continue;
			}
			List<DeepCopyData> l = new ArrayList<>();
			if ("SaveAs".equalsIgnoreCase(inputs[i].operation) && o.get("items_tag") != null) {
				l.add(deepCopyData((ModelObject) o.get("items_tag"), "items_tag", "Reference", "CopyAsObject", inputs[i].operation));
			}
			for (ModelObject rel : relations(o, null, null)) {
				ModelObject other = (ModelObject) rel.get("secondary_object");
				String type = typeOf(other);
				boolean own = Store.isA(type, "Dataset") || Store.isA(type, "Form");
				l.add(deepCopyData(other, typeOf(rel), "Relation", own ? "CopyAsObject" : "CopyAsReference", inputs[i].operation));
			}
			r.deepCopyInfoMap.put(o, l.toArray(new DeepCopyData[0]));
		}
		return r;
	}

	private static DeepCopyData deepCopyData(ModelObject attached, String property, String propertyType, String action, String operation)
	{
		DeepCopyData d = new DeepCopyData();
		d.attachedObject = attached;
		d.propertyName = property;
		d.propertyType = propertyType;
		d.copyAction = action;
		d.isTargetPrimary = true;
		d.copyRelations = true;
		// the operation input type that the attached object's type (or a parent type) names for the operation
		String input = new ClientMetaModel().getType(typeOf(attached)).getConstant(operation + "Input");
		d.operationInputTypeName = input != null ? input : typeOf(attached) + operation + "Input";
		// the same facts as the property values that the client reads them from
		d.propertyValuesMap.put("propertyName", new String[] { property });
		d.propertyValuesMap.put("propertyType", new String[] { propertyType });
		d.propertyValuesMap.put("copyAction", new String[] { action });
		d.propertyValuesMap.put("isTargetPrimary", new String[] { "1" });
		d.propertyValuesMap.put("isRequired", new String[] { "0" });
		d.propertyValuesMap.put("copy_relations", new String[] { "1" });
		return d;
	}

	/** A new revision of each target revision, with the related objects handled as the deep copy data say. */
	public ReviseObjectsResponse reviseObjects(ReviseIn[] inputs)
	{
		ReviseObjectsResponse r = new ReviseObjectsResponse();
		r.serviceData = new ServiceData();
		List<ReviseTree> trees = new ArrayList<>();
		for (int i = 0; i < inputs.length; i++) {
			ModelObject old = inputs[i].targetObject;
			ModelObject item = old == null ? null : (ModelObject) old.get("items_tag");
			if (item == null || store.find(old.getUid()) == null) {
				error(r.serviceData, old, null, i, NO_SUCH_OBJECT, "The revision does not exist.");
				continue;
			}
			String[] ids = inputs[i].reviseInputs.get("item_revision_id");
			String id = ids == null || ids.length == 0 || empty(ids[0]) ? nextRevisionId(item) : ids[0];
			if (refs(item, "revision_list").stream().anyMatch(x -> id.equals(x.get("item_revision_id")))) {
				error(r.serviceData, old, null, i, DUPLICATE, "Revision " + id + " of " + str(item, "item_id") + " exists.");
				continue;
			}
			ModelObject rev = copy(r.serviceData, old, inputs[i].reviseInputs);
			rev.set("item_revision_id", id);
			add(item, "revision_list", rev);
			changed(r.serviceData, item);
			ReviseTree t = new ReviseTree();
			t.originalObject = old;
			t.objectCopy = rev;
			List<ReviseTree> children = new ArrayList<>();
			for (ModelObject[] pair : applyDeepCopy(r.serviceData, rev, inputs[i].deepCopyDatas)) {
				ReviseTree c = new ReviseTree();
				c.originalObject = pair[0];
				c.objectCopy = pair[1];
				children.add(c);
			}
			t.childReviseNodes = children.toArray(new ReviseTree[0]);
			changed(r.serviceData, rev);
			trees.add(t);
		}
		r.reviseTrees = trees.toArray(new ReviseTree[0]);
		saved(r.serviceData);
		return r;
	}

	/** Copies of each target (a revision gets a new item from its items_tag deep copy data), related to a folder if asked. */
	public SaveAsObjectsResponse saveAsObjectsAndRelate(SaveAsIn[] inputs, RelateInfoIn[] relateInfos)
	{
		SaveAsObjectsResponse r = new SaveAsObjectsResponse();
		r.serviceData = new ServiceData();
		List<SaveAsTree> trees = new ArrayList<>();
		for (int i = 0; i < inputs.length; i++) {
			ModelObject old = inputs[i].targetObject;
			if (old == null || store.find(old.getUid()) == null) {
				error(r.serviceData, old, null, i, NO_SUCH_OBJECT, "The object does not exist.");
				continue;
			}
			String newId = null;
			for (DeepCopyData d : inputs[i].deepCopyDatas) {
				String[] v = "items_tag".equals(d.propertyName) ? d.operationInputs.get("item_id") : null;
				newId = v != null && v.length > 0 ? v[0] : newId;
			}
			if (newId != null && itemById(newId) != null) {
				error(r.serviceData, old, null, i, DUPLICATE, "Item id " + newId + " is in use.");
				continue;
			}
			ModelObject copy = copy(r.serviceData, old, inputs[i].inputPropValues);
			SaveAsTree t = new SaveAsTree();
			t.originalObject = old;
			t.objectCopy = copy;
			List<SaveAsTree> children = new ArrayList<>();
			for (ModelObject[] pair : applyDeepCopy(r.serviceData, copy, inputs[i].deepCopyDatas)) {
				SaveAsTree c = new SaveAsTree();
				c.originalObject = pair[0];
				c.objectCopy = pair[1];
				children.add(c);
			}
			ModelObject item = (ModelObject) copy.get("items_tag");
			if (item != null && item != old.get("items_tag")) {
				item.set("revision_list", new ArrayList<>(List.of(copy)));
				copy.set("item_id", item.get("item_id"));
				if (empty(str(copy, "item_revision_id"))) {
					copy.set("item_revision_id", "A");
				}
				changed(r.serviceData, item);
			}
			changed(r.serviceData, copy);
			if (i < relateInfos.length && relateInfos[i].relate && relateInfos[i].target != null) {
				relate(r.serviceData, relateInfos[i].target, item != null ? item : copy, "contents", null);
			}
			t.childSaveAsNodes = children.toArray(new SaveAsTree[0]);
			trees.add(t);
		}
		r.saveAsTrees = trees.toArray(new SaveAsTree[0]);
		saved(r.serviceData);
		return r;
	}

	/**
	 * Relates the copies (CopyAsObject) or the originals (CopyAsReference) to the new object as the deep copy data say;
	 * other actions copy nothing. Returns the pairs original, copy.
	 */
	private List<ModelObject[]> applyDeepCopy(ServiceData sd, ModelObject target, DeepCopyData[] datas)
	{
		List<ModelObject[]> pairs = new ArrayList<>();
		for (DeepCopyData d : datas) {
			if (d.attachedObject == null) {
				continue;
			}
			ModelObject other;
			if ("CopyAsObject".equalsIgnoreCase(d.copyAction)) {
				other = copy(sd, d.attachedObject, d.operationInputs);
				pairs.add(new ModelObject[] { d.attachedObject, other });
			} else if ("CopyAsReference".equalsIgnoreCase(d.copyAction)) {
				other = d.attachedObject;
			} else {
				continue;
			}
			if ("Relation".equalsIgnoreCase(d.propertyType) || Store.isA(d.propertyName, "ImanRelation")) {
				relate(sd, d.isTargetPrimary ? target : other, d.isTargetPrimary ? other : target, d.propertyName, null);
			} else {
				target.set(d.propertyName, other);
			}
		}
		return pairs;
	}

	/** A copy of the object with its plain values, the given values, and for a dataset copies of its files. */
	private ModelObject copy(ServiceData sd, ModelObject o, Map<String, String[]> values)
	{
		ModelObject c = create(sd, typeOf(o));
		for (String n : o.getPropertyNames()) {
			Object v = o.get(n);
			if (!NOT_COPIED.contains(n) && !(v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof ModelObject)
					&& !(v instanceof ModelObject && !"items_tag".equals(n))) {
				c.set(n, v instanceof List ? new ArrayList<>((List<?>) v) : v instanceof Calendar ? ((Calendar) v).clone() : v);
			}
		}
		Type type = o.getTypeObject();
		for (Map.Entry<String, String[]> e : values.entrySet()) {
			c.set(e.getKey(), value(type.getPropDesc(e.getKey()), e.getValue()));
		}
		if (Store.isA(typeOf(o), "Dataset")) {
			List<ModelObject> files = new ArrayList<>();
			for (ModelObject f : refs(o, "ref_list")) {
				ModelObject fc = copy(sd, f, Map.of());
				try {
					if (store.fileOf(f).isFile()) {
						store.fileOf(fc).getParentFile().mkdirs();
						Files.copy(store.fileOf(f).toPath(), store.fileOf(fc).toPath());
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				files.add(fc);
			}
			c.set("ref_list", files);
			c.set("ref_names", o.get("ref_names") instanceof List ? new ArrayList<>((List<?>) o.get("ref_names")) : new ArrayList<>());
		}
		changed(sd, c);
		return c;
	}
}
