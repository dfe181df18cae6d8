// Stand-in for the CAD system's Java API (not the real one): a parameter value: a string, int, boolean, double or
// note id, as its discriminator says.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XBadGetParamValue;

public class ParamValue {

	private ParamValueType discr;
	private Object value;

	ParamValue(ParamValueType discr, Object value) {
		this.discr = discr;
		this.value = value;
	}

	/** Stand-in only: the value written in a model file (true/false, an int, a double, else a string). */
	public static ParamValue parse(String s) {
		if (s.equals("true") || s.equals("false")) {
			return new ParamValue(ParamValueType.PARAM_BOOLEAN, Boolean.valueOf(s));
		} else if (s.matches("-?\\d{1,9}")) {
			return new ParamValue(ParamValueType.PARAM_INTEGER, Integer.valueOf(s));
		} else if (s.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) {
			return new ParamValue(ParamValueType.PARAM_DOUBLE, Double.valueOf(s));
		}
		return new ParamValue(ParamValueType.PARAM_STRING, s);
	}

	/** Stand-in only. */
	public ParamValue copy() {
		return new ParamValue(discr, value);
	}

	public ParamValueType Getdiscr() throws jxthrowable {
		return discr;
	}

	private Object get(ParamValueType type) throws jxthrowable {
		if (discr != type) {
			throw new XBadGetParamValue(discr, "The value is not of type " + type);
		}
		return value;
	}

	private void set(ParamValueType type, Object value) {
		this.discr = type;
		this.value = value;
	}

	public String GetStringValue() throws jxthrowable {
		return (String) get(ParamValueType.PARAM_STRING);
	}

	public void SetStringValue(String value) throws jxthrowable {
		set(ParamValueType.PARAM_STRING, value);
	}

	public int GetIntValue() throws jxthrowable {
		return (Integer) get(ParamValueType.PARAM_INTEGER);
	}

	public void SetIntValue(int value) throws jxthrowable {
		set(ParamValueType.PARAM_INTEGER, value);
	}

	public boolean GetBoolValue() throws jxthrowable {
		return (Boolean) get(ParamValueType.PARAM_BOOLEAN);
	}

	public void SetBoolValue(boolean value) throws jxthrowable {
		set(ParamValueType.PARAM_BOOLEAN, value);
	}

	public double GetDoubleValue() throws jxthrowable {
		return (Double) get(ParamValueType.PARAM_DOUBLE);
	}

	public void SetDoubleValue(double value) throws jxthrowable {
		set(ParamValueType.PARAM_DOUBLE, value);
	}

	public int GetNoteId() throws jxthrowable {
		return (Integer) get(ParamValueType.PARAM_NOTE);
	}

	public void SetNoteId(int value) throws jxthrowable {
		set(ParamValueType.PARAM_NOTE, value);
	}

	/** As written in a model file. */
	public String toString() {
		return String.valueOf(value);
	}
}
