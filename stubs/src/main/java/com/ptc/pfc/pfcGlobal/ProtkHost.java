// Stand-in for the CAD system (not the real one): what it does with the Java application that a protk.dat file
// registers (java_app_class, java_app_start, java_app_stop). It starts the session, calls the start method,
// runs the session's events from standard input (lines as for AsyncConnection.EventProcess), and at "quit" or
// the end of input calls the stop method and ends with status 0. Argument: the protk.dat file.
package com.ptc.pfc.pfcGlobal;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcSession.Session;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ProtkHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> app = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] field = line.trim().split("\\s+", 2);
			if (field.length == 2) {
				app.put(field[0], field[1]);
			}
		}
		Class<?> c = Class.forName(app.get("java_app_class"));
		Session s = pfcGlobal.GetProESession();
		c.getMethod(app.get("java_app_start")).invoke(null);
		while (AsyncConnection.dispatch(s, AsyncConnection.readLine())) {
		}
		c.getMethod(app.get("java_app_stop")).invoke(null);
		System.exit(0);
	}
}
