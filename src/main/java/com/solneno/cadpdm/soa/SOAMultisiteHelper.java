/*
 * Transfers ownership of model objects to this site by sending remote-import requests through the
 * ImportExportService. The import options come from the preference map file named in the
 * SOAConfig. They are built once into the static _options array and shared by every later call.
 * Service-data errors go to SOAExceptionHelper, while a ServiceException is rethrown as
 * IllegalStateException.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.multisite.ImportExportService;
import com.teamcenter.services.strong.multisite._2007_06.ImportExport;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * It holds helper methods to perform operations related to multisite
 * functionality
 * 
 */
public class SOAMultisiteHelper
{
	/**
	 * Null until the first transferOwnership call. If building fails with CADPDMException, it
	 * stays null and the next call tries again.
	 */
	private static ImportExport.RIAttributeInfo[] _options = null;

	
	/**
	 * Wraps one preference as a remote-import attribute and logs its values at indent 2, then
	 * restores the previous indent. vals must be non-null.
	 */
	private static ImportExport.RIAttributeInfo createRIAI(String name, String[] vals)
	{
		ImportExport.RIAttributeInfo info = new ImportExport.RIAttributeInfo();
		info.name = name;
		info.value = vals;

		LogHolder.debug("Name of the Preference " + name);
		int curind = LogHolder.getIndent();
		LogHolder.setIndent(2);
		int len = vals.length;
		for (int i = 0; i < len; i++)
		{
			LogHolder.debug("Value ", vals[i]);
		}
		LogHolder.setIndent(curind);

		return info;
	}

	private static void buildRIInfo()
	{
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - Build Remote Import Info from Map file");
		try
		{			
			ServiceManager sm = ServiceManagerHolder.get();
			Config cfg = sm.getConfig(); 
			// The configuration must be an SOAConfig, or this cast throws ClassCastException.
			String path = ((SOAConfig)cfg).getMapFile();
			SOAPreferenceMapReader stomr = new SOAPreferenceMapReader(
			"transfer_ownership");
			stomr.readMapFile(path, null);
			Collection prefCol = stomr.processAndFinalizePrefMap();
			Iterator iter = prefCol.iterator();
			List opt = new ArrayList(prefCol.size());
			while (iter.hasNext())
			{
				SOAPreferenceMapReader.Pref pref = (SOAPreferenceMapReader.Pref) iter.next();
				// Strip out PORTAL_SESSION_IMAN_
				String name = pref.sessionName;
				// For example, "PORTAL_SESSION_IMAN_X" becomes "X". Names without the prefix are
				// kept as they are.
				if (pref.sessionName.startsWith("PORTAL_SESSION_IMAN_"))
				{
					name = pref.sessionName.substring(
							"PORTAL_SESSION_IMAN_".length(), name.length());
				}
				String[] value = pref.value;
				opt.add(createRIAI(name, value));
			}
			_options = new ImportExport.RIAttributeInfo[opt.size()];
			opt.toArray(_options);
		} catch (CADPDMException ex)
		{
			System.out.println("Error while setting the preference");
		}
		LogHolder.log(Log.INFO,
				"PERF: SOA Call Ends - Build Remote Import Info from Map file");
	}

	/**
	 * Method to calls the Server method for transfering the ownership of
	 * requested object from one site to another using ImportExportService.
	 */
	public static void transferOwnership(ModelObject[] objs, String reason)
			throws CADPDMException
	{

		LogHolder.log(Log.INFO, "PERF: SOA Call starts - transferOwnership");
		// Options are built before the null check, so even a call with null objects builds and
		// caches them.
		if (_options == null)
			buildRIInfo();
		if (objs == null)
			return;
		int n = objs.length;

		if (reason == null)
			reason = "";

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ImportExportService ieService = ssm.getImportExportService();

		ImportExport.RemoteImportInfo[] infos = new ImportExport.RemoteImportInfo[n];
		// Every request shares the same reason and the same options array.
		for (int i = 0; i < n; i++)
		{
			infos[i] = new ImportExport.RemoteImportInfo();
			infos[i].object = objs[i];
			infos[i].reason = reason;
			infos[i].importOptions = _options;
		}
		ServiceData sd = null;
		try
		{
			// A ServiceException stops the transfer and is passed on to the caller.
			sd = ieService.remoteImport(infos);
		} catch (ServiceException ex)
		{
			System.out.println("Error while getting remote import");
			throw new IllegalStateException("Error while getting remote import", ex);
		}
		SOAExceptionHelper.handleServiceError(sd);
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - transferOwnership");
	}
}
