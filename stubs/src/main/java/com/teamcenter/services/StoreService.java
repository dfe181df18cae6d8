// Stand-in for the PLM server's SOA client API (not the real one): what the stand-in services share - looking up and
// changing objects of the in-process store, GRM relations, and collecting the ServiceData of a call.
package com.teamcenter.services;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.internal.store.Store;

public abstract class StoreService
{
	/** Error codes of the stand-in services. */
	public static final int NO_SUCH_OBJECT = 214001, BAD_INPUT = 214002, NOT_ALLOWED = 214003, RESERVED = 214004,
			NOT_RESERVED = 214005, DUPLICATE = 214006;

	protected final Connection connection;
	protected final Store store = Store.get();

	protected StoreService(Connection connection)
	{
		this.connection = connection;
	}

	/** The user of the connection's session, null before login. */
	protected ModelObject user()
	{
		ModelObject session = connection == null ? null : connection.getModelManager().getUserSessionObject();
		return session == null ? null : (ModelObject) session.get("user");
	}

	/** The group of the connection's session, null before login. */
	protected ModelObject group()
	{
		ModelObject session = connection == null ? null : connection.getModelManager().getUserSessionObject();
		ModelObject member = session == null ? null : (ModelObject) session.get("fnd0groupmember");
		return member == null ? null : (ModelObject) member.get("group");
	}

	protected static void error(ServiceData sd, ModelObject o, String clientId, int index, int code, String message)
	{
		sd.addPartialError(new ErrorStack(o, clientId, index, new ErrorValue(code, 3, message)));
	}

	/** A new object of the type, owned by the session user, reported as created. */
	protected ModelObject create(ServiceData sd, String type)
	{
		ModelObject o = store.create(type);
		Calendar now = Calendar.getInstance();
		o.set("object_type", type);
		o.set("creation_date", now);
		o.set("owning_user", user());
		o.set("owning_group", group());
		changed(sd, o);
		sd.addCreatedObject(o);
		return o;
	}

	/** Stamps the change (last_mod_date, last_mod_user, timestamp, object_string of named objects, is_modifiable); reports it once. */
	protected void changed(ServiceData sd, ModelObject o)
	{
		Calendar now = Calendar.getInstance();
		o.set("last_mod_date", now);
		o.set("last_mod_user", user());
		o.set("timestamp", Long.toString(System.nanoTime()));
		o.set("is_modifiable", modifiable(o));
		String name = str(o, "object_name");
		if (o.get("item_revision_id") != null) {
			o.set("object_string", str(o, "item_id") + "/" + str(o, "item_revision_id") + ";1-" + name);
		} else if (o.get("item_id") != null) {
			o.set("object_string", str(o, "item_id") + "-" + name);
		} else if (o.get("object_name") != null) {
			o.set("object_string", name);
		}
		for (int i = 0; i < sd.sizeOfCreatedObjects(); i++) {
			if (sd.getCreatedObject(i) == o) {
				return;
			}
		}
		for (int i = 0; i < sd.sizeOfUpdatedObjects(); i++) {
			if (sd.getUpdatedObject(i) == o) {
				return;
			}
		}
		sd.addUpdatedObject(o);
	}

	/** Whether the session user may change the object: owned by the user or the group, not released, not checked out by another. */
	protected boolean modifiable(ModelObject o)
	{
		Object holder = o.get("checked_out_user");
		boolean owner = o.get("owning_user") == null || o.get("owning_user") == user() || group() != null && o.get("owning_group") == group();
		return owner && refs(o, "release_status_list").isEmpty() && (holder == null || holder == user());
	}

	/** Removes the object and every relation it takes part in. */
	protected void delete(ServiceData sd, ModelObject o)
	{
		for (ModelObject r : relations(o, null, null)) {
			store.delete(r);
			sd.addDeletedObject(r.getUid());
		}
		for (ModelObject r : relations(null, o, null)) {
			unrelate(sd, r);
		}
		store.delete(o);
		sd.addDeletedObject(o.getUid());
	}

	/** Writes the store to its folder after a call that changed it. */
	protected ServiceData saved(ServiceData sd)
	{
		store.save();
		return sd;
	}

	protected static String str(ModelObject o, String prop)
	{
		Object v = o == null ? null : o.get(prop);
		return v == null ? "" : v instanceof ModelObject ? ((ModelObject) v).getUid() : v.toString();
	}

	protected static String typeOf(ModelObject o)
	{
		return o.getTypeObject().getName();
	}

	/** The objects of a reference list property (a copy). */
	@SuppressWarnings("unchecked")
	protected static List<ModelObject> refs(ModelObject o, String prop)
	{
		List<ModelObject> l = new ArrayList<>();
		Object v = o == null ? null : o.get(prop);
		if (v instanceof List) {
			for (Object e : (List<Object>) v) {
				if (e instanceof ModelObject) {
					l.add((ModelObject) e);
				}
			}
		} else if (v instanceof ModelObject) {
			l.add((ModelObject) v);
		}
		return l;
	}

	/** Adds a value to a list property (once). */
	protected static void add(ModelObject o, String prop, ModelObject v)
	{
		List<ModelObject> l = refs(o, prop);
		if (!l.contains(v)) {
			l.add(v);
		}
		o.set(prop, l);
	}

	protected static void remove(ModelObject o, String prop, ModelObject v)
	{
		List<ModelObject> l = refs(o, prop);
		if (l.remove(v)) {
			o.set(prop, l);
		}
	}

	/** Relations of the type (or subtype; null: any) between primary and secondary (null: any). */
	protected List<ModelObject> relations(ModelObject primary, ModelObject secondary, String type)
	{
		List<ModelObject> l = new ArrayList<>();
		for (ModelObject r : store.all(type == null ? "ImanRelation" : type)) {
			if ((primary == null || r.get("primary_object") == primary)
					&& (secondary == null || r.get("secondary_object") == secondary)) {
				l.add(r);
			}
		}
		return l;
	}

	/**
	 * Relates secondary to primary: a relation object when type is a relation type (the secondary is also listed in
	 * the primary's property of that name), else only that property (for example a folder's contents).
	 */
	protected ModelObject relate(ServiceData sd, ModelObject primary, ModelObject secondary, String type, ModelObject userData)
	{
		ModelObject r = null;
		if (Store.isA(type, "ImanRelation")) {
			List<ModelObject> old = relations(primary, secondary, type);
			r = old.isEmpty() ? create(sd, type) : old.get(0);
			r.set("primary_object", primary);
			r.set("secondary_object", secondary);
			r.set("relation_type", type);
			r.set("user_data", userData);
			changed(sd, r);
		}
		add(primary, type, secondary);
		changed(sd, primary);
		return r;
	}

	protected void unrelate(ServiceData sd, ModelObject relation)
	{
		ModelObject primary = (ModelObject) relation.get("primary_object");
		if (primary != null) {
			remove(primary, typeOf(relation), (ModelObject) relation.get("secondary_object"));
			changed(sd, primary);
		}
		store.delete(relation);
		sd.addDeletedObject(relation.getUid());
	}

	/** True when the value matches the pattern, case-insensitively; * and ? are wildcards. */
	protected static boolean matches(String value, String pattern)
	{
		String re = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
		return value != null && Pattern.compile(re, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	protected static boolean empty(String s)
	{
		return s == null || s.isEmpty();
	}

	/** The highest item id handed out by generateItemIdsAndInitialRevisionIds in this process. */
	protected static long issuedItemId;

	/** The next free numeric item id (six digits), above those handed out already. */
	protected String nextItemId()
	{
		long max = issuedItemId;
		for (ModelObject i : store.all("Item")) {
			String id = str(i, "item_id");
			if (id.matches("\\d{1,18}")) {
				max = Math.max(max, Long.parseLong(id));
			}
		}
		return String.format("%06d", max + 1);
	}

	/** The revision id after the item's highest: numbers count up keeping their width, letters run A..Z, AA.. */
	protected static String nextRevisionId(ModelObject item)
	{
		String last = null;
		for (ModelObject rev : refs(item, "revision_list")) {
			String id = str(rev, "item_revision_id");
			if (last == null || id.length() > last.length() || id.length() == last.length() && id.compareTo(last) > 0) {
				last = id;
			}
		}
		if (last == null || last.isEmpty()) {
			return "A";
		}
		if (last.matches("\\d+")) {
			return String.format("%0" + last.length() + "d", Long.parseLong(last) + 1);
		}
		char[] c = last.toUpperCase().toCharArray();
		for (int k = c.length - 1; k >= 0; k--) {
			if (c[k] < 'Z') {
				c[k]++;
				return new String(c);
			}
			c[k] = 'A';
		}
		return "A" + new String(c);
	}

	protected static boolean isPrecise(ModelObject rule)
	{
		return refs(rule, "entry_list").stream().anyMatch(e -> "CFMPreciseEntry".equals(typeOf(e)));
	}

	/** The revision the rule selects: released rules the latest released one, others the latest one; precise rules the given one. */
	protected static ModelObject configured(ModelObject item, ModelObject rule, ModelObject precise)
	{
		if (precise != null && (rule == null || isPrecise(rule))) {
			return precise;
		}
		List<ModelObject> revs = refs(item, "revision_list");
		boolean released = rule != null && str(rule, "object_name").toLowerCase().contains("released");
		for (int i = revs.size() - 1; i >= 0; i--) {
			if (!released || !refs(revs.get(i), "release_status_list").isEmpty()) {
				return revs.get(i);
			}
		}
		return null;
	}
}
