package com.solneno.ipemsoaexport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.LogHolder;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.internal.store.Store;

/**
 * The export tool's run (main without its System.exit), begun behind the licence check (PlmLogin): an item put on
 * the PLM stand-in through the program's SOA code is exported with its dataset file to the export folder.
 */
public class BulkExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LogHolder.set(null);
        LogHolder.setLogging(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    private File out;

    /** A new PLM store holding the item EXP-1 with its model bolt.prt, and an empty export folder. */
    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        createPart("EXP-1", "bolt");
        out = tmp.newFolder("out");
    }

    @Test
    public void exportsItemDatasetFile() throws Exception {
        assertEquals(0, export("-item_id=EXP-1", "-export_dir=" + out));

        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
    }

    /** Instruction files: item UID entries (batch lookup) beside item id entries (search). */
    @Test
    public void exportKeepsTheOrdinaryEntriesBesideTheUidEntries() throws Exception {
        createPart("EXP-2", "nut");

        assertEquals(0, export("-export_dir=" + out,
            instructions("item_uid=" + itemUid("EXP-1") + " model_type=prt\nitem_id=EXP-2\n")));

        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
        assertEquals("param.DESCRIPTION=Nut\n", Files.readString(new File(out, "nut.prt").toPath()));
    }

    @Test
    public void exportSkipsAUidEntryWhoseModelIsNotFound() throws Exception {
        createPart("EXP-2", "nut");

        assertEquals(0, export("-export_dir=" + out, instructions("item_uid=" + itemUid("EXP-1")
            + " model_type=prt\nitem_uid=" + itemUid("EXP-2") + " model_type=asm\n")));

        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
    }

    @Test
    public void exportTakesTheDatasetVersionOfAUidEntry() throws Exception {
        assertEquals(0, export("-export_dir=" + out,
            instructions("item_uid=" + itemUid("EXP-1") + " model_type=prt dataset_version=1\n")));

        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
    }

    @Test
    public void exportFailsWhenTheFileTicketsAreRefused() throws Exception {
        for (ModelObject file : Store.get().all("ImanFile"))
            Store.get().fileOf(file).delete();

        assertEquals(1, export("-item_id=EXP-1", "-export_dir=" + out));
    }

    private void createPart(String id, String name) throws Exception {
        File model = new File(tmp.newFolder(id), name + ".prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=" + Character.toUpperCase(name.charAt(0))
            + name.substring(1) + "\n");
        PlmSeed.createPartAsDesigner(id, name, model);
    }

    private static String itemUid(String id) {
        for (ModelObject item : Store.get().all("Item"))
            if (id.equals(item.get("item_id")))
                return item.getUid();
        throw new AssertionError(id);
    }

    private String instructions(String text) throws Exception {
        File file = tmp.newFile();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /** The tool's run with the arguments (user, log and preferences added) and the seeded user logged in. */
    private int export(String... args) throws Exception {
        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(BulkExport.class, false));
        com.solneno.cadpdm.soa.export.BulkExport be = new com.solneno.cadpdm.soa.export.BulkExport();
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[] { "-u=designer", "-p=designer", "-log=" + new File(tmp.getRoot(), "ipemexport.txt"),
            "-preferences=" + prefs }, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        assertEquals(0, be.setUp("ipemexport", all));
        PlmLogin.login();
        return be.execute();
    }
}
