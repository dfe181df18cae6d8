// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ListOfValuesTagExtent; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ListOfValuesTagExtent extends ListOfValues {
	public String get_lov_reference_attr() throws NotLoadedException {
		return str("lov_reference_attr");
	}

	public String get_lov_reference_class() throws NotLoadedException {
		return str("lov_reference_class");
	}

	public ModelObject[] get_lov_values() throws NotLoadedException {
		return refs("lov_values", new ModelObject[0]);
	}
}
