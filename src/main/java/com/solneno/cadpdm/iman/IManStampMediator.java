package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampMediator;

/**
 * IManStampMediator
 * + public StampComparison compareLatestItemRevision()
 */
public interface IManStampMediator extends StampMediator {

    /**
     * Compares a CAD and PDM instance stamp to determine if the CAD object
     * should be migrated to the PDM.
     */
    public StampComparison compareLatestItemRevision(Stamp pdmStamp, Stamp cadStamp);
    
    /**
     * Compares a CAD and PDM instance stamp to determine if the CAD object
     * should be migrated to the PDM.
     */
    public StampComparison compareBVR(Stamp pdmStamp, Stamp cadStamp);
}
