package com.solneno.cadpdm.pe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.pe.InsertComponentCheckOutActionListener;

/**
 * Insert component, begun behind the licence check: with an assembly and its parts checked in (PECheckInJobTest's
 * job) and the assembly open, the insert command's macro adds a checked-out part to the assembly once more, and
 * the collection that check-in of modified models builds then holds the assembly with the new component.
 */
public class PEInsertComponentJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The check-in test serves as setup for this one. Its tearDown runs from this class's
     * tearDown.
     */
    private final PECheckInJobTest checkedIn = new PECheckInJobTest();

    @After
    public void tearDown() {
        checkedIn.tearDown();
    }

    @Test
    public void insertedComponentMakesTheAssemblyModifiedForCheckIn() throws Exception {
        // Must be set before the call. The field's own folder was never created, because JUnit
        // applies rules only to this class, so newFolder on it would throw.
        checkedIn.tmp = tmp;
        checkedIn.assemblyWithTwoPartsIsCheckedIn();
        ServiceManager sm = ServiceManagerHolder.get();
        File prefs = tmp.newFile("insert.properties");
        Files.writeString(prefs.toPath(), "pe.checkout.reminder=false\n");
        ((AbstractConfig) sm.getConfig()).loadFile(prefs);
        // The workspace the check-in test wrote under "cache".
        File ws = new File(tmp.getRoot(), "cache/Default");
        Model asm = PEModelHelper.retrieveModel(new File(ws, "bracket.asm"), true);

        // The bolt as a completed check-out that opened it; the command's own macro runs on it.
        sm.setOperationType(OperationType.CHECKOUT);
        CheckOutCollection co = sm.newCheckOutCollection();
        InterruptibleOperationHelper.executeOperationWithMonitor(sm.getSynchronizationHandler().addFromCAD(3, null, co), co);
        // Feature id 1 is the bolt, the first dep line of bracket.asm.
        CADIdentifier bolt = PEModelHelper.getCADIdentifierForFeatureId(asm, 1);
        CheckOutResult r = new CheckOutResult();
        r.c = co;
        r.completed = true;
        r.completedOpen = List.of(bolt);
        // checkOut returns the prepared result without running a check-out. OnCommand then inserts
        // the bolt that the result lists as opened.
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
        for (Iterator i = c.getIterator(); i.hasNext();) {
            names.add(((OperationElement) i.next()).getCADIdentifier().getCADName().toUpperCase());
        }
        // Only the assembly is collected, because the parts are unchanged since their check-in.
        assertEquals(List.of("BRACKET"), names);
        List<String> components = new ArrayList<String>();
        for (CADRelation rel : c.get(PEModelHelper.getCADIdentifier(asm)).getRelations()) {
            components.add(rel.getChild().getCADName().toUpperCase());
        }
        // The two original components come first, then the inserted bolt.
        assertEquals(List.of("BOLT", "PLATE", "BOLT"), components);
    }
}
