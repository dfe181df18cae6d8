// Stand-in for the PLM server's SOA client API (not the real one): strong class of type BOMWindow; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class BOMWindow extends ModelObject {
	public ModelObject get_revision_rule() throws NotLoadedException {
		return ref("revision_rule");
	}

	public boolean get_show_suppressed_occurrences() throws NotLoadedException {
		return bool("show_suppressed_occurrences");
	}

	public ModelObject get_top_line() throws NotLoadedException {
		return ref("top_line");
	}
}
