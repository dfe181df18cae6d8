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
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.FlatColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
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
        // The table as the window opens with it, then the dialog's refresh of the workspace folder.
        CacheManagerDialogWorker worker = new CacheManagerDialogWorker(null);
        SyncCollection c = openTable(worker, "", null);
        File workspace = c.getTargetDirectory();
        ServiceManager sm = ServiceManagerHolder.get();
        assertEquals(List.of("BRACKET"), names(c));
        SyncCollection co = sm.newSyncCollection();
        co.setFilter(sm.getFilterManager().getUpdateFilter());
        co.setTargetDirectory(workspace);
        worker.executeAddDirectory(workspace, co, true, null, null);
        assertEquals(List.of("BRACKET"), names(co));
    }

    @Test
    public void tableReadsTheWorkspaceRegistryWhenRegistrySavingIsOff() throws Exception {
        // the registry an earlier session left in the workspace
        SyncCollection c = openTable(new CacheManagerDialogWorker(null), "registry.save=false\n",
            "<registry><cad_file name=\"bracket.prt\"><cad_id name=\"BRACKET\" type=\"PRT\"/>"
            + "<cad_model display_name=\"000007/A;1-bracket\" load=\"false\" sync=\"false\">"
            + "<cad_id name=\"BRACKET\" type=\"PRT\"/>"
            + "<pdm_id dataset=\"bracket\" item=\"000007\" rev=\"A\" type=\"ProPrt\"/></cad_model></cad_file></registry>\n");
        // the object column of the loader's table (as TCMDialog makes it)
        FlatColumnModel object = new FlatColumnModelCacheManager();
        object.setOperation(OperationCollectionColumnModel.OP_MANAGER);
        SOAOperationCollectionModel table = new SOAOperationCollectionModel(c,
            new OperationCollectionColumnModel[] { object }, false);
        assertEquals("000007/A;1-bracket", table.getValueAt(0, 0));
    }

    /**
     * The loader's start with the settings added and bracket.prt (and the registry, if given) in the workspace
     * folder; returns the worker's table as the window opens with it.
     */
    private SyncCollection openTable(CacheManagerDialogWorker worker, String settings, String registry)
            throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "pe.command=cad\nPro2_CacheFolder=" + tmp.newFolder("cache") + "\n" + settings);

        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(TWMLoader.class);
        ServiceManagerHolder.set(sm);
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        System.loadLibrary("pfcasyncmt");
        PEAsyncHelper.connectOrStart(null);
        File workspace = new File(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
        Files.writeString(new File(workspace, "bracket.prt").toPath(), "param.DESCRIPTION=Bracket\n");
        if (registry != null) {
            Files.writeString(new File(workspace, "ipem.txr").toPath(), registry);
        }
        PlmLogin.login();
        assertTrue(((SOAConnection) sm.getPDMConnection()).connect("designer", "designer", "", "",
            DatabaseInfo.getDefaultDatabaseInfo()));
        sm.setOperationType(OperationType.MANAGER);
        SyncCollection c = sm.newSyncCollection();
        c.setFilter(sm.getFilterManager().getCheckOutFilter());
        c.setTargetDirectory(workspace);
        worker.refreshTableRowsFromRegistryOnly(c);
        return c;
    }

    private static List<String> names(SyncCollection c) {
        List<String> result = new ArrayList<>();
        for (Iterator<?> i = c.getIterator(); i.hasNext();) {
            result.add(((OperationElement) i.next()).getCADIdentifier().getCADName());
        }
        return result;
    }
}
