package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.Selections;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * Utility class to get data from the Navigator tree selections.
 */
public class PEModelTreeSelectionHelper {

    private PEModelTreeSelectionHelper() {
        // Not allowed to instantiate this class
    }

    /**
     * Get the model of the given selection.
     * 
     * @param selections  Selections
     * @param selectionNumber    selection number
     * @return              the selected model, or null if none
     * @throws jxthrowable 
     */
    public static Model getModelFromSelection(Selections selections, int selectionNumber)
            throws jxthrowable  {
        
        Model result = null;
        try {
            // An out-of-range selection number raises jxthrowable to the caller, while lookup
            // failures are only logged.
            Model mdl = selections.get(selectionNumber).GetSelModel();
            if (mdl != null) {
                // The model is looked up again by its identifier, so the result is the helper's
                // copy, and null if the lookup fails.
                CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                result = PEModelHelper.getModel(id);
            }
        } catch (CADPDMException e) {
            LogHolder.log(Log.WARNING, e);
        }
        
        return result;
    }

}
