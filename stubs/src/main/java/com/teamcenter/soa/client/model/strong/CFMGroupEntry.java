// Stand-in for the PLM server's SOA client API (not the real one): strong class of type CFMGroupEntry; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.exceptions.NotLoadedException;

public class CFMGroupEntry extends CFMRuleEntry {
	public CFMRuleEntry[] get_sub_entries() throws NotLoadedException {
		return refs("sub_entries", new CFMRuleEntry[0]);
	}
}
