// Stand-in for the CAD system's Java API (not the real one): a toolkit library loaded into the session (the
// stand-in session answers the program's own library itself: SessionDll).
package com.ptc.pfc.pfcProToolkit;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.Arguments;

public abstract class Dll {

	public abstract String GetId() throws jxthrowable;

	public abstract FunctionReturn ExecuteFunction(String function, Arguments inputs) throws jxthrowable;
}
