package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * Helper class that figures out whether the given model has PMI.
 */

public class PEModelPMIHelper {
    /**
     * Private default ctor.
     */
    private PEModelPMIHelper() {
       
    }
    
    /**
     * Does the passed in model have any type of pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has pmi.
     */
    public static boolean hasPMI(OperationElement elem) {
        boolean result = false;
        
        // Checks stop at the first kind of PMI found, so later queries to the shared library are
        // skipped once one answers true.
        result = hasSurfaceFinishPMI(elem);
        if (!result) {
            result = hasDimensionPMI(elem);
        }
        
        if (!result) {
            result = hasTolerancePMI(elem);
        }
        
        if (!result) {
            result = hasNotePMI(elem);
        }
        
        if (!result) {
            result = hasSymbolPMI(elem);
        }
       
        return result;
    }
    
    /**
     * Does the passed in model have surface finish pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has surface finish pmi.
     */
    public static boolean hasSurfaceFinishPMI(OperationElement elem) {
        boolean result = false;

        PEDLLHelper h = null;
        try {
            // A failure to load the shared library is logged and treated as having no PMI, so
            // hasPMI never throws for it.
            h = PEServiceManagerHolder.get().getPEDLLHelper();
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        if (h != null) {
            try {
                // Any CADPDMException from the query is swallowed, so a failed check reads the
                // same as a model without this PMI.
                result = h.hasSurfaceFinishPMI(elem.getCADIdentifier());
            } catch (com.solneno.cadpdm.CADPDMException e) {
                // Ignored, result stays false
            }
        }
        
        return result;
    }
    
    /**
     * Does the passed in model have dimension pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has dimension pmi.
     */
    public static boolean hasDimensionPMI(OperationElement elem) {
        boolean result = false;

        PEDLLHelper h = null;
        try {
            // Same loading rule as the surface finish check: a missing library gives false.
            h = PEServiceManagerHolder.get().getPEDLLHelper();
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        if (h != null) {
            try {
                result = h.hasDimensionPMI(elem.getCADIdentifier());
            } catch (com.solneno.cadpdm.CADPDMException e) {
                // Ignored, result stays false
            }
        }
        
        return result;
    }
    
    /**
     * Does the passed in model have tol pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has tol pmi.
     */
    public static boolean hasTolerancePMI(OperationElement elem) {
        boolean result = false;

        PEDLLHelper h = null;
        try {
            // Same loading rule as the surface finish check: a missing library gives false.
            h = PEServiceManagerHolder.get().getPEDLLHelper();
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        if (h != null) {
            try {
                result = h.hasTolerancePMI(elem.getCADIdentifier());
            } catch (com.solneno.cadpdm.CADPDMException e) {
                // Ignored, result stays false
            }
        }
        
        return result;
    }
    
    /**
     * Does the passed in model have note pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has note pmi.
     */
    public static boolean hasNotePMI(OperationElement elem) {
        boolean result = false;

        PEDLLHelper h = null;
        try {
            // Same loading rule as the surface finish check: a missing library gives false.
            h = PEServiceManagerHolder.get().getPEDLLHelper();
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        if (h != null) {
            try {
                result = h.hasNotePMI(elem.getCADIdentifier());
            } catch (com.solneno.cadpdm.CADPDMException e) {
                // Ignored, result stays false
            }
        }
        
        return result;
    }
    
    /**
     * Does the passed in model have symbol pmi.
     * 
     * @param elem
     *            top level operation element
     * @return true if the model has symbol pmi.
     */
    public static boolean hasSymbolPMI(OperationElement elem) {
        boolean result = false;

        PEDLLHelper h = null;
        try {
            // Same loading rule as the surface finish check: a missing library gives false.
            h = PEServiceManagerHolder.get().getPEDLLHelper();
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        if (h != null) {
            try {
                result = h.hasSymbolPMI(elem.getCADIdentifier());
            } catch (com.solneno.cadpdm.CADPDMException e) {
                // Ignored, result stays false
            }
        }
        
        return result;
    }
}
