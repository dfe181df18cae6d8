// Stand-in for the PLM server's SOA client API (not the real one): strong class of type WorkspaceObject; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import java.util.Calendar;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class WorkspaceObject extends ModelObject {
	public String get_object_name() throws NotLoadedException {
		return str("object_name");
	}

	public String get_object_string() throws NotLoadedException {
		return str("object_string");
	}

	public String get_object_type() throws NotLoadedException {
		return str("object_type");
	}

	public ModelObject get_owning_user() throws NotLoadedException {
		return ref("owning_user");
	}

	public ModelObject get_owning_group() throws NotLoadedException {
		return ref("owning_group");
	}

	public Calendar get_last_mod_date() throws NotLoadedException {
		return date("last_mod_date");
	}

	public ModelObject get_owning_site() throws NotLoadedException {
		return ref("owning_site");
	}
}
