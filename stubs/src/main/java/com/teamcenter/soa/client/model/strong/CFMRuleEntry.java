// Stand-in for the PLM server's SOA client API (not the real one): strong class of type CFMRuleEntry; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;

public class CFMRuleEntry extends ModelObject {
}
