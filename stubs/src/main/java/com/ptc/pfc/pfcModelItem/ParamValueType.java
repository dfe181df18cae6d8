// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.EnumValue;

public final class ParamValueType extends EnumValue {

	public static final ParamValueType PARAM_STRING = new ParamValueType(0);
	public static final ParamValueType PARAM_INTEGER = new ParamValueType(1);
	public static final ParamValueType PARAM_BOOLEAN = new ParamValueType(2);
	public static final ParamValueType PARAM_DOUBLE = new ParamValueType(3);
	public static final ParamValueType PARAM_NOTE = new ParamValueType(4);

	private ParamValueType(int value) {
		super(value);
	}
}
