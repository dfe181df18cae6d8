package com.solneno.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the flat file logs, to enable logging to flat files instead of system out / err. 
 */
public class FlatFileLogHolder 
{

	/**
	 * Private constructor to prevent instantiation
	 */
	private FlatFileLogHolder () 
	{
	}

	/**
	 * Table with log classes. The key is the id.
	 */
	private static Map _theFlatFiles = new HashMap();

	/**
	 * Set the class that handles the "log" message. Can be called "multiple" times, to setup multiple flat files.
	 */
	public static synchronized void set (Integer id, FlatFileLog log) 
	{
		// Replaces any earlier log registered under the same id.
		_theFlatFiles.put(id, log);
	}


	/**
	 * Write boxed objects "objs" to the log.
	 */
	public static void log (int id, Object ... objs) 
	{
		// get is not synchronized, so readers can race with set on the plain HashMap.
		FlatFileLog logger = get(id);
		if (logger != null) 
		{
			logger.log(objs);
		}
	}

	/**
	 * Returns a FlatFileLog instance whose ID is "id"
	 */
	private static FlatFileLog get(Integer id) 
	{
		FlatFileLog result = null;

		// Unknown ids give null, and log then does nothing.
		if(_theFlatFiles.containsKey(id))
		{
			result = (FlatFileLog)_theFlatFiles.get(id);
		}

		return result;

	}
}
