package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampInfo;
import com.solneno.util.ThreeState;

/**
 * This class is intended to provide update conditions that are common to
 * all derived implementations.
 */
public class DefaultUpdateCondition extends AbstractOperationElementFilterCondition {
    /**
     * Evaluates whether the element can be updated from the vault.
     * @return TRUE  if the CAD stamp comparison is SAME, OLDER, NEWER or
     *               FRESH and the fetched comparison is not SAME;
     *               FALSE otherwise.
     */
    @Override
    public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement owner)
        throws CADPDMException {
        // Any other CAD comparison, or a fetched comparison of SAME, leaves the result FALSE. For
        // example, NEWER with fetched SAME gives FALSE, and OLDER with fetched NEWER gives TRUE.
        ThreeState result = ThreeState.FALSE;
        StampInfo si =  owner.getPDMInfo().getStampInfo();
        StampComparison cad = si.isNewVersionInCAD(owner);
        if (cad ==StampComparison.SAME ||
            cad == StampComparison.OLDER ||
            cad == StampComparison.NEWER ||
            cad == StampComparison.FRESH) {
            // The fetched state is only checked once the CAD comparison passes.
            StampComparison pdm = si.isFetched(owner);
            if(pdm != StampComparison.SAME) {
                result = ThreeState.TRUE;
            }
        }
        return result;
    }
}
