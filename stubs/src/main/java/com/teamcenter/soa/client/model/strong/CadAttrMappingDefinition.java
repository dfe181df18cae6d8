// Stand-in for the PLM server's SOA client API (not the real one): strong class of type CadAttrMappingDefinition; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class CadAttrMappingDefinition extends ModelObject {
	public String get_attr_title() throws NotLoadedException {
		return str("attr_title");
	}

	public int get_mapping_type() throws NotLoadedException {
		return intv("mapping_type");
	}

	public String get_dataset_type_name() throws NotLoadedException {
		return str("dataset_type_name");
	}

	public String get_item_type_name() throws NotLoadedException {
		return str("item_type_name");
	}

	public CadAttrMappingDefPart[] get_mapping_parts() throws NotLoadedException {
		return refs("mapping_parts", new CadAttrMappingDefPart[0]);
	}
}
