/*
 * Accepts an attribute under the CREATE descriptor when SOAAttributeHelper reports it as MFK or as
 * an editable non-MFK attribute. Any other attribute yields false.
 */
package com.solneno.cadpdm.soa.actionfilters;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.util.Descriptor;

/**
 * @see SOASaveActionFilterCondition
 */
public class InvalidActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = false;
        
        // With ||, the editability check is skipped once the attribute is known to be MFK, so an
        // MFK attribute passes whatever its editability.
        if (SOAAttributeHelper.isMFKAttribute(elem, pdmName) ||
            SOAAttributeHelper.isNonMFKAttributeEditable(elem, pdmName))
        {
            result = true;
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
