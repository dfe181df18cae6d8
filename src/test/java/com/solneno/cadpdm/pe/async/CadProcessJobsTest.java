package com.solneno.cadpdm.pe.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ActiveWorkspaceRunner;
import com.solneno.ipemsoa.MainAsync;
import com.solneno.ipemsoa.ServiceManagerImpl;

/**
 * The tools that find the CAD session's process through tasklist and nmsq (the stand-ins the build lays out in
 * target/tools; the tests' environment points windir, PROE_COMMON_DIR and PATH at them), run in processes of their
 * own as the CAD system and the web client start them, with the CAD session running in this process.
 */
public class CadProcessJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The files shared with the CAD process. */
    private final File shared = new File(System.getenv("APPDATA"), "iPEM");
    private final boolean sharedExisted = shared.exists();
    private final long pid = ProcessHandle.current().pid();
    private Process tool;

    @Before
    public void setUp() throws Exception {
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        PEAsyncHelper.start(new String[0]);
    }

    @After
    public void tearDown() throws Exception {
        if (tool != null) {
            tool.destroyForcibly().waitFor();
        }
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
        if (!sharedExisted) {
            for (File f : shared.listFiles() == null ? new File[0] : shared.listFiles()) {
                f.delete();
            }
            shared.delete();
        }
    }

    private Process start(Class<?> main, String arg) throws Exception {
        tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
            System.getProperty("java.class.path"), main.getName(), arg).redirectErrorStream(true)
            .redirectOutput(new File(tmp.getRoot(), "out.txt")).start();
        return tool;
    }

    @Test
    public void activeWorkspaceRunnerHandsTheSessionTheOpen() throws Exception {
        File tcxml = tmp.newFile("from_aw.xml");
        Process p = start(ActiveWorkspaceRunner.class, tcxml.getPath());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // what the session's check-out command then reads
        PEAsyncClientManager m = PEServiceManagerHolder.get().getPEAsyncClientManager();
        assertEquals("~ Command `txd_iManCO`;", m.getAction());
        assertEquals(tcxml.getPath(), m.getTcxmlPathData());
    }

    @Test(timeout = 120000)
    public void asyncClientJoinsTheSessionAndRunsAnAction() throws Exception {
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=bracket\n");
        start(PEAsyncClient.class, "-process_id=" + pid);
        // an action for the client, as the task pane writes it
        assertEquals(List.of("true", "Action was successful"), action("AT_ITI-GLOBAL_OPEN_MODEL|" + model.getPath()));
    }

    @Test(timeout = 120000)
    public void asyncClientAnswersAnActionThatFails() throws Exception {
        start(PEAsyncClient.class, "-process_id=" + pid);
        // the family table command without its count
        assertEquals("false", action("AT_ITI-GLOBAL_ADD_FT_INSTANCES").get(0));
    }

    @Test(timeout = 120000)
    public void asyncClientSetsAnAttribute() throws Exception {
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=bracket\n");
        start(PEAsyncClient.class, "-process_id=" + pid);
        assertEquals("true", action("AT_ITI-GLOBAL_OPEN_MODEL|" + model.getPath()).get(0));
        assertEquals("true", action("AT_ITI-GLOBAL_SET_ATTRIBUTE|bracket,prt|DESCRIPTION|clamp").get(0));
        assertEquals(List.of("true", "Action was successful"),
            action("AT_ITI-GLOBAL_VERIFY_ATTRIBUTE|bracket,prt|DESCRIPTION|clamp"));
    }

    @Test(timeout = 120000)
    public void asyncClientSendsTheStructureSyncWorkFolderAndSkipFlag() throws Exception {
        start(PEAsyncClient.class, "-process_id=" + pid);
        String folder = tmp.getRoot().getPath();
        assertEquals("true", action("AT_ITI-GLOBAL_STRUCTURE_SYNC_COMMAND|" + folder + "|1").get(0));
        assertEquals("true", action("AT_ITI-GLOBAL_STRUCTURE_SYNC_PARENT|bracket,asm").get(0));
        assertEquals("true", action("AT_ITI-GLOBAL_STRUCTURE_SYNC_EXECUTE").get(0));
        // the command the client handed the CAD session's toolkit library
        File sent = new File(shared, "iPEMToolkitCmd.xml");
        Element cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sent).getDocumentElement();
        sent.delete();
        assertEquals(folder, cmd.getAttribute("workFolder"));
        assertEquals("1", cmd.getAttribute("skipRemoveExcludeFromBOM"));
    }

    /** Sets the action as the task pane does and returns the client's result, waiting at most 60 s for it. */
    private List<String> action(String action) throws Exception {
        new PEAsyncClientManager((int) pid, false).setAction(action);
        long end = System.currentTimeMillis() + 60000;
        File[] results;
        while ((results = shared.listFiles((d, name) -> name.startsWith(pid + ".") && name.endsWith(".results"))).length == 0) {
            assertTrue("no result for " + action + "\n" + Files.readString(new File(tmp.getRoot(), "out.txt").toPath()),
                tool.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        Thread.sleep(200);
        List<String> lines = Files.readAllLines(results[0].toPath());
        results[0].delete();
        return lines;
    }
}
