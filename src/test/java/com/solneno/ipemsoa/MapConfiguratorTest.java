package com.solneno.ipemsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMapImpl;
import com.solneno.cadpdm.TypeMapReader;
import com.solneno.cadpdm.auxfile.AuxFileMapImpl;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;

/**
 * The map configurator run on a copy of the shipped map (with its DTD beside it, in the folder it runs
 * in); the map it writes is then read by the program's validating map readers. Without the DTD its parse
 * error names the map and the parser's reason.
 */
public class MapConfiguratorTest {

    /**
     * Each test gets a fresh folder, so the map and DTD copies never collide with an earlier
     * test's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The holders are static, so they are cleared to leave no service manager set for the next
        // test in this JVM.
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void writtenMapLoadsInTheProgram() throws Exception {
        Path map = translatedMap(tmp.getRoot());
        // The written map must still name its DTD by a relative path, which the validating readers
        // resolve from the map's own folder.
        assertTrue(Files.readString(map).contains("<!DOCTYPE ipem SYSTEM \"ipem.dtd\">"));

        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MapConfigurator.class, false));
        TypeMapImpl tm = new TypeMapImpl();
        new TypeMapReader().readMapFile(map.toString(), tm);
        AuxFileMapImpl fm = new AuxFileMapImpl();
        new AuxFileMapReader().readMapFile(map.toString(), fm);

        TypeFactory types = TypeFactory.getFactory();
        assertEquals("ProGph", tm.pdmTypeAsString(types.getCADType("GPH")));
        // PRT: its accelerator file, its preview and the JT translation
        assertEquals(3, fm.getAuxFileInfoCollection(types.getCADType("PRT")).size());
    }

    @Test
    public void unparsableMapIsToldAsAParseErrorOfTheFile() throws Exception {
        // the map without its DTD beside it
        try (InputStream in = MapConfigurator.class.getResourceAsStream("ipem.xml")) {
            // Only the map is copied; its DTD is left out so the configurator's parse fails.
            Files.copy(in, tmp.getRoot().toPath().resolve("ipem.xml"));
        }
        Process p = run(tmp.getRoot());
        // The output is read to its end before waitFor, so the child never blocks on a full output
        // pipe; stderr is merged into it.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // The output is the message, so a failing run shows what the configurator printed.
        assertEquals(out, 1, p.waitFor());
        // the map, then the parser's reason: the DTD it could not read
        assertTrue(out, out.startsWith("Parse error in ipem.xml: ") && out.contains("ipem.dtd"));
    }

    /** The shipped map and its DTD copied into the folder, and the map the configurator writes there. */
    public static Path translatedMap(File dir) throws Exception {
        // The DTD goes beside the map because the map's DOCTYPE names it by a relative path.
        for (String name : new String[] { "ipem.xml", "ipem.dtd" }) {
            try (InputStream in = MapConfigurator.class.getResourceAsStream(name)) {
                Files.copy(in, dir.toPath().resolve(name));
            }
        }
        Process p = run(dir);
        String out = new String(p.getInputStream().readAllBytes());
        // The output is read before waitFor for the same reason as above, and is shown if the exit
        // code is not 0.
        assertEquals(out, 0, p.waitFor());
        // The configurator writes over the map it read, under the same name.
        return dir.toPath().resolve("ipem.xml");
    }

    /** The configurator as README runs it, in the map's folder. */
    private static Process run(File dir) throws Exception {
        // The child uses this JVM's java and class path, so it runs the classes under test; the
        // working folder makes the relative "ipem.xml" and its DTD resolve there.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), MapConfigurator.class.getName(), "-jt_file_action=translate", "ipem.xml")
            .directory(dir).redirectErrorStream(true).start();
    }
}
