// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Dataset; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Dataset extends WorkspaceObject {
	public String get_based_on() throws NotLoadedException {
		return str("based_on");
	}

	public ModelObject get_item_revision() throws NotLoadedException {
		return ref("item_revision");
	}

	public ModelObject[] get_ref_list() throws NotLoadedException {
		return refs("ref_list", new ModelObject[0]);
	}

	public String[] get_ref_names() throws NotLoadedException {
		return strs("ref_names");
	}

	public int get_revision_number() throws NotLoadedException {
		return intv("revision_number");
	}
}
