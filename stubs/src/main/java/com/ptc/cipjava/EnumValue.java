// Stand-in for the CAD system's Java API (not the real one): base of its enumerations.
package com.ptc.cipjava;

public abstract class EnumValue {

	private final int value;

	protected EnumValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
