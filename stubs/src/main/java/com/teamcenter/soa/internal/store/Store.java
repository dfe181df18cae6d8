// Stand-in for the PLM server's SOA client API (not the real one): the in-process object store.
package com.teamcenter.soa.internal.store;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * All business objects, kept in memory and saved as one properties file per object (uid.obj) in the
 * folder named by the system property plm.store.dir (default target/plm-store); file contents in files/.
 * A store without users is seeded from users.txt in that folder, else from the shipped plm-users.txt
 * (see stubs/README.md).
 */
public final class Store {
	private static Store instance;
	private static final Map<String, String> PARENTS = new HashMap<>();
	private static final Map<String, String[]> TYPES = new HashMap<>();

	private final File dir;
	private final Map<String, ModelObject> objects = new LinkedHashMap<>();
	private final List<String> deleted = new ArrayList<>();

	static {
		for (String line : lines(Store.class.getResourceAsStream("/plm-types.txt"))) {
			String[] t = line.split("\\s*\\|\\s*");
			PARENTS.put(t[0], t.length > 1 && !t[1].isEmpty() ? t[1] : null);
			TYPES.put(t[0], t);
		}
	}

	private Store(File dir) {
		this.dir = dir;
	}

	/** The store of the folder that plm.store.dir names now, loaded from it on first use. */
	public static synchronized Store get() {
		File dir = new File(System.getProperty("plm.store.dir", "target/plm-store"));
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new Store(dir);
			instance.load();
		}
		return instance;
	}

	/** True when type is ancestor or one of its subtypes. */
	public static boolean isA(String type, String ancestor) {
		for (String t = type; t != null; t = PARENTS.get(t)) {
			if (t.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** The parent type, null for a root or unknown type. */
	public static String parentOf(String type) {
		return PARENTS.get(type);
	}

	/** The columns of the type's line in plm-types.txt (name, parent, properties, constants), null if unknown. */
	public static String[] typeColumns(String type) {
		return TYPES.get(type);
	}

	public File getDir() {
		return dir;
	}

	public synchronized ModelObject create(String type) {
		return put(UUID.randomUUID().toString().replace("-", "").substring(0, 14), type);
	}

	public synchronized ModelObject find(String uid) {
		return uid == null ? null : objects.get(uid);
	}

	public synchronized List<ModelObject> all(String type) {
		List<ModelObject> l = new ArrayList<>();
		for (ModelObject o : objects.values()) {
			if (isA(o.getTypeObject().getName(), type)) {
				l.add(o);
			}
		}
		return l;
	}

	public synchronized void delete(ModelObject o) {
		if (objects.remove(o.getUid()) != null) {
			deleted.add(o.getUid());
		}
	}

	public File fileOf(ModelObject imanFile) {
		return new File(new File(dir, "files"), imanFile.getUid());
	}

	/** A new write ticket: FileCacheProxy uploads to it, FileManagementService.commitDatasetFiles reads it. */
	public String writeTicket() {
		return "W" + UUID.randomUUID().toString().replace("-", "");
	}

	/** The read ticket of an ImanFile's content. */
	public String readTicket(ModelObject imanFile) {
		return "R" + imanFile.getUid();
	}

	/** The file a ticket names: the stored content (read ticket) or the uploaded file (write ticket). */
	public File ticketFile(String ticket) {
		if (ticket != null && ticket.startsWith("R") && find(ticket.substring(1)) != null) {
			return fileOf(find(ticket.substring(1)));
		}
		return new File(new File(dir, "upload"), String.valueOf(ticket).replaceAll("[^A-Za-z0-9]", "_"));
	}

	public synchronized void save() {
		dir.mkdirs();
		for (String uid : deleted) {
			new File(dir, uid + ".obj").delete();
			new File(new File(dir, "files"), uid).delete();
		}
		deleted.clear();
		for (ModelObject o : objects.values()) {
			Properties p = new Properties();
			p.setProperty("@type", o.getTypeObject().getName());
			for (String name : o.getPropertyNames()) {
				Object v = o.get(name);
				if (v instanceof List) {
					List<?> l = (List<?>) v;
					p.setProperty(name, "L:" + l.size());
					for (int i = 0; i < l.size(); i++) {
						p.setProperty(name + "#" + i, encode(l.get(i)));
					}
				} else {
					p.setProperty(name, encode(v));
				}
			}
			try (OutputStream out = new FileOutputStream(new File(dir, o.getUid() + ".obj"))) {
				p.store(out, null);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private ModelObject put(String uid, String type) {
		ModelObject o = newInstance(uid, type);
		objects.put(uid, o);
		return o;
	}

	/** An object of the strong class for the type (or its nearest parent that has one), not stored. */
	public static ModelObject newInstance(String uid, String type) {
		ModelObject o = null;
		for (String t = type; o == null && t != null; t = PARENTS.get(t)) {
			try {
				o = (ModelObject) Class.forName("com.teamcenter.soa.client.model.strong." + t.replace(' ', '_'))
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// no strong class for this type: try its parent
			}
		}
		if (o == null) {
			o = new ModelObject();
		}
		o.init(uid, type);
		return o;
	}

	private void load() {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".obj"));
		Map<ModelObject, Properties> read = new HashMap<>();
		for (File f : files == null ? new File[0] : files) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			read.put(put(f.getName().substring(0, f.getName().length() - 4), p.getProperty("@type")), p);
		}
		for (Map.Entry<ModelObject, Properties> e : read.entrySet()) {
			Properties p = e.getValue();
			for (String name : p.stringPropertyNames()) {
				String v = p.getProperty(name);
				if (name.startsWith("@") || name.contains("#")) {
					continue;
				}
				if (v.startsWith("L:")) {
					List<Object> l = new ArrayList<>();
					for (int i = 0; i < Integer.parseInt(v.substring(2)); i++) {
						l.add(decode(p.getProperty(name + "#" + i)));
					}
					e.getKey().set(name, l);
				} else {
					e.getKey().set(name, decode(v));
				}
			}
		}
		if (all("User").isEmpty()) {
			seed();
		}
	}

	/**
	 * Lines "site | name | server version", "volume | name" (file volume), "user | id | password | group/role, group/role ..." (no user for a blank id; the first pair is
	 * the default group), "preference | name | value, value ..." (site preferences) and "attrmap | title | dataset type |
	 * type | property" (a CAD attribute mapping definition: from the dataset to the related object of that type, then
	 * its property).
	 */
	private void seed() {
		File own = new File(dir, "users.txt");
		InputStream in;
		try {
			in = own.isFile() ? new FileInputStream(own) : Store.class.getResourceAsStream("/plm-users.txt");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, ModelObject> named = new HashMap<>();
		for (String line : lines(in)) {
			String[] t = line.split("\\s*\\|\\s*");
			if (t[0].equals("site")) {
				named("Site", "name", t[1]).set("server_version", t[2]);
			} else if (t[0].equals("preference")) {
				ModelObject pref = create("Preference");
				pref.set("name", t[1]);
				pref.set("scope", "site");
				pref.set("user", null);
				pref.set("values", new ArrayList<Object>(Arrays.asList(t.length > 2 ? t[2].split("\\s*,\\s*") : new String[0])));
			} else if (t[0].equals("volume")) {
				named("ImanVolume", "volume_name", t[1]);
			} else if (t[0].equals("user") && !t[1].isEmpty()) {
				seedUser(t[1], t[2], t[3].split("\\s*,\\s*"), named);
			} else if (t[0].equals("attrmap")) {
				ModelObject grm = create("CadAttrMappingDefPartGRM");
				grm.set("type_name", t[3]);
				ModelObject prop = create("CadAttrMappingDefPartProp");
				prop.set("property_name", t[4]);
				ModelObject def = create("CadAttrMappingDefinition");
				def.set("attr_title", t[1]);
				def.set("dataset_type_name", t[2]);
				def.set("item_type_name", "");
				def.set("mapping_type", 1);
				def.set("is_hard_coded", false);
				def.set("mapping_parts", new ArrayList<Object>(Arrays.asList(grm, prop)));
			}
		}
		save();
	}

	private void seedUser(String id, String password, String[] groupRoles, Map<String, ModelObject> named) {
		ModelObject user = named("User", "user_id", id);
		user.set("user_name", id);
		user.set("password", password);
		user.set("assignable_projects", new ArrayList<>());
		ModelObject home = named("Folder", "object_name", "Home");
		home.set("owning_user", user);
		user.set("home_folder", home);
		ModelObject newstuff = named("Newstuff Folder", "object_name", "Newstuff");
		newstuff.set("owning_user", user);
		newstuff.set("contents", new ArrayList<>());
		home.set("contents", new ArrayList<Object>(Arrays.asList(newstuff)));
		user.set("newstuff_folder", newstuff);
		for (String pair : groupRoles) {
			String[] gr = pair.split("/");
			ModelObject group = named.computeIfAbsent("Group:" + gr[0], k -> named("Group", "name", gr[0]));
			group.set("display_name", gr[0]);
			group.set("object_full_name", gr[0]);
			ModelObject role = named.computeIfAbsent("Role:" + gr[1], k -> named("Role", "role_name", gr[1]));
			role.set("object_name", gr[1]);
			ModelObject member = named("GroupMember", "object_string", gr[0] + "/" + gr[1] + "/" + id);
			member.set("user", user);
			member.set("group", group);
			member.set("role", role);
			member.set("the_group", group);
			if (!user.isLoaded("default_group")) {
				user.set("default_group", group);
			}
		}
	}

	private ModelObject named(String type, String prop, String name) {
		ModelObject o = create(type);
		o.set(prop, name);
		o.set("object_string", name);
		return o;
	}

	private static List<String> lines(InputStream in) {
		List<String> l = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					l.add(line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return l;
	}

	private static String encode(Object v) {
		if (v == null) {
			return "n:";
		} else if (v instanceof ModelObject) {
			return "r:" + ((ModelObject) v).getUid();
		} else if (v instanceof Calendar) {
			return "c:" + ((Calendar) v).getTimeInMillis();
		} else if (v instanceof Integer) {
			return "i:" + v;
		} else if (v instanceof Double) {
			return "d:" + v;
		} else if (v instanceof Boolean) {
			return "b:" + v;
		}
		return "s:" + v;
	}

	private Object decode(String s) {
		String v = s.substring(2);
		switch (s.charAt(0)) {
		case 'n':
			return null;
		case 'r':
			return objects.get(v);
		case 'c':
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(v));
			return c;
		case 'i':
			return Integer.valueOf(v);
		case 'd':
			return Double.valueOf(v);
		case 'b':
			return Boolean.valueOf(v);
		default:
			return v;
		}
	}
}
