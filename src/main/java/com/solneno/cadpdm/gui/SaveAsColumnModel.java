package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * Save column that is only editable when the action state is save-as or
 * save-as-copy-configuration-new-item.
 */
public class SaveAsColumnModel extends SaveColumnModel {

    /**
     * Constructor.
     */
    public SaveAsColumnModel() {
        super();
    } // constructor

    /**
     * Cell is editable only for save-as action states.
     * @param elem
     * @return
     */
    @Override
    protected boolean isCellEditableByElement(OperationElement elem) {
        boolean result = false;

        try {
            result = super.isCellEditableByElement(elem);
            if (result) { // good so far

                // Passing the base check is not enough; the action state must also match.
                result = false;

                // Assumes a CheckInElement; a cast failure or null save-as info is caught below
                // and leaves the cell read-only.
                CheckInElement ciElem = (CheckInElement)elem;
                if (ciElem.getSaveAsInfo().getActionState().isSaveAsState() ||
                        ciElem.getSaveAsInfo().getActionState().isSaveAsCopyConfigurationNewItem()) {
                    result = true;
                }
            } // if result so far
        } // try
        catch (Exception e) {
            LogHolder.log(Log.ERROR, e);
        }

        return result;
    } // isCellEditableByElement


} // SaveAsColumnModel
