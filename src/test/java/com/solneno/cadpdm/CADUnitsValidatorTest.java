package com.solneno.cadpdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CADUnitsValidatorTest {

    private OperationElement _drawing;

    @Before
    public void setUp() {
        ListResourceBundle rb = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] { { "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidLengthUnits",
                    "Invalid length units" } };
            }
        };
        // The lambda reads _drawing at each call and compares by identity, so only the element
        // later assigned to _drawing counts as a drawing. In the first test _drawing is null and
        // no operand matches.
        Function<Object[], Object> isDrawing = args -> args[0] == _drawing;
        CADOperationHandler cad = Fakes.of(CADOperationHandler.class, "isDrawing", isDrawing);
        Fakes.installServiceManager("getCADOperationHandler", cad, "getResourceBundle", rb);
    }

    @After
    public void tearDown() {
        // Clears the holder so the fake service manager does not carry over into other tests.
        ServiceManagerHolder.set(null);
    }

    private static OperationElement operand(CADUnits units) {
        return Fakes.of(OperationElement.class, "getCADIdentifier", Fakes.of(CADIdentifier.class),
            "isOperand", true, "getCADUnits", units);
    }

    private static OperationCollection collection(OperationElement... elems) {
        Function<Object[], Object> iterator = args -> Arrays.asList(elems).iterator();
        return Fakes.of(OperationCollection.class, "getIterator", iterator);
    }

    @Test
    public void invalidUnitsOfAModelAreAnError() {
        // Of millimetres, invalid and null units, only the invalid units count: one error. Null
        // units pass.
        CADUnitsValidator v = new CADUnitsValidator(collection(operand(new CADUnits(CADUnits.MILLIMETERS)),
            operand(new CADUnits(CADUnits.INVALID)), operand(null)));
        assertFalse(v.validate());
        assertEquals(1, v.getErrorCount());
    }

    @Test
    public void drawingsAreNotChecked() {
        _drawing = operand(new CADUnits(CADUnits.INVALID));
        // Invalid units on the drawing still validate, because drawings are skipped.
        assertTrue(new CADUnitsValidator(collection(_drawing)).validate());
    }
}
