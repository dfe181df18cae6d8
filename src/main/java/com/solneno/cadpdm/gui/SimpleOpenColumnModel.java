package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

/**
 * Table column for the Open column in simple mode,
 * which provides a checkbox.
 * 
 */
public class SimpleOpenColumnModel extends OperandColumnModel
{
    /**
     * Column header label.
     */
    private static final String LABEL_TITLE =
        "com.solneno.cadpdm.gui.SimpleOpenColumnModel.lblTitle";
    
    /**
     * Column header icon.
     */
    private static final String ICON_TITLE =
        "com.solneno.cadpdm.gui.SimpleOpenColumnModel.iconTitle";
        
    /**
     * Tool tip when element may be opened.
     */
    private static final String TOOLTIP_ENABLED =
        "com.solneno.cadpdm.gui.SimpleOpenColumnModel.tooltipEnabled";
    
    /**
     * Tool tip when element may not be opened.
     */
    private static final String TOOLTIP_DISABLED =
        "com.solneno.cadpdm.gui.SimpleOpenColumnModel.tooltipDisabled";
        
    /**
     * Tool tip for column header checkbox.
     */
    private static final String TOOLTIP_HEADER_CHECKBOX =
        "com.solneno.cadpdm.gui.SimpleOpenColumnModel.tooltipHeaderCheckBox";
    
    /**
     * Constructor.
     */
    public SimpleOpenColumnModel()
    {
        super(ServiceManagerHolder.get().getResourceBundle().
            getString(LABEL_TITLE),
            GUIUtil.newImageIconFromResource(ServiceManagerHolder.
            get().getResourceBundle().getString(ICON_TITLE)));
        
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        
        String ttEnabled = rb.getString(TOOLTIP_ENABLED);
        String ttDisabled = rb.getString(TOOLTIP_DISABLED);
    
        if (ObjectUtil.isEmpty(ttEnabled))
        {
            ttEnabled = null;
        }
        if (ObjectUtil.isEmpty(ttDisabled))
        {
            ttDisabled = null;
        }
        
        setToolTipText(ttEnabled, ttDisabled);
        
        // Unlike the enabled and disabled tips, an empty header tip is passed through as is and
        // not turned into null.
        String ttHeaderCheckBox = rb.getString(
            TOOLTIP_HEADER_CHECKBOX);
        setHeaderCheckBoxToolTipText(ttHeaderCheckBox);
    }
    

    /**
     * Set checkbox value by element.
     * This also has the effect of setting the Display value.
     * 
     * @param aValue        value to set
     * @param elem          element to set checkbox value for
     */
    protected void setValueByElement(Object aValue, OperationElement elem)
    {
        boolean value = ((Boolean)aValue).booleanValue();
        
        // Elements that are not CheckOutElements are ignored, so the edit has no effect on them.
        if (elem instanceof CheckOutElement)
        {
            CheckOutElement coElem = (CheckOutElement)elem;
            coElem.setOperand(value);
            // Display follows the checkbox only for native CAD types; for other types only the
            // operand flag changes.
            if (elem.getCADIdentifier().getCADType().isNativeCAD())
            {
                coElem.setDisplay(value);
            }
        }
    }
}
