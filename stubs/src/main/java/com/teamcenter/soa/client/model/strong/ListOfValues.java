// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ListOfValues; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ListOfValues extends ModelObject {
	public String get_lov_name() throws NotLoadedException {
		return str("lov_name");
	}

	public int get_lov_usage() throws NotLoadedException {
		return intv("lov_usage");
	}

	public ListOfValues[] get_value_filters() throws NotLoadedException {
		return refs("value_filters", new ListOfValues[0]);
	}

	public int[] get_value_filters_indexes() throws NotLoadedException {
		return ints("value_filters_indexes");
	}
}
