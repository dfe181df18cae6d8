/*
 * Answers questions about the TCCS environments that the Teamcenter SOA client can see: their
 * names, which ones offer single sign-on, and their SSO application id and endpoint. Every lookup
 * goes through getTccsEnvironments, which first calls loadClientProperties so that the
 * queryForTCCS and tccsVersionFilter settings are read once before Connection is queried. The
 * environment lists themselves are not cached, so each call queries again. Each public method
 * catches NoClassDefFoundError, logs an info message and returns its default of null or false, so
 * callers keep working when the TCCS classes are not on the class path.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.net.tcserverproxy.admin.Environment;
import com.teamcenter.soa.client.Connection;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SOATccsHelper {
	private static final String _infoClassMessage = "No TCCS class files found. Assuming no TCCS; probably Teamcenter 8.3";

	/**
	 * Read from the client properties. When empty, all environments are listed; otherwise only the
	 * environments for this filter value are requested.
	 */
	private static String _tccsVersionFilter = null;
	/**
	 * Becomes false only when the properties set queryForTCCS to false, in any case. Then
	 * getTccsEnvironments returns null, and every query reports that there is no TCCS.
	 */
	private static boolean _queryForTCCS = true;
	/**
	 * Set after the first load attempt, even a failed one, so the properties file is read at most
	 * once per class loading.
	 */
	private static boolean _alreadyLoadedClientProperties = false;

	private SOATccsHelper() {
	}

	// TCCS-related methods
	public static String[] tccsEnvironmentNames() {
		// Uses two passes: the first counts the non-null environments so the array is sized
		// exactly, and the second copies their names. If there are none, the result stays null
		// rather than an empty array.
		String[] result = null;
		try {
			ArrayList<Environment> envs = getTccsEnvironments();
			if (envs != null) {
				int totalCountNames = 0;
				Environment env;
				Iterator<Environment> iter = envs.iterator();
				while (iter.hasNext()) {
					env = iter.next();
					if (env != null)
						totalCountNames++;
				}
				if (totalCountNames > 0) {
					result = new String[totalCountNames];
					iter = envs.iterator();
					int counter = 0;
					while (iter.hasNext()) {
						env = iter.next();
						if (env != null) {
							result[counter] = env.getName();
							counter++;
						}
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static String tccsEnvironmentSSOAppIds(String name) {
		String result = null;
		try {
			Environment env = getEnvironment(name);
			// An environment without an "sso" service gives null.
			if (env != null && env.getService("sso") != null) {
				result =  env.getService("sso").getProperty("id");
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static Environment getEnvironment(String name) {
		Environment result = null;
		try {
			ArrayList<Environment> envs = getTccsEnvironments();
			if (envs != null) {
				Environment env;
				Iterator<Environment> iter = envs.iterator();
				while (iter.hasNext()) {
					env = iter.next();
					// Names are matched case-sensitively, and the first match wins.
					if (env != null && env.getName().equals(name)) {
						result = env;
						break;
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static boolean isTccsConnection() {
		boolean result = false;
		try {
			ArrayList<Environment> envs = getTccsEnvironments();
			if (envs != null && envs.size() > 0) {
				result = true;
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static boolean isTccsSSOOnlyConnection() {
		boolean onlyOneTccsEnvironment = false;
		boolean foundTccsSSOEnvironment = false;
		try {
			ArrayList<Environment> envs = getTccsEnvironments();
			if (envs != null) {
				// Together with the SSO check below, this is true only when the single listed
				// environment is itself an SSO environment.
				if (envs.size() == 1)
					onlyOneTccsEnvironment = true;
				foundTccsSSOEnvironment = isTccsSSOInEnvironments(envs);
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return onlyOneTccsEnvironment && foundTccsSSOEnvironment;
	}

	public static boolean isTccsWithSSOConnection() {
		boolean result = false;
		try {
			ArrayList<Environment> envs = getTccsEnvironments();
			result = isTccsSSOInEnvironments(envs);
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static boolean isSSOEnvironment(Environment env) {
		boolean result = false;
		try {
			if (env != null) {
				// An environment counts as SSO only if its sso service exists and carries an id
				// property.
				if (env.getService("sso") != null && env.getService("sso").getProperty("id") != null) {
					result = true;
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static boolean isSSOEnvironment(String name) {
		boolean result = false;
		try {
			if (!ObjectUtil.isEmpty(name)) {
				Environment env = getEnvironment(name);
				if (env != null) {
					result = isSSOEnvironment(env);
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	public static String getSSOUrl(String name) {
		String result = null;
		try {
			if (!ObjectUtil.isEmpty(name)) {
				Environment env = getEnvironment(name);
				if (env != null) {
					result = env.getService("sso").getProperty("endpoint");
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	private static ArrayList<Environment> getTccsEnvironments() {
		ArrayList<Environment> result = null;
		try {
			loadClientProperties();
			if (_queryForTCCS) {
				if (ObjectUtil.isEmpty(_tccsVersionFilter)) {
					result = Connection.getEnvironments();
				} else {
					result = Connection.getEnvsForVersion(_tccsVersionFilter);
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		} catch (Exception e) {
			LogHolder.debug("TCCS exception, not issue if using Tc8.3 or TC9.1 without it enabled", e);
		}
		return result;
	}

	private static boolean isTccsSSOInEnvironments(ArrayList<Environment>envs) {
		boolean result = false;
		try {
			loadClientProperties();
			if (envs != null) {
				Environment env;
				Iterator<Environment> iter = envs.iterator();
				while (iter.hasNext()) {
					env = iter.next();
					if (isSSOEnvironment(env)) {
						result = true;
						break;
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			LogHolder.log(Log.INFO, _infoClassMessage);
		}
		return result;
	}

	/**
	 * Returns false on the call that loads the file and true on every later call. The result
	 * therefore tells whether the properties were already loaded, not whether loading succeeded.
	 */
	public static boolean loadClientProperties() {
		boolean result = false;
		if (!_alreadyLoadedClientProperties) {
			Properties p = new Properties();
			String resourceName = DatabaseInfo.whichPropertiesFile();
			InputStream resource = null;
			try {
				resource = DatabaseInfo.class.getResourceAsStream(resourceName);
				p.load(resource);
			} catch (Exception e) {
				// On failure p stays empty, so queryForTCCS keeps its default of true and the
				// version filter becomes null.
				LogHolder.log(Log.WARNING, "Cannot load ", resourceName);
			} finally {
				if (resource != null) {
					try {
						resource.close();
					} catch (Exception e) {
						LogHolder.debug(e);
					}
				}
				resource = null;
			}
			String queryForTCCSStr = p.getProperty("queryForTCCS");
			if (queryForTCCSStr != null && queryForTCCSStr.equalsIgnoreCase("false")) {
				_queryForTCCS = false;
			}
			_tccsVersionFilter = p.getProperty("tccsVersionFilter");
			_alreadyLoadedClientProperties = true;
		} else {
			result = true;
		}
		return result;
	}

	public static boolean shouldUseTCCSEnvironment() {
		// Forces the one-time property load before the flag is read, so the default true is not
		// returned by mistake.
		loadClientProperties();
		return _queryForTCCS;
	}
}
