package com.solneno.userexits;

import com.teamcenter.soa.client.Connection;
import com.solneno.cadpdm.soa.SOAServiceManager;

import java.lang.reflect.Method;

/**
 * Helper class to assist in revising User Exit Logic without modifying and
 * recompiling any files that call this source code. Provides a data
 * hiding API.
 * 
 * See the source code for details.
 * 
 */
public class UserExitHelper {
	// User Exit for a Save-As New Item, App programmatically generating an Item
	// ID.
	public static final String USEREXIT_SAVENEW = "saveNew";
	// User Exit for a Save-As Replace, App programmatically specifies New Item
	// ID.
	public static final String USEREXIT_SAVEREPLACE = "saveReplace";
	// User Exit for Validating the Fields.
	public static final String USEREXIT_SAVEVALIDATE = "saveValidation";
	// User Exit for Initializing the Fields.
	public static final String USEREXIT_SAVEINIT = "saveInit";
	// User Exit that accesses the ItemID (possibility to access ItemAttributes)
	public static final String USEREXIT_SAVEITEMID = "saveItemId";
	// User Exit for AUXILIARY FILES
	public static final String USEREXIT_AUXFILE = "auxilaryFileUserExit";

	// Private constructor, static utility class
	private UserExitHelper() {
	}

	/**
	 * The method will call an SOA procedure to generate a new Item ID.
	 * 
	 * @return the new Item ID
	 * @throws Exception
	 */
	public static String getNewItemID(String itemType) throws Exception {
		// Local variable(s)
		String result = "";

		// Fetch the Method to Call
		Class<?> clazz = Class.forName("com.solneno.cadpdm.soa.SOAItemHelper");

		// Determine Method Call
		Method method = clazz.getMethod("generateNewItemAndRevID", String.class);

		// Invoke and Format
		String[] values = (String[]) method.invoke(null, itemType);
		// generateNewItemAndRevID is expected to return item id then revision; an empty or null
		// array fails here.
		result = values[0]; // Note: values[1] is Rev ... not used here.

		return result;
	}
	
	/**
	 * Retrieves the SOA connection from an instance of the SOA Service Manager.
	 * 
	 * @return Connection or Null
	 * @throws Exception
	 */
	public static Connection getSOAConnection() throws Exception {
		// The implementation class is loaded by name, so this class needs no compile-time link to
		// it; a missing class throws ClassNotFoundException.
		Connection result = null;

		// Fetch the Method to Call
		Class<?> clazz = Class.forName("com.solneno.cadpdm.soa.SOAServiceManagerImpl");

		// Instantiate a New SOA Service Manager Instance.
		SOAServiceManager soaSM = (SOAServiceManager) clazz.newInstance();

		// Determine Method Call
		Method method = clazz.getMethod("getConnection", (Class[])null);

		// Invoke and Format
		result = (Connection) method.invoke(soaSM, (Object[]) null);

		// The instance created above is not kept, so each call builds a new service manager.
		return result;
	}

	/**
	 * The method will call an SOA procedure to generate a new list of Item
	 * ID.
	 * 
	 * @param itemTypes
	 * @return the first entry of the generated values
	 * @throws Exception
	 */
	public static String[] getNewItemIDs(String[] itemTypes) throws Exception {
		// Local variable(s)
		String[] result = null;

		// Fetch the Method to Call
		Class<?> clazz = Class.forName("com.solneno.cadpdm.soa.SOAItemHelper");

		// Determine Method Call
		Method method = clazz.getMethod("generateNewItemAndRevIDs", String[].class);

		// Invoke and Format
		String[][] values = (String[][]) method.invoke(null, (Object[]) new String[][] { itemTypes });
		// The returned outer array's first entry is given back, matching the javadoc; any further
		// entries are dropped.
		result = values[0];

		return result;
	}
}
