// Stand-in for the PLM server's SOA client API (not the real one): strong class of type RevisionRule; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.exceptions.NotLoadedException;

public class RevisionRule extends WorkspaceObject {
	public CFMRuleEntry[] get_entry_list() throws NotLoadedException {
		return refs("entry_list", new CFMRuleEntry[0]);
	}
}
