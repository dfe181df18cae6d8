// Stand-in for the PLM server's SOA client API (not the real one): strong class of type GroupMember; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class GroupMember extends ModelObject {
	public ModelObject get_group() throws NotLoadedException {
		return ref("group");
	}

	public Role get_role() throws NotLoadedException {
		return (Role) ref("role");
	}

	public ModelObject get_user() throws NotLoadedException {
		return ref("user");
	}

	public Group get_the_group() throws NotLoadedException {
		return (Group) ref("the_group");
	}
}
