/*
 * Under the CREATE descriptor, accepts the item revision ID unconditionally, plus attributes that
 * are editable non-MFK and not reported as MFK. Every other attribute yields false.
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
public class SaveSaveActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = false;

        // Unlike the other editability filters, an MFK attribute fails here unless it is the
        // revision ID. Example: for such an attribute, the inner && is false at its first test, so
        // isNonMFKAttributeEditable is never called.
        if ((pdmName.getPDMInfoField() == SOAAttributeName.ITEM_REVISION_ID) ||
           (!SOAAttributeHelper.isMFKAttribute(elem, pdmName) &&
            SOAAttributeHelper.isNonMFKAttributeEditable(elem, pdmName)))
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
