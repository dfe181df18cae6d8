// Stand-in for the PLM server's SOA client API (not the real one): the partial errors of a service call.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

public class PartialErrors {
	private final List<ErrorStack> errors = new ArrayList<>();

	public void addPartialError(ErrorStack error) {
		errors.add(error);
	}

	public int sizeOfPartialErrors() {
		return errors.size();
	}

	public ErrorStack getPartialError(int index) {
		return errors.get(index);
	}
}
