package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Table column for the Select column, providing a checkbox.
 * 
 */
public class SelectColumnModel extends EditCheckColumnModel
{
    /**
     * Column header label.
     */
    private static final String LABEL_TITLE =
        "com.solneno.cadpdm.gui.SelectColumnModel.lblTitle";
    
    /**
     * Column header icon.
     */
    private static final String ICON_TITLE =
        "com.solneno.cadpdm.gui.SelectColumnModel.iconTitle";
    
    /**
     * Tool tip when element may be selected.
     */
    private static final String TOOLTIP_ENABLED =
        "com.solneno.cadpdm.gui.SelectColumnModel.tooltipEnabled";
    
    /**
     * Tool tip when element may not be selected.
     */
    private static final String TOOLTIP_DISABLED =
        "com.solneno.cadpdm.gui.SelectColumnModel.tooltipDisabled";
    
    /**
     * Tool tip for column header checkbox.
     */
    private static final String TOOLTIP_HEADER_CHECKBOX =
        "com.solneno.cadpdm.gui.SelectColumnModel.tooltipHeaderCheckBox";
    
    /**
     * Constructor.
     */
    public SelectColumnModel()
    {
        // The header label and icon must be looked up inline because nothing can run before the
        // super call; the fourth argument is passed as false.
        super(ServiceManagerHolder.get().getResourceBundle().
            getString(LABEL_TITLE),
            GUIUtil.newImageIconFromResource(ServiceManagerHolder.
            get().getResourceBundle().getString(ICON_TITLE)),
            Boolean.class,
            false);
        
        setEditableProtected(true);
        
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        
        String ttEnabled = rb.getString(TOOLTIP_ENABLED);
        String ttDisabled = rb.getString(TOOLTIP_DISABLED);
        
        // An empty resource string becomes null so the column shows no tool tip rather than an
        // empty one.
        if (ObjectUtil.isEmpty(ttEnabled))
        {
            ttEnabled = null;
        }
        if (ObjectUtil.isEmpty(ttDisabled))
        {
            ttDisabled = null;
        }
        
        setToolTipText(ttEnabled, ttDisabled);
        
        // The header checkbox tool tip is set only when the service manager reports isSwim;
        // otherwise it is left as the superclass has it.
        if (sm.isSwim())
        {
            String ttHeaderCheckBox = rb.getString(
                TOOLTIP_HEADER_CHECKBOX);
            
            setHeaderCheckBoxToolTipText(ttHeaderCheckBox);
        }
    }
    
    /**
     * Is the cell for the element editable?
     * 
     * @param elem      element for row
     * @return is cell editable?
     */
    protected boolean isCellEditableByElement(
        OperationElement elem)
    {
        boolean result = false;
        
        // The row must pass the superclass check first; only then is the operation handler asked
        // whether the element can be exported.
        if (super.isCellEditableByElement(elem))
        {
            // A CADPDMException from canExport is swallowed and the cell stays read-only, so an
            // error never makes a row editable.
            try
            {
                result = (ServiceManagerHolder.
                    get().getPDMOperationHandler().canExport(elem));
            }
            catch (CADPDMException e)
            {
            }
        }
        
        return result;
    }

    /**
     * Get checkbox value by element.
     * 
     * @param elem          element to get checkbox value for
     */
    protected Object getValueByElement(OperationElement elem)
    {
        // Assumes every row element in this column is a CheckOutElement; any other type throws
        // ClassCastException.
        return (((CheckOutElement)elem).isSelect() ? 
            Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Set checkbox value by element.
     * 
     * @param aValue        value to set
     * @param elem          element to set checkbox value for
     */
    protected void setValueByElement(Object aValue, OperationElement elem)
    {
        // The value must be a non-null Boolean, as declared by the Boolean.class column type;
        // anything else throws.
        boolean value = ((Boolean)aValue).booleanValue();
        
        setSelect((CheckOutElement)elem, value);
        
        // Every element sharing the same master is set to the same value, so one click selects or
        // clears the whole family table together. The edited element is found again in this scan
        // and set a second time, which is harmless.
        ArrayList familyTableElems = new ArrayList();
        getAllFamilyTableElements(elem, familyTableElems);
        Iterator iter = familyTableElems.iterator();
        while (iter.hasNext())
        {
            OperationElement data = (OperationElement)iter.next();
            setSelect((CheckOutElement)data, value);
        }
    }
    
    /**
     * Set elements to be selected.
     * 
     * @param elem          element to be selected.
     */
    public void setSelect(CheckOutElement elem, boolean select)
    {
        // Selection, operand and display flags are always kept equal here, so a selected row is
        // also operated on and displayed.
        elem.setSelect(select);
        elem.setOperand(select);
        elem.setDisplay(select);
    }
    
    /**
     * Get all elements that belong to the same family table.
     * 
     * @param elem      element to find family for
     * @param outputElements for which the elem element's Master belongs
     */
    private void getAllFamilyTableElements(OperationElement elem, 
        Collection outputElements)
    {
        // Compares by the CADIdentifier of each element's master, so elements with equal
        // identifiers count as one family even if the master objects differ.
        OperationCollection c = elem.getOperationCollection();
        CADIdentifier elemMasterId = c.getMaster(elem).getCADIdentifier();
        // Uses getIterator, not getIteratorAny, so only the elements that iterator yields are
        // considered family members.
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {
            OperationElement collectionTest = (OperationElement)iter.next();
            CADIdentifier masterId = c.getMaster(collectionTest).
                getCADIdentifier();
            if (elemMasterId.equals(masterId))
            {
                outputElements.add(collectionTest);
            }
        }
    }

    /**
     * Get checkbox value (read-only) by element.
     * 
     * @param elem          element to get checkbox value for
     */
    protected Object getValueByElementReadOnly(OperationElement elem)
    {
        // Read-only display uses the same value as the editable path.
        return getValueByElement(elem);
    }
}
