// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Item; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Item extends WorkspaceObject {
	public ModelObject[] get_IMAN_master_form() throws NotLoadedException {
		return refs("IMAN_master_form", new ModelObject[0]);
	}

	public ModelObject[] get_bom_view_tags() throws NotLoadedException {
		return refs("bom_view_tags", new ModelObject[0]);
	}

	public String get_current_id() throws NotLoadedException {
		return str("current_id");
	}

	public String get_item_id() throws NotLoadedException {
		return str("item_id");
	}

	public ModelObject[] get_revision_list() throws NotLoadedException {
		return refs("revision_list", new ModelObject[0]);
	}
}
