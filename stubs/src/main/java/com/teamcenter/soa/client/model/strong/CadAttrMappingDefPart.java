// Stand-in for the PLM server's SOA client API (not the real one): strong class of type CadAttrMappingDefPart; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;

public class CadAttrMappingDefPart extends ModelObject {
}
