// Stand-in for the CAD system's Java API (not the real one): the session of an application that the CAD system
// runs in its own process (registered in protk.dat). Here that is the session running in this process
// (pfcAsyncConnection), started on the first call if none is running.
package com.ptc.pfc.pfcGlobal;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcSession.Session;

public class pfcGlobal {

	public static Session GetProESession() throws jxthrowable {
		try {
			return pfcAsyncConnection.AsyncConnection_Connect(null, null, null, null).GetSession();
		} catch (XToolkitGeneralError none) {
			return pfcAsyncConnection.AsyncConnection_Start(null, null).GetSession();
		}
	}
}
