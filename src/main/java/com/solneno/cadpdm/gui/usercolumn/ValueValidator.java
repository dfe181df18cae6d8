/*
 * Checks a value against column data and returns a validator result.
 */
package com.solneno.cadpdm.gui.usercolumn;

public interface ValueValidator{
    public ValidatorResult validate(ColumnData columnData, Object value) throws Exception;
}
