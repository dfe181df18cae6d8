package com.solneno.cadpdm.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.MapConfiguratorTest;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.ipemsoaimport.BulkLoader;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.internal.store.Store;

/**
 * Check-in of an assembly with two parts, begun behind the licence check (PlmLogin), as the import tool runs it
 * without dialogs: the CAD session lists the models through the toolkit library, and the PLM store gets an item,
 * dataset and file for each model and the assembly's BOM. With the map that MapConfigurator writes (README), each
 * dataset also gets the JPEG preview of its own model: the open assembly's window refitted through the toolkit
 * library, the parts shown in turn in one temporary window.
 */
public class PECheckInJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The CAD session is closed before the holders it was built from are cleared.
        // PEInsertComponentJobTest also runs this as its own teardown.
        PEAsyncHelper.close();
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void assemblyWithTwoPartsIsCheckedIn() throws Exception {
        // Points the PLM store at the temporary folder, so items, datasets and files are written
        // there.
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File cache = tmp.newFolder("cache");
        // The "Default" workspace under the folder that the preferences give as Pro2_CacheFolder.
        File ws = new File(cache, "Default");
        ws.mkdir();
        // Model files are text: dep.N lines name the components and param. lines set parameters.
        // The assembly lists the bolt first and the plate second.
        Files.writeString(new File(ws, "bracket.asm").toPath(), "dep.1=bolt.prt\ndep.2=plate.prt\n");
        Files.writeString(new File(ws, "bolt.prt").toPath(), "param.LENGTH=8\n");
        Files.writeString(new File(ws, "plate.prt").toPath(), "param.MATERIAL=steel\n");
        Path map = MapConfiguratorTest.translatedMap(tmp.newFolder("map"));
        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + cache + "\nmap.file=" + map + "\n");

        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(BulkLoader.class, false);
        ServiceManagerHolder.set(sm);
        // Check-in with the import subtype, the mode in which BulkLoader runs without dialogs.
        sm.setOperationType(OperationType.CHECKIN);
        sm.setOperationSubType(OperationSubType.UTILIMPORT);
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        PlmLogin.login();
        PEAsyncHelper.start("creo", null, null);
        // A new CAD session loads the toolkit library afresh.
        new PEDLLHelperImpl().resetDll();
        // Opens the assembly in the session, so its window is the one the preview refits.
        AsyncConnection.dispatch(PEServiceManagerHolder.get().getSession(), "open " + new File(ws, "bracket.asm"));
        BulkLoader bl = new BulkLoader();
        bl.addImport(new File(ws, "bracket.asm"));
        bl.load();

        List<Object> names = new ArrayList<Object>();
        for (ModelObject item : Store.get().all("Item")) {
            names.add(item.get("object_name"));
        }
        // Item names are the upper-cased model names, sorted as strings.
        Collections.sort(names, (a, b) -> a.toString().compareTo(b.toString()));
        assertEquals(List.of("BOLT", "BRACKET", "PLATE"), names);
        assertEquals(3, Store.get().all("Dataset").size());
        // Two files per dataset, the model file and its JPEG preview: 3 datasets × 2 = 6.
        assertEquals(6, Store.get().all("ImanFile").size());
        // The bracket's BOM holds one occurrence each for the bolt and the plate.
        assertEquals(2, Store.get().all("PSOccurrence").size());
        for (ModelObject ds : Store.get().all("Dataset")) {
            List<?> refNames = (List<?>) ds.get("ref_names");
            assertTrue(ds.get("object_name") + " " + refNames, refNames.contains("JPEG"));
            ModelObject jpeg = (ModelObject) ((List<?>) ds.get("ref_list")).get(refNames.indexOf("JPEG"));
            String image = Files.readString(Store.get().fileOf(jpeg).toPath());
            // The value 10 is the length of " image of ". The text after it must be the dataset's
            // own model name.
            assertEquals(ds.get("object_name"), image.substring(image.indexOf(" image of ") + 10).trim());
        }
    }
}
