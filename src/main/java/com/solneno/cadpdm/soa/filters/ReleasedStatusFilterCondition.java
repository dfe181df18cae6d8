/*
 * Treats an element as released (TRUE) when its PDM objects are loaded and SOAItemHelper gives a
 * non-empty release status, or, when they are not loaded, when the registry reports it released;
 * otherwise FALSE, never UNKNOWN.
 */
package com.solneno.cadpdm.soa.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.AbstractReleasedFilter;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

/**
 * Filters on whether or not it is released.
 */
public class ReleasedStatusFilterCondition extends AbstractReleasedFilter
{
    public ThreeState evaluate(OperationElement parent, CADRelation rel,
        OperationElement elem)
        throws CADPDMException
    {
        ThreeState result = ThreeState.FALSE;
        // A loaded element without a status stays FALSE; the registry is not consulted.
        if (elem.getPDMInfo().isPDMObjectsLoaded())
        {
            String releaseStatus = SOAItemHelper.getReleasedStatus(elem);
            if (!ObjectUtil.isEmpty(releaseStatus))
                result = ThreeState.TRUE;
        }
        else if (ServiceManagerHolder.get().getRegistry().getIsRelease(elem))
            result = ThreeState.TRUE;
        return result;
    }
}
