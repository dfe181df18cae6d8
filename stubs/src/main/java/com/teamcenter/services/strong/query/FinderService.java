// Stand-in for the PLM server's SOA client API (not the real one): finds workspace objects of the in-process store by
// type, name (wildcards * and ?), owner and group.
package com.teamcenter.services.strong.query;

import java.util.ArrayList;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsOutput;
import com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsResponse;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindCriteria;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindSet;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class FinderService extends StoreService
{
	protected FinderService(Connection connection)
	{
		super(connection);
	}

	public static FinderService getService(Connection connection)
	{
		return new FinderService(connection);
	}

	/** One output per find set: the objects meeting any of its criteria. */
	public FindWorkspaceObjectsResponse findWorkspaceObjects(WSOFindSet[] sets)
	{
		FindWorkspaceObjectsResponse r = new FindWorkspaceObjectsResponse();
		r.serviceData = new ServiceData();
		r.outputList = new FindWorkspaceObjectsOutput[sets.length];
		for (int i = 0; i < sets.length; i++) {
			List<ModelObject> found = new ArrayList<>();
			for (WSOFindCriteria c : sets[i].criterias) {
				for (ModelObject o : store.all(empty(c.objectType) ? "WorkspaceObject" : c.objectType)) {
					if ((empty(c.objectName) || matches(str(o, "object_name"), c.objectName))
							&& (c.owner == null || o.get("owning_user") == c.owner)
							&& (c.group == null || o.get("owning_group") == c.group) && !found.contains(o)) {
						found.add(o);
						r.serviceData.addPlainObject(o);
					}
				}
			}
			r.outputList[i] = new FindWorkspaceObjectsOutput();
			r.outputList[i].findSetIndex = i;
			r.outputList[i].foundObjects = found.toArray(new ModelObject[0]);
		}
		return r;
	}
}
