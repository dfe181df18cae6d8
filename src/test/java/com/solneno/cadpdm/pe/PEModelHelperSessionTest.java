package com.solneno.cadpdm.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.util.ProgrammerException;

/**
 * Runs the CAD side of the program on the CAD system's stand-in: a session is started, model files
 * are retrieved and read back through PEModelHelper.
 */
public class PEModelHelperSessionTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ListResourceBundle rb = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] { { PEIdentifier.LBL_ID_FORMAT, "{0}.{1}" },
                    { PEIdentifier.LBL_NON_NATIVE_ID_FORMAT, "{0}.{1}" } };
            }
        };
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getResourceBundle", rb, "getConfig", Fakes.of(Config.class),
            "getInstallationDirectory", dir.getRoot(), "getAlertHandler", Fakes.of(AlertHandler.class)));
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        write("bracket.asm", "param.DESCRIPTION=Bracket assembly", "dep.1=bolt.prt", "dep.2=plate.prt");
        write("bolt.prt.1", "param.LENGTH=8");
        write("bolt.prt.2", "param.LENGTH=10", "column.1=LENGTH", "instance.1=BOLT_M6", "cell.BOLT_M6.LENGTH=6");
        write("plate.prt", "param.MATERIAL=steel");
        PEAsyncHelper.start("creo", null, null);
        // a new CAD session: the toolkit library is loaded into it afresh, as the aux server does at each start
        new PEDLLHelperImpl().resetDll();
    }

    @After
    public void tearDown() throws Exception {
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    private void write(String name, String... lines) throws IOException {
        Files.write(new File(dir.getRoot(), name).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void retrievedAssemblyGivesItsComponentsAndParameters() throws Exception {
        Model asm = PEModelHelper.retrieveModel(new File(dir.getRoot(), "bracket.asm"));

        assertEquals("Bracket assembly", PEModelHelper.getParameterValue(asm, "DESCRIPTION", false));
        CADIdentifier bolt = PEModelHelper.getCADIdentifierForFeatureId(asm, 1);
        CADIdentifier plate = PEModelHelper.getCADIdentifierForFeatureId(asm, 2);
        assertEquals("BOLT", bolt.getCADName().toUpperCase());
        assertEquals("PLATE", plate.getCADName().toUpperCase());
        // the components came into session with the assembly, the bolt from its highest version
        assertEquals(10, PEModelHelper.getParameterValue(PEModelHelper.getModel(bolt), "LENGTH", false));
        assertEquals("steel", PEModelHelper.getParameterValue(PEModelHelper.getModel(plate), "MATERIAL", false));
        assertNull(PEModelHelper.getParameterValue(asm, "NO_SUCH_PARAMETER", false));
    }

    @Test
    public void toolkitLibraryOpensAModelFileAndListsTheModelsInSession() throws Exception {
        Model asm = PEModelHelper.retrieveModel(new File(dir.getRoot(), "bracket.asm"), true);

        assertEquals("BRACKET", asm.GetInstanceName());
        assertSame(asm, PEServiceManagerHolder.get().getSession().GetCurrentModel());
        List<String> names = new ArrayList<String>();
        for (CADIdentifier id : PEToolkitListModelsCmd.listNativeModels()) {
            names.add(id.getCADName().toLowerCase() + "." + id.getCADType().toString().toLowerCase());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("bolt.prt", "bracket.asm", "plate.prt"), names);
    }

    @Test
    public void instanceIsMadeFromItsGenericsFamilyTable() throws Exception {
        Model inst = PEModelHelper.retrieveModel(new File(dir.getRoot(), "bolt.prt"), "BOLT_M6");

        assertNotNull(inst);
        assertEquals("BOLT", PEModelHelper.getGenericModel(inst).GetInstanceName());
        assertEquals(6, PEModelHelper.getParameterValue(inst, "LENGTH", false));
        assertNull(PEModelHelper.retrieveModel(new File(dir.getRoot(), "bolt.prt"), "NO_SUCH_INSTANCE"));
    }

    @Test
    public void reportRepairCopiesAPropertyWhoseClosingTagIsOnALaterLine() throws Exception {
        write("report.xml", "<Dependencies><Dependency>", "<Dependency_property name=\"To Model\">MODEL_0001",
            "SUB-MODULE>ROOT.ASM</Dependency_property>", "</Dependency></Dependencies>");

        // the repair of an unparsable report; the model is not in session, so its own report is empty
        new PEDependencyiesFromCreoReport(new PEIdentifier("bracket", "asm"))
            .main(new String[] { new File(dir.getRoot(), "report.xml").getPath() });
    }

    @Test
    public void reportRepairEscapesEveryAngleBracketOfAPropertyText() throws Exception {
        write("report.xml", "<Dependencies><Dependency>",
            "<Dependency_property name=\"From Object\"><MERGE> 1 of SEAT_2<3>.PRT</Dependency_property>",
            "</Dependency></Dependencies>");
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        List<String> before = Arrays.asList(tmpDir.list());

        new PEDependencyiesFromCreoReport(new PEIdentifier("bracket", "asm"))
            .main(new String[] { new File(dir.getRoot(), "report.xml").getPath() });

        // the repaired copy is a new report file in the temporary folder
        File repaired = null;
        for (File f : tmpDir.listFiles((d, name) -> name.startsWith("iPEM_Report") && !before.contains(name))) {
            if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("SEAT_2")) {
                repaired = f;
            }
        }
        assertNotNull(repaired);
        try {
            assertEquals("<MERGE> 1 of SEAT_2<3>.PRT", javax.xml.parsers.DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(repaired).getDocumentElement().getTextContent().trim());
        } finally {
            repaired.delete();
        }
    }

    @Test
    public void modelCheckRunsOnAModelInSession() throws Exception {
        PEModelHelper.retrieveModel(new File(dir.getRoot(), "bolt.prt"));

        OperationElement bolt = Fakes.of(OperationElement.class, "getCADIdentifier", new PEIdentifier("bolt", "prt"));
        assertTrue(PEModelCheckHelper.runModelCheck(bolt, "BOLT", "PRT", false, false, "",
            dir.getRoot().getPath(), 0, 0));
        assertTrue(new File(dir.getRoot(), "bolt.p.xml").exists());
    }

    @Test
    public void modelRetrievedAfterTheInSessionFilesWereListedIsInSession() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        ServiceManagerHolder.set(null);
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getCADOperationHandler", new PEOperationHandlerImpl(),
            "getResourceBundle", sm.getResourceBundle(), "getConfig", sm.getConfig(), "getInstallationDirectory", dir.getRoot()));
        PEServiceManagerHolder.get().getSession().AddActionListener(new PEModelInSessionModelActionListener());
        assertFalse(PEServiceManagerHolder.get().getInSessionFiles().isCadFileInSession("plate.prt"));

        PEModelHelper.retrieveModel(new File(dir.getRoot(), "plate.prt"));

        assertTrue(PEServiceManagerHolder.get().getInSessionFiles().isCadFileInSession("plate.prt"));
    }

    @Test
    public void renamedModelIsInSessionUnderItsNewName() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        ServiceManagerHolder.set(null);
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getCADOperationHandler", new PEOperationHandlerImpl(),
            "getResourceBundle", sm.getResourceBundle(), "getConfig", sm.getConfig(), "getInstallationDirectory", dir.getRoot()));
        PEServiceManagerHolder.get().getSession().AddActionListener(new PEModelInSessionModelActionListener());
        PEServiceManagerHolder.get().getSession().AddActionListener(new PEModelInSessionModelEventActionListener());
        Model plate = PEModelHelper.retrieveModel(new File(dir.getRoot(), "plate.prt"));

        PEModelHelper.renameModel(plate, "PLATE2");

        assertFalse(PEServiceManagerHolder.get().getInSessionFiles().isCadFileInSession("plate.prt"));
        assertTrue(PEServiceManagerHolder.get().getInSessionFiles().isCadFileInSession("plate2.prt"));
    }

    @Test
    public void foreignModelIsMatchedToTheSameNamedModelOfItsType() throws Exception {
        CADIdentifier swPart = new PEIdentifier("bracket", "SWPRT");
        CADIdentifier nxMaster = new PEIdentifier("bracket", "UGMASTER");

        assertSame(swPart, PEToolkitListModelsCmd.getForeignCADIdentifier(List.of(swPart), new PEIdentifier("bracket", "prt")));
        assertNull(PEToolkitListModelsCmd.getForeignCADIdentifier(List.of(swPart), new PEIdentifier("bracket", "asm")));
        assertSame(nxMaster, PEToolkitListModelsCmd.getForeignCADIdentifier(List.of(nxMaster), new PEIdentifier("bracket", "asm")));
    }

    @Test
    public void eventLoopRunsTheUsersCommandsUntilTheyQuit() throws Exception {
        final int[] runs = new int[1];
        PEServiceManagerHolder.get().getSession().UICreateCommand("txd_test", new PEAbstractCommandActionListener() {
            protected void executePECommand() {
                runs[0]++;
            }
        });
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream("txd_test\nquit\n".getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(0, PEAsyncHelper.processEvents());
        } finally {
            System.setIn(stdin);
        }
        assertEquals(1, runs[0]);
        try {
            PEAsyncHelper.getConnection();
            fail("the connection outlived the session");
        } catch (ProgrammerException expected) {
            // the loop dropped the ended connection
        }
    }
}
