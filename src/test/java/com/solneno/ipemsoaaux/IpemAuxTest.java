package com.solneno.ipemsoaaux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.AuxClient;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.CryptoLibrary;
import com.solneno.util.LogHolder;
import com.teamcenter.soa.internal.store.Store;

/**
 * The translation server (IpemAux.main, serving on a port) answers one client request through the client's own
 * exchange (AuxClient): the item's model is exported to the staging folder, the import instruction file is written
 * and the status comes back. The server's session begins behind the licence check (PlmLogin).
 */
public class IpemAuxTest extends AuxClient {

    /**
     * The server runs in this JVM, so its state is reset per test by tearDown.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File log;

    @After
    public void tearDown() {
        LogHolder.set(null);
        LogHolder.setLogging(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
        // The server log is written in the working folder, outside the temp folder, so it is
        // removed here.
        if (log != null) {
            log.delete();
        }
    }

    @Test
    public void answersClientRequest() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File stage = seedBracketAndStage();
        int port = startServer();

        int status = request(port, stage);

        assertEquals(0, status);
        assertEquals("param.DESCRIPTION=Bracket\n", Files.readString(new File(stage, "bracket.prt").toPath()));
        // One quoted path and key=value pairs per model, ended by CRLF.
        assertEquals("\"" + new File(stage, "bracket.prt") + "\" model_name=\"bracket\" model_type=\"PRT\" item_id=\"AUX-1\""
            + " item_revision_id=\"A\"\r\n", Files.readString(new File(stage, "import.txt").toPath()));
    }

    @Test
    public void failsWhenFileNameTruncationIsOn() throws Exception {
        File store = tmp.newFolder("plm-store");
        System.setProperty("plm.store.dir", store.getPath());
        try (InputStream seed = Store.class.getResourceAsStream("/plm-users.txt")) {
            // Appends the truncation preference to the seeded users file; with it on, the request
            // must end with status 1.
            Files.writeString(new File(store, "users.txt").toPath(), new String(seed.readAllBytes())
                + "preference | IMAN_truncate_file_name | true\n");
        }
        File stage = seedBracketAndStage();
        int port = startServer();

        assertEquals(1, request(port, stage));
    }

    @Test
    public void servesOnAfterClientThatSendsNothing() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File stage = seedBracketAndStage();
        int port = startServer();
        // a client that connects and closes without sending its arguments
        try (Socket probe = new Socket("localhost", port)) {
            probe.setSoTimeout(20000);
            // Sends end-of-stream without any arguments; the read then waits up to 20 s for the
            // server to close the connection.
            probe.shutdownOutput();
            probe.getInputStream().readAllBytes();
        }
        // The server must be back in accept and its thread still alive, or a following request
        // could not be served.
        waitForAccept(serverThread);
        assertTrue(serverThread.isAlive());

        assertEquals(0, request(port, stage));
    }

    private Thread serverThread;

    /** Checks in the item's part bracket.prt as the designer and makes the client's staging folder. */
    private File seedBracketAndStage() throws Exception {
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bracket\n");
        PlmSeed.createPartAsDesigner("AUX-1", "bracket", model);
        File stage = tmp.newFolder("stage", "DC", "t1");
        // Named after the staging folder's last part, e.g. stage/DC/t1 gives ipemaux_t1.txt.
        log = new File("ipemaux_" + stage.getName() + ".txt");
        return stage;
    }

    /** Starts the server on a free port and logs it in behind the licence check; returns the port. */
    private int startServer() throws Exception {
        int port;
        // The free port is released before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        serverThread = new Thread(() -> IpemAux.main(new String[] { String.valueOf(port) }));
        // Daemon, so a server still blocked in accept does not keep the JVM running after the
        // tests.
        serverThread.setDaemon(true);
        serverThread.start();
        // Login happens only after the server's own set-up has finished.
        waitForAccept(serverThread);
        PlmLogin.login();
        // as the server's own connect leaves it (its connect is skipped for a session already connected)
        Field connected = IpemAux.class.getDeclaredField("connected");
        connected.setAccessible(true);
        // The field is static, hence the null target.
        connected.set(null, true);
        return port;
    }

    /** The client's request for the auxiliary files of bracket.prt; returns the status the server sends back. */
    private int request(int port, File stage) throws Exception {
        return executeAuxClient("localhost", port, 1, new String[] { "-u=designer",
            "-p=" + new CryptoLibrary().encrypt("designer"), "-item_id=AUX-1", "-model_name=bracket", "-model_type=prt",
            "-export_dir=" + stage, "-stg_dir=" + stage, "-auxiliary_files_only", stage + "/import.txt", "none" });
    }

    /** Returns once the server waits for a client (its set-up done). */
    private static void waitForAccept(Thread server) throws Exception {
        // Polls up to 400 × 50 ms = 20 s and returns silently if the server never reaches accept;
        // a request made after that then fails.
        for (int i = 0; i < 400; i++) {
            for (StackTraceElement e : server.getStackTrace()) {
                // Any frame named accept counts as the server waiting for a client.
                if (e.getMethodName().equals("accept")) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }
}
