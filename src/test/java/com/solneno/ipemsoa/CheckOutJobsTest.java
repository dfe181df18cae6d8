package com.solneno.ipemsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand;
import com.solneno.cadpdm.soa.DeleteWorkspaceCommand;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.FileCollectionColumnModel;
import com.solneno.cadpdm.gui.FileCollectionModel;
import com.solneno.cadpdm.gui.FileModelNameColumn;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.UnknownColumnModel;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.pe.MenuHelper;
import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;

/**
 * The menu's check-out jobs on the CAD and PLM stand-ins, begun behind the licence check (PlmLogin): the seeded
 * user has the parts bracket and plate checked out, and both are open in the CAD session.
 */
public class CheckOutJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File ws;
    private final List<Dataset> datasets = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        PEAsyncHelper.start(new String[0]);
        MenuHelper.install();
        PlmLogin.login();

        ws = tmp.newFolder("ws");
        Session s = PEServiceManagerHolder.get().getSession();
        s.ChangeDirectory(ws.getPath());
        int id = 1;
        for (String name : new String[] { "bracket", "plate" }) {
            File model = new File(ws, name + ".prt");
            Files.writeString(model.toPath(), "param.DESCRIPTION=" + name + "\n");
            datasets.add(PlmSeed.createPart("00000" + id++, name, "PrtFile", model));
            AsyncConnection.dispatch(s, "open " + model.getName());
        }
        ReservationService.getService(((SOAConnection) ServiceManagerHolder.get().getPDMConnection()).getConnection())
            .checkout(datasets.toArray(new ModelObject[0]), "", "");
    }

    @After
    public void tearDown() throws Exception {
        SOARelationCache.clear();
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void cancelCheckOutClearsTheCheckOuts() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.setOperationType(OperationType.CANCEL_CHECKOUT);
        CancelCheckOutCollection c = sm.newCancelCheckOutCollection();
        c.setFilter(sm.getFilterManager().getCancelCheckOutFilter());
        assertTrue(sm.getPDMOperationHandler().addCheckOuts(c));
        assertEquals(2, c.getSize());
        for (OperationCollectionColumnModel col : OperationCollectionColumnHelper.getStandardColumns(
                OperationCollectionColumnModel.OP_CANCEL)) {
            assertFalse(col.getClass().getName(), col instanceof UnknownColumnModel || col instanceof ReserveColumnModel);
        }
        sm.getSynchronizationHandler().setOperandDefault(null, c, null);
        // the user ticks both rows of the cancel dialog
        for (OperationElement elem : c.toArray()) {
            elem.setOperand(true);
        }
        assertTrue(sm.getPDMOperationHandler().cancelCheckOut(c, new HashSet()));
        for (Dataset ds : datasets) {
            assertFalse(SOADatasetHelper.isReservedByAnyone(ds));
        }
    }

    @Test
    public void checkInAllCheckOutsCollectsTheCheckOutsInSession() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.setOperationType(OperationType.CHECKIN);
        CheckInCollection c = sm.newCheckInCollection();
        c.setFilter(sm.getFilterManager().getCheckInFilter());
        InterruptibleOperationHelper.executeOperationWithMonitor(
            sm.getSynchronizationHandler().addFromCAD(2, sm.getFilterManager().getCheckInOperandFilter(), c), c);
        assertEquals(2, c.getSize());
    }

    @Test
    public void newWorkspaceBlockedByAFileIsNotReportedCreated() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        File cache = tmp.newFolder("cache");
        File prefs = tmp.newFile("cache.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + cache + "\n");
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        // a file of that name already lies in the cache folder, so no workspace folder can be made
        Files.writeString(new File(cache, "Parts").toPath(), "");
        assertFalse(sm.getCacheWorkspaceManager().newWorkspace("Parts"));
        assertFalse(sm.getCacheWorkspaceManager().isWorkspaceExisting("Parts", true));
    }

    @Test
    public void workspaceImportWithoutTheCacheManagerCopiesTheFiles() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        File prefs = tmp.newFile("cache.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        File workspace = new File(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
        workspace.mkdirs();
        Files.writeString(new File(workspace, "washer.prt.1").toPath(), "param.DESCRIPTION=old washer\n");
        File from = tmp.newFolder("import");
        File washer = new File(from, "washer.prt");
        Files.writeString(washer.toPath(), "param.DESCRIPTION=washer\n");
        sm.getAlertHandler().setEnabled(false);
        CurrentWorkspaceImportCommand cmd = new CurrentWorkspaceImportCommand();
        cmd.initializeCommandParameter(new ArrayList<CADFile>(List.of(sm.newCADFile(washer))), false, from, null, null);
        cmd.execute();
        // the workspace's washer is replaced by the imported one
        assertTrue(new File(workspace, "washer.prt").exists());
        assertFalse(new File(workspace, "washer.prt.1").exists());
    }

    @Test
    public void fileTableSortsOnItsColumn() throws Exception {
        FileCollectionModel m = new FileCollectionModel(new FileCollectionColumnModel[] { new FileModelNameColumn() }, ws);
        m.setSortColumnIndex(0);
        m.setSortColumnAscending(false);
        assertTrue(m.sortTableRows());
        assertEquals("PLATE", m.getValueAt(0, 0));
        m.setSortColumnAscending(true);
        assertTrue(m.sortTableRows());
        assertEquals("BRACKET", m.getValueAt(0, 0));
    }

    @Test
    public void deleteWorkspaceStillListsACheckOutAfterAFailedCheck() throws Exception {
        OperationElement unreadable = Fakes.of(OperationElement.class);
        OperationElement checkedOut = Fakes.of(OperationElement.class, "getCADIdentifier", Fakes.of(CADIdentifier.class));
        ServiceManager sm = ServiceManagerHolder.get();
        ServiceManagerHolder.set(null);
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getResourceBundle", sm.getResourceBundle(),
            "getRegistry", Fakes.of(Registry.class), "getAlertHandler", Fakes.of(AlertHandler.class),
            "getPDMOperationHandler", Fakes.of(PDMOperationHandler.class, "isReservedByUser",
                (Function<Object[], Object>) a -> a[0] == unreadable ? sneak(new PDMException("reservation not loaded")) : true)));
        var cmd = new DeleteWorkspaceCommand(Fakes.of(OperationCollection.class, "getIterator",
            List.of(unreadable, checkedOut).iterator())) {
            int checkedOutAlert() {
                return displayCheckedOutModelsAlert();
            }
        };
        // the checked-out models alert is shown (its OK button, 0), not skipped for an empty table
        assertEquals(0, cmd.checkedOutAlert());
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> Object sneak(Exception e) throws E {
        throw (E) e;
    }
}
