/*
 * Resolves replacement keys against the environment map, fetched from SystemUtil on first lookup
 * and then cached.
 */
package com.solneno.util;

import java.util.Map;

/**
 * Provides replacement strings from the environment settings.
 *
 * @see SystemUtil SystemUtil
 */
public class EnvReplacementString implements ReplacementString {
	private boolean _upCaseNames = false;
	private Map _env = null;

	public EnvReplacementString() {
		super();
		_upCaseNames = SystemUtil.isWindows();
	}

	@Override
	public Object getReplacement(String key) {
		if (_env == null) {
			_env = SystemUtil.getenv(_upCaseNames);
		}
		// On Windows the key is upper-cased, matching the flag passed to getenv when the map was
		// fetched.
		if (_upCaseNames) {
			key = key.toUpperCase();
		}
		return _env.get(key);
	}
}
