// Stand-in for the CAD system's Java API (not the real one): a value passed to or from a toolkit function.
package com.ptc.pfc.pfcArgument;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XBadArgument;

public class ArgValue {

	private final Object value;

	ArgValue(Object value) {
		this.value = value;
	}

	private Object get(Class<?> type) throws jxthrowable {
		if (!type.isInstance(value)) {
			throw new XBadArgument("value", "The value is not a " + type.getSimpleName());
		}
		return value;
	}

	public String GetStringValue() throws jxthrowable {
		return (String) get(String.class);
	}

	public int GetIntValue() throws jxthrowable {
		return (Integer) get(Integer.class);
	}

	public double GetDoubleValue() throws jxthrowable {
		return (Double) get(Double.class);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
