/*
 * Backs a checkbox column whose value is an element's operand flag, with its title, icon and three
 * tooltips read from the shared resource bundle. A cell is editable unless its element is a
 * CheckInElement whose save-as action state reports isCloneNotClonable. Checking a box hands the
 * element to a new CloneSelectionHelper, which marks it, its non-drawing view children and the
 * parents referencing it. Unchecking makes the helper clear the flag on the element and its
 * still-marked children.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

public class CloneColumnModel extends SaveColumnModel
{
    private static final String LABEL_TITLE               = "com.solneno.cadpdm.gui.CloneColumnModel.lblTitle";
    private static final String TOOLTIP_ENABLED           = "com.solneno.cadpdm.gui.CloneColumnModel.tooltipEnabled";
    private static final String TOOLTIP_DISABLED          = "com.solneno.cadpdm.gui.CloneColumnModel.tooltipDisabled";
    private static final String TOOLTIP_HEADER_CHECKBOX   = "com.solneno.cadpdm.gui.CloneColumnModel.tooltipHeaderCheckBox";
    private static final String ICON_TITLE                = "com.solneno.cadpdm.gui.CloneColumnModel.iconTitle";

    
    public CloneColumnModel()
    {
        super(
            ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),       
            ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE));
    }
    
    /**
     * Elements that are not CheckInElement are always editable; only a check-in element flagged
     * not clonable locks its cell.
     */
    protected boolean isCellEditableByElement(OperationElement elem) {
        boolean result = true;
        if (elem instanceof CheckInElement &&
            ((CheckInElement) elem).getSaveAsInfo().getActionState()
                .isCloneNotClonable()) {
            result = false;
        }
        return result;
    }
    
    protected void setValueByElement(Object aValue, OperationElement elem, boolean singleContext) {
        // The value must be a Boolean, since it is cast and unboxed without a check.
        boolean valueToAssign =  ((Boolean) aValue).booleanValue();
        // An operation root can never be unchecked, and a value equal to the current flag returns
        // early so no propagation runs for a no-op edit.
        if(elem.isRootOfOperation() && !valueToAssign) {
           return; 
        }
        else if (valueToAssign == elem.isOperand()) {
            return;
        }
        // The element's collection must be a CheckInCollection, or this cast throws
        // ClassCastException.
        CheckInCollection c =  (CheckInCollection) elem.getOperationCollection();
        CloneSelectionHelper helper = new CloneSelectionHelper();
        if(((Boolean) aValue).booleanValue())
        {
            helper.setOperandFlagForModelAndReferencingParents(elem);
        }
        else
        {
            helper.unsetOperandFlagForModelAndItsChildren(
                new OperationElement[] {elem}, c);
        }
    }
    
   
   protected String getHeaderCheckBoxTooltip() {
        return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER_CHECKBOX);

   }
   
   protected String getEnabledCheckboxTooltip() {
       return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_ENABLED);

   }
   
   protected String getDisabledCheckBoxTooltip() {
       return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_DISABLED);

   }
}
