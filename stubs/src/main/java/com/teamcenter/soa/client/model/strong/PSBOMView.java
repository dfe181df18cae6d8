// Stand-in for the PLM server's SOA client API (not the real one): strong class of type PSBOMView; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class PSBOMView extends WorkspaceObject {
	public ModelObject get_parent_item() throws NotLoadedException {
		return ref("parent_item");
	}

	public PSViewType get_view_type() throws NotLoadedException {
		return (PSViewType) ref("view_type");
	}
}
