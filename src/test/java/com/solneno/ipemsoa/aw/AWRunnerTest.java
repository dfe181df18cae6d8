package com.solneno.ipemsoa.aw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.MainAsync;
import com.solneno.ipemsoa.ServiceManagerImpl;

/** The web client link: AWRunner serves the pane's page and its websocket on /ws/main answers. */
public class AWRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String home = System.getProperty("user.home");

    /** The launch page's first message makes the program pick its menu command through a file in APPDATA/iPEM. */
    private final File picks = new File(System.getenv("APPDATA"), "iPEM");
    /**
     * Recorded at construction, so tearDown removes the folder only when this test created it and
     * leaves an existing one alone.
     */
    private final boolean picksExisted = picks.exists();

    @After
    public void tearDown() throws Exception {
        AWRunner.stop();
        if (!picksExisted) {
            // listFiles gives null when the folder is absent, hence the empty array.
            for (File f : picks.listFiles() == null ? new File[0] : picks.listFiles()) {
                f.delete();
            }
            picks.delete();
        }
        System.setProperty("user.home", home);
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void launchPageIsServedAndTheWebsocketAnswers() throws Exception {
        int port;
        // Port 0 makes the system pick a free port, which is released for the runner to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File dir = tmp.newFolder("home");
        Files.writeString(new File(dir, "ipem.properties").toPath(), "activeworkspace.enabled=true\n"
            + "activeworkspace.hosting.port=" + port + "\nactiveworkspace.hosting.maxport=" + (port + 10) + "\n");
        // user.home points at the temp folder so the program reads this ipem.properties; tearDown
        // restores it.
        System.setProperty("user.home", dir.getPath());
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        PEAsyncHelper.start(new String[0]);

        AWRunner.start(true);

        String launchUrl = AWRunner.getAWInstanceManager().getLaunchUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(launchUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("getLocalizationStrings"));
        }

        // Messages arrive on the container's thread; the queue hands them to the test thread.
        BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        Session ws = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            public void onOpen(Session s, EndpointConfig config) {
                s.addMessageHandler(new MessageHandler.Whole<String>() {
                    public void onMessage(String message) {
                        answers.add(message);
                    }
                });
            }
        }, ClientEndpointConfig.Builder.create().build(), URI.create(launchUrl.replaceFirst("^http://([^/]*)/.*", "ws://$1/ws/main")));
        // Skips the six characters of "token=", taking the rest of the URL as the token.
        String token = launchUrl.substring(launchUrl.indexOf("token=") + 6);
        ws.getBasicRemote().sendText("{\"token\":\"" + token + "\",\"op\":\"getLocalizationStrings\",\"data\":{}}");
        String answer;
        // A poll that times out returns null, which ends the loop and makes the assertion below
        // fail.
        do { // the socket's own reply to each message comes too
            answer = answers.poll(10, TimeUnit.SECONDS);
        } while ("Received Message".equals(answer));
        ws.close();
        assertTrue(answer, answer.contains("\"launchId\":\"Launch active workspace.\""));
    }
}
