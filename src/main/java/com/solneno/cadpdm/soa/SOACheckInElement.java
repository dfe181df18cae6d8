package com.solneno.cadpdm.soa;

import com.solneno.util.ThreeState;

/**
 * Per-element check-in settings. Each is a ThreeState, so an element can leave a value unset and
 * let the collection setting apply.
 */
public interface SOACheckInElement extends SOAOperationElement
{
    /**
     * Obtains primary setting for check-in process
     *
     * @return ThreeState.TRUE if primary is treated as solid BOM
     */
    ThreeState getPreciseBOM();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseBOM
     *            ThreeState.TRUE if primary is treated as solid BOM
     */
    void setPreciseBOM(ThreeState preciseBOM);

    /**
     * Obtains primary setting for check-in process
     *
     * @return ThreeState.TRUE if secondary objects are treated as solid
     *         relation
     */
    ThreeState getPreciseRelation();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelation
     *            ThreeState.TRUE if secondary objects are treated as solid
     *            relation
     */
    void setPreciseRelation(ThreeState preciseRelation);

    /**
     * Obtains primary setting for check-in process
     *
     * @return ThreeState.TRUE if iman masters are treated as solid relation
     */
    ThreeState getPreciseRelationMaster();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelationMaster
     *            ThreeState.TRUE if iman masters are treated as solid relation
     */
    void setPreciseRelationMaster(ThreeState preciseRelationMaster);
}
