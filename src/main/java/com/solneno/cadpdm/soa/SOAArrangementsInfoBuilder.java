/*
 * Gathers the arrangement data a check-in needs for one operation element, doing all the work in
 * the constructor and exposing the results through getters. It asks the CAD operation handler for
 * the arrangement names, the full name list, the exclusions and whether a specific arrangement is
 * active. It then filters the exclusions through SOABOMArrangementHelper.removeNonBOMExclusion.
 * When a specific arrangement is active, that filtering runs against the matching element of a
 * separately loaded BOM collection instead of the element itself.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Collects the arrangement names and exclusions from CAD for a check-in.
 */
public class SOAArrangementsInfoBuilder {
    // Properties
    private static final String MSG_LOAD_ADDITIONAL_OBJECTS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgLoadAdditionObjectsProgress";

    /**
     * These stay null, and the flag false, unless the element qualifies in getArrangementsInfo.
     */
    private String[] arrangeNames = null;
    private Collection<?> arrangeExclusions = null;
    private boolean savingSpecificArrangement = false;
    private String[] allArrangementNamesFromCAD = null;

    /**
     * A CADPDMException thrown by the CAD handler stops construction.
     */
    public SOAArrangementsInfoBuilder(OperationElement elem
                                    , ItemRevision rootRev
                                    , String view)
    throws CADPDMException {
        getArrangementsInfo(elem, rootRev, view);
    }

    /**
     * Public, so it can be called again; the fields are overwritten only when the conditions pass
     * and otherwise keep their earlier values.
     */
    public void getArrangementsInfo(OperationElement elem, ItemRevision rootRev, String view)
    throws CADPDMException {
        final ServiceManager sm = ServiceManagerHolder.get();
        final ResourceBundle rb = sm.getResourceBundle();
        
        // The cast runs before the condition check, so elem must belong to a CheckInCollection
        // even when no arrangements are collected.
        CheckInCollection c = (CheckInCollection) elem.getOperationCollection();

        // Requires a root revision, an operand element and the check-in arrangements config
        // setting; otherwise nothing is fetched.
        if ((rootRev != null) && elem.isOperand() && (sm.getConfig().getCheckInArrangements())) {
            // Get the arrangement names from CAD
            arrangeNames    = sm.getCADOperationHandler().getCADArrangementNames(elem, false);
            // Same call with the flag true, kept apart for getAllArrangementNamesFromCAD.
            allArrangementNamesFromCAD = sm.getCADOperationHandler().getCADArrangementNames(elem, true);

            // Get the exclusions from CAD
            arrangeExclusions    = sm.getCADOperationHandler().getCADArrangementExclusions(elem);

            // Update for bill of material not having 'non-bill of material' items
            // Is a specific arrangement in use?
            savingSpecificArrangement = sm.getCADOperationHandler().isCADArrangementActive(elem);
            // When no specific arrangement is active, the else branch filters against elem itself.
            if (savingSpecificArrangement) {
                // Load up the rest of the bom
                OperationCollection bOC = null;
                try {
                    final String msgOnProgressMeter = rb.getString(MSG_LOAD_ADDITIONAL_OBJECTS_PROGRESS);
                    // Loads a BOM operation collection from c, showing the resource-bundle message
                    // on the progress meter, so the exclusions can be checked against the full
                    // structure.
                    bOC = SOABOMArrangementHelper.getBOMOperationCollection(c, msgOnProgressMeter);

                    // Update the exclusions
                    OperationElement bOCRootElement = bOC.get(elem.getCADIdentifier());
                    arrangeExclusions = SOABOMArrangementHelper.removeNonBOMExclusion(view,
                                                                                        bOCRootElement,
                                                                                        arrangeNames,
                                                                                        arrangeExclusions);
                } catch (CADPDMException e) {
                    // A failure or user cancel is only logged; arrangeExclusions then keeps the
                    // unfiltered value from CAD and the active flag stays true.
                    LogHolder.log(Log.ERROR, "Get bOC failed", e);
                } catch (UserCancelException e) {
                    LogHolder.log(Log.ERROR, "Get bOC failed", e);
                }
            } else {
                // Update the exclusions
                arrangeExclusions = SOABOMArrangementHelper.removeNonBOMExclusion(view,
                                                                                        elem,
                                                                                        arrangeNames,
                                                                                        arrangeExclusions);
            }
        }
    }

    /**
     * Get the arrangement name array
     *
     * @return String[] Arrangement names array
     */
    public String[] getArrangementNames() {
        return arrangeNames;
    }

    /**
     * Get the arrangement exclusions
     *
     * @return Collection<?> Arrangement excluded items
     */
    public Collection<?> getArrangementExclusions() {
        return arrangeExclusions;
    }

    public String[] getAllArrangementNamesFromCAD() {
        return allArrangementNamesFromCAD;
    }

    public boolean getIsArrangementsActive() {
        return savingSpecificArrangement;
    }
}
