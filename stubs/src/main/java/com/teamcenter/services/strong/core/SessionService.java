// Stand-in for the PLM server's SOA client API (not the real one): the session service, logging in against
// the users, groups and roles of the store and keeping the session state of its connection. Like the licence
// service, it has no licences: every licence action is refused.
package com.teamcenter.services.strong.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.ImanVolume;
import com.teamcenter.soa.client.model.strong.Role;
import com.teamcenter.soa.client.model.strong.Site;
import com.teamcenter.soa.client.model.strong.TC_Project;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.internal.store.Store;

/** One per connection. Session state values are kept on the connection's UserSession object. */
public class SessionService implements com.teamcenter.services.strong.core._2006_03.Session,
		com.teamcenter.services.strong.core._2007_01.Session, com.teamcenter.services.strong.core._2007_12.Session,
		com.teamcenter.services.strong.core._2008_03.Session, com.teamcenter.services.strong.core._2008_06.Session, com.teamcenter.services.strong.core._2011_06.Session {
	/** Error codes of this stand-in. */
	public static final int INVALID_CREDENTIALS = 515001, NOT_LOGGED_IN = 515002, NO_SUCH_OBJECT = 515003,
			UNKNOWN_KEY = 515004;
	private static final Map<Connection, SessionService> SERVICES = new WeakHashMap<>();

	private final Connection connection;
	private ModelObject userSession;
	private boolean refreshPerRequest;

	private SessionService(Connection connection) {
		this.connection = connection;
	}

	public static synchronized SessionService getService(Connection connection) {
		return SERVICES.computeIfAbsent(connection, SessionService::new);
	}

	@Override
	public LoginResponse login(Credentials credentials) throws InvalidCredentialsException {
		Connection.request("Core-2011-06-Session", "login");
		ModelObject user = findUser(credentials.user);
		if (user == null || !String.valueOf(credentials.password).equals(user.get("password"))) {
			throw new InvalidCredentialsException(INVALID_CREDENTIALS, 3, "Invalid user ID or password.");
		}
		return startSession(user, credentials);
	}

	/** There is no sign-on server here: every single sign-on login is refused. */
	@Override
	public LoginResponse loginSSO(Credentials credentials) throws InvalidCredentialsException {
		Connection.request("Core-2011-06-Session", "loginSSO");
		throw new InvalidCredentialsException(INVALID_CREDENTIALS, 3, "No sign-on server: single sign-on is refused.");
	}

	private LoginResponse startSession(ModelObject user, Credentials credentials) throws InvalidCredentialsException {
		ModelObject member = null;
		String group = empty(credentials.group) ? name(user.get("default_group")) : credentials.group;
		for (ModelObject m : members(user)) {
			if (name(m.get("group")).equals(group) && (empty(credentials.role) || name(m.get("role")).equals(credentials.role))) {
				member = m;
				break;
			}
		}
		if (member == null) {
			throw new InvalidCredentialsException(INVALID_CREDENTIALS, 3, "User " + credentials.user
					+ " is not a member of group \"" + group + "\" with role \"" + credentials.role + "\".");
		}
		userSession = Store.newInstance(UUID.randomUUID().toString().replace("-", "").substring(0, 14), "UserSession");
		userSession.set("user", user);
		userSession.set("fnd0groupmember", member);
		connection.setDiscriminator(credentials.descrimator);
		connection.getModelManager().setUserSessionObject(userSession);
		LoginResponse r = new LoginResponse();
		r.serviceData = new ServiceData();
		r.serviceData.addPlainObject(user);
		return r;
	}

	@Override
	public ServiceData logout() throws ServiceException {
		Connection.request("Core-2006-03-Session", "logout");
		session();
		userSession = null;
		connection.getModelManager().setUserSessionObject(null);
		return new ServiceData();
	}

	@Override
	public GetTCSessionInfoResponse getTCSessionInfo() throws ServiceException {
		Connection.request("Core-2007-01-Session", "getTCSessionInfo");
		ModelObject member = (ModelObject) session().get("fnd0groupmember");
		List<ModelObject> sites = Store.get().all("Site");
		GetTCSessionInfoResponse r = new GetTCSessionInfoResponse();
		r.user = (User) userSession.get("user");
		r.group = (Group) member.get("group");
		r.role = (Role) member.get("role");
		r.project = (TC_Project) Store.get().find((String) userSession.get("currentProject"));
		r.tcVolume = (ImanVolume) Store.get().find((String) userSession.get("volume"));
		r.site = sites.isEmpty() ? null : (Site) sites.get(0);
		r.serverVersion = r.site == null ? null : (String) r.site.get("server_version");
		r.extraInfo = new HashMap<>();
		r.serviceData = new ServiceData();
		return r;
	}

	@Override
	public GetGroupMembershipResponse getGroupMembership() throws ServiceException {
		Connection.request("Core-2006-03-Session", "getGroupMembership");
		GetGroupMembershipResponse r = new GetGroupMembershipResponse();
		r.groupMembers = members((ModelObject) session().get("user")).toArray(new GroupMember[0]);
		r.serviceData = new ServiceData();
		return r;
	}

	@Override
	public GetSessionGroupMemberResponse getSessionGroupMember() throws ServiceException {
		Connection.request("Core-2006-03-Session", "getSessionGroupMember");
		GetSessionGroupMemberResponse r = new GetSessionGroupMemberResponse();
		r.groupMember = (GroupMember) session().get("fnd0groupmember");
		r.serviceData = new ServiceData();
		return r;
	}

	@Override
	public ServiceData setSessionGroupMember(GroupMember groupMember) {
		Connection.request("Core-2006-03-Session", "setSessionGroupMember");
		ServiceData sd = new ServiceData();
		if (userSession == null || groupMember == null || groupMember.get("user") != userSession.get("user")) {
			sd.addPartialError(error(groupMember, "The group member is not one of the session user's.", NOT_LOGGED_IN));
		} else {
			userSession.set("fnd0groupmember", groupMember);
			sd.addUpdatedObject(userSession);
		}
		return sd;
	}

	/** Names with an object uid as value (currentProject, volume) must name a stored object. */
	@Override
	public ServiceData setUserSessionState(StateNameValue[] pairs) {
		Connection.request("Core-2007-12-Session", "setUserSessionState");
		ServiceData sd = new ServiceData();
		for (int i = 0; i < pairs.length; i++) {
			boolean isRef = "currentProject".equals(pairs[i].name) || "volume".equals(pairs[i].name);
			if (userSession == null) {
				sd.addPartialError(error(null, "Not logged in.", NOT_LOGGED_IN));
			} else if (isRef && pairs[i].value != null && Store.get().find(pairs[i].value) == null) {
				sd.addPartialError(error(null, "No object " + pairs[i].value + " for " + pairs[i].name, NO_SUCH_OBJECT));
			} else {
				userSession.set(pairs[i].name, pairs[i].value);
			}
		}
		return sd;
	}

	/** Licence actions of a feature: the stand-in grants none, the licence server refuses every action. */
	@Override
	public ConnectResponse connect(String featureId, String action) throws ServiceException {
		Connection.request("Core-2008-03-Session", "connect");
		throw new ServiceException("The server has no licence of feature " + featureId + " (" + action + ").");
	}

	@Override
	public boolean refreshPOMCachePerRequest(boolean refresh) {
		boolean was = refreshPerRequest;
		refreshPerRequest = refresh;
		return was;
	}

	/** Scope "all" finds a preference in any scope; the user's own value wins over the site's. */
	@Override
	public PreferencesResponse getPreferences(String scope, String[] names) throws ServiceException {
		Connection.request("Core-2006-03-Session", "getPreferences");
		ModelObject user = (ModelObject) session().get("user");
		PreferencesResponse r = new PreferencesResponse();
		r.serviceData = new ServiceData();
		for (String name : names) {
			ModelObject found = null;
			for (ModelObject p : Store.get().all("Preference")) {
				boolean own = p.get("user") == null || p.get("user") == user;
				if (name.equals(p.get("name")) && own && ("all".equalsIgnoreCase(scope) || scope.equalsIgnoreCase((String) p.get("scope")))
						&& (found == null || p.get("user") != null)) {
					found = p;
				}
			}
			if (found != null) {
				List<String> values = new ArrayList<>();
				for (Object v : (List<?>) found.get("values")) {
					values.add((String) v);
				}
				r.preferences.put(name, values);
			}
		}
		return r;
	}

	/** Sets the values in the given scope ("user": the session user's own), then saves the store. */
	@Override
	public PreferencesResponse setPreferences(PrefSetting[] settings) throws ServiceException {
		Connection.request("Core-2006-03-Session", "setPreferences");
		ModelObject user = (ModelObject) session().get("user");
		PreferencesResponse r = new PreferencesResponse();
		r.serviceData = new ServiceData();
		for (PrefSetting s : settings) {
			ModelObject owner = "user".equalsIgnoreCase(s.prefScope) ? user : null;
			ModelObject pref = null;
			for (ModelObject p : Store.get().all("Preference")) {
				if (s.prefName.equals(p.get("name")) && s.prefScope.equalsIgnoreCase((String) p.get("scope")) && p.get("user") == owner) {
					pref = p;
				}
			}
			if (pref == null) {
				pref = Store.get().create("Preference");
				pref.set("name", s.prefName);
				pref.set("scope", s.prefScope);
				pref.set("user", owner);
			}
			pref.set("values", new ArrayList<Object>(Arrays.asList(s.prefValues)));
			r.preferences.put(s.prefName, Arrays.asList(s.prefValues));
			r.serviceData.addUpdatedObject(pref);
		}
		Store.get().save();
		return r;
	}

	/** Texts from plm-display-strings.properties; an unknown key answers itself and a partial error. */
	@Override
	public GetDisplayStringsResponse getDisplayStrings(String[] keys) {
		Connection.request("Core-2008-06-Session", "getDisplayStrings");
		Properties texts = new Properties();
		try (InputStream in = SessionService.class.getResourceAsStream("/plm-display-strings.properties")) {
			texts.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		GetDisplayStringsResponse r = new GetDisplayStringsResponse();
		r.serviceData = new ServiceData();
		r.output = new DisplayString[keys.length];
		for (int i = 0; i < keys.length; i++) {
			r.output[i] = new DisplayString();
			r.output[i].key = keys[i];
			r.output[i].value = texts.getProperty(keys[i], keys[i]);
			if (!texts.containsKey(keys[i])) {
				r.serviceData.addPartialError(new ErrorStack(null, keys[i], i, new ErrorValue(UNKNOWN_KEY, 1, "No text for " + keys[i])));
			}
		}
		return r;
	}

	/**
	 * "Library-yyyy-mm-Interface.operation" for each operation of the dated interfaces that the service classes
	 * of this stand-in implement.
	 */
	@Override
	public GetAvailableServicesResponse getAvailableServices() throws ServiceException {
		Connection.request("Core-2006-03-Session", "getAvailableServices");
		TreeSet<String> names = new TreeSet<>();
		for (String className : serviceClassNames()) {
			try {
				for (Class<?> i : Class.forName(className).getInterfaces()) {
					String[] p = i.getName().split("\\.");
					String date = p[p.length - 2];
					if (date.matches("_\\d{4}_\\d{2}")) {
						String lib = Character.toUpperCase(p[p.length - 3].charAt(0)) + p[p.length - 3].substring(1);
						for (Method m : i.getDeclaredMethods()) {
							names.add(lib + "-" + date.substring(1).replace('_', '-') + "-" + i.getSimpleName() + "." + m.getName());
						}
					}
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		GetAvailableServicesResponse r = new GetAvailableServicesResponse();
		r.serviceNames = names.toArray(new String[0]);
		r.serviceData = new ServiceData();
		return r;
	}

	/** The *Service classes under com/teamcenter/services where this class was loaded from. */
	private static List<String> serviceClassNames() {
		List<String> l = new ArrayList<>();
		try {
			Path root = new File(SessionService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
			FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root, (ClassLoader) null);
			Path base = jar == null ? root : jar.getPath("/");
			try (Stream<Path> s = Files.walk(base.resolve("com/teamcenter/services"))) {
				s.map(f -> base.relativize(f).toString().replace('\\', '/'))
						.filter(f -> f.endsWith("Service.class") && !f.contains("$"))
						.forEach(f -> l.add(f.substring(0, f.length() - 6).replace('/', '.')));
			} finally {
				if (jar != null) {
					jar.close();
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		Collections.sort(l);
		return l;
	}

	private ModelObject session() throws InvalidUserException {
		if (userSession == null) {
			throw new InvalidUserException("Not logged in.");
		}
		return userSession;
	}

	private static ModelObject findUser(String userId) {
		for (ModelObject u : Store.get().all("User")) {
			if (u.get("user_id").equals(userId)) {
				return u;
			}
		}
		return null;
	}

	private static List<ModelObject> members(ModelObject user) {
		List<ModelObject> l = new ArrayList<>();
		for (ModelObject m : Store.get().all("GroupMember")) {
			if (m.get("user") == user) {
				l.add(m);
			}
		}
		return l;
	}

	private static String name(Object groupOrRole) {
		ModelObject o = (ModelObject) groupOrRole;
		return o == null ? "" : String.valueOf(o.get(o.get("role_name") != null ? "role_name" : "name"));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static ErrorStack error(ModelObject o, String message, int code) {
		return new ErrorStack(o, null, -1, new ErrorValue(code, 3, message));
	}
}
