package com.solneno.cadpdm;

import java.util.Iterator;

/**
 * Checks that every operand model but drawings has valid length units, so its placements can be
 * converted for the PDM structure.
 */
public class CADUnitsValidator extends AbstractValidator
{
    private static final String MSG_INVALID_UNITS = "com.solneno.cadpdm.CADUnitsValidator.msgInvalidUnits";
    private static final String MSG_INVALID_UNITS_ERROR = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidLengthUnits";
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";
    private static final String LBL_COLUMN_ERROR = "com.solneno.cadpdm.CADUnitsValidator.lblColumnHeaderError";

    private OperationCollection _collection = null;

    public CADUnitsValidator(OperationCollection c)
    {
        _collection = c;
    }

    /**
     * Records one error for each operand whose units are INVALID; models without units and
     * drawings are not checked.
     */
    public boolean validate()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        // Only operands are visited, not every element of the collection.
        Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            CADUnits units = elem.getCADUnits();
            // Null units mean the model has no units and are not an error; INVALID units of a
            // drawing are not an error either.
            if (units != null && units.getCode() == CADUnits.INVALID && !cad.isDrawing(elem))
            {
                // The loop goes on after a failure so every model with invalid units gets its own
                // error.
                result = false;
                constructErrorMessage(elem, getColumnHeaders(),
                    sm.getResourceBundle().getString(MSG_INVALID_UNITS_ERROR));
            }
        }
        return result;
    }

    /**
     * @return the column headers of the error table, the error text last
     */
    protected String[] getColumnHeaders()
    {
        return new String[] { LBL_COLUMN_MODEL, LBL_COLUMN_ERROR };
    }

    protected void constructErrorMessage(OperationElement elem, String[] columnHeaders, String errorMsg)
    {
        // The arguments follow the column order of getColumnHeaders: the model's CAD identifier,
        // then the error text.
        newError(MSG_INVALID_UNITS, columnHeaders, new Object[] { elem.getCADIdentifier(), errorMsg });
    }
}
