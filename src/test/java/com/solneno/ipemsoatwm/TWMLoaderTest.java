package com.solneno.ipemsoatwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.ipemsoatwm.gui.CacheManagerDialogWorker;
import com.solneno.util.LogHolder;

/**
 * The workspace loader's run (main's steps, without its window and exit, begun behind the licence check through
 * PlmLogin): it joins the CAD session, fills its table from the workspace folder, and a refresh lists the models
 * there.
 */
public class TWMLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resets the static holders, logging and async helper that this test fills, so later tests in
     * the same JVM start without them.
     */
    @After
    public void tearDown() {
        PEAsyncHelper.close();
        LogHolder.set(null);
        LogHolder.setLogging(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void listsAndRefreshesWorkspaceModels() throws Exception {
        // The store folder is a new temporary one, so each run starts with nothing from an earlier
        // run.
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "pe.command=cad\nPro2_CacheFolder=" + tmp.newFolder("cache") + "\n");

        // The steps run in main's order: holders, then the service manager, config, native
        // library, CAD session and login.
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(TWMLoader.class);
        ServiceManagerHolder.set(sm);
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        // System.loadLibrary throws UnsatisfiedLinkError when the library is not on
        // java.library.path, so the session below is never started.
        System.loadLibrary("pfcasyncmt");
        PEAsyncHelper.connectOrStart(null);
        File workspace = new File(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
        // The model must be in the workspace folder before the table is filled from it.
        Files.writeString(new File(workspace, "bracket.prt").toPath(), "param.DESCRIPTION=Bracket\n");
        PlmLogin.login();
        assertTrue(((SOAConnection) sm.getPDMConnection()).connect("designer", "designer", "", "",
            DatabaseInfo.getDefaultDatabaseInfo()));
        sm.setOperationType(OperationType.MANAGER);
        SyncCollection c = sm.newSyncCollection();
        c.setFilter(sm.getFilterManager().getCheckOutFilter());
        c.setTargetDirectory(workspace);

        // The table as the window opens with it, then the dialog's refresh of the workspace folder.
        CacheManagerDialogWorker worker = new CacheManagerDialogWorker(null);
        worker.refreshTableRowsFromRegistryOnly(c);
        // The file bracket.prt is listed by its CAD name, upper case and without extension:
        // "BRACKET".
        assertEquals(List.of("BRACKET"), names(c));
        SyncCollection co = sm.newSyncCollection();
        co.setFilter(sm.getFilterManager().getUpdateFilter());
        co.setTargetDirectory(workspace);
        worker.executeAddDirectory(workspace, co, true, null, null);
        assertEquals(List.of("BRACKET"), names(co));
    }

    /**
     * CAD names in the collection's iteration order.
     */
    private static List<String> names(SyncCollection c) {
        List<String> result = new ArrayList<>();
        for (Iterator<?> i = c.getIterator(); i.hasNext();) {
            // Every element in these collections is an OperationElement, so the cast holds.
            result.add(((OperationElement) i.next()).getCADIdentifier().getCADName());
        }
        return result;
    }
}
