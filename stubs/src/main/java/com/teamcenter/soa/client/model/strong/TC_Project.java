// Stand-in for the PLM server's SOA client API (not the real one): strong class of type TC_Project; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class TC_Project extends ModelObject {
	public String get_project_id() throws NotLoadedException {
		return str("project_id");
	}
}
