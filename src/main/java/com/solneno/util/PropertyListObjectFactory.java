package com.solneno.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * An ObjectFactory whose keys name classes in a property list or resource bundle. Each call makes
 * a new instance, except that an object reporting itself a singleton is kept and handed out again.
 */
public class PropertyListObjectFactory implements ObjectFactory {

	private Properties _props = null;
	private ResourceBundle _bundle = null;
	/**
	 * Keyed by factory key, not class name, so two keys naming one class each get their own
	 * singleton.
	 */
	private Map _singletons = new HashMap();

	/**
	 * Reads the class names from a properties resource found relative to a class.
	 */
	public PropertyListObjectFactory(String resourceName, Class relativeTo) throws IOException {
		InputStream in = relativeTo.getResourceAsStream(resourceName);
		// getResourceAsStream gives null for a missing resource, turned here into a checked error.
		if (in == null) {
			throw new FileNotFoundException(resourceName + " not found beside " + relativeTo.getName());
		}
		try {
			_props = new Properties();
			_props.load(in);
		} finally {
			in.close();
		}
	}

	public PropertyListObjectFactory(ResourceBundle rb) {
		_bundle = rb;
	}

	/**
	 * @return an instance of the class named under the key, or null if the key is not defined
	 * @throws ProgrammerException if the class cannot be instantiated
	 */
	@Override
	public synchronized Object getObject(String key) {
		// A stored singleton is returned without looking up its class name again.
		Object result = _singletons.get(key);
		if (result != null) {
			return result;
		}
		String className = getClassName(key);
		if (className == null) {
			return null;
		}
		try {
			// trim drops trailing spaces after the class name, which Properties.load keeps in the
			// value.
			result = newInstance(Class.forName(className.trim()));
		} catch (ClassNotFoundException e) {
			throw new ProgrammerException("Class \"" + className + "\" not found", e);
		}
		// Only objects that report themselves singletons when created are kept. Others are built
		// anew on every call.
		if (result instanceof SingletonObject && ((SingletonObject) result).isSingleton()) {
			_singletons.put(key, result);
		}
		return result;
	}

	private String getClassName(String key) {
		// Exactly one of _props and _bundle is set, depending on the constructor used.
		if (_props != null) {
			return _props.getProperty(key);
		}
		try {
			return _bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives null, as Properties.getProperty does, so both sources behave
			// alike.
			return null;
		}
	}

	/**
	 * Instantiates a class through its public no-argument constructor.
	 *
	 * @throws ProgrammerException if that fails
	 */
	public static Object newInstance(Class c) {
		try {
			// Only a public no-argument constructor is found. A class without one fails with
			// ProgrammerException.
			return c.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ProgrammerException("Cannot instantiate " + c.getName(), e);
		}
	}
}
