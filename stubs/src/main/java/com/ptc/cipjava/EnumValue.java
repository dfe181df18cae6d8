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

	/** The constant's name, else the type and number. */
	public String toString() {
		for (java.lang.reflect.Field f : getClass().getFields()) {
			try {
				if (f.get(null) == this) {
					return f.getName();
				}
			} catch (IllegalAccessException e) {
				// public constants are readable
			}
		}
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
