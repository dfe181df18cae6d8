// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ImanRelation; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ImanRelation extends ModelObject {
	public ModelObject get_primary_object() throws NotLoadedException {
		return ref("primary_object");
	}

	public ModelObject get_secondary_object() throws NotLoadedException {
		return ref("secondary_object");
	}

	public ImanType get_relation_type() throws NotLoadedException {
		return (ImanType) ref("relation_type");
	}

	public ModelObject get_user_data() throws NotLoadedException {
		return ref("user_data");
	}
}
