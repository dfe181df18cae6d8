// Stand-in for the CAD system's Java API (not the real one): a number that is no value of the named enumeration.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XInvalidEnumValue extends XPFC {

	private final String name;
	private final int value;

	public XInvalidEnumValue(String name, int value) {
		super("Invalid value " + value + " of " + name);
		this.name = name;
		this.value = value;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	public int GetValue() throws jxthrowable {
		return value;
	}
}
