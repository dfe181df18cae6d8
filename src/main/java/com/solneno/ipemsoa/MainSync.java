package com.solneno.ipemsoa;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcGlobal.pfcGlobal;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAbstractServiceManager;
import com.solneno.cadpdm.pe.PEActionListenerHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.util.LogHolder;
import com.solneno.util.VersionInfo;

/**
 * Class MainSync implements the start of the PTC Creo iPEM application that Creo loads into its
 * own session (registered in protk.dat by FixProtkdatFile): Creo calls start() and stop() and runs
 * the session's events itself, calling the listeners of the commands that start() installs.
 */
public class MainSync {

    /** Class constructor. */
    private MainSync() {
        // intentionally blank
    }

    /**
     * Sets up the application as MainAsync does, in the session Creo runs it in.
     *
     * @throws Exception if the menus cannot be installed
     */
    public static void start() throws Exception {
        final ServiceManager sm = MainAsync.setUp(new PEAbstractServiceManager() {

            @Override
            public boolean isAsync() {
                return false;
            }

            @Override
            public Session getSession() throws CADException {
                try {
                    return pfcGlobal.GetProESession();
                } catch (jxthrowable e) {
                    throw new CADException("Cannot get Pro/E session object", e);
                }
            }

            @Override
            public VersionInfo getVersionInfo() {
                return PEAsyncHelper.newPEServiceManager().getVersionInfo();
            }

            @Override
            public void processEvent() {
                // Creo runs the session's events
            }

            @Override
            public void shutdown() {
                try {
                    PEActionListenerHelper.removeActionListeners(getSession());
                } catch (Exception e) {
                    LogHolder.log(e);
                }
            }

            @Override
            public boolean openConnection() {
                return false;
            }

            @Override
            public boolean closeConnection() {
                return false;
            }
        }, MainSync.class);

        PEActionListenerHelper.installActionListeners(PEServiceManagerHolder.get().getSession());
        MainAsync.install(sm, new String[0]);
    }

    /** Shuts the application down when Creo stops it. */
    public static void stop() {
        ServiceManagerHolder.get().shutdown();
        AWRunner.stop();
    }
}
