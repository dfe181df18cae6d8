package com.solneno.cadpdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CADVersionConflictValidatorTest {

    @Before
    public void setUp() {
        Fakes.installServiceManager();
    }

    @After
    public void tearDown() {
        ServiceManagerHolder.set(null);
    }

    /**
     * Each operand's stamp info answers isNewVersionInCAD with the given comparison. Every other
     * PDM call answers null, false or 0.
     */
    private static OperationElement operand(StampComparison inCAD) {
        StampInfo stamps = Fakes.of(StampInfo.class, "isNewVersionInCAD", inCAD);
        PDMInfo info = Fakes.of(PDMInfo.class, "getStampInfo", stamps);
        return Fakes.of(OperationElement.class, "getCADIdentifier", Fakes.of(CADIdentifier.class),
            "isOperand", true, "getPDMInfo", info);
    }

    private static CheckInCollection collection(OperationElement... elems) {
        // Every getIterator call returns a fresh iterator, so the same collection can be validated
        // by both validators below.
        Function<Object[], Object> iterator = args -> Arrays.asList(elems).iterator();
        return Fakes.of(CheckInCollection.class, "getIterator", iterator);
    }

    @Test
    public void olderModelInCADIsAConflict() {
        CheckInCollection c = collection(operand(StampComparison.NEWER), operand(StampComparison.OLDER));

        // With NEVER an OLDER model is an error. With PROMPT the same model is a warning, and
        // validate still returns false.
        CADVersionConflictValidator never = new CADVersionConflictValidator(c, Approval.NEVER, false);
        assertFalse(never.validate());
        assertEquals(1, never.getErrorCount());

        CADVersionConflictValidator prompt = new CADVersionConflictValidator(c, Approval.PROMPT, false);
        assertFalse(prompt.validate());
        assertEquals(0, prompt.getErrorCount());
        assertEquals(1, prompt.getWarningCount());
    }

    @Test
    public void alwaysIgnoreSkipsTheCheck() {
        CheckInCollection c = collection(operand(StampComparison.OLDER));
        // ALWAYS passes even an OLDER model, and NEVER passes a NEWER one.
        assertTrue(new CADVersionConflictValidator(c, Approval.ALWAYS, false).validate());
        assertTrue(new CADVersionConflictValidator(collection(operand(StampComparison.NEWER)), Approval.NEVER, false)
            .validate());
    }
}
