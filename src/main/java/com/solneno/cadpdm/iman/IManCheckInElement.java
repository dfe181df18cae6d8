package com.solneno.cadpdm.iman;

import com.solneno.util.ThreeState;

/**
 * Interface defining methods used to control the CheckIn operation.
 * It extends IManOperationElement, so all the methods of that API are available.
 */
public interface IManCheckInElement extends IManOperationElement {

    /**
     * Each precise setting is a ThreeState, so it can be left unset in addition to true or false.
     */
    public ThreeState getPreciseBOM();
    public void setPreciseBOM(ThreeState preciseBOM);

    public ThreeState getPreciseRelation();
    public void setPreciseRelation(ThreeState preciseRelation);

    public ThreeState getPreciseRelationMaster();
    public void setPreciseRelationMaster(ThreeState preciseRelationMaster);

}
