package com.solneno.ipemsoa;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection;
import com.ptc.pfc.pfcGlobal.pfcGlobal;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.LogHolder;

/**
 * MainSync started as the CAD system starts the application that protk.dat registers: in the
 * session the CAD system runs, its start installs the menu commands there; stop shuts it down.
 */
public class MainSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can restore it after the test points it at its temporary folder.
     */
    private final String home = System.getProperty("user.home");

    @After
    public void tearDown() throws Exception {
        System.setProperty("user.home", home);
        // Ends the connection to the CAD session so the next test does not reuse it.
        pfcAsyncConnection.AsyncConnection_Connect(null, null, null, null).End();
        LogHolder.set(null);
        LogHolder.setLogging(false);
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void startInstallsMenuCommandsInTheCadSession() throws Exception {
        // the user's settings: log and workspaces in a folder of the test's own
        System.setProperty("user.home", tmp.getRoot().getPath());
        // The settings file in user.home sends the log and the cache folder into the temporary
        // folder.
        Files.writeString(new File(tmp.getRoot(), "ipem.properties").toPath(),
                "log.file=" + new File(tmp.getRoot(), "txdlog.txt") + "\nPro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        // Taken before start, so the commands are checked in the session the CAD system runs.
        Session s = pfcGlobal.GetProESession();

        MainSync.start();
        for (String name : new String[] { "txd_iManAbout", "txd_iManUsrSet", "txd_iManCO", "txd_iManCI",
                "txd_iManCOCancel", "txd_cacheManager", "txd_ActiveWorkspace" }) {
            assertNotNull(name, s.UIGetCommand(name));
        }
        // Shuts the application down before tearDown clears the holders.
        MainSync.stop();
    }
}
