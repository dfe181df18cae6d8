/*
 * Connects to Teamcenter, optionally runs another class's static main while the connection is
 * open, and then disconnects. The find helpers look up an item, an optional revision and its
 * datasets through the data management service. main installs the service managers, then the log
 * and the exception printer, before it connects, because getLogFileName and getPDMConnection read
 * from the installed service manager. The two static flags decide whether main disconnects and
 * whether it calls System.exit, so an embedding caller can keep both the connection and the JVM
 * alive.
 */
package com.solneno.ipemsoa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.LogImpl;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.lang.reflect.Method;

public class SOATest
{
	private static boolean _exitEnabled = true;
	private static boolean _disconnectEnabled = true;
	private static String _logPath = null;

	public static boolean isEnableExit()
	{
		return _exitEnabled;
	}

	public static void setEnableExit(boolean enable)
	{
		_exitEnabled = enable;
	}

	public static boolean isEnableDisconnect()
	{
		return _disconnectEnabled;
	}

	public static void setEnableDisconnect(boolean enable)
	{
		_disconnectEnabled = enable;
	}

	public static String getLogFileName()
	{
		// Passes the cached path to the configuration's getLogFile and caches what comes back, so
		// a path set by setLogFileName is handed in on each call; with nothing set, null is
		// passed.
		_logPath = ServiceManagerHolder.get().getConfig().getLogFile(_logPath);
		return _logPath;
	}

	public static void setLogFileName(String path)
	{
		// An empty path is stored as null, the same as never having set one.
		if (ObjectUtil.isEmpty(path))
			path = null;
		_logPath = path;
	}

	public static void main(String[] args)
	{
		PDMConnection c = null;
		try {
			// Service managers must be set before getLogFileName and getPDMConnection are used below.
			ServiceManagerHolder.set(new ServiceManagerImpl(ServiceManagerImpl.class, true));
			SOAServiceManagerHolder.set(new SOAServiceManagerImpl());

			// Initialization
			LogHolder.set(new LogImpl(getLogFileName()));
			LogHolder.setLogging(true);
			LogHolder.setSuppressionLevel(10);

			ExceptionUtil.setExceptionPrinter(new SOAExceptionPrinter());

			// Connect to server
			c = ServiceManagerHolder.get().getPDMConnection();
			LogHolder.debug("Connecting to Teamcenter...");
			c.connect();
			LogHolder.debug("Connected to Teamcenter.");

			// Execute test code
			if (!ObjectUtil.isEmpty(args)) {
				// args[0] names a class with a public static main(String[]); the remaining
				// arguments, possibly none, are copied into a new array and passed to it by
				// reflection. With no arguments at all, main only connects and disconnects.
				String[] delegateArgs = new String[args.length - 1];
				System.arraycopy(args, 1, delegateArgs, 0, args.length - 1);
				Class delegateClass = Class.forName(args[0]);
				Method delegateMethod = delegateClass.getMethod("main", new Class[] { String[].class });
				delegateMethod.invoke(null, new Object[] { delegateArgs });
			}
		} catch (Exception e) {
			// Any failure is printed and logged but not rethrown, including one from the invoked
			// class, which reflection wraps in InvocationTargetException. The finally block still
			// disconnects.
			e.printStackTrace();
			LogHolder.log(e);
		} finally {
			// Disconnect regardless of success
			if (isEnableDisconnect() && c != null) {
				try {
					c.disconnect();
					LogHolder.debug("Disconnected from Teamcenter");
				} catch (Exception e) {
					e.printStackTrace();
					LogHolder.log(e);
				}
			}
		}

		// The exit status is 0 even after a logged failure.
		if (isEnableExit())
			System.exit(0);
	}

	/**
	 * Holds the lookup results. Any field may be null when find runs with errorOnFail false, and
	 * datasets stays null unless dataset types were asked for.
	 */
	public static class FindResult
	{
		public Item item = null;
		public ItemRevision rev = null;
		public Dataset[] datasets = null;

		public FindResult()
		{
			this(null, null, null);
		}

		public FindResult(Item item, ItemRevision rev, Dataset[] datasets)
		{
			this.item = item;
			this.rev = rev;
			this.datasets = datasets;
		}
	}

	public static FindResult find(String itemID)
		throws Exception
	{
		return find(itemID, null, null, true);
	}

	public static FindResult find(String itemID, String revID)
		throws Exception
	{
		return find(itemID, revID, null, true);
	}

	public static FindResult find(String itemID, String revID, String[] datasetTypes, boolean errorOnFail)
		throws Exception
	{
		// Build input
		boolean hasRev = !(ObjectUtil.isEmpty(revID));
		// A non-null datasetTypes counts as asking for datasets, even when the array is empty.
		boolean hasDatasets = (datasetTypes != null);

		int nRev = 0;
		// Datasets are read from the first revision output below. When no revision is named but
		// datasets are wanted, nRev asks for one revision; in every other case it stays 0.
		if (!hasRev && hasDatasets)
			nRev = 1;

		DataManagement.GetItemFromIdInfo info[] = new DataManagement.GetItemFromIdInfo[1];
		info[0] = new DataManagement.GetItemFromIdInfo();
		info[0].itemId = itemID;
		if (hasRev)
			info[0].revIds = new String[] { revID };
		else
			info[0].revIds = StringUtil.EMPTY_STRING_ARRAY;

		// Build input preference
		DataManagement.GetItemFromIdPref pref = new DataManagement.GetItemFromIdPref();
		if (hasDatasets) {
			pref.prefs = new DataManagement.RelationFilter[1];
			pref.prefs[0] = new DataManagement.RelationFilter();
			pref.prefs[0].objectTypeNames = datasetTypes;
			pref.prefs[0].relationTypeName = "IMAN_specification";
		} else
			pref.prefs = new DataManagement.RelationFilter[0];

		// Call web service
		DataManagementService dm = SOAServiceManagerHolder.get().getDataManagementService();
		DataManagement.GetItemFromIdResponse resp = dm.getItemFromId(info, nRev, pref);
		// Errors reported in serviceData go to the helper before the output is read.
		SOAExceptionHelper.handleServiceError(resp.serviceData);

		// Process response
		Item item = null;
		ItemRevision rev = null;
		Dataset[] datasets = null;

		// Only the first output and its first revision output are read; an empty output leaves all
		// three results null.
		if (!ObjectUtil.isEmpty(resp.output)) {
			item = resp.output[0].item;
			if (!ObjectUtil.isEmpty(resp.output[0].itemRevOutput)) {
				rev = resp.output[0].itemRevOutput[0].itemRevision;
				if (hasDatasets)
					datasets = resp.output[0].itemRevOutput[0].datasets;
			}
		}

		// Check response
		if (errorOnFail) {
			if (item == null)
				throw new PDMException("Cannot find item " + itemID);

			if (hasRev && rev == null)
				throw new PDMException("Cannot find revision " + revID + " in item " + itemID);

			// Only the count is checked: with two types requested and one dataset returned, 1 < 2
			// and this throws.
			if (hasDatasets && (ObjectUtil.isEmpty(datasets) || datasets.length < datasetTypes.length))
				throw new PDMException("Failed to find specified dataset types in " + itemID);
		}

		return new FindResult(item, rev, datasets);
	}
}
