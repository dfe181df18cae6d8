package com.solneno.ipemsoaexport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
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

    @Test
    public void exportsItemDatasetFile() throws Exception {
        // Each run gets its own PLM store folder.
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File model = tmp.newFile("bolt.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bolt\n");
        // The item is checked in as the designer, the same user the tool logs in as.
        PlmSeed.createPartAsDesigner("EXP-1", "bolt", model);

        File prefs = tmp.newFile("ipem.properties");
        // The cache folder is kept inside the temp folder.
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        File out = tmp.newFolder("out");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(BulkExport.class, false));
        // This is the cadpdm export class; this package's BulkExport only names the program for
        // the service manager.
        com.solneno.cadpdm.soa.export.BulkExport be = new com.solneno.cadpdm.soa.export.BulkExport();
        // setUp returns 0 once the arguments and preferences are accepted; login comes only after
        // it.
        assertEquals(0, be.setUp("ipemexport", new String[] { "-u=designer", "-p=designer", "-item_id=EXP-1",
            "-export_dir=" + out, "-log=" + new File(tmp.getRoot(), "ipemexport.txt"), "-preferences=" + prefs }));
        PlmLogin.login();
        assertEquals(0, be.execute());

        // The exported file must match the checked-in content byte for byte.
        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
    }
}
