// Stand-in for the CAD system's Java API (not the real one): a connection to the session. Its events are the
// user's lines on standard input, one per EventProcess: the name of a command the program created runs that
// command, "open FILE" opens a model (FILE relative to the working directory) and makes it current, "new NAME.prt"
// creates a model (as the user does; the model-create listeners are told) and makes it current, "select NAME.prt 2"
// selects models in session and components of the current assembly by number (dep.N; "select" alone clears),
// "quit" (or the end of input) ends the session.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AsyncConnection {

	private static BufferedReader in;
	private static InputStream source;

	private final Session session;
	private final ConnectionId id;
	private final List<AsyncActionListener_u> listeners = new ArrayList<AsyncActionListener_u>();
	private boolean open = true;

	AsyncConnection(Session session, ConnectionId id) {
		this.session = session;
		this.id = id;
	}

	/** Stand-in only: the user's next line on standard input, null at its end. */
	public static synchronized String readLine() {
		try {
			if (source != System.in) {
				source = System.in;
				in = new BufferedReader(new InputStreamReader(source));
			}
			return in.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	private Session session() throws jxthrowable {
		if (!open || pfcAsyncConnection.running != session) {
			throw new XToolkitGeneralError("AsyncConnection", "Not connected");
		}
		return session;
	}

	public Session GetSession() throws jxthrowable {
		return session();
	}

	public ConnectionId GetConnectionId() throws jxthrowable {
		return id;
	}

	public void AddActionListener(AsyncActionListener_u listener) throws jxthrowable {
		listeners.add(listener);
	}

	public void RemoveActionListener(AsyncActionListener_u listener) throws jxthrowable {
		listeners.remove(listener);
	}

	/** Handles the user's next line of input. */
	public void EventProcess() throws jxthrowable {
		if (!dispatch(session(), readLine())) {
			End();
			for (AsyncActionListener_u l : new ArrayList<AsyncActionListener_u>(listeners)) {
				l.OnTerminate(TerminationStatus.TERM_EXIT);
			}
		}
	}

	/** Stand-in only: carries out one event line on the session; false for "quit" or the end of input (null). */
	public static boolean dispatch(Session s, String line) throws jxthrowable {
		String cmd = line == null ? "quit" : line.trim();
		if (cmd.equals("quit")) {
			return false;
		} else if (cmd.startsWith("open ")) {
			File f = new File(cmd.substring(5).trim());
			if (!f.isAbsolute()) {
				f = new File(s.GetCurrentDirectory(), f.getPath());
			}
			ModelDescriptor d = ModelDescriptor.ofFile(f.getName());
			d.SetPath(f.getAbsoluteFile().getParent());
			try {
				s.OpenFile(d).Activate();
			} catch (XToolkitCantAccess missing) {
				System.out.println(missing.getMessage());
			}
		} else if (cmd.startsWith("new ")) {
			ModelDescriptor d = ModelDescriptor.ofFile(cmd.substring(4).trim());
			try {
				if (d.GetType() == null) {
					throw new XToolkitCantAccess("Create", "No model type for " + cmd.substring(4).trim());
				}
				s.create(d, true);
			} catch (XToolkitCantAccess refused) {
				System.out.println(refused.getMessage());
			}
		} else if (cmd.equals("select") || cmd.startsWith("select ")) {
			s.select(cmd.substring(6).trim().split("\\s+"));
		} else if (!cmd.isEmpty()) {
			UICommand c = s.UIGetCommand(cmd);
			if (c == null) {
				System.out.println("Unknown command " + cmd);
			} else {
				c.run();
			}
		}
		return true;
	}

	/** Leaves the session running. */
	public void Disconnect(Integer timeoutSeconds) throws jxthrowable {
		open = false;
	}

	/** Ends the session. */
	public void End() throws jxthrowable {
		session();
		pfcAsyncConnection.ended();
		open = false;
	}
}
