// Stand-in for the PLM server's SOA client API (not the real one): integration licences and file renaming on the
// in-process store. A licence is a LicenseFeature object (feature_key, licenses_purchased, users: the users holding a
// seat); the stand-in grants only the seats such an object provides.
package com.teamcenter.services.internal.strong.integration;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.internal.strong.integration._2007_06.IntegrationManagement.ConnectResponse;
import com.teamcenter.services.internal.strong.integration._2008_06.IntegrationManagement.RenameIMFInfo;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class IntegrationManagementService extends StoreService
{
	/** No licence of the feature, or no seat left. */
	public static final int NO_LICENSE = 214101;

	protected IntegrationManagementService(Connection connection)
	{
		super(connection);
	}

	public static IntegrationManagementService getService(Connection connection)
	{
		return new IntegrationManagementService(connection);
	}

	/**
	 * Licence actions for the session user: init takes a seat, init_get also answers the seats purchased, get the seats
	 * left, check 1 when the user holds a seat (else 0); exit, release and release_exit give the seat back.
	 */
	public ConnectResponse connect(int featureKey, String action)
	{
		ConnectResponse r = new ConnectResponse();
		r.serviceData = new ServiceData();
		r.outputVal = -1;
		ModelObject feature = store.all("LicenseFeature").stream()
				.filter(f -> Integer.valueOf(featureKey).equals(f.get("feature_key"))).findFirst().orElse(null);
		if (feature == null) {
			error(r.serviceData, null, Integer.toString(featureKey), -1, NO_LICENSE, "The server has no licence of feature " + featureKey + ".");
			return r;
		}
		int purchased = feature.get("licenses_purchased") instanceof Integer ? (Integer) feature.get("licenses_purchased") : 0;
		boolean holds = refs(feature, "users").contains(user());
		switch (action) {
		case "init":
		case "init_get":
			if (!holds && refs(feature, "users").size() >= purchased) {
				error(r.serviceData, feature, action, -1, NO_LICENSE, "No licence of feature " + featureKey + " is free.");
				return r;
			}
			add(feature, "users", user());
			changed(r.serviceData, feature);
			saved(r.serviceData);
			r.outputVal = "init".equals(action) ? 0 : purchased;
			break;
		case "get":
			r.outputVal = purchased - refs(feature, "users").size();
			break;
		case "check":
			r.outputVal = holds ? 1 : 0;
			break;
		case "exit":
		case "release":
		case "release_exit":
			remove(feature, "users", user());
			changed(r.serviceData, feature);
			saved(r.serviceData);
			r.outputVal = 0;
			break;
		default:
			error(r.serviceData, feature, action, -1, BAD_INPUT, "Unknown licence action " + action + ".");
		}
		return r;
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
