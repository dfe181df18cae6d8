package com.solneno.util;

/**
 * A boolean parsed from "true" or "false" (any case); any other text is rejected with an
 * IllegalArgumentException, unlike Boolean.valueOf which turns it into false.
 */
public class StrictBoolean {

	private final boolean _value;

	public StrictBoolean(String s) {
		// Calling equalsIgnoreCase on the literal also covers null: a null s reaches the
		// IllegalArgumentException, not a NullPointerException.
		if ("true".equalsIgnoreCase(s)) {
			_value = true;
		} else if ("false".equalsIgnoreCase(s)) {
			_value = false;
		} else {
			throw new IllegalArgumentException("\"" + s + "\" is neither true nor false");
		}
	}

	public static StrictBoolean valueOf(String s) {
		return new StrictBoolean(s);
	}

	public boolean booleanValue() {
		return _value;
	}

	public Boolean getBoolean() {
		// Returns the shared Boolean.TRUE or Boolean.FALSE instance.
		return Boolean.valueOf(_value);
	}

	@Override
	public String toString() {
		return String.valueOf(_value);
	}
}
