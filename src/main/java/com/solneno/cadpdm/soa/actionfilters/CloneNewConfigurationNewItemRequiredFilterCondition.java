/*
 * Decides for one attribute of an element whether this CREATE-descriptor filter passes. It returns
 * true when SOAAttributeHelper reports the attribute as MFK or as an editable non-MFK attribute,
 * and false otherwise.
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
public class CloneNewConfigurationNewItemRequiredFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#getDescriptor()
     */
    public Descriptor getDescriptor()
    {
        return Descriptor.CREATE;
    }

    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = false;
        
        // The || short-circuits, so isNonMFKAttributeEditable runs only when isMFKAttribute has
        // returned false.
        if (SOAAttributeHelper.isMFKAttribute(elem, pdmName) ||
            SOAAttributeHelper.isNonMFKAttributeEditable(elem, pdmName))
        {
            result = true;
        }

        return result;
    }
}
