package com.solneno.cadpdm;

/**
 * The 4x4 placement of a component in its parent, flattened row by row into 16 values.
 * The rotation is in rows 0-2, the translation in row 3 (values 12, 13 and 14), in the
 * length units of the parent model.
 */
public class TransformationMatrix {

    private double[] _matrix = null;

    public TransformationMatrix(double[] matrix) {
        // The array is kept as given, not copied; getMatrix returns this same array, so a caller's
        // changes show through.
        _matrix = matrix;
    }

    public double[] getMatrix() {
        return _matrix;
    }

    /**
     * @return the values joined by the delimiter, for example "1.0 0.0 ... 1.0"
     */
    public String getMatrixString(String delimiter) {
        StringBuilder sb = new StringBuilder();
        // A null array throws NullPointerException here.
        for (int i = 0; i < _matrix.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(_matrix[i]);
        }
        return sb.toString();
    }

    /**
     * Returns the values with the translation converted into the reference length units:
     * the translation is divided by the parent's units per reference unit (1000 for a
     * millimeter model and meters), the rotation is kept.
     *
     * @return null when matrix is null
     */
    public static double[] wrapMatrixTodouble(TransformationMatrix matrix, double unitsPerReferenceUnit) {
        double[] result = null;
        if (matrix != null) {
            // Cloned so converting leaves this matrix unchanged.
            result = matrix.getMatrix().clone();
            // Only values 12 to 14 are divided: a translation of 250 with 1000 units per reference
            // unit becomes 0.25. The array needs at least 15 values; a divisor of zero gives
            // infinite or NaN values.
            for (int i = 12; i < 15; i++) {
                result[i] = result[i] / unitsPerReferenceUnit;
            }
        }
        return result;
    }

    /**
     * As wrapMatrixTodouble, boxed.
     */
    public static Double[] wrapMatrix(TransformationMatrix matrix, double unitsPerReferenceUnit) {
        Double[] result = null;
        double[] values = wrapMatrixTodouble(matrix, unitsPerReferenceUnit);
        if (values != null) {
            result = new Double[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = values[i];
            }
        }
        return result;
    }
}
