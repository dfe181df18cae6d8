// Stand-in for the PLM server's SOA client API (not the real one): the list of values of a property,
// read from a stored ListOfValues object.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

public class Lov {
	/** How a dependant property shows its values. */
	public enum Style {
		Tree, List
	}

	private final ModelObject listOfValues;

	public Lov(ModelObject listOfValues) {
		this.listOfValues = listOfValues;
	}

	public String getUid() {
		return listOfValues.getUid();
	}

	public LovInfo getLovInfo() {
		return new LovInfo(listOfValues);
	}

	/** Interdependent lists of values are not modelled: no dependants. */
	public List<String> getDependantProperties() {
		return new ArrayList<>();
	}

	public List<Style> getDependantStyles() {
		return new ArrayList<>();
	}
}
