// Stand-in for the PLM server's SOA client API (not the real one): the CAD DataManagement operations the program calls
// (parts with their datasets, relations, folders, attribute mappings), working on the in-process store.
package com.teamcenter.services.strong.cad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.teamcenter.services.PropertyMaps;
import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.AttrMappingInfo;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsInfo;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsPref;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.CreateOrUpdateRelationsResponse;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandFolderForCADPref;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandFoldersForCADItemOutput;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandFoldersForCADItemRevOutput;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandFoldersForCADOutput;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandFoldersForCADResponse;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsData;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsOutput;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsPref;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.ExpandGRMRelationsResponse;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.GetAllAttrMappingsResponse;
import com.teamcenter.services.strong.cad._2007_01.DataManagement.RelationAndTypesFilter2;
import com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.CadAttrMappingDefinitionInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.MappedDatasetAttrPropertyInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsResponse;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.AttributeInfo;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.CommitDatasetFileInfo;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsOutput;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsResponse;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.DatasetFileTicketInfo;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.DatasetOutput;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.CreateOrUpdateInput;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.ExtraObjectInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.NamedReferenceObjectInfo;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.internal.store.Store;

public class DataManagementService extends StoreService implements com.teamcenter.services.strong.cad._2007_01.DataManagement
{
	protected DataManagementService(Connection connection)
	{
		super(connection);
	}

	public static DataManagementService getService(Connection connection)
	{
		return new DataManagementService(connection);
	}

	// ---- parts

	/**
	 * Creates or updates each item, its revision and datasets. Items come from itemInput (created unless boReference
	 * names one; revisions and forms from its compound inputs) or from itemRevInput (an existing revision). Datasets
	 * are related to the revision; the files they list get write tickets in the output's commit info.
	 */
	public CreateOrUpdatePartsResponse createOrUpdateParts(PartInfo[] infos, CreateOrUpdatePartsPref pref)
	{
		CreateOrUpdatePartsResponse r = new CreateOrUpdatePartsResponse();
		r.serviceData = new ServiceData();
		List<CreateOrUpdatePartsOutput> out = new ArrayList<>();
		for (int i = 0; i < infos.length; i++) {
			PartInfo p = infos[i];
			ModelObject rev = null;
			ModelObject item = null;
			if (p.itemRevInput != null) {
				rev = p.itemRevInput.itemRevision;
				if (rev == null || store.find(rev.getUid()) == null) {
					error(r.serviceData, rev, p.clientId, i, NO_SUCH_OBJECT, "The revision does not exist.");
					continue;
				}
				item = (ModelObject) rev.get("items_tag");
				setAttributes(rev, p.itemRevInput.attrList);
				changed(r.serviceData, rev);
			} else {
				item = item(r.serviceData, p.itemInput.createOrUpdateInput, p.clientId, i);
				if (item == null) {
					continue;
				}
				for (Map.Entry<String, CreateOrUpdateInput[]> e : p.itemInput.createOrUpdateInput.compoundCreateOrUpdateInput.entrySet()) {
					for (CreateOrUpdateInput in : e.getValue()) {
						if (Store.isA(in.boName, "ItemRevision") || in.boReference != null && Store.isA(typeOf(in.boReference), "ItemRevision")) {
							rev = revision(r.serviceData, item, in);
						} else {
							related(r.serviceData, item, e.getKey(), in);
						}
					}
				}
				if (p.itemInput.folder != null && p.itemInput.createOrUpdateInput.boReference == null) {
					relate(r.serviceData, p.itemInput.folder, item, "contents", null);
				}
				extras(r.serviceData, item, p.itemInput.itemExtraObject);
				if (rev != null) {
					extras(r.serviceData, rev, p.itemInput.itemRevisionExtraObject);
				}
			}
			if (rev == null) {
				error(r.serviceData, item, p.clientId, i, BAD_INPUT, "The part input names no revision.");
				continue;
			}
			CreateOrUpdatePartsOutput o = new CreateOrUpdatePartsOutput();
			o.clientId = p.clientId;
			o.item = (Item) item;
			o.itemRev = (ItemRevision) rev;
			List<DatasetOutput> dsOut = new ArrayList<>();
			for (DatasetInfo d : p.datasetInput) {
				DatasetOutput x = dataset(r.serviceData, rev, d, i);
				if (x != null) {
					dsOut.add(x);
				}
			}
			o.datasetOutput = dsOut.toArray(new DatasetOutput[0]);
			out.add(o);
		}
		r.output = out.toArray(new CreateOrUpdatePartsOutput[0]);
		saved(r.serviceData);
		return r;
	}

	/** The item named by boReference (updated with the values), else a new one with a unique item_id. */
	private ModelObject item(ServiceData sd, CreateOrUpdateInput in, String clientId, int index)
	{
		if (in.boReference != null) {
			ModelObject item = store.find(in.boReference.getUid());
			if (item == null) {
				error(sd, in.boReference, clientId, index, NO_SUCH_OBJECT, "The item does not exist.");
			} else if (apply(sd, item, in, index)) {
				return item;
			}
			return null;
		}
		String id = in.stringProps.get("item_id");
		if (empty(id)) {
			id = nextItemId();
		} else if (store.all("Item").stream().anyMatch(x -> x.get("item_id") != null && ((String) x.get("item_id")).equalsIgnoreCase(in.stringProps.get("item_id")))) {
			error(sd, null, clientId, index, DUPLICATE, "Item id " + id + " is in use.");
			return null;
		}
		if (!Store.isA(in.boName, "Item")) {
			error(sd, null, clientId, index, BAD_INPUT, in.boName + " is not an item type.");
			return null;
		}
		ModelObject item = create(sd, in.boName);
		in.values().forEach(item::set);
		item.set("item_id", id);
		item.set("revision_list", new ArrayList<>());
		changed(sd, item);
		return item;
	}

	/** The revision named by boReference (updated), else a new revision of the item. */
	private ModelObject revision(ServiceData sd, ModelObject item, CreateOrUpdateInput in)
	{
		ModelObject rev = in.boReference;
		if (rev == null) {
			rev = create(sd, in.boName);
			in.values().forEach(rev::set);
			String id = in.stringProps.get("item_revision_id");
			rev.set("item_revision_id", empty(id) ? nextRevisionId(item) : id);
			rev.set("items_tag", item);
			rev.set("item_id", item.get("item_id"));
			if (rev.get("object_name") == null) {
				rev.set("object_name", item.get("object_name"));
			}
			add(item, "revision_list", rev);
			changed(sd, item);
			changed(sd, rev);
		} else {
			apply(sd, rev, in, -1);
		}
		for (Map.Entry<String, CreateOrUpdateInput[]> e : in.compoundCreateOrUpdateInput.entrySet()) {
			for (CreateOrUpdateInput sub : e.getValue()) {
				related(sd, rev, e.getKey(), sub);
			}
		}
		return rev;
	}

	/** Updates (boReference) or creates the object of the input, related to owner by the relation or reference property. */
	private ModelObject related(ServiceData sd, ModelObject owner, String property, CreateOrUpdateInput in)
	{
		ModelObject o = in.boReference;
		if (o == null) {
			o = create(sd, in.boName);
			in.values().forEach(o::set);
			changed(sd, o);
			if (Store.isA(property, "ImanRelation")) {
				relate(sd, owner, o, property, null);
			} else {
				owner.set(property, o);
				changed(sd, owner);
			}
		} else {
			apply(sd, o, in, -1);
		}
		return o;
	}

	private void extras(ServiceData sd, ModelObject owner, ExtraObjectInfo[] extras)
	{
		for (ExtraObjectInfo x : extras) {
			related(sd, owner, x.relationTypeName, x.createOrUpdateInput);
		}
	}

	/** Writes the input's values to the object unless someone else holds it checked out. */
	private boolean apply(ServiceData sd, ModelObject o, PropertyMaps in, int index)
	{
		ModelObject holder = (ModelObject) o.get("checked_out_user");
		if (holder != null && holder != user()) {
			error(sd, o, null, index, RESERVED, o + " is checked out by " + str(holder, "user_id") + ".");
			return false;
		}
		in.values().forEach(o::set);
		changed(sd, o);
		return true;
	}

	private static void setAttributes(ModelObject o, AttributeInfo[] attributes)
	{
		for (AttributeInfo a : attributes) {
			PropertyDescription d = o.getTypeObject().getPropDesc(a.name);
			o.set(a.name, d != null && d.isArray() ? new ArrayList<>(List.of(a.values)) : a.values.length > 0 ? a.values[0] : null);
		}
	}

	/** Creates or updates one dataset of the revision; its files get write tickets. */
	private DatasetOutput dataset(ServiceData sd, ModelObject rev, DatasetInfo d, int index)
	{
		CreateOrUpdateInput in = d.createOrUpdateInput;
		ModelObject ds = d.dataset != null ? d.dataset : in.boReference;
		if (ds == null) {
			String type = empty(in.boName) ? d.type : in.boName;
			if (!Store.isA(type, "Dataset")) {
				error(sd, rev, d.clientId, index, BAD_INPUT, type + " is not a dataset type.");
				return null;
			}
			ds = create(sd, type);
			ds.set("ref_list", new ArrayList<>());
			ds.set("ref_names", new ArrayList<>());
			ds.set("revision_number", 1);
		} else if (store.find(ds.getUid()) == null) {
			error(sd, ds, d.clientId, index, NO_SUCH_OBJECT, "The dataset does not exist.");
			return null;
		} else if (d.createNewVersion) {
			ds.set("revision_number", (ds.get("revision_number") instanceof Integer ? (Integer) ds.get("revision_number") : 0) + 1);
		}
		if (!apply(sd, ds, in, index)) {
			return null;
		}
		if (!empty(d.name)) {
			ds.set("object_name", d.name);
		}
		setAttributes(ds, d.mappingAttributes);
		String relation = empty(d.itemRevRelationName) ? "IMAN_specification" : d.itemRevRelationName;
		if (!refs(rev, relation).contains(ds)) {
			relate(sd, rev, ds, relation, null);
		}
		ds.set("item_revision", rev);
		for (NamedReferenceObjectInfo nr : d.namedReferenceObjectInfos) {
			namedReference(sd, ds, nr);
		}
		extras(sd, ds, d.extraObject);
		changed(sd, ds);
		DatasetOutput o = new DatasetOutput();
		o.clientId = d.clientId;
		o.dataset = (Dataset) ds;
		if (d.datasetFileInfos.length > 0) {
			CommitDatasetFileInfo c = new CommitDatasetFileInfo();
			c.dataset = (Dataset) ds;
			c.datasetFileTicketInfos = new DatasetFileTicketInfo[d.datasetFileInfos.length];
			for (int k = 0; k < d.datasetFileInfos.length; k++) {
				c.datasetFileTicketInfos[k] = new DatasetFileTicketInfo();
				c.datasetFileTicketInfos[k].datasetFileInfo = d.datasetFileInfos[k];
				c.datasetFileTicketInfos[k].ticket = store.writeTicket();
			}
			o.commitInfo = new CommitDatasetFileInfo[] { c };
		}
		return o;
	}

	/** An object held by the dataset as a named reference: the one of that name is updated, else one is created. */
	@SuppressWarnings("unchecked")
	private void namedReference(ServiceData sd, ModelObject ds, NamedReferenceObjectInfo nr)
	{
		List<ModelObject> files = refs(ds, "ref_list");
		List<Object> names = ds.get("ref_names") instanceof List ? (List<Object>) ds.get("ref_names") : new ArrayList<>();
		int k = names.indexOf(nr.namedReferenceName);
		if (k >= 0 && k < files.size()) {
			apply(sd, files.get(k), nr.createOrUpdateInput, -1);
			return;
		}
		ModelObject o = create(sd, nr.createOrUpdateInput.boName);
		nr.createOrUpdateInput.values().forEach(o::set);
		changed(sd, o);
		files.add(o);
		names = new ArrayList<>(names);
		names.add(nr.namedReferenceName);
		ds.set("ref_list", files);
		ds.set("ref_names", names);
	}

	// ---- relations and folders

	/** Updates the user data of the given relations; creates the others. */
	public CreateOrUpdateRelationsResponse createOrUpdateRelations(CreateOrUpdateRelationsInfo[] infos, boolean sync,
			CreateOrUpdateRelationsPref pref)
	{
		CreateOrUpdateRelationsResponse r = new CreateOrUpdateRelationsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			CreateOrUpdateRelationsInfo in = infos[i];
			if (in.relation != null) {
				ModelObject rel = store.find(in.relation.getUid());
				if (rel == null) {
					error(r.serviceData, in.relation, null, i, NO_SUCH_OBJECT, "The relation does not exist.");
					continue;
				}
				rel.set("user_data", in.userData);
				changed(r.serviceData, rel);
			} else if (in.primaryObject == null || in.secondaryObject == null || !Store.isA(in.relationType, "ImanRelation")) {
				error(r.serviceData, in.primaryObject, null, i, BAD_INPUT,
						"A relation needs a primary object, a secondary object and a relation type.");
			} else {
				relate(r.serviceData, in.primaryObject, in.secondaryObject, in.relationType, in.userData);
			}
		}
		saved(r.serviceData);
		return r;
	}

	/** The secondary objects related to each object, per relation type passing the filters (none: all). */
	@Override
	public ExpandGRMRelationsResponse expandGRMRelations(ModelObject[] objects, ExpandGRMRelationsPref pref)
	{
		ExpandGRMRelationsResponse r = new ExpandGRMRelationsResponse();
		r.serviceData = new ServiceData();
		r.output = new ExpandGRMRelationsOutput[objects.length];
		for (int i = 0; i < objects.length; i++) {
			r.output[i] = new ExpandGRMRelationsOutput();
			List<ExpandGRMRelationsData> data = new ArrayList<>();
			for (String type : relationTypes(objects[i], pref.info)) {
				ExpandGRMRelationsData d = new ExpandGRMRelationsData();
				d.relationName = type;
				d.otherSideObjects = secondaries(objects[i], type, objectTypes(pref.info, type)).toArray(new ModelObject[0]);
				data.add(d);
			}
			r.output[i].otherSideObjData = data.toArray(new ExpandGRMRelationsData[0]);
		}
		return r;
	}

	/** The relation types the filters name, or all types the object has relations of. */
	private List<String> relationTypes(ModelObject o, RelationAndTypesFilter2[] filters)
	{
		List<String> l = new ArrayList<>();
		for (RelationAndTypesFilter2 f : filters) {
			if (!l.contains(f.relationName)) {
				l.add(f.relationName);
			}
		}
		if (l.isEmpty()) {
			for (ModelObject rel : relations(o, null, null)) {
				if (!l.contains(typeOf(rel))) {
					l.add(typeOf(rel));
				}
			}
		}
		return l;
	}

	private static String[] objectTypes(RelationAndTypesFilter2[] filters, String relation)
	{
		for (RelationAndTypesFilter2 f : filters) {
			if (f.relationName.equals(relation)) {
				return f.objectTypeNames;
			}
		}
		return new String[0];
	}

	private List<ModelObject> secondaries(ModelObject o, String relation, String[] types)
	{
		List<ModelObject> l = new ArrayList<>();
		for (ModelObject rel : relations(o, null, relation)) {
			ModelObject s = (ModelObject) rel.get("secondary_object");
			boolean ok = types.length == 0;
			for (String t : types) {
				ok |= Store.isA(typeOf(s), t);
			}
			if (ok) {
				l.add(s);
			}
		}
		return l;
	}

	/** The subfolders, items (with revisions and their datasets) and revisions in each folder. */
	@Override
	public ExpandFoldersForCADResponse expandFoldersForCAD(Folder[] folders, ExpandFolderForCADPref pref)
	{
		ExpandFoldersForCADResponse r = new ExpandFoldersForCADResponse();
		r.serviceData = new ServiceData();
		r.output = new ExpandFoldersForCADOutput[folders.length];
		for (int i = 0; i < folders.length; i++) {
			ExpandFoldersForCADOutput o = r.output[i] = new ExpandFoldersForCADOutput();
			if (folders[i] == null || store.find(folders[i].getUid()) == null) {
				error(r.serviceData, folders[i], null, i, NO_SUCH_OBJECT, "The folder does not exist.");
				continue;
			}
			List<Folder> sub = new ArrayList<>();
			List<ExpandFoldersForCADItemOutput> items = new ArrayList<>();
			List<ExpandFoldersForCADItemRevOutput> revs = new ArrayList<>();
			for (ModelObject c : refs(folders[i], "contents")) {
				r.serviceData.addPlainObject(c);
				if (c instanceof Folder) {
					sub.add((Folder) c);
				} else if (c instanceof Item) {
					ExpandFoldersForCADItemOutput io = new ExpandFoldersForCADItemOutput();
					io.outputItem = (Item) c;
					List<ModelObject> rl = refs(c, "revision_list");
					List<ExpandFoldersForCADItemRevOutput> ro = new ArrayList<>();
					for (ModelObject rev : pref.latestNRevs > 0 ? rl.subList(Math.max(0, rl.size() - pref.latestNRevs), rl.size()) : rl) {
						ro.add(revisionOutput(r.serviceData, rev, pref));
					}
					io.itemRevsOutput = ro.toArray(new ExpandFoldersForCADItemRevOutput[0]);
					items.add(io);
				} else if (c instanceof ItemRevision) {
					revs.add(revisionOutput(r.serviceData, c, pref));
				}
			}
			o.fstlvlFolders = sub.toArray(new Folder[0]);
			o.itemsOutput = items.toArray(new ExpandFoldersForCADItemOutput[0]);
			o.itemRevsOutput = revs.toArray(new ExpandFoldersForCADItemRevOutput[0]);
		}
		return r;
	}

	private ExpandFoldersForCADItemRevOutput revisionOutput(ServiceData sd, ModelObject rev, ExpandFolderForCADPref pref)
	{
		ExpandFoldersForCADItemRevOutput o = new ExpandFoldersForCADItemRevOutput();
		o.outputItemRevs = (ItemRevision) rev;
		sd.addPlainObject(rev);
		List<Dataset> ds = new ArrayList<>();
		for (String type : relationTypes(rev, pref.info)) {
			for (ModelObject s : secondaries(rev, type, objectTypes(pref.info, type))) {
				if (s instanceof Dataset && !ds.contains(s)) {
					ds.add((Dataset) s);
					sd.addPlainObject(s);
				}
			}
		}
		o.outputDatasets = ds.toArray(new Dataset[0]);
		return o;
	}

	// ---- attribute mappings

	/** Every CAD attribute mapping definition of the store, with the property its last part names. */
	public GetAllAttrMappingsResponse getAllAttrMappings()
	{
		GetAllAttrMappingsResponse r = new GetAllAttrMappingsResponse();
		r.serviceData = new ServiceData();
		List<AttrMappingInfo> l = new ArrayList<>();
		for (ModelObject def : store.all("CadAttrMappingDefinition")) {
			AttrMappingInfo info = new AttrMappingInfo();
			info.cadAttrMappingDefinition = (CadAttrMappingDefinition) def;
			List<ModelObject> parts = refs(def, "mapping_parts");
			String type = str(def, "dataset_type_name");
			for (ModelObject part : parts) {
				if (part.get("type_name") != null) {
					type = str(part, "type_name");
				}
			}
			info.propDesc.propName = parts.isEmpty() ? "" : str(parts.get(parts.size() - 1), "property_name");
			PropertyDescription d = connection.getClientMetaModel().getType(type) == null ? null
					: connection.getClientMetaModel().getType(type).getPropDesc(info.propDesc.propName);
			info.propDesc.displayName = d == null ? info.propDesc.propName : d.getUiName();
			info.propDesc.propValueType = d == null ? 8 : d.getType();
			info.propDesc.isArray = d != null && d.isArray();
			info.propDesc.maxLength = -1;
			r.serviceData.addPlainObject(def);
			l.add(info);
		}
		r.attrMappingInfos = l.toArray(new AttrMappingInfo[0]);
		return r;
	}

	/**
	 * Follows each definition's parts from the dataset (else the revision): a GRM part (type_name) goes to the object of
	 * that type related to it, first the primary of a relation whose secondary it is (a dataset's own revision), else
	 * the secondary of one whose primary it is (an assembly's dataset is also the primary of its components'
	 * revisions); a property part (property_name) to the object it references; the last part names the property. The
	 * result is keyed by the definition info's client id.
	 */
	public ResolveAttrMappingsResponse resolveAttrMappings(ResolveAttrMappingsInfo[] infos)
	{
		ResolveAttrMappingsResponse r = new ResolveAttrMappingsResponse();
		r.serviceData = new ServiceData();
		for (ResolveAttrMappingsInfo in : infos) {
			for (int k = 0; k < in.mappingDefinitionInfos.length; k++) {
				CadAttrMappingDefinitionInfo di = in.mappingDefinitionInfos[k];
				ModelObject at = in.dataset != null ? in.dataset : in.itemRev;
				List<ModelObject> parts = refs(di.cadAttrMappingDefinition, "mapping_parts");
				String property = "";
				for (int p = 0; p < parts.size() && at != null; p++) {
					ModelObject part = parts.get(p);
					if (part.get("type_name") != null) {
						ModelObject next = null;
						List<ModelObject> rels = relations(null, at, null);
						rels.addAll(relations(at, null, null));
						for (ModelObject rel : rels) {
							ModelObject s = (ModelObject) rel.get(rel.get("primary_object") == at ? "secondary_object" : "primary_object");
							if (next == null && Store.isA(typeOf(s), str(part, "type_name"))) {
								next = s;
							}
						}
						at = next;
					} else if (p == parts.size() - 1) {
						property = str(part, "property_name");
					} else {
						Object v = at.get(str(part, "property_name"));
						at = v instanceof ModelObject ? (ModelObject) v : null;
					}
				}
				if (at == null || property.isEmpty()) {
					error(r.serviceData, di.cadAttrMappingDefinition, di.clientId, k, NO_SUCH_OBJECT,
							"The mapping " + str(di.cadAttrMappingDefinition, "attr_title") + " leads to no property.");
					continue;
				}
				MappedDatasetAttrPropertyInfo m = new MappedDatasetAttrPropertyInfo();
				m.cadAttrMappingDefinition = di.cadAttrMappingDefinition;
				m.resolvedObject = at;
				m.resolvedPropertyName = property;
				if (!at.isLoaded(property)) {
					at.set(property, null);
				}
				r.serviceData.addPlainObject(at);
				r.resolvedMappingsMap.put(di.clientId, m);
			}
		}
		return r;
	}
}
