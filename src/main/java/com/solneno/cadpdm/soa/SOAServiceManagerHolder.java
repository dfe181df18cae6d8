/*
 * Keeps one process-wide SOAServiceManager in a static field; get throws until set has stored a
 * manager.
 */
package com.solneno.cadpdm.soa;

import com.solneno.util.ProgrammerException;

/**
 * Holds the single SOAServiceManager instance.
 */
public class SOAServiceManagerHolder 
{
	private static SOAServiceManager _sm = null;
	
	private SOAServiceManagerHolder() {}
	
	public static SOAServiceManager get() throws ProgrammerException
	{
		if (_sm == null)
		{
			throw new ProgrammerException("No SOAServiceManager object.");
		}
		return _sm;
	}

	public static void set(SOAServiceManager sm) throws ProgrammerException
	{
		// Passing null always clears the field; a non-null manager is taken only when none is
		// stored, so replacing one needs set(null) first.
		if (!(sm == null || _sm == null))
		{
			throw new ProgrammerException("SOAServiceManager already exists.");
		}
		_sm = sm;
	}

	public static boolean isInitialized()
	{
		return _sm != null;
	}
}
