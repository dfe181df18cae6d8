package com.solneno.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class EnumeratedTypeFactory {
	/**
	 * The (String, int) constructor may be protected; the factory calls it by reflection.
	 */
	private Constructor _ctor = null;
	/**
	 * Maps each string value to its single instance; string values are case-sensitive keys.
	 */
	private Map _map = null;
	private int _nextInt = 0;

	/**
	 * Creates a type factory by finding a {@link #_ctor constructor} for the EnumeratedType
	 * subclass class with the given name taking a <tt>(String, int)</tt> pair.
	 *
	 * @throws ProgrammerException This is a programming error if the {@link #_ctor constructor}
	 *           cannot be found.
	 */
	public EnumeratedTypeFactory(String className) throws ProgrammerException {
		_ctor = findConstructor(className);
		_map = new HashMap();
	}

	/**
	 * Creates a type factory by given the {@link #_ctor constructor} for the EnumeratedType
	 * subclass class taking a <tt>(String, int)</tt> pair.
	 *
	 * @throws ProgrammerException This is a programming error if the {@link #_ctor constructor}
	 *           cannot be found.
	 */
	public EnumeratedTypeFactory(Class c) throws ProgrammerException {
		_ctor = findConstructor(c);
		_map = new HashMap();
	}

	/**
	 * Adds a member to the collection. No two different objects are allowed with the same string
	 * value. The <tt>intValue</tt> of the member is one more than the largest integer used so far.
	 *
	 * @return The actual instance. Note that the actual instance may be different from a previous
	 *         instance or the instance just created if the string entry already existed.
	 * @throws ProgrammerException This is a programming error if construction failed.
	 */
	protected synchronized EnumeratedType addMember(String value) throws ProgrammerException {
		// With members 0 and 5 already present, the next auto number is 6, since _nextInt tracks
		// one past the largest int seen.
		return addMember(value, _nextInt);
	}

	/**
	 * Adds a member to the collection. No two different objects are allowed with the same value.
	 *
	 * @return The actual instance. Note that the actual instance may be different from a previous
	 *         instance or the instance just created if the string entry already existed.
	 * @throws ProgrammerException This is a programming error if construction failed.
	 */
	protected synchronized EnumeratedType addMember(String strValue, int intValue)
			throws ProgrammerException {
		// An existing string returns the earlier instance unchanged, even if intValue differs; no
		// int check is made here.
		EnumeratedType result = (EnumeratedType) _map.get(strValue);
		if (result == null) {
			result = newMember(strValue, intValue);
			_map.put(strValue, result);
			// A lower explicit int never moves _nextInt back, but it can repeat an int already
			// used, because ints are not checked for uniqueness.
			if (_nextInt <= intValue) {
				_nextInt = intValue + 1;
			}
		}
		return result;
	}

	protected static java.lang.reflect.Constructor findConstructor(String className)
			throws ProgrammerException {
		Constructor result = null;
		try {
			Class c = Class.forName(className);
			result = findConstructor(c);
		} catch (ClassNotFoundException e) {
			throw new ProgrammerException("Class \"" + className + "\" not found", e);
		}
		return result;
	}

	protected static java.lang.reflect.Constructor findConstructor(Class c)
			throws ProgrammerException {
		Constructor result = null;
		try {
			Class[] paramList = { String.class, Integer.TYPE };
			// Only a constructor declared on this exact class counts; an inherited one is not
			// found.
			result = c.getDeclaredConstructor(paramList);
		} catch (NoSuchMethodException e) {
			throw new ProgrammerException(
					"Class \"" + c.getName() + "\" has no (String, int) constructor", e);
		} catch (SecurityException e) {
			throw new ProgrammerException(
					"Cannot access (String, int) constructor in class \"" + c.getName() + "\"", e);
		}
		return result;
	}

	/**
	 * Returns the enumerated type with the given string value, creating the enumerated type if
	 * necessary.
	 *
	 * @throws ProgrammerException This is a programming error if construction failed.
	 * @see #addMember(String)
	 */
	public EnumeratedType getMember(String value) throws ProgrammerException {
		// This unsynchronized read can miss a concurrent insert; addMember then checks the map
		// again under the lock.
		EnumeratedType result = (EnumeratedType) _map.get(value);
		if (result == null) {
			result = addMember(value);
		}
		return result;
	}

	/**
	 * Returns the enumerated type with the given string value, creating the enumerated type if
	 * necessary.
	 *
	 * @throws ProgrammerException This is a programming error if construction failed or the string
	 *           was requested before with another integer value.
	 * @see #addMember(String, int)
	 */
	public EnumeratedType getMember(String strValue, int intValue) throws ProgrammerException {
		EnumeratedType result = (EnumeratedType) _map.get(strValue);
		if (result == null) {
			result = addMember(strValue, intValue);
		} else if (result.getInt() != intValue) {
			throw new ProgrammerException("EnumeratedType \"" + result
					+ "\" requested with integer value " + intValue + ", previously requested with "
					+ result.getInt());
		}
		return result;
	}

	protected EnumeratedType newMember(String stringValue, int intValue)
			throws ProgrammerException {
		EnumeratedType result = null;
		try {
			Object[] args = { stringValue, new Integer(intValue) };
			// The constructor may itself throw, as in Descriptor, which arrives here as
			// InvocationTargetException.
			result = (EnumeratedType) _ctor.newInstance(args);
		} catch (InstantiationException e) {
			String s = _ctor.getDeclaringClass().getName();
			throw new ProgrammerException("Class " + s + " is abstract", e);
		} catch (IllegalAccessException e) {
			String s = _ctor.getDeclaringClass().getName();
			throw new ProgrammerException("Cannot access (String, int) constructor in class " + s,
					e);
		} catch (IllegalArgumentException e) {
			String s = _ctor.getDeclaringClass().getName();
			throw new ProgrammerException(
					"Constructor for class " + s + " does not accept (String, int)", e);
		} catch (InvocationTargetException e) {
			String s = _ctor.getDeclaringClass().getName();
			throw new ProgrammerException("Error in constructor for class " + s + " given (\""
					+ stringValue + "\", " + intValue + ")", e);
		} catch (ClassCastException e) {
			String s = _ctor.getDeclaringClass().getName();
			throw new ProgrammerException("Class " + s + " is not an EnumeratedType", e);
		}
		return result;
	}
}
