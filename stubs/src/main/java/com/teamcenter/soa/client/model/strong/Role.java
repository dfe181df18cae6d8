// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Role; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Role extends ModelObject {
	public String get_object_name() throws NotLoadedException {
		return str("object_name");
	}

	public String get_role_name() throws NotLoadedException {
		return str("role_name");
	}
}
