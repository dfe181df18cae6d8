/*
 * Gets and sets a value for given column data, and says whether refresh discards it.
 */
package com.solneno.cadpdm.gui.usercolumn;

public interface ValueFactory{
    public Object getValue(ColumnData cd) throws Exception;
    public boolean discardValueOnRefresh();
    public void setValue(ColumnData cd, Object newValue) throws Exception;
}
