/*
 * Adds an item-revision check on top of the default stamp info. isNewItemRevisionInPDM compares
 * the revision in the element's PDM stamp with the latest revision, and caches the answer until
 * reset() clears it. The BOM-version check and both revision-or-version checks return UNKNOWN, and
 * isFetchedRevisionSame returns true, without looking at the element.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DefaultStampInfo;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

/**
 * IManStampInfoImpl
 * + public void reset()
 * + public StampComparison isNewItemRevisionInPDM(OperationElement)
 * + public StampComparison isNewBOMVersionInPDM(OperationElement)
 * + public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement)
 * + public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement, boolean)
 * + public boolean isFetchedRevisionSame(OperationElement)
 */
public class IManStampInfoImpl extends DefaultStampInfo implements IManStampInfo {

    /**
     * Holds the cached answer of isNewItemRevisionInPDM; null means it has not been computed yet.
     * The cache is not keyed by element, so the first element asked about after a reset decides
     * the answer for later calls until reset() runs again.
     */
    private StampComparison _newItemRevisionInPDM = null;
    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clearing the cache makes the next isNewItemRevisionInPDM call recompute from the stamp.
        _newItemRevisionInPDM = null;

        super.reset();
    }

    /**
     * {@inheritDoc}
     */
    public StampComparison isNewItemRevisionInPDM(OperationElement elem) {
        if (_newItemRevisionInPDM == null) {
            // The stamp must be an IManStamp, or this cast throws ClassCastException.
            IManStamp pdm = (IManStamp) elem.getPDMInfo().getPDMStamp();
            if (pdm != null) {
                String rPDM = pdm.getIManItemRevision();
                String rLatestPDM = pdm.getIManLatestItemRevision();
                // The order of these checks matters. A missing latest revision is read as the item
                // not existing (SAME) before the current revision is looked at. For example,
                // current "B" with latest "" gives SAME, while current "" with latest "C" gives
                // OLDER.
                if (ObjectUtil.isEmpty(rLatestPDM)) {
                    _newItemRevisionInPDM = StampComparison.SAME;

                    LogHolder.debug("isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem,
                            " because the item does not exist");
                } else if (ObjectUtil.isEmpty(rPDM)) {
                    _newItemRevisionInPDM = StampComparison.OLDER;

                    LogHolder.debug("isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem,
                            " because the item revision does not exist");
                } else if (rLatestPDM.equals(IManStamp.INACCESSIBLE_ITEM_REVISION)) {
                    // The latest revision equals the INACCESSIBLE_ITEM_REVISION marker, so no
                    // comparison can be made.
                    _newItemRevisionInPDM = StampComparison.UNKNOWN;

                    LogHolder.debug("isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem,
                            " because the latest item revision is inaccessible");
                } else {
                    // The test is case-insensitive and checks only equality, not order. Current
                    // "b" with latest "B" gives SAME, and current "A" with latest "C" gives NEWER.
                    if (! rPDM.equalsIgnoreCase(rLatestPDM)) {
                        _newItemRevisionInPDM = StampComparison.NEWER;
                    } else {
                        _newItemRevisionInPDM = StampComparison.SAME;
                    }

                    LogHolder.debug("isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem,
                            " because of revision ID comparison");
                }
            } else {
                // With no PDM stamp there is nothing to compare, and UNKNOWN is cached like any
                // other result.
                _newItemRevisionInPDM = StampComparison.UNKNOWN;

                LogHolder.debug("isNewItemRevisionInPDM: ", _newItemRevisionInPDM,
                                " because ", elem, " has no PDM stamp");
            }
        }

        return _newItemRevisionInPDM;
    }

    /**
     * {@inheritDoc}
     */
    public StampComparison isNewBOMVersionInPDM(OperationElement element) {
        // Returns UNKNOWN for every element without reading its stamp.
        return StampComparison.UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement element)
            throws CADPDMException {
        return StampComparison.UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFetchedRevisionSame(OperationElement element)
            throws CADPDMException {
        // Reports true for every element without inspecting it.
        return true;
    }

    /**
    * {@inheritDoc}
    */
    public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement element, boolean preserveLocallyComponents) 
            throws CADPDMException {
        return StampComparison.UNKNOWN;
    }
}
