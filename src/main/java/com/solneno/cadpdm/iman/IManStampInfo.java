package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampInfo;

/**
 * IManStampInfo defines methods passed on to the CAD client for
 * interpreting the status of CAD objects relative to the PDM system.
 * + public StampComparison isNewItemRevisionInPDM(OperationElement)
 * + public StampComparison isNewBOMVersionInPDM(OperationElement)
 */
public interface IManStampInfo extends StampInfo {

    /**
     * This method determines if the item revision of the CAD operation element is
     * newer or older than the one in the PDM system.
     * @param element the CAD centric object
     * @return whether the item revision is newer, older, or neither.
     */
    StampComparison isNewItemRevisionInPDM(OperationElement element);

    /**
     * This method determines if the BOM version of the CAD operation element is
     * newer or older than the one in the PDM system.
     * @param element the CAD centric object
     * @return whether the BOM version is newer, older, or neither.
     */
    StampComparison isNewBOMVersionInPDM(OperationElement element);

    /**
     * This method determines if the revision id or revision id + the version of the
     * CAD operation element is newer or older than the one in the PDM system.
     * @param element the CAD centric object
     * @return whether the revision id or the revision id + version is newer, 
     * older, or neither.
     */
    StampComparison isNewRevisionOrNewVersionInPDM(OperationElement element)
            throws CADPDMException;

    /**
     * This method determines if the revision id or revision id + the version of the
     * CAD operation element is newer or older than the one in the PDM system.
     * @param element the CAD centric object
     * @return whether the revision id or the revision id + version is newer,
     * older, or neither.
     */    
    StampComparison isNewRevisionOrNewVersionInPDM(OperationElement element, boolean preserveLocallyComponents)
            throws CADPDMException;

    /**
     * This method determines if the fetched revision is the same
     * @param element the CAD centric object
     * @return whether the fetched revision is the same
    */
    boolean isFetchedRevisionSame(OperationElement element)
            throws CADPDMException;
}
