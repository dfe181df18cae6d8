/*
 * Under the CREATE descriptor, accepts every attribute except, in one case, the item revision ID.
 * isReviseAllowed returns false only for a CheckInElement whose save-as state is
 * clone-new-configuration and whose SOAInfo auto-assigns item IDs; other elements pass.
 */
package com.solneno.cadpdm.soa.actionfilters;

import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.util.Descriptor;

/**
 * @see SOASaveActionFilterCondition
 */
public class SaveNewActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;
        
        // Only the revision ID consults the element. pdmName must be non-null, since its field is
        // read without a check.
        if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_REVISION_ID)
        {
            result = isReviseAllowed(elem);
        }

        return result;
    }
    
    /**
     * @param elem the OperationElement
     * @return true if revise is allowed, otherwise false
     */
    private boolean isReviseAllowed(OperationElement elem)
    {
        boolean result = true;

        if (elem instanceof CheckInElement)
        {
            CheckInElement checkElem = (CheckInElement)elem;
            // The save-as info and its action state are read without null checks.
            SaveActionState state = checkElem.getSaveAsInfo().getActionState();
            
            if (state.isCloneNewConfiguration())
            {
                // Assumes the PDM info is an SOAInfo. Any other state leaves the result true
                // without reaching this cast.
                SOAInfo info = (SOAInfo)checkElem.getPDMInfo();
                
                if (info.isAutoAssignItemID())
                {
                    result = false;
                }
            }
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
