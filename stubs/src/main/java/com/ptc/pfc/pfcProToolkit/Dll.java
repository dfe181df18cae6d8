// Stand-in for the CAD system's Java API (not the real one): a toolkit library loaded into the session. None can
// be loaded into the stand-in (Session.LoadProToolkitDll fails), so there is no implementation.
package com.ptc.pfc.pfcProToolkit;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.Arguments;

public abstract class Dll {

	public abstract String GetId() throws jxthrowable;

	public abstract FunctionReturn ExecuteFunction(String function, Arguments inputs) throws jxthrowable;
}
