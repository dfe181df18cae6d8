// Stand-in for the CAD system's Java API (not the real one): starts or connects to the session, which is held
// in this process (its working directory is the current directory). A started session records its connection id
// in .cad-sessions/PID of that directory (removed when it ends or the process exits), where the stand-ins of
// tasklist and nmsq (stubs/src/main/sh) find it. A process with no session of its own connects to such a session
// of another process by joining it: a session of its own on the same working directory, under that connection id.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitAmbiguous;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcSession.Session;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class pfcAsyncConnection {

	/** The running session, null if none was started or it has ended. */
	static Session running;
	static int started;
	/** The running session's connection id. */
	private static String runningId;

	/**
	 * This stub ignores both arguments; the real call starts the CAD process by running the
	 * command line.
	 */
	public static AsyncConnection AsyncConnection_Start(String commandLine, String textPath) throws jxthrowable {
		running = new Session(System.getProperty("user.dir"));
		started++;
		long pid = ProcessHandle.current().pid();
		// in the form the name service tool (nmsq) prints a session's connection identifier
		runningId = "host:localhost:address_version:5:address_type:5:rpcnum:" + pid + ":rpcversion:2:netaddr:" + started
				+ ":netaddr_length:4";
		File record = record(pid);
		record.getParentFile().mkdirs();
		try {
			Files.writeString(record.toPath(), runningId + "\n");
		} catch (IOException e) {
			throw new XToolkitGeneralError("AsyncConnection_Start", e.toString());
		}
		record.deleteOnExit();
		return new AsyncConnection(running, new ConnectionId(runningId));
	}

	/**
	 * This stub ignores display, user and timeout, which the real call uses to find the session.
	 */
	public static AsyncConnection AsyncConnection_Connect(String display, String user, String textPath, Integer timeout)
			throws jxthrowable {
		if (running == null) {
			List<String> ids = recorded();
			if (ids.size() > 1) {
				throw new XToolkitAmbiguous("AsyncConnection_Connect", "More than one session is running");
			}
			if (ids.isEmpty()) {
				throw new XToolkitGeneralError("AsyncConnection_Connect", "No session is running");
			}
			join(ids.get(0));
		}
		return new AsyncConnection(running, new ConnectionId(runningId));
	}

	public static AsyncConnection AsyncConnection_ConnectById(ConnectionId id, String user, String textPath)
			throws jxthrowable {
		if (running == null && recorded().contains(id.GetExternalRep())) {
			join(id.GetExternalRep());
		}
		AsyncConnection c = AsyncConnection_Connect(null, user, textPath, null);
		if (!c.GetConnectionId().GetExternalRep().equals(id.GetExternalRep())) {
			throw new XToolkitGeneralError("AsyncConnection_ConnectById", "No session " + id.GetExternalRep());
		}
		return c;
	}

	public static ConnectionId ConnectionId_Create(String externalRep) throws jxthrowable {
		return new ConnectionId(externalRep);
	}

	/** Stand-in only: the session has ended; its record goes. */
	static void ended() {
		running = null;
		record(ProcessHandle.current().pid()).delete();
	}

	private static File record(long pid) {
		return new File(System.getProperty("user.dir"), ".cad-sessions/" + pid);
	}

	/** The connection ids of the sessions of other running processes recorded in the working directory. */
	private static List<String> recorded() {
		List<String> ids = new ArrayList<String>();
		File[] records = new File(System.getProperty("user.dir"), ".cad-sessions").listFiles();
		for (File f : records == null ? new File[0] : records) {
			try {
				long pid = Long.parseLong(f.getName());
				if (pid != ProcessHandle.current().pid() && ProcessHandle.of(pid).isPresent()) {
					ids.add(Files.readAllLines(f.toPath()).get(0));
				}
			} catch (NumberFormatException | IOException | IndexOutOfBoundsException e) {
				// not a session's record
			}
		}
		return ids;
	}

	private static void join(String id) {
		running = new Session(System.getProperty("user.dir"));
		runningId = id;
	}
}
