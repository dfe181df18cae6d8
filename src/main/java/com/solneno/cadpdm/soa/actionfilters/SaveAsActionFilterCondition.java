/*
 * Filter under the SAVEAS descriptor. Item type is always rejected, the item revision ID depends
 * on the element's save-as action state, and every other attribute passes. isReviseAllowed
 * inspects only CheckInElement instances; any other element gets true.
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
public class SaveAsActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = true;
        
        // pdmName must be non-null, since getPDMInfoField is called on it without a check.
        if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE)
        {
            result = false;
        }
        else if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_REVISION_ID)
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
            // getSaveAsInfo and its action state are dereferenced without checks, so a
            // CheckInElement reaching here needs both present.
            SaveActionState state = checkElem.getSaveAsInfo().getActionState();
            
            // Plain clone and clone-configuration states forbid the revision ID only when SOAInfo
            // auto-assigns item IDs. The rename-required and new-item-required states below forbid
            // it unconditionally. Example: clone-rename-required yields false whatever
            // isAutoAssignItemID returns.
            if (state.isClone() || state.isCloneConfiguration())
            {
                SOAInfo info = (SOAInfo)checkElem.getPDMInfo();
                
                if (info.isAutoAssignItemID())
                {
                    result = false;
                }
            }
            else if (state.isCloneRenameRequired() ||
                     state.isCloneConfigurationNewItemRequired() ||
                     state.isCloneNewConfigurationNewItemRequired())
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * @see SOASaveActionFilterCondition#getDescriptor()
     */
    public Descriptor getDescriptor()
    {
        return Descriptor.SAVEAS;
    }
}
