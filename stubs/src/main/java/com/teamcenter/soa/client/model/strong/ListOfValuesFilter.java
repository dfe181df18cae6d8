// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ListOfValuesFilter; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.exceptions.NotLoadedException;

public class ListOfValuesFilter extends ListOfValues {
	public ListOfValues get_based_on_lov() throws NotLoadedException {
		return (ListOfValues) ref("based_on_lov");
	}

	public int[] get_shown_value_indexes() throws NotLoadedException {
		return ints("shown_value_indexes");
	}
}
