package com.solneno.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds and calls methods by name, for user exit classes named in configuration.
 */
public class ReflectMethodUtil {

	private ReflectMethodUtil() {
	}

	/**
	 * @return the public method of the named class with exactly these parameter types, or null if
	 *         the class or the method does not exist
	 */
	public static Method getMethod(String className, String methodName, Class... parameterTypes) {
		Method result = null;
		try {
			// Class.forName initializes the class, so its static initializer runs on the first
			// lookup.
			result = Class.forName(className).getMethod(methodName, parameterTypes);
		} catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
			LogHolder.log(Log.DEBUG, className + "." + methodName + " not found: ", e);
		}
		return result;
	}

	public static boolean isMethodImplemented(String className, String methodName, Class... parameterTypes) {
		return getMethod(className, methodName, parameterTypes) != null;
	}

	/**
	 * Calls the method on the target, or as a static method when the target is null.
	 */
	public static Object executeMethod(Object target, Method method, Object... args)
		throws IllegalAccessException, InvocationTargetException {
		// An exception thrown by the method arrives wrapped in InvocationTargetException.
		return method.invoke(target, args);
	}
}
