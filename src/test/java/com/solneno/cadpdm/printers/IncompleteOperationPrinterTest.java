package com.solneno.cadpdm.printers;

import static org.junit.Assert.assertEquals;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IncompleteOperationPrinterTest {

    private CADIdentifier _doneId;
    private CADIdentifier _failedId;
    private CheckOutElement _done;
    private CheckOutElement _failed;
    private CheckOutElement _notOperand;

    @Before
    public void setUp() {
        Fakes.installServiceManager();
        _doneId = id("done.prt");
        _failedId = id("failed.prt");
        _done = Fakes.of(CheckOutElement.class, "getCADIdentifier", _doneId, "isOperand", true, "isDisplay", true);
        _failed = Fakes.of(CheckOutElement.class, "getCADIdentifier", _failedId, "isOperand", true, "isDisplay", false);
        _notOperand = Fakes.of(CheckOutElement.class, "getCADIdentifier", id("other.prt"), "isDisplay", true);
    }

    @After
    public void tearDown() {
        ServiceManagerHolder.set(null);
    }

    private static CADIdentifier id(String name) {
        Function<Object[], Object> compareTo = args -> name.compareTo(args[0].toString());
        return Fakes.of(CADIdentifier.class, "toString", name, "compareTo", compareTo);
    }

    @Test
    public void listsTheOperandsNotCompleted() {
        Function<Object[], Object> iterator = args -> Arrays.asList(_done, _failed, _notOperand).iterator();
        OperationCollection c = Fakes.of(OperationCollection.class, "getIterator", iterator);

        IncompleteOperationPrinter p = new IncompleteOperationPrinter("title", c, Collections.singleton(_doneId), null);
        assertEquals("failed.prt\n", p.getDetailMessages().get(0).toStringRows());
    }

    @Test
    public void displayPrinterListsOnlyModelsToBeOpened() {
        Function<Object[], Object> iterator = args -> Arrays.asList(_done, _failed, _notOperand).iterator();
        CheckOutCollection c = Fakes.of(CheckOutCollection.class, "getIterator", iterator);

        IncompleteDisplayPrinter p = new IncompleteDisplayPrinter("title", c, Collections.singleton(_doneId), null);
        assertEquals("other.prt\n", p.getDetailMessages().get(0).toStringRows());
    }
}
