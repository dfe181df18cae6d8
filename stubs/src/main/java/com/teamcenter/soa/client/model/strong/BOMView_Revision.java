// Stand-in for the PLM server's SOA client API (not the real one): strong class of type BOMView Revision; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class BOMView_Revision extends PSBOMViewRevision {
	public ModelObject[] get_TC_Arrangement() throws NotLoadedException {
		return refs("TC_Arrangement", new ModelObject[0]);
	}

	public ModelObject[] get_TC_DefaultArrangement() throws NotLoadedException {
		return refs("TC_DefaultArrangement", new ModelObject[0]);
	}
}
