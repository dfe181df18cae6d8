package com.solneno.ipemsoa;

import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.util.WindowsHelper;

/**
 * Passes TcXML path data from Active Workspace to the running xtop process.
 */
public class ActiveWorkspaceRunner {

    /**
     * Exit status reported when no xtop.exe process is found, set apart from 0 for success and 1
     * for an exception.
     */
    private static int _processNotRunning = 9999;

    /**
     * Send the TcXML path to the running xtop process and invoke its check-out command.
     *
     * @param args args[0] is the TcXML path data
     */
    public static void main(final String[] args) {
        int status = 0;
        try {
            // get the running xtop.exe Id
            final String xtopProcessIdStr = WindowsHelper
                    .getRunningProcessId("xtop.exe");

            // if an xtop process is running, hand it the path data
            // and invoke the check-out command
            if (xtopProcessIdStr != null) {
                // Throws NumberFormatException if the returned id is not numeric; that is caught
                // below and turned into exit status 1.
                final Integer xtopProcessId = new Integer(xtopProcessIdStr);
                final PEAsyncClientManager asyncClientManager = new PEAsyncClientManager(
                        xtopProcessId, true);
                // Throws ArrayIndexOutOfBoundsException when no argument is given; this also ends
                // with exit status 1.
                asyncClientManager.addTcxmlPathData(args[0]);
                asyncClientManager.invokeMenuPick("~ Command `txd_iManCO`;");
            } else {
                // The xtop process is not running so set the
                // status to indicate that.
                status = _processNotRunning;
            }
        } catch (final Exception e) {
            status = 1;
            System.err.println(e.getLocalizedMessage());
        }

        // Always exits so the exit code reaches the caller, and any non-daemon threads are
        // stopped.
        System.exit(status);
    }
}
