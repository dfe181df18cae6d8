// Stand-in for the PLM server's SOA client API (not the real one): strong class of type UserSession; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class UserSession extends ModelObject {
	public ModelObject get_fnd0groupmember() throws NotLoadedException {
		return ref("fnd0groupmember");
	}

	public ModelObject get_user() throws NotLoadedException {
		return ref("user");
	}
}
