package com.solneno.ipemsoa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.pe.MenuHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.LogImpl;
import com.solneno.util.VersionInfo;

/**
 * MainAsync's start path on the stand-ins: holders, settings (and the program's version information), CAD session
 * and menus; a command typed into the CAD session reaches the program's action listener.
 */
public class MainAsyncStartTest {

    /**
     * Kept so tearDown can restore standard input, which the test replaces with a typed command.
     */
    private final InputStream in = System.in;

    /**
     * Close the connection and clear every holder so the next test starts with none set.
     */
    @After
    public void tearDown() throws Exception {
        System.setIn(in);
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void menuCommandsAreInstalledAndRunTheirListeners() throws Exception {
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        ServiceManagerHolder.get().getConfig();
        // About's first line: the program's name and version (VersionInfo.properties, filled in by the build)
        VersionInfo vi = ServiceManagerHolder.get().getVersionInfo();
        // A filled-in build gives a version that starts with the name and a space; "???" in the
        // name or build date means the values were not filled in.
        assertTrue(vi.getVersion() + " " + vi.getBuildDate(), vi.getVersion().startsWith(vi.getName() + " ")
            && !vi.getName().equals("???") && !vi.getBuildDate().equals("???"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        LogHolder.set(new LogImpl(log));
        LogHolder.setLogging(true);
        // Logging is on so that the listener's message lands in the log buffer read below.
        LogHolder.setSuppressionLevel(3);

        // The CAD session is started before the menus are installed, since the commands are looked
        // up in that session.
        PEAsyncHelper.start(new String[0]);
        MenuHelper.install();

        Session s = PEServiceManagerHolder.get().getSession();
        for (String name : new String[] { "txd_iManAbout", "txd_iManUsrSet", "txd_iManCO", "txd_iManCI",
                "txd_iManCIAllCO", "txd_iManCOCancel", "txd_iManNew", "txd_cacheManager", "txd_ActiveWorkspace" }) {
            assertNotNull(name, s.UIGetCommand(name));
        }

        // no display here: the command's dialogs are not shown, as in a batch run
        ServiceManagerHolder.get().getAlertHandler().setEnabled(false);
        // The command name is read from standard input when EventProcess runs, as if typed into
        // the CAD session.
        System.setIn(new ByteArrayInputStream("txd_iManCOCancel\n".getBytes(StandardCharsets.UTF_8)));
        PEAsyncHelper.getConnection().EventProcess();
        // The Cancel Checkout listener writes this line, which shows the command reached it.
        assertTrue(log.toString().contains("Cancel Checkout clicked"));
    }
}
