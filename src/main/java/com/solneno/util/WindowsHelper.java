/*
 * Finds a Windows process id by image name. It runs tasklist from system32 under the windir
 * variable and scans the list-format output. The first line containing PID: supplies the text
 * after its first colon, trimmed.
 */
package com.solneno.util;

import com.teamcenter.utility.Sanitizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Gives information from Windows executables and parses their output.
 */

public class WindowsHelper {
   private WindowsHelper() {}

	public static String getRunningProcessId(String nameOfProcess) {
      String result = null;

      BufferedReader input = null;
      try{
         // The name goes inside a quoted IMAGENAME filter, and /FO LIST puts each field on its own
         // line.
         String listCmd = "tasklist.exe /FI \"IMAGENAME eq " + nameOfProcess + "\" /FO LIST";
         String run = System.getenv("windir") + "\\system32\\" + listCmd;

         LogHolder.log(Log.DEVELOPER_DEBUG, "Get process id: ", run);

         Sanitizer sanitizer = new Sanitizer();
         Process p = Runtime.getRuntime().exec(Sanitizer.sanitizeCommand(run));

         input = new BufferedReader(new InputStreamReader(p.getInputStream()));

         String line = null;

         while (( line = input.readLine()) != null) {
            if(line.contains("PID:")) {
               int location = line.indexOf(":");
               String processId = line.substring(location + 1);

               result = processId.trim();
               LogHolder.log(Log.DEVELOPER_DEBUG, "Process id: ", result);
               break;
            }
         }
      }catch (Exception e) {
			// Any failure is logged and returns null, the same result as when no PID line appears.
			LogHolder.log(Log.ERROR, e);

		} finally {
         // Closes the reader on every path, including the early break after the first match.
         if(input  != null) {
            try {
               input.close();
            }catch (Exception e) {
               LogHolder.log(Log.ERROR, e);
            }
         }
		}
      return result;
	}
}
