package com.solneno.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.solneno.at.AutomatedTesterCmdHandler;
import com.solneno.at.TestInfo;

/**
 * The program connects to the automated tester on localhost and trades XML messages, each framed
 * by a 10-digit count of its UTF-8 bytes: it announces it is ready and reads the instructions sent
 * back. After disconnect the client has no streams to give.
 */
public class BasicSocketClientTest {

    @Test
    public void exchangesFramedMessagesWithTheTester() throws Exception {
        ExecutorService tester = Executors.newSingleThreadExecutor();
        // Port 0 picks any free port. The socket is bound to localhost because that is where the
        // client connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // The tester runs on its own thread because accept and the client's connect and wait
            // block each other.
            Future<String> received = tester.submit(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] header = new byte[10];
                    in.readFully(header);
                    // The header is ten ASCII digits giving the body length in bytes, e.g.
                    // "0000000027" for the 27 bytes of <ReadyForTestInstructions/>.
                    byte[] body = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII))];
                    in.readFully(body);
                    // The umlaut and sharp s take two UTF-8 bytes each, so a length counted in
                    // chars would be short.
                    byte[] reply = ("<SendInstructionsCmd><InstructionLineData line=\"OP|PAUSE|Gr\u00f6\u00dfe\" lineNumber=\"7\""
                        + " tokenCount=\"0\"/></SendInstructionsCmd>").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write((String.format("%010d", reply.length)).getBytes(StandardCharsets.US_ASCII));
                    out.write(reply);
                    out.flush();
                    // Waits until the client closes, so the socket stays open until the reply has
                    // been read.
                    in.read();
                    return new String(body, StandardCharsets.UTF_8);
                }
            });

            BasicSocketClient client = new BasicSocketClient();
            client.connect(server.getLocalPort());
            TestInfo info = new AutomatedTesterCmdHandler(client).waitForInstructions();
            client.disconnect();

            assertEquals("<ReadyForTestInstructions/>", received.get());
            assertEquals("OP|PAUSE|Gr\u00f6\u00dfe", info.getInstructions().get(0).getLine());
            assertEquals(7, info.getInstructions().get(0).getLineNumber());
            try {
                client.getInputStream();
                fail("streams given after disconnect");
            } catch (Exception expected) {
            }
        } finally {
            // The server socket is already closed by try-with-resources, which ends a pending
            // accept.
            tester.shutdownNow();
        }
    }
}
