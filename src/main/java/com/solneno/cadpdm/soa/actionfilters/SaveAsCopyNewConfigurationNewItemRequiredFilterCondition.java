/*
 * Under the CREATE descriptor, rejects the item type attribute and otherwise returns whatever
 * SOAAttributeHelper.isMFKAttribute says, so editable non-MFK attributes are rejected too.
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
public class SaveAsCopyNewConfigurationNewItemRequiredFilterCondition implements SOASaveActionFilterCondition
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
        // ITEM_TYPE is the receiver of equals, so pdmName is not dereferenced on this line and is
        // passed unchanged to the helper.
        return SOAAttributeName.ITEM_TYPE.equals(pdmName) ? false : 
                         SOAAttributeHelper.isMFKAttribute(elem, pdmName);
    }
}
