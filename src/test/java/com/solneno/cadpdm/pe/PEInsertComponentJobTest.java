package com.solneno.cadpdm.pe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.ipemsoa.pe.InsertComponentCheckOutActionListener;
import com.solneno.ipemsoaimport.BulkLoader;

/**
 * Insert component, begun behind the licence check (PlmLogin): with an assembly and a part checked in and the
 * assembly open, the insert command's macro adds the checked-out part to the assembly, and the collection that
 * check-in of modified models builds then holds the assembly, with the part among its components.
 */
public class PEInsertComponentJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PEAsyncHelper.close();
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void insertedComponentMakesTheAssemblyModifiedForCheckIn() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File cache = tmp.newFolder("cache");
        File ws = new File(cache, "Default");
        ws.mkdir();
        Files.writeString(new File(ws, "top.asm").toPath(), "dep.1=plate.prt\n");
        Files.writeString(new File(ws, "plate.prt").toPath(), "param.MATERIAL=steel\n");
        Files.writeString(new File(ws, "bracket.prt").toPath(), "param.LENGTH=8\n");
        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + cache + "\npe.checkout.reminder=false\n");

        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(BulkLoader.class, false);
        ServiceManagerHolder.set(sm);
        sm.setOperationType(OperationType.CHECKIN);
        sm.setOperationSubType(OperationSubType.UTILIMPORT);
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        PlmLogin.login();
        PEAsyncHelper.start("creo", null, null);
        new PEDLLHelperImpl().resetDll();
        BulkLoader bl = new BulkLoader();
        bl.addImport(new File(ws, "top.asm"));
        bl.addImport(new File(ws, "bracket.prt"));
        bl.load();
        Model top = PEModelHelper.retrieveModel(new File(ws, "top.asm"), true);

        // The part as a completed check-out that opened it; the command's own macro runs on it.
        sm.setOperationType(OperationType.CHECKOUT);
        CheckOutCollection co = sm.newCheckOutCollection();
        InterruptibleOperationHelper.executeOperationWithMonitor(sm.getSynchronizationHandler().addFromCAD(3, null, co), co);
        CADIdentifier bracket = PEModelHelper.getCADIdentifier(PEModelHelper.retrieveModel(new File(ws, "bracket.prt")));
        CheckOutResult r = new CheckOutResult();
        r.c = co;
        r.completed = true;
        r.completedOpen = List.of(bracket);
        new InsertComponentCheckOutActionListener() {
            public CheckOutResult checkOut() {
                return r;
            }
        }.OnCommand();

        // Check-in of modified models (Operations.checkInModified) collects from the current model.
        sm.setOperationType(OperationType.CHECKIN);
        sm.setOperationSubType(OperationSubType.CHECKIN_MODIFIED);
        sm.getRegistry().refresh();
        CheckInCollection c = sm.newCheckInCollection();
        c.setFilter(sm.getFilterManager().getCheckInFilter());
        InterruptibleOperationHelper.executeOperationWithMonitor(
            sm.getSynchronizationHandler().addFromCAD(11, sm.getFilterManager().getCheckInOperandFilter(), c), c);
        List<String> names = new ArrayList<String>();
        for (java.util.Iterator i = c.getIterator(); i.hasNext();) {
            names.add(((OperationElement) i.next()).getCADIdentifier().getCADName().toUpperCase());
        }
        assertEquals(List.of("TOP"), names);
        assertArrayEquals(new CADIdentifier[] { PEModelHelper.getCADIdentifierForFeatureId(top, 1),
            bracket }, c.get(PEModelHelper.getCADIdentifier(top)).getDependencies());
    }
}
