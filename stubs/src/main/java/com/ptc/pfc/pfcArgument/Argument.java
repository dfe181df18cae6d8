// Stand-in for the CAD system's Java API (not the real one): a named argument of a toolkit function.
package com.ptc.pfc.pfcArgument;

import com.ptc.cipjava.jxthrowable;

public class Argument {

	private final String name;
	private final ArgValue value;

	Argument(String name, ArgValue value) {
		this.name = name;
		this.value = value;
	}

	public ArgValue GetValue() throws jxthrowable {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
