// Stand-in for the PLM server's SOA client API (not the real one): the types known to the connection.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.teamcenter.soa.client.Connection;

public class ClientMetaModel {
	/** The type of that name, null when the store does not know it. */
	public Type getType(String name) {
		return name == null ? null : Type.find(name);
	}

	/** One entry per name, in order; null for an unknown name. */
	public List<Type> getTypes(List<String> names, Connection connection) {
		List<Type> l = new ArrayList<>();
		for (String n : names) {
			l.add(getType(n));
		}
		return l;
	}

	public List<Type> getTypes(String[] names, Connection connection) {
		return getTypes(Arrays.asList(names), connection);
	}
}
