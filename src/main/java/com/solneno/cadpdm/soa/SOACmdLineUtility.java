/*
 * Logs in to Teamcenter for the command-line utility through the shared PDM connection from the
 * service manager: it picks a database by server name or the default, logs the login details,
 * connects, and returns whether a connection is up.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMCmdLineUtilityHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

/**
 * Represents a SOACmdLineUtility class which implements
 * PDMCmdLineUtilityHandler interface.
 * @see PDMCmdLineUtilityHandler
 *
 */
public class SOACmdLineUtility implements PDMCmdLineUtilityHandler
{

	@Override
	public boolean connect(String userName, String password, String group, String role, String serverName)
			throws CADPDMException, ReportedException
	{
		int status = 1;
		ServiceManager sm = ServiceManagerHolder.get();

		boolean isConnected = false;
		// The shared connection must be an SOAConnection; if it is already connected, true is
		// returned and the given credentials are not used.
		SOAConnection c = (SOAConnection) (sm.getPDMConnection());
		isConnected = c.isConnected();
		if (!isConnected)
		{
			DatabaseInfo database = null;
			// A null or empty server name selects the default database.
			if (ObjectUtil.isEmpty(serverName))
			{
				database = DatabaseInfo.getDefaultDatabaseInfo();
			}
			else
			{
				database = DatabaseInfo.getDatabaseInfo(serverName);
			}

			if (ObjectUtil.isEmpty(database))
			{
				// When no database is found, the details are logged and the JVM exits with status
				// 1, so nothing below runs.
				LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
				LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", userName);
				LogHolder.log(Log.INFO, "Group is " + group + " Role is " + role);
				LogHolder.log(Log.INFO, "Server name is " + serverName);
				status = 1;
				System.exit(status);
			}
			LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", userName);
			LogHolder.log(Log.INFO, "Group is " + group + " Role is " + role);
			LogHolder.log(Log.INFO, "Server name is " + serverName);

			try
			{
				c.connect(userName, password, group, role, database);
				isConnected = true;
			}
			catch(InvalidCredentialsException e)
			{
				// Invalid credentials are only logged, so false is returned.
				LogHolder.log(Log.ERROR, "Could not connect to Teamcenter.Invalid Credentials");
			}
		}
		return isConnected;
	}
	
}
