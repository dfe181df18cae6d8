/*
 * Filter under the REVISE descriptor that accepts every attribute except item type, item ID and
 * item name. The element argument is never consulted.
 */
package com.solneno.cadpdm.soa.actionfilters;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.util.Descriptor;

/**
 * @see SOASaveActionFilterCondition
 */
public class ReviseActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;
        
        // The result starts as true and is cleared when any of the three fields matches. pdmName
        // must be non-null, because getPDMInfoField is called on it, and fields are compared by
        // reference.
        if ((pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE) ||
            (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_ID) ||
            (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_NAME))
        {
            result = false;
        }

        return result;
    }

    /**
     * @see SOASaveActionFilterCondition#getDescriptor()
     */
    public Descriptor getDescriptor()
    {
        return Descriptor.REVISE;
    }
}
