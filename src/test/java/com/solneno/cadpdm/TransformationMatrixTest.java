package com.solneno.cadpdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TransformationMatrixTest {

    /**
     * Indices 12 to 14 hold the translation in millimetres (500, 250, -100). The rest is the
     * rotation and the final 1.
     */
    private static final double[] MM_MATRIX = { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 500, 250, -100, 1 };

    @Test
    public void translationIsScaledToReferenceUnitsRotationKept() {
        // Only the translation is divided by 1000.0: 500 becomes 0.5, 250 becomes 0.25, -100
        // becomes -0.1. The rotation and the final 1 stay as they are.
        double[] m = TransformationMatrix.wrapMatrixTodouble(new TransformationMatrix(MM_MATRIX), 1000.0);
        assertArrayEquals(new double[] { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0.5, 0.25, -0.1, 1 }, m, 1e-12);
        // the matrix itself is left as it was
        assertEquals(500, MM_MATRIX[12], 0);

        Double[] boxed = TransformationMatrix.wrapMatrix(new TransformationMatrix(MM_MATRIX), 1000.0);
        assertEquals(0.25, boxed[13], 1e-12);
        // A null matrix gives null rather than throwing.
        assertNull(TransformationMatrix.wrapMatrix(null, 1000.0));
    }

    @Test
    public void matrixStringJoinsValues() {
        double[] m = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 6, 7, 1 };
        assertEquals("1.0 0.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 0.0 1.0 0.0 5.0 6.0 7.0 1.0",
            new TransformationMatrix(m).getMatrixString(" "));
    }
}
