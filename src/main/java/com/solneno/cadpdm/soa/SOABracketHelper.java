/*
 * Opens and closes Teamcenter operation brackets through the SOA SessionService, keeping all state
 * in static fields shared across the JVM. The first open call looks up startOperation and
 * stopOperation by reflection; if either is missing, every open and close call does nothing and
 * returns false. Two independent brackets, inner and outer, are each tracked by the UID that
 * startOperation returns. A close passes that UID to stopOperation and then clears it. Errors are
 * logged as warnings rather than thrown, so callers learn of failure only from a false return.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.SessionService;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.lang.reflect.Method;

/**
 * This class helps with the management of TC brackets
 * 
 */
public class SOABracketHelper
{
	private static SessionService ss = null;
	private static Method startOpMethod = null;
	private static Method stopOpMethod = null;
	private static String bracketUid = null;
	private static String outerBracketUid = null;
	private static boolean bracketMethodsExist = false;
	/**
	 * Stays true until init completes; if getting the session service throws, the next open call
	 * runs init again.
	 */
	private static boolean initMethods = true;
	
	/**
	 * A private initialization method which instantiates the SOA Session Service and initializes the 
	 * start and stop bracket methods.
	 */
	private static void init() throws Exception
	{
		LogHolder.entering("SOABracketHelper.init");
		ss = SOAServiceManagerHolder.get().getSessionService();
		// the bracketing methods are looked up by reflection since they may be missing from the SessionService
		try {
			startOpMethod = ss.getClass().getMethod("startOperation");
			stopOpMethod = ss.getClass().getMethod("stopOperation", new Class[]{String.class});
			bracketMethodsExist = true;
		} catch (NoSuchMethodException nsme) {
			bracketMethodsExist = false;
			LogHolder.debug("SOABracket bracketing methods could not be found in SessionService object");
		}		
		// Set even when the methods are missing, so the reflective lookup runs only once.
		initMethods = false;
		LogHolder.exiting("SOABracketHelper.init");
	}
	
	public static boolean openBracket()
	{
		LogHolder.entering("SOABracketHelper.openBracket");

		boolean result = false;
		try
		{
			// If this is the first time in here (JVM boundary), then initialize
			if (initMethods == true)
			{
				init();
			}
			
			// An already open bracket is left as it is and the call returns false; true means a
			// new non-null UID was obtained.
			if (bracketMethodsExist && (bracketUid == null))
			{
				bracketUid = (String) startOpMethod.invoke(ss);
				LogHolder.debug("SOABracket Open (UID: " + bracketUid + ")");

				if (bracketUid != null) result = true;
			}
		} catch (Exception e)
		{
			LogHolder.log( Log.WARNING, e);
		}

		LogHolder.exiting("SOABracketHelper.openBracket");
		return result;
	}
	
	public static boolean closeBracket()
	{
		LogHolder.entering("SOABracketHelper.closeBracket");

		boolean result = false;
		try
		{
			// Closing needs no init: before init succeeds bracketMethodsExist is false, so nothing
			// is invoked.
			if (bracketMethodsExist && (bracketUid != null))
			{
				// If stopOperation throws, the UID is not cleared and the bracket still counts as
				// open.
				result = ((Boolean) (stopOpMethod.invoke(ss, bracketUid))).booleanValue();
				LogHolder.debug("SOABracket Closed (UID: " + bracketUid + ")");
				LogHolder.debug("Resetting UID");
				bracketUid = null;
			}
		} catch (Exception e)
		{
			LogHolder.log( Log.WARNING, e);
		}

		LogHolder.exiting("SOABracketHelper.closeBracket");
		return result;
	}
	
	public static boolean openOuterBracket()
	{
		LogHolder.entering("SOABracketHelper.openOuterBracket");

		boolean result = false;
		try
		{
			// If this is the first time in here (JVM boundary), then initialize
			if (initMethods == true)
			{
				init();
			}

			if (bracketMethodsExist && (outerBracketUid == null))
			{
				outerBracketUid = (String) startOpMethod.invoke(ss);
				LogHolder.debug("SOABracket Open (UID: " + outerBracketUid + ")");

				if (outerBracketUid != null) result = true;
			}
		} catch (Exception e)
		{
			LogHolder.log( Log.WARNING, e);
		}

		LogHolder.exiting("SOABracketHelper.openOuterBracket");
		return result;
	}

	public static boolean closeOuterBracket()
	{
		LogHolder.entering("SOABracketHelper.closeOuterBracket");

		boolean result = false;
		try
		{
			if (bracketMethodsExist && (outerBracketUid != null))
			{
				result = ((Boolean) (stopOpMethod.invoke(ss, outerBracketUid))).booleanValue();
				LogHolder.debug("SOABracket Closed (UID: " + outerBracketUid + ")");
				LogHolder.debug("Resetting UID");
				outerBracketUid = null;
			}
		} catch (Exception e)
		{
			LogHolder.log( Log.WARNING, e);
		}

		LogHolder.exiting("SOABracketHelper.closeOuterBracket");
		return result;
	}
	
	public static void closeAllBrackets()
	{
		LogHolder.entering("SOABracketHelper.closeAllBrackets");
		// The inner bracket is closed before the outer one, and each close is attempted whatever
		// the outcome of the other.
		closeBracket();
		closeOuterBracket();
		LogHolder.exiting("SOABracketHelper.closeAllBrackets");
	}
	
	public static boolean isOuterBracketOpened()
	{
		boolean result = false;
		
		if (outerBracketUid != null) result = true;

		return result;
	}
	
	public static boolean isBracketOpened()
	{
		boolean result = false;

		if (bracketUid != null) result = true;

		return result;
	}
}
