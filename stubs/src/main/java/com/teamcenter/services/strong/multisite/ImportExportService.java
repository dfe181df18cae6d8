// Stand-in for the PLM server's SOA client API (not the real one): multi-site import. A replica of another site's
// object carries owning_site; importing it makes this site own it.
package com.teamcenter.services.strong.multisite;

import java.util.Calendar;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.multisite._2007_06.ImportExport.RemoteImportInfo;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class ImportExportService extends StoreService
{
	protected ImportExportService(Connection connection)
	{
		super(connection);
	}

	public static ImportExportService getService(Connection connection)
	{
		return new ImportExportService(connection);
	}

	/**
	 * This stub never reads importOptions, while the server's remote import applies them.
	 */
	public ServiceData remoteImport(RemoteImportInfo[] infos) throws ServiceException
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject o = infos[i].object == null ? null : store.find(infos[i].object.getUid());
			if (o == null) {
				error(sd, infos[i].object, null, i, NO_SUCH_OBJECT, "The object does not exist.");
			} else if (o.get("owning_site") == null) {
				error(sd, o, null, i, BAD_INPUT, o + " is owned by this site already.");
			} else {
				o.set("owning_site", null);
				o.set("import_reason", infos[i].reason);
				o.set("import_date", Calendar.getInstance());
				changed(sd, o);
			}
		}
		return saved(sd);
	}
}
