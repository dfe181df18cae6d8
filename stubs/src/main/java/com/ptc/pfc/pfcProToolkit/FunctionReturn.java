// Stand-in for the CAD system's Java API (not the real one): what a toolkit function returned.
package com.ptc.pfc.pfcProToolkit;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.Arguments;

public class FunctionReturn {

	private final int code;
	private final Arguments outputs;

	public FunctionReturn(int code, Arguments outputs) {
		this.code = code;
		this.outputs = outputs;
	}

	public int GetFunctionReturn() throws jxthrowable {
		return code;
	}

	public Arguments GetOutputArguments() throws jxthrowable {
		return outputs;
	}
}
