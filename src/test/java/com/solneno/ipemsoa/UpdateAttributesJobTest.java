package com.solneno.ipemsoa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEDLLHelperImpl;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.LogImpl;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.internal.store.Store;

/**
 * Update attributes (txd_iManUpdateAttrs) on CheckOutJobsTest's set-up (behind the licence check, bracket and
 * plate open in session), with an attribute map DESCRIPTION - ItemRevision.object_desc: the description changed
 * on the server reaches the model, and the model is saved with it. By default the program takes the mapping
 * definitions from the server (the shipped seed's DESCRIPTION definitions); with soa.attrsync.enable=false it reads
 * the property through its own map.
 */
public class UpdateAttributesJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CheckOutJobsTest session = new CheckOutJobsTest();
    /**
     * user.home is captured at construction so tearDown can restore it after the test points it at
     * the temp folder.
     */
    private final String home = System.getProperty("user.home");
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @After
    public void tearDown() throws Exception {
        session.tearDown();
        LogHolder.set(null);
        LogHolder.setLogging(false);
        System.setProperty("user.home", home);
    }

    @Test
    public void updateAttributesSavesTheServersDescription() throws Exception {
        // No extra settings: the mapping definitions come from the server.
        updateAttributes("");
        // the login found the map's DESCRIPTION among the server's definitions
        assertFalse(log.toString(), log.toString().contains("Attr def mis match."));
    }

    @Test
    public void updateAttributesWithoutTheServersMappingsSavesTheServersDescription() throws Exception {
        // With server mappings off, the property is read through the program's own map, and the
        // same saved description is expected.
        updateAttributes("soa.attrsync.enable=false\n");
    }

    /** Logs in with the settings added, changes plate's description on the server and updates the attributes. */
    private void updateAttributes(String settings) throws Exception {
        // the user's settings: the shipped map with the attribute map added, and no progress window (no display here)
        System.setProperty("user.home", tmp.getRoot().getPath());
        File map = new File(tmp.getRoot(), "ipem.xml");
        // This reads the built copy under target/classes, so the resources must be compiled first;
        // the attribute map becomes data_def's last child.
        Files.writeString(map.toPath(), Files.readString(new File("target/classes/com/solneno/ipemsoa/ipem.xml").toPath())
            .replace("</data_def>", "<attribute_map cad_type=\"PRT\"><attribute><cad_name value=\"DESCRIPTION\"/>"
                + "<pdm_name value=\"ItemRevision.object_desc\"/></attribute></attribute_map></data_def>"));
        // No DTD is copied beside this map, so map.validate is turned off.
        Files.writeString(new File(tmp.getRoot(), "ipem.properties").toPath(), "map.file=" + map
            + "\nmap.validate=false\n" + settings + "progress.show=false\nlog.file=" + new File(tmp.getRoot(), "txdlog.txt") + "\n");
        LogHolder.set(new LogImpl(log));
        LogHolder.setLogging(true);
        // The session's set-up uses this test's temp folder, so it is handed over before setUp.
        session.tmp = tmp;
        session.setUp();
        // the toolkit library registered in this test's CAD session (as PECheckInJobTest does)
        new PEDLLHelperImpl().resetDll();

        // the description changed on the server
        for (ModelObject item : Store.get().all("Item")) {
            // Only the first revision of the item named plate gets the new description.
            if ("plate".equals(item.get("object_name"))) {
                ((ModelObject) ((List<?>) item.get("revision_list")).get(0)).set("object_desc", "Plate, steel");
            }
        }
        // no display here: the command's closing message is not shown, as in a batch run
        ServiceManagerHolder.get().getAlertHandler().setEnabled(false);
        // The description reaches the model only through this menu command.
        AsyncConnection.dispatch(PEServiceManagerHolder.get().getSession(), "txd_iManUpdateAttrs");

        // saved as the model's next version
        String model = Files.readString(new File(tmp.getRoot(), "ws/plate.prt.1").toPath());
        assertTrue(model, model.contains("param.DESCRIPTION=Plate, steel"));
    }
}
