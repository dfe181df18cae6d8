/*
 * Filter under the CREATE descriptor that accepts the item type attribute, any MFK attribute, and
 * editable non-MFK attributes other than the item revision ID.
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
public class ManageNewSaveExistingActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = false;
        
        // pdmName must be non-null, because getPDMInfoField is called on it first. Example: an
        // editable non-MFK item revision ID fails all three tests and yields false, while the same
        // field reported as MFK passes through the second test.
        if ((pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE) || 
             SOAAttributeHelper.isMFKAttribute(elem, pdmName) ||
             (((pdmName.getPDMInfoField() != SOAAttributeName.ITEM_REVISION_ID) &&
             SOAAttributeHelper.isNonMFKAttributeEditable(elem, pdmName))))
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
