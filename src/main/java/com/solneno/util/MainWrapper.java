/*
 * Sends everything the process prints to a file, then loads the class named by the first argument
 * and runs its static main with the remaining arguments. Output goes through a PrintStream opened
 * via FileSanitizerImpl, and the file logs the arguments, every system property, and markers
 * before and after the call.
 */
package com.solneno.util;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

//Redirects standard out and standard err to a file, then runs the main
//method of the class named by the first argument.

public class MainWrapper {

    public static final String  FILE_NAME       = "txdout.txt";

    public static void usage() {
        System.out.println("Usage: java com.solneno.util.MainWrapper class ...");
        System.exit(1);
    }

    private static void echoEnvironment() {
        Properties p = System.getProperties();
        Enumeration names = p.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            System.out.println (name + " = " + p.getProperty(name));
        }
    }

    public static void main( String[] args) {
        PrintStream out = null;

        try {
            try {
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                out = new PrintStream(fileSanitizer.newFileOutputStream(FILE_NAME));
                System.setOut(out);
                System.setErr(out);

                System.out.println ("MainWrapper given " + args.length + " arguments");
                for (int i = 0; i < args.length; i++) System.out.println (i + ": " + args[i]);

                // The usage text lands in the file, because output has already been redirected,
                // and System.exit ends the run.
                if (args.length < 1) usage();

                String starterName = args[0];
                // Drops the class name, so {"a.B","x","y"} becomes {"x","y"}. The length is at
                // least one here, so the copy count is never negative.
                String[] newArgs = new String[args.length - 1];
                System.arraycopy(args, 1, newArgs, 0, args.length - 1);
                Class starterClass = Class.forName(starterName);
                Method starterMethod = starterClass.getMethod(
                    "main",
                    new Class[] {String[].class});

                echoEnvironment();
                System.out.println ("Calling " + starterName);
                // The receiver is null because main is static. newArgs is wrapped in an Object[]
                // so it arrives as one String[] argument. Anything the target throws comes back
                // wrapped in InvocationTargetException and is printed by the Throwable handler.
                starterMethod.invoke(null, new Object[] {newArgs});
                System.out.println ("Returned from " + starterName);
            }
            catch (FileNotFoundException e) {
                // If opening the file failed, redirection never happened, so this goes to the
                // original standard output.
                System.out.println("Cannot find " + FILE_NAME);
                e.printStackTrace();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            }
            catch (Exception e2) {}
        }
    }
}
