// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Group; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Group extends ModelObject {
	public String get_name() throws NotLoadedException {
		return str("name");
	}

	public String get_display_name() throws NotLoadedException {
		return str("display_name");
	}

	public String get_object_full_name() throws NotLoadedException {
		return str("object_full_name");
	}
}
