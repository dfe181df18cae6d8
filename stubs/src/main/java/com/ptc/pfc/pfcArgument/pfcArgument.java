// Stand-in for the CAD system's Java API (not the real one): factories of toolkit function arguments.
package com.ptc.pfc.pfcArgument;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcSelect.Selection;

public class pfcArgument {

	public static Argument Argument_Create(String name, ArgValue value) throws jxthrowable {
		return new Argument(name, value);
	}

	public static ArgValue CreateStringArgValue(String value) throws jxthrowable {
		return new ArgValue(value);
	}

	public static ArgValue CreateIntArgValue(int value) throws jxthrowable {
		return new ArgValue(value);
	}

	public static ArgValue CreateDoubleArgValue(double value) throws jxthrowable {
		return new ArgValue(value);
	}

	public static ArgValue CreateBoolArgValue(boolean value) throws jxthrowable {
		return new ArgValue(value);
	}

	public static ArgValue CreateSelectionArgValue(Selection value) throws jxthrowable {
		return new ArgValue(value);
	}

	public static ArgValue CreateTransformArgValue(Transform3D value) throws jxthrowable {
		return new ArgValue(value);
	}
}
