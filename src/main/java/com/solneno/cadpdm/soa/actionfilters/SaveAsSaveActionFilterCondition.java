/*
 * Under the CREATE descriptor, accepts item type, item revision ID, MFK attributes and editable
 * non-MFK attributes, and rejects everything else.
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
public class SaveAsSaveActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;
        
        // All four tests must fail for false. The && chain stops at the first one that fails, so
        // the helper calls run only for fields that are neither item type nor revision ID.
        // Example: a non-editable non-MFK attribute yields false.
        if ((pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE) &&
            (pdmName.getPDMInfoField() != SOAAttributeName.ITEM_REVISION_ID) &&
            !SOAAttributeHelper.isMFKAttribute(elem, pdmName) &&
            !SOAAttributeHelper.isNonMFKAttributeEditable(elem, pdmName))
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
