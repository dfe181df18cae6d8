/*
 * Under the CREATE descriptor, rejects an attribute only when it is neither item revision ID nor
 * item type, not MFK, and not an editable non-MFK attribute. This is the same test as the
 * save-as-save filter, with the first two checks swapped.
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
public class SaveNewSaveExistingActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;
        
        // pdmName must be non-null. The helper checks run only after both field comparisons have
        // failed.
        if ((pdmName.getPDMInfoField() != SOAAttributeName.ITEM_REVISION_ID) &&
             (pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE) &&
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
