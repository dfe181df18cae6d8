// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Site; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Site extends ModelObject {
	public String get_name() throws NotLoadedException {
		return str("name");
	}
}
