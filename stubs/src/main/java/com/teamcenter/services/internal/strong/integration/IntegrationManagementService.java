// Stand-in for the PLM server's SOA client API (not the real one): integration licences and file renaming on the
// in-process store. The stand-in has no licences: the licence server refuses every licence action.
package com.teamcenter.services.internal.strong.integration;

import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.services.StoreService;
import com.teamcenter.services.internal.strong.integration._2007_06.IntegrationManagement.ConnectResponse;
import com.teamcenter.services.internal.strong.integration._2008_06.IntegrationManagement.RenameIMFInfo;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class IntegrationManagementService extends StoreService
{
	protected IntegrationManagementService(Connection connection)
	{
		super(connection);
	}

	public static IntegrationManagementService getService(Connection connection)
	{
		return new IntegrationManagementService(connection);
	}

	/** Licence actions for the session user: the stand-in grants none, the licence server refuses every action. */
	public ConnectResponse connect(int featureKey, String action)
	{
		throw new InternalServerException("The server has no licence of feature " + featureKey + " (" + action + ").");
	}

	/** Renames the files (original_file_name). */
	public ServiceData renameIMF(RenameIMFInfo[] infos)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			ModelObject f = infos[i].file == null ? null : store.find(infos[i].file.getUid());
			if (f == null || empty(infos[i].name)) {
				error(sd, infos[i].file, infos[i].name, i, NO_SUCH_OBJECT, "No file to rename, or no new name.");
				continue;
			}
			f.set("original_file_name", infos[i].name);
			changed(sd, f);
		}
		return saved(sd);
	}
}
