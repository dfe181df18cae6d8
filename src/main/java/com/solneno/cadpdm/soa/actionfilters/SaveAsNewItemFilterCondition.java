/*
 * Under the CREATE descriptor, accepts every attribute except item type. The element argument is
 * never read.
 */
package com.solneno.cadpdm.soa.actionfilters;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.util.Descriptor;

/**
 * @see SOASaveActionFilterCondition
 */
public class SaveAsNewItemFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;

        // pdmName must be non-null, because getPDMInfoField is called on it. The field is compared
        // by reference against the ITEM_TYPE constant.
        if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE)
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
        return Descriptor.CREATE;
    }
}
