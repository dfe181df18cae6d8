package com.solneno.util;

import com.teamcenter.utility.SanitizationException;
import com.teamcenter.utility.Sanitizer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * System-dependent utility functions for querying system information.
 */

public class SystemUtil {
  
  public static final int    OS_UNKNOWN  = 0;
  public static final int    OS_HPUX     = 1;
  public static final int    OS_SUN      = 2;
  public static final int    OS_WINDOWS  = 3;
  
  private SystemUtil() {
    // No instances
  }

  /**
   * Returns an int indicating the operating system we are running on
   * @return OS_UNKNOWN for not currently supported OS, or one of the other OS_xxx constants
   */
  public static int getOSType() {
    int result = OS_UNKNOWN;
    
    // Matched by prefix, so any "Windows ..." name maps to OS_WINDOWS; every other OS, Linux
    // included, stays OS_UNKNOWN.
    String os = System.getProperty("os.name", "unknown");
    
    if(os.startsWith("HP-UX"))
      result = OS_HPUX;
    else if(os.startsWith("SunOS"))
      result = OS_SUN;
    else if(os.startsWith("Windows"))
      result = OS_WINDOWS;
    
    return result;
  }

  
  /**
   * Returns the environment variables defined in the environment. Variable names are not up-cased
   * @return A Map containing the environment variables, or null if the operation
   * fails. The keys and values will be Strings
   * @throws ProgrammerException If executed on unrecognized OS
   */
  public static Map getenv() {
    return getenv(false);
  }
  
  /**
   * Returns the environment variables defined in the environment 
   * @param upCaseNames If true the environment variables names will be up-cased
   * otherwise the case remains unchanged
   * @return A Map containing the environment variables, or null if the operation
   * fails. The keys and values will be Strings
   * @throws ProgrammerException If executed on unrecognized OS
   */
  public static Map getenv(boolean upCaseNames) {
    LineNumberReader r = null;

    // An unknown OS is rejected with ProgrammerException before any command runs; it is not
    // reported as null.
    switch( getOSType() ) {
    case OS_SUN:
    case OS_HPUX:
      r = getenvUnix();
      break;
    case OS_WINDOWS:
      r = getenvWindows();
      break;
    case OS_UNKNOWN:
    default:
      throw new ProgrammerException( "Unsupported operating system" );
    }
    
    if(r == null) 
      return null;
    
    Map result = new HashMap();
    
    try {
      for(String line = r.readLine();
	  line != null;
	  line = r.readLine()) {
	// Splits at the first '=', so "PATH=a=b" gives name "PATH" and value "a=b".
	int i = line.indexOf( "=" );
	int n = line.length();
	
	// Needs a non-empty name and value. "=x", "X=" and lines without '=', such as continuation
	// lines of multi-line values, are dropped.
	if(i > 0 && i < n-1) {
	  String name = line.substring(0, i);
	  String value = line.substring(i+1, n);
	  
	  // After up-casing, names that differ only in case collide and the later line wins.
	  if(upCaseNames) name = name.toUpperCase();
	  
	  result.put( name, value );
	}
      }
    }
    catch(IOException e) {
      // A read failure discards any partial result, so callers see null, as for a failed command.
      result = null;
    }
    finally {
      // This also closes the temp file reader opened by getenvUnix.
      try{ r.close(); } catch( Exception e ) {}
    }

    return result;
  }
  
  
  /**
   * Gets the environment variables on a Unix environment
   * @return A reader containing the environment variables (in separate lines with
   * each line formatted as <i>NAME</i><code>=</code><i>VALUE</i>or null if the operation
   * fails
   */
  private static LineNumberReader getenvUnix() {
    File tmp = null;
    try {
      // The shell redirects its output into this file. deleteOnExit removes it only when the JVM
      // exits.
      tmp = File.createTempFile( "env", null );
      tmp.deleteOnExit();
    }
    catch(IOException e) {}
    if(tmp == null)
      return null;


      


    String[] cmd = null;
    String path = tmp.getAbsolutePath();
    switch( getOSType() ) {
    // -f skips the user's csh startup files so they cannot change the listed environment.
    case OS_HPUX: {
      cmd = new String[] {
        "/usr/bin/csh",
        "-f", "-c",
        "/usr/bin/printenv > " + path
      };
    
      break;
    }
    case OS_SUN: {
      cmd = new String[] {
        "/usr/bin/csh",
        "-f", "-c",
        "setenv > " + path
      };
      break;
    }
    case OS_UNKNOWN:
    default:
      throw new ProgrammerException( "Unsupported operating system" );
    }
    
    int status = -1;
    try {
      ProcessMinder pm = new ProcessMinder();
      status = pm.execAndWait( cmd );
    }
    catch(Exception e) {}
    // Any exception or a non-zero exit status gives null.
    if(status != 0) return null;
    
    LineNumberReader result = null;
    try {
      // The caller owns and closes this reader.
      result = new LineNumberReader(new FileReader(tmp));
    }
    catch(IOException e) {}
    
    return result;
  }
  
  /**
   * Gets the environment variables on a Windows
   * @return A reader containing the environment variables (in separate lines with
   * each line formatted as <i>NAME</i><code>=</code><i>VALUE</i>or null if the operation
   * fails
   */
  private static LineNumberReader getenvWindows() {

    int status = -1;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String buffer = "";
	
    try {
      Process p = Runtime.getRuntime().exec( "cmd /q /c set" );
      String line = null;
      BufferedReader input = new BufferedReader( new InputStreamReader( p.getInputStream()));
      
      // Output is drained before waitFor so the child cannot stall on a full pipe.
      while (( line = input.readLine()) != null ) {
        buffer += line + "\n";
      }
      status = p.waitFor();
      input.close();
    }
    catch(Exception e) {}
    
    // A non-zero exit or any exception (status stays -1) gives null.
    if(status != 0) return null;
    
    return new LineNumberReader(new StringReader(buffer));
  }
  
  
  
  public static boolean isWindows() {
    return System.getProperty("os.name", "unknown").startsWith("Windows");
  }
  
  public static boolean isUnix() {
    // Only HP-UX and SunOS count as Unix here.
    boolean result = false;
      switch( getOSType() ) {
      case OS_HPUX:
        result = true;
        break;
      case OS_SUN:
        result = true;
        break;
      }
      return result;
  }
  
	/**
	 * This method starts a new command process and executes the command
	 * given by ExecuteCommand parameter.
	 * Uses ComSpec from the environment to start the process.
	 * 
	 * @param cmdWithArgs The commnad that needs to be executed with the arguments.
	 * 
	 * @return boolean	true if succeeded otherwise false.
	 */
  public static boolean executeCommand(final String cmdWithArgs) throws IOException, SanitizationException {

    boolean result = false;

    // An empty command returns false. On non-Windows nothing runs and false is returned as well.
    if (ObjectUtil.isEmpty(cmdWithArgs)) {
      return result;
    }

    if (isWindows()) {
      // The shell starts bare and the command is fed through its stdin.
      String startCMD = System.getenv("ComSpec");

      new Sanitizer();
      final Process cmdShell = Runtime.getRuntime().exec(Sanitizer.sanitizeCommand(startCMD));

      // Both output streams are copied to System.out on separate threads so the shell cannot block
      // on a full pipe.
      new Thread(new Runnable() {
        public void run() {

          try {
            InputStream input = cmdShell.getErrorStream();
            OutputStream output = System.out;

            byte buffer[]= new byte[1024];
            int length = 0;
            while ((length = input.read(buffer)) != -1) {
              output.write(buffer, 0, length);
            }
          }
          catch (Exception e) {
				LogHolder.log( e );
          }
        }
      }).start();

      new Thread(new Runnable() {
        public void run() {

          try {
            InputStream input = cmdShell.getInputStream();
            OutputStream output = System.out;

            byte buffer[]= new byte[1024];
            int length =0;
            while ((length = input.read(buffer)) != -1) {
              output.write(buffer, 0, length);
            }
          }
          catch (Exception e) {
				LogHolder.log( e );
          }
        }
      }).start();

      PrintWriter stdin = new PrintWriter(cmdShell.getOutputStream());
      stdin.println(Sanitizer.sanitizeCommand(cmdWithArgs));
      // Closing stdin ends the shell's input, so it exits after the one command.
      stdin.close();

      // True means the command was handed over. Its completion and exit status are not awaited.
      result = true;
    }

    return result;
  }

	/**
	 * This method starts a new command process and executes the command
	 * given by ExecuteCommand parameter and opens a command window.
	 * 
	 * @param cmdWithArgs The commnad that needs to be executed with the arguments.
	 * 
	 * @return boolean	true if succeeded otherwise false.
	 */
	public static boolean executeCommandWithWindow(String cmdWithArgs) throws IOException, SanitizationException {
		boolean result = false;

		if(ObjectUtil.isEmpty(cmdWithArgs)) {return result;}

      Sanitizer sanitizer = new Sanitizer();
		// "start" runs the command in its own window, and this call returns without waiting for
		// it.
		String command = ("cmd /C start " + Sanitizer.sanitizeCommand(cmdWithArgs));
      LogHolder.debug("Executing command: ",command);
		Runtime.getRuntime().exec(command);

      result = true;
      return result;
	}
}
