// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ImanQuery; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ImanQuery extends ModelObject {
	public String get_query_class() throws NotLoadedException {
		return str("query_class");
	}

	public String get_query_name() throws NotLoadedException {
		return str("query_name");
	}
}
