/*
 * Exposes a user column's key, label, operation type and a string substitution.
 */
package com.solneno.cadpdm.gui.usercolumn;

public interface ColumnData {
    public String substitute(String s);
    public OperationType getOperationType();

    public String getColumnKey();
    public String getColumnLabel();
}
