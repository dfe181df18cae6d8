// Stand-in for the CAD system's Java API (not the real one): factories of parameter values.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

public class pfcModelItem {

	public static ParamValue CreateStringParamValue(String value) throws jxthrowable {
		return new ParamValue(ParamValueType.PARAM_STRING, value);
	}

	public static ParamValue CreateIntParamValue(int value) throws jxthrowable {
		return new ParamValue(ParamValueType.PARAM_INTEGER, value);
	}

	public static ParamValue CreateBoolParamValue(boolean value) throws jxthrowable {
		return new ParamValue(ParamValueType.PARAM_BOOLEAN, value);
	}

	public static ParamValue CreateDoubleParamValue(double value) throws jxthrowable {
		return new ParamValue(ParamValueType.PARAM_DOUBLE, value);
	}
}
