// Stand-in for the PLM server's SOA client API (not the real one): strong class of type User; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class User extends ModelObject {
	public String get_user_id() throws NotLoadedException {
		return str("user_id");
	}

	public String get_user_name() throws NotLoadedException {
		return str("user_name");
	}

	public ModelObject[] get_assignable_projects() throws NotLoadedException {
		return refs("assignable_projects", new ModelObject[0]);
	}

	public Folder get_home_folder() throws NotLoadedException {
		return (Folder) ref("home_folder");
	}

	public ModelObject get_newstuff_folder() throws NotLoadedException {
		return ref("newstuff_folder");
	}

	public ModelObject get_default_group() throws NotLoadedException {
		return ref("default_group");
	}
}
