// Stand-in for the CAD system's Java API (not the real one): starts or connects to the session, which is held
// in this process (its working directory is the current directory).
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcSession.Session;

public class pfcAsyncConnection {

	/** The running session, null if none was started or it has ended. */
	static Session running;
	static int started;

	public static AsyncConnection AsyncConnection_Start(String commandLine, String textPath) throws jxthrowable {
		running = new Session(System.getProperty("user.dir"));
		started++;
		return new AsyncConnection(running, new ConnectionId("session-" + started));
	}

	public static AsyncConnection AsyncConnection_Connect(String display, String user, String textPath, Integer timeout)
			throws jxthrowable {
		if (running == null) {
			throw new XToolkitGeneralError("AsyncConnection_Connect", "No session is running");
		}
		return new AsyncConnection(running, new ConnectionId("session-" + started));
	}

	public static AsyncConnection AsyncConnection_ConnectById(ConnectionId id, String user, String textPath)
			throws jxthrowable {
		AsyncConnection c = AsyncConnection_Connect(null, user, textPath, null);
		if (!c.GetConnectionId().GetExternalRep().equals(id.GetExternalRep())) {
			throw new XToolkitGeneralError("AsyncConnection_ConnectById", "No session " + id.GetExternalRep());
		}
		return c;
	}

	public static ConnectionId ConnectionId_Create(String externalRep) throws jxthrowable {
		return new ConnectionId(externalRep);
	}
}
