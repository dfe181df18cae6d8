// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ItemRevision; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ItemRevision extends WorkspaceObject {
	public ModelObject[] get_IMAN_master_form_rev() throws NotLoadedException {
		return refs("IMAN_master_form_rev", new ModelObject[0]);
	}

	public String get_item_id() throws NotLoadedException {
		return str("item_id");
	}

	public String get_item_revision_id() throws NotLoadedException {
		return str("item_revision_id");
	}

	public Item get_items_tag() throws NotLoadedException {
		return (Item) ref("items_tag");
	}

	public PSBOMViewRevision[] get_structure_revisions() throws NotLoadedException {
		return refs("structure_revisions", new PSBOMViewRevision[0]);
	}
}
