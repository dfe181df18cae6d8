/*
 * Same rule as the new-configuration variant but under the SAVEAS descriptor. Item type is
 * rejected, and any other attribute passes only if SOAAttributeHelper reports it as MFK.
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
public class SaveAsCopyRenameRequiredFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#getDescriptor()
     */
    public Descriptor getDescriptor()
    {
        return Descriptor.SAVEAS;
    }

    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        // The ternary short-circuits, so isMFKAttribute is never called for item type.
        return SOAAttributeName.ITEM_TYPE.equals(pdmName) ? false : 
                         SOAAttributeHelper.isMFKAttribute(elem, pdmName);
    }
}
